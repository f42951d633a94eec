package com.obvito.WebEye;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class JWespWebEyeConfigControl extends Thread {
    /* error codes */
    static final int ERR_UNAUTH_IP = 0x0001;
    public static final int ERR_UNAUTH_USER = 0x0002;
    static final int ERR_CONNECTION_FAIL = -2;
    static final int ERR_NETWORK = -3;
    public static final int ERR_WESP_VER    = 0x01000000;            //16777216
    public static final int ERR_INVALID_PKT = 0x02000000;         //33554432
    public static final int ERR_INVALID_CAT = 0x04000000;         //67108864
    public static final int ERR_VS_SVRFULL = 0x11003;
    Socket socket;

    static final short WESP10_EVENT_LOGIN           = 0x0001;
    static final short WESP10_EVENT_SYSTEM_INFO     = 0x0004;
    static final short WESP10_EVENT_CURRENT_STATUS  = 0x0005;
    static final short WESP10_EVENT_INFO_GET        = 0x0006;
    static final short WESP10_EVENT_RELAY_OUTPUT    = 0x0007;
    static final short WESP10_GUARD_REGISTERED_SET    = 0x0013;
    static final short WESP10_CLOUD_REGISTERED_SET  = (short)0x2001;
    static final short WESP10_IOT_CONTROLLER_REGISTERED_SET = 0x0014;
    static final short WESP10_IOT_CONTROLLER_NAME_REGISTERED_SET = 0x0015;

    // common operation
    public static final int ERR_NONE = 0x00000000;
    public static final int ERR_INVALID_OPT = 0x10000000;
    public static final int ERR_INVALID_CMD = 0x08000000;
    public static final int ERR_INVALID_DATA = 0x00000003;

    // WESP10 defaults
    static final int WESP10_HEADER_SIZE = 12;

    // transmit types
    static final int TRANSMIT_REQ = 0;
    static final int TRANSMIT_RES = 1;
    static final int TRANSMIT_SVR = 2;
    static final int TRANSMIT_CLI = 3;

    // authentication code types
    static final int SEND_AUTH_CODE = 1;
    static final int SEND_EVENT_AUTH_CODE = 2;
    static final int SEND_MONITOR_AUTH_CODE = 3;

    static final short WESP10_LOGIN = 0x0001;
    static final short WESP10_DISCONNECT = 0x0002;
    static final short WESP10_KEEPALIVE = 0x0003;
    static final short WESP10_REBOOT = 0x0004;
    static final short WESP10_FACTORY = 0x0005;
    static final short WESP10_SYSINFO_GET = 0x0006;
    static final short WESP10_SYSINFO_SET = 0x0007;
    static final short WESP10_TIME_GET = 0x0008;
    static final short WESP10_TIME_SET = 0x0009;
    static final short WESP10_DSTPARM_GET = 0x000a;
    static final short WESP10_NETINFO_GET = 0x000b;
    static final short WESP10_NETINFO_SET = 0x000c;
    static final short WESP10_NETCONF_GET = 0x000d;
    static final short WESP10_NETCONF_SET = 0x000e;
    static final short WESP10_SECURITY_GET = 0x000f;
    static final short WESP10_SECURITY_SET = 0x0010;
    static final short WESP10_USER_GET = 0x0011;
    static final short WESP10_USER_SET = 0x0012;
    public static final byte DEVICE_GET_CONF = 0x02;
    static final short WESP10_OPENSITE = 0x1003;

    // Channel, User, Security
    static final short WESP10_CHANNEL_GET = 0x0013;
    static final short WESP10_CHANNEL_SET = 0x0014;
    static final short WESP10_PTZ_CONF = 0x0016;
    static final short WESP10_SCHEDTIME_GET = 0x0017;
    static final short WESP10_SCHEDTIME_SET = 0x0018;
    static final short WESP10_FTP_GET = 0x0019;
    static final short WESP10_FTP_SET = 0x001a;
    static final short WESP10_SMTP_GET = 0x001b;
    static final short WESP10_SMTP_SET = 0x001c;
    static final short WESP10_SCHEDMAP_GET = 0x001d;
    static final short WESP10_SCHEDMAP_SET = 0x001e;
    static final short WESP10_SCREEN_SET = 0x001f;
    static final short WESP10_DEVICE_CONF = 0x0015;
    static final short WESP10_BASEADDR_CONF = 0x0040;
    static final short WESP10_SENSOR_PRESET_GET = 0x0041;
    static final short WESP10_SENSOR_PRESET_SET = 0x0042;
    static final short M_SYSTEM_LOG_GET = 0x0213;
    static final short WESP10_MISCELLANEOUS_GET = 0x0203;
    static final short M_CHANNEL_GET = 0x0300;
    static final short M_CHANNEL_SET = 0x0301;
    static final short WESP10_VIDEO_CTRL_GET = 0x0308;
    static final short WESP10_VIDEO_CTRL_SET = 0x0309;
    static final short WESP10_VIDEO_CTRL_ADJUST = 0x030a;
    static final short WESP10_RESOLUTION_MAP_GET = 0x030b;

    // definition for each encoding policies
    public static final byte ENC_WAVLET      = 0x01;
    public static final byte ENC_JPEG        = 0x03;
    public static final byte ENC_MPEG        = 0x04;

    public static final byte IPcam_enable = 0x01;
    public static final byte NoVideo = 0x02;
    public static final byte EncodingPolicy = 4;
    public static final byte NightFilterOnOff = 0x03;

    public static final byte RES_720P  = (byte)0x09;

    public String host;
    public int port;
    public String username;
    public String password;
    private boolean isTerminate = true;
    private static final String TAG = "Webeye_JWespWebEyeConfigControl";
    public boolean istls = false;
    public static SSLSocketFactory ssl;

    boolean isConnected = false;
    public int timeout=9999999;
    public String modelName;
    public byte majorVersion;
    public byte minorVersion;
    public short patchVersion;
    SystemInfo sysinfo = null;
    EventSystemInfo eventsysinfo = null;
    DataOutputStream outStream;
    DataInputStream inStream;
    public int lastErrorCode;
    int bootRemain = -1;
    public int addFunction = 0;

    public class SystemInfo {
        public long    magicNumber;
        public String  serial;
        public String  modelName;
        public String  hwVersion;
        public String  swVersion;
        public int     ip;
        public byte[]  mac;
        public String  description;
        public String  userDefinedName;
        public String  location;
    }

    public class EventSystemInfo {
        public String  serialNumber;
        public String  modelName;
        public String  swVersion;
        public String  hwVersion;
        public String  mac;
        public byte serialCount;
        public short   channelCount;
        public short   relayCount;
        public short   sensorCount;
        public short   audioInCount;
        public short   audioOutCount;
        public byte    hddCount;
        public short   textCount;
        public long[]   channelEnable = new long[4];
        public long[]   sensorEnable = new long[4];
        public long[]   relayEnable = new long[4];
        public long[]   audioInEnable = new long[4];
        public long[]   audioOutEnable = new long[4];
        public long[]   textEnable = new long[4];
        public short sensorReserved;
        public short relayReserved;
        public short audioInReserved;
        public short audioOutReserved;
        public short channelReserved;
        public short textReserved;
    }
    TimeInfo timeinfo = null;
    public class TimeInfo {
        public int   nNTPLocalIP;
        public byte     byNTPMode;
        public byte     byNTPIPUse;
        public int   nNTPInterval;
        public short  timeZone;
        public short  timeIndex;
        public boolean  isDstNow;
        public boolean  isDstEnable;
        public DstInfo  dstInfo;
        public long  time;
    }
    NetworkInfo netinfo = null;
    public static final int INTERFACE_ETHERNET = 0;
    public static final int INTERFACE_XDSL     = 1;
    public static final int INTERFACE_PSTN     = 2;
    public class NetworkInfo {
        public int  dns1;
        public int  dns2;
        public int  dns3;
        public int  ip;
        public int  gateway;
        public int     netmask;
        public int     broadcast;
        public String  domainName;
        public boolean isDHCPEnable;
        public byte    interfaceType;   /* 0:LAN, 1:xDSL, 2:PSTN */
        /* xDSL Section */
        public byte    xDSLStatus;
        public String  xDSLAssignedIP;
        /* PSTN Section */
        public byte    PSTNScriptUse;
        public byte    PSTNISP;
        public String  PSTNPhoneNumber;
        public byte[]  PSTNScriptItem;
        public String[] PSTNScriptParm;
        public int PSTNTimeout;
        /* WRS Section */
        public boolean isWrsPublic;
        public String  wrsServer;
        public String  wrsGroupName;
        public short   wrsRegistrationInterval;
        public byte    wrsStatus;
        public String  wrsToken;
        public String  networkId;
        public String  networkPassword;
    }
    NetworkConfiguration netconf = null;
    public class NetworkConfiguration {
        public int keepAlive;
        public short portSocketServer;
    }
    SecurityInfo securityInfo = null;
    public class SecurityInfo {
        public byte securityLevel;
        public boolean isEncryptEnable;
        public boolean isFilterEnable;
        public boolean isAllowMode; /*1:allow mode, 0:deny mode*/
        public String encryptKey;
        public IPFilter[] filter;
    }
    UserInfo[] userInfo = null;
    public class UserInfo {
        public int userChAttribute;
        public int userAttribute;
        public String username;
        public String password;
    }
    SystemLog[] systemLog = null;
    public class SystemLog {
        public int    tm;
        public short  ms;
        public short  pay_load_size;
        public int    code;
        public short  channel;
        public byte   category;
        public byte   reserved;
    }
    ChannelInfo[] channelInfo = null;
    public class ChannelInfo {
        public String name;
        public byte number;
        public byte quality;
        public byte rotate;
        public boolean isBWCamera;
        public boolean isNTSCOut;
        public byte ptzBase;
        public byte ptzPort;
        public boolean isTileReverse;
        public boolean isPanReverse;
        public boolean isEnable;
        public boolean isInternal;
        public boolean isInternalExist;
        public byte md_sensitivity;
        public boolean isQboxEnable;
        public byte qboxX1;
        public byte qboxX2;
        public byte qboxY1;
        public byte qboxY2;
        public byte qboxAmbientLevel;
        public boolean isNTSC;
        public byte[] calibrate;
        public boolean hasFlikerless;
        public boolean isEnableFlikerless;
        public boolean hasIris;
        public boolean isEnableIris;
    }
    D1ChannelInfo[] D1ChannelInfo = null;
    public class D1ChannelInfo {
        public String name;
        public byte number;
        public byte quality;
        public byte rotate;
        public byte encCount;
        public boolean isBWCamera;
        public boolean isNTSCOut;
        public byte ptzBase;
        public byte ptzPort;
        public boolean isTileReverse;
        public boolean isPanReverse;
        public boolean isEnable;
        public byte md_sensitivity;
        public boolean isQboxEnable;
        public byte qboxX1;
        public byte qboxX2;
        public byte qboxY1;
        public byte qboxY2;
        public byte qboxAmbientLevel;
        public boolean isNTSC;
        public byte[] calibrate;
        public boolean hasFlikerless;
        public boolean isEnableFlikerless;
        public boolean hasIris;
        public boolean isEnableIris;
        public boolean isInternal;
        public boolean isInternalExist;
        public short supportedResol;
        public D1EncoderInfo[] enc;
    }
    ScheduleTimeInfo scheduleTimeInfo = null;
    public class ScheduleTimeInfo {
        public short dayStart;
        public short dayEnd;
        public byte weekdayStart;
        public byte weekdayEnd;
        public SpecialTime[] specialTime;
    }
    FtpInfo ftpinfo = null;
    public class FtpInfo{
        public String  server;              /* FTP Server IP 또는 URL */
        public String  path;                /* Upload할 Path name*/
        public String  username;
        public String  password;
        public ChannelFtpInfo[] chFtpInfo;  /*채널별 Ftp 설정값*/

    }
    SmtpInfo smtpinfo = null;
    ScheduleMapInfo schedMap = null;
    class ScheduleMapInfo {
        short relay_post[];
        byte relayTotalCount;
        int[][] relayMap;
        boolean isUseSpecialTime[];
    }

    public static final byte DEVICE_READ_DATA = 0x00;
    public static final byte DEVICE_WRITE_DATA = 0x01;
    public static final byte DEVICE_READ_DEVLIST = 0x04;
    public static final byte DEVICE_RELAY = 0x01;
    public static final byte DEVICE_SENSOR = 0x02;
    public static final byte DEVICE_SERIAL = 0x03;
    public static final byte DEVICE_SET_CONF = 0x03;
    public static final byte DEVICE_AUDIO = 0x04;
    public static final byte DEVICE_TEXT = 0x05;
    public static final byte DEVICE_MODEM = 0x06;
    public static final byte DEVICE_KEYBOARD = 0x07;
    public static final byte DEVICE_BUZZER = 0x08;
    DeviceInfo deviceInfo = null;
    SerialDeviceInfo serialDeviceInfo = null;
    SensorInfo sensorInfo = null;
    SensorMode sensorMode = null;
    RelayInfo relayInfo = null;
    MiscInfo miscInfo = null;
    ModemDeviceInfo modemDeviceInfo = null;
    KeyboardDeviceInfo keyboardDeviceInfo = null;
    AudioDeviceInfo[] audioDeviceInfo = null;
    PtzInfo[] ptzinfo = null;
    BaseAddrInfo baseAddrInfo = null;
    ResolutionMap res_map = null;
    VideoCtrl video_ctrl = null;
    public final static byte VIDEO_CTRL_DC_LEVEL  = 0x01;
    public final static byte VIDEO_CTRL_AGC       = 0x02;
    public final static byte VIDEO_CTRL_BLC       = 0x03;
    public final static byte VIDEO_CTRL_DSS       = 0x04;
    public final static byte VIDEO_CTRL_WB        = 0x05;
    public final static byte VIDEO_CTRL_PUSH_LOCK = 0x06;
    public final static byte VIDEO_CTRL_SHT       = 0x07;
    public final static byte VIDEO_CTRL_STROBE    = 0x08;
    public final static byte VIDEO_CTRL_AGC_VAL   = 0x09;
    public final static byte VIDEO_CTRL_DSS_VAL   = 0x0A;
    public final static byte VIDEO_CTRL_SHT_VAL   = 0x0B;
    public final static byte VIDEO_CTRL_DNN       = 0x0C;
    public final static byte VIDEO_CTRL_ELC_LEVEL = 0x0D;
    public final static byte VIDEO_CTRL_ADJUSTMENT= 0x0E;
    public final static byte VIDEO_CTRL_LENS      = 0x0F;

    // resolutions
    public static final byte RES_TINY  =  (byte)0x00;
    public static final byte RES_QCIF  =  (byte)0x01;
    public static final byte RES_CIF   =  (byte)0x02;
    public static final byte RES_HALF  =  (byte)0x03;
    public static final byte RES_FULL  =  (byte)0x04;
    public static final byte RES_M_QCIF = (byte)0x05;
    public static final byte RES_M_CIF  = (byte)0x06;
    public static final byte RES_M_HALF = (byte)0x07;
    public static final byte RES_M_D1   = (byte)0x08;

    public static final byte RES_SXGA   = (byte)0x0A;

    private SSLSocketFactory createSSLSocket() {
        //1. SSL context 설정
        TrustManager[] wrappedTrustManagers =  new TrustManager[] {
                new X509TrustManager() {
                    public void checkClientTrusted(java.security.cert.X509Certificate[] cert, String s) throws CertificateException {
                    }
                    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
                        try {
                            cert[0].checkValidity();
                        } catch (Exception e) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,wrappedTrustManagers, new java.security.SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private void setSNIHost(final SSLSocketFactory factory, final SSLSocket socket,final String hostname) throws IOException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SNIHostName serverName = new SNIHostName(hostname);
            SSLParameters sslParams = socket.getSSLParameters();
            List<SNIServerName> serverNames = new ArrayList<>(1);
            serverNames.add(serverName);
            sslParams.setServerNames(serverNames);
            socket.setSSLParameters(sslParams);
        }else if (factory instanceof SSLCertificateSocketFactory) {
            Log.i("", "Setting SNI via SSLCertificateSocketFactory");
            ((SSLCertificateSocketFactory)factory).setHostname(socket, hostname);
        }else{
            Log.i("", "Setting SNI via reflection");
            try {
                socket.getClass().getMethod("setHostname", String.class).invoke(socket, hostname);
            } catch (Throwable e) {
                Log.e("", "Could not call SSLSocket#setHostname(String) method ", e);
            }

        }
    }
    /**
     * @return last error code of result
     */
    public int getLastErrorCode()
    {
        return lastErrorCode;
    }

    public JWespWebEyeConfigControl(String _username, String _password, String _host, int _port, boolean _istls) {
        username = _username;
        password = _password;
        host = _host;
        port = _port;
        istls = _istls;
    }

    public boolean connect(String _host, int _port, int _timeout, String sni) {
        if(istls) {
            try {
                InetAddress inetAddress=InetAddress.getByName(_host);
                ssl =  createSSLSocket();
                socket = (SSLSocket) ssl.createSocket();
                socket.connect(new InetSocketAddress(inetAddress, _port), 5000);
                socket.setSoTimeout(5000);
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1","TLSv1.2"});
                setSNIHost(ssl, (SSLSocket) socket, sni);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            socket = SocketOpener.openSocket(_host, _port, _timeout);
        }
        if (socket == null) {
            System.out.println("Connect FAIL " + _host + ":" + _port);
            return false;
        }
        isConnected = true;
        try {
            socket.setReceiveBufferSize(8192);
        } catch (Exception e) {
        }
        try {
            socket.setSoTimeout(5000);
        } catch (Exception e) {
        }
        try {
            inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            outStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean login()
    {
        if (connect( host, port, 10000, "wesp.event") == false) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        JWESP10Header header = new JWESP10Header();
        byte[] sendData = new byte[WESP10_HEADER_SIZE];

        encodeHeader(sendData, TRANSMIT_REQ, WESP10_LOGIN, 0);

        try {
            outStream.write(sendData, 0, WESP10_HEADER_SIZE);
            outStream.flush();

            if (readWesp10Header(header) == false) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }

            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                return false;
            }

            inStream.readByte();
            byte securityLevel = inStream.readByte();
            int   nonceLength  = inStream.readInt();
            if (nonceLength > 48 || nonceLength <= 0) {
                lastErrorCode = ERR_NETWORK;
                System.out.println("nonceLength Error = " + nonceLength + ", host = " + host +", port = " + port);
                return false;
            }

            byte[] nonceBytes = new byte[nonceLength];
            inStream.read(nonceBytes, 0, nonceLength);
            String nonce = new String(nonceBytes);

            sendAllAuthCode(nonce, securityLevel, SEND_AUTH_CODE);

            if (readWesp10Header(header) == false) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }

            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                return false;
            }

            if (header.transmitType == TRANSMIT_RES) {
                majorVersion = inStream.readByte();
                minorVersion = inStream.readByte();
                patchVersion = inStream.readShort();
                timeout = inStream.readInt();
                byte deviceFlags = inStream.readByte();/* reserved */
                short socketServerPort = inStream.readShort();
                if (header.bodySize > 11) {
                    short packetSize = inStream.readShort();
                    byte connectionInfo = inStream.readByte();
                    if (header.bodySize > 14) {
                        addFunction = inStream.readInt();
                        if (header.bodySize > 18) {
                            // skip the remaining body
                            byte nonce_getlogin[] = new byte[header.bodySize - 18];
                            inStream.read(nonce_getlogin, 0, header.bodySize - 18);
                        }
                    }
                }
            }
        } catch (IOException e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        if (isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = 0;
        return true;
    }

    public boolean loginMonitor(int win_dvr,String serial)
    {
        if (connect(host, port, 30000, "wesp.monitor") == false) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        JWESP10Header header = new JWESP10Header();
        byte[] sendData = new byte[WESP10_HEADER_SIZE];

        encodeMonitorHeader(sendData, TRANSMIT_REQ, WESP10_LOGIN, 0);

        try {
            outStream.write(sendData, 0, WESP10_HEADER_SIZE);
            outStream.flush();

            if (readWesp10Header(header) == false) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }

            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                return false;
            }

            inStream.readByte();
            byte securityLevel = inStream.readByte();
            int   nonceLength  = inStream.readInt();
            if (nonceLength > 48 || nonceLength <= 0) {
                lastErrorCode = ERR_NETWORK;
                System.out.println("nonceLength Error = " + nonceLength + ", host = " + host +", port = " + port);
                return false;
            }

            byte[] nonceBytes = new byte[nonceLength];
            inStream.read(nonceBytes, 0, nonceLength);
            String nonce = new String(nonceBytes);

            sendAllAuthCode(nonce, securityLevel, SEND_MONITOR_AUTH_CODE);

            if (readWesp10Header(header) == false) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }

            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                return false;
            }

            if (header.transmitType == TRANSMIT_RES) {
                majorVersion = inStream.readByte();
                minorVersion = inStream.readByte();
                patchVersion = inStream.readShort();
                timeout = inStream.readInt();
                byte deviceFlags = inStream.readByte();/* reserved */
                short socketServerPort = inStream.readShort();
                if (header.bodySize > 11) {
                    short packetSize = inStream.readShort();
                    byte connectionInfo = inStream.readByte();
                    if (header.bodySize > 14) {
                        addFunction = inStream.readInt();
                        if (header.bodySize > 18) {
                            // skip the remaining body
                            byte nonce_getlogin[] = new byte[header.bodySize - 18];
                            inStream.read(nonce_getlogin, 0, header.bodySize - 18);
                        }
                    }
                }
            }

            // type 2 devices need the site to be opened after login
            if (win_dvr == 2) {
                if (openSiteMonitor(serial) == false) {
                    System.out.println("openSiteMonitor Error = " + serial);
                    return false;
                }
            }
        } catch (IOException e) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        if (isTerminate) {
            isTerminate = false;
            start();
        }
        lastErrorCode = 0;
        return true;
    }

}
