package com.obvito.WebEye;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActMonitor extends Activity implements MonitorInterface,
		android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;
	private int PTZmode;
	private TextView specialView1, specialView2, specialView3, specialView4;
	private EditText specialedit1, specialedit2;
	private boolean bResume;
	private boolean[] sensorStatus;
	private FrameLayout videoLayout1;
	private int statusBarHeight = 0;
	private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	JWespWebEyeConfigControl configControl;
	ArrayList<Switch> switchArray;
	private int relayCount;
	/**
	 * Bit n-1 is set when relay n is reported on.
	 */
	private long relayFlag;
	private byte relayNumber;
	private byte relayAction; // 0 -open, 1-close
	/**
	 * Set before changing a switch from code so its change listener can ignore that change.
	 */
	private boolean skipSwitchEvent;

	/**
	 * Static with a weak reference so a queued message does not keep a finished activity alive;
	 * messages arriving after collection are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		MyHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}

		}
	};

	private static class FailHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		FailHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);
			}

		}
	};

	private static class ProgressHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		ProgressHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleProgressMessage(msg);
			}

		}
	};

	private static class StreamHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		StreamHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(msg);
			}

		}
	};

	private static class PTZHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		PTZHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZMessage(msg);
			}

		}
	};

	private static class PTZStartHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		PTZStartHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStartMessage(msg);
			}

		}
	};

	private static class PTZStopHandler extends Handler {
		private final WeakReference<ActMonitor> mActivity;

		PTZStopHandler(ActMonitor activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStopMessage(msg);
			}

		}
	};

	/**
	 * Keeps one SurfaceTexture alive across TextureView recreation so the decoder output is handed
	 * to the video channel only once per texture.
	 */
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		private SurfaceTexture mSavedSurfaceTexture;
		private TextureView mTextureView;
		private final String LTAG;
		private int mChannel;
		private SurfaceTextureCallback mCallback;

		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {
			LTAG = "WebEye_ActMonitor" + channel;
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {
			mChannel = channel;
		}

		/**
		 * Must be called with each new TextureView; a saved texture is reattached so the same
		 * Surface keeps rendering without a new callback.
		 */
		public void recreateView(TextureView view) {
			mTextureView = view;
			view.setSurfaceTextureListener(this);
			// reattach the texture kept from the previous view
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				view.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		/**
		 * Clearing the saved texture lets the next available texture trigger the callback again.
		 */
		public void stop() {
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			// The callback fires only for the first texture; later ones are ignored until stop()
			// or destruction clears the saved one.
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			mSavedSurfaceTexture = null;
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}

		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {

		return true;
	}

	public void HideProgress(int MonNum) {

	}

	class ConfigThread extends Thread {
		public ConfigThread() {
			super();
			// Runs at priority 7 (NORM_PRIORITY 5 plus 2).
			this.setPriority(Thread.NORM_PRIORITY + 2);
		}

		private int getStringLength(byte[] _byte, int len) {
			int i;
			for (i = 0; i < len; i++) {
				if (_byte[i] == '\0')
					return i;
			}
			return 0;
		}

		private void getRelayStatus() {
			try {
				JWespWebEyeConfigControl.StatusInfo statinfo = configControl.getEventCurrentStatus();

				if (statinfo != null) {
					for (int i = 0; i < statinfo.eventCount; i++) {
						JWespWebEyeConfigControl.EventInfo eventInfo = statinfo.eventInfo
								.get(i);
						// The low byte of the code is the 1-based relay number and the high byte
						// holds the state; e.g. code 0x1403 masks to 0x1400 (5120) and sets bit 2
						// for relay 3.
						if (eventInfo.category == 4) {
							int reletNum = (int) (eventInfo.code & 0xFF);
							if ((eventInfo.code & 0xFF00) == 5120) {
								relayFlag |= 1 << (reletNum - 1);
								Log.v("WebEye_ActMonitor", "configControl RELAY ON["
										+ (eventInfo.code & 0xFF) + "]");
							} else if ((eventInfo.code & 0xFF00) == 5376) {
								relayFlag |= 0 << (reletNum - 1);
								Log.v("WebEye_ActMonitor", "configControl RELAY OFF["
										+ (eventInfo.code & 0xFF) + "]");
							}
						}
					}
				} else {
					Log.e("WebEye_ActMonitor", "configControl getEventCurrentStatus fail!!!");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			super.run();
			try {
				// Logs in only once; while configControl is non-null later runs do nothing. Needs
				// parms[0] to be filled.
				if (configControl == null) {
					configControl = new JWespWebEyeConfigControl(
							parms[0].username, parms[0].password,
							parms[0].address, parms[0].port, parms[0].bSSL);
					if (configControl.loginevent(parms[0].win_dvr,
							parms[0].serial)) {
						JWespWebEyeConfigControl.EventSystemInfo sysinfo = configControl
								.getEventSystemInfo();
						if (sysinfo != null) {
							relayCount = sysinfo.relayCount;
							getRelayStatus();
							Log.v("WebEye_ActMonitor", "configControl eventsysinfo["
									+ relayCount + "," + relayFlag + "]");
						} else {
							// One retry after 500 ms; a second failure leaves relayCount
							// unchanged.
							Log.e("WebEye_ActMonitor",
									"configControl getEventSystemInfo fail RETRY!!!");
							Utility.try2SleepMilliSec(500);
							sysinfo = null;
							if (configControl != null) {
								sysinfo = configControl.getEventSystemInfo();
							}
							if (sysinfo != null) {
								relayCount = sysinfo.relayCount;
								getRelayStatus();
								Log.v("WebEye_ActMonitor", "configControl eventsysinfo["
										+ relayCount + "," + relayFlag + "]");
							} else {
								Log.e("WebEye_ActMonitor",
										"configControl getEventSystemInfo fail again!!");
							}
						}

					} else {
						Log.e("WebEye_ActMonitor", "configControl login fail!!");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends the pending relayNumber/relayAction on a worker thread so the network call stays off
	 * the UI thread.
	 */
	class RelayThread extends Thread {
		public RelayThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			if (configControl != null) {
				Log.e("WebEye_ActMonitor", "setEventRelayOutput [" + relayNumber + ","
						+ relayAction + "]");
				boolean ok = configControl.setEventRelayOutput(relayNumber,
						relayAction);
				if (!ok) {
					// revert the switch to its previous state
					runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < switchArray.size(); i++) {
								Switch sw = switchArray.get(i);
								if (sw != null && sw.getId() == relayNumber) {
									skipSwitchEvent = true;
									if (relayAction == 0)
										sw.setChecked(true);
									else
										sw.setChecked(false);
								}

							}
						}
					}));
				}
			}
		}
	}

	@Override
	public void onFrameStart() {
	}

	@Override
	public void ptzSensorStatus(boolean[] bStatus, final short[] nvalue) {
		if (bStatus == null) {
			return;
		}

		// Sensor buttons are only driven in PTZ mode 4 on a special PTZ device.
		if (PTZmode != 4 || PTZCtrl.specialPTZ == false)
			return;

		// The array is sized once on the first call, 9 entries for that model and 6 otherwise;
		// bStatus must hold at least that many or arraycopy throws.
		if (sensorStatus == null) {
			if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
				sensorStatus = new boolean[9];
				System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
			} else {
				sensorStatus = new boolean[6];
				System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
			}
		} else {
			if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
				System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
			else
				System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
		}
		// Views may only be touched on the UI thread; the runnable reads the shared sensorStatus
		// array there.
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {

				if (sensorStatus[0])
					btn1.setImageResource(R.drawable.r_1);
				else
					btn1.setImageResource(R.drawable.w_1);
				if (sensorStatus[1])
					btn2.setImageResource(R.drawable.r_2);
				else
					btn2.setImageResource(R.drawable.w_2);
				if (sensorStatus[2])
					btn3.setImageResource(R.drawable.r_3);
				else
					btn3.setImageResource(R.drawable.w_3);
				if (sensorStatus[3])
					btn4.setImageResource(R.drawable.r_4);
				else
					btn4.setImageResource(R.drawable.w_4);
				if (sensorStatus[4])
					btn5.setImageResource(R.drawable.r_5);
				else
					btn5.setImageResource(R.drawable.w_5);
				if (sensorStatus[5])
					btn6.setImageResource(R.drawable.r_6);
				else
					btn6.setImageResource(R.drawable.w_6);
				if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
					if (sensorStatus[6])
						btn7.setImageResource(R.drawable.r_7);
					else
						btn7.setImageResource(R.drawable.w_7);
					if (sensorStatus[7])
						btn8.setImageResource(R.drawable.r_8);
					else
						btn8.setImageResource(R.drawable.w_8);
					if (sensorStatus[8])
						btn9.setImageResource(R.drawable.r_9);
					else
						btn9.setImageResource(R.drawable.w_9);

					// Temperature and humidity arrive in tenths, e.g. 235 shows as 23.5; zero or
					// negative values show as 0.0.
					if (nvalue != null) {
						float TPvalue = 0.0f, Hvalue = 0.0f;

						if (nvalue[0] > 0)
							TPvalue = nvalue[0] / 10.0f;
						if (nvalue[1] > 0)
							Hvalue = nvalue[1] / 10.0f;
						specialView1.setText(TPvalue + "\u2103");
						specialView2.setText(Hvalue + "%");
						specialView3.setText(String.valueOf(nvalue[2]));
						specialView4.setText(String.valueOf(nvalue[3]));
						// The edit fields are filled only on the first reading after bResume is
						// set, so user input is not overwritten by later readings.
						if (bResume) {
							bResume = false;
							specialedit1.setText(String.valueOf(TPvalue));
							specialedit2.setText(String.valueOf(Hvalue));
						}
					}

				}
			}
		}));

	}

	/**
	 * Tracks a single touch on the video layout: a horizontal move over MIN_DISTANCE pixels is a
	 * swipe, otherwise a tap that both starts and ends on the video selects it.
	 */
	private class LayoutTouchListener implements View.OnTouchListener {

		static final int MIN_DISTANCE = 100;
		static final String logTag = "ActivitySwipeDetector";
		private float downX, downY, upX, upY;
		private int touchDownIndex = -1;
		TextureView texture1 = null;
		private ActMonitor activity;

		public LayoutTouchListener(ActMonitor mainActivity) {
			activity = mainActivity;
			texture1 = (TextureView) ActMonitor.this
					.findViewById(R.id.single_video);
		}

		public void onRightToLeftSwipe() {
			Log.i(logTag, "RightToLeftSwipe!");
		}

		public void onLeftToRightSwipe() {
			Log.i(logTag, "LeftToRightSwipe!");
		}

		public void onTopToBottomSwipe() {
			Log.i(logTag, "onTopToBottomSwipe!");
		}

		public void onBottomToTopSwipe() {
			Log.i(logTag, "onBottomToTopSwipe!");
		}

		public void onViewSelected(int index) {
			Log.i(logTag, "[LayoutTouchListener]onViewSelected = " + index);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Rect canvasRect;
			int[] location = new int[2];
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					downY = event.getY();

					canvasRect = new Rect();
					texture1.getLocationOnScreen(location);
					canvasRect.left = location[0];
					// Screen coordinates are shifted by the status bar height and the layout top
					// so the rectangle matches the touch coordinates, which are relative to the
					// touched view.
					canvasRect.top = location[1] - statusBarHeight
							- videoLayout1.getTop();
					canvasRect
							.right = canvasRect.left + texture1.getWidth();
					canvasRect
							.bottom = canvasRect.top + texture1.getHeight();
					// The down position is remembered so a tap only selects the video if it also
					// started there.
					if (canvasRect.contains((int) downX, (int) downY))
						touchDownIndex = 0;
					else
						touchDownIndex = -1;

					Log.i(logTag, "[LayoutTouchListener]1_touchDownIndex = "
							+ touchDownIndex);
					return true;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					upY = event.getY();

					float deltaX = downX - upX;

					// swipe horizontal?
					if (Math.abs(deltaX) > MIN_DISTANCE) {
						// left or right
						if (deltaX < 0) {
							this.onLeftToRightSwipe();
							return true;
						}
						if (deltaX > 0) {
							this.onRightToLeftSwipe();
							return true;
						}
					} else {
						// Canvas select
						canvasRect = new Rect();
						texture1.getLocationOnScreen(location);
						canvasRect.left = location[0];
						canvasRect.top = location[1] - statusBarHeight
								- videoLayout1.getTop();
						canvasRect
								.right = canvasRect.left + texture1.getWidth();
						canvasRect
								.bottom = canvasRect.top + texture1.getHeight();

						if (canvasRect.contains((int) upX, (int) upY)
								&& touchDownIndex == 0) {
							this.onViewSelected(0);
							return true;
						}
					}

					// Returning false for unmatched releases lets other handlers see the event.
					return false;
				}
			}

			return false;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	@Override
	public void loginOK(int channel_id) {

	}

	@Override
	public void onServiceStop(JWebEyeParm parm) {
	}

}
