/*
 * Builds a DragAndDropListView of five rows in a bare Activity and starts a drag on row 1
 * directly. Synthetic touch events then move the drag halfway and on to row 3's centre, and lift
 * it there. The drop listener must report the start row 1 and the end row 3.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragAndDropListViewTest {

	@Test
	public void dropReportsStartAndEndPositions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragAndDropListView list = new DragAndDropListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "unit 0", "unit 1", "unit 2", "unit 3", "unit 4" }));
		activity.setContentView(list);
		// Idling the main looper lets layout run, so getChildAt returns rows with real tops and
		// bottoms.
		shadowOf(Looper.getMainLooper()).idle();

		// Starts at -1 so a listener that is never called fails the comparison with {1, 3}.
		final int[] dropped = { -1, -1 };
		list.setDropListener(new DragAndDropListView.DropListener() {
			public void drop(int from, int to) { dropped[0] = from; dropped[1] = to; }
		});

		float y1 = middle(list.getChildAt(1));
		float y3 = middle(list.getChildAt(3));
		// The drag is started by calling onTouchDownItem rather than by a touch-down event. The
		// same x of 300 is used for every event.
		list.onTouchDownItem(y1, 300, y1, 1);
		// An intermediate move halfway between the two rows precedes the move onto row 3.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, (y1 + y3) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, y3, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, y3, 0));

		assertArrayEquals(new int[] { 1, 3 }, dropped);
	}

	private static float middle(View row) {
		// The vertical centre of a row: top 48 and bottom 96 give 72.0.
		return (row.getTop() + row.getBottom()) / 2f;
	}
}
