package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.UnitDbAdapter;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.WebEyeFragment;

import standin.rest.NoticeServer;
import standin.rest.UnitListReceiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U14 the unit list of the store, from the server, behind the home menu's live video. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_EBELL")
public class EbellUnitListTest extends EbellAppTest {
	private NoticeServer notice;
	private UnitListReceiveServer upload;

	@Before
	public void startVendorStandIns() throws Exception {
		notice = new NoticeServer(0);
		upload = new UnitListReceiveServer(0);
		System.setProperty("webeye.notice.url", notice.url());
		System.setProperty("webeye.unitlist.url", upload.url());
	}

	@After
	public void stopVendorStandIns() {
		notice.stop();
		upload.stop();
		System.clearProperty("webeye.notice.url");
		System.clearProperty("webeye.unitlist.url");
	}

	@Test
	public void unitListIsTheStoresRecordersFromTheServer() {
		WebEye units = storeUnitList();
		ListView list = units.findViewById(R.id.list);
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.text);
		assertEquals("Shop DVR", row.getText().toString());
		assertEquals(recorder.port(), WebEye.arrUnitData.get(0).num_port);
	}

	/** The owner's unit list, signed in, once the server's list is shown. */
	private WebEye storeUnitList() {
		WebEye.arrUnitData.clear(); // static: a new process starts with an empty list
		click(signIn(OWNER, OWNER_PW).findViewById(R.id.layoutVideo));
		StartTabView tabs = follow(StartTabView.class);
		WebEye units = (WebEye) ((WebEyeFragment) tabs.getFragmentManager()
				.findFragmentByTag("com.obvito.WebEye.WebEyeFragment")).getHostedActivity();
		ListView list = units.findViewById(R.id.list);
		await("the store's recorders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return units;
	}

	private static String firstRow(WebEye units) {
		ListView list = units.findViewById(R.id.list);
		return list.getAdapter().getCount() == 0 ? null
				: ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString();
	}

	/** The refresh after the access token ran out renews it and fetches the list with the new one. */
	@Test
	public void refreshAfterTheTokenRanOutFetchesTheList() {
		WebEye units = storeUnitList();
		server.expireAccessTokens();
		server.dvr(DVR).name = "Back DVR";
		units.btnRefresh(null);
		await("the list with the renewed token", () -> "Back DVR".equals(firstRow(units)));
	}

	/** The store owner (auth 3004) keeps the recorders when the refresh cannot reach the server. */
	@Test
	public void storeOwnerKeepsTheRecordersWhenTheServerIsUnreachable() {
		WebEye units = storeUnitList();
		server.stop();
		units.btnRefresh(null);
		await("the error", () -> app.getString(R.string.kps_error).equals(toast()));
		UnitDbAdapter db = new UnitDbAdapter(app).open();
		Cursor stored = db.fetchAllNotes();
		assertEquals(1, stored.getCount());
		stored.close();
		db.close();
	}

	@Test
	public void refusedSilentSignInReturnsToEbellLogin() {
		WebEye units = storeUnitList();

		// no token left and the saved password changed on the server: the refresh signs in again and is refused
		while (shadowOf(app).getNextStartedActivity() != null) ; // the screens started so far
		EbellUtilCheck.RestAPI.token = "";
		server.account(OWNER).password = "Changed#1357";
		units.btnRefresh(null);
		next(EbellLogin.class);
	}
}
