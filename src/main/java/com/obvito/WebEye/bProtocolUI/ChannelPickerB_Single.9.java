package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Single-channel live view; work posted to the handlers is handled on the UI thread, where views,
 * surfaces and the layerliveCtrl slots are touched.
 */
public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface, GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {
	public boolean first_login = false ; 

	private boolean bReconnect;
	/**
	 * Static, so every instance shares one pool that plays at most one sound at a time.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int sound_id;

 	private FrameLayout videoLayout1;
 	ZoomableTextureView textureView1;

	private JWebEyeParm parms [] = null;

 	SurfaceHolder holder1;
 	Canvas c1;

	private byte[] displayAiData = null;

 	TextView myTV;
 	TextView timeText;
	
	private AiOverlayDetect aiBindingBoxView;
	private ImageButton btndivision;
	
	private Bitmap image;
	private ImageView imgview_single;

	private boolean single_load;
	private ChannelPickerB_Single mypoint;

	private int PTZmode;
	private int channel_picker;
	private int dZoom_mode;

	private int use_hw_decoder;
	private boolean bLiveRdsSubUnitPushLive;
	private boolean bLivebUseRdsPushAuth;

 	private long prevTime;

	private LayerLiveParser layerliveCtrl [];
	private LayerPtzParser layerPtzCtrl = null;
	private boolean bLiveSubUnitConnectAuth;

	private StreamInfo[] streams1;
	private StreamInfo[] streams2;
	private StreamInfo[] streams3;
	private StreamInfo[] streams4;

	private Handler handler;
	private Handler PTZStarthandler;
	private Handler Progresshandler;
	private Handler streamHandle;

	/**
	 * Saves the last decoded frame in the "image" field as a JPEG under Pictures/<app name>. It
	 * returns the target path even when opening or writing the file failed.
	 */
	private String createExternalStoragePublicPicture(boolean bShowToast) {	// photo save function
		File file = null;

		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); // Get the path to the Pictures directory

		// Twelve digits, so two captures within the same second get the same name and the later
		// one overwrites the earlier.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmmss");
		Date cur_Date = new Date();
		StringBuffer curdate = new StringBuffer();
		formatter.format(cur_Date, curdate, new FieldPosition(0));

		String saveFileName;
		// win_dvr 0 names the file by address, any other value by alias.
		if(parms[0].win_dvr == 0){
			saveFileName = parms[0].address.trim() +"_"+"Ch" + parms[0].channelNum +"_"+curdate+".jpg";
		}
		else{
			saveFileName = parms[0].alias.trim()+"_"+"Ch" + parms[0].channelNum  +"_"+curdate+".jpg";	
		}

		File mediaAllStorageDir = new File (path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
		// The parent folders must exist first, because mkdir creates only the last level.
		path.mkdirs() ;
		mediaAllStorageDir.mkdir();	
		
		file = new File(mediaAllStorageDir, saveFileName); // Get a file name for the photo.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				// Locks the same bitmap that the draw in handleMessage case 1 locks, so it is not
				// redrawn while being compressed.
				synchronized (image) {

					int width = image.getWidth();
					int height = image.getHeight();
					boolean bSized = false;

					// Only one rule can fire. A wide frame such as 1920x540 has its height doubled
					// to 1920x1080. After that, width is never below the doubled height.
					if (width > height * 2) {
						height = height * 2;
						bSized = true;
					}
					// A tall frame such as 352x576 has its width doubled to 704x576.
					if (width < height) {
						width = width * 2;
						bSized = true;
					}
					if (bSized) {
						Bitmap resize = Bitmap.createScaledBitmap (image, width, height, true);
						resize.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();
				
					if (bShowToast) { // When saving photos is an album (Toast message) print
						pool.play(sound_id, 1, 1, 0, 0, 1);
						
						String show_text = getString(R.string.The_screen_is_saved_in_the_photo_album);
						String show_text2 = "\n" +  mediaAllStorageDir;
						String show_text3 = show_text + show_text2;
						
				        final Toast alertToast = Toast.makeText(getApplicationContext(), show_text3, Toast.LENGTH_LONG);
				        alertToast.show();	

						sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					
						MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								
							public void onScanCompleted(String path, Uri uri) {
								}
							});
					}
				}
			}			
			catch(Exception e1){
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e1);
				// This close is reached only if the failure happened before the close in the try
				// block.
				bos.close();
			}
		}
		catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}

		return file.toString();
	}

	/**
	 * Same as createExternalStoragePublicPicture, except the frame is read back from the
	 * TextureView rather than from the "image" field.
	 */
	private String createExternalStoragePublicPictureHwdecode(boolean bShowToast){
		File file = null;
		File path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) ; // Get the path to the Pictures directory
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmmss");
		Date cur_Date = new Date();
		StringBuffer curdate = new StringBuffer();
		formatter.format(cur_Date, curdate, new FieldPosition(0));

		String saveFileName;
		if(parms[0].win_dvr == 0){
			saveFileName = parms[0].address.trim() +"_"+"Ch" + parms[0].channelNum +"_"+curdate+".jpg";
		}
		else{
			saveFileName = parms[0].alias.trim()+"_"+"Ch" + parms[0].channelNum  +"_"+curdate+".jpg";	
		}
	
		File mediaAllStorageDir = new File (path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
			
		path.mkdirs() ;
		mediaAllStorageDir.mkdir();	
		
		file = new File(mediaAllStorageDir, saveFileName);// Get a file name for the photo.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// The bitmap is a fresh local copy, so the synchronized block below is not shared with
			// any other code.
			Bitmap image = Bitmap.createBitmap(textureView1.getBitmap());
			
			try {
				synchronized (image) {
					
				int width = image.getWidth();
				int height = image.getHeight();
				boolean bSized = false;
				
					if (width > height * 2) {
						height = height * 2;
						bSized = true;
					}
					if (width < height) {
						width = width * 2;
						bSized = true;
					}
					if (bSized) {
						Bitmap resize = Bitmap.createScaledBitmap(image, width, height, true);
						resize.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					
					bos.flush();
					bos.close();
						
					if (bShowToast) { // When saving photos is an album (Toast message) print
						pool.play(sound_id, 1, 1, 0, 0, 1);
						
						String show_text =getString(R.string.The_screen_is_saved_in_the_photo_album);
						String show_text2 = "\n" +  mediaAllStorageDir;
						String show_text3 = show_text + show_text2;
						
						final Toast alertToast = Toast.makeText(getApplicationContext(), show_text3, Toast.LENGTH_LONG);
						alertToast.show();	
	
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						
						MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								
								public void onScanCompleted(String path, Uri uri) {
								}
							});
					}
				}
			}			
			catch(Exception e1){
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e1);
				bos.close();
			}
		}
		catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
		return file.toString();
	}

	@Override
	public void onCPmode() {
		Log.d("WebEye_ActMonitor", "CP mode - startService");
		if(layerliveCtrl[0] != null)
			layerliveCtrl[0].startService(parms[0], true);
	}

	private void handleMessage(Message msg) {
		// arg1 carries a 1-based monitor number, so monitor 1 maps to slot 0.
		int idx = msg.arg1 - 1;

		switch(msg.what) {
    	case 1:
    	{
      		if (Utility.this_pkname.equals("WG_KPS")) {
    			if (imgview_single.getVisibility()== View.VISIBLE) {
					imgview_single.setVisibility(View.GONE);
        		}
			}
			
			// The software-decoded frame is drawn only in dZoom_mode 10. Until a frame exists, the
			// loading screen is drawn.
			if(dZoom_mode == 10) {
				if(image != null) {
					synchronized (image) {
				    	setBitmap(image, holder1, c1, parms[idx]);
				    	single_load = true;
					}
				}
				else
				{
					drawL2oading(holder1, c1, parms[idx]);
				}
		    }
      		
			if(aiBindingBoxView != null)
			{
				aiBindingBoxView.bDrawImage = true;
				setAiDataDraw(displayAiData);
			}
	    	
          	break;
        }

    	case 2:
        {
      		if (bReconnect) {
          		Log.d("WebEye_ActMonitor", "disconnected restart - startService");
          		int result = layerliveCtrl[idx].startService(parms[idx]);
      			drawL2oading(holder1, c1, parms[msg.arg1 - 1]);
          		// A failed restart clears the slot, so later handlers see no live controller for
          		// it.
          		if (result != 0)
          			layerliveCtrl[msg.arg1 - 1] = null;
      		}
          	break;
        }

    	case 3:
        {
			if (Utility.this_pkname.equals("WG_KPS")) {
				int result = msg.arg2;
				// In WG_KPS builds, arg2 1 is shown the same way as 2.
				if (result == 1) {
					result = 2;
				}
	    		singleDrawNovideo(result);
      		} else {
        		// arg2 values other than 1 to 3 leave the surface unchanged.
        		if (msg.arg2 == 1){
        			setText(getString(R.string.NoVideo), holder1, c1, parms[0]);
        		} else if(msg.arg2 == 2){
        			setText(getString(R.string.CannotUse), holder1, c1, parms[0]);
        		} else if(msg.arg2 == 3){
        			setText(getString(R.string.DisableCh), holder1, c1, parms[0]);
        		}
        	}
          	break;
        }

    	case 5:
        {
			// Stream lists are applied only for monitor 1.
			if (msg.arg1 == 1) {
				StreamInfo [] stream = (StreamInfo[]) msg.obj;
				setStreamInfo(stream, msg.arg2, msg.arg1);
			}
          	break;
        }

    	case 6:
    	{
			try {
				if (bReconnect && idx >= 0) {
					if (layerliveCtrl[idx] != null) {
						// Clearing the slot means a second disconnect for the same controller does
						// not trigger another restart.
						layerliveCtrl[idx] = null;
						if (use_hw_decoder == 0) {
							Message message = handler.obtainMessage();
							message.arg1 = 25;
							message.arg2 = parms[idx].channelNum;
							// The software decoder path waits 200 ms before restarting.
							handler.sendMessageDelayed(message, 200);
						} else {
							startService(parms[idx]);
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			break;
		}

    	case 7:
        {
			// arg2 2 also restarts the stream on the TextureView surface. If that throws, the
			// exception is ignored so the channel text below is still updated.
			if (msg.arg2 == 2){

				try{
					startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
				} catch (IllegalArgumentException e){

				} 

			}

			FillChannelText(msg.arg1, msg.arg2);

			if (aiBindingBoxView != null) {
				if (msg.arg2 == 0) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
			}

          	break;
        }

    	case 8:
    	{
			int orientation = getResources().getConfiguration().orientation;
			changeTextureViewSize(videoLayout1, orientation);
			break;
		}

    	case 25:
    	{
			TextView tv = (TextView) findViewById(R.id.singleChannelText);
			tv.setText("");
			clearSurface(textureView1.getSurfaceTexture());
			String chTxt =getString(R.string.Channel_) + parms[0].channelNum;
			myTV.setText(chTxt);
			setAiClose();

			// Both branches restart on the texture surface. The RDS push case first drops the old
			// controller.
			if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {
				if ( layerliveCtrl[0] != null ) {
					layerliveCtrl[0] = null;
				}
				startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
			} else {
				startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
			}
			break;
		}
        
        default:
        	break;
		}
	}
	
	@Override
	public Handler getHandler(){
		return this.handler;
	}	
 
	private void handlePTZStartMessage(Message msg) {

		setLayout(32);
		String chTxt = getString(R.string.Channel_) + parms[0].channelNum + " - " + getString(R.string.PTZ);
		myTV.setText(chTxt);
		PTZmode = 4;
	}
		
	@Override
	public synchronized void loginOK(JWebEyeParm parameter) {

		Log.e("WebEye_ActMonitor", "Login OK Monitor Num " + parameter.monNum + "Ch Num : " + parameter.channelNum);
		
		// Category 5 is the PTZ connection. The live controller is not touched for it.
		if (parameter.category == 5) {

			layerPtzCtrl.isConnected = true;
			Message msg = PTZStarthandler.obtainMessage();
			PTZStarthandler.sendMessage(msg);
			Message msgprogres = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msgprogres);

		} else {			
			
			if( layerliveCtrl[0] == null )
			{
				System.err.println("ctrlWebEye : is null");
				return ;
			}
			
			// The resolution map is requested only when the controller reports 1, and always
			// before the streams info.
			if( layerliveCtrl[0].isResolutionMap == 1 )
				layerliveCtrl[0].requestResolutionMap();
			
			layerliveCtrl[0].requestStreamsInfo();	 

			first_login = true;
			
			if( layerliveCtrl[0] != null )
			{
				if (layerliveCtrl[0].isPTZSupported == 0) {
					Log.v("WebEye_ActMonitor", "isPTZSupported == 0");
				} else {
					Log.v("WebEye_ActMonitor", "isPTZSupported == 1");
				}
			}

		}
	}
	
	/**
	 * Set the stream transition state.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm parm) {
		StreamInfo [] streamInfo = null;
		// monNum 1 to 4 selects streams1 to streams4. Any other value is logged and ignored.
		switch (parm.monNum) {
		case 1:
			streamInfo = streams1;
			break;
		case 2:
			streamInfo = streams2;
			break;
		case 3:
			streamInfo = streams3;
			break;
		case 4:
			streamInfo = streams4;
			break;
		default:
			WebEye.NSLog.e("WebEye_ActMonitor", "Error : Monitor number found");
			return;
		}

		int i=0;
		// The first stream whose encoding type and resolution both match wins.
		for (i=0; i<streamInfo.length; i++) {
			if (streamInfo[i].encoding_type == parm.getEncType() && streamInfo[i].resolution == parm.getResolution())
				break;
		}
		
		if (i<streamInfo.length)
			streamHandle.obtainMessage(-1, i, parm.monNum).sendToTarget();
		else
			WebEye.NSLog.e("WebEye_ActMonitor", "Error : Stream info not found");
	}

	private void handleStreamMessage(Message msg) {
		streamChange(msg.arg1, msg.arg2, false);
	}
	
	/**
	 * DiscoveryInterface : error message received for a channel.
	 */
	@Override
 	public void displayError(int monitor, int error) {
	
		try{
			// The AI overlay is closed for every error code, including codes that are then
			// ignored.
			setAiClose();
			// The code is logged in hex, so 69634 and 65537 appear as 11002 and 10001.
			Log.e("WebEye_ActMonitor","displayError"+monitor+"====="+Integer.toString(error, 16));
			switch (error) {

			case 69634:
			case 65537:
			{
				if (channel_picker == 100 && parms[0].win_dvr == 2) {
					// A push-live sub unit without connect auth does not show the error.
					if (!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive) {
						break;
					}
					// With the software decoder the error goes through what 7, with arg2 3.
					// Otherwise it goes through what 3.
					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 3);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,3);
						handler.sendMessage(msg);	
					}
				} else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {

					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 3);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,3);
						handler.sendMessage(msg);	
					}
					// Outside the picker view with RDS push auth, the live service is also
					// stopped.
					if(layerliveCtrl[0] != null){
						//cp mode other ch live service stop
						layerliveCtrl[0].onDisconnect();
					}

				} else {
					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 3);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,3);
						handler.sendMessage(msg);	
					}					
				}
		 		break;
			}
			case 5:
			{
				if (channel_picker == 100 && parms[0].win_dvr == 2) {
					if (!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive) {
						break;
					}
					if(use_hw_decoder == 0) {
						// Code 5 is shown as arg2 2, while the codes above use 3.
						Message msg = Message.obtain(handler, 7, monitor, 2);
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain(handler, 3, monitor,2);
						handler.sendMessage(msg);	
					}					
				} else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {
					if(use_hw_decoder == 0){
						Message msg = Message.obtain(handler, 7, monitor, 2);
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain(handler, 3, monitor,2);
						handler.sendMessage(msg);	
					}	
					if(layerliveCtrl[0] != null){
						layerliveCtrl[0].onDisconnect();
					}

				} else {
					if(use_hw_decoder == 0) {
						Message msg = Message.obtain(handler, 7, monitor, 2);
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain(handler, 3, monitor,2);
						handler.sendMessage(msg);	
					}					
				}
				break;
			}

			case 10:
			{
				if (channel_picker == 100 && parms[0].win_dvr == 2 && !bLiveSubUnitConnectAuth) {
					// runOnUiThread only calls the Thread's run on the UI thread; no thread is
					// started.
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.error_msg_push_live_play_timeout), Toast.LENGTH_LONG).show();
						}
					}));
					// Timeout of a push-live sub unit without connect auth is handled by acting as
					// if the division button was pressed.
					btndivision.callOnClick();					
				}
				break;
			}

			default:
				break;
			}

		}catch (NullPointerException e){
    		e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void settimeText(long timer) {
		String strTimer;
		// The first call only seeds prevTime and returns, since both values fall in the same
		// second.
		if (prevTime == 0)
			prevTime = timer;
		// The text changes only when the whole-second value grows. For example, 1000500 then
		// 1000900 both give 1000 and are skipped, while 1001000 gives 1001 and is shown. Times
		// that go backwards are also skipped.
		if ((prevTime / 1000) >= (timer / 1000))
			return;

		SimpleDateFormat formatTimer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date lTimer = new Date(timer);
		strTimer = formatTimer.format(lTimer);
		try{
			if (timeText == null) {
				timeText = findViewById(R.id.text_timeText);
			}
			timeText.setText(strTimer);
			timeText.invalidate();
			prevTime = timer;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
