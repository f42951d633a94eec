/*
 * Bridges a native peer-to-peer/relay connection library into the camera protocol layer: Java
 * calls the native CPlatform* methods to register, connect to a camera ID, send commands and stop
 * calls, and the JPush* and JRecvAlert methods are the entry points for status and data events. A
 * connection is ready when two flags are both set: isSVRConnected (message id 8) and
 * isDVRConnected (a P2P or relay mode string). Whichever arrives second calls ConnectionCallback,
 * which routes by curStatus either to a discovery request or to the LayerService registered for
 * the zone's connection number. Message payloads are reassembled from base64 fragments and wrapped
 * in the shared inStream, then MessageCallback hands them to discovery parsing or to the
 * LayerService matching the header's connection number. The shared instance comes from
 * getInstance, and Initialize must run before connecting because it configures and starts the
 * native platform.
 */
package com.obvito.WebEye.bProtocol;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyBase64;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.unitData;
import com.obvito.WebEye.bProtocol.LayerWespEnum.Zone;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Mutable state lives in instance fields shared by Java callers and the event entry points;
 * locking happens only in getInstance, in ConnectionCallback's negative-callid path and in
 * ProcessMessageCallback.
 */
public class LayerP2P extends Thread {
	private String TAG = "LayerP2P";

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly built
	 * instance.
	 */
	private static volatile LayerP2P wespProtocol = null;

	protected static int timeout = 180;

	static {
		// Loads the native library when the class is first used, so the native methods below can
		// resolve before any instance calls them.
		System.loadLibrary("ntil-android-c2c-b");
	}

	public boolean isChannelPicker = false;

	private Surface mSurface = null;

	/**
	 * Reader over the most recently received payload; each video callback replaces it and the
	 * header and body parsers consume it.
	 */
	public DataInputStream inStream;

	public ByteArrayInputStream baiStream;

	public boolean isInitialize = false;

	private int p2p_connect_id = -1;// p2p connect id

	/**
	 * Category value written into outgoing discovery headers; startDiscovery sets it to 3.
	 */
	private int curCategory = 1;

	private String server_url = "relay.vendor.example";

	/**
	 * Appended to webeyeParm.address to build the camera ID passed to Connect.
	 */
	private String uid_append = "@relay.vendor.example";
	private String uid_id = "p2pclient";
	private String uid_password = "<P2P_PASSWORD>";

	private String dvr_account_id = "p2pclient";
	private String dvr_account_password = "<P2P_PASSWORD>";

	public long lastfromtime = -1, lasttotime = -1;

	/**
	 * Call id returned by Connect, or -1 when no call is active; startDiscovery stops a
	 * non-negative one before dialing again.
	 */
	public int connectionIndex = -1;
	public int curDiscoveryItemIndex = -1;
	/**
	 * Set from the status of message id 8 (1 or 2), reset to -1 when discovery starts, and copied
	 * onto curData with discovery results.
	 */
	public int connectStatus = -1;
	/**
	 * Last call id, or the negated id of a terminating message, so id 9 leaves -9 here.
	 */
	public int curLine = -1;
	public short timezone = 540;
	protected long AddedFunction = 0;
	protected long AddedFunction2 = 0;
	public int isResolutionMap = 0;
	public int isPlaybackSecondStream = 0;
	public int isPTZSupported = 0;
	public int isServiceChannel = 0;
	public int isRemoteDVR = 0;
	public int isSupportSecondStreamPlayMethod2 = 0;
	private boolean isSupportJpegMultiChannel = false;
	protected boolean isConnected = false;
	protected boolean isTerminate = true;
	protected boolean isNetError = false;
	public boolean isSVRConnected = false;
	public boolean isDVRConnected = false;

	/**
	 * Selects how ConnectionCallback and MessageCallback route events; NOTWORKING makes
	 * MessageCallback drop incoming data.
	 */
	public LayerWespEnum.Zone curStatus = LayerWespEnum.Zone.NOTWORKING;

	/**
	 * In the CONTROL zone, values 16, 17 and 18 look up the LayerService under connection number 1
	 * and disconnect with connNum 1.
	 */
	public int currControlCommand = 0;

	public LayerService layerService;

	public Context context;

	/**
	 * Maps the connection number carried in reply headers to the LayerService that handles that
	 * connection.
	 */
	public HashMap<Integer, LayerService> parserConnHash;

	public unitData curData;

	public byte DSTEnable;

	public JWebEyeParm webeyeParm;

	byte[] callback_string;
	byte[] callback_string1;
	/**
	 * Accumulates base64 fragments (format -2) until the final fragment (format -1) arrives, then
	 * is emptied after decoding.
	 */
	String callback_string_temp = "";
	
	short [] magic = {(short) 255,(short) 255,(short) 255,(short) 255};
	/**
	 * Reused buffer for discovery bodies; a bodySize above 336 makes readFully throw
	 * IndexOutOfBoundsException, which parserDiscoverMsg catches.
	 */
	byte[] msgBody = new byte[336];
	// command number
	private int cmdNumber = 0;

	long curTime;
	
	/**
	 * context is left null here; it must be assigned before ConnectionCallback runs, since that
	 * method calls context.getSystemService.
	 */
	public LayerP2P() {
		curData = new unitData();
		webeyeParm = new JWebEyeParm();
		parserConnHash = new HashMap<Integer, LayerService>();
		parserConnHash.clear();
		
	}

	/**
	 * Double-checked locking: the unlocked check avoids taking the class lock once the instance
	 * exists.
	 */
	public static LayerP2P getInstance() {
		if (wespProtocol == null) {
			synchronized (LayerP2P.class) {
				if (wespProtocol == null)
					wespProtocol = new LayerP2P();
			}
		}
		return wespProtocol;
	}

