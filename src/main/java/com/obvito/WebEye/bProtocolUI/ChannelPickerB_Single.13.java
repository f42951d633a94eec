package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActMonitor;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.GetUnitListNetCtrl;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.unitData;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Channel picker activity for single-view mode: audio and microphone toggling
 * for the selected channel, the video surface management, and the message
 * handlers that forward work to the activity.
 */
public class ChannelPickerB_Single extends Activity implements
		MonitorInterface,
		DiscoveryInterface, GestureDetector.OnGestureListener,
		SurfaceHolder.Callback, LifecycleEventObserver{
	private int statusBarHeight;
	public Activity activity;
	private boolean bAUdioPlay;
	
	private boolean bMicPlay;
	private int audio_check; //1: audio on
	private int mic_check; // 1: mic on

	public ImageButton btnAudioL = null;
	public ImageButton btnAudioS = null;

	private JWebEyeParm []parms = null;
	private FrameLayout videoLayout1;

	Context pickerContext;

	public void startAudio(int currChannel) { // audio start		
		
    	try {
    		// The flag is set before the request, so setAudio shows the requested state even when
    		// the request throws.
    		bAUdioPlay = true;
			requestStartLiveAudio(currChannel); // audio start		
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    public void stopAudio(int currChannel) { // audio stop		
    	
    	try {
    		bAUdioPlay = false;
    		requestStopLiveAudio(currChannel); // audio stop		
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}		
    }

    /**
     * Reads only bAUdioPlay, so call it after startAudio or stopAudio to keep the icon in step.
     */
    public void setAudio() { // set audio image
		
    	try {
	    	if(!bAUdioPlay) {
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			} else {
				btnAudioL.setImageResource(R.drawable.btn_sound_on);
			}
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }
    
    public void startMic(int currChannel) { // mic start
		
    	try {
	    	bMicPlay = true;
	    	requestStartLiveMic(currChannel); // mic start
	    	
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }
    
    public void stopMic(int currChannel) { // mic stop
		
    	try {
	    	bMicPlay = false;
	    	requestStopLiveMic(currChannel); // mic stop	    	
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}		
    }
    
    public void setMic() { // set mic image
		
    	try {
	    	if(!bMicPlay) {
				btnAudioS.setImageResource(R.drawable.btn_mic_off);
			} else {
				btnAudioS.setImageResource(R.drawable.btn_mic_on);
			}
    	} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }

    public void btnSpeaker(final View v) { // microphone button
		// Audio and microphone are never on together. Audio is stopped before the microphone is
		// toggled.
		if(bAUdioPlay) {
			// Uses parms[0]: parms must be set and non-empty before any button is pressed.
			stopAudio(parms[0].channelNum);
			setAudio();
		}
		
		if(!bMicPlay) {			
			startMic(parms[0].channelNum);
			// Only a start sets mic_check; a stop leaves it at its previous value.
			mic_check = 1;
			Toast.makeText(pickerContext, R.string.mic_start, 
					Toast.LENGTH_SHORT).show();
		} else {			
			stopMic(parms[0].channelNum);
			micOnCheck(true);
		}
		setMic();
	}
    
    public void btnAudio(final View v) { // audio button
		// A null magicNum skips the IP camera check, and audio is allowed.
		if(parms[0].magicNum != null) {
			// IP camera units do not support audio
			if (parms[0].magicNum[1] == 16) {
				Toast.makeText(pickerContext, 
						R.string.ipcam_audio, 
						Toast.LENGTH_LONG).show();
				
				return;
			}	
		}
				
		// The IP camera check above runs first, so a refused audio request leaves the microphone
		// running.
		if(bMicPlay) {			
			stopMic(parms[0].channelNum);
			setMic();
		}
		
		if(!bAUdioPlay) {
			startAudio(parms[0].channelNum);
			// Only a start sets audio_check; a stop leaves it at its previous value.
			audio_check = 1;		
			Toast.makeText(pickerContext, R.string.audio_start, 
					Toast.LENGTH_SHORT).show();
		} else {
			stopAudio(parms[0].channelNum);				
			audioOnCheck(true);
		}
		setAudio();
	}

	public void HideProgress(int MonNum) {
		
	}
	
	@Override
	public void loginOK(int channel_id) {  // login success
	}

	@Override
	public void onFrameStart() {
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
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

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void onServiceStop(JWebEyeParm parm) {
		
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {
		
	}

	@Override
	public void FindSubUnitList(String db_id, ArrayList<unitData> site_list) {
		
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl ctrl) {
		
	}
	
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		private TextureView mTextureView;
		private SurfaceTexture mSavedSurfaceTexture;
		private int mChannel;
		private final String LTAG;

		// bridge surfaceTexture to the activity
		private SurfaceTextureCallback mCallback;

		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}

		public VideoManager(final TextureView view, int channel, SurfaceTextureCallback callback) {
			LTAG = "WebEye_ActMonitor" + channel;
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {
			mChannel = channel;
		}

		public void recreateView(TextureView view) {
			mTextureView = view;
			view.setSurfaceTextureListener(this);

			// A reused texture is reattached, so a recreated view keeps drawing into the surface
			// the activity already holds.
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				view.setSurfaceTexture(mSavedSurfaceTexture);
			}

		}

		public void stop() {
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			if (null == mSavedSurfaceTexture) { // 새로운 surface를 만들었는지 확인하기 위함
				// Only the first available texture is forwarded. Another callback fires only after
				// stop() or a destroy clears the saved texture.
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			// Clearing first makes the return value always true, which tells TextureView to
			// release the texture. The next texture is then forwarded again.
			mSavedSurfaceTexture = null;

			return (null == mSavedSurfaceTexture);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width,
												int height) {

		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

	}

	/**
	 * Holds the activity weakly, so queued messages do not keep it alive. Messages that arrive
	 * after it is collected are dropped. The handlers below follow the same pattern.
	 */
	private static class StreamHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		StreamHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(msg);
			}
		}
	}

	private static class PTZHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZMessage(msg);
			}
		}
	}

	private static class PTZStartHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZStartHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStartMessage(msg);
			}
		}
	}

	private static class PTZStopHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		PTZStopHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStopMessage(msg);
			}
		}
	}

	private static class FailHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		FailHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);
			}
		}
	}

	private static class ProgressHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		ProgressHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleProgressMessage(msg);
			}
		}
	}

	private static class WaitHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		WaitHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleWaitMessage(msg);
			}
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPickerB_Single> mActivity;

		MyHandler(ChannelPickerB_Single activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Single activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private class LayoutTouchListener implements View.OnTouchListener {
		static final String logTag = "ActivitySwipeDetector";
		static final int MIN_DISTANCE = 100;
		private float downX, downY, upX, upY;
		/**
		 * 0 means the touch went down inside the video view; -1 means it went down outside it.
		 */
		private int touchDownIndex = -1;
		private ActMonitor activity;
		TextureView texture1 = null;

		public LayoutTouchListener(ActMonitor mainActivity) {

			activity = mainActivity;
			// Looked up once at construction, so the content view must already be set.
			texture1 = (TextureView)findViewById(R.id.single_video);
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
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				downX = event.getX();
				downY = event.getY();
				Rect imageViewRect = new Rect();
				int[] locations = new int[2];
				texture1.getLocationOnScreen(locations);
				imageViewRect.left = locations[0];
				// The texture's screen position is shifted up by the status bar height and
				// videoLayout1's top so it lines up with event.getX/getY. For example, screen y
				// 300, status bar 60 and layout top 40 give a top of 200.
				imageViewRect.top = locations[1] - statusBarHeight - videoLayout1.getTop();
				imageViewRect.right = imageViewRect.left + texture1.getWidth();
				imageViewRect.bottom = imageViewRect.top + texture1.getHeight();
				
				if (imageViewRect.contains((int) downX, (int) downY)) {
					touchDownIndex = 0;
				} else  {
					touchDownIndex = -1;
				} 
				
				Log.i(logTag, "[LayoutTouchListener]1_touchDownIndex = " + touchDownIndex);

				// Returning true here keeps the gesture's later events, including ACTION_UP,
				// coming to this listener.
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
					Rect imageViewRect = new Rect();
					int[] locations = new int[2];
					texture1.getLocationOnScreen(locations);
					imageViewRect.left = locations[0];
					imageViewRect.top = locations[1] - statusBarHeight - videoLayout1.getTop();
					imageViewRect.right = imageViewRect.left + texture1.getWidth();
					imageViewRect.bottom = imageViewRect.top + texture1.getHeight();

					// A tap selects the view only if both the down and the up point fall inside
					// the video rectangle. Otherwise the event falls through and returns false.
					if (imageViewRect.contains((int) upX, (int) upY)) {
						if(touchDownIndex == 0) {
							this.onViewSelected(0);			

							return true;
						}
					}

				}
			}
			}
			return false;
		}
	}
}
