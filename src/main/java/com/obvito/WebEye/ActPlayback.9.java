package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Playback screen that draws decoded frames onto imageView1's surface, keeps src1/dst1 fitted to
 * the view, and mirrors the frame time into MonCtrl and the seek bar.
 */
public class ActPlayback extends Activity implements
        PlaybackInterface, DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		LifecycleEventObserver {
    private static boolean progressing = false;

    SurfaceView imageView1;
    private PlaybackNetCtrl MonCtrl;

    Rect src1 = null;
    Rect dst1 = null;
    
    private JWebEyeParm parm = null;

    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private boolean is_sub_view = false;

    private Bitmap zoomed_image;
    private Bitmap scaled_l2oading;
    private Bitmap l2oading;

    private double img_width, img_height, img_x, img_y;

    private int channel_enable = 0;
    public int currentStream = 0;

    private int prevTimeValue = 0;

    private long img_time = 0;
    public Calendar playback_time = Calendar.getInstance();
    
    private LinearLayout stream_btn_layout = null;
    private LinearLayout singleTitleBar = null;

    SeekBar mySeekbar  = null;
    TextView currentTimeTextView = null;
    private String mDivisionText = "";

    private ImageView imgview_single = null;

    private ArrayList<String> email_file = new ArrayList<String>();

    private boolean single_load = false;

    private int playTime = 0;
    private String str_speed = "1";

    int play_mode = 35;

	/**
	 * Hands out one Surface per SurfaceTexture. The texture is kept across view recreation, so the
	 * callback fires only for a texture not seen before.
	 */
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}

		private String LTAG;
		private TextureView mTextureView;
		private SurfaceTextureCallback mCallback;
		private SurfaceTexture mSavedSurfaceTexture;
		private int mChannel;

		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {
			LTAG = "WebEye_ActPlayback" + channel;
			Log.d(LTAG, "VideoViewManager: view=" + view);
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {
			mChannel = channel;
		}

		/**
		 * A saved texture is reattached to the new view, so the callback does not fire again for
		 * it.
		 */
		public void recreateView(TextureView view) {
			Log.d(LTAG, "recreateView: " + view);
			mTextureView = view;
			mTextureView.setSurfaceTextureListener(this);
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		/**
		 * Clearing the saved texture makes the next available texture reach the callback again.
		 */
		public void stop() {
			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			// Only the first texture after a stop or destroy is passed on, so playback is never
			// handed two surfaces at once.
			if (mSavedSurfaceTexture == null) {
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
			mSavedSurfaceTexture = null;
			return true;
		}

		@Override public void onSurfaceTextureUpdated(SurfaceTexture st) {}
	}

    /**
     * A frame is skipped when src1/dst1 are missing or stale. The rects are rebuilt first and the
     * next frame is drawn with them.
     */
    public void setBitmap(Bitmap img, SurfaceHolder mHolder,Canvas lockCanvas, JWebEyeParm parm) {
    	if((img == null) || (img.isRecycled() == true)) {
    		return;
        }
        
        if (Utility.this_pkname.equals("WG_KPS") == true) {
            if ((imgview_single != null) && (imgview_single.getVisibility() == View.VISIBLE) ) {
                imgview_single.setVisibility(View.GONE);
            }
        }
    	
    	if((src1 == null) || dst1 == null) {
            setRect(parm);
    	}
    	else {
    		// The rects count as current if either dimension still matches. If the view matches
    		// but the frame size changed, the rects are refit and this frame is dropped.
    		if(imageView1.getWidth() == dst1.width() || imageView1.getHeight() ==dst1.height()) {
    			if(img.getWidth() == src1.width() || img.getHeight() == src1.height()) {
    			}
            	else {
            		RefreshRect(img.getWidth(), img.getHeight());
            		return ;
            	}
    		}
        	else {
        		setRect(parm);
        	}

            // The first portrait frame (width < height) forces one refit. bRefresh stays true, so
            // this happens at most once.
            if(bRefresh == false) {
    	  		if(img.getWidth() < img.getHeight()) {
    	  	        bRefresh = true;
    		  		RefreshRect(img.getWidth(), img.getHeight());
    		  		return ;
    	  		}
            }

    		lockCanvas = mHolder.lockCanvas();

    		// The surface may not be ready. Every path below that locked the canvas must post it
    		// back.
    		if (lockCanvas == null) {
    			return;
    		}

            getChannelName(0, parm.channelNum);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

            // text size follows the screen density
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch(dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    paint.setTextSize(10);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    paint.setTextSize(15);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    paint.setTextSize(20);
                    break;
                case 320: // DisplayMetrics.DENSITY_XHIGH
                    paint.setTextSize(25);
                    break;
                case 480: // DisplayMetrics.DENSITY_XXHIGH
                    paint.setTextSize(35);
                    break;
                // Densities other than the five listed, e.g. 213 or 640, all get size 40.
                default :
                    paint.setTextSize(40);
                    break;
            }
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            if ((dZoom_useable == true) && (is_zoomed == true) && (progressing == false)) {
                // The zoom window never shrinks below a quarter of src1. E.g. a 704x480 source
                // gives at least 176x120.
                if((img_width < src1.width()/4) || (img_height < src1.height()/4)) {
                    img_width = src1.width()/4;
                    img_height = src1.height()/4;
                }

                if (img_x < 0.0) {
                    img_x = 0.0;
                }
                if (img_y < 0.0) {
                    img_y = 0.0;
                }
                if (img_x + img_width > img.getWidth()) {
                    img_x = img.getWidth() - img_width;
                }
                if (img_y + img_height > img.getHeight()) {
                    img_y = img.getHeight() - img_height;
                }
                // A negative origin after clamping means the frame is smaller than the window. The
                // locked canvas is still posted before returning.
                if (img_x < 0.0 || img_y < 0.0) {
                    WebEye.NSLog.e("WebEye_ActPlayback", "Image Zoom In/Out Failed~!!!");
                    mHolder.unlockCanvasAndPost(lockCanvas);
                    return;
                }

                if (zoomed_image != null) {
                    zoomed_image.recycle();
                    zoomed_image = null;
                }

                try {
                    zoomed_image = Bitmap.createBitmap(img, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
                } catch (Exception e) {
                    WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                    zoomed_image = null;
                }

                if (zoomed_image != null) {
                    Rect tmp_dst1 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

                    lockCanvas.drawColor(Color.BLACK);
                    lockCanvas.drawBitmap(zoomed_image, tmp_dst1, dst1, null);

                    String copy_timer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(img_time));

                    // The frame time is split into whole seconds and the millisecond remainder.
                    // E.g. 5,000,123 ms gives playTime 5000 and mplayTime 123.
                    MonCtrl.playTime = (int)(img_time / 1000);
                    MonCtrl.mplayTime = (int) (img_time % 1000);

                    System.currentTimeMillis();
                    if (img_time > 0) {
                        // In play_mode 34 the speed is appended, e.g. "  2x".
                        if (play_mode == 34) {
                            copy_timer += String.format("  %sx", str_speed);
                        }

                        // The same text is drawn twice, 2 px apart.
                        lockCanvas.drawText(mDivisionText + copy_timer, 50, singleTitleBar.getHeight() + 50, paint);
                        lockCanvas.drawText(mDivisionText + copy_timer, 48, singleTitleBar.getHeight() + 48, paint);
                    }

                    drawZoomMap(lockCanvas);

                    mHolder.unlockCanvasAndPost(lockCanvas);

                    // The crop is a per-frame copy and is freed only after the canvas is posted.
                    if (zoomed_image != null) {
                        zoomed_image.recycle();
                        zoomed_image = null;
                    }

                    return;
                }

                WebEye.NSLog.e("WebEye_ActPlayback", "Error : Zoomed Image is null");
            }

    		if(img.isRecycled()) {
    			mHolder.unlockCanvasAndPost(lockCanvas);
    			Log.e("WebEye_ActPlayback", "bitmap image is recycled!!!");
    			return;
    		}
            int objWidth = img.getWidth();
            int objHeight = img.getHeight();

            lockCanvas.drawColor(Color.BLACK);

            try {
                // src1 is stretched to the actual frame size, so a frame of a different size is
                // drawn whole.
                if(src1.width() != objWidth || src1.height() != objHeight){
    				src1.right = objWidth;
    				src1.bottom = objHeight;
    			}

				lockCanvas.drawBitmap(img, src1, dst1, null);

				String copy_timer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(img_time));

                MonCtrl.playTime = (int)(img_time / 1000);
                MonCtrl.mplayTime = (int)(img_time % 1000);
				System.currentTimeMillis();
				if (img_time > 0) {
					if (play_mode == 34) {
						copy_timer += String.format("  %sx", str_speed);
					}

                    if (stream_btn_layout.getVisibility() == View.VISIBLE) {
                        lockCanvas.drawText(mDivisionText + copy_timer, 50, singleTitleBar.getHeight() + stream_btn_layout.getHeight() + 50, paint);
                    } else {
                        lockCanvas.drawText(mDivisionText + copy_timer, 50, singleTitleBar.getHeight() + 50, paint);
                    }
                }
            } catch(Exception e) {
                Log.e("WebEye_ActPlayback", "creating bitmap image failed", e);
            }

    		mHolder.unlockCanvasAndPost(lockCanvas);

            int currentTimeValue = setSeekbarTimeValue();
    		// The seek bar is moved only when the value changed from a non-zero previous value.
    		// The first value after start is just stored.
    		if (prevTimeValue != 0 && prevTimeValue != currentTimeValue) {
    			mySeekbar.post(new Runnable() {
    				@Override
    				public void run() {
    					// The progress is not pushed while currentTimeTextView is shown.
    					if (currentTimeTextView.isShown() == false) {
                            mySeekbar.setProgress(currentTimeValue);
                        }
    				}
    			} );
    			prevTimeValue = currentTimeValue;
    		} else {
                prevTimeValue = currentTimeValue;
            }
    	}
    }

    /**
     * Draws a gray status message instead of a frame. It uses the same rect refresh rule as
     * setBitmap and skips drawing on the first call.
     */
    public void setText(String text, SurfaceHolder mHolder, Canvas lockCanvas, JWebEyeParm parm) {
        Log.d("WebEye_ActPlayback", "set Text : " + text);

        single_load = false;
        
        if( (src1 == null) || dst1 == null) {
            setRect(parm);
        }
        else {
    		if(imageView1.getWidth() == dst1.width() || imageView1.getHeight() ==dst1.height()) {
            }
        	else {
        		setRect(parm);
        	}

    		lockCanvas = mHolder.lockCanvas();

    		if (lockCanvas == null) {
    			return;
    		}

    		lockCanvas.drawColor(Color.BLACK);

    		Paint msgPaint = new Paint();
    		msgPaint.setColor(Color.GRAY);
    		msgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    		msgPaint.setTextSize(25);
    		lockCanvas.drawText(text, 50, 50 + singleTitleBar.getHeight(), msgPaint);

    		mHolder.unlockCanvasAndPost(lockCanvas);
    	}
    }

    boolean bRefresh = false;
    public void RefreshRect(int objWidth, int objHeight) {
    	// Width 0 means the view has not been laid out yet, so no rects can be computed.
    	if (imageView1.getWidth() == 0) {
            return;
        }

    	// Very wide frames get double height and portrait frames get double width. E.g. 704x240
    	// becomes 704x480 and 240x320 becomes 480x320.
    	if( objWidth > 2 * objHeight ) {
    		objHeight = 2 * objHeight;
    	}
    	if( objWidth < objHeight) {
    		objWidth = 2 * objWidth;
    	}

    	int width = imageView1.getWidth();
		// Fit to the view width, then to the height if the result is too tall. E.g. a 1080x1920
		// view and 704x480 give 1080x736 with top = 592.
		int height = (int) ((double) width / objWidth * objHeight);

		if( height > imageView1.getHeight( ) ) {
			height = imageView1.getHeight( );
			width = (int) ((double) height / objHeight * objWidth);
		}
    	
        int left=0, top=0;
		if( width == imageView1.getWidth ( ) ) {
			top = ( imageView1.getHeight( ) - height ) / 2;
		}
		else if( height == imageView1.getHeight() ) {
			left = ( imageView1.getWidth( ) - width ) / 2;
		}

    	Rect tSrc = new Rect(0, 0, objWidth, objHeight);
    	Rect tDst = new Rect(left, top, width + left , height + top);
    	src1 = tSrc;
    	dst1 = tDst;

        try {
            // The placeholder is rescaled only when its size differs from the source. The state is
            // rechecked under its lock before the old bitmap is recycled.
            if(scaled_l2oading != null && scaled_l2oading.isRecycled() == false) {
                synchronized (scaled_l2oading) {
            		if(scaled_l2oading != null && scaled_l2oading.isRecycled() == false) {
            			if(scaled_l2oading.getWidth() != objWidth || scaled_l2oading.getHeight() != objHeight) {
            				Bitmap tmp = Bitmap.createScaledBitmap(l2oading, objWidth, objHeight, false);
            				scaled_l2oading.recycle();
            				scaled_l2oading = null;
            				scaled_l2oading = tmp;
            			}
            		}
            	}
            } else {
	            scaled_l2oading = Bitmap.createScaledBitmap(l2oading, objWidth, objHeight, false);
	        }
        } catch(Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", e);
        }
    }
    
    /**
     * Computes src1/dst1 from the stream size reported in parm rather than from a decoded frame.
     */
    public void setRect(JWebEyeParm parm) {
        Log.e("WebEye_ActPlayback", "set Rect " + parm.monNum);

        int objWidth = parm.getSrc_width();
        int objHeight = parm.getSrc_height();

        if(imageView1.getWidth() == 0) {
            return;
        }
        // half-height resolutions are shown at double height
        int rslt = parm.getResolution();
        // Resolutions 3 and 7 with an empty name or "HALF" are shown at double height, e.g.
        // 704x240 as 704x480.
        if (rslt == 3 || rslt == 7) {
            if(parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF"))
                objHeight = 2 * objHeight;
        }

        int width = imageView1.getWidth();
        // Same fit-and-centre rule as RefreshRect.
        int height = (int) ((double) width / objWidth * objHeight);

        if (height > imageView1.getHeight()) {
            height = imageView1.getHeight();
            width = (int) ((double) height / objHeight * objWidth);
        }

        int left=0, top=0;
        if (width == imageView1.getWidth()) {
            top = (imageView1.getHeight() - height) / 2;
        } else if (height == imageView1.getHeight()) {
            left = (imageView1.getWidth() - width) / 2;
        }

        Rect tSrc = new Rect(0, 0, objWidth, objHeight);
        Rect tDst = new Rect(left, top, width + left , height + top);
        src1 = tSrc;
        dst1 = tDst;

        try {
            if(scaled_l2oading != null && scaled_l2oading.isRecycled() == false) {
                synchronized (scaled_l2oading) {
                    if(scaled_l2oading != null && scaled_l2oading.isRecycled() == false) {
                        if(scaled_l2oading.getWidth() != objWidth || scaled_l2oading.getHeight() != objHeight) {
                            Bitmap tmp = Bitmap.createScaledBitmap(l2oading, objWidth, objHeight, false);
                            scaled_l2oading.recycle();
                            scaled_l2oading = null;
                            scaled_l2oading = tmp;
                        }
                    }
                }
            } else {
                scaled_l2oading = Bitmap.createScaledBitmap(l2oading, objWidth, objHeight, false);
            }
        } catch(Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", e);
        }
    }

    private boolean ChannelEnable(int ch) {
        // Channels are 1-based, with channel n in bit n-1. E.g. channel_enable 0b101 enables
        // channels 1 and 3.
        if(((channel_enable >> (ch - 1)) & 0x01) == 1) {
            return true;
        }
        return false;
    }

    @Override
	public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
    	// The reported range is ignored. Playback is aimed at two minutes before now, with
    	// mPlayMode reset to 0.
    	MonCtrl.playTime = (int)(System.currentTimeMillis() / 1000) - 120;
    	MonCtrl.mplayTime = (int)(System.currentTimeMillis() % 1000);

    	MonCtrl.mPlayMode = 0;
	}

    @Override
	public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) {
	}

    @Override
	public void ptzDisconnect(int result) {
	}

    @Override
	public void loginOK(int videoChannelNum) {
	}

    @Override
	public void onPlaybackLog(ArrayList<LogItem> logItems, int totalCount) {
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Snap Shot");
        menu.add(0, 3, 0, "Time Search");

        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case 1: {
        	String ch_name = createExternalStoragePublicPicture(true);
            break;
        }
        case 2: {
            String ch_name = createExternalStoragePublicPicture(false);

            String url = "file://" + ch_name;
            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_TEXT, "");
            it.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            it.setType("message/rfc882");
            it.setPackage(Utility.webEyePackageName(getApplicationContext()));
            is_sub_view = true;
            startActivity(Intent.createChooser(it, "Choose Email Client"));

            email_file.add(ch_name);

            break;
        }
        case 3: {
        	// The dialog is prefilled with the time of the last drawn frame.
        	if (img_time >= 0) {
	            playback_time.setTimeInMillis(img_time);
	            showDialog(1);
        	}
            break;
        }
        default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void streamChanged(int resolution) {
    	try {
			// currentStream 0 selects playbackstream1 and anything else playbackstream2. The
			// resolution is truncated to a byte.
			if (currentStream == 0) {
				parm.playbackstream1.resolution = (byte)resolution;
				streamChange(parm.playbackstream1, 0);
			}
			else {
				parm.playbackstream2.resolution = (byte)resolution;
				streamChange(parm.playbackstream2, 0);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
	public boolean onDown(MotionEvent e) {
    	return true;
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

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
