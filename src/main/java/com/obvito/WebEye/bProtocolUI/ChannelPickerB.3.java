package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, LifecycleEventObserver, CustomViewActionInterface, SurfaceHolder.Callback {
	
	JWebEyeParm parm;
	private int channel_picker = 0;
	private boolean channelPickerFirstTime;
	private boolean p2pFirstTime;
	private int channel_enable = 0;
	public int service_channel = 0;
	
	private int[] signalFlag = null;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag = null;
	private int[] channelNumber = null;
	private int[] unAuthRightFlagCount = null;
	
	private int sound_id = -1;
	private boolean bLandscape = false;
	
	ChannelPickerB mypoint = this;
	Display display;
	private double display_width;
	private double display_height;
	public static ChannelPickerB myChannelPicker;
	
	private int channel_sequence;
	GridView myGV;
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	public long refresh_timer;
	public long textview_update_time;
	private int audio_check;
	private int mic_check;
	private int statusBarHeight;
	private boolean is_zoomed;
	
	private LinearLayout tableJoystick;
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
	
	private TableRow ptzrow1;
	private TableRow ptzrow2;
	private TableRow ptzrow3;
	private TableLayout ptztable;
	private TableRow ptzTrow1_pantilt;
	private TableRow ptzTrow2_pantilt;
	private TableRow ptzTrow3_pantilt;
	private TableLayout ptzTlayoutPantilt;
	private ImageButton btnLEFT;
	private ImageButton btnUP;
	private ImageButton btnRIGHT;
	private ImageButton btnDOWN;
	private ImageButton btnUPLEFT;
	private ImageButton btnUPRIGHT;
	private ImageButton btnDOWNLEFT;
	private ImageButton btnDOWNRIGHT;

	private Button btnPtz1;
	private Button btnPtz2;
	private Button btnPtz3;
	private Button btnPtz4;

	private Button btnPtzZF;	
	private Button btnPtzPopup;
	private Button btnPtzPopup1;
	private Button btnPtzPopup2;
	private Button btnPtzPRESET;
	private Button btnPtzAUX;
	private Button btnPtzCLOSE;
	private TextView txtzoom;
	private TextView txtfocus;
	private long ptzAngleInterval_prev;
	private LinearLayout singleBottomBar;
	private LinearLayout singleHeaderBar;
	private LinearLayout singleTailBar;

	private LinearLayout gridLayout;
	
	private ImageButton btn1,btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	private TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;
	private LinearLayout buttonLayout1, buttonLayout2, buttonLayout3,buttonLayout4, buttonLayout5, buttonLayout6, buttonLayout7,buttonLayout8, buttonLayout9;
	
	private Button btnPlayback;
	private Button btnstream;	
	private Button btnRelay;
	private int stream_num;
	private String StreamStr;
	private String RelayStr;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;
	
	Button btnList;
	private Button btnDivisionMenu;
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	private Button btnAi;
		
	int cnt_channel;	
	int cur_div_index = 1;
	int cnt_channel_onepage = 0;	

	String mDivisionText;
	private GestureDetector myGestDetector;
	
	private static int nVideoout = 0;

	SurfaceHolder holder;
	SurfaceView imageView;
	public Surface[] arySurface;
	
	private Handler waitingHandler;

	TextView myTV;
	
	private Timer[] mTimer;
	private MyTimerTaskB[] mTask;

	private int PTZmode;
	private Queue relayCmdQueue;

	private FrameLayout[] hwVideolayout;
	private LinearLayout hwParent;
	private ImageView imgview_single;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	private LinearLayout aiScroll_layout;
	private ImageView aiLeft_arrow;
	private ImageView aiRight_arrow;
	private AiOverlayDetect aiBindingBoxView;
	private AiOverlayScroll aiOverlay_scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handlers are created before anything below that may post to them.
		PTZStarthandler = new PTZStartHandler(this);
		connectionfailhandler = new FailHandler(this);
		handlerptz = new PTZHandler(this);
		streamHandle = new StreamHandler(this);
		handler =  new MyHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		waitingHandler = new WaitHandler(this);
		
		channelPickerFirstTime = true;
		p2pFirstTime = true;
		audio_check = 0;
		mic_check = 0;
		stream_num = -1;
		
		// Both buttons show the loading text until stream and relay information replace it.
		StreamStr = getString(R.string.loading);		
		RelayStr = getString(R.string.loading);		
		
		parm = new JWebEyeParm();
		parm.webeyeService = this;
		parm.monNum = 1;

		if(relayCmdQueue == null) {
			relayCmdQueue = new LinkedList();
		}

		// Observes the system auto-rotate setting, including its descendant URIs, so orientation
		// follows changes to it.
		getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, rotationObserver);
		
		Intent intent = getIntent();
		int startFlag = intent.getIntExtra("startFlag", 0);
		if(startFlag == 1) {
			int resume_unit = intent.getIntExtra("resume_unit", 0);
			if(resume_unit == 1)
			{
				// The newer saved format is tried first and the older one is the fallback. The
				// restored object replaces the one built above.
				parm = Utility.readFromFile2(this);
				if (parm == null) {
					parm = Utility.readFromFile(this);
				}

				cnt_channel = parm.cnt_channel;
				channel_enable = intent.getIntExtra("channel_enable", 0);
				service_channel = intent.getIntExtra("service_channel", 0);
				parm.bSSL = intent.getBooleanExtra("bssluse", false);
			}
			else {
				// These extras must be present and numeric; Integer.parseInt throws
				// NumberFormatException on a null or non-numeric string.
				cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
				parm.cnt_channel = cnt_channel;
				parm.alias = intent.getStringExtra("add_alias");
				parm.username = intent.getStringExtra("add_id");
				parm.password = intent.getStringExtra("add_pw");
				parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
				parm.address = intent.getStringExtra("add_ip");
				parm.win_dvr = intent.getIntExtra("win_dvr", 0);
				parm.serial = intent.getStringExtra("add_serial");
				parm.magicNum = intent.getShortArrayExtra("add_magic");
				channel_enable = intent.getIntExtra("channel_enable", 0);
				service_channel = intent.getIntExtra("service_channel", 0);
				parm.service_channel = service_channel;
				parm.bSSL = intent.getBooleanExtra("bssluse", false);
				
				// Only a new connection reads channel_picker, with a default of 1; a resumed unit
				// keeps 0.
				channel_picker = intent.getIntExtra("channel_picker", 1);
			}
		}
		
		//support channel enable
		signalFlag = new int[128];
		cannotUseFlag = new int[128];
		disabledFlag = new int[128];
		unAuthRightFlagCount = new int[128];
		for(int i=0;i<128;i++){
			signalFlag[i] = 1;
			cannotUseFlag[i] = 0;
			disabledFlag[i] = 0;
			unAuthRightFlagCount[i] = 0;
		}
				
		channelNumber = new int[128];
				
		// The division size is static and set only while it is still zero, so a division chosen
		// earlier carries over to later instances of this screen.
		if( Controller.current_channel_count == 0 ) {
			Controller.current_channel_count = cnt_channel;
			SetChannelNumbers(1,Controller.current_channel_count);
		}
		
		// requestWindowFeature must come before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The static reference is published before the layout is inflated.
		myChannelPicker = this;
		setContentView(R.layout.channel_picker_b);
		
		statusBarHeight =getStatusBarHeight();
		
		//single mode
		singleBottomBar =(LinearLayout)findViewById(R.id.single_bottom_layer);
		singleBottomBar.setVisibility(View.GONE);
		specialPtzlayout =(LinearLayout)findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);

		single_bottom_special_layer_top = (LinearLayout)findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout)findViewById(R.id.single_bottom_special_layer_bottom);

		specialView1 = (TextView)findViewById(R.id.specialView1);
		specialView2 = (TextView)findViewById(R.id.specialView2);
		specialView3 = (TextView)findViewById(R.id.specialView3);
		specialView4 = (TextView)findViewById(R.id.specialView4);
		specialedit1 = (EditText)findViewById(R.id.specialedit1);
		specialedit2 = (EditText)findViewById(R.id.specialedit2);
		btnSpecialSet = (Button)findViewById(R.id.btnSpecialSet);

		singleTailBar =(LinearLayout)findViewById(R.id.ChannelPickerTail);
		singleTailBar.setVisibility(View.VISIBLE);
		singleHeaderBar =(LinearLayout)findViewById(R.id.ChannelPickerHeader);
		singleHeaderBar.setVisibility(View.VISIBLE);

		hwParent = (LinearLayout)findViewById(R.id.parent_video);
		hwParent.setVisibility(View.GONE);
		
		gridLayout =(LinearLayout)findViewById(R.id.grid_layout);
		gridLayout.setVisibility(View.GONE);
		
		buttonLayout1 = (LinearLayout)findViewById(R.id.button_layout1);
		buttonLayout2 = (LinearLayout)findViewById(R.id.button_layout2);
		buttonLayout3 = (LinearLayout)findViewById(R.id.button_layout3);
		buttonLayout4 = (LinearLayout)findViewById(R.id.button_layout4);
		buttonLayout5 = (LinearLayout)findViewById(R.id.button_layout5);
		buttonLayout6 = (LinearLayout)findViewById(R.id.button_layout6);
		buttonLayout7 = (LinearLayout)findViewById(R.id.button_layout7);
		buttonLayout8 = (LinearLayout)findViewById(R.id.button_layout8);
		buttonLayout9 = (LinearLayout)findViewById(R.id.button_layout9);
		
		btn1 = (ImageButton)findViewById(R.id.Button01);
		btn2 = (ImageButton)findViewById(R.id.Button02);
		btn3 = (ImageButton)findViewById(R.id.Button03);
		btn4 = (ImageButton)findViewById(R.id.Button04);
		btn5 = (ImageButton)findViewById(R.id.Button05);
		btn6 = (ImageButton)findViewById(R.id.Button06);
		btn7 = (ImageButton)findViewById(R.id.Button07);
		btn8 = (ImageButton)findViewById(R.id.Button08);
		btn9 = (ImageButton)findViewById(R.id.Button09);
		
		text1 = (TextView)findViewById(R.id.textView01);
		text2 = (TextView)findViewById(R.id.textView02);
		text3 = (TextView)findViewById(R.id.textView03);
		text4 = (TextView)findViewById(R.id.textView04);
		text5 = (TextView)findViewById(R.id.textView05);
		text6 = (TextView)findViewById(R.id.textView06);
		text7 = (TextView)findViewById(R.id.textView07);
		text8 = (TextView)findViewById(R.id.textView08);
		text9 = (TextView)findViewById(R.id.textView09);
		
		btnPlayback =(Button)findViewById(R.id.btnPlayback);
		
		btnstream = (Button)findViewById(R.id.btnstream);
		
		btnAudioL =(ImageButton)findViewById(R.id.btnAudioL);
	    btnAudioS =(ImageButton)findViewById(R.id.btnAudioS);

		btnRelay = (Button)findViewById(R.id.btnCol5);
		btnRelay.setText(RelayStr);
		btnRelay.setEnabled(false);
		
		btnDivisionMenu =(Button)findViewById(R.id.btnDivision);
		btnCol1 = (ImageButton)findViewById(R.id.btnCol1);
		btnCol2 = (ImageButton)findViewById(R.id.btnCol2);
		btnCol3 = (ImageButton)findViewById(R.id.btnCol3);
		btnCol4 = (ImageButton)findViewById(R.id.btnCol4);
		
		// The service channel uses the four division buttons in place of the division menu.
		if( service_channel == 1 ) {
			btnDivisionMenu.setVisibility(View.GONE);
			btnCol1.setImageResource(R.drawable.dis_one);
			btnCol2.setImageResource(R.drawable.dis_four);
			btnCol3.setImageResource(R.drawable.dis_nine);
			btnCol4.setImageResource(R.drawable.dis_sixteen);
			btnCol1.setVisibility(View.VISIBLE);
			btnCol2.setVisibility(View.VISIBLE);
			btnCol3.setVisibility(View.VISIBLE);
			btnCol4.setVisibility(View.VISIBLE);
			
			InitializeDivisionMenu();
		}

		myGV = (GridView) findViewById(R.id.channel_picker);
		
		imageView = (SurfaceView)findViewById(R.id.imageServiceChannel);
		holder = imageView.getHolder();
		holder.addCallback(this);
		
		// AI bounding box overlay
		aiBindingBoxView = (AiOverlayDetect)findViewById(R.id.aiOverlayView);
		// AI button
		btnAi = (Button)findViewById(R.id.btnAi);
		initializeAiMenu();
		
		// scrollable strip of AI overlay boxes
		aiScroll_layout = (LinearLayout)findViewById(R.id.scroll_layout);
		aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
		aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
		aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
		aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// This runs once, after the first layout. The scroll limit is the content width
				// minus the visible width, so 900 px of content in a 600 px view gives 300.
				aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
				setAiScroll(0);
			}
		});

		// Returning false lets the scroll view still handle the touch after the scroll state is
		// reset.
		aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setAiScroll(0);
				return false;
			}
		});

		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();
		nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);
		
		if( service_channel == 1 ) {
			gridLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// The parser is created only once per activity, even if this code runs again.
			if(layerliveCtrlService == null) {
				layerliveCtrlService = new LayerLiveParser(parm, 1, this);
			}
			// One timer and one task slot per channel.
			mTimer = new Timer[cnt_channel];


			mTask = new MyTimerTaskB[cnt_channel];
			
			// The label is the channel count per division followed by one fixed character.
			mDivisionText = String.format("%d %s", Controller.current_channel_count, Character.toString((char) 65));
			cur_div_index = 1;
			
			myGestDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
				private static final int SWIPE_MIN_DISTANCE = 120;
				private static final int SWIPE_MAX_OFF_PATH = 250;
				private static final int SWIPE_THRESHOLD_VELOCITY = 200;
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					Log.d("WebEye_ActChannelPicker_B", "onFling");
					try {
						// A fling counts only if it drifts less than 250 px vertically and covers
						// more than 120 px horizontally at more than 200 px/s.
						if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;
						if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							// Paging works only in PTZ mode 3 and only while the view is not
							// zoomed.
							if(PTZmode == 3 && !is_zoomed)
							{
								cur_div_index = cur_div_index + 1;
								int div_row_count = 0;
								// Page count is the ceiling of cnt_channel over the channels per
								// page, so 16 channels at 4 per page give 4 pages and 10 channels
								// at 4 per page give 3. Swiping past the last page wraps back to
								// page 1.
								if( (cnt_channel%Controller.current_channel_count) == 0 )
									div_row_count = cnt_channel/Controller.current_channel_count;
								else
									div_row_count = (cnt_channel/Controller.current_channel_count)+1;

								if( cur_div_index > div_row_count )
									cur_div_index = 1;
								Log.i("WebEye_ActChannelPicker_B", "cur_div_index = " + cur_div_index);
								
								// When the division shows every channel there is only one page, so
								// the index moves but nothing is redrawn.
								if( Controller.current_channel_count != cnt_channel ) {
									ChangeDivision( cur_div_index, Controller.current_channel_count );
								}							
								closeStreamMenu();						
							}
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if( PTZmode == 3 && !is_zoomed ) {
								cur_div_index = cur_div_index - 1;
								
								// Swiping back from page 1 wraps to the last page, using the same
								// ceiling count as the forward swipe.
								if( cur_div_index < 1 ) {
									int div_row_count = 0;
									if( (cnt_channel%Controller.current_channel_count) == 0 )
										div_row_count = cnt_channel/Controller.current_channel_count;
									else
										div_row_count = (cnt_channel/Controller.current_channel_count)+1;
									
									cur_div_index = div_row_count;
								}
								
								Log.i("WebEye_ActChannelPicker_B", "cur_div_index = " + cur_div_index);
								
								if( Controller.current_channel_count != cnt_channel ) {
								   ChangeDivision( cur_div_index, Controller.current_channel_count );
								}									
								closeStreamMenu();
							}
						}
					} catch ( Exception e ) {
					}
					// Always returns false, so the fling is never reported as consumed.
					return false;
				}
			});
		} else {
			// Hardware decoding with texture views is used only when the saved setting is 0 (the
			// default is 1) and there is more than one channel.
			if( SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1) == 0 && cnt_channel != 1) {
				bUseTextureView = true;
				bUseHWDecode = true;
			}
			imageView.setVisibility(View.GONE);
			setupGridView();

			// hw decoding enabled
			if (bUseTextureView == true) {
				gridLayout.setVisibility(View.GONE);
				hwParent.setVisibility(View.VISIBLE);
				// The array size comes from cnt_channel_onepage as it stands after setupGridView,
				// so keep setupGridView ahead of this line.
				arySurface = new Surface[cnt_channel_onepage];
				initHwLayout();
				// Texture views are sized once the first cell has been measured. The listener
				// removes itself so this runs only once, and a pending landscape request forces
				// the landscape size.
				hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int orientation = getResources().getConfiguration().orientation;
						if (bLandscape == true) {
							orientation = Configuration.ORIENTATION_LANDSCAPE;
							requestOrientationChange();
						}
						changeTextureViewSize(orientation);
					}
				});
				setupTextureView();
				setupBottomButtonLayout();
			} else {
				// hw decoding disabled
				hwParent.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				btnDivisionMenu.setVisibility(View.GONE);
				btnCol1.setVisibility(View.VISIBLE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
			}
		}
			
		myTV = (TextView)findViewById(R.id.text_dvrtitle);
		
		String title = parm.alias;
		// In grid mode with more channels than fit on a page, the title shows the first page's
		// range; 16 channels at 9 per page give "(1-9)".
		if(cnt_channel > cnt_channel_onepage && service_channel == 0){
			title = title + " " + getString(R.string.Channel_) + " (1-" + cnt_channel_onepage + ")";
		}
		myTV.setText(title);
		
		String str = getResources().getConfiguration().locale.getLanguage();
		
		// The WG_KPS build uses its own images and sets up the hardware layout again when hardware
		// decoding is on.
		if(Utility.this_pkname.equals("WG_KPS")){
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);	
			cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			if (bUseHWDecode) {
				initHwLayout();
			} else {
				imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
				imgview_single.setVisibility(View.GONE);
			}

		}else{
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
			
			// The overlay images follow the device language: Korean, Japanese, or English for
			// every other language.
			if (str.compareToIgnoreCase("ko") == 0) {
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kor);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kor);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kor);
			}
			else if (str.compareToIgnoreCase("ja") == 0) {
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_jp);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_jp);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_jp);
			}
			else {
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_eng);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_eng);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_eng);
			}
		}
		
		parm.channelNum = 1;//select channel
		
		channel_sequence = 1;
		
		if(startFlag == 1){
			// magicNum can be null, so the null test must stay ahead of the index, and the array
			// needs at least two entries.
			if(parm.magicNum != null && parm.magicNum[1] == 16) {
				Button btnLog = (Button)findViewById(R.id.btnlog);
				btnLog.setText(R.string.LOG);
				btnLog.setTextColor(getResources().getColor(R.color.light_gray));
				btnLog.setClickable(false);
			}

			// The WG_MARTEYE build hides the log button.
			if(Utility.this_pkname.equals("WG_MARTEYE")){
				Button btnLog = (Button)findViewById(R.id.btnlog);
				btnLog.setVisibility(View.GONE);
			}
		}
		
		btnList = (Button)findViewById(R.id.btnToOriginalView);
		if(channel_picker == 100){
			btnList.setText("<<");
		}

		refresh_timer = System.currentTimeMillis();
		textview_update_time = System.currentTimeMillis();
		
		
		// load the camera shutter sound
		if(sound_id==-1)
		{
			new Thread(new Runnable() {
				public void run() {
					sound_id = pool.load(ChannelPickerB.this, R.raw.sound_camera, 1);
				}
			}).start();
		}
		
		tableJoystick =(LinearLayout)findViewById(R.id.single_ptz_layer);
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
		
		// Row 2 of the PTZ table starts hidden.
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout(false);
		
		// Korean shows the zoom and focus labels joined; every other language uses "Z/F".
		if (str.compareToIgnoreCase("ko") == 0) {
			btnPtzZF.setText(getString(R.string.ptzCtrl_zoom)+getString(R.string.ptzCtrl_focus));
		} else {
			btnPtzZF.setText("Z/F");
		}
		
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
		// -1 is Activity.RESULT_OK. With no start flag the screen sets its result and then
		// triggers the list button's handler.
		if( startFlag == 0 ) {
			setResult(-1);		
			btnList.callOnClick();
		}
		
		if(startFlag == 1){
			// The scaled loading image exists only when startFlag is 1; otherwise it stays null.
			scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
		}
		// The stream index and the live resolution start from the same saved setting, which
		// defaults to 0.
		stream_num = nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
		ptzAngleInterval_prev = System.currentTimeMillis();
		
		composeLoadingProgress();
		composeLoadingFailedDialog();
		
		// The activity observes process lifecycle events. It is registered last, once every field
		// above has been set.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}
	
}
