/*
 * Runs on a Timer and, on each tick, restarts the live stream for one channel of a ChannelPickerB.
 * The picker's bNewWespProtocol flag picks one of two branches, and its service_channel and
 * single_channel flags pick the mode within each branch. In each mode the task either stops and
 * restarts the LayerLiveParser it holds, or asks the picker to start a new stream. The picker's
 * static refresh_count is bumped on every tick, and every failure is logged instead of thrown.
 */
package com.obvito.WebEye.bProtocolUI;

import android.util.Log;

import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.bProtocol.LayerLiveParser;

import java.util.TimerTask;

public class MyTimerTaskB extends TimerTask {
    /**
     * The parser this task restarts; it may be null from the start, and service-channel mode sets
     * it to null.
     */
    private LayerLiveParser MonCtrl;
    private JWebEyeParm eachParm;
    /**
     * Set to -1 here; run neither reads nor changes it.
     */
    public int isAliveCheck;
    private ChannelPickerB myCP;

    MyTimerTaskB(LayerLiveParser mnc, JWebEyeParm ep, ChannelPickerB cp) {
        this.MonCtrl = mnc;
        this.eachParm = ep;
        this.isAliveCheck = -1;
        this.myCP = cp;
    }

    public void run() {
        // refresh_count is static on ChannelPickerB, so all tasks share it; it counts ticks up to
        // 10 and then stays at 10.
        if (ChannelPickerB.refresh_count < 10) {
            ChannelPickerB.refresh_count++;
        }
        try {
            // The flag is read again on each tick, so changing it on the picker switches the
            // branch used by the next tick.
            if (!myCP.bNewWespProtocol) {
                if (this.MonCtrl == null) {
                    Log.e("TIMERASK", "Monitor is null");
                    // With no parser held, the stream is restarted from the picker in the
                    // current mode.
                    if (myCP.service_channel == 1) {
                        myCP.startServiceChannel();
                    } else if (myCP.single_channel == 1) {
                        // startSingleChannel touches views and makes a Handler, so it runs on the
                        // UI thread, not on this timer's thread.
                        myCP.runOnUiThread(() -> myCP.startSingleChannel(this.eachParm.channelNum));
                    } else {
                        this.myCP.startService(this.eachParm.channelNum);
                    }
                } else {
                        // Locks on the parser object, so other code that synchronizes on the same
                        // parser waits while it is stopped and restarted.
                        synchronized (MonCtrl){
                            // Service-channel mode stops and drops the parser. On later
                            // legacy-protocol ticks MonCtrl is null, so restarts go through the
                            // picker.
                            if (myCP.service_channel == 1){
                                if(MonCtrl !=null){
                                    MonCtrl.stopService();
                                    MonCtrl = null;
                                }
                                myCP.startServiceChannel();
                            }else if (myCP.single_channel == 1) {
                                if(MonCtrl ==null){
                                    myCP.startSingleChannel(eachParm.channelNum);
                                }
                                else{
                                    // Stopping before starting means the parser restarts from a
                                    // stopped state with the same eachParm.
                                    MonCtrl.stopService();
                                    MonCtrl.startService(eachParm);
                                }
                            } else {
                                if(MonCtrl ==null){
                                    myCP.startService(eachParm.channelNum);
                                }
                                else{
                                    MonCtrl.stopService();
                                    MonCtrl.startService(this.eachParm);
                                }
                            }

                        }

                    Log.e("TIMERTASK", ">>>>>>>>restart timer : " + this.eachParm.channelNum);
                }
            } else {

                // This branch takes no lock and makes every picker call directly on the timer's
                // thread.
                if (myCP.service_channel == 1){
                    if(MonCtrl !=null){
                        MonCtrl.stopService();
                        MonCtrl = null;
                    }
                    myCP.startServiceChannel();
                }else if (myCP.single_channel == 1) {
                    if(MonCtrl ==null){
                        // With no parser in single-channel mode, this branch calls the picker's
                        // startService with the channel number, not startSingleChannel.
                        myCP.startService(this.eachParm.channelNum);
                    }
                    else{
                        MonCtrl.stopService();
                        MonCtrl.startService(eachParm);
                    }
                } else {
                    // In multi-channel mode the parser restarts through startService_M without
                    // eachParm; with no parser, the picker's no-argument startService is called.
                    if(MonCtrl !=null){
                        MonCtrl.stopService();
                        MonCtrl.startService_M();
                    }
                    else{
                        myCP.startService();
                    }

                }
                Log.e("TIMERASK", "bNewWespProtocol " + myCP.bNewWespProtocol);
            }
        } catch (Exception localException) {
            // Catching here keeps any exception out of the Timer thread, so later ticks still run.
            Log.e("TIMERTASK", "restart failed", localException);
        }
    }
}
