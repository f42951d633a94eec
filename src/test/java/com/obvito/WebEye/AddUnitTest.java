/*
 * Drives AddUnit the way WebEye opens it for a new unit, against local Recorders. The Find button
 * either asks a WRS server for a group's units through ActWRSSearchList or reads the unit over
 * TCP, and Save returns the unit as the result intent. The tests start any screen that is opened
 * for a result themselves from the recorded intent and hand its result back to AddUnit. The QR
 * test builds the scanner's answer itself.
 */
package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.dvr.Recorder;

/** AddUnit's WRS search (ActWRSSearchList) and QR scan, as WebEye opens it for a new unit. */
@RunWith(RobolectricTestRunner.class)
public class AddUnitTest extends UnitsAppTest {

	/**
	 * The WRS port is set as a system property, so it is cleared after each test and does not
	 * reach later ones.
	 */
	@After
	public void clearWrsPort() {
		System.clearProperty("webeye.wrs.port");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** U3: Find in Dynamic mode lists the WRS server's units of the group; the picked one is found and saved as a WRS unit. */
	@Test
	public void wrsSearchListsTheServersUnits() throws Exception {
		// The WRS server is asked for port 0, and the test then reads the port it actually got
		// from dvr.wrs.port().
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--name", "Home", "--serial", "SN0100",
				"--group", "G1", "--wrs-port", "0");
		// AddUnit reaches the WRS server on the port in this property.
		System.setProperty("webeye.wrs.port", "" + dvr.wrs.port());
		AddUnit add = launch(AddUnit.class, new Intent());
		// Switches the form to Dynamic mode, whose fields are filled in next.
		add.findViewById(R.id.Btn_Dynamic).performClick();
		type(add, R.id.add_wrs_server_wrs, "127.0.0.1");
		type(add, R.id.add_group_id_wrs, "G1");
		type(add, R.id.add_id_wrs, "admin");
		type(add, R.id.add_pw_wrs, "1234");

		add.findViewById(R.id.ccbtn_find).performClick();
		// Find only records the search screen started for a result, so the test starts that screen
		// from the recorded intent.
		ShadowActivity.IntentForResult search = nextForResult(add);
		ActWRSSearchList wrs = launch(ActWRSSearchList.class, search.intent);
		ListView list = (ListView) wrs.findViewById(R.id.list);
		// The list has no adapter until the server has answered.
		await("the WRS server's answer", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.maintext);
		assertEquals(wrs.getString(R.string.IP_Address) + ": 127.0.0.1, " + wrs.getString(R.string.Port) + ": " + dvr.port(),
				row.getText().toString());

		// Picking the row finishes the search screen, and the unit's serial comes back in its
		// result.
		row.performClick();
		idle();
		assertTrue(wrs.isFinishing());
		Intent picked = shadowOf(wrs).getResultIntent();
		assertEquals("SN0100", picked.getStringExtra("unit_serial"));
		// Hands the result back to AddUnit, which then fetches the unit and shows its name.
		shadowOf(add).receiveResult(search.intent, Activity.RESULT_OK, picked);
		TextView name = (TextView) add.findViewById(R.id.unit_name);
		await("the picked unit", () -> "Home".equals(name.getText().toString()));

		// The saved unit is marked as found through WRS and carries the group, the address and the
		// port the server reported.
		add.findViewById(R.id.ccbtn_save).performClick();
		Intent saved = shadowOf(add).getResultIntent();
		assertEquals("wrs", saved.getStringExtra("discovery_type"));
		assertEquals("G1", saved.getStringExtra("wrs_group"));
		assertEquals("127.0.0.1", saved.getStringExtra("add_ip"));
		assertEquals("" + dvr.port(), saved.getStringExtra("add_port"));
	}

	/** U4: a scanned QR code fills the P2P UID; a code that is no UID is refused. */
	@Test
	public void qrScanFillsTheP2pUid() {
		AddUnit add = launch(AddUnit.class, new Intent());
		add.findViewById(R.id.Btn_P2P).performClick();
		EditText uid = (EditText) add.findViewById(R.id.add_ip_p2p);

		// The scan is started for a result with IntentIntegrator's request code, and the test
		// answers it with the intent the scanner returns.
		add.findViewById(R.id.Btn_QRCode).performClick();
		ShadowActivity.IntentForResult scan = nextForResult(add);
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "ABCD-1234").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
		assertEquals("ABCD-1234", uid.getText().toString());

		add.findViewById(R.id.Btn_QRCode).performClick();
		scan = nextForResult(add);
		// A scanned web address is not taken as a UID: a toast says so and the earlier UID stays.
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "http://example.com").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
		assertEquals(add.getString(R.string.add_unit_name_qr_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("ABCD-1234", uid.getText().toString());
	}

	/** A port changed after Find is the one saved, not the one found. */
	@Test
	public void portChangedAfterFindIsSaved() throws Exception {
		// A plain TCP unit, so Find reads the name Shop straight from the recorder.
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--name", "Shop");
		AddUnit add = launch(AddUnit.class, new Intent());
		type(add, R.id.add_ip_tcp, "127.0.0.1");
		type(add, R.id.add_port_tcp, "" + dvr.port());
		type(add, R.id.add_id_tcp, "admin");
		type(add, R.id.add_pw_tcp, "1234");
		add.findViewById(R.id.ccbtn_find).performClick();
		TextView name = (TextView) add.findViewById(R.id.unit_name);
		await("Find", () -> "Shop".equals(name.getText().toString()));

		// After Find, the port field is set to a different port, and Save must return that typed
		// port.
		int other = closedPort();
		type(add, R.id.add_port_tcp, "" + other);
		add.findViewById(R.id.ccbtn_save).performClick();
		assertEquals("" + other, shadowOf(add).getResultIntent().getStringExtra("add_port"));
	}
}
