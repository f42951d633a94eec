/*
 * Runs the app from the splash screen through login, SMS unlock, password change and logout, and
 * checks the outcome on screen, in shared preferences and in the server's account state. Each test
 * builds the accounts again in setUp, so flags such as locked or tempPassword start cleared.
 */
package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** E1 login, E2 home menu, E6 SMS unlock, E8 password change, E12 logout, E13 the app-close flag. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_EBELL")
public class EbellLoginTest extends EbellAppTest {
	/**
	 * The defaults read are the opposite of the expected value, so a missing key fails the
	 * assertion. Starting the app clears the close flag; the close service's onTaskRemoved sets
	 * it; the next start clears it again.
	 */
	@Test
	public void appStartShowsLoginAndTheCloseServiceMarksTheAppClosed() {
		startApp();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(EbellCloseService.class.getName(), service.getComponent().getClassName());
		assertFalse(SharedPreference.getBooleanSharedPreference(app, "APP_EBELL_CLOSE_FLAG", true));

		Robolectric.buildService(EbellCloseService.class, service).create().startCommand(0, 1).get().onTaskRemoved(new Intent());
		assertTrue(SharedPreference.getBooleanSharedPreference(app, "APP_EBELL_CLOSE_FLAG", false));
		startApp();
		assertFalse(SharedPreference.getBooleanSharedPreference(app, "APP_EBELL_CLOSE_FLAG", true));
	}

	@Test
	public void wrongPasswordIsRefused() {
		EbellLogin login = startApp();
		logIn(login, OWNER, "Wrong#1357");
		await("the refusal", () -> app.getString(R.string.kps_input_ap).equals(toast()));
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(server.signedIn(OWNER));
	}

	@Test
	public void rightPasswordOpensTheHomeMenuOfTheAccount() {
		EbellMain owner = signIn(OWNER, OWNER_PW);
		assertEquals(View.VISIBLE, owner.findViewById(R.id.layoutList).getVisibility());
		assertEquals(View.VISIBLE, owner.findViewById(R.id.layoutUser).getVisibility());
		assertEquals(View.GONE, owner.findViewById(R.id.layoutOpenServer).getVisibility());
		click(owner.findViewById(R.id.layoutEmergency));
		assertEquals("tel:112", shadowOf(app).getNextStartedActivity().getDataString());

		EbellMain installer = signIn(INSTALLER, INSTALLER_PW);
		assertEquals(View.GONE, installer.findViewById(R.id.layoutList).getVisibility());
		assertEquals(View.GONE, installer.findViewById(R.id.layoutUser).getVisibility());
		assertEquals(View.VISIBLE, installer.findViewById(R.id.layoutOpenServer).getVisibility());
	}

	@Test
	public void autoLoginSignsInAtTheNextStartWithTheSavedId() {
		EbellLogin login = startApp();
		click(login.findViewById(R.id.chklogin));
		logIn(login, OWNER, OWNER_PW);
		follow(EbellMain.class);

		EbellLogin again = startApp();
		assertEquals(OWNER, ((EditText) again.findViewById(R.id.txtid)).getText().toString());
		follow(EbellMain.class);
	}

	@Test
	public void storeAccountSignedInBeforeEntersWhenTheServerIsDown() {
		signIn(OWNER, OWNER_PW);
		server.stop();
		logIn(startApp(), OWNER, OWNER_PW);
		follow(EbellMain.class);
		assertEquals(app.getString(R.string.kps_error_server), toast());
	}

	@Test
	public void lockedAccountIsUnlockedByTheCodeTextedToItsPhone() {
		server.account(OWNER).locked = true;
		logIn(startApp(), OWNER, OWNER_PW);
		Intent sms = next(EbellSmsAuth.class);
		assertEquals("LOGIN", sms.getStringExtra("context"));

		verifyBySms(launch(EbellSmsAuth.class, sms));
		EbellLogin login = follow(EbellLogin.class);
		assertFalse(server.account(OWNER).locked);
		logIn(login, OWNER, OWNER_PW);
		follow(EbellMain.class);
	}

	@Test
	public void textedCodeIsTakenAfterTheUserReadItInTheMessagesApp() {
		server.account(OWNER).locked = true;
		logIn(startApp(), OWNER, OWNER_PW);
		// sent is read before the request, so get(sent) is the message for this request.
		ActivityController<EbellSmsAuth> sms = open(EbellSmsAuth.class, next(EbellSmsAuth.class));
		int sent = server.sms().size();
		click(sms.get().findViewById(R.id.btnidconfirm));
		await("the SMS sent", () -> app.getString(R.string.kps_input_auth_msg).equals(toast()));
		// Leaving and returning, as when reading the text elsewhere, must keep the pending code
		// valid.
		sms.pause().stop().restart().start().resume();
		idle();

		type(sms.get().findViewById(R.id.txtvalidnum), server.sms().get(sent)[1]);
		click(sms.get().findViewById(R.id.btnok));
		follow(EbellLogin.class);
		assertFalse(server.account(OWNER).locked);
	}

	@Test
	public void temporaryPasswordIsReplacedBeforeTheHomeMenu() {
		server.account(OWNER).tempPassword = true;
		logIn(startApp(), OWNER, OWNER_PW);
		EbellPasswordChange change = follow(EbellPasswordChange.class);
		type(change.findViewById(R.id.txtpw), "Fresh#3579");
		type(change.findViewById(R.id.txtpw2), "Fresh#3579");
		click(change.findViewById(R.id.btnok));

		EbellLogin login = follow(EbellLogin.class);
		assertEquals("Fresh#3579", server.account(OWNER).password);
		assertFalse(server.account(OWNER).tempPassword);
		logIn(login, OWNER, "Fresh#3579");
		follow(EbellMain.class);
	}

	@Test
	public void logoutSignsOutAndReturnsToLogin() {
		EbellMain main = signIn(OWNER, OWNER_PW);
		assertTrue(server.signedIn(OWNER));
		click(main.findViewById(R.id.btn_logout));
		confirm();
		Intent login = next(EbellLogin.class);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(main.isFinishing());
		await("the sign-out", () -> !server.signedIn(OWNER));
		assertFalse(SharedPreference.getBooleanSharedPreference(app, "EBELL_AUTO_LOGIN", true));
	}
}
