/*
 * Runs one WESP discovery exchange over a LayerDDNS connection and turns the reply into fields of
 * a unitData, which it reports through DiscoveryInterface.FindUnit. requestTCPDiscovery stores
 * four magic shorts and starts a login, passing this object as the LayerService callback. The
 * writer arrives through getOutputStream, and WESPLogin, WESPDisconnect and WESPDiscovery then
 * send 16-byte headers on it, copying it back to layerDDNS.outStream before each flush. Replies
 * enter through processingReceiveMessage, where TCPProcess reads the headers and bodies,
 * processingTCPMessage fills curData, and bFind carries the outcome that is reported.
 */
package com.obvito.WebEye.bProtocol;

import android.util.Log;

import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.unitData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * WESP Discovery 처리부분
 * LayerDDNS 로부터 전송받은 discovery 응답 처리
 */
class LayerDiscoverParser extends Thread implements LayerService {

	private static final String TAG = "LayerDiscoverParser";

	public static final int ACTION_TCP_DISCOVERY		= 0x20;

	public byte DSTEnable;
	/**
	 * The four shorts sent as the body of the discovery request; they start at 0xff each and
	 * requestTCPDiscovery overwrites all four.
	 */
	short[] magic = {0xff, 0xff, 0xff, 0xff};
	public int CurrentAction = ACTION_TCP_DISCOVERY;
	public boolean checkLogin = true;
    	/**
    	 * The record that parsing fills and every FindUnit call passes on; its bFind field holds
    	 * the reported outcome.
    	 */
    	public unitData curData = null;
    	public JWebEyeParm webeyeParm = null;

	//connect type
	public int connectType = 0;

    	protected long AddedFunction = 0;
    	protected long AddedFunction2 = 0;
    	//timezone info
    	public short timezone = 9*60;
		public int isResolutionMap = 0;
		public int isPlaybackSecondStream = 0;
		public int isPTZSupported = 0;
		public int isServiceChannel = 0;
		public int isRemoteDVR = 0;
		public int isMultiFullframe = 0;
		public int isSupportSecondStreamPlayMethod2 = 0;
	static final int MAX_FRAME_SIZE = (1024*128 + 32);

	protected static int timeout = 5000;
	private int HWCode;
	public LayerService layerService;

	private DataOutputStream outputStream = null;
	private ByteArrayOutputStream baos = null;

    public LayerDiscoverParser(unitData curData, JWebEyeParm webeyeParm) {
        this.curData = curData;
		this.webeyeParm = webeyeParm;
		// Every LayerDDNS built here gets this object as its callback, so stream hand-off and
		// received replies come back to this class.
		this.layerService = this;
	}

	public LayerDDNS layerDDNS;

	public boolean bSocketConnected = false;

	/**
	 * Returns Login's result, or -1 when webeyeParm is null or the connection is already up, so a
	 * request made while connected sends nothing new but still replaces the stored magic values.
	 */
	public int requestTCPDiscovery(short magic1, short magic2, short magic3, short magic4) {
		magic[0] = magic1;
		magic[1] = magic2;
		magic[2] = magic3;
		magic[3] = magic4;
		if ( layerDDNS == null || !layerDDNS.isConnected ) {
            layerDDNS = new LayerDDNS(LayerWespEnum.Zone.DISCOVERY,  webeyeParm, layerService);
		}
        if (webeyeParm!= null && !layerDDNS.isConnected ) {
			return layerDDNS.Login();
		}
		else return -1;
	}

