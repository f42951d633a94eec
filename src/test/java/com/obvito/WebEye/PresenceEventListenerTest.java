/*
 * Checks, under Robolectric's connectivity shadow, that PresenceEventListener turns a network
 * callback's onAvailable into a local broadcast matching PresenceEventListener.INTENT_FILTER until
 * it is unregistered, and how NetworkUtil.getConnectivityStatus maps the active network to a
 * number. The first test must register the listener before it walks the shadow's callbacks, since
 * only callbacks present at that moment are fired.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresenceEventListenerTest {

    @Test
    public void networkComingUpIsBroadcastUntilUnregistered() {
        Context c = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver bump a counter while the captured
        // variable itself stays effectively final.
        final int[] received = {0};
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        };
        LocalBroadcastManager.getInstance(c).registerReceiver(r, PresenceEventListener.INTENT_FILTER);
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        PresenceEventListener listener = new PresenceEventListener(c);
        listener.register();
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks())
            cb.onAvailable(ShadowNetwork.newInstance(1));
        // Runs whatever the main looper holds, so a broadcast queued there has reached the
        // receiver before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, received[0]);

        listener.unregister();
        // After unregister the shadow lists no network callback, so later connectivity changes
        // reach nothing.
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
        // Removes the test's own receiver from the shared LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(c).unregisterReceiver(r);
    }

    @Test
    public void connectivityStatusIsNoneMobileOrWifi() {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mapping checked here: an active mobile network gives 2, Wi-Fi gives 1, and no active
        // network (null) gives 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NetworkUtil.getConnectivityStatus(c));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetworkUtil.getConnectivityStatus(c));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtil.getConnectivityStatus(c));
    }
}
