package com.obvito.WebEye;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request/reply client for device settings over a pair of data streams. Each call sends a 12-byte
 * header and a body, then reads a reply header and, only when its errorCode is 0, the reply body.
 * Multi-byte fields are big-endian, as DataInput/DataOutputStream use.
 */
public class JWespWebEyeConfigControl extends Thread
{
	
	DataInputStream  inStream;
	DataOutputStream outStream;
	/**
	 * Holds the device's nonzero errorCode, or -3 when the reply header cannot be read or an
	 * IOException occurs. It is never reset on success, so check it only after a call returned
	 * null or false.
	 */
	public int  lastErrorCode;
		
	/**
	 * Reply header. Only bodySize and errorCode are consulted by these methods.
	 */
	class JWESP10Header
	{
		int bodySize;
		byte categoryId;
		short commandId;
		int errorCode;
		byte transmitType;
		byte version;
	};
  
	public class ScheduleTimeInfo
	{
		public byte weekdayStart;
		public byte weekdayEnd;
		public short dayStart;
		public short dayEnd;
		
		public SpecialTime specialTime[];
	};
	
	public class SpecialTime
	{
		public short dayStart;
		public short dayEnd;
	};
	
	
	public class ChannelFtpInfo
	{
		public int attribute;
		public byte resolution;
		public FileNameMethod nameMethod;
		public boolean isPeriod;
		public int periodInterval;
	};
	
	public class FileNameMethod
	{
		public boolean isDateTime;
		public boolean isChNum;
		public boolean isSystemName;
		
	};
	
	public class FtpInfo
	{
		public String server;
		public String username;
		public String password;
		public String path;
		
		public ChannelFtpInfo  chFtpInfo[];
	};

	
	public class SmtpInfo
	{
		public String recipientAddr;
		public String senderAddr;
		public String mailServer;
		public boolean isUseMailServer;
		public boolean isBase64Encode;

		public short period_interval;
		public int attribute;
		
	};
	
	
	class ScheduleMapInfo
	{
		byte relayTotalCount;
		boolean isUseSpecialTime[];
		int relayMap[][];	//[specialTime index][relay index]
		
		short relay_post[]; 
	};
	
	public class DeviceInfo
	{
		public int   serialCount;
	    public Device device[];
	};
	
	public class Device
	{
		public String name;
		public byte   type;
		public byte   dependency;
	};
	
	public class SerialDeviceInfo
	{
		public byte interfaceType;
		public int index;
		public byte paritybit;
		public byte stopbit;
		public byte databit;
		public byte buadrate;
	};

	public class SensorInfo
	{
		public int sensorCount;
		public int status;	
	};

	public class SensorMode
	{
		public int sensorCount;
		public int mode;	
	};
	
	
	public class RelayInfo
	{
		public int relayCount;
		public int status;
	};
	
	public class MiscInfo
	{
		public byte type;
		public int  payload_len;
		public byte payload;
	};
	
	ScheduleTimeInfo scheduleTimeInfo = null;
	FtpInfo ftpinfo = null;
	SmtpInfo smtpinfo = null;
	
	ScheduleMapInfo schedMap = null;
	
	DeviceInfo deviceInfo = null;
	SerialDeviceInfo serialDeviceInfo = null;
	SensorInfo sensorInfo = null;
	SensorMode sensorMode = null;
	RelayInfo  relayInfo  = null;
	
