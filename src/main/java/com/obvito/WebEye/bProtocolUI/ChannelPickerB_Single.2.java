package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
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
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.JWespWebEyeConfigControl;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelPickerB_Single extends Activity implements MonitorInterface ,DiscoveryInterface ,GestureDetector.OnGestureListener,SurfaceHolder.Callback ,LifecycleEventObserver{

	private AiOverlayDetect aiBindingBoxView;

	private LayerLiveParser layerliveCtrl[];
	private LayerPtzParser layerPtzCtrl = null;
	
	private JWebEyeParm parms[] = null;

	private Button btnPtzPopup =null;
	final int ptz_baseValue=64;
	private QuickAction menuAux;
	private int auxselectid=0;
	private QuickAction menuPreset;
	private int presetselectid=0;
	private boolean startCmd = false;
	private long ptzAngleInterval_prev = 0;
    private Button btnAi;

	private boolean bPTZCmdLeft = false;
	private boolean bPTZCmdUp =	false;
	private boolean bPTZCmdRight = false;
	private boolean bPTZCmdDown = false;
	private boolean	bPTZCmdUpleft = false;
	private boolean bPTZCmdUpright = false;
	private boolean bPTZCmdDownleft = false;
	private boolean	bPTZCmdDownright = false;
	private boolean	bPTZCmdTele	= false;
	private boolean bPTZCmdWide	= false;
	
	private boolean	bPTZCmdNear	= false;
	private boolean	bPTZCmdFar	= false;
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

	private int cnt_channel = 0;
	private int division = 4;
	private ChannelPickerB_Single mypoint = this;

	private int PTZmode = 3;

	private boolean bReconnect = true;
	private GestureDetector geustureScanner = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog mDialog = null;
	private int sound_id = -1;
	private String StreamStr = "loading..";
	private StreamInfo[] streams1 = null;
	private StreamInfo[] streams2 = null;
	private StreamInfo[] streams3 = null;
	private StreamInfo[] streams4 = null;
	private int stream_num = -1;

	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = 10;
	private int dZoom_fling = 20;

	TextView myTV;		// Channel 표시 TextView

	private int channel_enable = 0;
	private int channel_picker = 0;
	private int use_hw_decoder = 0;
	private boolean bLiveSubUnitConnectAuth = true;
	private boolean bLiveRdsSubUnitPushLive = false;
	private boolean bLivebUseRdsPushAuth = false;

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
	private boolean bResumePtz= false;

	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;

	private Button[] encTypeBtn = new Button[3];
	private boolean[] sensorStatus = null;

	private VideoManager videoView = null;

	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;

	private int statusBarHeight = 0;
	private boolean bLandscape = false;
	private String mDivisionText = "CH";
	private boolean bOsd = true;

	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3= null;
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

	private Handler waitingHandler = null;
	
	private boolean readyToGo = false;

	private boolean bPTZCmd1Start = false;
	private boolean bPTZCmd2Start = false;
	private boolean bPTZCmd3Start = false;
	private boolean bPTZCmd4Start = false;
	private boolean bPTZCmd5Start = false;
	private boolean bPTZCmd6Start = false;
	
	private int ptzButtonClicked = 0;
	private ArrayList<String> email_file = new ArrayList<String>();
	private boolean single_load = false;
	private boolean finish_toast = false;
    Display display = null;

	JWespWebEyeConfigControl configControl = null;
	ArrayList<Switch> switchArray = new ArrayList<Switch>();
	TableLayout tableRelayControl = null;
	private int relayCount = 0;

	public ChannelPickerB_Single() {
		isRelayMenuShow = false;
		relayFlag = 0;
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

		activity = this;

		// Follow the system auto-rotate setting
		rotationObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				if (android.provider.Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
			}
		};

		// The channel argument is ignored, and the service always starts for parms[0]. Nothing
		// starts until LayerWespEnum.bDiscover is set, so a surface that is ready before discovery
		// is not used here.
		surfaceCB = (Surface surface, int channel) -> {
			if (LayerWespEnum.bDiscover)
			{
				startService(parms[0], surface);
			}
		};

		swipeCB = new ZoomableTextureView.SwipeCallback() {
			@Override
			public void onSwipe(int type) {
				switch(type) {
					// Swipe type 1 moves forward one page of `division` channels. Channel numbers
					// run from 1 to cnt_channel and wrap to 1. For example, with 16 channels and
					// division 4, channel 13 becomes 17, which wraps to 1.
					case 1:	// move next channel
						if(PTZmode == 3) {
							parms[0].channelNum += division;
							if (parms[0].channelNum > cnt_channel) {
								parms[0].channelNum = 1;
							}
							// In single view on a win_dvr 2 device, this skips forward past
							// channels that ChannelEnable rejects. If no enabled channel is left
							// before cnt_channel, it restores the previous channel, hides the
							// progress indicator and returns without posting message 25.
							if (division == 1) {
								layerliveCtrl[0].onDisconnect();
								if(parms[0].win_dvr == 2) {
									int tempch = parms[0].channelNum;
									while (!ChannelEnable(tempch)) {
										++tempch;
										if (tempch > cnt_channel) {
											parms[0].channelNum -= division;
											dZoom_fling = 20;
											HideProgress(-1);
											return;
										}
									}
									parms[0].channelNum = tempch;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											String tempStr = getString(R.string.Channel_) + parms[0].channelNum;
											myTV.setText(tempStr);
										}
									}));
								}
							}
							// This resets the fling value to 20 and posts message 25 to the
							// handler 200 ms later. That happens only after channelNum has its
							// final value.
							dZoom_fling = 20;
							Message message = Message.obtain(handler, 25, 0,
									0);
							handler.sendMessageDelayed(message, 200);
						}
						break;
					// Swipe type 2 moves back one page. A result of 0 or below wraps to
					// cnt_channel rather than to the start of the last page. For example, channel
					// 1 with division 4 gives -3, which becomes 16.
					case 2:	// move prev channel
						if(PTZmode == 3) {
							parms[0].channelNum -= division;
							if (parms[0].channelNum <= 0)
								parms[0].channelNum = cnt_channel;
							if (division == 1) {
								layerliveCtrl[0].onDisconnect();
								// This is the backward counterpart of the enabled-channel skip. If
								// it reaches 0, it restores the channel and returns without
								// posting message 25 or calling HideProgress.
								if(parms[0].win_dvr == 2) {
									int tempch = parms[0].channelNum;
									while (!ChannelEnable(tempch)) {
										--tempch;
										if (tempch <= 0) {
											parms[0].channelNum += division;
											dZoom_fling = 20;
											return;
										}
									}
									parms[0].channelNum = tempch;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											String tempStr = getString(R.string.Channel_) + parms[0].channelNum;
											myTV.setText(tempStr);
										}
									}));
								}
							}
							dZoom_fling = 20;
							Message message = Message.obtain(handler, 25, 0, 0);
							handler.sendMessageDelayed(message, 200);
						}
						break;
					// Swipe type 3 leaves the maximized window.
					case 3:
						MaximumWindow(false);
						break;
					default:
						break;
				}
			}
		};

		deviceInfo = new unitData();

		menuAux_Clicked = new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuAux Item " + actionId +" was clicked" );

				// Action ids are 1-based here, so item n maps to auxList[n-1]. The stored value is
				// that entry's number, not its menu position.
				auxselectid =  layerPtzCtrl.auxList[actionId-1].number;
				String str = source.getActionItem(actionId-1).getTitle();
				String str2 = "";
				// Titles longer than 10 characters are cut to their first 10 characters plus "..".
				// For example, an 18-character title shows as 10 characters followed by "..".
				if(str.length()>10)
				{
					str2 = str.substring(0,10);
					str2+="..";
					btnPtzPopup.setText(str2);
				}
				else {
					btnPtzPopup.setText(str);
				}
				menuAux.close();
			}
		};

		menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "menuPreset Item " + actionId +" was clicked" );

				// The preset id is the 1-based action id itself, unlike the aux menu, which looks
				// up a number.
				presetselectid =  actionId;
				String str = source.getActionItem(actionId-1).getTitle();
				String str2 = "";
				if(str.length()>10)
				{
					str2 = str.substring(0,10);
					str2+="..";
					btnPtzPopup.setText(str2);
				}
				else {
					btnPtzPopup.setText(str);
				}
				menuPreset.close();
			}
		};

		menuAI_Clicked = new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i("WebEye_ActMonitor", "MenuAi Item " + actionId +" was clicked" );
				// With no overlay view, this returns before closeAiMenu, so the menu is not closed
				// by this path.
				if(aiBindingBoxView == null) {
					return;
				}

				// Action id 0 shows the AI boxes, and 1 hides them and calls setAiClose. Any other
				// id only closes the menu.
				if (actionId == 0)
				{
					aiBindingBoxView.bAiBindingShow = true;
					runOnUiThread(new Thread(
							new Runnable() {
								public void run() {
									btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
								}
							}
					));
				}
				else if (actionId == 1)
				{
					aiBindingBoxView.bAiBindingShow = false;
					setAiClose();
					runOnUiThread(new Thread(
							new Runnable() {
								public void run() {
									btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
								}
							}
					));
				}

				closeAiMenu();
			}
		};

		configurationChanged = false;
		prevTime = 0;
		// There is one flag per monitor slot, four in all, and they all start cleared.
		MonNums = new boolean[]{false, false, false, false};
		startX = -1.0f;
		startY = -1.0f;
		bMaximum = false;
		TOUCH_TIME_LIMIT = 5000;
		TOUCH_RANGE_LIMIT = 30;
		layerLiveAudioParser = null;
		layerLiveMicParser = null;
		bAUdioPlay = false;
		bMicPlay = false;
	}

	private void handleWaitMessage(Message msg)
	{
		// The dialog is dismissed only once readyToGo is true. A message that arrives earlier
		// leaves it showing.
		ProgressDialog dialog = mProgressDialog;
		if(dialog != null && dialog.isShowing() && readyToGo) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * This restarts P2P discovery for parms[0] only, so the channel count is forced to 1.
	 */
	public void RequestP2PDiscover()
	{
		Log.d("WebEye_ActMonitor", ">>>>>>>>>>> RequestP2PDiscover ");
		deviceInfo.str_ip = parms[0].address;
		deviceInfo.num_port =parms[0].port;
		deviceInfo.cnt_channel =1;

		// Any existing P2P instance is torn down first, and bDiscover is cleared. This keeps
		// surfaceCB from starting a stream until discovery sets the flag again.
		if(LayerP2P.getInstance() != null) {
			LayerP2P.getInstance().Deinitialize("Live Single RequestP2PDiscover");
			LayerWespEnum.bDiscover = false;
		}

		LayerP2P.getInstance().Initialize();
		LayerP2P.getInstance().addDiscoveryItem(deviceInfo, parms[0]);
		// The context is set after the item is added, so it is the last step of the restart.
		LayerP2P.getInstance().context = mypoint;
	}

}
