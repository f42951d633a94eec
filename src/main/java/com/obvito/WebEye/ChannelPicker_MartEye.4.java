package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Queue;
import java.util.Timer;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface
{
	
	JWebEyeParm parm;
	public JWebEyeParm []eachParm;	
	
	int cnt_channel_onepage= 0;
	private Timer []mTimer;
	public MonitorNetCtrl []MonCtrl;
	
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	
	
	String mDivText = "";
	TextView divText;
	ChannelPicker_MartEye mypoint = this;
	
	private int channel_enable=0;
	int cnt_channel;
	
	private int single_channel 	= 0;

	public int image_width 	= 16;
	public int image_height 	= 9;
	
	boolean bReconnect = true;
	private StreamInfo []streams = null;
	
	ArrayList<Switch> switchArray = new ArrayList<Switch>();	
	private int service_stop_checker;

    TableLayout tableRelayControl;
    boolean isRelayMenuShow;

	Rect src, dst;

	private int relayCount;
	private long relayFlag;

	private byte relayNumber;
	private byte relayAction;
	private boolean skipSwitchEvent;
	private boolean bRotationClick;

	private int maxDivIndex, curDivIndex;	
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private int hw_columnCount, hw_rowCount, hw_currOnepageCount;

	private Queue relayCmdQueue;

	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	private boolean bOsd;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;

	private Handler handler;

	
	/**
	 * One queued relay command: relay number and action, 1 for on and 0 for off.
	 */
	public class PTZCmdParm
	{
		public byte relayNumber;
		public byte relayAction;
		
			
		public PTZCmdParm(byte _number, byte _action)
		{
			this.relayNumber = _number;
			this.relayAction = _action;			
		}		
	}

	public void startService(int indx, Surface surface, int surfaceIdx)
	{
		// The remainder maps a channel index onto a monitor slot, e.g. with 4 slots per page
		// channel 6 lands in slot 2. cnt_channel_onepage must be nonzero before this runs. Java's
		// remainder keeps the sign of indx, so a negative index gives a negative slot, and the
		// check below skips it.
		int monIdx = indx%cnt_channel_onepage;
		
		if(eachParm.length <= indx)
			return;

		if(monIdx >= 0 && monIdx < cnt_channel_onepage) {
				
			// Range text for the current page, e.g. page 1 with 4 per page and 6 channels gives
			// start 4, end 8 clamped to 6: "(5~6) / 6ch".
			int start_index = curDivIndex * hw_currOnepageCount;
			int end_index = start_index + hw_currOnepageCount;
			if(end_index >= cnt_channel)
				end_index = cnt_channel;
			
			mDivText = "   (" 
				+ (start_index+1)
				+ "~" + (end_index)
				+ ") / " + cnt_channel + "ch";
			divText.setText(mDivText);
			
			// A running controller in this slot is stopped and disconnected before the new one
			// takes the slot.
			if(MonCtrl[monIdx] != null) {
				stopService(monIdx);
				MonCtrl[monIdx].onDisconnect();	
				MonCtrl[monIdx] = null;
			}
			
			MonCtrl[monIdx] = new MonitorNetCtrl(eachParm[indx],this);
			MonCtrl[monIdx].isChannelPicker = true;
			MonCtrl[monIdx].setSurface(surface);

			Log.d("WebEye_ActChannelPicker", "start_monIndex " + monIdx + " paramIndex " + indx + " indx " + indx + " ch " + eachParm[indx].channelNum);
			int ret = MonCtrl[monIdx].Login();
			
			// A failed login leaves the slot null and starts no timer for it.
			if(ret!=0) {
				MonCtrl[monIdx] = null;
				Toast.makeText(getApplicationContext(),"Channel " + (indx+1) + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
			}else {
				singleChannelTaskTimer(monIdx, indx, false, surfaceIdx);					
				Log.d("WebEye_ActChannelPicker", "pppppp timer currIdx " + indx + " idx " + eachParm[indx].channelNum);
			}
		}		
	}
	
	private void stopAllTimer()
	{
		for(int idx = 0 ; idx < cnt_channel_onepage ; idx++)
		{
			singleChannelTaskTimer(idx, 0, true, 0);
		}
	}

	public void stopService(int ctr_num)
	{				 
		try {
			if(ctr_num >= cnt_channel_onepage)
				return;

			if(MonCtrl[ctr_num] != null) {
				synchronized(MonCtrl[ctr_num]) {

					// Checked again inside the lock because the slot may have been cleared between
					// the outer check and taking the lock.
					if(MonCtrl[ctr_num] != null) {
						service_stop_checker = MonCtrl[ctr_num].stopService();
					}
				}
			}	
			    
			// The slot's timer is stopped even when it holds no controller.
			singleChannelTaskTimer(ctr_num, 0,true,0);
		}catch(NullPointerException e) {
			e.printStackTrace();
		}catch(RuntimeException e) {
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * num selects the stream; ctrlNum indexes both MonCtrl and eachParm. The service is stopped
	 * before the stream info changes, and the rect is recomputed before it restarts.
	 */
	private void streamChange(int num, int ctrlNum,boolean request)
	{	
		WebEye.NSLog.d("WebEye_ActChannelPicker", "streamChange " + ctrlNum);
		
		MonCtrl[ctrlNum].setDivision(1);
		synchronized (MonCtrl) {				
			MonCtrl[ctrlNum].stopService();				
		}
		eachParm[ctrlNum].setStreamInfo(streams[num]);
		setRect(eachParm[ctrlNum]);
		MonCtrl[ctrlNum].startService(eachParm[ctrlNum]);

    }

	/**
	 * Fits the source frame inside an image_width x image_height box and centres it. For example,
	 * 704x480 in 16x9 gives tempH 10, which is over 9, so tempW = 9/480*704 = 13. That makes edgeX
	 * = (16-13)/2 = 1 and dst = (1,0,14,9). 1920x1080 fills the box exactly and gets no edges.
	 */
	public void setRect(JWebEyeParm parameter)
	{

		//setting default video size as image widht, height
		int nScalWidth = image_width;
		int nScalHeight = image_height;

		int nEdgeX = 0;
		int nEdgeY = 0;

		//getting major resolution width, height in original
		int _width = parameter.getSrc_width();
		int _height = parameter.getSrc_height();

		int tempW,tempH;

		//getting current stream resolution
		int resolution = parameter.getResolution();

		//if resolution is half and current resolution is real size
		//double the height of the original size of current stream resolution
		if((resolution == 3 || resolution == 7) && (parameter.resolution_name.length() == 0 || parameter.resolution_name.equals("HALF"))){
			// A half-height stream is shown at double height, e.g. 704x240 is laid out as 704x480.
			_height *= 2;
		}

		//calculating scaling width, height of stream resolution size and cropping view size
		tempW = nScalWidth;
		tempH = (int)((((double)nScalWidth / (double)_width) * (double)_height));
		if( tempH > nScalHeight ) {
			tempW = (int)(((double)nScalHeight / (double)_height) * (double)_width);
			tempH = nScalHeight;
		}

		//checking view resolution size between stream resolution size and cropping video size
		//we need to get border widht, height
		if( tempW == nScalWidth ) {
			nEdgeY = (int)((nScalHeight - tempH)/2);
			nEdgeX = 0;
		}
		else if( tempH == nScalHeight ) {
			nEdgeX = (int)((nScalWidth - tempW)/2);
			nEdgeY = 0;
		}

		src = new Rect(0,0,_width, _height);
		dst = new Rect(nEdgeX,nEdgeY,tempW + nEdgeX,tempH + nEdgeY);

		Log.d("WebEye_ActChannelPicker", "_width = " + _width + ", _height = " + _height);
		try {
			// The placeholder bitmap is scaled to the source size and reused while that size stays
			// the same. The replacement is built before the old one is recycled, so if scaling
			// throws, the previous bitmap stays in place.
			if(scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
			}
			else {
				synchronized (scaled_l2oading) {
					if(scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
						if(scaled_l2oading.getWidth() != _width || scaled_l2oading.getHeight() != _height) {
							Bitmap tempBitmap = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
							scaled_l2oading.recycle();
							scaled_l2oading = null;
							scaled_l2oading = tempBitmap;
						}
					}
				}
			}
		}
		catch(Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker", "loading image create failed", e);
		}
	}

	/**
	 * Any menu item restarts every slot. All services stop first, then each slot gets a new Timer
	 * before startService() reconnects.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{             
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay();
	    item.getItemId();
		
	    for(int i = 0 ; i < cnt_channel_onepage ; i++)
	    	stopService(i);
	    
	    for(int i = 0 ; i < cnt_channel_onepage ; i++) 
	    	mTimer[i] = new Timer(); 	  	
	    
	    bReconnect = true;
	    startService();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Only dialog id 0 exists; any other id returns null.
		if(id ==0)  {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mypoint);
			return dialogBuilder
			.setItems(R.array.logtype, new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					String []array = getResources().getStringArray(R.array.logtype);
					Intent event_intent = new Intent(mypoint, ActLog.class);
						
					event_intent.putExtra("bssluse", parm.bSSL);
					event_intent.putExtra("add_alias", parm.alias);
					event_intent.putExtra("add_ip", parm.address);
					event_intent.putExtra("add_port", Integer.toString(parm.port));
					event_intent.putExtra("add_id", parm.username);
					event_intent.putExtra("add_pw", parm.password);
					event_intent.putExtra("win_dvr", parm.win_dvr);
					event_intent.putExtra("add_serial", parm.serial);
					event_intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
					event_intent.putExtra("channel_enable", channel_enable);
					event_intent.putExtra("channel_picker", 1);
						
					//streams
					Bundle bundle = new Bundle();
					bundle.putParcelable("playbackStream1", parm.playbackstream1);
					bundle.putParcelable("playbackStream2", parm.playbackstream2);
					event_intent.putExtra("bundle", bundle);					
					
					// The magic number is added only when present; otherwise only a warning is
					// logged.
					if(parm.magicNum != null)
						event_intent.putExtra("add_magic", parm.magicNum);
					else
						WebEye.NSLog.w("Listener", "magic number is null");
					
					// which indexes R.array.logtype, and that entry is passed as the log action.
					event_intent.putExtra("add_action", array[which]);
					event_intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
					startActivityForResult(event_intent, 1);							
				}}).create();
		}
		else {
				return null;
		}
	}   

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Portrait uses the same 2x4 grid as btnCol4. This portrait branch has no early return, so
	 * tapping it again resets to page 0.
	 */
	public void btnCol2(View target)
	{
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 2;
			hw_rowCount = 4;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			// Page count is a ceiling division: 10 channels at 8 per page give 2 pages.
			// maxDivIndex counts pages and is 1 when everything fits.
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		} else {
			if (hw_columnCount == 2)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 2;
			hw_rowCount = 2;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		}
	}

	public void btnCol3(View target)
	{
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (hw_columnCount == 1)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 1;
			hw_rowCount = 2;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		} else {
			if (hw_columnCount == 3)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 3;
			hw_rowCount = 3;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		}
	}
	
	public void btnCol4(View target)
	{
		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (hw_columnCount == 2)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 2;
			hw_rowCount = 4;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		} else {
			if (hw_columnCount == 4)
				return;

			curDivIndex = 0;
			single_channel = 0;
			hw_columnCount = 4;
			hw_rowCount = 4;
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			if (cnt_channel <= hw_currOnepageCount)
				maxDivIndex = 1;
			else {
				if (cnt_channel % hw_currOnepageCount > 0)
					maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;
			}

			sendDivChangeMsg();
		}
	}
	
	public void btnCol5(View target)
	{
		showRelayMenu();
	}

	public void btnRotation(View target)
	{
		bRotationClick = true;
		requestOrientationChange();
	}

	/**
	 * Picks the smallest square grid that holds every channel, up to 4x4, e.g. 6 channels give
	 * 3x3. 20 channels give 4x4 over 2 pages.
	 */
	public void setLandscapeLayout()
	{
		curDivIndex = 0;
		single_channel = 0;

		if (cnt_channel <= 4) {
			hw_columnCount = 2;
			hw_rowCount = 2;
		} else if (cnt_channel > 4 && cnt_channel <= 9) {
			hw_columnCount = 3;
			hw_rowCount = 3;
		} else {
			hw_columnCount = 4;
			hw_rowCount = 4;
		}
		initHwActiveLayout_index = 0;
		initHwVisibleLayout_index = 0;
		hw_currOnepageCount = hw_columnCount * hw_rowCount;

		if (cnt_channel <= hw_currOnepageCount)
			maxDivIndex = 1;
		else {
			if (cnt_channel % hw_currOnepageCount > 0)
				maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
			else
				maxDivIndex = cnt_channel / hw_currOnepageCount;
		}

		sendDivChangeMsg();
	}

	private void requestOrientationChange()
	{
		// While system auto-rotate is on (1), a manual flip is refused. The toast appears only
		// when the rotation button started the request. A missing setting counts as 0.
		int isRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if (isRotation == 1) {
			if (bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		final int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Relay index n tests bit n of relayFlag, e.g. index 2 tests 0x4.
	 */
	private boolean isRelayOn(int nRelayIndex)
	{
		long compare = 1 << nRelayIndex;

		if ((relayFlag & compare) == compare)
			return true;

		return false;
	}

	private void showRelayMenu()
	{
		// With no relays only an alert is shown. The package name picks which message text it
		// uses.
		if (relayCount == 0) {
			String relayAlert;
			if (Utility.this_pkname.equals("WG_KPS"))
				relayAlert = getResources().getString(R.string.kps_msg_cant_relay_control);
			else
				relayAlert = getResources().getString(R.string.msg_cant_relay_control);

			Log.e("WebEye_ActChannelPicker", "configControl relayCount is 0 !!!");
			AlertDialog.Builder dialog = new AlertDialog.Builder(mypoint);
			dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			dialog.setMessage(relayAlert);
			dialog.show();

			return;
		}

		// A second tap hides the menu. When TextureView is in use, message 18 is posted after 300
		// ms on both hide and show.
		if (isRelayMenuShow) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);
			if (bUseTextureView) {
				handler.sendMessageDelayed(handler.obtainMessage(18), 300);
			}
			return;
		}

		int rowCnt = 2;
		boolean separatedLayout = false;

		// The table is built only on the first show. Later shows reuse these switches, so
		// relayCount and relayFlag are not read again. For example, 5 relays give 3 rows, and the
		// last row holds only relay 5.
		if (tableRelayControl == null) {
			switchArray.clear();
			tableRelayControl = (TableLayout)findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);
			// two relays per row; an odd count leaves a single relay in the last row
			if (relayCount >= 2) {
				if (relayCount % 2 == 1) {
					rowCnt = relayCount / 2 + 1;
					separatedLayout = true;
				} else
					rowCnt = relayCount / 2;
			} else {
				rowCnt = relayCount;
				separatedLayout = true;
			}
			for (int i = 0; i < rowCnt; i++) {
				TableRow row = new TableRow(this);
				row.setGravity(Gravity.CENTER);
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 10);
				row.setLayoutParams(lp);
				row.setBackgroundColor(Color.WHITE);
				int colSize = 2;
				if (i == rowCnt - 1 && separatedLayout)
					colSize = 1;

				for (int j = 0; j < colSize; j++) {
					TextView relayText = new TextView(this);
					// Relays are numbered from 1, two per row: row 0 holds 1 and 2, row 1 holds 3
					// and 4. isRelayOn gets nIndex - 1 because relayFlag bits count from 0.
					int nIndex = 0;
					if (j == 1)
						nIndex = (i + 1) * (j + 1);
					else
						nIndex = (i + 1) * 2 - 1;

					relayText.setText(getString(R.string.Relay) + " " + nIndex);
					TableRow.LayoutParams rowlp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					relayText.setLayoutParams(rowlp);	
					relayText.setTextColor(Color.BLACK);	
					relayText.setPadding(Utility.dpToPx(20), 0, 0, 0);	
					row.addView(relayText);

					boolean bRelayOn = isRelayOn(nIndex - 1);
					Switch switchKtV = new Switch(this);
					rowlp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);

					switchKtV.setLayoutParams(rowlp);

					// The state is set before the listener is attached, so filling in the current
					// relay state queues no command.
					switchKtV.setChecked(bRelayOn);
					// The switch id carries the relay number, and the listener reads it back from
					// there.
					switchKtV.setId(nIndex);
					switchKtV.setPadding(0, 0, Utility.dpToPx(20), 0);
					switchKtV.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							// One-shot flag: it swallows exactly one change event and then clears
							// itself.
							if (skipSwitchEvent) {
								skipSwitchEvent = false;
								return;
							}

							int nIndex = buttonView.getId();
							Log.v("WebEye_ActChannelPicker", "nIndex = " + nIndex);
							relayNumber = (byte)nIndex;

							if (isChecked) {
								relayAction = 1;
							} else {
								relayAction = 0;
							}

							PTZCmdParm relayCmd = new PTZCmdParm(relayNumber, relayAction);
							// With no queue the command is dropped. A refused offer is only
							// logged.
							if (relayCmdQueue != null) {
								boolean success = relayCmdQueue.offer(relayCmd);
								if (!success) {
									Log.d("WebEye_ActChannelPicker", "relayCmdQueue.offer Fail");
								}
							}
						}
					});

					row.addView(switchKtV);
					switchArray.add(switchKtV);
				}
				tableRelayControl.addView(row);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;
		if (bUseTextureView) {
			handler.sendMessageDelayed(handler.obtainMessage(18), 300);
		}
	}

	/**
	 * Only toggles the flag.
	 */
	public void btnOsd(View target)
	{
		if(bOsd) {
			bOsd = false;

		}
		else {
			bOsd=true;

		}
	}

	/**
	 * With hardware decoding, StartTabView is opened before this activity finishes. Otherwise it
	 * only finishes.
	 */
	public void btnToOriginalView(View view)
	{
		if (bUseHWDecode) {
			Intent intent = new Intent(mypoint, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
		}

		finish();
	}	
}
