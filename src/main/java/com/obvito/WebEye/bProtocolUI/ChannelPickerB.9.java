package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.unitData;
import java.util.ArrayList;
import java.util.Timer;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {
    public static int refresh_count = 0;
    public Surface[] arySurface;
    public int[] charyList;
    int cnt_channel;
    public JWebEyeParm[] eachParm;
    MyGridItemAdapter gia;
    SurfaceView imageView;
    String mDivisionText;
    private MyTimerTaskB[] mTask;
    private Timer[] mTimer;
    TextView myTV;
    JWebEyeParm parm;
    int cur_page = 0;
    int cnt_channel_onepage = 0;
    ChannelPickerB mypoint = this;
    public int service_channel = 0;
    public int single_channel = 0;
    private StreamInfo[] streams = null;
    private int current_channel_number;
    Context pickerContext;
    private LinearLayout gridLayout;
    private int curDivIndex;
    private int stream_num;
    private VideoViewManager[] videoView;
    private int hw_columnCount;
    private int hw_maxOnepageCount;
    private int hw_currOnepageCount;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    private boolean swipe_YN;
    public long bMultitoSingle_timer;
    private ImageView aiRight_arrow;
    private Handler connectionfailhandler;
    private Handler handler;
    public boolean bNewWespProtocol;
    public boolean bProtocolDisConnect;
    public LayerLiveParser layerliveCtrl_M;
    public ArrayList<Integer> request_chList;
    private int nLiveResolution;
    public LayerLiveParser layerliveCtrlSingle;
    public LayerLiveParser layerliveCtrlService;
    public unitData deviceInfo;

///// SUB-THREADS/TASKS
    public void startService()
    {
        // This forces the multi-channel protocol for this pass. startSingleChannel_Conn sets it
        // back to false.
        bNewWespProtocol = true;
        if (!bUseTextureView) {
            int i;
            stopAllTimer();
            refresh_count = 0;
            // The local array, not the field, is what startService_M receives.
            int[] charyList = new int[cnt_channel_onepage];
            request_chList.clear();
            for (i = 0; i < cnt_channel_onepage; i++) {
                // Channels are zero-based, but request_chList holds one-based numbers. Page 1 with
                // four per page and i = 2 gives channel 6, which is requested as 7.
                int channel = cur_page * cnt_channel_onepage + i;
                if (!bNewWespProtocol) {
                    startService(i);
                } else {
                    charyList[i] = channel;
                    request_chList.add(channel + 1);
                }
            }
            if (bNewWespProtocol) {
                startService_M(charyList);
            }
        } else {
            try {
                stopAllTimer();
                if(videoView[0] != null && videoView[0].mSavedSurfaceTexture != null) {
                    int i;
                    int y = 0;
                    // This is the first zero-based channel of the current division. With
                    // curDivIndex 2 and four per page it is 8, and the title shows "(9-12)".
                    int channel = curDivIndex * hw_currOnepageCount;
                    String alias = parm.alias;
                    Resources resources = getResources();
                    // The channel range is added to the title only outside service mode, and only
                    // when the device has at least a full division of channels.
                    if (cnt_channel >= hw_currOnepageCount && service_channel == 0) {
                        alias += " " + resources.getString(R.string.Channel_) + " (" + (channel + 1) + "-" + (channel + hw_currOnepageCount) + ")";
                    }
                    final String finalTitle = alias;
                    runOnUiThread(() -> myTV.setText(finalTitle));

                    if (bNewWespProtocol) {
                        request_chList.clear();
                    }

                    // The slot count is the smaller of hw_currOnepageCount and
                    // cnt_channel_onepage. charyList and arySurface are indexed by the shifted
                    // offsets, which must stay below it.
                    int currSurfaceIndex = hw_currOnepageCount > cnt_channel_onepage
                                        ? cnt_channel_onepage  : hw_currOnepageCount;
                    // The surface array is reallocated only when one already exists.
                    if(arySurface != null) {
                        arySurface = null;
                        arySurface = new Surface[currSurfaceIndex];
                    }

                    charyList = new int[currSurfaceIndex];
                    // views sit on a four-wide grid; cells beyond the column count are skipped
                    for (i = 0; i < hw_maxOnepageCount; i++) {
                        // y is always i + 1, the 1-based grid cell. Two columns use cells 1-2 and
                        // 5-6, so i = 4 and 5 map to channel offsets 2 and 3 through the i - 2
                        // shift. Three columns use 1-3, 5-7 and 9-11, with shifts 0, -1 and -2,
                        // giving offsets 0-8. Four columns use i unchanged.
                        y++;
                        if(videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
                            if (hw_columnCount == 2) {
                                if ((y == 1) || (y == 2)) {
                                    if (!bNewWespProtocol) {
                                        startService(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i] = channel + i;
                                        request_chList.add((channel + i) + 1);
                                        arySurface[i] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }

                                if ((y == 5) || (y == 6)) {
                                    if (!bNewWespProtocol) {
                                        startService((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i - 2] = channel + i - 2;
                                        request_chList.add((channel + i) - 2 + 1);
                                        arySurface[i - 2] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }
                            } else if (hw_columnCount == 3) {
                                if ((y == 1) || (y == 2) || (y == 3)) {
                                    if (!bNewWespProtocol) {
                                        startService(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i] = channel + i;
                                        request_chList.add((channel + i) + 1);
                                        arySurface[i] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }

                                if ((y == 5) || (y == 6) || (y == 7)) {
                                    if (!bNewWespProtocol) {
                                        startService((channel + i) - 1, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i - 1] = (channel + i) - 1;
                                        request_chList.add((channel + i) - 1 + 1);
                                        arySurface[i - 1] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M((channel + i) - 1, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }

                                if ((y == 9) || (y == 10) || (y == 11)) {
                                    if (!bNewWespProtocol) {
                                        startService((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    } else {
                                        charyList[i - 2] = (channel + i) - 2;
                                        request_chList.add((channel + i) - 2 + 1);
                                        arySurface[i - 2] = new Surface(videoView[i].mSavedSurfaceTexture);
                                        startService_M((channel + i) - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                                    }
                                }
                            } else if (hw_columnCount == 4) {
                                if (!bNewWespProtocol) {
                                    startService(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                } else {
                                    charyList[i] = channel + i;
                                    request_chList.add((channel + i) + 1);
                                    startService_M(channel + i, new Surface(videoView[i].mSavedSurfaceTexture));
                                }
                            }
                        } else {
                            // A cell whose view has no saved SurfaceTexture yet is set up instead
                            // of started.
                            setupTextureViewOne(i);
                        }
                    }
                } else {
                    // Without a texture on the first view, the whole texture layout is built and
                    // no channel is started on this pass.
                    setupTextureView();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

/////////////////////////// Timer TASKS
    private void singleChannelTaskTimer(int monIdx, int parmIdx, boolean bStopRequest)
    {
        int mIdx;
        // Negative indices are ignored rather than used as array slots.
        if (monIdx < 0 || parmIdx < 0) {
            return;
        }
        mIdx = monIdx;
        try {
            if (bStopRequest) {
                if (mTask[mIdx] != null) {
                    mTimer[mIdx].cancel();
                    mTimer[mIdx] = null;

                    mTask[mIdx].cancel();
                    mTask[mIdx] = null;
                }
            } else {
                // Any existing timer and task in this slot are cancelled first, so a slot never
                // drives two timers at once.
                if (mTimer[mIdx] != null) {
                    if (mTask[mIdx] != null) {
                        mTask[mIdx].cancel();
                        mTask[mIdx] = null;
                    }
                    mTimer[mIdx].cancel();
                    mTimer[mIdx] = null;
                }

                mTimer[mIdx] = new Timer();
                if (!bNewWespProtocol) {
                    // Service mode wins over single mode. Single mode shares parm, while multi
                    // mode uses the per-slot eachParm.
                    if (service_channel == 1) {
                        mTask[mIdx] = new MyTimerTaskB(layerliveCtrlService, eachParm[mIdx], this);
                    } else if (single_channel == 1) {
                        mTask[mIdx] = new MyTimerTaskB(layerliveCtrlSingle, parm, this);
                    } else if (single_channel == 0) {
                        mTask[mIdx] = new MyTimerTaskB(layerliveCtrl_M, eachParm[mIdx], this);
                    }
                } else {
                    // Under the multi-channel protocol every slot polls through layerliveCtrl_M.
                    mTask[mIdx] = new MyTimerTaskB(layerliveCtrl_M, eachParm[mIdx], this);
                }

                // The first run is after 5 s, and then one runs every 7 s.
                mTimer[mIdx].schedule(mTask[mIdx], 5000, 7000);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void stopServiceChannel()
    {
        if (layerliveCtrlService != null) {
            layerliveCtrlService.stopService();
        }
    }

/////////////////////////// PROCEDURE CHANGE

    public void startMonitorPage(int touch_number) {
        try {
            if (bUseHWDecode) {
                // Message 7 carries the touched channel in arg1. The hardware-decode path posts it
                // without tearing anything down.
                Message msg = handler.obtainMessage(7, touch_number, 0);
                handler.sendMessage(msg);
            } else {
                if (service_channel == 0) {
                    // Audio and microphone are switched off, and both parsers are disconnected and
                    // dropped, before the switch to one channel is requested.
                    audioOnCheck(false);
                    micOnCheck(false);
                    current_channel_number = touch_number;
                    swipe_YN = false;
                    if (layerliveCtrl_M != null) {
                        layerliveCtrl_M.onDisconnect();
                        layerliveCtrl_M = null;
                    }

                    if (layerliveCtrlSingle != null) {
                        layerliveCtrlSingle.onDisconnect();
                        layerliveCtrlSingle = null;
                    }
                    Message msg = handler.obtainMessage(7, current_channel_number, 0);
                    handler.sendMessage(msg);
                } else {
                    // In service mode a touch changes the division instead of opening a single
                    // channel.
                    ChangeDivision(touch_number , 1);
                }
            }
        }
        catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_B", e.getLocalizedMessage());
        }
    }

    private void changeSingleChannel(final int selected) {
        // midx is the touched channel's position on the current page and is used one-based into
        // myImage. With four per page on page 2, channel 9 gives 1, which is myImage[0]. It is
        // capped at cnt_channel_onepage, and a negative result becomes 1.
        int midx = cur_page > 0 ? current_channel_number - (cur_page*cnt_channel_onepage) : current_channel_number;
        if (midx >= cnt_channel_onepage) {
            midx = cnt_channel_onepage;
        }

        if (midx < 0) {
            midx = 1;
        }
        Log.d("WebEye_ActChannelPicker_B", "midx" + midx);
        if (bUseTextureView) {
            closeDivisionMenu();
            // With texture views the single channel opens in its own activity. Otherwise this
            // activity switches layout in place.
            openSinalgeChannelActivity(selected);
        } else {
            gridLayout.setVisibility(View.GONE);
            single_channel = 1;
            imageView.setVisibility(View.VISIBLE);
            if(gia != null) {
                if (gia.myImage[midx - 1] != null) {
                    // The last grid image of the channel is shown while the single stream
                    // connects.
                    displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                }
            }
            // This marks when the multi-to-single switch started.
            bMultitoSingle_timer = System.currentTimeMillis();
            clearImageView();
            parm.channelNum = selected;
            current_channel_number = selected;
            mDivisionText = String.format("CH %d", current_channel_number);
            setLayout(30);

            startSingleChannel(current_channel_number);
        }
    }

    public void startSingleChannel(int select_ch) {
        setAiClose();
        setAiScroll(0);
        aiRight_arrow.setVisibility(View.GONE);

        current_channel_number = select_ch;
        if(streams != null) {
            if(parm != null) {
                // With two or fewer streams, a requested resolution of 2, or one past the
                // available streams, falls back to the last stream and shows the no-JPEG notice.
                // For example, 2 streams with nLiveResolution 2 uses streams[1].
                if(streams.length <= 2) {
                    if(nLiveResolution == 2 || streams.length <= nLiveResolution) {
                        parm.setStreamInfo(streams[streams.length-1]);
                        streamChange(streams.length-1, true);
                        stream_num = streams.length-1;
                        Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
                    } else {
                        parm.setStreamInfo(streams[stream_num]);
                    }
                } else {
                    parm.setStreamInfo(streams[stream_num]);
                }
            }
        }
        Log.d("WebEye_ActChannelPicker_B", "startSingleChannel " + select_ch + " stream_num " + stream_num + " " + parm.frameRate +  " " + parm.getEncType() + " " + parm.channelNum);
        // connect on a worker thread after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Login runs on its own thread, not on the thread that posted this runnable.
                Thread myThreadConnectSingle = new Thread(() -> startSingleChannel_Conn());
                myThreadConnectSingle.start();
            }
        }, 100) ;
    }

    private void startSingleChannel_Conn() {
        setAiClose();
        setAiScroll(0);
        aiRight_arrow.setVisibility(View.GONE);
        // The previous single-channel parser is disconnected before it is replaced, so only one
        // single stream is open.
        if(layerliveCtrlSingle != null) {
            layerliveCtrlSingle.onDisconnect();
        }
        layerliveCtrlSingle = null;
        layerliveCtrlSingle = new LayerLiveParser(parm, 1, this);
        // The activity and the new parser are both switched to the single-channel protocol.
        bNewWespProtocol = false;
        layerliveCtrlSingle.bNewWespProtocol = false;
        layerliveCtrlSingle.isChannelPicker = false;
        layerliveCtrlSingle.category = 1;
        int error = layerliveCtrlSingle.Login();
        // A non-zero Login result means the connection failed. The notice is posted to the UI
        // thread.
        if (error != 0) {
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(pickerContext, "Single Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
                }
            }));
        }
    }

    public void startService_M(int[] request_channelList) {
        try {
            // The single-channel parser is dropped first so a single stream and a multi-channel
            // stream never run together.
            if(layerliveCtrlSingle != null) {
                layerliveCtrlSingle.onDisconnect();
                layerliveCtrlSingle = null;
            }
            bProtocolDisConnect = false;
            Log.d("WebEye_ActChannelPicker_B", ">>>>>>>>>>> LIVESTART requestStartLive_M ch = " + request_channelList.length + " conType 1");
            // A request for more channels than the device has is abandoned without connecting.
            if (deviceInfo.cnt_channel < request_channelList.length) return;

            if(layerliveCtrl_M != null) {
                layerliveCtrl_M.onDisconnect();
                layerliveCtrl_M = null;
            }
            layerliveCtrl_M = new LayerLiveParser(eachParm[0], 1, mypoint);
            bNewWespProtocol = true;
            layerliveCtrl_M.bNewWespProtocol = true;
            // The decoder and parameter arrays are sized to the device's channel count, not to the
            // request.
            layerliveCtrl_M.image_decoder_M = new ImageDecoder[deviceInfo.cnt_channel];
            layerliveCtrl_M.eachParm_M = new JWebEyeParm[deviceInfo.cnt_channel];

            eachParm[0].category = 1;
            // A parser that is already logged in starts streaming directly, and every requested
            // slot uses streams[1].
            if(layerliveCtrl_M.chkLogin) {
                layerliveCtrl_M.currChannelList_M = new int[request_channelList.length];
                // The parser keeps the caller's array itself, so later writes to it are visible to
                // the parser.
                layerliveCtrl_M.currChannelList_M = request_channelList;
                if(streams != null) {
                    for(int i = 0; i < request_channelList.length; i++) {
                        eachParm[i].setStreamInfo(streams[1]);
                    }
                }
                layerliveCtrl_M.startService_M();
            } else {
                layerliveCtrl_M.isChannelPicker = true;
                layerliveCtrl_M.currChannelList_M = new int[request_channelList.length];
                layerliveCtrl_M.currChannelList_M = request_channelList;
                layerliveCtrl_M.eachParm_M = eachParm;

                // Login runs on a background task.
                AsyncTask.execute(() -> {
                    try {
                        int error_M = layerliveCtrl_M.Login();
                        Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> LIVESTART requestStartLive_M setChannelList Login error :" + error_M);
                        if (error_M != 0) {
                            // On failure the parser is cleared and message 3 reports the first
                            // channel's number, with -1 in arg2.
                            layerliveCtrl_M = null;
                            Message connectingfailed = connectionfailhandler.obtainMessage(3, eachParm[0].channelNum, -1, null);
                            connectionfailhandler.sendMessage(connectingfailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (NullPointerException e) {
            // Every failure here is only logged, and no failure message is sent from these
            // handlers.
            Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> NullPointerException :" + e.toString() + " ch length " + request_channelList.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> ArrayIndexOutOfBoundsException :" + e.toString() + " ch length " + request_channelList.length);
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> Exception :" + e.toString() + " ch length " + request_channelList.length);
        }
     }
}
