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

/**
 * A plain Activity is not a LifecycleOwner. It receives lifecycle events only after being added as
 * an observer to some other owner's Lifecycle. Per-view state comes in sets numbered 1 to 4
 * (holders, canvases, locks, bitmaps, rects), and the four sets should be changed together.
 */
public class ActMonitor extends Activity implements MonitorInterface,
		android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

	private static final int DIALOG_LIST = 0;

	private static final int VIDEO_COUNT = 1;

	private Handler handler;
	private Handler handlerptz;
	private boolean bReconnect;
	
	/**
	 * Message codes are distinct across all the MSG_ constants in this class. Keep new ones
	 * distinct so one switch can tell them apart.
	 */
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO		   = 3;
	public static final int MSG_STREAMINFO		   = 5;
	public static final int MSG_IS_NET_ERROR	   = 6;
	private static final int	MSG_CLEAR_AND_START= 25;
	private static final int	PROGRESS_TIMEOUT   = 10000;
	private static final int 	STREAM_INFO_MAX = 3;

	private int use_hw_decoder;
	private boolean bLiveSubUnitConnectAuth;
	private boolean bLiveRdsSubUnitPushLive;
	private boolean bLivebUseRdsPushAuth;

	private boolean[] MonNums;

	private int sound_id;
	public String[] strRes;
	public String[] strEnc;
	private StreamInfo[] streams1;
	private StreamInfo[] streams2;
	private StreamInfo[] streams3;
	private StreamInfo[] streams4;
	private int stream_num;	
	private String StreamStr;
	private boolean is_sub_view;

	/**
	 * Static, so one pool is built when the class loads and is shared by every instance, including
	 * one recreated after rotation. A limit of one stream means a new sound stops the one already
	 * playing.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * These two statics outlive any single activity, so a recreated instance sees whatever
	 * progress state the previous one left behind.
	 */
	private static long progress_show_time = 0L;
	private static boolean progressing = false;
	private static final int	MSG_CHANGE_ORIENTATION = 8;
    private static final int    MSG_FILL_TEXT   = 7;
    private double img_height, img_width, display_width, display_height, img_x, img_y;
    private Bitmap zoomed_image;

	private AiOverlayDetect aiBindingBoxView;
	private LinearLayout aiScroll_layout  = null;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayScroll aiOverlay_scroll = null;

	private int maxScrollX = 0;
	private boolean bAiOrientationChange = false;
	private byte[] displayAiData = null;
	private boolean bUseAi = false;
	/**
	 * These rects stay null until assigned, so any drawing path must assign them before use.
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

	private double distance, x_pos, y_pos;
	
	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;	

	private boolean startCmd;
	private long ptzAngleInterval_prev;
	private boolean bPTZCmdLeft;
	private boolean bPTZCmdUp;
	private boolean bPTZCmdRight;
	private boolean bPTZCmdDown;
	
	private boolean bPTZCmdUpleft;
	private boolean bPTZCmdUpright;	
	private boolean bPTZCmdDownleft;	
	private boolean bPTZCmdDownright;	
	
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

	private int	ptzAlias = 0;
	
	private int auxselectid;
	private int presetselectid;

	private int PTZ_range = 20;
	
	private Dialog mDialog;
	
	private boolean bResume, bResumePtz;
	private MonitorNetCtrl[] MonCtrls;
	private int audio_check, mic_check;
	Context pickerContext;
	private DisplayMetrics displayMetrics;
	private int nLiveResolution;
	private Bitmap bmpDisabledChannel;
	
	private Bitmap cannot_use_text;
	private Bitmap novideo_text;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap image;
	private Bitmap image2;
	private Bitmap image3;
	private Bitmap image4;
    String mDivText;
    String mTimeText;
	
	private LinearLayout ChannelPickerHeader2;
	private ImageView imgview_single;
	
	private MonitorNetCtrl_Audio myAudio;
	
	/**
	 * One lock per view slot, matched by suffix with c1 to c4 and holder1 to holder4.
	 */
	private Lock lock, lock2, lock3, lock4;
	Canvas c1;
	Canvas c2;
	Canvas c3;
	Canvas c4;
	ConfigThread config;
	RelayThread relay;
	private int cnt_channel;

	private android.view.GestureDetector geustureScanner;
	SurfaceView imageView1, imageView2, imageView3, imageView4;
	SurfaceHolder holder1, holder2, holder3, holder4;
	
	/**
	 * Shares values with MODE_NORMAL and MODE_PTZ. Do not store these in a field that also holds
	 * mode constants.
	 */
	private static final int SINGLE_LAYOUT = 3;
	private static final int MULTI_LAYOUT = 4;

	private int division;
	private static final int mon_count = 1;
	private ActMonitor mypoint;
	
	Display display;

	private MonitorNetCtrl_Mic myMic;

	TextView timeText;	
	TextView divText;
	TextView myTV;
	
	private Button btnosd, btnstream;
	private ImageButton btndivision;
	
	/**
	 * Same values as SINGLE_LAYOUT and MULTI_LAYOUT (3 and 4), so a mode value cannot tell which
	 * group it came from. Compare it only against its own group.
	 */
	private static final int MODE_NORMAL = 3;	
	private static final int MODE_PTZ = 4;

	private int PTZmode;

	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	
	/**
	 * Declared final with no initializer, so every constructor must assign it exactly once or the
	 * class will not compile.
	 */
	final int ptz_baseValue;
	int ptz_buffer=10;
	private long startMSec;
	
	// digital zoom mode
	private boolean dZoom_useable, is_zoomed;
	
	private int dZoom_mode;

	private int channel_enable;

	private int channel_picker;
		
	private ArrayList<String> email_file;
	private boolean single_load;
	private boolean finish_toast;

	JWespWebEyeConfigControl configControl;
	ArrayList<Switch> switchArray;
	TableLayout tableRelayControl;
	boolean isRelayMenuShow;
	private int   relayCount;
	private long  relayFlag;

	/**
	 * Signed bytes, so relay numbers or actions above 127 read back negative unless masked with
	 * 0xFF.
	 */
	private byte  relayNumber;
	private byte  relayAction;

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
	private Button encTypeBtn[];
	private LinearLayout singleBottomBar;
	
	private LinearLayout specialPtzlayout;
	private LinearLayout single_bottom_special_layer_top;
	private LinearLayout single_bottom_special_layer_bottom;
	
	private TextView specialView1, specialView2, specialView3, specialView4;
	private EditText specialedit1, specialedit2;
	private Button btnSpecialSet;

	public boolean first_login = false;

	private boolean [] sensorStatus;

	private VideoManager videoView;	
	private FrameLayout videoLayout1;	
	ZoomableTextureView textureView1;
	
	
	private int layout_mode;
	
	private int statusBarHeight;

    private boolean bLandscape,bOsd;
    
    private String mDivisionText;
    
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
	private boolean bMaximum;
	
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


	private long prevTime; 
	private float startX;
	private float startY;
	/**
	 * Like ptz_baseValue, this and TOUCH_RANGE_LIMIT are blank finals that each constructor has to
	 * set.
	 */
	private final int TOUCH_TIME_LIMIT;
	private final int TOUCH_RANGE_LIMIT;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * The zoom, fling and layout groups use separate ranges (10s, 20s, 30s, 40s), so no value
	 * belongs to two groups. Keep additions inside their own range.
	 */
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;   
	private static final int DZOOM_IN_OUT = 12;
	
	/**
	 * This is a limit, not a mode. Its value 4 lies outside the DZOOM_ mode range.
	 */
	private static final int DZOOM_MAX = 4;
	
	private static final int DZOOM_MIN_POINT = 50;
	
	private int dZoom_fling;
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31; 
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32; 
	private static final int SINGLE_LAYOUT_MAXIMUM = 33; 
	
	private static final int MULTI_LAYOUT_NORMAL = 40;
}
