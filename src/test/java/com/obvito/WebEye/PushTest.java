/*
 * Feeds hand-built RemoteMessages straight into the app's Firebase messaging service and checks
 * what it leaves behind: the notification database row, the posted notification and its tap
 * intent, the notification count, the vibration and an optional alarm screen. Before each test,
 * setUp clears the service's statics, prepares the host and stores one unit with serial SN0001, so
 * a push matches only when it carries that serial. The helpers are static and package-visible, so
 * other tests can build units and pushes the same way.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** N1 and N2: a push message as Firebase hands it to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Epoch seconds, passed into the push as is; the alarm text check multiplies it by 1000 to get
	 * milliseconds.
	 */
	static final long TIME = 1765800000L;

	/** A unit as the unit list stores it (notifications on). */
	static void addUnit(Context c, String alias, String ip, int port, String serial, String discovery, boolean bProtocol, String model) {
		UnitDbAdapter db = new UnitDbAdapter(c).open();
		// Port and protocol flag are stored as strings; the serial given here is the one a push
		// has to match to be kept.
		db.createNote(ip, alias, Integer.toString(port), "admin", "1234", model, "Shop", serial, "4", "", "", discovery, "0", "0", "1", "", "",
				Boolean.toString(bProtocol), "", "");
		db.close();
	}

	/** The data key "price" the service reads: ip:port:_:serial:channel:epochSec:code:mode. */
	static void push(String ip, int port, String serial, int channel, long time, int code) {
		Bundle data = new Bundle();
		data.putString("price", ip + ":" + port + ":_:" + serial + ":" + channel + ":" + time + ":" + code + ":0");
		// A fresh service is created and onMessageReceived is called directly, so the database,
		// notification and started activity can be checked right after push returns.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
	}

	/** The first started process keeps the service's statics: a test starts from a fresh one. */
	static void freshProcess() {
		// Static fields outlive a single test; nulling them makes each test's first push run as it
		// would in a newly started process.
		ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "notiContext", null);
		ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "aController", null);
		ReflectionHelpers.setStaticField(AlarmWakeLock.class, "mWakeLock", null);
	}

	private Application app;

	@Before
	public void setUp() {
		freshProcess();
		app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		addUnit(app, "Shop", "127.0.0.1", 9000, "SN0001", "tcp", false, "DVR-4");
	}

	@Test
	public void messageForAStoredUnitIsStoredAndNotifiedUnknownOneDropped() {
		push("127.0.0.1", 9000, "SN0001", 2, TIME, 18);
		// Same address and port but serial SN0009, which no stored unit has, so this push must
		// leave no trace.
		push("127.0.0.1", 9000, "SN0009", 1, TIME, 18);

		NotiDbAdapter db = new NotiDbAdapter(app).open();
		Cursor c = db.fetchAllNotes();
		// Only the SN0001 push was stored, and column 5 of the row holds its serial.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("SN0001", c.getString(5));
		c.close();
		db.close();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("WebEye : Shop", n.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartTabView.class.getName(), tap.getComponent().getClassName());
		assertEquals("SN0001", tap.getStringExtra("SERIAL"));
		// The application under this runner is the app's Controller, whose counter reflects the
		// one accepted push.
		assertEquals(1, ((Controller) app).get_noti_count());
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// highlight off: no alarm screen
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void highlightShowsTheAlarmScreenUntilOk() {
		// Storing 0 under FLAME_NOTI_HIGHLIGHT is what makes the service start the alarm screen;
		// the first test, without it, sees no started activity.
		SharedPreference.putSharedPreference(app, "FLAME_NOTI_HIGHLIGHT", 0);
		push("127.0.0.1", 9000, "SN0001", 3, TIME, 16);

		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertDialogActivity.class.getName(), alarm.getComponent().getClassName());
		ActivityController<AlertDialogActivity> c = Robolectric.buildActivity(AlertDialogActivity.class, alarm).setup();
		AlertDialogActivity screen = c.get();
		String text = ((TextView) screen.findViewById(R.id.message)).getText().toString();
		// The message opens with the push time formatted as MM.dd HH:mm:ss, with TIME converted
		// from seconds to milliseconds.
		assertTrue(text, text.startsWith(new SimpleDateFormat("MM.dd HH:mm:ss").format(new Date(TIME * 1000))));
		assertFalse(screen.isFinishing());
		// The screen stays open until its submit button finishes it.
		screen.findViewById(R.id.submit).performClick();
		assertTrue(screen.isFinishing());
		c.pause().stop().destroy(); // as the host does with a finished screen: its alarm stops
	}
}
