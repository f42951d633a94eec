package com.norvevia.app.core;

import android.util.Log;

import com.obvito.WebEye.MyBase64;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class C2CHandle
{
    private final static String TAG = "WebEye_C2CHandle";

    private static C2CHandle handler = null;

    private Callback            callback;

    public boolean[] connectionList = new boolean[16];
    public int[] connectionType = new int[16];
    public int total_connection = 0;

    public static int cmdNumber = 0;

    public static String c2cLoginAcc = null;
    public static String c2cLoginPwd = null;

    static
    {
        // The native library loads when the class is first used, and every native method below
        // depends on it.
        System.loadLibrary("ntil");
    }

    private C2CHandle()
    {
        for(int i = 0; i < 16; i++)
        {
            connectionList[i] = false;
            connectionType[i] = -1;
        }
        total_connection = 0;
        // The first getInstance() runs this constructor, which blanks the login strings, so a
        // setLogin() call made before that point is lost.
        c2cLoginAcc = "";
        c2cLoginPwd = "";
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public static C2CHandle getInstance()
    {
        if (handler == null)
        {
            handler = new C2CHandle();
            // The command counter starts at 0 only when the instance is first created, so command
            // IDs stay unique across later fetches of the instance.
            cmdNumber = 0;
        }
        return handler;
    }

    public static void setLogin(String account, String password)
    {
        c2cLoginAcc = account;
        c2cLoginPwd = password;
    }
    /**
     * 【函数说明】调用 CPlatformCallOut
     *
     * @param monitorID  監控ID
     * @param account    帳號
     * @param password   密碼
     * @param netType    NetOK类型
     * @return 通道
     */
    public int myCPlatformCallOut(String monitorID, String account, String password, int netType){
        // When all 16 slots are taken, this returns -1 without calling into native code.
        if(total_connection >= 16)
            return -1;
        int ret = CPlatformCallOut(monitorID, account, password);
        if(ret >= 0){
            // The native line ID indexes the 16-slot arrays directly, so it must be in the range
            // 0..15.
            connectionList[ret] = true;
            connectionType[ret] = netType;
            total_connection++;
        }
        return ret;
    }
    public void closeAllConnection(){
        for(int i = 0; i < 16; i++){
        myCPlatformCallStop(i);
        }
    }

    /**
     * 【函数说明】调用 CPlatformCallStop
     *
     * @param line       platform gives a number for each call out
     * @return 通道
     */
    public int myCPlatformCallStop(int line){
        // Lines that are not marked open return -1 without a native call. This is why
        // closeAllConnection can safely walk all 16 slots.
        if(!connectionList[line])
            return -1;
        int ret = CPlatformCallStop(line);
        // The slot is freed and the count lowered only when the native stop succeeds. A failed
        // stop leaves the line marked open.
        if(ret >= 0){
            total_connection--;
            connectionList[line] = false;
            connectionType[line] = -1;
        }
        return ret;
    }

    /**
     * 【函数说明】调用 CPlatformSendCommandRtp
     *
     * @param line       platform gives a number for each call out
     * @param strCmdType cmd type (ex. SETSENSORCONFIG2)
     * @param svData     cmd string message
     * @param bResend    if 傳送失敗是否重傳
     * @return 成功通道
     */
    public int myCPlatformSendCommandRtp(int line, String strCmdType, String svData, boolean bResend){

        int temp = 0;
        byte[] cmdID = new byte[4];
        // cmdNumber is packed big-endian into four bytes and printed as eight hex digits. For
        // example, 258 gives bytes 00 00 01 02 and the suffix "00000102".
        cmdID[0] = (byte) (0xff & (cmdNumber >> 24));
        cmdID[1] = (byte) (0xff & (cmdNumber >> 16));
        cmdID[2] = (byte) (0xff & (cmdNumber >> 8));
        cmdID[3] = (byte) (0xff & (cmdNumber >> 0));
        String cmdIDHex = new String(String.format("%02x%02x%02x%02x",cmdID[0],cmdID[1],cmdID[2],cmdID[3]));
        // The command type is URL-safe Base64 encoded, then the eight-character ID is appended
        // directly with no separator.
        String cmd2 = MyBase64.encode_url(strCmdType) + cmdIDHex;
        Log.e(TAG, "line = " + line + " cmd2 = " + cmd2 + " cmdMsg = " + svData + " resend = " + bResend);
        cmdNumber++;

        temp = CPlatformSendCommand(line, cmd2, svData, bResend);
        return temp;
    }
    // native interface
    /**
     * 【函数说明】调用 native C Platform initial，开始连线 M-Server
     *
     * @param uid       指定 online Dongle 之 UID
     * @param svName    分配 M-Server (中控) 之 IP
     * @param authName  取得权限之帐号
     * @return 执行结果 ( 0 为正常 )
     */
    public native int CPlatformInitial(String uid, String svName, String authName);

    public native String CPlatformGetRegistrationId(String uid);

    public native String CPlatformGetRegistrationPassword();

    public native int CPlatformStartRegisterProcess(String uid, String svName, String authName);
    /**
     * 【函数说明】调用 native 结束 C Platform，取消与中控连线
     *
     * @return 执行结果 ( 0 为正常 )
     */
    public native int CPlatformRelease();

    /**
     * 【函数说明】调用 native 呼叫另一 p2p Dongle 装置
     *
     * @param monitorID       p2p Device 端之 UID
     * @param authAcc         通话帐号, 此帐号会透过中控和要连线得DVR作验证
     * @param authPasswd      通话密码,此密码也会透过中控和要连线得DVR作验证
     * @return 执行结果, 若成功创建platform将会产生的line_id, 若负值则错误
     */
    public native int CPlatformCallOut(String monitorID, String authAcc, String authPasswd);

    /**
     * 【函数说明】调用 native 取消呼叫 Dongle 装置
     *
     * @param line       platform gives a number for each call out
     * @return 执行结果, 若成功会结束此line连线, 若负值则失败
     */
    public native int CPlatformCallStop(int line);

    public native int CPlatformSendCommand(int line, String strCmdType, String svData, boolean bResend);

    public int JRecvProtocolByteCommand(int line, int call_id, int cmd_type, byte[] ch, int len)
    {
        return 0;
    }

    public int JRecvProtocolStringCommand(int line, int call_id, String cmd_type, String cmd_msg)
    {
        return 0;
    }

    public int JRecvProtocolCommandError(int line, int call_id)
    {
        return 0;
    }

    public int JRecvRtpByteCommand(int line, int call_id, int cmd_type, byte[] ch, int len)
    {
        return 0;
    }
    // 這個函式是主要處理function，當有收到string類型的訊息會來這裡處理，再來callback
    //cmd_msg 內容會是 C2C_P2P_MODE
    //cmd_msg 內容會是 C2C_RELAY_MODE
    //cmd_msg 內容會是 要被decode的content
    public static String callback_string_temp = "";
    public static byte[][] callback_string = new byte[16][];
    public int JRecvRtpStringCommand(int line, int call_id, String cmd_type, String cmd_msg)
    {
        // cmd_type must be at least five characters long, or the substring calls below throw. A
        // "wesp," prefix marks a partial chunk, and "wesp." marks the final one.
        if(cmd_msg.equals("C2C_P2P_MODE") || cmd_msg.equals("C2C_RELAY_MODE"))
        {
            int netType = connectionType[line];
        }

        else if(cmd_type.substring(0,5).equals("wesp."))
        {
            // The final chunk is appended before decoding, so the whole buffered string is decoded
            // as a single Base64 payload.
            callback_string_temp += cmd_msg;

            //把 64進位轉回 byte[]
            callback_string[line] = MyBase64.decode_url(callback_string_temp).clone();
            // The chunk buffer is one static string shared by every line, so it expects one
            // message's chunks at a time. Clearing it here starts the next message fresh.
            callback_string_temp = "";

            try
            {

                // Any earlier streams for this line are closed and replaced, so each message is
                // read through a new stream over its own decoded bytes.
                if(baiStream[line] != null)
                {
                    baiStream[line].close();
                    baiStream[line] = null;
                }
                baiStream[line] = new ByteArrayInputStream(
                        callback_string[line]);
                if(inStream[line] != null)
                {
                    inStream[line].close();
                    inStream[line] = null;
                }
                inStream[line] = new DataInputStream(
                        baiStream[line]);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            message_handle(line);

        }
        else if(cmd_type.substring(0,5).equals("wesp,"))
        {

            //string 有切割 要做緩衝
            callback_string_temp += cmd_msg;
        }
        else
        {
            Log.e(TAG, "Wrong data has been received");
        }
        return 0;
    }
    public void message_handle(int line)
    {
        int rtp_method = 0;
        rtp_method = connectionType[line];
    }
    public int JPushAudio(short[] ch, int len, int ReliableIndex, int agc, int fDro)
    {
        return 0;
    }

    public int JPushFFMPEGAudio(byte[] ch, int len, int codec_id,
                                int channel_id, int record)
    {
        return 0;
    }

    public int JPushFFMPEGVideo(byte[] ch, int len, int ReliableIndex,
                                int fDroppedFrame, int data_type, int iFrameNo, int line_id)
    {
        return 0;
    }

    public int JPushMessage(int ch, int len)
    {
        return 0;
    }

    public int JPushVideo(byte[] ch, int len, int ReliableIndex, int fDroppedFrame,
                          int scale)
    {
        return 0;
    }
    public static DataInputStream[] inStream = new DataInputStream[16];
    public static DataOutputStream[] outStream = new DataOutputStream[16];
    public static ByteArrayInputStream[] baiStream = new ByteArrayInputStream[16];
    // end native interface

    public interface Callback
    {
        void C2CMessage(int line_id, int ch, int len);

        void C2CVideoFrame(int line_id, int ReliableIndex, int fDroppedFrame);

        void C2CAudioFrame(int line_id, int ReliableIndex, int fDroppedFrame);

    }

    public void C2CMessage(int call_id, int ch, int len)
    {
        // With no callback set, the event is dropped silently.
        if (null == callback) {
            return;
        }
        callback.C2CMessage(call_id, ch, len);
    }

    /**
     * Arguments are passed on by position, so ch arrives as ReliableIndex and codec_id arrives as
     * fDroppedFrame in the Callback.
     */
    public void C2CVideoFrame(int line_id, int ch, int codec_id)
    {
        if (null == callback) {
            return;
        }
        callback.C2CVideoFrame(line_id, ch, codec_id);
    }

    public void C2CAudioFrame(int line_id, int ch, int codec_id)
    {
        if (null == callback) {
            return;
        }
        callback.C2CAudioFrame(line_id, ch, codec_id);
    }

}
