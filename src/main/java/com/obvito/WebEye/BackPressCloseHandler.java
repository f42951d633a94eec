/*
 * Implements exit on a double back press. A press more than 2000 ms after the last recorded one
 * stores the time and shows a toast. A second press within that window finishes the activity,
 * deinitializes P2PConnector and kills the process.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler {
	private long backKeyPressedTime = 0;
	private Toast toast;

	private Activity activity;

	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		if (System.currentTimeMillis() > backKeyPressedTime + 2000)
		{
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000)
		{
			activity.finish();
			// The toast is non-null here, because the first press always takes the showGuide
			// branch.
			toast.cancel();

			P2PConnector.getInstance().Deinitialize();

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void showGuide() {
		toast = Toast.makeText(activity, activity.getString(R.string.msg_back_press_exit), Toast.LENGTH_SHORT);
		toast.show();
	}

}
