package com.obvito.WebEye;

import static com.obvito.WebEye.PushTest.TIME;
import static com.obvito.WebEye.PushTest.addUnit;
import static com.obvito.WebEye.PushTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB_Playback_Single;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB_Single;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.dvr.P2pRelay;
import standin.dvr.Recorder;

/** N3 and N4: the notification list, its filter and delete, an event's Live and Playback, Keep. */
@RunWith(RobolectricTestRunner.class)
public class NotiListTest extends UnitsAppTest {
	private Recorder dvr;
	private P2pRelay relay;
	private ActNotiList list;

	@Before
	public void setUp() throws Exception {
		PushTest.freshProcess();
		dvr = recorder("--user", "admin", "--password", "1234", "--serial", "SN0001");
		relay = new P2pRelay().add("P2P-0001", dvr.port()).add("B-0001", dvr.port()).start(0);
		System.setProperty("webeye.p2p.relay", "127.0.0.1:" + relay.port());
	}

	@After
	public void tearDown() {
		P2PConnector.getInstance().Deinitialize();
		System.clearProperty("webeye.p2p.relay");
		relay.close();
	}

	/**
	 * The list as the app's start leads to it: the tab host, whose unit list asks for the permissions
	 * (TedPermission's screen, run as the host runs it, ends itself as they are granted and calls
	 * the unit list back), then the Notifications tab.
	 */
	private ListView open() {
		StartTabView tabs = startApp();
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
		launch(TedPermissionActivity.class, ask);
		tabs.findViewById(R.id.start_tab_notilist).performClick();
		idle();
		list = (ActNotiList) ((ActivityHostFragment) tabs.getFragmentManager().findFragmentById(R.id.start_tab_content)).getHostedActivity();
		return list.findViewById(R.id.list);
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Taps an event and picks an entry of its menu (Live, Playback, Delete, Keep, Cancel) once the
	 * discovery the tap starts has ended, as a user would (while it runs the unit is not yet ready).
	 */
	private void choose(ListView lv, int position, int item) throws InterruptedException {
		row(lv, position).findViewById(R.id.maintext).performClick();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof DiscoveryNetCtrl || t.getName().equals("P2PDiscovery"))
				t.join(30000);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last (its click reaches the app through the main looper). */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void liveAndPlaybackOpenTheScreenOfTheUnitsKind() throws Exception {
		addUnit(context, "Shop", "127.0.0.1", dvr.port(), "SN0001", "tcp", false, "DVR-4");
		addUnit(context, "Home", "P2P-0001", dvr.port(), "SN0002", "p2p", false, "DVR-4");
		addUnit(context, "Cafe", "B-0001", dvr.port(), "SN0003", "p2p", true, "DVR-4");
		push("B-0001", dvr.port(), "SN0003", 1, TIME, 18);
		push("P2P-0001", dvr.port(), "SN0002", 2, TIME, 18);
		push("127.0.0.1", dvr.port(), "SN0001", 3, TIME, 48);
		ListView lv = open();

		// newest first: Shop, Home, Cafe
		Class<?>[][] screens = { { ActMonitor.class, ActPlayback.class }, { ActMonitorP2P.class, ActPlaybackP2P.class },
				{ ChannelPickerB_Single.class, ChannelPickerB_Playback_Single.class } };
		for (int i = 0; i < 3; i++) {
			choose(lv, i, 0);
			Intent live = started();
			assertEquals(screens[i][0].getName(), live.getComponent().getClassName());
			assertEquals(3 - i, live.getIntExtra("channelNum", 0));

			choose(lv, i, 1);
			Intent playback = started();
			assertEquals(screens[i][1].getName(), playback.getComponent().getClassName());
			// playback starts before the event: 10 s for a video loss (48), 5 s otherwise
			assertEquals(i == 0 ? TIME - 10 : TIME - 5, playback.getIntExtra("playTime", 0));
		}
		choose(lv, 0, 0);
		Intent shop = started();
		assertEquals("127.0.0.1", shop.getStringExtra("add_ip"));
		assertEquals(Integer.toString(dvr.port()), shop.getStringExtra("add_port"));
		assertEquals("admin", shop.getStringExtra("add_id"));
		assertEquals("1234", shop.getStringExtra("add_pw"));
		assertEquals("SN0001", shop.getStringExtra("add_serial"));
	}

	@Test
	public void filterShowsOneKindAndDeleteAllEmptiesTheList() {
		addUnit(context, "Shop", "127.0.0.1", dvr.port(), "SN0001", "tcp", false, "DVR-4");
		push("127.0.0.1", dvr.port(), "SN0001", 1, TIME, 16);
		push("127.0.0.1", dvr.port(), "SN0001", 2, TIME, 18);
		push("127.0.0.1", dvr.port(), "SN0001", 3, TIME, 48);
		ListView lv = open();
		assertEquals(3, lv.getAdapter().getCount());
		// a row shows the unit and the event's time
		assertEquals("Shop", ((TextView) row(lv, 0).findViewById(R.id.maintext)).getText().toString());
		String when = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(TIME * 1000));
		assertTrue(((TextView) row(lv, 0).findViewById(R.id.subtext)).getText().toString().startsWith(when));

		// event filter row 2: motion (18/19)
		list.findViewById(R.id.btn_bottom3).performClick();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = filter.findViewById(R.id.listSearch);
		assertEquals("Motion", rows.getAdapter().getItem(2).toString());
		rows.performItemClick(null, 2, 2);
		press(filter, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1/300", ((TextView) list.findViewById(R.id.txtListCount)).getText().toString());

		// delete: the first press shows the selection, all selected, the second asks and clears
		list.findViewById(R.id.btn_listClear).performClick();
		list.findViewById(R.id.chkAllCheck).performClick();
		list.findViewById(R.id.btn_listClear).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lv.getAdapter().getCount());
		NotiDbAdapter db = new NotiDbAdapter(context).open();
		assertEquals(0, db.sizeOfDb());
		db.close();
	}

