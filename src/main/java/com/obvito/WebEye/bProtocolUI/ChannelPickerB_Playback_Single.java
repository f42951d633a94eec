/*
 * Plays back recorded video from one channel of a networked recording unit. The user can seek,
 * change speed, switch channel or stream, zoom, take snapshots and toggle audio and AI overlays.
 * onCreate fills a JWebEyeParm from intent extras and builds the layout through setLayout;
 * onResume then either restarts P2P discovery, whose FindUnit result starts the session, or starts
 * a LayerPlaybackParser at once, after which loginOK picks the stream, start time and play mode.
 * Frames and position reports come back through the displayImage overloads, which store img_time
 * and the bitmap and post arg1-coded messages to handler so drawing happens on the UI thread.
 * Controls steer the session by setting playTime, mplayTime and mPlayMode on layerPlaybackCtrl and
 * then calling sendVideoRequestBody or startService, so they assume a live session. play_mode
 * holds 34 while playing and 35 while paused; onPause disconnects and recycles the bitmaps, and
 * onResume rebuilds the session.
 */
package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.ImageSize;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.content.res.Configuration;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerP2P;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.StartTabView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import com.obvito.WebEye.ActPlaybackLog;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.gsCalendarDlg;
import android.os.Build;
import com.obvito.WebEye.ChannelPicker_MartEye;
import android.view.ViewTreeObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import com.obvito.WebEye.SharedPreference;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.GetUnitListNetCtrl;
import com.obvito.WebEye.LogItem;

