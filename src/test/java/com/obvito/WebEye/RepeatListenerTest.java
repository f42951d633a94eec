package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RepeatListenerTest {

	@Test
	public void repeatsWhileHeldAndReleasesOnce() {
		final int[] clicks = new int[1];
		final int[] releases = new int[1];
		RepeatListener listener = new RepeatListener(500, 100, new onMyClickListener() {
			public void onClick(View v) { clicks[0]++; }
			public void OnRelease() { releases[0]++; }
		});
		View button = new View(RuntimeEnvironment.getApplication());
		long t = SystemClock.uptimeMillis();

		listener.onTouch(button, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(1, clicks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(1, clicks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));	// repeats at 500, 600 and 700 ms
		assertEquals(4, clicks[0]);

		listener.onTouch(button, MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(4, clicks[0]);
		assertEquals(1, releases[0]);
	}
}
