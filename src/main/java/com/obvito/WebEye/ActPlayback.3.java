package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.util.Calendar;
import java.util.Date;

/**
 * Playback screen for a single channel. It is also the gesture, surface, process-lifecycle and
 * calendar-dismiss listener, so all of those callbacks land on this instance.
 */
public class ActPlayback extends Activity implements
		android.view.GestureDetector.OnGestureListener,
		SurfaceHolder.Callback,
		LifecycleEventObserver,
		PlaybackInterface, DialogInterface.OnDismissListener {
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int sound_id = -1;
	private JWebEyeParm parm = null;
	private PlaybackNetCtrl MonCtrl;
	private ActPlayback mypoint = this;
	private TextView myTV;
	TextView divText;
	private Bitmap zoomed_image;
	private double display_width;
	private double display_height;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	int nCheck = 0;
	boolean isCalenderOn = false;
	Dialog tempDialog;
	private static long progress_show_time = 0;
	private static boolean progressing = false;
	private boolean bReconnect=true;

	private boolean bAiOrientationChange = false;

	Rect src1 = null;
	Rect dst1 = null;

	private QuickAction menuAI;
	private QuickAction menuRange;
	public String[] strEnc;
	public String[] strRes;
	private Bitmap image = null;
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	private int division = 4;
	private android.view.GestureDetector geustureScanner = null;
	private int channel_enable = 0;
	private int channel_picker = 0;
	private boolean applyStreamSelect = false;
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();
	private ImageButton btn5 = null;
	private int use_hw_decoder = 0;
	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;
	String mDivText = "";
	private ImageView imgview_single = null;
	boolean isAudioOn = false;
	Display display = null;
	private int playTime = 0;
	private short playTime_msec = 0;
	final Handler connectionfailhandler;

	/**
	 * Builds a one-channel PlaybackNetCtrl around the given surface. If login fails, the activity
	 * finishes.
	 */
	public void startService(JWebEyeParm curParam, Surface surface) {

		if (Utility.this_pkname.equals("WG_KPS"))
			singleDrawNovideo(1);

		if (Utility.this_pkname.equals("WG_MARTEYE")){
			mDivText = "    "+curParam.channelNum+" / "+ori_cnt_channel+"ch";
			divText.setText(mDivText);
		}

		// Any previous controller is stopped first, so only one controller is ever live at a time.
		if (MonCtrl != null)
			stopService(curParam, true);

		Surface[] surfaces = new Surface[1];
		surfaces[0] = surface;

		MonCtrl = new PlaybackNetCtrl(curParam);
		MonCtrl.onepage_ch_count = 1;
		MonCtrl.isChannelPicker = false;
		// Both arrays are sized by onepage_ch_count, which is 1 here, so index 0 is the only slot.
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = curParam;
		MonCtrl.callActivity = this;
		MonCtrl.setSurface(surfaces);

		MonCtrl.requestContentInfo();

		// A nonzero result means login failed. MonCtrl is cleared so later calls do not reach a
		// controller that never logged in.
		if (MonCtrl.Login() != 0) {
			MonCtrl = null;
			// The failure message (what 3, arg1 monNum) is posted only for channel 1; other
			// channels just finish.
			if (curParam.channelNum == 1) {
				Message message = connectionfailhandler.obtainMessage(3,
						curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(message);
			}

			finish();

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is delivered first, then any open quick-action menu closes. Returning true
		// marks every touch as consumed.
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

	int play_mode = 35;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Utility.deleteResumeFile(this);

		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
				rotationObserver);

		String[] res_array;
		String[] enc_array;

		// Each array index is a code value, and empty strings fill the unused codes. Index 9 gives
		// 720P, 10 is empty and 11 gives 1080P. In the encoder array, 2 is JPG and 3 and 4 are
		// both MPEG.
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
		// cnt_channel and add_port arrive as decimal strings. A missing or non-numeric extra
		// throws NumberFormatException here and onCreate fails.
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

		// The hardware decoder is honoured only when channel_picker is 2; every other mode uses
		// the texture path.
		if(channel_picker != 2) use_hw_decoder = 0;

		// Mode 100 builds default stream settings; the other modes read them from the intent.
		if (channel_picker != 100) {
			// The class loader must be set so the StreamInfo parcelables can be unmarshalled.
			intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			parm.playbackstream1 = (StreamInfo) intent
					.getParcelableExtra("playbackStream1");
			parm.playbackstream2 = (StreamInfo) intent
					.getParcelableExtra("playbackStream2");
		} else {
			parm.playbackstream1 = new StreamInfo((byte) 1, (byte) parm.getEncType(),
					30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0,
					(byte) 1, (byte) 0, (byte) 0, (byte)0, "temp");
			parm.playbackstream2 = new StreamInfo((byte) 1, (byte) parm.getEncType(),
					30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0,
					(byte) 1, (byte) 0, (byte) 0, (byte)0, "temp");
		}

		// playTime is -1 when the caller gives no start time.
		playTime = intent.getIntExtra("playTime", -1);
		playTime_msec = intent.getShortExtra("playTime_msec", (short) 0);

		parm.frameRate = 30;
		parm.channelNum = intent.getIntExtra("channelNum", 1);
		parm.monNum = 1;
		cnt_channel = 1;

		initializeRangeMenu( );
		changeSeekRange(7, false);
		
		if (cnt_channel == 1) {
			division = 1;
			if (channel_picker == 100) {
				play_mode = 34;
			}
			
			setLayout(30);
			
			// bReconnect is set before DisconnectAll here (true) and in onPause (false), so the
			// flag already holds its value when the disconnect runs.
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

		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		display_width = display.getWidth();
		display_height = display.getHeight();

		if (Utility.this_pkname.equals("WG_KPS")) {
			l2oading = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.nochannel);
			imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
			imgview_single.setVisibility(View.GONE);
		} else {
			l2oading = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.l2oading);
		}

		// The sound loads on a background thread, and sound_id stays -1 until load returns. The
		// pool is static and shared by all instances.
		if (sound_id == -1) {
			new Thread(new Runnable() {
				public void run() {
					sound_id = pool.load(ActPlayback.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		// Observes the whole process rather than this activity, so ON_STOP means the app as a
		// whole went to the background.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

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

	protected void onResume() {
		super.onResume();
		Log.d("WebEye_ActPlayback", "onResume");
		is_sub_view = false;

		bReconnect=true;

		if (channel_picker == 100)
			Utility.bListBackPress = false;

        // bFingerState is set before the auth screen starts; onStateChanged clears it when the app
        // goes to the background.
        if(Utility.isFingerAuth(mypoint)){
            Utility.bFingerState = true;
            Intent intent = new Intent(mypoint, StartTabView.class);
            intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
            startActivity(intent);
        }

		// progressing is static, so a progress indicator already shown is not shown a second time.
		if(!progressing){
			ShowProgress(division);
		}

		if(use_hw_decoder != 0){
			startService(parm);
			displayImage(null, false, parm.channelNum);
		}else{
			try {
				// Without a saved texture, the surface does not exist yet and setupTextureView
				// must create it. Otherwise the existing SurfaceTexture is wrapped and playback
				// starts right away.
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

	@Override
	protected void onUserLeaveHint() {
		// Saves the connection parameters when the user leaves via Home; onCreate deletes this
		// resume file.
		Utility.saveParamToFile(this, parm);
		Log.d("WebEye_ActPlayback", "Home Button Touch");
		super.onUserLeaveHint();
	}

	protected void onPause() {
		try{
			Utility.bListBackPress = true;

			// Connections are torn down before the bitmaps below are recycled.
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

			synchronized (scaled_l2oading) {
				if (scaled_l2oading != null) {
					scaled_l2oading.recycle();
					scaled_l2oading = null;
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

	@Override
	protected void onDestroy() {
		DeleteEmailFile();

		getContentResolver().unregisterContentObserver(rotationObserver);

		super.onDestroy();
	}

    @Override
	public void onDismiss(DialogInterface dialog) {
		// The cast assumes only a gsCalendarDlg reports here; any other dialog would throw
		// ClassCastException.
		gsCalendarDlg dlg = (gsCalendarDlg) dialog;
		dlg.getTime();
		int select = dlg.getSelect();
		Calendar cal = dlg.getCalendar();
		// select 1 means a date was chosen. nCheck makes the choice count once until
		// onPrepareDialog resets it to 0.
		if (select == 1)
		{
			if (nCheck != 0)
				return;
			nCheck = 1;
			// Date takes the year minus 1900 and a zero-based month, as Calendar returns it. For a
			// chosen day with a previous time of 14:30, playback_time_temp becomes that day at
			// 14:30 and playback_time that day at 00:00.
			Date date = new Date(cal.get(Calendar.YEAR) - 1900,
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE));

			Date dateTemp = new Date(cal.get(Calendar.YEAR) - 1900,
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			playback_time_temp.setTime(date);
			playback_time.setTime(dateTemp);
			Log.e("WebEye_ActPlayback", "onTime TIME = " + playback_time.getTimeInMillis());

			// Opens the time picker next; onPrepareDialog pre-fills it from playback_time_temp.
			showDialog(2);
		}

		dlg.cancel();
		isCalenderOn = false;
		tempDialog = null;

	}

	boolean autoCalendarRefresh = false;

	@Override
	public void onBackPressed() {

		// Audio is switched off before any exit path below runs.
		if (isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}

		// Mode 3 finishes with RESULT_CANCELED; modes 1, 2 and 200 use default back handling.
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

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1: {
			DatePickerDialog dlg = (DatePickerDialog) dialog;
			Button btn = (Button) (dlg.getButton(DatePickerDialog.BUTTON_POSITIVE));
			if (btn != null) {
				btn.setText(getString(R.string.time_picker_save));
			}
			// Re-arms onDismiss each time the picker is shown; the cancel paths set nCheck to 1.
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
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancel, the negative button and Back all set nCheck to 1 so the dismissal is
					// ignored. removeDialog forces a fresh build on the next showDialog.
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
					// Returning false lets the dialog still handle Back itself.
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
		case 0: {
			DialogInterface.OnClickListener myListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// On win_dvr 2, item 1 is refused, and item 0 is refused for two magicNum
					// signatures. A non-null magicNum must hold at least four entries.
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
					// The port is sent as a string, matching how add_port is read in onCreate.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Set before setAiScroll, so that call already sees the orientation change.
		bAiOrientationChange = true;

		setAiScroll(newConfig.orientation);

		if(use_hw_decoder == 0){
			// If the screen was opened in landscape and turns to portrait, message 152 runs after
			// 300 ms. bLandscape is cleared so this happens only once.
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

		// In mode 35, message 11 is posted 500 ms after each rotation.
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
			// An open calendar is cancelled and reopened through btn5 so it is rebuilt for the new
			// orientation; autoCalendarRefresh marks this reopen.
			if (tempDialog != null) {
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}
			super.onConfigurationChanged(newConfig);

		}
	}
}
