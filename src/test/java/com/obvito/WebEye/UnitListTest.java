/*
 * Exercises the unit list, WebEye hosted in StartTabView, against Recorder servers on loopback,
 * one scenario per test. The scenarios are discovery status and search, adding and editing,
 * deleting, drag reordering, NVR site groups, opening live view with or without a stored account,
 * auto-connect, IP camera and remote desktop rows, start-up notices, the mobile-data warning, the
 * push-token upload and a database upgrade. Most tests store units in the database before
 * startApp(), so the list's discovery picks them up. Results are read through WebEye.arrUnitData,
 * rows built by the adapter and Robolectric shadows. Discovery and uploads finish on other
 * threads, so await polls a condition until it holds.
 */
package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import standin.dvr.Recorder;
import standin.rest.UnitListReceiveServer;

/** The unit list's jobs, from the app's start (StartTabView hosting WebEye) against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnitListTest extends UnitsAppTest {

	/**
	 * Returns the drawable resource that the row's status bitmap was decoded from. The casts
	 * require the icon to be a BitmapDrawable built from a resource; any other drawable fails here
	 * with ClassCastException.
	 */
	private static int statusIcon(WebEye unitList, int position) {
		ListView list = (ListView) unitList.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view. Tests click buttons on it, so the
	 * adapter's getView must attach their listeners.
	 */
	private static View rowView(WebEye unitList, int position) {
		ListView list = (ListView) unitList.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * True once the first status.length entries of WebEye.arrUnitData have those bFind values in
	 * that order; e.g. found(1, 3) needs at least two units, the first at 1 and the second at 3.
	 * Entries after that are not checked, and a shorter list gives false rather than an index
	 * error.
	 */
	private static boolean found(int... status) {
		if (WebEye.arrUnitData.size() < status.length) return false;
		for (int i = 0; i < status.length; i++)
			if (WebEye.arrUnitData.get(i).bFind != status[i]) return false;
		return true;
	}

	/** The live threads named name. */
	private static long threads(String name) {
		// Counts threads by exact name across all live threads. It serves as a before/after check
		// that threads a query started have ended.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
	}

	/**
	 * Counts every row in the units table, whatever the list currently shows.
	 */
	private static int storedUnits(android.content.Context c) {
		UnitDbAdapter db = new UnitDbAdapter(c).open();
		Cursor cur = db.fetchAllNotes();
		int n = cur.getCount();
		cur.close();
		db.close();
		return n;
	}

	/** U1: each unit is listed with the status discovery found; the search box filters by alias. */
	@Test
	public void listShowsStatusAndSearchFiltersByAlias() throws Exception {
		// Alpha points at a running recorder and Beta at a port with nothing listening, so
		// discovery should give them different statuses.
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--name", "Shop");
		storeUnit(context, "Alpha", dvr.port(), "1234", "0", "1");
		storeUnit(context, "Beta", closedPort(), "1234", "0", "1");

		WebEye list = unitList(startApp());
		// Waits for Alpha at bFind 1 and Beta at 3; the icons checked next are the ones shown for
		// those two statuses.
		await("discovery of both units", () -> found(1, 3));
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(list));
		assertEquals(R.drawable.unit_server_1, statusIcon(list, 0));
		assertEquals(R.drawable.unit_server_2, statusIcon(list, 1));

		((EditText) list.findViewById(R.id.txtSearch)).setText("BET");
		// "BET" keeps only Beta, so the filter ignores case and matches on the alias.
		assertEquals(Arrays.asList("Beta"), rows(list));
		// Cancel clears the filter and brings back the full list.
		list.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(list));
	}

	/** U2: AddUnit finds the unit, refuses a wrong password, accepts the right one; the unit is saved, listed and edited. */
	@Test
	public void addFindTestSaveAndEditAUnit() throws Exception {
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--name", "Shop", "--model", "DVR-4");
		StartTabView tabs = startApp();
		WebEye list = unitList(tabs);

		// Button01 starts AddUnit for a result from the tab host rather than from WebEye, which is
		// why the request is read from tabs and the result is fed back through it.
		list.findViewById(R.id.Button01).performClick();
		ShadowActivity.IntentForResult add = nextForResult(tabs);
		assertEquals(AddUnit.class.getName(), add.intent.getComponent().getClassName());
		AddUnit addUnit = launch(AddUnit.class, add.intent);
		((EditText) addUnit.findViewById(R.id.add_alias_tcp)).setText("Front shop");
		((EditText) addUnit.findViewById(R.id.add_ip_tcp)).setText("127.0.0.1");
		((EditText) addUnit.findViewById(R.id.add_port_tcp)).setText("" + dvr.port());
		((EditText) addUnit.findViewById(R.id.add_id_tcp)).setText("admin");
		((EditText) addUnit.findViewById(R.id.add_pw_tcp)).setText("wrong");

		// Discovery with the wrong password must fail and report it by toast. The check runs off
		// the main thread, so the test waits for the toast text.
		addUnit.findViewById(R.id.ccbtn_discover).performClick();
		String failed = addUnit.getString(R.string.DiscoveryFailed);
		await("refusal of the wrong password", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

		((EditText) addUnit.findViewById(R.id.add_pw_tcp)).setText("1234");
		// Find fills in the unit's name and model from the recorder; the credentials are then
		// tested again with the right password.
		addUnit.findViewById(R.id.ccbtn_find).performClick();
		TextView name = (TextView) addUnit.findViewById(R.id.unit_name);
		await("Find", () -> "Shop".equals(name.getText().toString()));
		assertEquals("DVR-4", ((TextView) addUnit.findViewById(R.id.unit_model)).getText().toString());
		addUnit.findViewById(R.id.ccbtn_discover).performClick();
		String success = addUnit.getString(R.string.DiscoverySuccess);
		await("acceptance of the right password", () -> success.equals(ShadowToast.getTextOfLatestToast()));

		addUnit.findViewById(R.id.ccbtn_save).performClick();
		// The AddUnit here was launched separately, so its result intent is handed to the tab host
		// by hand.
		assertEquals(Activity.RESULT_OK, shadowOf(addUnit).getResultCode());
		shadowOf(tabs).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addUnit).getResultIntent());
		// The list runs discovery on the saved unit until it reaches bFind 1.
		await("the new unit's status", () -> found(1));
		assertEquals(Arrays.asList("Front shop"), rows(list));
		assertEquals(R.drawable.unit_server_1, statusIcon(list, 0));

		rowView(list, 0).findViewById(R.id.Btn_EditUnit).performClick();
		ShadowActivity.IntentForResult edit = nextForResult(tabs);
		AddUnit editUnit = launch(AddUnit.class, edit.intent);
		// The edit screen must open already filled with the saved port.
		assertEquals("" + dvr.port(), ((EditText) editUnit.findViewById(R.id.add_port_tcp)).getText().toString());
		((EditText) editUnit.findViewById(R.id.add_alias_tcp)).setText("Back shop");
		editUnit.findViewById(R.id.ccbtn_save).performClick();
		shadowOf(tabs).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editUnit).getResultIntent());
		// Editing must update the existing row rather than add one, so exactly one unit is stored
		// afterwards.
		await("the edited unit", () -> rows(list).equals(Arrays.asList("Back shop")));
		assertEquals(1, storedUnits(context));
	}

	/** U5: in edit mode a row's delete mark, confirmed, removes the unit. */
	@Test
	public void deleteAUnit() throws Exception {
		storeUnit(context, "Alpha", closedPort(), "1234", "0", "1");
		storeUnit(context, "Beta", closedPort(), "1234", "0", "1");
		WebEye list = unitList(startApp());
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(list));

		// ccbtn_texts2 switches the list to edit mode, where each row shows its delete mark.
		list.findViewById(R.id.ccbtn_texts2).performClick();
		rowView(list, 0).findViewById(R.id.item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation posted before the rows and the table are checked.
		idle();
		assertEquals(Arrays.asList("Beta"), rows(list));
		assertEquals(1, storedUnits(context));
	}

	/** U6: in edit mode, dragging a row by its handle onto another row moves the unit there. */
	@Test
	public void reorderByDragAndDrop() throws Exception {
		storeUnit(context, "Alpha", closedPort(), "1234", "0", "1");
		storeUnit(context, "Beta", closedPort(), "1234", "0", "1");
		storeUnit(context, "Gamma", closedPort(), "1234", "0", "1");
		WebEye unitList = unitList(startApp());
		unitList.findViewById(R.id.ccbtn_texts2).performClick();
		idle();

		ListView list = (ListView) unitList.findViewById(R.id.list);
		// In edit mode, Btn_EditUnit serves as the drag handle. The down event goes to it
		// directly, two pixels inside its screen location.
		View handle = row(unitList, 0).findViewById(R.id.Btn_EditUnit);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
		View target = row(unitList, 2);
		// The drop point is the vertical middle of the third row. Moving Alpha there from the
		// first place gives Beta, Gamma, Alpha.
		float y = target.getTop() + target.getHeight() / 2f;
		// The move and up events go to the ListView itself, at x 10 and that middle y, 50 and 100
		// ms after the down event.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		idle();

		assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), rows(unitList));
	}

	/** U7: tapping an NVR opens its group: its sites follow it in the list; each site list query's command thread ends with it. */
	@Test
	public void nvrGroupExpandsIntoItsSites() throws Exception {
		// An NVR with two sites, Front and Back, which should appear after Mall once the group is
		// expanded.
		Recorder nvr = recorder("--user", "admin", "--password", "1234", "--type", "nvr", "--name", "Mall",
				"--site", "SN1001:Front:4", "--site", "SN1002:Back:8");
		storeUnit(context, "Mall", nvr.port(), "1234", "1", "0");
		// Threads with this name that are already alive are counted first, so the later wait only
		// needs the site list queries' own threads to be gone.
		long before = threads("HandlerThreadUnitList");
		WebEye list = unitList(startApp());
		// The row is tapped only after the NVR is found and its site list has arrived.
		await("the NVR and its site list", () -> found(1) && WebEye.arrUnitData.get(0).sitelist != null);
		await("the end of the site list queries' threads", () -> threads("HandlerThreadUnitList") <= before);

		// For this NVR, tapping the row text expands the group in place instead of opening live
		// view.
		rowView(list, 0).findViewById(R.id.text).performClick();
		idle();
		assertEquals(Arrays.asList("Mall", "Front", "Back"), rows(list));
		// arrUnitData now holds the site rows right after Mall; the first of them must carry
		// win_dvr 2.
		assertEquals(2, WebEye.arrUnitData.get(1).win_dvr);
	}

	/** U8: tapping a found unit starts the live view (ChannelPicker) with the unit, and saves it as the last unit. */
	@Test
	public void openingAUnitStartsItsLiveView() throws Exception {
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--channels", "8");
		storeUnit(context, "Shop", dvr.port(), "1234", "0", "1");
		StartTabView tabs = startApp();
		WebEye list = unitList(tabs);
		await("discovery", () -> found(1));

		// For a found DVR, the tap starts ChannelPicker for a result with request code 0 and
		// passes the address, port, password and channel count as string extras.
		rowView(list, 0).findViewById(R.id.text).performClick();
		ShadowActivity.IntentForResult live = nextForResult(tabs);
		assertEquals(ChannelPicker.class.getName(), live.intent.getComponent().getClassName());
		assertEquals(0, live.requestCode);
		assertEquals("127.0.0.1", live.intent.getStringExtra("add_ip"));
		assertEquals("" + dvr.port(), live.intent.getStringExtra("add_port"));
		assertEquals("1234", live.intent.getStringExtra("add_pw"));
		assertEquals("8", live.intent.getStringExtra("cnt_channel"));
		// The opened unit is also saved as the last unit, and readFromFile2 reads back its port.
		assertEquals(dvr.port(), Utility.readFromFile2(context).port);
	}

	/** U8 without an account: the login dialog asks for it, the live view opens with it, and the stored unit keeps its model and name. */
	@Test
	public void loginDialogKeepsTheUnitsModelAndName() throws Exception {
		// a hardware code discovery does not log in to (DiscoveryNetCtrl.isServiceChannelNotValid): found without an account
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--model", "DVR-4", "--name", "Shop", "--hw", "0x107b");
		UnitDbAdapter db = new UnitDbAdapter(context).open();
		// Stored with an empty account and password, so tapping the unit has to ask for them.
		long id = db.createNote("127.0.0.1", "Front", "" + dvr.port(), "", "", "DVR-4", "Shop", "", "4", "", "", "tcp",
				"0", "1", "1", "", "", "false", "0", "0");
		db.close();
		StartTabView tabs = startApp();
		WebEye list = unitList(tabs);
		await("discovery", () -> found(1));

		rowView(list, 0).findViewById(R.id.text).performClick();
		// The login dialog is the latest dialog shown after the tap.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_edit)).setText("admin");
		((EditText) login.findViewById(R.id.password_edit)).setText("1234");
		login.findViewById(R.id.okdialogbutton).performClick();
		// Lets the OK handler finish before the started activity is read.
		idle();
		ShadowActivity.IntentForResult live = nextForResult(tabs);
		assertEquals(ChannelPicker.class.getName(), live.intent.getComponent().getClassName());
		assertEquals("1234", live.intent.getStringExtra("add_pw"));
		db = new UnitDbAdapter(context).open();
		Cursor row = db.fetchNote(id);
		// Columns 4 to 7 hold account, password, model and name. The login must fill in the first
		// two without clearing the other two.
		assertEquals(Arrays.asList("admin", "1234", "DVR-4", "Shop"),
				Arrays.asList(row.getString(4), row.getString(5), row.getString(6), row.getString(7)));
		row.close();
		db.close();
	}

	/** U9: with "connect to the last unit" on, the start logs in to it and opens its live view. */
	@Test
	public void startAutoConnectsToTheLastUnit() throws Exception {
		Recorder dvr = recorder("--user", "admin", "--password", "1234");
		// stored as AddUnit's result leaves it: no remoteDVR (column 20 null)
		UnitDbAdapter db = new UnitDbAdapter(context).open();
		db.createNote("127.0.0.1", "Shop", "" + dvr.port(), "admin", "1234", "", "", "", "0", "", "", "tcp",
				"0", "1", "1", "", "", "false", "0", null);
		db.close();
		SharedPreference.putSharedPreference(context, "UNIT_CONN_USE", 0);
		// The saved last unit names the same address, port and account as the stored row, so the
		// start can match it to a unit it can log in to.
		JWebEyeParm last = new JWebEyeParm();
		last.alias = "Shop";
		last.address = "127.0.0.1";
		last.port = dvr.port();
		last.username = "admin";
		last.password = "1234";
		last.magicNum = new short[4];
		Utility.saveParamToFile2(context, last);

		StartTabView tabs = startApp();
		ShadowActivity.IntentForResult[] live = new ShadowActivity.IntentForResult[1];
		// The array keeps the result the await lambda last polled, so the assertions read the same
		// intent the wait saw.
		await("the live view of the last unit", () -> (live[0] = nextForResult(tabs)) != null);
		assertEquals(ChannelPicker.class.getName(), live[0].intent.getComponent().getClassName());
		assertEquals(1, live[0].intent.getIntExtra("resume_unit", 0));
	}

	/** U10: an IP camera's row offers its web settings page, opened with the unit's account. */
	@Test
	public void ipCameraWebPage() throws Exception {
		Recorder cam = recorder("--user", "admin", "--password", "1234", "--type", "ipcam");
		storeUnit(context, "Cam", cam.port(), "1234", "0", "1");
		WebEye list = unitList(startApp());
		await("discovery", () -> found(1));

		// For a unit found as an IP camera, the row's settings button must be visible.
		View setting = rowView(list, 0).findViewById(R.id.Btn_SettingUnit);
		assertEquals(View.VISIBLE, setting.getVisibility());
		setting.performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page instanceof WebviewDialog);
		WebView web = (WebView) page.findViewById(R.id.webview_dialog_web);
		// The page URL is built from the unit's address and port plus the stored account and
		// password as query values.
		assertEquals("http://127.0.0.1:" + cam.port() + "/#/cfgLogin?id=admin&pass=1234", shadowOf(web).getLastLoadedUrl());
	}

	/** U11: a Windows recorder's row offers its remote desktop, opened for the unit. */
	@Test
	public void windowsRecorderRowOpensItsRemoteDesktop() throws Exception {
		Recorder win = recorder("--user", "admin", "--password", "1234", "--functions", "80000000");
		storeUnit(context, "Win", win.port(), "1234", "0", "1");
		StartTabView tabs = startApp();
		WebEye list = unitList(tabs);
		await("discovery", () -> found(1));

		// For this recorder, the row's remote desktop button must be visible, and tapping it
		// starts SessionActivity with the unit's port and password.
		View remote = rowView(list, 0).findViewById(R.id.Btn_RemoteDVR);
		assertEquals(View.VISIBLE, remote.getVisibility());
		remote.performClick();
		ShadowActivity.IntentForResult session = nextForResult(tabs);
		assertEquals(SessionActivity.class.getName(), session.intent.getComponent().getClassName());
		assertEquals(Integer.toString(win.port()), session.intent.getStringExtra("add_port"));
		assertEquals("1234", session.intent.getStringExtra("add_pw"));
	}

	/** The page the notice shown last holds. */
	private static String shownNotice() {
		// Returns the HTML data of the latest dialog's WebView when that dialog is a
		// WebviewDialog, and null otherwise. An await on it keeps polling while no dialog, or some
		// other dialog, is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof WebviewDialog
				? shadowOf((WebView) d.findViewById(R.id.webview_dialog_web)).getLastLoadDataWithBaseURL().data : null;
	}

	/** U18: the vendor's notice, when enabled, is shown at the start in the device's language (English, or Japanese under a ja locale). */
	@Test
	public void inAppNoticeIsShown() {
		// Enables the notice with an English text and a Japanese text.
		notice.setNotice(true, "Maintenance tonight", "", "Maintenance tonight (ja)");
		startApp();
		await("the notice", () -> "Maintenance tonight".equals(shownNotice()));
		// The start fetches the notice exactly once.
		assertEquals(1, notice.requests());

		// Switching the locale qualifiers and starting again must pick the Japanese text from the
		// same server.
		RuntimeEnvironment.setQualifiers("ja");
		startApp();
		await("the Japanese notice", () -> "Maintenance tonight (ja)".equals(shownNotice()));
	}

	/** U19: on mobile data the start warns; "do not show again" is remembered, then the list opens. */
	@Test
	public void mobileDataWarning() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		// Makes the active network a connected mobile one, so the start shows its data-fee warning
		// before the list is usable.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		WebEye list = unitList(startApp());

		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.Your_device_is_connected_with_3G_You_can_be_charged_data_fees),
				shadowOf(warning).getMessage().toString());
		((CheckBox) warning.findViewById(R.id.skip)).setChecked(true);
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, SharedPreference.getIntSharedPreference(context, "DO_NOT_SHOW_MOBILE_ALERT", 0));
		// After the warning is dismissed, the list view is in place.
		assertTrue(list.findViewById(R.id.list) instanceof DragAndDropListView);
	}

	/** U17: when the network comes up, the unit list is sent with the push token to the notification server; the upload thread then ends. */
	@Test
	public void unitListIsUploadedWithThePushToken() throws Exception {
		UnitListReceiveServer receiver = new UnitListReceiveServer(0);
		// The receiver's URL is set only for this test and cleared in finally, even when an
		// assertion fails.
		System.setProperty("webeye.unitlist.url", receiver.url());
		try {
			// Firebase's token store as Firebase leaves it once the host has handed out a token
			String sender = FirebaseApp.getInstance().getOptions().getGcmSenderId();
			// Seeds Firebase's token store through reflection, so the app reads push-token-1 as
			// its current token.
			Object store = ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "getStore",
					ClassParameter.from(Context.class, FirebaseApp.getInstance().getApplicationContext()));
			ReflectionHelpers.callInstanceMethod(store, "saveToken", ClassParameter.from(String.class, ""),
					ClassParameter.from(String.class, sender), ClassParameter.from(String.class, "push-token-1"),
					ClassParameter.from(String.class, "1"));
			Recorder dvr = recorder("--user", "admin", "--password", "1234", "--serial", "SN0007");
			storeUnit(context, "Shop", dvr.port(), "1234", "0", "1");
			WebEye list = unitList(startApp());
			await("discovery", () -> found(1));

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
			// Calls every registered network callback's onAvailable, as a network coming up would;
			// this is what starts the upload.
			for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks())
				cb.onAvailable(cm.getActiveNetwork());
			// Waits until the receiver holds a unit list filed under the token.
			await("the upload", () -> receiver.units("push-token-1") != null);

			// The uploaded entry carries the unit's address, port and serial, plus noti 1.
			JSONObject unit = receiver.units("push-token-1").getJSONObject(0);
			assertEquals("127.0.0.1", unit.getString("ip"));
			assertEquals(dvr.port(), unit.getInt("port"));
			assertEquals("SN0007", unit.getString("serial"));
			assertEquals(1, unit.getInt("noti"));
			// The token that was used is also kept in preferences under NotiToken.
			assertEquals("push-token-1", SharedPreference.getSharedPreference(list, "NotiToken", ""));
			// The upload thread is recognised as a live looper thread whose stack holds a WebEye
			// inner class; the wait ends when no such thread is left.
			await("the end of the upload thread", () -> ShadowLooper.getAllLoopers().stream().noneMatch(l -> l.getThread().isAlive()
					&& Arrays.toString(l.getThread().getStackTrace()).contains("com.obvito.WebEye.WebEye$")));
		} finally {
			receiver.stop();
			System.clearProperty("webeye.unitlist.url");
		}
	}

	/** The units the earlier version stored (database version 10) keep their MAC and protocol after the update. */
	@Test
	public void unitsOfTheEarlierVersionKeepTheirMacAndProtocol() {
		// Builds the version-10 table by hand in the same database file the adapter opens, with
		// one p2p row that includes a MAC and bProtocol.
		android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase("mobileviewer", 0, null);
		old.execSQL("create table units (_id integer primary key autoincrement, str_ip text not null, str_alias text not null,"
				+ " num_port text, str_id text not null, str_pw text not null, str_model text, str_name text, str_serial text,"
				+ " cnt_channel text, wrs_server text, wrs_group text, discovery_type text, win_dvr text, expand text,"
				+ " noti_receive text, fw_ver text, mac text, bProtocol text)");
		old.execSQL("insert into units values (1, 'B-0001', 'Cafe', '9000', 'admin', '1234', 'DVR-4', 'Cafe DVR', 'SN0003',"
				+ " '4', '', '', 'p2p', '0', '0', '1', '1.0', '00:11:22:33:44:55', 'true')");
		// Marks the file as version 10, so the adapter opens it as an earlier-version database and
		// upgrades it.
		old.setVersion(10);
		old.close();

		UnitDbAdapter db = new UnitDbAdapter(context).open();
		Cursor row = db.fetchAllNotes();
		row.moveToFirst();
		// After the upgrade, columns 6, 7, 17 and 18 must still hold model, name, MAC and
		// bProtocol.
		assertEquals(Arrays.asList("DVR-4", "Cafe DVR", "00:11:22:33:44:55", "true"),
				Arrays.asList(row.getString(6), row.getString(7), row.getString(17), row.getString(18)));
		row.close();
		db.close();
	}
}
