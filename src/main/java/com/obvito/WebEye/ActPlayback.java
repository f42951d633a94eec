package com.obvito.WebEye;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActPlayback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver
{
	private static final String TAG = "WebEye_ActPlayback";

	private static final int PTZ_range = 10;

	private static final int VIDEO_COUNT = 1;
	private static final int STREAM_INFO_MAX = 3;
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;

	/* Layout mode */
	private static final int SINGLE_LAYOUT = 3;
	private static final int MULTI_LAYOUT = 4;
	/**
	 * Layout, zoom and fling states use separate number ranges (30s, 40s, 10s, 20s), so values
	 * from different groups never collide.
	 */
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;
	private static final int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	private static final int SINGLE_LAYOUT_NORMAL_PAUSE = 35;
	private static final int MULTI_LAYOUT_NORMAL = 40;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int DZOOM_MIN_POINT = 50;
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	private static final int DZOOM_MAX = 4;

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
	private static final int MSG_FILL_TEXT=151;
	private static final int MSG_CHANGE_ORIENTATION=152;
	private static final int MSG_CLEAR_AND_START = 153;

	private static final String TEXT_NO_VIDEO = "No Video";
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";

	private static final int DIALOG_LIST = 0;
	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_TIME = 2;

	private static final int PROGRESS_TIMEOUT = 10000;
	/**
	 * A single static pool is shared by every instance and plays at most one stream at a time.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private static long progress_show_time = 0;
	private static boolean progressing = false;

	private LinearLayout aiScroll_layout = null;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayScroll aiOverlay_scroll = null;
	private AiOverlayDetect aiBindingBoxView;
	private int maxScrollX = 0;
	private boolean bAiOrientationChange = false;

	private byte[] displayAiData = null;
	private boolean bUseAi = false;

	boolean bClearView = false;
	Rect src1 = null;
	Rect dst1 = null;
	private PlaybackNetCtrl MonCtrl;
	private JWebEyeParm parm = null;
	private Bitmap image = null;
	private Lock lock = new ReentrantLock();
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	private int division = 4;
	/**
	 * Lets the anonymous callbacks below reach this activity by name.
	 */
	private ActPlayback mypoint = this;
	private boolean bReconnect = true;
	private TextView myTV;
	private android.view.GestureDetector geustureScanner = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog mDialog = null;
	private int sound_id = -1;
	private String StreamStr = "2131821261..";
	private StreamInfo[] streams1 = null;
	private int stream_num = -1;
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
	private int channel_enable = 0;
	private int channel_picker  = 0;
	public boolean hasSecondStream = false;
	public int currentStream = 0;
	private boolean applyStreamSelect = false;
	private int prevTimeValue = 0;
	private long img_time = 0;
	private long seek_start_time = 0;
	private long seek_range = 0;
	private long timezone = 0;
	private boolean isDstnow = false;
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();
	private int layout_mode = -1;
	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;
	/**
	 * There is one button per possible stream, up to STREAM_INFO_MAX.
	 */
	private Button[] encTypeBtn = new Button[STREAM_INFO_MAX];
	private boolean bRotationClick = false;
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	SeekBar mySeekbar = null;
	TextView currentTimeTextView = null;
	private int use_hw_decoder = 0;

	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;
	private int nhwState = 0;
	private boolean bOsd = true;
	private String mDivisionText = "";
	private double x_pos, y_pos, img_x, img_y, img_height, img_width;
	private double distance, display_width, display_height;
	private long startMSec;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap zoomed_image;
	private QuickAction menuRange;
	private QuickAction menuAI;
	private Button btnAi;
	private Button btnstream;
	private ImageButton btndivision;
	private ImageButton btnRotation;
	private Button btnRange;
	TextView timeText;
	private TextView textStart;
	private TextView textEnd;
	public String[] strEnc;
    public String[] strRes;
    ImageSize myImageSize;
    public String str_message;
	TextView divText;
	String mDivText = "";
	String mTimeText = "";
	private LinearLayout ChannelPickerHeader2 = null;
	private ImageView imgview_single = null;
	boolean isAudioOn = false;
	int targetHour;
	int targetMinute;
	int targetSecond;
	int playspeed = 0;
	Dialog tempDialog;
	boolean isCalenderOn = false;
	private ArrayList<String> email_file = new ArrayList<String>();
	Canvas canvas;
	private boolean single_load = false;
	private boolean finish_toast = false;
	Display display = null;
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;
	private String str_speed = "1";
	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

	SurfaceHolder holder1;
	SurfaceView imageView1;

	VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {
		@Override
		public void onSurfaceAvailable(Surface surface, int channel) {
			// The stream starts only once the surface exists. The channel argument is not used.
			mypoint.startService(parm, surface);
		}
	};

	// swipe type 1: next channels, 2: previous channels, 3: restore window size
	ZoomableTextureView.SwipeCallback swipeCB = new ZoomableTextureView.SwipeCallback() {
		@Override
		public void onSwipe(int swipeType) {
			switch (swipeType) {
				case 1:
					// Moves forward one page of division channels and wraps to channel 1 past
					// ori_cnt_channel; for example, 9 + 4 = 13 of 12 gives 1.
					mypoint.parm.channelNum += division;
					if ( mypoint.parm.channelNum > mypoint.ori_cnt_channel )
						mypoint.parm.channelNum = 1;
					// Audio is stopped on every channel change, and the icon is set to off to
					// match.
					mypoint.stopAudio();
					mypoint.setAudioIcon(0); // audio off
					String s = getString(R.string.Channel_) + mypoint.parm.channelNum;
					mypoint.myTV.setText( s );
					mypoint.dZoom_fling = FLING_NONE;

					Message message = mypoint.handler.obtainMessage();
					// The message kind travels in arg1, not what, and the target channel in arg2.
					// The 200 ms delay comes before the view is cleared and restarted.
					message.arg1 = MSG_CLEAR_AND_START;
					message.arg2 = mypoint.parm.channelNum;
					mypoint.handler.sendMessageDelayed(message, 200);
					break;
				case 2:
					// Moves back one page. At zero or below it wraps to cnt_channel; for example,
					// 1 - 4 = -3 gives cnt_channel.
					mypoint.parm.channelNum -= division;
					if ( mypoint.parm.channelNum <= 0 )
						mypoint.parm.channelNum = mypoint.cnt_channel;
					mypoint.stopAudio();
					mypoint.setAudioIcon(0); // audio off
					String s2 = getString(R.string.Channel_) + mypoint.parm.channelNum;
					mypoint.myTV.setText( s2 );
					mypoint.dZoom_fling = FLING_NONE;

					Message message2 = mypoint.handler.obtainMessage();
					message2.arg1 = MSG_CLEAR_AND_START;
					message2.arg2 = mypoint.parm.channelNum;
					mypoint.handler.sendMessageDelayed(message2, 200);
					break;
				case 3:
					mypoint.MaximumWindow(false);
					break;
			}
		}
	};

	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Follows the system auto-rotate setting: 1 allows all sensor orientations, and
			// anything else, including an unreadable value read as 0, fixes the orientation.
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}
	};

	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos,
								int actionId) {
			Log.i(TAG, "menuRange Item " + actionId + " was clicked");
			changeSeekRange(actionId, true);
		}
	};

	private QuickAction.OnActionItemClickListener menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos,
								int actionId) {
			Log.i(TAG, "MenuAi Item " + actionId + " was clicked");
			// Without an overlay view the click returns here, so the menu is not closed.
			if (aiBindingBoxView == null) return;
			// actionId 0 shows the boxes and 1 hides them. Other ids only close the menu.
			if ( actionId == 0 ) // Ai Show
			{
				aiBindingBoxView.bAiBindingShow = true;

				// runOnUiThread only calls run() on the UI thread. The Thread object is never
				// started.
				runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
					}
				}));
			}
			else if ( actionId == 1 ) // Ai Hide
			{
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

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// Callbacks are ignored while nCheck is nonzero, so a repeated date or time event does
			// nothing.
			if ( nCheck != 0 ) return;
			nCheck = 1;

			// Date takes years since 1900 and a zero-based month, which matches what DatePicker
			// passes. tempdate keeps the current hour and minute; tempdate2 is midnight of the
			// chosen day.
			Date tempdate = new Date(year - 1900, monthOfYear,dayOfMonth,  playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date tempdate2 = new Date(year - 1900, monthOfYear,dayOfMonth);

			playback_time_temp.setTime(tempdate);
			// playback_time is left at midnight so that onTimeSet can add the picked hour and
			// minute to it.
			playback_time.setTime(tempdate2);
			Log.e(TAG, "TIME = "  + playback_time.getTimeInMillis());
			showDialog(DIALOG_TIME);
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if ( nCheck != 0 ) return;
			nCheck = 1;

			// playback_time holds midnight of the picked day, so adding hourOfDay and minute gives
			// the picked moment.
			playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
			playback_time.add(Calendar.MINUTE, minute);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);
			long temp_img_time = playback_time.getTimeInMillis();
			img_time = temp_img_time;

			// The millisecond time is split into whole seconds and the remainder; for example,
			// 90500 ms gives playTime 90 and mplayTime 500.
			MonCtrl.playTime = (int)(temp_img_time/1000);
			MonCtrl.mplayTime = (int)(temp_img_time%1000);

			// Play maps to 1 and pause to 0. Any other play_mode keeps the previous mPlayMode.
			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
				MonCtrl.mPlayMode = 1;
			} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				MonCtrl.mPlayMode = 0;
			}

			if (!isAudioOn) {
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			} else {
				// Queued audio from the old position is dropped before the audio request is sent.
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
			}
			mySeekbar.setProgress(setSeekbarTimeValue());

			// Playing clears the queue and sets bClearView. Pausing clears the queue and blanks
			// the current view: the image view when the hardware decoder is used, otherwise the
			// texture surface.
			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
				MonCtrl.preserveQueue(false);
				MonCtrl.clearQueue();
				bClearView = true;
			} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				MonCtrl.clearQueue();
				if ( mypoint.use_hw_decoder != 0 )
					mypoint.clearImageView();
				else
					mypoint.clearSurface(textureView1.getSurfaceTexture());
			}
		}
	};

	int nCheck = 0;
	boolean configurationChanged = false;
	boolean autoCalendarRefresh = false;
}
