package com.obvito.WebEye.passcode;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;

/**
 * The PIN screen: asks for the PIN to unlock the app, or sets, turns off or changes it (the request
 * codes PasscodePreference starts it with). A PIN is four digits, taken as soon as they are typed.
 */
public class PasscodeActivity extends Activity {
	public static final String EXTRA_TYPE = "type";
	public static final int ENABLE_PASSLOCK = 10;
	public static final int DISABLE_PASSLOCK = 11;
	public static final int CHANGE_PASSWORD = 12;
	public static final int UNLOCK_PASSWORD = 13;

	private static final int PIN_LENGTH = 4;

	private int type;
	/** CHANGE_PASSWORD: the old PIN was right, a new one is asked for. */
	private boolean oldPinChecked = false;
	/** The new PIN typed once, waiting for its confirmation. */
	private String newPin = null;

	private TextView txtTitle;
	private TextView txtMessage;
	private EditText edtPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode);
		type = getIntent().getIntExtra(EXTRA_TYPE, UNLOCK_PASSWORD);
		txtTitle = (TextView) findViewById(R.id.passcode_title);
		txtMessage = (TextView) findViewById(R.id.passcode_message);
		edtPin = (EditText) findViewById(R.id.passcode_input);
		edtPin.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == PIN_LENGTH) {
					onPinEntered(s.toString());
				}
			}
		});
		txtTitle.setText(type == ENABLE_PASSLOCK ? R.string.passcode_enter_new : R.string.passcode_enter);
	}

	private void onPinEntered(String pin) {
		edtPin.setText("");
		txtMessage.setText("");
		if (type == ENABLE_PASSLOCK || oldPinChecked) {
			if (newPin == null) {
				newPin = pin;
				txtTitle.setText(R.string.passcode_confirm);
			} else if (newPin.equals(pin)) {
				AppLockManager.setPassword(this, pin);
				AppLockManager.getInstance().unlocked = true;
				setResult(RESULT_OK);
				finish();
			} else {
				newPin = null;
				txtTitle.setText(R.string.passcode_enter_new);
				txtMessage.setText(R.string.passcode_mismatch);
			}
		} else if (!AppLockManager.checkPassword(this, pin)) {
			txtMessage.setText(R.string.passcode_wrong);
		} else if (type == UNLOCK_PASSWORD) {
			AppLockManager.getInstance().unlocked = true;
			// WebEye goes on (e.g. to the last unit) once it sees the passcode passed.
			SharedPreference.putSharedPreference(this, "PASSCODE_FINISH", 1);
			finish();
		} else if (type == DISABLE_PASSLOCK) {
			AppLockManager.setPassword(this, "");
			setResult(RESULT_OK);
			finish();
		} else {
			oldPinChecked = true;
			txtTitle.setText(R.string.passcode_enter_new);
		}
	}

	@Override
	public void onBackPressed() {
		// The lock can't be passed by Back: the app goes to the background instead.
		if (type == UNLOCK_PASSWORD) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
}
