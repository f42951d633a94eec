/*
 * Base for a thread that keeps one connection to a server using a 12-byte-header binary protocol,
 * either plain or over TLS with a chosen SNI name. A caller starts the thread with Login.
 * RequestLogin then opens the socket through connect and sends an empty login request.
 * LoginResponse parses the server's reply: a challenge is answered through sendAuthCode, and a
 * final reply fills in the session timeout, time zone and feature flags. Packets are framed by
 * writeHeader and parsed by readHeader over the shared inStream and outStream, which connect
 * replaces and onDisconnect closes.
 */
package com.obvito.WebEye;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

abstract class BaseNetCtrl extends Thread
{
    /**
     * TLS server names for the SNI extension; one is passed as the sni argument of RequestLogin,
     * which hands it through connect to setSNIHost.
     */
    final static String SNI_Control = "wesp.ctrl";
    final static String SNI_Config = "wesp.config";
    final static String SNI_Sp = "wesp.sp";
    final static String SNI_Proxy = "wesp.proxy";
    final static String SNI_Wterm = "wesp.wterm";
    final static String SNI_PTZ = "wesp.ptz";
    final static String SNI_Loader = "wesp.loader";
    final static String SNI_Event = "wesp.event";
    final static String SNI_Playback = "wesp.playback";
    final static String SNI_Monitor = "wesp.monitor";
    final static String SNI_Session = "wesp.session";

    /**
     * Some values repeat across these groups (DEVICE_WRITE_DATA and DEVICE_RELAY are both 1,
     * DEVICE_SENSOR and DEVICE_GET_CONF are both 2), so a value alone does not show which group it
     * belongs to.
     */
    final static byte DEVICE_READ_DATA = 0;
    final static byte DEVICE_WRITE_DATA = 1;
    final static byte DEVICE_SENSOR = 2;
    final static byte DEVICE_RELAY = 1;
    final static byte DEVICE_GET_CONF = 2;
    final static byte DEVICE_SET_CONF = 3;
    final static byte DEVICE_READ_DEVLIST = 4;

    protected String TAG = "WebEye_BaseNetCtrl";
    protected Socket socket;
    public boolean isSsl = false;
    protected SSLSocket sslSocket;
    protected SSLSocketFactory ssl;
    protected DataInputStream inStream;
    protected DataOutputStream outStream;
    protected boolean isConnected = false;
    /**
     * Starts as true so the first Login call may launch the thread; stopThread sets it back to
     * true.
     */
    protected boolean isTerminate = true;
   	protected boolean isNetError = false;
    protected int lastErrorCode;
   	/**
   	 * Static, so every instance shares it; Login refuses to start a thread while the thread held
   	 * here is alive.
   	 */
   	public static Thread curThread;
    public JWebEyeParm webeyeParm = null;
    /**
     * Session read timeout in seconds, shared by all instances because it is static; LoginResponse
     * overwrites it from the server reply and connect multiplies it by 1000 for the socket read
     * timeout.
     */
    protected static int timeout = 15;
    /**
     * Written into byte 1 of every header that writeHeader builds.
     */
    protected int category = 1 ;
    public boolean isTryConnecting = false;

    /**
     * Unsigned 32-bit feature masks from the login reply, held in a long so that bit 31 stays a
     * positive value.
     */
    protected long AddedFunction = 0 ;
    protected long AddedFunction2 = 0 ;

	public short timezone = 540; // in minutes
	public byte DSTEnable;
	public int isResolutionMap = 0; // Value of Map of Resolution
	public int isPlaybackSecondStream = 0; // if 0 : Use first stream for playback
	public int isPTZSupported = 0; // if 1: PTZ Supported.
	public int isServiceChannel = 0; // if 1: Service Channel Supported.
	public int isRemoteDVR = 0; // if 1: Remote DVR Supported.
	public int isMultiFullframe = 0; // if 1: Multi Fullframe Supported.
    public int isSupportSecondStreamPlayMethod2 = 0; // if 1: change 2nd, 3rd stream

    public final static int ERR_NONE = 0x0000;
    
    final static short ERR_INVALID_DATA = 3;
    final static int ERR_INVALID_CMD = 0x08000000;    
    
