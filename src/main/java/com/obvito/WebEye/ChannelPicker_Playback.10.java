package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
        SurfaceHolder.Callback, LifecycleEventObserver {
    private PlaybackNetCtrl MonCtrl;
    int cur_page = 0;
    int cnt_channel_onepage = 0;
    private Button btnstream;
    private int single_channel = 0;
    private boolean bStreamChanged = false;
    private int[] speed;
    public JWebEyeParm[] eachParm;
    MyGridItemAdapter gia;
    String mDivisionText;
    JWebEyeParm parm;
    boolean isAudioOn;

    private void setStreamBtnTxt() {
        btnstream = (Button) findViewById(R.id.btnstream);
        // With single_channel 1, this is the one-channel view; any other value hides the stream
        // button.
        if (single_channel == 1) {
            // Without a second stream, the button is fixed to the high label, disabled and greyed.
            if (!hasSecondStream) {
                btnstream.setText(R.string.Stream_high);
                btnstream.setEnabled(false);
                btnstream.setTextColor(Color.parseColor("#828282"));
            } else {
                btnstream.setEnabled(true);
                btnstream.setTextColor(Color.parseColor("#FFFFFF"));
                if (currentStream == 1)
                    btnstream.setText(R.string.Stream_low);
                else
                    btnstream.setText(R.string.Stream_high);
            }
        } else {
            btnstream.setVisibility(View.GONE);
        }
    }

    private void streamChange(int stream_info, boolean b) {

        int targetStream = 0;

        Log.d("WebEye_ActChannelPicker_PB", "streamChange [" + stream_info + "]");

        bStreamChanged = true;

        if (stream_info >= 0) {
            try {
                currentStream = stream_info;
                if (currentStream == -1)
                    return;

                if (single_channel == 1) {
                    targetStream = currentStream;
                } else {
                    // Multi-channel layouts always run on stream 1, whatever stream_info asked
                    // for.
                    targetStream = 1;
                    currentStream = 1;
                }

                // The service stays stopped while the layout rects and stream info are replaced.
                // startService then starts from the updated parm.
                MonCtrl.stopService();

                setStreamBtnTxt();

                if (single_channel == 1) {
                    setRectServiceChannel(parm);
                } else {
                    for (int i = 0; i < cnt_channel_onepage; i++) {
                        setRect(eachParm[i]);
                    }
                }

                // currentStream and MonCtrl.targetStream number the streams oppositely.
                // currentStream 1 sends targetStream 0 with playbackstream2; any other value sends
                // targetStream 1 with playbackstream1.
                if (currentStream == 1) {
                    MonCtrl.targetStream = 0;
                    parm.setStreamInfo(parm.playbackstream2);
                } else {
                    MonCtrl.targetStream = 1;
                    parm.setStreamInfo(parm.playbackstream1);
                }

                if (isAudioOn == true) {
                    stopAudio();
                    setAudioIcon(0);
                }
                MonCtrl.startService(parm, MonCtrl.mPlayMode);

                // dZoomInit reads src.width(), so zoom is re-armed only when a source rect exists.
                // Otherwise zoom gestures stay off.
                if (src != null)
                    dZoomInit();
                else
                    dZoom_useable = false;

            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
            }
        }
    }

    private Bitmap image;
    public boolean hasSecondStream;
    public int currentStream;
    private double display_height;
    private float startX;
    private float startY;
    private Bitmap zoomed_image;
    Display display;
    Rect src;
    Rect dst;
    private double img_x;
    private double img_y;
    private double img_width;
    private double img_height;
    private double display_width;
    private boolean dZoom_useable;
    private boolean is_zoomed;
    private int dZoom_mode;
    private int dZoom_fling;
    private boolean bDraw;
    private long startMSec;
    private int PTZmode;
    private boolean swipe_YN;
    private int current_channel_number;
    int cnt_channel;
    private long g_ui_current_time;

    /**
     * This resets zoom to the whole source frame at the origin. src must be set, since its size is
     * read right after setRectServiceChannel.
     */
    public void dZoomInit() {
        Log.d("WebEye_ActChannelPicker_PB", "dZoomInit()");
        img_x = 0;
        img_y = 0;
        setRectServiceChannel(parm);
        img_width = src.width();
        img_height = src.height();

        display_width = display.getWidth();
        display_height = display.getHeight();
        dZoom_useable = true;
        is_zoomed = false;
        zoomed_image = null;
    }

    public void dZoom_onFling(MotionEvent event) {
        // Swipes change channel only while not zoomed in.
        if (dZoom_useable == false)
            return;

        if (!is_zoomed) {
            int fling_sens = 120;
            int speed_sens = 200;
            int y_move_sens = 250;
            float speed;
            // Distance is scaled by 1000 and divided by elapsed milliseconds, giving pixels per
            // second. For example, 150 px in 500 ms is 300 px/s, which is above speed_sens of 200.
            // This is float division, so a zero elapsed time gives infinity rather than an
            // exception.
            float dist = (event.getX() - startX) * 1000;
            float time = System.currentTimeMillis() - startMSec;

            try {
                speed = dist / time;
                // A swipe counts only when vertical drift is at most 250 px, horizontal travel
                // exceeds 120 px and speed exceeds 200 px/s.
                if (Math.abs(startY - event.getY()) <= y_move_sens) {
                    if (startX - event.getX() > fling_sens && Math.abs(speed) > speed_sens) {// Left drag
                        if (PTZmode == 3) {
                            parm.channelNum++;
                            if (parm.channelNum > cnt_channel)
                                parm.channelNum = 1;

                            if (isAudioOn == true) {
                                stopAudio();
                                setAudioIcon(0);
                                Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
                            }

                            // With win_dvr 2, disabled channels are skipped upward. If no channel
                            // up to cnt_channel is enabled, the increment is undone and the swipe
                            // is dropped without wrapping.
                            if (parm.win_dvr == 2) {
                                int tmp_ch = parm.channelNum;
                                while (ChannelEnable(tmp_ch) != true) {
                                    tmp_ch++;
                                    if (tmp_ch > cnt_channel) {
                                        parm.channelNum--;
                                        dZoom_fling = 20;
                                        return;
                                    }
                                }
                                parm.channelNum = tmp_ch;
                            }

                            // cntDisplayChannel is the 1-based slot on the current page, and the
                            // channel is kept inside that page. With 4 channels per page on page 1
                            // (channels 5-8), channel 7 gives slot 3. Channel 9 is past 8, so it
                            // gives slot 1 and channel 5.
                            int cntDisplayChannel = 0;
                            if (single_channel == 1) {
                                // Wrapping to channel 1 while on a later page returns to the first
                                // channel of that page.
                                if (cur_page > 0 && 1 == parm.channelNum) {
                                    cntDisplayChannel = 1;
                                    parm.channelNum = cur_page * cnt_channel_onepage + 1;
                                } else if ((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
                                    cntDisplayChannel = (parm.channelNum) - (cur_page + 1) * cnt_channel_onepage;
                                    parm.channelNum = cur_page * cnt_channel_onepage + 1;
                                } else {
                                    cntDisplayChannel = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
                                }
                                current_channel_number = parm.channelNum;
                                mDivisionText = String.format("CH %d", parm.channelNum);
                                swipe_YN = true;

                                // The WG_KPS package passes no preview bitmap. Other packages pass
                                // the page image at the slot index.
                                if (Utility.this_pkname.equals("WG_KPS"))
                                    displayServiceChannel(null, true, current_channel_number, 0, 0, false);
                                else
                                    displayServiceChannel(gia.myImage[cntDisplayChannel - 1], true, current_channel_number, 0, 0, false);

                                startSingleChannel(parm.channelNum);
                                Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling");
                            }
                            closeStreamMenu();

                            // 20 marks that a swipe was handled.
                            dZoom_fling = 20;
                        }

                    } else if (event.getX() - startX > fling_sens && Math.abs(speed) > speed_sens) {// right drag
                        if (PTZmode == 3) {
                            parm.channelNum--;
                            if (parm.channelNum <= 0)
                                parm.channelNum = cnt_channel;

                            if (isAudioOn == true) {
                                stopAudio();
                                setAudioIcon(0);
                                Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
                            }
                            // This is the same skip as the left swipe but downward. Running below
                            // 1 undoes the decrement and drops the swipe.
                            if (parm.win_dvr == 2) {
                                int tmp_ch = parm.channelNum;
                                while (ChannelEnable(tmp_ch) != true) {
                                    tmp_ch--;
                                    if (tmp_ch <= 0) {
                                        parm.channelNum++;
                                        dZoom_fling = 20;
                                        return;
                                    }
                                }
                                parm.channelNum = tmp_ch;
                            }

                            int cntDisplayChannel = 1;
                            if (single_channel == 1) {
                                // Wrapping from channel 1 to the last channel while on page 0
                                // lands on the last slot of page 0, which is channel
                                // cnt_channel_onepage.
                                if (cur_page == 0 && cnt_channel == parm.channelNum) {
                                    cntDisplayChannel = cnt_channel_onepage;
                                    parm.channelNum = cntDisplayChannel;
                                } else if (cur_page * cnt_channel_onepage + 1 > parm.channelNum) {
                                    cntDisplayChannel = cnt_channel_onepage;
                                    parm.channelNum = cur_page * cntDisplayChannel + cntDisplayChannel;
                                } else {
                                    cntDisplayChannel = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
                                }

                                current_channel_number = parm.channelNum;
                                mDivisionText = String.format("CH %d", parm.channelNum);
                                swipe_YN = true;

                                if (Utility.this_pkname.equals("WG_KPS"))
                                    displayServiceChannel(null, true, current_channel_number, 0, 0, false);
                                else
                                    displayServiceChannel(gia.myImage[cntDisplayChannel - 1], true, current_channel_number, 0, 0, false);

                                startSingleChannel(parm.channelNum);
                                Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling 2");
                            }
                            closeStreamMenu();
                            dZoom_fling = 20;
                        }
                    }

                    if (dZoom_fling == 21 || dZoom_fling == 22)
                        startAudio();
                }

            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "dZoom onFling Exception", e);
            }
        }
    }

    public void drawZoomMap(Canvas canvas) {
        try {

            if (dZoom_mode == 10)
                return;

            // The overview is inset from the top-left of dst by 1% of the display width.
            int gap = (int) (display_width/100);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            if( canvas == null ){return;}
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(153); // 60% of 255
            // The overview is a quarter-size copy of dst, and the whole src frame is drawn into it
            // at 60% alpha.
            Rect destImageCopy = new Rect(dst.left+gap, dst.top+gap, dst.width()/4 + dst.left+gap, dst.height()/4+dst.top+gap);
            canvas.drawBitmap(image, src, destImageCopy, paint);
            // setARGB overrides the earlier alpha, so the viewport outline is opaque red.
            paint.setARGB(255, 255, 0, 0);
            // The viewport is mapped from source pixels to overview pixels. With src 1920 wide and
            // dst 1080 wide, the overview is 270 wide, and img_x 960 lands 135 px from its left
            // edge.
            int i = (int)(destImageCopy.left + img_x * destImageCopy.width() / src.width()); // left
            int j = (int)(destImageCopy.top + img_y * destImageCopy.height() / src.height()); // top
            int k = (int)(img_width * dst.width()/ src.width() / 4);
            int l =  (int)(img_height * dst.height() / src.height() / 4);
            canvas.drawRect(new Rect(i, j, i+k, j+l), paint); // up_left
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onFrameStart() {
        if (bDraw == false)
            bDraw = true;

        // runOnUiThread only calls run() on the UI thread; the Thread wrapper is never started.
        this.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                setStreamBtnTxt();
            }
        }));
        if (single_channel == 1)
            mDivisionText = String.format("CH %d", parm.channelNum);
    }

    private QuickAction menuRange;

    private void initializeRangeMenu() {

        if (menuRange == null) {
            menuRange = new QuickAction(ChannelPicker_Playback.this, 1);
        }

        // Item ids 1 to 7 must match the cases in changeSeekRange. Each call appends all seven
        // items to the same menu.
        ActionItem nextItem = new ActionItem(1, "5m", null);
        menuRange.addActionItem(nextItem);
        ActionItem prevItem = new ActionItem(2, "10m", null);
        menuRange.addActionItem(prevItem);
        ActionItem editItem = new ActionItem(3, "30m", null);
        menuRange.addActionItem(editItem);
        ActionItem deleteItem = new ActionItem(4, "1h", null);
        menuRange.addActionItem(deleteItem);
        ActionItem edit = new ActionItem(5, "6h", null);
        menuRange.addActionItem(edit);
        ActionItem delete = new ActionItem(6, "12h", null);
        menuRange.addActionItem(delete);
        ActionItem day = new ActionItem(7, "24h", null);
        menuRange.addActionItem(day);
        menuRange.setOnActionItemClickListener(menuRange_Clicked);
    }

    private long seek_start_time;
    private long seek_range;
    private Button btnRange;
    SeekBar mySeekbar;
    private TextView textStart;
    private TextView textEnd;

    private QuickAction.OnActionItemClickListener menuRange_Clicked;

    /**
     * seek_range is in seconds and seek_start_time is in epoch milliseconds. With bApplyUI false,
     * only these two fields change.
     */
    private void changeSeekRange(final int actionId, final boolean bApplyUI) {
        String range_text = "";
        switch (actionId) {
            case 1:
                seek_range = 300;
                range_text = "5m";
                break;
            case 2:
                seek_range = 600;
                range_text = "10m";
                break;
            case 3:
                seek_range = 1800;
                range_text = "30m";
                break;
            case 4:
                seek_range = 3600;
                range_text = "1h";
                break;
            case 5:
                seek_range = 21600;
                range_text = "6h";
                break;
            case 6:
                seek_range = 43200;
                range_text = "12h";
                break;
            case 7:
                seek_range = 86400;
                range_text = "24h";
                break;
            default:
                seek_range = 0;
                break;
        }

        // Ranges below 24h are centred on the current time; for 1h the start is 1,800,000 ms
        // earlier. 24h stores 0, which the label and progress code treat as the whole day from
        // midnight. An unknown id below 7 gives a zero range starting at the current time.
        if (actionId < 7) {
            seek_start_time = g_ui_current_time - (seek_range * 1000 / 2);
        } else {
            seek_start_time = 0;
        }

        if (bApplyUI == false)
            return;

        mySeekbar.setMax((int) seek_range);
        mySeekbar.setProgress(setSeekbarTimeValue());
        btnRange.setText(range_text);
        setSeekRangeText();
    }

    private void changeNextTimeRange() {
        // This pages one whole range forward. Only the labels update, not the seekbar progress.
        seek_start_time += (seek_range * 1000);
        this.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                setSeekRangeText();
            }
        }));
    }

    private void changePrevTimeRange() {
        seek_start_time -= (seek_range * 1000);
        this.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                setSeekRangeText();
            }
        }));
    }

    private void setSeekRangeText() {
        int startHour = 0;
        int endHour = 0;
        int startMin = 0;
        int endMin = 0;
        int startSec = 0;
        int endSec = 0;

        // Start time 0 is the whole-day value set for the 24h range.
        if (seek_start_time == 0) {
            textStart.setText("00:00:00");
            textEnd.setText("23:59:59");
        } else {
            Date startTime = new Date(seek_start_time);
            // Only the local time of day is shown, so a range crossing midnight shows an end
            // before its start. For example, 1h from 23:30:00 reads 23:30:00 to 00:30:00.
            Date endTime = new Date(seek_start_time + (seek_range * 1000));
            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();

            calStart.setTime(startTime);
            calEnd.setTime(endTime);
            startHour = calStart.get(Calendar.HOUR_OF_DAY);
            endHour = calEnd.get(Calendar.HOUR_OF_DAY);
            startMin = calStart.get(Calendar.MINUTE);
            endMin = calEnd.get(Calendar.MINUTE);
            startSec = calStart.get(Calendar.SECOND);
            endSec = calEnd.get(Calendar.SECOND);
            textStart.setText(String.format("%02d:%02d:%02d", startHour, startMin, startSec));
            textEnd.setText(String.format("%02d:%02d:%02d", endHour, endMin, endSec));
        }

    }

    private int setSeekbarTimeValue() {
        int startHour = 0;
        int startMin = 0;
        int startSec = 0;
        int currHour = 0;
        int currMin = 0;
        int currSec = 0;
        int progressSecond = 0;

        Date currTime = new Date(g_ui_current_time);
        Calendar calCurrTime = Calendar.getInstance();
        calCurrTime.setTime(currTime);
        currHour = calCurrTime.get(Calendar.HOUR_OF_DAY);
        currMin = calCurrTime.get(Calendar.MINUTE);
        currSec = calCurrTime.get(Calendar.SECOND);

        // Progress is seconds since local midnight, less the start's seconds since midnight. At
        // 14:30:00 with a 1h range starting at 14:00:00, that is 52200 - 50400 = 1800, halfway on
        // a max of 3600.
        progressSecond = (currHour * 60 * 60) + (currMin * 60) + currSec;

        if (seek_start_time != 0) {
            Date startTime = new Date(seek_start_time);
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(startTime);

            startHour = calStart.get(Calendar.HOUR_OF_DAY);
            startMin = calStart.get(Calendar.MINUTE);
            startSec = calStart.get(Calendar.SECOND);

            progressSecond = progressSecond - ((startHour * 60 * 60) + (startMin * 60) + startSec);
        }

        // In modes 35 and 42, the time label is refreshed here as well.
        if (play_mode == 35 || play_mode == 42) {
            this.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    settimeText(String.valueOf(current_channel_number), img_time);
                }
            }));
        }

        return progressSecond;
    }

    int playspeed;
    private String str_speed;
    int play_mode;
    private int current_speed;
    private long img_time;

    public void btnBottom1(View v) {
        if (MonCtrl == null)
            return;

        MonCtrl.binit = false;
        // Modes 34 and 35 are the single-channel ones, and 41 and 42 the multi-channel ones.
        // btnBottom2 toggles 34 with 35 and 41 with 42.
        if (play_mode == 34 || play_mode == 41) {
            if (playspeed - 1 < 0) {
                playspeed = 0;
            } else {
                playspeed = playspeed - 1;
            }

            // The index is kept to 0..6, so pressing from any index of 7 or more jumps straight to
            // 6.
            if (playspeed >= 7) {
                playspeed = 6;
            }

            current_speed = speed[playspeed];
            str_speed = current_speed + "";

            // At speed -1, the queue is cleared before the request.
            if (current_speed == -1) {
                MonCtrl.clearQueue();
            }

            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            if (MonCtrl.isChannelPicker == true)
                MonCtrl.playTime = (int) (img_time / 1000);

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);

        } else if (play_mode == 35 || play_mode == 42) {

            MonCtrl.mPlayMode = 0;
            MonCtrl.preserveQueue(false);
            MonCtrl.clearQueue();

            // This steps back one second: playTime is the whole seconds of img_time less one, with
            // 900 ms as the sub-second part.
            MonCtrl.playTime = (int) (img_time / 1000) - 1;
            MonCtrl.mplayTime = 900;

            if (single_channel == 1)
                setLayout(30);
            else
                setLayout(40);

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
            Log.e("WebEye_ActChannelPicker_PB", "req backward one");

        }

    }

    public void btnBottom2(View v) {
        if (MonCtrl == null)
            return;

        if (play_mode == 34 || play_mode == 41) {
            MonCtrl.binit = false;
            MonCtrl.mPlayMode = 0;
            MonCtrl.playTime = 0;

            if (single_channel == 1) {
                play_mode = 35;
                setLayout(30);
            } else {
                play_mode = 42;
                setLayout(40);
            }

            MonCtrl.preserveQueue(false);
            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);

        } else if (play_mode == 35 || play_mode == 42) {
            MonCtrl.mPlayMode = 1;

            MonCtrl.binit = true;

            // If frames are already queued, playTime 0 is sent. Otherwise playback resumes at
            // img_time split into seconds and milliseconds; for example, 1,234,567 ms gives 1234
            // and 567.
            if (MonCtrl.image_decoder[0] != null && MonCtrl.image_decoder[0].QueueSize() > 0) {
                MonCtrl.playTime = 0;
            } else {
                MonCtrl.playTime = (int) (img_time / 1000);
                MonCtrl.mplayTime = (int) (img_time % 1000);
            }

            // Index 7 holds 1 in the table in btnBottom3.
            playspeed = 7;
            current_speed = speed[playspeed];
            str_speed = current_speed + "";

            if (single_channel == 1) {
                play_mode = 34;
                setLayout(30);
            } else {
                play_mode = 41;
                setLayout(40);
            }

            MonCtrl.preserveQueue(false);
            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);
        }
    }


    public void btnBottom3(View v) {
        if (MonCtrl == null)
            return;

        MonCtrl.binit = false;
        if (play_mode == 34 || play_mode == 41) {
            // This local table hides the speed field. Indices 0-6 are reverse speeds and 7-13
            // forward speeds.
            int[] speed = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};
            if (playspeed + 1 > 13) {
                playspeed = 13;
            } else {
                playspeed = playspeed + 1;
            }
            // The index is kept to 7..13, so pressing from a reverse speed jumps straight to 1.
            if (playspeed <= 6) {
                playspeed = 7;
            }
            current_speed = speed[playspeed];
            str_speed = current_speed + "";

            if (current_speed == 1)
                MonCtrl.clearQueue();

            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            if (MonCtrl.isChannelPicker == true)
                MonCtrl.playTime = (int) (img_time / 1000);

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);

        } else if (play_mode == 35 || play_mode == 42) {

            MonCtrl.preserveQueue(false);
            if (MonCtrl.image_decoder[0] != null && MonCtrl.image_decoder[0].QueueSize() > 0) {
                MonCtrl.mPlayMode = 0;
                MonCtrl.clearQueue();

                // This steps forward one second from img_time, at 0 ms. The queue is cleared only
                // when the decoder holds frames.
                MonCtrl.playTime = (int) (img_time / 1000) + 1;
                MonCtrl.mplayTime = 0;

                MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
            } else {
                MonCtrl.mPlayMode = 0;
                MonCtrl.playTime = (int) (img_time / 1000) + 1;
                MonCtrl.mplayTime = 0;

                MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
            }
        }


        // This runs in every play_mode, including ones that match neither branch.
        if (single_channel == 1)
            setLayout(30);
        else
            setLayout(40);
    }

}
