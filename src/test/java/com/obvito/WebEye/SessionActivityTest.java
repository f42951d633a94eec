/*
 * Opens SessionActivity against a local Recorder with the same extras the unit list puts in its
 * intent, checks two sampled pixels of the drawn view against the recorder's desktop, then feeds
 * touches and compares the mouse events the recorder received. The recorder and the controller are
 * fields so tearDown releases both even after a failed assertion.
 */
package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.dvr.Desktop;
import standin.dvr.LiveState;
import standin.dvr.Recorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionActivityTest {
	private Recorder dvr;
	private ActivityController<SessionActivity> c;

	@After
	public void tearDown() {
		// Each null check covers a test that failed before that object was created.
		if (c != null)
			c.pause().stop().destroy();
		if (dvr != null)
			dvr.close();
	}

	private static void touch(SessionView v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0; dispatch is synchronous,
		// so recycling right after it is allowed.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The unit row's remote button of a Windows recorder: its desktop is shown, a tap and a drag reach it as mouse events. */
	@Test
	public void remoteDesktopShowsTheRecorderScreenAndSendsTouchesAsMouseEvents() throws Exception {
		dvr = new Recorder("--user", "admin", "--password", "1234", "--channels", "4", "--functions", "80000000").start();
		// the intent WebEye.showRemoteDVRActivity builds for the unit
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class);
		intent.putExtra("add_alias", "Stand-in");
		intent.putExtra("add_ip", "127.0.0.1");
		intent.putExtra("add_port", Integer.toString(dvr.port()));
		intent.putExtra("add_id", "admin");
		intent.putExtra("add_pw", "1234");
		intent.putExtra("bssluse", false);
		intent.putExtra("win_dvr", 0);
		intent.putExtra("cnt_channel", "4");
		intent.putExtra("channel_enable", 0xf);
		intent.putExtra("add_magic", new short[] { 0xff, 4, 0x1000, 0 });
		c = Robolectric.buildActivity(SessionActivity.class, intent).setup();
		SessionActivity session = c.get();
		SessionView view = session.findViewById(R.id.sessionView);

		// the channel-0 picture: the stand-in's desktop, taskbar at the bottom
		await("the screen", () -> view.getWidth() == Desktop.WIDTH && view.getHeight() == Desktop.HEIGHT);
		Bitmap shown = Bitmap.createBitmap(Desktop.WIDTH, Desktop.HEIGHT, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		int bg = shown.getPixel(20, 20), bar = shown.getPixel(Desktop.WIDTH / 2, Desktop.HEIGHT - 10);
		// getPixel returns ARGB, so bg & 0xff is blue and bg >> 16 & 0xff is red: the background
		// needs blue from 0x71 to 0x8f with red under 16 (0xff000080 passes), and the pixel 10 px
		// above the bottom edge needs blue under 0x40.
		assertTrue(Integer.toHexString(bg), Math.abs((bg & 0xff) - 0x80) < 16 && (bg >> 16 & 0xff) < 16);
		assertTrue(Integer.toHexString(bar), (bar & 0xff) < 0x40);

		LiveState state = LiveState.of(dvr);
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		touch(view, MotionEvent.ACTION_DOWN, 300, 300);
		touch(view, MotionEvent.ACTION_MOVE, 400, 350);
		// a move is sent once the finger has rested 150 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// No idle comes between this move and the up, so the expected list has no move at 500,400;
		// the up carries that position.
		touch(view, MotionEvent.ACTION_MOVE, 500, 400);
		touch(view, MotionEvent.ACTION_UP, 500, 400);
		await("the screen", () -> {
			synchronized (state) {
				return state.mouseEvents.size() >= 5;
			}
		});
		// The wait only needs five events; this pause lets any further event arrive so the exact
		// comparison below would catch it.
		Thread.sleep(200);
		synchronized (state) {
			// left down/up at the tap; left down, move, left up along the drag
			assertEquals("[1@100,200, 2@100,200, 1@300,300, 0@400,350, 2@500,400]", state.mouseEvents.toString());
		}
	}
}
