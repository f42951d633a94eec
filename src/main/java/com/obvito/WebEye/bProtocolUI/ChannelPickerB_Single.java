/*
 * Runs the live view of one camera channel. Connection data arrives as intent extras in parms[0],
 * and startService builds a LayerLiveParser whose callbacks (loginOK, setStreamInfo, displayImage,
 * displayError, loginFail) run off the UI thread. Those callbacks post Messages to Handler
 * subclasses that hold the activity weakly and call the matching handle method on the UI thread.
 * setLayout switches between the normal, stream-select, PTZ and maximised views by numeric codes.
 * Frames go either to a TextureView surface kept by VideoManager or, on the bitmap path, through
 * setBitmap onto a SurfaceView. PTZ, audio and mic each use their own parser, and onPause tears
 * all of it down and finishes the screen unless a sub-screen was opened.
 */
package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.JWespWebEyeConfigControl;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MonitorNetCtrl_Audio;
import com.obvito.WebEye.MonitorNetCtrl_Mic;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveAudioParser;
import com.obvito.WebEye.bProtocol.LayerLiveMicParser;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.unitData;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import java.util.concurrent.locks.ReentrantLock;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.Utility;
import java.lang.ref.WeakReference;
import android.graphics.Color;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.WebEye;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import com.obvito.WebEye.ActLog;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import android.view.Gravity;
import android.widget.CompoundButton;
import com.obvito.WebEye.RepeatListener;
import com.obvito.WebEye.onMyClickListener;
import android.view.TextureView;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import com.obvito.WebEye.ActMonitor;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.GetUnitListNetCtrl;

