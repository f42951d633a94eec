package com.obvito.WebEye;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Queue;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface {
    public class PTZCmdParm {
        public byte relayNumber;
        public byte relayAction;

        public PTZCmdParm(byte _number, byte _action) {
            this.relayNumber = _number;
            this.relayAction = _action;
        }
    }

    /**
     * Binds one TextureView slot to a channel number and hands a Surface for it to the callback
     * once per SurfaceTexture, keeping that texture so a recreated view can reuse it.
     */
    private static class VideoViewManager implements TextureView.SurfaceTextureListener {
        private final String LTAG;
        private TextureView    mTextureView;
        private int            mChannel;
        public SurfaceTexture mSavedSurfaceTexture;
        private SurfaceTextureCallback mCallback;

        public void setChannel(int ch) {
            mChannel = ch;
        }

        public interface SurfaceTextureCallback {
            void onSurfaceAvailable(Surface surface, int channel);
        }

        /**
         * A texture kept from an earlier view is attached to the new one. Its callback is not
         * fired again, because onSurfaceTextureAvailable only reports when nothing is saved.
         */
        public void recreateView(TextureView tv) {
            Log.d(LTAG, "recreateView: " + tv);

            mTextureView = tv;
            mTextureView.setSurfaceTextureListener(this);
            if (null != mSavedSurfaceTexture) {
                Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
                mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
            }
        }

        /**
         * With the saved texture cleared, the next recreateView starts empty and the next
         * available texture is reported to the callback again.
         */
        public void stop() {
            Log.d(LTAG, "stopPlayback");
            mSavedSurfaceTexture = null;
        }

        public VideoViewManager(TextureView tv, int channel, SurfaceTextureCallback callback) {
            LTAG = "WebEye_ActChannelPicker" + channel;
            Log.d(LTAG, "VideoViewManager: view=" + tv);
            mChannel = channel;
            mCallback = callback;
            recreateView(tv);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureAvailable size="+width+"x"+height+", st=" + st);
            // Only the first texture reaches the callback. Later ones are ignored while one is
            // saved.
            if (null == mSavedSurfaceTexture) {
                mSavedSurfaceTexture = st;
                mCallback.onSurfaceAvailable(new Surface(st), mChannel);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);

            // The saved texture is always cleared before the return, so this always returns true
            // and the TextureView releases the texture itself.
            mSavedSurfaceTexture = null;

            return (null == mSavedSurfaceTexture);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
        }
    }

    int cnt_channel;
    private int[] signalFlag = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    JWebEyeParm parm;
    JWespWebEyeConfigControl configControl = null;
    ArrayList<Switch> switchArray = new ArrayList();
    private int relayCount;
    private long relayFlag;
    private byte relayNumber;
    private byte relayAction;
    private byte relayUINumber;
    private byte relayUIAction;
    private boolean skipSwitchEvent;
    private float mScaleFactor;
    private float mPrevScaleFactor;
    private ImageButton btnCol1;
    private EventMonitorThread eventMonitorThread;
    private int curDivIndex;
    private Button btnRelay;

    public VideoViewManager[] videoView;
    private TextureView[] hwVideoView;
    private int hw_maxOnepageCount;
    static int column_size = 2;
    private Queue relayCmdQueue;

    public void btnCol1(View v) {

    }

    /**
     * Channel numbers are 1-based and come from the low byte of an event code. Only
     * 1..flags.length may index the array, at num - 1.
     */
    private static boolean isChannelIndex(int[] flags, int num) {
        return flags != null && num >= 1 && num <= flags.length;
    }

    /**
     * Page slot i shows channel curDivIndex * hw_maxOnepageCount + i + 1. For example, page 1 with
     * 4 slots per page puts channel 7 in slot 2.
     */
    private void setupTextureView() {
        try {
            // Any exception from missing views or arrays is printed and swallowed, so a bad layout
            // leaves slots unset instead of ending the activity.
            if (cnt_channel <= 0) return;
            for (int i=0; i<hw_maxOnepageCount; ++i) {
                videoView[i] = new VideoViewManager(hwVideoView[i], curDivIndex * hw_maxOnepageCount + i+1, surfaceCB);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a single slot with the same channel formula as setupTextureView. A negative id is
     * ignored.
     */
    private void setupTextureViewOne(int id) {
            try {
                if (cnt_channel <= 0) return;
                if (id < 0) return;
                videoView[id] = new VideoViewManager(hwVideoView[id], (curDivIndex * hw_maxOnepageCount) + (id+1), surfaceCB);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Static handler holding only a weak reference, so queued messages do not keep the activity
     * alive. Messages that arrive after the activity is collected are dropped.
     */
    private  static class MyHandler extends Handler {
        private final WeakReference<ChannelPicker_MartEye> mActivity;

        MyHandler(ChannelPicker_MartEye activity) {
            mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker_MartEye activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }

        }
    }

    /**
     * Same weak-reference pattern as MyHandler, forwarding to handleStreamMessage.
     */
    private  static class StreamHandler extends Handler {
        private final WeakReference<ChannelPicker_MartEye> mActivity;

        StreamHandler(ChannelPicker_MartEye activity) {
            mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker_MartEye activity = mActivity.get();
            if (activity != null) {
                activity.handleStreamMessage(msg);
            }

        }
    }

    /**
     * Same weak-reference pattern as MyHandler, forwarding to handleFailMessage.
     */
    private  static class FailHandler extends Handler {
        private final WeakReference<ChannelPicker_MartEye> mActivity;

        FailHandler(ChannelPicker_MartEye activity) {
            mActivity = new WeakReference<ChannelPicker_MartEye>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker_MartEye activity = mActivity.get();
            if (activity != null) {
                activity.handleFailMessage(msg);
            }

        }
    }

    /**
     * Sends queued relay commands and polls event status. Every call into configControl runs while
     * holding its lock.
     */
    class EventMonitorThread extends Thread {
        private boolean bTerminate = false;

        public EventMonitorThread() {

        }

        public void StopThread() {
            bTerminate = true;
        }

        @Override
        public void run() {
            super.run();
            int counter = 0;
            long lastStatusTime = 0;
            JWespWebEyeConfigControl.EventInfo event;

            while(!bTerminate) {
                if(configControl == null) continue;
                // only events fetched in this pass are handled
                JWespWebEyeConfigControl.StatusInfo info = null;
                // One queued relay command is sent per pass, ahead of the status poll.
                synchronized (configControl) {
                    try {
                        if (relayCmdQueue != null && relayCmdQueue.peek() != null) {
                            PTZCmdParm parm = (PTZCmdParm)relayCmdQueue.poll();
                            Log.e("WebEye_ActChannelPicker", "setEventRelayOutput [" + parm.relayNumber + "," + parm.relayAction + "]");

                            // If the device rejects the command, the switch whose id equals the
                            // relay number is set back on the UI thread. An action of 0 makes it
                            // checked again, and any other action makes it unchecked.
                            if(!configControl.setEventRelayOutput(parm.relayNumber, parm.relayAction)) {
                                relayUINumber = parm.relayNumber;
                                relayUIAction = parm.relayAction;
                                // revert the switch of the relay that could not be set
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        Switch sw;
                                        for (int i = 0; i < switchArray.size(); i++) {
                                            sw = switchArray.get(i);
                                            if (sw != null) {
                                                if (sw.getId() == relayUINumber) {
                                                    // Marks the coming setChecked as a programmatic
                                                    // change.
                                                    skipSwitchEvent = true;
                                                    if (relayUIAction == 0) {
                                                        sw.setChecked(true);
                                                    } else {
                                                        sw.setChecked(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }));
                            }
                        }
                        // The first pass only records the time, so the first status fetch happens
                        // about one second after the thread starts.
                        if (lastStatusTime == 0) {
                            lastStatusTime = System.currentTimeMillis();
                        }

                        // Status is fetched at most once per 1000 ms. Between fetches info stays
                        // null and the loop sleeps 10 ms.
                        if (System.currentTimeMillis() - lastStatusTime >= 1000) {
                            info = configControl.getEventInfo();
                            lastStatusTime = System.currentTimeMillis();
                        }

                        if (info == null) {
                            Utility.try2SleepMilliSec(10);
                            continue;
                        }

                        counter = 0;
                        while (counter < info.eventCount) {
                            event = info.eventInfo.get(counter);

                            // Only category 1 events change channel flags. All others are skipped.
                            if (event.category != 1)
                            {
                                counter++;
                                continue;
                            }

                            // The high byte of the code gives the event kind and the low byte the
                            // channel. For example, 0x3203 means video detected on channel 3,
                            // which sets signalFlag[2] to 1.
                            int num = (int) (event.code & 0x00FF);
                            if ((event.code & 0xFF00) == 0x3000) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT]NO SIGNAL " + num);
                            } else if ((event.code & 0xFF00) == 0x3200) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT]VIDEO DETECTED " + num);
                            } else if ((event.code & 0xFF00) == 0x6400) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT]NO SIGNAL CONTINUE " + num);
                            } else if ((event.code & 0xFF00) == 0x3400) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]UNUSABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x3500) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]USABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x7300) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED ON " + num);
                            } else if ((event.code & 0xFF00) == 0x7400) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED OFF " + num);
                            }

                            counter++;
                        }
                        Utility.try2SleepMilliSec(10);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    }

    class ConfigThread extends Thread {

        public ConfigThread() {

        }

        /**
         * Returns the index of the first NUL within count bytes. If there is no NUL, it returns 0,
         * the same as an empty string.
         */
        private int getStringLength(byte[] _byte, int count) {
            int i;
            for (i = 0; i < count; i++) {
                if (_byte[i] == '\0')
                    return i;
            }

            return 0;
        }

        /**
         * Channel enable bits are packed 32 per entry of status. For example, channel index 40
         * reads bit 8 of status[1]. A set bit clears disabledFlag. status must cover cnt_channel
         * bits and disabledFlag must hold cnt_channel entries.
         */
        private void getChannelEnableStatus(long[] status) {
            long value = 0;
            int r = 0;

            for (int i = 0; i < cnt_channel; i++) {
                if (i < 32) {
                    value = status[0];
                    r = 1 << i;
                } else if ((i >= 32) && (i < 64)) {
                    value = status[1];
                    r = 1 << (i - 32);
                } else if ((i >= 64) && (i < 96)) {
                    value = status[2];
                    r = 1 << (i - 64);
                } else {
                    value = status[3];
                    r = 1 << (i - 96);
                }

                if ((int) (value & r) > 0)
                    disabledFlag[i] = 0;
                else
                    disabledFlag[i] = 1;
                Log.d("WebEye_ActChannelPicker", "disabledFlag[" + i + "]" + disabledFlag[i]);

            }

        }

        /**
         * Applies the current event status snapshot. The event monitor thread is started only
         * after that snapshot is read, and never more than once.
         */
        private void getRelayStatus() {
            JWespWebEyeConfigControl.StatusInfo events = configControl.getEventCurrentStatus();
            if (events != null) {

                for (int i = 0; i < events.eventCount; i++) {
                    JWespWebEyeConfigControl.EventInfo event = events.eventInfo.get(i);
                    switch (event.category) {
                        case 1:// 비디오
                        {
                            int num = (int) (event.code & 0x00FF);
                            if ((event.code & 0xFF00) == 0x3000) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]NO SIGNAL " + num);
                            } else if ((event.code & 0xFF00) == 0x3200) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]VIDEO DETECTED " + num);
                            } else if ((event.code & 0xFF00) == 0x6400) {
                                if (isChannelIndex(signalFlag, num)) signalFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]NO SIGNAL CONTINUE " + num);
                            } else if ((event.code & 0xFF00) == 0x3400) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 1;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]UNUSABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x3500) {
                                if (isChannelIndex(cannotUseFlag, num)) cannotUseFlag[num - 1] = 0;
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]USABLE " + num);
                            } else if ((event.code & 0xFF00) == 0x7300) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED ON " + num);
                            } else if ((event.code & 0xFF00) == 0x7400) {
                                Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED OFF " + num);
                            }
                        }
                        break;
                        // Category 4 carries relay states. Relay n maps to bit n - 1 of relayFlag.
                        case 4: {
                            int num = (int) (event.code & 0x00FF);
                            if ((event.code & 0xFF00) == 0x1400) {
                                relayFlag |= (1 << (num - 1));
                                Log.v("WebEye_ActChannelPicker", "configControl RELAY ON[" + (event.code & 0x00FF) + "]");
                            } else if ((event.code & 0xFF00) == 0x1500) {
                                relayFlag |= (0 << (num - 1));
                                Log.v("WebEye_ActChannelPicker", "configControl RELAY OFF[" + (event.code & 0x00FF) + "]");
                            }
                        }
                        break;
                    }
                }
                if (eventMonitorThread == null) {
                    eventMonitorThread = new EventMonitorThread();
                    eventMonitorThread.start();
                }
            } else {
                Log.e("WebEye_ActChannelPicker", "configControl getEventCurrentStatus fail!!!");
            }
        }

        /**
         * Connects only when no configControl exists yet. A failed system-info read gets one retry
         * after 500 ms.
         */
        @Override
        public void run() {
            super.run();
            try {

                if (configControl == null) {
                    configControl = new JWespWebEyeConfigControl(
                            parm.username,
                            parm.password,
                            parm.address,
                            parm.port,
                            parm.bSSL);

                    if (configControl.loginevent(parm.win_dvr, parm.serial)) {
                        JWespWebEyeConfigControl.EventSystemInfo sysInfo =
                                configControl.getEventSystemInfo();

                        if (sysInfo != null) {
                            relayCount = sysInfo.relayCount;
                            getChannelEnableStatus(sysInfo.channelEnable);
                            getRelayStatus();
                        } else {
                            Log.e("WebEye_ActChannelPicker", "configControl getEventSystemInfo fail RETRY!!!");
                            Utility.try2SleepMilliSec(500);
                            // configControl is checked again after the sleep before it is used.
                            sysInfo = configControl == null ? null : configControl.getEventSystemInfo();
                            if (sysInfo != null) {
                                relayCount = sysInfo.relayCount;
                                getChannelEnableStatus(sysInfo.channelEnable);
                                getRelayStatus();
                                Log.v("WebEye_ActChannelPicker", "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
                            } else {
                                Log.e("WebEye_ActChannelPicker", "configControl getEventSystemInfo fail again!!");
                            }
                        }
                        // The relay button is enabled after any successful login, even when both
                        // system-info reads failed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                btnRelay.setText(getString(R.string.Relay));
                                btnRelay.setEnabled(true);
                            }
                        });

                    } else {
                        Log.e("WebEye_ActChannelPicker", "configControl login fail!!");
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("WebEye_ActChannelPicker", "configControl null!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceStop(JWebEyeParm parm) {
    }

    @Override
    public void loginOK(final int nMon) {
    }

    @Override
    public void ptzDisconnect(final int nMon) {
    }

    @Override
    public void onCPmode() {
    }

    @Override
    public void ptzSensorStatus(final boolean[] bPTZSensorStatus, final short[] nPTZSensorValue) {
    }

    @Override
    public void onPTZEnable(final int nMon, final boolean bEnable) {
    }

    /**
     * Pinch gesture that changes column_size: pinching in adds columns up to 4, spreading out
     * removes them down to 1.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private boolean bScaleStart = false;
        private int nScaleMethod = 0;   // 1 : zoom out , 2 : zoom in

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScaleStart = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale steps are ignored until onScaleBegin has set bScaleStart.
            if (!bScaleStart) return true;
            mScaleFactor *= detector.getScaleFactor();
            // The accumulated factor is kept between 0.1 and 100. The direction comes only from
            // comparing it with the previous step.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));
            if (mPrevScaleFactor > mScaleFactor)
                nScaleMethod = 1;
            else
                nScaleMethod = 2;
            mPrevScaleFactor = mScaleFactor;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            try {
                if (!bScaleStart) return;

                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

                if (nScaleMethod == 1) {
                    // column_size is static, so the change carries over to every instance of this
                    // activity.
                    if (column_size < 4) column_size++;
                } else if (nScaleMethod == 2) {
                    if (column_size > 1) column_size--;
                }

                bScaleStart = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    VideoViewManager.SurfaceTextureCallback surfaceCB;
}
