/*
 * Contract that LayerEventParser implements and passes as itself to LayerDDNS and LayerP2P,
 * covering stream handover, received-message dispatch, login and disconnect requests, and failure
 * and connection callbacks.
 */
package com.obvito.WebEye.bProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;

interface LayerService {

	void loginFailHandle(int errorcode);
	
	void displayErrorHandle(int errorcode);
	
	void doActionStopInterval();

	int WESPDiscovery();
	
	void processingReceiveMessage(LayerWespEnum.JWESP10Header resHeader, DataInputStream _DIs);

	void keepAliveTimer();
	
	void setCheckLogin(boolean isCheckLogin);

	void getOutputStream(DataOutputStream dos);

	void setOutputStream();
	
	int WESPLogin();
	
	void WESPDisconnect();
	
	void setIsConnect(boolean isConnected);

	void socketConnectCase();
	
}