	static final int WESP10_HEADER_SIZE = 12;
	static final short WESP10_LOGIN = 1;
	static final short WESP10_OPENSITE = 0x1003;
	static final short WESP10_DISCONNECT = 2;
	static final short WESP10_KEEPALIVE = 3;
	static final short WESP10_SERVICE_START = 6;
	static final short WESP10_SERVICE_STOP = 7;

	final static short WESP10_DEVICE_CONF = 21;	// 0x0015	
    
    final static int ERR_PLAY_TIMEOUT = 10;
    final static int ERR_INVALID_HDD = 7;        

	final static int ERR_DISABLED_CHANNEL = 0x00011002;
	final static int ERR_SVR_FULL         = 0x00011003;

    /**
     * In-memory form of the 12-byte header: byte 0 holds the version in its high nibble and the
     * transmit type in its low nibble, followed by a category byte, a 16-bit command, a 32-bit
     * error code and a 32-bit body size, all big-endian as DataInputStream reads them.
     */
    class JWESP10Header
    {
	    byte version;
	    byte transmitType;
	    byte categoryId;
	    short commandId;
	    int errorCode;
	    int bodySize;
    }
    
    final static int ERR_INVALID_CONTENT = 0x00010001;
    final static short ERR_UNAUTH_IP = 1; 
    final static short ERR_UNAUTH_USER = 2; 
    final static short ERR_UNAUTH_RIGHT = 5; 

	/**
	 * Several command codes repeat (PLAY_EVENTMAP and PTZINFO are both 5; PLAY_COMMAND and
	 * GIVECONTROL are both 7), so matching on the command code alone cannot tell these apart.
	 */
	static final short WESP10_CONTENTINFO = 4;
	static final short WESP10_PLAY_EVENTMAP = 5;
	static final short WESP10_PTZINFO = 5;	
	static final short WESP10_PLAY_COMMAND = 7;	// Wesp 2.0 Play ToolBar and Media Command
	static final short WESP10_PTZACTION = 6;	///	PTZ Action	
	static final short WESP10_STREAMINFO = 10;	///	Media Stream Command	
		
	static final short WESP10_MONTHLOG		= 25;     // Get Monthly List of Log
	static final short WESP10_GIVECONTROL = 7;
	static final short WESP10_TAKECONTROL = 4;	// 0x004
	static final short WESP10_GET_PTZPOS = 8;
	static final short WESP10_SET_PTZPOS = 9;
	static final short WESP10_SET_OSD = 11;
	static final short WESP10_RESOLUTIONINFO = 12;

    /**
     * Values for the low nibble of header byte 0; LoginResponse treats any value other than
     * TRANSMIT_RES as an authentication challenge.
     */
    static final int TRANSMIT_REQ = 0;
    static final int TRANSMIT_RES = 1;
    static final int TRANSMIT_SVR = 2;
    static final int TRANSMIT_CLI = 3;
    static final int TRANSMIT_SVR2 = 4;    

