/*
 * Checks the fingerprint lock at app start under Robolectric. start() builds the splash, advances
 * the clock so the splash opens the tab host, keeps that host in the home field and returns
 * whatever fingerprint screen was started. prompt() drains every started intent and keeps the last
 * one aimed at FingerAuthActivity, so each call sees only the starts since the previous call.
 * tearDown destroys whichever tab host home holds last.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvito.WebEye.FingerAuth.FingerAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;

/** S3: with the fingerprint lock on, the app's start goes through the fingerprint prompt. */
@RunWith(RobolectricTestRunner.class)
public class FingerAuthTest {
	private Application app;
	private ActivityController<StartTabView> home;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		// The shadow's prompt state is static, so it is reset before each test.
		ShadowBiometricPrompt.reset();
	}

	@After
	public void tearDown() {
		if (home != null)
			home.pause().stop().destroy();
	}

	/** The launcher's splash and the tab host it opens. */
	private Intent start() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Advances the main looper's clock one second so the splash's delayed start of the tab
		// host runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent tabs = shadowOf(app).getNextStartedActivity();
		assertEquals(StartTabView.class.getName(), tabs.getComponent().getClassName());
		home = Robolectric.buildActivity(StartTabView.class, tabs).setup();
		return prompt();
	}

	/** The fingerprint screen among the screens started since the last look, or null. */
	private Intent prompt() {
		Intent ask = null;
		// Draining the whole queue matters: any intent left behind would be taken for a later
		// start.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (FingerAuthActivity.class.getName().equals(i.getComponent().getClassName()))
				ask = i;
		return ask;
	}

	@Test
	public void promptGatesTheAppUntilAFingerIsRecognised() {
		SharedPreference.putSharedPreference(app, "FINGER_AUTH", true);
		Intent ask = start();
		assertNotNull(ask);

		FingerAuthActivity lock = Robolectric.buildActivity(FingerAuthActivity.class, ask).setup().get();
		assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
		// The lock stays open while the prompt waits for a finger.
		assertFalse(lock.isFinishing());

		// A successful authentication, once the looper runs its callback, finishes the lock screen
		// and starts the tab host again.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isFinishing());
		Intent back = shadowOf(lock).getNextStartedActivity();
		assertEquals(StartTabView.class.getName(), back.getComponent().getClassName());
		// the tab host opened again by the prompt does not ask twice; the next start asks again
		home.pause().stop().destroy();
		home = Robolectric.buildActivity(StartTabView.class, back).setup();
		// The tab host reopened from the prompt's intent must not start another fingerprint
		// screen.
		assertNull(prompt());
		home.pause().stop().destroy();
		// A fresh start from the splash, with the same preference still on, asks again.
		assertNotNull(start());
	}

	@Test
	public void noPromptWhenTheLockIsOff() {
		// FINGER_AUTH is never set in this test, so no fingerprint screen appears.
		assertNull(start());
	}
}
