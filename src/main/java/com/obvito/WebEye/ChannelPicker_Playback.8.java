package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
    int cur_page = 0, cnt_channel_onepage = 0;
    static int column_size = 2;
    private Bitmap image;
    ChannelPicker_Playback mypoint = this;
    private int single_channel = 0;
    private int[] cannotUseFlag = null;
    int cnt_channel;
    private boolean bStreamChanged = false;
    private int current_channel_number;

    private double display_width;
    private double display_height;
    Rect dst;
    private boolean is_zoomed;
    private boolean bIsFling;

    boolean bClearView;

    private long g_ui_current_time;

    TextView currentTimeTextView;

    private boolean bOsd;

    private Handler handler;
    private boolean bUseTextureView, bUseHWDecode;

    public String str_message;
    private long img_time;
    private long[] seek_compare_ch_lasttime;

    private void timeLineWithTextUpdate(long current_time, long current_timezone, boolean current_dstnow) {
        long seek_current_time = img_time / 1000;
        long mView_time = current_time / 1000;
        if (g_ui_current_time <= 0)
            g_ui_current_time = current_time;

        if (playspeed == 0) {
            if (seek_current_time < mView_time) {
                // The runnable reads g_ui_current_time when it runs on the UI thread, not when it
                // is posted. It can therefore show a value assigned further down in this method.
                runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                    }
                }));
                img_time = current_time;
            }
        }

        if (play_mode == 35 || play_mode == 42) {
            if (MonCtrl.mPlayMode == 2) {
                if (seek_current_time > mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    img_time = current_time;
                }
            } else if (MonCtrl.mPlayMode == 3) {
                if (seek_current_time < mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    img_time = current_time;
                }
            }

        } else {
            // The jump threshold scales with the playback speed: Math.abs(speed[playspeed]) * 3000
            // ms. For example, a speed entry of 4 lets the frame time drift up to 12,000 ms from
            // the shown clock before the clock is reset to it.
            if (Math.abs(current_time - g_ui_current_time) > (Math.abs(speed[playspeed]) * 3000)) {
                runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                    }
                }));
                g_ui_current_time = current_time;
                img_time = current_time;
            }

            // Below speed index 7, the clock is reset only when the shown second is ahead of the
            // frame's second. From index 7 upward, it is reset only when the shown second is
            // behind.
            if (playspeed < 7) {
                if (g_ui_current_time / 1000 > mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    g_ui_current_time = current_time;
                    img_time = current_time;
                }
            } else {
                if (g_ui_current_time / 1000 < mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    g_ui_current_time = current_time;
                    img_time = current_time;
                }
            }
        }


        // Whatever the branches above stored, img_time ends up equal to the UI clock.
        img_time = g_ui_current_time;

        // A seek_start_time of 0 means no time window is set, so the range is never moved.
        // seek_range is in seconds and is scaled to ms. For example, 3600 gives a window from
        // seek_start_time to seek_start_time + 3,600,000 ms.
        if (seek_start_time != 0) {
            if (bCarendarChange) {
                // After a calendar pick, the window is not moved until playback reaches within
                // 1000 ms of the picked time. Frames from before the jump therefore cannot push
                // the range back.
                if (Math.abs(gCarendarChangeTime - g_ui_current_time) <= 1000) {
                    bCarendarChange = false;

                    seek_start_time = gCarendarChangeTime;

                    if (g_ui_current_time > seek_start_time + (seek_range * 1000))
                        changeNextTimeRange();
                    else if (g_ui_current_time < seek_start_time)
                        changePrevTimeRange();
                }
            } else {
                if (g_ui_current_time > seek_start_time + (seek_range * 1000))
                    changeNextTimeRange();
                else if (g_ui_current_time < seek_start_time)
                    changePrevTimeRange();
            }
        }

        timezone = current_timezone;
        isDstnow = current_dstnow;

        int currentTimeValue = setSeekbarTimeValue();
        // The first value is only recorded. The bar moves only when the value changes afterwards,
        // and not while currentTimeTextView is visible.
        if (prevTimeValue != 0 && prevTimeValue != currentTimeValue) {
            mySeekbar.post(new Runnable() {
                public void run() {
                    if (!currentTimeTextView.isShown()) {
                        mySeekbar.setProgress(currentTimeValue);
                    }
                }
            });
            prevTimeValue = currentTimeValue;
        } else {
            prevTimeValue = currentTimeValue;
        }
    }

    @Override
    public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
        // This starts playback 120 seconds before the current wall-clock second, keeping the ms
        // part of the clock in mplayTime.
        MonCtrl.playTime = (int) (System.currentTimeMillis() / 1000) - (60 * 2);
        MonCtrl.mplayTime = (int) (System.currentTimeMillis() % 1000);
        MonCtrl.mPlayMode = 0;
    }

    @Override
    public void displayImage(int state_info, long current_time, int mSecond) {
        try {
            if (bClearView) {
                bClearView = false;
            }

            // current_time is in seconds and mSecond in ms. For example, 1,700,000,000 s and 250
            // ms give 1,700,000,000,250 ms.
            long msec = current_time * 1000L + (long) mSecond;
            seekTimeClearCheck(msec);
            Message msg = handler.obtainMessage();
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date curDate = new Date(current_time);
            str_message = simpleFormat.format(curDate);

            // A state_info of 0 leaves img_time as it was. States 1 and 2 take this frame's time.
            if (state_info != 0) {
                img_time = msec;
            }

            switch (state_info) {
                case 0:
                    msg.arg1 = 10;
                    break;
                case 1:
                    // Modes 34 and 41 switch to 35 and 42 here. The position and mPlayMode are set
                    // and the queue is cleared before the new request is sent. This way the
                    // request starts from this frame's time and no queued frames from the old mode
                    // are shown.
                    if (play_mode == 34) {
                        play_mode = 35;

                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(30);

                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);

                    } else if (play_mode == 41) {
                        play_mode = 42;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(40);

                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }

                    msg.arg1 = 8;
                    break;
                case 2:
                    if (play_mode == 34) {
                        play_mode = 35;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(30);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    } else if (play_mode == 41) {
                        play_mode = 42;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(40);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }

                    msg.arg1 = 9;
                    break;
            }

            handler.sendMessage(msg);

        } catch (Exception exp) {
            WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
        }
    }

    @Override
    public void displayImage(Bitmap my_image, boolean isPassword, int nNumber,
                             long current_time) {
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();
            if (isPassword && nNumber == parm.channelNum) {
                if (my_image == null) {
                    msg.arg1 = 3;
                } else {
                    // Frames wider than twice their height get their height doubled. For example,
                    // 704x240 becomes 704x480.
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        } else {
                            // The old bitmap is recycled while holding its own monitor. Code that
                            // locks the same bitmap therefore cannot draw it mid-recycle.
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        }

                        msg.arg1 = 1;
                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;

                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(my_image);
                        }

                        msg.arg1 = 1;
                    }
                }
            }
            // Bitmap.createBitmap(Bitmap) can return the source itself. If so, the cached image is
            // replaced by a copy so it does not share the caller's bitmap.
            if (my_image != null && image.equals(my_image))
                image = my_image.copy(Bitmap.Config.RGB_565, true);

            handler.sendMessage(msg);
        } catch (Exception exp) {
            WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
        }

        img_time = current_time;
    }

    @Override
    public void displayImage(Bitmap my_image, boolean isPassword, int nNumber,
                             long current_time, long timezone, boolean dstnow, byte[] data) {
        if (bIsFling) {
            bIsFling = false;
        }
        if (bStreamChanged) {
            bStreamChanged = false;
        }

        // In single-channel mode the clock is updated first, so the frame is drawn with
        // g_ui_current_time. The AI overlay is shown only when isPassword is set.
        if (single_channel == 1) {
            timeLineWithTextUpdate(current_time, timezone, dstnow);
            displayServiceChannel(my_image, isPassword, nNumber, g_ui_current_time, timezone, dstnow);
            if (isPassword) {
                aiBindingBoxView.setVisibility(View.VISIBLE);
                setAiData(data);
            } else {
                aiBindingBoxView.setVisibility(View.INVISIBLE);
                setAiClose();
            }

            return;
        }

        int nNumberConv;

        // This maps the 1-based channel number to a cell on the current page. With HW decode and 4
        // cells per page, channel 6 maps to (6-1)%4 = 1. With software decode on page 1, it maps
        // to 6-4-1 = 1. Channels on other pages fall outside 0..3 and are rejected below.
        if (bUseHWDecode == true) {
            nNumberConv = (nNumber - 1) % cnt_channel_onepage;
        } else {
            nNumberConv = nNumber - (cur_page * cnt_channel_onepage) - 1;
        }

        if (bUseTextureView) {
            int visibility = !isPassword ? View.INVISIBLE : View.VISIBLE;
            timeLineWithTextUpdate(current_time, timezone, dstnow);
            // what=19 carries the unconverted channel number in arg1 and the cell visibility in
            // arg2. The image itself is not cached on this path.
            Message msg = Message.obtain(handler, 19, nNumber, visibility);
            handler.sendMessage(msg);
            return;
        }

        // refresh_count wraps back to 0 once it reaches 5.
        if (refresh_count >= 5)
            refresh_count = 0;

        if ((nNumberConv >= 0) && (nNumberConv < cnt_channel_onepage)) {
            seekTimeClearCheck(g_ui_current_time);

            try {
                Message msg = handler.obtainMessage();
                if (my_image == null) {
                    if (gia.myImage[nNumberConv] != null) {
                        synchronized (gia.myImage[nNumberConv]) {
                            gia.myImage[nNumberConv] = null;

                            if (isPassword)
                                if (nVideoout == 1) {
                                    Bitmap novideo_Bitmap = novideo_text;
                                    // The no-video bitmap is shrunk by the column count. For
                                    // example, 640x480 with 2 columns becomes 320x240.
                                    Bitmap resized = Bitmap.createScaledBitmap(novideo_Bitmap, novideo_Bitmap.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                    gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                                } else
                                    gia.myImage[nNumberConv] = novideo_text;
                            else
                                gia.myImage[nNumberConv] = null;
                        }
                    } else {
                        if (isPassword)
                            if (nVideoout == 1) {
                                Bitmap novideo_Bitmap = novideo_text;
                                Bitmap resized = Bitmap.createScaledBitmap(novideo_Bitmap, novideo_Bitmap.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                            } else
                                gia.myImage[nNumberConv] = novideo_text;
                        else
                            gia.myImage[nNumberConv] = null;
                    }
                } else {
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (gia.myImage[nNumberConv] == null)
                            gia.myImage[nNumberConv] = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        else {
                            synchronized (gia.myImage[nNumberConv]) {
                                gia.myImage[nNumberConv] = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                            }
                        }
                    } else {
                        if (gia.myImage[nNumberConv] != null) {
                            synchronized (gia.myImage[nNumberConv]) {
                                if (nVideoout == 1) {
                                    Bitmap resized = scalebitmap(my_image, gia.myViewItem[nNumberConv], nNumberConv);
                                    gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                                } else if (((float) my_image.getWidth() / (float) my_image.getHeight()) < 1.7f && cnt_channel > 1) {
                                    int w = gia.myViewItem[nNumberConv].getWidth();
                                    int h = gia.myViewItem[nNumberConv].getHeight();

                                    // A cell that is not laid out yet reports a size of 0. In that
                                    // case, the frame keeps its own size.
                                    if ((w <= 0) || (h <= 0)) {
                                        w = my_image.getWidth();
                                        h = my_image.getHeight();
                                    }

                                    Bitmap resized = Bitmap.createScaledBitmap(my_image, w, h, false);
                                    gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                                    resized.recycle();

                                    resized = null;
                                } else
                                    gia.myImage[nNumberConv] = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            gia.myImage[nNumberConv] = Bitmap.createBitmap(my_image);
                        }
                    }
                }

                // This records the time of the last frame received for each cell.
                seek_compare_ch_lasttime[nNumberConv] = current_time;

                if ((nNumberConv >= 0) && (Utility.aryChname[nNumberConv] != null) && (Utility.aryChname.length >= nNumberConv)) {
                    // Returning here skips both the handler message and the timeline update below.
                    if (gia.myChannelName[nNumberConv] == null)
                        return;

                    // With OSD off the name is blanked. An empty stored name falls back to the
                    // Channel_ string plus the 1-based number.
                    if (bOsd) {
                        gia.myChannelName[nNumberConv] = Utility.aryChname[nNumberConv].toString();

                        if (gia.myChannelName[nNumberConv].equals("")) {
                            gia.myChannelName[nNumberConv] = mypoint.getString(R.string.Channel_) + nNumber;
                        }
                    } else {
                        gia.myChannelName[nNumberConv] = "";
                    }
                }
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (RuntimeException exp) {
                exp.printStackTrace();
            } catch (Exception exp2) {
                exp2.printStackTrace();
            }

            timeLineWithTextUpdate(current_time, timezone, dstnow);
        } else {
            Log.e("WebEye_ActChannelPicker_PB", "!!!!!!!!!!Display Image : Channel Picker PB" + nNumber + " error =====");
        }
    }

    private void displayServiceChannel(
            Bitmap my_image,
            boolean isPassword,
            int nNumber,
            long current_time,
            long timezone,
            boolean dstnow) {
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();
            // Only frames for current_channel_number are taken. Others send an empty message.
            if (nNumber == current_channel_number) {
                if (my_image == null) {
                    msg.what = 3;
                    msg.arg1 = nNumber;
                    if (!isPassword) {
                        // A missing frame without isPassword marks the channel as unusable. The
                        // index is nNumber - 1 because channel numbers start at 1.
                        if (single_channel == 1 || Controller.current_channel_count == 1) {
                            cannotUseFlag[nNumber - 1] = 1;
                        }
                    }
                } else {
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                            }
                        }
                        msg.what = 1;
                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(my_image);
                        }
                        msg.what = 1;
                    }
                }
            }
            if (my_image != null && image.equals(my_image))
                image = my_image.copy(Bitmap.Config.RGB_565, true);

            handler.sendMessage(msg);
        } catch (Exception exp) {
            Log.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
        }

        img_time = current_time;

        // Unlike timeLineWithTextUpdate, this compares the passed time directly, with no
        // calendar-change wait.
        if (seek_start_time != 0) {
            if (current_time > seek_start_time + (seek_range * 1000))
                changeNextTimeRange();
            else if (current_time < seek_start_time)
                changePrevTimeRange();
        }

        this.timezone = timezone;
        isDstnow = dstnow;
    }

    @Override
    public void displayImage(Bitmap my_image, boolean isPassword, int nNumber) {
        int nNumberConv = 0;
        // The cell index is computed only for the WG_KPS package. Otherwise it stays 0 and is not
        // used.
        if (Utility.this_pkname.equals("WG_KPS")) {
            if (bUseHWDecode == true) {
                nNumberConv = (nNumber - 1) % cnt_channel_onepage;
            } else {
                nNumberConv = nNumber - (cur_page * cnt_channel_onepage) - 1;
            }
        }

        if (single_channel == 1) {
            if (bClearView) {
                bClearView = false;
                clearImageView();
                return;
            }

            try {
                Message msg = handler.obtainMessage();
                if (my_image == null) {
                    msg.arg1 = 3;
                } else {
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                            }
                        }

                        msg.arg1 = 1;
                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(my_image);
                        }

                        msg.arg1 = 1;
                    }
                }
                if (my_image != null && image.equals(my_image))
                    image = my_image.copy(Bitmap.Config.RGB_565, true);

                handler.sendMessage(msg);
            } catch (Exception exp) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
            }
        } else {
            // In grid mode, this redraws the grid instead of caching a frame.
            bClearView = false;

            if (Utility.this_pkname.equals("WG_KPS"))
                gia.myImage[nNumberConv] = novideo_text;
            gia.notifyDataSetChanged();
        }
    }

    private byte[] displayAiData;
    private boolean bUseAi = false;

    private void setAiData(byte[] data) {
        try {
            // Null data clears the stored overlay data.
            if (data != null) {
                if (displayAiData != null) {
                    displayAiData = null;
                }
                displayAiData = new byte[data.length];
                displayAiData = data;
            } else {
                displayAiData = null;
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private AiOverlayDetect aiBindingBoxView;

    private void setAiDataDraw(byte[] data) {
        try {
            // Boxes are drawn only for a single channel with software decoding. They are closed
            // when zoomed or when the speed index is not 7.
            if (bUseHWDecode || single_channel != 1) {
                bUseAi = false;
                setAiClose();
                return;
            }
            if (data != null) {
                if (aiBindingBoxView.bAiBindingShow && aiBindingBoxView != null) {
                    if (is_zoomed) {
                        setAiClose();
                        return;
                    }
                    if (playspeed != 7) {
                        setAiClose();
                        return;
                    }
                    // If the view is not ready to draw, this returns without closing the overlay
                    // and leaves bUseAi as it is.
                    if (!aiBindingBoxView.bDrawImage) {
                        return;
                    }
                    if (aiBindingBoxView.data != null) {
                        aiBindingBoxView.data = null;
                    }
                    aiBindingBoxView.data = new byte[data.length];
                    aiBindingBoxView.data = data;

                    // A null dst is passed on when no destination rect has been set yet.
                    if (dst == null) {
                        aiBindingBoxView.recvInformation(null, display_width, display_height);
                    } else {
                        aiBindingBoxView.recvInformation(dst, display_width, display_height);
                    }

                } else {
                    setAiClose();
                }
                bUseAi = true;
            } else {
                bUseAi = false;
                setAiClose();
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private QuickAction menuAI;

    private void setAiClose() {
        // Closing happens only in single-channel mode. It runs on the UI thread because it touches
        // views and the menu.
        if (aiBindingBoxView != null && !aiBindingBoxView.bClose) {
            if (single_channel == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        aiBindingBoxView.close();
                        closeAiMenu();
                    }
                });
            }
        }
    }

    private void closeAiMenu() {
        if (menuAI != null) {
            if (menuAI.IsShow()) {
                menuAI.close();
            }
        }
    }

    /**
     * This is static, so the setting is shared by all instances of this activity.
     */
    private static int nVideoout = 0;
    public static int refresh_count;
    private Bitmap novideo_text;
    private int[] speed;
    private boolean bCarendarChange;
    private long gCarendarChangeTime;

    SeekBar mySeekbar;
    MyGridItemAdapter gia;

    JWebEyeParm parm;

    int playspeed;
    private PlaybackNetCtrl MonCtrl;
    private long timezone;
    private boolean isDstnow;
    int play_mode;

    private long seek_start_time;
    private long seek_range;

    private int prevTimeValue;

}
