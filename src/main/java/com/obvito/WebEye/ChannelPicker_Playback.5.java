package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;

// Touch, zoom, menu, lifecycle and dialog handling of the playback channel picker screen.
public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener
		, SurfaceHolder.Callback, LifecycleEventObserver
{
	ChannelPicker_Playback mypoint =this;
	private PlaybackNetCtrl MonCtrl;
	SurfaceHolder holder;
	private int single_channel=0;
	int play_mode;
	private int changeChannelNum;
	private Handler handler;
	boolean bReconnect =true;
	private Bitmap image;
	private Bitmap zoomed_image;
	private boolean breStart;
	int cnt_channel;
	JWebEyeParm parm;
	MyGridItemAdapter gia;
	GridView myGV;
	Dialog tempDialog;
	private StreamInfo []streams = null;
	private boolean single_load = false;
	private double img_width;
	private double img_height;
	private double img_x;
	private double img_y;
	private double x_pos;
	private double y_pos;
	private double display_width;
	private double display_height;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap novideo_text;
	private int []signalFlag=null;
	private int []cannotUseFlag=null;
	private int []disabledFlag=null;
	private int []channelNumber=null;
	private boolean []sensorStatus=null;

	private long startMSec;
	private double distance;
	private boolean bLandscape = false;
	private float startX, startY;
	Canvas c;

	Rect src, dst;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private boolean dZoom_Novideo;
	private ImageButton btn5;

	private boolean bMaximum;

	private boolean bAiOrientationChange;
	private int PTZmode;
	private VideoViewManager videoView[];

	private FrameLayout hwVideoParentlayout[];
	private TextView hwVideoChText[];
	private TextView hwVideoSpace[];
	private TextureView hwVideoView[];
	private FrameLayout hwVideolayout[];
	private ImageView hwVideoimageView[];
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	boolean isCalenderOn;
	boolean autoCalendarRefresh;
	public Calendar playback_time;
	private QuickAction.OnActionItemClickListener menuStream_Clicked;
	private void closeStreamMenu()
	{
		if( menuStream != null) {
			if(menuStream.IsShow() == true)
				menuStream.close();
		}
	}
	/**
	 * Fills channelNumber with consecutive numbers. Example: (5, 3) gives 5, 6, 7 in slots 0 to 2.
	 * The array must hold at least nCount entries.
	 */
	private void SetChannelNumbers(int nStart, int nCount) {
		int nIndex = 0;
		for (int index = 0; index < nCount; index++)
		{
			channelNumber[nIndex] = nStart;
			nIndex++;
			nStart++;
		}
	}
	static int column_size =2;
	private QuickAction menuStream;
	/**
	 * Rebuilds the menu from scratch so the two entries are not added twice. Ids are 1 for high
	 * and 2 for low. The listener is read from menuStream_Clicked now, so it must be assigned
	 * before this runs.
	 */
	private void InitializeStreamMenu()
	{
		if( menuStream != null) {
			menuStream = null;
		}

		for (int index = 0; index < 2; index++)
		{
			String menuName;
			switch (index) {
				case 0:
					menuName = getString(R.string.Stream_high);
					break;
				case 1:
					menuName = getString(R.string.Stream_low);
					break;
				default:
					menuName = "UNKNOWN";
					break;
			}

			ActionItem menuStreamItem = new ActionItem(index + 1, menuName, null);
			if (menuStream == null) {
				menuStream = new QuickAction(this, 1);
			}

			menuStream.addActionItem(menuStreamItem);
		}

		if( menuStream != null) {
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
		}
	}
	// Toggles between the normal and the maximized layout.
	public void MaximumWindow(boolean bForce)
	{
		// Does nothing when PTZmode is 4. bForce always selects the normal layout.
		// Software-decoded single channel uses layouts 30 and 33; everything else uses 40 and 34.
		if(PTZmode==4) return;
		if( bForce || bMaximum)
		{
			bMaximum = false;
			if (!bUseHWDecode && (single_channel == 1))
				setLayout(30);
			else
				setLayout(40);
		}
		else
		{
			bMaximum = true;
			if (!bUseHWDecode && (single_channel == 1))
				setLayout(33);
			else
				setLayout(34);
		}
	}
	private android.view.GestureDetector myGestDetector;
	public boolean onSingleChannelTouchEvent(MotionEvent e)
	{
		// Drag and pinch only work after the single channel has loaded and digital zoom is usable;
		// this branch consumes every event. Otherwise only a tap is recognised.
		if((single_load == true) && dZoom_useable) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 11;
				x_pos = e.getX();
				y_pos = e.getY();

				startX = (float) x_pos;
				startY = (float) y_pos;

				startMSec = System.currentTimeMillis();
				break;

			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 12;
				// The finger spread and midpoint at the second touch become the reference for the
				// pinch.
				double xx = e.getX(0) - e.getX(1);
				double yy = e.getY(0) - e.getY(1);
				distance = Math.sqrt(xx * xx + yy * yy);

				x_pos = (e.getX(0) + e.getX(1)) / 2;
				y_pos = (e.getY(0) + e.getY(1)) / 2;
				break;

			case MotionEvent.ACTION_UP:
				if( e.getEventTime() - e.getDownTime() < 5000 ) {
					// A tap is a touch shorter than 5 s that stays within 30 px of its start; it
					// toggles the maximized layout. A start coordinate of -1 suppresses it.
					if( startX != -1 && startY != -1 && Math.abs(e.getX() - startX) < 30 && Math.abs(e.getY() - startY) < 30 ) {
						MaximumWindow(false);
					}
				}

				if (src != null) {
					// Redraws on lift after a pinch, or after a drag that left the view at or past
					// either horizontal edge of the bitmap.
					if (dZoom_mode != 11 || ((img_x <= 0) || (img_x + img_width >= src.width()))) {
						dZoom_fling = 20;
						if( image != null ) {
							  synchronized (image) {
								  if (single_channel == 1) {
									  setBitmapSingle(image, holder, c, parm);
								  }
							  }
						}
					}
				}
				dZoom_mode = 10;
				break;

			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10;
				if( image != null ) {
					synchronized (image) {
						if (single_channel == 1) {
							setBitmapSingle(image, holder, c, parm);
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (image != null && src != null) {
					  synchronized (image) {
						  // Moves are ignored unless src still matches the current bitmap size.
						  if ((image.getWidth() == src.width()) && (image.getHeight() == src.height())) {
							  switch (dZoom_mode) {
							  case 11: // Dragging
								  double x = e.getX();
								  double y = e.getY();
								  // Finger motion in screen pixels is scaled into bitmap pixels.
								  // Example: img_width 320 shown across a 640 px dst, a 10 px drag
								  // right lowers img_x by 5, so the picture follows the finger.
								  img_x -= (x - x_pos) * img_width / dst.width();
								  img_y -= (y - y_pos) * img_height / dst.height();
								  x_pos = x;
								  y_pos = y;

								  // Position is still tracked, but no redraw happens while the
								  // view shows at least 95% of the bitmap in both directions.
								  if ((img_width >= src.width() * 0.95) && (img_height >= src.height() * 0.95)) {
									  break;
								  }

								  synchronized (image) {
									  if (single_channel == 1) {
										  setBitmapSingle(image, holder, c, parm);
									  }
								  }
								  break;
							  case 12: // Zooming
								  if (e.getPointerCount() >= 2) {
									  double xx1 = e.getX(0) - e.getX(1);
									  double yy1 = e.getY(0) - e.getY(1);
									  double newDist = Math.sqrt(xx1 * xx1 + yy1 * yy1);
									  // Spreads of 50 px or less do not rescale, but distance is
									  // still updated below, so each ratio is measured against the
									  // latest move.
									  if (newDist > 50.0) {
										  // The visible source size is divided by the change in
										  // finger spread. Example: spread 100 to 200 with
										  // img_width 640 gives 320, a 2x zoom.
										  double new_img_width = img_width / (newDist / distance);
										  double new_img_height = img_height / (newDist / distance);

										  // The view never covers more than the whole bitmap;
										  // overshooting snaps to full size and clears is_zoomed.
										  if ((new_img_width > src.width()) || (new_img_height > src.height())) {
											  img_width = src.width();
											  img_height = src.height();
											  is_zoomed = false;
										  } else {
											  // Keeps the point under the pinch centre fixed by
											  // shifting the origin by the size change times the
											  // centre's share of the display. Example: width 640
											  // to 320 with x_pos at 3/4 of the display moves
											  // img_x right by 240.
											  img_x -= (new_img_width - img_width) * x_pos / display_width;
											  img_y -= (new_img_height - img_height) * y_pos / display_height;
											  img_width = new_img_width;
											  img_height = new_img_height;
											  is_zoomed = true;
										  }
										  synchronized (image) {
											  if (single_channel == 1) {
												  setBitmapSingle(image, holder, c, parm);
											  }
										  }
									  }
									  distance = newDist;
								  }
								  break;
							  }
						  }
					  }
				}
				break;
			}

			return true;
		}
		else {
			if( e.getAction() == MotionEvent.ACTION_DOWN) {
				startX = e.getX();
				startY = e.getY();
			}
			else if( e.getAction() == MotionEvent.ACTION_UP) {
				if( e.getEventTime() - e.getDownTime() < 5000 ) {
					if( startX != -1 && startY != -1 && Math.abs(e.getX() - startX) < 30 && Math.abs(e.getY() - startY) < 30 ) {
						MaximumWindow(false);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Only drops references; nothing is released here.
	 */
	private void destroyArray()
	{
		if(streams != null) {
			streams = null;
		}
		if(signalFlag != null) {
			signalFlag = null;
		}
		if(cannotUseFlag != null) {
			cannotUseFlag = null;
		}
		if(disabledFlag != null) {
			disabledFlag = null;
		}
		if(channelNumber != null) {
			channelNumber = null;
		}
		if(sensorStatus != null) {
			sensorStatus = null;
		}
		if (videoView != null) {
			videoView = null;
		}
		if (hwVideoParentlayout != null) {
			hwVideoParentlayout = null;
		}
		if (hwVideoChText != null) {
			hwVideoChText = null;
		}
		if (hwVideoSpace != null) {
			hwVideoSpace = null;
		}
		if (hwVideoView != null) {
			hwVideoView = null;
		}
		if (hwVideolayout != null) {
			hwVideolayout = null;
		}
		if (hwVideoimageView != null) {
			hwVideoimageView = null;
		}
	}

	/**
	 * Each bitmap is recycled and its field cleared, so later draws see null rather than a
	 * recycled bitmap. Exceptions are logged so teardown continues.
	 */
	private void destroyBitmap()
	{
		try {
			if(scaled_l2oading != null) {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null) {
						synchronized (scaled_l2oading) {
							scaled_l2oading.recycle();
							scaled_l2oading = null;
						}

					}
				}
			}
			if(l2oading != null) {
				synchronized (l2oading) {
					if (l2oading != null) {
						synchronized (l2oading) {
							l2oading.recycle();
							l2oading = null;
						}

					}
				}

			}

			if( novideo_text != null) {
				synchronized (novideo_text ) {
					if (novideo_text  != null) {
						synchronized (novideo_text ) {
							novideo_text.recycle();
							novideo_text = null;
						}

					}
				}
			}
			if( image != null) {
				synchronized (image) {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
						}

					}
				}
			}
			if(zoomed_image != null) {
				synchronized (zoomed_image) {
					if (zoomed_image != null) {
						synchronized (zoomed_image) {
							zoomed_image.recycle();
							zoomed_image = null;
						}

					}
				}
			}
		}catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 옵션 메뉴가 최초로 만들어 질 때 호출된다.
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, 1, 0, "1 column");
		menu.add(Menu.NONE, 2, 0, "2 columns");
		menu.add(Menu.NONE, 3, 0, "3 columns");
		menu.add(Menu.NONE, 4, 0, "4 columns");
		menu.add(Menu.NONE, 5, 0, "refresh");

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}

	private ContentObserver rotationObserver;
	@Override
	protected void onDestroy() {
		// Audio and the connection are stopped before bitmaps are recycled and arrays dropped.
		this.getContentResolver().unregisterContentObserver(rotationObserver);
		stopAudio();
		if (MonCtrl != null) MonCtrl.onDisconnect();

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
		// Fingerprint authentication opens StartTabView; this method still continues with
		// reconnection.
		if(Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			Intent intent = new Intent(mypoint, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
		}

		if(bUseTextureView)
		{
			// The texture-view path derives single mode from the channel count and resets the
			// layout indices before starting the service.
			if(cnt_channel==1)
				single_channel = 1;
			else
				single_channel = 0;

			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			startService();
		}
		else
		{
			if( cnt_channel== 1)
			{
				if(changeChannelNum==0)
				{
					startMonitorPage(1);
				}
				else
				{
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume1");
				}
			}
			else
			{
				if( single_channel == 0 )
				{
					bReconnect=true;
					startService();

					if( bUseTextureView == false  ) {
						Display display = getWindowManager().getDefaultDisplay();

						gia.setSize(column_size, display);
					}
				}
				else
				{
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume2");
				}
			}

			// Reapplies the current orientation so the layout matches the screen after resuming.
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}

	}


	@Override
	protected void onUserLeaveHint()
	{
		Utility.saveParamToFile(this, parm);
		Log.d("WebEye_ActChannelPicker_PB", "Home Button Touch");
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		try {
			// Reconnection is disabled before disconnecting. Every exception is caught so
			// super.onPause always runs.
			bReconnect=false;
			stopAudio();
			DisconnectAll();
			synchronized (image) {
				if (image != null) {
					synchronized (image) {
						image.recycle();
						image = null;
					}
				}
			}
			if(bUseHWDecode == false) {
				if (single_channel == 1)
					setAiClose();
			}
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		} catch (java.lang.RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();

	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();  // Always call the superclass method first
		breStart = true;
		Log.d("WebEye_ActChannelPicker_PB", "onRestart");
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Hardware decoding leaves touches unhandled. In single mode the gesture detector gets
		// every event, even when zoom is skipped for no video.
		if(bUseHWDecode)
			return false;

		if( single_channel == 1)
		{
			Log.d("WebEye_ActChannelPicker_PB","==str=="+dZoom_Novideo);
			if( dZoom_Novideo == false)
				onSingleChannelTouchEvent(e);
			myGestDetector.onTouchEvent(e);
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		bAiOrientationChange = true;
		this.setAiScroll(newConfig.orientation);

		// These play modes get a delayed refresh message
		if(play_mode == 35 || play_mode == 42)
		{
			handler.obtainMessage().what = 11;
			handler.sendMessageDelayed(handler.obtainMessage(11), 500);
		}
		// While the calendar is open, a rotation cancels it and reopens it through btn5, with
		// autoCalendarRefresh set.
		if (!isCalenderOn) {
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActChannelPicker_PB","onConfigurationChanged " +newConfig.orientation);

			if (bUseTextureView) {
				// Going from landscape to portrait defers the resize through message 18 after 300
				// ms. Any other change resizes at once.
				if (bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					handler.sendMessageDelayed(handler.obtainMessage(18), 300);
					bLandscape = false;
				}
				else {
					changeTextureViewSize(newConfig.orientation);
				}

			} else {
				Display display = getWindowManager().getDefaultDisplay();
				gia.setSize(column_size, display);

				// Checks the orientation of the screen
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					bLandscape = true;
					gia.HeightFirst(true);
					gia.notifyDataSetChanged();

				} else {
					bLandscape = false;
					gia.HeightFirst(false);
					gia.notifyDataSetChanged();

				}
			}
		} else {
			if ( tempDialog != null) {
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}
			super.onConfigurationChanged(newConfig);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Display display = getWindowManager().getDefaultDisplay();

		int itemId = item.getItemId();
		// Ids 1 to 4 set the column count; column_size is static and is kept across instances. Any
		// other id restarts the service with reconnection on.
		if (itemId <= 4) {
			column_size = itemId;
			gia.setSize(itemId, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		} else {
			stopService();
			bReconnect=true;
			startService();
		}

		return super.onOptionsItemSelected(item);
	}


	private DatePickerDialog.OnDateSetListener mDateSetListener;

	private TimePickerDialog.OnTimeSetListener mTimeSetListener;

	int nCheck;
	@Override
	protected Dialog onCreateDialog(int id) {
		switch( id ) {
			case 0:			//logtype
				return new AlertDialog.Builder(mypoint)
						.setItems(R.array.logtype, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int which)
							{

								// For win_dvr 2 the second log type is refused, and so is the
								// first for the listed magicNum pairs. Otherwise the chosen
								// entry's text is passed as add_action.
								if(parm.win_dvr == 2 && which ==1) {
									Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
									return;
								}

								else if(parm.win_dvr == 2 && which == 0)
								{
									if( parm.magicNum != null && parm.magicNum[2] == 0x103D && parm.magicNum[3] == 0xe8){
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									}
									else if( parm.magicNum != null && parm.magicNum[2] == 0x1040 && parm.magicNum[3] == 0xeb){
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									}
								}

								String tempstr[] = getResources().getStringArray(R.array.logtype);

								Intent d_intent = new Intent(mypoint,ActPlaybackLog.class);
								d_intent.putExtra("add_ip", parm.address);
								d_intent.putExtra("add_port", Integer.toString(parm.port));
								d_intent.putExtra("add_id", parm.username);
								d_intent.putExtra("add_pw", parm.password);
								d_intent.putExtra("win_dvr", parm.win_dvr);
								d_intent.putExtra("serial", parm.serial);
								d_intent.putExtra("add_action", tempstr[which]);
								d_intent.putExtra("bssluse", parm.bSSL);

								d_intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
								startActivity(d_intent);


								}
						})
						 .create();
			case 1:			//date
				// Calendar months are 0-based, as DatePickerDialog expects.
				DatePickerDialog dpDialog =  new DatePickerDialog(this, mDateSetListener,
						playback_time.get(Calendar.YEAR),
						playback_time.get(Calendar.MONTH),
						playback_time.get(Calendar.DATE));

				dpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancel, the negative button and Back (key code 4) all set nCheck to 1.
						// removeDialog makes the next showing rebuild from the current
						// playback_time.
						nCheck=1;
						removeDialog(1);
					}
				});
				dpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								nCheck=1;
								removeDialog(1);
							}
						});

				dpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if( keyCode == 4 ) {
							nCheck=1;
						}
						// Returning false lets the dialog still handle the key itself.
						return false;
					}
				});
				return dpDialog;
			case 2:			//time
				TimePickerDialog tpDialog =  new TimePickerDialog(this, mTimeSetListener,
						playback_time.get(Calendar.HOUR_OF_DAY),
						playback_time.get(Calendar.MINUTE),
						false);

				tpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						nCheck=1;
						removeDialog(2);
					}
				});
				tpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								nCheck=1;
								removeDialog(2);
							}
						});

				tpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if( keyCode == 4 ) {
							nCheck=1;
						}
						return false;
					}
				});
				return tpDialog;
		}
		return null;
	}
}
