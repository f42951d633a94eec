package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

	static int column_size = 2;
	int cnt_channel;
	ChannelPicker_Playback  mypoint = this;
	MyGridItemAdapter gia;
	private PlaybackNetCtrl MonCtrl;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag=null;
	private boolean bLandscape=false;
	Display display;
	private float mScaleFactor;
	private float mPrevScaleFactor;


	private LinearLayout singleBottomBar;
	private LinearLayout singleTailBar;
	private LinearLayout singleTitleBar;
	private boolean bOsd;

	private Handler handler;
	private VideoViewManager[] videoView;
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private LinearLayout hwParent;
	private boolean[] bvideoDraw;	
	public class MySurfaceTexture extends SurfaceTexture {
		public MySurfaceTexture(int texName)
		{
			super(texName);
			init();
		}

		private void init()
		{
			// Constructing with a texture name attaches the texture to whatever GL context is
			// current on this thread. Detaching at once leaves it unattached, so a later
			// attachToGLContext can bind it to another context.
			super.detachFromGLContext() ;
		}
	}

	private int maxDivIndex;
	private int curDivIndex;
	int hw_columnCount;
	int hw_rowCount;

    private int hw_currOnepageCount;
    private int hw_maxOnepageCount;


	GridView myGV;
	int cnt_channel_onepage = 0;
	private QuickAction menuDivision;
	private boolean bReceiveErr;


	// Clears the given SurfaceTexture to black through a temporary EGL context
	private void clearSurface(SurfaceTexture st)
	{
		// With no texture, no EGL objects are created.
		if (st == null) {
			return;
		}

		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(dpy, null);
		int[] configAttribs = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
				EGL10.EGL_NONE, 0,
				EGL10.EGL_NONE
		};

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(dpy, configAttribs, configs, 1, numConfigs);
		EGLConfig config = configs[0];

		// This requests an OpenGL ES 2 context so the GLES20 calls below are valid.
		int contextAttributes[] = {
				0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
				EGL10.EGL_NONE
		};

		EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT,
				contextAttributes);
		EGLSurface eglSurface =
				egl.eglCreateWindowSurface(dpy, config, st, new int[]{ EGL10.EGL_NONE });
		// The surface must be current before glClear. eglSwapBuffers then queues the black frame
		// to the SurfaceTexture's consumer.
		egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		egl.eglSwapBuffers(dpy, eglSurface);
		// The order matters: destroy the surface, unbind, destroy the context, then terminate.
		// This disconnects the SurfaceTexture from this EGL producer so another producer can
		// connect to it later.
		egl.eglDestroySurface(dpy, eglSurface);
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(dpy, context);
		egl.eglTerminate(dpy);
	}
	//=======================================================================
	private void Initialize4DivisionMenu()
	{
		for(int idx=0; idx<maxDivIndex; idx++) {
			// Ranges are 1-based and item ids start at 1. For example, cnt_channel_onepage 4 with
			// idx 1 gives "( CH 5 ~ CH 8 )".
			String title_tmp= String.format("( CH %d ~ CH %d )", (cnt_channel_onepage*idx)+1, (cnt_channel_onepage*idx)+ cnt_channel_onepage) ;
			ActionItem actionItem = new ActionItem(idx + 1, title_tmp, null);
			if (menuDivision == null) {
				menuDivision = new QuickAction(this, 1);
			}
			menuDivision.addActionItem(actionItem);
		}
		menuDivision.setOnActionItemClickListener(menuDivision_Clicked);
	}
	private void closeDivisionMenu()
	{
		if(menuDivision==null)
			return;
		if(menuDivision.IsShow())
			menuDivision.close();
	}

	private QuickAction.OnActionItemClickListener menuDivision_Clicked;
	//=======================================================================
	private void changeTextureViewSize(int nOrientation) {
		
		try {
			Rect rectgle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			int i;
			if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				TextureView tv1 = findViewById(R.id.video1);
				int tw = tv1.getWidth();
				// The tile height is 16:9 from the width, and the integer division happens first.
				// A width of 1080 gives 1080/16 = 67, then 67*9 = 603.
				int th = (tw / 16) * 9;			
				for (i = 0; i < hw_maxOnepageCount; i++) {
					if(hwVideoSpace[i]!=null)
						hwVideoSpace[i].setHeight(0);
				}
				
				ViewGroup.LayoutParams lp = hwParent.getLayoutParams();
				// The parent is sized to hold every row, for example 2 rows of 603 give 1206.
				lp.height = hw_rowCount * th;
				
				singleTailBar.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.VISIBLE);				
			}
			else {
				for (i = 0; i < hw_maxOnepageCount; i++) {
					if(hwVideoSpace[i]!=null)
						hwVideoSpace[i].setHeight(0);				
				}								
				
				ViewGroup.LayoutParams lp = hwParent.getLayoutParams();
				// In landscape the grid fills the display below the top of the visible frame, and
				// the bars are hidden.
				lp.height = display.getHeight() - rectgle.top;
							
				singleTailBar.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);

				// The portrait branch never clears this flag, so once set it stays true.
				if (!bLandscape)
					bLandscape = true;				
			}			
			
			if (Utility.this_pkname.equals("WG_KPS")) {
				for(i=0; i<hw_maxOnepageCount; i++) {
					bvideoDraw[i]= true;
									
					// Channels are 1-based and the flag arrays are indexed by ch-1. For example,
					// curDivIndex 1 with hw_maxOnepageCount 4 and i 0 gives channel 5.
					int ch = (curDivIndex*hw_maxOnepageCount)+i+1;
					// arg2 is 2 whenever the channel cannot be used, disabled or not. It is 3 when
					// the channel is only disabled. No message is sent when both flags are 0.
					// These match the 2 and 3 that FillChannelText maps to CannotUse and
					// settings_disabled.
					if (cannotUseFlag[ch-1] == 1 && disabledFlag[ch-1]==1) {
						Message msg = Message.obtain(handler, 19, ch,2);
						handler.sendMessage(msg);					
					}
					else if (cannotUseFlag[ch-1] == 0 && disabledFlag[ch-1]==1) {
						Message msg = Message.obtain(handler, 19, ch,3);
						handler.sendMessage(msg);						
					}
					else if (cannotUseFlag[ch-1] == 1 && disabledFlag[ch-1]==0) {
						Message msg = Message.obtain(handler, 19, ch,2);
						handler.sendMessage(msg);					
					}				
				}
			}
			clearChannelText();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}






	private void sendDivChangeMsg() {
		// The current service is stopped before the page change, and everything is disconnected if
		// no login is held. Message 20 is posted 200 ms later.
		if(MonCtrl!=null)
		{
			MonCtrl.stopService();
			if(MonCtrl.chkLogin==false)
			{
				DisconnectAll();
				stopService();
			}
		}
		Message msg = Message.obtain(handler, 20, 0, 0);
		handler.sendMessageDelayed(msg, 200);
	}


	public void processLeftSwipe()
	{
		// With a single page, swipes are ignored.
		if (maxDivIndex == 1)
			return;
		
		bReceiveErr = false;

		curDivIndex++;
		// The page index wraps forward. With maxDivIndex 3, page 2 goes to 0.
		if(curDivIndex==maxDivIndex)
			curDivIndex = 0;			
		sendDivChangeMsg();		

		closeStreamMenu();
		closeDivisionMenu();
	}

	public void processRightSwipe() {
		if (maxDivIndex == 1)
			return;

		bReceiveErr = false;

		curDivIndex--;
		// The page index wraps backward. With maxDivIndex 3, page 0 goes to 2.
		if(curDivIndex<0)
			curDivIndex = maxDivIndex-1;
		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();
	}

	public void textureViewSelected(int v_id){
		int ch;
		// The page offset here uses hw_currOnepageCount and v_id is added unchanged. For example,
		// curDivIndex 2, a count of 4 and v_id 3 give channel 11.
		ch = (curDivIndex * hw_currOnepageCount) + v_id;
		startMonitorPage(ch);
	}
	private void setupTextureView() {

		try {

			if (cnt_channel <= 0)
				return;
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				// Each tile gets channel page*hw_maxOnepageCount + i + 1.
				videoView[i] = new VideoViewManager(hwVideoView[i], (curDivIndex * hw_maxOnepageCount) + i + 1, surfaceCB);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	private void setupTextureViewOne(int idx) {
		try {

			if (cnt_channel <= 0)
				return;
			
			// Negative indexes return early. Indexes past the end end up in the
			// IndexOutOfBoundsException handler.
			if (idx < 0)
				return;
			videoView[idx] = new VideoViewManager(hwVideoView[idx], (curDivIndex * hw_maxOnepageCount) + idx + 1, surfaceCB);			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void clearChannelText() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {

				if (bLandscape) {
					// Text shrinks as columns increase, and is larger in landscape than portrait.
					if (hw_columnCount == 2)
						hwVideoChText[i].setTextSize(14);
					else if (hw_columnCount == 3)
						hwVideoChText[i].setTextSize(12);
					else
						hwVideoChText[i].setTextSize(10);
				} else {
					if (hw_columnCount == 2)
						hwVideoChText[i].setTextSize(12);
					else if (hw_columnCount == 3)
						hwVideoChText[i].setTextSize(9);
					else
						hwVideoChText[i].setTextSize(7);
				}
				
				// When the page has fewer channels than tiles, only the first cnt_channel_onepage
				// tiles show loading and the rest are blanked.
				if(cnt_channel_onepage<hw_maxOnepageCount) {
					if(i+1<=cnt_channel_onepage)
						hwVideoChText[i].setText(getString(R.string.loading));
					else
						hwVideoChText[i].setText("");
				}				
				else {
					if(i+1<=hw_currOnepageCount)
						hwVideoChText[i].setText(getString(R.string.loading));
					else
						hwVideoChText[i].setText("");				
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void FillChannelText(int ch, int nosignal) {
		if (ch <= 0)
			return;
		try {
			int ch_no = ch - 1;
			// position of the channel label on the current page
			int pos = ch - (curDivIndex * hw_currOnepageCount);

            // This maps the 1-based page position to an index in hwVideoChText, which has one
            // spare slot after every row but the last. With 2 columns, 1,2 map to 0,1 and 3,4 map
            // to 4,5. With 3 columns, 1-3 map to 0-2, 4-6 stay 4-6 and 7-9 map to 8-10. With 4
            // columns there are no gaps.
            if(hw_columnCount==2) {
                if(pos==1 || pos==2)
                    pos-=1;
                else if(pos==3 || pos==4)
                    pos+=1;
            }
            else if(hw_columnCount==3) {
                if(pos==1 || pos==2 || pos==3)
                    pos-=1;
                else if(pos==4 || pos==5 || pos==6)
                    pos+=0;
                else if(pos==7 || pos==8 || pos==9)
                    pos+=1;
            }
            else if(hw_columnCount==4) {        	
                pos-=1;
            }

			if (pos < 0)
				return;
			if (hwVideoChText == null || pos >= hwVideoChText.length)
				return;
			if (hwVideoChText == null || hwVideoChText[pos] == null)
				return;
			TextView tv = hwVideoChText[pos];
			if (tv != null) {
				String process_txt="";
				if (ch_no >= 0) {
					// A missing name or an empty one falls back to Channel_ plus the 1-based
					// number.
					if (Utility.aryChname[ch_no] == null || Utility.aryChname.length < ch_no) {
						process_txt = mypoint.getString(R.string.Channel_) + ch;
					} else {
						process_txt = Utility.aryChname[ch_no].toString();
					}
					
					if(process_txt.equals(""))
						process_txt = mypoint.getString(R.string.Channel_) + ch;					
				}

				// For WG_KPS the status goes to hwdecodeNovideo and the label shows the name only.
				// Elsewhere, nosignal 1, 2 and 3 append NoVideo, CannotUse and settings_disabled.
				if (Utility.this_pkname.equals("WG_KPS")) {
					hwdecodeNovideo(ch,nosignal);
					tv.setText(process_txt);
				} else {
					if (nosignal == 1) {
						tv.setText(process_txt + " / " + getString(R.string.NoVideo));
					} else if (nosignal == 2) {
						tv.setText(process_txt + " / " + getString(R.string.CannotUse));
					} else if (nosignal == 3) {
						tv.setText(process_txt + " / " + getString(R.string.settings_disabled));						
					}
					else {
						tv.setText(process_txt);
					}			
				}
				
				// With OSD off the label is always blanked, after any status handling has run.
				if(!bOsd)
				{
					tv.setText("");
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlePTZMessage(Message msg) {
	}
	
	@Override
	public void ptzDisconnect(int value) {
	}	
	@Override
	public void onCPmode() {
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> list, int size) {
		
	}

	public void onServiceStop(JWebEyeParm parm) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}	


	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}	


	@Override
	public void loginOK(int value) {
		
	}
	
	
	@Override
	public void ptzSensorStatus(boolean[] arg0, short[] arg1) {
		
	}
	VideoViewManager.SurfaceTextureCallback surfaceCB;

	/**
	 * The activity is held weakly so queued messages don't keep it alive. Messages arriving after
	 * it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPicker_Playback> mActivity;
		MyHandler(ChannelPicker_Playback activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}	
	private static class StreamHandler extends Handler {
		private final WeakReference<ChannelPicker_Playback> mActivity;
		StreamHandler(ChannelPicker_Playback activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(msg);
			}
		}
	}		
	private static class FailHandler extends Handler {
		private final WeakReference<ChannelPicker_Playback> mActivity;
		FailHandler(ChannelPicker_Playback activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);
			}
		}
	}
	/**
	 * Binds one TextureView to one channel and keeps its SurfaceTexture so a recreated view can
	 * reuse it.
	 */
	private static class VideoViewManager implements TextureView.SurfaceTextureListener
	{
		public interface SurfaceTextureCallback
		{
			void onSurfaceAvailable(Surface surface, int channel);
		}

		private final String LTAG;
		private int mChannel;
		private SurfaceTextureCallback mCallback;
		private TextureView mTextureView;

		private SurfaceTexture mSavedSurfaceTexture;
 
		public VideoViewManager(TextureView tv, int channel, SurfaceTextureCallback callback)
		{
			LTAG = "WebEye_ActChannelPicker_PB" + channel;
			Log.d(LTAG, "VideoViewManager: view=" + tv);
			mChannel = channel;
			mCallback = callback;
			recreateView(tv);
		}

		public void setChannel(int channel)
		{
			mChannel = channel;
		}

		public void recreateView(TextureView tv)
		{
			Log.d(LTAG, "recreateView: " + tv);
			mTextureView = tv;
			mTextureView.setSurfaceTextureListener(this);
			// Reattaching the saved texture keeps the same surface across view recreation without
			// a new availability callback.
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop()
		{
			Log.d(LTAG, "stopPlayback");
			// Clearing the saved texture makes the next availability notify the callback again.
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height)
		{
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			// The callback fires only when no texture is saved, so at most once until stop or
			// destroy.
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height)
		{
			Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st)
		{
			Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);
			mSavedSurfaceTexture = null;
			// Returning true lets the TextureView release the texture, so the reference is dropped
			// to avoid reusing it.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st)
		{
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private boolean bScaleStart = false;
		private int nScaleMethod = 0;
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			bScaleStart = true;
			return true;
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scale steps are ignored unless a gesture began through onScaleBegin.
			if (!bScaleStart)
				return true;
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

			// Only the direction of the last step in the gesture decides the column change.
			if (mPrevScaleFactor > mScaleFactor)
				nScaleMethod = 1;//ZOOM OUT
			else
				nScaleMethod = 2;//ZOOM IN

			mPrevScaleFactor = mScaleFactor;
			
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (!bScaleStart)
				return;

			WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display disp = mWm.getDefaultDisplay();

			// Zooming out adds a column up to 4 and zooming in removes one down to 1. column_size
			// is static, so it carries over to later instances.
			if (nScaleMethod == 1) {
				if (column_size < 4)
					column_size++;
			}
			else if(nScaleMethod == 2) {
				if (column_size > 1)
					column_size--;
			}


			// The adapter is resized before the grid's column count is changed.
			gia.setSize(column_size, disp);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			bScaleStart = false;
		}
	}	
	
	
	
}
