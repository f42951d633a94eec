package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;

// This file is an excerpt of a larger class. It holds the fields and the
// touch, zoom, menu and lifecycle handling used for playback of channels.
// Members used here, declared elsewhere in the class:
//   private void setLayout(int mode)
//   private void DisconnectAll()
//   public void startService()
//   public void stopService()
//   public void setBitmapSingle(Bitmap img, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parameter)
//   private void setAiClose()
//   private void setAiScroll(final int orientation)
//   private void startMonitorPage(int channel)
//   private void startSingleChannel_Conn()
//   public void startService(int indx, Surface surface)
//   private void changeTextureViewSize(int nOrientation)
//   private void audioOnCheck(final boolean bShowToast)
//   private static class VideoViewManager implements TextureView.SurfaceTextureListener
public class ChannelPickerB_Playback extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver
{
	private LayerPlaybackParser layerPlaybackCtrl;

	Dialog tempDialog;

	/**
	 * Static, so the chosen column count carries over to later instances of this activity.
	 */
	static int column_size = 2;

	int cnt_channel;
	ChannelPickerB_Playback mypoint = this;
	MyGridItemAdapter gia;
	GridView myGV;
	private int single_channel = 0;
	boolean bReconnect = true;

	private StreamInfo[] streams = null;
	private boolean single_load = false;
	private int[] signalFlag = null; 
	private int[] cannotUseFlag = null; 
	private int[] disabledFlag = null;
	private int[] channelNumber = null; 
	private boolean[] sensorStatus = null;

	private boolean bLandscape = false;

	private float startX;
	private float startY;

	/**
	 * Fills channelNumber[0..nCount-1] with consecutive numbers from nStart, so the array must
	 * hold at least nCount entries. Start 5 and count 3 give 5, 6, 7.
	 */
	private void SetChannelNumbers(int nStart, int nCount)
	{
		for(int i = 0, j = 0; i < nCount; i++, nStart++, j++)
		{
			channelNumber[j] = nStart;
		}
	}

	private QuickAction.OnActionItemClickListener menuStream_Clicked;

	private QuickAction menuStream;

	private void closeStreamMenu()
	{
		if (menuStream != null)
		{
			if (menuStream.IsShow())
			{
				menuStream.close();
			}
		}
	}

	/**
	 * Rebuilds the menu each time with ids 1 (high) and 2 (low). menuStream_Clicked is read now,
	 * so it must be set before this call.
	 */
	private void InitializeStreamMenu()
	{
		if (menuStream != null)
		{
			menuStream = null;
		}
		for(int i = 0; i < 2; i++)
		{
			String title = null;
			switch (i)
			{
			case 0:
				title = getString(R.string.Stream_high); break;
			case 1:
				title = getString(R.string.Stream_low); break;
			default:
				title = "UNKNOWN";
				break;
			}

			ActionItem actionItem = new ActionItem(i + 1, title, null);

			if(menuStream == null)
			{
				menuStream = new QuickAction(this, 1);
			}
			menuStream.addActionItem(actionItem);
		}
		if (menuStream != null)
		{
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
		}
	}

	public void MaximumWindow(boolean bForce)
	{
		if (PTZmode == 4) // PTZ Tracking mode
		{
			return;
		}
		// bForce always restores the normal layout. Otherwise each call flips bMaximum.
		// Software-decoded single channel uses layouts 30 and 33, everything else 40 and 34.
		if (bForce == true || bMaximum)
		{
			bMaximum = false;
			if (bUseHWDecode == false && single_channel == 1)
			{
				setLayout(30);
			}
			else
			{
				setLayout(40);
			}
		}
		else
		{
			bMaximum = true;
			if (bUseHWDecode == false && single_channel == 1)
			{
				setLayout(33);
			}
			else
			{
				setLayout(34);
			}
		}
	}

