package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.DiscoveryNetCtrl;
import com.obvito.WebEye.GetUnitListNetCtrl;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {
	Context pickerContext;
	ProgressDialog pendingDialog;
	private boolean isPendingProcessing;
	AlertDialog pendingAlert;

	private ImageButton btnCol1 = null;
	private ImageButton btnCol2 = null;
	private ImageButton btnCol3 = null;
	private ImageButton btnCol4 = null;
	private Button btnDivisionMenu;
	private QuickAction menuDivision;
	private int maxDivIndex = 0;
	private int curDivIndex = 0;

	int cnt_channel = 0;
	int cnt_channel_onepage = 0;
	ChannelPickerB mypoint = this;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag = null;

	private boolean bLandscape = false;

	Display display;
	
	private VideoViewManager videoView[];
	private FrameLayout hwVideoParentlayout[];
	private TextView hwVideoChText[];
	private TextView hwVideoSpace[];
	private TextureView hwVideoView[];
	private FrameLayout hwVideolayout[];
	private ImageView hwVideoimageView[];
	private LinearLayout videolayout1;
	private LinearLayout videolayout2;
	private LinearLayout videolayout3;
	private LinearLayout videolayout4;
	private int hwSelectedChannel;
	private LinearLayout hwParent;
	private int initHwActiveLayout_index;
	private int hw_columnCount;
	private int hw_rowCount;
	private int hw_maxOnepageCount;
	private LinearLayout singleHeaderBar;
	private LinearLayout singleTailBar;
	private FrameLayout.LayoutParams param;
	private boolean[] bvideoDraw;
	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;
	
	private Handler handler;

	final GestureDetector hwTouchEvent;
	VideoViewManager.SurfaceTextureCallback surfaceCB;

	/**
	 * Paints the given SurfaceTexture opaque black through a short-lived EGL context and releases
	 * every EGL object again before returning.
	 */
	private void clearSurface(SurfaceTexture surface) {
		if (surface == null) return;

		final EGL10 egl = (EGL10) EGLContext.getEGL();
		final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		egl.eglInitialize(display, null);

		final int[] attribList = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, 4 /* OpenGL ES2 */,
				EGL10.EGL_NONE, 0,
				EGL10.EGL_NONE
		};
		final EGLConfig[] configs = new EGLConfig[1];
		final int[] numConfigs = new int[1];
		// Only the first matching config is requested and used.
		egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
		final EGLConfig config = configs[0];
		final int[] contextAttribs = new int[]{
				0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2, EGL10.EGL_NONE
		};
		final EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);

		final EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL10.EGL_NONE});
		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		egl.eglSwapBuffers(display, eglSurface);
		// Destroying the window surface detaches EGL from the SurfaceTexture, so another producer
		// can connect to it afterwards.
		egl.eglDestroySurface(display, eglSurface);
		// The context is unbound before it is destroyed.
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}
	
	private void changeTextureViewSize(int nOrientation) {
		try {
			Rect rect = new Rect();
		    Window window = getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rect);

			if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				TextureView v1 = (TextureView) findViewById(R.id.video1);
				// Integer division runs before the multiply, so a 1080 px wide cell gives 1080 /
				// 16 * 9 = 603, not 607.
				int newHeight = v1.getWidth() / 16 * 9;

				for (int i = 0; i < hw_maxOnepageCount; ++i) {
					if (hwVideoSpace[i] != null)
						hwVideoSpace[i].setHeight(0);
				}
				// The video grid is one 16:9 cell height per visible row.
				hwParent.getLayoutParams().height = newHeight * hw_rowCount;
				singleTailBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < hw_maxOnepageCount; ++i) {
					if (hwVideoSpace[i] != null)
						hwVideoSpace[i].setHeight(0);
				}
				// In landscape the grid fills the display below the top of the visible frame, and
				// the header and tail bars are hidden.
				hwParent.getLayoutParams().height = display.getHeight() - rect.top;

				singleTailBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);

				if (!bLandscape) {
					bLandscape = true;
				}
			}

			if (Utility.this_pkname.equals("WG_KPS"))  {
				// repaint the signal bitmaps of unusable or disabled channels
				for (int j = 0; j < hw_maxOnepageCount; j++) {
					// Set so that hwdecodeNovideo recomputes the overlay size from the resized
					// views.
					bvideoDraw[j] = true;
					// Cells are 1-based per page; with 4 cells per page and curDivIndex 2, cell j
					// = 0 is channel 9. The flag arrays are indexed by channel - 1 across all
					// pages.
					int currChannel = (j + 1) + (curDivIndex * hw_maxOnepageCount);
					// Cannot-use takes priority: both flags or cannot-use alone send 2, disabled
					// alone sends 3, and neither sends nothing.
					if (cannotUseFlag[currChannel - 1] == 1 && disabledFlag[currChannel - 1] == 1) {
						Message msg = Message.obtain(handler, 19, currChannel, 2);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[currChannel - 1] == 0 && disabledFlag[currChannel - 1] == 1) {
						Message msg = Message.obtain(handler, 19, currChannel, 3);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[currChannel - 1] == 1 && disabledFlag[currChannel - 1] == 0) {
						Message msg = Message.obtain(handler, 19, currChannel, 2);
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
	
	/**
	 * Must be called with activeIndex 1, 2, 3 and so on in order, because results are stored at
	 * initHwActiveLayout_index, which this call advances and which is never reset here.
	 */
	private void initHwActiveLayout(int activeIndex) {

		videolayout1 = (LinearLayout)findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout)findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout)findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout)findViewById(R.id.video_layout4);

		// View ids are looked up by name, such as "frame1videoParent" for activeIndex 1.
		String videoParentId = "frame" + activeIndex + "videoParent";
		int videoParentResId = getResources().getIdentifier(videoParentId, "id", mypoint.getPackageName());
		hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout) findViewById(videoParentResId);

		String chTextId = "ChannelText" + activeIndex;
		int chTextResId = getResources().getIdentifier(chTextId, "id", mypoint.getPackageName());
		hwVideoChText[initHwActiveLayout_index] = (TextView) findViewById(chTextResId);

		String texviewId = "video" + activeIndex;
		int texviewResId = getResources().getIdentifier(texviewId, "id", mypoint.getPackageName());
		hwVideoView[initHwActiveLayout_index] = (TextureView) findViewById(texviewResId);

		String spaceId = "video" + activeIndex + "space";
		int spaceResId = getResources().getIdentifier(spaceId, "id", mypoint.getPackageName());
		hwVideoSpace[initHwActiveLayout_index] = (TextView) findViewById(spaceResId);

		String layoutid = "frame" + activeIndex + "video";
		int layoutResId = getResources().getIdentifier(layoutid, "id", mypoint.getPackageName());
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout) findViewById(layoutResId);
		// 1-based cell number in the full grid, captured separately for each cell.
		final int finalSelectCh = initHwActiveLayout_index + 1;
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Maps grid cell to on-screen channel. With 2 columns only cells 1, 2, 5 and 6 are
				// shown, so 5 becomes 3 and 6 becomes 4. With 3 columns cells 5-7 become 4-6 and
				// 9-11 become 7-9.
				if (hw_columnCount == 2) {
					if (finalSelectCh == 5 || finalSelectCh == 6) hwSelectedChannel = finalSelectCh - 2;
					else hwSelectedChannel = finalSelectCh;
				} else if (hw_columnCount == 3) {
					if (finalSelectCh == 5 || finalSelectCh == 6 || finalSelectCh == 7) hwSelectedChannel = finalSelectCh - 1;
					else if (finalSelectCh == 9 || finalSelectCh == 10 || finalSelectCh == 11) hwSelectedChannel = finalSelectCh - 2;
					else hwSelectedChannel = finalSelectCh;
				} else {
					hwSelectedChannel = finalSelectCh;
				}

				return hwTouchEvent.onTouchEvent(arg1);
			}
		});

		if (Utility.this_pkname.equals("WG_KPS")) {
			String layoutviewId = "imgview_video" + activeIndex;
			// Looked up in the fixed "com.obvito.WebEye" package, not in mypoint.getPackageName() as
			// the other lookups are.
			int layoutviewResId = getResources().getIdentifier(layoutviewId, "id", "com.obvito.WebEye");
			hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(layoutviewResId);
			hwVideoimageView[initHwActiveLayout_index]= new ImageView(this);
			hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
			hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
		}

		++initHwActiveLayout_index;
	}
	
	/**
	 * Every cell must be built before hwDivisionLayout, which reads hwVideoParentlayout for each
	 * of them.
	 */
	private void initHwLayout() {
		try {
			final int maxOnePageCount = hw_maxOnepageCount;
			for (int i = 0; i < maxOnePageCount; ++i) {
				initHwActiveLayout(i + 1);
			}

			hwDivisionLayout();
			
			clearChannelText();
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hwDivisionLayout() {
		try {
			// With no channels the layout is left unchanged.
			if (cnt_channel <= 0) return;

			for (int i = 0; i < hw_maxOnepageCount; ++i) {
				if (hw_columnCount == 2) {
					// Cells are numbered in rows of four. A 2-column layout shows the first two
					// cells of rows 1 and 2, and a 3-column layout shows the first three of rows 1
					// to 3.
					if ((i + 1 == 1) || (i + 1 == 2) || (i + 1 == 5) || (i + 1 == 6)) {
						if (hwVideoParentlayout[i].getVisibility() == View.GONE) {
							hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						}
					} else {
						hwVideoParentlayout[i].setVisibility(View.GONE);
					}
				} else if (hw_columnCount == 3) {
					if ((i + 1 == 1) || (i + 1 == 2) || (i + 1 == 3)
							|| (i + 1 == 5) || (i + 1 == 6) || (i + 1 == 7)
							|| (i + 1 == 9) || (i + 1 == 10) || (i + 1 == 11)){
						if (hwVideoParentlayout[i].getVisibility() == View.GONE) {
							hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						}
					} else {
						hwVideoParentlayout[i].setVisibility(View.GONE);
					}
				} else if (hw_columnCount == 4) {
					if (hwVideoParentlayout[i].getVisibility() == View.GONE) {
						hwVideoParentlayout[i].setVisibility(View.VISIBLE);
					}
				}
			}

			// Rows shown equal columns shown: 2x2, 3x3 or 4x4.
			if (hw_columnCount == 2) {
				if (videolayout1.getVisibility() == View.GONE)
					videolayout1.setVisibility(View.VISIBLE);
				if (videolayout2.getVisibility() == View.GONE)
					videolayout2.setVisibility(View.VISIBLE);

				videolayout3.setVisibility(View.GONE);
				videolayout4.setVisibility(View.GONE);
			} else if (hw_columnCount == 3) {
				if (videolayout1.getVisibility() == View.GONE)
					videolayout1.setVisibility(View.VISIBLE);
				if (videolayout2.getVisibility() == View.GONE)
					videolayout2.setVisibility(View.VISIBLE);
				if (videolayout3.getVisibility() == View.GONE)
					videolayout3.setVisibility(View.VISIBLE);

				videolayout4.setVisibility(View.GONE);
			} else if (hw_columnCount == 4) {
				if (videolayout1.getVisibility() == View.GONE)
					videolayout1.setVisibility(View.VISIBLE);
				if (videolayout2.getVisibility() == View.GONE)
					videolayout2.setVisibility(View.VISIBLE);
				if (videolayout3.getVisibility() == View.GONE)
					videolayout3.setVisibility(View.VISIBLE);
				if (videolayout4.getVisibility() == View.GONE)
					videolayout4.setVisibility(View.VISIBLE);
			}

			setGridAnimation(hwParent);

		} catch (Exception e) {
		}

	}

	/**
	 * The images are for 1, 4, 9 and 16 divisions. Only the 4, 9 and 16 buttons are shown.
	 */
	private void setupBottomButtonLayout() {
		//define bottom button image resource

		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
		btnCol4.setImageResource(R.drawable.dis_sixteen);

		//set button visibility
		btnCol1.setVisibility(View.GONE);
		btnCol2.setVisibility(View.VISIBLE);
		btnCol3.setVisibility(View.VISIBLE);
		btnCol4.setVisibility(View.VISIBLE);

		btnDivisionMenu.setVisibility(View.GONE);

		Initialize4DivisionMenu();
	}
	
	private void setGridAnimation(final LinearLayout lview) {
	    // The Thread is only used as a Runnable and is never started. Its run() executes on the UI
	    // thread.
	    runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				// create new animation here            
				Animation animation = AnimationUtils.loadAnimation(pickerContext, R.anim.grow_from_topright_to_bottomleft);
				// set animation duration to 500 ms
				animation.setDuration(500);
				// set created animation on the view
				lview.setAnimation(animation);
			}
	    }));

	}
	
	/**
	 * channel is a 1-based cell on the current page. nosignal 1, 2 and 3 show the no-video,
	 * cannot-use and disabled overlays. Any other value hides the overlay and clears both flags
	 * for that channel.
	 */
	public void hwdecodeNovideo(int channel, int nosignal) {
		if (channel <= 0) return;
		TextureView videoview = null;
		ImageView imgview = null;
		// The overlay is placed below the channel label. A text size of 30 gives a top margin of
		// 35 and a height of 35 less than the view.
		int sub = (int) hwVideoSpace[0].getTextSize();
		videoview = hwVideoView[channel-1];
		imgview = hwVideoimageView[channel-1];
		// param is shared by all cells, and its size is only recomputed while bvideoDraw for this
		// cell is true. Both branches below set it back to false.
		if (bvideoDraw[channel-1]) {
			param.width = videoview.getWidth();
			param.height = videoview.getHeight()-(sub + 5);
			param.topMargin = sub + 5;
		}
		if (videoview != null) {
			if (nosignal == 1 || nosignal == 2 || nosignal == 3) {
				if (imgview.getVisibility() == View.INVISIBLE)
        			imgview.setVisibility(View.VISIBLE);
				
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				imgview.setLayoutParams(param);
				bvideoDraw[channel-1] = false;
			}
			
			if (nosignal == 1)
				imgview.setImageBitmap(novideo_text);
			else if (nosignal == 2)
				imgview.setImageBitmap(cannot_use_text);
			else if (nosignal == 3)
				imgview.setImageBitmap(bmpDisabledChannel);
			else {
				if (imgview.getVisibility() == View.VISIBLE) {
   					imgview.setVisibility(View.INVISIBLE);
				}

				if (channel > 0 && cannotUseFlag != null && disabledFlag != null)
					cannotUseFlag[channel-1] = disabledFlag[channel-1] = 0;
				bvideoDraw[channel-1] = false;
			}
		}
	}
	
	/**
	 * Hiding first paints every surface black through clearTextureView.
	 */
	private void ShowTextureView(final boolean isShow) {
		if (isShow)
			hwParent.setVisibility(View.VISIBLE);
		else {
			clearTextureView();
			hwParent.setVisibility(View.GONE);
		}
	}
	
	private void clearTextureView() {
		try {
			for (int j = 0; j < hw_maxOnepageCount; j++) {
				if (hwVideoView[j].getSurfaceTexture() != null)
					clearSurface(hwVideoView[j].getSurfaceTexture());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	private void setupTextureView() {
		try {
			if (cnt_channel <= 0) return;
			for (int j = 0; j < hw_maxOnepageCount; j++) {
				// The same page-to-channel formula as above. It must match the channel numbering
				// used for the flag arrays.
				int currChannel = (j + 1) + (curDivIndex * hw_maxOnepageCount);
				videoView[j] = new VideoViewManager(hwVideoView[j], currChannel, surfaceCB);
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

	private void setupTextureViewOne(int index) {
		try {
			if (cnt_channel <= 0) return;
			if (index < 0) return;
			int currChannel = (index + 1 + (curDivIndex * hw_maxOnepageCount));
			videoView[index] = new VideoViewManager(hwVideoView[index], currChannel, surfaceCB);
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

	private void Initialize4DivisionMenu() {

		for (int i = 0; i < maxDivIndex; ++i) {
			// With 4 channels per page, i = 1 gives "( CH 5 ~ CH 8 )". Item ids start at 1.
			String ChText = String.format("( CH %d ~ CH %d )", cnt_channel_onepage * i + 1, cnt_channel_onepage * i + cnt_channel_onepage );
			ActionItem item = new ActionItem(i + 1, ChText, null);
			// The menu is created when the first item is added.
			if (menuDivision == null)
				menuDivision = new QuickAction(this, 1);
			menuDivision.addActionItem(item);
		}
		menuDivision.setOnActionItemClickListener(menuDivision_Clicked);

	}
	private QuickAction.OnActionItemClickListener menuDivision_Clicked;
	/**
	 * Locks the LayerP2P instance so that deinitializing it and clearing bDiscover happen as one
	 * step for anyone else locking the same instance.
	 */
	public void deactivateLayerP2P(String stack){
		if (LayerP2P.getInstance() != null) {
			synchronized(LayerP2P.getInstance()){
				LayerP2P.getInstance().Deinitialize(stack);
				LayerWespEnum.bDiscover = false;
			}
		}
	}

	/**
	 * onPending true starts a countdown of timerCount ms that ticks every fifth of it; 10000 ticks
	 * every 2000 ms. If the dialog is still up at the end, the alert is shown. Calling with false
	 * clears the flag and closes both dialogs.
	 */
	public void viewPendingCounter(final boolean onPending, final int timerCount) {
		runOnUiThread(new Runnable(){
			public void run() {
				pendingDialog.show();

				if (onPending) {
					new CountDownTimer(timerCount, timerCount/5) {
						public void onTick(long millisUntilFinished) {
							isPendingProcessing = true;
						}

						public void onFinish() {
							if (isPendingProcessing && pendingDialog.isShowing()) {
								pendingAlert.show();
							}
							pendingDialog.cancel();
						}
					}.start();

				} else {
					// Cleared so that a countdown still running does not raise the alert when it
					// finishes.
					isPendingProcessing = false;
					pendingAlert.cancel();
					pendingDialog.cancel();
				}
			}
		});
	}

	@Override
	public void FwProgressData(int value) {
	}

	@Override
	public void FwProgressValid(int value) { }

	@Override
	public void onServiceStop(JWebEyeParm parm) {

	}

	@Override
	public void onCPmode() {

	}

	@Override
	public void loginOK(int channel_id) {

	}

	@Override
	public void FindSubUnitList(String db_id, ArrayList<unitData> site_list) {

	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl ctrl) {

	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {

	}
}
