/*
 * Periodic task that asks ChannelPicker_MartEye to restart one channel into one surface slot,
 * identified by the indices given at construction. Each run bumps the shared refresh counter, up
 * to 10, and makes the restart call while holding the monitor's lock.
 */
package com.obvito.WebEye;

import android.util.Log;

import java.util.TimerTask;

public class MyTimerTask_MartEye extends TimerTask {

	public int isAliveCheck;
	private JWebEyeParm eachParm;
	private MonitorNetCtrl MonCtrl;
	private ChannelPicker_MartEye myCP;

	private int mChIdx;
	private int mSurfaceIdx;
	
	MyTimerTask_MartEye(MonitorNetCtrl mnc, JWebEyeParm p, ChannelPicker_MartEye cp,
			int ChIdx, int SurfaceIdx){
		MonCtrl = mnc;
		eachParm = p;
		isAliveCheck = -1;
		myCP = cp;
		mChIdx = ChIdx;
		mSurfaceIdx = SurfaceIdx;
	}
	
	@Override
	public void run() {
		if(ChannelPicker_MartEye.refresh_count < 10)
			++ChannelPicker_MartEye.refresh_count;
		try {
			// The monitor reference is never reassigned here, so a task built with a null monitor
			// only updates the counter.
			if(MonCtrl != null)
			{	
				synchronized(MonCtrl) {
					if(MonCtrl == null) {
						myCP.startServiceOneChannel(mChIdx,mSurfaceIdx);
						Log.e("TIMERASK",">>>>>>>> Monitor is null "+eachParm.channelNum+" mChIdx "+mChIdx+" mSurfaceIdx "+mSurfaceIdx);
					}else {
						Log.e("TIMERASK",">>>>>>>> Monitor is not null "+eachParm.channelNum+" mChIdx "+mChIdx);
						myCP.startServiceOneChannel(mChIdx,mSurfaceIdx);
					}
				}
			}
    	}
       	catch(Exception e) {
       		Log.e("TIMERASK",">>>>>>>> restart failed mChIdx "+mChIdx+" mSurfaceIdx "+mSurfaceIdx, e);
       	}
        
	}

}