	public boolean onSingleChannelTouchEvent(MotionEvent event)
	{
		if (single_load == true && dZoom_useable == true)
		{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				dZoom_mode = 11;
				x_pos = event.getX();
				y_pos = event.getY();
				startX = (float)x_pos;
				startY = (float)y_pos;
				startMSec = System.currentTimeMillis();

				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (image != null && src != null)
				{
					synchronized (image)
					{
						// Zooming only works while the bitmap is the same size as src.
						if (image.getWidth() == src.width() && image.getHeight() == src.height())
						{
							// ONE FINGER
							if (dZoom_mode == 11)
							{
								double x = event.getX();
								double y = event.getY();
								// Converts the finger's screen delta to image pixels. A 100 px
								// drag on a 1000 px wide dst showing a 500 px crop moves the crop
								// by 50, opposite to the drag.
								double dx = (x - x_pos) * img_width / dst.width();
								img_x -= dx;
								double dy = (y - y_pos) * img_height / dst.height();
								img_y -= dy;
								x_pos = x;
								y_pos = y;

								// When the crop covers at least 95% of the source on both axes,
								// panning still shifts the origin but skips the redraw.
								if (img_width >= src.width() * 0.95 && img_height >= src.height() * 0.95)
								{
									return true;
								}
								synchronized (image) {
									if (single_channel == 1)
									{
										setBitmapSingle(image, holder, c, parm);
									}
								}
							}
							// PINCH
							else if (dZoom_mode == 12)
							{
								if (event.getPointerCount() >= 2)
								{
									double ddx = event.getX(0) - event.getX(1);
									double ddy = event.getY(0) - event.getY(1);
									double new_dist = Math.sqrt(ddx * ddx + ddy * ddy);
									// Spreads of 50 px or less change nothing. The distance below
									// is still updated so the next move compares against it.
									if (new_dist > 50)
									{
										// Shrinks the crop by the finger-spread ratio, so
										// spreading zooms in: fingers moving from 200 to 400 px
										// apart turn an 800-wide crop into 400.
										double new_w = img_width / (new_dist / distance);
										double new_h = img_height / (new_dist / distance);
										// A crop larger than the source snaps back to the full
										// frame and clears is_zoomed. The crop origin is left as
										// it was.
										if (new_w <= src.width() && new_h <= src.height())
										{
											// Moves the crop origin by the size change, weighted
											// by the pinch midpoint's place on screen, so that
											// point stays roughly still. A width drop of 100 with
											// the midpoint halfway across adds 50 to img_x.
											img_x -= (new_w - img_width) * x_pos / display_width;
											img_y -= (new_h - img_height) * y_pos / display_height;
											img_width = new_w;
											img_height = new_h;
											is_zoomed = true;
										}
										else
										{
											img_width = src.width();
											img_height = src.height();
											is_zoomed = false;
										}
										synchronized (image) {
											if (single_channel == 1)
											{
												setBitmapSingle(image, holder, c, parm);
											}
										}
									}
									distance = new_dist;
								}
							}
						}
					}
				}
				return true;
			}
			case MotionEvent.ACTION_UP: {
				// A tap is a release within 5000 ms of the press, with under 30 px of travel on
				// each axis. It toggles the maximized layout.
				if (event.getEventTime() - event.getDownTime() < 5000)
				{
					if (startX != -1 && startY != -1)
					{
						if (Math.abs(event.getX() - startX) < 30 && Math.abs(event.getY() - startY) < 30)
						{
							MaximumWindow(false);
						}
					}
				}
				if (src != null)
				{
					// a one-finger drag that reached an edge does not redraw
					if (dZoom_mode != 11 || !(img_x <= 0 || img_x + img_width >= src.width()))
					{
						dZoom_fling = 20;
						if (image != null)
						{
							synchronized (image) {
								if (single_channel == 1)
								{
									setBitmapSingle(image, holder, c, parm);
								}
							}
						}
					}
				}
				// Mode 11 (set on first touch) drives panning and mode 12 (set on second pointer)
				// drives pinching. Any other mode ignores moves.
				dZoom_mode = 10;
				return true;
			}
			case MotionEvent.ACTION_POINTER_2_DOWN: {
				dZoom_mode = 12;
				double ddx = event.getX(0) - event.getX(1);
				double ddy = event.getY(0) - event.getY(1);
				double new_dist = Math.sqrt(ddx * ddx + ddy * ddy);
				distance = new_dist;
				// The midpoint of the two fingers is the focal point for the pinch steps.
				x_pos = (event.getX(0) + event.getX(1)) / 2;
				y_pos = (event.getY(0) + event.getY(1)) / 2;
				return true;
			}
			case MotionEvent.ACTION_POINTER_2_UP: {
				dZoom_mode = 10;
				if (image != null)
				{
					synchronized (image) {
						if (single_channel == 1)
						{
							setBitmapSingle(image, holder, c, parm);
						}
					}
				}
				return true;
			}
			}
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startX = event.getX();
				startY = event.getY();
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(event.getEventTime() - event.getDownTime() < 5000)
				{
					if(startX != -1 && startY != -1)
					{
						if(Math.abs(event.getX() - startX) < 30 && Math.abs(event.getY() - startY) < 30)
						{
							MaximumWindow(false);
							return true;
						}
					}
				}
			}
			// Without zoom only a tap is consumed. Other events are returned unhandled.
			return false;
		}
		return true;
	}

	private void destroyArray()
	{
		if (streams != null) streams = null;
		if (signalFlag != null) signalFlag = null;
		if (cannotUseFlag != null) cannotUseFlag = null;
		if (disabledFlag != null) disabledFlag = null;
		if (channelNumber != null) channelNumber = null;
		if (sensorStatus != null) sensorStatus = null;
		if (videoView != null) videoView = null;

		if (hwVideoParentlayout != null) hwVideoParentlayout = null;
		if (hwVideoChText != null) hwVideoChText = null;
		if (hwVideoSpace != null) hwVideoSpace = null;
		if (hwVideoView != null) hwVideoView = null;
		if (hwVideolayout != null) hwVideolayout = null;
		if (hwVideoimageView != null) hwVideoimageView = null;
	}

	/**
	 * Each bitmap is recycled and nulled under its own lock so a drawing thread holding it
	 * finishes first. Exceptions are only printed so onDestroy always goes on.
	 */
	private void destroyBitmap()
	{
		try 
		{
			if (scaled_l2oading != null)
			{
				synchronized (scaled_l2oading)
				{
					if (scaled_l2oading != null)
					{
						synchronized (scaled_l2oading)
						{
							scaled_l2oading.recycle();
							scaled_l2oading = null;
						}
					}
				}
			}
			if (l2oading != null)
			{
				synchronized (l2oading)
				{
					if (l2oading != null)
					{
						synchronized (l2oading)
						{
							l2oading.recycle();
							l2oading = null;
						}
					}
				}
			}
			if (novideo_text != null)
			{
				synchronized (novideo_text)
				{
					if (novideo_text != null)
					{
						synchronized (novideo_text)
						{
							novideo_text.recycle();
							novideo_text = null;
						}
					}
				}
			}
			if (image != null)
			{
				synchronized (image)
				{
					if (image != null)
					{
						synchronized (image)
						{
							image.recycle();
							image = null;
						}
					}
				}
			}
			if (zoomed_image != null)
			{
				synchronized (zoomed_image)
				{
					if (zoomed_image != null)
					{
						synchronized (zoomed_image)
						{
							zoomed_image.recycle();
							zoomed_image = null;
						}
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// This is Tap menu ///////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "1 column");
		menu.add(0, 2, 0, "2 columns");
		menu.add(0, 3, 0, "3 columns");
		menu.add(0, 4, 0, "4 columns");
		menu.add(0, 5, 0, "refresh");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		// Stop rotation callbacks and the playback connection before the images and arrays they
		// may use are released.
		getContentResolver().unregisterContentObserver(rotationObserver);
		if (layerPlaybackCtrl != null)
		{					
			layerPlaybackCtrl.onDisconnect();
		}

		if (gia != null) {
			gia.destroyImages();
			gia = null;
		}

		destroyBitmap();
		destroyArray();
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// A fingerprint check sends the user to StartTabView, but resuming continues below
		// regardless.
		if (Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			Intent toRun = new Intent(mypoint, StartTabView.class);
			toRun.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity (toRun);
		}

		// With texture views the single-channel flag comes only from the channel count. The layout
		// indices restart at 0 before the service starts.
		if (bUseTextureView)
		{
			if (cnt_channel == 1)
			{
				single_channel = 1;
			}
			else
			{
				single_channel = 0;
			}
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			startService();
		}
		else
		{
			if (cnt_channel == 1)
			{
				if (changeChannelNum == 0)
				{
					startMonitorPage(1);
				}
				else
				{
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume1");
				}
			}
			else if (single_channel == 0)
			{
				bReconnect = true;
				startService();

				if (bUseTextureView == false)
				{
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);				
					Display d = wm.getDefaultDisplay();
					gia.setSize(column_size, d);
				}
			}
			else
			{				
				startSingleChannel_Conn();
				Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume2");
			}

			// Reapplies the current orientation so grid sizes and zoom layout match the screen
			// after resuming.
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}

	@Override
	protected void onUserLeaveHint() 
	{	
		Utility.saveParamToFile(this, parm);

		// Home Button Touch
		Log.d("WebEye_ActChannelPicker_PB", "Home Button Touch");

		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		try 
		{
			// Reconnection stays off while paused. onResume turns it back on in grid mode, and
			// refresh does too.
			bReconnect = false;
			DisconnectAll();

			if (image != null)
			{
				synchronized (image)
				{
					image.recycle();
					image = null;
				}
			}

			if (bUseHWDecode == false && single_channel == 1)
			{
				setAiClose();
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached even when cleanup throws, so the platform's pause always runs.
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();

		audioOnCheck(true);
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();

		breStart = true;
		Log.d("WebEye_ActChannelPicker_PB", "onRestart");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are consumed only for a software-decoded single channel. With no video, zoom is
		// skipped but the gesture detector still sees the event.
		if (bUseHWDecode == false)
		{
			if (single_channel == 1)
			{
				Log.d("WebEye_ActChannelPicker_PB", "==str=="+dZoom_Novideo);
				if (dZoom_Novideo == false)
					onSingleChannelTouchEvent(event);
				myGestDetector.onTouchEvent(event);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		bAiOrientationChange = true;
		setAiScroll(newConfig.orientation);
		// Play modes 35 and 42 get message 11 half a second after every configuration change.
		if (this.play_mode == 35 || this.play_mode == 42)
		{
			handler.obtainMessage().what = 11;
			handler.sendMessageDelayed(handler.obtainMessage(11), 500);
		}

		if (isCalenderOn == false)
		{
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActChannelPicker_PB", "onConfigurationChanged " + newConfig.orientation);

			if (bUseTextureView)
			{
				// Going from landscape back to portrait with texture views defers the resize to
				// message 18 after 300 ms instead of resizing now.
				if (bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					handler.sendMessageDelayed(handler.obtainMessage(18), 300);
					bLandscape = false;
				}
				else
				{
					changeTextureViewSize(newConfig.orientation);
				}
			}
			else
			{
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);				
				Display d = wm.getDefaultDisplay();

				gia.setSize(column_size, d);
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					bLandscape = true;
					gia.HeightFirst(true);
					gia.notifyDataSetChanged();
				}
				else
				{
					bLandscape = false;
					gia.HeightFirst(false);
					gia.notifyDataSetChanged();
				}
			}
		}
		else // Calender Event
		{
			// While the calendar dialog is open, rotation closes it and clicks btn5 again with
			// autoCalendarRefresh set, so it reopens for the new orientation.
			if (tempDialog != null)
			{
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}

			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int tmp = item.getItemId();
		// Ids 1 to 4 set the column count. Id 5 (refresh) restarts the service with reconnection
		// allowed.
		if(tmp < 5)
		{
			column_size = tmp;
			gia.setSize(column_size, d);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		}
		else
		{
			stopService();
			bReconnect = true;
			startService();
		}
		return super.onOptionsItemSelected(item);
	}

	private double img_x, img_y;
	private double img_width, img_height;
	private double display_width, display_height;
	private double x_pos;
	private double y_pos;
	private double distance;
	private long startMSec;
	Rect src, dst;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private boolean dZoom_Novideo;

	private Handler handler;

	private ImageButton btn5;
	private int changeChannelNum;
	private int PTZmode;
	private boolean bMaximum;
	private boolean breStart;
	private boolean bAiOrientationChange;
	boolean isCalenderOn;
	SurfaceHolder holder;
	int play_mode ;
	private Bitmap image, zoomed_image, l2oading, novideo_text, scaled_l2oading;
	Canvas c;
	JWebEyeParm parm;

	boolean autoCalendarRefresh;
	private GestureDetector myGestDetector;

	private VideoViewManager[] videoView;
	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;

	// TextureView
	private boolean bUseTextureView;
	private boolean bUseHWDecode;

	private ContentObserver rotationObserver;
}
