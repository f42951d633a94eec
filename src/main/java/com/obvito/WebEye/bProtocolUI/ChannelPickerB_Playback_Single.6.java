package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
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
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.util.Calendar;
import java.util.Date;

/*
 * Single-channel playback screen: switching layout modes, wiring the control
 * buttons, seekbar and video view, and the stream change and service stop paths.
 */
public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver {

	public ImageButton btnAudioL = null;
	private LinearLayout aiScroll_layout = null;

	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;

	private AiOverlayScroll aiOverlay_scroll = null; 	//AI 그리는 곳

	private AiOverlayDetect aiBindingBoxView;
	private Button btnAi;
	private Button btnRange;
	private QuickAction menuRange;

	private int maxScrollX = 0;
	private int audio_check;

	private TextView textStart;
	private TextView textEnd;

	private ImageButton btndivision;
	private Button btnstream;
	SurfaceHolder holder1;
	SurfaceView imageView1;
	private TextView myTV;
	int targetHour;
	int targetMinute;
	int targetSecond;

	boolean bClearView = false;
	Rect src1 = null;
	private JWebEyeParm parm = null;
	private int cnt_channel = 0;
	private int division = 4;
	private ChannelPickerB_Playback_Single mypoint = this;
	private boolean dZoom_useable = false;
	private int channel_picker = 0;

	private LayerPlaybackParser layerPlaybackCtrl;
	public int currentStream = 0;
	private long img_time =0;
	private long seek_start_time = 0;
	private long seek_range = 0;

	private int layout_mode = -1;

	private LinearLayout stream_btn_layout = null;	
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;
	
	private Button[] encTypeBtn = new Button[3];
	private boolean bRotationClick = false;
	private ImageButton btnRotation;

	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;	
	private ImageButton btn4 = null;	
	private ImageButton btn5 = null;	
	SeekBar mySeekbar = null;
	TextView currentTimeTextView = null;

	private int use_hw_decoder = 0;

	private FrameLayout videoLayout1 = null;

	ZoomableTextureView textureView1 = null;

	private boolean bLandscape = false;

	String mDivText = "";
	String mTimeText = "";
	private LinearLayout ChannelPickerHeader2 = null;
	TextView divText;
	TextView timeText;
	private int playTime =0;

	int play_mode = 35;

	private boolean bMaximum = false;

	boolean bRefresh;

	private boolean setLayout(int mode) {
		// The layout is inflated only when the tens digit of the mode changes. Modes 30, 31 and 33
		// share one inflated layout and differ only in which bars are visible. layout_mode starts
		// at -1, which divides to 0, so the first call with a 3x mode inflates.
		if(layout_mode / 10 != mode / 10) { //for change layout
			switch(mode/10){
			case 3:
				setContentView(R.layout.channel_picker_b_playback_single);
				stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
				singleTitleBar =(LinearLayout) findViewById(R.id.single_title_layout);

				stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
				
				btndivision = (ImageButton) findViewById(R.id.btndivision);
				btnstream = (Button) findViewById(R.id.btnstream);

				btnRange = (Button) findViewById(R.id.btnRange);

				btnRotation = (ImageButton) findViewById(R.id.btnRotation);
				textStart = (TextView)findViewById(R.id.textView1);
				textEnd = (TextView)findViewById(R.id.textView2);
				
				btnRotation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bRotationClick = true;
						requestOrientationChange();
					}
				});

				btnRange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!menuRange.IsShow()) {
							menuRange.show(v);
						} else {
							menuRange.close();
						}
					}
				});
				
				encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
				encTypeBtn[2].setVisibility(View.GONE);
				
				currentTimeTextView = (TextView)findViewById(R.id.textCurrentTime);
				currentTimeTextView.setVisibility(View.GONE);
				mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
				// Progress is in seconds, so seek_range is the seekable span in seconds.
				mySeekbar.setMax((int)seek_range);
				int maxVal = setSeekbarTimeValue();
				mySeekbar.setProgress(maxVal);
				setSeekRangeText();
				mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int current_speed = 7;
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.GONE);

						Date date = new Date(img_time);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						
						cal.set(Calendar.HOUR_OF_DAY,targetHour);
						cal.set(Calendar.MINUTE, targetMinute);
						cal.set(Calendar.SECOND, targetSecond);

						// Only accept a target time that lies in the past
						long tempTime = cal.getTimeInMillis();
						long checkTime = System.currentTimeMillis() - (1000);
						if(tempTime < checkTime) {
							img_time = tempTime;
						}

						Log.v("WebEye_ActPlayback", "onTime["+img_time+"]");
						// The request carries whole seconds and the millisecond remainder
						// separately, e.g. img_time 1,700,000,123,456 gives playTime 1,700,000,123
						// and mplayTime 456.
						layerPlaybackCtrl.playTime = (int)(img_time/1000);
						layerPlaybackCtrl.mplayTime = (int)(img_time%1000);

						// play_mode 34 maps to mPlayMode 1 and 35 to 0; any other value keeps
						// whatever mPlayMode already holds.
						if(play_mode == 34){
							layerPlaybackCtrl.mPlayMode = 1;	
						}
						else 	if(play_mode == 35){
							layerPlaybackCtrl.mPlayMode = 0;	
						}
						// The queue and the view are cleared only after the new request is sent,
						// so frames already buffered for the old position are not drawn. Mode 34
						// also turns off queue preservation and marks the view for clearing.
						layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, 1);

						mySeekbar.setProgress(setSeekbarTimeValue());

						if(play_mode == 34){
							layerPlaybackCtrl.preserveQueue(false);
							layerPlaybackCtrl.clearQueue();
							bClearView = true;
						}
						else if(play_mode == 35){

							layerPlaybackCtrl.clearQueue();

							if(use_hw_decoder != 0) {
								clearImageView();
							}
							else {
								clearSurface(textureView1.getSurfaceTexture());
							}
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						currentTimeTextView.setVisibility(View.VISIBLE);
						String inputString;

						// With no start time, progress is read as seconds of the day, e.g. 45,296
						// shows 12:34:56. Otherwise it is a seconds offset from seek_start_time in
						// milliseconds.
						if(seek_start_time == 0) {
							int i32CurrentVal = mySeekbar.getProgress();
							int HH = i32CurrentVal / 3600;
							int MM = (i32CurrentVal % 3600) / 60;
							int SS = i32CurrentVal % 60;
							inputString = String.format("%02d:%02d:%02d", HH,MM,SS);
						}
						else {
							Date date = new Date(seek_start_time+mySeekbar.getProgress()*1000);
							Calendar seek_time = Calendar.getInstance();
							seek_time.setTime(date);

							int HH = seek_time.get(Calendar.HOUR_OF_DAY);
							int MM = seek_time.get(Calendar.MINUTE);
							int SS = seek_time.get(Calendar.SECOND);
							inputString = String.format("%02d:%02d:%02d", HH,MM,SS);
						}
						currentTimeTextView.setText(inputString);
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// The target fields written here are what onStopTrackingTouch seeks to, so
						// every progress change must update them.
						if(seek_start_time == 0) {
							int i32CurrentVal = mySeekbar.getProgress();
							targetHour = i32CurrentVal /3600; //3600s per 1hour
							targetMinute = (i32CurrentVal %3600)/60;// rest sec per 60s == min
							targetSecond = i32CurrentVal %60;
						}
						else {
							Date date = new Date(seek_start_time+mySeekbar.getProgress()*1000);
							Calendar seek_time = Calendar.getInstance();
							seek_time.setTime(date);

							targetHour = seek_time.get(Calendar.HOUR_OF_DAY);
							targetMinute = seek_time.get(Calendar.MINUTE);
							targetSecond = seek_time.get(Calendar.SECOND);
						}
						String inputString = String.format("%02d:%02d:%02d",targetHour,targetMinute,targetSecond);
						currentTimeTextView.setText(inputString);
					}

				});

				btn1 = (ImageButton) findViewById(R.id.Button01);
				btn2 = (ImageButton) findViewById(R.id.Button02);
				btn3 = (ImageButton) findViewById(R.id.Button03);
				btn4 = (ImageButton) findViewById(R.id.Button04);
				btn5 = (ImageButton) findViewById(R.id.Button05);
				
				// The live button image follows the UI language: Korean, Japanese, or the default
				// image.
				String lan = getResources().getConfiguration().locale.getLanguage();
				
				if(lan.compareToIgnoreCase("ko") == 0)
					btn4.setImageResource(R.drawable.btn_pb_live_kr);
				else if(lan.compareToIgnoreCase("ja") == 0)
					btn4.setImageResource(R.drawable.btn_pb_live_jp);
				else
					btn4.setImageResource(R.drawable.btn_pb_live);

				
				// Playback buttons start disabled each time the layout is inflated.
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						mypoint.enablePlayButtons(false);
					}
				}));

				imageView1 = (SurfaceView) findViewById(R.id.imageView1);

				textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);
                textureView1.setSwipeCallback(swipeCB);

				videoLayout1 = (FrameLayout)findViewById(R.id.single_video_layout);
				videoLayout1.setVisibility(View.GONE);

				videoLayout1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return textureView1.onTouch(v,event);
					}
				});


				// A nonzero use_hw_decoder draws through the SurfaceView holder. Zero hides that
				// view and draws through the texture view inside videoLayout1.
				if(use_hw_decoder != 0) {
					holder1 = imageView1.getHolder();
					holder1.addCallback(this);

					setRect(parm);

					displayImage(null, false, parm.channelNum);
				}


				if(use_hw_decoder == 0) {
					imageView1.setVisibility(View.GONE);
					videoLayout1.setVisibility(View.VISIBLE);

					videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself so the texture is sized once, after the
							// first layout pass has given the container its real size.
							videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							int nOrientation = getResources().getConfiguration().orientation;

							// A pending landscape request sizes the texture for landscape before
							// the rotation has actually happened.
							if(bLandscape) {
								nOrientation = Configuration.ORIENTATION_LANDSCAPE;
								requestOrientationChange();
							}

							changeTextureViewSize(videoLayout1, nOrientation);
							setupTextureView();
						}
					});

					if(Utility.this_pkname.equals("WG_MARTEYE")) {
						ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);
						divText = (TextView) findViewById(R.id.text_divText);
						timeText = (TextView) findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";

						divText.setVisibility(View.VISIBLE);
						timeText.setVisibility(View.VISIBLE);
						ChannelPickerHeader2.setVisibility(View.VISIBLE);
					}
					else {
						ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);
						divText = (TextView) findViewById(R.id.text_divText);
						timeText = (TextView) findViewById(R.id.text_timeText);
						mDivText = "";
						mTimeText = "";

						divText.setVisibility(View.GONE);
						timeText.setVisibility(View.GONE);
						ChannelPickerHeader2.setVisibility(View.GONE);
					}
				}

				myTV = (TextView) findViewById(R.id.text_montitle);
				if(use_hw_decoder != 0) {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
				}
				else {
					aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayViewHW);
				}
				aiBindingBoxView.setVisibility(View.VISIBLE);


				btnAi = (Button) findViewById(R.id.btnAi);
				initializeAiMenu();

				//AI 그리기 시작
				aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
				aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
				aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
				aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
				ViewTreeObserver viewBoxObserver = aiOverlay_scroll.getViewTreeObserver();
				viewBoxObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// Scroll range is the content width minus the visible width, e.g. 1200 -
						// 800 = 400. It is negative when the content is narrower than the view.
						maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
						setAiScroll(0);
					}
				});
				aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						setAiScroll(0);
						return false;
					}
				});
				btnAudioL = (ImageButton)findViewById(R.id.btnAudioL);
				audio_check = 0;

				if(channel_picker == 100)
					btndivision.setImageResource(R.drawable.btn_arrow_left);

				// channel_picker 2 disables the live button; mode 30 also blanks its image.
				if(channel_picker == 2) {

					btn4.setEnabled(false);
				}
				break;
			case 4:
				break;
			// An unknown layout group returns false and leaves layout_mode unchanged.
			default:
				WebEye.NSLog.e("WebEye_ActPlayback", "setLayout : wrong argument~!! " + mode);
				return false;
			}
		}

		// Bar visibility is switched only for a single channel; in any other case only the
		// recorded mode changes.
		if(cnt_channel == 1) {
			switch(mode) {
			case 30:
				if(play_mode == 34) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);

					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);

					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);
					if(channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					btn5.setImageResource(R.drawable.btn_timeselector);	
					
					setStreamBtnTxt();
				}
				else if(play_mode == 35) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);

					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);

					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					if(channel_picker == 2)
						btn4.setImageResource(R.drawable.btn_null);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);	
					
					setStreamBtnTxt();
				}
				break;

			// Mode 33 hides both the title bar and the bottom bar.
			case 33:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);

				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				break;

			// Mode 31 swaps the title and bottom bars for the stream selection and cancel rows.
			case 31: // stream change..
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);

				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				
				setStreamBtnTxt();
				break;
				}
			}
		layout_mode = mode;
		return true;
	}
	
	private void requestOrientationChange() {
		// Manual rotation is refused while system auto-rotation is on
		if(Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 1) {
			if(bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Rotation toggles: portrait goes to landscape, and anything else goes to portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
		
	private void streamChange(StreamInfo stream, int serviceType) {
		bRefresh = false;

		// The button for the current stream gets the disabled background; the other gets the
		// normal one.
		if(currentStream == 0) {
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
		}
		else {
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
		}

		// Apart from the button backgrounds, a stream change takes effect only when division is 1.
		if(division == 1) {

			// The service is stopped before the stream info is replaced. setRect reads the stream
			// passed in, and only then is the info switched to the playback stream used by
			// startService.
			layerPlaybackCtrl.stopService();
			parm.setStreamInfo(stream);
			setStreamBtnTxt();

			// Topbar title when not maximized
			if(!bMaximum) {
				String title = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(title);
			}

			setRect(parm);
			// currentStream 1 targets stream 0 with playbackstream2; any other value targets
			// stream 1 with playbackstream1.
			if(currentStream == 1) {
				layerPlaybackCtrl.targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			}
			else {
				layerPlaybackCtrl.targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}
			audioOnCheck(true);
			layerPlaybackCtrl.startService(parm,serviceType,1);

			// Digital zoom is set up again only when a source rect exists; otherwise it stays
			// unusable.
			if(src1 != null) {
				dZoomInit();
			}
			else {
				dZoom_useable = false;
			}

		}

	}

	private void ServiceStopAll(){

		
		// Stopping is skipped when no playback controller has been created.
		if(layerPlaybackCtrl != null ) layerPlaybackCtrl.stopService();

		// Topbar title when not maximized
		if(!bMaximum) {
			String title = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(title);
		}
	}

}
