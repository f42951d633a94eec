package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;

/**
 * Single-channel live view. It receives decoded frames and AI data through MonitorInterface and
 * holds one LayerLiveParser per 1-based monitor number in layerliveCtrl.
 */
public class ChannelPickerB_Single extends Activity implements SurfaceHolder.Callback,MonitorInterface, DiscoveryInterface, GestureDetector.OnGestureListener, LifecycleEventObserver {

	SurfaceHolder holder1;
	SurfaceHolder holder2;
	SurfaceHolder holder3;
	SurfaceHolder holder4;
	private Bitmap image;
	private byte[] displayAiData = null;
	Canvas canvas1,canvas2,canvas3,canvas4;
	private double display_width, display_height;
	private boolean bUseAi = false;
	private boolean bMaximum;
	private static long progress_show_time = 0;
	private LayerLiveParser[] layerliveCtrl;
	private static boolean progressing = false;
	Rect dst1 = null;
	private JWebEyeParm[] parms = null;
	private int use_hw_decoder; // hw decoder use flag
	private int cnt_channel;
	private ChannelPickerB_Single mypoint;
	private Dialog mDialog;
	private int PTZmode;
	private int division;
	String mDivText;
	private boolean[] MonNums;


	// Text
	TextView divText;
	TextView myTV;

	private Handler handler;
	private Handler connectionfailhandler; // Connection failed message

	// Layout(ui)
	private LinearLayout tableJoystick = null;
	private LinearLayout singleTitleBar;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayDetect aiBindingBoxView;
	private AiOverlayScroll aiOverlay_scroll = null;
	private QuickAction menuAI;
	private Button btnAi;
	private int maxScrollX = 0;
	private boolean bAiOrientationChange = false;

	// Video
	ZoomableTextureView textureView1;
	private boolean is_zoomed; // is Zooming ?
	private Handler Progresshandler;

