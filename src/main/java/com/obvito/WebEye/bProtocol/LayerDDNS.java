/*
 * Runs one WESP connection as a thread. Login starts it, and run opens a plain or TLS socket
 * through RequestLogin and connect, then lets LayerService do the login or discovery exchange.
 * After that, run loops reading message headers and hands each header, with the input stream, to
 * LayerService according to the zone. The loop, onDisconnect and LayerService callbacks share the
 * isConnected, isNetError and isTerminate flags; connect rebuilds the socket and streams and
 * onDisconnect tears them down. Failures go to LayerService or to the monitor or playback handler,
 * and then run returns; since a Thread cannot be started twice, reconnecting needs a new instance.
 */
package com.obvito.WebEye.bProtocol;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.Utility;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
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

public class LayerDDNS extends Thread {
    /**
     * Selects TLS in connect and also changes failure handling: a negative header status ends the
     * thread at once only when this is false, and onDisconnect calls socketConnectCase only when
     * it is false.
     */
    public boolean isSsl = false;
    protected Socket socket;
    /**
     * Set to 1 by connect when socket setup throws; RequestLogin resets it to 0 first and reports
     * login failure code 1000 when it is 1, otherwise -2.
     */
    public int socketTimeoutChecker = 0;
    public JWebEyeParm webeyeParm = null;
    protected SSLSocket sslSocket;
    /**
     * Set true by Login just before the thread starts; RequestLogin and onDisconnect clear it once
     * a connect attempt ends or the link is dropped.
     */
    public boolean isTryConnecting = false;
    protected DataInputStream inStream;
    protected DataOutputStream outStream;
    /**
     * Shared by all instances; Login will not start this thread while the thread held here is
     * alive.
     */
    public static Thread curThread = null;
    /**
     * Static, so every instance uses the same value: milliseconds for the connect wait and the
     * first read timeout, later multiplied by 1000 once the streams exist.
     */
    protected static int timeout = 1000;
    protected String TAG = "LayerDDNS";
    protected boolean isConnected = false;
    /**
     * Starts true, so run's loop does nothing until Login clears it; onDisconnect sets it back
     * through stopThread, which ends the loop.
     */
    protected boolean isTerminate = true;
    /**
     * Set when a header read fails; the next loop pass then reports a lost link and the thread
     * exits.
     */
    protected boolean isNetError = false;
    protected int lastErrorCode;
    protected SSLSocketFactory ssl;
    private final LayerService layerService;
    /**
     * Zone this connection serves; it decides the login call and how each received message is
     * routed.
     */
    private LayerWespEnum.Zone currCategory;

    public LayerDDNS(LayerWespEnum.Zone _category, JWebEyeParm _webeyeParm, LayerService _layerService) {
        currCategory = _category;
        webeyeParm = _webeyeParm;
        layerService = _layerService;
    }


