package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.lang.ref.WeakReference;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

	int cnt_channel_onepage=0;

	private int channel_enable=0;

	private int channel_picker=0;
	int cnt_channel;
	JWebEyeParm parm;
	private static SoundPool pool=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	public static ChannelPicker_Playback myChannelPicker;
	private PlaybackNetCtrl MonCtrl;
	boolean bReconnect = true;
	
	private int [] signalFlag;
	private int [] cannotUseFlag;
	private int [] disabledFlag;
	private int [] channelNumber;
	private int sound_id = -1;
	private boolean bLandscape = false;
	private int channel_sequence;

	public long refresh_timer;
	public long textview_update_time;	
	private int ori_cnt_channel;
	private int division ;  // 분할 값 할당

	private int audio_check;
	private int mic_check;

	private QuickAction menuDivision;
	private QuickAction menuRange;
	private QuickAction menuStream;
	private QuickAction menuAI;
	private static int nVideoout=0;
	Rect src;
	Rect dst;  
private int[] ratioCX;
private int[] ratioCY;
private int [] prevImagewidth;
private int [] prevImageheight;
	private String              StreamStr;

	private int  playTime;
	private short  playTime_msec;
	int            play_mode;
	private boolean  applyStreamSelect;
	private long [] seek_compare_ch_lasttime;                               

	/**
	 * Holds the activity only through a weak reference, so a queued message never keeps a finished
	 * activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPicker_Playback> mActivity;
	
		MyHandler(ChannelPicker_Playback activity) {
		mActivity = new WeakReference<ChannelPicker_Playback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if(activity != null){
				activity.handleMessage(msg);
			}
		}
	}
	
    /**
     * Same weak-reference pattern as MyHandler, but routes messages to handleStreamMessage.
     */
    private static class StreamHandler extends Handler{
		private final WeakReference<ChannelPicker_Playback> mActivity;
	
		StreamHandler(ChannelPicker_Playback activity) {
		  mActivity = new WeakReference<ChannelPicker_Playback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if(activity != null){
				activity.handleStreamMessage(msg);
			}
		}
	}
	
	/**
	 * Same weak-reference pattern, routing to handleFailMessage.
	 */
	private static class FailHandler extends Handler{
		private final WeakReference<ChannelPicker_Playback> mActivity;
	
		FailHandler(ChannelPicker_Playback activity) {
		  mActivity = new WeakReference<ChannelPicker_Playback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if(activity != null){
				activity.handleFailMessage(msg);
			}
		}
	}	
	
	private ContentObserver rotationObserver;

	private Handler connectionfailhandler;
	private Handler streamHandle;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionfailhandler = new FailHandler(this);
		streamHandle = new StreamHandler(this);
		handler = new MyHandler(this);
	
		this.audio_check =0;
		this.mic_check =0;

		StreamStr = getString(R.string.loading);
		parm=new JWebEyeParm();
		parm.webeyeService = this;
		parm.monNum=1;
		applyStreamSelect=false;
		parm.channelNum=1;
		this.channel_sequence=1;
		this.refresh_timer=System.currentTimeMillis();
		this.textview_update_time=System.currentTimeMillis();
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);		

		Intent intent = getIntent();
		// The channel count and port arrive as strings, and Integer.parseInt throws
		// NumberFormatException if either extra is missing or not numeric.
		ori_cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		parm.alias = intent.getStringExtra("add_alias");
		parm.username =intent.getStringExtra("add_id"); 
		parm.password = intent.getStringExtra("add_pw");
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.address  =intent.getStringExtra("add_ip");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.serial = intent.getStringExtra("add_serial");
		parm.magicNum = intent.getShortArrayExtra("add_magic");
		parm.cnt_channel = ori_cnt_channel;
		parm.bSSL = intent.getBooleanExtra("bssluse", false);
		this.channel_enable = intent.getIntExtra("channel_enable", 0);
		this.channel_picker = intent.getIntExtra("channel_picker", 1);
		this.bLandscape = intent.getBooleanExtra("bLandScape", false);
		
		// When channel_picker is 100, both playback streams are built locally with fixed values
		// instead of being read from the intent.
		if(this.channel_picker!=100)
		{
			// The class loader must be set before getParcelableExtra, or the StreamInfo extras
			// cannot be unmarshalled.
			intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			parm.playbackstream1=(StreamInfo)intent.getParcelableExtra("playbackStream1");
			parm.playbackstream2=(StreamInfo)intent.getParcelableExtra("playbackStream2");		
		}
		else
		{
			parm.playbackstream1=new StreamInfo((byte)1,(byte)parm.getEncType(),30,(byte)5, (byte)7,(byte)30,0,(byte)5, (byte)7,(byte)0,(byte)1,(byte)0,(byte)0,(byte)0,"temp");
			parm.playbackstream2=new StreamInfo((byte)1,(byte)parm.getEncType(),30,(byte)5, (byte)7,(byte)30,0,(byte)5, (byte)7,(byte)0,(byte)1,(byte)0,(byte)0,(byte)0,"temp");			
		}
		
		// A playTime of -1 means the intent carried no start time.
		this.playTime= intent.getIntExtra("playTime", -1);
		this.playTime_msec= intent.getShortExtra("playTime_msec", (short)0);
		parm.frameRate=30;
		parm.channelNum = intent.getIntExtra("channelNum", 1);

		// Channel state is kept for up to 128 channels. Every channel starts with signal present,
		// usable and not disabled.
		this.signalFlag = new int[128];
		this.cannotUseFlag = new int[128];
		this.disabledFlag = new int[128];
		for ( int i = 0; i < 128; i++ ){
			this.signalFlag[i] = 1;
			this.cannotUseFlag[i] = 0;
			this.disabledFlag[i] = 0;
		}

		this.channelNumber = new int[128];

		if ( Controller.current_channel_count == 0){
			Controller.current_channel_count = this.cnt_channel;
			this.SetChannelNumbers(1, Controller.current_channel_count);
		}	

		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	 

		ChannelPicker_Playback.myChannelPicker = this;
		
		setContentView(R.layout.channel_picker_playback);

		this.initializeRangeMenu();

		InitializeStreamMenu();		
		this.changeSeekRange(7, false);	
		{
			cnt_channel=this.ori_cnt_channel;		
	    	setLayout(3);
	    	if(cnt_channel==1)
	    	{
	    		division=1;
	    		if(channel_picker==100)
	    			play_mode=34;
	    		setLayout(30);
	    		bReconnect = true;
	    		if(MonCtrl != null)
	    		{
	    			DisconnectAll();
	    		}

	    		src=null;
	    		dst=null;
	    	}
	    	else
	    	{
	    		if(channel_picker==100)
	    			play_mode=41;
	    		else
	    			play_mode=42;
	    		setLayout(40);
	    	}
		}

		// The sound loads on a worker thread, so sound_id stays -1 until pool.load returns.
		if ( this.sound_id == -1 ){
	 		Thread t = new Thread( new Runnable(){
	 			public void run(){
	 				sound_id = pool.load( ChannelPicker_Playback.this, R.raw.sound_camera, 1 );}
	 			});
	 		t.start();
	 	}

		// The per-page aspect arrays default to 16:9. Recorded image sizes start at 0.
		if(nVideoout==1)
		{
			ratioCX = new int[cnt_channel_onepage];
			ratioCY = new int[cnt_channel_onepage];
			prevImagewidth = new int[cnt_channel_onepage];
			prevImageheight = new int[cnt_channel_onepage];
	
			for(int i=0;i<cnt_channel_onepage;i++)
			{
				ratioCX[i]=16;
				ratioCY[i]=9;
				prevImagewidth[i]=0;
				prevImageheight[i]=0;
			}
		}
		
		// One last-time slot for each channel shown on a page.
		this.seek_compare_ch_lasttime = new long[cnt_channel_onepage];				 

		// Observes the whole process rather than this activity, so ON_STOP fires only when the
		// entire app goes to the background.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}
	
	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		Log.d("tag_lc", "targetState : " + event.getTargetState() + " event : " + event);

		// Clears the fingerprint state whenever the app leaves the foreground.
		if(event == Lifecycle.Event.ON_STOP) { // 앱이 백그라운드로 전환시
			Utility.bFingerState=false;
			
			Log.d("tag_lc", "앱이 백그라운드로 전환");
		}else if(event == Lifecycle.Event.ON_START) {
			Log.d("tag_lc", "앱이 포그라운드로 전환");
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 터치 이벤트 콜백 함수
		// Views receive the touch before the menus close, so a tap on a menu item is still
		// handled.
		super.dispatchTouchEvent(ev);
		if(this.menuDivision!=null && this.menuDivision.IsShow())
		{
			this.menuDivision.close();
		}		
		if(this.menuRange!=null && this.menuRange.IsShow())
		{
			this.menuRange.close();
		}
		if(this.menuStream!=null && this.menuStream.IsShow())
		{
			this.menuStream.close();
		}
		if(this.menuAI!=null && this.menuAI.IsShow())
		{
			this.menuAI.close();
		}
		// Every touch is reported as consumed, whatever the views returned.
		return true;
	}
}
