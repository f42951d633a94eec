package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.ArrayList;

public class ActMonitor extends Activity implements
		MonitorInterface,
		GestureDetector.OnGestureListener,
		SurfaceHolder.Callback,
		LifecycleEventObserver
{
	private MonitorNetCtrl[] MonCtrls;
	RelayThread relay;
	public String[] strRes;
	public boolean first_login = false;	//first login
	private boolean bAiOrientationChange = false;
	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;
	private LinearLayout tableJoystick = null;

	private int division;						// Number of GridView
	private ActMonitor mypoint;
	private int PTZmode;						// PTZ
	private String StreamStr;

	private StreamInfo[] streams1, streams2, streams3, streams4;

	private int stream_num;						//current stream
	private boolean is_zoomed = false;			//zoom status
	private int channel_picker;					// Positions of GridView
	private int use_hw_decoder;					//Hardware decoder
	private boolean bLiveSubUnitConnectAuth;
	private boolean bLiveRdsSubUnitPushLive;

	private LinearLayout singleTitleBar;
	private Button encTypeBtn[];
	private FrameLayout videoLayout1;

	private boolean bLandscape = false;

	ArrayList<Switch> switchArray;
	TableLayout tableRelayControl;
	boolean isRelayMenuShow;
	private int relayCount;			// UI Relay Count
	private long relayFlag;
	private byte relayNumber, relayAction;
	private boolean skipSwitchEvent;

	private Handler handler;					// Handler processing UI

	public void btnEncType1(View v) {
		// A stream can be chosen only if it exists at index 0 and is not already playing.
		if(division == 1 && PTZmode == 3 &&
				streams1 != null &&
				streams1.length > 0 &&
				streams1[0] != null &&
				stream_num != 0
		) {
			ShowProgress(division);
			streamChange(0, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
			alertDialog.show();
		}
		// The stream menu closes whether or not the change started.
		btnStreamCancel(null);
	}

	public void btnEncType2(View v) {
		if(division == 1 && PTZmode == 3 &&
				streams1 != null &&
				streams1.length > 1 &&
				streams1[1] != null &&
				stream_num != 1
		) {
			ShowProgress(division);
			streamChange(1, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
			alertDialog.show();
		}
		btnStreamCancel(null);
	}

	public void btnEncType3(View v) {

		// JPEG needs the hardware decoder. This early return skips btnStreamCancel, so the stream
		// menu stays open behind the alert.
		if(use_hw_decoder == 0) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
			alertDialog.show();
			return;
		}

		if(division == 1 && PTZmode == 3 &&
				streams1 != null &&
				streams1.length > 2 &&
				streams1[2] != null &&
				stream_num != 2
		) {
			ShowProgress(division);
			streamChange(2, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
			alertDialog.show();
		}
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v)
	{
		setLayout(30);
	}



	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id){
			case 0:
				// Choosing a log type opens ActLog with the connection details of parms[0] and the
				// chosen item's text.
				return new AlertDialog.Builder(mypoint)
						.setItems(R.array.logtype, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								Resources res = getResources();
								String items[] = res.getStringArray(R.array.logtype);
								Intent mIntent = new Intent(mypoint, ActLog.class);	//switch Activity
								mIntent.putExtra("add_ip",parms[0].address);			//pass ip to another Activity
								mIntent.putExtra("add_port", Integer.toString(parms[0].port));		//pass port to another Activity
								mIntent.putExtra("add_id",parms[0].username);			//user id
								mIntent.putExtra("add_pw",parms[0].password);			//password
								mIntent.putExtra("win_dvr",parms[0].win_dvr);			//device type
								mIntent.putExtra("serial", parms[0].serial);
								mIntent.putExtra("add_action", items[which]);
								// The package is set so the intent resolves only within this app's
								// package.
								mIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));
								startActivity(mIntent);
							}
						}).create();
			default:
				break;
		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try{
			bAiOrientationChange = true;
			setAiScroll(newConfig.orientation);
			if(use_hw_decoder == 0)
			{
				// The software path resizes the video view itself. Going back to portrait from
				// landscape defers that resize; any other change resizes at once.
				if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					handler.sendMessageDelayed(handler.obtainMessage(8), 300);				//delay widget resize by 300 ms
					bLandscape = false;
				} else
					changeTextureViewSize(videoLayout1, newConfig.orientation);
			} else {
				// The hardware path keeps its own zoom state, which is rebuilt after rotation.
				if(is_zoomed) {
					dZoomInit();
				}
			}
			// In PTZmode 4, landscape shows the text control only for special PTZ models. Portrait
			// brings back the title bar and either the joystick or the special PTZ UI.
			if(PTZmode == 4)
			{
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if(PTZCtrl.specialPTZ) {
						showPTZTextControl(true, PTZCtrl.modelName, newConfig.orientation);
						specialPTZUiset(true);
					} else {
						showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
					}
				}
				else
				{
					showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
					singleTitleBar.setVisibility(View.VISIBLE);
					if(!PTZCtrl.specialPTZ)
					{
						tableJoystick.setVisibility(View.VISIBLE);
					}
					else
					{
						specialPTZUiset(false);
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		// Because super is called after the try, it always runs, even when a step above throws.
		super.onConfigurationChanged(newConfig);
	}

	//callback when stream info is received
	public void setStreamInfo(StreamInfo stream[], int err, int monNum)
	{
		StreamInfo[] streams = null;

		if(stream != null)
		{
			// monNum 2 to 4 each have their own array. Any other value, including 1, is stored as
			// streams1.
			switch(monNum)
			{
				case 2:
					streams2 = stream;
					streams = stream;
					break;

				case 3:
					streams3 = stream;
					streams = stream;
					break;

				case 4:
					streams4 = stream;
					streams = stream;
					break;

				default:
					streams1 = stream;
					streams = stream;
					break;
			}
		}
		else
		{
			streams = null;
		}

		synchronized(streams){
			if(division == 1 && PTZmode == 3)
			{
				if(streams != null)
				{
					// At most three streams are labelled, one per encTypeBtn. This only happens in
					// single view with PTZmode 3.
					for (int i = 0; i < streams.length && i < 3; ++i)
					{
						if (streams[i] != null)
						{
							String stream_name;
							// The name comes from the device when isResolutionMap is 1. Otherwise
							// resolution is an index into strRes.
							if(MonCtrls[0] != null && MonCtrls[0].isResolutionMap == 1)
							{
								stream_name = streams[i].stream_name;
							}
							else
							{
								stream_name = strRes[streams[i].resolution];
							}
							String stream_info;

							// encoding_type 3 gets a JPEG prefix, for example "JPEG <name> 15fps".
							if (streams[i].encoding_type == 3)
							{
								stream_info = "JPEG " + (stream_name + " ") + (streams[i].frame_rate + "fps");
							}
							else
							{
								stream_info = (stream_name + " ") + (streams[i].frame_rate + "fps");
							}
							encTypeBtn[i].setText(stream_info);
							encTypeBtn[i].refreshDrawableState();
							// Streams numbered 1 and 2 are also stored in parms[0] as the playback
							// streams.
							if(streams[i].stream_no == 1)
								parms[0].playbackstream1 = streams[i];
							else
							if(streams[i].stream_no == 2)
								parms[0].playbackstream2 = streams[i];
						}
						else
						{
							WebEye.NSLog.e("WebEye_ActMonitor", "Button init fail : NullPoint");
						}
					}

					encTypeBtn[0].setText(R.string.Stream_high);
					encTypeBtn[1].setText(R.string.Stream_low);
					encTypeBtn[2].setText("JPEG");

				}
			}
		}

		if(division == 1)
		{
			// On the first login the default stream is chosen and the flag is cleared. Later calls
			// keep the current stream_num, and multi-view always uses the default.
			if(first_login == true)
			{
				stream_num = getDefaultStreamInfo(monNum);
				streamChange(stream_num, monNum, true);		//first login and login successfully
				first_login = false;
			}
			else
			{
				streamChange(stream_num, monNum, true);
			}
		}
		else
		{
			streamChange(getDefaultStreamInfo(monNum), monNum, true);
		}

	}

	private void setStreamBtnTxt() 
	{
		Button streamBtn = (Button) findViewById(R.id.btnstream);

		if(streamBtn !=null){
			switch (stream_num) {
			case 0:
				streamBtn.setText(R.string.Stream_high);
				break;
			case 1:
				streamBtn.setText(R.string.Stream_low);
				break;
			case 2:
				streamBtn.setText("JPEG");
				break;
			default:
				streamBtn.setText("UNKNOWN");
				break;
			}

			// A negative stream_num means no stream, so the button shows StreamStr and is
			// disabled.
			if(stream_num >= 0)
			{
				// On channel 100 of a win_dvr 2 device, the button is disabled while a sub-unit
				// pushes live without connect authorization.
				if (channel_picker == 100 && parms[0].win_dvr == 2)
				{
					if(bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive == true)
					{
						streamBtn.setEnabled(false);
					}
					else
					{
						streamBtn.setEnabled(true);
					}
				}
				else
				{
					streamBtn.setEnabled(true);
				}
			}
			else
			{
				streamBtn.setText(StreamStr);
				streamBtn.setEnabled(false);
			}
		}
	}

	private boolean isRelayOn(int nRelayIndex) {
		long temp = 1 << nRelayIndex;
		if ((relayFlag & temp) == temp) {
			return true;
		} 
		return false;
	}

	private void showRelayMenu() {
		// With no relays there is nothing to build. The WG_KPS package shows its own message text.
		if (relayCount == 0) {
			final String string;
			if( Utility.this_pkname.equals("WG_KPS") ) {
				string = getResources().getString(R.string.kps_msg_cant_relay_control);
			}else {
				string = getResources().getString(R.string.msg_cant_relay_control);
			}
			Log.e("WebEye_ActMonitor", "configControl relayCount is 0 !!!");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mypoint);
			alertDialog.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.setMessage(string);
			alertDialog.show();        	
			return;
		}

		// Calling this again while the menu is visible hides it, so the method acts as a toggle.
		if (isRelayMenuShow == true) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);
			if(use_hw_decoder == 0) {
				handler.sendMessageDelayed(handler.obtainMessage(8), 300);			//delay widget resize by 300 ms
			}
			return;
		}

		Log.i("WebEye_ActMonitor", "showRelayMenu()");

		// The table is built only on the first call. Later calls only show or hide it, so a later
		// change to relayCount or relayFlag is not drawn into the rows.
		if (tableRelayControl == null) {
			int rowIndex = 0;
			int count = relayCount;

			switchArray.clear();
			tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);

			if (count >= 2) {
				// Two relays go in each row, rounded up. For example, 5 relays need 3 rows and 4
				// relays need 2; fewer than two still get one row.
				rowIndex = count % 2 == 1 ? count / 2 + 1 : count / 2;
			} else {
				rowIndex = 1;
			}

			// the last row holds a single relay when the count is odd or below two
			boolean isSingleRow = count < 2 || count % 2 == 1 ? true : false;
			for (int ctr = 0; ctr < rowIndex; ctr++) {
				TableRow tableRow = new TableRow(this);
				tableRow.setGravity(Gravity.CENTER);
				TableLayout.LayoutParams layoutParams =
						new TableLayout.LayoutParams (
								TableLayout.LayoutParams.FILL_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT
						);
				layoutParams.setMargins(0, 10, 0, 10);
				tableRow.setLayoutParams(layoutParams);
				tableRow.setBackgroundColor(Color.WHITE);

				int columnCount = (ctr == (rowIndex - 1) && (isSingleRow)) ? 1 : 2;
				for (int colCtr = 0; colCtr < columnCount; colCtr++) {
					TextView tv = new TextView(this);
					// Relay numbers are 1-based and run left to right, top to bottom: the first
					// column gives 2*ctr+1 and the second gives (ctr+1)*2. For example, row 0
					// holds relays 1 and 2, and row 2 holds relays 5 and 6.
					int nIndex = (colCtr == 0) ? (ctr + 1) * 2 - 1 : (ctr + 1) * (colCtr + 1);
					tv.setText(getString(R.string.Relay) + " " + nIndex);
					TableRow.LayoutParams textLayoutParams = new TableRow.LayoutParams (
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT
					);
					tv.setLayoutParams(textLayoutParams);
					tv.setTextColor(Color.BLACK);
					tv.setPadding(Utility.dpToPx(20), 0, 0, 0);
					tableRow.addView(tv);

					// isRelayOn takes a zero-based bit index, so relay 3 is tested against mask 1
					// << 2 = 4.
					boolean isOn = isRelayOn(nIndex-1);
					int buttonIndex = nIndex;
					Switch btnRelay = new Switch(this);
					TableRow.LayoutParams btnLayoutParams = new TableRow.LayoutParams (
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT
					);
					btnRelay.setLayoutParams(btnLayoutParams);
					btnRelay.setChecked(isOn);
					// The switch id is the 1-based relay number, which the listener reads back as
					// relayNumber.
					btnRelay.setId(buttonIndex);
					btnRelay.setPadding(0, 0, Utility.dpToPx(20), 0);
					btnRelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// While the flag is set, exactly one change event is consumed without
							// sending a command, and the flag is then cleared.
							if( skipSwitchEvent == true ) {
								skipSwitchEvent = false;
								return;
							}

							int nIndex = buttonView.getId();
							Log.v("WebEye_ActMonitor", "nIndex = " + nIndex);
							relayNumber = (byte)nIndex;
							if( isChecked == true ) {
								relayAction = 1;
							} else {
								relayAction = 0;
							}

							// relayNumber and relayAction are written to fields before a new
							// RelayThread starts. Each toggle starts its own thread, and the old
							// reference is only dropped.
							if( relay != null ) {
								relay = null;
							}

							relay = new RelayThread();
							relay.start();
						}
					});
					tableRow.addView(btnRelay);
					switchArray.add(btnRelay);
				}

				tableRelayControl.addView(tableRow);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;
		// Only the software decoder path (use_hw_decoder 0) needs the delayed resize after the
		// table's visibility changes.
		if(use_hw_decoder == 0) {
			handler.sendMessageDelayed(handler.obtainMessage(8), 300);				//delay widget resize by 300 ms
		}


	}

}
