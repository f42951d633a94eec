/*
 * Runs the pan-tilt-zoom control session of a camera or recorder channel, over either a direct
 * network connection (connectType 0) or a peer-to-peer relay (any other value). Public request
 * methods check the connection and post a Handler message; the PTZ handler thread then runs the
 * matching underscore method, which writes a 16-byte header plus a small body to the shared
 * outputStream. For P2P, setOutputStream base64url-encodes the whole byte buffer and hands it to
 * LayerP2P, while for the direct path the stream is handed to LayerDDNS. Replies come back through
 * processingReceiveMessage. The login runs in this order: challenge, auth code, takeControl, PTZ
 * info, then a periodic position request on a Timer.
 */
package com.obvito.WebEye.bProtocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MD5;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyBase64;
import com.obvito.WebEye.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

/**
 * Acts as its own LayerService, so the transport layers call back into this object for login
 * failures, connection state, output streams and received messages.
 */
public class LayerPtzParser extends Thread implements LayerService {
    private static String TAG = "libS1forWebgate_PTZNetCtrl";

    /**
     * Type codes of the entries in a PTZ info reply; 8, 9 and 5 are also posted as Handler message
     * codes by requestGetPos, requestSetPos and requestPtzInfo.
     */
    public static final int PTZ_INFO_MODE = 1;
    public static final int PTZ_INFO_PRESET = 2;
    public static final int PTZ_INFO_GROUP = 3;
    public static final int PTZ_INFO_AUX = 4;
    public static final int PTZ_INFO_ACTION = 5;
    public static final int PTZ_INFO_MODEL = 6;
    public static final int PTZ_INFO_GROUP_LIST = 7;
    public static final int PTZ_INFO_GET_POS = 8;
    public static final int PTZ_INFO_SET_POS = 9;
    public static final int PTZ_INFO_NOTIFY = 0xFE;

    /**
     * Written as the first body byte of an action command by _doAction and _doAction_stop;
     * PTZ_ACTION_PRESET and PTZ_ACTION_AUX are also written by the preset and aux senders.
     */
    public static final int PTZ_ACTION_PT = 1;
    public static final int PTZ_ACTION_ZOOM = 2;
    public static final int PTZ_ACTION_FOCUS = 3;
    public static final int PTZ_ACTION_AUTOFOCUS = 4;
    public static final int PTZ_ACTION_PRESET = 5;
    public static final int PTZ_ACTION_AUX = 6;
    public static final int PTZ_ACTION_OSD = 7;
    public static final int PTZ_ACTION_ENABLE_GROUP = 8;

    public static final int PTZ_MODE_NORMAL = 0;    // Normal
    public static final int PTZ_MODE_SWING = 1;    // Swing
    public static final int PTZ_MODE_GROUP = 2;    // Group
    public static final int PTZ_MODE_SCHEDULE = 3; // Schedule

    /**
     * The operation byte of an action; doAction drops PTZ_OPERATION_CONTINUE when specialPTZ is
     * set.
     */
    public static final int PTZ_OPERATION_START = 0;
    public static final int PTZ_OPERATION_CONTINUE = 1;
    public static final int PTZ_OPERATION_STOP = 2;

    /**
     * Used only as Handler message codes, and kept apart from the values 4, 5, 8 and 9 that are
     * also posted to handlerPTZCmd.
     */
    private final int PTZ_GOTOSAVE_PRESET = 0x5006;
    private final int PTZ_ONOFF_AUX = 0x5005;
    private final int PTZ_ACTION_STOP = 0x5007; //stop
    private final int PTZ_DO_ACTION1 = 0x5008;
    private final int PTZ_DO_ACTION2 = 0x5009;

    /**
     * Filled by command 8 replies; only Pan and, for a 16-byte body, Reserved are assigned.
     */
    public class PTZPosInfo {
        int Pan;
        int Tilt;
        int Zoom;
        int Reserved;
    }

    /**
     * One preset or aux entry from a PTZ info reply, holding the index byte the device sent and
     * the decoded name.
     */
    public class PresetInfo {
        public PresetInfo(byte _number, String _name) {
            this.number = _number;
            this.name = _name;
        }

        public byte number;
        public String name;
    }

    /**
     * One entry of the group list in a PTZ info reply.
     */
    public class GroupInfo {
        public byte number;
        public String name;

        public GroupInfo(byte _number, String _name) {
            this.number = _number;
            this.name = _name;
        }
    }

    /**
     * Carries the arguments of doAction and doAction_stop as Message.obj, so the handler thread
     * can call the matching sender with the same values.
     */
    private class ActionInfo {
        int actionType;
        int opType;
        int val1;
        int val2;
    }

    /**
     * Points at this object once the constructor has run; it is passed to LayerDDNS and registered
     * with LayerP2P so their callbacks land here.
     */
    public LayerService layerService;
    public LayerP2P layerP2P;
    public LayerDDNS layerDDNS;
    public byte DSTEnable;

    protected int category = 1;
    /**
     * Holds the 32-bit feature mask read in LoginResponse; its bits set the is* flags below.
     */
    protected long AddedFunction = 0;
    protected long AddedFunction2 = 0;
    public short timezone = 540;
    public int isResolutionMap = 0;
    public int isPlaybackSecondStream = 0;
    public int isPTZSupported = 0;
    public int isServiceChannel = 0;
    public int isRemoteDVR = 0;
    public int isMultiFullframe = 0;
    public int isSupportSecondStreamPlayMethod2 = 0;


    /**
     * Overwritten from the mode entry of each PTZ info reply.
     */
    private int ptzMode = LayerPtzParser.PTZ_MODE_NORMAL;
    /**
     * Rebuilt from each PTZ info reply and set to null when the reply lists no presets.
     */
    public PresetInfo[] presetList = null;
    private GroupInfo[] groupList = null;
    private String enabled_group_name = null;
    private int groupEnableIdx = 0;
    public PresetInfo[] auxList = null;
    /**
     * Created on the first position reply and reused for later ones.
     */
    private PTZPosInfo posInfo = null;
    public boolean ignoreAreaZoomIn = false;
    /**
     * Set when the info reply names one of two specific models; doAction_stop then does nothing
     * and doAction skips continue operations.
     */
    public boolean specialPTZ = false;
    public String modelName = null;

