/*
 * Application subclass holding process-wide state: a notification counter plus a flag so that the
 * app lock is enabled only once, until clearLockShowFlag clears it.
 */
package com.obvito.WebEye;

import android.app.Application;
import android.util.Log;

import com.obvito.WebEye.passcode.AppLockManager;

public class Controller extends Application {
	public static int current_channel_count	= 0;

	private int  noti_count; // Notification Counter
	
	private boolean appLockCalled = false;

	public void set_noti_count() { // set Notification count to 0
		noti_count = 0;
	}
	public void noti_count_increase() { // increase Notification count by 1
		noti_count += 1;
	}
	public int get_noti_count() { // get current Notification count
		return noti_count;
	}

	public void showAppLock(){
        // Repeated calls only log and return until clearLockShowFlag resets the flag.
        if(appLockCalled){
            Log.v("WebEye", "showAppLock(1) "+appLockCalled);
            return;
        }
        AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
		appLockCalled=true;
	}

	public void clearLockShowFlag(){
		appLockCalled = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		Log.v("onLowMemory", "onLowMemory()");

		super.onLowMemory();
	}
}
