package com.obvito.WebEye;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvito.WebEye.FingerAuth.FingerAuthActivity;

/**
 * The home screen: a tab bar over the unit list (WebEye), the notification list (ActNotiList) and
 * the settings (ActSettings), each an activity embedded by its ActivityHostFragment.
 */
public class StartTabView extends Activity {
	/** The running tab host, null while none is created. */
	public static StartTabView startTabView = null;
	/** True when the tab host was opened from a notification (extra NOTI). */
	public static boolean chkNoti = false;

	private static final String[] TAB_FRAGMENTS = { WebEyeFragment.class.getName(), ActNotiListFragment.class.getName(),
			ActSettingsFragment.class.getName() };
	private static final int[] TAB_BUTTONS = { R.id.start_tab_unitlist, R.id.start_tab_notilist, R.id.start_tab_settings };

	private final Fragment[] tabs = new Fragment[TAB_FRAGMENTS.length];
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_tab_view);
		startTabView = this;
		chkNoti = getIntent().getBooleanExtra("NOTI", false);
		// From here on the PIN lock (when the passcode is on) guards the app's screens.
		((Controller) getApplication()).showAppLock();
		// With the fingerprint lock on (WEB/CCTV) FingerAuthActivity asks first; on success it opens
		// this screen again with CLEAR_TOP, which is not asked twice.
		if ((Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV"))
				&& SharedPreference.getBooleanSharedPreference(this, "FINGER_AUTH", false)
				&& (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			startActivity(new Intent(this, FingerAuthActivity.class).putExtra("ActivityFingerFlag", "StartTabView"));
		}

		// After a re-creation the fragment manager gives the tabs back, the shown one attached.
		FragmentManager fm = getFragmentManager();
		int shown = 0;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = fm.findFragmentByTag(TAB_FRAGMENTS[i]);
			if (tabs[i] == null) {
				tabs[i] = Fragment.instantiate(this, TAB_FRAGMENTS[i]);
			} else if (!tabs[i].isDetached()) {
				currentTab = shown = i;
			}
			final int index = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		if (savedInstanceState != null) {
			showTab(shown);
		}
	}

	/**
	 * At the first start each tab is shown in turn, the unit list last, so that all three tabs'
	 * activities exist from the start (the notification list takes the unit list's start message,
	 * the settings store their defaults) and the other two are kept detached. By now this host is
	 * started, so carrying out each tab's transaction at once creates its activity (in onCreate a
	 * tab detached again would get none).
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		for (int i = tabs.length - 1; savedInstanceState == null && i >= 0; i--) {
			showTab(i);
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Detaching the shown tab pauses and stops its embedded activity; attaching a tab again resumes
	 * the same activity with its window.
	 */
	private void showTab(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (currentTab >= 0 && currentTab != index) {
			ft.detach(tabs[currentTab]);
		}
		if (tabs[index].isDetached()) {
			ft.attach(tabs[index]);
		} else if (!tabs[index].isAdded()) {
			ft.add(R.id.start_tab_content, tabs[index], TAB_FRAGMENTS[index]);
		}
		ft.commit();
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			findViewById(TAB_BUTTONS[i]).setSelected(i == index);
		}
		currentTab = index;
	}

	/**
	 * The unit list and the settings start their screens through this host (getParent()), so the
	 * results come here and are handed on to the shown tab's activity. Add/edit results (request 1)
	 * go to WebEye's onActivityResult2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity hosted = ((ActivityHostFragment) tabs[currentTab]).getHostedActivity();
		if (hosted instanceof WebEye) {
			if (requestCode == 1) {
				((WebEye) hosted).onActivityResult2(requestCode, resultCode, data);
			} else {
				((WebEye) hosted).onActivityResult(requestCode, resultCode, data);
			}
		} else if (hosted instanceof ActSettings) {
			((ActSettings) hosted).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (startTabView == this) {
			startTabView = null;
		}
		super.onDestroy();
	}
}
