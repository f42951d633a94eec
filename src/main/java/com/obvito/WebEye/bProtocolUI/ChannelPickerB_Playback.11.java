package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
    int cur_page = 0;
    int cnt_channel_onepage = 0;
    /**
     * This is static, so it is shared by every instance. When it is 1, startSingleChannel also
     * runs processStartMsg.
     */
    private static int nVideoout = 0;

    private int single_channel = 0;
    boolean bReconnect = true;
    private boolean bStreamChanged = false;

    JWebEyeParm parm;
    String mDivisionText;
    public JWebEyeParm[] eachParm;

    SurfaceView imageView;
    TextView txtTimestr;
    MyGridItemAdapter gia;
    private int current_channel_number;

    /**
     * This is indexed by playspeed, so playspeed must stay within its bounds.
     */
    private int[] speed;						// 배속 재생 체크
    Rect src;
    public boolean hasSecondStream;
    public int currentStream;

    private Bitmap image, zoomed_image;
    private double img_height, img_width, img_x, img_y;
    private boolean dZoom_useable, is_zoomed;
    private double display_height, display_width;
    private Button btnstream;
    private boolean dZoom_Novideo;
    private LinearLayout gridLayout;
    private boolean swipe_YN;
    public long bMultitoSingle_timer;
    private long g_ui_current_time;
    private AiOverlayDetect aiBindingBoxView;
    private int current_speed;
    private byte[] displayAiData;
    int playspeed;
    private int playTime;
    private String str_speed;

    int play_mode;
    private long img_time;

    private int bLoadtext;
    private LayerPlaybackParser layerPlaybackCtrl;

    private Handler connectionfailhandler;
    private Handler handler;

    private boolean bReceiveErr = false;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;

    private ImageView imgview_single;

    Display display;

    private void handleMessage(Message msg) {
        dZoom_Novideo = false;
        switch (msg.what) {
            // A read error in playback resets the speed to index 7, shown as "1". With hardware
            // decoding, bReceiveErr is set, which later stops case 20 from rebuilding the division
            // layout.
            case -1:
                playspeed = 7;
                str_speed = "1";
                if (bUseHWDecode)  {
                    bReceiveErr = true;
                    sendDivChangeMsg();
                    closeStreamMenu();

                } else {
                    if (single_channel == 0) {
                        // Channel numbers are 1-based, so this gives the slot on the page, e.g.
                        // channel 6 with 4 per page gives (6-1)%4 = 1. Java's % keeps the sign of
                        // the dividend, so channel 0 or below gives a negative slot and returns
                        // early. A page size of 0 would throw ArithmeticException.
                        int arg1 = msg.arg2, arg2 = (msg.arg2 - 1) % cnt_channel_onepage;
                        if (arg2 < 0 || arg2 >= cnt_channel_onepage) return;
                        if (layerPlaybackCtrl != null) {
                            layerPlaybackCtrl.onDisconnect();
                            layerPlaybackCtrl = null;
                            startService();
                            if (gia != null)
                                gia.notifyDataSetChanged();
                        }
                    } else {
                        startSingleChannel_Conn();

                        Log.e("WebEye_ActChannelPicker_PB", "MULTIPB : readHeader fail");
                    }
                }
                if (gia != null) gia.notifyDataSetChanged();
                break;
            case 24:
                processStartMsg();
                break;
            case 6:
                if (bReconnect == false) return;    //재생 블락된 상태
                if (single_channel == 0) {
                    int arg1 = msg.arg2, arg2 = (msg.arg2 - 1) % cnt_channel_onepage;
                    if (arg2 < 0 || arg2 >= cnt_channel_onepage) return;
                    if (layerPlaybackCtrl != null) {
                        layerPlaybackCtrl.onDisconnect();
                        layerPlaybackCtrl = null;

                        if (bUseTextureView) {
                            // Message 21 carries the 0-based channel in arg1 and the page slot in
                            // arg2. It is posted 200 ms later so the TextureView surface is
                            // rebuilt after the disconnect, not during it.
                            int idx = (msg.arg2 - 1) == 0? 0 : (msg.arg2 - 1) % cnt_channel_onepage;
                            Message m = Message.obtain(handler, 21, msg.arg2 - 1, idx);
                            handler.sendMessageDelayed(m, 200);
                        }
                        else {
                            startService();
                            gia.notifyDataSetChanged();
                        }
                    }
                }
                else {
                    startSingleChannel_Conn();
                    Log.e("WebEye_ActChannelPicker_PB","PCW_V44 : MSG_IS_NET_ERROR");
                }
                // falls through to the reconnect handling
            case 22:
                if (single_channel == 0) {
                    int arg1 = msg.arg2, arg2 = (msg.arg2 - 1) % cnt_channel_onepage;
                    if (arg2 < 0 || arg2 >= cnt_channel_onepage) return;
                    if (layerPlaybackCtrl != null) {
                        // The controller's monitor is held so that stopService and onDisconnect
                        // run back to back. The reference is cleared only after the lock is
                        // released.
                        synchronized (layerPlaybackCtrl) {
                            stopService();
                            layerPlaybackCtrl.onDisconnect();
                        }
                        layerPlaybackCtrl = null;

                        if (bUseTextureView) {
                            int idx = (msg.arg2 - 1) == 0? 0 : (msg.arg2 - 1) % cnt_channel_onepage;
                            Message m = Message.obtain(handler, 21, msg.arg2 - 1, idx);
                            handler.sendMessageDelayed(m, 200);
                        }
                        else  {
                            startService();
                            gia.notifyDataSetChanged();
                        }

                    }
                } else  {
                    startSingleChannel_Conn();
                    Log.e("WebEye_ActChannelPicker_PB","PCW_V44 : MSG_NET_RECONNECT");
                }
                break;
            case 2:
                // If startService fails, the controller is dropped. Nothing happens when
                // reconnecting is blocked.
                if (bReconnect)
                    if(layerPlaybackCtrl.startService(parm, 0, 1) != 0) {
                        layerPlaybackCtrl = null;
                        break;
                    }
                break;
            case 7:
                changeSingleChannel(msg.arg1);
                break;
            case 11:
                if (image != null) {
                    Log.d("WebEye_ActChannelPicker_PB","MSG_REDRAW");
                    if (Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE) {
                        imgview_single.setVisibility(View.GONE);
                    }
                    // Drawing happens while holding image's monitor. In multi-channel mode the
                    // same frame is drawn into every slot of the page.
                    synchronized (image) {
                        Bitmap temp = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
                        if (single_channel == 1) {
                            setRectServiceChannel(parm);
                            RefreshRect(temp.getWidth(), temp.getHeight());
                            displayImage(temp, false, parm.channelNum, g_ui_current_time, 0, true , null);
                        } else {
                            //화상 여러장 띄우는 부분
                            for (int i = 0; i < cnt_channel_onepage; i++) {
                                setRect(eachParm[i]);
                                RefreshRect(temp.getWidth(), temp.getHeight());
                                displayImage(temp, false, eachParm[i].channelNum, g_ui_current_time, 0,true, null);
                            }
                        }
                    }
                }
                break;
            case 1:
                if (Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE) {
                    imgview_single.setVisibility(View.GONE);
                }
                drawImage();
                if(aiBindingBoxView != null  && single_channel == 1) {
                    aiBindingBoxView.bDrawImage = true;
                    setAiDataDraw(displayAiData);
                }
                break;
            case 8:
                settimeText(String.valueOf(current_channel_number), img_time);
                break;
            case 9:
                settimeText(String.valueOf(current_channel_number), img_time);
                break;
            case 10:
                settimeText(String.valueOf(current_channel_number), img_time);
                break;
            case 16:
                if (gia != null) gia.notifyDataSetChanged();
                break;
            case 17:
                if (image != null) RefreshRect(image.getWidth(), image.getHeight());
                if (msg.arg1 == 1) dZoomInit();
                break;
            case 18:
                changeTextureViewSize(getResources().getConfiguration().orientation);
                break;

            case 19:
                FillChannelText(msg.arg1, msg.arg2);
                break;

            case 20:
                clearChannelText();
                clearTextureView();
                if (Utility.this_pkname.equals("WG_KPS"))
                    changeTextureViewSize(getResources().getConfiguration().orientation);

                startService();
                if (!bReceiveErr) hwDivisionLayout();
                break;

            case 21: {
                int channel = msg.arg1;
                int idx = msg.arg2;
                // The views may already be torn down when this delayed message arrives, so any
                // exception is only printed and the handler keeps running.
                try {
                    if (hwVideoView != null && hwVideoView[idx] != null) {
                        clearSurface(hwVideoView[idx].getSurfaceTexture());

                        // A saved SurfaceTexture is reused when present. Otherwise the slot's
                        // TextureView is set up again.
                        if (videoView[idx] != null && videoView[idx].mSavedSurfaceTexture != null)
                            startService(channel, new Surface(videoView[idx].mSavedSurfaceTexture));
                        else setupTextureViewOne(idx);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                if (single_channel == 1) {
                    int channel = msg.arg1;
                    if (Utility.this_pkname.equals("WG_KPS")) {
                        singleDrawNovideo();
                        // For WG_KPS, successive messages alternate between the loading text and
                        // "No Video".
                        if (bLoadtext == 0) {
                            txtTimestr.setText("Ch " + channel + " " + getString(R.string.Video_Loading));
                            bLoadtext++;
                        } else {
                            bLoadtext = 0;
                            txtTimestr.setText("Ch " + channel + " No Video");
                        }
                    } else
                        txtTimestr.setText("Ch " + channel + " No Video");
                }
                break;
            }

        }
    }

    private VideoViewManager[] videoView;
    private TextureView[] hwVideoView;

    private void startMonitorPage(int idx) {
        if (layerPlaybackCtrl != null)
                layerPlaybackCtrl.stopService();
        audioOnCheck(false);
        current_channel_number = idx;
        if (layerPlaybackCtrl == null)
            startSingleChannel_Conn();


        layerPlaybackCtrl.isChannelPicker = false;
        swipe_YN = false;

        // The switch itself runs in handleMessage through message 7.
        Message msg = handler.obtainMessage(7, current_channel_number, 0);
        handler.sendMessage(msg);
    }

    private void changeSingleChannel(int a_nChannel) {
        single_channel = 1;
        // This converts the absolute channel into a 1-based position on the current page, e.g.
        // channel 6 on page 1 with 4 per page gives 2. It indexes gia.myImage[realChannel - 1]
        // below.
        int realChannel = cur_page > 0 ? current_channel_number - (cur_page * cnt_channel_onepage) : current_channel_number;
        // Values at or above the page size become the page size, and negative values become 1.
        if(realChannel >= cnt_channel_onepage)
            realChannel = cnt_channel_onepage;
        if(realChannel < 0)
            realChannel = 1;



        bMultitoSingle_timer = System.currentTimeMillis();
        if (bUseTextureView) {
            closeDivisionMenu();
            openSinalgeChannelActivity(a_nChannel);
        }
        else {
            gridLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            clearImageView();

            parm.channelNum = a_nChannel;
            current_channel_number = a_nChannel;
            mDivisionText = String.format("CH %d", a_nChannel);

            if (Utility.this_pkname.equals("WG_KPS"))
                displayServiceChannel(null, true, current_channel_number, 0, 0, false);
            else displayServiceChannel(gia.myImage[realChannel - 1], true, current_channel_number, 0, 0, false);

            startSingleChannel(current_channel_number);
        }
    }

    private void startSingleChannel(int select_ch) {
        setAiClose();
        setAiScroll(0);
        current_channel_number = select_ch;
        if (layerPlaybackCtrl == null)
            startSingleChannel_Conn();
        else {
            if (!layerPlaybackCtrl.chkLogin)
                startSingleChannel_Conn();
            else {
                // The stream choice is inverted: currentStream 1 sets targetStream 0, and every
                // other value sets targetStream 1. processStartMsg and streamChange use the same
                // mapping.
                if (currentStream == 1) {
                    layerPlaybackCtrl.targetStream = 0;
                } else {
                    layerPlaybackCtrl.targetStream = 1;
                }

                if (nVideoout == 1) processStartMsg();

                layerPlaybackCtrl.isChannelPicker = false;
                layerPlaybackCtrl.curr_page = cur_page;
                layerPlaybackCtrl.onepage_ch_count = 1;

                layerPlaybackCtrl.preserveQueue(false);

                // Modes 34 and 41 both continue as 34 with mPlayMode 1, resuming at img_time at
                // speed[playspeed]. Any other mode restarts as 35 with mPlayMode 0 from time 0 at
                // speed 1.
                if(play_mode == 34 || play_mode == 41) {
                    play_mode = 34;
                    layerPlaybackCtrl.mPlayMode = 1;
                    if (img_time > 0) {
                        // The frame time in milliseconds is split into whole seconds and a
                        // remainder, e.g. img_time 12345 gives playTime 12 and mplayTime 345.
                        layerPlaybackCtrl.playTime = (int) (img_time / 1000);
                        layerPlaybackCtrl.mplayTime = (int) (img_time % 1000);
                    } else layerPlaybackCtrl.playTime = 0;
                    current_speed = speed[playspeed];
                    layerPlaybackCtrl.startService(eachParm[current_channel_number - 1], layerPlaybackCtrl.mPlayMode, current_speed);
                } else {
                    play_mode = 35;
                    layerPlaybackCtrl.mPlayMode = 0;
                    layerPlaybackCtrl.playTime = 0;

                    layerPlaybackCtrl.startService(eachParm[current_channel_number - 1], layerPlaybackCtrl.mPlayMode, 1);
                }
                setLayout(30);

            }
            // The Thread object is only used as a Runnable here. runOnUiThread calls its run on
            // the UI thread, and no new thread is started.
            runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    settimeText(String.valueOf(current_channel_number),img_time);
                }
            }));
        }
    }

    private void startSingleChannel_Conn() {
        if (layerPlaybackCtrl != null)
            stopService();

        // This builds a one-channel controller whose decoder and parameter arrays have length 1,
        // with slot 0 bound to parm.
        layerPlaybackCtrl = new LayerPlaybackParser(parm, 1);
        layerPlaybackCtrl.onepage_ch_count = 1;
        layerPlaybackCtrl.curr_page = cur_page;
        layerPlaybackCtrl.image_decoder = new ImageDecoder[layerPlaybackCtrl.onepage_ch_count];
        layerPlaybackCtrl.eachParm = new JWebEyeParm[layerPlaybackCtrl.onepage_ch_count];
        layerPlaybackCtrl.eachParm[0] = parm;
        layerPlaybackCtrl.callActivity = this;
        // If login fails, the controller is dropped and the activity finishes. The failure handler
        // is told only when that channel number is 1.
        if (layerPlaybackCtrl.Login() != 0) {
            layerPlaybackCtrl = null;

            if (eachParm[current_channel_number].channelNum == 1) {
                Message msg2 = connectionfailhandler.obtainMessage(3, (eachParm[current_channel_number].channelNum), -1, null);
                connectionfailhandler.sendMessage(msg2);
            }
            finish();
        }
    }


    private void processStartMsg() {
        // This only applies in single-channel view. It selects the stream, updates the button text
        // and recomputes the display rect.
        if (single_channel == 1) {
            if (currentStream == 1) {
                layerPlaybackCtrl.targetStream = 0;
                parm.setStreamInfo(parm.playbackstream2);
            } else {
                layerPlaybackCtrl.targetStream = 1;
                parm.setStreamInfo(parm.playbackstream1);
            }
            setStreamBtnTxt();
            setRectServiceChannel(parm);
        }
    }

    /**
     * Only 0 selects stream 0. Any other value selects stream 1.
     */
    public void setStreamInfo(int type) {
        if (type == 0) {
            streamChange(0, false);
        } else {
            streamChange(1, false);
        }
    }

    private void setStreamBtnTxt() {
        btnstream = findViewById(R.id.btnstream);

        // With no second stream, the button stays on the high label and is disabled and greyed. In
        // multi-channel view it is hidden.
        if (single_channel == 1) {
            if (hasSecondStream == false) {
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

    private void streamChange(int msg, boolean bInit) {
        Log.d("WebEye_ActChannelPicker_PB","streamChange ["+(msg)+"]");
        // The flag is set even when a negative value returns early below.
        bStreamChanged = true;
        try {
            if (msg >= 0) {
                currentStream = msg;
                if (currentStream == -1) return;
            } else return;
            // Multi-channel view always runs on stream 1, whatever was requested.
            if (single_channel != 1) currentStream = 1;
            // The order is: stop, re-measure the rects, select the stream, then restart.
            layerPlaybackCtrl.stopService();
            setStreamBtnTxt();
            if(single_channel == 1)
                setRectServiceChannel(parm);
            else
                for (int i = 0; i < cnt_channel_onepage; i++)
                    setRect(eachParm[i]);

            if (currentStream == 1) {
                layerPlaybackCtrl.targetStream = 0;
                parm.setStreamInfo(parm.playbackstream2);
            } else {
                layerPlaybackCtrl.targetStream = 1;
                parm.setStreamInfo(parm.playbackstream1);
            }
            // The restart keeps the current mPlayMode but always uses speed 1.
            layerPlaybackCtrl.startService(parm,  layerPlaybackCtrl.mPlayMode, 1);

            // Digital zoom is reset only once a source rect exists. Otherwise it stays disabled.
            if (src != null) {
                dZoomInit();
            } else {
                dZoom_useable = false;
            }

        }catch(Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
        }
    }




    /**
     * This resets pan and zoom to the full source rect and reads the display size. It needs src
     * and display to be set.
     */
    public void dZoomInit() {
        Log.d("WebEye_ActChannelPicker_PB","dZoomInit()");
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


}
