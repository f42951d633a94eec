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

// Playback activity for a single channel.
public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver {

	/**
	 * Tag shared by every log call in this activity.
	 */
	private static final String TAG = "WebEye_ActPlayback";

	
	static private final int MODE_NORMAL = 3;
	static private final int MODE_PTZ = 4;

	static private final int PTZ_range = 10;

	// handler message codes
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_STREAMCHANGED = 7;
	public static final int MSG_EOF_BEGIN = 8;
	public static final int MSG_EOF_END = 9;
	public static final int MSG_SEEK = 10;
	public static final int MSG_REDRAW = 11;
	static private final int MSG_FILL_TEXT = 151;
	static private final int MSG_CHANGE_ORIENTATION = 152;
	static private final int MSG_CLEAR_AND_START = 153;

	static private final int VIDEO_COUNT = 1;

	// Layouts used to display live video views.
	static private final int SINGLE_LAYOUT = 3;
	static private final int MULTI_LAYOUT = 4;

	static private final int SINGLE_LAYOUT_NORMAL = 30;
	static private final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	static private final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	static private final int SINGLE_LAYOUT_MAXIMUM = 33;
	static private final int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	static private final int SINGLE_LAYOUT_NORMAL_PAUSE = 35;

	static private final int MULTI_LAYOUT_NORMAL = 40;

	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

	// distance (x-coordinate) of a swipe for it to be considered a fling
	static private final int SWIPE_MIN_DISTANCE = 120;

	// distance (y-coordinate) swipe
	static private final int SWIPE_MAX_OFF_PATH = 250;

	// fling speed
	static private final int SWIPE_THRESHOLD_VELOCITY = 200;

	static private final int DIALOG_LIST = 0;
	static private final int DIALOG_DATE = 1;
	static private final int DIALOG_TIME = 2;
	/**
	 * Ten seconds, in milliseconds.
	 */
	static private final int PROGRESS_TIMEOUT = 1000 * 10;

	private final static int STREAM_INFO_MAX = 3;

	static private final String TEXT_COVERT_CHANNEL = "Covert Channel";
	static private final String TEXT_NO_VIDEO = "No Video";


	// message to be displayed
	public String str_message;

	public String[] strEnc;

	public String[] strRes;

	// sound effect playback
	static private SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC,
			0);

	// button press enlarge (including image) Variable
	private double img_width;
	private double img_height;
	private double img_x;
	private double img_y;
    private double x_pos;
    private double y_pos;
    private double distance;

	private Bitmap zoomed_image;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;

	/**********************************************************/
	Canvas drawCanvas;
	SurfaceHolder holder1;

	/**********************************************************/
	SurfaceView imageView1;
	ImageSize myImageSize;

	/**********************************************************/
	Rect src1 = null;
	Rect dst1 = null;

    private double display_width;
    private double display_height;

	// the parameters to be transmitted to the video stream thread
	private JWebEyeParm parm = null;

	// bitmap to display the downloaded image
	private Bitmap image = null;

	private Lock lock = new ReentrantLock();

	private LayerPlaybackParser layerPlaybackCtrl;

	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	private int division = 4;

    private ChannelPickerB_Playback_Single mypoint = this;

	private boolean bReconnect = true;

	// TouchListener for image
	private GestureDetector geustureScanner = null;

	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private Dialog mDialog = null;

	Dialog tempDialog;

	private int sound_id = -1;
	private int audio_check;

	private String StreamStr = "2131821261..";

	private StreamInfo[] streams1 = null;
	private int stream_num = -1;

	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;

	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;

	static private final int DZOOM_NONE = 10;
	static private final int DZOOM_MOVE = 11;
	static private final int DZOOM_IN_OUT = 12;
	static private final int DZOOM_MAX = 4;
	static private final int DZOOM_MIN_POINT = 50;

	static private final int FLING_NONE = 20;
	static private final int FLING_LEFT = 21;
	static private final int FLING_RIGHT = 22;

	// channel
	private int channel_enable = 0;
	private int channel_picker = 0;


	// if player has two streams, 'true'
	public boolean hasSecondStream = false;

	// player's current stream index
	public int currentStream = 0;

	// stream selection dialog box is applied, 'true'
	private boolean applyStreamSelect = false;

	// channel picker window
	private boolean channelPickerFirstTime;


	private int prevTimeValue = 0;
	private boolean bAiOrientationChange = false;
	private byte[] displayAiData = null;
	private boolean bUseAi = false;

	// split seekbar position and date and time
	private long img_time = 0;

	private long seek_start_time = 0;
	private long seek_range = 0;
	private long startMSec;


	private long timezone = 0;
	private boolean isDstnow = false;
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();

	int targetHour;
	int targetMinute;
	int targetSecond;


	// full-screen mode
	private int layout_mode = -1;

	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;

	private Button[] encTypeBtn = new Button[3];
	private boolean bRotationClick = false;

	private ImageButton btndivision;
	private TextView myTV;
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	public ImageButton btnAudioL = null;

	SeekBar mySeekbar = null;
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
	private int maxScrollX = 0;

	boolean bClearView = false;

	private int use_hw_decoder = 0;
	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;
	private int nhwState = 0;

	private boolean bOsd = true;
	private String mDivisionText = "";
	String mDivText = "";
	String mTimeText = "";


	TextView divText;

	private LinearLayout ChannelPickerHeader2 = null;
	private ImageView imgview_single = null;

	// popup menus for the seek range and the AI overlay
	private QuickAction menuRange;
	private QuickAction menuAI;

	boolean isAudioOn = false;
	int playspeed = 0;

	boolean isCalenderOn = false;

	private ProgressDialog mProgressDialog;

	private ArrayList<String> email_file = new ArrayList<String>();
	boolean configurationChanged = false;
	private boolean single_load = false;
	private boolean finish_toast = false;
	Display display = null;
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;


	private String str_speed = "1";

	private Handler waitingHandler = null;
	private boolean readyToGo = false;

	public Activity activity = this;

	public unitData deviceInfo = new unitData();

	boolean autoCalendarRefresh = false;
	/**
	 * A surface being ready is not enough to start streaming: the service starts only while
	 * LayerWespEnum.bDiscover is set.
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
		public void onSwipe(int type) {
			// The type codes come from ZoomableTextureView: 1 is right to left, 2 is left to
			// right, 3 is top to bottom.
			switch (type) {
			// right to left --> yield the next channel
			case 1:
				// This steps a whole page of channels. With division 4, channel 9 and
				// ori_cnt_channel 10, the sum 13 is out of range, so it wraps to channel 1.
				parm.channelNum += division;
				if (parm.channelNum > ori_cnt_channel){
					parm.channelNum = 1;
				}
				audioOnCheck(true);
				String cnname = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(cnname);
				dZoom_fling = FLING_NONE;
				//----
				Message msg = handler.obtainMessage();
				msg.arg1 = ChannelPickerB_Playback_Single.MSG_CLEAR_AND_START;
				msg.arg2 = parm.channelNum;
				handler.sendMessageDelayed(msg, 200);
				break;

			// left to right --> return to the previous channel
			case 2:
				parm.channelNum -= division;
				// Going below 1 wraps to cnt_channel, not ori_cnt_channel, which the forward swipe
				// uses.
				if (parm.channelNum <= 0){
					parm.channelNum = cnt_channel;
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



	/**
	 * Keeps the requested orientation in step with the system auto-rotate setting. An unset value
	 * reads as 0, which locks the sensor.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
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

			// The action id picks the seek range, and true is passed on to changeSeekRange
			// unchanged.
			changeSeekRange(actionId, true);
		}
	};

	private QuickAction.OnActionItemClickListener menuAI_Clicked = new QuickAction.OnActionItemClickListener() {

		public void onItemClick(QuickAction quickAction, int pos, int actionId) {

			Log.i(TAG, "MenuAi Item " + actionId + " was clicked");

			// The menu can be used before the overlay view exists; the click is then ignored.
			if(aiBindingBoxView == null) return;

			// 0: show the AI binding boxes, 1: hide them
			if(actionId == 0) {
				aiBindingBoxView.bAiBindingShow = true;
				// The Thread is only used as a Runnable. runOnUiThread runs it on the UI thread
				// and never starts it.
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
					}
				}));
			} else if(actionId == 1) {
				aiBindingBoxView.bAiBindingShow = false;
				// Hiding also closes the overlay, not just the boxes.
				setAiClose();
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
					}
				}));
			}
			// The menu closes for any action id, including ids other than 0 and 1.
			closeAiMenu();
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Only the first callback acts until nCheck is set back to 0, so a repeated date-set
			// event cannot open the time dialog twice.
			if(nCheck != 0) return;
			nCheck = 1;

			// The deprecated Date constructor takes the year minus 1900 and a 0-based month, the
			// same base DatePicker uses. For 2024-03-05, pass 124, 2 and 5.
			Date datetime = new Date(year-1900, monthOfYear, dayOfMonth,
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE));
			Date date = new Date(year-1900, monthOfYear, dayOfMonth);

			playback_time_temp.setTime(datetime);
			// playback_time is set to midnight of the chosen day, so onTimeSet can add the chosen
			// hour and minute to it. playback_time_temp keeps the old hour and minute on the new
			// day.
			playback_time.setTime(date);
			Log.e(TAG, "TIME = " + playback_time.getTimeInMillis());
			showDialog(DIALOG_TIME);



		}
	};



	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Uses the same nCheck guard as the date dialog, so one date pick followed by one time
			// pick needs a reset in between.
			if(nCheck != 0) return;
			nCheck = 1;


			// This adds to midnight instead of setting fields. Picking 14:30 moves 00:00 to 14:30
			// on the chosen day.
			playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
			playback_time.add(Calendar.MINUTE, minute);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);
			long currentTime = playback_time.getTimeInMillis();
			img_time = currentTime;


			// The server takes whole seconds and the millisecond remainder apart. 1700000000123 ms
			// becomes playTime 1700000000 and mplayTime 123.
			layerPlaybackCtrl.playTime = (int) (currentTime/1000);
			layerPlaybackCtrl.mplayTime = (int) (currentTime%1000);
			// 1: play, 0: paused
			if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
				layerPlaybackCtrl.mPlayMode = 1;
			} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				layerPlaybackCtrl.mPlayMode = 0;
			}
			// The seek request goes out before the local queue is cleared. In play mode, frames
			// still queued for the old position are then dropped.
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			mySeekbar.setProgress(setSeekbarTimeValue());

			if( play_mode == SINGLE_LAYOUT_NORMAL_PLAY ) {
				// While playing, the view is cleared when the next frame arrives through
				// bClearView, so the screen is never blank between seeks.
				layerPlaybackCtrl.preserveQueue(false);
				layerPlaybackCtrl.clearQueue();
				bClearView = true;
			} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE ) {
				// While paused no new frame arrives to replace the old one, so the view is blanked
				// at once. The hardware decoder path clears the image view, and the software path
				// clears the texture surface.
				layerPlaybackCtrl.clearQueue();
				if( use_hw_decoder != 0 ) {
					clearImageView();
				} else {
					clearSurface(textureView1.getSurfaceTexture());
				}

			}
		}
	};

	int nCheck = 0;

}
