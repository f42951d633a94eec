/*
 * The child is measured unbounded so it keeps its full size. scrollTo clamps every offset, from
 * code or from a drag, to how far the child overhangs the frame. onInterceptTouchEvent takes a
 * gesture from the child once it moves past the touch slop, and onTouchEvent then scrolls by each
 * finger step.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame that scrolls its one child both ways (the remote screen when zoomed beyond the window).
 * A drag pans it while scrolling is enabled; every scroll is reported to the listener.
 */
public class ScrollView2D extends FrameLayout {

	public interface ScrollView2DListener {
		void onScrollChanged(ScrollView2D scrollView, int x, int y, int oldX, int oldY);
	}

	private ScrollView2DListener scrollViewListener;
	private boolean scrollEnabled = true;
	private boolean dragging;
	private float lastX, lastY;
	private final int touchSlop;

	public ScrollView2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollViewListener(ScrollView2DListener listener) {
		scrollViewListener = listener;
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
		if (!enabled)
			dragging = false;
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// the child keeps its own size in both directions
		int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unbounded, unbounded);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// FrameLayout's measuring pass calls this variant, so it is routed to measureChild too;
		// margins and used space are ignored.
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		int maxX = 0, maxY = 0;
		if (child != null) {
			// How far the child overhangs the frame, 0 when it fits: a child 2000 px wide in a
			// 1080 px frame gives 920.
			maxX = Math.max(0, child.getWidth() - getWidth());
			maxY = Math.max(0, child.getHeight() - getHeight());
		}
		// Clamps both axes to 0..max, so a drag's scrollBy never shows space past the child; with
		// maxY 700, scrollTo(-50, 1200) lands at (0, 700).
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// lastX/lastY restart where the slop is passed, so the first scroll step leaves
				// out the slop distance.
				if (scrollEnabled && (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
					dragging = true;
					lastX = ev.getX();
					lastY = ev.getY();
				}
				break;
		}
		// Returning true here sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				// Consuming DOWN keeps the gesture coming here when no child takes it.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (scrollEnabled)
					scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
				// Updated even while scrolling is disabled, so enabling it mid-gesture causes no
				// jump.
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
