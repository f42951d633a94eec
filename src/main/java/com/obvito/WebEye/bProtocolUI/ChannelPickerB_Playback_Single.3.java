package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback,
        DiscoveryInterface, LifecycleEventObserver{

    private QuickAction menuRange;
    private QuickAction menuAI;
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    Rect src1 = null;
    Rect dst1 = null;

    private JWebEyeParm parm = null;
    private Bitmap image = null;
    private int cnt_channel = 0;
    private int ori_cnt_channel = 0;
    private int division = 4;
    private ChannelPickerB_Playback_Single mypoint = this;
    private boolean bReconnect = true;
    private LayerPlaybackParser layerPlaybackCtrl;
    private double display_width;
    private double display_height;
    private TextView myTV;
    private Bitmap l2oading;
    private Bitmap scaled_l2oading;
    private Bitmap zoomed_image;
    private GestureDetector geustureScanner = null;
    private int sound_id = -1;
    private ProgressDialog mProgressDialog ;
    private boolean is_sub_view = false;
    private int channel_enable = 0;

    private int channel_picker = 0;
    private boolean applyStreamSelect = false;
    private long img_time = 0;
    private int use_hw_decoder = 0;

    private VideoManager videoView = null;
    ZoomableTextureView textureView1 = null;
    private boolean bLandscape = false;
    private boolean bOsd = true;

    TextView divText;
    String mDivText = "";
    TextView timeText;

    private ImageView imgview_single = null;
    Display display = null;

    //for playback
    private int playTime = 0;                    // 시간정보 저장하기 위해...
    private short playTime_msec = 0;
    private String str_speed = "1";

    public String[] strRes = null;
    public String[] strEnc = null;

    int play_mode = 35;

    // for p2p discover
    final Handler connectionfailhandler;
    /**
     * Holds the activity weakly so queued messages do not keep it alive; a message arriving after
     * it is collected is dropped.
     */
    private static class WaitHandler extends Handler{
        private final WeakReference<ChannelPickerB_Playback_Single> mActivity;
        WaitHandler(ChannelPickerB_Playback_Single activity) {
            mActivity = new WeakReference<ChannelPickerB_Playback_Single>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ChannelPickerB_Playback_Single activity = mActivity.get();
            if(activity != null)
                activity.handleWaitMessage(msg);
        }
    }
    private Handler waitingHandler = null;
    private boolean channelPickerFirstTime;
    private boolean readyToGo = false;

    /**
     * Fills the single channel caption. select is 1-based (0 or less gives an empty name);
     * nosignal 1 to 4 each append a status string, any other value shows the playback time when
     * img_time is set.
     */
    private void FillChannelText(int select, int nosignal) {
        try {
            String chname = null;
            String osdText = "";
            TextView temp = (TextView) findViewById(R.id.singleChannelText);
            if (temp != null) {
                if (select - 1 >= 0) {
                    if (Utility.aryChname[select - 1] != null && Utility.aryChname.length >= (select - 1))
                        chname = Utility.aryChname[select - 1].toString();
                    else
                        chname = mypoint.getString(R.string.Channel_) + (select);

                    // A stored but empty name falls back to the generic "Channel N" label, as a
                    // missing one does.
                    if (chname.equals(""))
                        chname = mypoint.getString(R.string.Channel_) + (select);
                } else {
                    chname = "";
                }

                if(Utility.this_pkname.equals("WG_KPS")) {
                    singleDrawNovideo(nosignal);
                    temp.setText(chname);
                } else {
                    if(nosignal == 1) {
                        temp.setText(chname + " / " + getString(R.string.NoVideo));
                    } else if(nosignal == 2) {
                        temp.setText(chname + " / " + getString(R.string.CannotUse));
                    } else if(nosignal == 3) {
                        temp.setText(chname + " / " + getString(R.string.settings_disabled));
                    } else if(nosignal == 4) {
                        temp.setText(chname + " / " + getString(R.string.Video_Loading));
                    } else {
                        // With img_time 1234567 ms, playTime becomes 1234 s and mplayTime 567 ms,
                        // so the parser's position follows the last frame shown.
                        if (img_time > 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String playTime = sdf.format(new Date(img_time));
                            if(layerPlaybackCtrl != null) {
                                layerPlaybackCtrl.playTime = (int)(img_time / 1000);//Playback에서는 img_time이 밀리세컨드 단위이다.
                                layerPlaybackCtrl.mplayTime = (int)(img_time % 1000);
                            }
                            // When play_mode is 34 the speed is appended, e.g. "2024-01-01
                            // 10:00:00  2x".
                            if(play_mode == 34) {
                                playTime += String.format("  %sx", str_speed);
                            }
                            osdText = playTime;
                            // For WG_MARTEYE the time goes to its own view and the caption keeps
                            // only the channel name.
                            if(Utility.this_pkname.equals("WG_MARTEYE")) {
                                temp.setText(chname);
                                if((boolean)(timeText == null))
                                    timeText = (TextView) findViewById(R.id.text_timeText);

                                timeText.setText(playTime);
                                timeText.invalidate();
                            } else {
                                temp.setText(chname + " / " + playTime);
                            }
                        } else {
                            String channelText = mypoint.getString(R.string.Channel_) + select;
                            temp.setText(chname);
                        }
                    }
                }
                // With the OSD off the caption is replaced by osdText alone, which is empty unless
                // a timestamp was built above.
                if(!bOsd) {
                    temp.setText(osdText);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the texture black through a short-lived EGL context, then tears it all down. The
     * window surface must be destroyed before returning so the SurfaceTexture no longer has EGL
     * connected as its producer and the decoder can attach to it.
     */
    private void clearSurface(SurfaceTexture st) {
        if (st == null) return;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, null);
        // EGL_RENDERABLE_TYPE 4 is EGL_OPENGL_ES2_BIT, matching the client version 2 context
        // created below.
        int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        egl.eglChooseConfig(eglDisplay, configAttribs, configs, configs.length, numConfigs);
        EGLConfig eglConfig = configs[0];
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        EGLContext eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
        EGLSurface eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, st, new int[] {
                EGL14.EGL_NONE
        });
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(eglDisplay, eglSurface);

        // 정리
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

    /**
     * Starts playback for one channel on the given surface. Any running parser is stopped first so
     * two sessions never share the surface.
     */
    public void startService(JWebEyeParm parm_, Surface surface) {
        if(Utility.this_pkname.equals("WG_KPS")) {
            singleDrawNovideo(1);
        }

        if(Utility.this_pkname.equals("WG_MARTEYE")) {
            mDivText = "    " + parm_.channelNum + " / " + ori_cnt_channel + "ch";
            divText.setText(mDivText);
        }

        if (layerPlaybackCtrl != null) {
            stopService(parm_, true);
        }

        Surface[] tSurface = new Surface[1];
        tSurface[0] = surface;

        // The parser is sized for exactly one channel: one decoder slot and one parameter entry,
        // page 0.
        layerPlaybackCtrl = new LayerPlaybackParser(parm_, 1);
        layerPlaybackCtrl.onepage_ch_count = 1;
        layerPlaybackCtrl.isChannelPicker = false;
        layerPlaybackCtrl.image_decoder = new ImageDecoder[layerPlaybackCtrl.onepage_ch_count];
        layerPlaybackCtrl.eachParm = new JWebEyeParm[layerPlaybackCtrl.onepage_ch_count];
        layerPlaybackCtrl.eachParm[0] = parm_;
        layerPlaybackCtrl.callActivity = this;
        layerPlaybackCtrl.setSurface(tSurface);
        layerPlaybackCtrl.curr_page = 0;
        // On login failure the parser is dropped and the activity finishes; only channel 1 also
        // reports to connectionfailhandler.
        if(layerPlaybackCtrl.Login() != 0) {
            layerPlaybackCtrl = null;
            if (parm_.channelNum == 1) {
                Message msg = connectionfailhandler.obtainMessage(3, parm_.monNum, -1, null);
                connectionfailhandler.sendMessage(msg);
            }

            finish();
        }
    }

    /**
     * Every touch still reaches the views, then closes any open range or AI popup; the event is
     * always reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        if(menuRange != null) {
            if (menuRange.IsShow()) {
                menuRange.close();
            }
        }
        if(menuAI != null) {
            if (menuAI.IsShow() )
                menuAI.close();
        }

        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content view is set, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Paired with saveParamToFile in onUserLeaveHint.
        Utility.deleteResumeFile(ChannelPickerB_Playback_Single.this);
        waitingHandler = new WaitHandler(ChannelPickerB_Playback_Single.this);
        channelPickerFirstTime = true;

        //회전 감사기능 등록
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                rotationObserver
        );
        // Position matters: empty strings hold unused slots so 720P stays at index 9 and 1080P at
        // 11.
        strRes =
                new String[]{
                        getString(R.string.TINY),
                        getString(R.string.QCIF),
                        getString(R.string.CIF),
                        getString(R.string.HALF),
                        getString(R.string.D1),
                        "",
                        "",
                        "",
                        "",
                        getString(R.string._720P),
                        "",
                        getString(R.string._1080P)
                };
        strEnc =
                new String[]{
                        "",
                        "",
                        getString(R.string.JPG),
                        getString(R.string.MPEG),
                        getString(R.string.MPEG),
                        "",
                        "",
                        ""
                };

        geustureScanner = new GestureDetector(this);
        parm = new JWebEyeParm();
        parm.webeyeService = this;
        applyStreamSelect = false;

        Intent iin = getIntent();

        // cnt_channel and add_port must arrive as decimal strings; parseInt throws on a missing or
        // non-numeric extra.
        ori_cnt_channel = Integer.parseInt(iin.getStringExtra("cnt_channel"));
        parm.alias = iin.getStringExtra("add_alias");
        parm.username = iin.getStringExtra("add_id");
        parm.password = iin.getStringExtra("add_pw");
        parm.port = Integer.parseInt(iin.getStringExtra("add_port"));
        parm.address = iin.getStringExtra("add_ip");
        parm.win_dvr = iin.getIntExtra("win_dvr", 0);
        parm.serial = iin.getStringExtra("add_serial");
        parm.magicNum = iin.getShortArrayExtra("add_magic");
        parm.cnt_channel = ori_cnt_channel;
        parm.bSSL = iin.getBooleanExtra("bssluse", false);

        channel_enable = iin.getIntExtra("channel_enable", 0);

        channel_picker = iin.getIntExtra("channel_picker", 1);
        use_hw_decoder = iin.getIntExtra("use_hw_decoder", 1);
        bLandscape = iin.getBooleanExtra("bLandScape", false);
        // The intent value is overridden with 0 here, so onResume takes the TextureView path.
        use_hw_decoder = 0;


        if (channel_picker != 100) {

            // The class loader must be set before reading the StreamInfo parcelables, or
            // unmarshalling them fails.
            iin.setExtrasClassLoader(StreamInfo.class.getClassLoader());
            parm.playbackstream1 = iin.getParcelableExtra("playbackStream1");
            parm.playbackstream2 = iin.getParcelableExtra("playbackStream2");
        }
        else {

            // Without an intent-supplied stream, both streams get the same fixed description.
            parm.playbackstream1 = new StreamInfo((byte) 1, (byte) parm.getEncType(), 30, (byte) 5, (byte) 7,
                    (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
            parm.playbackstream2 = new StreamInfo((byte) 1, (byte) parm.getEncType(), 30, (byte) 5, (byte) 7,
                    (byte) 30, 0, (byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");

        }

        playTime = iin.getIntExtra("playTime", -1);
        playTime_msec = iin.getShortExtra("playTime_msec", (short) 0);

        //하나만 띄우기..
        cnt_channel = 1;

        parm.frameRate = 30;
        parm.channelNum = iin.getIntExtra("channelNum", 1);
        parm.monNum = 1;

        // With one channel and channelNum 3: connection 3, PTZ 4, playback 3, control 5.
        parm.connectionNumber = parm.channelNum;
        parm.ptz_connectionNumber = parm.channelNum + cnt_channel;
        parm.pb_connectionNumber = 1 + (cnt_channel * 2);
        parm.control_connectionNumber = 3 + (cnt_channel * 2);

        initializeRangeMenu();
        changeSeekRange(7, false);

        if (cnt_channel == 1) {
            division = 1;
            if (channel_picker == 100) // 녹화영상
                play_mode = 34;

            setLayout(30);
            bReconnect = true;
            DisconnectAll();
            src1 = null;
            dst1 = null;

            String channelText = mypoint.getString(R.string.Channel_) + parm.channelNum;
            myTV.setText(channelText);
        } else {
            Log.d("WebEye_ActPlayback", "Playback prevents Multichannel");

            setLayout(40);
            String channelText = mypoint.getString(R.string.Channel_) + parm.channelNum + "-";
            myTV.setText(channelText);
        }

        //get current resolution.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        display_width = display.getWidth();
        display_height = display.getHeight();

        if(Utility.this_pkname.equals("WG_KPS")) {
            l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);

            imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
            imgview_single.setVisibility(View.GONE);
        } else {
            l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
        }

        // load the capture sound in the background
        if (sound_id == -1) {
            // Loaded off the UI thread; sound_id stays -1 until load returns, and the check above
            // skips reloading once set.
            Thread background = new Thread(new Runnable() {
                public void run() {
                    sound_id = pool.load(ChannelPickerB_Playback_Single.this, R.raw.sound_camera, 1);
                }
            });
            background.start();
        }

        // Observes the whole process, not this activity: events fire only when the app as a whole
        // goes to or leaves the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.d("tag_lc","targetState : " + event.getTargetState() + " event : " + event);
        if(event == Lifecycle.Event.ON_STOP) {
            // Cleared when the app is backgrounded so the fingerprint screen is shown again on
            // return (see onResume).
            Utility.bFingerState = false;
            Log.d("tag_lc","앱이 백그라운드로 전환");
        } else if(event == Lifecycle.Event.ON_START) {
            Log.d("tag_lc","앱이 포그라운드로 전환");
        }
    }

    protected void onRestart() {
        super.onRestart();
        Log.d("WebEye_ActPlayback", "onRestart");
    }

    protected void onResume() {
        super.onResume();
        Log.d("WebEye_ActPlayback", "onResume");

        is_sub_view = false;
        // Set again here because onPause clears it before disconnecting.
        bReconnect = true;

        if (channel_picker == 100) {
            LayerWespEnum.bDiscover = false;
            Utility.bListBackPress = false;
            if(!LayerWespEnum.bDiscover) {
                // The loading dialog appears only on the first resume of this instance. After 2 s
                // it closes if readyToGo, otherwise message 0 is sent to waitingHandler a second
                // later.
                if(channelPickerFirstTime) {
                    ChannelPickerB_Playback_Single.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog = ProgressDialog.show(ChannelPickerB_Playback_Single.this, "", "loading ... ", true);
                            mProgressDialog.setCancelable(true);
                            waitingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                            if(readyToGo)
                                                mProgressDialog.dismiss();
                                            else
                                                waitingHandler.sendEmptyMessageDelayed(0, 1000);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 2000);
                        }
                    });
                    channelPickerFirstTime = false;
                }
                RequestP2PDiscover();
            }
            else {
                if (use_hw_decoder != 0) {
                    //reconnect
                    startService(parm);
                    displayImage(null, false, parm.channelNum);
                } else {
                    try {
                        // Reuses the saved texture when present; otherwise the TextureView is set
                        // up and playback starts once its surface exists.
                        if (videoView != null && videoView.mSavedSurfaceTexture != null)
                            startService(parm, new Surface(textureView1.getSurfaceTexture()));
                        else
                            setupTextureView();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // Brings up StartTabView on top for fingerprint unlock; playback setup below still
            // runs.
            if (Utility.isFingerAuth(mypoint)) {
                Utility.bFingerState = true;
                Intent intent = new Intent(mypoint, StartTabView.class);
                intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                startActivity(intent);
            }

            if (use_hw_decoder != 0) {
                //reconnect
                startService(parm);
                displayImage(null, false, parm.channelNum);
            } else {
                try {
                    if (videoView != null && videoView.mSavedSurfaceTexture != null)
                        startService(parm, new Surface(textureView1.getSurfaceTexture()));
                    else
                        setupTextureView();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onUserLeaveHint() {
        Utility.saveParamToFile(this, this.parm);
        Log.d("WebEye_ActPlayback", "Home Button Touch");
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        try {
            // bReconnect is cleared before DisconnectAll; the connection is closed before the
            // bitmaps it may draw into are recycled.
            MaximumWindow(true);
            bReconnect = false;
            DisconnectAll();
            setAiClose();

            synchronized(image){
                if(image!=null){
                    synchronized (image) {
                        image.recycle();
                        image = null;
                    }
                }
            }

            synchronized(scaled_l2oading){
                if(scaled_l2oading != null){
                    synchronized (scaled_l2oading) {
                        scaled_l2oading.recycle();
                        scaled_l2oading = null;
                    }
                }
            }

            synchronized(zoomed_image){
                if(zoomed_image!=null){
                    synchronized (zoomed_image) {
                        zoomed_image.recycle();
                        zoomed_image = null;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy(){
        DeleteEmailFile();
        getContentResolver().unregisterContentObserver(rotationObserver);
        // P2P is torn down under the singleton's lock, and bDiscover is reset so the next instance
        // discovers again.
        if(channel_picker == 100) {
            DisconnectAll();
            synchronized(LayerP2P.getInstance()) {
                LayerP2P.getInstance().Deinitialize("PB onDestroy");
                LayerWespEnum.bDiscover = false;
            }
        }
        super.onDestroy();
    }

}
