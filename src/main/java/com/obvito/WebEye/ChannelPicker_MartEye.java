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

public class ChannelPicker_MartEye extends Activity implements MonitorInterface
{
    private static final String TAG = "WebEye_ActChannelPicker";

    private static final int MODE_NORMAL = 3;
    private static final int MODE_PTZ = 4;

    /**
     * Each value must stay unique. The list is not in numeric order, and 4 and 9 to 15 are unused
     * here.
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
     * Static, so the count is shared by all instances and outlives a single activity.
     */
    public static int refresh_count;

    private Bitmap scaled_l2oading;
    private Bitmap cannot_use_text;
    public int image_width = 16;
    public int image_height = 9;

    static int column_size = 2;

    public JWebEyeParm []eachParm=null;
    public MonitorNetCtrl[] MonCtrl = null;
    JWebEyeParm parm;
    boolean bReconnect = true;

    private StreamInfo []streams = null;

    private boolean finish_toast = false;

    private boolean single_load = false;

    /**
     * A single static pool is shared by every instance of this activity. It plays at most one
     * sound at a time.
     */
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private int sound_id = -1;

    private boolean swipe_YN = false;

    private boolean bIsFlingChk = false;
    public long bMultitoSingle_timer = 0;
    private boolean bOsd = true;

    ConfigThread config;
    JWespWebEyeConfigControl configControl = null;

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
    private boolean bLiveRdsSubUnitPushLive = false;
    private boolean bLivebUseRdsPushAuth = false;

    private boolean bStopped = false;
    /**
     * A variable to check whether the stream is changed or not.
     */
    private boolean bStreamChanged = false;

    private boolean bLandscape = false;

    private ScaleGestureDetector mScaleDetector;
    private MyTimerTask_MartEye[] mTask;
    private Timer[] mTimer;

    //dZoom------------
    private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;
    private static final int DZOOM_MIN_POINT = 50;
    private static int DZOOM_MAX = 4;
    //-----------------
    private float startX = -1;
    private float startY = -1;
    // for buildin HW codec-----------------
    Display display = null;
    DisplayMetrics displayMetrics = null;
    private static int nVideoout = 0;
    private int realDeviceWidth = 0;
    private int realDeviceHeight = 0;

    //-----------------------------------
    private int channel_sequence = 0;
    private int service_stop_checker = -1;
    private int current_channel_number = 1;

    public long refresh_timer= 0;

    public long textview_update_time = 0;


    TableLayout tableRelayControl = null;
    boolean isRelayMenuShow = false;

    private boolean bDraw = true;

    Rect src = null;
    Rect dst = null;
    Rect rcVideo = null;

    private int relayCount = 0;
    private long relayFlag = 0;

    private byte relayNumber;
    private byte relayAction;
    private byte relayUINumber;
    private byte relayUIAction;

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
    private int dZoom_mode = DZOOM_NONE;
    private int dZoom_fling = FLING_NONE;
    private boolean dZoom_Novideo = false;

    //-------------------------
    private boolean bRotationClick = false;

    /**
     * Both fields are the activity itself, for use inside the anonymous listeners above and below.
     */
    ChannelPicker_MartEye mypoint = this;
    Context pickerContext = this;

    private LinearLayout singleBottomBar = null;
    private LinearLayout singleHeaderBar = null;
    private LinearLayout singleHeaderBar2 = null;
    private LinearLayout singleTailBar = null;
    private LinearLayout headerParentlayout = null;

    private int maxDivIndex = 0;
    private int curDivIndex = 0;
    private Button btnPlayback = null;
    private Button btnRelay = null;
    /**
     * Static reference to an activity instance. It stays set until it is reassigned.
     */
    public static ChannelPicker_MartEye myChannelPicker;

    private int layout_mode = -1;
    private int stream_num = -1;

    private String StreamStr = "";
    private String RelayStr = "";
    private int changeChannelNum = 0;

    Button btnList = null;

    int cur_page = 0;
    int cur_div_index = 1;

    private static final String TEXT_NO_VIDEO = "No Video";


    int cnt_channel_onepage = 0;

    private static final int DIALOG_LIST = 0;
    int cnt_channel;
    int touch_down_channel = 0;

    String mDivText = "";
    String mDivisionText;
    String mTimeText = "";
    TextView divText, timeText;
    private Toast mToast;

    public VideoViewManager []videoView = null;
    private FrameLayout[] hwVideoParentlayout = null;
    private TextView[] hwVideoChText = null;
    private TextureView[] hwVideoView = null;
    private FrameLayout[] hwVideolayout = null;
    private ImageView[] hwVideoimageView = null;