    /**
     * Logs in first and returns after loginFailHandle(-1) and onDisconnect on any nonzero result,
     * then reads messages until isTerminate is set or a return ends the thread.
     */
    @Override
    public void run() {

        int ret;


        Log.e(TAG, ">>>>>>>>>>> run LayerWespEnum.Zone " + currCategory + " ch " + webeyeParm.channelNum + " Login() 호출 시 이곳으로 와야 된다 ");

        // Every zone logs in with the same SNI name; only LIVE, PLAYBACK and PTZ start
        // LayerService's keep-alive timer after success.
        if (currCategory == LayerWespEnum.Zone.LIVE) {
            ret = RequestLogin("wesp.mux");
            if (ret == 0) {
                layerService.keepAliveTimer();
            } else {

                layerService.loginFailHandle(-1);

                onDisconnect();
                return;
            }
        } else if (currCategory == LayerWespEnum.Zone.PLAYBACK) {
            ret = RequestLogin("wesp.mux");
            if (ret == 0) {
                layerService.keepAliveTimer();
            } else {

                layerService.loginFailHandle(-1);

                onDisconnect();
                return;
            }
        } else if (currCategory == LayerWespEnum.Zone.PTZ) {


            ret = RequestLogin("wesp.mux");
            if (ret == 0) {
                layerService.keepAliveTimer();
            } else {

                layerService.loginFailHandle(-1);


                onDisconnect();

                return;
            }
        } else if (currCategory == LayerWespEnum.Zone.EVENT) {
            ret = RequestLogin("wesp.mux");
            if (ret != 0) {
                Log.d(TAG, ">>>>>>>>>>> Event RequestLogin fail isSsl " + isSsl);

                layerService.loginFailHandle(-1);

                onDisconnect();
                return;
            }
        } else if (currCategory == LayerWespEnum.Zone.CONTROL) {
            ret = RequestLogin("wesp.mux");
            if (ret != 0) {
                Log.d(TAG, ">>>>>>>>>>> Control RequestLogin fail");

                layerService.loginFailHandle(-1);

                onDisconnect();

                return;
            }
        } else if (currCategory == LayerWespEnum.Zone.DISCOVERY) {
            ret = RequestLogin("wesp.mux");

            if (ret != 0) {
                Log.d(TAG, ">>>>>>>>>>> Discover RequestLogin fail isSsl " + isSsl);

                layerService.loginFailHandle(-1);

                onDisconnect();
                return;
            }
        }

        isNetError = false;
        // One header object is reused for every message, so each read overwrites the previous
        // values.
        LayerWespEnum.JWESP10Header webespHeader = new LayerWespEnum.JWESP10Header();		// WESP Header

        while (!isTerminate) {

            if (isConnected && !isNetError) {
                // Discovery reads no header here: after login LayerService gets the still empty
                // header and the stream once, and the thread ends.
                if (currCategory == LayerWespEnum.Zone.DISCOVERY) {
                    this.layerService.processingReceiveMessage(webespHeader, inStream);

                    return;
                }


                // Index 0 holds the read status and index 1 a further code; -9 there is treated as
                // a lost link.
                int readHeaderResult[] = LayerWespEnum.readHeader(webespHeader, inStream);
                // Without TLS any negative status drops the socket and hands reconnect handling to
                // LayerService, so the -1 branch below is only reached on TLS connections.
                if (!this.isSsl && (readHeaderResult[0] < 0)) {

                    onDisconnect();


                    layerService.socketConnectCase();

                    return;
                }


                if (readHeaderResult[1] == -9) {

                    // Ends the thread at once, with no disconnect call and no handler message.
                    isNetError = true;
                    return;
                } else if (readHeaderResult[0] == -1) {
                    Log.d(TAG, ">>>>>>>>>>> new readHeader false bodySize " + webespHeader.bodySize + " currCategory " + currCategory);
                    // The next pass then takes the not-connected branch, posts message 6 for LIVE
                    // or PLAYBACK and returns.
                    isNetError = true;

                    layerService.setCheckLogin(false);
                } else {
                    // A nonzero error in a commandId 1 reply is handled per zone before the normal
                    // dispatch below.
                    if (webespHeader.errorCode != 0 && webespHeader.commandId == 1) {

                        // For DISCOVERY, EVENT and CONTROL, LayerService gets the failing header
                        // and stream once and the thread ends.
                        if (currCategory == LayerWespEnum.Zone.DISCOVERY) {
                            this.layerService.processingReceiveMessage(webespHeader, inStream);

                            return;
                        } else if (currCategory == LayerWespEnum.Zone.EVENT) {
                            this.layerService.processingReceiveMessage(webespHeader, inStream);

                            return;
                        } else if (currCategory == LayerWespEnum.Zone.CONTROL) {
                            this.layerService.processingReceiveMessage(webespHeader, inStream);

                            return;
                        } else if (currCategory == LayerWespEnum.Zone.PTZ) {

                            // After onDisconnect inStream is null, so the null check below ends
                            // the thread.
                            layerService.loginFailHandle(webespHeader.errorCode);



                            onDisconnect();
                        } else {

                            // These three codes go to displayErrorHandle and the stream is kept;
                            // any other code is reported as a login failure and the connection is
                            // rebuilt.
                            if (webespHeader.errorCode == 69634 ||
                                    webespHeader.errorCode == 65537
                                    || webespHeader.errorCode == 5) {

                                layerService.displayErrorHandle(webespHeader.errorCode);
                            } else {

                                layerService.loginFailHandle(webespHeader.errorCode);



                                try {
                                    // Clearing inStream first; RequestLogin then calls connect,
                                    // which closes the old socket and output stream and builds new
                                    // streams before logging in again.
                                    inStream.close();
                                    inStream = null;

                                    ret = RequestLogin("wesp.mux");
                                    if (ret != 0) {

                                        layerService.loginFailHandle(webespHeader.errorCode);

                                        Log.d(TAG, ">>>>>>>>>>> new loginFail 4 channelNum " + webeyeParm.channelNum);



                                        onDisconnect();

                                        return;
                                    }

                                } catch (Exception e) {
                                    // Reached if close or the re-login throws; if close threw,
                                    // inStream is not cleared and the old stream keeps being read.
                                    e.printStackTrace();

                                }
                            }
                        }
                    }

                    // inStream is null here after onDisconnect, so this ends the thread.
                    if (inStream == null) {
                        Log.e(TAG, ">>>>>>>>>>> inStream is null");
                        return;
                    } else {
                        // A negative body size is only logged; nothing is dispatched for that
                        // header.
                        if (webespHeader.bodySize >= 0) {



                            Log.d(TAG, ">>>>>>>>>>> 0XB0 Read Header OK  : transmitType(" + (int) webespHeader.transmitType + "), category(" + (int) webespHeader.categoryId + "), commandId(" + (int) webespHeader.commandId + "), bodySize(" + webespHeader.bodySize + "), channelNum(" + webeyeParm.channelNum + "), connectionNumber(" + (int) webespHeader.connectionNumber + "), version(" + (int) webespHeader.version + "), error(" + webespHeader.errorCode + ")");

                            if (currCategory == LayerWespEnum.Zone.LIVE) {
                                this.layerService.processingReceiveMessage(webespHeader, inStream);
                            } else if (currCategory == LayerWespEnum.Zone.PLAYBACK) {
                                this.layerService.processingReceiveMessage(webespHeader, inStream);
                            } else if (currCategory == LayerWespEnum.Zone.PTZ) {
                                // For PTZ a commandId 4 reply with error 5 is reported as a login
                                // failure instead of being dispatched.
                                if (webespHeader.commandId == 4
                                        && webespHeader.errorCode == 5) {

                                    layerService.loginFailHandle(webespHeader.errorCode);

                                } else if (!isNetError) {
                                    this.layerService.processingReceiveMessage(webespHeader, inStream);
                                }


                            } else if (currCategory == LayerWespEnum.Zone.CONTROL) {
                                this.layerService.processingReceiveMessage(webespHeader, inStream);
                            } else if (currCategory == LayerWespEnum.Zone.EVENT) {
                                this.layerService.processingReceiveMessage(webespHeader, inStream);
                            }
                        } else {

                            Log.e(TAG, ">>>>>>>>>>> errorCode : " + webespHeader.errorCode + " bodySize : " + webespHeader.bodySize + " commandID : " + (int) webespHeader.commandId + " categoryID : " + (int) webespHeader.categoryId);
                        }
                    }

                    // Short pause between messages: 5 ms for PTZ, 1 ms for every other zone.
                    if (currCategory == LayerWespEnum.Zone.PTZ) {
                        Utility.try2SleepMilliSec(5);
                    } else {
                        Utility.try2SleepMilliSec(1);
                    }
                }

                // Runs after every connected pass for PTZ, including a pass whose header read
                // failed.
                if (currCategory == LayerWespEnum.Zone.PTZ) {
                    layerService.doActionStopInterval();
                }
            } else {
                if (!isConnected) {
                    Log.e(TAG, ">>>>>>>>>>> Thread : in not connected currCategory " + currCategory);
                }

                if (isNetError) {
                    Log.e(TAG, ">>>>>>>>>>> Thread : is Net Error currCategory " + currCategory);

                    // Only LIVE and PLAYBACK post message 6 to their service handler, with monNum
                    // as arg1 and channelNum as arg2; other zones just end the thread.
                    if (currCategory == LayerWespEnum.Zone.LIVE) {
                        int ch = webeyeParm.channelNum;

                        int webeyeId = webeyeParm.monNum;
                        ((MonitorInterface) this.webeyeParm.webeyeService).getHandler().obtainMessage(6, webeyeId, ch).sendToTarget();
                    } else if (currCategory == LayerWespEnum.Zone.PLAYBACK) {
                        int ch = webeyeParm.channelNum;

                        int webeyeId = webeyeParm.monNum;
                        ((PlaybackInterface) this.webeyeParm.webeyeService).getHandler().obtainMessage(6, webeyeId, ch).sendToTarget();
                    }

                    return;
                }

                // Not connected and no error: wait and poll again, 100 ms for PTZ and CONTROL, 10
                // ms otherwise.
                if (currCategory == LayerWespEnum.Zone.PTZ || currCategory == LayerWespEnum.Zone.CONTROL) {
                    Utility.try2SleepMilliSec(100);
                } else {
                    Utility.try2SleepMilliSec(10);
                }
            }
        }


    }

