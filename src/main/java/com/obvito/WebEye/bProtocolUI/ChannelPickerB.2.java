package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {
	static int	column_size	= 2;

	int cnt_channel;

	MyGridItemAdapter gia;
	ChannelPickerB mypoint = this;
	public int service_channel = 0;
	public int single_channel = 0;
	boolean bReconnect = true;

	// LinearLayout
	private LinearLayout tableJoystick;
	private LinearLayout specialPtzlayout;

	Context pickerContext;

	private int changeChannelNum;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private int PTZmode;
	private boolean bUseTextureView;

	public unitData deviceInfo;
	public Activity activity;
	private QuickAction menuDivision;
	private QuickAction menuStream;
	private QuickAction menuAI;
	private QuickAction menu1;
	private QuickAction menu4;
	private QuickAction menu9;
	private QuickAction menuAux;
	private QuickAction menuPreset;
	private ProgressDialog mProgressDialog;

	JWebEyeParm parm;
	private boolean toastForP2P;

 

	// Restarts P2P discovery for the current device; results arrive in FindUnit
	public void RequestP2PDiscover() {
		Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>> RequestP2PDiscover ");
		deviceInfo.str_ip = parm.address;
		deviceInfo.num_port = parm.port;
		deviceInfo.cnt_channel = 1;
		// Any earlier P2P session is torn down and the discover flag cleared before
		// re-initializing, so FindUnit sets the flag only from this new attempt.
		if (LayerP2P.getInstance() != null) {
			LayerP2P.getInstance().Deinitialize("Live RequestP2PDiscover");
			LayerWespEnum.bDiscover = false;
		}
		LayerP2P.getInstance().Initialize();
		LayerP2P.getInstance().addDiscoveryItem(deviceInfo,parm);
		LayerP2P.getInstance().context = mypoint;
	}

	@Override
	public void FindUnit(final unitData data) {
		try {
			// A null result or bFind 3 counts as a failure. Other bFind values besides 1 are
			// ignored, as are discovery types other than "p2p".
			if (data == null || data.bFind == 3) {
    			LayerWespEnum.bDiscover = false;
    			Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ FAIL!! ");
			} else {
				if (data.bFind == 1) {
					String discovery_type = data.discovery_type;

					if (discovery_type.equals("p2p")) {

						Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ P2P OK!! ");
						LayerWespEnum.bDiscover = true;

						// A nonzero service_channel always takes the service-channel path,
						// whatever the layout mode.
						if (service_channel == 0) {

							// Layout indexes are reset to 0 before the texture-view service
							// starts.
							if(bUseTextureView){
								 initHwActiveLayout_index = 0;
								 initHwVisibleLayout_index = 0;
								startService();
							}
							else{
								if (cnt_channel == 1) {
									if (changeChannelNum == 0) {
										startMonitorPage(1);
									} else {
										startSingleChannel_Conn();
									}
								} else {
									if (single_channel == 0) {
										bReconnect = true;
										startService();
										if (!bUseTextureView) {
											final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
											Display display = wm.getDefaultDisplay();
											gia.setSize(column_size, display);
										}
									} else {
										startSingleChannel_Conn();
									}
								}
							}					
						} else {
							startServiceChannel();
						}

						// Report the resulting connection mode to the user
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (activity instanceof ChannelPickerB) {
									if (mProgressDialog != null)
										mProgressDialog.dismiss();
									// Status 1 shows the P2P toast only when toastForP2P is set.
									// Status 2 means relay, and any other value reports a failed
									// connection.
									if (LayerP2P.getInstance().connectStatus == 1) {
										if (toastForP2P)
											Toast.makeText(pickerContext, getString(R.string.P2PMode), Toast.LENGTH_LONG).show();
									} else if (LayerP2P.getInstance().connectStatus == 2)
										Toast.makeText(pickerContext, getString(R.string.RelayMode), Toast.LENGTH_LONG).show();
									else {
										Toast.makeText(pickerContext, getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, leaving bDiscover as last set.
			e.printStackTrace();
		}
	}

 

 
 

	// Any touch closes the open popup menus
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The event still reaches child views before the menus close, and its result is ignored.
		super.dispatchTouchEvent(ev);
		if (null != menuDivision && menuDivision.IsShow()) {
			menuDivision.close();
		}
		if (null != menuStream && menuStream.IsShow()) {
			menuStream.close();
		}
		if (null != menuAI  && menuAI.IsShow()) {
			menuAI.close();
		}
		if (null != menu1 && menu1.IsShow()) {
			menu1.close();
		}
		if (null != menu4 && menu4.IsShow()) {
			menu4.close();
		}
		if (null != menu9 && menu9.IsShow()) {
			menu9.close();
		}
		if (null != menuAux && menuAux.mWindow.isShowing()) { 
			menuAux.mWindow.dismiss();
		}
		if (null != menuPreset && menuPreset.mWindow.isShowing()) { 
			menuPreset.mWindow.dismiss();
		}
		// In mode 4 only one PTZ panel stays visible. If both are visible, the joystick is hidden
		// first, so the special layout wins.
		if (PTZmode == 4) {
			if (null != specialPtzlayout && specialPtzlayout.getVisibility() == View.VISIBLE)
				tableJoystick.setVisibility(View.GONE);
			if (null != tableJoystick && tableJoystick.getVisibility() == View.VISIBLE)
				specialPtzlayout.setVisibility(View.GONE);
		}
		// The touch is always reported as consumed.
		return true;
	}
 
	
}
