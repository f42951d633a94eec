package com.obvito.WebEye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

    TextView txtTimestr;
    MyGridItemAdapter gia;
    private Bitmap l2oading;
    /**
     * 크기 조정된 로딩 화면 이미지
     */
    private Bitmap scaled_l2oading;

    /**
     * 현재 채널 번호
     */
    private int current_channel_number;

    /**
     * 채널별 마지막 프레임 시간<br>
     * 채널 개수만큼 반복문을 돌기 때문에 배열이여야만 함
     */
    private long[] seek_compare_ch_lasttime;
    /**
     * 수신된 프레임의 시간값
     */
    private long img_time;

    /**
     * 채널별 화면 비율 (가로, 세로)
     */
    private int[] ratioCX, ratioCY;
    /**
     * 원본 이미지 영역과 출력 영역
     */
    Rect src, dst;
    /**
     * 이전 프레임의 이미지 너비
     */
    private int[] prevImagewidth;
    /**
     * 이전 프레임의 이미지 높이
     */
    private int[] prevImageheight;
    /**
     * 재생 속도 배율
     */
    private int[] speed;
    private int single_channel = 0;
    /**
     * UI 화면에 표현할 현재 시간
     */
    private long g_ui_current_time;

    int playspeed, play_mode;
    private String str_speed;
    /**
     * 채널 이름 표시 여부
     */
    private boolean bOsd;
    /**
     * 디지털 줌 기능의 유효화 여부
     */
    private boolean dZoom_useable;

    /**
     * 이미지의 줌 여부<br>
     * {@code true} : 줌 상태<br>
     * {@code false} : 등배율
     */
    private boolean is_zoomed;

    /**
     * Y축으로의 해상도 비율
     */
    public int image_height = 9;
    /**
     * X축으로의 해상도 비율
     */
    public int image_width = 16;

    /**
     * 디지털 줌 최대 확장 비율
     */
    private static int DZOOM_MAX = 4;

    /**
     * Shared by the login and connection-limit toasts, so only the first of them is shown per
     * activity.
     */
    private boolean finish_toast = false;

    /**
     * 하드웨어 디코딩 사용 여부
     */
    private boolean bUseHWDecode;
    /**
     * Shared by all instances; 1 draws frames through the aspect-fit rectangle from
     * scalebitmapSingle.
     */
    private static int nVideoout = 0;


    private Bitmap image;
    /**
     * 줌 배율에 따라 선택된 이미지
     */
    private Bitmap zoomed_image;
    /**
     * 크기 조정전 이미지의 X축 좌표
     */
    private double img_x;
    /**
     * 크기 조정전 이미지의 Y축 좌표
     */
    private double img_y;
    /**
     * 크기 조정전 이미지의 너비
     */
    private double img_width;
    /**
     * 크기 조정전 이미지의 높이
     */
    private double img_height;

    /**
     * 한 화면에 보여지는 채널 수
     */
    int cnt_channel_onepage = 0;
    /**
     * 채널별 영상 신호 상태
     */
    private int[] signalFlag = null;
    /**
     * Shared by all instances; 1 trims a fifth of the width from scaled images, any other value an
     * eighth.
     */
    static int column_size = 2;
    String mDivisionText;
    /**
     * 현재 보이는 페이지 번호
     */
    int cur_page = 0;
    /**
     * 카메라 접속 정보 클래스
     */
    JWebEyeParm parm;
    SurfaceView imageView;
    private PlaybackNetCtrl MonCtrl;
    ChannelPicker_Playback mypoint = this;

    private void handleFailMessage(Message msg) {
        try {
            // 현재 페이지 안에서의 채널 인덱스
            int err_chnum_idx = msg.arg1 - cur_page * cnt_channel_onepage;
            // msg.arg1 is a 1-based channel number across all pages; this gives the 0-based slot
            // on the current page. Example: page 1, 4 channels per page and arg1 6 give slot 1.
            int err_chnum = err_chnum_idx - 1;

            // On software decoding in single-channel view, every failure message closes, even one
            // for a channel outside the current page.
            if(!bUseHWDecode && single_channel == 1) {
                setAiClose();
            }

            // Messages for channels outside the current page, or for slots with no name, change
            // nothing.
            if(err_chnum >= 0 && err_chnum < cnt_channel_onepage && gia != null && gia.myChannelName[err_chnum] != null) {

                switch (msg.what) {
                    case 2: // Login fail
                        // Only a login failure on channel 1 ends the activity; other channels are
                        // just marked.
                        if (msg.arg1 == 1) {
                            if(!finish_toast) {
                                Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login),
                                        Toast.LENGTH_LONG).show();
                                finish_toast = true;
                            }
                            gia.myChannelName[err_chnum] = msg.arg1 + " "
                                    + "No_USER";
                            this.finish();
                        } else {
                            gia.myChannelName[err_chnum] = msg.arg1 + " "
                                    + "No_USER";
                        }
                        break;

                    case 1: //Blocked IP
                        gia.myChannelName[err_chnum] = msg.arg1 + " "
                                + "Blocked_IP";
                        break;

                    case 3: //Invalid
                        gia.myChannelName[err_chnum] = "Invalid";
                        break;

                    case 5: //Convert Channel
                        if(single_channel == 1){
                            txtTimestr.setText("Convert Channel");
                        }else{
                            gia.myChannelName[err_chnum] = "Convert Channel";
                        }
                        break;

                    // The connection limit shows its toast at most once and leaves the channel
                    // name as it is.
                    case 69635: // 접속 수 초과
                        if (!finish_toast) {
                            Toast.makeText(getApplicationContext(), getString(R.string.connection_full),
                                    Toast.LENGTH_LONG).show();
                            finish_toast = true;
                        }
                        break;

                    default:
                        Log.e("WebEye_ActChannelPicker_PB", "Received Error : " + msg.arg1);

                        if(single_channel == 1){
                            txtTimestr.setText("data error");
                        }else{
                            gia.myChannelName[err_chnum] = "data error";
                        }
                        break;
                }
            }
        }catch(NullPointerException npe){
            npe.printStackTrace();
        }catch(ArrayIndexOutOfBoundsException AIOOBe){
            AIOOBe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param ch 채널 이름
     * @param currTime 현재 시간
     * @return 에러 코드
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private int settimeText(final String ch, long currTime){
        SimpleDateFormat sdfUtcPlus = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String timestring = sdfUtcPlus
                .format(new Date(currTime));


        try{
            if (img_time > 0) {
                // Frame time in milliseconds is split into whole seconds and leftover
                // milliseconds. Example: 1234567 gives playTime 1234 and mplayTime 567.
                MonCtrl.playTime = (int) (img_time / 1000);
                MonCtrl.mplayTime = (int) (img_time % 1000);

                if(single_channel == 1) {
                    // The speed suffix appears only in play_mode 34 for one channel or 41 for the
                    // grid; 35 and 42 append two spaces.
                    if (play_mode == 34) {
                        timestring += String.format("  %sx", str_speed);
                    }

                    if (play_mode == 35) {
                        timestring += String.format("  %s", "");
                    }
                    String name = "";
                    // current_channel_number starts at 1 while aryChname is 0-based; a missing or
                    // null entry falls back to the localized channel label.
                    int num = current_channel_number - 1;
					if (num >= 0) {
                        if(Utility.aryChname.length > num && Utility.aryChname[num] != null) {
                            name = Utility.aryChname[num].toString();

                        } else {
                            name = mypoint.getString(R.string.Channel_) + current_channel_number;
                        }

                        if (bOsd && name.equals("")) {
                            name = mypoint.getString(R.string.Channel_) + current_channel_number;
                        }
                        // With OSD off no name is shown, even when one was found.
                        if (bOsd == false) {
                            name = "";
                        }

					} else {
						// A channel number below 1 uses the text passed in by the caller.
						name = ch;
                    }
                    if (dZoom_useable && is_zoomed) {
                        txtTimestr.setText(name + "   " + timestring);
                    }
                    else {
                        txtTimestr.setText(name + "   " + timestring);
                    }
                }else{
                    if (play_mode == 41) {
                        timestring += String.format("  %sx", str_speed);
                    }
                    if (play_mode == 42) {
                        timestring += String.format("  %s", "");
                    }
                    if(txtTimestr == null)
                        txtTimestr = (TextView) findViewById(R.id.text_picker_time);
                    txtTimestr.setText(timestring);
                }

            } else {
                MonCtrl.playTime = (int) (g_ui_current_time / 1000);
                MonCtrl.mplayTime = (int) (g_ui_current_time % 1000);
                sdfUtcPlus = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestring1 = (sdfUtcPlus.format(new Date(g_ui_current_time)));

                if(single_channel == 1){
                    if (play_mode == 35) {
                        timestring1 += String.format("  %s", "");
                    }
                    txtTimestr.setText("CH "+ch + "   " + timestring1);
                }else{
                    if (play_mode == 42) {
                        timestring1 += String.format("  %s", "");
                    }
                    if(txtTimestr == null)
                        txtTimestr = (TextView) findViewById(R.id.text_picker_time);
                    txtTimestr.setText(timestring1);
                }
            }

            txtTimestr.invalidate();

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Always returns 0; failures are only printed.
        return 0;
    }

    public void RefreshRect(int width, int height) {
        // Nothing is computed before the view has been laid out; src and dst keep their previous
        // values.
        if (imageView.getWidth() == 0) {
            return;
        }

        int srcWidth = width;
        int srcHeight = height;
        // A frame more than twice as wide as tall has its height doubled, and one taller than wide
        // its width doubled. Example: 1920x540 and 960x1080 both become 1920x1080.
        if (width > (height * 2)) {
            srcHeight *= 2;
        }
        if (width < height) {
            srcWidth *= 2;
        }

        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        Rect dst;
        int offset_x = 0;
        int offset_y = 0;
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape stretches to fill the whole view, ignoring aspect ratio.
            dst = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
        } else{
            // Portrait fits the width first, then the height if that overflows, and centers the
            // leftover. Example: a 1080x1920 view and a 1920x1080 source give height 607 and
            // offset_y 656.
            int dstWidth = imageView.getWidth();
            int dstHeight = (int) ((double) dstWidth / srcWidth * srcHeight);
            if (dstHeight > imageView.getHeight()) {
                dstHeight = imageView.getHeight();
                dstWidth =  (int)((double)dstHeight / srcHeight * srcWidth);
            }
            if (dstWidth == imageView.getWidth()) {
                offset_y = (imageView.getHeight() - dstHeight) / 2;

            } else if (dstHeight == imageView.getHeight()) {
                offset_x = (imageView.getWidth() - dstWidth) / 2;

            }
            dst = new Rect(offset_x, offset_y, offset_x
                    + dstWidth, offset_y + dstHeight);
        }

        this.src = src;
        this.dst = dst;
        try{
            // The loading image is scaled only when missing or recycled, so later size changes do
            // not resize it.
            if (this.scaled_l2oading == null || this.scaled_l2oading.isRecycled()) {
                this.scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
            }
        }catch(Exception ex){
            Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", ex);
        }
    }

    public void setRect(JWebEyeParm parm){
        // 출력 크기 계산
        int srcWidth2		= parm.getSrc_width();
        int srcHeight2	= parm.getSrc_height();
        int resolution2 = parm.getResolution();

        // Resolutions 3 and 7 with an empty or "HALF" name double the source height.
        if (resolution2 == 3
                || resolution2 == 7) {
            if (parm.resolution_name.length() == 0
                    || parm.resolution_name.equals("HALF")) {
                srcHeight2 *= 2;
            }
        }

        // This fits into image_width by image_height units, 16 by 9 by default, not pixels.
        // Example: a 704x240 HALF source becomes 704x480, height 10 overflows 9, so width becomes
        // 13 and dst is 1,0,14,9.
        int dstWidth		= image_width;
        int dstHeight	= (int) (((double) dstWidth / srcWidth2) * srcHeight2);
        if (dstHeight > image_height) {
            dstHeight	= image_height;
            dstWidth	= (int) (((double) dstHeight / srcHeight2) * srcWidth2);
        }
        int offset_x = 0, offset_y = 0;
        if (dstWidth == image_width) {
            offset_y = (image_height - dstHeight) / 2;
        } else if (dstHeight == image_height) {
            offset_x = (image_width - dstWidth) / 2;
        }

        src = new Rect(0, 0, srcWidth2, srcHeight2);
        dst = new Rect(offset_x, offset_y, offset_x + dstWidth, offset_y + dstHeight);
        // Here the loading image takes the source size, and a failure is ignored.
        try{
            if (this.scaled_l2oading == null || this.scaled_l2oading.isRecycled()) {
                this.scaled_l2oading = Bitmap.createScaledBitmap(l2oading, srcWidth2, srcHeight2, false);
            }
        }catch(Exception ex){

        }
    }

    public void setRectServiceChannel(JWebEyeParm parm){
        // 출력 크기 계산
        int srcWidth2		= parm.getSrc_width();
        int srcHeight2	= parm.getSrc_height();

        // Before layout this returns with src and dst unchanged, so setBitmapSingle keeps skipping
        // frames until the view has a width.
        if(imageView.getWidth() == 0)
            return;

        int resolution2 = parm.getResolution();

        if (resolution2 == 3
                || resolution2 == 7) {
            if (parm.resolution_name.length() == 0
                    || parm.resolution_name.equals("HALF")) {
                srcHeight2 *= 2;
            }
        }

        int dstWidth;
        int dstHeight;

        int offset_x = 0, offset_y = 0;

        // Same landscape and portrait rules as RefreshRect, with the source size taken from parm.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dstWidth	=	imageView.getWidth();
            dstHeight	=	imageView.getHeight();
        }else{
            dstWidth		=	imageView.getWidth();
            dstHeight	=	(int) (((double) dstWidth / srcWidth2) * srcHeight2);
            if (dstHeight > imageView.getHeight()) {
                dstHeight	= imageView.getHeight();
                dstWidth	= (int) (((double) dstHeight / srcHeight2) * srcWidth2);
            }

            if (dstWidth == imageView.getWidth()) {
                offset_y = (imageView.getHeight() - dstHeight) / 2;
            } else if (dstHeight == imageView.getHeight()) {
                offset_x = (imageView.getWidth() - dstWidth) / 2;
            }
        }

        src = new Rect(0, 0, srcWidth2, srcHeight2);
        dst = new Rect(offset_x, offset_y, offset_x + dstWidth, offset_y + dstHeight);
        try{
            if (this.scaled_l2oading == null || this.scaled_l2oading.isRecycled()) {
                Log.e("WebEye_ActChannelPicker_PB", "when the memory allocaion fails width="+srcWidth2+", height = "+srcHeight2);
                this.scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
            }
        }catch(Exception ex){
            Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", ex);
        }
    }

    public void setBitmapSingle(final Bitmap img, SurfaceHolder mHolder, Canvas c, JWebEyeParm parm){
        if(img == null ){
            Log.e("WebEye_ActChannelPicker_PB", "Bitmap image not valid");
            return;
        } else if(img.isRecycled()) {
            Log.e("WebEye_ActChannelPicker_PB", "Bitmap image not valid");
            return;
        }

        Rect src = this.src;
        Rect dst = this.dst;

        // Without rectangles no frame is drawn; this call only builds them.
        if (src == null || dst == null) {
            setRectServiceChannel(parm);
            return;
        }

        // Recompute only when both view dimensions differ from dst. The locals src and dst still
        // hold the rectangles read above, so this frame draws with those; only the zoom path reads
        // this.dst afresh.
        if (imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) {
            setRectServiceChannel(parm);
        } else if (img.getWidth() != src.width() && img.getHeight() != src.height()) {
            RefreshRect(img.getWidth(), img.getHeight());
            return;
        }
        // From here on, every return posts the canvas so the surface is released for the next
        // frame.
        c = mHolder.lockCanvas();
        if(c == null){
            Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
            return;
        }

        final Canvas cp = c;
        // 확대가 된 상태인경우, 이미지를 잘라서 사용합니다.
        if(dZoom_useable && is_zoomed) {
            // The crop never gets smaller than the source divided by DZOOM_MAX on each axis, which
            // caps the zoom. Example: a 1920x1080 source keeps a crop of at least 480x270.
            if(img_width < (src.width() / DZOOM_MAX) || img_height < (src.height() / DZOOM_MAX)){
                img_width = (src.width() / DZOOM_MAX);
                img_height = (src.height() / DZOOM_MAX);
            }

            if(img_x < 0)
                img_x = 0;

            if(img_y < 0)
                img_y = 0;

            // Shift the crop back inside the frame so it does not run past the right or bottom
            // edge.
            if(img_x + img_width > img.getWidth())
                img_x = img.getWidth() - img_width;

            if(img_y + img_height > img.getHeight())
                img_y = img.getHeight() - img_height;

            // A negative origin after clamping means the frame is smaller than the crop, so
            // nothing is drawn.
            if(img_x < 0 || img_y < 0){
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Image Zoom In/Out Failed~!!!");
                mHolder.unlockCanvasAndPost(cp);
                return;
            }

            // 이전 bitmap image free
            if(zoomed_image != null){
                zoomed_image.recycle();
                zoomed_image = null;
            }

            // 확대된 만큼만 가져온다
            try{
                zoomed_image = Bitmap.createBitmap(img, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
            }catch(Exception oe){
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", oe);
                zoomed_image = null;
            }

            if(zoomed_image != null){
                src = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
                c.drawColor(Color.BLACK);

                c.drawBitmap(zoomed_image, src, this.dst, null);
                if(img_time > 0)
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settimeText(mDivisionText, img_time);
                        }
                    }));

                // The zoom map goes over the crop before the canvas is posted, otherwise it would
                // not appear in this frame.
                drawZoomMap(c);

                mHolder.unlockCanvasAndPost(cp);

                // The crop has already been posted, so it is released at once rather than kept
                // until the next frame.
                if(zoomed_image != null){
                    zoomed_image.recycle();
                    zoomed_image = null;
                }

                return;
            }else{
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Error : Zoomed Image is null");
                // 확대 이미지가 없으면 원본 이미지로 그린다
            }
        }

        int width, height;
        if (img.isRecycled() == false) {
            width = img.getWidth();
            height = img.getHeight();
        } else {
            mHolder.unlockCanvasAndPost(cp);
            Log.e("WebEye_ActChannelPicker_PB", "bitmap image is recycled!!!");
            return;
        }

        c.drawColor(Color.BLACK);
        try {
            if (src.width() != width || src.height() != height) {
                // src refers to the same Rect as this.src here, so these writes also resize the
                // stored source rectangle.
                src.right = width;
                src.bottom = height;
            }
            if(Controller.current_channel_count == 1 ){
                // With one channel the frame is drawn only while that channel's signal flag is 1;
                // otherwise the canvas is posted cleared to black. signalFlag is 0-based while
                // current_channel_number starts at 1.
                if(signalFlag[current_channel_number-1] == 1){
                    // nVideoout 1 fits the frame by aspect ratio through scalebitmapSingle, which
                    // also rewrites dst.
                    if (nVideoout == 1) {
                        this.src = new Rect(0, 0, img.getWidth(), img.getHeight());
                        c.drawBitmap(img, src, scalebitmapSingle(), null);
                    } else {
                        c.drawBitmap(img, src, dst, null);
                    }
                }
            }else {
                if (nVideoout == 1) {
                    this.src = new Rect(0, 0, img.getWidth(), img.getHeight());
                    c.drawBitmap(img, src, scalebitmapSingle(), null);
                } else {
                    c.drawBitmap(img, src, dst, null);
                }
            }


            mHolder.unlockCanvasAndPost(c);
        }catch(IllegalArgumentException ae){
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", ae);

        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", e);
        }
    }

    /**
     * GridView의 표현에 대한 대응 값 설정
     * @param chidx 채널 인덱스
     * @param img_width 수신된 이미지의 너비
     * @param img_height 수신된 이미지의 높이
     */
    private void bitmapResolution(int chidx, int img_width, int img_height){

        // Clamp to the page so ratioCX and ratioCY are not indexed past cnt_channel_onepage; with
        // zero channels per page the index ends at 0.
        if (chidx >= cnt_channel_onepage) // 초과하지 않는 값으로 대체한다
            chidx = cnt_channel_onepage - 1;
        if (chidx < 0)
            chidx = 0;

        // 해상도로 화면 비율을 정한다
        if( chidx >= 0 && MonCtrl != null) {
            // Sizes in this list are shown as 16:9 and every other size as 4:3, whatever its real
            // proportions.
            if ((img_width == 1280 && img_height == 720) ||
                    (img_width == 640 && img_height == 360) ||
                    (img_width == 320 && img_height == 180) ||
                    (img_width == 1440 && img_height == 1080) ||
                    (img_width == 1920 && img_height == 1080) ||
                    (img_width == 1920 && img_height == 540) ||
                    (img_width == 480 && img_height == 270) ||
                    (img_width == 320 && img_height == 180) ||
                    (img_width == 320 && img_height == 176) ||
                    (img_width == 480 && img_height == 288) ||
                    (img_width == 960 && img_height == 1080) || // 960P 이미지
                    (img_width == 1920 && img_height == 2160) ||
                    (img_width == 1280 && img_height == 1440)) {
                ratioCX[chidx] = 16;
                ratioCY[chidx] = 9;
            } else {
                ratioCX[chidx] = 4;
                ratioCY[chidx] = 3;
            }
            Log.d("WebEye_ActChannelPicker_PB", "playback bitmapResolution chidx " + chidx + " img width " + img_width + " img height " + img_height);
        }
    }
    /**
     * GridView에 표현되는 이미지의 비율 조정
     * @param img 수신된 이미지
     * @param iv GridView에 지정된 ImageView
     * @param chidx 표현할 채널
     * @return 크기 조정된 이미지
     */
    public Bitmap scalebitmap(Bitmap img, ImageView iv, int chidx) {
        Bitmap scaledBitmap = null;
        if (iv.getHeight() > 0 && iv.getWidth() > 0 && img != null) {
            if (chidx < 0)
                chidx = 0;

            int layout_width = iv.getRight() - iv.getLeft();
            int layout_height = iv.getBottom() - iv.getTop();

            int scaleWidth;
            int scaleHeight;

            // The ratio is recomputed only when both width and height differ from the previous
            // frame of that slot.
            if (prevImagewidth[chidx] != img.getWidth() && prevImageheight[chidx] != img.getHeight()) {
                bitmapResolution(chidx, img.getWidth(), img.getHeight());

                prevImagewidth[chidx] = img.getWidth();
                prevImageheight[chidx] = img.getHeight();
            }

            // base follows the layout height, basewidth the layout width.
            double basewidth = (double)layout_width / (double)ratioCX[chidx];
            double base = (double)layout_height / (double)ratioCY[chidx];

            // One column trims a fifth of the layout width, more columns an eighth.
            int minus_width = (column_size==1)?(layout_width/5):(layout_width/8);

            // Example: an 800x450 view at 16:9 with two columns gives base 50, width 800 - 100 =
            // 700 and height 450.
            if (ratioCX[chidx] < layout_width && ratioCY[chidx] < layout_height) {
                scaleWidth = (int) (ratioCX[chidx] * base) - minus_width;
                scaleHeight = (int) (ratioCY[chidx] * base);

            } else if (ratioCX[chidx] < layout_width && ratioCY[chidx] > layout_height) {
                double baseheight = (double)layout_height / (double)ratioCY[chidx];
                scaleWidth = (int) (ratioCX[chidx] * baseheight) - minus_width;
                scaleHeight = (int) (ratioCY[chidx] * basewidth);

            } else if (ratioCX[chidx] > layout_width && ratioCY[chidx] < layout_height) {
                scaleWidth = (int) (ratioCX[chidx] * basewidth);
                scaleHeight = (int) (ratioCY[chidx] * basewidth);

            } else { // 둘다 더큰경우

                scaleWidth = (int) (ratioCX[chidx] * base) - minus_width;
                scaleHeight = (int) (ratioCY[chidx] * basewidth);
            }

            scaledBitmap = Bitmap.createScaledBitmap(img, scaleWidth, scaleHeight, true);
        } else {
            // Before the view is measured a 1x1 bitmap is returned.
            scaledBitmap = Bitmap.createScaledBitmap(img, 1, 1, true);
        }

        return scaledBitmap;
    }

    /**
     * ImageView에 표현된 이미지의 비율 조정
     * @return ImageView의 비율 설정된 이미지 정보
     */
    public Rect scalebitmapSingle() {
        // current_channel_number is 1-based across pages; this gives the 0-based slot on the
        // current page, e.g. channel 6 on page 1 with 4 per page gives 1.
        int channel_offset = (cur_page > 0 ? current_channel_number - (cur_page * cnt_channel_onepage) : current_channel_number) - 1;

        if (channel_offset < 0)
            channel_offset = 0;

        // Returns null until the view has been measured.
        if (imageView.getHeight() <= 0 || imageView.getWidth() <= 0 )
            return null;


        int layout_width = dst.right - dst.left;
        int layout_height = dst.bottom - dst.top;

        int scaleWidth;
        int scaleHeight;

        // 비트맵 이미지 비율 조정 알고리즘 항상돈다.
        double basewidth = (double)layout_width / (double)ratioCX[channel_offset];
        double base = (double)layout_height / (double)ratioCY[channel_offset];

        int minus_width = (column_size==1)?(layout_width/5):(layout_width/8);

        if (ratioCX[channel_offset] < layout_width && ratioCY[channel_offset] < layout_height) {
            scaleWidth = (int) (ratioCX[channel_offset] * base) - minus_width;
            scaleHeight = (int) (ratioCY[channel_offset] * base);

        } else if (ratioCX[channel_offset] < layout_width && ratioCY[channel_offset] > layout_height) {
            double baseheight = (double)layout_height / (double)ratioCY[channel_offset];
            scaleWidth = (int) (ratioCX[channel_offset] * baseheight) - minus_width;
            scaleHeight = (int) (ratioCY[channel_offset] * basewidth);

        } else if (ratioCX[channel_offset] > layout_width && ratioCY[channel_offset] < layout_height) {
            scaleWidth = (int) (ratioCX[channel_offset] * basewidth);
            scaleHeight = (int) (ratioCY[channel_offset] * basewidth);

        } else { // 둘다 더큰경우

            scaleWidth = (int) (ratioCX[channel_offset] * base) - minus_width;
            scaleHeight = (int) (ratioCY[channel_offset] * basewidth);
        }

        // 이미지가 센터에 오도록 생성
        int width_position = (layout_width - scaleWidth)/2;
        int height_position = (layout_height - scaleHeight)/2;

        Rect result = dst;
        if (result == null)
            result = new Rect();
        // The result is written into the Rect held in dst, so this.dst itself changes and the next
        // call measures from the reduced box. Example: dst 0,0,1080,608 at 16:9 with column_size 2
        // gives base 67.5, width 1080 - 135 = 945, height 608, and the result 67,0,1012,608.
        result.set(dst.left + width_position, dst.top + height_position, dst.left + width_position + scaleWidth, dst.top + height_position + scaleHeight);

        return result;
    }

    /**
     * 프레임 수신 지연 시 이미지를 덮기 위한 로딩 화면으로 이미지 교체
     * @param currTime 현재 시간
     */
    private void seekTimeClearCheck(long currTime) {
        try {
            // Stale frames are replaced only in play_mode 34 and 41.
            if (play_mode == 34
                    || play_mode == 41) {
                if(single_channel != 1){
                    for (int i = 0; i < cnt_channel_onepage; i++) {
                        if (seek_compare_ch_lasttime[i] != 0) {
                            // A channel is stale once no frame has come for three seconds times
                            // the speed factor, e.g. 6000 ms at speed 2. A last time of 0 skips
                            // the channel.
                            if ((Math.abs(currTime - seek_compare_ch_lasttime[i])) >= (Math.abs(speed[playspeed]) * 3000)) {
                                Bitmap cleaning_image = l2oading;

                                // Stale grid cells show the loading image in place of their last
                                // frame.
                                gia.myImage[i] = cleaning_image;
                            }
                        }
                    }
                }else{
                    // The single view compares against the last frame time and replaces it only
                    // when an image has been shown.
                    if((Math.abs(currTime - img_time)) >= (Math.abs(speed[playspeed]) * 3000)) {
                        if(image != null){
                            clearImageView();
                            displayServiceChannel(l2oading,false,parm.channelNum, g_ui_current_time, 0,true);
                        }
                    }
                }
            }

        }catch(NullPointerException n){
            n.printStackTrace();
        }catch(IndexOutOfBoundsException i){
            i.printStackTrace();
        }catch(RuntimeException r){
            r.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
