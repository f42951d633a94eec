/*
 * Both the press and each repeat run on the main looper's handler: ACTION_DOWN clicks once and
 * schedules the runnable after initialInterval, the runnable reschedules itself every
 * normalInterval, and ACTION_UP or ACTION_CANCEL removes it, so downView stays non-null only while
 * a press lasts.
 */
package com.obvito.WebEye;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Auto-repeat press handler for the PTZ buttons: onClick at once on a press, again after
 * initialInterval and then every normalInterval ms while held, and OnRelease on release or cancel.
 */
public class RepeatListener implements View.OnTouchListener {

	private Handler handler = new Handler(Looper.getMainLooper());
	private final int initialInterval;
	private final int normalInterval;
	private final onMyClickListener clickListener;
	private View downView;

	private Runnable handlerRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposting before the click keeps the pace at normalInterval until removeCallbacks
			// runs on release.
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(downView);
		}
	};

	public RepeatListener(int initialInterval, int normalInterval, onMyClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Drops a repeat still pending from an earlier press, so only one chain of posts
				// runs.
				handler.removeCallbacks(handlerRunnable);
				handler.postDelayed(handlerRunnable, initialInterval);
				downView = view;
				downView.setPressed(true);
				clickListener.onClick(view);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(handlerRunnable);
				if (downView != null)
					downView.setPressed(false);
				downView = null;
				clickListener.OnRelease();
				return true;
		}
		// Other actions, such as moves, return false and leave the repeat running.
		return false;
	}
}
