package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

public class ActMonitor extends Activity
	implements MonitorInterface, OnGestureListener, Callback, LifecycleEventObserver
{
	SurfaceView imageView1;
	SurfaceHolder holder1;
	Canvas c1;
	
	/**
	 * This flag is static, so it is shared by all instances; while it is set, setBitmap skips
	 * digital zoom.
	 */
	private static boolean progressing = false;
	private JWebEyeParm[] parms = null;
	
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap zoomed_image;

	private Bitmap image;
	
	private MonitorNetCtrl_Audio myAudio;
	private MonitorNetCtrl_Mic myMic;
	
	private ActMonitor mypoint;
	private String mDivisionText; // OSD text 
	private ImageView imgview_single;
	private LinearLayout singleTitleBar;
	private ImageButton btn3;
	private ImageButton btn5;
	private boolean single_load;
	private boolean finish_toast;
	private int mic_check;
	private int audio_check;
	private int division;
	private PTZNetCtrl PTZCtrl = null;

	private int PTZmode;
	private int ptzButtonClicked;
	private boolean bOsd;
	private boolean bMaximum;
	private Handler handlerptz;
	private Handler handler;
	private Handler handlerPTZ1;
	private Handler connectionfailhandler;
	private Handler Progresshandler;
	private boolean dZoom_useable;
	
	private int channel_enable;
	private int layout_mode;
	private double display_width;
	private boolean is_zoomed;		// 전체화면에서 확대 중 여부 판단 
	private int dZoom_mode;
	private double img_x, img_y, img_width, img_height;

	/**
	 * Index 1-4 matches JWebEyeParm.monNum; each rect stays null until setRect has run for that
	 * monitor.
	 */
	Rect src1 = null;
	Rect src2 = null;
	Rect src3 = null;
	Rect src4 = null;
	Rect dst1 = null;
	Rect dst2 = null;
	Rect dst3 = null;
	Rect dst4 = null;
	
	@Override
	public void onPTZEnable(int monNum, boolean enbl) {
		// The PTZ button state is only forwarded for monitor 1 in single view, not maximized, with
		// PTZmode 3; arg1 is 1 for enabled and 0 for disabled.
		if(division == 1) {
			if(monNum == 1 && !bMaximum) {
				if(PTZmode == 3) {
					Message msg = handlerptz.obtainMessage();
					msg.arg1 = enbl == true ? 1 : 0;
					handlerptz.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public synchronized void loginFail(JWebEyeParm param, int retc) {
		if(param.category == 5) {
			PTZCtrl = null;
			Message msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg);
			
			// The category 5 connection is reported as code 3 with arg2 = -1, because it has no
			// channel number to pass on.
			msg = connectionfailhandler.obtainMessage(3, param.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		} else {
			GetMonCtrl(param.monNum);
			// what = retc picks the case in handleFailMessage; arg1 = monNum and arg2 = channelNum
			// are read back from there.
			Message msg = connectionfailhandler.obtainMessage(retc, param.monNum, param.channelNum, null);
			connectionfailhandler.sendMessage(msg);
		}
	}

	@Override
	public synchronized void ptzDisconnect(int nMon) {
		// Only one handlerPTZ1 message is posted per click, because the counter is cleared right
		// after, so repeated disconnects stay silent until a new click.
		if(ptzButtonClicked != 0) {
			new Thread() {
				@Override
				public void run() {
					Message msg = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(msg);
				}
			}.start();
		}
		ptzButtonClicked = 0;
	}

	private void handlePTZStopMessage(Message msg) {
		final Context context = getApplicationContext();
		Toast.makeText(context, getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}
	
	private void handleFailMessage(Message msg) {
		switch(msg.what) {
		case 2:
			// finish_toast lets only the first failure toast appear when several monitors fail
			// together; every case that breaks still reaches finish().
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 1000:
			// 응답이 없을때...
			if(!finish_toast) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					Toast.makeText(getApplicationContext(), getString(R.string.kps_socket_timeout), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.socket_timeout), Toast.LENGTH_LONG).show();
				}
				finish_toast = true;
			}
			break;
		case 69635:
			// 서버에 접속 시도하려 했지만 이미 가득 찬 상태
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 1:
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 3: 
			if(!finish_toast) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				finish_toast = true;
			}
			break;
		case 5:
			// For 5, 65537 and 69634 the failure is passed on as message 7 with arg1 = channel
			// number and arg2 = 2 or 3, and the activity stays open instead of reaching finish().
			Message newmsg = Message.obtain(handler, 7, msg.arg2, 2);
			handler.sendMessage(newmsg);
			return;
		case 65537: 
			newmsg = Message.obtain(handler, 7, msg.arg2, 3);
			handler.sendMessage(newmsg);
			return;
		case 69634:
			newmsg = Message.obtain(handler, 7, msg.arg2, 3);
			handler.sendMessage(newmsg);
			return;
		default:
			Log.e("WebEye_ActMonitor", "Received Error : " + msg.arg1);
			if (Utility.this_pkname.equals("WG_KPS")) {
				newmsg = Message.obtain(handler, 7, msg.arg2, 1);
				handler.sendMessage(newmsg);
			} else {
				// arg1 carries the 1-based monitor number that loginFail stores there, so parms is
				// indexed from 0 with monNum - 1.
				setText("Received Fail", holder1, c1, parms[msg.arg1 - 1]); // 에러 메시지 서피스뷰에 띄우기
			}
			return;
		}
		finish();
	}

	/***************************************************
	 *  Function : drawZoomMap
	 *  Description : 전체화면 + 디지털 줌, 디지털 줌 맵 표시
	 **************************************************/
	public void drawZoomMap(Canvas c) {
		if(dZoom_mode == 10) {
			return;	
		}
		
		int left = (int) (display_width/100);
		int top = (int) (display_width/100);
		Paint p4 = new Paint();
		p4.setAntiAlias(true);
		if(c == null) return;
		
		p4.setStyle(Paint.Style.STROKE);
        p4.setAlpha(153);
        // The mini map is a quarter of dst1, offset by 1% of display_width, e.g. 1080 gives a 10
        // px margin; it always uses monitor 1's rects.
        Rect rt = new Rect(dst1.left+left, dst1.top+top, dst1.left+left+(dst1.width()/4), dst1.top+top+(dst1.height()/4));
		c.drawBitmap(image, src1, rt, p4);
        // setARGB replaces the 153 alpha, so the viewport outline is drawn fully opaque while the
        // map bitmap stays translucent.
        p4.setARGB(255, 255, 0, 0);
        double div = 4;
        // The red rectangle marks the zoom window, scaled from source pixels down to the map's
        // size.
        c.drawRect(new Rect((int)(rt.left+ (img_x*rt.width()/src1.width())), (int)(rt.top+ (img_y*rt.height()/src1.height())), (int)(rt.left+(int)(img_x*rt.width()/src1.width())+(img_width*dst1.width()/src1.width())/div), (int)(rt.top+ (int)(img_y*rt.height()/src1.height())+(img_height*dst1.height()/src1.height())/div)), p4);
	}
	
	
	private void drawL2oading(SurfaceHolder holder, Canvas c, JWebEyeParm param) {
		WebEye.NSLog.d("WebEye_ActMonitor", "drawL2oading()");
		if(scaled_l2oading != null) {
			if(!scaled_l2oading.isRecycled()) {
				// This locks on the same bitmap object as RefreshRect.
				synchronized (scaled_l2oading) {
					setBitmap(scaled_l2oading, holder, c, param);
					single_load = false;
				}
			}
		}
	}
	
	/***********************************************
	 * <Define> public setBitmap
	 * <Description> Bitmap값을 받아서 SurfaceView에 그려줌
	 ***********************************************/
	public void setBitmap(Bitmap image, SurfaceHolder holder, Canvas c, JWebEyeParm param) {
        try { 
        	if(image == null) { 
        		return; 
        	}
        	if(image.isRecycled()) {
        		return;
        	}
			if(Utility.this_pkname.equals("WG_KPS")) {
				if(imgview_single != null) {
					if(imgview_single.getVisibility() == View.VISIBLE) {
						imgview_single.setVisibility(View.GONE);
					}
				}
			}
			Rect temp_src = null;
			Rect temp_dst = null;
			switch(param.monNum) {
			case 1:
				temp_src = src1;
				temp_dst = dst1;
				break;
			case 2:
				temp_src = src2;
				temp_dst = dst2;
				break;
			case 3:
				temp_src = src3;
				temp_dst = dst3;
				break;
			case 4:
				temp_src = src4;
				temp_dst = dst4;
				break;
			}
			
			// With no stored rects the frame is dropped, and only the layout is computed for the
			// next call.
			if(temp_src == null || temp_dst == null) {
				// recalculate src and dst
				setRect(param);
				return;
			} else {
				// The rects are recomputed only when both width and height differ from the stored
				// destination; a change in only one dimension keeps the old layout.
				if(imageView1.getWidth() != temp_dst.width() && imageView1.getHeight() != temp_dst.height()) {
					// 화면크기가 이전과 다르면 다시 계산 
					setRect(param);
		        }
			}
	
			c = holder.lockCanvas();
			if(c == null)  return;
		
			getChannelName(0, param.channelNum);
			
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			switch(dm.densityDpi) {
			case 480: //XXH
				textPaint.setTextSize(35.0f);
				break;
			case 320: //XH
				textPaint.setTextSize(25.0f);
				break;
			case 240: //H
				textPaint.setTextSize(20.0f);
				break;
			case 160: //M
				textPaint.setTextSize(15.0f);
				break;
			case 120: //L
				textPaint.setTextSize(10.0f);
				break;
			default:
				textPaint.setTextSize(40.0f);
				break;
			}
			
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setStyle(Style.FILL);
			
			
			// 전체화면 + 디지털 줌 기능
			if(dZoom_useable==true && is_zoomed==true && !progressing)  {
				// 디지털 줌 
				if((img_width < temp_src.width()/4) || (img_height < temp_src.height()/4))  {
					img_width = temp_src.width()/4;
					img_height = temp_src.height()/4;
				}
				if(img_x < 0) img_x = 0;
				if(img_y < 0) img_y = 0;
				if((img_x + img_width) > (double)(image.getWidth()))  {
					img_x = (double)(image.getWidth()) - img_width;
				}
				if((img_y + img_height) > (double)(image.getHeight()))  {
					img_y = (double)(image.getHeight()) - img_height;
				}
				// Still negative after clamping means the window is larger than the frame; the
				// locked canvas must still be posted before returning.
				if(img_x < 0 || img_y < 0) {
					WebEye.NSLog.e("WebEye_ActMonitor", "Image Zoom In/Out Failed~!!!");
	        		holder.unlockCanvasAndPost(c); 
	        		return; 
				}
				if(zoomed_image != null) {
					zoomed_image.recycle();
					zoomed_image = null;
				}
				try
				{
					zoomed_image =  Bitmap.createBitmap(image, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
				}
				catch(Exception e)
				{
					WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
					zoomed_image = null;
				}
				if(zoomed_image != null)
				{
					Rect sr = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
					c.drawColor(Color.BLACK);
					c.drawBitmap(zoomed_image, sr, temp_dst, null);
					c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, textPaint);
					drawZoomMap(c);
					holder.unlockCanvasAndPost(c);
					// The cropped bitmap is recycled right after posting, so each zoomed frame
					// allocates a new one.
					zoomed_image.recycle();
					zoomed_image = null;
					return;
				}
				else
				{
					WebEye.NSLog.e("WebEye_ActMonitor", "Error : Zoomed Image is null");		
				}
			}
			else {
				// A frame whose size differs from the source rect in both dimensions is not drawn;
				// the rects are rebuilt from its size for later frames.
				if(image.getWidth()!=temp_src.width() && image.getHeight()!=temp_src.height()) {
					// 기존의 get과 화면의 크기가 다르면 return시킨다!! 
					holder.unlockCanvasAndPost(c);
					RefreshRect(image.getWidth(), image.getHeight());
					return;
				}
			}
			int rect_width = image.getWidth();
			int rect_height = image.getHeight();
			c.drawColor(Color.BLACK);
			try {
				// Only one dimension differs here, so the shared source rect is changed in place
				// to the frame size.
				if(temp_src.width() != rect_width || temp_src.height() != rect_height) {
					temp_src.right = rect_width;
					temp_src.bottom = rect_height;
				}
				c.drawBitmap(image, temp_src, temp_dst, null);
				c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, textPaint);
			} catch(Exception e) {
				Log.e("WebEye_ActMonitor", "creating bitmap image failed", e);
			}
			
			holder.unlockCanvasAndPost(c);
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
	}
	

	public void setText(String s, SurfaceHolder holder, Canvas c, JWebEyeParm param) {
		Rect temp_src = null;
		Rect temp_dst = null;
		switch(param.monNum) {
		case 1:
			temp_src = src1;
			temp_dst = dst1;
			// Only monitor 1 clears single_load when text replaces its image.
			single_load = false;
			break;
		case 2:
			temp_src = src2;
			temp_dst = dst2;
			break;
		case 3:
			temp_src = src3;
			temp_dst = dst3;
			break;
		case 4:
			temp_src = src4;
			temp_dst = dst4;
			break;
		}

		if(temp_src == null || temp_dst == null) {
			setRect(param);	//recalculate src and dst
			return;
		} else {
			if(imageView1.getWidth() != temp_dst.width() && imageView1.getHeight() != temp_dst.height()) {
				setRect(param);
	        }
		}
		
		c = holder.lockCanvas();
		if(c == null) {
			return;
		}
		c.drawColor(Color.BLACK);
		Paint p = new Paint();   
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setTextSize(40);
        
        // This local value shadows the field and is taken from the tens digit of layout_mode: 3
        // centres the text, 4 draws it at (30, 30), and other values post only a black canvas.
        int division = layout_mode / 10;
        int strWidth;
        int strHeight;
        
        switch(division) {
        case 3: 
        	strHeight = (int)Math.ceil(p.getTextSize());
        	strWidth = (int)Math.ceil(p.measureText(s));
        	
        	c.drawText(s, imageView1.getLeft()+(imageView1.getWidth()-strWidth)/2, imageView1.getTop()+strHeight+(imageView1.getHeight()-strHeight)/2, p);
        	holder.unlockCanvasAndPost(c);
        	break;
        case 4:
        	c.drawText(s, 30, 30, p);
        	holder.unlockCanvasAndPost(c);
        	break;
        default:
        	holder.unlockCanvasAndPost(c);
        }
	}
	

	/***********************************************
	 * <Define> private getChannelName(int state, int channel)
	 * <Description> 채널명을 OSD 텍스트로 설정
	 ***********************************************/
	private void getChannelName(int state, int channel) {
		// channel is 1-based; 0 or less leaves mDivisionText unchanged, as does any exception
		// caught below.
		if(channel -1 < 0) return; 
		if(state < 0) return;
		try {
			
			// A null name falls back to "Channel" plus the number even with OSD off; an empty name
			// falls back only when OSD is on.
			if(Utility.aryChname[channel - 1] != null && Utility.aryChname.length > channel-1) {
				if(bOsd == true) {
					mDivisionText = Utility.aryChname[channel-1].toString();
					if(Utility.aryChname[channel-1].toString().equals("")) {
						mDivisionText = mypoint.getString(R.string.Channel_) + channel;
					}
				} else {
					mDivisionText = "";
				}
			} else {
				mDivisionText = mypoint.getString(R.string.Channel_) + channel;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void RefreshRect(int img_width,int img_height) {
		if(imageView1.getWidth() == 0)	return;
		int tmp_src_width = 0;
		int tmp_src_height = 0;
		int tmp_dst_width = 0;
		int tmp_dst_height = 0;
		int dst_x = 0;
		int dst_y = 0;
		
		tmp_src_width= img_width;
		tmp_src_height = img_height;
		
		// Very wide frames get a doubled height and portrait frames a doubled width, e.g. 704x240
		// becomes 704x480.
		if(img_width > 2 * img_height) tmp_src_height = 2 * img_height;
		else if(img_width < img_height) tmp_src_width = img_width * 2;
		
		if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
 			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = imageView1.getHeight();
		} else {
			tmp_dst_width = imageView1.getWidth();
			// In portrait the frame fits the view width, e.g. a 1080x1920 view with a 704x480
			// source gives 736 px height and a 592 px top margin; landscape stretches it to the
			// full view.
			tmp_dst_height = (int)((double)imageView1.getWidth() / (double)tmp_src_width * (double)tmp_src_height);
			
			if(tmp_dst_height > imageView1.getHeight()) {
				tmp_dst_height = imageView1.getHeight();
				tmp_dst_width = (int)((double)imageView1.getHeight() / (double)tmp_src_height * (double)tmp_src_width);
			}
		}
		
		if(tmp_dst_width == imageView1.getWidth()) {
			dst_y = (imageView1.getHeight() - tmp_dst_height) / 2;
		} else if(tmp_dst_height == imageView1.getHeight()) {
			dst_x = (imageView1.getWidth() - tmp_dst_width) / 2;
		}
		
		Rect tmp_src_rect = new Rect(0, 0, tmp_src_width, tmp_src_height);
		Rect tmp_dst_rect = new Rect(dst_x, dst_y, dst_x + tmp_dst_width, dst_y + tmp_dst_height);

		// Only monitor 1's rects are replaced here.
		src1 = tmp_src_rect;
		dst1 = tmp_dst_rect;
		
		try {	
			if( (scaled_l2oading != null)
				&& !scaled_l2oading.isRecycled() )
			{
				synchronized( scaled_l2oading )			
				{			
					// 동기화 블록 안에서 scaled_l2oading을 다시 검사한다.
					if( (scaled_l2oading != null)
					&& !scaled_l2oading.isRecycled() )
					{
						// bitmap width, height와 변경된 크기 사양과 맞으면 생성할 필요가 없지. (화면회전)
						if( (scaled_l2oading.getWidth() == tmp_src_width)
							&& (scaled_l2oading.getHeight() == tmp_src_height) )
						{
						}
					}
				}
			}
			else {
				// The loading bitmap is made at a fixed 320x240 whatever the view size; an
				// existing one is kept.
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch(Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
	}
	
	public void setRect(JWebEyeParm param) {
        Log.w("WebEye_ActMonitor", "set Rect " + param.monNum);

		int tmp_src_width = 0;
		int tmp_src_height = 0;
		int tmp_dst_width = 0;
		int tmp_dst_height = 0;
		int dst_x = 0;
		int dst_y = 0;
		
		tmp_src_width = param.getSrc_width();
		tmp_src_height = param.getSrc_height();
		// A view without a width yet stores no rects, so setBitmap keeps dropping frames until
		// layout has run.
		if(imageView1.getWidth() == 0) return;
		
		int resolution = param.getResolution();
		// Resolution 3 or 7 with an empty or "HALF" name doubles the source height, so half-height
		// frames are shown at full aspect.
		if( resolution == 3 || resolution == 7 )
		{
			// resolution_name이 없거나 HALF이면 높이를 2배로
			if( (param.resolution_name.length() == 0)
				|| param.resolution_name.equals("HALF") )
			{
				tmp_src_height *= 2;
			}
		}
		
		if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
 			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = imageView1.getHeight();
		} else {
			tmp_dst_width = imageView1.getWidth();
			tmp_dst_height = (int)((double)imageView1.getWidth() / (double)tmp_src_width * (double)tmp_src_height);
			
			if(tmp_dst_height > imageView1.getHeight()) {
				tmp_dst_height = imageView1.getHeight();
				tmp_dst_width = (int)((double)imageView1.getHeight() / (double)tmp_src_height * (double)tmp_src_width);
			}
		}
		
		if(tmp_dst_width == imageView1.getWidth()) {
			dst_y = (imageView1.getHeight() - tmp_dst_height) / 2;
		} else if(tmp_dst_height == imageView1.getHeight()) {
			dst_x = (imageView1.getWidth() - tmp_dst_width) / 2;
		}
		
		Rect tmp_src_rect = new Rect(0, 0, tmp_src_width, tmp_src_height);
		Rect tmp_dst_rect = new Rect(dst_x, dst_y, dst_x + tmp_dst_width, dst_y + tmp_dst_height);
		
		switch(param.monNum) {
		case 1:
			src1 = tmp_src_rect;
			dst1 = tmp_dst_rect;
			break;
		case 2:
			src2 = tmp_src_rect;
			dst2 = tmp_dst_rect;
			break;
		case 3:
			src3 = tmp_src_rect;
			dst3 = tmp_dst_rect;
			break;
		case 4:
			src4 = tmp_src_rect;
			dst4 = tmp_dst_rect;
			break;
		}

		try {
			// scaled_l2oading이 null이거나 recycle된 경우에만 새로 생성
			if( (scaled_l2oading == null) 
				|| scaled_l2oading.isRecycled() )
			{
				Log.e("WebEye_ActMonitor", "when the memory allocaion fails width=" + tmp_src_width + ", height = " + tmp_src_height);
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch(Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
	}
	
	private boolean ChannelEnable(int channeleNum)
	{
		// channeleNum is 1-based: channel 1 reads bit 0, e.g. channel_enable 0b0101 enables
		// channels 1 and 3.
		int mask = 1 << (channeleNum-1);
		
		int enable = 0;
		enable = channel_enable & mask;
		enable = enable >>> (channeleNum-1);
		if(enable == 1) {
			return true;
		}
		
		return false;
	}
	
	public void ptzReset() {
		ptzDisconnect(0);
	}
	
	private void audioOnCheck(boolean bIsShowToast) {
		// This only acts while audio_check is 1; afterwards myAudio is null and the button shows
		// the off icon.
		if(audio_check == 1) {
			if(myAudio != null) {
				myAudio.stopService();
				audio_check = 0;
			} else {
				Log.e("WebEye_ActMonitor", "audio is null");
			}
			
			myAudio.myAudioPlayer.Stop();
			myAudio.onDisconnect();
			myAudio = null;
			btn5.setImageResource(R.drawable.btn_sound_off);
			if(bIsShowToast) {
				Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void micOnCheck(boolean bIsShowToast) {
		// This only acts while mic_check is 1; afterwards myMic is null and the button shows the
		// off icon.
		if(mic_check == 1) {
			if(myMic != null) {	
				myMic.stopService();			
				mic_check = 0;
			} 
			myMic.onDisconnect();
			myMic = null;
			btn3.setImageResource(R.drawable.btn_mic_off);
			if(bIsShowToast) {
				Toast.makeText(getApplicationContext(), R.string.mic_stop, Toast.LENGTH_SHORT).show();
			}
		}
	}	
}