// Playback activity for a single channel.
public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver {

	private static final String TAG = "WebEye_ActPlayback";

	
	static private final int MODE_NORMAL = 3;
	static private final int MODE_PTZ = 4;

	static private final int PTZ_range = 10;

	// handler message codes
	public static final int MSG_DRAW = 1;
	/**
	 * The handler switches on these values read from Message.arg1, not Message.what, and most
	 * senders in this class write the bare numbers (for example onServiceStop posts 2), so a
	 * renumbered constant silently changes behaviour.
	 */
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_STREAMCHANGED = 7;
	public static final int MSG_EOF_BEGIN = 8;
	public static final int MSG_EOF_END = 9;
	public static final int MSG_SEEK = 10;
	public static final int MSG_REDRAW = 11;
	/**
	 * Private codes, also carried in arg1: 151 refreshes the channel and time label on the
	 * TextureView path, 152 re-pads the texture view after an orientation change, and 153 clears
	 * the picture and restarts playback for parm.channelNum.
	 */
	static private final int MSG_FILL_TEXT = 151;
	static private final int MSG_CHANGE_ORIENTATION = 152;
	static private final int MSG_CLEAR_AND_START = 153;

	static private final int VIDEO_COUNT = 1;

	// Layouts used to display live video views.
	static private final int SINGLE_LAYOUT = 3;
	static private final int MULTI_LAYOUT = 4;

	/**
	 * setLayout uses the tens digit to choose the content view (3 for 30–35, 4 for 40) and the
	 * full value to choose which bars are visible; 34 and 35 are also stored in play_mode as
	 * playing and paused.
	 */
	static private final int SINGLE_LAYOUT_NORMAL = 30;
	static private final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	static private final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	static private final int SINGLE_LAYOUT_MAXIMUM = 33;
	static private final int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	static private final int SINGLE_LAYOUT_NORMAL_PAUSE = 35;

	static private final int MULTI_LAYOUT_NORMAL = 40;

	/**
	 * Starts as paused (35). onCreate switches it to playing (34) when channel_picker is 100, and
	 * displayImage, btnBottom2, MoveChannel and MSG_CLEAR_AND_START flip it later.
	 */
	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

	// distance (x-coordinate) of a swipe for it to be considered a fling
	static private final int SWIPE_MIN_DISTANCE = 120;

	// distance (y-coordinate) swipe
	static private final int SWIPE_MAX_OFF_PATH = 250;

	// fling speed
	static private final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Ids passed to showDialog. onCreateDialog builds a log-type list for 0, a DatePickerDialog
	 * for 1 and a TimePickerDialog for 2; several callers pass the bare numbers.
	 */
	static private final int DIALOG_LIST = 0;
	static private final int DIALOG_DATE = 1;
	static private final int DIALOG_TIME = 2;
	static private final int PROGRESS_TIMEOUT = 1000 * 10;

	private final static int STREAM_INFO_MAX = 3;

	static private final String TEXT_COVERT_CHANNEL = "Covert Channel";
	static private final String TEXT_NO_VIDEO = "No Video";


	// message to be displayed
	public String str_message;

	/**
	 * Indexed by encoding type code; onCreate fills it with localized names and leaves empty
	 * strings for codes without a label.
	 */
	public String[] strEnc;

	/**
	 * Indexed by resolution code; onCreate fills it with localized names, and the empty entries
	 * keep the later codes (720P, 1080P) at their positions.
	 */
	public String[] strRes;

	// sound effect playback
	static private SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC,
			0);

	// button press enlarge (including image) Variable
	private double img_width;
	/**
	 * img_x, img_y, img_width and img_height describe the crop of the source bitmap, in source
	 * pixels, shown during digital zoom; dZoomInit resets them to the full src1 rectangle and
	 * setBitmap clamps them before cropping.
	 */
	private double img_height;
	private double img_x;
	private double img_y;
    /**
     * x_pos and y_pos hold the last finger position (or the pinch centre) and distance the last
     * two-finger span; onTouchEvent turns the change since the previous event into pan or zoom
     * steps.
     */
    private double x_pos;
    private double y_pos;
    private double distance;

	/**
	 * Temporary crop drawn while zoomed; setBitmap creates it for one frame and recycles it right
	 * after posting the canvas.
	 */
	private Bitmap zoomed_image;
	/**
	 * loading is the placeholder decoded in onCreate; scaled_loading is its copy resized to the
	 * source rectangle by setRect and RefreshRect and drawn by drawL2oading.
	 */
	private Bitmap loading;
	private Bitmap scaled_loading;

	/**********************************************************/
	Canvas drawCanvas;
	/**
	 * Objects of the SurfaceView path; holder1 is assigned only in setLayout when use_hw_decoder
	 * is non-zero, so methods that draw through it belong to that path.
	 */
	SurfaceHolder holder1;

	/**********************************************************/
	SurfaceView imageView1;
	ImageSize myImageSize;

	/**********************************************************/
	Rect src1 = null;
	/**
	 * src1 is the source rectangle and dst1 where it lands inside imageView1; both stay null until
	 * setRect or RefreshRect runs, and setBitmap and setText compute them on demand instead of
	 * drawing.
	 */
	Rect dst1 = null;

    /**
     * Screen size taken in onCreate and again in dZoomInit; pinch zoom weights the crop shift by
     * the pinch centre's fraction of it, and the AI overlay receives it to scale boxes.
     */
    private double display_width;
    private double display_height;

	// the parameters to be transmitted to the video stream thread
	private JWebEyeParm parm = null;

	// bitmap to display the downloaded image
	private Bitmap image = null;

	private Lock lock = new ReentrantLock();

	/**
	 * The playback session, or null when none exists. Both startService overloads replace it,
	 * DisconnectAll and the error paths null it, and handlers such as btnBottom1, btnBottom5 and
	 * onTouchEvent dereference it directly, so they assume a session is running.
	 */
	private LayerPlaybackParser layerPlaybackCtrl;

	/**
	 * cnt_channel is set to 1 in onCreate. ori_cnt_channel is the unit's channel count from the
	 * intent and bounds channel wrap-around. division is the step per swipe and becomes 1 for the
	 * single layout.
	 */
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	private int division = 4;

    private ChannelPickerB_Playback_Single mypoint = this;

	/**
	 * Cleared in onPause so that disconnect or network-error messages arriving after the pause do
	 * not start a new session; onCreate and onResume set it again.
	 */
	private boolean bReconnect = true;

	// TouchListener for image
	private GestureDetector geustureScanner = null;

	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private Dialog mDialog = null;

	/**
	 * Calendar dialog currently shown, kept so onConfigurationChanged can cancel it and open it
	 * again after a rotation.
	 */
	Dialog tempDialog;

	/**
	 * Stays -1 until the background load started in onCreate finishes; after that it is the
	 * snapshot sound id played by both snapshot methods.
	 */
	private int sound_id = -1;
	/**
	 * Set to 1 when audio is started and reset to 0 each time setLayout rebuilds the views;
	 * audioOnCheck stops audio only while it is 1.
	 */
	private int audio_check;

	private String StreamStr = "2131821261..";

	/**
	 * Read by getDefaultStreamInfo, which treats index 0 as the reference stream whose resolution
	 * the others must not exceed.
	 */
	private StreamInfo[] streams1 = null;
	private int stream_num = -1;

	/**
	 * dZoom_useable gates pinch and drag handling in onTouchEvent and is set by dZoomInit once
	 * src1 exists; is_zoomed is true while the crop is smaller than the source.
	 */
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;

	/**
	 * Current touch gesture: DZOOM_NONE, DZOOM_MOVE for one finger or DZOOM_IN_OUT for a pinch.
	 * The handler draws incoming frames only while it is DZOOM_NONE, so during a gesture
	 * onTouchEvent does the redrawing.
	 */
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;

	static private final int DZOOM_NONE = 10;
	static private final int DZOOM_MOVE = 11;
	static private final int DZOOM_IN_OUT = 12;
	static private final int DZOOM_MAX = 4;
	/**
	 * Minimum pinch span in pixels below which a pinch step is ignored; onTouchEvent uses the
	 * literal 50.
	 */
	static private final int DZOOM_MIN_POINT = 50;

	static private final int FLING_NONE = 20;
	static private final int FLING_LEFT = 21;
	static private final int FLING_RIGHT = 22;

	// channel
	private int channel_enable = 0;
	/**
	 * channel_enable is a bit mask of enabled channels (see ChannelEnable). channel_picker is the
	 * caller mode from the intent: 100 makes the activity discover the unit over P2P and start
	 * playing at once, while 1, 2, 3 and 200 choose where the back and return buttons lead.
	 */
	private int channel_picker = 0;


	// if player has two streams, 'true'
	public boolean hasSecondStream = false;

	// player's current stream index
	public int currentStream = 0;

	// stream selection dialog box is applied, 'true'
	private boolean applyStreamSelect = false;

	// channel picker window
	private boolean channelPickerFirstTime;


	/**
	 * Last seek-bar value computed by setBitmap; while it is 0 the bar is not moved, so the first
	 * drawn frame only records its value.
	 */
	private int prevTimeValue = 0;
	/**
	 * Set by onConfigurationChanged and consumed once by setAiScroll, which then resets the AI
	 * strip's scroll position for the new orientation.
	 */
	private boolean bAiOrientationChange = false;
	/**
	 * Latest AI payload passed with a frame; the handler hands it to the overlay on each draw or
	 * label refresh.
	 */
	private byte[] displayAiData = null;
	/**
	 * True once a frame has arrived with AI data; btnAi opens the AI menu only then and otherwise
	 * shows a not-available toast.
	 */
	private boolean bUseAi = false;

	// split seekbar position and date and time
	private long img_time = 0;

	/**
	 * Epoch milliseconds at the seek bar's left edge, or 0, which means the bar spans a whole day
	 * from midnight.
	 */
	private long seek_start_time = 0;
	/**
	 * Width of the seek bar in seconds and also its maximum; changeSeekRange sets it from 300 up
	 * to 86400.
	 */
	private long seek_range = 0;
	/**
	 * Time of the last ACTION_DOWN; dZoom_onFling divides the horizontal travel by the time since
	 * then to get a velocity.
	 */
	private long startMSec;


	/**
	 * Time-zone offset and daylight-saving flag reported with the last frame by displayImage.
	 */
	private long timezone = 0;
	private boolean isDstnow = false;
	/**
	 * Date picked for time search. The date listeners set it to midnight of the chosen day and
	 * mTimeSetListener adds the chosen hour and minute to that midnight.
	 */
	public Calendar playback_time = Calendar.getInstance();
	/**
	 * The chosen day combined with the previous hour and minute; onPrepareDialog uses it only to
	 * preset the time picker.
	 */
	public Calendar playback_time_temp = Calendar.getInstance();

	/**
	 * Time of day under the seek-bar thumb, updated on every progress change and applied to the
	 * current frame's date when the drag ends.
	 */
	int targetHour;
	int targetMinute;
	int targetSecond;


	// full-screen mode
	private int layout_mode = -1;

	/**
	 * Views found in setLayout; they stay null until setLayout(30) builds the layout, so code
	 * touching them relies on onCreate having run it.
	 */
	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;

	/**
	 * Stream choice buttons; index 2 is hidden in setLayout, and streamChange greys out the button
	 * of the current stream.
	 */
	private Button[] encTypeBtn = new Button[3];
	/**
	 * Separates a tap on the rotate button from the automatic request made after layout, so that
	 * only the tap shows the not-available toast.
	 */
	private boolean bRotationClick = false;

	private ImageButton btndivision;
	private TextView myTV;
	/**
	 * Bottom bar: btn1 slows down or steps back, btn2 plays or pauses, btn3 speeds up or steps
	 * forward, btn4 returns, and btn5 opens the time selector; setLayout changes their images with
	 * play_mode and enablePlayButtons toggles them together.
	 */
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	public ImageButton btnAudioL = null;

	SeekBar mySeekbar = null;
	/**
	 * Shown only while the seek thumb is being dragged; setBitmap does not move the bar while it
	 * is visible, so a drag in progress is not overwritten by playback.
	 */
	TextView currentTimeTextView = null;
	private TextView textStart;
	private TextView textEnd;
	TextView timeText;

	private LinearLayout aiScroll_layout = null;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;

	private Button btnAi;
	private ImageButton btnRotation;
	private Button btnRange;
	private Button btnstream;

	// AI overlay options menu, scroll
	private AiOverlayDetect aiBindingBoxView = null;
	private AiOverlayScroll aiOverlay_scroll = null;
	/**
	 * Width by which the AI strip's content exceeds the strip; 0 or less hides both scroll arrows.
	 */
	private int maxScrollX = 0;

	/**
	 * Set when a seek made during playback must discard what is on screen; the bitmap displayImage
	 * overloads then clear the view once instead of drawing and reset the flag.
	 */
	boolean bClearView = false;

	/**
	 * 0 selects the TextureView path, where the session is given a Surface and this activity only
	 * updates labels; non-zero selects the SurfaceView path, where this activity draws each
	 * bitmap. onCreate forces it to 0 after reading the extra.
	 */
	private int use_hw_decoder = 0;
	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	/**
	 * Start orientation requested by the caller; the first layout pass rotates to landscape when
	 * it is set, and onConfigurationChanged clears it when the screen returns to portrait.
	 */
	private boolean bLandscape = false;
	/**
	 * Status handed to FillChannelText: 0 for a live frame and 4 for loading, as set by the
	 * TextureView branch of displayImage.
	 */
	private int nhwState = 0;

	/**
	 * When false, FillChannelText replaces the label with the time alone, or with an empty string
	 * when no time is known; btnOsd toggles it.
	 */
	private boolean bOsd = true;
	/**
	 * Prefix drawn before the timestamp on the SurfaceView path, rebuilt by getChannelName for
	 * each frame.
	 */
	private String mDivisionText = "";
	String mDivText = "";
	String mTimeText = "";


	TextView divText;

	private LinearLayout ChannelPickerHeader2 = null;
	/**
	 * Image view laid over the video to show a placeholder; onCreate looks it up only for one
	 * package name, and every caller of singleDrawNovideo checks that same name first.
	 */
	private ImageView imgview_single = null;

	// popup menus for the seek range and the AI overlay
	private QuickAction menuRange;
	private QuickAction menuAI;

	boolean isAudioOn = false;
	/**
	 * Index into the 14-entry speed table {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64}:
	 * 7 is normal speed, 0–6 are reverse speeds and 8–13 are faster forward speeds. setAiDataDraw
	 * shows AI boxes only at index 7.
	 */
	int playspeed = 0;

	/**
	 * True while the calendar dialog is open; onConfigurationChanged then reopens it, and its
	 * cancel listener clears the flag.
	 */
	boolean isCalenderOn = false;

	private ProgressDialog mProgressDialog;

	/**
	 * Paths of snapshots shared by e-mail; DeleteEmailFile removes the files in onDestroy.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();
	boolean configurationChanged = false;
	/**
	 * True once a real frame or the placeholder image has been shown; drawing the loading bitmap
	 * or text clears it, and onTouchEvent handles zoom gestures only while it is true.
	 */
	private boolean single_load = false;
	/**
	 * Makes only the first connection failure show a toast, even if several failure messages
	 * arrive before the activity finishes.
	 */
	private boolean finish_toast = false;
	Display display = null;
	/**
	 * Start position in seconds from the intent, -1 when absent; loginOK replaces it with the
	 * second of img_time once a frame has been shown, so a reconnect resumes at the last frame.
	 */
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;


	/**
	 * Speed label appended to the timestamp while playing, for example "  4x".
	 */
	private String str_speed = "1";

	/**
	 * WaitHandler whose messages dismiss the loading dialog, but only after FindUnit has set
	 * readyToGo.
	 */
	private Handler waitingHandler = null;
	private boolean readyToGo = false;

	public Activity activity = this;

	/**
	 * Discovery target that RequestP2PDiscover fills from parm's address and port.
	 */
	public unitData deviceInfo = new unitData();

	/**
	 * Set while the calendar is being reopened after a rotation, so that its cancel listener
	 * leaves isCalenderOn true for that one cancel.
	 */
	boolean autoCalendarRefresh = false;
	/**
	 * Called by VideoManager when the TextureView's surface first becomes available; it starts the
	 * session on that surface only when discovery has succeeded.
	 */
	VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {
		public void onSurfaceAvailable(Surface surface, int channel) {
			if( LayerWespEnum.bDiscover ) {
				startService(parm, surface);
			}
		}
	};


	//------------------------------------------------------------
	// swipe gesture callback
	ZoomableTextureView.SwipeCallback swipeCB = new ZoomableTextureView.SwipeCallback() {
		// Types 1 and 2 step parm.channelNum by division with wrap-around and leave the restart to
		// MSG_CLEAR_AND_START, posted 200 ms later; type 3 toggles the maximized layout.
		public void onSwipe(int type) {
			switch (type) {
			// right to left --> yield the next channel
			case 1:
				// Example with ori_cnt_channel 8 and division 1: channel 8 becomes 9, which
				// exceeds 8 and wraps to 1; swiping back from channel 1 gives 0, which wraps to 8.
				parm.channelNum += division;
				if (parm.channelNum > ori_cnt_channel){
					parm.channelNum = 1;
				}
				// Stops any running audio, with a toast, before the channel changes.
				audioOnCheck(true);
				String cnname = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(cnname);
				dZoom_fling = FLING_NONE;
				//----
				Message msg = handler.obtainMessage();
				msg.arg1 = ChannelPickerB_Playback_Single.MSG_CLEAR_AND_START;
				msg.arg2 = parm.channelNum;
				// The handler, not this callback, clears the surface and starts the new channel's
				// session.
				handler.sendMessageDelayed(msg, 200);
				break;

			// left to right --> return to the previous channel
			case 2:
				parm.channelNum -= division;
				// Going below 1 wraps to ori_cnt_channel, the count the forward swipe also uses.
				if (parm.channelNum <= 0){
					parm.channelNum = ori_cnt_channel;
				}
				
				audioOnCheck(true);

				String cnname2 = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(cnname2);
				dZoom_fling = FLING_NONE;
				//----
				Message msg2 = handler.obtainMessage();
				msg2.arg1 = ChannelPickerB_Playback_Single.MSG_CLEAR_AND_START;
				msg2.arg2 = parm.channelNum;
				handler.sendMessageDelayed(msg2, 200);
				break;

			// top to bottom: maximize the window
			case 3:
				MaximumWindow(false);
				break;

			}
		}
	};



	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Reads the system auto-rotate setting whenever it changes: on allows full sensor
			// rotation, off pins the orientation and ignores the sensor. The observer is
			// registered in onCreate and unregistered in onDestroy.
			boolean rotationEnabled = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
			if (rotationEnabled == true) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}
	};

	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {

		public void onItemClick(QuickAction quickAction, int pos, int actionId) {

			Log.i(TAG, "menuRange Item " + actionId + " was clicked");

			// Action ids are 1–7 as added in initializeRangeMenu; changeSeekRange maps them to
			// seconds and redraws the bar.
			changeSeekRange(actionId, true);
		}
	};

	private QuickAction.OnActionItemClickListener menuAI_Clicked = new QuickAction.OnActionItemClickListener() {

		public void onItemClick(QuickAction quickAction, int pos, int actionId) {

			Log.i(TAG, "MenuAi Item " + actionId + " was clicked");

			if(aiBindingBoxView == null) return;

			// 0: show the AI binding boxes, 1: hide them
			if(actionId == 0) {
				aiBindingBoxView.bAiBindingShow = true;
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
					}
				}));
			} else if(actionId == 1) {
				aiBindingBoxView.bAiBindingShow = false;
				// Hiding also closes the boxes already on screen instead of waiting for the next
				// frame.
				setAiClose();
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
					}
				}));
			}
			closeAiMenu();
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// nCheck is re-armed to 0 in onPrepareDialog; setting it to 1 here makes any further
			// onDateSet for the same showing a no-op, and the cancel paths set it to 1 as well.
			if(nCheck != 0) return;
			nCheck = 1;

			// The Date(year, month, day, ...) constructor takes the year minus 1900 and a 0-based
			// month, which matches DatePicker's monthOfYear; the first Date keeps the old hour and
			// minute, the second is midnight.
			Date datetime = new Date(year-1900, monthOfYear, dayOfMonth,
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE));
			Date date = new Date(year-1900, monthOfYear, dayOfMonth);

			playback_time_temp.setTime(datetime);
			playback_time.setTime(date);
			Log.e(TAG, "TIME = " + playback_time.getTimeInMillis());
			// onPrepareDialog presets the time picker from playback_time_temp, so it opens at the
			// previously used hour and minute.
			showDialog(DIALOG_TIME);



		}
	};



	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(nCheck != 0) return;
			nCheck = 1;


			// playback_time was set to midnight by the date step, so adding the picked fields
			// yields the target time; picking 14:30 gives midnight plus 14 h plus 30 min.
			playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
			playback_time.add(Calendar.MINUTE, minute);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);
			long currentTime = playback_time.getTimeInMillis();
			img_time = currentTime;


			// The session takes the position as whole seconds plus a millisecond part; 5,250 ms
			// gives playTime 5 and mplayTime 250.
			layerPlaybackCtrl.playTime = (int) (currentTime/1000);
			layerPlaybackCtrl.mplayTime = (int) (currentTime%1000);
			// 1: play, 0: paused
			if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
				layerPlaybackCtrl.mPlayMode = 1;
			} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				layerPlaybackCtrl.mPlayMode = 0;
			}
			// Sends the seek request in the current mode; the seek bar is then moved from
			// img_time, which now holds the target.
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			mySeekbar.setProgress(setSeekbarTimeValue());

			// While playing, queued frames are dropped and bClearView makes the next frame
			// callback clear the view; while paused, the queue is dropped and the view is cleared
			// at once.
			if( play_mode == SINGLE_LAYOUT_NORMAL_PLAY ) {
				layerPlaybackCtrl.preserveQueue(false);
				layerPlaybackCtrl.clearQueue();
				bClearView = true;
			} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE ) {
				layerPlaybackCtrl.clearQueue();
				if( use_hw_decoder != 0 ) {
					clearImageView();
				} else {
					clearSurface(textureView1.getSurfaceTexture());
				}

			}
		}
	};

	/**
	 * Guard shared by the date and time listeners and onDismiss: 0 means the next selection is
	 * accepted, 1 means it was handled or the dialog was cancelled.
	 */
	int nCheck = 0;









	// Messages are dispatched on arg1
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The code comes from arg1 while what stays 0; the numbers match the MSG_ constants,
			// so 1 is MSG_DRAW and 153 is MSG_CLEAR_AND_START.
			int what = msg.arg1;

			switch (what)
			{
			// MSG_DRAW draws the stored frame, or the placeholder when there is none, only while
			// no zoom gesture is active (10 is DZOOM_NONE); AI boxes are refreshed in either case.
			case 1:

			if (dZoom_mode == 10)
			{
				if (image != null)
				{
					// Locking the bitmap keeps the displayImage overloads, which recycle and
					// replace it under the same lock, from doing so mid-draw.
					synchronized (image)
					{
						setBitmap(image, holder1, drawCanvas, parm);
						single_load = true;
					}
				}
				else
				{
					drawL2oading(holder1, drawCanvas, parm);
				}
			}

			if(aiBindingBoxView != null)
			{
				aiBindingBoxView.bDrawImage = true;
				setAiDataDraw(displayAiData);
			}

				break;

            case 2:
            {
                // MSG_DISCONNECT restarts the same session unless onPause cleared bReconnect; when
                // the restart returns non-zero the session reference is dropped.
                if(bReconnect==true)
                {
                    int ret = layerPlaybackCtrl.startService(parm, 0, 1);
                    drawL2oading(holder1, drawCanvas, parm);
                    if(ret != 0) layerPlaybackCtrl = null;
                }
                break;
            }
            // MSG_NO_VIDEO draws a no-video indication only on the SurfaceView path; on the
            // TextureView path nothing is drawn here.
            case 3:
            {
                if(Utility.this_pkname.equals("WG_KPS"))
                {
                    if(use_hw_decoder != 0)
                    {
                        singleDrawNovideo(1);
                    }
                }
                else
                {
                    if(use_hw_decoder != 0)
                    {
                        setText("No Video", holder1, drawCanvas, parm);
                    }
                }
                break;
            }
            // MSG_IS_NET_ERROR disconnects and reconnects. On the TextureView path the reconnect
            // goes through MSG_CLEAR_AND_START 200 ms later, so the surface is cleared first; the
            // other path calls startService(parm) directly.
            case 6:
            {
					if(bReconnect==true)
					{
						if(layerPlaybackCtrl != null)
						{
							layerPlaybackCtrl.onDisconnect();
							layerPlaybackCtrl = null;

							if(use_hw_decoder == 0)
							{
								Message msg1 = handler.obtainMessage();
								msg1.arg1 = 153;
								msg1.arg2 = parm.channelNum;
								handler.sendMessageDelayed(msg1, 200);
							}
							else
							{
								startService(parm);
							}
						}
					}
					break;
				}

				// MSG_STREAMCHANGED carries the new resolution code in arg2, and streamChanged
				// restarts the current stream with it.
				case 7:
					streamChanged(msg.arg2);
					break;
				// MSG_EOF_BEGIN, MSG_EOF_END and MSG_SEEK all show str_message, which
				// displayImage(int, long, int) sets to the reported position as date and time.
				case 8:
					setText(str_message, holder1, drawCanvas, parm);
					break;
                case 9:
                    setText(str_message, holder1, drawCanvas, parm);
                    break;
                case 10:
                    setText(str_message, holder1, drawCanvas, parm);
                    break;

                // MSG_REDRAW redraws a scaled copy of the current frame after recomputing the
                // rectangles; onConfigurationChanged posts it while paused so the still frame fits
                // the new size.
                case 11:
                    if (image != null) {
                        synchronized (image) {
                            Bitmap tempBitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
                            setRect(parm);
                            RefreshRect(tempBitmap.getWidth(), tempBitmap.getHeight());
                            displayImage(tempBitmap, true, parm.channelNum);
                        }
                    }
                    break;
				// MSG_FILL_TEXT is posted for each frame on the TextureView path; it rewrites the
				// channel and time label and draws AI boxes only when nhwState is 0.
				case 151:
				{
					int nCh = msg.arg2;
					String result = String.valueOf(nCh);
					FillChannelText(nCh, nhwState);

					if(aiBindingBoxView != null && nhwState == 0)
					{
						aiBindingBoxView.bDrawImage = true;
						setAiDataDraw(displayAiData);
					}
					break;
				}

				// MSG_CLEAR_AND_START clears the label and surface and updates the titles. It then
				// restarts playback from playTime 0 in play mode on an existing logged-in session,
				// or, with no session, starts a new one on the texture view's surface.
				case 153:
				{
					((TextView)findViewById(R.id.singleChannelText)).setText("");
					clearSurface(textureView1.getSurfaceTexture());

					String cnt = String.valueOf(getResources().getString(R.string.Channel_)+parm.channelNum);
					myTV.setText(cnt);

					setAiClose();

					if(Utility.this_pkname.equals("WG_KPS"))
					{
						singleDrawNovideo(1);
					}

					if(Utility.this_pkname.equals("WG_MARTEYE"))
					{
						mDivText = "    "+parm.channelNum+" / "+ori_cnt_channel+"ch";
						divText.setText(mDivText);
					}

					// With a session that has not logged in yet, nothing is restarted here.
					if(layerPlaybackCtrl != null)
					{
						if(layerPlaybackCtrl.chkLogin == true)
						{
							play_mode = 34;
							layerPlaybackCtrl.playTime = 0;
							layerPlaybackCtrl.mPlayMode = 1;
							layerPlaybackCtrl.startService(parm, layerPlaybackCtrl.mPlayMode, 0);
						}
					}
					else
					{
						startService(parm, new Surface(textureView1.getSurfaceTexture()));
					}
					break;

				}

				// MSG_CHANGE_ORIENTATION re-pads the texture view using the orientation in effect
				// when the message runs.
				case 152:
        {
            int nOrientation = getResources().getConfiguration().orientation;
            changeTextureViewSize(videoLayout1, nOrientation);
            break;
        }
        default:
        {
            break;
        }

        }

        }

	};

	/**
	 * setStreamTransition posts here, so setStreamBtnTxt touches the buttons on the main thread
	 * this handler was created on.
	 */
	private Handler streamHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setStreamBtnTxt();
		}
	};

    private boolean bPauseDraw = false;

    /**
     * Touch-down position, -1 before any touch; tap detection in onTouchEvent requires both values
     * to be set.
     */
    private float startX = -1;
	private float startY = -1;

	/**
	 * True while the bars are hidden in layout 33; MaximumWindow toggles it, and streamChange and
	 * ServiceStopAll skip resetting the title while it is set.
	 */
	private boolean bMaximum = false;

    /**
     * Tap thresholds of 5000 ms and 30 px; onTouchEvent uses the same values as literals.
     */
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;

	/**
	 * Reads the failure from msg.what. Codes 1 and 3 show a connection failure, 2 a login failure,
	 * 5 draws the covert-channel text and shows an unauthorized toast, and 69635 shows the
	 * connection_full message; each of these shows at most one toast and then finishes the
	 * activity. Other codes only draw an error text and keep the activity open.
	 */
	final Handler connectionfailhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
            setAiClose();

			switch (msg.what)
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
                setText("Covert Channel",  holder1, drawCanvas, parm);
                if(!finish_toast)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
                    finish_toast = true;
                }
                break;

			case 69635:
					if(!finish_toast)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
						finish_toast = true;
					}

				break;

			default:
				Log.e("WebEye_ActPlayback", "Received Error : " + msg.arg1);
				setText("ConnectionFailure : "+msg.what,  holder1, drawCanvas, parm);

				return;
			}

			// Reached by every handled code, including repeats after the first toast.
			finish();
		}
	};

	/**
	 * Set by setBitmap after one RefreshRect for a portrait-shaped frame, so that refresh happens
	 * once per stream; streamChange clears it.
	 */
	boolean bRefresh = false;
	/**
	 * Audio toggle state; btnAudio flips it through startAudio and stopAudio, and setAudio shows
	 * it on the button icon.
	 */
	private boolean bAUdioPlay = false;

	/**
	 * Shows the placeholder image in imgview_single for status 1, 2 or 3. On the SurfaceView path
	 * any other status hides the placeholder again and restores the video with zoom enabled; on
	 * the TextureView path any other status sets a null bitmap, leaving the image view visible but
	 * empty.
	 */
	public void singleDrawNovideo(int nosignal)
	{
		Bitmap newImage = null;

		if(use_hw_decoder == 1)
		{
			if(imgview_single.getVisibility() == View.GONE)
			{
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}

			if(nosignal == 1)
			{
				// Zoom is turned off while the placeholder covers the video, so gestures do not
				// act on a hidden view.
				textureView1.mSupportsZoom = false;

				newImage = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			}
			else if(nosignal == 2)
			{
				textureView1.mSupportsZoom = false;

				newImage = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			}
			else if(nosignal == 3)
			{
				textureView1.mSupportsZoom = false;

				newImage = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			}
			else
			{
				textureView1.mSupportsZoom = true;
				if(imgview_single.getVisibility() == View.VISIBLE)
				{
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);
				}
			}

			imgview_single.setImageBitmap(newImage);
		}
		else
		{
			if(imgview_single.getVisibility() == View.GONE)
				imgview_single.setVisibility(View.VISIBLE);

			if(nosignal == 1)
				newImage = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			else if(nosignal == 2)
				newImage = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			else if(nosignal == 3)
				newImage = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);

			imgview_single.setImageBitmap(newImage);
			if(!single_load)
				single_load = true;
		}
	}

	/**
	 * Dismisses the loading dialog only when FindUnit has set readyToGo; otherwise the message has
	 * no effect.
	 */
	private void handleWaitMessage(final Message msg)
	{
		if(this.mProgressDialog != null && this.mProgressDialog.isShowing() && readyToGo){
			this.mProgressDialog.dismiss();
		}
	}

	/**
	 * Resets the shared LayerP2P discovery so it targets only this unit, and sets this activity as
	 * the context that receives FindUnit. bDiscover is cleared, so surfaceCB starts nothing until
	 * FindUnit reports success.
	 */
	public void RequestP2PDiscover()
	{
		Log.d("WebEye_ActPlayback", ">>>>>>>>>>> RequestP2PDiscover ");
		deviceInfo.str_ip = parm.address;
        deviceInfo.num_port = parm.port;
        deviceInfo.cnt_channel = 1;

		// 기존 Discovery 가 있으면.. Remove 처리..
		if(LayerP2P.getInstance() != null)
		{
			// Deinitialize is called on the existing instance; Initialize below is then called on
			// whatever getInstance returns.
			LayerP2P.getInstance().Deinitialize("PB RequestP2PDiscover");
			LayerWespEnum.bDiscover = false;
		}

		LayerP2P.getInstance().Initialize();

		LayerP2P.getInstance().addDiscoveryItem(deviceInfo, parm);
		LayerP2P.getInstance().context = mypoint;
	}

	/**
	 * A p2p result with bFind 1 starts the session, directly or through setupTextureView and
	 * surfaceCB when no surface is saved, and shows a toast naming the connect mode. Null data or
	 * bFind 3 marks discovery as failed and lets the wait dialog close; other bFind values do
	 * nothing.
	 */
	@Override
	public void FindUnit(unitData data)
	{
		if(data != null && data.bFind != 3)
		{
			if(data.bFind == 1 && data.discovery_type.equals("p2p"))
			{
				Log.d("WebEye_ActPlayback", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ P2P OK!! ");
				LayerWespEnum.bDiscover = true;

				if(use_hw_decoder != 0)
				{
					startService(parm);
					displayImage(null, false, parm.channelNum);
				}
				else
				{
					try
					{
						Utility.try2SleepMilliSec(10);
						// A saved surface means the TextureView already exists, so the session can
						// start on it at once; otherwise the VideoManager's callback starts it
						// when the surface appears.
						if(videoView != null && videoView.mSavedSurfaceTexture != null)
						{
							startService(parm, new Surface(textureView1.getSurfaceTexture()));
						}
						else
						{
							setupTextureView();
						}
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				// The toast and dialog calls are posted to the UI thread, and they apply only in
				// mode 100.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(activity instanceof ChannelPickerB_Playback_Single && channel_picker == 100)
						{
							if(mProgressDialog != null)
							{
								mProgressDialog.dismiss();
							}

							// connectStatus 1 is reported as P2P mode and 2 as relay mode;
							// anything else is reported as a connection failure.
							if(LayerP2P.getInstance().connectStatus == 1)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.P2PMode), Toast.LENGTH_LONG).show();
							}
							else if(LayerP2P.getInstance().connectStatus == 2)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.RelayMode), Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
		}
		else
		{
			// readyToGo lets the pending wait message dismiss the loading dialog.
			LayerWespEnum.bDiscover = false;
			readyToGo = true;
			waitingHandler.sendEmptyMessage(0);
			Log.d("WebEye_ActPlayback", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ FAIL!! ");
		}
	}

	/**
	 * In portrait, splits the height left over by a 16:9 video box equally between the top and
	 * bottom spacers; in landscape both spacers get zero height.
	 */
	private void changeTextureViewSize(FrameLayout layout, int nOrientation)
	{
		TextView vv1 = (TextView)findViewById(R.id.videospaceTop);
		TextView vv2 = (TextView)findViewById(R.id.videospaceBottom);
		int spSt = 0;
		if(nOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Pad above and below a 16:9 video area
			int vw = ((TextureView)findViewById(R.id.single_video)).getWidth();
			// Integer division runs first: a width of 1080 gives 1080/16 = 67 and 67*9 = 603; with
			// a layout height of 1920, each spacer is (1920 - 603)/2 = 658.
			int vh = (vw/16)*9;
			int remainHeight = layout.getMeasuredHeight() - vh;
			int spSize = remainHeight / 2;
			vv1.setHeight(spSize);
			vv2.setHeight(spSize);
		}
		else
		{
			vv1.setHeight(spSt);
			vv2.setHeight(spSt);
			if(bLandscape == false)
				bLandscape = true;
		}
	}

	/**
	 * The VideoManager registers itself as the view's surface listener; when the surface appears
	 * it calls surfaceCB, which starts the session.
	 */
	private void setupTextureView()
	{
		textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);

		videoView = new VideoManager(textureView1, parm.channelNum, surfaceCB);
	}









    //for playback



    private static class WaitHandler extends Handler{
        /**
         * A weak reference, so a delayed wait message does not keep a finished activity alive;
         * once the activity is collected, messages are dropped.
         */
        private final WeakReference<ChannelPickerB_Playback_Single> mActivity;
        WaitHandler(ChannelPickerB_Playback_Single activity) {
            mActivity = new WeakReference<ChannelPickerB_Playback_Single>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ChannelPickerB_Playback_Single activity = mActivity.get();
            if(activity != null)
                activity.handleWaitMessage(msg);
        }
    }

    /**
     * Builds the label on the TextureView path: the channel name from Utility.aryChname (falling
     * back to "Channel N" when missing or empty), then a status text for nosignal 1–4 or the frame
     * time. It also writes the frame position back into the session; exceptions are printed and
     * swallowed.
     */
    private void FillChannelText(int select, int nosignal) {
        try {
            String chname = null;
            String osdText = "";
            TextView temp = (TextView) findViewById(R.id.singleChannelText);
            if (temp != null) {
                // Channel numbers start at 1, so a select of 0 or less leaves the name empty.
                if (select - 1 >= 0) {
                    if (Utility.aryChname.length > (select - 1) && Utility.aryChname[select - 1] != null)
                        chname = Utility.aryChname[select - 1].toString();
                    else
                        chname = mypoint.getString(R.string.Channel_) + (select);

                    if (chname.equals(""))
                        chname = mypoint.getString(R.string.Channel_) + (select);
                } else {
                    chname = "";
                }

                // For this package name the status is shown as a placeholder image, and the label
                // holds only the name.
                if(Utility.this_pkname.equals("WG_KPS")) {
                    singleDrawNovideo(nosignal);
                    temp.setText(chname);
                } else {
                    if(nosignal == 1) {
                        temp.setText(chname + " / " + getString(R.string.NoVideo));
                    } else if(nosignal == 2) {
                        temp.setText(chname + " / " + getString(R.string.CannotUse));
                    } else if(nosignal == 3) {
                        temp.setText(chname + " / " + getString(R.string.settings_disabled));
                    } else if(nosignal == 4) {
                        temp.setText(chname + " / " + getString(R.string.Video_Loading));
                    } else {
                        // Without a frame time yet, the label shows only the channel name.
                        if (img_time > 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String playTime = sdf.format(new Date(img_time));
                            if(layerPlaybackCtrl != null) {
                                layerPlaybackCtrl.playTime = (int)(img_time / 1000);//Playback에서는 img_time이 밀리세컨드 단위이다.
                                layerPlaybackCtrl.mplayTime = (int)(img_time % 1000);
                            }
                            // While playing, the speed is appended, for example "  4x".
                            if(play_mode == 34) {
                                playTime += String.format("  %sx", str_speed);
                            }
                            osdText = playTime;
                            // For this package name the time goes to its own timeText view, looked
                            // up again if the field is still null.
                            if(Utility.this_pkname.equals("WG_MARTEYE")) {
                                temp.setText(chname);
                                if((boolean)(timeText == null))
                                    timeText = (TextView) findViewById(R.id.text_timeText);

                                timeText.setText(playTime);
                                timeText.invalidate();
                            } else {
                                temp.setText(chname + " / " + playTime);
                            }
                        } else {
                            String channelText = mypoint.getString(R.string.Channel_) + select;
                            temp.setText(chname);
                        }
                    }
                }
                // With the OSD off the label shows only the time text, or nothing when osdText
                // stayed empty.
                if(!bOsd) {
                    temp.setText(osdText);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the SurfaceTexture black by making a short-lived EGL context current on it, clearing
     * the colour buffer and swapping, then destroying the surface and context and terminating the
     * display. It returns at once for a null texture.
     */
    private void clearSurface(SurfaceTexture st) {
        if (st == null) return;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, null);
        // Requests an RGBA 8888 configuration for OpenGL ES 2 rendering.
        int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        // Only the first matching configuration is requested and used.
        egl.eglChooseConfig(eglDisplay, configAttribs, configs, configs.length, numConfigs);
        EGLConfig eglConfig = configs[0];
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        EGLContext eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
        EGLSurface eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, st, new int[] {
                EGL14.EGL_NONE
        });
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(eglDisplay, eglSurface);

        // 정리
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

    /**
     * TextureView variant: replaces any session with a one-channel LayerPlaybackParser that
     * renders into the given surface, then logs in. loginOK later starts the stream; a failed
     * Login finishes the activity, and only for channel 1 is the failure also reported through
     * connectionfailhandler.
     */
    public void startService(JWebEyeParm parm_, Surface surface) {
        if(Utility.this_pkname.equals("WG_KPS")) {
            singleDrawNovideo(1);
        }

        if(Utility.this_pkname.equals("WG_MARTEYE")) {
            mDivText = "    " + parm_.channelNum + " / " + ori_cnt_channel + "ch";
            divText.setText(mDivText);
        }

        if (layerPlaybackCtrl != null) {
            DisconnectAll();
        }

        // The parser takes one surface per channel on a page; this page holds one channel.
        Surface[] tSurface = new Surface[1];
        tSurface[0] = surface;

        layerPlaybackCtrl = new LayerPlaybackParser(parm_, 1);
        layerPlaybackCtrl.onepage_ch_count = 1;
        layerPlaybackCtrl.isChannelPicker = false;
        layerPlaybackCtrl.image_decoder = new ImageDecoder[layerPlaybackCtrl.onepage_ch_count];
        layerPlaybackCtrl.eachParm = new JWebEyeParm[layerPlaybackCtrl.onepage_ch_count];
        layerPlaybackCtrl.eachParm[0] = parm_;
        layerPlaybackCtrl.callActivity = this;
        layerPlaybackCtrl.setSurface(tSurface);
        layerPlaybackCtrl.curr_page = 0;
        if(layerPlaybackCtrl.Login() != 0) {
            layerPlaybackCtrl = null;
            if (parm_.channelNum == 1) {
                Message msg = connectionfailhandler.obtainMessage(3, parm_.monNum, -1, null);
                connectionfailhandler.sendMessage(msg);
            }

            finish();
        }
    }

    /**
     * Lets the views handle every event first, then closes any open popup menu; returning true
     * marks every event as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        if(menuRange != null) {
            if (menuRange.IsShow()) {
                menuRange.close();
            }
        }
        if(menuAI != null) {
            if (menuAI.IsShow() )
                menuAI.close();
        }

        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the first setContentView, which setLayout performs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Utility.deleteResumeFile(ChannelPickerB_Playback_Single.this);
        // Created here so onResume's loading-dialog timer can post to it.
        waitingHandler = new WaitHandler(ChannelPickerB_Playback_Single.this);
        channelPickerFirstTime = true;

        //회전 감사기능 등록
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                rotationObserver
        );
        // Index i holds the label of resolution code i; empty entries keep 720P at 9 and 1080P at
        // 11.
        strRes =
                new String[]{
                        getString(R.string.TINY),
                        getString(R.string.QCIF),
                        getString(R.string.CIF),
                        getString(R.string.HALF),
                        getString(R.string.D1),
                        "",
                        "",
                        "",
                        "",
                        getString(R.string._720P),
                        "",
                        getString(R.string._1080P)
                };
        strEnc =
                new String[]{
                        "",
                        "",
                        getString(R.string.JPG),
                        getString(R.string.MPEG),
                        getString(R.string.MPEG),
                        "",
                        "",
                        ""
                };

        geustureScanner = new GestureDetector(this);
        parm = new JWebEyeParm();
        parm.webeyeService = this;
        // Cleared so that loginOK reads the saved stream preference on the first login of this
        // activity.
        applyStreamSelect = false;

        Intent iin = getIntent();

        // cnt_channel and add_port arrive as strings, and parseInt throws on a missing or
        // non-numeric value, so callers must supply both.
        ori_cnt_channel = Integer.parseInt(iin.getStringExtra("cnt_channel"));
        parm.alias = iin.getStringExtra("add_alias");
        parm.username = iin.getStringExtra("add_id");
        parm.password = iin.getStringExtra("add_pw");
        parm.port = Integer.parseInt(iin.getStringExtra("add_port"));
        parm.address = iin.getStringExtra("add_ip");
        parm.win_dvr = iin.getIntExtra("win_dvr", 0);
        parm.serial = iin.getStringExtra("add_serial");
        parm.magicNum = iin.getShortArrayExtra("add_magic");
        parm.cnt_channel = ori_cnt_channel;
        parm.bSSL = iin.getBooleanExtra("bssluse", false);

        channel_enable = iin.getIntExtra("channel_enable", 0);

        channel_picker = iin.getIntExtra("channel_picker", 1);
        use_hw_decoder = iin.getIntExtra("use_hw_decoder", 1);
        bLandscape = iin.getBooleanExtra("bLandScape", false);
        // Overrides the extra read above: from here on the TextureView path is used.
        use_hw_decoder = 0;


        // Other callers pass both playback streams in a bundle; either may be null when the bundle
        // is missing.
        if (channel_picker != 100) {

            iin.setExtrasClassLoader(StreamInfo.class.getClassLoader());
            Bundle playbackStreams = iin.getBundleExtra("bundle");
            parm.playbackstream1 = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream1");
            parm.playbackstream2 = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream2");
        }
        else {

            // Mode 100 receives no stream bundle, so two identical StreamInfo objects are built
            // from the unit's encoding type, and loginOK later selects one of them.
            parm.playbackstream1 = new StreamInfo((byte) 1, (byte) parm.getEncType(), 30, (byte) 5, (byte) 7,
                    (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
            parm.playbackstream2 = new StreamInfo((byte) 1, (byte) parm.getEncType(), 30, (byte) 5, (byte) 7,
                    (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");

        }

        // -1 when the extra is absent; loginOK uses it as the start second.
        playTime = iin.getIntExtra("playTime", -1);
        playTime_msec = iin.getShortExtra("playTime_msec", (short) 0);

        //하나만 띄우기..
        cnt_channel = 1;

        parm.frameRate = 30;
        parm.channelNum = iin.getIntExtra("channelNum", 1);
        parm.monNum = 1;

        // With cnt_channel 1 and channel 4: connection 4, PTZ 5, playback 3 and control 5.
        parm.connectionNumber = parm.channelNum;
        parm.ptz_connectionNumber = parm.channelNum + cnt_channel;
        parm.pb_connectionNumber = 1 + (cnt_channel * 2);
        parm.control_connectionNumber = 3 + (cnt_channel * 2);

        // The range menu is prepared before setLayout, because the seek bar built there reads
        // seek_range. Index 7 gives a 24-hour bar from midnight, without redraw since the views do
        // not exist yet.
        initializeRangeMenu();
        changeSeekRange(7, false);

        // cnt_channel was set to 1 just above, so the single layout branch is the one taken.
        if (cnt_channel == 1) {
            division = 1;
            if (channel_picker == 100) // 녹화영상
                play_mode = 34;

            setLayout(30);
            bReconnect = true;
            // Does nothing when no session exists yet.
            DisconnectAll();
            src1 = null;
            dst1 = null;

            String channelText = mypoint.getString(R.string.Channel_) + parm.channelNum;
            myTV.setText(channelText);
        } else {
            Log.d("WebEye_ActPlayback", "Playback prevents Multichannel");

            setLayout(40);
            String channelText = mypoint.getString(R.string.Channel_) + parm.channelNum + "-";
            myTV.setText(channelText);
        }

        //get current resolution.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Display size is captured once here and again in dZoomInit.
        display = wm.getDefaultDisplay();
        display_width = display.getWidth();
        display_height = display.getHeight();

        // The placeholder bitmap depends on the package name; only one variant looks up
        // imgview_single and hides it.
        if(Utility.this_pkname.equals("WG_KPS")) {
            loading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);

            imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
            imgview_single.setVisibility(View.GONE);
        } else {
            loading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
        }

        // load the capture sound in the background
        if (sound_id == -1) {
            // The sound loads off the UI thread; until it completes, sound_id stays -1. pool is
            // static and shared by every instance.
            Thread background = new Thread(new Runnable() {
                public void run() {
                    sound_id = pool.load(ChannelPickerB_Playback_Single.this, R.raw.sound_camera, 1);
                }
            });
            background.start();
        }

        // Registers for app-wide foreground and background events delivered to onStateChanged;
        // onDestroy removes the observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.d("tag_lc","targetState : " + event.getTargetState() + " event : " + event);
        // When the whole app goes to the background, Utility.bFingerState is cleared; onResume
        // sets it again when it opens the fingerprint screen.
        if(event == Lifecycle.Event.ON_STOP) {
            Utility.bFingerState = false;
            Log.d("tag_lc","앱이 백그라운드로 전환");
        } else if(event == Lifecycle.Event.ON_START) {
            Log.d("tag_lc","앱이 포그라운드로 전환");
        }
    }

    protected void onRestart() {
        super.onRestart();
        Log.d("WebEye_ActPlayback", "onRestart");
    }

    /**
     * Mode 100 shows a loading dialog on the first resume and restarts P2P discovery. Other modes
     * may open StartTabView for fingerprint authentication and then reconnect directly, reusing
     * the saved surface when the VideoManager still holds one, or else creating the manager so its
     * surface callback starts the session.
     */
    protected void onResume() {
        super.onResume();
        Log.d("WebEye_ActPlayback", "onResume");

        // A resume counts as returning to playback, and disconnect messages may reconnect again.
        is_sub_view = false;
        bReconnect = true;

        // bDiscover is forced to false first, so the check below always takes the discovery branch
        // from here.
        if (channel_picker == 100) {
            LayerWespEnum.bDiscover = false;
            Utility.bListBackPress = false;
            if(!LayerWespEnum.bDiscover) {
                if(channelPickerFirstTime) {
                    ChannelPickerB_Playback_Single.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog appears only on the first resume; the timer below
                            // dismisses it once discovery has finished.
                            mProgressDialog = ProgressDialog.show(ChannelPickerB_Playback_Single.this, "", "loading ... ", true);
                            mProgressDialog.setCancelable(true);
                            // After 2 s the dialog closes if discovery is done; otherwise a wait
                            // message is queued 1 s later, and handleWaitMessage closes the dialog
                            // only if readyToGo is set by then.
                            waitingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                            if(readyToGo)
                                                mProgressDialog.dismiss();
                                            else
                                                waitingHandler.sendEmptyMessageDelayed(0, 1000);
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
            }
            else {
                if (use_hw_decoder != 0) {
                    //reconnect
                    startService(parm);
                    displayImage(null, false, parm.channelNum);
                } else {
                    try {
                        if (videoView != null && videoView.mSavedSurfaceTexture != null)
                            startService(parm, new Surface(textureView1.getSurfaceTexture()));
                        else
                            setupTextureView();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // When fingerprint authentication applies, StartTabView is opened on top; the
            // reconnect below still runs.
            if (Utility.isFingerAuth(mypoint)) {
                Utility.bFingerState = true;
                Intent intent = new Intent(mypoint, StartTabView.class);
                intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                startActivity(intent);
            }

            if (use_hw_decoder != 0) {
                //reconnect
                startService(parm);
                displayImage(null, false, parm.channelNum);
            } else {
                try {
                    if (videoView != null && videoView.mSavedSurfaceTexture != null)
                        startService(parm, new Surface(textureView1.getSurfaceTexture()));
                    else
                        setupTextureView();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the connection parameters through Utility when the user leaves the activity, for
     * example with the Home button.
     */
    protected void onUserLeaveHint() {
        Utility.saveParamToFile(this, this.parm);
        Log.d("WebEye_ActPlayback", "Home Button Touch");
        super.onUserLeaveHint();
    }

    /**
     * Restores the normal layout, blocks reconnects, ends the session and frees the bitmaps;
     * onResume rebuilds the session afterwards. Each bitmap is recycled under its own lock, the
     * same lock the drawing code takes.
     */
    @Override
    protected void onPause() {
        try {
            MaximumWindow(true);
            // Cleared before DisconnectAll so that disconnect messages caused by the teardown do
            // not reconnect.
            bReconnect = false;
            DisconnectAll();
            setAiClose();

            if(image!=null){
                if(image!=null){
                    synchronized (image) {
                        image.recycle();
                        image = null;
                    }
                }
            }

            if(scaled_loading != null){
                if(scaled_loading != null){
                    synchronized (scaled_loading) {
                        scaled_loading.recycle();
                        scaled_loading = null;
                    }
                }
            }

            if(zoomed_image!=null){
                if(zoomed_image!=null){
                    synchronized (zoomed_image) {
                        zoomed_image.recycle();
                        zoomed_image = null;
                    }
                }
            }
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

    protected void onStop() {
        super.onStop();
    }

    /**
     * Deletes e-mailed snapshots and unregisters both observers. In mode 100 it also ends the
     * session and shuts down the shared LayerP2P discovery while holding its lock.
     */
    protected void onDestroy(){
        DeleteEmailFile();
        getContentResolver().unregisterContentObserver(rotationObserver);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if(channel_picker == 100) {
            DisconnectAll();
            synchronized(LayerP2P.getInstance()) {
                LayerP2P.getInstance().Deinitialize("PB onDestroy");
                LayerWespEnum.bDiscover = false;
            }
        }
        super.onDestroy();
    }








	/**
	 * Called when the calendar closes. Selection 1 means a day was picked: as in mDateSetListener,
	 * it stores that day (with the old hour and minute in playback_time_temp) and opens the time
	 * picker. Other selections only close the dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		gsCalendarDlg gsCal = (gsCalendarDlg) dialog;
		gsCal.getTime();
		int what = gsCal.getSelect();
		Calendar tempCalendar = gsCal.getCalendar();
		if (what == 1)
		{
			if (nCheck != 0)
				return;
			nCheck = 1;

			Date date = new Date(tempCalendar.get(Calendar.YEAR) - 1900, tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE), playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date date2 = new Date(tempCalendar.get(Calendar.YEAR) - 1900, tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE));

			playback_time_temp.setTime(date);
			playback_time.setTime(date2);

			Log.e("WebEye_ActPlayback", "onTime TIME = " + playback_time.getTimeInMillis());
			// time picker dialog
			showDialog(2);

		}
		// The flags are reset here whatever the selection was.
		gsCal.cancel();
		isCalenderOn = false;
		tempDialog = null;
	}

	/**
	 * Stops audio first. Mode 3 returns RESULT_CANCELED to its caller; modes 1, 2 and 200 use the
	 * default back behaviour; every other mode finishes.
	 */
	@Override
	public void onBackPressed() {
		removeAudio();
		switch (channel_picker) {
		case 1:
			super.onBackPressed();
			break;
		case 2:
			super.onBackPressed();
			break;
		case 3:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 200:
			super.onBackPressed();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Runs before each showDialog: it relabels the positive button, re-arms nCheck so the next
	 * selection counts, and presets the picker from playback_time for the date or
	 * playback_time_temp for the time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				/* log type dialog: nothing to prepare */
				break;
	
			case 1:
				{
					DatePickerDialog dateDlg = (DatePickerDialog) dialog;
	
					if (dateDlg.getButton(DatePickerDialog.BUTTON_POSITIVE) != null)
						dateDlg.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
					nCheck = 0;
					dateDlg.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DATE));
				}
				break;
	
			case 2:
				{
					TimePickerDialog timeDlg = (TimePickerDialog) dialog;
					if (timeDlg.getButton(TimePickerDialog.BUTTON_POSITIVE) != null)
						timeDlg.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
					nCheck = 0;
					timeDlg.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
				}
				break;
			default:
				{
			        break;
				}
		}
	}

	// dialog ids: 0 log type, 1 date picker, 2 time picker
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Choosing an entry opens ActPlaybackLog with the connection credentials and the chosen
		// log type. For win_dvr 2, entry 1 is refused, and entry 0 is refused for two specific
		// magicNum pairs.
		case 0:

			dialog = new AlertDialog.Builder(mypoint)
					.setItems(R.array.logtype,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (parm.win_dvr == 2 && which == 1) {
										Toast.makeText(getApplicationContext(),
												R.string.Not_Supported,
												Toast.LENGTH_LONG).show();
										return;
									} else if (parm.win_dvr == 2 && which == 0) {
										if (parm.magicNum != null
												&& parm.magicNum[2] == 0x103D
												&& parm.magicNum[3] == 0xE8) {

											Toast.makeText(
													getApplicationContext(),
													R.string.Not_Supported,
													Toast.LENGTH_LONG).show();
											return;
										}
										if (parm.magicNum != null
												&& parm.magicNum[2] == 0x1040
												&& parm.magicNum[3] == 0xEB) {

											Toast.makeText(
													getApplicationContext(),
													R.string.Not_Supported,
													Toast.LENGTH_LONG).show();
											return;
										}
									}
									String[] logtype = getResources()
											.getStringArray(R.array.logtype);
									Intent intnt = new Intent(mypoint, ActPlaybackLog.class);
									intnt.putExtra("bssluse", parm.bSSL);
									intnt.putExtra("add_ip", parm.address);

									intnt.putExtra("add_port",
											Integer.toString(parm.port));
									intnt.putExtra("add_id", parm.username);
									intnt.putExtra("add_pw", parm.password);
									intnt.putExtra("win_dvr", parm.win_dvr);
									intnt.putExtra("serial", parm.serial);
									intnt.putExtra("add_action", logtype[which]);
									startActivity(intnt);
								}
							}).create();
			return dialog;

		// A 12-hour time picker. Cancel, the negative button and the back key all set nCheck to 1,
		// so a late onTimeSet is ignored; removeDialog discards the instance so the next
		// showDialog builds a new one.
		case 2:

			dialog = new TimePickerDialog(this, mTimeSetListener,
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE), false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
					nCheck = 1;
					removeDialog(2);
				}
			});
			((TimePickerDialog) dialog).setButton(
					TimePickerDialog.BUTTON_NEGATIVE,
					getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nCheck = 1;
							removeDialog(2);
						}
					});

			dialog.setOnKeyListener(new TimePickerDialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int key,
						KeyEvent event) {
					if (key == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					return false;
				}
			});

			break;

		// Date picker with the same cancel handling as the time picker; the negative button uses
		// TimePickerDialog's constant, which has the same value since both inherit it from
		// DialogInterface.
		case 1:

			dialog = new DatePickerDialog(this, mDateSetListener,
					playback_time.get(Calendar.YEAR),
					playback_time.get(Calendar.MONTH),
					playback_time.get(Calendar.DATE));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
					nCheck = 1;
					removeDialog(1);
				}
			});

			((DatePickerDialog) dialog).setButton(
					TimePickerDialog.BUTTON_NEGATIVE,
					getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nCheck = 1;
							removeDialog(1);
						}
					});

			dialog.setOnKeyListener(new DatePickerDialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int key,
						KeyEvent event) {
					if (key == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					return false;

				}
			});
			break;

		default:
			return null;
		}
		return dialog;
	}

	/**
	 * Handles rotation inside the activity. It resets the AI strip, re-pads the texture view,
	 * re-initializes zoom on the SurfaceView path, redraws a paused frame after 500 ms and reopens
	 * an open calendar.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		bAiOrientationChange = true;
		setAiScroll(newConfig.orientation);
		if (use_hw_decoder == 0) {
			// Orientation 1 is portrait. Coming back from a landscape start, the re-pad is posted
			// 300 ms later as MSG_CHANGE_ORIENTATION; other changes re-pad at once.
			if (bLandscape && newConfig.orientation == 1) {
				Message msg1 = handler.obtainMessage();
				msg1.arg1 = 152;
				msg1.arg2 = 0;
				handler.sendMessageDelayed(msg1, 300);
				bLandscape = false;
			} else
				changeTextureViewSize(videoLayout1, newConfig.orientation);
		} else {
			if (is_zoomed) {
				dZoomInit();

			}
		}

		// While paused no new frame arrives, so the still frame is redrawn through MSG_REDRAW.
		if (play_mode == 35) {
			Message msg1 = handler.obtainMessage();
			msg1.arg1 = 11;

			handler.sendMessageDelayed(msg1, 500);
		}

		// Without an open calendar, the call ends here.
		if (isCalenderOn == false) {
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActPlayback", "onConfigurationChanged " + newConfig.orientation);
			return;
		} else if (tempDialog != null) {
			// reopen the calendar so it is laid out for the new orientation
			autoCalendarRefresh = true;
			// Cancelling fires the calendar's cancel listener, which sees autoCalendarRefresh and
			// keeps isCalenderOn; clicking btn5 then opens it again.
			tempDialog.cancel();
			btn5.performClick();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Frees the current frame and paints the SurfaceView black. It uses holder1, so it belongs to
	 * the SurfaceView path; the frame is released even when the canvas cannot be locked.
	 */
	private void clearImageView() {
		drawCanvas = holder1.lockCanvas();
		if (image != null) {
			image.recycle();
			image = null;
		}

		if (drawCanvas == null) {
			Log.e("WebEye_ActPlayback", "lockCanvas fail");
			return;
		}
		drawCanvas.drawColor(Color.BLACK);
		holder1.unlockCanvasAndPost(drawCanvas);
	}

	/**
	 * menuRange is created only once, but the items are added on each call; onCreate is the only
	 * caller. Action ids 1–7 match the cases in changeSeekRange.
	 */
	private void initializeRangeMenu() {
		if (menuRange == null)
			menuRange = new QuickAction(this, 1);
		ActionItem quickAction1 = new ActionItem(1, "5m", null);
		menuRange.addActionItem(quickAction1);
		ActionItem quickAction2 = new ActionItem(2, "10m", null);
		menuRange.addActionItem(quickAction2);
		ActionItem quickAction3 = new ActionItem(3, "30m", null);
		menuRange.addActionItem(quickAction3);
		ActionItem quickAction4 = new ActionItem(4, "1h", null);
		menuRange.addActionItem(quickAction4);
		ActionItem quickAction5 = new ActionItem(5, "6h", null);
		menuRange.addActionItem(quickAction5);
		ActionItem quickAction6 = new ActionItem(6, "12h", null);
		menuRange.addActionItem(quickAction6);
		ActionItem quickAction7 = new ActionItem(7, "24h", null);
		menuRange.addActionItem(quickAction7);

		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	/**
	 * Sets the bar width in seconds. Ranges below 24 h give a window centred on img_time; 24 h
	 * stores seek_start_time 0, meaning midnight to midnight. Unknown ids give a range of 0.
	 */
	private void changeSeekRange(int menuIndex, boolean redraw) {
		String range_text = "";
		switch (menuIndex) {
		case 1:
			seek_range = 300;
			range_text = "5m";
			break;
		case 2:
			seek_range = 600;
			range_text = "10m";
			break;
		case 3:
			seek_range = 1800;
			range_text = "30m";
			break;
		case 4:
			seek_range = 3600;
			range_text = "1h";
			break;
		case 5:
			seek_range = 21600;
			range_text = "6h";
			break;
		case 6:
			seek_range = 43200;
			range_text = "12h";
			break;
		case 7:
			seek_range = 86400;
			range_text = "24h";
			break;
		default:
			seek_range = 0;
			break;
		}

		// For 1 h and an img_time of T ms, the window starts at T - 1,800,000 ms and ends at T +
		// 1,800,000 ms.
		if (menuIndex < 7) {
			// range centered on the current image time
			seek_start_time = img_time
					- (seek_range * 1000l / 2);
		} else {
			// 24h: the whole day, 00:00:00 ~ 23:59:59
			seek_start_time = 0;
		}

		// Without redraw only the fields change; onCreate uses that because the views do not exist
		// yet.
		if (redraw) {
			mySeekbar.setMax((int) seek_range);

			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(range_text);

			setSeekRangeText();
		}

	}

	/**
	 * Moves the window forward by its full width once playback passes its end; a 10 m window moves
	 * by 600,000 ms. The label update is posted to the UI thread.
	 */
	private void changeNextTimeRange() {
		seek_start_time += (seek_range * 1000);

		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	/**
	 * Moves the window back by its full width once playback falls before its start.
	 */
	private void changePrevTimeRange() {
		seek_start_time -= (seek_range * 1000);

		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	/**
	 * A start of 0 means the whole-day bar, labelled from 00:00:00 to 23:59:59.
	 */
	private void setSeekRangeText() {
		if (seek_start_time == 0) {
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
		} else {
			Date start = new Date(seek_start_time);
			Date end = new Date(seek_start_time + (seek_range * 1000));

			Calendar start_time = Calendar.getInstance();
			Calendar end_time = Calendar.getInstance();

			start_time.setTime(start);
			end_time.setTime(end);

			textStart.setText(String.format("%02d:%02d:%02d",
					start_time.get(Calendar.HOUR_OF_DAY),
					start_time.get(Calendar.MINUTE),
					start_time.get(Calendar.SECOND)));
			
			textEnd.setText(String.format("%02d:%02d:%02d",
					end_time.get(Calendar.HOUR_OF_DAY),
					end_time.get(Calendar.MINUTE),
					end_time.get(Calendar.SECOND)));
		}
	}

	/**
	 * Re-applies the current stream, chosen by currentStream, with the given service type.
	 */
	public void streamReset(int serviceType) {
		if (currentStream == 0) {
			streamChange(parm.playbackstream1, serviceType);
		} else {
			streamChange(parm.playbackstream2, serviceType);
		}
	}

	////////////////////// play control function ////////////////////////////////

	public void btnBottom1(View v) { // rew
		// While playing, moves playspeed one slot toward reverse, clamped to 0–6, so any forward
		// speed first becomes -1x (index 6), and further taps give -2x, -4x up to -64x. Reaching
		// -1x drops the queued frames. While paused, the frame one second earlier is requested.
		if (play_mode == 34) {
			int[] speedIndex = new int[] { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			if ((playspeed - 1) < 0)
				playspeed = 0;
			else
				playspeed = playspeed - 1;
			if (playspeed >= 7)
				playspeed = 6;
			int speedvalue = speedIndex[playspeed];

			str_speed = speedvalue + "";

			if (speedvalue == -1)
				layerPlaybackCtrl.clearQueue();

			audioOnCheck(true);
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode,
					false, speedvalue);

		} else if (play_mode == 35) {
			// Stepping back while paused discards the queue and requests the position one second
			// before the current frame.
			layerPlaybackCtrl.mPlayMode = 0;

			// 이전 화면 Save 버퍼 비움
			layerPlaybackCtrl.preserveQueue(false);
			layerPlaybackCtrl.clearQueue();

			layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) - 1;
			layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
			setLayout(30);
			layerPlaybackCtrl
					.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);

			Log.e("WebEye_ActPlayback", "req backward one");
		}
	}

	/**
	 * Toggles between play and pause. Pausing (34 to 35) sets mode 0 and playTime 0. Resuming (35
	 * to 34) restarts at 1x from the shown frame's position, or with playTime 0 when the decoder
	 * still holds queued frames.
	 */
	public void btnBottom2(View v) { // play
		if (play_mode == 34) {

			layerPlaybackCtrl.binit = false;
			play_mode = 35;
			layerPlaybackCtrl.mPlayMode = 0;
			layerPlaybackCtrl.playTime = 0;

			setLayout(30);

			layerPlaybackCtrl.preserveQueue(false);
			audioOnCheck(true);
			layerPlaybackCtrl
					.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
		} else if (play_mode == 35) {

			play_mode = 34;
			layerPlaybackCtrl.mPlayMode = 1;
			// The single channel's decoder sits at index onepage_ch_count - 1, which is 0.
			if (layerPlaybackCtrl.image_decoder[(layerPlaybackCtrl.onepage_ch_count - 1)] != null) {
				if (layerPlaybackCtrl.image_decoder[layerPlaybackCtrl.onepage_ch_count - 1]
						.QueueSize() > 0)
					layerPlaybackCtrl.playTime = 0;
				else {
					layerPlaybackCtrl.playTime = (int) (img_time / 1000);
					layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
				}
			} else {
				layerPlaybackCtrl.playTime = (int) (img_time / 1000);
				layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
			}
			int speedValue;
			// Resuming always returns to index 7, normal forward speed.
			playspeed = 7;
			int[] speedIndex = new int[] { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			speedValue = speedIndex[playspeed];

			str_speed = speedValue + "";

			setLayout(30);

			layerPlaybackCtrl.preserveQueue(false);

			audioOnCheck(true);

			layerPlaybackCtrl.sendVideoRequestBody(
					layerPlaybackCtrl.mPlayMode, false, speedValue);
		}
	}

	/**
	 * While playing, moves playspeed one slot toward fast forward, clamped to 7–13: from -4x
	 * (index 4) the next tap gives 1x, and from 2x (index 8) it gives 4x. While paused, the frame
	 * one second later is requested, after dropping any queued frames.
	 */
	public void btnBottom3(View v) { // ffw
		if (play_mode == 34) {
			int speedValue;
			int[] speedIndex = new int[] { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			if ((playspeed + 1) > 13)
				playspeed = 13;
			else
				playspeed = playspeed + 1;
			if (playspeed <= 6)
				playspeed = 7;
			speedValue = speedIndex[playspeed];

			str_speed = speedValue + "";

			// Returning to 1x drops frames queued at the previous speed.
			if (speedValue == 1)
				layerPlaybackCtrl.clearQueue();

			audioOnCheck(true);

			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, speedValue);
		} else if (play_mode == 35) {

			layerPlaybackCtrl.preserveQueue(false);
			if (layerPlaybackCtrl.image_decoder[(layerPlaybackCtrl.onepage_ch_count - 1)] != null) {
				if (layerPlaybackCtrl.image_decoder[(layerPlaybackCtrl.onepage_ch_count - 1)]
						.QueueSize() > 0) {
					// frames are still queued: drop them first
					layerPlaybackCtrl.mPlayMode = 0;
					layerPlaybackCtrl.clearQueue();

					// 다시 한번 보내고..
					layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) + 1;
					layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
					layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
				} else {
					// IDLE 상태. 다시한번 보낸다,
					layerPlaybackCtrl.mPlayMode = 0;
					layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) + 1;
					layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
					layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
				}
			} else {
				layerPlaybackCtrl.mPlayMode = 0;
				layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) + 1;
				layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
				layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			}
		}
		// The bar images are refreshed for the current play_mode after either branch.
		setLayout(30);
	}

	/**
	 * With use_hw_decoder 0 the picture is read back from the texture view; otherwise the stored
	 * bitmap is saved.
	 */
	public void btnBottomShot(View v) { // snapshot
		if (use_hw_decoder == 0) // hw
			createExternalStoragePublicPictureHwdecode(true);
		else
			createExternalStoragePublicPicture(true); // sw
	}








	

	/**
	 * Stops audio and the session. Mode 2 then only shows a toast and stays open. Mode 100 opens
	 * ChannelPickerB_Single for win_dvr 3 and otherwise finishes. Modes 1, 3 and 200 return to the
	 * channel picker with the connection details and both playback streams, clearing the
	 * activities above it.
	 */
	public void btnBottom4(View v)
	{
		removeAudio();
		if (layerPlaybackCtrl != null) {
			layerPlaybackCtrl.onDisconnect();
			layerPlaybackCtrl = null;
		}

		if (channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		} else if (channel_picker == 100) {
			Intent intent = null;
			if (parm.win_dvr == 3) {
				intent = new Intent(mypoint, ChannelPickerB_Single.class);
			}
			if (intent == null) {
				finish();
				return;
			}

			intent.putExtra("bssluse", parm.bSSL);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("channelNum", parm.channelNum);
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
			intent.putExtra("channel_picker", 100);
			intent.putExtra("bLandScape",bLandscape);
			if (parm.magicNum != null) {
				intent.putExtra("add_magic", parm.magicNum);
			} else {
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			startActivity(intent);
			finish();
		} else {

			if ((channel_picker == 1) || (channel_picker == 3) || (channel_picker == 200)) {
				// load previous activity
				Intent intent;
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					intent = new Intent(this, ChannelPicker_MartEye.class);
				} else {
					intent = new Intent(this, ChannelPickerB.class);
				}
				intent.putExtra("bssluse", parm.bSSL);
				intent.putExtra("add_alias", parm.alias);
				intent.putExtra("add_ip", parm.address);
				intent.putExtra("add_port", Integer.toString(parm.port));
				intent.putExtra("add_id", parm.username);
				intent.putExtra("add_pw", parm.password);

				intent.putExtra("win_dvr", parm.win_dvr);
				intent.putExtra("add_serial", parm.serial);
				intent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
				intent.putExtra("channel_enable", channel_enable);
				intent.putExtra("channel_picker", 1);

				Bundle b = new Bundle();
				b.putParcelable("playbackStream1", parm.playbackstream1);
				b.putParcelable("playbackStream2", parm.playbackstream2);
				intent.putExtra("bundle", b);

				intent.putExtra("channelNum", parm.channelNum);
				intent.putExtra("bLandScape",bLandscape);
				if(parm.magicNum != null){
					intent.putExtra("add_magic", parm.magicNum);
				}else {
					WebEye.NSLog.w("Listener", "magic number is null");
				}

				intent.putExtra("startFlag", 1);
				// With CLEAR_TOP an existing channel picker instance in the task is brought
				// forward instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Opens the calendar of recorded days from the session's monLog, sized to leave out the
	 * navigation bar. img_time starts at 0, so the check passes before the first frame too; an
	 * empty log shows a toast instead.
	 */
	public void btnBottom5(View v)
	{
		int play_mode = this.play_mode;

		if (img_time >= 0) {
			//calendar
			if (layerPlaybackCtrl.monLog.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
				return;
			}

			// shrink the calendar dialog by the navigation bar size
			int this_height = -1;
			int this_width = -1;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int displayHeight = dm.heightPixels;
				int displayWidth = dm.widthPixels;

				getWindowManager().getDefaultDisplay().getRealMetrics(dm);
				int h = dm.heightPixels;
				int w = dm.widthPixels;
				// Example: real metrics 1080x2340 and usable 1080x2208 give a bar height of 132
				// and width 0, so the dialog becomes 1014 wide and 2076 high.
				if(h !=displayHeight || w!=displayWidth){
					int navibarheight = h-displayHeight;
					int navibarwidth = w-displayWidth;

					if(navibarwidth ==0){
						this_height = displayHeight -navibarheight ;
						this_width = displayWidth-navibarheight/2;
					}else{
						this_height = displayHeight -navibarwidth ;
						this_width = displayWidth-navibarwidth/2;
					}
				}
			}
			nCheck = 0;
			gsCalendarDlg tempView1 = new gsCalendarDlg(this, layerPlaybackCtrl.monLog, this_width, this_height);
			tempView1.setOnDismissListener(mypoint);
			tempView1.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(final DialogInterface dialog) {


					if(!autoCalendarRefresh){
						isCalenderOn = false;
					}else{
						autoCalendarRefresh = false;
					}
				};
			});

			tempView1.show();

			tempDialog = tempView1;
			isCalenderOn = true;
		}else{
			Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Navigates back by mode: 1 acts like the back key, 2 and 200 finish, 3 opens
	 * ChannelPickerB_Single in mode 100 for win_dvr 3 (otherwise finishes), and 100 sets
	 * Utility.bListBackPress before finishing.
	 */
	public void btnDivision(View v)
	{
		switch (channel_picker) {
			case 1:
				onBackPressed();
				break;
			case 2:
				finish();
				break;
			case 3: {
				Intent intent = null;
				if (parm.win_dvr == 3) {
					intent = new Intent(mypoint, ChannelPickerB_Single.class);
				}
				if (intent == null) {
					finish();
					break;
				}
				intent.putExtra("bssluse", parm.bSSL);
				intent.putExtra("add_alias", parm.alias);
				intent.putExtra("add_ip", parm.address);
				intent.putExtra("add_port", Integer.toString(parm.port));
				intent.putExtra("add_id", parm.username);
				intent.putExtra("add_pw", parm.password);
				intent.putExtra("win_dvr", parm.win_dvr);
				intent.putExtra("add_serial", parm.serial);
				intent.putExtra("channelNum", parm.channelNum);
				intent.putExtra("channel_enable", channel_enable);
				intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
				intent.putExtra("channel_picker", 100);
				if(parm.magicNum != null){
					intent.putExtra("add_magic", parm.magicNum);
				}else {
					WebEye.NSLog.w("Listener", "magic number is null");
				}
				startActivity(intent);
				finish();
			}
			break;
			case 100:
				Utility.bListBackPress = true;
				finish();
				break;
			case 200:
				finish();
				break;
		}
	}

	/**
	 * Shows the stream choice bar in place of the title and bottom bars.
	 */
	public void btnStream(View v)
	{
		setLayout(31);
	}

	/**
	 * Takes effect on the next label refresh in FillChannelText and getChannelName.
	 */
	public void btnOsd(View v)
	{
		if(bOsd)
			bOsd = false;
		else
			bOsd = true;
	}

	/**
	 * is_sub_view marks that another screen is opened from here; onResume clears it.
	 */
	public void btnLog(View v)
	{
		is_sub_view = true;
		showDialog(0);
	}

	/**
	 * Switches to the first stream only when it is not already current, then returns to the normal
	 * layout.
	 */
	public void btnEncType1(View v)
	{

		if (currentStream != 0) {
			currentStream = 0;
			streamChange(parm.playbackstream1, layerPlaybackCtrl.mPlayMode);
		}

		btnStreamCancel(null);
	}

	public void btnEncType2(View v)
	{

		if (currentStream != 1) {
			currentStream = 1;

			streamChange(parm.playbackstream2, layerPlaybackCtrl.mPlayMode);
		}

		btnStreamCancel(null);
	}

	/**
	 * On the TextureView path a third stream is refused with a dialog; otherwise the stream bar
	 * just closes.
	 */
	public void btnEncType3(View v){
		if(use_hw_decoder == 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mypoint);

			dialogBuilder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialogBuilder.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
			dialogBuilder.show();
			return;
		}
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v)
	{
		setLayout(30);
	}

	/**
	 * Stream 0 selects the first playback stream and any other number the second, restarted with
	 * service type 0.
	 */
	public void setStreamInfo(int streamNum)
	{
		if (streamNum == 0) {
			streamChange(parm.playbackstream1, 0);
		} else {
			streamChange(parm.playbackstream2, 0);
		}
	}

	/**
	 * Without a second stream the button shows high and is disabled; otherwise it names the
	 * current stream.
	 */
	private void setStreamBtnTxt()
	{
		Button btnStream = (Button) findViewById(R.id.btnstream);
		encTypeBtn[0].setText(R.string.Stream_high);
		encTypeBtn[1].setText(R.string.Stream_low);
		if (!hasSecondStream) {
			btnStream.setText(R.string.Stream_high);
			btnStream.setEnabled(false);
		} else {
			btnStream.setEnabled(true);
			if (currentStream == 1) {
				btnStream.setText(R.string.Stream_low);
			} else {
				btnStream.setText(R.string.Stream_high);
			}
		}
	}

	// seconds of the day of img_time, counted from seek_start_time when it is set
	private int setSeekbarTimeValue()
	{
		// A frame at 14:30:15 gives 52215 s; with a 1 h window starting at 14:00:00, that becomes
		// 52215 - 50400 = 1815.
		Date date = new Date(img_time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		if (seek_start_time != 0) {
			Date startDate = new Date(seek_start_time);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startDate);
			seconds -= startCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + startCal.get(Calendar.MINUTE) * 60 + startCal.get(Calendar.SECOND);
		}
		return seconds;
	}

	/**
	 * Each button is checked for null because setLayout assigns them only for the single layout.
	 */
	private void enablePlayButtons(boolean bEnable)
	{
		if (btn1 != null) {
			btn1.setEnabled(bEnable);
		}
		if (btn2 != null) {
			btn2.setEnabled(bEnable);
		}
		if (btn3 != null) {
			btn3.setEnabled(bEnable);
		}
		if (btn4 != null) {
			btn4.setEnabled(bEnable);
		}
		if (btn5 != null) {
			btn5.setEnabled(bEnable);
		}
	}












	










	/**
	 * Works in two stages. When the tens digit differs from layout_mode's, it builds the content
	 * view and rebinds every widget and listener; then, for one channel, it shows or hides the
	 * bars according to the full mode. Returns false only for an unknown tens digit.
	 */
	private boolean setLayout(int mode) {
		// layout_mode starts at -1, and -1/10 is 0, so the first call always builds the view.
		if(layout_mode / 10 != mode / 10) { //for change layout
			switch(mode/10){
			case 3:
				setContentView(R.layout.channel_picker_b_playback_single);
				stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
				singleTitleBar =(LinearLayout) findViewById(R.id.single_title_layout);

				stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
				
				btndivision = (ImageButton) findViewById(R.id.btndivision);
				btnstream = (Button) findViewById(R.id.btnstream);

				btnRange = (Button) findViewById(R.id.btnRange);

				btnRotation = (ImageButton) findViewById(R.id.btnRotation);
				textStart = (TextView)findViewById(R.id.textView1);
				textEnd = (TextView)findViewById(R.id.textView2);
				
				// A tap on the rotate button is marked so requestOrientationChange can explain a
				// refusal.
				btnRotation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bRotationClick = true;
						requestOrientationChange();
					}
				});

				// The range button toggles the range menu.
				btnRange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!menuRange.IsShow()) {
							menuRange.show(v);
						} else {
							menuRange.close();
						}
					}
				});
				
				encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
				encTypeBtn[2].setVisibility(View.GONE);
				
				// The current-time bubble stays hidden until the thumb is dragged.
				currentTimeTextView = (TextView)findViewById(R.id.textCurrentTime);
				currentTimeTextView.setVisibility(View.GONE);
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				mySeekbar.setMax((int)seek_range);
				int maxVal = setSeekbarTimeValue();
				mySeekbar.setProgress(maxVal);
				setSeekRangeText();
				// onProgressChanged turns the thumb position into a time of day;
				// onStopTrackingTouch applies it to the current frame's date and seeks there, as
				// mTimeSetListener does.
				mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int current_speed = 7;
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.GONE);

						// The date comes from the current frame, so only the time of day changes.
						Date date = new Date(img_time);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						
						cal.set(Calendar.HOUR_OF_DAY,targetHour);
						cal.set(Calendar.MINUTE, targetMinute);
						cal.set(Calendar.SECOND, targetSecond);

						// Only accept a target time that lies in the past
						long tempTime = cal.getTimeInMillis();
						// Targets within the last second or in the future leave img_time
						// unchanged, and the request then goes to the current frame's position.
						long checkTime = System.currentTimeMillis() - (1000);
						if(tempTime < checkTime) {
							img_time = tempTime;
						}

						Log.v("WebEye_ActPlayback", "onTime["+img_time+"]");
						layerPlaybackCtrl.playTime = (int)(img_time/1000);
						layerPlaybackCtrl.mplayTime = (int)(img_time%1000);

						if(play_mode == 34){
							layerPlaybackCtrl.mPlayMode = 1;	
						}
						else 	if(play_mode == 35){
							layerPlaybackCtrl.mPlayMode = 0;	
						}
						// The seek is sent at speed 1.
						layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, 1);

						mySeekbar.setProgress(setSeekbarTimeValue());

						// While playing, the old queue is dropped and the next frame clears the
						// view; while paused, the view is cleared at once.
						if(play_mode == 34){
							layerPlaybackCtrl.preserveQueue(false);
							layerPlaybackCtrl.clearQueue();
							bClearView = true;
						}
						else if(play_mode == 35){

							layerPlaybackCtrl.clearQueue();

							if(use_hw_decoder != 0) {
								clearImageView();
							}
							else {
								clearSurface(textureView1.getSurfaceTexture());
							}
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.VISIBLE);
						String inputString;

						// On the whole-day bar the progress is seconds since midnight: 3725 shows
						// as 01:02:05.
						if(seek_start_time == 0) {
							int i32CurrentVal = mySeekbar.getProgress();
							int HH = i32CurrentVal / 3600;
							int MM = (i32CurrentVal % 3600) / 60;
							int SS = i32CurrentVal % 60;
							inputString = String.format("%02d:%02d:%02d", HH,MM,SS);
						}
						else {
							Date date = new Date(seek_start_time+mySeekbar.getProgress()*1000);
							Calendar seek_time = Calendar.getInstance();
							seek_time.setTime(date);

							int HH = seek_time.get(Calendar.HOUR_OF_DAY);
							int MM = seek_time.get(Calendar.MINUTE);
							int SS = seek_time.get(Calendar.SECOND);
							inputString = String.format("%02d:%02d:%02d", HH,MM,SS);
						}
						currentTimeTextView.setText(inputString);
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Otherwise the progress is added as seconds to the window start, so the
						// hours follow the clock even across midnight.
						if(seek_start_time == 0) {
							int i32CurrentVal = mySeekbar.getProgress();
							targetHour = i32CurrentVal /3600; //3600s per 1hour
							targetMinute = (i32CurrentVal %3600)/60;// rest sec per 60s == min
							targetSecond = i32CurrentVal %60;
						}
						else {
							Date date = new Date(seek_start_time+mySeekbar.getProgress()*1000);
							Calendar seek_time = Calendar.getInstance();
							seek_time.setTime(date);

							targetHour = seek_time.get(Calendar.HOUR_OF_DAY);
							targetMinute = seek_time.get(Calendar.MINUTE);
							targetSecond = seek_time.get(Calendar.SECOND);
						}
						String inputString = String.format("%02d:%02d:%02d",targetHour,targetMinute,targetSecond);
						currentTimeTextView.setText(inputString);
					}

				});

				btn1 = (ImageButton) findViewById(R.id.Button01);
				btn2 = (ImageButton) findViewById(R.id.Button02);
				btn3 = (ImageButton) findViewById(R.id.Button03);
				btn4 = (ImageButton) findViewById(R.id.Button04);
				btn5 = (ImageButton) findViewById(R.id.Button05);
				
				// The return button image depends on the UI language.
				String lan = getResources().getConfiguration().locale.getLanguage();
				
				if(lan.compareToIgnoreCase("ko") == 0)
					btn4.setImageResource(R.drawable.btn_pb_live_kr);
				else if(lan.compareToIgnoreCase("ja") == 0)
					btn4.setImageResource(R.drawable.btn_pb_live_jp);
				else
					btn4.setImageResource(R.drawable.btn_pb_live);

				
				// The play buttons stay disabled until loginOK enables them.
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						mypoint.enablePlayButtons(false);
					}
				}));

				imageView1 = (SurfaceView) findViewById(R.id.imageView1);

				textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);
                // Swipes on the video go to swipeCB.
                textureView1.setSwipeCallback(swipeCB);

				videoLayout1 = (FrameLayout)findViewById(R.id.single_video_layout);
				videoLayout1.setVisibility(View.GONE);

				// Touches on the surrounding frame are forwarded to the texture view, so its
				// gestures also work in the padding.
				videoLayout1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return textureView1.onTouch(v,event);
					}
				});


				// SurfaceView path: this activity receives the surface callbacks and draws on
				// holder1.
				if(use_hw_decoder != 0) {
					holder1 = imageView1.getHolder();
					holder1.addCallback(this);

					setRect(parm);

					displayImage(null, false, parm.channelNum);
				}


				// TextureView path: the SurfaceView is hidden and the texture view is shown inside
				// its frame.
				if(use_hw_decoder == 0) {
					imageView1.setVisibility(View.GONE);
					videoLayout1.setVisibility(View.VISIBLE);

					// Runs once after the first measure pass, because changeTextureViewSize needs
					// measured sizes; it then creates the VideoManager, whose surface callback can
					// start playback.
					videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							int nOrientation = getResources().getConfiguration().orientation;

							// A landscape start is applied here, and the padding is computed for
							// landscape straight away.
							if(bLandscape) {
								nOrientation = Configuration.ORIENTATION_LANDSCAPE;
								requestOrientationChange();
							}

							changeTextureViewSize(videoLayout1, nOrientation);
							setupTextureView();
						}
					});

					// For this package name a second header with the division and time texts is
					// shown; otherwise it is hidden.
					if(Utility.this_pkname.equals("WG_MARTEYE")) {
						ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);
						divText = (TextView) findViewById(R.id.text_divText);
						timeText = (TextView) findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";

						divText.setVisibility(View.VISIBLE);
						timeText.setVisibility(View.VISIBLE);
						ChannelPickerHeader2.setVisibility(View.VISIBLE);
					}
					else {
						ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);
						divText = (TextView) findViewById(R.id.text_divText);
						timeText = (TextView) findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";

						divText.setVisibility(View.GONE);
						timeText.setVisibility(View.GONE);
						ChannelPickerHeader2.setVisibility(View.GONE);
					}
				}

				myTV = (TextView) findViewById(R.id.text_montitle);
				// The overlay view is chosen by decoder path.
				if(use_hw_decoder != 0) {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
				}
				else {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayViewHW);
				}
				aiBindingBoxView.setVisibility(View.VISIBLE);


				btnAi = (Button) findViewById(R.id.btnAi);
				// The AI menu is rebuilt together with the layout.
				initializeAiMenu();

				//AI 그리기 시작
				aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
				aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
				aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
				aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
				// The scrollable width is known only after layout, so it is read in a one-time
				// layout listener.
				ViewTreeObserver viewBoxObserver = aiOverlay_scroll.getViewTreeObserver();
				viewBoxObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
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
				btnAudioL = (ImageButton)findViewById(R.id.btnAudioL);
				// Audio counts as not started after a rebuild.
				audio_check = 0;

				// Mode 100 shows a back arrow on the division button.
				if(channel_picker == 100)
					btndivision.setImageResource(R.drawable.btn_arrow_left);

				if(channel_picker == 2) {

					btn4.setEnabled(false);
				}
				break;
			case 4:
				break;
			default:
				WebEye.NSLog.e("WebEye_ActPlayback", "setLayout : wrong argument~!! " + mode);
				return false;
			}
		}

		if(cnt_channel == 1) {
			switch(mode) {
			case 30:
				// The play layout shows the speed buttons and the pause image.
				if(play_mode == 34) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);

					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);

					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);
					if(channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					btn5.setImageResource(R.drawable.btn_timeselector);	
					
					setStreamBtnTxt();
				}
				else if(play_mode == 35) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);

					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);

					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					if(channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);	
					
					setStreamBtnTxt();
				}
				break;

			// The maximized layout hides every bar.
			case 33:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);

				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				break;

			// The stream layout shows the stream bar and its cancel row in place of the title and
			// bottom bars.
			case 31: // stream change..
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);

				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				
				setStreamBtnTxt();
				break;
				}
			}
		// Recorded even for values the switch ignores, such as 40.
		layout_mode = mode;
		return true;
	}
	
	private void requestOrientationChange() {
		// Manual rotation is refused while system auto-rotation is on
		if(Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 1) {
			if(bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Requests the opposite of the current orientation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
		
	/**
	 * Restarts the session on another stream. The button of the current stream is greyed, then the
	 * session is stopped, the rectangles recomputed and the session started again. The stream
	 * finally set follows currentStream, with targetStream 0 for the second stream and 1 for the
	 * first, the same mapping loginOK uses.
	 */
	private void streamChange(StreamInfo stream, int serviceType) {
		bRefresh = false;

		if(currentStream == 0) {
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
		}
		else {
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
		}

		// division is 1 for the single layout, so this branch runs there.
		if(division == 1) {

			layerPlaybackCtrl.stopService();
			parm.setStreamInfo(stream);
			setStreamBtnTxt();

			// Topbar title when not maximized
			if(!bMaximum) {
				String title = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(title);
			}

			setRect(parm);
			if(currentStream == 1) {
				layerPlaybackCtrl.targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			}
			else {
				layerPlaybackCtrl.targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}
			audioOnCheck(true);
			layerPlaybackCtrl.startService(parm,serviceType,1);

			if(src1 != null) {
				dZoomInit();
			}
			else {
				dZoom_useable = false;
			}

		}

	}

	/**
	 * Stops the session without dropping the reference, and resets the title unless maximized.
	 */
	private void ServiceStopAll(){

		
		if(layerPlaybackCtrl != null ) layerPlaybackCtrl.stopService();

		// Topbar title when not maximized
		if(!bMaximum) {
			String title = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(title);
		}
	}























    /**
     * Picks an alternate stream whose resolution does not exceed stream 0's and whose encoding
     * type is not 3, and returns 0 when none qualifies.
     */
    private int getDefaultStreamInfo(int monNum) {

        int ch = 0;

        // When bit 0 of AddedFunction is clear and bit 1 is set, the loop runs downward over every
        // index from 1, so the lowest qualifying index wins; otherwise it runs upward over indexes
        // 1 and 2, so the higher one wins. If streams 1 and 2 both qualify, the first branch
        // returns 1 and the second returns 2.
        if (((layerPlaybackCtrl.AddedFunction >> 0) & 0x01) == 0 &&
                ((layerPlaybackCtrl.AddedFunction >> 1) & 0x01) == 1) {
            if (streams1 != null && streams1.length > 0) {
                int boundary = streams1.length < 3 ? 3 : streams1.length;
                for (int i = boundary - 1; i >= 1; i--) {
                    if (i < streams1.length && streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3)
                            ch = i;
                    }
                }
            }

        } else {
            if (streams1 != null && streams1.length > 0) {
                for (int i = 1; i < streams1.length && i < 3; i++) {
                    if (streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3)
                            ch = i;
                    }
                }
            }
        }

        return ch;
    }


    /**
     * Saves the stored frame as a JPEG at quality 100 in Pictures/<app name>, naming it by address
     * (win_dvr 0) or alias, then channel and a yyMMddHHmmss stamp. It then plays the shutter sound
     * and shows a toast when asked, and asks the media scanner to index the file. The path is
     * returned even when writing failed.
     */
    private String createExternalStoragePublicPicture(boolean bShowToast) {
        String ret = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer str = new StringBuffer();
        sdf.format(date, str, new FieldPosition(0));

        String filename = "";
        if (parm.win_dvr == 0) {
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        } else {
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        }
        File parentFolder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        parentFolder.mkdir();
        final File file = new File(parentFolder, filename);


        try {
            final FileOutputStream fos = new FileOutputStream(file);
            final BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                synchronized (image) {
                    int expandImageWidth = image.getWidth();
                    int ImageHeight = image.getHeight();
                    int baseImageHeight = ImageHeight * 2;
                    boolean expanded = false;
                    // Frames wider than twice their height are saved at double height, and
                    // portrait-shaped ones at double width: 704x240 becomes 704x480, and 352x480
                    // becomes 704x480.
                    if (expandImageWidth > baseImageHeight) {
                        ImageHeight = baseImageHeight;
                        expanded = true;
                    }
                    if (expandImageWidth < ImageHeight) {
                        expandImageWidth *= 2;
                        expanded = true;
                    }

                    if (expanded) {
                        Bitmap pic = Bitmap.createScaledBitmap(image, expandImageWidth, ImageHeight, true);
                        pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String str_toast = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + parentFolder;
                        Toast.makeText(getApplicationContext(), str_toast, Toast.LENGTH_LONG).show();
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    sendBroadcast(intent);
                    MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                }
            } catch (Exception e) {
                Log.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }

        ret = file.toString();
        return ret;
    }

    /**
     * Same as createExternalStoragePublicPicture, but the image is read back from the texture
     * view, and the media scan runs only when bShowToast is set.
     */
    private String createExternalStoragePublicPictureHwdecode(boolean bShowToast) {
        String ret = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer str = new StringBuffer();
        sdf.format(date, str, new FieldPosition(0));

        String filename = "";
        if (parm.win_dvr == 0) {
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        } else {
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        }
        File parentFolder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        parentFolder.mkdir();
        final File file = new File(parentFolder, filename);


        try {
            final FileOutputStream fos = new FileOutputStream(file);
            final BufferedOutputStream bos = new BufferedOutputStream(fos);


            Bitmap tmpsnap;
            // The frame is read back from the texture view into a new bitmap, so the lock below is
            // on a bitmap no other method holds.
            tmpsnap = textureView1.getBitmap();

            try {
                synchronized (tmpsnap) {
                    int expandImageWidth = tmpsnap.getWidth();
                    int ImageHeight = tmpsnap.getHeight();
                    int baseImageHeight = ImageHeight * 2;
                    boolean expanded = false;
                    if (expandImageWidth > baseImageHeight) {
                        ImageHeight = baseImageHeight;
                        expanded = true;
                    }
                    if (expandImageWidth < ImageHeight) {
                        expandImageWidth *= 2;
                        expanded = true;
                    }

                    if (expanded) {
                        Bitmap pic = Bitmap.createScaledBitmap(tmpsnap, expandImageWidth, ImageHeight, true);
                        pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        tmpsnap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String str_toast = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + parentFolder;
                        Toast.makeText(getApplicationContext(), str_toast, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                        sendBroadcast(intent);
                        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }

                }
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }

        return file.toString();
    }


    /**
     * Posts MSG_DISCONNECT, which reconnects unless onPause has cleared bReconnect.
     */
    public void onServiceStop() {
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        msg.arg2 = 1;
        handler.sendMessage(msg);
    }

    /**
     * Restarts the stream in mode 1 on the existing session.
     */
    @Override
    public void onCPmode() {
        WebEye.NSLog.d("WebEye_ActPlayback", "CP mode");

        if (layerPlaybackCtrl != null) {
            layerPlaybackCtrl.startService(parm, 1, 1);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


    /**
     * Called after a successful Login. It picks the stream, sets the start position and starts the
     * stream according to channel_picker and play_mode, then enables the play buttons.
     */
    @Override
    public synchronized void loginOK(final JWebEyeParm curParam) {

        // && binds tighter than ||, so a second stream exists when bit 0 is clear and bit 1 is
        // set, or when bit 19 is set.
        if (((layerPlaybackCtrl.AddedFunction >> 0) & 0x01) == 0 &&
                ((layerPlaybackCtrl.AddedFunction >> 1) & 0x01) == 1 ||
                ((layerPlaybackCtrl.AddedFunction >> 19) & 0x01) == 1) {

            hasSecondStream = true;
            if (!applyStreamSelect) {
                applyStreamSelect = true;
                // The saved preference is read only once per activity, with 1 (the second stream)
                // as the default; later logins keep currentStream.
                currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
            }

            if (currentStream == 1) {
                curParam.setStreamInfo(curParam.playbackstream2);
                layerPlaybackCtrl.targetStream = 0;
            } else {
                curParam.setStreamInfo(curParam.playbackstream1);
                layerPlaybackCtrl.targetStream = 1;

            }
        } else {
            curParam.setStreamInfo(curParam.playbackstream1);
            layerPlaybackCtrl.targetStream = 1;
        }


        // Rectangles and zoom are reset on the UI thread; zoom stays off until setRect has
        // produced src1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (use_hw_decoder != 0) {
                    setRect(parm);
                }
                if (src1 != null) {
                    dZoomInit();
                } else {
                    dZoom_useable = false;
                }
            }
        });


        // Once a frame has been shown, a reconnect resumes at its second rather than at the
        // intent's start time.
        if (img_time > 0) {
            playTime = (int) (img_time / 1000);
        }

        // Mode 2 starts paused, mode 100 starts playing at 1x, and other modes follow play_mode.
        if (channel_picker == 2) {
            layerPlaybackCtrl.playTime = playTime;
            layerPlaybackCtrl.mplayTime = 0;
            layerPlaybackCtrl.mPlayMode = 0;
            layerPlaybackCtrl.startService(curParam, 0, 1);

        } else if(channel_picker == 100) {
            Log.d("WebEye_ActPlayback", "Login OK from NOTI"+curParam.channelNum);
            playspeed = 7;
            layerPlaybackCtrl.playTime = playTime;
            layerPlaybackCtrl.mplayTime = 0;
            layerPlaybackCtrl.startService(curParam, 1, 1);
        } else {

            // Paused starts on the TextureView path are switched to playing at 1x from the
            // intent's second and millisecond.
            if (play_mode == 34) {

                layerPlaybackCtrl.playTime = playTime;
                layerPlaybackCtrl.mplayTime = 0;
                layerPlaybackCtrl.startService(curParam, 1, 1);
            } else {

                if (use_hw_decoder == 0) {
                    layerPlaybackCtrl.mPlayMode = 1;
                    layerPlaybackCtrl.playTime = playTime;
                    layerPlaybackCtrl.mplayTime = playTime_msec;
                    play_mode = 34;
                    playspeed = 7;
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            btn1.setImageResource(R.drawable.btn_speed_down);
                            btn2.setImageResource(R.drawable.btn_pb_pause);
                            btn3.setImageResource(R.drawable.btn_speed_up);
                        }
                    }));
                }

                layerPlaybackCtrl.startService(curParam, layerPlaybackCtrl.mPlayMode, 1);
            }
        }

        // The buttons become usable only after the stream has been started.
        runOnUiThread(new Thread(new Runnable() {
            public void run() {
                mypoint.enablePlayButtons(true);
            }
        }));

    }

    /**
     * Updates the stream buttons through streamHandle and logs that no stream information was
     * found.
     */
    @Override
    public void setStreamTransition(JWebEyeParm parm) {
        Message stream_msg = streamHandle.obtainMessage(0, 0, parm.monNum);
        stream_msg.sendToTarget();

        WebEye.NSLog.e("WebEye_ActPlayback", "Error : Stream info not found");
    }

    /**
     * Position report in seconds plus milliseconds: tempTime 12 and temp1 345 give 12,345 ms.
     * State 0 only posts MSG_SEEK with the formatted time. States 1 and 2 post MSG_EOF_BEGIN and
     * MSG_EOF_END, and first pause playback at that position if it was playing.
     */
    @Override
    public void displayImage(int pbState, long tempTime, int temp1) {
        try {
            if (bClearView) {
                bClearView = false;
            }

            if (image != null) {
                clearImageView();
            }

            Message msg = handler.obtainMessage();
            str_message = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1000 * tempTime + temp1));

            // Only states other than 0 move img_time to the reported position.
            if (pbState != 0) {
                img_time = 1000 * tempTime + temp1;
            }

            switch (pbState) {
                case 0:
                    msg.arg1 = 10;
                    handler.sendMessage(msg);
                    break;

                // Pausing here stores the reported position in the session, drops the queue and
                // re-requests in mode 0, so playback stops on that frame.
                case 1:
                    if (play_mode == 34) {
                        play_mode = 35;
                        layerPlaybackCtrl.mPlayMode = 0;
                        layerPlaybackCtrl.playTime = (int) tempTime;
                        layerPlaybackCtrl.mplayTime = temp1;
                        layerPlaybackCtrl.clearQueue();
                        setLayout(30);
                        layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);

                    }
                    msg.arg1 = 8;
                    handler.sendMessage(msg);
                    break;

                case 2:
                    if (play_mode == 34) {
                        play_mode = 35;
                        layerPlaybackCtrl.mPlayMode = 0;
                        layerPlaybackCtrl.playTime = (int) tempTime;
                        layerPlaybackCtrl.mplayTime = temp1;
                        layerPlaybackCtrl.clearQueue();
                        setLayout(30);
                        layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
                    }
                    msg.arg1 = 9;
                    handler.sendMessage(msg);
                    break;
            }

        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }
    }

    /**
     * SurfaceView frame: a live frame for the shown channel replaces image and posts MSG_DRAW, or
     * MSG_NO_VIDEO for a null frame. Frames for another channel, or not live, post a message with
     * arg1 0, which the handler ignores.
     */
    @Override
    public void displayImage(Bitmap img, boolean life, int ch) {

        // After a seek while playing, the first frame only clears the view.
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();

            if (life) {
                if (ch == parm.channelNum) {

                    if (img == null) {
                        msg.arg1 = 3;
                    } else if (img.getWidth() > img.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);

                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            }
                        }
                        msg.arg1 = 1;

                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(img);
                        }
                        msg.arg1 = 1;
                    }
                }
            }
            // If image is the very bitmap passed in, it is replaced by a copy, so recycling image
            // here never touches the caller's bitmap.
            if (img != null) {
                if (image.equals(img)) {
                    image = img.copy(Bitmap.Config.RGB_565, true);
                }
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }
    }


    /**
     * Main frame callback with position, time zone and AI data. On the TextureView path no bitmap
     * is drawn here: it records the status (0 live, 4 loading), the frame time, any window shift
     * and the zone, then posts MSG_FILL_TEXT. On the SurfaceView path it stores the bitmap as the
     * three-argument overload does and then records the same fields.
     */
    @Override
    public void displayImage(Bitmap img, boolean life, int ch, long tempTime, long mbtimezone, boolean dstnow, byte[] aiData) {

        // The AI data is stored first, so the message posted below draws it.
        setAiData(aiData);

        if (use_hw_decoder == 0) {//case of not-hardware-decoding.

            int pbState;
            if (life)
                pbState = 0;
            else
                pbState = 4;
            nhwState = pbState;

            img_time = tempTime;

            // Playback past the window's end moves the bar one width forward, and playback before
            // its start moves it one width back.
            if (seek_start_time != 0) {
                long currentLimitTime = tempTime;

                if (currentLimitTime > (seek_start_time + (seek_range * 1000))) {
                    changeNextTimeRange();
                } else if (currentLimitTime < (seek_start_time)) {
                    changePrevTimeRange();
                }
            }

            timezone = mbtimezone;
            isDstnow = dstnow;

            Message msg = handler.obtainMessage();
            msg.arg1 = 151;
            msg.arg2 = ch;

            handler.sendMessage(msg);
            return;
        }


        // After a seek while playing, the first frame only clears the view, and the position
        // fields below are not updated for it.
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();

            if (life) {
                if (ch == parm.channelNum) {

                    if (img == null) {
                        msg.arg1 = 3;
                    } else if (img.getWidth() > img.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);

                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            }
                        }
                        msg.arg1 = 1;

                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight(), false);
                            }
                        } else {
                            image = Bitmap.createBitmap(img);
                        }
                        msg.arg1 = 1;
                    }
                }
            }
            if (img != null) {
                if (image.equals(img)) {
                    image = img.copy(Bitmap.Config.RGB_565, true);
                }
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }

        // The position is updated after the draw message is posted.
        img_time = tempTime;

        if (seek_start_time != 0) {
            long currentLimitTime = tempTime;

            if (currentLimitTime > (seek_start_time + (seek_range * 1000))) {
                changeNextTimeRange();
            } else if (currentLimitTime < (seek_start_time)) {
                changePrevTimeRange();
            }
        }

        timezone = mbtimezone;
        isDstnow = dstnow;
    }

    /**
     * Same storage rules as the three-argument overload, then records the frame time.
     */
    @Override
    public void displayImage(Bitmap img, boolean life, int ch, long tempTime) {

        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();

            if (life) {
                if (ch == parm.channelNum) {

                    if (img == null) {
                        msg.arg1 = 3;
                    } else if (img.getWidth() > img.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);

                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            }
                        }
                        msg.arg1 = 1;

                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(img);
                        }
                        msg.arg1 = 1;
                    }
                }
            }
            if (img != null) {
                if (image.equals(img)) {
                    image = img.copy(Bitmap.Config.RGB_565, true);
                }
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }

        img_time = tempTime;
    }


	/**
	 * Keeps the latest AI payload. displayAiData ends up referring to the caller's array, not a
	 * copy; null clears it.
	 */
	private void setAiData(byte[] aiData){
		try{
			if(aiData != null){
				if(displayAiData != null)
					displayAiData = null;
				
				displayAiData = new byte[aiData.length];
				displayAiData = aiData;
			}
			else{
				displayAiData = null;
			}
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Hands AI data to the overlay only when boxes are on, speed is 1x (playspeed 7), drawing is
	 * allowed and the video is not zoomed; otherwise it closes the overlay. The overlay gets the
	 * video's rectangle (the texture view bounds or dst1) and the screen size to place boxes.
	 * bUseAi follows whether data was given.
	 */
	private void setAiDataDraw(byte[] aiData){
	    try{
			if(aiData != null){
				if(aiBindingBoxView.bAiBindingShow){
					if(aiBindingBoxView != null){
					    // Boxes are hidden at any speed other than 1x.
					    if(playspeed != 7){
					        setAiClose();
					        return;
					    }
					    else{
					        if(!aiBindingBoxView.bDrawImage){
                                return;
                            }
                            if(aiBindingBoxView.data != null){
                                aiBindingBoxView.data = null;
                            }
                            aiBindingBoxView.data = new byte[aiData.length];
                            aiBindingBoxView.data = aiData;

                            // On the TextureView path the box frame is the view's bounds; on the
                            // SurfaceView path it is dst1, or null before rectangles exist.
                            if(use_hw_decoder == 0){
                                if(textureView1 != null){
                                    if(textureView1.bIsZoom){
                                        setAiClose();
                                        return;
                                    }

                                    Rect bindingrect = new Rect(textureView1.getLeft(), textureView1.getTop(), textureView1.getRight(), textureView1.getBottom());
                                    aiBindingBoxView.recvInformation(bindingrect, display_width, display_height);
                                }
                                else{
                                    aiBindingBoxView.recvInformation(null, display_width, display_height);
                                }
                            }
                            else{
                                if(is_zoomed){    //화면 확대시 AI는 쉬겠숩니다.
                                    setAiClose();
                                    return;
                                }
                                if(dst1 == null){
                                    aiBindingBoxView.recvInformation(null, display_width, display_height);
                                }
                                else{
                                    aiBindingBoxView.recvInformation(dst1, display_width, display_height);
                                }
                            }
                        }
					}
				}else{
					setAiClose();
				}
				// Set even when the boxes are hidden, so btnAi still offers the menu.
				bUseAi = true;
			}
			else{
				bUseAi = false;
				setAiClose();
			}
		} catch(NullPointerException e){
			e.printStackTrace();
		} catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Closes the overlay and the AI menu on the UI thread, unless the overlay reports it is
	 * already closed.
	 */
	private void setAiClose(){
		if(aiBindingBoxView != null){
			if(!aiBindingBoxView.bClose){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						aiBindingBoxView.close();
						closeAiMenu();
					}
				});
			}
		}
	}
	private void closeAiMenu(){
		if(menuAI != null){
			if(menuAI.IsShow()){
				menuAI.close();
			}
		}
	}
	/**
	 * Ids 0 and 1 match the show and hide cases in menuAI_Clicked; each layout build makes a fresh
	 * menu.
	 */
	private void initializeAiMenu(){
		if(menuAI != null)
			menuAI = null;
		
		ActionItem aiShow = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
		ActionItem aiHide = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);
		if(menuAI == null)
			menuAI = new QuickAction(ChannelPickerB_Playback_Single.this, 1);
		
		menuAI.addActionItem(aiShow);
		menuAI.addActionItem(aiHide);
		if(menuAI != null)
			menuAI.setOnActionItemClickListener(menuAI_Clicked);
	}
	/**
	 * Toggles the AI menu when AI data has been seen; otherwise it shows a not-available toast.
	 */
	public void btnAi(View v){
		try{
			if(bUseAi){
				
				if(aiBindingBoxView != null){
					if(!menuAI.IsShow()){
						menuAI.show(v);
					}
					else{
						menuAI.close();
					}
				}
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sets the arrows by scroll position: none when there is nothing to scroll, only right at the
	 * start, only left at the end, both in between.
	 */
	private void setAiScroll(int orientation){
		runOnUiThread(new Thread(new Runnable(){
			@Override
			public void run() {
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
				// Just after a rotation, landscape forces maxScrollX to 0 (no arrows) and portrait
				// forces 10; both scroll back to the start. Callers passing 0 skip this reset.
				if(bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE){
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if(bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT){
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				
				if(maxScrollX <= 0){
					if(aiLeft_arrow.getVisibility() == View.VISIBLE)
						aiLeft_arrow.setVisibility(View.GONE);
					
					if(aiRight_arrow.getVisibility() == View.VISIBLE)
						aiRight_arrow.setVisibility(View.GONE);
				}
				else{
					if(aiOverlay_scroll.getScrollX() == 0){
						if(aiLeft_arrow.getVisibility() == View.VISIBLE)
							aiLeft_arrow.setVisibility(View.GONE);
						
						if(aiRight_arrow.getVisibility() == View.GONE)
							aiRight_arrow.setVisibility(View.VISIBLE);
					}
					else if(aiOverlay_scroll.getScrollX() == maxScrollX){
						if(aiLeft_arrow.getVisibility() == View.GONE)
							aiLeft_arrow.setVisibility(View.VISIBLE);
						
						if(aiRight_arrow.getVisibility() == View.VISIBLE)
							aiRight_arrow.setVisibility(View.GONE);
					}
					else{
						if(aiLeft_arrow.getVisibility() == View.GONE)
							aiLeft_arrow.setVisibility(View.VISIBLE);
						
						if(aiRight_arrow.getVisibility() == View.GONE)
							aiRight_arrow.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}));
	}
	/**
	 * SurfaceView variant: replaces any session with a one-channel LayerPlaybackParser with no
	 * surface set, then logs in. A failed Login finishes the activity, and only for channel 1 is
	 * the failure also reported through connectionfailhandler.
	 */
	public void startService(JWebEyeParm curParam){
		if(Utility.this_pkname.equals("WG_KPS"))
            singleDrawNovideo(1);

		if(layerPlaybackCtrl!=null) DisconnectAll();

		layerPlaybackCtrl = new LayerPlaybackParser(curParam, 1);
		layerPlaybackCtrl.onepage_ch_count = 1;
		layerPlaybackCtrl.isChannelPicker = false;
		layerPlaybackCtrl.image_decoder = new ImageDecoder[layerPlaybackCtrl.onepage_ch_count];
		layerPlaybackCtrl.eachParm = new JWebEyeParm[layerPlaybackCtrl.onepage_ch_count];
		layerPlaybackCtrl.eachParm[0]=curParam;
		layerPlaybackCtrl.callActivity = mypoint;

		int errno_login = layerPlaybackCtrl.Login();
		if(errno_login != 0){
			layerPlaybackCtrl = null;

			if(curParam.channelNum == 1){
				Message msg = connectionfailhandler.obtainMessage(0x03, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
		}
	}
	/**
	 * With bPtzUse the session reference is dropped without stopping it; otherwise the session is
	 * stopped and then dropped.
	 */
	public void stopService(JWebEyeParm curParam, boolean bPtzUse){
		if(layerPlaybackCtrl != null)
		{
			if(bPtzUse){
				layerPlaybackCtrl = null;
			}
			if(layerPlaybackCtrl != null)
			{
				layerPlaybackCtrl.stopService();
				layerPlaybackCtrl = null;
			}
		}
	}
	/**
	 * When forced or already maximized, restores layout 30 and the title; otherwise it hides the
	 * bars with layout 33. On the TextureView path the padding is recomputed 300 ms later.
	 */
	public void MaximumWindow(boolean forceSet){
		if(forceSet || bMaximum){
			bMaximum = false;
			setLayout(30);
			String text = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(text);
		}
		else{
			bMaximum = true;
			setLayout(33);
		}

		if (use_hw_decoder == 0) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 152;
			msg.arg2 = 0;
			handler.sendMessageDelayed(msg, 300);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
	    // Any touch closes an open range menu.
	    if(menuRange != null){
			if(menuRange.IsShow()){
	            menuRange.close();
        	}
        }
		// Zoom gestures are handled only after a frame or the placeholder image has been shown and
		// dZoomInit has enabled zoom; this branch consumes every event.
		if(single_load && dZoom_useable){
			switch(me.getAction()){
			// A second finger starts a pinch, recording the span and its centre.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 12;
				double dx1 = me.getX(0) - me.getX(1);
				double dy1 = me.getY(0) - me.getY(1);
				distance = Math.sqrt(dx1*dx1 + dy1*dy1);
				x_pos = (me.getX(0) + me.getX(1))/2;
				y_pos = (me.getY(0) + me.getY(1))/2;
				break;
			// Lifting the second finger ends the pinch and redraws, since frames were not drawn
			// during it.
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10;
				if(image != null){
					synchronized(image){
						setBitmap(image, holder1, drawCanvas, parm);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(image != null && src1 != null){
					synchronized(image){
						// A frame whose size differs from src1 means stale rectangles, so the move
						// is skipped.
						if(image.getWidth() != src1.width()
						|| image.getHeight() != src1.height())
						{
							break;
						}
						// Dragging moves the crop against the finger, scaled to source pixels: 100
						// px on a 1000 px wide dst1 with a 352 px crop shifts img_x by 35.2.
						if(dZoom_mode == 11){
							double dst_x = me.getX();
							double dst_y = me.getY();
							img_x -= (dst_x - x_pos) * img_width/dst1.width();
							img_y -= (dst_y - y_pos) * img_height/dst1.height();
							x_pos = dst_x;
							y_pos = dst_y;
							// The picture is redrawn only when the crop is below 95% of the source
							// in a dimension, since otherwise panning changes nothing visible.
							if(!(img_width >= src1.width()*0.95 && img_height >= src1.height()*0.95)){
								setBitmap(image, holder1, drawCanvas, parm);
							}
						}
						else if(dZoom_mode == 12 && me.getPointerCount() >= 2){
							// Pinching scales the crop by the ratio of the spans: 200 to 250 px
							// turns a 704 px crop into 563.2 px. Growing past the source resets to
							// unzoomed, and the origin moves by the size change weighted by the
							// pinch centre's fraction of the screen.
							double dx = me.getX(0) - me.getX(1);
							double dy = me.getY(0) - me.getY(1);
							double current_dist = Math.sqrt(dx*dx + dy*dy);
							if(current_dist > 50){
								double img_width_tmp = img_width/(current_dist/distance);
								double img_height_tmp = img_height/(current_dist/distance);
								if(img_width_tmp > src1.width() || img_height_tmp > src1.height()){
									img_width = src1.width();
									img_height = src1.height();
									is_zoomed = false;
								}else{
									img_x -= (img_width_tmp-img_width)*x_pos/display_width;
									img_y -= (img_height_tmp-img_height)*y_pos/display_height;
									img_width = img_width_tmp;
									img_height = img_height_tmp;
									is_zoomed = true;
								}
								setBitmap(image, holder1, drawCanvas, parm);
							}
							distance = current_dist;
						}
					}
				}
				break;
			// A single-finger touch starts a drag and marks the tap start.
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 11;
				startX = (float) (x_pos = me.getX());
				startY = (float) (y_pos = me.getY());
				startMSec = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// A tap lasts under 5 s and moves less than 30 px in each direction.
				if (me.getEventTime() - me.getDownTime() < 5000L
						&& startX != -1 && startY != -1
						&& Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) {
					// A tap in the left half of the screen, 50–150 px below the title bar where
					// the timestamp is drawn, opens the calendar; other taps toggle the maximized
					// layout.
					if (me.getX() > 50 && me.getX() < ((android.view.WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2
							&& me.getY() > singleTitleBar.getHeight()+50 && me.getY() < singleTitleBar.getHeight()+150) {
						if (img_time >= 0) {
							playback_time.setTimeInMillis(img_time);
							if (layerPlaybackCtrl.monLog.size() == 0) {
								Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
							} else {
                                int calendar_x = -1;
                                int calendar_y = -1;
								// The calendar size leaves out the navigation bar, the same way
								// btnBottom5 computes it.
								if(android.os.Build.VERSION.SDK_INT >= 17) {
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int w1 = dm.heightPixels;
									int h1 = dm.widthPixels;
									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int realwidth = dm.heightPixels;
									int realheight = dm.widthPixels;
									if (realwidth != w1 || realheight != h1) {
										int boundary_w = realwidth - w1;
										int boundary_h = realheight - h1;
										if (boundary_h == 0) {
	                                        calendar_x = h1 - boundary_w/2;
	                                        calendar_y = w1 - boundary_w;
	                                    } else {
	                                        calendar_x = h1 - boundary_h/2;
	                                        calendar_y = w1 - boundary_h;
	                                    }
									}
								}
                                nCheck = 0;
								gsCalendarDlg dlg = new gsCalendarDlg(ChannelPickerB_Playback_Single.this, layerPlaybackCtrl.monLog, calendar_x, calendar_y);
								dlg.setOnDismissListener(mypoint);
								dlg.show();
							}
						}
					}
					else
						MaximumWindow(false);
				}
				// A drag that ended at a crop edge is passed on as a possible channel fling;
				// otherwise the frame is redrawn and the fling state reset.
				if(src1 != null){
					if(dZoom_mode == 11 && (img_x <= 0 || img_x + img_width >= src1.width())){ // dragged to an edge: hand over to fling
						dZoom_onFling(me);
					}else{
						dZoom_fling = 20;
						if(image != null){
							synchronized(image){
								setBitmap(image, holder1, drawCanvas, parm);
							}
						}
					}
				}
				dZoom_mode = 10;
				break;
			}
			return true;
		}
        // Without zoom, touches only detect taps; other events go to the gesture detector.
        if(me.getAction() == MotionEvent.ACTION_DOWN){
            startX = me.getX();
            startY = me.getY();
            startMSec = System.currentTimeMillis();
        }else if(me.getAction() == MotionEvent.ACTION_UP){
            if (me.getEventTime() - me.getDownTime() < 5000L
                && startX != -1 && startY != -1
                && Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) {
				// With one channel per page, a tap near the timestamp opens the calendar, and
				// other taps toggle the maximized layout.
				if(division == 1){
					if(me.getX() > 50 && me.getX() < ((android.view.WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()
							&& me.getY() > singleTitleBar.getHeight()+50 && me.getY() < singleTitleBar.getHeight()+150){
						if (img_time >= 0) {
							playback_time.setTimeInMillis(img_time);
							if (layerPlaybackCtrl.monLog.size() == 0) {
								Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
							} else {
                                int calendar_x = -1;
                                int calendar_y = -1;
								if(android.os.Build.VERSION.SDK_INT >= 17) {
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int w1 = dm.heightPixels;
									int h1 = dm.widthPixels;
									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int realwidth = dm.heightPixels;
									int realheight = dm.widthPixels;
									if (realwidth != w1 || realheight != h1) {
										int boundary_w = realwidth - w1;
										int boundary_h = realheight - h1;
										if (boundary_h == 0) {
											calendar_x = h1 - boundary_w/2;
											calendar_y = w1 - boundary_w;
										} else {
											calendar_x = h1 - boundary_h/2;
											calendar_y = w1 - boundary_h;
										}
									}
								}
                                nCheck = 0;
								gsCalendarDlg dlg = new gsCalendarDlg(ChannelPickerB_Playback_Single.this, layerPlaybackCtrl.monLog, calendar_x, calendar_y);
    							dlg.setOnDismissListener(mypoint);
    							dlg.show();
							}
						}
					}
					else
						MaximumWindow(false);
				}
				if(division == 4){
					// channel under the touched quarter of the screen
			        int x = display.getWidth()/2;
			        int y = display.getHeight()/2;

			        // Example: with a page starting at channel 5, the bottom-right quarter gives 5
			        // + 1 + 2 = 8.
			        int touchedCH = parm.channelNum;
			        if(x < me.getX()){
			        	touchedCH += 1;
                    }
                    if(y < me.getY()){
                    	touchedCH += 2;
                    }
				    if (parm.win_dvr == 2){
                        if(!ChannelEnable(touchedCH)){
							return true;
						}
                    }
				}
				return true;
			}
        }
		// The detector's onFling handles channel swipes.
		return geustureScanner.onTouchEvent(me);
	}

    Canvas c1;




















    /**
     * Resets zoom to the full source. setRect returns without setting src1 while imageView1 has no
     * width, so callers check src1 before calling.
     */
    public void dZoomInit() {

        img_x = 0;
        img_y = 0;
        setRect(parm);
        img_width = src1.width();
        img_height = src1.height();

        display_width = display.getWidth();
        display_height = display.getHeight();

        dZoom_useable = true;
        is_zoomed = false;
        zoomed_image = null;
        Log.e("WebEye_ActPlayback", "dZoomInit ");
    }


    /**
     * Acts only when unzoomed and the stream bar is closed. A swipe of more than 120 px
     * horizontally, less than 250 px vertically and faster than 200 px/s switches channel after
     * requesting mode 0 at speed 1. Returns true whenever zoom is usable outside layout 31.
     */
    public boolean dZoom_onFling(MotionEvent e1) {
        Log.e("WebEye_ActPlayback", "dZoom_onFling " + e1.toString());
        if (dZoom_useable == true && layout_mode != 31) {

            float velocityX = 0;    // fling in tow finger and the display is not changed. So, use High Velocity...

            if (is_zoomed == false) {    // zoom mode is un-zoomed

                // The velocity is in pixels per second: 300 px in 500 ms gives 600.
                velocityX = ((e1.getX() - startX) * 1000) / (System.currentTimeMillis() - startMSec);   //speed must be pixel/second.

                WebEye.NSLog.d("WebEye_ActPlayback", "zDoom_onFling " + velocityX + "");

                try {
                    if (Math.abs(startY - e1.getY()) > 250) {
                        return false;
                    }

                    if ((startX - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
                        // right to left swipe
                        audioOnCheck(true);
                        setAiClose();
                        layerPlaybackCtrl.sendVideoRequestBody(0, false, 1);
                        MoveChannel(true);
                        dZoom_fling = 20;
                    } else if ((e1.getX() - startX) > 120 && Math.abs(velocityX) > 200) {
                        // left to right swipe
                        audioOnCheck(true);
                        setAiClose();
                        layerPlaybackCtrl.sendVideoRequestBody(0, false, 1);
                        MoveChannel(false);
                        dZoom_fling = 20;
                    }
                } catch (Exception e) {
                    WebEye.NSLog.e("WebEye_ActPlayback", "dZoom onFling Exception", e);
                }
            }
            return true;

        }

        return false;
    }


    /**
     * Steps to the next or previous channel with wrap-around, switches to paused, and restarts the
     * session in mode 0 for the new channel. With 16 channels, forward from 16 gives 17 - 16 = 1,
     * and backward from 1 gives 0 + 16 = 16.
     */
    public void MoveChannel(boolean forward) {
        int chNum = parm.channelNum;
        String chStr = "";

        // For this package name the old picture and label are cleared, and the placeholder is
        // shown until the new channel draws.
        if (Utility.this_pkname.equals("WG_KPS")) {
            if (use_hw_decoder == 0) {
                TextView myTV_single = (TextView) findViewById(R.id.singleChannelText);
                myTV_single.setText("");
                //surface clear
                SurfaceTexture surface = textureView1.getSurfaceTexture();
                clearSurface(surface);
            } else {  // in case of using hw decoder
                clearImageView();
            }
            singleDrawNovideo(1);
        }


        if (forward) { // move forward
            chNum++;
            if (chNum > ori_cnt_channel) {
                chNum = chNum - ori_cnt_channel;
            }
        } else { // move backward
            chNum--;
            if (chNum <= 0) {
                chNum = chNum + ori_cnt_channel;
            }
        }

        parm.channelNum = chNum;
        // The new channel starts paused.
        play_mode = 35;
        setLayout(30);

        chStr = getString(R.string.Channel_) + chNum;
        myTV.setText(chStr);

        // setText locks its own canvas, so c1 only fills a parameter.
        layerPlaybackCtrl.preserveQueue(false);
        setText("", holder1, c1, parm);
        layerPlaybackCtrl.startService(parm, 0, 0);
    }


    /**
     * Uses the same thresholds as dZoom_onFling, but takes the velocity from the detector;
     * exceptions are ignored.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float
            velocityX, float velocityY) {
        Log.d("WebEye_ActPlayback", "onFling ");
        try {
            if (Math.abs(e1.getY() - e2.getY()) > 250) {    // fling in tow finger and the display is not changed. So, use High Velocity...
                return false;
            }
            if (e1.getX() - e2.getX() > 120
                    && Math.abs(velocityX) > 200) {
                // right to left swipe
                audioOnCheck(true);
                setAiClose();
                MoveChannel(true);

            } else if (e2.getX() - e1.getX() > 120
                    && Math.abs(velocityX) > 200) {
                // left to right swipe
                audioOnCheck(true);
                setAiClose();
                MoveChannel(false);
            }
        } catch (Exception e) {
            // nothing
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Disconnects and drops the session; it does nothing when there is none.
     */
    private void DisconnectAll() {
        if (layerPlaybackCtrl != null) {
            layerPlaybackCtrl.onDisconnect();
            layerPlaybackCtrl = null;
        }
    }

    /**
     * Deletes every file recorded when a snapshot was shared, then forgets them.
     */
    private void DeleteEmailFile() {
        File f;
        if (!(email_file.size() == 0)) {
            for (int i = 0; i < email_file.size(); i++) {
                f = new File(email_file.get(i));
                f.delete();
            }
            email_file.clear();
        }
    }

    /**
     * Category 5 is reported as code 3 without disconnecting. Other failures disconnect and pass
     * errorCode as the message's what, so connectionfailhandler decides whether the activity
     * finishes.
     */
    @Override
    public synchronized void loginFail(JWebEyeParm curParam, int errorCode) {
        Log.e("WebEye_ActPlayback", "Login Fail " + curParam.monNum + "(" + errorCode + ")");
        if (curParam.category == 5) {
            Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
            connectionfailhandler.sendMessage(msg);
        } else {
            layerPlaybackCtrl.onDisconnect();
            Message msg = connectionfailhandler.obtainMessage(errorCode, curParam.monNum, -1, null);
            connectionfailhandler.sendMessage(msg);
        }
    }

    /**
     * During a zoom gesture, draws a quarter-size thumbnail of the frame in dst1's top-left
     * corner, inset by 1% of the screen width, with a red frame marking the crop.
     */
    public void drawZoomMap(Canvas canvas_) {
        int offset = 0;
        Rect r;
        Paint p;
        try {
            if (dZoom_mode != 10) {
                offset = (int) ((double) display_width / 100);
                p = new Paint();

                p.setAntiAlias(true);

                if (canvas_ == null) return;

                p.setStyle(Paint.Style.STROKE);
                p.setAlpha(153);
                // Example: dst1 1000x562 at (0,0) on a 1080 px screen gives an offset of 10 and a
                // 250x140 thumbnail at (10,10).
                r = new Rect(dst1.left + offset, dst1.top + offset, (dst1.width() / 4) + dst1.left + offset, (dst1.height() / 4) + dst1.top + offset);
                canvas_.drawBitmap(image, src1, r, p);

                p.setARGB(255, 255, 0, 0);

                // A crop starting at img_x 176 of a 704 px source lands at 10 + 176*250/704, which
                // is 72 px.
                int x = (int) ((double) r.left + (img_x * (double) r.width() / (double) src1.width()));
                int y = (int) ((double) r.top + (img_y * (double) r.height() / (double) src1.height()));

                double width = (img_width * (double) dst1.width()) / (double) src1.width();
                double height = (img_height * (double) dst1.height()) / (double) src1.height();

                width /= 4;
                height /= 4;
                r = new Rect(x, y, (int) width + x, (int) height + y);
                canvas_.drawRect(r, p);
            }
        } catch (NullPointerException e) {
            // do nothing
        }
    }

    /**
     * Builds mDivisionText for the SurfaceView overlay: the channel's name followed by " / "
     * (falling back to "Channel N" for an empty name), nothing with the OSD off, or "Channel N"
     * when no name is stored. Negative indexes return without change.
     */
    private void getChannelName(int connection_id, int ch_index) {
        ch_index = ch_index - 1;
        if (ch_index < 0) return;
        if (connection_id < 0) return;
        try {
            if (Utility.aryChname[ch_index] != null && Utility.aryChname.length > ch_index) {

                if (bOsd) {
                    mDivisionText = Utility.aryChname[ch_index].toString() + " / ";
                    if (Utility.aryChname[ch_index].toString().equals("")) {
                        mDivisionText = mypoint.getString(R.string.Channel_) + (ch_index + 1) + " / ";
                    }
                } else {
                    mDivisionText = "";
                }

            } else {
                mDivisionText = mypoint.getString(R.string.Channel_) + (ch_index + 1);
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Draws the scaled placeholder and marks that no real frame is shown, which stops zoom
     * gestures.
     */
    private void drawL2oading(SurfaceHolder mHolder, Canvas canvas, JWebEyeParm curParam) {
        WebEye.NSLog.d("WebEye_ActPlayback", "drawL2oading()");
        if ((scaled_loading != null) && !scaled_loading.isRecycled()) {
            synchronized (scaled_loading) {
                setBitmap(scaled_loading, mHolder, canvas, curParam);
                single_load = false;
            } // end of synchronized
        }
    }

    /**
     * Method : setText
     * Description : sets text on canvas
     */
    public void setText(String Text, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm curParam) {
        // Clears the SurfaceView to black and writes the text in grey where the timestamp goes.
        // Without rectangles it only computes them, so nothing is drawn on that call.
        Log.d("WebEye_ActPlayback", "set Text : " + Text);

        single_load = false;
        if ((src1 != null) && (dst1 != null)) {
            if ((imageView1.getWidth() != dst1.width()) && (imageView1.getHeight() != dst1.height()))
                setRect(curParam);

            canvas = mHolder.lockCanvas();    // lock the canvas for drawing
            if (canvas == null) return;

            canvas.drawColor(0xFF000000);

            Paint paint = new Paint();
            paint.setColor(Color.GRAY);                            //배경영상채널명 텍스트 색상
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(25.0f);

            canvas.drawText(Text, 50, singleTitleBar.getHeight() + 50, paint);
            mHolder.unlockCanvasAndPost(canvas);
            return;
        }
        setRect(curParam);
    }




    /**
     * Draws one frame on the SurfaceView. Several early returns only recompute rectangles (missing
     * rectangles, a size mismatch, the first portrait-shaped frame), so the next frame draws with
     * fresh geometry. It then draws either the zoom crop with the thumbnail map or the whole
     * frame, adds the channel and time text sized by screen density, writes the position into the
     * session and posts a seek-bar update.
     */
    public void setBitmap(Bitmap img, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm curParam) {
        if ((img != null) && !img.isRecycled()) {
            if (Utility.this_pkname.equals("WG_KPS")) {
                if (imgview_single != null && imgview_single.getVisibility() == View.VISIBLE) {
                    imgview_single.setVisibility(View.GONE);
                }
            }
        } else {
            return;
        }

        // the rectangles in use when the frame arrives are kept for this whole frame
        Rect src1 = this.src1;
        Rect dst1 = this.dst1;

        if ((src1 != null) && (dst1 != null)) {
        } else {
            setRect(curParam);
            return;
        }

        // When the view still matches dst1 in either dimension but the frame differs from src1 in
        // both, the rectangles are refit to the frame; a view size change recomputes them from the
        // stream instead.
        if ((imageView1.getWidth() == dst1.width()) || (imageView1.getHeight() == dst1.height())) {
            if ((img.getWidth() != src1.width()) && (img.getHeight() != src1.height())) {
                RefreshRect(img.getWidth(), img.getHeight());
                return;
            }
        } else {
            setRect(curParam);
        }

        // A portrait-shaped frame triggers a single refit until streamChange clears bRefresh.
        if (!bRefresh && img.getWidth() < img.getHeight()) {
            bRefresh = true;
            RefreshRect(img.getWidth(), img.getHeight());
            return;
        }


        canvas = mHolder.lockCanvas();    // lock the canvas for drawing
        if (canvas == null) return;

        // Rebuilds mDivisionText for the current channel.
        getChannelName(0, curParam.channelNum);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int density = displayMetrics.densityDpi;
        // Text size follows the density bucket; unlisted densities get 40.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                paint.setTextSize(10.0f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                paint.setTextSize(15.0f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                paint.setTextSize(20.0f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                paint.setTextSize(25.0f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                paint.setTextSize(35.0f);
                break;
            default:
                paint.setTextSize(40.0f);
        }
        paint.setARGB(255, 255, 255, 255);
        Typeface myTypeface = Typeface.DEFAULT;
        paint.setTypeface(myTypeface);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        if (dZoom_useable == true && is_zoomed == true) {
            // The crop never shrinks below a quarter of the source, so a 704 px source stops at
            // 176 px, which caps zoom at 4x.
            if (img_width < (src1.width() / 4) || img_height < (src1.height() / 4)) {
                img_width = src1.width() / 4;
                img_height = src1.height() / 4;
            }

            if (img_x < 0) img_x = 0;
            if (img_y < 0) img_y = 0;

            // The crop is pushed back inside the frame; if it is still negative, the frame is
            // smaller than the crop and this draw is abandoned.
            if ((img_x + img_width) > img.getWidth()) {
                img_x = img.getWidth() - img_width;
            }

            if ((img_y + img_height) > img.getHeight()) {
                img_y = img.getHeight() - img_height;
            }

            if (img_x < 0 || img_y < 0) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Image Zoom In/Out Failed~!!!");    // when enter zoom seq.

                mHolder.unlockCanvasAndPost(canvas);
                return;
            }

            if (zoomed_image != null) {
                zoomed_image.recycle();
                zoomed_image = null;
            }

            // Draw the map image on the canvas
            try {
                zoomed_image = Bitmap.createBitmap(img, (int) img_x, (int) img_y, (int) img_width, (int) img_height); //*.-* process when screen is zoomed
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                zoomed_image = null;
            }

            if (zoomed_image == null) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Error : Zoomed Image is null");
            } else {
                Rect r = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(zoomed_image, r, dst1, null);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(this.img_time);

                String cTime = sdf.format(date);

                // The drawn frame's position is written back so later requests start from it.
                this.layerPlaybackCtrl.playTime = (int) (img_time / 1000);
                this.layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);

                if (img_time > 0) {
                    if (play_mode == 34) {
                        cTime += String.format("  %sx", str_speed);
                    }
                    // The text is drawn twice, 2 px apart, which makes it heavier.
                    canvas.drawText(mDivisionText + cTime, 50, singleTitleBar.getHeight() + 50, paint);    // with timestamp
                    canvas.drawText(mDivisionText + cTime, 48, singleTitleBar.getHeight() + 48, paint);
                }

                drawZoomMap(canvas);

                mHolder.unlockCanvasAndPost(canvas);        // unlock the canvas and show the bitmap image

                if (zoomed_image != null) {
                    zoomed_image.recycle();
                    zoomed_image = null;
                }

                return;
            }
        }

        // A bitmap recycled by another thread is skipped, but the canvas is still posted.
        if (img.isRecycled()) {
            mHolder.unlockCanvasAndPost(canvas);
            Log.e("WebEye_ActPlayback", "bitmap image is recycled!!!");
            return;
        }

        int w = img.getWidth();
        int h = img.getHeight();

        canvas.drawColor(0xFF000000);
        try {
            if (((src1.width() != w) || (src1.height() != h))) {    // FIXME: fixed Orientation mode
                src1.right = w;
                src1.bottom = h;
            }

            canvas.drawBitmap(img, src1, dst1, null);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(this.img_time);

            String cTime = sdf.format(date);

            // As in the zoom branch, the drawn position is written back to the session.
            this.layerPlaybackCtrl.playTime = (int) (img_time / 1000);
            this.layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);

            /* show time */
            if (img_time > 0) {
                if (play_mode == 34) {
                    cTime += String.format("  %sx", str_speed);
                }
                // With the stream bar shown, the time moves below it.
                if (stream_btn_layout.getVisibility() == View.VISIBLE) {
                    canvas.drawText(mDivisionText + cTime, 50, singleTitleBar.getHeight() + stream_btn_layout.getHeight() + 50, paint);
                } else {
                    canvas.drawText(mDivisionText + cTime, 50, singleTitleBar.getHeight() + 50, paint);
                }
            }
        } catch (Exception e) {        // create image failed
            Log.e("WebEye_ActPlayback", "creating bitmap image failed", e);
        }

        mHolder.unlockCanvasAndPost(canvas);        // unlock the canvas and show the bitmap image

        // The bar is moved on its own thread and left alone while the time bubble shows during a
        // drag.
        int currentTimeValue = setSeekbarTimeValue();
        if ((prevTimeValue != 0) && (prevTimeValue != currentTimeValue)) {        // 첫 skip frame에 대한 예외처리
            mySeekbar.post(new Runnable() {
                @Override
                public void run() {
                    if (!currentTimeTextView.isShown())
                        mySeekbar.setProgress(currentTimeValue);
                }
            });
            prevTimeValue = currentTimeValue;
        } else {
            prevTimeValue = currentTimeValue;
        }
        return;
    }



    /**
     * Fits the stream's source size into imageView1 keeping its aspect ratio and centred, and
     * resizes the placeholder to the source. HALF-height resolutions (codes 3 and 7 with an empty
     * name or "HALF") have their height doubled. Returns early while the view has no width.
     */
    public void setRect(JWebEyeParm chnDetails) {
        Log.e("WebEye_ActPlayback", "set Rect " + chnDetails.monNum);

        int img_width = chnDetails.getSrc_width();
        int img_height = chnDetails.getSrc_height();

        if (imageView1.getWidth() == 0) {
            return;
        }

        if (chnDetails.getResolution() == 3) {
            if (chnDetails.resolution_name.length() == 0 || chnDetails.resolution_name.equals("HALF")) {
                img_height = img_height * 2;
            }
        } else if (chnDetails.getResolution() == 7) {
            if (chnDetails.resolution_name.length() == 0 || chnDetails.resolution_name.equals("HALF")) {
                img_height = img_height * 2;
            }
        }

        // Example: a 704x240 HALF source becomes 704x480; a 1080x1500 view gives a 1080x736 target
        // with a 382 px top margin.
        int final_width = imageView1.getWidth();
        int final_height = (int) ((double) final_width / img_width * img_height);

        if (final_height > imageView1.getHeight()) {
            final_height = imageView1.getHeight();
            final_width = (int) ((double) final_height / img_height * img_width);
        }

        int offset_vertical = 0;
        int offset_horizontal = 0;

        if (final_width == imageView1.getWidth()) {            //상하회색여백
            offset_vertical = (imageView1.getHeight() - final_height) / 2;
        } else if (final_height == imageView1.getHeight()) {    //좌우회색여백
            offset_horizontal = (imageView1.getWidth() - final_width) / 2;
        }

        // src rectangle coordinates
        Rect r1 = new Rect(0, 0, img_width, img_height);

        // dst rectangle coordinates
        Rect r2 = new Rect(offset_horizontal, offset_vertical, offset_horizontal + final_width, offset_vertical + final_height);
        src1 = r1;
        dst1 = r2;

        /*초기화면*/
        try {
            // The placeholder is rescaled only when its size differs, and the old copy is recycled
            // under its lock.
            if ((scaled_loading != null) && !(scaled_loading.isRecycled())) {
                synchronized (scaled_loading) {
                    if (scaled_loading != null && !scaled_loading.isRecycled() &&
                            ((scaled_loading.getWidth() != img_width) || (scaled_loading.getHeight() != img_height))) {
                        // scaling
                        Bitmap scaled_loading_new = Bitmap.createScaledBitmap(loading, img_width, img_height, false);
                        scaled_loading.recycle();
                        scaled_loading = null;
                        scaled_loading = scaled_loading_new;
                    }
                } //end of synchronized
            } else {
                scaled_loading = Bitmap.createScaledBitmap(loading, img_width, img_height, false);
            }

        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", e);
        }
    }


	


	

	// Keeps the surface texture of a TextureView across view re-creation and reports it once available.
	private static class VideoManager implements TextureView.SurfaceTextureListener {

		/**
		 * Receives the Surface made from the first available texture, together with the channel
		 * given at construction.
		 */
		public interface SurfaceTextureCallback {

			public void onSurfaceAvailable(Surface surface, int channel);
		}

		private TextureView mTextureView;
		private int mChannel;
		private SurfaceTextureCallback mCallback;
		/**
		 * Set when the texture first becomes available and cleared when it is destroyed or stop
		 * runs; onResume checks it to decide between reusing the surface and creating a new
		 * manager.
		 */
		private SurfaceTexture mSavedSurfaceTexture;
		private final String LTAG;

		/**
		 * The constructor attaches the listener at once, so an already available texture still
		 * reaches the callback through the normal listener call.
		 */
		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {

			LTAG = "WebEye_ActPlayback" + channel;
			// Debug
			Log.d(LTAG, "VideoViewManager: view=" + view);
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {

			mChannel = channel;
		}

		/**
		 * Attaches this listener to a new view and hands it the saved texture, if any, so a
		 * rebuilt view keeps the same surface.
		 */
		public void recreateView(TextureView view) {

			// Debug
			Log.d(LTAG, "recreateView: " + view);
			mTextureView = view;
			view.setSurfaceTextureListener(this);
			if (null != mSavedSurfaceTexture) {
				// Debug
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				view.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		/**
		 * Forgets the saved texture; the next availability calls the callback again.
		 */
		public void stop() {

			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {

			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			// The callback runs only when no texture is saved, so it fires once per saved texture.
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
			boolean ret = true;
			// Returning true lets the view release the texture, so the saved reference is cleared
			// with it.
			mSavedSurfaceTexture = null;
			return ret;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}
	}

	// Fits the source size into the view keeping its aspect ratio, centred, and rescales the loading image.
	public void RefreshRect(int w, int h) {

		int t_w, t_h;
		int addx = 0;
		int addy = 0;

		if (imageView1.getWidth() == 0) {
			return;
		}

		// Uses the same doubling rules as the stored frames: 1920x540 becomes 1920x1080, and
		// 480x640 becomes 960x640.
		if (w > (h * 2)) {
			t_h = h * 2;
			t_w = w;
		} else if (w < h) {
			t_w = w * 2;
			t_h = h;
		} else {
			t_h = h;
			t_w = w;
		}

		// Fit to width first and to height if too tall, then centre on the other axis.
		int dst_w = imageView1.getWidth();
		int dst_h = (int) ((double) dst_w / (double) t_w * (double) t_h);
		if (dst_h > imageView1.getHeight()) {
			int temp = imageView1.getHeight();
			dst_w = (int) ((double) temp / (double) t_h * (double) t_w);
			dst_h = temp;
		}

		if (dst_w == imageView1.getWidth()) {
			addx = 0;
			addy = (imageView1.getHeight() - dst_h) / 2;
		} else if (dst_h == imageView1.getHeight()) {
			addx = (imageView1.getWidth() - dst_w) / 2;
			addy = 0;
		}

		Rect src = new Rect(0, 0, t_w, t_h);
		Rect dst = new Rect(addx, addy, addx + dst_w, addy + dst_h);
		src1 = src;
		dst1 = dst;

		try {
			if (scaled_loading == null || scaled_loading.isRecycled() == true) {
				scaled_loading = Bitmap.createScaledBitmap(loading, t_w, t_h, false);
			} else {
				synchronized (scaled_loading) {
					if (scaled_loading != null && scaled_loading.isRecycled() == false) {
						if ((scaled_loading.getWidth() != t_w) || (scaled_loading.getHeight() != t_h)) {
							Bitmap tempbmp = Bitmap.createScaledBitmap(loading, t_w, t_h, false);
							scaled_loading.recycle();
							scaled_loading = null;
							scaled_loading = tempbmp;
						}
					}
				}
			}
		} catch (Exception ex) {
			WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", ex);
		}
	}

	// Channel numbers start at 1; bit (num - 1) of channel_enable marks the channel as enabled.
	private boolean ChannelEnable(int num) {

		// Example: channel_enable 0b101 enables channels 1 and 3, so ChannelEnable(2) is false.
		return (((channel_enable >> (num - 1)) & 0x01) == 1);
	}


	/**
	 * Writes the new resolution into the current stream and restarts it with service type 0;
	 * exceptions are printed.
	 */
	public void streamChanged(int resolution) {

		try {
			if (currentStream == 0) {
				parm.playbackstream1.resolution = (byte) (resolution);
				streamChange(parm.playbackstream1, 0);
			} else {
				parm.playbackstream2.resolution = (byte) (resolution);
				streamChange(parm.playbackstream2, 0);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void ptzDisconnect(int result) {

	}

	@Override
	public void loginOK(int result) {

	}

	@Override
	public void ptzSensorStatus(boolean[] status, short[] channel) {

	}

	/**
	 * Requests audio in the current mode and starts playback audio on an emptied queue; does
	 * nothing without a session.
	 */
	public void requestStartLiveAudio(int currentChannel)
	{
		if (null != layerPlaybackCtrl) {
			layerPlaybackCtrl.sendVideoRequestBodyAudio(layerPlaybackCtrl.mPlayMode, false);
			layerPlaybackCtrl.myAudioPlayer.resetQueue();
			layerPlaybackCtrl.myAudioPlayer.PlayPB();
		}
	}

	/**
	 * Stops playback audio and re-sends the plain video request in the current mode.
	 */
	public void requestStopLiveAudio(int currentChannel) {
		if (null != layerPlaybackCtrl) {
			layerPlaybackCtrl.myAudioPlayer.Stop_PB();
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
		}
	}

	/**
	 * Stops the audio player, used before leaving the screen.
	 */
	public void removeAudio() {
		if (null != layerPlaybackCtrl) {
			layerPlaybackCtrl.myAudioPlayer.Stop();
		}
	}

	/**
	 * onDown returns true so the detector keeps tracking the gesture and can report onFling.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return true;
	}


	/**
	 * Shows the sound-on or sound-off icon from bAUdioPlay.
	 */
	public void setAudio() {

		try {

			if (!bAUdioPlay)
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			else
				btnAudioL.setImageResource(R.drawable.btn_sound_on);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops audio, and shows a toast when bShow is set, only when audio_check is 1; audio_check
	 * stays 1 after a stop, so later calls stop again.
	 */
	private void audioOnCheck(boolean bShow) {

		if (audio_check == 1) {

			stopAudio(parm.channelNum);
			setAudio();

			if (bShow) {
				Toast.makeText(mypoint, R.string.audio_stop, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Units whose magicNum[1] is 16 get a message instead of audio.
	 */
	public void btnAudio(View view) {

		// Audio is not available for this unit type
		if ((parm.magicNum != null) && (parm.magicNum[1] == 16)) {
			Toast.makeText(mypoint, R.string.ipcam_audio, Toast.LENGTH_LONG).show();
			return;
		}

		// The toggle follows bAUdioPlay; stopping goes through audioOnCheck, which shows the stop
		// toast.
		if (!bAUdioPlay) {
			startAudio(parm.channelNum);
			audio_check = 1;
			Toast.makeText(mypoint, R.string.audio_start, Toast.LENGTH_SHORT).show();
		} else {
			stopAudio(parm.channelNum);
			audioOnCheck(true);
		}

		setAudio();
	}

	/**
	 * Marks audio as on before requesting it, so the icon shows on even if the request throws.
	 */
	public void startAudio(int currentChannel) {
		try {
			bAUdioPlay = true;
			requestStartLiveAudio(currentChannel);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopAudio(int currentChannel) {
		try {
			bAUdioPlay = false;
			requestStopLiveAudio(currentChannel);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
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
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {
		// NOT NEED
	}

	@Override
	public void FindSubUnitList(String ip, ArrayList<unitData> channles) {
		// NOT NEED
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl UnitListNetCtrl) {
		// NOT NEED
	}

	/**
	 * Sets the session position to two minutes before now, as seconds and milliseconds, in paused
	 * mode; no request is sent here. Now at 10,000,500 ms gives playTime 9,880 and mplayTime 500.
	 */
	@Override
	public void onHDDStatus(int duration, int snapSize, int preSecond) {

		layerPlaybackCtrl.playTime = (int) (System.currentTimeMillis() / 1000) - 120;
		layerPlaybackCtrl.mplayTime = (int) (System.currentTimeMillis() % 1000);
		layerPlaybackCtrl.mPlayMode = 0;
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> items, int totalPage)
	{
	}

    /**
     * Adds ids 1 and 3; onOptionsItemSelected also has a case for id 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		menu.add(0, 1, 0, "Snap Shot");
		menu.add(0, 3, 0, "Time Search");
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// 1: snap shot, 2: e-mail, 3: time search
    	switch (item.getItemId())
    	{
	    	case 1:
	    	{
	    		createExternalStoragePublicPicture(true);
	    		break;
	    	}
	        case 2:
	        {
	        	String file_name = createExternalStoragePublicPicture(false);
	        	String uri = "file://" + file_name;
	        	Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_TEXT,"");
				email.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
				email.setType("message/rfc822");
				is_sub_view = true;
				startActivity(Intent.createChooser(email, "Choose Email Client"));
				email_file.add(file_name);
				break;
	        }
	        case 3:
	        {
	        	// Time search opens the date dialog preset to the current frame's date.
	        	if(img_time >= 0)
	        	{
					playback_time.setTimeInMillis(img_time);
					showDialog(1);
	        	}
	        	break;
	        }
    	}
        return super.onOptionsItemSelected(item);
    }
}