	/**
	 * Called once per decoded frame. With the hardware decoder the bitmap is kept and message 1 is
	 * posted. Otherwise only status message 7 is posted.
	 */
	@Override
	public void displayImage(Bitmap img, boolean running, int ch, boolean bNoSignal, byte[] aiData, long current_time, long current_timezone, boolean current_dstnow, int width, int height) {

		setAiData(aiData);

		Log.e("WebEye_ActMonitor", "Display Image : Action Monitor  ch "+ch + " bNoSignal " + bNoSignal);

		// ch is 1-based, and the timer takes a 0-based index.
		singleChannelTaskTimer((int)ch-1, true, null, null, null);

		if (use_hw_decoder != 0) {
			try {
				Message m = handler.obtainMessage();
				// Frames from any channel other than parms[0] are not stored. The message still
				// goes out with what left at its default.
				if (running == true
						&& ch == parms[0].channelNum) {
					if (img == null) {
						m.what = 3; // no signal
					} else if (img.getWidth() > img.getHeight() * 2) {
						if (image == null) {
							image = Bitmap.createScaledBitmap(img,
									img.getWidth(),
									img.getHeight() * 2, false);
						} else {
							// The old bitmap is locked while it is recycled and replaced, so
							// readers that lock on it never see a recycled bitmap.
							synchronized (image) {
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img,
										img.getWidth(),
										img.getHeight() * 2, false);

							}
						}
						m.what = 1;
					} else {
						if (image != null) {
							synchronized (image) {
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else {
							image = Bitmap.createBitmap(img);
						}
						m.what = 1;
					}
				}


				// If image ends up as the caller's own bitmap, it is replaced by a copy.
				if (img != null && image.equals(img) == true) {
					image = img.copy(Bitmap.Config.RGB_565, true);
				}

				m.arg1 = 1; // show image

				// arg2 is 1 only when the stream is not running. A missing frame alone is reported
				// through what = 3.
				if (running == false)
					m.arg2 = 1; // no signal
				else
					m.arg2 = 0;

				handler.sendMessage(m);


			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
			}
		}
		else {
			if (Utility.this_pkname.equals("WG_MARTEYE")) {
				runOnUiThread(new Thread(new Runnable(){
					@Override
					public void run() {
						settimeText(current_time); // current time display
					}
				}));
			}

			// 2 = not running, 1 = no signal, 0 = signal
			int flag = 2;
			if(running == true){
				flag = bNoSignal ? 1 : 0;
			}

			// arg1 carries the 1-based channel and arg2 carries the flag above.
			Message m = Message.obtain(handler, 7, ch, flag);
			handler.sendMessage(m);
		}
	}

	/**
	 * Stores a reference to the caller's array. Null clears it.
	 */
	private void setAiData(byte[] img) {
		try {
			if (img != null) {
				if (displayAiData != null) displayAiData = null;
				displayAiData = new byte[img.length];
				displayAiData = img;
			} else {
				displayAiData = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException ai) {
			ai.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands AI box data to the overlay and sizes it to the video area. bUseAi is set whenever data
	 * is non-null, even if the overlay stays hidden.
	 */
	private void setAiDataDraw(byte[] img) {
		try {
			if (img != null) {
				if (aiBindingBoxView.bAiBindingShow && aiBindingBoxView != null) {
					// The overlay refuses new data while bDrawImage is false.
					if (!aiBindingBoxView.bDrawImage) return;

					if (aiBindingBoxView.data != null) aiBindingBoxView.data = null;
					aiBindingBoxView.data = new byte[img.length];
					aiBindingBoxView.data = img;

					if (use_hw_decoder == 0) {
						if (textureView1 != null) {
							// Boxes are computed for the unzoomed frame, so the overlay is closed
							// while zoomed.
							if(textureView1.bIsZoom) {
								setAiClose();
								return;
							}
							else {
								Rect dst = new Rect(
										textureView1.getLeft(),
										textureView1.getTop(),
										textureView1.getRight(),
										textureView1.getBottom());

								aiBindingBoxView.recvInformation(dst, display_width, display_height);
							}
						} else {
							aiBindingBoxView.recvInformation(null, display_width, display_height);
						}
					}
					else {
						if (is_zoomed) {
							setAiClose();
							return;
						}
						else {
							if (dst1 == null) {
								aiBindingBoxView.recvInformation(null, display_width, display_height);
							}
							else {
								aiBindingBoxView.recvInformation(dst1, display_width, display_height);
							}
						}
					}
				} else {
					setAiClose();
				}

				bUseAi = true;
			} else {
				bUseAi = false;
				setAiClose();

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException ai) {
			ai.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing touches views, so it is posted to the UI thread. Nothing is posted if the overlay is
	 * already closed.
	 */
	private void setAiClose() {
		if (aiBindingBoxView != null && !aiBindingBoxView.bClose) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					aiBindingBoxView.close();
					closeAiMenu();
				}
			});
		}
	}

	private void closeAiMenu() {
		if (menuAI != null) {
			if (menuAI.IsShow()) {
				menuAI.close();
			}
		}
	}

	private void initializeAiMenu() {
		if(menuAI != null) {
			menuAI = null;
		}

		// Item id 0 shows the AI text and id 1 hides it.
		ActionItem aiShow = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
		ActionItem aiHide = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);

		if (menuAI == null) {
			menuAI = new QuickAction(this, 1);
		}

		menuAI.addActionItem(aiShow);
		menuAI.addActionItem(aiHide);

		if (menuAI != null) {
			menuAI.setOnActionItemClickListener(menuAI_Clicked);
		}
	}

	private QuickAction.OnActionItemClickListener menuAI_Clicked;


	public void btnAi(View v) {
		try {
			// Until a frame has carried AI data, the menu is not offered.
			if (!bUseAi) {
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}
			else {
				if (aiBindingBoxView != null) {
					if (!menuAI.IsShow()) {
						menuAI.show(v);
					} else {
						menuAI.close();
					}
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAiScroll(final int o) {
		runOnUiThread(new Thread(new Runnable(){
			@Override
			public void run() {
				// Scroll range is the content width minus the viewport width. For example, 1200 -
				// 800 gives 400. Zero or less means there is nothing to scroll.
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth()
						- aiOverlay_scroll.getMeasuredWidth();


				// Right after an orientation change the scroll is reset to 0. Landscape forces the
				// range to 0, hiding both arrows. Portrait forces 10, which shows the right arrow.
				if(bAiOrientationChange && o == Configuration.ORIENTATION_LANDSCAPE) { // PORTRAIT -> LANDSCAPE
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if(bAiOrientationChange && o == Configuration.ORIENTATION_PORTRAIT) { // LANDSCAPE -> PORTRAIT
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}

				if (maxScrollX <= 0) {
					if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
						aiLeft_arrow.setVisibility(View.GONE);
					}
					if (aiRight_arrow.getVisibility() == View.VISIBLE) {
						aiRight_arrow.setVisibility(View.GONE);
					}
				} else {
					// At the left end only the right arrow shows, at the right end only the left
					// arrow, and in between both show.
					if (aiOverlay_scroll.getScrollX() == 0) { // left
						if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
							aiLeft_arrow.setVisibility(View.GONE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}

					} else if (aiOverlay_scroll.getScrollX() == maxScrollX) { // right
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.VISIBLE) {
							aiRight_arrow.setVisibility(View.GONE);
						}
					} else { // middle
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					}
				}
			}}));

	}

	/**
	 * monNum is 1-based.
	 */
	public LayerLiveParser GetMonCtrl(int monNum)
	{

		return layerliveCtrl[monNum-1];
	}

	public LayerLiveParser SetMonCtrl(JWebEyeParm curParam)
	{
		layerliveCtrl[curParam.monNum-1] = new LayerLiveParser(curParam, 1, this);

		return layerliveCtrl[curParam.monNum-1];
	}


	public synchronized void ShowProgress(int division) {
	}

	/**
	 * what 1..4 marks that monitor as done. what -1 is a timeout tick: once 1000 ms have passed
	 * since progress_show_time, every monitor still pending gets empty text and is cleared. Until
	 * then the tick re-posts itself every second while progressing.
	 */
	private void handleProgressMessage(Message msg) {
		if (mDialog != null) {

			if (msg.what > 0 && msg.what <= 4) {
				MonNums[msg.what - 1] = false;
			} else if (msg.what == -1) {

				if (progress_show_time + 1000 <= System.currentTimeMillis() ) {

					for (int i = 0; i < MonNums.length; i++) {
						if (MonNums[i] == true) {

							switch (i) {
								case 0:
									setText("", holder1, canvas1, parms[i]);
									break;
								case 1:
									setText("", holder2, canvas2, parms[i]);
									break;
								case 2:
									setText("", holder3, canvas3, parms[i]);
									break;
								case 3:
									setText("", holder4, canvas4, parms[i]);
									break;
							}
							MonNums[i] = false;
						}
					}
				}
				else if (progressing) {
					Progresshandler.sendEmptyMessageDelayed(-1, 1000);
				}
			}

			//check all.
			boolean alltrue = false;

			for (boolean MonNum : MonNums) {
				if (MonNum) {
					alltrue = true;
					break;
				}
			}

			// The dialog is dismissed only once no monitor is pending, and mDialog is nulled so
			// later messages are ignored.
			if (alltrue == false) {

				if (progressing) {
					synchronized (mDialog) {
						mDialog.dismiss();
						WebEye.NSLog.d("WebEye_ActMonitor", "Hide Progress "
								+ mDialog.isShowing());
						mDialog = null;
						progressing = false;
					}

				}
			}
		}
	}



	public void startService(JWebEyeParm curParam){

		int ii = curParam.monNum - 1;

		// Any existing parser for this monitor is disconnected and replaced, so each slot holds at
		// most one live connection.
		if (layerliveCtrl[ii] != null){
			layerliveCtrl[ii].onDisconnect();
			layerliveCtrl[ii] = null;
		}
		if(layerliveCtrl[ii] == null){
			layerliveCtrl[ii] = new LayerLiveParser(curParam, 1, this);
		}

		layerliveCtrl[ii].category = 1;
		layerliveCtrl[ii].isChannelPicker = false;

		//Start service
		int rt = layerliveCtrl[ii].Login();
		// A non-zero Login result is a failure. Only channel 1 reports it, as message 3 with the
		// monitor number in arg1. The activity finishes on every failure.
		if(rt != 0){

			if(curParam.channelNum == 1)
			{
				Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
		}
	}

	public void startService(JWebEyeParm curParam, Surface surface){

		// Without a surface, no login happens and the texture view is set up instead.
		if(surface != null){

			if (Utility.this_pkname.equals("WG_MARTEYE")) {
				mDivText = "    "+curParam.channelNum + " / " + cnt_channel + "ch";
				divText.setText(mDivText);
			}

			int ii = curParam.monNum - 1;

			if (layerliveCtrl[ii] != null){
				layerliveCtrl[ii].onDisconnect();
				layerliveCtrl[ii] = null;
			}
			if(layerliveCtrl[ii] == null){
				layerliveCtrl[ii] = new LayerLiveParser(curParam, 1, this);
			}

			layerliveCtrl[ii].bNewWespProtocol = false;

			layerliveCtrl[ii].isChannelPicker = false;
			layerliveCtrl[ii].category = 1;

			//Start service
			layerliveCtrl[ii].setSurface(surface);

			int rt = layerliveCtrl[ii].Login();

			//Connection Failed
			if(rt != 0){
				if(curParam.channelNum == 1)
				{
					Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
					connectionfailhandler.sendMessage(msg);

					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}else{
			//view is null.
			setupTextureView();
		}
	}

	public void stopService(JWebEyeParm curParam, boolean ptzStop){

		// This overload indexes by channelNum, not monNum.
		if (layerliveCtrl[curParam.channelNum-1] != null && ptzStop)
		{
			layerliveCtrl[curParam.channelNum-1].onDisconnect();
		}

		if (layerliveCtrl[curParam.channelNum-1] != null) {
			layerliveCtrl[curParam.channelNum-1].onDisconnect();
		}
	}

	public void MaximumWindow(boolean bForce) {
		// A 4-way division has no maximised state.
		if (division == 4) return;

		if (PTZmode == 4) {
			// In PTZ mode 4 only landscape toggles the title bar and joystick. Portrait always
			// shows both and clears bMaximum.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (bForce || bMaximum) {
					bMaximum = false;
					singleTitleBar.setVisibility(View.GONE);
					tableJoystick.setVisibility(View.GONE);
				} else {
					bMaximum = true;
					singleTitleBar.setVisibility(View.VISIBLE);
					tableJoystick.setVisibility(View.VISIBLE);
				}
			}
			else {
				bMaximum = false;
				singleTitleBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (bForce || bMaximum) {
				bMaximum = false;
				setLayout(30); // normal layout

				String mTitle = getString(R.string.Channel_)+parms[0].channelNum;
				myTV.setText(mTitle);
			} else {
				bMaximum = true;
				setLayout(33); // maximum window layout

			}
		}

		// Only the software decoder path posts message 8, 300 ms after the layout change.
		if (use_hw_decoder == 0) {
			handler.sendMessageDelayed(handler.obtainMessage(8), 300);
		}
	}

}
