package com.obvito.WebEye;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: the id reported on a click, its title and an optional icon.
 */
public class ActionItem {
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}
}
