package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.lang.ref.WeakReference;

/**
 * Playback screen for a channel picker. It reads its connection and stream settings from the
 * launching intent and listens for app-wide foreground and background changes.
 */
public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

    public static ChannelPickerB_Playback myChannelPicker;
    /**
     * One pool shared by every instance. It plays at most one stream at a time, on the music
     * stream.
     */
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    /**
     * The ratio and previous-size arrays in onCreate are allocated only when this is 1.
     */
    private static int nVideoout = 0;
    private int audio_check;
    int cnt_channel;
    private QuickAction menuDivision, menuRange, menuStream, menuAI;

    private LayerPlaybackParser layerPlaybackCtrl;
    JWebEyeParm parm;
    private long[] seek_compare_ch_lasttime;

    int cnt_channel_onepage = 0;
    private int channel_enable = 0;
    private int channel_picker = 0;
    boolean bReconnect = true;

    private int[] signalFlag = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    private int[] channelNumber = null;

    private int sound_id = -1;

    private boolean bLandscape = false;
    private int channel_sequence;
    public long refresh_timer;
    public long textview_update_time;
    private int ori_cnt_channel;
    private int division;
    Rect src;
    Rect dst;

    private int[] ratioCX;
    private int[] ratioCY;
    private int[] prevImagewidth;
    private int[] prevImageheight;
    private String StreamStr;

    private int playTime;

    private short playTime_msec;


    int play_mode;
    private boolean applyStreamSelect = false;
    private ContentObserver rotationObserver;


    private Handler connectionfailhandler;
    private Handler streamHandle;
    private Handler handler;

    // Handlers hold the activity weakly so queued messages don't keep it alive
    private static class MyHandler extends Handler
    {
        private final WeakReference<ChannelPickerB_Playback> mActivity;

        MyHandler(ChannelPickerB_Playback activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Once the activity has been collected this is null, and the message is dropped.
            ChannelPickerB_Playback playback = mActivity.get();
            if (playback != null)
            {
                playback.handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference pattern as MyHandler, but it routes to handleStreamMessage.
     */
    private static class StreamHandler extends Handler
    {
        private final WeakReference<ChannelPickerB_Playback> mActivity;

        StreamHandler(ChannelPickerB_Playback activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ChannelPickerB_Playback playback = mActivity.get();
            if (playback != null)
            {
                playback.handleStreamMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference pattern, but it routes to handleFailMessage.
     */
    private static class FailHandler extends Handler
    {
        private final WeakReference<ChannelPickerB_Playback> mActivity;

        FailHandler(ChannelPickerB_Playback activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ChannelPickerB_Playback playback = mActivity.get();
            if (playback != null)
            {
                playback.handleFailMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        connectionfailhandler = new FailHandler(this);
        streamHandle = new StreamHandler(this);
        handler = new MyHandler(this);

        audio_check = 0;

        StreamStr = getString(R.string.loading);

        parm = new JWebEyeParm();

        parm.webeyeService = this;

        parm.monNum = 1;

        applyStreamSelect = false;
        parm.channelNum = 1;
        channel_sequence = 1;
        refresh_timer = System.currentTimeMillis();
        textview_update_time = System.currentTimeMillis();

        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                rotationObserver);


        Intent intent = getIntent();
        // The "cnt_channel" extra must be a decimal string. If it is absent or not numeric,
        // parseInt throws and onCreate fails. The same applies to "add_port".
        ori_cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));

        parm.alias = intent.getStringExtra("add_alias");
        parm.username = intent.getStringExtra("add_id");
        parm.password = intent.getStringExtra("add_pw");
        parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
        parm.address = intent.getStringExtra("add_ip");
        parm.win_dvr = intent.getIntExtra("win_dvr", 0);
        parm.serial = intent.getStringExtra("add_serial");
        parm.magicNum = intent.getShortArrayExtra("add_magic");
        parm.cnt_channel = ori_cnt_channel;
        parm.bSSL = intent.getBooleanExtra("bssluse", false);

        this.channel_enable = intent.getIntExtra("channel_enable", 0);
        this.channel_picker = intent.getIntExtra("channel_picker", 1);
        this.bLandscape = intent.getBooleanExtra("bLandScape", false);

        // The class loader must be set before reading the parcelables so StreamInfo can be
        // unmarshalled.
        intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
        StreamInfo srParam1 = intent.getParcelableExtra("playbackStream1");
        StreamInfo srParam2 = intent.getParcelableExtra("playbackStream2");

        // For picker 100 the intent streams are ignored and both streams get the same fixed
        // defaults.
        if (this.channel_picker != 100)
        {
            parm.playbackstream1 = srParam1;
            parm.playbackstream2 = srParam2;
        } else
        {
            parm.playbackstream1 = new StreamInfo((byte) 1, (byte) parm.getEncType(), 30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
            parm.playbackstream2 = new StreamInfo((byte) 1, (byte) parm.getEncType(), 30, (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
        }

        // When the extra is absent, playTime is -1 and playTime_msec is 0.
        this.playTime = intent.getIntExtra("playTime", -1);

        this.playTime_msec = intent.getShortExtra("playTime_msec", (short) 0);

        parm.frameRate = 30;

        // This replaces the channelNum of 1 assigned earlier.
        parm.channelNum = intent.getIntExtra("channelNum", 1);

        // There are 128 slots per flag array. Every slot starts with signalFlag 1, and
        // cannotUseFlag and disabledFlag 0.
        signalFlag = new int[128];
        cannotUseFlag = new int[128];
        disabledFlag = new int[128];
        for (int i = 0; i < 128; i++)
        {
            signalFlag[i] = 1;
            cannotUseFlag[i] = 0;
            disabledFlag[i] = 0;
        }

        channelNumber = new int[128];

        if (Controller.current_channel_count == 0)
        {
            Controller.current_channel_count = this.cnt_channel;
            this.SetChannelNumbers(1, Controller.current_channel_count);
        }

        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myChannelPicker = this;
        this.setContentView(R.layout.channel_picker_b_playback);

        initializeRangeMenu();
        InitializeStreamMenu();
        changeSeekRange(7, false);

        this.cnt_channel = ori_cnt_channel;

        setLayout(3);

        // A single channel uses division 1. play_mode is set to 34 only for picker 100 and is
        // otherwise left as it was. Multiple channels use 41 for picker 100 and 42 otherwise.
        if (cnt_channel == 1)
        {
            division = 1;
            if (this.channel_picker == 100)
                play_mode = 34;
            this.setLayout(30);
            bReconnect = true;
            if (layerPlaybackCtrl != null) {
                DisconnectAll();
            }
            src = null;
            dst = null;
        }
        else
        {
            if(this.channel_picker == 100)
                    play_mode = 41;
            else
                    play_mode = 42;
            setLayout(40);
        }

        // The sound loads off the UI thread. Until load returns, sound_id stays -1.
        if (sound_id == -1)
        {
            (new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    sound_id = pool.load(ChannelPickerB_Playback.this, R.raw.sound_camera, 1);
                }
            })).start();
        }

        // The array sizes follow cnt_channel_onepage as it stands after the setLayout calls above.
        // Each slot starts at a 16:9 ratio with a previous size of 0x0.
        if (nVideoout == 1)
        {
            this.ratioCX = new int[this.cnt_channel_onepage];
            this.ratioCY = new int[this.cnt_channel_onepage];
            this.prevImagewidth = new int[this.cnt_channel_onepage];
            this.prevImageheight = new int[this.cnt_channel_onepage];

            for (int i = 0; i < this.cnt_channel_onepage; i++)
            {
                this.ratioCX[i] = 16;
                this.ratioCY[i] = 9;
                this.prevImagewidth[i] = 0;
                this.prevImageheight[i] = 0;
            }
        }

        seek_compare_ch_lasttime = new long[this.cnt_channel_onepage];

        // This observes the whole process, not this activity. ON_START and ON_STOP fire when the
        // app as a whole enters the foreground or the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    /**
     * Process-wide lifecycle callback. Only ON_STOP changes state: it clears Utility.bFingerState
     * when the app goes to the background.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.d("tag_lc","targetState : " + event.getTargetState() + " event : " + event);

        if (event == Lifecycle.Event.ON_STOP) {

            Utility.bFingerState = false;
            Log.d("tag_lc","앱이 백그라운드로 전환");
        }
        else if (event == Lifecycle.Event.ON_START) {
            Log.d("tag_lc","앱이 포그라운드로 전환");
        }
    }

    /**
     * Views get the event first, then any open quick menu is closed. Returns true for every touch,
     * whatever the views did with it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {

        super.dispatchTouchEvent(ev);
        if (menuDivision != null && menuDivision.IsShow())
        {
            menuDivision.close();
        }
        if (menuRange != null && menuRange.IsShow())
        {
            menuRange.close();
        }
        if (menuStream != null && menuStream.IsShow())
        {
            menuStream.close();
        }
        if(menuAI != null && menuAI.IsShow())
        {
            menuAI.close();
        }

        return true;
    }



}
