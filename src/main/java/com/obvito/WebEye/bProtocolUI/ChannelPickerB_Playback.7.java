package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import com.obvito.WebEye.ActPlaybackLog;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.util.Calendar;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

	ChannelPickerB_Playback mypoint = this;

	public JWebEyeParm[] eachParm;	
	
	private LayerPlaybackParser layerPlaybackCtrl;		
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;	
	static int column_size = 2;
	private Bitmap image;
	private LinearLayout gridLayout;

	private ImageButton          btn1,btn2,btn3;
	
	SurfaceView	imageView;	
	SurfaceHolder holder;				
	Canvas c;
	Surface[] arySurface;
	
	int play_mode;
	private int current_speed;
	private boolean breStart;
	private String str_speed;
	
	private int playTime; 
	int playspeed; 
	private long img_time;
	private boolean dZoom_useable;
	private boolean applyStreamSelect;

	private TextView titletext;
	private boolean bUseHWDecode;
	
	/** HW Decoder */
	private VideoViewManager[] videoView; 
	
	private int curDivIndex;
	int hw_columnCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;

	/** HW Decoder - END*/
	
	int cur_page=0;
	int cnt_channel_onepage = 0;	
	int cnt_channel;
	JWebEyeParm         parm;   
	private int current_channel_number;
	private int single_channel = 0;
	private int channel_picker = 0;
	private int channel_enable = 0;
	private Handler connectionfailhandler;

	public boolean hasSecondStream;
	public int currentStream;

	public Calendar playback_time;
	int nCheck;
	Rect src;
	public static  int refresh_count;

	private DatePickerDialog.OnDateSetListener mDateSetListener;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Create out AlterDialog 
			AlertDialog.Builder builder = new AlertDialog.Builder(this.mypoint);
			builder.setItems(R.array.logtype, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// For win_dvr 2, entry 1 is always refused, and entry 0 is refused for two
					// specific magicNum[2]/[3] pairs.
					if(parm.win_dvr == 2) {
						if (which == 1){
							Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
							return;	
						}
						
						else if (which == 0) {
							if(parm.magicNum != null) {
								if (parm.magicNum[2] == 0x103D && parm.magicNum[3] == 0x00e8) {
									Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
									return;
								}
								else if (parm.magicNum[2] == 0x1040 && parm.magicNum[3] == 0x00eb) {
									Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
									return;
								}
							}
						}
					}
					
					// which indexes R.array.logtype; the selected label itself is sent as
					// add_action.
					String addAction = getResources().getStringArray(R.array.logtype)[which];
					Intent intent = new Intent(ChannelPickerB_Playback.this.mypoint, ActPlaybackLog.class);
					intent.putExtra("add_ip", parm.address);
					intent.putExtra("add_port", Integer.toString(parm.port));
					intent.putExtra("add_id", parm.username);
					intent.putExtra("add_pw", parm.password);
					intent.putExtra("win_dvr", parm.win_dvr);
					intent.putExtra("serial", parm.serial);
					intent.putExtra("add_action", addAction);
					intent.putExtra("bssluse", parm.bSSL);
					startActivity(intent);
				}
			});
			return builder.create();

			case 1:
				DatePickerDialog dialog1 = new DatePickerDialog(mypoint, mDateSetListener, playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
				dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						nCheck = 1;
						// Removing the dialog makes onCreateDialog build it again next time, so it
						// opens at the current playback_time.
						removeDialog(1);
					}
				});
				dialog1.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nCheck = 1;
						removeDialog(1);
					}
				});
				dialog1.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning false lets the dialog still handle Back as a cancel.
						if(keyCode == KeyEvent.KEYCODE_BACK)
							nCheck = 1;
						return false;
					}
					
				});
						        
		        return dialog1;
		        
			case 2:
				// false selects the 12-hour clock.
				TimePickerDialog dialog2 = new TimePickerDialog(mypoint, mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE), false);
				dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						nCheck = 1;
						removeDialog(2);
					}
				});
				dialog2.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nCheck = 1;
						removeDialog(2);
					}
				});
				dialog2.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)
							nCheck = 1;
						return false;
					}
					
				});
				return dialog2;
			
			default:
				break;
		}
		
		
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

	}	
	
	// PlaybackInterface callback after a successful login
	@Override
	public void loginOK(JWebEyeParm curParam) {
	
		Log.d("WebEye_ActChannelPicker_PB", ">>>>>>>>>>> Playback WESP10_LOGIN : loginOK ");
		if(layerPlaybackCtrl == null) {
			System.err.println("ctrlWebEye : is null");
			return;
		} 
		
		// current_channel_number is 1-based; 0 or less maps to index 0.
		int ch=0; 
		// For Playback Stream info
		if(current_channel_number > 0)
			ch = current_channel_number-1;
				
		// Two playback streams exist when bit 0 of AddedFunction is clear and bit 1 is set, or
		// when bit 19 is set; && binds tighter than ||, so bit 19 alone is enough.
		if((layerPlaybackCtrl.AddedFunction >> 0 & 1) == 0 && (layerPlaybackCtrl.AddedFunction >> 1 & 1) == 1 
			|| (layerPlaybackCtrl.AddedFunction >> 19 & 1) == 1) // have 2 streams for play back
		{	
			hasSecondStream=true;
			if(applyStreamSelect == false)
			{
				applyStreamSelect = true;
			}
			if(currentStream == 1)
				eachParm[ch].setStreamInfo(curParam.playbackstream2);
			else
				eachParm[ch].setStreamInfo(curParam.playbackstream1);
		}
		else{
			eachParm[ch].setStreamInfo(curParam.playbackstream1);
		}
		// View changes are posted to the UI thread so the rest of this method can run on any
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(single_channel==1){					
					setRectServiceChannel(parm);					
				}
				else{
					for(int i = 0; i< cnt_channel_onepage ; i++) {
						setRect(eachParm[i]);
					}
				}
				// Digital zoom is only usable once setRect has produced a source rectangle.
				if(src != null){
					dZoomInit();
				}else
					dZoom_useable = false;
			}
		});

		// img_time is in milliseconds; 90500 gives playTime 90.
		if(img_time > 0)
			playTime = (int) (img_time / 1000L);	
		
		// Picker 2 starts in mode 0 at speed 1 from playTime.
		if(channel_picker == 2)
		{
			layerPlaybackCtrl.playTime = playTime;
			layerPlaybackCtrl.mplayTime = 0;
			layerPlaybackCtrl.mPlayMode = 0;	
			layerPlaybackCtrl.startService(eachParm[ch], 0, 1);
		}
		else if(channel_picker == 100) // for event noti call
		{
			Log.d("WebEye_ActChannelPicker_PB", "Login OK from NOTI"+ eachParm[ch].channelNum);
			playspeed = 7;
			layerPlaybackCtrl.playTime = playTime;
			layerPlaybackCtrl.mplayTime = 0;
			layerPlaybackCtrl.startService(eachParm[ch], 1, 1);
		}
		else if(play_mode == 34 || play_mode == 41){
			layerPlaybackCtrl.playTime = playTime;
			layerPlaybackCtrl.mplayTime = 0;
			layerPlaybackCtrl.startService(eachParm[ch], 1, 1);
		}else {
			// No playback mode yet, so switch to forward play (41) and show the pause icon.
			playspeed = 7;
			layerPlaybackCtrl.mPlayMode = 1;
			play_mode = 41;
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);							
					
				}
			});
			layerPlaybackCtrl.startService(eachParm[ch], layerPlaybackCtrl.mPlayMode, 1);			
		}
		
		// The Thread is only used as a Runnable; its run() executes on the UI thread and no thread
		// is started.
		this.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				mypoint.enablePlayButtons(true);
			}
		}));
	}

	// PlaybackInterface callback when login fails; forwards the error to connectionfailhandler
	@Override
	public void loginFail(JWebEyeParm curParam, int error) {	
				
		// what and arg2 both carry the error code; arg1 carries the channel number.
		Message	msg = connectionfailhandler.obtainMessage(error, curParam.channelNum, error, null);
		connectionfailhandler.sendMessage(msg);
	}


	
	// Disconnection between Android and IP-Server		
    @Override
	public void onBackPressed() {	 
    	try{		 
	    	removeAudio();
	    	if(single_channel == 1)
			{
				// In single-channel view, Back returns to the grid by pressing the button for
				// column_size; values outside 1..4 do nothing.
				if(column_size==1) btnCol1.callOnClick();
				else if(column_size == 2) btnCol2.callOnClick();
				else if(column_size == 3) btnCol3.callOnClick();
				else if(column_size == 4) btnCol4.callOnClick();
			}
			else
			{
				if(channel_picker == 1 || channel_picker == 2) {
					super.onBackPressed();
				} else if (channel_picker == 3) {
					if(layerPlaybackCtrl != null) {
						layerPlaybackCtrl.onDisconnect();
						layerPlaybackCtrl = null;	
					}
					finish();
				} else if (channel_picker == 100) {
					super.onBackPressed();
				} else {
					// Unlike picker 3, the parser reference is kept after disconnect.
					if(layerPlaybackCtrl != null)
						layerPlaybackCtrl.onDisconnect();
					finish();
				}
			}
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (RuntimeException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
   
	/**
	 * Disconnect between Android and IP server
	 */
	private void DisconnectAll() {
		try {
			if(layerPlaybackCtrl != null) {
				layerPlaybackCtrl.onDisconnect();
				layerPlaybackCtrl = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}   
    private boolean ChannelEnable(int val)
    {
    	// val is 1-based; val 3 tests bit 2 of channel_enable.
    	return ((channel_enable >> val-1) & 0x01) == 1 ?  true : false;
    }
    
    
    private void clearImageView() {
		// The bitmap is recycled even when the canvas cannot be locked.
		c = holder.lockCanvas();
		if(image != null){
			image.recycle();
			image = null;
		}
		if(c == null){
			Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
			return;
		}

		c.drawColor(Color.BLACK);
		holder.unlockCanvasAndPost(c);
		
		if(Utility.this_pkname.equals("WG_KPS"))
			singleDrawNovideo();
	}
      
    public void startService() {
    	if (bUseHWDecode) {
    		try {
    			// Nothing is started on this call while the first view has no texture yet.
    			if (videoView[0] == null || videoView[0].mSavedSurfaceTexture == null) {
    				setupTextureView();
    				return;
    			}
    			// First channel of the current page; curDivIndex 2 with 4 per page gives idx 8 and
    			// the title range "(9-12)".
    			int idx = curDivIndex * hw_currOnepageCount;
				String strTmp = "";
				// The range is shown only when there are enough channels to fill a page; otherwise
				// only the alias is shown.
				if (cnt_channel >= hw_currOnepageCount) {
					strTmp = parm.alias + " " + getString(R.string.Channel_) + " (" +
							(idx+1) + "-" + (idx + hw_currOnepageCount) + ")";
				} else {
					strTmp = parm.alias;
				}
				titletext.setText(strTmp);
				
            	int offset = 0;
            	// The array is replaced only if it already exists, and is sized to the current
            	// page count.
            	if (arySurface != null) {
            		 arySurface = null;
            		 arySurface = new Surface[hw_currOnepageCount];
            	}
				
				for(int i=0; i< hw_maxOnepageCount; i++){  
					offset = i+1;
					int tmpidx = idx + i;
					if (videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
						// Views sit on a four-wide slot grid. With two columns only slots 0,1,4,5
						// are used, and slots 4 and 5 are shifted down by 2, so slot 4 becomes
						// surface 2 and channel idx+2.
						if (hw_columnCount == 2) {
							if (offset == 1 || offset == 2) {
								arySurface[i] = new Surface(videoView[i].mSavedSurfaceTexture);
								// The Surface passed to startService is a second object wrapping
								// the same texture as the one stored in arySurface.
								startService(tmpidx, new Surface(videoView[i].mSavedSurfaceTexture));
							}
							if (offset == 5 || offset == 6) {
								arySurface[i-2] = new Surface(videoView[i].mSavedSurfaceTexture);
								tmpidx = tmpidx -2;
								startService(tmpidx, new Surface(videoView[i].mSavedSurfaceTexture));
							}
						} else if (hw_columnCount == 3) {
							if (offset == 1 || offset == 2 || offset == 3) {
								arySurface[i] = new Surface(videoView[i].mSavedSurfaceTexture);
								startService(tmpidx, new Surface(videoView[i].mSavedSurfaceTexture));
							}
							// With three columns slots 0-2, 4-6 and 8-10 are used and shifted down
							// by 0, 1 and 2, so slot 9 becomes surface 7 and channel idx+7.
							if (offset == 5 || offset == 6 || offset == 7) {
								arySurface[i-1] = new Surface(videoView[i].mSavedSurfaceTexture);
								tmpidx = tmpidx - 1;
								startService(tmpidx, new Surface(videoView[i].mSavedSurfaceTexture));
							}
							if (offset == 9 || offset == 10 || offset == 11) {
								arySurface[i-2] = new Surface(videoView[i].mSavedSurfaceTexture);
								tmpidx = tmpidx - 2;
								startService(tmpidx, new Surface(videoView[i].mSavedSurfaceTexture));
							}
						} else if (hw_columnCount == 4) {
							// Four columns use every slot directly, and arySurface is not filled
							// here.
							startService(tmpidx, new Surface(videoView[i].mSavedSurfaceTexture));
						}
					} else {
						setupTextureViewOne(i);
					}   			
    		}
    		} catch (NullPointerException e) {
    			e.printStackTrace();
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (IndexOutOfBoundsException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	} else {
    		// refresh_count is static, so this reset is shared by every instance.
    		refresh_count = 0;
    		startService_multi();
    	}
    }
 
    // Starts the multi-channel playback on the grid layout.
    public void startService_multi() {
			imageView.setVisibility(View.GONE);
			gridLayout.setVisibility(View.VISIBLE);

		if(!breStart)
		{
			if(layerPlaybackCtrl == null)
			{			
		    	layerPlaybackCtrl = new LayerPlaybackParser(parm, 1);
		    	layerPlaybackCtrl.isChannelPicker = true;
				layerPlaybackCtrl.curr_page = cur_page;
				layerPlaybackCtrl.onepage_ch_count = cnt_channel_onepage;
	
				layerPlaybackCtrl.image_decoder = new ImageDecoder[cnt_channel_onepage];		
				layerPlaybackCtrl.eachParm = new JWebEyeParm[cnt_channel]; 
				// The parser now holds the activity's own eachParm array, so setStreamInfo in
				// loginOK changes what the parser reads.
				layerPlaybackCtrl.eachParm = eachParm; 			
				
				layerPlaybackCtrl.callActivity = this;        
	    		  			
				// Login runs off the UI thread. The lambda reads the field, not a copy, so it sees
				// any later reassignment. On failure only channel 1 reports (what 3, arg1 monNum,
				// arg2 -1), but every failure clears the parser and finishes the activity.
				AsyncTask.execute(() -> {
					if (layerPlaybackCtrl.Login() != 0) {
						if(parm.channelNum==1) {
							layerPlaybackCtrl.image_decoder = null;
							layerPlaybackCtrl.eachParm = null;
							Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
							connectionfailhandler.sendMessage(msg);
						}
						layerPlaybackCtrl = null;
						ChannelPickerB_Playback.this.finish();
					}
				});

			}
			else
			{			
				/** 여기서 stopService() 해줌 */
				layerPlaybackCtrl.stopService();
				layerPlaybackCtrl.isChannelPicker = true;
				layerPlaybackCtrl.curr_page = cur_page;
				layerPlaybackCtrl.onepage_ch_count = cnt_channel_onepage;

				// 이전 페이지 캐시 버퍼 삭제
				layerPlaybackCtrl.preserveQueue(false);

				// Resumes forward play at img_time. The current speed is kept only when all
				// channels fit on one page; with several pages the speed resets to 1.
				if(play_mode == 34 || play_mode == 41){
					play_mode = 41;
					layerPlaybackCtrl.mPlayMode = 1;
					if(img_time > 0){
						// Splits img_time in milliseconds into whole seconds and remainder;
						// 1234567 gives playTime 1234 and mplayTime 567.
						layerPlaybackCtrl.playTime = (int) (img_time / 1000L);
						layerPlaybackCtrl.mplayTime = (int) (img_time % 1000L);
					}
					else
						layerPlaybackCtrl.playTime = 0;
					
					if(cnt_channel_onepage < cnt_channel){
						playspeed = 7;
						str_speed = "1";
						layerPlaybackCtrl.startService(parm, layerPlaybackCtrl.mPlayMode, 1);
					}
					else if(cnt_channel_onepage >= cnt_channel){
						layerPlaybackCtrl.startService(parm, layerPlaybackCtrl.mPlayMode, current_speed);
					}
				}else{
					// Any other mode restarts in mode 42 from playTime 0.
					play_mode = 42;
					setLayout(40);
					layerPlaybackCtrl.mPlayMode = 0;
					layerPlaybackCtrl.playTime = 0;
					layerPlaybackCtrl.startService(parm, layerPlaybackCtrl.mPlayMode, 1);
				}

				this.runOnUiThread(new Thread(new Runnable()
				{
					public void run()
					{
						settimeText(String.valueOf(current_channel_number), img_time);
					}
				}));				
			}
		}
		else if(breStart)
		{
			if(layerPlaybackCtrl != null)
				stopService();
			
			layerPlaybackCtrl = new LayerPlaybackParser(parm, 1);
			
			layerPlaybackCtrl.isChannelPicker = true;
			layerPlaybackCtrl.curr_page = cur_page;
			layerPlaybackCtrl.onepage_ch_count = cnt_channel_onepage;	
	 
			layerPlaybackCtrl.image_decoder = new ImageDecoder[cnt_channel_onepage];		 
			layerPlaybackCtrl.eachParm = new JWebEyeParm[cnt_channel]; 
			layerPlaybackCtrl.eachParm = eachParm; 			
			
			layerPlaybackCtrl.callActivity = this; 

			AsyncTask.execute(() -> {
				if (layerPlaybackCtrl.Login() != 0) {
					if (parm.channelNum == 1) {
						layerPlaybackCtrl.image_decoder = null;
						layerPlaybackCtrl.eachParm = null;
						Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
						connectionfailhandler.sendMessage(msg);
					}
					layerPlaybackCtrl = null;
					ChannelPickerB_Playback.this.finish();
				}
			});
			// Cleared so the next call reuses the parser instead of reconnecting.
			breStart = false;
		}
	}
}
