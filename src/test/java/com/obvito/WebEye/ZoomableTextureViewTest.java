/*
 * Feeds ZoomableTextureView's touch handler two down-move-up gestures and records which swipe
 * types its callback reports.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoomableTextureViewTest {

	@Test
	public void swipeFarEnoughLeftReportsNext() {
		ZoomableTextureView view = new ZoomableTextureView(RuntimeEnvironment.getApplication(), null);
		final List<Integer> swipes = new ArrayList<Integer>();
		view.setSwipeCallback(new ZoomableTextureView.SwipeCallback() {
			public void onSwipe(int swipeType) { swipes.add(swipeType); }
		});

		swipe(view, 400, 200);	// 200 px left in 100 ms
		swipe(view, 400, 340);	// 60 px: neither a tap nor a swipe

		// Only the 200 px gesture counts: it reports type 1, and the 60 px one reports nothing.
		assertEquals(Arrays.asList(1), swipes);
	}

	/**
	 * Calls onTouch directly with the view as its own source. Each gesture lasts 100 ms, passes
	 * its midpoint at 50 ms and drifts 10 px down, so only the horizontal distance differs between
	 * the two calls.
	 */
	private static void swipe(ZoomableTextureView view, float fromX, float toX) {
		view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.onTouch(view, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 305, 0));
		view.onTouch(view, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 310, 0));
	}
}
