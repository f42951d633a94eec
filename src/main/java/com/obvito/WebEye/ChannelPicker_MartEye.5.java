package com.obvito.WebEye;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface
{
    TextView timeText;
	public MonitorNetCtrl MonCtrl[];	
	public JWebEyeParm eachParm[];
	JWebEyeParm parm;
	public static int refresh_count = 0;
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	private boolean bResume = false;
	private int single_channel = 0;
    boolean bReconnect = true;
	private StreamInfo[] streams = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;    
    private int[] unAuthRightFlagCount = null;    
    private boolean bLivebUseRdsPushAuth = false;
    private boolean bStreamChanged = false;
	private int stream_num;
	private int current_channel_number;
	public VideoViewManager videoView[];
	private TextureView  hwVideoView[];
	private Handler connectionfailhandler;
	private Handler streamHandle;
	private Handler handler;
	private boolean bIsFling = false;
	private boolean bUseTextureView = false;
	private boolean bUseHWDecode = false;
	private long prevTime    = 0;
    private boolean dZoom_Novideo;

    
	@Override
	public void loginOK(JWebEyeParm curParam) 
	{
		Log.e("WebEye_ActChannelPicker", "STEP2 Login OK "+curParam.channelNum);	
		if(single_channel == 0)
		{
			int midx = 0;
			if(bUseHWDecode)
			{
				// Slot index depends on decode mode. Hardware decoding wraps the 1-based channel
				// onto the page, e.g. channel 6 with 4 per page gives slot 1. Software decoding
				// subtracts the current page's offset, e.g. page 1, 4 per page, channel 6 also
				// gives slot 1.
				midx = (curParam.channelNum-1)%cnt_channel_onepage;	
			}
			else
			{
				midx = curParam.channelNum - cur_page * cnt_channel_onepage-1;
			}
			// Logins for channels outside the visible page are ignored.
			if(midx < 0 || midx >= cnt_channel_onepage) 
			{
				return;
			}
			
			if(MonCtrl[midx] == null)
			{
				System.err.println("ctrlWebEye : is null");
				return;
			}
			if(bUseHWDecode)
			{
				MonCtrl[midx].requestStreamsInfo();
				// Content info is requested only on the first login after a resume, because the
				// flag is cleared here.
				if(bResume)
				{
					bResume = false;
					MonCtrl[midx].requestContentInfo();
				}
	
				if(MonCtrl[midx].isResolutionMap == 1)
				{
					MonCtrl[midx].requestResolutionMap();
				}
			}
		}
		else
		{
			// Single-channel mode works from the 1-based position of the selected channel within
			// its page. The result is capped at the page size and a negative value becomes 1, and
			// the slot used is that position minus one.
			int midx = (cur_page > 0) ?
					(current_channel_number - cur_page * cnt_channel_onepage) : 
					 current_channel_number;
			midx = midx > cnt_channel_onepage ? cnt_channel_onepage : midx;
			midx = midx < 0 ? 1 : midx;
			if(MonCtrl[midx-1] == null) return;

			MonCtrl[midx-1].requestStreamsInfo();
			if (bResume)
			{
				bResume = false;
				MonCtrl[midx-1].requestContentInfo();
			}
			if (MonCtrl[midx-1].isResolutionMap == 1)
			{
				MonCtrl[midx-1].requestResolutionMap();
			}
		}
	}

	@Override
	public void loginFail(JWebEyeParm curParam, int nErrorCode)
	{
		Log.d("WebEye_ActChannelPicker", "loginFail error "+nErrorCode+" channelNum "+curParam.channelNum);
		// With software decoding the error reaches handleFailMessage through
		// connectionfailhandler, where what and arg2 carry the error code and arg1 the channel.
		// With hardware decoding it is shown directly.
		if(!bUseHWDecode)
		{
			Message l_message;
			l_message = connectionfailhandler.obtainMessage(nErrorCode, curParam.channelNum, nErrorCode, null);
			connectionfailhandler.sendMessage(l_message);
		}
		else
		{
			displayError(curParam.channelNum, nErrorCode);
		}
	}

	/**
	 * Keeps the login-failure toast from being shown more than once before the activity finishes.
	 */
	private boolean finish_toast = false;	
	private void handleFailMessage(Message l_msg)
	{
		int midx =  l_msg.arg1- (cur_page*cnt_channel_onepage)-1;
		if(midx < 0 || midx >= cnt_channel_onepage) 
		{
			return;
		}
		switch (l_msg.what) 
		{
			// Codes 1 and 3 are deliberately ignored.
			case 1:
			case 3:
				break;
			case 5:
				displayError(l_msg.arg1, 5);
				break;
			case 2:
				// A code 2 failure closes the activity only when it concerns channel 1.
				if (l_msg.arg1 == 1) 
				{
					if (finish_toast == false) 
					{
						Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), 
								Toast.LENGTH_LONG).show();
						finish_toast = true;
					}
					finish();
				}
				break;
		default:
				displayError(l_msg.arg1, l_msg.what);
				break;
		}
	}


    @Override
    public void displayError(int l_ch, int l_SW_error)
    {
		// The error code is logged in hexadecimal.
		Log.e("WebEye_ActChannelPicker", "PICKER displayError"+l_ch+"====="+Integer.toString(l_SW_error,16));
    	int midx =  l_ch- (cur_page*cnt_channel_onepage)-1;
    	
    	Message l_msg;
        switch(l_SW_error) 
        {
        	case 69634:
        	case 65537:
        		try
        		{
        			// Channel numbers are 1-based, so flag arrays are indexed with l_ch-1.
        			// Failures in this block are caught and printed so they never escape the
        			// callback.
        			disabledFlag[l_ch-1] = 1;        			
    				if(single_channel == 1)
    				{
    					l_msg = handler.obtainMessage();
						l_msg.what = 3;
    					// arg1 is 1 only when the failing channel is the one currently shown.
    					if((single_channel==1 || Controller.current_channel_count==1) && current_channel_number==l_ch)
						{
    						l_msg.arg1 = 1;
						}
    					else
    					{
    						l_msg.arg1 = 0;
    					}
						handler.sendMessage(l_msg);
    				}
    				else
    				{
						if(bUseTextureView)
						{
							l_msg = Message.obtain(handler, 19, l_ch, 3);
							handler.sendMessage(l_msg);
						}
						else
						{
							l_msg = handler.obtainMessage();
							l_msg.what = 1;
							handler.sendMessage(l_msg);
						}
    				}
        		}
        		catch( NullPointerException e)
                {
        			e.printStackTrace();
        		}
        		catch(ArrayIndexOutOfBoundsException e)
        		{
                	e.printStackTrace();
        		}
                catch(Exception e) {
                	e.printStackTrace();
                }
        		break;
        	case 5:
        		try
        		{
        			cannotUseFlag[l_ch-1] = 1;
        			if (single_channel == 1) 
        			{
        				l_msg = handler.obtainMessage();
        				l_msg.what = 3;
        				l_msg.arg1 = 0;
        				handler.sendMessage(l_msg);
        				if(parm.win_dvr == 2) 
        				{
        					if (bLivebUseRdsPushAuth && single_channel == 1)
    	        			{
		        				midx = l_ch - (cur_page * cnt_channel_onepage)-1;
    							if(MonCtrl != null && MonCtrl[midx] != null)
    		            		{
    								MonCtrl[midx].bLivebUseRdsPushAuth = bLivebUseRdsPushAuth;
    								stopService(midx);
    		            		}
    	        			}
        				}
        			}
        			else if(bUseTextureView) 
        			{
        				// Slot within the page for a 1-based channel, e.g. channel 5 with 4 per
        				// page gives slot 0.
        				int snum = ((l_ch-1)!=0) ? ((l_ch-1)%cnt_channel_onepage): 0;
        				if(parm.win_dvr == 2 && bLivebUseRdsPushAuth)
        				{
				        	if(MonCtrl != null && MonCtrl[snum] != null)
				    		{
								MonCtrl[snum].bLivebUseRdsPushAuth = bLivebUseRdsPushAuth;
								stopService(snum);
				    		}
        				}
				        else 
				        {
				        	try
				        	{
				        		if(unAuthRightFlagCount != null)
				        		{
				        			// each channel is reported only once
				        			if(unAuthRightFlagCount[l_ch-1] != 1)
				        				unAuthRightFlagCount[l_ch-1] = 1;
				        			else
				        				break;
				        			Log.d("WebEye_ActChannelPicker", "ERR_UNAUTH_RIGHT CH : "+((unAuthRightFlagCount[l_ch-1] == 1)?"1":"Null") + " CH Num "+l_ch);
				        		}
				        	}
			        		catch(IndexOutOfBoundsException e)
			        		{
			        		}
			        		// Message 21 restarts the stream of view slot snum after 200 ms. arg1
			        		// is the 0-based channel.
			        		l_msg = Message.obtain(handler, 21, (l_ch-1), snum );
							handler.sendMessageDelayed(l_msg, 200);
			        	}
						l_msg = Message.obtain(handler, 19, l_ch, 2);
						handler.sendMessage(l_msg);
        			}
    				else
    				{
						l_msg = handler.obtainMessage();
    					l_msg.what = 1;
    					handler.sendMessage(l_msg);
    					if(parm.win_dvr == 2) 
	        			{
    						if (bLivebUseRdsPushAuth)
	        				{
		        				midx = l_ch - (cur_page * cnt_channel_onepage)-1;
	    				    	if(MonCtrl != null && MonCtrl[midx] != null)
	    				    	{
	    				    		MonCtrl[midx].bLivebUseRdsPushAuth = bLivebUseRdsPushAuth;
	    				    		stopService(midx);
	    				    	}
	        				}
	        			}
    				}
        		}
        		catch( NullPointerException e)
                {
        			e.printStackTrace();
        		}
        		catch(ArrayIndexOutOfBoundsException e)
        		{
                	e.printStackTrace();
        		}
                catch(Exception e) {
                	e.printStackTrace();
                }
        		break;
        	default:
        		break;
        }
    }   

    
	private void settimeText(final long curLongTime)
	{
		// On the first call prevTime equals the current time, so that call returns without
		// drawing.
		if(prevTime == 0)
		{
			prevTime = curLongTime;
		}
		// The text is redrawn only when the whole second changes, e.g. 12:00:00.900 followed by
		// 12:00:01.100 triggers one update.
		if((prevTime/1000) >= (curLongTime/1000))return;
		
		String strcurtime = null;
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		strcurtime = sdf.format(new Date(curLongTime));
		try
		{
			if(timeText == null)
			{
				timeText = (TextView)findViewById(R.id.text_timeText);
			}
			timeText.setText(strcurtime);
			timeText.invalidate();
			
			prevTime = curLongTime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  

	/**
	 *  displayImage
	 **/
	@Override
	public void displayImage(
			final Bitmap 	l_bm, 
			final boolean 	l_bTimeUpdate, 
			final int 		l_ch, 
			final boolean 	l_bNoVideo, 
			final byte[] 	l_byteString, 
			final long 		current_time, 
			final long 		current_timezone,
			final boolean 	current_dstnow,
			final int	 	nImageWidth, 
			final int 		nImageHeight) 
	{
		if(bIsFling)
		{
			bIsFling = false;
		}
		if(bStreamChanged)
		{
			
			bStreamChanged = false;
		}
		int midx = 0;
		if(bUseHWDecode)
		{
			midx = (l_ch - 1)%cnt_channel_onepage;
		}
		else
		{
			midx = l_ch - (cur_page * cnt_channel_onepage)-1;
		}
		// refresh_count wraps back to 0 once it reaches 5.
		if(refresh_count>=5)
			refresh_count = 0;
		if(midx < 0 || midx >= cnt_channel_onepage)
		{
			Log.e("WebEye_ActChannelPicker", "!!!!!!!!!!Display Image : Channel Picker"+l_ch+" error =====");
			return;
		}
		singleChannelTaskTimer(midx, 0, true, 0);
		(ChannelPicker_MartEye.this).runOnUiThread(new Thread(new Runnable() 
		{
			public void run() 
			{
				settimeText(current_time);
			}
		})); 
		// 0: ok, 1: no video, 2: not running
		int status = 0;
    	// A missing time update (2) takes precedence over no video (1).
    	if(!l_bTimeUpdate) status = 2;
    	else if(l_bNoVideo) status  = 1;
		Message l_msg = Message.obtain(handler, 19, l_ch, status);
		handler.sendMessage(l_msg);
	}  

	@Override
	public void setStreamTransition(JWebEyeParm m_parm) 
	{
		for(int i=0; i<streams.length; i++) 
		{
			// The first stream matching both encoding type and resolution wins. Its index goes in
			// arg1 and the channel in arg2, which handleStreamMessage passes on to streamChange.
			if(streams[i].encoding_type == m_parm.getEncType() 
				&&	streams[i].resolution == m_parm.getResolution()) 
			{
	    		Message message = streamHandle.obtainMessage(-1, i, m_parm.channelNum);
	    		message.sendToTarget();
				return;
			}
		}
		Log.e("WebEye_ActChannelPicker", "Error : Stream info not found");
	}
	private void handleStreamMessage(Message msg) 
	{
		streamChange(msg.arg1, msg.arg2, false);
	}  
  
	/****************************************************************************
	* Handler
	****************************************************************************/
	@Override
	public Handler getHandler() 
	{
		return handler;
	}
	private void handleMessage(Message l_msg) 
	{
		int midx = 0;
		int cur_ch = 0;
		// Reset on every message, whatever its type.
		dZoom_Novideo = false;
	    switch (l_msg.what) 
	    {
	    	case 5:
	    		setStreamInfoHandle((StreamInfo[])l_msg.obj, l_msg.arg2, l_msg.arg1);
		    	break;	    	
	    	case 2: // MSG_DISCONNECT
	    		Log.e("WebEye_ActChannelPicker", "PICKER MSG_DISCONNECT");
	    		if(single_channel == 0)
	    		{
					midx = l_msg.arg2 - (cur_page*cnt_channel_onepage)-1;
					int snum = l_msg.arg2 % cnt_channel_onepage;
		            if(snum >= 0 && snum < cnt_channel_onepage) 
		            {
		        		// A controller whose restart returns non-zero is dropped, so later
		        		// handlers see null and skip that slot.
		        		if(bReconnect && MonCtrl[snum].startService(eachParm[midx]) != 0) 
		        		{
	    					MonCtrl[snum] = null;
		        		}
		            }
	    		}
	    		else
	    		{
	    			if(bReconnect)
	    			{
		    			cur_ch = (cur_page > 0) ?(current_channel_number - (cur_page*cnt_channel_onepage)) : current_channel_number;
			    		cur_ch = cur_ch > cnt_channel_onepage ? cnt_channel_onepage : cur_ch;
			    		cur_ch = cur_ch < 0 ? 1 : cur_ch;
		    			if(MonCtrl[cur_ch-1].startService(parm) != 0) 
		    			{
		    				MonCtrl[cur_ch-1] = null;
		    			}
	    			}
	    		}
	    		break;
	    		
	    	case 6: // MSG_IS_NET_ERROR
	    		Log.e("WebEye_ActChannelPicker", "PICKER MSG_IS_NET_ERROR");
				if(bReconnect && single_channel == 0)
				{
					midx = (l_msg.arg2 - 1) % cnt_channel_onepage;

					// The controller is disconnected and dropped, and message 21 rebuilds the
					// stream after 200 ms.
					if(midx >= 0 && midx < cnt_channel_onepage && MonCtrl[midx] != null)
					{
						MonCtrl[midx].onDisconnect();
						MonCtrl[midx] = null;
						int snum = (l_msg.arg2 - 1);
						snum = (snum!=0) ? (snum%cnt_channel_onepage): 0;
						Message l_message;
	    				l_message = Message.obtain(handler, 21, (l_msg.arg2 - 1), snum);
						handler.sendMessageDelayed(l_message, 200);
					}
		    	}
				else if(bReconnect && single_channel == 1)
				{
					startSingleChannel_Conn();
				}
		    	break;
		    	
			case 22: // MSG_NET_RECONNECT
				Log.e("WebEye_ActChannelPicker", "PICKER MSG_NET_RECONNECT");
	    		if(single_channel == 0)
	    		{
					midx =  (l_msg.arg2 - 1) % cnt_channel_onepage;
		    		if(midx >= 0 && midx < cnt_channel_onepage)
		    		{
		            	if( MonCtrl[midx] == null ) { break; }
		            	// Null is checked again inside the lock. The slot is then cleared outside
		            	// the lock, so a reconnect for the same channel rebuilds it through
		            	// message 21.
		            	synchronized (MonCtrl[midx]) 
		    			{
							if(MonCtrl[midx] != null)
							{
		            			stopService(midx);
								MonCtrl[midx].onDisconnect();
							}
		            	}
		            	MonCtrl[midx] = null;
						midx = ((l_msg.arg2 - 1)!=0) ? ((l_msg.arg2 - 1)%cnt_channel_onepage): 0;
		            	Message l_message = Message.obtain(handler, 21, l_msg.arg2 - 1, midx);
						handler.sendMessageDelayed(l_message, 200);
		    		}
	    		}
		    	break;
	    	case 8:
	    		processStartMsg();
		    	break;
	    		
		    case 19:
		    	FillChannelText(l_msg.arg1, l_msg.arg2);
		    	break;
	    		
		    case 7:
		    	changeSingleChannel(l_msg.arg1);
		    	break;
		        
		    case 18:
				changeTextureViewSize(getResources().getConfiguration().orientation);	        	
		        break;
	
		    case 21: // restart the stream of one texture view
				midx = l_msg.arg1;  
            	int type = l_msg.arg2;

				try
				{
					if(hwVideoView != null && hwVideoView[type] != null)
					{
						clearSurface(hwVideoView[type].getSurfaceTexture());
						// The saved SurfaceTexture is reused when present. Otherwise the view slot
						// is set up again.
						if(videoView[type] != null && videoView[type].mSavedSurfaceTexture != null)
						{
							startService(midx,new Surface(videoView[type].mSavedSurfaceTexture),type);
						}
						else
						{
							setupTextureViewOne(type);
						}
					}
				}
				catch (NullPointerException e) 
		    	{
					e.printStackTrace();
				}		
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				}
				catch (RuntimeException e) 
				{
					e.printStackTrace();
				}
	            catch(Exception e)
	            {
					e.printStackTrace();
				}
				break;
				
			case 20: // MSG_CLEAR_AND_START
				Log.e("WebEye_ActChannelPicker", "PICKER MSG_CLEAR_AND_START");
				// Text and views are cleared before the streams start, and the layout is applied
				// last.
				clearChannelText();

				clearTextureView();
				startService();
				hwDivisionLayout();
				break;
			

			default:
				break;
		}//switch
	} // handleMessage

    
	private void changeSingleChannel(int ch) 
	{
		// midx is computed here only for the log line.
		int midx = (cur_page > 0) ?
				(current_channel_number - (cur_page*cnt_channel_onepage)) :
				current_channel_number;
		midx = midx > cnt_channel_onepage ? cnt_channel_onepage : midx;
		if(midx < 0) { midx = 1; }
		Log.d("WebEye_ActChannelPicker","midx"+midx);
		openSinalgeChannelActivity(ch);
	}

	private void processStartMsg()
	{
		int midx = (cur_page > 0) ?
				(current_channel_number - (cur_page*cnt_channel_onepage)) :
				current_channel_number;
		midx = midx > cnt_channel_onepage ? cnt_channel_onepage : midx;
		if(midx < 0) { midx = 1; }
		if(single_channel == 1)
		{
			// Single-channel view uses a one-cell division, and the chosen stream is set on parm
			// before the service starts.
			MonCtrl[midx-1].setDivision(1);
			parm.setStreamInfo(streams[stream_num]);
			MonCtrl[midx-1].startService(parm);
		}
	}
}