// Single-channel live monitor screen: layout modes, PTZ controls, audio and mic,
// AI overlay, streams and handlers.
@SuppressWarnings("deprecation")
public class ChannelPickerB_Single extends Activity  implements MonitorInterface, DiscoveryInterface,LifecycleEventObserver,
        GestureDetector.OnGestureListener, SurfaceHolder.Callback {
    private  static final String TAG = "WebEye_ActMonitor";
    private static final int DIALOG_LIST = 0;

    /**
     * Message codes for handler. handleMessage switches on the literal values 1, 2, 3, 5, 6, 7, 8
     * and 25, which equal MSG_DRAW, MSG_DISCONNECT, MSG_NO_VIDEO, MSG_STREAMINFO,
     * MSG_IS_NET_ERROR, MSG_FILL_TEXT, MSG_CHANGE_ORIENTATION and MSG_CLEAR_AND_START. Changing
     * one of these constants therefore also means changing the matching case label and every
     * sender that writes the number directly.
     */
    public static final int MSG_DRAW = 1;
    public static final int MSG_DISCONNECT = 2;

    public static final int MSG_STREAMINFO = 5;
    public static final int MSG_IS_NET_ERROR = 6;
    private static final int MSG_CHANGE_ORIENTATION = 8;
    private static final int MSG_FILL_TEXT = 7;
    private static final int MSG_CLEAR_AND_START = 25;
    private static final int VIDEO_COUNT = 1;
    /**
     * PTZmode holds one of these two values. The code compares PTZmode against the literals 3 and
     * 4 rather than these names, so the numbers are fixed by those comparisons.
     */
    private static final int MODE_NORMAL 	= 3;
    private static final int MODE_PTZ 		= 4;
    private static final int STREAM_INFO_MAX = 3;

    /**
     * One SoundPool is shared by every instance of the screen. onCreate loads the shutter sound
     * into it on a background thread, and both snapshot methods play sound_id from it.
     */
    private static SoundPool pool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);

    /**
     * Static, so the value outlives a single instance of the screen. handleProgressMessage clears
     * it when it dismisses mDialog, and setBitmap skips zoomed drawing while it is true.
     */
    private static boolean progressing = false;
    private static long 	progress_show_time = 0;
    private static final int PROGRESS_TIMEOUT	= 10000;

    /**
     * Swipe limits. dZoom_onFling and onFling use the literal 120 as the minimum horizontal travel
     * in pixels, 250 as the largest allowed vertical drift and 200 as the minimum speed, matching
     * these names.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    public static final int MSG_NO_VIDEO = 3;
    private static final String TEXT_NO_VIDEO = "No Video";
    private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
    private static final int mon_count = 1;
    /**
     * Layout codes. setLayout divides a code by 10 to pick the layout family (3 for the
     * single-channel layout, 4 for the four-way layout), then uses the full code to set
     * visibility: 30 normal, 31 stream selection, 32 PTZ control, 33 maximised, 40 four-way.
     */
    private static final int SINGLE_LAYOUT = 3;
    private static final int MULTI_LAYOUT = 4;
    private static final int SINGLE_LAYOUT_NORMAL = 30;
    private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
    private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
    private static final int SINGLE_LAYOUT_MAXIMUM = 33;
    private static final int MULTI_LAYOUT_NORMAL = 40;

      /**
       * Digital zoom window in source-image pixels. img_x and img_y are its top-left corner and
       * img_width and img_height its size; setBitmap keeps it inside the image. x_pos and y_pos
       * hold the last touch point or pinch midpoint in screen pixels.
       */
      private double img_x;
      private double img_y;
      private double img_height;
      private double img_width;
      private double x_pos;
      private double y_pos;
      private QuickAction menuAI;
      private TableRow ptzrow1;
      private TableRow ptzrow2;
      private TableRow ptzrow3;
      private Button btnPtz1;
      private Button btnPtz2;
      private Button btnPtz3;
      private Button btnPtz4;
      private Button btnPtzZF = null;
      private Button btnPtzPopup = null;
      private Button btnPtzPopup1 = null;
      private Button btnPtzPopup2 = null;
      private TableLayout ptztable;

    Display display;
    JWespWebEyeConfigControl configControl;
    TableLayout tableRelayControl;
    /**
     * Relay panel state. isRelayMenuShow toggles tableRelayControl in showRelayMenu, and relayFlag
     * is a bitmask where bit n set means relay n+1 is on. relayNumber and relayAction are written
     * by a switch change, and skipSwitchEvent swallows exactly one switch callback.
     */
    boolean isRelayMenuShow;
    private int relayCount;
    private long relayFlag;
    private byte relayNumber;
    private byte relayAction;
    private boolean skipSwitchEvent;

    boolean configurationChanged;


    // 管理多種 Image 的參數
    Canvas c1;
    /**
     * Per-monitor drawing state for monitors 1 to 4. setRect fills srcN with the source frame size
     * and dstN with the letterboxed area inside the view, and setBitmap and setText pick the pair
     * by JWebEyeParm.monNum.
     */
    Canvas c2;
    Canvas c3;
    Canvas c4;

    Rect src1;
    Rect src2;
    Rect src3;
    Rect src4;

    Rect dst1;
    Rect dst2;
    Rect dst3;
    Rect dst4;

    /**
     * Latest decoded frame on the bitmap path. displayImage replaces it, handleMessage draws it
     * and onPause recycles it, each inside synchronized(image).
     */
    private Bitmap image;    // 影像物件
    private Bitmap image2;
    private Bitmap image3;
    private Bitmap image4;

    /**
     * Status images used only for the WG_KPS package, loaded in onCreate and onResume and recycled
     * in onPause. scaled_loading is a 320 by 240 copy of loading made by setRect or RefreshRect.
     */
    private Bitmap bmpDisabledChannel;
    private Bitmap cannot_use_text;
    private Bitmap novideo_text;
    private Bitmap loading;
    private Bitmap scaled_loading;

    /**
     * Set once P2P discovery reports failure in FindUnit. The waiting runnable in onResume and
     * handleWaitMessage only dismiss the loading dialog after it becomes true.
     */
    private boolean readyToGo;
    /**
     * bResume lets the first sensor report after a resume copy its values into the edit fields.
     * bResumePtz makes the next PTZ button press build a fresh LayerPtzParser.
     */
    private boolean bResume;
    private boolean bResumePtz;

    /**
     * channelPickerFirstTime limits the P2P loading dialog to the first onResume. single_load is
     * true once a frame has been drawn and gates touch zoom in onTouchEvent. finish_toast lets
     * handleFailMessage show one failure toast per screen.
     */
    private boolean channelPickerFirstTime;
    private boolean single_load;
    private boolean finish_toast;
    /**
     * Set by loginOK so the next setStreamInfo picks the default stream from getDefaultStreamInfo.
     * setStreamInfo clears it again, and later calls reuse stream_num.
     */
    public boolean first_login = false;
    private boolean bAiOrientationChange = false;
    private AiOverlayDetect aiBindingBoxView;

    /**
     * AI payload that came with the latest frame; handleMessage passes it to setAiDataDraw after
     * drawing. bUseAi records whether the last draw had a payload, and btnAi refuses to open its
     * menu while it is false.
     */
    private byte[] displayAiData = null;
    private boolean bUseAi = false;

    private LinearLayout aiScroll_layout = null;
    private ImageView aiLeft_arrow = null;
    private ImageView aiRight_arrow = null;
    private AiOverlayScroll aiOverlay_scroll = null;
    /**
     * Horizontal scroll range of the AI overlay strip, the measured child width minus the strip
     * width. Zero or less means everything fits and both arrows are hidden.
     */
    private int maxScrollX = 0;


    // Timer/TimerTask
    private MyTimerTaskB_single[] mTask;
    /**
     * Watchdog timers, one slot per channel, sized to cnt_channel in onCreate and indexed by
     * channel number minus one.
     */
    private Timer[] mTimer;

    /**
     * System time of the last ACTION_DOWN in zoom mode. dZoom_onFling divides the horizontal
     * travel by the time since this to get a speed.
     */
    private long startMSec;
    /**
     * 0 or 1 flags for whether live audio and mic are on. audioOnCheck and micOnCheck only act
     * when the flag is 1, and they reset it to 0.
     */
    private int audio_check;
    private int mic_check;
    private MonitorNetCtrl_Mic myMic;
    private MonitorNetCtrl_Audio myAudio;

    /**
     * Pan/tilt speed offset from the neutral value 64. Each repeat of a joystick button adds 4 up
     * to 64, and release resets it to 20, so the axis values sent stay between 0 and 128.
     */
    private int PTZ_range = 20;
    /**
     * Live stream controllers. onCreate sizes the array to one slot, so only index 0 exists and
     * monNum 1 is the only monitor with a controller.
     */
    private LayerLiveParser layerliveCtrl[];
    private LayerPtzParser layerPtzCtrl = null;
    /**
     * Connection parameters. onCreate makes one entry from intent extras; parms[0].channelNum is
     * the channel on screen and is changed by swipes and division switches.
     */
    private JWebEyeParm[] parms = null;

    /**
     * Number of channels on the unit, parsed from the cnt_channel string extra. Channel numbers
     * wrap between 1 and this value when swiping.
     */
    private int cnt_channel;



    TextView divText;
    TextView timeText;
    TextView myTV;

    // 視窗大小
    private double display_height;
    private double display_width;
    /**
     * Stored by getDefaultStreamInfo from the LIVE_RESOLUTION_SETTING preference. On the texture
     * path a value of 2 makes streamChange use stream 1 for any request above 0.
     */
    private int nLiveResolution;
    private LinearLayout ChannelPickerHeader2;

    // Button 鍵列定義
    private ImageButton btn1;
    private ImageButton btn2;
    private ImageButton btn3;
    private ImageButton btn4;
    private ImageButton btn5;
    private ImageButton btn6;
    private ImageButton btn7;
    private ImageButton btn8;
    private ImageButton btn9;

    private ImageButton btndivision;
    private Button btnosd;
    private Button btnPlayback;
    private Button btnRelay;
    private Button btnstream;
    private Button btnAi;
    private ImageButton btnRotation;
    private int channel_picker;

    // TextView 定義
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;
    private TextView text6;
    private TextView text7;
    private TextView text8;
    private TextView text9;

    // seek bar
    private SeekBar mySeekbar;
    /**
     * Distance in pixels between the two pinch fingers at the previous step. Each move divides the
     * new distance by it to get the zoom factor.
     */
    private double distance = 0.00;

    private Bitmap zoomed_image;


    /**
     * Each handler wraps the activity in a WeakReference and forwards to one handle method:
     * handler to handleMessage, PTZStarthandler to handlePTZStartMessage, Progresshandler to
     * handleProgressMessage, connectionfailhandler to handleFailMessage and streamHandle to
     * handleStreamMessage. All are created in onCreate, so a callback arriving before then would
     * find them null.
     */
    private Handler handler;
    private Handler PTZStarthandler;
    private Handler Progresshandler;
    private Handler connectionfailhandler;
    private Handler streamHandle;

    /**
     * handlerptz forwards to handlePTZMessage, which enables or disables the PTZ button;
     * handlerPTZ1 forwards to handlePTZStopMessage.
     */
    private Handler handlerptz;

    private Handler handlerPTZ1;

    private Dialog mDialog;

    // Device info
    public unitData deviceInfo = null;
    /**
     * Stream lists per monitor, stored by setStreamInfo. Monitor numbers other than 2, 3 and 4 go
     * into streams1.
     */
    private StreamInfo[] streams1;
    private StreamInfo[] streams2;
    private StreamInfo[] streams3;
    private StreamInfo[] streams4;


    // DZoom
    private boolean dZoom_useable;
    /**
     * dZoom_useable is set by dZoomInit once rects exist, and is_zoomed is true while the zoom
     * window is smaller than the frame. is_sub_view keeps onPause from finishing while the log
     * screen opened from this one is in front.
     */
    private boolean is_zoomed;
    private boolean is_sub_view;
    /**
     * Touch modes stored in dZoom_mode. The code uses the literals 10 (idle), 11 (one-finger pan)
     * and 12 (pinch), matching these names.
     */
    private static final int DZOOM_NONE 	= 10;
    private static final int DZOOM_MOVE 	= 11;
    private static final int DZOOM_IN_OUT 	= 12;
    private static final int DZOOM_MAX 		= 4;
    private static final int DZOOM_MIN_POINT = 50;

    public Activity activity;
    /**
     * Values for dZoom_fling. The code sets it with the literal 20, and dZoom_onFling checks for
     * 21 or 22 before switching audio and mic off.
     */
    private static final int FLING_NONE 	= 20;
    private static final int FLING_LEFT 	= 21;
    private static final int FLING_RIGHT 	= 22;


    /**
     * Bitmask of enabled channels from the intent: bit ch-1 set means channel ch may be shown, as
     * read by ChannelEnable.
     */
    private int channel_enable;
    /**
     * Decoder path switch: 0 draws into the TextureView surface, any other value uses bitmaps on
     * the SurfaceView. onCreate sets it to 0 right after reading the extra.
     */
    private int use_hw_decoder;

    /**
     * Push-live settings read from shared preferences in onResume when win_dvr is 2. With connect
     * authorisation off and sub-unit push live on, the P2P screen disables its controls and
     * ignores swipes and some errors.
     */
    private boolean bLiveRdsSubUnitPushLive;
    private boolean bLivebUseRdsPushAuth;

    /**
     * Device number of the chosen aux item, taken from auxList rather than the menu position; 0
     * means nothing has been chosen yet.
     */
    private int auxselectid;

    // for PTZ layout
    private LinearLayout specialPtzlayout;
    private LinearLayout single_bottom_special_layer_top;
    private LinearLayout single_bottom_special_layer_bottom;
    private TextView specialView1;
    private TextView specialView2;
    private TextView specialView3;
    private TextView specialView4;
    private EditText specialedit1;
    private EditText specialedit2;
    private Button btnSpecialSet;

    private LinearLayout stream_cancel_layout;
    private LinearLayout stream_btn_layout;
    SurfaceView imageView1;
    private FrameLayout videoLayout1;
    SurfaceView imageView2;
    SurfaceView imageView3;
    SurfaceView imageView4;

    SurfaceHolder holder1;
    SurfaceHolder holder2;
    SurfaceHolder holder3;
    SurfaceHolder holder4;

    private ProgressDialog mProgressDialog;

    private QuickAction menuPreset;
    private QuickAction menuAux;


    private LinearLayout buttonLayout1;
    private LinearLayout buttonLayout2;
    private LinearLayout buttonLayout3;
    private LinearLayout buttonLayout4;
    private LinearLayout buttonLayout5;
    private LinearLayout buttonLayout6;
    private LinearLayout buttonLayout7;
    private LinearLayout buttonLayout8;
    private LinearLayout buttonLayout9;
    private LinearLayout buttonLayout10;
    private LinearLayout buttonLayout11;
    private LinearLayout buttonLayout12;

    private boolean startCmd;

    /**
     * Time of the last pan/tilt command sent by Joystick_PenTilt.
     */
    private long  ptzAngleInterval_prev;
    /**
     * True while MaximumWindow has the view maximised; btnBottom1 also sets it. onPTZEnable skips
     * button updates, and streamChange and ServiceStopAll leave the title alone, while it is set.
     */
    private boolean bMaximum;

    /**
     * Which PTZ sub-panel is active: 1 zoom and focus, 2 presets, 3 aux outputs. The release
     * handlers restore the labels of this panel.
     */
    private int ptzAlias = 0;

    private ImageView imgview_single;

    private TableLayout ptzTlayoutPantilt ;
    private TableRow ptzTrow1_pantilt, ptzTrow2_pantilt ,ptzTrow3_pantilt;
    private Button btnPtzPRESET, btnPtzAUX, btnPtzCLOSE;
    private ImageButton btnLEFT, btnUP, btnRIGHT, btnDOWN, btnUPLEFT, btnUPRIGHT, btnDOWNLEFT, btnDOWNRIGHT;
    private QuickAction.OnActionItemClickListener menuAux_Clicked, menuPreset_Clicked, menuAI_Clicked;
    /**
     * 1-based position of the chosen preset in the menu, used as the preset number for
     * gotosavePreset; 0 means none chosen.
     */
    private int presetselectid;

    /**
     * Timestamp in milliseconds of the last time label written by settimeText; 0 until the first
     * frame.
     */
    private long prevTime;
    /**
     * Per-button flags. false means the next repeat is the first, so a start step is sent before
     * the move step; release sets the flag back to false.
     */
    private boolean bPTZCmdLeft, bPTZCmdUp, bPTZCmdRight, bPTZCmdDown, bPTZCmdUpleft, bPTZCmdUpright, bPTZCmdDownleft, bPTZCmdDownright, bPTZCmdTele, bPTZCmdWide,bPTZCmdNear,bPTZCmdFar;
    private boolean bPTZCmd1Start, bPTZCmd2Start, bPTZCmd3Start, bPTZCmd4Start, bPTZCmd5Start, bPTZCmd6Start;

    private float startX;
    private float startY;
    /**
     * Tap limits assigned in the constructor. onTouchEvent uses the matching literals 5000 ms and
     * 30 px.
     */
    private final int TOUCH_TIME_LIMIT;
    private final int TOUCH_RANGE_LIMIT;
    /**
     * Live audio and mic connections, created by requestStartLiveAudio and requestStartLiveMic and
     * set back to null on stop or on a failed login.
     */
    private LayerLiveAudioParser layerLiveAudioParser;
    private LayerLiveMicParser layerLiveMicParser;


    /**
     * Play state shown by setAudio and setMic. startAudio and startMic set these before trying to
     * connect.
     */
    private boolean bAUdioPlay;
    private boolean bMicPlay;
    private TextView txtfocus;
    private TextView txtzoom;

    /**
     * Keeps the TextureView's SurfaceTexture and calls surfaceCB when it becomes available.
     */
    private VideoManager videoView;
    ZoomableTextureView textureView1;
    VideoManager.SurfaceTextureCallback surfaceCB;
    ZoomableTextureView.SwipeCallback swipeCB;

    /**
     * statusBarHeight is read once in onCreate and subtracted from screen positions in
     * LayoutTouchListener. bLandscape comes from the bLandScape extra and makes the first layout
     * request landscape.
     */
    private int statusBarHeight;
    private boolean bLandscape;


    /**
     * Zoom and focus speed offset from 64. Zoom buttons add 8 per repeat and focus buttons add 2,
     * both capped at 64, and release resets it to 10.
     */
    int ptz_buffer = 10;

    private LinearLayout total_bottom_layer;	//PTZ_range, PTZ_status, PTZ_calibrate
    private LinearLayout tableJoystick;
    private RelativeLayout layout_joystick;

    private GestureDetector geustureScanner;
    private ContentObserver rotationObserver;


    //audio

    public ImageButton btnAudioL = null;
    public ImageButton btnAudioS = null;
    /**
     * Non-zero after btnBottom1 logs in PTZ. ptzDisconnect only posts the stop message while it is
     * non-zero, and then clears it.
     */
    private int ptzButtonClicked = 0;


    /**
     * Per-monitor waiting flags read by handleProgressMessage; the progress dialog is dismissed
     * once none is true.
     */
    private boolean[] MonNums;

    private boolean bRotationClick;
    private LinearLayout singleBottomBar;
    private LinearLayout singleTitleBar;

    /**
     * Resolution names indexed by the resolution code in StreamInfo. Empty strings fill the codes
     * that have no name, so codes 5 to 8 and 10 give an empty label.
     */
    public String[] strRes; // resolutions

    /**
     * Sensor flags per preset button, 9 entries for one model and 6 otherwise, filled by
     * ptzSensorStatus. switchPTZ_control reads it to choose between the two preset commands.
     */
    private boolean[] sensorStatus;

    private Handler waitingHandler;
    /**
     * Encoding names indexed by encoding type, with empty strings for unnamed types.
     */
    public String[] strEnc;	// encode type names



	

	/**
	 * Neutral value of a PTZ axis. The PTZ calls write it as the literal 64, with lower and higher
	 * values meaning opposite directions.
	 */
	final int ptz_baseValue=64;

	
	Context pickerContext = this;
	String mDivText = "";
	String mTimeText = "";


	private Lock lock = new ReentrantLock();
	private Lock lock2 = new ReentrantLock();
	private Lock lock3 = new ReentrantLock();
	private Lock lock4 = new ReentrantLock();

	/**
	 * Channels per screen, 1 or 4. onCreate sets 1 before the first layout and ChangeOneDivision
	 * toggles it; swipes move the channel by this many.
	 */
	private int division = 4;
	private ChannelPickerB_Single mypoint = this;

	/**
	 * 3 for the normal view and 4 while PTZ controls are shown. handlePTZStartMessage sets 4 and
	 * PTZStop sets 3.
	 */
	private int PTZmode = 3;

	/**
	 * When false, handleMessage does not restart a dropped stream. onPause clears it before
	 * disconnecting, so those messages are ignored while the screen goes away.
	 */
	private boolean bReconnect = true;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * -1 until the background load in onCreate returns the sound id.
	 */
	private int sound_id = -1;
	private String StreamStr = "loading..";
	/**
	 * Selected stream index: 0 high, 1 low, 2 JPEG, -1 none yet. setStreamBtnTxt labels the stream
	 * button from it.
	 */
	private int stream_num = -1;

	/**
	 * Touch state and fling state; see the DZOOM and FLING constants. 10 and 20 are the idle
	 * values.
	 */
	private int dZoom_mode = 10;
	private int dZoom_fling = 20;


	private boolean bLiveSubUnitConnectAuth = true;

	/**
	 * Current layout code. It starts at -1 so the first setLayout call always inflates a layout.
	 */
	private int layout_mode = -1;


	/**
	 * The three stream choice buttons, looked up in setLayout for the single layout. streamChange
	 * greys the chosen one.
	 */
	private Button[] encTypeBtn = new Button[3];



	/**
	 * Label drawn at the top left of each bitmap frame by setBitmap. getChannelName sets it from
	 * the channel name table or the default label.
	 */
	private String mDivisionText = "CH";
	/**
	 * OSD flag flipped by btnOsd. When false, FillChannelText clears the channel bar and
	 * getChannelName clears the frame label.
	 */
	private boolean bOsd = true;





	

	
	/**
	 * Paths of files to delete when the screen is destroyed; onCreate clears the list.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();

	/**
	 * Relay switches built by showRelayMenu; the list is cleared before the table is built.
	 */
	ArrayList<Switch> switchArray = new ArrayList<Switch>();

	/**
	 * Runs before onCreate, so it only builds listeners and sets defaults. The callbacks created
	 * here read parms, handler and views that onCreate and setLayout create later, so none may
	 * fire before those exist.
	 */
	public ChannelPickerB_Single() {
		isRelayMenuShow = false;
		relayFlag = 0;
		relayNumber = 0;
		relayAction = 0;
		skipSwitchEvent = false;

		handler = null;
		PTZStarthandler = null;
		Progresshandler = null;
		handlerptz = null;
		handlerPTZ1 = null;
		connectionfailhandler = null;

		streamHandle = null;

		activity = this;

		// Follow the system auto-rotate setting
		rotationObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// Reads the system auto-rotate setting each time it changes. On means follow the
				// sensor in all four directions; off locks to the natural orientation.
				if (android.provider.Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
			}
		};

		// Called by VideoManager once the TextureView surface exists. It starts the live stream on
		// that surface only while LayerWespEnum.bDiscover is true.
		surfaceCB = (Surface surface, int channel) -> {
			if (LayerWespEnum.bDiscover)
			{
				startService(parms[0], surface);
			}
		};

		swipeCB = new ZoomableTextureView.SwipeCallback() {
			@Override
			public void onSwipe(int type) {
				// Type 1 moves to the next channel group, 2 to the previous group and 3 toggles
				// the maximised view; channel changes only happen in normal mode. Example: 8
				// channels, channel 8 and division 1 give 9, which is above 8, so the channel
				// wraps to 1.
				switch(type) {
					case 1:	// move next channel
						if(PTZmode == 3) {
							parms[0].channelNum += division;
							if (parms[0].channelNum > cnt_channel) {
								parms[0].channelNum = 1;
							}
							if (division == 1) {
								layerliveCtrl[0].onDisconnect();
								// For win_dvr 2, disabled channels are skipped by counting upward.
								// If no enabled channel is found up to the last channel, the
								// channel number goes back and nothing restarts. Example:
								// channel_enable 5 (channels 1 and 3) moving from 1 gives 2, which
								// is disabled, so channel 3 is used.
								if(parms[0].win_dvr == 2) {
									int tempch = parms[0].channelNum;
									while (!ChannelEnable(tempch)) {
										++tempch;
										if (tempch > cnt_channel) {
											parms[0].channelNum -= division;
											dZoom_fling = 20;
											HideProgress(-1);
											return;
										}
									}
									parms[0].channelNum = tempch;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											String tempStr = getString(R.string.Channel_) + parms[0].channelNum;
											myTV.setText(tempStr);
										}
									}));
								}
							}
							dZoom_fling = 20;
							// Message 25 arrives 200 ms later on the UI thread; it clears the
							// surface and starts the stream for the new channel.
							Message message = Message.obtain(handler, 25, 0,
									0);
							handler.sendMessageDelayed(message, 200);
						}
						break;
					case 2:	// move prev channel
						if(PTZmode == 3) {
							parms[0].channelNum -= division;
							// Going below channel 1 wraps to the last channel.
							if (parms[0].channelNum <= 0)
								parms[0].channelNum = cnt_channel;
							if (division == 1) {
								layerliveCtrl[0].onDisconnect();
								if(parms[0].win_dvr == 2) {
									int tempch = parms[0].channelNum;
									while (!ChannelEnable(tempch)) {
										--tempch;
										// If no enabled channel is found down to channel 1, the
										// previous channel number is restored and the swipe is
										// dropped.
										if (tempch <= 0) {
											parms[0].channelNum += division;
											dZoom_fling = 20;
											return;
										}
									}
									parms[0].channelNum = tempch;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											String tempStr = getString(R.string.Channel_) + parms[0].channelNum;
											myTV.setText(tempStr);
										}
									}));
								}
							}
							dZoom_fling = 20;
							Message message = Message.obtain(handler, 25, 0, 0);
							handler.sendMessageDelayed(message, 200);
						}
						break;
					case 3:
						MaximumWindow(false);
						break;
					default:
						break;
				}
			}
		};

		deviceInfo = new unitData();

		menuAux_Clicked = new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuAux Item " + actionId +" was clicked" );

				// Menu ids start at 1 (InitPtzAux uses i + 1), so actionId - 1 is the list index.
				// The value stored is the device's aux number, not the menu position.
				auxselectid =  layerPtzCtrl.auxList[actionId-1].number;
				String str = source.getActionItem(actionId-1).getTitle();
				String str2 = "";
				// Titles longer than 10 characters are cut to their first 10 characters and given
				// a '..' suffix. For example, a 14-character name shows 10 characters then '..'.
				if(str.length()>10)
				{
					str2 = str.substring(0,10);
					str2+="..";
					btnPtzPopup.setText(str2);
				}
				else {
					btnPtzPopup.setText(str);
				}
				menuAux.close();
			}
		};

		menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuPreset Item " + actionId +" was clicked" );

				// Unlike the aux menu, the preset id kept is the 1-based menu position itself.
				presetselectid =  actionId;
				String str = source.getActionItem(actionId-1).getTitle();
				String str2 = "";
				if(str.length()>10)
				{
					str2 = str.substring(0,10);
					str2+="..";
					btnPtzPopup.setText(str2);
				}
				else {
					btnPtzPopup.setText(str);
				}
				menuPreset.close();
			}
		};

		menuAI_Clicked = new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "MenuAi Item " + actionId +" was clicked" );
				if(aiBindingBoxView == null) {
					return;
				}

				// Ids 0 and 1 are the show and hide items made by initializeAiMenu. Hide also
				// closes the overlay.
				if (actionId == 0)
				{
					aiBindingBoxView.bAiBindingShow = true;
					runOnUiThread(new Thread(
							new Runnable() {
								public void run() {
									btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
								}
							}
					));
				}
				else if (actionId == 1)
				{
					aiBindingBoxView.bAiBindingShow = false;
					setAiClose();
					runOnUiThread(new Thread(
							new Runnable() {
								public void run() {
									btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
								}
							}
					));
				}

				closeAiMenu();
			}
		};

		configurationChanged = false;
		prevTime = 0;
		MonNums = new boolean[]{false, false, false, false};
		startX = -1.0f;
		startY = -1.0f;
		bMaximum = false;
		TOUCH_TIME_LIMIT = 5000;
		TOUCH_RANGE_LIMIT = 30;
		layerLiveAudioParser = null;
		layerLiveMicParser = null;
		bAUdioPlay = false;
		bMicPlay = false;
	}

	private void handleWaitMessage(Message msg)
	{
		// Reads the field once into a local, then dismisses only when the dialog is showing and
		// discovery has finished.
		ProgressDialog dialog = mProgressDialog;
		if(dialog != null && dialog.isShowing() && readyToGo) {
			mProgressDialog.dismiss();
		}
	}

	public void RequestP2PDiscover()
	{
		Log.d("WebEye_ActMonitor", ">>>>>>>>>>> RequestP2PDiscover ");
		// Fills deviceInfo from parms[0] with one channel and hands it to the LayerP2P singleton;
		// the answer comes back through FindUnit.
		deviceInfo.str_ip = parms[0].address;
		deviceInfo.num_port =parms[0].port;
		deviceInfo.cnt_channel =1;

		// Any earlier LayerP2P session is shut down and the discovery flag cleared before a new
		// one starts, so FindUnit's success branch is what sets the flag true again.
		if(LayerP2P.getInstance() != null) {
			LayerP2P.getInstance().Deinitialize("Live Single RequestP2PDiscover");
			LayerWespEnum.bDiscover = false;
		}

		LayerP2P.getInstance().Initialize();
		LayerP2P.getInstance().addDiscoveryItem(deviceInfo, parms[0]);
		LayerP2P.getInstance().context = mypoint;
	}




















	@Override
	public void FindUnit(unitData unit) {
		try
		{
			// bFind 3 or a null unit means discovery failed, and readyToGo lets the loading dialog
			// close. bFind 1 means found; any other value does nothing.
			if(unit == null || unit.bFind == 3)	{

				LayerWespEnum.bDiscover = false;
				readyToGo = true;
				waitingHandler.sendEmptyMessage(0);
				Log.d("WebEye_ActMonitor", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ FAIL!! ");
			}
			else if(unit != null && unit.bFind == 1)
			{
				if(unit.discovery_type.equals("p2p"))
				{
					Log.d("WebEye_ActMonitor", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ P2P OK!! ");

					LayerWespEnum.bDiscover = true;

					// On success the stream starts: directly on the bitmap path, otherwise on the
					// saved texture surface if one exists, or by building a VideoManager whose
					// callback starts it once the surface is ready.
					if (use_hw_decoder != 0) {
						startService(parms[0]);
						displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
					} else {
						try
						{
							if(videoView != null && videoView.mSavedSurfaceTexture != null) {
								startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
							} else {
								setupTextureView();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					runOnUiThread(new Runnable(){
						public void run(){
							if ( activity instanceof ChannelPickerB_Single ){
								if (mProgressDialog != null) mProgressDialog.dismiss();
								// connectStatus 1 means a direct P2P link and 2 a relayed link;
								// any other value is reported as a failure.
								if (LayerP2P.getInstance().connectStatus == 1) {
									Toast.makeText(getApplicationContext(), getString(R.string.P2PMode), Toast.LENGTH_LONG).show();
								} else if (LayerP2P.getInstance().connectStatus == 2) {
									Toast.makeText(getApplicationContext(), getString(R.string.RelayMode), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
								}//else if
							}//if
						}//run
					});//runOnUiThread
				}// if unit.discovery_type
			}	// else
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The event is handed on first, and afterwards any open popup menu is closed, so a touch
		// anywhere dismisses them. The method returns true in every case.
		super.dispatchTouchEvent(event);

		if (menuAux != null) {
			if (menuAux.mWindow.isShowing()) {
				menuAux.mWindow.dismiss();
			}
		}

		if (menuPreset != null) {
			if (menuPreset.mWindow.isShowing()) {
				menuPreset.mWindow.dismiss();
			}
		}

		if(menuAI != null){
			if(menuAI.IsShow()) {
				menuAI.close();
			}
		}

		// In PTZ mode the special panel and the joystick are not shown together. A visible special
		// panel hides the joystick first, and only then is the joystick checked, so the special
		// panel wins.
		if(PTZmode == 4)
		{
			if(specialPtzlayout!=null && specialPtzlayout.getVisibility()==View.VISIBLE)
				tableJoystick.setVisibility(View.GONE);
			if(tableJoystick!=null && tableJoystick.getVisibility()==View.VISIBLE)
				specialPtzlayout.setVisibility(View.GONE);
		}
		return true;
	}

	private void setRdsUiControl(boolean enabled)
	{
		try{
			// Used on the P2P push-live screen to block user controls. A failure from a view that
			// has not been found yet is ignored.
			btn1.setEnabled(enabled);
			btn2.setEnabled(enabled);
			btn3.setEnabled(enabled);
			btn4.setEnabled(enabled);
			btn5.setEnabled(enabled);
			btn6.setEnabled(enabled);
			btn7.setEnabled(enabled);
			btn8.setEnabled(enabled);
			btn9.setEnabled(enabled);
			btnosd.setEnabled(enabled);
			btnPlayback.setEnabled(enabled);
			btnRelay.setEnabled(enabled);
			btnstream.setEnabled(enabled);
			btnAudioS.setEnabled(enabled);
			btnstream.setEnabled(enabled);
			// On the texture path the TextureView is the video view; otherwise it is the
			// SurfaceView.
			if( use_hw_decoder == 0 )
				textureView1.setEnabled(enabled);
			else
				imageView1.setEnabled(enabled);
		}
		catch(Exception e){
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Handlers are created first because setLayout and displayImage, both called later in this
		// method, post messages to them.
		handler = new MyHandler(this);
		PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
		streamHandle = new StreamHandler(this);
		waitingHandler = new WaitHandler(this);

		channelPickerFirstTime = true;
		Utility.deleteResumeFile(this);
		audio_check = 0;
		mic_check = 0;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	 

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Watches the auto-rotate setting; onDestroy removes this observer.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

		// Positions match StreamInfo.resolution codes, so the named entries must not move.
		strRes = new String[]{ getString(R.string.TINY), getString(R.string.QCIF), getString(R.string.CIF), getString(R.string.HALF),
				 getString(R.string.D1), "","" ,"" ,"" ,getString(R.string._720P) ,"" ,getString(R.string._1080P) };
		strEnc = new String[]{"", "", getString(R.string.JPG), getString(R.string.MPEG), getString(R.string.MPEG), "", "", ""};

		email_file.clear();
		geustureScanner = new GestureDetector(this);
		Intent intent = getIntent();
		channel_enable   =  intent.getIntExtra("channel_enable", 0);
		channel_picker   =  intent.getIntExtra("channel_picker", 0);
		// cnt_channel arrives as a string extra and is parsed with Integer.parseInt, so a missing
		// or non-numeric extra throws here.
		cnt_channel      =  Integer.parseInt(intent.getStringExtra("cnt_channel"));
		use_hw_decoder   =  intent.getIntExtra("use_hw_decoder", 1);
		bLandscape = intent.getBooleanExtra("bLandScape",false);

        // The decoder extra is overridden here, so the texture path is used from this point on.
        use_hw_decoder = 0;

		this.layerliveCtrl=new LayerLiveParser[1];
		this.parms = new JWebEyeParm[1];
		int i = 0;

		// One parameter set for the single view. Connection numbers are laid out by channel count;
		// for 4 channels and channel 1 they are live 1, PTZ 5, playback 9 and control 11.
		while(i<1){
			this.parms[i]  = new JWebEyeParm();
			this.parms[i].webeyeService = this;
			this.parms[i].bSSL             = intent.getBooleanExtra("bssluse", false);
			this.parms[i].alias            = intent.getStringExtra("add_alias");
			this.parms[i].username         = intent.getStringExtra("add_id");
			this.parms[i].password         = intent.getStringExtra("add_pw");
			this.parms[i].port             = Integer.parseInt(intent.getStringExtra("add_port"));
			this.parms[i].address          = intent.getStringExtra("add_ip");
			this.parms[i].win_dvr          = intent.getIntExtra("win_dvr", 0);
			this.parms[i].serial           = intent.getStringExtra("add_serial");
			this.parms[i].magicNum         = intent.getShortArrayExtra("add_magic");
			// Playback stream info is only read when the screen was not opened from the P2P list
			// (channel_picker 100).
			if( this.channel_picker != 100 )
			{
				intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
				Bundle playbackStreams = intent.getBundleExtra("bundle");
				this.parms[i].playbackstream1  = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream1");
				this.parms[i].playbackstream2  = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream2");
			}

			this.parms[i].frameRate        = 2;
			this.parms[i].channelNum       = i+1;
			this.parms[i].monNum           = i+1;
			this.parms[i].requestMode      = 0;
			this.parms[i].cnt_channel      = this.cnt_channel;
			this.parms[i].connectionNumber = this.parms[i].channelNum;
			this.parms[i].ptz_connectionNumber = this.cnt_channel + this.parms[i].channelNum;
			this.parms[i].pb_connectionNumber = (this.cnt_channel*2)+1;
			this.parms[i].control_connectionNumber = (this.cnt_channel*2)+3;
			i++;
		}

		// The loop set channel 1; the requested channel from the extra replaces it.
		this.parms[0].channelNum = intent.getIntExtra("channelNum", 1);
		// Timer slots per channel, used by singleChannelTaskTimer.
		this.mTimer = new Timer[this.cnt_channel];
		this.mTask  = new MyTimerTaskB_single[this.cnt_channel];

		//Layout setup
		division = 1;
		// Division is 1 before the first layout, so code 30 inflates the single layout. The views
		// looked up below only exist after that.
		setLayout(30);
		myTV = (TextView)findViewById(R.id.text_montitle);


		statusBarHeight = getStatusBarHeight();
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();

		// The texture size depends on the measured layout, so sizing and VideoManager set-up wait
		// for the first layout pass. The listener removes itself so this runs once.
		if (use_hw_decoder == 0) { /** Is software codec? */
			imageView1.setVisibility(View.GONE);
			videoLayout1.setVisibility(View.VISIBLE);
			videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							int nOrientation = getResources().getConfiguration().orientation;
							// A landscape extra requests landscape and sizes the view as landscape
							// even before the rotation happens.
							if (bLandscape) {
								nOrientation = Configuration.ORIENTATION_LANDSCAPE;
								requestOrientationChange();
							}

							changeTextureViewSize(videoLayout1, nOrientation);
							setupTextureView();
						}
					});
		}

		// Only the WG_KPS package loads the extra status bitmaps and hides the single image view.
		// Every other package loads loading alone.
		if (Utility.this_pkname.equals("WG_KPS")) {
			loading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text= BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
			cannot_use_text= BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			imgview_single = (ImageView)findViewById(R.id.imgviewsingle);
			imgview_single.setVisibility(View.GONE);
		} else {
			loading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		}

		total_bottom_layer    = (LinearLayout)findViewById(R.id.total_bottom_layer);



		tableJoystick         = (LinearLayout)findViewById(R.id.single_ptz_layer);
		ptzrow1 = (TableRow)findViewById(R.id.ptzTrow1);
		ptzrow2 = (TableRow)findViewById(R.id.ptzTrow2);
		ptzrow3 = (TableRow)findViewById(R.id.ptzTrow3);
		ptztable = (TableLayout)findViewById(R.id.ptzTlayout);
		ptzTrow1_pantilt = (TableRow)findViewById(R.id.ptzTrow1_pantilt);
		ptzTrow2_pantilt = (TableRow)findViewById(R.id.ptzTrow2_pantilt);
		ptzTrow3_pantilt = (TableRow)findViewById(R.id.ptzTrow3_pantilt);
		ptzTlayoutPantilt = (TableLayout)findViewById(R.id.ptzTlayoutPantilt);

		btnLEFT = (ImageButton)findViewById(R.id.btnLEFT);
		btnUP = (ImageButton)findViewById(R.id.btnUP);
		btnRIGHT = (ImageButton)findViewById(R.id.btnRIGHT);
		btnDOWN			 	  = (ImageButton)findViewById(R.id.btnDOWN);
		btnUPLEFT			  = (ImageButton)findViewById(R.id.btnUPLEFT);
		btnUPRIGHT	  		  = (ImageButton)findViewById(R.id.btnUPRIGHT);
		btnDOWNLEFT				  = (ImageButton)findViewById(R.id.btnDOWNLEFT);
		btnDOWNRIGHT		  = (ImageButton)findViewById(R.id.btnDOWNRIGHT);

		btnPtz1					  = (Button)findViewById(R.id.btnPtz1);
		btnPtz2					  = (Button)findViewById(R.id.btnPtz2);
		btnPtz3					  = (Button)findViewById(R.id.btnPtz3);
		btnPtz4					  = (Button)findViewById(R.id.btnPtz4);
		btnPtzPopup			      = (Button)findViewById(R.id.btnPtzpopup);
		btnPtzPopup1 		      = (Button)findViewById(R.id.btnPtzCotl1);
		btnPtzPopup2 		      = (Button)findViewById(R.id.btnPtzCotl2);
		btnPtzZF   				  = (Button)findViewById(R.id.btnPtz_ZF);
		btnPtzPRESET   			  = (Button)findViewById(R.id.btnPtz_Preset);
		btnPtzAUX				  = (Button)findViewById(R.id.btnPtz_Aux);
		btnPtzCLOSE		          = (Button)findViewById(R.id.btnPtz_Close);
		txtzoom                   = (TextView)findViewById(R.id.btnPtz_text1);
		txtfocus                  = (TextView)findViewById(R.id.btnPtz_text2);

		// The preset/aux row starts hidden, and the joystick table stays hidden until PTZ starts.
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout( false );

		specialPtzlayout      = (LinearLayout)findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);
		single_bottom_special_layer_top    = (LinearLayout)findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout)findViewById(R.id.single_bottom_special_layer_bottom);
		specialView1          = (TextView)findViewById(R.id.specialView1);
		specialView2          = (TextView)findViewById(R.id.specialView2);
		specialView3          = (TextView)findViewById(R.id.specialView3);
		specialView4          = (TextView)findViewById(R.id.specialView4);
		specialedit1          = (EditText)findViewById(R.id.specialedit1);
		specialedit2          = (EditText)findViewById(R.id.specialedit2);
		btnSpecialSet         = (Button)findViewById(R.id.btnSpecialSet);

		// Korean locales show the zoom and focus words on the tab; others use a short label.
		if (this.getResources().getConfiguration().locale.getLanguage().compareToIgnoreCase("ko") == 0)
			btnPtzZF.setText(getString(R.string.ptzCtrl_zoom) + getString(R.string.ptzCtrl_focus));
		else
		    btnPtzZF.setText("Z/F");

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

		// The sound is loaded once, off the UI thread; until the load returns, sound_id is -1.
		if( sound_id == -1)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					sound_id = pool.load(ChannelPickerB_Single.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		// For these callers division is set to 4 so that ChangeOneDivision switches it to 1. It
		// disconnects, calls setLayout(30), which returns at once because that layout is already
		// set, and then applies the requested channel.
		if(channel_picker == 1 || channel_picker == 100) {	//레이아웃 형성 끝나고 카메라 요청
			division = 4;
			ChangeOneDivision( parms[0].channelNum);
		}

		ptzAngleInterval_prev = System.currentTimeMillis();

		// Observes the whole process, so onStateChanged sees the app going to the background.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		return;
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static class FailHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep a finished activity alive; a message is
		 * dropped once the activity has been collected.
		 */
		private final WeakReference<ChannelPickerB_Single> mActivity;

		FailHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);
			}
		}
	}

	private static class PTZStopHandler extends Handler {
		/**
		 * Same weak-reference pattern as FailHandler, forwarding to handlePTZStopMessage.
		 */
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZStopHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStopMessage(msg);
			}
		}
	}



    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.d("tag_lc", "targetState : "+event.getTargetState()+" event : "+event);
        if(event == Lifecycle.Event.ON_STOP) {
            Utility.bFingerState = false;
            Log.d("tag_lc","앱이 백그라운드로 전환");
        } else if(event == Lifecycle.Event.ON_START) {
            Log.d("tag_lc", "앱이 포그라운드로 전환");
        }
    }

    // 싱글 본체에서 사용하는 타이머
    // ch번째의 타이머와 타이머 task를 중지 또는 재 시작한다.
    private void singleChannelTaskTimer(int monIdx , boolean bStop ,  LayerLiveParser layerLiveParser, Surface whichSurfaceOI, final JWebEyeParm parm) {
        // A negative index (channel 0 or less) is ignored.
        if (monIdx < 0) {
            return;
        }
        try {
            // Stopping cancels the task, then the timer, and nulls both slots; the null checks
            // make repeated stops harmless.
            if (bStop) {
                if (this.mTimer[monIdx] != null) {
                    if (mTask[monIdx] != null) {
                        this.mTask[monIdx].cancel();
                        this.mTask[monIdx] = null;
                    }
                    this.mTimer[monIdx].cancel();
                    this.mTimer[monIdx] = null;
                }
            } else {
                // Starting first stops any existing pair, so one slot never holds two running
                // timers.
                if (this.mTimer[monIdx] != null) {
                    if (mTask[monIdx] != null) {
                        this.mTask[monIdx].cancel();
                        this.mTask[monIdx] = null;
                    }
                    this.mTimer[monIdx].cancel();
                    this.mTimer[monIdx] = null;
                }
                this.mTimer[monIdx] = new Timer();
                mTask[monIdx] = new MyTimerTaskB_single(layerLiveParser,parm, this, whichSurfaceOI);
                // First run after 5 s, then every 7 s. displayImage stops the slot for its channel
                // each time a frame arrives.
                this.mTimer[monIdx].schedule(mTask[monIdx] , 5000 , 7000);
            }
        } catch (NullPointerException se) {
            se.printStackTrace();
        } catch (IndexOutOfBoundsException ine) {
            ine.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the joystick resets the panel: the lens buttons and labels are hidden and the four
     * tab buttons shown. Hiding only removes the joystick.
     */
    private void setPtzLayout(boolean bShow) {
        if(bShow)
        {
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
        }
        else
        {
            tableJoystick.setVisibility(View.GONE);
        }
    }

    /**
     * In preset mode (ptzAlias 2) or aux mode (3), the button toggles the matching list below
     * btnPtzPopup, or shows a toast when no list exists. Other modes do nothing.
     */
    public void btnPtzpopup(View v) {

        if(ptzAlias == 2)
        {
            if(menuPreset == null)
                Toast.makeText(getApplicationContext(), getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
            else
            {
                if(!menuPreset.IsShow())
                {
                    int iHeight;

                    // The list height is limited to the joystick plus the bottom bar height.
                    menuPreset.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
                    iHeight = menuPreset.maxHeight;
                    iHeight -= btnPtz1.getHeight();
                    // show and close are called before showAsDropDown, so the window ends up
                    // placed below the popup button.
                    menuPreset.show(v);
                    menuPreset.close();

                    menuPreset.mWindow.showAsDropDown(btnPtzPopup);
                }
                else
                    menuPreset.mWindow.dismiss();
            }
        }
        else if(ptzAlias == 3)
        {
            if(menuAux == null)
                Toast.makeText(getApplicationContext(), getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
            else
            {
                if(!menuAux.IsShow())
                {
                    int iHeight;

                    menuAux.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
                    iHeight = menuAux.maxHeight;
                    iHeight -= btnPtz1.getHeight();
                    menuAux.show(v);
                    menuAux.close();
                    menuAux.mWindow.showAsDropDown(btnPtzPopup);
                }
                else
                    menuAux.mWindow.dismiss();
            }
        }
    }

    /**
     * Goto (preset mode) or aux on (aux mode) for the chosen item. A toast asks for a choice while
     * none is set, and a non-zero return from the PTZ parser resets the PTZ session through
     * ptzReset.
     */
    public void btnPtzCotl1(View v) {
        if(ptzAlias == 2)
        {
            if(presetselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    // The second argument is 0 here and 1 in btnPtzCotl2, so the same call does
                    // goto here and save there.
                    int iRet = layerPtzCtrl.gotosavePreset((byte)presetselectid, 0);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
        else if(ptzAlias == 3)
        {
            if(auxselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    int iRet = layerPtzCtrl.auxonoffPreset((byte)auxselectid, 1);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
    }

    /**
     * Save (preset mode) or aux off (aux mode) for the chosen item; otherwise the same as
     * btnPtzCotl1.
     */
    public void btnPtzCotl2(View v) {
        if(ptzAlias == 2)
        {
            if(presetselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    int iRet = layerPtzCtrl.gotosavePreset((byte)presetselectid, 1);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
        else if(ptzAlias == 3)
        {
            if(auxselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    int iRet = layerPtzCtrl.auxonoffPreset((byte)auxselectid, 0);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
    }

    /**
     * Selects the zoom and focus panel: row 1 with the four lens buttons is shown, the preset/aux
     * row is hidden, and this tab is coloured blue.
     */
    public void btnPtzZF(View v) {

        ptzAlias = 1;

        ptzrow1.setVisibility(View.VISIBLE);
        ptzrow2.setVisibility(View.GONE);
        if(!btnPtz1.equals(getString(R.string.ptzCtrl_tele)))
        {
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
     * Selects the preset panel: the select, goto and save buttons are relabelled and only the
     * first label is kept.
     */
    public void btnPtzPRESET(View v) {

        ptzAlias = 2;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_goto)))
        {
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
     * Selects the aux panel, with aux on and aux off as its two actions.
     */
    public void btnPtzAUX(View v) {

        ptzAlias = 3;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_auxon)))
        {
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
     * Hides the joystick and leaves PTZ mode. ptzButtonClicked is cleared first, so a later
     * ptzDisconnect does not post a second stop.
     */
    public void btnPtzCLOSE(View v) {
        setPtzLayout(false);
        ptzButtonClicked = 0;
        bMaximum = false;
        this.PTZStop();
    }

    private void InitPtzAux(int auxcount) {

        // Menu item ids are 1-based so menuAux_Clicked can index auxList with id - 1. Callers pass
        // a positive count after nulling menuAux, so a fresh menu is made on the first item.
        for (int i = 0; i < auxcount; i++) {
            int ID = i + 1;
            String Title = layerPtzCtrl.auxList[i].name;
            ActionItem nextItem = new ActionItem(ID, Title, null);

            if (menuAux == null)
                menuAux = new QuickAction(this, 1);

            menuAux.addActionItem(nextItem);
        }

        menuAux.setOnActionItemClickListener(menuAux_Clicked);
    }

    private void InitPtzPreset(int presetcount) {

        // Same as InitPtzAux, for presets; the id is also the preset number used by goto and save.
        for (int i = 0; i < presetcount; i++) {
            int ID = i + 1;
            String Title = layerPtzCtrl.presetList[i].name;
            ActionItem nextItem = new ActionItem(ID, Title, null);

            if (menuPreset == null)
                menuPreset = new QuickAction(this, 1);

            menuPreset.addActionItem(nextItem);
        }

        menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
    }

    private void Joystick_PenTilt(boolean startcmd, int valuePen, int valueTilt) {

        // Without a PTZ parser nothing is sent. A parser that lost its link is logged in again
        // first.
        if( layerPtzCtrl == null)
            return;

        if(!layerPtzCtrl.isConnected)
        {
            layerPtzCtrl.Disconnect();
            layerPtzCtrl.Login();
        }

        // The first repeat of a press sends a start step (0) and then the move step (1); later
        // repeats send only the move step. Example: right at speed 24 sends pan 88, tilt 64.
        if(!startcmd)
        {
            int iRet = layerPtzCtrl.doAction(1, 0, valuePen , valueTilt);

            // Any error ends the PTZ session through ptzReset and skips the timestamp.
            if(iRet!= 0)
            {
                ptzReset();
                return;
            }
        }
        int iRet = layerPtzCtrl.doAction(1, 1, valuePen , valueTilt);

        if(iRet!= 0)
        {
            ptzReset();
            return;
        }

        ptzAngleInterval_prev = System.currentTimeMillis();
    }
    private void switchPTZ_control(int ButtonId, int buttonDir, int value)
    {
        if( layerPtzCtrl != null && layerPtzCtrl.isConnected)
        {
            // The model checked here uses the buttons as preset toggles: a button whose sensor is
            // on sends the second preset action (1), otherwise the first (0). sensorStatus is
            // filled by ptzSensorStatus.
            if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
            {
                int iRet;

                if(sensorStatus[ButtonId-1])
                {
                    iRet = layerPtzCtrl.gotosavePreset((byte)ButtonId, 1);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                }
                else
                {
                    iRet = layerPtzCtrl.gotosavePreset((byte)ButtonId, 0);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                }
            }
            else
            {
                int iRet;
                // Buttons 1 to 4 send pan/tilt (action 1) with a start and a move step; buttons 5
                // and above send zoom (action 2) with only the direction value.
                if (ButtonId < 5)
                {
                    iRet = layerPtzCtrl.doAction(1, 0, buttonDir, value);

                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                    iRet = layerPtzCtrl.doAction(1, 1, buttonDir, value);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                }
                else if (ButtonId >= 5)
                {
                    iRet = layerPtzCtrl.doAction(2, 0, buttonDir);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                    iRet = layerPtzCtrl.doAction(2, 1, buttonDir);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return ;
                    }
                }
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        WebEye.NSLog.d("WebEye_ActMonitor","onRestart");
    }
    /**
     * Restarts the stream each time the screen returns. The P2P path (channel_picker 100) runs
     * discovery and starts the stream in FindUnit; other paths may open fingerprint login and then
     * start the live service directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Push-live preferences are read again on every resume for units with win_dvr 2.
        if(parms[0].win_dvr == 2)
        {
            bLiveSubUnitConnectAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bsubUnitConnectAuth",true);
            bLiveRdsSubUnitPushLive = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsSubUnitPushLive",false);
            bLivebUseRdsPushAuth  = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsPushAuth",false);
        }
        // bResume lets the next sensor report fill the edit fields; bResumePtz makes the next PTZ
        // press create a new parser.
        bResume = true;
        bResumePtz = true;
        if (Utility.this_pkname.equals("WG_KPS")) {
            if (novideo_text == null) novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
            if (cannot_use_text == null) cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
            if (bmpDisabledChannel == null) bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
        }
        // Clears the log sub-view flag so the next pause finishes the screen, and allows automatic
        // restarts again.
        is_sub_view = false;
        bReconnect = true;
        // The flag is cleared just before the test, so discovery runs on every resume of the P2P
        // screen.
        if(channel_picker == 100) {
            LayerWespEnum.bDiscover = false;
            Utility.bListBackPress = false;
            if (false == LayerWespEnum.bDiscover) {
                // First resume only: shows a cancelable loading dialog. After 2 s it dismisses the
                // dialog if discovery has finished; otherwise it asks handleWaitMessage to check
                // once more a second later.
                if(channelPickerFirstTime) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog = ProgressDialog.show(ChannelPickerB_Single.this, "",
                                    "loading ... ", true);
                            mProgressDialog.setCancelable(true);
                            waitingHandler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        if (mProgressDialog != null
                                                && mProgressDialog.isShowing()) {
                                            if (readyToGo == true) {
                                                mProgressDialog.dismiss();
                                            } else {
                                                waitingHandler
                                                        .sendEmptyMessageDelayed(
                                                                0, 1000);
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
                RequestP2PDiscover();
            } else {
                if (division == 1) {
                    if (PTZmode == 4) {
                        if (layerPtzCtrl == null) {
                            layerPtzCtrl = new LayerPtzParser(parms[0], 1);
                        }
                        layerPtzCtrl.Login();
                    }
                }

                if (use_hw_decoder != 0) {
                    startService(parms[0]);
                    displayImage(null, true, parms[0].channelNum, false, null,0, 0, false, 0, 0);
                } else {
                    try {
                        if (videoView == null || videoView.mSavedSurfaceTexture == null)
                            setupTextureView();
                        else {
                            startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // When fingerprint login is required, the login screen is opened on top, and
            // Utility.bFingerState is set so onStateChanged can clear it later.
            if(Utility.isFingerAuth(mypoint))
            {
                Utility.bFingerState = true;
                Intent MovePage = new Intent(mypoint, StartTabView.class);
                MovePage.setPackage(Utility.webEyePackageName(getApplicationContext()));
                startActivity(MovePage);
            }

            if(!progressing) { ShowProgress(division); }


            // A screen that paused in PTZ mode logs a PTZ parser in again, creating one because
            // onPause drops it.
            if (division == 1) {
                if (PTZmode == 4) {
                    if (layerPtzCtrl == null) {
                        layerPtzCtrl = new LayerPtzParser(parms[0], 1);
                    }
                    layerPtzCtrl.Login();
                }
            }

            // Same start sequence as the P2P success path in FindUnit.
            if (use_hw_decoder != 0) {
                startService(parms[0]);
                displayImage(null, true, parms[0].channelNum,false, null, 0,0, false , 0, 0);
            } else {
                try {
                    if (videoView == null || videoView.mSavedSurfaceTexture == null)
                        setupTextureView();
                    else {
                        startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // On the P2P screen for win_dvr 2, controls are disabled while push live runs without
        // connect authorisation.
        if(channel_picker == 100 && parms[0].win_dvr == 2)
        {
            if(!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive){
                setRdsUiControl(false);
            }else{
                setRdsUiControl(true);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Utility.saveParamToFile(this, parms[0]);
        Log.d("WebEye_ActMonitor", "Home Button Touch");
        super.onUserLeaveHint();
    }














    @Override
    protected void onPause() {
        try {
        	// MaximumWindow(true) forces the normal layout, so the title and bottom bar show on
        	// the next start.
        	MaximumWindow(true);
        	bResume = false;
        	bResumePtz = false;

        	// Audio and mic are stopped without toasts.
        	audioOnCheck(false);
        	micOnCheck(false);

        	// The PTZ parser is dropped so onResume logs in a new one.
        	if ((division == 1) && (PTZmode == 4)) {
        		if (layerPtzCtrl != null) {
        			layerPtzCtrl.Disconnect();
        			layerPtzCtrl = null;
        		}

        	}

        	// Cleared before the disconnect so that disconnect and error messages from the streams
        	// do not start them again.
        	bReconnect = false;

        	ServiceStopAll();

        	DisconnectAll(false);

        	setAiClose();

        	progress_show_time = 0;
        	HideProgress(-1);

        	// Each bitmap is recycled under its own lock, so a draw in progress finishes first;
        	// the fields are nulled so later draws skip them.
        	if (image != null) {
        		synchronized (image) {
        			if (image != null) {
        				synchronized (image) {
        					image.recycle();
        					image = null;
        				}
        			}
        		}
        	}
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
        	if (Utility.this_pkname.equals("WG_KPS")) {
        		if (novideo_text != null) {
        			if (novideo_text != null) {
        				synchronized (novideo_text) {
        					novideo_text.recycle();
        					novideo_text = null;
        				}
        			}
        		}
        		if (cannot_use_text != null) {
        			if (cannot_use_text != null) {
        				synchronized (cannot_use_text) {
        					cannot_use_text.recycle();
        					cannot_use_text = null;
        				}
        			}
        		}
        		if (bmpDisabledChannel != null) {
        			if (bmpDisabledChannel != null) {
        				synchronized (bmpDisabledChannel) {
        					bmpDisabledChannel.recycle();
        					bmpDisabledChannel = null;
        				}
        			}
        		}
        	}

        	// The screen finishes on every pause except when the log screen was opened from here.
        	if(!is_sub_view) finish();

        } catch (NullPointerException e) {
        	e.printStackTrace();

        } catch (RuntimeException e) {
        	e.printStackTrace();

        } catch (Exception e) {
        	e.printStackTrace();
        }

        System.gc();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(rotationObserver);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if(configControl != null) {
            synchronized (configControl) {
                configControl.disconnect();
                configControl = null;
            }
        }
        DeleteEmailFile();
        if (channel_picker == 100) {

            DisconnectAll(true);

            synchronized (LayerP2P.getInstance()) {
                LayerP2P.getInstance().Deinitialize("Live Single onDestroy");
                LayerWespEnum.bDiscover = false;
            }
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Stops every watchdog timer slot.
        stopAllTimer();

        super.onDestroy();
    }

    private void stopAllTimer() {
    	for (int i = 0; i < cnt_channel; i++) {
    		singleChannelTaskTimer(i, true, null, null, null);
    	}
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status bar height resource and returns 0 when the resource is
        // missing.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }



    /**
     * Creating the manager attaches its listener to the TextureView. Once the surface exists,
     * surfaceCB is called and starts the stream.
     */
    private void setupTextureView() {
        videoView = new VideoManager(textureView1, parms[0].channelNum,surfaceCB);
    }

    /**
     * Back button.
     * @param v
     */
    public void btnDivision(View v) {
        // The panels are hidden on the UI thread, and on the P2P screen Utility.bListBackPress
        // tells the list that the user went back.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {

                if (total_bottom_layer != null) {
                    total_bottom_layer.setVisibility(View.GONE);
                }

                if (aiScroll_layout != null) {
                    aiScroll_layout.setVisibility(View.GONE);
                }
            }
        }));

        if (channel_picker == 100) {
        	Utility.bListBackPress = true;
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            if (resultCode == 1) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
		// Back closes any loading dialog and then runs the back button's click handler, which
		// finishes the screen.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
		btndivision.callOnClick();
		super.onBackPressed();
	}

    /**
     * Starts PTZ control, or sends a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom1(View view) {
        // Normal mode logs in a PTZ parser, building a new one after each resume. The PTZ layout
        // appears later, when loginOK reports the PTZ login and posts to PTZStarthandler. In PTZ
        // mode, special models send a preset command instead.
        if (PTZmode == 3) {
        	ShowProgress(division);
        	if (bResumePtz) {
        		bResumePtz = false;
        		if (layerPtzCtrl != null) layerPtzCtrl = null;
        		layerPtzCtrl = new LayerPtzParser(parms[0], 1);
        	}
        	if (layerPtzCtrl == null) layerPtzCtrl = new LayerPtzParser(parms[0], 1);
        	// A failed login drops the parser and shows a toast; nothing else changes.
        	if (layerPtzCtrl.Login() != 0) {
        		layerPtzCtrl = null;
        		Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
        		return;
        	}
        	// Marks the PTZ session as started from here, so ptzDisconnect will post a stop.
        	ptzButtonClicked = 1;
        	bMaximum = true;
        } else if (PTZmode == 4) {
            if (layerPtzCtrl != null && layerPtzCtrl.specialPTZ) {
                if (specialPtzlayout.getVisibility() == View.GONE) {
                    specialPtzlayout.setVisibility(View.VISIBLE);
                }
                switchPTZ_control(1, 64, 64 + PTZ_range);
            }
        }
    }

    /**
     * Snapshot, or a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom2(View view) {
        // Normal mode saves a snapshot. The texture path reads the TextureView bitmap; the other
        // path uses the last decoded image.
        if (PTZmode == 3) {
            if(use_hw_decoder==0)
            {
                createExternalStoragePublicPictureHwdecode(true);
            }else{
                createExternalStoragePublicPicture(true);
            }
        } else if (PTZmode == 4) {
            switchPTZ_control(2, 64, 64 - PTZ_range);
        }
    }

    /**
     * Microphone toggle, or a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom3(View view) {
        // Normal mode toggles the mic. A failed start is stopped again and reported.
        if (PTZmode == 4) {
            switchPTZ_control(3, 64 - PTZ_range, 64);
        } else {
            if (mic_check == 0) {
                // mic start and turn it on
                if (layerLiveMicParser == null) {
                    startMic(parms[0].channelNum);
                    if (layerLiveMicParser == null) {
                        stopMic(parms[0].channelNum);
                        Toast.makeText(getApplicationContext(), R.string.mic_connection_fail, Toast.LENGTH_LONG).show();
                    }
                }
                mic_check = 1;
                Toast.makeText(getApplicationContext(), R.string.mic_start, Toast.LENGTH_SHORT).show();
                btn3.setImageResource(R.drawable.btn_mic_on);
            } else {
                micOnCheck(true);
            }
        }
    }

    /**
     * PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom4(View view) {
        if (PTZmode == 3) {
        } else if (PTZmode == 4) {
            switchPTZ_control(4, 64 + PTZ_range, 64);
        }
    }



    /**
     * Audio toggle, or a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom5(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(5, 64 + ptz_buffer*2, 0);
        } else {
            // magicNum[1] equal to 0x10 marks an IP camera unit, which has no live audio.
            if ((parms[0].magicNum != null) && (parms[0].magicNum[1] == 0x10)) {
                Toast.makeText(getApplicationContext(), R.string.ipcam_audio, Toast.LENGTH_LONG).show();
                return;
            }

            // A failed start returns before audio_check is set, so the next press tries again.
            if (audio_check == 0) {
                // audio start and turn it on
                if (layerLiveAudioParser == null) {
                    startAudio(parms[0].channelNum);

                    if (layerLiveAudioParser == null) {
                        stopAudio(parms[0].channelNum);
                        Toast.makeText(getApplicationContext(), R.string.audio_connection_fail, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                audio_check = 1;
                Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
                btn5.setImageResource(R.drawable.btn_sound_on);
            } else {
                audioOnCheck(true);
            }
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom6(View view) {
        // Buttons 6 to 9 only act in PTZ mode; switchPTZ_control treats ids 5 and above as zoom
        // commands, or as preset toggles for the model it checks.
        if (PTZmode == 4) {
            switchPTZ_control(6, 64 - ptz_buffer*2, 0);
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom7(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(7, 0, 0);
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom8(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(8, 0, 0);
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom9(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(9, 0, 0);
        }
    }


    /**
     * Playback.
     *
     * @param view
     */
    public void btnPlayback(View view) {
        // Playback is refused for IP camera units.
        if ((parms[0].magicNum != null) && (parms[0].magicNum[1] == 0x10)) {
            Toast.makeText(getApplicationContext(), R.string.ipcam_pb, Toast.LENGTH_LONG).show();
            return;
        }

        // Leaves PTZ mode and stops audio and mic before opening playback.
        if (PTZmode == 4) {
            setPtzLayout(false);
            PTZmode = 3;
            if (specialPtzlayout != null) {
                setLayout(30);
                specialPtzlayout.setVisibility(View.GONE);
            }
        }
        audioOnCheck(true);
        micOnCheck(true);
        Intent intent;
        // Both package branches open the same activity; the hardware path opens the single
        // playback screen.
        if (use_hw_decoder == 0) {
            // Software decode playback
            if (Utility.this_pkname.equals("WG_MARTEYE")) {
                intent = new Intent(this, ChannelPickerB_Playback.class);
            } else {
                intent = new Intent(this, ChannelPickerB_Playback.class);
            }
        } else {
            // Hardware decode playback
            intent = new Intent(this, ChannelPickerB_Playback_Single.class);
        }
        // Passes on the same extras this screen was opened with, so playback connects to the same
        // unit and channel.
        intent.putExtra("bssluse", parms[0].bSSL);
        intent.putExtra("add_alias", parms[0].alias);
        intent.putExtra("add_ip", parms[0].address);
        intent.putExtra("add_port", Integer.toString(parms[0].port));
        intent.putExtra("add_id", parms[0].username);
        intent.putExtra("add_pw", parms[0].password);
        intent.putExtra("win_dvr", parms[0].win_dvr);
        intent.putExtra("add_serial", parms[0].serial);
        intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
        intent.putExtra("channel_enable", channel_enable);
        // The P2P caller value 100 is kept; other callers are passed on as 3.
        if (channel_picker == 100) {
            intent.putExtra("channel_picker", 100);
        } else {
            intent.putExtra("channel_picker", 3);
        }
        intent.putExtra("bLandScape", bLandscape);
        intent.putExtra("channelNum", parms[0].channelNum);
        Bundle mbundle = new Bundle();
        mbundle.putParcelable("playbackStream1", parms[0].playbackstream1);
        mbundle.putParcelable("playbackStream2", parms[0].playbackstream2);
        intent.putExtra("bundle", mbundle);
        if (parms[0].magicNum != null) {
            intent.putExtra("add_magic", parms[0].magicNum);
        } else {
            WebEye.NSLog.w("Listener", "magic number is null");
        }

        // Started for result so that onActivityResult can close this screen when playback returns
        // 1.
        startActivityForResult(intent,9999);
    }

    /**
     * Toggles the OSD flag.
     * @param view
     */
    public void btnOsd(View view) {
        // Only flips the flag; the label changes when the next frame or channel text is drawn.
        if (bOsd == true) {
            bOsd = false;
        } else {
            bOsd = true;
        }
    }

    /**
     * Log
     * @param view
     */

    public void btnLog(View view){
        // Marks a sub-screen so that onPause does not finish, then shows dialog 0.
        is_sub_view = true;
        showDialog(0);
    }

    /**
     * Creates the log type selection dialog.
     * @param id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 lists log types. The chosen item's text goes to the log screen as add_action
        // along with the connection extras. Other ids return null.
        if (id == 0) {
            return new AlertDialog.Builder(mypoint)
                    .setItems(R.array.logtype, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] items = getResources().getStringArray(R.array.logtype);
                            Intent intent = new Intent(ChannelPickerB_Single.this.mypoint, ActLog.class);
                            intent.putExtra("add_ip", parms[0].address);
                            intent.putExtra("add_port", Integer.toString(parms[0].port));
                            intent.putExtra("add_id", parms[0].username);
                            intent.putExtra("add_pw", parms[0].password);
                            intent.putExtra("win_dvr", parms[0].win_dvr);
                            intent.putExtra("add_serial", parms[0].serial);
                            intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
                            intent.putExtra("add_action",items[which]);
                            startActivity(intent);
                        }

                    }).create();
        }

        return null;
    }

    /**
     * Opens the stream selection, or stops PTZ in PTZ mode.
     * @param view
     */
    public void btnStream(View view) {
        // Normal mode opens stream selection. In PTZ mode this button reads Close and leaves PTZ.
        if (PTZmode == 3) {
        	setLayout(31);
        } else if (PTZmode == 4) {
            ptzButtonClicked = 0;
            PTZStop();
        }
    }


    public void btnEncType1(View view) {
        // Stream 0 is only allowed in the single normal view, with a known first stream, and when
        // it is not already selected; otherwise a not-available dialog is shown. Either way the
        // layout returns to normal.
        if (division != 1 || PTZmode != 3
        		|| streams1 == null || streams1.length <= 0 || streams1[0] == null ||
        		stream_num == 0) {
    		WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
    		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
    		alert_dialog.show();

        } else {
        	ShowProgress(division);
        	streamChange(0, 1, true);
        }
        btnStreamCancel(null);
    }

    public void btnEncType2(View view) {
        // Same checks for stream 1; the list must have at least two entries.
        if (division != 1 || PTZmode != 3
        		|| streams1 == null || streams1.length <= 1 || streams1[1] == null ||
        		stream_num == 1) {
    		WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
    		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
    		alert_dialog.show();

        } else {
        	ShowProgress(division);
        	streamChange(1, 1, true);
        }
        btnStreamCancel(null);
    }

    public void btnEncType3(View view) {
    	// JPEG (stream 2) is refused on the texture path. On the bitmap path it follows the same
    	// checks as the other two buttons.
    	if (use_hw_decoder == 0) {
            AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
    		alert_dialog.show();
    		return;

    	} else {
    		 if (division != 1 || PTZmode != 3
    		        		|| streams1 == null || streams1.length <= 2 || streams1[2] == null ||
    		        		stream_num == 2) {
    		        		WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
    		        		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		        		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    		        			@Override
    		        			public void onClick(DialogInterface dialog, int which) {
    		        				dialog.dismiss();
    		        			}
    		        		});
    		        		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
    		        		alert_dialog.show();

    		        } else {
    		        	ShowProgress(division);
    		        	streamChange(2, 1, true);
    		        }

    	}

        btnStreamCancel(null);
    }


    /**
     * Returns to the normal layout, which also refreshes the stream button text.
     */
    public void btnStreamCancel(View view) {
        setLayout(30);
    }

    /**
     * Fills the given surface with black through a temporary EGL context.
     */
    private void clearSurface(SurfaceTexture surfaceTexture) {
        // Chooses an 8-bit RGBA config for ES 2, makes the window surface current, clears once and
        // swaps, then releases the surface, the context and the display in that order, so nothing
        // stays bound to the texture.
        if (surfaceTexture == null) return;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        EGLConfig[] configs = new EGLConfig[1];
        // The attribute list ends at the first EGL_NONE; the trailing 0 and EGL_NONE are not read.
        int[] configSpec =
                new int[]{
                        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, EGL10.EGL_NONE
                };
        egl.eglInitialize(eglDisplay, null);
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, new int[1]);
        EGLConfig eglConfig = configs[0];
        int[] contextAttrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);

        int[] surfaceAttrs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, surfaceAttrs);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        egl.eglSwapBuffers(eglDisplay, eglSurface);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }












    /**
     * Handles rotation in place. It resets the AI scroll arrows, resizes the video area, and in
     * PTZ mode switches the special panel between its wide and tall arrangement.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {//screen orientation change
        try {
            bAiOrientationChange = true;
            setAiScroll(newConfig.orientation);
            // Coming back to portrait from a forced landscape waits 300 ms (message 8), so the
            // layout is measured before resizing; other changes resize at once.
            if(use_hw_decoder == 0){
                if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                    handler.sendMessageDelayed(handler.obtainMessage(8),300);
                    bLandscape = false;
                }else{
                    changeTextureViewSize(videoLayout1, newConfig.orientation);
                }
            }else{
                // On the bitmap path an active zoom is reset; dZoomInit recomputes the rects for
                // the new view size.
                if(is_zoomed) {
                    dZoomInit();
                }
            }


            if( PTZmode == 4 ){
                // In landscape only special PTZ models keep their text labels. In portrait the
                // labels are hidden and the title bar returns.
                if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
                    if(layerPtzCtrl.specialPTZ){
                        showPTZTextControl( true , layerPtzCtrl.modelName , newConfig.orientation );
                        specialPTZUiset(true);
                    }else
                        showPTZTextControl( false , layerPtzCtrl.modelName , newConfig.orientation );
                }
                else{
                    showPTZTextControl( false , layerPtzCtrl.modelName , newConfig.orientation );
                    singleTitleBar.setVisibility(View.VISIBLE);

                    if(!layerPtzCtrl.specialPTZ)
                        tableJoystick.setVisibility(View.VISIBLE);
                    else
                        specialPTZUiset(false);
                }
            }
        }catch ( NullPointerException e ){
            e.printStackTrace();
        }catch ( Exception e){
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives the stream list for a monitor (through message 5) and stores it. In the single
     * normal view it labels the three stream buttons, then starts the chosen stream with
     * streamChange.
     */
    public void setStreamInfo(StreamInfo[] info, int count, int monNum) {
        if(info != null) {
            switch(monNum) {
                default:
                    streams1 = info;
                    break;
                case 2:
                    streams2 = info;
                    break;
                case 3:
                    streams3 = info;
                    break;
                case 4:
                    streams4 = info;
                    break;
            }
        }

        if (info != null) synchronized(info) {
            if(division == 1){
                if(PTZmode == 3 && info != null){
                    // At most three streams are labelled. The label is the stream name when a
                    // resolution map is present, otherwise strRes[resolution]; JPEG (encoding_type
                    // 3) gets a prefix. Example: resolution 11 at 15 fps gives strRes[11] followed
                    // by ' 15fps'.
                    for (int i = 0; (i < info.length && i < 3); i++) {
                        if (info[i] != null) {
                            String strResolution;
                            // use the stream name when a resolution map is present
                            if(layerliveCtrl[0] != null && layerliveCtrl[0].isResolutionMap == 1) {
                                strResolution = info[i].stream_name;
                            }else{
                                strResolution = strRes[info[i].resolution];
                            }
                            String encType = "";
                            if(info[i].encoding_type == 3){
                                encType = "JPEG " + strResolution + " " + info[i].frame_rate + "fps";
                            }else{
                                encType = strResolution + " " + info[i].frame_rate + "fps";
                            }
                            encTypeBtn[i].setText(encType);
                            encTypeBtn[i].refreshDrawableState();
                            // stream_no 1 and 2 are kept as the playback streams passed on by
                            // btnPlayback.
                            if (info[i].stream_no == 1) {
                                parms[0].playbackstream1 = info[i];
                            } else if (info[i].stream_no == 2) {
                                parms[0].playbackstream2 = info[i];
                            }
                        }
                        else
                            WebEye.NSLog.e("WebEye_ActMonitor", "Button init fail : NullPoint");

                    }
                    // The computed labels are then replaced by fixed names, so the buttons read
                    // high, low and JPEG.
                    encTypeBtn[0].setText(R.string.Stream_high);
                    encTypeBtn[1].setText(R.string.Stream_low);
                    encTypeBtn[2].setText("JPEG");
                }
            }
        }

        // After a login the default stream is chosen; later calls restart the current stream_num.
        if(division == 1){
            if(first_login == true){
                stream_num = getDefaultStreamInfo(monNum);
                streamChange(stream_num, monNum, true);
                first_login = false;
            }else{
                streamChange(stream_num, monNum, true);
            }
        }else{
            streamChange(getDefaultStreamInfo(monNum), monNum, true);
        }
    }

    private void setStreamBtnTxt() {
        Button btnStream = (Button)findViewById(R.id.btnstream);
        if (btnStream != null) {
            // A non-negative stream_num selects the label. A negative one shows StreamStr and
            // disables the button until a stream is chosen.
            if (stream_num >= 0) {
                switch (stream_num) {
                    case 0:
                        btnStream.setText(R.string.Stream_high);
                        break;
                    case 1:
                        btnStream.setText(R.string.Stream_low);
                        break;
                    case 2:
                        btnStream.setText("JPEG");
                        break;
                    default:
                        btnStream.setText("UNKNOWN");
                        break;
                }



                // On the P2P push-live screen without connect authorisation, the stream button
                // stays disabled.
                if(channel_picker == 100 && parms[0].win_dvr == 2) {
                    if (bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive)
                        btnStream.setEnabled(false);
                    else
                        btnStream.setEnabled(true);
                }
                else
                    btnStream.setEnabled(true);
            }
            else {
                btnStream.setText(StreamStr);//default stream
                btnStream.setEnabled(false);
            }
        }
    }
    private boolean isRelayOn(int nRelayIndex) {
        // Tests bit nRelayIndex of relayFlag. Example: relayFlag 5 (binary 101) with index 2 gives
        // flag 4, so relay 3 is on.
        long flag = 1 << nRelayIndex;
        return (relayFlag & flag) == flag;
    }
    private void showRelayMenu() {
        // With no relays, a message dialog is shown instead of the table.
        if (relayCount == 0) {
            String msg = "";
            if(Utility.this_pkname.equals("WG_KPS")){
                msg = getResources().getString(R.string.kps_msg_cant_relay_control);
            }
            else{
                msg = getResources().getString(R.string.msg_cant_relay_control);
            }
            Log.e("WebEye_ActMonitor", "configControl relayCount is 0 !!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);

            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(msg);
            builder.show();

            return;
        }

        // A second press hides the table. On the texture path, message 8 resizes the video area
        // 300 ms later because the free space changed.
        if (isRelayMenuShow ) {
            isRelayMenuShow = false;
            tableRelayControl.setVisibility(View.GONE);
            if(use_hw_decoder == 0) {
                handler.sendMessageDelayed(handler.obtainMessage(8),300);
            }
            return;
        }

        Log.i("WebEye_ActMonitor", "showRelayMenu()");

        // The table is built once and reused; later presses only show it.
        if (tableRelayControl == null) {
            switchArray.clear();
            tableRelayControl = findViewById(R.id.relayTableLayout);
            tableRelayControl.setStretchAllColumns(true);
            tableRelayControl.setShrinkAllColumns(true);
            tableRelayControl.setBackgroundColor(Color.WHITE);
            // two relays per row; an odd count leaves a single item in the last row
            boolean isSingleItem = false;
            int layoutCount;
            {
                // Row count for two relays per row. Example: 5 relays give 2 + 1 = 3 rows with a
                // single relay in the last row; 4 give 2 full rows; 1 gives one single row.
                if (relayCount < 2) {
                    layoutCount = relayCount;
                    isSingleItem = true;
                } else {
                    if (relayCount % 2 == 1) {
                        layoutCount = relayCount / 2;
                        layoutCount += 1;
                        isSingleItem = true;
                    } else {
                        layoutCount = relayCount / 2;
                        isSingleItem = false;
                    }
                }
            }

            for (int i = 0; i < layoutCount; i++) {
                TableRow tableRow = new TableRow(this);
                tableRow.setGravity(Gravity.CENTER);
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams
                        (TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableRowParams.setMargins(0, 10, 0, 10);
                tableRow.setLayoutParams(tableRowParams);
                tableRow.setBackgroundColor(Color.WHITE);
                // Each row holds two relays, except the last row when the count is odd.
                int repeat;
                if (isSingleItem) {
                    if ((i + 1) == layoutCount) {
                        repeat = 1;
                    } else {
                        repeat = 2;
                    }
                } else
                    repeat = 2;
                for (int j = 0; j < repeat; j++) {
                    TextView relayLbl = new TextView(this);
                    // Relay numbers are 2i+1 on the left and 2(i+1) on the right, 1-based.
                    // Example: row i = 1 holds relays 3 and 4.
                    int nRelayIndex = 1;
                    if(j == 1)
                        nRelayIndex = ((i + 1) * (j + 1)) ;
                    else
                        nRelayIndex = ( (i + 1) * 2 ) - 1;
                    relayLbl.setText(getString(R.string.Relay) + " " + nRelayIndex);
                    relayLbl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    relayLbl.setTextColor(Color.BLACK);
                    relayLbl.setPadding(Utility.dpToPx(20), 0, 0, 0);
                    tableRow.addView(relayLbl);

                    // relayFlag is 0-based, so relay n reads bit n - 1.
                    boolean relayStatus = isRelayOn(nRelayIndex - 1);

                    Switch switchControl = new Switch(this);
                    switchControl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    switchControl.setChecked(relayStatus);
                    // The switch id is the relay number, which the listener reads back.
                    switchControl.setId(nRelayIndex);
                    switchControl.setPadding(0,0,Utility.dpToPx(20),0);
                    switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // One change event can be skipped by setting skipSwitchEvent.
                            // Otherwise the change only records the relay number and on/off in
                            // relayNumber and relayAction.
                            if (skipSwitchEvent == true) {
                                skipSwitchEvent = false;
                                return;
                            }
                            int nIndex = buttonView.getId();
                            Log.v("WebEye_ActMonitor", "nIndex = " + nIndex);
                            relayNumber = (byte)nIndex;
                            if (isChecked) {
                                relayAction = 1;
                            } else {
                                relayAction = 0;
                            }
                        }
                    });
                    tableRow.addView(switchControl);
                    switchArray.add(switchControl);
                }

                tableRelayControl.addView(tableRow);
            }
        }
        tableRelayControl.setVisibility(View.VISIBLE);
        isRelayMenuShow = true;
        if(use_hw_decoder == 0) {
            handler.sendMessageDelayed(handler.obtainMessage(8),300);
        }

    }















    /**
     * Switches the screen to a layout code. The layout file is only inflated when the tens digit
     * changes, and the full code then sets which bars, panels and buttons are visible. Returns
     * false only for an unknown family; a repeated code returns true without doing anything.
     */
    private boolean setLayout(int ctrlMode) {
        if (layout_mode == ctrlMode) {
            WebEye.NSLog.d("WebEye_ActMonitor", "setLayout : same layout");
            return true;
        }
        int prevPortrait = this.getResources().getConfiguration().orientation;
        // Inflating replaces every view, so all view fields of that layout are looked up again
        // here.
        if (layout_mode / 10 != ctrlMode / 10) {
            switch (ctrlMode / 10) {
                case 4:
                    // draw tmp layout
                    setContentView(R.layout.multi_monitor);
                    // The four-way layout has no stream or title bars, so those fields become
                    // null.
                    stream_btn_layout = null;
                    singleTitleBar = null;
                    stream_cancel_layout = null;
                    singleBottomBar = null;
                    btndivision = findViewById(R.id.btndivision);
                    btnstream = null;
                    imageView1 = findViewById(R.id.imageView1);
                    imageView2 = findViewById(R.id.imageView2);

                    imageView3 = findViewById(R.id.imageView3);
                    imageView4 = findViewById(R.id.imageView4);
                    holder1 = imageView1.getHolder();
                    holder2 = imageView2.getHolder();
                    holder3 = imageView3.getHolder();
                    holder4 = imageView4.getHolder();
                    // Each SurfaceHolder reports to this activity's SurfaceHolder.Callback
                    // methods.
                    holder1.addCallback(this);
                    holder2.addCallback(this);
                    holder3.addCallback(this);
                    holder4.addCallback(this);

                    for (int i = 0; i < 1; i++) {
                        setRect(parms[i]);
                    }

                    // Draws the first state, with no frame yet, right after inflating.
                    displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
                    break;
                case 3:
                    // draw tmp layout
                    setContentView(R.layout.channel_picker_b_single);
                    stream_btn_layout = findViewById(R.id.stream_btn_layout);
                    singleTitleBar = findViewById(R.id.single_title_layout);
                    stream_cancel_layout = findViewById(R.id.stream_cancel_layout);
                    singleBottomBar = findViewById(R.id.single_bottom_layer);
                    btndivision = findViewById(R.id.btndivision);
                    btnstream = findViewById(R.id.btnstream);

                    encTypeBtn[0] = findViewById(R.id.btn_encType1);
                    encTypeBtn[1] = findViewById(R.id.btn_encType2);
                    encTypeBtn[2] = findViewById(R.id.btn_encType3);


                    buttonLayout1 = findViewById(R.id.button_layout1);
                    buttonLayout2 = findViewById(R.id.button_layout2);
                    buttonLayout3 = findViewById(R.id.button_layout3);
                    buttonLayout4 = findViewById(R.id.button_layout4);
                    buttonLayout5 = findViewById(R.id.button_layout5);
                    buttonLayout6 = findViewById(R.id.button_layout6);
                    buttonLayout7 = findViewById(R.id.button_layout7);
                    buttonLayout8 = findViewById(R.id.button_layout8);
                    buttonLayout9 = findViewById(R.id.button_layout9);
                    buttonLayout10 = findViewById(R.id.button_layout10);
                    buttonLayout11 = findViewById(R.id.button_layout11);
                    buttonLayout12 = findViewById(R.id.button_layout12);

                    btnAudioL = findViewById(R.id.btnAudioL);
                    btnAudioS = findViewById(R.id.btnAudioS);

                    text1 = findViewById(R.id.textView01);
                    text2 = findViewById(R.id.textView02);
                    text3 = findViewById(R.id.textView03);
                    text4 = findViewById(R.id.textView04);
                    text5 = findViewById(R.id.textView05);
                    text6 = findViewById(R.id.textView06);
                    text7 = findViewById(R.id.textView07);
                    text8 = findViewById(R.id.textView08);
                    text9 = findViewById(R.id.textView09);

                    btn1 = findViewById(R.id.Button01);
                    btn2 = findViewById(R.id.Button02);
                    btn3 = findViewById(R.id.Button03);
                    btn4 = findViewById(R.id.Button04);
                    btn5 = findViewById(R.id.Button05);
                    btn6 = findViewById(R.id.Button06);
                    btn7 = findViewById(R.id.Button07);
                    btn8 = findViewById(R.id.Button08);
                    btn9 = findViewById(R.id.Button09);

                    btnRelay = findViewById(R.id.btnRelay);
                    if (Utility.this_pkname.equals("WG_MARTEYE")) {
                        btnRelay.setVisibility(View.GONE);
                    }
                    btnRotation = findViewById(R.id.btnRotation);
                    btnPlayback = findViewById(R.id.btnPlayback);

                    // hide button
                    btnosd = findViewById(R.id.btnosd);
                    text1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    text3.setVisibility(View.GONE);
                    text5.setVisibility(View.GONE);

                    btnRelay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRelayMenu();
                        }
                    });
                    btnRotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bRotationClick = true;
                            requestOrientationChange();
                        }
                    });
                    buttonLayout12.setVisibility(View.VISIBLE);
                    btnPlayback.setVisibility(View.VISIBLE);
                    mySeekbar = findViewById(R.id.seekBar1);

                    imageView1 = findViewById(R.id.imageView1);
                    textureView1 = findViewById(R.id.single_video);
                    textureView1.setSwipeCallback(swipeCB);
                    videoLayout1 = findViewById(R.id.single_video_layout);
                    videoLayout1.setVisibility(View.GONE);
                    videoLayout1.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return textureView1.onTouch(v, event);
                        }
                    });

                    // Bitmap path: the SurfaceView is the video view and its rects are set now.
                    // Texture path: only the header texts are prepared, and only one package shows
                    // them.
                    if (use_hw_decoder != 0) {
                        imageView1.setVisibility(View.VISIBLE);
                        holder1 = imageView1.getHolder();
                        holder1.addCallback(this);
                        setRect(parms[0]);
                        displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
                    } else {
                        if (Utility.this_pkname.equals("WG_MARTEYE")) {
                            ChannelPickerHeader2 = findViewById(R.id.ChannelPickerHeader2);
                            divText = findViewById(R.id.text_divText);
                            timeText = findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";
                            divText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            ChannelPickerHeader2.setVisibility(View.VISIBLE);
                        } else {
                            ChannelPickerHeader2 = findViewById(R.id.ChannelPickerHeader2);
                            divText = findViewById(R.id.text_divText);
                            timeText = findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";
                            divText.setVisibility(View.GONE);
                            timeText.setVisibility(View.GONE);
                            ChannelPickerHeader2.setVisibility(View.GONE);
                        }
                    }
                    // The overlay view id depends on the decoder path.
                    if(use_hw_decoder != 0) {
                        aiBindingBoxView = findViewById(R.id.aiOverlayView);
                    }
                    else {
                        aiBindingBoxView = findViewById(R.id.aiOverlayViewHW);
                    }
                    aiBindingBoxView.setVisibility(View.VISIBLE);
                    btnAi = findViewById(R.id.btnAi);
                    initializeAiMenu();

                    aiScroll_layout = findViewById(R.id.scroll_layout);
                    aiLeft_arrow = findViewById(R.id.leftArrow);
                    aiRight_arrow = findViewById(R.id.rightArrow);
                    aiOverlay_scroll = findViewById(R.id.overlay_scroll);

                    // The AI strip's scroll range is only known after layout, so it is measured
                    // once in this listener.
                    aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Remove the listener to avoid being called multiple times
                            aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Calculate the scroll range
                            maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();

                            // Update arrows
                            setAiScroll(0);

                        }
                    });
                    // Each touch on the strip updates the arrows; returning false still lets the
                    // strip scroll.
                    aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setAiScroll(0);
                            return false;
                        }
                    });

                    // The P2P screen shows a back arrow on the division button.
                    if (channel_picker  == 100) {
                        btndivision.setImageResource(R.drawable.btn_arrow_left);
                    }
                    break;
                default:
                    WebEye.NSLog.e("WebEye_ActMonitor", "setLayout : wrong argument~!! " + ctrlMode);
                    return false;
            }
        }

        if (cnt_channel ==1) {
            btndivision.setVisibility(View.VISIBLE);
        }

        switch (ctrlMode) {
            // Normal view: title and bottom bar shown, stream and PTZ panels hidden. The PTZ
            // button is enabled only when the live parser reports PTZ support; the mic and sound
            // icons follow mic_check and audio_check.
            case 30:
                stream_btn_layout.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.VISIBLE);
                stream_cancel_layout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.VISIBLE);
                aiScroll_layout.setVisibility(View.VISIBLE);
                buttonLayout12.setVisibility(View.VISIBLE);
                btnPlayback.setVisibility(View.VISIBLE);

                if (Utility.this_pkname.equals("WG_MARTEYE")) {
                    ChannelPickerHeader2.setVisibility(View.VISIBLE);
                }

                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);

                if (layerliveCtrl[0] != null) {
                    btn1.setEnabled(layerliveCtrl[0].bSupportPTZ);
                    if(layerliveCtrl[0].bSupportPTZ) {
                        btn1.setImageResource(R.drawable.btn_ptz);
                    }
                    else {
                        btn1.setImageResource(R.drawable.btn_ptz_disable);
                    }
                }
                else {
                    btn1.setEnabled(false);
                    btn1.setImageResource(R.drawable.btn_ptz_disable);
                }

                btn2.setImageResource(R.drawable.btn_snapshot);

                if (mic_check == 1) {
                    btn3.setImageResource(R.drawable.btn_mic_on);
                } else {
                    btn3.setImageResource(R.drawable.btn_mic_off);
                }

                btn4.setImageResource(R.drawable.btn_live_pb);
                buttonLayout4.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);


                if (audio_check == 1) {
                    btn5.setImageResource(R.drawable.btn_sound_on);
                }else {
                    btn5.setImageResource(R.drawable.btn_sound_off);
                }
                btn5.setVisibility(View.VISIBLE);

                buttonLayout6.setVisibility(View.GONE);
                btn6.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);

                //layer 7
                buttonLayout7.setVisibility(View.GONE);

                //layer 8
                buttonLayout8.setVisibility(View.GONE);

                //layer 9
                buttonLayout9.setVisibility(View.GONE);

                setStreamBtnTxt();
                break;

            // Stream selection: the stream buttons and a cancel bar replace the title and bottom
            // bar.
            case 31:
                stream_btn_layout.setVisibility(View.VISIBLE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.VISIBLE);
                singleBottomBar.setVisibility(View.GONE);
                aiScroll_layout.setVisibility(View.GONE);
                specialPtzlayout.setVisibility(View.GONE);

                setStreamBtnTxt();

                break;

            // PTZ view. Standard models get the joystick table with repeat listeners, and the case
            // ends at the break after that block. Special models skip it and use the bottom preset
            // buttons set up below it.
            case 32:
                if (!layerPtzCtrl.specialPTZ) {
                    setPtzLayout(true);
                    // default setting..
                    btnPtzZF.callOnClick();

                    // The zoom/focus tab is clicked first as a default, then the tab that was
                    // active before is clicked again.
                    if (ptzAlias == 1) {
                        btnPtzZF.callOnClick();
                    } else if (ptzAlias == 2) {
                        btnPtzPRESET.callOnClick();
                    } else if (ptzAlias == 3) {
                        btnPtzAUX.callOnClick();
                    }

                    singleBottomBar.setVisibility(View.GONE);
                    aiScroll_layout.setVisibility(View.GONE);
                    // The preset and aux menus are rebuilt from the parser's lists on each entry.
                    // Empty lists leave them null, so the popup button shows a toast.
                    if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                        if (layerPtzCtrl.presetList != null && layerPtzCtrl.presetList.length > 0) {
                            menuPreset = null;
                            InitPtzPreset(layerPtzCtrl.presetList.length);
                        } else {
                            menuPreset = null;
                        }
                        if (layerPtzCtrl.auxList != null && layerPtzCtrl.auxList.length > 0) {
                            menuAux = null;
                            InitPtzAux(layerPtzCtrl.auxList.length);
                        } else {
                            menuAux = null;
                        }
                    }
                    // Each held joystick button calls onClick repeatedly through RepeatListener,
                    // and OnRelease when it is let go. A repeat raises PTZ_range by 4 (24, 28, ...
                    // 60, 64, then 64) and sends the direction; release sends the stop command and
                    // puts the speed back to 20.
                    btnLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Left lowers the pan value to 64 - PTZ_range, with tilt at 64. The
                            // flag makes only the first repeat send the start step.
                            Joystick_PenTilt(bPTZCmdLeft, 64 - PTZ_range, 64);
                            bPTZCmdLeft = true;

                            // The label shows the direction arrow and the current speed out of 64.
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    txtzoom.setText("←");
                                    txtzoom.setTextColor(Color.BLUE);

                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            // The stop command uses the same arguments for every direction.
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdLeft = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // The labels are restored for whichever tab is active.
                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {

                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));

                    btnUP.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Up raises tilt: pan 64, tilt 64 + PTZ_range.
                            Joystick_PenTilt(bPTZCmdUp, 64, 64 + PTZ_range);
                            bPTZCmdUp = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    txtzoom.setText("↑");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdUp = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Right raises pan to 64 + PTZ_range, with tilt at 64.
                            Joystick_PenTilt(bPTZCmdRight, 64 + PTZ_range, 64);
                            bPTZCmdRight = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("→");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdRight = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnDOWN.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Down lowers tilt to 64 - PTZ_range, with pan at 64.
                            Joystick_PenTilt(bPTZCmdDown, 64, 64 - PTZ_range);
                            bPTZCmdDown = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↓");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdDown = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnUPLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Up-left moves both axes: pan 64 - range, tilt 64 + range. Example:
                            // range 28 gives 36 and 92.
                            Joystick_PenTilt(bPTZCmdUpleft, 64 - PTZ_range, 64 + PTZ_range);
                            bPTZCmdUpleft = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↖");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdUpleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnUPRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Up-right sets both axes to 64 + range.
                            Joystick_PenTilt(bPTZCmdUpright, 64 + PTZ_range, 64 + PTZ_range);
                            bPTZCmdUpright = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↗");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdUpright = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnDOWNLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Down-left sets both axes to 64 - range.
                            Joystick_PenTilt(bPTZCmdDownleft, 64 - PTZ_range, 64 - PTZ_range);
                            bPTZCmdDownleft = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↙");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdDownleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Down-right: pan 64 + range, tilt 64 - range.
                            Joystick_PenTilt(bPTZCmdDownright, 64 + PTZ_range, 64 - PTZ_range);
                            bPTZCmdDownright = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↘");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdDownright = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnPtz1.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            // The cap is checked before adding. From 10 in steps of 8 the values
                            // are 18, 26, 34, 42, 50, 58, and the next repeat sets 64.
                            if (ptz_buffer + 8 >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 8;

                            int ret;
                            // Tele is zoom (action 2) above 64. The first repeat sends the start
                            // step before the move step.
                            if (!bPTZCmdTele) {
                                ret = layerPtzCtrl.doAction(2, 0, 64 + ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(2, 1, 64 + ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdTele = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz1.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(2, 2, 64, 64 + ptz_buffer);

                            // Release stops the zoom and returns the speed to 10.
                            ptz_buffer = 10;
                            bPTZCmdTele = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    // Wide is zoom below 64 by ptz_buffer, with the same stepping as tele.
                    btnPtz2.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (ptz_buffer + 8 >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 8;

                            int ret;
                            if (!bPTZCmdWide) {
                                ret = layerPtzCtrl.doAction(2, 0, 64 - ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(2, 1, 64 - ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdWide = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz2.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(2, 2, 64, 64 - ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdWide = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    btnPtz3.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            // Near is focus (action 3) above 64. Focus steps by 2, and the cap is
                            // checked before adding: from 10 the values are 12, 14 ... 64, then
                            // stay at 64.
                            if (ptz_buffer >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 2;

                            int ret;
                            if (!bPTZCmdNear) {
                                ret = layerPtzCtrl.doAction(3, 0, 64 + ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(3, 1, 64 + ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdNear = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz3.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(3, 2, 64, 64 + ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdNear = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    // Far is focus below 64, with the same stepping as near.
                    btnPtz4.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (ptz_buffer >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 2;

                            int ret;
                            if (!bPTZCmdFar) {
                                ret = layerPtzCtrl.doAction(3, 0, 64 - ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(3, 1, 64 - ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdFar = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz4.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(3, 2, 64, 64 - ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdFar = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    break;
                }

                // special PTZ models use the preset button panel
                buttonLayout11.setVisibility(View.GONE);
                // Special models: the bottom bar holds numbered preset buttons named from
                // presetList, and the special panel is laid out tall in portrait (orientation 1)
                // and wide otherwise.
                buttonLayout12.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.VISIBLE);
                specialPtzlayout.setVisibility(View.VISIBLE);
                if (prevPortrait == 1) {
                    specialPTZUiset(false);
                } else {
                    specialPTZUiset(true);
                }
                buttonLayout4.setVisibility(View.VISIBLE);
                buttonLayout6.setVisibility(View.VISIBLE);

                // Six buttons use the first six preset names, so presetList must hold at least six
                // entries here, and nine for the model checked below.
                btn1.setEnabled(true);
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

                // The model checked here has three more buttons and names.
                if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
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

                // Orientation 2 is landscape; there the text labels are shown for special models,
                // otherwise they are hidden.
                if (prevPortrait == 2) {
                    if (layerPtzCtrl.specialPTZ)
                        showPTZTextControl(true, layerPtzCtrl.modelName, prevPortrait);
                } else {
                    showPTZTextControl(false, layerPtzCtrl.modelName, prevPortrait);
                }

                // In PTZ mode the stream button closes PTZ (see btnStream).
                btnstream.setText(R.string.Close);
                break;

            // Maximised: every bar and panel is hidden so only the video remains.
            case 33:
                specialPtzlayout.setVisibility(View.GONE);
                stream_btn_layout.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                aiScroll_layout.setVisibility(View.GONE);
                if (Utility.this_pkname.equals("WG_MARTEYE")) {
                    ChannelPickerHeader2.setVisibility(View.GONE);
                }
                break;
        }

        // Recorded only after a successful switch, so the early return in later calls compares
        // against what is actually shown.
        layout_mode = ctrlMode;

        return true;
    }











    /**
     * Sizes the spacer views above and below the texture. In portrait the video gets a 16:9 height
     * from the texture width and the rest is split equally. Example: width 1080 gives 1080 / 16 =
     * 67, times 9 = 603, and an 1800-pixel layout leaves 598 above and below. In landscape there
     * are no spacers and bLandscape is set.
     */
    private void changeTextureViewSize(FrameLayout singleLayout, int orientation) {
        TextView textspaceTop = findViewById(R.id.videospaceTop);
        TextView textspaceBottom = findViewById(R.id.videospaceBottom);

        int nheight;
        int nmargin;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 영상전체가 나오게끔
            TextureView textureView = findViewById(R.id.single_video);
            nheight = (textureView.getWidth() / 16) * 9;
            nmargin = (singleLayout.getMeasuredHeight() - nheight) / 2;

            textspaceTop.setHeight(nmargin);
            textspaceBottom.setHeight(nmargin);
        } else {
            nmargin = 0;
            textspaceTop.setHeight(nmargin);
            textspaceBottom.setHeight(nmargin);
            if(!bLandscape){
                bLandscape = true;
            }
        }
    }

    //Rotation button 대응
    private void requestOrientationChange() {

        // With auto-rotate on, the sensor decides and manual rotation is refused; the toast only
        // shows when the rotation button asked.
        int autoRotateOn = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotateOn == 1) {
            if (bRotationClick) {
                bRotationClick = false;
                Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Otherwise the requested orientation flips between portrait and landscape.
        Configuration cfg = getResources().getConfiguration();

        //현재 수직화면
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //수평화면으로 요청
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //수평화면
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }



    //1.text기반 ptz control
    private void showPTZTextControl(boolean bShow, String modelname, int Calculation_type) {
        // Calculation_type is an orientation: 2 (landscape) lets the buttons stretch, and other
        // values keep their image bounds.
        try {
            if(Calculation_type == 2) {
                btn1.setAdjustViewBounds(false);
                btn2.setAdjustViewBounds(false);
                btn3.setAdjustViewBounds(false);
                btn4.setAdjustViewBounds(false);
                btn5.setAdjustViewBounds(false);
                btn6.setAdjustViewBounds(false);
                btn7.setAdjustViewBounds(false);
                btn8.setAdjustViewBounds(false);
                btn9.setAdjustViewBounds(false);
            }else{
                btn1.setAdjustViewBounds(true);
                btn2.setAdjustViewBounds(true);
                btn3.setAdjustViewBounds(true);
                btn4.setAdjustViewBounds(true);
                btn5.setAdjustViewBounds(true);
                btn6.setAdjustViewBounds(true);
                btn7.setAdjustViewBounds(true);
                btn8.setAdjustViewBounds(true);
                btn9.setAdjustViewBounds(true);
            }
            // Shows or hides the preset name labels; three more labels exist only for the model
            // named in the check.
            if (bShow) {
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
                text4.setVisibility(View.VISIBLE);
                text5.setVisibility(View.VISIBLE);
                text6.setVisibility(View.VISIBLE);

                if (modelname == null) return;

               if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                    text7.setVisibility(View.VISIBLE);
                    text8.setVisibility(View.VISIBLE);
                    text9.setVisibility(View.VISIBLE);
                }
            } else {
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);

                if (modelname == null) return;

                if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                    text7.setVisibility(View.GONE);
                    text8.setVisibility(View.GONE);
                    text9.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //regionSpecialPtz
    private void specialPTZUiset(boolean bspecialLandscape) {
        // Does nothing unless the special panel is visible. Landscape puts its parts side by side
        // and hides the lower half; portrait stacks them.
        if (specialPtzlayout.getVisibility() != View.VISIBLE) return;

        if (bspecialLandscape) {
            single_bottom_special_layer_bottom.setVisibility(View.GONE);
            specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
            specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
        }
    }


    /**
     * Only for the connected model named in the check. Each value is read as a decimal and sent in
     * tenths; for example 23.5 becomes 235. Empty, '.', '.0' and '0.0' are rejected with a toast.
     */
    public void btnSpecialPtzSet(View v) {
        if (layerPtzCtrl == null || !layerPtzCtrl.isConnected) return;
        if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") != 0) return;
        String strX, strY;
        strX = specialedit1.getText().toString();
        if (strX.equals("") || strX.equals(".") || strX.equals(".0") || strX.equals("0.0")) {
            Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        float dispX = Float.valueOf(strX);
        int xpos = (int) (dispX * 10);

        strY = specialedit2.getText().toString();
        if (strY.equals("") || strY.equals(".") || strY.equals(".0") || strY.equals("0.0")) {
            Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        float dispY = Float.valueOf(strY);
        int ypos = (int) (dispY * 10);

        // A send failure resets the PTZ session.
        if (layerPtzCtrl.requestSetPos(xpos, ypos) != 0) {
            ptzReset();
        }
    }
    //endregion

    private void streamChange(int num, int monNum, boolean b_startSevice) {
        // Switches monitor monNum to stream index num. In the four-way layout it reconnects that
        // monitor with streams2's entry. In the single view it picks stream_num, greys that button
        // and, only in normal mode with a known list, restarts the live service with that stream
        // and resets zoom.
        Log.d("WebEye_ActMonitor", "streamChange [" + monNum + "][" + num + "]");

        if (division == 4) {
            // 4대면 연결을 끊고?? 다시 서비스를 하는 방식으로 해보자.
            layerliveCtrl[0].onDisconnect();	// 모든 채널 연결 끊기

            parms[monNum - 1].setStreamInfo(streams2[num]);
            layerliveCtrl[monNum - 1].setDivision(division);
            setRect(parms[monNum - 1]);

            if (b_startSevice)
                layerliveCtrl[monNum - 1].startService(parms[monNum - 1]);
            else
                layerliveCtrl[monNum - 1].changeService(parms[monNum - 1]);
        } else if (monNum == 1) {
            try {
                layerliveCtrl[0].setDivision(division);
                // Indices outside the three stream buttons are ignored.
                if (num < 0 || num >= encTypeBtn.length) return;
                if (use_hw_decoder == 0) {
                    // With LIVE_RESOLUTION_SETTING 2 on the texture path, any request above 0
                    // becomes stream 1. Example: num 2 gives stream_num 1.
                    if (nLiveResolution == 2) {
                        if (encTypeBtn.length >= 2 && num > 0) {
                            stream_num = 1;
                        } else {
                            stream_num = num;
                        }
                    } else {
                        stream_num = num;
                    }
                } else {
                    stream_num = num;
                }

                for (int i = 0; i < encTypeBtn.length; i++) {
                    if (i == stream_num) encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton_disable);
                    else encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton);
                }

                if (stream_num == -1) return;
                // An index past the end of the list is clamped to the last stream.
                if (stream_num >= streams1.length) stream_num = streams1.length - 1;
                if ((division == 1) && (streams1 != null) && (streams1.length > 0)
                        && (PTZmode == 0x03) && (streams1[0] != null)) {
                    parms[0].setStreamInfo(streams1[stream_num]);

                    setStreamBtnTxt();
                    // The title is only rewritten when the view is not maximised.
                    if (!bMaximum) {
                        String strText = getString(R.string.Channel_) + parms[0].channelNum;
                        myTV.setText(strText);
                    }
                    setRect(parms[0]);
                    Log.d("WebEye_ActMonitor", "stream_change : startService " + parms[0].channelNum + " conn " + parms[0].connectionNumber );
                    layerliveCtrl[0].startService(parms[0]);
                    // Zoom is reset when source rects exist; otherwise it stays off.
                    if(src1 != null){
                        dZoomInit();
                    }else
                        dZoom_useable = false;
                }
            } catch (Exception e) {
                Log.e("WebEye_ActMonitor", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
            }
        }
    }

    private void FillChannelText(int chno, int nNovideo) {
        // Writes the channel name and status into the channel bar. Status 1, 2 and 3 add no video,
        // cannot use or disabled; the WG_KPS package draws status images instead of text. The name
        // comes from Utility.aryChname when it has a non-empty entry, otherwise the default label
        // plus the number.
        try {
            TextView ch_infobar = findViewById(R.id.singleChannelText);
            if (ch_infobar != null) {
                String strText;
                // Channel numbers below 1 skip the name table.
                if ((chno - 1) < 0) {
                    strText = mypoint.getString(R.string.Channel_)+chno;
                }else {

                    if ((Utility.aryChname.length > (chno - 1)) && (Utility.aryChname[chno - 1] != null)) {
                        strText = Utility.aryChname[chno - 1].toString();
                    } else {
                        strText = mypoint.getString(R.string.Channel_) + chno;
                    }
                    if (strText.equals(""))
                        strText = mypoint.getString(R.string.Channel_) + chno;
                }
                if(Utility.this_pkname.equals("WG_KPS")){
                    singleDrawNovideo(nNovideo);
                    ch_infobar.setText(strText);
                } else if (nNovideo == 1) {
                    strText += (" / " + getString(R.string.NoVideo));
                    ch_infobar.setText(strText);
                } else if (nNovideo == 2) {
                    strText += (" / " + getString(R.string.CannotUse));
                    ch_infobar.setText(strText);
                } else if (nNovideo == 3) {
                    strText += (" / " + getString(R.string.settings_disabled));
                    ch_infobar.setText(strText);
                } else{
                    ch_infobar.setText(strText);
                }
                // With OSD off the bar is cleared after the text was set.
                if(!bOsd){ ch_infobar.setText(""); }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void singleDrawNovideo(int nNovideo) {

        // Swaps between the video and a status image for the WG_KPS package. Status 1 shows no
        // video, 2 cannot use and 3 disabled; other values bring the video back on the texture
        // path. Zoom on the texture is switched off while an image is shown.
        Bitmap tempBMP = null;

        if(use_hw_decoder == 0){
            if(imgview_single.getVisibility() == View.GONE){
                textureView1.setVisibility(View.INVISIBLE);
                imgview_single.setVisibility(View.VISIBLE);
            }
            if(nNovideo == 1) {
                textureView1.mSupportsZoom = false;
                tempBMP =  Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
            } else if(nNovideo == 2) {
                textureView1.mSupportsZoom = false;
                tempBMP =  Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
            } else if(nNovideo == 3) {
                textureView1.mSupportsZoom = false;
                tempBMP = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
            } else {
                textureView1.mSupportsZoom = true;
                if(imgview_single.getVisibility() == View.VISIBLE) {
                    textureView1.setVisibility(View.VISIBLE);
                    imgview_single.setVisibility(View.GONE);
                }
            }
            imgview_single.setImageBitmap(tempBMP);
        } else {
            // On the bitmap path the image view is shown every time, and a status other than 1 to
            // 3 clears its image.
            if(imgview_single.getVisibility() == View.GONE){
                imgview_single.setVisibility(View.VISIBLE);
            }
            if(nNovideo == 1) {
                tempBMP =  Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
            } else if(nNovideo == 2) {
                tempBMP =  Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
            } else if(nNovideo == 3) {
                tempBMP = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
            }
            imgview_single.setImageBitmap(tempBMP);
            if (single_load == false) {
                single_load = true;
            }
        }
    }

    private void ServiceStopAll() {
        // Disconnects every live controller (one slot), then resets the title to the current
        // channel unless the view is maximised.
        for (int i = 0; i < 1; i++)
        {
            if (layerliveCtrl[i] != null) {
                layerliveCtrl[i].onDisconnect();
            }
        }

        if (division == 4)
        {
            String strText =  getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[0].channelNum;
            myTV.setText(strText);
        }
        else
        {
            if (!bMaximum)
            {
                String strText =  getString(R.string.Channel_) + parms[0].channelNum;
                myTV.setText(strText);
            }
        }
    }

    // 1분할과 4분할 사이를 전환
    void ChangeOneDivision(int selch)
    {
        // Toggles between the single and four-way layouts. Going to one view drops the connection
        // and shows the chosen channel. Going to four aligns the channel to the first of its group
        // of four and restarts the stream or requests stream info.
        ImageButton btn;
        Log.d("WebEye_ActMonitor", "ChangeOnDivision from " + division);

        if (division == 4)
        {
            division = 1;
            bReconnect = true;
            DisconnectAll(true);

            // 0x1e is 30, the single normal layout.
            setLayout(0x1e);

            src1 = null;
            src2 = null;
            src3 = null;
            src4 = null;
            dst1 = null;
            dst2 = null;
            dst3 = null;
            dst4 = null;

            // A channel of 0 keeps the current one.
            if (selch != 0) parms[0].channelNum = selch;
            String strText =  getString(R.string.Channel_) + parms[0].channelNum;
            myTV.setText(strText);

            // PTZ stays disabled until onPTZEnable reports support.
            btn = findViewById(R.id.Button01);
            btn.setEnabled(false);
            btn.setImageResource(R.drawable.btn_ptz_disable);
        }
        else if (division == 1)
        {
            division = 4;
            dZoom_useable = false;
            if (layerliveCtrl[0] != null)
            {
                // Aligns to the first channel of its group: channel 7 gives 7 - (6 mod 4) = 5, and
                // channel 5 stays 5.
                parms[0].channelNum -= (parms[0].channelNum - 1) % 4;
                // A controller that has parameters is reconnected; otherwise only stream info is
                // requested.
                if (layerliveCtrl[0].webeyeParm != null) {
                    layerliveCtrl[0].onDisconnect();
                    startService(parms[0]);
                }
                else {
                    layerliveCtrl[0].requestStreamsInfo();
                }
            }
            else
            {
                WebEye.NSLog.w("WebEye_ActMonitor", "isNetError(null) : Reconnect~!!");
                startService(parms[0]);
            }

            // 0x28 is 40, the four-way layout.
            setLayout(0x28);

            src1 = null;
            src2 = null;
            src3 = null;
            src4 = null;
            dst1 = null;
            dst2 = null;
            dst3 = null;
            dst4 = null;

            displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);

            String strText =  getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[3].channelNum;
            myTV.setText(strText);
            // Forgets the stream so the next setStreamInfo picks a default.
            stream_num = -1;
        }
    }


    private int getDefaultStreamInfo(int monNum)
    {
        // Chooses a starting stream. Monitors 2 to 4 take the last of streams 1 and 2 whose
        // resolution code is not above stream 0's; for example codes 11, 9, 11 give 2. Monitor 1
        // takes the LIVE_RESOLUTION_SETTING preference. With no list yet, stream info is requested
        // and 0 returned.
        int r = 0;
        switch (monNum)
        {
            case 2:
                if ((streams2 != null) && (streams2.length > 0))
                {
                    for (int i=1; i<streams2.length; i++)
                    {
                        if (i < 3) {
                            if ((streams2[i] != null) && (streams2[0].resolution >= streams2[i].resolution)) r = i;
                        }
                    }
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;

            case 3:
                if ((streams3 != null) && (streams3.length > 0))
                {
                    for (int i=1; i<streams3.length; i++)
                    {
                        if (i < 3) {
                            if ((streams3[i] != null) &&(streams3[0].resolution >= streams3[i].resolution)) r = i;
                        }
                    }
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;

            case 4:
                if ((streams4 != null) && (streams4.length > 0))
                {
                    for (int i=1; i<streams4.length; i++)
                    {
                        if (i < 3) {
                            if ((streams4[i] != null) && (streams4[0].resolution >= streams4[i].resolution)) r = i;
                        }
                    }
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;

            default:
                if ((streams1 != null) && (streams1.length > 0))
                {
                    // The preference is also kept in nLiveResolution for streamChange.
                    r = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
                    nLiveResolution = r;
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;
        }
        return r;
    }


    private void PTZStop()
    {
        // Leaves PTZ mode: disconnects the parser but keeps the object, hides the special panel,
        // and returns to the normal layout and title.
        PTZmode = 3;

        if (layerPtzCtrl != null) {
            layerPtzCtrl.Disconnect();
        }

        if (specialPtzlayout != null) {
            specialPtzlayout.setVisibility(View.GONE);
        }

        setLayout(0x1e);
        String strText =  getString(R.string.Channel_) + parms[0].channelNum;
        myTV.setText(strText);

    }







	
	








	private String createExternalStoragePublicPicture(boolean bShowToast) {	// photo save function
		// Saves the last decoded frame as a JPEG in the app's folder under Pictures and returns
		// its path. The name is the address (win_dvr 0) or the alias, then _Ch, the channel and a
		// yyMMddHHmmss stamp.
		File file = null;

		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); // Get the path to the Pictures directory

		SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmmss");
		Date cur_Date = new Date();
		StringBuffer curdate = new StringBuffer();
		formatter.format(cur_Date, curdate, new FieldPosition(0));

		String saveFileName;
		if(parms[0].win_dvr == 0){
			saveFileName = parms[0].address.trim() +"_"+"Ch" + parms[0].channelNum +"_"+curdate+".jpg";
		}
		else{
			saveFileName = parms[0].alias.trim()+"_"+"Ch" + parms[0].channelNum  +"_"+curdate+".jpg";	
		}

		File mediaAllStorageDir = new File (path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
		path.mkdirs() ;
		mediaAllStorageDir.mkdir();	
		
		file = new File(mediaAllStorageDir, saveFileName); // Get a file name for the photo.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				// The short side of the frame is doubled: wider than twice the height doubles the
				// height, and taller than wide doubles the width. Example: 704 by 240 becomes 704
				// by 480.
				synchronized (image) {

					int width = image.getWidth();
					int height = image.getHeight();
					boolean bSized = false;

					if (width > height * 2) {
						height = height * 2;
						bSized = true;
					}
					if (width < height) {
						width = width * 2;
						bSized = true;
					}
					if (bSized) {
						Bitmap resize = Bitmap.createScaledBitmap (image, width, height, true);
						resize.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();
				
					// With a toast the shutter sound plays, and the file is announced to the media
					// scanner in two ways, by broadcast and by MediaScannerConnection.
					if (bShowToast) { // When saving photos is an album (Toast message) print
						pool.play(sound_id, 1, 1, 0, 0, 1);
						
						String show_text = getString(R.string.The_screen_is_saved_in_the_photo_album);
						String show_text2 = "\n" +  mediaAllStorageDir;
						String show_text3 = show_text + show_text2;
						
				        final Toast alertToast = Toast.makeText(getApplicationContext(), show_text3, Toast.LENGTH_LONG);
				        alertToast.show();	

						sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					
						MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								
							public void onScanCompleted(String path, Uri uri) {
								}
							});
					}
				}
			}			
			catch(Exception e1){
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e1);
				bos.close();
			}
		}
		catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}

		return file.toString();
	}

	private String createExternalStoragePublicPictureHwdecode(boolean bShowToast){
		// Same as createExternalStoragePublicPicture, but takes the frame from the TextureView's
		// current content; btnBottom2 uses it when use_hw_decoder is 0.
		File file = null;
		File path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) ; // Get the path to the Pictures directory
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmmss");
		Date cur_Date = new Date();
		StringBuffer curdate = new StringBuffer();
		formatter.format(cur_Date, curdate, new FieldPosition(0));

		String saveFileName;
		if(parms[0].win_dvr == 0){
			saveFileName = parms[0].address.trim() +"_"+"Ch" + parms[0].channelNum +"_"+curdate+".jpg";
		}
		else{
			saveFileName = parms[0].alias.trim()+"_"+"Ch" + parms[0].channelNum  +"_"+curdate+".jpg";	
		}
	
		File mediaAllStorageDir = new File (path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
			
		path.mkdirs() ;
		mediaAllStorageDir.mkdir();	
		
		file = new File(mediaAllStorageDir, saveFileName);// Get a file name for the photo.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// getBitmap returns a new bitmap holding the current texture content.
			Bitmap image = textureView1.getBitmap();
			
			try {
				synchronized (image) {
					
				int width = image.getWidth();
				int height = image.getHeight();
				boolean bSized = false;
				
					if (width > height * 2) {
						height = height * 2;
						bSized = true;
					}
					if (width < height) {
						width = width * 2;
						bSized = true;
					}
					if (bSized) {
						Bitmap resize = Bitmap.createScaledBitmap(image, width, height, true);
						resize.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					
					bos.flush();
					bos.close();
						
					if (bShowToast) { // When saving photos is an album (Toast message) print
						pool.play(sound_id, 1, 1, 0, 0, 1);
						
						String show_text =getString(R.string.The_screen_is_saved_in_the_photo_album);
						String show_text2 = "\n" +  mediaAllStorageDir;
						String show_text3 = show_text + show_text2;
						
						final Toast alertToast = Toast.makeText(getApplicationContext(), show_text3, Toast.LENGTH_LONG);
						alertToast.show();	
	
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						
						MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								
								public void onScanCompleted(String path, Uri uri) {
								}
							});
					}
				}
			}			
			catch(Exception e1){
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e1);
				bos.close();
			}
		}
		catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
		return file.toString();
	}

	@Override
	public void onCPmode() {
		Log.d("WebEye_ActMonitor", "CP mode - startService");
		if(layerliveCtrl[0] != null)
			layerliveCtrl[0].startService(parms[0], true);
	}

	private void handleMessage(Message msg) {
		// arg1 carries the 1-based monitor number, so idx is its array index.
		int idx = msg.arg1 - 1;

		switch(msg.what) {
    	// Frame ready (bitmap path): the frame is drawn unless a zoom gesture is in progress, or
    	// the loading image is drawn when no frame exists; the AI overlay is drawn afterwards.
    	case 1:
    	{
      		if (Utility.this_pkname.equals("WG_KPS")) {
    			if (imgview_single.getVisibility()== View.VISIBLE) {
					imgview_single.setVisibility(View.GONE);
        		}
			}
			
			if(dZoom_mode == 10) {
				if(image != null) {
					synchronized (image) {
				    	setBitmap(image, holder1, c1, parms[idx]);
				    	single_load = true;
					}
				}
				else
				{
					drawL2oading(holder1, c1, parms[idx]);
				}
		    }
      		
			if(aiBindingBoxView != null)
			{
				aiBindingBoxView.bDrawImage = true;
				setAiDataDraw(displayAiData);
			}
	    	
          	break;
        }

    	case 2:
        {
      		// Disconnected: restarts the controller when restarts are allowed and shows the
      		// loading image, then drops the controller if the restart fails.
      		if (bReconnect) {
          		Log.d("WebEye_ActMonitor", "disconnected restart - startService");
          		int result = layerliveCtrl[idx].startService(parms[idx]);
      			drawL2oading(holder1, c1, parms[msg.arg1 - 1]);
          		if (result != 0)
          			layerliveCtrl[msg.arg1 - 1] = null;
      		}
          	break;
        }

    	case 3:
        {
			// No video: WG_KPS maps status 1 to 2 and draws the image; other packages write the
			// status text into the surface.
			if (Utility.this_pkname.equals("WG_KPS")) {
				int result = msg.arg2;
				if (result == 1) {
					result = 2;
				}
	    		singleDrawNovideo(result);
      		} else {
        		if (msg.arg2 == 1){
        			setText(getString(R.string.NoVideo), holder1, c1, parms[0]);
        		} else if(msg.arg2 == 2){
        			setText(getString(R.string.CannotUse), holder1, c1, parms[0]);
        		} else if(msg.arg2 == 3){
        			setText(getString(R.string.DisableCh), holder1, c1, parms[0]);
        		}
        	}
          	break;
        }

    	// Stream list: only monitor 1 is handled; arg2 holds the count.
    	case 5:
        {
			if (msg.arg1 == 1) {
				StreamInfo [] stream = (StreamInfo[]) msg.obj;
				setStreamInfo(stream, msg.arg2, msg.arg1);
			}
          	break;
        }

    	case 6:
    	{
			try {
				// Network error: drops the controller. The texture path restarts 200 ms later
				// through message 25; the bitmap path restarts at once.
				if (bReconnect && idx >= 0) {
					if (layerliveCtrl[idx] != null) {
						layerliveCtrl[idx] = null;
						if (use_hw_decoder == 0) {
							Message message = handler.obtainMessage();
							message.what = 25;
							message.arg2 = parms[idx].channelNum;
							handler.sendMessageDelayed(message, 200);
						} else {
							startService(parms[idx]);
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			break;
		}

    	case 7:
        {
			// Status 2 (not running) starts the stream again on the current texture surface; an
			// invalid surface argument is ignored.
			if (msg.arg2 == 2){

				try{
					startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
				} catch (IllegalArgumentException e){

				} 

			}

			FillChannelText(msg.arg1, msg.arg2);

			// The AI overlay is drawn only when the channel has signal (status 0).
			if (aiBindingBoxView != null) {
				if (msg.arg2 == 0) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
			}

          	break;
        }

    	// Resizes the video area for the current orientation; senders delay it 300 ms after panels
    	// change.
    	case 8:
    	{
			int orientation = getResources().getConfiguration().orientation;
			changeTextureViewSize(videoLayout1, orientation);
			break;
		}

    	// Channel change: clears the label and the texture to black, updates the title, closes the
    	// AI overlay, and starts the stream for parms[0]. Both branches start the same way; the
    	// first also drops the old controller reference.
    	case 25:
    	{
			TextView tv = (TextView) findViewById(R.id.singleChannelText);
			tv.setText("");
			clearSurface(textureView1.getSurfaceTexture());
			String chTxt =getString(R.string.Channel_) + parms[0].channelNum;
			myTV.setText(chTxt);
			setAiClose();

			if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {
				if ( layerliveCtrl[0] != null ) {
					layerliveCtrl[0] = null;
				}
				startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
			} else {
				startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
			}
			break;
		}
        
        default:
        	break;
		}
	}
	
	@Override
	public Handler getHandler(){
		return this.handler;
	}	
 
	/**
	 * Runs after the PTZ login succeeds; the PTZ layout is shown before PTZmode is set to 4.
	 */
	private void handlePTZStartMessage(Message msg) {

		setLayout(32);
		String chTxt = getString(R.string.Channel_) + parms[0].channelNum + " - " + getString(R.string.PTZ);
		myTV.setText(chTxt);
		PTZmode = 4;
	}
		
	@Override
	public synchronized void loginOK(JWebEyeParm parameter) {

		Log.e("WebEye_ActMonitor", "Login OK Monitor Num " + parameter.monNum + "Ch Num : " + parameter.channelNum);
		
		// Category 5 is the PTZ login: the parser is marked connected, and the PTZ layout and
		// progress handlers are told.
		if (parameter.category == 5) {

			layerPtzCtrl.isConnected = true;
			Message msg = PTZStarthandler.obtainMessage();
			PTZStarthandler.sendMessage(msg);
			Message msgprogres = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msgprogres);

		} else {			
			
			if( layerliveCtrl[0] == null )
			{
				System.err.println("ctrlWebEye : is null");
				return ;
			}
			
			// For a live login it asks for the resolution map when the unit uses one, then for
			// stream info. The reply reaches setStreamInfo, which uses first_login to pick the
			// default stream.
			if( layerliveCtrl[0].isResolutionMap == 1 )
				layerliveCtrl[0].requestResolutionMap();
			
			layerliveCtrl[0].requestStreamsInfo();	 

			first_login = true;
			
			if( layerliveCtrl[0] != null )
			{
				if (layerliveCtrl[0].isPTZSupported == 0) {
					Log.v("WebEye_ActMonitor", "isPTZSupported == 0");
				} else {
					Log.v("WebEye_ActMonitor", "isPTZSupported == 1");
				}
			}

		}
	}
	
	/**
	 * Set the stream transition state.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm parm) {
		// Finds the stream whose encoding and resolution match the monitor's parameters and posts
		// its index to streamHandle, which calls streamChange without starting a new service.
		// Monitors other than 1 to 4 are logged and ignored.
		StreamInfo [] streamInfo = null;
		switch (parm.monNum) {
		case 1:
			streamInfo = streams1;
			break;
		case 2:
			streamInfo = streams2;
			break;
		case 3:
			streamInfo = streams3;
			break;
		case 4:
			streamInfo = streams4;
			break;
		default:
			WebEye.NSLog.e("WebEye_ActMonitor", "Error : Monitor number found");
			return;
		}

		int i=0;
		for (i=0; i<streamInfo.length; i++) {
			if (streamInfo[i].encoding_type == parm.getEncType() && streamInfo[i].resolution == parm.getResolution())
				break;
		}
		
		if (i<streamInfo.length)
			streamHandle.obtainMessage(-1, i, parm.monNum).sendToTarget();
		else
			WebEye.NSLog.e("WebEye_ActMonitor", "Error : Stream info not found");
	}

	private void handleStreamMessage(Message msg) {
		streamChange(msg.arg1, msg.arg2, false);
	}
	
	/**
	 * DiscoveryInterface : error message received for a channel.
	 */
	@Override
 	public void displayError(int monitor, int error) {
	
		// Turns a channel error into a status: 65537 and 69634 become status 3, and 5 becomes
		// status 2. The texture path sends the status as message 7 (channel text), the bitmap path
		// as message 3 (drawn text).
		try{
			setAiClose();
			Log.e("WebEye_ActMonitor","displayError"+monitor+"====="+Integer.toString(error, 16));
			switch (error) {

			case 69634:
			case 65537:
			{
				// The P2P push-live screen without authorisation ignores these errors.
				if (channel_picker == 100 && parms[0].win_dvr == 2) {
					if (!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive) {
						break;
					}
					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 3);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,3);
						handler.sendMessage(msg);	
					}
				} else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {

					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 3);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,3);
						handler.sendMessage(msg);	
					}
					// A unit reached through push authorisation from the list also has its live
					// stream stopped.
					if(layerliveCtrl[0] != null){
						//cp mode other ch live service stop
						layerliveCtrl[0].onDisconnect();
					}

				} else {
					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 3);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,3);
						handler.sendMessage(msg);	
					}					
				}
		 		break;
			}
			case 5:
			{
				if (channel_picker == 100 && parms[0].win_dvr == 2) {
					if (!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive) {
						break;
					}
					if(use_hw_decoder == 0) {
						Message msg = Message.obtain(handler, 7, monitor, 2);
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain(handler, 3, monitor,2);
						handler.sendMessage(msg);	
					}					
				} else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {
					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 2);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,2);
						handler.sendMessage(msg);	
					}	
					if(layerliveCtrl[0] != null){
						layerliveCtrl[0].onDisconnect();
					}

				} else {
					if(use_hw_decoder == 0) {
						Message msg = Message.obtain(handler, 7, monitor, 2);
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain(handler, 3, monitor,2);
						handler.sendMessage(msg);	
					}					
				}
				break;
			}

			case 10:
			{
				// Error 10 on the P2P screen without connect authorisation shows a timeout toast
				// and closes the screen through the back button.
				if (channel_picker == 100 && parms[0].win_dvr == 2 && !bLiveSubUnitConnectAuth) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.error_msg_push_live_play_timeout), Toast.LENGTH_LONG).show();
						}
					}));
					btndivision.callOnClick();					
				}
				break;
			}

			default:
				break;
			}

		}catch (NullPointerException e){
    		e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void settimeText(long timer) {
		// Updates the time label at most once per second, and the first call only records the
		// time. Example: last 12,345 ms and new 12,900 ms are the same second and skipped; 13,001
		// ms is written.
		String strTimer;
		if (prevTime == 0)
			prevTime = timer;
		if ((prevTime / 1000) >= (timer / 1000))
			return;

		SimpleDateFormat formatTimer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date lTimer = new Date(timer);
		strTimer = formatTimer.format(lTimer);
		try{
			if (timeText == null) {
				timeText = findViewById(R.id.text_timeText);
			}
			timeText.setText(strTimer);
			timeText.invalidate();
			prevTime = timer;
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Canvases passed to setText by handleProgressMessage.
	 */
	Canvas canvas1,canvas2,canvas3,canvas4;






	/**
	 * Called by the stream parser for each frame or state change. It stores the AI data and stops
	 * the channel's watchdog, then either copies the frame into image and posts message 1 or 3
	 * (bitmap path), or posts message 7 with a status flag (texture path).
	 */
	@Override
	public void displayImage(Bitmap img, boolean running, int ch, boolean bNoSignal, byte[] aiData, long current_time, long current_timezone, boolean current_dstnow, int width, int height) {

		setAiData(aiData);

		Log.e("WebEye_ActMonitor", "Display Image : Action Monitor  ch "+ch + " bNoSignal " + bNoSignal);

		singleChannelTaskTimer((int)ch-1, true, null, null, null);

		if (use_hw_decoder != 0) {
			try {
				Message m = handler.obtainMessage();
				// Only frames for the channel on screen are kept; a null bitmap means no signal.
				if (running == true
						&& ch == parms[0].channelNum) {
					if (img == null) {
						m.what = 3; // no signal
					} else if (img.getWidth() > img.getHeight() * 2) {
						// Frames wider than twice their height are stretched to double height; the
						// old image is recycled under its lock before the swap.
						if (image == null) {
							image = Bitmap.createScaledBitmap(img,
									img.getWidth(),
									img.getHeight() * 2, false);
						} else {
							synchronized (image) {
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img,
										img.getWidth(),
										img.getHeight() * 2, false);

							}
						}
						m.what = 1;
					} else {
						// Other frames are copied as RGB_565 into a new bitmap.
						if (image != null) {
							synchronized (image) {
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else {
							image = Bitmap.createBitmap(img);
						}
						m.what = 1;
					}
				}


				// If image is the same object as img, it is replaced by an RGB_565 copy, so image
				// never shares the caller's bitmap.
				if (img != null && image.equals(img) == true) {
					image = img.copy(Bitmap.Config.RGB_565, true);
				}

				// arg1 1 is the monitor number; arg2 1 marks the stream as not running.
				m.arg1 = 1; // show image

				if (running == false)
					m.arg2 = 1; // no signal
				else
					m.arg2 = 0;

				handler.sendMessage(m);


			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
			}
		}
		else {
			if (Utility.this_pkname.equals("WG_MARTEYE")) {
				runOnUiThread(new Thread(new Runnable(){
					@Override
					public void run() {
						settimeText(current_time); // current time display
					}
				}));
			}

			// 2 = not running, 1 = no signal, 0 = signal
			int flag = 2;
			if(running == true){
				flag = bNoSignal ? 1 : 0;
			}

			// The status then reaches FillChannelText through message 7, with ch as the channel.
			Message m = Message.obtain(handler, 7, ch, flag);
			handler.sendMessage(m);
		}
	}

	/**
	 * Keeps a reference to the AI data, or null when the frame had none.
	 */
	private void setAiData(byte[] img) {
		try {
			if (img != null) {
				if (displayAiData != null) displayAiData = null;
				displayAiData = new byte[img.length];
				displayAiData = img;
			} else {
				displayAiData = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException ai) {
			ai.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAiDataDraw(byte[] img) {
		// Passes the AI data and the video rectangle to the overlay. Nothing is drawn unless
		// showing is on and a frame was drawn, and any zoom closes the overlay. The bitmap path
		// uses dst1, the texture path the TextureView bounds. bUseAi records whether data was
		// present.
		try {
			if (img != null) {
				if (aiBindingBoxView.bAiBindingShow && aiBindingBoxView != null) {
					if (!aiBindingBoxView.bDrawImage) return;

					if (aiBindingBoxView.data != null) aiBindingBoxView.data = null;
					aiBindingBoxView.data = new byte[img.length];
					aiBindingBoxView.data = img;

					if (use_hw_decoder == 0) {
						if (textureView1 != null) {
							if(textureView1.bIsZoom) {
								setAiClose();
								return;
							}
							else {
								Rect dst = new Rect(
										textureView1.getLeft(),
										textureView1.getTop(),
										textureView1.getRight(),
										textureView1.getBottom());

								aiBindingBoxView.recvInformation(dst, display_width, display_height);
							}
						} else {
							aiBindingBoxView.recvInformation(null, display_width, display_height);
						}
					}
					else {
						if (is_zoomed) {
							setAiClose();
							return;
						}
						else {
							if (dst1 == null) {
								aiBindingBoxView.recvInformation(null, display_width, display_height);
							}
							else {
								aiBindingBoxView.recvInformation(dst1, display_width, display_height);
							}
						}
					}
				} else {
					setAiClose();
				}

				bUseAi = true;
			} else {
				bUseAi = false;
				setAiClose();

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException ai) {
			ai.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the overlay and its menu on the UI thread, only when the overlay is not already
	 * closed.
	 */
	private void setAiClose() {
		if (aiBindingBoxView != null && !aiBindingBoxView.bClose) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					aiBindingBoxView.close();
					closeAiMenu();
				}
			});
		}
	}

	private void closeAiMenu() {
		if (menuAI != null) {
			if (menuAI.IsShow()) {
				menuAI.close();
			}
		}
	}

	/**
	 * Rebuilds the show/hide menu; ids 0 and 1 are what menuAI_Clicked checks.
	 */
	private void initializeAiMenu() {
		if(menuAI != null) {
			menuAI = null;
		}

		ActionItem aiShow = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
		ActionItem aiHide = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);

		if (menuAI == null) {
			menuAI = new QuickAction(this, 1);
		}

		menuAI.addActionItem(aiShow);
		menuAI.addActionItem(aiHide);

		if (menuAI != null) {
			menuAI.setOnActionItemClickListener(menuAI_Clicked);
		}
	}



	public void btnAi(View v) {
		try {
			// Without AI data a toast explains it; otherwise the menu toggles.
			if (!bUseAi) {
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}
			else {
				if (aiBindingBoxView != null) {
					if (!menuAI.IsShow()) {
						menuAI.show(v);
					} else {
						menuAI.close();
					}
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAiScroll(final int o) {
		// Sets the AI strip's arrows from its scroll position on the UI thread. After a rotation
		// the strip scrolls back to the start, and landscape then counts as fitting (range 0)
		// while portrait counts as scrollable (range 10). Example: range 200 and scroll 0 shows
		// only the right arrow; scroll 200 shows only the left.
		runOnUiThread(new Thread(new Runnable(){
			@Override
			public void run() {
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth()
						- aiOverlay_scroll.getMeasuredWidth();


				if(bAiOrientationChange && o == Configuration.ORIENTATION_LANDSCAPE) { // PORTRAIT -> LANDSCAPE
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if(bAiOrientationChange && o == Configuration.ORIENTATION_PORTRAIT) { // LANDSCAPE -> PORTRAIT
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}

				if (maxScrollX <= 0) {
					if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
						aiLeft_arrow.setVisibility(View.GONE);
					}
					if (aiRight_arrow.getVisibility() == View.VISIBLE) {
						aiRight_arrow.setVisibility(View.GONE);
					}
				} else {
					if (aiOverlay_scroll.getScrollX() == 0) { // left
						if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
							aiLeft_arrow.setVisibility(View.GONE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}

					} else if (aiOverlay_scroll.getScrollX() == maxScrollX) { // right
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.VISIBLE) {
							aiRight_arrow.setVisibility(View.GONE);
						}
					} else { // middle
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					}
				}
			}}));

	}

	/**
	 * monNum is 1-based; only monitor 1 has a slot.
	 */
	public LayerLiveParser GetMonCtrl(int monNum)
	{

		return layerliveCtrl[monNum-1];
	}

	/**
	 * Replaces the controller for the parameter's monitor with a new one and returns it.
	 */
	public LayerLiveParser SetMonCtrl(JWebEyeParm curParam)
	{
		layerliveCtrl[curParam.monNum-1] = new LayerLiveParser(curParam, 1, this);

		return layerliveCtrl[curParam.monNum-1];
	}


	public synchronized void ShowProgress(int division) {
	}

	private void handleProgressMessage(Message msg) {
		// Clears per-monitor waiting flags: what 1 to 4 clears one monitor. -1 clears every
		// waiting monitor, writing empty text into it, once 1 s has passed since
		// progress_show_time; before that it posts itself again a second later while progress
		// shows. When no flag is left the dialog is dismissed.
		if (mDialog != null) {

			if (msg.what > 0 && msg.what <= 4) {
				MonNums[msg.what - 1] = false;
			} else if (msg.what == -1) {

				if (progress_show_time + 1000 <= System.currentTimeMillis() ) {

					for (int i = 0; i < MonNums.length; i++) {
						if (MonNums[i] == true) {

							switch (i) {
								case 0:
									setText("", holder1, canvas1, parms[i]);
									break;
								case 1:
									setText("", holder2, canvas2, parms[i]);
									break;
								case 2:
									setText("", holder3, canvas3, parms[i]);
									break;
								case 3:
									setText("", holder4, canvas4, parms[i]);
									break;
							}
							MonNums[i] = false;
						}
					}
				}
				else if (progressing) {
					Progresshandler.sendEmptyMessageDelayed(-1, 1000);
				}
			}

			//check all.
			boolean alltrue = false;

			for (boolean MonNum : MonNums) {
				if (MonNum) {
					alltrue = true;
					break;
				}
			}

			if (alltrue == false) {

				if (progressing) {
					synchronized (mDialog) {
						mDialog.dismiss();
						WebEye.NSLog.d("WebEye_ActMonitor", "Hide Progress "
								+ mDialog.isShowing());
						mDialog = null;
						progressing = false;
					}

				}
			}
		}
	}



	/**
	 * Always replaces the monitor's controller with a new one and logs in. On failure, channel 1
	 * reports through fail message 3, and the screen finishes.
	 */
	public void startService(JWebEyeParm curParam){

		int ii = curParam.monNum - 1;

		if (layerliveCtrl[ii] != null){
			layerliveCtrl[ii].onDisconnect();
			layerliveCtrl[ii] = null;
		}
		if(layerliveCtrl[ii] == null){
			layerliveCtrl[ii] = new LayerLiveParser(curParam, 1, this);
		}

		layerliveCtrl[ii].category = 1;
		layerliveCtrl[ii].isChannelPicker = false;

		//Start service
		int rt = layerliveCtrl[ii].Login();
		if(rt != 0){

			if(curParam.channelNum == 1)
			{
				Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
		}
	}

	public void startService(JWebEyeParm curParam, Surface surface){

		// A null surface builds a VideoManager instead, whose callback calls this again with a
		// surface.
		if(surface != null){

			// The header shows channel of total; channel 3 of 16 reads '3 / 16ch' after the
			// leading spaces.
			if (Utility.this_pkname.equals("WG_MARTEYE")) {
				mDivText = "    "+curParam.channelNum + " / " + cnt_channel + "ch";
				divText.setText(mDivText);
			}

			int ii = curParam.monNum - 1;

			if (layerliveCtrl[ii] != null){
				layerliveCtrl[ii].onDisconnect();
				layerliveCtrl[ii] = null;
			}
			if(layerliveCtrl[ii] == null){
				layerliveCtrl[ii] = new LayerLiveParser(curParam, 1, this);
			}

			// Texture path: the controller is given the surface before login, so decoding draws
			// into it.
			layerliveCtrl[ii].bNewWespProtocol = false;

			layerliveCtrl[ii].isChannelPicker = false;
			layerliveCtrl[ii].category = 1;

			//Start service
			layerliveCtrl[ii].setSurface(surface);

			int rt = layerliveCtrl[ii].Login();

			//Connection Failed
			if(rt != 0){
				if(curParam.channelNum == 1)
				{
					Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
					connectionfailhandler.sendMessage(msg);

					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}else{
			//view is null.
			setupTextureView();
		}
	}

	/**
	 * Indexes controllers by channel number rather than monitor number; the ptzStop flag adds an
	 * earlier disconnect of the same controller.
	 */
	public void stopService(JWebEyeParm curParam, boolean ptzStop){

		if (layerliveCtrl[curParam.channelNum-1] != null && ptzStop)
		{
			layerliveCtrl[curParam.channelNum-1].onDisconnect();
		}

		if (layerliveCtrl[curParam.channelNum-1] != null) {
			layerliveCtrl[curParam.channelNum-1].onDisconnect();
		}
	}

	public void MaximumWindow(boolean bForce) {
		// The four-way layout has no maximised mode.
		if (division == 4) return;

		// PTZ mode in landscape toggles the title and joystick, and bForce always hides them; in
		// portrait they are always shown. Normal mode toggles between layouts 30 and 33, and
		// bForce always returns to 30.
		if (PTZmode == 4) {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (bForce || bMaximum) {
					bMaximum = false;
					singleTitleBar.setVisibility(View.GONE);
					tableJoystick.setVisibility(View.GONE);
				} else {
					bMaximum = true;
					singleTitleBar.setVisibility(View.VISIBLE);
					tableJoystick.setVisibility(View.VISIBLE);
				}
			}
			else {
				bMaximum = false;
				singleTitleBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (bForce || bMaximum) {
				bMaximum = false;
				setLayout(30); // normal layout

				String mTitle = getString(R.string.Channel_)+parms[0].channelNum;
				myTV.setText(mTitle);
			} else {
				bMaximum = true;
				setLayout(33); // maximum window layout

			}
		}

		// On the texture path the video area is resized 300 ms later.
		if (use_hw_decoder == 0) {
			handler.sendMessageDelayed(handler.obtainMessage(8), 300);
		}
	}

	
	
	
	
	
	/**
	 * Bitmap-path zoom gestures run once a frame is drawn and zoom is usable. Otherwise a short
	 * tap toggles the maximised view (single) or opens the tapped quadrant (four-way), and other
	 * events go to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		if(single_load && dZoom_useable)
		{
			switch(me.getAction())
			{
				// Records where and when the drag starts, for panning and for fling speed.
				case MotionEvent.ACTION_DOWN:	// 시작 좌표 설정
					dZoom_mode = 11;
					x_pos = me.getX();
					y_pos = me.getY();
					startX = (float) x_pos;
					startY = (float) y_pos;
					startMSec = System.currentTimeMillis();
					break;
					
				// A second finger starts pinch mode with the starting distance and midpoint.
				case MotionEvent.ACTION_POINTER_2_DOWN:
					dZoom_mode = 12;
					double dis_x = me.getX(0) - me.getX(1);
					double dis_y = me.getY(0) - me.getY(1);
					distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
					x_pos = (me.getX(0) + me.getX(1)) / 2;
					y_pos = (me.getY(0) + me.getY(1)) / 2;
					break;
					
				// Lifting the second finger redraws the current frame at rest.
				case MotionEvent.ACTION_POINTER_2_UP:
					dZoom_mode = 10;	// 원상태
					if(image != null)
					{
						synchronized(image)
						{
							setBitmap(image, holder1, c1, parms[0]);
						}
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(image != null && src1 != null)
					{
						synchronized(image)
						{
							// Zoom only runs while the source rect matches the frame size.
							if(image.getWidth() == src1.width() && image.getHeight() == src1.height())
							{
								if(dZoom_mode == 11)
								{
									double new_x = me.getX();
									double new_y = me.getY();
									// Pan in source pixels: screen movement scaled by window width
									// over view width. Example: view 1000 px wide, window 352 px,
									// a 100 px drag right moves img_x left by 35.2.
									img_x -= (new_x - x_pos) * img_width / (double)(dst1.width());
									img_y -= (new_y - y_pos) * img_height / (double)(dst1.height());
									this.x_pos = new_x;
									this.y_pos = new_y;
									
									// no redraw needed while nearly the whole image is shown
									if(img_width >= (double)(src1.width()) * 0.95)
									{
										if(img_height >= (double)(src1.height()) * 0.95)
										{
											break;
										}
									}
									
									synchronized(image)
									{
										setBitmap(this.image, holder1, c1, parms[0]);
									}
	
								}
								else if(dZoom_mode == 12)
								{
									if(me.getPointerCount() >= 2)
									{
										dis_x = me.getX(0) - me.getX(1);
										dis_y = me.getY(0) - me.getY(1);
										double new_distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
										
										// Pinch steps with fingers under 50 px apart are ignored.
										// The window shrinks by the distance ratio: 200 to 250 px
										// is 1.25, so 352 becomes 281.6. A window larger than the
										// source resets to the full frame and ends zoom.
										if(new_distance > 50)
										{
											double new_width = img_width / (new_distance / distance);
											double new_height = img_height / (new_distance / distance);
											
											if(new_width <= src1.width() && new_height <= src1.height())
											{
												// The window shifts so the pinch midpoint stays in
												// place, as a fraction of the display size.
												img_x -= (new_width - img_width) * x_pos / display_width;
												img_y -= (new_height - img_height) * y_pos / display_height;
												this.img_width = new_width;
												this.img_height = new_height;
												this.is_zoomed = true;
											}
											else
											{
												this.img_width = src1.width();
												this.img_height = src1.height();
												this.is_zoomed = false;
											}
											
											synchronized(image)
											{
												setBitmap(this.image, holder1, c1, parms[0]);
											}
										}
										
										distance = new_distance;
									}
								}
							}
						}
	
					}
					break;
					
				case MotionEvent.ACTION_UP:
					
					// A tap (under 5 s and under 30 px) toggles the maximised view.
					if(me.getEventTime() - me.getDownTime() < 5000 && startX != -1 && startY != -1) 
					{
						if(Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) //클릭과 롱클릭 구분
						{
							MaximumWindow(false);
						}
					}
					
					if(src1 != null)
					{
						// A pan that reached the left or right edge becomes a channel swipe,
						// except on the P2P push-live screen without authorisation.
						if((this.dZoom_mode == 11) && ((this.img_x <= 0) || (this.img_x + this.img_width  >= src1.width())))
						{
							if(channel_picker == 100)
							{
								if(parms[0].win_dvr == 2)
								{
									if(bLiveSubUnitConnectAuth || !bLiveRdsSubUnitPushLive)
									{
										dZoom_onFling(me);
									}
								}
								else
								{
									dZoom_onFling(me);
								}
							}
							else
							{
								dZoom_onFling(me);
							}
						}
						else
						{
							// Otherwise the frame is redrawn at rest.
							dZoom_fling = 20;
							
							if(image != null)
							{
								synchronized(image)
								{
									setBitmap(this.image, holder1, c1, parms[0]);
								}
							}
						}
					}
					
					dZoom_mode = 10;
					break;
					
			}
			
			return true;
		}
		else if(me.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Outside zoom, only the tap start is stored.
			startX = me.getX();
			startY = me.getY();
		}
		else if(me.getAction() == MotionEvent.ACTION_UP)
		{
			if(me.getEventTime() - me.getDownTime() < 5000 && startX != -1 && startY != -1) 
			{
				if(Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) //클릭과 롱클릭 구분
				{
					if(division == 1)
					{
						MaximumWindow(false);
					}
					
					// Four-way tap: the right half adds 1 and the bottom half adds 2 to the
					// group's first channel, so in group 5 a tap at the bottom right gives 8. On
					// win_dvr 2, disabled channels are not opened.
					if(division == 4)
					{
						int displayWidth = display.getWidth();
						int displayHeight = display.getHeight();
						
						int change_to = parms[0].channelNum;
						
						if(displayWidth / 2 < me.getX())
						{
							change_to += 1;
						}
						
						if(displayHeight / 2 < me.getY())
						{
							change_to += 2;
						}

						if(parms[0].win_dvr == 2)
						{
							if(!ChannelEnable(change_to))
							{
								return true;
							}
						}
						
						ShowProgress(1);
						ChangeOneDivision(change_to);
					}
					return true;
				}
			}
		}

		return this.geustureScanner.onTouchEvent(me);
	}
	
	
	/**
	 * Resets zoom to the whole frame: recomputes rects, sizes the window to src1 and stores the
	 * display size. src1 must exist, which needs the SurfaceView to be measured.
	 */
	public void dZoomInit(){
		img_x = 0;
		img_y = 0;
		setRect(parms[0]);
		img_width = src1.width();
		img_height = src1.height();
		display_width = display.getWidth();
		display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}
	
	public boolean dZoom_onFling(MotionEvent e) {

		// Turns a pan into a channel switch when the view is not zoomed. Speed is horizontal
		// travel per second; for example 300 px left in 500 ms is -600, above 200, so the next
		// channel opens. Vertical drift above 250 px cancels it, and the stream-select layout
		// disables it.
		if(!this.dZoom_useable || layout_mode == 31)
		{
			return false;
		}
		
		if(!is_zoomed)
		{
			final float xDistance = e.getX() - startX;
			float Speed = 0;
			
			Speed = (xDistance * 1000) / (System.currentTimeMillis() -
					startMSec);
			
			Log.d("WebEye_ActMonitor", "zDoom_onFling " + Speed);
			
			try {
				if(Math.abs(startY - e.getY()) > 250)
				{
					return false;
				}
				else if((startX - e.getX() > 120) && (Math.abs(Speed) > 200))
				{
					if(PTZmode == 3)
					{
						// Next channel group, wrapping to 1 past the last channel. For win_dvr 2
						// disabled channels are skipped upward, and if none is left the swipe is
						// undone.
						parms[0].channelNum = parms[0].channelNum + division;
						if(parms[0].channelNum > this.cnt_channel)
						{
							parms[0].channelNum = 1;
						}
						
						final boolean bShowToast = true;
						audioOnCheck(bShowToast);
						micOnCheck(bShowToast);
						
						clearImageView();
						
						ShowProgress(division);
						if(division == 1)
						{
							if(parms[0].win_dvr == 2)
							{
								int i_ch = parms[0].channelNum;
								
								while(true)
								{
									if(ChannelEnable(i_ch))
									{
										break;
									}
									else
									{
										i_ch += 1;
										
										if(i_ch > this.cnt_channel)
										{
											parms[0].channelNum -= division;
											dZoom_fling = 20;
											HideProgress(-1);
											return true;
										}
									}
								}
								
								parms[0].channelNum = i_ch;
								
								String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
								myTV.setText(channel_str);
							}
							
							setAiClose();
							startService(parms[0]);
							String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(channel_str);
						}
						else
						{
							// In the four-way layout the streams are only stopped.
							ServiceStopAll();
						}
						dZoom_fling = 20;
					}
				}
				else if((e.getX() - startX > 120) && (Math.abs(Speed) > 200))
				{
					if(PTZmode == 3)
					{
						parms[0].channelNum = parms[0].channelNum - division;
						if(parms[0].channelNum <= 0)
						{
							parms[0].channelNum = this.cnt_channel;
						}
						
						final boolean bShowToast = true;
						audioOnCheck(bShowToast);
						micOnCheck(bShowToast);
						
						clearImageView();
						
						ShowProgress(division);
						if(division == 1)
						{
							if(parms[0].win_dvr == 2)
							{
								int i_ch = parms[0].channelNum;
								
								while(true)
								{
									if(ChannelEnable(i_ch))
									{
										break;
									}
									else
									{
										i_ch -= 1;
										
										if(i_ch <= 0)
										{
											parms[0].channelNum += division;
											dZoom_fling = 20;
											HideProgress(-1);
											return true;
										}
									}
								}
								
								parms[0].channelNum = i_ch;
								
								String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
								myTV.setText(channel_str);
							}
							
							setAiClose();
							startService(parms[0]);
							String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(channel_str);
						}
						else
						{
							ServiceStopAll();
						}
						dZoom_fling = 20;
					}
				}
				
				if(dZoom_fling == 21 || dZoom_fling == 22)
				{
					final boolean bShowToast = true;
					audioOnCheck(bShowToast);
					micOnCheck(bShowToast);
				}
				
			} catch (Exception e1) {
				WebEye.NSLog.e("WebEye_ActMonitor", "dZoom onFling Exception", e1);
			}
		}
		
		return true;

	}

	/**
	 * Gesture-detector fling, used when zoom handling did not take the event. In normal mode a
	 * left swipe opens the next channel group and a right swipe the previous one, restarting the
	 * stream; PTZ mode consumes the fling without acting.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("WebEye_ActMonitor", "onFling ");
		
		try {
			
			// The P2P push-live screen without authorisation does not switch channels.
			if(channel_picker == 100 && parms[0].win_dvr == 2 && !bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive)
			{
				return false;
			}
			
			if(Math.abs(e1.getY() - e2.getY()) > 250)
			{
				return false;
			}
			else if((e1.getX() - e2.getX() > 120) && (Math.abs(velocityX) > 200))
			{
				if(PTZmode != 3)
				{
					return true;
				}
				
				final int num = this.division;
				final boolean bShowToast = true;
				audioOnCheck(bShowToast);
				micOnCheck(bShowToast);
				
				parms[0].channelNum = parms[0].channelNum + this.division;
				if(parms[0].channelNum > this.cnt_channel)
				{
					parms[0].channelNum = 1;
				}
				
				
				ShowProgress(num);
				setAiClose();
				startService(parms[0]);
				
				// The title is updated on the UI thread; the Thread object is only used as a
				// Runnable.
				Thread ch = new Thread(new Runnable() 
				{  
					public void run()   
					{  
						String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(channel_str);
					}								
					
				});
				runOnUiThread(ch);
			} 
			else if((e2.getX() - e1.getX() > 120) && (Math.abs(velocityX) > 200))
			{
				if(PTZmode != 3)
				{
					return true;
				}
				
				final int num = this.division;
				final boolean bShowToast = true;
				audioOnCheck(bShowToast);
				micOnCheck(bShowToast);
				
				parms[0].channelNum = parms[0].channelNum - this.division;
				if(parms[0].channelNum <= 0)
				{
					// Wrapping adds the channel count: channel 1, division 1 and 16 channels give
					// 0, then 16.
					parms[0].channelNum += this.cnt_channel;
				}
				
				ShowProgress(num);
				setAiClose();
				startService(parms[0]);
				
				Thread ch = new Thread(new Runnable() 
				{  
					public void run()   
					{  
						String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(channel_str);
					}								
					
				});
				runOnUiThread(ch);
			}

		} catch (Exception e) {
		}
		
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void DisconnectAll(boolean bDisconnect)
	{
		for(int i=0;i<1;i++)
		{
			// Only disconnects when asked; otherwise nothing happens.
			if(layerliveCtrl[i] != null && bDisconnect)
			{
				layerliveCtrl[i].onDisconnect();
				layerliveCtrl[i] = null;
			}
		}
	}
	
	private void DeleteEmailFile()
	{
		// Deletes each listed file and clears the list.
		if(email_file.size() != 0)
		{
			for(int i=0;i<email_file.size();i++)
			{
				File root = new File(email_file.get(i));
				root.delete();
			}
			email_file.clear();
		}
	}
	
    private void clearImageView()
    {
        // Paints holder1 black; a canvas that cannot be locked is logged and skipped.
        this.c1 = this.holder1.lockCanvas();	// grab the canvas
        if(c1 == null)
        {
        	Log.e("WebEye_ActMonitor", "lockCanvas fail");
        	return;
        }
        c1.drawColor(Color.BLACK);
        holder1.unlockCanvasAndPost(c1);
    }
    
	
	private void handlePTZMessage(Message msg)
	{
		// arg1 1 enables the PTZ button; the change is only applied in normal mode.
		final boolean enable = (msg.arg1 == 1) ? (true) : (false);
		ImageButton imgButton = (ImageButton) findViewById(R.id.Button01);
		
		if(imgButton != null && PTZmode == 3)
		{
			imgButton.setEnabled(enable);
			if(enable)
			{
				imgButton.setImageResource(R.drawable.btn_ptz);
			}
			else
			{
				imgButton.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}
	
	@Override
	public void onPTZEnable(int nMon, boolean bEnable) {
		
		// Posts to the UI thread only for the single view, monitor 1, not maximised, in normal
		// mode.
		if(division == 1 && nMon == 1 && !bMaximum && PTZmode == 3)
		{
			Message msg = handlerptz.obtainMessage();
			msg.arg1 = bEnable==true? 1:0;
			handlerptz.sendMessage(msg);
		}
	}
	
	@Override
	public synchronized void loginFail(JWebEyeParm curParam, int error) {
		
		// A PTZ login failure drops the parser and reports through fail message 3 (toast and
		// finish). A live failure posts its error code as what, with the monitor and channel
		// numbers.
		if(curParam.category == 5)
		{
			layerPtzCtrl = null;
			Message m = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(m);
			
			Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}
		else
		{
			Message msg = connectionfailhandler.obtainMessage(error, curParam.monNum, curParam.channelNum, null);
			connectionfailhandler.sendMessage(msg);
		}

	}
	
	
	
	@Override
	public synchronized void ptzDisconnect(int type)
	{
		
		// Posts the stop only when PTZ was started by btnBottom1, from a new thread to
		// handlerPTZ1.
		if(ptzButtonClicked != 0){
			Thread ch = new Thread()
			{
				@Override
				public void run()
				{
					Message stopMsg = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(stopMsg);
				}
			};
			ch.start();
		}
		ptzButtonClicked = 0;
	}


	private void handlePTZStopMessage(Message msg)
	{
		// Tells the user the PTZ link dropped and leaves PTZ mode.
		Toast.makeText(getApplicationContext(), getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}

		
	private void handleFailMessage(Message msg)
	{
		// Errors 1, 2, 3, 1000 and 69635 show one toast and finish the screen. 5, 65537 and 69634
		// become channel status 2 or 3 through message 7 and keep the screen open. Unknown codes
		// mark the channel as failed and also keep it open.
		switch(msg.what)
		{
		case 1:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;			
		case 2:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;		
		case 3:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;		
			}
			break;
		case 5:
		{
			Message error = Message.obtain(handler, 7, msg.arg2, 2);
			handler.sendMessage(error);
			return;
		}
		case 1000:
			if(!finish_toast)
			{
				if(Utility.this_pkname.equals("WG_KPS")){
					Toast.makeText(getApplicationContext(), getString(R.string.kps_socket_timeout), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.socket_timeout), Toast.LENGTH_LONG).show();
				}
				finish_toast = true;	
			}
			break;
		case 65537:
		case 69634:
		{
			Message progress_error = Message.obtain(handler, 7, msg.arg2, 3);
			handler.sendMessage(progress_error);
			return;
		}
		case 69635:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
				finish_toast = true;				
			}

			break;
		default:
			Log.e("WebEye_ActMonitor", "Received Error : " + msg.arg1);
			
			if (Utility.this_pkname.equals("WG_KPS")){
				Message progress_error3 = Message.obtain(handler, 7, msg.arg2, 1);
				handler.sendMessage(progress_error3);
			}else{
				setText("Received Fail", holder1, c1, parms[msg.arg1 - 1]);
			}
			return;
		}
		
		finish();
	}

    public void drawZoomMap(Canvas c1)
    {
    	// Draws a minimap while a gesture is active: a quarter-size copy of the frame at the top
    	// left of dst1, inset by 1% of display width, with a red box for the zoom window. Example:
    	// dst1 1000 wide, src 704 wide, inset 10 and img_x 176 give a left edge of 10 + 250 × 176
    	// / 704 = 72.
    	if(!(dZoom_mode == 10))
    	{
    		int w_d = (int)(display_width / 100);
    		Paint paint = new Paint();
    		
    		paint.setAntiAlias(true);
            
            if(c1 != null)
            {
            	paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(153);
            }
            else
            {
                return;
            }

            Rect dr = new Rect(dst1.left + w_d, dst1.top + w_d, dst1.left + dst1.width()/4 + w_d, dst1.top + dst1.height()/4 + w_d);
            c1.drawBitmap(image, src1, dr, paint);
            paint.setARGB(255, 255, 0, 0);
            int l = (int) (dr.left + ((dr.width() * this.img_x) / src1.width()));
            int t =  (int) (dr.top + ((dr.height() * this.img_y) / src1.height()));
            int r =  (int) (l + (((dst1.width() * this.img_width) / src1.width()) / 4));
            int b =  (int) (t + (((dst1.height() * this.img_height) / src1.height()) / 4));
            	
            c1.drawRect((int)l, (int)t, (int)r, (int)b, paint);
            
            
    	}
    }
	
	private void drawL2oading(SurfaceHolder holder, Canvas c, JWebEyeParm parm)
	{
		// Draws the scaled loading image into the monitor and marks no frame loaded, so zoom
		// touches stop until a real frame arrives.
		WebEye.NSLog.d("WebEye_ActMonitor", "drawL2oading()");

		if(!(scaled_loading != null && !scaled_loading.isRecycled()))
		{
			return;
		}

		synchronized(scaled_loading)
		{
			setBitmap(scaled_loading, holder, c, parm);
			
			
			single_load = false;
		}

	}













	public void setBitmap(Bitmap img, SurfaceHolder mHolder, Canvas canvas,
						  JWebEyeParm parameter) {

		// Draws one frame into a SurfaceView. It picks the monitor's rects and rebuilds them when
		// missing or when the view size changed. It then draws either the zoom crop with a minimap
		// or the full frame letterboxed, plus the channel label.
		String TAG = "WebEye_ActMonitor";

		try {
			if (img == null || img.isRecycled())
				return;

			if (Utility.this_pkname.equals("WG_KPS") && imgview_single != null
					&& imgview_single.getVisibility() == View.VISIBLE) {
				imgview_single.setVisibility(View.GONE);
			}

			Rect src = null;
			Rect dst = null;

			switch (parameter.monNum) {
			case 1:
				src = src1;
				dst = dst1;
				break;
			case 2:
				src = src2;
				dst = dst2;
				break;
			case 3:
				src = src3;
				dst = dst3;
				break;
			case 4:
				src = src4;
				dst = dst4;
				break;
			}

			// Missing rects are built and this frame is skipped.
			if (src == null || dst == null) {
				setRect(parameter);
				return;
			}

			// The rects are rebuilt when both view dimensions differ from dst.
			if (imageView1.getWidth() != dst.width()
					&& imageView1.getHeight() != dst.height()) {
				setRect(parameter);
			}

			Canvas c = mHolder.lockCanvas();

			if (c == null)
				return;

			// Updates mDivisionText for the channel before drawing.
			getChannelName(0, parameter.channelNum);

			TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Label size by screen density; unknown densities use 40.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				mTextPaint.setTextSize((float) 15.0);
				break;
			case DisplayMetrics.DENSITY_LOW:
				mTextPaint.setTextSize((float) 10.0);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mTextPaint.setTextSize((float) 20.0);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				mTextPaint.setTextSize((float) 25.0);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				mTextPaint.setTextSize((float) 35.0);
				break;
			default:
				mTextPaint.setTextSize((float) 40.0);
				break;
			}

			int margin = 5;
			int margin_height = 50;
			mTextPaint.setARGB(255, 255, 255, 255);
			mTextPaint.setTypeface(Typeface.DEFAULT);
			mTextPaint.setStyle(Paint.Style.FILL);

			if (dZoom_useable && is_zoomed && !progressing) {
				// keep the zoom window at least a quarter of the source and inside the image
				if (img_width < src.width() / 4 || img_height < src.height() / 4) {
					img_width = src.width() / 4;
					img_height = src.height() / 4;
				}

				// Clamps the window inside the frame; for a 704-wide frame, a 281-wide window at x
				// 500 moves to x 423.
				if (img_x < 0)
					img_x = 0;
				if (img_y < 0)
					img_y = 0;

				if (img_x + img_width > img.getWidth())
					img_x = img.getWidth() - img_width;

				if (img_y + img_height > img.getHeight())
					img_y = img.getHeight() - img_height;

				// The crop is cut, drawn into dst with the label and minimap, then recycled at
				// once.
				if (img_x >= 0 && img_y >= 0) {
					if (zoomed_image != null) {
						zoomed_image.recycle();
						zoomed_image = null;
					}

					try {
						zoomed_image = Bitmap.createBitmap(img, (int) img_x,
								(int) img_y, (int) img_width, (int) img_height);
					} catch (Exception e) {
						WebEye.NSLog.e(TAG, "Exception : ", e);
						zoomed_image = null;
					}
					if (zoomed_image != null) {

						Rect new_dst = new Rect(0, 0,
								zoomed_image.getWidth(), 
								zoomed_image.getHeight());

						c.drawColor(0xFF000000);
						c.drawBitmap(zoomed_image, new_dst, dst, null);
						c.drawText(mDivisionText, Utility.dpToPx(margin),
								singleTitleBar.getHeight() + margin_height, mTextPaint);
						drawZoomMap(c);
						mHolder.unlockCanvasAndPost(c);
						zoomed_image.recycle();
						zoomed_image = null;
						return;
					} else {
						WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");
					}
				} else {
					WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
					mHolder.unlockCanvasAndPost(c);
					return;
				}
			} else {
				// Outside zoom, a frame whose size differs in both dimensions from the source rect
				// triggers RefreshRect and is skipped; the next frame draws with the new rects.
				if (img.getWidth() != src.width()
						&& img.getHeight() != src.height()) {
					mHolder.unlockCanvasAndPost(c);
					RefreshRect(img.getWidth(), img.getHeight());
					return;
				}
			}

			int img_width = img.getWidth();
			int img_height = img.getHeight();

			c.drawColor(0xff000000);
			try {
				// A frame differing in only one dimension widens or heightens the source rect to
				// the frame size.
				if (src.width() != img_width || src.height() != img_height) {
					src.right = img_width;
					src.bottom = img_height;
				}
				c.drawBitmap(img, src, dst, null);
				c.drawText(mDivisionText, Utility.dpToPx(margin),
						singleTitleBar.getHeight() + margin_height, mTextPaint);
			}
			catch (Exception e) 
			{
				Log.e(TAG,"creating bitmap image failed",e);
			}
			mHolder.unlockCanvasAndPost(c);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setText(String msg, SurfaceHolder mHolder, Canvas canvas,
						JWebEyeParm parameter) {
		// Writes a message on a black SurfaceView, centred in the single layouts and at the top
		// left in the four-way layout. Monitor 1 also clears single_load. Missing rects are built
		// and nothing is drawn.
		Rect src = null;
		Rect dst = null;

		switch (parameter.monNum) {
		case 1:
			src = src1;
			dst = dst1;
			single_load = false;
			break;
		case 2:
			src = src2;
			dst = dst2;
			break;
		case 3:
			src = src3;
			dst = dst3;
			break;
		case 4:
			src = src4;
			dst = dst4;
			break;
		}
		if (src == null || dst == null) {
			setRect(parameter);
			return;
		}

		if (imageView1.getWidth() != dst.width()
				&& imageView1.getHeight() != dst.height()) {
			setRect(parameter);
		}

		Canvas c = mHolder.lockCanvas();

		if (c == null)
			return;
		c.drawColor(0xff000000);
		Paint mPaint = new Paint();
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextSize(40);

		// Layouts outside families 3 and 4 only get the black fill.
		switch (layout_mode / 10) {
		case 3:
		case 4:
			break;
		default:
			mHolder.unlockCanvasAndPost(c);
			return;
		}

		if ((layout_mode / 10) == 3) {
			// centre the message in the view
			int h = (int) Math.ceil(mPaint.getTextSize());
			int w = (int) Math.ceil(mPaint.measureText(msg));
			c.drawText(msg, imageView1.getLeft() + (imageView1.getWidth() - w)
					/ 2, imageView1.getTop() + h
					+ (imageView1.getHeight() - h) / 2, mPaint);

		} else if ((layout_mode / 10) == 4) {
			c.drawText(msg, 30, 30, mPaint);
		}
		mHolder.unlockCanvasAndPost(c);
	}

	private void getChannelName(int aryChnum, int channelNum) {
		int chNum = 0;
		// Converts to a 0-based index; channels below 1 are ignored.
		chNum = channelNum - 1;
		if (chNum < 0)
			return;

		if (aryChnum < 0)
			return;

		try {
			// An index past the end of aryChname falls back to the default channel label.
			if (Utility.aryChname.length > chNum
					&& Utility.aryChname[chNum] != null) {
				// With OSD on, the table name is used, or the default label when the name is
				// empty; with OSD off the label is empty.
				if (bOsd == true) {
					mDivisionText = Utility.aryChname[chNum].toString();
					if (Utility.aryChname[chNum].toString().equals("")) {
						mDivisionText = mypoint.getString(R.string.Channel_)
								+ channelNum;
					}
				} else {
					mDivisionText = "";
				}
			} else {
				mDivisionText = mypoint.getString(R.string.Channel_) + channelNum;
			}
		}

		catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException ex1) {
			ex1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void RefreshRect(int width, int height) {
		// Recomputes src1 and dst1 for a frame size, letterboxed inside the SurfaceView. Example:
		// portrait view 1080 by 1920 and frame 704 by 480 give a height of 1080 / 704 × 480 = 736,
		// so margins of 592 above and below.
		int dst_width = 0, dst_height = 0, x_margint = 0, y_margint = 0;

		// Before the view is measured nothing is set.
		if (imageView1.getWidth() == 0)
			return;

		// The same short-side doubling as the snapshot code is applied to the source size.
		if (width > height * 2)
			height = height * 2;
		if (width < height)
			width = width * 2;

		// Landscape fills the whole view without keeping the aspect ratio.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dst_width = imageView1.getWidth();
			dst_height = imageView1.getHeight();
		} else {
			dst_width = imageView1.getWidth();
			dst_height = (int) (((double) dst_width / (double) width) * (double) height);
			if (dst_height > imageView1.getHeight()) {
				dst_height = imageView1.getHeight();
				dst_width = (int) (((double) dst_height / (double) height) * (double) width);
			}
		}
		if (dst_width == imageView1.getWidth()) {
			y_margint = (imageView1.getHeight() - dst_height) / 2;
		} else if (dst_height == imageView1.getHeight()) {
			x_margint = (imageView1.getWidth() - dst_width) / 2;
		}

		src1 = new Rect(0, 0, width, height);
		dst1 = new Rect(x_margint, y_margint, dst_width + x_margint,
				dst_height + y_margint);

		try {
			// Makes the 320 by 240 loading image if it is missing or recycled.
			if (scaled_loading == null
					|| scaled_loading.isRecycled()) {
				scaled_loading = Bitmap.createScaledBitmap(loading,
						320, 240, false);
			} else {
				synchronized (scaled_loading) {
					// an existing loading image keeps its size
					if (scaled_loading != null
							&& !scaled_loading.isRecycled()
							&& scaled_loading.getWidth() == width) {
						scaled_loading.getHeight();
					}
				}
			}

		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor",
					"loading image create failed", e);
		}
	}

	public void setRect(JWebEyeParm parameter) {
		// Computes the source and destination rects of the channel and
		// makes sure the scaled loading image exists.
		int width, width_tmp, height, height_tmp, margin_x = 0, margin_y = 0;

		// Source size comes from the stream parameters.
		width = width_tmp = parameter.getSrc_width();
		height = height_tmp = parameter.getSrc_height();

		Log.w("WebEye_ActMonitor", "set Rect "+parameter.monNum);

		if (imageView1.getWidth() == 0)
			return;

		int format = parameter.getResolution();
		// Formats 3 and 7 named HALF, or with no name, are half-height frames, so the source
		// height doubles: 704 by 240 becomes 704 by 480.
		if (format == 3 || format == 7)
		{
			if (parameter.resolution_name.length() == 0
					|| parameter.resolution_name.equals("HALF")) {
				height_tmp = height_tmp * 2;
			}
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = imageView1.getWidth();
			height = imageView1.getHeight();
		} else {
			width = imageView1.getWidth();
			// Portrait keeps the aspect ratio from the width, and falls back to the view height
			// when the result is too tall.
			height = (int) (((double) width / (double) width_tmp) * (double) height_tmp);
			if (height > imageView1.getHeight()) {
				height = imageView1.getHeight();
				width = (int) (((double) height / (double) height_tmp) * (double) width_tmp);
			}
		}
		// Margins centre the picture on the axis that has space left.
		if (width == imageView1.getWidth()) {
			margin_y = (imageView1.getHeight() - height) / 2;
		} else if (height == imageView1.getHeight()) {
			margin_x = (imageView1.getWidth() - width) / 2;
		}

		Rect src = new Rect(0, 0, width_tmp, height_tmp);
		Rect dst = new Rect(margin_x, margin_y, width + margin_x, height
				+ margin_y);

		// The rects go to the monitor's pair; other monitor numbers store nothing.
		switch (parameter.monNum) {
		case 1:
			src1 = src;
			dst1 = dst;
			break;
		case 2:
			src2 = src;
			dst2 = dst;
			break;
		case 3:
			src3 = src;
			dst3 = dst;
			break;
		case 4:
			src4 = src;
			dst4 = dst;
			break;
		}

		try {
			if (scaled_loading == null || scaled_loading.isRecycled()) {
				Log.e("WebEye_ActMonitor",
						"when the memory allocaion fails width="+width_tmp+", height = "+height_tmp);
				scaled_loading = Bitmap.createScaledBitmap(loading,
						320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor",
					"loading image create failed", e);
		}
	}

	private boolean ChannelEnable(int ch) {
		// Bit test: channel_enable 10 (binary 1010) and channel 2 give (10 >> 1) & 1 = 1, enabled;
		// channel 1 gives 0, disabled.
		if (((channel_enable >> (ch - 1)) & 0x01) == 1)
			return true;
		else
			return false;
	}

	/**
	 * Treats a failed PTZ command as a disconnect.
	 */
	public void ptzReset() {
		ptzDisconnect(0);
	}

	@Override
	public void ptzSensorStatus(boolean[] array, final short[] pvalue) {
		// Called with sensor flags and values from the PTZ parser; only used for special models in
		// PTZ mode.
		if (array == null)
			return;
		// Copies 9 flags for the model checked here, else 6; the array passed in must hold at
		// least that many.
		if (PTZmode == 4 && layerPtzCtrl.specialPTZ) {
			if (sensorStatus == null) {
				if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
					sensorStatus = new boolean[9];
					System.arraycopy(array, 0, sensorStatus, 0, 9);
				} else {			
					sensorStatus = new boolean[6];
					System.arraycopy(array, 0, sensorStatus, 0, 6);
				}
			} else {
				if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
					System.arraycopy(array, 0, sensorStatus, 0, 9);
				else
					System.arraycopy(array, 0, sensorStatus, 0, 6);
			}

			// Button images show red for an active sensor and white otherwise.
			runOnUiThread(new Thread(new Runnable() {

				@Override
				public void run() {

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[0])
						btn1.setImageResource(R.drawable.r_1);
					else
						btn1.setImageResource(R.drawable.w_1);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[1])
						btn2.setImageResource(R.drawable.r_2);
					else
						btn2.setImageResource(R.drawable.w_2);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[2])
						btn3.setImageResource(R.drawable.r_3);
					else
						btn3.setImageResource(R.drawable.w_3);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[3])
						btn4.setImageResource(R.drawable.r_4);
					else
						btn4.setImageResource(R.drawable.w_4);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[4])
						btn5.setImageResource(R.drawable.r_5);
					else
						btn5.setImageResource(R.drawable.w_5);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[5])
						btn6.setImageResource(R.drawable.r_6);
					else
						btn6.setImageResource(R.drawable.w_6);

					// ////////////////////////////////////////////////////////////////
					if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {

						if (sensorStatus[6])
							btn7.setImageResource(R.drawable.r_7);
						else
							btn7.setImageResource(R.drawable.w_7);

						// ////////////////////////////////////////////////////////////////
						if (sensorStatus[7])
							btn8.setImageResource(R.drawable.r_8);
						else
							btn8.setImageResource(R.drawable.w_8);

						// ////////////////////////////////////////////////////////////////
						if (sensorStatus[8])
							btn9.setImageResource(R.drawable.r_9);
						else
							btn9.setImageResource(R.drawable.w_9);
						if (pvalue != null)
						{

							float temp = 0;
							// Temperature and humidity arrive in tenths, so 253 shows 25.3; zero
							// or negative values show 0.
							if (pvalue[0] > 0)
								temp = ((float) pvalue[0] / 10);

							float humi = 0;
							if (pvalue[1] > 0)
								humi = ((float) pvalue[1] / 10);
							specialView1.setText(String.valueOf(temp) + "℃");
							specialView2.setText(String.valueOf(humi) + "%");

							specialView3.setText(String.valueOf(pvalue[2]));
							specialView4.setText(String.valueOf(pvalue[3]));
							// The first report after a resume also fills the edit fields.
							if (bResume) {
								bResume = false;
								specialedit1.setText(String.valueOf(temp));
								specialedit2.setText(String.valueOf(humi));
							}
						}
					}
				}
			}));
		}
	}

	public void requestStartLiveAudio(int chinfo) {
		if (layerLiveAudioParser == null) {
			// The single view holds one parm, whose channelNum is the channel shown. A failed Login
			// discards the parser, so the next call tries again.
			layerLiveAudioParser = new LayerLiveAudioParser(parms[0], 1);
			if (layerLiveAudioParser.Login() != 0) {
				layerLiveAudioParser = null;
			}
		}
	}

	public void requestStopLiveAudio(int chinfo) {
		// Stops the service, then the player, then the connection, and drops the parser so the
		// next start makes a new one.
		if (layerLiveAudioParser != null) {
			layerLiveAudioParser.stopService();
			layerLiveAudioParser.myAudioPlayer.Stop();
			layerLiveAudioParser.onDisconnect();
			layerLiveAudioParser = null;
		}

	}

	public void requestStartLiveMic(int chinfo) {
		if (layerLiveMicParser == null) {
			// As with audio, a failed login leaves no parser.
			layerLiveMicParser = new LayerLiveMicParser(parms[0], 1);
			if (layerLiveMicParser.Login() != 0) {
				layerLiveMicParser = null;
			}
		}
	}

	public void requestStopLiveMic(int chinfo) {
		if (layerLiveMicParser != null) {
			layerLiveMicParser.stopService();
			layerLiveMicParser.onDisconnect();
			layerLiveMicParser = null;
		}

	}

	private void audioOnCheck(final boolean bToastShow) {
		// Only acts when audio is on: stops it, updates the icon and clears the flag, with an
		// optional toast.
		if (audio_check == 1) {
			stopAudio(parms[0].channelNum);
			setAudio();
			audio_check = 0;
			if (bToastShow)
				Toast.makeText(pickerContext, R.string.audio_stop,
						Toast.LENGTH_LONG).show();
		}
	}

	private void micOnCheck(final boolean bToastShow) {

		// Same as audioOnCheck, for the mic.
		if (mic_check == 1) {
			stopMic(parms[0].channelNum);
			setMic();
			mic_check = 0;
			if (bToastShow)
				Toast.makeText(pickerContext, R.string.mic_stop,
						Toast.LENGTH_SHORT).show();
		}

	}

	




	public void startAudio(int currChannel) { // audio start		
		
    	try {
    		// The play flag is set before connecting, so setAudio shows on as soon as a start is
    		// requested.
    		bAUdioPlay = true;
			requestStartLiveAudio(currChannel); // audio start		
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    public void stopAudio(int currChannel) { // audio stop		
    	
    	try {
    		bAUdioPlay = false;
    		requestStopLiveAudio(currChannel); // audio stop		
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}		
    }

    public void setAudio() { // set audio image
		
    	try {
	    	if(!bAUdioPlay) {
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			} else {
				btnAudioL.setImageResource(R.drawable.btn_sound_on);
			}
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }
    
    public void startMic(int currChannel) { // mic start
		
    	try {
	    	bMicPlay = true;
	    	requestStartLiveMic(currChannel); // mic start
	    	
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }
    
    public void stopMic(int currChannel) { // mic stop
		
    	try {
	    	bMicPlay = false;
	    	requestStopLiveMic(currChannel); // mic stop	    	
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}		
    }
    
    public void setMic() { // set mic image
		
    	try {
	    	if(!bMicPlay) {
				btnAudioS.setImageResource(R.drawable.btn_mic_off);
			} else {
				btnAudioS.setImageResource(R.drawable.btn_mic_on);
			}
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }

    public void btnSpeaker(final View v) { // microphone button
		// Mic and live audio are not used together: live audio stops before the mic starts.
		if(bAUdioPlay) {
			stopAudio(parms[0].channelNum);
			setAudio();
		}
		
		if(!bMicPlay) {			
			startMic(parms[0].channelNum);
			// A start sets mic_check; micOnCheck clears it on a stop.
			mic_check = 1;
			Toast.makeText(pickerContext, R.string.mic_start, 
					Toast.LENGTH_SHORT).show();
		} else {			
			stopMic(parms[0].channelNum);
			micOnCheck(true);
		}
		setMic();
	}
    
    public void btnAudio(final View v) { // audio button
		if(parms[0].magicNum != null) {
			// IP camera units do not support audio
			if (parms[0].magicNum[1] == 16) {
				Toast.makeText(pickerContext, 
						R.string.ipcam_audio, 
						Toast.LENGTH_LONG).show();
				
				return;
			}	
		}
				
		// Likewise, the mic stops before live audio starts.
		if(bMicPlay) {			
			stopMic(parms[0].channelNum);
			setMic();
		}
		
		if(!bAUdioPlay) {
			startAudio(parms[0].channelNum);
			// A start sets audio_check; audioOnCheck clears it on a stop.
			audio_check = 1;		
			Toast.makeText(pickerContext, R.string.audio_start, 
					Toast.LENGTH_SHORT).show();
		} else {
			stopAudio(parms[0].channelNum);				
			audioOnCheck(true);
		}
		setAudio();
	}

	public void HideProgress(int MonNum) {
		
	}
	
	@Override
	public void loginOK(int channel_id) {  // login success
	}

	@Override
	public void onFrameStart() {
		
	}

	/**
	 * Returning true lets the detector keep tracking the gesture, so onFling can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	/**
	 * setLayout registers these SurfaceView callbacks, but their bodies are empty; drawing is
	 * driven by arriving frames instead.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void onServiceStop(JWebEyeParm parm) {
		
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {
		
	}

	@Override
	public void FindSubUnitList(String db_id, ArrayList<unitData> site_list) {
		
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl ctrl) {
		
	}
	
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		/**
		 * Keeps a TextureView's SurfaceTexture and tells the activity once when it becomes
		 * available. When the view is recreated, recreateView puts the saved texture back.
		 */
		private TextureView mTextureView;
		private SurfaceTexture mSavedSurfaceTexture;
		private int mChannel;
		private final String LTAG;

		// bridge surfaceTexture to the activity
		private SurfaceTextureCallback mCallback;

		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}

		public VideoManager(final TextureView view, int channel, SurfaceTextureCallback callback) {
			LTAG = "WebEye_ActMonitor" + channel;
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {
			mChannel = channel;
		}

		public void recreateView(TextureView view) {
			mTextureView = view;
			view.setSurfaceTextureListener(this);

			// A saved texture is set on the new view, so the same surface is reused.
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				view.setSurfaceTexture(mSavedSurfaceTexture);
			}

		}

		public void stop() {
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			// Only the first available texture triggers the callback; another one while a texture
			// is saved does not.
			if (null == mSavedSurfaceTexture) { // 새로운 surface를 만들었는지 확인하기 위함
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			mSavedSurfaceTexture = null;

			return (null == mSavedSurfaceTexture);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width,
												int height) {

		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

	}

	/**
	 * Weak-reference handlers: each forwards to one activity method and drops messages after the
	 * activity has been collected.
	 */
	private static class StreamHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		StreamHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(msg);
			}
		}
	}

	private static class PTZHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZMessage(msg);
			}
		}
	}

	private static class PTZStartHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZStartHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStartMessage(msg);
			}
		}
	}



	private static class ProgressHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		ProgressHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleProgressMessage(msg);
			}
		}
	}

	private static class WaitHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		WaitHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleWaitMessage(msg);
			}
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		MyHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private class LayoutTouchListener implements View.OnTouchListener {
		/**
		 * Touch listener that detects horizontal swipes of more than 100 px and taps that start
		 * and end on the texture view; the swipe and select callbacks only log.
		 */
		static final String logTag = "ActivitySwipeDetector";
		static final int MIN_DISTANCE = 100;
		private float downX, downY, upX, upY;
		private int touchDownIndex = -1;
		private ActMonitor activity;
		TextureView texture1 = null;

		public LayoutTouchListener(ActMonitor mainActivity) {

			activity = mainActivity;
			texture1 = (TextureView)findViewById(R.id.single_video);
		}

		public void onRightToLeftSwipe() {
			Log.i(logTag, "RightToLeftSwipe!");

		}

		public void onLeftToRightSwipe() {
			Log.i(logTag, "LeftToRightSwipe!");

		}

		public void onTopToBottomSwipe() {
			Log.i(logTag, "onTopToBottomSwipe!");

		}

		public void onBottomToTopSwipe() {
			Log.i(logTag, "onBottomToTopSwipe!");

		}
		
		public void onViewSelected(int index) {
			Log.i(logTag, "[LayoutTouchListener]onViewSelected = " + index);
		
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				downX = event.getX();
				downY = event.getY();
				Rect imageViewRect = new Rect();
				int[] locations = new int[2];
				texture1.getLocationOnScreen(locations);
				imageViewRect.left = locations[0];
				// Screen coordinates are shifted by the status bar and the layout top to match the
				// event coordinates.
				imageViewRect.top = locations[1] - statusBarHeight - videoLayout1.getTop();
				imageViewRect.right = imageViewRect.left + texture1.getWidth();
				imageViewRect.bottom = imageViewRect.top + texture1.getHeight();
				
				if (imageViewRect.contains((int) downX, (int) downY)) {
					touchDownIndex = 0;
				} else  {
					touchDownIndex = -1;
				} 
				
				Log.i(logTag, "[LayoutTouchListener]1_touchDownIndex = " + touchDownIndex);

				return true;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();

				// Horizontal travel above MIN_DISTANCE is a swipe, and a negative delta means left
				// to right.
				float deltaX = downX - upX;

				// swipe horizontal?
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) {
						this.onLeftToRightSwipe();
						return true;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe();
						return true;
					}
				} else {
					Rect imageViewRect = new Rect();
					int[] locations = new int[2];
					texture1.getLocationOnScreen(locations);
					imageViewRect.left = locations[0];
					imageViewRect.top = locations[1] - statusBarHeight - videoLayout1.getTop();
					imageViewRect.right = imageViewRect.left + texture1.getWidth();
					imageViewRect.bottom = imageViewRect.top + texture1.getHeight();

					if (imageViewRect.contains((int) upX, (int) upY)) {
						// A tap counts as a selection only when it also started on the view.
						if(touchDownIndex == 0) {
							this.onViewSelected(0);			

							return true;
						}
					}

				}
			}
			}
			// Events not handled return false so other listeners can process them.
			return false;
		}
	}
}