    private LinearLayout videolayout1 = null;
    private LinearLayout videolayout2 = null;
    private LinearLayout videolayout3 = null;
    private LinearLayout videolayout4 = null;

    private int hwSelectedChannel = 0;
    private LinearLayout hwParent = null;
    private int initHwActiveLayout_index = 0;
    private int initHwVisibleLayout_index = 0;

    private int hw_columnCount = 4;
    private int hw_rowCount= 4;
    /**
     * Evaluated once when the object is built, giving 4 * 4 = 16. Later changes to hw_columnCount
     * or hw_rowCount do not update it.
     */
    private int hw_maxOnepageCount = (hw_columnCount * hw_rowCount);
    private int hw_currOnepageCount = 8;
    private FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * One flag per grid cell. The length of 16 has to match hw_maxOnepageCount.
     */
    private boolean []bvideoDraw = new boolean []{true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};
    private boolean bIsFling = false;

    private Queue relayCmdQueue = null;
    private boolean bMaximum = false;
    private boolean bUseTextureView = false;
    private Bitmap bmpDisabledChannel;
    private boolean bUseHWDecode = false;

    private Handler connectionfailhandler = null;
    private Handler streamHandle = null;
    private Handler handler = null;


    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event){
        // The event still reaches the child views, but returning true marks every touch as
        // consumed, whatever the children did.
        super.dispatchTouchEvent(event);
        return true;
    }
    private Bitmap l2oading;
    private Bitmap zoomed_image;
    private Bitmap novideo_text;
    private double distance;
    private double x_pos;
    private double y_pos;
    private double img_height,img_width;
    private double img_x,img_y;
    private double display_width,display_height;
    private Bitmap displayimage;


    private int nLiveResolution = 0;//live stream resolution

    // Follows the system auto-rotate setting
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // A missing setting reads as 0, so the screen is then locked and does not follow the
            // sensor.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    private long prevTime = 0;

    final android.view.GestureDetector hwTouchEvent = new android.view.GestureDetector(context,
            new android.view.GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown is needed, or the detector reports no fling or
                    // tap for this gesture.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    boolean result = false;

                    try{
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        // Only a mainly horizontal move counts as a swipe. It also has to travel
                        // more than SWIPE_MIN_DISTANCE (120 px); velocity is not checked here.
                        if(Math.abs(diffX) > Math.abs(diffY)){
                            if(Math.abs(diffX)>SWIPE_MIN_DISTANCE ){
                                // A positive X difference means the finger moved left to right.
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
                        // hwSelectedChannel is compared one-based against the parameter count.
                        // With 4 entries, channel 5 gives 4 <= 4 and is ignored.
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
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        if(bLandscape){
                            // The header bar's visibility is the toggle state, and all three bars
                            // are switched together. This only happens in landscape; in portrait a
                            // tap is consumed with no change.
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
        @Override
        public void onSurfaceAvailable(Surface surface, int surfaceIdx) {
            try {
                Log.d(TAG, "onSurfaceAvailable() = " + surfaceIdx);

                // The callback index arrives one-based and is made zero-based here. The grid cells
                // are always indexed as if four columns wide, so cell N sits in row N/4, column
                // N%4, whatever the current column count.
                surfaceIdx--;
                clearSurface(hwVideoView[surfaceIdx].getSurfaceTexture());

                // Only the leading cells of each four-wide row are used when fewer columns are
                // shown. The first startService argument is the compacted channel slot and the
                // last is the grid cell.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(hw_columnCount == 1) {
                        if(surfaceIdx == 0){
                            startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                        }
                        if(surfaceIdx == 1){
                            startService(surfaceIdx, new Surface(videoView[4].mSavedSurfaceTexture), 4);
                        }
                    }else if(hw_columnCount == 2) {
                        // Any cell not matched by these tests starts nothing.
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
                    // In landscape, two columns use only the first two rows. Cells 0,1,4,5 map to
                    // slots 0 to 3.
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
                        startService(surfaceIdx, new Surface(videoView[surfaceIdx].mSavedSurfaceTexture), surfaceIdx);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

    };

    private static final int SINGLE_LAYOUT_NONE = 0;
    private static final int SINGLE_LAYOUT_NORMAL = 30;
    private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
    private static final int SINGLE_LAYOUT_MAXIMUM = 33;

    private int single_channel = 0;

    private int channel_picker = 0;
    private int channel_enable = 0;

    private boolean bResume = false;
    private long startMSec;

    private int []signalFlag = null;
    private int []cannotUseFlag = null;
    private int []disabledFlag = null;
    private int []channelNumber = null;

    private boolean []sensorStatus = null;
    private int []unAuthRightFlagCount = null;

}