    protected static int timeout = 5000;
    public JWebEyeParm webeyeParm = new JWebEyeParm();
    /**
     * Picks the transport in every branch of this class: 0 uses layerDDNS and the stream it hands
     * in, while any other value uses layerP2P and the local byte buffer.
     */
    public int connectType = 0;                // 0:DDNS, 1:P2P
    public boolean serviceFlag;

    //--Keep Alive Timer
    private Timer mTimer;
    /**
     * A TimerTask can be scheduled only once, so keepAliveTimer builds a new task every time it
     * (re)starts the timer.
     */
    private TimerTask mTask;

    private long sendLasttime;
    private long lastSendTime = 0;
    private int StopTime = 0;

    /**
     * Every message posted to handlerPTZCmd is handled on this thread by callbackPTZ, so commands
     * sent through the public request methods are written one at a time.
     */
    HandlerThread htPTZ;
    Handler handlerPTZCmd;

    //out stream
    private DataOutputStream outputStream = null;
    /**
     * P2P only: each command is written into this buffer, which is reset before the command and
     * sent as a whole by setOutputStream.
     */
    private ByteArrayOutputStream baos = null;

    /**
     * Set by the transport through setIsConnect, and set directly when a P2P login succeeds; the
     * P2P request methods refuse to post while it is false.
     */
    public boolean bSocketConnected = false;
    public boolean isConnected = false;

