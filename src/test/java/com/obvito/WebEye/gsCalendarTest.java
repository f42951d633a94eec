/*
 * Builds gsCalendarDlg on a bare Activity, with a plain Application, from a log of recorded days.
 * It checks that exactly the logged days of the current month are painted in calendar_record_day,
 * and that clicking a day dismisses the dialog and reports that day.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class gsCalendarTest {

	@Test
	public void marksExactlyTheLoggedDaysAndReportsTheClickedDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1. For year Y and MONTH 2 the key is Y*100+3.
		int thisMonth = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
		// as the recorder reports it: year * 100 + month, one bit per day from bit 0
		HashMap<Integer, Integer> monLog = new HashMap<Integer, Integer>();
		// Bits 0, 14 and 27 stand for days 1, 15 and 28.
		monLog.put(thisMonth, (1 << 0) | (1 << 14) | (1 << 27));
		// Adding 100 gives the same month a year later. Its day 10 must not show in the current
		// month's grid.
		monLog.put(thisMonth + 100, 1 << 9);	// the same month a year on

		gsCalendarDlg dlg = new gsCalendarDlg(activity, monLog, -1, -1);
		final int[] dismissed = new int[1];
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) { dismissed[0]++; }
		});

		int recordColor = activity.getResources().getColor(R.color.calendar_record_day);
		LinearLayout grid = (LinearLayout) dlg.findViewById(R.id.calendar_lLayout);
		List<String> marked = new ArrayList<String>();
		TextView day15 = null;
		// r starts at 1, skipping the grid's first child. Cells are read row by row, so the marked
		// days come out in day order.
		for (int r = 1; r < grid.getChildCount(); r++) {
			LinearLayout week = (LinearLayout) grid.getChildAt(r);
			for (int c = 0; c < week.getChildCount(); c++) {
				TextView cell = (TextView) week.getChildAt(c);
				// Each cell's background is a GradientDrawable, and a logged day is recognised by
				// its fill colour.
				if (((GradientDrawable) cell.getBackground()).getColor().getDefaultColor() == recordColor)
					marked.add(cell.getText().toString());
				if (cell.getText().toString().equals("15"))
					day15 = cell;
			}
		}
		assertEquals(Arrays.asList("1", "15", "28"), marked);

		// One click must dismiss the dialog once, set getSelect to 1 and leave the dialog's
		// calendar on the 15th of the current month.
		day15.performClick();
		assertEquals(1, dismissed[0]);
		assertEquals(1, dlg.getSelect());
		assertEquals(15, dlg.getCalendar().get(Calendar.DAY_OF_MONTH));
		assertEquals(now.get(Calendar.MONTH), dlg.getCalendar().get(Calendar.MONTH));
	}
}
