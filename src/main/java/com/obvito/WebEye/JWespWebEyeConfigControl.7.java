package com.obvito.WebEye;

import android.util.Log;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import javax.net.ssl.SSLSocketFactory;

public class JWespWebEyeConfigControl extends Thread {

    public static SSLSocketFactory ssl;
    DataInputStream inStream;
    public int lastErrorCode;
    DataOutputStream outStream;
    Socket socket;
    private boolean isTerminate = true;
    boolean isConnected = false;
    public int timeout = 9999999;
    BaseAddrInfo baseAddrInfo = null;

    public class PtzInfo
    {
        public boolean isGiveTakeMode;
        public boolean isPanReverseMode;
        public boolean isTiltReverseMode;
        public boolean bHasFlikerlessMode;
        public boolean isFlikerlessMode;
        public boolean bHasBlcMode;
        public boolean isBlcMode;
        public PtzGroupInfo[] group;
        public PtzPresetInfo[] preset;
        public PtzAuxInfo[] auxInfo;
        public byte byEnabledGroup;
        public byte ptzMode;
        public int timeoutGiveTake;
    };

    public class PtzPresetInfo
    {
        public boolean isEnable;
        public String name;
    };

    public class PtzAuxInfo
    {
        public boolean isUse;
        public String name;
        public int value;
    };

	synchronized boolean setPtzPresetInfo(byte channel, PtzPresetInfo[] presetInfo)
	{
	    flushInStream();
	    boolean ctrl = false;
	    JWESP10Header wwest10Header = new JWESP10Header();
	  
	    try
	    {
	        byte[] packet = new byte[12];
	        encodeHeader(packet, 0, (short) 22, 7 + (presetInfo.length*(24 + 4)));
	        
	        outStream.write(packet, 0, 12);
	        outStream.writeByte(2);
	        outStream.writeByte(1);
	        outStream.writeInt(1 + (presetInfo.length*(24 + 4)));
	        outStream.writeByte(channel);
	        for(int i = 0; i < presetInfo.length; i++)
	        {
		        // name field is a fixed 24-byte block
		        byte[] name = new byte[24];
		        byte[] sel = presetInfo[i].name.getBytes();
		        System.arraycopy(sel, 0, name, 0, sel.length);
		        outStream.write(name, 0, 24);
		        
		        // top bit marks the preset as enabled
		        int flag = 0;
		        flag |= (presetInfo[i].isEnable == true ? 0x80000000 : 0);
		        outStream.writeInt(flag);
	        }
	        outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return ctrl; 
			}
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return ctrl; 
			}

