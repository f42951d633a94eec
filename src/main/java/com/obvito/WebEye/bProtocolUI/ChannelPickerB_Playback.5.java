package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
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
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.util.Calendar;
import java.util.Date;

/**
 * Playback screen for one channel or a page of channels. It draws through a SurfaceView, a grid or
 * per-channel hardware surfaces.
 */
@SuppressWarnings("deprecation")
public class ChannelPickerB_Playback extends Activity implements PlaybackInterface,
		DialogInterface.OnDismissListener,
		SurfaceHolder.Callback,
		LifecycleEventObserver {
	
	GridView myGV;
	MyGridItemAdapter gia;
	public JWebEyeParm[] eachParm;
	JWebEyeParm parm;
	int cnt_channel, cnt_channel_onepage = 0;
	private LayerPlaybackParser layerPlaybackCtrl;
	
	public ImageButton btnAudioL = null;
	
	ChannelPickerB_Playback mypoint = this;
	
	private int single_channel = 0;
	private int channel_picker = 0;
	
	private boolean bLandscape = false;
	
	Display display;
	
	TextView txtTimestr;
	
	int play_mode;
	public int currentStream;
	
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
	
	private ImageButton btnRotation;
	private Button btnRange, btnstream, btnToOriginalView;
	
	private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;
	private Button btnDivisionMenu;
	
	private QuickAction menuRange;
	private QuickAction menuStream;
	
	FrameLayout timeLayout;
	
	private TextView textStart, textEnd;
	
	private Bitmap l2oading;
	private Bitmap novideo_text;
	
	private TextView titletext;
	boolean bClearView;
	
	TextView currentTimeTextView;
	
	int targetHour;
	int targetMinute;
	int targetSecond;
	
	private long g_ui_current_time;
	
	private AiOverlayDetect aiBindingBoxView;
	
	private Button btnAi;
	private LinearLayout aiScroll_layout;
	private ImageView aiLeft_arrow;
	private ImageView aiRight_arrow;
	private AiOverlayScroll aiOverlay_scroll;
	
	private int maxScrollX;
	private boolean bRotationClick;
	
	SurfaceView imageView;
	SurfaceHolder holder;
	SeekBar mySeekbar;
	int playspeed;
	private int playTime;
	private long img_time;
	
	private long seek_start_time;
	private long seek_range;
	private int nPlaybackResolution;
	
	private FrameLayout[] hwVideolayout;
	private LinearLayout hwParent;
	private ImageView imgview_single;
	private int statusBarHeight;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	Surface[] arySurface;
	private TextView videoTextspace;
	
	/**
	 * Static, so the last value read from VIDEO_OUTPUT_SELECT is shared by every instance.
	 */
	private static int nVideoout = 0;
	
	/**
	 * Rebuilds the screen for a layout status. Case 3 finds the views every other case uses, so it
	 * must run before any of them. Case 4 changes nothing. An unknown status is logged and handled
	 * as 30.
	 */
	private void setLayout(int status) {

		int orientation = getResources().getConfiguration().orientation;
		
		switch (status) {
		case 3:
			// find the views and set up their listeners
			txtTimestr = (TextView) findViewById(R.id.text_picker_time);
			stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout);
			singleTitleBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
			stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout);
			singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
			singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
			timeLayout = (FrameLayout) findViewById(R.id.timeLayout);
			
			statusBarHeight = getStatusBarHeight();
			
			ChannelPickerHeader_time = (LinearLayout)findViewById(R.id.ChannelPickerHeader_time);
			
			total_bottom_layer = (LinearLayout)findViewById(R.id.total_bottom_layer);
			btnCol1 = (ImageButton) findViewById(R.id.btnCol1);
			btnCol2 = (ImageButton) findViewById(R.id.btnCol2);
			btnCol3 = (ImageButton) findViewById(R.id.btnCol3);
			btnCol4 = (ImageButton) findViewById(R.id.btnCol4);
			btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
			btnDivisionMenu.setVisibility(View.GONE);
			
			gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
			
			titletext = (TextView) findViewById(R.id.text_montitle);
			
			btnstream = (Button) findViewById(R.id.btnstream);
			btnRange = (Button) findViewById(R.id.btnRange);
			btnRotation = (ImageButton) findViewById(R.id.btnRotation);
			
			textStart = (TextView) findViewById(R.id.textView1);
			textEnd = (TextView) findViewById(R.id.textView2);
			
			btnRotation.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				bRotationClick = true;
				requestOrientationChange();
				}
			});
			
			btnRange.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (!menuRange.IsShow()) {
						menuRange.show(v);
					} else {
						menuRange.close();
					}
					
				}
			});

			btnstream.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Log.d("WebEye_ActChannelPicker_PB", "btnstream Clicked!!!");
					if (!menuStream.IsShow()) {
						menuStream.show(v);
					} else {
						menuStream.close();
					}
				}
			});

			currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
			currentTimeTextView.setVisibility(View.GONE);

			mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			setSeekRangeText();

			mySeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						int current_speed = 7;

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							int hour, minute, second;

							// With no start time, progress is seconds since midnight. For example,
							// 3725 gives 01:02:05.
							if (seek_start_time == 0) {
								progress = mySeekbar.getProgress();
								hour = progress / 3600;
								minute = (progress % 3600) / 60;
								second = progress % 60;

								targetHour = hour;
								targetMinute = minute;
								targetSecond = second;

							} else {
								// Otherwise progress is a seconds offset from seek_start_time,
								// which is in milliseconds, and the target is its local wall-clock
								// time.
								Date a = new Date(seek_start_time
										+ mySeekbar.getProgress() * 1000);
								Calendar cal = Calendar.getInstance();
								cal.setTime(a);
								targetHour = cal.get(Calendar.HOUR_OF_DAY);
								targetMinute = cal.get(Calendar.MINUTE);
								targetSecond = cal.get(Calendar.SECOND);
							}

							currentTimeTextView.setText(String.format(
									"%02d:%02d:%02d", targetHour, targetMinute,
									targetSecond));

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							int progress, hour, minute, second;

							currentTimeTextView.setVisibility(View.VISIBLE);
							String str_time;

							if (seek_start_time == 0) {
								progress = mySeekbar.getProgress();
								hour = progress / 3600;
								minute = (progress % 3600) / 60;
								second = progress % 60;

								str_time = String.format("%02d:%02d:%02d",
										hour, minute, second);
							} else {
								Date a = new Date(seek_start_time
										+ mySeekbar.getProgress() * 1000);
								Calendar cal = Calendar.getInstance();
								cal.setTime(a);

								str_time = String
										.format("%02d:%02d:%02d",
												cal.get(Calendar.HOUR_OF_DAY),
												cal.get(Calendar.MINUTE),
												cal.get(Calendar.SECOND));
							}

							currentTimeTextView.setText(str_time);

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							try {
								currentTimeTextView.setVisibility(View.GONE);

								// Keeps the date of the current image time and swaps in the chosen
								// hour, minute and second.
								Date a = new Date(img_time);
								Calendar cal = Calendar.getInstance();
								cal.setTime(a);
								cal.set(Calendar.HOUR_OF_DAY, targetHour);
								cal.set(Calendar.MINUTE, targetMinute);
								cal.set(Calendar.SECOND, targetSecond);

								long res_time = cal.getTimeInMillis();

								// only seek to a time that is already in the past
								if (res_time < (System.currentTimeMillis() - 1000)){
									img_time = res_time;
								}
								
								g_ui_current_time = img_time;
								
								// Splits milliseconds into whole seconds and a remainder. For
								// example, 12345678 gives playTime 12345 and mplayTime 678.
								layerPlaybackCtrl.playTime = (int) (img_time / 1000);
								layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);

								// Modes 34 and 41 show the speed and pause buttons. There a speed
								// below 7 selects mode 5, otherwise 1. Modes 35 and 42 use mode 0,
								// and any other play_mode leaves mPlayMode unchanged.
								if(	play_mode == 34 || 
									play_mode == 41 )
								{
									if (playspeed < 7)
										layerPlaybackCtrl.mPlayMode = 5;
									else
										layerPlaybackCtrl.mPlayMode = 1;
								}
								else if(
										play_mode == 35 || 
										play_mode == 42 )
								{
									layerPlaybackCtrl.mPlayMode = 0;
								}


								// Moves the thumb to match img_time, which may have been left
								// unchanged above.
								mySeekbar.setProgress(setSeekbarTimeValue());

								// Empties the frame queue before the new request so frames from
								// the old position are not shown. Modes 34 and 41 set bClearView
								// to clear the view later. Mode 35 clears the image view at once.
								if(play_mode == 34 )
								{									
									layerPlaybackCtrl.preserveQueue(false);
									layerPlaybackCtrl.clearQueue();
									bClearView = true;
								}
								else if(play_mode == 35 )
								{
									layerPlaybackCtrl.clearQueue();
									clearImageView();
									
								}
								else if(play_mode == 41 )
								{
									layerPlaybackCtrl.preserveQueue(false);
									layerPlaybackCtrl.clearQueue();				
	
									bClearView = true;
	
									if(bUseHWDecode)
									{
										clearChannelText();
										clearTextureView();
									}
								}
								else if(play_mode == 42 )
								{
									layerPlaybackCtrl.clearQueue();				
									if(!bUseHWDecode) 
										gia.notifyDataSetChanged();
								}
								
								// Sent last, once the queue for the old position has been emptied.
								layerPlaybackCtrl.sendVideoRequestBody(
										layerPlaybackCtrl.mPlayMode,
												false, 1);
	
							} catch (Exception e) {

							}

						}
					});

			btn1 = (ImageButton) findViewById(R.id.Button01);
			btn2 = (ImageButton) findViewById(R.id.Button02);
			btn3 = (ImageButton) findViewById(R.id.Button03);
			btn4 = (ImageButton) findViewById(R.id.Button04);
			btn5 = (ImageButton) findViewById(R.id.Button05);
			btnToOriginalView = (Button) findViewById(R.id.btnToOriginalView);
			if (channel_picker == 100) {
				btnToOriginalView.setText("<<");
			}
			
			// The Thread is never started. It serves only as a Runnable, so run executes on the UI
			// thread.
			runOnUiThread((new Thread(new Runnable() {
				public void run() {
					mypoint.enablePlayButtons(false);
				}
			})));
			myGV = (GridView) findViewById(R.id.channel_picker);

			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			imageView = (SurfaceView) findViewById(R.id.imageView);
			
			holder = imageView.getHolder();
			holder.addCallback(this);

			btnAudioL = (ImageButton) findViewById(R.id.btnAudioL);
			aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
			btnAi = (Button) findViewById(R.id.btnAi);
			initializeAiMenu();
			aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
			aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
			aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
			aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
			// Runs once after the first layout, when sizes are known. The scroll limit is content
			// width minus viewport width, for example 1200 - 800 = 400.
			aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
					setAiScroll(0);
				}
			});
			aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setAiScroll(0);
					// Returning false lets the scroll view still handle the touch itself.
					return false;
				}
			});

			hwParent = (LinearLayout) findViewById(R.id.parent_video);
			hwParent.setVisibility(View.GONE);
				
			// Hardware decoding needs HW_DECODING_SETTING set to 0, which is not the default of 1,
			// and more than one channel. Texture views and hardware decoding are always turned on
			// together.
			nVideoout = SharedPreference.getIntSharedPreference(mypoint, 
					"VIDEO_OUTPUT_SELECT",
					0);
				if (SharedPreference.getIntSharedPreference(mypoint, 
					"HW_DECODING_SETTING",
					1) == 0 && cnt_channel != 1) {
				bUseTextureView = true;
				bUseHWDecode = true;
			}

			imageView.setVisibility(View.GONE);
			setupGridView();

			if (Utility.this_pkname.equals("WG_KPS")) {
				l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
				if (bUseHWDecode) {
					videoTextspace = (TextView) findViewById(R.id.video1space);
				} else {
					imgview_single  = (ImageView) findViewById(R.id.imgviewsingle);
					imgview_single.setVisibility(View.GONE);
				}
			} else {
				String language = this.getResources().getConfiguration().locale.getLanguage();
				l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
	       		
				// Picks language-specific artwork for Korean and Japanese, with the English images
				// for every other locale.
				if (language.compareToIgnoreCase("ko") == 0)
				{
					novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kor);
					btn4.setImageResource(R.drawable.btn_pb_live_kr);
				}
				else if (language.compareToIgnoreCase("ja") == 0)
				{
					novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_jp);
					btn4.setImageResource(R.drawable.btn_pb_live_jp);
				}
				else
				{
					novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_eng);
					btn4.setImageResource(R.drawable.btn_pb_live);
				}

			}

			if (bUseTextureView) {

				// One surface slot for each channel on a page.
				arySurface = new Surface[cnt_channel_onepage];
				
				gridLayout.setVisibility(View.GONE);
				hwParent.setVisibility(View.VISIBLE);

				initHwLayout();

				// Runs once after the first layout so texture sizes use measured dimensions. A
				// saved landscape state forces the landscape size and requests the rotation.
				hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int orientation = 0;
						hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
						orientation = getResources().getConfiguration().orientation;
						if (bLandscape) {
							orientation = Configuration.ORIENTATION_LANDSCAPE;
							requestOrientationChange();
						}
							changeTextureViewSize(orientation);
						}
					});

				setupTextureView();
				setupBottomButtonLayout();
			} else {
				hwParent.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				btnDivisionMenu.setVisibility(View.GONE);
				btnCol1.setVisibility(View.VISIBLE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				// A single channel uses parm alone. Otherwise eachParm must hold at least
				// cnt_channel_onepage entries.
				if (single_channel == 1) {
					{
						setRectServiceChannel(parm);
						if (Utility.this_pkname.equals("WG_KPS")){
							displayImage(l2oading, false, parm.channelNum);
						} else {
							displayImage((Bitmap) null, false, parm.channelNum);
						}
					}
				} else {
					for (int i = 0; i < cnt_channel_onepage; i++) {
						setRect(eachParm[i]);
						if (Utility.this_pkname.equals("WG_KPS")){
							displayImage(l2oading, false, eachParm[i].channelNum);
						} else {
							displayImage((Bitmap) null, false, eachParm[i].channelNum);
						}
					}
				}
			}
			String tmp_title;
			// Adds a range when channels span more than one page or hardware decoding is on. For
			// example, 4 channels per page gives "alias <Channel_ text> (1-4)".
			if (cnt_channel > cnt_channel_onepage || bUseHWDecode)
				tmp_title = parm.alias + " " + getString(R.string.Channel_)
						+ " (1-" + cnt_channel_onepage + ")";
			else
				tmp_title = parm.alias;

			titletext.setText(tmp_title);
			// Channel picker 2 disables the button; cases 30 and 40 also blank its image.
			if (channel_picker == 2) {
				btn4.setEnabled(false);
			}
			
			// Both fields start from the saved playback resolution, defaulting to 1.
			currentStream = nPlaybackResolution = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);

			break;
		case 4:
			break;
		default:
			WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "setLayout : wrong argument~!! " + status);
			// an unknown mode falls through to the mode 30 layout
		case 30: {
			
			// Shows the stream and AI controls again, since case 40 hides them. Only play modes 34
			// and 35 change the bars and buttons.
			btnstream.setVisibility(View.VISIBLE);
			btnAi.setVisibility(View.VISIBLE);
			aiLeft_arrow.setVisibility(View.VISIBLE);
			aiRight_arrow.setVisibility(View.VISIBLE);
			
			if(play_mode == 34)
			{

				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);

				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);
				mySeekbar.setVisibility(View.VISIBLE);
				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				}

			btn5.setImageResource(R.drawable.btn_timeselector);
			
			setStreamBtnTxt();
			}
			else if(play_mode == 35)
			{
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				}
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);

				btn5.setImageResource(R.drawable.btn_timeselector);
				
				setStreamBtnTxt();
			}
			break;
		}
		// Stream picker bar over the single surface view, with all other bars and the grid hidden.
		case 31: {
			stream_btn_layout.setVisibility(View.VISIBLE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.VISIBLE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		
			gridLayout.setVisibility(View.GONE);
			setStreamBtnTxt();
			
			break;
			
			}
		// Full single surface view with every bar hidden and the stream menu closed.
		case 33: {
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			closeStreamMenu();
			
			break;
			}
		// Bars and surface view hidden. The grid is shown only with software decoding.
		case 34: {
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			if (bUseHWDecode) {
				gridLayout.setVisibility(View.GONE);
			} else {
				gridLayout.setVisibility(View.VISIBLE);
			}
			closeStreamMenu();
			
			
			break;
		}
		// For play modes 41 and 42, the stream, AI and audio controls are hidden. WG_MARTEYE also
		// hides the tail bar.
		case 40:	{
			btnstream.setVisibility(View.GONE);
			btnAi.setVisibility(View.GONE);
			aiLeft_arrow.setVisibility(View.GONE);
			aiRight_arrow.setVisibility(View.GONE);
			btnAudioL.setVisibility(View.GONE);
			
			imageView.setVisibility(View.GONE);

			if (bUseHWDecode) {
				gridLayout.setVisibility(View.GONE);
			} else {
				gridLayout.setVisibility(View.VISIBLE);
			}

			if(play_mode == 41)
			{
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					singleTailBar.setVisibility(View.GONE);
				} else {
					singleTailBar.setVisibility(View.VISIBLE);
				}
				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);
				mySeekbar.setVisibility(View.VISIBLE);

				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				}

				btn5.setImageResource(R.drawable.btn_timeselector);
				
				setStreamBtnTxt();
			}
			else if(play_mode == 42)
			{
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
				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				}
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);

				btn5.setImageResource(R.drawable.btn_timeselector);
				
				setStreamBtnTxt();
			}
				break;
		}
		}
	}
}
