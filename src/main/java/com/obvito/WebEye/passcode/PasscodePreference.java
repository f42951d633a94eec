package com.obvito.WebEye.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import com.obvito.WebEye.SharedPreference;

/**
 * Binds the settings' passcode switch and change button to the PIN screens. The switch's own
 * listener (ActSettings) stores PASSCODE; turning it on asks for a new PIN, turning it off for the
 * PIN, and the change button for the old and a new PIN. Results come back with the request codes
 * ENABLE_PASSLOCK, DISABLE_PASSLOCK and CHANGE_PASSWORD.
 */
public class PasscodePreference {
	private final Context context;
	private Switch toggle;
	private ImageButton change;

	public PasscodePreference(Context context) {
		this.context = context;
	}

	public void setPreferenceButtons(Switch toggle, ImageButton change) {
		this.toggle = toggle;
		this.change = change;
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PasscodePreference.this.toggle.isChecked()) {
					start(PasscodeActivity.ENABLE_PASSLOCK);
				} else {
					// The lock stays on until the PIN is given.
					SharedPreference.putSharedPreference(PasscodePreference.this.context, "PASSCODE", 1);
					start(PasscodeActivity.DISABLE_PASSLOCK);
				}
			}
		});
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(PasscodeActivity.CHANGE_PASSWORD);
			}
		});
		refreshPreferenceState();
	}

	/** Shows the switch on and the change button enabled exactly while the lock is on. */
	public void refreshPreferenceState() {
		boolean locked = AppLockManager.isPasswordLocked(context);
		if (!locked) {
			SharedPreference.putSharedPreference(context, "PASSCODE", 0);
		}
		toggle.setChecked(locked);
		change.setEnabled(locked);
	}

	private void start(int type) {
		Intent intent = new Intent(context, PasscodeActivity.class);
		intent.putExtra(PasscodeActivity.EXTRA_TYPE, type);
		// An embedded settings screen starts through its host (StartTabView), which hands the
		// result back to it.
		Activity activity = (Activity) context;
		if (activity.getParent() != null) {
			activity = activity.getParent();
		}
		activity.startActivityForResult(intent, type);
	}
}
