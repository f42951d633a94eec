package com.obvito.WebEye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuickActionTest {

	@Test
	public void itemClickReportsPositionAndActionIdThenCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button anchor = new Button(activity);
		activity.setContentView(anchor);

		final int[] reported = new int[2];
		QuickAction menu = new QuickAction(activity, 1);
		menu.addActionItem(new ActionItem(1, "CH 1", null));
		menu.addActionItem(new ActionItem(7, "CH 7", null));
		menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				reported[0] = pos;
				reported[1] = actionId;
			}
		});
		menu.show(anchor);
		assertTrue(menu.IsShow());

		LinearLayout tracks = (LinearLayout) ((ScrollView) menu.mWindow.getContentView()).getChildAt(0);
		tracks.getChildAt(1).performClick();

		assertArrayEquals(new int[] { 1, 7 }, reported);
		assertFalse(menu.IsShow());
	}
}
