package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;
import java.util.ArrayList;
import android.app.ProgressDialog;
import android.view.WindowManager;
import android.widget.Toast;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.bProtocol.LayerP2P;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerEventParser;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.widget.AdapterView;
import com.obvito.WebEye.RepeatListener;
import com.obvito.WebEye.onMyClickListener;
import android.graphics.Canvas;
import com.obvito.WebEye.StreamInfo;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.os.AsyncTask;
import com.obvito.WebEye.ImageDecoder;
import android.app.Dialog;
import android.view.MenuItem;
import com.obvito.WebEye.ActLog;
import com.obvito.WebEye.WebEye;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.bProtocol.LayerLiveAudioParser;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import com.obvito.WebEye.bProtocol.LayerLiveMicParser;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.GetUnitListNetCtrl;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import java.lang.ref.WeakReference;

/**
 * This is the live channel view. It handles grid division, stream and AI menus, PTZ and aux/preset
 * menus, gestures, and per-tile video surfaces.
 */
@SuppressWarnings("deprecation")
public class ChannelPickerB extends Activity implements DiscoveryInterface,
		MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {

    private AiOverlayDetect aiBindingBoxView;
    public Surface[] arySurface;
    private Button btnAi;
    public int[] charyList;
    private Context context;
    public JWebEyeParm[] eachParm;
    private QuickAction menuAux;
    private QuickAction menuPreset;

    int cnt_channel_onepage = 0;
    /**
     * Anonymous listeners use this to reach the activity, for example to look up strings.
     */
    ChannelPickerB mypoint = this;
    private boolean bLandscape = false;  // default portrait

    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;

    private Handler waitingHandler = null;
    private boolean readyToGo = false;
    private float startX = -1;
    private float startY = -1;

    Display display = null;

    private int channel_sequence = 0;

    private int service_stop_checker = -1;


    private int current_channel_number = 1;



    public long refresh_timer = 0;
    public long textview_update_time = 0;

    // relay UI object
    TableLayout tableRelayControl;
    boolean isRelayMenuShow = false;

    private boolean bDraw = true;
    Rect src = null;
    Rect dst = null;
    Rect rcVideo = null;

    private int relayCount = 0;
    private long relayFlag = 0;
    private byte relayNumber = 0;
    private byte relayAction = 0;
    private byte relayUINumber = 0;
    private byte relayUIAction = 0;
    private boolean skipSwitchEvent = false;

    private int statusBarHeight = 0;

    private float mScaleFactor = 50;
    private float mPrevScaleFactor = 50;
    private Point ptTouch = null;
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private int dZoom_mode = 10;
    private int dZoom_fling = 20;
    private boolean dZoom_Novideo = false;

    // PTZ UI object
    private LinearLayout tableJoystick = null;
    private RelativeLayout layout_joystick = null;

    private TableRow ptzrow1 = null, ptzrow2 = null, ptzrow3 = null;
    private TableLayout ptztable = null;
    private TableRow ptzTrow1_pantilt = null, ptzTrow2_pantilt = null, ptzTrow3_pantilt = null;
    private TableLayout ptzTlayoutPantilt = null;

    private ImageButton btnLEFT = null, btnUP = null, btnRIGHT = null, btnDOWN = null;
    private ImageButton btnUPLEFT = null, btnUPRIGHT = null, btnDOWNLEFT = null, btnDOWNRIGHT = null;


    private Button btnPtz1 =	 null, btnPtz2 =	null, btnPtz3 = null, btnPtz4 = null;
    private Button btnPtzZF =	 null, btnPtzPopup = null, btnPtzPopup1 = null, btnPtzPopup2 = null;
    private Button btnPtzPRESET =	 null, btnPtzAUX =	 null, btnPtzCLOSE = null;

    private int ptzAlias = 0;

    int ptz_buffer = 10;
    final int ptz_baseValue = 64;

    private int auxselectid = 0;
    private int presetselectid = 0;

    private boolean startCmd=false;
    private long ptzAngleInterval_prev=0;
    private boolean bRotationClick = false;

    private boolean bPTZCmdLeft=false, bPTZCmdUp=false, bPTZCmdRight=false, bPTZCmdDown=false;
    private boolean bPTZCmdUpleft=false, bPTZCmdUpright=false, bPTZCmdDownleft=false, bPTZCmdDownright=false;
    private boolean bPTZCmdTele=false, bPTZCmdWide=false;
    private boolean bPTZCmdNear=false, bPTZCmdFar=false;

    Context pickerContext = this;


    private LinearLayout singleBottomBar = null;
    private LinearLayout singleHeaderBar = null;
    private LinearLayout singleTailBar = null;

    private LinearLayout gridLayout = null;
    private LinearLayout specialPtzlayout = null;
    private LinearLayout single_bottom_special_layer_top = null;
    private LinearLayout single_bottom_special_layer_bottom = null;

    private TextView specialView1 = null;
    private TextView specialView2 = null;
    private TextView specialView3 = null;
    private TextView specialView4 = null;
    private EditText specialedit1= null;
    private EditText specialedit2= null;
    private Button btnSpecialSet = null;


    private boolean bResume = false;
    private boolean bResumePtz = false;


    private int maxDivIndex = 0;
    private int curDivIndex = 0;

    private ImageButton btn1 = null;
    private ImageButton btn2 = null;
    private ImageButton btn3 = null;
    private ImageButton btn4 = null;
    private ImageButton btn5 = null;
    private ImageButton btn6 = null;
    private ImageButton btn7 = null;
    private ImageButton btn8 = null;
    private ImageButton btn9 = null;
    private TextView text1 = null;
    private TextView text2 = null;
    private TextView text3 = null;
    private TextView text4 = null;
    private TextView text5 = null;
    private TextView text6 = null;
    private TextView text7 = null;
    private TextView text8 = null;
    private TextView text9 = null;
    private LinearLayout buttonLayout1 = null;
    private LinearLayout buttonLayout2 = null;
    private LinearLayout buttonLayout3 = null;
    private LinearLayout buttonLayout4 = null;
    private LinearLayout buttonLayout5 = null;
    private LinearLayout buttonLayout6 = null;
    private LinearLayout buttonLayout7 = null;
    private LinearLayout buttonLayout8 = null;
    private LinearLayout buttonLayout9 = null;

    private Button btnPlayback = null;
    private Button btnRelay = null;

    private int layout_mode = -1;

    private int stream_num = -1;

    private int ptzButtonClicked = 0;

    private String StreamStr = "";
    private boolean bPTZCmd1Start, bPTZCmd2Start, bPTZCmd3Start, bPTZCmd4Start, bPTZCmd5Start, bPTZCmd6Start;
    private LayerEventParser layerEventParser;
    private boolean bFindUnit;
    int saveCount;

    /**
     * Fields are initialised here, before the activity is attached. The listeners built below only
     * use activity services when they are invoked later.
     */
    public ChannelPickerB() {
        RelayStr = "";

        changeChannelNum = 0;
        btnList = null;

        videoView = null;

        hwVideoParentlayout = null;
        hwVideoChText = null;
        hwVideoSpace = null;
        hwVideoView = null;
        hwVideolayout = null;
        hwVideoimageView = null;
        videolayout1 = null;
        videolayout2 = null;
        videolayout3 = null;
        videolayout4 = null;
        hwSelectedChannel = 0;
        hwParent = null;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;

        // The grid can be at most 4 x 4 (16 tiles). A page starts with 4 tiles shown.
        hw_columnCount = 4;
        hw_rowCount = 4;
        hw_maxOnepageCount = 16;
        hw_currOnepageCount = 4;

        param = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // One flag per tile, covering the largest page of 16 tiles (4 x 4).
        bvideoDraw = new boolean[]{true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};
        imgview_single = null;

        bUseFPS = false;
        nFrameCount = 0;
        lPrevTick = 0;
        bIsFling = false;

        PTZmode = 3;

        PTZ_range = 20;

        relayCmdQueue = null;

        bMaximum = false;
        bUseTextureView = false;
        bUseHWDecode = false;
        swipe_YN = false;

        bIsFlingChk = false;

        bMultitoSingle_timer = 0;

        aiScroll_layout = null;
        aiLeft_arrow = null;
        aiRight_arrow = null;
        aiOverlay_scroll = null;
        maxScrollX = 0;
        bAiOrientationChange = false;

        displayAiData = null;

        bUseAi = false;

        bPTZCmd1Start = false;
        bPTZCmd2Start = false;
        bPTZCmd3Start = false;
        bPTZCmd4Start = false;
        bPTZCmd5Start = false;
        bPTZCmd6Start = false;

        bOsd = true;

        PTZStarthandler = null;
        // Connection fail handler
        connectionfailhandler = null;

        // PTZ handler
        handlerptz = null;
        streamHandle = null;

        handler = null;
        handlerPTZ1 = null;

        // When true, surfaces go through startService_M and request_chList instead of
        // startService.
        bNewWespProtocol = true;

        bProtocolDisConnect = false;

        layerliveCtrl_M = null;

        request_chList = new ArrayList<>();
        nLiveResolution = 0;
        ratioCX = null;
        ratioCY = null;

        layerliveCtrl = null;
        layerliveCtrlSingle = null;
        layerliveCtrlService = null;

        layerEventParser = null;

        layerPtzCtrl = null;

        bFindUnit = false;
        deviceInfo = new unitData();
        activity = this;
        toastForP2P = true;

        isPendingProcessing = false;

        btnAudioL = null;
        btnAudioS = null;

        // The Handler is created on the thread that constructs the activity. onChange therefore
        // runs on that thread's looper.
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // A value of 1 means auto-rotate is on. A missing setting reads as 0 and is
                // treated as off.
                final boolean autoRotateOn = (Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
                //if YES , setup dynamic
                if(autoRotateOn){
                    // FULL_SENSOR follows the sensor in all four orientations, including reversed
                    // ones.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }else{
                    // NOSENSOR ignores physical rotation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }

            }

        };

        menuAux_Clicked = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,
                                    int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "menuAux Item " + actionId + " was clicked");

                // actionId is 1-based, so the aux entry is at actionId-1. What gets stored is that
                // entry's own number, not its position in the menu.
                auxselectid = layerPtzCtrl.auxList[actionId-1].number;

                /*. 10글자 넘으면 ..처리*/

                String t = source.getActionItem(actionId-1).getTitle();
                // Titles longer than 10 characters keep their first 10 characters plus "..". For
                // example, "Parking Lot A" becomes "Parking Lo..".
                String temptitle= (t.length() > 10) ? t.substring(0, 10) + ".." : t;

                btnPtzPopup.setText(temptitle);

                menuAux.close();
            }
        };


        menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,
                                    int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "menuPreset Item " + actionId + " was clicked");
                // Presets store the 1-based menu id directly, unlike aux, which looks up a number
                // from the list.
                presetselectid = actionId;


                String t = source.getActionItem(actionId-1).getTitle();
                String temptitle= (t.length() > 10) ? t.substring(0, 10) + ".." : t;

                btnPtzPopup.setText(temptitle);
                menuPreset.close();
            }
        };


        menu1_Clicked = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,
                                    int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "Menu1 Item " + actionId + " was clicked");
                // Clicks are ignored until the live service layer exists. The second argument to
                // ChangeDivision is the grid size of the menu: 1, 4 or 9.
                if( layerliveCtrlService == null ) return;

                ChangeDivision(actionId, 1);
            }
        };

        menu4_Clicked = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,
                                    int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "Menu4 Item " + actionId + " was clicked");
                if( layerliveCtrlService == null ) return;

                ChangeDivision(actionId, 4);

            }
        };


        menu9_Clicked = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,
                                    int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "Menu9 Item " + actionId + " was clicked");
                if( layerliveCtrlService == null ) return;

                ChangeDivision(actionId, 9);

            }
        };

        menuStream_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "MenuStream Item " + actionId + " was clicked");
                // Menu ids are 1-based, while streamChange takes a 0-based stream index.
                streamChange(actionId - 1, true);
            }
        };

        menuDivision_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "MenuDivision Item " + actionId + " was clicked");
                // curDivIndex is 0-based, one less than the menu id.
                curDivIndex = actionId - 1;
                sendDivChangeMsg();
                closeStreamMenu();
            }
        };

        menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_B", "MenuAi Item " + actionId + " was clicked");

                if (aiBindingBoxView == null) return;

                // Action 0 shows the boxes and action 1 hides them and closes AI. Any other id
                // only closes the menu.
                if (actionId == 0) {
                    aiBindingBoxView.bAiBindingShow = true;
                    // The Thread object is only used as a Runnable here. Its run body executes on
                    // the UI thread, and no new thread is started.
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
                        }
                    }));

                } else if (actionId == 1) {
                    aiBindingBoxView.bAiBindingShow = false;
                    setAiClose();
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
                        }
                    }));
                }

                closeAiMenu();
            }
        };


        saveCount = 0;

        layerLiveAudioParser = null;
        layerLiveMicParser = null;
        bAUdioPlay = false;
        bMicPlay = false;

        hwTouchEvent = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector passes the down event of the tap here, so this check holds. The
                // header and tail bars are toggled together, and only in landscape.
                if(e.getAction() == MotionEvent.ACTION_DOWN) {
                    if(bLandscape) {
                        if(singleHeaderBar.getVisibility() == View.VISIBLE) {
                            singleTailBar.setVisibility(View.GONE);
                            singleHeaderBar.setVisibility(View.GONE);
                        } else {
                            singleTailBar.setVisibility(View.VISIBLE);
                            singleHeaderBar.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                }
                return false;
            }

            public boolean onDoubleTap(MotionEvent e) {
                if(e.getAction() == MotionEvent.ACTION_DOWN) {
                    // hwSelectedChannel is 1-based. A double tap is refused when its 0-based index
                    // would fall outside eachParm.
                    if (eachParm.length <= hwSelectedChannel-1) return false;
                    Log.d("WebEye_ActChannelPicker_B", "onDoubleTap select ch : "+ hwSelectedChannel);
                    textureViewSelected(hwSelectedChannel);
                }

                return true;
            }

            // Returning true claims the gesture, so the following move and up events reach the
            // detector for fling and double-tap recognition.
            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();

                    // Only mostly-horizontal flings longer than 120 pixels count. For example, a
                    // finger moving from x=100 to x=300 gives diffX = 200, which is a right swipe.
                    // Vertical-dominant or shorter flings return false.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 120) {
                            if (diffX > 0){
                                processRightSwipe();
                            }
                            else{
                                processLeftSwipe();
                            }
                            result = true;
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });


        surfaceCB = new VideoViewManager.SurfaceTextureCallback(){
            @Override
            public void onSurfaceAvailable( Surface surface, int channelno ) {
                try {
                    // Surfaces that become available before discovery has finished are ignored and
                    // no stream is started for them.
                    if( !LayerWespEnum.bDiscover ) return;
                    Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>> P2P onSurfaceAvailable() = " + channelno );

                    // Tile numbers arrive 1-based (1-16) and are shifted to 0-15 to index
                    // hwVideoView and videoView.
                    channelno--;	/*.1-16 -> 0-15*/

                    clearSurface(hwVideoView[channelno].getSurfaceTexture());

                    // This is the smaller of the page capacity and the channels on this page. For
                    // example, 16 slots with 4 channels gives 4. The array is reallocated on every
                    // surface callback, so only the entry set in this call is filled.
                    int loopCnt = (hw_currOnepageCount>cnt_channel_onepage)?cnt_channel_onepage:hw_currOnepageCount;
                    charyList = new int[ loopCnt ];
                    // videoView is laid out four tiles per row, so with 2 columns only tiles 0, 1,
                    // 4 and 5 are used, and tiles 4 and 5 map to channel indexes 2 and 3 by
                    // subtracting 2.
                    if(hw_columnCount == 2){
                        if(channelno == 0 || channelno == 1){
                            // bNewWespProtocol starts as true, so the startService_M path is the
                            // default. The other path passes only the index and the surface.
                            if( !bNewWespProtocol ){
                                startService( channelno, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }else{
                                charyList[channelno] = channelno;
                                // The request list holds 1-based channel numbers, while charyList
                                // and arySurface use 0-based indexes.
                                request_chList.add(channelno + 1);
                                arySurface[channelno] = new Surface(videoView[channelno].mSavedSurfaceTexture);
                                startService_M(channelno, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }
                        }
                        if(channelno == 4 || channelno == 5){
                            if( !bNewWespProtocol ){
                                startService( channelno-2, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }else{
                                charyList[channelno-2] = channelno-2;
                                request_chList.add(channelno-2 + 1);
                                arySurface[channelno-2] = new Surface(videoView[channelno].mSavedSurfaceTexture);
                                startService_M(channelno-2, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }
                        }
                    }else if(hw_columnCount == 3){
                        if(channelno == 0 || channelno == 1 || channelno == 2){
                            if( !bNewWespProtocol ){
                                startService( channelno, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }else{
                                charyList[channelno] = channelno;
                                request_chList.add(channelno + 1);
                                arySurface[channelno] = new Surface(videoView[channelno].mSavedSurfaceTexture);
                                startService_M(channelno, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }
                        }
                        if(channelno == 4 || channelno == 5 || channelno == 6){
                            if( !bNewWespProtocol ){
                                startService( channelno-1, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }else{
                                charyList[channelno-1] = channelno-1;
                                request_chList.add(channelno-1 + 1);
                                arySurface[channelno-1] = new Surface(videoView[channelno].mSavedSurfaceTexture);
                                startService_M(channelno-1, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }
                        }
                        if(channelno == 8 || channelno == 9 || channelno == 10){
                            if( !bNewWespProtocol ){
                                startService( channelno-2, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }else{
                                charyList[channelno-2] = channelno-2;
                                request_chList.add(channelno-2 + 1);
                                arySurface[channelno-2] = new Surface(videoView[channelno].mSavedSurfaceTexture);
                                startService_M(channelno-2, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                            }
                        }
                    }else if(hw_columnCount == 4){
                        if( !bNewWespProtocol ){
                            startService( channelno, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                        }else{
                            charyList[channelno] = channelno;
                            request_chList.add(channelno + 1);
                            startService_M(channelno, new Surface(videoView[channelno].mSavedSurfaceTexture) );
                        }
                    }
                }catch( ArrayIndexOutOfBoundsException e ){
                    e.printStackTrace();	/*.방어 로직*/
                }
            }
        };
    }

	static int	column_size	= 2;

	int cnt_channel;

	MyGridItemAdapter gia;
	public int service_channel = 0;
	public int single_channel = 0;
	boolean bReconnect = true;



	private int changeChannelNum;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private int PTZmode;
	private boolean bUseTextureView;

	public unitData deviceInfo;
	public Activity activity;
	private QuickAction menuDivision;
	private QuickAction menuStream;
	private QuickAction menuAI;
	private QuickAction menu1;
	private QuickAction menu4;
	private QuickAction menu9;
	private ProgressDialog mProgressDialog;

	JWebEyeParm parm;
	private boolean toastForP2P;

 

	// Restarts P2P discovery for the current device; results arrive in FindUnit
	public void RequestP2PDiscover() {
		Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>> RequestP2PDiscover ");
		deviceInfo.str_ip = parm.address;
		deviceInfo.num_port = parm.port;
		deviceInfo.cnt_channel = 1;
		// Any earlier P2P session is torn down and the discover flag cleared before
		// re-initializing, so FindUnit sets the flag only from this new attempt.
		if (LayerP2P.getInstance() != null) {
			LayerP2P.getInstance().Deinitialize("Live RequestP2PDiscover");
			LayerWespEnum.bDiscover = false;
		}
		LayerP2P.getInstance().Initialize();
		LayerP2P.getInstance().addDiscoveryItem(deviceInfo,parm);
		LayerP2P.getInstance().context = mypoint;
	}

	@Override
	public void FindUnit(final unitData data) {
		try {
			// A null result or bFind 3 counts as a failure. Other bFind values besides 1 are
			// ignored, as are discovery types other than "p2p".
			if (data == null || data.bFind == 3) {
    			LayerWespEnum.bDiscover = false;
    			Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ FAIL!! ");
			} else {
				if (data.bFind == 1) {
					String discovery_type = data.discovery_type;

					if (discovery_type.equals("p2p")) {

						Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ P2P OK!! ");
						LayerWespEnum.bDiscover = true;

						// A nonzero service_channel always takes the service-channel path,
						// whatever the layout mode.
						if (service_channel == 0) {

							// Layout indexes are reset to 0 before the texture-view service
							// starts.
							if(bUseTextureView){
								 initHwActiveLayout_index = 0;
								 initHwVisibleLayout_index = 0;
								startService();
							}
							else{
								if (cnt_channel == 1) {
									if (changeChannelNum == 0) {
										startMonitorPage(1);
									} else {
										startSingleChannel_Conn();
									}
								} else {
									if (single_channel == 0) {
										bReconnect = true;
										startService();
										if (!bUseTextureView) {
											final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
											Display display = wm.getDefaultDisplay();
											gia.setSize(column_size, display);
										}
									} else {
										startSingleChannel_Conn();
									}
								}
							}					
						} else {
							startServiceChannel();
						}

						// Report the resulting connection mode to the user
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (activity instanceof ChannelPickerB) {
									if (mProgressDialog != null)
										mProgressDialog.dismiss();
									// Status 1 shows the P2P toast only when toastForP2P is set.
									// Status 2 means relay, and any other value reports a failed
									// connection.
									if (LayerP2P.getInstance().connectStatus == 1) {
										if (toastForP2P)
											Toast.makeText(pickerContext, getString(R.string.P2PMode), Toast.LENGTH_LONG).show();
									} else if (LayerP2P.getInstance().connectStatus == 2)
										Toast.makeText(pickerContext, getString(R.string.RelayMode), Toast.LENGTH_LONG).show();
									else {
										Toast.makeText(pickerContext, getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, leaving bDiscover as last set.
			e.printStackTrace();
		}
	}

 

 
 

	// Any touch closes the open popup menus
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The event still reaches child views before the menus close, and its result is ignored.
		super.dispatchTouchEvent(ev);
		if (null != menuDivision && menuDivision.IsShow()) {
			menuDivision.close();
		}
		if (null != menuStream && menuStream.IsShow()) {
			menuStream.close();
		}
		if (null != menuAI  && menuAI.IsShow()) {
			menuAI.close();
		}
		if (null != menu1 && menu1.IsShow()) {
			menu1.close();
		}
		if (null != menu4 && menu4.IsShow()) {
			menu4.close();
		}
		if (null != menu9 && menu9.IsShow()) {
			menu9.close();
		}
		if (null != menuAux && menuAux.mWindow.isShowing()) { 
			menuAux.mWindow.dismiss();
		}
		if (null != menuPreset && menuPreset.mWindow.isShowing()) { 
			menuPreset.mWindow.dismiss();
		}
		// In mode 4 only one PTZ panel stays visible. If both are visible, the joystick is hidden
		// first, so the special layout wins.
		if (PTZmode == 4) {
			if (null != specialPtzlayout && specialPtzlayout.getVisibility() == View.VISIBLE)
				tableJoystick.setVisibility(View.GONE);
			if (null != tableJoystick && tableJoystick.getVisibility() == View.VISIBLE)
				specialPtzlayout.setVisibility(View.GONE);
		}
		// The touch is always reported as consumed.
		return true;
	}

	
	private int channel_picker = 0;
	private boolean channelPickerFirstTime;
	private boolean p2pFirstTime;
	private int channel_enable = 0;
	
	private int[] signalFlag = null;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag = null;
	private int[] channelNumber = null;
	private int[] unAuthRightFlagCount = null;
	
	private int sound_id = -1;
	
	private double display_width;
	private double display_height;
	public static ChannelPickerB myChannelPicker;
	
	GridView myGV;
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int audio_check;
	private int mic_check;
	
	


	private TextView txtzoom;
	private TextView txtfocus;

	
	
	private Button btnstream;	
	private String RelayStr;
	private Bitmap loading;
	private Bitmap scaled_loading;
	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;
	
	Button btnList;
	private Button btnDivisionMenu;
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
		
	int cur_div_index = 1;

	String mDivisionText;
	private GestureDetector myGestDetector;
	
	private static int nVideoout = 0;

	SurfaceHolder holder;
	SurfaceView imageView;
	

	TextView myTV;
	
	private Timer[] mTimer;
	private MyTimerTaskB[] mTask;

	private Queue relayCmdQueue;

	private FrameLayout[] hwVideolayout;
	private LinearLayout hwParent;
	private ImageView imgview_single;
	private boolean bUseHWDecode;
	private LinearLayout aiScroll_layout;
	private ImageView aiLeft_arrow;
	private ImageView aiRight_arrow;
	private AiOverlayScroll aiOverlay_scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handlers are created before anything below that may post to them.
		PTZStarthandler = new PTZStartHandler(this);
		connectionfailhandler = new FailHandler(this);
		handlerptz = new PTZHandler(this);
		streamHandle = new StreamHandler(this);
		handler =  new MyHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		waitingHandler = new WaitHandler(this);
		
		channelPickerFirstTime = true;
		p2pFirstTime = true;
		audio_check = 0;
		mic_check = 0;
		stream_num = -1;
		
		// Both buttons show the loading text until stream and relay information replace it.
		StreamStr = getString(R.string.loading);		
		RelayStr = getString(R.string.loading);		
		
		parm = new JWebEyeParm();
		parm.webeyeService = this;
		parm.monNum = 1;

		if(relayCmdQueue == null) {
			relayCmdQueue = new LinkedList();
		}

		// Observes the system auto-rotate setting, including its descendant URIs, so orientation
		// follows changes to it.
		getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, rotationObserver);
		
		Intent intent = getIntent();
		int startFlag = intent.getIntExtra("startFlag", 0);
		if(startFlag == 1) {
			int resume_unit = intent.getIntExtra("resume_unit", 0);
			if(resume_unit == 1)
			{
				// The newer saved format is tried first and the older one is the fallback. The
				// restored object replaces the one built above.
				parm = Utility.readFromFile2(this);
				if (parm == null) {
					parm = Utility.readFromFile(this);
				}

				cnt_channel = parm.cnt_channel;
				channel_enable = intent.getIntExtra("channel_enable", 0);
				service_channel = intent.getIntExtra("service_channel", 0);
				parm.bSSL = intent.getBooleanExtra("bssluse", false);
			}
			else {
				// These extras must be present and numeric; Integer.parseInt throws
				// NumberFormatException on a null or non-numeric string.
				cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
				parm.cnt_channel = cnt_channel;
				parm.alias = intent.getStringExtra("add_alias");
				parm.username = intent.getStringExtra("add_id");
				parm.password = intent.getStringExtra("add_pw");
				parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
				parm.address = intent.getStringExtra("add_ip");
				parm.win_dvr = intent.getIntExtra("win_dvr", 0);
				parm.serial = intent.getStringExtra("add_serial");
				parm.magicNum = intent.getShortArrayExtra("add_magic");
				channel_enable = intent.getIntExtra("channel_enable", 0);
				service_channel = intent.getIntExtra("service_channel", 0);
				parm.service_channel = service_channel;
				parm.bSSL = intent.getBooleanExtra("bssluse", false);
				
				// Only a new connection reads channel_picker, with a default of 1; a resumed unit
				// keeps 0.
				channel_picker = intent.getIntExtra("channel_picker", 1);
			}
		}
		
		//support channel enable
		signalFlag = new int[128];
		cannotUseFlag = new int[128];
		disabledFlag = new int[128];
		unAuthRightFlagCount = new int[128];
		for(int i=0;i<128;i++){
			signalFlag[i] = 1;
			cannotUseFlag[i] = 0;
			disabledFlag[i] = 0;
			unAuthRightFlagCount[i] = 0;
		}
				
		channelNumber = new int[128];
				
		// The division size is static and set only while it is still zero, so a division chosen
		// earlier carries over to later instances of this screen.
		if( Controller.current_channel_count == 0 ) {
			Controller.current_channel_count = cnt_channel;
			SetChannelNumbers(1,Controller.current_channel_count);
		}
		
		// requestWindowFeature must come before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The static reference is published before the layout is inflated.
		myChannelPicker = this;
		setContentView(R.layout.channel_picker_b);
		
		statusBarHeight =getStatusBarHeight();
		
		//single mode
		singleBottomBar =(LinearLayout)findViewById(R.id.single_bottom_layer);
		singleBottomBar.setVisibility(View.GONE);
		specialPtzlayout =(LinearLayout)findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);

		single_bottom_special_layer_top = (LinearLayout)findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout)findViewById(R.id.single_bottom_special_layer_bottom);

		specialView1 = (TextView)findViewById(R.id.specialView1);
		specialView2 = (TextView)findViewById(R.id.specialView2);
		specialView3 = (TextView)findViewById(R.id.specialView3);
		specialView4 = (TextView)findViewById(R.id.specialView4);
		specialedit1 = (EditText)findViewById(R.id.specialedit1);
		specialedit2 = (EditText)findViewById(R.id.specialedit2);
		btnSpecialSet = (Button)findViewById(R.id.btnSpecialSet);

		singleTailBar =(LinearLayout)findViewById(R.id.ChannelPickerTail);
		singleTailBar.setVisibility(View.VISIBLE);
		singleHeaderBar =(LinearLayout)findViewById(R.id.ChannelPickerHeader);
		singleHeaderBar.setVisibility(View.VISIBLE);

		hwParent = (LinearLayout)findViewById(R.id.parent_video);
		hwParent.setVisibility(View.GONE);
		
		gridLayout =(LinearLayout)findViewById(R.id.grid_layout);
		gridLayout.setVisibility(View.GONE);
		
		buttonLayout1 = (LinearLayout)findViewById(R.id.button_layout1);
		buttonLayout2 = (LinearLayout)findViewById(R.id.button_layout2);
		buttonLayout3 = (LinearLayout)findViewById(R.id.button_layout3);
		buttonLayout4 = (LinearLayout)findViewById(R.id.button_layout4);
		buttonLayout5 = (LinearLayout)findViewById(R.id.button_layout5);
		buttonLayout6 = (LinearLayout)findViewById(R.id.button_layout6);
		buttonLayout7 = (LinearLayout)findViewById(R.id.button_layout7);
		buttonLayout8 = (LinearLayout)findViewById(R.id.button_layout8);
		buttonLayout9 = (LinearLayout)findViewById(R.id.button_layout9);
		
		btn1 = (ImageButton)findViewById(R.id.Button01);
		btn2 = (ImageButton)findViewById(R.id.Button02);
		btn3 = (ImageButton)findViewById(R.id.Button03);
		btn4 = (ImageButton)findViewById(R.id.Button04);
		btn5 = (ImageButton)findViewById(R.id.Button05);
		btn6 = (ImageButton)findViewById(R.id.Button06);
		btn7 = (ImageButton)findViewById(R.id.Button07);
		btn8 = (ImageButton)findViewById(R.id.Button08);
		btn9 = (ImageButton)findViewById(R.id.Button09);
		
		text1 = (TextView)findViewById(R.id.textView01);
		text2 = (TextView)findViewById(R.id.textView02);
		text3 = (TextView)findViewById(R.id.textView03);
		text4 = (TextView)findViewById(R.id.textView04);
		text5 = (TextView)findViewById(R.id.textView05);
		text6 = (TextView)findViewById(R.id.textView06);
		text7 = (TextView)findViewById(R.id.textView07);
		text8 = (TextView)findViewById(R.id.textView08);
		text9 = (TextView)findViewById(R.id.textView09);
		
		btnPlayback =(Button)findViewById(R.id.btnPlayback);
		
		btnstream = (Button)findViewById(R.id.btnstream);
		
		btnAudioL =(ImageButton)findViewById(R.id.btnAudioL);
	    btnAudioS =(ImageButton)findViewById(R.id.btnAudioS);

		btnRelay = (Button)findViewById(R.id.btnCol5);
		btnRelay.setText(RelayStr);
		btnRelay.setEnabled(false);
		
		btnDivisionMenu =(Button)findViewById(R.id.btnDivision);
		btnCol1 = (ImageButton)findViewById(R.id.btnCol1);
		btnCol2 = (ImageButton)findViewById(R.id.btnCol2);
		btnCol3 = (ImageButton)findViewById(R.id.btnCol3);
		btnCol4 = (ImageButton)findViewById(R.id.btnCol4);
		
		// The service channel uses the four division buttons in place of the division menu.
		if( service_channel == 1 ) {
			btnDivisionMenu.setVisibility(View.GONE);
			btnCol1.setImageResource(R.drawable.dis_one);
			btnCol2.setImageResource(R.drawable.dis_four);
			btnCol3.setImageResource(R.drawable.dis_nine);
			btnCol4.setImageResource(R.drawable.dis_sixteen);
			btnCol1.setVisibility(View.VISIBLE);
			btnCol2.setVisibility(View.VISIBLE);
			btnCol3.setVisibility(View.VISIBLE);
			btnCol4.setVisibility(View.VISIBLE);
			
			InitializeDivisionMenu();
		}

		myGV = (GridView) findViewById(R.id.channel_picker);
		
		imageView = (SurfaceView)findViewById(R.id.imageServiceChannel);
		holder = imageView.getHolder();
		holder.addCallback(this);
		
		// AI bounding box overlay
		aiBindingBoxView = (AiOverlayDetect)findViewById(R.id.aiOverlayView);
		// AI button
		btnAi = (Button)findViewById(R.id.btnAi);
		initializeAiMenu();
		
		// scrollable strip of AI overlay boxes
		aiScroll_layout = (LinearLayout)findViewById(R.id.scroll_layout);
		aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
		aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
		aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
		aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// This runs once, after the first layout. The scroll limit is the content width
				// minus the visible width, so 900 px of content in a 600 px view gives 300.
				aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
				setAiScroll(0);
			}
		});

		// Returning false lets the scroll view still handle the touch after the scroll state is
		// reset.
		aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setAiScroll(0);
				return false;
			}
		});

		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();
		nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);
		
		if( service_channel == 1 ) {
			gridLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// The parser is created only once per activity, even if this code runs again.
			if(layerliveCtrlService == null) {
				layerliveCtrlService = new LayerLiveParser(parm, 1, this);
			}
			// One timer and one task slot per channel.
			mTimer = new Timer[cnt_channel];


			mTask = new MyTimerTaskB[cnt_channel];
			
			// The label is the channel count per division followed by one fixed character.
			mDivisionText = String.format("%d %s", Controller.current_channel_count, Character.toString((char) 65));
			cur_div_index = 1;
			
			myGestDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
				private static final int SWIPE_MIN_DISTANCE = 120;
				private static final int SWIPE_MAX_OFF_PATH = 250;
				private static final int SWIPE_THRESHOLD_VELOCITY = 200;
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					Log.d("WebEye_ActChannelPicker_B", "onFling");
					try {
						// A fling counts only if it drifts less than 250 px vertically and covers
						// more than 120 px horizontally at more than 200 px/s.
						if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;
						if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							// Paging works only in PTZ mode 3 and only while the view is not
							// zoomed.
							if(PTZmode == 3 && !is_zoomed)
							{
								cur_div_index = cur_div_index + 1;
								int div_row_count = 0;
								// Page count is the ceiling of cnt_channel over the channels per
								// page, so 16 channels at 4 per page give 4 pages and 10 channels
								// at 4 per page give 3. Swiping past the last page wraps back to
								// page 1.
								if( (cnt_channel%Controller.current_channel_count) == 0 )
									div_row_count = cnt_channel/Controller.current_channel_count;
								else
									div_row_count = (cnt_channel/Controller.current_channel_count)+1;

								if( cur_div_index > div_row_count )
									cur_div_index = 1;
								Log.i("WebEye_ActChannelPicker_B", "cur_div_index = " + cur_div_index);
								
								// When the division shows every channel there is only one page, so
								// the index moves but nothing is redrawn.
								if( Controller.current_channel_count != cnt_channel ) {
									ChangeDivision( cur_div_index, Controller.current_channel_count );
								}							
								closeStreamMenu();						
							}
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if( PTZmode == 3 && !is_zoomed ) {
								cur_div_index = cur_div_index - 1;
								
								// Swiping back from page 1 wraps to the last page, using the same
								// ceiling count as the forward swipe.
								if( cur_div_index < 1 ) {
									int div_row_count = 0;
									if( (cnt_channel%Controller.current_channel_count) == 0 )
										div_row_count = cnt_channel/Controller.current_channel_count;
									else
										div_row_count = (cnt_channel/Controller.current_channel_count)+1;
									
									cur_div_index = div_row_count;
								}
								
								Log.i("WebEye_ActChannelPicker_B", "cur_div_index = " + cur_div_index);
								
								if( Controller.current_channel_count != cnt_channel ) {
								   ChangeDivision( cur_div_index, Controller.current_channel_count );
								}									
								closeStreamMenu();
							}
						}
					} catch ( Exception e ) {
					}
					// Always returns false, so the fling is never reported as consumed.
					return false;
				}
			});
		} else {
			// Hardware decoding with texture views is used only when the saved setting is 0 (the
			// default is 1) and there is more than one channel.
			if( SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1) == 0 && cnt_channel != 1) {
				bUseTextureView = true;
				bUseHWDecode = true;
			}
			imageView.setVisibility(View.GONE);
			setupGridView();

			// hw decoding enabled
			if (bUseTextureView == true) {
				gridLayout.setVisibility(View.GONE);
				hwParent.setVisibility(View.VISIBLE);
				// The array size comes from cnt_channel_onepage as it stands after setupGridView,
				// so keep setupGridView ahead of this line.
				arySurface = new Surface[cnt_channel_onepage];
				initHwLayout();
				// Texture views are sized once the first cell has been measured. The listener
				// removes itself so this runs only once, and a pending landscape request forces
				// the landscape size.
				hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int orientation = getResources().getConfiguration().orientation;
						if (bLandscape == true) {
							orientation = Configuration.ORIENTATION_LANDSCAPE;
							requestOrientationChange();
						}
						changeTextureViewSize(orientation);
					}
				});
				setupTextureView();
				setupBottomButtonLayout();
			} else {
				// hw decoding disabled
				hwParent.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				btnDivisionMenu.setVisibility(View.GONE);
				btnCol1.setVisibility(View.VISIBLE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
			}
		}
			
		myTV = (TextView)findViewById(R.id.text_dvrtitle);
		
		String title = parm.alias;
		// In grid mode with more channels than fit on a page, the title shows the first page's
		// range; 16 channels at 9 per page give "(1-9)".
		if(cnt_channel > cnt_channel_onepage && service_channel == 0){
			title = title + " " + getString(R.string.Channel_) + " (1-" + cnt_channel_onepage + ")";
		}
		myTV.setText(title);
		
		String str = getResources().getConfiguration().locale.getLanguage();
		
		// The WG_KPS build uses its own images and sets up the hardware layout again when hardware
		// decoding is on.
		if(Utility.this_pkname.equals("WG_KPS")){
			loading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);	
			cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			if (bUseHWDecode) {
				initHwLayout();
			} else {
				imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
				imgview_single.setVisibility(View.GONE);
			}

		}else{
			loading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
			
			// The overlay images follow the device language: Korean, Japanese, or English for
			// every other language.
			if (str.compareToIgnoreCase("ko") == 0) {
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kor);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kor);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kor);
			}
			else if (str.compareToIgnoreCase("ja") == 0) {
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_jp);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_jp);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_jp);
			}
			else {
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_eng);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_eng);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_eng);
			}
		}
		
		parm.channelNum = 1;//select channel
		
		channel_sequence = 1;
		
		if(startFlag == 1){
			// magicNum can be null, so the null test must stay ahead of the index, and the array
			// needs at least two entries.
			if(parm.magicNum != null && parm.magicNum[1] == 16) {
				Button btnLog = (Button)findViewById(R.id.btnlog);
				btnLog.setText(R.string.LOG);
				btnLog.setTextColor(getResources().getColor(R.color.light_gray));
				btnLog.setClickable(false);
			}

			// The WG_MARTEYE build hides the log button.
			if(Utility.this_pkname.equals("WG_MARTEYE")){
				Button btnLog = (Button)findViewById(R.id.btnlog);
				btnLog.setVisibility(View.GONE);
			}
		}
		
		btnList = (Button)findViewById(R.id.btnToOriginalView);
		if(channel_picker == 100){
			btnList.setText("<<");
		}

		refresh_timer = System.currentTimeMillis();
		textview_update_time = System.currentTimeMillis();
		
		
		// load the camera shutter sound
		if(sound_id==-1)
		{
			new Thread(new Runnable() {
				public void run() {
					sound_id = pool.load(ChannelPickerB.this, R.raw.sound_camera, 1);
				}
			}).start();
		}
		
		tableJoystick =(LinearLayout)findViewById(R.id.single_ptz_layer);
		ptzrow1 = (TableRow) findViewById(R.id.ptzTrow1);
		ptzrow2 = (TableRow) findViewById(R.id.ptzTrow2);
		ptzrow3 = (TableRow) findViewById(R.id.ptzTrow3);
		ptztable = (TableLayout) findViewById(R.id.ptzTlayout);
		ptzTrow1_pantilt = (TableRow) findViewById(R.id.ptzTrow1_pantilt);
		ptzTrow2_pantilt = (TableRow) findViewById(R.id.ptzTrow2_pantilt);
		ptzTrow3_pantilt = (TableRow) findViewById(R.id.ptzTrow3_pantilt);
		ptzTlayoutPantilt = (TableLayout) findViewById(R.id.ptzTlayoutPantilt);
		btnLEFT = (ImageButton) findViewById(R.id.btnLEFT);
		btnUP = (ImageButton) findViewById(R.id.btnUP);
		btnRIGHT = (ImageButton) findViewById(R.id.btnRIGHT);
		btnDOWN = (ImageButton) findViewById(R.id.btnDOWN);
		btnUPLEFT = (ImageButton) findViewById(R.id.btnUPLEFT);
		btnUPRIGHT = (ImageButton) findViewById(R.id.btnUPRIGHT);
		btnDOWNLEFT = (ImageButton) findViewById(R.id.btnDOWNLEFT);
		btnDOWNRIGHT = (ImageButton) findViewById(R.id.btnDOWNRIGHT);

		btnPtz1 = (Button) findViewById(R.id.btnPtz1);
		btnPtz2 = (Button) findViewById(R.id.btnPtz2);
		btnPtz3 = (Button) findViewById(R.id.btnPtz3);
		btnPtz4 = (Button) findViewById(R.id.btnPtz4);

		btnPtzPopup = (Button) findViewById(R.id.btnPtzpopup);
		btnPtzPopup1 = (Button) findViewById(R.id.btnPtzCotl1);
		btnPtzPopup2 = (Button) findViewById(R.id.btnPtzCotl2);

		btnPtzZF = (Button) findViewById(R.id.btnPtz_ZF);
		btnPtzPRESET = (Button) findViewById(R.id.btnPtz_Preset);
		btnPtzAUX = (Button) findViewById(R.id.btnPtz_Aux);
		btnPtzCLOSE = (Button) findViewById(R.id.btnPtz_Close);

		txtzoom = (TextView) findViewById(R.id.btnPtz_text1);
		txtfocus = (TextView) findViewById(R.id.btnPtz_text2);
		
		// Row 2 of the PTZ table starts hidden.
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout(false);
		
		// Korean shows the zoom and focus labels joined; every other language uses "Z/F".
		if (str.compareToIgnoreCase("ko") == 0) {
			btnPtzZF.setText(getString(R.string.ptzCtrl_zoom)+getString(R.string.ptzCtrl_focus));
		} else {
			btnPtzZF.setText("Z/F");
		}
		
		btnPtzPRESET.setText(getString(R.string.ptzCtrl_preset));
		btnPtzAUX.setText(getString(R.string.ptzCtrl_aux));
		btnPtzCLOSE.setText(getString(R.string.Close));
		
		btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
		btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
		btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));

		btnPtz1.setText(getString(R.string.ptzCtrl_tele));
		btnPtz2.setText(getString(R.string.ptzCtrl_wide));
		btnPtz3.setText(getString(R.string.ptzCtrl_near));
		btnPtz4.setText(getString(R.string.ptzCtrl_far));

		txtzoom.setText(getString(R.string.ptzCtrl_zoom));
		txtfocus.setText(getString(R.string.ptzCtrl_focus));
		// -1 is Activity.RESULT_OK. With no start flag the screen sets its result and then
		// triggers the list button's handler.
		if( startFlag == 0 ) {
			setResult(-1);		
			btnList.callOnClick();
		}
		
		if(startFlag == 1){
			// The scaled loading image exists only when startFlag is 1; otherwise it stays null.
			scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
		}
		// The stream index and the live resolution start from the same saved setting, which
		// defaults to 0.
		stream_num = nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
		ptzAngleInterval_prev = System.currentTimeMillis();
		
		composeLoadingProgress();
		composeLoadingFailedDialog();
		
		// The activity observes process lifecycle events. It is registered last, once every field
		// above has been set.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}



    private boolean[] sensorStatus = null;


    private boolean bMaximum;

    public  LayerPtzParser layerPtzCtrl;

    /**
     * The loading dialogs are only built here and are shown elsewhere. readyToGo gates when the
     * wait dialog may be dismissed.
     */
    AlertDialog pendingAlert = null;
    ProgressDialog pendingDialog = null;

    private QuickAction.OnActionItemClickListener menuAux_Clicked;
    private QuickAction.OnActionItemClickListener menuPreset_Clicked;

    /**
     * ON_STOP clears Utility.bFingerState each time the activity leaves the foreground. ON_START
     * only logs.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    	Log.d("tag_lc", "targetState : "+event.getTargetState()+" event : "+event);
        //ON_STOP 일 때
        if(event == Lifecycle.Event.ON_STOP)
        {
            Utility.bFingerState = false;
            Log.d("tag_lc", "앱이 백그라운드로 전환");
        }
        //ON_START 일 때
        else if(event == Lifecycle.Event.ON_START)
        {
            Log.d("tag_lc", "앱이 포그라운드로 전환");
        }

    }

    /**
     * The dialog is not cancelable, so OK is the only way out. OK dismisses it and then leaves the
     * screen through onBackPressed.
     */
    private void composeLoadingFailedDialog() {

        pendingAlert = new android.app.AlertDialog.Builder(pickerContext)
                .setTitle("")
                .setMessage( getString(R.string.retry_after_completed_connecting) )
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .setCancelable(false)
                .create();

    }

    /**
     * The back key is overridden on the dialog itself. Back then closes only the progress dialog,
     * even though setCancelable(false) is set below, and the activity stays open.
     */
    private void composeLoadingProgress() {
        pendingDialog = new ProgressDialog(this){
            @Override
            public void onBackPressed() {
                pendingDialog.dismiss();
            }
        };
        pendingDialog.setMessage("loading ..");
        pendingDialog.setCancelable(false);

    }

    /**
     * The message content is ignored. The wait dialog is only dismissed once readyToGo is set.
     */
    private void handleWaitMessage(Message msg) {
        if((mProgressDialog!=null) && mProgressDialog.isShowing() && readyToGo){
            mProgressDialog.dismiss();
        }
    }
    /**
     * Showing resets the panel to the mode selector: the four direction buttons and their labels
     * are hidden until a mode is chosen. Hiding uses GONE, so the panel takes no layout space.
     */
    private void setPtzLayout(boolean bShow) {
        if( bShow ) {
            tableJoystick.setVisibility(View.VISIBLE);
            btnPtz1.setVisibility(View.INVISIBLE);
            btnPtz2.setVisibility(View.INVISIBLE);
            btnPtz3.setVisibility(View.INVISIBLE);
            btnPtz4.setVisibility(View.INVISIBLE);

            txtzoom.setVisibility(View.INVISIBLE);
            txtfocus.setVisibility(View.INVISIBLE);

            btnPtzZF.setVisibility(View.VISIBLE);
            btnPtzPRESET.setVisibility(View.VISIBLE);
            btnPtzAUX.setVisibility(View.VISIBLE);
            btnPtzCLOSE.setVisibility(View.VISIBLE);

        } else {
            tableJoystick.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the preset or aux list depending on ptzAlias. In mode 1 nothing happens. A null menu
     * means no items were loaded, so a toast is shown instead.
     */
    public void btnPtzpopup(View w) {
        if(ptzAlias ==2) {
            if(menuPreset == null) {
                Toast.makeText(pickerContext, getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
                return;
            }

            if(menuPreset.IsShow() == false) {
                // The popup height limit is measured at tap time from the joystick panel plus the
                // bottom bar. For example, 300 px plus 120 px gives 420.
                int row1H = tableJoystick.getHeight();
                int NavigationH = singleBottomBar.getHeight();
                menuPreset.maxHeight = row1H + NavigationH;

                int popuH = menuPreset.maxHeight;
                int btnH = btnPtz1.getHeight();
                menuPreset.show(w);
                menuPreset.close();
                menuPreset.mWindow.showAsDropDown(btnPtzPopup);
            }
            else {
                menuPreset.mWindow.dismiss();
            }

        }
        else if(ptzAlias ==3) {
            if(menuAux == null) {
                Toast.makeText(pickerContext, getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
                return;
            }
            if(menuAux.IsShow() == false) {
                int row1H = tableJoystick.getHeight();
                int NavigationH = singleBottomBar.getHeight();
                menuAux.maxHeight = row1H + NavigationH;

                int popuH = menuAux.maxHeight;
                int btnH = btnPtz1.getHeight();
                menuAux.show(w);
                menuAux.close();
                menuAux.mWindow.showAsDropDown(btnPtzPopup);
            }
            else {
                menuAux.mWindow.dismiss();
            }

        }
    }

    /**
     * For presets this sends the selected id with 0. For aux it sends the id with 1. btnPtzCotl2
     * uses the opposite values.
     */
    public void btnPtzCotl1(View w) {
        if(ptzAlias ==2) {
            // Id 0 means no preset was chosen, because list items are numbered from 1.
            if(presetselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                // The id is sent as a single byte, so ids above 127 turn negative after the cast.
                // Any nonzero result resets the PTZ state.
                int res = layerPtzCtrl.gotosavePreset((byte) presetselectid, 0);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }
        }
        else if(ptzAlias ==3) {
            if(auxselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                int res = layerPtzCtrl.auxonoffPreset((byte) auxselectid, 1);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }
        }
    }

    /**
     * This mirrors btnPtzCotl1: presets get 1 and aux gets 0.
     */
    public void btnPtzCotl2(View w) {
        if(ptzAlias ==2) {
            if(presetselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                int res = layerPtzCtrl.gotosavePreset((byte) presetselectid, 1);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }
        }
        else if(ptzAlias ==3) {
            if(auxselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                int res = layerPtzCtrl.auxonoffPreset((byte) auxselectid, 0);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }

        }
    }

    /**
     * Mode 1 shows the zoom/focus row and hides the preset/aux row. The active mode button is
     * drawn blue and the other two #eeeeee.
     */
    public void btnPtzZF(View w) {
        ptzAlias =1;
        ptzrow1.setVisibility(View.VISIBLE);
        ptzrow2.setVisibility(View.GONE);

        if(!btnPtz1.equals(getString(R.string.ptzCtrl_tele))) {
            btnPtz1.setText(getString(R.string.ptzCtrl_tele));
            btnPtz2.setText(getString(R.string.ptzCtrl_wide));
            btnPtz3.setText(getString(R.string.ptzCtrl_near));
            btnPtz4.setText(getString(R.string.ptzCtrl_far));

            btnPtz1.setVisibility(View.VISIBLE);
            btnPtz2.setVisibility(View.VISIBLE);
            btnPtz3.setVisibility(View.VISIBLE);
            btnPtz4.setVisibility(View.VISIBLE);

            txtzoom.setVisibility(View.VISIBLE);
            txtfocus.setVisibility(View.VISIBLE);

            txtzoom.setText(getText(R.string.ptzCtrl_zoom));
            txtfocus.setText(getText(R.string.ptzCtrl_focus));

            btnPtzZF.setTextColor(Color.BLUE);
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }
    /**
     * Mode 2 reuses the popup row with goto/save labels and hides the focus caption.
     */
    public void btnPtzPRESET(View w) {
        ptzAlias =2;
        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_goto))) {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));

            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_preset));

            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.BLUE);
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }
    /**
     * Mode 3 reuses the same popup row with aux on/off labels.
     */
    public void btnPtzAUX(View w) {
        ptzAlias =3;
        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_auxon))) {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_auxon));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_auxoff));

            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_aux));

            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.BLUE);
        }
    }

    /**
     * Closing the panel also clears the pressed button and the maximum flag, then stops any motion
     * still running.
     */
    public void btnPtzCLOSE(View w) {
        setPtzLayout(false);
        ptzButtonClicked = 0;
        bMaximum = false;

        PTZStop();
    }
    /**
     * Item ids are i+1, so id 0 stays free for "nothing selected". auxList must hold at least
     * auxcount entries.
     */
    private void InitPtzAux(int auxcount) {

        String auxstr;
        for (int i=0; i < auxcount; i++) {
            auxstr = layerPtzCtrl.auxList[i].name;
            ActionItem auxitem = new ActionItem( i+1, auxstr, null);

            // The menu is created with the first item, so it stays null while auxcount is 0. Items
            // are appended, so a second call adds the list again onto an existing menu.
            if(menuAux == null) {
                menuAux = new QuickAction(this, 1);
            }
            menuAux.addActionItem(auxitem);
        }
        menuAux.setOnActionItemClickListener(menuAux_Clicked);

    }

    private void InitPtzPreset(int presetcount) {
        String presetstr;

        for (int i=0; i < presetcount; i++) {
            presetstr = layerPtzCtrl.presetList[i].name;
            ActionItem presetitem = new ActionItem( i+1, presetstr, null);

            // The preset menu follows the same lazy creation and append rules as the aux menu.
            if(menuPreset == null) {
                menuPreset = new QuickAction(this, 1);
            }
            menuPreset.addActionItem(presetitem);
        }
        menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
    }

    /**
     * On a lost connection this tries one Disconnect and Login before sending. Unlike the other
     * senders, it goes on even if the login did not reconnect.
     */
    private void Joystick_PenTilt(boolean startcmd, int penData, int TiltData) {
        if (layerPtzCtrl == null) return;
        // retry login when the PTZ connection was lost
        if (!layerPtzCtrl.isConnected) {
            layerPtzCtrl.Disconnect();
            layerPtzCtrl.Login();
        }

        // When startcmd is false, a type-1 command with 0 is sent before the one with 1. When
        // startcmd is true, only the one with 1 is sent.
        if(startcmd==false) {
            int ret = layerPtzCtrl.doAction(1, 0, penData, TiltData);
            if(ret !=0) {
                ptzReset();
                return;
            }
        }

        int ret = layerPtzCtrl.doAction(1, 1, penData, TiltData);

        if(ret !=0) {
            ptzReset();
        }
    }

    /**
     * btnNum is 1-based. Nothing is sent unless the PTZ link is connected.
     */
    private void switchPTZ_control(int btnNum, int penData, int TiltData) {

        if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
            // On INOS-V900 the buttons act as preset numbers. sensorStatus must be non-null and
            // hold at least btnNum entries.
            if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                if (sensorStatus[btnNum - 1]) {
                    int res = layerPtzCtrl.gotosavePreset((byte) btnNum, 1);
                    if(res!=0) {
                        ptzReset();
                        return;
                    }
                } else {
                    int res = layerPtzCtrl.gotosavePreset((byte) btnNum, 0);
                    if(res!=0) {
                        ptzReset();
                        return;
                    }
                }
            } else {
                // Buttons 1 to 4 send type-1 commands with both pan and tilt, first with 0 and
                // then with 1.
                if (btnNum < 5) {
                    int ret = layerPtzCtrl.doAction(1, 0, penData, TiltData);
                    if(ret !=0) {
                        ptzReset();
                        return;
                    }
                    ret = layerPtzCtrl.doAction(1, 1, penData, TiltData);
                    if(ret !=0) {
                        ptzReset();
                    }

                } else if (btnNum >= 5) {

                    // Buttons 5 and up send type-2 commands with penData only, and TiltData is not
                    // used. The 0 command must succeed before the 1 command is sent.
                    int ret;
                    ret = layerPtzCtrl.doAction(2, 0, penData);
                    if(ret!=0) {
                        ptzReset();
                        return;
                    }

                    ret = layerPtzCtrl.doAction(2, 1, penData);
                    if(ret!=0) {
                        ptzReset();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Mode 2 turns off adjustViewBounds on all nine buttons. Any other mode turns it on, except
     * btn1 in the WG_SMART package, which keeps its bounds and scales with CENTER_INSIDE.
     */
    private void showPTZTextControl(boolean bshow, String modelname, int mode) {
        if(mode == 2) {
            btn1.setAdjustViewBounds(false);
            btn2.setAdjustViewBounds(false);
            btn3.setAdjustViewBounds(false);
            btn4.setAdjustViewBounds(false);
            btn5.setAdjustViewBounds( false);
            btn6.setAdjustViewBounds(false);
            btn7.setAdjustViewBounds(false);
            btn8.setAdjustViewBounds(false);
            btn9.setAdjustViewBounds(false);
        }
        else {
            if(Utility.this_pkname.equals("WG_SMART")) {
                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn1.setAdjustViewBounds(false);
            }
            else btn1.setAdjustViewBounds(true);
            btn2.setAdjustViewBounds(true);
            btn3.setAdjustViewBounds(true);
            btn4.setAdjustViewBounds(true);
            btn5.setAdjustViewBounds( true);
            btn6.setAdjustViewBounds(true);
            btn7.setAdjustViewBounds(true);
            btn8.setAdjustViewBounds(true);
            btn9.setAdjustViewBounds(true);
        }

        if(bshow) {
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            text3.setVisibility(View.VISIBLE);
            text4.setVisibility(View.VISIBLE);
            text5.setVisibility(View.VISIBLE);
            text6.setVisibility(View.VISIBLE);
            // A null model name still updates labels 1 to 6. Labels 7 to 9 are only touched for
            // INOS-V900.
            if(modelname == null) return;
            if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                text7.setVisibility(View.VISIBLE);
                text8.setVisibility(View.VISIBLE);
                text9.setVisibility(View.VISIBLE);
            }
        }
        else {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
            text4.setVisibility(View.GONE);
            text5.setVisibility(View.GONE);
            text6.setVisibility(View.GONE);
            if(modelname == null) return;
            if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                text7.setVisibility(View.GONE);
                text8.setVisibility(View.GONE);
                text9.setVisibility(View.GONE);
            }
        }
    }

    private void specialPTZUiset(boolean bspecialLandscape) {
        // This does nothing unless the special PTZ layout is visible. Landscape lays it out
        // horizontally and hides the bottom layer.
        if (specialPtzlayout.getVisibility() != View.VISIBLE) return;
        if(bspecialLandscape) {
            single_bottom_special_layer_bottom.setVisibility(View.GONE);
            specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        else {
            single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
            specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
        }

    }
    /**
     * Absolute positioning is only sent to INOS-V900 on a connected link.
     */
    public void btnSpecialPtzSet(View w) {
        if (layerPtzCtrl == null || !layerPtzCtrl.isConnected) return;
        if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
            int ret;

            int penData;
            String pendata = specialedit1.getText().toString();
            // Only these four spellings are rejected. Text such as "0" or "1." passes and is
            // parsed.
            if(pendata.equals("") || pendata.equals(".") || pendata.equals(".0") || pendata.equals("0.0")) {
                Toast.makeText(
                        pickerContext,
                        getString(R.string.ptzCtrl_invalid),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The value is scaled by 10 and truncated toward zero: "12.34" gives 123 and "-1.25"
            // gives -12. Text that is not a number throws NumberFormatException here.
            penData = (int) (Float.valueOf(pendata)* 10);

            int tiltData;
            String tiltdata = specialedit2.getText().toString();
            if(tiltdata.equals("") || tiltdata.equals(".") || tiltdata.equals(".0") || tiltdata.equals("0.0")) {
                Toast.makeText(
                        pickerContext,
                        getString(R.string.ptzCtrl_invalid),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            tiltData = (int) (Float.valueOf(tiltdata)* 10);
            // Pan and tilt are sent together, and only after both fields pass the checks.
            ret = layerPtzCtrl.requestSetPos(penData, tiltData);
            if(ret!=0) {
                ptzReset();
            }
        }
    }


	public LayerLiveParser[] layerliveCtrl;
	public LayerLiveParser layerliveCtrlSingle;
	public LayerLiveParser layerliveCtrl_M;

	int cur_page = 0;


	public int image_width = 16;
	public int image_height = 9;

	


	private int hw_columnCount;
	private int hw_rowCount;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;

	private boolean bIsFling;
	private boolean swipe_YN;
	private boolean bIsFlingChk;

	private VideoViewManager[] videoView;

	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextureView[] hwVideoView;
	private TextView[] hwVideoSpace;
	private ImageView[] hwVideoimageView;




	private ScaleGestureDetector mScaleDetector;



	public boolean bNewWespProtocol;


	private int[] ratioCY;
	private int[] ratioCX;

	/**
	 * Sets up the multi-channel view (hardware decode layouts or the channel GridView)
	 * and prepares the per-channel connection parameters.
	 */
	private void setupGridView() {

		if (bUseHWDecode) {
			if (cnt_channel <= 16)
				cnt_channel_onepage = cnt_channel;
			else if ((cnt_channel > 16) && (cnt_channel <= 36))
				cnt_channel_onepage = 16;
			else if (cnt_channel > 36) {
				cnt_channel_onepage = 16;
			}
			
			// hw_currOnepageCount is taken from 4x4 before the grid size is narrowed below, so it
			// stays 16.
			hw_columnCount = 4;
			hw_rowCount = 4;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			// Integer division. For example, 32 channels at 16 per page gives 2 pages.
			if (cnt_channel <= cnt_channel_onepage)
				maxDivIndex = 1;
			else
				maxDivIndex = (int) (cnt_channel / cnt_channel_onepage);
			
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			
			hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoChText = new TextView[hw_maxOnepageCount];
			hwVideoView = new TextureView[hw_maxOnepageCount];
			hwVideoSpace = new TextView[hw_maxOnepageCount];
			hwVideolayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoimageView = new ImageView[hw_maxOnepageCount];
			videoView = new VideoViewManager[hw_maxOnepageCount];

			// The grid follows the channel count: up to 4 channels use 2x2, 5 to 9 use 3x3, and
			// more use 4x4.
			if(cnt_channel <= 4) {
				hw_columnCount = 2;
				hw_rowCount = 2;
			} else if(cnt_channel > 4 && cnt_channel <= 9){
				hw_columnCount = 3;
				hw_rowCount = 3;
			} else {
				hw_columnCount = 4;
				hw_rowCount = 4;
			}
			curDivIndex = 0;
		} else {
			// M Channel Initialize
			if (cnt_channel == 36)
				cnt_channel_onepage = 12;
			else if ((cnt_channel > 16) && (cnt_channel<=32))
				cnt_channel_onepage = 16;
			else if (cnt_channel > 36) {
				cnt_channel_onepage = 16;
			} else {
				// Reached for 1 to 16 and for 33 to 35 channels, which then all show on one page.
				cnt_channel_onepage = cnt_channel;
			}
			gia = new MyGridItemAdapter(pickerContext, parm,
					cnt_channel_onepage, image_width, image_height, channel_enable);

			// Every cell starts with a 16:9 aspect ratio.
			ratioCX =new int[cnt_channel_onepage];
			ratioCY =new int[cnt_channel_onepage];
			for(int i =0 ;i<cnt_channel_onepage; i++)
			{
				ratioCX[i] = 16;
				ratioCY[i] = 9;
			}

			// The stored division setting plus one gives the column count, so the default of 1
			// means 2 columns. A lone channel always gets 1 column.
			column_size = SharedPreference.getIntSharedPreference(myChannelPicker,"PICKER_DIVISION_SETTING",1) + 1;
			if(cnt_channel < 2 ) column_size = 1;
			gia.setSize(column_size,display);
			myGV.setNumColumns(column_size);
			myGV.setAdapter(gia);

			myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// A page fling sets bIsFling; the first tap after it is swallowed so that
					// releasing the fling does not open a channel.
					if(bIsFling)
					{
						bIsFling = false;
						return;
					}
					// Converts the 0-based grid position to a 1-based channel number. For example,
					// position 3 on page 1 with 16 per page gives channel 20.
					int midx = position + 1 + (cur_page * cnt_channel_onepage) ;
					// On the old protocol a channel opens only once the single connection is
					// logged in. If that connection is missing, it is started and the tap goes no
					// further.
					if (!bNewWespProtocol) {
						if (layerliveCtrlSingle != null) {
							if (!layerliveCtrlSingle.chkLogin) {
								Toast.makeText(pickerContext, "CH " + String.valueOf(midx) + "  " + getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							if (layerliveCtrlSingle == null) {
								Log.d("WebEye_ActChannelPicker_B", "MonCtrl null == single video idx = " + position + " current_channel_number = " + current_channel_number);
								startSingleChannel_Conn();
								return;
							}
						}
						startMonitorPage(midx);
					} else {
						// On the new protocol the M connection is dropped before the monitor page
						// opens.
						if (layerliveCtrl_M != null) {
							layerliveCtrl_M.onDisconnect();
							layerliveCtrl_M = null;
						}
						startMonitorPage(midx);
					}
				}
			});

			// setOnTouchListener
			mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
			myGestDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				private static final int SWIPE_MIN_DISTANCE = 120;
				private static final int SWIPE_MAX_OFF_PATH = 250;
				private static final int SWIPE_THRESHOLD_VELOCITY = 200;
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					Log.d("WebEye_ActChannelPicker_B","onFling");
					try {
						// A fling that drifts more than 250 px vertically is ignored.
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;

						// right left
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							// In the zoomed-out single view with PTZ mode 3, a left fling moves to
							// the next channel and wraps from the last channel back to 1.
							if((single_channel == 1) && (is_zoomed==false) && (dZoom_useable==true))
							{
								// control mode 3: switch channel by fling
								if(PTZmode == 3)
								{
									parm.channelNum++;
									if(parm.channelNum > cnt_channel)
										parm.channelNum = 1;
									audioOnCheck(true);
									micOnCheck(true);
									// skip disabled channels
									if(parm.win_dvr == 2)
									{
										int t  = parm.channelNum;
										while(ChannelEnable(t) == false)
										{
											t++;
											if(t> cnt_channel)
											{
												parm.channelNum--;
												dZoom_fling = 20;
												return false;
											}
										}
										parm.channelNum = t;
									}
									// midx is the 1-based slot on the current page used to pick
									// the thumbnail. For example, on page 0 with 16 per page,
									// channel 5 gives 16 - (16 - 5) = 5.
									int midx=1;
									if(cur_page > 0 && parm.channelNum == 1) {
										parm.channelNum = cur_page*cnt_channel_onepage + 1;
										midx = 1;
									} else if((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
										midx = parm.channelNum-(cur_page+1) * cnt_channel_onepage;
										parm.channelNum = (cur_page * cnt_channel_onepage) + 1;
									} else {
										midx = (cnt_channel_onepage - ((cur_page + 1)* cnt_channel_onepage - parm.channelNum));
									}
									Log.d("WebEye_ActChannelPicker_B"," midx - " +midx);
									current_channel_number = parm.channelNum;
									mDivisionText = String.format("CH %d", parm.channelNum);
									swipe_YN = true;
									bIsFlingChk = false;
									displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
									startMonitorPage(parm.channelNum);
									closeStreamMenu();
									dZoom_fling = 20;
								}
							} else {
								// Page flings apply only to the grid view with more than 16
								// channels.
								if(single_channel == 1)
									return false;
								if(cnt_channel <= 16)
									return false;
								bIsFling = true;
								bIsFlingChk = true;
								cur_page++;
								// Pages run from 0 to cnt_channel / cnt_channel_onepage - 1. For
								// example, 36 channels at 12 per page gives pages 0 to 2.
								if ( cur_page >= ( cnt_channel / cnt_channel_onepage))
									cur_page = 0;
								// Thumbnails are reset to the loading image before the new page's
								// streams start.
								runOnUiThread(new Thread(() -> {
                                    for ( int i = 0; i < cnt_channel_onepage; i++) {
                                        gia.myImage[i] = Bitmap.createBitmap(loading);
                                    }
                                    gia.notifyDataSetChanged();
                                }));

								startService();
								String strname = parm.alias;
								// Title shows the page's channel range. For example, page 1 at 16
								// per page gives "(17-32)".
								strname = parm.alias + " " +  getString(R.string.Channel_) + " " + "("
										+ Integer.toString(cur_page *cnt_channel_onepage + 1)  + "-"
										+ Integer.toString((cur_page *cnt_channel_onepage) + cnt_channel_onepage) + ")";
								myTV.setText(strname);
							}
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if((single_channel == 1) && (is_zoomed==false) && (dZoom_useable==true))
							{
								int midx = 1;
								// control mode 3: switch channel by fling
								if( PTZmode == 3)
								{
									// A right fling steps back and wraps from channel 1 to the
									// last channel.
									parm.channelNum--;
									if(parm.channelNum <= 0)
										parm.channelNum = cnt_channel;
									audioOnCheck(true);
									micOnCheck(true);
									// skip disabled channels
									if(parm.win_dvr == 2)
									{
										int t  = parm.channelNum;
										while(ChannelEnable(t) == false)
										{
											t--;
											if(t <= 0)
											{
												parm.channelNum++;
												dZoom_fling = 20;
												return false;
											}
										}
										parm.channelNum = t;
									}
									// A wrap to the last channel from page 0 maps to the last slot
									// of the page.
									if((cur_page == 0) && (cnt_channel == parm.channelNum)) {
										midx = parm.channelNum = cnt_channel_onepage;
									} else if(cur_page * cnt_channel_onepage + 1 > parm.channelNum) {
										midx = cnt_channel_onepage;
										parm.channelNum = cur_page * cnt_channel_onepage + cnt_channel_onepage;
									} else {
										midx = cnt_channel_onepage - ((cur_page + 1)* cnt_channel_onepage - parm.channelNum);
									}

									Log.d("WebEye_ActChannelPicker_B"," midx - " +midx);
									current_channel_number = parm.channelNum;
									mDivisionText = String.format("CH %d", parm.channelNum);

									swipe_YN = true;
									bIsFlingChk = false;
									displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
									startMonitorPage(parm.channelNum);
									Log.e("WebEye_ActChannelPicker_B","PCW_V44 : onFling Left");
									closeStreamMenu();
									dZoom_fling = 20;
								}
							} else {
								if(single_channel == 1)
									return false;
								if(cnt_channel <= 16)
									return false;
								bIsFling = true;
								bIsFlingChk = true;
								cur_page--;
								if(cur_page < 0)
									cur_page = (int) (cnt_channel/cnt_channel_onepage) - 1;
								runOnUiThread(new Thread(() -> {
                                    for ( int i = 0; i < cnt_channel_onepage; i++) {
                                        gia.myImage[i] = Bitmap.createBitmap(loading);
                                    }
                                    gia.notifyDataSetChanged();
                                }));
								startService();
								String strname = parm.alias;
								strname = parm.alias + " " + getString(R.string.Channel_) + " " + "("
										+ Integer.toString(cur_page*cnt_channel_onepage + 1) + "-"
										+ Integer.toString(	(cur_page*cnt_channel_onepage) + cnt_channel_onepage) + ")";
								myTV.setText(strname);
							}
						}
					} catch (Exception e) {
						Log.e("WebEye_ActChannelPicker_B", e.toString());
					}
					return false;
				}
			});
			myGV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mScaleDetector.onTouchEvent(event);
					myGestDetector.onTouchEvent(event);
					// Returns false so the GridView still receives taps and scrolls.
					return false;
				}
			});
		}

		// M Channel Connect
		layerliveCtrl = new LayerLiveParser[cnt_channel_onepage];
		
		eachParm = new JWebEyeParm[cnt_channel];
		single_channel = 0;
		mTimer = new Timer[cnt_channel_onepage];
		mTask = new MyTimerTaskB[cnt_channel_onepage];
		for(int i = 0; i<cnt_channel; i++)
		{
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			eachParm[i].channelNum = i+1;
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;

			eachParm[i].frameRate = 30;

			eachParm[i].setEncType(6);
			eachParm[i].webeyeService = this;
			eachParm[i].bSSL = parm.bSSL;
			eachParm[i].requestMode = (bNewWespProtocol ? 2 : 0);
			// Connection numbers must not overlap. For 16 channels, channel 3 uses live 3 and PTZ
			// 19, playback uses 33 and control uses 35.
			eachParm[i].connectionNumber = eachParm[i].channelNum;
			eachParm[i].ptz_connectionNumber = cnt_channel + eachParm[i].channelNum;
			eachParm[i].pb_connectionNumber = cnt_channel*2 + 1;
			eachParm[i].control_connectionNumber = cnt_channel*2 + 3;// control command
			// Parsers and timer slots exist only for the first page of channels, while eachParm
			// covers every channel.
			if(i < cnt_channel_onepage)
			{
				layerliveCtrl[i] = new LayerLiveParser(eachParm[i], 1, this);
				layerliveCtrl[i].isChannelPicker = true;

				mTimer[i] = null;
				mTask[i] = null;
			}
		}
	}





	//ptz layout setting


	/**
	 * This alias decides which sub-panel is reopened and which labels are restored on release.
	 */



	/**
	 * Joystick speed offset from the centre value 64, kept at or below 64 and reset to 20 on every
	 * release.
	 */
	private int PTZ_range;



	public LayerLiveParser layerliveCtrlService;

	/**
	 * Switches the bars between layout modes: 30 is the main layout, 32 the PTZ layout and 33
	 * hides every bar. The PTZ case also installs the press-and-hold listeners on the direction,
	 * zoom and focus buttons.
	 */
	private void setLayout(int layoutMsgTmp) {
		// Asking for the mode already shown does nothing. Listeners and visibility are not
		// rebuilt, so a refresh of the same mode needs a switch to another mode first.
		if (layout_mode == layoutMsgTmp)
			return;

		// Orientation is read only here. A rotation while the PTZ layout is shown does not re-run
		// this code, because of the early return above.
		int orientation = getResources().getConfiguration().orientation;

		switch (layoutMsgTmp) {
			case 32: // PTZ layout
			{
				//ptz layout specification
				if (layerPtzCtrl.specialPTZ){
					singleTailBar.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					aiScroll_layout.setVisibility(View.VISIBLE);
					specialPtzlayout.setVisibility(View.VISIBLE);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						specialPTZUiset(false);
					} else {
						specialPTZUiset(true);
					}

					buttonLayout4.setVisibility(View.VISIBLE);
					buttonLayout6.setVisibility(View.VISIBLE);
					btn1.setEnabled(true);

					// Preset names 0 to 5 are read unconditionally, so this layout needs at least
					// six presets. The model tested below also needs entries 6 to 8.
					text1.setText(layerPtzCtrl.presetList[0].name);
					text2.setText(layerPtzCtrl.presetList[1].name);
					text3.setText(layerPtzCtrl.presetList[2].name);
					text4.setText(layerPtzCtrl.presetList[3].name);
					text5.setText(layerPtzCtrl.presetList[4].name);
					text6.setText(layerPtzCtrl.presetList[5].name);

					btn1.setImageResource(R.drawable.w_1);
					btn2.setImageResource(R.drawable.w_2);
					btn3.setImageResource(R.drawable.w_3);
					btn4.setImageResource(R.drawable.w_4);
					btn5.setImageResource(R.drawable.w_5);
					btn6.setImageResource(R.drawable.w_6);

					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.VISIBLE);
					btn5.setVisibility(View.VISIBLE);
					btn6.setVisibility(View.VISIBLE);

					// The model name match ignores case. For other models, rows 7 to 9 keep
					// whatever visibility they had; the main layout leaves them hidden.
					if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
					{
						buttonLayout7.setVisibility(View.VISIBLE);
						buttonLayout8.setVisibility(View.VISIBLE);
						buttonLayout9.setVisibility(View.VISIBLE);
						text7.setText(layerPtzCtrl.presetList[6].name);
						text8.setText(layerPtzCtrl.presetList[7].name);
						text9.setText(layerPtzCtrl.presetList[8].name);

						btn7.setImageResource(R.drawable.w_7);
						btn8.setImageResource(R.drawable.w_8);
						btn9.setImageResource(R.drawable.w_9);
					}

					// Landscape shows the text controls and portrait hides them, matching the
					// portrait or landscape variant picked above.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (layerPtzCtrl.specialPTZ) {
							showPTZTextControl(true, layerPtzCtrl.modelName, orientation);
						}
					} else {
						showPTZTextControl(false, layerPtzCtrl.modelName, orientation);
					}

					btnstream.setText(R.string.Close);
				}else{
					setPtzLayout(true);
					btnPtzZF.callOnClick();
					// The sub-panel chosen last time is reopened: 1 for zoom and focus, 2 for
					// presets, 3 for aux.
					if (ptzAlias == 1) {
						btnPtzZF.callOnClick();
					}else if(ptzAlias ==  2) {
						btnPtzPRESET.callOnClick();
					}else if(ptzAlias ==  3) {
						btnPtzAUX.callOnClick();
					}

					singleBottomBar.setVisibility(View.GONE);
					aiScroll_layout.setVisibility(View.GONE);
					singleTailBar.setVisibility(View.GONE);

					// Both menus are dropped and rebuilt from the current lists, so entries from a
					// previous connection are not kept. A null or empty list leaves its menu null.
					if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
						menuPreset = null;
						if ((layerPtzCtrl.presetList != null)
								&& (layerPtzCtrl.presetList.length > 0)) {
							InitPtzPreset(layerPtzCtrl.presetList.length);
						}

						menuAux = null;
						if ((layerPtzCtrl.auxList != null)
								&& (layerPtzCtrl.auxList.length > 0)) {
							InitPtzAux(layerPtzCtrl.auxList.length);
						}
					}


					// Each listener has a repeating step (onClick) and a release step (OnRelease).
					// The step returns early with no camera or no connection, so nothing is sent
					// and no flag changes.
					btnLEFT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {
								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									// The speed ramps up by 4 per repeat and is clamped at 64.
									// After a release it restarts at 20, so a held press sends 24,
									// 28, … 64, reaching the cap after eleven repeats.
									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									// The flag is passed before it is set, so Joystick_PenTilt
									// sees false on the first step of a press and true on every
									// repeat. Setting it earlier would make the first step look
									// like a repeat.
									Joystick_PenTilt(bPTZCmdLeft, (64 - PTZ_range), 64);
									bPTZCmdLeft = true;
									// runOnUiThread only calls run() on this Thread object, which
									// is used as a plain Runnable, so no new thread is started and
									// the text updates happen on the UI thread.
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("←");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								// The stop is sent only while connected, but the speed and flag
								// are always reset, so the next press starts clean even after a
								// disconnect.
								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										// The stop carries the speed reached during the press, so
										// it must run before PTZ_range is reset below. Every
										// direction sends the same stop arguments.
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									// This is the starting speed for the next press. The +4 ramp
									// is tuned to start from this value.
									PTZ_range = 20;
									bPTZCmdLeft = false;

									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											// The labels are restored for the sub-panel in use.
											// For presets and aux the speed line is hidden,
											// because only zoom and focus show it.
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}

										}
									}));

								}
							}));

					btnUP.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									Joystick_PenTilt(bPTZCmdUp, 64, (64 + PTZ_range));
									bPTZCmdUp = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↑");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdUp = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnRIGHT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									Joystick_PenTilt(bPTZCmdRight, (64 + PTZ_range), 64);
									bPTZCmdRight = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("→");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdRight = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnDOWN.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdDown, 64, (64 - PTZ_range));
									bPTZCmdDown = true;

									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↓");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdDown = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnUPLEFT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdUpleft, (64 - PTZ_range), (64 + PTZ_range));
									bPTZCmdUpleft = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↖");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}
									PTZ_range = 20;
									bPTZCmdUpleft = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnUPRIGHT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdUpright, (64 + PTZ_range), (64 + PTZ_range));
									bPTZCmdUpright = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↗");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdUpright = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnDOWNLEFT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdDownleft, (64 - PTZ_range), (64 - PTZ_range));
									bPTZCmdDownleft = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↙");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}
									PTZ_range = 20;
									bPTZCmdDownleft = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									Joystick_PenTilt(bPTZCmdDownright, (64 + PTZ_range), (64 - PTZ_range));
									bPTZCmdDownright = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↘");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}
									PTZ_range = 20;
									bPTZCmdDownright = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));


					// zoom tele
					btnPtz1.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View v) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							// Zoom speed grows by 8 per repeat and focus speed by 2, both starting
							// from 10 after a release. For example, zoom goes 10, 18, 26 … 58 and
							// is then held at 64.
							if (ptz_buffer + 8 >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 8;

							// Only the first step of a press sends the start action (second
							// argument 0). Every step then sends the continue action (1). If
							// either call returns nonzero, the reset runs and the flag stays
							// false, so the next repeat sends the start action again.
							if( !bPTZCmdTele) {
								// Axis 2 is zoom and axis 3 is focus. Tele and near send 64 plus
								// the speed, and wide and far send 64 minus it. With a speed of
								// 18, tele sends 82 and wide sends 46.
								if (layerPtzCtrl.doAction(2, 0, 64 + ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(2, 1, 64 + ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdTele = true;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									// While the button is held, the label shows the pressed
									// button's own text in blue, with the current speed below it.
									txtzoom.setText(btnPtz1.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(2, 2, 64, 64 + ptz_buffer);
							}
							// This is the starting value for the next zoom or focus press.
							ptz_buffer = 10;
							bPTZCmdTele = false;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

					// zoom wide
					btnPtz2.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View view) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							if (ptz_buffer + 8 >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 8;

							if( !bPTZCmdWide) {
								if (layerPtzCtrl.doAction(2, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(2, 1, 64 - ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdWide = true;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setText(btnPtz2.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(2, 2 ,64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdWide = false;

							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

					// focus near
					btnPtz3.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View v) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							if (ptz_buffer >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 2;

							if( !bPTZCmdNear) {
								if (layerPtzCtrl.doAction(3, 0, 64 + ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(3, 1, 64 + ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdNear = true;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setText(btnPtz3.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(3, 2, 64, 64 + ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdNear = false;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

					// focus far
					btnPtz4.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View view) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							if (ptz_buffer >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 2;

							if( !bPTZCmdFar) {
								if (layerPtzCtrl.doAction(3, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(3, 1, 64 - ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdFar = true;

							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setText(btnPtz4.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(3, 2 ,64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdFar = false;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

				}
			}
			break;
			// The PTZ button reflects PTZ support of the active stream. The single-channel stream
			// is checked first, then the service stream. With neither active, the button is
			// disabled.
			case 30: // main layout
			{
				singleBottomBar.setVisibility(View.VISIBLE);
				aiScroll_layout.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				specialPtzlayout.setVisibility(View.GONE);
				btnstream.setVisibility(View.VISIBLE);
				btnAi.setVisibility(View.VISIBLE);

				btnPlayback.setVisibility(View.VISIBLE);

				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
				text7.setVisibility(View.GONE);
				text8.setVisibility(View.GONE);
				text9.setVisibility(View.GONE);

				if (single_channel==1) {
					int quad_channel =(cur_page > 0) ? ((current_channel_number- (cur_page * cnt_channel_onepage))):(current_channel_number);
					if(quad_channel>=cnt_channel_onepage);
					{
					}
					// With no parser yet, the button keeps its previous enabled state and icon.
					if (layerliveCtrlSingle != null) {
						btn1.setEnabled(layerliveCtrlSingle.bSupportPTZ);
						if (layerliveCtrlSingle.bSupportPTZ) {
							// For this package name the icon is a switch drawn centred without
							// bound adjustment. Other builds use the PTZ icon fitted to the view.
							if (Utility.this_pkname.equals("WG_SMART")) {
								btn1.setImageResource(R.drawable.switch_on);
								btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								btn1.setAdjustViewBounds(false);
							}else{
								btn1.setImageResource(R.drawable.btn_ptz);
								btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
								btn1.setAdjustViewBounds(true);
							}
						} else {
							if (Utility.this_pkname.equals("WG_SMART")){
								btn1.setImageResource(R.drawable.switch_off);
								btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								btn1.setAdjustViewBounds(false);
							}else{
								btn1.setImageResource(R.drawable.btn_ptz_disable);
								btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
								btn1.setAdjustViewBounds(true);
							}
						}
					}
				} else {
					if (service_channel==1){
						if (layerliveCtrlService != null) {
							btn1.setEnabled(layerliveCtrlService.bSupportPTZ);
							if (layerliveCtrlService.bSupportPTZ) {
								if (Utility.this_pkname.equals("WG_SMART")) {
									btn1.setImageResource(R.drawable.switch_on);
									btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									btn1.setAdjustViewBounds(false);
								}else{
									btn1.setImageResource(R.drawable.btn_ptz);
									btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
									btn1.setAdjustViewBounds(true);
								}
							} else {
								if (Utility.this_pkname.equals("WG_SMART")){
									btn1.setImageResource(R.drawable.switch_off);
									btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									btn1.setAdjustViewBounds(false);
								}else{
									btn1.setImageResource(R.drawable.btn_ptz_disable);
									btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
									btn1.setAdjustViewBounds(true);
								}
							}
						}
					}else {
						btn1.setEnabled(false);

						if (Utility.this_pkname.equals("WG_SMART")){
							btn1.setImageResource(R.drawable.switch_off);
							btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							btn1.setAdjustViewBounds(false);
						}else{
							btn1.setImageResource(R.drawable.btn_ptz_disable);
							btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
							btn1.setAdjustViewBounds(true);
						}
					}
				}

				btn2.setImageResource(R.drawable.btn_snapshot);

				// Only the value 1 shows the on icon; any other value shows off. The same applies
				// to the sound icon below.
				if (mic_check == 1){
					btn3.setImageResource(R.drawable.btn_mic_on);
				}else{
					btn3.setImageResource(R.drawable.btn_mic_off);
				}

				btn4.setImageResource(R.drawable.btn_live_pb);
				// Rows 4 and 6 are hidden in the main layout; the special PTZ layout shows them
				// again.
				buttonLayout4.setVisibility(View.GONE);

				if (audio_check == 1){
					btn5.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn5.setImageResource(R.drawable.btn_sound_off);
				}
				btn5.setVisibility(View.VISIBLE);
				buttonLayout6.setVisibility(View.GONE);

				buttonLayout7.setVisibility(View.GONE);
				buttonLayout8.setVisibility(View.GONE);
				buttonLayout9.setVisibility(View.GONE);

				// setStreamBtnTxt runs last so it sets the stream button text after the layout
				// changes above.
				buttonLayout1.setEnabled(true);
				setStreamBtnTxt();
			}
			break;
			// Only this mode hides the header bar. It also closes the stream menu so it is not
			// left open over a view with no bars.
			case 33: // hide all bars
				specialPtzlayout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				aiScroll_layout.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				singleTailBar.setVisibility(View.GONE);
				closeStreamMenu();
				break;
		}

		// The mode is recorded after the switch for any value, even one with no matching case. A
		// later call with that value then returns early.
		layout_mode = layoutMsgTmp;
	}

	int touch_down_channel = 0;
	private StreamInfo streams[] = null;
	Canvas c;
	private boolean single_load = false;
	private Bitmap displayimage;
	// image zooming
	private double img_x, img_y, img_width, img_height;
	private double x_pos, y_pos;	// touch points
	private double distance;
	private long startMSec;
	private boolean bAiOrientationChange;
	private Handler handler;

	private QuickAction.OnActionItemClickListener menu1_Clicked;
	private QuickAction.OnActionItemClickListener menu4_Clicked;
	private QuickAction.OnActionItemClickListener menu9_Clicked;
	private QuickAction.OnActionItemClickListener menuStream_Clicked;

	private void closeStreamMenu()
	{
		if(menuStream != null)
		{
			if(menuStream.IsShow())
				menuStream.close();
		}
	}

	private void closeDivisionMenu()
	{
		if(menuDivision != null)
		{
			if(menuDivision.IsShow())
				menuDivision.close();
		}
	}

	/**
	 * channelNumber must hold at least channel_size entries. They are filled with consecutive
	 * numbers from start_ch_index.
	 */
	private void SetChannelNumbers(int start_ch_index, int channel_size)
	{
		int i;
		for(i=0; i<channel_size; i++)
			channelNumber[i] = start_ch_index + i;
	}

	private void InitializeDivisionMenu()
	{
		int nCount = cnt_channel;
		// These are rounded-up page counts. For example, 10 channels give 3 pages of 4 and 2 pages
		// of 9, labelled from "A".
		int nLine4 = (cnt_channel % 4 == 0) ? (cnt_channel / 4) : (cnt_channel / 4 + 1);
		int nLine9 = (cnt_channel % 9 == 0) ? (cnt_channel / 9) : (cnt_channel / 9 + 1);

		int i;

		for(i=0; i<nCount; i++)
		{
			String str = String.format("CH %d", i + 1);
				ActionItem action = new ActionItem(i + 1, str, null);

				// Menus are created inside the loops, so cnt_channel must be at least 1 before the
				// listeners are set. Once created, a menu is reused and later calls append to it.
				if (menu1 == null)
					menu1 = new QuickAction(this, 1);
				
				menu1.addActionItem(action);
		}

		menu1.setOnActionItemClickListener(menu1_Clicked);

		for(i=0; i<nLine4; i++)
		{
			String str = String.format("4 %s", Character.toString((char)(0x41 + i)));
				ActionItem action = new ActionItem(i + 1, str, null);
			
				if (menu4 == null)
					menu4 = new QuickAction(this, 1);
				
				menu4.addActionItem(action);
		}

		menu4.setOnActionItemClickListener(menu4_Clicked);

		for(i=0; i<nLine9; i++)
		{
			String str = String.format("9 %s", Character.toString((char)(0x41 + i)));
				ActionItem action = new ActionItem(i + 1, str, null);
			
				if (menu9 == null)
					menu9 = new QuickAction(this, 1);
				
				menu9.addActionItem(action);
		}

		menu9.setOnActionItemClickListener(menu9_Clicked);
	}

	private void InitializeStreamMenu()
	{
		// The stream menu is rebuilt from scratch each time. With no streams it stays null, hence
		// the check before setting the listener.
		if(menuStream != null)
			menuStream = null;

		int nSize = streams.length;
		// At most three streams are listed, labelled by index: high, low, then JPEG.
		int nCount = (nSize > 3) ? 3 : streams.length;
		int i;

		for(i=0; i<nCount; i++)
		{
			String str = "UNKNOWN";

			switch(i)
			{
			case 0:
				str = getString(R.string.Stream_high);
				break;

			case 1:
				str = getString(R.string.Stream_low);
				break;

			case 2:
				str = "JPEG";
				break;
			}

			ActionItem action = new ActionItem(i + 1, str, null);

			if(menuStream == null)
				menuStream = new QuickAction(this, 1);

			menuStream.addActionItem(action);
		}

		if(menuStream != null)
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
	}

public void MaximumWindow(boolean bForce)
	{
		// In PTZ mode 4 in landscape, each call toggles the header and joystick bars, and bForce
		// always hides them. Portrait always shows them.
		if (PTZmode == 4)
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (bForce == true || bMaximum == true)
				{
					bMaximum = false;
					singleHeaderBar.setVisibility(View.GONE);
					tableJoystick.setVisibility(View.GONE);
				}
				else
				{
					bMaximum = true;
					singleHeaderBar.setVisibility(View.VISIBLE);
					tableJoystick.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				bMaximum = false;
				singleHeaderBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (bForce == true || bMaximum == true)
			{
				bMaximum = false;
				setLayout(30);
			}
			else
			{
				bMaximum = true;
				setLayout(33);
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		int touch_channel;

		// With hardware decoding the touch is not consumed here.
		if(bUseHWDecode == true)
			return false;

		if(service_channel == 1)
		{
			if(Controller.current_channel_count == 1)
			{
				/* single channel */
				onSingleChannelTouchEvent(event);
				myGestDetector.onTouchEvent(event);
				return true;
			}

			switch(action)
			{
			case MotionEvent.ACTION_DOWN:
				if(dst != null)
				{
					// dst is relative to imageView. Adding the view's top and the status bar
					// height puts it in the coordinates of the touch event.
					rcVideo = new Rect(dst.left, dst.top + imageView.getTop() + statusBarHeight, dst.right, dst.bottom + imageView.getTop() + statusBarHeight);

					if(rcVideo.contains((int)event.getX(), (int)event.getY()) == true)
					{
						touch_channel = getTouchedChannelNumber((int)event.getX(), (int)event.getY());

						if(touch_channel > 0)
						{
							touch_down_channel = touch_channel;
							// Only the first down point of a gesture is kept. It is cleared on
							// release.
							if(ptTouch == null)
							{
								ptTouch = new Point();
								ptTouch.x = (int)event.getX();
								ptTouch.y = (int)event.getY();
							}
						}
					}
				}

				break;

			case MotionEvent.ACTION_MOVE:
				if((ptTouch != null))
				{
					// A move of more than 50 px on either axis cancels the pending channel
					// selection.
					if(Math.abs(event.getY() - (float)ptTouch.y) > 50 || Math.abs(event.getX() - (float)ptTouch.x) > 50)
					{
						touch_down_channel = 0;
					}
				}

				break;

			case MotionEvent.ACTION_UP:
				if(dst != null)
				{
					rcVideo = new Rect(dst.left, dst.top + imageView.getTop() + statusBarHeight, dst.right, dst.bottom + imageView.getTop() + statusBarHeight);

					if(rcVideo.contains((int)event.getX(), (int)event.getY()) == true)
					{
						touch_channel = getTouchedChannelNumber((int)event.getX(), (int)event.getY());

						// A channel opens only when the press and the release land on the same
						// channel.
						if(touch_channel > 0 && touch_down_channel == touch_channel)
						{
							startMonitorPage(touch_channel);
							touch_down_channel = 0;
						}
					}
				}

				if(ptTouch != null)
					ptTouch = null;

				break;
			}

			myGestDetector.onTouchEvent(event);
			return true;
		}
		else if(single_channel == 1)
		{

			Log.d("WebEye_ActChannelPicker_B", "==str==" + dZoom_Novideo);

			if (dZoom_Novideo == false) {
				/* single channel */
				onSingleChannelTouchEvent(event);
			}
			myGestDetector.onTouchEvent(event);
			return true;

		}
		return false;
	}

	public boolean onSingleChannelTouchEvent(MotionEvent event)
	{
		if(single_load == true && dZoom_useable == true)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Mode 11 is a one-finger drag, 12 is a pinch and 10 is idle.
				dZoom_mode = 11;
				x_pos = event.getX();
				y_pos = event.getY();
				startX = (float) x_pos;
				startY = (float) y_pos;
				startMSec = System.currentTimeMillis();

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// ---for make single click event---
				if(event.getEventTime() - event.getDownTime() < 5000 &&
					startX != (float)-1 && startY != (float)-1 && Math.abs((float)event.getX()-startX) < 30 &&
					Math.abs((float)event.getY()-startY) < 30 )
				{
					MaximumWindow(false);
				}

				if (src != null)
				{
					// On release the frame is redrawn unless a drag ended with the window fully
					// inside the source width.
					if (dZoom_mode != 11 || (img_x > 0 && img_x + img_width < src.width()))
					{
						dZoom_fling = 20;
						if(displayimage != null)
						{
							synchronized (displayimage)
							{
								if (service_channel == 1)
									setBitmap(displayimage, holder, c, parm);
								else if (single_channel == 1)
									setBitmapSingle(displayimage, holder, c, parm);
							}
						}
					}
				}

				Log.d("WebEye_ActChannelPicker_B", "Fling State : " + dZoom_fling);
				dZoom_mode = 10;

			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(displayimage != null)
				{
					if (src != null)
					{
						synchronized (displayimage)
						{
							// A frame whose size differs from src does not match the stored
							// window, so the move is ignored.
							if (displayimage.getWidth() != src.width()
									|| displayimage.getHeight() != src.height())
								return true;

							if (dZoom_mode == 11)
							{
								double xx = event.getX();
								double yy = event.getY();
								// Finger movement is converted to image pixels by the current
								// scale img_width / dst.width(). For example, with a 640 px window
								// drawn 1280 px wide, a 100 px drag moves img_x by 50. Subtracting
								// makes the image follow the finger.
								img_x -= (xx - x_pos) * img_width / dst.width();
								img_y -= (yy - y_pos) * img_height / dst.height();
								x_pos = xx;
								y_pos = yy;

								// While the window covers at least 95% of the source on both axes,
								// panning updates the offsets but does not redraw.
								if (img_width >= src.width() * 0.95 && img_height >= src.height() * 0.95)
								{
									return true;
								}

								if(service_channel == 1)
									setBitmap(displayimage, holder, c, parm);
								else if(single_channel == 1)
									setBitmapSingle(displayimage, holder, c, parm);
							}
							else if (dZoom_mode == 12)
							{
								// Both pointers are read below, so a pinch step needs two pointers
								// down.
								if (event.getPointerCount() < 2)
								{
									return true;
								}

								double xx = event.getX(0) - event.getX(1);
								double yy = event.getY(0) - event.getY(1);
								double subdistance = Math.sqrt(xx * xx
										+ yy * yy);
								// Spreads of 50 px or less are not applied as a zoom step.
								if (subdistance > 50)
								{
									// The new window size is the old one scaled by old spread over
									// new spread. For example, img_width 800 with the spread
									// growing from 200 to 400 px gives 400, a 2x zoom in.
									double newimg_width = img_width / (subdistance / distance);
									double newimg_height = img_height / (subdistance / distance);
									if (newimg_width <= src.width() && newimg_height <= src.height())
									{
										// This shifts the window so the point under the pinch
										// midpoint stays in place. For example, shrinking by 400
										// px with the midpoint at 25% of display_width moves img_x
										// right by 100.
										img_x -= (newimg_width - img_width)
												* x_pos / display_width;
										img_y -= (newimg_height - img_height)
												* y_pos / display_height;
										img_width = newimg_width;
										img_height = newimg_height;
										is_zoomed = true;
									}
									else
									{
										// Zooming out past the whole frame clamps to the full
										// source size and clears is_zoomed.
										img_width = src.width();
										img_height = src.height();
										is_zoomed = false;
									}

									synchronized (displayimage)
									{
										if(service_channel == 1)
											setBitmap(displayimage, holder, c, parm);
										else if(single_channel == 1)
											setBitmapSingle(displayimage, holder, c, parm);
									}
								}
								// The spread is stored even when the step was ignored, so each
								// step's ratio is taken against the latest spread.
								distance = subdistance;
							}
						}
					}
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)	// second finger down
			{
				dZoom_mode = 12;
				double xx = event.getX(0) - event.getX(1);
				double yy = event.getY(0) - event.getY(1);
				distance = Math.sqrt(xx * xx + yy * yy);

				x_pos = (event.getX(0) + event.getX(1)) / 2.0f;
				y_pos = (event.getY(0) + event.getY(1)) / 2.0f;

			}
			else if (event.getAction() == MotionEvent.ACTION_POINTER_2_UP)	// second finger up
			{
				dZoom_mode = 10;
				if(displayimage != null)
				{
					synchronized (displayimage)
					{
						if(service_channel == 1)
							setBitmap(displayimage, holder, c, parm);
						else if(single_channel == 1)
							setBitmapSingle(displayimage, holder, c, parm);
					}
				}
			}

			return true;
		}
		else
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startX = (float) event.getX();
				startY = (float) event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{

				if(event.getEventTime() - event.getDownTime() < 5000 &&
						startX != (float)-1 && startY != (float)-1 && Math.abs((float)event.getX()-startX) < 30 &&
						Math.abs((float)event.getY()-startY) < 30 )
				 {
						 MaximumWindow(false);
						 return true;
				 }
			}
		}

		return false;
	}

	private int getTouchedChannelNumber(int X, int Y)
	{
		int channel_width;
		int i, j;

		if(Controller.current_channel_count == 1)
			return current_channel_number;
		else
		{
			// an 8 channel layout is drawn on a 3x3 grid
			int channel_count = Controller.current_channel_count;
			if(channel_count == 8)
				channel_count = 9;
			channel_width = (int)Math.sqrt(channel_count == 0 ? 1 : channel_count);
		}

		// Integer division can leave a strip at the right and bottom. Touches there match no cell
		// and return -1.
		int item_width = rcVideo.width() / channel_width;
		int item_height = rcVideo.height() / channel_width;
		int item_left, item_right;
		int item_top, item_bottom;

		for(i=0; i<channel_width; i++)
		{
			item_top = rcVideo.top + item_height * i;
			item_bottom = rcVideo.top + item_height * (i + 1);

			for(j=0; j<channel_width; j++)
			{
				item_left = rcVideo.left + item_width * j;
				item_right = rcVideo.left + item_width * (j + 1);

				Rect rect = new Rect(item_left, item_top, item_right, item_bottom);
				if(rect.contains(X, Y) == true)
					return channelNumber[i*channel_width + j];
			}
		}

		return -1;
	}

	/**
	 * nChannel is a zero-based cell index in the same grid. The grid is relative to dst without
	 * the screen offsets, and Controller.current_channel_count must be non-zero here.
	 */
	private Rect getChannelRect(int nChannel)
	{
		int channel_width;
		channel_width = (int)Math.sqrt(Controller.current_channel_count == 8 ? 9 : Controller.current_channel_count);
		Rect rc = new Rect(dst.left, dst.top, dst.right, dst.bottom);

		int w = rc.width() / channel_width;
		int h = rc.height() / channel_width;
		int line = nChannel / channel_width;
		int pos = nChannel % channel_width;

		int y1 = rc.top + h * line;
		int y2 = rc.top + h * (line + 1);

		int x1 = rc.left + w * pos;
		int x2 = rc.left + w * (pos + 1);

		return new Rect(x1, y1, x2, y2);
	}

	/**
	 * The source is fit into imageView with its aspect ratio kept and centred. For example, a
	 * 1920x1080 source in a 1080x1920 view gives 1080x607 with sy = 656.
	 */
	private Rect getSingleChannelRect()
	{
		int src_W, src_H, dst_W, dst_H, w, h, sx, sy;

		src_W = parm.getSrc_width();
		src_H = parm.getSrc_height();

		dst_W = imageView.getWidth();
		dst_H = (int)((double)dst_W / (double)src_W * (double)src_H);


		// If the view is too short for the full width, the height is fitted instead and the image
		// is centred horizontally.
		if(dst_H > imageView.getHeight())
		{
			dst_H = imageView.getHeight();
			dst_W = (int)((double)dst_H / (double)src_H * (double)src_W);
		}

		sx = 0;
		sy = 0;

		if(dst_W == imageView.getWidth())
		{
			sx = 0;
			sy = (imageView.getHeight() - dst_H) / 2;
		}
		else if(dst_H == imageView.getHeight())
		{
			sx = (imageView.getWidth() - dst_W) / 2;
			sy = 0;
		}

		w = dst_W;
		h = dst_H;

		return new Rect(sx, sy, sx + w, sy + h);
	}

	private int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		// Returns 0 when the platform has no status bar height resource.
		if (resourceId > 0)
			result = getResources().getDimensionPixelSize(resourceId);

		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.v("WebEye_ActChannelPicker_B", "surfaceChanged  ");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker_B", "surfaceCreated  ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker_B", "surfaceDestroyed  ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		bAiOrientationChange = true;
		setAiScroll(newConfig.orientation);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			btn1.setAdjustViewBounds(false);
			btn2.setAdjustViewBounds(false);
			btn3.setAdjustViewBounds(false);
			btn4.setAdjustViewBounds(false);
			btn5.setAdjustViewBounds(false);
			btn6.setAdjustViewBounds(false);
			btn7.setAdjustViewBounds(false);
			btn8.setAdjustViewBounds(false);
			btn9.setAdjustViewBounds(false);
		}
		else
		{
			if(Utility.this_pkname.equals("WG_SMART"))
			{
				btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				btn1.setAdjustViewBounds(false);
			}
			else btn1.setAdjustViewBounds(true);

			btn2.setAdjustViewBounds(true);
			btn3.setAdjustViewBounds(true);
			btn4.setAdjustViewBounds(true);
			btn5.setAdjustViewBounds(true);
			btn6.setAdjustViewBounds(true);
			btn7.setAdjustViewBounds(true);
			btn8.setAdjustViewBounds(true);
			btn9.setAdjustViewBounds(true);
		}

		// In portrait the joystick is shown only for PTZ controls that are not special.
		if(PTZmode == 4 && layerPtzCtrl != null)
		{
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (layerPtzCtrl.specialPTZ == true)
				{
					showPTZTextControl(true, layerPtzCtrl.modelName, newConfig.orientation);
					specialPTZUiset(true);
				}
				else
					showPTZTextControl(false, layerPtzCtrl.modelName, newConfig.orientation);
				bMaximum = true;
			}
			else
			{
				showPTZTextControl(false, layerPtzCtrl.modelName, newConfig.orientation);
				bMaximum = false;
				singleHeaderBar.setVisibility(View.VISIBLE);
				if (layerPtzCtrl.specialPTZ == false) {
					tableJoystick.setVisibility(View.VISIBLE);
				}
				else {
					if(Utility.this_pkname.equals("WG_SMART"))
					{
						btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						btn1.setAdjustViewBounds(false);
					}
					specialPTZUiset(false);
				}
			}
		}

		if(service_channel == 0)
		{
			if(bUseTextureView == true)
			{
				// Returning from landscape to portrait with a texture view defers the resize by
				// 300 ms through the handler.
				if(bLandscape == true && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					handler.sendMessageDelayed(handler.obtainMessage(18), 300);
					bLandscape = false;
				}
				else
					changeTextureViewSize(newConfig.orientation);
			}
			else
			{
				WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();

				gia.setSize(column_size, display);
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					gia.HeightFirst(true);
					gia.notifyDataSetChanged();
				}
				else
				{
					gia.HeightFirst(false);
					gia.notifyDataSetChanged();
				}
			}

			if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && bMaximum == false)
				singleHeaderBar.setVisibility(View.VISIBLE);
		}
		else
		{
			if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && bMaximum == false)
				singleHeaderBar.setVisibility(View.VISIBLE);
		}

		// A zoomed view is reinitialised because the display size it was computed against has
		// changed.
		if(is_zoomed == true)
			dZoomInit();

		super.onConfigurationChanged(newConfig);
	}

	private Bitmap zoomed_image;
	// PTZ stuff,





	private ContentObserver rotationObserver;






	/**
	 * Only drops the references to the per-channel arrays and views so they can be collected.
	 * Called from onDestroy after destroyBitmap.
	 */
	private void destroyArray(){
		if(streams!=null)				streams = null;
		if(signalFlag!=null)			signalFlag = null;
		if(cannotUseFlag!=null)			cannotUseFlag = null;
		if(unAuthRightFlagCount!=null)	unAuthRightFlagCount = null;
		if(disabledFlag!=null)			disabledFlag = null;
		if(channelNumber!=null)			channelNumber = null;
		if(sensorStatus!=null)			sensorStatus = null;
		if(videoView!=null)				videoView = null;
		if(hwVideoParentlayout!=null)	hwVideoParentlayout = null;
		if(hwVideoChText!=null)			hwVideoChText =null;
		if(hwVideoSpace!=null)			hwVideoSpace = null;
		if(hwVideoView!=null)			hwVideoView = null;
		if(hwVideolayout!=null)			hwVideolayout = null;
		if(hwVideoimageView!=null)		hwVideoimageView = null;
	}

	/**
	 * Each bitmap is recycled and its field cleared. An exception is only logged, but it skips the
	 * bitmaps after the one that failed.
	 */
	private void destroyBitmap(){
		try {
			if(scaled_loading!=null){
				synchronized (scaled_loading) {
					if(scaled_loading!=null){
						synchronized (scaled_loading) {
							scaled_loading.recycle();
							scaled_loading=null;
						}
					}
				}
			}

			if(loading!=null){
				synchronized (loading) {
					if(loading!=null){
						synchronized (loading) {
							loading.recycle();
							loading=null;
						}
					}
				}
			}

			if(novideo_text!=null){
				synchronized (novideo_text) {
					if(novideo_text!=null){
						synchronized (novideo_text) {
							novideo_text.recycle();
							novideo_text=null;
						}
					}
				}
			}

			if(cannot_use_text!=null){
				synchronized (cannot_use_text) {
					if(cannot_use_text!=null){
						synchronized (cannot_use_text) {
							cannot_use_text.recycle();
							cannot_use_text=null;
						}
					}
				}
			}

			if(bmpDisabledChannel!=null){
				synchronized (bmpDisabledChannel) {
					if(bmpDisabledChannel!=null){
						synchronized (bmpDisabledChannel) {
							bmpDisabledChannel.recycle();
							bmpDisabledChannel=null;
						}
					}
				}
			}
			if(this.displayimage!=null){
				synchronized (this.displayimage) {
					if(this.displayimage!=null){
						synchronized (this.displayimage) {
							this.displayimage.recycle();
							this.displayimage=null;
						}
					}
				}
			}

			if(this.zoomed_image!=null){
				synchronized (this.zoomed_image) {
					if(this.zoomed_image!=null){
						synchronized (this.zoomed_image) {
							this.zoomed_image.recycle();
							this.zoomed_image=null;
						}
					}
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown in service-channel mode.
		if(service_channel ==1)
			return false;

		// Items 1 to 4 are labelled with the column count equal to their id; item 5 is refresh.
		menu.add(Menu.NONE, 1, Menu.NONE, "1 column");
		menu.add(Menu.NONE, 2, Menu.NONE, "2 columns");
		menu.add(Menu.NONE, 3, Menu.NONE, "3 columns");
		menu.add(Menu.NONE, 4, Menu.NONE, "4 columns");
		menu.add(Menu.NONE, 5, Menu.NONE, "refresh");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Order matters: bitmaps and arrays are released first, then every parser is fully
	 * disconnected. The P2P layer is deinitialized last. super.onDestroy sits outside the try so
	 * it runs even if cleanup throws.
	 */
	@Override
	protected void onDestroy() {
		try {
            getContentResolver().unregisterContentObserver(rotationObserver);
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

			if (gia != null) {
				gia.destroyImages();
				gia = null;
			}
			if(this.relayCmdQueue!=null) this.relayCmdQueue=null;
			if(this.videoView!=null) this.videoView=null;

			destroyBitmap();
			destroyArray();

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			DisconnectAll(true);

			if (LayerP2P.getInstance() != null) {
				synchronized (LayerP2P.getInstance()) {
					// bDiscover is reset so the next onResume goes through discovery again.
					LayerP2P.getInstance().Deinitialize("Live Destroy");
					LayerWespEnum.bDiscover = false;
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

    @Override
	protected void onResume() {
		super.onResume();
		Utility.bListBackPress = false;
		if (Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			finish();
		}
        // bDiscover false means discovery has not run yet, so the loading dialog is shown (only on
        // the first resume) and discovery is requested. Otherwise the existing connections are
        // restarted for the current view mode.
        if (!LayerWespEnum.bDiscover) {
            if (channelPickerFirstTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog = ProgressDialog.show(mypoint, "", "loading ... ", true);
                        mProgressDialog.setCancelable(true);

                        // dismiss the dialog once ready, otherwise check again later
                        waitingHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        if (readyToGo) {
                                            mProgressDialog.dismiss();
                                        } else {
                                            waitingHandler.sendEmptyMessageDelayed(0, 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                });
                channelPickerFirstTime = false;
            }
            bResume = true;
            bResumePtz = true;
            // Forces the layout to be recomputed from the current system configuration before
            // discovery starts.
            onConfigurationChanged(Resources.getSystem().getConfiguration());

            RequestP2PDiscover();
        } else {

            if (PTZmode == 4) {
                if( layerPtzCtrl == null ){
                    // current_channel_number is 1-based, so channel 1 uses eachParm[0].
                    layerPtzCtrl = new LayerPtzParser(eachParm[current_channel_number-1], 1);
                }
                layerPtzCtrl.Login();
            }

            // If the joystick was left open, closing it and clicking btn1 again rebuilds the PTZ
            // panel after the new login.
            if (PTZmode == 4 && tableJoystick.getVisibility() == View.VISIBLE) {
                btnPtzCLOSE.callOnClick();
                btn1.callOnClick();
            }

            if (service_channel == 0) {
                if (bUseTextureView) {
                    initHwActiveLayout_index = 0;
                    initHwVisibleLayout_index = 0;
                    if (aiScroll_layout != null) {
                        aiScroll_layout.setVisibility(View.GONE);
                    }

                    startService();
                } else {

                    if (cnt_channel == 1) {

                        if (changeChannelNum == 0) {
                            startMonitorPage(1);
                        } else {
                            startSingleChannel_Conn();
                        }
                    } else {
                        if (single_channel == 0) {
                            // onStop cleared bReconnect, so it is set again before the streams
                            // restart.
                            bReconnect = true;
                            startService();

                            if (!bUseTextureView) {
                                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                gia.setSize(column_size, display);
                            }

                            if (aiScroll_layout != null) {
                                aiScroll_layout.setVisibility(View.GONE);
                            }
                        } else {
                            startSingleChannel_Conn();
                        }

                    }
                }
            } else {
                startServiceChannel();
            }

            // Any loading dialog is dismissed once the reconnect has been started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
	}

	// when the back button is pressed, close the dialog
	@Override
	public void onBackPressed() {
		// A loading dialog still showing when back is pressed is treated as a failed connection.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			Toast.makeText(pickerContext, R.string.Library_Failed_to_connect, Toast.LENGTH_LONG).show();
		}

		try {
			// From single-channel view, back returns to the grid by replaying the button for the
			// current column_size. Otherwise it acts as the list button. super.onBackPressed is
			// never called, so back does not finish the activity here.
			if(single_channel==1){
				if(column_size==1){
					btnCol1.callOnClick();
				}else if(column_size==2){
					btnCol2.callOnClick();
				}else if(column_size==3){
					btnCol3.callOnClick();
				}else if(column_size==4){
					btnCol4.callOnClick();
				}
			}
			else
				btnList.callOnClick();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void onUserLeaveHint() {
		// Parameters are saved when the user leaves with the home button.
		Utility.saveParamToFile(this, parm);
		Log.d("WebEye_ActChannelPicker_B", "Home Button Touch");
		super.onUserLeaveHint();
	}

    @Override
    protected void onPause() {
        // Cleared so the loading poll cannot dismiss its dialog on stale readiness after a pause.
        readyToGo = false;
        super.onPause();
    }

	/**
	 * Sound and microphone are forced off and PTZ is stopped before streams are stopped. Every
	 * grid branch calls DisconnectAll(false), which keeps the parsers for onResume. The service
	 * channel is disconnected and released instead.
	 */
	@Override
    protected void onStop() {
        try {
            bResume = false;
            bResumePtz = false;
            bReconnect = false;
            // 進到其他頁面要強制關聲音
            audioOnCheck(true);
            micOnCheck(true);

            ptzButtonClicked = 0;
            PTZStop();
            if (service_channel == 0) {
                if (bUseTextureView) {
                    DisconnectAll(false);
                } else {
                    if (single_channel == 0) {
                        DisconnectAll(false);
                    } else {
                        DisconnectAll(false);
                    }
                }
            } else {
                stopServiceChannel();
                if (layerliveCtrlService != null) {
                    synchronized (layerliveCtrlService) {
                        layerliveCtrlService.onDisconnect();
                        layerliveCtrlService = null;
                    }
                }
            }
            if (!bUseHWDecode) {
                if (single_channel == 1) {
                    setAiClose();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
	}

    /**
     * With bDisconnect true, each parser is disconnected and released. With false, only its stream
     * is stopped via stopService(i) so the parser can be reused on resume. Only the first
     * cnt_channel_onepage slots are visited. layerliveCtrl_M and layerliveCtrlSingle are always
     * fully released, whatever the flag.
     */
    private void DisconnectAll(boolean bDisconnect) {
        try {
            stopAllTimer();
            for (int i = 0; i < cnt_channel_onepage; i++) {

                if (layerliveCtrl[i] != null) {
                    synchronized (layerliveCtrl[i]) {
                        // Checked again inside the lock because another thread may have cleared
                        // the slot between the outer check and acquiring the lock.
                        if (layerliveCtrl[i] != null) {
                            if (bDisconnect) {
                                layerliveCtrl[i].onDisconnect();
                                layerliveCtrl[i] = null;
                            } else {
                                stopService(i);
                            }
                        }
                    }
                }
            }

			if (layerliveCtrl_M != null) {
				layerliveCtrl_M.onDisconnect();
				layerliveCtrl_M = null;
			}

			if (layerliveCtrlSingle != null) {
				layerliveCtrlSingle.onDisconnect();
				layerliveCtrlSingle = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * An existing service parser is stopped and reused; otherwise a new one is made with
	 * isChannelPicker off. Login returns 0 on success. On any other value the parser is dropped,
	 * so the next call builds a fresh one.
	 */
	public void startServiceChannel() {
		try {

			if (layerliveCtrlService != null) {
				stopServiceChannel();
			} else {
				if (layerliveCtrlService == null) {
					layerliveCtrlService = new LayerLiveParser(parm, 1, this);
				}
				layerliveCtrlService.isChannelPicker = false;
			}

			int ret = layerliveCtrlService.Login();
			if (ret != 0) {
				layerliveCtrlService = null;
				// The toast is posted to the UI thread so this method can be called from a worker
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mypoint.pickerContext, "Service Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					}
				});
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static int refresh_count = 0;
    public long bMultitoSingle_timer;
    private Handler connectionfailhandler;
    public boolean bProtocolDisConnect;
    public ArrayList<Integer> request_chList;
    private int nLiveResolution;

///// SUB-THREADS/TASKS
    public void startService()
    {
        // This forces the multi-channel protocol for this pass. startSingleChannel_Conn sets it
        // back to false.
        bNewWespProtocol = true;
        if (!bUseTextureView) {
            int i;
            stopAllTimer();
            refresh_count = 0;
            // The local array, not the field, is what startService_M receives.
            int[] charyList = new int[cnt_channel_onepage];
            request_chList.clear();
            for (i = 0; i < cnt_channel_onepage; i++) {
                // Channels are zero-based, but request_chList holds one-based numbers. Page 1 with
                // four per page and i = 2 gives channel 6, which is requested as 7.
                int channel = cur_page * cnt_channel_onepage + i;
                if (!bNewWespProtocol) {
                    startService(i);
                } else {
                    charyList[i] = channel;
                    request_chList.add(channel + 1);
                }
            }
            if (bNewWespProtocol) {
                startService_M(charyList);
            }
        } else {
            try {
                stopAllTimer();
                if(videoView[0] != null && videoView[0].mSavedSurfaceTexture != null) {
                    int i;
                    int y = 0;
                    // This is the first zero-based channel of the current division. With
                    // curDivIndex 2 and four per page it is 8, and the title shows "(9-12)".
                    int channel = curDivIndex * hw_currOnepageCount;
                    String alias = parm.alias;
                    Resources resources = getResources();
                    // The channel range is added to the title only outside service mode, and only
                    // when the device has at least a full division of channels.
                    if (cnt_channel >= hw_currOnepageCount && service_channel == 0) {
                        alias += " " + resources.getString(R.string.Channel_) + " (" + (channel + 1) + "-" + (channel + hw_currOnepageCount) + ")";
                    }
                    final String finalTitle = alias;
                    runOnUiThread(() -> myTV.setText(finalTitle));

                    if (bNewWespProtocol) {
                        request_chList.clear();
                    }

                    // The slot count is the smaller of hw_currOnepageCount and
                    // cnt_channel_onepage. charyList and arySurface are indexed by the shifted
                    // offsets, which must stay below it.
                    int currSurfaceIndex = hw_currOnepageCount > cnt_channel_onepage
                                        ? cnt_channel_onepage  : hw_currOnepageCount;
                    // The surface array is reallocated only when one already exists.
                    if(arySurface != null) {
                        arySurface = null;
                        arySurface = new Surface[currSurfaceIndex];
                    }

                    charyList = new int[currSurfaceIndex];
                    // views sit on a four-wide grid; cells beyond the column count are skipped
                    for (i = 0; i < hw_maxOnepageCount; i++) {
                        // y is always i + 1, the 1-based grid cell. Two columns use cells 1-2 and
                        // 5-6, so i = 4 and 5 map to channel offsets 2 and 3 through the i - 2
                        // shift. Three columns use 1-3, 5-7 and 9-11, with shifts 0, -1 and -2,
                        // giving offsets 0-8. Four columns use i unchanged.
                        y++;
                        if(videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
                            if (hw_columnCount == 2) {
                                if ((y == 1) || (y == 2)) {
                                    if (!bNewWespProtocol) {
                                        startService(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i] = channel + i;
                                        request_chList.add((channel + i) + 1);
                                        arySurface[i] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }

                                if ((y == 5) || (y == 6)) {
                                    if (!bNewWespProtocol) {
                                        startService((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i - 2] = channel + i - 2;
                                        request_chList.add((channel + i) - 2 + 1);
                                        arySurface[i - 2] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }
                            } else if (hw_columnCount == 3) {
                                if ((y == 1) || (y == 2) || (y == 3)) {
                                    if (!bNewWespProtocol) {
                                        startService(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i] = channel + i;
                                        request_chList.add((channel + i) + 1);
                                        arySurface[i] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }

                                if ((y == 5) || (y == 6) || (y == 7)) {
                                    if (!bNewWespProtocol) {
                                        startService((channel + i) - 1, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i - 1] = (channel + i) - 1;
                                        request_chList.add((channel + i) - 1 + 1);
                                        arySurface[i - 1] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M((channel + i) - 1, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }

                                if ((y == 9) || (y == 10) || (y == 11)) {
                                    if (!bNewWespProtocol) {
                                        startService((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i - 2] = (channel + i) - 2;
                                        request_chList.add((channel + i) - 2 + 1);
                                        arySurface[i - 2] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }
                            } else if (hw_columnCount == 4) {
                                if (!bNewWespProtocol) {
                                    startService(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                } else {
                                    charyList[i] = channel + i;
                                    request_chList.add((channel + i) + 1);
                                    startService_M(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                }
                            }
                        } else {
                            // A cell whose view has no saved SurfaceTexture yet is set up instead
                            // of started.
                            setupTextureViewOne(i);
                        }
                    }
                } else {
                    // Without a texture on the first view, the whole texture layout is built and
                    // no channel is started on this pass.
                    setupTextureView();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

/////////////////////////// Timer TASKS
    private void singleChannelTaskTimer(int monIdx, int parmIdx, boolean bStopRequest)
    {
        int mIdx;
        // Negative indices are ignored rather than used as array slots.
        if (monIdx < 0 || parmIdx < 0) {
            return;
        }
        mIdx = monIdx;
        try {
            if (bStopRequest) {
                if (mTask[mIdx] != null) {
                    mTimer[mIdx].cancel();
                    mTimer[mIdx] = null;

                    mTask[mIdx].cancel();
                    mTask[mIdx] = null;
                }
            } else {
                // Any existing timer and task in this slot are cancelled first, so a slot never
                // drives two timers at once.
                if (mTimer[mIdx] != null) {
                    if (mTask[mIdx] != null) {
                        mTask[mIdx].cancel();
                        mTask[mIdx] = null;
                    }
                    mTimer[mIdx].cancel();
                    mTimer[mIdx] = null;
                }

                mTimer[mIdx] = new Timer();
                if (!bNewWespProtocol) {
                    // Service mode wins over single mode. Single mode shares parm, while multi
                    // mode uses the per-slot eachParm.
                    if (service_channel == 1) {
                        mTask[mIdx] = new MyTimerTaskB(layerliveCtrlService, eachParm[mIdx], this);
                    } else if (single_channel == 1) {
                        mTask[mIdx] = new MyTimerTaskB(layerliveCtrlSingle, parm, this);
                    } else if (single_channel == 0) {
                        mTask[mIdx] = new MyTimerTaskB(layerliveCtrl_M, eachParm[mIdx], this);
                    }
                } else {
                    // Under the multi-channel protocol every slot polls through layerliveCtrl_M.
                    mTask[mIdx] = new MyTimerTaskB(layerliveCtrl_M, eachParm[mIdx], this);
                }

                // The first run is after 5 s, and then one runs every 7 s.
                mTimer[mIdx].schedule(mTask[mIdx], 5000, 7000);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void stopServiceChannel()
    {
        if (layerliveCtrlService != null) {
            layerliveCtrlService.stopService();
        }
    }

/////////////////////////// PROCEDURE CHANGE

    public void startMonitorPage(int touch_number) {
        try {
            if (bUseHWDecode) {
                // Message 7 carries the touched channel in arg1. The hardware-decode path posts it
                // without tearing anything down.
                Message msg = handler.obtainMessage(7, touch_number, 0);
                handler.sendMessage(msg);
            } else {
                if (service_channel == 0) {
                    // Audio and microphone are switched off, and both parsers are disconnected and
                    // dropped, before the switch to one channel is requested.
                    audioOnCheck(false);
                    micOnCheck(false);
                    current_channel_number = touch_number;
                    swipe_YN = false;
                    if (layerliveCtrl_M != null) {
                        layerliveCtrl_M.onDisconnect();
                        layerliveCtrl_M = null;
                    }

                    if (layerliveCtrlSingle != null) {
                        layerliveCtrlSingle.onDisconnect();
                        layerliveCtrlSingle = null;
                    }
                    Message msg = handler.obtainMessage(7, current_channel_number, 0);
                    handler.sendMessage(msg);
                } else {
                    // In service mode a touch changes the division instead of opening a single
                    // channel.
                    ChangeDivision(touch_number , 1);
                }
            }
        }
        catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_B", e.getLocalizedMessage());
        }
    }

    private void changeSingleChannel(final int selected) {
        // midx is the touched channel's position on the current page and is used one-based into
        // myImage. With four per page on page 2, channel 9 gives 1, which is myImage[0]. It is
        // capped at cnt_channel_onepage, and a negative result becomes 1.
        int midx = cur_page > 0 ? current_channel_number - (cur_page*cnt_channel_onepage) : current_channel_number;
        if (midx >= cnt_channel_onepage) {
            midx = cnt_channel_onepage;
        }

        if (midx < 0) {
            midx = 1;
        }
        Log.d("WebEye_ActChannelPicker_B", "midx" + midx);
        if (bUseTextureView) {
            closeDivisionMenu();
            // With texture views the single channel opens in its own activity. Otherwise this
            // activity switches layout in place.
            openSinalgeChannelActivity(selected);
        } else {
            gridLayout.setVisibility(View.GONE);
            single_channel = 1;
            imageView.setVisibility(View.VISIBLE);
            if(gia != null) {
                if (gia.myImage[midx - 1] != null) {
                    // The last grid image of the channel is shown while the single stream
                    // connects.
                    displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                }
            }
            // This marks when the multi-to-single switch started.
            bMultitoSingle_timer = System.currentTimeMillis();
            clearImageView();
            parm.channelNum = selected;
            current_channel_number = selected;
            mDivisionText = String.format("CH %d", current_channel_number);
            setLayout(30);

            startSingleChannel(current_channel_number);
        }
    }

    public void startSingleChannel(int select_ch) {
        setAiClose();
        setAiScroll(0);
        aiRight_arrow.setVisibility(View.GONE);

        current_channel_number = select_ch;
        if(streams != null) {
            if(parm != null) {
                // With two or fewer streams, a requested resolution of 2, or one past the
                // available streams, falls back to the last stream and shows the no-JPEG notice.
                // For example, 2 streams with nLiveResolution 2 uses streams[1].
                if(streams.length <= 2) {
                    if(nLiveResolution == 2 || streams.length <= nLiveResolution) {
                        parm.setStreamInfo(streams[streams.length-1]);
                        streamChange(streams.length-1, true);
                        stream_num = streams.length-1;
                        Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
                    } else {
                        parm.setStreamInfo(streams[stream_num]);
                    }
                } else {
                    parm.setStreamInfo(streams[stream_num]);
                }
            }
        }
        Log.d("WebEye_ActChannelPicker_B", "startSingleChannel " + select_ch + " stream_num " + stream_num + " " + parm.frameRate +  " " + parm.getEncType() + " " + parm.channelNum);
        // connect on a worker thread after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Login runs on its own thread, not on the thread that posted this runnable.
                Thread myThreadConnectSingle = new Thread(() -> startSingleChannel_Conn());
                myThreadConnectSingle.start();
            }
        }, 100) ;
    }

    private void startSingleChannel_Conn() {
        setAiClose();
        setAiScroll(0);
        aiRight_arrow.setVisibility(View.GONE);
        // The previous single-channel parser is disconnected before it is replaced, so only one
        // single stream is open.
        if(layerliveCtrlSingle != null) {
            layerliveCtrlSingle.onDisconnect();
        }
        layerliveCtrlSingle = null;
        layerliveCtrlSingle = new LayerLiveParser(parm, 1, this);
        // The activity and the new parser are both switched to the single-channel protocol.
        bNewWespProtocol = false;
        layerliveCtrlSingle.bNewWespProtocol = false;
        layerliveCtrlSingle.isChannelPicker = false;
        layerliveCtrlSingle.category = 1;
        int error = layerliveCtrlSingle.Login();
        // A non-zero Login result means the connection failed. The notice is posted to the UI
        // thread.
        if (error != 0) {
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(pickerContext, "Single Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
                }
            }));
        }
    }

    public void startService_M(int[] request_channelList) {
        try {
            // The single-channel parser is dropped first so a single stream and a multi-channel
            // stream never run together.
            if(layerliveCtrlSingle != null) {
                layerliveCtrlSingle.onDisconnect();
                layerliveCtrlSingle = null;
            }
            bProtocolDisConnect = false;
            Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>> LIVESTART requestStartLive_M ch = " + request_channelList.length + " conType 1");
            // A request for more channels than the device has is abandoned without connecting.
            if (deviceInfo.cnt_channel < request_channelList.length) return;

            if(layerliveCtrl_M != null) {
                layerliveCtrl_M.onDisconnect();
                layerliveCtrl_M = null;
            }
            layerliveCtrl_M = new LayerLiveParser(eachParm[0], 1, mypoint);
            bNewWespProtocol = true;
            layerliveCtrl_M.bNewWespProtocol = true;
            // The decoder and parameter arrays are sized to the device's channel count, not to the
            // request.
            layerliveCtrl_M.image_decoder_M = new ImageDecoder[deviceInfo.cnt_channel];
            layerliveCtrl_M.eachParm_M = new JWebEyeParm[deviceInfo.cnt_channel];

            eachParm[0].category = 1;
            // A parser that is already logged in starts streaming directly, and every requested
            // slot uses streams[1].
            if(layerliveCtrl_M.chkLogin) {
                layerliveCtrl_M.currChannelList_M = new int[request_channelList.length];
                // The parser keeps the caller's array itself, so later writes to it are visible to
                // the parser.
                layerliveCtrl_M.currChannelList_M = request_channelList;
                if(streams != null) {
                    for(int i = 0; i < request_channelList.length; i++) {
                        eachParm[i].setStreamInfo(streams[1]);
                    }
                }
                layerliveCtrl_M.startService_M();
            } else {
                layerliveCtrl_M.isChannelPicker = true;
                layerliveCtrl_M.currChannelList_M = new int[request_channelList.length];
                layerliveCtrl_M.currChannelList_M = request_channelList;
                layerliveCtrl_M.eachParm_M = eachParm;

                // Login runs on a background task.
                AsyncTask.execute(() -> {
                    try {
                        int error_M = layerliveCtrl_M.Login();
                        Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> LIVESTART requestStartLive_M setChannelList Login error :" + error_M);
                        if (error_M != 0) {
                            // On failure the parser is cleared and message 3 reports the first
                            // channel's number, with -1 in arg2.
                            layerliveCtrl_M = null;
                            Message connectingfailed = connectionfailhandler.obtainMessage(3, eachParm[0].channelNum, -1, null);
                            connectionfailhandler.sendMessage(connectingfailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (NullPointerException e) {
            // Every failure here is only logged, and no failure message is sent from these
            // handlers.
            Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> NullPointerException :" + e.toString() + " ch length " + request_channelList.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> ArrayIndexOutOfBoundsException :" + e.toString() + " ch length " + request_channelList.length);
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> Exception :" + e.toString() + " ch length " + request_channelList.length);
        }
     }

	
	
	
    
	public void startService_M(int idx, Surface _surface) {
		try{
			bProtocolDisConnect = false;
			// A page holds at most cnt_channel_onepage slots, fewer when hw_currOnepageCount is
			// smaller. With 4 per page and curDivIndex 1, idx 5 maps to slot 1.
			int onePageChannel = (hw_currOnepageCount > cnt_channel_onepage)? cnt_channel_onepage : hw_currOnepageCount;
			int localIdx = idx - (curDivIndex * onePageChannel);
			if(localIdx < 0 || localIdx >= onePageChannel){
				return;
			}
			// Collect surfaces until the last one of the page arrives
			if((single_channel != 1) && (localIdx+1 <= onePageChannel) && (eachParm.length > idx)) {
				arySurface[localIdx] = _surface;
				// Each call for an earlier slot only stores its surface and returns. Only the call
				// that fills the last slot goes on to build the parser, so every surface in
				// arySurface is set before setSurface runs.
				if(localIdx+1 != onePageChannel)
					return;
			}
			if (layerliveCtrl_M != null) {
				layerliveCtrl_M = null;
			}
			if (layerliveCtrl_M == null) {
				layerliveCtrl_M = new LayerLiveParser(eachParm[0], 1, mypoint);
				this.bNewWespProtocol = true;
				layerliveCtrl_M.bNewWespProtocol = true;
				layerliveCtrl_M.image_decoder_M = new ImageDecoder[deviceInfo.cnt_channel];
				layerliveCtrl_M.eachParm_M = new JWebEyeParm[deviceInfo.cnt_channel];
			}
			layerliveCtrl_M.currChannelList_M = new int[charyList.length];
			// The parser ends up holding charyList itself, so later changes to charyList are seen
			// by the parser.
			layerliveCtrl_M.currChannelList_M = charyList;
			layerliveCtrl_M.isChannelPicker = true;
			layerliveCtrl_M.eachParm_M = eachParm;
			if(bUseHWDecode)
				layerliveCtrl_M.setSurface(arySurface);
			eachParm[0].category = 1;
			if (layerliveCtrl_M != null && layerliveCtrl_M.chkLogin) {
				if(streams != null) {
					// This needs eachParm to have at least charyList.length entries and streams to
					// have at least two. A shorter array throws ArrayIndexOutOfBoundsException,
					// which the catch below only logs.
					for(int i=0; i<charyList.length; i++) {
						eachParm[i].setStreamInfo(streams[1]);
					}
				}
				layerliveCtrl_M.startService_M();
			} else {
				int result = layerliveCtrl_M.Login();
				Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> LIVESTART requestStartLive_M setChannelList Login error :" + result);
				// On a failed login the parser is dropped and message 3 is sent with the first
				// channel number as arg1.
				if(result != 0) {
					layerliveCtrl_M = null;
					Message msg = connectionfailhandler.obtainMessage(3, eachParm[0].channelNum, -1, null);
					connectionfailhandler.sendMessage(msg);
				}
			}
		}catch (NullPointerException e) {
			Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> NullPointerException :" + e.toString() + " ch length " + charyList.length);
		}catch (ArrayIndexOutOfBoundsException e){
			Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> ArrayIndexOutOfBoundsException :" + e.toString() + " ch length " + charyList.length);
		}catch (Exception e) {
			Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> Exception :" + e.toString() + " ch length " + charyList.length);
		}
	}

	public void startService(int idx, Surface _surface) {
		Log.d("WebEye_ActChannelPicker_B", "PPPstartService ["+ idx + ", " + _surface+ "]");
		int local_idx;
		if(bUseHWDecode) {
			// cnt_channel_onepage must be nonzero, or % throws ArithmeticException. In hardware
			// mode idx is already a global index. Otherwise it is page-relative: 4 per page,
			// cur_page 2 and idx 1 give slot 1 and channel 9.
			local_idx = idx % cnt_channel_onepage;
		}
		else {
			local_idx = idx % cnt_channel_onepage;
			idx = idx + (cur_page * cnt_channel_onepage);
		}
		
		if(eachParm.length <= idx){ 
		 return;
		}
		if(local_idx < 0 || local_idx >= cnt_channel_onepage) return;
		
		// Here an existing parser is disconnected and reused. It is only created when the slot is
		// empty.
		if (layerliveCtrl[local_idx] != null)
			layerliveCtrl[local_idx].onDisconnect();
        if (layerliveCtrl[local_idx] == null) {
            layerliveCtrl[local_idx] = new LayerLiveParser(eachParm[idx], 1, this);
        }

		this.bNewWespProtocol = true;
        layerliveCtrl[local_idx].bNewWespProtocol = true;
        layerliveCtrl[local_idx].isChannelPicker = true;
        layerliveCtrl[local_idx].setSurface(_surface);
        layerliveCtrl[local_idx].category = 1;
    	// The slot timer is scheduled only when Login returns 0.
    	if(layerliveCtrl[local_idx].Login() ==0)
    		singleChannelTaskTimer(local_idx, idx, false);
     }

    public void startService(int idx) {
        Log.d("WebEye_ActChannelPicker_B", "startService_indx " + idx);
        
		int local_idx;
		if(bUseHWDecode) {
			local_idx = idx % cnt_channel_onepage;
		}
		else {
			local_idx = idx % cnt_channel_onepage;
			idx = idx + (cur_page * cnt_channel_onepage);
		}
        // Unlike the Surface overload, this one always replaces the slot's parser. It schedules
        // the timer whatever the login result.
        if (local_idx < 0 || local_idx >= cnt_channel_onepage) return;

		if (bIsFlingChk) {
			if (layerliveCtrl[local_idx] != null) {
				layerliveCtrl[local_idx].chkLogin = false;
				layerliveCtrl[local_idx].onDisconnect();
			}
			layerliveCtrl[local_idx] = new LayerLiveParser(eachParm[idx], 1, this);
		} 
		else {
			if (layerliveCtrl[local_idx] != null) {
				layerliveCtrl[local_idx].chkLogin = false;
				layerliveCtrl[local_idx].onDisconnect();
			}
			layerliveCtrl[local_idx] = new LayerLiveParser(eachParm[idx], 1, this);
		}
		layerliveCtrl[local_idx].isChannelPicker = true;
		layerliveCtrl[local_idx].category = 1;
		// A parser that is already logged in starts streaming at once. Otherwise only a login is
		// attempted here.
		if (layerliveCtrl[local_idx].chkLogin) {
			layerliveCtrl[local_idx].startService(eachParm[idx]);
		} else
			layerliveCtrl[local_idx].Login();		
            
        singleChannelTaskTimer(local_idx, idx, false);
     }



    private void stopAllTimer() {
		for (int i = 0; i < cnt_channel_onepage; i++) {
			singleChannelTaskTimer(i, 0, true);
		}
	}

    public void stopService(int ctr_num) {
		try {
			// ctr_num is a page slot, and slots past the page size are ignored.
			if (ctr_num >= cnt_channel_onepage)
				return;
			if (layerliveCtrl[ctr_num] != null) {
				synchronized (layerliveCtrl[ctr_num]) {
					// Checked again inside the lock because the slot can be cleared between the
					// outer test and the lock.
					if (layerliveCtrl[ctr_num] != null)
						service_stop_checker = layerliveCtrl[ctr_num].stopService();
				}
			}
			// The timer call runs even when the slot has no parser.
			singleChannelTaskTimer(ctr_num, 0, true);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * channel indexes both layerliveCtrl and eachParm, and stream_cmd indexes streams. The order
     * is disconnect, new stream info, new rects, then restart.
     */
    private void streamChange(int stream_cmd, int channel, boolean bfling) {
    	WebEye.NSLog.d("WebEye_ActChannelPicker_B", "streamChange " + channel);

		layerliveCtrl[channel].setDivision(1);
		synchronized (layerliveCtrl) {
			layerliveCtrl[channel].onDisconnect();
		}
		eachParm[channel].setStreamInfo(streams[stream_cmd]);
		setRect(eachParm[channel]);
		layerliveCtrl[channel].startService(eachParm[channel]);
    }


	public void setRectServiceChannel(JWebEyeParm parm) {
		int _width = parm.getSrc_width();
		int _height = parm.getSrc_height();

		// Before layout the width is 0. src and dst then keep their previous values.
		if (imageView.getWidth() == 0)
			return;

		int Resol = parm.getResolution();
		// Resolutions 3 and 7 with an empty or "HALF" name double the source height.
		if( (Resol == 3 || Resol == 7) && (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")) )
			_height *= 2;

		int off_x = 0, off_y = 0, now_w = 0, now_h = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			now_w = imageView.getWidth();
			now_h = imageView.getHeight();
		} else {
			now_w = imageView.getWidth();
			// Portrait fits the source to the view width, falling back to the height, and centres
			// it. For a 1080x1920 view and a 1280x720 source, now_h is 607 and off_y is 656.
			now_h = (int) ((double) now_w / (double) _width * (double) _height);
			if (now_h > imageView.getHeight()) {
				now_h = imageView.getHeight();
				now_w = (int) ((double) now_h / (double) _height * (double) _width);
			}
			if (now_w == imageView.getWidth()) {
				off_y = (imageView.getHeight() - now_h) / 2;
			} else if (now_h == imageView.getHeight()) {
				off_x = (imageView.getWidth() - now_w) / 2;
			}
		}
		Rect src = new Rect(0, 0, _width, _height);
		Rect dst = new Rect(off_x, off_y, now_w + off_x, now_h + off_y);

		this.src = src;
		this.dst = dst;
		
		try {
			if (scaled_loading == null || scaled_loading.isRecycled() ) {
				Log.e("WebEye_ActChannelPicker_B", "when the memory allocaion fails width="+_width+", height = "+_height);
				// Here the placeholder is always 320x240, and it is made only when missing or
				// recycled.
				scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_B", "loading image create failed", e);
		}
	}

	public void RefreshRect(int _width, int _height) {

		if (imageView.getWidth() == 0)
			return;

		// 704x240 becomes 704x480. The second test sees the already doubled height.
		if (_width > _height * 2)
			_height = _height * 2;

		if (_width < _height) {
			_width = _width * 2;
		}

		int off_x = 0, off_y = 0, now_w = 0, now_h = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			now_w = imageView.getWidth();
			now_h = imageView.getHeight();
		} else {
			now_w = imageView.getWidth();
			now_h = (int) ((double) now_w / (double) _width * (double) _height);
			if (now_h > imageView.getHeight()) {
				now_h = imageView.getHeight();
				now_w = (int) ((double) now_h / (double) _height * (double) _width);
			}
			if (now_w == imageView.getWidth()) {
				off_y = (imageView.getHeight() - now_h) / 2;
			} else if (now_h == imageView.getHeight()) {
				off_x = (imageView.getWidth() - now_w) / 2;
			}
		}
		Rect src = new Rect(0, 0, _width, _height);
		Rect dst = new Rect(off_x, off_y, now_w + off_x, now_h + off_y);

		this.src = src;
		this.dst = dst;
		
		try {
			if (scaled_loading == null || scaled_loading.isRecycled() ) {
				scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_B", "loading image create failed", e);
		}
	}
    
    public void setRect(JWebEyeParm parm) {
		int _width = parm.getSrc_width();
		int _height = parm.getSrc_height();
		int Resol = parm.getResolution();

		if( (Resol == 3 || Resol == 7) && (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")) ) {
			_height *= 2;
		}

		// Fits the source inside image_width x image_height, not the view. For 16x9 and a 640x480
		// source, the width-fit height is 12, which is over 9. That gives now_h 9, now_w 12 and
		// off_x 2, so dst is (2,0,14,9).
		int now_w = image_width, now_h = image_height;
		if ((int) ((double) image_width / (double) _width * (double) _height) > image_height) {
			now_h = image_height;
			now_w = (int) ((double) image_height / (double) _height * (double) _width);
		} else {
			now_w = image_width;
			now_h = (int) ((double) image_width / (double) _width * (double) _height);
		}

		int off_x = 0, off_y = 0;
		if (now_w == image_width) {
			off_y = (image_height - now_h) / 2;
		} else if (now_h == image_height) {
			off_x = (image_width - now_w) / 2;
		}
		Rect src = new Rect(0, 0, _width, _height);
		Rect dst = new Rect(off_x, off_y, now_w + off_x, now_h + off_y);

		this.src = src;
		this.dst = dst;
		
		Log.d("WebEye_ActChannelPicker_B", "_width = " + _width+", _height = "+_height);

		try {
			if (scaled_loading == null || scaled_loading.isRecycled() ) {
				scaled_loading = Bitmap.createScaledBitmap(loading, _width, _height, false);
			} else if (scaled_loading != null && !scaled_loading.isRecycled()) {
				synchronized (scaled_loading) {
					if (scaled_loading != null && !scaled_loading.isRecycled()) {
						if (scaled_loading.getWidth() != _width || scaled_loading.getHeight() != _height) {
							// The replacement is built before the old bitmap is recycled. If
							// creation throws, the old one stays in use.
							Bitmap resetting = Bitmap.createScaledBitmap(loading, _width, _height, false);
							scaled_loading.recycle();
							scaled_loading = null;
							scaled_loading = resetting;
						}
					}
				}
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_B", "loading image create failed", e);
		}
	}


	public void auto_refresh() {

		Log.e("WebEye_ActChannelPicker_B", "~~~~~~~~~~~~auto refresh activated");

		// Every slot is stopped, disconnected and emptied before the restart. mTimer must have at
		// least cnt_channel_onepage entries.
		for(int i=0; i<cnt_channel_onepage; i++) {
			if(this.layerliveCtrl[i] != null) {
				stopService(i);
					
				if(layerliveCtrl[i] != null) {
			    	layerliveCtrl[i].onDisconnect();
				}
				layerliveCtrl[i] = null;
			}
		}
		
		for(int i=0; i<cnt_channel_onepage; i++) {
			mTimer[i] = new Timer();
		}		
		// bReconnect has to be set before startService() runs.
		bReconnect = true;
		startService();
	}







    private boolean ChannelEnable(int ch) {
    	// ch is 1-based and tests bit ch-1, so channel_enable 0b101 enables channels 1 and 3. Java
    	// masks int shift counts to 5 bits, so ch 33 tests bit 0 again.
    	if( ((channel_enable >> (ch-1)) & 0x01) == 1)  {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int itemId = item.getItemId();
		// Larger ids stop every slot, renew the timers and restart the page.
		if (itemId <= 4) {
			// Item ids up to 4 select the grid column count
			column_size = itemId;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		} else {
			for (int current_position = 0; current_position < cnt_channel_onepage; current_position++) {
				stopService(current_position);
			}
			for(int i=0; i<cnt_channel_onepage; i++) {
				mTimer[i] = new Timer();
			}			
			bReconnect = true;
			startService();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only dialog id 0 is built, and any other id returns null.
		case 0:
			dialog = new AlertDialog.Builder(mypoint)
					.setItems(R.array.logtype, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							String arr[] = getResources().getStringArray(R.array.logtype);
							Intent in = new Intent(mypoint, ActLog.class);
							in.putExtra("bssluse", parm.bSSL);
							in.putExtra("add_alias", parm.alias);
							in.putExtra("add_ip", parm.address);
							in.putExtra("add_port", Integer.toString(parm.port));
							in.putExtra("add_id", parm.username);
							in.putExtra("add_pw", parm.password);
							in.putExtra("win_dvr", parm.win_dvr);
							in.putExtra("add_serial", parm.serial);
							in.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
							in.putExtra("channel_enable", channel_enable);
							in.putExtra("channel_picker", 1);
							Bundle pBundle = new Bundle();
							pBundle.putParcelable("playbackStream1", parm.playbackstream1);
							pBundle.putParcelable("playbackStream2", parm.playbackstream2);
							in.putExtra("bundle", pBundle);
							// Without a magic number ActLog receives no "add_magic" extra.
							if(parm.magicNum != null) {
								in.putExtra("add_magic", parm.magicNum);
							} else {
								WebEye.NSLog.w("Listener", "magic number is null");
							}
							// position indexes the same logtype array that filled the list.
							in.putExtra("add_action", arr[position]);
							startActivityForResult(in, 1);
						}
					}).create();
			break;
		}
		return dialog;
	}


    

    
    
    
    
    
    
    
    /**
     * Blacks out the surface and shows the division label plus a centred loading message in the
     * single-channel area.
     */
    private void drawLoading() {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        // lockCanvas returns null when the surface is not ready, so nothing is drawn and nothing
        // is unlocked.
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);

        // 텍스트 설정
        TextPaint textHeaderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                textHeaderPaint.setTextSize(10);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textHeaderPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textHeaderPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textHeaderPaint.setTextSize(25);
                break;
            // 480 is the value of DisplayMetrics.DENSITY_XXHIGH; any other density, higher or in
            // between, gets the largest size.
            case 480:
                textHeaderPaint.setTextSize(35);
                break;
            default:
                textHeaderPaint.setTextSize(40);
                break;
        }
        textHeaderPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textHeaderPaint.setTypeface(Typeface.DEFAULT);
        textHeaderPaint.setStyle(Paint.Style.FILL);
        // The header label sits 50 px below the header bar's height and 5 dp from the left edge.
        c.drawText( mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight()+50, textHeaderPaint);
        Rect mAvcDisplayArea = getSingleChannelRect();
        
        if( mAvcDisplayArea == null ){
            // The canvas must be posted before returning, or the surface stays locked and later
            // lockCanvas calls fail.
            holder.unlockCanvasAndPost(c);
            return;
        }
        
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                textPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textPaint.setTextSize(25);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textPaint.setTextSize(30);
                break;
            case 480:
                textPaint.setTextSize(40);
                break;
            default:
                textPaint.setTextSize(45);
                break;
        }
        textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setStyle(Paint.Style.FILL);

        String strVideoText = getString(R.string.Video_Loading);

        int textHeightPixels = (int) (Math.ceil(textPaint.getTextSize()));
        int textWidthPixels = (int) (Math.ceil(textPaint.measureText(strVideoText)));
        // 중앙에 텍스트 그리기
        float x = (float)(mAvcDisplayArea.left + (mAvcDisplayArea.width() - textWidthPixels) / 2);
        // drawText takes a baseline y, so the text height is added to centre the glyphs. E.g. top
        // 0, area 600, text 40 gives y = 320.
        float y = (float)(mAvcDisplayArea.top + textHeightPixels + (mAvcDisplayArea.height() - textHeightPixels) / 2) ;
        c.drawText(strVideoText, x, y, textPaint);

        // Canvas 업데이트
        holder.unlockCanvasAndPost(c);

        
    }
    
    /**
     * Blacks out the surface; if bDrawNoSignal is set, it writes a status message when the single
     * channel has no signal, cannot be used or is disabled.
     */
    private void clearSurfaceView(boolean bDrawNoSignal, boolean bDisabled) {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);

        // 텍스트 설정
        TextPaint textHeaderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
               textHeaderPaint.setTextSize(10);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
               textHeaderPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_HIGH:
               textHeaderPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
               textHeaderPaint.setTextSize(25);
                break;
            case 480:
               textHeaderPaint.setTextSize(35);
                break;
            default:
               textHeaderPaint.setTextSize(40);
                break;
        }
        textHeaderPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textHeaderPaint.setTypeface(Typeface.DEFAULT);
        textHeaderPaint.setStyle(Paint.Style.FILL);
        c.drawText( mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight()+50, textHeaderPaint);
        Rect mAvcDisplayArea;
        // The centred message is drawn only in single-channel view; otherwise only the black fill
        // and header are posted.
        if( Controller.current_channel_count == 1 || single_channel == 1 ) {
            // current_channel_number is 1-based, and the flag arrays must be non-null and hold at
            // least that many entries.
            if( bDrawNoSignal==true && (signalFlag[current_channel_number-1]==0  || cannotUseFlag[current_channel_number-1]==1 || disabledFlag[current_channel_number-1]==1)) {
                if (single_channel == 1) {
                    mAvcDisplayArea = getSingleChannelRect();
                } else    mAvcDisplayArea = getChannelRect(0);
    
                if (mAvcDisplayArea == null) {
                    holder.unlockCanvasAndPost(c);
                    return;
                }
    
                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                switch(metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        textPaint.setTextSize(10);
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        textPaint.setTextSize(15);
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        textPaint.setTextSize(20);
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        textPaint.setTextSize(25);
                        break;
                    case 480:
                        textPaint.setTextSize(35);
                        break;
                    default:
                        textPaint.setTextSize(40);
                        break;
                }
                textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setStyle(Paint.Style.FILL);
    
                String strVideoText;
                
                // The message depends on the bDisabled argument, not on disabledFlag. A channel
                // marked only in disabledFlag with a signal and bDisabled false shows "No Video".
                if(cannotUseFlag[current_channel_number-1]==1 && bDisabled){
                    strVideoText = getString(R.string.settings_disabled);
                } else if( cannotUseFlag[current_channel_number-1] ==1 ){
                    strVideoText = getString(R.string.CannotUse);
                } else if(bDisabled){
                    strVideoText = getString(R.string.settings_disabled);
                }else {
                    strVideoText = getString(R.string.NoVideo);
                }
    
                int textHeightPixels = (int) (Math.ceil(textPaint.getTextSize()));
                int textWidthPixels = (int) (Math.ceil(textPaint.measureText(strVideoText)));
                // 중앙에 텍스트 그리기
                float x = (float) ( mAvcDisplayArea.left + (mAvcDisplayArea.width() - textWidthPixels) / 2);
                float y = (float) ( mAvcDisplayArea.top + textHeightPixels + (mAvcDisplayArea.height() - textHeightPixels) / 2 );
                c.drawText(strVideoText, x, y, textPaint);
                
                if( single_load == false ) {
                    single_load =  true;
                }
                dZoomInit();
            }
        }
        // Canvas 업데이트
        holder.unlockCanvasAndPost(c);
    }
    
    public void singleDrawNovideo(boolean bDrawNoSignal, boolean bDisabled) {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);

        // 텍스트 설정
        TextPaint textHeaderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                textHeaderPaint.setTextSize(10);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textHeaderPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textHeaderPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textHeaderPaint.setTextSize(25);
                break;
            case 480:
                textHeaderPaint.setTextSize(35);
                break;
            default:
                textHeaderPaint.setTextSize(40);
                break;
        }
        textHeaderPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textHeaderPaint.setTypeface(Typeface.DEFAULT);
        textHeaderPaint.setStyle(Paint.Style.FILL);
        c.drawText( mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight()+50, textHeaderPaint);
        Rect mAvcDisplayArea;
        if( Controller.current_channel_count == 1 || single_channel == 1 ) {
            // Unlike clearSurfaceView, disabledFlag is not checked here, and the message goes to
            // imgview_single as a bitmap instead of being drawn on the canvas.
            if( bDrawNoSignal==true && (signalFlag[current_channel_number-1]==0  || cannotUseFlag[current_channel_number-1]==1)) {
                if (single_channel == 1) {
                    mAvcDisplayArea = getSingleChannelRect();
                } else    mAvcDisplayArea = getChannelRect(0);
    
                if (mAvcDisplayArea == null) {
                    holder.unlockCanvasAndPost(c);
                    return;
                }
                Bitmap useimage = null;
                if(cannotUseFlag[current_channel_number-1]==1 && bDisabled){
                    useimage = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
                } else if( cannotUseFlag[current_channel_number-1] ==1 ){
                    useimage = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
                } else if(bDisabled){
                    useimage = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
                }else {
                    useimage = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
                }
                if(imgview_single.getVisibility() == View.GONE) imgview_single.setVisibility(View.VISIBLE);
                imgview_single.setImageBitmap(useimage);
                
                if( single_load == false ) {
                    single_load =  true;
                }
                dZoomInit();
            }
        }
        // Canvas 업데이트
        holder.unlockCanvasAndPost(c);
    }
    

    /**
     * nDivisionIndex is a channel number in single view and a page index otherwise;
     * nCurrentChCount is the number of tiles.
     */
    private void ChangeDivision( int nDivisionIndex, int nCurrentChCount) {
        if( is_zoomed == true ) {
            dZoomInit();
        }
        
        if (Controller.current_channel_count == 1 && ((current_channel_number != nDivisionIndex) || nCurrentChCount != 1)) {
            audioOnCheck(false);
            micOnCheck(false);
        } 
        
        Controller.current_channel_count = nCurrentChCount;

        // The count is clamped to the camera's channel total, so a 9-way view on 4 channels
        // becomes 4.
        if( Controller.current_channel_count > cnt_channel ) Controller.current_channel_count = cnt_channel;
        
        if( layerliveCtrlService != null ) layerliveCtrlService.stopService(); 
        
        // The loading placeholder is drawn on a separate thread. displayimage is checked again
        // inside the lock because another thread may replace the field between the checks.
        new Thread(new Runnable() {
            public void run() {
                bDraw = false;
                try {
                    if (displayimage != null) {
                        synchronized (displayimage) {
                            if(displayimage != null) {
                                displayimage.recycle();
                                setBitmap(displayimage, holder, c, parm);
                                drawLoading();
                            }
                        }
                    }

                } catch(NullPointerException npe) {
                    npe.printStackTrace();
                }
                
                
            }
            
        }).start();
        
        cur_div_index = nDivisionIndex;
        if( nCurrentChCount == 1 ) {
            SetChannelNumbers(nDivisionIndex, nCurrentChCount);
            parm.channelNum = nDivisionIndex;
            current_channel_number = nDivisionIndex;
        }
        else if ( nCurrentChCount == 4 ){
            // Four-way pages are lettered from 1, so index 2 covers channels 5 to 8.
            SetChannelNumbers((nDivisionIndex-1) *nCurrentChCount + 1, nCurrentChCount);
        }
        else if ( nCurrentChCount == 9 ){
        	// Index 1 shows channels 1 to 9; any other index shows the last nine, e.g. 16 channels
        	// start at 8.
        	if(nDivisionIndex == 1)
        		SetChannelNumbers(nDivisionIndex, nCurrentChCount);
        	else
        		SetChannelNumbers(cnt_channel-nCurrentChCount+1, nCurrentChCount);
        }
        else SetChannelNumbers( 1 , nCurrentChCount);
        
        
        if( nCurrentChCount != 1 ) {
        	clearSurfaceView(true,false);
        } else {
			clearSurfaceView(false,false);
        }
        
        if( nCurrentChCount == 1 ) {
        	if (nDivisionIndex != current_channel_number) {
        		
        		audioOnCheck(true);
        		micOnCheck(true);
        	} 
        	String game_text = String.format("CH %d"   ,  nDivisionIndex);
        	mDivisionText = game_text;
            setLayout(30);
        } else {
            singleBottomBar.setVisibility(View.GONE);
            aiScroll_layout.setVisibility(View.GONE);
            specialPtzlayout.setVisibility(View.GONE);
            // The page letter is index + 64, so 1 gives "4 A" and 2 gives "4 B".
            String game_text = String.format("%d %s"   ,  nCurrentChCount, Character.toString ((char) (nDivisionIndex + 65 - 1)) );
            mDivisionText = game_text;
            setLayout( 0 );
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if( layerliveCtrlService != null ) {
                    if( streams != null ) {
                        // With two or fewer streams, when resolution 2 is asked for or the index
                        // would be out of range, it falls back to the last stream and warns that
                        // no JPEG is available; e.g. 2 streams and nLiveResolution 2 use index 1.
                        if( streams.length <= 2 && (nLiveResolution == 2 || streams.length <= nLiveResolution) ){
                            parm.setStreamInfo(streams[streams.length-1]);
                            streamChange(streams.length-1, true);
                            
                            
                            // stream_num is kept equal to the fallback index so the else branch
                            // reads the same stream on later division changes.
                            stream_num=streams.length-1;
                            // A Toast must be shown from the UI thread, and this Runnable runs on
                            // a worker thread.
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
                                }
                            } ));	
                        }
                        else{
                            parm.setStreamInfo(streams[stream_num]);
                        }
                    }
                    try{
                        // A NullPointerException from starting the service is swallowed, so a
                        // failed start leaves the view on the loading text.
                        layerliveCtrlService.startServiceChannel( parm, channelNumber, Controller.current_channel_count);
                    } catch(NullPointerException npe) {
                    }
                }                    
            }
        });
        // The priority is above Thread.NORM_PRIORITY (5), so the stream restart is scheduled ahead
        // of ordinary threads.
        thread.setPriority(8);
        thread.start();
        
        singleChannelTaskTimer(0, 0, false); 
    }

    private void clearImageView() {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);
        holder.unlockCanvasAndPost(c);
    }
    
    /**
     * Switches to the multi-channel grid, closes the single-channel connection and restarts the
     * service with reconnection allowed.
     */
    private void startMultiChannel() {
        if( is_zoomed == true ) {
            dZoomInit();
        }
        clearImageView(); 
        imageView.setVisibility(View.GONE);
        // The TextureView path uses hardware decoding, and the grid layout path uses software
        // decoding.
        if(bUseTextureView) {
            ShowTextureView(true);
            bUseHWDecode = true;
        }
        else {
            gridLayout.setVisibility(View.VISIBLE);
            bUseHWDecode = false;
        }
        
        singleBottomBar.setVisibility(View.GONE);
        aiScroll_layout.setVisibility(View.GONE);
        specialPtzlayout.setVisibility(View.GONE);
        
        int midx = 0;
        if( cur_page > 0) {
            // midx is the current channel's position on the page, e.g. page 1, 4 per page, channel
            // 6 gives 2. It is clamped to the page size, or set to 1 if negative, and only logged.
            midx = current_channel_number - (cur_page * cnt_channel_onepage);
        }
        else midx = current_channel_number;
        
        if( midx >= cnt_channel_onepage ) midx = cnt_channel_onepage;
        if( midx < 0 ) midx = 1;
        
        Log.d("WebEye_ActChannelPicker_B", "multi ch midx"+midx);
        
        // Which single-channel parser is closed depends on the protocol; it is nulled so
        // startService does not reuse a closed connection.
        if( !bNewWespProtocol ) {
            if(layerliveCtrlSingle != null) {
                layerliveCtrlSingle.onDisconnect();
                layerliveCtrlSingle = null;
            }
        } 
        else {
            if( layerliveCtrl_M != null ) {
                layerliveCtrl_M.onDisconnect();
                layerliveCtrl_M = null;
        	}
        }
        bReconnect = true;
        startService();
    }
    
    /**
     * Toggles the division menu open or closed.
     */
    public void btnDivision(View v) {
        if( !menuDivision.IsShow()) menuDivision.show(v);
        else menuDivision.close();
    }


    /**
     * One relay command as queued by the relay switches: the 1-based relay number and the action
     * (0x01 on, 0x00 off).
     */
    public class PTZCmdParm {
        public byte relayNumber;
        public byte relayAction;


        public PTZCmdParm(byte _relayNumber, byte _relayAction) {
            relayNumber = _relayNumber;
            relayAction = _relayAction;
        }
    }



    /*
     * Button Click Event
     */
    public void btnCol1(View v) {
        setAiClose();

        // The hardware-decode path only re-pages and returns early. PTZ stop, audio/mic shutdown
        // and menus never run here. Nothing happens when the chosen column count is already
        // active.
        if (bUseHWDecode) {
            if (hw_columnCount != 1) {
                curDivIndex = 0;
                // Only the 1x1 layout marks single-channel mode; the 2x2, 3x3 and 4x4 handlers
                // clear it.
                single_channel = 1;

                hw_columnCount = 1;
                hw_rowCount = 1;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // One channel per page, so the page count equals the channel count (10
                    // channels give 10 pages).
                    maxDivIndex = cnt_channel / hw_currOnepageCount;
                }
                sendDivChangeMsg();
            }
            return;
        }

        // The PTZ window must be stopped and hidden before the layout changes. PTZmode itself is
        // left at 4.
        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        // In normal mode the grid is rebuilt with the new column count. In service-channel mode
        // the button instead toggles its division menu and closes the others, so only one is open.
        if (service_channel == 0) {
            // When leaving single-channel view, audio and mic are switched off before the
            // multi-channel streams restart.
            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }

            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 1;
            // The adapter is resized against the current display and notified before the grid's
            // column count changes, so the cells redraw at the new size.
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);

        } else {
            if (menu9.IsShow()) {
                menu9.close();
            }
            if (menu4.IsShow()) {
                menu4.close();
            }
            // menuStream may be null; the other three menus are used without a check.
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }

            if (!menu1.IsShow()) {
                menu1.show(v);
            } else {
                menu1.close();
            }
        }
    }

    public void btnCol2(View v) {
        setAiClose();

        if (bUseHWDecode) {
            if (hw_columnCount != 2) {
                curDivIndex = 0;
                single_channel = 0;

                hw_columnCount = 2;
                hw_rowCount = 2;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // Ceiling division for the page count: 10 channels at 4 per page give 10/4 = 2
                    // with remainder 2, so 3 pages. 8 channels give exactly 2.
                    if ((cnt_channel % hw_currOnepageCount) > 0) {
                        maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
                    } else {
                        maxDivIndex = cnt_channel / hw_currOnepageCount;
                    }
                }
                sendDivChangeMsg();
            }
            return;
        }

        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        if (service_channel == 0) {
            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }

            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 2;
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);
        } else {
            if (menu1.IsShow()) {
                menu1.close();
            }
            if (menu9.IsShow()) {
                menu9.close();
            }
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }

            if (!menu4.IsShow()) {
                menu4.show(v);
            } else {
                menu4.close();
            }
        }
    }

    public void btnCol3(View v) {
        setAiClose();

        if (bUseHWDecode) {
            if (hw_columnCount != 3) {
                curDivIndex = 0;
                single_channel = 0;

                hw_columnCount = 3;
                hw_rowCount = 3;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // Same ceiling rule for 9 per page: 10 channels give 1 with remainder 1, so 2
                    // pages.
                    if ((cnt_channel % hw_currOnepageCount) > 0) {
                        maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
                    } else {
                        maxDivIndex = cnt_channel / hw_currOnepageCount;
                    }
                }
                sendDivChangeMsg();
            }
            return;
        }

        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        if (service_channel == 0) {

            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }
            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 3;
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);

        } else {
            if (menu1.IsShow()) {
                menu1.close();
            }
            if (menu4.IsShow()) {
                menu4.close();
            }
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }

            if (!menu9.IsShow()) {
                menu9.show(v);
            } else {
                menu9.close();
            }
        }
    }

    public void btnCol4(View v) {
        setAiClose();

        if (bUseHWDecode) {
            if (hw_columnCount != 4) {
                curDivIndex = 0;
                single_channel = 0;

                hw_columnCount = 4;
                hw_rowCount = 4;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // Same ceiling rule for 16 per page: 20 channels give 2 pages, 32 channels
                    // give 2, 33 give 3.
                    if ((cnt_channel % hw_currOnepageCount) > 0) {
                        maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
                    } else {
                        maxDivIndex = cnt_channel / hw_currOnepageCount;
                    }
                }
                sendDivChangeMsg();
            }
            return;
        }

        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        if (service_channel == 0) {

            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }

            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 4;
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);

        } else {
            // 16개 채널 미만이면 4x4 분할하지 않음
            if (cnt_channel < 16) {
                String strDoesntMeetDivisionRequirement = getString(R.string.Exceed_Division_Channel);
                Toast.makeText(pickerContext, strDoesntMeetDivisionRequirement, Toast.LENGTH_LONG).show();
                return;
            }


            if (menu1.IsShow()) {
                menu1.close();
            }
            if (menu4.IsShow()) {
                menu4.close();
            }
            if (menu9.IsShow()) {
                menu9.close();
            }
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }
            // Service mode has no 4x4 menu; the division is requested directly, and only once the
            // service parser exists.
            if (layerliveCtrlService != null) {
                ChangeDivision(1, 16);
            }
        }
    }

    public void btnCol5(View v) {
        showRelayMenu();
    }


    public void btnRotation(View v) {
        bRotationClick = true;
        requestOrientationChange();

    }

    private void requestOrientationChange(){
        int autoRotationOn = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);


        // When system auto-rotate is on, no orientation is forced. The toast appears only for a
        // button press, and the click flag is cleared.
        if(autoRotationOn == 1){//자동회전 켜져있는 경우. -> 화면 회전 시도하지 않음
            if(bRotationClick){
                bRotationClick = false;
                String strManualRotationNotAvailable = getString(R.string.manual_rotation_not_available);
                Toast.makeText(pickerContext, strManualRotationNotAvailable, Toast.LENGTH_LONG).show();
            }
            return;

        }else{// 자동회전 꺼져있는 경우 -> 화면 회전 시도(가로 <-> 세로 변환)
            // Any orientation other than portrait, including undefined, flips to portrait.
            if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isRelayOn(int nRelayIndex) {
        // Relay N is tested against bit N-1 of relayFlag; relay 3 checks bit 2 (value 4).
        long nRelayValue = 1 << nRelayIndex;
        if((relayFlag & nRelayValue) == nRelayValue){
            return true;
        }else{
            return false;
        }

    }

    private void showRelayMenu() {

        /********************************************************************************************************************
         *      Function Description : Relay Menu 띄우기
         *      ---------------------------------------------------------------------------------------------------------
         *      : 릴레이 개수와 상태를 가져와 Relay 설정 화면 띄우기
         **********************************************************************************************************************/


        if (this.relayCount == 0) {
            String strMsgCantRelayControl = "";
            if (Utility.this_pkname.equals("WG_KPS")) {
                strMsgCantRelayControl = getResources().getString(R.string.kps_msg_cant_relay_control);
            }
            else{
                strMsgCantRelayControl = getResources().getString(R.string.msg_cant_relay_control);
            }
            Log.e("WebEye_ActChannelPicker_B", "configControl relayCount is 0 !!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(strMsgCantRelayControl);
            builder.show();
            return;
        }


        // A second call hides an open relay table, so the button works as a toggle.
        if (isRelayMenuShow) {
            isRelayMenuShow = false;
            tableRelayControl.setVisibility(View.GONE);
            // textureview일 때만 해당 사항임
            if (bUseTextureView) {
                // In TextureView mode, message 18 is posted 300 ms after the table's visibility
                // changes.
                handler.sendMessageDelayed(handler.obtainMessage(18), 300);
            }

            return;
        }

        TableRow tr = null;
        TextView labelText = null;
        Switch switchButton = null;
        // The rows are built only on the first call. Later calls reuse the existing switches, so
        // their state is not re-read from relayFlag here.
        if (tableRelayControl == null) {
            switchArray.clear();
            tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
            tableRelayControl.setStretchAllColumns(true);
            tableRelayControl.setShrinkAllColumns(true);
            tableRelayControl.setBackgroundColor(Color.WHITE);

            // 한 줄에 릴레이 2개씩, 홀수이면 마지막 줄은 1개
            int nRelayTemp = this.relayCount;
            // Two relays per row. An odd count adds one row whose last row holds a single relay: 5
            // relays give 3 rows, 4 relays give 2. A single relay gives one row with one switch.
            int column = 1;
            if (this.relayCount >= 2) {
                if (this.relayCount % 2 == 1) {
                    nRelayTemp = (this.relayCount / 2) + 1;
                    column = 1;
                } else {
                    nRelayTemp = this.relayCount / 2;
                    column = 0;
                }

            }
            for (int i = 0; i < nRelayTemp; i++) {
                tr = new TableRow(this);
                tr.setGravity(Gravity.CENTER);
                TableLayout.LayoutParams layParm = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                layParm.setMargins(0, 10, 0, 10);
                tr.setLayoutParams(layParm);
                tr.setBackgroundColor(Color.WHITE);

                int loop_end_num = 2;
                if (i == nRelayTemp - 1 && column == 1) {
                    loop_end_num = 1;
                }
                for (int j = 0; j < loop_end_num; j++) {
                    labelText = new TextView(this);
                    int nRelayIndex = 0;
                    if (j == 1) {
                        // Row i holds relays 2i+1 (left) and 2i+2 (right); row 2 shows relays 5
                        // and 6.
                        nRelayIndex = (i + 1) * (j + 1);
                    } else {
                        nRelayIndex = ((i + 1) * 2) - 1;
                    }
                    labelText.setText(getString(R.string.Relay) + " " + String.valueOf(nRelayIndex));
                    labelText.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    labelText.setTextColor(Color.BLACK);
                    labelText.setPadding(Utility.dpToPx(20), 0, 0, 0);
                    tr.addView(labelText);

                    boolean checkedOpt;
                    checkedOpt = isRelayOn(nRelayIndex-1);

                    switchButton = new Switch(this);
                    switchButton
                            .setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.WRAP_CONTENT));
                    switchButton.setChecked(checkedOpt);
                    // The view id carries the 1-based relay number, which the listener reads back
                    // as the command's relay number.
                    switchButton.setId(nRelayIndex);
                    switchButton.setPadding(0,0,Utility.dpToPx(20),0);
                    switchButton
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView, boolean isChecked) {

                                    // When skipSwitchEvent is set, exactly one change is swallowed
                                    // without sending a command, and the flag is cleared.
                                    if (skipSwitchEvent) {
                                        skipSwitchEvent = false;
                                        return;
                                    }

                                    int nIndex = buttonView.getId();

                                    Log.v("WebEye_ActChannelPicker_B", "nIndex = " + nIndex);
                                    relayNumber = (byte) nIndex;

                                    if(isChecked) {
                                        relayAction = 0x01;
                                    }else{
                                        relayAction = 0x00;
                                    }

                                    PTZCmdParm thisCmd = new PTZCmdParm(relayNumber, relayAction);
                                    // With no queue the command is dropped silently. A refused
                                    // offer is only logged; the switch stays toggled.
                                    if(relayCmdQueue != null) {
                                        if (!relayCmdQueue.offer(thisCmd)) {
                                            Log.d("WebEye_ActChannelPicker_B", "relayCmdQueue.offer Fail");
                                        }
                                    }

                                }
                            });
                    tr.addView(switchButton);
                    switchArray.add(switchButton);
                }


                tableRelayControl.addView(tr);
            }


        }
        tableRelayControl.setVisibility(View.VISIBLE);
        isRelayMenuShow = true;
        // textureview일 때만 해당 사항임
        if (bUseTextureView) {
            handler.sendMessageDelayed(handler.obtainMessage(18), 300);
        }
    }

    public void btnLog(View v) {
        // Every slot on the current page is stopped before dialog 0 is shown.
        for (int i = 0; i < cnt_channel_onepage; i++) {
            stopService(i);
        }
        showDialog(0);
    }

    public void btnOsd(View v) {
        if (bOsd) {
            bOsd = false;
        } else {
            bOsd = true;
        }
    }

    public void btnToOriginalView(View v) {
        // The P2P layer is deactivated first. In hardware-decode mode the tab screen is started
        // before this activity finishes.
        deactivateLayerP2P("Live btnToOriginalView");

        if (bUseHWDecode) {
            startActivity(new Intent(mypoint, StartTabView.class));
        }
        Utility.bListBackPress = true;

        finish();

    }


    ArrayList<Switch> switchArray = new ArrayList<Switch>();

    private boolean bOsd;
    private Handler PTZStarthandler;
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
    }

    @Override
    public void loginOK(JWebEyeParm curParam) {
        Log.e("WebEye_ActChannelPicker_B", "STEP2 Login OK " + curParam.channelNum);

        // Category 5 is the PTZ login. It marks the PTZ parser connected, posts an empty message
        // to PTZStarthandler and skips all live-stream setup.
        if(curParam.category == 5) {
            layerPtzCtrl.isConnected = true;
            Message msg1 = PTZStarthandler.obtainMessage();
            PTZStarthandler.sendMessage(msg1);

            return;
        }

        if (service_channel == 0) {
            if (single_channel == 0) {
                int position = 0;
                if(bUseHWDecode){
                    // Slot on the page. Hardware mode wraps by page size (channel 6 at 4 per page
                    // gives slot 1). Software mode subtracts the page offset (page 1, 4 per page,
                    // channel 6 gives 6-4-1 = 1).
                    position = (curParam.channelNum - 1) % cnt_channel_onepage;
                }else {
                    position = (curParam.channelNum - (cur_page * cnt_channel_onepage) - 1);
                }

                // The slot range is checked only for the per-slot parsers. The newer protocol uses
                // the single layerliveCtrl_M for all channels.
                if(!bNewWespProtocol){
                    if ((position < 0) || (position >= cnt_channel_onepage)) {
                        return;
                    } else if (layerliveCtrl[position] == null) {
                        System.err.println("ctrlWebEye : is null");
                        return;
                    }

                }else {
                    if(layerliveCtrl_M == null){
                        System.err.println("ctrlWebEye : is null");
                        return;
                    }
                }

                if(bUseHWDecode) {
                    if(!bNewWespProtocol) {
                        if (layerliveCtrl[position].isResolutionMap == 1) {
                            layerliveCtrl[position].requestResolutionMap();
                        }
                    }else{
                        if (layerliveCtrl_M.isResolutionMap == 1) {
                            layerliveCtrl_M.requestResolutionMap();
                        }
                    }

                    if(!bNewWespProtocol) {
                        layerliveCtrl[position].requestStreamsInfo();
                    }else{
                        layerliveCtrl_M.requestStreamsInfo_M(request_chList);
                    }

                }else {
                    if(!bNewWespProtocol){
                        if (layerliveCtrl[position].isResolutionMap == 1) {
                            layerliveCtrl[position].requestResolutionMap();
                        }
                    }else{
                        if (layerliveCtrl_M.isResolutionMap == 1) {
                            layerliveCtrl_M.requestResolutionMap();
                        }
                    }

                    // A stream service is started only when win_dvr is non-zero.
                    if (curParam.win_dvr != 0) {
                        layerliveCtrl[position].startService(curParam);
                    }
                    if(!bNewWespProtocol) {
                        layerliveCtrl[position].requestStreamsInfo();
                    }else{
                        layerliveCtrl_M.requestStreamsInfo_M(request_chList);
                    }
                }
            } else {

                int position = 0;
                if(cur_page > 0){
                    position = current_channel_number - (cur_page * cnt_channel_onepage);
                }else{
                    position = current_channel_number;
                }
                if(position >= cnt_channel_onepage) {
                }

                if (layerliveCtrlSingle == null) {
                    return;
                }

                layerliveCtrlSingle.requestStreamsInfo();

                // Content info is requested only on the first login after a resume; the flag is
                // cleared here.
                if (bResume) {
                    bResume = false;

                    layerliveCtrlSingle.requestContentInfo();
                }

                if (layerliveCtrlSingle.isResolutionMap == 1) {
                    layerliveCtrlSingle.requestResolutionMap();
                }

            }
        } else {
            if (layerliveCtrlService == null) {
                return;
            }
            layerliveCtrlService.startServiceChannel(parm,channelNumber,Controller.current_channel_count);
            if (layerliveCtrlService.isResolutionMap == 1) {
                layerliveCtrlService.requestResolutionMap();
            }
            layerliveCtrlService.requestStreamsInfo();
        }
    }

    @Override
    public void loginFail(JWebEyeParm curParam, int error) {
        // Login failures are ignored in service-channel mode. Software decoding routes them
        // through a handler, with the error in what and arg2 and the channel in arg1. Hardware
        // decoding shows them at once.
        if (service_channel == 0) {
            Log.d("WebEye_ActChannelPicker_B", "loginFail error " + error + " channelNum " + curParam.channelNum);

            if (!bUseHWDecode) {
                Message msg1 =
                        connectionfailhandler.obtainMessage(error, curParam.channelNum, error, null);
                connectionfailhandler.sendMessage(msg1);
            } else {
                displayError(curParam.channelNum, error);
            }
        }
    }

    private void handleFailMessage(Message msg) {
        int thisChannelNumber = msg.arg1;

        // Same page mapping as the software slot in loginOK; failures for channels off the current
        // page are dropped.
        int channelIndex = thisChannelNumber
                - (cur_page * cnt_channel_onepage) - 1;
        if (channelIndex >= cnt_channel_onepage || channelIndex < 0) {
            return;
        }


        // Only software mode needs a grid name slot, so only there does a missing adapter or name
        // abort.
        if (!bUseHWDecode) {
            if (gia == null) {
                return;
            } else if (gia.myChannelName[channelIndex] == null) {
                return;
            }
        }

        switch (msg.what) {
            case 1:
                // Blocked IP
                if(!bUseHWDecode) {
                    gia.myChannelName[channelIndex] = thisChannelNumber + " " + "Blocked_IP";
                }
                break;
            case 2:
                // Max Connection , No User
                if(!bUseHWDecode) {
                    // Error 2 leaves channel 1's name unchanged.
                    if (thisChannelNumber != 1) {
                        gia.myChannelName[channelIndex] = thisChannelNumber + " " + "No_USER";
                    }
                }
                break;
            case 3:
                // Invalid Parameter. Monitor Fail
                if(!bUseHWDecode) {
                    gia.myChannelName[channelIndex] = "Invalid";
                }
                break;
            // Error 5 in single-channel view also stops PTZ before the error is shown.
            case 5:
                if (single_channel == 1) {
                    ptzButtonClicked = 0;
                    PTZStop();
                }
                displayError(thisChannelNumber, 5);
                break;
            default:
                displayError(thisChannelNumber, msg.what);
                break;
        }

    }

    /**
     * PTZmode 4 is what the column buttons test to tear the PTZ window down.
     */
    private void handlePTZStartMessage(Message msg) {
        setLayout(32);
        PTZmode = 4;
    }


    /**
     * This is the maximum digital zoom factor, and it sets the smallest crop as the source size
     * divided by this value.
     */
    private static int DZOOM_MAX = 4;
    private boolean bStreamChanged = false;
    private boolean bUseFPS;
    private int nFrameCount;
    private long lPrevTick;
    private boolean isPendingProcessing;

    @Override
    public void displayError(int ch, int error) {
        // The pending code returns before any per-channel indexing, so 900 is never used as an
        // array index. This branch is outside the try, so pendingDialog and pendingAlert must
        // already exist.
        if (ch == 900) //Pending
        {
            if (error == 902) { //Pending OK
                if (pendingDialog.isShowing())
                    viewPendingCounter(false,10000);
            } else if (!isPendingProcessing && !pendingDialog.isShowing()) {
                viewPendingCounter(true,10000);
            } else if (isPendingProcessing && pendingAlert.isShowing()) {
            }
            return;
        }

        Log.e("WebEye_ActChannelPicker_B", "PICKER displayError" + ch + "=====" + Integer.toString(error, 16));
        // In software decode, any error in single view closes the AI display before the error code
        // is examined.
        if (bUseHWDecode == false) {
            if (single_channel == 1) {
                setAiClose();
            }
        }

        // This is the position within the visible page, with ch counted from 1. For example, ch 7
        // with 4 channels per page on page 1 gives 2. A channel outside the current page gives an
        // index outside the grid array, which the ArrayIndexOutOfBoundsException catch below
        // absorbs.
        int monPos = ((ch - (cur_page * cnt_channel_onepage)) - 1);
        int channelIndex = ch - 1;

        // These catches absorb flag arrays that are not yet created and channel numbers outside
        // their range.
        try {
            switch (error) {
                // channel is disabled
                case 65537:
                case 69634: {
                    disabledFlag[ch - 1] = 1;

                    if (service_channel == 1 || single_channel == 1) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        // arg1 is 1 only when the disabled channel is the one currently shown
                        // alone, either in single view or in service view with one channel.
                        if (single_channel == 1 || (service_channel == 1 && Controller.current_channel_count == 1)) {
                            if (current_channel_number == ch) {
                                msg.arg1 = 1;
                            } else {
                                msg.arg1 = 0;
                            }
                        } else {
                            msg.arg1 = 0;
                        }
                        handler.sendMessage(msg);
                    } else {
                        if (bUseTextureView) {
                            Message msg = Message.obtain(handler, 19, ch, 3);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            if (nVideoout == 1) {
                                // With nVideoout set to 1, each placeholder is a scaled RGB_565
                                // copy sized by column_size. Otherwise the shared bitmap itself is
                                // stored in the slot.
                                final Bitmap disabled_text = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth() / column_size, bmpDisabledChannel.getHeight() / column_size, false);
                                final Bitmap bmp = disabled_text.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = bmpDisabledChannel;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                    break;
                }

                // channel cannot be used
                case 5: {
                    cannotUseFlag[channelIndex] = 1;

                    if (service_channel == 1 || single_channel == 1) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    } else {
                        if (bUseTextureView) {
                            int pagePos = 0;
                            // Index 0 maps to position 0 without the modulo. For example, index 5
                            // with 4 per page gives position 1.
                            if (channelIndex != 0)
                                pagePos = channelIndex % cnt_channel_onepage;
                            try {
                                // Only the first report per channel sends messages 21 and 19; a
                                // repeat breaks out of the switch. If the array is null, every
                                // report sends them. If the index is out of range, the exception
                                // is caught and the messages are still sent.
                                if (unAuthRightFlagCount != null) {
                                    if (unAuthRightFlagCount[channelIndex] != 1)
                                    {
                                        unAuthRightFlagCount[channelIndex] = 1;
                                        Log.d("WebEye_ActChannelPicker_B", "ERR_UNAUTH_RIGHT CH : " + unAuthRightFlagCount[channelIndex] + " CH Num " + ch);
                                    }
                                    else
                                    {
                                        break;
                                    }
                                }
                            } catch (IndexOutOfBoundsException e)
                            {
                                e.printStackTrace();
                            }
                            Message msg = Message.obtain(handler, 21, channelIndex, pagePos);
                            // Message 21 is delayed 200 ms, while 19 below is sent at once.
                            handler.sendMessageDelayed(msg, 200);
                            Message msg2 = Message.obtain(handler, 19, ch, 2);
                            handler.sendMessage(msg2);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;

                            if (nVideoout == 1) {
                                final Bitmap cannot_use_text2 = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                final Bitmap bmp = cannot_use_text2.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = cannot_use_text;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void displayImage(Bitmap img, boolean running, int ch, boolean bNoSignal, byte[] aiDatas, long current_time, long current_timezone, boolean current_dstnow, int width, int height) {
        Log.e("PPPDDD_","response packet decode displayImage monNum "+ch+" running "+running+" bNoSignal "+bNoSignal);
        int monPos;

        if (bIsFling) {
            bIsFling = false;
        }
        if (bStreamChanged)
            bStreamChanged = false;

        // Single and service views bypass the grid entirely. AI data is applied only while there
        // is signal.
        if (service_channel == 1 || single_channel == 1) {
            displayServiceChannel(img, running, ch);
            if (!bNoSignal) {
                setAiData(aiDatas);
            } else {
                setAiClose();
            }
            return;
        }

        // Hardware decode takes the position from the channel alone, while software decode
        // subtracts the current page. For ch 7 with 4 per page, both give 2 on page 1. On page 0
        // software decode gives 6, which the range check below rejects.
        if (bUseHWDecode) {
            monPos = (ch - 1) % cnt_channel_onepage;
        } else {
            monPos = ch - 1 - cur_page * cnt_channel_onepage;
        }

        // refresh_count wraps back to 0 once it reaches 5.
        if(refresh_count >= 5)
            refresh_count = 0;

        // Frames for channels that are not on the visible page are dropped here.
        if (monPos < 0 || monPos >= cnt_channel_onepage) {
            Log.e("WebEye_ActChannelPicker_B", "!!!!!!!!!!Display Image : Channel Picker" + ch + " error =====");
            return;
        }
        singleChannelTaskTimer(monPos, 0, true);

        if (bUseTextureView) {
            // 2 means not running, 1 means no signal, and 0 means a normal frame. Not running
            // takes precedence over no signal.
            int value = 0;
            if (!running) {
                value = 2;
            } else if (bNoSignal) {
                value = 1;
            }
            Message msg = Message.obtain(handler, 19, ch, value);
            handler.sendMessage(msg);
        } else {
            try {
                Message msg = handler.obtainMessage();

                // With no image, the slot gets the no-video text while the stream is running, and
                // the cannot-use text otherwise.
                if (img == null) {
                    if (gia.myImage[monPos] != null) {

                        synchronized (gia.myImage[monPos]) {
                            gia.myImage[monPos] = null;
                            if (running) {
                                if (nVideoout == 1) {
                                    final Bitmap novideo_text2 = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                    final Bitmap bmp = novideo_text2.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                } else {
                                    gia.myImage[monPos] = novideo_text;
                                }
                            } else {
                                if (nVideoout == 1) {
                                    final Bitmap cannot_use_text2 = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                    final Bitmap bmp = cannot_use_text2.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                } else {
                                    gia.myImage[monPos] = cannot_use_text;
                                }
                            }
                        }
                    } else {
                        if (running) {
                            if (nVideoout == 1) {
                                final Bitmap novideo_text2 = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                final Bitmap bmp = novideo_text2.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = novideo_text;
                            }
                        } else {
                            if (nVideoout == 1) {
                                final Bitmap cannot_use_text2 = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                final Bitmap bmp = cannot_use_text2.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = cannot_use_text;
                            }
                        }
                    }
                } else {

                    // Frames more than twice as wide as they are tall are stretched to double
                    // height. For example, 1280x360 becomes 1280x720.
                    if (img.getWidth() > img.getHeight() * 2) {
                        if (gia.myImage[monPos] == null) {
                            final Bitmap disp_text2 = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            gia.myImage[monPos] = disp_text2;
                        } else {
                            synchronized (gia.myImage[monPos]) {
                                final Bitmap disp_text2 = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                                gia.myImage[monPos] = disp_text2;
                            }
                        }
                    } else {
                        if (gia.myImage[monPos] != null) {

                            synchronized (gia.myImage[monPos]) {

                                if (nVideoout == 1) {
                                    final Bitmap bit = scalebitmap(img, gia.myViewItem[monPos], monPos);
                                    final Bitmap bmp = bit.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                } else if ((float) img.getWidth() / img.getHeight() < 1.7F && cnt_channel > 1) {
                                    int w = gia.myViewItem[monPos].getWidth();
                                    int h = gia.myViewItem[monPos].getHeight();

                                    // Before layout the cell reports a size of 0, and
                                    // createScaledBitmap throws for a zero size. The image's own
                                    // size is used instead.
                                    if (w <= 0 || h <= 0) {
                                        w = img.getWidth();
                                        h = img.getHeight();
                                    }
                                    Bitmap temp = Bitmap.createScaledBitmap(img, w, h, false);
                                    final Bitmap bmp = temp.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                    temp.recycle();
                                    temp = null;
                                } else
                                    gia.myImage[monPos] = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            gia.myImage[monPos] = Bitmap.createBitmap(img);
                        }
                    }
                }

                getChannelName(monPos, ch);
                msg.what = 1;

                    handler.sendMessage(msg);
            } catch (NullPointerException e) {
                Log.e("WebEye_ActChannelPicker_B", "Picker NullPointerException : ", e);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("WebEye_ActChannelPicker_B", "Picker ArrayIndexOutOfBoundsException : ", e);
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_B", "Picker ArrayIndexOutOfBoundsException : ", e);
            }
        }
    }

    public void setBitmap(Bitmap buffer, SurfaceHolder mHolder, Canvas c, JWebEyeParm monitor_parm) {
        int nWidth;
        int nHeight;
        // A null or recycled buffer cannot be drawn, so the frame is skipped before the canvas is
        // locked.
        if (buffer == null || buffer.isRecycled()) {
            Log.e("WebEye_ActChannelPicker_B", "Bitmap image not valid");
            return;
        }
        // The first call only prepares the rects, and this frame is not drawn.
        if (src == null || dst == null) {
            setRectServiceChannel(monitor_parm);
            Log.e("WebEye_ActChannelPicker_B", "setRect");
            return;
        }
        // Setup is redone only when both width and height of the view differ from dst. A change in
        // one dimension alone is not caught here.
        if (imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) {
            setRectServiceChannel(monitor_parm);
        } else if (buffer.getWidth() != src.width() && buffer.getHeight() != src.height()) {
            RefreshRect(buffer.getWidth(), buffer.getHeight());
            return;
        }

        // Every path after a successful lock must call unlockCanvasAndPost exactly once: the early
        // return for a negative crop origin, the zoom return, and the shared unlock at the end. A
        // path that returns without it leaves the surface locked.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }
        getChannelName(0, current_channel_number);

        if (dZoom_useable && is_zoomed) {
            // The crop may not be smaller than 1/DZOOM_MAX of the source, so zoom is capped at
            // DZOOM_MAX times. For example, 1920x1080 with 4 gives a minimum crop of 480x270. If
            // either dimension is too small, both are reset.
            if (img_width < src.width() / DZOOM_MAX || img_height < src.height() / DZOOM_MAX) {
                img_width = src.width() / DZOOM_MAX;
                img_height = src.height() / DZOOM_MAX;
            }
            // The window is clamped to the top-left first and then pulled back from the right and
            // bottom. A crop wider or taller than the buffer ends with a negative origin, which
            // the check below rejects.
            if (img_x < 0) {
                img_x = 0;
            }
            if (img_y < 0) {
                img_y = 0;
            }
            if (img_x + img_width > buffer.getWidth()) {
                img_x = buffer.getWidth() - img_width;
            }
            if (img_y + img_height > buffer.getHeight()) {
                img_y = buffer.getHeight() - img_height;
            }

            if (img_x < 0 || img_y < 0) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Image Zoom In/Out Failed~!!!");
                mHolder.unlockCanvasAndPost(canvas);
                return;
            }

            if (zoomed_image != null) {
                zoomed_image.recycle();
                zoomed_image = null;
            }

            // createBitmap throws when the window falls outside the buffer. The crop is then null,
            // and drawing falls through to the unzoomed full frame.
            try {
                zoomed_image = Bitmap.createBitmap(buffer, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Exception : ", e);
                zoomed_image = null;
            }

            if (zoomed_image != null) {
                Rect mSrc = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(zoomed_image, mSrc, dst, null);
                drawZoomMap(canvas);
                mHolder.unlockCanvasAndPost(canvas);
                // The crop is recycled right after posting, because the canvas is already drawn.
                zoomed_image.recycle();
                zoomed_image = null;
                return;
            } else {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Error : Zoomed Image is null");
            }
        }

        nWidth = buffer.getWidth();
        nHeight = buffer.getHeight();

        canvas.drawColor(0xFF000000);

        try {
            // Only right and bottom follow the buffer size, so left and top keep their values.
            if (src.width() != nWidth || src.height() != nHeight) {
                src.right = nWidth;
                src.bottom = nHeight;
            }
            synchronized (buffer) {
                // With one channel, the frame is drawn only while that channel has signal;
                // otherwise the black fill stays. current_channel_number counts from 1.
                if (Controller.current_channel_count == 1) {
                    if (signalFlag[current_channel_number - 1] == 1) {
                        canvas.drawBitmap(buffer, src, dst, null);
                    }
                } else {
                    canvas.drawBitmap(buffer, src, dst, null);
                }
            }

            TextPaint p = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Any density value other than the listed buckets, including in-between ones, gets
            // size 40.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    p.setTextSize(10);
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    p.setTextSize(15);
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    p.setTextSize(20);
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    p.setTextSize(25);
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    p.setTextSize(35);
                    break;
                default:
                    p.setTextSize(40);
                    break;
            }
            p.setARGB(255, 255, 255, 255);
            p.setTypeface(Typeface.DEFAULT);
            p.setStyle(Paint.Style.FILL);

            // Frames are counted over one-second windows and the rate is logged. The division text
            // is drawn the same way in both branches.
            if (bUseFPS) {
                if (lPrevTick == 0) {
                    lPrevTick = System.currentTimeMillis();
                }
                nFrameCount++;
                if (System.currentTimeMillis() - lPrevTick >= 1000) {
                    Log.i("WebEye_ActChannelPicker_B", String.format("%dfps", nFrameCount));
                    nFrameCount = 0;
                    lPrevTick = System.currentTimeMillis();
                }
                canvas.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, p);
            } else {
                canvas.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, p);
            }

            // channelNumber holds channel numbers counted from 1, so each flag array is indexed
            // with the number minus 1.
            for (int i = 0; i < Controller.current_channel_count; i++) {
                int channelIndex = channelNumber[i];
                // An overlay is drawn only while bDraw is set and the channel has no signal,
                // cannot be used, or is disabled. Disabled takes priority over cannot-use, which
                // takes priority over no video.
                if (bDraw && (signalFlag[channelIndex - 1] == 0 || cannotUseFlag[channelIndex - 1] == 1 || disabledFlag[channelIndex - 1] == 1)) {
                    Rect rect = getChannelRect(i);
                    TextPaint p2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);

                    switch (metrics.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            p2.setTextSize(10);
                            break;

                        case DisplayMetrics.DENSITY_MEDIUM:
                            p2.setTextSize(15);
                            break;

                        case DisplayMetrics.DENSITY_HIGH:
                            p2.setTextSize(20);
                            break;

                        case DisplayMetrics.DENSITY_XHIGH:
                            p2.setTextSize(25);
                            break;

                        case DisplayMetrics.DENSITY_XXHIGH:
                            p2.setTextSize(35);
                            break;
                        default:
                            p2.setTextSize(40);
                            break;
                    }
                    p2.setARGB(255, 255, 255, 255);
                    p2.setTypeface(Typeface.DEFAULT);
                    p2.setStyle(Paint.Style.FILL);

                    String text = "";
                    if (disabledFlag[channelIndex - 1] == 1) {
                        text = getString(R.string.settings_disabled);
                    } else if (cannotUseFlag[channelIndex - 1] == 1) {
                        text = getString(R.string.CannotUse);
                    } else {
                        text = getString(R.string.NoVideo);
                    }
                    int h, w;
                    h = (int) Math.ceil(p2.getTextSize());
                    w = (int) Math.ceil(p2.measureText(text));

                    // drawText takes the baseline, so adding h centres the text box vertically.
                    // For example, a 400x300 rect at the origin with text 100 wide and 40 high
                    // gives x 150 and y 170.
                    int x2 = rect.left + (rect.width() - w) / 2;
                    int y2 = rect.top + h + (rect.height() - h) / 2;
                    canvas.drawText(text, x2, y2, p2);
                }
            }
        } catch (NullPointerException e) {
            Log.e("WebEye_ActChannelPicker_B", "NullPointerException draw bitmap failed", e);
        } catch (RuntimeException e) {
            Log.e("WebEye_ActChannelPicker_B", "RuntimeException draw bitmap failed", e);
        } catch (Exception ex) {
            Log.e("WebEye_ActChannelPicker_B", "creating bitmap image failed", ex);
        }
        mHolder.unlockCanvasAndPost(canvas);
    }





	private byte[]					displayAiData;			// copy of AI data for single channel (for oom)




	private int						maxScrollX;


	// variable for Resolution


	
	private boolean 				bUseAi;
	private QuickAction.OnActionItemClickListener menuAI_Clicked;
	



	
	   


	public void setBitmapSingle( Bitmap img,
								 SurfaceHolder mHolder, Canvas canvas, JWebEyeParm param )
	{

		if( ( img == null ) || ( img != null && img.isRecycled( ) ) )
		{
			Log.e( "WebEye_ActChannelPicker_B", "Bitmap image not valid" );
			return;
		}
		/* rects as they were when this frame arrived */
		Rect src = this.src;
		Rect dst = this.dst;
		// With no rects yet, this frame is only used to build them and is not drawn.
		if( src == null || dst == null )
		{
			setRectServiceChannel( param );
			return;
		}
		else if( imageView.getWidth( ) != dst.width( ) && imageView.getHeight( ) != dst.height( ) )
		{ /* surface size change, ex) Orientation changed */
			setRectServiceChannel( param );
		}
		else if( img.getWidth( ) != src.width( ) && img.getHeight( ) != src.height( ) )
		{ /* Source bitmap size changed. ex) Multi to single */
			long currentTimeMillis = System.currentTimeMillis( );
			// For 1500 ms after bMultitoSingle_timer, frames of the new size are drawn with the
			// old rects rather than rebuilding them on every frame.
			if( ( currentTimeMillis - bMultitoSingle_timer ) > 1500 )
			{
				Log.d( "WebEye_ActChannelPicker_B", "bMultitoSingle_timer : " + ( currentTimeMillis - bMultitoSingle_timer ) );
				RefreshRect( img.getWidth( ), img.getHeight( ) );
				return;
			}
		}
		Canvas c = mHolder.lockCanvas( );
		if( null == c )
		{
			Log.e( "WebEye_ActChannelPicker_B", "lockCanvas fail" );
			return;
		}
		getChannelName( 0, current_channel_number );
		TextPaint paintTxt = new TextPaint( Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG );
		DisplayMetrics metrics = new DisplayMetrics( );
		getWindowManager( ).getDefaultDisplay( ).getMetrics( metrics );
		// Text size is picked per exact density bucket. Any density not listed, including tvdpi
		// and xxxhdpi, falls to 40.
		switch( metrics.densityDpi )
		{
			case 120: // for LDPI-Devices
				paintTxt.setTextSize( 10 );
				break;
			case 160: // for MDPI-Devices
				paintTxt.setTextSize( 15 );
				break;
			case 240: // for HDPI-Devices
				paintTxt.setTextSize( 20 );
				break;
			case 320: // for XHDPI-Devices
				paintTxt.setTextSize( 25 );
				break;
			case 480: // for XXHDPI-Devices
				paintTxt.setTextSize( 35 );
				break;
			default:
				paintTxt.setTextSize( 40 );
		}
		paintTxt.setARGB( 255, 255, 255, 255 );
		paintTxt.setTypeface( Typeface.DEFAULT );
		paintTxt.setStyle( Paint.Style.FILL );
		if( dZoom_useable && is_zoomed )
		{
			/* for Zoomed Image */
			if( img_width < ( src.width( ) / ChannelPickerB.DZOOM_MAX )
					|| img_height < ( src.height( ) / ChannelPickerB.DZOOM_MAX ) )
			{
				img_width = src.width( ) / ChannelPickerB.DZOOM_MAX;
				img_height = src.height( ) / ChannelPickerB.DZOOM_MAX;
			}
			if( img_x < 0 )
				img_x = 0;
			if( img_y < 0 )
				img_y = 0;
			if( ( img_x + img_width ) > img.getWidth( ) )
				img_x = img.getWidth( ) - img_width;
			if( ( img_y + img_height ) > img.getHeight( ) )
				img_y = img.getHeight( ) - img_height;
			// A window larger than the bitmap still leaves a negative origin after clamping, so
			// the frame is dropped. The canvas must still be posted so the surface stays unlocked.
			if( img_x < 0 || img_y < 0 )
			{
				WebEye.NSLog.e( "WebEye_ActChannelPicker_B", "Image Zoom In/Out Failed~!!!" );
				mHolder.unlockCanvasAndPost( c );
				return;
			}
			if( zoomed_image != null )
			{
				zoomed_image.recycle( );
				zoomed_image = null;
			}

			try
			{
				zoomed_image = Bitmap.createBitmap( img, (int) img_x,
						(int) img_y, (int) img_width, (int) img_height );
			}
			catch( Exception e )
			{
				WebEye.NSLog.e( "WebEye_ActChannelPicker_B", "Exception : ", e );
				zoomed_image = null;
			}

			if( zoomed_image != null )
			{
				Rect picted_src = new Rect( 0, 0, zoomed_image.getWidth( ),
						zoomed_image.getHeight( ) );
				c.drawColor( Color.BLACK );
				c.drawBitmap( zoomed_image, picted_src, this.dst, null );
				c.drawText( mDivisionText, Utility.dpToPx( 5 ),
						singleHeaderBar.getHeight( ) + 50, paintTxt );
				/* draw zoomed map */
				drawZoomMap( c );
				mHolder.unlockCanvasAndPost( c );
				// The zoomed crop is drawn and posted before it is recycled, and it is rebuilt
				// from img on every frame.
				zoomed_image.recycle( );
				zoomed_image = null;
				return;
			}
			/* no zoomed image: fall back to the full image */
			WebEye.NSLog.e( "WebEye_ActChannelPicker_B", "Error : Zoomed Image is null" );
		}
		// Reached either without zoom or when the zoomed crop could not be created. In the second
		// case the full image is drawn.
		int img_w = 0;
		int img_h = 0;
		img_w = img.getWidth( );
		img_h = img.getHeight( );
		c.drawColor( Color.BLACK );
		try
		{
			if( src.width( ) != img_w || src.height( ) != img_h )
			{
				src.right = img_w;
				src.bottom = img_h;

			}

			if( Controller.current_channel_count == 1 )
			{
				// signalFlag is indexed by the 1-based channel number minus one. Without signal,
				// only the black fill and the text are drawn.
				if( signalFlag[current_channel_number - 1] == 1 )
				{
					// With nVideoout 1 the bitmap is drawn into the rect from scalebitmapSingle()
					// instead of dst.
					if( nVideoout == 1)
					{
						this.src = new Rect( 0, 0, img.getWidth( ), img.getHeight( ) );
						c.drawBitmap( img, src, scalebitmapSingle( ), null );
					}
					else
							c.drawBitmap( img, src, dst, null );
				}
			}
			else
			{
				if( nVideoout == 1 )
				{
					this.src = new Rect( 0, 0, img.getWidth( ), img.getHeight( ) );
					c.drawBitmap( img, src, scalebitmapSingle( ), null );
				}
				else
					c.drawBitmap( img, src, dst, null );
			}
			if( bUseFPS )
			{
				if( lPrevTick == 0 )
				{
					lPrevTick = System.currentTimeMillis( );
				}
				++nFrameCount;
				if( System.currentTimeMillis( ) - lPrevTick >= 1000 )
				{
					Log.i( "WebEye_ActChannelPicker_B", String.format( "%dDisplay Single fps", nFrameCount ) );
					nFrameCount = 0;
					lPrevTick = System.currentTimeMillis( );
				}
				c.drawText( mDivisionText, Utility.dpToPx( 5 ), singleHeaderBar.getHeight( ) + 50, paintTxt );
			}
			else
				c.drawText( mDivisionText, Utility.dpToPx( 5 ), singleHeaderBar.getHeight( ) + 50, paintTxt );
		}
		catch( Exception e )
		{
			Log.e( "WebEye_ActChannelPicker_B", "creating bitmap image failed", e );
		}
		// This is outside the try block, so the canvas is posted even when drawing throws.
		mHolder.unlockCanvasAndPost( c );
	}

	private void displayServiceChannel( Bitmap img, boolean isClosing, int index )
	{
		try
		{
			if( img != null && !img.isRecycled( ) )
			{
				if( service_channel == 1 ){
					index = current_channel_number;
					singleChannelTaskTimer( 0, 0, true );
				}
				else
				{
					// This is a slot number within the current page. With HW decoding, index 6 and
					// 4 channels per page give (6-1)%4 = 1. Otherwise, channel 6 on page 1 gives
					// 6-1*4 = 2.
					int g_channel;
					if( bUseHWDecode == true )
						g_channel = ( index - 1 ) % cnt_channel_onepage;
					else
					{
						if( cur_page > 0 )
							g_channel = current_channel_number - cur_page * cnt_channel_onepage;
						else
							g_channel = current_channel_number;
					}
					singleChannelTaskTimer( g_channel, g_channel, true );
				}
				// Only the channel currently shown continues to build displayimage and post a
				// message.
				if( index != current_channel_number )
					return;
				Message msg = handler.obtainMessage( );
				if( img == null )
				{
					msg.what = 3;

					if( !isClosing ){
						if( single_channel == 1 ||
								( service_channel == 1 && Controller.current_channel_count == 1 ) )
						{
							cannotUseFlag[index - 1] = 1;
						}
					}
				}
				else
				{ /*
					 * create displayimage
					 */
					if( img.getWidth( ) > img.getHeight( ) * 2 )
					{
						if( displayimage == null )
						{
							displayimage = Bitmap.createScaledBitmap( img,
									img.getWidth( ), img.getHeight( ) * 2, false );
						}
						else
						{
							// The old bitmap is locked while it is recycled and replaced, so code
							// that locks on it does not see it mid-recycle.
							synchronized( displayimage )
							{
								displayimage.recycle( );
								displayimage = null;
								displayimage = Bitmap.createScaledBitmap(
										img, img.getWidth( ),
										img.getHeight( ) * 2, false );
							}
						}
						msg.what = 1;
					}
					else
					{
						if( displayimage != null )
						{
							synchronized( displayimage )
							{
								displayimage.recycle( );
								displayimage = null;
								displayimage = img.copy(
										Bitmap.Config.RGB_565, true );
							}
						}
						else
						{
							displayimage = Bitmap.createBitmap( img );
						}
						msg.what = 1;
					}

					if( img != null )
					{
						/*
						 * if displayimage and img are the same bitmap, then
						 * make displayimage in another bitmap
						 */
						if( displayimage.equals( img ) )
						{
							displayimage = img.copy( Bitmap.Config.RGB_565, true );
						}
					}
				}
				handler.sendMessage( msg );
			}
		}
		catch( NullPointerException e2 )
		{
			Log.e( "WebEye_ActChannelPicker_B", "NullPointerException : ", e2 );
		}
		catch( Exception e3 )
		{
			Log.e( "WebEye_ActChannelPicker_B", "Exception : ", e3 );
		}
	}

	private void setAiData( byte[] Data )
	{
		try
		{
			if( Data != null )
			{
				if( displayAiData != null )
					displayAiData = null;
				displayAiData = new byte[Data.length];
				// displayAiData ends up referring to the caller's array, so later changes by the
				// caller are visible here.
				displayAiData = Data;
			}
			else
			{
				displayAiData = null;
			}
		}
		catch( NullPointerException e2 )
		{
			e2.printStackTrace( );
		}
		catch( ArrayIndexOutOfBoundsException e1 )
		{
			e1.printStackTrace( );
		}
		catch( Exception e3 )
		{
			e3.printStackTrace( );
		}
	}

	private void setAiDataDraw( byte[] Data )
	{
		try
		{

			// The AI overlay is drawn only for software-decoded single-channel display. Every
			// other path clears bUseAi and closes the overlay.
			if( !bUseHWDecode )										/* if HW-decoding, no AI overlay */
			{
				if( single_channel == 1 )
				{
					if( Data != null )
					{
						if( aiBindingBoxView.bAiBindingShow == true
								&& aiBindingBoxView != null )
						{
							// While zoomed, boxes would not line up with the cropped image, so the
							// overlay is closed instead.
							if( is_zoomed ){
								setAiClose( );
								return;
							}
							if( !aiBindingBoxView.bDrawImage )
								return;
							if( aiBindingBoxView.data != null )
								aiBindingBoxView.data = null;
							aiBindingBoxView.data = new byte[Data.length];
							aiBindingBoxView.data = Data;
							if( dst == null )
								aiBindingBoxView.recvInformation( null,
										display_width, display_height );
							else
								aiBindingBoxView.recvInformation( dst,
										display_width, display_height );

						}
						else
							setAiClose( );

						// bUseAi is set whenever AI data arrives, even with the overlay hidden, so
						// the AI button opens the menu rather than showing the toast.
						bUseAi = true;
					}
					else
					{
						bUseAi = false;
						setAiClose( );
					}
				}
				else
				{
					bUseAi = false;
					setAiClose( );
				}
			}
			else
			{
				bUseAi = false;
				setAiClose( );
			}
		}
		catch( NullPointerException e2 )
		{
			e2.printStackTrace( );
		}
		catch( ArrayIndexOutOfBoundsException e1 )
		{
			e1.printStackTrace( );
		}
		catch( Exception e3 )
		{
			e3.printStackTrace( );
		}
	}

	/**
	 * The close runs on the UI thread and only when the overlay is not already closed and one
	 * channel is shown.
	 */
	private void setAiClose( )
	{
		if( aiBindingBoxView != null  )
		{
			if( aiBindingBoxView.bClose == false && single_channel == 1 )
				runOnUiThread( new Runnable( )
				{
					@Override
					public void run( )
					{
						aiBindingBoxView.close( );
						closeAiMenu( );
					}
				} );
		}
	}

	private void closeAiMenu( )
	{
		if( menuAI != null )
		{
			if( menuAI.IsShow( ) )
				menuAI.close( );
		}
	}

	private void initializeAiMenu( )
	{
		if( menuAI != null )
			menuAI = null;

		// Item id 0 shows the overlay and id 1 hides it. The listener set below receives these
		// ids.
		ActionItem menu_show = new ActionItem(0, mypoint.getString( R.string.TitleAiTextShow ), null );
		ActionItem menu_close = new ActionItem(1, mypoint.getString( R.string.TitleAiTextHide ), null );

		if( menuAI == null )
			menuAI = new QuickAction( this, 1 );
		menuAI.addActionItem( menu_show );
		menuAI.addActionItem( menu_close );
		if( menuAI != null )
			menuAI.setOnActionItemClickListener( menuAI_Clicked );
	}

	public void btnAi( View v )
	{
		try
		{
			// Without AI data received, pressing the button only shows a toast.
			if( !bUseAi )
			{
				Toast.makeText(pickerContext, getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}
			if( aiBindingBoxView != null )
			{
				if( single_channel == 1 )
				{
					if( !menuAI.IsShow( ) )
					{
						menuAI.show( v );
					}
					else
					{
						menuAI.close( );
					}
				}
			}
		}
		catch( NullPointerException e2 )
		{
			e2.printStackTrace( );
		}
		catch( IllegalStateException e1 )
		{
			e1.printStackTrace( );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
	}

	private void setAiScroll( final int orientation ){
		runOnUiThread( new Thread( new Runnable( ){
			@Override
			public void run( )
			{
					// This is the scrollable overflow, content width minus viewport width. A value
					// of 0 or less means everything fits and both arrows are hidden.
					maxScrollX = aiOverlay_scroll.getChildAt( 0 ).getMeasuredWidth( ) - aiOverlay_scroll.getMeasuredWidth( );
					// After an orientation change the scroll returns to the start. Landscape
					// forces no scrolling, and the flag is cleared so this happens once.
					if( bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE )
					{
						maxScrollX = 0;
						aiOverlay_scroll.scrollTo( 0, 0 );
						bAiOrientationChange = false;
					}
					else if(bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						maxScrollX = 10;
						aiOverlay_scroll.scrollTo( 0, 0 );
						bAiOrientationChange = false;
					}
					if( maxScrollX <= 0 ){
						if( aiLeft_arrow.getVisibility( ) == View.VISIBLE )
							aiLeft_arrow.setVisibility( View.GONE );
						if( aiRight_arrow.getVisibility( ) == View.VISIBLE )
							aiRight_arrow.setVisibility( View.GONE );
						return;
					}
					// The left arrow is hidden at the start and the right arrow at the end. In
					// between, both are shown.
					if( aiOverlay_scroll.getScrollX( ) == 0 ){
						if( aiLeft_arrow.getVisibility( ) == View.VISIBLE )
							aiLeft_arrow.setVisibility( View.GONE );
						if( aiRight_arrow.getVisibility( ) == View.GONE )
							aiRight_arrow.setVisibility( View.VISIBLE );
					}
					else if( aiOverlay_scroll.getScrollX() == maxScrollX ){
						if( aiLeft_arrow.getVisibility( ) == View.GONE )
							aiLeft_arrow.setVisibility( View.VISIBLE );
						if( aiRight_arrow.getVisibility( ) == View.VISIBLE )
							aiRight_arrow.setVisibility( View.GONE );
					}
					else {
						if( aiLeft_arrow.getVisibility( ) == View.GONE )
							aiLeft_arrow.setVisibility( View.VISIBLE );
						if( aiRight_arrow.getVisibility( ) == View.GONE )
							aiRight_arrow.setVisibility( View.VISIBLE );
				}
			}
		} ) );
	}

	private void bitmapResolution( int index )
	{
		int idx = 0;
		int resolution = 0;
		try
		{
			idx = index;
			// The index is clamped into the page. For example, index 5 with 4 per page uses slot
			// 3. With 0 per page, the result is slot 0.
			if( idx >= cnt_channel_onepage )
				idx = cnt_channel_onepage - 1;
			if( idx < 0 )
				idx = 0;
			// layerlive Object link
			if( idx >= 0 )
			{
				// Resolution Setting
				if( layerliveCtrl != null
						&& layerliveCtrl[idx] != null
						&& layerliveCtrl[idx].resolutionlist_ratio != null )
				{
					if( layerliveCtrl[idx].ch_streamlist != null
							&& layerliveCtrl[idx].ch_streamlist.size( ) > 0 )
					{
						// The resolution code comes from the channel's stream list when it has
						// one, otherwise from streams. Both are indexed by stream_num.
						resolution = Integer.parseInt( layerliveCtrl[idx].ch_streamlist.get( stream_num ).first );
					}
					else
					{
						if( streams[stream_num] != null )
							resolution = (int) streams[stream_num].resolution;
					}
					if(  layerliveCtrl[idx].resolutionlist != null
							&& layerliveCtrl[idx].resolutionlist.size( ) > 0 )
					{
						// resolutionlist and resolutionlist_ratio are read as parallel lists. The
						// last entry matching the code sets the ratio.
						for( int i = 0 ; i < layerliveCtrl[idx].resolutionlist_ratio.size( ) ;i++ ){
							if( resolution == Integer.parseInt( layerliveCtrl[idx].resolutionlist.get( i ).second ) )
							{
								ratioCX[idx] = Integer.parseInt(
										layerliveCtrl[idx].resolutionlist_ratio
										.get( i ).first );
								ratioCY[idx] = Integer.parseInt(
										layerliveCtrl[idx].resolutionlist_ratio
												.get( i ).second );
							}
						}
					}
				}
			}
		}
		catch( ArrayIndexOutOfBoundsException err )
		{
			err.printStackTrace( );
		}
		catch( IndexOutOfBoundsException err )
		{
			err.printStackTrace( );
		}
		catch( Exception err )
		{
			err.printStackTrace( );
		}
	}

    private static final int MSG_DRAW_IMAGE    = 1;
    private static final int MSG_DISCONNECT    = 2;
    private static final int MSG_NO_VIDEO      = 3;
    private static final int MSG_STREAM_INFO   = 5;
    private static final int MSG_IS_NET_ERROR  = 6;
    private static final int MSG_SINGLE_CHANNEL = 7;
    private static final int MSG_START         = 8;
    private static final int MSG_UPDATE_ALL = 16;    // gridview draw
    private static final int MSG_ADJUST_SIZE = 17;
    private static final int MSG_UPDATE_ORIENTATION = 18;
    private static final int MSG_FILLTEXT = 19;
    private static final int MSG_CLEAR_AND_START = 20;
    private static final int MSG_START_ONE = 21;
    private static final int MSG_NET_RECONNECT = 22;

    private static final String TAG = "WebEye_ActChannelPicker_B";














    private Handler handlerptz;
    private Handler streamHandle;


    /**
     * Sizes a frame for slot chidx from the stored stream size in ratioCX/ratioCY and the current
     * bounds of iv. A negative chidx uses slot 0. Before iv is laid out, the frame is scaled to
     * 1x1.
     */
    public Bitmap scalebitmap(Bitmap img, ImageView iv, int chidx) {
        Bitmap bmp = null;
        if(iv.getHeight() > 0 && iv.getWidth() > 0 && img != null) {
            int[] ImgSize = new int[2];
            int[] FrameSize = new int[2];
            double[] RectScale = new double[2];
            int RectWidth = -1;
            int RectHeight = -1;

            if(chidx < 0) {
                chidx = 0;
            }
            // Step-1 StreamSize
            FrameSize[0] = ratioCX[chidx];
            FrameSize[1] = ratioCY[chidx];

            // Step-2 get imageRectangle wxh
            ImgSize[0] = iv.getRight() - iv.getLeft();
            ImgSize[1] = iv.getBottom() - iv.getTop();

            // Step-3 get scale factor
            RectScale[0] = (double)ImgSize[0] / FrameSize[0];
            RectScale[1] = (double)ImgSize[1] / FrameSize[1];
            // A one-column grid trims a fifth of the view width from the fitted frame. Other
            // layouts trim an eighth.
            int maxScale = (column_size == 1) ? 5 : 8;

            // when resize byzoomIn
            if (FrameSize[0] < ImgSize[0] && FrameSize[1] < ImgSize[1]){
                // Frame 640x480 in a 1000x800 view with two columns (maxScale 8) is scaled by
                // height, 800/480 ≈ 1.667. That gives 1066x800, and the width is then cut by
                // 1000/8 = 125 to 941.
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[1]);
            } else if(FrameSize[0] < ImgSize[0] && FrameSize[1] > ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else if(FrameSize[0] > ImgSize[0] && FrameSize[1] < ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[0]);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else {
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            }
            bmp = Bitmap.createScaledBitmap(img, RectWidth, RectHeight, true);
        } else {
            bmp = Bitmap.createScaledBitmap(img, 1, 1, true);
        }
        return bmp;
    }


    public Rect scalebitmapSingle(){

        // current_channel_number is 1-based across all pages. It is turned into a 0-based slot on
        // the current page: with cur_page 1, 4 channels per page and channel 6, chkpage is 2 and
        // chidx is 1. A negative result falls back to slot 0.
        int chkpage = 1;
        if(cur_page > 0){
            chkpage = current_channel_number - (cur_page * cnt_channel_onepage);
        }else{
            chkpage = current_channel_number;
        }
        int chidx = chkpage - 1;
        if(chidx < 0){
            chidx = 0;
        }

        Rect bmpres = null;
        // Returns null until imageView has been laid out with a non-zero size.
        if(imageView.getHeight() > 0 && imageView.getWidth() > 0) {
            int[] ImgSize = new int[2];
            int[] FrameSize = new int[2];
            double[] RectScale = new double[2];
            int RectWidth = -1;
            int RectHeight = -1;

            // Step-1 StreamSize
            FrameSize[0] = ratioCX[chidx];
            FrameSize[1] = ratioCY[chidx];

            // Step-2 get imageRectangle wxh
            ImgSize[0] = dst.right - dst.left;
            ImgSize[1] = dst.bottom - dst.top;

            // Step-3 get scale factor
            RectScale[0] = (double)ImgSize[0] / FrameSize[0];
            RectScale[1] = (double)ImgSize[1] / FrameSize[1];
            int maxScale = (column_size == 1) ? 5 : 8;

            // when resize byzoomIn
            if (FrameSize[0] < ImgSize[0] && FrameSize[1] < ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[1]);
            } else if(FrameSize[0] < ImgSize[0] && FrameSize[1] > ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else if(FrameSize[0] > ImgSize[0] && FrameSize[1] < ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[0]);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else {
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            }
            // Centres the fitted frame inside dst by splitting the spare width and height evenly
            // on both sides. For dst 1000x800 and a 941x800 fit, divW is 29 and divH is 0.
            int divW = (ImgSize[0] - RectWidth)/2;
            int divH = (ImgSize[1] - RectHeight)/2;
            // dst itself is moved and resized and then returned, so no new Rect is made. A later
            // call measures ImgSize from the rectangle this call already centred.
            bmpres = dst;
            if(bmpres == null) {
                bmpres = new Rect();
            }
            bmpres.set(dst.left + divW, dst.top + divH, dst.left + divW + RectWidth, dst.top + divH + RectHeight);
        }
        return bmpres;
    }


    /**
     * chkpage is the 1-based channel number and indexes Utility.aryChname as chkpage-1. chidx is
     * the grid slot whose name is written. In service mode a name is set only when
     * Controller.current_channel_count is 1. With OSD off the text is empty. An empty stored name
     * becomes the Channel_ string plus the number. Lookup errors are printed and ignored.
     */
    private void getChannelName(int chidx, int chkpage){
        int chname = chkpage-1;

        if(chname < 0){
            return;
        }

        if(chidx < 0){
            return;
        }

        try{
            if(service_channel == 1){
                if(Controller.current_channel_count == 1) {
                    if(Utility.aryChname[chname] != null && Utility.aryChname.length >= chname) {
                        if(bOsd){
                            mDivisionText = Utility.aryChname[chname].toString();
                            if(mDivisionText.equals(""))
                                mDivisionText = mypoint.getString(R.string.Channel_) + chkpage;
                        }else{
                            mDivisionText = "";
                        }
                    }
                }
            }else{
                if(Utility.aryChname[chname] != null && Utility.aryChname.length >= chname) {
                    if (single_channel == 1) {
                        if(bOsd){
                            mDivisionText = Utility.aryChname[chname].toString();
                            if(mDivisionText.equals(""))
                                mDivisionText = mypoint.getString(R.string.Channel_) + chkpage;
                        }else {
                            mDivisionText = "";
                        }
                    } else {
                        // A slot with no name yet is left unchanged.
                        if (gia.myChannelName[chidx] == null) {
                            return;
                        }
                        if (bOsd){
                            gia.myChannelName[chidx] = Utility.aryChname[chname].toString();
                            if (gia.myChannelName[chidx].equals(""))
                                gia.myChannelName[chidx] = mypoint.getString(R.string.Channel_) + chkpage;
                        }
                        else
                            gia.myChannelName[chidx] = "";
                    }
                }
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
        }catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while btn1 is shown and PTZmode is 3, and only when the requested state differs
     * from the button's current one. WG_SMART uses switch icons with CENTER_INSIDE, the others PTZ
     * icons with FIT_CENTER.
     */
    private void handlePTZMessage(Message msg){
        boolean bEnable = (msg.arg1 == 1) ? true : false;
        if(btn1 != null && btn1.isShown() == true && PTZmode == 3) {
            if (btn1.isEnabled() == true) {
                if (bEnable == false) {
                    btn1.setEnabled(false);
                    if(Utility.this_pkname.equals("WG_SMART")){
                        btn1.setImageResource(R.drawable.switch_off);
                        btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        btn1.setAdjustViewBounds(false);
                    }else{
                        btn1.setImageResource(R.drawable.btn_ptz_disable);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        btn1.setAdjustViewBounds(true);
                    }
                }
            } else {
                if (bEnable == true) {
                    btn1.setEnabled(true);
                    if(Utility.this_pkname.equals("WG_SMART")){
                        btn1.setImageResource(R.drawable.switch_on);
                        btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        btn1.setAdjustViewBounds(false);
                    }else{
                        btn1.setImageResource(R.drawable.btn_ptz);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        btn1.setAdjustViewBounds(true);
                    }
                }
            }
        }
    }
    @Override
    public void onPTZEnable (int nMon, boolean bEnable){
        if(PTZmode == 3) {
            // The button is changed from handlerptz rather than from the caller's thread. arg1 is
            // 1 for enable, 0 for disable.
            Message dmsg = handlerptz.obtainMessage();
            dmsg.arg1 = (bEnable == true) ? 1 : 0;
            handlerptz.sendMessage(dmsg);
        }
    }


    @Override
    public void setStreamTransition(JWebEyeParm param){
        // The first stream matching both encoding type and resolution wins. Its index goes in arg1
        // and the channel number in arg2. With no match only an error is logged.
        for(int i = 0; i < streams.length; i++){
            if( streams[i].encoding_type == param.getEncType()
                    && streams[i].resolution == param.getResolution()){
                streamHandle.obtainMessage(-1, i, param.channelNum).sendToTarget();
                return;
            }
        }
        Log.e(TAG, "Error : Stream info not found");
    }
    private void handleStreamMessage(Message msg){
        streamChange(msg.arg1, msg.arg2, false);
    }

    @Override
    public Handler getHandler(){return handler;}
    @Override
    public void viewPendingCount(boolean onPending){
        viewPendingCounter(onPending,30000);
    }
    private void handleMessage(Message msg) {
        // Reset on every message. Only MSG_NO_VIDEO sets it back to true.
        dZoom_Novideo = false;
        switch (msg.what) {
            case MSG_START:
                processStartMsg();
                break;
            case MSG_DRAW_IMAGE:
                if (Utility.this_pkname.equals("WG_KPS"))
                    if (imgview_single.getVisibility() == View.VISIBLE)
                        imgview_single.setVisibility(View.GONE);

                drawImage();

                if (aiBindingBoxView != null) {
                    if(single_channel == 1){
                        aiBindingBoxView.bDrawImage = true;
                        setAiDataDraw(displayAiData);
                    }
                }

                break;

            case MSG_DISCONNECT:

                Log.e(TAG, "PICKER MSG_DISCONNECT");
                if (service_channel == 0) {
                    if (single_channel == 0) {
                        int recharidx = msg.arg2;
                        int recdatidx = recharidx - (cur_page * cnt_channel_onepage) - 1;
                        // recchidx is the grid slot, channel modulo the page size, and picks the
                        // parser. recdatidx is the page-relative 0-based index and picks the
                        // parameters. With 4 per page on page 1 and channel 6, recdatidx is 1 and
                        // recchidx is 2.
                        int recchidx = recharidx % cnt_channel_onepage;
                        if(recchidx >= 0 && recchidx < cnt_channel_onepage) {
                            if(bReconnect == true) {
                                int err = layerliveCtrl[recchidx].startService(eachParm[recdatidx]);
                                if(err != 0) {
                                    // A failed restart empties the slot, so later messages treat
                                    // this channel as having no parser.
                                    layerliveCtrl[recchidx] = null;
                                }
                            }
                            gia.notifyDataSetChanged();
                        }
                    } else {
                        int err;
                        if(bReconnect == true){
                            int channelmsg = 1;
                            if(cur_page > 0){
                                channelmsg = current_channel_number - (cur_page * cnt_channel_onepage);
                            }else{
                                channelmsg = current_channel_number;
                            }

                            // The page-relative channel is capped at the page size before it
                            // becomes a 0-based parser index.
                            if(channelmsg >= cnt_channel_onepage){channelmsg = cnt_channel_onepage;}
                            if(channelmsg < 0){channelmsg = 1;}

                            err = layerliveCtrl[channelmsg - 1].startService(parm);
                            if (err != 0) {
                                layerliveCtrl[channelmsg - 1] = null;
                            }
                        }
                    }
                } else {
                    if(bReconnect == true){
                        int err = layerliveCtrlService.startService(parm);
                        if (err != 0) {
                            layerliveCtrlService = null;
                        }
                    }
                }
                break;
            case MSG_IS_NET_ERROR:
                Log.e(TAG, "PICKER MSG_IS_NET_ERROR");
                int number = msg.arg2;
                if (bReconnect == true) {
                    if (service_channel == 0) {
                        if (single_channel == 0) {
                            // Channel 7 with 4 per page gives singleidx 6 and slot charidx 2.
                            // charmsg is the page-relative 0-based index given to startService on
                            // the SurfaceView path.
                            int charidx = msg.arg2 - 1;
                            int singleidx = charidx;
                            charidx = charidx % cnt_channel_onepage;
                            int charmsg = msg.arg2;
                            if(cur_page > 0){
                                charmsg = number - (cur_page * cnt_channel_onepage);
                            }
                            charmsg--;
                            if(charidx >= 0 && charidx < cnt_channel_onepage) {
                                if(layerliveCtrl[charidx] != null) {
                                    layerliveCtrl[charidx].onDisconnect();
                                    layerliveCtrl[charidx] = null;
                                    if(bUseTextureView == true) {
                                        Message dmsg = null;
                                        // The TextureView path restarts through MSG_START_ONE
                                        // after 200 ms. arg1 carries the absolute 0-based channel
                                        // and arg2 the slot.
                                        int strmod = (singleidx != 0) ? singleidx % cnt_channel_onepage : 0;
                                        dmsg = Message.obtain(handler, MSG_START_ONE, singleidx, strmod);
                                        handler.sendMessageDelayed(dmsg, 200);
                                    }else{
                                        startService(charmsg);
                                        gia.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else if (single_channel == 1) {
                            startSingleChannel_Conn();
                        }
                    } else {
                        if(layerliveCtrlService != null)
                            layerliveCtrlService.stopService();

                        // The service parser is reused if present, else created. Both flags are
                        // set before startServiceChannel runs.
                        if(layerliveCtrlService == null)
                            layerliveCtrlService = new LayerLiveParser(parm, 1, this);
                        layerliveCtrlService.isChannelPicker = false;
                        layerliveCtrlService.category = 1;
                        startServiceChannel();
                    }
                }
                break;
            case MSG_STREAM_INFO:
                setStreamInfoHandle((StreamInfo[]) msg.obj, msg.arg2, msg.arg1);
                if (nVideoout == 1 && service_channel == 0) {
                    if(cur_page == 0){
                        // arg1 is a 1-based absolute channel, made page-relative and 0-based for
                        // bitmapResolution.
                        bitmapResolution(msg.arg1 - 1);
                    }else {
                        bitmapResolution(msg.arg1 - (cur_page * cnt_channel_onepage) - 1);
                    }
                }
                break;
            case MSG_UPDATE_ALL:
                gia.notifyDataSetChanged();
                break;

            case MSG_NO_VIDEO:
                if (single_channel == 1 || service_channel == 1) {
                    if (Utility.this_pkname.equals("WG_KPS")) {
                        dZoom_Novideo = true;
                        if (src != null && dst != null ) {
                            // WG_KPS draws the no-video image into the single view. Other packages
                            // clear the surface instead. arg1 == 1 is passed through as the second
                            // flag.
                            singleDrawNovideo(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        } else {
                            singleDrawNovideo(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        }
                    } else {
                        dZoom_Novideo = true;
                        if (src != null && dst != null ) {
                            clearSurfaceView(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        } else {
                            clearSurfaceView(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        }
                    }
                }
                break;
            case MSG_SINGLE_CHANNEL:
                changeSingleChannel(msg.arg1);
                break;

            case MSG_ADJUST_SIZE:
                if (displayimage != null)
                    RefreshRect(displayimage.getWidth(), displayimage.getHeight());
                // arg1 == 1 also calls dZoomInit after the rectangle refresh. The refresh itself
                // needs a decoded image.
                if (msg.arg1 == 1)
                    dZoomInit();
                break;
            case MSG_FILLTEXT:
                FillChannelText(msg.arg1, msg.arg2);
                break;
            case MSG_UPDATE_ORIENTATION:
                int nOrientation = getResources().getConfiguration().orientation;
                changeTextureViewSize(nOrientation);
                break;
            case MSG_CLEAR_AND_START:
                Log.e(TAG,"PICKER MSG_CLEAR_AND_START");
                // Channel text and texture views are cleared before the streams restart, and the
                // layout is rebuilt only after startService.
                clearChannelText();
                clearTextureView();
                startService();
                hwDivisionLayout();
                break;
            case MSG_START_ONE: {
                int chcal = msg.arg1;
                int chid = msg.arg2;
                // Any failure for one slot is printed and swallowed so the handler keeps
                // processing messages.
                try {
                    if (hwVideoView != null)
                        if (hwVideoView[chid] != null) {
                            clearSurface(hwVideoView[chid].getSurfaceTexture());
                            // A SurfaceTexture kept from an earlier session is reused for the new
                            // Surface. Without one the texture view for this slot is set up again.
                            if (videoView[chid] != null && videoView[chid].mSavedSurfaceTexture != null) {
                                startService(chcal, new Surface(videoView[chid].mSavedSurfaceTexture));
                            }else{
                                setupTextureViewOne(chid);
                            }
                        }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e){
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MSG_NET_RECONNECT:
                Log.e(TAG,"PICKER MSG_NET_RECONNECT");
                if(service_channel == 0) {
                    if (this.single_channel == 0) {
                        int charidx = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
                        int singleidx = msg.arg2 - 1;
                        singleidx = singleidx % cnt_channel_onepage;
                        if(singleidx >= 0 && singleidx < cnt_channel_onepage) {
                            if(layerliveCtrl[singleidx] != null) {
                                // The null check is repeated inside the lock because another
                                // thread may clear the slot between the outer check and taking the
                                // monitor. The slot is emptied after the lock is released.
                                synchronized (layerliveCtrl[singleidx]) {
                                    if (layerliveCtrl[singleidx] != null) {
                                        stopService(singleidx);
                                        layerliveCtrl[singleidx].onDisconnect();
                                    }
                                }
                                layerliveCtrl[singleidx] = null;
                                if (bUseTextureView == true) {
                                    Message dmsg = null;
                                    // Same index pair as MSG_IS_NET_ERROR. arg1 is the 0-based
                                    // absolute channel, arg2 the slot on this page, and the
                                    // restart waits 200 ms.
                                    int chid = (msg.arg2 - 1) != 0 ? (msg.arg2 - 1) % cnt_channel_onepage : 0;
                                    dmsg = Message.obtain(handler, MSG_START_ONE, (msg.arg2 - 1), chid);
                                    handler.sendMessageDelayed(dmsg, 200);
                                } else {
                                    startService(charidx);
                                    if (gia != null) gia.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        startSingleChannel_Conn();
                    }
                }
                break;
        }
    }

    /**
     * Same page-relative channel as scalebitmapSingle, capped at the page size.
     * streams[stream_num] is applied to parm before the single or service parser starts, and the
     * division is set to 1 first.
     */
    private void processStartMsg() {
        int channelmsg = 1;
        if(cur_page > 0){
            channelmsg = current_channel_number - (cur_page * cnt_channel_onepage);
        }else{
            channelmsg = current_channel_number;
        }

        if(channelmsg >= cnt_channel_onepage){channelmsg = cnt_channel_onepage;}
        if(channelmsg < 0){channelmsg = 1;}

        if (nVideoout == 1 && service_channel == 0) {
            bitmapResolution(channelmsg - 1);
        }

        if (single_channel == 1) {
            parm.setStreamInfo(streams[stream_num]);
            setStreamBtnTxt();
            setRectServiceChannel(parm);
            layerliveCtrlSingle.setDivision(1);
            layerliveCtrlSingle.startService(parm);
        } else if (service_channel == 1) {
            layerliveCtrlService.setDivision(1);
            parm.setStreamInfo(streams[stream_num]);
            setRectServiceChannel(parm);
            layerliveCtrlService.startService(parm);
        }
    }













    private Handler handlerPTZ1;

    private LayerLiveAudioParser layerLiveAudioParser;

    /**
     * Posts to handlerPTZ1 only if a PTZ session was opened by btnBottom1, then clears the flag.
     * Later disconnects post nothing until another successful login sets it again.
     */
    @Override
    public void ptzDisconnect(int type)
    {
        if (ptzButtonClicked != 0)
        {
            (new Thread() {
                public void run() {
                    Message m;

                    m = handlerPTZ1.obtainMessage();
                    handlerPTZ1.sendMessage(m);
                }
            }).start();
        }

        ptzButtonClicked = 0;
    }

    private void drawImage()
    {
        if (service_channel == 0)
        {
            if (single_channel == 1)
            {
                if (displayimage != null) {
                    synchronized (displayimage) {
                        // The field is read again after the lock is taken, because it may have
                        // been cleared while this thread waited.
                        if (displayimage != null) {
                            if (dZoom_mode == 10)
                            {
                                setBitmapSingle(displayimage, holder, c, parm);
                            }
                            // single_load makes zoom setup run once per stream set;
                            // setStreamInfoHandle clears it, so new streams set zoom up again.
                            if (!single_load)
                            {
                                single_load = true;
                                    if (src != null)
                                    {
                                        dZoomInit();
                                    }
                                    else
                                    {
                                        // With no source rectangle the digital zoom stays off.
                                        dZoom_useable = false;
                                    }
                            }
                        }
                    }
                }
            }
            else
            {
                long now = System.currentTimeMillis();
                // The grid adapter is refreshed at most once per 1000 ms. With refresh_timer still
                // 0 the first call always refreshes.
                if (now - refresh_timer > 1000)
                {
                    refresh_timer = now;
                    if (gia != null)
                    {
                        gia.notifyDataSetChanged();
                    }
                }
            }
        }
        else
        {
            if (displayimage != null)
            {
                synchronized (displayimage)
                {
                    if (dZoom_mode == 10)
                    {
                        if (bDraw) {
                            setBitmap(displayimage, holder, c, parm);
                        }
                    }
                    if (Controller.current_channel_count == 1)
                    {
                        if (!single_load)
                        {
                            single_load = true;
                            if (src != null)
                            {
                                dZoomInit();
                            }
                            else
                            {
                                dZoom_useable = false;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Chooses the stream for the active mode and starts the matching parser. Every exception is
     * caught and printed, so a failure returns silently with streams already replaced and
     * single_load cleared.
     */
    public void setStreamInfoHandle(final StreamInfo[] _streams, final int callMode, final int _currentChannel) {
        try {

            int i;

            // Once streams are set and bStreamChanged is true, later stream lists are ignored.
            if (streams != null && bStreamChanged)
                return;
            streams = _streams;

            InitializeStreamMenu();
            single_load = false;

            setStreamBtnTxt();

            // Both stay -1 when no type-6 stream exists, and then playbackstream1 and
            // playbackstream2 keep their earlier values.
            byte sub_resolution = -1;
            byte main_resolution = -1;
            if (service_channel == 1)
            {
                if (layerliveCtrlService == null)
                {
                    return;
                }

                for (i = 0; i < streams.length; i++)
                {
                    if (streams[i] != null && streams[i].encoding_type == 6)
                    {
                        // playbackstream1 ends as the highest resolution and playbackstream2 as
                        // the lowest. For resolutions 2 then 1, main is 2 and sub is 1, and the
                        // same for 1 then 2.
                        if (streams[i].resolution > main_resolution) {
                            parm.playbackstream1 = streams[i];
                            main_resolution = streams[i].resolution;
                        }
                        if (sub_resolution == -1 || streams[i].resolution < sub_resolution) {
                            parm.playbackstream2 = streams[i];
                            sub_resolution = streams[i].resolution;
                        }
                    }
                }

                // Resolutions are compared as decimal strings with the second element of each
                // pair; a match copies the first element into stream_name. A -1 resolution is
                // compared as "-1".
                if (layerliveCtrlService.isResolutionMap == 1)
                {
                    String strMainRes = main_resolution + "";
                    String strSubRes = sub_resolution + "";
                    for (i = 0; i < layerliveCtrlService.resolutionlist.size(); i++)
                    {
                        if (layerliveCtrlService.resolutionlist.get(i).second.equalsIgnoreCase(strMainRes))
                        {
                            parm.playbackstream1.stream_name = layerliveCtrlService.resolutionlist
                                    .get(i).first;
                        }
                        if (layerliveCtrlService.resolutionlist.get(i).second.equalsIgnoreCase(strSubRes))
                        {
                            parm.playbackstream2.stream_name = layerliveCtrlService.resolutionlist
                                    .get(i).first;
                        }
                    }
                }

                readyToGo = true;
                // A single-channel device uses the chosen live resolution as the index; otherwise
                // the first stream is used.
                if (Controller.current_channel_count == 1)
                {
                    parm.setStreamInfo(streams[nLiveResolution]);
                }
                else
                {
                    parm.setStreamInfo(streams[0]);
                }

                layerliveCtrlService.startServiceChannel(parm, channelNumber, Controller.current_channel_count);

            }
            else if (single_channel == 1)
            {
                int tempNum = 0;
                if (cur_page > 0)
                {
                    tempNum = current_channel_number - cur_page * cnt_channel_onepage;
                }
                else
                {
                    tempNum = current_channel_number;
                }

                if (tempNum >= cnt_channel_onepage)
                {
                }

                if (layerliveCtrlSingle == null)
                {
                    return;
                }

                for (i = 0; i < streams.length; i++) {
                    if (streams[i] != null && streams[i].encoding_type == 6) {
                        if (streams[i].resolution > main_resolution) {
                            parm.playbackstream1 = streams[i];
                            main_resolution = streams[i].resolution;
                        }
                        if (sub_resolution == -1 || streams[i].resolution < sub_resolution) {
                            parm.playbackstream2 = streams[i];
                            sub_resolution = streams[i].resolution;
                        }
                    }
                }

                if (layerliveCtrlSingle.isResolutionMap == 1)
                {
                    String strMainRes = main_resolution + "";
                    String strSubRes = sub_resolution + "";
                    for (i = 0; i < layerliveCtrlSingle.resolutionlist.size(); i++)
                    {
                        if (layerliveCtrlSingle.resolutionlist.get(i).second.equalsIgnoreCase(strMainRes))
                        {
                            parm.playbackstream1.stream_name = layerliveCtrlSingle.resolutionlist
                                    .get(i).first;
                        }
                        if (layerliveCtrlSingle.resolutionlist.get(i).second.equalsIgnoreCase(strSubRes))
                        {
                            parm.playbackstream2.stream_name = layerliveCtrlSingle.resolutionlist
                                    .get(i).first;
                        }
                    }
                }
                // With two or fewer streams, a request for index 2 or for an index past the end
                // falls back to the last stream and shows MsgNoJpeg. Example: 2 streams with
                // nLiveResolution 2 use streams[1].
                if (streams.length <= 2 && (nLiveResolution == 2 || streams.length <= nLiveResolution))
                {
                    stream_num = streams.length - 1;
                    parm.setStreamInfo(streams[streams.length - 1]);
                    Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
                }
                else
                {

                    stream_num = nLiveResolution;
                    parm.setStreamInfo(streams[nLiveResolution]);
                }

                layerliveCtrlSingle.startService(parm);

            }
            else
            {
                int idx;
                // _currentChannel is one-based. eachParm is indexed by this absolute channel, but
                // layerliveCtrl is indexed by the on-screen slot idx.
                int chIdx = _currentChannel - 1;
                // The unique channel index is mapped to one of the displayed slot indices.
                if (bUseHWDecode)
                {
                    // Example with 4 slots per page and channel 7: chIdx 6 gives slot 6 % 4 = 2.
                    // On page 1 the subtraction branch gives 6 - 4 = 2 too. A zero
                    // cnt_channel_onepage throws ArithmeticException here, and the generic catch
                    // absorbs it.
                    idx = chIdx % cnt_channel_onepage;
                }
                else
                {
                    idx = chIdx - cur_page * cnt_channel_onepage;
                }

                // The slot is clamped into 0 .. cnt_channel_onepage - 1, so a channel outside the
                // current page reuses an edge slot.
                if (idx >= cnt_channel_onepage)
                {
                    idx = cnt_channel_onepage - 1;
                }

                if (idx < 0)
                {
                    idx = 0;
                }

                if(!bNewWespProtocol)
                {
                    if(layerliveCtrl[idx] == null)
                    {
                        return;
                    }
                }
                else
                {
                    if(layerliveCtrl_M == null)
                    {
                        return;
                    }
                }

                if (streams != null)
                {
                    for (i = 0; i < streams.length; i++) {
                        if (streams[i] != null && streams[i].encoding_type == 6) {
                            if (streams[i].resolution > main_resolution) {
                                parm.playbackstream1 = streams[i];
                                main_resolution = streams[i].resolution;
                            }
                            if (sub_resolution == -1 || streams[i].resolution < sub_resolution) {
                                parm.playbackstream2 = streams[i];
                                sub_resolution = streams[i].resolution;
                            }
                        }
                    }

                    if (!bNewWespProtocol)
                    {
                        if (layerliveCtrl[idx].isResolutionMap == 1)
                        {
                            String strMainRes = main_resolution + "";
                            String strSubRes = sub_resolution + "";
                            for (i = 0; i < layerliveCtrl[idx].resolutionlist.size(); i++)
                            {
                                if (layerliveCtrl[idx].resolutionlist.get(i).second.equalsIgnoreCase(strMainRes))
                                {
                                    parm.playbackstream1.stream_name = layerliveCtrl[idx].resolutionlist.get(i).first;
                                }
                                if (layerliveCtrl[idx].resolutionlist.get(i).second.equalsIgnoreCase(strSubRes))
                                {
                                    parm.playbackstream2.stream_name = layerliveCtrl[idx].resolutionlist.get(i).first;
                                }
                            }
                        }
                    }
                    else {
                        if (layerliveCtrl_M.isResolutionMap == 1)
                        {
                            String strMainRes = main_resolution + "";
                            String strSubRes = sub_resolution + "";
                            for (i = 0; i < layerliveCtrl_M.resolutionlist.size(); i++) {
                                if (layerliveCtrl_M.resolutionlist.get(i).second.equalsIgnoreCase(strMainRes)) {
                                    parm.playbackstream1.stream_name = layerliveCtrl_M.resolutionlist.get(i).first;
                                }

                                if (layerliveCtrl_M.resolutionlist.get(i).second.equalsIgnoreCase(strSubRes)) {
                                    parm.playbackstream2.stream_name = layerliveCtrl_M.resolutionlist.get(i).first;
                                }
                            }
                        }
                    }

                    readyToGo = true;

                    // Finds the first type-3 stream. i ends as its index, or as -1 when none
                    // exists.
                    for (i = 0; i < streams.length; i++)
                    {
                        if (streams[i] != null && streams[i].encoding_type == 3)
                        {
                            break;
                        }
                    }

                    if (i == streams.length)
                    {
                        i = -1;
                    }

                    if (bUseTextureView)
                    {
                        // The texture path uses the last stream when no type-3 stream exists;
                        // otherwise it always uses streams[1], not streams[i].
                        if (i == -1)
                        {
                            eachParm[chIdx].setStreamInfo(streams[streams.length - 1]);
                        }
                        else
                        {
                            eachParm[chIdx].setStreamInfo(streams[1]);
                        }

                        if(!bNewWespProtocol)
                        {
                            layerliveCtrl[idx].startService(eachParm[chIdx]);
                        }
                        else
                        {
                            // With the newer protocol, a start happens only when callMode is 99.
                            // Other calls just update eachParm.
                            if (callMode == 99)
                            {
                                layerliveCtrl_M.startService_M();
                            }
                        }
                    }
                    else
                    {
                        if (i == -1)
                        {
                            eachParm[chIdx].setStreamInfo(streams[streams.length - 1]);
                            if (!bNewWespProtocol)
                            {
                                layerliveCtrl[idx].startService(eachParm[chIdx]);

                            }
                            else
                            {
                                if (callMode == 99)
                                {
                                    layerliveCtrl_M.startService_M();
                                }
                            }
                        }
                        else
                        {
                            eachParm[chIdx].setStreamInfo(streams[i]);
                            if (!bNewWespProtocol)
                            {
                                // The extra true argument is passed only when a type-3 stream was
                                // found on the non-texture path.
                                layerliveCtrl[idx].startService(eachParm[chIdx], true);
                            }
                            else
                            {
                                if (callMode == 99)
                                {
                                    layerliveCtrl_M.startService_M();
                                }
                            }
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void btnBottom1(View arg0)
    {
        if(PTZmode == 3)
        {
            if (bResumePtz)
            {
                bResumePtz = false;

                if (layerPtzCtrl != null)
                {
                    layerPtzCtrl = null;
                }

                // A pending resume always replaces the PTZ parser with a new one bound to the
                // current channel.
                layerPtzCtrl = new LayerPtzParser(eachParm[current_channel_number-1], 1);
            }

            if (layerPtzCtrl == null)
            {
                layerPtzCtrl = new LayerPtzParser(eachParm[current_channel_number-1], 1);
            }

            if (layerPtzCtrl.Login() != 0)
            {
                // After a failed login the parser is dropped, so the next press builds and logs in
                // a new one.
                layerPtzCtrl = null;
                Toast.makeText(pickerContext, R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
                return;
            }

            ptzButtonClicked = 1;
            bMaximum = true;

            Log.d("WebEye_ActChannelPicker_B", "ptzButtonClicked");
        }
        else
        {
            if (layerPtzCtrl != null && layerPtzCtrl.specialPTZ)
            {
                if (this.specialPtzlayout.getVisibility() == LinearLayout.GONE)
                {
                    this.specialPtzlayout.setVisibility(LinearLayout.VISIBLE);
                }

                // Both values are offsets of PTZ_range from 64. With PTZ_range 16 this sends 64
                // and 80; btnBottom2 sends 64 and 48.
                switchPTZ_control(1, 64, 64 + PTZ_range);
            }
        }
    }

    public void btnBottom2(View arg0)
    {
        if(PTZmode == 3)
        {
            // Snapshots from a single view are refused under hardware decoding.
            if (bUseHWDecode)
            {
                Toast.makeText(pickerContext, R.string.msg_function_not_available_hw, Toast.LENGTH_LONG).show();
            }
            else
            {
                createExternalStoragePublicPicture(true);
            }
        }
        else
        {
            switchPTZ_control(2, 64, 64 - PTZ_range);
        }
    }

    public void btnBottomShot(View arg0)
    {
        int i;

        try
        {
            if (bUseHWDecode)
            {
                // Hardware grid snapshot. Screen positions run in rows of four, and only the first
                // hw_columnCount cells of each row hold a view. Position p in row r maps to
                // channel nIndex + r * hw_columnCount + column.
                int nIndex = curDivIndex * hw_currOnepageCount;

                int tempCnt = hw_currOnepageCount;
                if (tempCnt > cnt_channel_onepage) {
                    tempCnt = cnt_channel_onepage;
                }

                for (i = 0; i < hw_maxOnepageCount; i++) {
                    int j = nIndex + i;
                    // tempCnt is capped at cnt_channel_onepage, and a zero value ends up in the
                    // ArithmeticException catch.
                    int nDrawIndex = (j % tempCnt);
                    int nDrawPos = i + 1;

                    // The loop stops at the first position past the end of eachParm.
                    if ((eachParm.length <= j) || (nDrawIndex < 0) || (nDrawIndex >= tempCnt)) {
                        break;
                    }

                    if (hw_columnCount == 2)
                    {
                        // With 2 columns, i = 4 and 5 (positions 5 and 6) map to j - 2. With
                        // curDivIndex 0 those are channels 2 and 3. Positions 3 and 4 are skipped.
                        if (nDrawPos == 1 || nDrawPos == 2) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j], i);
                        }
                        if (nDrawPos == 5 || nDrawPos == 6) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j - 2], i);
                        }
                    }
                    else if(hw_columnCount == 3)
                    {
                        if (nDrawPos == 1 || nDrawPos == 2 || nDrawPos == 3) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j], i);
                        }
                        if (nDrawPos == 5 || nDrawPos == 6 || nDrawPos == 7) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j - 1], i);
                        }
                        // With 3 columns, position 9 (i = 8) maps to j - 2 = 6, so the third row
                        // holds channels 6 to 8.
                        if (nDrawPos == 9 || nDrawPos == 10 || nDrawPos == 11) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j - 2], i);
                        }
                    }
                    else if(hw_columnCount == 4)
                    {
                        createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j], i);
                    }
                }
            }
            else
            {

                // The software path snapshots eachParm[0] through cnt_channel_onepage - 1,
                // whatever page is shown.
                for (i = 0; i < cnt_channel_onepage; i++) {
                    createExternalStoragePublicPicture_Multi(true, eachParm[i], i);
                }

            }

        }
        catch (IllegalStateException e)
        {
        }
        catch(ArithmeticException e2) {
        }
        catch (ArrayIndexOutOfBoundsException e1) {
        }
    }

    public void btnBottom3(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(3, 64 - PTZ_range, 64);
        }
    }

    public void btnBottom4(View arg0)
    {
        if(PTZmode != 3) {
            switchPTZ_control(4, 64 + PTZ_range, 64);
        }
    }

    public void btnBottom5(View arg0)
    {
        if(PTZmode == 4) {
            // The offset here is twice ptz_buffer, and the second value is 0. With ptz_buffer 8
            // this sends 80; btnBottom6 sends 48.
            switchPTZ_control(5, 64 + ptz_buffer * 2, 0);
        }
    }

    public void btnBottom6(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(6, 64 - ptz_buffer * 2, 0);
        }
    }

    public void btnBottom7(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(7, 0, 0);
        }
    }

    public void btnBottom8(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(8, 0, 0);
        }
    }

    public void btnBottom9(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(9, 0, 0);
        }
    }



    public void btnPlayback(View arg0)
    {
        // When magicNum[1] is 0x10, playback is refused and only the ipcam_pb message is shown.
        if(!(parm.magicNum != null && parm.magicNum[1] == 0x10)){
            // All live connections are dropped before playback starts, and PTZ mode 4 is reset to
            // mode 3 so the layout is restored on return.
            DisconnectAll(true);

            if(PTZmode == 4)
            {
                setPtzLayout(false);
                PTZmode = 3;
                if(specialPtzlayout != null)
                {
                    setLayout(30);
                    specialPtzlayout.setVisibility(LinearLayout.GONE);
                }
            }

            audioOnCheck(true);
            micOnCheck(true);


            Intent preIntent=new Intent(ChannelPickerB.this,ChannelPickerB_Playback.class);
            preIntent.putExtra("bssluse",parm.bSSL);
            preIntent.putExtra("add_alias",parm.alias);
            preIntent.putExtra("add_ip",parm.address);
            // The port and the channel count are passed as strings, so the receiver must parse
            // them.
            preIntent.putExtra("add_port",Integer.toString(parm.port));
            preIntent.putExtra("add_id",parm.username);
            preIntent.putExtra("add_pw",parm.password);
            preIntent.putExtra("win_dvr",parm.win_dvr);
            preIntent.putExtra("add_serial", parm.serial);
            preIntent.putExtra("cnt_channel",Integer.toString(cnt_channel));
            preIntent.putExtra("channel_enable",channel_enable);
            preIntent.putExtra("channel_picker",3);
            preIntent.putExtra("bLandScape", bLandscape);
            preIntent.putExtra("channelNum",parm.channelNum);

            // Pass the stream info itself rather than its number.
            Bundle stbundle = new Bundle();
            stbundle.putParcelable("playbackStream1", parm.playbackstream1);
            stbundle.putParcelable("playbackStream2", parm.playbackstream2);
            preIntent.putExtra("bundle", stbundle);
            if(parm.magicNum != null)
                preIntent.putExtra("add_magic",parm.magicNum);
            else
                Log.w("Listener", "magic number is null");
            // CLEAR_TOP with SINGLE_TOP reuses a playback activity already in the task instead of
            // stacking a second one. The result comes back under request code 9999.
            preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(preIntent, 9999);

        }
        else
        {
            Toast.makeText(pickerContext, R.string.ipcam_pb, Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Only one audio parser exists at a time; a request made while one is active does nothing.
     * channel is one-based. A failed login leaves the field null, so the next request retries.
     */
    public void requestStartLiveAudio(int channel)
    {
        if (layerLiveAudioParser == null) {
            layerLiveAudioParser = new LayerLiveAudioParser(eachParm[channel-1], 1);
            if (layerLiveAudioParser.Login() != 0) {
                layerLiveAudioParser = null;
            }
        }
    }


    public void requestStopLiveAudio(int channel)
    {
        // The service is stopped first, then the player, then the connection. The field is cleared
        // afterwards so the next start creates a new parser.
        if (layerLiveAudioParser != null)
        {
            layerLiveAudioParser.stopService();
            layerLiveAudioParser.myAudioPlayer.Stop();
            layerLiveAudioParser.onDisconnect();

            layerLiveAudioParser = null;
        }
    }

	

	
	
	
	private Toast mToast;


	
	
	
	
	


	

	public ImageButton btnAudioL,btnAudioS;
	
	private LayerLiveMicParser layerLiveMicParser; // part layer
	private boolean bAUdioPlay = false, bMicPlay = false;
	
	private void handlePTZStopMessage(Message msg){
		Toast.makeText(pickerContext, getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}
	
	public void ptzReset()
	{
		ptzDisconnect(0);
	}
	
	private void PTZStop() {
		// Mode 3 returns the stream button to stream selection. The PTZ link is dropped before its
		// layouts are hidden and the normal layout is restored.
		PTZmode = 3;
		if(layerPtzCtrl!=null)layerPtzCtrl.Disconnect();
		setPtzLayout(false);
		if(specialPtzlayout!=null)specialPtzlayout.setVisibility(View.GONE);
		setLayout(30);
	}
	
	private void setStreamBtnTxt()
	{
		// In PTZ mode the stream button acts as the PTZ exit button (see btnStream), so its label
		// is left alone.
		if(PTZmode==4) return; // Return : PTZ

    	Button btn = (Button)findViewById(R.id.btnstream);
    	if(btn!=null)
    	{
    		// A negative stream_num means no stream is selected. The button then shows StreamStr
    		// and cannot be pressed.
    		if(stream_num>=0)
    		{
    			switch(stream_num)
    			{
    			case 0:btn.setText(R.string.Stream_high);	
    				break;
    			case 1:btn.setText(R.string.Stream_low);                                                                                                      
    				break;
				case 2:btn.setText("JPEG");
					break;
    			default:btn.setText("UNKNOWN");
    			}
    			btn.setEnabled(true);
    		}
    		else
    		{
    			btn.setText(StreamStr);
    			btn.setEnabled(false);
    		}
    	}           	
	}
	
	private void streamChange(int num, boolean requestStreamInfo)
	{
		Log.d("WebEye_ActChannelPicker_B","streamChange ["+num+"]");
		
		// The flag is set before any validation, so rejected numbers still mark the stream as
		// changed.
		bStreamChanged = true;
		
		if(num<0) return;
		try{
			// If streams is still null this throws, and the catch below turns it into a log line.
			if(num>=streams.length) return;
			
			stream_num = num;
			if(num == -1) return;

			if(PTZmode==3)
			{
				if(streams!=null)
				{
					if(streams.length>0)
					{
						if(streams[0]!=null)
						{
								// This converts the absolute channel number to its slot on the
								// current page. For example, on page 2 with 4 channels per page,
								// channel 9 becomes slot 1.
								int realChannel = cur_page>0 ? current_channel_number-cur_page*cnt_channel_onepage : current_channel_number;
								if(realChannel>=cnt_channel_onepage){
								}
								if(single_channel==1)
								{
									if( layerliveCtrlSingle != null ) 
									{
										layerliveCtrlSingle.stopService();
									}
								}
								else
								{
									if(service_channel==1) if( layerliveCtrlService != null ) layerliveCtrlService.stopService();
								}
							// The button stays disabled with "loading" until setStreamBtnTxt sees
							// a non-negative stream_num again.
							btnstream.setText(R.string.loading);
							btnstream.setEnabled(false);
							// Without a source rect, digital zoom is switched off instead of being
							// re-initialised.
							if(src!=null)	dZoomInit();
							else			{
								dZoom_useable = false; single_load = false;
							}
							// Message 8 asks the handler to continue the stream switch after the
							// running service was stopped above.
							Message msg = handler.obtainMessage(8, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}
			}
		}catch(Exception e){Log.e("WebEye_ActChannelPicker_B", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음"); }
	}
	
	private String createExternalStoragePublicPicture(boolean bShowToast) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    
	    SimpleDateFormat formatter;
		Date currentTime;
		StringBuffer sbDateTime = new StringBuffer();
		
	    formatter = new SimpleDateFormat("yyMMddHHmmss");
		currentTime = new Date();
		formatter.format(currentTime, sbDateTime, new FieldPosition(NumberFormat.INTEGER_FIELD));
		
	    // The name is the address when win_dvr is 0, otherwise the alias, then "_Ch", the channel
	    // number and a 12-digit timestamp down to the second. Two saves of the same channel within
	    // one second get the same name, so the second overwrites the first.
	    String filename = parm.win_dvr == 0 ? (parm.address.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg") : (parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg");

	    File dir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
	    // The Pictures directory is created first because mkdir below creates only the last path
	    // element and fails if its parent is missing.
	    path.mkdirs();
	    dir.mkdir();
	    File file = new File(dir, filename);
	    try {
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			try {
				// The bitmap's monitor is held while it is read and encoded, so other code that
				// synchronizes on the same bitmap waits until the JPEG is written.
				synchronized (displayimage) {
					int width, height;
					boolean needResize = false;

					width = displayimage.getWidth();
					height = displayimage.getHeight();

					// Landscape frames wider than 2:1 get their height doubled, and portrait
					// frames get their width doubled. For example, 704x240 is saved as 704x480 and
					// 352x480 as 704x480. The second check sees the height the first one may have
					// changed.
					if(width>height*2){
						height = height*2;
						needResize = true;
					}
					if(width<height){
						width = width*2;
						needResize = true;
					}

					if(needResize){
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(displayimage, width, height, true);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}else{
						displayimage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();
					
					if(bShowToast)
					{
						pool.play(sound_id, (float) 1, (float) 1, 0, 0, (float) 1);
						
						String str = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+file;
						Toast.makeText(pickerContext, str, Toast.LENGTH_LONG).show();
					}
				
					// Both the broadcast and scanFile ask the media scanner to index the new file
					// so it shows up in the photo album.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[]{file.getAbsolutePath()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			} 
			catch (Exception e) 
			{
				WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Exception : ", e);
				bos.close();
			} 
			
			
		} 
		catch (IOException e) 
		{
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
	    // The path is returned even when writing failed, so the return value does not show whether
	    // a file exists.
	    return file.toString();
	}
	
	// multi용 스크린샷 저장
	private String createExternalStoragePublicPicture_Multi(boolean bShowToast, JWebEyeParm parm, int moIndex) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    
	    SimpleDateFormat formatter;
		Date currentTime;
		StringBuffer sbDateTime = new StringBuffer();

	    formatter = new SimpleDateFormat("yyMMddHHmmss");
		currentTime = new Date();
		formatter.format(currentTime, sbDateTime, new FieldPosition(NumberFormat.INTEGER_FIELD));
		
	    String filename = parm.win_dvr == 0 ? (parm.address.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg") : (parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg");
	    File dir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
	    path.mkdirs();
	    dir.mkdir();
	    File file = new File(dir, filename);
	    try {
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			try {
				synchronized (gia.myImage[moIndex]) {
					int width, height;
					boolean needResize = false;

					width = gia.myImage[moIndex].getWidth();
					height = gia.myImage[moIndex].getHeight();

					if(width>height*2){
						height = height*2;
						needResize = true;
					}
					if(width<height){
						width = width*2;
						needResize = true;
					}

					if(needResize){
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(gia.myImage[moIndex], width, height, true);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}else{
						gia.myImage[moIndex].compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if(bShowToast)
					{
						pool.play(sound_id, (float) 1, (float) 1, 0, 0, (float) 1);

						String str = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+file;

						// One toast is kept and its text replaced on each save, so saving a whole
						// page updates a single toast rather than queuing one per channel. The "0"
						// text is overwritten on the next line.
						if(mToast==null) mToast = Toast.makeText(pickerContext, str+"0", Toast.LENGTH_LONG);
						mToast.setText(str+" "+parm.channelNum+" / "+cnt_channel_onepage);
						// show only once, after the last channel of the page is saved
						if(parm.channelNum == cnt_channel_onepage) {
							mToast.show();
						}
					}

					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[]{file.getAbsolutePath()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			} 
			catch (Exception e) 
			{
				Log.e("WebEye_ActChannelPicker_B", "Exception : ", e);
				bos.close();
			} 
			
		} 
		catch (IOException e) 
		{
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
	    return file.toString(); 
	}
	
	// multi용 스크린샷(텍스처) 저장
	private String createExternalStoragePublicPicture_Multi_Texture(boolean bShowToast, JWebEyeParm parm, int moIndex) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.

		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);

		SimpleDateFormat formatter;
		Date currentTime;
		StringBuffer sbDateTime = new StringBuffer();

		formatter = new SimpleDateFormat("yyMMddHHmmss");
		currentTime = new Date();
		formatter.format(currentTime, sbDateTime, new FieldPosition(NumberFormat.INTEGER_FIELD));

		String filename = parm.win_dvr == 0 ? (parm.address.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg") : (parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg");
		File dir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
		path.mkdirs();
		dir.mkdir();
		File file = new File(dir, filename);

		// The TextureView frame is copied before the file is opened, and all encoding works on
		// that copy.
		Bitmap mBitmap = Bitmap.createBitmap(hwVideoView[moIndex].getBitmap());

		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			try {
				synchronized (mBitmap) {
					int width, height;
					boolean needResize = false;

					width = mBitmap.getWidth();
					height = mBitmap.getHeight();

					if(width>height*2){
						height = height*2;
						needResize = true;
					}
					if(width<height){
						width = width*2;
						needResize = true;
					}

					if(needResize){
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}else{
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if(bShowToast)
					{
						pool.play(sound_id, (float) 1, (float) 1, 0, 0, (float) 1);

						String str = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+file;

						if(mToast==null) mToast = Toast.makeText(pickerContext, str+"0", Toast.LENGTH_LONG);
						// curChannel is the zero-based first channel of the current division. With
						// curDivIndex 2 and 4 channels per division it is 8, so the toast reads
						// 9~12 and is shown only when channelNum is 12.
						int curChannel = curDivIndex*hw_currOnepageCount;
						mToast.setText(str+" "+getString(R.string.Channel_)+" "+(curChannel+1)+"~"+(curChannel+hw_currOnepageCount));

						// show only once, after the last channel of the division is saved
						if(parm.channelNum == curChannel+hw_currOnepageCount) {
							mToast.show();
						}
					}

					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[]{file.getAbsolutePath()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			}
			catch (NullPointerException npe)
			{
				Log.e("WebEye_ActChannelPicker_B", "Exception : ", npe);
				bos.close();
			}
			catch (Exception e)
			{
				Log.e("WebEye_ActChannelPicker_B", "Exception : ", e);
				bos.close();
			}

		}
		catch (IOException e)
		{
			Log.e("ExternalStorage", "Error writing " + file, e);
		}
		return file.toString();
	}
	
	//// AudioPlay functions /////////////////////////////////////////////////////////////////////////////////////////
	public void requestStartLiveMic(int ch)
	{
		// 서비스내부 레이어의 연결이 되지 않았으면
		if (layerLiveMicParser == null) {
			// ch is 1-based. If login fails the parser is cleared, so the next request tries again
			// from scratch.
			layerLiveMicParser = new LayerLiveMicParser(eachParm[ch - 1], 1);
			if (layerLiveMicParser.Login() != 0) {
				layerLiveMicParser = null;
			}
		}
	}

	public void requestStopLiveMic(int ch)
	{
		if (layerLiveMicParser!=null) {
			// The service is stopped before the disconnect, and the field is cleared so a later
			// start builds a new parser.
			layerLiveMicParser.stopService();
			layerLiveMicParser.onDisconnect();
			layerLiveMicParser = null;
		}
	}

	private void audioOnCheck(boolean ToastOn){
		if(audio_check==1)
		{
			stopAudio(current_channel_number);
			audio_check = 0;
			setAudio();
			if(ToastOn) Toast.makeText(pickerContext, R.string.audio_stop, Toast.LENGTH_LONG).show();
		}
	}

	private void micOnCheck(boolean ToastOn){
		if(mic_check==1)
		{
			stopMic(current_channel_number);
			mic_check = 0;
			setMic();
			if(ToastOn) Toast.makeText(pickerContext, R.string.mic_stop, Toast.LENGTH_SHORT).show();
		}
	}

	public void startAudio(int currChannel){
		try
		{
			bAUdioPlay = true;
			requestStartLiveAudio(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	public void stopAudio(int currChannel){
		try
		{
			bAUdioPlay = false;
			requestStopLiveAudio(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	// Audio icon set
	public void setAudio(){
		try
		{
			if(bAUdioPlay==false)
			{
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			}
			else
			{
				btnAudioL.setImageResource(R.drawable.btn_sound_on);
			}
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	public void startMic(int currChannel){
		try
		{
			bMicPlay = true;
			requestStartLiveMic(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	public void stopMic(int currChannel){
		try
		{
			bMicPlay = false;
			requestStopLiveMic(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}


	public void setMic(){
		try
		{
			if(bMicPlay==false)
			{
				btnAudioS.setImageResource(R.drawable.btn_mic_off);
			}
			else
			{
				btnAudioS.setImageResource(R.drawable.btn_mic_on);
			}
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	// Mic On/Off Event
	public void btnSpeaker(final View v){
		// Speaker and audio playback are mutually exclusive, so any running audio is stopped
		// first.
		if(bAUdioPlay==true)
		{
			stopAudio(current_channel_number);
			setAudio();
		}

		if(bMicPlay==false)
		{
			startMic(current_channel_number);

			mic_check = 1;
			Toast.makeText(pickerContext, R.string.mic_start, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// stopMic has already cleared the parser, so micOnCheck only resets mic_check, the
			// icon and shows the stop toast.
			stopMic(current_channel_number);
			micOnCheck(true);
		}

		setMic();
	}

	// Audio On/Off Event
	public void btnAudio(final View v){
		if(parm.magicNum!=null)
		{
			// Devices whose magicNum[1] is 16 get a toast and no audio, and the mic state is left
			// as is.
			if(parm.magicNum[1]==16)
			{
				Toast.makeText(pickerContext, R.string.ipcam_audio, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Audio and mic never run together, so an active mic is stopped before audio is toggled.
		if(bMicPlay==true)
		{
			stopMic(current_channel_number);
			setMic();
		}

		if(bAUdioPlay==false)
		{
			startAudio(current_channel_number);
			audio_check = 1;
			Toast.makeText(pickerContext, R.string.audio_start, Toast.LENGTH_SHORT).show();
		}
		else
		{
			stopAudio(current_channel_number);
			audioOnCheck(true);
		}

		setAudio();
	}
	//// End AudioPlay functions ////////////////////////////////////////////////////////////////////////////////////////////


	public void btnStream(final View v) {
		switch(PTZmode)
		{
		case 3:
			// This does nothing until both the stream menu and the stream list exist. Other menus
			// are closed so only one popup is open.
			if(menuStream==null || streams==null) return;
			if(menu9!=null) { if(menu9.IsShow()) { menu9.close(); } }
			if(menu4!=null) { if(menu4.IsShow()) { menu4.close(); } }
			if(menu1!=null) { if(menu1.IsShow()) { menu1.close(); } }

			if(menuStream.IsShow()==false) menuStream.show(v);
			else {	menuStream.close(); }
			break;
		case 4:
			// Leaving PTZ clears the remembered PTZ button before the stream layout is restored.
			ptzButtonClicked=0;
			PTZStop();
			break;
		}
	}

	public void dZoomInit(){
		Log.d("WebEye_ActChannelPicker_B","dZoomInit()");
		img_x = 0; // 최초에 아예 0의 x에서 시작한다
		img_y = 0; // 최초에 아예 0의 y에서 시작한다
		// setRectServiceChannel must run before src is read. The zoom view starts at the full
		// source rect from the origin.
		setRectServiceChannel(parm); // SrcRect의 별도 분리 초기화가 필요하다
		img_width = src.width(); img_height = src.height();
		display_width = display.getWidth(); display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}














    public void dZoom_onFling(MotionEvent e) {
        if(dZoom_useable == false)
            return;
        if(!is_zoomed) {
            try {
                final float distance_min = 120;
                final float threshold = 200;

                // Scaling by 1000 turns the time in milliseconds into a speed in pixels per
                // second. For example, 300 px in 500 ms gives 600, which passes the threshold of
                // 200.
                float diff = (e.getX() - startX) * 1000;
                long now = System.currentTimeMillis();
                float Vx = diff / (float)(now - startMSec);

                // A drag that drifts more than 250 px vertically is not treated as a horizontal
                // swipe.
                if(Math.abs(startY - e.getY()) > 250) {
                    return;
                }

                if(startX - e.getX() > distance_min && Math.abs(Vx) > threshold) {
                    if(PTZmode == 3) {
                        parm.channelNum++;
                        if(parm.channelNum > cnt_channel) {
                            parm.channelNum = 1;
                        }

                        audioOnCheck(true);
                        micOnCheck(true);

                        if(parm.win_dvr == 2) {
                            int loop = parm.channelNum;
                            // On win_dvr 2, disabled channels are skipped. If none is enabled
                            // before the last channel, channelNum is decremented and no channel
                            // switch is made.
                            while(ChannelEnable(loop) == false) {
                                loop++;
                                if(loop > cnt_channel) {
                                    parm.channelNum--;
                                    dZoom_fling = 20;
                                    return;
                                }
                            }
                            parm.channelNum = loop;
                        }

                        int midx;
                        if(service_channel == 1) {
                            cur_div_index = parm.channelNum;
                            ChangeDivision(cur_div_index, Controller.current_channel_count);
                        } else if(single_channel == 1) {
                            // channelNum 1 on a later page means it wrapped from cnt_channel, so
                            // the swipe goes back to the first channel of the current page.
                            if(cur_page > 0 && parm.channelNum == 1) {
                                midx = 1;
                                parm.channelNum = cur_page * cnt_channel_onepage + 1;
                            } else if((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
                                // Swiping stays on the current page: when the new channel passes
                                // the page end, it wraps to the page's first channel at slot 1.
                                // With 4 per page and cur_page 1, channel 9 gives midx 1 and
                                // channel 5.
                                midx = parm.channelNum - (cur_page + 1) * cnt_channel_onepage;
                                parm.channelNum = cur_page * cnt_channel_onepage + 1;
                            } else {
                                // midx is the 1-based slot on the current page. With 4 per page
                                // and cur_page 1, channel 7 gives 4 - (8 - 7) = 3.
                                midx = cnt_channel_onepage - (((cur_page + 1) * cnt_channel_onepage) - parm.channelNum);
                            }
                            current_channel_number = parm.channelNum;
                            mDivisionText = String.format("CH %d", parm.channelNum);
                            swipe_YN = true;

                            displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                            startSingleChannel(parm.channelNum);
                        }
                        closeStreamMenu();
                        // 20 marks the fling as handled. Only 21 and 22 trigger the extra audio
                        // and mic check below.
                        dZoom_fling = 20;
                    }
                } else if(e.getX() - startX > distance_min && Math.abs(Vx) > threshold) {
                    if(PTZmode == 3) {
                        int midx = 0;
                        parm.channelNum--;
                        if(parm.channelNum <= 0) {
                            parm.channelNum = cnt_channel;
                        }

                        audioOnCheck(true);
                        micOnCheck(true);

                        if(parm.win_dvr == 2) {
                            int loop = parm.channelNum;
                            // If no channel is enabled down to 1, channelNum is incremented and no
                            // channel switch is made.
                            while(ChannelEnable(loop) == false) {
                                loop--;
                                if(loop <= 0) {
                                    parm.channelNum++;
                                    dZoom_fling = 20;
                                    return;
                                }
                            }
                            parm.channelNum = loop;
                        }

                        if(service_channel == 1) {
                            cur_div_index = parm.channelNum;
                            ChangeDivision(cur_div_index, Controller.current_channel_count);
                        } else if(single_channel == 1) {
                            // At channel 1 on page 0, the decrement wrapped to cnt_channel, so the
                            // swipe moves to the last slot of page 0 instead.
                            if(cur_page == 0 && cnt_channel == parm.channelNum) {
                                midx = cnt_channel_onepage;
                                parm.channelNum = midx;
                            } else if((cur_page * cnt_channel_onepage) + 1 > parm.channelNum) {
                                midx = cnt_channel_onepage;
                                parm.channelNum = (cur_page * midx) + midx;
                            } else {
                                midx = cnt_channel_onepage - (((cur_page + 1) * cnt_channel_onepage) - parm.channelNum);
                            }
                            Log.d("WebEye_ActChannelPicker_B", " midx - " + midx);
                            current_channel_number = parm.channelNum;
                            mDivisionText = String.format("CH %d", parm.channelNum);
                            swipe_YN = true;

                            displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                            startSingleChannel(parm.channelNum);
                            Log.e("WebEye_ActChannelPicker_B", "PCW_V44 : dZoom_onFling 2");
                        }
                        closeStreamMenu();
                        dZoom_fling = 20;
                    }
                }
                if(dZoom_fling == 21 || dZoom_fling == 22) {
                    audioOnCheck(true);
                    micOnCheck(true);
                }
            } catch(Exception e1) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "dZoom onFling Exception", e1);
            }
        }
    }

    public void drawZoomMap(Canvas canvas) {
        try {
            if(dZoom_mode == 10)
                return;
            final double IMG_SIZE_RATIO = 100; // 100 :1
            int marginSize = (int)(display_width / IMG_SIZE_RATIO);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            if(canvas == null)
                return;

            if(displayimage == null)
                return;

            mPaint.setStyle(Paint.Style.STROKE);
            // 153 of 255 draws the minimap at 60% opacity. setARGB below resets the alpha to 255
            // for the red frame.
            mPaint.setAlpha(153);

            // The minimap is a quarter of dst in each direction, inset by marginSize, which is
            // display_width / 100. For example, 1080 px gives 10 px.
            Rect myDst = new Rect(dst.left + marginSize, dst.top + marginSize, dst.left + marginSize + (dst.width() / 4), dst.top + marginSize + (dst.height() / 4));
            if(displayimage != null) {
                synchronized(displayimage) {
                    if(displayimage != null)
                        canvas.drawBitmap(displayimage, src, myDst, mPaint);
                }
            }
            mPaint.setARGB(255, 255, 0, 0);
            // The visible zoom region, stored in src coordinates, is scaled into the minimap.
            // Width and height use dst / 4, which matches myDst up to integer rounding.
            int x = (int)(myDst.left + (img_x * myDst.width()) / src.width());
            int y = (int)(myDst.top + (img_y * myDst.height()) / src.height());
            int w = (int)(((img_width * dst.width()) / (double)src.width()) / 4);
            int h = (int)(((img_height * dst.height()) / (double)src.height()) / 4);
            canvas.drawRect(new Rect(x, y, x + w, y + h), mPaint);
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameStart() {
        // bDraw records that at least one frame has arrived.
        if(!bDraw) {
            bDraw = true;
        }

        // A Thread passed to runOnUiThread is only used as a Runnable, so run() executes on the UI
        // thread and no new thread is started.
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                setStreamBtnTxt();
            }
        }));

        if(service_channel == 1) {
            // The single-channel label is set here only when one channel is shown. Multi-channel
            // divisions keep their current text.
            if(Controller.current_channel_count == 1) {
                mDivisionText = String.format("CH %d", current_channel_number);
            }
        } else if(single_channel == 1) {
            mDivisionText = String.format("CH %d", parm.channelNum);
        }
    }

    @Override
    public void ptzSensorStatus(boolean[] bStatus, final short[] nvalue) {
        if(layerPtzCtrl == null) {
            return;
        }
        if(bStatus == null) {
            return;
        }

        if(PTZmode == 4 && layerPtzCtrl.specialPTZ == true) {
            // The array size is chosen on the first call, 9 for INOS-V900 and 6 otherwise. bStatus
            // must hold at least that many entries, or arraycopy throws.
            if(sensorStatus == null) {

                if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                    sensorStatus = new boolean[9];
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
                } else {
                    sensorStatus = new boolean[6];
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
                }
            } else {
                if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
                } else {
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
                }
            }

            this.runOnUiThread(new Thread(new Runnable() {
                float svalue1 = 0, svalue2 = 0;

                @Override
                public void run() {
                    if(sensorStatus[0] == true) {
                        btn1.setImageResource(R.drawable.r_1);
                        btn1.setAdjustViewBounds(true);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        btn1.setImageResource(R.drawable.w_1);
                        btn1.setAdjustViewBounds(true);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    if(sensorStatus[1] == true)
                        btn2.setImageResource(R.drawable.r_2);
                    else
                        btn2.setImageResource(R.drawable.w_2);
                    if(sensorStatus[2] == true)
                        btn3.setImageResource(R.drawable.r_3);
                    else
                        btn3.setImageResource(R.drawable.w_3);
                    if(sensorStatus[3] == true)
                        btn4.setImageResource(R.drawable.r_4);
                    else
                        btn4.setImageResource(R.drawable.w_4);
                    if(sensorStatus[4] == true)
                        btn5.setImageResource(R.drawable.r_5);
                    else
                        btn5.setImageResource(R.drawable.w_5);
                    if(sensorStatus[5] == true)
                        btn6.setImageResource(R.drawable.r_6);
                    else
                        btn6.setImageResource(R.drawable.w_6);

                    if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                        if(sensorStatus[6] == true)
                            btn7.setImageResource(R.drawable.r_7);
                        else
                            btn7.setImageResource(R.drawable.w_7);
                        if(sensorStatus[7] == true)
                            btn8.setImageResource(R.drawable.r_8);
                        else
                            btn8.setImageResource(R.drawable.w_8);
                        if(sensorStatus[8] == true)
                            btn9.setImageResource(R.drawable.r_9);
                        else
                            btn9.setImageResource(R.drawable.w_9);

                        if(nvalue != null) {
                            svalue1 = 0;
                            svalue2 = 0;
                            // Values arrive in tenths, so 235 displays as 23.5. Zero or negative
                            // values display as 0. nvalue must hold at least 4 entries.
                            if(nvalue[0] > 0) {
                                svalue1 = nvalue[0] / 10.0f;
                            }
                            if(nvalue[1] > 0) {
                                svalue2 = nvalue[1] / 10.0f;
                            }

                            specialView1.setText(String.valueOf(svalue1) + "\u2103");
                            specialView2.setText(String.valueOf(svalue2) + "%");
                            specialView3.setText(String.valueOf(nvalue[2]));
                            specialView4.setText(String.valueOf(nvalue[3]));
                            // The edit fields are filled only on the first update after bResume is
                            // set, so later updates leave them unchanged.
                            if(bResume == true) {
                                bResume = false;
                                specialedit1.setText(String.valueOf(svalue1));
                                specialedit2.setText(String.valueOf(svalue2));
                            }
                        }
                    }
                }
            }));
        }
    }

    private void FillChannelText(int channel_number, int nosignal) {
        if(channel_number <= 0)
            return;

        try {
            int nChannelIndex = channel_number - 1;
            // offset is the 1-based position of the channel on the current page. For example,
            // curDivIndex 1 with 4 per page puts channel 7 at 3.
            int offset = channel_number - (curDivIndex * hw_currOnepageCount);
            // The position is remapped to the hwVideoChText index. With 2 columns, 1,2 become 0,1
            // and 3,4 become 4,5. With 3 columns, rows map to 0-2, 4-6 and 8-10.
            if(hw_columnCount == 2) {
                if(offset == 1 || offset == 2)
                    offset--;
                else if(offset == 3 || offset == 4)
                    offset++;
            } else if(hw_columnCount == 3) {
                if(offset == 1 || offset == 2 || offset == 3)
                    offset--;
                else if(offset == 4 || offset == 5 || offset == 6)
                    offset += 0;
                else if(offset == 7 || offset == 8 || offset == 9)
                    offset++;
            } else if(hw_columnCount == 4) {
                offset -= 1; // 1,2,3,4 : -1
            }

            if(offset < 0)
                return;
            if(hwVideoChText == null || offset >= hwVideoChText.length)
                return;

            if(hwVideoChText == null || offset >= hwVideoChText.length || hwVideoChText[offset] == null)
                return;

            TextView TView = hwVideoChText[offset];
            if(TView != null) {
                String displayStr = "";
                if(nChannelIndex >= 0) {
                    // Falls back to the localized "Channel" label plus the number when no name
                    // exists or the name is empty.
                    if(Utility.aryChname.length <= nChannelIndex || Utility.aryChname[nChannelIndex] == null) {
                        displayStr = mypoint.getString(R.string.Channel_) + channel_number;
                    } else {
                        displayStr = Utility.aryChname[nChannelIndex].toString();
                    }
                    if(displayStr.equals(""))
                        displayStr = mypoint.getString(R.string.Channel_) + channel_number;
                }

                // This package shows only the name and leaves the no-signal display to
                // hwdecodeNovideo. Other packages append a suffix for nosignal codes 1, 2 and 3.
                if(Utility.this_pkname.equals("WG_KPS")) {
                    hwdecodeNovideo(channel_number, nosignal);
                    TView.setText(displayStr);
                } else if(nosignal == 1)
                    TView.setText(displayStr + " / " + getString(R.string.NoVideo));
                else if(nosignal == 2)
                    TView.setText(displayStr + " / " + getString(R.string.CannotUse));
                else if(nosignal == 3) {
                    TView.setText(displayStr + " / " + getString(R.string.settings_disabled));
                } else
                    TView.setText(displayStr);

                // With OSD off, the label is cleared after it has been set, so the rule applies to
                // every nosignal code.
                if(bOsd == false)
                    TView.setText("");
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void clearChannelText() {
        try {
            for(int i = 0; i < hw_maxOnepageCount; i++) {
                // Text shrinks as the column count grows, and portrait uses smaller sizes than
                // landscape.
                if(bLandscape == true) {
                    if(hw_columnCount == 2)
                        hwVideoChText[i].setTextSize(14.0f);
                    else if(hw_columnCount == 3)
                        hwVideoChText[i].setTextSize(12.0f);
                    else
                        hwVideoChText[i].setTextSize(10.0f);
                } else {
                    if(hw_columnCount == 2)
                        hwVideoChText[i].setTextSize(12.0f);
                    else if(hw_columnCount == 3)
                        hwVideoChText[i].setTextSize(9.0f);
                    else
                        hwVideoChText[i].setTextSize(7.0f);
                }
                // When the page has fewer channels than slots, only those slots show "loading".
                // Otherwise hw_currOnepageCount decides, and the remaining slots are blanked.
                if(cnt_channel_onepage < hw_maxOnepageCount) {
                    if(i + 1 <= cnt_channel_onepage)
                        hwVideoChText[i].setText(getString(R.string.loading));
                    else
                        hwVideoChText[i].setText("");
                } else {
                    if(i + 1 <= hw_currOnepageCount)
                        hwVideoChText[i].setText(getString(R.string.loading));
                    else
                        hwVideoChText[i].setText("");
                }
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void openSinalgeChannelActivity(int midx) {
        // midx is 1-based. Out-of-range indexes return without opening anything.
        if(eachParm.length <= midx - 1)
            return;
        int arrayidx = midx - 1;
        // With the new protocol, the multi-channel live connection is closed and dropped before
        // the single-channel screen starts.
        if(bNewWespProtocol == true) {
            if(layerliveCtrl_M != null) {
                layerliveCtrl_M.onDisconnect();
                layerliveCtrl_M = null;
            }
        }
        Intent notify = new Intent(mypoint, ChannelPickerB_Single.class);
        notify.putExtra("bssluse", eachParm[arrayidx].bSSL);
        notify.putExtra("add_alias", eachParm[arrayidx].alias);
        notify.putExtra("add_ip", eachParm[arrayidx].address);
        // The port comes from parm, while the other connection fields come from the selected
        // eachParm entry.
        notify.putExtra("add_port", Integer.toString(parm.port));
        notify.putExtra("add_id", eachParm[arrayidx].username);
        notify.putExtra("add_pw", eachParm[arrayidx].password);
        notify.putExtra("win_dvr", eachParm[arrayidx].win_dvr);
        notify.putExtra("add_serial", eachParm[arrayidx].serial);
        notify.putExtra("cnt_channel", Integer.toString(cnt_channel));
        notify.putExtra("channel_enable", channel_enable);
        notify.putExtra("channel_picker", 1);
        notify.putExtra("channelNum", midx);
        notify.putExtra("use_hw_decoder", 0);
        notify.putExtra("bLandScape", bLandscape);
        // add_magic is passed only when it is non-null. Otherwise only a warning is logged.
        if(eachParm[arrayidx].magicNum != null)
            notify.putExtra("add_magic", eachParm[arrayidx].magicNum);
        else
            WebEye.NSLog.w("WebEye_ActChannelPicker_B", "magic number is null");
        startActivity(notify);
    }

    public void processLeftSwipe() {
        // With a single division there is nothing to page through.
        if(maxDivIndex == 1)
            return;
        // curDivIndex wraps within 0..maxDivIndex-1 in both directions.
        if(++curDivIndex == maxDivIndex)
            curDivIndex = 0;
        sendDivChangeMsg();
        closeStreamMenu();
        closeDivisionMenu();
    }

    public void processRightSwipe() {
        if(maxDivIndex == 1)
            return;
        if(--curDivIndex < 0)
            curDivIndex = maxDivIndex - 1;
        sendDivChangeMsg();
        closeStreamMenu();
        closeDivisionMenu();
    }

    public void textureViewSelected(int offset) {
        // Converts a slot on the current division to an absolute channel. For example, division 1
        // with 4 per page and offset 2 gives 6.
        offset = (curDivIndex * hw_currOnepageCount) + offset;
        startMonitorPage(offset);
    }

    private void sendDivChangeMsg() {
        // All streams are disconnected before the division-change message is posted.
        DisconnectAll(true);
        // message 20: division changed, handled after a short delay
        Message message = Message.obtain(handler, 20, 0, 0);
        handler.sendMessageDelayed(message, 200L);
    }





	
	private LinearLayout videolayout1;
	private LinearLayout videolayout2;
	private LinearLayout videolayout3;
	private LinearLayout videolayout4;
	private int hwSelectedChannel;
	private FrameLayout.LayoutParams param;
	private boolean[] bvideoDraw;
	

	final GestureDetector hwTouchEvent;
	VideoViewManager.SurfaceTextureCallback surfaceCB;

	/**
	 * Paints the given SurfaceTexture opaque black through a short-lived EGL context and releases
	 * every EGL object again before returning.
	 */
	private void clearSurface(SurfaceTexture surface) {
		if (surface == null) return;

		final EGL10 egl = (EGL10) EGLContext.getEGL();
		final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		egl.eglInitialize(display, null);

		final int[] attribList = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, 4 /* OpenGL ES2 */,
				EGL10.EGL_NONE, 0,
				EGL10.EGL_NONE
		};
		final EGLConfig[] configs = new EGLConfig[1];
		final int[] numConfigs = new int[1];
		// Only the first matching config is requested and used.
		egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
		final EGLConfig config = configs[0];
		final int[] contextAttribs = new int[]{
				0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2, EGL10.EGL_NONE
		};
		final EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);

		final EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL10.EGL_NONE});
		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		egl.eglSwapBuffers(display, eglSurface);
		// Destroying the window surface detaches EGL from the SurfaceTexture, so another producer
		// can connect to it afterwards.
		egl.eglDestroySurface(display, eglSurface);
		// The context is unbound before it is destroyed.
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}
	
	private void changeTextureViewSize(int nOrientation) {
		try {
			Rect rect = new Rect();
		    Window window = getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rect);

			if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				TextureView v1 = (TextureView) findViewById(R.id.video1);
				// Integer division runs before the multiply, so a 1080 px wide cell gives 1080 /
				// 16 * 9 = 603, not 607.
				int newHeight = v1.getWidth() / 16 * 9;

				for (int i = 0; i < hw_maxOnepageCount; ++i) {
					if (hwVideoSpace[i] != null)
						hwVideoSpace[i].setHeight(0);
				}
				// The video grid is one 16:9 cell height per visible row.
				hwParent.getLayoutParams().height = newHeight * hw_rowCount;
				singleTailBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < hw_maxOnepageCount; ++i) {
					if (hwVideoSpace[i] != null)
						hwVideoSpace[i].setHeight(0);
				}
				// In landscape the grid fills the display below the top of the visible frame, and
				// the header and tail bars are hidden.
				hwParent.getLayoutParams().height = display.getHeight() - rect.top;

				singleTailBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);

				if (!bLandscape) {
					bLandscape = true;
				}
			}

			if (Utility.this_pkname.equals("WG_KPS"))  {
				// repaint the signal bitmaps of unusable or disabled channels
				for (int j = 0; j < hw_maxOnepageCount; j++) {
					// Set so that hwdecodeNovideo recomputes the overlay size from the resized
					// views.
					bvideoDraw[j] = true;
					// Cells are 1-based per page; with 4 cells per page and curDivIndex 2, cell j
					// = 0 is channel 9. The flag arrays are indexed by channel - 1 across all
					// pages.
					int currChannel = (j + 1) + (curDivIndex * hw_maxOnepageCount);
					// Cannot-use takes priority: both flags or cannot-use alone send 2, disabled
					// alone sends 3, and neither sends nothing.
					if (cannotUseFlag[currChannel - 1] == 1 && disabledFlag[currChannel - 1] == 1) {
						Message msg = Message.obtain(handler, 19, currChannel, 2);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[currChannel - 1] == 0 && disabledFlag[currChannel - 1] == 1) {
						Message msg = Message.obtain(handler, 19, currChannel, 3);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[currChannel - 1] == 1 && disabledFlag[currChannel - 1] == 0) {
						Message msg = Message.obtain(handler, 19, currChannel, 2);
						handler.sendMessage(msg);
					}
				}
			}

			clearChannelText();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must be called with activeIndex 1, 2, 3 and so on in order, because results are stored at
	 * initHwActiveLayout_index, which this call advances and which is never reset here.
	 */
	private void initHwActiveLayout(int activeIndex) {

		videolayout1 = (LinearLayout)findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout)findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout)findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout)findViewById(R.id.video_layout4);

		// View ids are looked up by name, such as "frame1videoParent" for activeIndex 1.
		String videoParentId = "frame" + activeIndex + "videoParent";
		int videoParentResId = getResources().getIdentifier(videoParentId, "id", mypoint.getPackageName());
		hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout) findViewById(videoParentResId);

		String chTextId = "ChannelText" + activeIndex;
		int chTextResId = getResources().getIdentifier(chTextId, "id", mypoint.getPackageName());
		hwVideoChText[initHwActiveLayout_index] = (TextView) findViewById(chTextResId);

		String texviewId = "video" + activeIndex;
		int texviewResId = getResources().getIdentifier(texviewId, "id", mypoint.getPackageName());
		hwVideoView[initHwActiveLayout_index] = (TextureView) findViewById(texviewResId);

		String spaceId = "video" + activeIndex + "space";
		int spaceResId = getResources().getIdentifier(spaceId, "id", mypoint.getPackageName());
		hwVideoSpace[initHwActiveLayout_index] = (TextView) findViewById(spaceResId);

		String layoutid = "frame" + activeIndex + "video";
		int layoutResId = getResources().getIdentifier(layoutid, "id", mypoint.getPackageName());
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout) findViewById(layoutResId);
		// 1-based cell number in the full grid, captured separately for each cell.
		final int finalSelectCh = initHwActiveLayout_index + 1;
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Maps grid cell to on-screen channel. With 2 columns only cells 1, 2, 5 and 6 are
				// shown, so 5 becomes 3 and 6 becomes 4. With 3 columns cells 5-7 become 4-6 and
				// 9-11 become 7-9.
				if (hw_columnCount == 2) {
					if (finalSelectCh == 5 || finalSelectCh == 6) hwSelectedChannel = finalSelectCh - 2;
					else hwSelectedChannel = finalSelectCh;
				} else if (hw_columnCount == 3) {
					if (finalSelectCh == 5 || finalSelectCh == 6 || finalSelectCh == 7) hwSelectedChannel = finalSelectCh - 1;
					else if (finalSelectCh == 9 || finalSelectCh == 10 || finalSelectCh == 11) hwSelectedChannel = finalSelectCh - 2;
					else hwSelectedChannel = finalSelectCh;
				} else {
					hwSelectedChannel = finalSelectCh;
				}

				return hwTouchEvent.onTouchEvent(arg1);
			}
		});

		if (Utility.this_pkname.equals("WG_KPS")) {
			String layoutviewId = "imgview_video" + activeIndex;
			// Looked up in the fixed "com.obvito.WebEye" package, not in mypoint.getPackageName() as
			// the other lookups are.
			int layoutviewResId = getResources().getIdentifier(layoutviewId, "id", "com.obvito.WebEye");
			hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(layoutviewResId);
			hwVideoimageView[initHwActiveLayout_index]= new ImageView(this);
			hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
			hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
		}

		++initHwActiveLayout_index;
	}
	
	/**
	 * Every cell must be built before hwDivisionLayout, which reads hwVideoParentlayout for each
	 * of them.
	 */
	private void initHwLayout() {
		try {
			final int maxOnePageCount = hw_maxOnepageCount;
			for (int i = 0; i < maxOnePageCount; ++i) {
				initHwActiveLayout(i + 1);
			}

			hwDivisionLayout();
			
			clearChannelText();
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hwDivisionLayout() {
		try {
			// With no channels the layout is left unchanged.
			if (cnt_channel <= 0) return;

			for (int i = 0; i < hw_maxOnepageCount; ++i) {
				if (hw_columnCount == 2) {
					// Cells are numbered in rows of four. A 2-column layout shows the first two
					// cells of rows 1 and 2, and a 3-column layout shows the first three of rows 1
					// to 3.
					if ((i + 1 == 1) || (i + 1 == 2) || (i + 1 == 5) || (i + 1 == 6)) {
						if (hwVideoParentlayout[i].getVisibility() == View.GONE) {
							hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						}
					} else {
						hwVideoParentlayout[i].setVisibility(View.GONE);
					}
				} else if (hw_columnCount == 3) {
					if ((i + 1 == 1) || (i + 1 == 2) || (i + 1 == 3)
							|| (i + 1 == 5) || (i + 1 == 6) || (i + 1 == 7)
							|| (i + 1 == 9) || (i + 1 == 10) || (i + 1 == 11)){
						if (hwVideoParentlayout[i].getVisibility() == View.GONE) {
							hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						}
					} else {
						hwVideoParentlayout[i].setVisibility(View.GONE);
					}
				} else if (hw_columnCount == 4) {
					if (hwVideoParentlayout[i].getVisibility() == View.GONE) {
						hwVideoParentlayout[i].setVisibility(View.VISIBLE);
					}
				}
			}

			// Rows shown equal columns shown: 2x2, 3x3 or 4x4.
			if (hw_columnCount == 2) {
				if (videolayout1.getVisibility() == View.GONE)
					videolayout1.setVisibility(View.VISIBLE);
				if (videolayout2.getVisibility() == View.GONE)
					videolayout2.setVisibility(View.VISIBLE);

				videolayout3.setVisibility(View.GONE);
				videolayout4.setVisibility(View.GONE);
			} else if (hw_columnCount == 3) {
				if (videolayout1.getVisibility() == View.GONE)
					videolayout1.setVisibility(View.VISIBLE);
				if (videolayout2.getVisibility() == View.GONE)
					videolayout2.setVisibility(View.VISIBLE);
				if (videolayout3.getVisibility() == View.GONE)
					videolayout3.setVisibility(View.VISIBLE);

				videolayout4.setVisibility(View.GONE);
			} else if (hw_columnCount == 4) {
				if (videolayout1.getVisibility() == View.GONE)
					videolayout1.setVisibility(View.VISIBLE);
				if (videolayout2.getVisibility() == View.GONE)
					videolayout2.setVisibility(View.VISIBLE);
				if (videolayout3.getVisibility() == View.GONE)
					videolayout3.setVisibility(View.VISIBLE);
				if (videolayout4.getVisibility() == View.GONE)
					videolayout4.setVisibility(View.VISIBLE);
			}

			setGridAnimation(hwParent);

		} catch (Exception e) {
		}

	}

	/**
	 * The images are for 1, 4, 9 and 16 divisions. Only the 4, 9 and 16 buttons are shown.
	 */
	private void setupBottomButtonLayout() {
		//define bottom button image resource

		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
		btnCol4.setImageResource(R.drawable.dis_sixteen);

		//set button visibility
		btnCol1.setVisibility(View.GONE);
		btnCol2.setVisibility(View.VISIBLE);
		btnCol3.setVisibility(View.VISIBLE);
		btnCol4.setVisibility(View.VISIBLE);

		btnDivisionMenu.setVisibility(View.GONE);

		Initialize4DivisionMenu();
	}
	
	private void setGridAnimation(final LinearLayout lview) {
	    // The Thread is only used as a Runnable and is never started. Its run() executes on the UI
	    // thread.
	    runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				// create new animation here            
				Animation animation = AnimationUtils.loadAnimation(pickerContext, R.anim.grow_from_topright_to_bottomleft);
				// set animation duration to 500 ms
				animation.setDuration(500);
				// set created animation on the view
				lview.setAnimation(animation);
			}
	    }));

	}
	
	/**
	 * channel is a 1-based cell on the current page. nosignal 1, 2 and 3 show the no-video,
	 * cannot-use and disabled overlays. Any other value hides the overlay and clears both flags
	 * for that channel.
	 */
	public void hwdecodeNovideo(int channel, int nosignal) {
		if (channel <= 0) return;
		TextureView videoview = null;
		ImageView imgview = null;
		// The overlay is placed below the channel label. A text size of 30 gives a top margin of
		// 35 and a height of 35 less than the view.
		int sub = (int) hwVideoSpace[0].getTextSize();
		videoview = hwVideoView[channel-1];
		imgview = hwVideoimageView[channel-1];
		// param is shared by all cells, and its size is only recomputed while bvideoDraw for this
		// cell is true. Both branches below set it back to false.
		if (bvideoDraw[channel-1]) {
			param.width = videoview.getWidth();
			param.height = videoview.getHeight()-(sub + 5);
			param.topMargin = sub + 5;
		}
		if (videoview != null) {
			if (nosignal == 1 || nosignal == 2 || nosignal == 3) {
				if (imgview.getVisibility() == View.INVISIBLE)
        			imgview.setVisibility(View.VISIBLE);
				
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				imgview.setLayoutParams(param);
				bvideoDraw[channel-1] = false;
			}
			
			if (nosignal == 1)
				imgview.setImageBitmap(novideo_text);
			else if (nosignal == 2)
				imgview.setImageBitmap(cannot_use_text);
			else if (nosignal == 3)
				imgview.setImageBitmap(bmpDisabledChannel);
			else {
				if (imgview.getVisibility() == View.VISIBLE) {
   					imgview.setVisibility(View.INVISIBLE);
				}

				if (channel > 0 && cannotUseFlag != null && disabledFlag != null)
					cannotUseFlag[channel-1] = disabledFlag[channel-1] = 0;
				bvideoDraw[channel-1] = false;
			}
		}
	}
	
	/**
	 * Hiding first paints every surface black through clearTextureView.
	 */
	private void ShowTextureView(final boolean isShow) {
		if (isShow)
			hwParent.setVisibility(View.VISIBLE);
		else {
			clearTextureView();
			hwParent.setVisibility(View.GONE);
		}
	}
	
	private void clearTextureView() {
		try {
			for (int j = 0; j < hw_maxOnepageCount; j++) {
				if (hwVideoView[j].getSurfaceTexture() != null)
					clearSurface(hwVideoView[j].getSurfaceTexture());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	private void setupTextureView() {
		try {
			if (cnt_channel <= 0) return;
			for (int j = 0; j < hw_maxOnepageCount; j++) {
				// The same page-to-channel formula as above. It must match the channel numbering
				// used for the flag arrays.
				int currChannel = (j + 1) + (curDivIndex * hw_maxOnepageCount);
				videoView[j] = new VideoViewManager(hwVideoView[j], currChannel, surfaceCB);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();	
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

	private void setupTextureViewOne(int index) {
		try {
			if (cnt_channel <= 0) return;
			if (index < 0) return;
			int currChannel = (index + 1 + (curDivIndex * hw_maxOnepageCount));
			videoView[index] = new VideoViewManager(hwVideoView[index], currChannel, surfaceCB);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Initialize4DivisionMenu() {

		for (int i = 0; i < maxDivIndex; ++i) {
			// With 4 channels per page, i = 1 gives "( CH 5 ~ CH 8 )". Item ids start at 1.
			String ChText = String.format("( CH %d ~ CH %d )", cnt_channel_onepage * i + 1, cnt_channel_onepage * i + cnt_channel_onepage );
			ActionItem item = new ActionItem(i + 1, ChText, null);
			// The menu is created when the first item is added.
			if (menuDivision == null)
				menuDivision = new QuickAction(this, 1);
			menuDivision.addActionItem(item);
		}
		menuDivision.setOnActionItemClickListener(menuDivision_Clicked);

	}
	private QuickAction.OnActionItemClickListener menuDivision_Clicked;
	/**
	 * Locks the LayerP2P instance so that deinitializing it and clearing bDiscover happen as one
	 * step for anyone else locking the same instance.
	 */
	public void deactivateLayerP2P(String stack){
		if (LayerP2P.getInstance() != null) {
			synchronized(LayerP2P.getInstance()){
				LayerP2P.getInstance().Deinitialize(stack);
				LayerWespEnum.bDiscover = false;
			}
		}
	}

	/**
	 * onPending true starts a countdown of timerCount ms that ticks every fifth of it; 10000 ticks
	 * every 2000 ms. If the dialog is still up at the end, the alert is shown. Calling with false
	 * clears the flag and closes both dialogs.
	 */
	public void viewPendingCounter(final boolean onPending, final int timerCount) {
		runOnUiThread(new Runnable(){
			public void run() {
				pendingDialog.show();

				if (onPending) {
					new CountDownTimer(timerCount, timerCount/5) {
						public void onTick(long millisUntilFinished) {
							isPendingProcessing = true;
						}

						public void onFinish() {
							if (isPendingProcessing && pendingDialog.isShowing()) {
								pendingAlert.show();
							}
							pendingDialog.cancel();
						}
					}.start();

				} else {
					// Cleared so that a countdown still running does not raise the alert when it
					// finishes.
					isPendingProcessing = false;
					pendingAlert.cancel();
					pendingDialog.cancel();
				}
			}
		});
	}

	@Override
	public void FwProgressData(int value) {
	}

	@Override
	public void FwProgressValid(int value) { }

	@Override
	public void onServiceStop(JWebEyeParm parm) {

	}

	@Override
	public void onCPmode() {

	}

	@Override
	public void loginOK(int channel_id) {

	}

	@Override
	public void FindSubUnitList(String db_id, ArrayList<unitData> site_list) {

	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl ctrl) {

	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {

	}


    /**
     * Keeps one SurfaceTexture per channel across TextureView recreation, so the decoder surface
     * is handed out only once until the texture is destroyed or stop() is called.
     */
    private static class VideoViewManager implements TextureView.SurfaceTextureListener {
        public VideoViewManager(TextureView view, int channel, SurfaceTextureCallback callback) {
            LTAG = "WebEye_ActChannelPicker_B" + channel;
            Log.d(LTAG, "VideoViewManager: view=" + view);
            mChannel = channel;
            mCallback = callback;
            recreateView(view);
        }

        public void setChannel(int channel) {
            mChannel = channel;
        }

        public void recreateView(TextureView view) {
            Log.d(LTAG, "recreateView: " + view);
            // TextureView may be destroyed by the framework. Surface may also be destroyed. Use saved object here
            mTextureView = view;
            view.setSurfaceTextureListener(this);
            // Reattaching the saved texture lets the new view show the same stream.
            // onSurfaceTextureAvailable then sees a saved texture and skips the callback.
            if (mSavedSurfaceTexture != null) {
                Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
                view.setSurfaceTexture(mSavedSurfaceTexture);
            }
        }

        public void stop() {
            Log.d(LTAG, "stopPlayback");
            // Clearing the saved texture lets the next onSurfaceTextureAvailable deliver a fresh
            // Surface to the callback.
            mSavedSurfaceTexture = null;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
            // The callback fires only while no texture is saved, so repeated availability events
            // do not create another Surface for the same channel.
            if (mSavedSurfaceTexture == null) {
                // avoid creating another surface
                mSavedSurfaceTexture = st;
                mCallback.onSurfaceAvailable(new Surface(st), mChannel);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);
            // Returning true lets the TextureView release the texture, so the saved reference must
            // not be reused afterwards.
            mSavedSurfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
        }

        // our view
        private TextureView mTextureView;

        // saved SurfaceTexture object
        private SurfaceTexture mSavedSurfaceTexture;

        // current channel ID
        private int mChannel;

        private SurfaceTextureCallback mCallback;

        // define an interface
        public interface SurfaceTextureCallback{
            void onSurfaceAvailable(Surface s, int channel);
        }

        private final String LTAG;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private int nScaleMethod = 0;
        private boolean bScaleStart = false;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScaleStart = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale events are ignored unless onScaleBegin ran for this gesture.
            if (bScaleStart == false) return true;
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

            // A shrinking factor (pinch in) selects 1, which adds columns. A growing or
            // clamped-equal factor selects 2, which removes them. For example, 1.0 to 0.8 gives 1,
            // and column_size goes from 2 to 3.
            if (mPrevScaleFactor > mScaleFactor ) nScaleMethod = 1;
            else nScaleMethod = 2;
            mPrevScaleFactor = mScaleFactor;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // grid view scaling
            try {
                if (bScaleStart == false) return;
                //set column size to grid view
                final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // nScaleMethod keeps the direction of the last onScale in any gesture. Before the
                // first scale it is 0, so the count stays unchanged but the adapter is still
                // resized.
                if (nScaleMethod == 1){
                    if( column_size < 4 ) column_size++;
                }
                else if (nScaleMethod == 2) {
                    if( column_size > 1 ) column_size--;
                }
                // The adapter's item size must be updated before the grid's column count so the
                // cells fit the new layout.
                gia.setSize(column_size, display);
                gia.notifyDataSetChanged();
                myGV.setNumColumns(column_size);
                bScaleStart = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * The weak reference keeps queued messages from holding the activity alive. Messages that
     * arrive after it is collected are dropped.
     */
    private static class WaitHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        WaitHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }
        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleWaitMessage(param);
            }
        }
    }

    private static class PTZStartHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        PTZStartHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZStartMessage(param);
            }
        }
    }

    private static class FailHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        FailHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleFailMessage(param);
            }
        }
    }

    private static class PTZHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        PTZHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZMessage(param);
            }
        }
    }

    private static class StreamHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        StreamHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleStreamMessage(param);
            }
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        MyHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(param);
            }
        }
    }

    private static class PTZStopHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        PTZStopHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZStopMessage(msg);
            }
        }
    }
}
