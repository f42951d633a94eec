/*
 * Drives the app's cold start under Robolectric against the loopback servers and stored units that
 * StartStandIns sets up. The launch intent must name SplashActivity, which after 700 ms of
 * main-looper time starts StartTabView and finishes itself. The tab host is then built from that
 * intent, and its content slot is read through shown(), which returns the activity an
 * ActivityHostFragment hosts; rows() reads each list row's text. RoboHost.prepare runs first, and
 * the try-with-resources block closes the servers, their properties and the app's loopers even
 * when an assertion fails.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: the manifest's launcher opens StartTabView, whose tabs show the unit list, the notifications and the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Returns the activity hosted in the start_tab_content slot. The cast assumes the slot always
	 * holds an ActivityHostFragment, so any other fragment there fails with ClassCastException
	 * rather than giving a wrong answer.
	 */
	private static Activity shown(StartTabView home) {
		return ((ActivityHostFragment) home.getFragmentManager().findFragmentById(R.id.start_tab_content)).getHostedActivity();
	}

	/**
	 * Builds every row through the adapter's getView with no recycled view, so rows are read even
	 * if the ListView was never laid out. The result follows adapter order.
	 */
	private static List<String> rows(Activity unitList) {
		ListView list = (ListView) unitList.findViewById(R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return texts;
	}

	@Test
	public void launcherReachesTheUnitListAndEachTabItsScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		try (StartStandIns standIns = new StartStandIns(app)) {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
			ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
			// Advances the main looper's clock by 700 ms so that delayed work the splash posted
			// within that window runs before the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(StartTabView.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.get().isFinishing());

			// Building StartTabView from the splash's own intent keeps any extras the splash put
			// on it.
			ActivityController<StartTabView> home = Robolectric.buildActivity(StartTabView.class, next).setup();
			Activity unitList = shown(home.get());
			assertTrue(unitList instanceof WebEye);
			// WebEye runs as an embedded activity, so its parent is the tab host itself.
			assertSame(home.get(), unitList.getParent());
			// The expected order is the order in which StartStandIns stored the four units.
			assertEquals(Arrays.asList("Shop", "Office", "Home", "Cafe"), rows(unitList));

			home.get().findViewById(R.id.start_tab_notilist).performClick();
			// Idling the main looper runs whatever the click posted before shown() reads the slot
			// again.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(home.get()) instanceof ActNotiList);
			home.get().findViewById(R.id.start_tab_settings).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(home.get()) instanceof ActSettings);
			home.get().findViewById(R.id.start_tab_unitlist).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// assertSame rather than instanceof: going back to the first tab must reuse the
			// original WebEye instance, not build a new one.
			assertSame(unitList, shown(home.get()));
			// The host is torn down inside the try, so its activities end before close() quits the
			// app's loopers.
			home.pause().stop().destroy();
		}
	}
}
