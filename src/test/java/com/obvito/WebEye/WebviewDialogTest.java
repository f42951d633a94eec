/*
 * Shows two WebviewDialogs on a bare activity. The one built with the last flag false loads its
 * URL, keeps the hide button GONE and leaves NEXT_NOTI_TIME unset when closed. The one built with
 * true stores a time a day ahead when its hide button is clicked.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebviewDialogTest {

    @Test
    public void noticeHiddenForADayOnlyWhenAsked() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();

        WebviewDialog config = new WebviewDialog(a, "http://127.0.0.1:8080/#/cfgLogin?id=admin&pass=1", true, false);
        config.show();
        WebView web = config.findViewById(R.id.webview_dialog_web);
        assertEquals("http://127.0.0.1:8080/#/cfgLogin?id=admin&pass=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, config.findViewById(R.id.webview_dialog_hide).getVisibility());
        config.findViewById(R.id.webview_dialog_close).performClick();
        assertFalse(config.isShowing());
        // 0L is the default passed in, so this holds only while closing wrote nothing.
        assertEquals(0L, SharedPreference.getLongSharedPreference(a, "NEXT_NOTI_TIME", 0L));

        WebviewDialog notice = new WebviewDialog(a, "http://127.0.0.1:8080/notice.html", true, true);
        notice.show();
        long now = System.currentTimeMillis() / 1000L;
        notice.findViewById(R.id.webview_dialog_hide).performClick();
        assertFalse(notice.isShowing());
        long next = SharedPreference.getLongSharedPreference(a, "NEXT_NOTI_TIME", 0L);
        // The stored time is in seconds, like now. Now is read before the click, so the stored
        // time is at least now + 86400, and the 5 s slack covers the time between the read and the
        // click.
        assertTrue(next >= now + 24 * 3600 && next <= now + 24 * 3600 + 5);
    }
}
