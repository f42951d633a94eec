package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;
import java.util.Date;

public class ActPlayback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver
{
	SurfaceHolder holder1;
	Canvas canvas;

	private JWebEyeParm parm = null;
	private Bitmap image = null;
	private int ori_cnt_channel = 0;
	
	private ActPlayback mypoint = this;
	
	private boolean is_sub_view = false;
	
	private int channel_enable = 0;
	private int channel_picker= 0;
	
	public int currentStream = 0;
	
	private PlaybackNetCtrl MonCtrl;
	private long img_time=0;
	private long seek_start_time=0;
	private long seek_range=0;
	
	private TextView textStart;
	private TextView textEnd;
	private Button btnRange;
	private QuickAction menuRange;
	private ImageButton btn6 = null;
	SeekBar mySeekbar=null;
	
	private int use_hw_decoder = 0;

	private boolean bLandscape = false;
	private boolean bOsd = true;
	
	boolean isAudioOn = false;
	int playspeed = 0;
	
	boolean isCalenderOn = false;
	private String str_speed = "1";
	
	int play_mode = 35;
	Dialog tempDialog;
	
	int nCheck = 0;
	boolean autoCalendarRefresh = false;
	
	private void clearImageView(){
		 canvas = holder1.lockCanvas();
		 // The bitmap is released even when lockCanvas fails and the screen cannot be cleared.
		 if(image != null){
			image.recycle();
			image = null;
		}
		 if(canvas == null){
			 Log.e("WebEye_ActPlayback", "lockCanvas fail");
			 return;
		 }
		 canvas.drawColor(Color.BLACK);
		 holder1.unlockCanvasAndPost(canvas);		
	}
	private void initializeRangeMenu() {

		// Initialize ActionItem
		if (menuRange == null) {
			menuRange = new QuickAction(this, 1);
		}

		// Create 7 ActionItems
		ActionItem item001 = new ActionItem(1, "5m", null);
		menuRange.addActionItem(item001);

		ActionItem item002 = new ActionItem(2, "10m", null);		
		menuRange.addActionItem(item002);
		
		ActionItem item003 = new ActionItem(3, "30m", null);		
		menuRange.addActionItem(item003);
		
		ActionItem item004 = new ActionItem(4, "1h", null);		
		menuRange.addActionItem(item004);
		
		ActionItem item005 = new ActionItem(5, "6h", null);		
		menuRange.addActionItem(item005);
		
		ActionItem item006 = new ActionItem(6, "12h", null);		
		menuRange.addActionItem(item006);
		
		ActionItem item007 = new ActionItem(7, "24h", null);		
		menuRange.addActionItem(item007);

		// Set listener for action item clicked
		menuRange.setOnActionItemClickListener(menuRange_Clicked);		
	}

	// Listener for the seek range menu item click
	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {
		public void onItemClick(QuickAction source, int pos, int actionId) {

			Log.i("WebEye_ActPlayback", "menuRange Item " + actionId + " was clicked");
			
			changeSeekRange(actionId, true);
		}
	};  	
	
	private void changeSeekRange(int seekRange, boolean bApplyUI) {
				
		String text = "";
		
		switch (seekRange) {
		case 1:
			seek_range = 300;
			text = "5m";
			break;
		case 2:
			seek_range = 600;
			text = "10m";
			break;
		case 3:
			seek_range = 1800;
			text = "30m";
			break;
		case 4:
			seek_range = 3600;
			text = "1h";
			break;
		case 5:
			seek_range = 3600 * 6;
			text = "6h";
			break;
		case 6:
			seek_range = 3600 * 12;
			text = "12h";
			break;
		case 7:
			seek_range = 3600 * 24;
			text = "24h";
			break;
		default:
			seek_range = 0;
			break;
		}
		
		if(seekRange < 7){
			// seek_range is in seconds and seek_start_time in milliseconds, so the window is
			// centred on img_time; for 5m (300 s) the start is img_time - 150000 ms. Any id other
			// than 1 to 7 gives a zero-width window starting at img_time, with empty button text.
			seek_start_time = img_time - (1000 * seek_range / 2);	
		}else{
			// The 24h window uses a start of 0, which setSeekRangeText shows as the whole day,
			// 00:00:00 to 23:59:59.
			seek_start_time = 0;
		}
		
		if (bApplyUI) {
			mySeekbar.setMax((int)seek_range);		
			mySeekbar.setProgress(setSeekbarTimeValue());				
			btnRange.setText(text);
			setSeekRangeText();
		}
	}

