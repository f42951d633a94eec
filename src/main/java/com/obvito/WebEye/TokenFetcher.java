package com.obvito.WebEye;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the unit list, by a local broadcast, that the push token has changed so that it fetches
 * the new one and registers it with the units.
 */
public class TokenFetcher {
	public static final String ACTION_TOKEN_REFRESHED = "com.obvito.WebEye.TOKEN_REFRESHED";
	public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION_TOKEN_REFRESHED);

	public static void tokenRefreshed(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_TOKEN_REFRESHED));
	}
}
