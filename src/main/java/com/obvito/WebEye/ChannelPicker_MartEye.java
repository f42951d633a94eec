package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Queue;
import java.util.Timer;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import android.view.KeyEvent;
import android.view.Menu;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TableRow;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.FieldPosition;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Implements MonitorInterface so each MonitorNetCtrl created here can call back into this
 * activity; onCreate also publishes the instance in the static myChannelPicker.
 */
public class ChannelPicker_MartEye extends Activity implements MonitorInterface
{
    private static final String TAG = "WebEye_ActChannelPicker";

    private static final int MODE_NORMAL = 3;
    private static final int MODE_PTZ = 4;

    /**
     * handleMessage switches on the literal numbers, not these names, so a value changed here must
     * also be changed there: 5 stream list, 2 disconnect, 6 network error, 22 reconnect, 8 start,
     * 19 tile text, 7 open one channel, 18 resize, 21 restart one tile, 20 clear and restart the
     * page.
     */
    public static final int MSG_DISCONNECT=2,
                            MSG_NO_VIDEO=3,
                            MSG_IS_NET_ERROR=6,
                            MSG_CHANGE_SINGLE=7,
                            MSG_START_SERVICE=8,
                            MSG_STREAMINFO=5,
                            MSG_DRAW=1,
                            MSG_DRAW_TIME_OUT=16,
                            MSG_IMAGE_REFRESH=17,
                            MSG_CHANGE_ORIENTATION=18,
                            MSG_FILL_TEXT=19,
                            MSG_CLEAR_AND_START=20,
                            MSG_CLEAR_AND_START_ONE=21,
                            MSG_NET_RECONNECT=22;

    /**
     * Shared across instances; displayImage puts it back to 0 whenever it has reached 5 or more.
     */
    public static int refresh_count;

    private Bitmap scaled_loading;
    private Bitmap cannot_use_text;
    /**
     * Reference box for setRect, which fits the stream's aspect ratio into this 16 by 9 area and
     * derives the src and dst rectangles from it.
     */
    public int image_width = 16;
    public int image_height = 9;

    /**
     * Column count shared across instances; onBackPressed clicks the matching column button, and
     * ScaleListener moves it within 1 to 4.
     */
    static int column_size = 2;

    /**
     * One parameter object per channel, at index channel number - 1, sized to cnt_channel by
     * setupGridView. Every slot mapping indexes into it, so a computed index at or past its length
     * means the tile has no channel.
     */
    public JWebEyeParm []eachParm=null;
    /**
     * Controllers for the tiles of one page, sized cnt_channel_onepage. In hardware mode channel
     * index i uses slot i % cnt_channel_onepage, so channels on different pages reuse the same
     * slots; a null entry means that slot has no live connection.
     */
    public MonitorNetCtrl[] MonCtrl = null;
    /**
     * Unit-wide parameters: address, credentials, channel count and flags. Copied field by field
     * into each eachParm entry, and used directly for single-channel connections and for the
     * intents that open other screens.
     */
    JWebEyeParm parm;
    /**
     * Gates the automatic restarts that handleMessage performs for disconnect and network-error
     * messages.
     */
    boolean bReconnect = true;

    /**
     * Last stream list accepted by setStreamInfoHandle; setStreamTransition and streamChange look
     * streams up by index in it, and processStartMsg takes streams[stream_num].
     */
    private StreamInfo []streams = null;

    /**
     * Keeps the login failure toast in handleFailMessage to a single showing even if several
     * failures arrive before finish takes effect.
     */
    private boolean finish_toast = false;

    /**
     * Together with dZoom_useable, this enables pan and pinch handling in
     * onSingleChannelTouchEvent; setStreamInfoHandle clears it each time a stream list arrives.
     */
    private boolean single_load = false;

    /**
     * A one-stream pool of music-type sounds, static so it outlives the activity; it plays the
     * shutter sound after a snapshot is saved.
     */
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    /**
     * Stays -1 until the loader thread started in onCreate stores the id returned by
     * SoundPool.load.
     */
    private int sound_id = -1;

    private boolean swipe_YN = false;

    private boolean bIsFlingChk = false;
    public long bMultitoSingle_timer = 0;
    /**
     * When false, FillChannelText blanks every tile's channel name; btnOsd toggles it.
     */
    private boolean bOsd = true;

    /**
     * Started by onCreate only when startFlag is 1; it creates configControl and, after a
     * successful status read, EventMonitorThread.
     */
    ConfigThread config;
    JWespWebEyeConfigControl configControl = null;

    /**
     * The relay switches built by showRelayMenu, each with an id equal to its relay number, so
     * EventMonitorThread can find and revert the one whose command failed.
     */
    ArrayList<Switch> switchArray = new ArrayList<>();

    private Context context;

    private ImageButton btnCol1;
    private ImageButton btnCol2;
    private ImageButton btnCol3;
    private ImageButton btnCol4;
    private Button btnstream;

    private android.view.GestureDetector myGestDetector;

    /**
     * Parameters to support live push from an RDS sub unit.
     */
    private boolean bLiveSubUnitConnectAuth = true;
    /**
     * Read from preferences in onResume, and only when parm.win_dvr is 2. displayError uses
     * bLivebUseRdsPushAuth to decide whether an unusable channel is stopped instead of retried.
     */
    private boolean bLiveRdsSubUnitPushLive = false;
    private boolean bLivebUseRdsPushAuth = false;

    /**
     * Set by startSingleChannel_Conn when it stopped an older controller. The next successful
     * login then asks for the stream list instead of starting a stream, and clears the flag.
     */
    private boolean bStopped = false;
    /**
     * A variable to check whether the stream is changed or not.
     */
    private boolean bStreamChanged = false;

    /**
     * True after changeTextureViewSize has laid out for landscape; onConfigurationChanged clears
     * it on the way back to portrait. Passed to the playback and single-channel screens as
     * bLandScape.
     */
    private boolean bLandscape = false;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Per-slot watchdog timers, the same length as MonCtrl; singleChannelTaskTimer decides when
     * they run.
     */
    private MyTimerTask_MartEye[] mTask;
    private Timer[] mTimer;

    //dZoom------------
    private final int TOUCH_TIME_LIMIT = 5000;
	/**
	 * The tap test in onSingleChannelTouchEvent uses the same values as literals: a press shorter
	 * than 5000 ms that moves less than 30 pixels on each axis toggles the maximized layout.
	 */
	private final int TOUCH_RANGE_LIMIT = 30;
    /**
     * The pinch code in onSingleChannelTouchEvent ignores fingers closer than this many pixels,
     * writing the value as the literal 50.
     */
    private static final int DZOOM_MIN_POINT = 50;
    private static int DZOOM_MAX = 4;
    //-----------------
    private float startX = -1;
    /**
     * -1 means no down event has been recorded yet; the tap test rejects a release while either
     * value is -1.
     */
    private float startY = -1;
    // for buildin HW codec-----------------
    Display display = null;
    DisplayMetrics displayMetrics = null;
    /**
     * Video output choice, read from preferences in onCreate.
     */
    private static int nVideoout = 0;
    /**
     * Full display size from getRealMetrics, including the system bars; changeTextureViewSize
     * subtracts the bars and toolbars from realDeviceHeight to size the grid in portrait.
     */
    private int realDeviceWidth = 0;
    private int realDeviceHeight = 0;

    //-----------------------------------
    private int channel_sequence = 0;
    /**
     * Last value returned by MonitorNetCtrl.stopService, recorded by stopService(int).
     */
    private int service_stop_checker = -1;
    /**
     * 1-based channel of the last single-channel request; the single-mode slot formulas take
     * current_channel_number - cur_page * cnt_channel_onepage as a 1-based slot.
     */
    private int current_channel_number = 1;

    public long refresh_timer= 0;

    public long textview_update_time = 0;


    /**
     * Relay switch table; showRelayMenu builds it on first display and afterwards only shows or
     * hides it.
     */
    TableLayout tableRelayControl = null;
    boolean isRelayMenuShow = false;

    private boolean bDraw = true;

    Rect src = null;
    Rect dst = null;
    Rect rcVideo = null;

    /**
     * Relay count from the unit's system info; 0 makes showRelayMenu show an alert instead of the
     * table.
     */
    private int relayCount = 0;
    /**
     * Bit n - 1 is set while relay n is on, filled in from the status read by ConfigThread.
     */
    private long relayFlag = 0;

    /**
     * Written by the switch listener and by EventMonitorThread when a relay command is built or
     * reverted; relayUINumber and relayUIAction carry the failed command into the UI-thread
     * runnable.
     */
    private byte relayNumber;
    private byte relayAction;
    private byte relayUINumber;
    private byte relayUIAction;

    /**
     * Set just before EventMonitorThread reverts a switch, so the listener ignores that one
     * programmatic change instead of queueing a new relay command.
     */
    private boolean skipSwitchEvent = false;
    TextView myTV;
    // dZoom  ----------------------------
    private float mScaleFactor = 50, mPrevScaleFactor = 50;
    /**
     * The size of maximum offset distance.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * The size of minimum swipe distance
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Relay and status polling thread; ConfigThread.getRelayStatus creates it at most once, and
     * onDestroy stops it.
     */
    private EventMonitorThread eventMonitorThread=null;

    //dZoom---------------
    private static final int FLING_NONE = 20;
    private static final int FLING_LEFT = 21;
    private static final int FLING_RIGHT = 22;
    private Point ptTouch = null;
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private static final int DZOOM_NONE = 10;
    private static final int DZOOM_MOVE = 11;
    private static final int DZOOM_IN_OUT = 12;
    /**
     * 10 is idle, 11 a one-finger pan and 12 a two-finger pinch; onSingleChannelTouchEvent uses
     * the literal values of DZOOM_NONE, DZOOM_MOVE and DZOOM_IN_OUT.
     */
    private int dZoom_mode = DZOOM_NONE;
    private int dZoom_fling = FLING_NONE;
    private boolean dZoom_Novideo = false;

    //-------------------------
    private boolean bRotationClick = false;

    /**
     * Aliases of this activity, used where an explicit Context or activity reference is needed
     * inside anonymous classes.
     */
    ChannelPicker_MartEye mypoint = this;
    Context pickerContext = this;

    private LinearLayout singleBottomBar = null;
    private LinearLayout singleHeaderBar = null;
    private LinearLayout singleHeaderBar2 = null;
    private LinearLayout singleTailBar = null;
    private LinearLayout headerParentlayout = null;

    /**
     * maxDivIndex is the number of pages and curDivIndex the 0-based page on screen. The column
     * buttons, setupGridView and setLandscapeLayout recompute the count, and swipes move the page
     * with wrap-around.
     */
    private int maxDivIndex = 0;
    private int curDivIndex = 0;
    private Button btnPlayback = null;
    private Button btnRelay = null;
    /**
     * Static pointer to the live instance; onDestroy clears it only if it still points to this
     * one, so destroying an older instance does not clear a newer one.
     */
    public static ChannelPicker_MartEye myChannelPicker;

    /**
     * Last layout code applied by setLayout; the initial -1 ensures the first request is always
     * applied.
     */
    private int layout_mode = -1;
    /**
     * Index into streams of the live stream; set from nLiveResolution in onCreate and adjusted by
     * setStreamInfoHandle when the list is too short.
     */
    private int stream_num = -1;

    private String StreamStr = "";
    private String RelayStr = "";
    private int changeChannelNum = 0;

    Button btnList = null;

    /**
     * Page used by the software-path slot formula channel - cur_page * cnt_channel_onepage - 1.
     */
    int cur_page = 0;
    int cur_div_index = 1;

    private static final String TEXT_NO_VIDEO = "No Video";


    /**
     * Number of controllers, at most 16: in hardware mode setupGridView sets it to cnt_channel
     * when that is 16 or less, and to 16 otherwise. Outside hardware mode it keeps its initial 0.
     */
    int cnt_channel_onepage = 0;

    private static final int DIALOG_LIST = 0;
    int cnt_channel;
    int touch_down_channel = 0;

    /**
     * Page range label such as "   (17~20) / 20ch", rebuilt whenever streams are started.
     */
    String mDivText = "";
    String mDivisionText;
    String mTimeText = "";
    TextView divText, timeText;
    private Toast mToast;

    /**
     * One manager per TextureView slot; its mSavedSurfaceTexture is the surface a controller draws
     * into. A null entry or a null texture means the slot must be set up again before it can
     * stream.
     */
    public VideoViewManager []videoView = null;
    /**
     * The 16 tile slots bound by initHwActiveLayout. Slot i comes from the layout ids numbered i +
     * 1 and sits in row i / 4, column i % 4; narrower grids hide the unused columns.
     */
    private FrameLayout[] hwVideoParentlayout = null;
    private TextView[] hwVideoChText = null;
    private TextureView[] hwVideoView = null;
    private FrameLayout[] hwVideolayout = null;
    private ImageView[] hwVideoimageView = null;

    private LinearLayout videolayout1 = null;
    private LinearLayout videolayout2 = null;
    private LinearLayout videolayout3 = null;
    private LinearLayout videolayout4 = null;

    /**
     * 1-based position on the current page of the last touched tile, set by each tile's touch
     * listener before the gesture detector sees the event.
     */
    private int hwSelectedChannel = 0;
    private LinearLayout hwParent = null;
    /**
     * Write cursors for initHwActiveLayout. It stores each looked-up view at
     * initHwActiveLayout_index and then increments it, so the index must be 0 before a full pass
     * over slots 1 to 16.
     */
    private int initHwActiveLayout_index = 0;
    private int initHwVisibleLayout_index = 0;

    /**
     * Current grid shape. Portrait uses 2 x 4 or 1 x 2, and landscape uses 2 x 2, 3 x 3 or 4 x 4.
     * hw_currOnepageCount is columns x rows and is the channel step from one page to the next.
     */
    private int hw_columnCount = 4;
    private int hw_rowCount= 4;
    /**
     * Computed once from the initial 4 x 4, so it stays 16 and sizes all the slot arrays even when
     * the grid has fewer columns.
     */
    private int hw_maxOnepageCount = (hw_columnCount * hw_rowCount);
    private int hw_currOnepageCount = 8;
    /**
     * Shared layout parameters that hwdecodeNovideo reuses for every overlay it places; each call
     * overwrites the width, height and top margin before applying them.
     */
    private FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * One draw flag per slot; changeTextureViewSize sets them all to true, and hwdecodeNovideo
     * clears the one for the slot it updates.
     */
    private boolean []bvideoDraw = new boolean []{true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};
    private boolean bIsFling = false;

    /**
     * Relay commands from the switch listener on the UI thread, consumed one per pass by
     * EventMonitorThread. onDestroy sets it to null, after which new commands are dropped.
     */
    private Queue relayCmdQueue = null;
    /**
     * True while the maximized single layout is shown; MaximumWindow toggles it, and
     * onConfigurationChanged restores the headers only while it is false.
     */
    private boolean bMaximum = false;
    /**
     * Set together in onCreate when the HW_DECODING_SETTING preference is 0 and the unit has more
     * than one channel. They select the tile grid, the modulo slot mapping and direct error
     * display.
     */
    private boolean bUseTextureView = false;
    private Bitmap bmpDisabledChannel;
    private boolean bUseHWDecode = false;

    /**
     * The three handlers hold only weak references to this activity: connectionfailhandler carries
     * login failures, streamHandle carries stream switches, and handler carries all other UI
     * updates.
     */
    private Handler connectionfailhandler = null;
    private Handler streamHandle = null;
    private Handler handler = null;


    /**
     * Passes the event on, but reports every touch as consumed whatever the child views returned.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event){
        super.dispatchTouchEvent(event);
        return true;
    }
    /**
     * Loading, zoom and overlay bitmaps; destroyBitmap recycles each of them under its own lock.
     */
    private Bitmap loading;
    private Bitmap zoomed_image;
    private Bitmap novideo_text;
    /**
     * Pan and zoom state in source-image pixels. img_x, img_y, img_width and img_height describe
     * the visible crop, x_pos and y_pos are the last touch point, and distance is the last finger
     * spacing.
     */
    private double distance;
    private double x_pos;
    private double y_pos;
    private double img_height,img_width;
    private double img_x,img_y;
    /**
     * Display size read in onCreate; the pinch code scales the zoom anchor by it.
     */
    private double display_width,display_height;
    private Bitmap displayimage;


    /**
     * Preferred live stream index from LIVE_RESOLUTION_SETTING; setStreamInfoHandle falls back to
     * the last stream when the list is too short.
     */
    private int nLiveResolution = 0;//live stream resolution

    // Follows the system auto-rotate setting
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Runs whenever the auto-rotate setting changes: value 1 lets the sensor choose any
            // orientation, and any other value stops following the sensor. Registered in onCreate
            // and removed in onDestroy.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    /**
     * Time of the last clock text shown, in milliseconds; settimeText compares whole seconds
     * against it.
     */
    private long prevTime = 0;

    /**
     * Gesture detector shared by every tile. Each tile's touch listener sets hwSelectedChannel
     * first, so a double tap knows which tile was hit.
     */
    final android.view.GestureDetector hwTouchEvent = new android.view.GestureDetector(context,
            new android.view.GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    boolean result = false;

                    try{
                        // A horizontal fling counts only when it moves further across than down
                        // and by more than SWIPE_MIN_DISTANCE pixels. Swiping right shows the
                        // previous page and swiping left the next one; velocity is not checked.
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        if(Math.abs(diffX) > Math.abs(diffY)){
                            if(Math.abs(diffX)>SWIPE_MIN_DISTANCE ){
                                if(diffX > 0){
                                    processRightSwipe();
                                }else{
                                    processLeftSwipe();
                                }
                                result = true;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        // Refuses a tile whose position lies past the channel list, e.g. position
                        // 4 with 3 channels gives 3 <= 3 and returns false. textureViewSelected
                        // then adds the page start and opens that channel.
                        if (eachParm.length <= hwSelectedChannel - 1 ){
                            return false;
                        }

                        Log.d(TAG, "onDoubleTap select ch : " + hwSelectedChannel);
                        textureViewSelected(hwSelectedChannel);
                    }

                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // For a confirmed single tap, the event passed in is the down event. In
                    // landscape the tap shows or hides the header and tail bars together; in
                    // portrait the bars stay as they are.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        if(bLandscape){
                            if(singleHeaderBar.getVisibility() == View.VISIBLE){
                                singleTailBar.setVisibility(View.GONE);
                                singleHeaderBar.setVisibility(View.GONE);
                                singleHeaderBar2.setVisibility(View.GONE);
                            }else{
                                singleTailBar.setVisibility(View.VISIBLE);
                                singleHeaderBar.setVisibility(View.VISIBLE);
                                singleHeaderBar2.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }else{
                        return false;
                    }
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }
            });


    // for buildin HW codec-----------------

