package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;
import java.util.Date;

/**
 * Playback screen for one recorded stream. It shows frames through a SurfaceView when
 * use_hw_decoder is non-zero and through a ZoomableTextureView otherwise. It seeks by time of day
 * with a SeekBar and switches between bar states through setLayout.
 */
public class ActPlayback extends Activity implements
        SurfaceHolder.Callback,
        PlaybackInterface,
        DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener,
        LifecycleEventObserver {

    /**
     * Owns the playback connection: requested time, play mode, frame and audio queues.
     */
    private PlaybackNetCtrl MonCtrl;
    private AiOverlayDetect aiBindingBoxView;
    private Button btnAi;
    private Button btnRange;
    private ImageButton btnRotation;
    private ImageButton btndivision;
    private Button btnstream;
    TextView divText;
    private QuickAction menuRange;
    private TextView myTV;
    private TextView textEnd;
    private TextView textStart;
    TextView timeText;

    private int use_hw_decoder = 0;
    SurfaceView imageView1;
    SurfaceHolder holder1;

    private int cnt_channel = 0;
    private int channel_picker = 0;

    /**
     * Outer-instance reference for use inside the anonymous listeners.
     */
    private ActPlayback mypoint = this;
    private JWebEyeParm parm = null;

    public boolean hasSecondStream = false;
    public int currentStream = 0;

    /**
     * Times here are epoch milliseconds. seek_start_time of 0 means no range start is set, and the
     * SeekBar then counts seconds from midnight.
     */
    private long img_time = 0L;
    private long seek_start_time = 0L;
    private long seek_range = 0L;

    /**
     * Only 34 and 35 are acted on. setLayout and the seek handler choose the buttons and the
     * mPlayMode value from it.
     */
    int play_mode = 35;
    private int playTime = 0;

    private LinearLayout ChannelPickerHeader2 = null;
    private LinearLayout stream_btn_layout = null;
    private LinearLayout singleTitleBar = null;
    private LinearLayout stream_cancel_layout = null;
    private LinearLayout singleBottomBar = null;

    private Button[] encTypeBtn = new Button[3];
    private boolean bRotationClick = false;

    private ImageButton btn1, btn2, btn3, btn4, btn5, btn6;

    SeekBar mySeekbar = null;
    TextView currentTimeTextView = null;

    private FrameLayout videoLayout1 = null;
    ZoomableTextureView textureView1 = null;
    private boolean bLandscape = false;
    boolean bClearView = false;

    String mDivText = "";
    String mTimeText = "";

    private LinearLayout aiScroll_layout = null;
    private ImageView aiLeft_arrow = null;
    private ImageView aiRight_arrow = null;
    private AiOverlayScroll aiOverlay_scroll = null;
    private int maxScrollX = 0;

    boolean isAudioOn = false;

    /**
     * Filled in by onProgressChanged while the thumb moves and read by onStopTrackingTouch, so a
     * seek uses the last dragged position.
     */
    int targetHour = 0;
    int targetMinute = 0;
    int targetSecond = 0;

    /**
     * With the hardware decoder this only returns to bar state 30. Otherwise the user gets a
     * not-available message and the layout is left unchanged.
     */
    public void btnEncType3(View view) {
        if (use_hw_decoder != 0) {
            btnStreamCancel(null);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
            builder.show();
        }
    }

    public void btnStreamCancel(View view) {
        setLayout(30);
    }

    /**
     * streamNum 0 selects playbackstream1, and every other value selects playbackstream2.
     */
    public void setStreamInfo(int streamNum) {
        if (streamNum == 0) {
            streamChange(parm.playbackstream1, 0);
        } else {
            streamChange(parm.playbackstream2, 0);
        }
    }

    /**
     * Without a second stream the button is fixed to the high label and disabled, so the stream
     * can't be switched.
     */
    private void setStreamBtnTxt() {
        Button btn_stream = (Button) findViewById(R.id.btnstream);
        encTypeBtn[0].setText(R.string.Stream_high);
        encTypeBtn[1].setText(R.string.Stream_low);
        if (!hasSecondStream) {
            btn_stream.setText(R.string.Stream_high);
            btn_stream.setEnabled(false);
        } else {
            btn_stream.setEnabled(true);
            if (currentStream == 1) {
                btn_stream.setText(R.string.Stream_low);
            } else {
                btn_stream.setText(R.string.Stream_high);
            }
        }
    }

    /**
     * SeekBar progress in seconds. It is img_time's time of day, minus seek_start_time's time of
     * day when a start is set. For example, 10:30:15 gives 37815 and a start of 10:00:00 gives
     * 36000, so progress is 1815. Only hours, minutes and seconds are compared, and the dates are
     * ignored.
     */
    private int setSeekbarTimeValue() {
        int progress_value = 0;

        Date tmp_date = new Date(img_time);
        Calendar tmp_cal = Calendar.getInstance();
        tmp_cal.setTime(tmp_date);

        progress_value = 60 * 60 * tmp_cal.get(Calendar.HOUR_OF_DAY) + tmp_cal.get(Calendar.MINUTE) * 60 + tmp_cal.get(Calendar.SECOND);

        if (seek_start_time != 0) {
            Date start_date = new Date(seek_start_time);
            Calendar start_cal = Calendar.getInstance();
            start_cal.setTime(start_date);

            int start_progress = 60 * 60 * start_cal.get(Calendar.HOUR_OF_DAY) + start_cal.get(Calendar.MINUTE) * 60 + start_cal.get(Calendar.SECOND);

            progress_value -= start_progress;
        }

        return progress_value;
    }

    /**
     * The null checks cover calls made before screen 3 has been inflated and these buttons looked
     * up.
     */
    private void enablePlayButtons(boolean bEnable) {
        if (btn1 != null)
            btn1.setEnabled(bEnable);
        if (btn2 != null)
            btn2.setEnabled(bEnable);
        if (btn3 != null)
            btn3.setEnabled(bEnable);
        if (btn4 != null)
            btn4.setEnabled(bEnable);
        if (btn5 != null)
            btn5.setEnabled(bEnable);
        if (btn6 != null)
            btn6.setEnabled(bEnable);
    }

    private int layout_mode = -1;

    // The tens digit of a layout mode selects the screen; the full mode selects the bar state.
    private boolean setLayout(int layout_type) {
        if (layout_mode / 10 != layout_type / 10) {
            switch (layout_type / 10) {
                case 3:
                    setContentView(R.layout.single_monitor_playback);
                    stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
                    singleTitleBar = (LinearLayout) findViewById(R.id.single_title_layout);
                    stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
                    singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
                    btndivision = (ImageButton) findViewById(R.id.btndivision);
                    btnstream = (Button) findViewById(R.id.btnstream);
                    btnRange = (Button) findViewById(R.id.btnRange);
                    btnRotation = (ImageButton) findViewById(R.id.btnRotation);
                    textStart = (TextView) findViewById(R.id.textView1);
                    textEnd = (TextView) findViewById(R.id.textView2);

                    btnRotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before the request so the orientation handling can tell a user
                            // rotation from a sensor one.
                            bRotationClick = true;
                            requestOrientationChange();
                        }
                    });

                    btnRange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!menuRange.IsShow())
                                menuRange.show(v);
                            else
                                menuRange.close();
                        }
                    });

                    encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
                    encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
                    encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
                    // The third encoding button is always hidden on this screen.
                    encTypeBtn[2].setVisibility(View.GONE);

                    currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
                    currentTimeTextView.setVisibility(View.GONE);

                    mySeekbar = (SeekBar) findViewById(R.id.seekBar1);

                    // Progress units are seconds, matching setSeekbarTimeValue.
                    mySeekbar.setMax((int) seek_range);
                    mySeekbar.setProgress(setSeekbarTimeValue());

                    setSeekRangeText();

                    mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        int current_speed = 7;
                        @Override
                        public void onStopTrackingTouch(SeekBar seekbar) {
                            currentTimeTextView.setVisibility(View.GONE);

                            // Keeps img_time's date and replaces only the time of day with the
                            // dragged target.
                            Date cur_date = new Date(img_time);
                            Calendar cur_cal = Calendar.getInstance();
                            cur_cal.setTime(cur_date);
                            cur_cal.set(Calendar.HOUR_OF_DAY, targetHour);
                            cur_cal.set(Calendar.MINUTE, targetMinute);
                            cur_cal.set(Calendar.SECOND, targetSecond);
                            long modified_img_time = cur_cal.getTimeInMillis();

                            // Targets within the last second or in the future are dropped.
                            // img_time then stays unchanged, and the progress reset below moves
                            // the thumb back.
                            if (modified_img_time < System.currentTimeMillis() - 1000)
                                img_time = modified_img_time;

                            Log.v("WebEye_ActPlayback", "onTime[" + img_time + "]");
                            // Splits milliseconds into whole seconds and the remainder, e.g.
                            // 1700000000123 gives playTime 1700000000 and mplayTime 123.
                            MonCtrl.playTime = (int) (img_time / 1000l);
                            MonCtrl.mplayTime = (int) (img_time % 1000l);
                            // Maps play_mode 34 to mPlayMode 1 and 35 to 0. Any other mode keeps
                            // the previous mPlayMode.
                            if (play_mode == 34)
                                MonCtrl.mPlayMode = 1;
                            else if (play_mode == 35)
                                MonCtrl.mPlayMode = 0;

                            if (!isAudioOn) {
                                MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                            } else {
                                // Audio still queued from the old position is dropped before the
                                // new request, so it doesn't play over the new video.
                                MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                                MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
                            }

                            mySeekbar.setProgress(setSeekbarTimeValue());

                            // Frames buffered from the old position are discarded. In mode 34 the
                            // queue preservation is turned off first, and the view is cleared
                            // later through bClearView. In mode 35 the surface in use is cleared
                            // right away.
                            if (play_mode == 34)
                            {
                                MonCtrl.preserveQueue(false);
                                MonCtrl.clearQueue();
                                bClearView = true;
                            }
                            else if ( play_mode == 35 )
                            {
                                MonCtrl.clearQueue();
                                if ( use_hw_decoder != 0 )
                                {
                                    clearImageView();
                                }
                                else
                                {
                                    SurfaceTexture st = textureView1.getSurfaceTexture();
                                    clearSurface(st);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                            currentTimeTextView.setVisibility(View.VISIBLE);

                            String start_str = "";
                            // With no range start, progress is the time of day itself, e.g. 3725
                            // shows 01:02:05. Otherwise progress is added to seek_start_time.
                            if (seek_start_time == 0) {
                                int p = mySeekbar.getProgress();

                                start_str = String.format("%02d:%02d:%02d", p / 3600, (p % 3600) / 60, p % 60);
                            } else {
                                Date start_date = new Date(seek_start_time + mySeekbar.getProgress() * 1000);
                                Calendar tmp_cal = Calendar.getInstance();
                                tmp_cal.setTime(start_date);
                                start_str = String.format("%02d:%02d:%02d", tmp_cal.get(Calendar.HOUR_OF_DAY), tmp_cal.get(Calendar.MINUTE), tmp_cal.get(Calendar.SECOND));
                            }

                            currentTimeTextView.setText(start_str);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
                            String start_str = "";

                            if (seek_start_time == 0) {
                                int p = mySeekbar.getProgress();

                                targetHour = p / 3600;
                                targetMinute = (p % 3600) / 60;
                                targetSecond = p % 60;

                            } else {
                                Date start_date = new Date(seek_start_time + mySeekbar.getProgress() * 1000);
                                Calendar tmp_cal = Calendar.getInstance();
                                tmp_cal.setTime(start_date);

                                targetHour = tmp_cal.get(Calendar.HOUR_OF_DAY);
                                targetMinute = tmp_cal.get(Calendar.MINUTE);
                                targetSecond = tmp_cal.get(Calendar.SECOND);
                            }

                            start_str = String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond);
                            currentTimeTextView.setText(start_str);
                        }
                    });

                    btn1 = (ImageButton) findViewById(R.id.Button01);
                    btn2 = (ImageButton) findViewById(R.id.Button02);
                    btn3 = (ImageButton) findViewById(R.id.Button03);
                    btn4 = (ImageButton) findViewById(R.id.Button04);
                    btn5 = (ImageButton) findViewById(R.id.Button05);
                    btn6 = (ImageButton) findViewById(R.id.Button06);

                    // The live button image follows the UI language: Korean and Japanese have
                    // their own images, and every other language uses the default.
                    String curlanguage = getResources().getConfiguration().locale.getLanguage();
                    if (curlanguage.compareToIgnoreCase("ko") == 0) {
                        btn4.setImageResource(R.drawable.btn_pb_live_kr);
                    } else if (curlanguage.compareToIgnoreCase("ja") == 0) {
                        btn4.setImageResource(R.drawable.btn_pb_live_jp);
                    } else {
                        btn4.setImageResource(R.drawable.btn_pb_live);
                    }

                    // Only run() executes, on the UI thread. The wrapping Thread is used as a
                    // Runnable and is never started. Play buttons stay disabled until enabled
                    // elsewhere.
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            mypoint.enablePlayButtons(false);
                        }
                    }));

                    imageView1 = (SurfaceView) findViewById(R.id.imageView1);
                    textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
                    textureView1.setSwipeCallback(swipeCB);
                    videoLayout1 = (FrameLayout) findViewById(R.id.single_video_layout);
                    videoLayout1.setVisibility(View.GONE);
                    videoLayout1.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return textureView1.onTouch(v, event);
                        }
                    });

                    // Hardware path: the SurfaceView is used and this activity receives the
                    // surface callbacks. An initial null frame is displayed at once.
                    if (use_hw_decoder != 0) {
                        holder1 = imageView1.getHolder();
                        holder1.addCallback(this);
                        setRect(parm);

                        displayImage(null, false, parm.channelNum);
                    }

                    if (use_hw_decoder == 0) {
                        imageView1.setVisibility(View.GONE);
                        videoLayout1.setVisibility(View.VISIBLE);

                        // Software path: the TextureView can only be sized once the layout has
                        // real dimensions. The listener removes itself, so it runs only after the
                        // first layout pass.
                        videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        int orientation = getResources().getConfiguration().orientation;
                                        // A saved landscape state forces landscape sizing and
                                        // re-requests that orientation after the views are
                                        // rebuilt.
                                        if ( bLandscape ) {
                                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                                            requestOrientationChange();
                                        }
                                        changeTextureViewSize(videoLayout1, orientation);
                                        setupTextureView();
                                    }
                                });

                        // Both branches look up the header views and reset their texts. Only the
                        // WG_MARTEYE package shows them.
                        if (Utility.this_pkname.equals("WG_MARTEYE")) {
                            ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);

                            divText = (TextView) findViewById(R.id.text_divText);
                            timeText = (TextView) findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";

                            divText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            ChannelPickerHeader2.setVisibility(View.VISIBLE);
                        } else {
                            ChannelPickerHeader2 = (LinearLayout) findViewById(R.id.ChannelPickerHeader2);

                            divText = (TextView) findViewById(R.id.text_divText);
                            timeText = (TextView) findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";

                            divText.setVisibility(View.GONE);
                            timeText.setVisibility(View.GONE);
                            ChannelPickerHeader2.setVisibility(View.GONE);
                        }
                    }

                    myTV = (TextView) findViewById(R.id.text_montitle);

                    // The overlay view id depends on the decoder path.
                    if (use_hw_decoder != 0)
                        aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView);
                    else
                        aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayViewHW);
                    aiBindingBoxView.setVisibility(View.VISIBLE);

                    btnAi = (Button) findViewById(R.id.btnAi);
                    initializeAiMenu();

                    aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
                    aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
                    aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
                    aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);

                    // Measured widths are zero before layout, so the scroll limit is computed
                    // after the first pass. It is the content width minus the visible width, e.g.
                    // 900 - 600 gives 300.
                    aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();

                                    setAiScroll(Configuration.ORIENTATION_UNDEFINED);
                                }
                            }
                    );

                    // Returning false leaves the touch to the scroll view, so scrolling still
                    // works while the scroll indicators are updated.
                    aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            setAiScroll(Configuration.ORIENTATION_UNDEFINED);

                            return false;
                        }
                    });

                    // channel_picker 100 swaps the division button image to a left arrow.
                    if (channel_picker == 100) {
                        btndivision.setImageResource(R.drawable.btn_arrow_left);
                    }

                    // With channel_picker 2 the live button is disabled here and blanked in bar
                    // state 30.
                    if (channel_picker == 2) {
                        btn4.setEnabled(false);
                    }
                    break;

                case 4:
                    break;

                default:
                    WebEye.NSLog.e("WebEye_ActPlayback", "setLayout : wrong argument~!! " + layout_type);
                    return false;
            }
        }

        // Bar states are applied only for single-channel playback. Otherwise only layout_mode is
        // updated.
        if (cnt_channel == 1) {
            switch (layout_type) {
                case 30:
                    // Mode 34 gets speed down/pause/speed up buttons and an explicitly shown
                    // SeekBar. Mode 35 gets backward/play/forward. Other modes leave the bars as
                    // they were.
                    if (play_mode == 34) {
                        stream_btn_layout.setVisibility(View.GONE);
                        singleTitleBar.setVisibility(View.VISIBLE);
                        stream_cancel_layout.setVisibility(View.GONE);
                        singleBottomBar.setVisibility(View.VISIBLE);

                        btn1.setImageResource(R.drawable.btn_speed_down);
                        btn2.setImageResource(R.drawable.btn_pb_pause);
                        btn3.setImageResource(R.drawable.btn_speed_up);
                        mySeekbar.setVisibility(View.VISIBLE);
                        if (channel_picker == 2) {
                            btn4.setImageResource(R.drawable.btn_null);
                        }

                        btn5.setImageResource(R.drawable.btn_timeselector);

                        if (isAudioOn)
                            btn6.setImageResource(R.drawable.btn_sound_on);
                        else
                            btn6.setImageResource(R.drawable.btn_sound_off);

                        setStreamBtnTxt();
                    } else {
                        if (play_mode == 35) {
                            stream_btn_layout.setVisibility(View.GONE);
                            singleTitleBar.setVisibility(View.VISIBLE);
                            stream_cancel_layout.setVisibility(View.GONE);
                            singleBottomBar.setVisibility(View.VISIBLE);
                            btn1.setImageResource(R.drawable.btn_pb_backward);
                            btn2.setImageResource(R.drawable.btn_pb_play);
                            btn3.setImageResource(R.drawable.btn_pb_forward);
                            if (channel_picker == 2) {
                                btn4.setImageResource(R.drawable.btn_null);
                            }
                            btn2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);

                            btn5.setImageResource(R.drawable.btn_timeselector);

                            if (isAudioOn)
                                btn6.setImageResource(R.drawable.btn_sound_on);
                            else
                                btn6.setImageResource(R.drawable.btn_sound_off);

                            setStreamBtnTxt();
                        }
                    }
                    break;
                // Stream selection state: the stream chooser and its cancel bar replace the title
                // and bottom bars.
                case 31:
                    stream_btn_layout.setVisibility(View.VISIBLE);
                    singleTitleBar.setVisibility(View.GONE);
                    stream_cancel_layout.setVisibility(View.VISIBLE);
                    singleBottomBar.setVisibility(View.GONE);
                    setStreamBtnTxt();
                    break;
                // All bars are hidden and only the video stays on screen.
                case 33:
                    stream_btn_layout.setVisibility(View.GONE);
                    singleTitleBar.setVisibility(View.GONE);
                    stream_cancel_layout.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.GONE);
                    break;
            }
        }

        // Also recorded for case 4 and for multi-channel calls, so the next call compares against
        // this value.
        layout_mode = layout_type;
        return true;
    }
}
