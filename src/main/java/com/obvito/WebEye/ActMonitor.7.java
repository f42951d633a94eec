package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Live view screen that shows one channel or a four-way split, and handles stream selection, PTZ
 * controls, rotation and screenshots.
 */
public class ActMonitor extends Activity implements MonitorInterface, android.view.GestureDetector.OnGestureListener,
        SurfaceHolder.Callback, LifecycleEventObserver {

    ZoomableTextureView textureView1;

    private MonitorNetCtrl[] MonCtrls;
	private PTZNetCtrl		PTZCtrl = null;
	private boolean	dZoom_useable;
	Rect			src1 = null, src2 = null, src3 = null, src4 = null;
	Rect			dst1 = null, dst2 = null, dst3 = null, dst4 = null;
	
	private JWebEyeParm[] parms = null;
	private int			division;
	private Bitmap		cannot_use_text;
	private Bitmap		novideo_text;
	private Bitmap		bmpDisabledChannel;
	private Bitmap		image;

	TextView myTV;
	private boolean bMaximum;
	
    private LinearLayout 	specialPtzlayout, single_bottom_special_layer_bottom;
    private EditText 		specialedit1, specialedit2;

	private int		PTZmode;

	private int sound_id; 
	/**
	 * One SoundPool with a single stream is shared by every instance of this activity.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
	private boolean bReconnect;
	private ImageView imgview_single = null;	

	private int stream_num;
	private int use_hw_decoder;
	private int nLiveResolution;

	private ActMonitor mypoint;

	private StreamInfo[] streams1;

	private StreamInfo[] streams2;

	private StreamInfo[] streams3;

	private StreamInfo[] streams4;

	private Button encTypeBtn[];
	
	private void changeTextureViewSize(FrameLayout rl, int nOrientation) {

		int topSpaceHeight = 0;

		TextView topspace = (TextView)findViewById(R.id.videospaceTop);
		TextView bottomspace = (TextView)findViewById(R.id.videospaceBottom);

		if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
			TextureView textureView = (TextureView)findViewById(R.id.single_video);
			int width = textureView.getWidth();		
			// Integer division runs before the multiply, so the height is truncated to a multiple
			// of 9. A width of 1080 gives 67 * 9 = 603, and 1000 gives 558 rather than 562.
			int nVideoHeight = width/16*9;

			// Both spacers get half of the leftover height, which centres the 16:9 video. A frame
			// of 1920 with a video of 603 gives (1920 - 603) / 2 = 658 each.
			topSpaceHeight = (rl.getMeasuredHeight() - nVideoHeight)/2;
			topspace.setHeight(topSpaceHeight);
			bottomspace.setHeight(topSpaceHeight);

		} else {
			// topSpaceHeight is still 0 here, so in landscape both spacers collapse and the video
			// fills the frame.
			topspace.setHeight(topSpaceHeight);
			bottomspace.setHeight(topSpaceHeight);

			if(!bLandscape) {
				bLandscape = true;
			}
		}
	}

	private boolean bLandscape;
	private boolean bOsd;	

    private ImageButton btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
    private TextView text1,text2,text3,text4,text5,text6,text7,text8,text9;
    private boolean bRotationClick;

    private void requestOrientationChange() {
		int value = Settings.System.getInt(
				getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);

		// When system auto-rotate is on, the requested orientation is left alone. The toast
		// appears only when the rotation button set bRotationClick, and that flag is cleared.
		if(value == 1) {
			if(bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}

			return;
		}

		int nowOrientation = getResources().getConfiguration().orientation;
		
		if(nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

    private void showPTZTextControl(boolean bShow,
    								String modelname, int enc_type) {
    	try {
	    	// Encoding type 2 turns adjustViewBounds off on all nine buttons; any other type turns
	    	// it on.
	    	if(enc_type == 2) {
				btn1.setAdjustViewBounds(false);btn2.setAdjustViewBounds(false);btn3.setAdjustViewBounds(false);btn4.setAdjustViewBounds(false);btn5.setAdjustViewBounds(false);
				btn6.setAdjustViewBounds(false);btn7.setAdjustViewBounds(false);btn8.setAdjustViewBounds(false);btn9.setAdjustViewBounds(false);
	    	} else {
				btn1.setAdjustViewBounds(true);btn2.setAdjustViewBounds(true);btn3.setAdjustViewBounds(true);btn4.setAdjustViewBounds(true);btn5.setAdjustViewBounds(true);
				btn6.setAdjustViewBounds(true);btn7.setAdjustViewBounds(true);btn8.setAdjustViewBounds(true);btn9.setAdjustViewBounds(true);    		
	    	}
	    	
	    	if(bShow == true){
				text1.setVisibility(View.VISIBLE);text2.setVisibility(View.VISIBLE);text3.setVisibility(View.VISIBLE);
				text4.setVisibility(View.VISIBLE);text5.setVisibility(View.VISIBLE);text6.setVisibility(View.VISIBLE);
				
				// A null model name leaves texts 7 to 9 as they were, after texts 1 to 6 have
				// already changed.
				if(modelname == null) return;
				
				// Texts 7 to 9 are only toggled for the INOS-V900 model.
				if(modelname.
						compareToIgnoreCase("INOS-V900")==0){
			    	text7.setVisibility(View.VISIBLE);
					text8.setVisibility(View.VISIBLE);
					text9.setVisibility(View.VISIBLE);
				}
	    	}else{
				text1.setVisibility(View.GONE);text2.setVisibility(View.GONE);text3.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);text5.setVisibility(View.GONE);text6.setVisibility(View.GONE);
				
				if(modelname == null) return;
				
				if(modelname.
						compareToIgnoreCase("INOS-V900")==0){
			    	text7.setVisibility(View.GONE);
					text8.setVisibility(View.GONE);
					text9.setVisibility(View.GONE);
				}
	    	}
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

    private void specialPTZUiset(boolean bspecialLandscape ){
    	if (specialPtzlayout.getVisibility() == View.VISIBLE) {
    		if (bspecialLandscape == true) {
    			this.single_bottom_special_layer_bottom.setVisibility(View.GONE);
    			this.specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
    		} else {
   		      this.single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
   		      this.specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
    		}
    	}	

    }

    public void btnSpecialPtzSet(View v) {
    	if (PTZCtrl !=null && PTZCtrl.isConnected == true) {
        	if (PTZCtrl.modelName. compareToIgnoreCase("INOS-V900")==0) {
    	    	String sValue = specialedit1.getText().toString();
    	    	// Empty and zero-looking entries are rejected. Other values are scaled by 10 and
    	    	// truncated, so "12.34" is sent as 123.
    	    	if (    sValue.equals("")==true ||
    	    			sValue.equals(".")==true ||
    	    			sValue.equals(".0")==true ||
    	    			sValue.equals("0.0")==true) {
    	    		Toast.makeText(	getApplicationContext(), 
    	    				getString(R.string.ptzCtrl_invalid),
    	    				Toast.LENGTH_SHORT).show();
    	    		return;
    	    	}
    	    	int nEdit1 = ( int )(Float.valueOf(sValue)*10);
    			sValue = specialedit2.getText().toString();
    			if (    sValue.equals("")==true ||
    	    			sValue.equals(".")==true ||
    	    			sValue.equals(".0")==true ||
    	    			sValue.equals("0.0")==true) {
    	    		Toast.makeText(	getApplicationContext(), 
    	    				getString(R.string.ptzCtrl_invalid),
    	    				Toast.LENGTH_SHORT).show();
    	    		return;
    	    	}
    			int nEdit2 = ( int )( Float.valueOf(sValue)*10);			
    			// A nonzero result from requestSetPos resets the PTZ state.
    			if(PTZCtrl.requestSetPos(nEdit1,nEdit2 )!=0) {
    				this.ptzReset();
    			}	
    	    }
    	}
    }
	
    private void streamChange(int selectNum, int monNum, boolean newConnection ) {

    	StreamInfo[] streamInfo;

    	Log.d("WebEye_ActMonitor","streamChange [" + monNum + "][" + selectNum + "]");     	
    	
    	// In the four-way view every monitor takes its stream from streams2, whatever monNum is.
    	// monNum is 1-based.
    	if(division == 4) {
    		MonCtrls[monNum-1].stopService();
    		
			streamInfo = this.streams2;
			parms[monNum-1].setStreamInfo(streamInfo[selectNum]);	
			MonCtrls[monNum-1].setDivision(division);
			setRect(parms[monNum-1]);

			// A new connection starts the service; otherwise the running service is switched to
			// the new parameters.
			if(newConnection) {			
				MonCtrls[monNum-1].startService(parms[monNum-1]);
			} else {
				MonCtrls[monNum-1].changeService(parms[monNum-1]);
			}

    	} else {
			// In single view only monitor 1 is handled; other monitor numbers do nothing.
			if(monNum == 1) {
				try {
					MonCtrls[0].setDivision(division);
					
					if(selectNum >= 0 && selectNum < this.encTypeBtn.length) {
						
						if(use_hw_decoder == 0) {
							// With the software decoder and live resolution setting 2, any nonzero
							// selection is forced to stream 1. For example, selectNum 2 becomes
							// stream_num 1.
							if(nLiveResolution == 2) {
								if(this.encTypeBtn.length >= 2 && selectNum > 0) {
									stream_num = 1;
								} else {
									stream_num = selectNum;
								}
							} else {
								stream_num = selectNum;
							}
						} else {
							stream_num = selectNum;
						}
						
						
						for(int i=0;i<this.encTypeBtn.length;i++){
							if(i == stream_num){
								encTypeBtn[i].
									setBackgroundResource(R.drawable.gradientbutton_disable);
							}else{
								encTypeBtn[i].
									setBackgroundResource(R.drawable.gradientbutton);
							}
						}
						
						if(stream_num == -1) { return; }
						
						streamInfo = this.streams1;
						
						// Clamps to the last available stream when there are more buttons than
						// streams. With 3 buttons and 2 streams, a selection of 2 becomes 1.
						if(stream_num >= streamInfo.length) {
							stream_num = streamInfo.length-1;
						}
						
						// The stream is only restarted in single view with PTZmode 3, the value
						// PTZStop sets. Otherwise only the button highlight changes.
						if ( ( division == 1 )&&
								( this.PTZmode == 3)&&
								( streamInfo != null)&&
								( streamInfo.length > 0)&&
								( streamInfo[0] != null )) {
							synchronized(MonCtrls[0]) {
								MonCtrls[0].stopService();
							}

							parms[0].setStreamInfo(streamInfo[stream_num]);
							
							setStreamBtnTxt();
							
							if(bMaximum == false){
								myTV.setText(getString(R.string.Channel_) +	parms[0].channelNum);
							}
							
							setRect(parms[0]);

							Log.d("WebEye_ActMonitor", "stream_change : startService");

							MonCtrls[0].startService(parms[0]);
							
							if( this.src1 != null ) {
								dZoomInit();
							} else {
								dZoom_useable = false;
							}
						}					
					} else {
						// selectNum is outside the button array
						return;
					}
				} catch (Exception e) {
					Log.e("WebEye_ActMonitor", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
				}
			} 
    	}
	}
    
    /**
     * Draw text on channel number.
     * @param nosignal 1 no video, 2 cannot use, 3 disabled, otherwise the plain channel name
     */
    private void FillChannelText(int channel, int nosignal) {
    	try {
    		String str;
    		TextView ch_name = (TextView)findViewById(R.id.singleChannelText);
	
    		if(ch_name != null) {
    			// channel is 1-based. An out-of-range, null or empty name falls back to the
    			// channel label plus the number.
    			if (channel-1 <0 || Utility.aryChname.length <= channel-1 ||
    					Utility.aryChname[channel-1]== null)			
	    			{ str = mypoint.getString(R.string.Channel_);
	    			  str += channel; 
	    			  
	    			}else {
	    				str= Utility.aryChname[channel-1].toString();
	    				if(str.equals(""))
	    				{ str = mypoint.getString(R.string.Channel_);
	      				  str += channel; }
	    			}

	    		// For WG_KPS the status is drawn as a picture and the label shows only the name.
	    		// Other packages append the status text to the label.
	    		if(Utility.this_pkname.equals("WG_KPS") == true) {
	    			singleDrawNovideo(nosignal);
    				ch_name.setText(str);
    			} else {
    				
    				if (nosignal ==1)ch_name.setText(str+" / "+getString(R.string.NoVideo));
    				else if (nosignal == 2 ) {ch_name.setText(str+" / "+getString(R.string.CannotUse));}   
    				else if (nosignal == 3 ) {
    					ch_name.setText(str+" / "+getString(R.string.settings_disabled));    					    			}		
    				else {
    					ch_name.setText(str);
    				}
    			}
    			
    			// With OSD off, the label is cleared after all the work above.
    			if(bOsd == false){
    				ch_name.setText("");    
    			}
    		}
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }

    /*
     * draw pattern on the single view
     * 
     * @param nosignal 1 no video, 2 cannot use, 3 disabled, otherwise the live video is shown
     * 
     */
    public  void singleDrawNovideo(int nosignal){
    	// With the software decoder, the image view replaces the texture view while a status
    	// picture is shown, and zoom is turned off. With the hardware decoder the image view stays
    	// visible over the video.
    	if ( use_hw_decoder ==0 ) {
			if (imgview_single.getVisibility() == View.GONE) {
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}
			
			Bitmap surface_bitmap = null;
			
			if (nosignal == 1) {
				textureView1.mSupportsZoom = false;
				surface_bitmap = Bitmap.createScaledBitmap(novideo_text,
								novideo_text.getWidth(),
								novideo_text.getHeight(),
								false);
	
			} else if (nosignal == 2) {
				textureView1.mSupportsZoom = false;
				surface_bitmap = Bitmap.createScaledBitmap(cannot_use_text,
								cannot_use_text.getWidth(),
								cannot_use_text.getHeight(),
								false);
			} else if (nosignal == 3){
				textureView1.mSupportsZoom = false;
				surface_bitmap = Bitmap.createScaledBitmap(bmpDisabledChannel,
								bmpDisabledChannel.getWidth(),
								bmpDisabledChannel.getHeight(),
								false);
			}
			else {
				textureView1.mSupportsZoom = true;
				
				if (imgview_single.getVisibility() == View.VISIBLE) {
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);	
				}
			}
			// For any other nosignal value surface_bitmap is null, which clears the image view.
			imgview_single.setImageBitmap(surface_bitmap);			
    	} else {
    		if (imgview_single.getVisibility() == View.GONE) {
    			imgview_single.setVisibility(View.VISIBLE);
    		}
    		
			Bitmap surface_bitmap = null;
			if (nosignal == 1) {
				surface_bitmap = Bitmap.createScaledBitmap(novideo_text,
								novideo_text.getWidth(),
								novideo_text.getHeight(),
								false);
	
			} else if (nosignal == 2) {
				surface_bitmap = Bitmap.createScaledBitmap(cannot_use_text,
								cannot_use_text.getWidth(),
								cannot_use_text.getHeight(),
								false);
			} else if (nosignal == 3){
				surface_bitmap = Bitmap.createScaledBitmap(bmpDisabledChannel,
								bmpDisabledChannel.getWidth(),
								bmpDisabledChannel.getHeight(),
								false);
			}
			imgview_single.setImageBitmap(surface_bitmap);	
    		
			if ( single_load == false ) {
				single_load = true;
			}   		
    	}	
    }  

    private boolean single_load;

    /**
     * Stop all channel's service
     */
    private void ServiceStopAll(){
		int i;
		
		// The loop bound is 1, so only MonCtrls[0] is stopped.
		for(i=0;i<1;i++) {
			if(MonCtrls[i] != null){
				MonCtrls[i].stopService();
			}
		}

		if(division == 4) {
			myTV.setText(getString(R.string.Channel_)+parms[0].channelNum+"-"+parms[0].channelNum);
		} else if(bMaximum == false){
			myTV.setText(getString(R.string.Channel_)+parms[0].channelNum);			
		}		
    }
    
    /**
     * Change division
     */
    void ChangeOneDivision(int channelNum){
    	Log.d("WebEye_ActMonitor", "ChangeOnDivision from " + division);
    	
    	if( division==4) {
    		// Going from four-way to single view disconnects everything and clears all zoom
    		// rectangles, so digital zoom is rebuilt for the new layout.
    		this.division = 1;
    		bReconnect = true;
    		this.DisconnectAll();
    		setLayout(30);
    		src4 = null;
    		src3 = null;
    		src2 = null;
    		src1 = null;
    		dst4 = null;
    		dst3 = null;
    		dst2 = null;
    		dst1 = null;

      		// A channelNum of 0 keeps the current channel.
      		if(channelNum != 0) {
      			this.parms[0].channelNum = channelNum;
      		}
    		
    		myTV.setText(getString(R.string.Channel_) +
    				parms[0].channelNum);    		
    		ImageButton ptzButton = (ImageButton) findViewById(R.id.Button01);
    		ptzButton.setEnabled(false);
    		ptzButton.setImageResource(R.drawable.btn_ptz_disable);

    		
    	} else if( division ==1) {
    		this.division = 4;
    		dZoom_useable = false;

    		if(MonCtrls[0] != null) {
    			// Rounds the channel down to the first of its group of four, so the quad view
    			// starts on a group boundary: 6 - (5 % 4) = 5, 4 - (3 % 4) = 1, and 1 stays 1.
    			parms[0].channelNum -= (parms[0].channelNum-1)%4;

    			// After a network error, or while parameters are set, the old controller is
    			// dropped and a new service is started. Otherwise only the stream list is
    			// requested again.
    			if(MonCtrls[0].isNetError) {
    				WebEye.NSLog.w("WebEye_ActMonitor", "isNetError : Reconnect~!!");
    				MonCtrls[0].onDisconnect();
    				MonCtrls[0] = null;
    				startService(this.parms[0]);

    			} else if (MonCtrls[0].webeyeParm != null){
        				MonCtrls[0].onDisconnect();
            			MonCtrls[0].isTerminate = true;
            			MonCtrls[0] = null;

        			startService(this.parms[0]);
    			
    			} else {
					MonCtrls[0].requestStreamsInfo();
    			}

    		} else {
    			WebEye.NSLog.w("WebEye_ActMonitor", "isNetError(null) : Reconnect~!!");			
    			startService(this.parms[0]);
    		}

    		setLayout(40);
    		src4 = null;
    		src3 = null;
    		src2 = null;
    		src1 = null;
    		dst4 = null;
    		dst3 = null;
    		dst2 = null;
    		dst1 = null;    		
			displayImage(null,
						true,
						parms[0].channelNum,
						false,
						null, 
						0, 0, false, 0, 0);
    		
			myTV.setText(getString(R.string.Channel_) +
    				parms[0].channelNum+"-"+parms[3].channelNum);	
			
    		// -1 marks that no single-view stream is selected while in the four-way view.
    		this.stream_num = -1;
    	}
    }

    /**
     * get default stream information
     *
     * monitor 2 to 4: the last of streams 1 and 2 whose resolution is not above stream 0 is selected
     * others: the saved live resolution setting is used
     * without stream information, it is requested and 0 is returned
     *
     * @param monNum the channel's number to get information
     * @return integer value that represents which stream should select.
     */

    private int getDefaultStreamInfo(int monNum) {
    	int retValue = 0;
    	StreamInfo[] targetArray;

    	switch (monNum) {
			default:
				// Monitor 1, and any number other than 2 to 4, uses the saved live resolution
				// setting and also stores it in nLiveResolution. monNum must still be 1 to 4 to
				// index MonCtrls.
				if ((streams1 != null) && (streams1.length > 0)) {
					retValue = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
					nLiveResolution = retValue;
				} else {
					
					MonCtrls[monNum-1].requestStreamsInfo();
				}

				break;

			case 2:
				if ((streams2 != null) && (streams2.length > 0)) {
					targetArray = streams2;
					// Only streams 1 and 2 are checked, and the last one whose resolution is not
					// above stream 0 wins. For resolutions [5, 3, 7] the result is 1; for [5, 3,
					// 2] it is 2; if neither qualifies it stays 0.
					for (int i = 1; (i < targetArray.length) && (i < 3); i++) {
						if ((targetArray[i] != null) && (targetArray[0].resolution >= targetArray[i].resolution)) {
							retValue = i;
						}
					}
				} else {
					MonCtrls[monNum-1].requestStreamsInfo();
				}

				break;

			case 3:
				if ((streams3 != null) && (streams3.length > 0)) {
					targetArray = streams3;
					for (int i = 1; (i < targetArray.length) && (i < 3); i++) {
						if ((targetArray[i] != null) && (targetArray[0].resolution >= targetArray[i].resolution)) {
							retValue = i;
						}
					}
				} else {
					MonCtrls[monNum-1].requestStreamsInfo();
				}
				break;

			case 4:
				if ((streams4 != null) && (streams4.length > 0)) {
					targetArray = streams4;
					for (int i = 1; (i < targetArray.length) && (i < 3); i++) {
						if ((targetArray[i] != null) && (targetArray[0].resolution >= targetArray[i].resolution)) {
							retValue = i;
						}
					}
				} else {
					MonCtrls[monNum-1].requestStreamsInfo();
				}

				break;
    	}

    	return retValue;
    }
	
	private void PTZStop() {
		// 3 is the value streamChange requires before it restarts a stream.
		PTZmode = 3;
		
		if(PTZCtrl != null) {
			PTZCtrl.onDisconnect();
			PTZCtrl = null;
		}
		
		if( specialPtzlayout != null ) {
			specialPtzlayout.setVisibility(View.GONE);			
		}		
		
		setLayout(30);
		
		myTV.setText(	getString(R.string.Channel_) +
				parms[0].channelNum);
	}
	
	
	private String createExternalStoragePublicPicture(boolean bToast) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// The file name has the form "<address or alias>_Ch<n>_<yyMMddHHmmss>.jpg". win_dvr 0
		// selects the address, and any other value selects the alias.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date();
		StringBuffer dateStringBuf = new StringBuffer();
		format.format(date, dateStringBuf, new FieldPosition(0));

		String screenshot_name = "";
		
    	if(parms[0].win_dvr == 0) {
			screenshot_name = parms[0].address.trim() + "_Ch" + parms[0].channelNum + "_" + dateStringBuf.toString() + ".jpg";
		}
		else {
			screenshot_name = parms[0].alias.trim() + "_Ch" + parms[0].channelNum + "_" + dateStringBuf.toString() + ".jpg";
		}

		 File dir = new File(path.getAbsolutePath() + 
				 "/" + mypoint.getString(R.string.app_name));

		// The Pictures folder is created with all its parents first, because mkdir only makes the
		// final level of the app folder.
		path.mkdirs();
		dir.mkdir();
		
		File file1 = new File(dir, screenshot_name);
		try {
			FileOutputStream out = new FileOutputStream(file1);
			
			BufferedOutputStream buf = new BufferedOutputStream(out);
			
			try{
				// The image's monitor is held while its size is read and it is compressed.
				synchronized (image){
					int nWidth = image.getWidth();
					int nHeight = image.getHeight();
					boolean bSizeComp = false;
					
					// keep the saved picture's aspect ratio between 1:1 and 2:1
					if(nWidth > nHeight * 2) {
						// A 1920x720 frame is saved as 1920x1440, and a 720x1280 frame as
						// 1440x1280. Only one of the two adjustments can apply to a given frame.
						nHeight = nHeight * 2;
						bSizeComp = true;
					}
					if(nWidth < nHeight) {
						nWidth = nWidth * 2;
						bSizeComp = true;
					}
					
					if(bSizeComp) {
						Bitmap resize = Bitmap.createScaledBitmap(image, nWidth, nHeight, true);
						resize.compress(Bitmap.CompressFormat.JPEG, 100, buf);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, buf);
					}
	
					buf.flush();
					buf.close();
					
					// The shutter sound, the toast and the media scan only happen when bToast is
					// set. The file is written either way.
					if(bToast == true) {
						pool.play(sound_id, 1, 1, 0, 0, 1);
						
						String sss1 = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + dir;
						Toast.makeText(getApplicationContext(),
							sss1,
							Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1));
						sendBroadcast(intent);	
						
						
						MediaScannerConnection.scanFile(this, new String[] {file1.getAbsolutePath()}, null,    	
								new MediaScannerConnection.OnScanCompletedListener(){
				    		@Override
				    		public void onScanCompleted(String path,Uri uri){        			
				    		}
						});	
					}
				}

		     } catch (Exception e){
		      	WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
		      	buf.close();
		     }
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file1, e);
		}
		// The path is returned even when writing failed.
		return file1.toString();
	}
}
