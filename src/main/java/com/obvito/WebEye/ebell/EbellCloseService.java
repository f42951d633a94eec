/*
 * A started service whose only job is to write an ebell close flag to shared preferences when the
 * user removes the app's task, and then stop itself. It keeps no state and does not allow binding.
 */
package com.obvito.WebEye.ebell;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.obvito.WebEye.SharedPreference;

public class EbellCloseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service if it is killed, so it stays around
        // to get onTaskRemoved.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so the service only runs as a started service.
        return null;
    }

    // Records that the app's task was removed, then stops this service
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SharedPreference.putSharedPreference(this, "APP_EBELL_CLOSE_FLAG", true);
        // The flag is read back only for the log line; false is the default if no value is stored.
        boolean flag = SharedPreference.getBooleanSharedPreference(this, "APP_EBELL_CLOSE_FLAG", false);
        Log.e("onTaskRemoved", "onTaskRemoved flag:" + flag);
        stopSelf();
    }

}
