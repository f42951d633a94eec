/*
 * Runs the audio side of a monitor connection. A reader thread logs in with sni, then loops
 * reading a protocol header and its body and dispatching on the command id, while all outgoing
 * requests are written on a dedicated HandlerThread. Each public request method starts a short
 * thread that posts a message code to handlerAudioCmd, then blocks on syncHandler until
 * callbackAudio has done the matching write and called notifyAll. Replies drive the next step: a
 * login reply leads to an open-site or content-info request, and the content-info reply configures
 * and starts myAudioPlayer and sends the service start. Service frames carrying audio are then
 * copied into AudioData objects and queued on the player, while resolution-info replies fill
 * resolutionlist, which stream-info replies use to name the streams they report.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MonitorNetCtrl_Audio extends BaseNetCtrl 
{
	private String TAG = "WebEye_Monitor_Audio ";

	static final int MAX_FRAME_SIZE = 256032;

	/**
	 * Bodies up to MAX_FRAME_SIZE + 35 = 256067 bytes reuse this buffer; processingMessage
	 * allocates a one-off array for larger ones.
	 */
	private final byte[] frameBuf = new byte[MAX_FRAME_SIZE + 35];

	private boolean bMode;

	private StreamInfo[] streams;
	/**
	 * Content type bytes in a content-info reply; type 4 entries are skipped as well, and other
	 * values are only logged.
	 */
	public final static byte CONT_VID = 0, CONT_AUD = 1;

	static final int ERR_NO_VIDEO = 0x00011001;
	/**
	 * A header error with this code does not trigger the re-login that run performs for other
	 * category-1 errors.
	 */
	static final int ERR_DISABLED_CHANNEL = 0x00011002;

	private int division = 4;
	/**
	 * Chooses whether stream-info results are posted with the channel number or the monitor number
	 * as arg1.
	 */
	public boolean isChannelPicker = false;
	private int streamType = 6;

	
	public int addFunction = 0;

	private boolean bResolutionMap = false;
	/**
	 * Pairs of (nickname, resolution index as decimal text), rebuilt on each resolution-info reply
	 * and searched when naming streams.
	 */
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList();
	
	public AudioPlayer myAudioPlayer;
	/**
	 * Message codes for callbackAudio; the stream-info, content-info and resolution-map requests
	 * use 10, 4 and 12 directly, the same values as their command ids.
	 */
	private final int START_SERVICE = 0x5001;
	private final int STOP_SERVICE = 0x5003;
	private final int SEND_ACK = 0x5005;
	
	/**
	 * Passed to RequestLogin at start and on every re-login.
	 */
	public String sni = "";
	
	
	@Override
	public void run() 
	{
		int errorCode;
		// If the first login fails, the thread reports -1 and disconnects without entering the
		// loop.
		if ((errorCode = RequestLogin(sni)) != 0) 
		{
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		} 
		
		// A keep-alive is sent once more than (timeout/2)*1000 ms have passed since this mark;
		// with integer division a timeout of 31 gives 15000 ms.
		long keepAliveCheckTimer = System.currentTimeMillis();
		isNetError = false;

		// One header object is reused for every message; readHeader overwrites it on each pass.
		JWESP10Header resHeader = new JWESP10Header();

		while(true)
		{
			if(isTerminate == true) break;
			// While disconnected the loop only idles in 10 ms steps; a network error instead posts
			// message 6 with the monitor and channel numbers to the service handler and ends the
			// thread.
			if(!isConnected || isNetError == true)
			{
				if(!isConnected) 
					WebEye.NSLog.e(TAG,"Thread : in not connected");
				if(isNetError == true)
				{
					WebEye.NSLog.e(TAG,"Thread : is Net Error");
					((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage(6,webeyeParm.monNum, webeyeParm.channelNum).sendToTarget();
					return;
				}

				Utility.try2SleepMilliSec(10);
			}
			else
			{
				if(!readHeader(resHeader)) 
				{
					// The flag is acted on at the top of the next pass, which posts the failure
					// and returns.
					isNetError = true;
					Log.e(TAG,"is Net Error :  readHeader(resHeader) == false");
				}
				else
				{
				if(resHeader.errorCode != 0)
				{
					errorCode = resHeader.errorCode;

					// For category-1 errors other than a disabled channel, the failure is
					// reported, the input stream is closed and a fresh login is tried; a second
					// failed login ends the thread.
					if(resHeader.categoryId == 1 && resHeader.errorCode != ERR_DISABLED_CHANNEL){
						webeyeParm.webeyeService.loginFail(webeyeParm, errorCode);
						try{
							inStream.close();
							inStream = null;
							if((errorCode = RequestLogin(sni)) != 0) 
							{			
								webeyeParm.webeyeService.loginFail(webeyeParm, -1);
								onDisconnect();
								return;
							} 
						}
						catch (Exception e){ WebEye.NSLog.e(TAG, "Login error"); }
					}
				} 

				// inStream is set to null before the re-login above, so it stays null if that
				// attempt throws before RequestLogin replaces it; the thread then ends.
				if(inStream == null)
				{
					Log.e(TAG,">>>>>>>>>>>What the  : Stream is null");
					return;
				}
				else
				{
					// Holding the stream's monitor keeps the body read of one message together; a
					// negative bodySize is only logged and nothing is consumed.
					synchronized(inStream)
					{
						if(resHeader.bodySize >= 0)
						{
							processingMessage(resHeader,inStream);
						}else {
							Log.e(TAG, "errorCode : " + resHeader.errorCode
									+ " bodySize : " + resHeader.bodySize
									+ " commandID : " + resHeader.commandId
									+ " categoryID : " + resHeader.categoryId);
						}
					}
					
					try{
						// An interrupt during this pause ends the loop and the thread.
						sleep(5);
					}catch(InterruptedException e){
						break;
					}
				}
			}

				long keepAliveCheckTimerNow = System.currentTimeMillis();
				// This check runs after every read attempt while connected, including one that
				// just failed.
				if((keepAliveCheckTimerNow - keepAliveCheckTimer) > (timeout/2)*1000)
				{
					sendKeepAlive();
					keepAliveCheckTimer = keepAliveCheckTimerNow;
				}
			}
		}
	}
	
	/**
	 * Must consume exactly bodySize bytes of each message, or the next header read starts in the
	 * wrong place. Most bodies are first copied into a buffer and parsed from dis, while audio
	 * service frames are parsed straight from inStream. Commands that need a follow-up call the
	 * blocking request methods, so the reader thread waits until that write has been done.
	 */
	private synchronized void processingMessage(JWESP10Header resHeader,final DataInputStream inStream)
	{
		DataInputStream dis = null;
		ByteArrayInputStream bais = null; 

		// Bodies above 512067 bytes are skipped unread, whatever their command.
		if(resHeader.bodySize > 512067)
		{
			try {
				inStream.skipBytes(resHeader.bodySize);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "너무 큰 바디 사이즈");
			return;
		}else {
			// frameBuf is shared across calls; the method is synchronized, so two calls never fill
			// it at once.
			byte[] frame = frameBuf;

			if(resHeader.errorCode!=0)
			{
				Log.e(TAG, "Receive Error : " + resHeader.errorCode);
			}

			short commandId = resHeader.commandId;

			try
			{
				// audio frames (service start, TRANSMIT_SVR) are read straight from the socket stream
				if (!(resHeader.commandId == 6 && resHeader.transmitType == 2))
				{
					Log.d(TAG, "packet id:" + resHeader.commandId +", type:" + resHeader.transmitType + ", size:" + resHeader.bodySize);

					// Bodies of 256068 to 512044 bytes get a one-off array, and those of 512045 to
					// 512067 bytes are skipped here.
					if(resHeader.bodySize > frame.length)
					{
						try
						{
							if(resHeader.bodySize > 512044)
							{
								inStream.skipBytes(resHeader.bodySize);
								Log.e(TAG,"header size is too big = " + resHeader.bodySize);
								return;
							}
							frame = new byte[resHeader.bodySize];
						}
						catch(OutOfMemoryError e){ 
							Log.e(TAG,"OutofMemory Error========================" + resHeader.bodySize); 
							frame = null;
						}
					}

					// For an empty body dis stays null, so a handler that reads from it ends in
					// the NullPointerException catch below.
					if(resHeader.bodySize > 0)
					{
						inStream.readFully(frame, 0, resHeader.bodySize);
						bais = new ByteArrayInputStream(frame,0,resHeader.bodySize);
						dis = new DataInputStream(bais);
					}
				}

				if (commandId == 1) {
					// A result of 0 moves on to the next request, -2 is accepted with no
					// follow-up, and any other value reports the header's error code and
					// disconnects.
					int resLogin = LoginResponse(resHeader, dis);

					if (resLogin == -2 || resLogin == 0) {
						if (resLogin == 0) {
							// When win_dvr is 2, the open-site request comes first and its reply
							// (command 4099) then asks for content info; otherwise content info is
							// requested directly.
							if (webeyeParm.win_dvr == 2) {
								openSite(webeyeParm.serial);
								Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_LOGIN , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
							}
							else
								requestContentInfo();
						}
					} else {
						Log.e(TAG, "로그인 중에서 오류 : " + resLogin);
						webeyeParm.webeyeService.loginFail(webeyeParm, resHeader.errorCode);
						onDisconnect();
					}
				}
				else if (commandId == 2) {
					Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_DISCONNECT , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
				}
				else if (commandId == 4) {
					Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_CONTENTINFO , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);

					isSoundAble = 0;

					// With a negative channel number there is no audio target, so the entries are
					// left unread and no service start is sent; the body is already buffered, so
					// the stream stays aligned.
					if(webeyeParm.channelNum < 0)
					{
						WebEye.NSLog.e(TAG, "Target channel for audio is null");
						return;
					}

					// Each entry has an 8-byte head (type, count, one skipped byte, channel, size)
					// followed by size bytes of content.
					int nContents = dis.readInt();

					for (int i = 0; i < nContents; i++) {
						byte contentType = dis.readByte();
						byte numsinglecontents = dis.readByte();
						dis.readByte();
						byte channelNum = dis.readByte();
						int contentsSize = dis.readInt();
						if (contentsSize <= 0)
							continue;

						if (contentType == CONT_VID) {
							dis.skipBytes(contentsSize);

						} else if (contentType == CONT_AUD) {
							// 0xff addresses every channel
							if (channelNum != webeyeParm.channelNum && channelNum != (byte) 0xff) 
								dis.skipBytes(contentsSize);
							else if (myAudioPlayer != null) {

								// Only the first 8 bytes of a matching audio entry are read: type,
								// channel, format (unsigned) and bits per sample. They configure
								// the player queue before playback starts.
								short audio_type = dis.readShort();
								short channel = dis.readShort();
								int audio_format = dis.readUnsignedShort();
								short bit_per_sample = dis.readShort();
								
								myAudioPlayer.setQueue(contentType, numsinglecontents, audio_type, channel, audio_format, bit_per_sample, channelNum);
								
								Log.d(TAG, "PPP_AUDIO " + contentType + " " + numsinglecontents + "  " + audio_type + " " + channel + " " + audio_format + " " + bit_per_sample + " " + channelNum);
								
								myAudioPlayer.Play();
							} else
								Log.e(TAG, "audio player is null");
						} else if (contentType == 4) {
							dis.skipBytes(contentsSize);
						} else {
							Log.e(TAG, "undefined content type : error");
						}
					}

					// Sent once the loop ends, whether or not an audio entry matched this channel.
					startService(webeyeParm);
				}
				else if (commandId == 10) {
					Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_STREAMINFO , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
					dis.readByte();

					// The count is a signed byte, so a count of 128 or more is also negative and
					// re-requests stream info instead of being parsed.
					byte nStreams = dis.readByte();

					if (nStreams < 0) {
						requestStreamsInfo();
						return;
					}

					dis.readByte();
					dis.readByte();
					synchronized (streams  = new StreamInfo[nStreams]) {
						StreamInfo[] streamsTemp = new StreamInfo[nStreams];
						int streamSetIndex = 0;
						for (int i = 0; i < nStreams; i++) {
							byte reserved0 = dis.readByte();
							byte reserved1 = dis.readByte();
							// Each stream record is 20 bytes; the two ints keep only their top
							// byte through an arithmetic shift, so 0x1E000000 >> 24 gives 30.
							int video_byte = (dis.readInt() >> 24);
							byte resolution = dis.readByte();
							byte encoding_type = dis.readByte();
							byte aspect_ratio = dis.readByte();
							int frame_rate = (dis.readInt() >> 24);
							byte ns = dis.readByte();
							byte selectable = dis.readByte();
							byte reserved25 = dis.readByte();
							byte reserved26 = dis.readByte();
							byte reserved27 = dis.readByte();
							byte reserved28 = dis.readByte();
							byte reserved29 = dis.readByte();
							
							// The nickname comes from the pair whose index text equals the
							// resolution number; later matches overwrite earlier ones, so the last
							// match wins.
							String nickName = "";
							for(int j = 0; j < resolutionlist.size(); j++) {			
								String res = "" + resolution;
								if(resolutionlist.get(j).second.equalsIgnoreCase(res)) {
									nickName = resolutionlist.get(j).first;
								}
							}
							StreamInfo streamInfo = new StreamInfo(reserved0, reserved1, video_byte, resolution, encoding_type, aspect_ratio, frame_rate, ns, selectable, reserved25, reserved26, reserved27, reserved28, reserved29, nickName);

							// Streams with no frame rate, or with encoding type 4 or 5, are
							// dropped, so streamSetIndex counts only the kept streams.
							if (streamInfo.frame_rate <= 0
									|| streamInfo.encoding_type == 4
									|| streamInfo.encoding_type == 5)
								continue;
							streamsTemp[streamSetIndex++] = streamInfo;
						}
						
						// With three or more streams, encoding type 3 goes to slot 2, slot 0 ends
						// with the highest resolution seen and slot 1 with the lowest. For kept
						// resolutions 2, 5, 1: 2 fills slots 0 and 1, 5 replaces slot 0, and 1
						// replaces slot 1, giving [5, 1, empty].
						if(nStreams >= 3) {
							for(int i = 0; i < streamSetIndex; i++) {
								if(streamsTemp[i].encoding_type == 3) {
									streams[2] = streamsTemp[i];
								} else if(streams[0] == null) {
									streams[0] = streamsTemp[i];
									if(streams[1] != null) {
										if(streams[1].resolution > streams[0].resolution) {
											streams[1] = streams[0];
										}
									} else {
										streams[1] = streamsTemp[i];
									}
								} else if(streams[0].resolution > streamsTemp[i].resolution) {
									if(streams[1] != null) {
										if(streams[1].resolution > streamsTemp[i].resolution) {
											streams[1] = streamsTemp[i];
										}
									} else
										streams[1] = streamsTemp[i];
								} else
									streams[0] = streamsTemp[i];
							}
						} else {
							// Kept streams are already packed at the front of streamsTemp, so any
							// dropped ones leave null entries at the end.
							for(int i = 0; i < nStreams; i++) {
								streams[i] = streamsTemp[i];
							}
						}

						 // Message 5 carries the kept-stream count in arg2 and the array itself as
						 // its object.
						 if(!isChannelPicker)
							((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.monNum, streamSetIndex, streams).sendToTarget();
						else
							((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage(5, webeyeParm.channelNum, streamSetIndex, streams).sendToTarget();
					}
				} else if(commandId == 12) {
							Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_RESOLUTIONINFO , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
							resolutionlist.clear();
							// The count is one unsigned byte followed by 3 padding bytes. Each set
							// then takes 28 bytes: a 16-byte NUL-terminated nickname, width,
							// height, index, an attribute byte and 5 skipped bytes.
							int numSets = dis.read();
							dis.skipBytes(3);
							
							for(int i = 0; i< numSets; i++) {
								byte[] nickname = new byte[16]; 
								dis.read(nickname, 0, nickname.length);
								int j = 0;
								for (j = 0; j < nickname.length; j++) {
									if (nickname[j] == '\0')
										break;
								}
								// The nickname is cut at its first NUL; with no NUL all 16 bytes
								// are kept.
								String nick = new String(nickname);
								nick = nick.substring(0, j);
								short width = dis.readShort();
								short height = dis.readShort();
								short index = dis.readShort();
								byte attributes = dis.readByte();
								Log.d(TAG, "Res Info " + i + " : " + nick + " " + width + ", " + height + " (" + index + "), attr : " + attributes);

								// The index is stored as decimal text so that stream-info parsing
								// can match it against a resolution byte.
								resolutionlist.add(new Pair(nick, "" + index));
								
								dis.skipBytes(5);
						}
								
							
						} else if (commandId == 4099) {
					Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_OPENSITE , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
					//================= Resolution Map 처리 ================================
					byte endian = dis.readByte();
					// The fixed part is 18 bytes: endian, cpu type, a short, an int, a byte, two
					// shorts, a byte and the 4-byte function flags.
					byte cpuType = dis.readByte();
					int startService = (int) dis.readShort() & 0xffffffff;
					int expireTime = (int) dis.readInt() & 0xffffffff;
					int validationLevel = (int)dis.readByte();
					int maxAllowed = (int) dis.readShort() & 0xffffffff;
					int sizecam = (int) dis.readShort() & 0xffffffff;
					int camrosolutions = (int) dis.readByte() & 0xffffffff;
					// This local shadows the public addFunction field, which stays unchanged. Bit
					// 6 turns the resolution-map flag on, and it is never turned off here; a clear
					// bit 14 marks PTZ as supported. For flags 0x40 both end as 1.
					final long addFunction = (long) dis.readInt() & 0xffffffffL;
					if ((addFunction >> 6 & 1L) == 1L)
						isResolutionMap = 1;
					if((addFunction >> 14 & 1L) == 0L )
						isPTZSupported = 1;
					else
						isPTZSupported = 0;

					// Bytes after the fixed 18 are read as a name; a 41-byte body holds a 19-byte
					// name followed by 4 more bytes of function flags.
					if(resHeader.bodySize > 18)
					{
						int size = resHeader.bodySize - 18;
						if(resHeader.bodySize == 41)
							size = size - 4;
						byte[] nickname = new byte[size]; 
						dis.read(nickname, 0, nickname.length);
						if(resHeader.bodySize == 41)
							AddedFunction2 = (long) dis.readInt() & 0xffffffffL;
					}

					// Continues the login chain started for win_dvr 2.
					requestContentInfo();

				} else if (commandId == 7) 
				{
					Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START WESP10_SERVICE_STOP , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
					((MonitorInterface)webeyeParm.webeyeService).onServiceStop(webeyeParm);
				} 
				else if(commandId == 6) 
				{
					// Transmit type 1 answers the service start; only a 24-byte body is parsed,
					// and zero values (or a non-positive quality) leave the current settings in
					// place.
					if (resHeader.transmitType == 1)
					{
						Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START, body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
						if (resHeader.bodySize == 24)
						{
							dis.readByte();
							dis.readByte();
							dis.readByte();
							dis.readByte();
							dis.readByte();
							byte encType = dis.readByte();
							if (encType != 0)
								webeyeParm.setEncType(encType);
							// Keeps the top byte of the int, as in the stream-info parsing.
							int frameRate = dis.readInt() >> 24;
							if (frameRate != 0)
								webeyeParm.frameRate = frameRate;
							dis.readByte();
							byte quality = dis.readByte();
							if (quality > 0)
								webeyeParm.encQuality = quality;
							Log.d(TAG, "## streamInfo ## :: encType(" + webeyeParm.getEncType() + "), frameRate(" + webeyeParm.frameRate
									+ "), resolution(" + webeyeParm.getResolution() + "), quality(" + webeyeParm.encQuality
									+ "), isShowPalRegion(" + webeyeParm.isShowPalRegion() + ")");
						}
						else
							Log.e(TAG, "Error : TRANSMIT_RES body size : " + resHeader.bodySize);
					}
					else if (resHeader.transmitType == 2)
					{
						// This body was not buffered, so it is read here from inStream: a 9-byte
						// prefix (type, version byte, short, channel, status int), then for audio
						// a block whose size depends on the version.
						Log.e(TAG, "<<<< Receive : WESP10_SERVICE_START TRANSMIT_SVR , body size : " + resHeader.bodySize + " channel : " + webeyeParm.channelNum);
						byte trx_type = inStream.readByte();
						byte reserved2 = inStream.readByte();

						inStream.readShort();
						byte channelNum = inStream.readByte();

						int data_size = inStream.readInt();

						// A zero status is success and is stored as the frame's error_code; any
						// other status skips the remaining bodySize - 9 bytes.
						if(data_size == 0) {
							if(trx_type == 1) {
								// The version byte sets how many bytes are skipped before the time
								// fields: 9 for version 0, 21 for versions 1 and 2, none
								// otherwise.
								if(reserved2 == 0)
									inStream.skipBytes(9);
								else if(reserved2 >= 1 && reserved2 <= 2)
									inStream.skipBytes(21);
								else
									Log.e(TAG, "여기에 들어오면 뭔가 잘못된 것. 프레임버전값이 잚못 되었음");

								int startTime = inStream.readInt();
								short startMiliTime  = inStream.readShort();
								byte DST = inStream.readByte();
								short zone = inStream.readShort();
								int audioDataSize = inStream.readInt();

								// Bytes before the audio data are the 9-byte prefix, 13 time and
								// size bytes and the skipped block. With version 0 and a bodySize
								// of 543 that is 31 bytes, which leaves at most 512 bytes of
								// audio.
								int frameHeaderSize = 9 + 13;
								if(reserved2 == 0)
									frameHeaderSize += 9;
								else if(reserved2 >= 1 && reserved2 <= 2)
									frameHeaderSize += 21;
								int remaining = resHeader.bodySize - frameHeaderSize;
								// An out-of-range size discards the rest of the body so that the
								// next header still lines up.
								if(audioDataSize < 0 || audioDataSize > remaining) {
									Log.e(TAG, "invalid audio data size : " + audioDataSize + " body size : " + resHeader.bodySize);
									if(remaining > 0)
										inStream.skipBytes(remaining);
									return;
								}
								
								AudioData audioData = new AudioData(reserved2, audioDataSize);
								// When the allocated frame cannot hold the data, the audio bytes
								// are skipped and the frame is dropped.
								if(audioData.Frame == null || audioData.Frame.length < audioDataSize) {
									Log.e(TAG, "audio frame buffer too small : " + audioDataSize);
									inStream.skipBytes(audioDataSize);
									return;
								}
								audioData.channel_num = channelNum;
								audioData.error_code = data_size;
								audioData.CurrentTimeSec = startTime;
								audioData.CurrentTimeMSec = startMiliTime;
								audioData.DST = DST;
								audioData.TimeZoneMin = zone;
								audioData.DataSize = audioDataSize;
								
								for(int idx=0; idx < audioDataSize; idx++) {
									audioData.Frame[idx] = inStream.readByte();
								}
								
								myAudioPlayer.myAudioQueue.enQueue(audioData);
							} else
								inStream.skipBytes(resHeader.bodySize - 9);
						}else {
							Log.w(TAG, "audio error with code = " + String.valueOf(data_size));
							try {
								inStream.skipBytes(resHeader.bodySize - 9);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} 
				else 
				{
					Log.w(TAG, "Receive default msg, body size:" + resHeader.bodySize);
				}
			}
			catch (IOException e) {
				Log.e(TAG, "processingMessage", e);
			}
			catch (NullPointerException e) {
				Log.e(TAG, "processingMessage", e);
			}
			finally
			{
				try {
					if (dis != null)
						dis.close();
					if (bais != null)
						bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Both public overloads store the parameters first, because the private worker and the
	 * handler-thread write both read webeyeParm.
	 */
	public int startService(JWebEyeParm webEyeParm, boolean bServiceMode) {
		webeyeParm = webEyeParm;
		return startService(bServiceMode);
	}

	public int startService(JWebEyeParm webeyeParm) {
		this.webeyeParm = webeyeParm;
		return startService(false);
	}

	/**
	 * Returns -1 when there are no parameters and 0 otherwise, even if the write fails. The caller
	 * holds syncHandler while the posting thread starts, so callbackAudio's notifyAll cannot run
	 * before wait releases the lock, and the wake-up is not missed.
	 */
	private int startService(boolean bServiceMode) {
		Log.d(TAG, "startService()");
		if(webeyeParm == null) return -1;
		
		this.bMode = bServiceMode;
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {    
				Message m = null;
				m = handlerAudioCmd.obtainMessage(START_SERVICE, bMode ? 1 : 0, 0);	
				handlerAudioCmd.sendMessage(m);
			}
		}).start();
		
			try {
				// An interrupt during the wait is printed, and the method returns as if the
				// request had been sent.
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return 0;
	}
	
	
	/**
	 * Runs on the handler thread. In every sender here, the last writeHeader argument equals the
	 * number of bytes written after the header (12 here: an int, four bytes and an int), so a body
	 * change needs the same change there.
	 */
	private void _startService(boolean bServiceMode)
	{
		byte[] buffer = new byte[12];
		writeHeader(buffer, 0, 6, 12);

		try
		{
			if(outStream == null) return;
			synchronized(outStream)
			{
				outStream.write(buffer, 0, 12);
			
				outStream.writeInt(1);
				outStream.writeByte(1);
				outStream.writeByte(9);
				outStream.writeByte((byte)webeyeParm.requestMode);
				outStream.writeByte((byte)webeyeParm.channelNum);
				outStream.writeInt(0);
			}
		}
		catch (IOException e){ e.printStackTrace(); }
	}
	
	/**
	 * Refused with -1 when not connected; otherwise it blocks until the stop request has been
	 * written.
	 */
	public int stopService() 
	{
		Log.d(TAG, "stopService()");
		if(webeyeParm == null || isConnected == false) return -1;
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {    
				Message m = null;
				m = handlerAudioCmd.obtainMessage(STOP_SERVICE);	
				handlerAudioCmd.sendMessage(m);
			}
		}).start();
		
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return 0;
	}
	
	private void _stopService()
	{
		byte[] buffer = new byte[12];
		// The body is 8 bytes: an int count, one byte, a zero short and the channel.
		writeHeader(buffer, 0, 7, 8);
		try
		{
			if(outStream == null) return;
			synchronized(outStream)
			{
				outStream.write(buffer, 0, 12);
			
				outStream.writeInt(1);
				outStream.writeByte(1);
				outStream.writeShort(0);
				outStream.writeByte(webeyeParm.channelNum);
				outStream.flush();
			}
			WebEye.NSLog.d(TAG,"outStream write : stopService " +webeyeParm.channelNum);
		}
		catch (IOException e){ e.printStackTrace(); }
	}

	/**
	 * Also called from processingMessage when a stream-info reply has a negative count, so the
	 * reader thread waits here until the request is written.
	 */
	public void requestStreamsInfo()
	{
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {    
				Message m = null;
				m = handlerAudioCmd.obtainMessage(10);	
				handlerAudioCmd.sendMessage(m);
			}
		}).start();
		
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	private void _requestStreamsInfo()
	{
		byte[] buffer = new byte[12];

		// The old stream list is dropped before asking; the command 10 reply rebuilds it.
		if(streams != null) streams = null;
		writeHeader(buffer, 0, 10, 1);


		try
		{
			if(outStream == null) { WebEye.NSLog.e(TAG,"socket is null"); return; }
			synchronized(outStream)
			{
				outStream.write(buffer, 0, 12);
				// A single-byte body naming the channel whose streams are wanted.
				outStream.write(webeyeParm.channelNum);
				outStream.flush();
				WebEye.NSLog.d(TAG,"Channel " + webeyeParm.channelNum + " request stream info");
			}
		}
		catch(IOException e){ e.printStackTrace(); }
	}

	/**
	 * Called from the reader thread after login or open-site; the reply (command 4) sets up the
	 * audio player.
	 */
	public void requestContentInfo()
	{
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {    
				Message m = null;
				m = handlerAudioCmd.obtainMessage(4);	
				handlerAudioCmd.sendMessage(m);
			}
		}).start();
		
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	private void _requestContentInfo()
	{
		byte[] buffer = new byte[12];
		if(streams != null) streams = null;
		writeHeader(buffer, 0, 4, 1);
		try
		{
			if(outStream == null) { WebEye.NSLog.e(TAG,"socket is null"); return; }
			synchronized(outStream)
			{
				outStream.write(buffer, 0, 12);
				// Asks about every channel; the reply is filtered by channel when it is parsed.
				outStream.write(0xFF);
				outStream.flush();
				WebEye.NSLog.d(TAG," request content info for audio ");
			}
		}
		catch(IOException e){ e.printStackTrace(); }
	}

    /**
     * Its reply, command 12, rebuilds resolutionlist.
     */
    public void requestResolutionMap()
    {
    	synchronized (syncHandler) {
    	new Thread(new Runnable() {
			public void run() {    
				Message m = null;
				m = handlerAudioCmd.obtainMessage(12);	
				handlerAudioCmd.sendMessage(m);
			}
		}).start();
		
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
    }			
    
    private void _requestResolutionMap()
    {
    	
		byte[] buffer = new byte[12];
		// The 4-byte body is all zeros.
		byte[] body = new byte[4];
		if(streams != null) streams = null;
		writeHeader(buffer, 0, 12, 4);
		
		try
		{
			synchronized(outStream)
			{
				outStream.write(buffer, 0, 12);
				outStream.write(body);
				outStream.flush();
			}
		}catch (IOException e){ e.printStackTrace(); }
    }
    
	@Override
	public void onDisconnect()
	{
		super.onDisconnect();
	}
	
	/**
	 * Uses the same blocking handoff as the other requests, and is refused with -1 when not
	 * connected.
	 */
	private int sendAck()
	{
		if(webeyeParm == null || isConnected == false) return -1;
		
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {    
				Message m = null;
				m = handlerAudioCmd.obtainMessage(SEND_ACK);	
				handlerAudioCmd.sendMessage(m);
			}
		}).start();
		
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return 0;
	}
	
	private void _sendAck()
	{
		byte[] buffer = new byte[12];
		// The body is 4 bytes: one byte, a zero short and the channel.
		writeHeader(buffer, 3, 6, 4);
		try
		{
			if(outStream == null) return;
			synchronized(outStream)
			{
				outStream.write(buffer, 0, 12);
				outStream.writeByte(1);
				outStream.writeShort(0);
				outStream.writeByte(webeyeParm.channelNum);
				outStream.flush();
			}
		}catch (IOException e){ e.printStackTrace(); }
	}
	
	 /**
	  * Monitor for the request handoff: callers wait on it, and callbackAudio notifies every
	  * waiter after each message, including codes it does not handle.
	  */
	 private Object syncHandler;

     /**
      * Runs each write on htAudio's looper, so socket writes from different callers happen one at
      * a time on that thread.
      */
     Handler.Callback callbackAudio = new Handler.Callback() {
			public boolean handleMessage(final Message msg) {
				switch (msg.what) {
				case START_SERVICE : 
						boolean bServiceMode = (msg.arg1 == 1) ? true : false;
						_startService(bServiceMode);
						break;
				case STOP_SERVICE :
						_stopService();
						break;
				case SEND_ACK : 
						_sendAck();
						break;		
				case 10: 
						_requestStreamsInfo();
						break;
				case 4: 
						_requestContentInfo();
						break;
				case 12:
						_requestResolutionMap();
						break;
				}
				synchronized (syncHandler) {
					syncHandler.notifyAll();
				}
				
				// Returning false lets the Handler fall through to its own handleMessage, which
				// this plain Handler leaves empty.
				return false;
			}   	
	    };

	HandlerThread htAudio;
	Handler handlerAudioCmd;


    public int isSoundAble = 0;
	   /**
	    * Starts the command thread and its handler before any request can be posted, and creates
	    * the audio player that content-info replies and audio frames use.
	    */
	   public MonitorNetCtrl_Audio(JWebEyeParm webeyeParm, Context ctx, String sni) 
	    {
	    	super();
	    	this.webeyeParm = webeyeParm;
	    	// Each instance logs under its own channel number.
	    	this.TAG = this.TAG + webeyeParm.channelNum;
	  
	    	this.sni = sni;
	    	
	    	htAudio = new HandlerThread("HandlerThreadAudio");
	    	htAudio.start();
			handlerAudioCmd = new Handler(htAudio.getLooper(),callbackAudio);
	        this.syncHandler = new Object();

			myAudioPlayer = new AudioPlayer();
	    }
}
