package com.obvito.WebEye;

/**
 * Callbacks for login success or failure, PTZ sensor status and PTZ disconnects; loginOK is
 * overloaded on parameters and code.
 */
public interface JWebEyeInterface {
	
	public void loginOK(JWebEyeParm webeyeParm);
	
	public void loginFail(JWebEyeParm webeyeParm, int code);

	public void ptzSensorStatus(boolean[] applySensor, short[] sensorValue);
	
	public void ptzDisconnect(int channel);
	
	public void loginOK(int code);
	
}
