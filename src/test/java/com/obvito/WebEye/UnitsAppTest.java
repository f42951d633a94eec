package com.obvito.WebEye;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.dvr.Recorder;
import standin.rest.NoticeServer;

/**
 * Starts the app the way Android does (SplashActivity, which opens StartTabView hosting the unit
 * list) with the REST stand-ins on loopback, and offers the steps the unit tests share.
 */
abstract class UnitsAppTest {
	protected Context context;
	protected NoticeServer notice;
	protected final List<Recorder> recorders = new ArrayList<>();
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startStandIns() throws Exception {
		context = RuntimeEnvironment.getApplication();
		WebEye.arrUnitData.clear(); // static: a new process starts with an empty list
		RoboHost.prepare(RuntimeEnvironment.getApplication());
		// on Wi-Fi (the mobile-data warning has its own test)
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		notice = new NoticeServer(0);
		System.setProperty("webeye.notice.url", notice.url());
	}

	@After
	public void stopAll() {
		RoboHost.destroy(started);
		RoboHost.quitAppLoopers();
		for (Recorder r : recorders)
			r.close();
		notice.stop();
		System.clearProperty("webeye.notice.url");
	}

	protected Recorder recorder(String... args) throws Exception {
		Recorder r = new Recorder(args).start();
		recorders.add(r);
		return r;
	}

	protected <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	/** The splash screen, then the tab host it opens after 700 ms. */
	protected StartTabView startApp() {
		SplashActivity splash = launch(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return launch(StartTabView.class, next);
	}

	/** The next activity a screen started for a result, passing over the permission screen TedPermission opens. */
	protected static ShadowActivity.IntentForResult nextForResult(android.app.Activity a) {
		ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(a).getNextStartedActivityForResult();
		} while (next != null && next.intent.getComponent() != null
				&& next.intent.getComponent().getClassName().startsWith("com.gun0912"));
		return next;
	}

	protected static WebEye unitList(StartTabView tabs) {
		WebEyeFragment f = (WebEyeFragment) tabs.getFragmentManager().findFragmentByTag("com.obvito.WebEye.WebEyeFragment");
		return (WebEye) f.getHostedActivity();
	}

	/** Stores a unit the way WebEye's add result does. */
	protected static long storeUnit(Context c, String alias, int port, String pw, String winDvr, String expand) {
		UnitDbAdapter db = new UnitDbAdapter(c).open();
		long id = db.createNote("127.0.0.1", alias, "" + port, "admin", pw, "", "", "", "0", "", "", "tcp",
				winDvr, expand, "1", "", "", "false", "0", "0");
		db.close();
		return id;
	}

	/** A loopback port nothing listens on (a unit that is offline). */
	protected static int closedPort() throws java.io.IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the unit list's rows, as shown. */
	protected static List<String> rows(WebEye unitList) {
		ListView list = (ListView) unitList.findViewById(R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		return texts;
	}

	/** The row view at position, laid out in the list. */
	protected static View row(WebEye unitList, int position) {
		ListView list = (ListView) unitList.findViewById(R.id.list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
