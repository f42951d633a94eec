package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ActPlayback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {
	private double img_x;
	private double img_y;
	private double img_width;
	private double img_height;
	private double display_width;
	private double display_height;
	private double x_pos;
	private double y_pos;
	private Bitmap scaled_l2oading;
	Canvas canvas;
	SurfaceHolder holder1;
	Rect src1=null;
	Rect dst1=null;
	private long startMSec;
	private JWebEyeParm parm=null;
	private Bitmap image=null;
	private int ori_cnt_channel =0;
	private int division = 4;
	private ActPlayback mypoint = this;
	private GestureDetector geustureScanner = null;
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private int dZoom_mode = 10;	// D/Zoom 상태변수 (10: 대기, 11: 드래그 이동, 12: 핀치 줌)
	private int dZoom_fling = 20;
	private double distance;
	private long img_time = 0;		// 타임라인
	public Calendar playback_time = Calendar.getInstance();	// 캡쳐된 시간
	private int layout_mode = -1;
	private LinearLayout singleTitleBar = null;
	private int use_hw_decoder = 0;
	ZoomableTextureView textureView1 = null;
	private boolean bOsd = true;
	private String mDivisionText = "";
	boolean isAudioOn = false;
	private ArrayList<String> email_file = new ArrayList<String>();
	private boolean single_load=false;
	private QuickAction menuRange;
	private TextView myTV;

	Display display = null;
	int play_mode = 35;

	private float startX = -1;
	private float startY = -1;
	
	private PlaybackNetCtrl MonCtrl;

	int nCheck = 0;

	final Handler connectionfailhandler;

	/**
	 * 터치 모션을 이용한 D/Zoom 처리
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//Release QuickAction
		if(menuRange != null && menuRange.IsShow())
			menuRange.close();

		// Taps and system gestures are used until a single image is loaded and D/Zoom is enabled.
		// After that the branch below handles drag and pinch.
		boolean do_not_continue = ! single_load || ! dZoom_useable;
		if(do_not_continue)
		{
			int action = event.getAction();

			if(action == MotionEvent.ACTION_DOWN)
			{
				startX = event.getX();
				startY = event.getY();
				startMSec = System.currentTimeMillis();
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				// A touch counts as a tap only when released within 5000 ms and moved less than 30
				// px on each axis.
				long diff = event.getEventTime()-event.getDownTime();	// 터치한 후 5초 이내일때만 유효

				// 터치한 후 움직임이 30이내 일때만 유효
				if(diff < 5000 && startX!=-1 && startY!=-1
						&& Math.abs(event.getX()-startX) < 30 && Math.abs(event.getY()-startY) < 30)
				{
					if(division == 1)	// 싱글모드인 경우에만 단축메뉴를 표시함
					{
						if(event.getX()>50 && event.getX()<((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() && event.getY()>singleTitleBar.getHeight()+50 && event.getY()<singleTitleBar.getHeight()+150)
						{
							if(img_time >= 0)
							{
								playback_time.setTimeInMillis(img_time);		// 캡쳐시간과 파일명의 시간을 일치시킴
								// An empty log shows a toast instead of opening the calendar.
								if(MonCtrl.monLog.size() == 0)
								{
									Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
								}
								else
								{
									// 하단 단축메뉴 공통
									int bar_nLeft = -1;
									int bar_nTop = -1;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	// 실제 화면 크기(getRealMetrics)는 JELLY_BEAN_MR1 이상에서만 구할 수 있음
									{
										DisplayMetrics dm = new DisplayMetrics();
										getWindowManager().getDefaultDisplay().getMetrics(dm);
										int dis_NSH = dm.heightPixels;
										int dis_NSW = dm.widthPixels;

										getWindowManager().getDefaultDisplay().getRealMetrics(dm);
										int dis_ESH = dm.heightPixels;
										int dis_ESW = dm.widthPixels;

										// 실제 화면과 창 크기가 다른 경우 단축메뉴 위치를 계산함
										if((dis_ESH!=dis_NSH) || (dis_ESW!=dis_NSW))
										{
											// Only the height differs, so the gap is treated as a
											// bar at the bottom. For example, real 1920 against
											// window 1794 gives top 1668 and moves left in by 63.
											if(dis_ESW-dis_NSW==0){
												bar_nTop = dis_NSH-(dis_ESH-dis_NSH);
												bar_nLeft = dis_NSW-(dis_ESH-dis_NSH)/2;
											}else{
												bar_nTop = dis_NSH-(dis_ESW-dis_NSW);
												bar_nLeft = dis_NSW-(dis_ESW-dis_NSW)/2;
											}
										}
									}
									nCheck = 0;
									gsCalendarDlg cal = new gsCalendarDlg(this, MonCtrl.monLog, bar_nLeft, bar_nTop);
			        				cal.setOnDismissListener(mypoint);
			        				cal.show();
								}
							}
						}
						else	// 싱글모드일 경우 타임바 외에 눌렸을 때 타이틀바가 보이도록 함
						{
							MaximumWindow( false );
						}
					}
					if(division == 4)
			        {
			        			// Maps a tap to a quadrant of the 2x2 layout. The right half adds
			        			// 1 and the bottom half adds 2, so channelNum 1 becomes 4 for a
			        			// bottom-right tap.
			        			int nWidth = display.getWidth();
			        			int nHeight = display.getHeight();
			        			int channelNum = parm.channelNum;
			        		
			        			if ( (nWidth/2)  < event.getX() )	channelNum++;
			        			if ( (nHeight/2)  < event.getY() )	channelNum += 2;
			        			
			        			// On win_dvr 2, a disabled channel is consumed here without
			        			// showing progress.
			        			if(parm.win_dvr==2 && !ChannelEnable(channelNum))	return true;
			        			ShowProgress(1);
			        }
					return true;
				}
			}
			return geustureScanner.onTouchEvent(event);
		}
		else
		{
			int action = event.getAction();
			if(action == MotionEvent.ACTION_POINTER_2_DOWN)
			{
				dZoom_mode = 12;	// 핀치 줌

				double x = event.getX(0) - event.getX(1);
				double y = event.getY(0) - event.getY(1);
				distance = Math.sqrt(x*x + y*y);
				x_pos = (event.getX(0) + event.getX(1))/2;		// 2개의 터치 포지션로 중앙 위치 구함
				y_pos = (event.getY(0) + event.getY(1))/2;
			}
			else if(action == MotionEvent.ACTION_POINTER_2_UP)
			{
				dZoom_mode = 10;

				if(image!= null)
				synchronized (image) {
					setBitmap(image, holder1, canvas, parm);
				}
			}
			else if(action == MotionEvent.ACTION_DOWN)
			{
				dZoom_mode = 11;	// 드래그 이동

				x_pos = event.getX();			// Touch될때 x,y 위치 저장, 이 위치에서 이동값을 구함.
				y_pos = event.getY();

				startX = event.getX();
				startY = event.getY();
				startMSec = System.currentTimeMillis();
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				// Drag and pinch apply only while src1 matches the bitmap size. Otherwise the zoom
				// coordinates would refer to a different image.
				if ( image!= null && src1!= null && (image.getWidth() == src1.width() && image.getHeight() == src1.height()))
				{
				synchronized (image) {

				switch(dZoom_mode)
				{
				case 12:
				{
					if(event.getPointerCount()>=2)	// 2개이상의 터치 포인터가 있는 경우
					{
						double x = event.getX(0) - event.getX(1);
						double y = event.getY(0) - event.getY(1);
						double new_distance = Math.sqrt(x*x + y*y);		// 2개의 터치된 포인터의 거리를 구함.

						if(new_distance > 50)
						{
	    	      		// The factor is relative to the previous move, not to the gesture start.
	    	      		// For example, with img_width 640 and factor 1.25 the visible width
	    	      		// becomes 512.
	    	      		double bitmap_zoome_factor = new_distance / distance;
	    	      		double new_X = img_width / bitmap_zoome_factor;
	    	      		double new_Y = img_height / bitmap_zoome_factor;

	    	      		if(new_X <= src1.width() && new_Y <= src1.height())
	    	      		{
	    	      			// Shifts the origin so the pinch midpoint stays over the same image
	    	      			// point. With the midpoint at half the display width and 640 shrinking
	    	      			// to 512, img_x grows by 64.
	    	      			img_x = img_x - (new_X - img_width)*x_pos/display_width;
	    	      			img_y = img_y - (new_Y - img_height)*y_pos/display_height;
	    	      			img_width = new_X;
	    	      			img_height = new_Y;
	    	      			is_zoomed = true;
	    	      		}
	    	      		else
	    	      		{
	    	      			// Zoom-Out 의 최대 한계 (원본크기)
	    	      			img_width = src1.width();
	    	      			img_height = src1.height();
	    	      			is_zoomed = false;
	    	      		}

		    	      	synchronized (image) {
		    	      	setBitmap(image, holder1, canvas, parm);
		    	      	}

						}

						// The baseline is updated even when the move was ignored for being under
						// 50 px, so each zoom step only uses the latest change in finger distance.
						distance = new_distance;	// D/Zoom 배율을 계속 계산하기 위해서

					}
				}
				break;
				case 11:
				{
					double x = event.getX();
					double y = event.getY();

					// Converts the screen drag into source pixels. With dst1 1080 wide and
					// img_width 320, a 108 px drag moves the view by 32 image pixels, opposite to
					// the finger.
					img_x = img_x - (x - x_pos)*img_width/dst1.width();
					img_y = img_y - (y - y_pos)*img_height/dst1.height();

	    	    	x_pos = x;
	    	    	y_pos = y;

					// Near full size, a drag does not redraw. The move is still recorded in img_x
					// and img_y.
					if( img_width >= 0.95 * src1.width() && img_height >= 0.95 * src1.height() )
	    	    	{
	    	    		// 거의 원본 크기이면 다시 그리지 않음
	    	    	}
					else 
					{
		    	    	synchronized (image) {
		    	    	setBitmap(image, holder1, canvas, parm);
		    	    	}
					}
				}
				break;
				}
				}
				}
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				long diff = event.getEventTime()-event.getDownTime();	// 터치한 후 5초 이내일때만 유효

				// 터치한 후 움직임이 30이내 일때만 유효
				if(diff < 5000 && startX!=-1 && startY!=-1
						&& Math.abs(event.getX()-startX) < 30 && Math.abs(event.getY()-startY) < 30)
				{
					// While zoom is active, the calendar tap area covers only the left half of the
					// screen, not the full width used above.
					if(event.getX()>50 && event.getX()<((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2 && event.getY()>singleTitleBar.getHeight()+50 && event.getY()<singleTitleBar.getHeight()+150)
					{
						if(img_time >= 0)
						{
							playback_time.setTimeInMillis(img_time);		// 캡쳐시간과 파일명의 시간을 일치시킴
							if(MonCtrl.monLog.size() == 0)
							{
								Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
							}
							else
							{
								// 하단 단축메뉴 공통
								int bar_nLeft = -1;
								int bar_nTop = -1;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	// 실제 화면 크기(getRealMetrics)는 JELLY_BEAN_MR1 이상에서만 구할 수 있음
								{
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int dis_NSH = dm.heightPixels;
									int dis_NSW = dm.widthPixels;

									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int dis_ESH = dm.heightPixels;
									int dis_ESW = dm.widthPixels;

									// 실제 화면과 창 크기가 다른 경우 단축메뉴 위치를 계산함
									if((dis_ESH!=dis_NSH) || (dis_ESW!=dis_NSW))
									{
										if(dis_ESW-dis_NSW==0){
											bar_nLeft = dis_NSW-(dis_ESH-dis_NSH)/2;
											bar_nTop = dis_NSH-(dis_ESH-dis_NSH);
										}else{
											bar_nLeft = dis_NSW-(dis_ESW-dis_NSW)/2;
											bar_nTop = dis_NSH-(dis_ESW-dis_NSW);
										}
									}
								}
								nCheck = 0;
								gsCalendarDlg cal = new gsCalendarDlg(this, MonCtrl.monLog, bar_nLeft, bar_nTop);
		        				cal.setOnDismissListener(mypoint);
		        				cal.show();
							}
						}
					}
					else	// 싱글모드일 경우 타임바 외에 눌렸을 때 타이틀바가 보이도록 함
					{
						MaximumWindow( false );
					}
				}

				if(src1 != null)
				{
					// 드래그로 이미지 끝에 닿은 경우 채널 이동 스와이프로 처리함
					if(dZoom_mode == 11 && (img_x <= 0 || img_x + img_width >= src1.width()))
					{
						dZoom_onFling(event);
					}
					else
					{
						dZoom_fling = 20;
						if(image != null)
						synchronized (image) {
							setBitmap(image, holder1, canvas, parm);
						}
					}
				}
				// Back to idle, so the mini-map stops drawing.
				dZoom_mode = 10;
			}
			return true;
		}
	}

	public void dZoomInit()
	{
		img_x = 0;
		img_y = 0;

		// 보여지는 이미지 영역
		setRect( parm );

		// setRect must have set src1 first. The view starts at the full source image.
		img_width = src1.width();
		img_height = src1.height();

		display_width = display.getWidth();
		display_height = display.getHeight();

		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
		Log.e("WebEye_ActPlayback", "dZoomInit ");
	}

	private Bitmap zoomed_image = null;

	public boolean dZoom_onFling(MotionEvent motionEvent) {

	Log.e("WebEye_ActPlayback", "dZoom_onFling " + motionEvent.toString());

	if(dZoom_useable && layout_mode != 31)
	{
	// Swipes change channel only when not zoomed. The method still returns true whenever D/Zoom is
	// usable and the layout is not 31.
	if(!is_zoomed)
	{
  		// Horizontal speed in pixels per second, measured from the stored ACTION_DOWN point and
  		// time. For example, 300 px covered in 500 ms gives 600.
  		float nVelo_X = (motionEvent.getX() - startX)*1000/(System.currentTimeMillis() - startMSec);

  		WebEye.NSLog.d("WebEye_ActPlayback", "zDoom_onFling " + nVelo_X);

		try {
			// A swipe with more than 250 px of vertical travel is not treated as a channel change.
			if (Math.abs(startY - motionEvent.getY()) > 250 ) { // Y 이동값이 250보다 크면 처리 하지 않고 나감
				return false;
		}

			// A left swipe of over 120 px at over 200 px/s goes to the next channel, and a right
			// swipe goes to the previous one. Audio and AI are stopped first.
			if( (startX - motionEvent.getX() > 120) && Math.abs(nVelo_X) > 200 ) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MonCtrl.sendVideoRequestBody( 0, false );
				MoveChannel( true );
				dZoom_fling = 20;
			}
			else if((motionEvent.getX() - startX > 120) && Math.abs(nVelo_X) > 200) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MonCtrl.sendVideoRequestBody( 0, false );
				MoveChannel( false );
				dZoom_fling = 20;
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActPlayback", "dZoom onFling Exception", e);
		}
	}
	return true;
	}
	return false;
	}

	public void MoveChannel(boolean bLeft){
		// Only this package clears the current picture and draws the no-video frame before
		// switching.
		if ( Utility.this_pkname.equals("WG_KPS"))
		{
			if ( use_hw_decoder == 0 ) {
				TextView textview = (TextView)findViewById(R.id.singleChannelText);
				textview.setText("");
				clearSurface(textureView1.getSurfaceTexture());
			}else clearImageView();
			singleDrawNovideo(1);
		}
		if( bLeft )
		{
			// Channels wrap within 1..ori_cnt_channel. With 16 channels, 16 goes to 1 and 1 goes
			// to 16.
			parm.channelNum++;

			if(parm.channelNum > ori_cnt_channel)
				parm.channelNum = parm.channelNum - ori_cnt_channel;
		} else {
			parm.channelNum--;

			if(parm.channelNum <= 0)
				parm.channelNum = ori_cnt_channel + parm.channelNum;
		}

		play_mode = 35;
		setLayout( 30 );
		String tmpStr = this.getString(R.string.Channel_)+parm.channelNum;
		myTV.setText(tmpStr);

		// The queue and text buffer are reset before startService, so the new channel does not
		// show leftover output.
		MonCtrl.preserveQueue(false);
		setText("", holder1, canvas, parm);			// 텍스트 버퍼 초기화
		MonCtrl.startService(parm, 0);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("WebEye_ActPlayback", "onFling ");

		try {
			/* 스와이프의 시작과 끝의 Y값이 250보다 큰 차이가 난다면, 올바른 사용자 동작이라 할 수 없습니다. */
			 if (Math.abs(e1.getY() - e2.getY()) > 250 ) {
				 return false;
			}

			if( (e1.getX() - e2.getX() > 120) && Math.abs(velocityX) > 200 ) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MoveChannel(true);
			}
			else if((e2.getX() - e1.getX() > 120) && Math.abs(velocityX) > 200) {
				if ( isAudioOn ){
	    			stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
	    		}
				setAiClose();
				MoveChannel(false);
			}

		} 
		catch (NullPointerException e) 
		{
		} 
		catch (IllegalArgumentException e) 
		{
		} 
		catch (Exception e) 
		{
			// Nothing
		}

		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void DisconnectAll(){
		
		// Disconnects only an open connection but drops the reference in any case.
		if ( MonCtrl != null ){
			if ( MonCtrl.isConnected )MonCtrl.onDisconnect();
			MonCtrl = null;
		}
	}

	private void DeleteEmailFile()
	{
		if(email_file.size() != 0)
		{
		 for(int k=0;k<email_file.size();k++)
		 {
			 File file = new File(email_file.get(k));
			 // The result of delete is ignored, and the list is cleared even if some files remain.
			 file.delete();
		 }
		 email_file.clear();
		}
	}

	@Override
	public synchronized void loginFail( JWebEyeParm param, int errorCode ) {
		Log.e("WebEye_ActPlayback", "Login Fail " + param.monNum + "("+ errorCode +")");

		// For category 5, an empty message clears progress and the handler receives code 3. Other
		// categories pass the real errorCode, with monNum as arg1.
		if ( param.category == 5 )
		{
			Message msg1 = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg1);
			Message msg = connectionfailhandler.obtainMessage(3, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}
		else{
			GetMonCtrl(param.monNum);

			//연결 실패 메세지 보냄;
			Message msg = connectionfailhandler.obtainMessage( errorCode, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		}

	}	

      public void drawZoomMap(Canvas c_canvas) {
    	  try{
			  // The mini-map is drawn only during a drag or pinch, not in idle mode 10.
			  if ( dZoom_mode == 10 ) return;
			  int nOffset = (int)(display_width/100);
          	final Paint p = new Paint();
          	p.setAntiAlias(true);

			if(c_canvas == null){
              	return;
}
          	p.setStyle(Paint.Style.STROKE);
          	p.setAlpha(153);		// 60% 불투명
			// The mini-map is a quarter of dst1, inset by 1% of the display width. For example,
			// 1080 px gives an inset of 10.
			Rect dst = new Rect(dst1.left+nOffset, dst1.top+nOffset,dst1.width()/4+dst1.left+nOffset, dst1.height()/4+dst1.top+nOffset);
			c_canvas.drawBitmap(image, src1, dst, p);
			p.setARGB(255, 255, 0, 0);
			// The red frame is the visible region scaled into the mini-map. Its size is img_width
			// over src1 width times the mini-map width.
			int l = (int)(dst.left + img_x*(dst.width())/src1.width());
			int t = (int)(dst.top + img_y*(dst.height())/src1.height());
			double r = (img_width*dst1.width())/src1.width();
			int v = 4;
			int b = (int)((img_height*dst1.height())/src1.height()/v);
			Rect new_dst = new Rect(l, t, (int)(r/v) + l, t+b);
			c_canvas.drawRect(new_dst, p);
    	  }catch(NullPointerException e){}
      }


  	private void drawL2oading(SurfaceHolder holder, Canvas canvas, JWebEyeParm parm)
	{
		WebEye.NSLog.d("WebEye_ActPlayback", "drawL2oading()");
		if(scaled_l2oading != null && !scaled_l2oading.isRecycled()){
			synchronized(scaled_l2oading){
				setBitmap(scaled_l2oading, holder, canvas, parm);
				// Drawing the loading frame turns D/Zoom touch handling off until a real image is
				// loaded again.
				single_load = false;
			}
		}
	}
  	
	private void getChannelName(int subdivision, int chNum){
		// chNum is 1-based. Zero or less returns without changing mDivisionText.
		int nCh =  chNum- 1;
		if ( nCh < 0 ) return;
		if ( subdivision < 0 ) return;

		try{
			if(Utility.aryChname.length > nCh && Utility.aryChname[nCh] != null)
			{
				// With OSD on, the text is the channel name or "Channel N" plus " / ". With OSD
				// off it is empty.
				if(bOsd)
				{
					mDivisionText = Utility.aryChname[nCh].toString() + " / ";
					if(Utility.aryChname[nCh].toString().equals(""))
						mDivisionText = mypoint.getString(R.string.Channel_)+chNum+" / ";
				}
				else
					mDivisionText = "";
			}
			else
			{
				// Without a name entry, the fallback has no trailing " / ".
				mDivisionText = mypoint.getString(R.string.Channel_)+chNum;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
