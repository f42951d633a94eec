package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Playback screen for a single channel. It draws status frames, channel and time text, and AI
 * overlay boxes. Decoder and network events arrive as Handler messages.
 */
public class ActPlayback
extends Activity
implements PlaybackInterface, DialogInterface.OnDismissListener, android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

	/**
	 * Static, so the progress state is shared by every instance of this screen. Progresshandler
	 * compares the show time with the clock to decide when loading channels have timed out.
	 */
	private static long progress_show_time = 0L;
	private static boolean progressing = false;

	private PlaybackNetCtrl MonCtrl;
	private AiOverlayDetect aiBindingBoxView;
	Canvas canvas;
	TextView divText;
	SurfaceHolder holder1;

	private Bitmap l2oading;
	private TextView myTV;
	public String str_message;

	TextView timeText;
	private byte[] displayAiData = null;
	private JWebEyeParm parm = null;
	private Bitmap image = null;
	private int ori_cnt_channel = 0;
	private ActPlayback mypoint = this;
	private boolean bReconnect = true;
	private Dialog mDialog = null;
	private int dZoom_mode = 10;
	private long img_time = 0L;
	private int use_hw_decoder = 0;
	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;
	private int nhwState = 0;
	private boolean bOsd = true;
	String mDivText = "";
	private ImageView imgview_single = null;
	boolean isAudioOn = false;
	private boolean single_load = false;
	private boolean finish_toast = false;
	private int playTime = 0;
	private String str_speed = "1";
	int play_mode = 35;

	VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {
	    @Override
	    public void onSurfaceAvailable(Surface surface, int channel) {
	    	// Starts the stream once the texture's surface exists. The channel argument is
	    	// ignored; parm chooses the channel.
	    	startService(parm, surface);
	    }
	};

	/**
	 * Dispatches on msg.arg1, not msg.what. Posts to this handler must put the code in arg1.
	 */
	final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			// On disconnect, with reconnect allowed, the controller is dropped. The
			// software-decoder path retries through code 153 after 200 ms. The hardware path
			// restarts at once.
			case 6:
				if ( bReconnect ){
					if ( MonCtrl != null ) {
						MonCtrl.onDisconnect();
						MonCtrl = null;
						if ( use_hw_decoder == 0 ) {
							Message new_msg = handler.obtainMessage();
							new_msg.arg1 = 153;
							new_msg.arg2 = parm.channelNum;
							handler.sendMessageDelayed(new_msg, 200);
						}
						else startService(parm);
					}
				}
				break;
			case 7:
				streamChanged(msg.arg2);
				break;
			case 3:
				if ( Utility.this_pkname.equals("WG_KPS") ) {
					if (use_hw_decoder != 0) singleDrawNovideo(1);
				}
				else {
					if (use_hw_decoder != 0) setText("No Video", holder1, canvas, parm);
				}
				break;
			case 8:
				setText(str_message, holder1, canvas, parm);
				break;
			case 9:
				setText(str_message, holder1, canvas, parm);
				break;
			case 10:
				setText(str_message, holder1, canvas, parm);
				break;
			case 11:
				if ( image != null ) {
					// Scales to the same size, so this is a copy of the frame made while holding
					// the bitmap's monitor. The copy is then drawn outside the shared frame.
					synchronized(image){
						Bitmap bitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
						setRect(parm);
						RefreshRect(bitmap.getWidth(), bitmap.getHeight());
						displayImage(bitmap, true, parm.channelNum);
					}
				}
				break;
			case 2:
				if ( bReconnect ){
					int nRet = MonCtrl.startService(parm, 0);
					drawL2oading(holder1, canvas, parm);

					// A nonzero start result discards the controller, so later messages see no
					// controller.
					if ( nRet != 0 ) MonCtrl = null;
				}
				break;
			case 1:
				// Frames and the loading picture are drawn only in zoom mode 10. The AI boxes are
				// refreshed in every mode.
				if ( dZoom_mode == 10 ){
					if ( image != null ) {
						synchronized(image){
							setBitmap(image, holder1, canvas, parm);
							single_load = true;
						}
					}
					else {
						drawL2oading(holder1, canvas, parm);
					}
				}
				if (aiBindingBoxView != null) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
				break;
			case 152:
				int orientation = getResources().getConfiguration().orientation;
				changeTextureViewSize(videoLayout1, orientation);
				break;
			case 153:
				TextView myTv1 = (TextView) findViewById(R.id.singleChannelText);
				String this_message = "";
				myTv1.setText(this_message);
				// Paints the texture black first, so the old channel's last frame is not shown
				// during the restart.
				clearSurface(textureView1.getSurfaceTexture());

				this_message = getString(R.string.Channel_) + parm.channelNum;
				myTV.setText(this_message);

				setAiClose();

				String local_pkname = Utility.this_pkname;
				if (local_pkname.equals("WG_KPS")) singleDrawNovideo(1);
				if (local_pkname.equals("WG_MARTEYE")) {
					mDivText = "    " + parm.channelNum + " / " + ori_cnt_channel + "ch";
					divText.setText(mDivText);
				}
				if ( MonCtrl != null ) {
					PlaybackNetCtrl ctrl = MonCtrl;
					if (ctrl.chkLogin) {
						// Mode 34 makes FillChannelText append the speed, for example "  1x",
						// after the time.
						play_mode = 34;
						if(isAudioOn) {
							stopAudio();
							setAudioIcon(0);
						}
						MonCtrl.playTime = 0;
						MonCtrl.mPlayMode = 1;
						MonCtrl.startService(parm, MonCtrl.mPlayMode);
					}
				}
				else {
					// With no controller, a fresh service is started on a new Surface over the
					// current texture.
					startService(parm, new Surface(textureView1.getSurfaceTexture()));
				}
				break;
			case 151:
				String new_Message = String.valueOf(msg.arg2);
				int new_ch = msg.arg2;

				FillChannelText(new_ch, nhwState);

				if (aiBindingBoxView != null && nhwState == 0) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler streamHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};

	private boolean bPauseDraw = false;
	private boolean[] MonNums = {false, false, false, false};

	final Handler Progresshandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if ( mDialog != null ) {
				// what 1 to 4 marks channel what-1 as loaded. -1 is the timeout poll. After 1000
				// ms from the show time it clears every channel still loading. Before that, it
				// polls again every second while progressing.
				if ( msg.what > 0 && msg.what <= 4 ) {
					MonNums[msg.what - 1] = false;
				}
				else if ( msg.what == -1 ) {
					if ( progress_show_time + 1000 <= System.currentTimeMillis() ) {
						for (int i = 0; i < MonNums.length; i++) {
							if ( MonNums[i] ) {
								setText("", holder1, canvas, parm);
								MonNums[i] = false;
							}
						}
					}
					else if ( progressing ) {
						Progresshandler.sendEmptyMessageDelayed(-1, 1000);
					}
				}
				// keep the progress dialog while any channel is still loading
				for (boolean bMonNum : MonNums) {
					if ( bMonNum ) return;
				}
				// The dialog is dismissed only when no channel is still loading.
				if ( progressing ) {
					synchronized(mDialog) {
						mDialog.dismiss();
						WebEye.NSLog.d("WebEye_ActPlayback", "Hide Progress " + mDialog.isShowing());
						mDialog = null;
						progressing = false;
					}
				}
			}
		}
	};

	private float startX = -1;
	private float startY = -1;

	private boolean bMaximum = false;
	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;

	final Handler connectionfailhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setAiClose();
			// Each known failure code shows its toast at most once and then closes the screen.
			// Unknown codes only draw the error text and keep the screen open.
			switch(msg.what){
			case 1:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 2:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 3:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 5:
				setText("Covert Channel", holder1, canvas, parm);
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 69635:
				if ( !finish_toast ) {
					Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			default:
				Log.e("WebEye_ActPlayback", "Received Error : " + msg.arg1);
				setText("ConnectionFailure : " + msg.what, holder1, canvas, parm);
				return;
			}
			finish();
		}
	};

	boolean bRefresh = false;

	/**
	 * nosignal 1 to 3 shows a copy of the loading picture over the video. With the hardware
	 * decoder, any other value clears the picture, restores the texture view and re-enables zoom.
	 */
	public void singleDrawNovideo(int nosignal) {
		if ( use_hw_decoder == 1 ) {
			Bitmap bitmapAlphaSource = null;
			if ( imgview_single.getVisibility() == View.GONE ) {
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}
			if ( nosignal == 1 ) {
				textureView1.mSupportsZoom = false;
				bitmapAlphaSource = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			else if ( nosignal == 2 ) {
				textureView1.mSupportsZoom = false;
				bitmapAlphaSource = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			else if ( nosignal == 3 ) {
				textureView1.mSupportsZoom = false;
				bitmapAlphaSource = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			else {
				textureView1.mSupportsZoom = true;
				if ( imgview_single.getVisibility() == View.VISIBLE ) {
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);
				}
			}
			imgview_single.setImageBitmap(bitmapAlphaSource);
		}
		else {
			Bitmap bitmapAlphaSource = null;
			if ( imgview_single.getVisibility() == View.GONE ) imgview_single.setVisibility(View.VISIBLE);
			if ( nosignal == 1 )
				bitmapAlphaSource = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			else if ( nosignal == 2 )
				bitmapAlphaSource = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			else if ( nosignal == 3 )
				bitmapAlphaSource = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);

			imgview_single.setImageBitmap(bitmapAlphaSource);
			if ( !single_load ) single_load = true;
		}
	}

	private void changeTextureViewSize(FrameLayout flayout, int nOrientation) {
		TextView videoSpaceTop = (TextView) findViewById(R.id.videospaceTop);
		TextView videoSpaceBottom = (TextView) findViewById(R.id.videospaceBottom);

		if ( nOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			TextureView tvTexture = (TextureView) findViewById(R.id.single_video);
			int nTextureViewWidth = tvTexture.getWidth();
			// Gives a 16:9 height, dividing before multiplying. For a width of 1080: 1080/16 = 67,
			// times 9 = 603. With a layout height of 1000 the spacers get (1000-603)/2 = 198 each.
			// The spacers go negative if the layout is shorter than the video.
			int nTextureViewHeight = (nTextureViewWidth/16) * 9;
			int dummyFrameLayoutHeight = flayout.getMeasuredHeight();

			int space = (dummyFrameLayoutHeight - nTextureViewHeight)/ 2;
			videoSpaceTop.setHeight(space);
			videoSpaceBottom.setHeight(space);
		}
		else {
			videoSpaceTop.setHeight(0);
			videoSpaceBottom.setHeight(0);

			// Set once on the first landscape layout and not cleared here.
			if ( !bLandscape ) bLandscape = true;
		}
	}

	private void setupTextureView() {
		textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
		videoView = new VideoManager(textureView1, parm.channelNum, surfaceCB);
	}

	private void FillChannelText(int new_ch, int nosignal) {
		try{
			String time_info = "", this_message = "";
			TextView myTv1 = (TextView) findViewById(R.id.singleChannelText);
			if (myTv1 != null) {
				// Channels are 1-based. new_ch below 1 leaves the name empty. A null or empty
				// stored name falls back to "Channel_" plus the number.
				if (new_ch-1 >= 0) {
					if (Utility.aryChname[new_ch-1] != null && Utility.aryChname.length >= new_ch-1){
						this_message = Utility.aryChname[new_ch-1].toString();
					}else{
						this_message = mypoint.getString(R.string.Channel_) + new_ch;
					}
					if( this_message.equals("") ) {
						this_message = mypoint.getString(R.string.Channel_) + new_ch;
					}
				}
				String local_pkname = Utility.this_pkname;
				if (local_pkname.equals("WG_KPS")) {
					singleDrawNovideo(nosignal);
					myTv1.setText(this_message);
				}
				else {
					// Status codes: 1 no video, 2 cannot use, 3 disabled, 4 loading. Any other
					// value shows the frame time when one is known.
					if ( nosignal == 1 ) myTv1.setText(this_message + " / " + getString(R.string.NoVideo));
					else if ( nosignal == 2 ) myTv1.setText(this_message + " / " + getString(R.string.CannotUse));
					else if ( nosignal == 3 ) myTv1.setText(this_message + " / " + getString(R.string.settings_disabled));
					else if ( nosignal == 4 ) myTv1.setText(this_message + " / " + getString(R.string.Video_Loading));
					else{
						//time info
						if(img_time > 0) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							time_info = sdf.format(new Date(img_time));
							if ( MonCtrl != null ) {
								// Splits the frame time in milliseconds into whole seconds and the
								// remainder. For example, 90250 gives playTime 90 and mplayTime
								// 250.
								MonCtrl.playTime = (int)(img_time/1000);
								MonCtrl.mplayTime = (int)(img_time%1000);
							}
							if (play_mode == 34) time_info += String.format("  %sx", str_speed);
							if (local_pkname.equals("WG_MARTEYE")) {
								myTv1.setText(this_message);
								if(timeText == null){
									timeText = (TextView) findViewById(R.id.text_timeText);
								}
								timeText.setText(time_info);
								timeText.invalidate();
							} else {
								myTv1.setText(this_message + " / " + time_info);
							}
						}
						else {
							String channel_message = mypoint.getString(R.string.Channel_) + new_ch;
							myTv1.setText(this_message);
						}
					}
				}
				// With the OSD off, the channel text holds only the time, which is empty when no
				// time was formatted.
				if (!bOsd) myTv1.setText(time_info);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//draw black
	private void clearSurface(SurfaceTexture surftxt) {
		// No texture yet means there is nothing to clear.
		if (surftxt == null) return;

		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(dpy, null);

		// Asks for an 8-bit RGBA config usable with OpenGL ES 2.
		int[] configAttr = {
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
		egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, new int[]{
			12440, 2,
			EGL10.EGL_NONE
		});

		EGLSurface eglSurface = egl.eglCreateWindowSurface(dpy, config, surftxt, new int[]{
			EGL10.EGL_NONE
		});
		egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
		GLES20.glClearColor(0 /* red */, 0 /* green */, 0 /* blue */, 1 /* alpha */);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Presents the black frame. Then the surface and context are released, so the texture is
		// not left held by this EGL surface when video is attached to it again.
		egl.eglSwapBuffers(dpy, eglSurface);
		egl.eglDestroySurface(dpy, eglSurface);
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(dpy, context);
		egl.eglTerminate(dpy);
	}

}