	public SSLSocketFactory createSSLSocket() {
		SSLSocketFactory factory = null;
		try {
			SSLContext ctx = null;

			ctx = SSLContext.getInstance("TLS");

			ctx.init(null, new TrustManager[]{new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

					}
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

						try {
							chain[0].checkValidity();
						} catch (Exception e) {
							throw new CertificateException("Certificate not valid or trusted.");
						}
					}
					public X509Certificate[]  getAcceptedIssuers() {
						return new X509Certificate[] {};
					}
				}}, new SecureRandom());
			factory = ctx.getSocketFactory();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when building the context throws; connect then hits a NullPointerException on
		// ssl.createSocket() and turns it into a false return.
		return factory;
	}

	/**
	 * Must run before the first read or write on the socket, because that starts the handshake.
	 * From API level N (24) the name goes through SSLParameters. Older releases use
	 * SSLCertificateSocketFactory.setHostname when the factory is one, and otherwise call
	 * setHostname by reflection; a reflection failure is only logged, and the connection continues
	 * without SNI.
	 */
	public void setSNIHost(SSLSocketFactory socketFactory, SSLSocket socket, String snihost) throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			SNIHostName serverName = new SNIHostName(snihost);
			SSLParameters sslParams = socket.getSSLParameters();
			List<SNIServerName> serverNames = new ArrayList<SNIServerName>(1);
			serverNames.add(serverName);
			sslParams.setServerNames(serverNames);
			socket.setSSLParameters(sslParams);
		}
		else
		{
			if (socketFactory instanceof SSLCertificateSocketFactory)
			{
				Log.i(TAG, "Setting SNI via SSLCertificateSocketFactory");
				((SSLCertificateSocketFactory) socketFactory).setHostname(socket, snihost);
				return;
			}

			Log.i(TAG, "Setting SNI via reflection");
			try {
				Method setHostname = socket.getClass().getMethod("setHostname", String.class);
				setHostname.invoke(socket, snihost);
			} catch (Throwable e) {
				Log.e(TAG, "Could not call SSLSocket#setHostname(String) method ", e);
			}
		}
	}

	/**
	 * Starts the connection thread only when isTerminate is set, no thread held in curThread is
	 * alive, and this object is still in state NEW. A call made while curThread is alive, or after
	 * this thread has already run, returns 0 without starting anything. A return of -1 means
	 * webeyeParm is null or something was thrown.
	 */
	public int Login() // Thread Version...
    {
        try
        {
        	if (webeyeParm == null) return -1;
        	
    		if(isTerminate) 
            {
    			if(curThread!=null && curThread.isAlive()){
    				isTerminate = true;
                }
                else
                {
                	isTerminate = false;
                	isTryConnecting = true;

                	// A Thread may be started only once; starting one that has already run throws
                	// IllegalThreadStateException, which this check avoids.
                	if(this.getState() == Thread.State.NEW)
                    {
                        this.start();
                    }
    			}
    		}
        }
        catch ( OutOfMemoryError ome ) 
		{
            return -1;
		} 
        catch (Exception e) {
			return -1;
		}
    	return 0;	
    }
    
    /**
     * Returns 0 for a parsed final reply, -1 for a null stream or an IOException, -2 after
     * answering a challenge, -3 for a nonzero header error code and -4 for a bad nonce length.
     */
    protected int LoginResponse(JWESP10Header resHeader, DataInputStream di)
    {
        try
        {
            //get Login Response (MD5 Authkey)
            if(di == null)
            {
                Log.e(TAG, "[LoginResponse]" + "DataInputStream Invalid");
                return -1;
            }
            
            if(resHeader.errorCode != 0 )
            {
            	Log.e(TAG, "[LoginResponse]" + "resHeader.errorCode = " + resHeader.errorCode );
            	return -3;
            }
            
            int nonceLength = 0;
            
            // A non-response transmit type carries a challenge: an auth type byte, an auth mode
            // byte, a 4-byte nonce length and the nonce. Lengths outside 1..48 are rejected before
            // the buffer is allocated.
            if( resHeader.transmitType != BaseNetCtrl.TRANSMIT_RES )  {
                di.readByte();  // Auth Type
                byte authMode = di.readByte();
                nonceLength = di.readInt();

                if(nonceLength>48 || nonceLength<=0)
                {
                    Log.e(TAG, "[LoginResponse]" + "nonceLength Error = " + nonceLength);
                    return -4;	
                }

                byte[] nonce = new byte[nonceLength];
                di.readFully(nonce, 0, nonceLength);
                sendAuthCode(new String(nonce), authMode);
                // -2 tells the caller that this reply was a challenge, not the final login result.
                return -2;
            }

            // The final reply starts with a skipped byte, the password type, a reserved short, the
            // timeout int, a server flag byte and the time zone short, 11 bytes in total.
            di.readByte();

            // An encoding byte string
            byte passwordType = di.readByte();

        	// A reserved 16bit
        	short reserved16 = 0;
        	reserved16 = di.readShort();

        	// Session timeout 
        	BaseNetCtrl.timeout = di.readInt();

            // 1 byte Server Flag 
            byte severFlag = 0;
            severFlag = di.readByte();

			timezone = di.readShort();
			Log.d(TAG, "timezone(min) : " + timezone);

			// Past those 11 bytes come a reserved short, the DST byte and the 32-bit feature mask,
			// which bring the total to 18 bytes.
			if(resHeader.bodySize>11  )
            {
				short reserved16_2 = di.readShort();
				DSTEnable = di.readByte();
				// Masking with 0xFFFFFFFFL keeps the value unsigned: a raw 0x80000000 reads as
				// -2147483648 but becomes 2147483648, so the bit-31 test below sees 1.
				AddedFunction = (long) di.readInt() & 0xffFFffFFL;

				String strFun = String.format("0x%02X", AddedFunction);
				// Bits 6, 1, 28, 30 and 31 only ever raise their flags to 1, so a cleared bit
				// leaves an earlier value in place. Bit 14 works the opposite way: clear means PTZ
				// is supported.
				if(((AddedFunction >> 6) & 1) == 1)
				{
					isResolutionMap = 1;
				}

				if(((AddedFunction >> 1) & 1) == 1)
				{
					isPlaybackSecondStream = 1;
				}
				if(((AddedFunction >> 14) & 1) == 0 )
				{
					isPTZSupported = 1;
				}
				else {
					isPTZSupported = 0;
				}

				if(((AddedFunction >> 28) & 1) == 1 )
				{
					Log.d(TAG, "Service Channel Supported");
					isServiceChannel = 1;
				}

				if (((AddedFunction >> 30) & 1) == 1) {
					isMultiFullframe = 1;
				}

				if (((AddedFunction >> 31) & 1) == 1) {
					Log.d(TAG, "Remote DVR Supported");
					isRemoteDVR = 1;
				}

				// Bytes beyond 18 are skipped. In a 41-byte body the last 4 of them are the second
				// feature mask, so rest = 41 - 18 - 4 = 19 bytes are skipped before it is read.
				// For any other size, AddedFunction2 keeps its previous value when bit 0 is
				// tested.
				if(resHeader.bodySize > 18){
					int rest = resHeader.bodySize - 18;

					if(resHeader.bodySize == 41) {
						rest -= 4;
					}
					byte[] data = new byte[rest];
					di.readFully(data, 0, rest);

                    if(resHeader.bodySize == 41) {
                        AddedFunction2 = (long) di.readInt() & 0xffFFffFFL;
                    }

                    if(((AddedFunction2) & 1) == 1)
                    {
                        isSupportSecondStreamPlayMethod2 = 1;
                    }
                    else
                    {
                        isSupportSecondStreamPlayMethod2 = 0;
                    }

				}

            }


        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
         
        return 0; 	
    }

    /**
     * Sends an OPENSITE request whose fixed 24-byte body holds the site id's bytes, zero-padded;
     * an id longer than 24 characters makes arraycopy throw.
     */
    public void openSite(String siteid)
    {
        byte[] header =  new byte[WESP10_HEADER_SIZE];
        byte[] playcommand = new byte[24];

        writeHeader(header,TRANSMIT_REQ, WESP10_OPENSITE, 24 );

        try {
            if(outStream==null)
                return;
            outStream.write(header);
            System.arraycopy(siteid.getBytes(), 0, playcommand, 0, siteid.length());
            outStream.write(playcommand);
            outStream.flush();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }

    /**
     * Sends a bodiless login request on the current stream without connecting and without locking
     * outStream; a write failure is reported through loginFail with -1.
     */
    public int WESPLogin(  )
    {
        byte[] header =  new byte[WESP10_HEADER_SIZE];
        writeHeader(header,TRANSMIT_REQ, WESP10_LOGIN, 0 );

        try
        {
            if(outStream==null){
                return -1;
            }
            outStream.write(header, 0, WESP10_HEADER_SIZE);
            outStream.flush();
        }
        catch (IOException ie)
        {
            webeyeParm.webeyeService.loginFail(webeyeParm, -1 );
            return -1;
        }

        return 0;
    }

    /**
     * Opens a fresh connection using the given SNI name, then sends the bodiless login request
     * while holding the outStream lock. Returns 0 once the request is sent (also when outStream is
     * null), -1 after a write failure and -2 when connect fails.
     */
    public int RequestLogin(String sni )
    {
        // Reset here so that a value of 1 afterwards can only come from this connect call.
        socketTimeoutChecker = 0;
    	if (connect(webeyeParm.address, webeyeParm.port, 5000, sni)  == true)
    	{
            isTryConnecting= false;
            isNetError = false;
            byte[] header =  new byte[WESP10_HEADER_SIZE];
            writeHeader(header,TRANSMIT_REQ, WESP10_LOGIN, 0 );

			try
			{
				if(outStream != null) {
					synchronized (outStream) {
						outStream.write(header, 0, WESP10_HEADER_SIZE);
						outStream.flush();
					}
				}
				return 0;
			}
			catch (NullPointerException e) {
				webeyeParm.webeyeService.loginFail(webeyeParm, -1);//False
				return -1;
			}
			catch (IOException e) {
				webeyeParm.webeyeService.loginFail(webeyeParm, -1);//False
				return -1;
			}
			catch (IllegalArgumentException e) {
				webeyeParm.webeyeService.loginFail(webeyeParm, -1);//False
				return -1;
			}
    	}
		else {
			isTryConnecting = false;
            // connect sets the checker when one of its caught exceptions ends it, which is
            // reported as 1000; other failures, such as a null socket, are reported as -2.
            if(socketTimeoutChecker == 1) {
                webeyeParm.webeyeService.loginFail(webeyeParm, 1000);
            } else {
                webeyeParm.webeyeService.loginFail(webeyeParm, -2);
            }
			return -2;
		}
    }

    /**
     * Answers a login challenge. For the WG_KPS and WG_EBELL package names the digest is
     * H(nonce:password); for all others it is H(nonce:Base64(H(password))). H is MD5 for mode 1
     * and SHA-256 for mode 2, and the digest is Base64-encoded and sent together with the user
     * name.
     */
    private int sendAuthCode(String nonce, int authMode)
    {
    	if (webeyeParm == null || isConnected == false) {
    		return -1;
    	}
    	
        if (webeyeParm.password == null || webeyeParm.username == null) {
        	return -1;
        }
    	
        try
        {
        	byte[] header =  new byte[WESP10_HEADER_SIZE];

            // For an auth mode other than 1 or 2 no digest is computed, and this empty array is
            // what gets encoded and sent.
            byte[] digestbytes = {};
            StringBuffer sb = new StringBuffer();

        	if(Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL")) {
        	    if( authMode == 1) {
                    sb.append(nonce).append(":").append(webeyeParm.password);
                    MD5 md5 = new MD5();
                    digestbytes = md5.toDigest(sb.toString().getBytes());
                } else if( authMode == 2) {
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					digest.update( sb.append(nonce).append(":").append(webeyeParm.password).toString().getBytes() );
					digestbytes = digest.digest();
				}
            }
            else
            {
                if( authMode == 1) {
                    MD5 md5 = new MD5();
                    byte[] temp = md5.toDigest(webeyeParm.password.getBytes());
                    byte[] one = org.apache.commons.codec.binary.Base64.encodeBase64(temp);
                    String password = new String(one);
                    sb.append(nonce).append(":").append(password);
                    digestbytes = new MD5().toDigest(sb.toString().getBytes());
                } else if( authMode == 2)
				{
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					digest.update( webeyeParm.password.getBytes() );
					// digest() resets the MessageDigest, so the next update starts a new hash of
					// the challenge string instead of extending the password hash.
					byte[] temp =   digest.digest();
					byte[] one = org.apache.commons.codec.binary.Base64.encodeBase64(temp);
					String password = new String(one);
					digest.update( sb.append(nonce).append(":").append(password).toString().getBytes() );
					digestbytes =  digest.digest();
				}
            }

            byte[] one = org.apache.commons.codec.binary.Base64.encodeBase64(digestbytes);
            String password = new String(one);
            byte[] uname = webeyeParm.username.getBytes();
            byte[] pwname = password.getBytes();

        	
            // The body holds a 4-byte length plus the bytes of each of the user name and the
            // encoded digest. For example, "admin" (5 bytes) with an MD5 digest, whose Base64 form
            // is 24 characters, gives 5 + 24 + 8 = 37; with SHA-256 the Base64 form is 44
            // characters, which gives 57.
            int packetSize = uname.length+ pwname.length + 8 ;
    		writeHeader(header,TRANSMIT_CLI, WESP10_LOGIN, packetSize);

			try
			{
				if(outStream==null) {
					return -1;
				}
				outStream.write(header, 0 , WESP10_HEADER_SIZE);
				outStream.writeInt(uname.length);
				outStream.write(uname, 0, uname.length);
				outStream.writeInt(pwname.length);
				outStream.write(pwname, 0, pwname.length);
                outStream.flush();
				return 0;
			}
			catch (IOException ie) {
				return -1;
			}
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return 0;
    }

	/**
	 * Set to 1 when connect ends in one of its caught exceptions; RequestLogin clears it first and
	 * reads it afterwards to choose the failure code.
	 */
	public int socketTimeoutChecker = 0;

    /**
     * Returns true once the socket and both streams are ready. Any previous socket and streams are
     * closed while holding each object's monitor, the same lock RequestLogin takes on outStream.
     * Both paths connect with a 5000 ms limit and use a 5000 ms read timeout until the streams are
     * built.
     */
    public boolean connect(String _host, int _port, int _timeout, String snihost){

		InetAddress ipAddr = null;
		try
		{
			// Runs before the old connection is touched; a lookup failure throws
			// UnknownHostException, an IOException, which is caught below and returns false.
			ipAddr = InetAddress.getByName(_host);

			if (socket != null) {
				synchronized (socket)
				{
					socket.close();
				}
				socket = null;
			}

			if (outStream != null) {
				synchronized (outStream)
				{
					outStream.close();
				}
				outStream = null;
			}

			if (inStream != null) {
				synchronized (inStream)
				{
					inStream.close();
				}
				inStream = null;
			}

			if (webeyeParm.bSSL)
			{
				ssl = createSSLSocket();
				socket = ssl.createSocket();

				SocketAddress socketAddress = new InetSocketAddress(ipAddr, _port);
				socket.connect(socketAddress, 5000);
				socket.setSoTimeout(5000);
				((SSLSocket) socket).setEnabledProtocols( new  String[]{"TLSv1.1","TLSv1.2"});
				setSNIHost(ssl, (SSLSocket)socket, snihost);
			}
			else
            {
				socket = new Socket();	
				SocketAddress socketAddress = new InetSocketAddress(ipAddr, _port);
				socket.connect(socketAddress, 5000);

				socket.setSoTimeout(5000);
			}		
		}
		catch (SocketException se) {
			Log.e(TAG, "SocketException : " + se.toString());
			socketTimeoutChecker = 1;
			return false;
		}
		catch (IOException ie) {
			Log.e(TAG, "IOException : " + ie.toString());
			socketTimeoutChecker = 1;
			return false;
		}
		catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException : " + e.toString());
			socketTimeoutChecker = 1;
			return false;
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException : " + e.toString());
			socketTimeoutChecker = 1;
			return false;
		}

		if (socket == null) {
			Log.e(TAG, "socket null");
			return false;
		}
		
		// sendAuthCode and sendKeepAlive refuse to send until this flag is true.
		isConnected = true;

    	if (socket != null)
    	{
			try
			{
				synchronized (socket)
				{
                    // For example, a login reply carrying 30 gives a 30000 ms read timeout, while
                    // a zero or negative value falls back to 15 seconds.
                    if(this.timeout <= 0)
                    {
                        this.timeout = 15;
                    }
                    socket.setSoTimeout(this.timeout*1000);
					socket.setSendBufferSize(16384);

					// Input is buffered so that readHeader's byte-, short- and int-sized reads do
					// not each go to the socket.
					inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					outStream = new DataOutputStream(socket.getOutputStream());
				}
			}
			catch (SocketException se)
			{
                Log.e(TAG, "SocketException");
				return false;
			}
			catch (IOException ie)
			{
                Log.e(TAG, "IOException");
				return false;
			}
			catch (NullPointerException e)
			{
                Log.e(TAG, "NullPointerException");
				return false;
			}
			catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException : " + e.toString());
                socketTimeoutChecker = 1;
				return false;
			}
    	}

        return true;
	}
	
	/**
	 * Tears the connection down locally without telling the server: marks the thread for
	 * termination, closes both streams and then the socket, drops the TLS factory and clears
	 * isConnected. Anything thrown is printed, and the remaining teardown steps are skipped.
	 */
	public void onDisconnect()
    {
        isTryConnecting= false;
        try{

            stopThread();

            if (outStream != null) {
                synchronized (outStream)
                {
					outStream.close();
                }
				outStream = null;
            }

            if (inStream != null) {
                synchronized (inStream)
                {
                    inStream.close();
                }
				inStream = null;
            }

            if (ssl != null) {
                synchronized (ssl)
                {
                    ssl = null;
                }
            }

            if (socket != null) {
                synchronized (socket)
                {
                	socket.close();
                }
				socket = null;
            }

        	isConnected = false;

            System.gc();

        } catch ( NullPointerException e ) {
           e.printStackTrace();
        } catch ( RuntimeException n ) {
           n.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        } catch ( OutOfMemoryError er ) {
            er.printStackTrace();
        }
    }
	
    /**
     * Only sends the DISCONNECT request header; closing the socket and clearing state are left to
     * onDisconnect. Errors are printed and the return value is always 0.
     */
    protected int Disconnect()
    {
        byte[] disconnect =  new byte[WESP10_HEADER_SIZE];
        writeHeader(disconnect, TRANSMIT_REQ, WESP10_DISCONNECT, 0 );

    	try
    	{
			if(outStream != null) {
				outStream.write(disconnect, 0, WESP10_HEADER_SIZE);
				outStream.flush();
			}
      	}
  	    catch (Exception n) {
            n.printStackTrace();
        }

		Log.d(TAG, "Disconnect()" );

        return 0;    	
    }    

    private void stopThread()
    {
        isTerminate = true;
    }
    
	/**
	 * Reads one 12-byte header into wh, zeroing it first so a failed read leaves zeros rather than
	 * stale fields. Returns false for a null stream, any caught I/O error including a read
	 * timeout, or a negative body size; a nonzero error code is only logged and still returns
	 * true.
	 */
	protected boolean readHeader( JWESP10Header wh )
    {

    	wh.version =  0;
    	wh.transmitType = 0;
    	wh.categoryId = (byte) 0;
    	wh.commandId = (short) 0;
    	wh.errorCode = 0;
    	wh.bodySize = 0;

		if(inStream == null)
        {
			return false;
		}

		try {

			byte buffer = inStream.readByte();

			// The shift keeps the byte's sign, so a first byte of 0xA1 (as writeHeader produces)
			// gives version -6 rather than 10, while transmitType is 1.
			wh.version =   (byte)(buffer >> 4);
			wh.transmitType =  (byte)(buffer&0x0f);
			wh.categoryId =  (byte)inStream.readByte();
			wh.commandId =  (short)inStream.readShort();
			wh.errorCode =  inStream.readInt();
			wh.bodySize =  inStream.readInt();

			if(wh.errorCode != 0 ) {
				Log.e(TAG, "Get Header Message" 		+"\nVersion : " + wh.version + " TransmitType : " + wh.transmitType + " CategoryId : " + wh.categoryId
						+ " CommandId : " + wh.commandId + " ErrorCode : " + Integer.toHexString(wh.errorCode) + " BodySize : " + wh.bodySize );
			}

			if(wh.bodySize < 0) {
				Log.e(TAG, "--------------------readHeader fail" );
				return false;
			}

		}
		catch (SocketTimeoutException e) {
			Log.e(TAG, "readWesp10Header1 SocketTimeoutException ", e );
			return false;
		}						
		catch (EOFException e) {
			Log.e(TAG, "readWesp10Header1 EOFException ", e );			
			return false;
		} 
		catch (SocketException e) {
			Log.e(TAG, "readWesp10Header1 SocketException ", e );
			return false;
		}
		catch (IOException e) {
			Log.e(TAG, "readWesp10Header1 IOException ", e );
			return false;
		}
		catch (NullPointerException e) {
			Log.e(TAG, "readWesp10Header1 NullPointerException ", e );
			return false;
		}		
		
        return true;
    }
	
	/**
	 * Same parsing as the overload above, but it logs every header when printLog is set and does
	 * not catch NullPointerException.
	 */
	protected boolean readHeader( JWESP10Header wh , boolean printLog)
	{
    	wh.version =  0;
    	wh.transmitType = 0;
    	wh.categoryId = (byte) 0;
    	wh.commandId = (short) 0;
    	wh.errorCode = 0;
    	wh.bodySize = 0;

		if(inStream == null)
        {
			return false;
		}

		try
		{
			byte buffer = inStream.readByte();

			wh.version =   (byte)(buffer >> 4);
			wh.transmitType =  (byte)(buffer&0x0f);
			wh.categoryId =  (byte)inStream.readByte();
			wh.commandId =  (short)inStream.readShort();
			wh.errorCode =  inStream.readInt();
			wh.bodySize =  inStream.readInt();

			if(printLog)
			{
				Log.e(TAG, "Get Header Message 2"		+"\nVersion : " + wh.version + " TransmitType : " + wh.transmitType + " CategoryId : " + wh.categoryId
						+ " CommandId : " + wh.commandId + " ErrorCode : " + Integer.toHexString(wh.errorCode) + " BodySize : " + wh.bodySize );
			}

			if(wh.bodySize < 0) {
				Log.e(TAG, "--------------------readHeader fail" );
				return false;
			}

		}
		catch (SocketTimeoutException e) {
			Log.e(TAG, "readWesp10Header1 SocketTimeoutException ", e );
			return false;
		}						
		catch (EOFException e) {
			Log.e(TAG, "readWesp10Header1 EOFException ", e );			
			return false;
		} 
		catch (IOException e) {
			Log.e(TAG, "readWesp10Header1 IOException ", e );
			return false;
		} 

        return true;	
	}		
	/**
	 * Fills bytes 0-3 and 8-11 of the buffer in place and returns it. Bytes 4-7, the error code,
	 * are never written, so callers pass a freshly allocated, zeroed array. For example,
	 * TRANSMIT_REQ with commandId 0x1003 and body size 24 gives A0, category, 10 03, 00 00 00 00,
	 * 00 00 00 18.
	 */
	protected byte[] writeHeader(byte[] encPacket, int transmitType, int commandId, int bodySize)
    {
    	encPacket[0] = (byte)(0xa0|transmitType); // A version transmitType  (4,4bits) 
    	encPacket[1] = (byte)category;// An 8bit category Id
    	encPacket[2] = (byte)((commandId>>8)&0xff); // A 16 bits command Id    	
    	encPacket[3] = (byte)(commandId&0xff);    	
        // A 32 bits error code (no error if 0)    	
        // A 32 bits body size 	    	
        encPacket[8] = (byte)((bodySize>>24)&0xff);
        encPacket[9] = (byte)((bodySize>>16)&0xff);
        encPacket[10] = (byte)((bodySize>>8)&0xff);
        encPacket[11] = (byte)((bodySize)&0xff);
        return encPacket;
    }

	/**
	 * Sends a bodiless KEEPALIVE header marked as client-originated, while holding this object's
	 * monitor. Returns 0 when sent, -1 when not connected or when the write fails, and -2 when
	 * there is no stream.
	 */
	protected synchronized int sendKeepAlive()
    {
    	if (webeyeParm == null || isConnected == false) {
    		return -1;
    	}
    	
        byte[] header =  new byte[WESP10_HEADER_SIZE];
        writeHeader(header,TRANSMIT_CLI, WESP10_KEEPALIVE, 0 );
        
        int size = WESP10_HEADER_SIZE;
        
    	if(outStream==null) {
    		return -2;
    	}

    	try
		{
    		Log.d(TAG, "KeepAlive header : " + header + " length : " + WESP10_HEADER_SIZE +" outStream.size : "+outStream.size());
    		
    		outStream.write(header, 0, size);
	   		outStream.flush();
			return 0;
		}
		catch (IOException ie)
		{
			Log.e(TAG, "sendKeepAlive fail~!!",ie);
			return -1;
		} 
    }

    public class RelayInfo {
		public int relayCount;
		public int status;
	}
}
