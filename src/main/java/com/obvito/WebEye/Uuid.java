/*
 * Returns one identifier per app install: the UUID saved under "uuid" in the default shared
 * preferences, or a new random one that is saved and returned when none is stored or the stored
 * value is empty.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

final class Uuid {

    private final static String KEY = "uuid";

    static String get(final Context context)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (prefs.contains(KEY)) {
            final String id = prefs.getString(KEY, null);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        final String id = UUID.randomUUID().toString();
        // apply() writes in the background, so the id is returned before it reaches disk.
        prefs.edit().putString(KEY, id).apply();
        return id;
    }
}
