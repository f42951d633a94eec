package com.obvito.WebEye.passcode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvito.WebEye.SharedPreference;

import java.util.HashSet;
import java.util.Set;

/**
 * The app-wide PIN lock. Once enabled it watches the app's activities; when the app comes back to
 * the foreground while the passcode is on (pref PASSCODE 1 and a PIN stored), PasscodeActivity asks
 * for the PIN before the app can be used.
 */
public class AppLockManager implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = "AppLockManager";
	static final String KEY_PIN = "PASSCODE_PIN";

	private static AppLockManager instance;

	private Application application;
	/** Top-level activities started and not yet stopped; empty while the app is in the background. */
	private final Set<Activity> startedActivities = new HashSet<Activity>();
	/** True from a right PIN until the app goes to the background. */
	boolean unlocked = false;

	public static AppLockManager getInstance() {
		if (instance == null) {
			instance = new AppLockManager();
		}
		return instance;
	}

	public void enableDefaultAppLockIfAvailable(Application app) {
		if (application != null) {
			return;
		}
		application = app;
		app.registerActivityLifecycleCallbacks(this);
		Log.v(TAG, "app lock enabled");
	}

	/** The lock is on while the passcode setting is on and a PIN is stored. */
	public static boolean isPasswordLocked(Context context) {
		return SharedPreference.getIntSharedPreference(context, "PASSCODE", 0) == 1
				&& SharedPreference.getSharedPreference(context, KEY_PIN, "").length() > 0;
	}

	static boolean checkPassword(Context context, String pin) {
		return pin.equals(SharedPreference.getSharedPreference(context, KEY_PIN, ""));
	}

	static void setPassword(Context context, String pin) {
		SharedPreference.putSharedPreference(context, KEY_PIN, pin);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Embedded activities (the tabs) run inside their host and come and go with it.
		if (activity.isChild()) return;
		startedActivities.add(activity);
		if (activity instanceof PasscodeActivity || unlocked || !isPasswordLocked(activity)) return;
		Intent intent = new Intent(activity, PasscodeActivity.class);
		intent.putExtra(PasscodeActivity.EXTRA_TYPE, PasscodeActivity.UNLOCK_PASSWORD);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The last activity stopped, not for a rotation: the app went to the background.
		if (startedActivities.remove(activity) && startedActivities.isEmpty()
				&& !activity.isChangingConfigurations()) {
			unlocked = false;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
