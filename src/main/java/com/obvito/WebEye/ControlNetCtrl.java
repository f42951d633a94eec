/*
 * Runs a control connection that logs in as "wesp.ctrl", then reads and handles replies on its own
 * thread while mouse events are written out from a separate HandlerThread. SendMouseEvent clamps
 * the coordinates and posts them to handlerControlCmd. callbackControl then writes a 12-byte
 * header and a 5-byte body to outStream on htControl. run() loops: it reads a header, passes the
 * body to processingMessage, and sends a keep-alive every timeout/2 seconds. Any write or read
 * failure sets isNetError, which makes run() post message 6 to the monitor handler and end.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// 제어 커넥션 관리 객체
public class ControlNetCtrl extends BaseNetCtrl {
	/**
	 * Error code on a category-1 header that run() leaves out of its login-failure and relogin
	 * handling.
	 */
	static final int ERR_DISABLED_CHANNEL = 0x11002;
	/**
	 * Used both as the Message.what on the handler and as the command id written into the header.
	 */
	static final short WESP10_MOUSE_EVENT = 4; // 0x04

    /**
     * Passed to loginOK and loginFail to identify this connection; its category is set to 11 in
     * the constructor.
     */
    public JWebEyeParm controlparm = new JWebEyeParm();


	public ControlNetCtrl(JWebEyeParm _parm, Context main) {
        // 화면 제어쪽 연결
        webeyeParm = _parm;
        controlparm.category = 11; // 0x0b
        category = 11; // 0x0b

        // Every mouse write happens on this thread's looper, so queued events reach outStream one
        // at a time and in order.
        htControl = new HandlerThread("HandlerThreadControl");
        htControl.start();
        handlerControlCmd = new Handler(htControl.getLooper(), callbackControl);
        syncHandler = new Object();
    }

	// 마우스 좌표 전송
    public void SendMouseEvent(byte byEventType,short xpos,short ypos) {
        try {
            Message msg;
            MouseEventInfo mei = new MouseEventInfo();
            mei.byEventType = byEventType;
            mei.xpos = xpos;
            mei.ypos = ypos;
            // Negative coordinates are clamped to 0, e.g. (-5, 30) is sent as (0, 30).
            if(mei.xpos < 0) mei.xpos = 0;
            if(mei.ypos < 0) mei.ypos = 0;
            // Returns at once; the socket write happens later on htControl through
            // callbackControl.
            msg = handlerControlCmd.obtainMessage(WESP10_MOUSE_EVENT, mei);
            handlerControlCmd.sendMessage(msg);
        } catch (NullPointerException no) {
            no.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 마우스 좌표 전송 후 실제 처리는 여기서 진행
    private void _SendMouseEvent(byte byEventType,short xpos,short ypos) {
        byte[]    pReqData;

        try {
            // 1 byte event type + 2 bytes x + 2 bytes y = 5 bytes of body.
            final byte              MOUSE_LEN   = 5;
            JWESP10Header       reqHeader   = new JWESP10Header();
            pReqData    = new byte[12]; // 헤더 크기

            // 헤더 설정 (바디 크기 = 마우스 데이터 길이)//
            writeHeader(pReqData, 0, WESP10_MOUSE_EVENT, MOUSE_LEN);
            // 메시지 전송//
            this.outStream.write(pReqData, 0, pReqData.length);
            this.outStream.writeByte(byEventType);
            this.outStream.writeShort(xpos);	// 2 Byte
            this.outStream.writeShort(ypos);	// 2 Byte
            // The 12 header bytes and 5 body bytes are flushed together as one 17-byte message.
            this.outStream.flush();
        }
        catch (NullPointerException no) {
            // run() sees isNetError on its next pass, reports it to the monitor and ends the
            // thread.
            isNetError = true;
            no.printStackTrace();
        } catch (IOException e) {
            isNetError = true;
            e.printStackTrace();
        }
    }

    private class MouseEventInfo  {
		byte byEventType;
    	short xpos;
		short ypos;
    }

	/**
	 * Static, so every instance shares it; bodies up to its length are read into it instead of
	 * into a new array.
	 */
	static byte[]		static_buf	= new byte[256067];

	HandlerThread         htControl;
    Handler               handlerControlCmd;
    private Object        syncHandler;


    // 스레드 처리
    @Override
    public void run() {
        JWESP10Header resHeader;
        long curTick, prevTick;

        // Login must succeed before the loop starts; a nonzero result reports loginFail with -1
        // and disconnects.
        if(RequestLogin("wesp.ctrl") != 0) {
            // 접속 요청 및 인증 확인 후 메시지 핸들러 작동
            webeyeParm.webeyeService.loginFail(controlparm, -1);
            onDisconnect();
            return;
        }

        prevTick = System.currentTimeMillis();
        isNetError = false;
        resHeader = new JWESP10Header();
        // Seconds; with 30, a keep-alive goes out every 15000 ms.
        timeout = 30;

        while(!isTerminate) {
            // While disconnected, the loop polls every 10 ms; a network error ends the thread
            // after notifying the monitor with monNum and channelNum.
            if (!isConnected || isNetError) {
                if (!isConnected) {
                    WebEye.NSLog.e(TAG, "Thread : in not connected");
                }
                if (isNetError) {
                    WebEye.NSLog.e(TAG, "Thread : is Net Error");
                    MonitorInterface mon = ((MonitorInterface) webeyeParm.webeyeService);
                    mon.getHandler().obtainMessage(6, webeyeParm.monNum, webeyeParm.channelNum).sendToTarget();
                    return;
                }
                Utility.try2SleepMilliSec(10);
                continue;
            }

            // 헤더가 없는 경우이면
            if (!readHeader(resHeader)) {
                // The next pass of the loop sees this flag and exits.
                isNetError = true;
                WebEye.NSLog.e(TAG, "is Net Error :  readHeader(resHeader) == false");
            } else {
                if (resHeader.errorCode != 0) {
                    if (resHeader.categoryId == 1) { // wesp.root
                        // Other root errors report a login failure, close the input and log in
                        // again; a second failure disconnects and returns.
                        if (resHeader.errorCode != ERR_DISABLED_CHANNEL) { // 예외처리 코드는 제외

                            webeyeParm.webeyeService.loginFail(controlparm, resHeader.errorCode);

                            // 로그인 오류시 Connect 종료 및 재접속 시도
                            try {
                                inStream.close();
                                // If the relogin throws, inStream can stay null, and the check
                                // below then ends the loop.
                                inStream = null;
                                if (RequestLogin("wesp.ctrl") != 0) {
                                    // 접속 요청 및 인증 확인 후 메시지 핸들러 작동
                                    webeyeParm.webeyeService.loginFail(controlparm, -1);
                                    onDisconnect();
                                    return;
                                }

                            } catch (Exception e) {
                                WebEye.NSLog.e(TAG, "Login error");
                            }
                        }
                    }
                }

                if (inStream == null) {
                    Log.e(TAG, ">>>>>>>>>>>What the  : Stream is null");
                    break;
                }

                synchronized (inStream) {
                    // body 가 있는 경우
                    if (resHeader.bodySize >= 0) { // Body 처리
                        processingMessage(resHeader, inStream);
                    } else {
                        Log.e(TAG, "errorCode : " + resHeader.errorCode + " bodySize : " + resHeader.bodySize + " commandID : " + resHeader.commandId + " categoryID : " + resHeader.categoryId);
                    }
                }
                Utility.try2SleepMilliSec(1);
            }

            curTick = System.currentTimeMillis();

            // timeout 체크한후 keep alive 전송 여부 결정해야 한다.
            if ((curTick - prevTick) > (timeout/2)*1000) {
                sendKeepAlive();
                prevTick = curTick;
            }
        }
    }

    /**
     * skipBytes may return 0 before the end of the stream, so one byte is read instead. At end of
     * stream readByte throws EOFException, so the loop either finishes or throws; e.g. n=10 might
     * go 6 then 4.
     */
    private static void skipFully(DataInputStream dso, int n) throws IOException {
        while (n > 0) {
            int s = dso.skipBytes(n);
            if (s <= 0) {
                dso.readByte();
                s = 1;
            }
            n -= s;
        }
    }

    // Body 처리//
    private synchronized void processingMessage(JWESP10Header header, DataInputStream dso) {
        byte[] local_static_buf = static_buf;
        DataInputStream is = null;
        ByteArrayInputStream bais = null;

        try {
            // Bodies above 512067 bytes are skipped without being processed.
            if (header.bodySize > 512067) {
                Log.e(TAG, "너무 큰 바디 사이즈");
                if (!(header.commandId == 6 && header.transmitType == 2)) {
                    skipFully(dso, header.bodySize);
                }
                return;
            }

            if (header.errorCode != 0) {
                Log.e(TAG, "Receive Error : " + header.errorCode);
            }

            // commandId 6, transmitType 2 인 경우는 바디를 읽지 않는다.
            if (!(header.commandId == 6 && header.transmitType == 2)) {
                // 현재 버퍼보다 큰 바디가 들어오면 새로 할당한다.
                if (static_buf.length < header.bodySize) {
                    if (header.bodySize > 512044) {
                        Log.e(TAG, "header size is too big = " + header.bodySize);
                        skipFully(dso, header.bodySize);
                        return;
                    }
                    try {
                        local_static_buf = new byte[header.bodySize];
                    } catch (OutOfMemoryError oe) {
                        Log.e(TAG, "OutofMemory Error========================" + header.bodySize);
                        local_static_buf = null;
                    }
                }

                // With a zero-size body, is stays null, so a case that reads from it throws a
                // NullPointerException that the catch below logs.
                if (header.bodySize > 0) {
                    dso.readFully(local_static_buf, 0, header.bodySize);
                    bais = new ByteArrayInputStream(local_static_buf, 0, header.bodySize);
                    is = new DataInputStream(bais);
                }
            }

            switch (header.commandId) {
            case 1: // wesp.login
                int res = LoginResponse(header, is);
                // 0 means success and -2 is accepted without further action; any other value fails
                // the login and disconnects.
                if(res == -2 || res == 0) {
                    if (res == 0) { // 로그인 성공
                        // When win_dvr is 2, openSite is called with the serial instead of
                        // reporting loginOK here.
                        if(webeyeParm.win_dvr == 2) { // DVR 타입이면
                            openSite(webeyeParm.serial);
                        } else {
                            webeyeParm.webeyeService.loginOK(controlparm);
                        }
                    }
                } else { // 로그인중 에러 발생
                    Log.e(TAG, "로그인 중에서 오류 : " + res);
                    webeyeParm.webeyeService.loginFail(controlparm, header.errorCode);
                    onDisconnect();
                    return;
                }
                break;
            case 4:
            case 2:
                ;
                break;

            // 장비 기능 플래그 응답 처리
            case 0x1003:

                // These reads skip the first 14 bytes; the flags int fills bytes 14 to 17, so 18
                // bytes are consumed in all.
                is.readByte();		// 1바이트
                is.readByte();		// 1바이트
                is.readShort();		// 2바이트
                is.readInt();		// 4바이트
                is.readByte();		// 1바이트
                is.readShort();		// 2바이트
                is.readShort();		// 2바이트
                is.readByte();		// 1바이트

                long flags = is.readInt();		// 4바이트 기능 플래그
                // Bit 6 (0x40) sets isResolutionMap to 1 and it is never reset here; bit 14
                // (0x4000) clear means PTZ is supported.
                if((flags >> 6 & 1) == 1)   // 7번째 bit가 켜있으면
                    isResolutionMap = 1;      // Resolution 형태는 맵형식
                if((flags >> 14 & 1) == 0)  // 15번째 bit가 꺼져있으면
                    isPTZSupported = 1;     // PTZ 지원함
                else
                    isPTZSupported = 0;     // PTZ 지원 안함

                if (header.bodySize > 18) {
                    int remain = (header.bodySize - 18);
                    // Bytes past 18 are discarded. For a 41-byte body, 23 remain: 19 are dropped
                    // and the last 4 become AddedFunction2.
                    if (header.bodySize == 41) remain = remain - 4;
                    byte[] remain_arr = new byte[remain];
                    is.read(remain_arr, 0, remain_arr.length);

                    if (header.bodySize == 41) { // 	4byte/추가 기능 설정(Add Function 2)
                        AddedFunction2 = is.readInt();
                    }
                }
                // loginOK is reported only after the feature flags have been parsed.
                webeyeParm.webeyeService.loginOK(controlparm);
                break;

            default:
                Log.w(TAG, "Receive default msg, body size:" + header.bodySize);
                break;
            }
        } catch (IOException ioe) {
            Log.e(TAG, "processingMessage", ioe);
        } catch (NullPointerException np) {
            Log.e(TAG, "processingMessage", np);
        } finally {
            try {
                if (is != null) is.close();
                if (bais != null) bais.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on htControl; only WESP10_MOUSE_EVENT produces a write.
     */
    Handler.Callback callbackControl = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WESP10_MOUSE_EVENT:
                    // 마우스 이벤트 전송
                    MouseEventInfo mei = (MouseEventInfo)msg.obj;

                    _SendMouseEvent(mei.byEventType ,mei.xpos, mei.ypos);
                    break;
            }

            // Wakes any thread waiting on syncHandler after every message, whatever its what
            // value.
            synchronized (syncHandler) {
                syncHandler.notifyAll();
            }

            // Returning false lets the Handler's own handleMessage run as well, and the base
            // Handler version does nothing.
            return false;
        }
    };
}
