package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface {
	public static ChannelPicker_MartEye myChannelPicker = null;
	
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	String mDivText = "";
	String mTimeText = "";
	private Handler connectionfailhandler;
	private Handler streamHandle;
	private Handler handler;
	ChannelPicker_MartEye mypoint = this;
	/**
	 * A single static SoundPool is shared by every instance and plays one stream at a time.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int sound_id = -1;
	private static int nVideoout = 0;
	private LinearLayout headerParentlayout;
	private LinearLayout hwParent;
	private Button btnPlayback;
	ConfigThread config;
	private Button btnstream;
	private Button btnRelay;
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	private int layout_mode;
	private int stream_num;
	private String StreamStr;
	private String RelayStr;
	private boolean bMaximum;

	private int maxDivIndex;
	private int curDivIndex;
	private int hw_maxOnepageCount;  // 한화면에 출력할 채널 갯수
	private int hw_currOnepageCount;
	private int hw_columnCount;
	private int hw_rowCount;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	
	private boolean bUseTextureView; 
	private boolean bUseHWDecode;
	private int nLiveResolution;
	
    private int realDeviceWidth;
    private int realDeviceHeight;
    
	private FrameLayout hwVideolayout[];
	private FrameLayout hwVideoParentlayout[];

	private TextureView hwVideoView[];
	public VideoViewManager videoView[];
	
	private TextView hwVideoChText[];
	private ImageView hwVideoimageView[];
	Rect src;
	Rect dst;
	
	private android.view.GestureDetector myGestDetector;

	private boolean bLandscape = false;

    private LinearLayout singleBottomBar; 
    private LinearLayout singleHeaderBar;
    private LinearLayout singleHeaderBar2;
    private LinearLayout singleTailBar;

	Display display;
	DisplayMetrics displayMetrics;
	
	JWebEyeParm parm;
	public JWebEyeParm[] eachParm;
	public MonitorNetCtrl[] MonCtrl;

	int cnt_channel; // 채널 갯수
	private int channel_enable; // 채널 활성화 유무 (비트)

	private int channel_picker;
	private int single_channel; // 단일 채널로 확대 되어 있냐.
	private boolean single_load; // 처음 단일 채널로 나왓을때 카메라 할당되서 셋팅 끝냇능지 아닌지.

	private int signalFlag[]; // 비디오 신호 받앗는지.
	private int cannotUseFlag[]; // 스위칭한 채널에 지원하지 않는 모델이 있을때 그 모델에 대한 플래그 using the swtiched channel is not support Model Number
	private int disabledFlag[]; // 그자리에 채널은 있지만 널 처리 해야할때 셋팅한다.  disabled channel Flag
	private int channelNumber[]; // 채널번호
	private int unAuthRightFlagCount[]; // No Authority Message count	

	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	
	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;

	// threads
	private MyTimerTask_MartEye[] mTask;
	private Timer[] mTimer;
	
	private ContentObserver rotationObserver;
	private Queue relayCmdQueue;
	
	TextView divText;
	TextView timeText, myTV;

	private int current_channel_number; // 전체모드 일때 현재 선택된 채널의 채널번호

	public long refresh_timer,textview_update_time;

	/**
	 * Static handlers hold the activity only through a WeakReference, so queued messages do not
	 * keep a finished activity in memory. Messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPicker_MartEye> mActivity;

		MyHandler(ChannelPicker_MartEye activity) {
			mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker_MartEye activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(mMsg);
			}
		}
	}

	private static class StreamHandler extends Handler {
		private final WeakReference<ChannelPicker_MartEye> mActivity;

		StreamHandler(ChannelPicker_MartEye activity) {
			mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker_MartEye activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(mMsg);
			}
		}
	}

	private static class FailHandler extends Handler {
		private final WeakReference<ChannelPicker_MartEye> mActivity;

		FailHandler(ChannelPicker_MartEye activity) {
			mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker_MartEye activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(mMsg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		JWebEyeParm fakeParm; // 채널 갯수 받아오기 위해서 임시로 만든 파람
		
		connectionfailhandler = new FailHandler(ChannelPicker_MartEye.this);
		streamHandle = new StreamHandler(ChannelPicker_MartEye.this);
        handler = new MyHandler(ChannelPicker_MartEye.this);

        stream_num  = -1;
        StreamStr   = this.getString(R.string.loading);
        RelayStr   = this.getString(R.string.loading);
        
		parm = new JWebEyeParm();
		parm.webeyeService = ChannelPicker_MartEye.this;
		parm.monNum = 1;
		
		if (relayCmdQueue == null)
			relayCmdQueue = new LinkedList();
		
		// Registered with notifyForDescendants true for the system auto-rotate setting.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

		Intent oi = getIntent();
		int start_flag = oi.getIntExtra("startFlag", 0);
		if (start_flag == 1) {
		    int resume_unit = oi.getIntExtra("resume_unit", 0);	    
		    if (resume_unit == 1) {
		    	// Resume path: parameters come from the saved file, trying readFromFile2 first and
		    	// falling back to readFromFile. The channel count comes from that file, not from
		    	// the intent.
		    	fakeParm = Utility.readFromFile2(this);
		    	if(fakeParm == null) 
		    		fakeParm = Utility.readFromFile(this);
		    	parm = fakeParm;
		    	
			    cnt_channel = parm.cnt_channel;			    
			    channel_enable = oi.getIntExtra("channel_enable", 0);
			    parm.bSSL = oi.getBooleanExtra("bssluse", false);
		    }else {
			    // cnt_channel and add_port must be numeric strings. Integer.parseInt throws
			    // NumberFormatException on null or non-numeric extras.
			    parm.cnt_channel = cnt_channel = Integer.parseInt(oi.getStringExtra("cnt_channel"));
			    parm.alias = oi.getStringExtra("add_alias");
			    parm.username = oi.getStringExtra("add_id");
			    parm.password = oi.getStringExtra("add_pw");
			    parm.port = Integer.parseInt(oi.getStringExtra("add_port"));
			    parm.address = oi.getStringExtra("add_ip");
			    parm.win_dvr = oi.getIntExtra("win_dvr", 0);
			    parm.serial = oi.getStringExtra("add_serial");
			    parm.magicNum = oi.getShortArrayExtra("add_magic");    
			    channel_enable = oi.getIntExtra("channel_enable", 0);
			    parm.bSSL = oi.getBooleanExtra("bssluse", false);
			    channel_picker = oi.getIntExtra("channel_picker", 1);
		    }
		}

		// Per-channel state is sized for at most 128 cameras. signalFlag starts at 1 for every
		// slot; the other flags start at 0.
		signalFlag = new int[128]; // max camera count is 128.
		cannotUseFlag = new int[128];
		disabledFlag = new int[128];
		unAuthRightFlagCount = new int[128];
		for (int i = 0; i < 128; i++) {
			signalFlag[i] = 1;
			cannotUseFlag[i] = 0;
			disabledFlag[i] = 0;
			unAuthRightFlagCount[i] = 0;
		}
		
		channelNumber = new int[128]; // max camera count is 128.

		// Must stay before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myChannelPicker = this;

		setContentView(R.layout.channel_picker_marteye);

		singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
		singleTailBar.setVisibility(View.VISIBLE);
		
		singleHeaderBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
		singleHeaderBar.setVisibility(View.VISIBLE);	
		singleHeaderBar2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);
		singleHeaderBar2.setVisibility(View.VISIBLE);

		headerParentlayout = (LinearLayout)findViewById(R.id.headerParentlayout);
		headerParentlayout.setVisibility(View.VISIBLE);

		hwParent = (LinearLayout) findViewById(R.id.parent_video);
		hwParent.setVisibility(View.GONE);

		btnPlayback = (Button) findViewById(R.id.btnPlayback);
		
		btnstream     = (Button) findViewById(R.id.btnstream);
		
		btnRelay = (Button) findViewById(R.id.btnCol5);
		btnRelay.setText(RelayStr);
		btnRelay.setEnabled(false);
		btnRelay.setVisibility(View.GONE);

		btnCol1 = (ImageButton) findViewById(R.id.btnCol1);

		btnCol2 = (ImageButton) findViewById(R.id.btnCol2);

		btnCol3 = (ImageButton) findViewById(R.id.btnCol3);

		btnCol4 = (ImageButton) findViewById(R.id.btnCol4);

		if (config != null) {
			config = null;
		}
		if (start_flag == 1) {
			config = new ConfigThread();
			config.start();
		}

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();
		
        ///// device resolution
        displayMetrics = new DisplayMetrics();
        // getRealMetrics includes the area under the system bars, unlike display.getWidth() and
        // getHeight() above.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);        
        realDeviceWidth = displayMetrics.widthPixels;
        realDeviceHeight =  displayMetrics.heightPixels;
		nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);	

		int nIndependDecode = SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1);		
		// The TextureView and hardware-decoding path is used only when HW_DECODING_SETTING is 0
		// and there is more than one channel. The default of 1 keeps software decoding.
		if(nIndependDecode == 0 && cnt_channel != 1){
			bUseTextureView = true;
			bUseHWDecode = true;
		}

		setupGridView();
		
		if(bUseTextureView == true){
			hwParent.setVisibility(View.VISIBLE);

			initHwLayout();
			
			// 첫 레이아웃이 끝난 뒤 화면 방향에 맞춰 TextureView 크기 조정
            hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()  {
                	
                	hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);

                	int orientation = getResources().getConfiguration().orientation;
                	
                	if(bLandscape){
                		orientation = Configuration.ORIENTATION_LANDSCAPE;
                		requestOrientationChange();
                	}
                	
                    changeTextureViewSize(orientation);
                }
            });

            setupTextureView();
		}
		else{
			hwParent.setVisibility(View.GONE);
			
			btnCol1.setVisibility(View.VISIBLE);
    		btnCol2.setVisibility(View.VISIBLE);
    		btnCol3.setVisibility(View.VISIBLE);
    		btnCol4.setVisibility(View.VISIBLE);
		}

		myTV = (TextView) findViewById(R.id.text_dvrtitle);
		String alias = parm.alias;
		myTV.setText(alias);

		divText = (TextView) findViewById(R.id.text_divText);
		timeText = (TextView) findViewById(R.id.text_timeText);

		mDivText = "";
		mTimeText = "";

		String language = this.getResources().getConfiguration().locale
				.getLanguage();
		l2oading = BitmapFactory.decodeResource(getResources(),
				R.drawable.action_unit_enable);


		// Overlay bitmaps follow the UI language: Korean, Japanese, otherwise English.
		if (language.compareToIgnoreCase("ko") == 0) { // 한국
															// Korean

			novideo_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.novideo_kor);
			cannot_use_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.cannot_use_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(),
					R.drawable.disabled_kor);
		} else if (language.compareToIgnoreCase("ja") == 0) { // 일본
																// Jap
			novideo_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.novideo_jp);
			cannot_use_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.cannot_use_jp);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(),
					R.drawable.disabled_jp);
		} else {

			novideo_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.novideo_eng);
			cannot_use_text = BitmapFactory.decodeResource(getResources(),
					R.drawable.cannot_use_eng);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(),
					R.drawable.disabled_eng);

		}

		parm.channelNum = 1;
		channel_sequence = 1;
		
	    // The LOG button is greyed and made unclickable when the second magicNum entry equals 16.
	    // magicNum must then hold at least two entries.
	    if(start_flag == 1 && parm.magicNum != null){
	    	if(parm.magicNum[1] == 16){
	    		Button LogBtn = (Button) findViewById(R.id.btnlog);
	    		LogBtn.setText(R.string.LOG);
	    		LogBtn.setTextColor(getResources().getColor(R.color.light_gray));
	    		LogBtn.setClickable(false);
	        }
	    }
     
		btnList = (Button) findViewById(R.id.btnToOriginalView);
		if (channel_picker == 100)
			btnList.setText("<<");

	   refresh_timer = System.currentTimeMillis();
	   textview_update_time = System.currentTimeMillis(); // 텍스트 업데이트 타임 처리


	   if (sound_id == -1) {
		    // The sound is loaded off the UI thread. sound_id stays -1 until pool.load returns.
		    new Thread(new Runnable(){
				@Override
				public void run() {
					sound_id = pool.load(ChannelPicker_MartEye.this, R.raw.sound_camera, 1);
				}
		    }).start();
		}

		// Without startFlag 1 the activity reports RESULT_OK and immediately runs the list
		// button's action.
		if (start_flag == 0) {

			setResult(RESULT_OK);
			btnList.callOnClick();
		}

		// The 320x240 scaled loading bitmap exists only when the activity was started with
		// connection data.
		if (start_flag == 1)
			scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240,
					false);
		
        nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
		// The -1 set at the start is replaced here by the saved live-resolution choice, default 0.
		stream_num = nLiveResolution;
		
	}

	private void setupGridView() {		
		if(bUseHWDecode){
			
			// With hardware decoding, at most 16 channels are connected per page. Smaller systems
			// connect all their channels.
			if(cnt_channel > 16 && cnt_channel <= 36){
				cnt_channel_onepage = 16;
			}else if(cnt_channel > 36){
				cnt_channel_onepage = 16;
			}else{
				cnt_channel_onepage = cnt_channel;
			}
			
			hw_columnCount = 4;		// 4분할
			hw_rowCount = 4;			// 4분할
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			
			hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
			hwVideolayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoView = new TextureView[hw_maxOnepageCount];
			hwVideoimageView = new ImageView[hw_maxOnepageCount];
			hwVideoChText = new TextView[hw_maxOnepageCount];
			videoView = new VideoViewManager[hw_maxOnepageCount];

			// 화면 방향에 따라 분할 설정
	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	hw_columnCount = 2;		// 2분할
	        	hw_rowCount = 4;			// 4분할
	        			
	        }else{
	        	if(cnt_channel <= 4){
		        	hw_columnCount = 2;		// 2분할
		        	hw_rowCount = 2;			// 2분할
	        	}else if(cnt_channel > 4 && cnt_channel <= 9){
	        		hw_columnCount = 3;		// 3분할
		        	hw_rowCount = 3;			// 3분할
	        	}else{
	        		hw_columnCount = 4;		// 4분할
	        		hw_rowCount = 4;			// 4분할
	        	}
	        }
	        
			hw_currOnepageCount = hw_columnCount * hw_rowCount;	// 설정한 화면구성 카운트
			
			// maxDivIndex is the page count, rounded up. 20 channels on a 4x4 page give 2 pages,
			// and 32 channels also give 2.
			int remainCount = cnt_channel % hw_currOnepageCount;
			if(cnt_channel <= hw_currOnepageCount){
				maxDivIndex = 1;
			}
			else if(remainCount > 0){
				maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
			}
			else{
				maxDivIndex = cnt_channel / hw_currOnepageCount;
			}
			
			curDivIndex = 0;
		}
			
		// MonCtrl, mTimer and mTask are sized by cnt_channel_onepage, while eachParm covers every
		// channel. Only the first cnt_channel_onepage channels get a MonitorNetCtrl here.
		MonCtrl = new MonitorNetCtrl[cnt_channel_onepage];
		eachParm = new JWebEyeParm[cnt_channel];
		single_channel = 0;
		
		mTimer = new Timer[cnt_channel_onepage];
		mTask = new MyTimerTask_MartEye[cnt_channel_onepage];
		
		// 채널별 파라미터를 하나씩 만드는 부분
		for (int i = 0; i < cnt_channel; i++) {
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			// channelNum is 1-based. Each copy points to the same magicNum array as parm.
			eachParm[i].channelNum = i + 1;
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;
			eachParm[i].frameRate = 1;
			eachParm[i].setEncType(3);
			eachParm[i].webeyeService = this;
			eachParm[i].bSSL = parm.bSSL;
			
			if(i < cnt_channel_onepage){
				MonCtrl[i] = new MonitorNetCtrl(eachParm[i], this);
				MonCtrl[i].isChannelPicker = true;
				mTimer[i] = null;
				mTask[i] = null;
			}
		}
	}

	private int channel_sequence;

	//////////////////////////////////////////////////////////////////////////////////////////
	//Single Channel
	//

	Button btnList;
	private double display_width;
	private double display_height;
	private double img_width = 0;
	private double img_height = 0;
	private double img_x = 0;
	private double img_y = 0;

	private double x_pos = 0;
	private double y_pos = 0;
	private double distance = 0;
	private long startMSec;
	private int dZoom_mode;
	private int dZoom_fling;
	
	private Bitmap displayimage = null;
	private float startX, startY;
	private boolean is_zoomed = false;
	private boolean dZoom_useable;
	private boolean dZoom_Novideo;

	/**
	 * This does nothing when the requested layout is already active. 33 hides all bars for a
	 * single view; 30 shows them for the grid.
	 */
	private void setLayout(int layout) {
		
		if(layout_mode != layout){  

			int orientation = getResources().getConfiguration().orientation;

			switch(layout){			
			case 33 : // single view
			{
				singleBottomBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				singleHeaderBar2.setVisibility(View.GONE);
				singleTailBar.setVisibility(View.GONE);
			}break;						
			case 30 : // grid view
			{
				singleBottomBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
				singleHeaderBar2.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
                btnstream.setVisibility(View.VISIBLE);
				btnPlayback.setVisibility(View.VISIBLE);
				if(single_channel == 1){
					int check_cnt = 0;
					// Turns the absolute channel number into an index on the current page. With 16
					// per page, channel 20 on page 1 gives 4.
					if(cur_page > 0)
						check_cnt = current_channel_number - (cur_page * cnt_channel_onepage);
					else
						check_cnt = current_channel_number;

					
					if(check_cnt < cnt_channel_onepage){
					}
				}
			}break;
			}
			layout_mode = layout;		
		}
	}

	/**
	 * bForce always returns to the grid. Otherwise each call toggles between the single and grid
	 * views.
	 */
	public void MaximumWindow(boolean bForce){
		if(bForce == false){
			if(!bMaximum){
				bMaximum = true;
				setLayout(33);	// single view
			}else{
				bMaximum = false;
				setLayout(30);	// grid view
			}	
		}else{
			bMaximum = false;
			setLayout(30);	// grid view
		}
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// With hardware decoding, touches go unhandled here and are left to the video views. In
		// software mode they are consumed only while one channel is shown full size.
		if(bUseHWDecode)
			return false;
		
		if (single_channel == 1) {
			Log.d("WebEye_ActChannelPicker", "==str==" + dZoom_Novideo);
			
			// Pan and zoom are skipped while the channel shows no video, but the gesture detector
			// still gets every event.
			if (!dZoom_Novideo)
				onSingleChannelTouchEvent(me);

			myGestDetector.onTouchEvent(me);
			return true;
		}
		
		return false;
	}
	
    public boolean onSingleChannelTouchEvent(MotionEvent me)
    {
        if(single_load == true && dZoom_useable == true)
        {
            // dZoom_mode: 10 = stop, 11 = moving, 12 = zooming
            switch(me.getAction()){
                case MotionEvent.ACTION_DOWN:
                {
                    dZoom_mode = 11;
                    startMSec = System.currentTimeMillis();
                    x_pos = (double)me.getX();
                    y_pos = (double)me.getY();
                    startX = me.getX();
                    startY = me.getY();
                }break;                    
                    case MotionEvent.ACTION_MOVE:
                    {                        
                        if(displayimage != null && src != null){
                            synchronized(displayimage){                                
                                // Panning and zooming only run while the shown bitmap has the size
                                // src describes. The lock on displayimage keeps this consistent
                                // with whatever else locks the same bitmap.
                                if(displayimage.getWidth() == src.width() && displayimage.getHeight() == src.height()){
                                    if(dZoom_mode == 11){
                                        double x = (double)me.getX();
                                        double y = (double)me.getY();
                                        // Converts a finger drag from screen pixels into
                                        // source-image pixels, so the pan matches the finger at
                                        // any zoom. With img_width 320 shown in a dst 640 wide,
                                        // dragging 100 px right lowers img_x by 50.
                                        img_x -= (((x - x_pos) * img_width) / dst.width());
                                        img_y -= (((y - y_pos) * img_height) / dst.height());
                                        x_pos = x;                                       
                                        y_pos = y;                                        
                                    }else if(dZoom_mode == 12){
                                        if(me.getPointerCount() >= 2){
                                            double x = (double)(me.getX(0) - me.getX(1));
                                            double y = (double)(me.getY(0) - me.getY(1));                                            
                                            double tmp_distance = (double)Math.sqrt(x * x + y * y);
                                            
                                            // Below 50 px the two fingers are too close for a
                                            // stable ratio, so no zoom step is taken. distance is
                                            // still updated afterwards.
                                            if(tmp_distance > 50){
                                                // The new crop size is the old one divided by the
                                                // growth in finger distance. Spreading from 200 to
                                                // 250 px gives a ratio of 1.25, so a crop 640 wide
                                                // becomes 512.
                                                double width = img_width / (tmp_distance / distance);
                                                double height = img_height / (tmp_distance/ distance);
                     
                                                
                                                if(width <= src.width() && height <= src.height()){
                                                    // Shifts the crop so the point under the pinch
                                                    // midpoint stays put. Shrinking the width by 128
                                                    // with the midpoint at x_pos 300 on a 600-wide
                                                    // display moves img_x right by 64.
                                                    img_x -= (((width - img_width) * (double)x_pos) / (double)display_width);
                                                    img_y -= (((height - img_height) * (double)y_pos) / (double)display_height);                                                    
                                                    img_width = width;
                                                    img_height = height;
                                                    is_zoomed = true;
                                                    
                                                }
                                                else{
                                                    img_width = src.width();
                                                    img_height = src.height();
                                                    is_zoomed = false;
                                                }


                                            }
                                            
                                            // distance is refreshed on every move, so each step
                                            // scales relative to the previous step and not to
                                            // where the pinch started.
                                            distance = tmp_distance;
                                        }
                                    }                   
                                }
                            }
                        }
                    }break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        dZoom_mode = 12;
                        double x = me.getX(0) - me.getX(1);
                        double y = me.getY(0) - me.getY(1);
                        distance = Math.sqrt(x * x + y * y);
                        // The pinch midpoint becomes the zoom anchor used by the moves that
                        // follow.
                        x_pos = (double)(me.getX(0) + me.getX(1)) / 2f;
                        y_pos = (double)(me.getY(0) + me.getY(1)) / 2f;
                    }break;

                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        dZoom_mode = 10;
                    }break;
                    case MotionEvent.ACTION_UP:
                    {
                        // A tap is a touch shorter than 5 s that moves under 30 px on both axes.
                        // It toggles between the maximized single view and the grid. startX or
                        // startY at -1 blocks the toggle.
                        if((me.getEventTime() - me.getDownTime()) < (long)5000 && startX != -1 && startY != -1 && (Math.abs(me.getX() - startX) < 30) && (Math.abs(me.getY() - startY) < 30)) {
                            MaximumWindow(false);                            
                        }
                        
                        if(src != null){
                            // A one-finger pan sets the fling value 20 only if the crop touched
                            // neither the left nor the right edge. Every other gesture ending sets
                            // it unconditionally.
                            if(dZoom_mode == 11){
                                if(!(img_x <= 0 || img_x + img_width >= src.width()))
                                    dZoom_fling = 20;
                            }else{
                                dZoom_fling = 20;
                            }
                        }
                        Log.d("WebEye_ActChannelPicker", "Fling State : " + dZoom_fling);
                        dZoom_mode = 10;                        
                    }break;
            }
            
            return true;
        }
        else
        {
            if(me.getAction() == MotionEvent.ACTION_DOWN)
            {
                startX = me.getX();
                startY = me.getY();
            }
            else if(me.getAction() == MotionEvent.ACTION_UP)
            {
                if((me.getEventTime() - me.getDownTime()) < (long)5000
                        && startX != -1 && startY != -1
                        && (Math.abs(me.getX() - startX) < 30)
                        && (Math.abs(me.getY() - startY) < 30)) {
                    MaximumWindow(false);
                    return true;
                }
            }
        }
        return false;
        
    }
}
