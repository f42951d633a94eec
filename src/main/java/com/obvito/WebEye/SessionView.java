package com.obvito.WebEye;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The remote screen: the latest picture drawn at the zoom (1x to 3x, picture pixels to view
 * pixels), sized to it so that the ScrollView2D around it can pan. Touches are reported in the
 * picture's coordinates: a tap as a left button press and release, a one-finger drag as a left
 * press, moves and a release, a two-finger tap as a right press and release, and a two-finger
 * vertical drag as wheel steps. Pinches go to the scale detector.
 */
public class SessionView extends View {

	public interface SessionViewListener {
		void onSessionViewBeginTouch();
		void onSessionViewEndTouch();
		void onSessionViewLeftTouch(int x, int y, boolean down);
		void onSessionViewRightTouch(int x, int y, boolean down);
		void onSessionViewMove(int x, int y);
		void onSessionViewScroll(boolean down);
	}

	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 3.0f;
	private static final int SCROLL_STEP = 40;	// view pixels of a two-finger drag per wheel step

	private Bitmap surface;
	private float zoom = MIN_ZOOM;
	private int paddingWidth, paddingHeight;
	private final Rect invalidRegion = new Rect();
	private ScaleGestureDetector scaleGestureDetector;
	private SessionViewListener sessionViewListener;

	private final int touchSlop;
	private float downX, downY, lastScrollY;
	private boolean dragging, multiTouch, scaled, twoFingerMoved;

	public SessionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setScaleGestureDetector(ScaleGestureDetector detector) {
		scaleGestureDetector = detector;
	}

	public void setSessionViewListener(SessionViewListener listener) {
		sessionViewListener = listener;
	}

	/** A new picture: the view takes its size. */
	public void onSurfaceChange(Bitmap bitmap) {
		surface = bitmap;
		requestLayout();
	}

	public void addInvalidRegion(Rect region) {
		invalidRegion.union(region);
	}

	/** Redraws the regions added since the last call. */
	public void invalidateRegion() {
		if (invalidRegion.isEmpty())
			return;
		invalidate((int) (invalidRegion.left * zoom), (int) (invalidRegion.top * zoom),
				(int) Math.ceil(invalidRegion.right * zoom), (int) Math.ceil(invalidRegion.bottom * zoom));
		invalidRegion.setEmpty();
	}

	public void setZoom(float factor) {
		zoom = Math.max(MIN_ZOOM, Math.min(factor, MAX_ZOOM));
		requestLayout();
		invalidate();
	}

	public float getZoom() {
		return zoom;
	}

	/** Returns whether the view can zoom in further. */
	public boolean zoomIn(float step) {
		setZoom(zoom + step);
		return !isAtMaxZoom();
	}

	/** Returns whether the view can zoom out further. */
	public boolean zoomOut(float step) {
		setZoom(zoom - step);
		return !isAtMinZoom();
	}

	public boolean isAtMaxZoom() {
		return zoom >= MAX_ZOOM;
	}

	public boolean isAtMinZoom() {
		return zoom <= MIN_ZOOM;
	}

	/** Room right of and below the picture, so the touch pointer can reach its far edges. */
	public void setTouchPointerPadding(int width, int height) {
		paddingWidth = width;
		paddingHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		if (surface != null) {
			w = (int) (surface.getWidth() * zoom);
			h = (int) (surface.getHeight() * zoom);
		}
		setMeasuredDimension(w + paddingWidth, h + paddingHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (surface == null)
			return;
		canvas.save();
		canvas.scale(zoom, zoom);
		canvas.drawBitmap(surface, 0, 0, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleGestureDetector != null) {
			scaleGestureDetector.onTouchEvent(event);
			if (scaleGestureDetector.isInProgress())
				scaled = true;
		}
		int x = (int) (event.getX() / zoom);
		int y = (int) (event.getY() / zoom);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				sessionViewListener.onSessionViewBeginTouch();
				downX = event.getX();
				downY = event.getY();
				dragging = multiTouch = scaled = twoFingerMoved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (dragging) {
					sessionViewListener.onSessionViewLeftTouch(x, y, false);
					dragging = false;
				}
				multiTouch = true;
				lastScrollY = event.getY(1);
				break;
			case MotionEvent.ACTION_MOVE:
				if (multiTouch) {
					if (scaled || event.getPointerCount() < 2)
						break;
					float dy = event.getY(1) - lastScrollY;
					while (Math.abs(dy) >= SCROLL_STEP) {
						sessionViewListener.onSessionViewScroll(dy < 0);
						lastScrollY += dy < 0 ? -SCROLL_STEP : SCROLL_STEP;
						dy = event.getY(1) - lastScrollY;
						twoFingerMoved = true;
					}
				} else if (dragging) {
					sessionViewListener.onSessionViewMove(x, y);
				} else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
					dragging = true;
					sessionViewListener.onSessionViewLeftTouch((int) (downX / zoom), (int) (downY / zoom), true);
					sessionViewListener.onSessionViewMove(x, y);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (!scaled && !twoFingerMoved && event.getPointerCount() == 2) {
					int rx = (int) (event.getX(0) / zoom), ry = (int) (event.getY(0) / zoom);
					sessionViewListener.onSessionViewRightTouch(rx, ry, true);
					sessionViewListener.onSessionViewRightTouch(rx, ry, false);
					twoFingerMoved = true;	// one right click per two-finger tap
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					sessionViewListener.onSessionViewLeftTouch(x, y, false);
				} else if (!multiTouch) {
					sessionViewListener.onSessionViewLeftTouch(x, y, true);
					sessionViewListener.onSessionViewLeftTouch(x, y, false);
				}
				dragging = false;
				sessionViewListener.onSessionViewEndTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging)
					sessionViewListener.onSessionViewLeftTouch(x, y, false);
				dragging = false;
				sessionViewListener.onSessionViewEndTouch();
				break;
		}
		return true;
	}
}
