package com.obvito.WebEye;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the WESP packet header encoders, a helper that drains the input stream, and the plain data
 * holders for device configuration, status and event records.
 */
public class JWespWebEyeConfigControl extends Thread{
	DataInputStream inStream;
	/**
	 * The field has the same name as the D1ChannelInfo type. Inside expressions the name means
	 * this field, and in type positions it means the nested class.
	 */
	D1ChannelInfo[] D1ChannelInfo = null;

	/**
	 * Debug dump of a decoded header. Each byte or short is masked before toHexString so that a
	 * negative value prints as its unsigned bit pattern.
	 */
	private void printWespHeader(JWESP10Header header){
		JWESP10Header wespHeader = header;
		
		System.out.println("version = " + Integer.toHexString(wespHeader.version&0xff));
		System.out.println("Transmit type = " + Integer.toHexString(wespHeader.transmitType&0xFF));
		System.out.println("categoryId = " + Integer.toHexString(wespHeader.categoryId&0xFF));
		// Without the 0xFFFF mask, a short that sign-extends to int would print with extra leading
		// f digits. For example, (short)0x8001 prints as 8001 and not ffff8001.
		System.out.println("commandId = " + Integer.toHexString(wespHeader.commandId&0xFFFF));
		System.out.println("errorCode = " + Integer.toHexString(wespHeader.errorCode&0xFFFFFFFF));
		System.out.println("bodySize = " + wespHeader.bodySize);
	}
	
