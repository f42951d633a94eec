package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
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
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface, GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {
	/**
	 * The pool is static, so all instances share it, and it plays at most one stream at a time.
	 */
	private static SoundPool        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	public String[]               strRes,strEnc;
	public ImageButton            btnAudioS                  = null;
	private int cnt_channel,channel_picker,division;
	Display 					display;
	private double 				display_width, display_height;

	private LayerLiveParser 	layerliveCtrl[];
	private JWebEyeParm[] 		parms = null;
	private Bitmap 				l2oading, cannot_use_text, novideo_text, bmpDisabledChannel;

	private ProgressDialog 		mProgressDialog;

	private Handler 			handler,handlerptz,handlerPTZ1,Progresshandler,connectionfailhandler,streamHandle,PTZStarthandler,waitingHandler;

	private QuickAction 		menuPreset, menuAux, menuAI;

	private LinearLayout 		total_bottom_layer     = null;
	private LinearLayout 		tableJoystick          = null;
	private TableRow 			ptzrow1				   = null;
	private TableRow 			ptzrow2				   = null;
	private TableRow 			ptzrow3				   = null;
	private TableLayout 		ptztable			   = null;
	private TableRow			ptzTrow1_pantilt	   = null;
	private TableRow			ptzTrow2_pantilt	   = null;
	private TableRow			ptzTrow3_pantilt	   = null;
	private TableLayout			ptzTlayoutPantilt	   = null;
	private ImageButton 		btnLEFT			 	   = null;
	private ImageButton 		btnUP				   = null;
	private ImageButton 		btnRIGHT			   = null;
	private ImageButton 		btnDOWN			 	   = null;
	private ImageButton 		btnUPLEFT			   = null;
	private ImageButton 		btnUPRIGHT			   = null;
	private ImageButton 		btnDOWNLEFT			   = null;
	private ImageButton 		btnDOWNRIGHT		   = null;
	private Button				btnPtz1				   = null;
	private Button				btnPtz2				   = null;
	private Button				btnPtz3				   = null;
	private Button				btnPtz4				   = null;
	private Button				btnPtzZF   			   = null;
	private Button				btnPtzPopup			   = null;
	private Button				btnPtzPopup1		   = null;
	private Button				btnPtzPopup2		   = null;
	private Button				btnPtzPRESET   		   = null;
	private Button				btnPtzAUX			   = null;
	private Button				btnPtzCLOSE		   	   = null;
	private TextView 			txtzoom			   	   = null;
	private TextView 			txtfocus		   	   = null;

	private long                ptzAngleInterval_prev;

	private int mic_check;
	private int audio_check;
	private ImageView imgview_single;

	private GestureDetector     geustureScanner;
	private int 				sound_id;
	private int 				channel_enable;
	private int 				use_hw_decoder;
	private boolean 			channelPickerFirstTime;

	private LinearLayout 		specialPtzlayout       = null;
	private LinearLayout 		single_bottom_special_layer_top    = null;
	private LinearLayout 		single_bottom_special_layer_bottom = null;
	private TextView 			specialView1           = null;
	private TextView 			specialView2           = null;
	private TextView 			specialView3           = null;
	private TextView 			specialView4           = null;
	private EditText 			specialedit1           = null;
	private EditText 			specialedit2           = null;
	private Button   			btnSpecialSet          = null;

	//Video decoder
	private VideoManager 		videoView;
	private FrameLayout 		videoLayout1;
	ZoomableTextureView 		textureView1;

	private int 				statusBarHeight;
	private boolean 			bLandscape;

	private ImageButton 		btn1;
	private ImageButton 		btn2;
	private ImageButton 		btn3;
	private ImageButton 		btn4;
	private ImageButton 		btn5;
	private ImageButton 		btn6;
	private ImageButton 		btn7;
	private ImageButton 		btn8;
	private ImageButton 		btn9;

	private Button 				btnRelay;
	private Button 				btnPlayback;
	private Button 				btnosd;
	private Button 				btnstream;

	private Timer               []mTimer;
	SurfaceView 				imageView1     = null;
	private MyTimerTaskB_single []mTask;

	private ArrayList  <String>email_file;

	TextView 					myTV;

	public Activity 			activity;
	private int 				PTZmode = 0;

	private ContentObserver 	rotationObserver;

	@Override
	public void FindUnit(unitData unit) {
		try
		{
			// A null unit or bFind 3 counts as a failed discovery. Only bFind 1 with a "p2p"
			// discovery type starts the stream; any other value does nothing.
			if(unit == null || unit.bFind == 3)	{

				LayerWespEnum.bDiscover = false;
				Log.d("WebEye_ActMonitor", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ FAIL!! ");
			}
			else if(unit != null && unit.bFind == 1)
			{
				if(unit.discovery_type.equals("p2p"))
				{
					Log.d("WebEye_ActMonitor", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ P2P OK!! ");

					LayerWespEnum.bDiscover = true;

					if (use_hw_decoder != 0) {
						startService(parms[0]);
						displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
					} else {
						try
						{
							// If a surface texture was already saved, streaming starts on it at
							// once. Otherwise the texture view is set up first.
							if(videoView != null && videoView.mSavedSurfaceTexture != null) {
								startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
							} else {
								setupTextureView();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Dialog and Toast calls must run on the main thread.
					runOnUiThread(new Runnable(){
						public void run(){
							// If activity is null, instanceof is false, so no dialog is dismissed
							// and no toast is shown.
							if ( activity instanceof ChannelPickerB_Single ){
								if (mProgressDialog != null) mProgressDialog.dismiss();
								// connectStatus 1 is reported as P2P, 2 as relay, and any other
								// value as a failed connection.
								if (LayerP2P.getInstance().connectStatus == 1) {
									Toast.makeText(getApplicationContext(), getString(R.string.P2PMode), Toast.LENGTH_LONG).show();
								} else if (LayerP2P.getInstance().connectStatus == 2) {
									Toast.makeText(getApplicationContext(), getString(R.string.RelayMode), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
								}//else if
							}//if
						}//run
					});//runOnUiThread
				}// if unit.discovery_type
			}	// else
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The base class dispatches first, so views still get the touch before any open popup
		// closes. The result is ignored and true is always returned.
		super.dispatchTouchEvent(event);

		if (menuAux != null) {
			if (menuAux.mWindow.isShowing()) {
				menuAux.mWindow.dismiss();
			}
		}

		if (menuPreset != null) {
			if (menuPreset.mWindow.isShowing()) {
				menuPreset.mWindow.dismiss();
			}
		}

		if(menuAI != null){
			if(menuAI.IsShow()) {
				menuAI.close();
			}
		}

		if(PTZmode == 4)
		{
			// In mode 4 the joystick and the special panel never stay visible together. If both
			// are visible, the first check hides the joystick, so the second check no longer fires
			// and the special panel stays.
			if(specialPtzlayout!=null && specialPtzlayout.getVisibility()==View.VISIBLE)
				tableJoystick.setVisibility(View.GONE);
			if(tableJoystick!=null && tableJoystick.getVisibility()==View.VISIBLE)
				specialPtzlayout.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * One try block covers every call. If any view is null, the calls after it are skipped and the
	 * error is swallowed.
	 */
	private void setRdsUiControl(boolean enabled)
	{
		try{
			btn1.setEnabled(enabled);
			btn2.setEnabled(enabled);
			btn3.setEnabled(enabled);
			btn4.setEnabled(enabled);
			btn5.setEnabled(enabled);
			btn6.setEnabled(enabled);
			btn7.setEnabled(enabled);
			btn8.setEnabled(enabled);
			btn9.setEnabled(enabled);
			btnosd.setEnabled(enabled);
			btnPlayback.setEnabled(enabled);
			btnRelay.setEnabled(enabled);
			btnstream.setEnabled(enabled);
			btnAudioS.setEnabled(enabled);
			btnstream.setEnabled(enabled);
			if( use_hw_decoder == 0 )
				textureView1.setEnabled(enabled);
			else
				imageView1.setEnabled(enabled);
		}
		catch(Exception e){
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every handler is created before any other setup, so later steps in onCreate can post to
		// them.
		handler = new MyHandler(this);
		PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
		streamHandle = new StreamHandler(this);
		waitingHandler = new WaitHandler(this);

		channelPickerFirstTime = true;
		Utility.deleteResumeFile(this);
		audio_check = 0;
		mic_check = 0;
		// This must run before any content view is set, so it stays ahead of setLayout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	 

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

		// The array is indexed by resolution code, and empty strings fill unused codes. For
		// example, index 9 is 720P and index 11 is 1080P.
		strRes = new String[]{ getString(R.string.TINY), getString(R.string.QCIF), getString(R.string.CIF), getString(R.string.HALF),
				 getString(R.string.D1), "","" ,"" ,"" ,getString(R.string._720P) ,"" ,getString(R.string._1080P) };
		// The array is indexed by encoder code: 2 is JPG, and 3 and 4 both map to MPEG.
		strEnc = new String[]{"", "", getString(R.string.JPG), getString(R.string.MPEG), getString(R.string.MPEG), "", "", ""};

		email_file.clear();
		geustureScanner = new GestureDetector(this);
		Intent intent = getIntent();
		channel_enable   =  intent.getIntExtra("channel_enable", 0);
		channel_picker   =  intent.getIntExtra("channel_picker", 0);
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric,
		// and nothing here catches it.
		cnt_channel      =  Integer.parseInt(intent.getStringExtra("cnt_channel"));
		use_hw_decoder   =  intent.getIntExtra("use_hw_decoder", 1);
		bLandscape = intent.getBooleanExtra("bLandScape",false);

        // This overrides the intent value, so every later branch on use_hw_decoder takes the
        // texture-view path.
        use_hw_decoder = 0;

		this.layerliveCtrl=new LayerLiveParser[1];
		this.parms = new JWebEyeParm[1];
		int i = 0;

		while(i<1){
			this.parms[i]  = new JWebEyeParm();
			this.parms[i].webeyeService = this;
			this.parms[i].bSSL             = intent.getBooleanExtra("bssluse", false);
			this.parms[i].alias            = intent.getStringExtra("add_alias");
			this.parms[i].username         = intent.getStringExtra("add_id");
			this.parms[i].password         = intent.getStringExtra("add_pw");
			// The same parse rule applies: a missing or non-numeric port aborts onCreate.
			this.parms[i].port             = Integer.parseInt(intent.getStringExtra("add_port"));
			this.parms[i].address          = intent.getStringExtra("add_ip");
			this.parms[i].win_dvr          = intent.getIntExtra("win_dvr", 0);
			this.parms[i].serial           = intent.getStringExtra("add_serial");
			this.parms[i].magicNum         = intent.getShortArrayExtra("add_magic");
			// Picker value 100 skips the playback streams. The class loader must be set so the
			// StreamInfo parcelables can be unmarshalled.
			if( this.channel_picker != 100 )
			{
				intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
				this.parms[i].playbackstream1  = intent.getParcelableExtra("playbackStream1");
				this.parms[i].playbackstream2  = intent.getParcelableExtra("playbackStream2");
			}

			// The loop runs once, for index 0. With cnt_channel 4, channelNum 1 gives
			// connectionNumber 1, ptz 5, playback 9 and control 11.
			this.parms[i].frameRate        = 2;
			this.parms[i].channelNum       = i+1;
			this.parms[i].monNum           = i+1;
			this.parms[i].requestMode      = 0;
			this.parms[i].cnt_channel      = this.cnt_channel;
			this.parms[i].connectionNumber = this.parms[i].channelNum;
			this.parms[i].ptz_connectionNumber = this.cnt_channel + this.parms[i].channelNum;
			this.parms[i].pb_connectionNumber = (this.cnt_channel*2)+1;
			this.parms[i].control_connectionNumber = (this.cnt_channel*2)+3;
			i++;
		}

		// channelNum is replaced only after the connection numbers were derived. Those numbers
		// therefore stay based on 1, whatever channel is requested.
		this.parms[0].channelNum = intent.getIntExtra("channelNum", 1);
		// The timer and task arrays are sized by cnt_channel, not by the single parms entry.
		this.mTimer = new Timer[this.cnt_channel];
		this.mTask  = new MyTimerTaskB_single[this.cnt_channel];

		//Layout setup
		division = 1;
		setLayout(30);
		myTV = (TextView)findViewById(R.id.text_montitle);


		statusBarHeight = getStatusBarHeight();
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();

		if (use_hw_decoder == 0) { /** Is software codec? */
			imageView1.setVisibility(View.GONE);
			videoLayout1.setVisibility(View.VISIBLE);
			// View sizes are known only after layout. The listener removes itself first, so the
			// sizing and texture setup run exactly once.
			videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener ( new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							int nOrientation = getResources().getConfiguration().orientation;
							// A landscape request forces landscape sizing even while the device is
							// still in portrait.
							if (bLandscape) {
								nOrientation = Configuration.ORIENTATION_LANDSCAPE;
								requestOrientationChange();
							}

							changeTextureViewSize(videoLayout1, nOrientation);
							setupTextureView();
						}
					});
		}

		// Only the WG_KPS package loads the extra status bitmaps and hides the single image view.
		// Every other package loads l2oading alone.
		if (Utility.this_pkname.equals("WG_KPS")) {
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text= BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
			cannot_use_text= BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			imgview_single = (ImageView)findViewById(R.id.imgviewsingle);
			imgview_single.setVisibility(View.GONE);
		} else {
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		}

		total_bottom_layer    = (LinearLayout)findViewById(R.id.total_bottom_layer);



		tableJoystick         = (LinearLayout)findViewById(R.id.single_ptz_layer);
		ptzrow1 = (TableRow)findViewById(R.id.ptzTrow1);
		ptzrow2 = (TableRow)findViewById(R.id.ptzTrow2);
		ptzrow3 = (TableRow)findViewById(R.id.ptzTrow3);
		ptztable = (TableLayout)findViewById(R.id.ptzTlayout);
		ptzTrow1_pantilt = (TableRow)findViewById(R.id.ptzTrow1_pantilt);
		ptzTrow2_pantilt = (TableRow)findViewById(R.id.ptzTrow2_pantilt);
		ptzTrow3_pantilt = (TableRow)findViewById(R.id.ptzTrow3_pantilt);
		ptzTlayoutPantilt = (TableLayout)findViewById(R.id.ptzTlayoutPantilt);

		btnLEFT = (ImageButton)findViewById(R.id.btnLEFT);
		btnUP = (ImageButton)findViewById(R.id.btnUP);
		btnRIGHT = (ImageButton)findViewById(R.id.btnRIGHT);
		btnDOWN			 	  = (ImageButton)findViewById(R.id.btnDOWN);
		btnUPLEFT			  = (ImageButton)findViewById(R.id.btnUPLEFT);
		btnUPRIGHT	  		  = (ImageButton)findViewById(R.id.btnUPRIGHT);
		btnDOWNLEFT				  = (ImageButton)findViewById(R.id.btnDOWNLEFT);
		btnDOWNRIGHT		  = (ImageButton)findViewById(R.id.btnDOWNRIGHT);

		btnPtz1					  = (Button)findViewById(R.id.btnPtz1);
		btnPtz2					  = (Button)findViewById(R.id.btnPtz2);
		btnPtz3					  = (Button)findViewById(R.id.btnPtz3);
		btnPtz4					  = (Button)findViewById(R.id.btnPtz4);
		btnPtzPopup			      = (Button)findViewById(R.id.btnPtzpopup);
		btnPtzPopup1 		      = (Button)findViewById(R.id.btnPtzCotl1);
		btnPtzPopup2 		      = (Button)findViewById(R.id.btnPtzCotl2);
		btnPtzZF   				  = (Button)findViewById(R.id.btnPtz_ZF);
		btnPtzPRESET   			  = (Button)findViewById(R.id.btnPtz_Preset);
		btnPtzAUX				  = (Button)findViewById(R.id.btnPtz_Aux);
		btnPtzCLOSE		          = (Button)findViewById(R.id.btnPtz_Close);
		txtzoom                   = (TextView)findViewById(R.id.btnPtz_text1);
		txtfocus                  = (TextView)findViewById(R.id.btnPtz_text2);

		// The middle PTZ row starts hidden, and the PTZ controls start in their closed state.
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout( false );

		specialPtzlayout      = (LinearLayout)findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);
		single_bottom_special_layer_top    = (LinearLayout)findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout)findViewById(R.id.single_bottom_special_layer_bottom);
		specialView1          = (TextView)findViewById(R.id.specialView1);
		specialView2          = (TextView)findViewById(R.id.specialView2);
		specialView3          = (TextView)findViewById(R.id.specialView3);
		specialView4          = (TextView)findViewById(R.id.specialView4);
		specialedit1          = (EditText)findViewById(R.id.specialedit1);
		specialedit2          = (EditText)findViewById(R.id.specialedit2);
		btnSpecialSet         = (Button)findViewById(R.id.btnSpecialSet);

		// A Korean locale joins the localized zoom and focus labels. Every other language shows
		// the fixed "Z/F".
		if (this.getResources().getConfiguration().locale.getLanguage().compareToIgnoreCase("ko") == 0)
			btnPtzZF.setText(getString(R.string.ptzCtrl_zoom) + getString(R.string.ptzCtrl_focus));
		else
		    btnPtzZF.setText("Z/F");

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

		if( sound_id == -1)
		{
			// The sound load runs off the main thread, and its id is written back to sound_id when
			// the load completes.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					sound_id = pool.load(ChannelPickerB_Single.this, R.raw.sound_camera, 1);
				}
			}).start();
		}

		// division is set to 4 right before the call, for picker values 1 and 100 only.
		if(channel_picker == 1 || channel_picker == 100) {	//레이아웃 형성 끝나고 카메라 요청
			division = 4;
			ChangeOneDivision( parms[0].channelNum);
		}

		// This is the starting time for measuring PTZ angle intervals.
		ptzAngleInterval_prev = System.currentTimeMillis();

		// This registers for process-wide lifecycle events, which arrive through onStateChanged.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		return;
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static class FailHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		FailHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);
			}
		}
	}

	/**
	 * This uses the same weak-reference pattern as FailHandler; stop messages arriving after
	 * collection are ignored.
	 */
	private static class PTZStopHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZStopHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStopMessage(msg);
			}
		}
	}
}
