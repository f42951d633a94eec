/*
 * Drives the Ebell IoT screens as the store's owner and checks each tap against the recorder's IoT
 * state, not only against the screen. Every test enters through dashboard(), then waits with await
 * for the asynchronous answer before asserting. The recorder was started with one socket device
 * "2:Counter" holding two outlets, Fridge and Sign, and the guard state lives on the same
 * IotService state object that on() locks.
 */
package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.dvr.IotService;

/** E9 the IoT dashboard, E10 IoT device status and control, E11 the guard, on the store's recorder. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_EBELL")
public class EbellIotTest extends EbellAppTest {
	/**
	 * Signs in as the owner, taps the IoT tile of the home menu and opens the screen the app
	 * starts next.
	 */
	private EbellIotMain dashboard() {
		click(signIn(OWNER, OWNER_PW).findViewById(R.id.layoutIot));
		return follow(EbellIotMain.class);
	}

	/**
	 * Reads one outlet's flag (0-based, so 0 is Fridge) while holding the monitor of the
	 * recorder's IoT state object.
	 */
	private boolean on(IotService.Device device, int outlet) {
		synchronized (IotService.of(recorder)) {
			return device.on[outlet];
		}
	}

	@Test
	public void dashboardShowsTodaysEventsAndOpensTheDevices() {
		// setUp added events at now, three days ago and ten days ago, so only the newest one,
		// "Door bell", counts as today.
		EbellIotMain iot = dashboard();
		await("today's events", () -> EbellStoreTest.rows(iot) == 1);
		assertEquals("Door bell", EbellStoreTest.column(iot, 0, R.id.FirstText));

		// next() only checks and returns the intent, so the dashboard stays on top for the guard
		// tile tap that follows.
		click(iot.findViewById(R.id.layoutsocket));
		Intent sockets = next(EbellIotPlug.class);
		assertEquals(STORE, sockets.getStringExtra("supercode"));
		assertEquals(2, sockets.getByteExtra("category", (byte) 0));
		click(iot.findViewById(R.id.layoutguard));
		assertEquals(STORE, next(EbellGuard.class).getStringExtra("supercode"));
	}

	@Test
	public void socketIsSwitchedAndRenamedOnTheRecorder() {
		click(dashboard().findViewById(R.id.layoutsocket));
		EbellIotPlug plug = follow(EbellIotPlug.class);
		ExpandableListView list = plug.findViewById(R.id.expandableListView);
		EbellExpandAdapter sockets = (EbellExpandAdapter) list.getExpandableListAdapter();
		// One group means the single Counter device; the port check makes sure the adapter knows
		// which recorder to send commands to.
		await("the sockets and their recorder", () -> sockets.getGroupCount() == 1 && sockets.dvr_port == recorder.port());
		IotService.Device counter = IotService.of(recorder).device(IotService.SOCKET, 2);

		// Outlet 0 starts off, so its button reads "off"; tapping it must switch only outlet 0,
		// leaving outlet 1 unchanged.
		View fridge = sockets.getChildView(0, 0, false, null, list);
		assertEquals(app.getString(R.string.preferences_front_light_off), ((TextView) fridge.findViewById(R.id.listSet)).getText().toString());
		click(fridge.findViewById(R.id.listSet));
		await("the outlet switched on", () -> on(counter, 0));
		assertFalse(on(counter, 1));
		await("the answer", () -> app.getString(R.string.kps_req_ok).equals(toast()));

		// Refresh replaces the group's data object, so waiting for a different reference detects
		// the reload; flag "1" is outlet 0 read back as on.
		EbellExpandDataList shown = sockets.mArrExpandData.get(0);
		click(plug.findViewById(R.id.btnRefresh));
		await("the state read back", () -> sockets.mArrExpandData.get(0) != shown);
		assertEquals("1", sockets.mArrExpandData.get(0).childFlag[0]);
		View group = sockets.getGroupView(0, false, null, list);
		assertEquals(app.getString(R.string.preferences_front_light_on), ((TextView) group.findViewById(R.id.listSet)).getText().toString());

		// The rename dialog's own view holds the name field as its first child; confirm() presses
		// the positive button.
		click(group.findViewById(R.id.listUpdate));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).setText("Till");
		confirm();
		await("the new name", () -> counter.name.equals("Till"));
	}

	@Test
	public void guardIsDisarmedAndArmedOnTheRecorder() {
		// Arming the guard on the recorder first makes the screen open with the switch on;
		// bDvrInfo must be true before a toggle is sent.
		IotService.State state = IotService.of(recorder);
		state.guard = true;
		click(dashboard().findViewById(R.id.layoutguard));
		EbellGuard guard = follow(EbellGuard.class);
		Switch toggle = guard.findViewById(R.id.switch_gurad);
		await("the guard and its recorder", () -> toggle.isChecked() && (Boolean) ReflectionHelpers.getField(guard, "bDvrInfo"));
		assertEquals(app.getString(R.string.ebell_guard_on), EbellStoreTest.text(guard, R.id.txtGuard));

		click(toggle);
		await("the guard disarmed", () -> !state.guard);
		await("the screen", () -> app.getString(R.string.ebell_guard_off).equals(EbellStoreTest.text(guard, R.id.txtGuard)));
		click(toggle);
		await("the guard armed", () -> state.guard);
		assertTrue(toggle.isChecked());
	}
}
