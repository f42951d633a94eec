package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;
import com.obvito.WebEye.RoboHost;
import com.obvito.WebEye.SplashActivity;
import com.obvito.WebEye.Utility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.dvr.Recorder;
import standin.rest.EbellServer;

/**
 * The Ebell app (WG_EBELL branding) started the way Android does, with the Ebell server stand-in and
 * the store's recorder stand-in on loopback: store S1001 with recorder DVR-A1, its owner account
 * (auth 3004) and an installer's, and the steps the Ebell tests share.
 */
abstract class EbellAppTest {
	static final String OWNER = "owner", OWNER_PW = "Owner#2468", INSTALLER = "installer", INSTALLER_PW = "Install#2468";
	static final String STORE = "S1001", DVR = "DVR-A1";
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	protected Application app;
	protected EbellServer server;
	protected Recorder recorder;
	private String branding;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		branding = Utility.this_pkname;
		newProcess();
		recorder = new Recorder("--user", "admin", "--password", "1234", "--name", "Shop DVR", "--serial", "EB1001",
				"--lights", "1:Hall:Front,Back", "--sockets", "2:Counter:Fridge,Sign", "--sensors", "3:Freezer:-18.5:40").start();
		server = new EbellServer(0);
		System.setProperty("webeye.ebell.url", server.url());
		server.dvr(DVR, recorder, "admin", "1234");
		EbellServer.Store s = server.store(STORE);
		s.dvr[0] = DVR;
		s.name = "Corner Store";
		s.phone = "02-555-0100";
		s.address = "1 Main Street";
		s.owner = "Kim Owner";
		s.ownerPhone = "010-2000-3000";
		s.policePhone = "010-1120-1120";
		s.policeSms = true;
		s.installer = INSTALLER;
		long now = System.currentTimeMillis();
		s.events.add(new String[] { "Door bell", at(now) });
		s.events.add(new String[] { "Motion", at(now - 3 * 86400000L) });
		s.events.add(new String[] { "Door bell", at(now - 10 * 86400000L) });
		EbellServer.Account owner = server.account(OWNER, OWNER_PW, EbellServer.STORE_AUTH);
		owner.store = STORE;
		owner.name = "Kim Owner";
		owner.phone = "010-2000-3000";
		server.account(INSTALLER, INSTALLER_PW, "3001").phone = "010-4000-5000";
	}

	/** What a new process of the app starts with: the REST client and the login state are static. */
	private static void newProcess() {
		EbellUtilCheck.RestAPI.restApitClient = null;
		EbellUtilCheck.RestAPI.retrofitExService = null;
		EbellUtilCheck.RestAPI.token = EbellUtilCheck.RestAPI.tokenType = EbellUtilCheck.RestAPI.tokenTime = "";
		EbellUtilCheck.RestAPI.tokenRefresh = EbellUtilCheck.RestAPI.loginOkId = EbellUtilCheck.RestAPI.loginOkPw = "";
		EbellUtilCheck.RestAPI.loginOkCompany = EbellUtilCheck.RestAPI.loginOkIdAuth = "";
		EbellUtilCheck.RestAPI.loginOkIdVideoAuth = EbellUtilCheck.RestAPI.loginOkIdSuperCode = "";
		EbellUtilCheck.RestAPI.loginOkIdAdminAuth = "";
	}

	@After
	public void stopAll() {
		RoboHost.destroy(started);
		idle();
		server.stop();
		recorder.close();
		System.clearProperty("webeye.ebell.url");
		Utility.this_pkname = branding;
	}

	static String at(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return open(cls, intent).get();
	}

	/** Opens the screen like launch; its controller takes it through pause and resume. */
	protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c;
	}

	/** The screen the app starts next (waiting for the server's answer that leads there), opened. */
	protected <T extends Activity> T follow(Class<T> cls) {
		return launch(cls, next(cls));
	}

	/** The intent of the screen the app starts next, which must be cls. */
	protected Intent next(Class<? extends Activity> cls) {
		await("the start of " + cls.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The launcher's splash screen, then the login screen it opens after 700 ms. */
	protected EbellLogin startApp() {
		launch(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		return follow(EbellLogin.class);
	}

	protected static void logIn(EbellLogin login, String id, String pw) {
		type(login.findViewById(R.id.txtid), id);
		type(login.findViewById(R.id.txtpw), pw);
		click(login.findViewById(R.id.btnlogin));
	}

	/** Starts the app and signs in: the home menu. */
	protected EbellMain signIn(String id, String pw) {
		logIn(startApp(), id, pw);
		return follow(EbellMain.class);
	}

	/** Asks for the SMS code, then enters the one the server texted. */
	protected void verifyBySms(EbellSmsAuth sms) {
		int sent = server.sms().size();
		click(sms.findViewById(R.id.btnidconfirm));
		await("the SMS sent", () -> app.getString(R.string.kps_input_auth_msg).equals(toast()));
		type(sms.findViewById(R.id.txtvalidnum), server.sms().get(sent)[1]);
		click(sms.findViewById(R.id.btnok));
	}

	protected static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	protected static void click(View v) {
		assertNotNull(v);
		v.performClick();
		idle();
	}

	/** Confirms the alert dialog shown last. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
