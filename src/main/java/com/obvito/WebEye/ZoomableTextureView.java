package com.obvito.WebEye;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

/**
 * TextureView of the single-channel video. Touches forwarded from its frame (onTouch) pinch-zoom
 * and pan the picture while mSupportsZoom is set; when not zoomed, a horizontal swipe reports 1
 * (left: next channels) or 2 (right: previous channels), and a tap reports 3 (restore window).
 */
public class ZoomableTextureView extends TextureView implements View.OnTouchListener {

	public interface SwipeCallback {
		public void onSwipe(int swipeType);
	}

	private static final float MAX_SCALE = 4f;
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	public boolean mSupportsZoom = true;
	public boolean bIsZoom = false;

	private SwipeCallback mSwipeCallback;
	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private int mode = MODE_NONE;
	private float startX, startY, lastX, lastY;
	private float distance, midX, midY;

	public ZoomableTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeCallback(SwipeCallback callback) {
		mSwipeCallback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// events come in the frame's coordinates; the matrix works in this view's
		float x = event.getX() - getLeft();
		float y = event.getY() - getTop();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				startX = lastX = x;
				startY = lastY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mSupportsZoom && event.getPointerCount() >= 2) {
					distance = spacing(event);
					midX = (event.getX(0) + event.getX(1)) / 2 - getLeft();
					midY = (event.getY(0) + event.getY(1)) / 2 - getTop();
					mode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
					float newDistance = spacing(event);
					// fingers closer than 50 px give no steady ratio
					if (newDistance > 50 && distance > 50) {
						float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * newDistance / distance));
						matrix.postScale(newScale / scale, newScale / scale, midX, midY);
						scale = newScale;
						fitMatrix();
					}
					distance = newDistance;
				} else if (mode == MODE_DRAG && mSupportsZoom && bIsZoom) {
					matrix.postTranslate(x - lastX, y - lastY);
					fitMatrix();
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = MODE_NONE;
				break;
			case MotionEvent.ACTION_UP:
				if (mode == MODE_DRAG)
					reportSwipe(x - startX, y - startY, event.getEventTime() - event.getDownTime());
				mode = MODE_NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				mode = MODE_NONE;
				break;
		}
		return true;
	}

	/**
	 * A press under 5 s moving less than 30 px is a tap. Not zoomed, a move over 120 px
	 * across, at over 200 px/s and drifting at most 250 px up or down, is a swipe.
	 */
	private void reportSwipe(float dx, float dy, long msec) {
		if (mSwipeCallback == null) return;
		if (msec < 5000 && Math.abs(dx) < 30 && Math.abs(dy) < 30) {
			mSwipeCallback.onSwipe(3);
			return;
		}
		if (bIsZoom || Math.abs(dy) > 250) return;
		float speed = dx * 1000 / Math.max(1, msec);
		if (-dx > 120 && Math.abs(speed) > 200)
			mSwipeCallback.onSwipe(1);
		else if (dx > 120 && Math.abs(speed) > 200)
			mSwipeCallback.onSwipe(2);
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Keeps the zoomed picture covering the whole view, then applies it.
	 */
	private void fitMatrix() {
		float[] values = new float[9];
		matrix.getValues(values);
		float minX = getWidth() * (1 - scale);
		float minY = getHeight() * (1 - scale);
		float tx = Math.min(0, Math.max(minX, values[Matrix.MTRANS_X]));
		float ty = Math.min(0, Math.max(minY, values[Matrix.MTRANS_Y]));
		matrix.postTranslate(tx - values[Matrix.MTRANS_X], ty - values[Matrix.MTRANS_Y]);
		bIsZoom = scale > 1f;
		setTransform(matrix);
	}
}
