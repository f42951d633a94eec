package com.obvito.WebEye;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * On-screen mouse pointer over the remote screen. Its picture is split in a 3x3 grid; its top-left
 * corner is the hot spot. Dragging the pointer moves it (reported with the hot spot's position);
 * dragging its right-middle cell turns the wheel. A tap acts by cell: top-right right click,
 * centre reset of scroll and zoom, bottom row keyboard / extended keyboard / close, any other cell
 * a left click. Touches outside the pointer pass to the views below.
 */
public class TouchPointerView extends ImageView {

	public interface TouchPointerListener {
		void onTouchPointerToggleKeyboard();
		void onTouchPointerToggleExtKeyboard();
		void onTouchPointerClose();
		void onTouchPointerLeftClick(int x, int y, boolean down);
		void onTouchPointerRightClick(int x, int y, boolean down);
		void onTouchPointerMove(int x, int y);
		void onTouchPointerScroll(boolean down);
		void onTouchPointerResetScrollZoom();
	}

	private static final int AREA_RIGHT_CLICK = 2, AREA_RESET = 4, AREA_SCROLL = 5;
	private static final int AREA_KEYBOARD = 6, AREA_EXT_KEYBOARD = 7, AREA_CLOSE = 8;
	private static final int SCROLL_STEP = 20;

	private TouchPointerListener listener;
	private final Matrix translation = new Matrix();
	private final float[] position = new float[2];
	private final int touchSlop;
	private int area = -1;
	private boolean moved;
	private float lastX, lastY, scrollY;

	public TouchPointerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(translation);
	}

	public void setTouchPointerListener(TouchPointerListener l) {
		listener = l;
	}

	/** The pointer's top-left corner (its hot spot) in this view. */
	public float[] getPointerPosition() {
		return new float[] { position[0], position[1] };
	}

	public int getPointerWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
	}

	public int getPointerHeight() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
	}

	private void movePointer(float dx, float dy) {
		// a part of the pointer stays on screen; past the left/top edge its position goes negative
		position[0] = Math.max(1 - getPointerWidth(), Math.min(position[0] + dx, getWidth() - 1));
		position[1] = Math.max(1 - getPointerHeight(), Math.min(position[1] + dy, getHeight() - 1));
		translation.setTranslate(position[0], position[1]);
		setImageMatrix(translation);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		int hx = (int) position[0], hy = (int) position[1];
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				float px = x - position[0], py = y - position[1];
				int w = getPointerWidth(), h = getPointerHeight();
				if (px < 0 || py < 0 || px >= w || py >= h)
					return false;
				area = (int) (py * 3 / h) * 3 + (int) (px * 3 / w);
				moved = false;
				lastX = x;
				lastY = scrollY = y;
				return true;
			}
			case MotionEvent.ACTION_MOVE:
				if (area < 0)
					return false;
				if (!moved && Math.abs(x - lastX) <= touchSlop && Math.abs(y - lastY) <= touchSlop)
					return true;
				moved = true;
				if (area == AREA_SCROLL) {
					while (Math.abs(y - scrollY) >= SCROLL_STEP) {
						listener.onTouchPointerScroll(y > scrollY);
						scrollY += y > scrollY ? SCROLL_STEP : -SCROLL_STEP;
					}
				} else {
					movePointer(x - lastX, y - lastY);
					listener.onTouchPointerMove((int) position[0], (int) position[1]);
				}
				lastX = x;
				lastY = y;
				return true;
			case MotionEvent.ACTION_UP:
				if (area < 0)
					return false;
				if (!moved) {
					switch (area) {
						case AREA_RIGHT_CLICK:
							listener.onTouchPointerRightClick(hx, hy, true);
							listener.onTouchPointerRightClick(hx, hy, false);
							break;
						case AREA_RESET:
							listener.onTouchPointerResetScrollZoom();
							break;
						case AREA_SCROLL:
							break;
						case AREA_KEYBOARD:
							listener.onTouchPointerToggleKeyboard();
							break;
						case AREA_EXT_KEYBOARD:
							listener.onTouchPointerToggleExtKeyboard();
							break;
						case AREA_CLOSE:
							listener.onTouchPointerClose();
							break;
						default:
							listener.onTouchPointerLeftClick(hx, hy, true);
							listener.onTouchPointerLeftClick(hx, hy, false);
							break;
					}
				}
				area = -1;
				return true;
			case MotionEvent.ACTION_CANCEL:
				area = -1;
				return true;
		}
		return area >= 0;
	}
}
