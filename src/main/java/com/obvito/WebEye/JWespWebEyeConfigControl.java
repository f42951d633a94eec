/*
 * Speaks a binary request/reply protocol with a networked video device over one TCP or TLS socket.
 * A caller first runs one of the login methods. It connects, sends an empty LOGIN header, answers
 * the device's nonce with sendAllAuthCode, and reads the version and timeout reply. After that,
 * the get/set methods each write a 12-byte header built by one of the encode*Header helpers,
 * followed by a fixed-layout big-endian body, then decode the reply from the shared inStream and
 * outStream. Most of them are synchronized, clear pending input with flushInStream first, and read
 * a body only after readWesp10Header reports errorCode 0; failures return null or false and leave
 * the reason in lastErrorCode. The object is also a Thread whose run loop, started by a successful
 * login, sends keep-alive headers, and disconnect stops that loop and closes the streams and
 * socket.
 */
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
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.apache.commons.codec.binary.Base64;

/**
 * Extends Thread so one object carries both the request API and the keep-alive loop in run(). A
 * Java Thread object can be started only once, which is why the login methods guard their start()
 * calls.
 */
public class JWespWebEyeConfigControl extends Thread {
    /* error codes */
    static final int ERR_UNAUTH_IP = 0x0001;
    public static final int ERR_UNAUTH_USER = 0x0002;
    /**
     * The negative codes -2 and -3 are produced by this class itself, not by the device. Most
     * methods write the literals -2 and -3 rather than these names, so renumbering a constant here
     * does not change what they report.
     */
    static final int ERR_CONNECTION_FAIL = -2;
    static final int ERR_NETWORK = -3;
    /**
     * The three high codes are single-bit values, so a caller can test them with a bitwise AND.
     * getEventSystemInfo sets the value of ERR_INVALID_PKT directly, as 0x02000000, when a reply
     * body is shorter than its minimum.
     */
    public static final int ERR_WESP_VER    = 0x01000000;            //16777216
    public static final int ERR_INVALID_PKT = 0x02000000;         //33554432
    public static final int ERR_INVALID_CAT = 0x04000000;         //67108864
    public static final int ERR_VS_SVRFULL = 0x11003;
    /**
     * Set by connect to either an SSLSocket or the socket returned by SocketOpener.openSocket. It
     * is null after a failed connect and after disconnect.
     */
    Socket socket;

    /**
     * Command ids for the event channel, sent through encodeEventHeader. The methods pass literals
     * instead, for example (short) 5 in getEventCurrentStatus and (short) 7 in
     * setEventRelayOutput, so editing these names alone does not change the wire.
     */
    static final short WESP10_EVENT_LOGIN           = 0x0001;
    static final short WESP10_EVENT_SYSTEM_INFO     = 0x0004;
    static final short WESP10_EVENT_CURRENT_STATUS  = 0x0005;
    static final short WESP10_EVENT_INFO_GET        = 0x0006;
    static final short WESP10_EVENT_RELAY_OUTPUT    = 0x0007;
    static final short WESP10_GUARD_REGISTERED_SET    = 0x0013;
    /**
     * 0x2001 is 8193, the literal cloudReg sends. The cast keeps the constant typed as short like
     * the other command ids.
     */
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
    /**
     * Transmit type is the low four bits of the first header byte. encodeHeader ORs it into 0xA0
     * and readWesp10Header splits it back out with & 0xf. Requests use 0, the auth-code and
     * keep-alive packets use 3, and the login methods expect 1 on a reply that carries version
     * data.
     */
    static final int TRANSMIT_RES = 1;
    static final int TRANSMIT_SVR = 2;
    static final int TRANSMIT_CLI = 3;

    // authentication code types
    static final int SEND_AUTH_CODE = 1;
    /**
     * Selects the header encoder inside sendAllAuthCode: 1 uses encodeHeader, 2 encodeEventHeader
     * and 3 encodeMonitorHeader, so the auth packet matches the channel its login started on.
     */
    static final int SEND_EVENT_AUTH_CODE = 2;
    static final int SEND_MONITOR_AUTH_CODE = 3;

    /**
     * Configuration command ids for encodeHeader. The request methods use literal values, such as
     * (short) 6 in getSystemInfo and (short) 11 in getNetworkInfo, so these names record the
     * values rather than feed them.
     */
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
    /**
     * A one-byte selector value, not a command id, even though it sits among the command shorts.
     * Its value 0x02 is also the one the command-21 requests write as their second selector byte
     * for a configuration read.
     */
    public static final byte DEVICE_GET_CONF = 0x02;
    /**
     * 0x1003 is 4099, the command that openSite and openSiteMonitor send with a 24-byte site-name
     * body.
     */
    static final short WESP10_OPENSITE = 0x1003;

    // Channel, User, Security
    static final short WESP10_CHANNEL_GET = 0x0013;
    /**
     * getChannelInfo and setChannelInfo send 0x13 and 0x14. The same numbers appear as
     * WESP10_GUARD_REGISTERED_SET and WESP10_IOT_CONTROLLER_REGISTERED_SET, but those travel under
     * encodeEventHeader, whose second header byte differs.
     */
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
    /**
     * 0x15 is 21, the command shared by the device sub-requests for sensors, relays, serial ports,
     * modem, keyboard and audio. In each of them the first two body bytes then choose the device
     * kind and the operation.
     */
    static final short WESP10_DEVICE_CONF = 0x0015;
    static final short WESP10_BASEADDR_CONF = 0x0040;
    static final short WESP10_SENSOR_PRESET_GET = 0x0041;
    static final short WESP10_SENSOR_PRESET_SET = 0x0042;
    /**
     * The ids from 0x0200 upward match what getSystemLog (0x213), getMiscellaneousInfo (515 =
     * 0x203), the D1 channel methods (0x300, 0x301), the video-control methods (776 to 778) and
     * getResolutionMap (779 = 0x30b) send as literals.
     */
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

    /**
     * host and port are read by login, loginMonitor, loginevent and cloudReg and passed to
     * connect. connect itself takes the host and port as arguments, so it does not read these
     * fields.
     */
    public String host;
    public int port;
    /**
     * username is sent as raw bytes in the auth packet. password never goes on the wire directly;
     * sendAllAuthCode only uses it as input to a digest.
     */
    public String username;
    public String password;
    /**
     * volatile because run() polls it on the worker thread while stopThread sets it from a caller
     * thread. It starts true, meaning no loop is active, and the login methods clear it right
     * before start().
     */
    private volatile boolean isTerminate = true;
    private static final String TAG = "Webeye_JWespWebEyeConfigControl";
    /**
     * Fixed at construction. connect checks it to choose TLS with SNI or a plain socket from
     * SocketOpener.
     */
    public boolean istls = false;
    /**
     * static, so all instances share one factory. Each TLS connect replaces it and any instance's
     * disconnect sets it back to null.
     */
    public static SSLSocketFactory ssl;

    /**
     * Set true by connect once a socket exists and false by disconnect. sendAllAuthCode and
     * sendKeepAlive send nothing while it is false, and run() only sends keep-alives while it is
     * true.
     */
    boolean isConnected = false;
    /**
     * Treated as seconds by run(), which sends a keep-alive after timeout / 2 * 1000 milliseconds.
     * Each login method replaces this starting value with the int from the login reply.
     */
    public int timeout=9999999;
    /**
     * Copied from the model-name field of the getSystemInfo reply, so it can be read without
     * keeping the SystemInfo object.
     */
    public String modelName;
    /**
     * majorVersion, minorVersion and patchVersion come from the first four bytes of a successful
     * login reply body.
     */
    public byte majorVersion;
    public byte minorVersion;
    public short patchVersion;
    /**
     * Each cached field below is replaced by its get method and returned to the caller. A returned
     * object is therefore the same one held here until the next call of that method.
     */
    SystemInfo sysinfo = null;
    EventSystemInfo eventsysinfo = null;
    DataOutputStream outStream;
    DataInputStream inStream;
    /**
     * Written on every failure path. The login and open-site methods reset it to 0 on success,
     * while most get/set methods leave the previous value unchanged when they succeed.
     */
    public int lastErrorCode;
    /**
     * -1 until reboot succeeds, then the short from the reboot reply. getRemainBootingTime reports
     * any negative value as 0.
     */
    int bootRemain = -1;
    /**
     * Read from the login reply only when its body exceeds 14 bytes, and otherwise left at its
     * current value, 0 by default.
     */
    public int addFunction = 0;

    /**
     * Filled by getSystemInfo. setSystemInfo sends only description, location and userDefinedName
     * from it and ignores the other fields.
     */
    public class SystemInfo {
        public long    magicNumber;
        public String  serial;
        public String  modelName;
        public String  hwVersion;
        public String  swVersion;
        /**
         * Read with readInt, so the four address bytes arrive in network order packed into one
         * int.
         */
        public int     ip;
        public byte[]  mac;
        public String  description;
        public String  userDefinedName;
        public String  location;
    }

