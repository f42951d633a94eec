/*
 * Embeds the ActSettings activity in a fragment via ActivityHostFragment.
 */
package com.obvito.WebEye;

import android.app.Activity;

public class ActSettingsFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ActSettings.class;
	}
}