			inStream.readInt();
			ctrl = true;
	    }
	    catch(IOException e)
	    {
	    	lastErrorCode = -3;
	        return ctrl;
	    }
	    
	    return ctrl;
	}
	
    synchronized boolean setPtzAuxInfo(byte channel, PtzAuxInfo[] auxInfo)
    {
	    flushInStream();
	    boolean ctrl = false;
	    JWESP10Header wwest10Header = new JWESP10Header();
	  
	    try
	    {
	        byte[] packet = new byte[12];
	        encodeHeader(packet, 0, (short) 22, 7 + (auxInfo.length*(24 + 8)));	    
	        outStream.write(packet, 0, 12);
	        outStream.writeByte(6);
	        outStream.writeByte(1);
	        outStream.writeInt(1 + (auxInfo.length*(24 + 8)));
	        outStream.writeByte(channel);
            for(int i = 0; i < auxInfo.length; i++)
            {
	            byte[] name = new byte[24];
	            byte[] sel = auxInfo[i].name.getBytes();
	            System.arraycopy(sel, 0, name, 0, sel.length);
	            outStream.write(name, 0, 24);
	            
	            int flag = 0;
	            flag |= (auxInfo[i].isUse == true ? 0x80000000 : 0);
	            outStream.writeInt(flag);
	            outStream.writeInt(auxInfo[i].value);
            }
	        outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return ctrl; 
			}
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return ctrl; 
			}

			inStream.readInt();
			ctrl = true;
	    }
	    catch(IOException e)
	    {
	    	lastErrorCode = -3;
	        return ctrl;
	    }
	    
	    return ctrl;
    }
    
    public synchronized boolean setPtzInfo(PtzInfo[] info)
    {
    	for(int i = 0; i < info.length; i++)
    	{
    	    if(setPtzAttributeInfo((byte) (i + 1), info[i]) != true) 
    	    	return false;
    	    if(setPtzGroupInfo((byte) (i + 1), info[i].group) != true) 
    	    	return false;
            if(setPtzPresetInfo((byte) (i + 1), info[i].preset) != true) 
            	return false;
            if(setPtzAuxInfo((byte) (i + 1), info[i].auxInfo) != true) 
            	return false;
    	}    	
    	
    	return true;
    }
    
	public synchronized boolean setPtzPreset(byte channel, byte preset)
	{
		flushInStream();
		boolean ctrl = false;
	  	JWESP10Header wwest10Header = new JWESP10Header();	
	    try
	    {
	        byte[] packet = new byte[12];
	        encodeHeader(packet, 0, (short) 22, 2 + 6);
	        outStream.write(packet, 0, 12);
	        outStream.writeByte(2);
	        outStream.writeByte(2);
	        outStream.writeInt(2);
	        outStream.writeByte(channel);
	        outStream.writeByte(preset);
	        outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return ctrl; 
			}
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return ctrl; 
			}

			inStream.readInt();
			ctrl = true;
	    }
	    catch(IOException e)
	    {
	    	lastErrorCode = -3;
	        return ctrl;
	    }
	    
	    return ctrl;
	}	
	
    public class BaseAddrInfo
    {
        public int baseAddress;
    };
	
    public synchronized BaseAddrInfo getBaseAddrInfo()
    {
    	flushInStream();        
        JWESP10Header wwest10Header = new JWESP10Header();
        try
        {
            byte[] packet = new byte[12];
            encodeHeader(packet, 0, (short) 64, 4);
            outStream.write(packet, 0, 12);
            int i=0;          
            outStream.writeInt(i); 
            outStream.flush();
            
			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return null; 
			}
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return null; 
			}
			
			this.baseAddrInfo = new BaseAddrInfo();
			this.baseAddrInfo.baseAddress = inStream.readInt();
            
        } 
        catch (IOException e) 
        {
        	lastErrorCode = -3;
            return null;
        }
    
        return this.baseAddrInfo;
    }
    
    public synchronized boolean setBaseAddrInfo(BaseAddrInfo baseAddrInfo)
   {
    	flushInStream();        
        JWESP10Header wwest10Header = new JWESP10Header();
        try
        {
            byte[] packet = new byte[12];
            encodeHeader(packet, 0, (short) 64, 4);
            outStream.write(packet, 0, 12);
            outStream.writeInt(baseAddrInfo.baseAddress); 
            outStream.flush();
            
			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return false; 
			}
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return false; 
			}
			
			baseAddrInfo.baseAddress = inStream.readInt();
         } 
        catch (IOException e) 
        {
        	lastErrorCode = -3;
            return false;
         }
    
        return true;
    }     
    
    
  public class SensorPresetInfo
  {
      int channelCount;
      int sensorCount;
      SensorPresetSchedInfo[] wdd;
      SensorPresetSchedInfo[] wdn;
      SensorPresetSchedInfo[] wed;
      SensorPresetSchedInfo[] wen;    
  };
  
  public class SensorPresetSchedInfo
  {
      int postAlarm;
      int swingTime;
      byte disableSpTime;
      byte[] sensorPreset;
  };
  public synchronized SensorPresetInfo getSenorPreset()
  {
      flushInStream();
      JWESP10Header wwest10Header = new JWESP10Header();
      try
      {
          byte[] packet = new byte[12];
          encodeHeader(packet, 0, (short) 65, 0);
          outStream.write(packet, 0, 12);
          outStream.flush();
          
			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return null; 
			}     
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return null; 
			}
								
			SensorPresetInfo spInfo = new SensorPresetInfo();
			spInfo.channelCount = inStream.readInt();
			spInfo.sensorCount = inStream.readInt();				
			// the body must be large enough to hold every schedule it announces
			if(spInfo.channelCount < 0 || spInfo.sensorCount < 0
					|| 4L + 4L + ((long) spInfo.channelCount * ((4 + 4 + 1) + (long) spInfo.sensorCount) * 4L) > wwest10Header.bodySize)
			{
				lastErrorCode = -3;
				return null;
			}
			spInfo.wdd = new SensorPresetSchedInfo[spInfo.channelCount];
			spInfo.wdn = new SensorPresetSchedInfo[spInfo.channelCount];	
			spInfo.wed = new SensorPresetSchedInfo[spInfo.channelCount];
			spInfo.wen = new SensorPresetSchedInfo[spInfo.channelCount];
			for(int i = 0; i < spInfo.channelCount; i++)
			{
			   	spInfo.wdd[i] = new SensorPresetSchedInfo();
				spInfo.wdd[i].postAlarm = inStream.readInt();
				spInfo.wdd[i].swingTime = inStream.readInt();
				spInfo.wdd[i].disableSpTime = inStream.readByte();
				spInfo.wdd[i].sensorPreset = new byte[spInfo.sensorCount];
				inStream.read(spInfo.wdd[i].sensorPreset, 0, spInfo.sensorCount);
		
				spInfo.wdn[i] = new SensorPresetSchedInfo(); 
				spInfo.wdn[i].postAlarm = inStream.readInt();
				spInfo.wdn[i].swingTime = inStream.readInt();
				spInfo.wdn[i].disableSpTime = inStream.readByte();
				spInfo.wdn[i].sensorPreset = new byte[spInfo.sensorCount];
				inStream.read(spInfo.wdn[i].sensorPreset, 0, spInfo.sensorCount);	
				
				spInfo.wed[i] = new SensorPresetSchedInfo(); 
				spInfo.wed[i].postAlarm = inStream.readInt();
				spInfo.wed[i].swingTime = inStream.readInt();
				spInfo.wed[i].disableSpTime = inStream.readByte();
				spInfo.wed[i].sensorPreset = new byte[spInfo.sensorCount];
				inStream.read(spInfo.wed[i].sensorPreset, 0, spInfo.sensorCount);	    			

				spInfo.wen[i] = new SensorPresetSchedInfo(); 
				spInfo.wen[i].postAlarm = inStream.readInt();
				spInfo.wen[i].swingTime = inStream.readInt();
				spInfo.wen[i].disableSpTime = inStream.readByte();
				spInfo.wen[i].sensorPreset = new byte[spInfo.sensorCount];
				inStream.read(spInfo.wen[i].sensorPreset, 0, spInfo.sensorCount);	    				
			}
			
			return spInfo;
      }
      catch (IOException e) 
      {
	      	lastErrorCode = -3;
	          return null;
      }
  }
  public synchronized boolean setSenorPreset(SensorPresetInfo senPre)
  {
      flushInStream();
      boolean ctrl = false;
      JWESP10Header wwest10Header = new JWESP10Header();
      // two counts, then four schedules per channel of (int, int, byte, sensor bytes)
      int bodySize = 4 + 4 +  (senPre.channelCount * ((4+4+1) + senPre.sensorCount) * 4);
      try
      {
          byte[] packet = new byte[12];
          encodeHeader(packet, 0, (short) 66, bodySize);
          outStream.write(packet, 0, 12);
  	      outStream.writeInt(senPre.channelCount);
	      outStream.writeInt(senPre.sensorCount);
	      for(int i = 0; i < senPre.channelCount; i++)
	      {
		      outStream.writeInt(senPre.wdd[i].postAlarm);
		      outStream.writeInt(senPre.wdd[i].swingTime);
		      outStream.writeByte(senPre.wdd[i].disableSpTime);
		      outStream.write(senPre.wdd[i].sensorPreset, 0, senPre.sensorCount);
		      
		      outStream.writeInt(senPre.wdn[i].postAlarm);
		      outStream.writeInt(senPre.wdn[i].swingTime);
		      outStream.writeByte(senPre.wdn[i].disableSpTime); 
		      outStream.write(senPre.wdn[i].sensorPreset, 0, senPre.sensorCount);
	      
		      outStream.writeInt(senPre.wed[i].postAlarm);
		      outStream.writeInt(senPre.wed[i].swingTime);
		      outStream.writeByte(senPre.wed[i].disableSpTime); 
		      outStream.write(senPre.wed[i].sensorPreset, 0, senPre.sensorCount);
	      		    			
		      outStream.writeInt(senPre.wen[i].postAlarm);
		      outStream.writeInt(senPre.wen[i].swingTime);
		      outStream.writeByte(senPre.wen[i].disableSpTime); 
		      outStream.write(senPre.wen[i].sensorPreset, 0, senPre.sensorCount);
      	      				
	      }
          outStream.flush();
          
			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return false; 
			} 
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return false; 
			}
		
			ctrl = true;
			
      }
      catch (IOException e) 
      {
          lastErrorCode = -3;
          return false;
      }
    
      return ctrl;
  }	
  
  class JWESP10Header 
  {
		byte version;
		byte transmitType;
		byte categoryId;
		short commandId;
		int errorCode;
		int bodySize;
  };

    public class ResolutionMap
    {
        int num;
        ResolutionInfo[] info;
    };
    
    public class ResolutionInfo
    {
        public String name;
        public short width; 
        public short height;
        public short num;
        public byte attr;
	}
    
    ResolutionMap res_map = null;

    public synchronized ResolutionMap getResolutionMap()
    {
        flushInStream();
        JWESP10Header wwest10Header = new JWESP10Header();
        try
        {
            byte[] packet = new byte[12];
            encodeHeader(packet, 0, (short) 779, 28);
            outStream.write(packet, 0, 12);
            byte[] body = new byte[28];
            outStream.write(body, 0, 28);
            outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return null; 
			}
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return null; 
			}

			this.res_map = new ResolutionMap();
			this.res_map.num = inStream.readUnsignedByte();
			// 3 padding bytes
			inStream.readByte();
			inStream.readByte();
			inStream.readByte();
			this.res_map.info = new ResolutionInfo[this.res_map.num];
			for(int i = 0; i < this.res_map.num; i++)
			{
				this.res_map.info[i] = new ResolutionInfo();
				byte[] name = new byte[16];
				inStream.read(name, 0, 16);
				this.res_map.info[i].name = new String(name, 0, getStringLength(name, 16));
				this.res_map.info[i].width = inStream.readShort();
				this.res_map.info[i].height = inStream.readShort();
				this.res_map.info[i].num = inStream.readShort();
				this.res_map.info[i].attr = inStream.readByte();
				// 5 reserved bytes
				inStream.readByte();
				inStream.readByte();
				inStream.readByte();
				inStream.readByte();
				inStream.readByte();
			}
        }
        catch (IOException e) 
        {
        	lastErrorCode = -3;
            return null;
        }

        return this.res_map;
    }

    public class VideoCtrl
    {
        public byte[] Attr;
        public byte Version;
        
        public byte DCLevel;
        public byte AGC;
        public byte BLC;
        public byte DSS;
        public byte WB;
        public byte Shutter;
        public byte Strobe;

        public byte AGCVal;
        public byte DSSVal;
        public byte ShutterVal;
        public byte DNN;
        public byte ElcLevel;
        public byte DCLevelBase;
        public byte Lens;

    }

    VideoCtrl video_ctrl = null;

    public synchronized VideoCtrl getVideoCtrl(int ch)
    {
        flushInStream();
        JWESP10Header wwest10Header = new JWESP10Header();
        try
        {
            byte[] packet = new byte[12];
            encodeHeader(packet, 0, (short) 776, 4);
            outStream.write(packet, 0, 12);
            outStream.writeByte(ch);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return null; 
			}
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return null; 
			}

			video_ctrl = new VideoCtrl();
			video_ctrl.Attr = new byte[4];
			inStream.read(video_ctrl.Attr);
			video_ctrl.Version = inStream.readByte();
			byte[] reserved = new byte[3];
			inStream.read(reserved);
			video_ctrl.DCLevel = inStream.readByte();
			video_ctrl.AGC = inStream.readByte();
			video_ctrl.BLC = inStream.readByte();
			video_ctrl.DSS = inStream.readByte();
			video_ctrl.WB = inStream.readByte();
			video_ctrl.Shutter = inStream.readByte();
			video_ctrl.Strobe = inStream.readByte();
			video_ctrl.AGCVal = inStream.readByte();
			video_ctrl.DSSVal = inStream.readByte();
			video_ctrl.ShutterVal = inStream.readByte();
			video_ctrl.DNN = inStream.readByte();
			video_ctrl.ElcLevel = inStream.readByte();
			video_ctrl.DCLevelBase = inStream.readByte();
			video_ctrl.Lens = inStream.readByte();
			byte[] tail = new byte[18];
			inStream.read(tail);
        }
        catch (IOException e) 
        {
        	lastErrorCode = -3;
            return null;
        }

        return video_ctrl;
    }

    public synchronized boolean setVideoCtrl(int ch, VideoCtrl info)
    {
        flushInStream();
        JWESP10Header wwest10Header = new JWESP10Header();
        try
        {
            byte[] packet = new byte[12];
            encodeHeader(packet, 0, (short) 777, 36);
            outStream.write(packet, 0, 12);
            outStream.writeByte(ch);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(info.DCLevel);
            System.out.println("setVideoCtrl : " + (int) info.DCLevel);
            outStream.writeByte(info.AGC);
            outStream.writeByte(info.BLC);
            outStream.writeByte(info.DSS);
            outStream.writeByte(info.WB);
            outStream.writeByte(info.Shutter);
            outStream.writeByte(info.Strobe);
            outStream.writeByte(info.AGCVal);
            outStream.writeByte(info.DSSVal);
            outStream.writeByte(info.ShutterVal);
            outStream.writeByte(info.DNN);
            outStream.writeByte(info.ElcLevel);
            outStream.writeByte(info.DCLevelBase);
            outStream.writeByte(info.Lens);
            byte[] tail = new byte[18];
            outStream.write(tail);
            outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return false; 
			}
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return false; 
			}

			return true;
        }
        catch (IOException e) 
        {
        	lastErrorCode = -3;
            return false;
        }
    }

    public synchronized boolean adjustVideoCtrl(int ch, int type, int ver, int data)
    {
        flushInStream();
        JWESP10Header wwest10Header = new JWESP10Header();
        try
        {
            byte[] packet = new byte[12];
            encodeHeader(packet, 0, (short) 778, 8);
            outStream.write(packet, 0, 12);
            outStream.writeByte(ch);
            outStream.writeByte(type);
            outStream.writeByte(ver);
            outStream.writeByte(0);
            outStream.writeByte(data);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.flush();

			if(!readWesp10Header(wwest10Header))
			{ 
				lastErrorCode = -3; 
				return false; 
			}
			
			if(wwest10Header.errorCode != 0)
			{
				lastErrorCode = wwest10Header.errorCode;
        		return false; 
			}

			return true;
        }
        catch (IOException e) 
        {
        	lastErrorCode = -3;
            return false;
        }
    }

    public void disconnect()
    {
        try
        {
            stopThread();
            DataOutputStream outStream = this.outStream;
            if(outStream != null)
            {
                synchronized(outStream)
                {
                    this.outStream.close();
                }
                this.outStream = null;
            }
            DataInputStream inStream = this.inStream;
            if(inStream != null)
            {
                synchronized(inStream)
                {
                    this.inStream.close();
                }
                this.inStream = null;
            }
            SSLSocketFactory ssl = JWespWebEyeConfigControl.ssl;
            if(ssl != null)
            {
                synchronized(ssl)
                {
                    JWespWebEyeConfigControl.ssl = null;
                }
            }
            Socket socket = this.socket;
            if(socket != null)
            {
                synchronized(socket)
                {
                    this.socket.close();
                }
                this.socket = null;
            }
            isConnected = false;
        }
        catch (Exception e)
        {
        }
    }

    public void stopThread()
    {
        isTerminate = true;
        try
        {
            join();
        }
        catch (InterruptedException e)
        {
        }
    }

    private synchronized int sendKeepAlive()
    {
        System.out.println("start sendKeepAlive()\n");
        if(!isConnected)
        {
            return -1;
        }
        byte[] packet = new byte[12];
        encodeEventHeader(packet, 3, (short) 3, 0);
        try
        {
            outStream.write(packet, 0, 12);
            outStream.flush();
            return 0;
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    @Override
    public void run()
    {
        long lastSent = System.currentTimeMillis();
        while(!isTerminate)
        {
            if(isConnected)
            {
                long now = System.currentTimeMillis();
                // keep-alive at half the timeout (seconds)
                if(now - lastSent > timeout / 2 * 1000)
                {
                    sendKeepAlive();
                    lastSent = now;
                }
                Utility.try2SleepMilliSec(10L);
                continue;
            }
            Utility.try2SleepMilliSec(10L);
        }
    }

    private boolean readWesp10Header(JWESP10Header header)
    {
        try
        {
            byte readByte = inStream.readByte();
            header.version = (byte) (readByte >> 4);
            header.transmitType = (byte) (readByte & 0xf);
            header.categoryId = inStream.readByte();
            header.commandId = inStream.readShort();
            header.errorCode = inStream.readInt();
            header.bodySize = inStream.readInt();
            if(header.errorCode != 0)
            {
                Log.e("Webeye_JWespWebEyeConfigControl",
                        "Get Error Message2\nVersion : " + (int) header.version + " TransmitType : "
                        + (int) header.transmitType + " CategoryId : " + (int) header.categoryId + " CommandId : "
                        + (int) header.commandId + " ErrorCode : " + Integer.toHexString(header.errorCode)
                        + " BodySize : " + header.bodySize);
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private boolean readWesp10Header(JWESP10Header header, boolean check)
    {
        try
        {
            if(check && inStream.available() < 14)
            {
                return false;
            }
            byte readByte = inStream.readByte();
            header.version = (byte) (readByte >> 4);
            header.transmitType = (byte) (readByte & 0xf);
            header.categoryId = inStream.readByte();
            header.commandId = inStream.readShort();
            header.errorCode = inStream.readInt();
            header.bodySize = inStream.readInt();
            if(header.errorCode != 0)
            {
                Log.e("Webeye_JWespWebEyeConfigControl",
                        "Get Error Message1\nVersion : " + (int) header.version + " TransmitType : "
                        + (int) header.transmitType + " CategoryId : " + (int) header.categoryId + " CommandId : "
                        + (int) header.commandId + " ErrorCode : " + Integer.toHexString(header.errorCode)
                        + " BodySize : " + header.bodySize);
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

}
