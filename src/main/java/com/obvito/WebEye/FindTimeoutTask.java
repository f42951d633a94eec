/*
 * Timer task that, when its Timer fires it on the Timer's thread, calls FindUnit(null) on its
 * AddUnit, if one was given.
 */
package com.obvito.WebEye;

import java.util.TimerTask;

public class FindTimeoutTask extends TimerTask {
	private AddUnit parentCtrl;

	FindTimeoutTask (AddUnit parent){
		this.parentCtrl = parent;
	}

	@Override
	public void run() {
		if (parentCtrl != null)
			parentCtrl.FindUnit(null);
	}

}
