package com.obvito.WebEye;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GetUnitListNetCtrl extends BaseNetCtrl {
    private static final String TAG = "WebEye_GetUnitList";
    private ArrayList<unitData> sitelist;
    private ArrayList<String> serial_list;
    private String index = "";

    static final int    WESP10_GETLIST  = 0x1001;
    static final short  WESP10_SITEINFO = 0x1002;

    HandlerThread htUnitList;
    Handler handlerUnitListCmd;
    private Object syncHandler;

    GetUnitListNetCtrl( unitData unit_data, JWebEyeInterface jWebEye_Service)
    {
        if(unit_data.win_dvr == 1)
        {
            webeyeParm = new JWebEyeParm();
            if(!unit_data.str_last_ok_ip_use)
                webeyeParm.address = unit_data.str_ip;
            else
                webeyeParm.address = unit_data.str_last_ok_ip;

            Log.d(TAG,  "str_last_ok_ip_use " + unit_data.str_last_ok_ip_use + " address " + webeyeParm.address);

            webeyeParm.port = unit_data.num_port;

            webeyeParm.username = unit_data.str_id;
            webeyeParm.password = unit_data.str_pw;

            webeyeParm.webeyeService = jWebEye_Service;

            index = unit_data.dbId;
        }

        htUnitList = new HandlerThread( "HandlerThreadUnitList");
        htUnitList.start();
        syncHandler = new Object();
        handlerUnitListCmd = new Handler(htUnitList.getLooper(), callbackUnitList);
    }

    public int GetUnitList()
    {
        if(webeyeParm != null)
            if(!isConnected)
            {
                return Login();
            }
        return -1;
    }
    @Override
    public void run() {
        if(RequestLogin("") != 0)
        {
            webeyeParm.webeyeService.loginFail(webeyeParm, -1);
            onDisconnect();
            Log.e(TAG, "Login Fail~!!");
            htUnitList.quitSafely();
            return;
        }

        JWESP10Header resHeader = new JWESP10Header();
        byte[] bodyBuffer = new byte[3300];
        int res;

        while (true) {

            if (readHeader(resHeader) == false) {
                Log.w(TAG, "Network Error");
                break;
            }

            if (resHeader.bodySize > 3300) {
                try {
                    bodyBuffer = readBody(inStream, resHeader.bodySize);
                } catch (IOException e) {
                    break;
                }
            } else if (resHeader.bodySize > 0) {
                try {
                    inStream.readFully(bodyBuffer, 0,
                            resHeader.bodySize);
                } catch (IOException e) {
                    break;
                }
            }

            res = processMessage(resHeader, bodyBuffer);

            if (res == -1)
                break;

        } // end of Loop
        htUnitList.quitSafely();
    }

    private static byte[] readBody(InputStream in, int size) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 65536));
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private int processMessage(JWESP10Header resHeader, byte[] bodyBuffer)
    {
        DataInputStream di = null;
        if (resHeader.bodySize > 0 && resHeader.errorCode == 0) {
            ByteArrayInputStream bi = new ByteArrayInputStream(bodyBuffer,
                    0, resHeader.bodySize);
            di = new DataInputStream(bi);
        }

        switch (resHeader.errorCode) {
            case 0x00000000: // 성공
                break;
            case 0x02:
                ((DiscoveryInterface)webeyeParm.webeyeService).loginFail(webeyeParm, Integer.parseInt(index));
                break;
            case 0x08000000: // Invalid command
                Log.e(TAG, "Error code ERR_INVALID_CMD : "
                        + resHeader.errorCode + "(" + index + ")");
                return -3;
            default:
                Log.e(TAG, "Error code : " + resHeader.errorCode + "(" + index + ")");
                return -2;
        }

        int res = 0;

        switch (resHeader.commandId) {
            case 1: // login response
                res = LoginResponse(resHeader, di);
                if(res == -1)
                {
                    webeyeParm.webeyeService.loginFail(webeyeParm, -1);
                    onDisconnect();
                    return - 1;
                }
                else if(res == 0)
                {
                    webeyeParm.webeyeService.loginOK(webeyeParm);
                    return RequestSiteList();
                }
                // other login results are handled as a site list response
            case WESP10_GETLIST:
                ResponseSiteList(di, resHeader.bodySize);
                break;
            case WESP10_SITEINFO:
                return ResponseSiteInfo(di, resHeader.bodySize);
            default:
                return - 1;
        }
        return 0;
    }

    public int RequestSiteList(){
        synchronized (syncHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handlerUnitListCmd.obtainMessage(WESP10_GETLIST);
                handlerUnitListCmd.sendMessage(msg);
            }
        }).start();

            try {
                syncHandler.wait();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }
    private void _RequestSiteList()
    {
        sitelist = new ArrayList<>();
        serial_list = new ArrayList<>();
        byte[] headerBuffer = new byte[12];
        writeHeader(headerBuffer, 0, WESP10_GETLIST, 0);


        try {
            // Send Request Header
            outStream.write(headerBuffer, 0, 12);
            outStream.flush();
            Log.d(TAG, "outStream write");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void ResponseSiteList(DataInputStream di, int size)
    {
        if(di == null)
        {
            Log.e(TAG, "DataInputStream is null");
        }
        else if(serial_list == null)
        {
            Log.e(TAG, "serial_list is null");
        }else{

            try {
                int count = di.readInt();
                Log.d(TAG, "PPP__ Unit count : " + count);
                for(int q=0;q<count;q++)
                {
                    byte[] strBuffer = new byte[24];
                    di.read(strBuffer, 0, strBuffer.length);
                    String temp_serial = new String(strBuffer).split("\u0000")[0];
                    serial_list.add(temp_serial);
                }
            }catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        ((DiscoveryInterface)webeyeParm.webeyeService).FindSubUnitSerialList(this);
    }
    public void RequestSiteInfo(){
        synchronized (syncHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handlerUnitListCmd.obtainMessage(WESP10_SITEINFO);
                handlerUnitListCmd.sendMessage(msg);
            }
        }).start();

            try {
                syncHandler.wait();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    private void _RequestSiteInfo()
    {
        if(sitelist != null && serial_list != null) {
            if(serial_list.size() > 0) {
                byte[] headerBuffer = new byte[12];

                writeHeader(headerBuffer, 0, WESP10_SITEINFO, 28);

                byte[] bodyBuffer = new byte[24];

                try {
                    // Send Request Header
                    outStream.write(headerBuffer, 0, 12);
                    String serial = serial_list.get(0);
                    System.arraycopy(serial.getBytes(), 0, bodyBuffer, 0, serial.length());
                    outStream.write(bodyBuffer);
                    outStream.writeByte(0);
                    outStream.writeByte(0);
                    outStream.writeByte(0);
                    outStream.writeByte(0);

                    outStream.flush();
                    Log.d(TAG, "outStream write");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else
            {
                Log.e(TAG, "Serial List is null~!!");
            }
        }
        else{
            Log.e(TAG, "Serial List is null~!!");
        }
    }
    private int ResponseSiteInfo(DataInputStream di, int size)
    {
        Log.d(TAG, "ResponseSiteInfo");
        byte[] bitmap      = new byte[24];
        byte[] bitmap_eng  = new byte[200];
        byte[] strBuffer = null;
        unitData sitedata = new unitData();

        sitedata.win_dvr = 2;
        boolean parsed = false;



        try {
            byte Ghost_Info = di.readByte();

            int serverOption = di.readShort();
            int serverOption_Low = serverOption & 0xffff;;

            if((serverOption_Low & 0x8000) != 0) // RemoteDVRmode
            {
                isRemoteDVR = 1;
                sitedata.remoteDVR = 1;
            }
            else
            {
                isRemoteDVR = 0;
                sitedata.remoteDVR = 0;
            }

            if((serverOption_Low & 0x0004) != 0) // ServiceChannel
            {
                isServiceChannel = 1;
                sitedata.serviceChannel = 1;
            }
            else
            {
                isServiceChannel = 0;
                sitedata.serviceChannel = 0;
            }
            if((serverOption_Low & 0x0008) != 0) // extra config byte present
            {
                byte cfg = (byte)di.read();
                String Binary = Utility.byteToBinaryString(cfg);
                String rdsPushAuth =Binary.substring(Binary.length() - 1);
                String rdsSubPushLive = Binary.substring(Binary.length() - 2, Binary.length() - 1);

                if(rdsPushAuth.equals("1"))
                    sitedata.bsubUnitConnectAuth = true;
                else
                    sitedata.bsubUnitConnectAuth = false;

                if(rdsSubPushLive.equals("1"))
                    sitedata.bUseRdsSubUnitPushLive = true;
                else
                    sitedata.bUseRdsSubUnitPushLive = false;

                sitedata.bUseRdsPushAuth = true;
            }
            else
            {
                sitedata.bUseRdsPushAuth = false;
                sitedata.bsubUnitConnectAuth = true;
                sitedata.bUseRdsSubUnitPushLive = false;
                di.read();
            }

            sitedata.magic = new short[]{di.readShort(), di.readShort(), di.readShort(), di.readShort()};


            //model
            strBuffer = bitmap;
            di.read(strBuffer, 0, strBuffer.length);
            String[] strArray = new String(strBuffer).split("\u0000");
            if(strArray != null)
                sitedata.str_model = strArray[0];
            else
                sitedata.str_model = "";
            /*alias*/
            strBuffer = bitmap;
            di.read(strBuffer, 0, strBuffer.length);
            String[] strArray2 = new String(strBuffer, "euc-kr").split("\u0000");
            //ALIAS
            if(strArray2 != null && strArray2.length > 0) {
                if (strArray2[0].length() > 0) {
                    Log.e(TAG, strArray2[0]);
                    sitedata.str_alias = strArray2[0];
                } else
                    sitedata.str_alias = "";
            }
            else
                sitedata.str_alias = "";

            //skipped field
            di.read(bitmap, 0, 16);
            //firmware version
            String fw_ver;
            di.read(bitmap, 0, 16);
            fw_ver = new String(bitmap, 0, 16);
            sitedata.fw_ver = fw_ver.trim();
            {
                Log.d(TAG, "SWSWSW1:::"+fw_ver.trim());
            }
            //serial
            strBuffer = bitmap;
            di.read(strBuffer);
            strArray = new String(strBuffer).split("\u0000");
            if(strArray != null)
                sitedata.str_serial = strArray[0];
            else
                sitedata.str_serial = "";
            //ip
            strBuffer = bitmap;
            di.read(strBuffer);
            strArray = new String(strBuffer).split("\u0000");
            if(strArray != null)
                sitedata.str_ip = strArray[0];
            else
                sitedata.str_ip = "";

            di.read(bitmap_eng, 0, 48);
            di.read(bitmap_eng, 0, 48);
            // copy up to 48 bytes, stopping at the first zero byte
            byte[] addrBuffer = new byte[100];
            int addrLen;
            for(addrLen = 0; addrLen < 48 && bitmap_eng[addrLen] != 0; addrLen++)
                addrBuffer[addrLen] = bitmap_eng[addrLen];
            addrBuffer[addrLen] = 0;
            String str_addr = new String(addrBuffer, 0, addrLen, "euc-kr");

            di.read(bitmap_eng, 0, 6);

            sitedata.num_port = di.readShort();

            di.read(bitmap_eng, 0, 12);
            sitedata.cnt_channel = di.readShort();

            short IOCount = di.readShort();
            if(IOCount == 0)
            {
                sitedata.ChannelEnable[0] = di.readInt();
                if(sitedata.ChannelEnable[0] != 0)
                {
                    if(Ghost_Info != 2) {
                        sitedata.bFind = 3;
                        sitelist.add(sitedata);
                    }
                    else {
                        sitedata.bFind = 1;
                        sitelist.add(sitedata);
                    }
                }
                else
                    Log.w(TAG, "Enable Channel count is 0");
                di.read(bitmap_eng, 0, 40);

            }
            else
            {
                for(int i=0;i<IOCount;i++)
                {
                    if(i < sitedata.ChannelEnable.length)
                        sitedata.ChannelEnable[i] = di.readInt();
                }
                if(sitedata.ChannelEnable[0] != 0)
                {
                    if(Ghost_Info != 2) {
                        sitedata.bFind = 3;
                        sitelist.add(sitedata);
                    }
                    else {
                        sitedata.bFind = 1;
                        sitelist.add(sitedata);
                    }
                }
                else
                    Log.w(TAG, "Enable Channel count is 0");

                di.skipBytes(IOCount*4*5+20);
            }
            if(serverOption_Low != 0)
                sitedata.str_alias = str_addr;

            {
                int reserved6size = di.readInt();

                if (reserved6size > 0)
                    di.skipBytes(reserved6size);
            }

            if(sitedata.bUseRdsPushAuth && sitedata.bUseRdsSubUnitPushLive)
            {
                int local_useRdsPushEventTime =  di.readInt();
                sitedata.useRdsPushEventTime = local_useRdsPushEventTime;
            }
            else
                sitedata.useRdsPushEventTime = 0;

            for(int q = 0; q< serial_list.size();q++)
            {
                if(sitedata.str_serial.equals(serial_list.get(q)))
                {
                    serial_list.remove(q);
                    break;
                }
            }
            parsed = true;
        }
        catch (EOFException e) {
            e.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException e)	 {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if(!parsed && serial_list.size() > 0)
            serial_list.remove(0);

        if(serial_list.size() > 0)
        {
            RequestSiteInfo();
        }else{
            aliasEquals(0, false);
            ((DiscoveryInterface)webeyeParm.webeyeService).FindSubUnitList(index, sitelist);
            onDisconnect();
            return -1;
        }

        return 0;
    }
    Handler.Callback callbackUnitList = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case WESP10_GETLIST:
                    _RequestSiteList();
                    break;
                case WESP10_SITEINFO:
                    _RequestSiteInfo();
                    break;
            }
            synchronized (syncHandler) {
                syncHandler.notifyAll();
            }
            return false;
        }
    };
    private void aliasEquals(int idx, boolean in)
    {
        if(sitelist != null)
        {
            if(idx < sitelist.size() && idx >= 0)
            {
                String origin_alias = sitelist.get(idx).str_alias;
                if(origin_alias != null && origin_alias.length() > 0)
                {
                    int inIdx = idx + 1;
                    if(inIdx < sitelist.size())
                    {
                        if(sitelist.get(inIdx).str_alias.equals(origin_alias))
                        {
                            aliasEquals(inIdx, true);
                            in = true;
                        }
                        else
                            aliasEquals(inIdx, false);
                    }
                }
                else
                    aliasEquals(idx + 1, false);
                if(in)
                    sitelist.get(idx).str_alias = origin_alias + "_" + sitelist.get(idx).str_ip;
            }
        }
    }
}