	@Test
	public void keepMovesTheEventToTheArchive() throws Exception {
		addUnit(context, "Shop", "127.0.0.1", dvr.port(), "SN0001", "tcp", false, "DVR-4");
		push("127.0.0.1", dvr.port(), "SN0001", 1, TIME, 16);
		push("127.0.0.1", dvr.port(), "SN0001", 2, TIME, 18);
		ListView lv = open();

		choose(lv, 1, 3);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lv.getAdapter().getCount());

		ArchiveDbAdapter archive = new ArchiveDbAdapter(context).open();
		Cursor kept = archive.fetchAllNotes();
		assertEquals(1, kept.getCount());
		kept.moveToFirst();
		assertEquals("1", kept.getString(6));
		assertEquals("16", kept.getString(8));
		kept.close();
		archive.close();

		// the archive button opens the archive, which lists the kept event
		list.findViewById(R.id.btn_archive).performClick();
		Intent open = started();
		assertEquals(ActArchiveList.class.getName(), open.getComponent().getClassName());
		ActArchiveList screen = launch(ActArchiveList.class, open);
		ListView alv = screen.findViewById(R.id.archive_list);
		assertEquals(1, alv.getAdapter().getCount());
		String when = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(TIME * 1000));
		TextView text = alv.getAdapter().getView(0, null, alv).findViewById(R.id.subtext);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith(when));
	}

	@Test
	public void liveOfAnEventOfTwoUnitsAtOneAddressOpensTheFoundOne() throws Exception {
		// two units of kind 3 stored for the same address and port
		UnitDbAdapter units = new UnitDbAdapter(context).open();
		for (String alias : new String[] { "Shop", "Shop 2" })
			units.createNote("127.0.0.1", alias, Integer.toString(dvr.port()), "admin", "1234", "DVR-4", "Shop", "SN0001", "4", "",
					"", "tcp", "3", "0", "1", "", "", "false", "", "");
		units.close();
		push("127.0.0.1", dvr.port(), "SN0001", 1, TIME, 18);
		ListView lv = open();

		choose(lv, 0, 0);
		Intent live = started();
		assertEquals(ActMonitor.class.getName(), live.getComponent().getClassName());
		assertEquals("Shop", live.getStringExtra("add_alias"));
		// the list still knows its units
		assertEquals("Shop", ((TextView) row(lv, 0).findViewById(R.id.maintext)).getText().toString());
	}

	/** The unit list's delete: the unit's row goes, its events stay. */
	private void removeUnits() {
		UnitDbAdapter units = new UnitDbAdapter(context).open();
		Cursor c = units.fetchAllNotes();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			units.deleteNote(c.getString(0));
		c.close();
		units.close();
	}

	private void assertUnitNotAvailableShown(View row) {
		row.findViewById(R.id.maintext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no message", shown != null);
		assertEquals(context.getString(R.string.msg_selected_unit_not_available), shadowOf(shown).getMessage().toString());
	}

	@Test
	public void tapOnAnEventOfARemovedUnitSaysTheUnitIsNotAvailable() throws Exception {
		addUnit(context, "Shop", "127.0.0.1", dvr.port(), "SN0001", "tcp", false, "DVR-4");
		push("127.0.0.1", dvr.port(), "SN0001", 1, TIME, 18);
		removeUnits();
		assertUnitNotAvailableShown(row(open(), 0));
	}

	@Test
	public void tapOnAnArchivedEventOfARemovedUnitSaysTheUnitIsNotAvailable() throws Exception {
		addUnit(context, "Shop", "127.0.0.1", dvr.port(), "SN0001", "tcp", false, "DVR-4");
		push("127.0.0.1", dvr.port(), "SN0001", 1, TIME, 16);
		choose(open(), 0, 3);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		removeUnits();

		// the next start of the app
		open();
		list.findViewById(R.id.btn_archive).performClick();
		ActArchiveList screen = launch(ActArchiveList.class, started());
		ListView alv = screen.findViewById(R.id.archive_list);
		assertUnitNotAvailableShown(alv.getAdapter().getView(0, null, alv));
	}
}
