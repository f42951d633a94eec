package com.obvito.WebEye;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Live-view screen. layout_mode's tens digit picks the inflated layout (3 is single_monitor, 4 is
 * multi_monitor) and its ones digit picks the state within it: 30 normal, 31 stream picker, 32
 * PTZ, 33 controls hidden.
 */
public class ActMonitor extends Activity implements MonitorInterface ,OnGestureListener,SurfaceHolder.Callback, 
	   																														 LifecycleEventObserver {
	private int layout_mode,cnt_channel,channel_picker;
	private int use_hw_decoder;
	private LinearLayout stream_btn_layout,singleTitleBar,stream_cancel_layout,singleBottomBar,ChannelPickerHeader2;
	private LinearLayout specialPtzlayout;
	private Button encTypeBtn[];
	ZoomableTextureView textureView1;
	ZoomableTextureView.SwipeCallback swipeCB;
	private FrameLayout videoLayout1;
	private ImageButton btndivision,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
	private Button btnstream, btnRelay, btnPlayback, btnAi, btnosd;
	private ImageButton btnRotation;
	private boolean bRotationClick;
	private SeekBar mySeekbar;
	private TextView text1,text2,text3,text4,text5,text6,text7,text8,text9;
	private LinearLayout buttonLayout1,buttonLayout2,buttonLayout3,buttonLayout4,buttonLayout5,buttonLayout6,buttonLayout7,buttonLayout8,buttonLayout9,buttonLayout10,buttonLayout11,buttonLayout12;;
	private AiOverlayDetect aiBindingBoxView;
	private LinearLayout aiScroll_layout=null;
	private ImageView aiLeft_arrow=null, aiRight_arrow=null;
	private AiOverlayScroll aiOverlay_scroll=null;
	private int maxScrollX=0;
	
	SurfaceView imageView1,imageView2,imageView3,imageView4;
	private int audio_check,mic_check;
	SurfaceHolder holder1,holder2,holder3,holder4;
	private ImageButton btnLEFT=null, btnUP=null, btnRIGHT=null, btnDOWN=null;
	private ImageButton btnUPLEFT=null, btnUPRIGHT=null, btnDOWNLEFT=null, btnDOWNRIGHT=null;
	private Button btnPtz1, btnPtz2, btnPtz3, btnPtz4, btnPtzZF, btnPtzPRESET, btnPtzAUX;
	private TextView txtfocus,txtzoom;
	private QuickAction menuPreset, menuAux;
	/**
	 * Pan/tilt speed offset from the centre value 64. It starts at 20, grows by 4 per repeat up to
	 * 64, and is reset to 20 on release. All eight direction buttons share it.
	 */
	private int PTZ_range=20;
	/**
	 * Zoom/focus speed offset from the centre value 64. It starts at 10 and is reset to 10 on
	 * release. All four zoom/focus buttons share it.
	 */
	int ptz_buffer=10;
	private boolean bPTZCmdLeft,bPTZCmdUp,bPTZCmdRight,bPTZCmdDown;
	private boolean bPTZCmdUpleft,bPTZCmdUpright,bPTZCmdDownleft,bPTZCmdDownright;
	private boolean bPTZCmdTele,bPTZCmdWide,bPTZCmdNear,bPTZCmdFar;
	
	private PTZNetCtrl PTZCtrl=null;
	private JWebEyeParm parms[]=null;
	private MonitorNetCtrl[] MonCtrls;
	
	TextView timeText,divText;
	String mTimeText,mDivText;
	
	private int ptzAlias=0;//1:ZOOM/FOCUS, 2:PRESET, 3:AUX
	
	/**
	 * Switches the screen to layout_mode_new and returns true on success. It returns false, with
	 * layout_mode unchanged, only when the tens digit is neither 3 nor 4. Asking for the current
	 * mode is a no-op that returns true.
	 */
	private boolean setLayout(int layout_mode_new) {
		if(layout_mode==layout_mode_new) {
			WebEye.NSLog.d("WebEye_ActMonitor","setLayout : same layout");
			return true;
		}
		int orientation= getResources().getConfiguration().orientation;
		// The group is the tens digit: 32 / 10 = 3, 41 / 10 = 4.
		int layout_group = layout_mode_new/10;
		// The content view is inflated and every view field rebound only when the group changes.
		// Going from 30 to 32 keeps the same views, while going from 32 to 40 replaces them all.
		if(layout_mode/10!=layout_group) {
			if(layout_group==3) {
				setContentView(R.layout.single_monitor);
				stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout);
				singleTitleBar = (LinearLayout)findViewById(R.id.single_title_layout);
				stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout)findViewById(R.id.single_bottom_layer);
				btndivision = (ImageButton)findViewById(R.id.btndivision);
				btnstream = (Button)findViewById(R.id.btnstream);
				encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
				buttonLayout1 = (LinearLayout)findViewById(R.id.button_layout1);
				buttonLayout2 = (LinearLayout)findViewById(R.id.button_layout2);
				buttonLayout3 = (LinearLayout)findViewById(R.id.button_layout3);
				buttonLayout4 = (LinearLayout)findViewById(R.id.button_layout4);
				buttonLayout5 = (LinearLayout)findViewById(R.id.button_layout5);
				buttonLayout6 = (LinearLayout)findViewById(R.id.button_layout6);
				buttonLayout7 = (LinearLayout)findViewById(R.id.button_layout7);
				buttonLayout8 = (LinearLayout)findViewById(R.id.button_layout8);
				buttonLayout9 = (LinearLayout)findViewById(R.id.button_layout9);
				buttonLayout10 = (LinearLayout)findViewById(R.id.button_layout10);
				buttonLayout11 = (LinearLayout)findViewById(R.id.button_layout11);
				buttonLayout12 = (LinearLayout)findViewById(R.id.button_layout12);
				text1 = (TextView)findViewById(R.id.textView01);
				text2 = (TextView)findViewById(R.id.textView02);
				text3 = (TextView)findViewById(R.id.textView03);
				text4 = (TextView)findViewById(R.id.textView04);
				text5 = (TextView)findViewById(R.id.textView05);
				text6 = (TextView)findViewById(R.id.textView06);
				text7 = (TextView)findViewById(R.id.textView07);
				text8 = (TextView)findViewById(R.id.textView08);
				text9 = (TextView)findViewById(R.id.textView09);
				btn1 = (ImageButton)findViewById(R.id.Button01);
				btn2 = (ImageButton)findViewById(R.id.Button02);
				btn3 = (ImageButton)findViewById(R.id.Button03);
				btn4 = (ImageButton)findViewById(R.id.Button04);
				btn5 = (ImageButton)findViewById(R.id.Button05);
				btn6 = (ImageButton)findViewById(R.id.Button06);
				btn7 = (ImageButton)findViewById(R.id.Button07);
				btn8 = (ImageButton)findViewById(R.id.Button08);
				btn9 = (ImageButton)findViewById(R.id.Button09);
				btnRelay = (Button)findViewById(R.id.btnRelay);
				// For this package the relay button is hidden, while the header row below is
				// shown.
				if(Utility.this_pkname.equals("WG_MARTEYE"))	btnRelay.setVisibility(View.GONE);
				btnRotation = (ImageButton)findViewById(R.id.btnRotation);
				btnPlayback = (Button)findViewById(R.id.btnPlayback);
				btnosd  = (Button)findViewById(R.id.btnosd);
				text1.setVisibility(View.GONE);text2.setVisibility(View.GONE);text3.setVisibility(View.GONE);text5.setVisibility(View.GONE);
				btnRelay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showRelayMenu();
					}
				});
				btnRotation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set before the orientation request is made.
						bRotationClick = true;
						requestOrientationChange();
					}
				});
				buttonLayout11.setVisibility(View.VISIBLE);buttonLayout12.setVisibility(View.VISIBLE);btnPlayback.setVisibility(View.VISIBLE);
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);
				textureView1.setSwipeCallback(swipeCB);
				
				videoLayout1 = (FrameLayout)findViewById(R.id.single_video_layout);
				videoLayout1.setVisibility(View.GONE);
				// Touches on the video frame go to the zoomable texture view so it can pan and
				// zoom.
				videoLayout1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return textureView1.onTouch(v,event);
					}
				});
				// A nonzero use_hw_decoder draws into imageView1 through a SurfaceHolder callback.
				// With zero, only the header row, divider text and time text are set up, and they
				// show only for WG_MARTEYE.
				if(use_hw_decoder!=0) {
					imageView1.setVisibility(View.VISIBLE);
					holder1 = imageView1.getHolder();
					holder1.addCallback(this);
					setRect(parms[0]);
					displayImage(null,true,parms[0].channelNum,false,null,0,0,false,0,0);
				} else {
					if(Utility.this_pkname.equals("WG_MARTEYE")){
						ChannelPickerHeader2 = (LinearLayout)findViewById(R.id.ChannelPickerHeader2);	
						divText = (TextView)findViewById(R.id.text_divText);
						timeText = (TextView)findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";
						divText.setVisibility(View.VISIBLE);
						timeText.setVisibility(View.VISIBLE);	
						ChannelPickerHeader2.setVisibility(View.VISIBLE);
					}
					else{
						ChannelPickerHeader2 = (LinearLayout)findViewById(R.id.ChannelPickerHeader2);
						divText = (TextView)findViewById(R.id.text_divText);				
						timeText = (TextView)findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";  
						divText.setVisibility(View.GONE);
						timeText.setVisibility(View.GONE);
						ChannelPickerHeader2.setVisibility(View.GONE);
					}
				}
				if(use_hw_decoder!=0) {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
				} else {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayViewHW);
				}
				aiBindingBoxView.setVisibility(View.VISIBLE);
				btnAi = (Button)findViewById(R.id.btnAi);
				initializeAiMenu();
				aiScroll_layout = (LinearLayout)findViewById(R.id.scroll_layout);
				aiLeft_arrow = (ImageView)findViewById(R.id.leftArrow);
				aiRight_arrow = (ImageView)findViewById(R.id.rightArrow);
				aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
				aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removing the listener first means maxScrollX is measured once, after the
						// first layout. For example, content 900 px wide in a 600 px view gives
						// 300. If the content is narrower than the view, the result is negative.
						aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// scrollable width = content width - visible width
						maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
						setAiScroll(0);
					}
				});
				// Returning false leaves the touch to the scroll view itself, so it still scrolls.
				aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						setAiScroll(0);
						return false;
					}
				});
				if(channel_picker==100)
					btndivision.setImageResource(R.drawable.btn_arrow_left);
			} else if(layout_group==4) {
				setContentView(R.layout.multi_monitor);
				// The multi layout has none of the single-screen bars, so these fields are nulled.
				// Cases 30 to 33 below rely on views that only the single_monitor layout binds.
				stream_btn_layout = null;
				singleTitleBar = null;
				stream_cancel_layout = null;
				singleBottomBar = null;
				btndivision = (ImageButton)findViewById(R.id.btndivision);
				btnstream = null;
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				imageView2 = (SurfaceView) findViewById(R.id.imageView2);
				imageView3 = (SurfaceView) findViewById(R.id.imageView3);
				imageView4 = (SurfaceView) findViewById(R.id.imageView4);
				holder1 = imageView1.getHolder();
				holder2 = imageView2.getHolder();
				holder3 = imageView3.getHolder();
				holder4 = imageView4.getHolder();
				holder1.addCallback(this);
				holder2.addCallback(this);
				holder3.addCallback(this);
				holder4.addCallback(this);
				// Only parms[0] is given a rect here. All four holders still get this activity as
				// their callback.
				for(int i=0;i<1;i++) setRect(parms[i]);
				displayImage(null,true,parms[0].channelNum,false,null,0,0,false,0,0);
			} else {
				WebEye.NSLog.e("WebEye_ActMonitor","setLayout : wrong argument~!! "+layout_mode_new);
				return false;
			}
		}
		// The division button is shown only when there is exactly one channel.
		if(cnt_channel==1)
			btndivision.setVisibility(View.VISIBLE);
		// This runs on every accepted change, whether or not the layout was re-inflated, so each
		// case sets its own visibility state.
		switch(layout_mode_new) {
			case 30:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				aiScroll_layout.setVisibility(View.VISIBLE);
				buttonLayout11.setVisibility(View.VISIBLE);buttonLayout12.setVisibility(View.VISIBLE);btnPlayback.setVisibility(View.VISIBLE);
				if(Utility.this_pkname.equals("WG_MARTEYE"))ChannelPickerHeader2.setVisibility(View.VISIBLE);
				text1.setVisibility(View.GONE);text2.setVisibility(View.GONE);text3.setVisibility(View.GONE);text5.setVisibility(View.GONE);
				// The PTZ button is enabled only when the first monitor exists and reports PTZ
				// support. With no monitor it is disabled.
				if(MonCtrls[0]!=null) {
					btn1.setEnabled(MonCtrls[0].bSupportPTZ);
					if(MonCtrls[0].bSupportPTZ)
						btn1.setImageResource(R.drawable.btn_ptz);
					else
						btn1.setImageResource(R.drawable.btn_ptz_disable);
				}else{ btn1.setEnabled(false);btn1.setImageResource(R.drawable.btn_ptz_disable);}
				btn2.setImageResource(R.drawable.btn_snapshot);
				if(mic_check==1)
					btn3.setImageResource(R.drawable.btn_mic_on);
				else
					btn3.setImageResource(R.drawable.btn_mic_off);
				btn4.setImageResource(R.drawable.btn_live_pb);
				buttonLayout4.setVisibility(View.GONE);btn4.setVisibility(View.GONE);text4.setVisibility(View.GONE);
				if(audio_check==1)
					btn5.setImageResource(R.drawable.btn_sound_on);
				else
					btn5.setImageResource(R.drawable.btn_sound_off);
				btn5.setVisibility(View.VISIBLE);
				buttonLayout6.setVisibility(View.GONE);btn6.setVisibility(View.GONE);text6.setVisibility(View.GONE);
				buttonLayout7.setVisibility(View.GONE);buttonLayout8.setVisibility(View.GONE);buttonLayout9.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			case 31:
				// Stream picker: the stream buttons and cancel row replace the title and bottom
				// bars.
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				aiScroll_layout.setVisibility(View.GONE);
				specialPtzlayout.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			case 32:
				// Special PTZ models reuse the numbered bottom buttons as preset slots. presetList
				// must hold at least 6 entries, or 9 for INOS-V900, because indices are read
				// without a length check.
				if( PTZCtrl.specialPTZ ) {
					buttonLayout11.setVisibility(View.GONE);buttonLayout12.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					specialPtzlayout.setVisibility(View.VISIBLE);
					if(orientation==Configuration.ORIENTATION_PORTRAIT)
						specialPTZUiset(false);
					else
						specialPTZUiset(true);
					buttonLayout4.setVisibility(View.VISIBLE);
					buttonLayout6.setVisibility(View.VISIBLE);
					btn1.setEnabled(true);

					text1.setText(PTZCtrl.presetList[0].name);
					text2.setText(PTZCtrl.presetList[1].name);
					text3.setText(PTZCtrl.presetList[2].name);
					text4.setText(PTZCtrl.presetList[3].name);
					text5.setText(PTZCtrl.presetList[4].name);
					text6.setText(PTZCtrl.presetList[5].name);
					btn1.setImageResource(R.drawable.w_1);
					btn2.setImageResource(R.drawable.w_2);
					btn3.setImageResource(R.drawable.w_3);
					btn4.setImageResource(R.drawable.w_4);
					btn5.setImageResource(R.drawable.w_5);
					btn6.setImageResource(R.drawable.w_6);
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.VISIBLE);
					btn5.setVisibility(View.VISIBLE);
					btn6.setVisibility(View.VISIBLE);
					// The model name comparison ignores case.
					if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
						buttonLayout7.setVisibility(View.VISIBLE);
						buttonLayout8.setVisibility(View.VISIBLE); 
						buttonLayout9.setVisibility(View.VISIBLE); 
						text7.setText(PTZCtrl.presetList[6].name);
						text8.setText(PTZCtrl.presetList[7].name);
						text9.setText(PTZCtrl.presetList[8].name);
						btn7.setImageResource(R.drawable.w_7);
						btn8.setImageResource(R.drawable.w_8);
						btn9.setImageResource(R.drawable.w_9);
					}

					if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
						if(PTZCtrl.specialPTZ) {
							showPTZTextControl(true,PTZCtrl.modelName,orientation);
						}
					} else {
						showPTZTextControl(false,PTZCtrl.modelName,orientation);
					}
					btnstream.setText(R.string.Close);
				} else {
					setPtzLayout(true);
					// Zoom/focus is always selected first, so it is the panel shown when ptzAlias
					// is 0. Any saved panel (1, 2 or 3) is then selected again.
					btnPtzZF.callOnClick();
					if(ptzAlias==1) 			btnPtzZF.callOnClick();
					else if(ptzAlias==2)	btnPtzPRESET.callOnClick();
					else if(ptzAlias==3)	btnPtzAUX.callOnClick();
					singleBottomBar.setVisibility(View.GONE);
					aiScroll_layout.setVisibility(View.GONE);
					// The preset and aux menus are rebuilt from the current list lengths on every
					// entry into PTZ. Each stays null when its list is null or empty, or when PTZ
					// is not connected.
					if(PTZCtrl!=null && PTZCtrl.isConnected) {
						if((PTZCtrl.presetList!=null && PTZCtrl.presetList.length > 0)) {
							menuPreset = null;
							InitPtzPreset(PTZCtrl.presetList.length);
						} else menuPreset = null;
						if((PTZCtrl.auxList!=null && PTZCtrl.auxList.length>0)) {
							menuAux = null;
							InitPtzAux(PTZCtrl.auxList.length);
						} else menuAux = null;
					}
					// Listeners are attached anew each time case 32 runs, replacing the previous
					// ones. Every handler does nothing while PTZCtrl is null or disconnected,
					// except that release still resets the speed and flag.
					btnLEFT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								// The speed ramp goes 20, 24, 28 … 60, 64 and then stays at 64, so
								// it never passes 64. Even the first repeat sends 24.
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								// Axes are centred on 64. Left sends x = 64 − range, so 40 on the
								// first repeat and 0 at full speed. Right sends 64 + range, up to
								// 128. Up sends y = 64 + range and down sends 64 − range. The flag
								// is passed before being set true, so the first repeat of a press
								// sees false and later repeats see true.
								Joystick_PenTilt(bPTZCmdLeft, 64-PTZ_range, 64);
								bPTZCmdLeft = true;
								// runOnUiThread only calls run() on the UI thread. The Thread
								// object is used as a plain Runnable and is never started.
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("←");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								// Every direction sends the same stop arguments, with the speed
								// the press had reached.
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							// The speed is reset after the stop is sent, so the next press ramps
							// up from 20 again.
							PTZ_range = 20;
							bPTZCmdLeft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									// The label goes back to the selected panel's title. With
									// ptzAlias 0 it keeps the arrow text.
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									} 
								}
							} ));
						}
					}));
					btnUP.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUp, 64 , 64+PTZ_range);
								bPTZCmdUp = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↑");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								} ) );
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdUp = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									} 
								}
							} ));
						}
					}));
					btnRIGHT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdRight, 64+PTZ_range, 64);
								bPTZCmdRight = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("→");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdRight = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnDOWN.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDown, 64, 64-PTZ_range);
								bPTZCmdDown = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↓");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdDown = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnUPLEFT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpleft, 64-PTZ_range , 64+PTZ_range);
								bPTZCmdUpleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↖");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdUpleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnUPRIGHT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpright, 64+PTZ_range , 64+PTZ_range);
								bPTZCmdUpright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↗");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								} ) );
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdUpright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnDOWNLEFT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownleft, 64-PTZ_range, 64-PTZ_range);
								bPTZCmdDownleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↙");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdDownleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(PTZ_range >= 64)		PTZ_range = 64;
								else 									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownright, 64+PTZ_range, 64-PTZ_range);
								bPTZCmdDownright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↘");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(1, 2,64,64+PTZ_range);
							}
							PTZ_range = 20;
							bPTZCmdDownright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if(ptzAlias==1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									} else if(ptzAlias==2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									} else if(ptzAlias==3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							} ));
						}
					}));
					// Zoom and focus share ptz_buffer. Each repeat of a zoom button adds 8 and
					// each repeat of a focus button adds 2, and the buffer is set back to 64 once
					// it has reached 64 or more. Zoom goes 18, 26, 34 …; focus goes 12, 14 … 64.
					btnPtz1.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if (ptz_buffer >= 64 ) ptz_buffer=64;
								else                   ptz_buffer+=8;
								// Action 0 is sent only on the first repeat of a press, while the
								// flag is still false. Action 1 follows on every repeat. Either
								// call returning nonzero resets PTZ and returns before the flag is
								// set, so the next repeat sends action 0 again.
								if((bPTZCmdTele==false)&&(PTZCtrl.doAction(2, 0, 64+ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								// Axis 2 is zoom: tele sends 64 + buffer and wide sends 64 −
								// buffer. At buffer 18 that is 82 and 46.
								if (PTZCtrl.doAction(2, 1, 64+ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdTele=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz1.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								// The stop carries the same direction-signed value as the last
								// move, so tele stops with 64 + buffer and wide with 64 − buffer.
								PTZCtrl.doAction_stop(2, 2,64,64+ptz_buffer); 
							}
							// The buffer is reset after the stop so that the next press starts
							// again from 10.
							ptz_buffer = 10;
							bPTZCmdTele=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} )); 
						}
					}));
					btnPtz2.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if( ptz_buffer >=  64) ptz_buffer = 64;
								else                   ptz_buffer+=8;
								if((bPTZCmdWide==false)&&(PTZCtrl.doAction(2, 0, 64-ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, 64-ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdWide=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz2.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(2, 2,64,64-ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdWide=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} ));
						}
					}));
					btnPtz3.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if(ptz_buffer >= 64)	ptz_buffer = 64;
								else                  ptz_buffer+=2;
								// Axis 3 is focus: near sends 64 + buffer and far sends 64 −
								// buffer, with the same first-repeat rule for action 0 as zoom.
								if((bPTZCmdNear==false)&&(PTZCtrl.doAction(3, 0, 64+ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, 64+ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdNear=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz3.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								}));
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(3, 2,64,64+ptz_buffer); 
							}
							ptz_buffer = 10;
							bPTZCmdNear=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} )); 
						}
					}));
					btnPtz4.setOnTouchListener(new RepeatListener(500,700,new onMyClickListener() {
						@Override
						public void onClick(View view) {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								if( ptz_buffer >=64) 	ptz_buffer = 64;
								else                  ptz_buffer+=2;
								if((bPTZCmdFar==false)&&(PTZCtrl.doAction(3, 0, 64-ptz_buffer)!=0)) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, 64-ptz_buffer)!=0) {
									ptzReset();
									return;
								}
								bPTZCmdFar=true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz4.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer +"/64");
									}
								})); 
							}
						}
						@Override
						public void OnRelease() {
							if(PTZCtrl!=null && PTZCtrl.isConnected) {
								PTZCtrl.doAction_stop(3, 2,64,64-ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdFar=false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							} )); 
						}  
					}));
				}
				break;
			case 33:
				// Everything around the video is hidden, including the WG_MARTEYE header row.
				specialPtzlayout.setVisibility(View.GONE);
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				aiScroll_layout.setVisibility(View.GONE);
				if(Utility.this_pkname.equals("WG_MARTEYE"))ChannelPickerHeader2.setVisibility(View.GONE);
				break;
			// Any other ones digit inside a valid group changes no visibility but is still stored
			// as the current mode.
			default:
				break;
		}
		// layout_mode is updated only after the views are bound and set up. A false return above
		// leaves the previous mode in place.
		layout_mode=layout_mode_new;
		return true;		
	}

}
