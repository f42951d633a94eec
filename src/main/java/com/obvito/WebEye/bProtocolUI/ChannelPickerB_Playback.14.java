package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Multi-channel playback screen that collects one surface per slot of the current page and hands
 * them to LayerPlaybackParser
 */
public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
    int playspeed;
    int play_mode;

    private LayerPlaybackParser layerPlaybackCtrl;

    SurfaceView imageView;
    public JWebEyeParm[] eachParm;
    Surface[] arySurface;

    JWebEyeParm parm;

    int cnt_channel;

    int cnt_channel_onepage = 0;
    ChannelPickerB_Playback mypoint = this;

    private int channel_enable = 0;
    private int single_channel = 0;
    private boolean bLandscape = false;
    private int current_channel_number;

    private LinearLayout gridLayout;
    private boolean breStart;
    private String str_speed;
    private int playTime;

    /* =======================================================
     * USE Hardware Decoder
     * ====================================================*/

    private TextureView hwVideoView[];
    private ImageView hwVideoimageView[];
    private FrameLayout hwVideoParentlayout[];
    private FrameLayout hwVideolayout[];
    private TextView hwVideoSpace[];
    private TextView hwVideoChText[];
    private int hwSelectedChannel;
    private LinearLayout hwParent;

    /**
     * curDivIndex is the current page and maxDivIndex the number of pages;
     * initHwActiveLayout_index is the next slot to set up
     */
    private int maxDivIndex, curDivIndex, initHwActiveLayout_index;
    int hw_columnCount;
    private int hw_currOnepageCount;
    private int hw_maxOnepageCount;

    private LinearLayout videolayout1, videolayout2, videolayout3, videolayout4;
    private QuickAction menuDivision;
    private Handler connectionfailhandler;

    private QuickAction.OnActionItemClickListener menuDivision_Clicked;

    /**
     * Playback position in milliseconds
     */
    private long img_time = 0;

    public void startService(int indx, Surface surface) {
        // ch_count is the smaller of the page capacity and the channels per page, and index is the
        // slot within the current page, e.g. ch_count 4, curDivIndex 2, indx 9 gives index 1;
        // slots of other pages are ignored
        int ch_count = (hw_currOnepageCount > cnt_channel_onepage) ? cnt_channel_onepage : hw_currOnepageCount;
        int index = indx - (curDivIndex * ch_count);
        if (index < 0 || index >= ch_count) return;

        // In grid mode each surface callback only fills its slot, and startup runs on the callback
        // for the last slot of the page (index ch_count - 1)
        if (single_channel != 1) {
            if ((index + 1 <= ch_count) && (eachParm.length > indx)) {
                arySurface[index] = surface;
                // wait until the last surface of the page is available
                if (index + 1 != ch_count) return;
            }
        } else {
            cnt_channel_onepage = 1;
            layerPlaybackCtrl.isChannelPicker = false;
            arySurface[index] = surface;
        }

        imageView.setVisibility(View.GONE);
        gridLayout.setVisibility(View.GONE);
        // With no restart pending, the first call creates the parser and logs in, and later calls
        // reuse it and restart playback at img_time. breStart always builds a new parser
        if (!breStart) {
            if (layerPlaybackCtrl == null) {
                layerPlaybackCtrl = new LayerPlaybackParser(parm, 1);
                layerPlaybackCtrl.isChannelPicker = true;
                layerPlaybackCtrl.curr_page = curDivIndex;
                layerPlaybackCtrl.onepage_ch_count = ch_count;
                layerPlaybackCtrl.image_decoder = new ImageDecoder[ch_count];

                layerPlaybackCtrl.eachParm = new JWebEyeParm[cnt_channel];
                layerPlaybackCtrl.eachParm = eachParm;

                layerPlaybackCtrl.callActivity = this;
                layerPlaybackCtrl.setSurface(arySurface);

                // A non-zero Login result ends the activity; only a single-channel device
                // (channelNum == 1) also posts a failure message with monNum
                if (layerPlaybackCtrl.Login() != 0) {
                    if (layerPlaybackCtrl != null) {
                        if (parm.channelNum == 1) {
                            layerPlaybackCtrl.image_decoder = null;
                            layerPlaybackCtrl.eachParm = null;
                            arySurface = null;

                            Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                            connectionfailhandler.sendMessage(msg);
                        }
                        layerPlaybackCtrl = null;
                    }
                    finish();
                    return;
                }
            } else {
                play_mode = 41;
                setLayout(40);
                playspeed = 7;
                this.str_speed = "1";

                // The Thread is never started. runOnUiThread only calls its run(), which delegates
                // to the wrapped Runnable on the UI thread
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        settimeText(String.valueOf(current_channel_number), img_time);
                    }
                }));

                // The running service is stopped before the page, decoders and surfaces are
                // replaced, then restarted with them
                layerPlaybackCtrl.stopService();
                layerPlaybackCtrl.mPlayMode = 1;

                // img_time is in milliseconds and is split into whole seconds and remainder, e.g.
                // 125340 gives playTime 125 and mplayTime 340. The else branch leaves mplayTime as
                // it was
                if (img_time > 0) {
                    layerPlaybackCtrl.playTime = (int) (img_time / 1000);
                    layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);
                } else layerPlaybackCtrl.playTime = 0;

                layerPlaybackCtrl.isChannelPicker = true;
                layerPlaybackCtrl.curr_page = curDivIndex;
                layerPlaybackCtrl.image_decoder = new ImageDecoder[ch_count];
                layerPlaybackCtrl.onepage_ch_count = ch_count;
                layerPlaybackCtrl.preserveQueue(false);
                layerPlaybackCtrl.setSurface(arySurface);
                layerPlaybackCtrl.startService(parm, layerPlaybackCtrl.mPlayMode, 1);
            }

        } else if (breStart) {
            if (layerPlaybackCtrl != null) stopService();

            layerPlaybackCtrl = new LayerPlaybackParser(parm, 1);
            layerPlaybackCtrl.isChannelPicker = true;
            layerPlaybackCtrl.curr_page = curDivIndex;
            layerPlaybackCtrl.onepage_ch_count = ch_count;
            layerPlaybackCtrl.image_decoder = new ImageDecoder[ch_count];

            layerPlaybackCtrl.eachParm = new JWebEyeParm[cnt_channel];
            layerPlaybackCtrl.eachParm = eachParm;

            layerPlaybackCtrl.callActivity = this;
            layerPlaybackCtrl.setSurface(arySurface);

            if (layerPlaybackCtrl.Login() != 0) {
                if (layerPlaybackCtrl != null) {
                    if (parm.channelNum == 1) {
                        layerPlaybackCtrl.image_decoder = null;
                        layerPlaybackCtrl.eachParm = null;

                        Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                        connectionfailhandler.sendMessage(msg);
                    }
                    layerPlaybackCtrl = null;
                }
                finish();

                return;
            }
            // The flag is cleared only after a successful login; on failure the activity has
            // already been finished
            breStart = false;
        }
    }

    /**
     * ch_num is 1-based. The current playback is disconnected even when ch_num is beyond eachParm
     * and nothing is opened
     */
    private void openSinalgeChannelActivity(int ch_num) {
        if (layerPlaybackCtrl != null) layerPlaybackCtrl.onDisconnect();

        if (eachParm.length <= ch_num - 1) return;


        playspeed = 7;
        this.str_speed = "1";

        Intent intent = new Intent(mypoint, ChannelPickerB_Playback_Single.class);

        intent.putExtra("bssluse", eachParm[ch_num - 1].bSSL);
        intent.putExtra("add_alias", eachParm[ch_num - 1].alias);
        intent.putExtra("add_ip", eachParm[ch_num - 1].address);
        intent.putExtra("add_port", Integer.toString(parm.port));
        intent.putExtra("add_id", eachParm[ch_num - 1].username);
        intent.putExtra("add_pw", eachParm[ch_num - 1].password);
        intent.putExtra("win_dvr", eachParm[ch_num - 1].win_dvr);
        intent.putExtra("add_serial", eachParm[ch_num - 1].serial);
        intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
        intent.putExtra("channel_enable", channel_enable);
        intent.putExtra("channel_picker", 200);
        intent.putExtra("channelNum", ch_num);
        intent.putExtra("use_hw_decoder", 0);
        intent.putExtra("bLandScape", bLandscape);
        // The position is passed in whole seconds, and the millisecond part is always sent as 0
        intent.putExtra("playTime", (int) (img_time/1000));
        intent.putExtra("playTime_msec", 0);

        Bundle bss = new Bundle();
        bss.putParcelable("playbackStream1", eachParm[ch_num - 1].playbackstream1);
        bss.putParcelable("playbackStream2", eachParm[ch_num - 1].playbackstream2);
        intent.putExtra("bundle", bss);

        if (parm.magicNum != null) {
            intent.putExtra("add_magic", eachParm[ch_num - 1].magicNum);
        } else {
            WebEye.NSLog.w("Listener", "magic number is null");
        }
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the single-channel screen in the
        // task
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    final GestureDetector hwTouchEvent;

    /**
     * i is the 1-based suffix of the view ids, but the views are stored at
     * initHwActiveLayout_index, which only grows, so this must run once per slot in order
     */
    private void initHwActiveLayout(int i) {
        videolayout1 = (LinearLayout) findViewById(R.id.video_layout1);
        videolayout2 = (LinearLayout) findViewById(R.id.video_layout2);
        videolayout3 = (LinearLayout) findViewById(R.id.video_layout3);
        videolayout4 = (LinearLayout) findViewById(R.id.video_layout4);

        String parentName = "frame" + i + "videoParent";
        int resID = getResources().getIdentifier(parentName, "id", mypoint.getPackageName());
        hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout) findViewById(resID);

        String TxtRsrc = "ChannelText" + i;
        resID = getResources().getIdentifier(TxtRsrc, "id", mypoint.getPackageName());
        hwVideoChText[initHwActiveLayout_index] = (TextView) findViewById(resID);

        String videoRsrc = "video" + i;
        resID = getResources().getIdentifier(videoRsrc, "id", mypoint.getPackageName());
        hwVideoView[initHwActiveLayout_index] = (TextureView) findViewById(resID);

        String videoSpaceRsrc = "video" + i + "space";
        resID = getResources().getIdentifier(videoSpaceRsrc, "id", mypoint.getPackageName());
        hwVideoSpace[initHwActiveLayout_index] = (TextView) findViewById(resID);

        String resrc = "frame" + i + "video";
        resID = getResources().getIdentifier(resrc, "id", mypoint.getPackageName());
        hwVideolayout[initHwActiveLayout_index] = (FrameLayout) findViewById(resID);

        // 1-based slot number captured for this slot's touch listener
        final int finalSelectCh = initHwActiveLayout_index + 1;

        hwVideolayout[initHwActiveLayout_index].setOnTouchListener
                (
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Slots are numbered on a 4-wide grid where only the first columns
                                // are shown, so a visible slot is mapped to a channel, e.g. 3x3
                                // slot 10 gives channel 8. This map must match the visible set in
                                // hwDivisionLayout
                                if (hw_columnCount == 2) { //2 x 2
                                    if (finalSelectCh == 5 || finalSelectCh == 6)
                                        hwSelectedChannel = finalSelectCh - 2;
                                    else hwSelectedChannel = finalSelectCh;
                                } else if (hw_columnCount == 3) { //3 x 3
                                    if (finalSelectCh == 5 || finalSelectCh == 6 || finalSelectCh == 7)
                                        hwSelectedChannel = finalSelectCh - 1;
                                    else if (finalSelectCh == 9 || finalSelectCh == 10 || finalSelectCh == 11)
                                        hwSelectedChannel = finalSelectCh - 2;
                                    else hwSelectedChannel = finalSelectCh;
                                } else hwSelectedChannel = finalSelectCh;

                                return hwTouchEvent.onTouchEvent(event);
                            }
                        }
                );

        if (Utility.this_pkname.equals("WG_KPS")) {
            String imgRsrc = "imgview_video" + i;
            // This id is looked up in the fixed package "com.obvito.WebEye", not in getPackageName()
            resID = getResources().getIdentifier(imgRsrc, "id", "com.obvito.WebEye");
            hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(resID);
            hwVideoimageView[initHwActiveLayout_index] = new ImageView(this);

            hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
            hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
        }
        initHwActiveLayout_index++;
    }

    /**
     * Exceptions are printed and swallowed, so a failure leaves the slots set up so far and skips
     * the division layout and text reset
     */
    private void initHwLayout() {
        try {
            for (int i = 0; i < hw_maxOnepageCount; ++i) {
                initHwActiveLayout(i + 1);
            }

            hwDivisionLayout();
            clearChannelText();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Views are only switched from GONE to VISIBLE, so INVISIBLE views stay as they are; a column
     * count other than 2, 3 or 4 changes nothing
     */
    private void hwDivisionLayout() {
        if (cnt_channel <= 0) return;

        int disPlayChannel;
        for (int i = 0; i < hw_maxOnepageCount; ++i) {
            disPlayChannel = i + 1;
            if (hw_columnCount == 2) {
                if (disPlayChannel != 1 && disPlayChannel != 2 && disPlayChannel != 5 && disPlayChannel != 6)
                    hwVideoParentlayout[i].setVisibility(View.GONE);
                else if (hwVideoParentlayout[i].getVisibility() == View.GONE)
                    hwVideoParentlayout[i].setVisibility(View.VISIBLE);
            } else if (hw_columnCount == 3) {
                if (disPlayChannel != 1 && disPlayChannel != 2 && disPlayChannel != 3 && disPlayChannel != 5 && disPlayChannel != 6 && disPlayChannel != 7 && disPlayChannel != 9 && disPlayChannel != 10 && disPlayChannel != 11)
                    hwVideoParentlayout[i].setVisibility(View.GONE);
                else if (hwVideoParentlayout[i].getVisibility() == View.GONE)
                    hwVideoParentlayout[i].setVisibility(View.VISIBLE);
            } else if (hw_columnCount == 4) {
                if (hwVideoParentlayout[i].getVisibility() == View.GONE)
                    hwVideoParentlayout[i].setVisibility(View.VISIBLE);
            }
        }

        // Rows follow the column count: 2 shows rows 1-2, 3 shows rows 1-3, 4 shows all four
        if (hw_columnCount == 2) {
            if (videolayout1.getVisibility() == View.GONE) videolayout1.setVisibility(View.VISIBLE);
            if (videolayout2.getVisibility() == View.GONE) videolayout2.setVisibility(View.VISIBLE);
            videolayout3.setVisibility(View.GONE);
            videolayout4.setVisibility(View.GONE);
        } else if (hw_columnCount == 3) {
            if (videolayout1.getVisibility() == View.GONE) videolayout1.setVisibility(View.VISIBLE);
            if (videolayout2.getVisibility() == View.GONE) videolayout2.setVisibility(View.VISIBLE);
            if (videolayout3.getVisibility() == View.GONE) videolayout3.setVisibility(View.VISIBLE);
            videolayout4.setVisibility(View.GONE);
        } else if (hw_columnCount == 4) {
            if (videolayout1.getVisibility() == View.GONE) videolayout1.setVisibility(View.VISIBLE);
            if (videolayout2.getVisibility() == View.GONE) videolayout2.setVisibility(View.VISIBLE);
            if (videolayout3.getVisibility() == View.GONE) videolayout3.setVisibility(View.VISIBLE);
            if (videolayout4.getVisibility() == View.GONE) videolayout4.setVisibility(View.VISIBLE);
        }
        setGridAnimation(hwParent);
    }

    /**
     * The animation is attached on the UI thread and runs for 620 ms
     */
    private void setGridAnimation(final LinearLayout layout) {
        runOnUiThread(
                new Thread
                        (
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation set = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
                                        set.setDuration(620);
                                        layout.setAnimation(set);
                                    }
                                }
                        )
        );
    }

    /**
     * Returns 0 when the platform has no status_bar_height resource
     */
    private int getStatusBarHeight() {
        int h = 0;

        int sResult = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (sResult > 0) h = getResources().getDimensionPixelSize(sResult);

        return h;
    }

    /**
     * Hiding clears every texture first, so old frames are not shown when the grid is shown again
     */
    private void ShowTextureView(boolean bShow) {
        if (bShow) {
            hwParent.setVisibility(View.VISIBLE);
        } else {
            clearTextureView();
            hwParent.setVisibility(View.GONE);

        }
    }

    private void clearTextureView() {
        try {
            for (int i = 0; i < hw_maxOnepageCount; ++i) {
                if (hwVideoView[i].getSurfaceTexture() != null)
                    clearSurface(hwVideoView[i].getSurfaceTexture());
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the texture opaque black with a temporary EGL context and window surface, then
     * destroys both and terminates the display, so nothing from here stays bound to the texture
     */
    private void clearSurface(SurfaceTexture surface) {
        if (null == surface) {
            return;
        }

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        egl.eglInitialize(display, null);
        int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
        EGLConfig config = configs[0];
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{
                12440, 2,
                EGL10.EGL_NONE
        });

        // The window surface is made current before drawing, and the clear only reaches the
        // texture through eglSwapBuffers
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL10.EGL_NONE});
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        egl.eglSwapBuffers(display, eglSurface);
        // The surface is destroyed before the context is unbound, and the context is destroyed
        // before the display is terminated
        egl.eglDestroySurface(display, eglSurface);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    private void Initialize4DivisionMenu() {
        for (int i = 0; i < maxDivIndex; ++i) {
            // Label for page i, e.g. 4 channels per page and i 1 gives "( CH 5 ~ CH 8 )"; action
            // ids are 1-based
            String text = String.format("( CH %d ~ CH %d )", cnt_channel_onepage * i + 1, cnt_channel_onepage * i + cnt_channel_onepage);
            ActionItem actionItem = new ActionItem(i + 1, text, null);

            // The menu is created when the first item is added
            if (menuDivision == null) menuDivision = new QuickAction(this, 1);
            menuDivision.addActionItem(actionItem);
        }
        menuDivision.setOnActionItemClickListener(menuDivision_Clicked);
    }

    private void closeDivisionMenu() {
        // Closes the menu only when it is showing
        if (menuDivision != null && menuDivision.IsShow()) menuDivision.close();
    }
}
