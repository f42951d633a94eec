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

// Single-channel live monitor screen: layout modes, PTZ controls, audio and mic,
// AI overlay, streams and handlers.
public class ChannelPickerB_Single extends Activity  implements MonitorInterface, DiscoveryInterface,LifecycleEventObserver,
        GestureDetector.OnGestureListener, SurfaceHolder.Callback {
    private  static final String TAG = "WebEye_ActMonitor";
    private static final int DIALOG_LIST = 0;

    /**
     * MSG_NO_VIDEO (3) is declared further down with these message codes, so a new code should
     * stay clear of 1, 2, 3, 5, 6, 7, 8 and 25.
     */
    public static final int MSG_DRAW = 1;
    public static final int MSG_DISCONNECT = 2;

    public static final int MSG_STREAMINFO = 5;
    public static final int MSG_IS_NET_ERROR = 6;
    private static final int MSG_CHANGE_ORIENTATION = 8;
    private static final int MSG_FILL_TEXT = 7;
    private static final int MSG_CLEAR_AND_START = 25;
    /**
     * VIDEO_COUNT and mon_count are both 1 on this single-channel screen.
     */
    private static final int VIDEO_COUNT = 1;
    /**
     * These reuse the values of SINGLE_LAYOUT (3) and MULTI_LAYOUT (4), and MSG_NO_VIDEO is also
     * 3, so compare a field only with constants from its own group.
     */
    private static final int MODE_NORMAL 	= 3;
    private static final int MODE_PTZ 		= 4;
    private static final int STREAM_INFO_MAX = 3;

    /**
     * Static, so one pool serves every instance of this screen and outlives each one. A maxStreams
     * of 1 lets only one sound play at a time, so starting another may stop the one that is
     * playing.
     */
    private static SoundPool pool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);

    /**
     * Static, so these two are shared by all instances and keep their values when the activity is
     * recreated, for example on rotation.
     */
    private static boolean progressing = false;
    private static long 	progress_show_time = 0;
    private static final int PROGRESS_TIMEOUT	= 10000;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    public static final int MSG_NO_VIDEO = 3;
    private static final String TEXT_NO_VIDEO = "No Video";
    private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
    private static final int mon_count = 1;
    private static final int SINGLE_LAYOUT = 3;
    private static final int MULTI_LAYOUT = 4;
    /**
     * The tens digit of each sub-layout matches its parent. Values 30 to 33 sit under
     * SINGLE_LAYOUT (3) and 40 under MULTI_LAYOUT (4), e.g. 32 / 10 = 3.
     */
    private static final int SINGLE_LAYOUT_NORMAL = 30;
    private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
    private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
    private static final int SINGLE_LAYOUT_MAXIMUM = 33;
    private static final int MULTI_LAYOUT_NORMAL = 40;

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

    private DisplayMetrics displayMetrics;
    Display display;
    JWespWebEyeConfigControl configControl;
    ArrayList<Switch> switchArray;
    TableLayout tableRelayControl;
    boolean isRelayMenuShow;
    private int relayCount;
    private long relayFlag;
    /**
     * Java bytes are signed, so a relay number or action above 127 is held as a negative value.
     * Mask it with 0xFF to read it back as 0 to 255.
     */
    private byte relayNumber;
    private byte relayAction;
    private boolean skipSwitchEvent;

    boolean configurationChanged;


    // 管理多種 Image 的參數
    Canvas c1;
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

    private Bitmap image;    // 影像物件
    private Bitmap image2;
    private Bitmap image3;
    private Bitmap image4;

    private Bitmap bmpDisabledChannel;
    private Bitmap cannot_use_text;
    private Bitmap novideo_text;
    private Bitmap l2oading;
    private Bitmap scaled_l2oading;

    private boolean readyToGo;
    private boolean bReconnect;
    private boolean bResume;
    private boolean bResumePtz;

    private boolean channelPickerFirstTime;
    private boolean single_load;
    private boolean finish_toast;
    public boolean first_login = false;
    private boolean bAiOrientationChange = false;
    private AiOverlayDetect aiBindingBoxView;

    private byte[] displayAiData = null;
    private boolean bUseAi = false;

    private LinearLayout aiScroll_layout = null;
    private ImageView aiLeft_arrow = null;
    private ImageView aiRight_arrow = null;
    private AiOverlayScroll aiOverlay_scroll = null;
    private int maxScrollX = 0;


    // Timer/TimerTask
    private MyTimerTaskB_single[] mTask;
    private Timer[] mTimer;
    private int PTZmode;

    private long startMSec;
    private int audio_check;
    private int mic_check;
    private MonitorNetCtrl_Mic myMic;
    private MonitorNetCtrl_Audio myAudio;

    private int PTZ_range = 20;
    private LayerLiveParser layerliveCtrl[];
    private LayerPtzParser layerPtzCtrl = null;
    private JWebEyeParm[] parms = null;

    private int cnt_channel;

    String mDivText;
    String mTimeText;

    private int division;

    TextView divText;
    TextView timeText;
    TextView myTV;

    // 視窗大小
    private double display_height;
    private double display_width;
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
    private double distance = 0.00;

    private Bitmap zoomed_image;


    private Handler handler;
    private Handler PTZStarthandler;
    private Handler Progresshandler;
    private Handler connectionfailhandler;
    private Handler streamHandle;

    private Handler handlerptz;

    private Handler handlerPTZ1;

    private Dialog mDialog;

    // Device info
    public unitData deviceInfo = null;
    private String StreamStr;
    private StreamInfo[] streams1;
    private StreamInfo[] streams2;
    private StreamInfo[] streams3;
    private StreamInfo[] streams4;
    private int stream_num;

    private Button[] encTypeBtn;
    private ArrayList<String> email_file;

    // DZoom
    private boolean dZoom_useable;
    private boolean is_zoomed;
    private boolean is_sub_view;
    private int dZoom_mode;
    /**
     * The zoom mode values 10 to 12 do not overlap the fling values 20 to 22. DZOOM_MAX (4) and
     * DZOOM_MIN_POINT (50) fall outside the 10 to 12 range, so they are not among those modes.
     */
    private static final int DZOOM_NONE 	= 10;
    private static final int DZOOM_MOVE 	= 11;
    private static final int DZOOM_IN_OUT 	= 12;
    private static final int DZOOM_MAX 		= 4;
    private static final int DZOOM_MIN_POINT = 50;

    public Activity activity;
    // For onFling
    private int dZoom_fling;
    private static final int FLING_NONE 	= 20;
    private static final int FLING_LEFT 	= 21;
    private static final int FLING_RIGHT 	= 22;

    private Lock lock;
    private Lock lock2;
    private Lock lock3;
    private Lock lock4;

    private int channel_enable;
    private int use_hw_decoder;

    private boolean bLiveSubUnitConnectAuth;
    private boolean bLiveRdsSubUnitPushLive;
    private boolean bLivebUseRdsPushAuth;
    private int layout_mode;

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

    private int sound_id;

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

    private long  ptzAngleInterval_prev;
    private boolean bMaximum;

    private int ptzAlias = 0;

    private ImageView imgview_single;

    private TableLayout ptzTlayoutPantilt ;
    private TableRow ptzTrow1_pantilt, ptzTrow2_pantilt ,ptzTrow3_pantilt;
    private Button btnPtzPRESET, btnPtzAUX, btnPtzCLOSE;
    private ImageButton btnLEFT, btnUP, btnRIGHT, btnDOWN, btnUPLEFT, btnUPRIGHT, btnDOWNLEFT, btnDOWNRIGHT;
    private QuickAction.OnActionItemClickListener menuAux_Clicked, menuPreset_Clicked, menuAI_Clicked;
    private int presetselectid;

    private long prevTime;
    private boolean bPTZCmdLeft, bPTZCmdUp, bPTZCmdRight, bPTZCmdDown, bPTZCmdUpleft, bPTZCmdUpright, bPTZCmdDownleft, bPTZCmdDownright, bPTZCmdTele, bPTZCmdWide,bPTZCmdNear,bPTZCmdFar;
    private boolean bPTZCmd1Start, bPTZCmd2Start, bPTZCmd3Start, bPTZCmd4Start, bPTZCmd5Start, bPTZCmd6Start;

    private float startX;
    private float startY;
    /**
     * Blank finals: every constructor must assign TOUCH_TIME_LIMIT and TOUCH_RANGE_LIMIT exactly
     * once, or the class will not compile.
     */
    private final int TOUCH_TIME_LIMIT;
    private final int TOUCH_RANGE_LIMIT;
    private LayerLiveAudioParser layerLiveAudioParser;
    private LayerLiveMicParser layerLiveMicParser;


    private boolean bAUdioPlay;
    private boolean bMicPlay;
    private TextView txtfocus;
    private TextView txtzoom;

    private VideoManager videoView;
    ZoomableTextureView textureView1;
    VideoManager.SurfaceTextureCallback surfaceCB;
    ZoomableTextureView.SwipeCallback swipeCB;

    private int statusBarHeight;
    private boolean bLandscape;

    private boolean bOsd;

    int ptz_buffer = 10;
    /**
     * Same blank-final rule: ptz_baseValue must be set once in every constructor and cannot change
     * afterwards.
     */
    final int ptz_baseValue;

    private LinearLayout total_bottom_layer;	//PTZ_range, PTZ_status, PTZ_calibrate
    private LinearLayout tableJoystick;
    private RelativeLayout layout_joystick;

    Context pickerContext;
    private ChannelPickerB_Single mypoint;
    private GestureDetector geustureScanner;
    private ContentObserver rotationObserver;


    //audio

    public ImageButton btnAudioL = null;
    public ImageButton btnAudioS = null;
    private int ptzButtonClicked = 0;


    private boolean[] MonNums;

    private String mDivisionText;
    private boolean bRotationClick;
    private LinearLayout singleBottomBar;
    private LinearLayout singleTitleBar;

    public String[] strRes; // resolutions

    private boolean[] sensorStatus;

    private Handler waitingHandler;
    public String[] strEnc;	// encode type names
}
