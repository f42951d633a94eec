package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StartTabView;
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
		WebEye.arrUnitData.clear(); // static: a new process starts with an empty list
		click(signIn(OWNER, OWNER_PW).findViewById(R.id.layoutVideo));
		StartTabView tabs = follow(StartTabView.class);
		WebEye units = (WebEye) ((WebEyeFragment) tabs.getFragmentManager()
				.findFragmentByTag("com.obvito.WebEye.WebEyeFragment")).getHostedActivity();
		ListView list = units.findViewById(R.id.list);
		await("the store's recorders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.text);
		assertEquals("Shop DVR", row.getText().toString());
		assertEquals(recorder.port(), WebEye.arrUnitData.get(0).num_port);
	}

	@Test
	public void refusedSilentSignInReturnsToEbellLogin() {
		WebEye.arrUnitData.clear();
		click(signIn(OWNER, OWNER_PW).findViewById(R.id.layoutVideo));
		StartTabView tabs = follow(StartTabView.class);
		WebEye units = (WebEye) ((WebEyeFragment) tabs.getFragmentManager()
				.findFragmentByTag("com.obvito.WebEye.WebEyeFragment")).getHostedActivity();
		ListView list = units.findViewById(R.id.list);
		await("the store's recorders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// no token left and the saved password changed on the server: the refresh signs in again and is refused
		while (shadowOf(app).getNextStartedActivity() != null) ; // the screens started so far
		EbellUtilCheck.RestAPI.token = "";
		server.account(OWNER).password = "Changed#1357";
		units.btnRefresh(null);
		next(EbellLogin.class);
	}
}
