/*
 * Wakes the device and lights the screen for five seconds through one static wake lock shared by
 * all callers. wakeLock does nothing while the field is set, and releaseWakeLock clears it so a
 * later call can acquire again.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {
    private static final String TAG = "AlarmWakeLock";
    private static android.os.PowerManager.WakeLock mWakeLock;

    public static void wakeLock(final Context mContext) {
        // Only releaseWakeLock clears the field, so after the 5-second timeout further calls still
        // return here until that runs.
        if (mWakeLock != null)
            return;

        PowerManager powerManager;
        // CPU를 깨우고 화면을 켠 뒤 5초 동안 유지
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WebEye_WakeUp");
        mWakeLock.acquire(5000);
    }

    public static void releaseWakeLock() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
}
