/*
 * Extends JWebEyeInterface with one callback that takes a boolean flag.
 */
package com.obvito.WebEye;

public interface CustomViewActionInterface extends JWebEyeInterface {
	void viewPendingCount(boolean b);
}
