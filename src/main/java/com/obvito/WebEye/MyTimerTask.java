/*
 * Periodic task that restarts a channel's monitor connection on each run. It bumps a shared
 * refresh counter, then takes the monitor's lock. If the picker's service_channel is 1, it tears
 * the monitor down and asks ChannelPicker to start its service channel; otherwise it stops and
 * restarts the monitor with this task's parameters.
 */
package com.obvito.WebEye;

import android.util.Log;

import java.util.TimerTask;

public class MyTimerTask extends TimerTask {

	public int isAliveCheck;
	private JWebEyeParm eachParm;
	private MonitorNetCtrl MonCtrl;
	private ChannelPicker myCP;
	
	MyTimerTask(MonitorNetCtrl mnc, JWebEyeParm p, ChannelPicker cp){
		MonCtrl = mnc;
		eachParm = p;
		isAliveCheck = -1;
		myCP = cp;
	}
	
	@Override
	public void run() {
		// The static counter is capped at 10 however many runs occur.
		if(ChannelPicker.refresh_count < 10)
			++ChannelPicker.refresh_count;
		try {
			
			if(MonCtrl != null)
			{				
				synchronized(MonCtrl) {					
	                    if(myCP.service_channel == 1) {
	                        if(MonCtrl != null) {
	                        	MonCtrl.stopService();
	                            // With the reference dropped, later runs of this task skip the
	                            // restart and only log that the monitor is null.
	                            MonCtrl = null;
	                        }
	                        myCP.startServiceChannel();
	                    }
	                    else {
	                        if(MonCtrl == null) {
	                        	myCP.startService(eachParm.channelNum);
	                        }
	                        else {
	                        	MonCtrl.stopService();
	                        	MonCtrl.startService(eachParm);
	                        }
	                    }
				}
				
	    		Log.e("TIMERTASK",">>>>>>>>restart timer : "+eachParm.channelNum);
	    		
	    		if(MonCtrl != null)
	    			Log.e("TIMERTASK",">>>>>>>>restart isTerminate : "+ MonCtrl.isTerminate + 
	    					" isAlive :" +MonCtrl.isAlive()+ " isNetError : " 
	    					+ MonCtrl.isNetError + " isConnected : "+ MonCtrl.isConnected);
			}
			else {
				Log.e("TIMERASK","Monitor is null");    			                
	        }
    	}
       	catch(Exception e) {
       		// A failed restart is logged instead of thrown, since an exception escaping run would
       		// stop the Timer's thread.
       		Log.e("TIMERTASK", "restart failed for channel " + eachParm.channelNum, e);
       		
       	}
        
	}

}
