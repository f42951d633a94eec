package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface,
		SurfaceHolder.Callback, LifecycleEventObserver
{
	int touch_down_channel = 0;
	public int service_channel = 0;
	public int single_channel = 0;
	static int column_size = 2;
	int cnt_channel;
	MyGridItemAdapter gia;
	private StreamInfo streams[] = null;
	SurfaceView	imageView;
	SurfaceHolder holder;
	Canvas c;
	JWebEyeParm parm;
	private boolean single_load = false;
	private int[] channelNumber = null;
	private boolean bLandscape = false;
	private float startX, startY;
	private Bitmap displayimage;
	// image zooming
	private double img_x, img_y, img_width, img_height;
	private double x_pos, y_pos;	// touch points
	private double distance;
	private double display_width, display_height;
	private int current_channel_number;
	private long startMSec;
	Rect src;
	Rect dst;
	Rect rcVideo;
	private int statusBarHeight;
	private Point ptTouch;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private boolean dZoom_Novideo;
	private LinearLayout tableJoystick;
	private LinearLayout singleHeaderBar;
	private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	public LayerPtzParser layerPtzCtrl;
	private int PTZmode;
	private boolean bMaximum;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	private boolean bAiOrientationChange;
	private Handler handler;

	private GestureDetector myGestDetector;
	private QuickAction menu1, menu4, menu9;
	private QuickAction menuStream, menuDivision;
	private QuickAction.OnActionItemClickListener menu1_Clicked;
	private QuickAction.OnActionItemClickListener menu4_Clicked;
	private QuickAction.OnActionItemClickListener menu9_Clicked;
	private QuickAction.OnActionItemClickListener menuStream_Clicked;

	private void closeStreamMenu()
	{
		if(menuStream != null)
		{
			if(menuStream.IsShow())
				menuStream.close();
		}
	}

	private void closeDivisionMenu()
	{
		if(menuDivision != null)
		{
			if(menuDivision.IsShow())
				menuDivision.close();
		}
	}

	/**
	 * channelNumber must hold at least channel_size entries. They are filled with consecutive
	 * numbers from start_ch_index.
	 */
	private void SetChannelNumbers(int start_ch_index, int channel_size)
	{
		int i;
		for(i=0; i<channel_size; i++)
			channelNumber[i] = start_ch_index + i;
	}

	private void InitializeDivisionMenu()
	{
		int nCount = cnt_channel;
		// These are rounded-up page counts. For example, 10 channels give 3 pages of 4 and 2 pages
		// of 9, labelled from "A".
		int nLine4 = (cnt_channel % 4 == 0) ? (cnt_channel / 4) : (cnt_channel / 4 + 1);
		int nLine9 = (cnt_channel % 9 == 0) ? (cnt_channel / 9) : (cnt_channel / 9 + 1);

		int i;

		for(i=0; i<nCount; i++)
		{
			String str = String.format("CH %d", i + 1);
				ActionItem action = new ActionItem(i + 1, str, null);

				// Menus are created inside the loops, so cnt_channel must be at least 1 before the
				// listeners are set. Once created, a menu is reused and later calls append to it.
				if (menu1 == null)
					menu1 = new QuickAction(this, 1);
				
				menu1.addActionItem(action);
		}

		menu1.setOnActionItemClickListener(menu1_Clicked);

		for(i=0; i<nLine4; i++)
		{
			String str = String.format("4 %s", Character.toString((char)(0x41 + i)));
				ActionItem action = new ActionItem(i + 1, str, null);
			
				if (menu4 == null)
					menu4 = new QuickAction(this, 1);
				
				menu4.addActionItem(action);
		}

		menu4.setOnActionItemClickListener(menu4_Clicked);

		for(i=0; i<nLine9; i++)
		{
			String str = String.format("9 %s", Character.toString((char)(0x41 + i)));
				ActionItem action = new ActionItem(i + 1, str, null);
			
				if (menu9 == null)
					menu9 = new QuickAction(this, 1);
				
				menu9.addActionItem(action);
		}

		menu9.setOnActionItemClickListener(menu9_Clicked);
	}

	private void InitializeStreamMenu()
	{
		// The stream menu is rebuilt from scratch each time. With no streams it stays null, hence
		// the check before setting the listener.
		if(menuStream != null)
			menuStream = null;

		int nSize = streams.length;
		// At most three streams are listed, labelled by index: high, low, then JPEG.
		int nCount = (nSize > 3) ? 3 : streams.length;
		int i;

		for(i=0; i<nCount; i++)
		{
			String str = "UNKNOWN";

			switch(i)
			{
			case 0:
				str = getString(R.string.Stream_high);
				break;

			case 1:
				str = getString(R.string.Stream_low);
				break;

			case 2:
				str = "JPEG";
				break;
			}

			ActionItem action = new ActionItem(i + 1, str, null);

			if(menuStream == null)
				menuStream = new QuickAction(this, 1);

			menuStream.addActionItem(action);
		}

		if(menuStream != null)
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
	}

public void MaximumWindow(boolean bForce)
	{
		// In PTZ mode 4 in landscape, each call toggles the header and joystick bars, and bForce
		// always hides them. Portrait always shows them.
		if (PTZmode == 4)
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (bForce == true || bMaximum == true)
				{
					bMaximum = false;
					singleHeaderBar.setVisibility(View.GONE);
					tableJoystick.setVisibility(View.GONE);
				}
				else
				{
					bMaximum = true;
					singleHeaderBar.setVisibility(View.VISIBLE);
					tableJoystick.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				bMaximum = false;
				singleHeaderBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (bForce == true || bMaximum == true)
			{
				bMaximum = false;
				setLayout(30);
			}
			else
			{
				bMaximum = true;
				setLayout(33);
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		int touch_channel;

		// With hardware decoding the touch is not consumed here.
		if(bUseHWDecode == true)
			return false;

		if(service_channel == 1)
		{
			if(Controller.current_channel_count == 1)
			{
				/* single channel */
				onSingleChannelTouchEvent(event);
				myGestDetector.onTouchEvent(event);
				return true;
			}

			switch(action)
			{
			case MotionEvent.ACTION_DOWN:
				if(dst != null)
				{
					// dst is relative to imageView. Adding the view's top and the status bar
					// height puts it in the coordinates of the touch event.
					rcVideo = new Rect(dst.left, dst.top + imageView.getTop() + statusBarHeight, dst.right, dst.bottom + imageView.getTop() + statusBarHeight);

					if(rcVideo.contains((int)event.getX(), (int)event.getY()) == true)
					{
						touch_channel = getTouchedChannelNumber((int)event.getX(), (int)event.getY());

						if(touch_channel > 0)
						{
							touch_down_channel = touch_channel;
							// Only the first down point of a gesture is kept. It is cleared on
							// release.
							if(ptTouch == null)
							{
								ptTouch = new Point();
								ptTouch.x = (int)event.getX();
								ptTouch.y = (int)event.getY();
							}
						}
					}
				}

				break;

			case MotionEvent.ACTION_MOVE:
				if((ptTouch != null))
				{
					// A move of more than 50 px on either axis cancels the pending channel
					// selection.
					if(Math.abs(event.getY() - (float)ptTouch.y) > 50 || Math.abs(event.getX() - (float)ptTouch.x) > 50)
					{
						touch_down_channel = 0;
					}
				}

				break;

			case MotionEvent.ACTION_UP:
				if(dst != null)
				{
					rcVideo = new Rect(dst.left, dst.top + imageView.getTop() + statusBarHeight, dst.right, dst.bottom + imageView.getTop() + statusBarHeight);

					if(rcVideo.contains((int)event.getX(), (int)event.getY()) == true)
					{
						touch_channel = getTouchedChannelNumber((int)event.getX(), (int)event.getY());

						// A channel opens only when the press and the release land on the same
						// channel.
						if(touch_channel > 0 && touch_down_channel == touch_channel)
						{
							startMonitorPage(touch_channel);
							touch_down_channel = 0;
						}
					}
				}

				if(ptTouch != null)
					ptTouch = null;

				break;
			}

			myGestDetector.onTouchEvent(event);
			return true;
		}
		else if(single_channel == 1)
		{

			Log.d("WebEye_ActChannelPicker_B", "==str==" + dZoom_Novideo);

			if (dZoom_Novideo == false) {
				/* single channel */
				onSingleChannelTouchEvent(event);
			}
			myGestDetector.onTouchEvent(event);
			return true;

		}
		return false;
	}

	public boolean onSingleChannelTouchEvent(MotionEvent event)
	{
		if(single_load == true && dZoom_useable == true)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Mode 11 is a one-finger drag, 12 is a pinch and 10 is idle.
				dZoom_mode = 11;
				x_pos = event.getX();
				y_pos = event.getY();
				startX = (float) x_pos;
				startY = (float) y_pos;
				startMSec = System.currentTimeMillis();

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// ---for make single click event---
				if(event.getEventTime() - event.getDownTime() < 5000 &&
					startX != (float)-1 && startY != (float)-1 && Math.abs((float)event.getX()-startX) < 30 &&
					Math.abs((float)event.getY()-startY) < 30 )
				{
					MaximumWindow(false);
				}

				if (src != null)
				{
					// On release the frame is redrawn unless a drag ended with the window fully
					// inside the source width.
					if (dZoom_mode != 11 || (img_x > 0 && img_x + img_width < src.width()))
					{
						dZoom_fling = 20;
						if(displayimage != null)
						{
							synchronized (displayimage)
							{
								if (service_channel == 1)
									setBitmap(displayimage, holder, c, parm);
								else if (single_channel == 1)
									setBitmapSingle(displayimage, holder, c, parm);
							}
						}
					}
				}

				Log.d("WebEye_ActChannelPicker_B", "Fling State : " + dZoom_fling);
				dZoom_mode = 10;

			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(displayimage != null)
				{
					if (src != null)
					{
						synchronized (displayimage)
						{
							// A frame whose size differs from src does not match the stored
							// window, so the move is ignored.
							if (displayimage.getWidth() != src.width()
									|| displayimage.getHeight() != src.height())
								return true;

							if (dZoom_mode == 11)
							{
								double xx = event.getX();
								double yy = event.getY();
								// Finger movement is converted to image pixels by the current
								// scale img_width / dst.width(). For example, with a 640 px window
								// drawn 1280 px wide, a 100 px drag moves img_x by 50. Subtracting
								// makes the image follow the finger.
								img_x -= (xx - x_pos) * img_width / dst.width();
								img_y -= (yy - y_pos) * img_height / dst.height();
								x_pos = xx;
								y_pos = yy;

								// While the window covers at least 95% of the source on both axes,
								// panning updates the offsets but does not redraw.
								if (img_width >= src.width() * 0.95 && img_height >= src.height() * 0.95)
								{
									return true;
								}

								if(service_channel == 1)
									setBitmap(displayimage, holder, c, parm);
								else if(single_channel == 1)
									setBitmapSingle(displayimage, holder, c, parm);
							}
							else if (dZoom_mode == 12)
							{
								// Both pointers are read below, so a pinch step needs two pointers
								// down.
								if (event.getPointerCount() < 2)
								{
									return true;
								}

								double xx = event.getX(0) - event.getX(1);
								double yy = event.getY(0) - event.getY(1);
								double subdistance = Math.sqrt(xx * xx
										+ yy * yy);
								// Spreads of 50 px or less are not applied as a zoom step.
								if (subdistance > 50)
								{
									// The new window size is the old one scaled by old spread over
									// new spread. For example, img_width 800 with the spread
									// growing from 200 to 400 px gives 400, a 2x zoom in.
									double newimg_width = img_width / (subdistance / distance);
									double newimg_height = img_height / (subdistance / distance);
									if (newimg_width <= src.width() && newimg_height <= src.height())
									{
										// This shifts the window so the point under the pinch
										// midpoint stays in place. For example, shrinking by 400
										// px with the midpoint at 25% of display_width moves img_x
										// right by 100.
										img_x -= (newimg_width - img_width)
												* x_pos / display_width;
										img_y -= (newimg_height - img_height)
												* y_pos / display_height;
										img_width = newimg_width;
										img_height = newimg_height;
										is_zoomed = true;
									}
									else
									{
										// Zooming out past the whole frame clamps to the full
										// source size and clears is_zoomed.
										img_width = src.width();
										img_height = src.height();
										is_zoomed = false;
									}

									synchronized (displayimage)
									{
										if(service_channel == 1)
											setBitmap(displayimage, holder, c, parm);
										else if(single_channel == 1)
											setBitmapSingle(displayimage, holder, c, parm);
									}
								}
								// The spread is stored even when the step was ignored, so each
								// step's ratio is taken against the latest spread.
								distance = subdistance;
							}
						}
					}
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)	// second finger down
			{
				dZoom_mode = 12;
				double xx = event.getX(0) - event.getX(1);
				double yy = event.getY(0) - event.getY(1);
				distance = Math.sqrt(xx * xx + yy * yy);

				x_pos = (event.getX(0) + event.getX(1)) / 2.0f;
				y_pos = (event.getY(0) + event.getY(1)) / 2.0f;

			}
			else if (event.getAction() == MotionEvent.ACTION_POINTER_2_UP)	// second finger up
			{
				dZoom_mode = 10;
				if(displayimage != null)
				{
					synchronized (displayimage)
					{
						if(service_channel == 1)
							setBitmap(displayimage, holder, c, parm);
						else if(single_channel == 1)
							setBitmapSingle(displayimage, holder, c, parm);
					}
				}
			}

			return true;
		}
		else
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startX = (float) event.getX();
				startY = (float) event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{

				if(event.getEventTime() - event.getDownTime() < 5000 &&
						startX != (float)-1 && startY != (float)-1 && Math.abs((float)event.getX()-startX) < 30 &&
						Math.abs((float)event.getY()-startY) < 30 )
				 {
						 MaximumWindow(false);
						 return true;
				 }
			}
		}

		return false;
	}

	private int getTouchedChannelNumber(int X, int Y)
	{
		int channel_width;
		int i, j;

		if(Controller.current_channel_count == 1)
			return current_channel_number;
		else
		{
			// an 8 channel layout is drawn on a 3x3 grid
			int channel_count = Controller.current_channel_count;
			if(channel_count == 8)
				channel_count = 9;
			channel_width = (int)Math.sqrt(channel_count == 0 ? 1 : channel_count);
		}

		// Integer division can leave a strip at the right and bottom. Touches there match no cell
		// and return -1.
		int item_width = rcVideo.width() / channel_width;
		int item_height = rcVideo.height() / channel_width;
		int item_left, item_right;
		int item_top, item_bottom;

		for(i=0; i<channel_width; i++)
		{
			item_top = rcVideo.top + item_height * i;
			item_bottom = rcVideo.top + item_height * (i + 1);

			for(j=0; j<channel_width; j++)
			{
				item_left = rcVideo.left + item_width * j;
				item_right = rcVideo.left + item_width * (j + 1);

				Rect rect = new Rect(item_left, item_top, item_right, item_bottom);
				if(rect.contains(X, Y) == true)
					return channelNumber[i*channel_width + j];
			}
		}

		return -1;
	}

	/**
	 * nChannel is a zero-based cell index in the same grid. The grid is relative to dst without
	 * the screen offsets, and Controller.current_channel_count must be non-zero here.
	 */
	private Rect getChannelRect(int nChannel)
	{
		int channel_width;
		channel_width = (int)Math.sqrt(Controller.current_channel_count == 8 ? 9 : Controller.current_channel_count);
		Rect rc = new Rect(dst.left, dst.top, dst.right, dst.bottom);

		int w = rc.width() / channel_width;
		int h = rc.height() / channel_width;
		int line = nChannel / channel_width;
		int pos = nChannel % channel_width;

		int y1 = rc.top + h * line;
		int y2 = rc.top + h * (line + 1);

		int x1 = rc.left + w * pos;
		int x2 = rc.left + w * (pos + 1);

		return new Rect(x1, y1, x2, y2);
	}

	/**
	 * The source is fit into imageView with its aspect ratio kept and centred. For example, a
	 * 1920x1080 source in a 1080x1920 view gives 1080x607 with sy = 656.
	 */
	private Rect getSingleChannelRect()
	{
		int src_W, src_H, dst_W, dst_H, w, h, sx, sy;

		src_W = parm.getSrc_width();
		src_H = parm.getSrc_height();

		dst_W = imageView.getWidth();
		dst_H = (int)((double)dst_W / (double)src_W * (double)src_H);


		// If the view is too short for the full width, the height is fitted instead and the image
		// is centred horizontally.
		if(dst_H > imageView.getHeight())
		{
			dst_H = imageView.getHeight();
			dst_W = (int)((double)dst_H / (double)src_H * (double)src_W);
		}

		sx = 0;
		sy = 0;

		if(dst_W == imageView.getWidth())
		{
			sx = 0;
			sy = (imageView.getHeight() - dst_H) / 2;
		}
		else if(dst_H == imageView.getHeight())
		{
			sx = (imageView.getWidth() - dst_W) / 2;
			sy = 0;
		}

		w = dst_W;
		h = dst_H;

		return new Rect(sx, sy, sx + w, sy + h);
	}

	private int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		// Returns 0 when the platform has no status bar height resource.
		if (resourceId > 0)
			result = getResources().getDimensionPixelSize(resourceId);

		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.v("WebEye_ActChannelPicker_B", "surfaceChanged  ");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker_B", "surfaceCreated  ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker_B", "surfaceDestroyed  ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		bAiOrientationChange = true;
		setAiScroll(newConfig.orientation);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			btn1.setAdjustViewBounds(false);
			btn2.setAdjustViewBounds(false);
			btn3.setAdjustViewBounds(false);
			btn4.setAdjustViewBounds(false);
			btn5.setAdjustViewBounds(false);
			btn6.setAdjustViewBounds(false);
			btn7.setAdjustViewBounds(false);
			btn8.setAdjustViewBounds(false);
			btn9.setAdjustViewBounds(false);
		}
		else
		{
			if(Utility.this_pkname.equals("WG_SMART"))
			{
				btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				btn1.setAdjustViewBounds(false);
			}
			else btn1.setAdjustViewBounds(true);

			btn2.setAdjustViewBounds(true);
			btn3.setAdjustViewBounds(true);
			btn4.setAdjustViewBounds(true);
			btn5.setAdjustViewBounds(true);
			btn6.setAdjustViewBounds(true);
			btn7.setAdjustViewBounds(true);
			btn8.setAdjustViewBounds(true);
			btn9.setAdjustViewBounds(true);
		}

		// In portrait the joystick is shown only for PTZ controls that are not special.
		if(PTZmode == 4 && layerPtzCtrl != null)
		{
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (layerPtzCtrl.specialPTZ == true)
				{
					showPTZTextControl(true, layerPtzCtrl.modelName, newConfig.orientation);
					specialPTZUiset(true);
				}
				else
					showPTZTextControl(false, layerPtzCtrl.modelName, newConfig.orientation);
				bMaximum = true;
			}
			else
			{
				showPTZTextControl(false, layerPtzCtrl.modelName, newConfig.orientation);
				bMaximum = false;
				singleHeaderBar.setVisibility(View.VISIBLE);
				if (layerPtzCtrl.specialPTZ == false) {
					tableJoystick.setVisibility(View.VISIBLE);
				}
				else {
					if(Utility.this_pkname.equals("WG_SMART"))
					{
						btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						btn1.setAdjustViewBounds(false);
					}
					specialPTZUiset(false);
				}
			}
		}

		if(service_channel == 0)
		{
			if(bUseTextureView == true)
			{
				// Returning from landscape to portrait with a texture view defers the resize by
				// 300 ms through the handler.
				if(bLandscape == true && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					handler.sendMessageDelayed(handler.obtainMessage(18), 300);
					bLandscape = false;
				}
				else
					changeTextureViewSize(newConfig.orientation);
			}
			else
			{
				WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();

				gia.setSize(column_size, display);
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					gia.HeightFirst(true);
					gia.notifyDataSetChanged();
				}
				else
				{
					gia.HeightFirst(false);
					gia.notifyDataSetChanged();
				}
			}

			if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && bMaximum == false)
				singleHeaderBar.setVisibility(View.VISIBLE);
		}
		else
		{
			if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && bMaximum == false)
				singleHeaderBar.setVisibility(View.VISIBLE);
		}

		// A zoomed view is reinitialised because the display size it was computed against has
		// changed.
		if(is_zoomed == true)
			dZoomInit();

		super.onConfigurationChanged(newConfig);
	}


}
