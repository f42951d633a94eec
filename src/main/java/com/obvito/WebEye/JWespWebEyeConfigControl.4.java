package com.obvito.WebEye;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration client that sends request packets on outStream and reads replies from inStream.
 * Each call writes a 12-byte header from encodeHeader (command id and body size), then the body,
 * then reads a reply header. Any stream failure sets lastErrorCode to -3.
 */
public class JWespWebEyeConfigControl extends Thread
{
    /**
     * Reply header filled by readWesp10Header. A nonzero errorCode makes every caller return
     * without reading a body.
     */
    class JWESP10Header
    {
        byte version; //Packet Version 
        byte categoryId; // Packet Category 
        short commandId; //Command ID
        byte transmitType; //Packet Transmit Type
        int errorCode; // Command Error Code 
        int bodySize; //Control Packet Body Size
    };

    public class UserInfo
    {
        public String username;
        public String password;
        public int    userAttribute;
        public int    userChAttribute;
    }

    public class SystemLog 
    {
        public int    tm;
        public short  ms;
        public short  pay_load_size;
        public byte   reserved;
        public byte   category; // Log Category 
        public short  channel;
        public int    code; // Event Code 
    } 

    public class ChannelInfo
    {
        public String  name;
        public byte    number;
        public boolean isEnable;
        public boolean isNTSC;
        public boolean isNTSCOut;
        public boolean isBWCamera;
        public boolean isInternal;
        public boolean isInternalExist;
        public boolean isTileReverse;
        public boolean isPanReverse;
        public byte    rotate;
        public byte    quality;
        public byte[]  calibrate ;
        public byte    md_sensitivity;
        public boolean hasFlikerless;
        public boolean isEnableFlikerless;
        public boolean hasIris;
        public boolean isEnableIris;
        public boolean isQboxEnable;
        public byte    qboxAmbientLevel;
        public byte    qboxX1;
        public byte    qboxY1;
        public byte    qboxX2;
        public byte    qboxY2;
        
        public byte    ptzPort;	// PTZ Serial Port Index
        public byte    ptzBase;	// PTZ Serial Base Number
    }

    public class D1EncoderInfo
    {
        public byte   encNo;		// Encoder Number
        public byte   enable;		// Enable bit
        public byte   encType;		// Encode Type
        public int    frameRate;	// Encode Frame Rate
        public int    bitRate;
        public byte   resol;		// Resolution
        public byte   brType;		// Bitrate Type
        public byte   qual;		// Encode Quality
        public byte   ipratio;		// I Frame Ratio
    } 

    public class D1ChannelInfo
    {
        public boolean         hasFlikerless;		// flickerless support
        public boolean         isEnableFlikerless;
        public boolean         hasIris;		// IRIS support
        public boolean         isEnableIris; 	
        public boolean         isQboxEnable;		// Qbox Enable/Disable
        public byte            qboxAmbientLevel;	// Qbox Ambient Level
        public byte            qboxX1;			// Qbox Crop X1
        public byte            qboxY1;			// Qbox Crop Y1
        public byte            qboxX2;			// Qbox Crop X2
        public byte            qboxY2;			// Qbox Crop Y2
        public byte            ptzPort;		// PTZ Serial Port Index
        public byte            ptzBase;		// PTZ Serial Base Number
        public boolean         isPanReverse;
        public boolean         isTileReverse;
        public byte[]          calibrate;
        public byte            md_sensitivity;
        
        public byte            rotate;
        public String          name;
        public short           supportedResol;
        public byte            number;
        public boolean         isEnable;       // Channel Enable/Disable
        public boolean         isNTSC;         // Video Standard NTSC/PAL
        public boolean         isNTSCOut;
        public boolean         isBWCamera;
        public boolean         isInternal;
        public boolean         isInternalExist;
        public byte            encCount;
        public byte            quality;        // Video Quality Factor
        public D1EncoderInfo[] enc;           
    }

