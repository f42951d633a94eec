package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveMicParser;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver
{
	
	/**
	 * The pool allows one stream at a time, so a new shutter sound cuts off one still playing. It
	 * is static, so all instances share it.
	 */
	private static SoundPool pool =  new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int sound_id = -1;
	private int current_channel_number;
	private double img_x,img_y,img_width,img_height,display_width,display_height;
	private boolean is_zoomed, dZoom_useable; // boolean 값에 대한 기본 초기값은 당연하게도 false이기 때문에 여기서 초기화할 필요가 없음.
	private Bitmap displayimage, zoomed_image;
	Rect src;

	private boolean single_load = false;
	
	private QuickAction menu1,menu4,menu9,menuStream;
	
	private Button btnstream;
	
	private Toast mToast;

	private LinearLayout specialPtzlayout;

	Context pickerContext;
	
	private TextureView[] hwVideoView;
	
	int cur_page=0 ,cnt_channel_onepage=0;
	ChannelPickerB mypoint = this;
	
	public int service_channel = 0;
	public int single_channel = 0;
	JWebEyeParm parm;
	public JWebEyeParm[] eachParm;
	MyGridItemAdapter gia;
	
	private StreamInfo[] streams = null;
	private boolean bStreamChanged = false;
	private int stream_num;
	
	Display display;

	private int audio_check = 0;
	private int mic_check = 0;

	private int curDivIndex;
	private int hw_currOnepageCount;
	
	private int ptzButtonClicked;
	private int PTZmode; // 3 : stream control, 4 : PTZ control
	private String StreamStr;
	private Handler handler;

	public LayerLiveParser layerliveCtrlService; // part layer
	public LayerLiveParser layerliveCtrlSingle; // part layer
	public LayerPtzParser layerPtzCtrl; // for ptz
	public ImageButton btnAudioL,btnAudioS;
	
	private LayerLiveMicParser layerLiveMicParser; // part layer
	private boolean bAUdioPlay = false, bMicPlay = false;
	
	private void handlePTZStopMessage(Message msg){
		Toast.makeText(pickerContext, getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}
	
	public void ptzReset()
	{
		ptzDisconnect(0);
	}
	
	private void PTZStop() {
		// Mode 3 returns the stream button to stream selection. The PTZ link is dropped before its
		// layouts are hidden and the normal layout is restored.
		PTZmode = 3;
		if(layerPtzCtrl!=null)layerPtzCtrl.Disconnect();
		setPtzLayout(false);
		if(specialPtzlayout!=null)specialPtzlayout.setVisibility(View.GONE);
		setLayout(30);
	}
	
	private void setStreamBtnTxt()
	{
		// In PTZ mode the stream button acts as the PTZ exit button (see btnStream), so its label
		// is left alone.
		if(PTZmode==4) return; // Return : PTZ

    	Button btn = (Button)findViewById(R.id.btnstream);
    	if(btn!=null)
    	{
    		// A negative stream_num means no stream is selected. The button then shows StreamStr
    		// and cannot be pressed.
    		if(stream_num>=0)
    		{
    			switch(stream_num)
    			{
    			case 0:btn.setText(R.string.Stream_high);	
    				break;
    			case 1:btn.setText(R.string.Stream_low);                                                                                                      
    				break;
				case 2:btn.setText("JPEG");
					break;
    			default:btn.setText("UNKNOWN");
    			}
    			btn.setEnabled(true);
    		}
    		else
    		{
    			btn.setText(StreamStr);
    			btn.setEnabled(false);
    		}
    	}           	
	}
	
	private void streamChange(int num, boolean requestStreamInfo)
	{
		Log.d("WebEye_ActChannelPicker_B","streamChange ["+num+"]");
		
		// The flag is set before any validation, so rejected numbers still mark the stream as
		// changed.
		bStreamChanged = true;
		
		if(num<0) return;
		try{
			// If streams is still null this throws, and the catch below turns it into a log line.
			if(num>=streams.length) return;
			
			stream_num = num;
			if(num == -1) return;

			if(PTZmode==3)
			{
				if(streams!=null)
				{
					if(streams.length>0)
					{
						if(streams[0]!=null)
						{
								// This converts the absolute channel number to its slot on the
								// current page. For example, on page 2 with 4 channels per page,
								// channel 9 becomes slot 1.
								int realChannel = cur_page>0 ? current_channel_number-cur_page*cnt_channel_onepage : current_channel_number;
								if(realChannel>=cnt_channel_onepage){
								}
								if(single_channel==1)
								{
									if( layerliveCtrlSingle != null ) 
									{
										layerliveCtrlSingle.stopService();
									}
								}
								else
								{
									if(service_channel==1) if( layerliveCtrlService != null ) layerliveCtrlService.stopService();
								}
							// The button stays disabled with "loading" until setStreamBtnTxt sees
							// a non-negative stream_num again.
							btnstream.setText(R.string.loading);
							btnstream.setEnabled(false);
							// Without a source rect, digital zoom is switched off instead of being
							// re-initialised.
							if(src!=null)	dZoomInit();
							else			{
								dZoom_useable = false; single_load = false;
							}
							// Message 8 asks the handler to continue the stream switch after the
							// running service was stopped above.
							Message msg = handler.obtainMessage(8, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}
			}
		}catch(Exception e){Log.e("WebEye_ActChannelPicker_B", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음"); }
	}
	
	private String createExternalStoragePublicPicture(boolean bShowToast) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    
	    SimpleDateFormat formatter;
		Date currentTime;
		StringBuffer sbDateTime = new StringBuffer();
		
	    formatter = new SimpleDateFormat("yyMMddHHmmss");
		currentTime = new Date();
		formatter.format(currentTime, sbDateTime, new FieldPosition(NumberFormat.INTEGER_FIELD));
		
	    // The name is the address when win_dvr is 0, otherwise the alias, then "_Ch", the channel
	    // number and a 12-digit timestamp down to the second. Two saves of the same channel within
	    // one second get the same name, so the second overwrites the first.
	    String filename = parm.win_dvr == 0 ? (parm.address.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg") : (parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg");

	    File dir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
	    // The Pictures directory is created first because mkdir below creates only the last path
	    // element and fails if its parent is missing.
	    path.mkdirs();
	    dir.mkdir();
	    File file = new File(dir, filename);
	    try {
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			try {
				// The bitmap's monitor is held while it is read and encoded, so other code that
				// synchronizes on the same bitmap waits until the JPEG is written.
				synchronized (displayimage) {
					int width, height;
					boolean needResize = false;

					width = displayimage.getWidth();
					height = displayimage.getHeight();

					// Landscape frames wider than 2:1 get their height doubled, and portrait
					// frames get their width doubled. For example, 704x240 is saved as 704x480 and
					// 352x480 as 704x480. The second check sees the height the first one may have
					// changed.
					if(width>height*2){
						height = height*2;
						needResize = true;
					}
					if(width<height){
						width = width*2;
						needResize = true;
					}

					if(needResize){
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(displayimage, width, height, true);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}else{
						displayimage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();
					
					if(bShowToast)
					{
						pool.play(sound_id, (float) 1, (float) 1, 0, 0, (float) 1);
						
						String str = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+file;
						Toast.makeText(pickerContext, str, Toast.LENGTH_LONG).show();
					}
				
					// Both the broadcast and scanFile ask the media scanner to index the new file
					// so it shows up in the photo album.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[]{file.getAbsolutePath()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			} 
			catch (Exception e) 
			{
				WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Exception : ", e);
				bos.close();
			} 
			
			
		} 
		catch (IOException e) 
		{
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
	    // The path is returned even when writing failed, so the return value does not show whether
	    // a file exists.
	    return file.toString();
	}
	
	// multi용 스크린샷 저장
	private String createExternalStoragePublicPicture_Multi(boolean bShowToast, JWebEyeParm parm, int moIndex) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    
	    SimpleDateFormat formatter;
		Date currentTime;
		StringBuffer sbDateTime = new StringBuffer();

	    formatter = new SimpleDateFormat("yyMMddHHmmss");
		currentTime = new Date();
		formatter.format(currentTime, sbDateTime, new FieldPosition(NumberFormat.INTEGER_FIELD));
		
	    String filename = parm.win_dvr == 0 ? (parm.address.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg") : (parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg");
	    File dir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
	    path.mkdirs();
	    dir.mkdir();
	    File file = new File(dir, filename);
	    try {
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			try {
				synchronized (gia.myImage[moIndex]) {
					int width, height;
					boolean needResize = false;

					width = gia.myImage[moIndex].getWidth();
					height = gia.myImage[moIndex].getHeight();

					if(width>height*2){
						height = height*2;
						needResize = true;
					}
					if(width<height){
						width = width*2;
						needResize = true;
					}

					if(needResize){
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(gia.myImage[moIndex], width, height, true);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}else{
						gia.myImage[moIndex].compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if(bShowToast)
					{
						pool.play(sound_id, (float) 1, (float) 1, 0, 0, (float) 1);

						String str = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+file;

						// One toast is kept and its text replaced on each save, so saving a whole
						// page updates a single toast rather than queuing one per channel. The "0"
						// text is overwritten on the next line.
						if(mToast==null) mToast = Toast.makeText(pickerContext, str+"0", Toast.LENGTH_LONG);
						mToast.setText(str+" "+parm.channelNum+" / "+cnt_channel_onepage);
						// show only once, after the last channel of the page is saved
						if(parm.channelNum == cnt_channel_onepage) {
							mToast.show();
						}
					}

					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[]{file.getAbsolutePath()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			} 
			catch (Exception e) 
			{
				Log.e("WebEye_ActChannelPicker_B", "Exception : ", e);
				bos.close();
			} 
			
		} 
		catch (IOException e) 
		{
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
	    return file.toString(); 
	}
	
	// multi용 스크린샷(텍스처) 저장
	private String createExternalStoragePublicPicture_Multi_Texture(boolean bShowToast, JWebEyeParm parm, int moIndex) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.

		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);

		SimpleDateFormat formatter;
		Date currentTime;
		StringBuffer sbDateTime = new StringBuffer();

		formatter = new SimpleDateFormat("yyMMddHHmmss");
		currentTime = new Date();
		formatter.format(currentTime, sbDateTime, new FieldPosition(NumberFormat.INTEGER_FIELD));

		String filename = parm.win_dvr == 0 ? (parm.address.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg") : (parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sbDateTime.toString() + ".jpg");
		File dir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
		path.mkdirs();
		dir.mkdir();
		File file = new File(dir, filename);

		// The TextureView frame is copied before the file is opened, and all encoding works on
		// that copy.
		Bitmap mBitmap = Bitmap.createBitmap(hwVideoView[moIndex].getBitmap());

		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			try {
				synchronized (mBitmap) {
					int width, height;
					boolean needResize = false;

					width = mBitmap.getWidth();
					height = mBitmap.getHeight();

					if(width>height*2){
						height = height*2;
						needResize = true;
					}
					if(width<height){
						width = width*2;
						needResize = true;
					}

					if(needResize){
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}else{
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if(bShowToast)
					{
						pool.play(sound_id, (float) 1, (float) 1, 0, 0, (float) 1);

						String str = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+file;

						if(mToast==null) mToast = Toast.makeText(pickerContext, str+"0", Toast.LENGTH_LONG);
						// curChannel is the zero-based first channel of the current division. With
						// curDivIndex 2 and 4 channels per division it is 8, so the toast reads
						// 9~12 and is shown only when channelNum is 12.
						int curChannel = curDivIndex*hw_currOnepageCount;
						mToast.setText(str+" "+getString(R.string.Channel_)+" "+(curChannel+1)+"~"+(curChannel+hw_currOnepageCount));

						// show only once, after the last channel of the division is saved
						if(parm.channelNum == curChannel+hw_currOnepageCount) {
							mToast.show();
						}
					}

					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[]{file.getAbsolutePath()}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			}
			catch (NullPointerException npe)
			{
				Log.e("WebEye_ActChannelPicker_B", "Exception : ", npe);
				bos.close();
			}
			catch (Exception e)
			{
				Log.e("WebEye_ActChannelPicker_B", "Exception : ", e);
				bos.close();
			}

		}
		catch (IOException e)
		{
			Log.e("ExternalStorage", "Error writing " + file, e);
		}
		return file.toString();
	}
	
	//// AudioPlay functions /////////////////////////////////////////////////////////////////////////////////////////
	public void requestStartLiveMic(int ch)
	{
		// 서비스내부 레이어의 연결이 되지 않았으면
		if (layerLiveMicParser == null) {
			// ch is 1-based. If login fails the parser is cleared, so the next request tries again
			// from scratch.
			layerLiveMicParser = new LayerLiveMicParser(eachParm[ch - 1], 1);
			if (layerLiveMicParser.Login() != 0) {
				layerLiveMicParser = null;
			}
		}
	}

	public void requestStopLiveMic(int ch)
	{
		if (layerLiveMicParser!=null) {
			// The service is stopped before the disconnect, and the field is cleared so a later
			// start builds a new parser.
			layerLiveMicParser.stopService();
			layerLiveMicParser.onDisconnect();
			layerLiveMicParser = null;
		}
	}

	private void audioOnCheck(boolean ToastOn){
		if(audio_check==1)
		{
			stopAudio(current_channel_number);
			audio_check = 0;
			setAudio();
			if(ToastOn) Toast.makeText(pickerContext, R.string.audio_stop, Toast.LENGTH_LONG).show();
		}
	}

	private void micOnCheck(boolean ToastOn){
		if(mic_check==1)
		{
			stopMic(current_channel_number);
			mic_check = 0;
			setMic();
			if(ToastOn) Toast.makeText(pickerContext, R.string.mic_stop, Toast.LENGTH_SHORT).show();
		}
	}

	public void startAudio(int currChannel){
		try
		{
			bAUdioPlay = true;
			requestStartLiveAudio(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	public void stopAudio(int currChannel){
		try
		{
			bAUdioPlay = false;
			requestStopLiveAudio(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	// Audio icon set
	public void setAudio(){
		try
		{
			if(bAUdioPlay==false)
			{
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			}
			else
			{
				btnAudioL.setImageResource(R.drawable.btn_sound_on);
			}
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	public void startMic(int currChannel){
		try
		{
			bMicPlay = true;
			requestStartLiveMic(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	public void stopMic(int currChannel){
		try
		{
			bMicPlay = false;
			requestStopLiveMic(currChannel);
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}


	public void setMic(){
		try
		{
			if(bMicPlay==false)
			{
				btnAudioS.setImageResource(R.drawable.btn_mic_off);
			}
			else
			{
				btnAudioS.setImageResource(R.drawable.btn_mic_on);
			}
		}
		catch(NullPointerException nullp){ nullp.printStackTrace(); }
		catch(IllegalStateException ill){ ill.printStackTrace(); }
		catch(Exception Ex){ Ex.printStackTrace(); }
	}

	// Mic On/Off Event
	public void btnSpeaker(final View v){
		// Speaker and audio playback are mutually exclusive, so any running audio is stopped
		// first.
		if(bAUdioPlay==true)
		{
			stopAudio(current_channel_number);
			setAudio();
		}

		if(bMicPlay==false)
		{
			startMic(current_channel_number);

			mic_check = 1;
			Toast.makeText(pickerContext, R.string.mic_start, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// stopMic has already cleared the parser, so micOnCheck only resets mic_check, the
			// icon and shows the stop toast.
			stopMic(current_channel_number);
			micOnCheck(true);
		}

		setMic();
	}

	// Audio On/Off Event
	public void btnAudio(final View v){
		if(parm.magicNum!=null)
		{
			// Devices whose magicNum[1] is 16 get a toast and no audio, and the mic state is left
			// as is.
			if(parm.magicNum[1]==16)
			{
				Toast.makeText(pickerContext, R.string.ipcam_audio, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Audio and mic never run together, so an active mic is stopped before audio is toggled.
		if(bMicPlay==true)
		{
			stopMic(current_channel_number);
			setMic();
		}

		if(bAUdioPlay==false)
		{
			startAudio(current_channel_number);
			audio_check = 1;
			Toast.makeText(pickerContext, R.string.audio_start, Toast.LENGTH_SHORT).show();
		}
		else
		{
			stopAudio(current_channel_number);
			audioOnCheck(true);
		}

		setAudio();
	}
	//// End AudioPlay functions ////////////////////////////////////////////////////////////////////////////////////////////


	public void btnStream(final View v) {
		switch(PTZmode)
		{
		case 3:
			// This does nothing until both the stream menu and the stream list exist. Other menus
			// are closed so only one popup is open.
			if(menuStream==null || streams==null) return;
			if(menu9!=null) { if(menu9.IsShow()) { menu9.close(); } }
			if(menu4!=null) { if(menu4.IsShow()) { menu4.close(); } }
			if(menu1!=null) { if(menu1.IsShow()) { menu1.close(); } }

			if(menuStream.IsShow()==false) menuStream.show(v);
			else {	menuStream.close(); }
			break;
		case 4:
			// Leaving PTZ clears the remembered PTZ button before the stream layout is restored.
			ptzButtonClicked=0;
			PTZStop();
			break;
		}
	}

	public void dZoomInit(){
		Log.d("WebEye_ActChannelPicker_B","dZoomInit()");
		img_x = 0; // 최초에 아예 0의 x에서 시작한다
		img_y = 0; // 최초에 아예 0의 y에서 시작한다
		// setRectServiceChannel must run before src is read. The zoom view starts at the full
		// source rect from the origin.
		setRectServiceChannel(parm); // SrcRect의 별도 분리 초기화가 필요하다
		img_width = src.width(); img_height = src.height();
		display_width = display.getWidth(); display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}
}
