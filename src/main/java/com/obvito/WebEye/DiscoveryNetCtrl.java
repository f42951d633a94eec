/*
 * Discovers a networked unit in one of two ways: a direct TCP probe, or a lookup on a WRS server
 * over an FTP-style command channel. The TCP probe sends one WESP10 frame, parses the reply into
 * curData and may then reconnect and log in. The WRS lookup logs in to the server, opens a passive
 * data connection and decodes scrambled fixed-size records. requestTCPDiscovery or
 * requestWRSDiscovery sets CurrentAction before calling start(), and run() dispatches on it.
 * Results go to the DiscoveryInterface callbacks FindUnit and FindUnitList, where
 * FindUnitList(null) ends a list. Both paths share the socket, inStream and outStream fields from
 * the base class.
 */
package com.obvito.WebEye;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryNetCtrl extends BaseNetCtrl{
    private static final String TAG = "WebEye_DiscoveryNetCtrl";

    /**
     * Passive-mode data connection used by WrsFtpSearch; closeDataConnection closes it and resets
     * it to null.
     */
    protected Socket socketdata;

    static final int MAX_FRAME_SIZE = 8192 * 16 + 32;		// ch 16 * 8192 + header
    /**
     * Used as the command id in the outgoing discovery header and to recognise the matching reply
     * in processingTCPMessage.
     */
    static final short WESP10_DISCOVERY	= 0x0020;
    static final short WESP10_TRANS_RES	= 0x0001;
    static final short WESP10_TRANS_SVR	= 0x0002;

    public static final int ACTION_TCP_DISCOVERY       = 0x0020;
    public static final int ACTION_WRS_DISCOVERY       = 0x0021;
	/**
	 * WRS search types stored in wrs_type; WrsFtpSearch uses them to choose where the search word
	 * goes, and wrsSearchToJson uses them to choose the command word.
	 */
	public static final int WRS_DISCOVERY_GROUP        = 0x1001;
    public static final int WRS_DISCOVERY_SERIAL       = 0x0010;
	
    /**
     * The four shorts written after the discovery header; requestTCPDiscovery overwrites all of
     * them.
     */
    short[] magic = new short[]{(short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF};
    public int CurrentAction	= ACTION_TCP_DISCOVERY;
    /**
     * When true, a discovery reply whose HWCode is not excluded by isServiceChannelNotValid makes
     * TCPProcess reconnect and log in before reporting.
     */
    public boolean checkLogin = true;
    /**
     * Address and port of the passive data channel, parsed from the PASV reply by
     * OpenDataConnection and read by WrsFtpSearch and WRSListProcess.
     */
    private String wrsIp = new String();
	private int wrsPort = 0;
	public unitData curData = null;
	
	private int wrs_type = WRS_DISCOVERY_GROUP;

	/**
	 * Byte length of each record on the WRS data channel; decode_public_webeye_info reads its last
	 * field at 564..579, which ends exactly at 580.
	 */
	final int WEBEYEINFO_SIZE = 580;
	
	/**
	 * One discovered unit passed to FindUnitList; it is filled from a decoded binary record, a
	 * JSON element, or curData as a fallback, so which fields are set depends on the source.
	 */
	public class DiscoveryInfo {
		String Name;
		String Model;
		String Location;
		String Description;
		short Public;
		short VidsvrPort;
		short HttpdPort;
		String Group;
		String OwnerID;
		String SerialNum;
		String IPAddr;
		String IPType;
		String MacAddr;
		String AccessToken;
		int LastUpdateTime;
		short	transfer2wns;
	}

	public class TimezoneInfo {
		public short tzIndex;
		public int timezone;
		public byte byDST;
		public byte byDSTEnable;
	}

	/**
	 * Third magic short of the discovery reply, kept so that TCPProcess can ask
	 * isServiceChannelNotValid whether to log in.
	 */
	private int HWCode;
	
	/**
	 * Builds a new parameter object around the given service; category starts at 3 and TCPProcess
	 * switches it to 1 just before WESPLogin.
	 */
	public DiscoveryNetCtrl(unitData data, JWebEyeInterface mypoint) {
		curData = data;
		webeyeParm = new JWebEyeParm();
		webeyeParm.webeyeService = mypoint;
		category = 3;
	}
	/**
	 * Uses the caller's parameter object as is, so its address, port and bSSL flag drive
	 * TCPProcess.
	 */
	public DiscoveryNetCtrl(unitData data, JWebEyeParm parm) {
		curData = data;
		webeyeParm = parm;
		category = 3;
	}

	/**
	 * The magic values are stored before the guard, so they change even when the call returns -1
	 * (no parameters, or already connected).
	 */
	public int requestTCPDiscovery(short magic1, short magic2, short magic3, short magic4){
		magic[0] = magic1;
		magic[1] = magic2;
		magic[2] = magic3;
		magic[3] = magic4;
		CurrentAction = ACTION_TCP_DISCOVERY;
		if(webeyeParm == null || isConnected == true)
			return -1;
		start();
		return 0;
	}
	
	/*!
	 * \brief command for get webeye list from wrs
	 *
	 * \param type searchtype of wrs
	 * \return 0 to success
	 */
	public int requestWRSDiscovery(int type){
		// Unlike the TCP request, this has no isConnected guard and always returns 0.
		wrs_type = type;
		CurrentAction = ACTION_WRS_DISCOVERY;
		start();
		return 0;
	}

	@Override
	public void run() {

		// Dispatch on the action chosen by the last request method.
		switch(CurrentAction) {
			case ACTION_TCP_DISCOVERY:
				// Each TCP probe starts in plain mode; TCPProcess switches isSsl on only after a
				// failed first read.
				isSsl = false;
				TCPProcess(webeyeParm.address, webeyeParm.port);
				// Any outcome other than 1 is reported as 3 here, including 2 and a 4 that
				// TCPProcess already reported.
				if(curData.bFind != 1){
					curData.bFind = 3;
					((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
				}
				break;
			case ACTION_WRS_DISCOVERY:
				WRSProcess(curData.wrs_server, curData.str_serial);
			break;
		}
	}
	
	/**
	 * Resolves every address for the host name and logs its name, address and string form.
	 */
	private void getDnsIpAdress(String HOST) {

		InetAddress[] addrs = null;
		try {
			addrs = InetAddress.getAllByName(HOST);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < addrs.length; i++) {
			Log.d(TAG, "getDnsIpAdress getHostName: " + addrs[i].getHostName() + " HOST: " + HOST);
			Log.d(TAG, "getDnsIpAdress getHostAddress: " + addrs[i].getHostAddress() + " HOST: " + HOST);
			Log.d(TAG, "getDnsIpAdress toString: " + addrs[i].toString() + " HOST: " + HOST);
		}
	}

	/**
	 * Opens a fresh connection and sends the discovery request, returning silently on any failure;
	 * the caller sees a failure only through its later header read. onDisconnect runs first so
	 * that an SSL retry replaces the previous socket. Connect and read timeouts are both 5 s.
	 */
	private void SendDiscoveryMessage(String _host, int _port ){
		try {
			onDisconnect();
			InetAddress ipaddr;
			ipaddr = InetAddress.getByName(_host);

			// The two TLS branches are identical; bSSL forces TLS for every attempt, while isSsl
			// is set only by the retry in TCPProcess.
			if (webeyeParm.bSSL) {
				ssl = createSSLSocket();
				socket = (SSLSocket) ssl.createSocket();
				socket.connect(new InetSocketAddress(ipaddr, _port), 5000);
				socket.setSoTimeout(5000);

				// enable TLS 1.1 / 1.2
				((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});

				// sni host dname set
				setSNIHost(ssl, (SSLSocket) socket, "wesp.config");

			} else if (isSsl) { //only ssl
					ssl = createSSLSocket();
					socket = (SSLSocket) ssl.createSocket();
					socket.connect(new InetSocketAddress(ipaddr, _port), 5000);
					socket.setSoTimeout(5000);

					// enable TLS 1.1 / 1.2
					((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});

					// sni host dname set
					setSNIHost(ssl, (SSLSocket) socket, "wesp.config");

			} else {
				socket = new Socket();
				InetSocketAddress sockaddr = new InetSocketAddress(_host, _port);
				socket.connect(sockaddr, 5000);
				socket.setSoTimeout(5000);
			}

		} catch(SocketException e){
			Log.e(TAG, "DISCOVER_ERROR 2: " + e.toString());
			return;
		} catch(Exception e) {
			return;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "DISCOVER_ERROR 3-4s: " + e.toString());
			return;
		}

		try{		
			inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			outStream = new DataOutputStream(socket.getOutputStream());
		}catch(UnknownHostException e){
			Log.e(TAG, "DISCOVER_ERROR stream 1: "+e.toString());
			return;
		}catch(SocketException e){
			Log.e(TAG, "DISCOVER_ERROR stream 2: "+e.toString());
			return;
		}catch(SocketTimeoutException e){
			Log.e(TAG, "DISCOVER_ERROR stream 3: "+e.toString());
			return;
		}catch(SecurityException e){
			Log.e(TAG, "DISCOVER_ERROR stream 4: "+e.toString());
			return;
		}catch(IllegalArgumentException e){
			Log.e(TAG, "DISCOVER_ERROR stream 5: "+e.toString());
			return;
		}catch(IOException e){
			Log.e(TAG, "DISCOVER_ERROR stream 6: "+e.toString());
			return;
		}catch(Exception e){
			Log.e(TAG, "DISCOVER_ERROR stream 7: "+e.toString());
			return;
		}

		// Set once both streams exist, so requestTCPDiscovery refuses new probes from this point
		// on.
		isConnected = true;
		byte[] sendData = new byte[12];
		// The body is the four magic shorts, 4 × 2 = 8 bytes, which follow the 12-byte header.
		writeHeader(sendData, 0, WESP10_DISCOVERY, 8);

		try{
			outStream.write(sendData, 0, 12);
			outStream.writeShort(magic[0]);
			outStream.writeShort(magic[1]);
			outStream.writeShort(magic[2]);
			outStream.writeShort(magic[3]);
			outStream.flush();
		}catch(SocketException e){
			Log.e(TAG, "DISCOVER_ERROR 65: "+e.toString());
			return;
		}catch(IOException e){
			Log.e(TAG, "DISCOVER_ERROR 75: "+e.toString());
			return;
		}catch(Exception e){
			Log.e(TAG, "DISCOVER_ERROR 33: "+e.toString());
			return;
		}
	}
	
	/**
	 * Reads at most four frames. state 0 waits for the discovery reply and state 1 waits for the
	 * login reply after WESPLogin. A reply with bFind 1 or 2 either leads to a reconnect and login
	 * or counts as found at once. A true result from processingTCPMessage sets bFind to 1, reports
	 * it and stops. The socket is closed on every exit from the loop.
	 */
	private void TCPProcess(String _host, int _port) {
		SendDiscoveryMessage(_host, _port);
		int state = 0;
		JWESP10Header header = new JWESP10Header();
		boolean bFound = false;

		for(int cnt = 0; cnt < 4; cnt++){
			if(readHeader(header) == false){
				// A read failure after login has been sent is final and is reported as 4.
				if(state != 0){
					curData.bFind = 4;
					((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
					break;
				}
				// Retries the whole probe over TLS once; because isSsl is now true, a failure
				// inside the nested call cannot recurse again. The outer loop then continues with
				// the counter it already had.
				if(!isSsl) {
					isSsl = true;
					TCPProcess(webeyeParm.address, webeyeParm.port);
				}
				continue;
			}

			// Checked before allocating, so a corrupt size cannot cause a huge array allocation.
			if(header.bodySize > 512067) {
				Log.e(TAG, "너무 큰 바디 사이즈");
				break;
			}

			if(header.bodySize > 0){
				byte[] readdata = new byte[header.bodySize];
				try{
					inStream.readFully(readdata, 0, header.bodySize);
				}catch(IOException e){
					Log.e(TAG, "DISCOVER_ERROR 5: "+e.toString());
					break;
				}

				bFound = processingTCPMessage(header, readdata);
				
				// Only the first accepted discovery reply leads to login; after state becomes 1
				// the next frame is the login reply, which is handled by the command id 1 branch.
				if(state == 0 && (curData.bFind ==1 || curData.bFind ==2)) {
					// Login goes over a new connection built the same way as in
					// SendDiscoveryMessage, except that the plain branch connects to the resolved
					// address.
					if( checkLogin && !isServiceChannelNotValid(HWCode) ) {
						onDisconnect();
						try {
							InetAddress ipaddr;
							ipaddr = InetAddress.getByName(_host);
							if (webeyeParm.bSSL) {
								ssl = createSSLSocket();
								socket = (SSLSocket) ssl.createSocket();
								socket.connect(new InetSocketAddress(ipaddr, _port), 5000);
								socket.setSoTimeout(5000);

								// enable TLS 1.1 / 1.2
								((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});

								// sni host dname set
								setSNIHost(ssl, (SSLSocket) socket, "wesp.config");

							} else if (isSsl) { //only ssl
								ssl = createSSLSocket();
								socket = (SSLSocket) ssl.createSocket();
								socket.connect(new InetSocketAddress(ipaddr, _port), 5000);
								socket.setSoTimeout(5000);

								// enable TLS 1.1 / 1.2
								((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});

								// sni host dname set
								setSNIHost(ssl, (SSLSocket) socket, "wesp.config");

							} else {
								socket = new Socket();
								InetSocketAddress sockaddr = new InetSocketAddress(ipaddr, _port);
								socket.connect(sockaddr, 5000);
								socket.setSoTimeout(5000);
							}

							// Records the numeric address that accepted the login connection.
							curData.str_last_ok_ip = ipaddr.getHostAddress();

							Log.d(TAG, "PCW___ WRSProcess:" + ACTION_TCP_DISCOVERY + "  str_alias" + curData.str_alias + " serverAddr " + curData.str_last_ok_ip+ " _host "+ _host+ " ssl " + webeyeParm.bSSL + " appname " + Utility.this_pkname);

							inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
							outStream = new DataOutputStream(socket.getOutputStream());
						} catch (SocketException e) {
							Log.e(TAG, "DISCOVER_ERROR 6: " + e.toString());
							curData.bFind = 4;
							((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
							break;
						} catch (IOException e) {
							Log.e(TAG, "DISCOVER_ERROR 7: " + e.toString());
							curData.bFind = 4;
							((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
							break;
						}
						isConnected = true;
						category = 1;
						WESPLogin();
						state = 1;
					}else{
						// With login skipped, the discovery reply alone is enough for bFind 1.
						bFound = true;
					}
				}
			}
			if(bFound){
				curData.bFind = 1;
				((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
				break;
			}
		}
		
		try{
			if(socket!=null) socket.close();
		}catch(IOException e){
			Log.e(TAG, "DISCOVER_ERROR 8: "+e.toString() );
		}
	}

	/**
	 * Parses one frame body. For a login reply (command id 1), a LoginResponse result of 0 copies
	 * the service-channel and remote-DVR flags and returns true. A result of -2 returns false and
	 * leaves both flags as they were, and any other result returns false and clears both. A
	 * discovery reply fills curData and sets bFind to 1 or 2, but this method still returns false
	 * for it; TCPProcess reads bFind instead.
	 */
	private boolean processingTCPMessage(JWESP10Header header, byte[] readdata) {

		if(header.commandId == 1) { //재로그인
			boolean bSuccess = true;
			if(header.errorCode == 0){
				ByteArrayInputStream bais = new ByteArrayInputStream( readdata, 0, header.bodySize ); 
				DataInputStream dis = new DataInputStream(bais);
				int err = LoginResponse(header, dis);

				if(err == 0 || err == -2){
					if(err == 0){
						if(isServiceChannel == 1)
							curData.serviceChannel = 1;
						else
							curData.serviceChannel = 0;
						//remoteDVR
						if(isRemoteDVR == 1)
							curData.remoteDVR = 1;
						else
							curData.remoteDVR = 0;
					}
					bSuccess = (err == 0);
				}else{
					Log.e(TAG, "DISCOVER_ERROR 로그인 중에서 오류 : " + err);
					bSuccess = false;

					curData.serviceChannel = 0;
					curData.remoteDVR = 0;
				}
			}else{
				curData.bFind = 4;
			}
			return bSuccess;
		}
		
		if(header.errorCode == 0 && header.commandId == WESP10_DISCOVERY){ //처음 접속
			ByteArrayInputStream bais = new ByteArrayInputStream( readdata, 0, header.bodySize ); 
			DataInputStream dis = new DataInputStream(bais);
			
			try {
				byte[] buff = new byte[256];
				byte[] name_buff = new byte[100];
				short[] recvMagic = new short[4];
				
				// The second magic short selects the device kind: 0x0005 sets win_dvr to 1, and
				// 0x0004, 0x00FF, 0x0010 and 0x000C set it to 0. Any other value returns false and
				// leaves bFind unchanged.
				recvMagic[0] = dis.readShort();
				recvMagic[1] = dis.readShort();
				
				if(recvMagic[1] == 0x0004)
					curData.win_dvr = 0;
				else if(recvMagic[1] == 0x0005) //windows dvr
					curData.win_dvr = 1;
				else if(recvMagic[1] == 0x00FF)
					curData.win_dvr = 0;
				else if(recvMagic[1] == 0x0010)
					curData.win_dvr = 0;
				else if(recvMagic[1] == 0x000C)
					curData.win_dvr = 0;
				else{
					Log.e(TAG, "DISCOVER_ERROR Error : Invalid Magic Code : " + magic[1]+"&&"+buff[1]);
					return false;
				}

				recvMagic[2] = dis.readShort();
				recvMagic[3] = dis.readShort();
				
				HWCode = recvMagic[2];
				Log.d(TAG, "Received Magic Number : "+recvMagic[0]+", "+recvMagic[1]+", "+recvMagic[2]+", "+recvMagic[3]);

				curData.magic = recvMagic;
				
				// Fixed layout after the 8 magic bytes: model 24, name 24, skipped 16, firmware
				// 16, serial 24, then 4+48 skipped, a 48-byte name, MAC 6, 14 skipped, channel
				// count 2 and a count short, which brings the offset to 236.
				dis.read(buff, 0, 24);
				int modelLen = 0;
				while((modelLen<24) && (buff[modelLen]!=0x00)) modelLen++;
				String model = (new String(buff)).substring(0, modelLen);
				curData.str_model=model;

				dis.read(buff, 0, 24);
				int nameLen = 0;
				while((nameLen<24) && (buff[nameLen]!=0x00)) nameLen++;
				// The device name is decoded as EUC-KR and cut at the first NUL within 24 bytes.
				String name = new String(buff, 0, nameLen, "euc-kr");
				curData.str_name=name;
				
				Log.d(TAG, "DISCOVER_ERROR model : "+ model + ", name : " +name );

				dis.read(buff, 0, 16);	//skipped
				dis.read(buff, 0, 16);	//firmware version
				
				
				char[] tmpVer = new String(buff).toCharArray();
				String ver = Utility.byteToString( tmpVer, 0, tmpVer.length);
				curData.fw_ver = ver.trim();
				
				// bFind 1 is set for win_dvr or magic 0x0010 and 2 for the other accepted codes;
				// both values lead to login in TCPProcess when checkLogin allows it.
				if(curData.win_dvr==1)
					curData.bFind = 1;
				else {
					if(recvMagic[1]==0x0010)
						curData.bFind = 1;
					else
						curData.bFind = 2;
				}

				dis.read(buff, 0, 24);	//serial
				char [] tmpSerial = new String(buff).toCharArray();
				String serial = Utility.byteToString( tmpSerial, 0, tmpSerial.length);
				curData.str_serial = serial;
				WebEye.NSLog.d(TAG, curData.str_model);

				int nameLen2 = 0;
				while((nameLen2<24) && (buff[nameLen2]!=0x00)) nameLen2++;

				dis.read(buff, 0, 4);
				dis.read(buff, 0, 48);
				dis.read(buff, 0, 48);
				int mrpNameLen = 0;
				while ((mrpNameLen < 48) && (buff[mrpNameLen] != 0x00)) {
					name_buff[mrpNameLen] = buff[mrpNameLen];
					mrpNameLen++;
				}
				name_buff[mrpNameLen] = 0x00;
				String mrpName = new String(name_buff);
				byte[] databyte = new byte[6];//mac_add
				dis.read(databyte, 0, 6);
				String macAdd = Utility.byteArrayToHex(databyte);
				curData.mac = macAdd;

				dis.read(buff, 0, 14);

				dis.read(buff, 0, 2);//channel
				// The count is big-endian; bytes 0x00, 0x08 give 0 × 256 + 8 = 8 channels.
				if(curData.win_dvr != 1) curData.cnt_channel = buff[0] * 256 + buff[1];
				else curData.cnt_channel = 0;
				short tmpByte = dis.readShort();
				short TLS_ENABLE = 0;
				// A count of 0 still reads one enable word and skips 41 bytes. A count n from 1 to
				// 4 reads n words and skips n × 20 + 21 bytes, for example 61 bytes when n is 2.
				// Larger counts skip the block and leave TLS_ENABLE at 0.
				if(tmpByte == 0x0000){
					curData.ChannelEnable[0] = dis.readInt();
					dis.read(buff, 0, 41);	//reserved
					TLS_ENABLE = dis.readShort();
					dis.readByte();
					if(dis.readByte()==1) {
						curData.istls = true;
					}
					else {
						curData.istls = false;
					}
				}else if(tmpByte <= 4){
					for(int i=0; i<tmpByte; i++){
						curData.ChannelEnable[i] = dis.readInt();
					}
					dis.read(buff, 0, tmpByte * 4 * 5 + 21);
					TLS_ENABLE = dis.readShort();
					dis.readByte();
					if(dis.readByte()==1) {
						curData.istls = true;
					}
					else {
						curData.istls = false;
					}
				}

				// Longer bodies carry a 16-byte suffix appended to the 48-byte name; its start is
				// capped at 46. A 10-byte name with a 3-byte suffix fills bytes 0..12 with NUL at
				// 13. The combined name replaces str_name only when TLS_ENABLE is nonzero.
				if(header.bodySize > 300) {
					dis.read(buff, 0, 16);
					int serLen = 0;
					int temp = 0;
					while((serLen<100) && (name_buff[serLen]!=0x00)) serLen++;
					// no terminator found: start from the beginning
					if(serLen >= 100)
						serLen = 0;
					temp = serLen;
					if(temp > 46)
						serLen = 46;
					int nameLen5 = 0;
					while ((nameLen5 < 16) && (buff[nameLen5] != 0x00)) {
						name_buff[(serLen + nameLen5)] = buff[nameLen5];
						nameLen5++;
					}
					name_buff[serLen + nameLen5] = 0x00;
					String nameTmp = new String(name_buff);
					if(TLS_ENABLE != 0)
						curData.str_name = nameTmp;
				}else if(TLS_ENABLE != 0) {
					curData.str_name = mrpName;
				}

			}catch(IndexOutOfBoundsException e){
				Log.e(TAG, "DISCOVER_ERROR IndexOutOfBoundsException: "+e.toString() );
				e.printStackTrace();		
			}catch(EOFException e){
				Log.e(TAG, "DISCOVER_ERROR EOFException: "+e.toString() );
				e.printStackTrace();
			}catch(IOException e) {
				Log.e(TAG, "DISCOVER_ERROR IOException: "+e.toString() );
				e.printStackTrace();
			} catch(Exception e){
				Log.e(TAG, "DISCOVER_ERROR Exception: "+e.toString() );
				e.printStackTrace();
			}finally{
				try {
					dis.close();
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			return false;
		}
		
		Log.e(TAG, "DISCOVER_ERROR Error code : "+header.errorCode);
		return false;
	}
	
	/**
	 * Looks a unit up on a WRS server. ret starts as curData's own data and is what gets reported
	 * when the login steps fail. A null AddedInfo returns with no callback at all. The port is
	 * read from the system property webeye.wrs.port and defaults to 21. After WrsFtpSearch,
	 * FindUnitList(null) marks the end of the list.
	 */
	public void WRSProcess(String WRSserverIP, String AddedInfo)
	 {		 	
		DiscoveryInfo ret = wrsFailDiscover();
		InetAddress ipaddr;
		
		byte[] buff = new byte[8192]; //reply buffer

		Log.d(TAG, "PCW__WRSProcess " + WRSserverIP + " AddedInfo "+AddedInfo);
		if(AddedInfo == null)
			return;

		 try{
			 ipaddr = InetAddress.getByName(WRSserverIP);
			 socket  = new Socket();
			 InetSocketAddress sockaddr = new InetSocketAddress(ipaddr, Integer.getInteger("webeye.wrs.port", 21));
			 socket.connect(sockaddr, 5000);
			 socket.setSoTimeout(5000);
			 inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			 outStream = new DataOutputStream(socket.getOutputStream());
		 }catch(Exception e){
			 // A connect failure is reported as bFind 5 and also through loginFail.
			 curData.bFind = 5;
			 ((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
			 this.webeyeParm.webeyeService.loginFail(this.webeyeParm, 1);
			 return;
		 }

		// Start FTP connect..
		// 1. Recieve Connection request..
		int Response;
		Response = RecvCommand(buff, buff.length);
		// A negative reply code was already reported by RecvCommand, so only a 0 code is reported
		// here, which avoids a second fallback entry.
		if(Response <= 0){
			if(Response == 0)
				((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(ret);
			closeWrsControl();
			return;
		}
		String username = "USER "+"aa"+"\r\n";
		byte[] sendname = username.getBytes();
		try {
			// The command is ASCII, so its character length equals its byte count.
			outStream.write(sendname, 0, username.length());
			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Response = RecvCommand(buff, buff.length);
		// The USER command must be answered with 331 and the PASS command with 230; any other code
		// reports the fallback and closes the channel.
		if(Response != 331){
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(ret);
			closeWrsControl();
			return;
		}
		String password = "PASS "+"bb"+"\r\n";
		byte[] sendpassword = password.getBytes();
		try {
			outStream.write(sendpassword, 0, password.length());
			outStream.flush();
		} catch (Exception e) {
			ret = wrsFailDiscover();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(ret);
			e.printStackTrace();
		}
		Response = RecvCommand(buff, buff.length);
		if(Response != 230){
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(ret);
			closeWrsControl();
			return;
		}		
		// end FTP server connect
		WrsFtpSearch(1282, Utility.byteToString(AddedInfo.toCharArray(), 0, AddedInfo.length()), 0);
		
		// disconnect WRS server
		try {
			inStream.close();
			outStream.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}

		((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(null);
	 }
	 
	 /**
	  * Builds the fallback entry from curData, with the group name as Name and the port narrowed
	  * to a short.
	  */
	 private DiscoveryInfo wrsFailDiscover(){
		 DiscoveryInfo ret = new DiscoveryInfo();
			ret.Name = curData.wrs_group;
			ret.Model = curData.str_model;
			ret.SerialNum = curData.str_serial;
			ret.IPAddr = curData.str_ip;
			ret.HttpdPort = (short)curData.num_port;
		return ret;
	 }
	 
	 /**
	  * Closes the control channel in order; an IOException stops the remaining closes.
	  */
	 private void closeWrsControl(){
		 try {
			 inStream.close();
			 outStream.close();
			 socket.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Accepts a null stream and always resets socketdata to null, even when close throws.
	  */
	 private void closeDataConnection(DataInputStream dis){
		 try {
			 if(dis != null) dis.close();
			 if(socketdata != null) socketdata.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 socketdata = null;
	 }

	 /**
	  * Connects to the passive address with a 180 s read timeout, keeps only the streams in fields
	  * and reads one reply line; connect errors are swallowed.
	  */
	 public void WRSListProcess()
	 {	 	
		 InetAddress ipaddr;
		 try{
			 ipaddr = InetAddress.getByName(wrsIp);
			 Socket socket = new Socket(ipaddr, wrsPort);
			 socket.setSoTimeout(180*1000);
			 inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			 outStream = new DataOutputStream(socket.getOutputStream());
		 }catch(Exception e){
		 }

		 // start ftp connect..
		 // 1. recv hello msg...
		 byte[] buff = new byte[1024];
		 int Response = RecvCommand(buff, buff.length);
		 if(Response == 0)
		 {
			 return;
		 }
	}
	
	
	 /**
	  * Fills the first count bytes; a count larger than the array throws.
	  */
	 private void memset(byte[] buff, byte ch, int count){
		 for(int i=0; i<count; i++) {
			 buff[i] = ch;
		 }
	 }
	 
	 /**
	  * Fetches one page of unit records. The 636-byte request is scrambled with a one-byte key,
	  * Base64-encoded and sent as RETR after PASV has set the data address. The reply must be 150
	  * (0x0096). A 40-byte header is then unscrambled, and the records it announces are read and
	  * reported. Returns nStart plus the records read, or 0 once that reaches the total or on any
	  * failure.
	  */
	 public int WrsFtpSearch(int nModelType, String AddedInfo, int nStart){
		 byte[] infotmp = new byte[636];
		 memset(infotmp, (byte) 0, 636);
		 Utility.intToByte(infotmp, 0, -1);
		 // With 1282 the word is 1282 << 16 = 0x05020000.
		 Utility.intToByte(infotmp, 4, nModelType<<16);
		 Utility.intToByte(infotmp, 8, -1);
		 infotmp[12] = 32;
		 infotmp[13] = 0;
		 Utility.intToByte(infotmp, 16, wrs_type);
		 Utility.intToByte(infotmp, 20, 596);
		 Utility.intToByte(infotmp, 28, nStart);
		 Utility.intToByte(infotmp, 32, 20);

		 // Serial searches place the UTF-8 word at offset 508 and group searches at offset 40.
		 if(wrs_type == WRS_DISCOVERY_GROUP || wrs_type == WRS_DISCOVERY_SERIAL) { //groupname or serial
			 byte[] tmp = new byte[100];
			 for(int i=0; i<100; i++)
				 tmp[i] = (byte) 0xFF;

			 try {
				 tmp = AddedInfo.getBytes("utf-8");
			 }catch(Exception e){

			 }
			 int szGrouplen = (wrs_type == WRS_DISCOVERY_SERIAL) ? 508 : 40;
			 for(int k =0; k<tmp.length; k++){
				 infotmp[szGrouplen + k] = tmp[k];
			}
		 }else{ //modelname
			 // The model name also goes to 508; this deprecated overload keeps the low eight bits
			 // of each char.
			 AddedInfo.getBytes(0, AddedInfo.length(), infotmp, 508);
		 }

		 // scramble the request with a time based one-byte key
		 byte bySecFramCode = (byte)(System.currentTimeMillis()/1000%127+1);
		 for(int i=0; i<636; i++)
			 infotmp[i] ^= bySecFramCode;

		 String username = new String(Base64.encodeBase64(infotmp));
		 username = "RETR " + username + "\r\n";
		 OpenDataConnection();

		 InetAddress ipaddr;
		 byte[] sendname = username.getBytes();
		 byte[] buff = new byte[636];
		 DataInputStream _dis = null;
		 try {
			 ipaddr = InetAddress.getByName(wrsIp);
			 socketdata  = new Socket();
			 InetSocketAddress sockaddr = new InetSocketAddress(ipaddr, wrsPort);
			 socketdata.connect(sockaddr, 5000);
			 socketdata.setSoTimeout(5000);
			 _dis = new DataInputStream(new BufferedInputStream(socketdata.getInputStream()));
		 }catch(Exception e){
			 e.printStackTrace();
		 }

		 try {
			 outStream.write(sendname, 0, username.length());
			 outStream.flush();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 int Response = RecvCommand(buff, buff.length);
		 if(Response != 0x0096){
			 closeDataConnection(_dis);
			 return 0;
		 }		

		 int nRealReal = 0;
		 byte[] Discover_f = new byte[40];
		 memset(Discover_f, (byte)0xFF, 40);

		 try {

			 _dis.readFully(Discover_f, 0, 40);
		 }catch(Exception e){
			 e.printStackTrace();
			 closeDataConnection(_dis);
			 return 0;
		 }

		 // The reply uses the same scheme: byte 0x0d of the header holds its key.
		 byte byKey = Discover_f[0x0d];
		 for(int i=0; i<40; i++) {
			 Discover_f[i] ^= byKey;
		 }
		 int nListCount = Utility.byteToInt(Discover_f, 32);
		 int nMaxCount  = Utility.byteToInt(Discover_f, 24);
		 byte[] byTmpEC = new byte[WEBEYEINFO_SIZE];
		 int nRead = 0;

		 for(int i=0; i<nListCount; i++) {
			 nRead = 0;
			 // read may return part of a record, so the loop continues until all 580 bytes are in;
			 // an end of stream abandons the page and returns 0.
			 while(nRead < WEBEYEINFO_SIZE){
			  	try {
					int nChunk = _dis.read(byTmpEC, nRead, WEBEYEINFO_SIZE - nRead);
					if( nChunk <= 0 ) {
						socketdata.close();
						_dis.close();
						socketdata = null;
						return 0;
					}
					nRead += nChunk;
				}catch(Exception e){
					closeDataConnection(_dis);
					return 0;
				}
			 }

			 DiscoveryInfo ret = decode_public_webeye_info(byTmpEC, byKey);
			 ((DiscoveryInterface) webeyeParm.webeyeService).FindUnitList(ret);
		 }

		 nStart += nListCount;
		 // For example, with nStart 0, 20 records and a total of 20, the result is 0 and the list
		 // is complete; a total of 45 would return 20 as the next offset.
		 if(nStart == nMaxCount)
			 nRealReal = 0;
		 else
			 nRealReal = nStart;
		 try {
			 // Reads the closing reply line of the transfer before closing the data connection.
			 RecvCommand(buff, buff.length);
			 _dis.close();
			 socketdata.close();
			 socketdata = null;
		 } catch(Exception e){
			 e.printStackTrace();
		 }

		 return nRealReal;
	 }

	/**
	 * Sends PASV and, on reply 227, stores the address and port from the six numbers. A non-digit,
	 * a value above 255 or a line without a terminator returns early, and the earlier wrsIp and
	 * wrsPort are kept.
	 */
	private void OpenDataConnection(){
		byte[] buff = new byte[1024];
		String port = "PASV" + "\r\n";
		byte[] sendport = port.getBytes();
		int Response;
		try {
			outStream.write(sendport, 0, port.length());
			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		} catch (Exception e) {
		}
		Response = RecvCommand(buff, buff.length);
		if(Response != 227){
			return;
		}
		// parse "h1,h2,h3,h4,p1,p2)" following the 27 byte passive mode prefix
		int i, j, tmp;
		int[]   IPPORT = new int[6];
		for(i=0, j=27; i<6; i++, j++){
			IPPORT[i] = 0;
			while((j < buff.length) && (buff[j] != ')') && (buff[j] != ',')){
				if(buff[j] < '0' || buff[j] > '9')
					return;
				IPPORT[i] *= 10;
				IPPORT[i] += buff[j] - '0';
				if(IPPORT[i] > 255)
					return;
				j++;
			}
			if(j >= buff.length)
				return;
		}
		// The port is p1 × 256 + p2; for 19,137 it is 4864 + 137 = 5001.
		tmp = IPPORT[4] * 256 + IPPORT[5];
		wrsIp = new String();
		wrsIp = Integer.toString(IPPORT[0]) + "." + Integer.toString(IPPORT[1]) + "." + Integer.toString(IPPORT[2]) + "." + Integer.toString(IPPORT[3]);
		wrsPort = tmp;
	}
	
	/**
	 * Unscrambles one record in place. The first 68 bytes are XORed once for the EUC-KR name,
	 * which is cut at the first NUL char. The full loop then XORs all 580 bytes, which returns
	 * bytes 0..67 to their scrambled form, but every field read after that starts at offset 68 or
	 * later.
	 */
	private DiscoveryInfo decode_public_webeye_info(byte[] buff, int key)
	{
		byte[] WName = new byte[68];
		String WebEyeName = "";
		for(int i=0; i<68; i++)
		{
			buff[i] ^= key;
			WName[i] = buff[i];
		}

		try {
			WebEyeName = new String(WName, "euc-kr");

			char[] tmpname = WebEyeName.toCharArray();
			int cpos = -1;
			for (int i = 0; i < WebEyeName.length(); i++) {
				if (tmpname[i] == 0) {
					cpos = i;
					break;
				}
			}
			if (cpos >= 0) {
				char[] workname = new char[cpos];
				for (int ai = 0; ai < cpos; ai++) {
					workname[ai] = tmpname[ai];
				}
				WebEyeName = String.valueOf(workname);
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		DiscoveryInfo ret = new DiscoveryInfo();
		char[] tmpWebEyeInfo = new char[WEBEYEINFO_SIZE];

		for(int i=0; i<WEBEYEINFO_SIZE; i++)
		{
			buff[i] ^= key;
			tmpWebEyeInfo[i] = (char)buff[i];
		}
		ret.Name = WebEyeName;
		ret.Model = Utility.byteToString( tmpWebEyeInfo, 68, 16 );
		ret.Location = Utility.byteToString( tmpWebEyeInfo, 84, 128 );
		ret.Description = Utility.byteToString( tmpWebEyeInfo, 212, 256 );
		ret.SerialNum = Utility.byteToString( tmpWebEyeInfo, 468, 32 );
		ret.MacAddr = Utility.byteToString( tmpWebEyeInfo, 500, 24 );
		ret.IPAddr = Utility.byteToString( tmpWebEyeInfo, 524, 24 );
		// The port is read from the 4-byte integer at 548 and narrowed to a short.
		ret.HttpdPort = (short) Utility.byteToInt(buff, 548);
		ret.OwnerID = Utility.byteToString( tmpWebEyeInfo, 564, 16 );

		return ret;
	}
	
	/**
	 * Busy-waits, keeping the CPU occupied, until at least time milliseconds have passed; zero or
	 * negative values return after one check.
	 */
	public void MatrixTime(int time)
	{
		long timeStart = System.currentTimeMillis();
		long timeEnd;
		do
		{
			timeEnd = System.currentTimeMillis();
		}while((timeEnd - timeStart) < time);
	}
	
	/**
	 * Reads one reply line up to '\n' into Buff and returns the leading decimal code up to the
	 * first space or '-'; "227 ..." gives 2, 22, 227. For a multi-line reply only the first line
	 * is consumed. Any exception, such as a line longer than Buff or an end of stream, reports the
	 * fallback entry and returns -1.
	 */
	private int RecvCommand(byte[] Buff, int buffsize){
		int Response = 0;
		int bbacSize = 0;
		byte lastByte = 0;
		try {		
			// read one reply line up to '\n'
			while(lastByte != 0x0a){
				lastByte = inStream.readByte();
				Buff[bbacSize] = lastByte;
				bbacSize++;
			}
			bbacSize=0;
			while ((Buff[bbacSize] != ' ') && (Buff[bbacSize] != '-')){
				if (bbacSize != 0){
					Response *= 10;}
				Response = Response + (Buff[bbacSize] - '0');
				bbacSize++;
			}
			return Response;
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			return -1;
		}catch(NullPointerException e){
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			return -1;
			} catch(Exception e){
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			return -1;
			}
	}
	
	/**
	 * One shared client instance serves all asynchronous search requests.
	 */
	private final OkHttpClient client = new OkHttpClient();
	private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	
	/**
	 * Sends the same search as JSON over HTTPS. The key is four bytes (0x12, 0x34 and two
	 * two-digit numbers from the last four digits of nanoTime), Base64-encoded, followed by the
	 * Base64 SHA-256 of that text plus the word and a constant. A nanoTime ending in 4721 gives
	 * the bytes 47 and 21. Results arrive on the client's callback.
	 */
	private void wrsSearchToJson(String WRSserverIP, String Gid_Serial){
		JSONObject jobj = new JSONObject();
		try {
			// key 제작 과정.
			String curTimes = String.valueOf(System.nanoTime());
			curTimes = curTimes.substring(curTimes.length()-4);
			byte[] userKey = { 0x12, 0x34, Byte.parseByte(curTimes.substring(0,2)), Byte.parseByte(curTimes.substring(2,4))};
			userKey = Base64.encodeBase64(userKey);

			byte[] hashKey = Utility.sha256(new String(userKey)+""+Gid_Serial+""+ "<SEARCH_KEY_SALT>");
			hashKey = Base64.encodeBase64(hashKey);
			String searchWrdKey = new String(userKey)+""+new String(hashKey);

			// command 및 word param 세팅
			String strCmd = null;
			// Types other than serial and group leave the command null.
			if(wrs_type == WRS_DISCOVERY_SERIAL){
				strCmd = "serial";
			}else if(wrs_type == WRS_DISCOVERY_GROUP){
				strCmd = "groupname";
			}
			jobj.put("command", strCmd); //serial or groupname
			jobj.put("word", Gid_Serial); //serial or groupname
			jobj.put("key", searchWrdKey);
		} catch (Exception e) {
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
		}

		RequestBody body = RequestBody.create(JSON, jobj.toString());
		Request request = new Request.Builder().url("https://search.example/api/search").post(body).build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			}
			@Override
		public void onResponse(Call call, Response response) throws IOException {
			// A non-2xx status throws from the callback, and no FindUnitList call follows.
			if(!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response);
			}

			try {
				String resultText = response.body().string();
				JSONObject respObj = new JSONObject(resultText);

				// Any "error" value other than "0" reports the fallback entry.
				if(!respObj.getString("error").equals("0")){
					((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
					return;
				}
				try {
					// "data" holds the array as a string that is parsed a second time; each
					// element becomes one entry, and null ends the list.
					JSONArray searchUnitArr = new JSONArray(respObj.getString("data"));
					call.cancel();

					//유닛 리스트 가져와서 UnitList에 갱신
					for(int i=0; i<searchUnitArr.length(); i++){
						JSONObject unitObj = searchUnitArr.getJSONObject(i);
						DiscoveryInfo ret = new DiscoveryInfo();
						ret.IPAddr = unitObj.getString("ip");
						ret.IPType = unitObj.getString("iptype");
						ret.Model = unitObj.getString("model");
						ret.MacAddr = unitObj.getString("mac");
						ret.SerialNum = unitObj.getString("serial");
						ret.HttpdPort = (short) Short.parseShort(unitObj.getString("port"));

						((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(ret);
					}
					((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(null);
					return;
				}catch(JSONException e1) {
					e1.printStackTrace();
					((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
				}
			}catch (JSONException e) {
				e.printStackTrace();
					((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			}
		}
	});
	}

	/**
	 * Returns true for the 21 listed hardware codes, which makes TCPProcess skip login. Masking
	 * with 0xFFFF compares a negative short by its 16-bit pattern; for example, -1 becomes 0xFFFF.
	 */
	private boolean isServiceChannelNotValid(int Code){

		switch( (Code & 0x0000ffff )) {
			case 0x107b: //	4219
			case 0x107d: //	4221
			case 0x1041: //	4161
			case 0x1050: //	4176
			case 0x1049: //	4169
			case 0x1047: //	4167
			case 0x1057: //	4183
			case 0x1072: //	4210
			case 0x105a: //	4186
			case 0x1068: //	4200
			case 0x1059: //	4185
			case 0x1073: //	4211
			case 0x105b: //	4187
			case 0x1067: //	4199
			case 0x1058: //	4184
			case 0x1074: //	4212
			case 0x105c: //	4188
			case 0x1066: //	4198
			case 0x106f: //	4207
			case 0x106e: //	4206
			case 0x1077: //	4215
				return true;
		}
		return false;
	}
}
