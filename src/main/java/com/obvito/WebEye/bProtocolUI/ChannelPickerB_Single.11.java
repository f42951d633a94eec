package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import java.io.File;
import java.util.ArrayList;

// Single-channel live view activity: touch and fling handling, digital zoom, channel switching,
// PTZ and connection failure messages, and drawing.
public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface,
	GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {
	private int cnt_channel;
	private int division;
	private LayerLiveParser[] layerliveCtrl;
	
	TextView myTV;
	private LayerPtzParser	layerPtzCtrl	= null;
	private JWebEyeParm[] parms = null;
	private Bitmap image;
	private int	PTZmode;
	private int ptzButtonClicked;
	private GestureDetector geustureScanner;
	private long startMSec;
	private double distance;
	private double img_width;
	private double img_height;
	private double display_width;
	private double display_height;
	private double img_x;
	private double img_y;
	private double x_pos;
	private double y_pos;
	private boolean dZoom_useable;
	private int dZoom_mode;
	private int dZoom_fling;
	private boolean is_zoomed;
	private Bitmap scaled_l2oading;
	SurfaceHolder holder1;
	Canvas c1;
	private boolean single_load;
	private Bitmap zoomed_image;
	private int channel_picker;
	Rect src1;
	Rect dst1;
	Display display;
	
	private boolean bLiveSubUnitConnectAuth;
	private boolean bLiveRdsSubUnitPushLive;
	
	private float startY;
	private float startX;
	private int layout_mode;
	private boolean bMaximum;
	private ArrayList<String> email_file;
	
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		// Zoom and pan need both single_load and dZoom_useable; otherwise only taps are handled
		// here and everything else goes to the gesture detector.
		if(single_load && dZoom_useable)
		{
			switch(me.getAction())
			{
				case MotionEvent.ACTION_DOWN:	// 시작 좌표 설정
					// Mode 11 pans, 12 pinches, 10 is idle; drawZoomMap draws the overview only
					// outside mode 10.
					dZoom_mode = 11;
					x_pos = me.getX();
					y_pos = me.getY();
					startX = (float) x_pos;
					startY = (float) y_pos;
					startMSec = System.currentTimeMillis();
					break;
					
				case MotionEvent.ACTION_POINTER_2_DOWN:
					dZoom_mode = 12;
					double dis_x = me.getX(0) - me.getX(1);
					double dis_y = me.getY(0) - me.getY(1);
					distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
					x_pos = (me.getX(0) + me.getX(1)) / 2;
					y_pos = (me.getY(0) + me.getY(1)) / 2;
					break;
					
				case MotionEvent.ACTION_POINTER_2_UP:
					dZoom_mode = 10;	// 원상태
					if(image != null)
					{
						synchronized(image)
						{
							setBitmap(image, holder1, c1, parms[0]);
						}
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(image != null && src1 != null)
					{
						synchronized(image)
						{
							// Pan and zoom run only while src1 matches the current image size, so
							// img_x and img_width refer to this bitmap.
							if(image.getWidth() == src1.width() && image.getHeight() == src1.height())
							{
								if(dZoom_mode == 11)
								{
									double new_x = me.getX();
									double new_y = me.getY();
									// Converts finger travel on screen into source pixels,
									// opposite to the finger; with img_width 320 and dst1 1080
									// wide, a 108 px drag moves img_x by 32.
									img_x -= (new_x - x_pos) * img_width / (double)(dst1.width());
									img_y -= (new_y - y_pos) * img_height / (double)(dst1.height());
									this.x_pos = new_x;
									this.y_pos = new_y;
									
									// no redraw needed while nearly the whole image is shown
									if(img_width >= (double)(src1.width()) * 0.95)
									{
										if(img_height >= (double)(src1.height()) * 0.95)
										{
											break;
										}
									}
									
									synchronized(image)
									{
										setBitmap(this.image, holder1, c1, parms[0]);
									}
	
								}
								else if(dZoom_mode == 12)
								{
									if(me.getPointerCount() >= 2)
									{
										dis_x = me.getX(0) - me.getX(1);
										dis_y = me.getY(0) - me.getY(1);
										double new_distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
										
										// Spans of 50 px or less do not rescale.
										if(new_distance > 50)
										{
											// Window size scales by the old finger span over the
											// new one; spreading from 200 px to 400 px halves
											// img_width, e.g. 640 to 320, a 2x zoom in.
											double new_width = img_width / (new_distance / distance);
											double new_height = img_height / (new_distance / distance);
											
											// Zooming out past the full frame clamps the window to
											// the whole source and clears is_zoomed, so
											// dZoom_onFling switches channels again.
											if(new_width <= src1.width() && new_height <= src1.height())
											{
												// Shifts the window so the point between the fingers
												// stays put; for example, width 640 shrinking to 320
												// with x_pos at half of display_width moves img_x by
												// +160.
												img_x -= (new_width - img_width) * x_pos / display_width;
												img_y -= (new_height - img_height) * y_pos / display_height;
												this.img_width = new_width;
												this.img_height = new_height;
												this.is_zoomed = true;
											}
											else
											{
												this.img_width = src1.width();
												this.img_height = src1.height();
												this.is_zoomed = false;
											}
											
											synchronized(image)
											{
												setBitmap(this.image, holder1, c1, parms[0]);
											}
										}
										
										// The span is updated on every two-finger move, even below
										// the 50 px threshold, so each step scales relative to the
										// previous one.
										distance = new_distance;
									}
								}
							}
						}
	
					}
					break;
					
				case MotionEvent.ACTION_UP:
					
					if(me.getEventTime() - me.getDownTime() < 5000 && startX != -1 && startY != -1) 
					{
						if(Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) //클릭과 롱클릭 구분
						{
							MaximumWindow(false);
						}
					}
					
					if(src1 != null)
					{
						// A one-finger release with the window at the left or right edge of the
						// source is handled as a fling; this includes the unzoomed view at img_x
						// 0. Otherwise the frame is only redrawn.
						if((this.dZoom_mode == 11) && ((this.img_x <= 0) || (this.img_x + this.img_width  >= src1.width())))
						{
							if(channel_picker == 100)
							{
								if(parms[0].win_dvr == 2)
								{
									// Same sub-unit condition that makes onFling return false.
									if(bLiveSubUnitConnectAuth || !bLiveRdsSubUnitPushLive)
									{
										dZoom_onFling(me);
									}
								}
								else
								{
									dZoom_onFling(me);
								}
							}
							else
							{
								dZoom_onFling(me);
							}
						}
						else
						{
							dZoom_fling = 20;
							
							if(image != null)
							{
								synchronized(image)
								{
									setBitmap(this.image, holder1, c1, parms[0]);
								}
							}
						}
					}
					
					// Back to idle, so drawZoomMap skips the overview.
					dZoom_mode = 10;
					break;
					
			}
			
			return true;
		}
		else if(me.getAction() == MotionEvent.ACTION_DOWN)
		{
			startX = me.getX();
			startY = me.getY();
		}
		else if(me.getAction() == MotionEvent.ACTION_UP)
		{
			if(me.getEventTime() - me.getDownTime() < 5000 && startX != -1 && startY != -1) 
			{
				if(Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) //클릭과 롱클릭 구분
				{
					if(division == 1)
					{
						MaximumWindow(false);
					}
					
					if(division == 4)
					{
						// Picks the quadrant of the 2x2 view: right half adds 1, bottom half adds
						// 2, so channelNum 5 tapped at bottom right opens 8.
						int displayWidth = display.getWidth();
						int displayHeight = display.getHeight();
						
						int change_to = parms[0].channelNum;
						
						if(displayWidth / 2 < me.getX())
						{
							change_to += 1;
						}
						
						if(displayHeight / 2 < me.getY())
						{
							change_to += 2;
						}

						if(parms[0].win_dvr == 2)
						{
							if(!ChannelEnable(change_to))
							{
								// A tap on a disabled channel's quadrant is consumed without
								// switching.
								return true;
							}
						}
						
						ShowProgress(1);
						ChangeOneDivision(change_to);
					}
					return true;
				}
			}
		}

		return this.geustureScanner.onTouchEvent(me);
	}
	
	
	public void dZoomInit(){
		img_x = 0;
		img_y = 0;
		// src1 is read right after setRect, so parms[0] and display must already be set.
		setRect(parms[0]);
		img_width = src1.width();
		img_height = src1.height();
		display_width = display.getWidth();
		display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}
	
	public boolean dZoom_onFling(MotionEvent e) {

		if(!this.dZoom_useable || layout_mode == 31)
		{
			return false;
		}
		
		if(!is_zoomed)
		{
			final float xDistance = e.getX() - startX;
			float Speed = 0;
			
			// Horizontal speed in pixels per second since ACTION_DOWN; 300 px in 500 ms gives 600.
			Speed = (xDistance * 1000) / (System.currentTimeMillis() -
					startMSec);
			
			Log.d("WebEye_ActMonitor", "zDoom_onFling " + Speed);
			
			try {
				// More than 250 px of vertical drift cancels the swipe.
				if(Math.abs(startY - e.getY()) > 250)
				{
					return false;
				}
				else if((startX - e.getX() > 120) && (Math.abs(Speed) > 200))
				{
					if(PTZmode == 3)
					{
						parms[0].channelNum = parms[0].channelNum + division;
						if(parms[0].channelNum > this.cnt_channel)
						{
							parms[0].channelNum = 1;
						}
						
						final boolean bShowToast = true;
						audioOnCheck(bShowToast);
						micOnCheck(bShowToast);
						
						clearImageView();
						
						ShowProgress(division);
						if(division == 1)
						{
							if(parms[0].win_dvr == 2)
							{
								int i_ch = parms[0].channelNum;
								
								// Searches upward for an enabled channel; if none is found up to
								// cnt_channel, the step is undone and no service is started.
								while(true)
								{
									if(ChannelEnable(i_ch))
									{
										break;
									}
									else
									{
										i_ch += 1;
										
										if(i_ch > this.cnt_channel)
										{
											parms[0].channelNum -= division;
											dZoom_fling = 20;
											HideProgress(-1);
											return true;
										}
									}
								}
								
								parms[0].channelNum = i_ch;
								
								String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
								myTV.setText(channel_str);
							}
							
							setAiClose();
							startService(parms[0]);
							String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(channel_str);
						}
						else
						{
							ServiceStopAll();
						}
						dZoom_fling = 20;
					}
				}
				else if((e.getX() - startX > 120) && (Math.abs(Speed) > 200))
				{
					if(PTZmode == 3)
					{
						parms[0].channelNum = parms[0].channelNum - division;
						if(parms[0].channelNum <= 0)
						{
							parms[0].channelNum = this.cnt_channel;
						}
						
						final boolean bShowToast = true;
						audioOnCheck(bShowToast);
						micOnCheck(bShowToast);
						
						clearImageView();
						
						ShowProgress(division);
						if(division == 1)
						{
							if(parms[0].win_dvr == 2)
							{
								int i_ch = parms[0].channelNum;
								
								// Same search downward; reaching channel 0 undoes the step.
								while(true)
								{
									if(ChannelEnable(i_ch))
									{
										break;
									}
									else
									{
										i_ch -= 1;
										
										if(i_ch <= 0)
										{
											parms[0].channelNum += division;
											dZoom_fling = 20;
											HideProgress(-1);
											return true;
										}
									}
								}
								
								parms[0].channelNum = i_ch;
								
								String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
								myTV.setText(channel_str);
							}
							
							setAiClose();
							startService(parms[0]);
							String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(channel_str);
						}
						else
						{
							ServiceStopAll();
						}
						dZoom_fling = 20;
					}
				}
				
				if(dZoom_fling == 21 || dZoom_fling == 22)
				{
					final boolean bShowToast = true;
					audioOnCheck(bShowToast);
					micOnCheck(bShowToast);
				}
				
			} catch (Exception e1) {
				WebEye.NSLog.e("WebEye_ActMonitor", "dZoom onFling Exception", e1);
			}
		}
		
		return true;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("WebEye_ActMonitor", "onFling ");
		
		try {
			
			if(channel_picker == 100 && parms[0].win_dvr == 2 && !bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive)
			{
				return false;
			}
			
			if(Math.abs(e1.getY() - e2.getY()) > 250)
			{
				return false;
			}
			else if((e1.getX() - e2.getX() > 120) && (Math.abs(velocityX) > 200))
			{
				if(PTZmode != 3)
				{
					return true;
				}
				
				final int num = this.division;
				final boolean bShowToast = true;
				audioOnCheck(bShowToast);
				micOnCheck(bShowToast);
				
				parms[0].channelNum = parms[0].channelNum + this.division;
				if(parms[0].channelNum > this.cnt_channel)
				{
					parms[0].channelNum = 1;
				}
				
				
				ShowProgress(num);
				setAiClose();
				startService(parms[0]);
				
				// The Thread is only used as a Runnable; runOnUiThread runs it and no new thread
				// is started.
				Thread ch = new Thread(new Runnable() 
				{  
					public void run()   
					{  
						String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(channel_str);
					}								
					
				});
				runOnUiThread(ch);
			} 
			else if((e2.getX() - e1.getX() > 120) && (Math.abs(velocityX) > 200))
			{
				if(PTZmode != 3)
				{
					return true;
				}
				
				final int num = this.division;
				final boolean bShowToast = true;
				audioOnCheck(bShowToast);
				micOnCheck(bShowToast);
				
				parms[0].channelNum = parms[0].channelNum - this.division;
				if(parms[0].channelNum <= 0)
				{
					// Wraps by adding cnt_channel, unlike dZoom_onFling which jumps to the last
					// channel; with 16 channels and division 4, channel 1 becomes 13.
					parms[0].channelNum += this.cnt_channel;
				}
				
				ShowProgress(num);
				setAiClose();
				startService(parms[0]);
				
				Thread ch = new Thread(new Runnable() 
				{  
					public void run()   
					{  
						String channel_str = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(channel_str);
					}								
					
				});
				runOnUiThread(ch);
			}

		} catch (Exception e) {
		}
		
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void DisconnectAll(boolean bDisconnect)
	{
		// Only slot 0 is disconnected; it is nulled so repeated calls skip it, and false does
		// nothing.
		for(int i=0;i<1;i++)
		{
			if(layerliveCtrl[i] != null && bDisconnect)
			{
				layerliveCtrl[i].onDisconnect();
				layerliveCtrl[i] = null;
			}
		}
	}
	
	private void DeleteEmailFile()
	{
		// Each listed path is deleted, ignoring the result, then the list is emptied; email_file
		// must not be null.
		if(email_file.size() != 0)
		{
			for(int i=0;i<email_file.size();i++)
			{
				File root = new File(email_file.get(i));
				root.delete();
			}
			email_file.clear();
		}
	}
	
    private void clearImageView()
    {
        this.c1 = this.holder1.lockCanvas();	// grab the canvas
        // lockCanvas returns null while the surface is not available; nothing is cleared then.
        if(c1 == null)
        {
        	Log.e("WebEye_ActMonitor", "lockCanvas fail");
        	return;
        }
        c1.drawColor(Color.BLACK);
        holder1.unlockCanvasAndPost(c1);
    }
    
	private Handler handlerptz;
	
	private void handlePTZMessage(Message msg)
	{
		final boolean enable = (msg.arg1 == 1) ? (true) : (false);
		ImageButton imgButton = (ImageButton) findViewById(R.id.Button01);
		
		if(imgButton != null && PTZmode == 3)
		{
			imgButton.setEnabled(enable);
			if(enable)
			{
				imgButton.setImageResource(R.drawable.btn_ptz);
			}
			else
			{
				imgButton.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}
	
	@Override
	public void onPTZEnable(int nMon, boolean bEnable) {
		
		// Forwarded only in single view, for monitor 1, not maximized and in PTZ mode 3;
		// handlerptz delivers it to handlePTZMessage, which changes the button.
		if(division == 1 && nMon == 1 && !bMaximum && PTZmode == 3)
		{
			Message msg = handlerptz.obtainMessage();
			msg.arg1 = bEnable==true? 1:0;
			handlerptz.sendMessage(msg);
		}
	}
	
	@Override
	public synchronized void loginFail(JWebEyeParm curParam, int error) {
		
		if(curParam.category == 5)
		{
			// Drops the PTZ controller and signals Progresshandler before the failure message.
			layerPtzCtrl = null;
			Message m = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(m);
			
			// Fields are what as the fail code, arg1 as monNum, arg2 as channelNum; this branch
			// always reports code 3.
			Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}
		else
		{
			Message msg = connectionfailhandler.obtainMessage(error, curParam.monNum, curParam.channelNum, null);
			connectionfailhandler.sendMessage(msg);
		}

	}
	
	private Handler handlerPTZ1;
	
	
	@Override
	public synchronized void ptzDisconnect(int type)
	{
		
		// The stop message is sent only when a PTZ button was clicked; the flag is cleared either
		// way.
		if(ptzButtonClicked != 0){
			Thread ch = new Thread()
			{
				@Override
				public void run()
				{
					Message stopMsg = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(stopMsg);
				}
			};
			ch.start();
		}
		ptzButtonClicked = 0;
	}


	private void handlePTZStopMessage(Message msg)
	{
		Toast.makeText(getApplicationContext(), getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}

	private Handler handler;
	private Handler Progresshandler;
	private Handler connectionfailhandler;
		
	private boolean finish_toast;
	/**
	 * Cases that show a toast show at most one per activity through finish_toast, then finish the
	 * activity; cases that return forward what 7 to handler with the channel from arg2 and keep it
	 * open.
	 */
	private void handleFailMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;			
		case 2:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;		
		case 3:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;		
			}
			break;
		case 5:
		{
			Message error = Message.obtain(handler, 7, msg.arg2, 2);
			handler.sendMessage(error);
			return;
		}
		case 1000:
			if(!finish_toast)
			{
				if(Utility.this_pkname.equals("WG_KPS")){
					Toast.makeText(getApplicationContext(), getString(R.string.kps_socket_timeout), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.socket_timeout), Toast.LENGTH_LONG).show();
				}
				finish_toast = true;	
			}
			break;
		case 65537:
		case 69634:
		{
			Message progress_error = Message.obtain(handler, 7, msg.arg2, 3);
			handler.sendMessage(progress_error);
			return;
		}
		case 69635:
			if(!finish_toast)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
				finish_toast = true;				
			}

			break;
		default:
			Log.e("WebEye_ActMonitor", "Received Error : " + msg.arg1);
			
			if (Utility.this_pkname.equals("WG_KPS")){
				Message progress_error3 = Message.obtain(handler, 7, msg.arg2, 1);
				handler.sendMessage(progress_error3);
			}else{
				// arg1 carries monNum, used 1-based, so it must index within parms.
				setText("Received Fail", holder1, c1, parms[msg.arg1 - 1]);
			}
			return;
		}
		
		finish();
	}

    public void drawZoomMap(Canvas c1)
    {
    	if(!(dZoom_mode == 10))
    	{
    		int w_d = (int)(display_width / 100);
    		Paint paint = new Paint();
    		
    		paint.setAntiAlias(true);
            
            if(c1 != null)
            {
            	paint.setStyle(Paint.Style.STROKE);
                // 153 of 255 draws the overview at 60% opacity; setARGB below restores full alpha
                // for the frame.
                paint.setAlpha(153);
            }
            else
            {
                return;
            }

            // The overview is a quarter-size copy inset by 1% of display width; dst1 of 1080x720
            // with display width 1080 gives 270x180 at offset 10.
            Rect dr = new Rect(dst1.left + w_d, dst1.top + w_d, dst1.left + dst1.width()/4 + w_d, dst1.top + dst1.height()/4 + w_d);
            c1.drawBitmap(image, src1, dr, paint);
            paint.setARGB(255, 255, 0, 0);
            // The red frame maps the visible window into the overview; with src1 640 wide, img_x
            // 160 and img_width 320, it starts 67 px in and is 135 px wide.
            int l = (int) (dr.left + ((dr.width() * this.img_x) / src1.width()));
            int t =  (int) (dr.top + ((dr.height() * this.img_y) / src1.height()));
            int r =  (int) (l + (((dst1.width() * this.img_width) / src1.width()) / 4));
            int b =  (int) (t + (((dst1.height() * this.img_height) / src1.height()) / 4));
            	
            c1.drawRect((int)l, (int)t, (int)r, (int)b, paint);
            
            
    	}
    }
	
	private void drawL2oading(SurfaceHolder holder, Canvas c, JWebEyeParm parm)
	{
		WebEye.NSLog.d("WebEye_ActMonitor", "drawL2oading()");

		// A null or recycled loading bitmap draws nothing and leaves single_load unchanged.
		if(!(scaled_l2oading != null && !scaled_l2oading.isRecycled()))
		{
			return;
		}

		synchronized(scaled_l2oading)
		{
			setBitmap(scaled_l2oading, holder, c, parm);
			
			
			// Clearing single_load turns off zoom and pan handling in onTouchEvent.
			single_load = false;
		}

	}
}
