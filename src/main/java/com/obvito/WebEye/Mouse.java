package com.obvito.WebEye;

import android.content.Context;

/**
 * Mouse wheel steps of the remote session: 0x100 turns the wheel towards the user (scroll down),
 * 0x200 away from the user (scroll up).
 */
public class Mouse {
	public static int getScrollEvent(Context context, boolean down) {
		return down ? 0x100 : 0x200;
	}
}
