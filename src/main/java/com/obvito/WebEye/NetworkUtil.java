/*
 * Asks the system connectivity service for the active network on each call, keeping nothing
 * between calls, and maps its state and type onto the three constants.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current connection: TYPE_NOT_CONNECTED, TYPE_MOBILE, or TYPE_WIFI for any other
 * connected network.
 */
public class NetworkUtil {
	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network and having one that is not yet connected both give
		// TYPE_NOT_CONNECTED.
		if (info == null || !info.isConnected())
			return TYPE_NOT_CONNECTED;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return TYPE_MOBILE;
		return TYPE_WIFI;
	}
}
