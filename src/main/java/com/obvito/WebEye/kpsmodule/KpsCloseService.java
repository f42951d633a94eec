/*
 * Keeps a started service alive so that, when the user removes the app's task, APP_CLOSE_FLAG is
 * stored as true and the service stops itself.
 */
package com.obvito.WebEye.kpsmodule;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obvito.WebEye.SharedPreference;

public class KpsCloseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, so a later task
        // removal still reaches onTaskRemoved.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Start-only service: binding is refused.
        return null;
    }

    // Records that the app's task was removed, then stops this service
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SharedPreference.putSharedPreference(this, "APP_CLOSE_FLAG", true);
        Log.e("onTaskRemoved", "onTaskRemoved flag:" + SharedPreference.getBooleanSharedPreference(this, "APP_CLOSE_FLAG", false));
        stopSelf();
    }
}
