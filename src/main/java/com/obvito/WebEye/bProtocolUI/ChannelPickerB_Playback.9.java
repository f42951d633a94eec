package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.text.SimpleDateFormat;
import java.util.Date;

// Playback activity: draws frames to the surface, scales and zooms them, and keeps the
// time line, seek bar and playback state in step.
public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback,
        LifecycleEventObserver
{
    static int column_size = 2;
    
    int cur_page = 0 ;
    int cnt_channel_onepage = 0;
    private int single_channel = 0;
    private int[] signalFlag = null;
    
    // for bitmap scale

    private boolean dZoom_useable;

    private boolean is_zoomed;

    private double img_x = 0.0;
    private double img_y = 0.0;
    private double img_width = 0.0;
    private double img_height = 0.0;
    
    private int current_channel_number;
    
    private int [] ratioCX = null;
    private int [] ratioCY = null;
    private int [] prevImagewidth = null;
    private int [] prevImageheight = null;
    private long [] seek_compare_ch_lasttime;
    
    private static int nVideoout = 0;
    private static int DZOOM_MAX     = 4;

    boolean bClearView;

    private long g_ui_current_time = 0;

    private boolean bCarendarChange;

    private long gCarendarChangeTime;

    private Bitmap image;
    
    private long img_time;
    
    String mDivisionText;
    private long timezone;
    private boolean isDstnow;

    private long seek_range = 0;
    private long seek_start_time = 0;

    private Bitmap zoomed_image;
    private Bitmap l2oading;

    public String str_message = null;

 // for bitmap scale
    Rect src;
    Rect dst;


    SurfaceView imageView;

    JWebEyeParm parm;

    MyGridItemAdapter gia;


    private int prevTimeValue = 0;



    private LayerPlaybackParser layerPlaybackCtrl;

    int playspeed = 0;

    int play_mode = 0;

    
    TextView currentTimeTextView;
    SeekBar mySeekbar;

    /**
     * Indexed by playspeed. The absolute value scales the time-jump thresholds in milliseconds.
     */
    private int[] speed;

    private Handler handler;
    
    private void seekTimeClearCheck(long time){
        try {
            if(play_mode == 34 || play_mode == 41) {  //SEEK MODE
                if(single_channel != 1) {//FOUR(X) CHANNEL
                    for(int i = 0; i < cnt_channel_onepage; i++) {  // black screen
                        // Seek threshold is |speed[playspeed]| * 3000 ms, so a speed of 2 allows
                        // 6000 ms. A slot whose last time is 0 is never blanked.
                        if(seek_compare_ch_lasttime[i] != 0 && (Math.abs(time - seek_compare_ch_lasttime[i]) >= (Math.abs(speed[playspeed]) * 3000))) {   
                            gia.myImage[i] = l2oading;
                        }
                    }
                } else {   //SINGLE CHANNEL 
                    // Compared with img_time from the previous frame, because displayImage calls
                    // this before updating img_time.
                    if((Math.abs(time - img_time) >= (Math.abs(speed[playspeed]) * 3000)) && image != null) {   // black screen
                        
                        clearImageView();
                        displayServiceChannel(l2oading, false, parm.channelNum, g_ui_current_time, 0, true);  
                    }                        
                }
                
            }
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void timeLineWithTextUpdate(long current_time, long current_timezone, boolean current_dstnow)   // time display
    { 

        // image_time is in seconds, while img_time and current_time are in milliseconds. Only
        // whole-second changes trigger a text update here.
        long image_time = img_time/1000;
        // The first call seeds the displayed time from the stream.
        if ( g_ui_current_time <= 0 )
            g_ui_current_time = current_time;

        if (playspeed == 0 && image_time < (current_time / 1000))
        {
            // The Runnable reads g_ui_current_time when it runs on the UI thread, not when it is
            // posted.
            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run()
                {
                    
                    settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                }
            }));
            img_time = current_time;
        }

        if(play_mode == 35 || play_mode == 42 )
        {
            if (layerPlaybackCtrl.mPlayMode == 2){
                if(image_time > (current_time / 1000)) {
                    runOnUiThread(new Thread(new Runnable() {

                        @Override
                        public void run()
                        {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    img_time = current_time;
                }               
            }
            else if (layerPlaybackCtrl.mPlayMode == 3){
                if(image_time < (current_time / 1000)) {
                    runOnUiThread(new Thread(new Runnable() {

                        @Override
                        public void run()
                        {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    img_time = current_time;
                }
            }
        }
        else {
            // A jump larger than |speed| * 3000 ms resyncs the display immediately instead of
            // waiting for the direction checks below.
            if  (Math.abs(current_time - g_ui_current_time) > (Math.abs(speed[playspeed]) * 3000))
            {
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                    }
                }));
                g_ui_current_time = current_time;
                img_time = current_time;
            }
            // For playspeed 7 and above, the display only moves forward; below that, it only moves
            // back.
            if (playspeed >= 7) 
            {
                if (((g_ui_current_time/1000) < (current_time/1000)) )
                {
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    g_ui_current_time =current_time;
                    img_time = current_time;
                }
            } else {
                if (g_ui_current_time/1000 > current_time/1000)
                {
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    g_ui_current_time =current_time;
                    img_time = current_time;
                }
            }
        }

        // This always runs, so img_time ends up equal to g_ui_current_time whatever the branches
        // above assigned to it.
        img_time = g_ui_current_time;

        long duration_ = 0;
        if (seek_start_time != 0 ) 
        {
            // After a calendar change, the new range start is taken only once playback time is
            // within 1000 ms of the chosen time. Until then the range checks below are skipped.
            if (bCarendarChange)
            {
                duration_ = gCarendarChangeTime - g_ui_current_time;
                duration_ = (duration_ < 0) ? -(duration_) : duration_;
                if (duration_ <=1000)
                {
                    bCarendarChange = false;
                    seek_start_time = gCarendarChangeTime;
                    // seek_range is in seconds. Once time leaves [seek_start_time, seek_start_time
                    // + seek_range*1000], the time range is moved forward or back.
                    if (g_ui_current_time > (seek_start_time + seek_range*1000))
                    {
                        changeNextTimeRange();
                    }
                    else if (g_ui_current_time < seek_start_time)
                    {
                        changePrevTimeRange();
                    }
                } 
            }
            else
            {
                if (g_ui_current_time > (seek_start_time + seek_range*1000))
                {
                    changeNextTimeRange();
                }
                else if (g_ui_current_time < seek_start_time)
                {
                    changePrevTimeRange();
                }
            }
        }

        timezone = current_timezone;
        isDstnow = current_dstnow;

        // Save the current seekbar value
        int currentTimeValue = setSeekbarTimeValue();
        // A prevTimeValue of 0 means there is no earlier value, so the first result is only stored
        // and the slider is not moved.
        if (prevTimeValue != 0 && prevTimeValue != currentTimeValue)
        {
            mySeekbar.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only change the slider position when the current time display text is not displayed
                    if (!currentTimeTextView.isShown())
                        mySeekbar.setProgress(currentTimeValue);
                }
            });
            prevTimeValue = currentTimeValue;
        }
        else
            prevTimeValue = currentTimeValue;
    }

    public void setBitmapSingle(Bitmap img, SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parameter)
    {
        if (img == null || img.isRecycled()) {
            Log.e("WebEye_ActChannelPicker_PB","Bitmap image not valid");
            return;
        }
        
        
        if( src == null || dst == null) {
            
            setRectServiceChannel(parameter);
            
            return;
        }
        // Rectangles are rebuilt when the view size differs from dst in both width and height. If
        // either one matches, the frame is dropped only when the image differs from src in both
        // width and height, after the rectangles are refreshed for the new size.
        if (imageView.getWidth() == dst.width()
                || imageView.getHeight() == dst.height())
        {
            // Check src area is effected by zoom in and out
            if (img.getWidth() != src.width() && img.getHeight() != src.height())
            {
                RefreshRect(img.getWidth(), img.getHeight());
                return;
            }
        }
        else {
            setRectServiceChannel(parameter);
        }

        Canvas myCanvas = mHolder.lockCanvas();
        if (myCanvas == null)
        {
            Log.e("WebEye_ActChannelPicker_PB","lockCanvas fail");
            return;
        }
        if (dZoom_useable && is_zoomed)
        {
            // The crop window is never smaller than 1/DZOOM_MAX of src. For example, with src
            // 1920x1080 and DZOOM_MAX 4, the minimum crop is 480x270.
            if (img_width < src.width() / DZOOM_MAX || img_height < src.height() / DZOOM_MAX)
            {
                img_width = src.width() / DZOOM_MAX;
                img_height = src.height() / DZOOM_MAX;
            }

            if (img_x < 0)
                img_x = 0;
            if (img_y < 0)
                img_y = 0;
            if (img_x + img_width > img.getWidth())
                img_x = img.getWidth() - img_width;
            if (img_y + img_height > img.getHeight())
                img_y = img.getHeight() - img_height;

            // Check valid zoom in and out
            if (img_x < 0 || img_y < 0)
            {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB","Image Zoom In/Out Failed~!!!");
                mHolder.unlockCanvasAndPost(myCanvas);
                return;
            }

            if (zoomed_image != null)
            {
                zoomed_image.recycle();
                zoomed_image = null;
            }
            try
            {
                zoomed_image = Bitmap.createBitmap(img, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
            } catch (Exception e)
            {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB","Exception : ", e);
                zoomed_image = null;
            }

            if (zoomed_image != null)
            {
                Rect zoomed_img_src = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
                myCanvas.drawColor(Color.BLACK);
                myCanvas.drawBitmap(zoomed_image, zoomed_img_src, dst, null);
                
                if (img_time > 0)
                {
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            settimeText(mDivisionText, img_time);
                        }
                    }));
                }

                drawZoomMap(myCanvas);

                // The crop is drawn and posted, so it is recycled here to avoid keeping a second
                // full-size bitmap until the next frame.
                mHolder.unlockCanvasAndPost(myCanvas);
                if (zoomed_image != null)
                {
                    zoomed_image.recycle();
                    zoomed_image = null;
                }
                return;
            }
            else
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB","Error : Zoomed Image is null");
        }

        if (img.isRecycled())
        {
            mHolder.unlockCanvasAndPost(myCanvas);
            Log.e("WebEye_ActChannelPicker_PB","bitmap image is recycled!!!");
            return;
        }
        
        int channel_img_height = img.getHeight();
        int channel_img_width = img.getWidth();

        //clear canvas
        myCanvas.drawColor(Color.BLACK);
        
        try {
        // src is stretched to the whole new frame so that a resolution change never draws a
        // partial image.
        if (src.width() != channel_img_width
                || src.height() != channel_img_height)
        {
            src.right = channel_img_width;
            src.bottom = channel_img_height;
        }

        if (Controller.current_channel_count == 1)
        {
             // current_channel_number is 1-based. In single-channel layout, nothing is drawn
             // unless that channel's signal flag is 1, so the canvas stays black.
             if (signalFlag[current_channel_number - 1] == 1) {
                // When nVideoout is 1, the frame is drawn into an aspect-fit rectangle inside dst
                // instead of filling dst.
                if (nVideoout == 1)
                {
                    src = new Rect(0, 0, img.getWidth(), img.getHeight());
                    
                    myCanvas.drawBitmap(img, src, scalebitmapSingle(), null);
                }
                else
                {
                    myCanvas.drawBitmap(img, src, dst, null);
                }
            }
        } else
        {
        
            if (nVideoout == 1)
            {
                src = new Rect(0, 0, img.getWidth(), img.getHeight());
                
                myCanvas.drawBitmap(img, src, scalebitmapSingle(), null);
            }
            else
            {
                myCanvas.drawBitmap(img, src, dst, null);
            }
        }


            
            mHolder.unlockCanvasAndPost(myCanvas);
            
        } catch (IllegalArgumentException ex)
        {
            Log.e("WebEye_ActChannelPicker_PB","creating bitmap image failed", ex);
        } catch (Exception ex)
        {
            Log.e("WebEye_ActChannelPicker_PB","creating bitmap image failed", ex);
        } 
    }
    
    private void bitmapResolution(int chidx, int width, int height)
    {
        // chidx is clamped into [0, cnt_channel_onepage - 1]. If cnt_channel_onepage is 0, the
        // result is 0.
        if (chidx >= cnt_channel_onepage) chidx = cnt_channel_onepage-1;
        if (chidx < 0 ) chidx = 0;
        
        if ( chidx >= 0  ) {
            
            // If layerPlaybackCtrl is null, the channel keeps its previous ratio.
            if (layerPlaybackCtrl != null) 
            {
                // The listed sizes are treated as 16:9. Every other size falls back to 4:3.
                if ( (width == 1280 && height == 720)
                        || (width == 640 && height == 360)
                        || (width == 320 && height == 180)
                        || (width == 1440 && height == 1080)
                        || (width == 1920 && height == 1080)
                        || (width == 1920 && height == 540)
                        || (width == 480 && height == 270)
                        || (width == 320 && height == 180)
                        || (width == 320 && height == 176)
                        || (width == 480 && height == 288)
                        || (width == 960 && height == 1080)
                        || (width == 1920 && height == 2160)
                        || (width == 1280 && height == 1440) )
                 {
                    ratioCX[chidx] = 16;
                    ratioCY[chidx] = 9;
                } else 
                {
                    ratioCX[chidx] = 4;
                    ratioCY[chidx] = 3;
                }
                Log.d("WebEye_ActChannelPicker_PB","playback bitmapResolution chidx " +chidx+" img width "+width+" img height "+height);
            }
        }
    }
    
    public Bitmap scalebitmap(Bitmap img, ImageView iv, int chidx) {
        
        Bitmap scaled_bit;
        // Before layout, the view has no size, so a 1x1 bitmap is returned instead of a scaled
        // one.
        if (iv.getHeight() <= 0 || iv.getWidth() <= 0 || img == null)
        {
            scaled_bit = Bitmap.createScaledBitmap(img,1,1, true);
            return scaled_bit;
        }
        
       if (chidx < 0) chidx = 0;
        
        int sc_height;
        int sc_width;
        int sub;
        int surfaceview_layout_height;
        int surfaceview_layout_width;
        
        surfaceview_layout_height = iv.getBottom() - iv.getTop();
        surfaceview_layout_width = iv.getRight() - iv.getLeft();
        
        // The aspect ratio is looked up again only when both width and height change. A frame that
        // changes just one dimension keeps the old ratio.
        if (  prevImagewidth[chidx] != img.getWidth() 
                && prevImageheight[chidx] != img.getHeight())       
        {
            bitmapResolution(chidx, img.getWidth(), img.getHeight());
            prevImagewidth[chidx] = img.getWidth();
            prevImageheight[chidx] = img.getHeight();
        }

       
        // Horizontal margin is width/5 for one column and width/8 otherwise. For example, an
        // 800x600 view at 16:9 with 2 columns gives sub = 100, N_width = 66.67, and a 966x600
        // result.
        if(column_size == 1) {
            sub = surfaceview_layout_width / 5;
        }else {
            sub = surfaceview_layout_width / 8;
        }
            

        double N_height = (double)surfaceview_layout_width / ratioCX[chidx];
        double N_width = (double)surfaceview_layout_height / ratioCY[chidx];

        if ( ratioCX[chidx] < surfaceview_layout_width && ratioCY[chidx] < surfaceview_layout_height ){
            sc_width = (int)(N_width * ratioCX[chidx] ) - sub;
            sc_height = (int)(N_width * ratioCY[chidx] );
        } else if (ratioCX[chidx] < surfaceview_layout_width && ratioCY[chidx] > surfaceview_layout_height ){
            sc_width = (int)(N_width * ratioCX[chidx] ) - sub;
            sc_height = (int)(N_height  * ratioCY[chidx] );
        }else if (ratioCX[chidx] > surfaceview_layout_width && ratioCY[chidx] < surfaceview_layout_height ){
            sc_width = (int)(N_height * ratioCX[chidx] ) ;
            sc_height = (int)(N_height  * ratioCY[chidx] );
        }else {
            sc_width = (int)(N_width * ratioCX[chidx] ) - sub;
            sc_height = (int)(N_height * ratioCY[chidx] );
        }      
        
     
        scaled_bit = Bitmap.createScaledBitmap(img, sc_width, sc_height, true);
        
        
        return scaled_bit;
    }
    
    
    public Rect scalebitmapSingle(){
        
        Rect tmpDst = null;
        int cur_page_channel = 0;
        // This converts the 1-based channel number to a 0-based slot on the current page. For
        // example, page 1 with 4 per page and channel 6 gives slot 1.
        if (cur_page > 0)
            cur_page_channel = current_channel_number - cur_page * cnt_channel_onepage;
        else
            cur_page_channel = current_channel_number;
        
        cur_page_channel -= 1;
        if (cur_page_channel < 0) cur_page_channel = 0;
        if (imageView.getHeight() > 0 && imageView.getWidth() > 0)
        {
            int srcW = dst.right - dst.left;
            int srcH = dst.bottom - dst.top;
   
            int sub = 0;
               
            if(column_size == 1) {
                sub = srcW  / 5;
            }else {
                sub = srcW  / 8;
            }
            
            int srcWScaledHeights = 0;
            int srcWScaledWidth = 0;
            double srcHScaler = (double)srcW / ratioCX[cur_page_channel];  
            double srcWScaler = (double)srcH / ratioCY[cur_page_channel];
            
            if ( ratioCX[cur_page_channel] < srcW && ratioCY[cur_page_channel] < srcH ){
                srcWScaledHeights = (int)(srcWScaler * ratioCX[cur_page_channel] ) - sub;
                srcWScaledWidth = (int)(srcWScaler * ratioCY[cur_page_channel] );
            } else if (ratioCX[cur_page_channel] < srcW && ratioCY[cur_page_channel] > srcH ){
                srcWScaledHeights = (int)(srcWScaler * ratioCX[cur_page_channel] ) - sub;
                srcWScaledWidth = (int)(srcHScaler * ratioCY[cur_page_channel] );
            }else if (ratioCX[cur_page_channel] > srcW && ratioCY[cur_page_channel] < srcH ){
                srcWScaledHeights = (int)(srcHScaler * ratioCX[cur_page_channel] ) ;
                srcWScaledWidth = (int)(srcHScaler * ratioCY[cur_page_channel] );
            }else {
                srcWScaledHeights = (int)(srcWScaler * ratioCX[cur_page_channel] ) - sub;
                srcWScaledWidth = (int)(srcHScaler * ratioCY[cur_page_channel] );
            } 
            
       
            // The fitted size is centred in dst, with srcWScaledHeights used horizontally and
            // srcWScaledWidth vertically. For example, dst 0,0,1600,900 at 16:9 with 2 columns
            // gives sub 200, size 1400x900, and the result 100,0,1500,900.
            int dx = (srcW - srcWScaledHeights) / 2;
            int dy = (srcH - srcWScaledWidth) / 2;

         
            // tmpDst is the same object as dst, so dst itself is overwritten with the centred
            // rectangle, and the next call measures from that smaller rectangle. A new Rect is
            // made only when dst is null.
            tmpDst = dst;
            if (tmpDst == null) tmpDst = new Rect();
            tmpDst.set(dst.left + dx, dst.top + dy, dst.left + dx + srcWScaledHeights, dst.top + dy + srcWScaledWidth);
       }
        
        return tmpDst;
    }
    
  
    
    @Override
    public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec)
    {
        
      
       // Playback restarts 120 seconds before the current wall-clock time, keeping the millisecond
       // part in mplayTime.
       layerPlaybackCtrl.playTime = (int)(System.currentTimeMillis() / 1000)-120;
       layerPlaybackCtrl.mplayTime = (int)(System.currentTimeMillis() % 1000);
       layerPlaybackCtrl.mPlayMode = 0;
       
    }

    @Override
    public void displayImage(int ret, long ui_time, int ui_mseconds)
    {
        try
        {
            if (bClearView)
            {
                bClearView = false;
            }
            long totalTime = 0;
            // Converts seconds and milliseconds to milliseconds. For example, 12 s and 250 ms give
            // 12250.
            totalTime = 1000 * ui_time + ui_mseconds;
            seekTimeClearCheck(totalTime);
            Message handlemsg = handler.obtainMessage();

       
          SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
          Date utcTime = new Date((1000 * ui_time));
              
          str_message = transFormat.format(utcTime);

            // A ret of 0 means nothing was loaded, so the last frame time is kept.
            if (ret != 0)
            {
                img_time = totalTime;
            }
            
      
            switch (ret)
            {
            case 0:  // Seek mode, but not loading
                // Server reply time for current data
                handlemsg.arg1 = 10;
                break;
            case 1:
                // On the first frame found while seeking, mode 34 becomes 35 and mode 41 becomes
                // 42. Playback then restarts from the found time.
                if (play_mode == 34  || play_mode == 41)
                {
                    if(play_mode == 34)
                        play_mode = 35;
                    else
                        play_mode = 42;
                    layerPlaybackCtrl.mPlayMode = 0;     
                    layerPlaybackCtrl.playTime = (int)ui_time; // Save found time            
                    layerPlaybackCtrl.mplayTime = ui_mseconds; 
                    // The queue is cleared before the new request so frames from the seek are not
                    // shown after playback starts.
                    layerPlaybackCtrl.clearQueue(); // Remove all previous saved messages in queue
                    if(play_mode == 35)
                        setLayout(30);
                    else
                        setLayout(40);
                    layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, 1); // Move to play mode
                }

                handlemsg.arg1 = 8;
                break;
            case 2:
            // change seek mode to play mode
                if (play_mode == 34  || play_mode == 41)
                {
                    if(play_mode == 34)
                        play_mode = 35;
                    else
                        play_mode = 42;
                    layerPlaybackCtrl.mPlayMode = 0;        
                    layerPlaybackCtrl.playTime = (int)ui_time; // Save found time            
                    layerPlaybackCtrl.mplayTime = ui_mseconds; 
                    layerPlaybackCtrl.clearQueue(); // Remove all previous saved messages in queue
                    if(play_mode == 35)
                        setLayout(30);
                    else
                        setLayout(40);
                    layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, 1); // Move to play mode
                }

                handlemsg.arg1 = 9;
                break;
            // For other ret values, the message is still sent, with arg1 left at 0.
            default:
            }

            handler.sendMessage(handlemsg);
           
        } catch (Exception e)
        {
            WebEye.NSLog.e("WebEye_ActChannelPicker_PB","Exception : ", e);
        }

    }

}
