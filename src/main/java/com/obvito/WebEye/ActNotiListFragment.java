/*
 * Embeds the ActNotiList activity in a fragment via ActivityHostFragment.
 */
package com.obvito.WebEye;

import android.app.Activity;

public class ActNotiListFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ActNotiList.class;
	}
}
