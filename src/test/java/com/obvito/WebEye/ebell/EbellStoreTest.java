/*
 * Exercises the store screens under Robolectric: the store list with its search filter and reload,
 * registering a store whose recorder code comes from a scanned QR result, the owner's store detail
 * with its editable fields, and the event list narrowed by a picked start date. Each test signs
 * in, clicks a home entry and follows the screen it starts. It then waits with await for the
 * server's data and checks either the views or the store record the server holds. The static
 * helpers read list rows and views and tap a field's right-hand icon, and EbellUserTest reuses
 * rows and column.
 */
package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import standin.rest.EbellServer;

/** E3 the store list, E4 store registration (recorder codes by QR) and details, E5 events by date. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_EBELL")
public class EbellStoreTest extends EbellAppTest {
	/**
	 * Counts the adapter's items rather than visible rows, so await can poll it until the server's
	 * answer has filled the list.
	 */
	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
	}

	/**
	 * Builds a fresh row view from the adapter with no recycled view, so any row can be read
	 * whether or not it is on screen.
	 */
	static String column(Activity a, int row, int id) {
		ListView list = a.findViewById(R.id.listview);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap on the icon at the right end of a field (search, date, QR). */
	static void tapIcon(EditText field) {
		// The release lands one pixel inside the field's right edge at half its height, where the
		// icon sits. The assertion fails if the field does not consume the event.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, field.getHeight() / 2f, 0);
		assertTrue(field.dispatchTouchEvent(up));
		idle();
	}

	@Test
	public void storeListIsFilteredAndOpensTheStoreTapped() {
		// A second store for the same installer, so the list holds two rows: STORE and S1002.
		EbellServer.Store other = server.store("S1002");
		other.name = "Station Kiosk";
		other.installer = INSTALLER;
		click(signIn(INSTALLER, INSTALLER_PW).findViewById(R.id.layoutSearch));
		EbellSuperList list = follow(EbellSuperList.class);
		await("the stores", () -> rows(list) == 2);

		// The test expects the filter to apply at once, without await, and to match "kiosk"
		// against the name Station Kiosk, leaving only S1002.
		type(list.findViewById(R.id.txtSearch), "kiosk");
		assertEquals(1, rows(list));
		assertEquals("S1002", column(list, 0, R.id.FirstText));
		// Clearing the search restores both rows, with STORE, named Corner Store, first.
		type(list.findViewById(R.id.txtSearch), "");
		assertEquals("Corner Store", column(list, 0, R.id.SecondText));

		ListView view = list.findViewById(R.id.listview);
		// Tapping row 0 opens the detail screen, which must receive the tapped store's code as
		// supercode and activitymode 22.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		Intent detail = next(EbellSuperListDetail.class);
		assertEquals(STORE, detail.getStringExtra("supercode"));
		assertEquals(22, detail.getIntExtra("activitymode", -1));
	}

	@Test
	public void reloadDropsAStoreNoLongerListed() {
		click(signIn(INSTALLER, INSTALLER_PW).findViewById(R.id.layoutSearch));
		EbellSuperList list = follow(EbellSuperList.class);
		await("the stores", () -> rows(list) == 1);

		// With the store moved to another installer, the next fetch for INSTALLER returns nothing.
		server.findStore(STORE).installer = "installer2";
		// The search icon re-queries the server. The empty answer must raise the no-data toast,
		// clear the rows and set the count label to the label text followed by " 0 건".
		tapIcon(list.findViewById(R.id.txtSearch));
		await("the empty answer", () -> app.getString(R.string.ebell_user_search_nodata).equals(toast()));
		assertEquals(0, rows(list));
		assertEquals(app.getString(R.string.ebell_super_super_cnt) + " 0 건", text(list, R.id.txtCnt));
	}

	@Test
	public void storeIsRegisteredWithTheRecorderCodeScanned() {
		// Registers recorder DVR-B2 on the server, so the code scanned below names a known
		// recorder.
		server.dvr("DVR-B2", recorder, "admin", "1234");
		click(signIn(INSTALLER, INSTALLER_PW).findViewById(R.id.layoutOpenServer));
		EbellSuperListDetail form = follow(EbellSuperListDetail.class);
		type(form.findViewById(R.id.edtSuperCode), "S2002");
		type(form.findViewById(R.id.edtSuperName), "Hill Market");
		type(form.findViewById(R.id.edtSuperAddr), "9 Hill Road");
		type(form.findViewById(R.id.edtSuperOwnerName), "Lee Owner");
		type(form.findViewById(R.id.edtSuperOwnerPhone), "010-3000-4000");
		type(form.findViewById(R.id.edtPolicePhoneNumber), "010-1120-1120");

		// the scanner returns the recorder's label "code,check" the way zxing's CaptureActivity does
		click(form.findViewById(R.id.edtDvr1));
		Intent scan = next(CaptureActivity.class);
		// The scan result is delivered straight to the form. The field must keep only the text
		// before the comma.
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
				new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "DVR-B2,7F3A").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
		assertEquals("DVR-B2", text(form, R.id.edtDvr1));

		// Saving returns to EbellMain and creates S2002 with the scanned recorder, INSTALLER as
		// opener and today's date formatted by DAY.
		click(form.findViewById(R.id.btnSave));
		follow(EbellMain.class);
		EbellServer.Store s = server.findStore("S2002");
		assertNotNull(s);
		assertEquals("DVR-B2", s.dvr[0]);
		assertEquals(INSTALLER, s.opener);
		assertEquals(DAY.format(new Date()), s.setupDate);
	}

	@Test
	public void storeDetailsAreShownAndTheOwnersFieldsSaved() {
		// For the owner, layoutSearch opens the detail of the owner's own store directly, without
		// the list.
		click(signIn(OWNER, OWNER_PW).findViewById(R.id.layoutSearch));
		EbellSuperListDetail form = follow(EbellSuperListDetail.class);
		await("the store", () -> text(form, R.id.edtSuperName).equals("Corner Store"));
		assertEquals(DVR, text(form, R.id.edtDvr1));
		// For the owner, the store's own fields are disabled and the bottom bar is hidden.
		assertFalse(form.findViewById(R.id.edtSuperName).isEnabled());
		assertEquals(View.GONE, form.findViewById(R.id.layoutBottomBar).getVisibility());

		// Only the nickname changes. Saving must show the update toast and write the nickname to
		// the server's store.
		type(form.findViewById(R.id.edtSuperOwnerNickName), "Mr Kim");
		click(form.findViewById(R.id.btnSave));
		await("the update", () -> app.getString(R.string.ebell_super_open_update_msg).equals(toast()));
		assertEquals("Mr Kim", server.findStore(STORE).nickname);
	}

	@Test
	public void eventsAreListedForTheDatesPicked() {
		click(signIn(OWNER, OWNER_PW).findViewById(R.id.layoutList));
		EbellEventList events = follow(EbellEventList.class);
		// The default range shows a single event, Door bell.
		await("yesterday's and today's events", () -> rows(events) == 1);
		assertEquals("Door bell", column(events, 0, R.id.FirstText));

		// The start date moves back five days. The picker takes the 0-based month exactly as
		// Calendar gives it, and OK must write the date into the field in DAY format.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -5);
		tapIcon(events.findViewById(R.id.edtSuperOpenDateFrom));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(DAY.format(from.getTime()), text(events, R.id.edtSuperOpenDateFrom));

		// The search icon reloads with the new range, which adds a second event, Motion, at row 1.
		tapIcon(events.findViewById(R.id.txtSearch));
		await("the events of the last five days", () -> rows(events) == 2);
		assertEquals("Motion", column(events, 1, R.id.FirstText));
	}
}