	MiscInfo miscInfo =  null;	
	
	
	/**
	 * Every request method is synchronized so one request and its reply use the shared streams at
	 * a time. Overlapping calls would read each other's replies.
	 */
	public synchronized ScheduleTimeInfo getScheduleTimeInfo()
	{
		JWESP10Header header;
		byte [] encpacket;
		int i;
		
		flushInStream();
		header = new JWESP10Header();
		
		try
		{	
			encpacket = new byte[12];
			// The last argument equals the number of body bytes written after the 12-byte header:
			// 0 for this read request.
			encodeHeader(encpacket, 0, (short)23, 0);
			
			outStream.write(encpacket, 0, 12);
			outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			// A nonzero errorCode means no body is read; the code is passed on through
			// lastErrorCode.
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			scheduleTimeInfo = new ScheduleTimeInfo();
			
			scheduleTimeInfo.weekdayStart = this.inStream.readByte();
			scheduleTimeInfo.weekdayEnd =  this.inStream.readByte();
			// Reserved short between the weekday and day fields. setScheduleTimeInfo sends 0 in
			// its place.
			this.inStream.readShort();
			scheduleTimeInfo.dayStart = this.inStream.readShort();
			scheduleTimeInfo.dayEnd = this.inStream.readShort();
			
			// There are always exactly four special-time slots, matching the four pairs
			// setScheduleTimeInfo writes.
			scheduleTimeInfo.specialTime = new SpecialTime[4];
			for(i = 0; i < 4; i++)
			{
				scheduleTimeInfo.specialTime[i] = new SpecialTime();
				scheduleTimeInfo.specialTime[i].dayStart = this.inStream.readShort();
				scheduleTimeInfo.specialTime[i].dayEnd = this.inStream.readShort();
			}	
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		
		return scheduleTimeInfo;
	}
	
	
	
	public synchronized boolean setScheduleTimeInfo( ScheduleTimeInfo scheduleTimeInfo )
	{
		JWESP10Header header;
		byte [] encpacket;
		int i;
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{	
			encpacket = new byte[12];
			// 24 is two weekday bytes, a reserved short, dayStart and dayEnd, then four
			// special-time pairs of two shorts each.
			encodeHeader(encpacket, 0, (short)24, 24);
			
			this.outStream.write(encpacket, 0, 12);
			
			this.outStream.writeByte(scheduleTimeInfo.weekdayStart);
			this.outStream.writeByte(scheduleTimeInfo.weekdayEnd);
			this.outStream.writeShort(0);
			this.outStream.writeShort(scheduleTimeInfo.dayStart);
			this.outStream.writeShort(scheduleTimeInfo.dayEnd);
			
			// Precondition: specialTime holds at least four non-null entries. Otherwise a runtime
			// exception escapes, since only IOException is caught.
			for(i = 0; i < 4; i++)
			{
				this.outStream.writeShort(scheduleTimeInfo.specialTime[i].dayStart);
				this.outStream.writeShort(scheduleTimeInfo.specialTime[i].dayEnd);
			}	
			
			outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return false;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return false;
			}
			
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return false;
		}
		
		return true;
	}
	
	

	
	
	public synchronized FtpInfo getFtpInfo()
	{
		JWESP10Header header;
		byte [] encpacket;
		int i;
		byte fileNameMethod;
		int chSize;
		byte string_buffer[];
		
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket,0, (short) 25, 0);
			
			this.outStream.write(encpacket, 0, 12);
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
			return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			chSize = this.inStream.readInt();
			
			// The body holds a 4-byte count and 168 bytes of strings (64+24+16+64), then 12 bytes
			// per channel. A 220-byte body therefore allows at most 4 channels; a larger count
			// would read past the reply.
			if(chSize < 0 || chSize > (header.bodySize - 172) / 12)
			{
				this.lastErrorCode = -3;
				return null;
			}
			
			ftpinfo = new FtpInfo();
			ftpinfo.chFtpInfo = new ChannelFtpInfo[chSize];
			
			string_buffer = new byte[64];
			this.inStream.read(string_buffer,0,64);
			ftpinfo.server = new String(string_buffer, 0,  this.getStringLength(string_buffer, 64));
			
			string_buffer = new byte[24];
			this.inStream.read(string_buffer,0,24);
			ftpinfo.username = new String(string_buffer, 0,  this.getStringLength(string_buffer, 24));
			
			string_buffer = new byte[16];
			this.inStream.read(string_buffer,0,16);
			ftpinfo.password = new String(string_buffer, 0,  this.getStringLength(string_buffer, 16));
			
			string_buffer = new byte[64];
			this.inStream.read(string_buffer,0,64);
			ftpinfo.path = new String(string_buffer, 0,  this.getStringLength(string_buffer, 64));
			
