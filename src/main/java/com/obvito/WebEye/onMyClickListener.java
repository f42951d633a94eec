/*
 * Click listener that also requires implementers to supply an OnRelease callback.
 */
package com.obvito.WebEye;

import android.view.View;

public interface onMyClickListener extends View.OnClickListener{
	public void OnRelease();
}
