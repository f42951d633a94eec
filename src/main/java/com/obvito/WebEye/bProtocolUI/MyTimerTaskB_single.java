/*
 * A timer task that restarts one channel's LayerLiveParser on a given Surface each time it runs.
 * It stops the parser, binds the surface again, and starts it with the channel's parameters. A
 * task built with a null parser does nothing. Failures are logged with the channel number.
 */
package com.obvito.WebEye.bProtocolUI;

import android.util.Log;
import android.view.Surface;

import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.bProtocol.LayerLiveParser;

import java.util.TimerTask;

class MyTimerTaskB_single extends TimerTask {
    public int isAliveCheck;
    private LayerLiveParser MonCtrl;
    private JWebEyeParm eachParm;
    private Surface mSurface;
    private ChannelPickerB_Single myCP;

    MyTimerTaskB_single(LayerLiveParser mnc, JWebEyeParm ep, ChannelPickerB_Single cp, Surface surface) {
        this.MonCtrl = mnc;
        this.eachParm = ep;
        this.isAliveCheck = -1;
        this.myCP = cp;
        this.mSurface = surface;
    }

    public void run() {
        try {
            // MonCtrl is never reassigned in this class, so a null parser makes every tick a
            // no-op.
            if (this.MonCtrl != null) {
                synchronized (this.MonCtrl) {
                    if (MonCtrl == null) {
                        myCP.startService(eachParm, mSurface);
                        Log.e("TIMERTASK", ">>>>>>>>>>>>>>>>>>>>>restart timer null : " + this.eachParm.channelNum);
                    } else {
                        MonCtrl.stopService();
                        // The surface is set between stop and start, so the restarted stream draws
                        // to mSurface.
                        MonCtrl.setSurface(mSurface);
                        MonCtrl.startService(this.eachParm);
                        Log.e("TIMERTASK", ">>>>>>>>>>>>>>>>>>>>>restart timer : " + this.eachParm.channelNum);
                    }
                }
            }
        } catch (Exception localException) {
            // Swallowing the exception keeps the Timer thread alive for later ticks.
            Log.e("TIMERTASK", "restart timer failed : " + this.eachParm.channelNum, localException);
        }
    }
}
