/*
 * Writes one value of each type the SharedPreference helper stores, a string, a boolean, an int
 * and a long, reads each back through the matching getter, and checks that keys never written
 * return the caller's default. It runs under the plain platform Application, so the app's own
 * application class is not created.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPreferenceTest {

    @Test
    public void everyTypeRoundTripsAndMissingKeysGiveTheDefault() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreference.putSharedPreference(c, "NOTI_SOUND_PATH", "content://ring");
        SharedPreference.putSharedPreference(c, "FINGER_AUTH", true);
        SharedPreference.putSharedPreference(c, "UNIT_CONN_USE", 3);
        // 1700000000000 is above the int maximum of 2147483647, so it only comes back intact if
        // stored as a long.
        SharedPreference.putSharedPreference(c, "NEXT_NOTI_TIME", 1700000000000L);

        assertEquals("content://ring", SharedPreference.getSharedPreference(c, "NOTI_SOUND_PATH", ""));
        assertTrue(SharedPreference.getBooleanSharedPreference(c, "FINGER_AUTH", false));
        assertEquals(3, SharedPreference.getIntSharedPreference(c, "UNIT_CONN_USE", 0));
        assertEquals(1700000000000L, SharedPreference.getLongSharedPreference(c, "NEXT_NOTI_TIME", 0L));

        assertEquals("def", SharedPreference.getSharedPreference(c, "PASSCODE", "def"));
        assertFalse(SharedPreference.getBooleanSharedPreference(c, "APP_CLOSE_FLAG", false));
        assertEquals(-1, SharedPreference.getIntSharedPreference(c, "NONE", -1));
    }
}