	private void changeNextTimeRange(){
		
		// Moves by one full window width; with 1h that is 3600000 ms.
		seek_start_time += 1000*seek_range;
		// The Thread is only used as a Runnable and is never started; runOnUiThread runs its run()
		// on the UI thread.
		runOnUiThread(new Thread(new Runnable() {
	    	public void run() {
	    		setSeekRangeText();
			}			    		
		}));
	}
	
	private void changePrevTimeRange(){
		
		seek_start_time -= 1000*seek_range;
		runOnUiThread(new Thread(new Runnable() {
	    	public void run() {
	    		setSeekRangeText();
			}			    		
		}));
	}

	private void setSeekRangeText(){
		
		// A zero start marks the 24h window, so no clock conversion is done.
		if (seek_start_time == 0) {
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");	
			return;
		}
		
		Date seek_start = new Date(seek_start_time);
		Date seek_end = new Date(seek_start_time + 1000*seek_range);
		
		Calendar calendar_start = Calendar.getInstance();
		Calendar calendar_end = Calendar.getInstance();
		calendar_start.setTime(seek_start);
		calendar_end.setTime(seek_end);
		
		textStart.setText(String.format("%02d:%02d:%02d", calendar_start.get(Calendar.HOUR_OF_DAY), calendar_start.get(Calendar.MINUTE), calendar_start.get(Calendar.SECOND)));
		textEnd.setText(String.format("%02d:%02d:%02d", calendar_end.get(Calendar.HOUR_OF_DAY), calendar_end.get(Calendar.MINUTE), calendar_end.get(Calendar.SECOND)));
	}
	
	public void streamReset(int play_mode)
	{
		if(currentStream == 0)
			streamChange(parm.playbackstream1, play_mode);
		else
			streamChange(parm.playbackstream2, play_mode);
	}
	