    VideoViewManager.SurfaceTextureCallback surfaceCB = new VideoViewManager.SurfaceTextureCallback() {
        // Called once per new SurfaceTexture with the number the manager was created with. Slots
        // sit four per row, and narrow grids leave the right-hand columns unused, so the slot
        // index is turned back into a channel index by subtracting the skipped slots. For example,
        // with 2 columns slot 4 is channel 2 and slot 13 is channel 7; with 3 columns slot 9 is
        // channel 7. The page start is not added here, unlike in startService().
        @Override
        public void onSurfaceAvailable(Surface surface, int surfaceIdx) {
            try {
                Log.d(TAG, "onSurfaceAvailable() = " + surfaceIdx);

                // The manager numbers from 1, so convert to the 0-based slot before indexing the
                // arrays, and blank the surface so no stale frame shows before video arrives.
                surfaceIdx--;
                clearSurface(hwVideoView[surfaceIdx].getSurfaceTexture());

                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The portrait one-column layout shows slots 0 and 4, so the event for slot 1
                    // starts channel index 1 on slot 4's saved texture.
                    if(hw_columnCount == 1) {
                        if(surfaceIdx == 0){
                            startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if(surfaceIdx == 1){
                            startService(surfaceIdx, new Surface(videoView[4].mSavedSurfaceTexture), 4);
                        }
                    }else if(hw_columnCount == 2) {
                        if (surfaceIdx == 0 || surfaceIdx == 1) {
                            startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if (surfaceIdx == 4 || surfaceIdx == 5) {
                            startService(surfaceIdx - 2, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if (surfaceIdx == 8 || surfaceIdx == 9) {
                            startService(surfaceIdx - 4, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if (surfaceIdx == 12 || surfaceIdx == 13) {
                            startService(surfaceIdx - 6, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                    }

                }else {
                    if(hw_columnCount == 2) {
                        if (surfaceIdx == 0 || surfaceIdx == 1) {
                            startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if (surfaceIdx == 4 || surfaceIdx == 5) {
                            startService(surfaceIdx - 2, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                    }else if(hw_columnCount == 3) {
                        if (surfaceIdx == 0 || surfaceIdx == 1 || surfaceIdx == 2) {
                            startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if (surfaceIdx == 4 || surfaceIdx == 5 || surfaceIdx == 6) {
                            startService(surfaceIdx - 1, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if (surfaceIdx == 8 || surfaceIdx == 9 || surfaceIdx == 10) {
                            startService(surfaceIdx - 2, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                    }else if (hw_columnCount == 4){
                        // A full 4 x 4 grid uses every slot, so the slot index and the channel
                        // index are equal.
                        startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * setLayout and MaximumWindow use the literal values 30 and 33.
     */
    private static final int SINGLE_LAYOUT_NONE = 0;
    private static final int SINGLE_LAYOUT_NORMAL = 30;
    private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
    private static final int SINGLE_LAYOUT_MAXIMUM = 33;

    /**
     * 0 while the grid is shown and 1 in single-channel mode. Slot formulas, error handling and
     * touch handling branch on it, and every column button and setLandscapeLayout reset it to 0.
     */
    private int single_channel = 0;

    /**
     * Taken from the intent; 100 puts "<<" on the list button, and the value is passed on to the
     * playback screen.
     */
    private int channel_picker = 0;
    /**
     * Forwarded unchanged to the log, playback and single-channel screens.
     */
    private int channel_enable = 0;

    /**
     * Set by onResume; the next loginOK also requests content info and then clears it, so that
     * extra request happens once per resume.
     */
    private boolean bResume = false;
    /**
     * Press time recorded on ACTION_DOWN in zoom mode.
     */
    private long startMSec;

    /**
     * Per-channel state indexed by channel - 1, 128 entries each: signalFlag 1 means video is
     * present, cannotUseFlag 1 means unusable, disabledFlag 1 means disabled. ConfigThread,
     * EventMonitorThread and displayError write them, and changeTextureViewSize reads them when it
     * redraws overlays.
     */
    private int []signalFlag = null;
    private int []cannotUseFlag = null;
    private int []disabledFlag = null;
    private int []channelNumber = null;

    private boolean []sensorStatus = null;
    /**
     * Per-channel marker that displayError sets on the first unusable report in texture mode; a
     * second report for the same channel skips both the retry and the overlay.
     */
    private int []unAuthRightFlagCount = null;

	

	
	
    

	
	



	




	

	
	



	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving after it has been collected are dropped. Delivers to handleMessage.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPicker_MartEye> mActivity;

		MyHandler(ChannelPicker_MartEye activity) {
			mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker_MartEye activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(mMsg);
			}
		}
	}

	/**
	 * Same weak-reference pattern; delivers stream switch messages to handleStreamMessage.
	 */
	private static class StreamHandler extends Handler {
		private final WeakReference<ChannelPicker_MartEye> mActivity;

		StreamHandler(ChannelPicker_MartEye activity) {
			mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker_MartEye activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(mMsg);
			}
		}
	}

	/**
	 * Same weak-reference pattern; delivers login failures to handleFailMessage.
	 */
	private static class FailHandler extends Handler {
		private final WeakReference<ChannelPicker_MartEye> mActivity;

		FailHandler(ChannelPicker_MartEye activity) {
			mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker_MartEye activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(mMsg);
			}
		}
	}

	/**
	 * Builds all state before the first resume: handlers, unit parameters, per-channel flag
	 * arrays, views, the decoding mode, the channel grid and localized overlay images. The order
	 * matters: setupGridView needs cnt_channel and the decoding flags, and initHwLayout needs the
	 * slot arrays that setupGridView allocates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		JWebEyeParm fakeParm; // 채널 갯수 받아오기 위해서 임시로 만든 파람
		
		// The handlers exist before setupGridView creates controllers that are given this
		// activity, so any callback those controllers make has a target.
		connectionfailhandler = new FailHandler(ChannelPicker_MartEye.this);
		streamHandle = new StreamHandler(ChannelPicker_MartEye.this);
        handler = new MyHandler(ChannelPicker_MartEye.this);

        stream_num  = -1;
        StreamStr   = this.getString(R.string.loading);
        RelayStr   = this.getString(R.string.loading);
        
		// Default unit parameters; the resume path below replaces the whole object with the one
		// read from file.
		parm = new JWebEyeParm();
		parm.webeyeService = ChannelPicker_MartEye.this;
		parm.monNum = 1;
		
		// Queue shared with EventMonitorThread for relay commands.
		if (relayCmdQueue == null)
			relayCmdQueue = new LinkedList();
		
		// Watches the auto-rotate setting so rotationObserver can follow it while this screen is
		// open.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

		Intent oi = getIntent();
		// startFlag 1 means a unit is being opened. Any other value skips the parameters,
		// ConfigThread and the loading bitmap, and clicks the list button at the end of onCreate.
		int start_flag = oi.getIntExtra("startFlag", 0);
		if (start_flag == 1) {
		    int resume_unit = oi.getIntExtra("resume_unit", 0);	    
		    // resume_unit 1 restores parameters saved to a file instead of reading them from the
		    // intent; readFromFile2 is tried first and readFromFile is the fallback.
		    if (resume_unit == 1) {
		    	fakeParm = Utility.readFromFile2(this);
		    	if(fakeParm == null) 
		    		fakeParm = Utility.readFromFile(this);
		    	parm = fakeParm;
		    	
			    cnt_channel = parm.cnt_channel;			    
			    channel_enable = oi.getIntExtra("channel_enable", 0);
			    parm.bSSL = oi.getBooleanExtra("bssluse", false);
		    }else {
			    // cnt_channel and add_port arrive as decimal strings; Integer.parseInt throws if
			    // either is missing or not a number.
			    parm.cnt_channel = cnt_channel = Integer.parseInt(oi.getStringExtra("cnt_channel"));
			    parm.alias = oi.getStringExtra("add_alias");
			    parm.username = oi.getStringExtra("add_id");
			    parm.password = oi.getStringExtra("add_pw");
			    parm.port = Integer.parseInt(oi.getStringExtra("add_port"));
			    parm.address = oi.getStringExtra("add_ip");
			    parm.win_dvr = oi.getIntExtra("win_dvr", 0);
			    parm.serial = oi.getStringExtra("add_serial");
			    parm.magicNum = oi.getShortArrayExtra("add_magic");    
			    channel_enable = oi.getIntExtra("channel_enable", 0);
			    parm.bSSL = oi.getBooleanExtra("bssluse", false);
			    channel_picker = oi.getIntExtra("channel_picker", 1);
		    }
		}

		// Every channel starts out as having signal, usable and enabled, until ConfigThread or
		// status events say otherwise.
		signalFlag = new int[128]; // max camera count is 128.
		cannotUseFlag = new int[128];
		disabledFlag = new int[128];
		unAuthRightFlagCount = new int[128];
		for (int i = 0; i < 128; i++) {
			signalFlag[i] = 1;
			cannotUseFlag[i] = 0;
			disabledFlag[i] = 0;
			unAuthRightFlagCount[i] = 0;
		}
		
		channelNumber = new int[128]; // max camera count is 128.

		// The title feature must be requested before setContentView; the window flag keeps the
		// screen on while video is shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myChannelPicker = this;

		setContentView(R.layout.channel_picker_marteye);

		singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
		singleTailBar.setVisibility(View.VISIBLE);
		
		singleHeaderBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
		singleHeaderBar.setVisibility(View.VISIBLE);	
		singleHeaderBar2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);
		singleHeaderBar2.setVisibility(View.VISIBLE);

		headerParentlayout = (LinearLayout)findViewById(R.id.headerParentlayout);
		headerParentlayout.setVisibility(View.VISIBLE);

		hwParent = (LinearLayout) findViewById(R.id.parent_video);
		hwParent.setVisibility(View.GONE);

		btnPlayback = (Button) findViewById(R.id.btnPlayback);
		
		btnstream     = (Button) findViewById(R.id.btnstream);
		
		// The relay button starts disabled and hidden; ConfigThread sets its text and enables it
		// after logging in.
		btnRelay = (Button) findViewById(R.id.btnCol5);
		btnRelay.setText(RelayStr);
		btnRelay.setEnabled(false);
		btnRelay.setVisibility(View.GONE);

		btnCol1 = (ImageButton) findViewById(R.id.btnCol1);

		btnCol2 = (ImageButton) findViewById(R.id.btnCol2);

		btnCol3 = (ImageButton) findViewById(R.id.btnCol3);

		btnCol4 = (ImageButton) findViewById(R.id.btnCol4);

		if (config != null) {
			config = null;
		}
		// Only an opened unit gets a configuration connection.
		if (start_flag == 1) {
			config = new ConfigThread();
			config.start();
		}

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();
		
        ///// device resolution
        displayMetrics = new DisplayMetrics();
        // The real metrics include the status and navigation bars, unlike display.getHeight above.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);        
        realDeviceWidth = displayMetrics.widthPixels;
        realDeviceHeight =  displayMetrics.heightPixels;
		nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);	

		// Preference value 0 turns on tile decoding, but a single-channel unit never uses it; the
		// default is 1.
		int nIndependDecode = SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1);		
		if(nIndependDecode == 0 && cnt_channel != 1){
			bUseTextureView = true;
			bUseHWDecode = true;
		}

		// Must follow the decoding decision, because in tile mode it sizes the per-page arrays and
		// computes the page count.
		setupGridView();
		
		if(bUseTextureView == true){
			hwParent.setVisibility(View.VISIBLE);

			// Binds the 16 slots and their touch handling before setupTextureView attaches
			// managers to them.
			initHwLayout();
			
			// 첫 레이아웃이 끝난 뒤 화면 방향에 맞춰 TextureView 크기 조정
            hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()  {
                	
                	// Runs once, after the first layout, when the header and tail bars have the
                	// measured heights that changeTextureViewSize subtracts.
                	hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);

                	int orientation = getResources().getConfiguration().orientation;
                	
                	// If bLandscape is already set, this pass sizes for landscape and calls
                	// requestOrientationChange, which flips the requested orientation unless
                	// auto-rotate is on.
                	if(bLandscape){
                		orientation = Configuration.ORIENTATION_LANDSCAPE;
                		requestOrientationChange();
                	}
                	
                    changeTextureViewSize(orientation);
                }
            });

            // Attaching the managers is what starts streaming: each surface that becomes available
            // reaches surfaceCB, which starts that slot's channel.
            setupTextureView();
		}
		else{
			// Without tile decoding, the slot grid stays hidden and all four column buttons are
			// shown.
			hwParent.setVisibility(View.GONE);
			
			btnCol1.setVisibility(View.VISIBLE);
    		btnCol2.setVisibility(View.VISIBLE);
    		btnCol3.setVisibility(View.VISIBLE);
    		btnCol4.setVisibility(View.VISIBLE);
		}

		myTV = (TextView) findViewById(R.id.text_dvrtitle);
		String alias = parm.alias;
		myTV.setText(alias);

		divText = (TextView) findViewById(R.id.text_divText);
		timeText = (TextView) findViewById(R.id.text_timeText);

		mDivText = "";
		mTimeText = "";

		// Overlay images are chosen by system language: Korean, Japanese, or English for every
		// other language.
		String language = this.getResources().getConfiguration().locale
				.getLanguage();
		loading = BitmapFactory.decodeResource(getResources(),
				R.drawable.action_unit_enable);


		if (language.compareToIgnoreCase("ko") == 0) { // 한국
															// Korean

			novideo_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.novideo_kor);
			cannot_use_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.cannot_use_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(),
					R.drawable.disabled_kor);
		} else if (language.compareToIgnoreCase("ja") == 0) { // 일본
																// Jap
			novideo_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.novideo_jp);
			cannot_use_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.cannot_use_jp);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(),
					R.drawable.disabled_jp);
		} else {

			novideo_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.novideo_eng);
			cannot_use_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.cannot_use_eng);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(),
					R.drawable.disabled_eng);

		}

		// Start on channel 1; channel_sequence mirrors it.
		parm.channelNum = 1;
		channel_sequence = 1;
		
	    // When the second magic value is 16, the log button is greyed out and no longer clickable.
	    if(start_flag == 1 && parm.magicNum != null){
	    	if(parm.magicNum[1] == 16){
	    		Button LogBtn = (Button) findViewById(R.id.btnlog);
	    		LogBtn.setText(R.string.LOG);
	    		LogBtn.setTextColor(getResources().getColor(R.color.light_gray));
	    		LogBtn.setClickable(false);
	        }
	    }
     
		btnList = (Button) findViewById(R.id.btnToOriginalView);
		if (channel_picker == 100)
			btnList.setText("<<");

	   // Both timestamps start at creation time.
	   refresh_timer = System.currentTimeMillis();
	   textview_update_time = System.currentTimeMillis(); // 텍스트 업데이트 타임 처리


	   // Loads the shutter sound off the main thread; a snapshot taken before loading finishes
	   // plays with sound_id still -1.
	   if (sound_id == -1) {
		    new Thread(new Runnable(){
				@Override
				public void run() {
					sound_id = pool.load(ChannelPicker_MartEye.this, R.raw.sound_camera, 1);
				}
		    }).start();
		}

		// Without a unit to show, report success and click the list button.
		if (start_flag == 0) {

			setResult(RESULT_OK);
			btnList.callOnClick();
		}

		// A 320 x 240 copy of the loading image for an opened unit; setRect later rescales it to
		// the stream size.
		if (start_flag == 1)
			scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240,
					false);
		
        // The live stream preference also becomes the starting stream_num.
        nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
		stream_num = nLiveResolution;
		
	}

	/**
	 * Allocates the per-channel parameters and the per-page controllers. In tile mode a page holds
	 * at most 16 channels, the grid shape follows orientation and channel count, and maxDivIndex
	 * is the page count rounded up. For example, 20 channels on a 4 x 4 landscape grid leave 20 %
	 * 16 = 4, giving 20 / 16 + 1 = 2 pages, while 8 channels on a 2 x 4 portrait grid fit on 1
	 * page. Only the first cnt_channel_onepage channels get a controller here; the others get one
	 * when their page is started.
	 */
	private void setupGridView() {		
		if(bUseHWDecode){
			
			if(cnt_channel > 16 && cnt_channel <= 36){
				cnt_channel_onepage = 16;
			}else if(cnt_channel > 36){
				cnt_channel_onepage = 16;
			}else{
				cnt_channel_onepage = cnt_channel;
			}
			
			hw_columnCount = 4;		// 4분할
			hw_rowCount = 4;			// 4분할
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			
			// The slot arrays are always 16 long, the 4 x 4 maximum, whatever grid is shown.
			hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
			hwVideolayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoView = new TextureView[hw_maxOnepageCount];
			hwVideoimageView = new ImageView[hw_maxOnepageCount];
			hwVideoChText = new TextView[hw_maxOnepageCount];
			videoView = new VideoViewManager[hw_maxOnepageCount];

			// 화면 방향에 따라 분할 설정
	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	hw_columnCount = 2;		// 2분할
	        	hw_rowCount = 4;			// 4분할
	        			
	        }else{
	        	// Landscape picks the smallest square grid that holds all channels: up to 4 gives
	        	// 2 x 2, up to 9 gives 3 x 3, and more gives 4 x 4.
	        	if(cnt_channel <= 4){
		        	hw_columnCount = 2;		// 2분할
		        	hw_rowCount = 2;			// 2분할
	        	}else if(cnt_channel > 4 && cnt_channel <= 9){
	        		hw_columnCount = 3;		// 3분할
		        	hw_rowCount = 3;			// 3분할
	        	}else{
	        		hw_columnCount = 4;		// 4분할
	        		hw_rowCount = 4;			// 4분할
	        	}
	        }
	        
			hw_currOnepageCount = hw_columnCount * hw_rowCount;	// 설정한 화면구성 카운트
			
			int remainCount = cnt_channel % hw_currOnepageCount;
			if(cnt_channel <= hw_currOnepageCount){
				maxDivIndex = 1;
			}
			else if(remainCount > 0){
				maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
			}
			else{
				maxDivIndex = cnt_channel / hw_currOnepageCount;
			}
			
			curDivIndex = 0;
		}
			
		MonCtrl = new MonitorNetCtrl[cnt_channel_onepage];
		eachParm = new JWebEyeParm[cnt_channel];
		single_channel = 0;
		
		mTimer = new Timer[cnt_channel_onepage];
		mTask = new MyTimerTask_MartEye[cnt_channel_onepage];
		
		// 채널별 파라미터를 하나씩 만드는 부분
		for (int i = 0; i < cnt_channel; i++) {
			// Each channel copies the unit's address, credentials and flags, and gets its own
			// 1-based channel number, frame rate 1 and encoding type 3 as defaults.
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			eachParm[i].channelNum = i + 1;
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;
			eachParm[i].frameRate = 1;
			eachParm[i].setEncType(3);
			eachParm[i].webeyeService = this;
			eachParm[i].bSSL = parm.bSSL;
			
			// Controllers are created only for the slots of the first page; the timers start
			// empty.
			if(i < cnt_channel_onepage){
				MonCtrl[i] = new MonitorNetCtrl(eachParm[i], this);
				MonCtrl[i].isChannelPicker = true;
				mTimer[i] = null;
				mTask[i] = null;
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	//Single Channel
	//


	

	private void setLayout(int layout) {
		
		// Applies a layout only when it differs from the current one: 33 hides all bars for the
		// maximized view, and 30 shows them along with the stream and playback buttons.
		if(layout_mode != layout){  

			int orientation = getResources().getConfiguration().orientation;

			switch(layout){			
			case 33 : // single view
			{
				singleBottomBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				singleHeaderBar2.setVisibility(View.GONE);
				singleTailBar.setVisibility(View.GONE);
			}break;						
			case 30 : // grid view
			{
				singleBottomBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
				singleHeaderBar2.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
                btnstream.setVisibility(View.VISIBLE);
				btnPlayback.setVisibility(View.VISIBLE);
				if(single_channel == 1){
					int check_cnt = 0;
					if(cur_page > 0)
						check_cnt = current_channel_number - (cur_page * cnt_channel_onepage);
					else
						check_cnt = current_channel_number;

					
					if(check_cnt < cnt_channel_onepage){
					}
				}
			}break;
			}
			layout_mode = layout;		
		}
	}

	/**
	 * Without force, flips between the maximized and grid layouts; with force, always returns to
	 * the grid.
	 */
	public void MaximumWindow(boolean bForce){
		if(bForce == false){
			if(!bMaximum){
				bMaximum = true;
				setLayout(33);	// single view
			}else{
				bMaximum = false;
				setLayout(30);	// grid view
			}	
		}else{
			bMaximum = false;
			setLayout(30);	// grid view
		}
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// In tile mode the tiles' own touch listeners handle input, so the activity does not
		// consume the event.
		if(bUseHWDecode)
			return false;
		
		// Single-channel touches feed both the zoom logic and the gesture detector; zoom is
		// skipped while the no-video state is set.
		if (single_channel == 1) {
			Log.d("WebEye_ActChannelPicker", "==str==" + dZoom_Novideo);
			
			if (!dZoom_Novideo)
				onSingleChannelTouchEvent(me);

			myGestDetector.onTouchEvent(me);
			return true;
		}
		
		return false;
	}
	
    public boolean onSingleChannelTouchEvent(MotionEvent me)
    {
        // Pan and pinch are handled only once a stream is loaded and zoom is allowed; otherwise
        // only taps are recognized, and they toggle the maximized layout.
        if(single_load == true && dZoom_useable == true)
        {
            // dZoom_mode: 10 = stop, 11 = moving, 12 = zooming
            switch(me.getAction()){
                // A first finger starts a pan; the press point becomes both the pan anchor and the
                // tap origin.
                case MotionEvent.ACTION_DOWN:
                {
                    dZoom_mode = 11;
                    startMSec = System.currentTimeMillis();
                    x_pos = (double)me.getX();
                    y_pos = (double)me.getY();
                    startX = me.getX();
                    startY = me.getY();
                }break;                    
                    case MotionEvent.ACTION_MOVE:
                    {                        
                        // Pan and zoom apply only while the displayed frame has exactly the source
                        // size described by src, and only under the bitmap's lock.
                        if(displayimage != null && src != null){
                            synchronized(displayimage){                                
                                if(displayimage.getWidth() == src.width() && displayimage.getHeight() == src.height()){
                                    if(dZoom_mode == 11){
                                        double x = (double)me.getX();
                                        double y = (double)me.getY();
                                        // A screen drag is converted into source pixels by the
                                        // ratio of crop width to drawn width. For example, with a
                                        // 640-wide crop drawn 1280 wide, a 100 px drag to the
                                        // right moves img_x 50 px left, so the picture follows the
                                        // finger.
                                        img_x -= (((x - x_pos) * img_width) / dst.width());
                                        img_y -= (((y - y_pos) * img_height) / dst.height());
                                        x_pos = x;                                       
                                        y_pos = y;                                        
                                    }else if(dZoom_mode == 12){
                                        if(me.getPointerCount() >= 2){
                                            double x = (double)(me.getX(0) - me.getX(1));
                                            double y = (double)(me.getY(0) - me.getY(1));                                            
                                            double tmp_distance = (double)Math.sqrt(x * x + y * y);
                                            
                                            // New crop size = old size x old spacing / new
                                            // spacing. For example, fingers moving from 200 to 400
                                            // px apart turn a 640-wide crop into 320, magnifying
                                            // the image twice.
                                            if(tmp_distance > 50){
                                                double width = img_width / (tmp_distance / distance);
                                                double height = img_height / (tmp_distance/ distance);
                     
                                                
                                                if(width <= src.width() && height <= src.height()){
                                                    // Shifts the crop so the pinch centre stays in
                                                    // place, sharing the width change in proportion to
                                                    // where the centre sits on screen. For example,
                                                    // shrinking the crop by 320 with the centre
                                                    // mid-screen moves img_x right by 160.
                                                    img_x -= (((width - img_width) * (double)x_pos) / (double)display_width);
                                                    img_y -= (((height - img_height) * (double)y_pos) / (double)display_height);                                                    
                                                    img_width = width;
                                                    img_height = height;
                                                    is_zoomed = true;
                                                    
                                                }
                                                else{
                                                    // Zooming out past the whole frame resets the crop
                                                    // to the full source and marks the view as not
                                                    // zoomed.
                                                    img_width = src.width();
                                                    img_height = src.height();
                                                    is_zoomed = false;
                                                }


                                            }
                                            
                                            // The new spacing is stored even for ignored small
                                            // pinches, so the next ratio is taken against the
                                            // latest distance.
                                            distance = tmp_distance;
                                        }
                                    }                   
                                }
                            }
                        }
                    }break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        // A second finger switches to pinch mode; the spacing and midpoint of the
                        // two fingers become the starting distance and anchor.
                        dZoom_mode = 12;
                        double x = me.getX(0) - me.getX(1);
                        double y = me.getY(0) - me.getY(1);
                        distance = Math.sqrt(x * x + y * y);
                        x_pos = (double)(me.getX(0) + me.getX(1)) / 2f;
                        y_pos = (double)(me.getY(0) + me.getY(1)) / 2f;
                    }break;

                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        dZoom_mode = 10;
                    }break;
                    case MotionEvent.ACTION_UP:
                    {
                        // Tap test: a press under 5000 ms that moves less than 30 px on each axis
                        // toggles the maximized layout.
                        if((me.getEventTime() - me.getDownTime()) < (long)5000 && startX != -1 && startY != -1 && (Math.abs(me.getX() - startX) < 30) && (Math.abs(me.getY() - startY) < 30)) {
                            MaximumWindow(false);                            
                        }
                        
                        // Resets the fling state to none, except after a pan that ends with the
                        // crop touching the left or right edge.
                        if(src != null){
                            if(dZoom_mode == 11){
                                if(!(img_x <= 0 || img_x + img_width >= src.width()))
                                    dZoom_fling = 20;
                            }else{
                                dZoom_fling = 20;
                            }
                        }
                        Log.d("WebEye_ActChannelPicker", "Fling State : " + dZoom_fling);
                        dZoom_mode = 10;                        
                    }break;
            }
            
            return true;
        }
        else
        {
            if(me.getAction() == MotionEvent.ACTION_DOWN)
            {
                startX = me.getX();
                startY = me.getY();
            }
            else if(me.getAction() == MotionEvent.ACTION_UP)
            {
                if((me.getEventTime() - me.getDownTime()) < (long)5000
                        && startX != -1 && startY != -1
                        && (Math.abs(me.getX() - startX) < 30)
                        && (Math.abs(me.getY() - startY) < 30)) {
                    MaximumWindow(false);
                    return true;
                }
            }
        }
        return false;
        
    }






	/**
	 * Switches from the grid to one channel. A logged-in controller in a slot is stopped. A slot
	 * without one gets a fresh controller for the unit parameters and logs in; a failed login
	 * clears the slot and shows a toast naming the 0-based slot. Message 7 then asks handleMessage
	 * to open the single-channel screen for the channel.
	 */
	private void startMonitorPage(int channel) {
		try {
			current_channel_number = channel;
			for (int i = 0; i < cnt_channel_onepage; i++) {
				if (MonCtrl[i] != null) {
					if (MonCtrl[i].chkLogin) {
						MonCtrl[i].isChannelPicker = false;
						MonCtrl[i].serviceFlag = false;
						stopService(i);
					} else {
						MonCtrl[i] = new MonitorNetCtrl(parm, this);
						MonCtrl[i].serviceFlag = true;
						MonCtrl[i].isChannelPicker = false;
						if (MonCtrl[i].Login() != 0) {
							MonCtrl[i] = null;
							Toast.makeText(getApplicationContext(),
									"Channel " + i + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					MonCtrl[i] = new MonitorNetCtrl(parm, this);
					MonCtrl[i].serviceFlag = true;
					MonCtrl[i].isChannelPicker = false;
					if (MonCtrl[i].Login() != 0) {
						MonCtrl[i] = null;
						Toast.makeText(getApplicationContext(),
								"Channel " + i + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					}
				}
			}
			swipe_YN = false;
			// what 7 carries the current channel number in arg1
			Message message = handler.obtainMessage(7, current_channel_number, 0);
			handler.sendMessage(message);
		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker", e.getLocalizedMessage());
		}
	}

	/**
	 * Adapts the grid to a new orientation. Going back to portrait clears bLandscape and zeroes
	 * hw_columnCount, so btnCol4, which returns early when two columns are already set, still
	 * applies the 2 x 4 portrait grid. The headers come back unless the screen is landscape or
	 * maximized, and landscape goes through setLandscapeLayout. onResume also calls this with the
	 * system configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (bLandscape && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			changeTextureViewSize(newConfig.orientation);
			hw_columnCount = 0;
			bLandscape = false;
		} else {
			changeTextureViewSize(newConfig.orientation);
		}
		if ((newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) && !bMaximum) {
			singleHeaderBar.setVisibility(View.VISIBLE);
			singleHeaderBar2.setVisibility(View.VISIBLE);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			btnCol4.callOnClick();
		} else {
			setLandscapeLayout();
		}
		super.onConfigurationChanged(newConfig);
	}

	// 소멸자
	private void destroyArray() {
		// Drops the references to the per-channel and slot arrays; nothing is closed here.
		if (streams != null)
			streams = null;
		if (signalFlag != null)
			signalFlag = null;
		if (cannotUseFlag != null)
			cannotUseFlag = null;
		if (unAuthRightFlagCount != null)
			unAuthRightFlagCount = null;
		if (disabledFlag != null)
			disabledFlag = null;
		if (channelNumber != null)
			channelNumber = null;
		if (sensorStatus != null)
			sensorStatus = null;
		if (videoView != null)
			videoView = null;
		if (hwVideoParentlayout != null)
			hwVideoParentlayout = null;
		if (hwVideoChText != null)
			hwVideoChText = null;
		if (hwVideoView != null)
			hwVideoView = null;
		if (hwVideolayout != null)
			hwVideolayout = null;
		if (hwVideoimageView != null)
			hwVideoimageView = null;
	}

	/**
	 * Recycles every bitmap this activity created and clears its field. Each one is recycled
	 * inside a lock on the bitmap itself, the same object setRect and the touch handler
	 * synchronize on while using it.
	 */
	private void destroyBitmap() {
		try {
			if (scaled_loading != null) {
				synchronized (scaled_loading) {
					if (scaled_loading != null) {
						synchronized (scaled_loading) {
							scaled_loading.recycle();
							scaled_loading = null;
						}
					}
				}
			}
			if (loading != null) {
				synchronized (loading) {
					if (loading != null) {
						synchronized (loading) {
							loading.recycle();
							loading = null;
						}
					}
				}
			}
			if (novideo_text != null) {
				synchronized (novideo_text) {
					if (novideo_text != null) {
						synchronized (novideo_text) {
							novideo_text.recycle();
							novideo_text = null;
						}
					}
				}
			}
			if (cannot_use_text != null) {
				synchronized (cannot_use_text) {
					if (cannot_use_text != null) {
						synchronized (cannot_use_text) {
							cannot_use_text.recycle();
							cannot_use_text = null;
						}
					}
				}
			}
			if (bmpDisabledChannel != null) {
				synchronized (bmpDisabledChannel) {
					if (bmpDisabledChannel != null) {
						synchronized (bmpDisabledChannel) {
							bmpDisabledChannel.recycle();
							bmpDisabledChannel = null;
						}
					}
				}
			}
			if (displayimage != null) {
				synchronized (displayimage) {
					if (displayimage != null) {
						synchronized (displayimage) {
							displayimage.recycle();
							displayimage = null;
						}
					}
				}
			}
			if (zoomed_image != null) {
				synchronized (zoomed_image) {
					if (zoomed_image != null) {
						synchronized (zoomed_image) {
							zoomed_image.recycle();
							zoomed_image = null;
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Offers column and refresh entries; onOptionsItemSelected handles every entry the same way.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "1 column");
		menu.add(0, 2, 0, "2 columns");
		menu.add(0, 3, 0, "3 columns");
		menu.add(0, 4, 0, "4 columns");
		menu.add(0, 5, 0, "refresh");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases things in order: stops following rotation, closes the configuration connection,
	 * stops the event thread, drops the relay queue and slot managers, clears the static pointer
	 * if it still refers to this instance, then recycles bitmaps and drops arrays. Any exception
	 * is only logged, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			getContentResolver().unregisterContentObserver(rotationObserver);

			if (configControl != null) {
				configControl.disconnect();
				configControl = null;
			}

			if (eventMonitorThread != null) {
				eventMonitorThread.StopThread();
				eventMonitorThread = null;
			}

			if (relayCmdQueue != null) {
				relayCmdQueue = null;
			}

			if (videoView != null) {
				videoView = null;
			}

			if (myChannelPicker == this)
				myChannelPicker = null;
			destroyBitmap();
			destroyArray();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The RDS sub-unit settings apply only to units of type 2.
		if (parm.win_dvr == 2) {
			bLiveSubUnitConnectAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bsubUnitConnectAuth", true);
			bLiveRdsSubUnitPushLive = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsSubUnitPushLive",
					false);
			bLivebUseRdsPushAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsPushAuth", false);
		}
		bResume = true;

		// In tile mode every visible tile reconnects on resume, matching onStop, which disconnects
		// them.
		if (bUseTextureView) {
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;

			startService();
		}
		// Re-applies the layout for the current system orientation in case it changed while the
		// screen was away.
		onConfigurationChanged(android.content.res.Resources.getSystem().getConfiguration());
	}

	/**
	 * In single mode, back returns to the grid by clicking the button that matches column_size;
	 * otherwise it clicks the list button.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (single_channel == 1) {
				if (column_size == 1) {
					btnCol1.callOnClick();
				} else if (column_size == 2) {
					btnCol2.callOnClick();
				} else if (column_size == 3) {
					btnCol3.callOnClick();
				} else if (column_size == 4) {
					btnCol4.callOnClick();
				}
			} else {
				btnList.callOnClick();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Saves the unit parameters when the user leaves with the home button, for a later start
		// with resume_unit 1.
		Utility.saveParamToFile(this, parm);
		android.util.Log.d("WebEye_ActChannelPicker", "Home Button Touch");
		super.onUserLeaveHint();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * In tile mode every connection closes when the screen is no longer visible; onResume restarts
	 * them.
	 */
	@Override
	protected void onStop() {
		try {
			if (bUseTextureView) {
				DisconnectAll();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Cancels every per-slot timer first. Then each controller is disconnected under its own lock
	 * and its slot cleared, with a second check inside the lock in case another thread already
	 * cleared it.
	 */
	private void DisconnectAll() {
		try {
			stopAllTimer();
			for (int i = 0; i < cnt_channel_onepage; i++) {
				if (MonCtrl[i] != null) {
					synchronized (MonCtrl[i]) {
						if (MonCtrl[i] != null) {
							MonCtrl[i].onDisconnect();
							MonCtrl[i] = null;
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts every tile on the current page. If slot 0 has no saved texture yet, all managers are
	 * created instead, and the tiles start through surfaceCB as their surfaces become available.
	 * Otherwise the page label is updated; each slot with a texture starts its channel, and each
	 * slot without one gets a new manager.
	 */
	public void startService() {
		try {
			stopAllTimer();
			if (videoView[0] != null && videoView[0].mSavedSurfaceTexture != null) {

				// First channel index of the page. For example, page 1 with 16 per page starts at
				// index 16, and with 20 channels the label reads "(17~20) / 20ch" because the end
				// is clamped to cnt_channel.
				int currentChNum = curDivIndex * hw_currOnepageCount;
				String IPName = parm.alias;

				myTV.setText(IPName);

				int currentChNum_end = currentChNum + hw_currOnepageCount;
				mDivText = "   " + "(" + (currentChNum + 1) + "~"
						+ ((currentChNum_end >= cnt_channel) ? cnt_channel : currentChNum_end) + ")" + " / "
						+ cnt_channel + "ch";
				divText.setText(mDivText);
				// currentChNum advances with the slot index, so each branch subtracts the unused
				// slots to its left; this is the same mapping surfaceCB uses, offset by the page
				// start.
				for (int i = 0; i < hw_maxOnepageCount; i++, currentChNum++) {
					if (videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
						// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
						if (this.getResources().getConfiguration().orientation == 1) // portrait
						{
							if (hw_columnCount == 1)
							{
								if (i + 1 == 1) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 2) {
									startService(currentChNum, new Surface(videoView[4].mSavedSurfaceTexture), 4);
								}
							} else if (hw_columnCount == 2)
							{
								if (i + 1 == 1 || i + 1 == 2) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 5 || i + 1 == 6) {
									startService(currentChNum - 2, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 9 || i + 1 == 10) {
									startService(currentChNum - 4, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 13 || i + 1 == 14) {
									startService(currentChNum - 6, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							}
						} else {
							if (hw_columnCount == 2)
							{
								if (i + 1 == 1 || i + 1 == 2) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 5 || i + 1 == 6) {
									startService(currentChNum - 2, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							} else if (hw_columnCount == 3) {
								if (i + 1 == 1 || i + 1 == 2 || i + 1 == 3) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 5 || i + 1 == 6 || i + 1 == 7) {
									startService(currentChNum - 1, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 9 || i + 1 == 10 || i + 1 == 11) {
									startService(currentChNum - 2, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							} else if (hw_columnCount == 4) {
								// The condition always holds, so every slot of a 4 x 4 grid starts
								// its channel.
								if (i + 1 >= 0) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							}
						}
					} else {
						// A slot without a surface gets a fresh manager and starts through
						// surfaceCB once its texture is available.
						setupTextureViewOne(i);
					}
				}
			} else {
				setupTextureView();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (IndexOutOfBoundsException ioob) {
			ioob.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts one channel index on one slot's saved surface. The controller slot is the channel
	 * index modulo the per-page count. A controller already in that slot is stopped, disconnected
	 * and replaced by one for eachParm[idx]; then the surface is attached and login begins. A slot
	 * without a saved surface is set up again instead.
	 */
	public void startServiceOneChannel(int idx, int surfaceIdx) {
		try {
			if (videoView[surfaceIdx] != null && videoView[surfaceIdx].mSavedSurfaceTexture != null) {
				Log.e("WebEye_ActChannelPicker", "startServiceOneChannel idx " + idx + " surfaceIdx " + surfaceIdx);

				int monIdx = idx % cnt_channel_onepage;

				if (MonCtrl[monIdx] != null) {
					stopService(monIdx);
					MonCtrl[monIdx].onDisconnect();
					MonCtrl[monIdx] = null;
					MonCtrl[monIdx] = new MonitorNetCtrl(eachParm[idx], this);
				}
				MonCtrl[monIdx].isChannelPicker = true;
				MonCtrl[monIdx].setSurface(new Surface(videoView[surfaceIdx].mSavedSurfaceTexture));
				MonCtrl[monIdx].Login();
			} else {
				setupTextureViewOne(surfaceIdx);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (IndexOutOfBoundsException ioob) {
			ioob.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels or arms the watchdog for one controller slot. Arming replaces any existing timer and
	 * task with a MyTimerTask_MartEye for that controller and channel, first run after 5000 ms and
	 * then every 7000 ms. displayImage cancels it on each frame, so the task keeps running only
	 * while no frame reaches this activity. Negative indexes are ignored.
	 */
	private void singleChannelTaskTimer(int mCtrlIdx, int eachParmIdxmCtrlIdx, boolean stopFlag, int surfaceIdx) {
		if (mCtrlIdx < 0 || eachParmIdxmCtrlIdx < 0)
			return;

		try {
			if (stopFlag) {
				if (mTimer[mCtrlIdx] != null) {
					mTimer[mCtrlIdx].cancel();
					mTimer[mCtrlIdx] = null;
				}
				if (mTask[mCtrlIdx] != null) {
					mTask[mCtrlIdx].cancel();
					mTask[mCtrlIdx] = null;
				}
			} else {
				if (mTimer[mCtrlIdx] != null) {
					if (mTask[mCtrlIdx] != null) {
						mTask[mCtrlIdx].cancel();
						mTask[mCtrlIdx] = null;
					}
					mTimer[mCtrlIdx].cancel();
					mTimer[mCtrlIdx] = null;
				}
				mTimer[mCtrlIdx] = new Timer();
				mTask[mCtrlIdx] = new MyTimerTask_MartEye(MonCtrl[mCtrlIdx], eachParm[eachParmIdxmCtrlIdx], this,
						eachParmIdxmCtrlIdx, surfaceIdx);
				mTimer[mCtrlIdx].schedule(mTask[mCtrlIdx], 5000, 7000);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IndexOutOfBoundsException ioob) {
			ioob.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reconnects the single-channel view. The 1-based slot is the current channel minus the page
	 * start, capped at cnt_channel_onepage, and a negative value becomes 1. An existing controller
	 * is stopped and replaced. After a successful login, a replacement controller requests the
	 * stream list, while a first connection starts streaming with parm directly.
	 */
	private void startSingleChannel_Conn() {
		int midx = 0;
		if (cur_page > 0) {
			midx = (int) (current_channel_number - (cur_page * cnt_channel_onepage));
		} else {
			midx = (int) current_channel_number;
		}
		if (midx >= cnt_channel_onepage)
			midx = cnt_channel_onepage;
		if (midx < 0)
			midx = 1;
		Log.d("WebEye_ActChannelPicker", "midx" + midx);
		if (MonCtrl[midx - 1] != null) {
			MonCtrl[midx - 1].stopService();
			MonCtrl[midx - 1] = null;
			bStopped = true;
		}
		MonCtrl[midx - 1] = new MonitorNetCtrl(parm, this);
		MonCtrl[midx - 1].isChannelPicker = false;
		int res = MonCtrl[midx - 1].Login();
		if (res != 0) {
			MonCtrl[midx - 1] = null;
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					android.widget.Toast
							.makeText(getApplicationContext(),
									"Single" + " Channel " + getString(R.string.Failed_to_connect),
									android.widget.Toast.LENGTH_LONG)
							.show();
				};
			}));
		} else {
			if (bStopped) {
				bStopped = false;
				MonCtrl[midx - 1].requestStreamsInfo();
			} else
				MonCtrl[midx - 1].startService(parm);
			MonCtrl[midx - 1].serviceFlag = true;
		}
	}

	
	
	
	
	
	
	

	
	









	
	/**
	 * A relay number and on/off action, queued from a switch for EventMonitorThread.
	 */
	public class PTZCmdParm
	{
		public byte relayNumber;
		public byte relayAction;
		
			
		public PTZCmdParm(byte _number, byte _action)
		{
			this.relayNumber = _number;
			this.relayAction = _action;			
		}		
	}

	/**
	 * Starts one channel on a given surface and arms its watchdog. The controller slot is indx
	 * modulo cnt_channel_onepage: with 20 channels and 16 per page, index 17 uses slot 1. An index
	 * past eachParm returns without doing anything. A controller already in the slot is stopped
	 * and disconnected first, and a failed login clears the slot and shows a toast with the
	 * 1-based channel.
	 */
	public void startService(int indx, Surface surface, int surfaceIdx)
	{
		int monIdx = indx%cnt_channel_onepage;
		
		if(eachParm.length <= indx)
			return;

		if(monIdx >= 0 && monIdx < cnt_channel_onepage) {
				
			// Page label: the first and last 1-based channel of the current page, with the last
			// clamped to cnt_channel.
			int start_index = curDivIndex * hw_currOnepageCount;
			int end_index = start_index + hw_currOnepageCount;
			if(end_index >= cnt_channel)
				end_index = cnt_channel;
			
			mDivText = "   (" 
				+ (start_index+1)
				+ "~" + (end_index)
				+ ") / " + cnt_channel + "ch";
			divText.setText(mDivText);
			
			if(MonCtrl[monIdx] != null) {
				stopService(monIdx);
				MonCtrl[monIdx].onDisconnect();	
				MonCtrl[monIdx] = null;
			}
			
			MonCtrl[monIdx] = new MonitorNetCtrl(eachParm[indx],this);
			MonCtrl[monIdx].isChannelPicker = true;
			MonCtrl[monIdx].setSurface(surface);

			Log.d("WebEye_ActChannelPicker", "start_monIndex " + monIdx + " paramIndex " + indx + " indx " + indx + " ch " + eachParm[indx].channelNum);
			int ret = MonCtrl[monIdx].Login();
			
			if(ret!=0) {
				MonCtrl[monIdx] = null;
				Toast.makeText(getApplicationContext(),"Channel " + (indx+1) + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
			}else {
				singleChannelTaskTimer(monIdx, indx, false, surfaceIdx);					
				Log.d("WebEye_ActChannelPicker", "pppppp timer currIdx " + indx + " idx " + eachParm[indx].channelNum);
			}
		}		
	}
	
	/**
	 * Stops the watchdog of every controller slot; only the slot index matters when stopping.
	 */
	private void stopAllTimer()
	{
		for(int idx = 0 ; idx < cnt_channel_onepage ; idx++)
		{
			singleChannelTaskTimer(idx, 0, true, 0);
		}
	}

	/**
	 * Stops one slot's stream and always cancels its watchdog, even when the slot is empty. Slot
	 * numbers at or past cnt_channel_onepage are ignored.
	 */
	public void stopService(int ctr_num)
	{				 
		try {
			if(ctr_num >= cnt_channel_onepage)
				return;

			if(MonCtrl[ctr_num] != null) {
				synchronized(MonCtrl[ctr_num]) {

					if(MonCtrl[ctr_num] != null) {
						service_stop_checker = MonCtrl[ctr_num].stopService();
					}
				}
			}	
			    
			singleChannelTaskTimer(ctr_num, 0,true,0);
		}catch(NullPointerException e) {
			e.printStackTrace();
		}catch(RuntimeException e) {
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts controller ctrlNum on the stream at index num in streams: sets division 1, stops it
	 * under the MonCtrl array lock, copies the stream into eachParm[ctrlNum], recomputes the draw
	 * rectangles and starts it again.
	 */
	private void streamChange(int num, int ctrlNum,boolean request)
	{	
		WebEye.NSLog.d("WebEye_ActChannelPicker", "streamChange " + ctrlNum);
		
		MonCtrl[ctrlNum].setDivision(1);
		synchronized (MonCtrl) {				
			MonCtrl[ctrlNum].stopService();				
		}
		eachParm[ctrlNum].setStreamInfo(streams[num]);
		setRect(eachParm[ctrlNum]);
		MonCtrl[ctrlNum].startService(eachParm[ctrlNum]);

    }

	/**
	 * Fits the source frame into the image_width x image_height box, keeping its aspect ratio, and
	 * centres it. For example, a 704 x 240 source with resolution 3 and an empty name is doubled
	 * to 480 high. 16 / 704 x 480 gives height 10, which is over 9, so the width becomes 9 / 480 x
	 * 704 = 13 with height 9, leaving (16 - 13) / 2 = 1 on each side: dst is (1,0,14,9) and src is
	 * (0,0,704,480). The loading image is then rescaled to the source size if its size differs.
	 */
	public void setRect(JWebEyeParm parameter)
	{

		//setting default video size as image widht, height
		int nScalWidth = image_width;
		int nScalHeight = image_height;

		int nEdgeX = 0;
		int nEdgeY = 0;

		//getting major resolution width, height in original
		int _width = parameter.getSrc_width();
		int _height = parameter.getSrc_height();

		int tempW,tempH;

		//getting current stream resolution
		int resolution = parameter.getResolution();

		//if resolution is half and current resolution is real size
		//double the height of the original size of current stream resolution
		if((resolution == 3 || resolution == 7) && (parameter.resolution_name.length() == 0 || parameter.resolution_name.equals("HALF"))){
			_height *= 2;
		}

		//calculating scaling width, height of stream resolution size and cropping view size
		tempW = nScalWidth;
		tempH = (int)((((double)nScalWidth / (double)_width) * (double)_height));
		// Fits by width first; if that makes the picture too tall, fits by height instead. One of
		// the two edge branches below always matches, because one side equals the box.
		if( tempH > nScalHeight ) {
			tempW = (int)(((double)nScalHeight / (double)_height) * (double)_width);
			tempH = nScalHeight;
		}

		//checking view resolution size between stream resolution size and cropping video size
		//we need to get border widht, height
		if( tempW == nScalWidth ) {
			nEdgeY = (int)((nScalHeight - tempH)/2);
			nEdgeX = 0;
		}
		else if( tempH == nScalHeight ) {
			nEdgeX = (int)((nScalWidth - tempW)/2);
			nEdgeY = 0;
		}

		src = new Rect(0,0,_width, _height);
		dst = new Rect(nEdgeX,nEdgeY,tempW + nEdgeX,tempH + nEdgeY);

		Log.d("WebEye_ActChannelPicker", "_width = " + _width + ", _height = " + _height);
		try {
			// Creates the scaled loading image when it is missing or recycled. Otherwise the image
			// is swapped under its lock only when its size differs, and the old one is recycled
			// after the new one exists.
			if(scaled_loading == null || scaled_loading.isRecycled()) {
				scaled_loading = Bitmap.createScaledBitmap(loading, _width, _height, false);
			}
			else {
				synchronized (scaled_loading) {
					if(scaled_loading != null && !scaled_loading.isRecycled()) {
						if(scaled_loading.getWidth() != _width || scaled_loading.getHeight() != _height) {
							Bitmap tempBitmap = Bitmap.createScaledBitmap(loading, _width, _height, false);
							scaled_loading.recycle();
							scaled_loading = null;
							scaled_loading = tempBitmap;
						}
					}
				}
			}
		}
		catch(Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker", "loading image create failed", e);
		}
	}

	/**
	 * Every menu entry does the same thing: stop all slots, allow reconnects and restart the page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{             
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay();
	    item.getItemId();
		
	    for(int i = 0 ; i < cnt_channel_onepage ; i++)
	    	stopService(i);
	    
	    for(int i = 0 ; i < cnt_channel_onepage ; i++) 
	    	mTimer[i] = new Timer(); 	  	
	    
	    bReconnect = true;
	    startService();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dialog 0 lists log types. Picking one opens ActLog for this unit with the chosen type as
	 * add_action and the playback streams in a bundle. Any other id has no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		if(id ==0)  {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mypoint);
			return dialogBuilder
			.setItems(R.array.logtype, new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					String []array = getResources().getStringArray(R.array.logtype);
					Intent event_intent = new Intent(mypoint, ActLog.class);
						
					event_intent.putExtra("bssluse", parm.bSSL);
					event_intent.putExtra("add_alias", parm.alias);
					event_intent.putExtra("add_ip", parm.address);
					event_intent.putExtra("add_port", Integer.toString(parm.port));
					event_intent.putExtra("add_id", parm.username);
					event_intent.putExtra("add_pw", parm.password);
					event_intent.putExtra("win_dvr", parm.win_dvr);
					event_intent.putExtra("add_serial", parm.serial);
					event_intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
					event_intent.putExtra("channel_enable", channel_enable);
					event_intent.putExtra("channel_picker", 1);
						
					//streams
					Bundle bundle = new Bundle();
					bundle.putParcelable("playbackStream1", parm.playbackstream1);
					bundle.putParcelable("playbackStream2", parm.playbackstream2);
					event_intent.putExtra("bundle", bundle);					
					
					if(parm.magicNum != null)
						event_intent.putExtra("add_magic", parm.magicNum);
					else
						WebEye.NSLog.w("Listener", "magic number is null");
					
					event_intent.putExtra("add_action", array[which]);
					event_intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
					startActivityForResult(event_intent, 1);							
				}}).create();
		}
		else {
				return null;
		}
	}   

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Grid button two. In portrait it always applies 2 x 4, one page per 8 channels; in landscape
	 * it applies 2 x 2 unless two columns are already shown. The page count rounds up: 10 channels
	 * on 2 x 2 leave 10 % 4 = 2, giving 3 pages. Either way the page resets to 0 and is restarted
	 * through sendDivChangeMsg.
	 */
	public void btnCol2(View target)
	{
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 2;
			hw_rowCount = 4;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		} else {
			if (hw_columnCount == 2)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 2;
			hw_rowCount = 2;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		}
	}

	/**
	 * Grid button three: 1 x 2 in portrait, 3 x 3 in landscape, skipped when that column count is
	 * already set. The page count is computed as in btnCol2; for example, 5 channels on 1 x 2 give
	 * 3 pages.
	 */
	public void btnCol3(View target)
	{
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (hw_columnCount == 1)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 1;
			hw_rowCount = 2;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		} else {
			if (hw_columnCount == 3)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 3;
			hw_rowCount = 3;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		}
	}
	
	/**
	 * Grid button four: 2 x 4 in portrait, 4 x 4 in landscape, skipped when that column count is
	 * already set, which is why onConfigurationChanged zeroes hw_columnCount before clicking it.
	 */
	public void btnCol4(View target)
	{
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (hw_columnCount == 2)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 2;
			hw_rowCount = 4;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		} else {
			if (hw_columnCount == 4)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 4;
			hw_rowCount = 4;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		}
	}
	
	/**
	 * Shows or hides the relay switch panel.
	 */
	public void btnCol5(View target)
	{
		showRelayMenu();
	}

	/**
	 * Marks the request as user-initiated so requestOrientationChange can explain a refusal.
	 */
	public void btnRotation(View target)
	{
		bRotationClick = true;
		requestOrientationChange();
	}

	/**
	 * Picks the landscape grid from the channel count with the same thresholds as setupGridView
	 * (e.g. 7 channels give 3 x 3 and one page), then restarts page 0. Unlike the column buttons,
	 * it always restarts.
	 */
	public void setLandscapeLayout()
	{
		curDivIndex = 0;
		single_channel = 0;

		if (cnt_channel <= 4) {
			hw_columnCount = 2;
			hw_rowCount = 2;
		} else if (cnt_channel > 4 && cnt_channel <= 9) {
			hw_columnCount = 3;
			hw_rowCount = 3;
		} else {
			hw_columnCount = 4;
			hw_rowCount = 4;
		}
		initHwActiveLayout_index = 0;
		initHwVisibleLayout_index = 0;
		hw_currOnepageCount = hw_columnCount * hw_rowCount;

		if (cnt_channel <= hw_currOnepageCount)
			maxDivIndex = 1;
		else {
			if (cnt_channel % hw_currOnepageCount > 0)
				maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
			else
				maxDivIndex = cnt_channel / hw_currOnepageCount;
		}

		sendDivChangeMsg();
	}

	/**
	 * With system auto-rotate on, manual rotation is refused, and only a button press shows a
	 * toast about it. Otherwise it requests the opposite of the current orientation.
	 */
	private void requestOrientationChange()
	{
		int isRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if (isRotation == 1) {
			if (bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Bit test on relayFlag, where index 0 is relay 1. For example, relayFlag 5 (binary 101)
	 * reports relays 1 and 3 as on.
	 */
	private boolean isRelayOn(int nRelayIndex)
	{
		long compare = 1 << nRelayIndex;

		if ((relayFlag & compare) == compare)
			return true;

		return false;
	}

	/**
	 * Shows or hides the relay switches, and a second call hides the table again. With no relays
	 * it shows an alert instead. The table is built once, two relays per row, with numbers 2i+1
	 * and 2i+2 in row i; an odd count leaves one switch in the last row, so 5 relays give rows
	 * 1-2, 3-4 and 5. In tile mode, message 18 follows after 300 ms so the tiles are resized for
	 * the changed space.
	 */
	private void showRelayMenu()
	{
		if (relayCount == 0) {
			String relayAlert;
			// The alert text depends on the package name.
			if (Utility.this_pkname.equals("WG_KPS"))
				relayAlert = getResources().getString(R.string.kps_msg_cant_relay_control);
			else
				relayAlert = getResources().getString(R.string.msg_cant_relay_control);

			Log.e("WebEye_ActChannelPicker", "configControl relayCount is 0 !!!");
			AlertDialog.Builder dialog = new AlertDialog.Builder(mypoint);
			dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			dialog.setMessage(relayAlert);
			dialog.show();

			return;
		}

		if (isRelayMenuShow) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);
			if (bUseTextureView) {
				handler.sendMessageDelayed(handler.obtainMessage(18), 300);
			}
			return;
		}

		int rowCnt = 2;
		boolean separatedLayout = false;

		if (tableRelayControl == null) {
			switchArray.clear();
			tableRelayControl = (TableLayout)findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);
			// two relays per row; an odd count leaves a single relay in the last row
			if (relayCount >= 2) {
				if (relayCount % 2 == 1) {
					rowCnt = relayCount / 2 + 1;
					separatedLayout = true;
				} else
					rowCnt = relayCount / 2;
			} else {
				rowCnt = relayCount;
				separatedLayout = true;
			}
			for (int i = 0; i < rowCnt; i++) {
				TableRow row = new TableRow(this);
				row.setGravity(Gravity.CENTER);
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 10);
				row.setLayoutParams(lp);
				row.setBackgroundColor(Color.WHITE);
				int colSize = 2;
				if (i == rowCnt - 1 && separatedLayout)
					colSize = 1;

				for (int j = 0; j < colSize; j++) {
					TextView relayText = new TextView(this);
					int nIndex = 0;
					if (j == 1)
						nIndex = (i + 1) * (j + 1);
					else
						nIndex = (i + 1) * 2 - 1;

					relayText.setText(getString(R.string.Relay) + " " + nIndex);
					TableRow.LayoutParams rowlp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					relayText.setLayoutParams(rowlp);	
					relayText.setTextColor(Color.BLACK);	
					relayText.setPadding(Utility.dpToPx(20), 0, 0, 0);	
					row.addView(relayText);

					// The initial switch position reflects the relay state read by ConfigThread.
					boolean bRelayOn = isRelayOn(nIndex - 1);
					Switch switchKtV = new Switch(this);
					rowlp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);

					switchKtV.setLayoutParams(rowlp);

					switchKtV.setChecked(bRelayOn);
					// The switch id is the relay number; both the listener and the revert code
					// rely on it.
					switchKtV.setId(nIndex);
					switchKtV.setPadding(0, 0, Utility.dpToPx(20), 0);
					switchKtV.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							// Swallows the one change made by EventMonitorThread when it reverts a
							// failed command.
							if (skipSwitchEvent) {
								skipSwitchEvent = false;
								return;
							}

							int nIndex = buttonView.getId();
							Log.v("WebEye_ActChannelPicker", "nIndex = " + nIndex);
							relayNumber = (byte)nIndex;

							if (isChecked) {
								relayAction = 1;
							} else {
								relayAction = 0;
							}

							// Queued rather than sent here; EventMonitorThread sends it over the
							// configuration connection. Without a queue the command is dropped.
							PTZCmdParm relayCmd = new PTZCmdParm(relayNumber, relayAction);
							if (relayCmdQueue != null) {
								boolean success = relayCmdQueue.offer(relayCmd);
								if (!success) {
									Log.d("WebEye_ActChannelPicker", "relayCmdQueue.offer Fail");
								}
							}
						}
					});

					row.addView(switchKtV);
					switchArray.add(switchKtV);
				}
				tableRelayControl.addView(row);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;
		if (bUseTextureView) {
			handler.sendMessageDelayed(handler.obtainMessage(18), 300);
		}
	}

	/**
	 * Toggles channel-name display; the change appears the next time FillChannelText runs for a
	 * tile.
	 */
	public void btnOsd(View target)
	{
		if(bOsd) {
			bOsd = false;

		}
		else {
			bOsd=true;

		}
	}

	/**
	 * In tile mode, opens StartTabView before closing; otherwise the screen just closes.
	 */
	public void btnToOriginalView(View view)
	{
		if (bUseHWDecode) {
			Intent intent = new Intent(mypoint, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
		}

		finish();
	}


    
	/**
	 * Called after a controller logs in. In grid mode the channel maps to its controller slot:
	 * modulo the per-page count in tile mode, minus the page start otherwise. Out-of-range or
	 * empty slots are ignored. In tile mode, and in single mode for the current slot, it then
	 * requests the stream list, content info once after a resume, and the resolution map when the
	 * controller reports one. The stream list later reaches setStreamInfoHandle, which starts the
	 * stream.
	 */
	@Override
	public void loginOK(JWebEyeParm curParam) 
	{
		Log.e("WebEye_ActChannelPicker", "STEP2 Login OK "+curParam.channelNum);	
		if(single_channel == 0)
		{
			int midx = 0;
			if(bUseHWDecode)
			{
				midx = (curParam.channelNum-1)%cnt_channel_onepage;	
			}
			else
			{
				midx = curParam.channelNum - cur_page * cnt_channel_onepage-1;
			}
			if(midx < 0 || midx >= cnt_channel_onepage) 
			{
				return;
			}
			
			if(MonCtrl[midx] == null)
			{
				System.err.println("ctrlWebEye : is null");
				return;
			}
			if(bUseHWDecode)
			{
				MonCtrl[midx].requestStreamsInfo();
				if(bResume)
				{
					bResume = false;
					MonCtrl[midx].requestContentInfo();
				}
	
				if(MonCtrl[midx].isResolutionMap == 1)
				{
					MonCtrl[midx].requestResolutionMap();
				}
			}
		}
		else
		{
			int midx = (cur_page > 0) ?
					(current_channel_number - cur_page * cnt_channel_onepage) : 
					 current_channel_number;
			midx = midx > cnt_channel_onepage ? cnt_channel_onepage : midx;
			midx = midx < 0 ? 1 : midx;
			if(MonCtrl[midx-1] == null) return;

			MonCtrl[midx-1].requestStreamsInfo();
			if (bResume)
			{
				bResume = false;
				MonCtrl[midx-1].requestContentInfo();
			}
			if (MonCtrl[midx-1].isResolutionMap == 1)
			{
				MonCtrl[midx-1].requestResolutionMap();
			}
		}
	}

	/**
	 * Software mode routes the failure through connectionfailhandler, with what = error code and
	 * arg1 = channel; tile mode shows it directly with displayError.
	 */
	@Override
	public void loginFail(JWebEyeParm curParam, int nErrorCode)
	{
		Log.d("WebEye_ActChannelPicker", "loginFail error "+nErrorCode+" channelNum "+curParam.channelNum);
		if(!bUseHWDecode)
		{
			Message l_message;
			l_message = connectionfailhandler.obtainMessage(nErrorCode, curParam.channelNum, nErrorCode, null);
			connectionfailhandler.sendMessage(l_message);
		}
		else
		{
			displayError(curParam.channelNum, nErrorCode);
		}
	}

	/**
	 * Ignores channels outside the current page. Codes 1 and 3 are ignored, 5 shows the unusable
	 * overlay, and 2 on channel 1 closes the screen after a single toast. Any other code goes to
	 * displayError.
	 */
	private void handleFailMessage(Message l_msg)
	{
		int midx =  l_msg.arg1- (cur_page*cnt_channel_onepage)-1;
		if(midx < 0 || midx >= cnt_channel_onepage) 
		{
			return;
		}
		switch (l_msg.what) 
		{
			case 1:
			case 3:
				break;
			case 5:
				displayError(l_msg.arg1, 5);
				break;
			case 2:
				if (l_msg.arg1 == 1) 
				{
					if (finish_toast == false) 
					{
						Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), 
								Toast.LENGTH_LONG).show();
						finish_toast = true;
					}
					finish();
				}
				break;
		default:
				displayError(l_msg.arg1, l_msg.what);
				break;
		}
	}


    /**
     * Records a channel's state from an error code and updates its tile. Codes 69634 and 65537
     * mark the channel disabled and, in tile mode, show overlay 3. Code 5 marks it unusable and
     * shows overlay 2. In tile mode code 5 also retries once per channel, unless RDS push
     * authentication is active for a type 2 unit, in which case the controller is stopped instead.
     * Other codes are ignored.
     */
    @Override
    public void displayError(int l_ch, int l_SW_error)
    {
		Log.e("WebEye_ActChannelPicker", "PICKER displayError"+l_ch+"====="+Integer.toString(l_SW_error,16));
    	int midx =  l_ch- (cur_page*cnt_channel_onepage)-1;
    	
    	Message l_msg;
        switch(l_SW_error) 
        {
        	case 69634:
        	case 65537:
        		try
        		{
        			// Channel numbers are 1-based; a number beyond the 128-entry array throws, and
        			// the exception is caught below.
        			disabledFlag[l_ch-1] = 1;        			
    				if(single_channel == 1)
    				{
    					l_msg = handler.obtainMessage();
						l_msg.what = 3;
    					if((single_channel==1 || Controller.current_channel_count==1) && current_channel_number==l_ch)
						{
    						l_msg.arg1 = 1;
						}
    					else
    					{
    						l_msg.arg1 = 0;
    					}
						handler.sendMessage(l_msg);
    				}
    				else
    				{
						if(bUseTextureView)
						{
							l_msg = Message.obtain(handler, 19, l_ch, 3);
							handler.sendMessage(l_msg);
						}
						else
						{
							l_msg = handler.obtainMessage();
							l_msg.what = 1;
							handler.sendMessage(l_msg);
						}
    				}
        		}
        		catch( NullPointerException e)
                {
        			e.printStackTrace();
        		}
        		catch(ArrayIndexOutOfBoundsException e)
        		{
                	e.printStackTrace();
        		}
                catch(Exception e) {
                	e.printStackTrace();
                }
        		break;
        	case 5:
        		try
        		{
        			cannotUseFlag[l_ch-1] = 1;
        			if (single_channel == 1) 
        			{
        				l_msg = handler.obtainMessage();
        				l_msg.what = 3;
        				l_msg.arg1 = 0;
        				handler.sendMessage(l_msg);
        				if(parm.win_dvr == 2) 
        				{
        					if (bLivebUseRdsPushAuth && single_channel == 1)
    	        			{
		        				midx = l_ch - (cur_page * cnt_channel_onepage)-1;
    							if(MonCtrl != null && MonCtrl[midx] != null)
    		            		{
    								MonCtrl[midx].bLivebUseRdsPushAuth = bLivebUseRdsPushAuth;
    								stopService(midx);
    		            		}
    	        			}
        				}
        			}
        			else if(bUseTextureView) 
        			{
        				// Controller slot for the channel: its 0-based index modulo the per-page
        				// count, so channel 18 with 16 per page uses slot 1.
        				int snum = ((l_ch-1)!=0) ? ((l_ch-1)%cnt_channel_onepage): 0;
        				if(parm.win_dvr == 2 && bLivebUseRdsPushAuth)
        				{
				        	if(MonCtrl != null && MonCtrl[snum] != null)
				    		{
								MonCtrl[snum].bLivebUseRdsPushAuth = bLivebUseRdsPushAuth;
								stopService(snum);
				    		}
        				}
				        else 
				        {
				        	try
				        	{
				        		if(unAuthRightFlagCount != null)
				        		{
				        			// each channel is reported only once
				        			if(unAuthRightFlagCount[l_ch-1] != 1)
				        				unAuthRightFlagCount[l_ch-1] = 1;
				        			else
				        				break;
				        			Log.d("WebEye_ActChannelPicker", "ERR_UNAUTH_RIGHT CH : "+((unAuthRightFlagCount[l_ch-1] == 1)?"1":"Null") + " CH Num "+l_ch);
				        		}
				        	}
			        		catch(IndexOutOfBoundsException e)
			        		{
			        		}
			        		// Restarts the channel on the same slot through message 21 after 200
			        		// ms.
			        		l_msg = Message.obtain(handler, 21, (l_ch-1), snum );
							handler.sendMessageDelayed(l_msg, 200);
			        	}
						l_msg = Message.obtain(handler, 19, l_ch, 2);
						handler.sendMessage(l_msg);
        			}
    				else
    				{
						l_msg = handler.obtainMessage();
    					l_msg.what = 1;
    					handler.sendMessage(l_msg);
    					if(parm.win_dvr == 2) 
	        			{
    						if (bLivebUseRdsPushAuth)
	        				{
		        				midx = l_ch - (cur_page * cnt_channel_onepage)-1;
	    				    	if(MonCtrl != null && MonCtrl[midx] != null)
	    				    	{
	    				    		MonCtrl[midx].bLivebUseRdsPushAuth = bLivebUseRdsPushAuth;
	    				    		stopService(midx);
	    				    	}
	        				}
	        			}
    				}
        		}
        		catch( NullPointerException e)
                {
        			e.printStackTrace();
        		}
        		catch(ArrayIndexOutOfBoundsException e)
        		{
                	e.printStackTrace();
        		}
                catch(Exception e) {
                	e.printStackTrace();
                }
        		break;
        	default:
        		break;
        }
    }   

    
	/**
	 * Shows the frame time at most once per whole second, and the first call only records the
	 * time. For example, with the last time at 12345 ms and now 12900 ms, both fall in second 12,
	 * so nothing changes. The text uses the device's default time zone.
	 */
	private void settimeText(final long curLongTime)
	{
		if(prevTime == 0)
		{
			prevTime = curLongTime;
		}
		if((prevTime/1000) >= (curLongTime/1000))return;
		
		String strcurtime = null;
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		strcurtime = sdf.format(new Date(curLongTime));
		try
		{
			if(timeText == null)
			{
				timeText = (TextView)findViewById(R.id.text_timeText);
			}
			timeText.setText(strcurtime);
			timeText.invalidate();
			
			prevTime = curLongTime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  

	/**
	 *  displayImage
	 **/
	@Override
	public void displayImage(
			final Bitmap 	l_bm, 
			final boolean 	l_bTimeUpdate, 
			final int 		l_ch, 
			final boolean 	l_bNoVideo, 
			final byte[] 	l_byteString, 
			final long 		current_time, 
			final long 		current_timezone,
			final boolean 	current_dstnow,
			final int	 	nImageWidth, 
			final int 		nImageHeight) 
	{
		// Called for each decoded frame. It maps the channel to its controller slot and returns
		// for slots off the page. Otherwise it cancels that slot's watchdog, posts the clock
		// update to the UI thread, and sends message 19 with status 0 for a frame, 1 for no video,
		// or 2 when the time was not updated; FillChannelText shows status 2 as the cannot-use
		// overlay.
		if(bIsFling)
		{
			bIsFling = false;
		}
		if(bStreamChanged)
		{
			
			bStreamChanged = false;
		}
		int midx = 0;
		if(bUseHWDecode)
		{
			midx = (l_ch - 1)%cnt_channel_onepage;
		}
		else
		{
			midx = l_ch - (cur_page * cnt_channel_onepage)-1;
		}
		if(refresh_count>=5)
			refresh_count = 0;
		if(midx < 0 || midx >= cnt_channel_onepage)
		{
			Log.e("WebEye_ActChannelPicker", "!!!!!!!!!!Display Image : Channel Picker"+l_ch+" error =====");
			return;
		}
		// A frame stops this slot's watchdog, so the watchdog acts only on slots that receive
		// nothing.
		singleChannelTaskTimer(midx, 0, true, 0);
		(ChannelPicker_MartEye.this).runOnUiThread(new Thread(new Runnable() 
		{
			public void run() 
			{
				settimeText(current_time);
			}
		})); 
		// 0: ok, 1: no video, 2: not running
		int status = 0;
    	if(!l_bTimeUpdate) status = 2;
    	else if(l_bNoVideo) status  = 1;
		Message l_msg = Message.obtain(handler, 19, l_ch, status);
		handler.sendMessage(l_msg);
	}  

	/**
	 * Looks for the stream with the parameter's encoding type and resolution, and posts its index
	 * with the channel number to streamHandle; streamChange then uses that channel number as the
	 * controller and parameter index. No match only logs.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm m_parm) 
	{
		for(int i=0; i<streams.length; i++) 
		{
			if(streams[i].encoding_type == m_parm.getEncType() 
				&&	streams[i].resolution == m_parm.getResolution()) 
			{
	    		Message message = streamHandle.obtainMessage(-1, i, m_parm.channelNum);
	    		message.sendToTarget();
				return;
			}
		}
		Log.e("WebEye_ActChannelPicker", "Error : Stream info not found");
	}
	private void handleStreamMessage(Message msg) 
	{
		streamChange(msg.arg1, msg.arg2, false);
	}  
  
	/****************************************************************************
	* Handler
	****************************************************************************/
	@Override
	public Handler getHandler() 
	{
		// Handler given to controllers through MonitorInterface; handleMessage below processes its
		// messages on the main thread.
		return handler;
	}
	/**
	 * Dispatches UI-thread work by message number; every message clears dZoom_Novideo first.
	 */
	private void handleMessage(Message l_msg) 
	{
		int midx = 0;
		int cur_ch = 0;
		dZoom_Novideo = false;
	    switch (l_msg.what) 
	    {
	    	case 5:
	    		setStreamInfoHandle((StreamInfo[])l_msg.obj, l_msg.arg2, l_msg.arg1);
		    	break;	    	
	    	case 2: // MSG_DISCONNECT
	    		Log.e("WebEye_ActChannelPicker", "PICKER MSG_DISCONNECT");
	    		// Grid mode restarts the controller for the channel in arg2 with that channel's
	    		// parameters, and a failed restart clears the slot. Single mode restarts the
	    		// current slot with the unit parameters.
	    		if(single_channel == 0)
	    		{
					midx = l_msg.arg2 - (cur_page*cnt_channel_onepage)-1;
					int snum = (l_msg.arg2 - 1) % cnt_channel_onepage;
		            if(snum >= 0 && snum < cnt_channel_onepage) 
		            {
		        		if(bReconnect && MonCtrl[snum] != null && MonCtrl[snum].startService(eachParm[midx]) != 0) 
		        		{
	    					MonCtrl[snum] = null;
		        		}
		            }
	    		}
	    		else
	    		{
	    			if(bReconnect)
	    			{
		    			cur_ch = (cur_page > 0) ?(current_channel_number - (cur_page*cnt_channel_onepage)) : current_channel_number;
			    		cur_ch = cur_ch > cnt_channel_onepage ? cnt_channel_onepage : cur_ch;
			    		cur_ch = cur_ch < 0 ? 1 : cur_ch;
		    			if(MonCtrl[cur_ch-1] != null && MonCtrl[cur_ch-1].startService(parm) != 0) 
		    			{
		    				MonCtrl[cur_ch-1] = null;
		    			}
	    			}
	    		}
	    		break;
	    		
	    	case 6: // MSG_IS_NET_ERROR
	    		Log.e("WebEye_ActChannelPicker", "PICKER MSG_IS_NET_ERROR");
				if(bReconnect && single_channel == 0)
				{
					// The tile slot is the 0-based channel modulo the per-page count. The
					// controller is disconnected and dropped, and message 21 rebuilds it on that
					// slot 200 ms later; for example, channel 3 sends arg1 2 and arg2 2.
					midx = (l_msg.arg2 - 1) % cnt_channel_onepage;

					if(midx >= 0 && midx < cnt_channel_onepage && MonCtrl[midx] != null)
					{
						MonCtrl[midx].onDisconnect();
						MonCtrl[midx] = null;
						int snum = (l_msg.arg2 - 1);
						snum = (snum!=0) ? (snum%cnt_channel_onepage): 0;
						Message l_message;
	    				l_message = Message.obtain(handler, 21, (l_msg.arg2 - 1), snum);
						handler.sendMessageDelayed(l_message, 200);
					}
		    	}
				else if(bReconnect && single_channel == 1)
				{
					// Single mode reconnects through startSingleChannel_Conn.
					startSingleChannel_Conn();
				}
		    	break;
		    	
			case 22: // MSG_NET_RECONNECT
				Log.e("WebEye_ActChannelPicker", "PICKER MSG_NET_RECONNECT");
	    		if(single_channel == 0)
	    		{
					midx =  (l_msg.arg2 - 1) % cnt_channel_onepage;
		    		if(midx >= 0 && midx < cnt_channel_onepage)
		    		{
		            	// Like case 6, but stops the stream before disconnecting, all under the
		            	// controller's lock; nothing happens if the slot is already empty.
		            	if( MonCtrl[midx] == null ) { break; }
		            	synchronized (MonCtrl[midx]) 
		    			{
							if(MonCtrl[midx] != null)
							{
		            			stopService(midx);
								MonCtrl[midx].onDisconnect();
							}
		            	}
		            	MonCtrl[midx] = null;
						midx = ((l_msg.arg2 - 1)!=0) ? ((l_msg.arg2 - 1)%cnt_channel_onepage): 0;
		            	Message l_message = Message.obtain(handler, 21, l_msg.arg2 - 1, midx);
						handler.sendMessageDelayed(l_message, 200);
		    		}
	    		}
		    	break;
	    	case 8:
	    		processStartMsg();
		    	break;
	    		
		    case 19:
		    	// arg1 is the channel and arg2 the overlay status.
		    	FillChannelText(l_msg.arg1, l_msg.arg2);
		    	break;
	    		
		    case 7:
		    	changeSingleChannel(l_msg.arg1);
		    	break;
		        
		    case 18:
				// Recomputes tile sizes after a layout change, such as the relay panel opening or
				// closing.
				changeTextureViewSize(getResources().getConfiguration().orientation);	        	
		        break;
	
		    case 21: // restart the stream of one texture view
				// arg1 is the 0-based channel index and arg2 the tile slot. The slot is blanked,
				// then restarted on its saved texture, or given a new manager when it has none.
				midx = l_msg.arg1;  
            	int type = l_msg.arg2;

				try
				{
					if(hwVideoView != null && hwVideoView[type] != null)
					{
						clearSurface(hwVideoView[type].getSurfaceTexture());
						if(videoView[type] != null && videoView[type].mSavedSurfaceTexture != null)
						{
							startService(midx,new Surface(videoView[type].mSavedSurfaceTexture),type);
						}
						else
						{
							setupTextureViewOne(type);
						}
					}
				}
				catch (NullPointerException e) 
		    	{
					e.printStackTrace();
				}		
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				}
				catch (RuntimeException e) 
				{
					e.printStackTrace();
				}
	            catch(Exception e)
	            {
					e.printStackTrace();
				}
				break;
				
			case 20: // MSG_CLEAR_AND_START
				Log.e("WebEye_ActChannelPicker", "PICKER MSG_CLEAR_AND_START");
				// Order: reset the labels, blank every tile, start every tile, then show only the
				// slots the grid uses.
				clearChannelText();

				clearTextureView();
				startService();
				hwDivisionLayout();
				break;
			

			default:
				break;
		}//switch
	} // handleMessage

    
	/**
	 * Opens the single-channel screen for channel ch; the slot computed here is only logged.
	 */
	private void changeSingleChannel(int ch) 
	{
		int midx = (cur_page > 0) ?
				(current_channel_number - (cur_page*cnt_channel_onepage)) :
				current_channel_number;
		midx = midx > cnt_channel_onepage ? cnt_channel_onepage : midx;
		if(midx < 0) { midx = 1; }
		Log.d("WebEye_ActChannelPicker","midx"+midx);
		openSinalgeChannelActivity(ch);
	}

	/**
	 * In single mode only, restarts the current slot on streams[stream_num] at division 1.
	 */
	private void processStartMsg()
	{
		int midx = (cur_page > 0) ?
				(current_channel_number - (cur_page*cnt_channel_onepage)) :
				current_channel_number;
		midx = midx > cnt_channel_onepage ? cnt_channel_onepage : midx;
		if(midx < 0) { midx = 1; }
		if(single_channel == 1)
		{
			MonCtrl[midx-1].setDivision(1);
			parm.setStreamInfo(streams[stream_num]);
			MonCtrl[midx-1].startService(parm);
		}
	}



	/**
	 * Receives a controller's stream list; if a list is already stored and a stream switch is
	 * pending, the new list is ignored. In single mode it records the playback streams, picks the
	 * live stream and starts the current slot. In grid mode it finds the channel's controller and
	 * records the playback streams, and only in tile mode starts the channel's stream. Any index
	 * error is caught and logged.
	 */
	public void setStreamInfoHandle(StreamInfo[] s, int length, int channel) {
		try {

			if (this.streams != null && bStreamChanged == true)
				return;

			this.streams = s;

			int idx = 0, maxWidth = -1, low_resolution = -1;
			String low, high;
			single_load = false;
			int page_channel;
			if (single_channel == 1) {
				page_channel = current_channel_number;
				if (cur_page > 0) {
					page_channel = page_channel - (cur_page * cnt_channel_onepage);
				}
				// 1-based slot, capped at cnt_channel_onepage; a negative value becomes 1.
				if (page_channel >= cnt_channel_onepage) {
					page_channel = cnt_channel_onepage;
				}
  
				if( page_channel < 0 )
					page_channel=1; 
				if (MonCtrl[page_channel - 1] == null)
					return;
 
				// Among encoding type 6 streams, playbackstream1 ends as the highest resolution and
				// playbackstream2 as the lowest. For example, 1920 then 640 gives 1920/640, and 640
				// then 1920 gives the same.
				for (idx = 0; idx < streams.length; idx++) {
					if (streams[idx] != null) {
 
						if (streams[idx].encoding_type == 6) {
 
							if (streams[idx].resolution > maxWidth) {
								parm.playbackstream1 = streams[idx];
								maxWidth = streams[idx].resolution;
							}
							if (low_resolution == -1 || streams[idx].resolution < low_resolution) {
								parm.playbackstream2 = streams[idx];
								low_resolution = streams[idx].resolution;
							}
						}
					}
				}

				// With a resolution map, each playback stream takes the name whose resolution text
				// equals the chosen high or low value.
				if (MonCtrl[page_channel - 1].isResolutionMap == 1) {
					high = "" + maxWidth;
					low = "" + low_resolution;
					for (int i = 0; i < MonCtrl[page_channel - 1].resolutionlist.size(); i++) {
						if (MonCtrl[page_channel - 1].resolutionlist.get(i).second.equalsIgnoreCase(high)) {
							parm.playbackstream1.stream_name = MonCtrl[page_channel - 1].resolutionlist.get(i).first;
						}
						if (MonCtrl[page_channel - 1].resolutionlist.get(i).second.equalsIgnoreCase(low)) {
							parm.playbackstream2.stream_name = MonCtrl[page_channel - 1].resolutionlist.get(i).first;
						}
					}
				}

				// With two or fewer streams, preference 2 or an index past the list falls back to
				// the last stream and tells the user; for example, 2 streams with preference 2
				// give stream_num 1. Otherwise the preferred index is used as it is.
				if (streams.length <= 2) {
					if (nLiveResolution == 2 || streams.length <= nLiveResolution) {
						stream_num = streams.length - 1;
						parm.setStreamInfo(streams[streams.length - 1]);
						Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
					} else {
						stream_num = nLiveResolution;
						parm.setStreamInfo(streams[stream_num]);
					}
				} else {
					stream_num = nLiveResolution;
					parm.setStreamInfo(streams[stream_num]);
				}
				MonCtrl[page_channel - 1].startService(parm);
			} else {
				// Channel index and controller slot: modulo the per-page count in tile mode, minus
				// the page start otherwise, then clamped into range.
				int parmIdx = channel - 1;
				int ctrlIdx;
				if (bUseHWDecode) {
					ctrlIdx = parmIdx % (cnt_channel_onepage);
				} else {
					ctrlIdx = parmIdx - (cur_page * cnt_channel_onepage);
				}

				if (ctrlIdx >= cnt_channel_onepage) {
					ctrlIdx = cnt_channel_onepage - 1;
				}

				if (ctrlIdx < 0)
					ctrlIdx = 0;

				if (MonCtrl[ctrlIdx] == null)
					return;

				if (s != null) {
					for (idx = 0; idx < streams.length; idx++) {
						if (streams[idx] != null) {
							if (streams[idx].encoding_type == 6) {

								if (streams[idx].resolution > maxWidth) {
									parm.playbackstream1 = streams[idx];
									maxWidth = streams[idx].resolution;
								}
								if (low_resolution == -1 || streams[idx].resolution < low_resolution) {
									parm.playbackstream2 = streams[idx];
									low_resolution = streams[idx].resolution;
								}
							}
						}
					}

					if (MonCtrl[ctrlIdx].isResolutionMap == 1) {
						high = "" + maxWidth;
						low = "" + low_resolution;
						for (int i = 0; i < MonCtrl[ctrlIdx].resolutionlist.size(); i++) {
							if (MonCtrl[ctrlIdx].resolutionlist.get(i).second.equalsIgnoreCase(high)) {
								parm.playbackstream1.stream_name = MonCtrl[ctrlIdx].resolutionlist.get(i).first;
							}
							if (MonCtrl[ctrlIdx].resolutionlist.get(i).second.equalsIgnoreCase(low)) {
								parm.playbackstream2.stream_name = MonCtrl[ctrlIdx].resolutionlist.get(i).first;
							}
						}
					}
					// index of the first stream with encoding type 3, or -1 if none
					idx = -1;
					for (int i = 0; i < streams.length; i++) {
						if (streams[i] != null) {
							if (streams[i].encoding_type == 3) {
								idx = i;
								break;
							}
						}
					}
					// With TextureView, a list without a type 3 stream plays the last stream. A
					// list with a type 3 stream plays index 1, where MonitorNetCtrl puts the low
					// stream, or its only stream.
					if (bUseTextureView) {

						if (idx == -1) {
							eachParm[parmIdx].setStreamInfo(streams[streams.length - 1]);
							MonCtrl[ctrlIdx].startService(eachParm[parmIdx]);

						} else {
							eachParm[parmIdx].setStreamInfo(streams[Math.min(1, streams.length - 1)]);
							MonCtrl[ctrlIdx].startService(eachParm[parmIdx]);
						}
						return;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a JPEG of every channel tile on the current page, using the same slot-to-channel
	 * mapping as startService. Any of the caught exceptions stops the loop without a message.
	 */
	public void btnBottomShot(View layout) {
		try {
			// pageCount is capped at the number of controllers; a zero pageCount throws
			// ArithmeticException, which is caught at the end.
			int pageCount = hw_currOnepageCount;
			int count = curDivIndex * pageCount;
			if (pageCount > cnt_channel_onepage)
				pageCount = cnt_channel_onepage;
			// View slots are laid out four per row, and only the first hw_columnCount of each row
			// show a channel. Slot i therefore maps back past the unused slots. For example, with
			// 2 columns slot 5 reads eachParm[count + 3]. A slot whose channel index lies beyond
			// eachParm is skipped, so a short last page saves only real channels.
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				int k = (count + i) % pageCount;
				if (eachParm.length <= (count + (i / 4) * hw_columnCount + i % 4) || k < 0 || k >= pageCount)
					continue;

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (hw_columnCount == 1) {
						if (i + 1 == 1)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 2)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], 4);
					} else if (hw_columnCount == 2) {
						if (i + 1 == 1 || i + 1 == 2)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 5 || i + 1 == 6)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 2], i);
						if (i + 1 == 9 || i + 1 == 10)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 4], i);
						if (i + 1 == 13 || i + 1 == 14)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 6], i);

					}
				} else {
					if (hw_columnCount == 2) {
						if (i + 1 == 1 || i + 1 == 2)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 5 || i + 1 == 6)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 2], i);
					} else if (hw_columnCount == 3) {
						if (i + 1 == 1 || i + 1 == 2 || i + 1 == 3)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 5 || i + 1 == 6 || i + 1 == 7)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 1], i);
						if (i + 1 == 9 || i + 1 == 10 || i + 1 == 11)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 2], i);
					} else if (hw_columnCount == 4) {
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);

					}
				}
			}
		} catch (IllegalStateException e) {

		} catch (ArithmeticException a) {

		} catch (ArrayIndexOutOfBoundsException arrOut) {

		}
	}
	  
	/**
	 * Opens the log-type dialog built by onCreateDialog.
	 */
	public void btnLog(View v) {
		showDialog(0);
	}

	/**
	 * Opens the playback screen for this unit; when the second magic value is 0x10 it only shows a
	 * toast instead. The playback streams recorded by setStreamInfoHandle are passed in a bundle.
	 */
	public void btnPlayback(View v){   
		if(parm.magicNum!=null && parm.magicNum[1] == (byte)0x10){
			Toast.makeText(getApplicationContext(), R.string.ipcam_pb, Toast.LENGTH_LONG ).show();
		}else{
			Intent intent = new Intent(ChannelPicker_MartEye.this, ChannelPicker_Playback.class);		 
			intent.putExtra("bssluse",parm.bSSL);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("channel_picker",  channel_picker);
			intent.putExtra("bLandScape",bLandscape);
			intent.putExtra("channelNum", parm.channelNum);
			
			Bundle b = new Bundle();
			b.putParcelable("playbackStream1", parm.playbackstream1);
			b.putParcelable("playbackStream2", parm.playbackstream2);
			intent.putExtra("bundle", b);
			if(parm.magicNum!=null){			
				intent.putExtra("add_magic",  parm.magicNum );	
			}else{
				Log.w("Listener","magic number is null"); 
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivityForResult(intent, 9999); 
		}
	}
	
	/**
	 * Copies one tile's current frame and writes it as a quality-100 JPEG under Pictures/<app
	 * name>. The file name is the unit address (type 0) or alias, then _Ch, the channel number and
	 * a 12-digit time stamp. Returns the file path even when writing failed.
	 */
	private String createExternalStoragePublicPicture_Multi_Texture(boolean bTotal,
			JWebEyeParm parm, int jpeg_changel) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date curDate = new Date();
		StringBuffer sb = new StringBuffer();
		sdf.format(curDate, sb, new FieldPosition(0));

		String snapShotFile;
		if(parm.win_dvr == 0){
			snapShotFile = parm.address.trim()+"_Ch"+ parm.channelNum+"_"+
				sb.toString()+".jpg";
		}else{
			snapShotFile = parm.alias.trim()+"_Ch"+ parm.channelNum+"_"+
					sb.toString()+".jpg";
		}

		File dir = new File(path.getAbsolutePath() + "/"+mypoint.getString(R.string.app_name));
		path.mkdirs();
		
		dir.mkdir(); 
		File file = new File(dir,snapShotFile);

		// Copy of the tile's current contents, which is what gets compressed.
		Bitmap bt = Bitmap.createBitmap(hwVideoView[jpeg_changel].getBitmap());

		FileOutputStream os;
		try {
			os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			try {
			   synchronized (bt) { 
				 int width = bt.getWidth();
				 int nHeight = bt.getHeight();
				 boolean bScale = false;
				 // Stretches frames with an unusual shape: a frame wider than twice its height
				 // gets double height, so 704 x 240 becomes 704 x 480, and a frame taller than
				 // wide gets double width.
				 if (width > nHeight*2) {
					 bScale = true;
					 nHeight = nHeight*2;
				 }
		
				 if (width < nHeight) {
					 bScale = true;
					 width = width*2;
				 }
				if (bScale == true) {
					Bitmap sbt = Bitmap.createScaledBitmap(bt, width, nHeight, true);
					sbt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} else {
					bt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}
				  
			      bos.flush();
			      bos.close();
			      // The toast is prepared for every tile but shown only for the channel that ends
			      // the page, e.g. channel 8 on page 0 of a 2 x 4 grid, so saving a full page
			      // shows one message.
			      if(bTotal==true){
			    	  // shutter sound
			    	  pool.play(sound_id, 1, 1, 0, 0, 1);
			       
			    	  // toast
	          		String toast_message = getString(R.string.The_screen_is_saved_in_the_photo_album)
	     				+ "\n" + file; 
	         			
	     			if (mToast == null) {			 
	     			    mToast = Toast.makeText(getApplicationContext(), toast_message+0, Toast.LENGTH_LONG);
	     			}
	     			// col and cot are the first and last channel numbers of the page, not clamped
	     			// to cnt_channel.
	     			int col = (curDivIndex*hw_currOnepageCount) + 1;
	     			int cot = (int)(hw_currOnepageCount + (curDivIndex*hw_currOnepageCount));
	     			mToast.setText(toast_message+" "+ getString(R.string.Channel_)+" "+ col + "~" +cot);
	     		 
					if(parm.channelNum == (int)(hw_currOnepageCount + (curDivIndex*hw_currOnepageCount))){
						mToast.show();}
			      } 
			      //update android gallery
			      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));  
			      sendBroadcast(intent);
			      MediaScannerConnection.scanFile(this,  
			            new String[] { file.getAbsolutePath() }, null,  
			              new MediaScannerConnection.OnScanCompletedListener() {  
			              public void onScanCompleted(String path, Uri uri) {  
			              }  
			             });  
				   }
			} catch (NullPointerException e) {
				Log.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			} catch (Exception e) {
				Log.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			}
		} catch (IOException e) {
			Log.e("ExternalStorage", "Error writing " + file, e);
		}

		return file.toString();
	}


	/**
	 * Turns drawing back on when a frame begins.
	 */
	@Override
	public void onFrameStart() {
		if (bDraw == false ) {
			bDraw = true;
		}
	}
	


	/**
	 * Writes a tile's channel label and updates its overlay. The page-relative position is mapped
	 * to a slot by skipping unused slots: portrait 2 columns sends 3 to slot 4 and 7 to slot 12,
	 * landscape 3 columns sends 4 to slot 4 and 7 to slot 8, and 4 columns subtract 1. The label
	 * is the name from Utility.aryChname, or the Channel string plus the number when that name is
	 * missing or empty.
	 */
	@SuppressWarnings("static-access")
	private void FillChannelText(int channel, int showit) {
		if (channel <= 0)
			return;
		try {
			int tChannel = channel;
			channel = channel - curDivIndex * hw_currOnepageCount;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (hw_columnCount == 1) {
					if (channel == 1) {
						channel -= 1;
					}
					if (channel == 2) {
						channel += 2;
					}
				} else if (hw_columnCount == 2) {
					if (channel == 1 || channel == 2) {
						channel -= 1;
					} else if (channel == 3 || channel == 4) {
						channel += 1;
					} else if (channel == 5 || channel == 6) {
						channel += 3;
					} else if (channel == 7 || channel == 8) {
						channel += 5;
					}
				}

			} else {
				if (hw_columnCount == 2) {
					if (channel == 1 || channel == 2) {
						channel -= 1;
					} else if (channel == 3 || channel == 4) {
						channel += 1;
					}
				} else if (hw_columnCount == 3) {
					if (channel == 1 || channel == 2 || channel == 3) {
						channel -= 1;
					} else if (channel == 4 || channel == 5 || channel == 6) {
						channel += 0;
					} else if (channel == 7 || channel == 8 || channel == 9) {
						channel += 1;
					}
				} else if (hw_columnCount == 4) {
					channel -= 1;
				}
			}

			int loc_name;
			TextView text = null;
			loc_name = tChannel - 1;

			if (channel < 0)
				return;

			if (hwVideoChText != null && channel < hwVideoChText.length && hwVideoChText != null
					&& hwVideoChText[channel] != null) {
				text = hwVideoChText[channel];
				if (text != null) {
					String tmpChname; // Default Tag(Video channel Name or Video Channel number)
					if (loc_name >= 0) {
						if (Utility.aryChname.length > loc_name && Utility.aryChname[loc_name] != null) {
							tmpChname = Utility.aryChname[loc_name].toString();
							if (tmpChname.equals("")) {
								tmpChname = mypoint.getString(R.string.Channel_) + tChannel;
							}
						} else {
							tmpChname = mypoint.getString(R.string.Channel_) + tChannel;
						}
					} else {
						tmpChname = "";
					}

					getIDName(text, R.id.class);
					hwdecodeNovideo(tChannel, showit);

					text.setText(tmpChname);
					// With OSD off, the label is cleared right after being set.
					if (!bOsd) {
						text.setText("");
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the name of the first public field of clz whose integer value equals the view's id,
	 * or an empty string when none does; with R.id.class, for example, a view's id maps back to
	 * its resource name.
	 */
	public static String getIDName(View v, final Class<?> clz) throws Exception {

	    Integer id = v.getId();

	    Field[] fields = clz.getFields();

	    for (int i = 0; i < fields.length; i++) {
	        Object idVal = fields[i].get(null);

	        if (idVal != null && idVal instanceof Integer) {
	            if (((Integer)idVal).intValue() == id.intValue()) {
	                return fields[i].getName();
	            }
	        }
	    }

	    return "";
	}

	/**
	 * Sets label sizes for the grid, larger for fewer columns, and writes the loading text into
	 * the first slots. Slots are numbered across the full 4 x 4 grid, so with fewer than 16
	 * channels the first cnt_channel_onepage slots get the text and the rest are cleared.
	 */
	private void clearChannelText() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (hw_columnCount == 1) {
						hwVideoChText[i].setTextSize(18);
					} else if (hw_columnCount == 2) {
						hwVideoChText[i].setTextSize(15);
					}
					if (cnt_channel_onepage < hw_maxOnepageCount) { 
						if (i + 1 <= cnt_channel_onepage) { 
							hwVideoChText[i].setText(getString(R.string.loading));
						} else { 
							hwVideoChText[i].setText("");
						}
					} else {
						if (i + 1 <= hw_currOnepageCount) {
							hwVideoChText[i].setText(getString(R.string.loading));
						} else {
							hwVideoChText[i].setText("");
						}
					}
				} else { 
					if (hw_columnCount == 2) {
						hwVideoChText[i].setTextSize(14);
					} else if (hw_columnCount == 3) {
						hwVideoChText[i].setTextSize(12);
					} else {
						hwVideoChText[i].setTextSize(10);
					}
					if (cnt_channel_onepage < hw_maxOnepageCount) { 
						if (i + 1 <= cnt_channel_onepage) {
							hwVideoChText[i].setText(getString(R.string.loading));
						} else {
							hwVideoChText[i].setText("");
						}
					} else {
						if (i + 1 <= hw_currOnepageCount) {
							hwVideoChText[i].setText(getString(R.string.loading));
						} else {
							hwVideoChText[i].setText("");
						}
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens ActMonitor for the 1-based channel i with that channel's parameters and the unit port;
	 * a channel past eachParm does nothing.
	 */
	private void openSinalgeChannelActivity(int i) {
		if (eachParm.length <= (i - 1)) {
			return;
		}

		Intent intent = new Intent(mypoint, ActMonitor.class);
		intent.putExtra("bssluse", eachParm[i - 1].bSSL);
		intent.putExtra("add_alias", eachParm[i - 1].alias);
		intent.putExtra("add_ip", eachParm[i - 1].address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", eachParm[i - 1].username);
		intent.putExtra("add_pw", eachParm[i - 1].password);
		intent.putExtra("win_dvr", eachParm[i - 1].win_dvr);
		intent.putExtra("add_serial", eachParm[i - 1].serial);
		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		intent.putExtra("channelNum", i);
		intent.putExtra("use_hw_decoder", 0);
		intent.putExtra("bLandScape", bLandscape);
		if (eachParm[i - 1].magicNum != null) {
			intent.putExtra("add_magic", eachParm[i - 1].magicNum);
		} else {
			WebEye.NSLog.w("WebEye_ActChannelPicker", "magic number is null");
		}
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivity(intent); // Activity Start
	}

	
	
	
	
	
	/**
	 * Next page, wrapping from the last page to the first: with 3 pages, page 2 goes to 0. A
	 * single page does nothing.
	 */
	public void processLeftSwipe() {
		if(maxDivIndex == 1) {
			return;
		}
		
		curDivIndex++;
		if(curDivIndex == maxDivIndex) {
			curDivIndex = 0;
		}
		
		sendDivChangeMsg();
	}
	
	/**
	 * Previous page, wrapping from the first page to the last.
	 */
	public void processRightSwipe() {
		if(maxDivIndex == 1) {
			return;
		}
		
		curDivIndex--;
		if(curDivIndex<0) {
			curDivIndex = maxDivIndex-1;
		}
		
		sendDivChangeMsg();
	}
	
	/**
	 * Channel shown at a 1-based tile position: the page start plus the position, so page 1 with 8
	 * per page and position 3 gives channel 11.
	 */
	public void textureViewSelected(int viewIdx) {
		int ch = curDivIndex*hw_currOnepageCount+viewIdx;
		startMonitorPage(ch);
	}
	
	/**
	 * Disconnects every tile now and rebuilds the page 200 ms later through message 20.
	 */
	private void sendDivChangeMsg() {
		DisconnectAll();
		
		Message msg = Message.obtain(handler, 20, 0, 0);
		handler.sendMessageDelayed(msg, 200);
	}
	
	// flag: 1 = no video, 2 = cannot use, 3 = disabled channel, other = clear the overlay
	public void hwdecodeNovideo(int channel, int flag) {
		// Finds the tile from the channel's position on the page. Portrait uses explicit tables;
		// with 2 columns, positions 2-3 go to slots 4-5, 4-5 to 8-9, and 6-7 to 12-13. Landscape
		// computes row x 4 + column, so with 3 columns position 4 gives slot 5. The overlay sits
		// under the label: the tile height minus the label text size plus 5 pixels, with that much
		// top margin. Clearing the overlay also resets the channel's unusable and disabled flags.
		TextureView base_video = null;
		ImageView img_video = null;
		
		if(channel <= 0)
			return;
		
		int textSize = (int) hwVideoChText[0].getTextSize();
		int initIndex = channel - (curDivIndex*hw_currOnepageCount) - 1;
		int orientation = getResources().getConfiguration().orientation;
		
		if(orientation == 1) {
			if(hw_columnCount == 1) {
				if(initIndex==0) {
					base_video = hwVideoView[initIndex];
					img_video = hwVideoimageView[initIndex];
				}
				if(initIndex==1) {
					base_video = hwVideoView[4];
					img_video = hwVideoimageView[4];
				}
			}
			else if (hw_columnCount==2) {
				if(initIndex==0 || initIndex==1) {
					base_video = hwVideoView[initIndex];
					img_video = hwVideoimageView[initIndex];
				}
				if(initIndex==2 || initIndex==3) {
					base_video = hwVideoView[initIndex + 2];
					img_video = hwVideoimageView[initIndex + 2];
				}
				if(initIndex==4 || initIndex==5) {
					base_video = hwVideoView[initIndex + 4];
					img_video = hwVideoimageView[initIndex + 4];
				}
				if(initIndex==6 || initIndex==7) {
					base_video = hwVideoView[initIndex + 6];
					img_video = hwVideoimageView[initIndex + 6];
				}
			}
		} else if(initIndex >= 0 && initIndex < hw_currOnepageCount) {
			// Landscape views run four per row; the first hw_columnCount of each row are used.
			base_video = hwVideoView[(initIndex / hw_columnCount) * 4 + initIndex % hw_columnCount];
			img_video = hwVideoimageView[(initIndex / hw_columnCount) * 4 + initIndex % hw_columnCount];
		}

		if(base_video != null) {
			param.width = base_video.getWidth();
			param.height = base_video.getHeight() - (textSize + 5);
			param.topMargin = textSize + 5;

			if(flag == 1 || flag == 2 || flag == 3) {
				if(img_video.getVisibility() == View.INVISIBLE) {
					img_video.setVisibility(View.VISIBLE);	
				}
			 
				img_video.setScaleType(ImageView.ScaleType.FIT_XY);
				img_video.setLayoutParams(param);
				
				bvideoDraw[initIndex] = false;
			}
			
			if(flag == 1)
				img_video.setImageBitmap(novideo_text);
			else if (flag == 2)
				img_video.setImageBitmap(cannot_use_text);
			else if(flag == 3)
				img_video.setImageBitmap(bmpDisabledChannel);
			else {
				if(img_video.getVisibility() == View.VISIBLE) {
					img_video.setVisibility(View.INVISIBLE);
				}
				
				if(channel > 0 && cannotUseFlag != null && disabledFlag != null) {
					cannotUseFlag[channel-1] = 0;
					disabledFlag[channel-1] = 0;
				}
				
				bvideoDraw[initIndex] = false;
			}
		}
	}
	
	/**
	 * Blanks every slot that has a surface texture.
	 */
	private void clearTextureView()	 {
		try {
			for(int i=0; i<hw_maxOnepageCount; i++) {
				if(hwVideoView[i].getSurfaceTexture() != null) {
					clearSurface(hwVideoView[i].getSurfaceTexture());
				}
			}
		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints the surface opaque black through a temporary EGL context, then releases the surface,
	 * the context and the display connection again. A null texture does nothing.
	 */
	private void clearSurface(SurfaceTexture surfaceTint) {
		if(surfaceTint == null)
			return;
		
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay eGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(eGLDisplay, null);
		
		int[] attribList = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, 
			4,
			EGL10.EGL_NONE, 0, 
			EGL10.EGL_NONE};

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(eGLDisplay, attribList, configs, configs.length, numConfigs); 

		EGLConfig eGLConfig = configs[0]; 
		int[] ctxAttrib = {
			12440, 2, 
			EGL10.EGL_NONE
		};
		EGLContext eGLContext = egl.eglCreateContext(eGLDisplay, eGLConfig,EGL10.EGL_NO_CONTEXT, ctxAttrib);

		EGLSurface eGLSurface = egl.eglCreateWindowSurface(eGLDisplay, eGLConfig, surfaceTint, new int[] { EGL10.EGL_NONE });
		egl.eglMakeCurrent(eGLDisplay, eGLSurface, eGLSurface, eGLContext);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		egl.eglSwapBuffers(eGLDisplay, eGLSurface);

		egl.eglDestroySurface(eGLDisplay, eGLSurface);
		egl.eglMakeCurrent(eGLDisplay, EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(eGLDisplay, eGLContext);
		egl.eglTerminate(eGLDisplay);
	}

	/**
	 * Status bar height from the system dimension, with a fallback of 24 dp from API 23 and 25 dp
	 * before; for example, 24 dp at density 3.0 gives 72 px.
	 */
	public static int getStatusBarHeight(final Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
		if (resourceId <= 0) {
			int MIN_DP_HEIGHT = 0;
			if (Build.VERSION.SDK_INT >= 23)
				MIN_DP_HEIGHT = 24;
			else
				MIN_DP_HEIGHT = 25;
			float density = resources.getDisplayMetrics().density;
			return (int) Math.ceil(MIN_DP_HEIGHT * density);
		}

		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * Navigation bar height from the system dimension, with the same fallback as
	 * getStatusBarHeight, but 0 when the system reports no navigation bar.
	 */
	public static int getNavigationBarHeight(final Context context) {
		int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		boolean hasMenuKey = context.getResources().getBoolean(resourceId);
		
		Resources resources = context.getResources();
		int resourceId2 = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int bottomBarHeight;
		if (resourceId2 > 0) {
			bottomBarHeight = resources.getDimensionPixelSize(resourceId2);
		} else {
			int MIN_DP_HEIGHT = 0;
			if (Build.VERSION.SDK_INT >= 23)
				MIN_DP_HEIGHT = 24;
			else
				MIN_DP_HEIGHT = 25;
			float density = resources.getDisplayMetrics().density;
			bottomBarHeight = (int) Math.ceil(MIN_DP_HEIGHT * density);
		}
		
		if (!hasMenuKey)
			bottomBarHeight = 0;

		return bottomBarHeight;
	}	

	
	
	/**
	 * Resizes the tile area for an orientation and redraws overlays. Portrait shows the bars, sets
	 * the grid height to the real screen height minus the status bar, navigation bar, header and
	 * tail, and offers the two- and eight-tile buttons. Landscape hides the bars, uses the display
	 * height minus the status bar, and offers four, nine and sixteen. Overlay messages are queued
	 * per slot from the flags. clearChannelText then resets the labels at once, and the queued
	 * messages rewrite them afterwards.
	 */
	private void changeTextureViewSize(int orientation) {
		try {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				singleTailBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
				singleHeaderBar2.setVisibility(View.VISIBLE);
				
				hwParent.getLayoutParams().height = realDeviceHeight - (getStatusBarHeight(mypoint) + getNavigationBarHeight(mypoint) + headerParentlayout.getMeasuredHeight() + singleTailBar.getMeasuredHeight());
				FrameLayout.LayoutParams params_tmp = (FrameLayout.LayoutParams)hwParent.getLayoutParams();
				params_tmp.setMargins(0, singleHeaderBar2.getMeasuredHeight()/2, 0, 0);
				hwParent.setLayoutParams(params_tmp);
				Log.d("WebEye_ActChannelPicker", "--display "+display.getHeight()+" title "+getStatusBarHeight(mypoint)+" parent "+headerParentlayout.getMeasuredHeight()+" bottom "+singleTailBar.getMeasuredHeight()
						+" margin "+(singleHeaderBar2.getMeasuredHeight()/2)+" realDeviceHeight "+realDeviceHeight+" bottomBarHeight "+getNavigationBarHeight(mypoint));
				
				btnCol1.setVisibility(View.GONE);
				btnCol2.setVisibility(View.GONE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				
				btnCol3.setImageResource(R.drawable.dis_two);
				btnCol4.setImageResource(R.drawable.dis_eight);
			} else {
				hwParent.getLayoutParams().height = display.getHeight() - getStatusBarHeight(mypoint);
				FrameLayout.LayoutParams params_tmp = (FrameLayout.LayoutParams)hwParent.getLayoutParams();
				params_tmp.setMargins(0, 0, 0, 0);
				hwParent.setLayoutParams(params_tmp);
				
				singleTailBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				singleHeaderBar2.setVisibility(View.GONE);
				
				if(!bLandscape) {
					bLandscape = true;
				}
				
				btnCol1.setVisibility(View.GONE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				
				btnCol2.setImageResource(R.drawable.dis_four);
				btnCol3.setImageResource(R.drawable.dis_nine);
				btnCol4.setImageResource(R.drawable.dis_sixteen);
			}	

			for (int i = 0; i < hw_maxOnepageCount; i++) {
				bvideoDraw[i] = true;

				// This page offset uses hw_currOnepageCount, as textureViewSelected does.
				int tmpChannel = (curDivIndex*hw_currOnepageCount) + (i+1);
				// An unusable channel gets overlay 2 and a channel that is only disabled gets
				// overlay 3; channels with neither flag are left for the next frame.
				if ((cannotUseFlag[tmpChannel-1] == 1) && (disabledFlag[tmpChannel-1] == 1)) {
					Message msg = Message.obtain(handler, 19, tmpChannel, 2);
					handler.sendMessage(msg);
				}	
				else if ((cannotUseFlag[tmpChannel-1] == 0) && (disabledFlag[tmpChannel-1] == 1)) {	
					Message msg = Message.obtain(handler, 19, tmpChannel, 3);
					handler.sendMessage(msg);
				}	
				else if ((cannotUseFlag[tmpChannel-1] == 1) && (disabledFlag[tmpChannel-1] == 0)) {
					Message msg = Message.obtain(handler, 19, tmpChannel, 2);
					handler.sendMessage(msg);	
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
	 * Binds 1-based slot indexLayout by looking up ids built from the number, e.g. "video5" and
	 * "ChannelText5", and stores the views at initHwActiveLayout_index, which it then advances.
	 * The overlay ImageView is a new view added to the tile frame and starts invisible, replacing
	 * the one looked up.
	 */
	private void initHwActiveLayout(final int indexLayout) {
		videolayout1 = (LinearLayout)findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout)findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout)findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout)findViewById(R.id.video_layout4);
		
		int id = getResources().getIdentifier("frame" + indexLayout + "videoParent", "id", mypoint.getPackageName());
		hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout)findViewById(id);
		
		id = getResources().getIdentifier("ChannelText" + indexLayout , "id", mypoint.getPackageName());
		hwVideoChText[initHwActiveLayout_index] = (TextView)findViewById(id);
		
		id = getResources().getIdentifier("video" + indexLayout, "id", mypoint.getPackageName());
		hwVideoView[initHwActiveLayout_index] = (TextureView)findViewById(id);
		
		id = getResources().getIdentifier("frame" + indexLayout + "video", "id", mypoint.getPackageName());
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout)findViewById(id);

		final int finalSelectCh = initHwActiveLayout_index + 1;
		// Converts the touched 1-based slot to its 1-based position on the page before handing the
		// event to hwTouchEvent: with 2 portrait columns slot 9 is position 5, and with 3
		// landscape columns slot 10 is position 8.
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
					// map the touched grid position to the channel index shown there
					int orientation = getResources().getConfiguration().orientation;
					if(orientation == 1) { 		//Portrait
						if(hw_columnCount == 1) {
							if(finalSelectCh == 5) {
								hwSelectedChannel = finalSelectCh - 3;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else if (hw_columnCount == 2) {
							if((finalSelectCh == 5) || (finalSelectCh == 6)) {
								hwSelectedChannel = finalSelectCh - 2;
							} else if((finalSelectCh == 9) || (finalSelectCh == 10)) {
								hwSelectedChannel = finalSelectCh - 4;
							}
							else if((finalSelectCh == 13) || (finalSelectCh == 14)) {
								hwSelectedChannel = finalSelectCh - 6;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else {
							hwSelectedChannel = finalSelectCh;
						}
					} else { 				//Landscape
						if(hw_columnCount == 2) {
							if((finalSelectCh == 5) || (finalSelectCh == 6)) {
								hwSelectedChannel = finalSelectCh - 2;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else if (hw_columnCount == 3) {
							if((finalSelectCh == 5) || (finalSelectCh == 6) || (finalSelectCh == 7)) {
								hwSelectedChannel = finalSelectCh - 1;
							} else if((finalSelectCh == 9) || (finalSelectCh == 10) || (finalSelectCh == 11)) {
								hwSelectedChannel = finalSelectCh - 2;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else {
							hwSelectedChannel = finalSelectCh;
						}
					}
				
				return hwTouchEvent.onTouchEvent(event);
			}
		});
	
		id = getResources().getIdentifier("imgview_video" + indexLayout, "id", "com.obvito.WebEye");
		hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(id);
		hwVideoimageView[initHwActiveLayout_index] = new ImageView(ChannelPicker_MartEye.this);
		hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
		hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
		
		initHwActiveLayout_index = initHwActiveLayout_index + 1;
	}
	
	/**
	 * Binds slots 1 to 16 in order, then applies slot visibility and the loading labels.
	 */
	private void initHwLayout() {
		try {
			for(int i=0; i<hw_maxOnepageCount; i++) {
				int index = i+1;
				initHwActiveLayout(index);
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

	/**
	 * Shows the slots and row containers the current grid uses, hides the rest, and starts the
	 * grow animation. Portrait with 1 column uses slots 1 and 5 in two rows; with 2 columns it
	 * uses the first two slots of each of the four rows. Landscape uses the first 2, 3 or 4 slots
	 * of the first 2, 3 or 4 rows. Any exception is ignored.
	 */
	private void hwDivisionLayout() {
		if(cnt_channel <= 0)
			return;
		
		try {
			if(getResources().getConfiguration().orientation == 1) {
				for (int i=0; i < hw_maxOnepageCount; i++) {
					int ch_value = i+1;
					
					if(hw_columnCount == 1) {
						if((ch_value == 1) || (ch_value == 5)) {
							if(hwVideoParentlayout[i].getVisibility() == View.GONE)
								hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						} else {
							hwVideoParentlayout[i].setVisibility(View.GONE);
							}
					} else if (hw_columnCount == 2) {
							if((ch_value== 1) || (ch_value == 2) || (ch_value == 5) || (ch_value == 6) || (ch_value == 9) || (ch_value == 10) || (ch_value == 13) || (ch_value == 14)) {
								if(hwVideoParentlayout[i].getVisibility() == View.GONE)
									hwVideoParentlayout[i].setVisibility(View.VISIBLE);
							} else {
								hwVideoParentlayout[i].setVisibility(View.GONE);
							}
					}
				}

				if(hw_columnCount == 1) {
					if(videolayout1.getVisibility() == View.GONE)
						videolayout1.setVisibility(View.VISIBLE);

					if(videolayout2.getVisibility()	== View.GONE)
						videolayout2.setVisibility(View.VISIBLE);

					videolayout3.setVisibility(View.GONE);
					videolayout4.setVisibility(View.GONE);
				} else if(hw_columnCount == 2) {
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					if(videolayout3.getVisibility() == View.GONE) {
						videolayout3.setVisibility(View.VISIBLE);
					}

					if(videolayout4.getVisibility() == View.GONE) {
						videolayout4.setVisibility(View.VISIBLE);
					}
				}
			} else {
				for (int i=0; i < hw_maxOnepageCount; i++) {
						int ch_value = i+1;
					if(hw_columnCount == 2) {
						if((ch_value== 1) || (ch_value == 2) || (ch_value == 5) || (ch_value == 6)) {
							if(hwVideoParentlayout[i].getVisibility() == View.GONE)
								hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						} else {
							hwVideoParentlayout[i].setVisibility(View.GONE);
						}
					} else if(hw_columnCount == 3){
						if((ch_value== 1) || (ch_value == 2) || (ch_value == 3)
								|| (ch_value == 5) || (ch_value == 6) || (ch_value == 7)
								|| (ch_value == 9) || (ch_value == 10) || (ch_value == 11)) {
							if(hwVideoParentlayout[i].getVisibility() == View.GONE)
								hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						} else {
							hwVideoParentlayout[i].setVisibility(View.GONE);
						}
					} else if(hw_columnCount == 4){
						if(hwVideoParentlayout[i].getVisibility() == View.GONE) {
							hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						}
					}
				}
				
				if(hw_columnCount == 2) {
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					videolayout3.setVisibility(View.GONE);
					videolayout4.setVisibility(View.GONE);
				} else if(hw_columnCount == 3){
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					if(videolayout3.getVisibility() == View.GONE) {
						videolayout3.setVisibility(View.VISIBLE);
					}

					videolayout4.setVisibility(View.GONE);
				} else if(hw_columnCount == 4){
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					if(videolayout3.getVisibility() == View.GONE) {
						videolayout3.setVisibility(View.VISIBLE);
					}

					if(videolayout4.getVisibility() == View.GONE) {
						videolayout4.setVisibility(View.VISIBLE);
					}
				}
			}
			
			setGridAnimation(hwParent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sets a 500 ms grow animation on the grid, on the UI thread.
	 */
	private void setGridAnimation(final LinearLayout layout) {
		this.runOnUiThread(new Thread(new Runnable(	) {
			public void run() {
				Animation grow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
				grow.setDuration(500);
				layout.setAnimation(grow);
			}
		}));
	}


    /**
     * Binds one TextureView to a SurfaceTexture that outlives view recreation. The callback fires
     * only for the first texture after creation or after the texture was destroyed, and passes the
     * channel number given at construction.
     */
    private static class VideoViewManager implements TextureView.SurfaceTextureListener {
        private final String LTAG;
        private TextureView    mTextureView;
        private int            mChannel;
        public SurfaceTexture mSavedSurfaceTexture;
        private SurfaceTextureCallback mCallback;

        public void setChannel(int ch) {
            mChannel = ch;
        }

        public interface SurfaceTextureCallback {
            void onSurfaceAvailable(Surface surface, int channel);
        }

        public void recreateView(TextureView tv) {
            Log.d(LTAG, "recreateView: " + tv);

            mTextureView = tv;
            mTextureView.setSurfaceTextureListener(this);
            // A texture kept from an earlier view is attached to the new one, so no new
            // availability event is needed.
            if (null != mSavedSurfaceTexture) {
                Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
                mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
            }
        }

        public void stop() {
            Log.d(LTAG, "stopPlayback");
            mSavedSurfaceTexture = null;
        }

        public VideoViewManager(TextureView tv, int channel, SurfaceTextureCallback callback) {
            LTAG = "WebEye_ActChannelPicker" + channel;
            Log.d(LTAG, "VideoViewManager: view=" + tv);
            mChannel = channel;
            mCallback = callback;
            recreateView(tv);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureAvailable size="+width+"x"+height+", st=" + st);
            if (null == mSavedSurfaceTexture) {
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

            mSavedSurfaceTexture = null;

            // Always returns true, telling the view to release the texture itself.
            return (null == mSavedSurfaceTexture);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
        }
    }



    public void btnCol1(View v) {

    }

    /**
     * True when num is a valid 1-based index into flags; with 128 entries, 0 and 129 are rejected.
     */
    private static boolean isChannelIndex(int[] flags, int num) {
        return flags != null && num >= 1 && num <= flags.length;
    }

    /**
     * Creates a manager for every slot, numbered page x 16 + slot + 1, so on page 0 surfaceCB
     * recovers the slot by subtracting 1.
     */
    private void setupTextureView() {
        try {
            if (cnt_channel <= 0) return;
            for (int i=0; i<hw_maxOnepageCount; ++i) {
                videoView[i] = new VideoViewManager(hwVideoView[i], curDivIndex * hw_maxOnepageCount + i+1, surfaceCB);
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

    /**
     * Creates the manager for one slot with the same numbering as setupTextureView.
     */
    private void setupTextureViewOne(int id) {
            try {
                if (cnt_channel <= 0) return;
                if (id < 0) return;
                videoView[id] = new VideoViewManager(hwVideoView[id], (curDivIndex * hw_maxOnepageCount) + (id+1), surfaceCB);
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




    /**
     * Loops until StopThread is called. Each pass, under the configControl lock, sends at most one
     * queued relay command and reads status events about once a second. Only category 1 events
     * change state: the low byte of the code is the 1-based channel and the high byte selects the
     * state, so 0x3205 marks channel 5 as having video. Flame events are only logged.
     */
    class EventMonitorThread extends Thread {
        private boolean bTerminate = false;

        public EventMonitorThread() {

        }

        public void StopThread() {
            bTerminate = true;
        }

        @Override
        public void run() {
            super.run();
            int counter = 0;
            long lastStatusTime = 0;
            JWespWebEyeConfigControl.EventInfo event;

            // While there is no configuration connection, the loop retries immediately.
            while(!bTerminate) {
                if(configControl == null) continue;
                // only events fetched in this pass are handled
                JWespWebEyeConfigControl.StatusInfo info = null;
                synchronized (configControl) {
                    try {
                        if (relayCmdQueue != null && relayCmdQueue.peek() != null) {
                            PTZCmdParm parm = (PTZCmdParm)relayCmdQueue.poll();
                            Log.e("WebEye_ActChannelPicker", "setEventRelayOutput [" + parm.relayNumber + "," + parm.relayAction + "]");

                            // A failed send flips the matching switch back on the UI thread;
                            // skipSwitchEvent keeps that change from queueing a new command.
                            if(!configControl.setEventRelayOutput(parm.relayNumber, parm.relayAction)) {
                                relayUINumber = parm.relayNumber;
                                relayUIAction = parm.relayAction;
                                // revert the switch of the relay that could not be set
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        Switch sw;
                                        for (int i = 0; i < switchArray.size(); i++) {
                                            sw = switchArray.get(i);
                                            if (sw != null) {
                                                if (sw.getId() == relayUINumber) {
                                                    skipSwitchEvent = true;
                                                    if (relayUIAction == 0) {
                                                        sw.setChecked(true);
                                                    } else {
                                                        sw.setChecked(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }));
                            }
                        }
                        if (lastStatusTime == 0) {
                            lastStatusTime = System.currentTimeMillis();
                        }

                        // Events are read at most once per second; in between, the loop sleeps 10
                        // ms.
                        if (System.currentTimeMillis() - lastStatusTime >= 1000) {
                            info = configControl.getEventInfo();
                            lastStatusTime = System.currentTimeMillis();
                        }

                        if (info == null) {
                            Utility.try2SleepMilliSec(10);
                            continue;
                        }

                        counter = 0;
                        while (counter < info.eventCount) {
                            event = info.eventInfo.get(counter);

                            if (event.category != 1)
                            {
                                counter++;
                                continue;
                            }

                            int num = (int) (event.code & 0x00FF);
                            if ((event.code & 0xFF00) == 0x3000) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT]NO SIGNAL " + num);
                            } else if ((event.code & 0xFF00) == 0x3200) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT]VIDEO DETECTED " + num);
                            } else if ((event.code & 0xFF00) == 0x6400) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT]NO SIGNAL CONTINUE " + num);
                            } else if ((event.code & 0xFF00) == 0x3400) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]UNUSABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x3500) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]USABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x7300) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED ON " + num);
                            } else if ((event.code & 0xFF00) == 0x7400) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED OFF " + num);
                            }

                            counter++;
                        }
                        Utility.try2SleepMilliSec(10);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    }

    /**
     * Logs into the configuration connection with the unit parameters and reads the relay count
     * and channel enable bits, retrying once after 500 ms if they are missing. It then reads the
     * current status and enables the relay button. A failed login only logs and leaves the button
     * disabled.
     */
    class ConfigThread extends Thread {

        public ConfigThread() {

        }

        /**
         * Length of a zero-terminated byte string within the first count bytes, or 0 when no
         * terminator is found; the bytes 'A', 'B', 0 give 2.
         */
        private int getStringLength(byte[] _byte, int count) {
            int i;
            for (i = 0; i < count; i++) {
                if (_byte[i] == '\0')
                    return i;
            }

            return 0;
        }

        /**
         * Each status word holds 32 channels, with a set bit meaning enabled; channel index 34
         * reads bit 2 of status[1]. The int bit is masked to 32 unsigned bits, so index 31 tests
         * 0x80000000 rather than a sign-extended value. More than 96 channels need four words.
         */
        private void getChannelEnableStatus(long[] status) {
            long value = 0;
            int r = 0;

            for (int i = 0; i < cnt_channel; i++) {
                if (i < 32) {
                    value = status[0];
                    r = 1 << i;
                } else if ((i >= 32) && (i < 64)) {
                    value = status[1];
                    r = 1 << (i - 32);
                } else if ((i >= 64) && (i < 96)) {
                    value = status[2];
                    r = 1 << (i - 64);
                } else {
                    value = status[3];
                    r = 1 << (i - 96);
                }

                if ((value & (r & 0xFFFFFFFFL)) != 0)
                    disabledFlag[i] = 0;
                else
                    disabledFlag[i] = 1;
                Log.d("WebEye_ActChannelPicker", "disabledFlag[" + i + "]" + disabledFlag[i]);

            }

        }

        /**
         * Applies the current status once. Category 1 updates the signal and usability flags the
         * same way EventMonitorThread does, and category 4 sets relay bit num - 1 for an ON
         * report, while an OFF report leaves relayFlag as it is. The event thread starts only
         * after a successful read.
         */
        private void getRelayStatus() {
            JWespWebEyeConfigControl.StatusInfo events = configControl.getEventCurrentStatus();
            if (events != null) {

                for (int i = 0; i < events.eventCount; i++) {
                    JWespWebEyeConfigControl.EventInfo event = events.eventInfo.get(i);
                    switch (event.category) {
                        case 1:// 비디오
                        {
                            int num = (int) (event.code & 0x00FF);
                            if ((event.code & 0xFF00) == 0x3000) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]NO SIGNAL " + num);
                            } else if ((event.code & 0xFF00) == 0x3200) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]VIDEO DETECTED " + num);
                            } else if ((event.code & 0xFF00) == 0x6400) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]NO SIGNAL CONTINUE " + num);
                            } else if ((event.code & 0xFF00) == 0x3400) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]UNUSABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x3500) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]USABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x7300) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED ON " + num);
                            } else if ((event.code & 0xFF00) == 0x7400) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED OFF " + num);
                            }
                        }
                        break;
                        case 4: {
                            int num = (int) (event.code & 0x00FF);
                            if ((event.code & 0xFF00) == 0x1400) {
                                relayFlag |= (1 << (num - 1));
                                Log.v("WebEye_ActChannelPicker", "configControl RELAY ON[" + (event.code & 0x00FF) + "]");
                            } else if ((event.code & 0xFF00) == 0x1500) {
                                relayFlag |= (0 << (num - 1));
                                Log.v("WebEye_ActChannelPicker", "configControl RELAY OFF[" + (event.code & 0x00FF) + "]");
                            }
                        }
                        break;
                    }
                }
                if (eventMonitorThread == null) {
                    eventMonitorThread = new EventMonitorThread();
                    eventMonitorThread.start();
                }
            } else {
                Log.e("WebEye_ActChannelPicker", "configControl getEventCurrentStatus fail!!!");
            }
        }

        @Override
        public void run() {
            super.run();
            try {

                // Only the first run creates a connection; if configControl is already set,
                // nothing is done.
                if (configControl == null) {
                    configControl = new JWespWebEyeConfigControl(
                            parm.username,
                            parm.password,
                            parm.address,
                            parm.port,
                            parm.bSSL);

                    if (configControl.loginevent(parm.win_dvr, parm.serial)) {
                        JWespWebEyeConfigControl.EventSystemInfo sysInfo =
                                configControl.getEventSystemInfo();

                        if (sysInfo != null) {
                            relayCount = sysInfo.relayCount;
                            getChannelEnableStatus(sysInfo.channelEnable);
                            getRelayStatus();
                        } else {
                            Log.e("WebEye_ActChannelPicker", "configControl getEventSystemInfo fail RETRY!!!");
                            Utility.try2SleepMilliSec(500);
                            sysInfo = configControl == null ? null : configControl.getEventSystemInfo();
                            if (sysInfo != null) {
                                relayCount = sysInfo.relayCount;
                                getChannelEnableStatus(sysInfo.channelEnable);
                                getRelayStatus();
                                Log.v("WebEye_ActChannelPicker", "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
                            } else {
                                Log.e("WebEye_ActChannelPicker", "configControl getEventSystemInfo fail again!!");
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                btnRelay.setText(getString(R.string.Relay));
                                btnRelay.setEnabled(true);
                            }
                        });

                    } else {
                        Log.e("WebEye_ActChannelPicker", "configControl login fail!!");
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("WebEye_ActChannelPicker", "configControl null!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These MonitorInterface callbacks need no work on this screen.
     */
    @Override
    public void onServiceStop(JWebEyeParm parm) {
    }

    @Override
    public void loginOK(final int nMon) {
    }

    @Override
    public void ptzDisconnect(final int nMon) {
    }

    @Override
    public void onCPmode() {
    }

    @Override
    public void ptzSensorStatus(final boolean[] bPTZSensorStatus, final short[] nPTZSensorValue) {
    }

    @Override
    public void onPTZEnable(final int nMon, final boolean bEnable) {
    }

    /**
     * Tracks a pinch through a scale factor clamped to 0.1..100. When the pinch ends, a shrinking
     * pinch raises column_size and a spreading pinch lowers it, within 1 to 4.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private boolean bScaleStart = false;
        private int nScaleMethod = 0;   // 1 : zoom out , 2 : zoom in

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScaleStart = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!bScaleStart) return true;
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));
            if (mPrevScaleFactor > mScaleFactor)
                nScaleMethod = 1;
            else
                nScaleMethod = 2;
            mPrevScaleFactor = mScaleFactor;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            try {
                if (!bScaleStart) return;

                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

                if (nScaleMethod == 1) {
                    if (column_size < 4) column_size++;
                } else if (nScaleMethod == 2) {
                    if (column_size > 1) column_size--;
                }

                bScaleStart = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
