package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ChannelPicker_MartEye;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.gsCalendarDlg;
import java.util.Calendar;
import java.util.Date;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface,
		DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener,
		SurfaceHolder.Callback,
		DiscoveryInterface, LifecycleEventObserver
{
	private JWebEyeParm parm = null;
	private int ori_cnt_channel = 0;
	private ChannelPickerB_Playback_Single mypoint = this;

	private LayerPlaybackParser layerPlaybackCtrl;
	Dialog tempDialog;

	private boolean is_sub_view = false;
	private int channel_enable = 0;
	private int channel_picker = 0;

	public boolean hasSecondStream = false;
	public int currentStream = 0;		//default high

	private long img_time = 0;
	private long seek_start_time = 0;

	private Button[] encTypeBtn = new Button[3];

	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;

	private int use_hw_decoder = 0;	//0: SW , 1:HW
	private boolean bLandscape = false;
	private boolean bOsd = true;
	
	boolean isCalenderOn = false;
	int play_mode = 35;
	int nCheck = 0;
	boolean autoCalendarRefresh = false;

	public void btnBottom4(View v)
	{
		// Audio and the playback connection are closed before any navigation. The field is nulled
		// so later calls do not reuse the disconnected parser.
		removeAudio();
		if (layerPlaybackCtrl != null) {
			layerPlaybackCtrl.onDisconnect();
			layerPlaybackCtrl = null;
		}

		// A picker of 2 only shows a toast and stays on this screen.
		if (channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		} else if (channel_picker == 100) {
			Intent intent = null;
			if (parm.win_dvr == 3) {
				intent = new Intent(mypoint, ChannelPickerB_Single.class);
			}

			intent.putExtra("bssluse", parm.bSSL);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("channelNum", parm.channelNum);
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
			intent.putExtra("channel_picker", 100);
			intent.putExtra("bLandScape",bLandscape);
			// Without a magic number the extra is left out and only a warning is logged.
			if (parm.magicNum != null) {
				intent.putExtra("add_magic", parm.magicNum);
			} else {
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			startActivity(intent);
			finish();
		} else {

			if ((channel_picker == 1) || (channel_picker == 3) || (channel_picker == 200)) {
				// load previous activity
				Intent intent;
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					intent = new Intent(this, ChannelPicker_MartEye.class);
				} else {
					intent = new Intent(this, ChannelPickerB.class);
				}
				intent.putExtra("bssluse", parm.bSSL);
				intent.putExtra("add_alias", parm.alias);
				intent.putExtra("add_ip", parm.address);
				intent.putExtra("add_port", Integer.toString(parm.port));
				intent.putExtra("add_id", parm.username);
				intent.putExtra("add_pw", parm.password);

				intent.putExtra("win_dvr", parm.win_dvr);
				intent.putExtra("add_serial", parm.serial);
				// The list screen gets the channel count saved at start, not parm.cnt_channel.
				intent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
				intent.putExtra("channel_enable", channel_enable);
				intent.putExtra("channel_picker", 1);

				Bundle b = new Bundle();
				b.putParcelable("playbackStream1", parm.playbackstream1);
				b.putParcelable("playbackStream2", parm.playbackstream2);
				intent.putExtra("bundle", b);

				intent.putExtra("channelNum", parm.channelNum);
				intent.putExtra("bLandScape",bLandscape);
				if(parm.magicNum != null){
					intent.putExtra("add_magic", parm.magicNum);
				}else {
					WebEye.NSLog.w("Listener", "magic number is null");
				}

				intent.putExtra("startFlag", 1);
				// CLEAR_TOP returns to an existing instance of the list screen and drops the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	public void btnBottom5(View v)
	{
		int play_mode = this.play_mode;

		if (img_time >= 0) {
			//calendar
			if (layerPlaybackCtrl.monLog.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
				return;
			}

			// shrink the calendar dialog by the navigation bar size
			int this_height = -1;
			int this_width = -1;

			// getRealMetrics needs API 17.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int displayHeight = dm.heightPixels;
				int displayWidth = dm.widthPixels;

				getWindowManager().getDefaultDisplay().getRealMetrics(dm);
				int h = dm.heightPixels;
				int w = dm.widthPixels;
				// getMetrics leaves out system decorations and getRealMetrics does not, so any
				// difference is the navigation bar. If the sizes match, both values stay -1.
				if(h !=displayHeight || w!=displayWidth){
					int navibarheight = h-displayHeight;
					int navibarwidth = w-displayWidth;

					// The bar runs along the bottom, so height loses the full bar and width loses
					// half. For example, a real height of 1920 and a display height of 1794 give a
					// bar of 126, a height of 1668 and a width of 1080-63=1017.
					if(navibarwidth ==0){
						this_height = displayHeight -navibarheight ;
						this_width = displayWidth-navibarheight/2;
					}else{
						this_height = displayHeight -navibarwidth ;
						this_width = displayWidth-navibarwidth/2;
					}
				}
			}
			// nCheck is reset each time the calendar opens.
			nCheck = 0;
			gsCalendarDlg tempView1 = new gsCalendarDlg(this, layerPlaybackCtrl.monLog, this_width, this_height);
			tempView1.setOnDismissListener(mypoint);
			tempView1.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(final DialogInterface dialog) {


					// A cancel caused by an automatic refresh keeps isCalenderOn true and uses up
					// the flag once. A user cancel clears isCalenderOn.
					if(!autoCalendarRefresh){
						isCalenderOn = false;
					}else{
						autoCalendarRefresh = false;
					}
				};
			});

			tempView1.show();

			// The dialog is kept in tempDialog and marked open after show(), so the flag only
			// turns true once the dialog is showing.
			tempDialog = tempView1;
			isCalenderOn = true;
		}else{
			Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();
		}
	}

	public void btnDivision(View v)
	{
		switch (channel_picker) {
			case 1:
				onBackPressed();
				break;
			case 2:
				finish();
				break;
			case 3: {
				Intent intent = null;
				if (parm.win_dvr == 3) {
					intent = new Intent(mypoint, ChannelPickerB_Single.class);
				}
				intent.putExtra("bssluse", parm.bSSL);
				intent.putExtra("add_alias", parm.alias);
				intent.putExtra("add_ip", parm.address);
				intent.putExtra("add_port", Integer.toString(parm.port));
				intent.putExtra("add_id", parm.username);
				intent.putExtra("add_pw", parm.password);
				intent.putExtra("win_dvr", parm.win_dvr);
				intent.putExtra("add_serial", parm.serial);
				intent.putExtra("channelNum", parm.channelNum);
				intent.putExtra("channel_enable", channel_enable);
				intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
				intent.putExtra("channel_picker", 100);
				if(parm.magicNum != null){
					intent.putExtra("add_magic", parm.magicNum);
				}else {
					WebEye.NSLog.w("Listener", "magic number is null");
				}
				startActivity(intent);
				finish();
			}
			break;
			case 100:
				// bListBackPress is set before finish() only when the picker is 100.
				Utility.bListBackPress = true;
				finish();
				break;
			case 200:
				finish();
				break;
		}
	}

	public void btnStream(View v)
	{
		setLayout(31);
	}

	public void btnOsd(View v)
	{
		if(bOsd)
			bOsd = false;
		else
			bOsd = true;
	}

	public void btnLog(View v)
	{
		is_sub_view = true;
		showDialog(0);
	}

	public void btnEncType1(View v)
	{

		// The stream is only reconnected when the choice changes. The picker layout closes either
		// way.
		if (currentStream != 0) {
			currentStream = 0;
			streamChange(parm.playbackstream1, layerPlaybackCtrl.mPlayMode);
		}

		btnStreamCancel(null);
	}

	public void btnEncType2(View v)
	{

		if (currentStream != 1) {
			currentStream = 1;

			streamChange(parm.playbackstream2, layerPlaybackCtrl.mPlayMode);
		}

		btnStreamCancel(null);
	}

	public void btnEncType3(View v){
		// With the software decoder a message is shown and the method returns, so the picker stays
		// open.
		if(use_hw_decoder == 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mypoint);

			dialogBuilder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialogBuilder.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
			dialogBuilder.show();
			return;
		}
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v)
	{
		setLayout(30);
	}

	public void setStreamInfo(int streamNum)
	{
		// Any nonzero value picks the second stream. Both cases pass play mode 0.
		if (streamNum == 0) {
			streamChange(parm.playbackstream1, 0);
		} else {
			streamChange(parm.playbackstream2, 0);
		}
	}

	private void setStreamBtnTxt()
	{
		Button btnStream = (Button) findViewById(R.id.btnstream);
		encTypeBtn[0].setText(R.string.Stream_high);
		encTypeBtn[1].setText(R.string.Stream_low);
		// Without a second stream the button is fixed to high and disabled.
		if (!hasSecondStream) {
			btnStream.setText(R.string.Stream_high);
			btnStream.setEnabled(false);
		} else {
			btnStream.setEnabled(true);
			if (currentStream == 1) {
				btnStream.setText(R.string.Stream_low);
			} else {
				btnStream.setText(R.string.Stream_high);
			}
		}
	}

	// seconds of the day of img_time, counted from seek_start_time when it is set
	private int setSeekbarTimeValue()
	{
		Date date = new Date(img_time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		// Only the time of day is compared; the date is ignored. For example, img_time at 10:15:30
		// gives 36930 and a start at 10:00:00 gives 36000, so the result is 930. A start later in
		// the day than img_time gives a negative value.
		if (seek_start_time != 0) {
			Date startDate = new Date(seek_start_time);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startDate);
			seconds -= startCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + startCal.get(Calendar.MINUTE) * 60 + startCal.get(Calendar.SECOND);
		}
		return seconds;
	}

	private void enablePlayButtons(boolean bEnable)
	{
		if (btn1 != null) {
			btn1.setEnabled(bEnable);
		}
		if (btn2 != null) {
			btn2.setEnabled(bEnable);
		}
		if (btn3 != null) {
			btn3.setEnabled(bEnable);
		}
		if (btn4 != null) {
			btn4.setEnabled(bEnable);
		}
		if (btn5 != null) {
			btn5.setEnabled(bEnable);
		}
	}
}
