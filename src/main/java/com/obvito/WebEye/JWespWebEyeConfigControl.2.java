package com.obvito.WebEye;
import android.util.Log;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.codec.binary.Base64;

public class JWespWebEyeConfigControl extends Thread {
    public int lastErrorCode;
    public int timeout = 9999999;
    int bootRemain = -1;
    public byte majorVersion;
    public byte minorVersion;
    public short patchVersion;
    public int addFunction = 0;
    EventSystemInfo eventsysinfo = null;

    ///////////////////////////////////////////////////////////////////////////////////
    // Event Monitor 통신
    ///////////////////////////////////////////////////////////////////////////////////
    private boolean isTerminate = true;

    public boolean loginevent(int win_dvr, String mit_serial){
        if( !connect(host, port, 10000,"wesp.event") ) {
            lastErrorCode = -2;
            Log.d("TAG", "ERR_CONNECTION_FAIL host = " +host +", port = "+port);
            return false;
        }

        JWESP10Header header = new JWESP10Header();
        byte []headerBuffer = new byte[12];

        encodeEventHeader(headerBuffer, 0, (short) 1, 0);

        try {
            outStream.write(headerBuffer, 0, 12);
            outStream.flush();

            if (!readWesp10Header(header)) {
                lastErrorCode = -2;
                Log.e("", "readWesp10Header Fail host = " +host +", port = "+port);
                return false;
            }
            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                Log.e("", "resHeader.errorCode = " + header.errorCode +" host = " +host +", port = "+port);

                return false;
            }
            inStream.readByte();
            byte secLevel = inStream.readByte();

            int NONCE_LEN;
            NONCE_LEN = inStream.readInt();

            if ((NONCE_LEN > 48) || (NONCE_LEN <= 0)) {
                lastErrorCode = -3;
                Log.e("", "nonceLength Error = " + NONCE_LEN +", host = " +host +", port = "+port);
                return false;
            } else {
                byte nonce[] = new byte[NONCE_LEN];
                inStream.read(nonce, 0, NONCE_LEN);
                String nonceStr = new String(nonce);
                sendAllAuthCode(nonceStr, (int) secLevel, 2);
            }

            if (!readWesp10Header(header)) {
                lastErrorCode = -2;
                return false;
            }
            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                return false;
            }

            if (header.transmitType == 1) {
                majorVersion = inStream.readByte();
                minorVersion = inStream.readByte();
                patchVersion = inStream.readShort();
                timeout = (int) inStream.readInt();
                inStream.readByte();
                inStream.readShort();
                if (header.bodySize > 11) {
                    inStream.readShort(); // reserved
                    inStream.readByte();
                    if (header.bodySize > 14) {
                        // read addfunction
                        addFunction = inStream.readInt();
                        if(header.bodySize > 18) {
                            int dataSize;
                            dataSize = header.bodySize - 18;

                            byte[] data = new byte[dataSize];
                            inStream.read(data, 0, dataSize);
                        }
                    }
                }
            }

