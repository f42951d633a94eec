/*
 * Shows live video from one remote recorder connection in a single view, and handles everything
 * around it: channel switching by swipe or fling, PTZ camera control, relay outputs, audio and
 * microphone, snapshots, digital zoom and an AI bounding-box overlay. onCreate turns the intent
 * extras into parms[0], starts ConfigThread to read relay state, and inflates the single layout
 * through setLayout; every later method looks up its views in that layout. startService creates a
 * MonitorNetCtrl through SetMonCtrl and logs in. The network callbacks (loginOK, displayImage,
 * displayError, setStreamInfo) run off the main thread and post numbered messages to handler and
 * the other weakly held handlers, which draw and update views on the main thread. On the texture
 * path (use_hw_decoder 0, forced in onCreate) the decoder gets a Surface from VideoManager; on the
 * SurfaceView path bitmaps are drawn by setBitmap using the src1/dst1 rectangles from setRect.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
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
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import java.util.concurrent.locks.ReentrantLock;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.lang.ref.WeakReference;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.GestureDetector.OnGestureListener;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.TextureView;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.SurfaceHolder.Callback;

public class ActMonitor extends Activity implements MonitorInterface,
		android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

	private static final int DIALOG_LIST = 0;

	private static final int VIDEO_COUNT = 1;

	/**
	 * Main-thread handler (a MyHandler) that receives messages 1, 2, 3, 5, 6, 7, 8 and 25 from
	 * network callbacks and from this class; handleMessage switches on the same literal values
	 * that the constants below hold.
	 */
	private Handler handler;
	/**
	 * Receives PTZ availability from onPTZEnable; handlePTZMessage enables the PTZ button when
	 * arg1 is 1 and disables it otherwise.
	 */
	private Handler handlerptz;
	
	/**
	 * Values of msg.what for handler. handleMessage compares against equal literals rather than
	 * these names, so changing a constant here does not change dispatch.
	 */
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO		   = 3;
	public static final int MSG_STREAMINFO		   = 5;
	public static final int MSG_IS_NET_ERROR	   = 6;
	private static final int	MSG_CLEAR_AND_START= 25;
	/**
	 * Values used by the progress and stream-info code; handleProgressMessage waits a literal 1000
	 * ms rather than PROGRESS_TIMEOUT.
	 */
	private static final int	PROGRESS_TIMEOUT   = 10000;
	private static final int 	STREAM_INFO_MAX = 3;

	/**
	 * Chooses the drawing path: 0 means TextureView plus VideoManager, nonzero means SurfaceView
	 * drawn by setBitmap. onCreate reads it from the intent and then overwrites it with 0.
	 */
	private int use_hw_decoder;
	private boolean bLiveRdsSubUnitPushLive;
	private boolean bLivebUseRdsPushAuth;

	/**
	 * One flag per window position, 1 to 4, telling whether that window still waits for its first
	 * picture; handleProgressMessage clears entries and dismisses mDialog once all are false.
	 */
	private boolean[] MonNums;

	/**
	 * Indexed by StreamInfo.resolution when the controller has no resolution map. Indices 0 to 4,
	 * 9 and 11 have names and the rest are empty, so an index of 12 or more throws.
	 */
	public String[] strRes;
	public String[] strEnc;
	/**
	 * Stream lists per monitor number, filled by setStreamInfo; streams1 is also the default for
	 * any monitor number other than 2 to 4.
	 */
	private StreamInfo[] streams1;
	private StreamInfo[] streams2;
	private StreamInfo[] streams3;
	private StreamInfo[] streams4;
	/**
	 * Set by btnLog before the log dialog opens, and cleared again in onResume. onPause finishes
	 * the activity only while this is false, so leaving for the log screen keeps it alive.
	 */
	private boolean is_sub_view;

	/**
	 * Shared single-stream SoundPool for the shutter sound; sound_id stays -1 until the background
	 * load in onCreate returns.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private static long progress_show_time = 0L;
	/**
	 * Static, so its value survives across instances of the activity; onResume calls ShowProgress
	 * only while it is false, and handleProgressMessage clears it when the dialog is dismissed.
	 */
	private static boolean progressing = false;
	private static final int	MSG_CHANGE_ORIENTATION = 8;
    private static final int    MSG_FILL_TEXT   = 7;
    /**
     * img_x, img_y, img_width and img_height are the digital-zoom window in source-image pixels;
     * display_width and display_height are the screen size used to map touch points into that
     * window.
     */
    private double img_height, img_width, display_width, display_height, img_x, img_y;
    private Bitmap zoomed_image;

	private AiOverlayDetect aiBindingBoxView;
	private LinearLayout aiScroll_layout  = null;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayScroll aiOverlay_scroll = null;

	/**
	 * Scrollable width of the AI overlay strip, i.e. content width minus visible width;
	 * setAiScroll compares the scroll position with it to choose which arrows to show.
	 */
	private int maxScrollX = 0;
	private boolean bAiOrientationChange = false;
	private byte[] displayAiData = null;
	private boolean bUseAi = false;
	/**
	 * Source rectangles (image pixels) and destination rectangles (view pixels) for up to four
	 * windows. setRect and RefreshRect fill them, setBitmap reads them, and a null pair makes
	 * setBitmap and setText recompute and skip that draw.
	 */
	Rect src1 = null;
	Rect src2 = null;
	Rect src3 = null;
	Rect src4 = null;
	Rect dst1 = null;
	Rect dst2 = null;
	Rect dst3 = null;
	Rect dst4 = null;

	private static final String TAG = "WebEye_ActMonitor";
	private static final String TEXT_NO_VIDEO = "No Video";

	private TextView txtzoom, txtfocus;	

	/**
	 * distance is the last finger spacing in a pinch; x_pos and y_pos are the last touch point, or
	 * the pinch midpoint while pinching.
	 */
	private double distance, x_pos, y_pos;
	
	/**
	 * PTZ connection. It is created by btnBottom1 or onResume, set to null by PTZStop, onPause and
	 * loginFail, and most PTZ methods check it for null and isConnected first.
	 */
	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;	

	/**
	 * Time of the last successful pan/tilt command, written by Joystick_PenTilt.
	 */
	private boolean startCmd;
	private long ptzAngleInterval_prev;
	/**
	 * True while the matching direction button is held. Joystick_PenTilt gets the old value, so
	 * the first repeat sends a start action and later repeats send only the continue action;
	 * OnRelease sets it back to false.
	 */
	private boolean bPTZCmdLeft;
	private boolean bPTZCmdUp;
	private boolean bPTZCmdRight;
	private boolean bPTZCmdDown;
	
	private boolean bPTZCmdUpleft;
	private boolean bPTZCmdUpright;	
	private boolean bPTZCmdDownleft;	
	private boolean bPTZCmdDownright;	
	
	/**
	 * Same start-once flags for tele, wide, near and far. Each is checked inline before the start
	 * action with category 2 (zoom) or 3 (focus).
	 */
	private boolean bPTZCmdTele;
	private boolean bPTZCmdWide;

	private boolean bPTZCmdNear;
	private boolean bPTZCmdFar;

	private LinearLayout total_bottom_layer = null;

	private LinearLayout tableJoystick = null;
	private RelativeLayout layout_joystick = null;

	private TableRow ptzrow1 = null, ptzrow2 = null, ptzrow3 = null;
	private TableLayout ptztable = null;
	
	private TableRow ptzTrow1_pantilt = null, ptzTrow2_pantilt = null, ptzTrow3_pantilt = null;
	private TableLayout ptzTlayoutPantilt = null;


	private ImageButton btnLEFT = null, btnUP = null, btnRIGHT = null, btnDOWN = null, btnUPLEFT = null, btnUPRIGHT = null, btnDOWNLEFT = null, btnDOWNRIGHT = null;

	private Button btnPtz1 = null, btnPtz2 = null, btnPtz3 = null, btnPtz4 = null;
	private Button btnPtzZF = null, btnPtzPopup = null, btnPtzPopup1 = null, btnPtzPopup2 = null, btnPtzPRESET = null, btnPtzAUX = null, btnPtzCLOSE = null;
	private Button btnAi;

	/**
	 * Which PTZ sub-panel is active: 1 zoom/focus, 2 preset, 3 aux. It is set by btnPtzZF,
	 * btnPtzPRESET and btnPtzAUX, and it picks the goto/save action and the label restored on
	 * release.
	 */
	private int	ptzAlias = 0;
	
	/**
	 * Selected aux device number and selected preset id; 0 means nothing is selected yet, and then
	 * btnPtzCotl1 and btnPtzCotl2 only show a toast.
	 */
	private int auxselectid;
	private int presetselectid;

	/**
	 * Pan/tilt speed, added to or subtracted from the centre value 64. Each repeat adds 4 up to
	 * 64, and release resets it to 20, so a held button goes 24, 28 … 64.
	 */
	private int PTZ_range = 20;
	
	private Dialog mDialog;
	
	/**
	 * bResume makes loginOK request content info once and ptzSensorStatus fill the edit fields
	 * once after a resume; bResumePtz makes btnBottom1 build a fresh PTZNetCtrl after a resume.
	 */
	private boolean bResume, bResumePtz;
	private MonitorNetCtrl[] MonCtrls;
	/**
	 * 1 while remote audio or the microphone is on, 0 otherwise; audioOnCheck and micOnCheck tear
	 * the connection down only when the flag is 1.
	 */
	private int audio_check, mic_check;
	/**
	 * Saved live-resolution preference, loaded by getDefaultStreamInfo. On the texture path a
	 * value of 2 makes streamChange map any selection above 0 to stream 1.
	 */
	private int nLiveResolution;
	private Bitmap bmpDisabledChannel;
	
	private Bitmap cannot_use_text;
	private Bitmap novideo_text;
	private Bitmap loading;
	private Bitmap scaled_loading;
	private Bitmap image;
	private Bitmap image2;
	private Bitmap image3;
	private Bitmap image4;
	
	private LinearLayout ChannelPickerHeader2;
	private ImageView imgview_single;
	
	private MonitorNetCtrl_Audio myAudio;
	
	Canvas c1;
	Canvas c2;
	Canvas c3;
	Canvas c4;
	ConfigThread config;
	RelayThread relay;
	/**
	 * Number of channels on the device. Channel numbers wrap within 1 to cnt_channel when swiping,
	 * and a value of 1 makes setLayout show btndivision.
	 */
	private int cnt_channel;

	private android.view.GestureDetector geustureScanner;
	SurfaceView imageView1, imageView2, imageView3, imageView4;
	SurfaceHolder holder1, holder2, holder3, holder4;
	
	/**
	 * Layout groups: setLayout derives the group as layout_mode / 10, so 30–33 belong to group 3
	 * (single) and 40 to group 4 (multi).
	 */
	private static final int SINGLE_LAYOUT = 3;
	private static final int MULTI_LAYOUT = 4;

	private static final int mon_count = 1;
	
	Display display;

	private MonitorNetCtrl_Mic myMic;

	TextView timeText;	
	TextView divText;
	TextView myTV;
	
	private Button btnosd, btnstream;
	private ImageButton btndivision;
	
	/**
	 * Values of PTZmode: 3 for normal viewing, 4 while PTZ control is active; the code compares
	 * PTZmode with these literals.
	 */
	private static final int MODE_NORMAL = 3;	
	private static final int MODE_PTZ = 4;


	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	
	/**
	 * Zoom/focus speed added to or subtracted from 64; OnRelease resets it to 10, and dZoom/PTZ
	 * buttons 5 and 6 use ptz_buffer*2 as an offset.
	 */
	int ptz_buffer=10;
	private long startMSec;
	
	// digital zoom mode
	private boolean dZoom_useable, is_zoomed;
	

	/**
	 * Bit mask of enabled channels: bit n-1 stands for channel n, and ChannelEnable tests it. It
	 * is consulted only for devices with win_dvr 2.
	 */
	private int channel_enable;

	/**
	 * Launch mode from the intent. Values 1 and 100 pass through ChangeOneDivision in onCreate;
	 * 100 also changes the back icon, sets Utility.bListBackPress and turns on the sub-unit
	 * push-live rules.
	 */
	private int channel_picker;
		
	/**
	 * True once a real frame has been drawn (setBitmap path or message 1); drawL2oading and
	 * setText on monitor 1 clear it. onTouchEvent only zooms while it is true.
	 */
	private boolean single_load;
	/**
	 * Keeps handleFailMessage from showing more than one failure toast before finish().
	 */
	private boolean finish_toast;

	JWespWebEyeConfigControl configControl;
	TableLayout tableRelayControl;
	boolean isRelayMenuShow;
	/**
	 * relayCount comes from ConfigThread, and relayFlag holds one bit per relay, bit n-1 for relay
	 * n, set when that relay reported as on.
	 */
	private int   relayCount;
	private long  relayFlag;

	/**
	 * Relay command the switch listener prepares; RelayThread copies both values when it is
	 * constructed, so the next switch change cannot alter a command already in flight.
	 */
	private byte  relayNumber;
	private byte  relayAction;

	/**
	 * Set just before RelayThread reverts a switch, so the listener ignores that one programmatic
	 * change instead of sending another relay command.
	 */
	private boolean skipSwitchEvent;
	
	private boolean bPTZCmd1Start;
	private boolean bPTZCmd2Start;
	private boolean bPTZCmd3Start;
	private boolean bPTZCmd4Start;
	private boolean bPTZCmd5Start;
	private boolean bPTZCmd6Start;

	private LinearLayout stream_btn_layout;
	private LinearLayout singleTitleBar;
	private LinearLayout stream_cancel_layout;
	private LinearLayout singleBottomBar;
	
	private LinearLayout specialPtzlayout;
	private LinearLayout single_bottom_special_layer_top;
	private LinearLayout single_bottom_special_layer_bottom;
	
	private TextView specialView1, specialView2, specialView3, specialView4;
	private EditText specialedit1, specialedit2;
	private Button btnSpecialSet;

	public boolean first_login = false;

	/**
	 * Latest sensor flags for the special PTZ model, 9 or 6 entries; switchPTZ_control reads an
	 * entry to choose the preset action.
	 */
	private boolean [] sensorStatus;

	/**
	 * Owns the SurfaceTexture listener of textureView1; onResume reuses its saved texture when the
	 * surface survived the pause.
	 */
	private VideoManager videoView;	
	private FrameLayout videoLayout1;	
	ZoomableTextureView textureView1;
	
	
	
	private int statusBarHeight;

    /**
     * True while landscape is requested or shown. onGlobalLayout forces landscape when it arrived
     * true from the intent, and onConfigurationChanged clears it on the first return to portrait.
     */
    private boolean bLandscape;
    
    
    private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	private Button btnRelay;
	private ImageButton btnRotation;
	private Button btnPlayback;
	private boolean bRotationClick;

	private SeekBar mySeekbar;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private TextView text9;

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
	/**
	 * Toggled by MaximumWindow. In normal mode it is true while layout 33 hides the bars; in PTZ
	 * landscape it is true while the title bar and joystick are visible. onPTZEnable ignores
	 * updates while it is true.
	 */
	private boolean bMaximum;
	
	/**
	 * Nonzero while a PTZ session opened by btnBottom1 is active; ptzDisconnect posts a stop only
	 * in that case and then clears it.
	 */
	private int ptzButtonClicked;	

	private QuickAction menuPreset;
	private QuickAction menuAux;
	private QuickAction menuAI;
	
	private QuickAction.OnActionItemClickListener menuAux_Clicked;
	private QuickAction.OnActionItemClickListener menuPreset_Clicked;
	private QuickAction.OnActionItemClickListener menuAI_Clicked;
	
	private ContentObserver rotationObserver;
	
	private Handler streamHandle;
	private Handler connectionfailhandler;
	private Handler PTZStarthandler;
	private Handler handlerPTZ1;
    private Handler Progresshandler;

	boolean configurationChanged;
	
	VideoManager.SurfaceTextureCallback surfaceCB;
	ZoomableTextureView.SwipeCallback swipeCB;


	/**
	 * Timestamp last written to timeText; 0 means nothing has been shown yet, and settimeText then
	 * adopts the first value without drawing it.
	 */
	private long prevTime; 
	/**
	 * Position of the last ACTION_DOWN; -1 means no press has been recorded, which makes the tap
	 * tests in onTouchEvent fail.
	 */
	private float startX;
	private float startY;
	/**
	 * Assigned 5000 ms and 30 px in the constructor; onTouchEvent uses the same values as literals
	 * for its tap test.
	 */
	private final int TOUCH_TIME_LIMIT;
	private final int TOUCH_RANGE_LIMIT;
	/**
	 * Fling thresholds in pixels and pixels per second; onFling and dZoom_onFling compare against
	 * the same literal values.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * dZoom_mode values: 10 idle, 11 one-finger pan, 12 two-finger pinch. Message 1 draws frames
	 * only in mode 10, so the touch handler owns drawing during a gesture.
	 */
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;   
	private static final int DZOOM_IN_OUT = 12;
	
	private static final int DZOOM_MAX = 4;
	
	private static final int DZOOM_MIN_POINT = 50;
	
	/**
	 * dZoom_fling values; the swipe and fling code writes only 20 back.
	 */
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	
	/**
	 * setLayout modes: 30 normal single view, 31 stream picker, 32 PTZ controls, 33 bars hidden,
	 * 40 four-window grid.
	 */
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31; 
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32; 
	private static final int SINGLE_LAYOUT_MAXIMUM = 33; 
	
	private static final int MULTI_LAYOUT_NORMAL = 40;


    /**
     * The three stream-choice buttons in the picker; streamChange marks the chosen index with the
     * disabled background.
     */
    private Button [] encTypeBtn = new Button[3];


    /**
     * Centre value of every PTZ axis; moves are sent as 64 plus or minus a speed, so 64,64 means
     * no motion.
     */
    final int ptz_baseValue = 64;

    // PTZ panel slide

    Context pickerContext = this;
    String mDivText = "";
    String mTimeText = "";

    private Lock lock = new ReentrantLock();
    private Lock lock2 = new ReentrantLock();
    private Lock lock3 = new ReentrantLock();
    private Lock lock4 = new ReentrantLock();

    /**
     * Number of windows shown, 1 or 4; swipes and flings step the channel number by this amount.
     */
    private int division = 4;			// 분할화면모드
    private ActMonitor mypoint = this;
    /**
     * 3 in normal viewing, 4 while PTZ controls are shown; set to 4 by handlePTZStartMessage and
     * back to 3 by PTZStop and btnPlayback.
     */
    private int PTZmode = 3;
    /**
     * Allows messages 2 and 6 to restart the stream after a disconnect; onPause clears it before
     * stopping, so the teardown does not start the stream again.
     */
    private boolean bReconnect = true;

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private int sound_id = -1;

    private String StreamStr="loading..";
    /**
     * Index of the active stream in streams1, -1 until one is chosen; setStreamBtnTxt disables the
     * stream button while it is negative.
     */
    private int stream_num = -1;								//A stream number is current stream.
    private int dZoom_mode = 10;
    private int dZoom_fling = 20;

    private boolean bLiveSubUnitConnectAuth = true;
    /**
     * Starts at -1 so that the first setLayout call always inflates a layout; setLayout stores the
     * new mode last.
     */
    private int layout_mode = -1;





	/**
	 * Channel label drawn onto the SurfaceView by setBitmap; getChannelName fills it, and it is
	 * empty while OSD is off.
	 */
	private String mDivisionText = "CH";
	private boolean bOsd = true;





    /**
     * Paths of files created for e-mail; DeleteEmailFile removes them from disk in onDestroy.
     */
    private ArrayList<String> email_file = new ArrayList<String>();  //email filename


	/**
	 * Relay switches built by showRelayMenu, searched by RelayThread by id to revert a failed
	 * command.
	 */
	ArrayList<Switch> switchArray = new ArrayList<Switch>();


	/**
	 * Only assigns fields and builds listeners; it touches no views, because the layout is
	 * inflated later in onCreate.
	 */
	public ActMonitor() {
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

		//ContentObserver for the system auto-rotate setting.
		rotationObserver = new ContentObserver(new Handler()){
			// Follows the system auto-rotate setting: with rotation on the activity follows the
			// sensor in all four directions, with it off the sensor is ignored.
			@Override
			public void onChange(boolean selfChange) {
				if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
			}
		};

		// VideoManager calls this once, when the texture first becomes available, and the stream
		// for parms[0] starts on that Surface.
		surfaceCB = new VideoManager.SurfaceTextureCallback() {
			@Override
			public void onSurfaceAvailable(Surface surface, int channel) {
				startService(parms[0], surface);
			}
		};

		// 1: next channel group, 2: previous channel group, 3: restore window
		swipeCB = new ZoomableTextureView.SwipeCallback() {
			@Override
			public void onSwipe(int swipeType) {
				// Swipe forward by one group of division channels, only in normal mode. With
				// cnt_channel 8 and division 1, channel 8 becomes 9 and wraps to 1.
				if (swipeType == 1) {
					if (PTZmode != 3) return;
					parms[0].channelNum += division;
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					}
					// Stops audio and microphone before the channel changes, so they do not keep
					// running for the old channel.
					audioOnCheck(true);
					micOnCheck(true);
					if (division == 1) {
						MonCtrls[0].stopService();
						// For win_dvr 2 the loop walks up to the next enabled channel. With
						// channel_enable 0b0101 and cnt_channel 4, a swipe from 1 lands on 2,
						// which is disabled, and stops at 3. If it runs past cnt_channel, the step
						// is undone and nothing restarts.
						if (parms[0].win_dvr == 2) {
							// skip disabled channels
							int channelNum = parms[0].channelNum;
							while (!ChannelEnable(channelNum)) {
								channelNum++;
								if (channelNum > cnt_channel) {
									parms[0].channelNum -= division;
									dZoom_fling = 20;
									HideProgress(-1);
									return;
								}
							}
							parms[0].channelNum = channelNum;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									myTV.setText(getString(R.string.Channel_) + parms[0].channelNum);
								}
							}));
						}
					}
					dZoom_fling = 20;
					// Message 25 arrives 200 ms later on handler; it clears the texture to black
					// and starts the service on a new Surface for the updated channel.
					Message msg = Message.obtain(handler, 25, 0, 0);
					handler.sendMessageDelayed(msg, 200);
				} else if (swipeType == 2) {
					if (PTZmode != 3) return;
					// Swipe back by one group; a result of 0 or less wraps to the last channel.
					parms[0].channelNum -= division;
					if (parms[0].channelNum <= 0) {
						parms[0].channelNum = cnt_channel;
					}
					audioOnCheck(true);
					micOnCheck(true);
					if (division == 1) {
						MonCtrls[0].stopService();
						// Same disabled-channel skip, walking down. On failure the step is undone,
						// but unlike the forward swipe HideProgress is not called.
						if (parms[0].win_dvr == 2) {
							// skip disabled channels
							int channelNum = parms[0].channelNum;
							while (!ChannelEnable(channelNum)) {
								channelNum--;
								if (channelNum <= 0) {
									parms[0].channelNum += division;
									dZoom_fling = 20;
									return;
								}
							}
							parms[0].channelNum = channelNum;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									myTV.setText(getString(R.string.Channel_) + parms[0].channelNum);
								}
							}));
						}
					}
					dZoom_fling = 20;
					Message msg = Message.obtain(handler, 25, 0, 0);
					handler.sendMessageDelayed(msg, 200);
				} else if (swipeType == 3) {
					// Swipe type 3 is passed on to MaximumWindow to toggle the bars.
					MaximumWindow(false);
				}
			}
		};

		// InitPtzAux gives item ids that start at 1, so actionId-1 indexes both the action list
		// and auxList. The device's own aux number is stored, while the preset menu stores the id
		// itself. Long titles keep 10 characters plus "..", so "Entrance Gate 2" shows as
		// "Entrance G..".
		menuAux_Clicked = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuAux Item " + actionId + " was clicked");
				auxselectid = PTZCtrl.auxList[actionId - 1].number;
				String title = source.getActionItem(actionId - 1).getTitle();
				String text = title.length() > 10 ? title.substring(0, 10) + ".." : title;
				btnPtzPopup.setText(text);
				menuAux.close();
			}
		};

		menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuPreset Item " + actionId + " was clicked");
				presetselectid = actionId;
				String title = source.getActionItem(actionId - 1).getTitle();
				String text = title.length() > 10 ? title.substring(0, 10) + ".." : title;
				btnPtzPopup.setText(text);
				menuPreset.close();
			}
		};

		// 0: show AI bounding boxes, 1: hide them
		menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "MenuAi Item " + actionId + " was clicked");
				if (aiBindingBoxView == null) return;
				if (actionId == 0) {
					aiBindingBoxView.bAiBindingShow = true;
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

		configurationChanged = false;
		prevTime = 0;
		MonNums = new boolean[]{false, false, false, false};
		startX = -1.0f;
		startY = -1.0f;
		bMaximum = false;
		TOUCH_TIME_LIMIT = 5000;
		TOUCH_RANGE_LIMIT = 30;
	}

	/**
	 * super runs first so buttons still get the touch. Every touch then closes any open preset,
	 * aux or AI popup, and the result is true whatever super returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		super.dispatchTouchEvent(ev);

		if(menuAux != null && menuAux.mWindow.isShowing()){
			menuAux.mWindow.dismiss();
		}
		if(menuPreset != null && menuPreset.mWindow.isShowing()){
			menuPreset.mWindow.dismiss();
		}

		if (menuAI != null && menuAI.IsShow()) {
			menuAI.close();
		}

		// In PTZ mode the special panel wins. When it is visible the joystick is hidden first, so
		// the second test then finds the joystick gone and leaves the special panel up.
		if ( this.PTZmode == 4){
		    if (specialPtzlayout != null && specialPtzlayout.getVisibility() == LinearLayout.VISIBLE) {
                tableJoystick.setVisibility(LinearLayout.GONE);
            }
		    if (tableJoystick != null && tableJoystick.getVisibility() == LinearLayout.VISIBLE) {
                specialPtzlayout.setVisibility(LinearLayout.GONE);
            }
		}
		
		return true;
	}

	/**
	 * Turns the main controls and the active video view on or off together for the sub-unit
	 * push-live case. Any exception, such as a control not yet looked up, is ignored.
	 */
	private void setRdsUiControl(boolean bEnable){
		try{
			btn1.setEnabled(bEnable);
			btn2.setEnabled(bEnable);
			btn3.setEnabled(bEnable);
			btn4.setEnabled(bEnable);
			btn5.setEnabled(bEnable);
			btn6.setEnabled(bEnable);
			btn7.setEnabled(bEnable);
			btn8.setEnabled(bEnable);
			btn9.setEnabled(bEnable);

			btnosd.setEnabled(bEnable);
			btnPlayback.setEnabled(bEnable);
			btnRelay.setEnabled(bEnable);
			btnstream.setEnabled( bEnable );

			if( use_hw_decoder == 0 ) textureView1.setEnabled( bEnable);
			else 					  imageView1.setEnabled( bEnable );
		}catch (Exception e){ }
	}

	
	
	
	
	

    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new MyHandler(this);
		PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
        streamHandle = new StreamHandler(this);
        
        Utility.deleteResumeFile(this);

		audio_check = 0;
		mic_check = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), 
				true, rotationObserver);
		
		// Resolution names indexed by StreamInfo.resolution (for example index 4 gives the D1
		// string); empty entries are indices without a name.
		strRes = new String[] { getString(R.string.TINY),
				getString(R.string.QCIF), getString(R.string.CIF), 
				getString(R.string.HALF),
				getString(R.string.D1), "", "", "",
				"", getString(R.string._720P), "",getString(R.string._1080P) };
		strEnc = new String[] { "", "", getString(R.string.JPG),
				getString(R.string.MPEG), getString(R.string.MPEG), "", "", ""};
		
		email_file.clear();

		geustureScanner = new android.view.GestureDetector(this);
		//WEBEYE 설정 데이터 가져오기 //////////////////////////////////////////////////////////////
		Intent intent = getIntent();

		this.channel_enable = intent.getIntExtra("channel_enable", 0);
		this.channel_picker = intent.getIntExtra("channel_picker", 0);//하나짜리 0 다분할은 1
		// parseInt throws if the extra is missing or not a number, and so does the port parse
		// below.
		this.cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
        this.use_hw_decoder = intent.getIntExtra("use_hw_decoder", 1);
        this.bLandscape = intent.getBooleanExtra("bLandScape", false);

		/***********	  always use Software Decoder  *************/
		use_hw_decoder = 0;
		/*****************************************************/

		int conn_size;
		// Only one connection is kept, so MonCtrls and parms have one element and every monitor
		// number used with them must be 1.
		conn_size = 1;
		MonCtrls = new MonitorNetCtrl[conn_size];
		parms = new JWebEyeParm[conn_size];
		for(int i=0; i<conn_size; i++){
			parms[i] = new JWebEyeParm();
			parms[i].webeyeService = this;
			parms[i].bSSL = intent.getBooleanExtra("bssluse",false);	
			parms[i].alias = intent.getStringExtra("add_alias");
			parms[i].username = intent.getStringExtra("add_id");
			parms[i].password = intent.getStringExtra("add_pw");
			parms[i].port = Integer.parseInt(intent.getStringExtra("add_port"));
			parms[i].address = intent.getStringExtra("add_ip");	
			parms[i].win_dvr = intent.getIntExtra("win_dvr", 0);
			parms[i].serial = intent.getStringExtra("add_serial");
			parms[i].magicNum = intent.getShortArrayExtra("add_magic");
			// With channel_picker 100 the playback streams stay null until setStreamInfo stores
			// them; otherwise they come from the "bundle" extra, whose class loader must be set
			// before it is unpacked.
			if(this.channel_picker != 100){
				intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
				Bundle playbackStreams = intent.getBundleExtra("bundle");
				parms[i].playbackstream1 = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream1");
				parms[i].playbackstream2 = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream2");
			}

			parms[i].frameRate = 2;
			parms[i].channelNum = i +1;
			parms[i].monNum = i+1;
			parms[i].requestMode = 0;
			parms[i].cnt_channel = cnt_channel;
		}
		// Overrides the i+1 default with the channel chosen by the caller, defaulting to 1.
		parms[0].channelNum = intent.getIntExtra("channelNum", 1);//이값은 무조건 다시 설정이되네
		if (config != null) {
			config = null;
		}
		// Starts the background login that reads the relay count and states into relayCount and
		// relayFlag for showRelayMenu.
		config = new ConfigThread();
		config.start();
		// division is set to 1 before setLayout(30), which inflates the single layout; the
		// findViewById calls below only work after that.
		division = 1;
		setLayout(30);
		
		myTV = (TextView) findViewById(R.id.text_montitle);
		statusBarHeight = getStatusBarHeight();
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		display_width = display.getWidth();
		display_height = display.getHeight();

		if(use_hw_decoder == 0){
			imageView1.setVisibility(View.GONE);
			videoLayout1.setVisibility(View.VISIBLE);
			// Waits for the first layout pass so that videoLayout1 and the texture view have real
			// sizes. The listener removes itself and runs once, then sizes the spacers and creates
			// the VideoManager.
			videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int ns = getResources().getConfiguration().orientation;
					// A landscape request from the intent is honoured here, and the spacers are
					// sized as landscape even before the rotation has happened.
					if(bLandscape){
						ns = Configuration.ORIENTATION_LANDSCAPE;
						requestOrientationChange();
					}
					changeTextureViewSize(videoLayout1, ns);
					setupTextureView();
				}
			});
		}

		// The WG_KPS package loads its own placeholder images and hides the single image view.
		// Other packages load only loading, and the other three bitmaps stay null.
		if(Utility.this_pkname.equals("WG_KPS")){
			loading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
			cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			
			imgview_single = ((ImageView) findViewById(R.id.imgviewsingle));
			imgview_single.setVisibility(View.GONE);
		}
		else{
			loading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		}
		//여기에 icon ptz 설정한것들 초기화...
		total_bottom_layer = (LinearLayout) findViewById(R.id.total_bottom_layer);
		tableJoystick = (LinearLayout) findViewById(R.id.single_ptz_layer);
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
		// The preset/aux row starts hidden and the joystick panel collapsed until PTZ is opened.
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout(false);
		specialPtzlayout = (LinearLayout) findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);
		single_bottom_special_layer_top = (LinearLayout) findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout) findViewById(R.id.single_bottom_special_layer_bottom);
		specialView1 = (TextView) findViewById(R.id.specialView1);
		specialView2 = (TextView) findViewById(R.id.specialView2);
		specialView3 = (TextView) findViewById(R.id.specialView3);
		specialView4 = (TextView) findViewById(R.id.specialView4);
		specialedit1 = (EditText) findViewById(R.id.specialedit1);
		specialedit2 = (EditText) findViewById(R.id.specialedit2);
		btnSpecialSet = (Button) findViewById(R.id.btnSpecialSet);

		// PTZ 팝업후 언어 설정
		if(getResources().getConfiguration().locale.getLanguage().compareToIgnoreCase("ko") == 0)
		btnPtzZF.setText(getString(R.string.ptzCtrl_zoom) + getString(R.string.ptzCtrl_focus));
		else btnPtzZF.setText("Z/F");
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
		// SoundPool.load is run on a worker thread; until it returns, sound_id is -1 and a
		// snapshot sound plays nothing.
		if( sound_id == -1 ){
			// load the camera shutter sound off the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					sound_id = pool.load(ActMonitor.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		// 설정에 따라  live img 생성 //
		if(channel_picker == 1 || channel_picker == 100)
		{
			division = 4;
			ChangeOneDivision(parms[0].channelNum);
		}
		ptzAngleInterval_prev = System.currentTimeMillis();
		
		// Observes the whole process rather than this activity, so onStateChanged hears when the
		// app as a whole goes to the background or comes back.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
	
	@Override
	public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
		Log.d("tag_lc", "targetState : "+event.getTargetState()+" event : "+event);
		if(event == Lifecycle.Event.ON_STOP){
			Utility.bFingerState = false;
			Log.d("tag_lc", "앱이 백그라운드로 전환");
		}
		else if(event == Lifecycle.Event.ON_START){
			Log.d("tag_lc", "앱이 포그라운드로 전환");
		}
	}
	
	/**
	 * true shows the joystick panel with the zoom/focus buttons hidden until a sub-panel is
	 * chosen; false only hides the panel.
	 */
	private void setPtzLayout(boolean bPTZ)
    {
		if(bPTZ == true)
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
	 * Toggles the preset or aux list for the active sub-panel, limited to the joystick plus
	 * bottom-bar height and shown as a drop-down under btnPtzPopup. With no list built a toast is
	 * shown instead; in zoom/focus mode the button does nothing.
	 */
	public void btnPtzpopup(View v)
	{
		if(ptzAlias == 2)
		{
			if(menuPreset == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!menuPreset.IsShow()) {
				menuPreset.maxHeight = tableJoystick.getHeight() + singleBottomBar.getHeight();
				int maxH = menuPreset.maxHeight;
				int maxH2 = btnPtz1.getHeight();
				menuPreset.show(v);
				menuPreset.close();
				menuPreset.mWindow.showAsDropDown(btnPtzPopup);
			} else {
				menuPreset.mWindow.dismiss();
			}
		}
		else if(ptzAlias == 3)
		{
			if(menuAux == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!menuAux.IsShow()) {
				menuAux.maxHeight = tableJoystick.getHeight() + singleBottomBar.getHeight();
				int maxH = menuAux.maxHeight;
				int maxH2 = btnPtz1.getHeight();
				menuAux.show(v);
				menuAux.close();
				menuAux.mWindow.showAsDropDown(btnPtzPopup);
			} else {
				menuAux.mWindow.dismiss();
			}
		}
	}
	/**
	 * Goto for presets (action 0) or aux on (value 1). A nonzero result from the device tears the
	 * PTZ session down through ptzReset; success and a missing connection both return early.
	 */
	public void btnPtzCotl1(View v)//goto
	{
		if(ptzAlias == 2)
		{
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.gotosavePreset((byte) presetselectid, 0) == 0) return;
			}
			else return;
		}
		else if(ptzAlias == 3)
		{
			if(auxselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.auxonoffPreset((byte) auxselectid, 1) == 0) return;
			}
			else return;
		}
		else
		{
			return;
		}
		ptzReset();		
	}
	/**
	 * Save for presets (action 1) or aux off (value 0), with the same failure handling as
	 * btnPtzCotl1.
	 */
	public void btnPtzCotl2(View v)//save
	{
		if(ptzAlias == 2)
		{
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.gotosavePreset((byte) presetselectid, 1) == 0) return;
			}
			else return;
		}
		else if(ptzAlias == 3)
		{
			if(auxselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.auxonoffPreset((byte) auxselectid, 0) == 0) return;
			}
			else return;
		}
		else
		{
			return;
		}
		ptzReset();		
	}
	/**
	 * Switches to the zoom/focus sub-panel, showing the tele/wide/near/far row and colouring the
	 * ZF tab blue.
	 */
	public void btnPtzZF(View v)
	{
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
	 * Each handler below holds the activity through a WeakReference, so queued messages do not
	 * keep a finished activity alive; a message that arrives after collection is dropped.
	 */
	private static class ProgressHandler extends Handler{
		private final WeakReference<ActMonitor> mActivity;		
		ProgressHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handleProgressMessage(msg);
		}
	}
	private static class PTZHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;		
		PTZHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handlePTZMessage(msg);
		}
	}
	private static class PTZStopHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;
		PTZStopHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handlePTZStopMessage(msg);
		}
	}
	private static class FailHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;
		FailHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handleFailMessage(msg);
		}
	}
	private static class StreamHandler extends Handler{
		private final WeakReference<ActMonitor> mActivity;
		StreamHandler(ActMonitor activity){
			mActivity = new WeakReference<ActMonitor>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
			if(activity != null)
				activity.handleStreamMessage(msg);
		}
	}


	/**
	 * Switches to the preset sub-panel: the goto/save row replaces zoom/focus and the label shows
	 * the preset title.
	 */
	public void btnPtzPRESET(View v)
	{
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
	 * Switches to the aux sub-panel, relabelling the same row as aux on and aux off.
	 */
	public void btnPtzAUX(View v)
	{		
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
	 * Closes PTZ from the joystick panel. PTZStop disconnects, returns PTZmode to 3 and restores
	 * layout 30.
	 */
	public void btnPtzCLOSE(View v)
	{
		setPtzLayout(false);	
		this.ptzButtonClicked = 0;
		this.bMaximum = false;
		PTZStop();
	}
	
	//AUX List_Up
	private void InitPtzAux(int max)
	{
		for (int i = 0; i < max; i++)
		{		
			String title = PTZCtrl.auxList[i].name;
			ActionItem nextItem = new ActionItem((i+1), title, null);
			
			if(menuAux == null)
			{
				menuAux = new QuickAction(this, 1);	
			}
			
			menuAux.addActionItem(nextItem);
		}	
		
		//Quick메뉴 항목 클릭시 이벤트 처리
		 menuAux.setOnActionItemClickListener(
				 menuAux_Clicked);
	}
	
	//PreSet List_Up
	private void InitPtzPreset(int max)
	{
		for (int i = 0; i < max; i++)
		{		
			String title = PTZCtrl.presetList[i].name;			
			ActionItem nextItem = new ActionItem((i+1), title, null);
			
			if(menuPreset == null)
			{
				menuPreset = new QuickAction(this, 1);	
			}
			
			menuPreset.addActionItem(nextItem);
		}	
		
		//Quick메뉴 항목 클릭시 이벤트 처리
		menuPreset.setOnActionItemClickListener(
				menuPreset_Clicked);
	}
	/**
	 * Reconnects first when the link dropped. When action is false (first repeat of a press) a
	 * start action is sent before the continue action. Any nonzero reply ends the session through
	 * ptzReset and leaves ptzAngleInterval_prev unchanged.
	 */
	private void Joystick_PenTilt(boolean action, int x, int y) {
		if (PTZCtrl==null) return;
		if (!PTZCtrl.isConnected) {
			PTZCtrl.onDisconnect();
			PTZCtrl.Login();
		}
		if (!action) {
			if(PTZCtrl.doAction(1, 0, x, y) != 0)
			{
				ptzReset();
				return;
			}
	    }
		if(PTZCtrl.doAction(1, 1, x, y) != 0)
		{
			ptzReset();
			return;
		}
		ptzAngleInterval_prev = System.currentTimeMillis();
	}

	/**
	 * For the special model the button toggles a preset: a set sensor flag sends action 1, a clear
	 * one action 0. Other models treat buttons 1–4 as pan/tilt and 5 and up as zoom (category 2);
	 * btnBottom5, for example, sends 64+10*2 = 84.
	 */
	private void switchPTZ_control(int btnNum, int value1, int value2) {
		if (PTZCtrl!=null && PTZCtrl.isConnected) {
			if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0) {
				// this model uses the buttons as sensor presets
				if (sensorStatus[btnNum-1]) {
					if (PTZCtrl.gotosavePreset((byte)btnNum, 1)!=0) {
						ptzReset();
						return;
					}
				}else {
					if (PTZCtrl.gotosavePreset((byte)btnNum, 0)!=0) {
						ptzReset();
						return;
					}
				}
			}else if (btnNum<5) {
				if (PTZCtrl.doAction(1, 0, value1, value2)!=0) {
					ptzReset();
					return;
				}
				if (PTZCtrl.doAction(1, 1, value1, value2)!=0) {
					ptzReset();
					return;
				}
			}else if (btnNum>=5) {
				if (PTZCtrl.doAction(2, 0, value1)!=0) {
					ptzReset();
					return;
				}
				if (PTZCtrl.doAction(2, 1, value1)!=0) {
					ptzReset();
				}
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		WebEye.NSLog.d("WebEye_ActMonitor", "onRestart");
	}
	
	/**
	 * Reads the platform's status_bar_height dimension; 0 when the resource is missing.
	 */
	private int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}


	


	@Override
	protected void onResume() {
		super.onResume();
		if(channel_picker == 100)
		{
			Utility.bListBackPress = false;
		}
		// When fingerprint authentication is required, StartTabView is opened on top of this
		// screen.
		if (Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			Intent intent = new Intent(mypoint, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
		}
		if (parms[0].win_dvr==2) { // subunit
			bLiveSubUnitConnectAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bsubUnitConnectAuth", true);
			bLiveRdsSubUnitPushLive = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsSubUnitPushLive", false);
			bLivebUseRdsPushAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsPushAuth", false);
		}
		bResume = true;
		bResumePtz = true;
		is_sub_view = false;
		bReconnect = true;
		if (!progressing) ShowProgress(division);
		if (division==1 && this.PTZmode==4) {
			if (PTZCtrl==null) 
				PTZCtrl = new PTZNetCtrl(parms[0]);
			PTZCtrl.Login();
		}
		if (use_hw_decoder!=0) {
			startService(parms[0]);
			displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
		}else {
			// A saved SurfaceTexture means the view survived the pause (screen off and on), so no
			// new availability callback will come and the service is started directly on it.
			// Otherwise a fresh VideoManager waits for the callback.
			try {
				// mSavedSurfaceTexture is checked for the resume case.
				// This code is used in a case that the display is turned off and turned on again.
				if (videoView != null && videoView.mSavedSurfaceTexture != null) {
					startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
				}else {
					setupTextureView();
				}
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// For a sub-unit opened from the list, controls stay disabled while push-live is used
		// without connect authorisation.
		if (channel_picker == 100 && parms[0].win_dvr == 2){ // subunit
			if(!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive){
				setRdsUiControl(false);
			}else{
				setRdsUiControl(true);
			}
		}
	}
	
	@Override
	protected void onUserLeaveHint(){
		Utility.saveParamToFile(this, parms[0]);
		Log.d("WebEye_ActMonitor", "Home Button Touch");
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		try {
			MaximumWindow(true);
			bResume = false;
			bResumePtz = false;
			audioOnCheck(false);
			micOnCheck(false);
			if (division==1 && PTZmode==4) {
				if (PTZCtrl!=null) {
					PTZCtrl.onDisconnect();
					PTZCtrl = null;
				}
			}
			bReconnect = false;
			ServiceStopAll();
			DisconnectAll();
			setAiClose();
			progress_show_time = 0;
			HideProgress(-1);
			{
				// Each bitmap is copied to a local first, so the lock target cannot become null
				// between the null test and synchronized; drawing code locks the same object.
				Bitmap image = this.image;
				if (image!=null) {
					synchronized (image) {
						this.image.recycle();
						this.image = null;
					}
				}
			}
			{
				Bitmap scaled_loading = this.scaled_loading;
				if (scaled_loading!=null) {
					synchronized (scaled_loading) {
						this.scaled_loading.recycle();
						this.scaled_loading = null;
					}
				}
			}
			{
				Bitmap zoomed_image = this.zoomed_image;
				if (zoomed_image!=null) {
					synchronized (zoomed_image) {
						this.zoomed_image.recycle();
						this.zoomed_image = null;
					}
				}
			}
			// Only this package branch decoded the placeholder bitmaps, so only it recycles them.
			if (Utility.this_pkname.equals("WG_KPS")) {
				{
					Bitmap novideo_text = this.novideo_text;
					if (novideo_text!=null) {
						synchronized (novideo_text) {
							this.novideo_text.recycle();
							this.novideo_text = null;
						}
					}
				}
				{
					Bitmap cannot_use_text = this.cannot_use_text;
					if (cannot_use_text!=null) {
						synchronized (cannot_use_text) {
							this.cannot_use_text.recycle();
							this.cannot_use_text = null;
						}
					}
				}
				{
					Bitmap bmpDisabledChannel = this.bmpDisabledChannel;
					if (bmpDisabledChannel!=null) {
						synchronized (bmpDisabledChannel) {
							this.bmpDisabledChannel.recycle();
							this.bmpDisabledChannel = null;
						}
					}
				}
			}
			// Leaving the screen closes it, unless the log dialog was opened from here.
			if (!is_sub_view) {
				finish();
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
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
		if (configControl!=null) {
			synchronized (configControl) {
				configControl.disconnect();
				configControl = null;
			}
		}
		DeleteEmailFile();
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		super.onDestroy();
	}


	/**
	 * Creates a new VideoManager on the single texture view; it starts the stream through
	 * surfaceCB once the texture is available.
	 */
	private void setupTextureView()
	{
		textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);
		videoView = new VideoManager(textureView1, parms[0].channelNum, surfaceCB);
	}


	/**
	 * Clears a SurfaceTexture to opaque black once by building a temporary EGL display, config,
	 * context and window surface, swapping once and tearing all of it down. Message 25 calls this
	 * before starting the next channel on the same texture.
	 */
	private void clearSurface(SurfaceTexture surface) {
		if (surface == null) return;
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, null);

		int[] attribList = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE, 0,
				EGL10.EGL_NONE
		};

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL14.EGL_NONE
		});

		EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[]{
				EGL14.EGL_NONE
		});

		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		egl.eglSwapBuffers(display, eglSurface);
		egl.eglDestroySurface(display, eglSurface);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}

	@Override
	public void onBackPressed() {
		btndivision.callOnClick();
		super.onBackPressed();
	}

	/**
	 * Hides the bottom controls and stops audio and mic on the UI thread, records a list-back
	 * press for launch mode 100, and finishes.
	 */
	public void btnDivision(View v)
	{
			runOnUiThread(new Thread(new Runnable() {
                public void run() {
				if (total_bottom_layer != null)
					total_bottom_layer.setVisibility(View.GONE);
				audioOnCheck(true);
				micOnCheck(true);
                }
			}));
		if(channel_picker == 100)
		{
			Utility.bListBackPress = true;
		}
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 9999 is the request code btnPlayback uses; playback returning 1 closes this screen as
		// well.
		case 9999:
			if(resultCode==1) {
				onBackPressed();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Opens PTZ from normal mode. After a resume a fresh controller is made. A failed Login drops
	 * it with a toast. On success the layout does not change yet: loginOK with category 5 posts to
	 * PTZStarthandler, which switches to layout 32. In PTZ mode the button is preset/up on the
	 * special panel.
	 */
	public void btnBottom1(View v)
	{
		if (this.PTZmode==3) {
			ShowProgress(this.division);
			if (bResumePtz) {
				bResumePtz = false;
				if (PTZCtrl!=null) PTZCtrl = null;
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			if (PTZCtrl==null) {
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			if (PTZCtrl.Login()!=0){
				PTZCtrl = null;
				Toast.makeText(this.getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
				return;
			}
			this.ptzButtonClicked=1;
			this.bMaximum = true;
		}
		else if (this.PTZmode==4) {
			if (PTZCtrl!=null && PTZCtrl.specialPTZ) {
				if (specialPtzlayout.getVisibility()==View.GONE)
					specialPtzlayout.setVisibility(View.VISIBLE);
				switchPTZ_control(1, 64, 64+this.PTZ_range);
			}
		}
	}	

	/**
	 * Takes a snapshot in normal mode (from the texture on the texture path) or sends button 2
	 * (64, 64-range) in PTZ mode.
	 */
	public void btnBottom2(View v) {
		if (this.PTZmode==3) {
			if (use_hw_decoder==0) {
				createExternalStoragePublicPictureHwdecode(true);
			}else {
				createExternalStoragePublicPicture(true);
			}
		}else if (PTZmode==4) {
			switchPTZ_control(2, 64, 64-PTZ_range);
		}
	}
	
	
	/**
	 * In normal mode toggles the microphone connection; in PTZ mode sends button 3 (64-range, 64).
	 */
	public void btnBottom3(View v) {
		if (PTZmode==4) {
			switchPTZ_control(3, 64-PTZ_range, 64);
		}else {
			if (mic_check==0) {
				if (myMic==null) {
					myMic = new MonitorNetCtrl_Mic(parms[0], this, "wesp.monitor");
					if (myMic.Login()!=0) {
						myMic = null;
						Toast.makeText(getApplicationContext(), R.string.mic_connection_fail, Toast.LENGTH_LONG).show();
					}
				}
				mic_check = 1;
				Toast.makeText(getApplicationContext(), R.string.mic_start, Toast.LENGTH_SHORT).show();
				btn3.setImageResource(R.drawable.btn_mic_on);
			}else {
				micOnCheck(true);
			}
		}
	}
	
	public void btnBottom4(View v) {
		if (PTZmode==4) {
			switchPTZ_control(4, PTZ_range+64, 64);
		}
	}

	/**
	 * In normal mode toggles remote audio, refused with a toast when magicNum[1] equals 16. In PTZ
	 * mode sends button 5, zoom with 64+ptz_buffer*2.
	 */
	public void btnBottom5(View v) {
		if (PTZmode==4) {
			switchPTZ_control(5, ptz_buffer*2+64, 0);
		}else {
			if (parms[0].magicNum!=null && parms[0].magicNum[1]==16) {
				Toast.makeText(getApplicationContext(), R.string.ipcam_audio, Toast.LENGTH_LONG).show();
				return;
			}
			if (audio_check==0) {
				if (myAudio==null) {
					myAudio = new MonitorNetCtrl_Audio(parms[0], this, "wesp.monitor");
					if (myAudio.Login()!=0) {
						myAudio = null;
						Toast.makeText(getApplicationContext(), R.string.audio_connection_fail, Toast.LENGTH_LONG).show();
					}
				}
				audio_check = 1;
				Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
				btn5.setImageResource(R.drawable.btn_sound_on);
			}else {
				audioOnCheck(true);
			}
		}
	}

	public void btnBottom6(View v) {
		if (PTZmode==4) {
			switchPTZ_control(6, 64-ptz_buffer*2, 0);
		}
	}
	
	public void btnBottom7(View v) {
		if (PTZmode==4) {
			switchPTZ_control(7, 0, 0);
		}
	}
	
	public void btnBottom8(View v) {
		if (PTZmode==4) {
			switchPTZ_control(8, 0, 0);
		}
	}

	public void btnBottom9(View v) {
		if (PTZmode==4) {
			switchPTZ_control(9, 0, 0);
		}
	}
	
	/**
	 * Leaves PTZ mode first, stops audio and mic, then opens playback with the same connection
	 * extras that onCreate reads, so the playback screen can log in on its own. Both software-path
	 * branches start the same class.
	 */
	public void btnPlayback(View v) {
		if (parms[0].magicNum!=null && parms[0].magicNum[1]==16) {
			Toast.makeText(getApplicationContext(), R.string.ipcam_pb, Toast.LENGTH_LONG).show();
			return;
		}
		if (PTZmode==4) {
			setPtzLayout(false);
			PTZmode=3;
			if (specialPtzlayout!=null) {
				setLayout(30);
				specialPtzlayout.setVisibility(View.GONE);
			}
		}
		audioOnCheck(true);
		micOnCheck(true);
		Intent pb;
		if(use_hw_decoder == 0)
		{
			if(Utility.this_pkname.equals("WG_MARTEYE"))
			{
				pb = new Intent(this, ChannelPicker_Playback.class);
			}
			else
			{
				pb = new Intent(this,ChannelPicker_Playback.class);
			}
		}
		else	//hardware playback
		{
			pb = new Intent(this,ActPlayback.class);
		}
		
		pb.putExtra("bssluse", parms[0].bSSL);
		pb.putExtra("add_alias", parms[0].alias);
		pb.putExtra("add_ip", parms[0].address);
		pb.putExtra("add_port", Integer.toString(parms[0].port));
		pb.putExtra("add_id", parms[0].username);
		pb.putExtra("add_pw", parms[0].password);
		pb.putExtra("win_dvr", parms[0].win_dvr);
		pb.putExtra("add_serial", parms[0].serial);
		pb.putExtra("cnt_channel", Integer.toString(cnt_channel));
		
		pb.putExtra("channel_enable", channel_enable);
		// Playback is told it came from the list (100) or from this single view (3).
		if(channel_picker == 100)
		{
			pb.putExtra("channel_picker", 100);
		}
		else
		{
			pb.putExtra("channel_picker", 3);		
		}
		pb.putExtra("bLandScape", bLandscape);
		pb.putExtra("channelNum", parms[0].channelNum);

        Bundle bundle = new Bundle();
        bundle.putParcelable("playbackStream1", parms[0].playbackstream1);
        bundle.putParcelable("playbackStream2", parms[0].playbackstream2);
        pb.putExtra("bundle", bundle);

		if (parms[0].magicNum!=null) pb.putExtra("add_magic", parms[0].magicNum);
		else WebEye.NSLog.w("Listener", "magic number is null");
		pb.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivityForResult(pb, 9999);
	}

	/**
	 * Toggles the channel-name overlay; FillChannelText and getChannelName read bOsd on their next
	 * call.
	 */
	public void btnOsd(View v) {
		if (bOsd) {
			bOsd = false;
		}else {
			bOsd = true;
		}
	}
	
	public void btnLog(View v) {
		this.is_sub_view = true;
		showDialog(0);
	}

	/**
	 * In normal mode shows the stream picker (layout 31); in PTZ mode the same button closes PTZ.
	 */
	public void btnStream(View v) {
		if (this.PTZmode==3) {
			setLayout(31);
		}else if (this.PTZmode==4) {
			ptzButtonClicked=0;
			PTZStop();
		}
	}









	/**
	 * Switches to stream 0 only in single normal view, when that stream exists and is not already
	 * active; anything else shows a "stream not available" alert. The picker closes in both cases.
	 */
	public void btnEncType1(View v) {
		if(division == 1 && PTZmode == 3 &&
				streams1 != null &&
				streams1.length > 0 &&
				streams1[0] != null &&
				stream_num != 0
		) {
			ShowProgress(division);
			streamChange(0, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
			alertDialog.show();
		}
		btnStreamCancel(null);
	}

	public void btnEncType2(View v) {
		if(division == 1 && PTZmode == 3 &&
				streams1 != null &&
				streams1.length > 1 &&
				streams1[1] != null &&
				stream_num != 1
		) {
			ShowProgress(division);
			streamChange(1, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
			alertDialog.show();
		}
		btnStreamCancel(null);
	}

	public void btnEncType3(View v) {

		// The texture path does not offer the third (JPEG) stream and only shows the alert.
		if(use_hw_decoder == 0) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
			alertDialog.show();
			return;
		}

		if(division == 1 && PTZmode == 3 &&
				streams1 != null &&
				streams1.length > 2 &&
				streams1[2] != null &&
				stream_num != 2
		) {
			ShowProgress(division);
			streamChange(2, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
			alertDialog.show();
		}
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v)
	{
		setLayout(30);
	}



	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id){
			// Choosing a log type opens ActLog with the connection details, the playback streams
			// of parms[0] and the chosen item's text.
			case 0:
				// Choosing a log type opens ActLog with the connection details and playback streams of
				// parms[0] and the chosen item's text.
				return new AlertDialog.Builder(mypoint)
						.setItems(R.array.logtype, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								Resources res = getResources();
								String items[] = res.getStringArray(R.array.logtype);
								Intent mIntent = new Intent(mypoint, ActLog.class);	//switch Activity
								mIntent.putExtra("add_ip",parms[0].address);			//pass ip to another Activity
								mIntent.putExtra("add_port", Integer.toString(parms[0].port));		//pass port to another Activity
								mIntent.putExtra("add_id",parms[0].username);			//user id
								mIntent.putExtra("add_pw",parms[0].password);			//password
								mIntent.putExtra("win_dvr",parms[0].win_dvr);			//device type
								mIntent.putExtra("cnt_channel", Integer.toString(cnt_channel));
								mIntent.putExtra("add_serial", parms[0].serial);
								mIntent.putExtra("add_action", items[which]);
								mIntent.putExtra("add_alias", parms[0].alias);
								mIntent.putExtra("add_magic", parms[0].magicNum);
								mIntent.putExtra("bssluse", parms[0].bSSL);
								mIntent.putExtra("channel_enable", channel_enable);
								Bundle bundle = new Bundle();
								bundle.putParcelable("playbackStream1", parms[0].playbackstream1);
								bundle.putParcelable("playbackStream2", parms[0].playbackstream2);
								mIntent.putExtra("bundle", bundle);
								mIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));
								startActivity(mIntent);
							}
						}).create();
			default:
				break;
		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try{
			// Marks the rotation so setAiScroll resets the strip once for the new orientation.
			bAiOrientationChange = true;
			setAiScroll(newConfig.orientation);
			if(use_hw_decoder == 0)
			{
				// When landscape was forced and the device returns to portrait, the resize is
				// posted as message 8 after 300 ms, so it runs after the new layout has been
				// measured.
				if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					handler.sendMessageDelayed(handler.obtainMessage(8), 300);				//delay widget resize by 300 ms
					bLandscape = false;
				} else
					changeTextureViewSize(videoLayout1, newConfig.orientation);
			} else {
				if(is_zoomed) {
					dZoomInit();
				}
			}
			// In PTZ mode landscape shows the preset labels for the special model. Portrait hides
			// them and brings back the title bar and either the joystick or the vertical special
			// panel.
			if(PTZmode == 4)
			{
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if(PTZCtrl.specialPTZ) {
						showPTZTextControl(true, PTZCtrl.modelName, newConfig.orientation);
						specialPTZUiset(true);
					} else {
						showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
					}
				}
				else
				{
					showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
					singleTitleBar.setVisibility(View.VISIBLE);
					if(!PTZCtrl.specialPTZ)
					{
						tableJoystick.setVisibility(View.VISIBLE);
					}
					else
					{
						specialPTZUiset(false);
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	//callback when stream info is received
	public void setStreamInfo(StreamInfo stream[], int err, int monNum)
	{
		// Stores the list under its monitor number (1 and unknown numbers go to streams1), then
		// updates the picker in single normal view and finally chooses and starts a stream.
		StreamInfo[] streams = null;

		if(stream != null)
		{
			switch(monNum)
			{
				case 2:
					streams2 = stream;
					streams = stream;
					break;

				case 3:
					streams3 = stream;
					streams = stream;
					break;

				case 4:
					streams4 = stream;
					streams = stream;
					break;

				default:
					streams1 = stream;
					streams = stream;
					break;
			}
		}
		else
		{
			streams = null;
		}

		if(streams != null) synchronized(streams){
			if(division == 1 && PTZmode == 3)
			{
				if(streams != null)
				{
					// At most three buttons exist, so only the first three streams are labelled. A
					// name comes from the controller's map when isResolutionMap is 1, otherwise
					// from strRes, e.g. "D1 15fps", with "JPEG " in front for encoding type 3.
					for (int i = 0; i < streams.length && i < 3; ++i)
					{
						if (streams[i] != null)
						{
							String stream_name;
							if(MonCtrls[0] != null && MonCtrls[0].isResolutionMap == 1)
							{
								stream_name = streams[i].stream_name;
							}
							else
							{
								stream_name = strRes[streams[i].resolution];
							}
							String stream_info;

							if (streams[i].encoding_type == 3)
							{
								stream_info = "JPEG " + (stream_name + " ") + (streams[i].frame_rate + "fps");
							}
							else
							{
								stream_info = (stream_name + " ") + (streams[i].frame_rate + "fps");
							}
							encTypeBtn[i].setText(stream_info);
							encTypeBtn[i].refreshDrawableState();
							// Streams numbered 1 and 2 are kept on parms[0], so btnPlayback and
							// the log screen can pass them on.
							if(streams[i].stream_no == 1)
								parms[0].playbackstream1 = streams[i];
							else
							if(streams[i].stream_no == 2)
								parms[0].playbackstream2 = streams[i];
						}
						else
						{
							WebEye.NSLog.e("WebEye_ActMonitor", "Button init fail : NullPoint");
						}
					}

					encTypeBtn[0].setText(R.string.Stream_high);
					encTypeBtn[1].setText(R.string.Stream_low);
					encTypeBtn[2].setText("JPEG");

				}
			}
		}

		// In single view the first callback after a login picks the default stream and clears
		// first_login. Later callbacks restart on the stream already chosen. The multi view picks
		// a default every time.
		if(division == 1)
		{
			if(first_login == true)
			{
				stream_num = getDefaultStreamInfo(monNum);
				streamChange(stream_num, monNum, true);		//first login and login successfully
				first_login = false;
			}
			else
			{
				streamChange(stream_num, monNum, true);
			}
		}
		else
		{
			streamChange(getDefaultStreamInfo(monNum), monNum, true);
		}

	}

	/**
	 * Labels the stream button after stream_num, or shows StreamStr and disables it while no
	 * stream is chosen. It stays disabled for a sub-unit using push-live without connect
	 * authorisation.
	 */
	private void setStreamBtnTxt() 
	{
		Button streamBtn = (Button) findViewById(R.id.btnstream);

		if(streamBtn !=null){
			switch (stream_num) {
			case 0:
				streamBtn.setText(R.string.Stream_high);
				break;
			case 1:
				streamBtn.setText(R.string.Stream_low);
				break;
			case 2:
				streamBtn.setText("JPEG");
				break;
			default:
				streamBtn.setText("UNKNOWN");
				break;
			}

			if(stream_num >= 0)
			{
				if (channel_picker == 100 && parms[0].win_dvr == 2)
				{
					if(bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive == true)
					{
						streamBtn.setEnabled(false);
					}
					else
					{
						streamBtn.setEnabled(true);
					}
				}
				else
				{
					streamBtn.setEnabled(true);
				}
			}
			else
			{
				streamBtn.setText(StreamStr);
				streamBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Tests one bit of relayFlag: with relayFlag 0b101, index 2 gives mask 4 and returns true,
	 * index 1 gives false.
	 */
	private boolean isRelayOn(int nRelayIndex) {
		long temp = 1 << nRelayIndex;
		if ((relayFlag & temp) == temp) {
			return true;
		} 
		return false;
	}

	/**
	 * Toggles the relay panel, and says so when the device has no relays. The table is built only
	 * the first time, so switch states later change only through user taps and RelayThread
	 * reverts.
	 */
	private void showRelayMenu() {
		if (relayCount == 0) {
			final String string;
			if( Utility.this_pkname.equals("WG_KPS") ) {
				string = getResources().getString(R.string.kps_msg_cant_relay_control);
			}else {
				string = getResources().getString(R.string.msg_cant_relay_control);
			}
			Log.e("WebEye_ActMonitor", "configControl relayCount is 0 !!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(string);
			alertDialog.show();        	
			return;
		}

		if (isRelayMenuShow == true) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);
			// On the texture path the video area is resized through message 8 after 300 ms, once
			// the panel's change of visibility has been laid out.
			if(use_hw_decoder == 0) {
				handler.sendMessageDelayed(handler.obtainMessage(8), 300);			//delay widget resize by 300 ms
			}
			return;
		}

		Log.i("WebEye_ActMonitor", "showRelayMenu()");

		if (tableRelayControl == null) {
			int rowIndex = 0;
			int count = relayCount;

			switchArray.clear();
			tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);

			// Two relays per row: 5 relays give 3 rows, 4 give 2, and 0 or 1 give 1.
			if (count >= 2) {
				rowIndex = count % 2 == 1 ? count / 2 + 1 : count / 2;
			} else {
				rowIndex = 1;
			}

			// the last row holds a single relay when the count is odd or below two
			boolean isSingleRow = count < 2 || count % 2 == 1 ? true : false;
			for (int ctr = 0; ctr < rowIndex; ctr++) {
				TableRow tableRow = new TableRow(this);
				tableRow.setGravity(Gravity.CENTER);
				TableLayout.LayoutParams layoutParams =
						new TableLayout.LayoutParams (
								TableLayout.LayoutParams.FILL_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT
						);
				layoutParams.setMargins(0, 10, 0, 10);
				tableRow.setLayoutParams(layoutParams);
				tableRow.setBackgroundColor(Color.WHITE);

				int columnCount = (ctr == (rowIndex - 1) && (isSingleRow)) ? 1 : 2;
				for (int colCtr = 0; colCtr < columnCount; colCtr++) {
					TextView tv = new TextView(this);
					// Relay numbers run left to right, top to bottom: the first column holds
					// 2*row+1 and the second 2*(row+1), so row 1 holds relays 3 and 4.
					int nIndex = (colCtr == 0) ? (ctr + 1) * 2 - 1 : (ctr + 1) * (colCtr + 1);
					tv.setText(getString(R.string.Relay) + " " + nIndex);
					TableRow.LayoutParams textLayoutParams = new TableRow.LayoutParams (
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT
					);
					tv.setLayoutParams(textLayoutParams);
					tv.setTextColor(Color.BLACK);
					tv.setPadding(Utility.dpToPx(20), 0, 0, 0);
					tableRow.addView(tv);

					boolean isOn = isRelayOn(nIndex-1);
					int buttonIndex = nIndex;
					Switch btnRelay = new Switch(this);
					TableRow.LayoutParams btnLayoutParams = new TableRow.LayoutParams (
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT
					);
					btnRelay.setLayoutParams(btnLayoutParams);
					btnRelay.setChecked(isOn);
					// The view id is the 1-based relay number; the listener and RelayThread's
					// revert find the relay through it.
					btnRelay.setId(buttonIndex);
					btnRelay.setPadding(0, 0, Utility.dpToPx(20), 0);
					btnRelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if( skipSwitchEvent == true ) {
								skipSwitchEvent = false;
								return;
							}

							int nIndex = buttonView.getId();
							Log.v("WebEye_ActMonitor", "nIndex = " + nIndex);
							// The relay number and action are written to fields before a new
							// RelayThread copies them; the previous thread is not stopped, only
							// forgotten.
							relayNumber = (byte)nIndex;
							if( isChecked == true ) {
								relayAction = 1;
							} else {
								relayAction = 0;
							}

							if( relay != null ) {
								relay = null;
							}

							relay = new RelayThread();
							relay.start();
						}
					});
					tableRow.addView(btnRelay);
					switchArray.add(btnRelay);
				}

				tableRelayControl.addView(tableRow);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;
		if(use_hw_decoder == 0) {
			handler.sendMessageDelayed(handler.obtainMessage(8), 300);				//delay widget resize by 300 ms
		}


	}

	;
	
	
	
	
	
	/**
	 * Inflates a layout only when the mode group (mode / 10) changes, re-reading every view
	 * reference after setContentView; moving within a group only changes visibility. It returns
	 * false only for an unknown group, and true when the mode is already set.
	 */
	private boolean setLayout(int layout_mode_new) {
		if(layout_mode==layout_mode_new) {
			WebEye.NSLog.d("WebEye_ActMonitor","setLayout : same layout");
			return true;
		}
		int orientation= getResources().getConfiguration().orientation;
		int layout_group = layout_mode_new/10;
		if(layout_mode/10!=layout_group) {
			if(layout_group==3) {
				setContentView(R.layout.single_monitor);
				stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout);
				singleTitleBar = (LinearLayout)findViewById(R.id.single_title_layout);
				stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout)findViewById(R.id.single_bottom_layer);
				btndivision = (ImageButton)findViewById(R.id.btndivision);
				btnstream = (Button)findViewById(R.id.btnstream);
				encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
				buttonLayout1 = (LinearLayout)findViewById(R.id.button_layout1);
				buttonLayout2 = (LinearLayout)findViewById(R.id.button_layout2);
				buttonLayout3 = (LinearLayout)findViewById(R.id.button_layout3);
				buttonLayout4 = (LinearLayout)findViewById(R.id.button_layout4);
				buttonLayout5 = (LinearLayout)findViewById(R.id.button_layout5);
				buttonLayout6 = (LinearLayout)findViewById(R.id.button_layout6);
				buttonLayout7 = (LinearLayout)findViewById(R.id.button_layout7);
				buttonLayout8 = (LinearLayout)findViewById(R.id.button_layout8);
				buttonLayout9 = (LinearLayout)findViewById(R.id.button_layout9);
				buttonLayout10 = (LinearLayout)findViewById(R.id.button_layout10);
				buttonLayout11 = (LinearLayout)findViewById(R.id.button_layout11);
				buttonLayout12 = (LinearLayout)findViewById(R.id.button_layout12);
				text1 = (TextView)findViewById(R.id.textView01);
				text2 = (TextView)findViewById(R.id.textView02);
				text3 = (TextView)findViewById(R.id.textView03);
				text4 = (TextView)findViewById(R.id.textView04);
				text5 = (TextView)findViewById(R.id.textView05);
				text6 = (TextView)findViewById(R.id.textView06);
				text7 = (TextView)findViewById(R.id.textView07);
				text8 = (TextView)findViewById(R.id.textView08);
				text9 = (TextView)findViewById(R.id.textView09);
				btn1 = (ImageButton)findViewById(R.id.Button01);
				btn2 = (ImageButton)findViewById(R.id.Button02);
				btn3 = (ImageButton)findViewById(R.id.Button03);
				btn4 = (ImageButton)findViewById(R.id.Button04);
				btn5 = (ImageButton)findViewById(R.id.Button05);
				btn6 = (ImageButton)findViewById(R.id.Button06);
				btn7 = (ImageButton)findViewById(R.id.Button07);
				btn8 = (ImageButton)findViewById(R.id.Button08);
				btn9 = (ImageButton)findViewById(R.id.Button09);
				btnRelay = (Button)findViewById(R.id.btnRelay);
				// This package variant hides the relay button.
				if(Utility.this_pkname.equals("WG_MARTEYE"))	btnRelay.setVisibility(View.GONE);
				btnRotation = (ImageButton)findViewById(R.id.btnRotation);
				btnPlayback = (Button)findViewById(R.id.btnPlayback);
				btnosd  = (Button)findViewById(R.id.btnosd);
				text1.setVisibility(View.GONE);text2.setVisibility(View.GONE);text3.setVisibility(View.GONE);text5.setVisibility(View.GONE);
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
				buttonLayout11.setVisibility(View.VISIBLE);buttonLayout12.setVisibility(View.VISIBLE);btnPlayback.setVisibility(View.VISIBLE);
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);
				textureView1.setSwipeCallback(swipeCB);
				
				videoLayout1 = (FrameLayout)findViewById(R.id.single_video_layout);
				videoLayout1.setVisibility(View.GONE);
				// Touches on the video frame go to the zoomable texture view, which also reports
				// swipes through swipeCB.
				videoLayout1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return textureView1.onTouch(v,event);
					}
				});
				if(use_hw_decoder!=0) {
					imageView1.setVisibility(View.VISIBLE);
					holder1 = imageView1.getHolder();
					holder1.addCallback(this);
					setRect(parms[0]);
					displayImage(null,true,parms[0].channelNum,false,null,0,0,false,0,0);
				} else {
					if(Utility.this_pkname.equals("WG_MARTEYE")){
						ChannelPickerHeader2 = (LinearLayout)findViewById(R.id.ChannelPickerHeader2);	
						divText = (TextView)findViewById(R.id.text_divText);
						timeText = (TextView)findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";
						divText.setVisibility(View.VISIBLE);
						timeText.setVisibility(View.VISIBLE);	
						ChannelPickerHeader2.setVisibility(View.VISIBLE);
					}
					else{
						ChannelPickerHeader2 = (LinearLayout)findViewById(R.id.ChannelPickerHeader2);
						divText = (TextView)findViewById(R.id.text_divText);				
						timeText = (TextView)findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";  
						divText.setVisibility(View.GONE);
						timeText.setVisibility(View.GONE);
						ChannelPickerHeader2.setVisibility(View.GONE);
					}
				}
				// The overlay view id depends on the decoder path, and both paths keep a reference
				// so setAiDataDraw and setAiClose can work with it.
				if(use_hw_decoder!=0) {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
				} else {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayViewHW);
				}
				aiBindingBoxView.setVisibility(View.VISIBLE);
				btnAi = (Button)findViewById(R.id.btnAi);
				initializeAiMenu();
				aiScroll_layout = (LinearLayout)findViewById(R.id.scroll_layout);
				aiLeft_arrow = (ImageView)findViewById(R.id.leftArrow);
				aiRight_arrow = (ImageView)findViewById(R.id.rightArrow);
				aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
				// After the first layout pass the strip's scrollable width is measured once;
				// setAiScroll then shows the arrows, and it runs again on every touch of the
				// strip.
				aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// scrollable width = content width - visible width
						maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
						setAiScroll(0);
					}
				});
				aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						setAiScroll(0);
						return false;
					}
				});
				if(channel_picker==100)
					btndivision.setImageResource(R.drawable.btn_arrow_left);
			} else if(layout_group==4) {
				setContentView(R.layout.multi_monitor);
				stream_btn_layout = null;
				singleTitleBar = null;
				stream_cancel_layout = null;
				singleBottomBar = null;
				btndivision = (ImageButton)findViewById(R.id.btndivision);
				btnstream = null;
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				imageView2 = (SurfaceView) findViewById(R.id.imageView2);
				imageView3 = (SurfaceView) findViewById(R.id.imageView3);
				imageView4 = (SurfaceView) findViewById(R.id.imageView4);
				holder1 = imageView1.getHolder();
				holder2 = imageView2.getHolder();
				holder3 = imageView3.getHolder();
				holder4 = imageView4.getHolder();
				holder1.addCallback(this);
				holder2.addCallback(this);
				holder3.addCallback(this);
				holder4.addCallback(this);
				for(int i=0;i<1;i++) setRect(parms[i]);
				displayImage(null,true,parms[0].channelNum,false,null,0,0,false,0,0);
			} else {
				WebEye.NSLog.e("WebEye_ActMonitor","setLayout : wrong argument~!! "+layout_mode_new);
				return false;
			}
		}
		if(cnt_channel==1)
			btndivision.setVisibility(View.VISIBLE);
		switch(layout_mode_new) {
			// Normal single view: bars visible, the PTZ button enabled only when the controller
			// reports PTZ support, and the mic and sound icons kept in step with their flags.
			case 30:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				aiScroll_layout.setVisibility(View.VISIBLE);
				buttonLayout11.setVisibility(View.VISIBLE);buttonLayout12.setVisibility(View.VISIBLE);btnPlayback.setVisibility(View.VISIBLE);
				if(Utility.this_pkname.equals("WG_MARTEYE"))ChannelPickerHeader2.setVisibility(View.VISIBLE);
				text1.setVisibility(View.GONE);text2.setVisibility(View.GONE);text3.setVisibility(View.GONE);text5.setVisibility(View.GONE);
				if(MonCtrls[0]!=null) {
					btn1.setEnabled(MonCtrls[0].bSupportPTZ);
					if(MonCtrls[0].bSupportPTZ)
						btn1.setImageResource(R.drawable.btn_ptz);
					else
						btn1.setImageResource(R.drawable.btn_ptz_disable);
				}else{ btn1.setEnabled(false);btn1.setImageResource(R.drawable.btn_ptz_disable);}
				btn2.setImageResource(R.drawable.btn_snapshot);
				if(mic_check==1)
					btn3.setImageResource(R.drawable.btn_mic_on);
				else
					btn3.setImageResource(R.drawable.btn_mic_off);
				btn4.setImageResource(R.drawable.btn_live_pb);
				buttonLayout4.setVisibility(View.GONE);btn4.setVisibility(View.GONE);text4.setVisibility(View.GONE);
				if(audio_check==1)
					btn5.setImageResource(R.drawable.btn_sound_on);
				else
					btn5.setImageResource(R.drawable.btn_sound_off);
				btn5.setVisibility(View.VISIBLE);
				buttonLayout6.setVisibility(View.GONE);btn6.setVisibility(View.GONE);text6.setVisibility(View.GONE);
				buttonLayout7.setVisibility(View.GONE);buttonLayout8.setVisibility(View.GONE);buttonLayout9.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			// Stream picker: the picker and its cancel bar replace the title and bottom bars.
			case 31:
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				aiScroll_layout.setVisibility(View.GONE);
				specialPtzlayout.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			case 32:
				// The special model gets preset buttons named from presetList entries 0–5, plus
				// 6–8 for the nine-sensor model, and the stream button relabelled Close;
				// presetList must have that many entries.
				if( PTZCtrl.specialPTZ ) {
					buttonLayout11.setVisibility(View.GONE);buttonLayout12.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					specialPtzlayout.setVisibility(View.VISIBLE);
					if(orientation==Configuration.ORIENTATION_PORTRAIT)
						specialPTZUiset(false);
					else
						specialPTZUiset(true);
					buttonLayout4.setVisibility(View.VISIBLE);
					buttonLayout6.setVisibility(View.VISIBLE);
					btn1.setEnabled(true);

					text1.setText(PTZCtrl.presetList[0].name);
					text2.setText(PTZCtrl.presetList[1].name);
					text3.setText(PTZCtrl.presetList[2].name);
					text4.setText(PTZCtrl.presetList[3].name);
					text5.setText(PTZCtrl.presetList[4].name);
					text6.setText(PTZCtrl.presetList[5].name);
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
					if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
						buttonLayout7.setVisibility(View.VISIBLE);
						buttonLayout8.setVisibility(View.VISIBLE); 
						buttonLayout9.setVisibility(View.VISIBLE); 
						text7.setText(PTZCtrl.presetList[6].name);
						text8.setText(PTZCtrl.presetList[7].name);
						text9.setText(PTZCtrl.presetList[8].name);
						btn7.setImageResource(R.drawable.w_7);
						btn8.setImageResource(R.drawable.w_8);
						btn9.setImageResource(R.drawable.w_9);
					}

					if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
						if(PTZCtrl.specialPTZ) {
							showPTZTextControl(true,PTZCtrl.modelName,orientation);
						}
					} else {
						showPTZTextControl(false,PTZCtrl.modelName,orientation);
					}
					btnstream.setText(R.string.Close);
				} else {
					// Other models get the joystick. ZF is clicked once to reset, then the stored
					// sub-panel is clicked again. The preset and aux popups are rebuilt from the
					// lists of the current connection.
					setPtzLayout(true);
					btnPtzZF.callOnClick();
					if(ptzAlias==1) 			btnPtzZF.callOnClick();
					else if(ptzAlias==2)	btnPtzPRESET.callOnClick();
					else if(ptzAlias==3)	btnPtzAUX.callOnClick();
					singleBottomBar.setVisibility(View.GONE);
					aiScroll_layout.setVisibility(View.GONE);
					if(PTZCtrl!=null && PTZCtrl.isConnected) {
						if((PTZCtrl.presetList!=null && PTZCtrl.presetList.length > 0)) {
							menuPreset = null;
							InitPtzPreset(PTZCtrl.presetList.length);
						} else menuPreset = null;
						if((PTZCtrl.auxList!=null && PTZCtrl.auxList.length>0)) {
							menuAux = null;
							InitPtzAux(PTZCtrl.auxList.length);
						} else menuAux = null;
					}
					// Every direction button sends x and y around 64, signed by direction: left is
					// (64-r, 64), up (64, 64+r), down-right (64+r, 64-r). On the first repeat r is
					// 24, so left sends (40, 64). Release sends a stop and restores the sub-panel
					// label.
					btnLEFT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdLeft, 64-PTZ_range, 64);
								bPTZCmdLeft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("←");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdLeft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									} 
								}
							} ));
						}
					}));
					btnUP.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUp, 64 , 64+PTZ_range);
								bPTZCmdUp = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↑");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								} ) );
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdUp = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									} 
								}
							} ));
						}
					}));
					btnRIGHT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdRight, 64+PTZ_range, 64);
								bPTZCmdRight = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("→");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdRight = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnDOWN.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDown, 64, 64-PTZ_range);
								bPTZCmdDown = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↓");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdDown = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnUPLEFT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpleft, 64-PTZ_range , 64+PTZ_range);
								bPTZCmdUpleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↖");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdUpleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnUPRIGHT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpright, 64+PTZ_range , 64+PTZ_range);
								bPTZCmdUpright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↗");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								} ) );
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdUpright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnDOWNLEFT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownleft, 64-PTZ_range, 64-PTZ_range);
								bPTZCmdDownleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↙");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdDownleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownright, 64+PTZ_range, 64-PTZ_range);
								bPTZCmdDownright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↘");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdDownright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					// Zoom and focus share ptz_buffer. Each repeat of a zoom button adds 8 and
					// each repeat of a focus button adds 2, and the buffer stops at 64. Zoom goes
					// 18, 26, 34 … 58, 64; focus goes 12, 14 … 64.
					btnPtz1.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if (ptz_buffer + 8 >= 64 ) ptz_buffer=64;
								else                   ptz_buffer+=8;
								if((bPTZCmdTele==false)&&(PTZCtrl.doAction(2, 0, 64+ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, 64+ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdTele=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz1.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(2, 2,64,64+ptz_buffer); 
							}
							ptz_buffer = 10;
							bPTZCmdTele=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} )); 
						}
					}));
					btnPtz2.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if( ptz_buffer + 8 >=  64) ptz_buffer = 64;
								else                   ptz_buffer+=8;
								if((bPTZCmdWide==false)&&(PTZCtrl.doAction(2, 0, 64-ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, 64-ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdWide=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz2.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(2, 2,64,64-ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdWide=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} ));
						}
					}));
					btnPtz3.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(ptz_buffer >= 64)	ptz_buffer = 64;
								else                  ptz_buffer+=2;
								if((bPTZCmdNear==false)&&(PTZCtrl.doAction(3, 0, 64+ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, 64+ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdNear=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz3.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(3, 2,64,64+ptz_buffer); 
							}
							ptz_buffer = 10;
							bPTZCmdNear=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} )); 
						}
					}));
					btnPtz4.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View view) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if( ptz_buffer >=64) 	ptz_buffer = 64;
								else                  ptz_buffer+=2;
								if((bPTZCmdFar==false)&&(PTZCtrl.doAction(3, 0, 64-ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, 64-ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdFar=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz4.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(3, 2,64,64-ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdFar=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} )); 
						}  
					}));
				}
				break;
			// Bars hidden: every bar and panel is removed so the video fills the screen;
			// MaximumWindow switches between this and mode 30.
			case 33:
				specialPtzlayout.setVisibility(View.GONE);
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				aiScroll_layout.setVisibility(View.GONE);
				if(Utility.this_pkname.equals("WG_MARTEYE"))ChannelPickerHeader2.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		layout_mode=layout_mode_new;
		return true;		
	}



	

	









	
	/**
	 * In portrait a 16:9 area is kept by giving the top and bottom spacers equal heights. With
	 * width 1080 the integer arithmetic gives 1080/16*9 = 603, and a layout of 1800 gets spacers
	 * of 598 each. In landscape the spacers are 0 and bLandscape is set.
	 */
	private void changeTextureViewSize(FrameLayout rl, int nOrientation) {

		int topSpaceHeight = 0;

		TextView topspace = (TextView)findViewById(R.id.videospaceTop);
		TextView bottomspace = (TextView)findViewById(R.id.videospaceBottom);

		if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
			TextureView textureView = (TextureView)findViewById(R.id.single_video);
			int width = textureView.getWidth();		
			int nVideoHeight = width/16*9;

			topSpaceHeight = (rl.getMeasuredHeight() - nVideoHeight)/2;
			topspace.setHeight(topSpaceHeight);
			bottomspace.setHeight(topSpaceHeight);

		} else {
			topspace.setHeight(topSpaceHeight);
			bottomspace.setHeight(topSpaceHeight);

			if(!bLandscape) {
				bLandscape = true;
			}
		}
	}



    /**
     * Flips between portrait and landscape, unless system auto-rotate is on; then a toast is shown
     * if the rotation button caused the request.
     */
    private void requestOrientationChange() {
		int value = Settings.System.getInt(
				getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);

		if(value == 1) {
			if(bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}

			return;
		}

		int nowOrientation = getResources().getConfiguration().orientation;
		
		if(nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

    /**
     * The third argument receives an orientation, and 2 is Configuration.ORIENTATION_LANDSCAPE, so
     * landscape turns bound adjustment off for all nine buttons. bShow then shows or hides preset
     * labels 1–6, and 7–9 for the nine-sensor model.
     */
    private void showPTZTextControl(boolean bShow,
    								String modelname, int enc_type) {
    	try {
	    	if(enc_type == 2) {
				btn1.setAdjustViewBounds(false);btn2.setAdjustViewBounds(false);btn3.setAdjustViewBounds(false);btn4.setAdjustViewBounds(false);btn5.setAdjustViewBounds(false);
				btn6.setAdjustViewBounds(false);btn7.setAdjustViewBounds(false);btn8.setAdjustViewBounds(false);btn9.setAdjustViewBounds(false);
	    	} else {
				btn1.setAdjustViewBounds(true);btn2.setAdjustViewBounds(true);btn3.setAdjustViewBounds(true);btn4.setAdjustViewBounds(true);btn5.setAdjustViewBounds(true);
				btn6.setAdjustViewBounds(true);btn7.setAdjustViewBounds(true);btn8.setAdjustViewBounds(true);btn9.setAdjustViewBounds(true);    		
	    	}
	    	
	    	if(bShow == true){
				text1.setVisibility(View.VISIBLE);text2.setVisibility(View.VISIBLE);text3.setVisibility(View.VISIBLE);
				text4.setVisibility(View.VISIBLE);text5.setVisibility(View.VISIBLE);text6.setVisibility(View.VISIBLE);
				
				if(modelname == null) return;
				
				if(modelname.
						compareToIgnoreCase("INOS-V900")==0){
			    	text7.setVisibility(View.VISIBLE);
					text8.setVisibility(View.VISIBLE);
					text9.setVisibility(View.VISIBLE);
				}
	    	}else{
				text1.setVisibility(View.GONE);text2.setVisibility(View.GONE);text3.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);text5.setVisibility(View.GONE);text6.setVisibility(View.GONE);
				
				if(modelname == null) return;
				
				if(modelname.
						compareToIgnoreCase("INOS-V900")==0){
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

    /**
     * Acts only while the special panel is visible. Landscape lays it out horizontally without its
     * lower half; portrait stacks it vertically with both halves.
     */
    private void specialPTZUiset(boolean bspecialLandscape ){
    	if (specialPtzlayout.getVisibility() == View.VISIBLE) {
    		if (bspecialLandscape == true) {
    			this.single_bottom_special_layer_bottom.setVisibility(View.GONE);
    			this.specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
    		} else {
   		      this.single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
   		      this.specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
    		}
    	}	

    }

    /**
     * Sends the two edited values to the special model as tenths, truncated, so "23.5" becomes
     * 235. Empty text, ".", ".0" and "0.0" are refused with a toast; a nonzero reply ends the
     * session.
     */
    public void btnSpecialPtzSet(View v) {
    	if (PTZCtrl !=null && PTZCtrl.isConnected == true) {
        	if (PTZCtrl.modelName. compareToIgnoreCase("INOS-V900")==0) {
    	    	String sValue = specialedit1.getText().toString();
    	    	if (    sValue.equals("")==true ||
    	    			sValue.equals(".")==true ||
    	    			sValue.equals(".0")==true ||
    	    			sValue.equals("0.0")==true) {
    	    		Toast.makeText(	getApplicationContext(), 
    	    				getString(R.string.ptzCtrl_invalid),
    	    				Toast.LENGTH_SHORT).show();
    	    		return;
    	    	}
    	    	int nEdit1 = ( int )(Float.valueOf(sValue)*10);
    			sValue = specialedit2.getText().toString();
    			if (    sValue.equals("")==true ||
    	    			sValue.equals(".")==true ||
    	    			sValue.equals(".0")==true ||
    	    			sValue.equals("0.0")==true) {
    	    		Toast.makeText(	getApplicationContext(), 
    	    				getString(R.string.ptzCtrl_invalid),
    	    				Toast.LENGTH_SHORT).show();
    	    		return;
    	    	}
    			int nEdit2 = ( int )( Float.valueOf(sValue)*10);			
    			if(PTZCtrl.requestSetPos(nEdit1,nEdit2 )!=0) {
    				this.ptzReset();
    			}	
    	    }
    	}
    }
	
    /**
     * Restarts video on another stream. The multi view changes service on its monitor. The single
     * view validates the choice, marks its button, stops, applies the stream to parms[0],
     * recomputes the rectangles and starts again. newConnection false comes from
     * setStreamTransition.
     */
    private void streamChange(int selectNum, int monNum, boolean newConnection ) {

    	StreamInfo[] streamInfo;

    	Log.d("WebEye_ActMonitor","streamChange [" + monNum + "][" + selectNum + "]");     	
    	
    	if(division == 4) {
    		MonCtrls[monNum-1].stopService();
    		
			streamInfo = this.streams2;
			parms[monNum-1].setStreamInfo(streamInfo[selectNum]);	
			MonCtrls[monNum-1].setDivision(division);
			setRect(parms[monNum-1]);

			if(newConnection) {			
				MonCtrls[monNum-1].startService(parms[monNum-1]);
			} else {
				MonCtrls[monNum-1].changeService(parms[monNum-1]);
			}

    	} else {
			if(monNum == 1) {
				try {
					MonCtrls[0].setDivision(division);
					
					if(selectNum >= 0 && selectNum < this.encTypeBtn.length) {
						
						if(use_hw_decoder == 0) {
							// With live resolution preference 2 on the texture path, any choice
							// above 0 becomes stream 1, so stream 2 is never selected there.
							if(nLiveResolution == 2) {
								if(this.encTypeBtn.length >= 2 && selectNum > 0) {
									stream_num = 1;
								} else {
									stream_num = selectNum;
								}
							} else {
								stream_num = selectNum;
							}
						} else {
							stream_num = selectNum;
						}
						
						
						for(int i=0;i<this.encTypeBtn.length;i++){
							if(i == stream_num){
								encTypeBtn[i].
									setBackgroundResource(R.drawable.gradientbutton_disable);
							}else{
								encTypeBtn[i].
									setBackgroundResource(R.drawable.gradientbutton);
							}
						}
						
						if(stream_num == -1) { return; }
						
						streamInfo = this.streams1;
						
						// Clamps to the streams received: with two streams, a choice of 2 becomes
						// 1.
						if(stream_num >= streamInfo.length) {
							stream_num = streamInfo.length-1;
						}
						
						if ( ( division == 1 )&&
								( this.PTZmode == 3)&&
								( streamInfo != null)&&
								( streamInfo.length > 0)&&
								( streamInfo[0] != null )) {
							synchronized(MonCtrls[0]) {
								MonCtrls[0].stopService();
							}

							parms[0].setStreamInfo(streamInfo[stream_num]);
							
							setStreamBtnTxt();
							
							if(bMaximum == false){
								myTV.setText(getString(R.string.Channel_) +	parms[0].channelNum);
							}
							
							setRect(parms[0]);

							Log.d("WebEye_ActMonitor", "stream_change : startService");

							MonCtrls[0].startService(parms[0]);
							
							// The zoom window is reset only when setRect produced src1; otherwise
							// zooming stays off until the next restart.
							if( this.src1 != null ) {
								dZoomInit();
							} else {
								dZoom_useable = false;
							}
						}					
					} else {
						// selectNum is outside the button array
						return;
					}
				} catch (Exception e) {
					Log.e("WebEye_ActMonitor", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
				}
			} 
    	}
	}
    
    /**
     * Draw text on channel number.
     * @param nosignal 1 no video, 2 cannot use, 3 disabled, otherwise the plain channel name
     */
    private void FillChannelText(int channel, int nosignal) {
    	try {
    		String str;
    		TextView ch_name = (TextView)findViewById(R.id.singleChannelText);
	
    		if(ch_name != null) {
    			if (channel-1 <0 || Utility.aryChname.length <= channel-1 ||
    					Utility.aryChname[channel-1]== null)			
	    			{ str = mypoint.getString(R.string.Channel_);
	    			  str += channel; 
	    			  
	    			}else {
	    				str= Utility.aryChname[channel-1].toString();
	    				if(str.equals(""))
	    				{ str = mypoint.getString(R.string.Channel_);
	      				  str += channel; }
	    			}

	    		if(Utility.this_pkname.equals("WG_KPS") == true) {
	    			singleDrawNovideo(nosignal);
    				ch_name.setText(str);
    			} else {
    				
    				if (nosignal ==1)ch_name.setText(str+" / "+getString(R.string.NoVideo));
    				else if (nosignal == 2 ) {ch_name.setText(str+" / "+getString(R.string.CannotUse));}   
    				else if (nosignal == 3 ) {
    					ch_name.setText(str+" / "+getString(R.string.settings_disabled));    					    			}		
    				else {
    					ch_name.setText(str);
    				}
    			}
    			
    			if(bOsd == false){
    				ch_name.setText("");    
    			}
    		}
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }

    /*
     * draw pattern on the single view
     * 
     * @param nosignal 1 no video, 2 cannot use, 3 disabled, otherwise the live video is shown
     * 
     */
    public  void singleDrawNovideo(int nosignal){
    	if ( use_hw_decoder ==0 ) {
			if (imgview_single.getVisibility() == View.GONE) {
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}
			
			Bitmap surface_bitmap = null;
			
			if (nosignal == 1) {
				textureView1.mSupportsZoom = false;
				surface_bitmap = Bitmap.createScaledBitmap(novideo_text,
								novideo_text.getWidth(),
								novideo_text.getHeight(),
								false);
	
			} else if (nosignal == 2) {
				textureView1.mSupportsZoom = false;
				surface_bitmap = Bitmap.createScaledBitmap(cannot_use_text,
								cannot_use_text.getWidth(),
								cannot_use_text.getHeight(),
								false);
			} else if (nosignal == 3){
				textureView1.mSupportsZoom = false;
				surface_bitmap = Bitmap.createScaledBitmap(bmpDisabledChannel,
								bmpDisabledChannel.getWidth(),
								bmpDisabledChannel.getHeight(),
								false);
			}
			else {
				textureView1.mSupportsZoom = true;
				
				if (imgview_single.getVisibility() == View.VISIBLE) {
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);	
				}
			}
			imgview_single.setImageBitmap(surface_bitmap);			
    	} else {
    		if (imgview_single.getVisibility() == View.GONE) {
    			imgview_single.setVisibility(View.VISIBLE);
    		}
    		
			Bitmap surface_bitmap = null;
			if (nosignal == 1) {
				surface_bitmap = Bitmap.createScaledBitmap(novideo_text,
								novideo_text.getWidth(),
								novideo_text.getHeight(),
								false);
	
			} else if (nosignal == 2) {
				surface_bitmap = Bitmap.createScaledBitmap(cannot_use_text,
								cannot_use_text.getWidth(),
								cannot_use_text.getHeight(),
								false);
			} else if (nosignal == 3){
				surface_bitmap = Bitmap.createScaledBitmap(bmpDisabledChannel,
								bmpDisabledChannel.getWidth(),
								bmpDisabledChannel.getHeight(),
								false);
			}
			imgview_single.setImageBitmap(surface_bitmap);	
    		
			if ( single_load == false ) {
				single_load = true;
			}   		
    	}	
    }  


    /**
     * Stop all channel's service
     */
    private void ServiceStopAll(){
		int i;
		
		for(i=0;i<1;i++) {
			if(MonCtrls[i] != null){
				MonCtrls[i].stopService();
			}
		}

		if(division == 4) {
			myTV.setText(getString(R.string.Channel_)+parms[0].channelNum+"-"+parms[0].channelNum);
		} else if(bMaximum == false){
			myTV.setText(getString(R.string.Channel_)+parms[0].channelNum);			
		}		
    }
    
    /**
     * Change division
     */
    void ChangeOneDivision(int channelNum){
    	Log.d("WebEye_ActMonitor", "ChangeOnDivision from " + division);
    	
    	if( division==4) {
    		this.division = 1;
    		bReconnect = true;
    		this.DisconnectAll();
    		setLayout(30);
    		src4 = null;
    		src3 = null;
    		src2 = null;
    		src1 = null;
    		dst4 = null;
    		dst3 = null;
    		dst2 = null;
    		dst1 = null;

      		if(channelNum != 0) {
      			this.parms[0].channelNum = channelNum;
      		}
    		
    		myTV.setText(getString(R.string.Channel_) +
    				parms[0].channelNum);    		
    		ImageButton ptzButton = (ImageButton) findViewById(R.id.Button01);
    		ptzButton.setEnabled(false);
    		ptzButton.setImageResource(R.drawable.btn_ptz_disable);

    		
    	} else if( division ==1) {
    		this.division = 4;
    		dZoom_useable = false;

    		if(MonCtrls[0] != null) {
    			// Aligns the channel to the start of its group of four: channel 6 becomes 6 - (5 %
    			// 4) = 5.
    			parms[0].channelNum -= (parms[0].channelNum-1)%4;

    			// A controller flagged with a network error is rebuilt. One that still has
    			// parameters is terminated and rebuilt. Otherwise only the stream list is
    			// requested again.
    			if(MonCtrls[0].isNetError) {
    				WebEye.NSLog.w("WebEye_ActMonitor", "isNetError : Reconnect~!!");
    				MonCtrls[0].onDisconnect();
    				MonCtrls[0] = null;
    				startService(this.parms[0]);

    			} else if (MonCtrls[0].webeyeParm != null){
        				MonCtrls[0].onDisconnect();
            			MonCtrls[0].isTerminate = true;
            			MonCtrls[0] = null;

        			startService(this.parms[0]);
    			
    			} else {
					MonCtrls[0].requestStreamsInfo();
    			}

    		} else {
    			WebEye.NSLog.w("WebEye_ActMonitor", "isNetError(null) : Reconnect~!!");			
    			startService(this.parms[0]);
    		}

    		setLayout(40);
    		src4 = null;
    		src3 = null;
    		src2 = null;
    		src1 = null;
    		dst4 = null;
    		dst3 = null;
    		dst2 = null;
    		dst1 = null;    		
			displayImage(null,
						true,
						parms[0].channelNum,
						false,
						null, 
						0, 0, false, 0, 0);
    		
			myTV.setText(getString(R.string.Channel_) +
    				parms[0].channelNum+"-"+parms[3].channelNum);	
			
    		this.stream_num = -1;
    	}
    }

    /**
     * get default stream information
     *
     * monitor 2 to 4: the last of streams 1 and 2 whose resolution is not above stream 0 is selected
     * others: the saved live resolution setting is used
     * without stream information, it is requested and 0 is returned
     *
     * @param monNum the channel's number to get information
     * @return integer value that represents which stream should select.
     */

    private int getDefaultStreamInfo(int monNum) {
    	int retValue = 0;
    	StreamInfo[] targetArray;

    	switch (monNum) {
			default:
				if ((streams1 != null) && (streams1.length > 0)) {
					retValue = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
					nLiveResolution = retValue;
				} else {
					
					MonCtrls[monNum-1].requestStreamsInfo();
				}

				break;

			case 2:
				if ((streams2 != null) && (streams2.length > 0)) {
					targetArray = streams2;
					for (int i = 1; (i < targetArray.length) && (i < 3); i++) {
						if ((targetArray[i] != null) && (targetArray[0].resolution >= targetArray[i].resolution)) {
							retValue = i;
						}
					}
				} else {
					MonCtrls[monNum-1].requestStreamsInfo();
				}

				break;

			case 3:
				if ((streams3 != null) && (streams3.length > 0)) {
					targetArray = streams3;
					for (int i = 1; (i < targetArray.length) && (i < 3); i++) {
						if ((targetArray[i] != null) && (targetArray[0].resolution >= targetArray[i].resolution)) {
							retValue = i;
						}
					}
				} else {
					MonCtrls[monNum-1].requestStreamsInfo();
				}
				break;

			case 4:
				if ((streams4 != null) && (streams4.length > 0)) {
					targetArray = streams4;
					for (int i = 1; (i < targetArray.length) && (i < 3); i++) {
						if ((targetArray[i] != null) && (targetArray[0].resolution >= targetArray[i].resolution)) {
							retValue = i;
						}
					}
				} else {
					MonCtrls[monNum-1].requestStreamsInfo();
				}

				break;
    	}

    	return retValue;
    }
	
	/**
	 * Ends PTZ control: disconnects, hides the special panel, returns to layout 30 and restores
	 * the plain channel title.
	 */
	private void PTZStop() {
		PTZmode = 3;
		
		if(PTZCtrl != null) {
			PTZCtrl.onDisconnect();
			PTZCtrl = null;
		}
		
		if( specialPtzlayout != null ) {
			specialPtzlayout.setVisibility(View.GONE);			
		}		
		
		setLayout(30);
		
		myTV.setText(	getString(R.string.Channel_) +
				parms[0].channelNum);
	}
	
	
	/**
	 * Saves the last SurfaceView frame as JPEG under Pictures/<app name>. The file name is address
	 * (win_dvr 0) or alias, then "_Ch", the channel, and a yyMMddHHmmss stamp.
	 */
	private String createExternalStoragePublicPicture(boolean bToast) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date();
		StringBuffer dateStringBuf = new StringBuffer();
		format.format(date, dateStringBuf, new FieldPosition(0));

		String screenshot_name = "";
		
    	if(parms[0].win_dvr == 0) {
			screenshot_name = parms[0].address.trim() + "_Ch" + parms[0].channelNum + "_" + dateStringBuf.toString() + ".jpg";
		}
		else {
			screenshot_name = parms[0].alias.trim() + "_Ch" + parms[0].channelNum + "_" + dateStringBuf.toString() + ".jpg";
		}

		 File dir = new File(path.getAbsolutePath() + 
				 "/" + mypoint.getString(R.string.app_name));

		path.mkdirs();
		dir.mkdir();
		
		File file1 = new File(dir, screenshot_name);
		try {
			FileOutputStream out = new FileOutputStream(file1);
			
			BufferedOutputStream buf = new BufferedOutputStream(out);
			
			try{
				synchronized (image){
					int nWidth = image.getWidth();
					int nHeight = image.getHeight();
					boolean bSizeComp = false;
					
					// keep the saved picture's aspect ratio between 1:1 and 2:1
					if(nWidth > nHeight * 2) {
						nHeight = nHeight * 2;
						bSizeComp = true;
					}
					if(nWidth < nHeight) {
						nWidth = nWidth * 2;
						bSizeComp = true;
					}
					
					if(bSizeComp) {
						Bitmap resize = Bitmap.createScaledBitmap(image, nWidth, nHeight, true);
						resize.compress(Bitmap.CompressFormat.JPEG, 100, buf);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, buf);
					}
	
					buf.flush();
					buf.close();
					
					if(bToast == true) {
						pool.play(sound_id, 1, 1, 0, 0, 1);
						
						String sss1 = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + dir;
						Toast.makeText(getApplicationContext(),
							sss1,
							Toast.LENGTH_LONG).show();
						
						// Both a scan broadcast and MediaScannerConnection.scanFile are issued, so
						// gallery apps list the new picture.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1));
						sendBroadcast(intent);	
						
						
						MediaScannerConnection.scanFile(this, new String[] {file1.getAbsolutePath()}, null,    	
								new MediaScannerConnection.OnScanCompletedListener(){
				    		@Override
				    		public void onScanCompleted(String path,Uri uri){        			
				    		}
						});	
					}
				}

		     } catch (Exception e){
		      	WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
		      	buf.close();
		     }
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file1, e);
		}
		return file1.toString();
	}




































    /**
     * Texture-path snapshot: copies the texture view's current bitmap and saves it with the same
     * naming and stretch rules. The second test compares the width with the already doubled
     * height.
     */
    private String createExternalStoragePublicPictureHwdecode(boolean bShowToast) {
        File file = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Date d = new Date();
        FieldPosition fpos = new FieldPosition(0);
        StringBuffer pt_time = new StringBuffer();
        sdf.format(d, pt_time, fpos);

        String filename = "";

        if (parms[0].win_dvr == 0) {
            filename = parms[0].address.trim() + "_" + "Ch" + parms[0].channelNum + "_" + pt_time.toString() + ".jpg";
        } else {
            filename = parms[0].alias.trim() + "_" + "Ch" + parms[0].channelNum + "_" + pt_time.toString() + ".jpg";
        }

        File dir = new File(file.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        file.mkdirs();
        dir.mkdir();

        // Get a file.
        File textureViewFile = new File(dir, filename);
        try {
            FileOutputStream out = new FileOutputStream(textureViewFile);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            Bitmap bitmap = Bitmap.createBitmap(textureView1.getBitmap());
            try {
                synchronized (bitmap) {
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    boolean enableStretch = false;

                    int newWidth = width;
                    int newHeight = height;

                    if (width > height * 2) {
                        newHeight = height * 2;
                        enableStretch = true;
                    }

                    if (width < newHeight) {
                        newWidth = width * 2;
                        enableStretch = true;
                    }

                    if (enableStretch) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);
                        String message = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + dir;
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(textureViewFile)));
                        MediaScannerConnection.scanFile(this,
                                new String[]{textureViewFile.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + textureViewFile, e);
        }
        return textureViewFile.toString();
    }


    @Override
    public void onCPmode() {
        Log.d("WebEye_ActMonitor", "CP mode - startService");
        if (MonCtrls[0] != null) {
            MonCtrls[0].startService(parms[0], true);
        }
    }

    /**
     * 스트림이 교체될 때 호출합니다.
     *
     * @param parm
     */
    @Override
    public void setStreamTransition(JWebEyeParm parm) {
        StreamInfo[] streams;

        switch (parm.monNum) {
            case 1:
                streams = streams1;
                break;
            case 2:
                streams = streams2;
                break;
            case 3:
                streams = streams3;
                break;
            case 4:
                streams = streams4;
                break;
            default:
                WebEye.NSLog.e("WebEye_ActMonitor", "Error : Monitor number found");
                return;
        }
        boolean foundit = false;
        for (int i = 0; i < streams.length; i++) {
            if (streams[i].encoding_type == parm.getEncType() &&
                    streams[i].resolution == parm.getResolution()) {
                streamHandle.obtainMessage(-1, i, parm.monNum).sendToTarget();
                foundit = true;
                break;
            }
        }

        if (foundit == false) {
            WebEye.NSLog.e("WebEye_ActMonitor", "Error : Stream info not found");
        }
    }


    /**
     * Main-thread dispatcher for handler. arg1 carries a 1-based monitor or channel number and
     * arg2 a state, so channel is arg1-1 and indexes parms and MonCtrls.
     */
    private void handleMessage(Message msg) {
        int channel;

        channel = msg.arg1 - 1;
        switch (msg.what) {
            case 1:
                if (Utility.this_pkname.equals("WG_KPS")) {
                    if (imgview_single.getVisibility() == View.VISIBLE) {
                        imgview_single.setVisibility(View.GONE);
                    }
                }
                // SurfaceView frames are drawn only when no zoom gesture is running; during a
                // gesture onTouchEvent redraws. Without a decoded image the loading picture is
                // shown.
                if (dZoom_mode == 10) {
                    if (this.image != null) {
                        synchronized (image) {
                            setBitmap(this.image, holder1, c1, parms[channel]);
                            single_load = true;
                        }
                    } else {
                        drawL2oading(holder1, c1, parms[channel]);
                    }
                }
                if (aiBindingBoxView != null) {
                    aiBindingBoxView.bDrawImage = true;
                    setAiDataDraw(displayAiData);
                }
                break;
            case 2:
                // 재접속을 시도함.
                if (bReconnect) {
                    Log.d("WebEye_ActMonitor", "disconnected restart - startService");
                    int ret = MonCtrls[channel].startService(parms[channel]);
                    drawL2oading(holder1, c1, parms[msg.arg1 - 1]);
                    if (ret != 0) {
                        MonCtrls[msg.arg1 - 1] = null;
                    }
                }
                break;
            case 3:
                // 화면에 에러메시지를 표시한다.
                if (Utility.this_pkname.equals("WG_KPS")) {
                    // arg2 is 1 no video, 2 cannot use, 3 disabled. This package variant shows 1
                    // as the cannot-use image.
                    singleDrawNovideo(msg.arg2 == 1 ? 2 : msg.arg2);
                } else {
                    if (msg.arg2 == 1) {
                        setText(getString(R.string.NoVideo), holder1, c1 , parms[0]);
                    } else if (msg.arg2 == 2) {
                        setText(getString(R.string.CannotUse), holder1, c1 , parms[0]);
                    } else if (msg.arg2 == 3) {
                        setText(getString(R.string.DisableCh), holder1, c1 , parms[0]);
                    }
                }
                break;
            case 5:
                // Only monitor 1's stream list is used.
                if (msg.arg1 != 1) break;
                setStreamInfo((StreamInfo[]) msg.obj, msg.arg2, msg.arg1);
                break;
            case 6:
                try {
                    if ((bReconnect == true) && (channel >= 0)) {
                        if ((MonCtrls[channel] != null)) {
                            MonCtrls[channel].onDisconnect();
                            MonCtrls[channel] = null;
                            // After a network error the texture path restarts through message 25,
                            // 200 ms later, which first clears the frame; the SurfaceView path
                            // restarts at once.
                            if (use_hw_decoder == 0) {
                                Message msg_dl = handler.obtainMessage();
                                msg_dl.what = 25;
                                msg_dl.arg2 = parms[channel].channelNum;
                                handler.sendMessageDelayed(msg_dl, 200);
                            } else {
                                startService(parms[channel]);
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // arg2 comes from displayImage or displayError: 0 a frame arrived, 1 error, 2 not
                // logged in, 3 disabled. State 2 restarts on the current texture;
                // IllegalArgumentException from an invalid texture is ignored. The AI boxes are
                // drawn only for real frames.
                if (msg.arg2 == 2) {
                    try {
                        startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                    } catch (IllegalArgumentException e) {
                    }
                }

                FillChannelText(msg.arg1, msg.arg2);

                if (aiBindingBoxView != null && msg.arg2 == 0) {
                    aiBindingBoxView.bDrawImage = true;
                    setAiDataDraw(displayAiData);
                }
                break;
            case 8:
                //방향전환에 따른 TextureView 사이즈 조절
                int orientation = getResources().getConfiguration().orientation;
                changeTextureViewSize(videoLayout1, orientation);
                break;
            // Clears the channel label and the texture, retitles, closes the overlay and starts
            // the current channel. In the push-auth case the controller is dropped first, so
            // startService skips stopping and disconnecting it.
            case 25:
                TextView title = (TextView) findViewById(R.id.singleChannelText);
                title.setText("");
                clearSurface(textureView1.getSurfaceTexture());
                String strChannel = getString(R.string.Channel_) + parms[0].channelNum;
                myTV.setText(strChannel);
                setAiClose();

                if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {
                    if (MonCtrls[0] != null) {
                        MonCtrls[0] = null;
                    }
                    startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                } else {
                    startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                }

                break;
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


    /**
     * Runs on the main thread after a PTZ login: shows the PTZ layout and retitles before PTZmode
     * becomes 4.
     */
    private void handlePTZStartMessage(Message msg) {
        setLayout(32);

        String strChannel = getString(R.string.Channel_) + parms[0].channelNum + " - " + getString(R.string.PTZ);
        myTV.setText(strChannel);
        PTZmode = 4;
    }


    @Override
    synchronized public void loginOK(JWebEyeParm curParam) {
        if (curParam.category == 5) {
            Message startmsg = PTZStarthandler.obtainMessage();
            PTZStarthandler.sendMessage(startmsg);
            Message finishmsg = Progresshandler.obtainMessage();
            Progresshandler.sendMessage(finishmsg);
        } else {
            MonitorNetCtrl ctrl = GetMonCtrl(curParam.monNum);
            if (ctrl == null) {
                System.err.println("ctrlWebEye" + " : is null");
                return;
            }

            // After a resume from the list the last content state is requested once.
            if (bResume && (channel_picker == 100) && (curParam.channelNum >= 1)) { //마지막 상태 복구
                bResume = false;
                ctrl.requestContentInfo();
            }

            ctrl.requestStreamsInfo();
            ctrl.startService(curParam); // 이 부분은 강제로 호출합니다.

            if (ctrl.isResolutionMap == 1) {
                ctrl.requestResolutionMap();
            }

            first_login = true;

            if (ctrl != null) {
                if (ctrl.isPTZSupported == 0) {
                    Log.v("WebEye_ActMonitor", "isPTZSupported == 0");
                } else {
                    Log.v("WebEye_ActMonitor", "isPTZSupported == 1");
                }
            }
        }
    }


    private void handleStreamMessage(Message msg) {
        streamChange(msg.arg1, msg.arg2, false);
    }


    @Override
    public void displayError(int nMonID, int errorcode) {
        try {
            setAiClose();
            Log.e("WebEye_ActMonitor", "displayError" + nMonID + "=====" + Integer.toString(errorcode, 16));
            if ((errorcode == 0x11002) ||
                    (errorcode == 0x10001)) {
                if ((channel_picker == 100 && parms[0].win_dvr == 2)) {
                    if (bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive == true) {
                        return;
                    } else {
                        if (use_hw_decoder == 0) {
                            Message message = Message.obtain(handler, 7, nMonID, 3);
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain(handler, 3, nMonID, 3);
                            handler.sendMessage(message);
                        }
                    }
                } else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth == true) {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 3);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 3);
                        handler.sendMessage(message);
                    }

                    if (MonCtrls[0] != null) {
                        MonCtrls[0].stopService();
                        MonCtrls[0].onDisconnect();
                    }
                } else {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 3);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 3);
                        handler.sendMessage(message);
                    }
                }
            } else if (errorcode == 0x05) {
                if ((channel_picker == 100 && parms[0].win_dvr == 2)) {
                    if (bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive == true) {
                        return;
                    } else {
                        if (use_hw_decoder == 0) {
                            Message message = Message.obtain(handler, 7, nMonID, 2);
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain(handler, 3, nMonID, 2);
                            handler.sendMessage(message);
                        }
                    }
                } else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth == true) {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 2);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 2);
                        handler.sendMessage(message);
                    }

                    if (MonCtrls[0] != null) {
                        MonCtrls[0].stopService();
                        MonCtrls[0].onDisconnect();
                    }
                } else {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 2);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 2);
                        handler.sendMessage(message);
                    }
                }
            } else if (errorcode == 0x0a) { //push live timeout
                if ((channel_picker == 100 && parms[0].win_dvr == 2)) {
                    if (bLiveSubUnitConnectAuth == false) {
                        runOnUiThread(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActMonitor.this.getApplicationContext(), getString(R.string.error_msg_push_live_play_timeout), Toast.LENGTH_LONG).show();
                            }
                        }));
                        btndivision.callOnClick();
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //텍스트뷰 - 수신시간 갱신
    private void settimeText(final long unix_time) {
        if (prevTime == 0) {
            prevTime = unix_time;
        }
        if ((prevTime / 1000) >= (unix_time / 1000)) {
            return;
        }

        String pt_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unix_time));

        try {
            if (timeText == null) { //보유안할 경우 다시 셋팅 시도 중요함
                timeText = (TextView) findViewById(R.id.text_timeText);
            }

            timeText.setText(pt_time);
            timeText.invalidate();
            prevTime = unix_time;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void displayImage(final Bitmap b, boolean logedIn, int nMonID, boolean hasError,
                             byte[] aiData,
                             final long current_time,
                             final long current_timezone,
                             final boolean current_dstnow,
                             final int width,
                             final int height) {
        Message message;

        setAiData(aiData);

        if (use_hw_decoder == 0) {
            if (Utility.this_pkname.equals("WG_MARTEYE")) {
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        settimeText(current_time);
                    }
                }));
            }
            int what;
            if (logedIn) {
                what = 0;
                if (hasError) {
                    what = 1;
                }
            } else {
                what = 2;
            }

            message = Message.obtain(handler, 7, nMonID, what);
            handler.sendMessage(message);
        } else {
            try {
                message = handler.obtainMessage();

                if (logedIn) {
                    if (nMonID == parms[0].channelNum) {
                        if (b == null) {
                            message.what = 3; // 에러화면 표시
                        } else {
                            // Frames wider than 2:1 are stored at double height, so 704x240
                            // becomes 704x480 and matches the doubled source height from setRect.
                            if (b.getWidth() > (b.getHeight() * 2)) {
                                // 최신을 저장한다.
                                if (image == null) {
                                    image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight() * 2, false);
                                } else {
                                    synchronized (image) {
                                        this.image.recycle();
                                        this.image = null;
                                        image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight() * 2, false);
                                    }
                                }
                            } else {
                                // 최신을 저장한다.
                                if (image != null) {
                                    synchronized (image) {
                                        this.image.recycle();
                                        this.image = null;
                                        image = b.copy(Bitmap.Config.RGB_565, true);
                                    }
                                } else {
                                    image = Bitmap.createBitmap(b);
                                }
                            }
                            message.what = 1;
                        }
                    }
                }
                if (b != null) {
                    if (image.equals(b)) {
                        image = b.copy(Bitmap.Config.RGB_565, true);
                    }
                }

                // arg1 1 is monitor 1; arg2 is 0 when logged in and 1 when not.
                message.arg1 = 1;
                message.arg2 = logedIn ? 0 : 1;
                handler.sendMessage(message);
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
            }
        }
    }

    /**
     * Keeps a reference to the latest AI data, or null when the frame had none; setAiDataDraw
     * later receives this array.
     */
    private void setAiData(byte[] aiData) {
        try {
            if (aiData != null) {
                if (displayAiData != null) {
                    displayAiData = null;
                }
                displayAiData = new byte[aiData.length];
                displayAiData = aiData;
            } else {
                displayAiData = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws boxes only when AI data exists, showing is enabled and a frame has been drawn. Zoom in
     * either path closes the overlay, because box positions follow the unzoomed view bounds.
     * bUseAi records whether any AI data is arriving, for btnAi.
     */
    private void setAiDataDraw(byte[] aiData) {
        try {
            if (aiData != null) { // AI draw on
                if (aiBindingBoxView.bAiBindingShow) {
                    if (aiBindingBoxView != null) {
                        if (!aiBindingBoxView.bDrawImage) return;
                        if (aiBindingBoxView.data != null) {
                            aiBindingBoxView.data = null;
                        }
                        aiBindingBoxView.data = new byte[aiData.length];
                        aiBindingBoxView.data = aiData;

                        if (use_hw_decoder == 0) { //textureView
                            if (textureView1 != null) {
                                if (textureView1.bIsZoom) {
                                    setAiClose();
                                    return;
                                }
                                Rect textureViewDimension = new Rect();
                                textureViewDimension.left = textureView1.getLeft();
                                textureViewDimension.top = textureView1.getTop();
                                textureViewDimension.right = textureView1.getRight();
                                textureViewDimension.bottom = textureView1.getBottom();

                                aiBindingBoxView.recvInformation(textureViewDimension, display_width, display_height);
                            } else {
                                aiBindingBoxView.recvInformation(null, display_width, display_height);
                            }
                        } else {
                            if (is_zoomed) { //ZoomableView
                                setAiClose();
                                return;
                            }
                            if (dst1 == null) {
                                aiBindingBoxView.recvInformation(null, display_width, display_height);
                            } else {
                                aiBindingBoxView.recvInformation(dst1, display_width, display_height);
                            }
                        }
                    }
                } else { // AI draw off
                    setAiClose();
                }
                bUseAi = true;
            } else { // AI data null
                bUseAi = false;
                setAiClose();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the overlay and the AI menu on the UI thread, only when the overlay is not already
     * closed.
     */
    private void setAiClose() {
        if (aiBindingBoxView != null) {
            if (!aiBindingBoxView.bClose) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aiBindingBoxView.close();
                        closeAiMenu();
                    }
                });
            }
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
     * Rebuilds the AI popup with items 0 (show) and 1 (hide), matching menuAI_Clicked.
     */
    private void initializeAiMenu() {
        //ai menu
        if (menuAI != null) {
            menuAI = null;
        }
        ActionItem aiTextShowItem = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
        ActionItem aiTextHideItem = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);
        if (menuAI == null) {
            menuAI = new QuickAction(this, 1);
        }
        menuAI.addActionItem(aiTextShowItem);
        menuAI.addActionItem(aiTextHideItem);
        if (menuAI != null) {
            menuAI.setOnActionItemClickListener(menuAI_Clicked);
        }
    }


















	/**
	 * monNum is 1-based; MonCtrls has one element, so only 1 is valid.
	 */
	public MonitorNetCtrl GetMonCtrl(int monNum){
		return MonCtrls[monNum-1];
	}

	/**
	 * Replaces the slot without disconnecting the previous controller; both startService overloads
	 * stop and disconnect it first.
	 */
	public MonitorNetCtrl SetMonCtrl(JWebEyeParm curParam){
		MonCtrls[curParam.monNum-1] = new MonitorNetCtrl(curParam, this);
		return MonCtrls[curParam.monNum-1];
	}

    /**
     * Toggles the AI menu, or explains by toast that no AI data has arrived yet.
     */
    public void btnAi (View v){
	    try {
            if ( !bUseAi ) {
                Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
                return;
            }

            if ( this.aiBindingBoxView != null ) {
                if ( !this.menuAI.IsShow() )
                    this.menuAI.show(v);
                else
                    this.menuAI.close();
            }
        }
	    catch (NullPointerException e){
	        e.printStackTrace();
        }
        catch (IllegalStateException e){
	        e.printStackTrace();
        }
	    catch (Exception e) {
	        e.printStackTrace();
        }
    }/////btnAi(View v)

	/**
	 * Shows scroll arrows pointing to hidden overlay content. Content 900 wide in a 600 view gives
	 * 300: at 0 only the right arrow shows, at 300 only the left, between them both. After a
	 * rotation landscape resets to 0 and portrait to 10.
	 */
	private void setAiScroll(final int orientation) {
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				maxScrollX = (aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth());
				if (bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				} else if (bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT) {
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
					if (aiOverlay_scroll.getScrollX() == 0) {
						if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
							aiLeft_arrow.setVisibility(View.GONE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					} else if (aiOverlay_scroll.getScrollX() == maxScrollX) {
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.VISIBLE) {
							aiRight_arrow.setVisibility(View.GONE);
						}
					} else {
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}));
	}


    /**
     * what 1–4 marks that monitor as loaded. -1 is a timeout check: after one second waiting
     * windows get an empty text, otherwise it re-posts itself every second. When nothing is
     * pending the dialog is dismissed.
     */
    private void handleProgressMessage(Message msg) {
        if ( mDialog == null ) return;
        if ( msg.what > 0 && msg.what <= 4 )
            MonNums[msg.what-1] = false;
        else if ( msg.what == -1 ) {
            if ( progress_show_time+1000 <= System.currentTimeMillis() ) {
                // clear the loading text of every window still waiting
                for ( int i = 0; i < MonNums.length; i ++ ) {
                    if ( MonNums[i] ) {
                        switch ( i ) {
                            case 0:
                                setText("", holder1, c1, parms[i]);
                                break;
                            case 1:
                                setText("", holder2, c2, parms[i]);
                                break;
                            case 2:
                                setText("", holder3, c3, parms[i]);
                                break;
                            case 3:
                                setText("", holder4, c4, parms[i]);
                                break;
                        }
                        MonNums[i] = false;
                    }
                }
            }
            else if ( progressing )
                Progresshandler.sendEmptyMessageDelayed(-1, 1000);
        }
        boolean bNotExist = true;
        for ( int i = 0; i < MonNums.length; i ++ ) {
            if ( MonNums[i] ) {
                bNotExist = false;
                break;
            }
        }
        if ( bNotExist ) {
            if ( progressing ) {
                synchronized(mDialog) {
                    mDialog.dismiss();
                    WebEye.NSLog.d("WebEye_ActMonitor", "Hide Progress " + mDialog.isShowing());
                    mDialog = null;
                    progressing = false;
                }
            }
        }
    }
	public synchronized void ShowProgress(int division) {
    }


    /**
     * Replaces the controller for parms' monitor and logs in. Any failure finishes the screen; a
     * failure on channel 1 also posts fail code 3, so handleFailMessage shows the connect toast.
     */
    public void startService(JWebEyeParm curParam ) {
        if ( GetMonCtrl(curParam.monNum) != null )
            stopService(curParam, true);
        MonitorNetCtrl MonCtrl = SetMonCtrl(curParam);
        if (MonCtrl.Login() != 0) {
			if ( curParam.channelNum == 1 ) {
				Message connectfailmsg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(connectfailmsg);
			}
			finish();
		}
	}

    /**
     * Texture-path start: the controller draws onto surface. A null surface creates a VideoManager
     * instead, which calls surfaceCB once the texture is ready.
     */
    public void startService(JWebEyeParm curParam, Surface surface) {
        if ( surface != null ) {
            if ( GetMonCtrl(curParam.monNum) != null )
                stopService(curParam, true);
            if ( Utility.this_pkname.equals("WG_MARTEYE") ) {
                mDivText = "    " + curParam.channelNum + " / " + cnt_channel + "ch";
                divText.setText(mDivText);
            }
            MonitorNetCtrl MonCtrl = SetMonCtrl(curParam);
            MonCtrl.setSurface(surface);
            if (MonCtrl.Login() != 0) {
                if ( curParam.channelNum == 1 ) {
                    Message connectfailmsg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
                    connectionfailhandler.sendMessage(connectfailmsg);
                }
                finish();
            }
        }
        else
            setupTextureView();
    }

	/**
	 * Stops the monitor's service and, when bPTZstop is true, also disconnects it.
	 */
	public void stopService(JWebEyeParm curParam, boolean bPTZstop) {
		MonitorNetCtrl MonCtrl = GetMonCtrl(curParam.monNum);
		if ( MonCtrl != null )
			MonCtrl.stopService();
		if ( MonCtrl != null && bPTZstop )
			MonCtrl.onDisconnect();
	}

	/**
	 * Toggles full-screen in single view. Outside PTZ bForce or bMaximum restores layout 30,
	 * otherwise layout 33 hides all bars. In PTZ only landscape toggles; portrait always shows the
	 * bars. The texture path resizes through message 8 after 300 ms.
	 */
	public void MaximumWindow(boolean bForce) {
		if ( division == 4 ) return;
		if ( PTZmode == 4 ) {
			if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				if ( bForce || bMaximum ) {//숨기기
					bMaximum = false;
					singleTitleBar.setVisibility(View.GONE);
					tableJoystick.setVisibility(View.GONE);
				}
				else {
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
			if ( bForce || bMaximum ) {//숨기기
				bMaximum = false;
				setLayout(30);
				String s = getString(R.string.Channel_) + parms[0].channelNum;
				myTV.setText(s);
			}
			else {
				bMaximum = true;
				setLayout(33);
			}
		}
		if ( use_hw_decoder == 0 ) {
			handler.sendMessageDelayed(handler.obtainMessage(8), 300);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if ( single_load && dZoom_useable ) {
			double temp_distance;
			switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dZoom_mode = 11;
					x_pos = me.getX();
					y_pos = me.getY();

					startX = (float) x_pos;
					startY = (float) y_pos;
					startMSec = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					dZoom_mode = 10;
					if (image != null) {
						synchronized (image) {
							setBitmap(image, holder1, c1, parms[0]);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_2_DOWN:
					dZoom_mode = 12;

					// Finger spacing by Pythagoras: pointers 300 px apart horizontally and 400 px
					// vertically give a distance of 500.
					temp_distance = Math.sqrt((me.getX(0) - me.getX(1)) * (me.getX(0) - me.getX(1)) + (me.getY(0) - me.getY(1)) * (me.getY(0) - me.getY(1)));
					distance = temp_distance;
					x_pos = (me.getX(0) + me.getX(1)) / 2;
					y_pos = (me.getY(0) + me.getY(1)) / 2;
					break;
				case MotionEvent.ACTION_MOVE:
					if (image != null && src1 != null) {
						//x_pos, y_pos 는 처음 눌린 mouse point 임.
						synchronized (image) {
							if (image.getWidth() != src1.width() || image.getHeight() != src1.height()) {
								return true;
							}
							if (dZoom_mode == 12 && me.getPointerCount() >= 2) {
								temp_distance = Math.sqrt((me.getX(0) - me.getX(1)) * (me.getX(0) - me.getX(1)) + (me.getY(0) - me.getY(1)) * (me.getY(0) - me.getY(1)));
								if (temp_distance > 50) {
									// Dividing the window by the spread ratio zooms in: distance
									// 200 to 300 turns a 704-wide window into 704/1.5 ≈ 469. The
									// offset is shifted by the size change in proportion to the
									// touch point's position on the screen, so the area under the
									// fingers stays in place.
									double new_width = img_width / (temp_distance / distance);
									double new_height = img_height / (temp_distance / distance);
									if (new_width > src1.width() || new_height > src1.height()) {
										img_width = src1.width();
										img_height = src1.height();
										is_zoomed = false;
									} else {
										img_x -= (new_width - img_width) * x_pos / display_width;
										img_y -= (new_height - img_height) * y_pos / display_height;

										img_width = new_width;
										img_height = new_height;
										is_zoomed = true;
									}
									synchronized (image) {
										if (image != null)
											setBitmap(image, holder1, c1, parms[0]);
									}
								}
								distance = temp_distance;
							} else if (dZoom_mode == 11) {
								double new_x_pos = me.getX();
								double new_y_pos = me.getY();
								// Panning moves the window against the finger, scaled from view to
								// image pixels: with dst1 1080 wide and a 352-wide window, a 108
								// px drag moves img_x by 35.2.
								img_x -= (new_x_pos - x_pos) * img_width / dst1.width();
								img_y -= (new_y_pos - y_pos) * img_height / dst1.height();
								x_pos = new_x_pos;
								y_pos = new_y_pos;

								// A window still at least 95% of the source in both sizes counts
								// as unzoomed and is not redrawn.
								if (img_width >= src1.width() * 0.95 && img_height >= src1.height() * 0.95) {
									// almost unzoomed: nothing to redraw
								} else {
									synchronized (image) {
										if (image != null)
											setBitmap(image, holder1, c1, parms[0]);
									}
								}
							}
						}/////synchronized (image)
					}/////if (image != null && src1 != null)
					break;
				case MotionEvent.ACTION_UP:
					// A tap is under 5000 ms and under 30 px of travel in each axis.
					if (me.getEventTime() - me.getDownTime() < 5000) { // 대략 5초 이내에 클릭 이벤트가 발생한 경우
						// 마우스가 일정 거리만큼도 안움직였다면 기존 클릭 작업한다.
						if (startX != -1 && startY != -1 && (Math.abs(me.getX() - startX) < 30) && (Math.abs(me.getY() - startY) < 30)) {
							MaximumWindow(false);
						}
					}
					if ( src1 != null ) {
						// A pan that ends with the window touching the left or right edge switches
						// channel through dZoom_onFling, except for a sub-unit in push-live
						// without authorisation.
						if (dZoom_mode == 11 && (this.img_x <= 0 || this.img_x + img_width >= src1.width())) {
							if ( channel_picker == 100 && parms[0].win_dvr == 2 ) {
								if ( bLiveSubUnitConnectAuth || !bLiveRdsSubUnitPushLive )
									dZoom_onFling(me);
							}
							else
								dZoom_onFling(me);
						}
						else {
							dZoom_fling = 20;
							if (image != null) {
								synchronized (image) {
									setBitmap(image, holder1, c1, parms[0]);
								}/////synchronized (image)
							}
						}
					}
					dZoom_mode = 10;
					break;
			}/////switch (me.getAction())
			return true;
		}/////if ( single_load && dZoom_useable )

		if (me.getAction() == MotionEvent.ACTION_DOWN) { // 클릭 이벤트의 시작
			startX = me.getX();
			startY = me.getY();
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			if (me.getEventTime() - me.getDownTime() < 5000) { // 대략 5초 이내에 클릭 이벤트가 발생한 경우
				// 마우스가 일정 거리만큼도 안움직였다면 기존 클릭 작업한다.
				if (startX != -1 && startY != -1 && (Math.abs(me.getX() - startX) < 30) && (Math.abs(me.getY() - startY) < 30)) {
					if (division == 1)
						MaximumWindow(false);
					// In four-window view a tap picks the quadrant's channel: the group's first
					// channel, plus 1 for the right half and 2 for the bottom half. With first
					// channel 5, the bottom-right quadrant gives 8. Disabled channels are ignored
					// for win_dvr 2.
					if (division == 4) {
						int pos=0;
						int width = display.getWidth();
						int height = display.getHeight();

						if ( division == 4 ) {
							pos = parms[0].channelNum;
							if (width / 2 < me.getX()) {
								pos++;
							}
							if (height / 2 < me.getY()) {
								pos += 2;
							}
							if (parms[0].win_dvr == 2 && !ChannelEnable(pos))
								return true;
						}
						ShowProgress(1);
						ChangeOneDivision(pos);
					}
					return true;
				}/////startX,startY
			}
		}/////if (me.getAction() == MotionEvent.ACTION_UP) {}
		return geustureScanner.onTouchEvent(me);
	}/////public boolean onTouchEvent(MotionEvent me)

	/**
	 * Resets the zoom window to the full source and enables zoom; setRect must produce src1 here.
	 */
	public void dZoomInit() {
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

	/**
	 * Channel switch at the end of a pan. Speed is horizontal pixels per second since the down
	 * event, so 300 px in 500 ms gives 600. Refused while zoomed, in the stream picker, or with
	 * more than 250 px vertical travel.
	 */
	public boolean dZoom_onFling(MotionEvent e) {
		if ( !dZoom_useable || layout_mode == 31 ) return false;
		if (!is_zoomed) {
			float speed = (e.getX()-startX)*1000/(System.currentTimeMillis()-startMSec);
			Log.d("WebEye_ActMonitor", "zDoom_onFling " + speed);
			try {
				if ( Math.abs(startY-e.getY()) > 250 ) return false;
				// A finger moving left more than 120 px faster than 200 px/s goes to the next
				// group; disabled channels are skipped upward for win_dvr 2 as in swipeCB.
				if ( startX - e.getX() > 120 && Math.abs(speed) > 200 ) {
					if ( PTZmode == 3 ) {
						parms[0].channelNum += division;
						if (parms[0].channelNum > cnt_channel)
							parms[0].channelNum = 1;
						audioOnCheck(true);
						micOnCheck(true);
						ShowProgress(division);
						if (division == 1) {//single mode
							if ( parms[0].win_dvr == 2 ) {
								int idx = parms[0].channelNum;
								while (!ChannelEnable(idx)) {
									idx++;
									if (idx > cnt_channel) {
										parms[0].channelNum -= division;
										dZoom_fling = 20;
										HideProgress(-1);
										return true;
									}
								}
								parms[0].channelNum = idx;
								String s = getString(R.string.Channel_) + parms[0].channelNum;
								myTV.setText(s);
							}
							setAiClose();
							startService(parms[0]);
							String s = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(s);
						} else {
							ServiceStopAll();
						}
						dZoom_fling = 20;
					}
				} else if ( e.getX() - startX > 120  && Math.abs(speed) > 200 && PTZmode == 3 ) {
					parms[0].channelNum -= division;
					if (parms[0].channelNum <= 0)
						parms[0].channelNum = cnt_channel;
					audioOnCheck(true);
					micOnCheck(true);
					ShowProgress(division);
					if (division == 1) {
						if ( parms[0].win_dvr == 2 ) {
							int idx = parms[0].channelNum;
							while (!ChannelEnable(idx)) {
								if (--idx <= 0) {
									parms[0].channelNum += division;
									dZoom_fling = 20;
									HideProgress(-1);
									return true;
								}
							}
							parms[0].channelNum = idx;
							String s = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(s);
						}
						setAiClose();
						startService(parms[0]);
						String s = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(s);
					} else {
						ServiceStopAll();
					}
					dZoom_fling = 20;
				}

				if ( dZoom_fling == 21 || dZoom_fling == 22 ) {
					audioOnCheck(true);
					micOnCheck(true);
				}
			}
			catch ( Exception e1 ) {
				WebEye.NSLog.e("WebEye_ActMonitor", "dZoom onFling Exception", e1);
			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("WebEye_ActMonitor", "onFling ");
		try{
			if ( channel_picker == 100 && parms[0].win_dvr == 2 && !bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive ) return false;
			if ( Math.abs(e1.getY()-e2.getY()) > 250 ) return false;

			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { //Fling left
				if ( PTZmode == 3 ) {
					int pos = division;
					audioOnCheck(true);
					micOnCheck(true);

					parms[0].channelNum += division;
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					}
					ShowProgress(pos);

					setAiClose();
					startService(parms[0]);

					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							String s = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(s);
						}
					}));
				}
			}
			else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200 && PTZmode == 3) { //Fling right
				int pos = division;
				audioOnCheck(true);
				micOnCheck(true);
				parms[0].channelNum -= division;
				if (parms[0].channelNum <= 0){
					parms[0].channelNum += cnt_channel;
				}
				ShowProgress(pos);

				setAiClose();
				startService(parms[0]);

				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						String s = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(s);
					}
				}));
			}
		}
		catch(Exception e){
		}
		return true;
	}

	/**
	 * Deletes the recorded e-mail files and empties the list.
	 */
	private void DeleteEmailFile() {
		if ( email_file.size() != 0 ) {
			for(int i=0;i<email_file.size();i++)
				new File(email_file.get(i)).delete();
			email_file.clear();
		}
	}

	/**
	 * Enables or disables the PTZ button from arg1, only in normal mode.
	 */
	private void handlePTZMessage(Message msg) {
		boolean bEnable=false;
		if ( msg.arg1 == 1 ) bEnable = true;
		ImageButton PTZ = (ImageButton) findViewById(R.id.Button01);
		if ( PTZ != null && PTZmode == 3 ) {
			PTZ.setEnabled(bEnable);
			if (bEnable) {
				PTZ.setImageResource(R.drawable.btn_ptz);
			} else {
				PTZ.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}

	/**
	 * Disconnects and forgets the single controller.
	 */
	private void DisconnectAll() {
		for ( int i = 0; i < 1; i ++ ) {
			if ( MonCtrls[i] != null ) {
				MonCtrls[i].onDisconnect();
				MonCtrls[i] = null;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	

	
	

	

	
	@Override
	public void onPTZEnable(int monNum, boolean enbl) {
		if(division == 1) {
			if(monNum == 1 && !bMaximum) {
				if(PTZmode == 3) {
					Message msg = handlerptz.obtainMessage();
					msg.arg1 = enbl == true ? 1 : 0;
					handlerptz.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public synchronized void loginFail(JWebEyeParm param, int retc) {
		if(param.category == 5) {
			PTZCtrl = null;
			Message msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg);
			
			msg = connectionfailhandler.obtainMessage(3, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		} else {
			GetMonCtrl(param.monNum);
			Message msg = connectionfailhandler.obtainMessage(retc, param.monNum, param.channelNum, null);
			connectionfailhandler.sendMessage(msg);
		}
	}

	@Override
	public synchronized void ptzDisconnect(int nMon) {
		if(ptzButtonClicked != 0) {
			new Thread() {
				@Override
				public void run() {
					Message msg = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(msg);
				}
			}.start();
		}
		ptzButtonClicked = 0;
	}

	/**
	 * Shows the PTZ disconnect toast and leaves PTZ mode.
	 */
	private void handlePTZStopMessage(Message msg) {
		final Context context = getApplicationContext();
		Toast.makeText(context, getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}
	
	/**
	 * Fail codes 2, 1000, 69635, 1 and 3 toast once and then finish. 5, 65537 and 69634 only
	 * relabel the view (2, 3, 3), and the last two equal 0x10001 and 0x11002 in displayError. Any
	 * other code shows a fail text and keeps the screen.
	 */
	private void handleFailMessage(Message msg) {
		switch(msg.what) {
		case 2:
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 1000:
			// 응답이 없을때...
			if(!finish_toast) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					Toast.makeText(getApplicationContext(), getString(R.string.kps_socket_timeout), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.socket_timeout), Toast.LENGTH_LONG).show();
				}
				finish_toast = true;
			}
			break;
		case 69635:
			// 서버에 접속 시도하려 했지만 이미 가득 찬 상태
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 1:
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 3: 
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 5:
			Message newmsg = Message.obtain(handler, 7, msg.arg2, 2);
			handler.sendMessage(newmsg);
			return;
		case 65537: 
			newmsg = Message.obtain(handler, 7, msg.arg2, 3);
			handler.sendMessage(newmsg);
			return;
		case 69634:
			newmsg = Message.obtain(handler, 7, msg.arg2, 3);
			handler.sendMessage(newmsg);
			return;
		default:
			Log.e("WebEye_ActMonitor", "Received Error : " + msg.arg1);
			if (Utility.this_pkname.equals("WG_KPS")) {
				newmsg = Message.obtain(handler, 7, msg.arg2, 1);
				handler.sendMessage(newmsg);
			} else {
				setText("Received Fail", holder1, c1, parms[msg.arg1 - 1]); // 에러 메시지 서피스뷰에 띄우기
			}
			return;
		}
		finish();
	}

	/***************************************************
	 *  Function : drawZoomMap
	 *  Description : 전체화면 + 디지털 줌, 디지털 줌 맵 표시
	 **************************************************/
	public void drawZoomMap(Canvas c) {
		if(dZoom_mode == 10) {
			return;	
		}
		
		int left = (int) (display_width/100);
		int top = (int) (display_width/100);
		Paint p4 = new Paint();
		p4.setAntiAlias(true);
		if(c == null) return;
		
		p4.setStyle(Paint.Style.STROKE);
        p4.setAlpha(153);
        Rect rt = new Rect(dst1.left+left, dst1.top+top, dst1.left+left+(dst1.width()/4), dst1.top+top+(dst1.height()/4));
		c.drawBitmap(image, src1, rt, p4);
        p4.setARGB(255, 255, 0, 0);
        double div = 4;
        c.drawRect(new Rect((int)(rt.left+ (img_x*rt.width()/src1.width())), (int)(rt.top+ (img_y*rt.height()/src1.height())), (int)(rt.left+(int)(img_x*rt.width()/src1.width())+(img_width*dst1.width()/src1.width())/div), (int)(rt.top+ (int)(img_y*rt.height()/src1.height())+(img_height*dst1.height()/src1.height())/div)), p4);
	}
	
	
	/**
	 * Shows the scaled loading picture and clears single_load, so zoom touches are ignored until a
	 * real frame is drawn.
	 */
	private void drawL2oading(SurfaceHolder holder, Canvas c, JWebEyeParm param) {
		WebEye.NSLog.d("WebEye_ActMonitor", "drawL2oading()");
		if(scaled_loading != null) {
			if(!scaled_loading.isRecycled()) {
				synchronized (scaled_loading) {
					setBitmap(scaled_loading, holder, c, param);
					single_load = false;
				}
			}
		}
	}
	
	/***********************************************
	 * <Define> public setBitmap
	 * <Description> Bitmap값을 받아서 SurfaceView에 그려줌
	 ***********************************************/
	public void setBitmap(Bitmap image, SurfaceHolder holder, Canvas c, JWebEyeParm param) {
        try { 
        	if(image == null) { 
        		return; 
        	}
        	if(image.isRecycled()) {
        		return;
        	}
			if(Utility.this_pkname.equals("WG_KPS")) {
				if(imgview_single != null) {
					if(imgview_single.getVisibility() == View.VISIBLE) {
						imgview_single.setVisibility(View.GONE);
					}
				}
			}
			Rect temp_src = null;
			Rect temp_dst = null;
			switch(param.monNum) {
			case 1:
				temp_src = src1;
				temp_dst = dst1;
				break;
			case 2:
				temp_src = src2;
				temp_dst = dst2;
				break;
			case 3:
				temp_src = src3;
				temp_dst = dst3;
				break;
			case 4:
				temp_src = src4;
				temp_dst = dst4;
				break;
			}
			
			if(temp_src == null || temp_dst == null) {
				// recalculate src and dst
				setRect(param);
				return;
			} else {
				if(imageView1.getWidth() != temp_dst.width() && imageView1.getHeight() != temp_dst.height()) {
					// 화면크기가 이전과 다르면 다시 계산 
					setRect(param);
		        }
			}
	
			c = holder.lockCanvas();
			if(c == null)  return;
		
			getChannelName(0, param.channelNum);
			
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// Label text size by screen density, 35 px at 480 dpi down to 10 px at 120; other
			// densities use 40.
			switch(dm.densityDpi) {
			case 480: //XXH
				textPaint.setTextSize(35.0f);
				break;
			case 320: //XH
				textPaint.setTextSize(25.0f);
				break;
			case 240: //H
				textPaint.setTextSize(20.0f);
				break;
			case 160: //M
				textPaint.setTextSize(15.0f);
				break;
			case 120: //L
				textPaint.setTextSize(10.0f);
				break;
			default:
				textPaint.setTextSize(40.0f);
				break;
			}
			
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setStyle(Style.FILL);
			
			
			// 전체화면 + 디지털 줌 기능
			if(dZoom_useable==true && is_zoomed==true && !progressing)  {
				// 디지털 줌 
				if((img_width < temp_src.width()/4) || (img_height < temp_src.height()/4))  {
					img_width = temp_src.width()/4;
					img_height = temp_src.height()/4;
				}
				if(img_x < 0) img_x = 0;
				if(img_y < 0) img_y = 0;
				if((img_x + img_width) > (double)(image.getWidth()))  {
					img_x = (double)(image.getWidth()) - img_width;
				}
				if((img_y + img_height) > (double)(image.getHeight()))  {
					img_y = (double)(image.getHeight()) - img_height;
				}
				if(img_x < 0 || img_y < 0) {
					WebEye.NSLog.e("WebEye_ActMonitor", "Image Zoom In/Out Failed~!!!");
	        		holder.unlockCanvasAndPost(c); 
	        		return; 
				}
				if(zoomed_image != null) {
					zoomed_image.recycle();
					zoomed_image = null;
				}
				try
				{
					zoomed_image =  Bitmap.createBitmap(image, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
				}
				catch(Exception e)
				{
					WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
					zoomed_image = null;
				}
				if(zoomed_image != null)
				{
					Rect sr = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
					c.drawColor(Color.BLACK);
					c.drawBitmap(zoomed_image, sr, temp_dst, null);
					c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, textPaint);
					drawZoomMap(c);
					holder.unlockCanvasAndPost(c);
					zoomed_image.recycle();
					zoomed_image = null;
					return;
				}
				else
				{
					WebEye.NSLog.e("WebEye_ActMonitor", "Error : Zoomed Image is null");		
				}
			}
			else {
				if(image.getWidth()!=temp_src.width() && image.getHeight()!=temp_src.height()) {
					// 기존의 get과 화면의 크기가 다르면 return시킨다!! 
					holder.unlockCanvasAndPost(c);
					RefreshRect(image.getWidth(), image.getHeight());
					return;
				}
			}
			int rect_width = image.getWidth();
			int rect_height = image.getHeight();
			c.drawColor(Color.BLACK);
			try {
				if(temp_src.width() != rect_width || temp_src.height() != rect_height) {
					temp_src.right = rect_width;
					temp_src.bottom = rect_height;
				}
				c.drawBitmap(image, temp_src, temp_dst, null);
				c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, textPaint);
			} catch(Exception e) {
				Log.e("WebEye_ActMonitor", "creating bitmap image failed", e);
			}
			
			holder.unlockCanvasAndPost(c);
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
	}
	

	/**
	 * Clears the window to black and draws s centred in the single view or at (30, 30) in the
	 * grid; monitor 1 also clears single_load. Missing rectangles are computed and the draw
	 * skipped.
	 */
	public void setText(String s, SurfaceHolder holder, Canvas c, JWebEyeParm param) {
		Rect temp_src = null;
		Rect temp_dst = null;
		switch(param.monNum) {
		case 1:
			temp_src = src1;
			temp_dst = dst1;
			single_load = false;
			break;
		case 2:
			temp_src = src2;
			temp_dst = dst2;
			break;
		case 3:
			temp_src = src3;
			temp_dst = dst3;
			break;
		case 4:
			temp_src = src4;
			temp_dst = dst4;
			break;
		}

		if(temp_src == null || temp_dst == null) {
			setRect(param);	//recalculate src and dst
			return;
		} else {
			if(imageView1.getWidth() != temp_dst.width() && imageView1.getHeight() != temp_dst.height()) {
				setRect(param);
	        }
		}
		
		c = holder.lockCanvas();
		if(c == null) {
			return;
		}
		c.drawColor(Color.BLACK);
		Paint p = new Paint();   
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setTextSize(40);
        
        int division = layout_mode / 10;
        int strWidth;
        int strHeight;
        
        switch(division) {
        case 3: 
        	strHeight = (int)Math.ceil(p.getTextSize());
        	strWidth = (int)Math.ceil(p.measureText(s));
        	
        	c.drawText(s, imageView1.getLeft()+(imageView1.getWidth()-strWidth)/2, imageView1.getTop()+strHeight+(imageView1.getHeight()-strHeight)/2, p);
        	holder.unlockCanvasAndPost(c);
        	break;
        case 4:
        	c.drawText(s, 30, 30, p);
        	holder.unlockCanvasAndPost(c);
        	break;
        default:
        	holder.unlockCanvasAndPost(c);
        }
	}
	

	/***********************************************
	 * <Define> private getChannelName(int state, int channel)
	 * <Description> 채널명을 OSD 텍스트로 설정
	 ***********************************************/
	private void getChannelName(int state, int channel) {
		if(channel -1 < 0) return; 
		if(state < 0) return;
		try {
			
			if(Utility.aryChname.length > channel-1 && Utility.aryChname[channel - 1] != null) {
				if(bOsd == true) {
					mDivisionText = Utility.aryChname[channel-1].toString();
					if(Utility.aryChname[channel-1].toString().equals("")) {
						mDivisionText = mypoint.getString(R.string.Channel_) + channel;
					}
				} else {
					mDivisionText = "";
				}
			} else {
				mDivisionText = mypoint.getString(R.string.Channel_) + channel;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like setRect, but from the size of the frame actually received, with the same 2:1 and square
	 * stretch as the stored image. A 704x240 frame in a 1080x1600 portrait view gives source
	 * 704x480, destination height 1080/704*480 ≈ 736, and a top offset of (1600-736)/2 = 432.
	 */
	public void RefreshRect(int img_width,int img_height) {
		if(imageView1.getWidth() == 0)	return;
		int tmp_src_width = 0;
		int tmp_src_height = 0;
		int tmp_dst_width = 0;
		int tmp_dst_height = 0;
		int dst_x = 0;
		int dst_y = 0;
		
		tmp_src_width= img_width;
		tmp_src_height = img_height;
		
		if(img_width > 2 * img_height) tmp_src_height = 2 * img_height;
		else if(img_width < img_height) tmp_src_width = img_width * 2;
		
		if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
 			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = imageView1.getHeight();
		} else {
			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = (int)((double)imageView1.getWidth() / (double)tmp_src_width * (double)tmp_src_height);
			
			if(tmp_dst_height > imageView1.getHeight()) {
				tmp_dst_height = imageView1.getHeight();
				tmp_dst_width = (int)((double)imageView1.getHeight() / (double)tmp_src_height * (double)tmp_src_width);
			}
		}
		
		if(tmp_dst_width == imageView1.getWidth()) {
			dst_y = (imageView1.getHeight() - tmp_dst_height) / 2;
		} else if(tmp_dst_height == imageView1.getHeight()) {
			dst_x = (imageView1.getWidth() - tmp_dst_width) / 2;
		}
		
		Rect tmp_src_rect = new Rect(0, 0, tmp_src_width, tmp_src_height);
		Rect tmp_dst_rect = new Rect(dst_x, dst_y, dst_x + tmp_dst_width, dst_y + tmp_dst_height);

		src1 = tmp_src_rect;
		dst1 = tmp_dst_rect;
		
		try {	
			if( (scaled_loading != null)
				&& !scaled_loading.isRecycled() )
			{
				synchronized( scaled_loading )			
				{			
					// 동기화 블록 안에서 scaled_loading을 다시 검사한다.
					if( (scaled_loading != null)
					&& !scaled_loading.isRecycled() )
					{
						// bitmap width, height와 변경된 크기 사양과 맞으면 생성할 필요가 없지. (화면회전)
						if( (scaled_loading.getWidth() == tmp_src_width)
							&& (scaled_loading.getHeight() == tmp_src_height) )
						{
						}
					}
				}
			}
			else {
				// The loading image is rebuilt at 320x240 only when missing or recycled.
				scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
			}
		} catch(Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
	}
	
	/**
	 * Maps the stream's source size into imageView1 for param's monitor: landscape fills the view,
	 * portrait keeps the aspect ratio, letterboxed vertically or pillarboxed horizontally. Nothing
	 * changes while the view has no width yet.
	 */
	public void setRect(JWebEyeParm param) {
        Log.w("WebEye_ActMonitor", "set Rect " + param.monNum);

		int tmp_src_width = 0;
		int tmp_src_height = 0;
		int tmp_dst_width = 0;
		int tmp_dst_height = 0;
		int dst_x = 0;
		int dst_y = 0;
		
		tmp_src_width = param.getSrc_width();
		tmp_src_height = param.getSrc_height();
		if(imageView1.getWidth() == 0) return;
		
		int resolution = param.getResolution();
		// Resolutions 3 and 7 are stored at half height when the name is empty or "HALF", so the
		// source height is doubled to restore the picture's shape.
		if( resolution == 3 || resolution == 7 )
		{
			// resolution_name이 없거나 HALF이면 높이를 2배로
			if( (param.resolution_name.length() == 0)
				|| param.resolution_name.equals("HALF") )
			{
				tmp_src_height *= 2;
			}
		}
		
		if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
 			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = imageView1.getHeight();
		} else {
			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = (int)((double)imageView1.getWidth() / (double)tmp_src_width * (double)tmp_src_height);
			
			if(tmp_dst_height > imageView1.getHeight()) {
				tmp_dst_height = imageView1.getHeight();
				tmp_dst_width = (int)((double)imageView1.getHeight() / (double)tmp_src_height * (double)tmp_src_width);
			}
		}
		
		if(tmp_dst_width == imageView1.getWidth()) {
			dst_y = (imageView1.getHeight() - tmp_dst_height) / 2;
		} else if(tmp_dst_height == imageView1.getHeight()) {
			dst_x = (imageView1.getWidth() - tmp_dst_width) / 2;
		}
		
		Rect tmp_src_rect = new Rect(0, 0, tmp_src_width, tmp_src_height);
		Rect tmp_dst_rect = new Rect(dst_x, dst_y, dst_x + tmp_dst_width, dst_y + tmp_dst_height);
		
		switch(param.monNum) {
		case 1:
			src1 = tmp_src_rect;
			dst1 = tmp_dst_rect;
			break;
		case 2:
			src2 = tmp_src_rect;
			dst2 = tmp_dst_rect;
			break;
		case 3:
			src3 = tmp_src_rect;
			dst3 = tmp_dst_rect;
			break;
		case 4:
			src4 = tmp_src_rect;
			dst4 = tmp_dst_rect;
			break;
		}

		try {
			// scaled_loading이 null이거나 recycle된 경우에만 새로 생성
			if( (scaled_loading == null) 
				|| scaled_loading.isRecycled() )
			{
				Log.e("WebEye_ActMonitor", "when the memory allocaion fails width=" + tmp_src_width + ", height = " + tmp_src_height);
				scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
			}
		} catch(Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
	}
	
	/**
	 * Tests bit channel-1 of channel_enable: with mask 0b1010, channel 2 is enabled and channel 1
	 * is not.
	 */
	private boolean ChannelEnable(int channeleNum)
	{
		int mask = 1 << (channeleNum-1);
		
		int enable = 0;
		enable = channel_enable & mask;
		enable = enable >>> (channeleNum-1);
		if(enable == 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ends the PTZ session as if the device had disconnected.
	 */
	public void ptzReset() {
		ptzDisconnect(0);
	}
	
	/**
	 * Stops and disconnects remote audio, resets its icon, and optionally toasts; it does nothing
	 * when audio is off.
	 */
	private void audioOnCheck(boolean bIsShowToast) {
		if(audio_check == 1) {
			if(myAudio != null) {
				myAudio.stopService();
				audio_check = 0;
			} else {
				Log.e("WebEye_ActMonitor", "audio is null");
			}
			
			if(myAudio != null) {
				myAudio.myAudioPlayer.Stop();
				myAudio.onDisconnect();
			}
			audio_check = 0;
			myAudio = null;
			btn5.setImageResource(R.drawable.btn_sound_off);
			if(bIsShowToast) {
				Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Same teardown for the microphone, with its own icon and toast.
	 */
	private void micOnCheck(boolean bIsShowToast) {
		if(mic_check == 1) {
			if(myMic != null) {	
				myMic.stopService();			
				mic_check = 0;
			} 
			if(myMic != null) myMic.onDisconnect();
			mic_check = 0;
			myMic = null;
			btn3.setImageResource(R.drawable.btn_mic_off);
			if(bIsShowToast) {
				Toast.makeText(getApplicationContext(), R.string.mic_stop, Toast.LENGTH_SHORT).show();
			}
		}
	}



	private static class MyHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		MyHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}

		}
	};





	private static class PTZStartHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		PTZStartHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStartMessage(msg);
			}

		}
	};


	/**
	 * Keeps the texture's SurfaceTexture so a recreated view can reuse it. The callback fires only
	 * when no texture was saved, so one texture starts the stream once; destruction clears the
	 * saved texture and returns true, letting the view release it.
	 */
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		private SurfaceTexture mSavedSurfaceTexture;
		private TextureView mTextureView;
		private final String LTAG;
		private int mChannel;
		private SurfaceTextureCallback mCallback;

		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {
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
			// reattach the texture kept from the previous view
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
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			mSavedSurfaceTexture = null;
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}

		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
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

	public void HideProgress(int MonNum) {

	}

	/**
	 * Background login to the device's event service. It reads the relay count, retrying once
	 * after 500 ms, and the current relay states. Failures are only logged, leaving relayCount 0,
	 * so showRelayMenu reports that relays cannot be controlled.
	 */
	class ConfigThread extends Thread {
		public ConfigThread() {
			super();
			this.setPriority(Thread.NORM_PRIORITY + 2);
		}

		/**
		 * Length up to the first NUL byte, or 0 when none occurs within len.
		 */
		private int getStringLength(byte[] _byte, int len) {
			int i;
			for (i = 0; i < len; i++) {
				if (_byte[i] == '\0')
					return i;
			}
			return 0;
		}

		private void getRelayStatus() {
			try {
				JWespWebEyeConfigControl.StatusInfo statinfo = configControl.getEventCurrentStatus();

				if (statinfo != null) {
					for (int i = 0; i < statinfo.eventCount; i++) {
						JWespWebEyeConfigControl.EventInfo eventInfo = statinfo.eventInfo
								.get(i);
						// Category 4 events describe relays: the low byte is the relay number and
						// the high byte is compared with two values. A match on the first sets bit
						// number-1, so relay 3 on sets bit 2.
						if (eventInfo.category == 4) {
							int reletNum = (int) (eventInfo.code & 0xFF);
							if ((eventInfo.code & 0xFF00) == 5120) {
								relayFlag |= 1 << (reletNum - 1);
								Log.v("WebEye_ActMonitor", "configControl RELAY ON["
										+ (eventInfo.code & 0xFF) + "]");
							} else if ((eventInfo.code & 0xFF00) == 5376) {
								relayFlag |= 0 << (reletNum - 1);
								Log.v("WebEye_ActMonitor", "configControl RELAY OFF["
										+ (eventInfo.code & 0xFF) + "]");
							}
						}
					}
				} else {
					Log.e("WebEye_ActMonitor", "configControl getEventCurrentStatus fail!!!");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			super.run();
			try {
				if (configControl == null) {
					configControl = new JWespWebEyeConfigControl(
							parms[0].username, parms[0].password,
							parms[0].address, parms[0].port, parms[0].bSSL);
					if (configControl.loginevent(parms[0].win_dvr,
							parms[0].serial)) {
						JWespWebEyeConfigControl.EventSystemInfo sysinfo = configControl
								.getEventSystemInfo();
						if (sysinfo != null) {
							relayCount = sysinfo.relayCount;
							getRelayStatus();
							Log.v("WebEye_ActMonitor", "configControl eventsysinfo["
									+ relayCount + "," + relayFlag + "]");
						} else {
							Log.e("WebEye_ActMonitor",
									"configControl getEventSystemInfo fail RETRY!!!");
							Utility.try2SleepMilliSec(500);
							sysinfo = null;
							if (configControl != null) {
								sysinfo = configControl.getEventSystemInfo();
							}
							if (sysinfo != null) {
								relayCount = sysinfo.relayCount;
								getRelayStatus();
								Log.v("WebEye_ActMonitor", "configControl eventsysinfo["
										+ relayCount + "," + relayFlag + "]");
							} else {
								Log.e("WebEye_ActMonitor",
										"configControl getEventSystemInfo fail again!!");
							}
						}

					} else {
						Log.e("WebEye_ActMonitor", "configControl login fail!!");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends one relay command on its own thread with the values copied at construction. When the
	 * device rejects it, the switch with that relay id is set back on the UI thread, with
	 * skipSwitchEvent raised so no new command is sent.
	 */
	class RelayThread extends Thread {
		private final byte relayNum = relayNumber;
		private final byte relayAct = relayAction;
		public RelayThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			if (configControl != null) {
				Log.e("WebEye_ActMonitor", "setEventRelayOutput [" + relayNum + ","
						+ relayAct + "]");
				boolean ok = configControl.setEventRelayOutput(relayNum,
						relayAct);
				if (!ok) {
					// revert the switch to its previous state
					runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < switchArray.size(); i++) {
								Switch sw = switchArray.get(i);
								if (sw != null && sw.getId() == relayNum) {
									skipSwitchEvent = true;
									if (relayAct == 0)
										sw.setChecked(true);
									else
										sw.setChecked(false);
								}

							}
						}
					}));
				}
			}
		}
	}

	@Override
	public void onFrameStart() {
	}

	@Override
	public void ptzSensorStatus(boolean[] bStatus, final short[] nvalue) {
		if (bStatus == null) {
			return;
		}

		if (PTZmode != 4 || PTZCtrl.specialPTZ == false)
			return;

		if (sensorStatus == null) {
			if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
				sensorStatus = new boolean[9];
				System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
			} else {
				sensorStatus = new boolean[6];
				System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
			}
		} else {
			if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
				System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
			else
				System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
		}
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {

				if (sensorStatus[0])
					btn1.setImageResource(R.drawable.r_1);
				else
					btn1.setImageResource(R.drawable.w_1);
				if (sensorStatus[1])
					btn2.setImageResource(R.drawable.r_2);
				else
					btn2.setImageResource(R.drawable.w_2);
				if (sensorStatus[2])
					btn3.setImageResource(R.drawable.r_3);
				else
					btn3.setImageResource(R.drawable.w_3);
				if (sensorStatus[3])
					btn4.setImageResource(R.drawable.r_4);
				else
					btn4.setImageResource(R.drawable.w_4);
				if (sensorStatus[4])
					btn5.setImageResource(R.drawable.r_5);
				else
					btn5.setImageResource(R.drawable.w_5);
				if (sensorStatus[5])
					btn6.setImageResource(R.drawable.r_6);
				else
					btn6.setImageResource(R.drawable.w_6);
				if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
					if (sensorStatus[6])
						btn7.setImageResource(R.drawable.r_7);
					else
						btn7.setImageResource(R.drawable.w_7);
					if (sensorStatus[7])
						btn8.setImageResource(R.drawable.r_8);
					else
						btn8.setImageResource(R.drawable.w_8);
					if (sensorStatus[8])
						btn9.setImageResource(R.drawable.r_9);
					else
						btn9.setImageResource(R.drawable.w_9);

					if (nvalue != null) {
						float TPvalue = 0.0f, Hvalue = 0.0f;

						if (nvalue[0] > 0)
							TPvalue = nvalue[0] / 10.0f;
						if (nvalue[1] > 0)
							Hvalue = nvalue[1] / 10.0f;
						specialView1.setText(TPvalue + "\u2103");
						specialView2.setText(Hvalue + "%");
						specialView3.setText(String.valueOf(nvalue[2]));
						specialView4.setText(String.valueOf(nvalue[3]));
						// After a resume the edit fields get the current readings once, so the
						// user edits from live values.
						if (bResume) {
							bResume = false;
							specialedit1.setText(String.valueOf(TPvalue));
							specialedit2.setText(String.valueOf(Hvalue));
						}
					}

				}
			}
		}));

	}

	/**
	 * Tracks a touch on the video layout: more than 100 px horizontally is a swipe, and a short
	 * touch that starts and ends on the texture selects view 0. The texture's screen position is
	 * shifted by the status bar and the layout top to match the layout's own touch coordinates;
	 * the outcomes are only logged.
	 */
	private class LayoutTouchListener implements View.OnTouchListener {

		static final int MIN_DISTANCE = 100;
		static final String logTag = "ActivitySwipeDetector";
		private float downX, downY, upX, upY;
		private int touchDownIndex = -1;
		TextureView texture1 = null;
		private ActMonitor activity;

		public LayoutTouchListener(ActMonitor mainActivity) {
			activity = mainActivity;
			texture1 = (TextureView) ActMonitor.this
					.findViewById(R.id.single_video);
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
			Rect canvasRect;
			int[] location = new int[2];
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					downY = event.getY();

					canvasRect = new Rect();
					texture1.getLocationOnScreen(location);
					canvasRect.left = location[0];
					canvasRect.top = location[1] - statusBarHeight
							- videoLayout1.getTop();
					canvasRect
							.right = canvasRect.left + texture1.getWidth();
					canvasRect
							.bottom = canvasRect.top + texture1.getHeight();
					if (canvasRect.contains((int) downX, (int) downY))
						touchDownIndex = 0;
					else
						touchDownIndex = -1;

					Log.i(logTag, "[LayoutTouchListener]1_touchDownIndex = "
							+ touchDownIndex);
					return true;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					upY = event.getY();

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
						// Canvas select
						canvasRect = new Rect();
						texture1.getLocationOnScreen(location);
						canvasRect.left = location[0];
						canvasRect.top = location[1] - statusBarHeight
								- videoLayout1.getTop();
						canvasRect
								.right = canvasRect.left + texture1.getWidth();
						canvasRect
								.bottom = canvasRect.top + texture1.getHeight();

						if (canvasRect.contains((int) upX, (int) upY)
								&& touchDownIndex == 0) {
							this.onViewSelected(0);
							return true;
						}
					}

					return false;
				}
			}

			return false;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	@Override
	public void loginOK(int channel_id) {

	}

	@Override
	public void onServiceStop(JWebEyeParm parm) {
	}
}
