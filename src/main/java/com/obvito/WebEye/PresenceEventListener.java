package com.obvito.WebEye;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Watches the device's default network and sends a local broadcast each time one becomes available
 * (also at register when the device is already online), so that the push token is registered
 * again once the device is reachable.
 */
public class PresenceEventListener {
	public static final String ACTION_PRESENCE = "com.obvito.WebEye.PRESENCE";
	public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION_PRESENCE);

	private final Context context;
	private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PRESENCE));
		}
	};

	public PresenceEventListener(Context context) {
		this.context = context.getApplicationContext();
	}

	public void register() {
		connectivity().registerDefaultNetworkCallback(callback);
	}

	public void unregister() {
		connectivity().unregisterNetworkCallback(callback);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
