/*
 * Plays back recorded video from a networked recorder, either one channel drawn on a SurfaceView
 * or several channels in a GridView. On resume a PlaybackNetCtrl is created and logs in, then
 * calls back through the PlaybackInterface methods. Frames from those callbacks are copied into
 * `image` or into grid adapter slots, and a message to `handler` draws them on the UI thread.
 * Playback state is shared through play_mode, playspeed, img_time (epoch ms of the last frame) and
 * seek_start_time/seek_range, which map the seek bar to a time window. Buttons, the seek bar and
 * the calendar, date and time dialogs set MonCtrl.playTime/mplayTime/mPlayMode and then call
 * sendVideoRequestBody. setLayout(SINGLE_LAYOUT) must run first because it inflates and binds
 * every view that the other layout modes only show or hide.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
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
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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

/**
 * Serves as its own callback target in four roles: the PlaybackInterface for the network
 * controller, the dismiss listener for the recording calendar, the listener for the plain
 * GestureDetector (only onFling acts), and the SurfaceHolder callback, whose three surface methods
 * are empty.
 */
public class ChannelPicker_Playback_pbTest extends Activity implements PlaybackInterface,
		DialogInterface.OnDismissListener, android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback {
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog/onPrepareDialog: a list of log
	 * types, a date picker and a time picker.
	 */
	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_LIST = 0;
	private static final int DIALOG_TIME = 2;
	/**
	 * Touch modes for digital zoom: DZOOM_NONE is idle, DZOOM_MOVE is a one-finger pan and
	 * DZOOM_IN_OUT is a two-finger pinch. DZOOM_MIN_POINT is the smallest finger spacing, in
	 * pixels, at which a pinch still rescales.
	 */
	private static final int DZOOM_IN_OUT = 12;
	private static final int DZOOM_MAX = 4;
	private static final int DZOOM_MIN_POINT = 50;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_NONE = 10;
	private static final int FLING_LEFT = 21;
	private static final int FLING_NONE = 20;
	private static final int FLING_RIGHT = 22;
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;
	/**
	 * Message codes carried in msg.arg1, not msg.what, and dispatched by `handler`.
	 */
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_DRAW = 1;
	public static final int MSG_EOF_BEGIN = 8;
	public static final int MSG_EOF_END = 9;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_REDRAW = 11;
	public static final int MSG_SEEK = 10;
	public static final int MSG_STREAMCHANGED = 7;
	public static final int MSG_STREAMINFO = 5;
	/**
	 * Values passed to setLayout. SINGLE_LAYOUT inflates the content view and the others only
	 * toggle visibility. The *_NORMAL_PLAY and *_NORMAL_PAUSE values are stored in play_mode, and
	 * setLayout picks the button icons from them.
	 */
	private static final int MULTI_LAYOUT = 4;
	private static final int MULTI_LAYOUT_NORMAL = 40;
	private static final int MULTI_LAYOUT_NORMAL_PAUSE = 42;
	private static final int MULTI_LAYOUT_NORMAL_PLAY = 41;
	private static final int PTZ_range = 10;
	private static final int SINGLE_LAYOUT = 3;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_NORMAL_PAUSE = 35;
	private static final int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private static final int STREAM_INFO_MAX = 3;
	/**
	 * Swipe limits shared by onFling and dZoom_onFling. A swipe may drift at most 250 px
	 * vertically, must travel more than 120 px horizontally and must move faster than 200 px/s.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	private static final String TEXT_NO_VIDEO = "No Video";
	/**
	 * Number of grid columns, kept between 1 and 4 by the column buttons and the pinch listener.
	 * It is static, so every instance of this activity shares it.
	 */
	static int column_size = 2;
	/**
	 * Read from the VIDEO_OUTPUT_SELECT preference in setLayout. When it is 1, grid frames are
	 * fitted to their cell with scalebitmap.
	 */
	private static int nVideoout = 0;

	/**
	 * Set after a seek during playback. The next displayImage call then clears the surface and
	 * drops that frame, so stale queued video is not shown.
	 */
	boolean bClearView = false;
	private static final String TAG = "picker_Playback";
	/**
	 * src1 is the source rectangle in bitmap pixels and dst1 is the letterboxed destination on the
	 * surface. setRect, RefreshRect and setRect_Multi recompute them, and setBitmap, the zoom
	 * touch code and drawZoomMap read them.
	 */
	Rect src1 = null;
	Rect dst1 = null;
	private JWebEyeParm parm = null;
	private boolean bIsFling = false;

	/**
	 * Running pinch factor for the grid, clamped to 0.1..100. ScaleListener compares it with
	 * mPrevScaleFactor to tell a pinch in from a pinch out.
	 */
	private float mScaleFactor = 50.0f;
	private float mPrevScaleFactor = mScaleFactor;
	/**
	 * Latest single-channel frame, owned by this activity and recycled when it is replaced. It
	 * also serves as the monitor in synchronized blocks, so the lock object changes whenever a new
	 * frame replaces it.
	 */
	private Bitmap image = null;
	/**
	 * The `loading` drawable scaled to the current source size. drawL2oading paints it in the same
	 * rectangle as video.
	 */
	private Bitmap scaled_loading = null;
	private Bitmap zoomed_image = null;
	private Lock lock = new ReentrantLock();
	private PlaybackNetCtrl MonCtrl;

	/**
	 * cnt_channel and ori_cnt_channel both start from the cnt_channel extra. division is 1 for a
	 * single channel and otherwise stays 4.
	 */
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	private int division = 4;

	/**
	 * Reference to this activity for use inside anonymous listener classes.
	 */
	private ChannelPicker_Playback_pbTest mypoint = this;
	/**
	 * True while resumed. MSG_DISCONNECT and MSG_IS_NET_ERROR reconnect only while it is set, and
	 * onPause clears it before disconnecting.
	 */
	private boolean bReconnect = true;
	private android.view.GestureDetector geustureScanner = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog mDialog = null;
	private int sound_id = -1;
	/**
	 * One-stream SoundPool for the snapshot shutter sound. It is static, so it is shared across
	 * instances.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	private String StreamStr = "2131821261..";

	private StreamInfo[] streams1 = null;
	private int stream_num = -1;

	/**
	 * Set by dZoomInit. The zoom branch of onTouchEvent runs only when this and single_load are
	 * both true.
	 */
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
	/**
	 * Bit mask of enabled channels, where bit n-1 stands for channel n; see ChannelEnable.
	 */
	private int channel_enable = 0;
	/**
	 * Records how the screen was started, and this decides the exit paths. The values 1 and 3
	 * return to ChannelPicker (3 also sets a result), 2 refuses to go live, and 100 builds fixed
	 * stream info and starts in play mode.
	 */
	private int channel_picker = 0;

	/**
	 * hasSecondStream is decided in loginOK from AddedFunction bits. currentStream is 0 for the
	 * first stream and 1 for the second. applyStreamSelect makes the saved resolution preference
	 * load only once per activity.
	 */
	public boolean hasSecondStream = false;
	public int currentStream = 0;
	private boolean applyStreamSelect = false;

	/**
	 * Last seek bar value computed in setBitmap. A progress update is posted only when the value
	 * changes between two draws.
	 */
	private int prevTimeValue = 0;
	/**
	 * Epoch milliseconds of the last frame or status event. It drives the seek bar, the time
	 * overlay and the resume point for step, seek and reconnect requests. A negative value blocks
	 * the calendar and Time Search.
	 */
	private long img_time = 0;
	/**
	 * Start of the seek bar window in epoch ms. Zero means whole-day mode, where progress is
	 * seconds since local midnight and the labels read 00:00:00 to 23:59:59.
	 */
	private long seek_start_time = 0;
	/**
	 * Length of the seek bar window in seconds, which is also the SeekBar maximum.
	 */
	private long seek_range = 0;
	private long timezone = 0;
	private boolean isDstnow = false;
	/**
	 * playback_time holds the date picked in the dialogs, reset to midnight so onTimeSet can add
	 * the chosen hour and minute. playback_time_temp keeps that date with the previous hour and
	 * minute to preset the time picker.
	 */
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();
	/**
	 * Last mode that setLayout accepted; dZoom_onFling ignores swipes while it is
	 * SINGLE_LAYOUT_SELECT_STREAM.
	 */
	private int layout_mode = -1;
	private LinearLayout stream_btn_layout=null;
	private LinearLayout singleTitleBar=null;
	private LinearLayout stream_cancel_layout=null;
	private LinearLayout singleBottomBar=null;
	private LinearLayout singleTailBar=null;
	private LinearLayout gridLayout=null;
	private boolean bMaximum = false;

	/**
	 * Turned on in setLayout when the HW_DECODING_SETTING preference is 0 and there is more than
	 * one channel. In that mode grid pages hold 4 channels and the column buttons only set
	 * curDivIndex (0..3).
	 */
	private boolean bUseTextureView = false;
	private boolean bUseHWDecode = false;
	private boolean swipe_YN = false;
	private int current_channel_number = 1;
	private int maxDivIndex = 0;
	private int curDivIndex = 0;
	/**
	 * Box used by setRect_Multi. Only its 16:9 shape matters, since the grid cells scale the
	 * images themselves.
	 */
	public int image_width = 16;
	public int image_height = 9;
	/**
	 * Current grid page. A channel's slot on the page is ch - cur_page * cnt_channel_onepage - 1.
	 */
	int cur_page = 0;
	int cur_div_index = 1;
	int cnt_channel_onepage = 0;
	int touch_down_channel = 0;
	/**
	 * 1 while the SurfaceView shows a single channel and 0 while the grid is shown. setLayout and
	 * setupGridView set it, and the draw, text and rectangle code branches on it.
	 */
	private int service_channel=0;
	private int single_channel=0;

	/**
	 * Per-channel copies of the connection parameters built in setupGridView; index i is channel
	 * i+1.
	 */
	public JWebEyeParm[] eachParm;
	/**
	 * Formatted timestamp drawn by the MSG_SEEK and MSG_EOF_* messages.
	 */
	public String str_message;

	private android.view.GestureDetector myGestDetector;
	private ScaleGestureDetector mScaleDetector;
	private TextView titletext;
	public String[] strRes;
	public String[] strEnc;
	/**
	 * Stream choice buttons. The third is hidden in setLayout, and streamChange gives the current
	 * stream the disabled background.
	 */
	private Button[] encTypeBtn = new Button[3];
	private Button btndivision;
	private Button btnstream;
	private Button btnRange;
	private ImageButton btnRotation;
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	
	SeekBar mySeekbar = null;
	TextView currentTimeTextView = null;
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	private Button btnDivisionMenu;
	private QuickAction menuRange;
	private TextView textStart;
	private TextView textEnd;
	MyGridItemAdapter gridAdapter;
	GridView myGV;
	boolean isAudioOn = false;

	ImageSize myImageSize;
	/**
	 * Time of day chosen on the seek bar. onProgressChanged computes it and onStopTrackingTouch
	 * applies it to the date of img_time.
	 */
	int targetHour;
	int targetMinute;
	int targetSecond;

	/**
	 * Index into the speed table {-64,...,-1,1,...,64}, where 7 is 1x and 6 is -1x. Audio can
	 * start only at index 7.
	 */
	int playspeed = 0;
	/**
	 * True while the recording calendar is open; onConfigurationChanged uses it to close the
	 * calendar and reopen it.
	 */
	boolean isCalenderOn = false;
	/**
	 * Paths of snapshot files handed to an email chooser; DeleteEmailFile removes them in
	 * onDestroy.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();
	/**
	 * Reset whenever text or the loading image is drawn. drawImage sets it on the next real frame
	 * and runs dZoomInit once at that point.
	 */
	private boolean single_load = false;	
	/**
	 * Makes only the first connection failure show a toast.
	 */
	private boolean finish_toast = false;
	Display display = null;
	/**
	 * The zoom crop img_x, img_y, img_width and img_height is in bitmap pixels. x_pos and y_pos
	 * are the last touch point or pinch midpoint, and distance is the last finger spacing.
	 */
	private double img_width, img_height, img_x, img_y, display_width, display_height,
				   x_pos, y_pos, distance;
	
	/**
	 * Resume point in seconds from the playTime extra, -1 by default. loginOK replaces it with
	 * img_time/1000 once a frame time is known.
	 */
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;
	/**
	 * Current speed as text, appended as "  Nx" to the time overlay while playing.
	 */
	private String str_speed = 1+"";
	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

	/**
	 * Follows the system auto-rotate setting: the sensor drives orientation when it is on and is
	 * ignored when it is off. It is registered in onCreate and unregistered in onDestroy.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			final ContentResolver resolver = getContentResolver();
			if (Settings.System.getInt(resolver,
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				Log.d(TAG, "Auto Change Rotation");
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				Log.d(TAG, "Manual Change Rotation");
			}
		}
	};	

	/**
	 * Drops the current frame and paints the surface black. The bitmap is recycled even when
	 * lockCanvas returns null because the surface is not ready, in which case nothing is drawn.
	 */
	private void clearImageView() {
		drawCanvas =  holder1.lockCanvas();
		if (image != null) {
			image.recycle();
			image = null;
		}
		
		if (drawCanvas == null)
		{
			Log.e(TAG, "lockCanvas fail");
			return;
		}
		drawCanvas.drawColor(Color.BLACK);
		holder1.unlockCanvasAndPost(drawCanvas);
	}
	
	/**
	 * Forwards the chosen item's action id (1..7) to changeSeekRange and updates the UI.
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
     * Fills the range popup with seven items whose ids 1..7 match the cases in changeSeekRange. It
     * is called from onCreate.
     */
    private void initializeRangeMenu() {
        if (menuRange == null){
            menuRange = new QuickAction(this, 1);
        }
        
        ActionItem item1 = new ActionItem(1, "5m", null);
        menuRange.addActionItem(item1);
        ActionItem item2 = new ActionItem(2, "10m", null);
        menuRange.addActionItem(item2);
        ActionItem item3 = new ActionItem(3, "30m", null);
        menuRange.addActionItem(item3);
        ActionItem item4 = new ActionItem(4, "1h", null);
        menuRange.addActionItem(item4);
        ActionItem item5 = new ActionItem(5, "6h", null);
        menuRange.addActionItem(item5);
        ActionItem item6 = new ActionItem(6, "12h", null);
        menuRange.addActionItem(item6);   
        ActionItem item7 = new ActionItem(7, "24h", null);
        menuRange.addActionItem(item7); 
        
        menuRange.setOnActionItemClickListener(menuRange_Clicked);
    }
    
    /**
     * Converts a range id into seconds and a label, then places the window so the current frame
     * sits at its middle. For example, id 3 gives 1800 s and seek_start_time = img_time - 900000.
     * onCreate passes 7 with bApplyUI false because the views are not inflated yet.
     */
    private void changeSeekRange(int range, boolean bApplyUI) {
    	String strRange = "";
    	switch (range) {
		case 1:
			seek_range = 5 * 60;
			strRange = "5m";
			break;
		case 2:
			seek_range = 10 * 60;
			strRange = "10m";
			break;
		case 3:
			seek_range = 30 * 60;
			strRange = "30m";
			break;
		case 4:
			seek_range = 60 * 60;
			strRange = "1h";
			break;
		case 5:
			seek_range = 6 * 60 * 60;
			strRange = "6h";
			break;
		case 6:
			seek_range = 12 * 60 * 60;
			strRange = "12h";
			break;
		case 7:
			seek_range = 24 * 60 * 60;
			strRange = "24h";
			break;			
		default:
			seek_range = 0;
			break;
		}
    	
    	// Ids of 7 or more select whole-day mode (start 0, maximum 86400 s). An unknown id below 7
    	// gives a zero-length window starting at img_time.
    	if (range < 7)
    		seek_start_time = img_time - (seek_range * 1000 / 2);
    	else
    		seek_start_time = 0;
		
		if (bApplyUI) {
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(strRange);
			setSeekRangeText();
		}
    }
    
    /**
     * Shifts the window one whole range forward. It is called from displayImage off the UI thread,
     * so the label update is posted to the UI thread.
     */
    private void changeNextTimeRange() {
    	seek_start_time += (seek_range * 1000);
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			} }));
    }
    
    /**
     * Shifts the window one whole range back. The label update is posted to the UI thread for the
     * same reason as changeNextTimeRange.
     */
    private void changePrevTimeRange() {
    	seek_start_time -= (seek_range * 1000);
    	runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			} }));
    }
    
    /**
     * Labels both ends of the window in local time. For example, a start of 10:00:00 with a range
     * of 1800 s shows 10:00:00 and 10:30:00.
     */
    private void setSeekRangeText() {
    	if (seek_start_time == 0)
    	{
    		textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
    		return;
    	}
    	
    	Date tmpDate1 = new Date(seek_start_time);
    	Date tmpDate2 = new Date(seek_start_time + seek_range * 1000);
    	 
		Calendar calTmp1 = Calendar.getInstance();
		Calendar calTmp2 = Calendar.getInstance();
		
		calTmp1.setTime(tmpDate1);
		calTmp2.setTime(tmpDate2);
		
		textStart.setText(String.format("%02d:%02d:%02d", 
						calTmp1.get(Calendar.HOUR_OF_DAY),
						calTmp1.get(Calendar.MINUTE),
						calTmp1.get(Calendar.SECOND)));
		
		textEnd.setText(String.format("%02d:%02d:%02d", 
						calTmp2.get(Calendar.HOUR_OF_DAY),
						calTmp2.get(Calendar.MINUTE),
						calTmp2.get(Calendar.SECOND)));
    }

	/**
	 * Restarts the controller on whichever stream is current, keeping the given play mode.
	 */
	public void streamReset(int playmode) {
		if (currentStream==0) streamChange(parm.playbackstream1, playmode);
		else streamChange(parm.playbackstream2, playmode);
	}

	/**
	 * Left bottom button. While playing it steps one slot slower, and any forward speed jumps
	 * straight to -1x: from index 9 (4x), 9-1=8 is clamped to 6. Further presses go 6→5 (-2x) down
	 * to 0 (-64x). While paused it requests the frame one second before the current one.
	 */
	public void btnBottom1(View v) {
		int req_speed[] = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};

		if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
			if ((playspeed-1)<0) playspeed = 0;
			else playspeed = playspeed-1;
			if (playspeed>=7) playspeed = 6;
			
			int dst_speed = req_speed[playspeed];
			str_speed = dst_speed+"";
			// Entering -1x clears the queue so forward-decoded frames are not shown after the
			// direction flips.
			if (dst_speed==-1) MonCtrl.clearQueue();
			
			// Audio plays only at 1x, so any speed change turns it off first.
			if (isAudioOn == true)
			{
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, dst_speed);
		} else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE) {
			MonCtrl.mPlayMode = 0;
			MonCtrl.preserveQueue(false);
			MonCtrl.clearQueue();
			// Steps one second back and keeps the milliseconds. For example, img_time
			// 1700000000500 gives playTime 1699999999 and mplayTime 500.
			MonCtrl.playTime = ((int)(img_time/1000))-1;
			MonCtrl.mplayTime = (int)(img_time%1000);
			
			if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE) setLayout(SINGLE_LAYOUT_NORMAL);
			else setLayout(MULTI_LAYOUT_NORMAL);
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			Log.e(TAG, "req backward one");
		}
	}
	
	/**
	 * Toggles play and pause. Pausing sends mode 0 with playTime 0 and shows the pause icons.
	 * Playing sends mode 1 at 1x. Audio is stopped in both cases.
	 */
	public void btnBottom2(View v) {
		int req_speed[] = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};

		if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
			
			MonCtrl.mPlayMode = 0;
			MonCtrl.playTime = 0;
			
			if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY) {
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
				setLayout(SINGLE_LAYOUT_NORMAL);
			} else {
				play_mode = MULTI_LAYOUT_NORMAL_PAUSE;
				setLayout(MULTI_LAYOUT_NORMAL);
			}
			MonCtrl.preserveQueue(false);

			if (isAudioOn == true)
			{
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
		} else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE) {
			
			MonCtrl.mPlayMode = 1;
			// 6+1 is index 7, the 1x entry of req_speed.
			playspeed = 6+1;
			int dst_speed = req_speed[7];
			str_speed = dst_speed+"";
			
			if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE) {
				play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
				setLayout(SINGLE_LAYOUT_NORMAL);
			} else {
				play_mode = MULTI_LAYOUT_NORMAL_PLAY;
				setLayout(MULTI_LAYOUT_NORMAL);
			}			

			MonCtrl.preserveQueue(false);
			if (isAudioOn == true)
			{
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, dst_speed);
		}
	}
	
	/**
	 * Mirror of btnBottom1. While playing, any reverse speed jumps straight to 1x (index 7), then
	 * each press goes through 2x up to 64x, clamped at index 13. While paused it requests the
	 * frame one second ahead, first clearing queued frames if the current decoder holds any.
	 */
	public void btnBottom3(View v) {
		int req_speed[] = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};
		if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
			if (playspeed+1>13) playspeed = 13;
			else playspeed = playspeed+1;
			if (playspeed<=6)  playspeed = 7;
			
			int dst_speed = req_speed[playspeed];
			str_speed = dst_speed+"";
			// Returning to 1x clears the queue so reverse-decoded frames are not replayed.
			if (dst_speed==1) MonCtrl.clearQueue();
			
			if (isAudioOn == true)
			{
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, dst_speed);
			
		} else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE) {
			MonCtrl.preserveQueue(false);
			if (MonCtrl.image_decoder[current_channel_number] != null
					&& MonCtrl.image_decoder[current_channel_number].QueueSize() > 0) {
				MonCtrl.mPlayMode = 0;
				MonCtrl.clearQueue();
				MonCtrl.playTime = ((int)(img_time/1000))+1;
				MonCtrl.mplayTime = (int)(img_time%1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);				
			} else {
				MonCtrl.mPlayMode = 0;
				MonCtrl.playTime = ((int)(img_time/1000))+1;
				MonCtrl.mplayTime = (int)(img_time%1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);		
			}
		}		
		
		// Re-applies the layout so the button icons match play_mode.
		if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==SINGLE_LAYOUT_NORMAL_PLAY) {
			setLayout(SINGLE_LAYOUT_NORMAL);
		}
		else if (play_mode==MULTI_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
			setLayout(MULTI_LAYOUT_NORMAL);
		}	
	}
	
	/**
	 * Saves the current frame as a JPEG with sound and a toast.
	 */
	public void btnBottomShot(View v) {
		createExternalStoragePublicPicture(true);
	}
	
	/**
	 * Leaves playback for live view, based on channel_picker. With 2 it only shows a toast. With
	 * 100 it opens a monitor activity (the P2P one when win_dvr is 3). With 1 or 3 it opens
	 * ChannelPicker with the stream info. Other values do nothing.
	 */
	public void btnBottom4(View v) {
		if (channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		} else if (channel_picker == 100) {
			Intent intent;
			if (parm.win_dvr == 3)
				intent = new Intent(mypoint, ActMonitorP2P.class);
			else 
				intent = new Intent(mypoint, ActMonitor.class);
				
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
						
			if (parm.magicNum != null)
				intent.putExtra("add_magic", parm.magicNum);
			else
				WebEye.NSLog.w("Listener", "magic number is null");

			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
			finish();
		} else if (channel_picker == 1 || channel_picker == 3) {
			Intent intent = new Intent(this, ChannelPicker.class);
			intent.putExtra("add_alias", parm.alias);				
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			// Passes the original channel count so the picker gets the same value this screen was
			// started with.
			intent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("channel_picker", 1);

			Bundle bd = new Bundle();
			bd.putParcelable("playbackStream1", parm.playbackstream1);
			bd.putParcelable("playbackStream2", parm.playbackstream2);
			intent.putExtra("bundle", bd);
			
			intent.putExtra("channelNum", parm.channelNum);
			if (parm.magicNum != null)
				intent.putExtra("add_magic", parm.magicNum);
			else
				WebEye.NSLog.w("Listener", "magic number is null");
			intent.putExtra("startFlag", 1);
			
			if (isAudioOn == true)
			{
				removeAudio();
				setAudioIcon(0);
			}			
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing ChannelPicker in the task and closes
			// the activities above it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Opens the recording calendar for the loaded log. It does nothing but toast when no frame
	 * time is known (img_time < 0) or the log is empty.
	 */
	public void btnBottom5(View v) {
		if(img_time<0){
			Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (MonCtrl.monLog.size()==0) {
			Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
			return;
		}

		// place the calendar relative to the area not covered by the navigation bar
		int x = -1;
		// x and y stay -1 unless the real display differs from the usable area. For example,
		// usable 1080x2160 against real 1080x2280 gives distanceHeight 120 and distanceWidth 0, so
		// y = 2160-120 = 2040 and x = 1080-60 = 1020.
		int y = -1;
		if(android.os.Build.VERSION.SDK_INT >= 17)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			int realHeight = metrics.heightPixels;
			int realWidth = metrics.widthPixels;
			display.getRealMetrics(metrics);
			int getHeight = metrics.heightPixels;
			int getWidth = metrics.widthPixels;
			if(getHeight != realHeight || getWidth != realWidth)
			{ 
				int distanceHeight, distanceWidth;
				distanceHeight = getHeight - realHeight;
				distanceWidth = getWidth - realWidth; 
				if(distanceWidth == 0)
				{
					y = realHeight - distanceHeight;
					x = realWidth - distanceHeight/2; 
				}
				else
				{
					y = realHeight - distanceWidth;
					x = realWidth - distanceWidth/2;
				}
			}			
		}		
		// Re-arms the one-shot guard so the coming selection is handled once.
		nCheck = 0;		
		gsCalendarDlg recordList = new gsCalendarDlg(mypoint, MonCtrl.monLog, x, y);
		recordList.setOnDismissListener(mypoint);			
		// When onConfigurationChanged cancels the calendar in order to reopen it, the cancel only
		// consumes autoCalendarRefresh and leaves isCalenderOn true.
		recordList.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) {
				if(!autoCalendarRefresh) {
					isCalenderOn = false;
				}
				else {
					autoCalendarRefresh = false;
				}
			}
		});
		recordList.show();
		// Kept so onConfigurationChanged can cancel and reopen the calendar after rotation.
		tempDialog = recordList;
		isCalenderOn = true;
	}
	
	Dialog tempDialog;
	/**
	 * Called when the calendar closes. Selection 1 means a date was picked: the date is kept with
	 * the old hour and minute in playback_time_temp to preset the time picker, playback_time is
	 * reset to midnight of that date, and the time dialog opens. Java's Date constructor counts
	 * years from 1900, hence the subtraction.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		gsCalendarDlg cal = (gsCalendarDlg)dialog;
		cal.getTime();
		int sel = cal.getSelect();
		Calendar dt = cal.getCalendar();

		// nCheck makes this branch run once per opening, because the dismiss listener and cancel
		// paths may follow each other.
		if (sel == 1) {
			if (nCheck != 0) return;
			nCheck = 1;

			Date dateTime = new Date(dt.get(Calendar.YEAR)-1900, dt.get(Calendar.MONTH), dt.get(Calendar.DATE),
					                 playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date dateTime2 = new Date(dt.get(Calendar.YEAR)-1900, dt.get(Calendar.MONTH), dt.get(Calendar.DATE));

			playback_time_temp.setTime(dateTime);
			playback_time.setTime(dateTime2);
			Log.e(TAG, "onTime TIME = "+playback_time.getTimeInMillis());

			showDialog(DIALOG_TIME);
		}
		cal.cancel();
		isCalenderOn = false;
		tempDialog = null;
	}

	/**
	 * Requests the stream with audio and restarts the audio player from an empty queue. isAudioOn
	 * is set before the request.
	 */
	public void startAudio() {		
		isAudioOn = true;
		MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
		MonCtrl.myAudioPlayer.resetQueue();
		MonCtrl.myAudioPlayer.PlayPB();
	}
	
	/**
	 * Stops playback-mode audio and asks the controller for video only at the current play mode.
	 */
	public void stopAudio() {
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop_PB();
		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
	}
	
	/**
	 * Stops the player without sending a new request, for use when leaving the screen.
	 */
	public void removeAudio() {
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop();
	}
	
	/**
	 * 1 shows the sound-on icon; any other value shows sound-off.
	 */
	public void setAudioIcon(int checker) {
		if(checker == 1)
		{
			btn6.setImageResource(R.drawable.btn_sound_on);
		}
		else
		{
			btn6.setImageResource(R.drawable.btn_sound_off);
		}
	}
	
	/**
	 * One-column grid. With hardware decoding it only selects division index 0, and does nothing
	 * when maxDivIndex is 1. Otherwise it resizes the adapter for the current display, sets the
	 * column count and re-applies the multi layout. btnCol2 to btnCol4 follow the same pattern for
	 * 2 to 4 columns.
	 */
	public void btnCol1(View v) {    	
		if (bUseHWDecode == true) {
			if (maxDivIndex == 1 && bUseHWDecode == true)
				return;
			
			curDivIndex = 0;
			
			if( single_channel == 1)
			{
				single_channel = 0;
			}
		} else {
			if( single_channel == 1)
			{
				single_channel = 0;
			}
			
			Display oDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			column_size = 1;
			gridAdapter.setSize(column_size, oDisplay);    	
			gridAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Two columns, or division index 1 with hardware decoding.
	 */
	public void btnCol2(View v) {    	
		if (bUseHWDecode == true) {
			curDivIndex = 1;
			
			if( single_channel == 1)
			{
				single_channel = 0;
			}
		} else {
			if( single_channel == 1)
			{
				single_channel = 0;
			}
			
			Display oDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			column_size = 2;
			gridAdapter.setSize(column_size, oDisplay);    	
			gridAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Three columns, or division index 2 with hardware decoding.
	 */
	public void btnCol3(View v){    	
		if (bUseHWDecode == true) {
			curDivIndex = 2;
			
			if( single_channel == 1)
			{
				single_channel = 0;
			}
		} else {
			if( single_channel == 1)
			{
				single_channel = 0;
			}
			
			Display oDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			column_size = 3;
			gridAdapter.setSize(column_size, oDisplay);    	
			gridAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Four columns, or division index 3 with hardware decoding.
	 */
	public void btnCol4(View v){   	
		if (bUseHWDecode == true) {
			curDivIndex = 3;
			
			if( single_channel == 1)
			{
				single_channel = 0;
			}
		} else {
			if( single_channel == 1)
			{
				single_channel = 0;
			}
			
			Display oDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			column_size = 4;
			gridAdapter.setSize(column_size, oDisplay);    	
			gridAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);	
			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Audio toggle, active only while a single channel plays. Starting requires the controller to
	 * report sound (isSoundAble == 1) and the speed to be 1x (index 7). In single pause mode it
	 * only shows a hint.
	 */
	public void btnBottom6(View v) {
		if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY){
			if (MonCtrl.isSoundAble == 1 && isAudioOn == false)
				{
				if (playspeed != 7)
					{
						Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_LONG).show();
						return;
					}
					
					Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_LONG).show();
					
					startAudio();
					setAudioIcon(1);
				}
				else if (isAudioOn == true)
				{
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
					
					stopAudio();
					setAudioIcon(0);
				}			
		} else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE) {
			Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Back-arrow button. After stopping audio, 1 takes the normal back path, 2 and 100 finish, and
	 * 3 finishes with result 1 (onBackPressed uses result 0).
	 */
	public void btnDivision(View v) {		
		if (isAudioOn == true)
		{
			removeAudio();
			setAudioIcon(0);
		}
		
		switch(channel_picker) {
			case 1:
				onBackPressed();
				break;
			case 2:
				finish();
				break;
			case 3:
				setResult(1);
				finish();
				break;
			case 100:
				finish();
				break;
		}
	}

	/**
	 * Stops audio before leaving. For picker 3 it finishes with result 0, for 1 and 2 it takes the
	 * default back behaviour, and for any other value it finishes.
	 */
	@Override
	public void onBackPressed() {
		if (isAudioOn == true)
		{
			removeAudio();
			setAudioIcon(0);
		}

		switch(channel_picker) {
			case 1:
				super.onBackPressed();
				break;
			case 2:
				super.onBackPressed();
				break;
			case 3:
				setResult(0);
				finish();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * Shows the stream selection bar over the video.
	 */
	public void btnStream(View v) {
		setLayout(SINGLE_LAYOUT_SELECT_STREAM);
	}
	
	/**
	 * Marks a sub view as open, then offers the log types.
	 */
	public void btnLog(View v) {
		is_sub_view = true;
		showDialog(DIALOG_LIST);
	}

	/**
	 * Switches to the first stream only when it is not already current, then closes the selection
	 * bar either way.
	 */
	public void btnEncType1(View v) {
		if (currentStream!=0) {
			currentStream = 0;
			streamChange(parm.playbackstream1, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}

	/**
	 * Switches to the second stream only when it is not already current, then closes the selection
	 * bar.
	 */
	public void btnEncType2(View v) {
		if (currentStream!=1) {
			currentStream = 1;
			streamChange(parm.playbackstream2, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}

	/**
	 * Closes the stream selection bar without changing the stream.
	 */
	public void btnEncType3(View v) {
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v) {
		setLayout(SINGLE_LAYOUT_NORMAL);
	}

	/**
	 * Runs each time a cached dialog is shown. It relabels the positive button (getButton may
	 * return null before the first show), re-arms nCheck and presets the picker from playback_time
	 * or playback_time_temp.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_LIST:
				break;
			case DIALOG_DATE:
				DatePickerDialog dateDlg = (DatePickerDialog)dialog;
				if (dateDlg.getButton(DialogInterface.BUTTON_POSITIVE)!=null)
					dateDlg.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
				nCheck = 0;
				dateDlg.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
				break;
			case DIALOG_TIME:		
				TimePickerDialog timeDlg = (TimePickerDialog)dialog;
				if (timeDlg.getButton(DialogInterface.BUTTON_POSITIVE)!=null)
					timeDlg.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
				nCheck = 0;
				timeDlg.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
				break;
		}
	}

	/**
	 * Builds each dialog once. The date and time dialogs are discarded with removeDialog when
	 * cancelled, so the next showDialog builds them again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_LIST:
				return new AlertDialog.Builder(mypoint)
						.setItems(R.array.logtype, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// For win_dvr 2 the second log type is refused. The first is
								// refused for two particular magicNum values at indices 2 and 3.
								if (parm.win_dvr == 2 && which == 1) {
									Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
									return;
								} else if (parm.win_dvr == 2 && which == 0) {
									if (parm.magicNum != null && parm.magicNum[2]==(short)0x103D && parm.magicNum[3]==(short)0x00E8) {
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									} else if (parm.magicNum != null && parm.magicNum[2]==(short)0x1040 && parm.magicNum[3]==(short)0x00EB) {
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									}
								}

								// Opens the log screen with the chosen label from the same array
								// the list shows.
								String[] action_items = getResources().getStringArray(R.array.logtype);
								Intent intent = new Intent(mypoint, ActPlaybackLog.class);
								intent.putExtra("add_ip", parm.address);
								intent.putExtra("add_port", Integer.toString(parm.port));
								intent.putExtra("add_id", parm.username);
								intent.putExtra("add_pw", parm.password);
								intent.putExtra("win_dvr", parm.win_dvr);
								intent.putExtra("serial", parm.serial);
								intent.putExtra("add_action", action_items[which]);
								intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
								startActivity(intent);
							}
						}).create();
			// Cancel, the negative button and the back key all set nCheck to 1 so a late onDateSet
			// does nothing. The key listener returns false so back still cancels normally.
			case DIALOG_DATE:
				DatePickerDialog dateDlg = new DatePickerDialog(this, mDateSetListener, playback_time.get(Calendar.YEAR), 
						                                        playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
				dateDlg.setOnCancelListener(new DialogInterface.OnCancelListener()	{
					@Override
					public void onCancel(DialogInterface dialog) {		
						nCheck = 1;
						removeDialog(DIALOG_DATE);
					} });
				dateDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nCheck = 1;
						removeDialog(DIALOG_DATE);
					}
				});
				dateDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
		            @Override
		            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		              if (keyCode == KeyEvent.KEYCODE_BACK) { 
		            	  nCheck = 1;
		              }
		              return false;
		            }
		        });
				return dateDlg;
			// 12-hour picker preset from playback_time. Its cancel paths mirror the date dialog's.
			case DIALOG_TIME:
				TimePickerDialog timeDlg = new TimePickerDialog(this, mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY), 
																playback_time.get(Calendar.MINUTE), false);
				timeDlg.setOnCancelListener(new DialogInterface.OnCancelListener()	{
					@Override
					public void onCancel(DialogInterface dialog) {		
						nCheck = 1;
						removeDialog(DIALOG_TIME);
					} });
				timeDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nCheck = 1;
						removeDialog(DIALOG_TIME);
					}
				});
				timeDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
		            @Override
		            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		              if (keyCode == KeyEvent.KEYCODE_BACK) { 
		            	  nCheck = 1;
		              }
		              return false;
		            }
		        });
				return timeDlg;
		}

		return null;
	}

	/**
	 * Same date handling as onDismiss: it keeps the hour and minute for the time picker, resets
	 * playback_time to midnight and opens the time dialog. nCheck stops a second run.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
			if (nCheck != 0) return;
			nCheck = 1;

			Date dateTime = new Date(mYear-1900, mMonth, mDay, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date dateTime2 = new Date(mYear-1900, mMonth, mDay);

			playback_time_temp.setTime(dateTime);
			playback_time.setTime(dateTime2);
			Log.e(TAG, "TIME = "+playback_time.getTimeInMillis());

			showDialog(DIALOG_TIME);
		} };

	/**
	 * Adds the picked hour and minute to the midnight date. For example, 14:30 gives midnight + 14
	 * h + 30 min, which is split into playTime seconds and mplayTime ms for the controller.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			if (nCheck != 0) return;
			nCheck = 1;

			playback_time.add(Calendar.HOUR_OF_DAY, hour);
			playback_time.add(Calendar.MINUTE, minute);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);
			
			long timeMsec = playback_time.getTimeInMillis();
			img_time = timeMsec;
			
			MonCtrl.playTime = (int)(timeMsec/1000);
			MonCtrl.mplayTime = (int)(timeMsec%1000);

			// Keeps the current play or pause state for the jump.
			if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY)
				MonCtrl.mPlayMode = 1;
			else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE)
				MonCtrl.mPlayMode = 0;

			// With audio on, the audio queue is emptied first so samples from before the jump are
			// not played.
			if (isAudioOn==false)
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			else
			{
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
			}
			mySeekbar.setProgress(setSeekbarTimeValue());
			// While playing, the queue is cleared and bClearView blanks the surface at the next
			// frame. While paused, the surface is cleared immediately.
			if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
				MonCtrl.preserveQueue(false);
				MonCtrl.clearQueue();
				bClearView = true;
			}
			else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE) {
				MonCtrl.clearQueue();
				clearImageView();
			}
		} };

	/**
	 * One-shot guard for the date and time handlers: 0 lets the next selection run once, and 1 is
	 * set after handling or on cancel.
	 */
	int nCheck=0;
	boolean configurationChanged = false;
	/**
	 * Set while the calendar is cancelled only to be reopened after rotation.
	 */
	boolean autoCalendarRefresh = false;		
	/**
	 * In pause mode it schedules MSG_REDRAW 500 ms later so the still frame is redrawn after the
	 * size change. If the calendar is open, it is cancelled and reopened by clicking btn5 so it is
	 * laid out for the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE)
		{
			Message msgMessage = handler.obtainMessage();
			msgMessage.arg1 = MSG_REDRAW;
			handler.sendMessageDelayed(msgMessage, 500);
		}

		if(!isCalenderOn) {	
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d(TAG, "onConfigurationChanged "+newConfig.orientation);
		}
		else {
			if(tempDialog != null) {				
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}
			super.onConfigurationChanged(newConfig);
		}
	}
	
	public ChannelPicker_Playback_pbTest()
	{
		// Receives the error type in msg.what, from loginFail or the code 3 from startService.
		// Codes 1, 2, 3, 5 and 69635 show one toast and finish. Any other code draws
		// "ConnectionFailure : N" and returns without finishing.
		connectionfailhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 1:
					{
						if (finish_toast == false)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
							finish_toast = true;
						}
					}
					break;
					case 2:
					{
						if (finish_toast == false)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
							finish_toast = true;
						}
					}
					break;
					case 3:
					{
						if (finish_toast == false)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
							finish_toast = true;
						}
					}
					break;
					case 5:
					{
						// Code 5 also paints the covert-channel text on the surface before
						// finishing.
						setText(TEXT_COVERT_CHANNEL, holder1, drawCanvas, parm);
						if (finish_toast == false)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
							finish_toast = true;
						}
					}
					break;
					case 69635:
					{
						// the device has no free connection left
						if (finish_toast == false)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
							finish_toast = true;
						}
					}
					break;
					default:
					{
						Log.e(TAG, "Received Error : " + msg.arg1);
						setText("ConnectionFailure : " + msg.what, holder1, drawCanvas, parm);
					}
					return;
				}

				// Reached only from the listed cases, because the default case returns.
				finish();
			}
		};
	}
	
	/**
	 * Reads the connection details from the intent. The cnt_channel and add_port extras must be
	 * numeric strings, or parseInt throws. The layout is then built, a single-channel or grid
	 * title is set, and the shutter sound is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		
		Utility.deleteResumeFile(this);
		
		final ContentResolver resolver = this.getContentResolver();
		resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
		
		// Labels indexed by resolution code and by encoding code; codes without a label map to
		// empty strings.
		strRes = new String[] {
				this.getString(R.string.TINY), this.getString(R.string.QCIF), this.getString(R.string.CIF),
				this.getString(R.string.HALF), this.getString(R.string.D1), "", "", "",
				"", this.getString(R.string._720P),	"", this.getString(R.string._1080P)	};
		strEnc = new String[] { "", "", this.getString(R.string.JPG), 
				this.getString(R.string.MPEG), this.getString(R.string.MPEG), "", "", ""	};
		// Source bitmap for scaled_loading and for the grid placeholders shown while paging.
		loading = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2oading);

		geustureScanner = new android.view.GestureDetector(this);
		parm = new JWebEyeParm();
		parm.channelNum = 1;
		parm.webeyeService = this;

		applyStreamSelect = false;

		Intent cp_intent = getIntent();
		ori_cnt_channel = Integer.parseInt(cp_intent.getStringExtra("cnt_channel"));
		parm.alias = cp_intent.getStringExtra("add_alias");
		parm.username = cp_intent.getStringExtra("add_id");
		parm.password = cp_intent.getStringExtra("add_pw");
		parm.port = Integer.parseInt(cp_intent.getStringExtra("add_port"));
		parm.address = cp_intent.getStringExtra("add_ip");
		parm.win_dvr = cp_intent.getIntExtra("win_dvr", 0);
		parm.serial = cp_intent.getStringExtra("add_serial");
		parm.magicNum = cp_intent.getShortArrayExtra("add_magic");
		parm.cnt_channel = ori_cnt_channel;
		channel_enable = cp_intent.getIntExtra("channel_enable", 0);
		channel_picker = cp_intent.getIntExtra("channel_picker", 1);
		// Any picker other than 100 must pass a "bundle" with two StreamInfo parcelables. The
		// extras class loader is set so they can be unmarshalled. Picker 100 builds two identical
		// StreamInfo values from fixed numbers.
		if (channel_picker != 100) {
			cp_intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			parm.playbackstream1 = (StreamInfo) cp_intent.getBundleExtra("bundle").getParcelable("playbackStream1");
			parm.playbackstream2 = (StreamInfo) cp_intent.getBundleExtra("bundle").getParcelable("playbackStream2");
		} else {
			parm.playbackstream1 = new StreamInfo((byte) 1, (byte) 6, 30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5,
					(byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
			parm.playbackstream2 = new StreamInfo((byte) 1, (byte) 6, 30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5,
					(byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
		}

		playTime = cp_intent.getIntExtra("playTime", -1);
		playTime_msec = cp_intent.getShortExtra("playTime_msec", (short)0);

		parm.frameRate = 30;
		parm.channelNum = cp_intent.getIntExtra("channelNum", 1);
		parm.monNum = 1;
		cnt_channel = ori_cnt_channel;


		// Runs before setLayout(SINGLE_LAYOUT) because that method sizes the seek bar from
		// seek_range.
		initializeRangeMenu();
		changeSeekRange(7, false);
		setLayout(SINGLE_LAYOUT);
		
		// For one channel it starts in single view (playing when the picker is 100), drops any
		// controller and resets src1/dst1 so the next draw recomputes them.
		if (cnt_channel == 1) {
			division = 1;
			if (channel_picker == 100)
				play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
			setLayout(SINGLE_LAYOUT_NORMAL);

			bReconnect = true;
			DisconnectAll();
			src1 = null;
			dst1 = null;
			String s = getString(R.string.Channel_) + parm.channelNum;
			titletext.setText(s);
		} else {
			if (channel_picker == 100)
				play_mode = MULTI_LAYOUT_NORMAL_PLAY;
			else
				play_mode = MULTI_LAYOUT_NORMAL_PAUSE;
			setLayout(MULTI_LAYOUT_NORMAL);
			String s = parm.alias;
			titletext.setText(s);
		}        	       
		
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Loads the shutter sound off the UI thread; sound_id stays -1 until the load returns.
		if (sound_id == -1) 
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					sound_id = pool.load(mypoint, R.raw.sound_camera, 1);
				}
			}).start();			
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.d(TAG, "onRestart");
	}
	
	/**
	 * Reconnects on every resume, because onPause disconnects. It clears is_sub_view, shows the
	 * progress dialog if needed and creates a new controller.
	 */
	@Override
	protected void onResume() {		
		super.onResume();
		Log.d(TAG, "onResume");
		is_sub_view = false;
		bReconnect = true;
		
		if (!progressing)
		{
			ShowProgress(division);
		}		
		startService(parm);
	}

	/**
	 * Saves the connection parameters to a file when the user leaves with Home.
	 */
	@Override
	protected void onUserLeaveHint() {
		Utility.saveParamToFile(this, parm);
		Log.d(TAG, "Home Button Touch");
		super.onUserLeaveHint();
	}

	/**
	 * Restores the normal single layout and clears bReconnect before disconnecting, so the
	 * disconnect does not start a reconnect. It then hides the progress dialog and recycles the
	 * three bitmaps.
	 */
	@Override
	protected void onPause() {
		MaximumWindow(true);
		bReconnect = false;
		DisconnectAll();
		// Zero makes the -1 progress message pass its one-second check at once.
		progress_show_time = 0;
		HideProgress(-1);
		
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
	 * Removes emailed snapshot files and stops watching the rotation setting.
	 */
	@Override
	protected void onDestroy() {
		DeleteEmailFile();
		
		final ContentResolver resolver = this.getContentResolver();
		resolver.unregisterContentObserver(rotationObserver);
		
		super.onDestroy();
	}

	/**
	 * Posts MSG_DISCONNECT so a reconnect is tried on the UI thread while bReconnect is set.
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
		if (MonCtrl != null)
			MonCtrl.startService(parm, true);
	}

	/**
	 * UI-thread dispatcher keyed on msg.arg1. Decoder callbacks post here so all drawing happens
	 * on the main thread. MSG_DISCONNECT restarts the stream paused and drops the controller if
	 * that fails. MSG_IS_NET_ERROR disconnects and logs in again.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case MSG_DRAW:
					{
						drawImage();
					}
					break;
				case MSG_NO_VIDEO:
					setText(TEXT_NO_VIDEO, holder1, drawCanvas, parm);
					break;
				case MSG_DISCONNECT:
					if (bReconnect && MonCtrl != null) {
						int h = MonCtrl.startService(parm, 0);
						drawL2oading(holder1, drawCanvas, parm);
						if (h != 0)
							MonCtrl = null;
					}
					break;
				case MSG_IS_NET_ERROR:
					if (bReconnect && MonCtrl != null) {
						MonCtrl.onDisconnect();
						MonCtrl = null;
						startService(parm);
					}
					break;
				case MSG_STREAMCHANGED:
					streamChanged(msg.arg2);
					break;				
				case MSG_EOF_BEGIN:
					setText(str_message, holder1, drawCanvas, parm);
					break;
				case MSG_EOF_END:
					setText(str_message, holder1, drawCanvas, parm);
					break;
				case MSG_SEEK:
					setText(str_message, holder1, drawCanvas, parm);
					break;
				// Redraws the still frame against rectangles recomputed for the current view size,
				// once in single view or once per slot on the grid page.
				case MSG_REDRAW:
					if (image != null) {
						Log.d(TAG, "MSG_REDRAW");
						synchronized (image) {
							Bitmap temp = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false); 
							if (single_channel == 1)
							{
								setRect(parm);					
								RefreshRect(temp.getWidth(), temp.getHeight());
								displayImage(temp, true, parm.channelNum);
							}
							else
							{
								for(int i = 0; i < cnt_channel_onepage; i ++)
								{
									setRect_Multi(eachParm[i]);					
									RefreshRect(temp.getWidth(), temp.getHeight());
									displayImage(temp, true, eachParm[i].channelNum);
								}
							}
						}
					}
					break;
			}
		}
	};

	/**
	 * Refreshes the stream button labels on the UI thread when setStreamTransition posts to it.
	 */
	private Handler streamHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};

	private boolean bPauseDraw = false;

	/**
	 * In single view it draws the frame unless a zoom gesture is active, because the touch handler
	 * draws during gestures. The first frame after single_load was reset starts zoom, or disables
	 * it if no rectangle exists yet. In grid view it only refreshes the adapter.
	 */
	private void drawImage()
	{
		if (single_channel == 1)
		{
			if (image != null)
			{				
				synchronized (image) {
					if (dZoom_mode == DZOOM_NONE) 
					{
						setBitmap(image, holder1, drawCanvas, parm);						
					}
					
					if (single_load == false)
					{
						single_load = true;
						if (src1 != null)			
							dZoomInit();
						else
							dZoom_useable = false;					
					}
				}
			}
		}
		else
		{
			gridAdapter.notifyDataSetChanged();
		}
	}

	SurfaceView imageView1;
	SurfaceHolder holder1;
	Canvas drawCanvas;

	private Bitmap loading;

	/**
	 * There is only one controller, so monNum is ignored.
	 */
	public PlaybackNetCtrl GetMonCtrl(int monNum) {		
		return MonCtrl;
	}

	public PlaybackNetCtrl SetMonCtrl(JWebEyeParm parm) {
		PlaybackNetCtrl tmp = new PlaybackNetCtrl(parm);
		MonCtrl = tmp;
		return MonCtrl;
	}

	/**
	 * Pending flags for up to four views still waiting for their first frame; the progress dialog
	 * closes when all are false.
	 */
	private boolean[] MonNums = {false, false, false, false};

	/**
	 * what 1..4 clears that view's flag. what -1 is a poll: after one second since show, it clears
	 * the remaining flags and paints a blank frame; before that it re-posts itself in 1 s while
	 * progressing. Every message then dismisses the dialog once no flag is set.
	 */
	final Handler Progresshandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{		
			if (mDialog != null) {
				if(msg.what > 0 && msg.what <= 4)
					MonNums[msg.what-1] = false;
				else if (msg.what == -1 ) {
					if (progress_show_time + 1000 <= System.currentTimeMillis())
					{
						for (int i=0; i<MonNums.length; i++) {
							if (MonNums[i]) {
								setText("", holder1, drawCanvas, parm);
								MonNums[i] =false;
							}
						}
						
					} else {
						if (progressing)
							Progresshandler.sendEmptyMessageDelayed(-1, 1000);
					}
				}
				
				for (boolean val : MonNums) {
					if (val)
						return;
				}
				
				if (progressing == true)
				{
					synchronized(mDialog)
					{
						mDialog.dismiss();
						WebEye.NSLog.d(TAG, "Hide Progress "+mDialog.isShowing());
						mDialog = null;
						progressing = false;
					}
				}
			}
		}
	};

	/**
	 * Static state, so all instances share one progress clock and one showing flag.
	 */
	private static long progress_show_time = 0;
	private static final int PROGRESS_TIMEOUT = 10000;
	private static boolean progressing = false;

	/**
	 * Creates the non-cancelable dialog on first use, shows it once, timestamps the show and
	 * starts the -1 poll. If the current channel is enabled, slot 0 is marked pending and the
	 * others are cleared. The division argument is only logged.
	 */
	public synchronized void ShowProgress(int division) {		
		WebEye.NSLog.d(TAG, "test show "+division);		
		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog); 
			mDialog.setContentView(R.layout.progress); 
			mDialog.setCancelable(false);
		}

		if (progressing == false) {
			synchronized(mDialog) {
				mDialog.show();
				WebEye.NSLog.d(TAG, ">> progress show "+mDialog.isShowing());
				progressing = true;
			}
		}

		progress_show_time = System.currentTimeMillis();
		Progresshandler.sendEmptyMessage(-1);
		
			if (ChannelEnable(parm.channelNum)) {
				MonNums[0] = true;
				setText("", holder1, drawCanvas, parm);
				MonNums[3] = false;
				MonNums[2] = false;
				MonNums[1] = false;
			}
	}

	/**
	 * Posts MonNum as msg.what; onPause passes -1.
	 */
	public void HideProgress(int MonNum) {
		Progresshandler.obtainMessage(MonNum).sendToTarget();
	}

	
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Replaces the controller and paints "No Video" in every grid slot before logging in. If Login
	 * returns non-zero, the controller is dropped and the activity finishes; for channel 1, error
	 * 3 is also reported for a toast.
	 */
	public void startService(JWebEyeParm parm) {
		if (MonCtrl != null)
		{	
			stopService(parm, true);
		}

		MonCtrl = new PlaybackNetCtrl(parm);
		MonCtrl.onepage_ch_count = cnt_channel_onepage;		
		for(int i = 0; i < cnt_channel_onepage; i++)
			displayImage(null, false, eachParm[i].channelNum);		
		
		int h = MonCtrl.Login();
		if(h != 0) {
			PlaybackNetCtrl failedCtrl = MonCtrl;
			MonCtrl = null;
			if(parm.channelNum ==1) {
				failedCtrl.image_decoder = null;
				failedCtrl.eachParm = null;
				Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
		}
	}

	/**
	 * With ptzStop true it only drops the reference; with false it stops the controller first.
	 */
	public void stopService(JWebEyeParm parm, boolean ptzStop) {
		if (MonCtrl != null && ptzStop) {
			MonCtrl = null;
		}

		if (MonCtrl != null) {
			MonCtrl.stopService();
			MonCtrl = null;
		}
	}

	private void ServiceStopAll() {
		if (MonCtrl != null)
			MonCtrl.stopService();

		if (!bMaximum) {
			((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + parm.channelNum);
		}
	}

	/**
	 * Toggles full-screen video. bForce always restores the normal single layout and its channel
	 * title.
	 */
	public void MaximumWindow(boolean bForce) {
		if (bForce || bMaximum) {
			bMaximum = false;
			setLayout(SINGLE_LAYOUT_NORMAL);  
			titletext = (TextView) findViewById(R.id.text_montitle);
			String s = getString(R.string.Channel_) + parm.channelNum;
			titletext.setText(s);			
		} else {
			bMaximum = true;
			setLayout(SINGLE_LAYOUT_MAXIMUM);
		}
	}

	final Handler connectionfailhandler;
	boolean bRefresh = false;

	/**
	 * Start point and time of the current touch, used to detect taps (under 30 px of movement
	 * within 5000 ms) and swipes. -1 means no touch down has been seen yet.
	 */
	private float startX = -1.0f;
	private float startY = -1.0f;
	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;
	private long startMSec;

	/**
	 * Takes the zoom path once a frame is loaded and zoom is ready: panning, pinching, taps and
	 * edge swipes. Otherwise it handles taps itself and passes the rest to the GestureDetector so
	 * onFling can switch channels.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (menuRange != null && menuRange.IsShow() == true)
		{
			menuRange.close();
		}
		
		if (single_load == true && dZoom_useable == true )
		{
			switch(me.getAction()) 
			{
				// One finger starts a pan from this point.
				case MotionEvent.ACTION_DOWN: {
					dZoom_mode = DZOOM_MOVE;
					x_pos = me.getX();
					y_pos = me.getY();
					startX = me.getX();
					startY = me.getY();
					startMSec = System.currentTimeMillis();
				}
				break;
				// A second finger switches to pinch mode and records the finger spacing and
				// midpoint as the pinch anchor.
				case MotionEvent.ACTION_POINTER_2_DOWN: {
					dZoom_mode = DZOOM_IN_OUT;
					double x = me.getX(0) - me.getX(1); 
					double y = me.getY(0) - me.getY(1); 
					distance = Math.sqrt(x*x + y*y); 

					x_pos = (me.getX(0) + me.getX(1)) / 2f;
					y_pos = (me.getY(0) + me.getY(1)) / 2f;
				}
				break;
				case MotionEvent.ACTION_MOVE: {
					if (image == null || src1 == null)
						break;

					synchronized (image) {
						// Crop coordinates are in src1 pixels, so moves are ignored while the
						// bitmap size and src1 disagree.
						if (image.getWidth() != src1.width() || image.getHeight() != src1.height())
							break;

						if (dZoom_mode == DZOOM_MOVE) {
							double x_pos_old = x_pos;
							double y_pos_old = y_pos;
							x_pos = me.getX();
							y_pos = me.getY();
							// Converts finger movement into bitmap pixels, moving the crop the
							// opposite way. For example, a 640 px crop shown 1280 px wide moves 50
							// px for a 100 px drag.
							img_x -= (x_pos - x_pos_old) * img_width / dst1.width();
							img_y -= (y_pos - y_pos_old) * img_height / dst1.height();
							
							// Redraws only while either side of the crop is below 95% of the
							// source, so panning a full frame does nothing.
							if (!((img_width >= src1.width()*0.95) && (img_height >= src1.height()*0.95)))
							{
								synchronized (image) {
									setBitmap(image, holder1, drawCanvas, parm);
								}
							}
						} else if (dZoom_mode == DZOOM_IN_OUT && me.getPointerCount() >= 2) {
							double x = me.getX(0) - me.getX(1); 
							double y = me.getY(0) - me.getY(1); 
							double distance_t = Math.sqrt(x*x + y*y); 

							// New crop = old crop / (new spacing / old spacing). For example,
							// spacing 200→250 shrinks a 1280 px crop to 1024. A crop larger than
							// the source resets to the full frame. The offset shift keeps the area
							// under the pinch midpoint in place.
							if (distance_t > DZOOM_MIN_POINT)
							{
								double _img_width = img_width / (distance_t / distance);
								double _img_height = img_height / (distance_t / distance);
								if (_img_width > src1.width() || _img_height > src1.height()) {
									img_width = src1.width();
									img_height = src1.height();
									is_zoomed = false;
								} else {							
									img_x -= ((_img_width - img_width) * x_pos / display_width);
									img_y -= ((_img_height - img_height) * y_pos / display_height);

									img_width = _img_width;
									img_height = _img_height;
									is_zoomed = true;
								}
								synchronized (image) {
									setBitmap(image, holder1, drawCanvas, parm);
								}
							}
							// Updated on every move, so scaling is incremental between events.
							distance = distance_t;
						}
					}
				}
				break;
				case MotionEvent.ACTION_POINTER_2_UP: {					
					dZoom_mode = DZOOM_NONE;
					if (image != null) {
						synchronized (image) {
							setBitmap(image, holder1, drawCanvas, parm);
						}
					}
				}
				break;		
				case MotionEvent.ACTION_UP:
				{
					// A tap is a touch that ends within 5000 ms and moves under 30 px in each
					// axis.
					if((me.getEventTime() - me.getDownTime()) < 5000) {
						if(startX != -1 && startY != -1 && Math.abs(me.getX() - startX) < TOUCH_RANGE_LIMIT && Math.abs(me.getY() - startY) < TOUCH_RANGE_LIMIT) {
							// a tap on the time text area opens the recording calendar
							if((me.getX() > 50 && me.getX() < (getWindowManager().getDefaultDisplay().getWidth() / 2)) && (me.getY() > (singleTitleBar.getHeight() + 50) && me.getY() < (singleTitleBar.getHeight() + 150)))
							{
								// Opens the calendar at the current frame's date only when a frame
								// time is known and the log is not empty; other taps outside the
								// band toggle full screen.
								if(img_time>=0){
									playback_time.setTimeInMillis(img_time);

									if (MonCtrl.monLog.size()==0) {
										Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
									} else {
										int x = -1;
										int y = -1;
										if(android.os.Build.VERSION.SDK_INT >= 17)
										{
											DisplayMetrics metrics = new DisplayMetrics();
											Display display = getWindowManager().getDefaultDisplay();
											display.getMetrics(metrics);
											int realHeight = metrics.heightPixels;
											int realWidth = metrics.widthPixels;
											display.getRealMetrics(metrics);
											int getHeight = metrics.heightPixels;
											int getWidth = metrics.widthPixels;
											if(getHeight != realHeight || getWidth != realWidth)
											{ 
												int distanceHeight, distanceWidth;
												distanceHeight = getHeight - realHeight;
												distanceWidth = getWidth - realWidth; 
												if(distanceWidth == 0)
												{
													y = realHeight - distanceHeight;
													x = realWidth - distanceHeight/2; 
												}
												else
												{
													y = realHeight - distanceWidth;
													x = realWidth - distanceWidth/2;
												}
											}			
										}								
																	
										nCheck = 0;
										
										gsCalendarDlg recordList = new gsCalendarDlg(mypoint, MonCtrl.monLog, x, y);
										recordList.setOnDismissListener(mypoint);
										recordList.show();
									}
								}
							}
							else
							{
								MaximumWindow(false);
							}
						}	
					}

					// A pan that ends with the crop at the left or right edge of the frame is
					// treated as a swipe to change channel. Any other release redraws the frame.
					if (src1 != null) {
						if (dZoom_mode == DZOOM_MOVE && (img_x <= 0 || img_x + img_width >= src1.width())) {
							dZoom_onFling(me);
						} else {
							dZoom_fling = FLING_NONE;
							if (image != null) {
								synchronized (image) {
									setBitmap(image, holder1, drawCanvas, parm);
								}
							}
						}
					}
					dZoom_mode = DZOOM_NONE;
				}
				break;
			}

			return true;
		} else {
			// Without zoom: on release, a quick short touch in single view either opens the
			// calendar from the time band or toggles full screen.
			if(me.getAction() == MotionEvent.ACTION_DOWN) {
				startX = me.getX();
				startY = me.getY();
				startMSec = System.currentTimeMillis();
			} else if (me.getAction() == MotionEvent.ACTION_UP) {
				if((me.getEventTime() - me.getDownTime()) < 5000) {
					if(startX != -1 && startY != -1 && Math.abs(me.getX() - startX) < TOUCH_RANGE_LIMIT && Math.abs(me.getY() - startY) < TOUCH_RANGE_LIMIT) {
						if(division == 1)
						{
							if((me.getX() > 50 && me.getX() < getWindowManager().getDefaultDisplay().getWidth()) && (me.getY() > (singleTitleBar.getHeight() + 50) && me.getY() < (singleTitleBar.getHeight() + 150))){
								
								if(img_time<0){
									return true;
								}
								else
									playback_time.setTimeInMillis(img_time);
								
								if (MonCtrl.monLog.size()==0) {
									Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
									return true;
								}

								int x = -1;
								int y = -1;
								if(android.os.Build.VERSION.SDK_INT >= 17)
								{
									DisplayMetrics metrics = new DisplayMetrics();
									Display display = getWindowManager().getDefaultDisplay();
									display.getMetrics(metrics);
									int realHeight = metrics.heightPixels;
									int realWidth = metrics.widthPixels;
									display.getRealMetrics(metrics);
									int getHeight = metrics.heightPixels;
									int getWidth = metrics.widthPixels;
									if(getHeight != realHeight || getWidth != realWidth)
									{ 
										int distanceHeight, distanceWidth;
										distanceHeight = getHeight - realHeight;
										distanceWidth = getWidth - realWidth; 
										if(distanceWidth == 0)
										{
											y = realHeight - distanceHeight;
											x = realWidth - distanceHeight/2; 
										}
										else
										{
											y = realHeight - distanceWidth;
											x = realWidth - distanceWidth/2;
										}
									}			
								}
								
								nCheck = 0;
								
								gsCalendarDlg recordList = new gsCalendarDlg(mypoint, MonCtrl.monLog, x, y);
								recordList.setOnDismissListener(mypoint);
								recordList.show();							
								return true;								
								
							} else {
								MaximumWindow(false);	
							}
						}

						// Maps the tap to a quadrant: the right half adds 1 and the bottom half
						// adds 2 to channelNum, so bottom-right is channelNum+3. For win_dvr 2 a
						// disabled channel is ignored, and otherwise only the progress dialog is
						// shown.
						if (division == 4) {
							int width = display.getWidth();
							int height = display.getHeight();
							int temp = parm.channelNum;
							if (width / 2 < me.getX()) temp++;
							if (height / 2 < me.getY()) temp += 2;

							if (parm.win_dvr == 2) {
								if (!ChannelEnable(temp)) {
									return true;
								}
							}    	     			
							ShowProgress(1);
						}

						return true;
					}
				}
			}
			// Non-tap events go to the GestureDetector, which reports flings through onFling.
			return geustureScanner.onTouchEvent(me);
		}
	}

	/**
	 * Resets the crop to the whole source rectangle and reads the display size for pinch
	 * anchoring. setRect must produce src1 first, which is why callers check src1 before calling.
	 */
	public void dZoomInit() {
		img_x = img_y = 0;
		setRect(parm);
		img_width = src1.width();
		img_height = src1.height();
		display_width = display.getWidth();
		display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
		Log.e(TAG, "dZoomInit ");
	}

	/**
	 * Acts only while not zoomed. Velocity comes from the touch start point and elapsed time: 300
	 * px in 500 ms gives 600 px/s. A left swipe moves to the next channel and a right swipe to the
	 * previous one, after a paused request. It returns false only for too much vertical drift or
	 * when zoom is unusable.
	 */
	public boolean dZoom_onFling(MotionEvent e)  {
		Log.e(TAG, "dZoom_onFling "+e.toString());
		if (dZoom_useable == false || layout_mode == SINGLE_LAYOUT_SELECT_STREAM) return false;

		if (!is_zoomed) {
			float velocityX = (e.getX() - startX) * 1000 / (System.currentTimeMillis() - startMSec);
			WebEye.NSLog.d(TAG, "zDoom_onFling "+velocityX);
			try {
				if (Math.abs(startY - e.getY()) > SWIPE_MAX_OFF_PATH)			
					return false;

				if (startX - e.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (isAudioOn == true)
					{
						stopAudio();
						setAudioIcon(0);							
						Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
					}

					MonCtrl.sendVideoRequestBody(0, false);
					MoveChannel(true);
					dZoom_fling = FLING_NONE;
					return true;
				} else if (e.getX() - startX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (isAudioOn == true)
					{
						stopAudio();
						setAudioIcon(0);							
						Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
					}

					MonCtrl.sendVideoRequestBody(0, false);
					MoveChannel(false);
					dZoom_fling = FLING_NONE;
					return true;
				}
			} catch (Exception e2) {
				WebEye.NSLog.e(TAG, "dZoom onFling Exception", e2);
			}
		}
		
		return true;
	}

	/**
	 * Swipe detection for the non-zoom path: left goes to the next channel and right to the
	 * previous one, with audio stopped first. Any exception is swallowed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		WebEye.NSLog.d(TAG, "onFling ");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (isAudioOn == true)
				{
					stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
				MoveChannel(true);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (isAudioOn == true)
				{
					stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
				MoveChannel(false);
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Places the paused resume point 600 seconds before the reported recording end.
	 */
	@Override
	public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
		MonCtrl.playTime = (RecEndSec - 600);
		MonCtrl.mplayTime = RecEndMSec;
		MonCtrl.mPlayMode = 0;
	}

	/**
	 * Disconnects only if the controller reports a connection, then always drops the reference.
	 */
	private void DisconnectAll()
	{
		if (MonCtrl != null) {
			if (MonCtrl.isConnected)
				MonCtrl.onDisconnect();

			MonCtrl = null;
		}		
	}

	/**
	 * Deletes each snapshot path handed to an email client, then forgets them.
	 */
	private void DeleteEmailFile()
	{		
		if (email_file.size() != 0)
		{
			for (int i = 0; i < email_file.size(); i++)
			{
				File del_temp = new File(email_file.get(i));
				del_temp.delete();	
			}

			email_file.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Snap Shot");
		menu.add(0, 3, 0, "Time Search");
		return true;
	}

	/**
	 * Id 1 saves a snapshot. Id 3 opens the date picker preset to the current frame's date, unless
	 * no frame time is known.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			createExternalStoragePublicPicture(true);
			break;
		case 2:
			String path = createExternalStoragePublicPicture(false);
			String png = "file://" + path;
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse(png));
			emailIntent.setType("message/rfc822");
			is_sub_view = true;
			startActivity(Intent.createChooser(emailIntent,"Choose Email Client"));
			email_file.add(path);
			break;
		case 3:							
			if(img_time<0){
				break;
			}
			else
				playback_time.setTimeInMillis(img_time);
			showDialog(DIALOG_DATE);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Names the file from the address (win_dvr 0) or alias, the channel and a yyMMddHHmmss stamp,
	 * for example Front_Ch2_<12 digits>.jpg. It writes the frame as a JPEG at quality 100 and
	 * returns the path. If no frame exists, the synchronized statement throws, and the catch logs
	 * the error and closes the stream.
	 */
	private String createExternalStoragePublicPicture(boolean bShowToast) {

		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		String fname;
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		Date d = new Date();
		StringBuffer sb = new StringBuffer();
		df.format(d, sb, new FieldPosition(0));

		if (parm.win_dvr == 0)
			fname = parm.address.trim()+"_Ch"+parm.channelNum+"_"+sb.toString()+".jpg";
		else
			fname = parm.alias.trim()+"_Ch"+parm.channelNum+"_"+sb.toString()+".jpg";

		final File out = new File(file, fname);

		try {
			file.mkdirs();
			FileOutputStream fos = new FileOutputStream(out);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				synchronized (image) {					
					boolean bResize = false;
					int orig_width, orig_height;
					int dst_width, dst_height;

					orig_width = image.getWidth();
					orig_height = image.getHeight();

					dst_width = orig_width;
					dst_height = orig_height;

					// Normalises the shape: wider than 2:1 doubles the height (704x240 → 704x480),
					// and a width below the new height is doubled.
					if (orig_width > (orig_height * 2)) {
						dst_height = (orig_height * 2);

						bResize = true;
					}

					if (orig_width < dst_height) {
						dst_width = (orig_width * 2);

						bResize = true;
					}

					if (bResize)
						Bitmap.createScaledBitmap(image, dst_width, dst_height, true).compress(Bitmap.CompressFormat.JPEG, 100, bos);
					else
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);

					bos.flush();
					bos.close();

					if (bShowToast) {
						pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);			
						String notice =  getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + file;
						Toast.makeText(getApplicationContext(), notice, Toast.LENGTH_LONG).show();
					}

					// Asks the media scanner, by broadcast and by MediaScannerConnection, to index
					// the new file so gallery apps list it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(out)));

					MediaScannerConnection.scanFile(this, new String[]{out.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri)
						{
						}
					});

				}
			} catch (Exception e) {
				Log.e(TAG, "Exception : ", e);
				bos.close();
			}
			
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + out, e);
		}
		return out.toString();
	}
	
	/**
	 * Stores the resolution code from MSG_STREAMCHANGED in the current stream and restarts it
	 * paused.
	 */
	public void streamChanged(int msg_arg) {
		if (currentStream==0) {
			parm.playbackstream1.resolution = (byte)msg_arg;
			streamChange(parm.playbackstream1, 0);
		} else {
			parm.playbackstream2.resolution = (byte)msg_arg;
			streamChange(parm.playbackstream2, 0);
		}
	}

	/**
	 * Paints the loading placeholder and resets single_load, so the next real frame reinitialises
	 * zoom.
	 */
	private void drawL2oading(SurfaceHolder mHolder, Canvas mCanvas, JWebEyeParm parm) {
		WebEye.NSLog.d(TAG, "drawL2oading()");

		if (scaled_loading != null && !scaled_loading.isRecycled()) {
			synchronized (scaled_loading) {
				setBitmap(scaled_loading, mHolder, mCanvas, parm);
				single_load = false;
			}
		}
	}

	/**
	 * Frame callback without a timestamp. A pending bClearView drops this frame and blanks the
	 * surface. Frames wider than 2:1 are stored at double height, others are copied as RGB_565,
	 * and MSG_DRAW or MSG_NO_VIDEO is posted.
	 */
	@Override
	public void displayImage(Bitmap map, boolean life, int ch) {
		if (bClearView == true)
		{
			bClearView = false;
			clearImageView();
			return;
		}

		try {
			Message msg = handler.obtainMessage();

			if ( map == null) {
				msg.arg1 = MSG_NO_VIDEO;
			} else {
				if (map.getWidth() > map.getHeight() * 2) {
					if (image == null) {
						image = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);
					} else {
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);
						}
					}
					msg.arg1 = MSG_DRAW;
				} else {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
							image = map.copy(Bitmap.Config.RGB_565, true);
						}
					} else
						image = Bitmap.createBitmap(map);
					msg.arg1 = MSG_DRAW;
				}
			}

			// Bitmap.createBitmap(source) may return the source object itself, so a copy is made
			// when `image` would alias the decoder's bitmap.
			if (map != null && image.equals(map))
			{
				image = map.copy(Bitmap.Config.RGB_565, true);
			}

			handler.sendMessage(msg);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
	}

	/**
	 * Main frame callback with a timestamp. In single view it accepts only live frames of the
	 * current channel; otherwise the posted message has arg1 0 and the handler ignores it. In grid
	 * view the frame goes to its slot on the current page. The time bookkeeping at the end then
	 * updates img_time and rolls the seek window.
	 */
	@Override
	public void displayImage(Bitmap map, boolean life, int ch, long timemsec, long tz, boolean dst, byte[] aiData) {	
		if (bClearView == true)
		{
			bClearView = false;
			clearImageView();
			return;
		}
		
		gridAdapter.notifyDataSetChanged();
		
		Bitmap new_map_temp = null;
		try {
			if (single_channel == 1)
			{
				Message msg = handler.obtainMessage();
					if (life && ch == parm.channelNum) {	
					if ( map == null) {
						msg.arg1 = MSG_NO_VIDEO;
					} else {
						if (map.getWidth() > map.getHeight() * 2) {
							if (image == null) {
								image = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);
							} else {
								synchronized (image) {
									image.recycle();
									image = null;
									image = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);
								}
							}	
							msg.arg1 = MSG_DRAW;
						} else {
							if (image != null) {
								synchronized (image) {
									image.recycle();
									image = null;
									image = Bitmap.createScaledBitmap(map, map.getWidth(), map.getHeight(), false);
								}
							} else
								image = Bitmap.createBitmap(map);
							msg.arg1 = MSG_DRAW;
						}
					}
				}
				if (map != null)
				{
					if (image.equals(map) == true)
					{
						image = map.copy(Bitmap.Config.RGB_565, true);										
					}
				}			
				handler.sendMessage(msg);
			}
			else
			{
				// Slot on the current page. For example, with 16 per page, page 1 and channel 20,
				// the index is 3. Channels on other pages are dropped.
				int ch_temp = ch - cur_page * cnt_channel_onepage;
				int index = ch_temp-1;
				if(index < 0 || index >= cnt_channel_onepage)
				{
					Log.e(TAG, "!!!!!!!!!!Display Image PB : Channel Picker" + ch + " error =====");
					return;
				}
				
				Message msg = handler.obtainMessage();
				
				if (map == null )
				{
					Log.e(TAG, "!!!!!!!!!!Display Image PB null");
				}
				else
				{
					if (map.getWidth() > map.getHeight() * 2) 
					{
						if (gridAdapter.myImage[index] == null) 
						{
							gridAdapter.myImage[index] = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);
						}					
						else 
						{
							synchronized (gridAdapter.myImage[index]) 
							{
								gridAdapter.myImage[index] = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);								
							}
						}
					} 
					else 
					{
						if (gridAdapter.myImage[index] != null) {
							synchronized (gridAdapter.myImage[index]) {
								// For frames of 2:1 or narrower: with nVideoout 1 the frame is
								// fitted by scalebitmap. With several channels, shapes narrower
								// than 1.7:1 (704x576 is 1.22) are stretched to the cell size when
								// it is known. A 16:9 frame (1.78) is copied as is.
								if (nVideoout == 1) {
									new_map_temp = scalebitmap(map, gridAdapter.myViewItem[index]);
									gridAdapter.myImage[index] = new_map_temp.copy(Bitmap.Config.RGB_565, true);									
								}
								else if((float)map.getWidth()/(float)map.getHeight() <  1.7f && cnt_channel > 1) {
									int width = gridAdapter.myViewItem[index].getWidth();
									int height = gridAdapter.myViewItem[index].getHeight();
									
									if(width > 0 && height > 0) {
										new_map_temp = Bitmap.createScaledBitmap(map, width, height, false);
									} else {
										new_map_temp = Bitmap.createScaledBitmap(map, map.getWidth(), map.getHeight(), false);
									}
									
									gridAdapter.myImage[index] = new_map_temp.copy(Bitmap.Config.RGB_565, true);									
									new_map_temp.recycle();
									new_map_temp = null;
								}
								else
								{
									gridAdapter.myImage[index] = map.copy(Bitmap.Config.RGB_565, true);									
								}
							}
						} else
							gridAdapter.myImage[index] = Bitmap.createBitmap(map);
					}
				}							
				msg.arg1 = MSG_DRAW;
				handler.sendMessage(msg);		
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
		
		long temp_time;
		long temp_range;
		
		// Runs for every call that is not returned early, so img_time follows the timestamp even
		// when the frame itself was not stored.
		temp_time = timemsec;

		img_time = temp_time;

		// Only a windowed range rolls: a time past the end moves the window one range forward, and
		// a time before the start moves it back.
		if (seek_start_time != 0) {
			temp_range = seek_range * 1000;

			if ( temp_time > (seek_start_time + temp_range) )
				changeNextTimeRange();
			else if ( temp_time < seek_start_time )
				changePrevTimeRange();
		}

		timezone = tz;
		isDstnow = dst;
	}
	
	/**
	 * Fits a frame into a grid cell. Each case scales by one view ratio and, in three cases,
	 * narrows by a fraction of the cell width (1/8, or 1/5 with one column). For example, 352x240
	 * in a 480x270 cell gives ratio 1.125, so 396-60 = 336 wide and 270 high.
	 */
	public Bitmap scalebitmap(Bitmap bm, ImageView imv) {	    	
	    	if (imv.getHeight() > 0 && imv.getWidth() > 0 && bm != null) {
				int width = bm.getWidth();
				int height = bm.getHeight();

				int max_width = imv.getRight() - imv.getLeft();
				int max_height= imv.getBottom() - imv.getTop();                

				double ratio_width = (double)max_width / (double) width;
				double ratio_height = (double)max_height / (double) height;

				int x = 8;

				if (column_size == 1)
					x = 5;

				int fit_width, fit_height;
				if (width < max_width && height < max_height) {
					fit_width = (int)(width * ratio_height) - (max_width / x);
					fit_height =  (int) (height * ratio_height);		        
				} else if (width < max_width && height > max_height) {
					fit_width = (int)(width * ratio_height) -  (max_width / x);
					fit_height = (int) (height * ratio_width);		        			
				} else if (width > max_width && height < max_height) {
					fit_width = (int)(width * ratio_width);
					fit_height = (int) (height * ratio_width);				
				} else {
					fit_width = (int)(width * ratio_height) -  (max_width / x);
					fit_height = (int) (height * ratio_width);
				}

				return Bitmap.createScaledBitmap(bm, fit_width, fit_height, true);		     
			}

			return Bitmap.createScaledBitmap(bm, 0, 0, true);			
	}

	/**
	 * Frame callback with a timestamp, used the same way as the three-argument version; it also
	 * sets img_time afterwards.
	 */
	@Override
	public void displayImage(Bitmap map, boolean life, int ch, long timemsec) {	
		if (bClearView == true)
		{
			bClearView = false;
			clearImageView();
			return;
		}
		
		try {
			Message msg = handler.obtainMessage();
			
			if ( map == null) {
				msg.arg1 = MSG_NO_VIDEO;
			} else {
				if (map.getWidth() > map.getHeight() * 2) {
					if (image == null) {
						image = Bitmap.createScaledBitmap(map, map.getWidth(), (map.getHeight()  * 2), false);
					} else {
						synchronized (image) {
							image.recycle();
							image = null;
							image = map.copy(Bitmap.Config.RGB_565, true);
						}
					}	
					msg.arg1 = MSG_DRAW;
				} else {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
							image = map.copy(Bitmap.Config.RGB_565, true);
						}
					} else
						image = Bitmap.createBitmap(map);
					msg.arg1 = MSG_DRAW;
				}

				if (map != null) {
					if (image.equals(map) == true)
					{
						image = map.copy(Bitmap.Config.RGB_565, true);										
					}	
				}
			}
			
			handler.sendMessage(msg);
		} catch (Exception e) {			
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
		
		img_time = timemsec;
	}

	/**
	 * Status callback. Event 0 is a seek and posts MSG_SEEK. Events 1 and 2 post MSG_EOF_BEGIN and
	 * MSG_EOF_END, and in single play mode they also switch to pause and request that exact time.
	 * Every message draws the formatted timestamp; img_time changes only for events 1 and 2.
	 */
	@Override
	public void displayImage(int event ,long timeSec, int timemSec) {
		try {
			if (bClearView == true)
			{
				bClearView = false;
			}
			
			if (image != null)
				clearImageView();
			
			Message msg = handler.obtainMessage();
			Date dateTime = new Date(timeSec * 1000 + timemSec);
			SimpleDateFormat transFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			str_message = transFormat.format(dateTime);			
			
			if (event != 0) {
				img_time = timeSec*1000 + timemSec;
			}

			switch (event) {
				case 0:
					msg.arg1 = MSG_SEEK;
					break;
				case 1:					
					if(play_mode==SINGLE_LAYOUT_NORMAL_PLAY) {
						play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
						MonCtrl.mPlayMode = 0;
						MonCtrl.playTime = (int)timeSec;
						MonCtrl.mplayTime = timemSec;
						MonCtrl.clearQueue();
						setLayout(SINGLE_LAYOUT_NORMAL);
						MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
					}
					msg.arg1 = MSG_EOF_BEGIN;
					break;
				case 2:
					if(play_mode==SINGLE_LAYOUT_NORMAL_PLAY) {
						play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
						MonCtrl.mPlayMode = 0;
						MonCtrl.playTime = (int)timeSec;
						MonCtrl.mplayTime = timemSec;
						MonCtrl.clearQueue();
						setLayout(SINGLE_LAYOUT_NORMAL);
						MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
					}
					msg.arg1 = MSG_EOF_END;
					break;
			}	        		
			handler.sendMessage(msg);
		} catch (Exception e) {			
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
	}

	/**
	 * Draws a bitmap into dst1 with the time overlay, or draws the zoom crop plus the zoom map. It
	 * first fixes the rectangles: it computes them and skips the frame if missing, refreshes them
	 * when both view or bitmap dimensions changed, and refreshes them once for a portrait frame.
	 * It also moves the controller's resume time to img_time and updates the seek bar.
	 */
	public void setBitmap(Bitmap bm, SurfaceHolder mHolder, Canvas mCanvas, JWebEyeParm parm) {
		if (bm == null || bm.isRecycled()) return;

		Rect _src1 = src1;
		Rect _dst1 = dst1;

		if (_src1 == null || _dst1 == null)
		{
			setRect(parm);
			return;
		}	
		else if (imageView1.getWidth() != _dst1.width() && imageView1.getHeight()!= _dst1.height())
			setRect(parm);
		 	else if (bm.getWidth() != _src1.width() && bm.getHeight() != _src1.height())
		 	{
		 		RefreshRect(bm.getWidth(), bm.getHeight());
		 		return;
		 	}

		// bRefresh lets a portrait frame refresh the rectangles once; streamChange resets it.
		if(!bRefresh && bm.getWidth() < bm.getHeight())
		{
	 		bRefresh = true;
			RefreshRect(bm.getWidth(), bm.getHeight());
			return;
		}

		Canvas c = mHolder.lockCanvas();
		if (c == null) return;

		if (dZoom_useable == true && is_zoomed == true && !progressing) {
			// Caps zoom at 4x. For example, a 1280x720 source keeps a crop of at least 320x180.
			if (img_width < _src1.width()/4 || img_height < _src1.height()/4) {
				img_width = _src1.width()/4;
				img_height = _src1.height()/4;
			}

			if (img_x < 0) img_x = 0;
			if (img_y < 0) img_y = 0;   

			// Pushes the crop back inside the bitmap. If it still starts below zero, the frame is
			// abandoned.
			if (img_x+img_width>bm.getWidth()) img_x = (bm.getWidth()-img_width);
			if (img_y+img_height>bm.getHeight()) img_y = (bm.getHeight()-img_height);

			if (img_x<0 || img_y<0) {
				WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
				mHolder.unlockCanvasAndPost(c);
				return;
			}

			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}

			try {
				zoomed_image = Bitmap.createBitmap(bm, (int)img_x, (int)img_y, (int)img_width, (int)img_height);																															
			} catch (Exception e) {
				WebEye.NSLog.e(TAG, "Exception : ", e);
				zoomed_image = null;
			}

			if (zoomed_image != null) {
				Rect src2 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
				c.drawColor(Color.BLACK);
				c.drawBitmap(zoomed_image, src2, _dst1, null);

				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				DisplayMetrics outMetrics = new DisplayMetrics ();
				WindowManager m_mgr =( (WindowManager) getSystemService(Context.WINDOW_SERVICE));
				m_mgr.getDefaultDisplay().getMetrics(outMetrics);		
				// Scales the text to 50 px on a 1080-wide display, so a 720-wide display gets 33
				// px.
				int textsize = (int) (outMetrics.widthPixels * 50.0f / 1080.0f);
				
				paint.setTextSize(textsize);

				Date dateTime = new Date(img_time);
				SimpleDateFormat transFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
				String valueTime = transFormat.format(dateTime);
				MonCtrl.playTime = (int)(img_time/1000);
				MonCtrl.mplayTime = (int)(img_time%1000);

				long curTime = System.currentTimeMillis();
				
				if (img_time>0) {
				// The text is drawn twice, at offsets 50 and 48, below the title bar; the speed is
				// appended only in single play mode here.
				if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY) valueTime += String.format("  %sx", str_speed);
					c.drawText(valueTime, 50, (50+singleTitleBar.getHeight()), paint);
					c.drawText(valueTime, 48, (48+singleTitleBar.getHeight()), paint);
				}

				drawZoomMap(c);
				mHolder.unlockCanvasAndPost(c);

				if (zoomed_image != null) {
					zoomed_image.recycle();
					zoomed_image = null;
				}
				return;
			}
			WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");
		}

		if (bm.isRecycled()){
			mHolder.unlockCanvasAndPost(c);
			Log.e(TAG, "bitmap image is recycled!!!");
			return;
		}
		
		int width = bm.getWidth();
		int height = bm.getHeight();

		c.drawColor(Color.BLACK);
		try {
			// Widens src1 to the actual bitmap size so the whole frame is drawn.
			if (_src1.width() != width || _src1.height() != height)
			{
				_src1.right = width;
				_src1.bottom = height;
			}

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			DisplayMetrics outMetrics = new DisplayMetrics ();
			WindowManager m_mgr =( (WindowManager) getSystemService(Context.WINDOW_SERVICE));
			m_mgr.getDefaultDisplay().getMetrics(outMetrics);		
			int textsize = (int) (outMetrics.widthPixels * 50.0f / 1080.0f);
			
			paint.setTextSize(textsize);
			
			c.drawBitmap(bm, _src1, _dst1, null);

			Date dateTime = new Date(img_time);
			SimpleDateFormat transFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			String valueTime = transFormat.format(dateTime);
			MonCtrl.playTime = (int)(img_time/1000);
			MonCtrl.mplayTime = (int)(img_time%1000);

			long curTime = System.currentTimeMillis();

			if (img_time>0) {

				if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
					valueTime += String.format("  %sx", str_speed);
				}
				
				c.drawText(valueTime, 50, (50+singleTitleBar.getHeight()), paint);
				c.drawText(valueTime, 48, (48+singleTitleBar.getHeight()), paint);
			}

		} catch (Exception e) {
			Log.e(TAG, "creating bitmap image failed", e);
		}
		mHolder.unlockCanvasAndPost(c);
		
	
		// The progress update is posted only when the value changed between draws and is skipped
		// while the user is dragging (time text shown).
		final int currentTimeValue = setSeekbarTimeValue();
		if ( (prevTimeValue!=0) && (prevTimeValue!=currentTimeValue) ) {
			mySeekbar.post(new Runnable() {
			   @Override
			   public void run() {
				   if (currentTimeTextView.isShown() == false)
						mySeekbar.setProgress(currentTimeValue);
			   }
			});
			prevTimeValue = currentTimeValue;
		} else {
			prevTimeValue = currentTimeValue;
		}
	}

	// draws a quarter-size overview of the frame with the zoomed area outlined in red
	public void drawZoomMap(Canvas canvas) {
		// Draws only during a gesture. The map is a quarter-size copy of dst1, inset by 1% of the
		// display width.
		if (dZoom_mode != DZOOM_NONE) {
			int margin = (int) (display_width / 100.0);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			if (canvas == null) return;

			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(153);
			Rect mapRect = new Rect(dst1.left + margin, dst1.top + margin, dst1.width() / 4 + dst1.left + margin,
					dst1.height() / 4 + dst1.top + margin);
			canvas.drawBitmap(image, src1, mapRect, paint);
			paint.setARGB(255, 255, 0, 0);
			// Maps the crop into the map box. For example, a crop at x 320 of a 1280 source in a
			// 480 px map starts 120 px in.
			int zoom_left = (int) (mapRect.left + img_x * mapRect.width() / src1.width());
			int zoom_top = (int) (mapRect.top + img_y * mapRect.height() / src1.height());
			double zoom_width = img_width * dst1.width() / src1.width();
			double scale = 4;
			int zoom_height = (int) (img_height * dst1.height() / src1.height() / scale);
			canvas.drawRect(new Rect(zoom_left, zoom_top, (int) (zoom_width / scale) + zoom_left, zoom_height + zoom_top), paint);
		}
	}
	
	/**
	 * Wraps around the original channel count, so with 16 channels, next from 16 gives 1 and
	 * previous from 1 gives 16. It then pauses, retitles and restarts the stream paused on the new
	 * channel.
	 */
	public void MoveChannel(boolean moveNext) {
		if (moveNext) {
			parm.channelNum++;			
			if (parm.channelNum > ori_cnt_channel)
				parm.channelNum -= ori_cnt_channel;
		} else {
			parm.channelNum--;
			if (parm.channelNum <= 0)
				parm.channelNum += ori_cnt_channel;
		}

		play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
		setLayout(SINGLE_LAYOUT_NORMAL);
		
		titletext = (TextView) findViewById(R.id.text_montitle);
		String s = getString(R.string.Channel_) + parm.channelNum;
		titletext.setText(s);

		MonCtrl.preserveQueue(false);
		setText("", holder1, drawCanvas, parm);
		MonCtrl.startService(parm, 0);
	}	

	/**
	 * Paints grey 25 px text on black at the overlay position and resets single_load. If the
	 * rectangles are missing, it computes them and returns without drawing.
	 */
	public void setText(String str, SurfaceHolder mHolder, Canvas drawCanvas2, JWebEyeParm parm2) {
		
		WebEye.NSLog.d(TAG, "set Text : "+str);
		Rect _src1 = src1;
		Rect _dst1 = dst1;
		single_load = false;
		
		if (single_channel == 1)
		{
			if (_src1 == null || _dst1 == null) 
			{
					setRect(parm2);
				
				return;
			} 
			else if (imageView1.getWidth() != _dst1.width() && imageView1.getHeight()!= _dst1.height())
			{
					setRect(parm2);
			}	
		}
		else
		{
			if (_src1 == null || _dst1 == null) 
			{
					setRect_Multi(parm2);
				
				return;
			} 
			else if (imageView1.getWidth() != _dst1.width() && imageView1.getHeight()!= _dst1.height())
			{
				setRect_Multi(parm2);
			}
		}
		
		Canvas c = mHolder.lockCanvas();
		if (c == null) return;

		c.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(25);
		c.drawText(str, 50, (50+singleTitleBar.getHeight()), paint);
		mHolder.unlockCanvasAndPost(c);
	}

	/**
	 * Letterboxes the source aspect in the surface. HALF resolution (codes 3 or 7 with an empty or
	 * "HALF" name) is drawn at double height. For example, 704x480 in a 1080x1920 view gives a
	 * 1080x736 destination at y 592. It leaves the rectangles unchanged until the view has a
	 * width.
	 */
	public void setRect(JWebEyeParm parm) {
		Log.e(TAG, "set Rect "+parm.monNum);

		int _width = parm.getSrc_width();
		int _height = parm.getSrc_height();
		int dst_height;
		int dst_width;
		int dst_x, dst_y;

		if (imageView1.getWidth() == 0)
			return;

		// half-height resolutions are drawn with doubled height
		int encType = parm.getResolution();	
		if (encType == 3 || encType == 7) {
			if (parm.resolution_name.length()==0 || parm.resolution_name.equals("HALF"))
				_height = _height * 2;
		}

		dst_width = imageView1.getWidth();
		dst_height = (int) (dst_width / (double) _width * (double) _height);

		if (dst_height > imageView1.getHeight()) {
			dst_height = imageView1.getHeight();
			dst_width = (int) (dst_height / (double) _height * (double) _width);
		}

		dst_x = 0;
		dst_y = 0;

		if (dst_width == imageView1.getWidth()) {
			dst_y = (imageView1.getHeight() - dst_height)/2;
		} else if (dst_height == imageView1.getHeight()) {
			dst_x = (imageView1.getWidth() - dst_width)/2;
		}

		Rect tmpSrc = new Rect(0, 0, _width, _height);
		Rect tmpDst = new Rect(dst_x, dst_y, dst_x + dst_width, dst_y + dst_height);

		src1 = tmpSrc;
		dst1 = tmpDst;
		
		// scaled_loading is kept at the source size so the placeholder fills the same rectangle
		// as video.
		try {
			if (scaled_loading != null && !scaled_loading.isRecycled()) {
				synchronized (scaled_loading) {
					if (scaled_loading != null && !scaled_loading.isRecycled() &&
							(scaled_loading.getWidth() != _width || scaled_loading.getHeight() != _height)) {
						Bitmap tempBitmap =
							Bitmap.createScaledBitmap(loading, _width, _height, false);
						scaled_loading.recycle();
						scaled_loading = null;
						scaled_loading = tempBitmap;
					}
				}
			} else {
				scaled_loading =
					Bitmap.createScaledBitmap(loading, _width, _height, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}
	
	/**
	 * Same fit as setRect but from a bitmap's own size, normalised first: wider than 2:1 doubles
	 * the height, and taller than wide doubles the width, so 704x240 becomes 704x480.
	 */
	public void RefreshRect(int _width, int _height) {
		int dst_height;
		int dst_width;
		int dst_x, dst_y;
		
		if (imageView1.getWidth() == 0)
			return;

		int view_width = imageView1.getWidth();
		int view_height = imageView1.getHeight();

		if (_width > (_height * 2)) {
			_height = (_height * 2);
		}

		if (_width < _height) {
			_width = (_width * 2);
		}

		dst_width = view_width;
		dst_height = (int) (dst_width / (double) _width * (double) _height);

		if (dst_height > view_height) {
			dst_height = view_height;
			dst_width = (int) (dst_height / (double) _height * (double) _width);
		}

		dst_x = 0;
		dst_y = 0;

		if (dst_width == view_width) {
			dst_y = (view_height - dst_height)/2;
		} else if (dst_height == view_height) {
			dst_x = (view_width - dst_width)/2;
		}

		Rect tmpSrc = new Rect(0, 0, _width, _height);
		Rect tmpDst = new Rect(dst_x, dst_y, dst_x + dst_width, dst_y + dst_height);
		
		src1 = tmpSrc;
		dst1 = tmpDst;

		try {
			if (scaled_loading != null && !scaled_loading.isRecycled()) {
				synchronized (scaled_loading) {
					if (scaled_loading != null && !scaled_loading.isRecycled() &&
							(scaled_loading.getWidth() != _width || scaled_loading.getHeight() != _height)) {
						Bitmap tempBitmap =
							Bitmap.createScaledBitmap(loading, _width, _height, false);
						scaled_loading.recycle();
						scaled_loading = null;
						scaled_loading = tempBitmap;
					}
				}
			} else {
				scaled_loading =
					Bitmap.createScaledBitmap(loading, _width, _height, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}
	
	/**
	 * Same fit inside the 16x9 box. For example, 704x480 gives height 10 > 9, so height 9 and
	 * width 13, centred at x 1 as the rectangle (1,0,14,9).
	 */
	public void setRect_Multi(JWebEyeParm parm) {

		int _width = parm.getSrc_width();
		int _height = parm.getSrc_height();
		int dst_height;
		int dst_width;
		int dst_x, dst_y;
		
		int encType = parm.getResolution();	
		if (encType == 3 || encType == 7) {
			if (parm.resolution_name.length()==0 || parm.resolution_name.equals("HALF"))
				_height = _height * 2;
		}

		int mydst_width = this.image_width;
		int mydst_height = this.image_height;
		dst_width = mydst_width;
		dst_height = (int) (dst_width / (double) _width * (double) _height);

		if (dst_height > mydst_height) {
			dst_height = mydst_height;
			dst_width = (int) (dst_height / (double) _height * (double) _width);
		}

		dst_x = 0;
		dst_y = 0;

		if (dst_width == mydst_width) {
			dst_y = (mydst_height - dst_height)/2;
		} else if (dst_height == mydst_height) {
			dst_x = (mydst_width - dst_width)/2;
		}

		Rect tmpSrc = new Rect(0, 0, _width, _height);
		Rect tmpDst = new Rect(dst_x, dst_y, dst_x + dst_width, dst_y + dst_height);

		src1 = tmpSrc;
		dst1 = tmpDst;

		Log.d(TAG, "_width = " + _width + ", _height = " + _height);
		
		try {			
			if (scaled_loading != null && !scaled_loading.isRecycled()) {
				synchronized (scaled_loading) {
					if (scaled_loading != null && !scaled_loading.isRecycled() &&
							(scaled_loading.getWidth() != _width || scaled_loading.getHeight() != _height)) {
						Bitmap tempBitmap =
							Bitmap.createScaledBitmap(loading, _width, _height, false);			
						scaled_loading.recycle();
						scaled_loading = null;
						scaled_loading = tempBitmap;
					}
				}
			} else {
				scaled_loading =
					Bitmap.createScaledBitmap(loading, _width, _height, false);	
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}


	/**
	 * Tests bit MonNum-1. For example, channel_enable 11 (binary 1011) enables channels 1, 2 and 4
	 * but not 3.
	 */
	private boolean ChannelEnable(int MonNum) {
		if (((channel_enable >> MonNum-1) & 1) == 1) return true;
		else {
			return false;
		}
	}
	
	/**
	 * Highlights the chosen stream button and restarts only in single view. It stops the
	 * controller, applies the stream, resets the rectangles, sets targetStream to 0 for the second
	 * stream or 1 for the first, stops audio, restarts with the given mode and reinitialises zoom.
	 */
	private void streamChange(StreamInfo stream, int playmode) {
		bRefresh = false;
		if (currentStream==0) {
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
		} else {
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
		}
		
		if (division==1) {
			MonCtrl.stopService();
			parm.setStreamInfo(stream);

			setStreamBtnTxt();
			if (!bMaximum) {
				titletext = (TextView) findViewById(R.id.text_montitle);
				String s = getString(R.string.Channel_) + parm.channelNum;
				titletext.setText(s);
			}

			setRect(parm);
			if (currentStream==1)
			{
				MonCtrl.targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			}
			else
			{
				MonCtrl.targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}
			
			if (isAudioOn == true)
			{
				stopAudio();
				setAudioIcon(0);
			}
			
			MonCtrl.startService(parm, playmode);
			
			if (src1!=null) dZoomInit();
			else dZoom_useable = false;
		}
	}
	
	/**
	 * Returns the index of a stream whose resolution is not above stream 0's and whose
	 * encoding_type is not 3. Scanning downward ends on the lowest such index, and scanning upward
	 * on the highest below 3. p stays 0 when nothing matches.
	 */
	private int getDefaultStreamInfo(int Monid) {
		int p = 0;
		int i = 1;
		if (((MonCtrl.AddedFunction>>0)&1)==0 && ((MonCtrl.AddedFunction>>1)&1)==1)
		{
			if (streams1 != null && streams1.length > 0) {
				if (streams1.length>=3) {			
					i = streams1.length;
				} else {
					i = 3;
				}
				while (i >= 1) {
					if (streams1[i] != null &&
							streams1[0].resolution >=  streams1[i].resolution &&
							streams1[i].encoding_type != 3) {
						p = i;
					}
					i--;
				}
			} 
		}
		else{
		if (streams1 != null && streams1.length > 0) {
			while (i < streams1.length && i < 3) {
				if (streams1[i] != null &&
						streams1[0].resolution >=  streams1[i].resolution &&
						streams1[i].encoding_type != 3) {
					p = i;
				}
				i++;
			}
		}
		}
		return p;
	}	
	
	/**
	 * With one stream the button shows the high label in grey and is disabled; otherwise it is
	 * white and names the current stream.
	 */
	private void setStreamBtnTxt() {
		Button btnstream = (Button) findViewById(R.id.btnstream);
		encTypeBtn[0].setText(R.string.Stream_high);
		encTypeBtn[1].setText(R.string.Stream_low);
		
		if (!hasSecondStream) {
			btnstream.setText(R.string.Stream_high);
			btnstream.setTextColor(Color.parseColor("#828282"));
			btnstream.setEnabled(false);
		} else {
			btnstream.setTextColor(Color.parseColor("#FFFFFF"));
			btnstream.setEnabled(true);
			if (currentStream==1) btnstream.setText(R.string.Stream_low);
			else btnstream.setText(R.string.Stream_high);
		}
	}

	/**
	 * Returns seconds since local midnight of img_time, minus the same for the window start. For
	 * example, a frame at 10:15:30 gives 930 in a window starting 10:00:00, or 36930 in whole-day
	 * mode.
	 */
	private int setSeekbarTimeValue() {
		Date dateTime_seek = new Date(img_time);
		Calendar tempDate_seek = Calendar.getInstance();
		tempDate_seek.setTime(dateTime_seek);
		
		int hours_seek = tempDate_seek.get(Calendar.HOUR_OF_DAY);
		int minutes_seek = tempDate_seek.get(Calendar.MINUTE);
		int seconds_seek = tempDate_seek.get(Calendar.SECOND);
		int current_seek = hours_seek*60*60 + minutes_seek*60 + seconds_seek;
		
		if (seek_start_time==0) return current_seek;
		else {
			Date dateTime_start = new Date(seek_start_time);
			Calendar tempDate_start = Calendar.getInstance();
			tempDate_start.setTime(dateTime_start);
			int hours_start = tempDate_start.get(Calendar.HOUR_OF_DAY);
			int minutes_start = tempDate_start.get(Calendar.MINUTE);
			int seconds_start = tempDate_start.get(Calendar.SECOND);
			int current_start = hours_start*60*60 + minutes_start*60 + seconds_start;
			return current_seek-current_start;
		}
	}
	
	/**
	 * Each button is null-checked because this can run before the views are bound.
	 */
	private void enablePlayButtons(boolean enable) {
		if (btn1 != null) btn1.setEnabled(enable);
		if (btn2 != null) btn2.setEnabled(enable);
		if (btn3 != null) btn3.setEnabled(enable);
		if (btn4 != null) btn4.setEnabled(enable);
		if (btn5 != null) btn5.setEnabled(enable);
		if (btn6 != null) btn6.setEnabled(enable);
	}	
	
	/**
	 * Decides the page size: 4 with hardware decoding, 12 for exactly 36 channels, 16 for 17..32
	 * or more than 36, otherwise every channel. It builds per-channel parameters, sets columns to
	 * 1 plus the saved division (1 for a single channel), and installs pinch and fling detectors
	 * on the grid.
	 */
	private void setupGridView() {
		if (bUseHWDecode == true)
		{
			cnt_channel_onepage = 4;
		}
		else		
		{
			if (cnt_channel == 36)
				cnt_channel_onepage = 12;
			else if (cnt_channel > 16 && cnt_channel <= 32)
				cnt_channel_onepage = 16;
			else if (cnt_channel > 36)
				cnt_channel_onepage = 16;
			else
				cnt_channel_onepage = cnt_channel;
		}

		gridAdapter = new MyGridItemAdapter(getApplicationContext(), parm, cnt_channel_onepage, image_width, image_height, channel_enable);		
		eachParm = new JWebEyeParm[cnt_channel];
		
		single_channel = 0;
		
		for (int i = 0; i < cnt_channel; i++)
		{
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			eachParm[i].channelNum = i+1;
			
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;
			
			eachParm[i].frameRate = 1;			
			eachParm[i].setEncType(6);
			eachParm[i].webeyeService = this;
		}
		
		int RESULT_VIDEO_DIVISION = SharedPreference.getIntSharedPreference(mypoint, "PICKER_DIVISION_SETTING", 1);
		
		// With the default preference of 1 this gives two columns.
		column_size = 1+RESULT_VIDEO_DIVISION;

		if (cnt_channel < 2)
			column_size = 1;

		gridAdapter.setSize(column_size, display);    	

		myGV.setNumColumns(column_size);
		myGV.setAdapter(gridAdapter);

		myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {				
				if (bIsFling == true)
				{
					bIsFling = false;
				}
			}
		});		
		
		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		
		myGestDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {
		        private static final int SWIPE_MIN_DISTANCE = 120;
		        private static final int SWIPE_MAX_OFF_PATH = 250;
		        private static final int SWIPE_THRESHOLD_VELOCITY = 200;		      
		        
		        // Pages only in grid view with more than 16 channels, wrapping over
		        // cnt_channel/cnt_channel_onepage pages. For example, 32 channels at 16 per page
		        // alternate between pages 0 and 1 with titles "alias 1-16" and "alias 17-32".
		        // Slots show the loading image until frames arrive.
		        @Override
		        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {        	
		        	
		        	Log.d(TAG, "gridview onFling");
		        	
		            try {        	
		            	if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)		            	
			                return false;	
		            	
		                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                	                    
		                    if (single_channel == 1 && is_zoomed == false && dZoom_useable == true){
		                    } else if (single_channel == 1) {
			                    return false;
		                    } else if (cnt_channel <= 16){
			                    return false;
		                    } else {
			                    bIsFling = true;
		            	    	
		                    	cur_page++;
		                    	if (cur_page >= (cnt_channel/cnt_channel_onepage))
		                    		cur_page = 0;	
		            			
		            			for (int i = 0; i < cnt_channel_onepage; i++)
		            			{
		            				gridAdapter.myImage[i] = Bitmap.createBitmap(loading);                				
		            			}
		            			
		            			String video_title;
		            			
		            			gridAdapter.notifyDataSetChanged();
		            			video_title = parm.alias;
		            			video_title += " ";
		            			
		            			video_title += (cur_page * cnt_channel_onepage + 1);
		            			video_title += "-";
		            			video_title += (cur_page * cnt_channel_onepage + cnt_channel_onepage);
		            			
		        			    TextView t = (TextView) findViewById(R.id.text_montitle);
		        			    t.setText(video_title);
		                    }
		                    
		        	    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		        	    	
		                    if (single_channel == 1 && is_zoomed == false && dZoom_useable == true){
		                    } else if (single_channel == 1) {
			                    return false;
		                    } else if (cnt_channel <= 16){
			                    return false;
		                    } else {
			                    bIsFling = true;
			                    
		                    	cur_page--;
		                    	if (cur_page < 0)
		                    		cur_page = (cnt_channel/cnt_channel_onepage)- 1;	
		            			
		            			for (int i = 0; i < cnt_channel_onepage; i++)
		            			{
		            				gridAdapter.myImage[i] = Bitmap.createBitmap(loading);                				
		            			}
		            			
		            			String video_title;
		            			
		            			gridAdapter.notifyDataSetChanged();

		            			startService(eachParm[cnt_channel_onepage]);

		            			video_title = parm.alias;		            			
		            			video_title += " ";		            			
		            			video_title += (cur_page * cnt_channel_onepage + 1);
		            			video_title += "-";
		            			video_title += (cur_page * cnt_channel_onepage + cnt_channel_onepage);
		            			
		        			    TextView t = (TextView) findViewById(R.id.text_montitle);
		        			    t.setText(video_title);
		                    }                    
		                } 

		          } catch (Exception e) {
		        	  android.util.Log.e(TAG, e.toString());
		          }
		          return false;
		       }		       
		});

		// Feeds both detectors and returns false so the grid still receives its own clicks and
		// scrolling.
		myGV.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mScaleDetector.onTouchEvent(event);
				myGestDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> new_monLog, int resultcode) {
	}

	@Override
	public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) { }

	/**
	 * For category 5 it posts an empty progress message (what 0), which only re-runs the dismiss
	 * check, and reports error 3. Otherwise the controller's error type goes to
	 * connectionfailhandler.
	 */
	@Override
	public synchronized void loginFail(JWebEyeParm parm, int errorType) {
			Log.e(TAG, "Login Fail "+parm.monNum+"("+errorType+")");
		if (parm.category == 5) {
			Message msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg);
			Message msg2 = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
			connectionfailhandler.sendMessage(msg2);
		} else {
			GetMonCtrl(parm.monNum);
			Message msg = connectionfailhandler.obtainMessage(errorType, parm.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}
	}

	@Override
	public void ptzDisconnect(int type) {
	}

	/**
	 * A second stream exists when AddedFunction bit 0 is clear and bit 1 set, or bit 19 is set.
	 * Then the saved stream preference is read once and applied. After resetting the rectangles
	 * and zoom, it starts the stream: picker 2 starts paused, picker 100 and single play start
	 * playing at 1x, and anything else starts paused. With audio on, the audio queue is emptied
	 * and mode 1000 is used. Buttons are enabled last.
	 */
	@Override
	public synchronized void loginOK(JWebEyeParm curParam) {

		Log.d(TAG, "Login OK "+curParam.channelNum);
		if(MonCtrl == null) {
			System.err.println("ctrlWebEye : is null");
			return;
		}
		
		if ((((MonCtrl.AddedFunction>>0)&1)==0 && ((MonCtrl.AddedFunction>>1)&1)==1) || (MonCtrl.AddedFunction>>19&1)==1)
		{
			hasSecondStream = true;
			if (applyStreamSelect == false) {
				applyStreamSelect = true;
				currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
			}

			if (currentStream==1)
				curParam.setStreamInfo(curParam.playbackstream2);
			else
				curParam.setStreamInfo(curParam.playbackstream1);
		}
		else
		{
			curParam.setStreamInfo(curParam.playbackstream1);
		}

		if (single_channel == 1)
		{
			setRect(parm);
		}
		else
		{
			for (int i = 0; i < cnt_channel_onepage; i++)
				setRect_Multi(eachParm[i]);
		}
		
		if (src1 != null)
			dZoomInit();
		else
			dZoom_useable = false;
		
		// A known frame time wins over the intent's playTime, so a reconnect resumes where the
		// view was.
		if (img_time > 0)
			playTime = (int)(img_time/1000);
		
		if(channel_picker == 2) {
			MonCtrl.playTime = playTime;
			MonCtrl.mplayTime = 0;
			MonCtrl.mPlayMode = 0;
			
			if (isAudioOn == false)
				MonCtrl.startService(curParam, 0);
			else
			{
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(curParam, 1000);
			}
		} else if (channel_picker == 100) {
			Log.d(TAG, "Login OK from NOTI"+curParam.channelNum);
			playspeed = 7;
			MonCtrl.playTime = playTime;
			MonCtrl.mplayTime = 0;
			
			if (isAudioOn == false)
				MonCtrl.startService(curParam, 1);
			else
			{
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(curParam, 1000);
			}
		} else if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY) {
			MonCtrl.playTime = playTime;
			MonCtrl.mplayTime = 0;
			
			if (isAudioOn == false)
				MonCtrl.startService(curParam, 1);
			else
			{
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(curParam, 1000);
			}
		} else {
			MonCtrl.startService(curParam, 0);
		}
		
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				enablePlayButtons(true);
				} }));
	}

	@Override
	public void loginOK(int channel_id) {
	}

	/**
	 * Posts a UI-thread refresh of the stream labels and logs that stream info was not found.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm parm) {
		streamHandle.obtainMessage(0, 0, parm.monNum).sendToTarget();
		WebEye.NSLog.e(TAG, "Error : Stream info not found");
	}

	/**
	 * 0 selects the first stream and any other value the second; both restart paused.
	 */
	public void setStreamInfo(int streaminfo) {
		if (streaminfo == 0)
			streamChange(parm.playbackstream1, 0);
		else
			streamChange(parm.playbackstream2, 0);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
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

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}	
	
	/**
	 * SINGLE_LAYOUT inflates the screen, binds every view and listener, builds the grid and draws
	 * placeholders; it must run before any other mode, which only toggle visibility. An unknown
	 * mode returns false and leaves layout_mode unchanged.
	 */
	private boolean setLayout(int Mode) {
		switch(Mode) {
			case SINGLE_LAYOUT:
				setContentView(R.layout.channel_picker_playback);
				stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
				singleTitleBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
				stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
				singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
				
				btnDivisionMenu = (Button)findViewById(R.id.btnDivision);
				
				btnCol1 = (ImageButton)findViewById(R.id.btnCol1);
				btnCol2 = (ImageButton)findViewById(R.id.btnCol2);
				btnCol3 = (ImageButton)findViewById(R.id.btnCol3);
				btnCol4 = (ImageButton)findViewById(R.id.btnCol4);				
				btnDivisionMenu = (Button)findViewById(R.id.btnDivision);
				
				gridLayout = (LinearLayout)findViewById(R.id.grid_layout);				
				
				btndivision = (Button) findViewById(R.id.btnToOriginalView);
				titletext = (TextView) findViewById(R.id.text_montitle);
				btnstream = (Button) findViewById(R.id.btnstream);
				btnRange = (Button) findViewById(R.id.btnRange);
				btnRotation = (ImageButton) findViewById(R.id.btnRotation);
				textStart = (TextView) findViewById(R.id.textView1);
				textEnd = (TextView) findViewById(R.id.textView2);
				btnRotation.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						Log.d(TAG, "btnRotation Clicked!!!");
						requestOrientationChange();	
					}
				});
				
				btnRange.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Log.d(TAG, "btnRange Clicked!!!");
						if (menuRange.IsShow() == false)
						{							
							menuRange.show(v);
						}
						else
						{
							menuRange.close();
						}
					}
				});				
				
				encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
				encTypeBtn[2].setVisibility(View.GONE);
				
				currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
				currentTimeTextView.setVisibility(View.GONE);
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				mySeekbar.setMax((int)seek_range);
				mySeekbar.setProgress(setSeekbarTimeValue());
				setSeekRangeText();
				
				
				// onProgressChanged turns progress into a time of day, and onStopTrackingTouch
				// seeks there. The seek takes the date of img_time and accepts the time only if it
				// is more than a second in the past.
				mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int current_speed = 7;
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {						
						currentTimeTextView.setVisibility(View.GONE);
					
						Date dateTime = new Date(img_time);
						Calendar tempDate = Calendar.getInstance();
						tempDate.setTime(dateTime);
						
						tempDate.set(Calendar.HOUR_OF_DAY, targetHour);
						tempDate.set(Calendar.MINUTE, targetMinute);
						tempDate.set(Calendar.SECOND, targetSecond);
						
						long tempTime = tempDate.getTimeInMillis();
						long currentTime = System.currentTimeMillis();
						
						// never seek into the future
						if (tempTime < (currentTime - 1000))
							img_time = tempTime;

						Log.v(TAG, "onTime["+img_time+"]");
						
						MonCtrl.playTime = (int)(img_time/1000);
						MonCtrl.mplayTime = (int)(img_time%1000);

						if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY)
							MonCtrl.mPlayMode = 1;
						else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE)
							MonCtrl.mPlayMode = 0;
		
						if (isAudioOn==false)
							MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
						else
						{
							MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
							MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
						}
						mySeekbar.setProgress(setSeekbarTimeValue());
						if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY || play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
							MonCtrl.preserveQueue(false);
							MonCtrl.clearQueue();
							bClearView = true;
						}
						else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE || play_mode==MULTI_LAYOUT_NORMAL_PAUSE) {
							MonCtrl.clearQueue();
							clearImageView();
							gridAdapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.VISIBLE);
						String currentTime = "";
						
						if (seek_start_time == 0)
						{
							// Whole-day mode: progress is seconds since midnight, so 45296 shows
							// 12:34:56.
							int hours = mySeekbar.getProgress() / 3600;
							int minutes = mySeekbar.getProgress() / 60 % 60;
							int seconds = mySeekbar.getProgress() % 60;					
							currentTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
						}
						else
						{
		    		    	Date tmpDate1 = new Date(seek_start_time + mySeekbar.getProgress()*1000);
		    		    	 
		    				Calendar calTmp1 = Calendar.getInstance();
		    				
		    				calTmp1.setTime(tmpDate1);
		    				
							currentTime = String.format("%02d:%02d:%02d", 
											calTmp1.get(Calendar.HOUR_OF_DAY),
											calTmp1.get(Calendar.MINUTE),
											calTmp1.get(Calendar.SECOND));			    		      
						}
						
						currentTimeTextView.setText(currentTime);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (seek_start_time ==0)
						{
							targetHour = mySeekbar.getProgress() / 3600;
							targetMinute = mySeekbar.getProgress() / 60 % 60;
							targetSecond = mySeekbar.getProgress() % 60;
						}
						else
						{
		    		    	Date tmpDate1 = new Date(seek_start_time + mySeekbar.getProgress()*1000);
		    		    	 
		    				Calendar calTmp1 = Calendar.getInstance();
		    				
		    				calTmp1.setTime(tmpDate1);
		    				
		    				targetHour = calTmp1.get(Calendar.HOUR_OF_DAY);
		    				targetMinute = calTmp1.get(Calendar.MINUTE);
		    				targetSecond = calTmp1.get(Calendar.SECOND);
						}
						
						String currentTime = String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond);
						currentTimeTextView.setText(currentTime);
					}
				});
				
				btn1 = (ImageButton) findViewById(R.id.Button01);
				btn2 = (ImageButton) findViewById(R.id.Button02);
				btn3 = (ImageButton) findViewById(R.id.Button03);
				btn4 = (ImageButton) findViewById(R.id.Button04);
				btn5 = (ImageButton) findViewById(R.id.Button05);	
				btn6 = (ImageButton) findViewById(R.id.Button06);	

				// Buttons stay disabled until loginOK enables them.
				runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						enablePlayButtons(false);
						} }));

				myGV = (GridView) findViewById(R.id.channel_picker);
				display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();				
				imageView1 = (SurfaceView) findViewById(R.id.imageView);
				holder1 = imageView1.getHolder();
				holder1.addCallback(this);
				
				nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);
				
				// A preference value of 0 turns hardware decoding on, but only for more than one
				// channel.
				if (SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1) == 0)
				{
					if (cnt_channel != 1)
					{
						bUseTextureView = true;
						bUseHWDecode = true;
						
						maxDivIndex = cnt_channel;
						curDivIndex = 0;
					}
				}
				setupGridView();

				// Draws "No Video" placeholders in the freshly built view until frames arrive.
				if (single_channel == 1)
				{
					setRect(parm);
					displayImage(null, false, parm.channelNum);
				}
				else
				{
					for (int i = 0; i < cnt_channel_onepage; i++)
					{
						setRect_Multi(eachParm[i]);
						displayImage(null, false, eachParm[i].channelNum);
					}
				}

				if (channel_picker == 2)
					btn4.setEnabled(false);
				break;
				
			case MULTI_LAYOUT:
				break;
				
			// Full screen: hides every bar and the grid, leaving only the surface.
			case SINGLE_LAYOUT_MAXIMUM:                              
				single_channel = 1;
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				singleTailBar.setVisibility(View.GONE);
				imageView1.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);					
				break;
				
			// Single view: while playing the buttons are speed down, pause and speed up; while
			// paused they are backward, play and forward. If play_mode is neither, only
			// single_channel changes.
			case SINGLE_LAYOUT_NORMAL:
				single_channel = 1;
				
				if (play_mode==SINGLE_LAYOUT_NORMAL_PLAY) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					singleTailBar.setVisibility(View.VISIBLE);
					imageView1.setVisibility(View.VISIBLE);
					gridLayout.setVisibility(View.GONE);

					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);			
					
					if (channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					else
						btn4.setImageResource(R.drawable.btn_pb_live);
					
					btn5.setImageResource(R.drawable.btn_timeselector);			
					
					if(isAudioOn){
						btn6.setImageResource(R.drawable.btn_sound_on);
					}
					else{
						btn6.setImageResource(R.drawable.btn_sound_off);
					}
					
					setStreamBtnTxt();
				} else if (play_mode==SINGLE_LAYOUT_NORMAL_PAUSE){
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					singleTailBar.setVisibility(View.VISIBLE);
					imageView1.setVisibility(View.VISIBLE);
					gridLayout.setVisibility(View.GONE);

					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					
					if (channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					else
						btn4.setImageResource(R.drawable.btn_pb_live);					
					
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					
					btn5.setImageResource(R.drawable.btn_timeselector);
                    if(isAudioOn){
					    btn6.setImageResource(R.drawable.btn_sound_on);
                    }
                    else{
                        btn6.setImageResource(R.drawable.btn_sound_off);
                    }
					
					setStreamBtnTxt();
				}                
				
				break;
				
			// Grid view, with the same button sets as single view but the surface hidden and the
			// grid shown.
			case MULTI_LAYOUT_NORMAL:
				single_channel = 0;
				
				if (play_mode==MULTI_LAYOUT_NORMAL_PLAY) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					singleTailBar.setVisibility(View.VISIBLE);
					imageView1.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);

					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);			
					
					if (channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					else
						btn4.setImageResource(R.drawable.btn_pb_live);
					
					btn5.setImageResource(R.drawable.btn_timeselector);			
					
					if(isAudioOn){
						btn6.setImageResource(R.drawable.btn_sound_on);
					}
					else{
						btn6.setImageResource(R.drawable.btn_sound_off);
					}
					
					setStreamBtnTxt();		
				} else if (play_mode==MULTI_LAYOUT_NORMAL_PAUSE) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					singleTailBar.setVisibility(View.VISIBLE);
					imageView1.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);

					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					
					if (channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					else
						btn4.setImageResource(R.drawable.btn_pb_live);					
					
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					
					btn5.setImageResource(R.drawable.btn_timeselector);
	                if(isAudioOn){
					    btn6.setImageResource(R.drawable.btn_sound_on);
	                }
	                else{
	                    btn6.setImageResource(R.drawable.btn_sound_off);
	                }
					
					setStreamBtnTxt();
				}     
				break;
				
			// Shows the stream choice bar over the video and hides the other bars.
			case SINGLE_LAYOUT_SELECT_STREAM: 
				single_channel = 1;
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);				
				singleTailBar.setVisibility(View.GONE);				
				imageView1.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);
				
				setStreamBtnTxt();
				
				break;
			default:
				WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! " + Mode);
				return false;
		}	
		
		layout_mode = Mode;
		return true;
	}
	
	/**
	 * Manual rotation works only while system auto-rotate is off; it flips between portrait and
	 * landscape.
	 */
	private void requestOrientationChange()
	{
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			return;
		}

		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Changes the grid column count once per pinch, when the pinch ends: pinching in adds a column
	 * up to 4 and pinching out removes one down to 1.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private int nScaleMethod = 0;
		private boolean bScaleStart = false;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			bScaleStart = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Ignores scale events that arrive without a begin.
			if (!bScaleStart)
				return true;

			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

			// 1 = pinch in (more columns), 2 = pinch out (fewer columns)
			if (mPrevScaleFactor > mScaleFactor)
				nScaleMethod = 1;
			else
				nScaleMethod = 2;

			mPrevScaleFactor = mScaleFactor;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (!bScaleStart)
				return;

			Display oDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			if (nScaleMethod == 1) {
				if (column_size < 4)
					column_size++;
			} else if (nScaleMethod == 2 && column_size > 1) {
				column_size--;
			}

			gridAdapter.setSize(column_size, oDisplay);
			gridAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
			bScaleStart = false;
		}
	}
}