	public void btnBottom1(View v)
	{
		if(play_mode == 34){
			// Index 7 is normal forward speed (1), indexes 0 to 6 are reverse speeds, and 8 to 13
			// are faster forward speeds.
			int time_speed[] = {-64, -32, -16, -8 ,-4, -2 , -1, 1, 2, 4, 8, 16, 32, 64};
			if(playspeed-1 < 0)playspeed = 0;
			else playspeed = playspeed-1;
			// Stepping down from any forward speed jumps straight to index 6 (-1); from 4x (index
			// 9) the next press gives -1, not 2x.
			if(playspeed >= 7) playspeed = 6;
			
			str_speed = time_speed[playspeed] + "";
			// The queue is cleared only when reverse playback is first entered at -1.
			if(time_speed[playspeed]==-1)
					MonCtrl.clearQueue();
			
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, time_speed[playspeed]);
	        
		}
		else if(play_mode == 35){
			MonCtrl.mPlayMode = 0;
			MonCtrl.preserveQueue(false);
			MonCtrl.clearQueue();
			
			// Requests the frame one second before the shown one; img_time 12345 ms gives playTime
			// 11 and mplayTime 345.
			MonCtrl.playTime = (int)(img_time / 1000) - 1;
			MonCtrl.mplayTime = (int)(img_time % 1000);
			setLayout(30);
			
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			Log.e("WebEye_ActPlayback", "req backward one");
		}
	}
	public void btnBottom2(View v)
	{
		if(play_mode == 34)
		{
			play_mode = 35;
			
			MonCtrl.mPlayMode = 0;
			MonCtrl.playTime = 0;
			setLayout(30);
			
			MonCtrl.preserveQueue(false);			
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}			
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
		}
		else if(play_mode == 35)
		{
			play_mode = 34;
			MonCtrl.mPlayMode = 1;
			
			// onepage_ch_count must be at least 1. Queued frames on the last channel of the page
			// make playback restart with playTime 0 instead of the shown frame's time.
			if(MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1] != null&&MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1].QueueSize() > 0){
				MonCtrl.playTime = 0;
			}
			else{
				MonCtrl.playTime = (int)(img_time / 1000);
				MonCtrl.mplayTime = (int)(img_time % 1000);
			}
			int time_speed[] = {-64, -32, -16, -8 ,-4, -2 , -1, 1, 2, 4, 8, 16, 32, 64};
			// Entering mode 34 always resets the speed to 1x, index 7.
			playspeed = 7;
			str_speed = time_speed[playspeed] + "";
			setLayout(30);
			
			MonCtrl.preserveQueue(false);
			
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, time_speed[7]);
		}
	}
	public void btnBottom3(View v)
	{		
		if(play_mode == 34){
			int time_speed[] = {-64, -32, -16, -8 ,-4, -2 , -1, 1, 2, 4, 8, 16, 32, 64};
			// Capped at index 13 (64). Any reverse speed steps straight to 1x at index 7.
			if(playspeed+1 > 13) playspeed = 13;
			else playspeed = playspeed+1;
			if(playspeed <= 6) playspeed = 7;
			str_speed = time_speed[playspeed] + "";
			// The queue is cleared only when playback returns to forward 1x.
			if(time_speed[playspeed]==1)
				MonCtrl.clearQueue();
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, time_speed[playspeed]);
	        
		}
		else if(play_mode == 35)
		{
			MonCtrl.preserveQueue(false);
			if(MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1] != null&&MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1].QueueSize() > 0)
			{
				MonCtrl.mPlayMode = 0;
				MonCtrl.clearQueue();
				// Steps forward one second from the shown frame, keeping the millisecond part.
				MonCtrl.playTime = (int)(img_time / 1000) + 1;
				MonCtrl.mplayTime = (int)(img_time % 1000);
				
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
			else
			{
				MonCtrl.mPlayMode = 0;
				MonCtrl.playTime = (int)(img_time / 1000) + 1;
				MonCtrl.mplayTime = (int)(img_time % 1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
        }
		setLayout(30);		
	}
	
	public void btnBottomShot(View v){
		if(use_hw_decoder == 0)
			createExternalStoragePublicPictureHwdecode(true);
		else
			createExternalStoragePublicPicture(true);
	}
	
	public void btnBottom4(View v)
	{
		// The connection is closed before the channel_picker check, so even the unsupported case 2
		// returns disconnected.
		if(MonCtrl != null)
			MonCtrl.onDisconnect();

		if(isAudioOn){
			removeAudio();
			setAudioIcon(0);
		}
		if (channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
			return;
		}
		else if(channel_picker == 100) {
			Intent intent;
			// win_dvr 3 selects the P2P monitor screen.
			if(parm.win_dvr == 3)
				intent = new Intent(mypoint, ActMonitorP2P.class);
			else				
				intent = new Intent(mypoint, ActMonitor.class);
			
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
			intent.putExtra("bLandScape", bLandscape);
			if(parm.magicNum!=null){
				intent.putExtra("add_magic", parm.magicNum);
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);			
			finish();
		}
		else if(channel_picker == 1 || channel_picker == 3 || channel_picker == 200){
			
			Intent intent; 
			
			if(Utility.this_pkname.equals("WG_MARTEYE"))
				intent = new Intent(this, ChannelPicker_MartEye.class);
			else
				intent = new Intent(this, ChannelPicker.class);
			
			intent.putExtra("bssluse", parm.bSSL);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);			
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			// The picker gets the channel count saved in ori_cnt_channel, not parm.cnt_channel.
			// The intent always sets channel_picker to 1, whatever its value here.
			intent.putExtra("cnt_channel",  Integer.toString(ori_cnt_channel));
			
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("channel_picker", 1);
			
			Bundle extra = new Bundle();
			extra.putParcelable ("playbackStream1", parm.playbackstream1); 
			extra.putParcelable ("playbackStream2", parm.playbackstream2); 
			intent.putExtra("bundle", extra);			
			intent.putExtra("channelNum", parm.channelNum);
			intent.putExtra("bLandScape", bLandscape);
			if(parm.magicNum!=null){
				intent.putExtra("add_magic", parm.magicNum);
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			intent.putExtra("startFlag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	public void btnBottom5(View v)
	{
		// A negative img_time means no frame time is known, so the calendar is not opened.
		if(img_time >= 0){
			if(MonCtrl.monLog.size() == 0){
				Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Dialog size shrunk by the system bar size, -1 when unknown
			int dlgWidth = -1;
			int dlgHeight = -1;
			// getRealMetrics needs API 17. On older systems, or when there is no system bar, both
			// sizes stay -1.
			if (Build.VERSION.SDK_INT >= 17) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int heightPixels = metrics.heightPixels;
				int widthPixels = metrics.widthPixels;
				
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				int realHeightPixels = metrics.heightPixels;
				int realWidthPixels = metrics.widthPixels;
				
				if (realHeightPixels != heightPixels || realWidthPixels != widthPixels) {
					int heightGap = realHeightPixels - heightPixels;
					int widthGap = realWidthPixels - widthPixels;
					// A zero width gap means the bar is along the bottom edge. For a real
					// 1080x2400 screen with 1080x2274 usable, the gap is 126, giving a 2148 high
					// and 1017 wide dialog.
					if (widthGap == 0) {
						dlgHeight = heightPixels - heightGap;
						dlgWidth = widthPixels - heightGap / 2;
					}
					else {
						dlgHeight = heightPixels - widthGap;
						dlgWidth = widthPixels - widthGap / 2;
					}
				}
			}
			
			nCheck = 0;
			gsCalendarDlg dlg = new gsCalendarDlg(this, MonCtrl.monLog, dlgWidth, dlgHeight);
			dlg.setOnDismissListener(mypoint);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancel caused by an automatic calendar refresh keeps isCalenderOn set and
					// clears the refresh flag once.
					if(!autoCalendarRefresh)
						isCalenderOn = false;
					else
						autoCalendarRefresh = false;
				}
			});
			dlg.show();
			tempDialog = dlg;
			// Set after show(), so it is not reset by a dismiss during show().
			isCalenderOn = true;
		}
		else {
			Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();
		}
	}

	public void startAudio()
	{
		isAudioOn = true;
		MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
		MonCtrl.myAudioPlayer.resetQueue();
		MonCtrl.myAudioPlayer.PlayPB();
	}

	public void stopAudio()
	{
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop_PB();
		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
	}

	public void removeAudio()
	{
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop();
	}

	public void setAudioIcon(int checker)
	{
		if(checker == 1)
			btn6.setImageResource(R.drawable.btn_sound_on);
		else
			btn6.setImageResource(R.drawable.btn_sound_off);
	}

	public void btnBottom6(View v)
	{
		if(play_mode == 34){
			if(MonCtrl.isSoundAble == 1 && !isAudioOn){
				// Audio starts only at 1x (index 7) in mode 34.
				if(playspeed != 7){
					Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
				startAudio();
				setAudioIcon(1);
			}
			else if(isAudioOn){
				Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
				stopAudio();
				setAudioIcon(0);
			}
		}
		else if(play_mode == 35){
			Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_SHORT).show();
		}
	}

	public void btnDivision(View v)
	{
		if(isAudioOn){
			removeAudio();
			setAudioIcon(0);
		}
		if (channel_picker == 1) {
			onBackPressed();
		}
		else if (channel_picker == 2) {
			finish();
		}
		else if (channel_picker == 3) {
			Intent intent;
			if(parm.win_dvr == 3)
				intent = new Intent(mypoint, ActMonitorP2P.class);
			else				
				intent = new Intent(mypoint, ActMonitor.class);
			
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
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			if(parm.magicNum!=null){
				intent.putExtra("add_magic", parm.magicNum);
			}else{
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			startActivity(intent);			
			finish();
		}
		else if (channel_picker == 100) {
			Utility.bListBackPress = true;
			finish();
		}
		else if (channel_picker == 200) {
			finish();
		}
	}

	public void btnStream(View v) {
		setLayout(31);
	}

	public void btnOsd(View v){
		if (bOsd) {
			bOsd = false;
		}
		else {
			bOsd = true;
		}
	}

	public void btnLog(View v)
	{
		is_sub_view = true;
		showDialog(0);
	}

	public void btnEncType1(View v)
	{
		// The stream is changed only when a different one is picked, but the stream selector
		// closes in both cases.
		if( currentStream != 0 )
		{
			currentStream = 0;
			streamChange(parm.playbackstream1, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}

	public void btnEncType2(View v)
	{
		if( currentStream != 1 )
		{		
			currentStream = 1;
			streamChange(parm.playbackstream2, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}
}
