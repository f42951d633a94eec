/*
 * Checks the app's PIN lock end to end under Robolectric. It sets a PIN by entering it twice, then
 * sends the home screen to the background and back, and expects the PIN screen to be started. That
 * screen must reject a wrong PIN and ignore Back, then accept the right PIN and store
 * PASSCODE_FINISH 1.
 */
package com.obvito.WebEye.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvito.WebEye.Controller;
import com.obvito.WebEye.R;
import com.obvito.WebEye.RoboHost;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartStandIns;
import com.obvito.WebEye.StartTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** S2: the PIN lock over the app. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	/**
	 * Each PIN is set into the input in turn with no submit, so the screen must react to the text
	 * change itself. That is how "1234", "1234" enters and confirms.
	 */
	private static PasscodeActivity type(PasscodeActivity screen, String... pins) {
		for (String pin : pins) {
			((EditText) screen.findViewById(R.id.passcode_input)).setText(pin);
		}
		return screen;
	}

	/** The PIN screen among the screens started since the last look, or null. */
	private static Intent lockScreen(Controller app) {
		Intent lock = null;
		// Drains every started intent and keeps the last one for PasscodeActivity. Later calls
		// therefore see only screens started after this one.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (PasscodeActivity.class.getName().equals(i.getComponent().getClassName()))
				lock = i;
		return lock;
	}

	@Test
	public void setPinIsAskedOnReturnAndWrongPinRefused() throws Exception {
		// Clears the AppLockManager singleton so lock state from an earlier test in the same
		// process does not carry over.
		ReflectionHelpers.setStaticField(AppLockManager.class, "instance", null); // one per process
		Controller app = (Controller) RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		// try-with-resources closes StartStandIns even when an assertion fails.
		try (StartStandIns standIns = new StartStandIns(app)) {
			ActivityController<StartTabView> home = Robolectric.buildActivity(StartTabView.class).setup();
			// The settings' passcode switch stores PASSCODE 1 and opens the PIN screen: the PIN twice alike.
			SharedPreference.putSharedPreference(app, "PASSCODE", 1);
			Intent enable = new Intent(app, PasscodeActivity.class).putExtra(PasscodeActivity.EXTRA_TYPE, PasscodeActivity.ENABLE_PASSLOCK);
			ActivityController<PasscodeActivity> set = Robolectric.buildActivity(PasscodeActivity.class, enable).setup();
			// Two equal entries finish the enable screen. Closing it must not start a lock.
			assertTrue(type(set.get(), "1234", "1234").isFinishing());
			set.pause().stop().destroy();
			assertNull(lockScreen(app));

			// the app leaves the screen and comes back
			home.pause().stop();
			home.restart().resume();
			Intent lock = lockScreen(app);
			assertNotNull(lock);

			PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, lock).setup().get();
			// A wrong PIN keeps the screen open and shows passcode_wrong, and Back does not close
			// it.
			type(unlock, "4321");
			assertFalse(unlock.isFinishing());
			assertEquals(app.getString(R.string.passcode_wrong), ((TextView) unlock.findViewById(R.id.passcode_message)).getText().toString());
			unlock.onBackPressed();
			assertFalse(unlock.isFinishing());

			// The right PIN finishes the lock and records PASSCODE_FINISH as 1.
			type(unlock, "1234");
			assertTrue(unlock.isFinishing());
			assertEquals(1, SharedPreference.getIntSharedPreference(app, "PASSCODE_FINISH", 0));
			home.pause().stop().destroy();
		}
	}
}