            if(win_dvr == 2)
            {

                if( !openSite(mit_serial)) {
                    System.out.println("openSite = " + mit_serial );
                    return false;
                }

            }



        }catch(Exception e){
            lastErrorCode = -2;
            e.printStackTrace();
            return false;
        }

        if( isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = 0;
        return true;
    }

    public boolean openSite(String openSiteName) {
        // write openSite Packet;

        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        byte []headerBuffer = new byte[12];

        encodeEventHeader(headerBuffer, 0, (short) 4099, 24);

        byte []siteBuffer = new byte[24];
        System.arraycopy(openSiteName.getBytes(), 0, siteBuffer, 0, openSiteName.length());

        try {
            outStream.write(headerBuffer, 0, 12);
            outStream.write(siteBuffer);

            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -2;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        } catch (IOException e) {
            lastErrorCode = -2;
            return false;
        }
        if( isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = 0;
        return true;

    }

    public boolean openSiteMonitor(String openSiteName) {
        // write openSite Packet;

        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        byte []headerBuffer = new byte[12];

        encodeMonitorHeader(headerBuffer, 0, (short) 4099, 24);

        byte []siteBuffer = new byte[24];
        System.arraycopy(openSiteName.getBytes(), 0, siteBuffer, 0, openSiteName.length());

        try {
            outStream.write(headerBuffer, 0, 12);
            outStream.write(siteBuffer);

            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -2;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        } catch (IOException e) {
            lastErrorCode = -2;
            return false;
        }
        if( isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = 0;
        return true;

    }

    public boolean cloudReg(){

        if( !connect(host, port,3000,"wesp.config")){
            lastErrorCode = -2;
            return false;
        }

        JWESP10Header resHeader = new JWESP10Header();

        byte []headerBuffer = new byte[12];
        encodeCloudHeader(headerBuffer, 0, (short) 8193, 0);

        try {
            outStream.write(headerBuffer, 0, 12);
            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        } catch (IOException e) {
            lastErrorCode = -3;
            return false;
        }

        return true;
    }


    public boolean setGuardRegistration(boolean bguard) {
        JWESP10Header resHeader = new JWESP10Header();
        byte []headerBuffer = new byte[12];
        encodeEventHeader(headerBuffer, 0, (short) 19,4);
        try {
            outStream.write(headerBuffer, 0, 12);

            outStream.writeByte(bguard?1:0);
            outStream.writeByte(0);
            outStream.writeByte(0);
            outStream.writeByte(0);

            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        } catch (IOException ioex)
        {
            lastErrorCode = -3;
            return false;
        }

        return true;

    }

    public boolean setIotControllerRegistration (byte category, byte controlNum, byte controlSubCount, byte status) {
        JWESP10Header resHeader = new JWESP10Header();
        byte []headerBuffer = new byte[12];
        encodeEventHeader(headerBuffer, 0, (short) 20,4);
        try {
            outStream.write(headerBuffer, 0, 12);

            outStream.writeByte(category);
            outStream.writeByte(controlNum);
            outStream.writeByte(controlSubCount);
            outStream.writeByte(status);

            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        } catch (IOException ioex)
        {
            lastErrorCode = -3;
            return false;
        }

        return true;

    }

    public boolean setIotControllerNameRegistration (byte category, byte controlNum, byte controlSubNum, String controlName) throws UnsupportedEncodingException {

       byte strLength[] = controlName.getBytes(StandardCharsets.UTF_8);

        JWESP10Header resHeader = new JWESP10Header();
        byte []headerBuffer = new byte[12];
        encodeEventHeader(headerBuffer, 0, (short) 21,7 + strLength.length);
        try {
            outStream.write(headerBuffer, 0, 12);

            outStream.writeByte(category);
            outStream.writeByte(controlNum);
            outStream.writeByte(controlSubNum);
            outStream.writeInt(strLength.length);
            outStream.write(strLength,0,strLength.length);
            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }
        } catch (IOException ioex)
        {
            lastErrorCode = -3;
            return false;
        }

        return true;

    }


    //////////////////////////////////////
    public String  host;
    public int     port;
    public String  username;
    public String  password;

    public boolean reconnect(String host)
    {
        this.host = host;
        disconnect();
        if(!login()) {
            return false;
        }
        return true;
    }


    // Sends the user name and the nonce-based auth code; returns 0 on success, -1 on failure.
    private int	sendAllAuthCode(String nonce, int securityLevel,int type) {
        int error_code = -1;

        if (!isConnected) {
            return error_code;
        }

        try {
            byte[] headerBuffer = new byte[12];
            byte [] _passwordPre = new byte[0];
            StringBuffer codePre = new StringBuffer();
            if(Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL")) {
                if (securityLevel == 1) {
                    codePre = codePre.append(nonce).append(":").append(password);

                    _passwordPre = new MD5().toDigest(codePre.toString().getBytes());

                } else if (securityLevel == 2) {
                    MessageDigest dgst = MessageDigest.getInstance("SHA-256");
                    dgst.update(codePre.append(nonce).append(":").append(password).toString().getBytes());
                    _passwordPre = dgst.digest();
                }
            }
            else{
            if (securityLevel == 1) {
                byte _passwordPreMD5[] = new MD5().toDigest(password.getBytes());
                byte _passwordPreMD5Base64[] = Base64.encodeBase64(_passwordPreMD5);
                String passAfterN = new String(_passwordPreMD5Base64);
                codePre = codePre.append(nonce).append(":").append(passAfterN);
                _passwordPre = new MD5().toDigest(codePre.toString().getBytes());

            } else if (securityLevel == 2) {
                MessageDigest dgst = MessageDigest.getInstance("SHA-256");
                dgst.update(password.getBytes());

                byte _passwordShaBase64[] = dgst.digest();
                byte _passwordBufN[] = Base64.encodeBase64(_passwordShaBase64);

                String passAfterN = new String(_passwordBufN);
                dgst.update(codePre.append(nonce).append(":").append(passAfterN).toString().getBytes());
                _passwordPre = dgst.digest();

            }
        }
            String code_str = new String(Base64.encodeBase64(_passwordPre));

            byte username_byte[] = username.getBytes();
            byte code_byte[] = code_str.getBytes();
            int bodySize = username_byte.length + code_byte.length + 8;

            if(type==1) {
                encodeHeader(headerBuffer, 3, (short) 1, bodySize);
            }
            else if(type==2) {
                encodeEventHeader(headerBuffer, 3, (short) 1, bodySize);
            }
            else if(type==3) {
                encodeMonitorHeader(headerBuffer, 3, (short) 1, bodySize);
            }

            try{
                outStream.write(headerBuffer, 0, 12);

                outStream.writeInt(username_byte.length);
                outStream.write(username_byte, 0, username_byte.length);

                outStream.writeInt(code_byte.length);
                outStream.write(code_byte, 0, code_byte.length);


                outStream.flush();

                error_code = 0;

            }catch(IOException e){error_code = -1;}



        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            error_code = 0;
        }

        return error_code;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    // Control ( reboot, resetFactory)
    ////////////////////////////////////////////////////////////////////////////////////////
    private int getStringLength(byte[] buf, int maxLength) {
        for (int i = 0; i < maxLength; i++) {
            if (buf[i] == '\0') {
                return i;
            }
        }
        return 0;
    }

    public int getRemainBootingTime()
    {
        if( bootRemain < 0)
            return 0;
        return bootRemain;
    }
    public synchronized boolean reboot(){
        // write reboot
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            byte[] headerBuffer = new byte[12];
            encodeHeader(headerBuffer, 0, (short) 4, 0);

            outStream.write(headerBuffer, 0, 12);
            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

            // remaining booting time
            bootRemain = inStream.readShort();

        } catch (IOException e) {
            lastErrorCode = -3;
            return false;
        }

        return true;
    }

    public synchronized boolean setToFactoryDefault(){
        // write Factory Default
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            byte[] headerBuffer = new byte[12];
            encodeHeader(headerBuffer, 0, (short) 5,0);

            outStream.write(headerBuffer, 0, 12);
            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return false;
            }

        } catch (IOException e) {
            lastErrorCode = -3;
            return false;
        }

        return true;
    }

    public class CameraTimeInfo
    {
        public long secTime;
        public short msecTime;
        public byte dst;
        public short timeZone;
    }

    public class StatusInfo
    {
        public CameraTimeInfo cameraInfo;
        public long eventCount;
        public List<EventInfo> eventInfo = new ArrayList<EventInfo>();
    }
    public class EventInfo
    {
        public byte category;
        public long code;
        public byte payloadCount;

        List<PayloadInfo> payloadInfo = new ArrayList<PayloadInfo>();

    }
    public class PayloadInfo
    {
        public byte payloadType;
        public short payloadLength;
        public byte []payload;
    }

    public synchronized StatusInfo	getEventCurrentStatus() {
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            byte[] headerBuffer = new byte[12];
            encodeEventHeader(headerBuffer, 0, (short) 5, 0);

            outStream.write(headerBuffer, 0, 12);
            outStream.flush();
            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return null;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            Log.v("Webeye_JWespWebEyeConfigControl", "resHeader.bodySize = " + resHeader.bodySize);
            StatusInfo statusInfo = new StatusInfo();
            statusInfo.cameraInfo = new CameraTimeInfo();
            statusInfo.cameraInfo.secTime = inStream.readInt();
            statusInfo.cameraInfo.msecTime = inStream.readShort();
            statusInfo.cameraInfo.dst = inStream.readByte();
            statusInfo.cameraInfo.timeZone = inStream.readShort();

            statusInfo.eventCount = inStream.readInt();
            Log.v("Webeye_JWespWebEyeConfigControl", "statusInfo.eventCount = " + statusInfo.eventCount);

            for (int i = 0; i < (int) statusInfo.eventCount; i++) {
                EventInfo event = new EventInfo();
                event.category = inStream.readByte();
                event.code = inStream.readInt();
                event.payloadCount = inStream.readByte();
                for (int index = 0; index < event.payloadCount; index++) {
                    PayloadInfo payload = new PayloadInfo();
                    payload.payloadType = inStream.readByte();
                    payload.payloadLength = inStream.readShort();
                    if (payload.payloadLength > 0) {
                        payload.payload = new byte[payload.payloadLength];
                        inStream.read(payload.payload, 0, payload.payloadLength);
                    }
                    event.payloadInfo.add(payload);
                }
                statusInfo.eventInfo.add(event);
            }
            return statusInfo;

        } catch (IOException e) {
            lastErrorCode = -3;
            return null;
        }
    }

    public StatusInfo	getEventInfo() {


        JWESP10Header resHeader = new JWESP10Header();
        try {
            if (!readWesp10Header(resHeader, true)) {
                lastErrorCode = -3;
                return null;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                return null;
            }
            if( resHeader.commandId != 6 )
                return null;

            StatusInfo statusInfo = new StatusInfo();
            statusInfo.cameraInfo = new CameraTimeInfo();
            statusInfo.cameraInfo.secTime = inStream.readInt();
            statusInfo.cameraInfo.msecTime = inStream.readShort();
            statusInfo.cameraInfo.dst = inStream.readByte();
            statusInfo.cameraInfo.timeZone = inStream.readShort();

            statusInfo.eventCount = inStream.readInt();

            for(int i = 0; i < (int)statusInfo.eventCount; i++) {
                EventInfo event = new EventInfo();
                event.category = inStream.readByte();
                event.code = inStream.readInt();
                event.payloadCount = inStream.readByte();
                for(int index = 0; index < event.payloadCount; index++) {
                    PayloadInfo payload = new PayloadInfo();
                    payload.payloadType =  inStream.readByte();
                    payload.payloadLength = inStream.readShort();
                    if( payload.payloadLength > 0) {
                        payload.payload = new byte[payload.payloadLength];
                        inStream.read(payload.payload, 0, payload.payloadLength);
                    }
                    event.payloadInfo.add(payload);
                }
                statusInfo.eventInfo.add(event);
            }
            return  statusInfo;

        } catch (IOException e) {
            lastErrorCode = -3;
            return null;
        }
    }


    public synchronized boolean setEventRelayOutput( byte relayIO, byte state) {
        // write
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            byte[] headerBuffer = new byte[12];
            encodeEventHeader(headerBuffer, 0, (short) 7,2);

            outStream.write(headerBuffer, 0, 12);

            outStream.writeByte(relayIO);
            outStream.writeByte(state);

            outStream.flush();

            if (!readWesp10Header(resHeader)) {
                lastErrorCode = -3;
                return false;
            }
            if (resHeader.errorCode != 0) {
                lastErrorCode = resHeader.errorCode;
                System.out.println("WESP ERROR "+lastErrorCode);
                return false;
            }

        } catch (IOException ioex)
        {
            lastErrorCode = -3;
            return false;
        }

        return true;

    }

    public class EventSystemInfo
    {
        public String  modelName;
        public String  hwVersion;
        public String  swVersion;
        public String  serialNumber;
        public String  mac;

        public byte    hddCount;
        public byte    serialCount;

        public short   channelCount;
        public short   channelReserved;
        public long[]  channelEnable = new long[4];

        public short   sensorCount;
        public short   sensorReserved;
        public long[]  sensorEnable = new long[4];

        public short   relayCount;
        public short   relayReserved;
        public long[]  relayEnable = new long[4];

        public short   audioInCount;
        public short   audioInReserved;
        public long[]  audioInEnable = new long[4];

        public short   audioOutCount;
        public short   audioOutReserved;
        public long[]  audioOutEnable = new long[4];

        public short   textCount;
        public short   textReserved;
        public long[]  textEnable = new long[4];
    }

    public synchronized EventSystemInfo getEventSystemInfo(){
        // write
        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();

        try {
            byte[] headerBuffer = new byte[12];
            encodeEventHeader(headerBuffer, 0, (short) 4,0);

            outStream.write(headerBuffer, 0, 12);
            outStream.flush();

            if (!readWesp10Header(resHeader)) {

                lastErrorCode = -3;
                return null;
            }
            if (resHeader.errorCode != 0) {

                lastErrorCode = resHeader.errorCode;

                return null;

            }
            System.out.println("getEventSystemInfo resHeader.bodySize = "+resHeader.bodySize +" commandId "+resHeader.commandId);

            if( resHeader.commandId == 11 ||
                    resHeader.commandId == 4)
            {
                final int SYSTEM_INFO_SIZE = 148;
                if (resHeader.bodySize < SYSTEM_INFO_SIZE) {
                    lastErrorCode = 0x02000000;
                    return null;


                }
            } else
            {
                return null;
            }

            eventsysinfo = new EventSystemInfo();

            byte[] model_name = new byte[24];
            inStream.read(model_name,0,24);
            eventsysinfo.modelName = new String(model_name, 0, getStringLength(model_name, 24));

            byte[] hw_ver = new byte[16];
            inStream.read(hw_ver,0,16);
            eventsysinfo.hwVersion = new String(hw_ver,0, getStringLength(hw_ver, 16));

            byte[] sw_ver = new byte[16];
            inStream.read(sw_ver,0,16);
            eventsysinfo.swVersion = new String(sw_ver,0, getStringLength(sw_ver, 16));

            byte[] serial_number = new byte[24];
            inStream.read(serial_number,0,24);
            eventsysinfo.serialNumber = new String(serial_number,0, getStringLength(serial_number, 24));

            byte[] mac = new byte[18];
            inStream.read(mac,0,18);
            eventsysinfo.mac = new String(mac, 0, getStringLength(mac, 18));

            eventsysinfo.hddCount = inStream.readByte();
            eventsysinfo.serialCount = inStream.readByte();

            eventsysinfo.channelCount = inStream.readShort();
            eventsysinfo.channelReserved = inStream.readShort();
            if(eventsysinfo.channelReserved == 0)
            {
                eventsysinfo.channelEnable[0] = inStream.readInt();
            }
            else {
                for(int i =0;i < eventsysinfo.channelReserved && i< 4;i++)
                {
                    eventsysinfo.channelEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.sensorCount = inStream.readShort();
            eventsysinfo.sensorReserved = inStream.readShort();
            if(eventsysinfo.sensorReserved == 0)
            {
                eventsysinfo.sensorEnable[0] = inStream.readInt();
            }
            else {
                for(int i =0;i < eventsysinfo.sensorReserved && i< 4;i++)
                {
                    eventsysinfo.sensorEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.relayCount = inStream.readShort();
            eventsysinfo.relayReserved = inStream.readShort();
            if(eventsysinfo.relayReserved == 0)
            {
                eventsysinfo.relayEnable[0] = inStream.readInt();
            }
            else {
                for(int i =0;i < eventsysinfo.relayReserved && i< 4;i++)
                {
                    eventsysinfo.relayEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.audioInCount = inStream.readShort();
            eventsysinfo.audioInReserved = inStream.readShort();
            if(eventsysinfo.audioInReserved == 0)
            {
                eventsysinfo.audioInEnable[0] = inStream.readInt();
            }
            else {
                for(int i =0;i < eventsysinfo.audioInReserved && i< 4;i++)
                {
                    eventsysinfo.audioInEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.audioOutCount = inStream.readShort();
            eventsysinfo.audioOutReserved = inStream.readShort();
            if(eventsysinfo.audioOutReserved == 0)
            {
                eventsysinfo.audioOutEnable[0] = inStream.readInt();
            }
            else {
                for(int i =0;i < eventsysinfo.audioOutReserved && i< 4;i++)
                {
                    eventsysinfo.audioOutEnable[i] = inStream.readInt();
                }
            }

            eventsysinfo.textCount = inStream.readShort();
            eventsysinfo.textReserved = inStream.readShort();
            if(eventsysinfo.textReserved == 0)
            {
                eventsysinfo.textEnable[0] = inStream.readInt();
            }
            else {
                for(int i =0;i < eventsysinfo.textReserved && i< 4;i++)
                {
                    eventsysinfo.textEnable[i] = inStream.readInt();
                }
            }
        } catch (IOException e) {
            lastErrorCode = -3;
            return null;
        }

        return eventsysinfo;
    }

    DataInputStream inStream;
    DataOutputStream outStream;

    boolean isConnected = false;

    // WESP Header structure
    class JWESP10Header {
        byte	version;
        int		errorCode;
        byte	transmitType;
        byte	categoryId;
        short	commandId;
        int		bodySize;
    }
}