    /**
     * Builds a TLS socket factory around the inline trust manager; if getting or initialising the
     * context throws, the trace is printed and null is returned, so createSocket in connect throws
     * NullPointerException, which connect treats as a failed connect.
     */
    public SSLSocketFactory createSSLSocket() {
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            // Only the validity period of the leaf certificate is checked
            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                try {
                    // Any exception from checkValidity, including the index error from an empty
                    // chain, becomes a CertificateException that aborts the handshake.
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException(">>>>>>>>>>> Certificate not valid or trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Attaches the SNI name in one of three ways by platform: SSLParameters from API 24 on, else
     * the SSLCertificateSocketFactory hostname setter when the factory is one, else reflection.
     */
    public void setSNIHost(final SSLSocketFactory factory, final SSLSocket socket, final String hostname) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SNIHostName serverName = new SNIHostName(hostname);

            SSLParameters sslParams = socket.getSSLParameters();
            List<SNIServerName> serverNames = new ArrayList<SNIServerName>(1);
            serverNames.add(serverName);
            // Replaces any server names already present with the single given name.
            sslParams.setServerNames(serverNames);
            socket.setSSLParameters(sslParams);
        } else if (factory instanceof SSLCertificateSocketFactory) {
            Log.i(TAG, ">>>>>>>>>>> Setting SNI via SSLCertificateSocketFactory");
            ((SSLCertificateSocketFactory) factory).setHostname(socket, hostname);
        } else {
            Log.i(TAG, ">>>>>>>>>>> Setting SNI via reflection");
            try {
                // Looked up on the socket's runtime class; any failure, including a missing
                // method, is only logged and the socket goes on without SNI.
                java.lang.reflect.Method setHostname = socket.getClass().getMethod("setHostname", String.class);
                setHostname.invoke(socket, hostname);
            } catch (Throwable e) {
                Log.e(TAG, ">>>>>>>>>>> Could not call SSLSocket#setHostname(String) method ", e);
            }
        }
    }

    /**
     * Returns true once a socket and both streams exist. The host is resolved first, so an unknown
     * host fails before the old socket is touched; the old socket and streams are then closed,
     * each under its own lock. Any exception in this first phase sets socketTimeoutChecker to 1.
     */
    public boolean connect(String _host, int _port, int _timeout, String sni) {
        try {

            InetAddress servers = InetAddress.getByName(_host);

            if (this.socket != null) {
                synchronized (this.socket) {
                    this.socket.close();
                }
                this.socket = null;
            }

            if (this.outStream != null) {
                synchronized (this.outStream) {

                    this.outStream.close();
                }
                this.outStream = null;
            }

            if (this.inStream != null) {
                synchronized (this.inStream) {

                    this.inStream.close();
                }
                this.inStream = null;
            }
            Log.d(TAG, ">>>>>>>>>>> tcp connect ch " + webeyeParm.channelNum + "_host:" + _host + " sni:" + sni + " isSsl:" + isSsl);
            if (this.isSsl) {
                ssl = createSSLSocket();
                // Only the TCP connection is made here; the TLS handshake waits for the first read
                // or write, so the protocol list and SNI can still be set after connect.
                this.socket = (SSLSocket) ssl.createSocket();
                this.socket.connect(new InetSocketAddress(servers, _port), LayerDDNS.timeout);
                this.socket.setSoTimeout(LayerDDNS.timeout);
                ((SSLSocket) this.socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
                setSNIHost(this.ssl, (SSLSocket) this.socket, sni);
            } else {
                this.socket = new Socket();
                this.socket.connect(new InetSocketAddress(servers, _port), LayerDDNS.timeout);
                this.socket.setSoTimeout(LayerDDNS.timeout);
            }

        } catch (SocketException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp connect SocketException : " + e.toString());
            socketTimeoutChecker = 1;
            return false;
        } catch (IOException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp connect IOException : " + e.toString());
            socketTimeoutChecker = 1;
            return false;
        } catch (NullPointerException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp connect NullPointerException : " + e.toString());
            socketTimeoutChecker = 1;
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp connect IllegalArgumentException : " + e.toString());
            socketTimeoutChecker = 1;
            return false;
        }

        if (this.socket == null) {
            Log.e(TAG, ">>>>>>>>>>> tcp connect socket null");
            return false;
        }

        isConnected = true;
        layerService.setIsConnect(true);

        try {

            if (this.socket != null) {
                synchronized (this.socket) {

                    if (LayerDDNS.timeout <= 0) {
                        LayerDDNS.timeout = LayerDDNS.timeout;
                    }
                    // With the default 1000 this gives 1,000,000 ms, replacing the 1000 ms read
                    // timeout set during connect.
                    this.socket.setSoTimeout(LayerDDNS.timeout * 1000);

                    this.socket.setSendBufferSize(16384);
                    // Send buffer 16384 bytes, receive buffer 5242880 bytes (5 MiB).
                    this.socket.setReceiveBufferSize(5242880);


                    this.inStream = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
                    this.outStream = new DataOutputStream(this.socket.getOutputStream());
                    // LayerService is handed the new output stream on every successful connect, so
                    // its writes follow each reconnect.
                    layerService.getOutputStream(this.outStream);
                }
            }

            return true;

        } catch (SocketException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp SocketException");
            return false;
        } catch (IOException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp IOException");
            return false;
        } catch (NullPointerException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp NullPointerException");
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, ">>>>>>>>>>> tcp IllegalArgumentException : " + e.toString());
            socketTimeoutChecker = 1;
            return false;
        }
    }

    /**
     * Connects to webeyeParm's address and port, then returns LayerService's discovery or login
     * result, where 0 counts as success in run; a failed connect reports loginFail to the service
     * and returns -2.
     */
    public int RequestLogin(String sni) {

        socketTimeoutChecker = 0;

        int ret;


        Log.d(TAG, ">>>>>>>>>>> RequestLogin call channelNum " + webeyeParm.channelNum);
        if (!connect(webeyeParm.address, webeyeParm.port, LayerDDNS.timeout, sni)) {
            isTryConnecting = false;

            if (socketTimeoutChecker == 1) {

                // 1000 marks a connect that threw; -2 covers other failures, such as a socket
                // still null after the first phase.
                webeyeParm.webeyeService.loginFail(webeyeParm, 1000);
                Log.d(TAG, ">>>>>>>>>>> RequestLogin loginFail 6 channelNum " + webeyeParm.channelNum);

            } else {

                webeyeParm.webeyeService.loginFail(webeyeParm, -2);
                Log.d(TAG, ">>>>>>>>>>> RequestLogin loginFail 7 channelNum " + webeyeParm.channelNum);

            }

            Log.d(TAG, ">>>>>>>>>>> RequestLogin ch " + webeyeParm.channelNum);

            ret = -2;
            return ret;
        }

        isTryConnecting = false;
        isNetError = false;


        // Only the DISCOVERY zone runs the discovery exchange; every other zone performs a login.
        if (currCategory == LayerWespEnum.Zone.DISCOVERY) {
            ret = layerService.WESPDiscovery();
        } else {
            ret = layerService.WESPLogin();
        }

        return ret;
    }


    private void stopThread() {
        this.isTerminate = true;
    }

    /**
     * Stops the loop, closes both streams and the socket, drops the TLS factory reference and
     * tells LayerService the link is down. Any exception while closing is printed and the
     * remaining steps are skipped.
     */
    public void onDisconnect() {
        Log.d(TAG, ">>>>>>>>>>> Socket onDisconnect ch " + webeyeParm.channelNum);

        isTryConnecting = false;

        try {
            stopThread();

            if (this.outStream != null) {
                synchronized (this.outStream) {

                    this.outStream.close();
                }
                this.outStream = null;
            }

            if (this.inStream != null) {
                synchronized (this.inStream) {

                    this.inStream.close();
                }
                this.inStream = null;
            }

            // Only the factory reference is dropped; connect creates a new factory each time.
            if (this.ssl != null) {
                synchronized (ssl) {

                    ssl = null;
                }
            }

            if (this.socket != null) {
                synchronized (this.socket) {

                    this.socket.close();
                }
                this.socket = null;
            }

            isConnected = false;


            layerService.setIsConnect(false);

            // Reconnect handling is passed to LayerService only for plain connections while
            // discovery is off.
            if (this.isSsl == false && !LayerWespEnum.bDiscover) {

                layerService.socketConnectCase();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Starts the thread when it is not running and returns 0; a null webeyeParm or any exception,
     * including OutOfMemoryError, gives -1.
     */
    public int Login() {
        try {
            Log.d(TAG, ">>>>>>>>>>> Socket Login ch " + webeyeParm.channelNum + " isTerminate " + isTerminate);
            if (webeyeParm == null) return -1;
            if (this.isTerminate) {

                // If the shared curThread is alive nothing starts and isTerminate stays true.
                Thread th = LayerDDNS.curThread;
                if (th != null && th.isAlive()) {
                    this.isTerminate = true;
                } else {
                    this.isTerminate = false;
                    isTryConnecting = true;

                    // start is only called on a new thread; once this thread has run, Login
                    // returns 0 without starting anything.
                    if (this.getState() == Thread.State.NEW) {
                        this.start();
                    }
                }

            }
            return 0;
        } catch (OutOfMemoryError e) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

}
