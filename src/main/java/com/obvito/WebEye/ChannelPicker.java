/*
 * Every tile gets its own JWebEyeParm copied from the unit's settings, and onResume logs each tile
 * in through its own MonitorNetCtrl. Control comes back through the MonitorInterface callbacks and
 * the Handler: loginOK asks for the channel's streams, the MSG_STREAMINFO message picks one and
 * starts it, and displayImage stops the tile's restart timer and posts the picture to be drawn.
 * bReconnect, set in onResume and cleared by DisconnectAll, decides whether a network error
 * message connects a tile again.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * Multi-channel live grid of a WESP unit: one MonitorNetCtrl per tile, each channel's pictures
 * drawn into its tile of a MyGridItemAdapter, a MyTimerTask per tile that restarts a stream that
 * shows no picture. A tap on a tile opens the channel in ActMonitor. With service_channel 1 the
 * unit's service channel is shown on one connection instead.
 */
public class ChannelPicker extends Activity implements MonitorInterface {

	private static final String TAG = "WebEye_ActChannelPicker";

	public static int refresh_count = 0;
	/**
	 * Static handle on the running picker, set in onCreate; onDestroy clears it only while it
	 * still points at this instance, so a newer picker keeps its handle.
	 */
	public static ChannelPicker myChannelPicker;
	public int service_channel = 0;

	private JWebEyeParm parm;
	private JWebEyeParm[] eachParm;
	private MonitorNetCtrl[] MonCtrl;
	private MonitorNetCtrl serviceCtrl;
	private Timer[] mTimer;
	private MyTimerTask[] mTask;
	private MyGridItemAdapter gia;
	private GridView myGV;
	private Handler handler;
	private Bitmap novideo_text;

	private int cnt_channel = 1;
	private int channel_enable = 0;
	/**
	 * Comes from the PICKER_DIVISION_SETTING preference plus one, capped at the tile count in
	 * onCreate: the default 1 gives 2 columns, but a one-tile unit gets 1.
	 */
	private int column_size = 2;
	/**
	 * handleMessage reconnects after a network error only while this is set.
	 */
	private boolean bReconnect = true;

	private static final int image_width = 320;
	private static final int image_height = 240;

