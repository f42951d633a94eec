/*
 * Every call fetches the default preferences of the application context, so any Context passed
 * reaches the same file. Each put writes one key and commits it before returning, so a get right
 * after sees the value.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static get/put of the app's settings, kept in the default shared preferences.
 */
public class SharedPreference {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getSharedPreference(Context context, String key, String defValue) {
		// A key stored under another type makes the getter throw ClassCastException instead of
		// returning defValue.
		return prefs(context).getString(key, defValue);
	}

	public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getIntSharedPreference(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getLongSharedPreference(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putSharedPreference(Context context, String key, String value) {
		// commit() blocks the calling thread until the write finishes; its success flag is
		// dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putSharedPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putSharedPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putSharedPreference(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