	/**
	 * Writes the 12-byte header into the first 12 bytes of encPacket and returns that same array.
	 * encPacket must hold at least 12 bytes, or the writes throw ArrayIndexOutOfBoundsException.
	 * Byte 0 is 0xA0 OR transmitType, byte 1 is 3, bytes 2-3 hold commandId, bytes 4-7 are skipped
	 * for the error code, and bytes 8-11 hold bodySize. The skipped bytes keep whatever encPacket
	 * already held, so they are zero only in a freshly allocated array.
	 */
	private byte[] encodeHeader(byte[] encPacket, int transmitType, short commandId, int bodySize){
		int bodySizeVal = 0;
		int byteArrayPoint = 0;
		bodySizeVal = bodySize;
		
		// generate packet header (12byte)
		encPacket[byteArrayPoint++] = (byte)(0xA0 | transmitType);
		// Second header byte. It is 3 here and in encodeCloudHeader, 1 in encodeMonitorHeader and
		// 2 in encodeEventHeader. Those four methods differ only in this value.
		encPacket[byteArrayPoint++] = 3;

		// commandId is written high byte first, so 0x0102 becomes 0x01 then 0x02.
		encPacket[byteArrayPoint++] = (byte)((commandId >> 8) &0xFF);
		encPacket[byteArrayPoint++] = (byte)((commandId>>0)&0xFF);
		// error code (4byte) ==> 0 so....
		byteArrayPoint += 4;

		// body size
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 24)&0xFF);
		// bodySize is written big-endian over four bytes, so 300 (0x12C) becomes 00 00 01 2C. A
		// negative int is sent as its two's-complement bytes.
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 16)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 8)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 0)&0xFF);
		
		return encPacket;
	}
	
	/**
	 * Same 12-byte layout and preconditions as encodeHeader, except that the second byte is 1.
	 */
	private byte[] encodeMonitorHeader(byte[] encPacket, int transmitType, short commandId, int bodySize){
		int bodySizeVal = 0;
		int byteArrayPoint = 0;
		bodySizeVal = bodySize;
		
		// generate packet header (12byte)
		encPacket[byteArrayPoint++] = (byte)(0xA0 | transmitType);
		encPacket[byteArrayPoint++] = 1;

		encPacket[byteArrayPoint++] = (byte)((commandId >> 8) &0xFF);
		encPacket[byteArrayPoint++] = (byte)((commandId>>0)&0xFF);
		// error code (4byte) ==> 0 so....
		byteArrayPoint += 4;

		// body size
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 24)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 16)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 8)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 0)&0xFF);
		
		return encPacket;
	}
	
	/**
	 * Same 12-byte layout and preconditions as encodeHeader, except that the second byte is 2.
	 */
	private byte[] encodeEventHeader(byte[] encPacket, int transmitType, short commandId, int bodySize){
		int bodySizeVal = 0;
		int byteArrayPoint = 0;
		bodySizeVal = bodySize;
		
		// generate packet header (12byte)
		encPacket[byteArrayPoint++] = (byte)(0xA0 | transmitType);
		encPacket[byteArrayPoint++] = 2;

		encPacket[byteArrayPoint++] = (byte)((commandId >> 8) &0xFF);
		encPacket[byteArrayPoint++] = (byte)((commandId>>0)&0xFF);
		// error code (4byte) ==> 0 so....
		byteArrayPoint += 4;

		// body size
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 24)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 16)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 8)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 0)&0xFF);
		
		return encPacket;
	}
	
	/********************************************************************
	 * cloud interface
	 ********************************************************************/
	private byte[] encodeCloudHeader(byte[] encPacket, int transmitType, short commandId, int bodySize){
		// Produces the same bytes as encodeHeader, with 3 in the second byte.
		int bodySizeVal = 0;
		int byteArrayPoint = 0;
		bodySizeVal = bodySize;
		
		// generate packet header (12byte)
		encPacket[byteArrayPoint++] = (byte)(0xA0 | transmitType);
		encPacket[byteArrayPoint++] = 3;

		encPacket[byteArrayPoint++] = (byte)((commandId >> 8) &0xFF);
		encPacket[byteArrayPoint++] = (byte)((commandId>>0)&0xFF);
		// error code (4byte) ==> 0 so....
		byteArrayPoint += 4;

		// body size
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 24)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 16)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 8)&0xFF);
		encPacket[byteArrayPoint++] = (byte)((bodySizeVal >> 0)&0xFF);
		
		return encPacket;
	}
	/*******************************************************************/

	// discards whatever is currently pending on the input stream; returns the byte count
	private synchronized int flushInStream(){
		int available = 0;
		try {
			// available() only reports what can be read without blocking, so bytes that arrive
			// after this call stay in the stream.
			available = inStream.available();
			if(available > 0){
				byte[] discard = new byte[available];
				// readFully blocks until exactly 'available' bytes are read, or throws
				// EOFException (an IOException) if the stream ends first.
				inStream.readFully(discard);
			}
		} catch (IOException | NullPointerException e) {
		}
		// If inStream is null, the NullPointerException is caught and 0 is returned. If readFully
		// fails, the exception is swallowed and the count from available() is still returned, even
		// though not all of those bytes were discarded.
		return available;
	}

	/**
	 * Decoded header fields as printed by printWespHeader. The fields are signed Java types, so
	 * readers must mask them to get unsigned values.
	 */
	class JWESP10Header{
		byte version;
		byte transmitType;
		byte categoryId;
		short commandId;
		int errorCode;
		int bodySize;
	}
	
	public class BaseAddrInfo { public int baseAddress; } //Base Address (4byte)
	public class EventSystemInfo {
		public short channelCount;
		public short channelReserved;
		public short sensorCount;
		public short sensorReserved;
		public short relayCount;
		public short relayReserved;
		public short audioInCount;
		public short audioInReserved;
		public short audioOutCount;
		public short audioOutReserved;
		public short textCount;
		public short textReserved;
		/**
		 * Each of these enable arrays is allocated with a fixed length of four, whatever the
		 * matching count field says.
		 */
		public long channelEnable[] = new long[4];
		public long sensorEnable[] = new long[4];
		public long relayEnable[] = new long[4];
		public long audioInEnable[] = new long[4];
		public long audioOutEnable[] = new long[4];
		public long textEnable[] = new long[4];
		public byte 	hddCount;
		public String serialNumber;
		public String swVersion; //char[40]
		public String hwVersion; //char[40]
		public String modelName; //char[40]
		public String mac; //char[12]
		public byte serialCount;
	}
	
	public class SystemInfo {
		public long magicNumber;	//8byte
		public String serial;		//40byte
		public String swVersion;	//40byte
		public String hwVersion;	//40byte
		public String modelName;	//40byte
		public String userDefinedName;	//40byte
		public String description;		//40byte
		public String location;		//40byte
		public byte[]      mac;
		public int				ip;
	}
	
	public class ResolutionMap {
		int num;
		ResolutionInfo []info;
	}
	
	public class ResolutionInfo{
		public short		num;
		public short 		width;
		public short 		height;
		public byte 		attr;
		public String 		name;		//char[16]
	}
	
	public class DstInfo{
		public int tzCount;
		public DstParm dstParm[];
		public byte dstTable[];        //32 index(0~127)
	}
	
	public class DstParm { 	//15 byte
		public		byte 	gmt;		// [0~47]        0:GMT+0:00(Greenwich Mean Time,GMT) 
									//				47:GMT-11:00 (International Date Line West, IDLW)
		public		short 	shift;		// [0~720]       low half-word:(hour:min)
		public		byte 	smon;		// [1~12]        start month
		public		byte 	swday;		// [[0-Sun...6-Sat]] start week day
		public		byte 	sweek;		// [1~5]         start week offset((Sunday,1 to Sunday,5))
		public		byte 	smin;		// [0~59]        start min
		public		byte 	shour;		// [0~23]        start hour
		public		byte 	smday;		// [1~31]        start month day
		public		byte 	emon; 		// [1~12]        end month
		public		byte 	eweek;		// [1~5]         end week offset((Sunday,1 to Sunday,5))
		public		byte 	eday; 		// [[0-Sun...6-Sat]] end week day
		public		byte 	emin; 		// [0~59]        end min
		public		byte 	ehour;		// [0~23]        end hour
		public		byte 	esmday;		// [1~31]        end month day
		public		String 		dstName; 	//16 char
	}
	
	public class TimeInfo {
		public long         	time;				// 48 byte  (typedef MIL_INT64 bb_time, MIL_INT64 long long)
												// the number of seconds that have elapsed since January 1, 1970.
		public short          	timeIndex; 			// Timezone Index
		public byte         	byNTPMode;   		// 88	0:off, 1:on
		public byte				byNTPIPUse;
		public int				nNTPLocalIP;
		public int         		nNTPInterval;  		// 92	the number of minutes that have elapsed.
		public short			timeZone;
		public boolean			isDstEnable;
		public boolean			isDstNow;
		public DstInfo			dstInfo;
	}
	
	public class NetworkInfo {
		public int		ip;
		public int		gateway;
		public int		netmask;
		public int		dns1;
		public int		dns2;
		public int		dns3;
		public int		broadcast;
		public byte		interfaceType;
		public boolean	isWrsPublic;
		public boolean	isDHCPEnable;
		public byte		xDSLStatus;
		public String 	xDSLAssignedIP; 	//(40byte)
		public byte 	PSTNISP;
		public String 	PSTNPhoneNumber;	//(40byte)
		public byte	PSTNScriptUse;
		public byte[]	PSTNScriptItem;
		public String[] PSTNScriptParm;
		public int		PSTNTimeout;
		public String	networkId;		//32char  (additional)
		public String	networkPassword;//32char  (additional)
		public String	domainName;		//64char  (additional)
		public byte		wrsStatus;
		public String	wrsToken;		//64char
		public String	wrsServer;		//64char
		public short	wrsRegistrationInterval;
		public String	wrsGroupName;
	}
	
	public class NetworkConfiguration{
		public short portSocketServer;	//(2byte)
		public  int keepAlive;	//(1 byte)
	}
	
	public class SecurityInfo{
		public boolean 	isEncryptEnable;
		public byte 	securityLevel;
		public boolean 	isFilterEnable;
		public boolean 	isAllowMode;
		public String  	encryptKey; 	//99byte
		public IPFilter filter[];
	}
	
	public class IPFilter{
		public boolean 	isEnable;
		public int 		from;
		public int 		to;
	}
	
	/**
	 * Same fields as ChannelInfo, plus encCount, the per-encoder settings in enc, and
	 * supportedResol.
	 */
	public class D1ChannelInfo {
		public byte		number;	//(SYSTEM DEFINED) channel number(les:one)
		public boolean 	isEnable;
		public String 	name; 	//(SYSTEM DEFINED)40byte ^M^J
		public byte 	encCount; 	//(SYSTEM DEFINED)0 or 1
		public boolean 	isNTSC;		//(SYSTEM DEFINED)
		public byte 	md_sensitivity;
		public boolean 	isInternal;
		public boolean 	isBWCamera;
		public byte 	quality;
		public byte 	rotate; //rotate 없음(SYSTEM DEFINED)
		public byte[] 	calibrate; //calibrate 없음(SYSTEM DEFINED) 34byte
		public boolean  isInternalExist;
		public boolean  isNTSCOut;
		public boolean  isPanReverse;
		public boolean  isTileReverse;
		public byte     ptzPort;
		public byte     ptzBase;
		public boolean  isQboxEnable;
		public byte     qboxX1;
		public byte     qboxY1;
		public byte     qboxX2;
		public byte     qboxY2;
		public byte     qboxAmbientLevel;
		public boolean  hasIris;
		public boolean  hasFlikerless;
		public boolean  isEnableIris;
		public boolean  isEnableFlikerless;
		/**
		 * Per-encoder settings for this channel. Its length is not tied to encCount by anything in
		 * this class.
		 */
		public D1EncoderInfo[] enc;
		public short supportedResol;
	}
	
	public class D1EncoderInfo {
		public byte 	encNo; 	//0~7
		public byte 	enable; 	//enable
		public byte 	encType; 	//0:mpeg4 1:h264 2:mjpeg
		public byte 	resol; 	//0:cif, 1:.., 2:.., 3:max resol
		public byte 	brType; 	//0:VBR, 1:CBR
		public int		frameRate; 	//1~30   execpt -1(max frame rate) / item[0]  >>>> 4byte
		public byte 	qual; 		//1~5
		public byte 	ipratio; 	//1~7
		public int		bitRate; 	//VBR(32~2048) / CBR(128~4096)
	}
	
	class ScheduleMapInfo{
		byte relayTotalCount; //(SYSTEM DEFINED) total relay count
		boolean isUseSpecialTime[];
		short relay_post[];
		int relayMap[][];
	}
	
	public class SmtpInfo{
		public String senderAddr; 		//(char[64])
		public String recipientAddr; 	//(char[64])
		public String mailServer; 		//(char[64])
		public int attribute;
		public boolean isUseMailServer;
		public boolean isBase64Encode;
		public short period_interval;
	}
	
	public class FtpInfo{
		public String server; 	//(char[64])
		public String path; 	//(char[64])
		public String username; 	//(char[32])
		public String password; 	//(char[32])
		public ChannelFtpInfo chFtpInfo[];
	}
	
	public class ChannelFtpInfo{
		public byte resolution; 	//0 :regular,1:600*480,2:320*240
		public FileNameMethod	nameMethod;		//ch_num(0/1), date_time(0/1), system name (4byte)
		public boolean isPeriod;
		public int periodInterval;
		public int attribute;
	}
	
	public class FileNameMethod{
		public boolean isChNum;
		public boolean isDateTime;
		public boolean isSystemName;
	}
	
	public class ScheduleTimeInfo{
		public byte		weekdayStart;
		public byte		weekdayEnd;
		public short	dayStart;
		public short	dayEnd;
		public SpecialTime[] specialTime;
	}
	
	public class SpecialTime{
		public short dayStart;
		public short dayEnd;
	}
	
	public class SensorInfo{
		public int     sensorCount;
		public int     status; //0:disable 1:N.O. 2:N.C.
	}
	
	public class SensorMode {
		public int     sensorCount;
		public int 	mode;            //0:normal mode, 1:on/off mode
	}
	
	public class RelayInfo{
		public int		relayCount;
		public int		status;
	}
	
	public class SerialDeviceInfo{
		public int index;
		public byte  interfaceType; //0~4 485-half, 485-full, 232-c, 232-normal, cameresever
		public byte  buadrate; 	 //0~12
		public byte  databit;		//0~4
		public byte  paritybit;	//0~5
		public byte  stopbit;	//0~2
	}
	
	public class DeviceInfo{
		public int 	serialCount;
		public Device device[];
	}
	
	public class Device{
		public byte 	type; 		//0~4: DVR, SEQ, KEY, MOD, BYP
		public byte 	dependency; 	//0~4: Ch1~4
		public String  	name; 	//(SYSTEM DEFINED)128byte
	}
	
	public class MiscInfo {
		public byte	type;
		public byte payload;
		public int  payload_len;
	}
	
	public class ModemDeviceInfo{
		public String	init_command;
	}
	
	public class KeyboardDeviceInfo {
		public int BaseAddress;
	}
	
	public class AudioDeviceInfo{
		public byte channel;
		public boolean enableRecord;
		public boolean enable20db;
		public byte level;
		public boolean enableChannel;
	}
	
	public class PtzInfo {
		public boolean	isFlikerlessMode;
		public boolean	isBlcMode;
		public boolean	bHasFlikerlessMode;
		public boolean	bHasBlcMode;
		public PtzPresetInfo preset[];
		public PtzAuxInfo auxInfo[];
		public byte	ptzMode;
		public PtzGroupInfo group[];
		public boolean isPanReverseMode;
		public boolean isTiltReverseMode;
		public boolean isGiveTakeMode;
		public int timeoutGiveTake;
		public byte	byEnabledGroup;
	}
	
	public class PtzPresetInfo {
		public String  name; //char[40]
		public boolean isEnable;
	}
	
	public class PtzAuxInfo {
		public String  name; //char[4][24]
		public int value;   //0:null 1:enable 2:disable
		public boolean isUse;
	}
	
	public class PtzGroupInfo {
		public byte bySeq[];	//char[4][24]
		public boolean preset[]; //BOOL
		public int waitTime;
		public boolean isEnable;
		public String   name; 	//char[24]
	}
	
	public class SensorPresetInfo {
		SensorPresetSchedInfo[] wdd;
		SensorPresetSchedInfo[] wed;
		SensorPresetSchedInfo[] wdn;
		SensorPresetSchedInfo[] wen;
		int sensorCount;
		int channelCount;
	}
	
	public class SensorPresetSchedInfo {
		byte[] sensorPreset;
		int postAlarm;
		int swingTime;
		byte disableSpTime;
	}
	
	public class UserInfo {
		public String  username; //char[32]
		public String  password; //char[32]
		public int      userAttribute;
		public int		userChAttribute;
	}
	
	public class SystemLog {
		public short  ms;      //mSec    ... 0~999
		public int   tm;      //유닉스타임
		public byte   reserved;
		public byte   category;  //these enums are equal to myapp.h
		public int   code;      //return code
		public short  channel;   //channel
		public short  pay_load_size;
	}
	
	public class CameraTimeInfo {
		public long  secTime;       //유닉스타임
		public short  msecTime;      //mSec    ... 0~999
		public short  timeZone;        //integer value
		public byte   dst;             //일광절약시간: 0 -> false, !0 -> true
	}
	
	public class StatusInfo{
		public long eventCount;
		public CameraTimeInfo cameraInfo;
		/**
		 * The list starts empty and is never null, so callers can add to it directly. eventCount
		 * is a separate field and is not kept in step with the list size here.
		 */
		public List<EventInfo> eventInfo = new ArrayList<EventInfo>();
	}
	
	public class EventInfo{
		public byte category;
		public long code;
		public byte payloadCount;
		/**
		 * The list starts empty. payloadCount is a separate field and is not kept in step with the
		 * list size here.
		 */
		List<PayloadInfo> payloadInfo = new ArrayList<PayloadInfo>();
	}
	
	public class PayloadInfo{
		public short payloadLength;
		public byte payloadType;
		public byte[] payload;
	}
	
	/**
	 * Per-channel camera settings without encoder data. Keep any field changes in step with
	 * D1ChannelInfo, which repeats this list.
	 */
	public class ChannelInfo {
		public byte		number;	//(SYSTEM DEFINED) channel number(les:one)
		public boolean 	isEnable;
		public String 	name; 	//(SYSTEM DEFINED)40byte ^M^J
		public boolean 	isNTSC;		//(SYSTEM DEFINED)
		public byte 	md_sensitivity;
		public boolean 	isInternal;
		public boolean 	isBWCamera;
		public byte 	quality;
		public byte 	rotate; 		//rotate 없음(SYSTEM DEFINED)
		public byte[] 	calibrate; 	//calibrate 없음(SYSTEM DEFINED) 34byte
		public boolean  isInternalExist;
		public boolean  isNTSCOut;
		public boolean  isPanReverse;
		public boolean  isTileReverse;
		public byte     ptzPort;
		public byte     ptzBase;
		public boolean  isQboxEnable;
		public byte     qboxX1;
		public byte     qboxY1;
		public byte     qboxX2;
		public byte     qboxY2;
		public byte     qboxAmbientLevel;
		public boolean  hasIris;
		public boolean  hasFlikerless;
		public boolean  isEnableIris;
		public boolean  isEnableFlikerless;
	}
	/**
	 * Queries miscellaneous info type 2 and reports server recording mode.
	 */
	public boolean isServerRecordingMode() {
		MiscInfo info = getMiscellaneousInfo((byte) 2);
		
		// Only a payload of exactly 0x01 means true; every other value, including negative bytes,
		// means false.
		return ((info.payload == 0x01)? true:false);
	}
	public class VideoCtrl {
		public byte Version;
		public byte Attr[];
		public byte WB;
		public byte DSSVal;
		public byte BLC;
		public byte DSS;
		public byte ElcLevel;
		public byte DNN;
		public byte AGC;
		public byte AGCVal;
		public byte DCLevelBase;
		public byte DCLevel;
		public byte Lens;
		public byte Shutter;
		public byte ShutterVal;
		public byte Strobe;
	}
}