    /**
     * Starts the PTZ handler thread right away, so requests can be posted as soon as a login
     * succeeds; errors are only printed, which can leave the handler null.
     */
    public LayerPtzParser(JWebEyeParm _parm, int connectType) {
        try {

            Log.d(TAG, ">>>>>>>>>>> P2P PTZ new LayerDDNS  channelNum " + webeyeParm.channelNum + " connectType " + connectType);

            // Appends the connection number to the log tag so that output from several PTZ
            // sessions can be told apart.
            TAG = TAG + _parm.ptz_connectionNumber;
            layerService = this;
            webeyeParm = _parm;
            this.connectType = connectType;

            htPTZ = new HandlerThread("HandlerThreadPTZ");
            htPTZ.start();
            handlerPTZCmd = new Handler(htPTZ.getLooper(), callbackPTZ);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of the transport login: LayerDDNS.Login for the direct path, or WESPLogin
     * after the P2P setup.
     */
    public int Login() {
        Log.d(TAG, ">>>>>>>>>>> PTZ new LayerDDNS Login--- channelNum " + webeyeParm.channelNum + " frameRate " + webeyeParm.frameRate + "ptz connectionNumber " + webeyeParm.ptz_connectionNumber);

        // Disconnect replaces the handler thread with an unstarted one, so this check starts it
        // again and rebinds handlerPTZCmd before any command is posted.
        if (!htPTZ.isAlive()) {
            htPTZ = new HandlerThread("HandlerThreadPTZ");
            htPTZ.start();
            handlerPTZCmd = new Handler(htPTZ.getLooper(), callbackPTZ);
        }

        int result = 0;
        if (connectType == 0) {
            layerDDNS = null;
            // Builds a new LayerDDNS for each login; it later hands its stream back through
            // getOutputStream.
            layerDDNS = new LayerDDNS(LayerWespEnum.Zone.PTZ, webeyeParm, layerService);
            result = layerDDNS.Login();
        } else {
            // LayerP2P is a shared singleton; this object registers under its PTZ connection
            // number so that replies for that number are routed here.
            if (layerP2P == null) {
                layerP2P = LayerP2P.getInstance();
            }
            layerP2P.bStatusPTZ = true;

            if (baos != null) {
                baos = null;
            }
            // Fresh buffer and stream for this session; every P2P sender writes through
            // outputStream into baos.
            baos = new ByteArrayOutputStream();
            if (outputStream != null) {
                outputStream = null;
            }
            outputStream = new DataOutputStream(baos);

            // LayerP2P 인스턴스
            if (layerP2P.parserConnHash == null || layerP2P.parserConnHash.get(webeyeParm.ptz_connectionNumber) == null) {
                Log.d(TAG, ">>>>>>>>>>> PTZ LayerP2P ptz parserConnHash NULL ptz_connectionNumber " + webeyeParm.ptz_connectionNumber);
                layerP2P.addPairObject(webeyeParm.ptz_connectionNumber, layerService);
            }

            Log.d(TAG, ">>>>>>>>>>> PTZ new LayerDDNS Login--- channelNum " + webeyeParm.channelNum + " frameRate " + webeyeParm.frameRate +
                    " CID " + webeyeParm.ptz_connectionNumber + " index " + webeyeParm.index);
            // For P2P, the login request is sent at once; the direct path sends it only when
            // LayerDDNS calls back.
            result = WESPLogin();
        }
        return result;
    }

    /**
     * Stops the keep-alive timer first, so requestGetPos is no longer posted while the session is
     * torn down, then sends the protocol disconnect before closing the transport.
     */
    public void Disconnect() {

        Log.d(TAG, ">>>>>>>>>>> PTZ Disconnect ? ");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        WESPDisconnect();
        // Quitting the looper drops any commands still queued for this session.
        htPTZ.quit();
        // a quit thread may still be alive for a moment; a fresh one is started by Login
        htPTZ = new HandlerThread("HandlerThreadPTZ");

        // The direct path closes through LayerDDNS, while P2P clears the PTZ status flag and asks
        // LayerP2P to drop this connection number.
        if (connectType == 0) {
            layerDDNS.onDisconnect();
        } else {
            layerP2P.bStatusPTZ = false;
            layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.ptz_connectionNumber, 1);
        }

        isConnected = false;
    }

    public int WESPDiscovery() {
        return 0;
    }

    /**
     * Sends the first login request; the device answers with command 1, handled by LoginResponse.
     * Returns -1 when there is no stream yet or the write fails, otherwise 0.
     */
    public int WESPLogin() {
        if (connectType != 0) {
            layerP2P.bStatusPTZ = true;
        }
        byte buffer[] = new byte[16];
        // Header
        if (LayerWespEnum.APP_PRIMARY_ID.length() == 7) {
            // The fourth header argument equals the body bytes written below: 8 is one key byte
            // plus a 7-character ID, and 0 means no body.
            LayerWespEnum.writeHeader(buffer, 0, 1, 8, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        } else {
            LayerWespEnum.writeHeader(buffer, 0, 1, 0, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        }

        try {
            if (outputStream == null) {
                return -1;
            }
            // Clears any earlier command so that setOutputStream sends only this request over P2P.
            if (connectType != 0)
                baos.reset();

            outputStream.write(buffer, 0, 16);

            // 키값, ID값 보냄.
            if (LayerWespEnum.APP_PRIMARY_ID.length() == 7) {
                outputStream.writeByte(96); // APP_PRIMARY_KEY2
                outputStream.writeBytes(LayerWespEnum.APP_PRIMARY_ID);
                Log.d(TAG, ">>>>>>>>>>> APP_PRIMARY_ID PTZ Parser APP_PRIMARY_KEY2 96 APP_PRIMARY_ID "
                        + LayerWespEnum.APP_PRIMARY_ID + " APP_PRIMARY_ALIAS 96 hex " + Utility.byteArrayToHex(LayerWespEnum.APP_PRIMARY_ID.getBytes()));
            }

            // For P2P this sends the buffered bytes; flush afterwards has nothing more to push
            // into the byte array.
            setOutputStream();

            outputStream.flush();
            Log.d(TAG, ">>>>>>>>>>> WESPLogin ch " + webeyeParm.channelNum);

        } catch (IOException e) {
            // A write failure is reported to the service as error -1 before the method returns.
            layerService.loginFailHandle(-1);
            Log.d(TAG, ">>>>>>>>>>> new WESPLogin IOException channelNum " + webeyeParm.channelNum);
            return -1;
        }
        return 0; // success
    }

    /**
     * Sends a header-only disconnect request, and sends nothing at all when no stream exists.
     */
    public void WESPDisconnect() {
        Log.d(TAG, ">>>>>>>>>>> PTZ WESPLogin() Disconnect ch " + webeyeParm.channelNum);
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 2, 0, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);

        try {
            if (outputStream != null) {
                if (connectType != 0)
                    baos.reset();

                outputStream.write(buffer, 0, 16);

                setOutputStream();
                outputStream.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the error to the owning service and clears the P2P PTZ status so that later P2P
     * traffic is not treated as PTZ.
     */
    public void loginFailHandle(int error) {
        webeyeParm.webeyeService.loginFail(webeyeParm, error);

        if (connectType != 0) {
            layerP2P.bStatusPTZ = false;
        }
    }

    @Override
    public void displayErrorHandle(int error) {
    }

    @Override
    public void setIsConnect(boolean bIsConnect) {
        // Called by the transport layer; the P2P request guards read this flag.
        bSocketConnected = bIsConnect;
    }

    @Override
    public void setCheckLogin(boolean bCheckLogin) {
    }

    /**
     * Direct path only: when the plain connection fails, retries once with a new LayerDDNS set to
     * SSL. A later call while SSL is already set does nothing.
     */
    @Override
    public void socketConnectCase() {
        if (connectType == 0) {
            if (!layerDDNS.isSsl) {
                layerDDNS = null;
                layerDDNS = new LayerDDNS(LayerWespEnum.Zone.PTZ, webeyeParm, layerService);
                layerDDNS.isSsl = true;
                layerDDNS.Login();
                Log.d(TAG, ">>>>>>>>>>> PTZ_RE_ssl " + layerDDNS.isSsl);
            }
        }
    }

    /**
     * The direct transport supplies its socket stream here; P2P ignores it and keeps the local
     * byte-array stream.
     */
    public void getOutputStream(DataOutputStream dataOutputStream) {
        if (connectType == 0) {
            outputStream = dataOutputStream;
        }
    }

    /**
     * Finishes a command: the direct path gives the stream back to LayerDDNS, while P2P encodes
     * everything in baos as a URL-safe Base64 string and sends it as a single command on the
     * current line.
     */
    public void setOutputStream() {
        if (connectType == 0)
            layerDDNS.outStream = outputStream;
        else {
            if (baos != null) {
                String result = MyBase64.encode_url(baos.toByteArray());
                Log.d(TAG, ">>>>>>>>>>> P2P setOutputStream request : " + result);
                layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, result, true);
            } else {
                Log.d(TAG, ">>>>>>>>>>> P2P setOutputStream request baos null : " + webeyeParm.channelNum);
            }
        }
    }

    public void keepAliveTimer() {
        // Sends at two thirds of the server timeout, in whole seconds: a timeout of 30 gives 30 -
        // 10 = 20 s = 20000 ms, and 10 gives 10 - 3 = 7 s.
        long DDNSsendTime = (LayerDDNS.timeout - (LayerDDNS.timeout / 3)) * 1000L;
        long P2PsendTime = (LayerP2P.timeout - (LayerP2P.timeout / 3)) * 1000L;

        lastSendTime = System.currentTimeMillis();
        long sendTime = 0;
        if (connectType == 0) {
            sendTime = DDNSsendTime;
        } else {
            sendTime = P2PsendTime;
        }

        try {
            // First start: builds the timer and a new task that posts a position request, first
            // after 5 s and then every sendTime.
            if (mTimer == null) {
                mTimer = new Timer();
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                }

                mTask = new TimerTask() {
                    public void run() {
                        requestGetPos();
                    }
                };
                mTimer.schedule(mTask, (5 * 1000), sendTime);
            } else {
                // A cancelled Timer cannot be scheduled again, so a restart replaces both the
                // timer and the task.
                mTimer.cancel();
                mTask.cancel();
                mTask = null;

                mTask = new TimerTask() {
                    public void run() {
                        requestGetPos();
                    }
                };
                mTimer = new Timer();
                mTimer.schedule(mTask, (5 * 1000), sendTime);
            }
        } catch (NullPointerException e) {
            // If a null field broke the restart path, a new timer and task are built the same way
            // as on a first start.
            if (mTimer == null || mTask == null) {
                mTimer = new Timer();
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                }

                mTask = new TimerTask() {
                    public void run() {
                        requestGetPos();
                    }
                };
                mTimer.schedule(mTask, (5 * 1000), sendTime);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doActionStopInterval() {
    }

    /**
     * Reads the whole body of one reply into a local buffer before dispatching on the command ID,
     * so a handler that reads too little cannot leave bytes behind in the transport stream.
     */
    public void processingReceiveMessage(LayerWespEnum.JWESP10Header header, DataInputStream di) {
        byte[] receivedBytes = new byte[0x1000 + 16];

        // The limit is 0x1000 + 16 = 4112 bytes; larger bodies are skipped on the source stream to
        // keep framing, and they are not handled.
        if (header.bodySize > 0x1000 + 16) {
            Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + header.bodySize);
            try {
                if (di != null) {
                    di.skipBytes(header.bodySize);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return;
        }
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try {
            // With an empty body, dis stays null; each case below either checks for this or
            // expects a body.
            if (header.bodySize > 0 && di != null) {
                di.readFully(receivedBytes, 0, header.bodySize);
                bis = new ByteArrayInputStream(receivedBytes, 0, header.bodySize);
                dis = new DataInputStream(bis);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            switch (header.commandId) {
                case 1: // WESP10_LOGIN
                    Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_LOGIN " + header.bodySize + " errorCode " + header.errorCode);
                    // LoginResponse returns 0 on success, -1 when there is no body, -3 on a header
                    // error, -4 on a bad nonce length, and -2 after answering a challenge.
                    int rc = LoginResponse(header, dis);

                    // Only -1 and -3 close the session; -2 waits for the reply to the auth code.
                    if (rc == -1 || rc == -3) {
                        layerService.loginFailHandle(header.errorCode);

                        if (connectType == 0) {
                            layerDDNS.onDisconnect();
                        } else {
                            Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_LOGIN Disconnect " + header.bodySize);
                            layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.ptz_connectionNumber, 9);
                        }
                    } else if (rc == 0) {
                        // Over P2P the session is marked connected here, because takeControl's
                        // guard below needs this flag.
                        if (connectType != 0) {
                            bSocketConnected = true;
                        }
                        // takeControl only checks the connection and posts; a non-zero result
                        // means the guard failed and the login is treated as failed.
                        int ret = takeControl();

                        if (ret != 0) {
                            layerService.loginFailHandle(ret);
                            if (connectType == 0) {
                                layerDDNS.onDisconnect();
                            } else {
                                layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.ptz_connectionNumber, 10);
                            }
                        }
                    }
                    break;

                case 2: // WESP10_DISCONNECT
                    Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_DISCONNECT " + header.bodySize);
                    // A disconnect from the device is passed to the service with code 0.
                    webeyeParm.webeyeService.ptzDisconnect(0);
                    break;

                case 4: // WESP10_TAKECONTROL
                    Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_TAKECONTROL " + header.bodySize + " di " + dis);
                    // The take-control reply body starts with an int that is read and discarded.
                    if (dis != null) {
                        dis.readInt();
                    }
                    // Called on the receiving thread, not through the handler, so the info request
                    // is written directly.
                    _requestPtzInfo();
                    break;

                case 5: // WESP10_PTZINFO
                    try {
                        if (dis != null) {
                            // The body is an entry count followed by entries of a type byte, a
                            // signed short size and a payload of that size.
                            int infoCount = dis.readInt();
                            Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_PTZINFO " + header.bodySize + " infocount " + infoCount);
                            int type, i;
                            byte[] temp = new byte[2048];

                            for (int j = 0; j < infoCount; j++) {
                                // Stops early if the body runs out before the stated count.
                                if (dis.available() <= 0) {
                                    break;
                                }
                                type = dis.readByte(); // type추출
                                int size = dis.readShort(); // size추출

                                // Zero-size entries carry no payload, so nothing needs to be
                                // skipped before the next one.
                                if (size <= 0) {
                                    continue;
                                }

                                switch (type) {
                                    case PTZ_INFO_MODE:
                                        ptzMode = dis.readByte();
                                        break;

                                    case PTZ_INFO_PRESET:
                                        // Signed byte count: a value of 128 or more reads as
                                        // negative and leaves the list null.
                                        byte presetNum = dis.readByte();
                                        presetList = null;
                                        if (presetNum > 0) {
                                            presetList = new PresetInfo[presetNum];
                                            byte presetIdx = 0;

                                            for (i = 0; i < presetNum; i++) {
                                                presetIdx = dis.readByte();
                                                // Each preset is a one-byte index followed by a
                                                // 24-byte name, cut to the length
                                                // Utility.getStrLength reports.
                                                dis.read(temp, 0, 24);
                                                presetList[i] = new PresetInfo(presetIdx, new String(temp, 0, Utility.getStrLength(temp, 24)));
                                            }
                                        }
                                        break;

                                    case PTZ_INFO_AUX:
                                        byte auxNum = dis.readByte();
                                        auxList = null;
                                        if (auxNum > 0) {
                                            auxList = new PresetInfo[auxNum];
                                            byte auxIdx = 0;

                                            for (i = 0; i < auxNum; i++) {
                                                auxIdx = dis.readByte();
                                                dis.read(temp, 0, 24);
                                                auxList[i] = new PresetInfo(auxIdx, new String(temp, 0, Utility.getStrLength(temp, 24)));
                                            }
                                        }
                                        break;

                                    case PTZ_INFO_GROUP_LIST:
                                        if (size > 0) {
                                            byte groupNum = dis.readByte();
                                            groupList = null;

                                            if (groupNum > 0) {
                                                groupList = new GroupInfo[groupNum];
                                                // The enabled group index comes once, before the
                                                // list entries.
                                                groupEnableIdx = dis.readByte();
                                                byte groupIdx = 0;

                                                for (i = 0; i < groupNum; i++) {
                                                    groupIdx = dis.readByte();
                                                    dis.read(temp, 0, 24);
                                                    groupList[i] = new GroupInfo(groupIdx, new String(temp, 0, Utility.getStrLength(temp, 24)));
                                                }
                                            }
                                        }
                                        break;

                                    case PTZ_INFO_GROUP:
                                        // Reads at most the 2048-byte scratch buffer and skips the
                                        // rest, so the next entry still starts at the right place.
                                        int groupNameLen = Math.min(size, temp.length);
                                        dis.read(temp, 0, groupNameLen);
                                        if (size > groupNameLen) {
                                            dis.skipBytes(size - groupNameLen);
                                        }
                                        enabled_group_name = new String(temp, 0, Utility.getStrLength(temp, groupNameLen));
                                        break;

                                    case PTZ_INFO_ACTION:
                                        dis.readByte();        // action
                                        break;

                                    case PTZ_INFO_MODEL:
                                        // The model name is 16 bytes; a 20-byte entry carries an
                                        // extra int after it, which is discarded.
                                        dis.read(temp, 0, 16);
                                        String strModel = new String(temp, 0, Utility.getStrLength(temp, 16));
                                        if (size == 20) {
                                            dis.readInt();
                                        }
                                        modelName = strModel;
                                        // The comparison ignores case; a match turns on specialPTZ
                                        // and asks for the current position at once.
                                        if (modelName.compareToIgnoreCase("INOS-V600") == 0
                                                || modelName.compareToIgnoreCase("INOS-V900") == 0) {
                                            Log.d(TAG, ">>>>>>>>>>> PTZ INFO_MODEL[" + modelName + "]");
                                            specialPTZ = true;
                                            requestGetPos();
                                        } else {
                                            specialPTZ = false;
                                        }

                                        break;

                                    default:
                                        // Unknown entry types are skipped by their size, so later
                                        // entries can still be parsed.
                                        dis.skipBytes(size);
                                        break;
                                }
                            }
                            // Reaching here completes the PTZ login: the category is set and the
                            // service is told the login worked.
                            webeyeParm.category = 5;
                            webeyeParm.webeyeService.loginOK(webeyeParm);
                            // Only P2P starts the position timer here; the direct path does not
                            // call it in this code.
                            if (connectType != 0) {
                                layerService.keepAliveTimer();
                            }
                        } else {
                            // An info reply with no body is treated as a disconnect.
                            webeyeParm.webeyeService.ptzDisconnect(0);
                        }
                        break;
                    } catch (Exception e) {
                        Log.d(TAG, ">>>>>>>>>>> PTZ INFO Exception " + e.toString());
                        e.printStackTrace();
                        layerService.loginFailHandle(-1);
                        break;
                    }
                    // on an exception, the login is reported as failed

                case 6: // WESP10_PTZACTION
                    // The result is built from body bytes 5 to 8, most significant first: bytes 0,
                    // 5, 0, 7 give ((5 << 8) << 8) + 7 = 327687, the value logged as
                    // ERR_PTZACT_FAIL.
                    int errorCode = 0;
                    for (int i = 5; i <= 8; i++) {
                        errorCode = (errorCode << 8) + (int) receivedBytes[i];
                    }
                    // Each outcome goes to the monitor's Handler with the channel number as arg2;
                    // what 0 means no error, 57 carries -1, -2 or -3 for the three logged errors,
                    // and 56 covers any other code.
                    if (errorCode == 0) {
                        Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_PTZACTION ERR_NONE~!!");
                        ((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(0, 0, webeyeParm.channelNum).sendToTarget();
                    } else if (errorCode == 327687) {
                        Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_PTZACTION ERR_PTZACT_FAIL~!!");
                        ((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(57, -3, webeyeParm.channelNum).sendToTarget();
                    } else if (errorCode == 327686) {
                        Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_PTZACTION ERR_INVALID_PRESET~!!");
                        ((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(57, -2, webeyeParm.channelNum).sendToTarget();
                    } else if (errorCode == 327683) {
                        Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_PTZACTION ERR_NO_BUSH_NOW~!!");
                        ((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(57, -1, webeyeParm.channelNum).sendToTarget();
                    } else {
                        Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_PTZACTION OK~!!" + errorCode);
                        ((MonitorInterface) webeyeParm.webeyeService).getHandler().obtainMessage(56, 0, webeyeParm.channelNum).sendToTarget();
                    }
                    break;

                case 8: // WESP10_GET_PTZPOS
                    if (posInfo == null) {
                        posInfo = new PTZPosInfo();
                    }
                    posInfo.Pan = dis.readInt();
                    // The four shorts after Pan are read only to reach the optional Reserved
                    // field; Tilt and Zoom are left unchanged.
                    dis.readShort();
                    dis.readShort();
                    dis.readShort();
                    dis.readShort();

                    // A 16-byte body is a 4-byte int, four 2-byte shorts and a 4-byte int.
                    if (header.bodySize == 16) {
                        posInfo.Reserved = dis.readInt();
                    }

                    Log.d(TAG, ">>>>>>>>>>> PTZ WESP10_GET_PTZPOS  " + posInfo.Pan);
                    break;

                case 9:
                    break;

                default:
                    // Unknown commands are only printed; their body has already been read in full,
                    // so the stream stays aligned.
                    System.out.println("Unknown Message." + header.commandId + " " + header.bodySize);
                    break;
            }
        } catch (IOException io) {
            io.printStackTrace();
            Log.e(TAG, io.toString());
        } finally {
            // Closes the local streams over the body copy, not the transport stream.
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when the transport is not connected; otherwise it posts the request and returns 0
     * without waiting for it to be written.
     */
    public int takeControl() {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected) {
                Log.d(TAG, ">>>>>>>>>>> PTZ takeControl ch " + webeyeParm.channelNum + " bSocketConnected " + bSocketConnected);
                return -1;
            }
        }

        // Message code 4 is matched by the literal case 4 in callbackPTZ.
        Message message = handlerPTZCmd.obtainMessage(4);   // WESP10_TAKECONTROL
        handlerPTZCmd.sendMessage(message);

        return 0;
    }

    /**
     * The one-byte body is the channel number cut to a byte, matching the header's body size of 1.
     */
    private void _takeControl() {
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 4, 1, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        Log.d(TAG, ">>>>>>>>>>> PTZ _takeControl ch " + webeyeParm.channelNum);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);  //헤더 순서대로 write
            outputStream.writeByte((byte) webeyeParm.channelNum);  // 채널넘버
            setOutputStream();

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same guard as the other requests; posts message code 5, which callbackPTZ sends as an info
     * request.
     */
    private int requestPtzInfo() {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }
        Message message = handlerPTZCmd.obtainMessage(PTZ_INFO_ACTION);
        handlerPTZCmd.sendMessage(message);
        return 0;
    }

    /**
     * Header command 5 with a one-byte body.
     */
    private void _requestPtzInfo() {
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 5, 1, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        Log.d(TAG, ">>>>>>>>>>> PTZ _requestPtzInfo ch " + webeyeParm.channelNum);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);  //헤더 순서대로 write
            // The body byte is -1 (0xFF).
            outputStream.writeByte(-1);
            setOutputStream();

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Unlike the sibling requests, this posts without checking the connection; the keep-alive
     * timer and the model check call it.
     */
    public void requestGetPos() {
        Message message = handlerPTZCmd.obtainMessage(PTZ_INFO_GET_POS);
        handlerPTZCmd.sendMessage(message);
    }

    /**
     * Header command 8 with no body; the reply is parsed by case 8 in processingReceiveMessage.
     */
    private void _requestGetPos() {
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 8, 0, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        Log.d(TAG, ">>>>>>>>>>> PTZ _requestGetPos ch " + webeyeParm.channelNum);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            setOutputStream();
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * The synchronized keyword covers only the guard and the post; the write itself happens later
     * on the handler thread.
     */
    public synchronized int requestSetPos(int upper, int lower) {

        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }

        // The two position values travel as arg1 and arg2 of the message.
        Message message = handlerPTZCmd.obtainMessage(PTZ_INFO_SET_POS, upper, lower);
        handlerPTZCmd.sendMessage(message);

        return 0;
    }

    private void _requestSetPos(int upper, int lower) {
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 9, 12, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        Log.d(TAG, ">>>>>>>>>>> PTZ _requestSetPos ch " + webeyeParm.channelNum);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            // Body is three ints (0, upper, lower), 12 bytes, matching the header.
            outputStream.writeInt(0);
            outputStream.writeInt(upper);
            outputStream.writeInt(lower);
            setOutputStream();

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * The preset id travels as arg1 and the goto-or-save flag as arg2; the byte survives the round
     * trip through int because callbackPTZ casts it back to byte.
     */
    public synchronized int gotosavePreset(byte id, int is_goto) {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }

        Message message = handlerPTZCmd.obtainMessage(PTZ_GOTOSAVE_PRESET, id, is_goto);
        handlerPTZCmd.sendMessage(message);

        return 0;
    }

    /**
     * Sends an action command with a 5-byte body: kind byte, a short 2 giving the parameter
     * length, the flag byte and the id byte.
     */
    private void _gotosavePreset(byte id, int is_goto) {
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 6, 5, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        Log.d(TAG, ">>>>>>>>>>> PTZ _gotosavePreset ch " + webeyeParm.channelNum);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            // Header command 6; the reply is handled by case 6 in processingReceiveMessage.
            outputStream.writeByte(PTZ_ACTION_PRESET);	// preset, aux
            outputStream.writeShort(2);
            outputStream.writeByte((byte) is_goto);
            outputStream.writeByte(id);
            setOutputStream();
            outputStream.flush();

            Log.d(TAG, "preset id " + id + " flag " + is_goto);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same routing as gotosavePreset, but with message code PTZ_ONOFF_AUX.
     */
    public synchronized int auxonoffPreset(byte id, int is_goto) {

        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }

        Message message = handlerPTZCmd.obtainMessage(PTZ_ONOFF_AUX, id, is_goto);
        handlerPTZCmd.sendMessage(message);
        return 0;
    }

    private void _auxonoffPreset(byte id, int is_goto) {
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 6, 5, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        Log.d(TAG, ">>>>>>>>>>> PTZ _auxonoffPreset ch " + webeyeParm.channelNum);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            // Same layout as the preset command, with PTZ_ACTION_AUX as the kind.
            outputStream.writeByte(PTZ_ACTION_AUX);	// preset, aux
            outputStream.writeShort(2);
            outputStream.writeByte((byte) is_goto);
            outputStream.writeByte(id);
            setOutputStream();
            outputStream.flush();

            Log.d(TAG, "aux id " + id + " flag " + is_goto);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns 0 without sending anything when specialPTZ is set, and -1 when not connected.
     */
    public int doAction_stop(int actionKind, int operation, int speed, int timeTick) {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }

        if (specialPTZ)
            return 0;

        // The arguments travel to the handler thread inside an ActionInfo object.
        ActionInfo ai = new ActionInfo();
        ai.actionType = actionKind;
        ai.opType = operation;
        ai.val1 = speed;
        ai.val2 = timeTick;

        Message message = handlerPTZCmd.obtainMessage(PTZ_ACTION_STOP, ai);
        handlerPTZCmd.sendMessage(message);
        return 0;
    }

    /**
     * Pan-tilt stops carry three parameter bytes; other kinds carry two, and the speed is not
     * sent.
     */
    private void _doAction_stop(int actionKind, int operation, int speed, int timeTick) {
        if (connectType != 0) {
            layerP2P.bStatusPTZ = true;
        }
        byte buffer[] = new byte[16];
        Log.d(TAG, ">>>>>>>>>>> PTZ _doAction_stop ch " + webeyeParm.channelNum);

        // Header
        if (actionKind == PTZ_ACTION_PT) {
            // 6 is 1 kind byte, 2 length bytes and 3 parameters; the else branch sends 5 for two
            // parameters.
            LayerWespEnum.writeHeader(buffer, 0, 6, 6, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        } else {
            LayerWespEnum.writeHeader(buffer, 0, 6, 5, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);
        }

        try {
            // With no stream, the session is reported as disconnected instead of writing.
            if (outputStream == null) {
                webeyeParm.webeyeService.ptzDisconnect(0);
                return;
            }
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            outputStream.writeByte((byte) actionKind);
            // The short after the kind is the number of parameter bytes that follow.
            if (actionKind == PTZ_ACTION_PT) {
                outputStream.writeShort(3);
                outputStream.writeByte((byte) operation);
                outputStream.writeByte((byte) speed);
                outputStream.writeByte((byte) timeTick);
            } else {
                outputStream.writeShort(2);
                outputStream.writeByte((byte) operation);
                outputStream.writeByte((byte) timeTick);
            }
            setOutputStream();

            outputStream.flush();
            if (connectType != 0) {
                layerP2P.bStatusPTZ = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Posts a three-parameter action; for special models, continue operations are dropped with
     * result 0.
     */
    public int doAction(int actionKind, int operation, int Val1, int Val2) {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }

        if (specialPTZ && operation == LayerPtzParser.PTZ_OPERATION_CONTINUE)
            return 0;

        ActionInfo ai = new ActionInfo();
        ai.actionType = actionKind;
        ai.opType = operation;
        ai.val1 = Val1;
        ai.val2 = Val2;

        Message message = handlerPTZCmd.obtainMessage(PTZ_DO_ACTION1, ai);
        handlerPTZCmd.sendMessage(message);
        return 0;
    }

    /**
     * Header body size 6: kind, a 2-byte length of 3, then operation, Val1 and Val2, each cut to
     * one byte.
     */
    private void _doAction(int actionKind, int operation, int Val1, int Val2) {
        Log.d(TAG, ">>>>>>>>>>> PTZ _doAction ch " + webeyeParm.channelNum);
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 6, 6, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);

        try {
            // With no stream, the session is reported as disconnected, as in _doAction_stop.
            if (outputStream == null) {
                webeyeParm.webeyeService.ptzDisconnect(0);
                return;
            }

            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            outputStream.writeByte((byte) actionKind);
            outputStream.writeShort(3);
            outputStream.writeByte((byte) operation);
            outputStream.writeByte((byte) Val1);
            outputStream.writeByte((byte) Val2);

            setOutputStream();

            outputStream.flush();
            if (connectType != 0) {
                layerP2P.bStatusPTZ = true;
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Two-parameter form; it posts PTZ_DO_ACTION2 and leaves val2 unused.
     */
    public int doAction(int actionKind, int operation, int Val1) {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return -1;
        } else {
            if (webeyeParm == null || !bSocketConnected)
                return -1;
        }

        if (specialPTZ && operation == LayerPtzParser.PTZ_OPERATION_CONTINUE)
            return 0;

        ActionInfo ai = new ActionInfo();
        ai.actionType = actionKind;
        ai.opType = operation;
        ai.val1 = Val1;

        Message message = handlerPTZCmd.obtainMessage(PTZ_DO_ACTION2, ai);
        handlerPTZCmd.sendMessage(message);
        return 0;
    }

    /**
     * Body of 5 bytes: kind, a length of 2, operation and Val1.
     */
    private void _doAction(int actionKind, int operation, int Val1) {
        Log.d(TAG, ">>>>>>>>>>> PTZ _doAction ch " + webeyeParm.channelNum);
        byte buffer[] = new byte[16];

        // Header
        LayerWespEnum.writeHeader(buffer, 0, 6, 5, 5, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);

        try {
            if (connectType != 0)
                baos.reset();
            outputStream.write(buffer, 0, 16);

            outputStream.writeByte((byte) actionKind);
            outputStream.writeShort(2);
            outputStream.writeByte((byte) operation);
            outputStream.writeByte((byte) Val1);

            setOutputStream();
            outputStream.flush();
            if (connectType != 0) {
                layerP2P.bStatusPTZ = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Runs on htPTZ and maps each message code to its sender; codes not listed here are ignored.
     */
    Handler.Callback callbackPTZ = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Despite the local names, for the preset and aux codes arg1 holds the id and arg2 the
            // flag.
            int channel = message.arg1;
            int message_size = message.arg2;
            // obj is null for every code other than the three action codes, which are the only
            // ones that read ai.
            ActionInfo ai = (ActionInfo) message.obj;

            switch (message.what) {
                case 4: // WESP10_TAKECONTROL
                    _takeControl();
                    break;
                case PTZ_INFO_SET_POS:
                    _requestSetPos(message.arg1, message.arg2);
                    break;

                case PTZ_INFO_GET_POS:
                    _requestGetPos();
                    break;

                case PTZ_INFO_ACTION:
                    _requestPtzInfo();
                    break;

                case PTZ_ONOFF_AUX:
                    _auxonoffPreset(((byte) channel), message_size);
                    break;

                case PTZ_GOTOSAVE_PRESET:
                    _gotosavePreset(((byte) channel), message_size);
                    break;

                case PTZ_ACTION_STOP:	//stop
                    _doAction_stop(ai.actionType, ai.opType, ai.val1, ai.val2);
                    break;

                case PTZ_DO_ACTION1:
                    _doAction(ai.actionType, ai.opType, ai.val1, ai.val2);
                    break;

                case PTZ_DO_ACTION2:
                    _doAction(ai.actionType, ai.opType, ai.val1);
                    break;
            }
            // Returning false lets the Handler run its own handleMessage after this callback.
            return false;
        }
    };

    /**
     * Handles both login replies: a challenge, which triggers sendAuthCode, and the final result,
     * whose fields set the server timeout, the timezone and the feature flags.
     */
    protected int LoginResponse(LayerWespEnum.JWESP10Header header, DataInputStream di) {
        try {
            Log.e(TAG, ">>>>>>>>>>> PTZ LoginResponse " + di);
            if (di == null) { ///@ Invalid
                Log.e(TAG, ">>>>>>>>>>> PTZ [LoginResponse]DataInputStream Invalid");
                return -1;
            }
            if (header.errorCode != 0) {
                Log.e(TAG, ">>>>>>>>>>> PTZ [LoginResponse]resHeader.errorCode = " + header.errorCode);
                return -3;
            }

            // Any transmit type other than 1 is a challenge carrying a login type, a security
            // level and a nonce.
            if (header.transmitType != 1)  ///@ Result
            {
                di.readByte();    ///*  Login Type
                int securityLevel = di.readByte();      /*보안레벨- 0:None, 1:MD5, 2:SHA-256*/
                int nLen = di.readInt();                ///* Nonce Length
                // Accepts 1 to 48 nonce bytes; other lengths return -4 and no auth code is sent.
                if (nLen > 48 || nLen <= 0) {
                    Log.e(TAG, ">>>>>>>>>>> PTZ [LoginResponse]nonceLength Error = " + nLen);
                    return -4;
                }

                byte nonce[] = new byte[nLen];
                di.read(nonce, 0, nLen);
                sendAuthCode(new String(nonce), securityLevel);
                // -2 tells the caller that the login is still in progress.
                return -2;
            }

            //*                 id
            di.readByte();
            //* Flag0
            di.readByte();
            //* tflag
            di.readShort();
            //* timeout
            if (connectType == 0) {
                // The static timeout set here is the value keepAliveTimer later turns into the
                // send interval.
                LayerDDNS.timeout = di.readInt();
            } else {
                LayerP2P.timeout = di.readInt();
            }
            di.readByte();

            //* 타임존(분)
            timezone = di.readShort();
            Log.d(TAG, ">>>>>>>>>>> PTZ timezone(min) : " + timezone);

            // Bodies of 11 bytes or fewer end after the timezone; longer ones add the DST flag and
            // the feature mask.
            if (header.bodySize > 11) {
                di.readShort();
                DSTEnable = di.readByte();
                // The int is widened with its sign, so bit 31 of the mask still tests as 1 after
                // the shift below.
                AddedFunction = (long) (0xffffffff & di.readInt());
                String strFuntion = String.format("0x%02X", AddedFunction);

                if (((AddedFunction >> 6) & 1) == 1) {
                    isResolutionMap = 1;
                }

                if (((AddedFunction >> 1) & 1) == 1) {
                    isPlaybackSecondStream = 1;
                }

                // The else branch clears the flag, so a later login can turn PTZ support off
                // again.
                if (((AddedFunction >> 14) & 1) == 0) {// 비트가 0인 경우에만 PTZ 지원
                    isPTZSupported = 1;
                } else {
                    isPTZSupported = 0;
                }

                if (((AddedFunction >> 28) & 1) == 1) {
                    Log.d(TAG, "Service Channel Supported");
                    isServiceChannel = 1;
                }

                if (((AddedFunction >> 30) & 1) == 1) {
                    isMultiFullframe = 1;
                }

                if (((AddedFunction >> 31) & 1) == 1) {
                    // 원격 DVR 지원
                    Log.d(TAG, "Remote DVR Supported");
                    isRemoteDVR = 1;
                }

                // Up to 18 bytes are parsed above; for a 41-byte body the rest is 41 - 18 = 23
                // bytes, of which 19 are skipped and the last 4 are AddedFunction2.
                if (header.bodySize > 18) {
                    int remainsize = header.bodySize - 18;
                    if (header.bodySize == 41) {
                        remainsize = remainsize - 4;
                    }

                    // Skips the extra bytes without parsing them.
                    di.read(new byte[remainsize], 0, remainsize);
                    if (header.bodySize == 41) {
                        AddedFunction2 = (long) (0xffffffff & di.readInt());
                    }

                    // For bodies other than 41 bytes, the flag is taken from whatever
                    // AddedFunction2 held before.
                    if ((AddedFunction2 & 1) == 1) {
                        isSupportSecondStreamPlayMethod2 = 1;
                    } else {
                        isSupportSecondStreamPlayMethod2 = 0;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return 0;
    }

    /**
     * Answers the login challenge with the username and a digest built from the nonce and the
     * password; it returns silently when the transport is down or the credentials are null.
     */
    private void sendAuthCode(String nonce, int security_level) {
        if (connectType == 0) {
            if (webeyeParm == null || !layerDDNS.isConnected)
                return;
        } else {
            if (webeyeParm == null)
                return;
        }

        if (webeyeParm.password == null || webeyeParm.username == null) {
            return;
        }

        try {
            byte buffer[] = new byte[16];
            // With a security level other than 1 or 2, this stays empty and an empty Base64 string
            // is sent as the auth code.
            byte[] send_code = new byte[0];

            StringBuffer strbuf = new StringBuffer();
            // Level 1: Base64 of MD5(password), joined as "nonce:encoded", then hashed with MD5
            // again.
            if (security_level == 1) {
                byte[] digestPwd = new MD5().toDigest(webeyeParm.password.getBytes());
                String encodePwd = new String(Base64.encodeBase64(digestPwd));
                strbuf.append(nonce).append(":").append(encodePwd);
                send_code = new MD5().toDigest(strbuf.toString().getBytes());
            } else if (security_level == 2) {
                // Level 2 follows the same steps with SHA-256; digest() resets the MessageDigest,
                // so the second update starts a new hash.
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(webeyeParm.password.getBytes());
                byte[] digestPwd = sha256.digest();
                String encodePwd = new String(Base64.encodeBase64(digestPwd));
                strbuf.append(nonce).append(":").append(encodePwd);
                sha256.update(strbuf.toString().getBytes());
                send_code = sha256.digest();
            }
            // The digest is sent as Base64 text; getBytes here and above uses the platform default
            // charset.
            String authcode = new String(Base64.encodeBase64(send_code));

            //Header
            byte[] user_id = webeyeParm.username.getBytes();
            byte[] auth_code = authcode.getBytes();
            // The body size argument is two 4-byte length fields plus the user and auth-code
            // bytes, matching the writes below.
            LayerWespEnum.writeHeader(buffer, 3, 1, 8 + user_id.length + auth_code.length, 4, webeyeParm.channelNum, webeyeParm.ptz_connectionNumber);

            try {
                if (outputStream == null) {
                    return;
                }
                if (connectType != 0)
                    baos.reset();
                outputStream.write(buffer, 0, 16);
                // Each field is an int length followed by its raw bytes.
                outputStream.writeInt(user_id.length);
                outputStream.write(user_id, 0, user_id.length);
                outputStream.writeInt(auth_code.length);
                outputStream.write(auth_code, 0, auth_code.length);
                setOutputStream();

                outputStream.flush();
            } catch (IOException ie) {
                return;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
