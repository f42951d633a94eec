package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.LogItem;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver{
	static int column_size=2;

	GridView myGV;
	MyGridItemAdapter gia;
	
	JWebEyeParm parm;
	int cnt_channel;
    int cnt_channel_onepage = 0;
    private int audio_check;

	public ImageButton btnAudioL = null;

	ChannelPickerB_Playback mypoint = this;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag = null;
	private boolean bLandscape = false;
	private LayerPlaybackParser layerPlaybackCtrl;
	android.view.Display display;
	private float mScaleFactor;
	private float mPrevScaleFactor;
	private int current_channel_number;
	private LinearLayout singleTailBar;
	private LinearLayout singleTitleBar;
	private LinearLayout singleBottomBar;
	private boolean bOsd;
	private Handler handler;

	// HW video
	private VideoViewManager[] videoView;
	private TextureView[] hwVideoView;	
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private LinearLayout hwParent;
	private boolean[] bvideoDraw;
	private int maxDivIndex;
	private int curDivIndex;
	int hw_columnCount;
	int hw_rowCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;
	private boolean bReceiveErr;
	VideoViewManager.SurfaceTextureCallback surfaceCB;
	private boolean bAUdioPlay;	

	/**
	 * landscape resize
	 * @param nOrientation
	 */
	 private void changeTextureViewSize(int nOrientation)
	 {
		 try {
			 int i = 0;
			 Rect frame = new Rect();
			 this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				
			 if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				 i = 0;
				 // 16:9 height for each video row
				 int easyHeight = ((TextureView) findViewById(R.id.video1)).getWidth() / 16 * 9;
				 for (i=0;i<hw_maxOnepageCount;i++)
				 {
					 if(hwVideoSpace[i] != null) hwVideoSpace[i].setHeight(0);
				 }
				 hwParent.getLayoutParams().height = easyHeight * hw_rowCount;					
				 singleTailBar.setVisibility(View.VISIBLE);
				 singleTitleBar.setVisibility(View.VISIBLE);
				 singleBottomBar.setVisibility(View.VISIBLE);
				    	
			 }
			 else {
				 i = 0;
				 for (i=0;i<hw_maxOnepageCount;i++)
				 {
					 if(hwVideoSpace[i] != null) hwVideoSpace[i].setHeight(0);
				 }
				 // In landscape the grid gets the whole display height minus the top of the
				 // visible frame, so it runs from the status bar down to the bottom edge.
				 hwParent.getLayoutParams().height = display.getHeight()-frame.top;

				 singleTailBar.setVisibility(View.GONE);
				 singleTitleBar.setVisibility(View.GONE);
				 singleBottomBar.setVisibility(View.GONE);
				 if(!bLandscape) bLandscape=true;			
			}
				
			if(Utility.this_pkname.equals("WG_KPS"))
			{
				Message msg;
				for (i=0;i<hw_maxOnepageCount;i++)
				{
					// Every slot on the page is marked drawable, including slots skipped below.
					boolean bDraw = true;
					bvideoDraw[i] = bDraw;
					
					// The channel number is 1-based across pages and indexes the flag arrays as
					// nch-1. With 4 slots per page, slot 0 on page index 1 gives channel 5 and
					// flag index 4.
					int nch = (curDivIndex*hw_maxOnepageCount)+i+1;
					// arg2 is 2 whenever cannotUseFlag is set, whatever disabledFlag is, and 3
					// when only disabledFlag is set. Channels with neither flag get no message.
					if(cannotUseFlag[nch-1]==1 && disabledFlag[nch-1]==1){
						msg = Message.obtain(handler, 19, nch, 2);
						handler.sendMessage(msg);						
						continue;
					}
					else if(cannotUseFlag[nch-1]==0 && disabledFlag[nch-1]==1){
						msg = Message.obtain(handler, 19, nch, 3);
						handler.sendMessage(msg);						
						continue;
					}
					else if(cannotUseFlag[nch-1]==1 && disabledFlag[nch-1]==0){
						msg = Message.obtain(handler, 19, nch, 2);
						handler.sendMessage(msg);
						continue;
					}
				}
			}
			clearChannelText();
		 }
		 catch (java.lang.NullPointerException e) {
			 e.printStackTrace();
		 }
		 catch(Exception e){ 
			 e.printStackTrace();	 
		 }		
	 }
	 
  	private void sendDivChangeMsg()
  	{
		if (layerPlaybackCtrl != null)
		{
			// The current playback stream is stopped before the page changes. When not logged in,
			// all connections are dropped as well.
			layerPlaybackCtrl.stopService();
			if (!layerPlaybackCtrl.chkLogin)
			{
				DisconnectAll();	
				stopService();
			}
		}
  		// The page rebuild is queued on the handler 200 ms later instead of running inline after
  		// the stop calls.
  		Message msg = Message.obtain(handler, 20, 0, 0);
  		handler.sendMessageDelayed(msg, 200);
  	}

	public void processLeftSwipe(){
		// A single page has nothing to swipe to.
		if(maxDivIndex == 1) return;
		
		// The receive error state is cleared so the new page starts without it.
		bReceiveErr = false;
		curDivIndex++;
		// Wraps from the last page back to the first; with 3 pages, index 2 becomes 0.
		if(curDivIndex == maxDivIndex) curDivIndex = 0;
		
		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();
	}
	
	public void processRightSwipe(){
		if(maxDivIndex == 1) return;
		
		bReceiveErr = false;
		curDivIndex--;
		// Wraps from the first page to the last; with 3 pages, index 0 becomes 2.
		if(curDivIndex < 0) curDivIndex = maxDivIndex-1;

		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();
	}
	
	public void textureViewSelected(int id)
	{
		// start monitor page
		startMonitorPage(curDivIndex*hw_currOnepageCount+id);
	}
	
	/**
	  * setup textureview
	  */
	private void setupTextureView()
	{
		 try {
			 if(cnt_channel<=0) return;

			 for(int i=0;i<hw_maxOnepageCount;i++)
			 	videoView[i] = new VideoViewManager(hwVideoView[i], curDivIndex*hw_maxOnepageCount + (i+1), surfaceCB);

		 }
		 catch (java.lang.NullPointerException e) {
			 e.printStackTrace();
		 }
		 catch (java.lang.IndexOutOfBoundsException e){
			 e.printStackTrace();
		}
		 catch (java.lang.IllegalArgumentException e){
			 e.printStackTrace();
		  }
		 catch (Exception e) {
			 e.printStackTrace();
		 }

	 }
	
	private void setupTextureViewOne(int i)
	{
		 try {
			 if(cnt_channel<=0) return;
			 // A negative slot is ignored. Any other failure is caught and only logged.
			 if(i < 0) return;

			 videoView[i] = new VideoViewManager(hwVideoView[i], curDivIndex*hw_maxOnepageCount + (i+1), surfaceCB);
		 }
		 catch (java.lang.NullPointerException e) {
			 e.printStackTrace();
		 }
		 catch (java.lang.IndexOutOfBoundsException e){
			 e.printStackTrace();
		 }
		 catch (java.lang.IllegalArgumentException e){
			 e.printStackTrace();
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	 }		
	  
	/**
	 * clear channel text
	 */
	private void clearChannelText()
	{
		try {
			for (int i=0;i<hw_maxOnepageCount;i++){					
				// Label text shrinks as columns increase and is one step larger in landscape.
				if(bLandscape){
					if(hw_columnCount == 2)
						hwVideoChText[i].setTextSize(14.0f);
					else if(hw_columnCount == 3)
						hwVideoChText[i].setTextSize(12.0f);
					else
						hwVideoChText[i].setTextSize(10.0f);
				}
				else{
					if(hw_columnCount == 2)
						hwVideoChText[i].setTextSize(12.0f);
					else if(hw_columnCount == 3)
						hwVideoChText[i].setTextSize(9.0f);
					else
						hwVideoChText[i].setTextSize(7.0f);
				}

				// On a page holding fewer channels than slots, only the first cnt_channel_onepage
				// labels show loading and the rest are blank.
				if(cnt_channel_onepage < hw_maxOnepageCount){
					if((i+1) <= cnt_channel_onepage)
						hwVideoChText[i].setText(getString(R.string.loading));
					else
						hwVideoChText[i].setText("");
				}
				else{
					if((i+1) <= hw_currOnepageCount)
						hwVideoChText[i].setText(getString(R.string.loading));
					else
						hwVideoChText[i].setText("");
				}
			}
		}
		catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		catch (java.lang.IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		catch(Exception e){ 
			e.printStackTrace();	
		}
	}
	
  	/**
  	  * fill channel text
  	  */
  	private void FillChannelText(int nchannel_num, int nosignal)
  	{
  		// Channel numbers are 1-based, so zero or negative values are ignored.
  		if(nchannel_num <= 0) return;
  		
		try {
			String ap    = "";
			int i_ch     = nchannel_num-1;
			// The position is 1-based within the current page. With 4 per page on page index 1,
			// channel 7 gives 7 - 4 = 3.
			int i        = nchannel_num-(curDivIndex*hw_currOnepageCount);
			
			// map the channel position to the label index for the current layout
			if(hw_columnCount == 2){// 2x2
				if(i==1 ||i==2) i=i-1;
				else if(i==3 ||i==4) i=i+1;
			}
			else if(hw_columnCount == 3){
				if(i==1 ||i==2 || i==3) i=i-1;
				else if(i==4 ||i==5 || i==6) i+=0;
				else if(i==7 ||i==8 || i==9) i=i+1;
			}
			else if(hw_columnCount == 4)
				i=i-1;
			
			// Positions that map outside the label array are dropped without writing anything.
			if(i<0) return;
			if(hwVideoChText == null) return;
			if(i>=hwVideoChText.length) return;
			if(hwVideoChText == null || hwVideoChText[i] == null) return;
			
			TextView hVidField = hwVideoChText[i];			
			if(hVidField != null){					
				if(i_ch >= 0)
				{
					if(Utility.aryChname[i_ch] != null){
						if(Utility.aryChname.length >= i_ch)
							ap = Utility.aryChname[i_ch].toString();
						else
							ap = mypoint.getString(R.string.Channel_)+nchannel_num;
					}
					else
					{
						ap = mypoint.getString(R.string.Channel_)+nchannel_num;
					}
					
					if(ap.equals("")) ap = mypoint.getString(R.string.Channel_)+nchannel_num;
				}
				
				if(Utility.this_pkname.equals("WG_KPS"))
				{
					hwdecodeNovideo(nchannel_num, nosignal);
				
					hVidField.setText(ap);
				}
				else
				{
					if(nosignal == 1) hVidField.setText(ap+" / "+getString(R.string.NoVideo));
					else if(nosignal == 2) hVidField.setText(ap+" / "+getString(R.string.CannotUse));
					else if(nosignal == 3) hVidField.setText(ap+" / "+getString(R.string.settings_disabled));
					else hVidField.setText(ap);
				}
				
				// With OSD off the label is blanked after it was filled. The KPS status update
				// above still runs.
				if(bOsd) {}
				else hVidField.setText("");
			}
		}
		catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		catch(Exception e){ 
			e.printStackTrace();	
		}
  	}

	public void requestStartLiveAudio(int i) {
		if (layerPlaybackCtrl != null)
		{
			// The audio variant of the playback request is sent before the player queue is reset
			// and playback starts.
			layerPlaybackCtrl.sendVideoRequestBodyAudio(layerPlaybackCtrl.mPlayMode, false);
			layerPlaybackCtrl.myAudioPlayer.resetQueue();
			layerPlaybackCtrl.myAudioPlayer.PlayPB();
		}
	}

	public void requestStopLiveAudio(int i) {
		if (layerPlaybackCtrl != null) {

			layerPlaybackCtrl.myAudioPlayer.Stop_PB();
			// The player is stopped first, then the request is sent again without audio.
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
		}
	}

	public void removeAudio(){
		if (layerPlaybackCtrl != null) {
			layerPlaybackCtrl.myAudioPlayer.Stop();
		}
	}

	private void audioOnCheck(final boolean bshow){
		// Acts only after audio was started once from the button, since btnAudio sets audio_check
		// to 1.
		if(audio_check == 1) {
			stopAudio(current_channel_number);
			setAudio();

			if(bshow)
				Toast.makeText(mypoint, R.string.audio_stop, Toast.LENGTH_LONG).show();
		}
	}

	public void startAudio(int i)
	{
		try {
			bAUdioPlay = true;
			requestStartLiveAudio(i);
		}
		catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException itstate)
		{
			itstate.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void stopAudio(int i)
	{
		try {
			bAUdioPlay = false;
			requestStopLiveAudio(i);
		}
		catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException itstate)
		{
			itstate.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setAudio(){
		try {
			if (!bAUdioPlay) {
				btnAudioL.setImageResource(R.drawable.btn_sound_off);
			} else {
				btnAudioL.setImageResource(R.drawable.btn_sound_on);
			}

		}catch(NullPointerException e){
			e.printStackTrace();
		}
		catch (IllegalStateException itstate)
		{
			itstate.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void btnAudio(View v)
	{

		// Audio is refused with a toast when the second magicNum byte is 0x10. The play state is
		// left unchanged.
		if(parm.magicNum != null && parm.magicNum[1] == 0x10)
		{
			Toast.makeText(mypoint, R.string.ipcam_audio, Toast.LENGTH_LONG).show();
			return;
		}

		if(!bAUdioPlay) {
			startAudio(current_channel_number);
			audio_check = 1;
			Toast.makeText(mypoint, R.string.audio_start, Toast.LENGTH_SHORT).show();
		}
		else {
			stopAudio(current_channel_number);
			audioOnCheck(true);
		}

		setAudio();
	}

	private void handlePTZMessage(Message msg) {
	}
	
	@Override
	public void ptzDisconnect(int res) {
	}

	@Override
	public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onCPmode() {
	}

	@Override
	public void loginOK(int AlivePeriod) {
	}

	public void onServiceStop(JWebEyeParm parm) {
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> list, int last) {
	}

	/**
	 * Handlers hold the activity weakly so queued messages do not keep it alive after it is
	 * destroyed. Messages that arrive after that are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPickerB_Playback> mActivity;
		
		MyHandler(ChannelPickerB_Playback aca) {
			mActivity = new WeakReference<ChannelPickerB_Playback>(aca);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Playback activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	};

	private static class StreamHandler extends Handler {
		private final WeakReference<ChannelPickerB_Playback> mActivity;
		
		StreamHandler(ChannelPickerB_Playback aca) {
			mActivity = new WeakReference<ChannelPickerB_Playback>(aca);
		}
		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Playback activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(msg);
			}
		}
	};

	private static class FailHandler extends Handler {
		private final WeakReference<ChannelPickerB_Playback> mActivity;
		
		FailHandler(ChannelPickerB_Playback aca) {
			mActivity = new WeakReference<ChannelPickerB_Playback>(aca);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPickerB_Playback activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);
			}
		}
	};

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private int nScaleMethod=0;
		private boolean bScaleStart=false;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			bScaleStart = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if(!bScaleStart) return true;

			mScaleFactor *= detector.getScaleFactor();
			// The cumulative scale is clamped to 0.1..100. Direction comes from comparing it with
			// the previous value.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100f));

			// 1: pinch in, 2: pinch out
			if (mPrevScaleFactor > mScaleFactor) {
				nScaleMethod = 1;
			} else {
				nScaleMethod = 2;
			}

			mPrevScaleFactor = mScaleFactor;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Only the direction of the last onScale step decides the result.
			if(!bScaleStart) return;

			android.view.Display display = ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (nScaleMethod == 1) {
				// Pinching in adds a column, up to 4, and pinching out removes one, down to 1.
				// column_size is static, so the value is shared by every instance.
				if (column_size < 4) {
					column_size++;
				}
			}
			else if (nScaleMethod == 2) {
				if (column_size > 1) {
					column_size--;
				}
			}

			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			bScaleStart = false;
		}
	}

	public class MySurfaceTexture extends SurfaceTexture {

        public MySurfaceTexture(int texName) {
            super(texName);
            init();
        }

        private void init() {
            // The texture is detached from the GL context that was current at construction, right
            // after it is created.
            super.detachFromGLContext();
        }
    }
	
	/**
	 * Keeps one SurfaceTexture per TextureView so the video surface survives view recreation. The
	 * callback fires only when no texture is saved.
	 */
	private static class VideoViewManager implements TextureView.SurfaceTextureListener{
		private TextureView mTextureView;
		private SurfaceTexture mSavedSurfaceTexture;
		private int mChannel;
		private SurfaceTextureCallback mCallback;
		private final String LTAG;

		
		public interface SurfaceTextureCallback
		{
			void onSurfaceAvailable(Surface surface, int channel);
		}

		public VideoViewManager(TextureView txv_Display, int channel, SurfaceTextureCallback callback)
		{
			LTAG = "WebEye_ActChannelPicker_PB" + channel;
			Log.d(LTAG, "VideoViewManager: view=" + txv_Display);
			mChannel = channel;
			mCallback = callback;
			recreateView(txv_Display);
		}

		public void setChannel(int channel)
		{
			mChannel = channel;
		}

		public void recreateView(TextureView txv_Display)
		{
			Log.d(LTAG, "recreateView: "+ txv_Display);
			mTextureView = txv_Display;
			txv_Display.setSurfaceTextureListener(this);

			// If we already have a saved SurfaceTexture, reuse it.
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st="+ mSavedSurfaceTexture);
				// Reattaching the saved texture keeps the existing decoder surface valid on the
				// new view.
				txv_Display.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop()
		{
			Log.d(LTAG, "stopPlayback");
			// Clearing the saved texture makes the next available texture trigger the callback
			// again.
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureAvailable size="+ width +"x"+ height +", st="+ st);
			// Only the first available SurfaceTexture is handed to the callback.
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = st;

				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureSizeChanged size="+ width +"x"+ height +", st="+ st);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			Log.d(LTAG, "onSurfaceTextureDestroyed st="+ st);
			// Returning true lets the TextureView release the texture. It is cleared here so it is
			// never reattached.
			mSavedSurfaceTexture = null;

			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}
	};
}
