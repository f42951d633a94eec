/*
 * Drives the event channel of a WESP device connection over either a DDNS socket (LayerDDNS) or
 * the shared LayerP2P singleton, sending login, authentication, disconnect and firmware-progress
 * requests and parsing the replies. Login picks the transport. In P2P mode each request is written
 * into a private ByteArrayOutputStream, and setOutputStream Base64url-encodes it and forwards it.
 * In DDNS mode requests are written into the stream handed over through getOutputStream. Replies
 * arrive in processingReceiveMessage, which turns a login reply into either a hashed auth request
 * (sendAuthCode) or capability flags, and passes firmware progress to the service through
 * EventInterface.
 */
package com.obvito.WebEye.bProtocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MD5;
import com.obvito.WebEye.MyBase64;
import com.obvito.WebEye.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class LayerEventParser extends Thread implements LayerService {
	/**
	 * The constructor appends the channel number, so log lines from several channels can be told
	 * apart.
	 */
	private String TAG = "LayerEventParser ";

	/** header **/
	protected static int timeout = 5000;
	/**
	 * Capability bitmask read from the extended login reply; LoginResponse decodes bits 1, 6, 14,
	 * 28 and 31 into the is* fields below.
	 */
	protected long AddedFunction = 0;
	/**
	 * Second bitmask, read only from a 41-byte login reply; its bit 0 decides
	 * isSupportSecondStreamPlayMethod2.
	 */
	protected long AddedFunction2 = 0;
	/**
	 * Device time-zone offset in minutes; LoginResponse overwrites it, and 540 is only the value
	 * before that.
	 */
	public short timezone = 540; // SystemTime
	public int isResolutionMap = 0;
	public int isPlaybackSecondStream = 0;
	public int isPTZSupported = 0;
	public int isServiceChannel = 0;
	public int isRemoteDVR = 0;
	public byte DSTEnable;
	public int isSupportSecondStreamPlayMethod2 = 0;

	/**
	 * Always this parser; it is the LayerService reference passed to LayerDDNS and registered in
	 * the LayerP2P pair map.
	 */
	public LayerService layerService;
	public JWebEyeParm webeyeParm = null;
	public int connectType = LayerWespEnum.Connection.TYPE_DDNS;

	/**
	 * Private looper thread on which firmware-progress requests are built and written, so
	 * fwProgress returns without blocking.
	 */
	HandlerThread htControl;
	Handler handlerEventCmd;

	/**
	 * Sink for every outgoing request: in P2P mode it wraps baos, in DDNS mode it is the stream
	 * given to getOutputStream.
	 */
	private DataOutputStream outputStream = null;	
	/**
	 * P2P-only buffer; each send resets it, writes one request, and setOutputStream then snapshots
	 * and sends it.
	 */
	private ByteArrayOutputStream baos = null;

	/**
	 * Set through setIsConnect; in P2P mode fwProgress refuses to queue a request while it is
	 * false.
	 */
	public boolean bSocketConnected = false;

	public LayerDDNS layerDDNS;
	public LayerP2P layerP2P;

	/**
	 * Runs on htControl and recognises only the firmware-progress task; returning false lets the
	 * Handler's own handling run as well.
	 */
	Handler.Callback callbackEvent = new Handler.Callback() { //IGNORE_CHECKSTYLE
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LayerWespEnum.Task.WESP10_FW_UPDATE_PROGRESS :
				_fwProgress();
				break;
			}
			return false;
		}
	};

	/**
	 * If setup throws, the error is only logged and handlerEventCmd stays null.
	 */
	public LayerEventParser(JWebEyeParm _parm, int connectType) {
		try {
			TAG = TAG + _parm.channelNum;
			layerService = this;
			webeyeParm = _parm;
			this.connectType = connectType;
			htControl = new HandlerThread("HandlerThreadControl"); //IGNORE_CHECKSTYLE
			htControl.start();
			handlerEventCmd = new Handler(htControl.getLooper(),callbackEvent); //IGNORE_CHECKSTYLE
		} catch (Exception | OutOfMemoryError e) {
			Log.d(TAG, ">>>>>>>>>>> Control new LayerControlParser e " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the LayerDDNS login result in DDNS mode; in P2P mode it returns WESPLogin's result
	 * when a line is up, otherwise -1 after asking LayerP2P to reconnect.
	 */
	public int Login() {
		int ret = -1;
		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
			Log.d(TAG, ">>>>>>>>>>> Event new LayerDDNS Login--- channelNum " + webeyeParm.channelNum
					+ " frameRate " + webeyeParm.frameRate + " control_connectionNumber " + webeyeParm.event_connectionNumber);
			layerDDNS = null;
			// A fresh LayerDDNS is built on each call, so no state from an earlier connection is
			// reused.
			layerDDNS = new LayerDDNS(LayerWespEnum.Zone.EVENT, this.webeyeParm, layerService);
			ret = layerDDNS.Login();
		} else {
			// P2P 로그인 시도.
			if(layerP2P == null) layerP2P = LayerP2P.getInstance();
			// Marks the event channel active on the shared P2P object; disconnect and login
			// failure clear it again.
			layerP2P.bStatusEVENT = true;

			// ByteArrayOutputStream.reset( )는 null로 셋팅 하면 안 됨.
			if (baos == null) {
				baos = null;
			}
			// A new buffer and wrapper on each login keep outputStream writing into the same baos
			// that setOutputStream reads.
			baos = new ByteArrayOutputStream(); //IGNORE_CHECKSTYLE
			if (outputStream != null) {
				outputStream = null;
			}
			outputStream = new DataOutputStream(baos);

			// 역참조 개체를 다시 만든다.
			if (layerP2P.parserConnHash == null || (layerP2P.parserConnHash.get(webeyeParm.event_connectionNumber) == null)) {
		 		Log.d(TAG, ">>>>>>>>>>> P2P LayerP2P Event parserConnHash NULL ");
				layerP2P.addPairObject(webeyeParm.event_connectionNumber, layerService);
			}

			Log.d(TAG, ">>>>>>>>>>> P2P Event new LayerDDNS Login--- channelNum " + webeyeParm.channelNum
					+ " frameRate " + webeyeParm.frameRate + " event_connectionNumber " + webeyeParm.event_connectionNumber
					+ " curLine " + layerP2P.curLine + " isConnected " + layerP2P.isConnected
					);

			// 맵을 다시 셋팅 한다.
			layerP2P.deletePairObject(webeyeParm.event_connectionNumber);
			layerP2P.addPairObject(webeyeParm.event_connectionNumber, layerService);

			// P2P 로그인.
			if(layerP2P.isConnected && layerP2P.curLine >= 0) {
				ret = WESPLogin();
			} else {
		 		Log.d(TAG, ">>>>>>>>>>> P2P Event RESTART Connect--- channelNum " + webeyeParm.channelNum);

	 			layerP2P.addDiscoveryItem(null, webeyeParm); //IGNORE_CHECKSTYLE

				layerP2P.reNTILStartConnection(0, LayerWespEnum.Zone.EVENT);
			}
		}

		return ret;
	}

	/*********************************************************************
	 * Event Connection Disconnect
	 **********************************************************************/
	public void onDisconnect() {
		try {
			// The disconnect request goes out first, while the output path still exists; only then
			// is the DDNS link closed or the P2P flag cleared.
			layerService.WESPDisconnect();
			Log.d(TAG, ">>>>>>>>>>> PCW WESPDisconnect channelNum " + webeyeParm.channelNum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS && layerDDNS != null) {
			layerDDNS.onDisconnect();
		} else {
			// P2P Disconnect
			layerP2P.bStatusEVENT = false;
		}
	}

	/*********************************************************************
	 * FW Progress Send
	 **********************************************************************/
	public int fwProgress() {
		// Returns 0 once the request is queued, not when it is sent, and -1 when the link for the
		// current mode is down.
		if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
			layerP2P.bStatusEVENT = true;
		}
		
		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
			if (webeyeParm == null || !layerDDNS.isConnected) {
				return -1;
			}
		} else {
			if (webeyeParm == null || !bSocketConnected) {
				Log.d(TAG, ">>>>>>>>>>> Event takeControl ch " + webeyeParm.channelNum
						+ " bSocketConnected " + bSocketConnected);
				return -1;
			}
		}

		Message msg = handlerEventCmd.obtainMessage(LayerWespEnum.Task.WESP10_FW_UPDATE_PROGRESS);
		handlerEventCmd.sendMessage(msg);
		return 0;
	}

	private void _fwProgress() {
		byte[] config = new byte[16];

		short command = LayerWespEnum.Task.WESP10_FW_UPDATE_PROGRESS;
		// Header-only request with body size 0; the device answers with the same command and
		// transmitType 1 (validation) or 2 (progress).
		LayerWespEnum.writeHeader(config, 0, command, 0, LayerWespEnum.SystemID.WESP, webeyeParm.channelNum, webeyeParm.event_connectionNumber);

		Log.d(TAG, ">>>>>>>>>>> Event _fwProgress ch " + webeyeParm.channelNum);
		try {
			// ByteArrayOutputStream.reset( )는 null로 셋팅 하면 안 됨.
			if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
				// Reset drops the previous request, so the P2P send carries only this header.
				baos.reset(); //IGNORE_CHECKSTYLE
			}
			outputStream.write(config, 0, LayerWespEnum.HEADER_SIZE);
			// Must follow the write: in P2P mode it snapshots baos and sends it, so bytes written
			// afterwards would not go out with this request.
			setOutputStream();

			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 장치에서 오는 메시지를 처리한다.
	 **/
	public void processingReceiveMessage(LayerWespEnum.JWESP10Header resHeader, DataInputStream din) {
		// A larger body is skipped unread.
		int MAX_RECEIVE_BUFFER_SIZE = 4112;
		byte[] receiveContents = new byte[MAX_RECEIVE_BUFFER_SIZE];

		// Skipping keeps the input stream aligned on the next header; for example, bodySize 5000
		// is skipped, while 4112 is still read.
		if (resHeader.bodySize > MAX_RECEIVE_BUFFER_SIZE) {
			Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + resHeader.bodySize);
			try {
				if (din != null) {
					din.skipBytes(resHeader.bodySize);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		DataInputStream dis = null;  // For receiving packet only passthrough.
		ByteArrayInputStream bais = null; //IGNORE_CHECKSTYLE
		try {
			// With bodySize 0 or no stream, dis stays null and each handler must cope with that;
			// LoginResponse then returns -1.
			if (resHeader.bodySize > 0 && din != null) {
				din.readFully(receiveContents, 0, resHeader.bodySize);
				bais = new ByteArrayInputStream(receiveContents, 0, resHeader.bodySize);
				dis = new DataInputStream(bais);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			switch (resHeader.commandId) {
			case 1: // WESP10_LOGIN
				Log.d(TAG, ">>>>>>>>>>> Event WESP10_LOGIN " + resHeader.bodySize);
				int ret = LoginResponse(resHeader, dis);
				// -2 means a nonce challenge was answered and a second reply is awaited, and 0
				// means the device accepted the login; -1, -3 and -4 report the header's error
				// code and drop the link.
				if(ret == -2 || ret ==0){
					// login ok or not. Password security.
					if (ret == 0) {
						webeyeParm.category = 2;
						webeyeParm.webeyeService.loginOK(webeyeParm);
					}
				}
				else {
					layerService.loginFailHandle(resHeader.errorCode);
					Log.d(TAG, ">>>>>>>>>>> Event loginFail 2 channelNum " + webeyeParm.channelNum + " ret " + ret);
					// Force Disconnect.
					if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
						Log.d(TAG, ">>>>>>>>>>> Event Disconnect CALL  Parser " + resHeader.errorCode);
						layerDDNS.onDisconnect();
					} else {
						Log.d(TAG, ">>>>>>>>>>> Event P2P Disconnect CALL  Parser ");
						layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.event_connectionNumber, 2);
					}
				}
				break;
			case 2: // WESP10_DISCONNECT
				Log.d(TAG, ">>>>>>>>>>> Event : WESP10_DISCONNECT control_connectionNumber " + webeyeParm.event_connectionNumber);
				break;
			case LayerWespEnum.Task.WESP10_FW_UPDATE_PROGRESS:
				Log.d(TAG, ">>>>>>>>>>> Event : WESP10_FW_UPDATE_PROGRESS event_connectionNumber " + webeyeParm.event_connectionNumber
						+ " errorCode " + resHeader.errorCode
						+ " bodySize " + resHeader.bodySize
						);
				// progressValue is a signed byte, so values above 127 arrive negative and, like
				// 100, end the session; a validation result of 0 ends it too.
				byte progressValue = 0;
				if (resHeader.transmitType == 1) { // firmware validation result
					if(dis != null) progressValue = dis.readByte();
					((EventInterface) webeyeParm.webeyeService).FwProgressValid(progressValue);
					if (progressValue == 0) {
						onDisconnect();
					}
				} else if (resHeader.transmitType == 2) { // firmware send progress
					if(dis != null) progressValue = dis.readByte(); 
					((EventInterface) webeyeParm.webeyeService).FwProgressData(progressValue);
					if (progressValue == 100 || progressValue < 0) {
						onDisconnect();
					}
				}
				break;
			default:
				// The body has already been consumed above, so an unknown command leaves the
				// stream aligned.
				System.out.println("Unknown Message." + resHeader.commandId + " " + resHeader.bodySize);
			}

		} catch (OutOfMemoryError | Exception e) { // IGNORE_CHECKSTYLE
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setCheckLogin(boolean bCheck) {
		if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
			layerP2P.bStatusEVENT = false;
		}
		webeyeParm.webeyeService.loginFail(webeyeParm, -1);
	}

	/**
	 * Only DDNS mode takes an external stream; in P2P mode outputStream must remain the wrapper
	 * around baos that Login created.
	 */
	public void getOutputStream(DataOutputStream dos) {
		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
			outputStream = dos;
		}
	}

	/**
	 * Completes a send after the request bytes are written. DDNS hands outputStream to
	 * layerDDNS.outStream; P2P encodes the whole of baos and sends it on the current line as a
	 * single command.
	 */
	public void setOutputStream() {
		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
			layerDDNS.outStream = outputStream;
		} else {
			if(baos == null) {
				Log.d(TAG, ">>>>>>>>>>> Event P2P setOutputStream request baos null : " + webeyeParm.channelNum);
				return;
			}
			byte[] byteData = baos.toByteArray();
			String base64Code = MyBase64.encode_url(byteData);
			// The request may carry login credentials, so only its size is logged.
			Log.d(TAG, ">>>>>>>>>>> Event P2P setOutputStream request length : " + base64Code.length());
			layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, base64Code, true);
		}
	}

	/**
	 * Sends the first login request, whose reply is handled as command 1 in
	 * processingReceiveMessage. Returns 0 once sent, and -1 without a stream or on IOException,
	 * which is also reported through loginFailHandle.
	 */
	public int WESPLogin() {
		int ret = -1;
		byte config[] = new byte[LayerWespEnum.HEADER_SIZE];
		// With an app id the body holds a 1-byte key plus the 7-byte id.
		if (LayerWespEnum.APP_PRIMARY_ID.length() == 7) {
			LayerWespEnum.writeHeader(config, 0, 1, 8, LayerWespEnum.SystemID.WESP, webeyeParm.channelNum, webeyeParm.event_connectionNumber);
		} else {
			LayerWespEnum.writeHeader(config, 0, 1, 0, LayerWespEnum.SystemID.WESP, webeyeParm.channelNum, webeyeParm.event_connectionNumber);
		}

		try {
			if (outputStream == null) {
				ret = -1;
				return ret;
			}
			// ByteArrayOutputStream.reset( )는 null로 셋팅 하면 안 됨.
			if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
				baos.reset(); //IGNORE_CHECKSTYLE
			}
			outputStream.write(config, 0, LayerWespEnum.HEADER_SIZE);

			if(LayerWespEnum.APP_PRIMARY_ID.length() ==7){
			
			outputStream.writeByte(96);
			outputStream.writeBytes(LayerWespEnum.APP_PRIMARY_ID);
			Log.d(TAG, ">>>>>>>>>>> APP_PRIMARY_ID Live Parser APP_PRIMARY_KEY2 "
					+ 96 + " APP_PRIMARY_ID " + LayerWespEnum.APP_PRIMARY_ID + " APP_PRIMARY_ALIAS "
					+ 96 + " hex " + Utility.byteArrayToHex(LayerWespEnum.APP_PRIMARY_ID.getBytes()));
			}

			setOutputStream();

			outputStream.flush();
			ret = 0;
			Log.d(TAG, ">>>>>>>>>>> WESPLogin REQ ch " + webeyeParm.channelNum);
		} catch (IOException e) {
			ret = -1;
			layerService.loginFailHandle(ret);
			Log.d(TAG, ">>>>>>>>>>> new WESPLogin IOException channelNum " + webeyeParm.channelNum);
		}
		return ret;
	}

	public void WESPDisconnect() {
		Log.d(TAG, ">>>>>>>>>>>  REQ WESPDisconnect ch " + webeyeParm.channelNum + " connectionNumber " + webeyeParm.event_connectionNumber);
		byte config[] = new byte[LayerWespEnum.HEADER_SIZE];
		// Command 2 with body size 0; the method returns quietly when no output stream exists yet.
		LayerWespEnum.writeHeader(config, 0, 2, 0, LayerWespEnum.SystemID.WESP, webeyeParm.channelNum, webeyeParm.event_connectionNumber);
		try {

			if (outputStream == null) {
				return;
			}
			// ByteArrayOutputStream.reset( )는 null로 셋팅 하면 안 됨.
			if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
				baos.reset(); //IGNORE_CHECKSTYLE
			}
			outputStream.write(config, 0, LayerWespEnum.HEADER_SIZE);
			setOutputStream();
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loginFailHandle(int errorcode) {
		if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
			layerP2P.bStatusEVENT = false;
		}
		webeyeParm.webeyeService.loginFail(webeyeParm, -1);
	}

	@Override
	public void displayErrorHandle(int errorcode) {}

 	@Override
	public void setIsConnect(boolean isConnected) {
		bSocketConnected = isConnected;
	}

	@Override
	public void socketConnectCase() {
		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
			if (layerDDNS.isSsl == false) {
				layerDDNS = null;
				layerDDNS = new LayerDDNS(LayerWespEnum.Zone.EVENT, this.webeyeParm, layerService);
				layerDDNS.isSsl = true;
				layerDDNS.Login();

				Log.d(TAG, ">>>>>>>>>>> EVENT CONTROL_RE_ssl " + layerDDNS.isSsl);
			}
		}
	}

	@Override
	public int WESPDiscovery() {
		return 0;
	}

	@Override
	public void doActionStopInterval() {}

	@Override
	public void keepAliveTimer() {}

	/**
	 * A transmitType other than 1 carries a nonce challenge, answered through sendAuthCode, and
	 * returns -2; transmitType 1 carries session parameters and returns 0. Returns -1 for no body,
	 * -3 for a non-zero error code and -4 for a bad nonce length; an IOException while reading
	 * still returns 0.
	 */
	protected int LoginResponse(LayerWespEnum.JWESP10Header resHeader, DataInputStream _DSi) {
		try {
			Log.e(TAG, ">>>>>>>>>>> Event LoginResponse " + _DSi);
			if ((_DSi == null)) {
				Log.e(TAG, "[LoginResponse]DataInputStream Invalid");
				return -1;
			}
			if (resHeader.errorCode != 0) {
				Log.e(TAG, "[LoginResponse]resHeader.errorCode = " + resHeader.errorCode);
				return -3;
			}

			if (resHeader.transmitType != 1) {
				// ++ D Security
				int securityFlag = 0;
				int securityLevel = 0;
				int nonceLength = 0;
				securityFlag = _DSi.readByte();
				securityLevel = _DSi.readByte();
				nonceLength = _DSi.readInt();
				Log.e(TAG, ">>>>>>>>>>> Event LoginResponse CLI nonceLength " + nonceLength);
				// Caps the allocation below at 48 bytes; a corrupt length such as 1000 stops here.
				if (nonceLength > 48 || nonceLength <= 0) {
					Log.e(TAG, ">>>>>>>>>>> Event LoginResponse nonceLength Error = " + nonceLength);
					return -4;
				}

				byte[] nonceByte = new byte[nonceLength];
				_DSi.read(nonceByte, 0, nonceLength);
				// -- D Security

				sendAuthCode(new String(nonceByte), securityLevel);
				// login access ok or not.
				return -2;
			} else {
				// channelNumber
				int channelNumber = _DSi.readByte();
				// D wespVersion(byte)
				int wespVersion = _DSi.readByte();
				// timeInterval(2byte)
				int timeInterval = _DSi.readShort();
				// S pts timeout
				LayerDDNS.timeout = _DSi.readInt();
				// D timezone(byte)
				byte timezone = _DSi.readByte();
				// D 2byte
				this.timezone = _DSi.readShort();
				// LayerDDNS.timeout, set above, is static, so this reply changes it for every
				// LayerDDNS.
				Log.d(TAG, "timezone(min) : " + this.timezone);

				// The fields read so far total 11 bytes (1+1+2+4+1+2), so a body of 11 or fewer
				// has nothing more to read.
				if(resHeader.bodySize <= 11) {
					return 0; //IGNORE_CHECKSTYLE
				}
				// E 2 byte
				short isDST = _DSi.readShort();
				// E 1 byte
				this.DSTEnable = _DSi.readByte();
				// isDST (2), DSTEnable (1) and this int (4) take the body to 18 bytes.
				AddedFunction = _DSi.readInt() & ~0L;
				String functionStr = String.format("0x%02X", AddedFunction);

				// Example: AddedFunction 0x4042 has bits 1, 6 and 14 set, giving
				// isPlaybackSecondStream 1, isResolutionMap 1 and isPTZSupported 0. Bits 1, 6, 28
				// and 31 only ever set their flags to 1.
				if(((AddedFunction >> 6) & 1) == 1) {
					isResolutionMap = 1;
				}
				if(((AddedFunction >> 1) & 1) == 1) {
					isPlaybackSecondStream = 1;
				}

				if(((AddedFunction >> 14) & 1) == 0) {
					isPTZSupported = 1;
				} else {
						isPTZSupported = 0;				
				}

				if(((AddedFunction >> 28) & 1) == 1) {
					Log.d(TAG, "Service Channel Supported");
					isServiceChannel = 1;
				}
				if(((AddedFunction >> 31) & 1) == 1) {
					Log.d(TAG, "Remote DVR Supported");
					isRemoteDVR = 1;
				}

				// For (bodySize > 18 case)
				int bodyDataSize = 0;
				// Bytes past offset 18 go into bodyData and are not otherwise used; for bodySize
				// 41 that is 41-18-4 = 19 bytes, leaving the last 4 for AddedFunction2.
				if(resHeader.bodySize > 18) {
					bodyDataSize =  resHeader.bodySize - 18;
					if(resHeader.bodySize == 41) { // last 4 bytes hold AddedFunction2
						bodyDataSize -= 4;
					}
					byte[] bodyData = new byte[bodyDataSize];
					_DSi.read(bodyData, 0, bodyDataSize);

					if(resHeader.bodySize == 41) {
						AddedFunction2 = _DSi.readInt() & ~0L;
					}
					// Evaluated for any body over 18 bytes, but AddedFunction2 is only refreshed
					// when bodySize is 41; otherwise its earlier value, initially 0, decides.
					if(((AddedFunction2 >> 0) & 1) == 1) {
						isSupportSecondStreamPlayMethod2 = 1;
					} else {
						isSupportSecondStreamPlayMethod2 = 0;						
					}
				}
				
				Log.e(TAG, ">>>>>>>>>>> Event LoginResponse RES " + _DSi);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 패스워드를 가지고 MD5 또는 SHA-256 응답을 만들어 DVR으로 전송
	 * 
	 * @param nonce
	 *            nonce received from the device
	 * @param securityLevel
	 *            1 for MD5, 2 for SHA-256
	 * @return 0 when sent, -1 on failure
	 */
	private int sendAuthCode(String nonce, int securityLevel) {
		// DDNS mode also needs an open layerDDNS connection; P2P mode only needs webeyeParm.
		if (this.connectType == LayerWespEnum.Connection.TYPE_DDNS) {
			if (webeyeParm == null || !layerDDNS.isConnected) {
				return -1;
			}
		} else {
			if (webeyeParm == null) {
				return -1;
			}
		}

		if (webeyeParm.password == null || webeyeParm.username == null) {
			return -1;
		}

		try {
			byte config[] = new byte[LayerWespEnum.HEADER_SIZE];
			byte[] response = new byte[0];
			byte[] responseBase64Source = new byte[0];
			StringBuffer sb = new StringBuffer();
			String responseBase64;
			MD5 md5;
			Log.e(TAG, ">>>>>>>>>>> Event LoginResponse sendAuthCode securityLevel " + securityLevel);
			// + D Security
			if (securityLevel == 1) {
				md5 = new MD5();
				byte[] byteArray = webeyeParm.password.getBytes();
				byte[] encryptionData = md5.toDigest(byteArray);
				responseBase64Source = Base64.encodeBase64(encryptionData);
				responseBase64 = new String(responseBase64Source);

				sb.append(nonce).append(":").append(responseBase64);
				byteArray = sb.toString().getBytes();
				md5 = new MD5();
				encryptionData = md5.toDigest(byteArray);
				response = encryptionData;
			} else if (securityLevel == 2) {
				// SHA256
				MessageDigest SHA256;
				byte[] encryptionData;
				SHA256 = MessageDigest.getInstance("SHA-256");

				SHA256.update(webeyeParm.password.getBytes());
				encryptionData = SHA256.digest();
				responseBase64Source = Base64.encodeBase64(encryptionData);
				responseBase64 = new String(responseBase64Source);

				sb.append(nonce).append(":").append(responseBase64);
				// digest() above reset SHA256, so this update hashes only the nonce string.
				SHA256.update(sb.toString().getBytes());
				encryptionData = SHA256.digest(); // updated target byte
													// array
				response = encryptionData;
			}

			// The final digest is Base64-encoded again and sent as the password field: 24
			// characters for MD5, 44 for SHA-256.
			responseBase64Source = Base64.encodeBase64(response);
			responseBase64 = new String(responseBase64Source);

			byte[] usernameByte = webeyeParm.username.getBytes(); // ID
			byte[] passwordByte = responseBase64.getBytes(); // PW
			// The body holds two length-prefixed fields; for example, username "admin" with
			// SHA-256 gives 5 + 44 + 2*4 = 57.
			int bodySize = usernameByte.length + passwordByte.length + 2 * 4;

			LayerWespEnum.writeHeader(config, 3, 1, bodySize, LayerWespEnum.SystemID.WESP, webeyeParm.channelNum, webeyeParm.event_connectionNumber);

			try {
				if (outputStream == null) {
					return -1;
				}
				if (connectType != LayerWespEnum.Connection.TYPE_DDNS) {
					baos.reset(); //IGNORE_CHECKSTYLE
				}
				outputStream.write(config, 0, LayerWespEnum.HEADER_SIZE);
				outputStream.writeInt(usernameByte.length);
				outputStream.write(usernameByte, 0, usernameByte.length);
				outputStream.writeInt(passwordByte.length);
				outputStream.write(passwordByte, 0, passwordByte.length);

				setOutputStream();
				outputStream.flush();
			} catch (IOException e) {
				return -1;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