    /**
     * Each of these holds the last decoded result. A get call replaces the array and returns that
     * same array, so callers share it until the next call.
     */
    UserInfo[]        userInfo    = null;
    SystemLog[]       systemLog   = null;
    ChannelInfo[]     channelInfo = null;
    D1ChannelInfo[]   D1ChannelInfo = null;
    
    /**
     * Either -3 for stream failures and negative log counts, or the errorCode of a reply header.
     * It is never reset on success, so it is only meaningful after a call reports failure.
     */
    public int lastErrorCode;
    
    DataInputStream inStream;
    DataOutputStream outStream;

    /**
     * Command 0x11 with an empty body. The reply is a count block followed by 72-byte user
     * records.
     */
    public synchronized UserInfo[] getUserInfo()
    {
    	flushInStream();

    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            encodeHeader(wpacket, 0, (short)0x11, 0);

            outStream.write(wpacket, 0, 12);
            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                    lastErrorCode = -3; // network error
                    return null;
            }

            if(resHeader.errorCode != 0)
            {
                    lastErrorCode = resHeader.errorCode;
                    return null;
            }	

            // The reply body starts with a one-byte count, followed by three bytes that are
            // skipped.
            byte numOfUser;
            numOfUser = inStream.readByte();
            inStream.readByte();
            inStream.readByte();
            inStream.readByte();

            userInfo = new UserInfo[numOfUser];

