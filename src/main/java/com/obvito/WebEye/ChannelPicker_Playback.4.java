package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;
import java.util.Date;

/**************************************************************************
 * Channel Picker for Playback                                            *
 * ***********************************************************************/
public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

	int cnt_channel;
	int cnt_channel_onepage = 0;

	MyGridItemAdapter gia;

	ChannelPicker_Playback mypoint = this;
	
    private int single_channel = 0;      //1이면 단일채널이다.
	private int channel_picker = 0;
    public JWebEyeParm[] eachParm;
    JWebEyeParm parm;
    
    /**
     * Static, so the value is shared by all instances; each init reads it again from preferences.
     */
    private static int nVideoout = 0;

	private boolean bLandscape = false;
	
    FrameLayout timeLayout;
    Display display;
    TextView txtTimestr;
	public int currentStream;

    // QuickAction
    private QuickAction menuStream;
    private QuickAction menuRange;
    
    // Layout
    private LinearLayout stream_btn_layout;
    private LinearLayout singleTitleBar;
    private LinearLayout stream_cancel_layout;
    private LinearLayout singleBottomBar;
    private LinearLayout singleTailBar;
    private LinearLayout gridLayout;
    private LinearLayout ChannelPickerHeader_time;
    private LinearLayout total_bottom_layer;
    
    private ImageButton btn1;
    private ImageButton btn2;
    private ImageButton btn3;
    private ImageButton btn4;
    private ImageButton btn5;
    private ImageButton btn6;
    
	SurfaceView  imageView;
	SurfaceHolder holder;
	GridView myGV;
    
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
    private Button btnRange;
    private ImageButton btnRotation;
    private Button btnstream;
    private Button btnToOriginalView;
    private Button btnDivisionMenu;
    
    private TextView titletext;
    private TextView textStart;
    private TextView textEnd;
    private Bitmap l2oading;
    /*loading image*/
    private Bitmap novideo_text;
    /*no video image text*/
        
    boolean bClearView;
    private long g_ui_current_time;
    
    private LinearLayout aiScroll_layout;
	private ImageView aiLeft_arrow;
	private ImageView aiRight_arrow;
    private AiOverlayScroll aiOverlay_scroll;
    private int maxScrollX;
	
	
	private boolean bRotationClick;
    private Button btnAi;
	private AiOverlayDetect aiBindingBoxView;
   
	// Playback
	SeekBar mySeekbar;
	TextView currentTimeTextView;
	private PlaybackNetCtrl MonCtrl;
	boolean isAudioOn;
	int play_mode;
	int playspeed;
	private int playTime;
    
    int targetHour; 
    int targetMinute;
    int targetSecond;

	private long img_time;
    private long seek_start_time;
    private long seek_range;
    private int nPlaybackResolution;
    
    //Video Decoding
    Surface[] arySurface;
    private FrameLayout[] hwVideolayout;
	private LinearLayout hwParent;
	private ImageView imgview_single;
	private int statusBarHeight;
    
    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    
	private TextView videoTextspace;

    
	/*******************************************************************
	 * setLayout()
	 *******************************************************************/
	private void setLayout(int requestedLayout) {
		int orientation = getResources().getConfiguration().orientation;
		
		// Case 3 is the only one that looks up views, buttons and the seek bar. Every other case
		// dereferences those fields, so setLayout(3) must run before any other layout is
		// requested.
		switch(requestedLayout){
		case 3:
			//init
	        txtTimestr                  = (TextView)findViewById(R.id.text_picker_time);
			stream_btn_layout   = (LinearLayout)findViewById(R.id.stream_btn_layout);
			singleTitleBar      = (LinearLayout)  findViewById(R.id.ChannelPickerHeader);
			stream_cancel_layout= (LinearLayout)  findViewById(R.id.stream_cancel_layout);
			singleBottomBar     = (LinearLayout) findViewById(R.id.single_bottom_layer);
			singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
			timeLayout = (FrameLayout) findViewById(R.id.timeLayout);
			statusBarHeight = getStatusBarHeight();
			ChannelPickerHeader_time = (LinearLayout) findViewById(R.id.ChannelPickerHeader_time);

			total_bottom_layer = (LinearLayout) findViewById(R.id.total_bottom_layer);

			btnCol1 = (ImageButton)  findViewById(R.id.btnCol1);
	        btnCol2 = (ImageButton)  findViewById(R.id.btnCol2);
	        btnCol3 = (ImageButton)  findViewById(R.id.btnCol3);
	        btnCol4 = (ImageButton)  findViewById(R.id.btnCol4);
	        btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
	        btnDivisionMenu.setVisibility(View.GONE);
	        
			gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
			
			// Title (common, channel picker)
			titletext = (TextView) findViewById(R.id.text_montitle);
			
			btnstream = (Button) findViewById(R.id.btnstream);	
			btnRange = (Button) findViewById(R.id.btnRange);
	    	btnRotation = (ImageButton) findViewById(R.id.btnRotation);
	    	
			textStart = (TextView) findViewById(R.id.textView1);
			textEnd = (TextView) findViewById(R.id.textView2);
			
			btnRotation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The flag marks the orientation request as coming from the button before the
					// change is requested.
					bRotationClick = true;
					requestOrientationChange();
				}
			});
	    	
			btnRange.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			        // The same button toggles the range menu open and closed.
			        if (!menuRange.IsShow() ) {
			            menuRange.show (view);
			        } else {
			            menuRange.close();
			        }
			    }
			});
	 
			btnstream.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
				    Log.d("WebEye_ActChannelPicker_PB", "btnstream Clicked!!!");
			        // The same button toggles the stream menu open and closed.
			        if (!menuStream.IsShow() ) {
			            menuStream.show (view);
			        } else {
			        	menuStream.close();
			        }
			    }
			});
	    	
			/******************************************
			 * SeekBar - current time / seekbar / time range
			*******************************************/
			currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
			currentTimeTextView.setVisibility(View.GONE);
			mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
			// Progress is in seconds: the listeners split it with /3600, %3600/60 and %60, so
			// seek_range must be given in seconds too.
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			setSeekRangeText();
			mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int current_speed = 7;

				/*******************************************
				 * onStopTrackingTouch, onStartTrackingTouch, onProgressChanged
				********************************************/
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					try{
						currentTimeTextView.setVisibility(View.GONE);
				        // Calendar uses the device's default time zone, both to split img_time and
				        // to rebuild it.
				        Date date = new Date(img_time);
				        Calendar c = Calendar.getInstance();
				        c.setTime(date);
				        c.set(Calendar.HOUR_OF_DAY, targetHour);
				        c.set(Calendar.MINUTE, targetMinute);
				        c.set(Calendar.SECOND, targetSecond);
				        long nConvertedTime = c.getTimeInMillis();

				        long currentTime = System.currentTimeMillis();
				        // The picked time is accepted only if it lies more than one second before
				        // the current clock; otherwise img_time keeps its old value, and the
				        // request below replays from that old position.
				        if(nConvertedTime < currentTime - 1000){
				        	img_time = nConvertedTime;
				        }
						// This copies img_time even when the picked time was rejected.
						g_ui_current_time = img_time;

				        // The request takes whole seconds and the millisecond remainder
				        // separately; img_time 5123 gives playTime 5 and mplayTime 123.
				        MonCtrl.playTime = (int) (img_time / 1000);
				        MonCtrl.mplayTime = (int) (img_time % 1000);
				        // Modes 34 and 41 pick request mode 5 below speed 7 and mode 1 from 7 up.
				        // Modes 35 and 42 always use request mode 0. Any other play_mode leaves
				        // mPlayMode unchanged.
				        if(play_mode == 34 || play_mode == 41){
				        	if(playspeed < 7){
				        		MonCtrl.mPlayMode = 5;
				        	}else{
					        	MonCtrl.mPlayMode = 1;
				        	}
				        }else if(play_mode == 35 || play_mode == 42){
				        	MonCtrl.mPlayMode = 0;
				        }
				        
				        // The bar is redrawn from img_time, so a rejected future time snaps the
				        // thumb back to the old position.
				        mySeekbar.setProgress(setSeekbarTimeValue());	    
						// Each mode clears in its own way. Modes 34 and 41 stop preserving the
						// queue before clearing it and only set bClearView. Mode 35 wipes the
						// image view at once. Mode 41 also blanks the texture views under hardware
						// decoding. Mode 42 redraws the grid only under software decoding.
						if (play_mode == 34){
							MonCtrl.preserveQueue(false);
							MonCtrl.clearQueue();
			                bClearView = true;
						}else if(play_mode == 35){
							MonCtrl.clearQueue();
			                clearImageView();
						}else if (play_mode == 41){
							MonCtrl.preserveQueue(false);
							MonCtrl.clearQueue();
			                bClearView = true;
			                
			                if(bUseHWDecode){
			                	clearChannelText();
				                clearTextureView();
			                }
						} else if (play_mode == 42){
							MonCtrl.clearQueue();
							if(!bUseHWDecode){
								gia.notifyDataSetChanged();
							}
						}	
				        
						if (isAudioOn == false) {			//in playback, change image timestamp
							MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
						} else {
							// With audio on, the audio queue is emptied before the request, so
							// samples from the old position are not played after the jump.
							MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
							MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
						}    
					}catch(Exception e){}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					currentTimeTextView.setVisibility(View.VISIBLE);
					String currenttime = "";
					// With a start time of 0, progress is shown directly as elapsed hours, minutes
					// and seconds rather than as a clock time.
					if(seek_start_time == 0){	//0부터 시작
						int progress = mySeekbar.getProgress();
				        int hour = progress / 3600;
				        int min = (progress%3600) / 60;
				        int sec = progress % 60;
				        currenttime = String.format("%02d:%02d:%02d", hour, min, sec);
					}else{	//현재 0 이상부터 시작
						// Progress counts seconds from seek_start_time, which is in milliseconds,
						// so it is scaled by 1000 before the two are added.
						Date date = new Date(seek_start_time + (mySeekbar.getProgress()*1000));
				        Calendar c = Calendar.getInstance();
				        c.setTime(date);
						currenttime = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
					}
					currentTimeTextView.setText(currenttime);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					String currenttime = "";
					if(seek_start_time == 0){	//0부터 시작
						int progress2 = mySeekbar.getProgress();
						// Only the time of day is stored here. onStopTrackingTouch later writes
						// these three fields into the date of img_time, so a seek never changes
						// the day. For example, progress 3725 with seek_start_time 0 gives
						// 01:02:05.
						targetHour = progress2 / 3600;
						targetMinute = (progress2%3600) / 60;
						targetSecond = progress2 % 60;
					}else{	//현재 0 이상부터 시작
						Date date = new Date(seek_start_time + (mySeekbar.getProgress()*1000));
						Calendar c = Calendar.getInstance();
				        c.setTime(date);
				        targetHour = c.get(Calendar.HOUR_OF_DAY);
				        targetMinute = c.get(Calendar.MINUTE);
				        targetSecond = c.get(Calendar.SECOND);
					}
				    currenttime = String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond);
					currentTimeTextView.setText(currenttime);
				}      	
				
	         });
	        
			//Control button
			btn1 = (ImageButton) findViewById(R.id.Button01);		
			btn2 = (ImageButton) findViewById(R.id.Button02);
			btn3 = (ImageButton) findViewById(R.id.Button03);
			btn4 = (ImageButton) findViewById(R.id.Button04);				
			btn5 = (ImageButton) findViewById(R.id.Button05);
			btn6 = (ImageButton) findViewById(R.id.Button06);
			btnToOriginalView = (Button) findViewById(R.id.btnToOriginalView);
			// When channel_picker is 100, the back button reads "<<".
			if(channel_picker == 100)
				btnToOriginalView.setText("<<");
			
			// The play buttons start disabled. The Runnable's run() executes on the UI thread, and
			// the Thread wrapper is never started.
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					mypoint.enablePlayButtons(false);
				}
			}));
			
			/************************************************************* 
			 * Display Video
			 * *************************************************************/			
			myGV = (GridView) findViewById(R.id.channel_picker);			
			display = ((WindowManager) getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay();

			// Required to receive callback messages from surfaceView
			imageView = (SurfaceView) findViewById(R.id.imageView);
			holder = imageView.getHolder();
			holder.addCallback(this);
			
	        aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView); 
			/*****************************************************
			 * AI 
			 * ****************************************************/
	        btnAi = (Button) findViewById(R.id.btnAi);
	        initializeAiMenu();
	        
	        aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
	        aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
	        aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
	        aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
	        
	        // The listener removes itself, so maxScrollX is measured once after the first layout.
	        // Content 900 wide in a 600-wide view gives 300; content narrower than the view gives
	        // a negative value. The scroll view needs a child at index 0.
	        aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(
	                new ViewTreeObserver.OnGlobalLayoutListener() {
	                    @Override
	                    public void onGlobalLayout() {
	                    	aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                        int contentWidth = aiOverlay_scroll.getChildAt(0).getMeasuredWidth();
	                        int scrollViewWidth = aiOverlay_scroll.getMeasuredWidth();
	                        maxScrollX = contentWidth - scrollViewWidth;
	                        setAiScroll(0);
	                    }
	                }
	        );
	        aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                setAiScroll(0);
	                // Returning false leaves the touch unconsumed, so the scroll view still
	                // scrolls.
	                return false;
	            }
	        });
	        
	        /******************************************************************* 
			 * Hardware Decoder
	         * *******************************************************************/
	        hwParent = (LinearLayout) findViewById(R.id.parent_video);
	        hwParent.setVisibility(View.GONE);
	
	        nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);
	        // A stored HW_DECODING_SETTING of 0 turns on both texture views and hardware decoding;
	        // the default of 1 leaves them off. A single channel always uses the software path.
	        if(SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1) == 0 
	        		&& cnt_channel != 1 ){
	        	bUseTextureView = true;
	        	bUseHWDecode = true;
	        }
	        // The surface view starts hidden; layouts 31 and 33 show it.
	        imageView.setVisibility(View.GONE);
	
			setupGridView();
	        
			if (Utility.this_pkname.equals("WG_KPS")) {
				l2oading = BitmapFactory.decodeResource(this.getResources(), R.drawable.nochannel);
				novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_kps_kor);
				
				//TEXT VIEW
				if(bUseHWDecode){
					// Only one of videoTextspace and imgview_single is looked up here, depending
					// on bUseHWDecode; the other stays unset. Both are looked up only for WG_KPS.
					videoTextspace = (TextView)findViewById(R.id.video1space);
				}else{
					imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
					imgview_single.setVisibility(View.GONE);
				}
				
			} else {
				String languageToLoad = getResources().getConfiguration().locale.getLanguage();
	
				l2oading = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2oading);
				if (languageToLoad.compareToIgnoreCase("ko") == 0) {
					novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_kor);
					btn4.setImageResource(R.drawable.btn_pb_live_kr);
				} else if (languageToLoad.compareToIgnoreCase("ja") == 0) {
					novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_jp);
					btn4.setImageResource(R.drawable.btn_pb_live_jp);
				} else {
					novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_eng);
					btn4.setImageResource(R.drawable.btn_pb_live);
				}
			}
	
			if(bUseTextureView){		//텍스쳐 사용
				// There is one surface per channel shown on a page.
				arySurface = new Surface[cnt_channel_onepage];					
		
				gridLayout.setVisibility(View.GONE);
				hwParent.setVisibility(View.VISIBLE);	
				initHwLayout();
		
				// Sizing waits for the first layout pass, when the first video frame has real
				// dimensions. The listener removes itself, so it runs once. bLandscape forces
				// landscape regardless of the current configuration.
				hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(
		            new ViewTreeObserver.OnGlobalLayoutListener() {
		            	@Override
		                public void onGlobalLayout() {
		                    hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
		                    
		        			int orientation = getResources().getConfiguration().orientation;
		    				if(bLandscape == true){				//변수로 결정
		    					orientation = Configuration.ORIENTATION_LANDSCAPE;
		    					requestOrientationChange();
		    				}
		    				changeTextureViewSize(orientation);
		                }
		        });
				
				setupTextureView();
				setupBottomButtonLayout();
			
			}else{
				// The software path shows the grid and the column buttons, and keeps the division
				// menu hidden as above.
				hwParent.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				
				btnDivisionMenu.setVisibility(View.GONE);
				btnCol1.setVisibility(View.VISIBLE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				
		        // A single channel draws from parm; otherwise the first page of eachParm is drawn.
		        if (single_channel == 1) {
		        	setRectServiceChannel(parm);
					if (Utility.this_pkname.equals("WG_KPS")) {
			        	displayImage(l2oading, false, parm.channelNum);
					} else {
						displayImage(null, false, parm.channelNum);
					}
		        }else{
					// eachParm must hold at least cnt_channel_onepage entries. The WG_KPS build
					// shows the loading bitmap, while others pass null.
					for(int i = 0 ; i < cnt_channel_onepage ; i++){
						setRect(eachParm[i]);
						if (Utility.this_pkname.equals("WG_KPS")) {
				        	displayImage(l2oading, false, eachParm[i].channelNum);
						} else {
							displayImage(null, false, eachParm[i].channelNum);
						}
					}		
		        }
			}
	
			/*Set title name for specified channel count*/
			String channel_title = parm.alias;
			// The range suffix is added when channels exceed one page or hardware decoding is on.
			// With 16 channels and 4 per page, the title is the alias, the Channel_ string and
			// "(1-4)".
			if(cnt_channel > cnt_channel_onepage || bUseHWDecode){	
				channel_title += (" " + mypoint.getString(R.string.Channel_) + " (1-" + cnt_channel_onepage + ")");
			}
			
			titletext.setText(channel_title);		
			// When channel_picker is 2, btn4 is disabled here and given the null image in layouts
			// 30 and 40.
			if(channel_picker == 2)
				btn4.setEnabled(false);
			
    		// The stream currently chosen and the playback resolution start from the same stored
    		// setting, with a default of 1.
    		currentStream = nPlaybackResolution = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
    		break;

		case 4:
			break;

		case 31:
			stream_btn_layout.setVisibility(View.VISIBLE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.VISIBLE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			setStreamBtnTxt();
			break;

		case 33:
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			closeStreamMenu();
			break;

		case 34:
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			// Under hardware decoding the video lives in hwParent, so the grid stays hidden.
			if(bUseHWDecode){
				gridLayout.setVisibility(View.GONE);
			}else{
				gridLayout.setVisibility(View.VISIBLE);
			}
			closeStreamMenu();
			break;

		case 40:
			btnstream.setVisibility(View.GONE);
			btnAi.setVisibility(View.GONE);
			aiLeft_arrow.setVisibility(View.GONE);
			aiRight_arrow.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			if(bUseHWDecode){
				gridLayout.setVisibility(View.GONE);
			}else{
				gridLayout.setVisibility(View.VISIBLE);
			}
			// For play modes other than 41 and 42, this layout only hides the stream, AI and image
			// views and leaves the bars as they were.
			if(play_mode == 41){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				// WG_MARTEYE hides the tail bar only in layout 40; layout 30 always shows it.
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					singleTailBar.setVisibility(View.GONE);
				} else {
					singleTailBar.setVisibility(View.VISIBLE);
				}
				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);
				mySeekbar.setVisibility(View.VISIBLE);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				// Layout 40 always disables the sound button. Layout 30 enables it (see below).
				btn6.setEnabled(false);
				setStreamBtnTxt();
			}else if(play_mode == 42){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					singleTailBar.setVisibility(View.GONE);
				} else {
					singleTailBar.setVisibility(View.VISIBLE);
				}
				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(false);
				setStreamBtnTxt();
			}
			break;

		default:
			WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "setLayout : wrong argument~!! " + requestedLayout);
			// unknown layouts are logged and then handled like 30
		case 30:
			btnstream.setVisibility(View.VISIBLE);
			btnAi.setVisibility(View.VISIBLE);
			aiLeft_arrow.setVisibility(View.VISIBLE);
			aiRight_arrow.setVisibility(View.VISIBLE);
			// Layout 30 configures the bars only for play modes 34 and 35; other modes just get
			// the stream and AI controls shown.
			if(play_mode == 34){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);
				mySeekbar.setVisibility(View.VISIBLE);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(true);
				setStreamBtnTxt();
			}else if(play_mode == 35){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(true);
				setStreamBtnTxt();
			}
			break;
		}			
	}

    
}
