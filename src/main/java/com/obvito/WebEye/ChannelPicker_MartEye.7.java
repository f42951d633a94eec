package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface{
	ChannelPicker_MartEye mypoint = this;
	int cnt_channel;
	
	private Bitmap cannot_use_text;
	private Bitmap novideo_text;
	private Bitmap bmpDisabledChannel;
	private int cannotUseFlag[] = null;
	private int disabledFlag[] = null;	
	private boolean bLandscape = false;
	
	private Handler handler;
	
	private FrameLayout.LayoutParams param;
	
	final android.view.GestureDetector hwTouchEvent;
	
	/**
	 * Moves to the next page and wraps from the last to page 0. With a single page nothing
	 * happens.
	 */
	public void processLeftSwipe() {
		if(maxDivIndex == 1) {
			return;
		}
		
		curDivIndex++;
		if(curDivIndex == maxDivIndex) {
			curDivIndex = 0;
		}
		
		sendDivChangeMsg();
	}
	
	/**
	 * Moves to the previous page and wraps from page 0 to the last.
	 */
	public void processRightSwipe() {
		if(maxDivIndex == 1) {
			return;
		}
		
		curDivIndex--;
		if(curDivIndex<0) {
			curDivIndex = maxDivIndex-1;
		}
		
		sendDivChangeMsg();
	}
	
	public void textureViewSelected(int viewIdx) {
		// Turns the page-local view index into a global channel. For example, page 2 with 4 per
		// page and view 1 gives 9.
		int ch = curDivIndex*hw_currOnepageCount+viewIdx;
		startMonitorPage(ch);
	}
	
	/**
	 * All streams are dropped first. The page redraw (message 20) follows 200 ms later rather than
	 * at once.
	 */
	private void sendDivChangeMsg() {
		DisconnectAll();
		
		Message msg = Message.obtain(handler, 20, 0, 0);
		handler.sendMessageDelayed(msg, 200);
	}
	
	// flag: 1 = no video, 2 = cannot use, 3 = disabled channel, other = clear the overlay
	public void hwdecodeNovideo(int channel, int flag) {
		TextureView base_video = null;
		ImageView img_video = null;
		
		if(channel <= 0)
			return;
		
		int textSize = (int) hwVideoChText[0].getTextSize();
		// Position on the current page. For example, channel 6 on page 1 with 4 per page gives 6 -
		// 4 - 1 = 1.
		int initIndex = channel - (curDivIndex*hw_currOnepageCount) - 1;
		int orientation = getResources().getConfiguration().orientation;
		
		if(orientation == 1) {
			// One column uses the first view of the first two rows, which are views 0 and 4.
			if(hw_columnCount == 1) {
				if(initIndex==0) {
					base_video = hwVideoView[initIndex];
					img_video = hwVideoimageView[initIndex];
				}
				if(initIndex==1) {
					base_video = hwVideoView[4];
					img_video = hwVideoimageView[4];
				}
			}
			else if (hw_columnCount==2) {
				if(initIndex==0 || initIndex==1) {
					base_video = hwVideoView[initIndex];
					img_video = hwVideoimageView[initIndex];
				}
				if(initIndex==2 || initIndex==3) {
					base_video = hwVideoView[initIndex + 2];
					img_video = hwVideoimageView[initIndex + 2];
				}
				if(initIndex==4 || initIndex==5) {
					base_video = hwVideoView[initIndex + 4];
					img_video = hwVideoimageView[initIndex + 4];
				}
				if(initIndex==6 || initIndex==7) {
					base_video = hwVideoView[initIndex + 6];
					img_video = hwVideoimageView[initIndex + 6];
				}
			}
		} else {
			base_video = hwVideoView[channel-1];
			img_video = hwVideoimageView[channel-1];
		}

		// Any other slot (or one-column slot 2 and above) leaves base_video null, and nothing
		// changes.
		if(base_video != null) {
			// The overlay is shrunk by the channel label height plus 5 px and pushed down by the
			// same amount, so the label stays visible above it.
			param.width = base_video.getWidth();
			param.height = base_video.getHeight() - (textSize + 5);
			param.topMargin = textSize + 5;

			if(flag == 1 || flag == 2 || flag == 3) {
				if(img_video.getVisibility() == View.INVISIBLE) {
					img_video.setVisibility(View.VISIBLE);	
				}
			 
				img_video.setScaleType(ImageView.ScaleType.FIT_XY);
				img_video.setLayoutParams(param);
				
				bvideoDraw[channel-1] = false;
			}
			
			if(flag == 1)
				img_video.setImageBitmap(novideo_text);
			else if (flag == 2)
				img_video.setImageBitmap(cannot_use_text);
			else if(flag == 3)
				img_video.setImageBitmap(bmpDisabledChannel);
			else {
				if(img_video.getVisibility() == View.VISIBLE) {
					img_video.setVisibility(View.INVISIBLE);
				}
				
				if(channel > 0 && cannotUseFlag != null && disabledFlag != null) {
					cannotUseFlag[channel-1] = 0;
					disabledFlag[channel-1] = 0;
				}
				
				bvideoDraw[channel-1] = false;
			}
		}
	}
	
	/**
	 * Null views or a short array stop the loop at the first failure. The views after it are not
	 * cleared.
	 */
	private void clearTextureView()	 {
		try {
			for(int i=0; i<hw_maxOnepageCount; i++) {
				if(hwVideoView[i].getSurfaceTexture() != null) {
					clearSurface(hwVideoView[i].getSurfaceTexture());
				}
			}
		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A short-lived EGL context is built on the texture's window surface. It clears the surface to
	 * opaque black, swaps once, then destroys the surface and context and terminates the display,
	 * so nothing stays bound to the SurfaceTexture afterwards.
	 */
	private void clearSurface(SurfaceTexture surfaceTint) {
		if(surfaceTint == null)
			return;
		
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay eGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(eGLDisplay, null);
		
		int[] attribList = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, 
			4,
			EGL10.EGL_NONE, 0, 
			EGL10.EGL_NONE};

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(eGLDisplay, attribList, configs, configs.length, numConfigs); 

		EGLConfig eGLConfig = configs[0]; 
		int[] ctxAttrib = {
			12440, 2, 
			EGL10.EGL_NONE
		};
		EGLContext eGLContext = egl.eglCreateContext(eGLDisplay, eGLConfig,EGL10.EGL_NO_CONTEXT, ctxAttrib);

		// This fails if the SurfaceTexture already has another producer attached.
		EGLSurface eGLSurface = egl.eglCreateWindowSurface(eGLDisplay, eGLConfig, surfaceTint, new int[] { EGL10.EGL_NONE });
		egl.eglMakeCurrent(eGLDisplay, eGLSurface, eGLSurface, eGLContext);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		egl.eglSwapBuffers(eGLDisplay, eGLSurface);

		egl.eglDestroySurface(eGLDisplay, eGLSurface);
		egl.eglMakeCurrent(eGLDisplay, EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(eGLDisplay, eGLContext);
		egl.eglTerminate(eGLDisplay);
	}

	/**
	 * If the system dimension is missing, this falls back to 24 dp on API 23 and above, otherwise
	 * 25 dp, rounded up. For example, 24 dp at density 2.75 gives ceil(66.0) = 66 px.
	 */
	public static int getStatusBarHeight(final Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
		if (resourceId <= 0) {
			int MIN_DP_HEIGHT = 0;
			if (Build.VERSION.SDK_INT >= 23)
				MIN_DP_HEIGHT = 24;
			else
				MIN_DP_HEIGHT = 25;
			float density = resources.getDisplayMetrics().density;
			return (int) Math.ceil(MIN_DP_HEIGHT * density);
		}

		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * This returns 0 when the system reports no navigation bar, whatever the dimension says. It
	 * has the same 24/25 dp fallback as getStatusBarHeight.
	 */
	public static int getNavigationBarHeight(final Context context) {
		int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		boolean hasMenuKey = context.getResources().getBoolean(resourceId);
		
		Resources resources = context.getResources();
		int resourceId2 = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int bottomBarHeight;
		if (resourceId2 > 0) {
			bottomBarHeight = resources.getDimensionPixelSize(resourceId2);
		} else {
			int MIN_DP_HEIGHT = 0;
			if (Build.VERSION.SDK_INT >= 23)
				MIN_DP_HEIGHT = 24;
			else
				MIN_DP_HEIGHT = 25;
			float density = resources.getDisplayMetrics().density;
			bottomBarHeight = (int) Math.ceil(MIN_DP_HEIGHT * density);
		}
		
		if (!hasMenuKey)
			bottomBarHeight = 0;

		return bottomBarHeight;
	}	

	Display display;
	private int realDeviceHeight;
	
	private LinearLayout headerParentlayout;
	private LinearLayout singleHeaderBar;
	private LinearLayout singleHeaderBar2;
	private LinearLayout singleTailBar;
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	
	private void changeTextureViewSize(int orientation) {
		try {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				singleTailBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
				singleHeaderBar2.setVisibility(View.VISIBLE);
				
				// The portrait grid height is the real screen height minus the status bar,
				// navigation bar, header and tail bar. It is then moved down by half the second
				// header's height.
				hwParent.getLayoutParams().height = realDeviceHeight - (getStatusBarHeight(mypoint) + getNavigationBarHeight(mypoint) + headerParentlayout.getMeasuredHeight() + singleTailBar.getMeasuredHeight());
				FrameLayout.LayoutParams params_tmp = (FrameLayout.LayoutParams)hwParent.getLayoutParams();
				params_tmp.setMargins(0, singleHeaderBar2.getMeasuredHeight()/2, 0, 0);
				hwParent.setLayoutParams(params_tmp);
				Log.d("WebEye_ActChannelPicker", "--display "+display.getHeight()+" title "+getStatusBarHeight(mypoint)+" parent "+headerParentlayout.getMeasuredHeight()+" bottom "+singleTailBar.getMeasuredHeight()
						+" margin "+(singleHeaderBar2.getMeasuredHeight()/2)+" realDeviceHeight "+realDeviceHeight+" bottomBarHeight "+getNavigationBarHeight(mypoint));
				
				btnCol1.setVisibility(View.GONE);
				btnCol2.setVisibility(View.GONE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				
				btnCol3.setImageResource(R.drawable.dis_two);
				btnCol4.setImageResource(R.drawable.dis_eight);
			} else {
				// Landscape hides the header and tail bars, so only the status bar is subtracted.
				hwParent.getLayoutParams().height = display.getHeight() - getStatusBarHeight(mypoint);
				FrameLayout.LayoutParams params_tmp = (FrameLayout.LayoutParams)hwParent.getLayoutParams();
				params_tmp.setMargins(0, 0, 0, 0);
				hwParent.setLayoutParams(params_tmp);
				
				singleTailBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				singleHeaderBar2.setVisibility(View.GONE);
				
				if(!bLandscape) {
					bLandscape = true;
				}
				
				btnCol1.setVisibility(View.GONE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				
				btnCol2.setImageResource(R.drawable.dis_four);
				btnCol3.setImageResource(R.drawable.dis_nine);
				btnCol4.setImageResource(R.drawable.dis_sixteen);
			}	

			for (int i = 0; i < hw_maxOnepageCount; i++) {
				bvideoDraw[i] = true;

				// This page offset uses hw_maxOnepageCount, while textureViewSelected and
				// hwDivisionLayout use hw_currOnepageCount.
				int tmpChannel = (curDivIndex*hw_maxOnepageCount) + (i+1);
				// If a channel is both cannot-use and disabled, flag 2 (cannot use) wins. Only
				// disabled gives flag 3. Neither set sends no message.
				if ((cannotUseFlag[tmpChannel-1] == 1) && (disabledFlag[tmpChannel-1] == 1)) {
					Message msg = Message.obtain(handler, 19, tmpChannel, 2);
					handler.sendMessage(msg);
				}	
				else if ((cannotUseFlag[tmpChannel-1] == 0) && (disabledFlag[tmpChannel-1] == 1)) {	
					Message msg = Message.obtain(handler, 19, tmpChannel, 3);
					handler.sendMessage(msg);
				}	
				else if ((cannotUseFlag[tmpChannel-1] == 1) && (disabledFlag[tmpChannel-1] == 0)) {
					Message msg = Message.obtain(handler, 19, tmpChannel, 2);
					handler.sendMessage(msg);	
				}	
			}	
			
			clearChannelText();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int curDivIndex;
	private int maxDivIndex;
	
	private int hw_maxOnepageCount;
	private int hw_columnCount;

	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	private int hwSelectedChannel;
	private int initHwActiveLayout_index;
	private int hw_currOnepageCount;
	private LinearLayout videolayout1 = null;
	private LinearLayout videolayout2 = null;
	private LinearLayout videolayout3 = null;
	private LinearLayout videolayout4 = null;
	private LinearLayout hwParent;
	private boolean[] bvideoDraw;
	
	/**
	 * Resource ids are looked up by name from indexLayout, such as "video3" or
	 * "frame3videoParent". The results are stored at the running index initHwActiveLayout_index,
	 * which goes up by one per call. Calls must therefore come in order from 1, or views end up in
	 * the wrong slots.
	 */
	private void initHwActiveLayout(final int indexLayout) {
		videolayout1 = (LinearLayout)findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout)findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout)findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout)findViewById(R.id.video_layout4);
		
		int id = getResources().getIdentifier("frame" + indexLayout + "videoParent", "id", mypoint.getPackageName());
		hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout)findViewById(id);
		
		id = getResources().getIdentifier("ChannelText" + indexLayout , "id", mypoint.getPackageName());
		hwVideoChText[initHwActiveLayout_index] = (TextView)findViewById(id);
		
		id = getResources().getIdentifier("video" + indexLayout, "id", mypoint.getPackageName());
		hwVideoView[initHwActiveLayout_index] = (TextureView)findViewById(id);
		
		id = getResources().getIdentifier("frame" + indexLayout + "video", "id", mypoint.getPackageName());
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout)findViewById(id);

		final int finalSelectCh = initHwActiveLayout_index + 1;
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
			// This is the reverse of the grid mapping in hwdecodeNovideo. It turns the 1-based
			// view position into the 1-based slot shown there. In portrait with two columns, views
			// 5,6 give slots 3,4, views 9,10 give 5,6, and views 13,14 give 7,8.
			public boolean onTouch(View v, MotionEvent event) {
					// map the touched grid position to the channel index shown there
					int orientation = getResources().getConfiguration().orientation;
					if(orientation == 1) { 		//Portrait
						if(hw_columnCount == 1) {
							if(finalSelectCh == 5) {
								hwSelectedChannel = finalSelectCh - 3;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else if (hw_columnCount == 2) {
							if((finalSelectCh == 5) || (finalSelectCh == 6)) {
								hwSelectedChannel = finalSelectCh - 2;
							} else if((finalSelectCh == 9) || (finalSelectCh == 10)) {
								hwSelectedChannel = finalSelectCh - 4;
							}
							else if((finalSelectCh == 13) || (finalSelectCh == 14)) {
								hwSelectedChannel = finalSelectCh - 6;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else {
							hwSelectedChannel = finalSelectCh;
						}
					} else { 				//Landscape
						if(hw_columnCount == 2) {
							if((finalSelectCh == 5) || (finalSelectCh == 6)) {
								hwSelectedChannel = finalSelectCh - 2;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else if (hw_columnCount == 3) {
							if((finalSelectCh == 5) || (finalSelectCh == 6) || (finalSelectCh == 7)) {
								hwSelectedChannel = finalSelectCh - 1;
							} else if((finalSelectCh == 9) || (finalSelectCh == 10) || (finalSelectCh == 11)) {
								hwSelectedChannel = finalSelectCh - 2;
							} else {
								hwSelectedChannel = finalSelectCh;
							}
						} else {
							hwSelectedChannel = finalSelectCh;
						}
					}
				
				// The selection above is stored before the gesture detector runs, so its swipe or
				// tap handling sees the slot just touched.
				return hwTouchEvent.onTouchEvent(event);
			}
		});
	
		id = getResources().getIdentifier("imgview_video" + indexLayout, "id", "com.obvito.WebEye");
		hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(id);
		// The stored overlay is a new ImageView added to the frame, and it starts invisible. The
		// view found by id just above is replaced.
		hwVideoimageView[initHwActiveLayout_index] = new ImageView(ChannelPicker_MartEye.this);
		hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
		hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
		
		initHwActiveLayout_index = initHwActiveLayout_index + 1;
	}
	
	private void initHwLayout() {
		try {
			for(int i=0; i<hw_maxOnepageCount; i++) {
				int index = i+1;
				initHwActiveLayout(index);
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

	/**
	 * The grid rows are videolayout1 to videolayout4, each holding four views. Each column count
	 * shows the first N views of the first N rows. Portrait is the exception: one column shows
	 * views 1 and 5 across two rows. With no channels nothing changes.
	 */
	private void hwDivisionLayout() {
		if(cnt_channel <= 0)
			return;
		
		try {
			if(getResources().getConfiguration().orientation == 1) {
				for (int i=0; i < hw_maxOnepageCount; i++) {
					int ch_value = i+1;
					
					if(hw_columnCount == 1) {
						if((ch_value == 1) || (ch_value == 5)) {
							if(hwVideoParentlayout[i].getVisibility() == View.GONE)
								hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						} else {
							hwVideoParentlayout[i].setVisibility(View.GONE);
							}
					} else if (hw_columnCount == 2) {
							// Portrait supports only one or two columns. Other counts leave the
							// views as they are.
							if((ch_value== 1) || (ch_value == 2) || (ch_value == 5) || (ch_value == 6) || (ch_value == 9) || (ch_value == 10) || (ch_value == 13) || (ch_value == 14)) {
								if(hwVideoParentlayout[i].getVisibility() == View.GONE)
									hwVideoParentlayout[i].setVisibility(View.VISIBLE);
							} else {
								hwVideoParentlayout[i].setVisibility(View.GONE);
							}
					}
				}

				if(hw_columnCount == 1) {
					if(videolayout1.getVisibility() == View.GONE)
						videolayout1.setVisibility(View.VISIBLE);

					if(videolayout2.getVisibility()	== View.GONE)
						videolayout2.setVisibility(View.VISIBLE);

					videolayout3.setVisibility(View.GONE);
					videolayout4.setVisibility(View.GONE);
				} else if(hw_columnCount == 2) {
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					if(videolayout3.getVisibility() == View.GONE) {
						videolayout3.setVisibility(View.VISIBLE);
					}

					if(videolayout4.getVisibility() == View.GONE) {
						videolayout4.setVisibility(View.VISIBLE);
					}
				}
			} else {
				for (int i=0; i < hw_maxOnepageCount; i++) {
						int ch_value = i+1;
					if(hw_columnCount == 2) {
						if((ch_value== 1) || (ch_value == 2) || (ch_value == 5) || (ch_value == 6)) {
							if(hwVideoParentlayout[i].getVisibility() == View.GONE)
								hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						} else {
							hwVideoParentlayout[i].setVisibility(View.GONE);
						}
					} else if(hw_columnCount == 3){
						if((ch_value== 1) || (ch_value == 2) || (ch_value == 3)
								|| (ch_value == 5) || (ch_value == 6) || (ch_value == 7)
								|| (ch_value == 9) || (ch_value == 10) || (ch_value == 11)) {
							if(hwVideoParentlayout[i].getVisibility() == View.GONE)
								hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						} else {
							hwVideoParentlayout[i].setVisibility(View.GONE);
						}
					} else if(hw_columnCount == 4){
						if(hwVideoParentlayout[i].getVisibility() == View.GONE) {
							hwVideoParentlayout[i].setVisibility(View.VISIBLE);
						}
					}
				}
				
				if(hw_columnCount == 2) {
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					videolayout3.setVisibility(View.GONE);
					videolayout4.setVisibility(View.GONE);
				} else if(hw_columnCount == 3){
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					if(videolayout3.getVisibility() == View.GONE) {
						videolayout3.setVisibility(View.VISIBLE);
					}

					videolayout4.setVisibility(View.GONE);
				} else if(hw_columnCount == 4){
					if(videolayout1.getVisibility() == View.GONE) {
						videolayout1.setVisibility(View.VISIBLE);
					}

					if(videolayout2.getVisibility()	== View.GONE) {
						videolayout2.setVisibility(View.VISIBLE);
					}

					if(videolayout3.getVisibility() == View.GONE) {
						videolayout3.setVisibility(View.VISIBLE);
					}

					if(videolayout4.getVisibility() == View.GONE) {
						videolayout4.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// The animation runs only if no exception was thrown. Exceptions are swallowed without
			// a trace.
			setGridAnimation(hwParent);
		} catch (Exception e) {
		}
	}
	
	private void setGridAnimation(final LinearLayout layout) {
		// The Thread only wraps the Runnable, which runs on the UI thread and is never started as
		// a thread.
		this.runOnUiThread(new Thread(new Runnable(	) {
			public void run() {
				Animation grow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
				grow.setDuration(500);
				layout.setAnimation(grow);
			}
		}));
	}
}
