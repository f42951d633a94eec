package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActMonitor extends Activity implements 
			 MonitorInterface,
			 android.view.GestureDetector.OnGestureListener,
			 SurfaceHolder.Callback,
			 LifecycleEventObserver
{
	private Handler handler;
	private Handler PTZStarthandler;
	private Handler Progresshandler;
	private Handler handlerptz;	
	private Handler handlerPTZ1;
	private Handler connectionfailhandler;
	private Handler streamHandle;
	
	/**
	 * This is shared by all instances and plays at most one sound at a time on the music stream.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	
	ConfigThread config;
	private JWebEyeParm[] parms = null;
	public String[] strRes,strEnc;
	private LinearLayout total_bottom_layer = null;
	private LinearLayout tableJoystick = null;
	private TableRow ptzrow1 = null;
	private TableRow ptzrow2 = null;
	private TableRow ptzrow3 = null;
	private TableLayout ptztable = null;
	private TableRow ptzTrow1_pantilt = null;
	private TableRow ptzTrow2_pantilt = null;
	private TableRow ptzTrow3_pantilt = null;
	private TableLayout ptzTlayoutPantilt = null;
	private ImageButton btnLEFT = null;
	private ImageButton btnUP = null;
	private ImageButton btnRIGHT = null;
	private ImageButton btnDOWN = null;
	private ImageButton btnUPLEFT = null;
	private ImageButton btnUPRIGHT = null;
	private ImageButton btnDOWNLEFT = null;
	private ImageButton btnDOWNRIGHT = null;
	private Button btnPtz1 = null;
	private Button btnPtz2 = null;
	private Button btnPtz3 = null;
	private Button btnPtz4 = null;
	private Button btnPtzZF = null;		
	private Button btnPtzPopup = null;
	private Button btnPtzPopup1 = null;
	private Button btnPtzPopup2 = null;
	private Button btnPtzPRESET = null;
	private Button btnPtzAUX = null;
	private Button btnPtzCLOSE = null;
	private TextView txtzoom;
	private TextView txtfocus;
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
	
	private long ptzAngleInterval_prev;
	private double display_width,display_height;
	
	private int audio_check;
	private int mic_check;
	SurfaceView imageView1;
	private ImageView imgview_single;
	
	private int division;
	private int cnt_channel;
	private android.view.GestureDetector geustureScanner;
	private int sound_id;
	private int channel_enable;
	TextView myTV;
	private int channel_picker;
	private int use_hw_decoder;
	private int statusBarHeight;
	private FrameLayout videoLayout1;
	private MonitorNetCtrl[] MonCtrls;

	Display display;
	private boolean bLandscape;
    private QuickAction menuAux;
    private Bitmap l2oading;
    private Bitmap bmpDisabledChannel;
    private Bitmap novideo_text;
    private Bitmap cannot_use_text;
    private ContentObserver rotationObserver;
    
    //이메일 첨부
	private ArrayList<String> email_file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new MyHandler(this);
		PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
        streamHandle = new StreamHandler(this);
        
        Utility.deleteResumeFile(this);

		audio_check = 0;
		mic_check = 0;
		// Android requires this before any content view is set, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), 
				true, rotationObserver);
		
		// This is indexed by resolution code. Empty strings fill codes with no label, e.g. index 9
		// is 720P and index 11 is 1080P.
		strRes = new String[] { getString(R.string.TINY),
				getString(R.string.QCIF), getString(R.string.CIF), 
				getString(R.string.HALF),
				getString(R.string.D1), "", "", "",
				"", getString(R.string._720P), "",getString(R.string._1080P) };
		// This is indexed by encoding code. Code 2 is JPG, codes 3 and 4 both show MPEG, and the
		// rest are blank.
		strEnc = new String[] { "", "", getString(R.string.JPG),
				getString(R.string.MPEG), getString(R.string.MPEG), "", "", ""};
		
		email_file.clear();

		geustureScanner = new android.view.GestureDetector(this);
		//WEBEYE 설정 데이터 가져오기 //////////////////////////////////////////////////////////////
		Intent intent = getIntent();

		this.channel_enable = intent.getIntExtra("channel_enable", 0);
		this.channel_picker = intent.getIntExtra("channel_picker", 0);//하나짜리 0 다분할은 1
		// parseInt throws if the cnt_channel extra is missing or not numeric, so callers must pass
		// it as a digit string. The same holds for add_port.
		this.cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
        this.use_hw_decoder = intent.getIntExtra("use_hw_decoder", 1);
        this.bLandscape = intent.getBooleanExtra("bLandScape", false);

		/***********	  always use Software Decoder  *************/
		use_hw_decoder = 0;
		/*****************************************************/

		int conn_size;
		// Only one connection is built, so parms and MonCtrls each hold a single entry.
		conn_size = 1;
		MonCtrls = new MonitorNetCtrl[conn_size];
		parms = new JWebEyeParm[conn_size];
		for(int i=0; i<conn_size; i++){
			parms[i] = new JWebEyeParm();
			parms[i].webeyeService = this;
			parms[i].bSSL = intent.getBooleanExtra("bssluse",false);	
			parms[i].alias = intent.getStringExtra("add_alias");
			parms[i].username = intent.getStringExtra("add_id");
			parms[i].password = intent.getStringExtra("add_pw");
			parms[i].port = Integer.parseInt(intent.getStringExtra("add_port"));
			parms[i].address = intent.getStringExtra("add_ip");	
			parms[i].win_dvr = intent.getIntExtra("win_dvr", 0);
			parms[i].serial = intent.getStringExtra("add_serial");
			parms[i].magicNum = intent.getShortArrayExtra("add_magic");
			if(this.channel_picker != 100){
				// Setting the class loader lets the StreamInfo parcelables unmarshal. Picker value
				// 100 skips both playback streams, so they stay unset.
				intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
				parms[i].playbackstream1 = (StreamInfo) intent.getParcelableExtra("playbackStream1");
				parms[i].playbackstream2 = (StreamInfo) intent.getParcelableExtra("playbackStream2");
			}

			// Every connection asks for frame rate 2 and request mode 0, whatever the caller sent.
			parms[i].frameRate = 2;
			// Channel and monitor numbers are 1-based. Entry 0's channelNum is replaced just after
			// the loop.
			parms[i].channelNum = i +1;
			parms[i].monNum = i+1;
			parms[i].requestMode = 0;
			parms[i].cnt_channel = cnt_channel;
		}
		// The channel comes from the caller and defaults to 1. It overrides the loop's value.
		parms[0].channelNum = intent.getIntExtra("channelNum", 1);//이값은 무조건 다시 설정이되네
		if (config != null) {
			config = null;
		}
		config = new ConfigThread();
		config.start();
		division = 1;
		setLayout(30);
		
		myTV = (TextView) findViewById(R.id.text_montitle);
		statusBarHeight = getStatusBarHeight();
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		display_width = display.getWidth();
		display_height = display.getHeight();

		// use_hw_decoder is forced to 0 above, so this software path always runs. The SurfaceView
		// is hidden and frames go to videoLayout1.
		if(use_hw_decoder == 0){
			imageView1.setVisibility(View.GONE);
			videoLayout1.setVisibility(View.VISIBLE);
			// This is deferred until the first layout pass, because before that the frame's size
			// is zero.
			videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so the resize and texture setup run once,
					// after videoLayout1 has real measured sizes. Without this, every later layout
					// pass would resize it again.
					videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int ns = getResources().getConfiguration().orientation;
					// A landscape request from the caller wins over the current configuration.
					if(bLandscape){
						ns = Configuration.ORIENTATION_LANDSCAPE;
						requestOrientationChange();
					}
					changeTextureViewSize(videoLayout1, ns);
					setupTextureView();
				}
			});
		}

		// The WG_KPS package loads its own placeholder images and hides the single image view.
		// Other packages load only l2oading, and the other three bitmaps stay null.
		if(Utility.this_pkname.equals("WG_KPS")){
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
			cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			
			imgview_single = ((ImageView) findViewById(R.id.imgviewsingle));
			imgview_single.setVisibility(View.GONE);
		}
		else{
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		}
		//여기에 icon ptz 설정한것들 초기화...
		total_bottom_layer = (LinearLayout) findViewById(R.id.total_bottom_layer);
		tableJoystick = (LinearLayout) findViewById(R.id.single_ptz_layer);
		ptzrow1 = (TableRow) findViewById(R.id.ptzTrow1);
		ptzrow2 = (TableRow) findViewById(R.id.ptzTrow2);
		ptzrow3 = (TableRow) findViewById(R.id.ptzTrow3);
		ptztable = (TableLayout) findViewById(R.id.ptzTlayout);
		ptzTrow1_pantilt = (TableRow) findViewById(R.id.ptzTrow1_pantilt);
		ptzTrow2_pantilt = (TableRow) findViewById(R.id.ptzTrow2_pantilt);
		ptzTrow3_pantilt = (TableRow) findViewById(R.id.ptzTrow3_pantilt);
		ptzTlayoutPantilt = (TableLayout) findViewById(R.id.ptzTlayoutPantilt);
		btnLEFT = (ImageButton) findViewById(R.id.btnLEFT);
		btnUP = (ImageButton) findViewById(R.id.btnUP);
		btnRIGHT = (ImageButton) findViewById(R.id.btnRIGHT);
		btnDOWN = (ImageButton) findViewById(R.id.btnDOWN);
		btnUPLEFT = (ImageButton) findViewById(R.id.btnUPLEFT);
		btnUPRIGHT = (ImageButton) findViewById(R.id.btnUPRIGHT);
		btnDOWNLEFT = (ImageButton) findViewById(R.id.btnDOWNLEFT);
		btnDOWNRIGHT = (ImageButton) findViewById(R.id.btnDOWNRIGHT);
		btnPtz1 = (Button) findViewById(R.id.btnPtz1);
		btnPtz2 = (Button) findViewById(R.id.btnPtz2);
		btnPtz3 = (Button) findViewById(R.id.btnPtz3);
		btnPtz4 = (Button) findViewById(R.id.btnPtz4);
		btnPtzPopup = (Button) findViewById(R.id.btnPtzpopup);
		btnPtzPopup1 = (Button) findViewById(R.id.btnPtzCotl1);
		btnPtzPopup2 = (Button) findViewById(R.id.btnPtzCotl2);
		btnPtzZF = (Button) findViewById(R.id.btnPtz_ZF);
		btnPtzPRESET = (Button) findViewById(R.id.btnPtz_Preset);
		btnPtzAUX = (Button) findViewById(R.id.btnPtz_Aux);
		btnPtzCLOSE = (Button) findViewById(R.id.btnPtz_Close);
		txtzoom = (TextView) findViewById(R.id.btnPtz_text1);
		txtfocus = (TextView) findViewById(R.id.btnPtz_text2);
		// The second PTZ row starts hidden, and the joystick panel stays closed until PTZ is
		// opened.
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout(false);
		specialPtzlayout = (LinearLayout) findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);
		single_bottom_special_layer_top = (LinearLayout) findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout) findViewById(R.id.single_bottom_special_layer_bottom);
		specialView1 = (TextView) findViewById(R.id.specialView1);
		specialView2 = (TextView) findViewById(R.id.specialView2);
		specialView3 = (TextView) findViewById(R.id.specialView3);
		specialView4 = (TextView) findViewById(R.id.specialView4);
		specialedit1 = (EditText) findViewById(R.id.specialedit1);
		specialedit2 = (EditText) findViewById(R.id.specialedit2);
		btnSpecialSet = (Button) findViewById(R.id.btnSpecialSet);

		// PTZ 팝업후 언어 설정
		if(getResources().getConfiguration().locale.getLanguage().compareToIgnoreCase("ko") == 0)
		btnPtzZF.setText(getString(R.string.ptzCtrl_zoom) + getString(R.string.ptzCtrl_focus));
		else btnPtzZF.setText("Z/F");
		btnPtzPRESET.setText(getString(R.string.ptzCtrl_preset)); 
		btnPtzAUX.setText(getString(R.string.ptzCtrl_aux));
		btnPtzCLOSE.setText(getString(R.string.Close));
		btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
		btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
		btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));

		btnPtz1.setText(getString(R.string.ptzCtrl_tele));
		btnPtz2.setText(getString(R.string.ptzCtrl_wide));
		btnPtz3.setText(getString(R.string.ptzCtrl_near));
		btnPtz4.setText(getString(R.string.ptzCtrl_far)); 
		txtzoom.setText(getString(R.string.ptzCtrl_zoom));
		txtfocus.setText(getString(R.string.ptzCtrl_focus));
		if( sound_id == -1 ){
			// load the camera shutter sound off the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					sound_id = pool.load(ActMonitor.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		// 설정에 따라  live img 생성 //
		if(channel_picker == 1 || channel_picker == 100)
		{
			division = 4;
			ChangeOneDivision(parms[0].channelNum);
		}
		// This is the baseline time for spacing PTZ angle commands.
		ptzAngleInterval_prev = System.currentTimeMillis();
		
		// This observes the whole process, not this activity. ON_STOP therefore means every
		// activity of the app has left the foreground.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
	
	/**
	 * Going to the background clears Utility.bFingerState. Coming to the foreground only logs.
	 */
	@Override
	public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
		Log.d("tag_lc", "targetState : "+event.getTargetState()+" event : "+event);
		if(event == Lifecycle.Event.ON_STOP){
			Utility.bFingerState = false;
			Log.d("tag_lc", "앱이 백그라운드로 전환");
		}
		else if(event == Lifecycle.Event.ON_START){
			Log.d("tag_lc", "앱이 포그라운드로 전환");
		}
	}
	
	/**
	 * true shows the joystick with Z/F, preset, aux and close visible and the zoom/focus buttons
	 * hidden. false hides only the container and leaves the children as they were.
	 */
	private void setPtzLayout(boolean bPTZ)
    {
		if(bPTZ == true)
		{
			tableJoystick.setVisibility(View.VISIBLE);
			btnPtz1.setVisibility(View.INVISIBLE);
			btnPtz2.setVisibility(View.INVISIBLE);
			btnPtz3.setVisibility(View.INVISIBLE);
			btnPtz4.setVisibility(View.INVISIBLE);
			txtzoom.setVisibility(View.INVISIBLE);
			txtfocus.setVisibility(View.INVISIBLE);
			btnPtzZF.setVisibility(View.VISIBLE);
			btnPtzPRESET.setVisibility(View.VISIBLE);
			btnPtzAUX.setVisibility(View.VISIBLE);
			btnPtzCLOSE.setVisibility(View.VISIBLE);
		}
		else
		{
			tableJoystick.setVisibility(View.GONE);
		}
    }
	
	/**
	 * ptzAlias 2 toggles the preset menu and 3 toggles the aux menu. Any other value does nothing.
	 * A missing menu shows a toast instead.
	 */
	public void btnPtzpopup(View v)
	{
		if(ptzAlias == 2)
		{
			if(menuPreset == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!menuPreset.IsShow()) {
				// The menu may grow as tall as the joystick area plus the bottom bar. It is then
				// re-anchored as a drop-down under btnPtzPopup, whichever view was tapped.
				menuPreset.maxHeight = tableJoystick.getHeight() + singleBottomBar.getHeight();
				int maxH = menuPreset.maxHeight;
				int maxH2 = btnPtz1.getHeight();
				menuPreset.show(v);
				menuPreset.close();
				menuPreset.mWindow.showAsDropDown(btnPtzPopup);
			} else {
				menuPreset.mWindow.dismiss();
			}
		}
		else if(ptzAlias == 3)
		{
			if(menuAux == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!menuAux.IsShow()) {
				menuAux.maxHeight = tableJoystick.getHeight() + singleBottomBar.getHeight();
				int maxH = menuAux.maxHeight;
				int maxH2 = btnPtz1.getHeight();
				menuAux.show(v);
				menuAux.close();
				menuAux.mWindow.showAsDropDown(btnPtzPopup);
			} else {
				menuAux.mWindow.dismiss();
			}
		}
	}
	/**
	 * Goto for presets (mode 0) or switching an aux on (mode 1). A selected id of 0 means nothing
	 * is chosen. The id is cast to byte, so only its low 8 bits are sent (200 becomes -56).
	 * ptzReset runs only when the command returns non-zero.
	 */
	public void btnPtzCotl1(View v)//goto
	{
		if(ptzAlias == 2)
		{
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.gotosavePreset((byte) presetselectid, 0) == 0) return;
			}
			else return;
		}
		else if(ptzAlias == 3)
		{
			if(auxselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.auxonoffPreset((byte) auxselectid, 1) == 0) return;
			}
			else return;
		}
		else
		{
			return;
		}
		ptzReset();		
	}
	/**
	 * Save for presets (mode 1) or switching an aux off (mode 0). It has the same rules as goto:
	 * id 0 is rejected with a toast, and ptzReset follows only a non-zero result.
	 */
	public void btnPtzCotl2(View v)//save
	{
		if(ptzAlias == 2)
		{
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.gotosavePreset((byte) presetselectid, 1) == 0) return;
			}
			else return;
		}
		else if(ptzAlias == 3)
		{
			if(auxselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if(PTZCtrl.auxonoffPreset((byte) auxselectid, 0) == 0) return;
			}
			else return;
		}
		else
		{
			return;
		}
		ptzReset();		
	}
	/**
	 * Switches to zoom/focus mode (ptzAlias 1). Row 1 is shown, row 2 is hidden, Z/F is
	 * highlighted in blue, and preset/aux are greyed.
	 */
	public void btnPtzZF(View v)
	{
		ptzAlias = 1;
		ptzrow1.setVisibility(View.VISIBLE);
		ptzrow2.setVisibility(View.GONE);
		if(!btnPtz1.equals(getString(R.string.ptzCtrl_tele)))
		{
			btnPtz1.setText(getString(R.string.ptzCtrl_tele));
			btnPtz2.setText(getString(R.string.ptzCtrl_wide));
			btnPtz3.setText(getString(R.string.ptzCtrl_near));
			btnPtz4.setText(getString(R.string.ptzCtrl_far));
			btnPtz1.setVisibility(View.VISIBLE);
			btnPtz2.setVisibility(View.VISIBLE);
			btnPtz3.setVisibility(View.VISIBLE);
			btnPtz4.setVisibility(View.VISIBLE);
			txtzoom.setVisibility(View.VISIBLE);
			txtfocus.setVisibility(View.VISIBLE);
			txtzoom.setText(getText(R.string.ptzCtrl_zoom));
			txtfocus.setText(getText(R.string.ptzCtrl_focus));
			btnPtzZF.setTextColor(Color.BLUE); 
			btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
		}
	}	

	/**
	 * The handlers hold the activity only through a WeakReference, so queued messages do not keep
	 * a finished activity alive. A message that arrives after the activity is collected is
	 * dropped.
	 */
	private static class ProgressHandler extends Handler{
		private final WeakReference<ActMonitor> mActivity;		
		ProgressHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handleProgressMessage(msg);
		}
	}
	private static class PTZHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;		
		PTZHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handlePTZMessage(msg);
		}
	}
	private static class PTZStopHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;
		PTZStopHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handlePTZStopMessage(msg);
		}
	}
	private static class FailHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;
		FailHandler(ActMonitor activity) {
            mActivity = new WeakReference<ActMonitor>(activity);
        }
		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
     	    if(activity != null)
     		   activity.handleFailMessage(msg);
		}
	}
	private static class StreamHandler extends Handler{
		private final WeakReference<ActMonitor> mActivity;
		StreamHandler(ActMonitor activity){
			mActivity = new WeakReference<ActMonitor>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitor activity = mActivity.get();
			if(activity != null)
				activity.handleStreamMessage(msg);
		}
	}
}
