package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvito.WebEye.kpsmodule.KpsCloseService;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.rest.KpsServer;
import standin.rest.NoticeServer;

/** The KPS account jobs (§2.6, U5/U12-U14 for WG_KPS) from the app's start, against the KPS stand-in. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_KPS")
public class KpsTest {
	private Application app;
	private KpsServer kps;
	private NoticeServer notice;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		WebEye.arrUnitData.clear();
		notice = new NoticeServer(0);
		System.setProperty("webeye.notice.url", notice.url());
		kps = new KpsServer(0).account("kim", "pass1234!", "Kim", "010-1111-2222").account("lee", "admin5678!", "Lee", "010-3333-4444")
				.unit("SN0001", "00:11:22:33:44:01", closedPort(), "DVR-4", "admin", "1234")
				.unit("SN0002", "00:11:22:33:44:02", closedPort(), "DVR-8", "admin", "1234")
				.unit("SN0003", "00:11:22:33:44:03", closedPort(), "DVR-16", "admin", "1234")
				.own("kim", "SN0001", "Shop").own("kim", "SN0002", "Home");
		System.setProperty("webeye.kps.url", kps.url());
	}

	@After
	public void tearDown() {
		for (int i = started.size() - 1; i >= 0; i--)
			if (!started.get(i).get().isDestroyed())
				started.get(i).pause().stop().destroy();
		// a new process: the REST client and the login held in KpsUtilCheck go (its threads end)
		if (KpsUtilCheck.RestAPI.retrofitExService != null) {
			Retrofit r = ReflectionHelpers.getField(Proxy.getInvocationHandler(KpsUtilCheck.RestAPI.retrofitExService), "this$0");
			((OkHttpClient) r.callFactory()).dispatcher().executorService().shutdown();
			((OkHttpClient) r.callFactory()).connectionPool().evictAll();
		}
		KpsUtilCheck.RestAPI.retrofitExService = null;
		KpsUtilCheck.RestAPI.restApitClient = null;
		KpsUtilCheck.setToken(app, "", "", "", "");
		KpsUtilCheck.RestAPI.loginOkId = "";
		Utility.this_pkname = "";
		kps.stop();
		notice.stop();
		System.clearProperty("webeye.kps.url");
		System.clearProperty("webeye.notice.url");
	}

	private <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	/** The next screen the app started, which must be of the given class. */
	private static Intent next(Class<?> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The splash screen, then the login screen it opens after 700 ms. */
	private KpsLogin startApp() {
		launch(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		return launch(KpsLogin.class, next(KpsLogin.class));
	}

	private static void enter(KpsLogin login, String id, String pw) {
		((EditText) login.findViewById(R.id.edtKpsLoginId)).setText(id);
		((EditText) login.findViewById(R.id.edtKpsLoginPw)).setText(pw);
		login.findViewById(R.id.btnKpsLogin).performClick();
	}

	/** Signs in as kim and returns the unit list of the tab host the login opens. */
	private WebEye loggedIn() {
		KpsLogin login = startApp();
		enter(login, "kim", "pass1234!");
		await("the tab host", login::isFinishing);
		return unitList(launch(StartTabView.class, next(StartTabView.class)));
	}

	private static WebEye unitList(StartTabView tabs) {
		return (WebEye) ((ActivityHostFragment) tabs.getFragmentManager().findFragmentByTag(WebEyeFragment.class.getName())).getHostedActivity();
	}

	/** The names the unit list shows. */
	private static List<String> rows(WebEye unitList) {
		ListView list = (ListView) unitList.findViewById(R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return texts;
	}

	private static int closedPort() throws java.io.IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until cond holds (Retrofit's answers reach the app through it). */
	private static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** K1 and U14: a wrong password is refused; the right one opens the tabs with the account's units. */
	@Test
	public void loginRefusesAWrongPasswordAndOpensTheAccountsUnits() {
		KpsLogin login = startApp();
		enter(login, "kim", "wrong");
		await("the refusal", () -> "Failed to login".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		enter(login, "kim", "pass1234!");
		await("the tab host", login::isFinishing);
		WebEye list = unitList(launch(StartTabView.class, next(StartTabView.class)));
		assertEquals(Arrays.asList("Shop", "Home"), rows(list));
		assertTrue(kps.signedIn("kim"));
	}
}
