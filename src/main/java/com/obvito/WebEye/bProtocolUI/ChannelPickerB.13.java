package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.EventInterface;

public class ChannelPickerB extends Activity implements
        DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {

    /**
     * Placeholder bitmaps are divided by this value when they are scaled for the grid.
     */
    static int column_size = 2;
    public static int refresh_count;
    /**
     * This is the maximum digital zoom factor, and it sets the smallest crop as the source size
     * divided by this value.
     */
    private static int DZOOM_MAX = 4;
    private static int nVideoout = 0;
    private Bitmap bmpDisabledChannel;
    private Bitmap cannot_use_text;
    int cnt_channel;
    MyGridItemAdapter gia;
    SurfaceView imageView;
    private double img_height;
    private double img_width;
    private double img_x;
    private double img_y;
    String mDivisionText;
    private Bitmap novideo_text;
    AlertDialog pendingAlert;
    ProgressDialog pendingDialog;
    private Bitmap zoomed_image;
    int cur_page = 0;
    int cnt_channel_onepage = 0;
    public int service_channel = 0;
    public int single_channel = 0;
    /**
     * The per-channel flag arrays are indexed by channel number minus 1, and 1 marks the state as
     * set.
     */
    private int[] signalFlag = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    private int[] channelNumber = null;
    private int[] unAuthRightFlagCount = null;
    private boolean bStreamChanged = false;
    private int current_channel_number;
    private boolean bDraw;
    Rect src, dst;
    private boolean dZoom_useable;
    private boolean is_zoomed;
    private LinearLayout singleHeaderBar;
    private boolean bUseFPS;
    private int nFrameCount;
    private long lPrevTick;
    private boolean bIsFling;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    private Handler handler;
    private boolean isPendingProcessing;

    @Override
    public void displayError(int ch, int error) {
        // The pending code returns before any per-channel indexing, so 900 is never used as an
        // array index. This branch is outside the try, so pendingDialog and pendingAlert must
        // already exist.
        if (ch == 900) //Pending
        {
            if (error == 902) { //Pending OK
                if (pendingDialog.isShowing())
                    viewPendingCounter(false,10000);
            } else if (!isPendingProcessing && !pendingDialog.isShowing()) {
                viewPendingCounter(true,10000);
            } else if (isPendingProcessing && pendingAlert.isShowing()) {
            }
            return;
        }

        Log.e("WebEye_ActChannelPicker_B", "PICKER displayError" + ch + "=====" + Integer.toString(error, 16));
        // In software decode, any error in single view closes the AI display before the error code
        // is examined.
        if (bUseHWDecode == false) {
            if (single_channel == 1) {
                setAiClose();
            }
        }

        // This is the position within the visible page, with ch counted from 1. For example, ch 7
        // with 4 channels per page on page 1 gives 2. A channel outside the current page gives an
        // index outside the grid array, which the ArrayIndexOutOfBoundsException catch below
        // absorbs.
        int monPos = ((ch - (cur_page * cnt_channel_onepage)) - 1);
        int channelIndex = ch - 1;

        // These catches absorb flag arrays that are not yet created and channel numbers outside
        // their range.
        try {
            switch (error) {
                // channel is disabled
                case 65537:
                case 69634: {
                    disabledFlag[ch - 1] = 1;

                    if (service_channel == 1 || single_channel == 1) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        // arg1 is 1 only when the disabled channel is the one currently shown
                        // alone, either in single view or in service view with one channel.
                        if (single_channel == 1 || (service_channel == 1 && Controller.current_channel_count == 1)) {
                            if (current_channel_number == ch) {
                                msg.arg1 = 1;
                            } else {
                                msg.arg1 = 0;
                            }
                        } else {
                            msg.arg1 = 0;
                        }
                        handler.sendMessage(msg);
                    } else {
                        if (bUseTextureView) {
                            Message msg = Message.obtain(handler, 19, ch, 3);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            if (nVideoout == 1) {
                                // With nVideoout set to 1, each placeholder is a scaled RGB_565
                                // copy sized by column_size. Otherwise the shared bitmap itself is
                                // stored in the slot.
                                final Bitmap disabled_text = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth() / column_size, bmpDisabledChannel.getHeight() / column_size, false);
                                final Bitmap bmp = disabled_text.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = bmpDisabledChannel;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                    break;
                }

                // channel cannot be used
                case 5: {
                    cannotUseFlag[channelIndex] = 1;

                    if (service_channel == 1 || single_channel == 1) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    } else {
                        if (bUseTextureView) {
                            int pagePos = 0;
                            // Index 0 maps to position 0 without the modulo. For example, index 5
                            // with 4 per page gives position 1.
                            if (channelIndex != 0)
                                pagePos = channelIndex % cnt_channel_onepage;
                            try {
                                // Only the first report per channel sends messages 21 and 19; a
                                // repeat breaks out of the switch. If the array is null, every
                                // report sends them. If the index is out of range, the exception
                                // is caught and the messages are still sent.
                                if (unAuthRightFlagCount != null) {
                                    if (unAuthRightFlagCount[channelIndex] != 1)
                                    {
                                        unAuthRightFlagCount[channelIndex] = 1;
                                        Log.d("WebEye_ActChannelPicker_B", "ERR_UNAUTH_RIGHT CH : " + unAuthRightFlagCount[channelIndex] + " CH Num " + ch);
                                    }
                                    else
                                    {
                                        break;
                                    }
                                }
                            } catch (IndexOutOfBoundsException e)
                            {
                                e.printStackTrace();
                            }
                            Message msg = Message.obtain(handler, 21, channelIndex, pagePos);
                            // Message 21 is delayed 200 ms, while 19 below is sent at once.
                            handler.sendMessageDelayed(msg, 200);
                            Message msg2 = Message.obtain(handler, 19, ch, 2);
                            handler.sendMessage(msg2);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;

                            if (nVideoout == 1) {
                                final Bitmap cannot_use_text2 = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                final Bitmap bmp = cannot_use_text2.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = cannot_use_text;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void displayImage(Bitmap img, boolean running, int ch, boolean bNoSignal, byte[] aiDatas, long current_time, long current_timezone, boolean current_dstnow, int width, int height) {
        Log.e("PPPDDD_","response packet decode displayImage monNum "+ch+" running "+running+" bNoSignal "+bNoSignal);
        int monPos;

        if (bIsFling) {
            bIsFling = false;
        }
        if (bStreamChanged)
            bStreamChanged = false;

        // Single and service views bypass the grid entirely. AI data is applied only while there
        // is signal.
        if (service_channel == 1 || single_channel == 1) {
            displayServiceChannel(img, running, ch);
            if (!bNoSignal) {
                setAiData(aiDatas);
            } else {
                setAiClose();
            }
            return;
        }

        // Hardware decode takes the position from the channel alone, while software decode
        // subtracts the current page. For ch 7 with 4 per page, both give 2 on page 1. On page 0
        // software decode gives 6, which the range check below rejects.
        if (bUseHWDecode) {
            monPos = (ch - 1) % cnt_channel_onepage;
        } else {
            monPos = ch - 1 - cur_page * cnt_channel_onepage;
        }

        // refresh_count wraps back to 0 once it reaches 5.
        if(refresh_count >= 5)
            refresh_count = 0;

        // Frames for channels that are not on the visible page are dropped here.
        if (monPos < 0 || monPos >= cnt_channel_onepage) {
            Log.e("WebEye_ActChannelPicker_B", "!!!!!!!!!!Display Image : Channel Picker" + ch + " error =====");
            return;
        }
        singleChannelTaskTimer(monPos, 0, true);

        if (bUseTextureView) {
            // 2 means not running, 1 means no signal, and 0 means a normal frame. Not running
            // takes precedence over no signal.
            int value = 0;
            if (!running) {
                value = 2;
            } else if (bNoSignal) {
                value = 1;
            }
            Message msg = Message.obtain(handler, 19, ch, value);
            handler.sendMessage(msg);
        } else {
            try {
                Message msg = handler.obtainMessage();

                // With no image, the slot gets the no-video text while the stream is running, and
                // the cannot-use text otherwise.
                if (img == null) {
                    if (gia.myImage[monPos] != null) {

                        synchronized (gia.myImage[monPos]) {
                            gia.myImage[monPos] = null;
                            if (running) {
                                if (nVideoout == 1) {
                                    final Bitmap novideo_text2 = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                    final Bitmap bmp = novideo_text2.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                } else {
                                    gia.myImage[monPos] = novideo_text;
                                }
                            } else {
                                if (nVideoout == 1) {
                                    final Bitmap cannot_use_text2 = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                    final Bitmap bmp = cannot_use_text2.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                } else {
                                    gia.myImage[monPos] = cannot_use_text;
                                }
                            }
                        }
                    } else {
                        if (running) {
                            if (nVideoout == 1) {
                                final Bitmap novideo_text2 = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                final Bitmap bmp = novideo_text2.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = novideo_text;
                            }
                        } else {
                            if (nVideoout == 1) {
                                final Bitmap cannot_use_text2 = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                final Bitmap bmp = cannot_use_text2.copy(Bitmap.Config.RGB_565, true);
                                gia.myImage[monPos] = bmp;
                            } else {
                                gia.myImage[monPos] = cannot_use_text;
                            }
                        }
                    }
                } else {

                    // Frames more than twice as wide as they are tall are stretched to double
                    // height. For example, 1280x360 becomes 1280x720.
                    if (img.getWidth() > img.getHeight() * 2) {
                        if (gia.myImage[monPos] == null) {
                            final Bitmap disp_text2 = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            gia.myImage[monPos] = disp_text2;
                        } else {
                            synchronized (gia.myImage[monPos]) {
                                final Bitmap disp_text2 = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                                gia.myImage[monPos] = disp_text2;
                            }
                        }
                    } else {
                        if (gia.myImage[monPos] != null) {

                            synchronized (gia.myImage[monPos]) {

                                if (nVideoout == 1) {
                                    final Bitmap bit = scalebitmap(img, gia.myViewItem[monPos], monPos);
                                    final Bitmap bmp = bit.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                } else if ((float) img.getWidth() / img.getHeight() < 1.7F && cnt_channel > 1) {
                                    int w = gia.myViewItem[monPos].getWidth();
                                    int h = gia.myViewItem[monPos].getHeight();

                                    // Before layout the cell reports a size of 0, and
                                    // createScaledBitmap throws for a zero size. The image's own
                                    // size is used instead.
                                    if (w <= 0 || h <= 0) {
                                        w = img.getWidth();
                                        h = img.getHeight();
                                    }
                                    Bitmap temp = Bitmap.createScaledBitmap(img, w, h, false);
                                    final Bitmap bmp = temp.copy(Bitmap.Config.RGB_565, true);
                                    gia.myImage[monPos] = bmp;
                                    temp.recycle();
                                    temp = null;
                                } else
                                    gia.myImage[monPos] = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            gia.myImage[monPos] = Bitmap.createBitmap(img);
                        }
                    }
                }

                getChannelName(monPos, ch);
                msg.what = 1;

                    handler.sendMessage(msg);
            } catch (NullPointerException e) {
                Log.e("WebEye_ActChannelPicker_B", "Picker NullPointerException : ", e);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("WebEye_ActChannelPicker_B", "Picker ArrayIndexOutOfBoundsException : ", e);
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_B", "Picker ArrayIndexOutOfBoundsException : ", e);
            }
        }
    }

    public void setBitmap(Bitmap buffer, SurfaceHolder mHolder, Canvas c, JWebEyeParm monitor_parm) {
        int nWidth;
        int nHeight;
        // A null or recycled buffer cannot be drawn, so the frame is skipped before the canvas is
        // locked.
        if (buffer == null || buffer.isRecycled()) {
            Log.e("WebEye_ActChannelPicker_B", "Bitmap image not valid");
            return;
        }
        // The first call only prepares the rects, and this frame is not drawn.
        if (src == null || dst == null) {
            setRectServiceChannel(monitor_parm);
            Log.e("WebEye_ActChannelPicker_B", "setRect");
            return;
        }
        // Setup is redone only when both width and height of the view differ from dst. A change in
        // one dimension alone is not caught here.
        if (imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) {
            setRectServiceChannel(monitor_parm);
        } else if (buffer.getWidth() != src.width() && buffer.getHeight() != src.height()) {
            RefreshRect(buffer.getWidth(), buffer.getHeight());
            return;
        }

        // Every path after a successful lock must call unlockCanvasAndPost exactly once: the early
        // return for a negative crop origin, the zoom return, and the shared unlock at the end. A
        // path that returns without it leaves the surface locked.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }
        getChannelName(0, current_channel_number);

        if (dZoom_useable && is_zoomed) {
            // The crop may not be smaller than 1/DZOOM_MAX of the source, so zoom is capped at
            // DZOOM_MAX times. For example, 1920x1080 with 4 gives a minimum crop of 480x270. If
            // either dimension is too small, both are reset.
            if (img_width < src.width() / DZOOM_MAX || img_height < src.height() / DZOOM_MAX) {
                img_width = src.width() / DZOOM_MAX;
                img_height = src.height() / DZOOM_MAX;
            }
            // The window is clamped to the top-left first and then pulled back from the right and
            // bottom. A crop wider or taller than the buffer ends with a negative origin, which
            // the check below rejects.
            if (img_x < 0) {
                img_x = 0;
            }
            if (img_y < 0) {
                img_y = 0;
            }
            if (img_x + img_width > buffer.getWidth()) {
                img_x = buffer.getWidth() - img_width;
            }
            if (img_y + img_height > buffer.getHeight()) {
                img_y = buffer.getHeight() - img_height;
            }

            if (img_x < 0 || img_y < 0) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Image Zoom In/Out Failed~!!!");
                mHolder.unlockCanvasAndPost(canvas);
                return;
            }

            if (zoomed_image != null) {
                zoomed_image.recycle();
                zoomed_image = null;
            }

            // createBitmap throws when the window falls outside the buffer. The crop is then null,
            // and drawing falls through to the unzoomed full frame.
            try {
                zoomed_image = Bitmap.createBitmap(buffer, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Exception : ", e);
                zoomed_image = null;
            }

            if (zoomed_image != null) {
                Rect mSrc = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(zoomed_image, mSrc, dst, null);
                drawZoomMap(canvas);
                mHolder.unlockCanvasAndPost(canvas);
                // The crop is recycled right after posting, because the canvas is already drawn.
                zoomed_image.recycle();
                zoomed_image = null;
                return;
            } else {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "Error : Zoomed Image is null");
            }
        }

        nWidth = buffer.getWidth();
        nHeight = buffer.getHeight();

        canvas.drawColor(0xFF000000);

        try {
            // Only right and bottom follow the buffer size, so left and top keep their values.
            if (src.width() != nWidth || src.height() != nHeight) {
                src.right = nWidth;
                src.bottom = nHeight;
            }
            synchronized (buffer) {
                // With one channel, the frame is drawn only while that channel has signal;
                // otherwise the black fill stays. current_channel_number counts from 1.
                if (Controller.current_channel_count == 1) {
                    if (signalFlag[current_channel_number - 1] == 1) {
                        canvas.drawBitmap(buffer, src, dst, null);
                    }
                } else {
                    canvas.drawBitmap(buffer, src, dst, null);
                }
            }

            TextPaint p = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Any density value other than the listed buckets, including in-between ones, gets
            // size 40.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    p.setTextSize(10);
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    p.setTextSize(15);
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    p.setTextSize(20);
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    p.setTextSize(25);
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    p.setTextSize(35);
                    break;
                default:
                    p.setTextSize(40);
                    break;
            }
            p.setARGB(255, 255, 255, 255);
            p.setTypeface(Typeface.DEFAULT);
            p.setStyle(Paint.Style.FILL);

            // Frames are counted over one-second windows and the rate is logged. The division text
            // is drawn the same way in both branches.
            if (bUseFPS) {
                if (lPrevTick == 0) {
                    lPrevTick = System.currentTimeMillis();
                }
                nFrameCount++;
                if (System.currentTimeMillis() - lPrevTick >= 1000) {
                    Log.i("WebEye_ActChannelPicker_B", String.format("%dfps", nFrameCount));
                    nFrameCount = 0;
                    lPrevTick = System.currentTimeMillis();
                }
                canvas.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, p);
            } else {
                canvas.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, p);
            }

            // channelNumber holds channel numbers counted from 1, so each flag array is indexed
            // with the number minus 1.
            for (int i = 0; i < Controller.current_channel_count; i++) {
                int channelIndex = channelNumber[i];
                // An overlay is drawn only while bDraw is set and the channel has no signal,
                // cannot be used, or is disabled. Disabled takes priority over cannot-use, which
                // takes priority over no video.
                if (bDraw && (signalFlag[channelIndex - 1] == 0 || cannotUseFlag[channelIndex - 1] == 1 || disabledFlag[channelIndex - 1] == 1)) {
                    Rect rect = getChannelRect(i);
                    TextPaint p2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);

                    switch (metrics.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            p2.setTextSize(10);
                            break;

                        case DisplayMetrics.DENSITY_MEDIUM:
                            p2.setTextSize(15);
                            break;

                        case DisplayMetrics.DENSITY_HIGH:
                            p2.setTextSize(20);
                            break;

                        case DisplayMetrics.DENSITY_XHIGH:
                            p2.setTextSize(25);
                            break;

                        case DisplayMetrics.DENSITY_XXHIGH:
                            p2.setTextSize(35);
                            break;
                        default:
                            p2.setTextSize(40);
                            break;
                    }
                    p2.setARGB(255, 255, 255, 255);
                    p2.setTypeface(Typeface.DEFAULT);
                    p2.setStyle(Paint.Style.FILL);

                    String text = "";
                    if (disabledFlag[channelIndex - 1] == 1) {
                        text = getString(R.string.settings_disabled);
                    } else if (cannotUseFlag[channelIndex - 1] == 1) {
                        text = getString(R.string.CannotUse);
                    } else {
                        text = getString(R.string.NoVideo);
                    }
                    int h, w;
                    h = (int) Math.ceil(p2.getTextSize());
                    w = (int) Math.ceil(p2.measureText(text));

                    // drawText takes the baseline, so adding h centres the text box vertically.
                    // For example, a 400x300 rect at the origin with text 100 wide and 40 high
                    // gives x 150 and y 170.
                    int x2 = rect.left + (rect.width() - w) / 2;
                    int y2 = rect.top + h + (rect.height() - h) / 2;
                    canvas.drawText(text, x2, y2, p2);
                }
            }
        } catch (NullPointerException e) {
            Log.e("WebEye_ActChannelPicker_B", "NullPointerException draw bitmap failed", e);
        } catch (RuntimeException e) {
            Log.e("WebEye_ActChannelPicker_B", "RuntimeException draw bitmap failed", e);
        } catch (Exception ex) {
            Log.e("WebEye_ActChannelPicker_B", "creating bitmap image failed", ex);
        }
        mHolder.unlockCanvasAndPost(canvas);
    }
}