            byte[] tmp;
            tmp = new byte[32];
            for(int i=0;i<numOfUser;i++)
            {				
                // tmp is reused for every user. Each String copies the bytes it is built from, so
                // later reads do not change earlier names.
                inStream.read(tmp, 0, 32);
                int len;
                len = getStringLength(tmp, 32);

                userInfo[i] = new UserInfo();

                userInfo[i].username = new String(tmp, 0, len);

                inStream.read(tmp, 0, 32);

                len = getStringLength(tmp, 32);

                userInfo[i].password = new String(tmp, 0, len);

                // Each record ends with two 4-byte ints, making it 72 bytes.
                userInfo[i].userAttribute = inStream.readInt();
                userInfo[i].userChAttribute = inStream.readInt();			
            }
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            return null;		
    	}

    	return userInfo;
    }

    /**
     * Command 0x12. Sends the whole user table and returns true only when the reply header reads
     * and carries errorCode 0.
     */
    public synchronized boolean setUserInfo(UserInfo[] userinfo)
    {
    	flushInStream();
    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            // The body is a 4-byte count block plus 72 bytes per user (32 name, 32 password, two
            // 4-byte ints), so 3 users give 4 + 216 = 220.
            encodeHeader(wpacket, 0, (short)0x12, 4 + userinfo.length * 72);

            outStream.write(wpacket, 0, 12);

            outStream.writeByte(userinfo.length);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);

            for(int i=0;i<userinfo.length;i++)
            {
                byte tmp[];
                // A fresh zeroed buffer for each field pads the value with zeros. Reusing one
                // would leave bytes of a previous, longer value. Names must encode, in the
                // platform default charset, to at most 32 bytes, or arraycopy throws
                // IndexOutOfBoundsException, which the IOException handler does not catch.
                tmp = new byte[32];

                byte[] tmpbyte;

                tmpbyte = userinfo[i].username.getBytes();

                System.arraycopy(tmpbyte, 0, tmp, 0, tmpbyte.length);

                outStream.write(tmp, 0, 32);				

                // New buffer again so a short password is not followed by leftover username bytes.
                tmp = new byte[32];

                tmpbyte = userinfo[i].password.getBytes();

                System.arraycopy(tmpbyte, 0, tmp, 0, tmpbyte.length);

                outStream.write(tmp, 0, 32);

                outStream.writeInt(userinfo[i].userAttribute);
                outStream.writeInt(userinfo[i].userChAttribute);

            }

            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                    lastErrorCode = -3;
                    return false;
            }

            if(resHeader.errorCode != 0)
            {
                    lastErrorCode = resHeader.errorCode;
                    return false;
            }	

            return true;

    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            return false;		
    	}
    }

    /**
     * Command 0x213 with an empty body. The reply is a 4-byte count followed by variable-length
     * log records.
     */
    public synchronized SystemLog[] getSystemLog()
    {
    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            encodeHeader(wpacket, 0, (short)0x213, 0);

            outStream.write(wpacket, 0, 12);
            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                    lastErrorCode = -3;
                    return null;
            }

            if(resHeader.errorCode != 0)
            {
                    printWespHeader(resHeader);
                    lastErrorCode = resHeader.errorCode;

                    System.out.println("this.lastErrorCode : "+this.lastErrorCode);
                    return null;
            }

            int numOfLog;

            numOfLog = inStream.readInt();	

            // A negative count is reported as -3, the same as a failed header read.
            if(numOfLog < 0)
            {
                    lastErrorCode = -3;
                    return null;
            }

            // Records are collected in a list, then copied into a new array that replaces
            // systemLog.
            List<SystemLog> logs = new ArrayList<SystemLog>();

            for(int i=0;i<numOfLog;i++)
            {				
                SystemLog log = new SystemLog();

                log.tm = inStream.readInt();
                log.ms = inStream.readShort();
                log.pay_load_size =  inStream.readShort();
                log.reserved = inStream.readByte();
                log.category = inStream.readByte();
                log.channel = inStream.readShort();
                log.code = inStream.readInt();

                if(log.pay_load_size > 0)
                {
                    byte[] tmp;
                    tmp = new byte[log.pay_load_size];				
                    // The payload is read and dropped so the next record starts at the right
                    // offset. Each record has a 16-byte fixed part before it. A negative
                    // pay_load_size is never read.
                    inStream.read(tmp);
                }

                logs.add(log);
            }

            systemLog = logs.toArray(new SystemLog[logs.size()]);
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            return null;		
    	}

    	return systemLog;
    }

    /**
     * Command 0x1f. Sends one channel number and its calibrate bytes.
     */
    public synchronized boolean setScreen(byte ch, byte[] calibrate)
    {
    	flushInStream();
    	JWESP10Header resHeader = new JWESP10Header();	

    	try
    	{
            byte[] wpacket = new byte[12];	

            // The body is the channel byte plus the calibrate bytes, so calibrate must be exactly
            // 7 bytes long to match the size of 8.
            encodeHeader(wpacket, 0, (short)0x1f, 8);

            outStream.write(wpacket, 0, 12);

            outStream.writeByte(ch);

            outStream.write(calibrate, 0, calibrate.length);

            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                    lastErrorCode = -3;
                    return false;
            }

            if(resHeader.errorCode != 0)
            {
                    lastErrorCode = resHeader.errorCode;
                    return false;
            }

            return true;
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;	
            return false;
    	}
    }

    /**
     * Command 0x13. Each channel record in the reply uses the layout that setChannelInfo writes.
     */
    public synchronized ChannelInfo[] getChannelInfo()
    {
    	flushInStream();

    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            encodeHeader(wpacket, 0, (short)0x13, 1);

            outStream.write(wpacket, 0, 12);

            // The single body byte 255 is the channel selector, matching the body size of 1 in the
            // header.
            byte all = (byte)255;
            outStream.writeByte(all);

            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                lastErrorCode = -3;
                return null;
            }

            if(resHeader.errorCode != 0)
            {
                lastErrorCode = resHeader.errorCode;
                return null;
            }	

            byte numOfChannel = inStream.readByte();
            channelInfo = new ChannelInfo[numOfChannel];

            inStream.readByte();
            inStream.readByte();
            inStream.readByte();

            byte[] tmp;
            tmp = new byte[24];
            for(int i=0;i<numOfChannel;i++)
            {
                inStream.read(tmp, 0, 24);

                channelInfo[i] = new ChannelInfo();
                channelInfo[i].name = new String(tmp, 0, getStringLength(tmp, 24));
                channelInfo[i].number = inStream.readByte();

                byte settings;
                settings =  inStream.readByte();

                channelInfo[i].isEnable = (settings & 0x80) != 0;
                // Bits 0x08 and 0x40 are set for the non-NTSC standard, so a clear bit reads as
                // NTSC. The setters invert the same way.
                channelInfo[i].isNTSC = (settings & 0x08) == 0;
                channelInfo[i].isNTSCOut = (settings & 0x40) == 0;
                channelInfo[i].isBWCamera = (settings & 0x01) != 0;		
                channelInfo[i].isInternal = (settings & 0x10) != 0;		
                channelInfo[i].isInternalExist = (settings & 0x20) != 0;
                // Rotation is held in bits 1-2. Masking with 3 after the shift drops the sign
                // extension of the byte, so a settings byte of 0x86 gives (0x86>>1)&3 = 3.
                channelInfo[i].rotate = (byte)((int)(settings>>1)&3&~0x04);
                channelInfo[i].quality =  inStream.readByte();

                // Skips the byte that setChannelInfo writes as zero after quality.
                inStream.readByte();

                channelInfo[i].calibrate = new byte[7];
                inStream.read(channelInfo[i].calibrate, 0, 7);

                channelInfo[i].md_sensitivity = inStream.readByte();

                settings = inStream.readByte();
                channelInfo[i].hasFlikerless = (settings&0x80) != 0;
                channelInfo[i].isEnableFlikerless = (settings&0x01) != 0;
                settings = inStream.readByte();
                channelInfo[i].hasIris = (settings&0x80) != 0;
                channelInfo[i].isEnableIris = (settings&0x01) != 0;
                channelInfo[i].isQboxEnable = inStream.readByte()!=0;
                channelInfo[i].qboxAmbientLevel = inStream.readByte();
                channelInfo[i].qboxX1 = inStream.readByte();
                channelInfo[i].qboxY1= inStream.readByte();
                channelInfo[i].qboxX2= inStream.readByte();
                channelInfo[i].qboxY2= inStream.readByte();
                channelInfo[i].ptzPort = inStream.readByte();
                channelInfo[i].ptzBase = inStream.readByte();
                channelInfo[i].isPanReverse = inStream.readByte()!=0;
                channelInfo[i].isTileReverse = inStream.readByte()!=0;
            }
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            return null;
    	}

    	return channelInfo;
    }


    /**
     * Command 0x14. Writes one 48-byte channel record in the order getChannelInfo reads it.
     */
    public synchronized boolean setChannelInfo(ChannelInfo chinfo)
    {
    	flushInStream();

    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            // 48 = 24 name + number + settings + quality + zero byte + 7 calibrate +
            // md_sensitivity + flicker + iris + qbox enable + ambient + 4 crop bytes + ptzPort +
            // ptzBase + two reverse flags. calibrate must therefore hold exactly 7 bytes.
            encodeHeader(wpacket, 0, (short)0x14, 48);

            outStream.write(wpacket, 0, 12);

            byte tmp[];
            tmp = new byte[24];

            byte[] tmpbyte;

            // The name must encode to at most 24 bytes, and the rest of the field stays zero.
            tmpbyte = chinfo.name.getBytes();

            System.arraycopy(tmpbyte, 0, tmp, 0, tmpbyte.length);

            outStream.write(tmp, 0, 24);

            outStream.writeByte(chinfo.number);

            byte settings = 0;

            if(chinfo.isEnable) settings |= 0x80;
            if(chinfo.isNTSC == false) settings |= 0x08;		
            if(chinfo.isNTSCOut == false) settings |= 0x40;		
            if(chinfo.isBWCamera) settings |= 0x01;
            if(chinfo.isInternal) settings |= 0x10;
            if(chinfo.isInternalExist) settings |= 0x20;	

            // rotate must be in 0..3. The shift places it in bits 1-2, and a larger value would
            // spill into the 0x08 video-standard bit and above.
            settings |= (byte)(chinfo.rotate<<1);

            outStream.writeByte(settings);
            outStream.writeByte(chinfo.quality);
            outStream.writeByte((byte)0);
            outStream.write(chinfo.calibrate, 0, chinfo.calibrate.length);
            outStream.writeByte(chinfo.md_sensitivity);

            settings = 0;
            if(chinfo.hasFlikerless) settings |= 0x80;
            if(chinfo.isEnableFlikerless) settings |= 0x01;

            outStream.writeByte(settings);

            settings = 0;
            if(chinfo.hasIris) settings |= 0x80;
            if(chinfo.isEnableIris) settings |= 0x01;
            outStream.writeByte(settings);

            outStream.writeByte(chinfo.isQboxEnable?1:0);
            outStream.writeByte(chinfo.qboxAmbientLevel);
            outStream.writeByte(chinfo.qboxX1);
            outStream.writeByte(chinfo.qboxY1);
            outStream.writeByte(chinfo.qboxX2);
            outStream.writeByte(chinfo.qboxY2);
            outStream.writeByte(chinfo.ptzPort);
            outStream.writeByte(chinfo.ptzBase);
            outStream.writeByte(chinfo.isPanReverse?1:0);
            outStream.writeByte(chinfo.isTileReverse?1:0);

            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                lastErrorCode = -3;
                return false;
            }

            if(resHeader.errorCode != 0)
            {
                lastErrorCode = resHeader.errorCode;
                return false;
            }	

            return true;
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            return false;		
    	}
    }

    /**
     * Command 0x300. Like getChannelInfo, but every record is followed by encoder records.
     */
    public synchronized D1ChannelInfo[] getD1ChannelInfo()
    {
    	flushInStream();

    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            encodeHeader(wpacket, 0, (short)0x300, 1);

            outStream.write(wpacket, 0, 12);

            // Same one-byte 255 selector as getChannelInfo.
            byte all = (byte)255;
            outStream.writeByte(all);

            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                lastErrorCode = -3;
                return null;
            }

            if(resHeader.errorCode != 0)
            {
                printWespHeader(resHeader);
                lastErrorCode = resHeader.errorCode;

                return null;
            }	

            byte numOfChannel = inStream.readByte();
            D1ChannelInfo = new D1ChannelInfo[numOfChannel];

            inStream.readByte();
            inStream.readByte();
            inStream.readByte();

            byte[] tmp;
            tmp = new byte[24];
            for(int i=0;i<numOfChannel;i++)
            {
                byte settings;
                inStream.read(tmp, 0, 24);

                D1ChannelInfo[i] = new D1ChannelInfo();

                D1ChannelInfo[i].name = new String(tmp, 0, getStringLength(tmp, 24));
                D1ChannelInfo[i].number = inStream.readByte();


                settings =  inStream.readByte();

                D1ChannelInfo[i].isEnable = (settings & 0x80) != 0;
                D1ChannelInfo[i].isNTSC = (settings & 0x08) == 0;
                D1ChannelInfo[i].isNTSCOut = (settings & 0x40) == 0;
                D1ChannelInfo[i].isBWCamera = (settings & 0x01) != 0;		
                D1ChannelInfo[i].isInternal = (settings & 0x10) != 0;		
                D1ChannelInfo[i].isInternalExist = (settings & 0x20) != 0;
                // Same bit layout as getChannelInfo, so a settings byte of 0x86 gives rotate 3 and
                // isEnable true.
                D1ChannelInfo[i].rotate = (byte)((int)(settings>>1)&3&~0x04);

                // D1 records carry no quality. Both bytes after settings are skipped.
                inStream.readByte();
                inStream.readByte();

                D1ChannelInfo[i].calibrate = new byte[7];
                inStream.read(D1ChannelInfo[i].calibrate, 0, 7);

                D1ChannelInfo[i].md_sensitivity = inStream.readByte();			

                settings = inStream.readByte();
                D1ChannelInfo[i].hasFlikerless = (settings&0x80) != 0;
                D1ChannelInfo[i].isEnableFlikerless = (settings&0x01) != 0;
                settings = inStream.readByte();
                D1ChannelInfo[i].hasIris = (settings&0x80) != 0;
                D1ChannelInfo[i].isEnableIris = (settings&0x01) != 0;
                D1ChannelInfo[i].isQboxEnable = inStream.readByte()!=0;
                D1ChannelInfo[i].qboxAmbientLevel = inStream.readByte();
                D1ChannelInfo[i].qboxX1 = inStream.readByte();
                D1ChannelInfo[i].qboxY1= inStream.readByte();
                D1ChannelInfo[i].qboxX2= inStream.readByte();
                D1ChannelInfo[i].qboxY2 = inStream.readByte();				
                D1ChannelInfo[i].ptzPort = inStream.readByte();
                D1ChannelInfo[i].ptzBase = inStream.readByte();
                D1ChannelInfo[i].isPanReverse = inStream.readByte()!=0;
                D1ChannelInfo[i].isTileReverse = inStream.readByte()!=0;

                // After the 48-byte channel block, a D1 record adds supportedResol, encCount and a
                // pad byte, then encCount encoder records.
                D1ChannelInfo[i].supportedResol = inStream.readShort();
                D1ChannelInfo[i].encCount = inStream.readByte();
                inStream.readByte();

                D1ChannelInfo[i].enc = new D1EncoderInfo[D1ChannelInfo[i].encCount];

                // Each encoder record is 20 bytes: three byte fields, a reserved byte, two ints,
                // four byte fields and four reserved bytes.
                for(int cnt=0;cnt<D1ChannelInfo[i].encCount;cnt++)
                {
                    D1ChannelInfo[i].enc[cnt] = new D1EncoderInfo();

                    D1ChannelInfo[i].enc[cnt].encNo = inStream.readByte();
                    D1ChannelInfo[i].enc[cnt].enable = inStream.readByte();
                    D1ChannelInfo[i].enc[cnt].encType = inStream.readByte();
                    inStream.readByte(); //reserved

                    D1ChannelInfo[i].enc[cnt].frameRate = inStream.readInt();
                    D1ChannelInfo[i].enc[cnt].bitRate = inStream.readInt();

                    D1ChannelInfo[i].enc[cnt].resol = inStream.readByte();
                    D1ChannelInfo[i].enc[cnt].brType = inStream.readByte();
                    D1ChannelInfo[i].enc[cnt].qual = inStream.readByte();
                    D1ChannelInfo[i].enc[cnt].ipratio = inStream.readByte();
                    inStream.readByte(); //reserved[0]
                    inStream.readByte(); //reserved[1]
                    inStream.readByte(); //reserved[2]
                    inStream.readByte(); //reserved[3]
                }
            }				
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            return null;
    	}

    	return D1ChannelInfo;
    }

    /**
     * Command 0x301. The body size depends on encCount, so encCount and enc must agree before
     * sending.
     */
    public synchronized boolean setD1ChannelInfo(D1ChannelInfo d1chinfo)
    {
    	flushInStream();

    	JWESP10Header resHeader = new JWESP10Header();

    	try
    	{
            byte[] wpacket = new byte[12];	

            // 52 is the 48-byte channel block of setChannelInfo plus supportedResol (2), encCount
            // (1) and a pad byte. Each encoder adds 20 bytes, so 2 encoders give 92. enc must hold
            // at least encCount entries, and calibrate exactly 7 bytes.
            encodeHeader(wpacket, 0, (short)0x301, 52+d1chinfo.encCount*20);

            outStream.write(wpacket, 0, 12);

            byte tmp[];
            tmp = new byte[24];

            byte[] tmpbyte;

            tmpbyte = d1chinfo.name.getBytes();

            System.arraycopy(tmpbyte, 0, tmp, 0, tmpbyte.length);

            outStream.write(tmp, 0, 24);

            outStream.writeByte(d1chinfo.number);

            byte settings = 0;

            if(d1chinfo.isEnable) settings |= 0x80;
            if(d1chinfo.isNTSC == false) settings |= 0x08;		
            if(d1chinfo.isNTSCOut == false) settings |= 0x40;		
            if(d1chinfo.isBWCamera) settings |= 0x01;
            if(d1chinfo.isInternal) settings |= 0x10;
            if(d1chinfo.isInternalExist) settings |= 0x20;

            // Same rule as setChannelInfo: rotate must be in 0..3, or it overwrites the 0x08 and
            // higher flag bits.
            settings |= (byte)(d1chinfo.rotate<<1);
            outStream.writeByte(settings);

            // These two bytes take the place of quality and the zero byte in setChannelInfo.
            // getD1ChannelInfo skips both.
            outStream.writeByte(0);

            outStream.writeByte((byte)0);

            outStream.write(d1chinfo.calibrate, 0, d1chinfo.calibrate.length);
            outStream.writeByte(d1chinfo.md_sensitivity);

            settings = 0;
            if(d1chinfo.hasFlikerless) settings |= 0x80;
            if(d1chinfo.isEnableFlikerless) settings |= 0x01;

            outStream.writeByte(settings);

            settings = 0;
            if(d1chinfo.hasIris) settings |= 0x80;
            if(d1chinfo.isEnableIris) settings |= 0x01;
            outStream.writeByte(settings);

            outStream.writeByte(d1chinfo.isQboxEnable?1:0);
            outStream.writeByte(d1chinfo.qboxAmbientLevel);
            outStream.writeByte(d1chinfo.qboxX1);
            outStream.writeByte(d1chinfo.qboxY1);
            outStream.writeByte(d1chinfo.qboxX2);
            outStream.writeByte(d1chinfo.qboxY2);
            outStream.writeByte(d1chinfo.ptzPort);
            outStream.writeByte(d1chinfo.ptzBase);
            outStream.writeByte(d1chinfo.isPanReverse?1:0);
            outStream.writeByte(d1chinfo.isTileReverse?1:0);

            outStream.writeShort(d1chinfo.supportedResol);
            outStream.writeByte(d1chinfo.encCount);
            outStream.writeByte(0);

            for(int i=0;i<d1chinfo.encCount;i++)
            {
                // Logs each encoder's type and resolution as it is sent.
                System.out.println("SETD1Channel ["+i+"] "+d1chinfo.enc[i].encType+":"+d1chinfo.enc[i].resol);

                outStream.writeByte(d1chinfo.enc[i].encNo);		
                outStream.writeByte(d1chinfo.enc[i].enable);
                outStream.writeByte(d1chinfo.enc[i].encType);
                outStream.writeByte(0);//reserved
                outStream.writeInt(d1chinfo.enc[i].frameRate);
                outStream.writeInt(d1chinfo.enc[i].bitRate);

                outStream.writeByte(d1chinfo.enc[i].resol);
                outStream.writeByte(d1chinfo.enc[i].brType);
                outStream.writeByte(d1chinfo.enc[i].qual);
                outStream.writeByte(d1chinfo.enc[i].ipratio);
                // Fills the four reserved bytes that getD1ChannelInfo skips, keeping each encoder
                // record at 20 bytes.
                outStream.writeInt(0);//reserved
            }

            outStream.flush();

            if(!readWesp10Header(resHeader))
            {
                lastErrorCode = -3;
                System.out.println("ERR_NETWORK");
                return false;
            }

            if(resHeader.errorCode != 0)
            {
                lastErrorCode = resHeader.errorCode;

                System.out.println("resHeader.errorCode : "+this.lastErrorCode);

                return false;
            }	

            return true;
    	}
    	catch(IOException e)
    	{
            lastErrorCode = -3;
            System.out.println("5");
            return false;		
    	}
    }
}
