package com.obvito.WebEye.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvito.WebEye.Controller;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	private static PasscodeActivity type(PasscodeActivity screen, String... pins) {
		for (String pin : pins) {
			((EditText) screen.findViewById(R.id.passcode_input)).setText(pin);
		}
		return screen;
	}

	@Test
	public void setPinIsAskedOnReturnAndWrongPinRefused() {
		ReflectionHelpers.setStaticField(AppLockManager.class, "instance", null);
		Controller app = (Controller) RuntimeEnvironment.getApplication();
		// The settings' passcode switch stores PASSCODE 1, then the PIN is set twice alike.
		SharedPreference.putSharedPreference(app, "PASSCODE", 1);
		Intent enable = new Intent(app, PasscodeActivity.class).putExtra(PasscodeActivity.EXTRA_TYPE, PasscodeActivity.ENABLE_PASSLOCK);
		assertTrue(type(Robolectric.buildActivity(PasscodeActivity.class, enable).setup().get(), "1234", "1234").isFinishing());
		assertTrue(AppLockManager.isPasswordLocked(app));

		app.showAppLock();
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		// just set: no lock while the app stays in the foreground
		assertNull(shadowOf(app).getNextStartedActivity());

		screen.pause().stop();
		screen.restart().resume();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());

		PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, lock).setup().get();
		type(unlock, "4321");
		assertFalse(unlock.isFinishing());
		assertEquals(app.getString(R.string.passcode_wrong), ((TextView) unlock.findViewById(R.id.passcode_message)).getText().toString());
		unlock.onBackPressed();
		assertFalse(unlock.isFinishing());

		type(unlock, "1234");
		assertTrue(unlock.isFinishing());
		assertEquals(1, SharedPreference.getIntSharedPreference(app, "PASSCODE_FINISH", 0));
	}
}
