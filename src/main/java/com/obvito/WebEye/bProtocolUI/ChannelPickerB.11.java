package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;

/**
 * Channel viewer that switches between single and multi-channel layouts and draws status text on a
 * SurfaceView. The flag arrays are indexed by channel number minus one.
 */
public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver{

    JWebEyeParm parm;
    int cur_page = 0;
    int cur_div_index = 1;
    int cnt_channel;
    int cnt_channel_onepage=0;
    /**
     * Used as the Context inside anonymous Runnables, where this refers to the Runnable.
     */
    ChannelPickerB mypoint = this; 
    public int single_channel =0;
    boolean bReconnect=true;    
    private StreamInfo[] streams=null;
    private boolean single_load = false;
    private int[] signalFlag	= null;
    private int[] cannotUseFlag	= null;
    private int[] disabledFlag	= null;
    private int[] channelNumber	= null;
    private int current_channel_number;
    private boolean bDraw;
    private boolean is_zoomed;
    
    private LinearLayout singleBottomBar;
    private LinearLayout singleHeaderBar;
    private LinearLayout gridLayout;
    private LinearLayout specialPtzlayout;
    private int stream_num;

    private ImageView imgview_single;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    private LinearLayout aiScroll_layout;
    public boolean bNewWespProtocol;
    
    private int nLiveResolution;
    
    public LayerLiveParser layerliveCtrlSingle;
    public LayerLiveParser layerliveCtrlService;
    //bNewWespProtocol에서 사용
    public LayerLiveParser layerliveCtrl_M;
    
    private QuickAction menuDivision;
    private Bitmap bmpDisabledChannel;
    
    private Bitmap displayimage;    
    
    SurfaceHolder holder;
    SurfaceView imageView;
    Canvas c;
    String mDivisionText;
    
    private Bitmap cannot_use_text;//Cannot use
    private Bitmap novideo_text; //No Video
    
    /**
     * Blacks out the surface and shows the division label plus a centred loading message in the
     * single-channel area.
     */
    private void drawLoading() {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        // lockCanvas returns null when the surface is not ready, so nothing is drawn and nothing
        // is unlocked.
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);

        // 텍스트 설정
        TextPaint textHeaderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                textHeaderPaint.setTextSize(10);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textHeaderPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textHeaderPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textHeaderPaint.setTextSize(25);
                break;
            // 480 is the value of DisplayMetrics.DENSITY_XXHIGH; any other density, higher or in
            // between, gets the largest size.
            case 480:
                textHeaderPaint.setTextSize(35);
                break;
            default:
                textHeaderPaint.setTextSize(40);
                break;
        }
        textHeaderPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textHeaderPaint.setTypeface(Typeface.DEFAULT);
        textHeaderPaint.setStyle(Paint.Style.FILL);
        // The header label sits 50 px below the header bar's height and 5 dp from the left edge.
        c.drawText( mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight()+50, textHeaderPaint);
        Rect mAvcDisplayArea = getSingleChannelRect();
        
        if( mAvcDisplayArea == null ){
            // The canvas must be posted before returning, or the surface stays locked and later
            // lockCanvas calls fail.
            holder.unlockCanvasAndPost(c);
            return;
        }
        
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                textPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textPaint.setTextSize(25);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textPaint.setTextSize(30);
                break;
            case 480:
                textPaint.setTextSize(40);
                break;
            default:
                textPaint.setTextSize(45);
                break;
        }
        textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setStyle(Paint.Style.FILL);

        String strVideoText = getString(R.string.Video_Loading);

        int textHeightPixels = (int) (Math.ceil(textPaint.getTextSize()));
        int textWidthPixels = (int) (Math.ceil(textPaint.measureText(strVideoText)));
        // 중앙에 텍스트 그리기
        float x = (float)(mAvcDisplayArea.left + (mAvcDisplayArea.width() - textWidthPixels) / 2);
        // drawText takes a baseline y, so the text height is added to centre the glyphs. E.g. top
        // 0, area 600, text 40 gives y = 320.
        float y = (float)(mAvcDisplayArea.top + textHeightPixels + (mAvcDisplayArea.height() - textHeightPixels) / 2) ;
        c.drawText(strVideoText, x, y, textPaint);

        // Canvas 업데이트
        holder.unlockCanvasAndPost(c);

        
    }
    
    /**
     * Blacks out the surface; if bDrawNoSignal is set, it writes a status message when the single
     * channel has no signal, cannot be used or is disabled.
     */
    private void clearSurfaceView(boolean bDrawNoSignal, boolean bDisabled) {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);

        // 텍스트 설정
        TextPaint textHeaderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
               textHeaderPaint.setTextSize(10);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
               textHeaderPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_HIGH:
               textHeaderPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
               textHeaderPaint.setTextSize(25);
                break;
            case 480:
               textHeaderPaint.setTextSize(35);
                break;
            default:
               textHeaderPaint.setTextSize(40);
                break;
        }
        textHeaderPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textHeaderPaint.setTypeface(Typeface.DEFAULT);
        textHeaderPaint.setStyle(Paint.Style.FILL);
        c.drawText( mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight()+50, textHeaderPaint);
        Rect mAvcDisplayArea;
        // The centred message is drawn only in single-channel view; otherwise only the black fill
        // and header are posted.
        if( Controller.current_channel_count == 1 || single_channel == 1 ) {
            // current_channel_number is 1-based, and the flag arrays must be non-null and hold at
            // least that many entries.
            if( bDrawNoSignal==true && (signalFlag[current_channel_number-1]==0  || cannotUseFlag[current_channel_number-1]==1 || disabledFlag[current_channel_number-1]==1)) {
                if (single_channel == 1) {
                    mAvcDisplayArea = getSingleChannelRect();
                } else    mAvcDisplayArea = getChannelRect(0);
    
                if (mAvcDisplayArea == null) {
                    holder.unlockCanvasAndPost(c);
                    return;
                }
    
                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                switch(metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        textPaint.setTextSize(10);
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        textPaint.setTextSize(15);
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        textPaint.setTextSize(20);
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        textPaint.setTextSize(25);
                        break;
                    case 480:
                        textPaint.setTextSize(35);
                        break;
                    default:
                        textPaint.setTextSize(40);
                        break;
                }
                textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setStyle(Paint.Style.FILL);
    
                String strVideoText;
                
                // The message depends on the bDisabled argument, not on disabledFlag. A channel
                // marked only in disabledFlag with a signal and bDisabled false shows "No Video".
                if(cannotUseFlag[current_channel_number-1]==1 && bDisabled){
                    strVideoText = getString(R.string.settings_disabled);
                } else if( cannotUseFlag[current_channel_number-1] ==1 ){
                    strVideoText = getString(R.string.CannotUse);
                } else if(bDisabled){
                    strVideoText = getString(R.string.settings_disabled);
                }else {
                    strVideoText = getString(R.string.NoVideo);
                }
    
                int textHeightPixels = (int) (Math.ceil(textPaint.getTextSize()));
                int textWidthPixels = (int) (Math.ceil(textPaint.measureText(strVideoText)));
                // 중앙에 텍스트 그리기
                float x = (float) ( mAvcDisplayArea.left + (mAvcDisplayArea.width() - textWidthPixels) / 2);
                float y = (float) ( mAvcDisplayArea.top + textHeightPixels + (mAvcDisplayArea.height() - textHeightPixels) / 2 );
                c.drawText(strVideoText, x, y, textPaint);
                
                if( single_load == false ) {
                    single_load =  true;
                }
                dZoomInit();
            }
        }
        // Canvas 업데이트
        holder.unlockCanvasAndPost(c);
    }
    
    public void singleDrawNovideo(boolean bDrawNoSignal, boolean bDisabled) {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);

        // 텍스트 설정
        TextPaint textHeaderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                textHeaderPaint.setTextSize(10);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textHeaderPaint.setTextSize(15);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textHeaderPaint.setTextSize(20);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textHeaderPaint.setTextSize(25);
                break;
            case 480:
                textHeaderPaint.setTextSize(35);
                break;
            default:
                textHeaderPaint.setTextSize(40);
                break;
        }
        textHeaderPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textHeaderPaint.setTypeface(Typeface.DEFAULT);
        textHeaderPaint.setStyle(Paint.Style.FILL);
        c.drawText( mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight()+50, textHeaderPaint);
        Rect mAvcDisplayArea;
        if( Controller.current_channel_count == 1 || single_channel == 1 ) {
            // Unlike clearSurfaceView, disabledFlag is not checked here, and the message goes to
            // imgview_single as a bitmap instead of being drawn on the canvas.
            if( bDrawNoSignal==true && (signalFlag[current_channel_number-1]==0  || cannotUseFlag[current_channel_number-1]==1)) {
                if (single_channel == 1) {
                    mAvcDisplayArea = getSingleChannelRect();
                } else    mAvcDisplayArea = getChannelRect(0);
    
                if (mAvcDisplayArea == null) {
                    holder.unlockCanvasAndPost(c);
                    return;
                }
                Bitmap useimage = null;
                if(cannotUseFlag[current_channel_number-1]==1 && bDisabled){
                    useimage = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
                } else if( cannotUseFlag[current_channel_number-1] ==1 ){
                    useimage = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
                } else if(bDisabled){
                    useimage = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
                }else {
                    useimage = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
                }
                if(imgview_single.getVisibility() == View.GONE) imgview_single.setVisibility(View.VISIBLE);
                imgview_single.setImageBitmap(useimage);
                
                if( single_load == false ) {
                    single_load =  true;
                }
                dZoomInit();
            }
        }
        // Canvas 업데이트
        holder.unlockCanvasAndPost(c);
    }
    

    /**
     * nDivisionIndex is a channel number in single view and a page index otherwise;
     * nCurrentChCount is the number of tiles.
     */
    private void ChangeDivision( int nDivisionIndex, int nCurrentChCount) {
        if( is_zoomed == true ) {
            dZoomInit();
        }
        
        if (Controller.current_channel_count == 1 && ((current_channel_number != nDivisionIndex) || nCurrentChCount != 1)) {
            audioOnCheck(false);
            micOnCheck(false);
        } 
        
        Controller.current_channel_count = nCurrentChCount;

        // The count is clamped to the camera's channel total, so a 9-way view on 4 channels
        // becomes 4.
        if( Controller.current_channel_count > cnt_channel ) Controller.current_channel_count = cnt_channel;
        
        if( layerliveCtrlService != null ) layerliveCtrlService.stopService(); 
        
        // The loading placeholder is drawn on a separate thread. displayimage is checked again
        // inside the lock because another thread may replace the field between the checks.
        new Thread(new Runnable() {
            public void run() {
                bDraw = false;
                try {
                    if (displayimage != null) {
                        synchronized (displayimage) {
                            if(displayimage != null) {
                                displayimage.recycle();
                                setBitmap(displayimage, holder, c, parm);
                                drawLoading();
                            }
                        }
                    }

                } catch(NullPointerException npe) {
                    npe.printStackTrace();
                }
                
                
            }
            
        }).start();
        
        cur_div_index = nDivisionIndex;
        if( nCurrentChCount == 1 ) {
            SetChannelNumbers(nDivisionIndex, nCurrentChCount);
            parm.channelNum = nDivisionIndex;
            current_channel_number = nDivisionIndex;
        }
        else if ( nCurrentChCount == 4 ){
            // Four-way pages are lettered from 1, so index 2 covers channels 5 to 8.
            SetChannelNumbers((nDivisionIndex-1) *nCurrentChCount + 1, nCurrentChCount);
        }
        else if ( nCurrentChCount == 9 ){
        	// Index 1 shows channels 1 to 9; any other index shows the last nine, e.g. 16 channels
        	// start at 8.
        	if(nDivisionIndex == 1)
        		SetChannelNumbers(nDivisionIndex, nCurrentChCount);
        	else
        		SetChannelNumbers(cnt_channel-nCurrentChCount+1, nCurrentChCount);
        }
        else SetChannelNumbers( 1 , nCurrentChCount);
        
        
        if( nCurrentChCount != 1 ) {
        	clearSurfaceView(true,false);
        } else {
			clearSurfaceView(false,false);
        }
        
        if( nCurrentChCount == 1 ) {
        	if (nDivisionIndex != current_channel_number) {
        		
        		audioOnCheck(true);
        		micOnCheck(true);
        	} 
        	String game_text = String.format("CH %d"   ,  nDivisionIndex);
        	mDivisionText = game_text;
            setLayout(30);
        } else {
            singleBottomBar.setVisibility(View.GONE);
            aiScroll_layout.setVisibility(View.GONE);
            specialPtzlayout.setVisibility(View.GONE);
            // The page letter is index + 64, so 1 gives "4 A" and 2 gives "4 B".
            String game_text = String.format("%d %s"   ,  nCurrentChCount, Character.toString ((char) (nDivisionIndex + 65 - 1)) );
            mDivisionText = game_text;
            setLayout( 0 );
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if( layerliveCtrlService != null ) {
                    if( streams != null ) {
                        // With two or fewer streams, when resolution 2 is asked for or the index
                        // would be out of range, it falls back to the last stream and warns that
                        // no JPEG is available; e.g. 2 streams and nLiveResolution 2 use index 1.
                        if( streams.length <= 2 && (nLiveResolution == 2 || streams.length <= nLiveResolution) ){
                            parm.setStreamInfo(streams[streams.length-1]);
                            streamChange(streams.length-1, true);
                            
                            
                            // stream_num is kept equal to the fallback index so the else branch
                            // reads the same stream on later division changes.
                            stream_num=streams.length-1;
                            // A Toast must be shown from the UI thread, and this Runnable runs on
                            // a worker thread.
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
                                }
                            } ));	
                        }
                        else{
                            parm.setStreamInfo(streams[stream_num]);
                        }
                    }
                    try{
                        // A NullPointerException from starting the service is swallowed, so a
                        // failed start leaves the view on the loading text.
                        layerliveCtrlService.startServiceChannel( parm, channelNumber, Controller.current_channel_count);
                    } catch(NullPointerException npe) {
                    }
                }                    
            }
        });
        // The priority is above Thread.NORM_PRIORITY (5), so the stream restart is scheduled ahead
        // of ordinary threads.
        thread.setPriority(8);
        thread.start();
        
        singleChannelTaskTimer(0, 0, false); 
    }

    private void clearImageView() {
        // Canvas 객체 얻기
        c = holder.lockCanvas();
        if (c == null) {
            Log.e("WebEye_ActChannelPicker_B", "lockCanvas fail");
            return;
        }

        // 화면을 검은색으로 채우기
        c.drawColor(0xFF000000);
        holder.unlockCanvasAndPost(c);
    }
    
    /**
     * Switches to the multi-channel grid, closes the single-channel connection and restarts the
     * service with reconnection allowed.
     */
    private void startMultiChannel() {
        if( is_zoomed == true ) {
            dZoomInit();
        }
        clearImageView(); 
        imageView.setVisibility(View.GONE);
        // The TextureView path uses hardware decoding, and the grid layout path uses software
        // decoding.
        if(bUseTextureView) {
            ShowTextureView(true);
            bUseHWDecode = true;
        }
        else {
            gridLayout.setVisibility(View.VISIBLE);
            bUseHWDecode = false;
        }
        
        singleBottomBar.setVisibility(View.GONE);
        aiScroll_layout.setVisibility(View.GONE);
        specialPtzlayout.setVisibility(View.GONE);
        
        int midx = 0;
        if( cur_page > 0) {
            // midx is the current channel's position on the page, e.g. page 1, 4 per page, channel
            // 6 gives 2. It is clamped to the page size, or set to 1 if negative, and only logged.
            midx = current_channel_number - (cur_page * cnt_channel_onepage);
        }
        else midx = current_channel_number;
        
        if( midx >= cnt_channel_onepage ) midx = cnt_channel_onepage;
        if( midx < 0 ) midx = 1;
        
        Log.d("WebEye_ActChannelPicker_B", "multi ch midx"+midx);
        
        // Which single-channel parser is closed depends on the protocol; it is nulled so
        // startService does not reuse a closed connection.
        if( !bNewWespProtocol ) {
            if(layerliveCtrlSingle != null) {
                layerliveCtrlSingle.onDisconnect();
                layerliveCtrlSingle = null;
            }
        } 
        else {
            if( layerliveCtrl_M != null ) {
                layerliveCtrl_M.onDisconnect();
                layerliveCtrl_M = null;
        	}
        }
        bReconnect = true;
        startService();
    }
    
    /**
     * Toggles the division menu open or closed.
     */
    public void btnDivision(View v) {
        if( !menuDivision.IsShow()) menuDivision.show(v);
        else menuDivision.close();
    }
    
    
}
