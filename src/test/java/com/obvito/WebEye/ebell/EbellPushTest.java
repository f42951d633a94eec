/*
 * Hands pushes to the messaging service and counts the rows saved in the notification database,
 * which depends on who is signed in. setUp clears the service's static fields and stores the
 * recorder as a unit, so a push carrying its address, port and serial refers to a known unit.
 */
package com.obvito.WebEye.ebell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.obvito.WebEye.AlarmWakeLock;
import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.MyFirebaseMessagingService;
import com.obvito.WebEye.NotiDbAdapter;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.UnitDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** A push under WG_EBELL: kept only for a store's own account with live video, its tap opens the tabs. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_EBELL")
public class EbellPushTest extends EbellAppTest {
	/**
	 * Without these resets, a static context or controller left by an earlier test would be
	 * reused.
	 */
	@Before
	public void storeUnit() {
		// the first started process keeps the service's statics: a test starts from a fresh one
		ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "notiContext", null);
		ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "aController", null);
		ReflectionHelpers.setStaticField(AlarmWakeLock.class, "mWakeLock", null);
		// the store's recorder as the unit list restores it from the server
		UnitDbAdapter db = new UnitDbAdapter(app).open();
		// Address, port and serial match those that pushed() puts in the payload.
		db.createNote("127.0.0.1", "Shop DVR", "" + recorder.port(), "admin", "1234", "Shop DVR", "WESP-DVR", "EB1001", "0", "false", "",
				"tcp", "0", "1", "1", "0", "0", "0", "", "0");
		db.close();
	}

	private int pushed(int channel) {
		Bundle data = new Bundle();
		data.putString("price", "127.0.0.1:" + recorder.port() + ":_:EB1001:" + channel + ":" + (1765800000 + channel) + ":18:0");
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotiDbAdapter db = new NotiDbAdapter(app).open();
		Cursor c = db.fetchAllNotes();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void pushIsKeptForTheStoresAccountAndOpensTheTabs() {
		// No one is signed in and then the installer is, so nothing is kept; the owner's push is
		// the first and only row.
		assertEquals(0, pushed(1));
		signIn(INSTALLER, INSTALLER_PW);
		assertEquals(0, pushed(2));

		signIn(OWNER, OWNER_PW);
		assertEquals(1, pushed(3));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The kept push posts a notification whose tap opens StartTabView.
		assertEquals(StartTabView.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
