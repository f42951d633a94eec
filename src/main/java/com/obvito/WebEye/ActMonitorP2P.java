/*
 * Shows live video for one channel of a remote device over a P2P connection, with PTZ control,
 * digital zoom, snapshots, relay switches and links to playback and event-log screens. onCreate
 * copies the Intent extras into a JWebEyeParm, onResume asks the P2PConnector singleton to
 * connect, and onPause stops the service and finishes the screen unless a sub-screen was opened.
 * The connector reports back through the MonitorInterface methods (loginOK, loginFail,
 * displayImage, onPTZEnable, ptzDisconnect). These turn each event into a Message for a Handler on
 * the main looper, so all drawing and view changes happen on the UI thread. Frames are kept in the
 * shared image bitmap and drawn onto a SurfaceView through the src1 and dst1 rectangles that
 * setRect or RefreshRect compute. Touch input on that surface pans and pinch-zooms inside the
 * frame, toggles a maximized layout on a tap and switches channel on a horizontal swipe.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own gesture listener for swipes, its own MonitorInterface for connector callbacks,
 * its own SurfaceHolder.Callback (all three surface methods have empty bodies) and a
 * process-lifecycle observer that tracks foreground and background changes.
 */
public class ActMonitorP2P extends Activity implements GestureDetector.OnGestureListener, MonitorInterface, SurfaceHolder.Callback, LifecycleEventObserver {
    private static final String TAG = "WebEye_ActMonitor";
    private static final String TEXT_NO_VIDEO = "No Video";
    private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
    private boolean readyToGo = false;
    private static long progress_show_time = 0;
    private static final int DIALOG_LIST = 0;
    /**
     * Swipe limits in pixels and pixels per second, shared by onFling and dZoom_onFling. A swipe
     * must travel more than 120 px horizontally, stay within 250 px vertically and move faster
     * than 200 px/s.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int PTZ_range = 20;
    /**
     * Touch modes for digital zoom: NONE means no gesture is active, MOVE is a one-finger pan and
     * IN_OUT is a two-finger pinch. DZOOM_MAX caps zoom at a viewport of one quarter of the source
     * size, and it also scales the mini-map to a quarter of dst1. DZOOM_MIN_POINT is the smallest
     * finger spread, in pixels, at which a pinch step is applied.
     */
    private static final int DZOOM_NONE = 10;
    private static final int DZOOM_MOVE = 11;
    private static final int DZOOM_IN_OUT = 12;
    private static final int DZOOM_MAX = 4;
    private static final int DZOOM_MIN_POINT = 50;
    private static final int FLING_NONE = 20;
    private static final int FLING_LEFT = 21;
    private static final int FLING_RIGHT = 22;
    /**
     * The tens digit of a layout code picks the content-view family and the units digit picks the
     * variant inside it. For example SINGLE_LAYOUT_CONTROL_PTZ is 32, and 32 / 10 = 3 =
     * SINGLE_LAYOUT, so setLayout only re-inflates when that quotient changes.
     */
    private static final int SINGLE_LAYOUT = 3;
    private static final int MULTI_LAYOUT = 4;
    private static final int SINGLE_LAYOUT_NORMAL = 10 * SINGLE_LAYOUT + 0;
    private static final int SINGLE_LAYOUT_SELECT_STREAM = 10 * SINGLE_LAYOUT + 1;
    private static final int SINGLE_LAYOUT_CONTROL_PTZ = 10 * SINGLE_LAYOUT + 2;
    private static final int SINGLE_LAYOUT_MAXIMUM = 10 * SINGLE_LAYOUT + 3;
    private static final int MULTI_LAYOUT_NORMAL = 10 * MULTI_LAYOUT + 0;
    private static final int MODE_NORMAL = 3;
    private static final int MODE_PTZ = 4;
    /**
     * Number of stream-selection buttons. setStreamInfo labels at most this many entries, and
     * streamChange accepts indexes 0 to 2 only.
     */
    private static final int STREAM_INFO_MAX = 3;
    /**
     * Delay in milliseconds after which ShowProgress queues a hide of the progress overlay.
     */
    private static final int PROGRESS_TIMEOUT = 10000;

    /**
     * Message Type Id
     */
    public static final int MSG_DRAW = 1;
    /**
     * Message codes for handler.handleMessage. getHandler hands handler out, so these codes can be
     * posted from outside this class as well as from displayImage and onServiceStop.
     */
    public static final int MSG_DISCONNECT = 2;
    public static final int MSG_NO_VIDEO = 3;
    public static final int MSG_STREAMINFO = 5;
    public static final int MSG_IS_NET_ERROR = 6;
    
    /**
     * Each of these is a static Handler subclass that holds a weak reference to this activity and
     * forwards to one handle*Message method. They are all created in onCreate, so they run on the
     * UI thread.
     */
    private Handler PTZStarthandler = null;
	private Handler Progresshandler = null;
	private Handler handlerptz = null;
	private Handler handlerPTZ1 = null;
	private Handler connectionfailhandler = null;
	private Handler waitingHandler = null;
	private Handler streamHandle = null;
	/**
	 * Cancelable "loading" dialog shown in onResume. It is closed by handleWaitMessage once
	 * readyToGo is set, by loginFail, or by onBackPressed.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Not read in the code here; display sizes come from the display field and imageView1 instead.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Sound
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Handle of the shutter sound in the static single-stream SoundPool, which all instances
	 * share. It stays -1 until the background load started in onCreate returns, and the snapshot
	 * code plays whatever value it holds.
	 */
	private int sound_id = -1;

	/**
	 * Thread
	 */
	RelayThread relay;
	ConfigThread config;
	
	/**
	 * Non-cancelable progress overlay. It is created lazily by ShowProgress and set back to null
	 * by handleProgressMessage, so each show after a hide builds a fresh Dialog.
	 */
	private Dialog mDialog = null;
	/**
	 * Static, so the flag is shared by every instance. It stops ShowProgress from showing twice,
	 * and while it is true setBitmap skips the zoomed drawing path.
	 */
	private static boolean progressing = false;
	private JWebEyeParm myParm = null;

	/**
	 * Label the stream button shows while stream_num is still negative.
	 */
	private String StreamStr = "loading..";
	/**
	 * Latest stream list reported for this monitor. stream_num is the index of the active entry
	 * and is -1 until streamChange accepts one.
	 */
	private StreamInfo[] streams1 = null;
	private int stream_num = -1;
	/**
	 * Display names indexed by the resolution code (strRes) or the encoding code (strEnc). Empty
	 * strings fill the codes that have no name, so a lookup never goes out of range for codes 0 to
	 * 11 and 0 to 7.
	 */
	public String[] strRes;
	public String[] strEnc;
	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
    private LinearLayout stream_cancel_layout = null;
    private LinearLayout singleBottomBar = null;
	/**
	 * Button i selects streams1[i]. The three buttons are bound in setLayout when the single
	 * layout is inflated.
	 */
	private Button[] encTypeBtn = new Button[STREAM_INFO_MAX];
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	private Button btnRelay = null;
	private Button btnPlayback = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	private TextView text5 = null;
	private TextView text6 = null;
	private SeekBar mySeekbar = null;
	/**
	 * Set to 1 when the PTZ button starts a connection. ptzDisconnect only posts a PTZ stop when
	 * this is nonzero, then clears it, so each press leads to at most one stop.
	 */
	private int ptzButtonClicked = 0;
	/**
	 * Paths of snapshots handed to an email client. They are deleted in onDestroy.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();
	/**
	 * True once a real frame has been drawn and false again after the loading image or a text
	 * message is drawn. Digital zoom touches are handled only while it is true.
	 */
	private boolean single_load = false;

	/**
	 * Makes sure the connection or login failure toast is shown only once, even if several failure
	 * messages arrive before the activity finishes.
	 */
	private boolean finish_toast = false;
	
    /**
     * relay control
     */
    JWespWebEyeConfigControl configControl = null;
    /**
     * One Switch per relay, in creation order. Each switch's view id is its 1-based relay number,
     * which RelayThread uses to find the switch to revert.
     */
    ArrayList<Switch> switchArray = new ArrayList<Switch>();
    TableLayout tableRelayControl = null;
    boolean isRelayMenuShow = false;
    private int relayCount = 0;
    /**
     * Bit n is set when relay n+1 is reported on. ConfigThread.getRelayStatus fills it and
     * isRelayOn reads it.
     */
    private long relayFlag = 0;
    /**
     * Handed from the switch listener to RelayThread: which relay to change (1-based) and the
     * requested state (1 on, 0 off).
     */
    private byte relayNumber = 0;
	private byte relayAction = 0;
	/**
	 * When set, the next switch change event is consumed without sending a request. RelayThread
	 * sets it before it reverts a switch that the device refused to change.
	 */
	private boolean skipSwitchEvent = false;
	boolean configurationChanged = false;
    /**
     * Variable
     */
    private boolean dZoom_useable = false;
    /**
     * is_zoomed is true while the viewport is smaller than the full frame. dZoom_fling is reset
     * after each swipe attempt.
     */
    private boolean is_zoomed = false;
    private boolean is_sub_view = false;
    private int dZoom_mode = DZOOM_NONE;
    private int dZoom_fling = FLING_NONE;
    /**
     * Bitmask of usable channels: bit ch-1 belongs to channel ch (see ChannelEnable).
     * channel_picker 100 marks launches that carry no playback streams.
     */
    private int channel_enable = 0;
    private int channel_picker = 0;
    private int cnt_channel = 0;
    /**
     * Channels per screen. onCreate sets it to 1; the branches for MULTI_LAYOUT (4) handle a
     * four-way split, where a tap picks a quadrant.
     */
    private int division = MULTI_LAYOUT;
    /**
     * -1 matches no layout code, so the first setLayout call always inflates the content view.
     */
    private int layout_mode = -1;	
    private int PTZmode = MODE_NORMAL;
    private ActMonitorP2P mypoint = ActMonitorP2P.this;
    
    /**
     * Set by loginOK for the main connection. The next setStreamInfo then picks the default stream
     * instead of reusing stream_num, and clears the flag.
     */
    public boolean first_login = false;
    /**
     * Screen size in pixels, taken in dZoomInit. The pinch code uses it to keep the pinch midpoint
     * fixed while zooming.
     */
    private double display_width;
    private double display_height;
    /**
     * Zoom viewport in source-bitmap pixels: img_x and img_y are its top-left corner, img_width
     * and img_height its size. dZoomInit resets it to the whole frame.
     */
    private double img_width;
    private double img_height;
    private double img_x;
    private double img_y;
    /**
     * Temporary crop used by the zoomed drawing path. It is recycled right after each draw.
     */
    private Bitmap zoomed_image;
    /**
     * Latest decoded frame, owned by this activity. displayImage replaces it and the drawing code
     * and the snapshot code lock on the instance they read.
     */
    private Bitmap image = null;
    /**
     * Loading picture decoded from resources. scaled_loading is its resized copy, sized by setRect
     * or RefreshRect.
     */
    private Bitmap loading;
    private Bitmap scaled_loading;
    Canvas c1;
    
    /**
     * src1 covers the whole source frame and dst1 is where it lands on the SurfaceView. Both stay
     * null until setRect runs on a laid-out view.
     */
    Rect src1 = null;
    Rect dst1 = null;
    /**
     * Last touch position, or the pinch midpoint, in screen pixels. distance is the finger spread
     * at the previous pinch step.
     */
    private double x_pos;
    private double y_pos;
    private double distance;
    /**
     * Time of the last ACTION_DOWN in the zoom branch. dZoom_onFling uses it to compute the swipe
     * velocity.
     */
    private long startMSec;
    
    SurfaceHolder holder1;
    SurfaceView imageView1;
    /**
     * True while the screen is active; onPause clears it. MSG_IS_NET_ERROR only restarts the
     * service while it is true.
     */
    private boolean bReconnect = true;
	
	private GestureDetector geustureScanner = null;
    
    Display display = null;
    
    private Button btnstream;
    private Button btndivision;

    /**
     * Serializes displayImage calls, so only one caller at a time replaces the image field.
     */
    private Lock lock = new ReentrantLock();
    /**
     * -1 means no ACTION_DOWN has been recorded yet. A tap is an up within 5000 ms of the down and
     * within 30 px of it on both axes.
     */
    private float startX = -1;
    private float startY = -1;
    private boolean bMaximum = false;
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;
    
    /**
     * Instances are created by the framework. All setup happens in onCreate.
     */
    public ActMonitorP2P() {
    }

