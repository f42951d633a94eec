package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.obvito.WebEye.kpsmodule.KpsAdminInfo;
import com.obvito.WebEye.kpsmodule.KpsCloseService;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.rest.KpsServer;

/** The KPS account jobs (§2.6; U5, U12-U14 for WG_KPS) from the app's start, against the KPS stand-in. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_KPS")
public class KpsTest extends UnitsAppTest {
	private KpsServer kps;

	@Before
	public void startKps() throws Exception {
		kps = new KpsServer(0).account("kim", "pass1234!", "Kim", "010-1111-2222").account("lee", "admin5678!", "Lee", "010-3333-4444")
				.unit("SN0001", "00:11:22:33:44:01", closedPort(), "DVR-4", "admin", "1234")
				.unit("SN0002", "00:11:22:33:44:02", closedPort(), "DVR-8", "admin", "1234")
				.unit("SN0003", "00:11:22:33:44:03", closedPort(), "DVR-16", "admin", "1234")
				.own("kim", "SN0001", "Shop").own("kim", "SN0002", "Home");
		System.setProperty("webeye.kps.url", kps.url());
	}

	@After
	public void stopKps() {
		// a new process: the REST client and the login KpsUtilCheck holds go (the client's threads end)
		if (KpsUtilCheck.RestAPI.retrofitExService != null) {
			Retrofit r = ReflectionHelpers.getField(Proxy.getInvocationHandler(KpsUtilCheck.RestAPI.retrofitExService), "this$0");
			((OkHttpClient) r.callFactory()).dispatcher().executorService().shutdown();
			((OkHttpClient) r.callFactory()).connectionPool().evictAll();
		}
		KpsUtilCheck.RestAPI.retrofitExService = null;
		KpsUtilCheck.RestAPI.restApitClient = null;
		KpsUtilCheck.setToken(context, "", "", "", "");
		KpsUtilCheck.RestAPI.loginOkId = "";
		Utility.this_pkname = "";
		kps.stop();
		System.clearProperty("webeye.kps.url");
	}

	/**
	 * The next screen the app starts (passing over the permission screen TedPermission opens), once
	 * it has: it must be of the given class.
	 */
	private static Intent next(Class<?> cls) {
		Intent[] got = new Intent[1];
		await(cls.getSimpleName(), () -> {
			do {
				got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			} while (got[0] != null && got[0].getComponent().getClassName().startsWith("com.gun0912"));
			return got[0] != null;
		});
		assertEquals(cls.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	/** The splash screen, then the login screen it opens after 700 ms. */
	private KpsLogin openLogin() {
		launch(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		return launch(KpsLogin.class, next(KpsLogin.class));
	}

	private static void enter(KpsLogin login, String id, String pw) {
		((EditText) login.findViewById(R.id.edtKpsLoginId)).setText(id);
		((EditText) login.findViewById(R.id.edtKpsLoginPw)).setText(pw);
		login.findViewById(R.id.btnKpsLogin).performClick();
	}

	/** The tab host the login screen opens once it is done. */
	private StartTabView tabsAfter(KpsLogin login) {
		await("the tab host", login::isFinishing);
		return launch(StartTabView.class, next(StartTabView.class));
	}

	/** Signed in as kim: the tab host. */
	private StartTabView loggedIn() {
		KpsLogin login = openLogin();
		enter(login, "kim", "pass1234!");
		return tabsAfter(login);
	}

	/** The settings tab, shown. */
	private static ActSettings settings(StartTabView tabs) {
		tabs.findViewById(R.id.start_tab_settings).performClick();
		idle();
		return (ActSettings) ((ActivityHostFragment) tabs.getFragmentManager().findFragmentByTag(ActSettingsFragment.class.getName()))
				.getHostedActivity();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * K1, U14: a wrong password is refused; the right one opens the tabs with the account's units from the server,
	 * laid out once (the vendor's notice is asked for once).
	 */
	@Test
	public void loginRefusesAWrongPasswordAndOpensTheAccountsUnits() {
		KpsLogin login = openLogin();
		enter(login, "kim", "wrong");
		await("the refusal", () -> "Failed to login".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		enter(login, "kim", "pass1234!");
		assertEquals(Arrays.asList("Shop", "Home"), rows(unitList(tabsAfter(login))));
		assertTrue(kps.signedIn("kim"));
		await("the notice's request", () -> notice.requests() > 0 && Thread.getAllStackTraces().values().stream()
				.noneMatch(s -> Arrays.toString(s).contains("WebEye.GET(")));
		assertEquals(1, notice.requests());
	}

	/** K1: with auto-login chosen the next start signs in by itself. */
	@Test
	public void autoLoginAtTheNextStart() {
		KpsLogin login = openLogin();
		((CheckBox) login.findViewById(R.id.chkKpsAutoLogin)).setChecked(true);
		enter(login, "kim", "pass1234!");
		tabsAfter(login);

		login = openLogin();
		assertEquals(Arrays.asList("Shop", "Home"), rows(unitList(tabsAfter(login))));
		assertEquals(2, kps.calls("POST users/signin"));
	}

	/** K1: an expired access token is renewed, a missing one signs in again with the stored login, a refused one opens the login. */
	@Test
	public void expiredTokenIsRefreshedAndAMissingOneSignsInAgain() {
		WebEye list = unitList(loggedIn());
		kps.own("kim", "SN0003", "Office");
		kps.advance(KpsServer.ACCESS_SECONDS + 1);
		list.findViewById(R.id.btn_refresh).performClick();
		await("the list after the token's refresh", () -> rows(list).equals(Arrays.asList("Shop", "Home", "Office")));
		assertEquals(1, kps.calls("POST tokens/refresh"));

		KpsUtilCheck.setToken(context, "", "", "", "");
		list.findViewById(R.id.btn_refresh).performClick();
		await("the list after signing in again", () -> kps.calls("GET users/{id}/devices") == 4);
		assertEquals(2, kps.calls("POST users/signin"));

		kps.account("kim", "changed99!", "Kim", "010-1111-2222");
		KpsUtilCheck.setToken(context, "", "", "", "");
		list.findViewById(R.id.btn_refresh).performClick();
		next(KpsLogin.class);
	}

	/** U13: a scanned "serial,mac" adds the unit to the account; a code of another form is refused. */
	@Test
	public void qrCodeAddsAUnit() {
		StartTabView tabs = loggedIn();
		WebEye list = unitList(tabs);
		list.findViewById(R.id.Button01).performClick();
		ShadowActivity.IntentForResult scan = nextForResult(tabs);
		assertEquals(0xC0DE, scan.requestCode);
		shadowOf(tabs).receiveResult(scan.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
				.putExtra(Intents.Scan.RESULT, "SN0003").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
		assertEquals("Error 400", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.Button01).performClick();
		scan = nextForResult(tabs);
		shadowOf(tabs).receiveResult(scan.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
				.putExtra(Intents.Scan.RESULT, "SN0003,00:11:22:33:44:03").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
		// a new unit has no name yet: the list shows its MAC
		await("the added unit", () -> rows(list).equals(Arrays.asList("Shop", "Home", "00:11:22:33:44:03")));
		assertEquals(Arrays.asList("SN0001", "SN0002", "SN0003"), Arrays.asList(kps.units("kim").keySet().toArray()));
		assertEquals(1, kps.calls("POST users/{id}/qrcode"));
	}

	/** U12: a row's edit button renames the unit on the server, then in the list. */
	@Test
	public void renameAUnit() {
		WebEye list = unitList(loggedIn());
		row(list, 1).findViewById(R.id.Btn_EditUnit).performClick();
		idle();
		AlertDialog d = dialog();
		((EditText) ((FrameLayout) shadowOf(d).getView()).getChildAt(0)).setText("Cabin");
		ok(d);
		await("the renamed unit", () -> rows(list).equals(Arrays.asList("Shop", "Cabin")));
		assertEquals("Cabin", kps.units("kim").get("SN0002"));
	}

	/** U5: in edit mode a row's delete mark, confirmed, removes the unit from the account. */
	@Test
	public void deleteAUnit() {
		WebEye list = unitList(loggedIn());
		list.findViewById(R.id.ccbtn_texts2).performClick();
		idle();
		row(list, 0).findViewById(R.id.item_delete).performClick();
		ok(dialog());
		await("the list without it", () -> rows(list).equals(Arrays.asList("Home")));
		assertEquals(Arrays.asList("SN0002"), Arrays.asList(kps.units("kim").keySet().toArray()));
	}

	/** K3: without an administrator the settings offer to register one; then its details are shown. */
	@Test
	public void registerAndShowTheAdministrator() {
		StartTabView tabs = loggedIn();
		ActSettings settings = settings(tabs);
		Dialog before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.btnAdmin).performClick();
		await("the offer to register one", () -> ShadowDialog.getLatestDialog() != before);
		ok(dialog());
		AlertDialog ask = dialog();
		((EditText) ((FrameLayout) shadowOf(ask).getView()).getChildAt(0)).setText("lee");
		ok(ask);
		KpsAdminInfo info = launch(KpsAdminInfo.class, next(KpsAdminInfo.class));
		assertEquals("lee", kps.admin("kim"));
		assertEquals("lee", ((TextView) info.findViewById(R.id.txtKpsAdminId)).getText().toString());
		assertEquals("Lee", ((TextView) info.findViewById(R.id.txtKpsAdminName)).getText().toString());
		assertEquals("010-3333-4444", ((TextView) info.findViewById(R.id.txtKpsAdminPhone)).getText().toString());
	}

	/** K2: logout ends the session on the server, forgets the login and returns to the login screen. */
	@Test
	public void logoutReturnsToTheLogin() {
		StartTabView tabs = loggedIn();
		ActSettings settings = settings(tabs);
		settings.findViewById(R.id.btnLogout).performClick();
		ok(dialog());
		KpsLogin login = launch(KpsLogin.class, next(KpsLogin.class));
		await("the sign-out", () -> !kps.signedIn("kim"));
		assertEquals("", ((EditText) login.findViewById(R.id.edtKpsLoginId)).getText().toString());
		assertEquals("", KpsUtilCheck.RestAPI.token);
	}

	/** K4: the start clears the app-close flag and starts the service that sets it when the task is removed. */
	@Test
	public void closeServiceFlagsTheTasksRemoval() {
		SharedPreference.putSharedPreference(context, "APP_CLOSE_FLAG", true);
		launch(SplashActivity.class, null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KpsCloseService.class.getName(), service.getComponent().getClassName());
		assertFalse(SharedPreference.getBooleanSharedPreference(context, "APP_CLOSE_FLAG", true));

		Robolectric.buildService(KpsCloseService.class, service).create().startCommand(0, 1).get().onTaskRemoved(null);
		assertTrue(SharedPreference.getBooleanSharedPreference(context, "APP_CLOSE_FLAG", false));
	}
}