			for(i = 0; i<chSize; i++)
			{
				ftpinfo.chFtpInfo[i] = new ChannelFtpInfo();
				ftpinfo.chFtpInfo[i].nameMethod = new FileNameMethod();
				ftpinfo.chFtpInfo[i].resolution = this.inStream.readByte();
				
				fileNameMethod = this.inStream.readByte();
				
				// Bit 0x1 is date/time, 0x2 channel number and 0x4 system name. setFtpInfo packs
				// the same bits; for example, date/time plus system name gives 0x5.
				ftpinfo.chFtpInfo[i].nameMethod.isDateTime = (fileNameMethod & 0x1) != 0;
				ftpinfo.chFtpInfo[i].nameMethod.isChNum = (fileNameMethod & 0x2) !=0;
				ftpinfo.chFtpInfo[i].nameMethod.isSystemName = (fileNameMethod & 0x4) != 0;
				
				ftpinfo.chFtpInfo[i].isPeriod =  this.inStream.readByte() != 0;
				// Reserved byte after isPeriod. Skipping it keeps the channel record at 12 bytes,
				// so the next channel starts at the right offset.
				this.inStream.readByte();
				ftpinfo.chFtpInfo[i].periodInterval = this.inStream.readInt();
				ftpinfo.chFtpInfo[i].attribute = this.inStream.readInt();
			}
			
			
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		return ftpinfo;
	}
	
	
	
	/**
	 * Precondition: chFtpInfo, every string and every nameMethod are non-null. An empty chFtpInfo
	 * sends a 172-byte body with count 0.
	 */
	public synchronized boolean setFtpInfo( FtpInfo ftpinfo )
	{
		JWESP10Header header;
		byte [] encpacket;
		int i;
		byte fileNameMethod;
		byte string_buffer[];
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			// Body size is 4 + 64 + 24 + 16 + 64 = 172, plus 12 per channel (four single bytes and
			// two ints). For example, 3 channels give 208.
			encodeHeader(encpacket,0, (short) 26, 172 + ftpinfo.chFtpInfo.length * 12);
			
			this.outStream.write(encpacket, 0, 12);
			
			this.outStream.writeInt(ftpinfo.chFtpInfo.length);
			
			string_buffer = new byte[64];
			// getBytes uses the platform default charset. The encoded server must fit in 64 bytes,
			// or arraycopy throws an unchecked exception that is not caught here. Shorter strings
			// are padded with the zero bytes of the new array. The same rule holds for username
			// (24), password (16) and path (64).
			byte[] tmp = ftpinfo.server.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,64);
			
			string_buffer = new byte[24];
			tmp = ftpinfo.username.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,24);
			
			string_buffer = new byte[16];
			tmp = ftpinfo.password.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,16);
			
			string_buffer = new byte[64];
			tmp = ftpinfo.path.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,64);
			
			for(i = 0; i<ftpinfo.chFtpInfo.length; i++)
			{
				this.outStream.writeByte(ftpinfo.chFtpInfo[i].resolution);
				
				fileNameMethod = 0;
				if(ftpinfo.chFtpInfo[i].nameMethod.isDateTime) fileNameMethod |= 0x1;
				if(ftpinfo.chFtpInfo[i].nameMethod.isChNum) fileNameMethod |= 0x2;
				if(ftpinfo.chFtpInfo[i].nameMethod.isSystemName) fileNameMethod |= 0x4;

				this.outStream.writeByte(fileNameMethod);
				this.outStream.writeByte(ftpinfo.chFtpInfo[i].isPeriod?(byte)1:(byte)0);
				
				// Reserved byte; it must be written so each channel record stays 12 bytes.
				this.outStream.writeByte(0);
				this.outStream.writeInt(ftpinfo.chFtpInfo[i].periodInterval);
				this.outStream.writeInt(ftpinfo.chFtpInfo[i].attribute);
			}
				
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return false;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return false;
			}
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return false;
		}
		
		return true;
	}
	
	
	public synchronized SmtpInfo getSmtpInfo()
	{
		JWESP10Header header;
		byte [] encpacket;
		byte string_buffer[];
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket,0, (short) 27, 0);
			
			this.outStream.write(encpacket, 0, 12);
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			smtpinfo = new SmtpInfo();
			
			string_buffer = new byte[64];
			this.inStream.read(string_buffer,0,64);
			smtpinfo.recipientAddr = new String(string_buffer, 0,  this.getStringLength(string_buffer, 64));
			
			string_buffer = new byte[64];
			this.inStream.read(string_buffer,0,64);
			smtpinfo.senderAddr = new String(string_buffer, 0,  this.getStringLength(string_buffer, 64));
			
			string_buffer = new byte[64];
			this.inStream.read(string_buffer,0,64);
			smtpinfo.mailServer = new String(string_buffer, 0,  this.getStringLength(string_buffer, 64));
			
			smtpinfo.isUseMailServer = (this.inStream.readByte()==0) ? false : true;
			smtpinfo.isBase64Encode = (this.inStream.readByte()==0) ? false : true;
			
			smtpinfo.period_interval = this.inStream.readShort();
			smtpinfo.attribute = this.inStream.readInt();
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		return smtpinfo;
	}
	
	
	
	public synchronized boolean setSmtpInfo( SmtpInfo smtpinfo )
	{
		JWESP10Header header;
		byte [] encpacket;
		byte string_buffer[];
			
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			// 200 is three 64-byte strings, two flag bytes, a short and an int.
			encodeHeader(encpacket,0, (short) 28, 200);
			
			this.outStream.write(encpacket, 0, 12);
			
			string_buffer = new byte[64];
			// The same fit rule as in setFtpInfo applies: each encoded string must fit in 64
			// bytes, and shorter ones are zero-padded.
			byte[] tmp = smtpinfo.recipientAddr.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,64);
			
			string_buffer = new byte[64];
			tmp = smtpinfo.senderAddr.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,64);
			
			string_buffer = new byte[64];
			tmp = smtpinfo.mailServer.getBytes(); 
			System.arraycopy(tmp, 0, string_buffer, 0, tmp.length);
			this.outStream.write(string_buffer,0,64);
			
			this.outStream.writeByte(smtpinfo.isUseMailServer ? 1 : 0);
			this.outStream.writeByte(smtpinfo.isBase64Encode ? 1 : 0);
			this.outStream.writeShort(smtpinfo.period_interval);
			this.outStream.writeInt(smtpinfo.attribute);
			
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return false;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return false;
			}
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return false;
		}
		
		return true;
	}
	
	
	public synchronized ScheduleMapInfo getScheduleMapInfo()
	{
		JWESP10Header header;
		byte [] encpacket;
		int i,j;
		byte temp;
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{	
			encpacket = new byte[12];
			encodeHeader(encpacket, 0, (short)29, 0);
				
			this.outStream.write(encpacket, 0, 12);
			this.outStream.flush();
				
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			schedMap = new ScheduleMapInfo();
			
			schedMap.relayTotalCount = this.inStream.readByte();
			
			// readByte is signed, so counts of 128 or more arrive negative and are rejected here.
			// 127 is the largest relay count accepted.
			if(schedMap.relayTotalCount < 0)
			{
				this.lastErrorCode = -3;
				return null;
			}
			
			temp = this.inStream.readByte();
			
			// Bits 0 to 3 of the flag byte give the four special-time flags; higher bits are
			// ignored.
			schedMap.isUseSpecialTime = new boolean[4];
			
			for(i = 0; i < 4; i++)
				schedMap.isUseSpecialTime[i] = ((( 1 << (i)) & temp) != 0);
			
			// Reserved short; setScheduleMapInfo sends 0 here.
			this.inStream.readShort();
			
			schedMap.relayMap = new int[4][schedMap.relayTotalCount];
			
			// Row-major order: all relays for special time 0, then special time 1, and so on.
			// setScheduleMapInfo writes in the same order.
			for(i = 0; i < 4; i++)
				for(j = 0; j < schedMap.relayTotalCount; j++)
					schedMap.relayMap[i][j] = this.inStream.readInt();
			
			schedMap.relay_post = new short[schedMap.relayTotalCount];
			
			for( i = 0; i < schedMap.relayTotalCount; i++)
				schedMap.relay_post[i] = this.inStream.readShort();
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		
		return schedMap;
	}
	
	
	
	/**
	 * Precondition: isUseSpecialTime has at least 4 entries, relayMap has 4 rows of at least
	 * relayTotalCount ints, and relay_post has at least relayTotalCount entries.
	 */
	public synchronized boolean setScheduleMapInfo( ScheduleMapInfo scheduleMapInfo )
	{
		JWESP10Header header;
		byte [] encpacket;
		int i,j;
		byte temp;
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{	
			encpacket = new byte[12];
			// The body is 4 bytes (count, flag byte, reserved short) plus 18 per relay: four ints
			// from relayMap and one short from relay_post. For example, 3 relays give 58.
			encodeHeader(encpacket, 0, (short)30, 4 + 18 * scheduleMapInfo.relayTotalCount);
			
			this.outStream.write(encpacket, 0, 12);
			
			this.outStream.writeByte(scheduleMapInfo.relayTotalCount);
			
			temp = (byte) 0x81;
			
			// Flag i sets bit i, the same bits getScheduleMapInfo decodes.
			for(i = 0; i < 4; i++)
			{
				if(scheduleMapInfo.isUseSpecialTime[i])
					temp |= (byte)(1 << i);
			}
			
			this.outStream.writeByte(temp);
			this.outStream.writeShort(0);
			
			for(i = 0; i < 4; i++)
				for(j = 0; j < scheduleMapInfo.relayTotalCount; j++)
					this.outStream.writeInt(scheduleMapInfo.relayMap[i][j]);
			
			for( i = 0; i < scheduleMapInfo.relayTotalCount; i++)
				this.outStream.writeShort(scheduleMapInfo.relay_post[i]);
				
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return false;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return false;
			}
			
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return false;
		}
		
		
		return true;
	}
		
	
	public synchronized SensorInfo getSensorInfo()
	{
		JWESP10Header header;
		byte encpacket[];
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket, 0, (short)21, 6);
			
			this.outStream.write(encpacket, 0, 12);
			// The two selector bytes are the only difference between this request and those in
			// getSensorMode, getRelayInfo and getDeviceInfo. All four share command 21 and body
			// size 6.
			this.outStream.writeByte(2);
			this.outStream.writeByte(0);
			this.outStream.writeInt(0);
			
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0) 
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			sensorInfo = new SensorInfo();
			
			// A body length of 5 matches the one count byte plus the four status bytes read next.
			// Any other length returns null.
			if(this.inStream.readInt() == 5)
			{
				// The count comes from a signed byte, so values above 127 appear negative.
				sensorInfo.sensorCount = this.inStream.readByte();
				sensorInfo.status = this.inStream.readInt();
			}
			else
				return null;
				
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		return sensorInfo;
	}
		

	public synchronized SensorMode getSensorMode()
	{
		JWESP10Header header;
		byte encpacket[];
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket, 0, (short)21, 6);
			
			this.outStream.write(encpacket, 0, 12);
			this.outStream.writeByte(2);
			this.outStream.writeByte(2);
			this.outStream.writeInt(0);
			
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			sensorMode = new SensorMode();
			
			if(this.inStream.readInt() == 5)
			{
				sensorMode.sensorCount = this.inStream.readByte();
				sensorMode.mode = this.inStream.readInt();
			}
			else
				return null;
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		return sensorMode;
	}
	
	public synchronized RelayInfo getRelayInfo()
	{
		JWESP10Header header;
		byte encpacket[];
		
		flushInStream();
		
		System.out.println("start getRelayInfo()\n");
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket, 0, (short)21, 6);
			this.outStream.write(encpacket, 0, 12);
			this.outStream.writeByte(1);
			this.outStream.writeByte(0);
			this.outStream.writeInt(0);
			
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			relayInfo = new RelayInfo();
			
			if(this.inStream.readInt() == 5)
			{
				relayInfo.relayCount = this.inStream.readByte();
				relayInfo.status = this.inStream.readInt();
			}
			else
			{
				return null;
			}
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		return relayInfo;
	}
	
	public synchronized MiscInfo getMiscellaneousInfo(byte type)
	{
		JWESP10Header header;
		byte encpacket[];
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			// The body is the single type byte.
			encodeHeader(encpacket, 0, (short)515, 1);
			
			this.outStream.write(encpacket, 0, 12);
			this.outStream.writeByte(type);
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			miscInfo = new MiscInfo();
			miscInfo.type = this.inStream.readByte();
			miscInfo.payload_len = this.inStream.readInt();
			miscInfo.payload = this.inStream.readByte();
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}
		
		return miscInfo;	
	}
	
	
	public synchronized DeviceInfo getDeviceInfo()
	{
		JWESP10Header header;
		byte encpacket[];
		
		byte [] string_buffer;
		
		int devInfoCnt;
		int i;
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket, 0, (short)21, 6);
			
			this.outStream.write(encpacket, 0, 12);
			this.outStream.writeByte(3);
			this.outStream.writeByte(4);
			this.outStream.writeInt(0);
			
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			deviceInfo = new DeviceInfo();
			
			// Body-length field, read and not used.
			this.inStream.readInt();
			deviceInfo.serialCount = this.inStream.readByte();
			devInfoCnt = this.inStream.readByte();
			
			// The same signed-byte limit applies: up to 127 devices, each 34 bytes on the wire
			// (dependency, type, 32-byte name).
			if(devInfoCnt < 0)
			{
				this.lastErrorCode = -3;
				return null;
			}
			
			deviceInfo.device = new Device[devInfoCnt];
			
			for(i = 0; i<devInfoCnt; i++)
			{
				deviceInfo.device[i] = new Device();
				
				deviceInfo.device[i].dependency = this.inStream.readByte();
				deviceInfo.device[i].type       = this.inStream.readByte();
				
				string_buffer = new byte[32];
				this.inStream.read(string_buffer,0,32);
				deviceInfo.device[i].name = new String(string_buffer, 0,  this.getStringLength(string_buffer, 32));
				
			}
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}	
		
		return deviceInfo;
	}
	
	
	public synchronized SerialDeviceInfo getSerialDevieInfo(byte serialNum)
	{
		JWESP10Header header;
		byte encpacket[];
		
		flushInStream();
		
		header = new JWESP10Header();
		
		try
		{
			encpacket = new byte[12];
			encodeHeader(encpacket, 0, (short)21, 7);
			
			this.outStream.write(encpacket, 0, 12);
			this.outStream.writeByte(3);
			this.outStream.writeByte(2);
			// The int equals the number of argument bytes that follow: 1 here for serialNum, and 0
			// in the other command-21 requests.
			this.outStream.writeInt(1);
			this.outStream.writeByte(serialNum);
			
			this.outStream.flush();
			
			if(!readWesp10Header(header))
			{
				this.lastErrorCode = -3;
				return null;
			}
				
			
			if(header.errorCode!=0)
			{
				this.lastErrorCode = header.errorCode;
				return null;
			}
			
			// Body-length field, read and not used.
			this.inStream.readInt();
			
			serialDeviceInfo = new SerialDeviceInfo();
			
			// Wire order is index then interfaceType, which differs from the field order in
			// SerialDeviceInfo.
			serialDeviceInfo.index =  	this.inStream.readByte();
			serialDeviceInfo.interfaceType = this.inStream.readByte();
			serialDeviceInfo.paritybit =  this.inStream.readByte();
			serialDeviceInfo.stopbit = this.inStream.readByte();
			serialDeviceInfo.databit = this.inStream.readByte();
			serialDeviceInfo.buadrate = this.inStream.readByte();
			
			
		}
		
		catch(IOException e)
		{
			this.lastErrorCode = -3;
			return null;
		}	
		
		return serialDeviceInfo;
	}
	
}
