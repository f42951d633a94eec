/*
 * Extends JWebEyeInterface with callbacks that show Bitmap frames with their size and timing,
 * report errors by message and channel, signal stream stop and transition and PTZ enabling, and
 * expose the implementer's Handler.
 */
package com.obvito.WebEye;

import android.graphics.Bitmap;
import android.os.Handler;

public interface MonitorInterface extends JWebEyeInterface{
	public void displayImage(Bitmap frame, boolean bEvent, int interval, boolean bSound, byte[] buff, long time, long rate, boolean isZoom, int width, int height);
	public void displayError(int messageID, int channelID);
	public void onServiceStop(JWebEyeParm pInfo);
	public void onCPmode();
	public void onFrameStart();
	public void setStreamTransition(JWebEyeParm pInfo);
	public void onPTZEnable(int bEnable, boolean bOnPlay);
	public Handler getHandler();
}
