package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live monitoring screen. It handles split or single channel video, swipe channel paging, PTZ
 * control, relay and AI overlay menus, and follows the system rotation setting.
 */
public class ActMonitor extends Activity implements MonitorInterface, android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver{
    private MonitorNetCtrl[] MonCtrls;
    private QuickAction menuAux;
    private QuickAction menuPreset;
    TextView myTV;
    private PTZNetCtrl PTZCtrl = null;																	// PTZ 서비스 모듈

    private JWebEyeParm [] parms = null;	// 동영상 파라미터 구조체
    private Button [] encTypeBtn = new Button[3];
    private boolean[] sensorStatus = null;

    private VideoManager videoView = null;
    private FrameLayout videoLayout1 = null;
    ZoomableTextureView textureView1 = null;

    final int ptz_baseValue = 64;
    private int auxselectid = 0;
    private int presetselectid = 0;
    private boolean startCmd = false;

    // PTZ panel slide
    // 입력 신호 대기 상태
    private long ptzAngleInterval_prev = 0;
    private boolean bPTZCmdLeft = false;
    private boolean bPTZCmdUp = false;
    private boolean bPTZCmdRight = false;
    private boolean bPTZCmdDown = false;
    private boolean bPTZCmdUpleft = false;
    private boolean bPTZCmdUpright = false;
    private boolean bPTZCmdDownleft = false;
    private boolean bPTZCmdDownright = false;
    private boolean bPTZCmdTele = false; 	// PTZ 줌
    private boolean bPTZCmdWide = false;	// PTZ 줌
    private boolean bPTZCmdNear = false;	//PTZ 포커스
    private boolean bPTZCmdFar = false;		//PTZ 포커스

    Context pickerContext = this;
    private int nLiveResolution = 0;
    private Bitmap image = null;
    private Bitmap image2 = null;
    private Bitmap image3 = null;
    private Bitmap image4 = null;
    String mDivText = "";
    String mTimeText = "";

    private LinearLayout ChannelPickerHeader2 = null;
    private ImageView imgview_single = null;
    private Lock lock = new ReentrantLock();
    private Lock lock2 = new ReentrantLock();
    private Lock lock3 = new ReentrantLock();
    private Lock lock4 = new ReentrantLock();

    private int cnt_channel = 0;		// 채널 갯수
    private int division = 4;			// 분할화면모드
    private ActMonitor mypoint = this;
    private int PTZmode = 3;
    private boolean bReconnect = true;
    private int channel_picker = 0;
    private android.view.GestureDetector geustureScanner = null;		//Setup a new gesture scanner

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private Dialog mDialog = null;
    private int sound_id = -1;

    private String StreamStr="loading..";
    private StreamInfo[] streams1 = null;
    private StreamInfo[] streams2 = null;
    private StreamInfo[] streams3 = null;
    private StreamInfo[] streams4 = null;
    private int stream_num = -1;								//A stream number is current stream.
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private boolean is_sub_view = false;
    private int dZoom_mode = 10;
    private int dZoom_fling = 20;
    private int channel_enable = 0;
    private int use_hw_decoder = 0;

    private boolean bLiveSubUnitConnectAuth = true;
    private boolean bLiveRdsSubUnitPushLive = false;
    private boolean bLivebUseRdsPushAuth   = false;
    private int layout_mode = -1;

    private LinearLayout specialPtzlayout = null;
    private LinearLayout single_bottom_special_layer_top = null;
    private LinearLayout single_bottom_special_layer_bottom = null;
    private TextView specialView1 = null;
    private TextView specialView2 = null;
    private TextView specialView3 = null;
    private TextView specialView4 = null;
    private EditText specialedit1 = null;
    private EditText specialedit2 = null;

    private Button btnSpecialSet = null;

    private boolean bResume = false;
    private boolean bResumePtz = false;

    private LinearLayout stream_btn_layout = null;
    private LinearLayout singleTitleBar = null;
    private LinearLayout stream_cancel_layout = null;
    private LinearLayout singleBottomBar = null;

    private int statusBarHeight = 0;
	private boolean bLandscape = false;
	private String mDivisionText = "CH";
	private boolean bOsd = true;

	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	private ImageButton btn7 = null;
	private ImageButton btn8 = null;
	private ImageButton btn9 = null;
	private Button btnRelay = null;
	private ImageButton btnRotation = null;
	private Button btnPlayback = null;
	private boolean bRotationClick = false;
	private SeekBar mySeekbar = null;

	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	private TextView text5 = null;
	private TextView text6 = null;
	private TextView text7 = null;
	private TextView text8 = null;
	private TextView text9 = null;