	/**
	 * Holds the activity weakly so queued messages do not keep a finished picker alive; a message
	 * arriving after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPicker> mActivity;

		MyHandler(ChannelPicker activity) {
			mActivity = new WeakReference<ChannelPicker>(activity);
		}

		@Override
		public void handleMessage(Message mMsg) {
			ChannelPicker activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(mMsg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHandler(this);
		myChannelPicker = this;

		parm = new JWebEyeParm();
		Intent oi = getIntent();
		if (oi.getIntExtra("resume_unit", 0) == 1) {
			// resumed unit: the connection comes from the saved file, as in ChannelPicker_MartEye
			JWebEyeParm saved = Utility.readFromFile2(this);
			if (saved == null)
				saved = Utility.readFromFile(this);
			parm = saved;
			cnt_channel = parm.cnt_channel;
		} else {
			// cnt_channel and add_port must arrive as decimal strings: a missing extra gives null
			// and Integer.parseInt throws.
			parm.cnt_channel = cnt_channel = Integer.parseInt(oi.getStringExtra("cnt_channel"));
			parm.alias = oi.getStringExtra("add_alias");
			parm.username = oi.getStringExtra("add_id");
			parm.password = oi.getStringExtra("add_pw");
			parm.port = Integer.parseInt(oi.getStringExtra("add_port"));
			parm.address = oi.getStringExtra("add_ip");
			parm.win_dvr = oi.getIntExtra("win_dvr", 0);
			parm.serial = oi.getStringExtra("add_serial");
			parm.magicNum = oi.getShortArrayExtra("add_magic");
		}
		// Applied in both branches, so SSL, channel_enable and service_channel always come from
		// the current intent, even for a resumed unit.
		parm.webeyeService = this;
		parm.monNum = 1;
		parm.bSSL = oi.getBooleanExtra("bssluse", false);
		channel_enable = oi.getIntExtra("channel_enable", 0);
		service_channel = oi.getIntExtra("service_channel", 0);
		parm.service_channel = service_channel;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.channel_picker);

		((TextView) findViewById(R.id.text_dvrtitle)).setText(parm.alias);
		novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_eng);

		// one tile per channel, or the one service channel
		int tiles = service_channel == 1 ? 1 : cnt_channel;
		eachParm = new JWebEyeParm[tiles];
		MonCtrl = new MonitorNetCtrl[tiles];
		mTimer = new Timer[tiles];
		mTask = new MyTimerTask[tiles];
		for (int i = 0; i < tiles; i++) {
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			// Tile i carries channel i + 1, and tileOf maps a reported channel back. Type 3 at one
			// frame per second is requested, the type setStreamInfoHandle prefers.
			eachParm[i].channelNum = i + 1;
			eachParm[i].cnt_channel = cnt_channel;
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;
			eachParm[i].frameRate = 1;
			eachParm[i].setEncType(3);
			eachParm[i].webeyeService = this;
			eachParm[i].bSSL = parm.bSSL;
		}

		column_size = SharedPreference.getIntSharedPreference(this, "PICKER_DIVISION_SETTING", 1) + 1;
		if (column_size > tiles)
			column_size = tiles;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		gia = new MyGridItemAdapter(this, new JWebEyeParm(), tiles, image_width, image_height, channel_enable);
		gia.setSize(column_size, display);
		myGV = (GridView) findViewById(R.id.channel_picker);
		myGV.setNumColumns(column_size);
		myGV.setAdapter(gia);
		myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSingleChannelActivity(position + 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		bReconnect = true;
		refresh_count = 0;
		if (service_channel == 1) {
			startServiceChannel();
		} else {
			for (int i = 0; i < MonCtrl.length; i++)
				startService(i + 1);
		}
	}

	@Override
	protected void onStop() {
		// streams are torn down on stop and started again in onResume
		DisconnectAll();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DisconnectAll();
		if (gia != null)
			gia.destroyImages();
		if (myChannelPicker == this)
			myChannelPicker = null;
		super.onDestroy();
	}

	private void DisconnectAll() {
		// bReconnect is cleared first so a network error message handled after this point does not
		// bring a tile back; each tile's restart timer is stopped before its control is
		// disconnected.
		bReconnect = false;
		for (int i = 0; i < MonCtrl.length; i++) {
			taskTimer(i, true);
			if (MonCtrl[i] != null) {
				synchronized (MonCtrl[i]) {
					MonCtrl[i].onDisconnect();
				}
				MonCtrl[i] = null;
			}
		}
		serviceCtrl = null;
	}

	/**
	 * Connects the tile of channelNum (1-based) and starts its restart timer; the stream itself
	 * starts once the login is answered and the channel's streams are known.
	 */
	public void startService(int channelNum) {
		int idx = channelNum - 1;
		if (idx < 0 || idx >= MonCtrl.length)
			return;
		// A control still open for the tile is disconnected first, so a reconnect does not leave
		// two connections for one tile.
		if (MonCtrl[idx] != null) {
			MonCtrl[idx].onDisconnect();
			MonCtrl[idx] = null;
		}
		MonCtrl[idx] = new MonitorNetCtrl(eachParm[idx], this);
		MonCtrl[idx].isChannelPicker = true;
		// A non-zero Login result counts as failure: the tile is left without a control and
		// without a restart timer until startService is called for it again, as onResume does.
		if (MonCtrl[idx].Login() != 0) {
			MonCtrl[idx] = null;
			Toast.makeText(getApplicationContext(), "Channel " + channelNum + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
			return;
		}
		taskTimer(idx, false);
	}

	/**
	 * Connects the unit's service channel, which carries the channels on one connection, into the
	 * one tile.
	 */
	public void startServiceChannel() {
		if (MonCtrl[0] != null) {
			MonCtrl[0].onDisconnect();
			MonCtrl[0] = null;
		}
		// The service tile takes the unit parm's channel number, the same channel
		// openSingleChannelActivity opens.
		eachParm[0].channelNum = parm.channelNum;
		MonCtrl[0] = serviceCtrl = new MonitorNetCtrl(eachParm[0], this);
		serviceCtrl.isChannelPicker = false;
		if (serviceCtrl.Login() != 0) {
			MonCtrl[0] = serviceCtrl = null;
			Toast.makeText(getApplicationContext(), "Service Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
			return;
		}
		taskTimer(0, false);
	}

	private void taskTimer(int idx, boolean stop) {
		// Reached from the lifecycle methods and from displayImage, so the timer and task arrays
		// change only under the mTimer lock. A java.util.Timer cannot schedule again once
		// cancelled, hence a new Timer and task on each start; stop=true only cancels.
		synchronized (mTimer) {
			if (mTimer[idx] != null) {
				mTimer[idx].cancel();
				mTimer[idx] = null;
				mTask[idx] = null;
			}
			if (!stop) {
				mTimer[idx] = new Timer();
				mTask[idx] = new MyTimerTask(MonCtrl[idx], eachParm[idx], this);
				// a tile without a picture 5 s after its start is restarted, then every 7 s
				mTimer[idx].schedule(mTask[idx], 5000, 7000);
			}
		}
	}

	public void btnToOriginalView(View view) {
		finish();
	}

	private void openSingleChannelActivity(int ch) {
		// In service mode every tap opens parm.channelNum, since the one tile is position 0
		// whatever it shows.
		if (service_channel == 1)
			ch = parm.channelNum;
		Intent intent = new Intent(this, ActMonitor.class);
		intent.putExtra("bssluse", parm.bSSL);
		intent.putExtra("add_alias", parm.alias);
		intent.putExtra("add_ip", parm.address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", parm.username);
		intent.putExtra("add_pw", parm.password);
		intent.putExtra("win_dvr", parm.win_dvr);
		intent.putExtra("add_serial", parm.serial);
		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		intent.putExtra("channelNum", ch);
		if (parm.magicNum != null)
			intent.putExtra("add_magic", parm.magicNum);
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivity(intent);
	}

	private int tileOf(int ch) {
		// Channel 3 lands in tile 2; in service mode every channel lands in tile 0.
		if (service_channel == 1)
			return 0;
		return ch - 1;
	}

	@Override
	public void loginOK(JWebEyeParm curParam) {
		int idx = tileOf(curParam.channelNum);
		// Callbacks for a tile whose control is already gone, after DisconnectAll or a failed
		// Login, are ignored.
		if (idx < 0 || idx >= MonCtrl.length || MonCtrl[idx] == null)
			return;
		MonCtrl[idx].requestStreamsInfo();
	}

	@Override
	public void loginFail(JWebEyeParm curParam, int nErrorCode) {
		Log.e(TAG, "loginFail ch " + curParam.channelNum + " error " + nErrorCode);
		// Only error code 2 for the first tile's channel ends the picker; other failures are only
		// logged. The toast and finish are posted to run on the Handler's thread.
		if (nErrorCode == 2 && curParam.channelNum == eachParm[0].channelNum) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}

	/** Plays the channel's JPEG stream in its tile, or its last stream where it has none. */
	private void setStreamInfoHandle(StreamInfo[] s, int length, int channel) {
		int idx = tileOf(channel);
		if (s == null || length <= 0 || idx < 0 || idx >= MonCtrl.length || MonCtrl[idx] == null)
			return;
		// The last reported stream is the fallback; the scan then takes the first stream of type
		// 3. With length 3, types {1, 3, 2} choose index 1; with length 2, types {1, 2} fall back
		// to index 1.
		StreamInfo chosen = s[length - 1];
		for (int i = 0; i < s.length; i++) {
			if (s[i] != null && s[i].encoding_type == 3) {
				chosen = s[i];
				break;
			}
		}
		if (chosen == null)
			return;
		eachParm[idx].setStreamInfo(chosen);
		eachParm[idx].frameRate = 1;
		if (service_channel == 1) {
			// All channels go to the one control: cnt_channel 4 gives {1, 2, 3, 4}.
			int[] channels = new int[cnt_channel];
			for (int i = 0; i < cnt_channel; i++)
				channels[i] = i + 1;
			MonCtrl[idx].startServiceChannel(eachParm[idx], channels, cnt_channel);
		} else {
			MonCtrl[idx].startService(eachParm[idx]);
		}
	}

	@Override
	public void displayImage(Bitmap frame, boolean bEvent, int interval, boolean bSound, byte[] buff, long time, long rate, boolean isZoom, int width, int height) {
		// The interval argument carries the channel number, as ImageDecoder.show passes its
		// channelNum in that place.
		int idx = tileOf(interval);
		if (idx < 0 || idx >= MonCtrl.length)
			return;
		// a picture came: the tile needs no restart
		taskTimer(idx, true);
		// Drawing happens on the Handler's thread with the tile index in arg1; a null frame draws
		// the no-video picture instead.
		handler.obtainMessage(frame == null ? MyGridItemAdapter.MSG_NO_VIDEO : MyGridItemAdapter.MSG_DRAW, idx, 0, frame).sendToTarget();
	}

	private void drawTile(int idx, Bitmap frame) {
		// Skipped once the adapter's images are gone or recycled, as after destroyImages in
		// onDestroy; the canvas is pointed at the tile's bitmap again before the frame is scaled
		// into it.
		if (gia == null || gia.myImage[idx] == null || gia.myImage[idx].isRecycled())
			return;
		gia.myCanvas[idx].setBitmap(gia.myImage[idx]);
		gia.myCanvas[idx].drawBitmap(frame, null, new Rect(0, 0, image_width, image_height), null);
		if (gia.myViewItem[idx] != null)
			gia.myViewItem[idx].invalidate();
	}

	private void handleMessage(Message msg) {
		// MSG_STREAMINFO carries the channel in arg1 and the stream count in arg2; the reconnect
		// cases carry the channel number in arg2.
		switch (msg.what) {
			case MyGridItemAdapter.MSG_DRAW:
				drawTile(msg.arg1, (Bitmap) msg.obj);
				break;
			case MyGridItemAdapter.MSG_NO_VIDEO:
				drawTile(msg.arg1, novideo_text);
				break;
			case MyGridItemAdapter.MSG_STREAMINFO:
				setStreamInfoHandle((StreamInfo[]) msg.obj, msg.arg2, msg.arg1);
				break;
			case MyGridItemAdapter.MSG_IS_NET_ERROR:
			case 22: // the connection broke: connect the channel again
				if (bReconnect) {
					if (service_channel == 1)
						startServiceChannel();
					else
						startService(msg.arg2);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void displayError(int messageID, int channelID) {
		Log.e(TAG, "displayError ch " + messageID + " error " + Integer.toString(channelID, 16));
	}

	@Override
	public void onServiceStop(JWebEyeParm pInfo) {
	}

	@Override
	public void onCPmode() {
	}

	@Override
	public void onFrameStart() {
	}

	@Override
	public void setStreamTransition(JWebEyeParm pInfo) {
	}

	@Override
	public void onPTZEnable(int bEnable, boolean bOnPlay) {
	}

	@Override
	public void ptzSensorStatus(boolean[] applySensor, short[] sensorValue) {
	}

	@Override
	public void ptzDisconnect(int channel) {
	}

	@Override
	public void loginOK(int code) {
	}
}
