package com.obvito.WebEye;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The unit list whose rows can be moved. A row's handle starts the drag with onTouchDownItem;
 * the list then takes the touch, draws the row under the finger, calls drag(from, to) each time
 * the finger passes onto another row and drop(start, end) on release.
 */
public class DragAndDropListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener mDragListener;
	private DropListener mDropListener;

	private boolean mDragging = false;
	private int mStartPosition;
	private int mDragPosition;
	private float mDragY;
	private float mGrabOffset;
	private Bitmap mDragBitmap;
	private Paint mDragPaint = new Paint();

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(0xB0);
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	/**
	 * Starts dragging the row at position; yInList is the touch's y in the list. The raw
	 * screen coordinates are not needed since the row is drawn by the list itself.
	 */
	public void onTouchDownItem(float yInList, float rawX, float rawY, int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) return;

		mDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mGrabOffset = yInList - row.getTop();
		mDragY = yInList;
		mStartPosition = position;
		mDragPosition = position;
		mDragging = true;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragging) return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) return super.onTouchEvent(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mDragY = ev.getY();
				int pos = pointToPosition((int) ev.getX(), (int) mDragY);
				if (pos != INVALID_POSITION && pos != mDragPosition) {
					if (mDragListener != null)
						mDragListener.drag(mDragPosition, pos);
					mDragPosition = pos;
				}
				// near the top or bottom edge the list scrolls on
				int edge = getHeight() / 6;
				if (mDragY < edge)
					smoothScrollBy(-edge / 4, 50);
				else if (mDragY > getHeight() - edge)
					smoothScrollBy(edge / 4, 50);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int end = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (end == INVALID_POSITION)
					end = mDragPosition;
				mDragging = false;
				mDragBitmap = null;
				invalidate();
				if (ev.getAction() == MotionEvent.ACTION_UP && mDropListener != null)
					mDropListener.drop(mStartPosition, end);
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mGrabOffset, mDragPaint);
	}
}
