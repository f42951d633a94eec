/*
 * Plays back recorded video of one channel: onCreate reads connection details from the Intent and
 * setLayout inflates the screen, onResume creates a PlaybackNetCtrl that logs in, and loginOK
 * starts the stream. When use_hw_decoder is 0 the controller draws into a TextureView surface
 * handed over by VideoManager; otherwise frames arrive as Bitmaps in displayImage, are copied into
 * image and painted by setBitmap with zoom. Callbacks post codes in msg.arg1 to handler, which
 * does the view work. play_mode (34 playing, 35 paused), playspeed (an index where 7 is 1x) and
 * img_time (latest frame, epoch ms) drive the seek bar and re-requests.
 */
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
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.ViewTreeObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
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

/**
 * Implements the callback side of PlaybackNetCtrl (PlaybackInterface), the dismiss listener for
 * the calendar dialog, a gesture listener fed from onTouchEvent, SurfaceHolder.Callback for the
 * SurfaceView path, and a process lifecycle observer that clears Utility.bFingerState when the
 * whole app stops.
 */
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
	 * play_mode and setLayout compare against the literal values of these constants (30 normal
	 * bars, 31 stream choice, 33 hidden bars, 34 playing, 35 paused), so renumbering a constant
	 * here does not change what the rest of the class does.
	 */
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;
	private static final int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	private static final int SINGLE_LAYOUT_NORMAL_PAUSE = 35;
	private static final int MULTI_LAYOUT_NORMAL = 40;
	/**
	 * onFling and dZoom_onFling use the same figures as literals: a swipe counts when vertical
	 * drift is at most 250 px, horizontal travel exceeds 120 px and horizontal speed exceeds 200
	 * px per second.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * dZoom_mode holds 10 (idle), 11 (one-finger drag) or 12 (pinch) as literals in onTouchEvent;
	 * a pinch only rescales once the two fingers are more than 50 px apart.
	 */
	private static final int DZOOM_MIN_POINT = 50;
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	/**
	 * setBitmap keeps the visible region at least a quarter of the source width and height, which
	 * caps zoom at 4x.
	 */
	private static final int DZOOM_MAX = 4;

	/**
	 * These codes travel in Message.arg1, not in what; handler switches on the same numbers
	 * written as literals, and the 15x codes are posted only from inside this activity.
	 */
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
	 * Static and shared by all instances: one stream, holding the shutter sound that onCreate
	 * loads on a worker thread and that the snapshot methods play after a successful save.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Static, so the progress state outlives one instance: ShowProgress stamps the time and sets
	 * progressing, and Progresshandler only times the dialog out once at least one second has
	 * passed since that stamp.
	 */
	private static long progress_show_time = 0;
	private static boolean progressing = false;

	private LinearLayout aiScroll_layout = null;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayScroll aiOverlay_scroll = null;
	private AiOverlayDetect aiBindingBoxView;
	/**
	 * Horizontal overflow of the AI overlay scroller, child width minus viewport width; zero or
	 * less makes setAiScroll hide both arrows.
	 */
	private int maxScrollX = 0;
	/**
	 * Set by onConfigurationChanged so the next setAiScroll run resets the scroll position for the
	 * new orientation, then cleared there.
	 */
	private boolean bAiOrientationChange = false;

	/**
	 * Last AI detection payload received with a frame; handler cases 1 and 151 pass it to
	 * setAiDataDraw.
	 */
	private byte[] displayAiData = null;
	/**
	 * True while frames carry AI data; btnAi shows a toast instead of the menu when it is false.
	 */
	private boolean bUseAi = false;

	/**
	 * Set after a seek while playing; the next Bitmap-path frame callback blanks the view and
	 * returns instead of storing that frame.
	 */
	boolean bClearView = false;
	/**
	 * Source rectangle in frame pixels and destination rectangle in SurfaceView pixels, built by
	 * setRect or RefreshRect; setBitmap, setText and the zoom code need both, and a null in either
	 * makes them rebuild before drawing.
	 */
	Rect src1 = null;
	Rect dst1 = null;
	/**
	 * The current controller; null before the first start, after a failed Login, after
	 * DisconnectAll or stopService, and between a network error and the restart that handler case
	 * 6 schedules.
	 */
	private PlaybackNetCtrl MonCtrl;
	private JWebEyeParm parm = null;
	/**
	 * Latest frame kept for redraws, snapshots and zoom on the Bitmap path; writers replace it
	 * inside synchronized(image), and readers lock the instance they draw.
	 */
	private Bitmap image = null;
	private Lock lock = new ReentrantLock();
	/**
	 * cnt_channel is fixed at 1 in onCreate for the single-channel screen; ori_cnt_channel is the
	 * recorder's channel count from the Intent and bounds the wrap-around when moving between
	 * channels.
	 */
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	/**
	 * Channels per page; onCreate sets it to 1, so a swipe moves one channel and streamChange
	 * takes its restart branch.
	 */
	private int division = 4;
	/**
	 * Reference to this for use inside the anonymous classes below.
	 */
	private ActPlayback mypoint = this;
	/**
	 * Cleared in onPause before disconnecting, so reconnect messages (handler codes 2 and 6) still
	 * queued at that point do nothing; onResume sets it again.
	 */
	private boolean bReconnect = true;
	private TextView myTV;
	private android.view.GestureDetector geustureScanner = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog mDialog = null;
	/**
	 * -1 until the worker thread started in onCreate stores the SoundPool id.
	 */
	private int sound_id = -1;
	private String StreamStr = "2131821261..";
	private StreamInfo[] streams1 = null;
	private int stream_num = -1;
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
	/**
	 * Bit mask of enabled channels, bit n for channel n+1; see ChannelEnable.
	 */
	private int channel_enable = 0;
	/**
	 * Which screen launched this one (1, 2, 3, 100 and 200 are handled); it decides back and live
	 * navigation and the start mode in loginOK, and only value 2 keeps use_hw_decoder as passed.
	 */
	private int channel_picker  = 0;
	/**
	 * hasSecondStream is set in loginOK when the recorder's feature bits report a second stream;
	 * currentStream 0 selects playbackstream1 and 1 selects playbackstream2.
	 */
	public boolean hasSecondStream = false;
	public int currentStream = 0;
	/**
	 * Makes loginOK read the saved stream preference only on the first login; later logins keep
	 * the user's current choice.
	 */
	private boolean applyStreamSelect = false;
	/**
	 * Seek bar value computed for the previous drawn frame; setBitmap only posts a new progress
	 * when the value changes.
	 */
	private int prevTimeValue = 0;
	/**
	 * Time of the newest frame in epoch milliseconds; seeks, single-step moves, labels, the seek
	 * window and reconnect resume points are all derived from it.
	 */
	private long img_time = 0;
	/**
	 * seek_start_time is the window start in epoch milliseconds, or 0 for whole-day mode where the
	 * bar counts seconds since midnight; seek_range is the window length in seconds.
	 */
	private long seek_start_time = 0;
	private long seek_range = 0;
	private long timezone = 0;
	private boolean isDstnow = false;
	/**
	 * playback_time holds the chosen day at midnight while the time picker is open;
	 * playback_time_temp holds that day with the previous hour and minute, used to preset the time
	 * picker.
	 */
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();
	/**
	 * -1 so that the first setLayout call sees a different tens digit and inflates the layout.
	 */
	private int layout_mode = -1;
	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;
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
	/**
	 * 0 selects the TextureView path, any other value the SurfaceView Bitmap path; onCreate forces
	 * 0 unless channel_picker is 2.
	 */
	private int use_hw_decoder = 0;

	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;
	/**
	 * Signal state for the TextureView path's channel label: 0 normal, 4 when the frame callback
	 * reports the channel as not live; FillChannelText maps 1 to 4 to status text.
	 */
	private int nhwState = 0;
	/**
	 * Toggled by btnOsd; when false, getChannelName leaves the name prefix empty and
	 * FillChannelText shows only the time.
	 */
	private boolean bOsd = true;
	private String mDivisionText = "";
	/**
	 * Zoom geometry in frame pixels: img_x, img_y is the top-left of the visible region and
	 * img_width, img_height its size; x_pos, y_pos is the last touch point in screen pixels.
	 */
	private double x_pos, y_pos, img_x, img_y, img_height, img_width;
	/**
	 * distance is the finger spacing at the previous pinch step; display_width and display_height
	 * are the screen size used to map touch points and size the minimap offset.
	 */
	private double distance, display_width, display_height;
	private long startMSec;
	private Bitmap loading;
	/**
	 * Loading bitmap rescaled to the current source size by setRect or RefreshRect and drawn by
	 * drawL2oading until a frame arrives.
	 */
	private Bitmap scaled_loading;
	/**
	 * Temporary crop made by setBitmap for zoomed drawing and recycled right after the canvas is
	 * posted.
	 */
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
	/**
	 * Index into the speed table {-64 ... 64} used by the bottom buttons; 7 is 1x, 0 to 6 are
	 * reverse speeds and 8 to 13 faster forward speeds.
	 */
	int playspeed = 0;
	Dialog tempDialog;
	/**
	 * True while the calendar dialog from btnBottom5 is open; onConfigurationChanged uses it to
	 * reopen the dialog after rotation.
	 */
	boolean isCalenderOn = false;
	/**
	 * Snapshot files shared through the email chooser; onDestroy deletes them.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();
	Canvas canvas;
	/**
	 * Set once a frame is drawn and cleared when the loading bitmap or a text message is drawn;
	 * onTouchEvent only enables zoom gestures while it is true.
	 */
	private boolean single_load = false;
	/**
	 * Limits connectionfailhandler to one failure toast per activity.
	 */
	private boolean finish_toast = false;
	Display display = null;
	/**
	 * Start time from the Intent in seconds (-1 when absent) and its millisecond part; loginOK
	 * replaces playTime with img_time once a frame time is known.
	 */
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;
	/**
	 * Speed text appended as "  Nx" to the time overlay while playing.
	 */
	private String str_speed = "1";
	/**
	 * 34 while playing, 35 while paused; starts paused and is switched by the bottom buttons,
	 * loginOK, MoveChannel and the recording-boundary callbacks.
	 */
	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

	/**
	 * holder1 is the SurfaceView holder used on the Bitmap path; the drawing methods lock their
	 * own canvas from it.
	 */
	SurfaceHolder holder1;
	SurfaceView imageView1;

	/**
	 * Called by VideoManager the first time its TextureView has a SurfaceTexture; it starts a new
	 * controller that renders into that surface.
	 */
	VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {
		@Override
		public void onSurfaceAvailable(Surface surface, int channel) {
			mypoint.startService(parm, surface);
		}
	};

	// swipe type 1: next channels, 2: previous channels, 3: restore window size
	ZoomableTextureView.SwipeCallback swipeCB = new ZoomableTextureView.SwipeCallback() {
		@Override
		public void onSwipe(int swipeType) {
			// Type 1 moves forward by division channels and wraps to 1 past the last, e.g. with 8
			// channels and division 1, channel 8 becomes 1. Audio is switched off because the
			// stream is about to change.
			switch (swipeType) {
				case 1:
					mypoint.parm.channelNum += division;
					if ( mypoint.parm.channelNum > mypoint.ori_cnt_channel )
						mypoint.parm.channelNum = 1;
					mypoint.stopAudio();
					mypoint.setAudioIcon(0); // audio off
					String s = getString(R.string.Channel_) + mypoint.parm.channelNum;
					mypoint.myTV.setText( s );
					mypoint.dZoom_fling = FLING_NONE;

					// The restart runs 200 ms later as MSG_CLEAR_AND_START with the new channel in
					// arg2; handler case 153 blanks the surface and restarts the controller or
					// builds a new one.
					Message message = mypoint.handler.obtainMessage();
					message.arg1 = MSG_CLEAR_AND_START;
					message.arg2 = mypoint.parm.channelNum;
					mypoint.handler.sendMessageDelayed(message, 200);
					break;
				case 2:
					// Moves back one page. At zero or below it wraps to ori_cnt_channel; for example,
					// 1 - 4 = -3 gives ori_cnt_channel.
					mypoint.parm.channelNum -= division;
					if ( mypoint.parm.channelNum <= 0 )
						mypoint.parm.channelNum = mypoint.ori_cnt_channel;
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
					// Type 3 toggles the hidden-bar mode through MaximumWindow.
					mypoint.MaximumWindow(false);
					break;
			}
		}
	};

	/**
	 * Follows the system auto-rotate setting: when it is on the sensor may turn the screen in all
	 * four directions; when it is off the sensor is ignored.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}
	};

	/**
	 * Action ids 1 to 7 built by initializeRangeMenu map directly onto the cases of
	 * changeSeekRange, applied to the visible bar.
	 */
	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos,
								int actionId) {
			Log.i(TAG, "menuRange Item " + actionId + " was clicked");
			changeSeekRange(actionId, true);
		}
	};

	/**
	 * Id 0 turns AI boxes on, id 1 turns them off and closes the overlay; the button label is
	 * changed on the UI thread and the menu is closed in either case.
	 */
	private QuickAction.OnActionItemClickListener menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos,
								int actionId) {
			Log.i(TAG, "MenuAi Item " + actionId + " was clicked");
			if (aiBindingBoxView == null) return;
			if ( actionId == 0 ) // Ai Show
			{
				aiBindingBoxView.bAiBindingShow = true;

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

	/**
	 * nCheck blocks a second delivery for the same dialog; onPrepareDialog re-arms it to 0 each
	 * time the picker opens.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			if ( nCheck != 0 ) return;
			nCheck = 1;

			// The deprecated Date constructor takes years since 1900 and reads fields in the local
			// time zone. The first date keeps the old hour and minute to preset the time picker;
			// the second is the chosen day at midnight, to which mTimeSetListener adds the picked
			// time.
			Date tempdate = new Date(year - 1900, monthOfYear,dayOfMonth,  playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date tempdate2 = new Date(year - 1900, monthOfYear,dayOfMonth);

			playback_time_temp.setTime(tempdate);
			playback_time.setTime(tempdate2);
			Log.e(TAG, "TIME = "  + playback_time.getTimeInMillis());
			showDialog(DIALOG_TIME);
		}
	};

	/**
	 * The picked hour and minute are added to the midnight value stored by the date step, e.g. 14
	 * and 30 give 14:30:00 of that day.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if ( nCheck != 0 ) return;
			nCheck = 1;

			playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
			playback_time.add(Calendar.MINUTE, minute);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);
			long temp_img_time = playback_time.getTimeInMillis();
			img_time = temp_img_time;

			// The controller takes the time as seconds plus a millisecond remainder, e.g.
			// 52,200,500 ms splits into 52,200 s and 500 ms.
			MonCtrl.playTime = (int)(temp_img_time/1000);
			MonCtrl.mplayTime = (int)(temp_img_time%1000);

			// mPlayMode mirrors play_mode: 1 for playing (34), 0 for paused (35).
			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
				MonCtrl.mPlayMode = 1;
			} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				MonCtrl.mPlayMode = 0;
			}

			// With audio on, queued audio is dropped first and the audio-bearing request is sent
			// so sound restarts from the new time.
			if (!isAudioOn) {
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			} else {
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
			}
			// The bar jumps to the new time before any frame for it arrives.
			mySeekbar.setProgress(setSeekbarTimeValue());

			// While playing, queued frames are discarded and bClearView makes the next frame
			// callback blank the view; while paused the view is blanked at once, on the Bitmap
			// path by clearImageView and on the TextureView path by an EGL clear.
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

	/**
	 * 0 means the open picker may still deliver its result; 1 means the result was already taken
	 * or the picker was cancelled.
	 */
	int nCheck = 0;
	boolean configurationChanged = false;
	/**
	 * Set just before onConfigurationChanged cancels the calendar so its cancel listener keeps
	 * isCalenderOn true for the reopened dialog.
	 */
	boolean autoCalendarRefresh = false;







	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity;
	 * it switches on msg.arg1, which holds the MSG_ codes.
	 */
	final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			// Network error: when reconnecting is allowed the controller is disconnected and
			// dropped, then restarted. The TextureView path goes through case 153 200 ms later,
			// which with MonCtrl null builds a controller on the existing surface; the Bitmap path
			// calls startService at once.
			case 6:
				if ( bReconnect ){
					if ( MonCtrl != null ) {
						MonCtrl.onDisconnect();
						MonCtrl = null;
						if ( use_hw_decoder == 0 ) {
							Message new_msg = handler.obtainMessage();
							new_msg.arg1 = 153;
							new_msg.arg2 = parm.channelNum;
							handler.sendMessageDelayed(new_msg, 200);
						}
						else startService(parm);
					}
				}
				break;
			case 7:
				streamChanged(msg.arg2);
				break;
			// No video: drawn only on the Bitmap path, as the placeholder image for one package
			// name and as text for the others.
			case 3:
				if ( Utility.this_pkname.equals("WG_KPS") ) {
					if (use_hw_decoder != 0) singleDrawNovideo(1);
				}
				else {
					if (use_hw_decoder != 0) setText("No Video", holder1, canvas, parm);
				}
				break;
			// Codes 8, 9 and 10 draw str_message, the formatted time that displayImage(flag, sec,
			// msec) stored just before posting.
			case 8:
				setText(str_message, holder1, canvas, parm);
				break;
			case 9:
				setText(str_message, holder1, canvas, parm);
				break;
			case 10:
				setText(str_message, holder1, canvas, parm);
				break;
			// Redraw after rotation while paused: a same-size copy of the last frame is fed back
			// through displayImage as a prefetch, after the rectangles are rebuilt for the new
			// view size.
			case 11:
				if ( image != null ) {
					synchronized(image){
						Bitmap bitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
						setRect(parm);
						RefreshRect(bitmap.getWidth(), bitmap.getHeight());
						displayImage(bitmap, true, parm.channelNum);
					}
				}
				break;
			// Posted by onServiceStop: restarts the stream paused (mode 0) and shows the loading
			// bitmap; a non-zero result drops the controller.
			case 2:
				if ( bReconnect && MonCtrl != null ){
					int nRet = MonCtrl.startService(parm, 0);
					drawL2oading(holder1, canvas, parm);

					if ( nRet != 0 ) MonCtrl = null;
				}
				break;
			// Draws the new frame only when no zoom gesture is running (dZoom_mode 10), so a
			// gesture's own redraws are not overwritten; with no frame the loading bitmap is
			// shown. AI boxes are redrawn afterwards.
			case 1:
				if ( dZoom_mode == 10 ){
					Bitmap frame = image;
					if ( frame != null ) {
						synchronized(frame){
							setBitmap(frame, holder1, canvas, parm);
							single_load = true;
						}
					}
					else {
						drawL2oading(holder1, canvas, parm);
					}
				}
				if (aiBindingBoxView != null) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
				break;
			// Recomputes the TextureView spacers for the current orientation after the delay
			// posted by rotation or MaximumWindow.
			case 152:
				int orientation = getResources().getConfiguration().orientation;
				changeTextureViewSize(videoLayout1, orientation);
				break;
			// Clear and start: blanks the label and the surface, shows the new title and closes
			// the AI overlay. A logged-in controller is restarted playing with playTime 0 and
			// audio off; a controller that has not logged in is left alone; with no controller, a
			// new one is created on the TextureView's surface.
			case 153:
				TextView myTv1 = (TextView) findViewById(R.id.singleChannelText);
				String this_message = "";
				myTv1.setText(this_message);
				clearSurface(textureView1.getSurfaceTexture());

				this_message = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(this_message);

				setAiClose();

				String local_pkname = Utility.this_pkname;
				if (local_pkname.equals("WG_KPS")) singleDrawNovideo(1);
				if (local_pkname.equals("WG_MARTEYE")) {
					mDivText = "    " + parm.channelNum + " / " + ori_cnt_channel + "ch";
					divText.setText(mDivText);
				}
				if ( MonCtrl != null ) {
					PlaybackNetCtrl ctrl = MonCtrl;
					if (ctrl.chkLogin) {
						play_mode = 34;
						if(isAudioOn) {
							stopAudio();
							setAudioIcon(0);
						}
						MonCtrl.playTime = 0;
						MonCtrl.mPlayMode = 1;
						MonCtrl.startService(parm, MonCtrl.mPlayMode);
					}
				}
				else {
					startService(parm, new Surface(textureView1.getSurfaceTexture()));
				}
				break;
			// Label update for the TextureView path: arg2 carries the channel, and nhwState holds
			// the signal state written by the AI-aware displayImage just before posting.
			case 151:
				String new_Message = String.valueOf(msg.arg2);
				int new_ch = msg.arg2;

				FillChannelText(new_ch, nhwState);

				if (aiBindingBoxView != null && nhwState == 0) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any message refreshes the stream button labels; setStreamTransition posts here.
	 */
	private Handler streamHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};

	private boolean bPauseDraw = false;
	/**
	 * Per-slot loading flags for up to four views; slot n is channel n+1 of the page. ShowProgress
	 * sets slot 0, and the dialog stays up while any flag is true.
	 */
	private boolean[] MonNums = {false, false, false, false};

	/**
	 * what 1 to 4 clears that slot. what -1 is the timeout tick: once at least one second has
	 * passed since ShowProgress, pending slots are cleared and their text blanked; before that the
	 * tick re-posts itself every second while progressing. Any message then dismisses the dialog
	 * when no slot is pending. Example: shown at time T, the tick at T re-posts, and the tick near
	 * T+1000 clears slot 0 and dismisses.
	 */
	final Handler Progresshandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if ( mDialog != null ) {
				if ( msg.what > 0 && msg.what <= 4 ) {
					MonNums[msg.what - 1] = false;
				}
				else if ( msg.what == -1 ) {
					if ( progress_show_time + 1000 <= System.currentTimeMillis() ) {
						for (int i = 0; i < MonNums.length; i++) {
							if ( MonNums[i] ) {
								setText("", holder1, canvas, parm);
								MonNums[i] = false;
							}
						}
					}
					else if ( progressing ) {
						Progresshandler.sendEmptyMessageDelayed(-1, 1000);
					}
				}
				// keep the progress dialog while any channel is still loading
				for (boolean bMonNum : MonNums) {
					if ( bMonNum ) return;
				}
				if ( progressing ) {
					synchronized(mDialog) {
						mDialog.dismiss();
						WebEye.NSLog.d("WebEye_ActPlayback", "Hide Progress " + mDialog.isShowing());
						mDialog = null;
						progressing = false;
					}
				}
			}
		}
	};

	/**
	 * -1 means no touch has started; onTouchEvent ignores taps until a down event stores real
	 * coordinates.
	 */
	private float startX = -1;
	private float startY = -1;

	/**
	 * True while MaximumWindow has hidden the bars; streamChange and ServiceStopAll leave the
	 * title alone then.
	 */
	private boolean bMaximum = false;
	/**
	 * onTouchEvent uses these figures as literals: a tap lasts under 5000 ms and moves under 30 px
	 * on each axis.
	 */
	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;

	/**
	 * what carries the error code. Codes 1, 2, 3, 5 and 69635 show one toast per activity and
	 * finish; any other code is logged and drawn on the surface and the activity stays open. The
	 * AI overlay is closed first in every case.
	 */
	final Handler connectionfailhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setAiClose();
			switch(msg.what){
			case 1:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 2:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 3:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 5:
				setText("Covert Channel", holder1, canvas, parm);
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 69635:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			default:
				Log.e("WebEye_ActPlayback", "Received Error : " + msg.arg1);
				setText("ConnectionFailure : " + msg.what, holder1, canvas, parm);
				return;
			}
			finish();
		}
	};

	/**
	 * Lets setBitmap rebuild the rectangles once for a portrait-shaped frame; streamChange resets
	 * it for the new stream.
	 */
	boolean bRefresh = false;

	/**
	 * Codes 1 to 3 show the loading bitmap in imgview_single; when use_hw_decoder is 1 they also
	 * hide the TextureView and turn its zoom off, and any other code restores it. Otherwise other
	 * codes leave the image view visible but empty. Callers reach it only behind the same package
	 * check under which onCreate looks up imgview_single.
	 */
	public void singleDrawNovideo(int nosignal) {
		if ( use_hw_decoder == 1 ) {
			Bitmap bitmapAlphaSource = null;
			if ( imgview_single.getVisibility() == View.GONE ) {
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}
			if ( nosignal == 1 ) {
				textureView1.mSupportsZoom = false;
				bitmapAlphaSource = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			}
			else if ( nosignal == 2 ) {
				textureView1.mSupportsZoom = false;
				bitmapAlphaSource = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			}
			else if ( nosignal == 3 ) {
				textureView1.mSupportsZoom = false;
				bitmapAlphaSource = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			}
			else {
				textureView1.mSupportsZoom = true;
				if ( imgview_single.getVisibility() == View.VISIBLE ) {
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);
				}
			}
			imgview_single.setImageBitmap(bitmapAlphaSource);
		}
		else {
			Bitmap bitmapAlphaSource = null;
			if ( imgview_single.getVisibility() == View.GONE ) imgview_single.setVisibility(View.VISIBLE);
			if ( nosignal == 1 )
				bitmapAlphaSource = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			else if ( nosignal == 2 )
				bitmapAlphaSource = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);
			else if ( nosignal == 3 )
				bitmapAlphaSource = Bitmap.createScaledBitmap(loading, loading.getWidth(), loading.getHeight(), false);

			imgview_single.setImageBitmap(bitmapAlphaSource);
			if ( !single_load ) single_load = true;
		}
	}

	/**
	 * Portrait: the video gets a 16:9 height from its width and the remaining height is split
	 * between the top and bottom spacers; e.g. width 1080 gives (1080/16)*9 = 603 with integer
	 * division, and a 1500 px frame leaves (1500-603)/2 = 448 above and below. Landscape: spacers
	 * go to zero and bLandscape is recorded.
	 */
	private void changeTextureViewSize(FrameLayout flayout, int nOrientation) {
		TextView videoSpaceTop = (TextView) findViewById(R.id.videospaceTop);
		TextView videoSpaceBottom = (TextView) findViewById(R.id.videospaceBottom);

		if ( nOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			TextureView tvTexture = (TextureView) findViewById(R.id.single_video);
			int nTextureViewWidth = tvTexture.getWidth();
			int nTextureViewHeight = (nTextureViewWidth/16) * 9;
			int dummyFrameLayoutHeight = flayout.getMeasuredHeight();

			int space = (dummyFrameLayoutHeight - nTextureViewHeight)/ 2;
			videoSpaceTop.setHeight(space);
			videoSpaceBottom.setHeight(space);
		}
		else {
			videoSpaceTop.setHeight(0);
			videoSpaceBottom.setHeight(0);

			if ( !bLandscape ) bLandscape = true;
		}
	}

	/**
	 * Builds a fresh VideoManager, whose saved texture starts empty; the controller is started by
	 * surfaceCB when VideoManager receives onSurfaceTextureAvailable.
	 */
	private void setupTextureView() {
		textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
		videoView = new VideoManager(textureView1, parm.channelNum, surfaceCB);
	}

	/**
	 * Label text starts from Utility.aryChname[ch-1], falling back to the localized channel text
	 * plus the number when the name is missing or empty. Codes 1 to 4 append a status; code 0
	 * appends the frame time and speed, and also copies img_time into the controller's resume
	 * time.
	 */
	private void FillChannelText(int new_ch, int nosignal) {
		try{
			String time_info = "", this_message = "";
			TextView myTv1 = (TextView) findViewById(R.id.singleChannelText);
			if (myTv1 != null) {
				if (new_ch-1 >= 0) {
					if (Utility.aryChname.length > new_ch-1 && Utility.aryChname[new_ch-1] != null){
						this_message = Utility.aryChname[new_ch-1].toString();
					}else{
						this_message = mypoint.getString(R.string.Channel_) + new_ch;
					}
					if( this_message.equals("") ) {
						this_message = mypoint.getString(R.string.Channel_) + new_ch;
					}
				}
				String local_pkname = Utility.this_pkname;
				if (local_pkname.equals("WG_KPS")) {
					singleDrawNovideo(nosignal);
					myTv1.setText(this_message);
				}
				else {
					if ( nosignal == 1 ) myTv1.setText(this_message + " / " + getString(R.string.NoVideo));
					else if ( nosignal == 2 ) myTv1.setText(this_message + " / " + getString(R.string.CannotUse));
					else if ( nosignal == 3 ) myTv1.setText(this_message + " / " + getString(R.string.settings_disabled));
					else if ( nosignal == 4 ) myTv1.setText(this_message + " / " + getString(R.string.Video_Loading));
					else{
						//time info
						if(img_time > 0) {
							// Formatted in the device's default time zone.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							time_info = sdf.format(new Date(img_time));
							if ( MonCtrl != null ) {
								MonCtrl.playTime = (int)(img_time/1000);
								MonCtrl.mplayTime = (int)(img_time%1000);
							}
							// While playing the speed is appended, e.g. "  2x" after the time.
							if (play_mode == 34) time_info += String.format("  %sx", str_speed);
							// One package shows the time in a separate text view; the others join
							// name and time with " / ".
							if (local_pkname.equals("WG_MARTEYE")) {
								myTv1.setText(this_message);
								if(timeText == null){
									timeText = (TextView) findViewById(R.id.text_timeText);
								}
								timeText.setText(time_info);
								timeText.invalidate();
							} else {
								myTv1.setText(this_message + " / " + time_info);
							}
						}
						else {
							String channel_message = mypoint.getString(R.string.Channel_) + new_ch;
							myTv1.setText(this_message);
						}
					}
				}
				// With OSD off the label shows only the time, or nothing when no time was
				// formatted.
				if (!bOsd) myTv1.setText(time_info);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//draw black
	private void clearSurface(SurfaceTexture surftxt) {
		if (surftxt == null) return;

		// Blanks a TextureView surface without the decoder: a temporary EGL display, an 8-bit RGBA
		// ES2 context and a window surface on the SurfaceTexture are created, cleared to opaque
		// black, presented with eglSwapBuffers and torn down again, all on the calling thread.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(dpy, null);

		int[] configAttr = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
			EGL10.EGL_NONE, 0,
			EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, new int[]{
			12440, 2,
			EGL10.EGL_NONE
		});

		EGLSurface eglSurface = egl.eglCreateWindowSurface(dpy, config, surftxt, new int[]{
			EGL10.EGL_NONE
		});
		egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
		GLES20.glClearColor(0 /* red */, 0 /* green */, 0 /* blue */, 1 /* alpha */);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		egl.eglSwapBuffers(dpy, eglSurface);
		egl.eglDestroySurface(dpy, eglSurface);
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(dpy, context);
		egl.eglTerminate(dpy);
	}





	/**
	 * Replaces any existing controller, sizes its per-view arrays for one channel, hands it the
	 * surface and logs in; video is requested later from loginOK. If Login returns non-zero the
	 * controller is dropped, a failure toast is queued when the channel is 1, and the activity
	 * finishes.
	 */
	public void startService(JWebEyeParm curParam, Surface surface) {

		if (Utility.this_pkname.equals("WG_KPS"))
			singleDrawNovideo(1);

		if (Utility.this_pkname.equals("WG_MARTEYE")){
			mDivText = "    "+curParam.channelNum+" / "+ori_cnt_channel+"ch";
			divText.setText(mDivText);
		}

		if (MonCtrl != null)
			stopService(curParam, true);

		Surface[] surfaces = new Surface[1];
		surfaces[0] = surface;

		MonCtrl = new PlaybackNetCtrl(curParam);
		MonCtrl.onepage_ch_count = 1;
		MonCtrl.isChannelPicker = false;
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = curParam;
		MonCtrl.callActivity = this;
		MonCtrl.setSurface(surfaces);

		MonCtrl.requestContentInfo();

		if (MonCtrl.Login() != 0) {
			MonCtrl = null;
			if (curParam.channelNum == 1) {
				Message message = connectionfailhandler.obtainMessage(3,
						curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(message);
			}

			finish();

		}
	}

	/**
	 * Views handle the event first; any open range or AI popup is then closed. Every event is
	 * reported as consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent( ev );
		if(menuRange != null){
			if(menuRange.IsShow()){
				menuRange.close();
			}
		}
		if(menuAI != null){
			if(menuAI.IsShow()){
				menuAI.close();
			}
		}
		return true;
	}


	/**
	 * Reads the connection and start parameters from the Intent and builds the single-channel
	 * screen; the stream itself starts in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Removes the parameters saved by onUserLeaveHint.
		Utility.deleteResumeFile(this);

		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
				rotationObserver);

		String[] res_array;
		String[] enc_array;

		// Labels indexed by resolution and encoding codes; empty strings mark codes without a
		// label.
		res_array = new String[] { /* 0-3 */getString(R.string.TINY),
				getString(R.string.QCIF), getString(R.string.CIF),
				getString(R.string.HALF), /* 4-8 */getString(R.string.D1), "",
				"", "", "", /* 9-11 */getString(R.string._720P), "",
				getString(R.string._1080P) };
		enc_array = new String[] { /* 0-1 */"", "",
				/* 2-4 */getString(R.string.JPG), getString(R.string.MPEG),
				getString(R.string.MPEG), "", "", "", };

		strRes = res_array;
		strEnc = enc_array;
		geustureScanner = new android.view.GestureDetector(this);

		parm = new JWebEyeParm();
		parm.webeyeService = this;

		applyStreamSelect = false;

		Intent intent = getIntent();
		// cnt_channel and add_port arrive as strings and are parsed here, so a missing or
		// non-numeric extra throws.
		ori_cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		parm.alias = intent.getStringExtra("add_alias");
		parm.username = intent.getStringExtra("add_id");
		parm.password = intent.getStringExtra("add_pw");
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.address = intent.getStringExtra("add_ip");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.serial = intent.getStringExtra("add_serial");
		parm.magicNum = intent.getShortArrayExtra("add_magic");
		parm.cnt_channel = ori_cnt_channel;
		parm.bSSL = intent.getBooleanExtra("bssluse", false);

		channel_enable = intent.getIntExtra("channel_enable", 0);
		channel_picker = intent.getIntExtra("channel_picker", 1);
		use_hw_decoder = intent.getIntExtra("use_hw_decoder", 1);

		bLandscape = intent.getBooleanExtra("bLandScape", false);

		// Only launches from channel_picker 2 keep the Bitmap path; every other source uses the
		// TextureView.
		if(channel_picker != 2) use_hw_decoder = 0;

		// Stream descriptions come from the bundle extra, except for channel_picker 100, which
		// builds two identical defaults.
		if (channel_picker != 100) {
			intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			parm.playbackstream1 = (StreamInfo) intent
					.getBundleExtra("bundle").getParcelable("playbackStream1");
			parm.playbackstream2 = (StreamInfo) intent
					.getBundleExtra("bundle").getParcelable("playbackStream2");
		} else {
			parm.playbackstream1 = new StreamInfo((byte) 1, (byte) parm.getEncType(),
					30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0,
					(byte) 1, (byte) 0, (byte) 0, (byte)0, "temp");
			parm.playbackstream2 = new StreamInfo((byte) 1, (byte) parm.getEncType(),
					30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0,
					(byte) 1, (byte) 0, (byte) 0, (byte)0, "temp");
		}

		playTime = intent.getIntExtra("playTime", -1);
		playTime_msec = intent.getShortExtra("playTime_msec", (short) 0);

		parm.frameRate = 30;
		parm.channelNum = intent.getIntExtra("channelNum", 1);
		parm.monNum = 1;
		cnt_channel = 1;

		// The range menu is built and 24 h mode set before the layout exists, hence bApplyUI
		// false; setLayout later applies seek_range to the bar.
		initializeRangeMenu( );
		changeSeekRange(7, false);
		
		// cnt_channel was set to 1 just above, so this branch runs: division becomes 1 and
		// setLayout(30) inflates the views that the rest of onCreate uses, such as myTV.
		if (cnt_channel == 1) {
			division = 1;
			if (channel_picker == 100) {
				play_mode = 34;
			}
			
			setLayout(30);
			
			bReconnect = true;
			DisconnectAll();

			src1 = null;
			dst1 = null;

			String fixed_title_value;
			fixed_title_value = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(fixed_title_value);

		} else {
			Log.d("WebEye_ActPlayback","Playback prevents Multichannel");
			setLayout(40);
			String fixed_title_value = getString(R.string.Channel_) + parm.channelNum + "-";
			myTV.setText(fixed_title_value);
		}

		// Screen size for touch mapping and the minimap offset; dZoomInit reads it again.
		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		display_width = display.getWidth();
		display_height = display.getHeight();

		// The placeholder bitmap and the imgview_single lookup depend on the package name;
		// singleDrawNovideo relies on that lookup.
		if (Utility.this_pkname.equals("WG_KPS")) {
			loading = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.nochannel);
			imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
			imgview_single.setVisibility(View.GONE);
		} else {
			loading = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.l2oading);
		}

		// Loaded on a worker thread; sound_id stays -1 until the load returns.
		if (sound_id == -1) {
			new Thread(new Runnable() {
				public void run() {
					sound_id = pool.load(ActPlayback.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	/**
	 * Clears Utility.bFingerState when the whole app stops; onResume sets it again and opens
	 * StartTabView when Utility.isFingerAuth is true.
	 */
	@Override
	public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
		Log.d("tag_lc","targetState : "+event.getTargetState()+" event : "+event);
		if(event == Lifecycle.Event.ON_STOP){
			Utility.bFingerState = false;
			Log.d("tag_lc","앱이 백그라운드로 전환");
		}else if(event == Lifecycle.Event.ON_START){
			Log.d("tag_lc","앱이 포그라운드로 전환");
		}
	}

	protected void onRestart() {
		super.onRestart();
		Log.d("WebEye_ActPlayback", "onRestart");
	}

	/**
	 * Shows progress and starts the stream. The Bitmap path logs in directly. The TextureView path
	 * waits for a surface when there is no VideoManager or saved texture, and otherwise restarts
	 * on the existing texture.
	 */
	protected void onResume() {
		super.onResume();
		Log.d("WebEye_ActPlayback", "onResume");
		is_sub_view = false;

		bReconnect=true;

		if (channel_picker == 100)
			Utility.bListBackPress = false;

        if(Utility.isFingerAuth(mypoint)){
            Utility.bFingerState = true;
            Intent intent = new Intent(mypoint, StartTabView.class);
            intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
            startActivity(intent);
        }

		if(!progressing){
			ShowProgress(division);
		}

		if(use_hw_decoder != 0){
			startService(parm);
			displayImage(null, false, parm.channelNum);
		}else{
			try {
				if (videoView == null || videoView.mSavedSurfaceTexture == null) {
					setupTextureView();
				}else{
					startService(parm, new Surface(textureView1.getSurfaceTexture()));
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the connection parameters when the user leaves by Home; onCreate deletes that file on
	 * the next start.
	 */
	@Override
	protected void onUserLeaveHint() {
		Utility.saveParamToFile(this, parm);
		Log.d("WebEye_ActPlayback", "Home Button Touch");
		super.onUserLeaveHint();
	}

	/**
	 * Restores the bars and turns reconnection off before disconnecting, so queued reconnect
	 * messages are ignored. Progress is force-dismissed by zeroing its timestamp and sending the
	 * -1 tick, then the bitmaps are recycled. Exceptions are caught so super.onPause still runs.
	 */
	protected void onPause() {
		try{
			Utility.bListBackPress = true;

			MaximumWindow(true);

			bReconnect = false;
			DisconnectAll();
			setAiClose( );

			progress_show_time = 0;
			HideProgress(-1);
			synchronized (image) {
				if (image != null) {
					synchronized (image) {
						image.recycle();
						image = null;
					}
				}
			}

			synchronized (scaled_loading) {
				if (scaled_loading != null) {
					scaled_loading.recycle();
					scaled_loading = null;
				}
			}
			synchronized (zoomed_image) {
				if (zoomed_image != null) {
					zoomed_image.recycle();
					zoomed_image = null;
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(RuntimeException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		System.gc();
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Deletes emailed snapshots and removes both observers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		DeleteEmailFile();

		getContentResolver().unregisterContentObserver(rotationObserver);
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

		super.onDestroy();
	}

    /**
     * Receives the dismissal of the calendar dialogs opened by btnBottom5 and onTouchEvent. When
     * getSelect returns 1 the chosen day is stored the same way the date picker stores it and the
     * time picker opens; in every case the dialog is cancelled and the open flag cleared.
     */
    @Override
	public void onDismiss(DialogInterface dialog) {
		gsCalendarDlg dlg = (gsCalendarDlg) dialog;
		dlg.getTime();
		int select = dlg.getSelect();
		Calendar cal = dlg.getCalendar();
		if (select == 1)
		{
			if (nCheck != 0)
				return;
			nCheck = 1;
			Date date = new Date(cal.get(Calendar.YEAR) - 1900,
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE));

			Date dateTemp = new Date(cal.get(Calendar.YEAR) - 1900,
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			playback_time_temp.setTime(date);
			playback_time.setTime(dateTemp);
			Log.e("WebEye_ActPlayback", "onTime TIME = " + playback_time.getTimeInMillis());

			showDialog(2);
		}

		dlg.cancel();
		isCalenderOn = false;
		tempDialog = null;

	}


	/**
	 * Audio is stopped first; channel_picker 3 finishes with RESULT_CANCELED, and unknown sources
	 * finish directly.
	 */
	@Override
	public void onBackPressed() {

		if (isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}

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
	 * Runs each time a picker is shown: relabels the confirm button, re-arms nCheck and loads the
	 * current playback date or time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1: {
			DatePickerDialog dlg = (DatePickerDialog) dialog;
			Button btn = (Button) (dlg.getButton(DatePickerDialog.BUTTON_POSITIVE));
			if (btn != null) {
				btn.setText(getString(R.string.time_picker_save));
			}
			nCheck = 0;
			((DatePickerDialog) dialog).updateDate(playback_time.get(Calendar.YEAR), 
					playback_time.get(Calendar.MONTH), 
					playback_time.get(Calendar.DAY_OF_MONTH));
		}
			break;
		case 2: {
			TimePickerDialog dlg = (TimePickerDialog) dialog;
			Button btn = (Button) (dlg.getButton(TimePickerDialog.BUTTON_POSITIVE));
			if (btn != null) {
				btn.setText(getString(R.string.time_picker_save));
			}
			nCheck = 0;
			((TimePickerDialog) dialog).updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp
					.get(Calendar.MINUTE));
		}
			break;
		default:
			break;
		}
	}

	// 1: date picker, 2: time picker, 0: log type list
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1: {
			DatePickerDialog dialog = new DatePickerDialog(this,
						mDateSetListener, playback_time.get(Calendar.YEAR), playback_time
								.get(Calendar.MONTH), playback_time
								.get(Calendar.DAY_OF_MONTH));
			// Cancel, the negative button and Back all set nCheck to 1 so a late set callback is
			// ignored; removeDialog makes the next showDialog build a fresh picker.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					nCheck = 1;
					removeDialog(1);
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nCheck = 1;
							removeDialog(1);
						}
					});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						nCheck = 1;
					return false;
				}
			});
			return dialog;
		}
		case 2: {
			TimePickerDialog dialog = new TimePickerDialog(this,
						mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY),
						playback_time.get(Calendar.MINUTE), false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					nCheck = 1;
					removeDialog(2);
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nCheck = 1;
							removeDialog(2);
						}
					});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					return false;
				}
			});
			return dialog;
		}
		// Log type list: some item and recorder combinations are refused with a toast; otherwise
		// ActPlaybackLog opens with the connection details and the chosen type string.
		case 0: {
			DialogInterface.OnClickListener myListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// For win_dvr 2, item 1 is never offered and item 0 is refused for two
					// specific magicNum pairs.
					if (parm.win_dvr == 2 && item == 1) {
						Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
						return;
					} else if (parm.win_dvr == 2 && item == 0) {
						if (parm.magicNum != null && parm.magicNum[2] == 0x103d
								&& parm.magicNum[3] == 0xe8) {
							Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
							return;
						} else if (parm.magicNum != null && parm.magicNum[2] == 0x1040
								&& parm.magicNum[3] == 0xeb) {
							Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
							return;
						}
					}

					final String[] logtype = getResources().getStringArray(R.array.logtype);
					Intent intent = new Intent(mypoint, ActPlaybackLog.class);

					intent.putExtra("bssluse", parm.bSSL);
					intent.putExtra("add_ip", parm.address);
					intent.putExtra("add_port", Integer.toString(parm.port));
					intent.putExtra("add_id", parm.username);
					intent.putExtra("add_pw", parm.password);
					intent.putExtra("win_dvr", parm.win_dvr);
					intent.putExtra("serial", parm.serial);
					intent.putExtra("add_action", logtype[item]);
					intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
					startActivity(intent);
				}
			};
			return new AlertDialog.Builder(mypoint).setItems(R.array.logtype, myListener).create();
		}
		default:
			break;
		}
		return null;
	}

	/**
	 * Rotation is handled in place: the AI scroller is reset, the TextureView spacers or the zoom
	 * state are recomputed, a paused frame is redrawn 500 ms later through handler code 11, and an
	 * open calendar is cancelled and reopened.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		bAiOrientationChange = true;

		setAiScroll(newConfig.orientation);

		if(use_hw_decoder == 0){
			// Going from landscape back to portrait, the spacer calculation is deferred 300 ms
			// through handler code 152; other changes recompute at once.
			if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Message message = handler.obtainMessage();
				message.arg1 = 152;
				message.arg2 = 0;
				handler.sendMessageDelayed(message, 300);
				bLandscape  = false;
			} else {
				changeTextureViewSize(videoLayout1, newConfig.orientation);
			}
		}else{
			if (is_zoomed){
				dZoomInit();
			}
		}

		if(play_mode == 35){
			Message message = handler.obtainMessage();
			message.arg1 = 11;
			handler.sendMessageDelayed(message, 500);
		}

		if (!isCalenderOn) {
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActPlayback",
					"onConfigurationChanged " + newConfig.orientation);
		} else {
			// autoCalendarRefresh keeps the cancel listener from clearing isCalenderOn, and
			// performClick on the calendar button opens it again in the new orientation.
			if (tempDialog != null) {
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}
			super.onConfigurationChanged(newConfig);

		}
	}


	
	
	
	
	
	
	

	
	
	
	
	
	/**
	 * Drops the stored frame and paints the SurfaceView black; the frame is recycled even when the
	 * canvas cannot be locked.
	 */
	private void clearImageView(){
		 canvas = holder1.lockCanvas();
		 if(image != null){
			image.recycle();
			image = null;
		}
		 if(canvas == null){
			 Log.e("WebEye_ActPlayback", "lockCanvas fail");
			 return;
		 }
		 canvas.drawColor(Color.BLACK);
		 holder1.unlockCanvasAndPost(canvas);		
	}
	/**
	 * Ids 1 to 7 match the cases of changeSeekRange; onCreate calls this before any layout exists.
	 */
	private void initializeRangeMenu() {

		// Initialize ActionItem
		if (menuRange == null) {
			menuRange = new QuickAction(this, 1);
		}

		// Create 7 ActionItems
		ActionItem item001 = new ActionItem(1, "5m", null);
		menuRange.addActionItem(item001);

		ActionItem item002 = new ActionItem(2, "10m", null);		
		menuRange.addActionItem(item002);
		
		ActionItem item003 = new ActionItem(3, "30m", null);		
		menuRange.addActionItem(item003);
		
		ActionItem item004 = new ActionItem(4, "1h", null);		
		menuRange.addActionItem(item004);
		
		ActionItem item005 = new ActionItem(5, "6h", null);		
		menuRange.addActionItem(item005);
		
		ActionItem item006 = new ActionItem(6, "12h", null);		
		menuRange.addActionItem(item006);
		
		ActionItem item007 = new ActionItem(7, "24h", null);		
		menuRange.addActionItem(item007);

		// Set listener for action item clicked
		menuRange.setOnActionItemClickListener(menuRange_Clicked);		
	}

	
	/**
	 * seek_range is stored in seconds. Ranges below 24 h centre a window on img_time, e.g. range 4
	 * (one hour) gives seek_start_time = img_time - 1,800,000 ms. Range 7 and ids above it set the
	 * start to 0, whole-day mode, where the bar counts seconds from 00:00:00 to 23:59:59; an
	 * unknown id also leaves seek_range 0. With bApplyUI the bar limit, position, button text and
	 * range labels are refreshed.
	 */
	private void changeSeekRange(int seekRange, boolean bApplyUI) {
				
		String text = "";
		
		switch (seekRange) {
		case 1:
			seek_range = 300;
			text = "5m";
			break;
		case 2:
			seek_range = 600;
			text = "10m";
			break;
		case 3:
			seek_range = 1800;
			text = "30m";
			break;
		case 4:
			seek_range = 3600;
			text = "1h";
			break;
		case 5:
			seek_range = 3600 * 6;
			text = "6h";
			break;
		case 6:
			seek_range = 3600 * 12;
			text = "12h";
			break;
		case 7:
			seek_range = 3600 * 24;
			text = "24h";
			break;
		default:
			seek_range = 0;
			break;
		}
		
		if(seekRange < 7){
			seek_start_time = img_time - (1000 * seek_range / 2);	
		}else{
			seek_start_time = 0;
		}
		
		if (bApplyUI) {
			mySeekbar.setMax((int)seek_range);		
			mySeekbar.setProgress(setSeekbarTimeValue());				
			btnRange.setText(text);
			setSeekRangeText();
		}
	}

	/**
	 * Shifts the window forward by its full length when playback runs past its end; the label
	 * update is posted to the UI thread.
	 */
	private void changeNextTimeRange(){
		
		seek_start_time += 1000*seek_range;
		runOnUiThread(new Thread(new Runnable() {
	    	public void run() {
	    		setSeekRangeText();
			}			    		
		}));
	}
	
	/**
	 * Counterpart of changeNextTimeRange for playback that falls before the window start.
	 */
	private void changePrevTimeRange(){
		
		seek_start_time -= 1000*seek_range;
		runOnUiThread(new Thread(new Runnable() {
	    	public void run() {
	    		setSeekRangeText();
			}			    		
		}));
	}

	/**
	 * In whole-day mode the labels are fixed; otherwise start and end are shown as local hh:mm:ss,
	 * e.g. a one-hour window from 14:00:00 shows 14:00:00 and 15:00:00.
	 */
	private void setSeekRangeText(){
		
		if (seek_start_time == 0) {
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");	
			return;
		}
		
		Date seek_start = new Date(seek_start_time);
		Date seek_end = new Date(seek_start_time + 1000*seek_range);
		
		Calendar calendar_start = Calendar.getInstance();
		Calendar calendar_end = Calendar.getInstance();
		calendar_start.setTime(seek_start);
		calendar_end.setTime(seek_end);
		
		textStart.setText(String.format("%02d:%02d:%02d", calendar_start.get(Calendar.HOUR_OF_DAY), calendar_start.get(Calendar.MINUTE), calendar_start.get(Calendar.SECOND)));
		textEnd.setText(String.format("%02d:%02d:%02d", calendar_end.get(Calendar.HOUR_OF_DAY), calendar_end.get(Calendar.MINUTE), calendar_end.get(Calendar.SECOND)));
	}
	
	/**
	 * Restarts whichever stream is selected with the given play mode.
	 */
	public void streamReset(int play_mode)
	{
		if(currentStream == 0)
			streamChange(parm.playbackstream1, play_mode);
		else
			streamChange(parm.playbackstream2, play_mode);
	}
	
	/**
	 * While playing, steps the speed index down one and clamps it to 0..6, so any press from a
	 * forward speed lands on -1x: from 7 (1x) or 9 (4x) the result is 6 (-1x), from 3 (-8x) it is
	 * 2 (-16x). Reaching -1x clears the decoder queue. Audio is stopped, matching btnBottom6,
	 * which only starts audio at index 7.
	 */
	public void btnBottom1(View v)
	{
		if(play_mode == 34){
			int time_speed[] = {-64, -32, -16, -8 ,-4, -2 , -1, 1, 2, 4, 8, 16, 32, 64};
			if(playspeed-1 < 0)playspeed = 0;
			else playspeed = playspeed-1;
			if(playspeed >= 7) playspeed = 6;
			
			str_speed = time_speed[playspeed] + "";
			if(time_speed[playspeed]==-1)
					MonCtrl.clearQueue();
			
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, time_speed[playspeed]);
	        
		}
		else if(play_mode == 35){
			// While paused, steps back one second from the shown frame and requests that single
			// position.
			MonCtrl.mPlayMode = 0;
			MonCtrl.preserveQueue(false);
			MonCtrl.clearQueue();
			
			MonCtrl.playTime = (int)(img_time / 1000) - 1;
			MonCtrl.mplayTime = (int)(img_time % 1000);
			setLayout(30);
			
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			Log.e("WebEye_ActPlayback", "req backward one");
		}
	}
	/**
	 * Toggles pause and play. Pausing sends a paused request with playTime 0. Resuming uses
	 * playTime 0 when the decoder still holds queued frames, otherwise the shown frame's time, and
	 * always restarts at 1x (index 7).
	 */
	public void btnBottom2(View v)
	{
		if(play_mode == 34)
		{
			play_mode = 35;
			
			MonCtrl.mPlayMode = 0;
			MonCtrl.playTime = 0;
			setLayout(30);
			
			MonCtrl.preserveQueue(false);			
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}			
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
		}
		else if(play_mode == 35)
		{
			play_mode = 34;
			MonCtrl.mPlayMode = 1;
			
			if(MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1] != null&&MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1].QueueSize() > 0){
				MonCtrl.playTime = 0;
			}
			else{
				MonCtrl.playTime = (int)(img_time / 1000);
				MonCtrl.mplayTime = (int)(img_time % 1000);
			}
			int time_speed[] = {-64, -32, -16, -8 ,-4, -2 , -1, 1, 2, 4, 8, 16, 32, 64};
			playspeed = 7;
			str_speed = time_speed[playspeed] + "";
			setLayout(30);
			
			MonCtrl.preserveQueue(false);
			
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, time_speed[7]);
		}
	}
	/**
	 * While playing, steps the speed index up one and clamps it to 7..13, so from a reverse speed
	 * any press returns to 1x: from 5 (-2x) to 7, from 10 (8x) to 11 (16x); reaching 1x clears the
	 * queue. While paused, requests the position one second after the shown frame, clearing queued
	 * frames first when the decoder holds any.
	 */
	public void btnBottom3(View v)
	{		
		if(play_mode == 34){
			int time_speed[] = {-64, -32, -16, -8 ,-4, -2 , -1, 1, 2, 4, 8, 16, 32, 64};
			if(playspeed+1 > 13) playspeed = 13;
			else playspeed = playspeed+1;
			if(playspeed <= 6) playspeed = 7;
			str_speed = time_speed[playspeed] + "";
			if(time_speed[playspeed]==1)
				MonCtrl.clearQueue();
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, time_speed[playspeed]);
	        
		}
		else if(play_mode == 35)
		{
			MonCtrl.preserveQueue(false);
			if(MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1] != null&&MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1].QueueSize() > 0)
			{
				MonCtrl.mPlayMode = 0;
				MonCtrl.clearQueue();
				MonCtrl.playTime = (int)(img_time / 1000) + 1;
				MonCtrl.mplayTime = (int)(img_time % 1000);
				
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
			else
			{
				MonCtrl.mPlayMode = 0;
				MonCtrl.playTime = (int)(img_time / 1000) + 1;
				MonCtrl.mplayTime = (int)(img_time % 1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
        }
		setLayout(30);		
	}
	
	/**
	 * The TextureView path copies the view's current pixels; the Bitmap path saves the stored
	 * frame.
	 */
	public void btnBottomShot(View v){
		if(use_hw_decoder == 0)
			createExternalStoragePublicPictureHwdecode(true);
		else
			createExternalStoragePublicPicture(true);
	}
	
	/**
	 * Switches to live view. The controller is disconnected first, also for channel_picker 2,
	 * which then only shows a toast. Source 100 opens the live monitor (a separate class for
	 * win_dvr 3); sources 1, 3 and 200 reopen the channel picker with FLAG_ACTIVITY_CLEAR_TOP.
	 * Both of those finish this activity.
	 */
	public void btnBottom4(View v)
	{
		if(MonCtrl != null)
			MonCtrl.onDisconnect();

		if(isAudioOn){
			removeAudio();
			setAudioIcon(0);
		}
		if (channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
			return;
		}
		else if(channel_picker == 100) {
			Intent intent;
			if(parm.win_dvr == 3)
				intent = new Intent(mypoint, ActMonitorP2P.class);
			else				
				intent = new Intent(mypoint, ActMonitor.class);
			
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
			intent.putExtra("bLandScape", bLandscape);
			if(parm.magicNum!=null){
				intent.putExtra("add_magic", parm.magicNum);
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);			
			finish();
		}
		else if(channel_picker == 1 || channel_picker == 3 || channel_picker == 200){
			
			Intent intent; 
			
			if(Utility.this_pkname.equals("WG_MARTEYE"))
				intent = new Intent(this, ChannelPicker_MartEye.class);
			else
				intent = new Intent(this, ChannelPicker.class);
			
			intent.putExtra("bssluse", parm.bSSL);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);			
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("cnt_channel",  Integer.toString(ori_cnt_channel));
			
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("channel_picker", 1);
			
			Bundle extra = new Bundle();
			extra.putParcelable ("playbackStream1", parm.playbackstream1); 
			extra.putParcelable ("playbackStream2", parm.playbackstream2); 
			intent.putExtra("bundle", extra);			
			intent.putExtra("channelNum", parm.channelNum);
			intent.putExtra("bLandScape", bLandscape);
			if(parm.magicNum!=null){
				intent.putExtra("add_magic", parm.magicNum);
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			intent.putExtra("startFlag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens the calendar over the recorder's log when a frame time is known and the log is not
	 * empty.
	 */
	public void btnBottom5(View v)
	{
		if(img_time >= 0){
			if(MonCtrl.monLog.size() == 0){
				Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Dialog size shrunk by the system bar size, -1 when unknown
			int dlgWidth = -1;
			int dlgHeight = -1;
			if (Build.VERSION.SDK_INT >= 17) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int heightPixels = metrics.heightPixels;
				int widthPixels = metrics.widthPixels;
				
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				int realHeightPixels = metrics.heightPixels;
				int realWidthPixels = metrics.widthPixels;
				
				// When the real display is larger than the window, the gap is taken as the system
				// bar: e.g. equal widths with heights 1920 and 1794 give a gap of 126, so
				// dlgHeight = 1794 - 126 = 1668 and dlgWidth = width - 63.
				if (realHeightPixels != heightPixels || realWidthPixels != widthPixels) {
					int heightGap = realHeightPixels - heightPixels;
					int widthGap = realWidthPixels - widthPixels;
					if (widthGap == 0) {
						dlgHeight = heightPixels - heightGap;
						dlgWidth = widthPixels - heightGap / 2;
					}
					else {
						dlgHeight = heightPixels - widthGap;
						dlgWidth = widthPixels - widthGap / 2;
					}
				}
			}
			
			nCheck = 0;
			gsCalendarDlg dlg = new gsCalendarDlg(this, MonCtrl.monLog, dlgWidth, dlgHeight);
			dlg.setOnDismissListener(mypoint);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(!autoCalendarRefresh)
						isCalenderOn = false;
					else
						autoCalendarRefresh = false;
				}
			});
			// tempDialog and isCalenderOn let onConfigurationChanged cancel and reopen the dialog
			// on rotation.
			dlg.show();
			tempDialog = dlg;
			isCalenderOn = true;
		}
		else {
			Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for the audio-bearing stream at the current mode, then resets and starts the player.
	 */
	public void startAudio()
	{
		isAudioOn = true;
		MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
		MonCtrl.myAudioPlayer.resetQueue();
		MonCtrl.myAudioPlayer.PlayPB();
	}

	/**
	 * Stops the player and re-requests video without audio at the current mode.
	 */
	public void stopAudio()
	{
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop_PB();
		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
	}

	/**
	 * Stops the player without a new request, for when the screen is being left.
	 */
	public void removeAudio()
	{
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop();
	}

	public void setAudioIcon(int checker)
	{
		if(checker == 1)
			btn6.setImageResource(R.drawable.btn_sound_on);
		else
			btn6.setImageResource(R.drawable.btn_sound_off);
	}

	/**
	 * Audio starts only while playing at 1x and when the controller reports isSoundAble 1; while
	 * paused only a toast is shown.
	 */
	public void btnBottom6(View v)
	{
		if(play_mode == 34){
			if(MonCtrl.isSoundAble == 1 && !isAudioOn){
				if(playspeed != 7){
					Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
				startAudio();
				setAudioIcon(1);
			}
			else if(isAudioOn){
				Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
				stopAudio();
				setAudioIcon(0);
			}
		}
		else if(play_mode == 35){
			Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Return navigation by launch source: 1 behaves like Back, 2 and 200 finish, 3 opens the live
	 * monitor and finishes, and 100 sets Utility.bListBackPress before finishing.
	 */
	public void btnDivision(View v)
	{
		if(isAudioOn){
			removeAudio();
			setAudioIcon(0);
		}
		if (channel_picker == 1) {
			onBackPressed();
		}
		else if (channel_picker == 2) {
			finish();
		}
		else if (channel_picker == 3) {
			Intent intent;
			if(parm.win_dvr == 3)
				intent = new Intent(mypoint, ActMonitorP2P.class);
			else				
				intent = new Intent(mypoint, ActMonitor.class);
			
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
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			if(parm.magicNum!=null){
				intent.putExtra("add_magic", parm.magicNum);
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			startActivity(intent);			
			finish();
		}
		else if (channel_picker == 100) {
			Utility.bListBackPress = true;
			finish();
		}
		else if (channel_picker == 200) {
			finish();
		}
	}

	/**
	 * Shows the stream choice bar (layout 31).
	 */
	public void btnStream(View v) {
		setLayout(31);
	}

	/**
	 * Only flips the flag; labels pick it up on the next frame.
	 */
	public void btnOsd(View v){
		if (bOsd) {
			bOsd = false;
		}
		else {
			bOsd = true;
		}
	}

	/**
	 * is_sub_view marks that a child screen is opening; dialog 0 is the log type list.
	 */
	public void btnLog(View v)
	{
		is_sub_view = true;
		showDialog(0);
	}

	/**
	 * Restarts only when the selection changes, keeping the controller's current play mode; the
	 * choice bar closes either way.
	 */
	public void btnEncType1(View v)
	{
		if( currentStream != 0 )
		{
			currentStream = 0;
			streamChange(parm.playbackstream1, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}

	public void btnEncType2(View v)
	{
		if( currentStream != 1 )
		{		
			currentStream = 1;
			streamChange(parm.playbackstream2, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}


















    /**
     * The third choice is hidden by setLayout; on the Bitmap path it only closes the bar, on the
     * TextureView path it shows a message dialog.
     */
    public void btnEncType3(View view) {
        if (use_hw_decoder != 0) {
            btnStreamCancel(null);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
            builder.show();
        }
    }

    public void btnStreamCancel(View view) {
        setLayout(30);
    }

    public void setStreamInfo(int streamNum) {
        if (streamNum == 0) {
            streamChange(parm.playbackstream1, 0);
        } else {
            streamChange(parm.playbackstream2, 0);
        }
    }

    /**
     * Without a second stream the button shows the high label and is disabled; otherwise it shows
     * the label of currentStream.
     */
    private void setStreamBtnTxt() {
        Button btn_stream = (Button) findViewById(R.id.btnstream);
        encTypeBtn[0].setText(R.string.Stream_high);
        encTypeBtn[1].setText(R.string.Stream_low);
        if (!hasSecondStream) {
            btn_stream.setText(R.string.Stream_high);
            btn_stream.setEnabled(false);
        } else {
            btn_stream.setEnabled(true);
            if (currentStream == 1) {
                btn_stream.setText(R.string.Stream_low);
            } else {
                btn_stream.setText(R.string.Stream_high);
            }
        }
    }

    /**
     * Returns the bar position: seconds since local midnight of img_time, minus the same figure
     * for seek_start_time in window mode. E.g. a frame at 14:30:15 gives 52,215; with a one-hour
     * window starting 14:00:15 (50,415) the result is 1,800, the middle of a 3,600 bar. A window
     * starting on the previous day yields a negative value, which SeekBar clamps to 0.
     */
    private int setSeekbarTimeValue() {
        int progress_value = 0;

        Date tmp_date = new Date(img_time);
        Calendar tmp_cal = Calendar.getInstance();
        tmp_cal.setTime(tmp_date);

        progress_value = 60 * 60 * tmp_cal.get(Calendar.HOUR_OF_DAY) + tmp_cal.get(Calendar.MINUTE) * 60 + tmp_cal.get(Calendar.SECOND);

        if (seek_start_time != 0) {
            Date start_date = new Date(seek_start_time);
            Calendar start_cal = Calendar.getInstance();
            start_cal.setTime(start_date);

            int start_progress = 60 * 60 * start_cal.get(Calendar.HOUR_OF_DAY) + start_cal.get(Calendar.MINUTE) * 60 + start_cal.get(Calendar.SECOND);

            progress_value -= start_progress;
        }

        return progress_value;
    }

    /**
     * Null checks cover calls before setLayout has bound the buttons.
     */
    private void enablePlayButtons(boolean bEnable) {
        if (btn1 != null)
            btn1.setEnabled(bEnable);
        if (btn2 != null)
            btn2.setEnabled(bEnable);
        if (btn3 != null)
            btn3.setEnabled(bEnable);
        if (btn4 != null)
            btn4.setEnabled(bEnable);
        if (btn5 != null)
            btn5.setEnabled(bEnable);
        if (btn6 != null)
            btn6.setEnabled(bEnable);
    }


    // The tens digit of a layout mode selects the screen; the full mode selects the bar state.
    private boolean setLayout(int layout_type) {
        // Inflates and binds views only when the screen (tens digit) changes; -1/10 is 0 in Java,
        // so the first call with 30 inflates. Re-inflation replaces every view reference and
        // listener set in this block.
        if (layout_mode / 10 != layout_type / 10) {
            switch (layout_type / 10) {
                case 3:
                    setContentView(R.layout.single_monitor_playback);
                    stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
                    singleTitleBar = (LinearLayout) findViewById(R.id.single_title_layout);
                    stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
                    singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
                    btndivision = (ImageButton) findViewById(R.id.btndivision);
                    btnstream = (Button) findViewById(R.id.btnstream);
                    btnRange = (Button) findViewById(R.id.btnRange);
                    btnRotation = (ImageButton) findViewById(R.id.btnRotation);
                    textStart = (TextView) findViewById(R.id.textView1);
                    textEnd = (TextView) findViewById(R.id.textView2);

                    // The rotate button goes through requestOrientationChange, which refuses while
                    // system auto-rotate is on.
                    btnRotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bRotationClick = true;
                            requestOrientationChange();
                        }
                    });

                    btnRange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!menuRange.IsShow())
                                menuRange.show(v);
                            else
                                menuRange.close();
                        }
                    });

                    // Only two stream buttons are used; the third is hidden.
                    encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
                    encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
                    encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
                    encTypeBtn[2].setVisibility(View.GONE);

                    // Visible only while the bar is dragged, which setBitmap checks before moving
                    // the bar.
                    currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
                    currentTimeTextView.setVisibility(View.GONE);

                    mySeekbar = (SeekBar) findViewById(R.id.seekBar1);

                    mySeekbar.setMax((int) seek_range);
                    mySeekbar.setProgress(setSeekbarTimeValue());

                    setSeekRangeText();

                    // Dragging computes a target hh:mm:ss; releasing seeks to it on the date of
                    // img_time.
                    mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        int current_speed = 7;
                        @Override
                        public void onStopTrackingTouch(SeekBar seekbar) {
                            currentTimeTextView.setVisibility(View.GONE);

                            Date cur_date = new Date(img_time);
                            Calendar cur_cal = Calendar.getInstance();
                            cur_cal.setTime(cur_date);
                            cur_cal.set(Calendar.HOUR_OF_DAY, targetHour);
                            cur_cal.set(Calendar.MINUTE, targetMinute);
                            cur_cal.set(Calendar.SECOND, targetSecond);
                            long modified_img_time = cur_cal.getTimeInMillis();

                            // A target at least one second in the past replaces img_time; a later
                            // target leaves img_time unchanged, and the request below is sent for
                            // the unchanged time.
                            if (modified_img_time < System.currentTimeMillis() - 1000)
                                img_time = modified_img_time;

                            Log.v("WebEye_ActPlayback", "onTime[" + img_time + "]");
                            MonCtrl.playTime = (int) (img_time / 1000l);
                            MonCtrl.mplayTime = (int) (img_time % 1000l);
                            if (play_mode == 34)
                                MonCtrl.mPlayMode = 1;
                            else if (play_mode == 35)
                                MonCtrl.mPlayMode = 0;

                            if (!isAudioOn) {
                                MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                            } else {
                                MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                                MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
                            }

                            mySeekbar.setProgress(setSeekbarTimeValue());

                            // Same clearing rules as the time picker: drop queued frames and blank
                            // on the next frame while playing, blank at once while paused.
                            if (play_mode == 34)
                            {
                                MonCtrl.preserveQueue(false);
                                MonCtrl.clearQueue();
                                bClearView = true;
                            }
                            else if ( play_mode == 35 )
                            {
                                MonCtrl.clearQueue();
                                if ( use_hw_decoder != 0 )
                                {
                                    clearImageView();
                                }
                                else
                                {
                                    SurfaceTexture st = textureView1.getSurfaceTexture();
                                    clearSurface(st);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                            currentTimeTextView.setVisibility(View.VISIBLE);

                            String start_str = "";
                            // In whole-day mode progress is seconds since midnight, e.g. 52,215
                            // shows 14:30:15.
                            if (seek_start_time == 0) {
                                int p = mySeekbar.getProgress();

                                start_str = String.format("%02d:%02d:%02d", p / 3600, (p % 3600) / 60, p % 60);
                            } else {
                                // In window mode the label is start plus progress seconds;
                                // progress times 1000 stays within int for up to 86,400 s.
                                Date start_date = new Date(seek_start_time + mySeekbar.getProgress() * 1000);
                                Calendar tmp_cal = Calendar.getInstance();
                                tmp_cal.setTime(start_date);
                                start_str = String.format("%02d:%02d:%02d", tmp_cal.get(Calendar.HOUR_OF_DAY), tmp_cal.get(Calendar.MINUTE), tmp_cal.get(Calendar.SECOND));
                            }

                            currentTimeTextView.setText(start_str);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
                            String start_str = "";

                            // Stores the target for onStopTrackingTouch using the same two
                            // formulas as onStartTrackingTouch.
                            if (seek_start_time == 0) {
                                int p = mySeekbar.getProgress();

                                targetHour = p / 3600;
                                targetMinute = (p % 3600) / 60;
                                targetSecond = p % 60;

                            } else {
                                Date start_date = new Date(seek_start_time + mySeekbar.getProgress() * 1000);
                                Calendar tmp_cal = Calendar.getInstance();
                                tmp_cal.setTime(start_date);

                                targetHour = tmp_cal.get(Calendar.HOUR_OF_DAY);
                                targetMinute = tmp_cal.get(Calendar.MINUTE);
                                targetSecond = tmp_cal.get(Calendar.SECOND);
                            }

                            start_str = String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond);
                            currentTimeTextView.setText(start_str);
                        }
                    });

                    btn1 = (ImageButton) findViewById(R.id.Button01);
                    btn2 = (ImageButton) findViewById(R.id.Button02);
                    btn3 = (ImageButton) findViewById(R.id.Button03);
                    btn4 = (ImageButton) findViewById(R.id.Button04);
                    btn5 = (ImageButton) findViewById(R.id.Button05);
                    btn6 = (ImageButton) findViewById(R.id.Button06);

                    // The live button image follows the device language.
                    String curlanguage = getResources().getConfiguration().locale.getLanguage();
                    if (curlanguage.compareToIgnoreCase("ko") == 0) {
                        btn4.setImageResource(R.drawable.btn_pb_live_kr);
                    } else if (curlanguage.compareToIgnoreCase("ja") == 0) {
                        btn4.setImageResource(R.drawable.btn_pb_live_jp);
                    } else {
                        btn4.setImageResource(R.drawable.btn_pb_live);
                    }

                    // Play buttons stay disabled until loginOK enables them.
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            mypoint.enablePlayButtons(false);
                        }
                    }));

                    // Both views exist in the layout; use_hw_decoder picks the SurfaceView
                    // (imageView1) or the TextureView inside videoLayout1, and the other stays
                    // hidden.
                    imageView1 = (SurfaceView) findViewById(R.id.imageView1);
                    textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
                    textureView1.setSwipeCallback(swipeCB);
                    videoLayout1 = (FrameLayout) findViewById(R.id.single_video_layout);
                    videoLayout1.setVisibility(View.GONE);
                    videoLayout1.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return textureView1.onTouch(v, event);
                        }
                    });

                    // On the Bitmap path the activity receives the surface callbacks and builds
                    // the rectangles at once.
                    if (use_hw_decoder != 0) {
                        holder1 = imageView1.getHolder();
                        holder1.addCallback(this);
                        setRect(parm);

                        displayImage(null, false, parm.channelNum);
                    }

                    if (use_hw_decoder == 0) {
                        imageView1.setVisibility(View.GONE);
                        videoLayout1.setVisibility(View.VISIBLE);

                        // Runs once after the first layout pass, when sizes are measured: when
                        // launched with bLandScape it asks for landscape, then sets the spacers
                        // and creates VideoManager, which starts the controller once the texture
                        // is ready.
                        videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        int orientation = getResources().getConfiguration().orientation;
                                        if ( bLandscape ) {
                                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                                            requestOrientationChange();
                                        }
                                        changeTextureViewSize(videoLayout1, orientation);
                                        setupTextureView();
                                    }
                                });

                        // One package shows the channel count and time in an extra header; for the
                        // others that header is hidden.
                        if (Utility.this_pkname.equals("WG_MARTEYE")) {
                            ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);

                            divText = (TextView) findViewById(R.id.text_divText);
                            timeText = (TextView) findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";

                            divText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            ChannelPickerHeader2.setVisibility(View.VISIBLE);
                        } else {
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

                    // The overlay view is picked by decoder path.
                    if (use_hw_decoder != 0)
                        aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
                    else
                        aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayViewHW);
                    aiBindingBoxView.setVisibility(View.VISIBLE);

                    btnAi = (Button) findViewById(R.id.btnAi);
                    // initializeAiMenu starts from a new menu, so each inflation gets one Show and
                    // one Hide item.
                    initializeAiMenu();

                    aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
                    aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
                    aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
                    aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);

                    // Overflow can only be measured after layout; the listener removes itself and
                    // updates the arrows.
                    aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();

                                    setAiScroll(Configuration.ORIENTATION_UNDEFINED);
                                }
                            }
                    );

                    // Every touch re-evaluates arrow visibility; returning false lets the scroller
                    // handle the touch itself.
                    aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            setAiScroll(Configuration.ORIENTATION_UNDEFINED);

                            return false;
                        }
                    });

                    if (channel_picker == 100) {
                        btndivision.setImageResource(R.drawable.btn_arrow_left);
                    }

                    if (channel_picker == 2) {
                        btn4.setEnabled(false);
                    }
                    break;

                case 4:
                    break;

                default:
                    WebEye.NSLog.e("WebEye_ActPlayback", "setLayout : wrong argument~!! " + layout_type);
                    return false;
            }
        }

        // Bar states: 30 shows title and bottom bars with playing or paused button images, 31
        // swaps in the stream choice bar, 33 hides every bar; 32 changes nothing here.
        if (cnt_channel == 1) {
            switch (layout_type) {
                case 30:
                    if (play_mode == 34) {
                        stream_btn_layout.setVisibility(View.GONE);
                        singleTitleBar.setVisibility(View.VISIBLE);
                        stream_cancel_layout.setVisibility(View.GONE);
                        singleBottomBar.setVisibility(View.VISIBLE);

                        btn1.setImageResource(R.drawable.btn_speed_down);
                        btn2.setImageResource(R.drawable.btn_pb_pause);
                        btn3.setImageResource(R.drawable.btn_speed_up);
                        mySeekbar.setVisibility(View.VISIBLE);
                        if (channel_picker == 2) {
                            btn4.setImageResource(R.drawable.btn_null);
                        }

                        btn5.setImageResource(R.drawable.btn_timeselector);

                        if (isAudioOn)
                            btn6.setImageResource(R.drawable.btn_sound_on);
                        else
                            btn6.setImageResource(R.drawable.btn_sound_off);

                        setStreamBtnTxt();
                    } else {
                        if (play_mode == 35) {
                            stream_btn_layout.setVisibility(View.GONE);
                            singleTitleBar.setVisibility(View.VISIBLE);
                            stream_cancel_layout.setVisibility(View.GONE);
                            singleBottomBar.setVisibility(View.VISIBLE);
                            btn1.setImageResource(R.drawable.btn_pb_backward);
                            btn2.setImageResource(R.drawable.btn_pb_play);
                            btn3.setImageResource(R.drawable.btn_pb_forward);
                            if (channel_picker == 2) {
                                btn4.setImageResource(R.drawable.btn_null);
                            }
                            btn2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);

                            btn5.setImageResource(R.drawable.btn_timeselector);

                            if (isAudioOn)
                                btn6.setImageResource(R.drawable.btn_sound_on);
                            else
                                btn6.setImageResource(R.drawable.btn_sound_off);

                            setStreamBtnTxt();
                        }
                    }
                    break;
                case 31:
                    stream_btn_layout.setVisibility(View.VISIBLE);
                    singleTitleBar.setVisibility(View.GONE);
                    stream_cancel_layout.setVisibility(View.VISIBLE);
                    singleBottomBar.setVisibility(View.GONE);
                    setStreamBtnTxt();
                    break;
                case 33:
                    stream_btn_layout.setVisibility(View.GONE);
                    singleTitleBar.setVisibility(View.GONE);
                    stream_cancel_layout.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.GONE);
                    break;
            }
        }

        layout_mode = layout_type;
        return true;
    }



    /**
     * When system auto-rotate is on nothing changes, and the toast appears only when the rotate
     * button set bRotationClick. Otherwise portrait and landscape are swapped.
     */
    private void requestOrientationChange() {

        if (Settings.System.getInt(ActPlayback.this.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            if (bRotationClick) // Do not show toast at startup
            {
                bRotationClick = false;
                Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActPlayback.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            ActPlayback.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Marks the selected stream's button with the disabled look. In single view it stops the
     * controller, applies the chosen stream and restarts in modeParm; targetStream is 0 for the
     * second stream and 1 for the first, as in loginOK. Audio is stopped before the restart, and
     * zoom is reset when rectangles exist.
     */
    private void streamChange(StreamInfo spinnerInfo, int modeParm) {
        bRefresh = false;
        if (currentStream == 0) {
            encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
            encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
        } else {
            encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
            encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
        }
        if (division == 1) {
            synchronized (MonCtrl) {
                MonCtrl.stopService();
            }
            parm.setStreamInfo(spinnerInfo);
            setStreamBtnTxt();
            if (!bMaximum) {
                String title = getString(R.string.Channel_) + parm.channelNum;
                myTV.setText(title);
            }
            setRect(parm);
            if (currentStream == 1) {
                MonCtrl.targetStream = 0;
                parm.setStreamInfo(parm.playbackstream2);
            } else {
                MonCtrl.targetStream = 1;
                parm.setStreamInfo(parm.playbackstream1);
            }
            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }
            MonCtrl.startService(parm, modeParm);
            if (src1 != null) {
                dZoomInit();
            } else {
                dZoom_useable = false;
            }
        }

    }

    /**
     * Stops the controller but keeps the reference; the title is restored unless the bars are
     * hidden.
     */
    private void ServiceStopAll() {
        if (MonCtrl != null) {
            MonCtrl.stopService();
        }
        if (!bMaximum) {
            String title = getString(R.string.Channel_) + parm.channelNum;
            myTV.setText(title);
        }
    }

    /**
     * Returns the index of an alternate stream whose resolution code does not exceed stream 0's
     * and whose encoding_type is not 3, or 0 when none qualifies. The first branch, for bit 0
     * clear and bit 1 set in AddedFunction, scans downward so the smallest qualifying index wins;
     * the other scans indices 1 and 2 upward so the larger wins.
     */
    private int getDefaultStreamInfo(int play_mode2) {

        int a = 0;
        if ((MonCtrl.AddedFunction >> 0 & 1) == 0 && (MonCtrl.AddedFunction >> 1 & 1) == 1) {
            if (streams1 != null && streams1.length > 0) {

                int i = 1;
                if (streams1.length >= 3) {
                    i = streams1.length;
                } else {
                    i = 3;
                }

                for (; i >= 1; i--) {

                    if (streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution) {
                            if (streams1[i].encoding_type != 3) {
                                a = i;
                            }
                        }
                    }
                }
            }
        } else {
            if (streams1 != null && streams1.length > 0) {
                for (int i = 1; i < streams1.length && i < 3; i++) {
                    if (streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution) {
                            if (streams1[i].encoding_type != 3) {
                                a = i;
                            }
                        }
                    }
                }
            }
        }

        return a;

    }

    /**
     * Writes the stored frame as a JPEG at quality 100; on any failure after opening the file, the
     * file is deleted and null returned.
     */
    private String createExternalStoragePublicPicture(boolean bShowToast) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringBuffer = new StringBuffer();
        simpleDateFormat.format(date, stringBuffer, new FieldPosition(0));
        String picFileName = "";
        // Named by recorder address (win_dvr 0) or alias, channel and local time, e.g.
        // <alias>_Ch3_<yyMMddHHmmss>.jpg, in an app-named folder under Pictures.
        if (parm.win_dvr == 0) {
            picFileName = parm.address.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        } else {
            picFileName = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        }

        File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
        path.mkdirs();
        file.mkdir();
        File newFile = new File(file, picFileName);

        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {
                synchronized (image) {
                    int bw = image.getWidth();
                    int bh = image.getHeight();
                    boolean need_resize = false;
                    // Same aspect correction as RefreshRect: wider than 2:1 doubles the height,
                    // taller than wide doubles the width, e.g. 704x240 is saved as 704x480.
                    if (bw > bh * 2) {
                        need_resize = true;
                        bh = bh * 2;
                    }
                    if (bw < bh) {
                        need_resize = true;
                        bw = bw * 2;
                    }
                    if (need_resize) {
                        Bitmap newbm = Bitmap.createScaledBitmap(image, bw, bh, true);
                        newbm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String message = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + file;
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    }

                    // Both the broadcast and MediaScannerConnection ask the media scanner to index
                    // the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                    MediaScannerConnection.scanFile(ActPlayback.this, new String[]{newFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
                newFile.delete();
                return null;
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + newFile, e);
        }

        // The path is returned even when opening the file failed, so callers cannot use it as proof
        // that the file exists.
        return newFile.toString();
    }

    /**
     * Same as createExternalStoragePublicPicture but reads the TextureView's current pixels; the
     * media scan only runs when a toast is requested.
     */
    private String createExternalStoragePublicPictureHwdecode(boolean bShowToast) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringBuffer = new StringBuffer();
        simpleDateFormat.format(date, stringBuffer, new FieldPosition(0));
        String picFileName = "";
        if (parm.win_dvr == 0) {
            picFileName = parm.address.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        } else {
            picFileName = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        }

        File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
        path.mkdirs();
        file.mkdir();
        File newFile = new File(file, picFileName);

        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            Bitmap newbm = Bitmap.createBitmap(textureView1.getBitmap());

            try {
                synchronized (newbm) {
                    int bw = newbm.getWidth();
                    int bh = newbm.getHeight();
                    boolean need_resize = false;
                    if (bw > bh * 2) {
                        need_resize = true;
                        bh = bh * 2;
                    }
                    if (bw < bh) {
                        need_resize = true;
                        bw = bw * 2;
                    }
                    if (need_resize) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(newbm, bw, bh, true);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        newbm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String message = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + file;
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();

                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        MediaScannerConnection.scanFile(ActPlayback.this, new String[]{newFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                }
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
                newFile.delete();
                return null;
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + newFile, e);
        }

        return newFile.toString();
    }

    /**
     * Asks handler (code 2) to restart the stream paused.
     */
    public void onServiceStop() {
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        msg.arg2 = 1;
        handler.sendMessage(msg);
    }

    /**
     * Restarts through the controller's boolean startService overload.
     */
    @Override
    public void onCPmode() {
        WebEye.NSLog.d("WebEye_ActPlayback", "CP mode");
        if (MonCtrl != null) {
            MonCtrl.startService(parm, true);
        }
    }

    /**
     * Returns handler, which dispatches the MSG_ codes in arg1.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs after a successful login. Bit 0 clear with bit 1 set, or bit 19 set, in AddedFunction
     * means two streams; the saved choice is read once (default 1, the second stream) and
     * targetStream is set to the other index. Playback then starts according to how the screen was
     * opened, and the play buttons are enabled.
     */
    @Override
    synchronized public void loginOK(final JWebEyeParm curParam) {
        if (MonCtrl == null)
            return;

        if (((MonCtrl.AddedFunction >> 0) & 1L) == 0L && ((MonCtrl.AddedFunction >> 1) & 1L) == 1L) {
            hasSecondStream = true;
            if (!applyStreamSelect) {
                applyStreamSelect = true;
                currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
            }
            if (currentStream == 1) {
                curParam.setStreamInfo(curParam.playbackstream2);
                MonCtrl.targetStream = 0;
            } else {
                curParam.setStreamInfo(curParam.playbackstream1);
                MonCtrl.targetStream = 1;
            }
        } else if (((MonCtrl.AddedFunction >> 19) & 1L) == 1L) {
            hasSecondStream = true;
            if (!applyStreamSelect) {
                applyStreamSelect = true;
                currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
            }
            if (currentStream == 1) {
                curParam.setStreamInfo(curParam.playbackstream2);
                MonCtrl.targetStream = 0;
            } else {
                curParam.setStreamInfo(curParam.playbackstream1);
                MonCtrl.targetStream = 1;
            }
        } else {
            curParam.setStreamInfo(curParam.playbackstream1);
            MonCtrl.targetStream = 1;
        }

        this.runOnUiThread(new Runnable() {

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

        // A known frame time overrides the Intent start time, so a reconnect resumes where
        // playback was.
        if (img_time > 0) {
            playTime = (int) (img_time / 1000);
        }
        // 기기별로 재생 방식 다르게 설정하는 부분
        if (channel_picker == 2) {
            // Launched from channel_picker 2: plays at the Intent time including milliseconds and
            // shows the playing-mode buttons.
            MonCtrl.mPlayMode = 1;
            MonCtrl.playTime = this.playTime;
            MonCtrl.mplayTime = this.playTime_msec;
            play_mode = 34;
            playspeed = 7;
            this.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    btn1.setImageResource(R.drawable.btn_speed_down);
                    btn2.setImageResource(R.drawable.btn_pb_pause);
                    btn3.setImageResource(R.drawable.btn_speed_up);
                }
            }));
            MonCtrl.startService(curParam, MonCtrl.mPlayMode);
        } else if (channel_picker == 100) {
            // Opened with channel_picker 100, like the already-playing branch below: plays at
            // playTime with milliseconds 0, passing 1000 instead of 1 after clearing the audio
            // queue when audio is on.
            Log.d("WebEye_ActPlayback", "Login OK from NOTI" + curParam.channelNum);
            playspeed = 7;
            MonCtrl.playTime = this.playTime;
            MonCtrl.mplayTime = 0;
            if (!isAudioOn) {
                MonCtrl.startService(curParam, 1);
            } else {
                MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                MonCtrl.startService(curParam, 1000);
            }
        } else if (play_mode == 34) {
            MonCtrl.playTime = this.playTime;
            MonCtrl.mplayTime = 0;
            if (!isAudioOn) {
                MonCtrl.startService(curParam, 1);
            } else {
                MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                MonCtrl.startService(curParam, 1000);
            }
        } else {
            // Otherwise the TextureView path is switched to playing at the resume time; the Bitmap
            // path starts in its current mPlayMode.
            if (use_hw_decoder == 0) {
                MonCtrl.mPlayMode = 1;
                MonCtrl.playTime = this.playTime;
                MonCtrl.mplayTime = this.playTime_msec;
                play_mode = 34;
                playspeed = 7;
                this.runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        btn1.setImageResource(R.drawable.btn_speed_down);
                        btn2.setImageResource(R.drawable.btn_pb_pause);
                        btn3.setImageResource(R.drawable.btn_speed_up);
                    }
                }));
            }

            MonCtrl.startService(curParam, MonCtrl.mPlayMode);
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mypoint.enablePlayButtons(true);
            }
        });
    }

    /**
     * Posts to streamHandle so the labels refresh on its looper.
     */
    @Override
    public void setStreamTransition(JWebEyeParm p) {
        Message msg1 = streamHandle.obtainMessage(0, 0, p.monNum);
        msg1.sendToTarget();
        WebEye.NSLog.e("WebEye_ActPlayback", "Error : Stream info not found");
    }

    /**
     * Called with a recorder position and a flag: 0 posts MSG_SEEK, 1 MSG_EOF_BEGIN and 2
     * MSG_EOF_END, each drawing the formatted local time stored in str_message. Flags 1 and 2 also
     * store img_time (e.g. sec 52,200 and msec 500 give 52,200,500) and, if playing, pause there
     * with a single-frame request.
     */
    @Override
    public void displayImage(final int flag, final long sec, final int msec) {
        try {
            if (bClearView) {
                bClearView = false;
            }
            if (image != null) {
                clearImageView();
            }
            Message msg = handler.obtainMessage();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(sec * 1000 + msec);
            str_message = simpleDateFormat.format(date);

            if (flag != 0) {
                img_time = sec * 1000 + msec;
            }

            switch (flag) {
                case 0:
                    msg.arg1 = 10;
                    handler.sendMessage(msg);
                    break;
                case 1:
                    if (play_mode == 34) {
                        play_mode = 35;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) sec;
                        MonCtrl.mplayTime = msec;
                        MonCtrl.clearQueue();
                        setLayout(30);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }
                    msg.arg1 = 8;
                    handler.sendMessage(msg);
                    break;
                case 2:
                    if (play_mode == 34) {
                        play_mode = 35;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) sec;
                        MonCtrl.mplayTime = msec;
                        MonCtrl.clearQueue();
                        setLayout(30);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }
                    msg.arg1 = 9;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
            return;
        }
    }

    /**
     * Bitmap-path frame entry without time. A pending bClearView blanks and drops the frame. For
     * the shown channel with prefetch set, a null frame posts no-video and a frame wider than 2:1
     * is stored at double height (704x240 becomes 704x480); others are copied. Any other call
     * posts a message with code 0, which handler ignores.
     */
    @Override
    public void displayImage(Bitmap tmp, boolean isOnlyPrefetch, int monNum) {
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }
        try {
            Message msg = handler.obtainMessage();
            if (isOnlyPrefetch && monNum == parm.channelNum) {
                if (tmp == null) {
                    msg.arg1 = 3;
                } else if (tmp.getWidth() > tmp.getHeight() * 2) {
                    if (image == null) {
                        image = Bitmap.createScaledBitmap(
                                tmp, tmp.getWidth(),
                                tmp.getHeight() * 2, false);
                    } else {
                        synchronized (image) {
                            image.recycle();
                            image = null;
                            image = Bitmap.createScaledBitmap(
                                    tmp, tmp.getWidth(),
                                    tmp.getHeight() * 2, false);
                        }
                    }
                    msg.arg1 = 1;
                } else {
                    if (image != null) {
                        synchronized (image) {
                            image.recycle();
                            image = null;
                            image = tmp.copy(Bitmap.Config.RGB_565, true);
                        }
                    } else {
                        image = Bitmap.createBitmap(tmp);
                    }
                    msg.arg1 = 1;
                }
            }
            // Bitmap.createBitmap may return the source object itself; in that case a copy is made
            // so image does not share the caller's bitmap.
            if (tmp != null) {
                if (image.equals(tmp))
                    image = tmp.copy(Bitmap.Config.RGB_565, true);
            }

            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
            return;
        }
    }


	/**
	 * Frame entry with time and AI data. On the TextureView path no pixels pass through: it
	 * records time and signal state (4 when not live), moves the seek window and posts code 151
	 * for the label. On the Bitmap path the frame is stored as in the other overloads, then the
	 * time and window are updated.
	 */
	@Override
	public void displayImage(final Bitmap img, final boolean life, final int ch, final long current_time, final long current_timezone, final boolean current_dstnow, final byte[] aiData)
	{
		setAiData(aiData);

		if (use_hw_decoder == 0)
		{
			int tmpState = 0;
			if (!life)
			{
				tmpState = 4;
			}

			img_time = current_time;
			// Keeps the window following playback: a 14:00-15:00 window receiving 15:00:01 shifts
			// to 15:00-16:00, and a frame before 14:00 shifts it back an hour.
			if (seek_start_time != 0)
			{
				if (current_time > seek_start_time + seek_range * 1000)
				{
					changeNextTimeRange();
				}
				else if (current_time < seek_start_time)
				{
					changePrevTimeRange();
				}
			}

			timezone = current_timezone;
			isDstnow = current_dstnow;
			Message h = handler.obtainMessage();
			h.arg1 = 151;
			h.arg2 = ch;
			// nhwState is written before posting so case 151 reads the state of this frame.
			nhwState = tmpState;
			handler.sendMessage(h);
			return;
		}
		else if (bClearView)
		{
			bClearView = false;
			clearImageView();
			return;
		}

		try
		{
			Message h = handler.obtainMessage();
			if (life && ch == parm.channelNum)
			{
				if (img == null)
				{
					h.arg1 = 3;
				}
				else
				{
					if (img.getWidth() > img.getHeight() * 2)
					{
						if (image == null)
						{
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						}
						else
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
							}
						}
						h.arg1 = 1;
					}
					else
					{
						if (image != null)
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight(), false);
							}
						}
						else
						{
							image = Bitmap.createBitmap(img);
						}
						h.arg1 = 1;
					}
				}
			}
			if (img != null)
			{
				if (image.equals(img))
				{
					image = img.copy(Bitmap.Config.RGB_565, true);
				}
			}
			handler.sendMessage(h);
		}
		catch (Exception e)
		{
			WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
		}

		// Runs even when storing the frame failed, so the bar and window keep following the
		// stream.
		img_time = current_time;
		if (seek_start_time != 0)
		{
			if (current_time > seek_start_time + seek_range * 1000)
			{
				changeNextTimeRange();
			}
			else if (current_time < seek_start_time)
			{
				changePrevTimeRange();
			}
		}

		timezone = current_timezone;
		isDstnow = current_dstnow;
	}

	/**
	 * Frame entry without AI data or window tracking; storage follows the same pattern as the
	 * other Bitmap overloads.
	 */
	@Override
	public void displayImage(final Bitmap img, final boolean life, final int ch, final long current_time)
	{
		if (bClearView)
		{
			bClearView = false;
			clearImageView();
			return;
		}
		try
		{
			Message h = handler.obtainMessage();
			if (life && ch == parm.channelNum)
			{
				if (img == null)
				{
					h.arg1 = 3;
				}
				else
				{
					if (img.getWidth() > img.getHeight() * 2)
					{
						if (image == null)
						{
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						}
						else
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						}
						h.arg1 = 1;
					}
					else
					{
						if (image != null)
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						}
						else
						{
							image = Bitmap.createBitmap(img);
						}
						h.arg1 = 1;
					}
				}
			}
			if ((img != null) && (image.equals(img)))
				image = img.copy(Bitmap.Config.RGB_565, true);
			handler.sendMessage(h);
		} catch (Exception e)
		{
			WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
		}
		img_time = current_time;
	}



	/**
	 * Keeps a reference to the caller's array, not a copy; null clears it.
	 */
	private void setAiData(final byte[] aiData)
	{
		try
		{
			if (aiData != null)
			{
				if (displayAiData != null)
				{
					displayAiData = null;
				}
				displayAiData = new byte[aiData.length];
				displayAiData = aiData;
			}
			else
			{
				displayAiData = null;
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws AI boxes only when data exists, display is switched on, speed is 1x and no zoom is
	 * active; otherwise the overlay closes. The overlay receives the video rectangle (TextureView
	 * bounds, or dst1, or null when unknown) and the screen size. bUseAi records whether data
	 * arrived, whether or not it was drawn.
	 */
	private void setAiDataDraw(final byte[] aiData)
	{
		try
		{
			if (aiData != null)
			{
				if (aiBindingBoxView.bAiBindingShow)
				{
					if (aiBindingBoxView != null)
					{
						if (playspeed != 7)
						{
							setAiClose();
							return;
						}

						if (aiBindingBoxView.bDrawImage == false)
							return;

						if (aiBindingBoxView.data != null)
							aiBindingBoxView.data = null;

						aiBindingBoxView.data = new byte[aiData.length];
						aiBindingBoxView.data = aiData;
						if (use_hw_decoder == 0)
						{
							if (textureView1 != null)
							{
								if (textureView1.bIsZoom)
								{
									setAiClose();
									return;
								}

								Rect draw_rect = new Rect(textureView1.getLeft(), textureView1.getTop(), textureView1.getRight(), textureView1.getBottom());

								aiBindingBoxView.recvInformation(draw_rect, display_width, display_height);
							}
							else
							{
								aiBindingBoxView.recvInformation(null, display_width, display_height);
							}
						}
						else
						{
							if (is_zoomed)
							{
								setAiClose();
								return;
							}

							if (dst1 == null)
							{
								aiBindingBoxView.recvInformation(null, display_width, display_height);
							}
							else
							{
								aiBindingBoxView.recvInformation(dst1, display_width, display_height);
							}
						}
					}
				}
				else
				{
					setAiClose();
				}
				bUseAi = true;
			}
			else
			{
				bUseAi = false;
				setAiClose();
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closing runs on the UI thread and is skipped when the overlay already reports closed.
	 */
	private void setAiClose()
	{
		if ((aiBindingBoxView != null) && (!aiBindingBoxView.bClose))
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					aiBindingBoxView.close();
					closeAiMenu();
				}
			});
		}
	}

	private void closeAiMenu()
	{
		if ((menuAI != null) && (menuAI.IsShow()))
		{
			menuAI.close();
		}
	}


	/**
	 * Configuration orientation 2 is landscape and 1 portrait. Right after rotation the scroll
	 * returns to 0 and overflow is forced to 0 (landscape, hiding both arrows) or 10 (portrait,
	 * showing the right arrow). Otherwise the left arrow hides at the start, the right arrow at
	 * the end, and both show in between.
	 */
	private void setAiScroll(final int orientation)
	{
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {

				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();

				if ((bAiOrientationChange) && (orientation == 2))
				{
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if ((bAiOrientationChange) && (orientation == 1))
				{
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}

				if (maxScrollX <= 0)
				{
					if (aiLeft_arrow.getVisibility() == View.VISIBLE)
						aiLeft_arrow.setVisibility(View.GONE);

					if (aiRight_arrow.getVisibility() == View.VISIBLE)
						aiRight_arrow.setVisibility(View.GONE);

					return;
				}

				if (aiOverlay_scroll.getScrollX() == 0)
				{
					if (aiLeft_arrow.getVisibility() == View.VISIBLE)
						aiLeft_arrow.setVisibility(View.GONE);

					if (aiRight_arrow.getVisibility() == View.GONE)
						aiRight_arrow.setVisibility(View.VISIBLE);
				}
				else if (aiOverlay_scroll.getScrollX() == maxScrollX) // 스크롤바가 제일 우측에 있으면
				{
					if (aiLeft_arrow.getVisibility() == View.GONE)
						aiLeft_arrow.setVisibility(View.VISIBLE);

					if (aiRight_arrow.getVisibility() == View.VISIBLE)
						aiRight_arrow.setVisibility(View.GONE);

				}
				else
				{
					if (aiLeft_arrow.getVisibility() == View.GONE)
						aiLeft_arrow.setVisibility(View.VISIBLE);

					if (aiRight_arrow.getVisibility() == View.GONE)
						aiRight_arrow.setVisibility(View.VISIBLE);
				}
			}
		}));
	}

	/**
	 * Starts from a new QuickAction each call so repeated inflation does not add duplicate items.
	 */
	private void initializeAiMenu()
	{
		if (menuAI != null)
			menuAI = null;

		ActionItem item = null;
		item = new ActionItem(0,mypoint.getString(R.string.TitleAiTextShow),null);
		ActionItem item1 = new ActionItem(1,mypoint.getString(R.string.TitleAiTextHide),null);

		if (menuAI == null)
		{
			menuAI = new QuickAction(this, 1);
		}
		menuAI.addActionItem(item);
		menuAI.addActionItem(item1);

		if (menuAI != null)
		{
			this.menuAI.setOnActionItemClickListener(menuAI_Clicked);
		}
	}

	/**
	 * Toggles the AI menu; without AI data a toast is shown instead.
	 */
	public void btnAi(View v)
	{
		try
		{
			if (!bUseAi)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}

			if (aiBindingBoxView != null)
			{
				if (!menuAI.IsShow())
				{
					menuAI.show(v);
				}
				else
				{
					menuAI.close();
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The single controller is returned whatever monNum is.
	 */
	public PlaybackNetCtrl GetMonCtrl(int monNum)
	{
		return MonCtrl;
	}

	public PlaybackNetCtrl SetMonCtrl(JWebEyeParm curParam)
	{
		MonCtrl = new PlaybackNetCtrl(curParam);
		return MonCtrl;
	}

	/**
	 * Creates the non-cancelable dialog on first use, shows it once, stamps the time and sends the
	 * -1 tick so Progresshandler can time it out. Slot 0 is marked pending only when the channel's
	 * bit is set in channel_enable; when no slot is pending the first tick dismisses at once.
	 */
	public synchronized void ShowProgress(int division)
	{
		WebEye.NSLog.d("WebEye_ActPlayback", "test show " + division);
		if (mDialog == null)
		{
			mDialog = new Dialog(mypoint,R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
		if (progressing == false)
		{
			synchronized(mDialog)
			{
				mDialog.show();
				WebEye.NSLog.d("WebEye_ActPlayback", ">> progress show " + mDialog.isShowing());
				progressing = true;
			}
		}
		progress_show_time = System.currentTimeMillis();
		Progresshandler.sendEmptyMessage(-1);
		if (ChannelEnable(parm.channelNum))
		{
			MonNums[0] = true;
			setText("", holder1, canvas, parm);
			MonNums[3] = false;
			MonNums[2] = false;
			MonNums[1] = false;
		}
	}

	/**
	 * Sends the slot number as what: 1 to 4 clear that slot, -1 runs the timeout check.
	 */
	public void HideProgress(int MonNum)
	{
		Progresshandler.obtainMessage(MonNum).sendToTarget();
	}

	/**
	 * Bitmap-path start: the same replacement and login as the surface overload, without a surface
	 * or content-info request.
	 */
	public void startService(JWebEyeParm curParam)
	{
		if(Utility.this_pkname.equals("WG_KPS"))
		{
			singleDrawNovideo(1);
		}

		if (MonCtrl != null)
			stopService(curParam, true);

		MonCtrl = new PlaybackNetCtrl(curParam);

		MonCtrl.onepage_ch_count = 1;
		MonCtrl.isChannelPicker = false;
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = curParam;

		MonCtrl.callActivity = this;

		if(MonCtrl.Login()!=0)
		{
			MonCtrl = null;
			if(curParam.channelNum == 1)
			{
				Message m = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(m);
			}
			finish();
		}
	}

	public void stopService(JWebEyeParm curParam, boolean ptzStop)
	{
		// With ptzStop true the controller is stopped and disconnected before the reference is dropped.
		if (MonCtrl != null && ptzStop == true)
		{
			MonCtrl.stopService();
			if (MonCtrl.isConnected) MonCtrl.onDisconnect();
			MonCtrl = null;
		}

		// With ptzStop false the controller is only stopped, not disconnected, before being
		// dropped.
		if (MonCtrl != null)
		{
			MonCtrl.stopService();
			MonCtrl = null;
		}
	}



	/**
	 * bForce restores the bars (onPause uses it); otherwise the call toggles between hidden (33)
	 * and normal (30). On the TextureView path the spacers are recomputed 300 ms later.
	 */
	public void MaximumWindow(boolean bForce)
	{
		if (bForce == false && bMaximum == false)
		{
			bMaximum = true;
			setLayout(33);
		}
		else
		{
			bMaximum = false;
			setLayout(30);
			String title = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(title);
		}

		if (use_hw_decoder == 0)
		{
			Message h = handler.obtainMessage();
			h.arg1 = 152;
			h.arg2 = 0;
			handler.sendMessageDelayed(h, 300);
		}
	}



	



	/**
	 * 터치 모션을 이용한 D/Zoom 처리
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//Release QuickAction
		if(menuRange != null && menuRange.IsShow())
			menuRange.close();

		// Zoom gestures need a drawn frame and dZoomInit; until then only taps and, through the
		// GestureDetector, flings are handled.
		boolean do_not_continue = ! single_load || ! dZoom_useable;
		if(do_not_continue)
		{
			int action = event.getAction();

			if(action == MotionEvent.ACTION_DOWN)
			{
				startX = event.getX();
				startY = event.getY();
				startMSec = System.currentTimeMillis();
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				long diff = event.getEventTime()-event.getDownTime();	// 터치한 후 5초 이내일때만 유효

				// 터치한 후 움직임이 30이내 일때만 유효
				if(diff < 5000 && startX!=-1 && startY!=-1
						&& Math.abs(event.getX()-startX) < 30 && Math.abs(event.getY()-startY) < 30)
				{
					if(division == 1)	// 싱글모드인 경우에만 단축메뉴를 표시함
					{
						// A tap in the band from 50 to 150 px below the title bar opens the
						// calendar at the shown time, or an empty-log toast; any other tap toggles
						// the bars.
						if(event.getX()>50 && event.getX()<((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() && event.getY()>singleTitleBar.getHeight()+50 && event.getY()<singleTitleBar.getHeight()+150)
						{
							if(img_time >= 0)
							{
								playback_time.setTimeInMillis(img_time);		// 캡쳐시간과 파일명의 시간을 일치시킴
								if(MonCtrl.monLog.size() == 0)
								{
									Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
								}
								else
								{
									// 하단 단축메뉴 공통
									int bar_nLeft = -1;
									int bar_nTop = -1;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	// 실제 화면 크기(getRealMetrics)는 JELLY_BEAN_MR1 이상에서만 구할 수 있음
									{
										DisplayMetrics dm = new DisplayMetrics();
										getWindowManager().getDefaultDisplay().getMetrics(dm);
										int dis_NSH = dm.heightPixels;
										int dis_NSW = dm.widthPixels;

										getWindowManager().getDefaultDisplay().getRealMetrics(dm);
										int dis_ESH = dm.heightPixels;
										int dis_ESW = dm.widthPixels;

										// 실제 화면과 창 크기가 다른 경우 단축메뉴 위치를 계산함
										if((dis_ESH!=dis_NSH) || (dis_ESW!=dis_NSW))
										{
											// The gap between real and window size is taken as the
											// system bar, as in btnBottom5, to place the dialog.
											if(dis_ESW-dis_NSW==0){
												bar_nTop = dis_NSH-(dis_ESH-dis_NSH);
												bar_nLeft = dis_NSW-(dis_ESH-dis_NSH)/2;
											}else{
												bar_nTop = dis_NSH-(dis_ESW-dis_NSW);
												bar_nLeft = dis_NSW-(dis_ESW-dis_NSW)/2;
											}
										}
									}
									nCheck = 0;
									gsCalendarDlg cal = new gsCalendarDlg(this, MonCtrl.monLog, bar_nLeft, bar_nTop);
			        				cal.setOnDismissListener(mypoint);
			        				cal.show();
								}
							}
						}
						else	// 싱글모드일 경우 타임바 외에 눌렸을 때 타이틀바가 보이도록 함
						{
							MaximumWindow( false );
						}
					}
					// With division 4 the tapped quadrant selects a channel offset (right +1,
					// lower +2, e.g. lower right gives channelNum+3), checked against the enabled
					// mask for win_dvr 2.
					if(division == 4)
			        {
			        			int nWidth = display.getWidth();
			        			int nHeight = display.getHeight();
			        			int channelNum = parm.channelNum;
			        		
			        			if ( (nWidth/2)  < event.getX() )	channelNum++;
			        			if ( (nHeight/2)  < event.getY() )	channelNum += 2;
			        			
			        			if(parm.win_dvr==2 && !ChannelEnable(channelNum))	return true;
			        			ShowProgress(1);
			        }
					return true;
				}
			}
			return geustureScanner.onTouchEvent(event);
		}
		else
		{
			int action = event.getAction();
			if(action == MotionEvent.ACTION_POINTER_2_DOWN)
			{
				// Pinch start records finger spacing and midpoint.
				dZoom_mode = 12;	// 핀치 줌

				double x = event.getX(0) - event.getX(1);
				double y = event.getY(0) - event.getY(1);
				distance = Math.sqrt(x*x + y*y);
				x_pos = (event.getX(0) + event.getX(1))/2;		// 2개의 터치 포지션로 중앙 위치 구함
				y_pos = (event.getY(0) + event.getY(1))/2;
			}
			else if(action == MotionEvent.ACTION_POINTER_2_UP)
			{
				dZoom_mode = 10;

				if(image!= null)
				synchronized (image) {
					setBitmap(image, holder1, canvas, parm);
				}
			}
			else if(action == MotionEvent.ACTION_DOWN)
			{
				dZoom_mode = 11;	// 드래그 이동

				x_pos = event.getX();			// Touch될때 x,y 위치 저장, 이 위치에서 이동값을 구함.
				y_pos = event.getY();

				startX = event.getX();
				startY = event.getY();
				startMSec = System.currentTimeMillis();
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				// Gestures redraw only while the stored frame still has the source size.
				if ( image!= null && src1!= null && (image.getWidth() == src1.width() && image.getHeight() == src1.height()))
				{
				synchronized (image) {

				switch(dZoom_mode)
				{
				case 12:
				{
					if(event.getPointerCount()>=2)	// 2개이상의 터치 포인터가 있는 경우
					{
						double x = event.getX(0) - event.getX(1);
						double y = event.getY(0) - event.getY(1);
						double new_distance = Math.sqrt(x*x + y*y);		// 2개의 터치된 포인터의 거리를 구함.

						if(new_distance > 50)
						{
	    	      		// The zoom factor is the spacing ratio: spacing 200 to 250 gives 1.25, so
	    	      		// a 1280x720 region shrinks to 1024x576. The origin moves by the size
	    	      		// change weighted by the pinch point's screen position; reaching the full
	    	      		// frame ends zoom.
	    	      		double bitmap_zoome_factor = new_distance / distance;
	    	      		double new_X = img_width / bitmap_zoome_factor;
	    	      		double new_Y = img_height / bitmap_zoome_factor;

	    	      		if(new_X <= src1.width() && new_Y <= src1.height())
	    	      		{
	    	      			img_x = img_x - (new_X - img_width)*x_pos/display_width;
	    	      			img_y = img_y - (new_Y - img_height)*y_pos/display_height;
	    	      			img_width = new_X;
	    	      			img_height = new_Y;
	    	      			is_zoomed = true;
	    	      		}
	    	      		else
	    	      		{
	    	      			// Zoom-Out 의 최대 한계 (원본크기)
	    	      			img_width = src1.width();
	    	      			img_height = src1.height();
	    	      			is_zoomed = false;
	    	      		}

		    	      	synchronized (image) {
		    	      	setBitmap(image, holder1, canvas, parm);
		    	      	}

						}

						distance = new_distance;	// D/Zoom 배율을 계속 계산하기 위해서

					}
				}
				break;
				case 11:
				{
					double x = event.getX();
					double y = event.getY();

					// Drag converts screen movement into frame pixels by region over destination
					// size: 100 px across a 1000 px destination showing a 640 px region moves the
					// origin 64 px the other way.
					img_x = img_x - (x - x_pos)*img_width/dst1.width();
					img_y = img_y - (y - y_pos)*img_height/dst1.height();

	    	    	x_pos = x;
	    	    	y_pos = y;

					// Within 95% of the full frame no redraw is done.
					if( img_width >= 0.95 * src1.width() && img_height >= 0.95 * src1.height() )
	    	    	{
	    	    		// 거의 원본 크기이면 다시 그리지 않음
	    	    	}
					else 
					{
		    	    	synchronized (image) {
		    	    	setBitmap(image, holder1, canvas, parm);
		    	    	}
					}
				}
				break;
				}
				}
				}
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				long diff = event.getEventTime()-event.getDownTime();	// 터치한 후 5초 이내일때만 유효

				// 터치한 후 움직임이 30이내 일때만 유효
				if(diff < 5000 && startX!=-1 && startY!=-1
						&& Math.abs(event.getX()-startX) < 30 && Math.abs(event.getY()-startY) < 30)
				{
					// In zoom mode the calendar band covers only the left half of the screen.
					if(event.getX()>50 && event.getX()<((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2 && event.getY()>singleTitleBar.getHeight()+50 && event.getY()<singleTitleBar.getHeight()+150)
					{
						if(img_time >= 0)
						{
							playback_time.setTimeInMillis(img_time);		// 캡쳐시간과 파일명의 시간을 일치시킴
							if(MonCtrl.monLog.size() == 0)
							{
								Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
							}
							else
							{
								// 하단 단축메뉴 공통
								int bar_nLeft = -1;
								int bar_nTop = -1;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	// 실제 화면 크기(getRealMetrics)는 JELLY_BEAN_MR1 이상에서만 구할 수 있음
								{
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int dis_NSH = dm.heightPixels;
									int dis_NSW = dm.widthPixels;

									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int dis_ESH = dm.heightPixels;
									int dis_ESW = dm.widthPixels;

									// 실제 화면과 창 크기가 다른 경우 단축메뉴 위치를 계산함
									if((dis_ESH!=dis_NSH) || (dis_ESW!=dis_NSW))
									{
										if(dis_ESW-dis_NSW==0){
											bar_nLeft = dis_NSW-(dis_ESH-dis_NSH)/2;
											bar_nTop = dis_NSH-(dis_ESH-dis_NSH);
										}else{
											bar_nLeft = dis_NSW-(dis_ESW-dis_NSW)/2;
											bar_nTop = dis_NSH-(dis_ESW-dis_NSW);
										}
									}
								}
								nCheck = 0;
								gsCalendarDlg cal = new gsCalendarDlg(this, MonCtrl.monLog, bar_nLeft, bar_nTop);
		        				cal.setOnDismissListener(mypoint);
		        				cal.show();
							}
						}
					}
					else	// 싱글모드일 경우 타임바 외에 눌렸을 때 타이틀바가 보이도록 함
					{
						MaximumWindow( false );
					}
				}

				// A drag that ended at the region's left or right edge is treated as a channel
				// swipe; otherwise the frame is redrawn with the final region.
				if(src1 != null)
				{
					// 드래그로 이미지 끝에 닿은 경우 채널 이동 스와이프로 처리함
					if(dZoom_mode == 11 && (img_x <= 0 || img_x + img_width >= src1.width()))
					{
						dZoom_onFling(event);
					}
					else
					{
						dZoom_fling = 20;
						if(image != null)
						synchronized (image) {
							setBitmap(image, holder1, canvas, parm);
						}
					}
				}
				dZoom_mode = 10;
			}
			return true;
		}
	}

	/**
	 * Resets zoom to the whole frame: origin 0, region equal to src1 after setRect, a fresh screen
	 * size, and zoom gestures enabled.
	 */
	public void dZoomInit()
	{
		img_x = 0;
		img_y = 0;

		// 보여지는 이미지 영역
		setRect( parm );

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
	 * Channel swipe from a drag: speed is distance since the down event over elapsed time, e.g.
	 * 300 px in 500 ms is 600 px/s. It acts only when not zoomed and the stream bar is closed;
	 * audio and AI stop, a paused request is sent and MoveChannel runs.
	 */
	public boolean dZoom_onFling(MotionEvent motionEvent) {

	Log.e("WebEye_ActPlayback", "dZoom_onFling " + motionEvent.toString());

	if(dZoom_useable && layout_mode != 31)
	{
	if(!is_zoomed)
	{
  		float nVelo_X = (motionEvent.getX() - startX)*1000/(System.currentTimeMillis() - startMSec);

  		WebEye.NSLog.d("WebEye_ActPlayback", "zDoom_onFling " + nVelo_X);

		try {
			if (Math.abs(startY - motionEvent.getY()) > 250 ) { // Y 이동값이 250보다 크면 처리 하지 않고 나감
				return false;
		}

			if( (startX - motionEvent.getX() > 120) && Math.abs(nVelo_X) > 200 ) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MonCtrl.sendVideoRequestBody( 0, false );
				MoveChannel( true );
				dZoom_fling = 20;
			}
			else if((motionEvent.getX() - startX > 120) && Math.abs(nVelo_X) > 200) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MonCtrl.sendVideoRequestBody( 0, false );
				MoveChannel( false );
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
	 * bLeft moves to the next channel (8 of 8 wraps to 9 - 8 = 1), otherwise to the previous (1
	 * wraps to 8 + 0 = 8). The new channel starts paused, with the text buffer cleared first.
	 */
	public void MoveChannel(boolean bLeft){
		if ( Utility.this_pkname.equals("WG_KPS"))
		{
			if ( use_hw_decoder == 0 ) {
				TextView textview = (TextView)findViewById(R.id.singleChannelText);
				textview.setText("");
				clearSurface(textureView1.getSurfaceTexture());
			}else clearImageView();
			singleDrawNovideo(1);
		}
		if( bLeft )
		{
			parm.channelNum++;

			if(parm.channelNum > ori_cnt_channel)
				parm.channelNum = parm.channelNum - ori_cnt_channel;
		} else {
			parm.channelNum--;

			if(parm.channelNum <= 0)
				parm.channelNum = ori_cnt_channel + parm.channelNum;
		}

		play_mode = 35;
		setLayout( 30 );
		String tmpStr = this.getString(R.string.Channel_)+parm.channelNum;
		myTV.setText(tmpStr);

		MonCtrl.preserveQueue(false);
		setText("", holder1, canvas, parm);			// 텍스트 버퍼 초기화
		MonCtrl.startService(parm, 0);
	}

	/**
	 * GestureDetector swipe used while zoom gestures are off; same thresholds as dZoom_onFling but
	 * without the paused request. Exceptions are swallowed, and the gesture is reported handled
	 * unless vertical drift exceeds 250 px.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("WebEye_ActPlayback", "onFling ");

		try {
			/* 스와이프의 시작과 끝의 Y값이 250보다 큰 차이가 난다면, 올바른 사용자 동작이라 할 수 없습니다. */
			 if (Math.abs(e1.getY() - e2.getY()) > 250 ) {
				 return false;
			}

			if( (e1.getX() - e2.getX() > 120) && Math.abs(velocityX) > 200 ) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MoveChannel(true);
			}
			else if((e2.getX() - e1.getX() > 120) && Math.abs(velocityX) > 200) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MoveChannel(false);
			}

		} 
		catch (NullPointerException e) 
		{
		} 
		catch (IllegalArgumentException e) 
		{
		} 
		catch (Exception e) 
		{
			// Nothing
		}

		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Disconnects only a connected controller, but drops the reference in either case.
	 */
	private void DisconnectAll(){
		
		if ( MonCtrl != null ){
			if ( MonCtrl.isConnected )MonCtrl.onDisconnect();
			MonCtrl = null;
		}
	}

	/**
	 * Deletes every tracked snapshot file and forgets the list.
	 */
	private void DeleteEmailFile()
	{
		if(email_file.size() != 0)
		{
		 for(int k=0;k<email_file.size();k++)
		 {
			 File file = new File(email_file.get(k));
			 file.delete();
		 }
		 email_file.clear();
		}
	}

	/**
	 * category 5 sends a progress message with what 0, which only runs the dismiss check, and the
	 * generic connection failure; other categories pass errorCode to connectionfailhandler as
	 * what.
	 */
	@Override
	public synchronized void loginFail( JWebEyeParm param, int errorCode ) {
		Log.e("WebEye_ActPlayback", "Login Fail " + param.monNum + "("+ errorCode +")");

		if ( param.category == 5 )
		{
			Message msg1 = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg1);
			Message msg = connectionfailhandler.obtainMessage(3, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}
		else{
			GetMonCtrl(param.monNum);

			//연결 실패 메세지 보냄;
			Message msg = connectionfailhandler.obtainMessage( errorCode, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}

	}	

      /**
       * Minimap drawn during a gesture (dZoom_mode not 10): the full frame at a quarter of dst1's
       * size, offset by 1% of screen width (10 px on a 1080 px screen), with a red rectangle for
       * the visible region.
       */
      public void drawZoomMap(Canvas c_canvas) {
    	  try{
			  if ( dZoom_mode == 10 ) return;
			  int nOffset = (int)(display_width/100);
          	final Paint p = new Paint();
          	p.setAntiAlias(true);

			if(c_canvas == null){
              	return;
}
          	p.setStyle(Paint.Style.STROKE);
          	p.setAlpha(153);		// 60% 불투명
			Rect dst = new Rect(dst1.left+nOffset, dst1.top+nOffset,dst1.width()/4+dst1.left+nOffset, dst1.height()/4+dst1.top+nOffset);
			c_canvas.drawBitmap(image, src1, dst, p);
			p.setARGB(255, 255, 0, 0);
			int l = (int)(dst.left + img_x*(dst.width())/src1.width());
			int t = (int)(dst.top + img_y*(dst.height())/src1.height());
			double r = (img_width*dst1.width())/src1.width();
			int v = 4;
			int b = (int)((img_height*dst1.height())/src1.height()/v);
			Rect new_dst = new Rect(l, t, (int)(r/v) + l, t+b);
			c_canvas.drawRect(new_dst, p);
    	  }catch(NullPointerException e){}
      }


  	/**
  	 * single_load false keeps zoom gestures off until a real frame is drawn.
  	 */
  	private void drawL2oading(SurfaceHolder holder, Canvas canvas, JWebEyeParm parm)
	{
		WebEye.NSLog.d("WebEye_ActPlayback", "drawL2oading()");
		if(scaled_loading != null && !scaled_loading.isRecycled()){
			synchronized(scaled_loading){
				setBitmap(scaled_loading, holder, canvas, parm);
				single_load = false;
			}
		}
	}
  	
	/**
	 * Builds the prefix drawn before the time: the stored name with " / ", or the channel text and
	 * number with " / " when the name is empty, or nothing with OSD off; without a stored name it
	 * is the channel text and number alone.
	 */
	private void getChannelName(int subdivision, int chNum){
		int nCh =  chNum- 1;
		if ( nCh < 0 ) return;
		if ( subdivision < 0 ) return;

		try{
			if(Utility.aryChname.length > nCh && Utility.aryChname[nCh] != null)
			{
				if(bOsd)
				{
					mDivisionText = Utility.aryChname[nCh].toString() + " / ";
					if(Utility.aryChname[nCh].toString().equals(""))
						mDivisionText = mypoint.getString(R.string.Channel_)+chNum+" / ";
				}
				else
					mDivisionText = "";
			}
			else
			{
				mDivisionText = mypoint.getString(R.string.Channel_)+chNum;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}



    






    







	/**
	 * Keeps the TextureView's SurfaceTexture once it appears and reports only the first
	 * availability through the callback; recreateView attaches a saved texture to a new view.
	 * Destruction forgets the texture and returns true, letting the view release it.
	 */
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}

		private String LTAG;
		private TextureView mTextureView;
		private SurfaceTextureCallback mCallback;
		private SurfaceTexture mSavedSurfaceTexture;
		private int mChannel;

		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {
			LTAG = "WebEye_ActPlayback" + channel;
			Log.d(LTAG, "VideoViewManager: view=" + view);
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {
			mChannel = channel;
		}

		public void recreateView(TextureView view) {
			Log.d(LTAG, "recreateView: " + view);
			mTextureView = view;
			mTextureView.setSurfaceTextureListener(this);
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop() {
			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			if (mSavedSurfaceTexture == null) {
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
			return true;
		}

		@Override public void onSurfaceTextureUpdated(SurfaceTexture st) {}
	}

    /**
     * Draws one Bitmap-path frame. Rectangles are rebuilt when missing or when neither view
     * dimension matches dst1; a frame whose size matches src1 in neither dimension only triggers
     * RefreshRect and is skipped, as is the first portrait-shaped frame. Zoomed frames are cropped
     * and drawn with the time overlay and minimap; otherwise the whole frame is drawn. The bar
     * then moves unless the user is dragging it.
     */
    public void setBitmap(Bitmap img, SurfaceHolder mHolder,Canvas lockCanvas, JWebEyeParm parm) {
    	if((img == null) || (img.isRecycled() == true)) {
    		return;
        }
        
        if (Utility.this_pkname.equals("WG_KPS") == true) {
            if ((imgview_single != null) && (imgview_single.getVisibility() == View.VISIBLE) ) {
                imgview_single.setVisibility(View.GONE);
            }
        }
    	
    	if((src1 == null) || dst1 == null) {
            setRect(parm);
    	}
    	else {
    		if(imageView1.getWidth() == dst1.width() || imageView1.getHeight() ==dst1.height()) {
    			if(img.getWidth() == src1.width() || img.getHeight() == src1.height()) {
    			}
            	else {
            		RefreshRect(img.getWidth(), img.getHeight());
            		return ;
            	}
    		}
        	else {
        		setRect(parm);
        	}

            if(bRefresh == false) {
    	  		if(img.getWidth() < img.getHeight()) {
    	  	        bRefresh = true;
    		  		RefreshRect(img.getWidth(), img.getHeight());
    		  		return ;
    	  		}
            }

    		lockCanvas = mHolder.lockCanvas();

    		if (lockCanvas == null) {
    			return;
    		}

            getChannelName(0, parm.channelNum);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

            // text size follows the screen density
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Text size follows the density bucket: 10, 15, 20, 25 and 35 px, and 40 for any other
            // density.
            switch(dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    paint.setTextSize(10);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    paint.setTextSize(15);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    paint.setTextSize(20);
                    break;
                case 320: // DisplayMetrics.DENSITY_XHIGH
                    paint.setTextSize(25);
                    break;
                case 480: // DisplayMetrics.DENSITY_XXHIGH
                    paint.setTextSize(35);
                    break;
                default :
                    paint.setTextSize(40);
                    break;
            }
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            // Zoom applies only while no progress dialog is showing.
            if ((dZoom_useable == true) && (is_zoomed == true) && (progressing == false)) {
                // The region is kept at least a quarter of the source and inside the frame; e.g.
                // in a 1280-wide frame a region 400 wide at x 1000 is moved to x 880.
                if((img_width < src1.width()/4) || (img_height < src1.height()/4)) {
                    img_width = src1.width()/4;
                    img_height = src1.height()/4;
                }

                if (img_x < 0.0) {
                    img_x = 0.0;
                }
                if (img_y < 0.0) {
                    img_y = 0.0;
                }
                if (img_x + img_width > img.getWidth()) {
                    img_x = img.getWidth() - img_width;
                }
                if (img_y + img_height > img.getHeight()) {
                    img_y = img.getHeight() - img_height;
                }
                if (img_x < 0.0 || img_y < 0.0) {
                    WebEye.NSLog.e("WebEye_ActPlayback", "Image Zoom In/Out Failed~!!!");
                    mHolder.unlockCanvasAndPost(lockCanvas);
                    return;
                }

                if (zoomed_image != null) {
                    zoomed_image.recycle();
                    zoomed_image = null;
                }

                try {
                    zoomed_image = Bitmap.createBitmap(img, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
                } catch (Exception e) {
                    WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                    zoomed_image = null;
                }

                if (zoomed_image != null) {
                    Rect tmp_dst1 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

                    lockCanvas.drawColor(Color.BLACK);
                    lockCanvas.drawBitmap(zoomed_image, tmp_dst1, dst1, null);

                    String copy_timer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(img_time));

                    MonCtrl.playTime = (int)(img_time / 1000);
                    MonCtrl.mplayTime = (int) (img_time % 1000);

                    System.currentTimeMillis();
                    if (img_time > 0) {
                        if (play_mode == 34) {
                            copy_timer += String.format("  %sx", str_speed);
                        }

                        // The overlay text is drawn twice, 2 px apart.
                        lockCanvas.drawText(mDivisionText + copy_timer, 50, singleTitleBar.getHeight() + 50, paint);
                        lockCanvas.drawText(mDivisionText + copy_timer, 48, singleTitleBar.getHeight() + 48, paint);
                    }

                    drawZoomMap(lockCanvas);

                    mHolder.unlockCanvasAndPost(lockCanvas);

                    if (zoomed_image != null) {
                        zoomed_image.recycle();
                        zoomed_image = null;
                    }

                    return;
                }

                WebEye.NSLog.e("WebEye_ActPlayback", "Error : Zoomed Image is null");
            }

    		if(img.isRecycled()) {
    			mHolder.unlockCanvasAndPost(lockCanvas);
    			Log.e("WebEye_ActPlayback", "bitmap image is recycled!!!");
    			return;
    		}
            int objWidth = img.getWidth();
            int objHeight = img.getHeight();

            lockCanvas.drawColor(Color.BLACK);

            try {
                // src1 follows the frame size so the whole frame is drawn into dst1.
                if(src1.width() != objWidth || src1.height() != objHeight){
    				src1.right = objWidth;
    				src1.bottom = objHeight;
    			}

				lockCanvas.drawBitmap(img, src1, dst1, null);

				String copy_timer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(img_time));

                MonCtrl.playTime = (int)(img_time / 1000);
                MonCtrl.mplayTime = (int)(img_time % 1000);
				System.currentTimeMillis();
				if (img_time > 0) {
					if (play_mode == 34) {
						copy_timer += String.format("  %sx", str_speed);
					}

                    // With the stream bar showing, the text moves below it.
                    if (stream_btn_layout.getVisibility() == View.VISIBLE) {
                        lockCanvas.drawText(mDivisionText + copy_timer, 50, singleTitleBar.getHeight() + stream_btn_layout.getHeight() + 50, paint);
                    } else {
                        lockCanvas.drawText(mDivisionText + copy_timer, 50, singleTitleBar.getHeight() + 50, paint);
                    }
                }
            } catch(Exception e) {
                Log.e("WebEye_ActPlayback", "creating bitmap image failed", e);
            }

    		mHolder.unlockCanvasAndPost(lockCanvas);

            // The bar moves only when its value changes and the drag label is hidden; a previous
            // value of 0 only seeds prevTimeValue.
            int currentTimeValue = setSeekbarTimeValue();
    		if (prevTimeValue != 0 && prevTimeValue != currentTimeValue) {
    			mySeekbar.post(new Runnable() {
    				@Override
    				public void run() {
    					if (currentTimeTextView.isShown() == false) {
                            mySeekbar.setProgress(currentTimeValue);
                        }
    				}
    			} );
    			prevTimeValue = currentTimeValue;
    		} else {
                prevTimeValue = currentTimeValue;
            }
    	}
    }

    /**
     * Draws a gray message on black, 50 px in and 50 px below the title bar. When rectangles are
     * missing this call only builds them and draws nothing. single_load is cleared so zoom waits
     * for the next frame.
     */
    public void setText(String text, SurfaceHolder mHolder, Canvas lockCanvas, JWebEyeParm parm) {
        Log.d("WebEye_ActPlayback", "set Text : " + text);

        single_load = false;
        
        if( (src1 == null) || dst1 == null) {
            setRect(parm);
        }
        else {
    		if(imageView1.getWidth() == dst1.width() || imageView1.getHeight() ==dst1.height()) {
            }
        	else {
        		setRect(parm);
        	}

    		lockCanvas = mHolder.lockCanvas();

    		if (lockCanvas == null) {
    			return;
    		}

    		lockCanvas.drawColor(Color.BLACK);

    		Paint msgPaint = new Paint();
    		msgPaint.setColor(Color.GRAY);
    		msgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    		msgPaint.setTextSize(25);
    		lockCanvas.drawText(text, 50, 50 + singleTitleBar.getHeight(), msgPaint);

    		mHolder.unlockCanvasAndPost(lockCanvas);
    	}
    }

    /**
     * Letterboxes a frame of the given size into the SurfaceView. First the aspect correction:
     * wider than 2:1 doubles the height, taller than wide doubles the width. Then fit to width,
     * falling back to height: a 1080x1500 view with 704x480 gives height 736 and top (1500-736)/2
     * = 382, so dst1 spans 0,382 to 1080,1118. The loading bitmap is rescaled to the corrected
     * size.
     */
    public void RefreshRect(int objWidth, int objHeight) {
    	if (imageView1.getWidth() == 0) {
            return;
        }

    	if( objWidth > 2 * objHeight ) {
    		objHeight = 2 * objHeight;
    	}
    	if( objWidth < objHeight) {
    		objWidth = 2 * objWidth;
    	}

    	int width = imageView1.getWidth();
		int height = (int) ((double) width / objWidth * objHeight);

		if( height > imageView1.getHeight( ) ) {
			height = imageView1.getHeight( );
			width = (int) ((double) height / objHeight * objWidth);
		}
    	
        int left=0, top=0;
		if( width == imageView1.getWidth ( ) ) {
			top = ( imageView1.getHeight( ) - height ) / 2;
		}
		else if( height == imageView1.getHeight() ) {
			left = ( imageView1.getWidth( ) - width ) / 2;
		}

    	Rect tSrc = new Rect(0, 0, objWidth, objHeight);
    	Rect tDst = new Rect(left, top, width + left , height + top);
    	src1 = tSrc;
    	dst1 = tDst;

        try {
            if(scaled_loading != null && scaled_loading.isRecycled() == false) {
                synchronized (scaled_loading) {
            		if(scaled_loading != null && scaled_loading.isRecycled() == false) {
            			if(scaled_loading.getWidth() != objWidth || scaled_loading.getHeight() != objHeight) {
            				Bitmap tmp = Bitmap.createScaledBitmap(loading, objWidth, objHeight, false);
            				scaled_loading.recycle();
            				scaled_loading = null;
            				scaled_loading = tmp;
            			}
            		}
            	}
            } else {
	            scaled_loading = Bitmap.createScaledBitmap(loading, objWidth, objHeight, false);
	        }
        } catch(Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", e);
        }
    }
    
    /**
     * Same fit as RefreshRect but from the sizes in parm; nothing is built while the view has
     * width 0, leaving src1 and dst1 unchanged.
     */
    public void setRect(JWebEyeParm parm) {
        Log.e("WebEye_ActPlayback", "set Rect " + parm.monNum);

        int objWidth = parm.getSrc_width();
        int objHeight = parm.getSrc_height();

        if(imageView1.getWidth() == 0) {
            return;
        }
        // half-height resolutions are shown at double height
        int rslt = parm.getResolution();
        // Resolution codes 3 and 7 are doubled only when the name is empty or HALF.
        if (rslt == 3 || rslt == 7) {
            if(parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF"))
                objHeight = 2 * objHeight;
        }

        int width = imageView1.getWidth();
        int height = (int) ((double) width / objWidth * objHeight);

        if (height > imageView1.getHeight()) {
            height = imageView1.getHeight();
            width = (int) ((double) height / objHeight * objWidth);
        }

        int left=0, top=0;
        if (width == imageView1.getWidth()) {
            top = (imageView1.getHeight() - height) / 2;
        } else if (height == imageView1.getHeight()) {
            left = (imageView1.getWidth() - width) / 2;
        }

        Rect tSrc = new Rect(0, 0, objWidth, objHeight);
        Rect tDst = new Rect(left, top, width + left , height + top);
        src1 = tSrc;
        dst1 = tDst;

        try {
            if(scaled_loading != null && scaled_loading.isRecycled() == false) {
                synchronized (scaled_loading) {
                    if(scaled_loading != null && scaled_loading.isRecycled() == false) {
                        if(scaled_loading.getWidth() != objWidth || scaled_loading.getHeight() != objHeight) {
                            Bitmap tmp = Bitmap.createScaledBitmap(loading, objWidth, objHeight, false);
                            scaled_loading.recycle();
                            scaled_loading = null;
                            scaled_loading = tmp;
                        }
                    }
                }
            } else {
                scaled_loading = Bitmap.createScaledBitmap(loading, objWidth, objHeight, false);
            }
        } catch(Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", e);
        }
    }

    /**
     * Tests bit ch-1: with mask 5 (binary 101) channels 1 and 3 are enabled and channel 2 is not.
     */
    private boolean ChannelEnable(int ch) {
        if(((channel_enable >> (ch - 1)) & 0x01) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sets the resume point to 120 seconds before now, paused.
     */
    @Override
	public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
    	MonCtrl.playTime = (int)(System.currentTimeMillis() / 1000) - 120;
    	MonCtrl.mplayTime = (int)(System.currentTimeMillis() % 1000);

    	MonCtrl.mPlayMode = 0;
	}

    @Override
	public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) {
	}

    @Override
	public void ptzDisconnect(int result) {
	}

    @Override
	public void loginOK(int videoChannelNum) {
	}

    @Override
	public void onPlaybackLog(ArrayList<LogItem> logItems, int totalCount) {
	}

    /**
     * Adds Snap Shot (id 1) and Time Search (id 3).
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Snap Shot");
        menu.add(0, 3, 0, "Time Search");

        return true;
    }

    /**
     * Id 1 saves a snapshot; id 2 saves one silently and shares it through an email chooser,
     * keeping the path for deletion in onDestroy; id 3 opens the date picker at the shown time.
     * The path choice matches btnBottomShot.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case 1: {
        	String ch_name = (use_hw_decoder == 0) ? createExternalStoragePublicPictureHwdecode(true) : createExternalStoragePublicPicture(true);
            break;
        }
        case 2: {
            String ch_name = (use_hw_decoder == 0) ? createExternalStoragePublicPictureHwdecode(false) : createExternalStoragePublicPicture(false);
            if (ch_name == null) break;

            String url = "file://" + ch_name;
            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_TEXT, "");
            it.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            it.setType("message/rfc822");
            is_sub_view = true;
            startActivity(Intent.createChooser(it, "Choose Email Client"));

            email_file.add(ch_name);

            break;
        }
        case 3: {
        	if (img_time >= 0) {
	            playback_time.setTimeInMillis(img_time);
	            showDialog(1);
        	}
            break;
        }
        default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from handler code 7: stores the reported resolution on the active stream and restarts
     * it paused.
     */
    public void streamChanged(int resolution) {
    	try {
			if (currentStream == 0) {
				parm.playbackstream1.resolution = (byte)resolution;
				streamChange(parm.playbackstream1, 0);
			}
			else {
				parm.playbackstream2.resolution = (byte)resolution;
				streamChange(parm.playbackstream2, 0);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Returning true reports each down event as handled.
     */
    @Override
	public boolean onDown(MotionEvent e) {
    	return true;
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
	 * The SurfaceView callbacks are empty; the drawing code locks the holder itself each time.
	 */
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
