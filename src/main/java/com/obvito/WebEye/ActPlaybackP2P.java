/*
 * Plays back recorded video of one channel through the P2PConnector singleton and draws each
 * decoded frame on a SurfaceView, with a timestamp overlay, a seek bar, speed and step buttons,
 * stream selection, pinch zoom and swipes between channels. onResume calls ConnectPlayback, and
 * the connector answers with loginOK or loginFail. loginOK picks a stream, sets readyToGo and
 * starts playback. Frames then arrive through the displayImage overloads, which keep a copy in
 * image and post MSG_DRAW to handler, so setBitmap draws on the main thread. Every control writes
 * playTime, mplayTime and mPlayMode on the connector before it calls sendPlaybackVideoRequestBody
 * or startPlaybackService. setLayout must run before any view field is used, because it inflates
 * the layout and binds those fields.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActPlaybackP2P extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

	// 재생화면 UI와 관련된 클래스
	private static final String TAG = "WebEye_ActPlayback P2P";
	/**
	 * Drawn on the surface by handler when a MSG_NO_VIDEO message arrives, which displayImage
	 * posts when the connector delivers a null frame for this channel.
	 */
	private static final String TEXT_NO_VIDEO = "No Video";
	/**
	 * Drawn by connectionfailhandler for a MSG_STREAMINFO failure, just before its unAuthorized
	 * toast.
	 */
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	/**
	 * Set by displayImage(int, long, int) to the playback position formatted as "yyyy-MM-dd
	 * HH:mm:ss". handler draws it as plain text for MSG_SEEK, MSG_EOF_BEGIN and MSG_EOF_END.
	 */
	public String str_message;	
	/**
	 * Ids passed to showDialog. onCreateDialog builds the dialog for each id, and onPrepareDialog
	 * refreshes the date and time pickers every time they are shown.
	 */
	private static final int DIALOG_LIST = 0;
	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_TIME = 2;	

	/**
	 * setLayout divides a mode by 10 to get its layout type. The modes 30 to 35 therefore belong
	 * to SINGLE_LAYOUT (3) and 40 belongs to MULTI_LAYOUT (4). Only a change in that tens digit
	 * makes setLayout inflate the content view again.
	 */
	private static final int SINGLE_LAYOUT = 3;
	private static final int MULTI_LAYOUT = 4;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;
	private static final int MULTI_LAYOUT_NORMAL = 40;

	/**
	 * SINGLE_LAYOUT_NORMAL_PLAY and _PAUSE are stored in play_mode, not in layout_mode.
	 * setLayout(SINGLE_LAYOUT_NORMAL) reads play_mode to choose between the speed buttons and the
	 * step buttons.
	 */
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;	
	private static final int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	private static final int SINGLE_LAYOUT_NORMAL_PAUSE = 35;	

	/**
	 * Bounds the index scan over streams1 in getDefaultStreamInfo.
	 */
	private static final int STREAM_INFO_MAX = 3;
	private static final int MODE_PTZ = 4;
	private static final int MODE_NORMAL = 3;
	private static final int PROGRESS_TIMEOUT = 10000;

	// digital zoom mode
	private static final int DZOOM_NONE = 10;
	/**
	 * Values of dZoom_mode. DZOOM_MOVE is set when the first finger goes down (panning), and
	 * DZOOM_IN_OUT when a second finger goes down (pinching). handler draws incoming frames only
	 * while the mode is DZOOM_NONE, so frames do not overwrite a gesture in progress.
	 */
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	/**
	 * A pinch is ignored while the fingers are 50 px apart or closer. DZOOM_MAX limits the pinch
	 * crop to no less than a quarter of the source width and height.
	 */
	private static final int DZOOM_MIN_POINT = 50;
	private static final int DZOOM_MAX = 4;
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	/**
	 * Swipe limits shared by onFling and dZoom_onFling. A swipe must travel more than 120 px
	 * horizontally, faster than 200 px per second, and drift no more than 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int PTZ_range = 10;

	/**
	 * A static pool with one stream, shared by every instance of the activity. It plays the
	 * shutter sound loaded in onCreate when a snapshot is saved with a toast.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * progressing is true while mDialog is shown. Both fields are static, so they outlive a single
	 * instance of the activity.
	 */
	private static long progress_show_time=0;
	private static boolean progressing=false;

	public String[] strEnc;
	public String[] strRes;

	/**
	 * The "loading ..." dialog created in onResume. waitingHandler closes it once loginOK has set
	 * readyToGo.
	 */
	private ProgressDialog mProgressDialog;
    private boolean readyToGo = false;
	/**
	 * Any message to waitingHandler closes the loading dialog, but only after login has set
	 * readyToGo. onResume checks after 2 s and, if login is not done, queues one more check 1 s
	 * later. loginOK sends its own message when login finishes.
	 */
	private Handler waitingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if((mProgressDialog != null) && (mProgressDialog.isShowing()) && readyToGo) {
				mProgressDialog.dismiss();
			}
		}
	};

	// surface
	Canvas surfaceCanvas;
	SurfaceHolder holder1;
	SurfaceView imageView1;
	/**
	 * src1 is the part of the frame to draw, in image pixels. dst1 is where it lands in
	 * imageView1, letterboxed. Both stay null until setRect runs on a laid-out view; until then
	 * setBitmap and setText only call setRect and draw nothing.
	 */
	Rect src1=null, dst1=null;
	ImageSize myImageSize;

	/**
	 * While true, MSG_DISCONNECT and MSG_IS_NET_ERROR restart playback. onPause clears it before
	 * disconnecting, so these messages are ignored afterwards.
	 */
	private boolean bReconnect = true;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private JWebEyeParm parm=null;
	/**
	 * The latest frame, owned by this activity. displayImage recycles and replaces it inside
	 * synchronized(image), and every drawing path locks the same object.
	 */
	private Bitmap image=null;
	private Lock lock = new ReentrantLock();
	/**
	 * Lets anonymous classes pass the activity as Context or listener, where this would mean the
	 * inner class.
	 */
	private ActPlaybackP2P mypoint = this;
	
	// layout
	private int division = 4;
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	/**
	 * The last mode given to setLayout. Its starting value of -1 gives -1 / 10 = 0 in Java, which
	 * never equals 3, so the first setLayout call always inflates the layout.
	 */
	private int layout_mode = -1;

	private Dialog mDialog=null;
	/**
	 * Filled by SoundPool.load on a background thread; stays -1 until loading finishes.
	 */
	private int sound_id=-1;
	private String StreamStr="loading..";

	// digital zoom
	Display display = null;
	/**
	 * x_pos and y_pos hold the last touch point, or the midpoint of a pinch, in view pixels.
	 * distance is the last gap between the two fingers, used as the base of the pinch ratio.
	 */
	private double x_pos, y_pos, distance;
	/**
	 * dZoom_useable is set by dZoomInit once src1 exists, and gates touch zoom. Only while
	 * is_zoomed is true does setBitmap crop the frame to the region given by img_x, img_y,
	 * img_width and img_height.
	 */
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
	/**
	 * img_x, img_y, img_width and img_height give the zoom crop in image pixels. display_width and
	 * display_height are the screen size captured by dZoomInit, used to keep the pinch centre in
	 * place.
	 */
	private double img_x, img_y, img_width, img_height, display_width,
	display_height;
	private Bitmap zoomed_image;
	/**
	 * loading is decoded once in onCreate. scaled_loading is a copy that setRect and RefreshRect
	 * resize to the source size; drawL2oading shows it while no frame is available.
	 */
	private Bitmap loading;
	private Bitmap scaled_loading;

	private StreamInfo[] streams1=null;

	private android.view.GestureDetector geustureScanner = null;

	// stream
	private int stream_num=-1;
	private boolean applyStreamSelect=false;
	private int channel_enable = 0;
	private int channel_picker = 0;
	public boolean hasSecondStream = false;
	public int currentStream = 0;

	/**
	 * Playback position in epoch milliseconds. It is updated by displayImage, the seek bar and the
	 * time picker, and it drives the overlay text, the seek bar value and the date the calendar
	 * opens on.
	 */
	private long img_time=0;
	private long timezone=0;
	private boolean isDstnow=false;
	/**
	 * After a date is picked, playback_time holds midnight of that date, and onTimeSet adds the
	 * chosen time of day to it. playback_time_temp holds the same date with the current hour and
	 * minute, and presets the time picker.
	 */
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();


	// touch Layout
	private LinearLayout stream_btn_layout=null;
	private LinearLayout singleTitleBar=null;
	private LinearLayout stream_cancel_layout=null;
	private LinearLayout singleBottomBar=null;


	// stream change btn
	private Button btnstream, btndivision, encTypeBtn[] = new Button[3];
	private ImageButton btn1=null, btn2=null, btn3=null, btn4=null, btn5=null, btn6=null;
	SeekBar mySeekbar=null;
	TextView currentTimeTextView = null;
	boolean isAudioOn = false;
	int playspeed=0;
	boolean isCalenderOn=false;
	Dialog tempDialog;

	/**
	 * Paths of snapshots attached to e-mails. DeleteEmailFile removes these files in onDestroy.
	 */
	private ArrayList<String> email_file = new ArrayList<String> ();
	/**
	 * Set true after a real frame is drawn. Touch zoom works only while it is true, and
	 * drawL2oading and setText clear it.
	 */
	private boolean single_load = false;
	/**
	 * Lets connectionfailhandler show only the first failure toast before the activity finishes.
	 */
	private boolean finish_toast = false;

	/**
	 * The start position in seconds, from the intent, or -1 if the extra is missing. loginOK
	 * replaces it with img_time / 1000 once a frame time is known, then hands it to the connector.
	 */
	private int playTime= 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;
	/**
	 * Speed label drawn after the timestamp while playing. For example, "2" is drawn as " 2x".
	 */
	private String str_speed = "1";

	int play_mode = SINGLE_LAYOUT_NORMAL_PLAY;

	private Button btnRange;
	private QuickAction menuRange;
	private QuickAction.OnActionItemClickListener mItemClickListener;
	/**
	 * seek_range is the span of the seek bar in seconds, from 300 to 86400. seek_start_time is the
	 * epoch millisecond of the bar's left end; 0 means the bar covers the whole day from midnight.
	 */
	private long seek_range = 0, seek_start_time=0;
	private ImageButton btnRotation;
	private TextView textStart;
	private TextView textEnd;
	/**
	 * The last seek bar value computed in setBitmap. The bar is updated only when the value
	 * changes from one frame to the next.
	 */
	private int prevTimeValue=0;
	/**
	 * The wall-clock time under the seek bar thumb. onProgressChanged sets these three fields and
	 * onStopTrackingTouch applies them.
	 */
	int targetHour;
	int targetMinute;
	int targetSecond;

	/*******************************************************************************************
	 * 메뉴기능 START
	 *******************************************************************************************/

	private void initializeRangeMenu()
	{
		// The QuickAction is created once. Action ids 1 to 7 are the keys that changeSeekRange
		// maps to spans.
		if (menuRange == null)
			menuRange = new QuickAction(this, 1);

		// add action items into QuickAction
		ActionItem r5 = new ActionItem(1, "5m", null);
		menuRange.addActionItem(r5);
		ActionItem r10 = new ActionItem(2, "10m", null);
		menuRange.addActionItem(r10);
		ActionItem r30 = new ActionItem(3, "30m", null);
		menuRange.addActionItem(r30);
		ActionItem r1 = new ActionItem(4, "1h", null);
		menuRange.addActionItem(r1);
		ActionItem r6 = new ActionItem(5, "6h", null);
		menuRange.addActionItem(r6);
		ActionItem r12 = new ActionItem(6, "12h", null);
		menuRange.addActionItem(r12);
		ActionItem r24 = new ActionItem(7, "24h", null);
		menuRange.addActionItem(r24);

		// set listener for action item clicked
		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	/**
	 * Stores the listener in mItemClickListener. The range menu uses menuRange_Clicked, which is
	 * attached in initializeRangeMenu.
	 */
	public void setOnActionItemClickListener(QuickAction.OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Applies the picked span and updates the UI at once, because the views already exist by the
	 * time the menu can be opened.
	 */
	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			Log.i(TAG, "menuRange Item " + actionId + " was clicked");
			changeSeekRange(actionId, true);
		}
	};

	/**
	 * Maps a menu id to a span and centres the window on img_time. For example, id 3 with img_time
	 * at 12:00:00 gives seek_range 1800 and seek_start_time at 11:45:00, so the bar runs from
	 * 11:45:00 to 12:15:00. Id 7 gives 86400 and a start of 0, which is whole-day mode. An unknown
	 * id gives a range of 0, and since it is below 7, the start becomes img_time.
	 */
	private void changeSeekRange(int actionId, boolean applyUI) {
		String text = "";
		switch (actionId) {
			case 1: seek_range = 300; text="5m"; break;
			case 2: seek_range = 600; text="10m"; break;
			case 3: seek_range = 1800; text="30m"; break;
			case 4: seek_range = 3600; text="1h"; break;
			case 5: seek_range = 21600; text="6h"; break;
			case 6: seek_range = 43200; text="12h"; break;
			case 7: seek_range = 86400; text="24h"; break;
			default: seek_range = 0; text=""; break;
		}
		if(actionId < 7) {
			seek_start_time = img_time - (seek_range*1000)/2 ;
		} else {
			seek_start_time = 0;
		}

		// onCreate passes false, because the seek bar, range button and labels do not exist until
		// setLayout has inflated them.
		if(applyUI) {
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(text);
			setSeekRangeText();
		}
	}

    /**
     * Moves the window forward by one span when playback passes its right end. For example,
     * 11:45–12:15 becomes 12:15–12:45. Text views must be changed on the main thread, so the
     * labels are updated through runOnUiThread.
     */
    private void changeNextTimeRange() {
		seek_start_time += seek_range*1000;
		runOnUiThread(new Thread(new Runnable(){
			public void run() {
				setSeekRangeText();
			}
		}));
    }
	/**
	 * The mirror of changeNextTimeRange: moves the window back one span when playback falls before
	 * its left end.
	 */
	private void changePrevTimeRange() {
		seek_start_time -= seek_range*1000;
		runOnUiThread(new Thread(new Runnable(){
			public void run() {
				setSeekRangeText();
			}
		}));
	}
	/**
	 * A start of 0 is labelled as the whole day. Otherwise the labels show the local times of both
	 * ends. For example, a start of 11:45:00 with a range of 1800 gives "11:45:00" and "12:15:00".
	 */
	private void setSeekRangeText() {
		String startText = "00:00:00";
		String endText = "23:59:59";
		if(seek_start_time != 0) {
			Date startDate = new Date(seek_start_time);
			Date endDate = new Date(seek_start_time+seek_range*1000);
			Calendar startCal=Calendar.getInstance();
			Calendar endCal=Calendar.getInstance();
			startCal.setTime(startDate);
			endCal.setTime(endDate);
			startText = String.format("%02d:%02d:%02d", startCal.get(Calendar.HOUR_OF_DAY),startCal.get(Calendar.MINUTE),startCal.get(Calendar.SECOND));
			endText = String.format("%02d:%02d:%02d", endCal.get(Calendar.HOUR_OF_DAY),endCal.get(Calendar.MINUTE),endCal.get(Calendar.SECOND));
		}
		textStart.setText(startText);
		textEnd.setText(endText);
	}

    /**
     * Manual rotation is offered only when system auto-rotate is off. With auto-rotate on, a toast
     * is shown and the orientation is left unchanged. Otherwise the requested orientation flips
     * between portrait and landscape.
     */
    private void requestOrientationChange() {
		if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			return;
		}
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set, so it comes before setLayout,
		// which calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lookup tables indexed by numeric resolution and encoding codes. Blank entries are codes
		// that have no label.
		strRes = new String[] {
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
		getString(R.string._1080P),
		};

		strEnc = new String[] {"",
		"",
		getString(R.string.JPG),
		getString(R.string.MPEG),
		getString(R.string.MPEG),
		"",
		"",
		"",
		};

		email_file.clear();
		loading = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2oading);
		// Receives the touches that onTouchEvent does not consume, and calls back onFling for
		// swipes.
		geustureScanner = new android.view.GestureDetector(this);
		parm = new JWebEyeParm();
		parm.webeyeService=this;
		applyStreamSelect=false;

		Intent t = getIntent();
		// cnt_channel and add_port arrive as strings. If either is missing or not numeric,
		// Integer.parseInt throws and onCreate stops there.
		ori_cnt_channel = Integer.parseInt(t.getStringExtra("cnt_channel"));
		parm.alias = t.getStringExtra("add_alias");
		parm.username = t.getStringExtra("add_id");
		parm.password = t.getStringExtra("add_pw");
		parm.port = Integer.parseInt(t.getStringExtra("add_port"));
		parm.address = t.getStringExtra("add_ip");
		parm.win_dvr = t.getIntExtra("win_dvr",0);
		parm.serial = t.getStringExtra("add_serial");
		parm.magicNum = t.getShortArrayExtra("add_magic");
		channel_enable = t.getIntExtra("channel_enable",0);

		// When channel_picker is 100 there is no stream bundle, so both streams get placeholder
		// StreamInfo values. Any other value reads the two parcelables from the "bundle" extra.
		// That needs the StreamInfo class loader set first so the parcelables can be unpacked.
		channel_picker = t.getIntExtra("channel_picker",1);
		if(channel_picker != 100) {
			t.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			parm.playbackstream1 = t.getBundleExtra("bundle").getParcelable("playbackStream1");
			parm.playbackstream2 = t.getBundleExtra("bundle").getParcelable("playbackStream2");
		}
		else{				
			parm.playbackstream1 = new StreamInfo(
			(byte)1,(byte)6,30,
			(byte)5,(byte)7,(byte)30,
			(int)0,(byte)5,(byte)7,
			(byte)0,(byte)1,(byte)(0),(byte)(0),(byte)(0),
			"temp");

			parm.playbackstream2 = new StreamInfo((byte)1,(byte)6,30,
			(byte)5,(byte)7,(byte)30,
			(int)0,(byte)5,(byte)7,
			(byte)0,(byte)1,(byte)(0),(byte)(0),(byte)(0),
			"temp");
		}
		playTime = t.getIntExtra("playTime",-1);
		playTime_msec = t.getShortExtra("playTime_msec",(short) 0);
		// Only one channel is shown, so cnt_channel is forced to 1. The device's channel count
		// stays in ori_cnt_channel, where it sets the wraparound for channel swipes.
		parm.frameRate = 2;
		parm.channelNum = t.getIntExtra("channelNum",1);
		parm.monNum =1;

		cnt_channel=1;
		// The range must be set before setLayout, because setLayout calls
		// mySeekbar.setMax(seek_range). Id 7 starts the bar in whole-day mode.
		initializeRangeMenu();
		changeSeekRange(7, false);

		if(cnt_channel == 1) {
			division =1;
			// setLayout inflates the layout and binds the view fields. The text_montitle lookup
			// just below depends on that.
			setLayout(SINGLE_LAYOUT_NORMAL);
			bReconnect = true;
			src1 = null;
			dst1 = null;
			((TextView)findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_)+parm.channelNum);
		}

		// Used by dZoomInit and by the quadrant test in onTouchEvent.
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(sound_id==-1) {
			// The sound loads off the main thread. sound_id stays -1 until SoundPool.load returns.
			new Thread(new Runnable(){public void run(){
				sound_id	= pool.load(mypoint, R.raw.sound_camera, 1);
			}}).start();
		}
		// Observes the whole app process, not just this activity. onDestroy removes the observer.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		Log.d("tag_lc", "targetState : " + event.getTargetState() + " event : " + event);

		if (event == Lifecycle.Event.ON_STOP) {
			//앱이 백그라운드로 전환되었을 때 호출되는 이벤트를 여기서 처리할 수 있습니다.
			Utility.bFingerState = false;
			Log.d("tag_lc", "앱이 백그라운드로 전환");
		} else if (event == Lifecycle.Event.ON_START) {
			//앱이 포그라운드로 전환되었을 때 호출되는 이벤트를 여기서 처리할 수 있습니다.
			Log.d("tag_lc", "앱이 포그라운드로 전환");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();		
		Log.e(TAG, "onResume 1");

		// When fingerprint lock is on, StartTabView is started over this screen. The playback
		// connection below is still started.
		if (Utility.isFingerAuth(mypoint)) { //지문설정 true 일때만
			Utility.bFingerState = true;

			Intent t= new Intent(mypoint,StartTabView.class);
			t.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(t);
		}
		// The loading dialog is created on the main thread. After 2 s it closes if login has
		// finished; otherwise one more check is queued on waitingHandler.
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressDialog = ProgressDialog.show(ActPlaybackP2P.this, "", "loading ... ", true);
				mProgressDialog.setCancelable(true);
				waitingHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							if((mProgressDialog != null) && (mProgressDialog.isShowing())) {
								if(readyToGo) {
									mProgressDialog.dismiss();
								} else {
									waitingHandler.sendEmptyMessageDelayed(0, 1000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}                    
				}, 2000);
			}
		});
		// Reconnecting is enabled again before ConnectPlayback starts the login. That login
		// answers through loginOK or loginFail.
		is_sub_view = false;
		bReconnect = true;
		P2PConnector.getInstance().ConnectPlayback(parm,true);
		// The spinner is shown only when progressing is false, and progressing is static, so a
		// spinner still flagged from earlier is not shown twice.
		if(!progressing) ShowProgress(division);
	}

	@Override
	protected void onPause() {
        // MaximumWindow(true) always returns to the normal layout. bReconnect is cleared before
        // disconnecting, so later MSG_DISCONNECT or MSG_IS_NET_ERROR messages do not restart
        // playback.
        Utility.bListBackPress = true;

		MaximumWindow(true);
		bReconnect = false;

		Log.e(TAG, "---- release ntil--1");
		P2PConnector.getInstance().closeImageDecoder();
		P2PConnector.getInstance().DisconnectPlayback(true);
		Log.e(TAG, "---- release ntil--2");

		// readyToGo is reset, so the dialog shown by the next onResume waits for a new login.
		readyToGo = false;		
		progress_show_time = 0;
		HideProgress(-1);
		// Bitmaps are recycled and nulled. Drawing paths skip null or recycled bitmaps, and
		// displayImage creates a new image when the next frame arrives.
		if (image != null) { image.recycle(); image = null; }
		if (scaled_loading != null) { scaled_loading.recycle(); scaled_loading = null; }
		if (zoomed_image != null) { zoomed_image.recycle(); zoomed_image = null; }
		super.onPause();
	}
	@Override
	protected void onStop() { super.onStop(); }

	@Override
	protected void onDestroy() {
		// Snapshots attached to e-mails are deleted only here, so they stay on storage for as long
		// as this activity lives.
		DeleteEmailFile();
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		super.onDestroy();
	}

	/**
	 * Restarts with the currently selected stream, using the given play mode.
	 */
	public void streamReset(int mode) {
		if(currentStream == 0) {
			streamChange(parm.playbackstream1,mode);
		}else {
			streamChange(parm.playbackstream2,mode);
		}				
	}

	// 저속 재생 btn
	public void btnBottom1(View v){
		// speed_val index 7 is 1x; indices 0 to 6 are reverse speeds. While playing, this button
		// steps one index slower and caps the result at 6. Any forward speed therefore jumps
		// straight to -1x. For example, index 9 (4x) drops to 8 and is capped to 6 (-1x). Further
		// presses go -2x, -4x and so on, down to -64x at index 0.
		if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
			int speed_val[]={-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if(playspeed-1 < 0) {
				playspeed = 0;
			} else {
				playspeed--;
			}
			if(playspeed >= 7) {
				playspeed = 6;
			}
			int current_speed = speed_val[playspeed];
			str_speed = current_speed+"";
			// Entering -1x clears the decoder queue, so frames already queued from the other
			// direction are not shown.
			if(current_speed==-1) {				
				P2PConnector.getInstance().clearDecoderQueue();
			}
			Log.d(TAG, "playmode : "+P2PConnector.getInstance().mPlayMode+" current_speed : "+current_speed);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, current_speed);			    
		} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
			P2PConnector.getInstance().mPlayMode = 2;
			P2PConnector.getInstance().preserveQueue(false);
			P2PConnector.getInstance().clearDecoderQueue();
			P2PConnector.getInstance().playTime = 0;
			P2PConnector.getInstance().mplayTime = 0;			
			setLayout(SINGLE_LAYOUT_NORMAL);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
			Log.e(TAG, "req backward one");
		}		
	}

	// 재생, 일시정지 btn
	public void btnBottom2(View v){
		// While playing, pressing pauses with mode 0. While paused, pressing resumes with mode 1
		// at 1x (index 7). If the decoder still holds queued frames, playTime is set to 0;
		// otherwise the request resumes from img_time split into seconds and milliseconds. For
		// example, 5250 ms becomes playTime 5 and mplayTime 250.
		if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
			// 그림 교체
			play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

			P2PConnector.getInstance().mPlayMode = 0;
			P2PConnector.getInstance().playTime = 0;
			setLayout(SINGLE_LAYOUT_NORMAL);
			P2PConnector.getInstance().preserveQueue(false);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);		    
		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) { //재생
			// 그림 교체
			play_mode = SINGLE_LAYOUT_NORMAL_PLAY;

			P2PConnector.getInstance().mPlayMode = 1;
			if(P2PConnector.getInstance().image_decoder.QueueSize() > 0 ) {
				P2PConnector.getInstance().playTime = 0;
			} else {
				P2PConnector.getInstance().playTime = (int)(img_time/1000);
				P2PConnector.getInstance().mplayTime = (int)(img_time%1000);
			}

			int speed_val[]={-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			playspeed = 7;
			int current_speed = speed_val[playspeed];
			str_speed = current_speed+"";
			setLayout(SINGLE_LAYOUT_NORMAL);
			P2PConnector.getInstance().preserveQueue(false);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, current_speed);    	
		}
	}

	// 고속 재생 btn, 일시정지 중에는 앞으로 이동
	public void btnBottom3(View v){

		// While playing, this button steps one index faster and forces the result to at least 7.
		// Any reverse speed therefore jumps straight to 1x. For example, index 3 (-8x) rises to 4
		// and is forced to 7 (1x). Repeated presses reach 64x at index 13.
		if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
			int speed_val[]={-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if(playspeed+1 > 13) {
				playspeed = 13;
			} else {
				playspeed++;
			}
			if(playspeed <= 6) {
				playspeed = 7;
			}
			int current_speed = speed_val[playspeed];
			str_speed = current_speed+"";
			// Returning to 1x clears the decoder queue, so frames queued at the previous speed are
			// dropped.
			if(current_speed==1) {				
				P2PConnector.getInstance().clearDecoderQueue();
			}
			Log.d(TAG, "playmode : "+P2PConnector.getInstance().mPlayMode+" current_speed : "+current_speed);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, current_speed);
		} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
			// While paused, this button steps forward with mode 3. If frames are queued, the queue
			// is cleared and the request starts 100 ms past the shown frame. If nothing is queued,
			// the request is sent with zero times.
			P2PConnector.getInstance().preserveQueue(false);

			if(P2PConnector.getInstance().image_decoder.QueueSize() > 0) {
				P2PConnector.getInstance().mPlayMode = 3;
				P2PConnector.getInstance().clearDecoderQueue();
				P2PConnector.getInstance().playTime = (int)(img_time/1000);
				P2PConnector.getInstance().mplayTime = (int)(img_time%1000)+100;
				P2PConnector.getInstance().sendPlaybackVideoRequestBody( P2PConnector.getInstance().mPlayMode, false, 0);				
			} else {
				P2PConnector.getInstance().mPlayMode = 3;
				P2PConnector.getInstance().playTime = 0;
				P2PConnector.getInstance().mplayTime = 0;				
				P2PConnector.getInstance().sendPlaybackVideoRequestBody( P2PConnector.getInstance().mPlayMode, false, 0);
			}
		}

		setLayout(SINGLE_LAYOUT_NORMAL);
	}

	// 재생 화면 닫기
	public void btnBottom4(View v){
		// When channel_picker is 2, closing from here is refused with a toast; otherwise the
		// activity finishes.
		if(channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		}else {
			finish();
		}		
	}

	// log 달력 btn 설정
	public void btnBottom5(View v){
		int dLeft = -1, dTop = -1;
		if(img_time >= 0) {
			playback_time.setTimeInMillis(img_time);
			if(P2PConnector.getInstance().monLog.size()==0) {
				Toast.makeText(getApplicationContext(), "PB Log is empty", Toast.LENGTH_LONG).show();
				return;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int height1 = dm.heightPixels;
					int width1 = dm.widthPixels;
					getWindowManager().getDefaultDisplay().getRealMetrics(dm);
					int height2 = dm.heightPixels;
					int width2 = dm.widthPixels;
					if(height2 !=height1 || width2 != width1) {
						int hDiff = height2 - height1;
						int wDiff = width2 - width1;
						if(wDiff ==0) {
							dTop = height1 - hDiff;
							dLeft = width1 - hDiff/2;
						} else {
							dTop = height1 - wDiff;
							dLeft = width1 - wDiff/2;
						}
					}
				}
				nCheck = 0;
				gsCalendarDlg d = new gsCalendarDlg(this, P2PConnector.getInstance().monLog, dLeft, dTop);
				d.setOnDismissListener(mypoint);
				d.show();
				tempDialog = d;

				isCalenderOn = true;
			}
		} else {			
			Toast.makeText(getApplicationContext(), "PlayTime is Not Set", Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override	
	public void onDismiss(DialogInterface dialog) {		
		gsCalendarDlg d = (gsCalendarDlg)dialog;
		d.getTime();
		int select = d.getSelect();
		Calendar cal = d.getCalendar();
		if(select == 1) {
			if (nCheck != 0) return;
			nCheck = 1;
			Date date = new Date(cal.get(Calendar.YEAR)-1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
									playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date date_cal = new Date(cal.get(Calendar.YEAR)-1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			playback_time_temp.setTime(date);
			playback_time.setTime(date_cal);
			showDialog(DIALOG_TIME);
		}
		// The calendar is always cancelled and isCalenderOn cleared, whether or not a date was
		// picked.
		d.cancel();
		isCalenderOn = false;
	}

	/**
	 * The "<<" button. channel_picker 1 behaves like Back. Values 2 and 100 finish. Value 3
	 * returns result 1 and then finishes.
	 */
	public void btnDivision(View v) {
		if(channel_picker==1) {
			onBackPressed();
		} else if(channel_picker==2) {
			finish();
		}else if(channel_picker==3) {
			setResult(1);
			finish();
		}else if(channel_picker==100) {
			finish();
		}		
	}

	@Override	
	public void onBackPressed() {		
    	if(channel_picker==1||channel_picker==2) {
			super.onBackPressed();
    	}else if(channel_picker==3) {
    		setResult(0);    		
    		finish();
    	}else {
    		finish();
    	}
    }

	// stream btn
	public void btnStream(View v){
		setLayout(SINGLE_LAYOUT_SELECT_STREAM);
	}

	public void btnLog(View v){
		// is_sub_view marks that another screen is being opened from here. DIALOG_LIST then offers
		// the log types.
		is_sub_view = true;
		showDialog(DIALOG_LIST);
	}

	// stream change
	public void btnEncType1(View v){
		// The stream restarts only if a different stream is picked, and it keeps the current
		// mPlayMode. The selection panel is always closed.
		if(currentStream != 0) {
			currentStream = 0;
			streamChange(parm.playbackstream1,P2PConnector.getInstance().mPlayMode);
		}	
		btnStreamCancel(null);
	}
	public void btnEncType2(View v){
		if(currentStream != 1) {
			currentStream = 1;
			streamChange(parm.playbackstream2,P2PConnector.getInstance().mPlayMode);
		}			
		btnStreamCancel(null);
	}
	/**
	 * The third stream button is hidden in setLayout; pressing it only closes the panel.
	 */
	public void btnEncType3(View v){
		btnStreamCancel(null);
	}

	// Stream Change Cancel Button
	public void btnStreamCancel(View v){
		setLayout(SINGLE_LAYOUT_NORMAL);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
    {
        if(id == DIALOG_DATE)
        {        	
        	DatePickerDialog datePicker = (DatePickerDialog) dialog;
        	if(datePicker.getButton(DialogInterface.BUTTON_POSITIVE ) != null) {
           	 	datePicker.getButton(DialogInterface.BUTTON_POSITIVE ).setText(getString(R.string.time_picker_save));
           	}
           	nCheck = 0;
           	datePicker.updateDate(playback_time.get(Calendar.YEAR),playback_time.get(Calendar.MONTH),playback_time.get(Calendar.DAY_OF_MONTH));
        } else if(id == DIALOG_TIME)
        {        	
    		TimePickerDialog timePicker = (TimePickerDialog) dialog;    		
    		if(timePicker.getButton(DialogInterface.BUTTON_POSITIVE ) != null) {
    			timePicker.getButton(DialogInterface.BUTTON_POSITIVE ).setText(getString(R.string.time_picker_save));
    		}
	    	nCheck = 0;
	    	timePicker.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY),playback_time_temp.get(Calendar.MINUTE));
        }
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
        {
	        case DIALOG_DATE:

	            DatePickerDialog datePicker = new DatePickerDialog(this,	mDateSetListener ,	playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
	            
	            datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() 
	            {	@Override
	            	public void onCancel(DialogInterface dialog)
	            	{	nCheck = 1;
	            		removeDialog(DIALOG_DATE);
	            	}
	            });
	            
	            datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() 
	            {	@Override
	            	public void onClick(DialogInterface dialog, int which) 
	            	{	nCheck = 1;
	            		removeDialog(DIALOG_DATE);
	            	}
	            });
	            
	            datePicker.setOnKeyListener(new DialogInterface.OnKeyListener()
	            {	@Override
	            	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	            	{	if(keyCode == KeyEvent.KEYCODE_BACK) nCheck = 1;
	            		return false;
	            	}
	            });	            
	            return datePicker;

	        case DIALOG_TIME:

	            TimePickerDialog timePicker = new TimePickerDialog(this, mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE), false);

	            timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() 
	            {	@Override
	            	public void onCancel(DialogInterface dialog)
	            	{	nCheck = 1;
	            		removeDialog(DIALOG_TIME);
	            	}
	            });
	            
	            timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() 
	            {	@Override
	            	public void onClick(DialogInterface dialog, int which) 
	            	{	nCheck = 1;
	            		removeDialog(DIALOG_TIME);
	            	}
	            });
	            
	            timePicker.setOnKeyListener(new DialogInterface.OnKeyListener()
	            {	@Override
	            	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	            	{	if(keyCode == KeyEvent.KEYCODE_BACK) nCheck = 1;
	            		return false;
	            	}
	            });	            
	            return timePicker;

            case DIALOG_LIST:
				return new AlertDialog.Builder(mypoint)
           	    .setItems(R.array.logtype, new DialogInterface.OnClickListener()
           	    {
           	    	public void onClick(DialogInterface dialog, int which) 
           	    	{
       	    			// For win_dvr 2, item 1 is always refused, and item 0 is refused for two
       	    			// magicNum pairs. Any other choice opens ActLogP2P with the same
       	    			// connection extras, cnt_channel as a string from ori_cnt_channel, and the
       	    			// chosen item text as add_action.
       	    			if(parm.win_dvr == 2 && which ==1) {
           				Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
           				return;
           			}
           			if(parm.win_dvr == 2 && which ==0) {
           				if(parm.magicNum != null && parm.magicNum[2]==4157 && parm.magicNum[3] ==232) {
           					Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
           					return;
           				} else if(parm.magicNum != null && parm.magicNum[2]==4160 && parm.magicNum[3] ==235) {
           					Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
           					return;
           				}
           			}  
           			String item[] = getResources().getStringArray(R.array.logtype);
           			Intent i = new Intent(mypoint,ActLogP2P.class);           			
            		i.putExtra("add_alias", parm.alias);
                	i.putExtra("add_ip", parm.address);
            		i.putExtra("add_port", Integer.toString(parm.port));
            		i.putExtra("add_id", parm.username);
            		i.putExtra("add_pw", parm.password);            		
            		i.putExtra("win_dvr", parm.win_dvr);
            		i.putExtra("add_serial", parm.serial);
            		i.putExtra("add_magic", parm.magicNum);
            		i.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
            		i.putExtra("channel_enable", channel_enable);
            		i.putExtra("playbackStream1", parm.playbackstream1);
            		i.putExtra("playbackStream2", parm.playbackstream2);
            		i.putExtra("add_action", item[which]);
            		i.setPackage(Utility.webEyePackageName(getApplicationContext()));
   				 	startActivity(i);
           	    }
           	}).create();

        default: return null;
        }
	}

	/**
	 * Follows the same path as a date picked in the calendar: playback_time becomes midnight of
	 * the chosen date, and then the time picker opens.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (nCheck != 0) return;
			nCheck = 1;
			Date date = new Date(year-1900, monthOfYear, dayOfMonth, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date cal_d = new Date(year-1900, monthOfYear, dayOfMonth);

			playback_time_temp.setTime(date);
			playback_time.setTime(cal_d);
			Log.e(TAG, "TIME = "+playback_time.getTimeInMillis());
			showDialog(DIALOG_TIME);
		}
	};

	/**
	 * playback_time holds midnight of the chosen date, so adding the picked hour and minute gives
	 * the chosen moment. For example, midnight plus 14 h plus 30 min is 14:30:00. img_time and the
	 * connector position follow, the queue is cleared, and the service restarts with mode 1 if
	 * playing or mode 0 if paused.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (nCheck != 0) return;
			nCheck = 1;
			playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
			playback_time.add(Calendar.MINUTE, minute);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);

			long target_time = playback_time.getTimeInMillis();
			img_time = target_time;
			Log.e(TAG, "onTimeSet = "+playback_time.getTimeInMillis());
			P2PConnector.getInstance().playTime = (int)(target_time/1000);
            P2PConnector.getInstance().mplayTime = (int)(target_time%1000);
		    if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
		    	P2PConnector.getInstance().mPlayMode = 1;
		    	P2PConnector.getInstance().clearDecoderQueue();
		    } else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
		    	P2PConnector.getInstance().mPlayMode = 0;
		    	P2PConnector.getInstance().clearDecoderQueue();
		    }
			P2PConnector.getInstance().startPlaybackService(parm, false, P2PConnector.getInstance().mPlayMode);
			mySeekbar.setProgress(setSeekbarTimeValue());
		}
	};
	/**
	 * When nCheck is 0, the next date or time selection is accepted; when it is 1, selections are
	 * ignored. It is set to 0 when a picker is prepared or the calendar opens, and to 1 once a
	 * selection is handled or cancelled.
	 */
	int nCheck = 0;
	boolean configurationChanged = false;

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // If the calendar is open, it is cancelled and reopened with a click on btn5. btnBottom5
        // then rebuilds it with the screen metrics of the new orientation.
        if(isCalenderOn)
        {
        	if(tempDialog != null) {
        		tempDialog.cancel();
        		btn5.performClick();
        	}
        	super.onConfigurationChanged(newConfig);
        }else
        {
        	super.onConfigurationChanged(newConfig);
        	WebEye.NSLog.d(TAG, "onConfigurationChanged "+newConfig.orientation);
        }
    }
	
	// handler
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.arg1) {
			case MSG_DRAW: //image
				// Frames are not drawn while a touch gesture is active; onTouchEvent redraws the
				// gesture itself.
				if(dZoom_mode == DZOOM_NONE) {
					Bitmap frame = image;
					if(frame != null) {
						// The draw locks the frame because displayImage recycles and replaces it
						// under the same lock.
						synchronized(frame) {
							setBitmap(frame, holder1, surfaceCanvas, parm);
							single_load = true;
						}
					} else {
						drawL2oading(holder1, surfaceCanvas, parm);
					}
				}
				break;
			case MSG_NO_VIDEO:
				setText(TEXT_NO_VIDEO, holder1, surfaceCanvas, parm);
				break;
			case MSG_DISCONNECT:
				// A dropped connection restarts playback in mode 0 and shows the loading image,
				// but only while bReconnect is set.
				if(bReconnect) {
					P2PConnector.getInstance().startPlaybackService(parm, false, 0);					
					drawL2oading(holder1, surfaceCanvas, parm);
				}
				break;
			case MSG_IS_NET_ERROR:
				// A network error closes the decoder and restarts playback through startService.
				// If that fails, the activity finishes.
				if(bReconnect) {
					Log.e(TAG, "MSG_IS_NET_ERROR -------");
					P2PConnector.getInstance().closeImageDecoder();
					startService(parm);
				}
				break;
			case MSG_STREAMCHANGED:
				// arg2 carries the new resolution code for the current stream.
				streamChanged(msg.arg2);
				break;
			case MSG_EOF_BEGIN:
				setText(str_message, holder1, surfaceCanvas, parm);
				break;
			case MSG_EOF_END:				
				setText(str_message, holder1, surfaceCanvas, parm);
				break;
			case MSG_SEEK:				
				setText(str_message, holder1, surfaceCanvas, parm);
				break;
			default: break;
			}
		}
	};

	/**
	 * Refreshes the stream button labels on the main thread for setStreamTransition.
	 */
	private Handler streamHandle = new Handler() {
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};

	private boolean[] MonNums={false,false,false,false};	
	/**
	 * Closes the spinner whatever the message holds. ShowProgress sends one right after showing
	 * the spinner, so it closes as soon as the messages queued before it have run.
	 */
	final Handler Progresshandler=new Handler(){
		public void handleMessage(Message msg) {
			if(mDialog!=null&&progressing)
			{
				synchronized(mDialog){
					mDialog.dismiss(); WebEye.NSLog.d(TAG, "Hide Progress "+mDialog.isShowing());
					mDialog=null;
					progressing=false;
				}
			}
		}
	};

	/**
	 * Index 0 restarts with the first playback stream, and any other index with the second, both
	 * in mode 0.
	 */
	public void setStreamInfo(int streamNum) {
		if(streamNum == 0) {
			streamChange(parm.playbackstream1, 0);
		} else {
			streamChange(parm.playbackstream2, 0);
		}
	}

	private void setStreamBtnTxt() {
		// With only one stream, the button reads "high" and is disabled. Otherwise it names the
		// current stream.
		Button streamBtn = (Button) findViewById(R.id.btnstream);
		encTypeBtn[0].setText(R.string.Stream_high);
		encTypeBtn[1].setText(R.string.Stream_low);
		if(!hasSecondStream) {
			streamBtn.setText(R.string.Stream_high);
			streamBtn.setEnabled(false);
		} else if(currentStream == 1) {
			streamBtn.setText(R.string.Stream_low);
		} else {
			streamBtn.setText(R.string.Stream_high);
		}
	}

	// seekbar 위치(초) 계산
	private int setSeekbarTimeValue() {
		// Returns seconds since local midnight for img_time, minus the window start when a window
		// is set. Example: img_time 12:10:05 gives 43805. With a start of 11:45:00 (42300), it
		// gives 1505.
		Date date = new Date(img_time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int value = cal.get(Calendar.HOUR_OF_DAY)*60*60 + cal.get(Calendar.MINUTE)*60 + cal.get(Calendar.SECOND);
		if(seek_start_time != 0) {
			Date startDate = new Date(seek_start_time);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startDate);
			value -= startCal.get(Calendar.HOUR_OF_DAY)*60*60 + startCal.get(Calendar.MINUTE)*60 + startCal.get(Calendar.SECOND);
		}
		return value;
	}

	/**
	 * Inflates and binds the views only when the tens digit of the layout type changes. It then
	 * shows or hides the bars and buttons for the given mode and records that mode. It returns
	 * false, leaving layout_mode unchanged, for a layout type that is neither single nor multi.
	 */
	private boolean setLayout(int mode) {
		int layoutType = mode / 10;
		if(layout_mode / 10 != layoutType) {
			if(layoutType == SINGLE_LAYOUT) {
				setContentView(R.layout.single_monitor_playback2);
				stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
				singleTitleBar = (LinearLayout) findViewById(R.id.single_title_layout);
				stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
				btndivision = (Button) findViewById(R.id.btndivision);
				btnstream = (Button) findViewById(R.id.btnstream);
				btnRange = (Button) findViewById(R.id.btnRange);
				btnRotation = (ImageButton) findViewById(R.id.btnRotation);
				textStart = (TextView) findViewById(R.id.textView1);
				textEnd = (TextView) findViewById(R.id.textView2);
				btnRotation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "btnRotation Clicked!!!");
						requestOrientationChange();
					}
				});
				btnRange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "btnRange Clicked!!!");
						// The range button toggles the menu: it opens it when hidden and closes it
						// when shown.
						if(!menuRange.IsShow()) {
							menuRange.show(v);
						} else {
							menuRange.close();
						}
					}
				});
				// Only the first two stream buttons are used; the third is hidden.
				encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
				encTypeBtn[2].setVisibility(View.GONE);
				currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
				currentTimeTextView.setVisibility(View.GONE);
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				mySeekbar.setMax((int) seek_range);
				mySeekbar.setProgress(setSeekbarTimeValue());
				setSeekRangeText();
				mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int current_speed = 7;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.GONE);
						Date date = new Date(img_time);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cal.set(Calendar.HOUR_OF_DAY, targetHour);
						cal.set(Calendar.MINUTE, targetMinute);
						cal.set(Calendar.SECOND, targetSecond);
						long target_time = cal.getTimeInMillis();
						if(target_time < System.currentTimeMillis() - 1000) {
							img_time = target_time;
						}
						P2PConnector.getInstance().playTime = (int)(img_time/1000);
						P2PConnector.getInstance().mplayTime = (int)(img_time%1000);
						P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
						mySeekbar.setProgress(setSeekbarTimeValue());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.VISIBLE);
						String timeText;
						if(seek_start_time == 0) {
							int progress = mySeekbar.getProgress();
							timeText = String.format("%02d:%02d:%02d", progress/3600, progress%3600/60, progress%60);
						} else {
							Date date = new Date(seek_start_time + mySeekbar.getProgress()*1000);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							timeText = String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
						}
						currentTimeTextView.setText(timeText);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if(seek_start_time == 0) {
							int current = mySeekbar.getProgress();
							targetHour = current/3600;
							targetMinute = current%3600/60;
							targetSecond = current%60;
						} else {
							Date date = new Date(seek_start_time + mySeekbar.getProgress()*1000);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							targetHour = cal.get(Calendar.HOUR_OF_DAY);
							targetMinute = cal.get(Calendar.MINUTE);
							targetSecond = cal.get(Calendar.SECOND);
						}
						currentTimeTextView.setText(String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond));
					}
				});
				btn1 = (ImageButton) findViewById(R.id.Button01);
				btn2 = (ImageButton) findViewById(R.id.Button02);
				btn3 = (ImageButton) findViewById(R.id.Button03);
				btn4 = (ImageButton) findViewById(R.id.Button04);
				btn5 = (ImageButton) findViewById(R.id.Button05);
				btn6 = (ImageButton) findViewById(R.id.Button06);
				// The live button image follows the device language: a Korean image for "ko", a
				// Japanese one for "ja", and a default for everything else.
				String language = getResources().getConfiguration().locale.getLanguage();
				if(language.compareToIgnoreCase("ko") == 0) {
					btn4.setImageResource(R.drawable.btn_pb_live_kr);
				} else if(language.compareToIgnoreCase("ja") == 0) {
					btn4.setImageResource(R.drawable.btn_pb_live_jp);
				} else {
					btn4.setImageResource(R.drawable.btn_pb_live);
				}
				// The playback buttons stay disabled until loginOK enables them.
				runOnUiThread(new Thread(new Runnable(){public void run() {		
					mypoint.enablePlayButtons(false);
				}}));
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				holder1 = imageView1.getHolder();
				// The activity registers for surface callbacks, but its callback methods are
				// empty.
				holder1.addCallback(this);
				// setRect returns early while the view width is still 0, as it is before the first
				// layout pass. setBitmap and setText retry it later.
				setRect(parm);
				displayImage(null, false, parm.channelNum);
				btndivision.setText("<<");
				if(channel_picker == 2) {
					btn4.setEnabled(false);
				}
			} else if(layoutType != MULTI_LAYOUT) {
				WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! " + mode);
				return false;
			}
		}
		// Sets bar and button visibility for the chosen mode. Play shows the speed buttons, and
		// pause shows the step buttons with a play icon.
		if(cnt_channel == 1) {
			if(mode == SINGLE_LAYOUT_NORMAL) {
				if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);
					if(channel_picker == 2) {
						btn4.setImageResource(R.drawable.btn_null);
					}
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);
					btn6.setVisibility(View.GONE);
					setStreamBtnTxt();
				} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					if(channel_picker == 2) {
						btn4.setImageResource(R.drawable.btn_null);
					}
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);
					btn6.setVisibility(View.GONE);
					setStreamBtnTxt();
				}
			} else if(mode == SINGLE_LAYOUT_SELECT_STREAM) {
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				setStreamBtnTxt();
			} else if(mode == SINGLE_LAYOUT_MAXIMUM) {
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
			}
		}
		layout_mode = mode;
		return true;
	}

	/**
	 * The chosen stream's button gets the disabled background. When division is 1, the decoder is
	 * closed, the stream info applied, the rects recalculated and the service restarted with tFunc
	 * as the play mode. targetStream is set to 0 for stream 1 and to 1 for stream 0. Zoom is reset
	 * when src1 exists; otherwise zoom is turned off.
	 */
	private void streamChange(StreamInfo SI, int tFunc){
		// Clearing bRefresh lets setBitmap refresh the rects once more for a frame taller than it
		// is wide.
		bRefresh = false;
		if(currentStream == 0) {
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
		}else {
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
		}		
		if(division == 1) {
			
			P2PConnector.getInstance().closeImageDecoder();
			parm.setStreamInfo(SI);

			setStreamBtnTxt();
			if(!bMaximum) 
				((TextView)findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_)+parm.channelNum);
			setRect(parm);
			
			if(currentStream == 1) {
				P2PConnector.getInstance().targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			}else {
				P2PConnector.getInstance().targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}				

			P2PConnector.getInstance().startPlaybackService(parm, false, tFunc);
			if(src1 != null)dZoomInit();
			else dZoom_useable = false;			
		}
	}

	private void ServiceStopAll() {
		P2PConnector.getInstance().closeImageDecoder();
		if(!bMaximum) 
			((TextView)findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_)+parm.channelNum);
	}

	/**
	 * Picks an index into streams1 whose entry has a resolution no higher than entry 0 and an
	 * encoding_type other than 3. In the second branch, indexes 1 to STREAM_INFO_MAX - 1 are
	 * scanned and the highest match wins; with no match, 0 is returned.
	 */
	private int getDefaultStreamInfo(int monNUm) 
	{
		int ret = 0;
		if(((P2PConnector.getInstance().AddedFunction >> 0) & 0x01) ==0
				&& ((P2PConnector.getInstance().AddedFunction >> 1) & 0x01) ==1) {
			if(streams1 != null && streams1.length > 0 ) {					
				ret = 0;
				int loop = streams1.length >= STREAM_INFO_MAX ? streams1.length:STREAM_INFO_MAX;
				for(int i = loop; i >= 1; i--) {
					if(streams1[i] != null && streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3) {
						ret = i;
					}					
				}
			}
		}else {
			if(streams1 != null && streams1.length > 0) {
				ret = 0;
				for(int i = 1; i < streams1.length && i < STREAM_INFO_MAX; i++) {
					if(streams1[i] != null && streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3) {
						ret = i;
					}			
				}
			}
		}	
		return (ret);
	}

	/**
	 * Saves the current frame as a JPEG at quality 100 in the public Pictures folder. The name is
	 * the address (win_dvr 0) or the alias, then "_Ch", the channel, and the time as yyMMddHHmmss.
	 * It returns the file path, or null when compressing or writing inside fails.
	 */
	private String createExternalStoragePublicPicture(boolean toast_on) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		File pictures = Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_PICTURES);
		
		SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyMMddHHmmss");
		Date currentTime = new Date();
		StringBuffer sbCurrent = new StringBuffer();
		sdfCurrent.format(currentTime, sbCurrent, new FieldPosition(0));
		String dt;
		
		if(parm.win_dvr == 0)
			dt = parm.address + "_Ch" + parm.channelNum + "_"+ sbCurrent.toString() + ".jpg";
		else
			dt = parm.alias + "_Ch" + parm.channelNum + "_"+ sbCurrent.toString() + ".jpg";

		File file = new File(pictures, dt);
		
		try {
			// Make sure the Pictures directory exists.
			pictures.mkdirs();

			FileOutputStream fos = new FileOutputStream(file);

			// Use the compress method on the BitMap object to write image to the OutputStream
			BufferedOutputStream bos;
			int img_with =0, img_height=0;

			bos = new BufferedOutputStream(fos);
			try{
				synchronized(image){

					img_with = image.getWidth();
					img_height = image.getHeight();

					boolean resize=false;
					// A frame wider than twice its height has its height doubled, and a frame
					// narrower than it is tall has its width doubled. For example, 704x240 is
					// saved as 704x480, and 352x480 as 704x480.
					if(img_with > img_height*2){ img_height *= 2; resize=true; }
					if(img_with < img_height){ img_with *= 2; resize=true; }

					if(resize) {
						Bitmap resizeBitmap;
						resizeBitmap = Bitmap.createScaledBitmap(image, img_with, img_height, true);
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}

					bos.flush();
					bos.close();

					if(toast_on){
						// The shutter sound and toast play only for the snapshot paths; the e-mail
						// path passes false.
						pool.play(sound_id, 1, 1, 0, 0, 1);
						String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+pictures;
						Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
					}
					// The file is queued for media scanning, so the gallery can list it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
				}

			} catch (Exception e) {
				// After a failure inside the write, the partial file is deleted and null is
				// returned; the e-mail option then sends nothing.
				Log.e(TAG, "Exception : ", e);
				bos.close();
				file.delete();
				return null;
			}
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
		// The path is returned even when opening the file failed. The email option attaches
		// whatever is at that path.
		return file.toString();
	}	

	/**
	 * Reports a dropped connection to handler as MSG_DISCONNECT. The handler restarts playback
	 * only while bReconnect is set.
	 */
	public void onServiceStop() {
		Message msg = handler.obtainMessage();
		msg.arg1 = MSG_DISCONNECT;
		msg.arg2 = 1;
		handler.sendMessage(msg);
	} 		

	@Override	
	public void onCPmode() {
		WebEye.NSLog.d(TAG, "CP mode");
		// Restarts the playback service with its second argument true and play mode 1.
		P2PConnector.getInstance().startPlaybackService(parm, true, 1);
	}
	
	@Override	
	public Handler getHandler() {
		return handler;
	}

	@Override	
	public synchronized void loginOK(JWebEyeParm curParam) {		
		Log.d(TAG, "Login OK "+curParam.monNum);
		if(((P2PConnector.getInstance().AddedFunction >> 0) & 0x01) ==0 
				&& ((P2PConnector.getInstance().AddedFunction >> 1) & 0x01) ==1
				|| ((P2PConnector.getInstance().AddedFunction >> 19) & 0x01) ==1)
		{
			hasSecondStream = true;
			if(!applyStreamSelect) {
				applyStreamSelect = true;
				SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);				
				currentStream = 1;
			}
			if(currentStream == 1) {
				curParam.setStreamInfo(curParam.playbackstream2);
			} else {
				curParam.setStreamInfo(curParam.playbackstream1);
			}			
		} else {
			curParam.setStreamInfo(curParam.playbackstream1);
		}

		// Rects and zoom are reset for the stream just applied. Zoom stays off while src1 is null.
		setRect(parm);
		if(src1 != null)dZoomInit();
		else dZoom_useable = false;
		
		// This is the only place readyToGo is set. The empty message lets waitingHandler close the
		// loading dialog right away.
		if(!readyToGo) {
			readyToGo = true;
			waitingHandler.sendEmptyMessage(0);
		}

		// Once a frame has been shown, the next login resumes from that frame's second instead of
		// the intent's start time.
		if(img_time>0) {
			playTime = (int) (img_time/1000);
		}
		// With channel_picker 2, playback starts paused (mode 0). Otherwise it plays at 1x (mode
		// 1, index 7).
		if(channel_picker == 2) {
			P2PConnector.getInstance().playTime = playTime;
			P2PConnector.getInstance().mplayTime = 0;
			P2PConnector.getInstance().mPlayMode = 0;
			P2PConnector.getInstance().startPlaybackService( curParam, false, 0);
		} else {
			playspeed = 7;
			P2PConnector.getInstance().playTime = playTime;
			P2PConnector.getInstance().mplayTime = 0;
			P2PConnector.getInstance().mPlayMode = 1;  
			P2PConnector.getInstance().startPlaybackService( curParam, false, 1);
		}

		runOnUiThread(new Thread(new Runnable(){public void run() {		
			mypoint.enablePlayButtons(true);
		}}));
	}

	// snap shot
	public void btnBottomShot(View v) {
		createExternalStoragePublicPicture(true);
	}
	
	
	/**
	 * The six buttons are bound in setLayout, so each is checked for null. ButtonShot is looked up
	 * each time.
	 */
	private void enablePlayButtons(boolean enable) {		
		((ImageButton) findViewById(R.id.ButtonShot)).setEnabled(enable);
		if (btn1 != null) btn1.setEnabled(enable);
		if (btn2 != null) btn2.setEnabled(enable);
		if (btn3 != null) btn3.setEnabled(enable);
		if (btn4 != null) btn4.setEnabled(enable);
		if (btn5 != null) btn5.setEnabled(enable);
		if (btn6 != null) btn6.setEnabled(enable);			
	}
	
	@Override	
	public void setStreamTransition(JWebEyeParm curParam) {
		// Only refreshes the stream button labels on the main thread.
		streamHandle.obtainMessage(0,0,curParam.monNum).sendToTarget();
		Log.e(TAG, "Error : Stream info not found");
	}

	@Override	
	public void ptzDisconnect(int true_false) { return; }
	@Override	
	public void ptzSensorStatus(boolean[] bStatus, short[] sInfo) { return; }
	@Override	
	public void onLongPress(MotionEvent e) { return; }
	@Override	
	public void onPlaybackLog(ArrayList<LogItem> eventLog,int duration) { return; }

	@Override
	public void displayImage(int EofFlag, long replay_time, int diff) { 
		try {
			Message msg_p =  handler.obtainMessage();
			str_message = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(replay_time*1000));
			img_time = replay_time*1000+diff;
			switch(EofFlag) {
			case 0:
				msg_p.arg1 = MSG_SEEK;
				break;
			case 1: 
				if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					// 그림 교체
					play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
					P2PConnector.getInstance().mPlayMode = 0;
					P2PConnector.getInstance().playTime = (int)replay_time;
					P2PConnector.getInstance().mplayTime = diff;
					P2PConnector.getInstance().clearDecoderQueue();
					setLayout(SINGLE_LAYOUT_NORMAL);
					P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);     		
				}
				msg_p.arg1 = MSG_EOF_BEGIN;
				break;
			case 2: 
				if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					// 그림 교체
					play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
					P2PConnector.getInstance().mPlayMode = 0;
					P2PConnector.getInstance().playTime = (int)replay_time;
					P2PConnector.getInstance().mplayTime = diff;
					P2PConnector.getInstance().clearDecoderQueue();
					setLayout(SINGLE_LAYOUT_NORMAL);
					P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);     		
				}
				msg_p.arg1 = MSG_EOF_END;						
				break;
			}
			handler.sendMessage(msg_p);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
	}

	@Override	
	public void displayImage(Bitmap img, boolean life, int ch) {
		try{
			Message msg = handler.obtainMessage();
			if(life) {
				if(ch == parm.channelNum) {
					if(img == null) { // 노 영상
						msg.arg1 = MSG_NO_VIDEO;
					} else if(img.getWidth() > img.getHeight()*2) {	// 합성 이미지는 세로 2배로
						if(image == null) {							
							image = Bitmap.createScaledBitmap(img, 
							img.getWidth(), img.getHeight()*2, false);
						} else {
							synchronized(image){
								image.recycle(); image = null;
								image = Bitmap.createScaledBitmap(img, 
								img.getWidth(), img.getHeight()*2, false);
							}
						}								
						msg.arg1 = MSG_DRAW;
					} else {
						if(image != null) {
							synchronized(image){
								image.recycle(); image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else {
							image = Bitmap.createBitmap(img);
						}								
						msg.arg1 = MSG_DRAW;
					}
				}
			}
			// Bitmap.createBitmap(Bitmap) may return the source object itself. In that case image
			// is replaced by a separate RGB_565 copy, so the activity keeps its own bitmap.
			if(img!= null && image.equals(img)) {
				image = img.copy(Bitmap.Config.RGB_565, true);				
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
	}

	boolean bRefresh = false;

	@Override	
	public void displayImage(Bitmap img, boolean life, int ch, long current_time, long current_timezone, boolean current_dstnow, byte[] aiData) {	
		try{			
			Message msg = handler.obtainMessage();
			if(life) {
				if(ch == parm.channelNum) {
					if(img == null) { // 노 영상
						msg.arg1 = MSG_NO_VIDEO;
					} else if(img.getWidth() > img.getHeight()*2) {	// 합성 이미지는 세로 2배로
						if(image == null) {							
							image = Bitmap.createScaledBitmap(img, 
							img.getWidth(), img.getHeight()*2, false);
						} else {
							synchronized(image){
								image.recycle(); image = null;
								image = Bitmap.createScaledBitmap(img, 
								img.getWidth(), img.getHeight()*2, false);
							}
						}
						msg.arg1 = MSG_DRAW;
					} else {
						if(image != null) {
							synchronized(image){
								image.recycle(); image = null;
								image = Bitmap.createScaledBitmap(img, 
								img.getWidth(), img.getHeight(), false);
							}
						} else {
							image = Bitmap.createBitmap(img);
						}
						msg.arg1 = MSG_DRAW;
					}
				}
			}			
			if(img!= null && image.equals(img)) {
				image = img.copy(Bitmap.Config.RGB_565, true);				
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}

		img_time  = current_time;
		// Keeps the seek window around playback. For example, with a window from 11:45 to 12:15, a
		// frame at 12:15:01 moves the window to 12:15–12:45. Only whole-day mode (start 0) never
		// moves.
		if(this.seek_start_time != 0) {
			if(current_time > (this.seek_start_time + this.seek_range*1000)) {
					changeNextTimeRange();
			} else if(current_time < this.seek_start_time) {
					changePrevTimeRange();
			}
		}
		
		timezone = current_timezone;
		isDstnow = current_dstnow;
	}

	@Override	
	public void displayImage(Bitmap img, boolean life, int ch, long current_time) {	
		try{
			Message msg = handler.obtainMessage();
			if(life) {
				if(ch == parm.channelNum) {
					if(img == null) { // 노 영상
						msg.arg1 = MSG_NO_VIDEO;
					} else if(img.getWidth() > img.getHeight()*2) {
						if(image == null) {							
							image = Bitmap.createScaledBitmap(img, 
							img.getWidth(), img.getHeight()*2, false);
						} else {
							synchronized(image){
								image.recycle(); image = null;
								image = Bitmap.createScaledBitmap(img, 
								img.getWidth(), img.getHeight()*2, false);
							}
						}
						msg.arg1 = MSG_DRAW;
					} else {
						if(image != null) {
							synchronized(image){
								image.recycle(); image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else {
							image = Bitmap.createBitmap(img);
						}
						msg.arg1 = MSG_DRAW;
					}
				}
			}
			if(img!= null && image.equals(img)) {
				image = img.copy(Bitmap.Config.RGB_565, true);				
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		} 
		img_time = current_time;
		
	}		

	/**
	 * Creates the spinner dialog once and shows it if not already showing. Progresshandler then
	 * receives a message that closes it. If the channel is enabled, the surface is blanked with
	 * empty text.
	 */
	public synchronized void ShowProgress(int devision){		
		WebEye.NSLog.d(TAG, "test show "+devision); 
		if(mDialog==null){
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
		if(!progressing){ 
			synchronized(mDialog){
				mDialog.show();
				WebEye.NSLog.d(TAG,">> progress show "+mDialog.isShowing());
				progressing = true;
			}
		}
		progress_show_time = System.currentTimeMillis();
		Progresshandler.sendEmptyMessage(-1);

		if(ChannelEnable(parm.channelNum)) {
			MonNums[0] = true; setText("", holder1, surfaceCanvas, parm);
			MonNums[3] = false; 
			MonNums[2] = false; 
			MonNums[1] = false; 
		}
	}
	/**
	 * The message's what is MonNum, but Progresshandler ignores the message content.
	 */
	public void HideProgress(int MonNum){
		Progresshandler.obtainMessage(MonNum).sendToTarget();	
	}

	/**
	 * Closes the decoder and restarts playback in mode 0. On a non-zero result, channel 1 posts
	 * message 3 to connectionfailhandler, which shows "Failed to connect". The activity finishes
	 * in either failure case.
	 */
	public void startService(JWebEyeParm curParam) {
		stopService(curParam,true);
		
		int result=P2PConnector.getInstance().startPlaybackService(curParam, false, 0);
		if(result!=0)
		{
			if(curParam.channelNum == 1) {
				// 접속 실패
				Message msg = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, curParam.monNum,-1, null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
		}
	}

	public void stopService(JWebEyeParm curParam,boolean bStop) {		
		P2PConnector.getInstance().closeImageDecoder();
	}

	private boolean bMaximum = false;
	
	/**
	 * When bDbClick is false, calls toggle between the maximized view (all bars hidden) and the
	 * normal one. When it is true, the normal view is always restored, which is what onPause uses.
	 */
	public void MaximumWindow(boolean bDbClick) {
		if(!bDbClick && !bMaximum){
			bMaximum = true;
			setLayout(SINGLE_LAYOUT_MAXIMUM);
		} else {
			bMaximum = false;
			setLayout(SINGLE_LAYOUT_NORMAL);
			((TextView)findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_)+parm.channelNum);			
		}
	}

	/**
	 * A release counts as a tap when it comes within 5000 ms of the press and the finger moved
	 * less than 30 px on both axes. startX and startY are -1 until a press is recorded.
	 */
	private float startX=-1, startY=-1;
	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;

	@Override	
	public boolean onTouchEvent(MotionEvent me) {
		// Zoom gestures work only once a real frame has been drawn and dZoomInit has run. In that
		// case every event is consumed here.
		if((single_load) && (dZoom_useable)) {
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = DZOOM_MOVE;
				x_pos = me.getX();
				y_pos = me.getY();

				startX = (float)x_pos;
				startY = (float)y_pos;
				startMSec = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = DZOOM_IN_OUT;
				double dx0 = me.getX(0) - me.getX(1);
				double dy0 = me.getY(0) - me.getY(1);
				distance = Math.sqrt(dx0 * dx0 + dy0 * dy0);

				x_pos = (me.getX(0) + me.getX(1)) / 2;
				y_pos = (me.getY(0) + me.getY(1)) / 2;
				break;
			case MotionEvent.ACTION_UP:
				// A tap with x above 50 px, in the strip from 50 to 150 px below the title bar
				// (where the timestamp is drawn), opens the calendar. A tap anywhere else toggles
				// the maximized view.
				if(me.getEventTime()-me.getDownTime() < TOUCH_TIME_LIMIT &&
					startX != -1 && startY != -1 && 
					Math.abs(me.getX()-startX) < TOUCH_RANGE_LIMIT && 
					Math.abs(me.getY()-startY) < TOUCH_RANGE_LIMIT) {
						
					// 해당 순간 Touch 이벤트 처리 한곳
					if(me.getX() > 50 && 
						me.getX() < ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() &&
					me.getY() > (singleTitleBar.getHeight()+50) && 
					me.getY() < (singleTitleBar.getHeight()+150)){

						if(img_time >= 0 ) {						
							playback_time.setTimeInMillis(img_time);
							playback_time.setTimeInMillis(img_time);
							if(P2PConnector.getInstance().monLog.size()==0) {
								Toast.makeText(getApplicationContext(), "PB Log is empty", Toast.LENGTH_LONG).show();		
							} else {
								int dLeft = -1, dTop = -1;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {									
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int height1 = dm.heightPixels;
									int width1 = dm.widthPixels;
									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int height2 = dm.heightPixels;
									int width2 = dm.widthPixels;
									if(height2 !=height1 || width2 != width1) {
										int hDiff = height2 - height1;
										int wDiff = width2 - width1;
										if(wDiff ==0) {
											dTop = height1 - hDiff;
											dLeft = width1 - hDiff/2;
										} else {
											dTop = height1 - wDiff;
											dLeft = width1 - wDiff/2;
										}
									}
								}
								nCheck = 0;
								gsCalendarDlg d = new gsCalendarDlg(this, P2PConnector.getInstance().monLog, dLeft, dTop);
								d.setOnDismissListener(mypoint);
								d.show();
							}
						}
					} else {
						MaximumWindow(false);						
					}
				}

				// After a pan release with the crop at the left or right edge, the drag is tested
				// as a channel swipe. When not zoomed, img_x is 0, so every pan release is tested
				// this way.
				if(src1 != null) {
					if(dZoom_mode == DZOOM_MOVE && (img_x <= 0 || img_x+img_width >= src1.width())){
						dZoom_onFling(me);
					} else {
						dZoom_fling = FLING_NONE;
						if(image != null){
							synchronized(image){
								setBitmap(image, holder1, surfaceCanvas, parm);
							}
						}
					}
				}
				dZoom_mode = DZOOM_NONE;
				break;
			case MotionEvent.ACTION_MOVE:				
				if(image != null && src1 != null) {
					synchronized(image) {
						// Pan and pinch act only while the stored frame matches src1 in size, so
						// crop coordinates and image pixels agree.
						if(image.getWidth() == src1.width() && image.getHeight() == src1.height()) {
							if(dZoom_mode == DZOOM_MOVE) {
								double x = me.getX();
								double y = me.getY();
								// The crop moves opposite to the finger, scaled from view to
								// image. For example, a 352 px crop shown in a 1056 px dst1 moves
								// left by 10 px for a 30 px drag to the right.
								this.img_x -= (double)img_width * (x - x_pos) / (double)dst1.width();
								this.img_y -= (double)img_height * (y - y_pos) / (double)dst1.height();
								x_pos = x;
								y_pos = y;
								is_zoomed = true;
								
								// While panning, the view is redrawn only when the crop is under
								// 95% of the source on either axis, because a fuller crop has
								// nothing to pan.
								if(!(img_width >= (double)src1.width() * 0.95) || !(img_height >= (double)src1.height() * 0.95)) {
									synchronized(image){
										setBitmap(image, holder1, surfaceCanvas, parm);
									}
								}
								
							} else if(dZoom_mode == DZOOM_IN_OUT && me.getPointerCount() >= 2) {
								double dx1 = me.getX(0) - me.getX(1);
								double dy1 = me.getY(0) - me.getY(1);
								double distance1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
								if(distance1 > DZOOM_MIN_POINT) {
									// The new region size is the old size divided by the pinch
									// ratio, e.g. fingers moving from 200 px to 400 px apart halve
									// a 704 px width to 352. A size larger than the source resets
									// to no zoom. A size below src1 divided by DZOOM_MAX leaves
									// the region unchanged.
									double width = img_width / (distance1 / distance);
									double height = img_height / (distance1 / distance);
									if(width <= src1.width() && height <= src1.height()) {
										if(width >= src1.width() / DZOOM_MAX && height >= src1.height() / DZOOM_MAX) {
											// The crop origin moves in proportion to the pinch
											// centre, so the point under the fingers stays roughly
											// in place as the crop shrinks or grows.
											img_x -= (width - img_width) * x_pos / display_width;
											img_y -= (height - img_height) * y_pos / display_height;
											img_width = width;
											img_height = height;
										}
										is_zoomed = true;
									} else {
										img_width = src1.width();
										img_height = src1.height();
										is_zoomed = false;
									}
									synchronized(image){
										setBitmap(image, holder1, surfaceCanvas, parm);
									}
								}
								// distance always follows the fingers, so each move is measured
								// against the previous one, not the starting gap.
								distance = distance1;
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = DZOOM_NONE;
				if(image != null) {
					synchronized(image){
						setBitmap(image, holder1, surfaceCanvas, parm);
					}
				}
				break;
			}
			return true;
		}

		// Without zoom, only the tap handling runs here. Everything else goes to the gesture
		// detector.
		if(me.getAction() == MotionEvent.ACTION_DOWN){
			startX= me.getX(); startY= me.getY();
		} else if(me.getAction() == MotionEvent.ACTION_UP
		&&me.getEventTime()-me.getDownTime() < TOUCH_TIME_LIMIT &&
		startX != -1 && startY != -1 &&
		Math.abs(me.getX()-startX) < TOUCH_RANGE_LIMIT &&
		Math.abs(me.getY()-startY) < TOUCH_RANGE_LIMIT){
			if(division == 1) {			
				if(me.getX() > 50 &&
					me.getX() < ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
				&& me.getY() > (singleTitleBar.getHeight()+50)
				&& me.getY() < (singleTitleBar.getHeight()+150)) {

					if(img_time >= 0 ) {						
						playback_time.setTimeInMillis(img_time);
						playback_time.setTimeInMillis(img_time);

						if(P2PConnector.getInstance().monLog.size()==0) {
							Toast.makeText(getApplicationContext(), "PB Log is empty", Toast.LENGTH_LONG).show();
						} else {
							int dLeft = -1, dTop = -1;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {									
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int height1 = dm.heightPixels;
								int width1 = dm.widthPixels;
								getWindowManager().getDefaultDisplay().getRealMetrics(dm);
								int height2 = dm.heightPixels;
								int width2 = dm.widthPixels;
								if(height2 !=height1 || width2 != width1) {
									int hDiff = height2 - height1;
									int wDiff = width2 - width1;
									if(wDiff ==0) {
										dTop = height1 - hDiff;
										dLeft = width1 - hDiff/2;
									} else {
										dTop = height1 - wDiff;
										dLeft = width1 - wDiff/2;
									}
								}
							}

							nCheck = 0;
							gsCalendarDlg d = new gsCalendarDlg(this, P2PConnector.getInstance().monLog, dLeft, dTop);
							d.setOnDismissListener(mypoint);
							d.show();
						}
					}
				} else {
					MaximumWindow(false);					
				} return true;
			}

			// For division 4, the tapped quadrant picks the channel: the right half adds 1 and the
			// bottom half adds 2. For win_dvr 2, disabled channels are skipped.
			if(division ==4){
				int width = display.getWidth();
				int height = display.getHeight();
				int ch = parm.channelNum;

				if(width/2 < me.getX()) ch++;
				if(height/2 < me.getY()) ch+=2;

				if(parm.win_dvr == 2) {
					if(!ChannelEnable(ch)) return true;
				}

				ShowProgress(1);
			} return true;
		}
		// Events not consumed above reach the gesture detector, which calls onFling.
		return geustureScanner.onTouchEvent(me);
	}

	/**
	 * Resets the crop to the whole source and captures the screen size. Callers check that src1 is
	 * non-null first, because the crop size is read from it.
	 */
	public void dZoomInit() {
		img_x = 0; img_y = 0;
		setRect(parm);
		img_width = src1.width(); img_height = src1.height();
		display_width = display.getWidth(); display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}

	/**
	 * The velocity is measured from the original press in px/s. A swipe from right to left goes to
	 * the next channel, wrapping within 1..ori_cnt_channel; for example, 4 of 4 becomes 1. A swipe
	 * from left to right goes back, so 1 becomes 4. Either switch restarts paused with mode 0. It
	 * returns true whenever zoom is usable outside stream selection.
	 */
	public boolean dZoom_onFling(MotionEvent e) {
		if(dZoom_useable&& layout_mode != SINGLE_LAYOUT_SELECT_STREAM) {
			float velocity = (e.getX()-startX)*1000/(System.currentTimeMillis()-startMSec);
			WebEye.NSLog.d(TAG, "zDoom_onFling "+ velocity);
			try {
				if (Math.abs(startY - e.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				} else if ((startX - e.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY) { // right to left swipe

					parm.channelNum++;
					if(parm.channelNum > ori_cnt_channel)
					{
						parm.channelNum -= ori_cnt_channel;
					}

					P2PConnector.getInstance().sendPlaybackVideoRequestBody(0, false, 0);
					((TextView)findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_)+parm.channelNum);
					
					play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
					setLayout(SINGLE_LAYOUT_NORMAL);
					
					P2PConnector.getInstance().preserveQueue(false);
					P2PConnector.getInstance().startPlaybackService(parm, false, 0);
					dZoom_fling = FLING_NONE;

				} else if ((e.getX()-startX) > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY) { // left to right swipe
					parm.channelNum--;
					if(parm.channelNum <= 0)
					{
						parm.channelNum += ori_cnt_channel;
					}

					if(isAudioOn) {						
						P2PConnector.getInstance().sendPlaybackVideoRequestBody(0, false, 0);
					}
					
					((TextView)findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_)+parm.channelNum);

					play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
					setLayout(SINGLE_LAYOUT_NORMAL);
					
					P2PConnector.getInstance().preserveQueue(false);
					P2PConnector.getInstance().startPlaybackService(parm, false, 0);
					
					dZoom_fling = FLING_NONE;
				}

			} catch (Exception e0) {
				WebEye.NSLog.e(TAG, "dZoom onFling Exception", e0);
			}
			return true;
		}
		return false;		
	}

	private long startMSec;		
	@Override
	public boolean onDown(MotionEvent e) { return true; }
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return true; }
	@Override
	public void onShowPress(MotionEvent e) { return; }
	@Override
	public boolean onSingleTapUp(MotionEvent e) { return true; }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		WebEye.NSLog.d(TAG, "onFling ");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			} else if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // right to left swipe				
				if(isAudioOn) {					
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}			
				parm.channelNum++;
				// Channels wrap within 1..ori_cnt_channel, as in dZoom_onFling.
				if(parm.channelNum > ori_cnt_channel)
				{
					parm.channelNum -= ori_cnt_channel;
				}
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
				setLayout(SINGLE_LAYOUT_NORMAL);
				P2PConnector.getInstance().preserveQueue(false);
				P2PConnector.getInstance().startPlaybackService(parm, false, 0);
			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // left to right swipe				
				if(isAudioOn) {					
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
				parm.channelNum--;
				if(parm.channelNum <= 0)
				{
					parm.channelNum += ori_cnt_channel;
				}
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
				setLayout(SINGLE_LAYOUT_NORMAL);
				P2PConnector.getInstance().preserveQueue(false);
				P2PConnector.getInstance().startPlaybackService(parm, false, 0);					
			}
		} catch (Exception e) { }
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void DisconnectAll(){
		P2PConnector.getInstance().closeImageDecoder();
	}

	/**
	 * Codes carried in msg.arg1 to handler. MSG_STREAMINFO is instead used as msg.what by
	 * connectionfailhandler.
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

	/**
	 * Removes every snapshot file sent by e-mail and empties the list.
	 */
	private void DeleteEmailFile() {
		if(email_file.size()!=0) {
			for(int i=0; i < email_file.size(); i++) new File(email_file.get(i)).delete();
			email_file.clear();
		}
	}

	@Override
	public synchronized void loginFail(JWebEyeParm curParam, int error) {
		Log.e(TAG, "Login Fail "+curParam.monNum+"("+error+")");
		if(error == -100) {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
			finish();
			return;
		}
		if(curParam.category == 5) {
			Message msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg);
			Message failMsg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
			connectionfailhandler.sendMessage(failMsg);
		} else {
			Message msg = connectionfailhandler.obtainMessage(error, curParam.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}
	}

	// handler
	final Handler connectionfailhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				if(!finish_toast) { 
					Toast.makeText(getApplicationContext(), 
					getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true; 
				}
				break;
			case 2: //LOGIN
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true; 
				}
				break;
			case 3: //CONNECT
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case MSG_STREAMINFO:
				setText(TEXT_COVERT_CHANNEL, holder1, surfaceCanvas, parm);
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), 
					getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
					finish_toast = true; 
				}
				break;
			case 69635: // connection full
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), "Connection is full", Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			default: Log.e(TAG, "Received Error : "+msg.arg1); 
				setText("ConnectionFailure : "+msg.what, holder1, surfaceCanvas, parm);
				return;
			}
			finish();
		}
	};
	
	/**
	 * Drawn only during a gesture. It shows a quarter-size copy of the frame in the top-left of
	 * dst1, inset by 1% of the screen width, with a red outline of the crop. For example, with a
	 * dst1 1080 px wide, a 352 px crop of a 704 px source outlines a box 135 px wide.
	 */
	public void drawZoomMap(Canvas canvas) {
		if(dZoom_mode != DZOOM_NONE) {
			int margin = (int)(display_width/100);
			Paint p = new Paint();
			p.setAntiAlias(true);
			if(canvas == null) return;
			p.setStyle(Paint.Style.STROKE);
			p.setAlpha(153);
			Rect dst = new Rect(dst1.left+margin, dst1.top+margin, dst1.width()/4+dst1.left+margin, dst1.height()/4+dst1.top+margin);
			canvas.drawBitmap(image, src1, dst, p);
			p.setARGB(255, 255, 0, 0);
			int x=(int)(dst.left + img_x * dst.width()/src1.width());
			int y=(int)(dst.top + img_y * dst.height()/src1.height());
			int width = (int)(img_width * dst1.width()/src1.width()/4);
			int height = (int)(img_height * dst1.height()/src1.height()/4);
			canvas.drawRect(new Rect(x, y, x+width, y+height), p);
		}
	}
	
	/**
	 * Shows the resized loading image and clears single_load, so touch zoom stays off until a real
	 * frame is drawn.
	 */
	private void drawL2oading(SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parm) {
    	WebEye.NSLog.d(TAG, "drawL2oading()");
    	if(scaled_loading != null && scaled_loading.isRecycled() != true) {
	    	synchronized (scaled_loading) {
		    	setBitmap(scaled_loading, mHolder, canvas, parm);
		    	single_load = false;
	    	}
    	}
	}
	
	/**
	 * Draws one frame. It returns early on a null or recycled bitmap or on missing rects. It draws
	 * the zoom crop when zoomed, and may skip a frame to recompute the rects for a new size.
	 * Otherwise it draws the frame with the timestamp and speed overlay and moves the seek bar.
	 * Every locked canvas is posted back before returning.
	 */
	public void setBitmap(Bitmap image1, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parm) {
		if(image1 == null || image1.isRecycled() == true) return;
		Rect src1 = this.src1;
		Rect dst1 = this.dst1;
		if(src1 == null || dst1 == null) {
			setRect(parm);
			return;
		}
		// The rects are recomputed only when both dimensions of the view differ from dst1.
		if(imageView1.getWidth() != dst1.width() &&
			imageView1.getHeight() != dst1.height()) setRect(parm);
		canvas = mHolder.lockCanvas();
		if (canvas == null) return;
		
		// dZoom mode
		if(dZoom_useable && is_zoomed && !progressing) {
				// The crop is kept at least a quarter of the source and inside the frame. For
				// example, img_x 600 with a 352 px width on a 704 px frame is pulled back to 352.
				if(img_width < src1.width() / 4 || img_height < src1.height() / 4) {
					img_width = src1.width() / 4;
					img_height = src1.height() / 4;
				}
				if(img_x < 0) img_x = 0;
				if(img_y < 0) img_y = 0;
				if(img_x + img_width > image1.getWidth()) img_x = image1.getWidth() - img_width;
				if(img_y + img_height > image1.getHeight()) img_y = image1.getHeight() - img_height;
				if(img_x < 0 || img_y < 0) {
					WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
					mHolder.unlockCanvasAndPost(canvas);
					return;
				}
				// Each zoomed draw builds a new cropped bitmap and recycles it after posting, so
				// only one exists at a time.
				if(zoomed_image != null) { zoomed_image.recycle(); zoomed_image = null; }
				try {
					zoomed_image = Bitmap.createBitmap(image1,	(int) img_x, (int) img_y, (int) img_width, (int) img_height);
				} catch(Exception e) {
					WebEye.NSLog.e(TAG, "Exception : ", e);
					zoomed_image = null;
				}
				if(zoomed_image != null) {
					Rect rel=new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
					
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(zoomed_image, rel, dst1, null);
					
	                Paint p = new Paint();
	                p.setColor(Color.BLACK);
	                p.setStyle(Paint.Style.FILL_AND_STROKE);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The text size scales with screen width against 1080 px: a 1440 px screen
                    // gives 66 and a 720 px screen gives 33.
                    float canvasdiff = 1080;
                    int txtsize = (int) (metrics.widthPixels*50/canvasdiff);
	                
	                p.setTextSize(txtsize);
                    
                	String txtDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(img_time));
                	
        			// Drawing copies img_time into the connector's position, so later requests
        			// start from the frame on screen.
        			P2PConnector.getInstance().playTime = (int)(img_time/1000);
        		    P2PConnector.getInstance().mplayTime = (int)(img_time%1000); 
                	long app_current_time = System.currentTimeMillis();
                	
                	if(img_time > 0 ) {
	                	// Black text is drawn 2 px down and right of the white text, giving it a
	                	// shadow.
	                	canvas.drawText(txtDate, 50, singleTitleBar.getHeight()+50, p);
	                	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) canvas.drawText(" " + str_speed + "x", 50, singleTitleBar.getHeight()+100, p);
	                	p.setColor(Color.WHITE);
	                	canvas.drawText(txtDate, 48, singleTitleBar.getHeight()+48, p);
	                	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) canvas.drawText(" " + str_speed + "x", 48, singleTitleBar.getHeight()+98, p);
	        		}
	                
					drawZoomMap(canvas);
					mHolder.unlockCanvasAndPost(canvas);
					zoomed_image.recycle();
					zoomed_image = null;
					return;
				}
				else WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");
			} 
			else {
				// fill-in, fill-up에 displayimage 콜백이 발생하지 않음에 해당 값이 불일하지 않더라도 didlaymage를 호출할수 있게 예외처리 함
			    if(image1.getWidth() != src1.width() &&
			        image1.getHeight() != src1.height()) {
			    	// A frame whose width and height both differ from src1 triggers RefreshRect
			    	// and is not drawn; the following frames use the new rects.
			    	mHolder.unlockCanvasAndPost(canvas);
					RefreshRect(image1.getWidth(), image1.getHeight());				
					return;
			    }
			}
		
		//종종 fill-up인데도 normal 이미지가 들어올때가 있다. 
		    if(!bRefresh && image1.getWidth() < image1.getHeight()) {
    			// A frame taller than it is wide refreshes the rects only once; bRefresh stays set
    			// until streamChange clears it.
    			mHolder.unlockCanvasAndPost(canvas);				
    			bRefresh = true;
    			RefreshRect(image1.getWidth(), image1.getHeight());						
    			return;
            }

		int img_width = image1.getWidth();
		int img_height = image1.getHeight();

		canvas.drawColor(Color.BLACK);

		try{
		    // src1 is widened or narrowed to the frame actually received, so the whole frame is
		    // drawn into dst1.
		    if(src1.width() != img_width || src1.height() != img_height) {
	            src1.right = img_width; src1.bottom = img_height;
		    }            

		    Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float canvasdiff = 1080;
            int txtsize = (int) (metrics.widthPixels*50/canvasdiff);
            
            p.setTextSize(txtsize);
            
			canvas.drawBitmap(image1, src1, dst1, null);
			String txtDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(img_time));
						
			P2PConnector.getInstance().playTime = (int)(img_time/1000);
		    P2PConnector.getInstance().mplayTime = (int)(img_time%1000); 
		    
			long app_current_time = System.currentTimeMillis();
			if(img_time > 0 ) {
				canvas.drawText(txtDate, 50, singleTitleBar.getHeight()+50, p);
            	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) canvas.drawText(" " + str_speed + "x", 50, singleTitleBar.getHeight()+100, p);
            	p.setColor(Color.WHITE);
            	canvas.drawText(txtDate, 48, singleTitleBar.getHeight()+48, p);
            	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) canvas.drawText(" " + str_speed + "x", 48, singleTitleBar.getHeight()+98, p);
			}

		}catch(Exception e){		
			Log.e(TAG, "creating bitmap image failed", e);			
		}
		
		// The seek bar update is posted to the bar's own thread and is skipped while the drag
		// label is visible. The first value after start is only recorded.
		int currentTimeValue = setSeekbarTimeValue();
		if(prevTimeValue != 0 && prevTimeValue != currentTimeValue) {
			mySeekbar.post(
				new Runnable() {
					public void run() {
						if(!currentTimeTextView.isShown()) mySeekbar.setProgress(currentTimeValue);		
					}
				}
			);
			prevTimeValue = currentTimeValue; 
		}
		else prevTimeValue = currentTimeValue; 

		mHolder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Clears the surface to black and draws 25 px gray text at x 50, 50 px below the title bar.
	 * single_load is cleared, so touch zoom is off until the next frame.
	 */
	public void setText(String text, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parm) {
		WebEye.NSLog.d(TAG, "set Text : "+text);
		
		Rect src1 = this.src1;
		Rect dst1 = this.dst1;
		single_load = false;
		if (src1 == null || dst1 == null) { setRect(parm); return; }
		if(imageView1.getWidth() != dst1.width() &&
			imageView1.getHeight() != dst1.height()) setRect(parm);
							
		canvas = mHolder.lockCanvas();
		if (canvas == null) return;
		
		canvas.drawColor(Color.BLACK);
		
		Paint p = new Paint();
		p.setColor(Color.GRAY);//gray
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setTextSize(25);
		int x = 50;
		int y = singleTitleBar.getHeight()+50;
		
		canvas.drawText(text, x, y, p);
		mHolder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Fits the source into imageView1 while keeping its aspect ratio, centring it on the axis with
	 * spare room. Example: a 1080x1920 view with a 704x480 source gives a height of 736 and a top
	 * of 592, so dst1 is (0, 592, 1080, 1328). Resolution 3 or 7 with an empty name or "HALF"
	 * doubles the height first, so 704x240 is treated as 704x480.
	 */
	public void setRect(JWebEyeParm parm) {
		WebEye.NSLog.w(TAG, "set Rect "+parm.monNum);
		
		int img_width = parm.getSrc_width();
		int img_height = parm.getSrc_height();
		
		if(imageView1.getWidth() == 0) return;

		int resolution = parm.getResolution();
		if(resolution ==3 || resolution == 7) {
			if(parm.resolution_name.length()==0 || parm.resolution_name.equals("HALF")) // half사이즈				
				img_height *= 2;
		}	
		
		// 비율 유지하며 화면에 맞추기
		int width = imageView1.getWidth();
		int height = (int)(width / (double)img_width * (double)img_height);
		if(height > imageView1.getHeight()) {
			height = imageView1.getHeight();
			width = (int)(height / (double)img_height * (double)img_width);
		}
		
		int left_x = 0;
		int top_y = 0;
		
		// 화면 감싸기
		if(width == imageView1.getWidth()) {
			top_y = (imageView1.getHeight()-height)/2;
		} else if (height == imageView1.getHeight()){
			left_x = (imageView1.getWidth()-width)/2;
		}			
		
		Rect rel=new Rect(0, 0, img_width, img_height);
		Rect ret=new Rect(left_x, top_y, width+left_x, height+top_y);
		
		src1 = rel;
		dst1 = ret;
		
		try{
			if(scaled_loading != null && scaled_loading.isRecycled() != true) {
				synchronized(scaled_loading){
					if(scaled_loading != null && scaled_loading.isRecycled() != true
						&& (scaled_loading.getWidth() != img_width
								|| scaled_loading.getHeight() != img_height)) {
							// The loading image is rescaled only when the source size changes. The
							// new copy is created before the old one is recycled.
							Bitmap resizeBitmap = Bitmap.createScaledBitmap(loading, img_width, img_height, false);							
							scaled_loading.recycle(); scaled_loading = null;
							scaled_loading = resizeBitmap;
					}
				}
			}
			else { scaled_loading = Bitmap.createScaledBitmap(loading, img_width, img_height, false); }
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed",  e);
		}
	}
	
	/**
	 * Same fitting as setRect, but from the size of the received frame, with the same doubling
	 * rule as the snapshot. For example, 704x240 is fitted as 704x480.
	 */
	public void RefreshRect(int img_width, int img_height) {		
		if(imageView1.getWidth() == 0) return;
		
		if(img_width > img_height*2) {img_height *= 2;}
		if(img_width < img_height) {img_width *= 2;}
		
		// 비율 유지하며 화면에 맞추기
		int width = imageView1.getWidth();
		int height = (int)(width / (double)img_width * (double)img_height);
		if(height > imageView1.getHeight()) {
			height = imageView1.getHeight();
			width = (int)(height / (double)img_height * (double)img_width);
		}
		
		int left_x = 0;
		int top_y = 0;
		
		// 화면 감싸기
		if(width == imageView1.getWidth()) {
			top_y = (imageView1.getHeight()-height)/2;
		} else if (height == imageView1.getHeight()){
			left_x = (imageView1.getWidth()-width)/2;
		}
		
		Rect rel=new Rect(0, 0, img_width, img_height);
		Rect ret=new Rect(left_x, top_y, width+left_x, height+top_y);
		
		src1 = rel;
		dst1 = ret;
		
		try{
			if(scaled_loading != null && scaled_loading.isRecycled() != true) {
				synchronized(scaled_loading){
					if(scaled_loading != null && scaled_loading.isRecycled() != true
						&& (scaled_loading.getWidth() != img_width
								|| scaled_loading.getHeight() != img_height)) {
							Bitmap resizeBitmap = Bitmap.createScaledBitmap(loading, img_width, img_height, false);							
							scaled_loading.recycle(); scaled_loading = null;
							scaled_loading = resizeBitmap;
					}
				}
			}
			else { scaled_loading = Bitmap.createScaledBitmap(loading, img_width, img_height, false); }
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed",  e);
		}
	}
		
	/**
	 * Stores the reported resolution code in the current stream and restarts it in mode 0.
	 */
	public void streamChanged(int monNum) {
		if(currentStream == 0) {
			parm.playbackstream1.resolution = (byte)monNum;
			streamChange(parm.playbackstream1,0);
		}else {
			parm.playbackstream2.resolution = (byte)monNum;
			streamChange(parm.playbackstream2,0);
		}
	}	

	@Override	
	public void surfaceCreated(SurfaceHolder holder) { }
	@Override	
	public void surfaceDestroyed(SurfaceHolder holder) {	}
	@Override	
	public void surfaceChanged(SurfaceHolder holder,	int format, int width, int height) { }
	
	/**
	 * Tests bit ch-1 of channel_enable. For example, 0b0101 enables channels 1 and 3.
	 */
	private boolean ChannelEnable(int ch){
		return ((channel_enable>>(ch-1))& 0x01) == 0x01;
	}


	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(0,1,Menu.NONE,"Snap Shot");
		menu.add(0,2,Menu.NONE,"Email");		 
		menu.add(0,3,Menu.NONE,"Time Search");
		return true;
	}

	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		String email_text = "";
		switch(item.getItemId())
		{
			case 1: //Snap Shot
				createExternalStoragePublicPicture(true);
				break;
	
			case 2: //Email
				email_text = createExternalStoragePublicPicture(false);
				if(email_text == null) break;
				String file_path = "file://"+email_text;
	
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT, "");
				i.putExtra(Intent.EXTRA_STREAM, Uri.parse(file_path));
				i.setType("message/rfc822");
				is_sub_view = true;
				startActivity(Intent.createChooser(i, "Choose Email Client"));
				email_file.add(email_text);
				break;
	
			case 3: //Time Search
				// The date picker opens on the date of the current frame. Once a date is set, the
				// time picker follows.
				if(img_time >= 0) {
					playback_time.setTimeInMillis(img_time);			
					showDialog(DIALOG_DATE);
				}			
				break;
	
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void loginOK(int channel_id) { }

	@Override
	public void onHDDStatus(int type, int info1, int info2) { }
}