    /**
     * Filled by getEventSystemInfo. Each count/reserved pair on the wire is followed by
     * enable-mask ints: one when the reserved value is 0, otherwise that many, of which at most
     * four are read.
     */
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
        /**
         * Each mask array has four slots to match the cap of four ints read per group. Slots with
         * no data stay 0.
         */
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
    /**
     * time is held in milliseconds: getTimeInfo multiplies the device's seconds by 1000 and
     * setTimeInfo divides back. dstInfo comes from a separate getDstParm request.
     */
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
    /**
     * Mirrors the 684-byte body that setNetworkInfo writes and getNetworkInfo reads. Each String
     * maps to a fixed-width zero-padded slot, and each boolean to one byte.
     */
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
        /**
         * Ten entries on the wire for both PSTN arrays. setNetworkInfo indexes 0 through 9 of
         * each, so both arrays must hold at least ten entries.
         */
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
    /**
     * Sent and received as an 8-byte body: portSocketServer, a zero short, then keepAlive.
     */
    public class NetworkConfiguration {
        public int keepAlive;
        public short portSocketServer;
    }
    SecurityInfo securityInfo = null;
    /**
     * encryptKey fills a 12-byte slot. filter goes out as one entry of three ints per array
     * element, and getSecurityInfo always builds ten.
     */
    public class SecurityInfo {
        public byte securityLevel;
        public boolean isEncryptEnable;
        public boolean isFilterEnable;
        public boolean isAllowMode; /*1:allow mode, 0:deny mode*/
        public String encryptKey;
        public IPFilter[] filter;
    }
    UserInfo[] userInfo = null;
    /**
     * The wire order is name, password, userAttribute, then userChAttribute, which is the reverse
     * of the last two fields declared here.
     */
    public class UserInfo {
        public int userChAttribute;
        public int userAttribute;
        public String username;
        public String password;
    }
    SystemLog[] systemLog = null;
    /**
     * The wire order is tm, ms, pay_load_size, reserved, category, channel, code, which differs
     * from the declaration order here.
     */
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
    /**
     * Several booleans here share one settings byte on the wire, decoded in getChannelInfo.
     * calibrate must hold exactly 7 bytes for setChannelInfo's fixed size of 48.
     */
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
    /**
     * This field has the same name as its class. In an expression, such as D1ChannelInfo[i], the
     * name refers to this field; in a type position, such as new D1ChannelInfo[n], it refers to
     * the class.
     */
    D1ChannelInfo[] D1ChannelInfo = null;
    /**
     * Like ChannelInfo but without a quality value, plus supportedResol and encCount encoder
     * records. getD1ChannelInfo sizes enc from encCount.
     */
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
    /**
     * specialTime has four slots on the wire in both directions, each a start and an end short.
     */
    public class ScheduleTimeInfo {
        public short dayStart;
        public short dayEnd;
        public byte weekdayStart;
        public byte weekdayEnd;
        public SpecialTime[] specialTime;
    }
    FtpInfo ftpinfo = null;
    /**
     * On the wire the order is server, username, password, then path, which differs from the
     * declaration order here.
     */
    public class FtpInfo{
        public String  server;              /* FTP Server IP 또는 URL */
        public String  path;                /* Upload할 Path name*/
        public String  username;
        public String  password;
        public ChannelFtpInfo[] chFtpInfo;  /*채널별 Ftp 설정값*/

    }
    SmtpInfo smtpinfo = null;
    ScheduleMapInfo schedMap = null;
    /**
     * relayMap is indexed [special-time slot][relay] with four slots. The class is
     * package-private, unlike the other info classes.
     */
    class ScheduleMapInfo {
        short relay_post[];
        byte relayTotalCount;
        int[][] relayMap;
        boolean isUseSpecialTime[];
    }

    /**
     * The command-21 requests write their two selector bytes as literals, with a device kind first
     * (1 relay, 2 sensor, 3 serial, 4 audio, 6 modem, 7 keyboard) and an operation second (0 read,
     * 1 write, 2 get config, 3 set config, 4 list), matching these values.
     */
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

    /**
     * Builds a new TLS SSLContext around the single trust manager below and returns its socket
     * factory. If SSLContext lookup or init throws, the stack trace is printed and null is
     * returned.
     */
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
    /**
     * Sets the SNI server name in one of three ways. On API 24 (Build.VERSION_CODES.N) and later
     * it uses SSLParameters. On older versions it uses SSLCertificateSocketFactory.setHostname
     * when the factory is that class, and otherwise it calls a setHostname(String) method through
     * reflection. A reflection failure is only logged, leaving the socket without an explicit SNI
     * name.
     */
    private void setSNIHost(final SSLSocketFactory factory, final SSLSocket socket,final String hostname) throws IOException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SNIHostName serverName = new SNIHostName(hostname);
            SSLParameters sslParams = socket.getSSLParameters();
            List<SNIServerName> serverNames = new ArrayList<>(1);
            serverNames.add(serverName);
            sslParams.setServerNames(serverNames);
            // getSSLParameters returns a copy, so the edited parameters must be set back on the
            // socket for the server name to take effect.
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

    /**
     * Only stores the settings. No network activity happens until a login method or cloudReg calls
     * connect.
     */
    public JWespWebEyeConfigControl(String _username, String _password, String _host, int _port, boolean _istls) {
        username = _username;
        password = _password;
        host = _host;
        port = _port;
        istls = _istls;
    }

