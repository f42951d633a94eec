/*
 * Logs the application label of every component name carried in a received broadcast's extras, one
 * log line per extra key, and prints any failure to resolve a key without stopping the loop.
 */
package com.obvito.WebEye;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Objects;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context cont, Intent i)
    {

        // If the intent has no extras, requireNonNull throws outside the try, so onReceive fails
        // before any key is handled.
        for (String key : Objects.requireNonNull(i.getExtras()).keySet()) {
            try {
                ComponentName cn = (ComponentName) i.getExtras().get(key);
                PackageManager pm = cont.getPackageManager();
                Log.i("Name", (String) pm.getApplicationLabel(pm.getApplicationInfo(cn.getPackageName(), PackageManager.GET_META_DATA)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