	// 버튼 레이아웃 변수
	private LinearLayout buttonLayout1 = null;
	private LinearLayout buttonLayout2 = null;
	private LinearLayout buttonLayout3 = null;
	private LinearLayout buttonLayout4 = null;
	private LinearLayout buttonLayout5 = null;
	private LinearLayout buttonLayout6 = null;
	private LinearLayout buttonLayout7 = null;
	private LinearLayout buttonLayout8 = null;
	private LinearLayout buttonLayout9 = null;
	private LinearLayout buttonLayout10 = null;
	private LinearLayout buttonLayout11 = null;
	private LinearLayout buttonLayout12 = null;

	private boolean bPTZCmd1Start = false;
	private boolean bPTZCmd2Start = false;
	private boolean bPTZCmd3Start = false;
	private boolean bPTZCmd4Start = false;
	private boolean bPTZCmd5Start = false;
	private boolean bPTZCmd6Start = false;
	private int ptzButtonClicked = 0;

    private ArrayList<String> email_file = new ArrayList<String>();  //email filename
	private Button btnPtzPopup = null;

	private boolean single_load = false;
	private boolean finish_toast = false;
	Display display = null;

	//Relay Control UI
	JWespWebEyeConfigControl configControl = null;
	ArrayList<Switch> switchArray = new ArrayList<Switch>();
	TableLayout tableRelayControl = null;
	boolean isRelayMenuShow = false;
	private int relayCount = 0;
	private long relayFlag = 0;

	// Ai Recognition
	private Button btnAi = null;
	private AiOverlayDetect aiBindingBoxView = null;