	/**
	 * onCreate
	 * 
	 * Input Parameter
	 * @param savedInstanceState
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the handlers, the name tables and the connection parameters from the Intent, then
		// inflates the single-channel layout. The connection itself is started later, in onResume.
		super.onCreate(savedInstanceState);
	    // The handlers are created here on the UI thread, so they are bound to the main looper.
	    PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
		waitingHandler = new WaitHandler(this);
		streamHandle = new StreamHandler(this);
	    // Must come before any setContentView call, which happens inside setLayout further down.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			// view 화면 켜짐 유지
        // Indexed by StreamInfo.resolution when the connector has no resolution map. For example,
        // code 9 gives the 720P string and code 11 the 1080P string.
        strRes = new String[12];
	    strRes[0] = getString(R.string.TINY);
	    strRes[1] = getString(R.string.QCIF);
	    strRes[2] = getString(R.string.CIF);
	    strRes[3] = getString(R.string.HALF);
	    strRes[4] = getString(R.string.D1);
	    strRes[5] = "";
	    strRes[6] = "";
	    strRes[7] = "";
	    strRes[8] = "";
	    strRes[9] = getString(R.string._720P);
	    strRes[10] = "";
	    strRes[11] = getString(R.string._1080P);

	    strEnc = new String[8];
	    strEnc[0] = "";
	    strEnc[1] = "";
	    strEnc[2] = getString(R.string.JPG);
	    strEnc[3] = getString(R.string.MPEG);
	    strEnc[4] = getString(R.string.MPEG);
	    strEnc[5] = "";
	    strEnc[6] = "";
	    strEnc[7] = "";
	    
	    email_file.clear();
		// Source image for the loading screen that drawL2oading shows until the first frame
		// arrives.
		loading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		
		// Only the non-zoom branch of onTouchEvent passes events to this detector, which then
		// calls onFling on this activity.
		geustureScanner = new GestureDetector(this);		
		Intent intent = getIntent();
        channel_enable = intent.getIntExtra("channel_enable", 0);
        channel_picker = intent.getIntExtra("channel_picker", 0);
        // Port and channel count arrive as string extras. Integer.parseInt throws
        // NumberFormatException if either one is missing or not numeric.
        cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
        
		// Holds the credentials, address, serial and magic numbers that P2PConnector connects
		// with. This activity is stored in webeyeService.
		myParm = new JWebEyeParm();
		myParm.webeyeService = this;
		myParm.alias = intent.getStringExtra("add_alias");
		myParm.username = intent.getStringExtra("add_id");
		myParm.password = intent.getStringExtra("add_pw");
		myParm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		myParm.address = intent.getStringExtra("add_ip");
		myParm.win_dvr = intent.getIntExtra("win_dvr", 0);
		myParm.serial = intent.getStringExtra("add_serial");
		myParm.magicNum = intent.getShortArrayExtra("add_magic");
		
		// Playback streams are read only when channel_picker is not 100. The class loader must be
		// set so the StreamInfo parcelables in the bundle can be rebuilt.
		if(channel_picker != 100) {
			intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			Bundle playbackStreams = intent.getBundleExtra("bundle");
			myParm.playbackstream1 = playbackStreams == null ? null : playbackStreams.getParcelable("playbackStream1");
			myParm.playbackstream2 = playbackStreams == null ? null : playbackStreams.getParcelable("playbackStream2");
		}
		
		// monNum 1 is the only monitor number for which setBitmap, setText and setRect use src1
		// and dst1.
		myParm.frameRate = 2;
		myParm.monNum = 1;
        myParm.channelNum = intent.getIntExtra("channelNum", 1);
        
        // division has to be 1 before setLayout runs, because later handlers branch on it.
        division = 1;
        setLayout(SINGLE_LAYOUT_NORMAL);
		
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// The sound is loaded off the UI thread. sound_id is written by that thread when load
		// returns.
		if (sound_id == -1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sound_id = pool.load(ActMonitorP2P.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		src1 = dst1 = null;
		
		((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
		// Observes the whole process rather than this activity, so onStateChanged reports when the
		// app goes to background or foreground. onDestroy removes the observer.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		Log.d("tag_lc", "targetState" +" : "+event.getTargetState()+" "+"event : "+ event);
		// Clears Utility.bFingerState when the process goes to background. onResume sets it again
		// and opens StartTabView whenever Utility.isFingerAuth reports true.
		if (event == Lifecycle.Event.ON_STOP ) {
			Utility.bFingerState=false;
			Log.d("tag_lc", "앱이 백그라운드로 전환");
		} else if (event == Lifecycle.Event.ON_START) {
			Log.d("tag_lc", "앱이 포그라운드로 전환");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WebEye.NSLog.d(TAG, "onRestart");
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		// The rest of onResume still runs after StartTabView is started, so the connection below
		// is made either way.
		if (Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState= true;
			Intent intent = new Intent(mypoint,StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));

			startActivity(intent);
		}
		// Reset on every resume. Only the email and event-log buttons set it, which keeps the next
		// onPause from finishing the screen.
		is_sub_view = false;
		
		bReconnect = true;
		
		// Starts the main connection. Its result comes back through loginOK or loginFail.
		P2PConnector.getInstance().ConnectSingle(myParm);

		// onResume already runs on the UI thread, so this Runnable runs at once and shows the
		// loading dialog.
		ActMonitorP2P.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(ActMonitorP2P.this, "", "loading ... ", true);
				mProgressDialog.setCancelable(true);
				// Checks once after 2 s. If streams are not ready yet, it posts one WaitHandler
				// message a second later, which checks once more without rescheduling.
				// streamChange also posts to WaitHandler when readyToGo first turns true, so the
				// dialog closes as soon as a stream is chosen.
				waitingHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								if (readyToGo) {
									mProgressDialog.dismiss();
								} else {
									waitingHandler.sendEmptyMessageDelayed(0, 1000);
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}, 2000);

			}
		});
		
		// Reconnects PTZ only when the screen was left while in PTZ mode.
		if (division == 1) {
			if (PTZmode == MODE_PTZ){
				P2PConnector.getInstance().ConnectPTZ();  
			}
		}
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		// Leaves the maximized layout so the bars are visible if the screen comes back.
		MaximumWindow(true);
		
		bReconnect = false;

		Log.d(TAG, "---- release ntil--1");
		// Stops the channel service and closes the decoder before both connections are dropped.
		P2PConnector.getInstance().stopSingleChannelService();
		P2PConnector.getInstance().closeImageDecoder();
		P2PConnector.getInstance().DisconnectSingle();
		P2PConnector.getInstance().DisconnectPTZ();
		
		Log.d(TAG, "---- release ntil--2");
		// Makes the next onResume wait for a new stream choice before the loading dialog can
		// close.
		readyToGo = false;
		progress_show_time = 0;
		// handleProgressMessage ignores the message code, so -1 simply hides the overlay.
		HideProgress(-1);
		
		// Leaving for anything other than the email chooser or the event log ends this screen.
		if(!is_sub_view)
		{
			finish();
		}

		// The frames are released here. displayImage creates a new image bitmap when the next
		// frame arrives.
		if (image != null) {
			image.recycle();
			image = null;
		}

		if (scaled_loading != null) {
			scaled_loading.recycle();
			scaled_loading = null;
		}
		
		if (zoomed_image != null) {
			zoomed_image.recycle();
			zoomed_image = null;
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {

		// Removes every snapshot that was attached to an email during this screen's life.
		DeleteEmailFile();
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		super.onDestroy();
	}

	/**
	 * 준비가 끝나면 Progress Dialog 닫기
	 * @param msg
	 */
	private void handleWaitMessage(Message msg) {
		// Single check posted by onResume or streamChange. It closes the loading dialog only once
		// readyToGo is true.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (readyToGo) {
				mProgressDialog.dismiss();
			} 
		}
	}

	/**
	 * Division 버튼
	 * @param v
	 */
	public void btnDivision(View v) {
		// Closes this screen and returns to whatever screen launched it.
		finish();
	}

	/**
	 * PTZ 버튼
	 * @param v
	 */
	public void btnBottom1(View v) {

		// Only in normal mode. The overlay stays up until loginOK reports the PTZ login (category
		// 5), which switches the layout and hides the overlay. A nonnegative myPTZLine means a PTZ
		// connection already exists.
		if (PTZmode == MODE_NORMAL) {
			ShowProgress(division);
			if(P2PConnector.getInstance().myPTZLine < 0) {
				P2PConnector.getInstance().ConnectPTZ();  
			}
			ptzButtonClicked = 1;
		}
	}

	/**
	 * SnapShot 버튼
	 * @param v
	 */
	public void btnBottom2(View v) {
		if (PTZmode == MODE_NORMAL) {
			// true makes the snapshot code play the shutter sound and show a toast.
			createExternalStoragePublicPicture(true);
		}
	}

	/**
	 *  Email 버튼
	 * @param v
	 */
	public void btnBottom3(View v) {
		if (PTZmode == MODE_NORMAL) {
			// Saves a snapshot without sound or toast. A null path means the frame could not be
			// written, and then no email is started.
			String path = createExternalStoragePublicPicture(false);
			if (path == null) return;
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_TEXT, "");
			email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			email.setType("message/rfc822");
			// Keeps onPause from finishing this screen while the chooser is in front.
			is_sub_view = true;
			startActivity(Intent.createChooser(email, "Choose Email Client"));
			// Recorded so DeleteEmailFile removes the file in onDestroy.
			email_file.add(path);
		}
	}

	/**
	 * Playback 버튼
	 * @param v
	 */
	public void btnBottom4(View v) {
		if (PTZmode == MODE_NORMAL) {
			// Passes the same connection extras that onCreate reads, with port and channel count
			// as strings, so ActPlaybackP2P can parse them the same way.
			Intent intent = new Intent(this, ActPlaybackP2P.class);

			intent.putExtra("add_alias", myParm.alias);
			intent.putExtra("add_ip", myParm.address);
			intent.putExtra("add_port", Integer.toString(myParm.port));
			intent.putExtra("add_id", myParm.username);
			intent.putExtra("add_pw", myParm.password);
			intent.putExtra("win_dvr", myParm.win_dvr);
			intent.putExtra("add_serial", myParm.serial);
			intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
			intent.putExtra("channel_enable", channel_enable);
			
			// Keeps the no-playback-stream marker 100 and otherwise sends 3.
			if(channel_picker == 100) intent.putExtra("channel_picker", 100);
			else intent.putExtra("channel_picker", 3);
			
			intent.putExtra("channelNum", myParm.channelNum);
			Bundle bundle = new Bundle();
			bundle.putParcelable("playbackStream1", myParm.playbackstream1);
			bundle.putParcelable("playbackStream2", myParm.playbackstream2);
			intent.putExtra("bundle",bundle);
			if (myParm.magicNum != null) {
				intent.putExtra("add_magic", myParm.magicNum );
			} else {
				WebEye.NSLog.w("Listener", "magic number is null");
			}

			// Request code 9999 is matched in onActivityResult.
			startActivityForResult(intent, 9999);

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// If playback returns result code 1, this screen closes as well, through onBackPressed.
		if(requestCode == 9999) {
			if(resultCode == 1)
				this.onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.e(TAG, "~~~~~~~~~~~~~ onBackPressed~~~~~~~~~~~~~");
		// Back while the loading dialog is still showing is treated as a failed connection: the
		// dialog closes, a toast explains why and the screen finishes.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.Library_Failed_to_connect, Toast.LENGTH_LONG).show();
			
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Event Log 버튼
	 * @param v
	 */
	public void btnLog(View v) {
		// Dialog id 0 is DIALOG_LIST. is_sub_view keeps onPause from finishing this screen while
		// the event log is open.
		is_sub_view = true;
		showDialog(0);
	}

	/**
	 * Stream 버튼
	 * @param v
	 */
	public void btnStream(View v) {
		// In PTZ mode this button is labeled Close by setLayout, and pressing it leaves PTZ mode.
		if (PTZmode == MODE_NORMAL) {
			setLayout(SINGLE_LAYOUT_SELECT_STREAM);
		} else if (PTZmode == MODE_PTZ){
			// Cleared first, so no delayed PTZ stop message is posted later.
			ptzButtonClicked = 0;
			PTZStop();
		}
	}

	/**
	 * encType1 버튼
	 * @param v
	 */
	public void btnEncType1(View v) {
		// Acts only in single view and normal mode, and only when stream 0 exists and is not
		// already the active stream. The stream panel closes in every case.
		if (division == 1 && PTZmode == MODE_NORMAL && streams1 != null &&
				streams1.length > 0 && streams1[0] != null &&
				stream_num != 0) {

			ShowProgress(division);
			streamChange(0, 1, true);
		} else {
			WebEye.NSLog.e(TAG, "bad event~!!");
		}
		btnStreamCancel(null);
	}

	/**
	 * encType2 버튼
	 * @param v
	 */
	public void btnEncType2(View v) {
		if (division == 1 && PTZmode == MODE_NORMAL && streams1 != null &&
				streams1.length > 1 && streams1[1] != null &&
				stream_num != 1) {

			ShowProgress(division);
			streamChange(1, 1, true);
		} else {
			WebEye.NSLog.e(TAG, "bad event~!!");
		}
		btnStreamCancel(null);
	}

	/**
	 * encType3 버튼
	 * @param v
	 */
	public void btnEncType3(View v) {
		if (division == 1 && PTZmode == MODE_NORMAL && streams1 != null &&
				streams1.length > 2 && streams1[2] != null &&
				stream_num != 2) {
			
			ShowProgress(division);
			streamChange(2, 1, true);
		} else {
			WebEye.NSLog.e(TAG, "bad event~!!");
		}
		btnStreamCancel(null);
	}
	
	/**
	 * stream 취소 버튼
	 * @param v
	 */
	public void btnStreamCancel(View v) {
		setLayout(SINGLE_LAYOUT_NORMAL);
	}

	/**
	 * 로그 종류 선택 Dialog 생성
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LIST: {
			// Lists the entries of R.array.logtype. The chosen entry's text is sent to ActLogP2P
			// as add_action, together with the connection extras.
			return (new AlertDialog.Builder(mypoint)).setItems(R.array.logtype, new android.content.DialogInterface.OnClickListener() {
				/**
				 * Dialog 동작
				 * 
				 * Input Parameter
				 * @param dialog
				 * @param which
				 */
				public void onClick(DialogInterface dialog, int which) {

					String type[] = ActMonitorP2P.this.getResources().getStringArray(R.array.logtype);

					Intent intent = new Intent(mypoint, ActLogP2P.class);
					intent.putExtra("add_alias", myParm.alias);
					intent.putExtra("add_ip", myParm.address);
					intent.putExtra("add_port", Integer.toString(myParm.port));
					intent.putExtra("add_id", myParm.username);
					intent.putExtra("add_pw", myParm.password);
					intent.putExtra("win_dvr", myParm.win_dvr);
					intent.putExtra("add_serial", myParm.serial);
					intent.putExtra("add_magic", myParm.magicNum);
					intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
					intent.putExtra("channel_enable", channel_enable);
					intent.putExtra("playbackStream1", myParm.playbackstream1);
					intent.putExtra("playbackStream2", myParm.playbackstream2);
					// type[which] is the label of the entry that was tapped.
					intent.putExtra("add_action", type[which]);

					startActivity(intent);
				}
			}).create();
		}
		default:
			break;
		}

		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    WebEye.NSLog.d(TAG, "onConfigurationChanged "+newConfig.orientation);
	}
	
	/**
	 * Stream 정보(UI) 설정
	 * @param stream
	 * @param cnt
	 * @param MonNum
     */
	public void setStreamInfo(StreamInfo[] stream, int cnt, int MonNum) {
		// Stores the reported stream list, labels up to three buttons by position (high, low,
		// JPEG) and records streams numbered 1 and 2 as the playback streams. It then starts a
		// stream through streamChange.
		Log.e("WebEye_ActMonitor", "SET STREAMINFO - MONITOR : "+System.currentTimeMillis());
		synchronized (stream != null ? stream : null) {

			if (stream != null) {
				streams1 = stream;
			}
			if (division == 1 && PTZmode == MODE_NORMAL) {
				if (stream != null) {
					for (int i = 0; i < stream.length
							&& i < STREAM_INFO_MAX; i++) {
						if (stream[i] != null) {
							String stream_name = null;

							// A stream name from the resolution map is preferred; without the map
							// the name comes from strRes by resolution code.
							if (P2PConnector.getInstance().isResolutionMap() == 1) {
								stream_name = stream[i].stream_name;
							} else {
								stream_name = strRes[stream[i].resolution];
							}

							String btnName = null;
							if (stream[i].encoding_type == 3) {
								btnName = "JPEG " + stream_name + " " + stream[i].frame_rate + "fps";
							} else {
								btnName = stream_name + " " + stream[i].frame_rate + "fps";
							}

							// Button captions depend only on the position i, not on the stream's
							// contents.
							switch (i) {
							case 0:
								encTypeBtn[i].setText(R.string.Stream_high);
								break;
							case 1:
								encTypeBtn[i].setText(R.string.Stream_low);
								break;
							case 2:
								encTypeBtn[i].setText("JPEG");
								break;
							default:
								encTypeBtn[i].setText("UNKNOWN");
								break;
							}

							encTypeBtn[i].refreshDrawableState();
							
							// stream_no 1 and 2 are copied into myParm so the playback and log
							// screens receive them.
							if(stream[i].stream_no == 1) mypoint.myParm.playbackstream1 = stream[i];
							else if(stream[i].stream_no == 2) mypoint.myParm.playbackstream2 = stream[i];

						} else {
							WebEye.NSLog.e(TAG,"Button init fail : NullPoint");
						}
					}
				}
			}
		}

		// Right after login, the default index is chosen. For two or more streams
		// getDefaultStreamInfo returns 1, so the low stream starts first. Later reports restart
		// the stream already selected.
		if (division == 1) {
			if (first_login) {
				stream_num = getDefaultStreamInfo(MonNum);
				streamChange(stream_num, MonNum, true);
				first_login = false;
			} else {
				streamChange(stream_num, MonNum, true);
			}
		} else {
			streamChange(getDefaultStreamInfo(MonNum), MonNum, true);
		}
	}

	/**
	 * Stream Button Text 설정 (화면 상단의 Stream 정보)
	 */
	private void setStreamBtnTxt() {
		// Shows the active stream's position name on the title button, or the loading text while
		// stream_num is negative. The button is disabled in both cases.
		Button button = (Button) findViewById(R.id.btnstream);

		if (button != null) {
			if (stream_num >= 0) {
				switch (stream_num) {
				case 0:
					button.setText(R.string.Stream_high);
					break;
				case 1:
					button.setText(R.string.Stream_low);
					break;
				case 2:
					button.setText("JPEG");
					break;
				default:
					button.setText("UNKNOWN");
					break;
				}
				button.setEnabled(false);
			} else {
				button.setText(StreamStr);
				button.setEnabled(false);
			}
		}
	}
	
	private boolean isRelayOn(int nRelayIndex)
	{
		// Tests bit nRelayIndex of relayFlag. For example, relayFlag 0b101 and index 2 test bit 4,
		// which is set, so relay 3 is on.
		if ((relayFlag & (1 << nRelayIndex)) == (1 << nRelayIndex)) {
			return true;
		}

		return false;
	}
	
	private void showRelayMenu()
	{
		// A device with no relays gets an explanation dialog instead of the table.
		if(relayCount == 0)
	    {
	        Log.e(TAG, "configControl relayCount is 0 !!!");
	        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mypoint);
	        alert_confirm.setPositiveButton(R.string.Confirm,
	             new DialogInterface.OnClickListener() {
	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                     dialog.dismiss();
	                 }
	             });
	        alert_confirm.setMessage(getResources().getString(R.string.msg_cant_relay_control));
	        alert_confirm.show();
	        return;
	    }

		
		// A second press hides the table, so the relay button works as a toggle.
		if (isRelayMenuShow) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);
			return;
		}
		Log.i(TAG, "showRelayMenu()");

		// The table is built only once. Later calls only show it again, so switch states come from
		// the first build and the user's later toggles.
		if(tableRelayControl == null)
		{
		    switchArray.clear();
		    
		    tableRelayControl = (TableLayout)mypoint.findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);


			// Two switches per row, with a single switch in the last row for an odd count. For
			// example, 5 relays give 5 / 2 + 1 = 3 rows, and 1 relay gives one row with one
			// switch.
			int rowCount = relayCount;
			int switchCountInRow = 2;
			boolean oddCount = true;

			if (relayCount >= 2) {
				oddCount = (relayCount % 2 == 1) ? true : false;

				rowCount = oddCount ? relayCount / 2 + 1 : relayCount / 2;
			}

			for (int i = 0; i < rowCount; i++) {
				TableRow newTr = new TableRow(ActMonitorP2P.this);
				newTr.setGravity(Gravity.CENTER);

				TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowLayoutParams.setMargins(0, 10, 0, 10);
				newTr.setLayoutParams(rowLayoutParams);
				newTr.setBackgroundColor(Color.WHITE);

				if (oddCount && i == (rowCount - 1)) {
					switchCountInRow = 1;
				} else {
					switchCountInRow = 2;
				}

				for (int j = 0; j < switchCountInRow; j++) {

					TextView txtTest = new TextView(ActMonitorP2P.this);
					// Numbers relays from 1 across the rows: row i holds (i+1)*2-1 and (i+1)*2.
					// Row index 1, for example, holds relays 3 and 4.
					int nRelayIndex = ((j == (switchCountInRow - 1)) && j > 0) ? (i + 1) * (j + 1) : (i + 1) * 2 - 1;
					txtTest.setText(getString(R.string.Relay) + " " + nRelayIndex);
					txtTest.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					txtTest.setTextColor(Color.BLACK);
					newTr.addView(txtTest);

					// relayFlag bits are 0-based, so relay n is bit n-1.
					boolean bRelayOn = isRelayOn(nRelayIndex - 1);

					Switch swit = new Switch(ActMonitorP2P.this);
					swit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					swit.setChecked(bRelayOn);
					// The view id carries the 1-based relay number to the listener and to
					// RelayThread.
					swit.setId(nRelayIndex);
					swit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Consumes one programmatic change made by RelayThread after the
							// device refused a change, so reverting a switch does not send a new
							// request.
							if(skipSwitchEvent) {
								skipSwitchEvent = false;
								return;
							}

							int nIndex = buttonView.getId();
							Log.v(TAG, "nIndex = " + nIndex);

							// The values are stored in fields and read by the new thread.
							relayNumber = (byte) nIndex;
							if (isChecked) {
								relayAction = 1;
							} else {
								relayAction = 0;
							}

							// A new thread is started for every toggle. The previous one is
							// neither joined nor stopped.
							if (relay != null) relay = null;
							relay = new RelayThread();
							relay.start();
						}
					});

					newTr.addView(swit);
					switchArray.add(swit);
				}

				tableRelayControl.addView(newTr);
			}

		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;
	}
	
	/**
	 * Layout 설정
	 * @param mode
     * @return
     */
	private boolean setLayout(int mode) {
		// Returns true without any work if the mode is already active.
		if (layout_mode == mode) {
			WebEye.NSLog.d(TAG, "setLayout : same layout");
			return true;
		}

		// Inflates and binds views only when the layout family changes. Otherwise only visibility
		// and icons change below. Only the SINGLE_LAYOUT family can be inflated; any other family
		// returns false and leaves layout_mode unchanged.
		if (layout_mode / 10 != mode / 10) {
			switch (mode / 10) {
			case SINGLE_LAYOUT:
				setContentView(R.layout.single_monitor_p2p);
				
				stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout); 
				singleTitleBar = (LinearLayout)findViewById(R.id.single_title_layout);
				stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout); 
				singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
				
				btndivision = (Button) findViewById(R.id.btndivision);
				
				btnstream = (Button) findViewById(R.id.btnstream);
				encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
				
				btn1 = (ImageButton) findViewById(R.id.Button01);
				btn2 = (ImageButton) findViewById(R.id.Button02);
				btn3 = (ImageButton) findViewById(R.id.Button03);
				btn4 = (ImageButton) findViewById(R.id.Button04);
				btn5 = (ImageButton) findViewById(R.id.Button05);
				btn6 = (ImageButton) findViewById(R.id.Button06);

				btnRelay = (Button) findViewById(R.id.btnRelay);
				btnPlayback = (Button) findViewById(R.id.btnPlayback);
								
				btnRelay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0)
					{
						Log.d(TAG, "btnRelay Clicked!!!");

						showRelayMenu();
					}
				});
				
				text1 = (TextView) findViewById(R.id.textView01);
				text2 = (TextView) findViewById(R.id.textView02);
				text3 = (TextView) findViewById(R.id.textView03);
				text4 = (TextView) findViewById(R.id.textView04);
				text5 = (TextView) findViewById(R.id.textView05);
				text6 = (TextView) findViewById(R.id.textView06);
				
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
				text6.setVisibility(View.GONE);

				btnRelay.setVisibility(View.GONE);
				btnPlayback.setVisibility(View.VISIBLE);
				
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				holder1 = imageView1.getHolder();
				// Registers for surface events on the video view.
				holder1.addCallback(this);

				// Right after setContentView the view has not been measured and its width is 0, so
				// setRect returns early and src1 and dst1 get their values on a later call.
				setRect(myParm);
				// With a null frame and running false, no message code is set, and
				// handler.handleMessage acts on none.
				displayImage(null, false, myParm.channelNum, false, null, 0, 0, false, 0, 0);

				btndivision.setText("<<");
				break;
			default:
				WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! " + mode);
				return false;
			}
		}
		
		// The back button is shown when the device has a single channel.
		if(cnt_channel == 1) {
			btndivision.setVisibility(View.VISIBLE);
		}
		
		switch (mode) {
		case SINGLE_LAYOUT_NORMAL:
			stream_btn_layout.setVisibility(View.GONE);		// Top 바 Stream 선택하는 Button
			singleTitleBar.setVisibility(View.VISIBLE);		// 타이틀 바 LinearLayout
			stream_cancel_layout.setVisibility(View.GONE);	// Stream Type 선택하는 Button 밑에 생기는 바 부분 Stream type 취소하는 Button
			singleBottomBar.setVisibility(View.VISIBLE);	// Bottom 바 안에 버튼들 있는 LinearLayout
			btnRelay.setVisibility(View.GONE);
			btnPlayback.setVisibility(View.VISIBLE);
			
			// The PTZ button is enabled only when the connector reports PTZ support. onPTZEnable
			// can change it later through handlePTZMessage.
			if(P2PConnector.getInstance().bSupportPTZ) {		// PTZ 기능을 사용할 수 있는 카메라 일때는 버튼을 누를 수 있도록 설정.
				btn1.setEnabled(true);
			} else {
				btn1.setEnabled(false);
			}
			
			if (btn1.isEnabled())
				btn1.setImageResource(R.drawable.btn_ptz);
			else
				btn1.setImageResource(R.drawable.btn_ptz_disable);
			btn2.setImageResource(R.drawable.btn_snapshot);
			btn3.setImageResource(R.drawable.btn_email);
			
			// Normal mode hides the email and extra buttons and the seek bar, so only PTZ and
			// snapshot stay visible.
			btn3.setVisibility(View.GONE);
			btn4.setImageResource(R.drawable.btn_live_pb);
			
			btn4.setVisibility(View.GONE);
			mySeekbar.setVisibility(View.GONE);
			btn5.setVisibility(View.GONE);
			btn6.setVisibility(View.GONE);

			setStreamBtnTxt();
			break;
		case SINGLE_LAYOUT_SELECT_STREAM:
			stream_btn_layout.setVisibility(View.VISIBLE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.VISIBLE);
			singleBottomBar.setVisibility(View.GONE);
			setStreamBtnTxt();
			break;
		case SINGLE_LAYOUT_CONTROL_PTZ:
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.VISIBLE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.VISIBLE);
			btnRelay.setVisibility(View.GONE);
			btnPlayback.setVisibility(View.GONE);
			

			// The six bottom buttons become pan, tilt and zoom controls. Each press sends doAction
			// with a second argument of 0 and then 1, and a nonzero result from either call resets
			// PTZ through ptzReset. Release sends doAction_stop.
			btn1.setEnabled(true);
			btn1.setImageResource(R.drawable.btn_arrow_left);
			btn2.setImageResource(R.drawable.btn_arrow_right);
			btn3.setImageResource(R.drawable.btn_arrow_bottom);
			btn4.setImageResource(R.drawable.btn_arrow_top);
			btn5.setImageResource(R.drawable.btn_zoom_in);
			
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn4.setVisibility(View.VISIBLE);
			btn5.setVisibility(View.VISIBLE);
			btn6.setVisibility(View.VISIBLE);

			// RepeatListener is given 400 and 100 and drives onClick and OnRelease of this
			// listener.
			btn1.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
				@Override
				public void onClick(View arg0) {
					// Commands are sent only while the connector reports a PTZ connection.
					if(P2PConnector.getInstance().PTZConnection == true) {
						if (P2PConnector.getInstance().doAction(1,0,44,64) != 0) {
							ptzReset();
						} else { 
							if (P2PConnector.getInstance().doAction(1,1,44,64) != 0) {
								ptzReset();
							}
						}
					}
				}

				@Override
				public void OnRelease() {
					if(P2PConnector.getInstance().PTZConnection == true) {
						P2PConnector.getInstance().doAction_stop(1,2,64,84);
					}
				}

			}));
			
			btn2.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
				@Override
				public void onClick(View arg0) {
					if(P2PConnector.getInstance().PTZConnection == true) {
						if (P2PConnector.getInstance().doAction(1,0,84,64) != 0) {
							ptzReset();
						} else {
							if (P2PConnector.getInstance().doAction(1,1,84,64) != 0) {
								ptzReset();
							}
						}
					}
				}

				@Override
				public void OnRelease() {
					if(P2PConnector.getInstance().PTZConnection == true) {
						P2PConnector.getInstance().doAction_stop(1,2,64,84);						
					}
				}
			}));
			
			btn3.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
				@Override
				public void onClick(View arg0) {
					if(P2PConnector.getInstance().PTZConnection == true) {
						if (P2PConnector.getInstance().doAction(1,0,64,44) != 0) {
							ptzReset();
						} else {
							if (P2PConnector.getInstance().doAction(1,1,64,44) != 0) {
								ptzReset();
							}
						}
					}
				}

				@Override
				public void OnRelease() {
					if(P2PConnector.getInstance().PTZConnection == true) {
						P2PConnector.getInstance().doAction_stop(1,2,64,84);						
					}
				}
			}));

			btn4.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
				@Override
				public void onClick(View arg0) {
					if(P2PConnector.getInstance().PTZConnection == true) {
						if (P2PConnector.getInstance().doAction(1,0,64,84) != 0) {
							ptzReset();
						} else {
							if (P2PConnector.getInstance().doAction(1,1,64,84) != 0) {
								ptzReset();
							}
						}
					}
				}
				@Override
				public void OnRelease() {
					if(P2PConnector.getInstance().PTZConnection == true) {
						P2PConnector.getInstance().doAction_stop(1,2,64,84);						
					}
				}
			}));

			// The zoom buttons use the three-argument doAction, with a first argument of 2 instead
			// of the 1 used by the pan and tilt buttons.
			btn5.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
				@Override
				public void onClick(View arg0) {
					if(P2PConnector.getInstance().PTZConnection == true) {
						if (P2PConnector.getInstance().doAction(2,0,104) != 0) {
							ptzReset();
						} else { 
							if (P2PConnector.getInstance().doAction(2,1,104) != 0) {
								ptzReset();
							}
						}
					}
				}

				@Override
				public void OnRelease() {
					if(P2PConnector.getInstance().PTZConnection == true) {
						P2PConnector.getInstance().doAction_stop(2,2,64,84);
					}
				}

			}));

			btn6.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
				@Override
				public void onClick(View arg0) {
					if(P2PConnector.getInstance().PTZConnection == true) {
						if (P2PConnector.getInstance().doAction(2,0,24) != 0) {
							ptzReset();
						} else { 
							if (P2PConnector.getInstance().doAction(2,1,24) != 0) {
								ptzReset();
							}
						}
					}
				}

				@Override
				public void OnRelease() {
					if(P2PConnector.getInstance().PTZConnection == true) {
						P2PConnector.getInstance().doAction_stop(2,2,64,84);
					}
				}

			}));

			mySeekbar.setVisibility(View.GONE);
			// The stream button turns into a Close button, which btnStream handles by leaving PTZ
			// mode.
			btnstream.setText(R.string.Close);
			btnstream.setEnabled(true);
			break;
		// Maximized mode hides every bar, so the video takes the whole view.
		case SINGLE_LAYOUT_MAXIMUM:
			stream_btn_layout.setVisibility(View.GONE);		
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);	
			singleBottomBar.setVisibility(View.GONE);
			break;
		case MULTI_LAYOUT_NORMAL:
		default:
			break;
		}
		// Recorded only after a successful switch, so a failed call leaves the previous layout in
		// effect.
		layout_mode = mode;
		return true;
	}

	/**
	 * 받아온 StreamInfo가 사용 가능할 경우 변경 할 수 있음
	 * @param s_num
	 * @param MonNum
	 * @param init
     */
	private void streamChange(int s_num, int MonNum, boolean init) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + MonNum);
		Log.e(TAG, "~~~~~~~~~~~~~~streamChange "+MonNum);
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + MonNum);
		// The first call after resume marks the screen as ready and asks WaitHandler to close the
		// loading dialog.
		if (!readyToGo) 
		{
			readyToGo = true;
			waitingHandler.sendEmptyMessage(0);
		}
		
		// Indexes outside 0 to 2 are ignored entirely, including the highlighting.
		if (s_num >= 0 && s_num < encTypeBtn.length) {
			stream_num = s_num;
			
			// The chosen stream's button gets the disabled style and the others the normal one.
			for(int i = 0; i<encTypeBtn.length; i++) {
				if(i == s_num) {
					encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton_disable);
				} else {
					encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton);
				}
			}
			
			if (stream_num == -1) return;
			
			
			if (division == 1
					&& PTZmode == MODE_NORMAL && streams1 != null 
					&& streams1.length > 0 && streams1[0] != null) {

				// The service and decoder are stopped before the new StreamInfo is applied, so the
				// restart below decodes with the new settings.
				P2PConnector.getInstance().stopSingleChannelService();
				P2PConnector.getInstance().closeImageDecoder();
				
				myParm.setStreamInfo(streams1[stream_num]);
				setStreamBtnTxt();
				
				if(!bMaximum)
					((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);

				// The rectangles are recomputed for the new stream's size before the service
				// starts.
				setRect(myParm);
				int ret = P2PConnector.getInstance().startSingleChannelService(myParm, false);
				
				// Zoom is reset only if setRect produced rectangles. Otherwise zoom stays disabled
				// until a later stream change.
				if(src1 != null)
					dZoomInit();
				else
					dZoom_useable = false;
				
				if(ret < 0)
				{
					Log.e(TAG, "startService result = " + ret);
					
					// Code MSG_NO_VIDEO (3) is handled by handleFailMessage as a connection
					// failure, which shows a toast and finishes.
					Message msg = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, myParm.monNum, -1, null);
					connectionfailhandler.sendMessage(msg);
					finish();
				}
			}
		}
	}
	
	/**
	 * 
	 * 분할 화면에서 한 화면을 선택했을 경우 한 화면만 보여지게
	 * @param channel
	 */
	void ChangeOneDivision(int channel) {
		WebEye.NSLog.d(TAG, "ChangeOnDivision from " + division);
		// Switches to single view for the given channel and disables the PTZ button until
		// onPTZEnable reports again. It then runs onResume directly to reconnect and show the
		// loading dialog.
		division = 1;
		bReconnect = true;
		
		// 만일 기존 분할 화면에서 받아온 정보(스트림 정보)중 하나가 이미 들어온 상태면 Stop
		if (P2PConnector.getInstance().myMonitorLine >= 0) {
			P2PConnector.getInstance().stopSingleChannelService();
		}

		setLayout(SINGLE_LAYOUT_NORMAL);
		src1 = dst1  = null;
		
		// A channel of 0 keeps the current myParm.channelNum.
		if(channel != 0)	// 0이면 myParm.channelNum이 지정되어 있어, 클릭된 채널(채널버튼)을 보여준다.
			myParm.channelNum = channel;
				
		((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
		
		ImageButton btn = (ImageButton)findViewById(R.id.Button01);
		btn.setEnabled(false);
		btn.setImageResource(R.drawable.btn_ptz_disable);
		onResume();
	}
	
	/**
	 * 채널 서비스를 중지하고 타이틀을 갱신한다.
	 */
	private void ServiceStopAll()
	{
		
		// Stops the channel service only if a monitor line exists, and refreshes the title unless
		// the view is maximized.
		if (P2PConnector.getInstance().myMonitorLine >= 0)  {
			P2PConnector.getInstance().stopSingleChannelService();
		}
		
		if(!bMaximum)
			((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
		
	}
	
	/**
	 * 식별자를 요청하기 위한 MonNum(MonitorNumber)을 받아오지만 쓰이는 곳이 없다.
	 * @param MonNum
     * @return
     */
	private int getDefaultStreamInfo(int MonNum) {
		String stream_remember = "LIVE_RESOLUTION_SETTING";

		StreamInfo[] tmpStreams = null;
		tmpStreams = streams1;

		int channel_index = 0;
		// Index 1 is returned when at least two streams are present, and 0 for a single one.
		// Without stream info 0 is returned and stream info is requested again.
		if (tmpStreams != null && tmpStreams.length > 0) {
			SharedPreference.getIntSharedPreference(mypoint, stream_remember, 0);
			// The stored preference value is read but not used; the index depends only on the
			// stream count.
			channel_index = tmpStreams.length > 1 ? 1 : 0;
		} else {
			P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);			
		}

		return channel_index;
	}

	/**
	 * PTZ 접속을 끊고, Live 화면으로 바꿔준다.
	 */
	private void PTZStop() {		
		// The mode is switched back first, so later callbacks such as onPTZEnable treat the screen
		// as normal again.
		PTZmode = MODE_NORMAL;
			
		if (P2PConnector.getInstance().myPTZLine >= 0) {
			P2PConnector.getInstance().DisconnectPTZ();
		}
		setLayout(SINGLE_LAYOUT_NORMAL);
		((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
	}

	/**
	 * 화면 Snapshot 후 저장
	 * @param toast
     * @return
     */
	private String createExternalStoragePublicPicture(boolean toast) {
		// Writes the current frame to the public Pictures directory as JPEG at quality 100 and
		// returns the file's path, or null when the frame could not be written.
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The name is the device address (or the alias when win_dvr is nonzero), the channel and a
		// 12-digit yyMMddHHmmss timestamp. Alias "Door" on channel 2, for example, gives
		// "Door_Ch2_" plus the digits plus ".jpg".
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyMMddHHmmss");
		Date now = new Date();
		StringBuffer sb = new StringBuffer();
		simpleDate.format(now, sb, new FieldPosition(0));

		String file;
		if (myParm.win_dvr == 0)
			file = myParm.address + "_Ch" + myParm.channelNum + "_"
					+ sb.toString() + ".jpg";
		else
			file = myParm.alias + "_Ch" + myParm.channelNum + "_"
					+ sb.toString() + ".jpg";
		File dir = new File(path, file);
		FileOutputStream out;
		try {
			path.mkdirs();
			boolean avg = false;
			out = new FileOutputStream(dir);
			BufferedOutputStream bos = new BufferedOutputStream(out);
			try {
				// Locks the frame so displayImage cannot recycle it during compression. If no
				// frame has arrived yet, image is null, the statement throws, and the catch below
				// deletes the file and returns null.
				synchronized (image) {
					int width = image.getWidth();
					int height = image.getHeight();
					// Same aspect correction as RefreshRect. A 704x240 frame is wider than twice
					// its height, so it is saved as 704x480; a frame narrower than it is tall gets
					// its width doubled.
					if (width > height * 2) {
						height *= 2;
						avg = true;
					}
					if (width < height) {
						width *= 2;
						avg = true;
					}

					if (avg) {
						Bitmap.createScaledBitmap(image, width, height,
								true).compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}

					bos.flush();
					bos.close();
					if (toast) {
						pool.play(sound_id, 1, 1, 0, 0, 1);
						String toastMessage = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n"+ path;
						Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
						// Sends a media broadcast for the storage root after the file is written,
						// so gallery apps can pick up the new picture.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment.getExternalStorageDirectory())));
					}                                 

				}
			} catch (Exception e) {
				// The partly written file is removed, so no empty JPEG is left behind.
				WebEye.NSLog.e(TAG, "Exception : ", e);
				bos.close();
				dir.delete();
				return null;
			}
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + dir, e);
		}
		// The path is returned even when opening the file failed, and btnBottom3 attaches it anyway.
		return dir.toString();
	}
	
	/**
	 * MonitorInterface 구현 후 Override 메소드.
	 */
	@Override
	public void onServiceStop(JWebEyeParm param) {
		// In single view, stop reports for monitors other than 1 are ignored.
		if (param.monNum > 1 && division == 1)
			return;
		Message msg = handler.obtainMessage();
		msg.what = MSG_DISCONNECT;
		msg.arg1 = param.monNum;
		msg.arg2 = param.channelNum;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onCPmode() {
		// Starts the channel service again with the second argument set to true.
		P2PConnector.getInstance().startSingleChannelService(myParm, true);
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Bound to the main looper, so callbacks from connector threads reach the views only through
	 * this handler.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int mon_num = msg.arg1;
			
			switch(msg.what) {
			case MSG_DRAW:
				// While a touch gesture is active, incoming frames are not drawn, and the touch
				// code redraws the frame itself.
				if(dZoom_mode == DZOOM_NONE) {
					// Reads the field once, so a frame replaced by displayImage meanwhile does not
					// change the bitmap being drawn. Drawing locks that bitmap.
					Bitmap frame = image;
					if(frame != null) {
						synchronized (frame) {
							setBitmap(frame, holder1, c1, myParm);
							single_load = true;
						}
					} else {
						// Until the first frame arrives, the loading picture is drawn.
						drawL2oading(holder1, c1, myParm);
					}
				}
				break;
				
			case MSG_NO_VIDEO:
				setText(TEXT_NO_VIDEO, holder1, c1, myParm);
				break;
				
			case MSG_DISCONNECT:
				if (bReconnect)
				{
				}
				
				break;
				
			case MSG_STREAMINFO:
				// Only monitor 1's stream list is applied. arg1 carries the monitor number and
				// arg2 the count.
				if(mon_num == 1) 
					setStreamInfo((StreamInfo[])msg.obj, msg.arg2, msg.arg1);
				break;
			
			case MSG_IS_NET_ERROR:
				
				// Restarts the decoder and channel service after a network error, but only while
				// the screen is active.
				if (bReconnect)
				{
						P2PConnector.getInstance().closeImageDecoder();
						mypoint.startService(myParm);
				}
				break;
			}
		}
	};
	
	/**
	 *  로그인 성공 시 PTZ 로그인이면 PTZ 화면으로 전환하고, 아니면 Stream 정보를 요청
	 *  PTZStartHandler 전송
	 */
	@Override
	public synchronized void loginOK(final JWebEyeParm mParam) {
		Log.e("WebEye_ActMonitor", "Login OK "+mParam.monNum+"Monitor : "+System.currentTimeMillis());
		
		// Category 5 is the PTZ login. The layout switch is posted before the overlay hide, and
		// both handlers run on the main looper.
		if(mParam.category == 5) {
			Message msg2 = PTZStarthandler.obtainMessage();
			PTZStarthandler.sendMessage(msg2);
			
			Message msg1 = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg1);
		} else {
			// The resolution map is requested first when the connector supports one, so
			// setStreamInfo can use stream names.
			if(P2PConnector.getInstance().isResolutionMap() == 1) {						// Model 정보를 알 수 있을 경우. => Get Resolution Map 가능 ( Monitor에서만 )
				P2PConnector.getInstance().requestResolutionMap(P2PConnector.getInstance().myMonitorLine);	// Resolution Map : MonitorNumber(식별자)
			}
			// Set before the request, so the reply is handled as the first stream list after
			// login.
			first_login = true;
			Log.e("WebEye_ActMonitor", "REQUEST STREAM - MONITOR : "+System.currentTimeMillis());
			P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);				// Stream 요청
		}
	}
	
	/**
	 * Stream(Resolution + encoding) 정보 변경
	 */
	@Override
	public void setStreamTransition(JWebEyeParm param) {
		// Finds the stream whose encoding and resolution match the new parameters and switches to
		// it on the UI thread. For example, parameters matching streams1[1] post arg1 1 and arg2
		// 1, which runs streamChange(1, 1, false).
		if (param.monNum != 1) {
			WebEye.NSLog.e(TAG, "Error : Monitor number found");
			return;
		}
		
		StreamInfo[] streamArray = streams1;
		
		for(int i = 0 ; i < streamArray.length ; i++) {
			if(streamArray[i].encoding_type == param.getEncType() && streamArray[i].resolution == param.getResolution()) {
				// A code of -1 is unused by StreamHandler, which reads only arg1 and arg2.
				Message msg = streamHandle.obtainMessage(-1, i, param.monNum);
				msg.sendToTarget();
				return;
			}
		}
		WebEye.NSLog.e(TAG, "Error : Stream info not found");
	}
	
	@Override
	public void onFrameStart() {
	}

	/**
	 * 화면 그리기
	 */
	@Override
	public void displayImage(Bitmap img, boolean running, int ch,
			boolean bNoSignal, byte[] aiData, long current_time, long current_timezone, boolean current_dstnow, int width, int height) {
		// Runs on the caller's thread. It copies or scales the decoded frame into image and posts
		// a draw request, so the decoder's bitmap is not drawn directly.
		lock.lock();
		Message msg = null;
		try {
			msg = handler.obtainMessage();
			
			// Frames for another channel, or reports that are not running, leave the message code
			// at 0, which handler ignores.
			if(running == true && ch == myParm.channelNum) {					// Frame을 성공적으로 받았을 경우
				if(img == null) {
					msg.what = MSG_NO_VIDEO;
				} else { 
					// Very wide sources are stretched to twice their height. A 704x240 frame, for
					// example, becomes 704x480.
					if(myParm.getSrc_width() > myParm.getSrc_height() * 2) {		// 가로가 긴 영상의 경우 세로를 2배로 늘리기
						if(image == null) {
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						} else {
							synchronized(image) {
								image.recycle();
								image = null;
								
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
							}
						}
						msg.what = MSG_DRAW;
					} else {
						// The old frame is recycled while its lock is held, so a draw in progress
						// on the UI thread finishes before it is freed.
						if(image != null ) {
							synchronized(image) {
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else {
							// Bitmap.createBitmap(img) may return the same object, which the check
							// below handles.
							image = Bitmap.createBitmap(img);
						}
						msg.what = MSG_DRAW;
					}
				}
			}
			
			// If image still refers to the caller's bitmap, it is replaced by a private RGB_565
			// copy, so this activity never keeps the decoder's bitmap.
			if(img != null && image.equals(img)) {
				image = img.copy(Bitmap.Config.RGB_565, true);
			}
			
			// arg1 1 marks the single monitor and arg2 carries the channel.
			msg.arg1 = 1;
			msg.arg2 = ch;
			
			handler.sendMessage(msg);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
		lock.unlock();
	}

	@Override
	public void displayError(int ch, int err) {
	}
	
	/**
	 * Error에 따른 UI 처리
	 */
	private void handleFailMessage(Message msg) {
		// Turns failure codes into UI: 2 is a login failure, 1 and 3 are connection failures, and
		// both end the screen. Code 5 writes the covert-channel text on the surface, and any other
		// code writes a generic message.
		switch(msg.what) {
		case 2:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), 
					Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			finish();
			break;

		// loginFail maps error -100 to 3, and streamChange posts MSG_NO_VIDEO (3), so both end
		// here.
		case 1:
		case 3:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), 
					Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			finish();
			break;
			
		case 5:
			setText(TEXT_COVERT_CHANNEL, holder1, c1, myParm);
			break;
			
		default:
			Log.e(TAG, "Received Error : " + msg.arg1);
			setText("default", holder1, c1, myParm);
			break;
		}
	}

	@Override
	public void loginOK(int channel_id) {
	}

	/**
	 *  로그인 실패시 처리
	 *  loginFail 인터페이스 구현
	 *  ProgressHandler, FailHandler 전송
	 */
	@Override
	public synchronized void loginFail(final JWebEyeParm mParam, int error) {
		Log.e("WebEye_ActMonitor", "Login Fail "+mParam.monNum +"("+error+") category = "+mParam.category);

		// A failed PTZ login drops the PTZ connection, hides the overlay and posts code 3, which
		// finishes the screen through handleFailMessage.
		if (mParam.category == 5)
		{
			P2PConnector.getInstance().DisconnectPTZ();

			Message message = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(message);

			Message msg2 = connectionfailhandler.obtainMessage(3, mParam.monNum, -1, null);
			connectionfailhandler.sendMessage(msg2);
		} else {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Error -100 is reported as a connection failure (3) and the screen finishes at once.
			// Other codes go to handleFailMessage unchanged; 2, for example, shows the
			// login-failure toast.
			if (error == -100) {
				Message msg2 = connectionfailhandler.obtainMessage(3, mParam.monNum, -1, null);
				connectionfailhandler.sendMessage(msg2);
				finish();
			} else {
				Message msg2 = connectionfailhandler.obtainMessage(error, mParam.monNum, -1, null);
				connectionfailhandler.sendMessage(msg2);
			}
		}
	}

	/**
	 * Progress 보여주기
	 * @param division
     */
	public synchronized void ShowProgress(int division) {
		WebEye.NSLog.d(TAG, "test show " + division);
		
		// Builds the overlay on first use and again after each hide, because the hide sets mDialog
		// to null.
		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}

		// progressing is static, so the overlay is shown only if no instance currently shows one.
		if (!progressing) {
			synchronized (mDialog) {
				mDialog.show();
				WebEye.NSLog.d(TAG, ">> progress show " + mDialog.isShowing());
				progressing = true;
			}
		}

	
		progress_show_time = System.currentTimeMillis();
		
		// Hiding is queued PROGRESS_TIMEOUT after showing. The dialog therefore stays up until that
		// message or an earlier hide.
		Progresshandler.sendEmptyMessageDelayed(-1, PROGRESS_TIMEOUT);
		
		// In single view on an enabled channel, the surface is cleared with an empty text, so the
		// old channel's picture is not left on screen during the switch.
		if(division==1&&ChannelEnable(myParm.channelNum)) {
			MonNums[0] = true;
			setText("", holder1, c1, myParm);
		}
	}
	
	public void HideProgress(int MonNum) {
		// The message code is MonNum, but handleProgressMessage does not read it.
		Message msg = Progresshandler.obtainMessage(MonNum);
		msg.sendToTarget();
	}
	
	/**
	 * Progress Dialog 없애주기
	 * @param msg
     */
	private void handleProgressMessage(Message msg) {
		// Acts only when an overlay exists and is marked as showing. Clearing both fields lets the
		// next ShowProgress build and show a new dialog.
		if (mDialog != null && progressing) {

			synchronized (mDialog) {
				mDialog.dismiss();
				WebEye.NSLog.d(TAG, "Hide Progress " + mDialog.isShowing());
				mDialog = null;
				progressing = false;
			}
		}
	}

	/**
	 * 서비스를 중지한 뒤 다시 실행함
	 * @param param
     */
	public void startService(JWebEyeParm param) {
		Log.e("WebEye_ActMonitor", "START SERVICE - MONITOR : "+System.currentTimeMillis());
		// The running channel service is stopped before it starts again. A negative start result
		// is reported as a connection failure (code 3) and finishes the screen.
		stopService(param, true);
		
		int result = P2PConnector.getInstance().startSingleChannelService(param, false);
		if(result < 0) {
			Message msg = connectionfailhandler.obtainMessage(3, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
			finish();
		}
	}
	
	/**
	 * 서비스를 중지.
	 */
	public void stopService(JWebEyeParm param, boolean ptzStop) {
		P2PConnector.getInstance().stopSingleChannelService();		
	}
	
	/**
	 * 최대화 버튼 관련
	 * @param bForce
     */
	public void MaximumWindow(boolean bForce) {
		// Does nothing in the four-way layout or in PTZ mode.
		if (division == MULTI_LAYOUT || PTZmode == MODE_PTZ)
			return;
		
		// A forced call, or a call while maximized, returns to the normal layout and restores the
		// title. Any other call maximizes. So each tap switches between the two layouts.
		if(bForce || bMaximum) {
			bMaximum = false;
			setLayout(SINGLE_LAYOUT_NORMAL);
			((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
		} else {
			bMaximum = true;
			setLayout(SINGLE_LAYOUT_MAXIMUM);
		}
		
	}
	
	/**
	 * 터치 이벤트 처리 (디지털 줌, 최대화, 채널 선택)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		// The zoom branch is used only after a real frame has been drawn and dZoomInit has run.
		// Until then taps and swipes go to the branch at the end.
		if(single_load && dZoom_useable) {
			switch(me.getAction()) {
			// The start point and time are recorded for tap detection and for the velocity in
			// dZoom_onFling.
			case MotionEvent.ACTION_DOWN: 
				dZoom_mode = DZOOM_MOVE;
				startX = (float) (x_pos = me.getX());
				startY = (float) (y_pos = me.getY());
				startMSec = System.currentTimeMillis();
				break;
			
			// A second finger switches to pinch. The initial spread and the midpoint are the
			// reference for the first pinch step.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = DZOOM_IN_OUT;
				double x = me.getX(0)-me.getX(1);
				double y = me.getY(0)-me.getY(1);
				
				distance = Math.sqrt(x*x+y*y);
				x_pos = (me.getX(0)+me.getX(1))/2;
				y_pos = (me.getY(0)+me.getY(1))/2;
				break;

			// Lifting the second finger ends the gesture and redraws the frame without the
			// mini-map.
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = DZOOM_NONE;
				if(image != null) {
					synchronized (image) {
						setBitmap(image, holder1, c1, myParm);
					}
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(image != null && src1 != null) {
					synchronized (image) {
						// When the frame size differs from src1, the rectangles are stale and the
						// move is ignored until setBitmap refreshes them.
						if(image.getWidth() != src1.width() || image.getHeight() != src1.height())
							break;
						switch(dZoom_mode) {
						case DZOOM_MOVE:
							x = me.getX();
							y = me.getY();
							
							// Converts the finger movement into source pixels. Dragging 100 px
							// right on a 1000 px wide dst1 with a 352 px viewport moves img_x left
							// by 35.2 px.
							img_x -= (x - x_pos) * img_width / dst1.width();
							img_y -= (y - y_pos) * img_height / dst1.height();
							
							x_pos = x;
							y_pos = y;
							
							is_zoomed = true;
							// Redraws only while the viewport is under 95 percent of the frame in
							// at least one dimension, because panning an unzoomed frame changes
							// nothing.
							if (!(img_width >= src1.width() * 0.95 && img_height >= src1.height() * 0.95)) {
								synchronized (image) {
									setBitmap(image, holder1, c1, myParm);
								}
							}
							break;
							
						case DZOOM_IN_OUT:
							if(me.getPointerCount() >= 2) {
								x = me.getX(0)-me.getX(1);
								y = me.getY(0)-me.getY(1);
								
								// The new viewport is the old one divided by the spread ratio.
								// Going from 200 px to 250 px turns a 704 px wide viewport into
								// 704 / 1.25 = 563.2 px.
								double zoom = Math.sqrt(x*x+y*y);
								if(zoom > DZOOM_MIN_POINT) {
									double tmp_img_width = img_width / (zoom / distance);
									double tmp_img_height = img_height / (zoom / distance);
									
									// Pinching out beyond the full frame resets the view to the
									// whole frame and leaves zoom.
									if (tmp_img_width > src1.width() || tmp_img_height > src1.height())
									{
										img_width = src1.width();
										img_height = src1.height();
										
										is_zoomed = false;
									} else {
										// Zooming in stops at a quarter of the source size
										// here, for example 176 px for a 704 px src, the same
										// limit setBitmap clamps to.
										if(tmp_img_width < src1.width()/DZOOM_MAX ||
												tmp_img_height < src1.height()/DZOOM_MAX)		// Cannot ZOOM IN more!!!
											;
										else {
											// Moves the origin by the change in size weighted by
											// where the pinch midpoint sits on screen, so the
											// content under the fingers stays roughly in place.
											// Shrinking 704 to 563.2 with the midpoint at half the
											// screen width moves img_x right by 70.4.
											img_x -= (tmp_img_width - img_width)*x_pos/display_width;
											img_y -= (tmp_img_height - img_height)*y_pos/display_height;
											img_width = tmp_img_width;
											img_height = tmp_img_height;
										}
										is_zoomed = true;
									}
									
									synchronized (image) {
										setBitmap(image, holder1, c1, myParm);
									}
								}
								// Stored after every step, so zoom follows each movement instead
								// of the spread at touch-down.
								distance = zoom;
							}
							break;
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// A short tap toggles the maximized layout in this branch too.
				if (me.getEventTime()-me.getDownTime()<TOUCH_TIME_LIMIT && startX != -1 && startY != -1)
				{
					if (Math.abs(me.getX()-startX)<TOUCH_RANGE_LIMIT && Math.abs(me.getY()-startY)<TOUCH_RANGE_LIMIT)
					{
						MaximumWindow(false);
					}
				}
				if(src1 != null) {
					// A pan that ends with the viewport at the left or right edge of the frame is
					// tested as a channel swipe. Without zoom img_x is 0, so every one-finger
					// release qualifies.
					if (dZoom_mode == DZOOM_MOVE && (img_x <= 0 || img_x + img_width >= src1.width())) {
						dZoom_onFling(me);
					} else {
						dZoom_fling = FLING_NONE;
						if(image != null) {
							synchronized (image) {
								setBitmap(image, holder1, c1, myParm);
							}
						}
					}
				}
				dZoom_mode = DZOOM_NONE;
			}
			
			return true;
		}
		else 
		{
			// Without zoom, taps are detected here and everything else goes to the
			// GestureDetector.
			if (me.getAction() == MotionEvent.ACTION_DOWN)
			{
				startX = me.getX();
				startY = me.getY();
			}
			else if (me.getAction() == MotionEvent.ACTION_UP)
			{
				if (me.getEventTime()-me.getDownTime()<TOUCH_TIME_LIMIT && startX != -1 && startY != -1)
				{
					if (Math.abs(me.getX()-startX)<TOUCH_RANGE_LIMIT && Math.abs(me.getY()-startY)<TOUCH_RANGE_LIMIT)
					{
						// click 1 -> Maximum
						if (division == 1)
						{
							MaximumWindow(false);
						}

						// click 4  -> Go to click position
						if(division == MULTI_LAYOUT)
						{
							// In the four-way layout, the tapped quadrant is added to the current
							// channel: right half +1, bottom half +2. On a 1080x1920 screen, a tap
							// at (800, 1500) opens channelNum + 3.
							int w_pos = display.getWidth();
							int h_pos = display.getHeight();
							int ch = myParm.channelNum;
							if (w_pos / 2 < me.getX()) ch++;
							if (h_pos / 2 < me.getY()) ch += 2;
							
							// For win_dvr 2, taps on disabled channels are ignored.
							if(myParm.win_dvr == 2)
							{
								if(!ChannelEnable(ch)) return true;
							}

							ShowProgress(1);
							ChangeOneDivision(ch);
						}
						
						return true;
					}
				}
			}
			
			// Lets the detector recognize flings, which reach onFling.
			return geustureScanner.onTouchEvent(me);
		}
	}
	
	/**
	 * 디지털 줌 초기화
	 */
	public void dZoomInit() {
		// Resets the viewport to the full source frame. It needs src1, which is why streamChange
		// calls it only when src1 is set.
		img_x = img_y = 0;
		setRect(myParm);				// src1, dst1 저장
		img_width = src1.width();
		img_height = src1.height();
		// The screen size is used later to place the pinch midpoint.
		display_width = display.getWidth();
		display_height = display.getHeight();
		dZoom_useable = true;
				
		is_zoomed = false;
		zoomed_image = null;
	}

	/**
	 * 줌 상태에서 화면 끝까지 밀었을 때 채널 변경
	 * @param e
	 * @return
	 */
	public boolean dZoom_onFling(MotionEvent e) {
		// Swipe handling for the zoom branch. It is skipped while the stream panel is open.
		if (!dZoom_useable || layout_mode == SINGLE_LAYOUT_SELECT_STREAM)
			return false;

		// Velocity from touch-down to now in pixels per second. 300 px in 500 ms gives 600 px/s.
		float velocity = (e.getX() - startX) * 1000.0f / (System.currentTimeMillis() - startMSec);
		WebEye.NSLog.d(TAG, "zDoom_onFling " + velocity);
		try {
			// A swipe that drifts more than 250 px vertically is not a channel change.
			if (Math.abs(startY - e.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// Swiping left moves to the next channel in normal mode. From channel 4 of 4, 5
			// exceeds the count and wraps to channel 1.
			if (startX - e.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY) {
				if (PTZmode == MODE_NORMAL) {
					myParm.channelNum += division;
					if (myParm.channelNum > cnt_channel)
						myParm.channelNum = 1;
					ShowProgress(division);

					if (division == 1) {
						// For win_dvr 2, disabled channels are skipped upward. If none is enabled
						// before passing cnt_channel, the old channel is restored and the overlay
						// hidden.
						if (myParm.win_dvr == 2) {
							int ch = myParm.channelNum;
							while (!ChannelEnable(ch)) {
								ch++;
								if (ch > cnt_channel) {
									myParm.channelNum -= division;
									dZoom_fling = FLING_NONE;
									HideProgress(-1);
									return true;
								}
							}
							myParm.channelNum = ch;
							((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
						}
						// Asks for the stream list on the current monitor line. The reply goes
						// through setStreamInfo and streamChange, which restarts the service for
						// the new channel.
						P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);
					} else {
						ServiceStopAll();
					}
					dZoom_fling = FLING_NONE;
				}
			} else if (e.getX() - startX > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY && PTZmode == MODE_NORMAL) {
				// Swiping right moves to the previous channel and wraps to the last one. If the
				// count is 0, it falls back to channel 1.
				myParm.channelNum -= division;
				if (myParm.channelNum <= 0) {
					myParm.channelNum = cnt_channel;
					if (myParm.channelNum <= 0)
						myParm.channelNum = 1;
				}
				ShowProgress(division);

				if (division == 1) {
					// For win_dvr 2, disabled channels are skipped downward. If none is found
					// before channel 0, the old channel is restored.
					if (myParm.win_dvr == 2) {
						int ch = myParm.channelNum;
						while (!ChannelEnable(ch)) {
							if (--ch <= 0) {
								myParm.channelNum += division;
								dZoom_fling = FLING_NONE;
								HideProgress(-1);
								return true;
							}
						}
						myParm.channelNum = ch;
						((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum);
					}
					P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);
				} else {
					ServiceStopAll();
				}
				dZoom_fling = FLING_NONE;
			}
		} catch (Exception ex) {
			WebEye.NSLog.e(TAG, "dZoom onFling Exception", ex);
		}
		return true;
	}

	/**
	 * OnGestureListener 인터페이스 onDown 구현
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks the down event as handled.
		return true;
	}

	/**
	 * OnGestureListener 인터페이스 onFling 구현
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e(TAG, "onFling ");
		try {
			// Used only from the non-zoom branch of onTouchEvent. It ignores swipes in PTZ mode
			// and switches channel through ChangeOneDivision.
			if(Math.abs(e1.getY()-e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// Left
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(PTZmode == MODE_PTZ)
					return true;
				// Left swipes advance only while the next channel stays within cnt_channel. From
				// channel 3 of 4 in single view, for example, the swipe goes to channel 4, and
				// from 4 it does nothing.
				if(myParm.channelNum + division <= cnt_channel) {
					
					myParm.channelNum += division;
					if(myParm.channelNum > cnt_channel)
						myParm.channelNum %= cnt_channel;
					ShowProgress(division);
					
					ChangeOneDivision(myParm.channelNum);
				}
			}
			// Right
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(PTZmode == MODE_PTZ)
					return true;
				// Right swipes go back only while the channel is greater than division, so in
				// single view channel 1 stays put.
				if(myParm.channelNum > division) {
					myParm.channelNum -= division;
					if(myParm.channelNum <= 0)
						myParm.channelNum += cnt_channel;
					
					ShowProgress(division);
					ChangeOneDivision(myParm.channelNum);
				}
			}

		} catch(Exception e) {
		}
		return true;
	}

	/**
	 * OnGestureListener 인터페이스 onLongPress 구현
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * OnGestureListener 인터페이스 onScroll 구현
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * OnGestureListener 인터페이스 onSingleTapUp 구현
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 선택된 Email File 삭제
	 */
	private void DeleteEmailFile() {
		// Deletes every recorded snapshot file and clears the list, so a second call does nothing.
		if(email_file.size() != 0) {
			File tmpFile = null;
			
			for(int i = 0; i < email_file.size(); i++) {
				tmpFile = new File(email_file.get(i));
				tmpFile.delete();
			}
			
			email_file.clear();
		}
	}
	private void handlePTZMessage(Message msg){
		boolean resid = false;
		
		// arg1 1 enables the PTZ button and any other value disables it. The button only changes
		// while in normal mode, so PTZ controls are left alone.
		if(msg.arg1 == 1)
			resid = true;
		
		ImageButton btn = (ImageButton) findViewById(R.id.Button01);
		if(btn != null && PTZmode == MODE_NORMAL)
		{
			btn.setEnabled(resid);
			if(resid)
				btn.setImageResource(R.drawable.btn_ptz);
			else
				btn.setImageResource(R.drawable.btn_ptz_disable);
		}
	}
	
	/**
	 * PTZ 사용 가능 여부 전달
	 */
	@Override
	public void onPTZEnable(int MonNum, boolean bPTZ_enabled) {
		boolean resid = false;
		
		// PTZ availability updates the button only in single view, for monitor 1, when not
		// maximized and in normal mode.
		if(division ==1 && MonNum == 1 && !bMaximum && PTZmode == MODE_NORMAL)
		{
			Message msg3 = handlerptz.obtainMessage();
			
			if (bPTZ_enabled)
				resid = true;
		
			msg3.arg1 = resid?1:0;
			handlerptz.sendMessage(msg3);
		}
	}
	
	@Override
	public void ptzSensorStatus(boolean[] sensor_in, short[]sensor_out) {
		
	}
	
	/**
	 * PTZ 접속이 끊어 졌을 때 PTZ 접속을 끊는다.
	 */
	@Override
	public synchronized void ptzDisconnect(int spping) {
		// Only a disconnect that follows a PTZ button press leads to the PTZ stop toast and the
		// return to normal mode. The counter is cleared afterwards, so repeated disconnect reports
		// post only once.
		if(ptzButtonClicked != 0) {
			new Thread() {
				public void run() {
					Message msg2 = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(msg2);
				}
			}.start();
		}
		ptzButtonClicked = 0;
	}
	
	/**
	 * ptz 접속이 끊겼을 때 Message 출력
	 * @param msg
     */
	private void handlePTZStopMessage(Message msg) {
		// Shows the disconnection toast and returns to the normal live layout.
		Toast.makeText(getApplicationContext(), getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}
	
	private void handlePTZStartMessage(Message msg) {
		// The PTZ layout is set before PTZmode changes. Buttons already check PTZmode, so they
		// keep normal behavior until the switch is complete.
		setLayout(SINGLE_LAYOUT_CONTROL_PTZ);
		((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + myParm.channelNum + " - " + getString(R.string.PTZ));
		PTZmode = MODE_PTZ;
	}
	
	/**
	 * SurfaceView imageView1 관련 변경
	 */
	@Override
	public void surfaceChanged(SurfaceHolder mHolder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * 줌 상태일 때 전체 화면 중 현재 위치를 작은 지도로 그려준다.
	 */
	public void drawZoomMap(Canvas c) {
		// The map is drawn only during an active gesture, so it shows while panning or pinching
		// and disappears on release.
		if(dZoom_mode == DZOOM_NONE) 
			return;
		// The map sits 1 percent of the screen width inside the top-left corner of dst1.
		int offset = (int)(display_width/100);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if(c == null)
			return;
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(153);
		
		// A quarter-size copy of the whole frame. With dst1 at 1000x750 and a 10 px offset, the
		// map covers 250x187 px from (10, 10).
		Rect zoom_map = new Rect(dst1.left+offset, dst1.top+offset, 
				dst1.left+dst1.width()/DZOOM_MAX+offset, dst1.top+dst1.height()/DZOOM_MAX+offset);
		
		c.drawBitmap(image, src1, zoom_map, paint);
		
		paint.setARGB(255, 255, 0, 0);
		// The red rectangle maps the viewport into map coordinates. img_x 176 of a 704 px frame on
		// a 250 px map starts at 10 + 62.5, which is 72 px after truncation.
		int cross_x = (int)(zoom_map.left + zoom_map.width()*img_x/src1.width());
		int cross_y = (int)(zoom_map.top + zoom_map.height()*img_y/src1.height());
		int cross_w = (int)(dst1.width()*img_width/src1.width()/DZOOM_MAX);
		int cross_h = (int)(dst1.height()*img_height/src1.height()/DZOOM_MAX);
		
		Rect cross = new Rect(cross_x, cross_y, cross_x+cross_w, cross_y+cross_h);
		c.drawRect(cross, paint);

	}

	/**
	 * ShowProgress sets the first entry when it clears the surface for a single-channel switch.
	 */
	private boolean[] MonNums = new boolean[] { false, false, false, false };

	/**
	 * 대기 중 Loading 이미지 보여주기
	 * @param mHolder
	 * @param c
	 * @param myParm
     */
	private void drawL2oading(SurfaceHolder mHolder, Canvas c, JWebEyeParm myParm) {	
		WebEye.NSLog.d(TAG, "drawL2oading()");
		// The loading image is drawn only if it exists and has not been recycled. Drawing it turns
		// zoom touches off until a real frame is shown.
		if(scaled_loading != null && !scaled_loading.isRecycled()) {
			synchronized(scaled_loading) {
				setBitmap(scaled_loading, mHolder, c, myParm);
				single_load = false;
			}
		}
	}

	/**
	 * 실제 Live 동작 부분, Loading 이미지 보여주기.
	 */
	public void setBitmap(Bitmap x, SurfaceHolder mHolder, Canvas c, JWebEyeParm myParm) {
		// Draws one bitmap into dst1. It uses the zoom viewport when zoomed, otherwise the whole
		// frame, and adjusts the rectangles when the frame or view size changes.
		if(x ==null||x.isRecycled()) {
			Log.e(TAG, "Bitmap image not valid");
			return;
		}
		
		Rect src = null, dst = null;
		
		// Only monitor 1 has rectangles. Any other monitor number leaves src and dst null and
		// skips the draw.
		if(myParm.monNum == 1) {
			src = src1;
			dst = dst1;
		}

		// Without rectangles this frame is dropped after setRect tries to compute them, and the
		// next frame can draw.
		if(src == null || dst == null) {
			setRect(myParm);
			Log.e(TAG, "Rect is not valid");
			return;
		}
		
		// The rectangles are recomputed only when the view differs from dst in both width and
		// height.
		if(imageView1.getWidth() == dst.width() || imageView1.getHeight() == dst.height());
		else { 
			setRect(myParm);	
		}
		
		// lockCanvas returns null while the surface is not ready, and the frame is then dropped.
		Canvas canvas = mHolder.lockCanvas();			// 새로 그릴 Canvas를 얻고 있다.
		if (canvas == null) {				// 못얻은 경우 수행되지 않도록 함.
			Log.e(TAG, "mHolder.lockCanvas() failed");
			return;
		}
		
		// The zoomed path is used only with zoom available, the view zoomed and no progress
		// overlay showing.
		if(dZoom_useable && is_zoomed && !progressing) {		// 화면 줌된 상태
			/* Prevent ZOOM_IN */
			if(img_width < src.width()/DZOOM_MAX || img_height < src.height()/DZOOM_MAX) // Cannot ZOOM IN more!!!
			{																			// ZOOM 한도 초과한 경우 최소 크기로 맞춤.
				// Clamps zoom at a quarter of the source. A 704x480 source cannot show less than a
				// 176x120 viewport.
				img_width = src.width()/DZOOM_MAX;
				img_height = src.height()/DZOOM_MAX;
			}
							
			/* Prevent Moving out */
			if(img_x < 0)
				img_x = 0;
			// Keeps the viewport inside the bitmap. If the bitmap is smaller than the viewport,
			// the origin becomes negative and the frame is dropped below.
			if(img_y < 0)
				img_y = 0;
			if(img_x + img_width > x.getWidth())
				img_x = x.getWidth() - img_width;
			if(img_y + img_height > x.getHeight())
				img_y = x.getHeight() - img_height;
			// The canvas is still posted before returning, because a locked canvas must always be
			// released.
			if(img_x < 0 || img_y < 0) {
				Log.e(TAG, "Image Zoom In/Out Failed~!!!");
				mHolder.unlockCanvasAndPost(canvas);
				return;
			}
			
			if(zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}
			
			try {
				// Copies out just the viewport, which is then stretched over dst.
				zoomed_image = Bitmap.createBitmap(x, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
			} catch(Exception e) {
				WebEye.NSLog.e(TAG, "Exception : ", e);
				zoomed_image = null;
			}
			
			if(zoomed_image != null) {
				Rect src_zoom = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(zoomed_image, src_zoom, dst, null);
				drawZoomMap(canvas);
				mHolder.unlockCanvasAndPost(canvas);
				
				// The crop is recycled right after the post, so only one crop exists at a time.
				zoomed_image.recycle();
				zoomed_image = null;
				return;
			}
		} else if(x.getWidth() != src.width() && x.getHeight() != src.height()) {	// 이미지 크기가 바뀌면 Rect 다시 설정
			// Outside zoom, a frame whose width and height both differ from src triggers
			// RefreshRect and is dropped, and the next frame is drawn with the new rectangles.
			mHolder.unlockCanvasAndPost(canvas);
			RefreshRect(x.getWidth(), x.getHeight());
			return;
		}
		
		int x_width = x.getWidth(), x_height = x.getHeight();

		canvas.drawColor(Color.BLACK);
		try {
			// When only one dimension differs, src is stretched to the bitmap's size. A 704x576
			// frame against a 704x480 src, for example, sets src.bottom to 576.
			if(src.width() != x_width || src.height() != x_height) {
				src.right = x_width;
				src.bottom = x_height;
			}
			canvas.drawBitmap(x, src, dst, null);
		} catch(Exception e) {
			Log.e(TAG, "creating bitmap image failed", e);
		}
		mHolder.unlockCanvasAndPost(canvas);		// 실질적으로 Screen에 그려 주는 함수
	}

	/**
	 * 화면에 문자열 표시
	 */
	public void setText(String text, SurfaceHolder mHolder, Canvas c, JWebEyeParm myParm) {
		Rect src = null, dst = null;
		WebEye.NSLog.d(TAG, "set Text : " + text);
		
		// Drawing text over the video turns zoom touches off until a real frame is drawn again.
		if(myParm.monNum == 1) {
			src = src1;
			dst = dst1;
			single_load = false;
		}
		
		// Like setBitmap, the call only prepares rectangles when none exist yet and draws nothing.
		if(src == null || dst == null) {
			setRect(myParm);
			return;
		}

		if(imageView1.getWidth() == dst.width() || imageView1.getHeight() == dst.height());
		else {
			setRect(myParm);
		}
		
		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}


		canvas.drawColor(Color.BLACK);

		Paint paint = new Paint();

		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(25);

		// In the single layout the text is placed below the title bar. Any other layout code posts
		// a black screen with no text.
		switch(layout_mode/10)
		{
		case SINGLE_LAYOUT:
			canvas.drawText(text, 50, singleTitleBar.getHeight()+50, paint);
			break;
		case MULTI_LAYOUT:
			canvas.drawText(text, 30, 30, paint);
			break;
		default:
			mHolder.unlockCanvasAndPost(canvas);
			return;
		}

		mHolder.unlockCanvasAndPost(canvas);
	}

	/**
	 * 	dst1 좌표 수정 => 실제로 이미지가 그려지는 좌표
	 */
	public void RefreshRect(int width, int height) {

		// Computes src1 and dst1 for a frame of the given size, centering the picture inside
		// imageView1. It does nothing before the view is measured.
		if(imageView1.getWidth() == 0)
			return;
		
		// Wide frames get their height doubled and tall frames their width doubled, matching how
		// displayImage and the snapshot code scale.
		if(width > height*2) {
			height *= 2;
		}
		if(width < height) {
			width *= 2;
		}

		int new_width = 0, new_height = 0, new_x = 0, new_y = 0;
		
		// Landscape stretches the picture over the whole view; portrait keeps the aspect ratio.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 가로 모드
			new_width = imageView1.getWidth();
			new_height = imageView1.getHeight();
		} else { 														// 세로 모드
			new_width = imageView1.getWidth();
			// Portrait example: a 1080x1500 view and a 704x480 frame give a height of 1080 / 704 *
			// 480, which is 736 after truncation. That fits, so the picture is centered with new_y
			// = (1500 - 736) / 2 = 382.
			new_height = (int)((double)new_width / (double)width*(double)height);
			
			// 세로 값이 View 높이보다 커지는 경우 
			if(new_height > imageView1.getHeight()) {
				new_height = imageView1.getHeight();
				new_width = (int)((double)new_height / (double)height*(double)width);
			}
		}
		
		// 상 하 여백
		if(new_width == imageView1.getWidth()) {
			new_y = (int)((imageView1.getHeight() - new_height) / 2);
		} 
		// 양 옆 여백
		else if(new_height == imageView1.getHeight()) {
			new_x = (int)((imageView1.getWidth() - new_width) / 2);
		}
		
		Rect src = new Rect(0, 0, width, height);	// 도화지와 같음
		// dst => 실제 그림이 들어가는 좌표
		Rect dst = new Rect(new_x, new_y, new_width+new_x, new_height+new_y);
		
		src1 = src;
		dst1 = dst;
		
		try {
			// The loading picture is built here at a fixed 320x240 if it is missing.
			if(scaled_loading == null || scaled_loading.isRecycled()){
				scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
			} else {
				synchronized(scaled_loading) {
					if(scaled_loading != null && !scaled_loading.isRecycled() && scaled_loading.getWidth() == width) {
						scaled_loading.getHeight();
					}
				}
			}
		} catch(Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * 따로 src, dst가 선언된 것이 없으면 여기서 setting
	 */
	public void setRect(JWebEyeParm myParm)
	{
		WebEye.NSLog.w("WebEye_ActMonitor", "set Rect "+myParm.monNum);
		// Like RefreshRect, but the source size comes from the stream parameters instead of a
		// received frame.
		int src_width = myParm.getSrc_width();
		int src_height = myParm.getSrc_height();
		int new_width = 0, new_height = 0, new_x = 0, new_y = 0;
		
		// Returns before touching src1 and dst1 while the view has no width, so callers must
		// handle null rectangles.
		if(imageView1.getWidth() == 0)
			return;
		
		int resolution = myParm.getResolution();

		// For resolution codes 3 and 7, the height is doubled when the name is empty or "HALF".
		if(resolution == 3 || resolution == 7) {
			if(myParm.resolution_name.length() == 0 || myParm.resolution_name.equals("HALF")) {
				src_height *= 2;		// HALF 해상도는 높이를 2배로 한다.
			}
		}
		
		// Same fit as RefreshRect: landscape fills the view, portrait keeps the aspect ratio and
		// centers the picture.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new_width = imageView1.getWidth();
			new_height = imageView1.getHeight();
		} else { 														// 세로 모드일 때
			new_width = imageView1.getWidth();
			new_height = (int)((double)new_width / (double)src_width*(double)src_height);
			
			if(new_height > imageView1.getHeight()) {
				new_height = imageView1.getHeight();
				new_width = (int)((double)new_height / (double)src_height*(double)src_width);
			}
		}
		
		if(new_width == imageView1.getWidth()) {
			new_y = (int)((imageView1.getHeight() - new_height) / 2);
		} else if(new_height == imageView1.getHeight()) {
			new_x = (int)((imageView1.getWidth() - new_width) / 2);
		}
		
		// Rect 선언 및 그 값들
		Rect src = new Rect(0, 0, src_width, src_height);
		Rect dst = new Rect(new_x, new_y, new_width+new_x, new_height+new_y);
		
		// Only monitor 1 stores its rectangles.
		if (myParm.monNum == 1) {
			src1 = src;
			dst1 = dst;
		}
				
		try {
			if(scaled_loading == null || scaled_loading.isRecycled()) {
				// The loading picture is scaled to the stream's size only when none exists, so an
				// existing copy keeps its earlier size.
				scaled_loading = Bitmap.createScaledBitmap(loading, src_width, src_height, false);
			}
		} catch(Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
		
	}
	
	/**
	 * 채널 사용 가능 여부
	 * @param channel
     * @return
     */
	private boolean ChannelEnable(int channel) {
		// Bit ch-1 of channel_enable. With channel_enable 0b1011, channel 3 reads bit 2, which is
		// 0, so channel 3 is disabled.
		return ((channel_enable>>(channel-1)) & 0x1) == 1 ? true : false;
	}
	
	/**
	 * PTZ 동작 중 에러 발생 시 PTZ 접속을 끊는다.
	 */
	public void ptzReset() {
		// Goes through ptzDisconnect, so a failed PTZ command returns to normal mode only when a
		// PTZ press is pending.
		ptzDisconnect(0);
	}

	public void btnBottom5(View v) {
	}

	public void btnBottom6(View v) {
	}
	
	/**
	 * Message Handler
	 */
	private static class PTZStartHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a finished activity in memory. Messages
		 * that arrive after it is collected are dropped.
		 */
		private final WeakReference<ActMonitorP2P> mActivity;
		
		PTZStartHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}
		
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			
			if(activity != null) {
				activity.handlePTZStartMessage(msg);
			}
		}
	}
	
	private static class ProgressHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;
		
		ProgressHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}
		
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			
			if(activity != null) {
				activity.handleProgressMessage(msg);
			}
		}
	}
	
	private static class PTZHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;
		
		PTZHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}
		
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if(activity != null) {
				activity.handlePTZMessage(msg);
			}
		}
	}
	
	private static class PTZStopHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		PTZStopHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if(activity != null) {
				activity.handlePTZStopMessage(msg);
			}
		}
	}
	
	private static class FailHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		FailHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if(activity != null) {
				activity.handleFailMessage(msg);
			}
		}
	}
	
	private static class WaitHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		WaitHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if(activity != null) {
				activity.handleWaitMessage(msg);
			}
		}
	}
	
	private static class StreamHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		StreamHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}
		
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if(activity != null) {
				activity.handleStreamMessage(msg);
			}
		}
	}
	
	/**
	 * arg1 is the stream index and arg2 the monitor number from setStreamTransition. init is false
	 * here.
	 */
	private void handleStreamMessage(Message msg) {
		streamChange(msg.arg1, msg.arg2, false);
	}
	
	/**
	 * Sends one relay change off the UI thread and reverts the switch when the device rejects it.
	 */
	class RelayThread extends Thread {

        public RelayThread() {
        }

        @Override
        public void run() {
            super.run();

            if(configControl != null)
            {
                Log.e(TAG, "setEventRelayOutput ["+ relayNumber +","+ relayAction +"]");

                // On failure, the switch is set back to the opposite of the requested action on
                // the UI thread.
                if(!configControl.setEventRelayOutput(relayNumber, relayAction))
                {
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(int i=0; i<switchArray.size(); i++)
                            {
                                Switch switchButton = switchArray.get(i);
                                if(switchButton != null && switchButton.getId() == relayNumber)
                                {
									// Set before setChecked, so the listener consumes the reverted
									// change instead of sending a new request.
									skipSwitchEvent	= true;
									if(relayAction == 0) {
										switchButton.setChecked(true);
									} else {
										switchButton.setChecked(false);
									}
                                }
                            }
                        }
                    }));

                }
            }

        }
    }
	/**
	 * Relay의 개수와 on, off 여부 +alpha 값을 받아와준다.
	 * 해당 정보는 전역 변수에 담긴다.
	 */
	class ConfigThread extends Thread 
	{
		/**
		 * Logs in for event configuration and fills relayCount and relayFlag, which showRelayMenu
		 * reads. It runs at a priority two steps above normal.
		 */
		public ConfigThread() 
		{
			setPriority(Thread.NORM_PRIORITY+2);
		}

		/**
		 * Returns the index of the first zero byte within maxByteCount, or 0 if there is none. For
		 * example, bytes 'a', 'b', 0 give 2.
		 */
		private int getStringLength(byte _byte[], int maxByteCount){
			for(int i = 0; i < maxByteCount; i++){
				if(_byte[i] == 0)
				{
					return i;
				}
			}
			return 0;
		}

		private void getRelayStatus()
		{
			// Reads the current event status and sets relayFlag bits for relay entries, which have
			// category 0x04.
			JWespWebEyeConfigControl.StatusInfo sysInfo = configControl.getEventCurrentStatus();

			if (sysInfo != null) {

				for(int i=0; i<sysInfo.eventCount; i++)
				{
					JWespWebEyeConfigControl.EventInfo eInfo = sysInfo.eventInfo.get(i);
					if(eInfo.category == 0x04)
					{
						// The low byte of the code is the 1-based relay number, so code 0x1403
						// sets bit 2 for relay 3.
						int switchNum = (int)(eInfo.code & 0x00FFL);

						// Codes with high byte 0x14 set the relay's bit; the log labels them as
						// on.
						if((eInfo.code & 0xFF00) == 0x1400)
						{
							relayFlag |= (1<<(switchNum - 1));

							Log.v(TAG, "configControl RELAY ON["+ (eInfo.code & 0x00FF) +"]");

						}else if((eInfo.code & 0xFF00) == 0x1500) {

							relayFlag |= (0<<(switchNum - 1));

							Log.v(TAG, "configControl RELAY OFF["+ (eInfo.code & 0x00FF) +"]");
						}
					}
				}

			}else{
				Log.e(TAG, "configControl getEventCurrentStatus fail!!!");
			}
		}

		public void run() 
		{
            super.run();

			// configControl is created only once, so later runs do nothing.
			if(configControl == null)
			{
				configControl = new JWespWebEyeConfigControl(myParm.username, myParm.password, myParm.address, myParm.port, false);

				if(configControl.loginevent(myParm.win_dvr, myParm.serial)) {
					JWespWebEyeConfigControl.EventSystemInfo sysInfo = configControl.getEventSystemInfo();

					if(sysInfo!=null) {
						relayCount = sysInfo.relayCount;

						getRelayStatus();

						Log.v(TAG, "configControl eventsysinfo["+ relayCount +","+relayFlag+"]");
					}else{
						// If the system info request fails, it is tried once more after 500 ms. If
						// that also fails, relayCount stays 0 and showRelayMenu shows its no-relay
						// dialog.
						Log.e(TAG, "configControl getEventSystemInfo fail RETRY!!!");

						Utility.try2SleepMilliSec(500);

						sysInfo = configControl.getEventSystemInfo();
						if (sysInfo != null) {
							relayCount = sysInfo.relayCount;

							getRelayStatus();

							Log.v(TAG, "configControl eventsysinfo["+ relayCount +","+relayFlag+"]");
						}else{
							Log.e(TAG, "configControl getEventSystemInfo fail again!!");
						}
					}
				}else{
					Log.e(TAG, "configControl login fail!!");
				}
			}
		}
	}
	
}
