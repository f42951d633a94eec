package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.graphics.Color;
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
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.RepeatListener;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.onMyClickListener;

/**
 * Single-channel live view activity. setLayout switches between a multi-surface layout and the
 * single-view layout, then applies one of four panel states on top of the single view.
 */
public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface,
        GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

    private JWebEyeParm[] parms = null;

    /**
     * Two-digit mode. The tens digit picks the inflated layout (3 single view, 4 multi-monitor)
     * and the units digit picks the panel state (30 normal, 31 stream picker, 32 PTZ, 33 bars
     * hidden). It starts at 0, so the first call always inflates.
     */
    private int layout_mode;

    private int use_hw_decoder;
    private LayerLiveParser[] layerliveCtrl;

    private LayerPtzParser layerPtzCtrl = null;
    private Button btnPtz1 = null;
    private Button btnPtz2 = null;
    private Button btnPtz3 = null;
    private Button btnPtz4 = null;
    private Button btnPtzZF = null;
    private Button btnPtzPRESET = null;
    private Button btnPtzAUX = null;
    /**
     * Selects which label a pan/tilt release restores: 1 zoom/focus, 2 preset, 3 aux. Any other
     * value leaves the arrow label in place.
     */
    private int ptzAlias = 0;
    /**
     * Zoom/focus speed offset from the centre value 64. It starts at 10, grows on each repeat of a
     * held zoom or focus button and is reset to 10 on release. All four of those buttons share it.
     */
    int ptz_buffer = 10;
    /**
     * Pan/tilt speed offset from the centre value 64. It starts at 20, grows by 4 per repeat up to
     * 64 and is reset to 20 on release. All eight direction buttons share it.
     */
    private int PTZ_range = 20;
    /**
     * Each flag is true while its button is held and has sent at least one command, so the first
     * repeat of a press can be told apart from later ones.
     */
    private boolean bPTZCmdLeft;
    private boolean bPTZCmdUp;
    private boolean bPTZCmdRight;
    private boolean bPTZCmdDown;
    private boolean bPTZCmdUpleft;
    private boolean bPTZCmdUpright;
    private boolean bPTZCmdDownleft;
    private boolean bPTZCmdDownright;
    private boolean bPTZCmdTele;
    private boolean bPTZCmdWide;
    private boolean bPTZCmdNear;
    private boolean bPTZCmdFar;

    public ImageButton btnAudioL = null;
    public ImageButton btnAudioS = null;

    SurfaceHolder holder1;
    SurfaceHolder holder2;
    SurfaceHolder holder3;
    SurfaceHolder holder4;

    ZoomableTextureView.SwipeCallback swipeCB;
    private LinearLayout buttonLayout1;
    private LinearLayout buttonLayout2;
    private LinearLayout buttonLayout3;
    private LinearLayout buttonLayout4;
    private LinearLayout buttonLayout5;
    private LinearLayout buttonLayout6;
    private LinearLayout buttonLayout7;
    private LinearLayout buttonLayout8;
    private LinearLayout buttonLayout9;
    private LinearLayout buttonLayout10;
    private LinearLayout buttonLayout11;
    private LinearLayout buttonLayout12;


    private ImageButton btnLEFT = null;
    private ImageButton btnUP = null;
    private ImageButton btnRIGHT = null;
    private ImageButton btnDOWN = null;
    private ImageButton btnUPLEFT = null;
    private ImageButton btnUPRIGHT = null;
    private ImageButton btnDOWNLEFT = null;
    private ImageButton btnDOWNRIGHT = null;

    private LinearLayout specialPtzlayout;
    private LinearLayout stream_btn_layout;

    private Button btnstream;
    private int channel_picker;

    private ImageButton btndivision;
    private SeekBar mySeekbar;
    private ImageButton btnRotation;
    private LinearLayout singleTitleBar;
    private LinearLayout stream_cancel_layout;
    private LinearLayout singleBottomBar;
    private Button[] encTypeBtn;
    private Button btnPlayback;

    String mDivText;
    String mTimeText;
    private int audio_check;
    private int mic_check;
    private boolean bRotationClick;
    /* UI/UX */
    SurfaceView imageView1;
    SurfaceView imageView2;
    SurfaceView imageView3;
    SurfaceView imageView4;
    TextView timeText;
    TextView divText;
    private Button btnosd;
    private QuickAction menuPreset;
    private QuickAction menuAux;
    private LinearLayout ChannelPickerHeader2;
    private TextView txtzoom;
    private TextView txtfocus;
    private Button btnRelay;
    private FrameLayout videoLayout1;
    ZoomableTextureView textureView1;
    private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;
    private Button btnAi;
    private AiOverlayDetect aiBindingBoxView;
    private int cnt_channel;
    private LinearLayout aiScroll_layout=null;
    private ImageView aiLeft_arrow=null;
    private ImageView aiRight_arrow=null;
    private AiOverlayScroll aiOverlay_scroll=null;
    /**
     * Horizontal scroll range of the AI overlay strip, measured once after its first layout.
     */
    private int maxScrollX=0;

    /**
     * Switches to the given two-digit mode. Returns true when the mode is applied or already
     * current. Returns false for an unknown tens digit and then leaves layout_mode unchanged.
     * Calling with the current mode does nothing, so a mode's view state cannot be reapplied
     * without first moving to another mode.
     */
    private boolean setLayout(int ctrlMode) {
        if (layout_mode == ctrlMode) {
            WebEye.NSLog.d("WebEye_ActMonitor", "setLayout : same layout");
            return true;
        }
        // Read once here and used only by mode 32. Configuration gives 1 for portrait and 2 for
        // landscape.
        int prevPortrait = this.getResources().getConfiguration().orientation;
        // The content view is inflated only when the tens digit changes. Moving between 30 and 33
        // keeps the existing views and only toggles their visibility.
        if (layout_mode / 10 != ctrlMode / 10) {
            switch (ctrlMode / 10) {
                case 4:
                    // draw tmp layout
                    setContentView(R.layout.multi_monitor);
                    // These fields belong only to the single layout and are nulled so no reference
                    // from the previous layout is reused.
                    stream_btn_layout = null;
                    singleTitleBar = null;
                    stream_cancel_layout = null;
                    singleBottomBar = null;
                    btndivision = findViewById(R.id.btndivision);
                    btnstream = null;
                    imageView1 = findViewById(R.id.imageView1);
                    imageView2 = findViewById(R.id.imageView2);

                    imageView3 = findViewById(R.id.imageView3);
                    imageView4 = findViewById(R.id.imageView4);
                    holder1 = imageView1.getHolder();
                    holder2 = imageView2.getHolder();
                    holder3 = imageView3.getHolder();
                    holder4 = imageView4.getHolder();
                    // All four surfaces report to this activity's SurfaceHolder.Callback methods.
                    holder1.addCallback(this);
                    holder2.addCallback(this);
                    holder3.addCallback(this);
                    holder4.addCallback(this);

                    // Runs once, so only parms[0] gets a rectangle although four surfaces are
                    // bound.
                    for (int i = 0; i < 1; i++) {
                        setRect(parms[i]);
                    }

                    displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
                    break;
                case 3:
                    // draw tmp layout
                    setContentView(R.layout.channel_picker_b_single);
                    stream_btn_layout = findViewById(R.id.stream_btn_layout);
                    singleTitleBar = findViewById(R.id.single_title_layout);
                    stream_cancel_layout = findViewById(R.id.stream_cancel_layout);
                    singleBottomBar = findViewById(R.id.single_bottom_layer);
                    btndivision = findViewById(R.id.btndivision);
                    btnstream = findViewById(R.id.btnstream);

                    // encTypeBtn is not allocated here. It must already hold at least three slots,
                    // or this throws.
                    encTypeBtn[0] = findViewById(R.id.btn_encType1);
                    encTypeBtn[1] = findViewById(R.id.btn_encType2);
                    encTypeBtn[2] = findViewById(R.id.btn_encType3);


                    buttonLayout1 = findViewById(R.id.button_layout1);
                    buttonLayout2 = findViewById(R.id.button_layout2);
                    buttonLayout3 = findViewById(R.id.button_layout3);
                    buttonLayout4 = findViewById(R.id.button_layout4);
                    buttonLayout5 = findViewById(R.id.button_layout5);
                    buttonLayout6 = findViewById(R.id.button_layout6);
                    buttonLayout7 = findViewById(R.id.button_layout7);
                    buttonLayout8 = findViewById(R.id.button_layout8);
                    buttonLayout9 = findViewById(R.id.button_layout9);
                    buttonLayout10 = findViewById(R.id.button_layout10);
                    buttonLayout11 = findViewById(R.id.button_layout11);
                    buttonLayout12 = findViewById(R.id.button_layout12);

                    btnAudioL = findViewById(R.id.btnAudioL);
                    btnAudioS = findViewById(R.id.btnAudioS);

                    text1 = findViewById(R.id.textView01);
                    text2 = findViewById(R.id.textView02);
                    text3 = findViewById(R.id.textView03);
                    text4 = findViewById(R.id.textView04);
                    text5 = findViewById(R.id.textView05);
                    text6 = findViewById(R.id.textView06);
                    text7 = findViewById(R.id.textView07);
                    text8 = findViewById(R.id.textView08);
                    text9 = findViewById(R.id.textView09);

                    btn1 = findViewById(R.id.Button01);
                    btn2 = findViewById(R.id.Button02);
                    btn3 = findViewById(R.id.Button03);
                    btn4 = findViewById(R.id.Button04);
                    btn5 = findViewById(R.id.Button05);
                    btn6 = findViewById(R.id.Button06);
                    btn7 = findViewById(R.id.Button07);
                    btn8 = findViewById(R.id.Button08);
                    btn9 = findViewById(R.id.Button09);

                    btnRelay = findViewById(R.id.btnRelay);
                    // The relay button is hidden for this package name and shown otherwise.
                    if (Utility.this_pkname.equals("WG_MARTEYE")) {
                        btnRelay.setVisibility(View.GONE);
                    }
                    btnRotation = findViewById(R.id.btnRotation);
                    btnPlayback = findViewById(R.id.btnPlayback);

                    // hide button
                    btnosd = findViewById(R.id.btnosd);
                    text1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    text3.setVisibility(View.GONE);
                    text5.setVisibility(View.GONE);

                    btnRelay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRelayMenu();
                        }
                    });
                    btnRotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bRotationClick = true;
                            requestOrientationChange();
                        }
                    });
                    buttonLayout12.setVisibility(View.VISIBLE);
                    btnPlayback.setVisibility(View.VISIBLE);
                    mySeekbar = findViewById(R.id.seekBar1);

                    imageView1 = findViewById(R.id.imageView1);
                    textureView1 = findViewById(R.id.single_video);
                    textureView1.setSwipeCallback(swipeCB);
                    videoLayout1 = findViewById(R.id.single_video_layout);
                    videoLayout1.setVisibility(View.GONE);
                    // Touches on the container are forwarded to textureView1, and its return value
                    // decides whether the event is consumed.
                    videoLayout1.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return textureView1.onTouch(v, event);
                        }
                    });

                    // A nonzero use_hw_decoder draws through the SurfaceView imageView1,
                    // registered with this holder callback. Otherwise the header texts are reset
                    // and shown only for the WG_MARTEYE package. In both cases videoLayout1 stays
                    // GONE here.
                    if (use_hw_decoder != 0) {
                        imageView1.setVisibility(View.VISIBLE);
                        holder1 = imageView1.getHolder();
                        holder1.addCallback(this);
                        setRect(parms[0]);
                        displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
                    } else {
                        if (Utility.this_pkname.equals("WG_MARTEYE")) {
                            ChannelPickerHeader2 = findViewById(R.id.ChannelPickerHeader2);
                            divText = findViewById(R.id.text_divText);
                            timeText = findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";
                            divText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            ChannelPickerHeader2.setVisibility(View.VISIBLE);
                        } else {
                            ChannelPickerHeader2 = findViewById(R.id.ChannelPickerHeader2);
                            divText = findViewById(R.id.text_divText);
                            timeText = findViewById(R.id.text_timeText);

                            mDivText = "";
                            mTimeText = "";
                            divText.setVisibility(View.GONE);
                            timeText.setVisibility(View.GONE);
                            ChannelPickerHeader2.setVisibility(View.GONE);
                        }
                    }
                    if(use_hw_decoder != 0) {
                        aiBindingBoxView = findViewById(R.id.aiOverlayView);
                    }
                    else {
                        aiBindingBoxView = findViewById(R.id.aiOverlayViewHW);
                    }
                    aiBindingBoxView.setVisibility(View.VISIBLE);
                    btnAi = findViewById(R.id.btnAi);
                    initializeAiMenu();

                    aiScroll_layout = findViewById(R.id.scroll_layout);
                    aiLeft_arrow = findViewById(R.id.leftArrow);
                    aiRight_arrow = findViewById(R.id.rightArrow);
                    aiOverlay_scroll = findViewById(R.id.overlay_scroll);

                    // Runs once after the first layout pass. Example: a 900 px child in a 600 px
                    // scroller gives maxScrollX 300. A child narrower than the scroller gives a
                    // negative value.
                    aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Remove the listener to avoid being called multiple times
                            aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Calculate the scroll range
                            maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();

                            // Update arrows
                            setAiScroll(0);

                        }
                    });
                    // Returning false lets the scroll view still handle the touch. The arrows are
                    // refreshed on every touch event.
                    aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setAiScroll(0);
                            return false;
                        }
                    });

                    if (channel_picker  == 100) {
                        btndivision.setImageResource(R.drawable.btn_arrow_left);
                    }
                    break;
                default:
                    WebEye.NSLog.e("WebEye_ActMonitor", "setLayout : wrong argument~!! " + ctrlMode);
                    return false;
            }
        }

        // With one channel the division button is forced visible. Otherwise its visibility is left
        // as the inflated layout sets it.
        if (cnt_channel ==1) {
            btndivision.setVisibility(View.VISIBLE);
        }

        // Modes 30 to 33 use views that only the tens-3 branch looks up. The tens-4 branch nulls
        // them, but any move from 4x to 3x changes the tens digit and re-inflates, so they are set
        // here. Tens-4 modes have no case below, so for them only the mode is recorded.
        switch (ctrlMode) {
            case 30:
                stream_btn_layout.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.VISIBLE);
                stream_cancel_layout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.VISIBLE);
                aiScroll_layout.setVisibility(View.VISIBLE);
                buttonLayout12.setVisibility(View.VISIBLE);
                btnPlayback.setVisibility(View.VISIBLE);

                if (Utility.this_pkname.equals("WG_MARTEYE")) {
                    ChannelPickerHeader2.setVisibility(View.VISIBLE);
                }

                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);

                // The PTZ button is enabled only when the live parser for channel 0 exists and
                // reports bSupportPTZ.
                if (layerliveCtrl[0] != null) {
                    btn1.setEnabled(layerliveCtrl[0].bSupportPTZ);
                    if(layerliveCtrl[0].bSupportPTZ) {
                        btn1.setImageResource(R.drawable.btn_ptz);
                    }
                    else {
                        btn1.setImageResource(R.drawable.btn_ptz_disable);
                    }
                }
                else {
                    btn1.setEnabled(false);
                    btn1.setImageResource(R.drawable.btn_ptz_disable);
                }

                btn2.setImageResource(R.drawable.btn_snapshot);

                // Only the value 1 counts as on for mic_check and audio_check. Any other value
                // shows the off icon.
                if (mic_check == 1) {
                    btn3.setImageResource(R.drawable.btn_mic_on);
                } else {
                    btn3.setImageResource(R.drawable.btn_mic_off);
                }

                btn4.setImageResource(R.drawable.btn_live_pb);
                // In the normal view the live/playback button and slots 6 to 9 are hidden.
                buttonLayout4.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);


                if (audio_check == 1) {
                    btn5.setImageResource(R.drawable.btn_sound_on);
                }else {
                    btn5.setImageResource(R.drawable.btn_sound_off);
                }
                btn5.setVisibility(View.VISIBLE);

                buttonLayout6.setVisibility(View.GONE);
                btn6.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);

                //layer 7
                buttonLayout7.setVisibility(View.GONE);

                //layer 8
                buttonLayout8.setVisibility(View.GONE);

                //layer 9
                buttonLayout9.setVisibility(View.GONE);

                setStreamBtnTxt();
                break;

            case 31:
                stream_btn_layout.setVisibility(View.VISIBLE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.VISIBLE);
                singleBottomBar.setVisibility(View.GONE);
                aiScroll_layout.setVisibility(View.GONE);
                // specialPtzlayout is not looked up in this method, so it must already refer to a
                // view before mode 31, 32 or 33 is applied.
                specialPtzlayout.setVisibility(View.GONE);

                setStreamBtnTxt();

                break;

            case 32:
                // layerPtzCtrl is dereferenced here before any null check, so it must be non-null
                // on entering mode 32. specialPTZ chooses between the joystick panel below and the
                // preset button panel after the break.
                if (!layerPtzCtrl.specialPTZ) {
                    setPtzLayout(true);
                    // default setting..
                    btnPtzZF.callOnClick();

                    if (ptzAlias == 1) {
                        btnPtzZF.callOnClick();
                    } else if (ptzAlias == 2) {
                        btnPtzPRESET.callOnClick();
                    } else if (ptzAlias == 3) {
                        btnPtzAUX.callOnClick();
                    }

                    singleBottomBar.setVisibility(View.GONE);
                    aiScroll_layout.setVisibility(View.GONE);
                    if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                        if (layerPtzCtrl.presetList != null && layerPtzCtrl.presetList.length > 0) {
                            // The menus are dropped and rebuilt on every entry into mode 32, and
                            // left null when a list is null or empty. When the controller is not
                            // connected, both keep their previous value.
                            menuPreset = null;
                            InitPtzPreset(layerPtzCtrl.presetList.length);
                        } else {
                            menuPreset = null;
                        }
                        if (layerPtzCtrl.auxList != null && layerPtzCtrl.auxList.length > 0) {
                            menuAux = null;
                            InitPtzAux(layerPtzCtrl.auxList.length);
                        } else {
                            menuAux = null;
                        }
                    }
                    // Each direction button sends a pan/tilt command on every repeat of a held
                    // press and stops the camera on release. Values are centred on 64: left
                    // subtracts PTZ_range from the first axis and right adds it; up adds to the
                    // second axis and down subtracts.
                    btnLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a connected controller, a repeat neither sends, raises the
                            // speed nor sets the flag.
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            // The cap is checked before adding, so from 20 the value runs 24, 28,
                            // and so on up to 64, and then stays at 64.
                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // The flag is false on the first repeat of a press and true
                            // afterwards. Example: the first repeat, with PTZ_range 24, sends (40,
                            // 64); at the cap it sends (0, 64).
                            Joystick_PenTilt(bPTZCmdLeft, 64 - PTZ_range, 64);
                            bPTZCmdLeft = true;

                            // The Thread is used only as a Runnable: runOnUiThread runs it on the
                            // UI thread and no new thread is started.
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    txtzoom.setText("←");
                                    txtzoom.setTextColor(Color.BLUE);

                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            // This is sent before PTZ_range is reset, so the stop carries the
                            // speed reached during the press. Every direction button sends the
                            // same stop arguments.
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdLeft = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // For ptzAlias values other than 1 to 3, the arrow and speed
                                    // text stay until another press.
                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {

                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));

                    btnUP.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (64, 88).
                            Joystick_PenTilt(bPTZCmdUp, 64, 64 + PTZ_range);
                            bPTZCmdUp = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    txtzoom.setText("↑");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdUp = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (88, 64).
                            Joystick_PenTilt(bPTZCmdRight, 64 + PTZ_range, 64);
                            bPTZCmdRight = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("→");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdRight = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnDOWN.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (64, 40).
                            Joystick_PenTilt(bPTZCmdDown, 64, 64 - PTZ_range);
                            bPTZCmdDown = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↓");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdDown = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnUPLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (40, 88); at the cap it sends
                            // (0, 128).
                            Joystick_PenTilt(bPTZCmdUpleft, 64 - PTZ_range, 64 + PTZ_range);
                            bPTZCmdUpleft = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↖");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdUpleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnUPRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (88, 88).
                            Joystick_PenTilt(bPTZCmdUpright, 64 + PTZ_range, 64 + PTZ_range);
                            bPTZCmdUpright = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↗");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdUpright = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnDOWNLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (40, 40).
                            Joystick_PenTilt(bPTZCmdDownleft, 64 - PTZ_range, 64 - PTZ_range);
                            bPTZCmdDownleft = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↙");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdDownleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (PTZ_range >= 64)
                                PTZ_range = 64;
                            else
                                PTZ_range += 4;

                            // Example: with PTZ_range 24 this sends (88, 40).
                            Joystick_PenTilt(bPTZCmdDownright, 64 + PTZ_range, 64 - PTZ_range);
                            bPTZCmdDownright = true;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText("↘");
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);

                            PTZ_range = 20;
                            bPTZCmdDownright = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ptzAlias == 1) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    } else if (ptzAlias == 2) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    } else if (ptzAlias == 3) {
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }

                                }
                            }));
                        }
                    }));

                    // The zoom and focus buttons share ptz_buffer and follow one pattern. The
                    // first repeat of a press sends step 0 then step 1, later repeats send only
                    // step 1, and release sends a stop. btnPtz1 and btnPtz3 send 64 plus
                    // ptz_buffer; btnPtz2 and btnPtz4 send 64 minus it.
                    btnPtz1.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            // The cap is checked before adding. From 10 in steps of 8 the values
                            // are 18, 26, 34, 42, 50, 58, 66, and the next repeat sets 64.
                            if (ptz_buffer >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 8;

                            int ret;
                            if (!bPTZCmdTele) {
                                // Example: the first repeat, with ptz_buffer 18, sends 82.
                                ret = layerPtzCtrl.doAction(2, 0, 64 + ptz_buffer);
                                // On failure ptzReset runs and bPTZCmdTele stays false, so the
                                // next repeat sends step 0 again.
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(2, 1, 64 + ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdTele = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz1.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            // The stop uses the buffer reached during the press, before it is
                            // reset to 10.
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(2, 2, 64, 64 + ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdTele = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Zoom and focus releases always restore the zoom/focus
                                    // labels, whatever ptzAlias is.
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    btnPtz2.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (ptz_buffer >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 8;

                            int ret;
                            if (!bPTZCmdWide) {
                                ret = layerPtzCtrl.doAction(2, 0, 64 - ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(2, 1, 64 - ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdWide = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz2.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            // The stop for this button carries 64 minus the buffer, the same sign
                            // as its commands.
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(2, 2, 64, 64 - ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdWide = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    btnPtz3.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            // The cap is checked before adding. From 10 in steps of 2 the value
                            // reaches exactly 64 after 27 repeats and stays there.
                            if (ptz_buffer >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 2;

                            int ret;
                            if (!bPTZCmdNear) {
                                ret = layerPtzCtrl.doAction(3, 0, 64 + ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(3, 1, 64 + ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdNear = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz3.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(3, 2, 64, 64 + ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdNear = false;
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    btnPtz4.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
                                return;

                            if (ptz_buffer >= 64)
                                ptz_buffer = 64;
                            else
                                ptz_buffer += 2;

                            int ret;
                            if (!bPTZCmdFar) {
                                ret = layerPtzCtrl.doAction(3, 0, 64 - ptz_buffer);
                                if (ret != 0) {
                                    ptzReset();
                                    return;
                                }
                            }

                            ret = layerPtzCtrl.doAction(3, 1, 64 - ptz_buffer);
                            if (ret != 0) {
                                ptzReset();
                                return;
                            }

                            bPTZCmdFar = true;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setText(btnPtz4.getText());
                                    txtzoom.setTextColor(Color.BLUE);
                                    txtfocus.setVisibility(View.VISIBLE);
                                    txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");

                                }
                            }));
                        }

                        @Override
                        public void OnRelease() {
                            if (layerPtzCtrl != null && layerPtzCtrl.isConnected)
                                layerPtzCtrl.doAction_stop(3, 2, 64, 64 - ptz_buffer);

                            ptz_buffer = 10;
                            bPTZCmdFar = false;

                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));

                                }
                            }));
                        }
                    }));

                    // This break leaves the switch, so everything after the if block runs only for
                    // specialPTZ models. layout_mode is still recorded below.
                    break;
                }

                // special PTZ models use the preset button panel
                buttonLayout11.setVisibility(View.GONE);
                buttonLayout12.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.VISIBLE);
                specialPtzlayout.setVisibility(View.VISIBLE);
                // Portrait (1) passes false; any other orientation passes true.
                if (prevPortrait == 1) {
                    specialPTZUiset(false);
                } else {
                    specialPTZUiset(true);
                }
                buttonLayout4.setVisibility(View.VISIBLE);
                buttonLayout6.setVisibility(View.VISIBLE);

                btn1.setEnabled(true);
                // presetList must be non-null with at least six entries, or these lookups throw.
                text1.setText(layerPtzCtrl.presetList[0].name);
                text2.setText(layerPtzCtrl.presetList[1].name);
                text3.setText(layerPtzCtrl.presetList[2].name);
                text4.setText(layerPtzCtrl.presetList[3].name);
                text5.setText(layerPtzCtrl.presetList[4].name);
                text6.setText(layerPtzCtrl.presetList[5].name);
                btn1.setImageResource(R.drawable.w_1);
                btn2.setImageResource(R.drawable.w_2);
                btn3.setImageResource(R.drawable.w_3);
                btn4.setImageResource(R.drawable.w_4);
                btn5.setImageResource(R.drawable.w_5);
                btn6.setImageResource(R.drawable.w_6);
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn4.setVisibility(View.VISIBLE);
                btn5.setVisibility(View.VISIBLE);
                btn6.setVisibility(View.VISIBLE);

                // The model name is compared ignoring case. This model shows three more slots and
                // needs at least nine presets.
                if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                    buttonLayout7.setVisibility(View.VISIBLE);
                    buttonLayout8.setVisibility(View.VISIBLE);
                    buttonLayout9.setVisibility(View.VISIBLE);
                    text7.setText(layerPtzCtrl.presetList[6].name);
                    text8.setText(layerPtzCtrl.presetList[7].name);
                    text9.setText(layerPtzCtrl.presetList[8].name);
                    btn7.setImageResource(R.drawable.w_7);
                    btn8.setImageResource(R.drawable.w_8);
                    btn9.setImageResource(R.drawable.w_9);

                }

                // Landscape (2) shows the text control with true; any other orientation shows it
                // with false. Within this branch specialPTZ is always true.
                if (prevPortrait == 2) {
                    if (layerPtzCtrl.specialPTZ)
                        showPTZTextControl(true, layerPtzCtrl.modelName, prevPortrait);
                } else {
                    showPTZTextControl(false, layerPtzCtrl.modelName, prevPortrait);
                }

                // In the preset panel the stream button reads Close.
                btnstream.setText(R.string.Close);
                break;

            case 33:
                // Every bar, panel and the AI strip is hidden, leaving only the video area.
                specialPtzlayout.setVisibility(View.GONE);
                stream_btn_layout.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.GONE);
                stream_cancel_layout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                aiScroll_layout.setVisibility(View.GONE);
                if (Utility.this_pkname.equals("WG_MARTEYE")) {
                    ChannelPickerHeader2.setVisibility(View.GONE);
                }
                break;
        }

        // Recorded only after the mode has been applied. The unknown-tens path returns before
        // this.
        layout_mode = ctrlMode;

        return true;
    }

}