	/* 약식 해제 */
	public void onDisconnect() {
		try {
			// An exception here, including one from a layerDDNS that is still null before any
			// request, is caught and only printed.
			layerDDNS.onDisconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//4.connect
	@Override
	public int WESPLogin() {
		// The header's third argument is the command (1 here), and the fourth is the body size (0,
		// so only the header is sent).
		byte[] header = new byte[ 16 ];
		LayerWespEnum.writeHeader(header, 0, 1, 0, 3, webeyeParm.channelNum, webeyeParm.discover_connectionNumber);
		try {
			// Without a stream from getOutputStream this returns -1 without calling
			// loginFailHandle, unlike the IOException path below.
			if( outputStream==null ) {
				return -1;
			}
			outputStream.write(header, 0, 16);
			// Sharing the same writer with layerDDNS keeps both objects writing to one stream.
			setOutputStream();
			outputStream.flush();
			Log.d(TAG, ">>>>>>>>>>> WESPLogin ch "+webeyeParm.channelNum);
		}catch(IOException e){
			layerService.loginFailHandle(-1);
			Log.d(TAG, ">>>>>>>>>>> new WESPLogin IOException channelNum "+webeyeParm.channelNum);
			return -1;
		}

		return 0;
	}

	@Override
	public void WESPDisconnect(){
		Log.d(TAG, ">>>>>>>>>>> WESPDisconnect ch "+webeyeParm.channelNum);
		byte[] header = new byte[ 16 ];
		// Command 2 uses the same header shape as the login. Write errors are printed and dropped
		// because the method returns nothing.
		LayerWespEnum.writeHeader(header, 0, 2, 0, 3, webeyeParm.channelNum, webeyeParm.discover_connectionNumber);

		try {
			if ( outputStream != null ) {
				outputStream.write(header, 0, 16);
				setOutputStream();
				outputStream.flush();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int WESPDiscovery() {
		byte[] header = new byte[ 16 ];
		// Body size 8 matches the four 2-byte magic shorts written after the header, so the
		// request is 16 + 8 = 24 bytes.
		LayerWespEnum.writeHeader(header, 0, ACTION_TCP_DISCOVERY, 8, 3, webeyeParm.channelNum, webeyeParm.discover_connectionNumber);

		try {
			if( outputStream==null ) {
				return -1;
			}
			outputStream.write(header, 0, 16);
			outputStream.writeShort(magic[0]);
			outputStream.writeShort(magic[1]);
			outputStream.writeShort(magic[2]);
			outputStream.writeShort(magic[3]);
			setOutputStream();
			outputStream.flush();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public void loginFailHandle( int errType) {
		Log.d(TAG, ">>>>>>>>>>> Discovery loginFailHandle "+errType);
		// Setting bFind to 3 and calling FindUnit reports a failed unit; processingReceiveMessage
		// uses the same pair.
		curData.bFind = 3;
		((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
	}

	@Override
	public void doActionStopInterval(){};

	@Override
	public void keepAliveTimer(){
	};

	@Override
	public void setIsConnect(boolean bIsConnect) {
		this.bSocketConnected = bIsConnect;
	}

	@Override
	public void getOutputStream(DataOutputStream outputStream) {
		// WESPLogin, WESPDisconnect and WESPDiscovery write nothing until this has supplied a
		// stream.
		this.outputStream = outputStream;
	}
	@Override
	public void setOutputStream() {
		layerDDNS.outStream = outputStream;
	}

	@Override
	public void processingReceiveMessage(LayerWespEnum.JWESP10Header readHeader, DataInputStream inputStream){
		TCPProcess( webeyeParm.address, webeyeParm.port, readHeader, inputStream );

		// Any bFind other than 1 left by TCPProcess becomes 3 and is reported, even when
		// TCPProcess already reported 4.
		if ( curData.bFind != 1 ){
			curData.bFind = 3;
			((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
		}
	}

	@Override
	public void setCheckLogin(boolean checkLogin) {
	}

	@Override
	public void displayErrorHandle(int errorCode) {

	}

	//TCP공급자 구분
	@Override
	public void socketConnectCase() {

		// Only for connect type 0 on a plain connection: a new discovery connection with isSsl set
		// replaces the old one and logs in. The new object already has isSsl true, so it is not
		// retried again this way.
		if( connectType ==0 && layerDDNS.isSsl == false ) {
			layerDDNS=null;
            layerDDNS = new LayerDDNS( LayerWespEnum.Zone.DISCOVERY,  webeyeParm, layerService);
			layerDDNS.isSsl =true;
			layerDDNS.Login();
			Log.d(TAG, ">>>>>>>>>>> Discovery_TCPProcess_RE_requestTCPDiscovery_ssl "+layerDDNS.isSsl);
		}
	}
	//서버로부터 tcp response 읽음
	private void TCPProcess(String _host, int _port, LayerWespEnum.JWESP10Header rtnHeader, DataInputStream inputStream){
		int rtn[];

		boolean IsFindUnit=false;
		// Up to four header/body pairs are read. The loop stops at the first completed reply, at a
		// body read error, or at an oversized body.
		for ( int i = 0; i < 4; i++ ) {
			rtn = LayerWespEnum.readHeader(rtnHeader, inputStream);
			Log.d(TAG, ">>>>>>>>>>> DISCOVERY TCPProcess inputStream "+inputStream + " discover_connectionNumber "+rtnHeader.connectionNumber);

			// A header read that yields -1 moves on to the next pass, unless a unit was already
			// found, in which case bFind 4 is reported and the loop ends.
			if (rtn[0] == -1) {
				Log.d(TAG, ">>>>>>>>>>> DISCOVERY TCPProcess rtn[0] "+rtn[0]);
				if( IsFindUnit == true ){
					curData.bFind = 4;
					((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
					break;
				}
			} else {
				final int MAX_DISCOVERY_BODY_SIZE = 512067;

				// Sizes above 512067 end the loop before the array is allocated, so a bad size
				// field cannot force a huge allocation.
				if (MAX_DISCOVERY_BODY_SIZE < rtnHeader.bodySize) {
					//메모리 부족오류 방지
					Log.e(TAG, "너무 큰 바디 사이즈");
					break;
				}

				if (rtnHeader.bodySize > 0) {
					byte[] body = new byte[rtnHeader.bodySize];

					try {
						inputStream.readFully(body, 0, rtnHeader.bodySize);
					} catch (IOException e) {
						Log.e(TAG,"DISCOVER_ERROR 5: " + e.toString());
						break;
					}

					boolean bComplete = processingTCPMessage(rtnHeader, body);

					// A body counts as complete when bFind is already 1 or 2, even if
					// processingTCPMessage returned false.
					if (IsFindUnit == false && (curData.bFind == 1 || curData.bFind == 2)) {
						IsFindUnit = true;
						bComplete = true;
					}

					if (bComplete) {
						// A completed reply is always reported as bFind 1 with type "tcp", so a 2
						// set during parsing never reaches the listener from here.
						curData.bFind = 1;
						curData.discovery_type = "tcp";
						((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
						break;
					}
				}
			}
		}
		// The socket is closed after the loop whatever the outcome, so each connection serves only
		// one exchange.
		try {
			if ( layerDDNS.socket != null )
			{
				layerDDNS.socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG,"DISCOVER_ERROR 8: " + e.toString());
		}

	}

	//업무별 처리 구분
	private boolean processingTCPMessage(LayerWespEnum.JWESP10Header rtnHeader, byte[] body) {

		// Only error-free replies to command 0x20 are parsed; any other reply returns false.
		if (rtnHeader.errorCode==0 && rtnHeader.commandId == ACTION_TCP_DISCOVERY ) {

			ByteArrayInputStream temp_bais = new ByteArrayInputStream(body, 0, rtnHeader.bodySize);
			DataInputStream dataStream = new DataInputStream(temp_bais);

			int index = 0;
			int place = 0;

			try {
				//body 분석
				byte[] dummy = new byte[256];
				byte[] temp = new byte[100];
				int count = 0;
				int temp2_len = 0;
				// read Magic Number //
				short[] magic = new short[4];
				magic[0] = dataStream.readShort();    // check magic number
				magic[1] = dataStream.readShort();    // check model
				// Here magic[1] chooses the device kind: 5 sets win_dvr to 1, and 4, 12, 16 or
				// 0xff set it to 0. Any other value returns false before curData is changed.
				if (magic[1] == 4)
				{
					curData.win_dvr = 0;
				}
				else if (magic[1] == 5)	//for Windows DVR
				{
					curData.win_dvr = 1;
				}
				else if (magic[1] == 12 || magic[1] == 16 || magic[1] == 0xff)
				{
					curData.win_dvr = 0;
				}
				else	// for error //
				{
					Log.e(TAG, ">>>>>>>>>>> DISCOVER_ERROR Error : Invalid Magic Code : " + magic[1] + "&&" + dummy[1]);
				  	return false;
				}

				magic[2] = dataStream.readShort();    // check hardware version
				magic[3] = dataStream.readShort();

				HWCode = magic[2];
				Log.d(TAG, ">>>>>>>>>>> Received Magic Number : " + magic[0] + ", " + magic[1] + ", " + magic[2] + ", " + magic[3]);
				curData.magic = magic;

				// read model name //
				dataStream.read(dummy, 0, 24);
				// The model ends at the first zero byte within 24 bytes; for example, bytes "ABC"
				// then 0 give place 3 and the model "ABC".
				for (place = 0; place < 24 && dummy[place] != 0; place++)
				;
				String str_model = (new String(dummy)).substring(0, place);
				curData.str_model = str_model;

				// read name //
				dataStream.read(dummy, 0, 24);
				for (place = 0; place < 24 && dummy[place] != 0; place++)
				;
				String str_conn = new String(dummy, 0, place, "euc-kr");
				curData.str_name = str_conn;
				Log.d(TAG, "DISCOVER_ERROR model : " + str_model + ", name : " + str_conn);

				dataStream.read(dummy, 0, 16);
				dataStream.read(dummy, 0, 16);

				// bFind becomes 1 for Windows devices or when magic[1] is 0x10, and 2 otherwise.
				if (curData.win_dvr != 1) {
					if(magic[1] == 0x10){
						curData.bFind = 1;
					}
					else {
						curData.bFind = 2;
					}
				} else {
					curData.bFind = 1;
				}

				// read serial number //
				dataStream.read(dummy, 0, 24);

				// The whole 256-byte buffer is converted, so bytes left over from earlier reads
				// follow the 24 serial bytes.
				char[] sn = new String(dummy).toCharArray();
				String str_serial = Utility.byteToString(sn, 0, sn.length);
				curData.str_serial = str_serial;

				Log.d(TAG, curData.str_model);
				for (place = 0; place < 24 && dummy[place] != 0; place++)
				;

				dataStream.read(dummy, 0, 4);

				dataStream.read(dummy, 0, 48);
				dataStream.read(dummy, 0, 48);
				// The second 48-byte field is copied up to its first zero. It later serves as
				// str_subnet and as the prefix of the long-body name.
				for (place = 0; place < 48 && dummy[place] != 0; place++) {
					temp[place] = dummy[place];
				}
				temp[place] = 0;
				String str_subnet = new String(temp, 0, place);

				dataStream.read(dummy, 0, 20);
				dataStream.read(dummy, 0, 2);
				if (curData.win_dvr != 1) {
					// The count is two bytes high-first; for example, 0x00 0x10 gives 16.
					curData.cnt_channel = dummy[0] * 256 + dummy[1];
				} else {
					curData.cnt_channel = 0;
				}

				// When count is 0, one enable word is read and 41 bytes are skipped. When it is 1
				// to 4, count words are read and 20 + count*20 + 1 bytes are skipped (61 for 2).
				// Both cases then read the name-length short, skip a byte and read the TLS flag (1
				// means true). Any other count leaves temp2_len at 0 and istls unchanged.
				count = dataStream.readShort();
				if (count == 0) {
					curData.ChannelEnable[0] = dataStream.readInt();
					dataStream.read(dummy, 0, 0x29);
					temp2_len = dataStream.readShort();
					dataStream.readByte();

					int res_index2_int = dataStream.readByte();
					if(res_index2_int==1){
						curData.istls = true;
					}else{
						curData.istls = false;
					}

				} else if (count <= 4) {
					for (int i = 0; i < count; i++) {
						curData.ChannelEnable[i] = dataStream.readInt();
					}
					dataStream.read(dummy, 0, (20 + count * 4 * 5) + 1);
					temp2_len = dataStream.readShort();
					dataStream.readByte();
					int res_index2_int  = dataStream.readByte();
					if(res_index2_int==1){
						curData.istls = true;
					}else{
						curData.istls = false;
					}
				}

				// For bodies over 300 bytes, 16 more bytes are appended to the text in temp. The
				// start is capped at 46, so the end stays inside the 100-byte buffer: 46 + 16 =
				// 62, with the terminator at index 62.
				if (rtnHeader.bodySize > 300) {
					dataStream.read(dummy, 0, 16);
					// append to the end of the string held in temp
					for (place = 0; place < 100 && temp[place] != 0; place++)
						;
					// Reaching 100 means no zero was found, so the appended text starts at the
					// front of temp.
					if (place >= 100) {
						place = 0;
					}
					if (place > 46) {
						place = 46;
					}
					for (index = 0; index < 16 && dummy[index] != 0; index++) {
						temp[place + index] = dummy[index];
					}
					temp[place + index] = 0;
					String str_name = new String(temp, 0, place + index);

					// The name is replaced only when temp2_len is nonzero; otherwise the 24-byte
					// name read earlier stays.
					if(temp2_len !=0){
						curData.str_name = str_name;
					}

				} else {
					if(temp2_len !=0){
						curData.str_name = str_subnet;
					}
				}

				Log.d(TAG, ">>>>>>>>>>> DISCOVERY curData-------- ");

			} catch (IndexOutOfBoundsException e) {
				Log.e(TAG, "DISCOVER_ERROR IndexOutOfBoundsException: " + e.toString());
				e.printStackTrace();
			} catch (EOFException e) {
				Log.e(TAG,"DISCOVER_ERROR EOFException: " + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG,"DISCOVER_ERROR IOException: " + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG,"DISCOVER_ERROR Exception: " + e.toString());
				e.printStackTrace();
			} finally{
				try {
					dataStream.close();
					temp_bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return true;
		} else {
			Log.d(TAG, ">>>>>>>>>>> DISCOVERY typeState_LoginFail-------- bComplete false" + rtnHeader.errorCode);
			return false;
		}
	}

	/**
	 * Masks errorCode to its low 16 bits and returns true only for the 21 listed values; for
	 * example, 0x0001107B gives 0x107B = 4219, which is listed.
	 */
	private boolean isServiceChannelNotValid(int errorCode) {
		boolean rtn = false;
		int hiValue =0;
		hiValue = (errorCode & 0xFFFF);

		if (hiValue == 4219 || hiValue == 4221 || hiValue == 4161 || hiValue == 4176 ||
				hiValue == 4169 || hiValue == 4167 || hiValue == 4183 || hiValue == 4210 ||
				hiValue == 4186 || hiValue == 4200 || hiValue == 4185 || hiValue == 4211 ||
				hiValue == 4187 || hiValue == 4199 || hiValue == 4184 || hiValue == 4212 ||
				hiValue == 4188 || hiValue == 4198 || hiValue == 4207 || hiValue == 4206 ||
				hiValue == 4215) {
			rtn = true;
		}
		return rtn;
	}
}
