package com.obvito.WebEye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup action menu: a PopupWindow listing ActionItems under an anchor. A click on an item
 * reports the item's position and id to the listener, then closes the menu.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	public PopupWindow mWindow;
	// Height limit in pixels for show; 0 or less lets the list take its own height.
	public int maxHeight = 0;

	private LayoutInflater mInflater;
	private View mRootView;
	private LinearLayout mTracks;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	/**
	 * orientation lays the items out as LinearLayout does: 0 in a row, 1 in a column.
	 */
	public QuickAction(Context context, int orientation) {
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.quickaction_popup, null);
		mTracks = (LinearLayout) mRootView.findViewById(R.id.quickaction_tracks);
		mTracks.setOrientation(orientation);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setBackgroundDrawable(null);
		mWindow.setTouchable(true);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);

		TextView item = (TextView) mInflater.inflate(R.layout.quickaction_item, mTracks, false);
		item.setText(action.title);
		item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);

		final int pos = actionItems.size() - 1;
		final int actionId = action.actionId;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				close();
			}
		});
		mTracks.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Shows the menu under the anchor, no taller than maxHeight when that is set.
	 */
	public void show(View anchor) {
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (maxHeight > 0) {
			mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			if (mRootView.getMeasuredHeight() > maxHeight)
				height = maxHeight;
		}
		mWindow.setHeight(height);
		mWindow.showAsDropDown(anchor);
	}

	public boolean IsShow() {
		return mWindow.isShowing();
	}

	public void close() {
		mWindow.dismiss();
	}
}
