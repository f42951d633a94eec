/*
 * A horizontal scroll view that saves its horizontal scroll offset and total scroll range in
 * public fields each time it draws.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class AiOverlayScroll extends HorizontalScrollView {

	/**
	 * Both fields stay 0 until the first draw, and hold the values from the latest onDraw rather
	 * than live values.
	 */
	public int offset = 0;
	public int scrollRange = 0;
	Context mContext;

	public AiOverlayScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AiOverlayScroll(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		offset = this.computeHorizontalScrollOffset();
		scrollRange = this.computeHorizontalScrollRange();
	}

}