    /**
     * Opens the socket and wraps its streams. In TLS mode the connect timeout is a fixed 5000 ms
     * and _timeout is not passed on; in plain mode _timeout goes to SocketOpener.openSocket.
     * Returns false when no socket results or its streams cannot be obtained.
     */
    public boolean connect(String _host, int _port, int _timeout, String sni) {
        if(istls) {
            try {
                InetAddress inetAddress=InetAddress.getByName(_host);
                ssl =  createSSLSocket();
                socket = (SSLSocket) ssl.createSocket();
                socket.connect(new InetSocketAddress(inetAddress, _port), 5000);
                socket.setSoTimeout(5000);
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1","TLSv1.2"});
                // Protocols and SNI are set after the TCP connect but before any I/O. The TLS
                // handshake does not begin until the first read or write, so both settings still
                // apply to it.
                setSNIHost(ssl, (SSLSocket) socket, sni);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // For any other failure, the half-open socket is closed and cleared so that the
                // null check below reports the failure.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ce) {
                    }
                    socket = null;
                }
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
            // Best effort: a failure to resize the receive buffer is ignored.
            socket.setReceiveBufferSize(8192);
        } catch (Exception e) {
        }
        try {
            // The 5000 ms read timeout makes any blocking read in the request methods throw after
            // 5 seconds without data. Most methods report that IOException as -3.
            socket.setSoTimeout(5000);
        } catch (Exception e) {
        }
        try {
            // The input side is buffered so the many single-byte reads in the decoders do not each
            // reach the socket. BufferedInputStream.available also counts buffered bytes, which
            // flushInStream relies on to discard stale data.
            inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            outStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ce) {
            }
            socket = null;
            return false;
        }
        return true;
    }

    /**
     * Config-channel login. It connects with SNI name "wesp.event", sends an empty LOGIN request
     * under encodeHeader, reads the nonce challenge, answers it through sendAllAuthCode, and
     * decodes the version reply. On success it starts the keep-alive thread if it has never run
     * and sets lastErrorCode to 0.
     */
    public boolean login()
    {
        // The 10000 ms connect timeout applies only to the plain-socket path.
        if (connect( host, port, 10000, "wesp.event") == false) {
            lastErrorCode = ERR_CONNECTION_FAIL;
            return false;
        }

        JWESP10Header header = new JWESP10Header();
        byte[] sendData = new byte[WESP10_HEADER_SIZE];

        // The request body is empty; the header alone asks for the challenge.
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

            // Challenge body: one skipped byte, then the security level that picks the digest in
            // sendAllAuthCode, then a 4-byte nonce length and the nonce bytes.
            inStream.readByte();
            byte securityLevel = inStream.readByte();
            int   nonceLength  = inStream.readInt();
            // The nonce length must be 1 through 48. Zero, a negative value or anything larger
            // aborts with ERR_NETWORK (-3) before any buffer is allocated.
            if (nonceLength > 48 || nonceLength <= 0) {
                lastErrorCode = ERR_NETWORK;
                System.out.println("nonceLength Error = " + nonceLength + ", host = " + host +", port = " + port);
                return false;
            }

            byte[] nonceBytes = new byte[nonceLength];
            inStream.readFully(nonceBytes, 0, nonceLength);
            // Decoded with the platform default charset. sendAllAuthCode hashes this same String,
            // so the bytes it hashes depend on that charset too.
            String nonce = new String(nonceBytes);

            // The answer goes out as a transmit-type-3 packet under the same config header. If
            // sending fails, the header read below fails or times out and login reports
            // ERR_CONNECTION_FAIL.
            sendAllAuthCode(nonce, securityLevel, SEND_AUTH_CODE);

            if (readWesp10Header(header) == false) {
                lastErrorCode = ERR_CONNECTION_FAIL;
                return false;
            }

            if (header.errorCode != 0) {
                lastErrorCode = header.errorCode;
                return false;
            }

            // The reply body length decides what is read. The first 11 bytes are version (4),
            // timeout (4), a flag byte and a port short. More than 11 bytes adds a short and a
            // byte, more than 14 adds addFunction, and anything beyond 18 is read into a scratch
            // array.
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

        // start() may only be called on a thread in state NEW, so this check keeps a second login
        // on the same object from starting it again.
        if (isTerminate && getState() == Thread.State.NEW) {
            isTerminate = false;
            start();
        }
        lastErrorCode = 0;
        return true;
    }

    /**
     * Same handshake as login, but with the monitor header (second byte 1), SNI name
     * "wesp.monitor", a 30000 ms plain-socket timeout and SEND_MONITOR_AUTH_CODE. When win_dvr is
     * 2 it also sends the open-site request for serial on this connection before the keep-alive
     * thread starts.
     */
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
            inStream.readFully(nonceBytes, 0, nonceLength);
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
                // openSiteMonitor sets lastErrorCode itself when it fails, so the code is not
                // overwritten here.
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


    ///////////////////////////////////////////////////////////////////////////////////
    // Event Monitor 통신

    public boolean loginevent(int win_dvr, String mit_serial){
        // Event-channel version of the same handshake. It uses the event header (second byte 2),
        // SNI "wesp.event", the literal codes -2 and -3, and openSite instead of openSiteMonitor
        // when win_dvr is 2. Unlike login, it catches any Exception, not only IOException, and
        // reports it as -2.
        if( !connect(host, port, 10000,"wesp.event") ) {
            lastErrorCode = -2;
            Log.d("TAG", "ERR_CONNECTION_FAIL host = " +host +", port = "+port);
            return false;
        }

        JWESP10Header header = new JWESP10Header();
        byte []headerBuffer = new byte[12];

        // (short) 1 is the LOGIN command and transmit type 0 is a plain request.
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
                inStream.readFully(nonce, 0, NONCE_LEN);
                String nonceStr = new String(nonce);
                // Type 2 makes sendAllAuthCode use encodeEventHeader, so the answer carries the
                // same channel byte as this login.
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

            // Transmit type 1 marks a reply. The optional fields follow the same length rules as
            // in login, and every field that is not stored is still read so the stream stays
            // aligned.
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

    /**
     * Sends command 4099 with a 24-byte body holding the site name, zero-padded, and reads only
     * the reply header. On success it also starts the keep-alive thread if isTerminate is set, and
     * clears lastErrorCode.
     */
    public boolean openSite(String openSiteName) {
        // write openSite Packet;

        flushInStream();
        JWESP10Header resHeader = new JWESP10Header();
        byte []headerBuffer = new byte[12];

        encodeEventHeader(headerBuffer, 0, (short) 4099, 24);

        byte []siteBuffer = new byte[24];
        // Copies openSiteName.length() bytes, so the name must be at most 24 characters long. A
        // longer one makes arraycopy throw an unchecked exception that the IOException handler
        // does not catch.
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

    /**
     * Same request as openSite, but the header comes from encodeMonitorHeader so it matches a
     * loginMonitor session.
     */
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

    /**
     * Opens its own connection, with SNI "wesp.config" and a 3000 ms plain-socket timeout, and
     * sends command 8193 under the cloud header with no body and no login exchange. Success only
     * means a reply header arrived with errorCode 0. No keep-alive thread is started.
     */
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


    /**
     * Event command 19 with a 4-byte body: the flag as 1 or 0, then three zero bytes. It writes to
     * outStream directly, so it needs an earlier successful connect.
     */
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

    /**
     * Event command 20. The four arguments form the entire 4-byte body, in the order given.
     */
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

    /**
     * Event command 21. The body is category, controlNum and controlSubNum, a 4-byte length and
     * the UTF-8 name, hence 7 plus the byte length. For the name "Lamp" that is 7 + 4 = 11.
     */
    public boolean setIotControllerNameRegistration (byte category, byte controlNum, byte controlSubNum, String controlName) throws UnsupportedEncodingException {

       // The UTF-8 byte count, not the character count, must go into both the header size and the
       // length prefix. A Hangul syllable, for example, takes three bytes.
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



    /**
     * Replaces host, tears down the current connection and keep-alive thread, then runs login
     * again. Port, credentials and the TLS choice are reused.
     */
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
        // Returns -1 if nothing was sent and 0 once the whole packet has been written and flushed.
        int error_code = -1;

        // Nothing is sent until connect has marked the connection as up.
        if (!isConnected) {
            return error_code;
        }

        try {
            byte[] headerBuffer = new byte[12];
            byte [] _passwordPre = new byte[0];
            StringBuffer codePre = new StringBuffer();
            // There are two digest recipes. For the two names checked against Utility.this_pkname,
            // the code is a digest of "nonce:password". For every other name, the password is
            // hashed and Base64-encoded first, and the digest covers "nonce:" plus that Base64
            // text. Level 1 uses the MD5 class and level 2 uses SHA-256; any other level leaves
            // the code empty.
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
                // The digest() call just above reset dgst, so this update starts a fresh SHA-256
                // over "nonce:" followed by the Base64 text of the password hash.
                dgst.update(codePre.append(nonce).append(":").append(passAfterN).toString().getBytes());
                _passwordPre = dgst.digest();

            }
        }
            // The digest is sent as Base64 text: a 16-byte digest gives 24 characters and a
            // 32-byte SHA-256 digest gives 44.
            String code_str = new String(Base64.encodeBase64(_passwordPre));

            byte username_byte[] = username.getBytes();
            byte code_byte[] = code_str.getBytes();
            // The body is two length-prefixed strings: 4 + name bytes + 4 + code bytes. A 5-byte
            // user name with a 44-character code gives 5 + 44 + 8 = 57.
            int bodySize = username_byte.length + code_byte.length + 8;

            // Transmit type 3 and command 1 under the header for the login's channel. For a type
            // other than 1 to 3, headerBuffer keeps its initial zeros.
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
        // Returns the index of the first zero byte within maxLength, the C-string length of a
        // fixed-width field, or maxLength if there is none. For bytes 'a', 'b', 0, 'x' and a
        // maxLength of 4 the result is 2. buf must hold at least maxLength bytes.
        for (int i = 0; i < maxLength; i++) {
            if (buf[i] == '\0') {
                return i;
            }
        }
        return maxLength;
    }

    public int getRemainBootingTime()
    {
        if( bootRemain < 0)
            return 0;
        return bootRemain;
    }
    /**
     * Config command 4 with no body. On success, the first short of the reply body is stored in
     * bootRemain for getRemainBootingTime.
     */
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

    /**
     * Config command 5 with no body. Only the reply header is read, so errorCode 0 is the whole
     * success test.
     */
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

    /**
     * On the wire: 4-byte seconds, 2-byte milliseconds, a 1-byte DST flag and a 2-byte time zone,
     * 9 bytes in all. secTime receives the int sign-extended to long.
     */
    public class CameraTimeInfo
    {
        public long secTime;
        public short msecTime;
        public byte dst;
        public short timeZone;
    }

    /**
     * eventCount comes from a signed readInt. A negative value makes the decode loop run zero
     * times and return an empty list.
     */
    public class StatusInfo
    {
        public CameraTimeInfo cameraInfo;
        public long eventCount;
        public List<EventInfo> eventInfo = new ArrayList<EventInfo>();
    }
    /**
     * payloadInfo is package-private, unlike the other fields, so callers outside the package
     * cannot reach the payloads through it.
     */
    public class EventInfo
    {
        public byte category;
        public long code;
        public byte payloadCount;

        List<PayloadInfo> payloadInfo = new ArrayList<PayloadInfo>();

    }
    /**
     * payload stays null when payloadLength is 0 or negative, since the byte array is only created
     * for a positive length.
     */
    public class PayloadInfo
    {
        public byte payloadType;
        public short payloadLength;
        public byte []payload;
    }

    /**
     * Event command 5 with no body. The reply is the 9-byte camera time block and an event count.
     * Each event then has a category byte, a 4-byte code and a payload count byte, followed by
     * that many type/length/data payloads.
     */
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
                // payloadCount is a signed byte, so a count byte of 0x80 or more reads as negative
                // and this loop does not run.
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

    /**
     * Reads a message the device pushed on its own: nothing is sent, and there is no
     * flushInStream, which would discard the message. With check set, the header read returns
     * false unless 14 bytes are already buffered, so an idle stream gives null with lastErrorCode
     * -3 instead of blocking. Only command 6 is decoded, with the getEventCurrentStatus layout.
     */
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


    /**
     * Event command 6 is not involved here: this sends event command 7 with a 2-byte body, the
     * relay number and then the state.
     */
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


    /**
     * Event command 4 with no body. A reply is decoded only when its command id is 11 or 4 and its
     * body holds at least 148 bytes. Any other command id gives null; a short body gives null with
     * ERR_INVALID_PKT.
     */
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
                // 148 is the smallest valid body: 24 + 16 + 16 + 24 + 18 string bytes, two count
                // bytes, and six groups of count, reserved and one mask int at 8 bytes each, so 98
                // + 2 + 48 = 148.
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
            // A reserved value of 0 still carries one mask int. A positive value n carries n ints
            // and the loop reads min(n, 4) of them, so channelReserved 2 fills channelEnable[0]
            // and [1].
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

            // The same count, reserved and mask pattern repeats for sensors, relays, audio inputs,
            // audio outputs and text.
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



    // WESP Header structure
    class JWESP10Header {
        /**
         * version and transmitType come from the high and low nibbles of the first header byte,
         * split by readWesp10Header.
         */
        byte	version;
        /**
         * 0 means success. Any other value is copied into lastErrorCode by the calling method.
         */
        int		errorCode;
        byte	transmitType;
        byte	categoryId;
        short	commandId;
        /**
         * Taken as sent. Only some decoders compare it with what they read, for example getFtpInfo
         * and getSenorPreset.
         */
        int		bodySize;
    }


    /**
     * Every call follows the same order: flushInStream, write a 12-byte header (plus body) and
     * flush, read the reply header, then check errorCode before reading any body. On failure it
     * returns null, with lastErrorCode -3 for a stream or header failure, or the device's error
     * code otherwise.
     */
    public synchronized SystemInfo getSystemInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    // The last argument is the body length after the 12-byte header. Requests without a body
	    // pass 0.
	    encodeHeader (enc, 0, (short) 6, 0);
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    // -3 marks a local read/write failure. Positive or other codes come from the device in
	    // header.errorCode.
	    if (readWesp10Header(header) == false) {
		lastErrorCode = -3;
		return null;
	    }

	    if (header.errorCode != 0) {
		lastErrorCode = header.errorCode;
		return null;
	    }

	    sysinfo = new SystemInfo();
	    // Response body order: 8-byte magic number, then fixed-width fields 24 + 24 + 16 + 16 + 24
	    // bytes, a 4-byte ip, 48 + 48 bytes, and a 6-byte mac. Reads must follow this order
	    // exactly.
	    sysinfo.magicNumber = inStream.readLong	();

	    byte name[] = new byte[24];
	    inStream.read(name, 0, 24);
	    // The string ends at the length getStringLength reports within the 24-byte field, so
	    // trailing padding is not kept.
	    sysinfo.modelName = new String (name, 0, getStringLength (name, 24));
	    // Also kept in the outer modelName field, so callers can read it without the SystemInfo
	    // object.
	    modelName = new String (name, 0, getStringLength (name, 24));

	    byte userdefName[] = new byte[24];
	    inStream.read(userdefName, 0, 24);
	    sysinfo.userDefinedName = new String (userdefName, 0, getStringLength (userdefName, 24));

	    byte hwver[] = new byte[16];
	    inStream.read(hwver, 0, 16);
	    sysinfo.hwVersion = new String (hwver, 0, getStringLength (hwver, 16));

	    byte swver[] = new byte[16];
	    inStream.read(swver, 0, 16);
	    sysinfo.swVersion = new String (swver, 0, getStringLength (swver, 16));

	    byte serial[] = new byte[24];
	    inStream.read(serial, 0, 24);
	    sysinfo.serial = new String (serial, 0, getStringLength (serial, 24));

	    // The IPv4 address as one big-endian int, the same packing as NetworkInfo.ip.
	    sysinfo.ip = inStream.readInt();

	    byte desc[] = new byte[48];
	    inStream.read(desc, 0, 48);
	    sysinfo.description = new String (desc, 0, getStringLength (desc, 48));

	    byte location[] = new byte[48];
	    inStream.read(location, 0, 48);
	    sysinfo.location = new String (location, 0, getStringLength (location, 48));

	    sysinfo.mac = new byte[6];
	    inStream.read(sysinfo.mac, 0, 6);
	}
	catch (IOException e) {
	    lastErrorCode = -3;
	    return null;
	}

	return sysinfo;
    }

    /**
     * Config command 7. Only description, location and userDefinedName are sent; the other
     * SystemInfo fields are ignored.
     */
    public synchronized boolean setSystemInfo (SystemInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    // 12-byte header plus a 120-byte body: description at offset 12 (48 bytes), location at 60
	    // (48 bytes), userDefinedName at 108 (24 bytes). Bytes not covered by a string stay zero,
	    // so each field is zero-padded.
	    byte enc[] = new byte[6 + 6 + 48 * 2 + 24];
	    // 6 + 6 + 48 * 2 + 24 = 132 bytes hold the header and body in one array, so the body is
	    // placed with arraycopy and the whole packet goes out in one write.
	    encodeHeader( enc, 0, (short) 7 , 120 );
		
	    // description을 채운다.
	    byte bytes[] = info.description.getBytes();
	    // A string whose encoded bytes are longer than its slot spills into the next field, or
	    // past the buffer for userDefinedName, which throws ArrayIndexOutOfBoundsException rather
	    // than IOException.
	    System.arraycopy(bytes, 0, enc, 12, bytes.length);

	    // location을 채운다.
	    bytes = info.location.getBytes();
	    System.arraycopy(bytes, 0, enc, 12 + 48, bytes.length);

	    // userDefinedName을 채운다.
	    bytes = info.userDefinedName.getBytes();
	    System.arraycopy(bytes, 0, enc, 12 + 48 + 48, bytes.length);

	    outStream.write(enc, 0, enc.length);
	    outStream.flush();
	    	
	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    /**
     * Config command 10 with no body. The reply is a count, that many 79-byte DST records, a
     * tzCount int and an 80-byte table.
     */
    public synchronized DstInfo getDstParm () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	DstInfo ret = new DstInfo();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 10 , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();
	    	
	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }

	    // dst parm의 갯수를 가져온다.
	    int parmCount = inStream.readInt();
	    // A negative count is treated as a transport error. A very large count still drives the
	    // loop below until the stream runs out.
	    if (parmCount < 0) {
		lastErrorCode = (-3);
		return null;
	    }

	    List<DstParm> parms = new ArrayList<DstParm>();
	    for (int i = 0 ; i < parmCount ; i++) {
		byte dstName[] = new byte[64];
		int readLeft = dstName.length;
		// read may return fewer bytes than asked, so keep reading until the 64-byte name is
		// filled. The loop stops early at end of stream, and the rest of the name stays zero.
		while (readLeft != 0) {
		    int actualRead = inStream.read(dstName, 0, readLeft);
		    if (actualRead <= 0) break;
		    readLeft -= actualRead;
		}

		DstParm parm = new DstParm();
		parm.dstName = new String (dstName, 0, getStringLength (dstName, 64));

		// Thirteen single bytes and a short follow each name, so every record is 64 + 13 + 2 = 79
		// bytes.
		parm.smon = inStream.readByte();
		parm.smday = inStream.readByte();
		parm.sweek = inStream.readByte();
		parm.swday = inStream.readByte();
		parm.shour = inStream.readByte();
		parm.smin = inStream.readByte();
		parm.emon = inStream.readByte();
		parm.esmday = inStream.readByte();
		parm.eweek = inStream.readByte();
		parm.eday = inStream.readByte();
		parm.ehour = inStream.readByte();
		parm.emin = inStream.readByte();
		parm.gmt = inStream.readByte();
		parm.shift = inStream.readShort();
		parms.add(parm);
	    }
	    ret.dstParm = parms.toArray(new DstParm[parms.size()]);

	    // tzCount is stored as received. The table that follows always has 80 bytes whatever its
	    // value.
	    ret.tzCount = inStream.readInt();

	    // readByte throws EOFException (an IOException) on a short stream, which lands in the
	    // catch below as -3.
	    ret.dstTable = new byte[80];
	    for (int i = 0 ; i < ret.dstTable.length ; i++) {
		ret.dstTable[i] = inStream.readByte();
	    }
	    return ret;
	} 
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}
    }

    /**
     * Config command 8 with no body. The 20-byte reply is decoded here, and the DST rules come
     * from a second round trip through getDstParm.
     */
    public synchronized TimeInfo getTimeInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 8 , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }

	    timeinfo = new TimeInfo();
	    // The device sends seconds; multiplying by 1000L keeps the result a long. In int
	    // arithmetic 1,700,000,000 s * 1000 would overflow.
	    timeinfo.time = inStream.readInt () * 1000L;
	    timeinfo.timeIndex = inStream.readShort();
	    timeinfo.timeZone = inStream.readShort();
	    timeinfo.isDstEnable = inStream.readByte() != 0;
	    timeinfo.isDstNow = inStream.readByte() != 0;
	    timeinfo.byNTPMode = inStream.readByte();
	    timeinfo.byNTPIPUse = inStream.readByte();
	    timeinfo.nNTPLocalIP = inStream.readInt();
	    timeinfo.nNTPInterval = inStream.readInt();

	    timeinfo.dstInfo = new DstInfo();
	    // A second request/response exchange. The lock is already held by this thread, and Java
	    // monitors are reentrant. If it fails, lastErrorCode is the one getDstParm set.
	    timeinfo.dstInfo = getDstParm();
	    if (timeinfo.dstInfo == null) return null;
	} 
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return timeinfo;
    }

    /**
     * Config command 9. Sends the 20-byte layout that getTimeInfo decodes, but with 0 in the
     * DST-now byte; dstInfo is not sent.
     */
    public synchronized boolean setTimeInfo (TimeInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    // The body is 4 + 2 + 2 + 1 + 1 + 1 + 1 + 4 + 4 = 20 bytes, one term per write below, in
	    // the same order.
	    encodeHeader( enc, 0, (short) 9 , 4+2+2+1+1+1+1+4+4 );
	    outStream.write(enc, 0, enc.length);

	    // Converted back to whole seconds. Milliseconds are dropped, and the value must fit an
	    // int, so it only reaches about 2,147,483,647 s.
	    outStream.writeInt(  (int)(info.time / 1000) );
	    outStream.writeShort(  info.timeIndex  );
	    outStream.writeShort(  info.timeZone );
	    outStream.writeByte(  info.isDstEnable?1:0 );
	    outStream.writeByte(  0 ); // isDstNow 사용 안한다.

	    outStream.writeByte(  info.byNTPMode );
	    outStream.writeByte(  info.byNTPIPUse );
	    outStream.writeInt(    info.nNTPLocalIP  );
	    outStream.writeInt(   (int)info.nNTPInterval  );

	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	} 
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    /**
     * Config command 11 with no body. Fields are read in the same order and sizes that
     * setNetworkInfo writes them, including every pad byte.
     */
    public synchronized NetworkInfo  getNetworkInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 11   , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }

	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }	

	    // One 64-byte buffer is reused for every string field. Each conversion is given only the
	    // count just read, so bytes left from an earlier, longer field are not meant to be part of
	    // the value.
	    byte bytes[] = new byte[64];
	    netinfo = new NetworkInfo();

	    netinfo.interfaceType = inStream.readByte();
	    netinfo.isDHCPEnable = (inStream.readByte() != 0);
	    // Two padding bytes after the flag bytes keep the following ints aligned.
	    inStream.read(bytes, 0, 2);

	    netinfo.ip = inStream.readInt();
	    netinfo.netmask = inStream.readInt();
	    netinfo.broadcast = inStream.readInt();
	    netinfo.gateway = inStream.readInt();
	    netinfo.dns1 = inStream.readInt();
	    netinfo.dns2 = inStream.readInt();
	    netinfo.dns3 = inStream.readInt();

	    inStream.read(bytes, 0, 24); // domain name
	    netinfo.domainName = new String (bytes, 0, getStringLength (bytes, 24));

	    // The registration interval, public flag and status sit between the domain name and group
	    // name on the wire.
	    netinfo.wrsRegistrationInterval = inStream.readShort();
	    netinfo.isWrsPublic = inStream.readByte() != 0;
	    netinfo.wrsStatus = inStream.readByte();

	    inStream.read(bytes, 0, 24); // group name
	    netinfo.wrsGroupName = new String (bytes, 0, getStringLength (bytes, 24));

	    inStream.read(bytes, 0, 64); // wrs server
	    netinfo.wrsServer = new String (bytes, 0, getStringLength (bytes, 64));

	    inStream.read(bytes, 0, 16); // wrs token
	    netinfo.wrsToken = new String (bytes, 0, getStringLength (bytes, 16));

	    inStream.read(bytes, 0, 24); // networkId
	    netinfo.networkId = new String (bytes, 0, getStringLength (bytes, 24));

	    inStream.read(bytes, 0, 16); // networkPassword
	    netinfo.networkPassword = new String (bytes, 0, getStringLength (bytes, 16));

	    inStream.read(bytes, 0, 24); // xDSLAssignedIP
	    netinfo.xDSLAssignedIP = new String (bytes, 0, getStringLength (bytes, 24));

	    netinfo.xDSLStatus = inStream.readByte();

	    inStream.readByte(); // not used
	    inStream.readByte(); // not used
	    inStream.readByte(); // not used

	    inStream.read(bytes, 0, 32); // phone number
	    netinfo.PSTNPhoneNumber = new String (bytes, 0, getStringLength (bytes, 32));

	    netinfo.PSTNTimeout = inStream.readInt();
	    netinfo.PSTNISP = inStream.readByte();
	    netinfo.PSTNScriptUse = inStream.readByte();

	    // Padding after the two PSTN bytes, matching the two zero bytes written by setNetworkInfo.
	    inStream.read(bytes, 0, 2);

	    netinfo.PSTNScriptItem = new byte[10];
	    for (int i = 0 ; i < 10 ; i++)
		netinfo.PSTNScriptItem[i] = inStream.readByte();

	    // Padding after the ten script items.
	    inStream.read(bytes, 0, 2);

	    netinfo.PSTNScriptParm = new String [10];
	    for (int i = 0 ; i < 10 ; i++) {
		inStream.read(bytes, 0, 40);
		netinfo.PSTNScriptParm[i] = new String (bytes, 0, getStringLength (bytes, 40));
	    }
	} catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return netinfo;
    }

    /**
     * Config command 12. Every String field must be non-null and encode within its slot, and both
     * PSTN arrays must hold at least ten entries. Otherwise an unchecked exception escapes,
     * because only IOException is caught.
     */
    public synchronized boolean setNetworkInfo (NetworkInfo info) {
	flushInStream	();
	// This local shadows the cached netinfo field, so sending does not replace what getNetworkInfo
	// cached.
	NetworkInfo netinfo = info;

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    // The body size 684 is the sum of every field written below: 4 (type, DHCP flag, 2 pad) +
	    // 28 (seven addresses) + 24 + 4 + 24 + 64 + 16 + 24 + 16 + 24 + 4 (status and 3 pad) + 32
	    // + 4 + 2 + 2 + 10 + 2 + 400 (ten 40-byte parameters). Adding or resizing a field means
	    // changing this number too.
	    encodeHeader( enc, 0, (short) 12 , 684 );
	    outStream.write(enc, 0, enc.length);

	    outStream.writeByte(  netinfo.interfaceType );
	    outStream.writeByte(  netinfo.isDHCPEnable?1:0 );
	    outStream.writeShort( 0 ); // 사용안함.

	    outStream.writeInt( netinfo.ip );
	    outStream.writeInt( netinfo.netmask );
	    outStream.writeInt( netinfo.broadcast );
	    outStream.writeInt( netinfo.gateway );
	    outStream.writeInt( netinfo.dns1 );
	    outStream.writeInt( netinfo.dns2 );
	    outStream.writeInt( netinfo.dns3 );

	    // A fresh zeroed buffer for each field gives zero padding. getBytes uses the platform
	    // default charset.
	    byte bytes[] = new byte[24];
	    byte buf[] = netinfo.domainName.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // domain name

	    outStream.writeShort( netinfo.wrsRegistrationInterval );
	    outStream.writeByte( netinfo.isWrsPublic?1:0 );
	    outStream.writeByte( netinfo.wrsStatus );

	    bytes = new byte [24];
	    buf = netinfo.wrsGroupName.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // group name

	    bytes = new byte [64];
	    buf = netinfo.wrsServer.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 64); // wrsServer 

	    bytes = new byte [16];
	    buf = netinfo.wrsToken.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 16); // wrsToken   

	    bytes = new byte [24];
	    buf = netinfo.networkId.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // networkId  

	    bytes = new byte [16];
	    buf = netinfo.networkPassword.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 16); // networkPassword   

	    bytes = new byte [24];
	    buf = netinfo.xDSLAssignedIP.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 24); // xDSLAssignedIP 

	    outStream.writeByte(netinfo.xDSLStatus );
	    outStream.writeByte( 0 ); // 사용 안함
	    outStream.writeByte( 0 ); // 사용 안함
	    outStream.writeByte( 0 ); // 사용 안함

	    bytes = new byte [32];
	    buf = netinfo.PSTNPhoneNumber.getBytes();
	    System.arraycopy(buf, 0, bytes, 0, buf.length);
	    outStream.write(bytes, 0, 32); // PSTNPhoneNumber  

	    outStream.writeInt( netinfo.PSTNTimeout);
	    outStream.writeByte(  netinfo.PSTNISP);
	    outStream.writeByte( netinfo.PSTNScriptUse);
	    outStream.writeByte( 0 ); // align 
	    outStream.writeByte( 0 ); // align
	    for (int i = 0 ; i < 10 ; i++)
		outStream.writeByte( netinfo.PSTNScriptItem[i] );
	    outStream.writeByte( 0 ); // align
	    outStream.writeByte( 0 ); // align

	    for (int i = 0; i < 10 ; i++) {
		bytes = new byte [40];
		buf = netinfo.PSTNScriptParm[i].getBytes();
		System.arraycopy(buf, 0, bytes, 0, buf.length);
		outStream.write(bytes, 0, 40); // PSTNScriptParm      
	    }

	    outStream.flush();


	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    /**
     * Config command 13 with no body. The 8-byte reply is portSocketServer, a skipped short and
     * keepAlive.
     */
    public synchronized NetworkConfiguration getNetworkConfiuration () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 13    , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }

	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }	

	    netconf = new NetworkConfiguration();
	    netconf.portSocketServer = inStream.readShort();
	    inStream.readShort(); // align
	    netconf.keepAlive = inStream.readInt();
	} catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return netconf;
    }

    /**
     * Config command 14 with the same 8-byte layout. The local netconf shadows the cached field.
     */
    public synchronized boolean setNetworkConfiguration (NetworkConfiguration info) {
	flushInStream	();
	NetworkConfiguration netconf = info;

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 14  , 2+2+4 );
	    outStream.write(enc, 0, enc.length);

	    outStream.writeShort(netconf.portSocketServer);
	    outStream.writeShort(0); // align
	    outStream.writeInt(netconf.keepAlive);

	    outStream.flush();


	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }

    /**
     * Config command 15 with no body. The 136-byte reply is a 12-byte key, encrypt flag, level, a
     * pad byte, the filter flag byte, then ten 12-byte filters.
     */
    public synchronized SecurityInfo getSecurityInfo () {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();
	try {
	    byte enc[] = new byte[12];
	    encodeHeader( enc, 0, (short) 15  , 0 );
	    outStream.write(enc, 0, enc.length);
	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return null;
	    }

	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return null;
	    }	

	    securityInfo = new SecurityInfo();
	    byte encryptKey[] = new byte[12];
	    inStream.read(encryptKey, 0, 12);
	    securityInfo.encryptKey = new String( encryptKey, 0, getStringLength( encryptKey, 12) );
	    securityInfo.isEncryptEnable = inStream.readByte() != 0;
	    securityInfo.securityLevel = inStream.readByte();
	    inStream.readByte(); // align

	    // Bit 7 carries the filter-enable flag and bit 0 the allow mode. The other bits are
	    // ignored.
	    byte r = inStream.readByte();
	    securityInfo.isFilterEnable = (r & 0x80) != 0;
	    securityInfo.isAllowMode = (r & 1) != 0;

	    // The device always sends exactly ten filter entries of three ints each. isEnable is any
	    // non-zero int.
	    securityInfo.filter = new IPFilter[10];
	    for (int i = 0 ; i < securityInfo.filter.length ; i++)
	    {
		securityInfo.filter[i] = new IPFilter();
		securityInfo.filter[i].isEnable = inStream.readInt() != 0;
		securityInfo.filter[i].from = inStream.readInt();
		securityInfo.filter[i].to = inStream.readInt();
	    }
	} catch (IOException e) {
	    lastErrorCode = (-3);
	    return null;
	}

	return securityInfo;
    }

    /**
     * Config command 16. encryptKey must encode to at most 12 bytes, or arraycopy throws an
     * unchecked exception.
     */
    public synchronized boolean setSecurityInfo (SecurityInfo info) {
	flushInStream	();

	JWESP10Header header = new JWESP10Header();

	try {
	    byte enc[] = new byte[12];
	    // The body is 12 (key) + 4 single bytes + ten 12-byte filter entries = 136 bytes. The loop
	    // below writes info.filter.length entries, so the filter array must hold exactly 10 for
	    // the size to match.
	    encodeHeader( enc, 0, (short) 16   , 12+1+1+1+1+ (4+4+4)*10 );
	    outStream.write(enc, 0, enc.length);

	    byte encryptKey[] = new byte[12];
	    byte[] buf = info.encryptKey.getBytes();
	    System.arraycopy( buf, 0, encryptKey, 0, buf.length);
	    outStream.write(encryptKey, 0, 12);
	    outStream.writeByte( info.isEncryptEnable?1:0 );
	    outStream.writeByte( info.securityLevel );
	    outStream.writeByte( 0 );

	    // bit 7: filter enabled, bit 0: allow mode
	    byte r = 0;
	    if (info.isFilterEnable) r |= 0x80;
	    if (info.isAllowMode) r |= 1;
	    outStream.writeByte( r );

	    for (int i = 0 ; i < info.filter.length ; i++) {
		outStream.writeInt( info.filter[i].isEnable?1:0 );
		outStream.writeInt( info.filter[i].from );
		outStream.writeInt( info.filter[i].to );
	    }

	    outStream.flush();

	    if (readWesp10Header(header) == false) {
		lastErrorCode = (-3);
		return false;
	    }
		
	    if (header.errorCode != 0  ) {
		lastErrorCode = (header.errorCode);
		return false;
	    }
		
	    return true;
	}
	catch (IOException e) {
	    lastErrorCode = (-3);
	    return false;
	}
    }







    /**
     * dstParm holds the records getDstParm decoded, tzCount the int after them, and dstTable the
     * trailing 80 bytes as received.
     */
    public class DstInfo {	
	public DstParm [] dstParm;
	public int tzCount;
	public byte[] dstTable;
    }

    /**
     * One 79-byte record. The fields are declared in wire order, with dstName in its 64-byte slot.
     */
    public class DstParm {	
	public String dstName; // 64 char
	public byte smon;
	public byte smday;
	public byte sweek;
	public byte swday;
	public byte shour;
	public byte smin;
	public byte emon;
	public byte esmday;
	public byte eweek;
	public byte eday;
	public byte ehour;
	public byte emin;
	public byte gmt;
	public short shift;		
    }





    /**
     * from and to are stored as raw ints, exactly as read. One filter is 12 bytes on the wire.
     */
    public class IPFilter  {
	public boolean isEnable;
	public int from;
	public int to;
    }





    /**
     * One 20-byte encoder record. frameRate and bitRate are 4-byte ints and the other fields are
     * single bytes.
     */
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

            // The new array also replaces the cached userInfo field and is returned directly.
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

            // writeByte keeps only the low 8 bits, so the count can express up to 255 users.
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
                    // The failed header is dumped to standard output before its code is passed on.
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

                // Fields are read in wire order. Note that reserved comes before category here.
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

            // The channel count is a signed byte followed by three pad bytes, then one 48-byte
            // record per channel.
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

                // Each feature byte uses bit 7 for "has" and bit 0 for "enabled": first for
                // flicker control, then for the iris.
                settings = inStream.readByte();
                channelInfo[i].hasFlikerless = (settings&0x80) != 0;
                channelInfo[i].isEnableFlikerless = (settings&0x01) != 0;
                settings = inStream.readByte();
                channelInfo[i].hasIris = (settings&0x80) != 0;
                channelInfo[i].isEnableIris = (settings&0x01) != 0;
                channelInfo[i].isQboxEnable = inStream.readByte()!=0;
                channelInfo[i].qboxAmbientLevel = inStream.readByte();
                // The crop corners arrive as X1, Y1, X2, Y2, not in the declaration order of the
                // fields.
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

            // The settings bits are 0x80 enable, 0x40 non-NTSC output, 0x20 internal exists, 0x10
            // internal, 0x08 non-NTSC input, bits 1-2 rotation and 0x01 black-and-white. An
            // enabled NTSC colour channel with rotate 2 gives 0x80 | (2 << 1) = 0x84.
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

            // Same signed count and three pad bytes as getChannelInfo. Each record's encCount is
            // also a signed byte.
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

                // The encoder array is sized from encCount, so each record spans 52 + 20 *
                // encCount bytes on the wire, the same size setD1ChannelInfo sends.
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

	
		
  
	
	/**
	 * Two shorts on the wire, start then end.
	 */
	public class SpecialTime
	{
		public short dayStart;
		public short dayEnd;
	};
	
	
	/**
	 * One 12-byte channel record: resolution, name-method bits, period flag, a reserved byte,
	 * periodInterval and attribute.
	 */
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
	

	
	/**
	 * One 200-byte body: three 64-byte strings, two flag bytes, period_interval as a short and
	 * attribute as an int.
	 */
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
	
	
	
	/**
	 * Filled by getDeviceInfo. serialCount is widened from a signed byte.
	 */
	public class DeviceInfo
	{
		public int   serialCount;
	    public Device device[];
	};
	
	/**
	 * On the wire this is dependency, type, then a 32-byte name.
	 */
	public class Device
	{
		public String name;
		public byte   type;
		public byte   dependency;
	};
	
	/**
	 * index is an int here but a single byte on the wire, in both getSerialDevieInfo and
	 * setSerialDeviceInfo.
	 */
	public class SerialDeviceInfo
	{
		public byte interfaceType;
		public int index;
		public byte paritybit;
		public byte stopbit;
		public byte databit;
		public byte buadrate;
	};

	/**
	 * status is the 4-byte value that follows the count byte. sensorCount is widened from a signed
	 * byte.
	 */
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
	
	/**
	 * payload_len is read from the reply, but only the first payload byte is decoded into payload.
	 */
	public class MiscInfo
	{
		public byte type;
		public int  payload_len;
		public byte payload;
	};
	
	
	
	
	
	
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
	
	
	
	/**
	 * Config command 24, the write counterpart of command 23 used by getScheduleTimeInfo.
	 */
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
	
	

	
	
	/**
	 * Config command 25 with no body.
	 */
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
			
			// The channel count is checked against bodySize before any array is allocated from it.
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
			
			// The count sent is the array length, so the count and the header size always agree.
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
	
	
	/**
	 * Config command 27 with no body. Reads the same 200-byte layout that setSmtpInfo writes.
	 */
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
	
	
	
	/**
	 * Config command 28.
	 */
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
	
	
	/**
	 * Config command 29 with no body. The reply is a relay count byte, a special-time flag byte, a
	 * reserved short, 4 * count ints and then count shorts, 4 + 18 * count bytes in all.
	 */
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
			
			// relayTotalCount is already a byte, so it goes out unchanged.
			this.outStream.writeByte(scheduleMapInfo.relayTotalCount);
			
			// The flag byte starts at 0x80, so bit 7 is always set on send; getScheduleMapInfo
			// ignores that bit. Flags set in slots 0 and 2 give 0x85.
			temp = (byte) 0x80;
			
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
		
	
	/**
	 * Command 21 with selector bytes 2, 0 and an empty argument block: 1 + 1 + 4 = 6 body bytes.
	 */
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
		

	/**
	 * Command 21 with selector bytes 2, 2. The reply has the same 5-byte shape as getSensorInfo,
	 * but its int goes into mode.
	 */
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
	
	/**
	 * Command 21 with selector bytes 1, 0. The reply has the same 5-byte shape, decoded into
	 * relayCount and status.
	 */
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
	
	/**
	 * Config command 515 with a one-byte body. The reply is a type byte, a 4-byte length, and then
	 * only the first payload byte is read.
	 */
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
	
	
	/**
	 * Command 21 with selector bytes 3, 4. The reply is a length int, the serial count, the device
	 * count and then the device entries.
	 */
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
	
	
	/**
	 * Command 21 with selector bytes 3, 2 and one argument byte, so the body is 1 + 1 + 4 + 1 = 7.
	 */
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




    /**
     * init_command fills a 20-byte zero-padded slot in both directions.
     */
    public class ModemDeviceInfo {
        public String init_command;
    }


    /**
     * Command 21 with selector bytes 3, 3. The body is the two selectors, an argument length of 7,
     * then serialNumber and the six settings bytes: 2 + 4 + 7 = 13 (0xd). The int at the start of
     * the reply body is read and not used.
     */
    public synchronized boolean setSerialDeviceInfo(byte serialNumber, SerialDeviceInfo deviceInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 0xd);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(3);
            outStream.writeByte(3);
            outStream.writeInt(0x7);
            outStream.writeByte(serialNumber);
            outStream.writeByte(deviceInfo.index);
            outStream.writeByte(deviceInfo.interfaceType);
            outStream.writeByte(deviceInfo.paritybit);
            outStream.writeByte(deviceInfo.stopbit);
            outStream.writeByte(deviceInfo.databit);
            outStream.writeByte(deviceInfo.buadrate);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    /**
     * Command 21 with selector bytes 6, 0. After the length int, the reply holds the 20-byte init
     * command.
     */
    public synchronized ModemDeviceInfo getModemDevieInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(6);
            outStream.writeByte(0);
            outStream.writeInt(0);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return null;
            }

            int dummy = inStream.readInt();
            modemDeviceInfo = new ModemDeviceInfo();
            byte[] buf = new byte[20];
            inStream.read(buf, 0, 20);
            modemDeviceInfo.init_command = new String(buf, 0, getStringLength(buf, 20));
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return modemDeviceInfo;
    }

    /**
     * Command 21 with selector bytes 6, 1: 2 + 4 + 20 = 26 (0x1a) body bytes. The init command
     * must encode to at most 20 bytes.
     */
    public synchronized boolean setModemDeviceInfo(ModemDeviceInfo modemDeviceInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 0x1a);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(6);
            outStream.writeByte(1);
            outStream.writeInt(0x14);
            byte[] buf = new byte[20];
            byte[] buf2 = modemDeviceInfo.init_command.getBytes();
            System.arraycopy(buf2, 0, buf, 0, buf2.length);
            outStream.write(buf, 0, 20);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    public class KeyboardDeviceInfo {
        public int BaseAddress;
    }


    /**
     * Command 21 with selector bytes 7, 0. Only a reply whose length int is 4 is decoded into
     * BaseAddress; any other length gives null.
     */
    public synchronized KeyboardDeviceInfo getKeyboardDevieInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(7);
            outStream.writeByte(0);
            outStream.writeInt(0);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return null;
            }

            int dummy = inStream.readInt();
            if(dummy != 4) return null;

            keyboardDeviceInfo = new KeyboardDeviceInfo();
            keyboardDeviceInfo.BaseAddress = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return keyboardDeviceInfo;
    }

    /**
     * On the wire the three flags share one short: 0x01 for 20 dB, 0x02 for the channel enable and
     * 0x04 for recording.
     */
    public class AudioDeviceInfo {
        public byte channel;
        public boolean enable20db;
        public boolean enableChannel;
        public boolean enableRecord;
        public byte level;
    }


    /**
     * Two stages on one connection. A list request (selector 4, 4) returns the audio channel count
     * in one byte. Then one get request (selector 4, 2) goes out for each channel, numbered from
     * 1. A length int other than 1 for the list, or 4 per channel, gives null.
     */
    public synchronized AudioDeviceInfo[] getAudioDevieInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte [] encPacket = new byte [12];
            encodeHeader(encPacket, 0, (short) 21, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(4);
            outStream.writeByte(4);
            outStream.writeInt(0);

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            }

            int dummy = inStream.readInt();
            if(dummy!=1) return null;

            byte audioNum = inStream.readByte();
            if(audioNum<=0) return null;
            audioDeviceInfo = new AudioDeviceInfo[audioNum];
            for(int i=0; i<audioNum; i++) {
                encodeHeader(encPacket, 0, (short) 21, 7);
                outStream.write(encPacket, 0, 12);
                outStream.writeByte(4);
                outStream.writeByte(2);
                outStream.writeInt(1);

                // Audio channel 번호
                outStream.writeByte(i+1);

                outStream.flush();

                if(readWesp10Header(recvHeader)==false) {
                    lastErrorCode = -3;
                    return null;
                } else if(recvHeader.errorCode!=0) {
                    lastErrorCode = recvHeader.errorCode;
                    return null;
                }

                dummy = inStream.readInt();
                if(dummy!=4) return null;

                audioDeviceInfo[i] = new AudioDeviceInfo();
                short value = inStream.readShort();
                // Flags come from the low bits of the short, so a value of 0x0005 sets enable20db
                // and enableRecord and leaves enableChannel false.
                audioDeviceInfo[i].enable20db = (value&0x01) > 0 ? true : false;
                audioDeviceInfo[i].enableChannel = (value&0x02) > 0 ? true : false;
                audioDeviceInfo[i].enableRecord = (value&0x04) > 0 ? true : false;
                audioDeviceInfo[i].level = inStream.readByte();
                audioDeviceInfo[i].channel = inStream.readByte();
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return audioDeviceInfo;
    }

    /**
     * Sends one command-21 set request (selector 4, 3) per entry. Each has a 5-byte argument
     * block: a constant 1, the flag short, level and channel. A failure or a nonzero reply int
     * returns null; success returns the array held in the audioDeviceInfo field.
     */
    public synchronized AudioDeviceInfo[] setAudioDeviceInfo(AudioDeviceInfo[] audioDeviceInfo) {
        flushInStream();
        JWESP10Header recvHeader = new JWESP10Header();
        try {
            for(int i=0; i<audioDeviceInfo.length; i++) {
                byte[] encPacket = new byte[12];

                encodeHeader(encPacket, 0, (short) 21, 11);
                outStream.write(encPacket, 0, 12);
                outStream.writeByte(4);
                outStream.writeByte(3);
                outStream.writeInt(0x5);
                outStream.writeByte(1);
                int value = 0;
                // The flags are added into the same bits getAudioDevieInfo decodes, so all three
                // set gives 7.
                value += (audioDeviceInfo[i].enable20db == true ? 0x01 : 0);
                value += (audioDeviceInfo[i].enableChannel == true ? 0x02 : 0);
                value += (audioDeviceInfo[i].enableRecord == true ? 0x04 : 0);
                outStream.writeShort(value);
                outStream.writeByte(audioDeviceInfo[i].level);
                outStream.writeByte(audioDeviceInfo[i].channel);
                outStream.flush();

                if(readWesp10Header(recvHeader)==false) {
                    lastErrorCode = -3;
                    return null;
                }

                int k = inStream.readInt();
                if(k != 0) return null;
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return this.audioDeviceInfo;
    }

    /**
     * Command 21 with selector bytes 7, 1 and a 4-byte argument, so the body is 2 + 4 + 4 = 10.
     */
    public synchronized boolean setKeyboardDeviceInfo(KeyboardDeviceInfo keyboardDeviceInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 10);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(7);
            outStream.writeByte(1);
            outStream.writeInt(0x4);
            outStream.writeInt(keyboardDeviceInfo.BaseAddress);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }


    /**
     * Command 21 with selector bytes 2, 3 and the 4-byte mode, a 10-byte body. After the header,
     * an int, a byte and another int are read from the reply and discarded.
     */
    public synchronized boolean setSensorMode(SensorMode sensorMode) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 10);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(2);
            outStream.writeByte(3);
            outStream.writeInt(0x4);
            outStream.writeInt(sensorMode.mode);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            recvHeader.errorCode = inStream.readInt();

            int dummy = inStream.readByte();
            int sensorCount = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    /**
     * One 28-byte record: a 24-byte name, then an int whose top bit, 0x80000000, is the enable
     * flag.
     */
    public class PtzPresetInfo {
        public String name;
        public boolean isEnable;
    }

    /**
     * On the wire a group is a 24-byte name, an enable int that equals 0x80000000 when set,
     * waitTime and 16 bySeq bytes, 48 in all.
     */
    public class PtzGroupInfo {
        public String name;
        public boolean isEnable;
        public int waitTime;
        public byte[] bySeq;
        public boolean preset[];
    }

    /**
     * One 32-byte record: the name, a flag int with enable in the top bit, then value.
     */
    public class PtzAuxInfo {
        public String name;
        public boolean isUse;
        public int value;
    }

    /**
     * Assembled by getPtzInfo from four command-22 requests per channel: attributes, presets,
     * groups and aux entries.
     */
    public class PtzInfo {
        public boolean bHasBlcMode;
        public boolean isBlcMode;

        public boolean bHasFlikerlessMode;
        public boolean isFlikerlessMode;

        public boolean isPanReverseMode;
        public boolean isTiltReverseMode;

        public byte ptzMode;

        public boolean isGiveTakeMode;
        public int timeoutGiveTake;

        public PtzPresetInfo preset[];
        public byte byEnabledGroup;
        public PtzGroupInfo group[];
        public PtzAuxInfo auxInfo[];
    }


    /**
     * Command 22 with selector bytes 1, 0. The reply is a length int, a count byte, then 10 bytes
     * per channel: six flag or mode bytes and a 4-byte give/take timeout. Results go into the
     * cached ptzinfo array instead of being returned.
     */
    synchronized void getPtzAddributeInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(1);
            outStream.writeByte(0);
            outStream.writeInt(0);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int dummy = inStream.readInt();

            byte ptzCount = inStream.readByte();
            if(ptzCount < 0) {
                lastErrorCode = -3;
                return;
            }
            // The array is kept when its length already matches, but each slot below still gets a
            // new PtzInfo.
            if(ptzinfo==null || ptzinfo.length != ptzCount) {
                ptzinfo = new PtzInfo[ptzCount];
            }

            for(int i=0; i<ptzCount; i++) {
                ptzinfo[i] = new PtzInfo();

                int value = inStream.readByte();
                ptzinfo[i].bHasBlcMode = (value&0x80)!=0 ? true : false;
                ptzinfo[i].isBlcMode = (value&0x01)!=0 ? true : false;

                value = inStream.readByte();
                ptzinfo[i].bHasFlikerlessMode = (value&0x80)!=0 ? true : false;
                ptzinfo[i].isFlikerlessMode = (value&0x01)!=0 ? true : false;

                value = inStream.readByte();
                ptzinfo[i].isPanReverseMode = value==0 ? false : true;

                value = inStream.readByte();
                ptzinfo[i].isTiltReverseMode = value==0 ? false : true;

                ptzinfo[i].ptzMode = inStream.readByte();

                value = inStream.readByte();
                ptzinfo[i].isGiveTakeMode = value==0 ? false : true;
                ptzinfo[i].timeoutGiveTake = inStream.readInt();
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
        }
    }

    /**
     * Command 22 with selector bytes 2, 0 and the channel as the single argument byte. The preset
     * count is the length int divided by 28, so a length of 84 gives 3 presets. Results go into
     * ptzinfo[channel - 1], so channels count from 1 and ptzinfo must already be sized.
     */
    synchronized void getPtzPresetInfo(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(2);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int length = inStream.readInt();
            if(length < 0) {
                lastErrorCode = -3;
                return;
            }

            int presetCount = length/28;

            ArrayList<PtzPresetInfo> presets = new ArrayList<PtzPresetInfo>();
            for(int i=0; i<presetCount; i++) {
                PtzPresetInfo preset = new PtzPresetInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                preset.name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                preset.isEnable = (value&0x80000000)!=0 ? true : false;
                presets.add(preset);
            }
            ptzinfo[channel-1].preset = presets.toArray(new PtzPresetInfo[presets.size()]);
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return;
        }
    }

    /**
     * Same request and decoding as getPtzPresetInfo, but it returns the presets instead of storing
     * them, so it does not rely on ptzinfo.
     */
    synchronized PtzPresetInfo[] getPtzPresetInfo2(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(2);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return null;
            }

            int length = inStream.readInt();
            if(length < 0) {
                lastErrorCode = -3;
                return null;
            }

            int presetCount = length/28;

            ArrayList<PtzPresetInfo> presets = new ArrayList<PtzPresetInfo>();
            for(int i=0; i<presetCount; i++) {
                PtzPresetInfo preset = new PtzPresetInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                preset.name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                preset.isEnable = (value&0x80000000)!=0 ? true : false;
                presets.add(preset);
            }
            PtzPresetInfo[] presetInfo = presets.toArray(new PtzPresetInfo[presets.size()]);
            return presetInfo;
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
    }

    /**
     * Command 22 with selector bytes 3, 0. It always decodes three 48-byte groups whatever the
     * length int says. byEnabledGroup ends as the 1-based index of the last group whose flag is
     * exactly 0x80000000, or 0 if there is none.
     */
    synchronized void getPtzGroupInfo(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(3);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int length = inStream.readInt();

            int groupCount = 3;
            ptzinfo[channel-1].byEnabledGroup = 0;
            ptzinfo[channel-1].group = new PtzGroupInfo[groupCount];
            for(int i=0; i<groupCount; i++) {
                ptzinfo[channel-1].group[i] = new PtzGroupInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                ptzinfo[channel-1].group[i].name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                ptzinfo[channel-1].group[i].isEnable = value==0x80000000 ? true:false;
                if(ptzinfo[channel-1].group[i].isEnable) ptzinfo[channel-1].byEnabledGroup = (byte)(i+1);

                ptzinfo[channel-1].group[i].waitTime = inStream.readInt();
                ptzinfo[channel-1].group[i].bySeq = new byte[16];
                inStream.read(ptzinfo[channel-1].group[i].bySeq, 0, 16);
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return;
        }
    }

    /**
     * Command 22 with selector bytes 6, 0. Each entry is 32 bytes, so a length of 64 gives two aux
     * entries.
     */
    synchronized void getPtzAuxInfo(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(6);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int length = inStream.readInt();

            if(length < 0) {
                lastErrorCode = -3;
                return;
            }

            int auxCount = length/32;

            ArrayList<PtzAuxInfo> auxList = new ArrayList<PtzAuxInfo>();
            for(int i=0; i<auxCount; i++) {
                PtzAuxInfo aux = new PtzAuxInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                aux.name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                aux.isUse = (value&0x80000000)!=0 ? true : false;
                aux.value = inStream.readInt();
                auxList.add(aux);
            }
            ptzinfo[channel-1].auxInfo = auxList.toArray(new PtzAuxInfo[auxList.size()]);
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return;
        }
    }

    /**
     * Fetches the attributes first, which sizes ptzinfo, then presets, groups and aux entries for
     * channels 1 to n. The per-channel calls report failure only through lastErrorCode, and the
     * filled array is returned regardless.
     */
    public synchronized PtzInfo[] getPtzInfo() {
        getPtzAddributeInfo();
        if(ptzinfo==null) return null;

        for(int i=0; i<ptzinfo.length; i++) {
            byte j = (byte)(i+1);
            getPtzPresetInfo(j);
            getPtzGroupInfo(j);
            getPtzAuxInfo(j);
        }
        return ptzinfo;
    }

    /**
     * Command 22 with selector bytes 1, 1. The argument block is the channel plus the 10 attribute
     * bytes the getter reads, 11 bytes, so the body is 2 + 4 + 11 = 17.
     */
    synchronized boolean setPtzAttributeInfo(byte channel, PtzInfo ptzInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 17);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(1);
            outStream.writeByte(1);
            outStream.writeInt(11);
            outStream.writeByte(channel);

            int value = 0;
            if(ptzInfo.bHasBlcMode) value|=0x80;
            if(ptzInfo.isBlcMode) value |= 0x01;
            outStream.writeByte(value);

            value = 0;
            if(ptzInfo.bHasFlikerlessMode) value|=0x80;
            if(ptzInfo.isFlikerlessMode) value |= 0x01;
            outStream.writeByte(value);

            value = 0;
            if(ptzInfo.isPanReverseMode) value = 1;
            outStream.writeByte(value);

            value = 0;
            if(ptzInfo.isTiltReverseMode) value = 1;
            outStream.writeByte(value);

            outStream.writeByte(ptzInfo.ptzMode);

            value = 0;
            if(ptzInfo.isGiveTakeMode) value = 1;
            outStream.writeByte(value);

            outStream.writeInt(ptzInfo.timeoutGiveTake);

            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    /**
     * Command 22 with selector bytes 3, 1: a channel byte plus 48 bytes per group. Three groups
     * give an argument length of 145 and a body of 151. Each bySeq must be exactly 16 bytes for
     * those sizes to hold.
     */
    synchronized boolean setPtzGroupInfo(byte channel, PtzGroupInfo[]groupInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, groupInfo.length*48+7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(3);
            outStream.writeByte(1);
            outStream.writeInt(groupInfo.length*48+1);
            outStream.writeByte(channel);

            for(int i=0; i<groupInfo.length; i++) {
                byte[] buf = new byte[24];
                byte[] buf2 = groupInfo[i].name.getBytes();
                System.arraycopy(buf2, 0, buf, 0, buf2.length);

                outStream.write(buf, 0, 24);

                int value = groupInfo[i].isEnable ? 0x80000000 : 0;
                outStream.writeInt(value);
                outStream.writeInt(groupInfo[i].waitTime);
                outStream.write(groupInfo[i].bySeq, 0, groupInfo[i].bySeq.length);

                int j = 0;
                for(j=0; j<groupInfo[i].bySeq.length; j++) {
                    if(groupInfo[i].bySeq[j]==(byte)0xaa) break;
                }
            }

            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }






	/**
	 * Command 22 with selector bytes 2, 1: a channel byte plus 28 bytes per preset. Two presets
	 * give 57 argument bytes and a 63-byte body.
	 */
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
	
    /**
     * Command 22 with selector bytes 6, 1 and 32 bytes per entry. One entry gives an argument
     * length of 33 and a 39-byte body.
     */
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
    
    /**
     * Writes each channel in the order attributes, groups, presets, aux, numbering channels from 1
     * by array index. It stops at the first failure, so earlier channels may already have been
     * changed on the device.
     */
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
    
	/**
	 * Command 22 with selector bytes 2, 2 and a two-byte argument, the channel then the preset
	 * number, so the body is 6 + 2 = 8.
	 */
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
	
    /**
     * Command 64 with a 4-byte zero body. The first int of the reply becomes baseAddress.
     */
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
    
    /**
     * Same command 64 as the getter, carrying the address instead of zero. The int from the reply
     * is written back into the caller's object.
     */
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
    
    
  /**
   * Four schedule arrays per channel, in wire order wdd, wdn, wed, wen.
   */
  public class SensorPresetInfo
  {
      int channelCount;
      int sensorCount;
      SensorPresetSchedInfo[] wdd;
      SensorPresetSchedInfo[] wdn;
      SensorPresetSchedInfo[] wed;
      SensorPresetSchedInfo[] wen;    
  };
  
  /**
   * One schedule: two ints, a byte and sensorCount preset bytes, so 9 + sensorCount bytes on the
   * wire.
   */
  public class SensorPresetSchedInfo
  {
      int postAlarm;
      int swingTime;
      byte disableSpTime;
      byte[] sensorPreset;
  };
  /**
   * Command 65 with no body. The reply is the channel and sensor counts, then four schedules per
   * channel.
   */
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
			// The long arithmetic in the size check keeps the product from overflowing. With 2
			// channels and 8 sensors it requires at least 8 + 2 * 17 * 4 = 144 body bytes.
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
  /**
   * Command 66. Each of the four schedule arrays needs channelCount entries, and each sensorPreset
   * needs at least sensorCount bytes.
   */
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
  

    /**
     * num comes from an unsigned byte, so it is in 0..255.
     */
    public class ResolutionMap
    {
        int num;
        ResolutionInfo[] info;
    };
    
    /**
     * One 28-byte record: a 16-byte name, width, height and num as shorts, attr, and five reserved
     * bytes.
     */
    public class ResolutionInfo
    {
        public String name;
        public short width; 
        public short height;
        public short num;
        public byte attr;
	}
    

    /**
     * Command 779 with a 28-byte all-zero body.
     */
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
			// readUnsignedByte is used here rather than readByte, so the count cannot be negative
			// and no check is needed.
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

    /**
     * Attr and Version appear only in replies; setVideoCtrl does not send them.
     */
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


    /**
     * Command 776 with a body of the channel byte and three zero bytes. The 40-byte reply is 4
     * Attr bytes, Version, 3 reserved bytes, 14 setting bytes and an 18-byte tail.
     */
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

    /**
     * Command 777 with a 36-byte body: the channel and three zeros, the 14 setting bytes in the
     * order getVideoCtrl reads them, then 18 zero bytes.
     */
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

    /**
     * Command 778 with an 8-byte body: channel, type, ver, a zero, data and three zeros. writeByte
     * keeps only the low 8 bits of each int argument, so 300 goes out as 44.
     */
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

    /**
     * Stops the keep-alive thread, then closes the output stream, the input stream and the socket,
     * setting each field to null. It also clears the shared static factory. Any exception is
     * swallowed.
     */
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
            // ssl is static, so clearing it here also clears it for every other instance.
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

    /**
     * Sets the flag that ends run() and waits with join(). On a thread that was never started,
     * join returns at once.
     */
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

    /**
     * Sends an empty event-header packet with transmit type 3 and command 3, and reads no reply.
     * Being synchronized on this object, it cannot interleave with a request method in progress. A
     * reply left in the stream can be discarded by the next request's flushInStream.
     */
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

    /**
     * Polls every 10 ms while isTerminate is false. Once more than timeout / 2 seconds have passed
     * since the last send, it sends a keep-alive. A timeout of 60 gives 30 * 1000 = 30000 ms, and
     * integer division makes 61 give the same result.
     */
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

    /**
     * Blocks until the 12 header bytes arrive or the read timeout expires. Any exception,
     * including a timeout or end of stream, returns false. A nonzero errorCode is logged but still
     * returns true, and the caller decides what to do.
     */
    private boolean readWesp10Header(JWESP10Header header)
    {
        try
        {
            byte readByte = inStream.readByte();
            // The shift works on a signed byte. For the usual first byte 0xA1, version becomes -6
            // (0xFA as a byte) and transmitType 1.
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

    /**
     * Variant for polling: with check true it returns false unless at least 14 bytes are already
     * available, so it does not block on an empty stream. With check false it behaves like the
     * one-argument form.
     */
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
		// errorCode is already an int, so this mask changes nothing, and a negative code prints as
		// eight hex digits.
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
	 * Queries miscellaneous info type 2 and reports server recording mode.
	 */
	public boolean isServerRecordingMode() {
		// getMiscellaneousInfo is synchronized, so this call waits for any request already in
		// progress on the connection.
		MiscInfo info = getMiscellaneousInfo((byte) 2);
		
		// Only a payload of exactly 0x01 means true; every other value, including negative bytes,
		// means false.
		return ((info != null && info.payload == 0x01)? true:false);
	}
}
