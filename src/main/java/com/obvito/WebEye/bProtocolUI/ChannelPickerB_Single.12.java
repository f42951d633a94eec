package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerLiveAudioParser;
import com.obvito.WebEye.bProtocol.LayerLiveMicParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

/**
 * Draws live frames for monitor slots 1-4 into a SurfaceView, each slot with its own source and
 * destination rects, and shows PTZ sensor state.
 */
public class ChannelPickerB_Single extends Activity implements MonitorInterface,
		DiscoveryInterface, GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		LifecycleEventObserver {
	private Bitmap zoomed_image;
	private Bitmap scaled_l2oading;
	private Bitmap l2oading;
	/**
	 * One src/dst pair per monitor slot 1-4, null until setRect fills it.
	 */
	Rect src1 = null;
	Rect src2 = null;
	Rect src3 = null;
	Rect src4 = null;
	Rect dst1 = null;
	Rect dst2 = null;
	Rect dst3 = null;
	Rect dst4 = null;

	/**
	 * Shared by all instances; while true, frames are drawn unzoomed.
	 */
	private static boolean progressing = false;

	/**
	 * The zoom window, in source image pixels.
	 */
	private double img_x;
	private double img_y;
	private double img_width;
	private double img_height;
	private boolean is_zoomed;

	private LayerPtzParser layerPtzCtrl = null;

	private int PTZmode;
	private boolean dZoom_useable;
	private boolean single_load;
	private int channel_enable;

	private boolean bResume;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	private boolean[] sensorStatus;
	private TextView specialView1;
	private TextView specialView2;
	private TextView specialView3;
	private TextView specialView4;

	private EditText specialedit1;
	private EditText specialedit2;
	private ImageView imgview_single;
	private LinearLayout singleTitleBar;

	private ChannelPickerB_Single mypoint;

	private boolean bOsd;

	private String mDivisionText;
	private int layout_mode;

	SurfaceView imageView1;

	private int audio_check;
	private int mic_check;
	private JWebEyeParm[] parms = null;
	private LayerLiveAudioParser layerLiveAudioParser;
	private LayerLiveMicParser layerLiveMicParser;
	Context pickerContext;

	public void setBitmap(Bitmap img, SurfaceHolder mHolder, Canvas canvas,
						  JWebEyeParm parameter) {

		String TAG = "WebEye_ActMonitor";

		try {
			if (img == null || img.isRecycled())
				return;

			if (Utility.this_pkname.equals("WG_KPS") && imgview_single != null
					&& imgview_single.getVisibility() == View.VISIBLE) {
				imgview_single.setVisibility(View.GONE);
			}

			Rect src = null;
			Rect dst = null;

			switch (parameter.monNum) {
			case 1:
				src = src1;
				dst = dst1;
				break;
			case 2:
				src = src2;
				dst = dst2;
				break;
			case 3:
				src = src3;
				dst = dst3;
				break;
			case 4:
				src = src4;
				dst = dst4;
				break;
			}

			// No rects yet for this slot: build them and drop this frame. If the view is not laid
			// out, setRect leaves them null and the next frame tries again.
			if (src == null || dst == null) {
				setRect(parameter);
				return;
			}

			// Rects are recomputed only when both view width and height differ from dst; a change
			// in one dimension keeps the old rects.
			if (imageView1.getWidth() != dst.width()
					&& imageView1.getHeight() != dst.height()) {
				setRect(parameter);
			}

			Canvas c = mHolder.lockCanvas();

			if (c == null)
				return;

			getChannelName(0, parameter.channelNum);

			TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Any density not listed, including the highest, gets size 40.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				mTextPaint.setTextSize((float) 15.0);
				break;
			case DisplayMetrics.DENSITY_LOW:
				mTextPaint.setTextSize((float) 10.0);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mTextPaint.setTextSize((float) 20.0);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				mTextPaint.setTextSize((float) 25.0);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				mTextPaint.setTextSize((float) 35.0);
				break;
			default:
				mTextPaint.setTextSize((float) 40.0);
				break;
			}

			int margin = 5;
			int margin_height = 50;
			mTextPaint.setARGB(255, 255, 255, 255);
			mTextPaint.setTypeface(Typeface.DEFAULT);
			mTextPaint.setStyle(Paint.Style.FILL);

			if (dZoom_useable && is_zoomed && !progressing) {
				// keep the zoom window at least a quarter of the source and inside the image
				if (img_width < src.width() / 4 || img_height < src.height() / 4) {
					img_width = src.width() / 4;
					img_height = src.height() / 4;
				}

				if (img_x < 0)
					img_x = 0;
				if (img_y < 0)
					img_y = 0;

				if (img_x + img_width > img.getWidth())
					img_x = img.getWidth() - img_width;

				if (img_y + img_height > img.getHeight())
					img_y = img.getHeight() - img_height;

				// A negative origin after clamping means the zoom window is larger than the frame,
				// so nothing is drawn.
				if (img_x >= 0 && img_y >= 0) {
					if (zoomed_image != null) {
						zoomed_image.recycle();
						zoomed_image = null;
					}

					try {
						zoomed_image = Bitmap.createBitmap(img, (int) img_x,
								(int) img_y, (int) img_width, (int) img_height);
					} catch (Exception e) {
						WebEye.NSLog.e(TAG, "Exception : ", e);
						zoomed_image = null;
					}
					if (zoomed_image != null) {

						Rect new_dst = new Rect(0, 0,
								zoomed_image.getWidth(), 
								zoomed_image.getHeight());

						c.drawColor(0xFF000000);
						c.drawBitmap(zoomed_image, new_dst, dst, null);
						c.drawText(mDivisionText, Utility.dpToPx(margin),
								singleTitleBar.getHeight() + margin_height, mTextPaint);
						drawZoomMap(c);
						mHolder.unlockCanvasAndPost(c);
						// The cropped bitmap is needed only for this draw, so it is recycled right
						// after posting.
						zoomed_image.recycle();
						zoomed_image = null;
						return;
					} else {
						WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");
					}
				} else {
					WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
					mHolder.unlockCanvasAndPost(c);
					return;
				}
			} else {
				// The frame is dropped when both its width and height differ from src; RefreshRect
				// then rebuilds src1/dst1, whatever monNum is.
				if (img.getWidth() != src.width()
						&& img.getHeight() != src.height()) {
					mHolder.unlockCanvasAndPost(c);
					RefreshRect(img.getWidth(), img.getHeight());
					return;
				}
			}

			int img_width = img.getWidth();
			int img_height = img.getHeight();

			c.drawColor(0xff000000);
			try {
				// src is the slot's stored Rect, so widening it to the frame size here changes
				// src1..src4 for later frames too.
				if (src.width() != img_width || src.height() != img_height) {
					src.right = img_width;
					src.bottom = img_height;
				}
				c.drawBitmap(img, src, dst, null);
				c.drawText(mDivisionText, Utility.dpToPx(margin),
						singleTitleBar.getHeight() + margin_height, mTextPaint);
			}
			catch (Exception e) 
			{
				Log.e(TAG,"creating bitmap image failed",e);
			}
			mHolder.unlockCanvasAndPost(c);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setText(String msg, SurfaceHolder mHolder, Canvas canvas,
						JWebEyeParm parameter) {
		Rect src = null;
		Rect dst = null;

		switch (parameter.monNum) {
		case 1:
			src = src1;
			dst = dst1;
			// Slot 1 receiving a message clears single_load.
			single_load = false;
			break;
		case 2:
			src = src2;
			dst = dst2;
			break;
		case 3:
			src = src3;
			dst = dst3;
			break;
		case 4:
			src = src4;
			dst = dst4;
			break;
		}
		if (src == null || dst == null) {
			setRect(parameter);
			return;
		}

		if (imageView1.getWidth() != dst.width()
				&& imageView1.getHeight() != dst.height()) {
			setRect(parameter);
		}

		Canvas c = mHolder.lockCanvas();

		if (c == null)
			return;
		c.drawColor(0xff000000);
		Paint mPaint = new Paint();
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextSize(40);

		// Only layout groups 3 and 4 draw the message; others just clear the view to black.
		switch (layout_mode / 10) {
		case 3:
		case 4:
			break;
		default:
			mHolder.unlockCanvasAndPost(c);
			return;
		}

		if ((layout_mode / 10) == 3) {
			// centre the message in the view
			int h = (int) Math.ceil(mPaint.getTextSize());
			int w = (int) Math.ceil(mPaint.measureText(msg));
			c.drawText(msg, imageView1.getLeft() + (imageView1.getWidth() - w)
					/ 2, imageView1.getTop() + h
					+ (imageView1.getHeight() - h) / 2, mPaint);

		} else if ((layout_mode / 10) == 4) {
			c.drawText(msg, 30, 30, mPaint);
		}
		mHolder.unlockCanvasAndPost(c);
	}

	private void getChannelName(int aryChnum, int channelNum) {
		int chNum = 0;
		// channelNum is 1-based; 0 or below leaves the text unchanged.
		chNum = channelNum - 1;
		if (chNum < 0)
			return;

		if (aryChnum < 0)
			return;

		try {
			// An index past the end of aryChname throws before the length test, and the catch
			// keeps the previous text.
			if (Utility.aryChname[chNum] != null
					&& Utility.aryChname.length > chNum) {
				if (bOsd == true) {
					mDivisionText = Utility.aryChname[chNum].toString();
					// An empty name falls back to the default channel label with its number.
					if (Utility.aryChname[chNum].toString().equals("")) {
						mDivisionText = mypoint.getString(R.string.Channel_)
								+ channelNum;
					}
				} else {
					// With OSD off no channel name is drawn.
					mDivisionText = "";
				}
			} else {
				mDivisionText = mypoint.getString(R.string.Channel_) + channelNum;
			}
		}

		catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException ex1) {
			ex1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void RefreshRect(int width, int height) {
		int dst_width = 0, dst_height = 0, x_margint = 0, y_margint = 0;

		if (imageView1.getWidth() == 0)
			return;

		// Frame proportions are corrected first: 704x240 becomes 704x480 (width over twice the
		// height), and 352x480 becomes 704x480 (width below height).
		if (width > height * 2)
			height = height * 2;
		if (width < height)
			width = width * 2;

		// Landscape fills the whole view. Portrait fits the width, then the height if taller: a
		// 1080x1920 view with 704x480 gives 1080x736 and a top margin of 592.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dst_width = imageView1.getWidth();
			dst_height = imageView1.getHeight();
		} else {
			dst_width = imageView1.getWidth();
			dst_height = (int) (((double) dst_width / (double) width) * (double) height);
			if (dst_height > imageView1.getHeight()) {
				dst_height = imageView1.getHeight();
				dst_width = (int) (((double) dst_height / (double) height) * (double) width);
			}
		}
		if (dst_width == imageView1.getWidth()) {
			y_margint = (imageView1.getHeight() - dst_height) / 2;
		} else if (dst_height == imageView1.getHeight()) {
			x_margint = (imageView1.getWidth() - dst_width) / 2;
		}

		// This always writes slot 1, not the slot of the caller.
		src1 = new Rect(0, 0, width, height);
		dst1 = new Rect(x_margint, y_margint, dst_width + x_margint,
				dst_height + y_margint);

		try {
			if (scaled_l2oading == null
					|| scaled_l2oading.isRecycled()) {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading,
						320, 240, false);
			} else {
				synchronized (scaled_l2oading) {
					// an existing loading image keeps its size
					if (scaled_l2oading != null
							&& !scaled_l2oading.isRecycled()
							&& scaled_l2oading.getWidth() == width) {
						scaled_l2oading.getHeight();
					}
				}
			}

		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor",
					"loading image create failed", e);
		}
	}

	public void setRect(JWebEyeParm parameter) {
		// Computes the source and destination rects of the channel and
		// makes sure the scaled loading image exists.
		int width, width_tmp, height, height_tmp, margin_x = 0, margin_y = 0;

		width = width_tmp = parameter.getSrc_width();
		height = height_tmp = parameter.getSrc_height();

		Log.w("WebEye_ActMonitor", "set Rect "+parameter.monNum);

		// Returns before any rect is stored while the view has no width yet.
		if (imageView1.getWidth() == 0)
			return;

		int format = parameter.getResolution();
		// For formats 3 and 7 with an empty or "HALF" resolution name, frames carry half the rows,
		// so the source height is doubled to keep the picture proportions.
		if (format == 3 || format == 7)
		{
			if (parameter.resolution_name.length() == 0
					|| parameter.resolution_name.equals("HALF")) {
				height_tmp = height_tmp * 2;
			}
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = imageView1.getWidth();
			height = imageView1.getHeight();
		} else {
			width = imageView1.getWidth();
			height = (int) (((double) width / (double) width_tmp) * (double) height_tmp);
			if (height > imageView1.getHeight()) {
				height = imageView1.getHeight();
				width = (int) (((double) height / (double) height_tmp) * (double) width_tmp);
			}
		}
		// Only one margin is set; in landscape both stay zero.
		if (width == imageView1.getWidth()) {
			margin_y = (imageView1.getHeight() - height) / 2;
		} else if (height == imageView1.getHeight()) {
			margin_x = (imageView1.getWidth() - width) / 2;
		}

		Rect src = new Rect(0, 0, width_tmp, height_tmp);
		Rect dst = new Rect(margin_x, margin_y, width + margin_x, height
				+ margin_y);

		switch (parameter.monNum) {
		case 1:
			src1 = src;
			dst1 = dst;
			break;
		case 2:
			src2 = src;
			dst2 = dst;
			break;
		case 3:
			src3 = src;
			dst3 = dst;
			break;
		case 4:
			src4 = src;
			dst4 = dst;
			break;
		}

		try {
			// The loading image is scaled to 320x240 once and reused until recycled.
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				Log.e("WebEye_ActMonitor",
						"when the memory allocaion fails width="+width_tmp+", height = "+height_tmp);
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading,
						320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor",
					"loading image create failed", e);
		}
	}

	/**
	 * Channel ch is bit ch-1 of channel_enable: 0x05 enables channels 1 and 3.
	 */
	private boolean ChannelEnable(int ch) {
		if (((channel_enable >> (ch - 1)) & 0x01) == 1)
			return true;
		else
			return false;
	}

	public void ptzReset() {
		ptzDisconnect(0);
	}

	@Override
	public void ptzSensorStatus(boolean[] array, final short[] pvalue) {
		if (array == null)
			return;
		// Sensor buttons update only in PTZ mode 4 with a special PTZ. The compared model has nine
		// sensors, others six, and array must hold at least that many.
		if (PTZmode == 4 && layerPtzCtrl.specialPTZ) {
			// The status array is sized on the first call and reused afterwards.
			if (sensorStatus == null) {
				if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
					sensorStatus = new boolean[9];
					System.arraycopy(array, 0, sensorStatus, 0, 9);
				} else {			
					sensorStatus = new boolean[6];
					System.arraycopy(array, 0, sensorStatus, 0, 6);
				}
			} else {
				if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
					System.arraycopy(array, 0, sensorStatus, 0, 9);
				else
					System.arraycopy(array, 0, sensorStatus, 0, 6);
			}

			// runOnUiThread only calls run() on the UI thread; no separate thread is started.
			runOnUiThread(new Thread(new Runnable() {

				@Override
				public void run() {

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[0])
						btn1.setImageResource(R.drawable.r_1);
					else
						btn1.setImageResource(R.drawable.w_1);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[1])
						btn2.setImageResource(R.drawable.r_2);
					else
						btn2.setImageResource(R.drawable.w_2);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[2])
						btn3.setImageResource(R.drawable.r_3);
					else
						btn3.setImageResource(R.drawable.w_3);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[3])
						btn4.setImageResource(R.drawable.r_4);
					else
						btn4.setImageResource(R.drawable.w_4);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[4])
						btn5.setImageResource(R.drawable.r_5);
					else
						btn5.setImageResource(R.drawable.w_5);

					// ////////////////////////////////////////////////////////////////
					if (sensorStatus[5])
						btn6.setImageResource(R.drawable.r_6);
					else
						btn6.setImageResource(R.drawable.w_6);

					// ////////////////////////////////////////////////////////////////
					if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {

						if (sensorStatus[6])
							btn7.setImageResource(R.drawable.r_7);
						else
							btn7.setImageResource(R.drawable.w_7);

						// ////////////////////////////////////////////////////////////////
						if (sensorStatus[7])
							btn8.setImageResource(R.drawable.r_8);
						else
							btn8.setImageResource(R.drawable.w_8);

						// ////////////////////////////////////////////////////////////////
						if (sensorStatus[8])
							btn9.setImageResource(R.drawable.r_9);
						else
							btn9.setImageResource(R.drawable.w_9);
						if (pvalue != null)
						{

							// Temperature and humidity arrive in tenths: 253 shows as 25.3. Zero
							// or negative values show as 0. pvalue needs at least four entries.
							float temp = 0;
							if (pvalue[0] > 0)
								temp = ((float) pvalue[0] / 10);

							float humi = 0;
							if (pvalue[1] > 0)
								humi = ((float) pvalue[1] / 10);
							specialView1.setText(String.valueOf(temp) + "℃");
							specialView2.setText(String.valueOf(humi) + "%");

							specialView3.setText(String.valueOf(pvalue[2]));
							specialView4.setText(String.valueOf(pvalue[3]));
							// The edit fields are filled only once after bResume is set, so later
							// updates do not overwrite user input.
							if (bResume) {
								bResume = false;
								specialedit1.setText(String.valueOf(temp));
								specialedit2.setText(String.valueOf(humi));
							}
						}
					}
				}
			}));
		}
	}

	public void requestStartLiveAudio(int chinfo) {
		if (layerLiveAudioParser == null) {
			// chinfo is 1-based into parms. A failed Login discards the parser, so the next call
			// tries again.
			layerLiveAudioParser = new LayerLiveAudioParser(parms[chinfo - 1], 1);
			if (layerLiveAudioParser.Login() != 0) {
				layerLiveAudioParser = null;
			}
		}
	}

	public void requestStopLiveAudio(int chinfo) {
		if (layerLiveAudioParser != null) {
			// The parser is cleared after disconnecting, so a later start creates a new one.
			layerLiveAudioParser.stopService();
			layerLiveAudioParser.myAudioPlayer.Stop();
			layerLiveAudioParser.onDisconnect();
			layerLiveAudioParser = null;
		}

	}

	public void requestStartLiveMic(int chinfo) {
		if (layerLiveMicParser == null) {
			layerLiveMicParser = new LayerLiveMicParser(parms[chinfo - 1], 1);
			if (layerLiveMicParser.Login() != 0) {
				layerLiveMicParser = null;
			}
		}
	}

	public void requestStopLiveMic(int chinfo) {
		if (layerLiveMicParser != null) {
			layerLiveMicParser.stopService();
			layerLiveMicParser.onDisconnect();
			layerLiveMicParser = null;
		}

	}

	private void audioOnCheck(final boolean bToastShow) {
		// Only acts when audio is on; the first channel's number is used.
		if (audio_check == 1) {
			stopAudio(parms[0].channelNum);
			setAudio();
			if (bToastShow)
				Toast.makeText(pickerContext, R.string.audio_stop,
						Toast.LENGTH_LONG).show();
		}
	}

	private void micOnCheck(final boolean bToastShow) {

		if (mic_check == 1) {
			stopMic(parms[0].channelNum);
			setMic();
			if (bToastShow)
				Toast.makeText(pickerContext, R.string.mic_stop,
						Toast.LENGTH_SHORT).show();
		}

	}

}