	public ActMonitor() {
		relayNumber = 0;
		relayAction = 0;
		skipSwitchEvent = false;
		handler = null;
		PTZStarthandler = null;
		Progresshandler = null;
		handlerptz = null;
		handlerPTZ1 = null;
		connectionfailhandler = null;
		streamHandle = null;

		//ContentObserver for the system auto-rotate setting.
		rotationObserver = new ContentObserver(new Handler()){
			@Override
			public void onChange(boolean selfChange) {
				// Follows the system auto-rotate setting. A value of 1 means rotation is on; a
				// missing setting reads as 0 and locks the orientation to ignore the sensor.
				if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
			}
		};

		surfaceCB = new VideoManager.SurfaceTextureCallback() {
			@Override
			public void onSurfaceAvailable(Surface surface, int channel) {
				// The stream always starts with parms[0], whatever channel the surface reports.
				startService(parms[0], surface);
			}
		};

		// 1: next channel group, 2: previous channel group, 3: restore window
		swipeCB = new ZoomableTextureView.SwipeCallback() {
			@Override
			public void onSwipe(int swipeType) {
				if (swipeType == 1) {
					// Swiping between channels works only in PTZmode 3. A restore swipe (type 3)
					// is handled in every mode.
					if (PTZmode != 3) return;
					// Moves to the next group of `division` channels and wraps to 1 past the last
					// one. With cnt_channel 16 and division 4, channel 13 becomes 17, which wraps
					// to 1.
					parms[0].channelNum += division;
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					}
					audioOnCheck(true);
					micOnCheck(true);
					if (division == 1) {
						MonCtrls[0].stopService();
						if (parms[0].win_dvr == 2) {
							// skip disabled channels
							int channelNum = parms[0].channelNum;
							// When only one channel is shown, this walks forward to the next
							// enabled channel. If none is left before cnt_channel, the advance is
							// undone, the progress display is hidden, and no reload message is
							// sent.
							while (!ChannelEnable(channelNum)) {
								channelNum++;
								if (channelNum > cnt_channel) {
									parms[0].channelNum -= division;
									dZoom_fling = 20;
									HideProgress(-1);
									return;
								}
							}
							parms[0].channelNum = channelNum;
							// runOnUiThread only calls run() on the UI thread. The Thread wrapper
							// is never started, so it acts as a plain Runnable.
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									myTV.setText(getString(R.string.Channel_) + parms[0].channelNum);
								}
							}));
						}
					}
					dZoom_fling = 20;
					// Message 25 on the handler is sent 200 ms after the channel change. This
					// happens only when a valid channel was found.
					Message msg = Message.obtain(handler, 25, 0, 0);
					handler.sendMessageDelayed(msg, 200);
				} else if (swipeType == 2) {
					if (PTZmode != 3) return;
					// Moves back one group and wraps to the last channel. With division 4 and
					// cnt_channel 16, channel 1 becomes -3, which wraps to 16.
					parms[0].channelNum -= division;
					if (parms[0].channelNum <= 0) {
						parms[0].channelNum = cnt_channel;
					}
					audioOnCheck(true);
					micOnCheck(true);
					if (division == 1) {
						MonCtrls[0].stopService();
						if (parms[0].win_dvr == 2) {
							// skip disabled channels
							int channelNum = parms[0].channelNum;
							// This walks backward to an enabled channel. If it reaches 0, the step
							// back is undone and the method returns without sending the reload
							// message.
							while (!ChannelEnable(channelNum)) {
								channelNum--;
								if (channelNum <= 0) {
									parms[0].channelNum += division;
									dZoom_fling = 20;
									return;
								}
							}
							parms[0].channelNum = channelNum;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									myTV.setText(getString(R.string.Channel_) + parms[0].channelNum);
								}
							}));
						}
					}
					dZoom_fling = 20;
					Message msg = Message.obtain(handler, 25, 0, 0);
					handler.sendMessageDelayed(msg, 200);
				} else if (swipeType == 3) {
					MaximumWindow(false);
				}
			}
		};

		menuAux_Clicked = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuAux Item " + actionId + " was clicked");
				// actionId is 1-based, so it is shifted by one to index auxList and the menu
				// items. The stored id is the aux entry's number, not the menu position.
				auxselectid = PTZCtrl.auxList[actionId - 1].number;
				String title = source.getActionItem(actionId - 1).getTitle();
				// Titles longer than 10 characters are cut to 10 and get "..". A 14-character
				// title shows its first 10 characters plus "..".
				String text = title.length() > 10 ? title.substring(0, 10) + ".." : title;
				btnPtzPopup.setText(text);
				menuAux.close();
			}
		};

		menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuPreset Item " + actionId + " was clicked");
				// Unlike the aux menu, the preset id is the 1-based menu position itself.
				presetselectid = actionId;
				String title = source.getActionItem(actionId - 1).getTitle();
				String text = title.length() > 10 ? title.substring(0, 10) + ".." : title;
				btnPtzPopup.setText(text);
				menuPreset.close();
			}
		};

		// 0: show AI bounding boxes, 1: hide them
		menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "MenuAi Item " + actionId + " was clicked");
				// Without an overlay view the menu selection is ignored and the menu stays open.
				if (aiBindingBoxView == null) return;
				if (actionId == 0) {
					aiBindingBoxView.bAiBindingShow = true;
					runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
						}
					}));
				} else if (actionId == 1) {
					aiBindingBoxView.bAiBindingShow = false;
					setAiClose();
					runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
						}
					}));
				}
				// The AI menu is closed after both the show choice and the hide choice.
				closeAiMenu();
			}
		};

		configurationChanged = false;
		prevTime = 0;
		MonNums = new boolean[]{false, false, false, false};
		startX = -1.0f;
		startY = -1.0f;
		bMaximum = false;
		TOUCH_TIME_LIMIT = 5000;
		TOUCH_RANGE_LIMIT = 30;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// The event goes to the views first. Any touch then closes the open popup menus, and the
		// touch is always reported as handled.
		super.dispatchTouchEvent(ev);

		if(menuAux != null && menuAux.mWindow.isShowing()){
			menuAux.mWindow.dismiss();
		}
		if(menuPreset != null && menuPreset.mWindow.isShowing()){
			menuPreset.mWindow.dismiss();
		}

		if (menuAI != null && menuAI.IsShow()) {
			menuAI.close();
		}

		// In PTZmode 4, the special PTZ panel and the joystick table are not left visible
		// together. If the special panel is showing, the joystick is hidden first, so the second
		// check only hides the special panel when the joystick alone is visible.
		if ( this.PTZmode == 4){
		    if (specialPtzlayout != null && specialPtzlayout.getVisibility() == LinearLayout.VISIBLE) {
                tableJoystick.setVisibility(LinearLayout.GONE);
            }
		    if (tableJoystick != null && tableJoystick.getVisibility() == LinearLayout.VISIBLE) {
                specialPtzlayout.setVisibility(LinearLayout.GONE);
            }
		}
		
		return true;
	}

	/**
	 * Enables or disables the control buttons together. Any exception ends the method silently, so
	 * controls after the failing one keep their previous state.
	 */
	private void setRdsUiControl(boolean bEnable){
		try{
			btn1.setEnabled(bEnable);
			btn2.setEnabled(bEnable);
			btn3.setEnabled(bEnable);
			btn4.setEnabled(bEnable);
			btn5.setEnabled(bEnable);
			btn6.setEnabled(bEnable);
			btn7.setEnabled(bEnable);
			btn8.setEnabled(bEnable);
			btn9.setEnabled(bEnable);

			btnosd.setEnabled(bEnable);
			btnPlayback.setEnabled(bEnable);
			btnRelay.setEnabled(bEnable);
			btnstream.setEnabled( bEnable );

			// Only the view used by the current decoder mode is toggled: the texture view when
			// use_hw_decoder is 0, the image view otherwise.
			if( use_hw_decoder == 0 ) textureView1.setEnabled( bEnable);
			else 					  imageView1.setEnabled( bEnable );
		}catch (Exception e){ }
	}
}