	/**
	 * Registers or replaces the handler for a connection number; any exception is only printed.
	 */
	public void addPairObject(int connectionNumber, LayerService layerService) {
		try {
			Log.d(TAG, ">>>>>>>>>>> P2P LayerP2P addPairObject connectionNumber = "
					+ connectionNumber + " curStatus " + curStatus);
			
			if (parserConnHash == null) {
				parserConnHash = new HashMap<Integer, LayerService>();
			}
			parserConnHash.put(connectionNumber, layerService);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deletePairObject(int connectionNumber) {
		try {
			Log.d(TAG, ">>>>>>>>>>> P2P LayerP2P deletePairObject connectionNumber = "
					+ connectionNumber + " curStatus " + curStatus);
			
			parserConnHash.remove(connectionNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the connection registry; the zone branches after it take no action.
	 */
	public void clearPairObject() {
		
		parserConnHash.clear();
		if( curStatus == Zone.PLAYBACK ){
			
		}
		else if( curStatus == Zone.LIVE ){
	
		}
	}

	/**
	 * Order matters: the registry is cleared, the account and server settings go to the native
	 * side, the platform is started, and only then is the maximum command size read into
	 * maxCmdSize.
	 */
	public void Initialize() {

		clearPairObject();

		CPlatformCallOut2(dvr_account_id, dvr_account_password, " ", server_url, uid_id, uid_password);
		CPlatformInitial();
		maxCmdSize = CPlatformMaxCommandSize();

	}

	/**
	 * Resets connection flags and registry, then stops the current call with terminate set so
	 * Disconnect also resets zone and indexes.
	 */
	public void Deinitialize(String stack){
		Log.d(TAG, ">>>>>>>>>>> P2P Deinitialize = " + curLine + " stack " + stack);
		isConnected = false;
		curLine = -1;
		isSVRConnected = false;
		isDVRConnected = false;
		clearPairObject();
		Disconnect(connectionIndex, true, 0, 5);

	}

	public native int CPlatformInitial();
	public native int CPlatformCallOut(String webeyeAccount, String webeyeWord, String ClientID, String server, String uid_id, String uid_password);
	public native int CPlatformCallOut2(String webeyeAccount, String webeyeWord, String ClientID, String server, String uid_id, String uid_password);
	public native int CPlatformConnect();
	public native int CPlatformConnectwithCamID(String CamID);
	public native int CPlatformCallStop(int callid);
	public native int CPlatformRelease();
	public native int CPlatformSendAudio(int callid, byte[] capData, int bytesReaded, int sample_rate, int channels, int format);
	public native int CPlatformSendCommandRtp2(int callid, String rtp_head, String cmd_msg, boolean gzip_flag);
	public native int CPlatformSendProtocolCommand(String camid, String command, String message, String datetime);
	public native int CPlatformMaxLine();
	public native int CPlatformMaxCommandSize();
	public native int CPlatformGetRegistrationUID();
	public native int CPlatformGetRegistrationPassword();

	/**
	 * Returns the native call id unchanged; startDiscovery stores it as connectionIndex and
	 * curLine.
	 */
	public int Connect(String CamID,String str) {
		Log.d(TAG, ">>>>>>>>>>> P2P Connect = " + curLine + " str " + str);
		return CPlatformConnectwithCamID(CamID);
	}

	/**
	 * curTime is always cleared, but the state reset and native stop happen only when isTerminate
	 * is true; connNum and cmd are only logged.
	 */
	public void Disconnect(int callid, boolean isTerminate, int connNum, int cmd) {
		Log.d(TAG, ">>>>>>>>>>> P2P Disconnect = " + callid + " bTerminate "
				+ isTerminate + " connectionNumber " + connNum + " flag " + cmd);
		
		curTime = 0;
		if (isTerminate) {
			isConnected = false;
			curDiscoveryItemIndex = -1;
			connectionIndex = -1;
			curStatus = Zone.NOTWORKING;
			CPlatformCallStop(callid);
		}

	}

	/**
	 * Prefixes the command with rtp_layer plus the current sequence number in big-endian hex, then
	 * sends through the native call and returns its result.
	 */
	public int CPlatformSendCommandRtp(int callid, String rtp_layer,
			String cmd_layer, boolean gzip_flag) {
		
		int result = 0;
		
		byte[] le = new byte[4];
		
		le[0] = (byte) (cmdNumber>>24 & 0xff);
		le[1] = (byte) (cmdNumber>>16 & 0xff);
		le[2] = (byte) (cmdNumber>>8 & 0xff);
		le[3] = (byte) ((cmdNumber) & 0xff);	        
		
		// For example, cmdNumber 300 gives bytes 00 00 01 2c, so with rtp_layer "wesp." the header
		// becomes "wesp.0000012c".
		String cmd2 = rtp_layer + new String(String.format("%02x%02x%02x%02x", le[0], le[1], le[2], le[3]));
		
		// Incremented before the send, so a failed send still consumes a number.
		cmdNumber++;

		Log.e(TAG, ">>>>>>>>>>> P2P writeHeader line end = " + callid 
        		+ " cmd2 = " + cmd2
        		+ " cmdMsg = " + cmd_layer
        		+ " resend = " + gzip_flag); 
		// If the native send throws, the exception is logged and result stays 0.
		try {
			
			result = CPlatformSendCommandRtp2(callid, cmd2, cmd_layer,
					gzip_flag);
			
		} catch (Exception e) {
			 Log.e(TAG, ">>>>>>>>>>> P2P writeHeader line Exception = " 
						+ " cmd2 = " + cmd2
						+ " cmdMsg = " + cmd_layer
						+ " resend = " + gzip_flag); 
		}
		
		return result;
		
	}

	public int maxCmdSize = 0;

	/**
	 * Replaces the unit record that discovery fills and the parameters it reads the address and
	 * connection numbers from.
	 */
	public void addDiscoveryItem(unitData data,JWebEyeParm webeyeParm) {
		this.curData = data;
		this.webeyeParm = webeyeParm;
	}

	/**
	 * Stops any active call, switches to the given zone, clears both handshake flags and dials the
	 * camera; the result arrives later through JPushMessage and JPushFFMPEGVideo.
	 */
	public void startDiscovery(int index, LayerWespEnum.Zone status, String debugMessage) {
		if (connectionIndex >= 0) {
			Disconnect(connectionIndex, true, 0, 5);
			Log.d(TAG, ">>>>>>>>>>> P2P Disconnect startDiscovery= " + debugMessage);
		}
			
			
		curDiscoveryItemIndex = -1;
		connectionIndex = -1;
		
		curCategory = 3;
		
		curStatus = status;
		isSVRConnected = false;
		isDVRConnected = false;
		curDiscoveryItemIndex = index;
		connectStatus = -1;
		// Camera ID is the configured address plus uid_append; the returned call id becomes both
		// connectionIndex and curLine.
		connectionIndex = Connect(webeyeParm.address + uid_append,"discover");
		curLine = connectionIndex;
		Log.d(TAG, ">>>>>>>>>>> P2P startDiscovery= " + debugMessage);
	}

	/**
	 * Stops the given call and resets indexes while keeping the zone the caller passes, so the
	 * next connection attempt runs in that zone.
	 */
	public void reNTILStartConnection(int callid, LayerWespEnum.Zone status) {
		try {

			if (status == Zone.CONTROL) {
				if (currControlCommand == 16
						|| currControlCommand == 17
						|| currControlCommand == 18) {
									
					Disconnect(callid, true, 1, 8);
				} else {
					
					Disconnect(callid, true, 0, 8);
				}
				Log.d(TAG, ">>>>>>>>>>> P2P Disconnect Control = ");
			} else {
				Disconnect(callid, true, 0, 8);
				Log.d(TAG, ">>>>>>>>>>> P2P Disconnect not Control = ");
			}

			curDiscoveryItemIndex = -1;
			connectionIndex = -1;
			curStatus = status;
		} catch (Exception e) {
			Log.d(TAG, ">>>>>>>>>>> P2P reNTILStartConnection Exception = " + e);
		}
	}

	/**
	 * Builds a 24-byte discovery request: writeHeader fills the first 16 bytes and four shorts
	 * form the 8-byte body copied after them; the packet is base64-url encoded and sent on the
	 * given line.
	 */
	public void WESPDiscovery(int line) {
		byte[] curSendLayer = new byte[24];

		LayerWespEnum.writeHeader(curSendLayer, 0,
				32, 8,
                curCategory, webeyeParm.channelNum,
				webeyeParm.discover_connectionNumber);
		byte[] sendLayer = new byte[8];
		int[] readIndex = { 0 };
		
		Utility.insertBuf_short(sendLayer, readIndex, (short) 0x00FF);
		Utility.insertBuf_short(sendLayer, readIndex, (short) 4);
		Utility.insertBuf_short(sendLayer, readIndex, (short) 0x00FF);
		Utility.insertBuf_short(sendLayer, readIndex, (short) 0xFF);
		// body follows the 16-byte header
		for (int i = 16, j = 0; i < 16 + 8; i++) {
			curSendLayer[i] = sendLayer[j++];
		}

		// Base64-url encoding keeps the binary packet inside the string-based native send call.
		String cmd = MyBase64.encode_url(curSendLayer);
		Log.d(TAG, ">>>>>>>>>>> P2P Discovery request : " + cmd
				+ " curCategory " + curCategory
				+ " discover_connectionNumber "
				+ webeyeParm.discover_connectionNumber);
		CPlatformSendCommandRtp(line, single_command, cmd, true);
	
	}

	/**
	 * Runs once both handshake flags are set or on a failure code. It first checks that a channel
	 * picker screen is on top and tears the connection down otherwise. A negative callid restarts
	 * discovery, while a non-negative one either sends a discovery request or starts login on the
	 * zone's LayerService.
	 */
	private void ConnectionCallback(int callid) {

		Log.d(TAG, ">>>>>>>>>>> P2P  ConnectionCallback curStatus : " + curStatus);

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The short class name starts with a dot for activities in the app package, so
		// substring(1) turns ".bProtocolUI.ChannelPickerB" into "bProtocolUI.ChannelPickerB" for
		// the comparisons below.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		String TopActivity = taskList.get(0).topActivity.getShortClassName()
				.substring(1);

		if (TopActivity == null || !(TopActivity.equals("bProtocolUI.ChannelPickerB")
				|| TopActivity.equals("bProtocolUI.ChannelPickerB_Single")
				|| TopActivity.equals("bProtocolUI.ChannelPickerB_Playback")
				|| TopActivity.equals("bProtocolUI.ChannelPickerB_Playback_Single"))) {
			Deinitialize("ConnectionCallback2");
			return;
		}
		
		// Failure codes from the event handlers (for example -1, -2, -3 or a negated message id)
		// reset the connection and start discovery again from item 0.
		if (callid < 0) {
			if (LayerP2P.getInstance() != null) {
				synchronized (LayerP2P.getInstance()) {
					LayerP2P.getInstance().Deinitialize("ConnectionCallback");
					LayerWespEnum.bDiscover = false;
				}
				LayerP2P.getInstance().startDiscovery(0, LayerWespEnum.Zone.DISCOVERY,"lineID - ");
			}
			return;
		} else {

			if (curStatus == Zone.DISCOVERY) {
				
				ProcessDiscoveryConnectionCallback(callid);

			} else if (curStatus == Zone.CONTROL) {
				// Only control commands 16 to 18 log in here, using connection number 1; other
				// control commands take no action on connect.
				if (currControlCommand == 16
						|| currControlCommand == 17
						|| currControlCommand == 18) {
					if (callid >= 0) {
						layerService = null;
						layerService = parserConnHash.get(1);
						Log.d(TAG, ">>>>>>>>>>> P2P CONTROL ConnectionCallback curStatus : "
								+ curStatus + " lineid " + callid + " curLine "
								+ curLine);
						if (layerService == null) {
							return;
						}
						isConnected = true;
						layerService.WESPLogin();
					} else {
						return;
					}
				}
			} else if (curStatus == Zone.LIVE) {
				if (callid >= 0) {
					layerService = null;
					layerService = parserConnHash
							.get(webeyeParm.connectionNumber);
					Log.d(TAG, ">>>>>>>>>>> P2P Live ConnectionCallback curStatus : "
							+ curStatus
							+ " lineid "
							+ callid
							+ " curLine "
							+ curLine);
					if (layerService == null) {
						return;
					}
					isConnected = true;
					layerService.WESPLogin();
				} else {
					return;
				}
			} else if (curStatus == Zone.PLAYBACK) {
				if (callid >= 0) {
					layerService = null;
					layerService = parserConnHash
							.get(webeyeParm.pb_connectionNumber);
					Log.d(TAG, ">>>>>>>>>>> P2P Playback ConnectionCallback curStatus : "
									+ curStatus
									+ " lineid "
									+ callid
									+ " curLine " + curLine);
					if (layerService == null) {
						return;
					}
					isConnected = true;
					layerService.WESPLogin();
				} else {
					return;
				}
			} 
			else if( curStatus == Zone.EVENT) {
				if (callid >= 0) {
					layerService = null;
					layerService = parserConnHash
							.get(webeyeParm.event_connectionNumber);
					Log.d(TAG, ">>>>>>>>>>> P2P Event ConnectionCallback curStatus : "
								+ curStatus
								+ " lineid "
								+ callid
								+ " curLine " + curLine);
					if (layerService == null) {
						return;
					}
					isConnected = true;
					layerService.WESPLogin();
				} else {
					return;
				}
			}
			else {
				// Remaining zones go to LoginConnectionCallback.
				LoginConnectionCallback(callid);
			}

		}// end else
	}

	/**
	 * On a negative id, stops that call and resets state through reNTILStartConnection with call
	 * 0, keeping the current zone.
	 */
	private void LoginConnectionCallback(int callid) {
		if (callid < 0) {
			CPlatformCallStop(callid);
			reNTILStartConnection(0, curStatus);
			Log.d(TAG, ">>>>>>>>>>> P2P NTIL_StartConnection LoginConnectionCallback curStatus : "
					+ curStatus + " lineid " + callid + " curLine " + curLine);
		}
	}

	/**
	 * A negative id marks the unit as not found (bFind 3) and reports it through FindUnit; -12
	 * only downgrades a unit whose bFind is 2. A non-negative id sends the discovery request on
	 * that line.
	 */
	private void ProcessDiscoveryConnectionCallback(int callid) {
		Log.d(TAG, ">>>>>>>>>>> P2P  Discovery ProcessDiscoveryConnectionCallback lineID : "+ callid);

		if (webeyeParm == null) {
			return;
		}

		if (callid < 0) {
			// 연결 불가 상태.
			if (callid == -12) {
				if (curData.bFind == 2) {
					curData.bFind = 3;
				}
			} else {
				curData.bFind = 3;
			}

			curData.connectStatus = connectStatus;
			Log.d(TAG, ">>>>>>>>>>> P2P  Discovery Result Fail : "
					+ curData.str_ip);

			((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
			
		} else {
			
			WESPDiscovery(callid);
		}

	}

	/**
	 * Passed as rtp_layer; CPlatformSendCommandRtp appends the sequence number to it.
	 */
	public String single_command = "wesp.";
	public String multi_command = "wesp,";

		
	/**
	 * Dispatches the payload now in inStream by zone: discovery replies go to the discovery parser
	 * and the service zones to ProcessMessageCallback.
	 */
	private void MessageCallback(int lineId) {
		
		if (curStatus == Zone.DISCOVERY) {
			ProcessDiscoveryMessageCallback(lineId);
		} 
		if (curStatus == Zone.LIVE) {
			ProcessMessageCallback(lineId);
		}
		if (curStatus == Zone.PLAYBACK) {
			ProcessMessageCallback(lineId);
		} 
		if (curStatus == Zone.PTZ) {
			ProcessMessageCallback(lineId);
		} 
		if (curStatus == Zone.CONTROL) {
			ProcessMessageCallback(lineId);
		}  
		if (curStatus == Zone.EVENT) {
			ProcessMessageCallback(lineId);
		} 

	}

	/**
	 * readHeader returns -1 in its first element when the header cannot be read, and the message
	 * is dropped. A negative bodySize is only logged.
	 */
	private void ProcessDiscoveryMessageCallback(int LineId) {
		LayerWespEnum.JWESP10Header resHeader = new LayerWespEnum.JWESP10Header();
		int[] headerType = LayerWespEnum.readHeader(resHeader, inStream);

		if (headerType[0] == -1) {
			Log.e(TAG, ">>>>>>>>>>> P2P ProcessDiscoveryMessageCallback Network Error");
			return;
		}

		if (inStream == null) {
			Log.e(TAG, ">>>>>>>>>>> P2P ProcessDiscoveryMessageCallback Stream is null");
			return;
		}

		if (resHeader.bodySize >= 0) {
			if (LineId >= 0) {
				parserDiscoverMsg(resHeader, inStream, LineId);

				// bFind 1 is set by parserDiscoverMsg for an accepted unit; only then is the unit
				// tagged as p2p and reported.
				if (curData != null) {
					if (curData.bFind == 1) {
						Log.d(TAG, ">>>>>>>>>>> P2P Discovery Result OK : " + curData.str_model
								+ " ip " + curData.str_ip);
                        curData.discovery_type = "p2p";
                        isConnected = true;
						((DiscoveryInterface) webeyeParm.webeyeService)
								.FindUnit(curData);

					}

				}
			}

		} else {
			Log.e(TAG, ">>>>>>>>>>> P2P errorCode : "
					+ resHeader.errorCode + " bodySize : "
					+ resHeader.bodySize + " commandID : "
					+ resHeader.commandId + " categoryID : "
					+ resHeader.categoryId);
		}
	}

	/**
	 * Public one-shot flags: when one is set, the next reply is handed to the LayerService and the
	 * flag is cleared.
	 */
	public boolean bStatusPTZ = false;
	public boolean bStatusCTRL = false;
	public boolean bStatusEVENT = false;
	
	/**
	 * Under the inStream lock, reads the header and finds the LayerService for the connection
	 * number in its second element. It then handles a negative line, a header read failure and a
	 * login error (commandId 1) in that order before passing the body to the handler for the zone
	 * or for the pending request flags.
	 */
	private void ProcessMessageCallback(int lineId) {
		LayerWespEnum.JWESP10Header resHeader = new LayerWespEnum.JWESP10Header();
		synchronized (inStream) {
			try {
				int[] headerType = LayerWespEnum.readHeader(resHeader,
						inStream);

				int connectionNumber = headerType[1];
				layerService = null;

				layerService = parserConnHash.get(connectionNumber);

				if (layerService != null) {
				} else {

					Log.e(TAG, ">>>>>>>>>>> P2P LayerP2P layerService NULL :  ProcessMessageCallback connectionNumber " + connectionNumber);
					return;
				}

				// A negative line reports login failure with whatever error code the header
				// carried.
				if (lineId < 0) {
					Log.e(TAG, ">>>>>>>>>>> P2P lineId :  lineId - ");
					layerService.loginFailHandle(resHeader.errorCode);
					return;
				}

				if (headerType[0] == -1) {
					Log.e(TAG,
							">>>>>>>>>>> P2P LayerP2P is Net Error :  readHeader(resHeader) == false");
					isNetError = true;
					layerService.setCheckLogin(false);
					return;

				}

				// Login errors: a pending control request gets the raw message and returns, PTZ
				// and event requests get loginFailHandle, and live or playback pass three error
				// codes to displayErrorHandle and all others to loginFailHandle. Except for the
				// control case, processing continues below.
				if (resHeader.errorCode != 0
						&& resHeader.commandId == 1) {
					if (bStatusCTRL) {
						layerService.processingReceiveMessage(resHeader,
								inStream);
						bStatusCTRL = false;
						Log.d(TAG, ">>>>>>>>>>> P2P CONTROL loginFail= ");
						return;
					}

					if( bStatusPTZ ){
						layerService.loginFailHandle(resHeader.errorCode);
						bStatusPTZ = false;
						Log.e(TAG, ">>>>>>>>>>> PTZ Disconnect loginFail = ");
					}
					
					if( bStatusEVENT ){
						layerService.loginFailHandle(resHeader.errorCode);
						bStatusEVENT = false;
						Log.e(TAG, ">>>>>>>>>>> PTZ Disconnect loginFail = ");
					}
					
					
					if (curStatus == Zone.LIVE
							|| curStatus == Zone.PLAYBACK) {
						if (resHeader.errorCode == 69634
								|| resHeader.errorCode == 65537
								|| resHeader.errorCode == 5) {
							
							layerService.displayErrorHandle(resHeader.errorCode);
						} else {
							Log.e(TAG,
									">>>>>>>>>>> P2P new loginFail 3   bodySize "
											+ resHeader.bodySize
											+ " categoryId "
											+ resHeader.categoryId
											+ " commandId "
											+ resHeader.commandId
											+ " errorCode "
											+ resHeader.errorCode
											+ " in size "
											+ inStream.available());
							layerService
									.loginFailHandle(resHeader.errorCode);

						}

					}
				}

				if (inStream == null) {
					Log.e(TAG, ">>>>>>>>>>> P2P What the  : inStream is null");
					return;
				}
				if (resHeader.bodySize >= 0) {

					if (curStatus == Zone.LIVE) {
						layerService.processingReceiveMessage(
								resHeader, inStream);
					} else if (curStatus == Zone.PLAYBACK) {
						layerService.processingReceiveMessage(
								resHeader, inStream);
					} 
					
					// A PTZ reply with commandId 4 and errorCode 5 counts as failure; otherwise it
					// is forwarded only while isNetError is false.
					if (bStatusPTZ) {
						if( resHeader.commandId == 4 && resHeader.errorCode == 5 ){
							Log.d(TAG, ">>>>>>>>>>> PTZ processingMessage FAIL PTZ ===  ");
							layerService.loginFailHandle(5);
							bStatusPTZ = false;
						}
						else {
							if (isNetError == false) {
								Log.d(TAG, ">>>>>>>>>>> PTZ processingMessage PTZ ===  ");
								layerService.processingReceiveMessage(resHeader, inStream);
								bStatusPTZ = false;
							}
						}
					}

					if (bStatusCTRL) {
						
						Log.d(TAG, ">>>>>>>>>>> P2P processingMessage CONTROL ===");
						layerService.processingReceiveMessage(resHeader,inStream);
						bStatusCTRL = false;
					}

					if (bStatusEVENT) {
						
						Log.d(TAG, ">>>>>>>>>>> P2P processingMessage EVENT ===");
						layerService.processingReceiveMessage(resHeader,inStream);
						bStatusEVENT = false;
					}
					
					
				} else {
					Log.e(TAG,">>>>>>>>>>> P2P errorCode : "+ resHeader.errorCode 
							+ " bodySize : "+ resHeader.bodySize 
							+ " commandID : "+ resHeader.commandId 
							+ " categoryID : "+ resHeader.categoryId);
				}

				// Reached with bStatusPTZ still set only when the PTZ branch above did not clear
				// it, such as a negative bodySize or isNetError being true.
				if (bStatusPTZ) {
					layerService.doActionStopInterval();
				}

			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts only error-free commandId 32 replies. Reads bodySize bytes into msgBody, then parses
	 * them from a private stream into curData: the type short, the rest of the header shorts,
	 * model, name, software version, serial, domain name, channel count, channel masks, port and
	 * TLS flag.
	 */
	private void parserDiscoverMsg(
			LayerWespEnum.JWESP10Header resHeader,
			DataInputStream inStream, int LineId) {

		if (resHeader.errorCode == 0
				&& resHeader.commandId == 32) {
			ByteArrayInputStream bai = null;
			DataInputStream dis = null;
			try {
				inStream.readFully(msgBody, 0, resHeader.bodySize);
				bai = new ByteArrayInputStream(msgBody, 0, resHeader.bodySize);
				dis = new DataInputStream(bai);

				byte[] temp = new byte[48];
				byte[] temp2 = new byte[100];

				short magic2[] = new short[4];
				magic2[0] = dis.readShort();
				magic2[1] = dis.readShort();
				
				// The second short chooses the unit kind: 4, 12, 16 and 255 give win_dvr 0, 5
				// gives win_dvr 1, and any other value ends parsing with the unit left unaccepted.
				switch( magic2[1] ){
				case 4:
					curData.win_dvr = 0;
					break;
				case 12:
				case 16:
				case 255:
					curData.win_dvr = 0;
					break;
				case 5:
					curData.win_dvr = 1;
					break;
				default:
					Log.d(TAG, ">>>>>>>>>>> P2P Error : model disconnect : " + magic2[1] + "&&" +  temp[1] );
					
					if (bai != null) {
						dis.close();
						bai.close();
					}
					
					dis = null;
					bai = null;
					
					bai = null;
					dis = null;
					return;
				}
				
				magic2[2] = dis.readShort();
				magic2[3] = dis.readShort();
				
				curData.magic = magic2;

				dis.read(temp, 0, 24);

				int length = 0;

				// Text fields are NUL-terminated within fixed widths; bytes "AB" followed by 0
				// give length 2 and the string "AB".
				while (length < 24 && temp[length] != 0) {
					++length;
				}

				String str_model = (new String(temp)).substring(0,length);
				curData.str_model = str_model;

				dis.read(temp, 0, 24);

				length = 0;

				while (length < 24 && temp[length] != 0) {
					++length;
				}

				// The name field is decoded as EUC-KR so non-ASCII names come out as text.
				String str_name = new String(temp, 0, length, "euc-kr");
				curData.str_name = str_name;
				Log.d(TAG, "model : " + str_model + ", name : " + str_name);

				// The first 16-byte field is skipped; the second holds a dotted version such as
				// "2.1", split so that sw1 is 2 and sw2 is 1.
				dis.read(temp, 0, 16);
				dis.read(temp, 0, 16);

				String sw_version = new String(temp, 0, 16).trim();

				Log.d(TAG, "SW Version = " + sw_version);

				String[] sws = sw_version.split("\\.");

				int sw1 = Integer.parseInt(sws[0]);
				int sw2 = Integer.parseInt(sws[1]);

				// A win_dvr 1 unit with major version 0 (for example "0.9") gets bFind 3; every
				// other unit gets bFind 1.
				if (curData.win_dvr == 1) {
					if (sw1 < 1)
						curData.bFind = 3;
					else
						curData.bFind = 1;
				} else {
					if( magic2[1] == 16 ){
						curData.bFind = 1;
					}
					else {
						curData.bFind = 1;
					}
				}

				dis.read(temp, 0, 24);

				char[] cvt =  new String(temp).toCharArray();
				
				String serial = Utility.byteToString(cvt, 0, cvt.length);

				curData.str_serial = serial;

				length = 0;

				while (length < 24 && temp[length] != 0) {
					++length;
				}

				// Skips a 4-byte and a 48-byte field, then copies the next 48-byte field up to its
				// NUL into temp2 as the domain name, leaving temp2 NUL-terminated.
				dis.read(temp, 0, 4);

				dis.read(temp, 0, 48);

				int tlength = 0;
				dis.read(temp, 0, 48);

				while (tlength < 48 && temp[tlength] != 0) {
					temp2[tlength] = temp[tlength];
					++tlength;
				}

				temp2[tlength] = 0;

				String domain_name = new String(temp2, 0, tlength);

				// After skipping 20 bytes, two bytes give the channel count high byte first; bytes
				// 0 and 16 give 16 channels.
				dis.read(temp, 0, 20);
				dis.read(temp, 0, 2);

				if (curData.win_dvr != 1) {
					curData.cnt_channel = temp[0] * 256 + temp[1];
				} else {
					curData.cnt_channel = 0;
				}

				// The connection count chooses the layout. With 0, one channel mask is read, 41
				// bytes are skipped, then the port, one byte and the TLS flag. With 1 to 4, that
				// many masks are read, then 20 + n*20 + 1 bytes are skipped (61 for n = 2) before
				// the same trailer. Larger values leave the port at 0.
				short connectionNumber = dis.readShort();
				short port;

				if (connectionNumber == 0) {

					curData.ChannelEnable[0] = dis.readInt();
					dis.read(temp, 0, 41);
					port = dis.readShort();
					dis.readByte();
					int useTls = dis.readByte();
					if (useTls == 0x01)
						curData.istls = true;
					else
						curData.istls = false;
				
				} else if (connectionNumber <= 4) {
					for (int i = 0; i < connectionNumber; ++i) {
						curData.ChannelEnable[i] = dis.readInt();
					}

					dis.skipBytes(20 + connectionNumber * 4 * 5 + 1);
					port = dis.readShort();
					dis.readByte();

					int useTls = dis.readByte();
					if (useTls == 0x01)
						curData.istls = true;
					else
						curData.istls = false;
				} else {
					port = 0;
				}

				// Bodies over 300 bytes carry a 16-byte suffix that is appended to the domain name
				// in temp2, with the domain cut to 46 characters; "cam" plus "01" gives "cam01".
				// The name is replaced only when the port is nonzero.
				if (resHeader.bodySize > 300) {
					length = 0;
					dis.read(temp, 0, 16);

					while (length < 100 && temp2[length] != 0) {
						++length;
					}

					if (length > 46) {
						length = 46;
					}

					tlength = 0;

					while (tlength < 16 && temp[tlength] != 0) {
						temp2[length + tlength] = temp[tlength];
						++tlength;
					}
					temp2[length + tlength] = 0;
					String D_name = new String(temp2, 0, length + tlength);
					if (port != 0) {
						curData.str_name = D_name;
					}

				} else {
					if (port != 0) {
						curData.str_name = domain_name;
					}
				}

				curData.connectStatus = connectStatus;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				// 구 제품의 경우 스트림내 뭔가 틀리다.
				e.printStackTrace();
			} catch (NullPointerException e) {
				// 구 제품의 경우 스트림내 뭔가 틀리다.
				e.printStackTrace();
			} finally {
				
				// Closes the private streams even when parsing ended early; msgBody stays for
				// reuse.
				try {
					if (bai != null) {
						 dis.close();
						 bai.close();
					}
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				
				dis = null;
				bai = null;
			}
		} else {

			Log.e(TAG, ">>>>>>>>>>> P2P Error code : " + resHeader.errorCode + " commandId " + resHeader.commandId);

		}
	}

	/**
	 * Returns -99 without action while context is a WebEye or StartTabView. Id 8 records the
	 * status and sets the server flag. Ids 4, 9, 10, 11 and 12 end the call through
	 * ConnectionCallback with the negated id. Id 13 starts discovery when not connected, and
	 * everything else returns -1.
	 */
	public int JPushMessage(int command_id, int callid, int status) {
		
		if (context instanceof WebEye || context instanceof StartTabView) {
			return -99;
		}

		Log.d(TAG, ">>>>>>>>>>> P2P CALLBACK JPushMessage ID = " + command_id + " line = " + callid + " var " + status);
		
		if (command_id == 4
        		|| command_id == 6
				|| command_id == 7 || command_id == 8 || command_id == 9
				|| command_id == 10 || command_id == 11 || command_id == 12 || command_id == 14) {

			Log.d(TAG, ">>>>>>>>>>> P2P JPushMessage confirm " + " id : " + command_id + " STATUS " + curStatus + " isSVRConnected " + isSVRConnected + " isDVRConnected " + isDVRConnected 
							+ " idString "+ LayerWespEnum.getMessageString(command_id));
			
			if (command_id == 8) {
			
				if(status == 1)
				{
					connectStatus = 1;
				}
				else if(status == 2)
				{
					connectStatus = 2;
				}

				// Only the first id 8 counts; if the device flag was already set by
				// JPushFFMPEGVideo, this completes the handshake.
				if (isSVRConnected == false) {
					isSVRConnected = true;
					if (isDVRConnected) {
						Log.d(TAG, ">>>>>>>>>>> P2P login_callback line " + callid
										+ " STATUS " + curStatus);
						 ConnectionCallback(callid);
					}
				}
				return 0;
			}
				
			if (command_id == 10 
					|| command_id == 11
					|| command_id == 9
					|| command_id == 4
					|| command_id == 12 ){
				
				// Negating the id makes it a failure code, so id 10 gives ConnectionCallback(-10)
				// and a fresh discovery.
				curLine = -1 * command_id;
				Log.d(TAG, ">>>>>>>>>>> P2P TERMINATED Callback ID " + command_id + " curLine " + curLine);
				ConnectionCallback(curLine);
				
				return 0;
			}
			
		}


		if (command_id == 13) {

			if (isConnected == false) {
				
				// The log labels this id as registration done; discovery then starts from item 0.
				startDiscovery(0, Zone.DISCOVERY, "C2C_REGISTER_DONE");
				
				Log.d(TAG, ">>>>>>>>>>> P2P StartConnection C2C_REGISTER_DONE End Connect :" + curLine);
				
				return 0;
			}
			
		}
		return -1;
	}

	/**
	 * Only logs: type 0 is labelled a motion alert and any other type an audio alert.
	 */
	void JRecvAlert(int alertType, int timeStamp) {

		if (context instanceof WebEye || context instanceof StartTabView) {
			return;
		}
				
		String Alert;
		if (alertType == 0) {
			Alert = "MOTION" + " Alert";
		} else {
			Alert = "AUDIO" + " Alert";
		}

		Log.d(TAG, ">>>>>>>>>>> P2P CALLBACK JRecvAlert Alert " + Alert);
		
	}

	/**
	 * Only logs the acknowledgement and returns 0, or -99 on the excluded screens.
	 */
	private int JPushCommandAck(int iCallID, String sPeerID, String str) {

		if (context instanceof WebEye || context instanceof StartTabView) {
			return -99;
		}

		Log.d(TAG, ">>>>>>>>>>> P2P CALLBACK JPushCommandAck lineId = " + iCallID + " peerId "
						+ sPeerID + " cmd_msg " + str);
		
		return 0;
	}
	
	/**
	 * Audio frames are only logged; no data is kept.
	 */
	public int JPushFFMPEGAudio(byte[] payload, int size, int format, int stamp, int iCallID) {

		if (context instanceof WebEye || context instanceof StartTabView) {
			return -99;
		}
		Log.d(TAG, ">>>>>>>>>>> P2P CALLBACK JPushFFMPEGAudio frame_id = " + iCallID
						+ " payload_type " + format + " len " + size);
		
		return 0;
	}

	/**
	 * Unlike JPushFFMPEGVideo, the payload is used as raw protocol bytes: it is copied, replaces
	 * inStream and is dispatched without base64 decoding or fragment joining.
	 */
	public int JPushFFMPEGVideo_without_base64(byte[] payload, int size, int type,
			int format, int stamp, int frameId, int iCallID) {
		
		if (context instanceof WebEye || context instanceof StartTabView) {
			return -99;
		}
				
			try {
				callback_string1 = payload.clone();

				if (baiStream != null) {
					baiStream.close();
					baiStream = null;
				}
				
				baiStream = new ByteArrayInputStream(callback_string1);

				if (inStream != null) {
					inStream.close();
					inStream = null;
				}
				inStream = new DataInputStream(baiStream);

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			MessageCallback( iCallID);

		return 0;
	}
	
	/**
	 * The first size bytes are compared with control strings. The P2P or relay mode sets the
	 * device flag and completes the handshake if the server flag is set, while the error strings
	 * pass -1, -2 or -3 to ConnectionCallback. Any other payload is a base64 fragment: format -2
	 * is buffered and format -1 completes and dispatches the message.
	 */
	public int JPushFFMPEGVideo(byte[] payload, int size, int type, int format, int stamp, int frameId, int iCallID) {
		
		if (context instanceof WebEye || context instanceof StartTabView) {
			return -99;
		}
		
		String softstring = "";
		softstring = new String(payload, 0, size);

		if (softstring.equals(String.valueOf("C2C_P2P_MODE"))
				|| softstring.equals(String.valueOf("C2C_RELAY_MODE"))) {
			isDVRConnected = true;
			if (isSVRConnected) {

				ConnectionCallback(iCallID);

			}

			return 0;
		} 
		else if (softstring.equals(String.valueOf("C2C_OUTGOING_ERROR"))) {
				
			ConnectionCallback(-1);
					
			return 0;
		} 
		else if (softstring.equals(String.valueOf("C2C_RECV_BUSY"))
					|| softstring.equals(String.valueOf("C2C_RECV_404")) 
					|| softstring.equals(String.valueOf("C2C_NOANSWER"))) {
				
			ConnectionCallback(-2);
					
			return 0;
		}
		else if (softstring.equals(String.valueOf("C2C_REGISTER_FAIL"))) {
			
			ConnectionCallback(-3);
			
			return 0;
		} 
		else {
			// -1: last fragment of a base64 message, -2: intermediate fragment
			if (format == -1) {
				// The whole payload array is appended, not just size bytes, before the joined text
				// is decoded.
				callback_string_temp += new String(payload);

				callback_string = MyBase64.decode_url(callback_string_temp).clone();
				callback_string_temp = "";

				StringBuilder bSb = new StringBuilder();

				for (byte bb : callback_string)
					bSb.append(String.format("%02x ", bb & 0xff)).toString();

				int testSize = size;

				// Messages whose last fragment is shorter than 11 bytes are dropped after
				// decoding, because the buffer was already cleared above.
				if (testSize < 11) {
					return 0;
				}

				Log.d(TAG, ">>>>>>>>>>> P2P CALLBACK  JPushFFMPEGVideo frame_type = " + type
						+ " line = " + iCallID + " frame_id " + frameId + " size:" + size 
						+ " temp_str " + softstring
						+ " curLine " + curLine
				+ " isSVRConnected "+ isSVRConnected 
				+ " isDVRConnected "+ isDVRConnected );

				try {
					if (baiStream != null) {
						baiStream.close();
						baiStream = null;
					}
					// Replaces the shared streams with the decoded message so MessageCallback and
					// the parsers read from its first byte.
					baiStream = new ByteArrayInputStream(callback_string);

					if (inStream != null) {
						inStream.close();
						inStream = null;
					}
					inStream = new DataInputStream(baiStream);
					
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				MessageCallback(iCallID);

				return 0;
			} 
			else {
				if (format == -2) {
					callback_string_temp += new String(payload);
					Log.d(TAG, "current data >>> " + callback_string_temp);
					return 0;
				} 
				else {
					Log.e(TAG, "Wrong data has been received");
					return 0;
				}
			}

		}// else end
	}

}
