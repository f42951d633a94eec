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

/**
 * This is the live channel view. It handles grid division, stream and AI menus, PTZ and aux/preset
 * menus, gestures, and per-tile video surfaces.
 */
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

}
