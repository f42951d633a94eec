package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

public class ActPlayback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver
{
	private static long progress_show_time = 0;
	private static boolean progressing = false;
	private PlaybackNetCtrl MonCtrl;
	SurfaceHolder holder1;
	Canvas canvas;
	private TextView myTV;
	private AiOverlayDetect aiBindingBoxView;
	private double display_width, display_height;
	boolean bClearView = false;

	/**
	 * Entry point for decoded frames, with time and AI data. When use_hw_decoder is 0 no bitmap is
	 * copied here; only the time state is kept and message 151 is posted with the channel in arg2.
	 */
	@Override
	public void displayImage(final Bitmap img, final boolean life, final int ch, final long current_time, final long current_timezone, final boolean current_dstnow, final byte[] aiData)
	{
		setAiData(aiData);

		if (use_hw_decoder == 0)
		{
			int tmpState = 0;
			if (!life)
			{
				// State 4 marks a frame that is not live; nhwState is set just before the message
				// is sent, so the handler sees it.
				tmpState = 4;
			}

			img_time = current_time;
			if (seek_start_time != 0)
			{
				// seek_range is scaled by 1000 to match current_time, e.g. start 1,000,000 and
				// range 60 move to the next range after 1,060,000.
				if (current_time > seek_start_time + seek_range * 1000)
				{
					changeNextTimeRange();
				}
				else if (current_time < seek_start_time)
				{
					changePrevTimeRange();
				}
			}

			timezone = current_timezone;
			isDstnow = current_dstnow;
			Message h = handler.obtainMessage();
			h.arg1 = 151;
			h.arg2 = ch;
			nhwState = tmpState;
			handler.sendMessage(h);
			return;
		}
		else if (bClearView)
		{
			bClearView = false;
			clearImageView();
			return;
		}

		try
		{
			Message h = handler.obtainMessage();
			if (life && ch == parm.channelNum)
			{
				if (img == null)
				{
					h.arg1 = 3;
				}
				else
				{
					// Frames wider than twice their height get double height, e.g. 704x240 becomes
					// 704x480.
					if (img.getWidth() > img.getHeight() * 2)
					{
						if (image == null)
						{
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						}
						else
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
							}
						}
						h.arg1 = 1;
					}
					else
					{
						if (image != null)
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight(), false);
							}
						}
						else
						{
							image = Bitmap.createBitmap(img);
						}
						h.arg1 = 1;
					}
				}
			}
			// The Bitmap factory methods can hand back the source itself, so a copy is taken then
			// and image never shares the caller's frame.
			if (img != null)
			{
				if (image.equals(img))
				{
					image = img.copy(Bitmap.Config.RGB_565, true);
				}
			}
			handler.sendMessage(h);
		}
		catch (Exception e)
		{
			WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
		}

		// Time and range are updated even when the frame could not be handled and the exception
		// was only logged.
		img_time = current_time;
		if (seek_start_time != 0)
		{
			if (current_time > seek_start_time + seek_range * 1000)
			{
				changeNextTimeRange();
			}
			else if (current_time < seek_start_time)
			{
				changePrevTimeRange();
			}
		}

		timezone = current_timezone;
		isDstnow = current_dstnow;
	}

	@Override
	public void displayImage(final Bitmap img, final boolean life, final int ch, final long current_time)
	{
		// bClearView is one-shot: the frame that sees it is dropped and the view cleared instead.
		if (bClearView)
		{
			bClearView = false;
			clearImageView();
			return;
		}
		try
		{
			Message h = handler.obtainMessage();
			if (life && ch == parm.channelNum)
			{
				if (img == null)
				{
					h.arg1 = 3;
				}
				else
				{
					if (img.getWidth() > img.getHeight() * 2)
					{
						if (image == null)
						{
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						}
						else
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						}
						h.arg1 = 1;
					}
					else
					{
						if (image != null)
						{
							synchronized (image)
							{
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						}
						else
						{
							image = Bitmap.createBitmap(img);
						}
						h.arg1 = 1;
					}
				}
			}
			if ((img != null) && (image.equals(img)))
				image = img.copy(Bitmap.Config.RGB_565, true);
			handler.sendMessage(h);
		} catch (Exception e)
		{
			WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
		}
		img_time = current_time;
	}

	private byte[] displayAiData = null;

	private boolean bUseAi = false;

	/**
	 * Keeps the caller's array, not a copy; null clears it.
	 */
	private void setAiData(final byte[] aiData)
	{
		try
		{
			if (aiData != null)
			{
				if (displayAiData != null)
				{
					displayAiData = null;
				}
				displayAiData = new byte[aiData.length];
				displayAiData = aiData;
			}
			else
			{
				displayAiData = null;
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Boxes are drawn only at playspeed 7 and when not zoomed; any other case closes the overlay.
	 * bUseAi follows only whether aiData is non-null, even if the overlay is hidden.
	 */
	private void setAiDataDraw(final byte[] aiData)
	{
		try
		{
			if (aiData != null)
			{
				if (aiBindingBoxView.bAiBindingShow)
				{
					if (aiBindingBoxView != null)
					{
						if (playspeed != 7)
						{
							setAiClose();
							return;
						}

						if (aiBindingBoxView.bDrawImage == false)
							return;

						if (aiBindingBoxView.data != null)
							aiBindingBoxView.data = null;

						aiBindingBoxView.data = new byte[aiData.length];
						aiBindingBoxView.data = aiData;
						if (use_hw_decoder == 0)
						{
							if (textureView1 != null)
							{
								if (textureView1.bIsZoom)
								{
									setAiClose();
									return;
								}

								// Boxes are mapped onto the texture view's current bounds.
								Rect draw_rect = new Rect(textureView1.getLeft(), textureView1.getTop(), textureView1.getRight(), textureView1.getBottom());

								aiBindingBoxView.recvInformation(draw_rect, display_width, display_height);
							}
							else
							{
								aiBindingBoxView.recvInformation(null, display_width, display_height);
							}
						}
						else
						{
							if (is_zoomed)
							{
								setAiClose();
								return;
							}

							if (dst1 == null)
							{
								aiBindingBoxView.recvInformation(null, display_width, display_height);
							}
							else
							{
								aiBindingBoxView.recvInformation(dst1, display_width, display_height);
							}
						}
					}
				}
				else
				{
					setAiClose();
				}
				bUseAi = true;
			}
			else
			{
				bUseAi = false;
				setAiClose();
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * close() and the menu close are posted to the UI thread because this can be called from the
	 * frame callbacks.
	 */
	private void setAiClose()
	{
		if ((aiBindingBoxView != null) && (!aiBindingBoxView.bClose))
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					aiBindingBoxView.close();
					closeAiMenu();
				}
			});
		}
	}

	private void closeAiMenu()
	{
		if ((menuAI != null) && (menuAI.IsShow()))
		{
			menuAI.close();
		}
	}

	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayScroll aiOverlay_scroll = null;
	private int maxScrollX = 0;
	private boolean bAiOrientationChange = false;

	/**
	 * Sets the scroll arrows: at the left end only the right arrow shows, at the right end only
	 * the left one, in between both, and none when nothing can scroll.
	 */
	private void setAiScroll(final int orientation)
	{
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {

				// Overflow width, e.g. content 1200 in an 800 wide view gives 400.
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();

				if ((bAiOrientationChange) && (orientation == 2))
				{
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if ((bAiOrientationChange) && (orientation == 1))
				{
					// After a change to orientation 1 the scroll is reset and a positive value
					// keeps the arrows on.
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}

				if (maxScrollX <= 0)
				{
					if (aiLeft_arrow.getVisibility() == View.VISIBLE)
						aiLeft_arrow.setVisibility(View.GONE);

					if (aiRight_arrow.getVisibility() == View.VISIBLE)
						aiRight_arrow.setVisibility(View.GONE);

					return;
				}

				if (aiOverlay_scroll.getScrollX() == 0)
				{
					if (aiLeft_arrow.getVisibility() == View.VISIBLE)
						aiLeft_arrow.setVisibility(View.GONE);

					if (aiRight_arrow.getVisibility() == View.GONE)
						aiRight_arrow.setVisibility(View.VISIBLE);
				}
				else if (aiOverlay_scroll.getScrollX() == maxScrollX) // 스크롤바가 제일 우측에 있으면
				{
					if (aiLeft_arrow.getVisibility() == View.GONE)
						aiLeft_arrow.setVisibility(View.VISIBLE);

					if (aiRight_arrow.getVisibility() == View.VISIBLE)
						aiRight_arrow.setVisibility(View.GONE);

				}
				else
				{
					if (aiLeft_arrow.getVisibility() == View.GONE)
						aiLeft_arrow.setVisibility(View.VISIBLE);

					if (aiRight_arrow.getVisibility() == View.GONE)
						aiRight_arrow.setVisibility(View.VISIBLE);
				}
			}
		}));
	}

	private QuickAction menuAI;
	private Button btnAi;
	private void initializeAiMenu()
	{
		if (menuAI != null)
			menuAI = null;

		ActionItem item = null;
		// Item id 0 shows the AI text, id 1 hides it.
		item = new ActionItem(0,mypoint.getString(R.string.TitleAiTextShow),null);
		ActionItem item1 = new ActionItem(1,mypoint.getString(R.string.TitleAiTextHide),null);

		if (menuAI == null)
		{
			menuAI = new QuickAction(this, 1);
		}
		menuAI.addActionItem(item);
		menuAI.addActionItem(item1);

		if (menuAI != null)
		{
			this.menuAI.setOnActionItemClickListener(menuAI_Clicked);
		}
	}

	public void btnAi(View v)
	{
		try
		{
			if (!bUseAi)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}

			if (aiBindingBoxView != null)
			{
				if (!menuAI.IsShow())
				{
					menuAI.show(v);
				}
				else
				{
					menuAI.close();
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * monNum is ignored; there is a single controller.
	 */
	public PlaybackNetCtrl GetMonCtrl(int monNum)
	{
		return MonCtrl;
	}

	public PlaybackNetCtrl SetMonCtrl(JWebEyeParm curParam)
	{
		MonCtrl = new PlaybackNetCtrl(curParam);
		return MonCtrl;
	}

	public synchronized void ShowProgress(int division)
	{
		WebEye.NSLog.d("WebEye_ActPlayback", "test show " + division);
		if (mDialog == null)
		{
			mDialog = new Dialog(mypoint,R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
		// progressing is static, so the dialog is shown once across instances until it is cleared,
		// while the show time is refreshed on every call.
		if (progressing == false)
		{
			synchronized(mDialog)
			{
				mDialog.show();
				WebEye.NSLog.d("WebEye_ActPlayback", ">> progress show " + mDialog.isShowing());
				progressing = true;
			}
		}
		progress_show_time = System.currentTimeMillis();
		Progresshandler.sendEmptyMessage(-1);
		// Only slot 0 of MonNums is marked active; this screen plays a single channel.
		if (ChannelEnable(parm.channelNum))
		{
			MonNums[0] = true;
			setText("", holder1, canvas, parm);
			MonNums[3] = false;
			MonNums[2] = false;
			MonNums[1] = false;
		}
	}

	public void HideProgress(int MonNum)
	{
		Progresshandler.obtainMessage(MonNum).sendToTarget();
	}

	public void startService(JWebEyeParm curParam)
	{
		if(Utility.this_pkname.equals("WG_KPS"))
		{
			singleDrawNovideo(1);
		}

		// Any earlier controller is dropped before a new one is made.
		if (MonCtrl != null)
			stopService(curParam, true);

		MonCtrl = new PlaybackNetCtrl(curParam);

		// One channel per page, so the decoder and parameter arrays have one slot.
		MonCtrl.onepage_ch_count = 1;
		MonCtrl.isChannelPicker = false;
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = curParam;

		MonCtrl.callActivity = this;

		// On login failure the controller is cleared, a failure message is sent only for channel
		// 1, and the activity closes.
		if(MonCtrl.Login()!=0)
		{
			MonCtrl = null;
			if(curParam.channelNum == 1)
			{
				Message m = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(m);
			}
			finish();
		}
	}

	public void stopService(JWebEyeParm curParam, boolean ptzStop)
	{
		// With ptzStop true the reference is dropped without calling MonCtrl.stopService().
		if (MonCtrl != null && ptzStop == true)
		{
			MonCtrl = null;
		}

		if (MonCtrl != null)
		{
			MonCtrl.stopService();
			MonCtrl = null;
		}
	}

	Rect dst1 = null;
	private JWebEyeParm parm = null;
	private Bitmap image = null;
	private ActPlayback mypoint = this;
	private Dialog mDialog = null;
	private boolean is_zoomed = false;
	private long img_time = 0;
	private long seek_start_time = 0;
	private long seek_range = 0;
	private long timezone = 0;
	private boolean isDstnow = false;
	private int use_hw_decoder = 0;
	ZoomableTextureView textureView1 = null;
	final Handler connectionfailhandler;
	private int nhwState = 0;
	int playspeed = 0;

	private boolean[] MonNums = {false, false, false, false};

	private boolean bMaximum = false;
	/**
	 * Toggles between layout 33 and 30; bForce always returns to 30 and restores the channel
	 * title.
	 */
	public void MaximumWindow(boolean bForce)
	{
		if (bForce == false && bMaximum == false)
		{
			bMaximum = true;
			setLayout(33);
		}
		else
		{
			bMaximum = false;
			setLayout(30);
			String title = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(title);
		}

		if (use_hw_decoder == 0)
		{
			Message h = handler.obtainMessage();
			h.arg1 = 152;
			h.arg2 = 0;
			// The 300 ms delay lets the new layout settle before message 152 runs.
			handler.sendMessageDelayed(h, 300);
		}
	}
}
