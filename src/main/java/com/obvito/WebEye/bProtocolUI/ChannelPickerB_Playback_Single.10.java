package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.GetUnitListNetCtrl;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.LogItem;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.unitData;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver 
{

	SurfaceView imageView1;
	private int audio_check;
	private Bitmap scaled_l2oading;
	private Bitmap l2oading;
	public ImageButton btnAudioL = null;
	Rect src1 = null;
	Rect dst1 = null;
	
	private JWebEyeParm parm = null;
	private ChannelPickerB_Playback_Single mypoint = this;

	private boolean is_sub_view = false;
	private int channel_enable = 0x00;
	private LayerPlaybackParser layerPlaybackCtrl;
	public int currentStream = 0;

	private long img_time = 0;
	public Calendar playback_time = Calendar.getInstance();
	private ArrayList<String> email_file = new ArrayList<String>();
	
	public Activity activity = this;

	// Keeps the surface texture of a TextureView across view re-creation and reports it once available.
	private static class VideoManager implements TextureView.SurfaceTextureListener {

		public interface SurfaceTextureCallback {

			public void onSurfaceAvailable(Surface surface, int channel);
		}

		private TextureView mTextureView;
		private int mChannel;
		private SurfaceTextureCallback mCallback;
		private SurfaceTexture mSavedSurfaceTexture;
		private final String LTAG;

		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {

			LTAG = "WebEye_ActPlayback" + channel;
			// Debug
			Log.d(LTAG, "VideoViewManager: view=" + view);
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {

			mChannel = channel;
		}

		public void recreateView(TextureView view) {

			// Debug
			Log.d(LTAG, "recreateView: " + view);
			mTextureView = view;
			view.setSurfaceTextureListener(this);
			if (null != mSavedSurfaceTexture) {
				// Debug
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				// Reattaching the saved texture lets a re-created view keep showing the same
				// surface without a new callback.
				view.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop() {

			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {

			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			// Only the first texture is kept and reported. Later ones are ignored until stop() or
			// onSurfaceTextureDestroyed clears the saved texture.
			if (null == mSavedSurfaceTexture) {
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

			Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {

			Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);
			boolean ret = true;
			// Returning true lets the TextureView release the texture. Clearing the saved
			// reference means the next texture is reported again.
			mSavedSurfaceTexture = null;
			return ret;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}
	}

	// Fits the source size into the view keeping its aspect ratio, centred, and rescales the loading image.
	public void RefreshRect(int w, int h) {

		int t_w, t_h;
		int addx = 0;
		int addy = 0;

		// Before layout the view reports zero width, so the previous src1/dst1 are kept.
		if (imageView1.getWidth() == 0) {
			return;
		}

		// A frame more than twice as wide as it is high gets its height doubled, and a frame
		// taller than wide gets its width doubled. Example: 704x240 becomes 704x480 and 240x320
		// becomes 480x320.
		if (w > (h * 2)) {
			t_h = h * 2;
			t_w = w;
		} else if (w < h) {
			t_w = w * 2;
			t_h = h;
		} else {
			t_h = h;
			t_w = w;
		}

		int dst_w = imageView1.getWidth();
		// Scales to the view's width first; if that is too tall, scales to its height instead.
		// Example: 640x480 into a 1080x1920 view gives 1080x810, and 810 fits.
		int dst_h = (int) ((double) dst_w / (double) t_w * (double) t_h);
		if (dst_h > imageView1.getHeight()) {
			int temp = imageView1.getHeight();
			dst_w = (int) ((double) temp / (double) t_h * (double) t_w);
			dst_h = temp;
		}

		// One of these two always holds, because the rectangle either kept the view width or was
		// rescaled to the view height. The spare space is split evenly, so 1920 - 810 gives a top
		// offset of 555.
		if (dst_w == imageView1.getWidth()) {
			addx = 0;
			addy = (imageView1.getHeight() - dst_h) / 2;
		} else if (dst_h == imageView1.getHeight()) {
			addx = (imageView1.getWidth() - dst_w) / 2;
			addy = 0;
		}

		Rect src = new Rect(0, 0, t_w, t_h);
		Rect dst = new Rect(addx, addy, addx + dst_w, addy + dst_h);
		src1 = src;
		dst1 = dst;

		try {
			// The loading bitmap is only rebuilt when the target size changes.
			if (scaled_l2oading == null || scaled_l2oading.isRecycled() == true) {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, t_w, t_h, false);
			} else {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null && scaled_l2oading.isRecycled() == false) {
						if ((scaled_l2oading.getWidth() != t_w) || (scaled_l2oading.getHeight() != t_h)) {
							// The replacement is built before the old bitmap is recycled, so if
							// createScaledBitmap throws, the old bitmap stays in use.
							Bitmap tempbmp = Bitmap.createScaledBitmap(l2oading, t_w, t_h, false);
							scaled_l2oading.recycle();
							scaled_l2oading = null;
							scaled_l2oading = tempbmp;
						}
					}
				}
			}
		} catch (Exception ex) {
			WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", ex);
		}
	}

	// Channel numbers start at 1; bit (num - 1) of channel_enable marks the channel as enabled.
	private boolean ChannelEnable(int num) {

		// Example: channel_enable 0x05 enables channels 1 and 3. A num of 0 gives a shift of -1,
		// which Java masks to 31, so it tests the top bit.
		return (((channel_enable >> (num - 1)) & 0x01) == 1);
	}

	private static class WaitHandler extends Handler {

		/**
		 * The weak reference stops queued messages from keeping the activity alive. Messages that
		 * arrive after it is collected are dropped.
		 */
		private final WeakReference<ChannelPickerB_Playback_Single> mActivity;

		WaitHandler(ChannelPickerB_Playback_Single activity) {

			mActivity = new WeakReference<ChannelPickerB_Playback_Single>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ChannelPickerB_Playback_Single p = mActivity.get();
			if (p != null) {
				p.handleWaitMessage(msg);
			}
		}
	}

	public void streamChanged(int resolution) {

		try {
			if (currentStream == 0) {
				// The resolution is narrowed to a byte, so only its low 8 bits are kept. A
				// currentStream of 0 selects stream 1, and any other value selects stream 2.
				parm.playbackstream1.resolution = (byte) (resolution);
				streamChange(parm.playbackstream1, 0);
			} else {
				parm.playbackstream2.resolution = (byte) (resolution);
				streamChange(parm.playbackstream2, 0);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void ptzDisconnect(int result) {

	}

	@Override
	public void loginOK(int result) {

	}

	@Override
	public void ptzSensorStatus(boolean[] status, short[] channel) {

	}

	public void requestStartLiveAudio(int currentChannel)
	{
		if (null != layerPlaybackCtrl) {
			// The audio-enabled request is sent before the queue is cleared and the player
			// started, so stale samples are not replayed.
			layerPlaybackCtrl.sendVideoRequestBodyAudio(layerPlaybackCtrl.mPlayMode, false);
			layerPlaybackCtrl.myAudioPlayer.resetQueue();
			layerPlaybackCtrl.myAudioPlayer.PlayPB();
		}
	}

	public void requestStopLiveAudio(int currentChannel) {
		if (null != layerPlaybackCtrl) {
			// The player is stopped before the video-only request goes out.
			layerPlaybackCtrl.myAudioPlayer.Stop_PB();
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
		}
	}

	public void removeAudio() {
		if (null != layerPlaybackCtrl) {
			layerPlaybackCtrl.myAudioPlayer.Stop();
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return true;
	}

	private boolean bAUdioPlay;

	public void setAudio() {

		try {

			if (!bAUdioPlay)
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			else
				btnAudioL.setImageResource(R.drawable.btn_sound_on);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void audioOnCheck(boolean bShow) {

		// This acts only once audio has been started through btnAudio, which sets audio_check to
		// 1.
		if (audio_check == 1) {

			stopAudio(parm.channelNum);
			setAudio();

			if (bShow) {
				Toast.makeText(mypoint, R.string.audio_stop, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void btnAudio(View view) {

		// Audio is not available for this unit type
		if ((parm.magicNum != null) && (parm.magicNum[1] == 16)) {
			Toast.makeText(mypoint, R.string.ipcam_audio, Toast.LENGTH_LONG).show();
			return;
		}

		if (!bAUdioPlay) {
			startAudio(parm.channelNum);
			audio_check = 1;
			Toast.makeText(mypoint, R.string.audio_start, Toast.LENGTH_SHORT).show();
		} else {
			stopAudio(parm.channelNum);
			audioOnCheck(true);
		}

		setAudio();
	}

	public void startAudio(int currentChannel) {
		try {
			// The flag is set before the request, so setAudio shows the new state even if the
			// request throws.
			bAUdioPlay = true;
			requestStartLiveAudio(currentChannel);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopAudio(int currentChannel) {
		try {
			bAUdioPlay = false;
			requestStopLiveAudio(currentChannel);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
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
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {
		// NOT NEED
	}

	@Override
	public void FindSubUnitList(String ip, ArrayList<unitData> channles) {
		// NOT NEED
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl UnitListNetCtrl) {
		// NOT NEED
	}

	@Override
	public void onHDDStatus(int duration, int snapSize, int preSecond) {

		// Playback starts 120 seconds before now. playTime holds whole seconds and mplayTime the
		// millisecond remainder, so 5,000,500 ms gives 4,880 and 500.
		layerPlaybackCtrl.playTime = (int) (System.currentTimeMillis() / 1000) - 120;
		layerPlaybackCtrl.mplayTime = (int) (System.currentTimeMillis() % 1000);
		layerPlaybackCtrl.mPlayMode = 0;
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> items, int totalPage)
	{
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		menu.add(0, 1, 0, "Snap Shot");
		menu.add(0, 3, 0, "Time Search");
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// 1: snap shot, 2: e-mail, 3: time search
    	switch (item.getItemId())
    	{
	    	case 1:
	    	{
	    		createExternalStoragePublicPicture(true);
	    		break;
	    	}
	        case 2:
	        {
	        	String file_name = createExternalStoragePublicPicture(false);
	        	String uri = "file://" + file_name;
	        	Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_TEXT,"");
				email.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
				email.setType("message/rfc882");
				is_sub_view = true;
				startActivity(Intent.createChooser(email, "Choose Email Client"));
				email_file.add(file_name);
				break;
	        }
	        case 3:
	        {
	        	if(img_time >= 0)
	        	{
					playback_time.setTimeInMillis(img_time);
					showDialog(1);
	        	}
	        	break;
	        }
    	}
        return super.onOptionsItemSelected(item);
    }

}
