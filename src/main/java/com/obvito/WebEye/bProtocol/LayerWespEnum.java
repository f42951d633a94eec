/*
 * Holds the WESP 1.0 protocol constants (header categories, resolution and encoder codes, command
 * ids, error codes, service names, call events and reasons) and the code that moves the 16-byte
 * message header to and from the wire. readHeader decodes a header from a DataInputStream into a
 * JWESP10Header and returns a two-int status array. writeHeader fills the header bytes of a packet
 * buffer that the caller supplies. APP_PRIMARY_ID and bDiscover are mutable statics shared by
 * every user of the class. Three helpers turn connection modes, call events and reasons into
 * display text.
 */
package com.obvito.WebEye.bProtocol;

import android.util.Log;

import com.obvito.WebEye.Utility;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class LayerWespEnum 
{
	private static final String TAG = "LayerWespEnum";
	
	
	/**
	 * Category ids travel in byte 1 of the header; writeHeader casts them to a byte, and
	 * readHeader returns them as a signed byte.
	 */
	public static final int CATEGORY_LIVE      = 0x0001;
	public static final int CATEGORY_EVENT     = 0x0002;
	public static final int CATEGORY_DISCOVER  = 0x0003;
	public static final int CATEGORY_PLAYBACK  = 0x0004;
	public static final int CATEGORY_PTZ       = 0x0005;
	public static final int CATEGORY_CONTROL   = 0x000B;
	
	
	/**
	 * Resolution codes run from 0 to 12 and fit in one byte.
	 */
	public static final byte RES_TINY        = 0;
	public static final byte RES_QCIF        = 1;
	public static final byte RES_CIF         = 2;
	public static final byte RES_HALF        = 3;
	public static final byte RES_FULL        = 4;
	public static final byte RES_M_QCIF      = 5;
	public static final byte RES_M_CIF       = 6;
	public static final byte RES_M_HALF      = 7;
	public static final byte RES_M_D1        = 8;
	public static final byte RES_720P        = 9;
	public static final byte RES_SXGA        = 10;
	public static final byte RES_1080P       = 11;
	public static final byte RES_QXGA        = 12;
	
	
	/**
	 * IEncType is an inner class with no static modifier, but its members are compile-time
	 * constants, so they are read as LayerWespEnum.IEncType.ENC_H264 without an instance.
	 */
	public class IEncType 
	{
		public static final byte ENC_WAVLET              = 0x01;
		public static final byte ENC_Deferential_WAVLET  = 0x02;
		public static final byte ENC_JPEG				 = 0x03;
		public static final byte ENC_MPEG4				 = 0x04;
		public static final byte ENC_MPEG4P				 = 0x05;
		public static final byte ENC_H264				 = 0x06;
		public static final byte ENC_H265				 = 0x07;
	}
	
	
	public static final byte APP_PRIMARY_ALIAS = 0x60;          // Primary Alias
	
	/**
	 * Mutable and public, it starts empty and is shared by all code that reads or sets it.
	 */
	public static String APP_PRIMARY_ID = "";
	
	

	/**
	 * Header layout, big-endian: 1 byte with version and transmit-type nibbles, 1 category byte, 2
	 * bytes connection number, 2 command, 2 reserve, 4 error code and 4 body size, which adds up
	 * to 16.
	 */
	public static final int WESP10_HEADER_SIZE = 			16;
	public static final int HEADER_SIZE = 					WESP10_HEADER_SIZE;
	
	/**
	 * Several command ids share a value, such as 0x0006 for HDD status, PTZ action and service
	 * start, or 0x0008 for current time, PTZ position, firmware approval and log, so the id alone
	 * does not tell them apart.
	 */
	public static final short WESP10_KEEPALIVE = 			0x0003;
	public static final short WESP10_PLAY_COMMAND = 		0x0007;		// Play channel command	
	public static final short WESP10_STREAMINFO = 			0x000A;
	public static final short WESP10_CURRENT_TIME = 		0x0008;
	public static final short WESP10_RESOLUTIONINFO = 		0x000C;
	public static final short WESP10_STREAMINFO_M = 		0x0109;
	public static final short WESP10_LOGIN = 				0x0001;
	public static final short WESP10_SET_OSD = 				0x000B;
	public static final short WESP10_PLAY_EVENTMAP = 		0x0005;
	public static final short WESP10_HDD_STATUS = 			0x0006;
	public static final short WESP10_PTZACTION = 			0x0006;
	public static final short WESP10_SERVICE_START = 		0x0006;
	public static final short WESP10_SERVICE_START_M = 		0x0108;
	public static final short WESP10_SERVICE_STOP = 		0x0007;
	public static final short WESP10_GIVECONTROL = 			0x0007;
	public static final short WESP10_SYSTEM_LOG = 			0x0213;
	public static final short WESP10_SYSTEM_LOG_TEXT = 		0x0242;		
	public static final short WESP10_SYSTEM_LOG_TIME_RANGE_GET = 0x0243;
	public static final short WESP10_TRANS_RES = 			0x0001;
	public static final short WESP10_TRANS_SVR = 			0x0002;
	
	public static final short WESP10_DISCONNECT = 			0x0002;
	public static final short WESP10_CONTENTINFO = 			0x0004;
	public static final short WESP10_TAKECONTROL = 			0x0004;
	public static final short WESP10_PTZINFO = 				0x0005;	
	public static final short WESP10_GET_PTZPOS =			0x0008;
	public static final short WESP10_SET_PTZPOS =			0x0009;
	public static final short PLAYBACK_SEND_AUDIO_BODY = 	0x500E;	
	public static final short WESP10_DISCOVERY =			0x0020;
	public static final short WESP10_FW_UPDATE_CHECK =		0x00A;
	public static final short WESP10_FW_UPDATE_PROGRESS = 	0x0018;
	public static final short WESP10_FW_UPDATE_APPROVAL = 	0x0008;
	public static final short WESP10_LOG = 					0x0008;	
	public static final short WESP10_MONTHLOG = 			0x0019;
	public static final short WESP10_DEVICE_CONF =          0x0015;
	public static final short WESP10_PW_CHANGE_SET =        0x0010;
	public static final short WESP10_PW_CHECK_OTP =         0x0011;
	public static final short WESP10_PW_NEW_REQ =           0x0012;
	public static final short WESP10_PW_EXPIRE_REQ =        0x0013;
	public static final short WESP10_REMOTE_SUPPORT_REQ =   0x0009;
	public static final short WESP10_REMOTE_SUPPORT_STOP =  0x0014;
	
	
	/**
	 * These codes are compared with the int errorCode of a header; ERR_ACCESS_RESTRICTED and
	 * ERR_PLAY_TIMEOUT share the value 0x000A.
	 */
	public static final int  ERR_NONE = 0x00000000;
	
	public static final int  ERR_NO_PERMISSION_USER = 0x00050002;	
	
	public static final int  ERR_INVALID_HDD = 0x00000007;
	
	public static final int  ERR_INVALID_CMD = 0x08000000;
	
	public static final int  ERR_SVR_FULL = 0x00011003;
	
	public static final int  ERR_NO_VIDEO = 0x00011001;
	
	public static final int  ERR_DISABLED_CHANNEL = 0x00011002;
	
	public static final int  ERR_INVALID_CONTENT = 0x00010001;
	
	public static final int ERR_CANNOT_USE = 0x00011005;
	
	public static final int ERR_ACCESS_RESTRICTED = 0x000A;
	
	public static final int ERR_OVER_MAXUSR = 0x00013001;
	
	public static final int ERR_NO_PTZ = 0x00050001;
	
	public static final int ERR_NO_BUSH_NOW = 0x00050003;
	
	public static final int ERR_NO_DEVICE = 0x00050004;
	
	public static final int ERR_CONTROL_LOGIN_FAIL = 0x00050008;
	
	public static final int ERR_INVALID_PRESET = 0x00050006;
	
	public static final int ERR_NO_WORKINGMODE = 0x00050005;
	
	public static final int ERR_PTZACT_FAIL = 0x00050007;
	
	public static final int ERR_PLAY_TIMEOUT = 0x000A;     							// play timeout
	
	/**
	 * Decoder status codes 900, 902 and 904 are plain ints and do not come from the header.
	 */
	public static final int IMAGE_DECODER_ERR_CH = 900;
	
	public static final int IMAGE_DECODER_IS_IFRAME  = 902;
	
	public static final int IMAGE_DECODER_IS_NOT_IFRAME  = 904;	
	
	/**
	 * These short codes are small values that overlap the command-id range, so they are only
	 * meaningful where a caller expects them.
	 */
	public static final short ERR_INVALID_DATA = 0x0003;
	
	public static final short ERR_CONN_FAIL = 0x0099;
	
	public static final short ERR_UNAUTH_IP = 0x0001;
	
	public static final short ERR_UNAUTH_USER = 0x0002;
	
	public static final short ERR_UNAUTH_RIGHT = 0x0005;
	
	
	/**
	 * Resolution labels as text, apart from the byte RES_ codes above.
	 */
	public static final String S_q960H = "q960H";
	public static final String S_960H  = "960H"; 
	public static final String S_HALF  = "HALF"; 
	public static final String S_FULL  = "FULL";
	public static final String S_180p = "180p";        
	public static final String S_NHD  = "nHD";     
	public static final String S_QHD  = "QHD";         
	public static final String S_FHD  = "FHD";
	public static final String S_QFHD = "QFHD";    
	public static final String SS_QHD = "qHD";  	
	
	/**
	 * Service names, all in the form "wesp.<service>".
	 */
	public static final String SNI_Wterm 	= "wesp.wterm";
	public static final String SNI_Proxy 	= "wesp.proxy";
	public static final String SNI_Control 	= "wesp.ctrl";
	public static final String SNI_Sp 		= "wesp.sp";
	public static final String SNI_Loader 	= "wesp.loader";
	public static final String SNI_Monitor 	= "wesp.monitor";
	public static final String SNI_Config 	= "wesp.config";
	public static final String SNI_Event 	= "wesp.event";
	public static final String SNI_Session 	= "wesp.session";
	public static final String SNI_Playback = "wesp.playback";
	public static final String SNI_PTZ      = "wesp.ptz";
	public static final String SNI_MUX      = "wesp.mux";
	
	/**
	 * LOG_COUNT_MAX is a short (1000), while the default log text length is an int (300).
	 */
	public static final short LOG_COUNT_MAX = 1000;
	public static final int LOG_TEXT_LENGTH_DEFAULT = 300;

	
	
	/**
	 * Transmit types 0 to 4 fit the low nibble that writeHeader ORs into the first header byte and
	 * that readHeader masks back out.
	 */
	public static final int TRANSMIT_REQ = 0;
	
	public static final int TRANSMIT_RES = 1;

	public static final int TRANSMIT_SVR = 2;

	public static final int TRANSMIT_CLI = 3;
	
	public static final int TRANSMIT_SVR2 = 4;
	
	
	/**
	 * Call events are numbered 1 to 15; getMessageString maps only some of them to text.
	 */
	public static final int CALL_EVENT_OUTGOING_STARTED = 1;
	
	public static final int CALL_EVENT_OUTGOING_PROCESSING = 2;
	
	public static final int CALL_EVENT_OUTGOING_RESP = 3;
	
	public static final int CALL_EVENT_OUTGOING_ERROR = 4;
	
	public static final int CALL_EVENT_INCOMING_STARTED = 5;
	
	public static final int CALL_EVENT_INCOMING_ERROR = 6;
	
	public static final int CALL_EVENT_CALL_CANCELED = 7;
	
	public static final int CALL_EVENT_CALL_CONNECTED = 8;
	
	public static final int CALL_EVENT_REMOTE_BUSY = 9;
	
	public static final int CALL_EVENT_REMOTE_OFFLINE = 10;
	
	public static final int CALL_EVENT_REMOTE_NO_RESP = 11;
	
	public static final int CALL_EVENT_CALL_TERMINATED = 12;
	
	public static final int CALL_EVENT_REGISTER_DONE = 13;
	
	public static final int CALL_EVENT_REGISTER_FAIL = 14;
	
	public static final int CALL_EVENT_PACKET_LOSS = 15;
	
	
	/**
	 * Reason ids 1 to 6, each mapped by getReasonString.
	 */
	public static final int REASON_AAA_FAIL = 1;
	
	public static final int REASON_SVR_NO_RESP = 2;
	
	public static final int REASON_SVR_DISCONN = 3;
	
	public static final int REASON_MEDIA_UNSUPPORTED = 4;
	
	public static final int REASON_LOCAL_ERROR = 5;
	
	public static final int REASON_REMOTE_ERROR = 6;
	
	
	/**
	 * Local result codes in the 1000 and 2000 range, separate from the protocol error codes above.
	 */
	public static final int ERROR_SOCKET_TIMEOUT     = 1000;					// socket timeout
	
	public static final int ERROR_SVR_FULL           = 1005;
	
	public static final int ERROR_PTZ_CONNECT        = 1006;
	
	public static final int SUCCESS_PTZ_CONNECT      = 2000;
	
	/*******************************************************************************************************************
	 * State
	 *******************************************************************************************************************/

	public static final int CONN_MODE_P2P        	 = 1;
	
	/**
	 * getConnectionModeString compares against these two modes and treats any other value as the
	 * default.
	 */
	public static final int CONN_MODE_TCP_RELAY      = 2;
	
	/**
	 * How a parser reaches the unit: TYPE_DDNS is the direct TCP connection (connectType 0),
	 * anything else goes over P2P.
	 */
	public static class Connection
	{
		public static final int TYPE_DDNS = 0;
	}
	
	/**
	 * Commands of the event service.
	 */
	public static class Task
	{
		/**
		 * An alias of the outer constant with the same value, 0x0018, so both names always match.
		 */
		public static final short WESP10_FW_UPDATE_PROGRESS = LayerWespEnum.WESP10_FW_UPDATE_PROGRESS;
	}
	
	/**
	 * Category byte of the header for the event service.
	 */
	public static class SystemID
	{
		/**
		 * Equal to CATEGORY_EVENT, that is 2.
		 */
		public static final int WESP = CATEGORY_EVENT;
	}
	
	
	/**
	 * Zone lists NOTWORKING first, then one value for each service area.
	 */
	static public enum Zone
	{ 
		NOTWORKING, DISCOVERY, LIVE, EVENT, PLAYBACK, PTZ, CONTROL 
		
	};
	
	
	/**
	 * A mutable static flag that starts false; nothing in this class reads or writes it.
	 */
	public static boolean bDiscover = false;
	
	
	
	/**
	 * Reads a WESP 1.0 header into msgHeader.
	 * Returns {status, connectionNumber}; status is 0 on success, negative on failure.
	 */
	public static int[] readHeader(JWESP10Header msgHeader, DataInputStream dataInputStream) 
	{
		// res[0] holds the status (0 on success, -1 to -6 on failure) and res[1] holds the
		// connection number, or -1 or -9 on failure.
		int[] res = new int[2];          
		
		// Fields are cleared first so that any field not reached before a failure reads as zero;
		// fields read before an exception keep their values.
		msgHeader.version = 0;
		msgHeader.transmitType = 0;
		msgHeader.categoryId = 0;
		msgHeader.connectionNumber = 0;
		msgHeader.commandId = 0;
		msgHeader.reserve = 0;
		msgHeader.errorCode = 0;
		msgHeader.bodySize = 0;
		
		// A null stream yields {-1, -1} without reading, the same pair as a negative body size.
		if (dataInputStream == null) 
		{
			res[0] = -1;
			res[1] = -1;		
			return res;
		}
		
		byte buffer = 0;
		
		try 
		{
			// all data is Big Endian
			buffer = dataInputStream.readByte();
			// The byte is signed, so the shifted value is masked to 4 bits. A first byte of 0xB5
			// gives version 11 and transmitType 5.
			msgHeader.version = (byte) ((buffer >> 4) & 0x0F);
			msgHeader.transmitType = (byte) (buffer & 0x0F);
			// readByte is signed, so a category above 0x7F comes out negative and is logged as
			// ffffff.. by Integer.toHexString.
			msgHeader.categoryId = dataInputStream.readByte();
			// readShort is signed, so connection numbers above 0x7FFF are negative, and res[1]
			// carries that signed value.
			msgHeader.connectionNumber = dataInputStream.readShort();
			msgHeader.commandId = dataInputStream.readShort();
			msgHeader.reserve = dataInputStream.readShort();
			msgHeader.errorCode = dataInputStream.readInt();
			msgHeader.bodySize = dataInputStream.readInt();
			
			// A non-zero error code is only logged: the method still returns status 0, so callers
			// must check errorCode themselves.
			if(msgHeader.errorCode != 0x00000000)
			{
				Log.e(TAG, ">>>>>>>>>>> Get readHeader Message B0 \nVersion : " + Utility.toHexString(msgHeader.version) + 
						" TransmitType : " + Utility.toHexString(msgHeader.transmitType) + " CategoryId : " + Integer.toHexString(msgHeader.categoryId)   
														  + " CommandId : " + Integer.toHexString(msgHeader.commandId) +
														  " ErrorCode : " + Integer.toHexString(msgHeader.errorCode) + 
														  " BodySize : " + msgHeader.bodySize + " connectionNumber : " + msgHeader.connectionNumber);	
			}
			
			// A body size of 0x80000000 or more reads as negative and is rejected, although every
			// header field has already been filled.
			if (msgHeader.bodySize < 0) 
			{
				Log.e(TAG, ">>>>>>>>>>> readHeader fail");
				
				res[0] = -1;
				res[1] = -1;				
				return res;
			}
			
		} 
		catch (SocketTimeoutException e) 
		{
			Log.e(TAG, "readHeader SocketTimeoutException " + msgHeader.connectionNumber, e);
			
			res[0] = -2;
			res[1] = -1;
			return res;
			
		} 
		catch (EOFException e) 
		{
			Log.e(TAG, "readHeader EOFException connectionNumber " + msgHeader.connectionNumber, e);
			
			res[0] = -3;
			res[1] = -1;
			return res;
			
		} 
		catch (SocketException e) 
		{
			Log.e(TAG, "readHeader SocketException " + msgHeader.connectionNumber, e);
			
			res[0] = -4;
			// Only a SocketException puts -9 in res[1], which tells it apart from the other
			// failures, all of which give -1.
			res[1] = -9; // socket error
			return res;
			
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "readHeader IOException " + msgHeader.connectionNumber, e);
			
			res[0] = -5;
			res[1] = -1;
			return res;
			
		}
		catch (NullPointerException e) 
		{
			Log.e(TAG, "readHeader NullPointerException " + msgHeader.connectionNumber, e);
			
			res[0] = -6;
			res[1] = -1;
			return res;
		}
		
		// For example, header bytes B1 02 00 05 ... give version 11, transmitType 1, category 2
		// and a result of {0, 5}.
		res[0] = 0;
		res[1] = msgHeader.connectionNumber;
		return res;
	}
	
	/**
	 * Fields are listed in wire order; version and transmitType share the first byte, and the
	 * whole header is 16 bytes.
	 */
	static class JWESP10Header
	{
		byte   version;                                 // 4 bits
		byte   transmitType;                            // 4 bits
		byte   categoryId;                              // 1 byte
		short  connectionNumber;                        // 2 byte	
		short  commandId;                               // 2 byte
		short  reserve;                                 // 2 byte
		int    errorCode;                               // 4 byte	
		int    bodySize;                                // 4 byte
	}
	
	
	/**
	 * The buffer needs at least 16 bytes, and the same array is returned. Bytes 6 to 11 (reserve
	 * and errorCode) are never written, so they keep whatever the buffer held, which is zero for a
	 * new array.
	 */
	public static byte[] writeHeader(byte[] encPacket, int transmitType, int commandId, int bodySize, int categoryID, int chNum, int mConnectionID)
	{
		// high nibble: version marker 0xB, low nibble: transmit type
		byte byte1 = (byte) 0xB0;
		
		// transmitType is ORed in without a mask, so a value above 15 would change the version
		// nibble; TRANSMIT_RES (1) gives 0xB1.
		byte1 = (byte) (byte1 | transmitType);
		
		try
		{
			encPacket[0] = byte1;
			
			encPacket[1] = (byte) categoryID;
			
			// Only the low 16 bits of the id are sent, big-endian; 0x1234 becomes 0x12, 0x34.
			encPacket[2] = (byte) ((mConnectionID >> 8) & 0xFF);
			encPacket[3] = (byte) (mConnectionID & 0xFF);

			// commandId takes the same two-byte big-endian form, so WESP10_SYSTEM_LOG (0x0213)
			// becomes 0x02, 0x13.
			encPacket[4] = (byte) ((commandId >> 8) & 0xFF);
			encPacket[5] = (byte) (commandId & 0xFF);
			
			
			// The body size is big-endian over bytes 12 to 15; a size of 300 becomes 00 00 01 2C.
			encPacket[12] = (byte) ((bodySize >> 24) & 0xFF);
			encPacket[13] = (byte) ((bodySize >> 16) & 0xFF);
			encPacket[14] = (byte) ((bodySize >> 8) & 0xFF);
			encPacket[15] = (byte) (bodySize & 0xFF);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return encPacket;
	}
	
	
	/**
	 * Mode 1 gives "Connection OK", mode 2 gives "Connected", and every other value gives
	 * "Connected (default)".
	 */
	public static String getConnectionModeString(int connectionMode) 
	{
		switch (connectionMode) 
		{
	        case CONN_MODE_P2P:
	            return "Connection OK";
        
	        case CONN_MODE_TCP_RELAY:
	            return "Connected";
        	
	        default:
	        	
	        	return "Connected (default)";
		}
	}

	
	/**
	 * Get message string from event id
	 */
	public static String getMessageString(int id) 
	{
		// OUTGOING_STARTED, INCOMING_STARTED, INCOMING_ERROR, CALL_CANCELED and any unknown id all
		// fall to the default and give an empty string.
		switch (id) 
		{
			case CALL_EVENT_OUTGOING_PROCESSING:
				return "Connect Network";
				
			case CALL_EVENT_OUTGOING_RESP:
				return "Search Best Route";
				
			case CALL_EVENT_OUTGOING_ERROR:
				return "Please Retry";
				
			case CALL_EVENT_CALL_CONNECTED:
				return "Remote Answered";
				
			case CALL_EVENT_CALL_TERMINATED:
				return "Disconnect";
				
			case CALL_EVENT_REMOTE_NO_RESP:
				return "No Response";
				
			case CALL_EVENT_REMOTE_OFFLINE:
				return "Remote Offline";
				
			case CALL_EVENT_REMOTE_BUSY:
				return "Remote Busy";
				
			case CALL_EVENT_REGISTER_DONE:
				return "Register Done";
				
			case CALL_EVENT_REGISTER_FAIL:
				return "Wait Server Response";
				
			case CALL_EVENT_PACKET_LOSS:
				return "Packet Loss";
				
			default:
				return "";
		}
	}

	/**
	 * Get reason string from reason id
	 */
	public static String getReasonString(int reason) 
	{
		// All six reason ids have text; any other value returns an empty string, never null.
		switch (reason) 
		{
			case REASON_AAA_FAIL:
				return "Unauthorized";
				
			case REASON_SVR_NO_RESP:
				return "Server No Response";
				
			case REASON_SVR_DISCONN:
				return "Server Disconnected";
				
			case REASON_MEDIA_UNSUPPORTED:
				return "Unsupported Media";
				
			case REASON_LOCAL_ERROR:
				return "Local Error";
				
			case REASON_REMOTE_ERROR:
				return "Remote Error";
				
			default:
				return "";
		}
	}
}
