package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver {
    Canvas c1;
    SurfaceHolder holder1;
    SurfaceView imageView1;
    private LayerPlaybackParser layerPlaybackCtrl;
    private TextView myTV;
    private Bitmap scaled_l2oading;
    final Handler connectionfailhandler;

    Rect src1 = null;
    Rect dst1 = null;


    private JWebEyeParm parm = null;

    private Bitmap image = null;
    private int ori_cnt_channel = 0;

    private ChannelPickerB_Playback_Single mypoint = this;

    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private int dZoom_mode = 10;
    private int dZoom_fling = 20;

    private int prevTimeValue = 0;

    private long img_time = 0;
    private int layout_mode = -1;
    private LinearLayout stream_btn_layout = null;
    private LinearLayout singleTitleBar = null;

    SeekBar mySeekbar = null;
    TextView currentTimeTextView = null;

    private int use_hw_decoder = 0;
    ZoomableTextureView textureView1 = null;
    private boolean bOsd = true;
    private String mDivisionText = "";
    private ImageView imgview_single = null;
    private ArrayList<String> email_file = new ArrayList<String>();
    private boolean single_load = false;
    Display display = null;

    private int playTime = 0;
    private String str_speed = "1";

    int play_mode = 35;

    private float startX = -1;
    private float startY = -1;

    private double img_x = 0;

    private double img_y = 0;

    private double img_width = 0;

    private double img_height = 0;

    private double display_height = 0;

    private double display_width = 0;

    public void dZoomInit() {

        img_x = 0;
        img_y = 0;
        // setRect must run first, because the zoom window starts as the full src1 frame.
        setRect(parm);
        img_width = src1.width();
        img_height = src1.height();

        display_width = display.getWidth();
        display_height = display.getHeight();

        dZoom_useable = true;
        is_zoomed = false;
        zoomed_image = null;
        Log.e("WebEye_ActPlayback", "dZoomInit ");
    }


    public boolean dZoom_onFling(MotionEvent e1) {
        Log.e("WebEye_ActPlayback", "dZoom_onFling " + e1.toString());
        if (dZoom_useable == true && layout_mode != 31) {

            float velocityX = 0;    // fling in tow finger and the display is not changed. So, use High Velocity...

            if (is_zoomed == false) {    // zoom mode is un-zoomed

                // The speed is in pixels per second from the touch-down position and time. For
                // example, 300 px in 500 ms is 600 px/s. A zero elapsed time gives an infinite or
                // NaN value instead of an exception, and NaN never passes the > 200 test.
                velocityX = ((e1.getX() - startX) * 1000) / (System.currentTimeMillis() - startMSec);   //speed must be pixel/second.

                WebEye.NSLog.d("WebEye_ActPlayback", "zDoom_onFling " + velocityX + "");

                try {
                    // More than 250 px of vertical drift means this is not a horizontal swipe.
                    if (Math.abs(startY - e1.getY()) > 250) {
                        return false;
                    }

                    if ((startX - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
                        // right to left swipe
                        audioOnCheck(true);
                        setAiClose();
                        // The current video request is stopped before the channel changes.
                        layerPlaybackCtrl.sendVideoRequestBody(0, false, 1);
                        MoveChannel(true);
                        dZoom_fling = 20;
                    } else if ((e1.getX() - startX) > 120 && Math.abs(velocityX) > 200) {
                        // left to right swipe
                        audioOnCheck(true);
                        setAiClose();
                        layerPlaybackCtrl.sendVideoRequestBody(0, false, 1);
                        MoveChannel(false);
                        dZoom_fling = 20;
                    }
                } catch (Exception e) {
                    WebEye.NSLog.e("WebEye_ActPlayback", "dZoom onFling Exception", e);
                }
            }
            // While digital zoom is usable and layout_mode is not 31, the event is consumed even
            // when zoomed and nothing moved.
            return true;

        }

        return false;
    }


    public void MoveChannel(boolean forward) {
        int chNum = parm.channelNum;
        String chStr = "";

        if (Utility.this_pkname.equals("WG_KPS")) {
            if (use_hw_decoder == 0) {
                TextView myTV_single = (TextView) findViewById(R.id.singleChannelText);
                myTV_single.setText("");
                //surface clear
                SurfaceTexture surface = textureView1.getSurfaceTexture();
                clearSurface(surface);
            } else {  // in case of using hw decoder
                clearImageView();
            }
            singleDrawNovideo(1);
        }


        // Channels are 1-based and wrap around. With ori_cnt_channel 16, forward from 16 gives 1
        // and backward from 1 gives 16.
        if (forward) { // move forward
            chNum++;
            if (chNum > ori_cnt_channel) {
                chNum = chNum - ori_cnt_channel;
            }
        } else { // move backward
            chNum--;
            if (chNum <= 0) {
                chNum = chNum + ori_cnt_channel;
            }
        }

        parm.channelNum = chNum;
        play_mode = 35;
        setLayout(30);

        chStr = getString(R.string.Channel_) + chNum;
        myTV.setText(chStr);

        // The queue is set up and the screen blanked before startService asks for the new channel.
        layerPlaybackCtrl.preserveQueue(false);
        setText("", holder1, c1, parm);
        layerPlaybackCtrl.startService(parm, 0, 0);
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float
            velocityX, float velocityY) {
        Log.d("WebEye_ActPlayback", "onFling ");
        try {
            // This uses the same thresholds as dZoom_onFling, but with the detector's own
            // velocity. Anything else still returns true.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {    // fling in tow finger and the display is not changed. So, use High Velocity...
                return false;
            }
            if (e1.getX() - e2.getX() > 120
                    && Math.abs(velocityX) > 200) {
                // right to left swipe
                audioOnCheck(true);
                setAiClose();
                MoveChannel(true);

            } else if (e2.getX() - e1.getX() > 120
                    && Math.abs(velocityX) > 200) {
                // left to right swipe
                audioOnCheck(true);
                setAiClose();
                MoveChannel(false);
            }
        } catch (Exception e) {
            // nothing
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void DisconnectAll() {
        if (layerPlaybackCtrl != null) {
            layerPlaybackCtrl.onDisconnect();
            // Clearing the reference makes repeated calls do nothing.
            layerPlaybackCtrl = null;
        }
    }

    private void DeleteEmailFile() {
        File f;
        if (!(email_file.size() == 0)) {
            for (int i = 0; i < email_file.size(); i++) {
                f = new File(email_file.get(i));
                // Delete results are ignored, and the list is cleared either way.
                f.delete();
            }
            email_file.clear();
        }
    }

    @Override
    public synchronized void loginFail(JWebEyeParm curParam, int errorCode) {
        Log.e("WebEye_ActPlayback", "Login Fail " + curParam.monNum + "(" + errorCode + ")");
        // Category 5 always sends what=3 and keeps the connection. Other categories disconnect
        // first and send errorCode as what. In both cases arg1 carries monNum.
        if (curParam.category == 5) {
            Message msg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
            connectionfailhandler.sendMessage(msg);
        } else {
            layerPlaybackCtrl.onDisconnect();
            Message msg = connectionfailhandler.obtainMessage(errorCode, curParam.monNum, -1, null);
            connectionfailhandler.sendMessage(msg);
        }
    }

    public void drawZoomMap(Canvas canvas_) {
        int offset = 0;
        Rect r;
        Paint p;
        try {
            if (dZoom_mode != 10) {
                // The mini-map is a quarter-size copy of dst1, inset by 1% of the display width.
                // For example, a 1080 px display gives a 10 px inset.
                offset = (int) ((double) display_width / 100);
                p = new Paint();

                p.setAntiAlias(true);

                if (canvas_ == null) return;

                p.setStyle(Paint.Style.STROKE);
                p.setAlpha(153);
                r = new Rect(dst1.left + offset, dst1.top + offset, (dst1.width() / 4) + dst1.left + offset, (dst1.height() / 4) + dst1.top + offset);
                canvas_.drawBitmap(image, src1, r, p);

                p.setARGB(255, 255, 0, 0);

                // The red box scales the zoom window from source pixels into the mini-map.
                int x = (int) ((double) r.left + (img_x * (double) r.width() / (double) src1.width()));
                int y = (int) ((double) r.top + (img_y * (double) r.height() / (double) src1.height()));

                double width = (img_width * (double) dst1.width()) / (double) src1.width();
                double height = (img_height * (double) dst1.height()) / (double) src1.height();

                width /= 4;
                height /= 4;
                r = new Rect(x, y, (int) width + x, (int) height + y);
                canvas_.drawRect(r, p);
            }
        } catch (NullPointerException e) {
            // do nothing
        }
    }

    private void getChannelName(int connection_id, int ch_index) {
        // The channel number is 1-based, and Utility.aryChname is indexed from 0.
        ch_index = ch_index - 1;
        if (ch_index < 0) return;
        if (connection_id < 0) return;
        try {
            // The element is read before the length test, so an index past the end throws. The
            // exception is caught and mDivisionText keeps its previous text.
            if (Utility.aryChname[ch_index] != null && Utility.aryChname.length > ch_index) {

                if (bOsd) {
                    mDivisionText = Utility.aryChname[ch_index].toString() + " / ";
                    // An empty name falls back to the numbered channel label.
                    if (Utility.aryChname[ch_index].toString().equals("")) {
                        mDivisionText = mypoint.getString(R.string.Channel_) + (ch_index + 1) + " / ";
                    }
                } else {
                    mDivisionText = "";
                }

            } else {
                mDivisionText = mypoint.getString(R.string.Channel_) + (ch_index + 1);
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void drawL2oading(SurfaceHolder mHolder, Canvas canvas, JWebEyeParm curParam) {
        WebEye.NSLog.d("WebEye_ActPlayback", "drawL2oading()");
        if ((scaled_l2oading != null) && !scaled_l2oading.isRecycled()) {
            synchronized (scaled_l2oading) {
                setBitmap(scaled_l2oading, mHolder, canvas, curParam);
                single_load = false;
            } // end of synchronized
        }
    }

    /**
     * Method : setText
     * Description : sets text on canvas
     */
    public void setText(String Text, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm curParam) {
        Log.d("WebEye_ActPlayback", "set Text : " + Text);

        single_load = false;
        if ((src1 != null) && (dst1 != null)) {
            // The rects are rebuilt only when both view dimensions differ from dst1.
            if ((imageView1.getWidth() != dst1.width()) && (imageView1.getHeight() != dst1.height()))
                setRect(curParam);

            canvas = mHolder.lockCanvas();    // lock the canvas for drawing
            if (canvas == null) return;

            canvas.drawColor(0xFF000000);

            Paint paint = new Paint();
            paint.setColor(Color.GRAY);                            //배경영상채널명 텍스트 색상
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(25.0f);

            canvas.drawText(Text, 50, singleTitleBar.getHeight() + 50, paint);
            mHolder.unlockCanvasAndPost(canvas);
            return;
        }
        // If no rects exist yet, this call only computes them and nothing is drawn.
        setRect(curParam);
    }




    private Bitmap zoomed_image = null;
    /**
     * Every path that gets a canvas from lockCanvas must reach unlockCanvasAndPost before
     * returning. Otherwise the surface stays locked for later frames.
     */
    public void setBitmap(Bitmap img, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm curParam) {
        if ((img != null) && !img.isRecycled()) {
            if (Utility.this_pkname.equals("WG_KPS")) {
                if (imgview_single != null && imgview_single.getVisibility() == View.VISIBLE) {
                    imgview_single.setVisibility(View.GONE);
                }
            }
        } else {
            return;
        }

        // the rectangles in use when the frame arrives are kept for this whole frame
        Rect src1 = this.src1;
        // These are the same Rect objects as the fields, not copies. The in-place resize of src1
        // further down changes this.src1 too.
        Rect dst1 = this.dst1;

        if ((src1 != null) && (dst1 != null)) {
        } else {
            setRect(curParam);
            return;
        }

        // If the rects still match the view but the frame differs from src1 in both dimensions,
        // this frame is dropped and RefreshRect is asked for. If the view no longer matches, the
        // rects are rebuilt and this frame is still drawn with the old ones.
        if ((imageView1.getWidth() == dst1.width()) || (imageView1.getHeight() == dst1.height())) {
            if ((img.getWidth() != src1.width()) && (img.getHeight() != src1.height())) {
                RefreshRect(img.getWidth(), img.getHeight());
                return;
            }
        } else {
            setRect(curParam);
        }

        // The first portrait frame (width < height) is dropped once to trigger RefreshRect. After
        // bRefresh is set, portrait frames draw normally.
        if (!bRefresh && img.getWidth() < img.getHeight()) {
            bRefresh = true;
            RefreshRect(img.getWidth(), img.getHeight());
            return;
        }


        canvas = mHolder.lockCanvas();    // lock the canvas for drawing
        if (canvas == null) return;

        getChannelName(0, curParam.channelNum);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int density = displayMetrics.densityDpi;
        // Sizes are fixed per density bucket. Any density not listed, such as values above xxhdpi,
        // gets 40.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                paint.setTextSize(10.0f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                paint.setTextSize(15.0f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                paint.setTextSize(20.0f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                paint.setTextSize(25.0f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                paint.setTextSize(35.0f);
                break;
            default:
                paint.setTextSize(40.0f);
        }
        paint.setARGB(255, 255, 255, 255);
        Typeface myTypeface = Typeface.DEFAULT;
        paint.setTypeface(myTypeface);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        if (dZoom_useable == true && is_zoomed == true) {
            // The zoom window is kept at least a quarter of the source in each axis, so zoom is
            // capped at 4x. It is then pushed back inside the frame.
            if (img_width < (src1.width() / 4) || img_height < (src1.height() / 4)) {
                img_width = src1.width() / 4;
                img_height = src1.height() / 4;
            }

            if (img_x < 0) img_x = 0;
            if (img_y < 0) img_y = 0;

            if ((img_x + img_width) > img.getWidth()) {
                img_x = img.getWidth() - img_width;
            }

            if ((img_y + img_height) > img.getHeight()) {
                img_y = img.getHeight() - img_height;
            }

            // A window larger than the frame still ends up with a negative origin. The frame is
            // skipped, but the canvas is posted so the lock is released.
            if (img_x < 0 || img_y < 0) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Image Zoom In/Out Failed~!!!");    // when enter zoom seq.

                mHolder.unlockCanvasAndPost(canvas);
                return;
            }

            if (zoomed_image != null) {
                zoomed_image.recycle();
                zoomed_image = null;
            }

            // Draw the map image on the canvas
            try {
                zoomed_image = Bitmap.createBitmap(img, (int) img_x, (int) img_y, (int) img_width, (int) img_height); //*.-* process when screen is zoomed
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                zoomed_image = null;
            }

            // If the crop fails, execution falls through to the unzoomed drawing below, on the
            // same locked canvas.
            if (zoomed_image == null) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Error : Zoomed Image is null");
            } else {
                Rect r = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(zoomed_image, r, dst1, null);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(this.img_time);

                String cTime = sdf.format(date);

                // The time is split into whole seconds and milliseconds. For example, img_time
                // 3723456 gives playTime 3723 and mplayTime 456.
                this.layerPlaybackCtrl.playTime = (int) (img_time / 1000);
                this.layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);

                if (img_time > 0) {
                    if (play_mode == 34) {
                        cTime += String.format("  %sx", str_speed);
                    }
                    canvas.drawText(mDivisionText + cTime, 50, singleTitleBar.getHeight() + 50, paint);    // with timestamp
                    // The same text is drawn a second time, 2 px up and left of the first.
                    canvas.drawText(mDivisionText + cTime, 48, singleTitleBar.getHeight() + 48, paint);
                }

                drawZoomMap(canvas);

                mHolder.unlockCanvasAndPost(canvas);        // unlock the canvas and show the bitmap image

                // The crop is recycled after posting because the surface has already taken the
                // pixels.
                if (zoomed_image != null) {
                    zoomed_image.recycle();
                    zoomed_image = null;
                }

                return;
            }
        }

        if (img.isRecycled()) {
            mHolder.unlockCanvasAndPost(canvas);
            Log.e("WebEye_ActPlayback", "bitmap image is recycled!!!");
            return;
        }

        int w = img.getWidth();
        int h = img.getHeight();

        canvas.drawColor(0xFF000000);
        try {
            // The frame size is written into src1 itself, so later frames and the zoom map see it.
            if (((src1.width() != w) || (src1.height() != h))) {    // FIXME: fixed Orientation mode
                src1.right = w;
                src1.bottom = h;
            }

            canvas.drawBitmap(img, src1, dst1, null);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(this.img_time);

            String cTime = sdf.format(date);

            this.layerPlaybackCtrl.playTime = (int) (img_time / 1000);
            this.layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);

            /* show time */
            if (img_time > 0) {
                if (play_mode == 34) {
                    cTime += String.format("  %sx", str_speed);
                }
                // When the stream buttons are visible, the text moves down by their height so it
                // is not covered.
                if (stream_btn_layout.getVisibility() == View.VISIBLE) {
                    canvas.drawText(mDivisionText + cTime, 50, singleTitleBar.getHeight() + stream_btn_layout.getHeight() + 50, paint);
                } else {
                    canvas.drawText(mDivisionText + cTime, 50, singleTitleBar.getHeight() + 50, paint);
                }
            }
        } catch (Exception e) {        // create image failed
            Log.e("WebEye_ActPlayback", "creating bitmap image failed", e);
        }

        mHolder.unlockCanvasAndPost(canvas);        // unlock the canvas and show the bitmap image

        int currentTimeValue = setSeekbarTimeValue();
        // The first value is only stored, so the bar does not move on the first frame. After that,
        // it moves only when the value changes.
        if ((prevTimeValue != 0) && (prevTimeValue != currentTimeValue)) {        // 첫 skip frame에 대한 예외처리
            // post runs the update on the UI thread. While currentTimeTextView is shown, the bar
            // is left as it is.
            mySeekbar.post(new Runnable() {
                @Override
                public void run() {
                    if (!currentTimeTextView.isShown())
                        mySeekbar.setProgress(currentTimeValue);
                }
            });
            prevTimeValue = currentTimeValue;
        } else {
            prevTimeValue = currentTimeValue;
        }
        return;
    }

    private Bitmap l2oading;

    private long startMSec;

    /**
     * Fits the source frame into imageView1 while keeping its aspect ratio, and centres it.
     * Example: a 1080x1920 view with a 704x480 source gives final_height = 1080 / 704 * 480 = 736.
     * The vertical offset is (1920 - 736) / 2 = 592, so dst1 = (0, 592, 1080, 1328).
     */
    public void setRect(JWebEyeParm chnDetails) {
        Log.e("WebEye_ActPlayback", "set Rect " + chnDetails.monNum);

        int img_width = chnDetails.getSrc_width();
        int img_height = chnDetails.getSrc_height();

        // Before layout the view width is 0. Then src1 and dst1 keep their old values (null at
        // first), and setBitmap and setText keep calling back here without drawing.
        if (imageView1.getWidth() == 0) {
            return;
        }

        // For resolutions 3 and 7 with an empty or "HALF" name, the reported height is doubled
        // before scaling.
        if (chnDetails.getResolution() == 3) {
            if (chnDetails.resolution_name.length() == 0 || chnDetails.resolution_name.equals("HALF")) {
                img_height = img_height * 2;
            }
        } else if (chnDetails.getResolution() == 7) {
            if (chnDetails.resolution_name.length() == 0 || chnDetails.resolution_name.equals("HALF")) {
                img_height = img_height * 2;
            }
        }

        int final_width = imageView1.getWidth();
        int final_height = (int) ((double) final_width / img_width * img_height);

        if (final_height > imageView1.getHeight()) {
            final_height = imageView1.getHeight();
            final_width = (int) ((double) final_height / img_height * img_width);
        }

        int offset_vertical = 0;
        int offset_horizontal = 0;

        // If both dimensions fill the view, the first branch applies with a zero offset.
        if (final_width == imageView1.getWidth()) {            //상하회색여백
            offset_vertical = (imageView1.getHeight() - final_height) / 2;
        } else if (final_height == imageView1.getHeight()) {    //좌우회색여백
            offset_horizontal = (imageView1.getWidth() - final_width) / 2;
        }

        // src rectangle coordinates
        Rect r1 = new Rect(0, 0, img_width, img_height);

        // dst rectangle coordinates
        Rect r2 = new Rect(offset_horizontal, offset_vertical, offset_horizontal + final_width, offset_vertical + final_height);
        src1 = r1;
        dst1 = r2;

        /*초기화면*/
        try {
            // The loading bitmap follows the source size. The new copy is made before the old one
            // is recycled, so a failed scale leaves the old one usable. The lock is on the same
            // object drawL2oading uses.
            if ((scaled_l2oading != null) && !(scaled_l2oading.isRecycled())) {
                synchronized (scaled_l2oading) {
                    if (scaled_l2oading != null && !scaled_l2oading.isRecycled() &&
                            ((scaled_l2oading.getWidth() != img_width) || (scaled_l2oading.getHeight() != img_height))) {
                        // scaling
                        Bitmap scaled_l2oading_new = Bitmap.createScaledBitmap(l2oading, img_width, img_height, false);
                        scaled_l2oading.recycle();
                        scaled_l2oading = null;
                        scaled_l2oading = scaled_l2oading_new;
                    }
                } //end of synchronized
            } else {
                scaled_l2oading = Bitmap.createScaledBitmap(l2oading, img_width, img_height, false);
            }

        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "loading image create failed", e);
        }
    }

    boolean bRefresh = false;
}
