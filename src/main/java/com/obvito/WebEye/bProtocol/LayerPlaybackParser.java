/*
 * Acts as the playback client for one recorder connection. It logs in over a direct DDNS socket
 * (connectType 0) or over a P2P relay, writes request packets, and parses the replies. Video
 * packets go to ImageDecoder slots and audio frames go to an AudioPlayer. Public request methods
 * check state and post a Message; the htPlayback thread then runs the matching underscore method,
 * which writes a 16-byte header and a body and calls setOutputStream. Replies drive the startup
 * chain: login, event map, HDD status, then content info and month logs. The content info reply
 * reports loginOK and starts the keep-alive timer.
 */
package com.obvito.WebEye.bProtocol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.widget.Toast;

import com.obvito.WebEye.AudioData;
import com.obvito.WebEye.AudioPlayer;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.LogItem;
import com.obvito.WebEye.MD5;
import com.obvito.WebEye.MyBase64;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

/**
 * Registers itself as layerService, so LayerDDNS and LayerP2P deliver replies and connection
 * events to the overrides below. Every send goes through the single outputStream, which the
 * handler thread, the receive path and the keep-alive timer all write to.
 */
public class LayerPlaybackParser extends Thread implements LayerService {
	public LayerP2P layerP2P;
	public LayerDDNS layerDDNS;
	public boolean bSocketConnected = false; 
	public JWebEyeParm webeyeParm = null;
	
	/**
	 * DST flag from the login reply. Together with timezone it shifts the device clock when a play
	 * request computes a default start time. It counts as enabled only when it equals 1.
	 */
	public byte DSTEnable;

	/**
	 * In DDNS mode this is the socket stream handed over by getOutputStream. In P2P mode Login
	 * builds it over baos, so each request collects in memory until setOutputStream sends it.
	 * onDisconnect closes and nulls it, and in P2P mode only Login creates it again.
	 */
	private DataOutputStream outputStream = null;

	/**
	 * eachParm is indexed by page position (curr_page * onepage_ch_count + i), while image_decoder
	 * is indexed by the slot on screen (i). chkError guards both lookups.
	 */
	public  JWebEyeParm [] eachParm;
	public  ImageDecoder[] image_decoder;
	public   LayerService	layerService;
	private StreamInfo[] streams;
	public boolean isChannelPicker = false;
	int serviceWorking=0;
	public boolean chkLogin=false;
	public int pbChannelNum=1;
	/**
	 * 0 selects the secondary stream. With it, the decoder re-init picks playbackstream2 when the
	 * device reports stream version 2. Play requests set resolution bit 2, or add 32 to channel
	 * numbers, when isPlaybackSecondStream is 1.
	 */
	public int targetStream = 0;
	/**
	 * Keep-alive timeout copied from the static LayerDDNS or LayerP2P value when Login runs. The
	 * login reply may later overwrite those statics.
	 */
	public int pb_timeout=0; 
	private long lastSendTime = 0L;
	private long sendLasttime = 0L;
	/**
	 * Stays true until the first frame of play data (command 7, transmit type 2) arrives. While it
	 * is true, every keep-alive tick reports loginOK again.
	 */
	private boolean bReTry = true;
	/**
	 * When true, a content info reply no longer reports loginOK or starts the keep-alive timer.
	 */
	public boolean bkeepAlive = false;
	/**
	 * Indexed by channel number minus one, so channel numbers must be 1 to 128. A slot equal to
	 * its own channel number means content info named that channel. Most request and decoder loops
	 * skip channels whose slot does not match, so while all slots are still 0 no channel passes
	 * those checks.
	 */
	public int [] bChannelShow = new int[128]; 
	/**
	 * Month log results keyed as year * 100 + month, with the month as the device sent it. A month
	 * reporting 0 or a negative value is not stored.
	 */
	public HashMap<Integer ,Integer> monLog= new HashMap<Integer ,Integer>();
	private TimerTask mTask;
	private Timer mTimer;
	/**
	 * Filled from event map replies, keeping only event words whose top byte equals 240. It is
	 * cleared on each reply.
	 */
	public ArrayList<Integer> eventMap = new  ArrayList<Integer>();
	public int mPlaySpeed =1;
	/**
	 * Set by the first content info reply. HDD status replies request content info only while this
	 * is false, so content info is asked for once per object.
	 */
	private boolean bContentInfo = false;
	private boolean bLog  = false;
	private int firstCount =0;
	/**
	 * Clamped start and end of the last log request. Both stay -1 until _requestLog runs.
	 */
	public long lastfromtime  =-1,lasttotime=-1;  


	static final int MAX_FRAME_SIZE = 256 *1000+32;
	/**
	 * Receive buffer allocated on the first message: 256 bytes in channel-picker mode, 256067
	 * otherwise. A larger body gets a temporary array for that message only and leaves this buffer
	 * as it is.
	 */
	private byte[] channel_buf = null;
	protected static int timeout = 5000;
	private final String TAG = "LayerPlaybackParser ";
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();

	/**
	 * mPlayMode holds the serviceType of the last play request that was fully written; 0 means
	 * paused. mLastState is set to 0 whenever a request is built while mPlayMode is 0, and a
	 * previous value of 1 first resets playTime to 0.
	 */
	public int mPlayMode=0;
	public int mLastState=-1;
	/**
	 * Start second written into play requests. While it is negative and the previous mode was not
	 * paused, the senders set it to device local time minus 600 seconds and set mplayTime to the
	 * millisecond remainder.
	 */
	public int playTime = -1;
	public int mplayTime = -1;


	/**
	 * Recorded range in seconds from the HDD status reply. _requestLog clamps its range to it, and
	 * the month log loop starts from the end value.
	 */
	public int tHddStartSec = 0;
	public int tHddEndSec = 0;

	private int nMonth;
	private int nYear;
	/**
	 * A page shows onepage_ch_count channels. For a count of 4 on page 2, the loops visit eachParm
	 * indices 8 to 11 and decoder slots 0 to 3.
	 */
	public int onepage_ch_count=0;
	public int curr_page=0;
	private Surface[] mSurface;
	ArrayList<Pair<String, String>> soundSurport = new  ArrayList<Pair<String, String>>(); 

	public Activity callActivity;
	/**
	 * Message codes for handlerPlaybackCmd. In the callback, the bare numbers 4, 5, 6, 10 and 25
	 * equal the command ids written by the matching requests. The numbers 7, 153 and 69635 are the
	 * error codes forwarded by processingReceiveMessage.
	 */
	private final int PLAYBACK_START1 = 20490;
	private final int PLAYBACK_START2 = 20491;
	private final int PLAYBACK_SEND_BODY1 = 20492;
	private final int PLAYBACK_SEND_BODY2 = 20493;
	private final int PLAYBACK_REQUEST_LOG = 20495;
	private final int PLAYBACK_REQUEST_LOG_STOP = 20496;

	private boolean bRequestLogin = false;

	Handler handlerPlaybackCmd;
	Handler initImageDecodeHandle;
	HandlerThread htPlayback;

	/**
	 * Carries the arguments of one queued request from the calling thread to the handler thread.
	 * serviceSpeed is used only by the START1 and SEND_BODY1 paths.
	 */
	private static class PlaybackInfo {
		int serviceType;
		boolean requestMode;
		int serviceSpeed;
	}

	/**
	 * One field per message kind. Each post assigns a fresh object, so a queued message keeps its
	 * own arguments even if the same request is posted again before it runs.
	 */
	private PlaybackInfo infoStart;
	private PlaybackInfo infoStart1;
	private PlaybackInfo infoBody;
	private PlaybackInfo infoBody1;
	private PlaybackInfo infoBodyAudio;
	/**
	 * Set to 1 once an audio content entry has started the player. Set to 0 when the player is
	 * missing.
	 */
	public int isSoundAble=0;
	public AudioPlayer myAudioPlayer;
	/**
	 * Feature bit sets from the login reply. LoginResponse turns single bits into the is... flags,
	 * and the decoder re-init tests bits 0, 1 and 19 directly.
	 */
	public long AddedFunction=0;
	public long AddedFunction2=0;

	/**
	 * Runs every request on the htPlayback thread, so socket writes happen off the caller's thread
	 * and in the order they were posted. Returning false is harmless because the Handler is built
	 * with this callback and has no handleMessage of its own.
	 */
	Handler.Callback callbackPlayback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYBACK_START1: {
				PlaybackInfo temp = ((PlaybackInfo)msg.obj);
				_startService(temp.requestMode, temp.serviceType, temp.serviceSpeed);
				// Only mode 0 continues into the START2 case. That case reads the same
				// PlaybackInfo and sends a second play request with serviceType 0 after the first
				// one.
				if (temp.serviceType != 0) break;
			}
			// falls through for mode 0 (paused): the START2 path then asks for the still picture
			case PLAYBACK_START2: {
				PlaybackInfo temp = ((PlaybackInfo)msg.obj);
				_startService(temp.requestMode, temp.serviceType);
			}break;
			case PLAYBACK_SEND_BODY2: {
				PlaybackInfo temp = ((PlaybackInfo)msg.obj);
				_sendVideoRequestBody(temp.serviceType, temp.requestMode);
			} break;   
			case PLAYBACK_SEND_BODY1: {
				PlaybackInfo temp = ((PlaybackInfo)msg.obj);
				_sendVideoRequestBody(temp.serviceType, temp.requestMode, temp.serviceSpeed);
			} break;   
			// 20494 queues the audio play request built by _sendVideoRequestBodyAudio.
			case 20494: {
				PlaybackInfo temp = ((PlaybackInfo)msg.obj);
				_sendVideoRequestBodyAudio(temp.serviceType, temp.requestMode);
			} break;  
			case 4: {
				_requestContentInfo();
			}break;
			case 6: {
				_requestHddStatus();
			} break;
			case 10: {
				_requestStreamsInfo();
			}break;

			case 25: {
				_requestMonthLog(msg.arg1, msg.arg2);
			}break;
			case PLAYBACK_REQUEST_LOG: {
				_requestLog(msg.arg1,msg.arg2);
			} break;
			case 5: {
				_requestEventMap();
			} break;
			case PLAYBACK_REQUEST_LOG_STOP: {
				_requestStopLog();
			} break;
			
			// Error codes forwarded by processingReceiveMessage. Each one shows a toast and
			// finishes the calling activity when one is set.
			case 69635: {
				if(callActivity != null) {
					Toast.makeText(callActivity.getApplicationContext(), callActivity.getString(R.string.connection_full), Toast.LENGTH_SHORT).show();
					callActivity.finish();
				}
			} break;
			case 7:
			case 153:{
				if(callActivity != null) {
					Toast.makeText(callActivity.getApplicationContext(), callActivity.getString(R.string.error_msg7), Toast.LENGTH_SHORT).show();
					callActivity.finish();
				}
			} break;
			}
			return false;
		}
	};

	/**
	 * Starts the command thread and its handler before anything can be posted. It also creates the
	 * audio player that content info replies configure.
	 */
	@SuppressLint("HandlerLeak")
	public LayerPlaybackParser(JWebEyeParm parm, int ct) { 
		webeyeParm = parm;
		layerService = this;
		connectType = ct;
		htPlayback = new HandlerThread("HandlerThreadPlayback");
		htPlayback.start();
		handlerPlaybackCmd = new Handler(htPlayback.getLooper(), callbackPlayback);
		isSoundAble = 0;
		myAudioPlayer = new AudioPlayer();
		// Runs on the main looper when the device acknowledges a play command and binit is true.
		// For each shown channel it picks the stream info to decode, then replaces the decoder
		// with a new one initialised for that stream.
		initImageDecodeHandle =  new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(isChannelPicker){
						if(mSurface == null) {
							mSurface = new Surface[1];
							mSurface[0] = null;
						}

						for(int i =0; i<onepage_ch_count; i++){
							// i is always below onepage_ch_count, so the modulo leaves it
							// unchanged.
							int chk_monIdx = i%onepage_ch_count;
							int chk_paramIdx = (curr_page * onepage_ch_count)+i;
							
							if(chkError(chk_paramIdx, chk_monIdx)) continue;
							
							int ptIdx = eachParm[chk_paramIdx].channelNum - 1;
							if(bChannelShow[ptIdx] == eachParm[chk_paramIdx].channelNum){
								boolean is_stream_ver_2 = false;
							
								// && binds tighter than ||, so this is true when bit 0 is clear
								// and bit 1 is set, or when bit 19 is set. For example,
								// AddedFunction 0x2 gives true and 0x3 gives false.
								if(((AddedFunction>> 0 )&1) == 0&&((AddedFunction>> 1)&1)==1
										|| ((AddedFunction>> 19     )&1) == 1){
									is_stream_ver_2 = true;
								}
								
								if(is_stream_ver_2 == true){
									if(targetStream == 0){
										eachParm[chk_paramIdx].setStreamInfo(eachParm[chk_paramIdx].playbackstream2);
									}else {
										eachParm[chk_paramIdx].setStreamInfo(eachParm[chk_paramIdx].playbackstream1);
									}
								}else{
									eachParm[chk_paramIdx].setStreamInfo(eachParm[chk_paramIdx].playbackstream1);
								}
								// Only an existing decoder is replaced; a null slot is logged and
								// left empty. The null check repeats inside the lock because
								// another thread may clear the slot between the two reads.
								if(image_decoder[chk_monIdx] != null){
									synchronized (image_decoder[chk_monIdx]) {
										if(image_decoder[chk_monIdx] != null){
											image_decoder[chk_monIdx].clearQueue();
											image_decoder[chk_monIdx].close();
											image_decoder[chk_monIdx] = null;
											// When the first surface is null, every slot decodes
											// without a surface. Otherwise each slot uses its own
											// surface.
											if(mSurface[0] == null){
												image_decoder[chk_monIdx] = new ImageDecoder(
														(PlaybackInterface)eachParm[chk_paramIdx].webeyeService, 
														eachParm[chk_paramIdx].channelNum, 
														isChannelPicker, 
														mSurface[0]);
											}else{
												image_decoder[chk_monIdx] = new ImageDecoder(
														(PlaybackInterface)eachParm[chk_paramIdx].webeyeService, 
														eachParm[chk_paramIdx].channelNum, 
														isChannelPicker, 
														mSurface[chk_monIdx]);
											}
											image_decoder[chk_monIdx].initCodec(eachParm[chk_paramIdx]);
											image_decoder[chk_monIdx].is_Nal_analysis = 1;
											image_decoder[chk_monIdx].bForceSWCodec = false;
											Log.d(TAG,">>>>>>>>>>> Playback image_decoder init  " + 
													image_decoder[chk_monIdx].initCodec + " paramIndex "+ chk_paramIdx + " monIndex "+ chk_monIdx);
										}
									}
								}else{
									Log.e(TAG,">>>>>>>>>>> Playback image_decoder is null " + eachParm[chk_paramIdx].channelNum);
								}
							}
						}
					} else {
						boolean is_stream_ver_2 = false;
						
						if(((AddedFunction >> 0 )&1) == 0&&((AddedFunction>> 1)&1)==1
								|| ((AddedFunction>> 19     )&1) == 1){
							is_stream_ver_2 = true;
						}
						
						if(is_stream_ver_2 == true){
							if(targetStream == 0){
								webeyeParm.setStreamInfo(webeyeParm.playbackstream2);
							}else {
								webeyeParm.setStreamInfo(webeyeParm.playbackstream1);
							}
						}else{
							webeyeParm.setStreamInfo(webeyeParm.playbackstream1);
						}
						// In single-channel mode a decoder is recreated only while it is running.
						// A stopped decoder just has its codec initialised again.
						if(image_decoder[0] != null){
							if(image_decoder[0].isRunning()){
								image_decoder[0].clearQueue();
								image_decoder[0].close();
								image_decoder[0] = null;

								image_decoder[0] = new ImageDecoder(
										(PlaybackInterface)webeyeParm.webeyeService, 
										webeyeParm.channelNum, 
										isChannelPicker, 
										mSurface[0]);
							}

							image_decoder[0].initCodec(webeyeParm);
							image_decoder[0].is_Nal_analysis = 1;
						}
					}
				} catch(OutOfMemoryError e){
					// Errors, including running out of memory, are only printed, and playback
					// continues with whatever decoders exist.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	
	/**
	 * DDNS mode creates a new LayerDDNS and returns its Login result. P2P mode reuses the shared
	 * LayerP2P, builds a fresh in-memory output stream and re-registers this object under
	 * pb_connectionNumber. It sends WESPLogin only when the relay is connected and has a line;
	 * otherwise it queues discovery, restarts the connection and returns -1.
	 */
	public int Login() {

		if(connectType == 0){
			Log.d(TAG,">>>>>>>>>>> Playback new LayerDDNS Login  --- channelNum " + webeyeParm.channelNum + " frameRate "
					+ webeyeParm.frameRate + " pb_connectionNumber " + webeyeParm.pb_connectionNumber);
			layerDDNS = null;
			layerDDNS = new LayerDDNS(LayerWespEnum.Zone.PLAYBACK, webeyeParm, layerService);

			pb_timeout = LayerDDNS.timeout;
			return layerDDNS.Login();
		} else {
			if(layerP2P == null) layerP2P = LayerP2P.getInstance();

			pb_timeout = LayerP2P.timeout;
			layerP2P.curStatus = LayerWespEnum.Zone.PLAYBACK;

			if(baos != null) baos = null;
			baos = new ByteArrayOutputStream();
			if(outputStream != null) outputStream = null;
			outputStream = new DataOutputStream(baos);

			// Deleting first leaves exactly one entry for this connection number when Login runs
			// again.
			layerP2P.deletePairObject(webeyeParm.pb_connectionNumber);
			layerP2P.addPairObject(webeyeParm.pb_connectionNumber, layerService);
			
			Log.e(TAG,">>>>>>>>>>> Playback new LayerP2P Login--- channelNum " + webeyeParm.channelNum + " frameRate "
					+ webeyeParm.frameRate + " pb_connectionNumber " + webeyeParm.pb_connectionNumber);
			if(layerP2P.isConnected == true && layerP2P.curLine >= 0){
				return WESPLogin();
			} else {
				Log.d(TAG,">>>>>>>>>>> Playback P2P Playback RESTART Connect--- channelNum " + webeyeParm.channelNum);
				layerP2P.addDiscoveryItem(null, webeyeParm);
				layerP2P.reNTILStartConnection(0, LayerWespEnum.Zone.PLAYBACK);		// if not Login, RestartConnect()
				return -1;
			}
		}
	}

	/**
	 * Synchronized on this, so replies are parsed one at a time. A header with an error code
	 * becomes a handler message, with no body read: 7 and 69635 are kept, and any other code is
	 * sent as 153.
	 */
	@Override
	public void processingReceiveMessage(LayerWespEnum.JWESP10Header header, DataInputStream stream) {
		synchronized (this) {
			// Bodies over 1024067 bytes are skipped, so the stream stays aligned on the next
			// header.
			if (header.bodySize > 1024067) {
				Log.e(TAG, "\ub108\ubb34 \ud070 \ubc14\ub514 \uc0ac\uc774\uc988");
				try {
					stream.skipBytes(header.bodySize);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			if (channel_buf == null) {
				if (isChannelPicker) {
					channel_buf = new byte[256];
				} else {
					channel_buf = new byte[256067];
				}
			}
			byte[] buf = channel_buf;
			if (header.errorCode != 0) {
				Log.e(TAG, "Receive Error : " + header.errorCode);
				int what = (header.errorCode == 7 || header.errorCode == 69635) ? header.errorCode : 153;
				Message msg = handlerPlaybackCmd.obtainMessage(what, Integer.valueOf(0));
				handlerPlaybackCmd.sendMessage(msg);
				return;
			}

			ByteArrayInputStream byteStream = null;
			DataInputStream body = null;
			// Every body except play data is read fully into buf. A zero-size body leaves body
			// null, and a case that reads it then throws NullPointerException, which the catch
			// below logs.
			try {
				// play stream data is read directly from the socket stream
				if (header.commandId != 7 || header.transmitType != 2) {
					if (header.bodySize > buf.length) {
						Log.e(TAG, ">>>>>>>>>>> Playback header.bodySize = " + header.bodySize + ", buf.length = " + buf.length);
						buf = new byte[header.bodySize];
					}
					if (header.bodySize > 0) {
						stream.readFully(buf, 0, header.bodySize);
						byteStream = new ByteArrayInputStream(buf, 0, header.bodySize);
						body = new DataInputStream(byteStream);
					}
				}

				switch (header.commandId) {
				case 1: {
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_LOGIN : " + webeyeParm.channelNum + " pb_connectionNumber "
							+ webeyeParm.pb_connectionNumber);
					// -1 or -3 ends the session. -2 waits for the next reply. 0 requests the event
					// map directly on this thread, starting the startup chain. -4 does nothing.
					int result = LoginResponse(header, body);
					if (result == -1 || result == -3) {
						chkLogin = false;
						layerService.loginFailHandle(header.errorCode);
						onDisconnect();
					} else if (result == 0) {
						_requestEventMap();
						chkLogin = true;
					}
				} break;
				case 2: {
					chkLogin = false;
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_DISCONNECT : " + webeyeParm.channelNum + " pb_connectionNumber "
							+ webeyeParm.pb_connectionNumber);
				} break;
				case 25: {
					// Body layout: int year, byte month, three padding bytes, int month data, four
					// padding bytes. Year y and month 7 give the key y * 100 + 7.
					int year = body.readInt();
					byte month = body.readByte();
					body.readByte();
					body.readByte();
					body.readByte();
					int monthLogData = body.readInt();
					body.readByte();
					body.readByte();
					body.readByte();
					body.readByte();
					int yearMonth = year * 100 + month;
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_MONTHLOG yearMonth " + yearMonth + " monlogdata " + monthLogData);
					if (monthLogData > 0) {
						monLog.put(yearMonth, monthLogData);
					}
				} break;
				case 4: {
					// Marked before parsing, so even a reply rejected by the channel check below
					// stops further content info requests.
					bContentInfo = true;
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_CONTENTINFO  ");
					if (webeyeParm.channelNum < 0) {
						Log.e(TAG, "Target channel for audio is null");
						break;
					}
					// Body layout: an int that is skipped, the record count, then for each record
					// its type, codec, a skipped byte, channel, payload length and payload.
					// aryChname is replaced with a fresh 128-entry array only when it already
					// exists.
					body.readInt();
					int contentCount = body.readInt();
					if (Utility.aryChname != null) {
						Utility.aryChname = null;
						Utility.aryChname = new String[128];
					}
					for (int i = 0; i < contentCount; i++) {
						byte contentType = body.readByte();
						byte codec = body.readByte();
						body.readByte();
						byte chNum = body.readByte();
						int contentLength = body.readInt();
						// A name of 1 to 120 bytes for channel chNum marks its bChannelShow slot:
						// first -1, then chNum once the name is stored. Payloads outside that
						// length range are skipped unread.
						if (contentLength > 0 && contentLength <= 120 && chNum > 0 && contentType == 0) {
							bChannelShow[chNum - 1] = -1;
						}
						if (contentLength > 0 && contentLength <= 120) {
							if (contentType == 0) {
								byte[] nameBuf = new byte[contentLength];
								body.read(nameBuf, 0, contentLength);
								String name = new String(nameBuf);
								if (chNum > 0) {
									Utility.aryChname[chNum - 1] = name.trim();
									bChannelShow[chNum - 1] = chNum;
								}
							} else if (contentType == 1) {
								// Audio entry. With several channels per page, the four parameter
								// shorts are read and dropped, and each audio entry starts the
								// player with fixed settings. With one channel, entries for other
								// channels (except 255) are skipped, and the own channel's
								// parameters configure the player.
								if (onepage_ch_count > 1) {
									if (myAudioPlayer != null) {
										body.readShort();
										body.readShort();
										body.readShort();
										body.readShort();
										myAudioPlayer.setQueue(1, 6, 8, 1, 8000, 960, 1);
										myAudioPlayer.Play();
										isSoundAble = 1;
										soundSurport.add(new Pair<String, String>("" + (int) chNum, "" + isSoundAble));
									}
								} else if (chNum != webeyeParm.channelNum && chNum != 255) {
									body.skipBytes(contentLength);
								} else if (myAudioPlayer != null) {
									short audioParam1 = body.readShort();
									short audioParam2 = body.readShort();
									int audioParam3 = body.readUnsignedShort();
									short audioParam4 = body.readShort();
									myAudioPlayer.setQueue(contentType, codec, audioParam1, audioParam2, audioParam3,
											audioParam4, chNum);
									myAudioPlayer.Play();
									isSoundAble = 1;
								} else {
									WebEye.NSLog.e(TAG, "audio player is null");
									isSoundAble = 0;
								}
							} else if (contentType == 4) {
								body.skipBytes(contentLength);
							} else {
								Log.e(TAG, "undefined content type : error");
							}
						} else if (contentLength > 0) {
							body.skipBytes(contentLength);
						}
					}
					// Reports loginOK with category 4 after each content info reply unless
					// bkeepAlive is set. The keep-alive timer starts only in P2P mode.
					if (!bkeepAlive) {
						webeyeParm.category = 4;
						webeyeParm.webeyeService.loginOK(webeyeParm);
						if (connectType != 0) {
							layerService.keepAliveTimer();
						}
					}
				} break;
				// Body layout: a skipped int, the count, then one int per event. Only events whose
				// top byte is 240 are kept, and an HDD status request follows.
				case 5: {
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_PLAY_EVENTMAP : " + webeyeParm.channelNum);
					body.readInt();
					int eventCount = body.readInt();
					eventMap.clear();
					for (int i = 0; i < eventCount; i++) {
						int event = body.readInt();
						if ((event >> 24 & 0xff) == 240) {
							eventMap.add(Integer.valueOf(event));
						}
					}
					_requestHddStatus();
				} break;
				case 6: {
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_HDD_STATUS : " + webeyeParm.channelNum);
					if (!bContentInfo) {
						_requestContentInfo();
					}
					// Content info is requested before the HDD body is parsed.
					onReceiveHddStatus(body, header.bodySize);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(tHddStartSec * 1000L);
					c.get(Calendar.YEAR);
					c.get(Calendar.MONTH);
					// Calendar uses the default time zone and a 0-based month, hence month + 1
					// when requesting.
					c.setTimeInMillis(tHddEndSec * 1000L);
					int year = c.get(Calendar.YEAR);
					int endMonth = c.get(Calendar.MONTH);
					int oldestYear = year - 2;
					int month = endMonth;
					boolean done = false;
					// request the month logs backwards from the last recorded month, for at most two years
					for (int i = 0; i <= 24 && !done; i++) {
						// Example: end month index 4 in year y requests months 5 down to 1 of y,
						// 12 down to 1 of y - 1, and 12 down to 5 of y - 2. That is 25 months,
						// which is also the loop's iteration cap.
						if (oldestYear * 100 + endMonth <= year * 100 + month) {
							int myMonth = month + 1;
							requestMonthLog(year, myMonth);
							Log.d(TAG, "requestMonthLog " + year + " myMonth" + myMonth);
							if (--month == -1) {
								year--;
								month = 11;
							}
						} else {
							done = true;
						}
					}
				} break;
				case 7: {
					// An empty transmit type 1 reply acknowledges a play command. Decoders are
					// rebuilt on the main thread when binit is set, and then the service is told
					// the stream changed.
					if (header.transmitType == 1) {
						if (header.bodySize == 0) {
							Log.d(TAG, ">>>>>>>>>>> PCW_PB WESP10_PLAY_COMMAND TRANSMIT_RES : Receive body size  " + header.bodySize);
							if (binit) {
								initImageDecodeHandle.obtainMessage().sendToTarget();
							}
							((PlaybackInterface) webeyeParm.webeyeService).setStreamTransition(webeyeParm);
						}
					} else if (header.transmitType == 2) {
						bReTry = false;
						Log.d(TAG, ">>>>>>>>>>> PCW_PB WESP10_PLAY_COMMAND TRANSMIT_SVR : Receive body size  " + header.bodySize);
						// Every frame starts with ten bytes here: an int, a byte, the content
						// type, the frame version, a byte and a short. The skips below subtract
						// these ten bytes from bodySize.
						stream.readInt();
						stream.readByte();
						byte contentType = stream.readByte();
						byte frameVersion = stream.readByte();
						stream.readByte();
						stream.readShort();
						if (contentType == 1) {
							// audio frame
							byte audioChannel = stream.readByte();
							int audioError = stream.readInt();
							if (frameVersion <= 0) {
								stream.skipBytes(9);
							} else {
								stream.skipBytes(21);
							}
							int timeSec = stream.readInt();
							short timeMSec = stream.readShort();
							byte dst = stream.readByte();
							short timeZoneMin = stream.readShort();
							int dataSize = stream.readInt();
							// The audio header is those ten bytes plus channel, error, 9 or 21
							// skipped bytes, seconds, milliseconds, DST, zone and size. That gives
							// 10 + 27 = 37 bytes for version 0 or lower and 10 + 39 = 49
							// otherwise. A size that would run past the body skips the rest of it.
							int audioHeaderSize = frameVersion <= 0 ? 37 : 49;
							if (dataSize < 0 || dataSize > header.bodySize - audioHeaderSize) {
								Log.e(TAG, ">>>>>>>>>>> Playback audio dataSize = " + dataSize + ", bodySize = " + header.bodySize);
								stream.skipBytes(header.bodySize - audioHeaderSize);
								break;
							}
							AudioData data = new AudioData(frameVersion, dataSize);
							data.channel_num = audioChannel;
							data.error_code = audioError;
							data.CurrentTimeSec = timeSec;
							data.CurrentTimeMSec = timeMSec;
							data.DST = dst;
							data.TimeZoneMin = timeZoneMin;
							data.DataSize = dataSize;
							for (int i = 0; i < dataSize; i++) {
								data.Frame[i] = stream.readByte();
							}
							myAudioPlayer.myAudioQueue.enQueue(data);
						} else {
							// offset of the frame info block for each frame version
							int[] infoOffsets = new int[]{27, 39, 43, 43, 43, 43, 43, 43};
							// Only frame versions 2 to 7 are decoded. Each of them has offset 43,
							// so infoSize is 63 bytes and fits even the 256-byte picker buffer.
							// Other versions skip the rest of the body.
							if (frameVersion < 2 || frameVersion >= infoOffsets.length) {
								Log.e(TAG, "11111111111111111111111" + header.errorCode);
								stream.skipBytes(header.bodySize - 10);
								break;
							}
							int infoSize = infoOffsets[frameVersion] + 20;
							stream.readFully(buf, 0, infoSize);
							int monitor;
							if (onepage_ch_count > 1) {
								// Maps the frame's channel to a screen slot. With 4 channels per
								// page on page 1: channel 6 gives 4 - (8 - 6) = 2, channel 10
								// gives 10 - 8 = 2, and channel 2 gives -2 and is skipped. Channel
								// 1 on a later page always lands in slot 1.
								byte chNum = buf[0];
								if (curr_page <= 0 || chNum != 1) {
									if ((curr_page + 1) * onepage_ch_count < chNum) {
										monitor = chNum - (curr_page + 1) * onepage_ch_count;
									} else {
										monitor = onepage_ch_count - ((curr_page + 1) * onepage_ch_count - chNum);
									}
								} else {
									monitor = 1;
								}
							} else {
								monitor = 1;
							}
							if (monitor <= 0) {
								stream.skipBytes(header.bodySize - (infoSize + 10));
								break;
							}
							int monIdx = monitor - 1;
							if (image_decoder.length <= monIdx) {
								stream.skipBytes(header.bodySize - (infoSize + 10));
								break;
							}
							// remain is the video payload: the body size less the info block and
							// the ten leading bytes.
							int remain = header.bodySize - (infoSize + 10);
							if (image_decoder[monIdx] == null) {
								stream.skipBytes(remain);
								break;
							}
							image_decoder[monIdx].frameVersion = frameVersion;
							if (!image_decoder[monIdx].isRunning()) {
								stream.skipBytes(remain);
								break;
							}
							int base = infoOffsets[frameVersion];
							// Byte base + 16 carries flags: bit 0x40 clear marks a key frame, and
							// bit 0x20 sets packetFlag. Encoder type and resolution come from the
							// fixed offsets 23 and 39.
							boolean isIFrame = (buf[base + 16] & 0x40) == 0;
							byte encType = buf[23];
							byte res = buf[39];
							// A change of encoder type records the new type and resolution and
							// drops that frame, so decoding resumes with the next frame.
							if (encType != image_decoder[monIdx].enc_type) {
								image_decoder[monIdx].enc_type = encType;
								image_decoder[monIdx].res = res;
								stream.skipBytes(remain);
								break;
							}
							// Seconds and milliseconds are stored little-endian. For example,
							// bytes 0x10 0x00 0x00 0x00 and 0xF4 0x01 give 16 s and 500 ms, so
							// frameTime is 16500.
							long frameSec = (long) (buf[base + 11] & 0xff) << 24
									| (long) (buf[base + 10] & 0xff) << 16
									| (long) (buf[base + 9] & 0xff) << 8
									| buf[base + 8] & 0xff;
							int frameMSec = (buf[base + 13] & 0xff) << 8 | buf[base + 12] & 0xff;
							byte frameByte14 = buf[base + 14];
							image_decoder[monIdx].res = res;
							// packetInfo is a little-endian 16-bit value. The payload itself stays
							// in the stream and is passed with its length to addPacket.
							long packetInfo = (buf[base + 19] & 0xff) << 8 | buf[base + 18] & 0xff;
							boolean packetMark = buf[base + 17] == 1;
							boolean packetFlag = (buf[base + 16] & 0x20) == 32;
							int packetLength = header.bodySize - infoSize - 10;
							boolean streamFlag = (buf[40] & 4) != 0;
							long frameTime = frameSec * 1000L + frameMSec;
							image_decoder[monIdx].addPacket(stream, packetLength, isIFrame, frameTime, packetInfo, packetMark,
									packetFlag, buf[0], streamFlag);
							Log.d(TAG, "add packet i(" + isIFrame + ") time(" + frameTime + ") length(" + packetLength
									+ ") channel_num(" + monIdx + ") chnum buf " + (int) buf[0]);
						}
					} else if (header.transmitType == 4) {
						// Transmit type 4 takes its fields from buf: seconds big-endian at bytes 4
						// to 7 and milliseconds at bytes 8 and 9. Only image types 0 to 2 are
						// forwarded.
						byte imageType = buf[1];
						long imageSec = (long) (buf[4] & 0xff) << 24
								| (long) (buf[5] & 0xff) << 16
								| (long) (buf[6] & 0xff) << 8
								| buf[7] & 0xff;
						int imageMSec = (buf[8] & 0xff) << 8 | 0xff & buf[9];
						if (imageType == 0 || imageType == 1 || imageType == 2) {
							((PlaybackInterface) webeyeParm.webeyeService).displayImage(imageType, imageSec, imageMSec);
						}
					}
				} break;
				case 8: {
					Log.d(TAG, ">>>>>>>>>>> Playback WESP10_LOG : " + webeyeParm.channelNum);
					// Log replies: transmit type 1 starts a new list. Type 2 carries a part header
					// (a skipped int, the last-part flag, the byte order, two padding bytes and
					// the size), followed by 16-byte records.
					if (header.transmitType == 1) {
						listLog = new ArrayList<>();
						body.readInt();
					} else if (header.transmitType == 2) {
						body.readInt();
						byte lastPacket = body.readByte();
						byte byteOrder = body.readByte();
						body.readByte();
						body.readByte();
						int logSize = body.readInt();
						// Each record is time (4), mtime (2), extra length (2), a skipped byte,
						// category (1), channel (2) and code (4), making 16 bytes. Extra bytes are
						// read, dropped and added to i, so logSize counts them too. Byte order 0
						// swaps time, channel and code, but not mtime.
						for (int i = 0; i < logSize; i += 16) {
							LogItem item = new LogItem();
							item.time = body.readInt();
							item.mtime = body.readShort();
							short extraLength = body.readShort();
							body.readByte();
							item.category = body.readByte();
							item.channel = body.readShort();
							item.code = body.readInt();
							if (byteOrder == 0) {
								TransBigToLittle(item);
							}
							if (extraLength > 0) {
								for (int j = 0; j < extraLength; j++) {
									body.readByte();
								}
								i += extraLength;
							}
							listLog.add(item);
						}
						// Only the last part hands the whole list to the service and clears
						// bRequestLog.
						if (lastPacket == 1) {
							Log.d(TAG, "SDK_PB:::reqEventLog onPlaybackLog = " + listLog.size());
							((PlaybackInterface) webeyeParm.webeyeService).onPlaybackLog(listLog, lastPacket);
							bRequestLog = false;
						}
					}
					bLog = true;
				} break;
				default:
					Log.w(TAG, ">>>>>>>>>>> Playback Receive default msg, body size:" + header.bodySize);
					break;
				}
			} catch (NullPointerException e) {
				Log.e(TAG, ">>>>>>>>>>> Playback processingMessage NULL", e);
			} catch (IOException e) {
				Log.e(TAG, ">>>>>>>>>>> Playback processingMessage IO ", e);
			} finally {
				try {
					if (body != null) {
						body.close();
					}
					if (byteStream != null) {
						byteStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, ">>>>>>>>>>> Playback processingMessage Last IO ", e);
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if(streams != null) streams = null;
		if(channel_buf != null) channel_buf = null;
	}

	/**
	 * Sets the preserveQueue flag on the decoder of each shown slot. Slots whose channel is not
	 * shown are left alone.
	 */
	public void preserveQueue(boolean flag){
		try {
			for (int i = 0; i < onepage_ch_count; i++) {
				int monIdx = i%onepage_ch_count;
				int paramIndex = (curr_page * onepage_ch_count)+i;
				if(onepage_ch_count <=1) monIdx=0;
				if(chkError(paramIndex, monIdx)) continue;
				
				int ptIdx = eachParm[paramIndex].channelNum - 1;
				if(bChannelShow[ptIdx] == eachParm[paramIndex].channelNum) {
					if(image_decoder[monIdx] != null) 
						image_decoder[monIdx].preserveQueue = flag;
				} 
			}
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every decoder queue on the page; any exception is ignored.
	 */
	public void clearQueue(){
		try {
			for(int i =0; i<onepage_ch_count; i++){
				if(image_decoder[i] != null){
					synchronized (image_decoder[i]) {
						if(image_decoder[i] != null){
							image_decoder[i].clearQueue();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}



	/**
	 * The three public overloads store the parameters and queue the request. This one sends
	 * serviceType 1 via START2, the next sends requestMode false via START2, and the third goes
	 * through START1 with a speed.
	 */
	public int startService(JWebEyeParm parm, boolean requestMode){
		Log.d(TAG,"startService_requestMode:" + parm.channelNum);
		webeyeParm = parm;
		return startService(requestMode, 1);
	}

	public int startService(JWebEyeParm parm, int serviceType){
		Log.d(TAG,"startService_serviceType:" + parm.channelNum);
		webeyeParm = parm;
		return startService(false, serviceType);
	}

	public int startService(JWebEyeParm parm, int serviceType, int serviceSpeed){
		Log.d(TAG,"startService_serviceType_serviceSpeed:" + parm.channelNum);
		webeyeParm = parm;
		return startService(false, serviceType, serviceSpeed);
	}

	/**
	 * Returns 0 as soon as START1 is queued; the real work runs later in _startService on the
	 * handler thread.
	 */
	private int startService(boolean requestMode, int serviceType, int serviceSpeed) {

		if(connectType !=0){
			layerP2P.curStatus = LayerWespEnum.Zone.PLAYBACK;
		}
		
		if(infoStart != null) infoStart = null;
		infoStart = new PlaybackInfo();
		infoStart.requestMode = requestMode;
		infoStart.serviceType = serviceType;
		infoStart.serviceSpeed = serviceSpeed;
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_START1, infoStart);
		handlerPlaybackCmd.sendMessage(msg);

		return 0;
	}

	/**
	 * Prepares a decoder for each shown slot, then posts the play request through
	 * sendVideoRequestBody, so the request is sent in a later handler message. In picker mode each
	 * shown slot gets a new decoder and the old reference is dropped without close. Otherwise the
	 * slot onepage_ch_count - 1 is created only when it is empty.
	 */
	private void _startService(boolean requestMode, int serviceType, int serviceSpeed) {
		binit = true;
		if(mSurface == null){
			mSurface = new Surface[1];
			mSurface[0] = null;
		}

		int monIdx=0 ;
		int paramIndex=0;
		if(isChannelPicker){

			for(int i =0; i<onepage_ch_count; i++){

				monIdx = i%onepage_ch_count;
				paramIndex = (curr_page * onepage_ch_count)+i;
				if(onepage_ch_count<= 1) monIdx =0;
				// A single-slot decoder array makes every channel share slot 0.
				if(image_decoder != null && image_decoder.length==1)monIdx=0;

				if(chkError(paramIndex, monIdx)) continue;
				int ptIdx = eachParm[paramIndex].channelNum - 1;
				if(bChannelShow[ptIdx] == eachParm[paramIndex].channelNum){
					if(image_decoder[monIdx] != null) image_decoder[monIdx] = null;

					if(image_decoder[monIdx] == null){
						if(mSurface[0] == null){
							image_decoder[monIdx] = new ImageDecoder((PlaybackInterface)eachParm[paramIndex].webeyeService, eachParm[paramIndex].channelNum, isChannelPicker, mSurface[0]);

						}else{
							image_decoder[monIdx] = new ImageDecoder((PlaybackInterface)eachParm[paramIndex].webeyeService, eachParm[paramIndex].channelNum, isChannelPicker, mSurface[monIdx]);
						}
					}

				}
			}
		} else {
			if(image_decoder[onepage_ch_count-1] == null){
				image_decoder[onepage_ch_count-1] = new ImageDecoder(
						(PlaybackInterface)webeyeParm.webeyeService, 
						webeyeParm.channelNum, 
						isChannelPicker, 
						mSurface[onepage_ch_count-1]);
			}
		}

		sendVideoRequestBody(serviceType, requestMode, serviceSpeed);
	}

	/**
	 * Like the three-argument version, but posts START2 without a speed.
	 */
	private int startService(boolean requestMode, int serviceType) {
		if(connectType !=0){
			layerP2P.curStatus = LayerWespEnum.Zone.PLAYBACK;
		}
		
		if(infoStart1 != null) infoStart1 = null;
		infoStart1 = new PlaybackInfo();
		infoStart1.requestMode = requestMode;
		infoStart1.serviceType = serviceType;
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_START2, infoStart1);
		handlerPlaybackCmd.sendMessage(msg);

		return 0;
	}

	public boolean binit = true;
	/**
	 * Same slot preparation as the three-argument _startService, without the single-slot override,
	 * then posts SEND_BODY2.
	 */
	private void _startService(boolean requestMode, int serviceType) {
		binit = true;
		if(mSurface == null){
			mSurface = new Surface[1];
			mSurface[0] = null;
		}

		int monIdx=0 ;
		int paramIndex=0;
		if(isChannelPicker){
			for(int i =0; i<onepage_ch_count; i++){

				monIdx = i%onepage_ch_count;
				paramIndex = (curr_page * onepage_ch_count)+i;

				if(onepage_ch_count<= 1) monIdx =0;

				if(chkError(paramIndex, monIdx)) continue;
				int ptIdx = eachParm[paramIndex].channelNum - 1;
				if(bChannelShow[ptIdx] == eachParm[paramIndex].channelNum){
					if(image_decoder[monIdx] != null) image_decoder[monIdx] = null;

					if(image_decoder[monIdx] == null){

						if(mSurface[0] == null){
							image_decoder[monIdx] = new ImageDecoder((PlaybackInterface)eachParm[paramIndex].webeyeService, eachParm[paramIndex].channelNum, isChannelPicker, mSurface[0]);
						}else{
							image_decoder[monIdx] = new ImageDecoder((PlaybackInterface)eachParm[paramIndex].webeyeService, eachParm[paramIndex].channelNum, isChannelPicker, mSurface[monIdx]);
						}
					}
				}
			}
		} else {
			if(image_decoder[onepage_ch_count-1] == null)
				image_decoder[onepage_ch_count-1] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[onepage_ch_count-1]);
		}
		sendVideoRequestBody(serviceType, requestMode);

	}

	/**
	 * Returns -1 without parameters, and -2 when any shown channel on the page has no decoder.
	 * Otherwise it queues SEND_BODY2 and returns 0.
	 */
	public int sendVideoRequestBody(int serviceType, boolean requestMode) {

		if(connectType !=0){
			layerP2P.curStatus = LayerWespEnum.Zone.PLAYBACK;
		}
		
		if(webeyeParm == null) return -1;
	
		for (int i = 0; i < onepage_ch_count; i++) {
			int monIdx = i%onepage_ch_count;
			int paramIdx = (curr_page * onepage_ch_count)+i;
			if(chkError(paramIdx, monIdx)) continue;
			if(onepage_ch_count <=1) monIdx=0;
			int ptIdx = eachParm[paramIdx].channelNum - 1;

			if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum && image_decoder[monIdx] == null) {
				return -2;
			}
		}

		if(infoBody != null) infoBody = null;
		infoBody = new PlaybackInfo();
		infoBody.requestMode = requestMode;
		infoBody.serviceType = serviceType;
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_SEND_BODY2, infoBody);
		handlerPlaybackCmd.sendMessage(msg);

		return 0;
	}

	/**
	 * Builds the play command; encoder types other than 6 and 7 send nothing. The body is 28 fixed
	 * bytes plus 2 per content entry, written as 22 + (6 + 2n). For 4 shown channels the header
	 * announces 36 bytes.
	 */
	private void _sendVideoRequestBody(int serviceType, boolean requestMode) {

		byte[] header = new byte[16]; 
		int encType = webeyeParm.getEncType();
		if(encType!=6 && encType != 7)return;

		int bodysize = 6+(getRequestContentCount()*2);
		int total =  22 + (1 * (bodysize));
		LayerWespEnum.writeHeader(header, 0, 7, total, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		if( requestMode == true) webeyeParm.requestMode =1;
		else   webeyeParm.requestMode =0;

		// The header and the body are written in two locked blocks, both under an outer lock on
		// the stream captured here. In P2P mode baos is reset before the header, so
		// setOutputStream sends only this packet.
		DataOutputStream lockStream = outputStream;
		if (lockStream == null) return;
		synchronized (lockStream) {
		try {
			if (outputStream == null){
				Log.d(TAG,">>>>>>>>>>> Playback outputStream null 7");
				return;
			}
			if(connectType == 0){
				if(layerDDNS.isConnected == false) return;
			} else {
				Log.d(TAG,">>>>>>>>>>> Playback isConnected  " + layerP2P.isConnected);
				if(layerP2P.isConnected == false) return;
			}
			synchronized (outputStream) {
				if (outputStream == null)
				{
					Log.d(TAG,">>>>>>>>>>> Playback outputStream null 7");
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
			}
		} catch (IOException e) {
			Log.d(TAG,">>>>>>>>>>> Playback IOException  "+e);
			e.printStackTrace(); 
			return;
		}

		try {
			synchronized (outputStream) {
				if (outputStream == null){
					return;
				}
				// A paused previous state keeps playTime. Otherwise a negative playTime becomes
				// device time ten minutes ago, with the device offset taken from timezone (in
				// minutes) and the DST flag.
				if(mPlayMode == 0){
					if (mLastState != -1 && mLastState == 1) {
						playTime = 0;
					}
					mLastState = 0;
				}else if (playTime < 0) {
					playTime =(int)((System.currentTimeMillis() - (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1))))/1000L)-600;
					mplayTime = (int)((System.currentTimeMillis()- (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1)))) % 1000L);
					long currentSec = (System.currentTimeMillis() - (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1))))/1000L;
				}

				// serviceType 1 and 4 map to play mode 1, 2 to 18, 3 to 2, and 5 to 17. Any other
				// value, 0 included, maps to 64.
				int playmode = 64;

				switch (serviceType) {
				case 1:
				case 4:
					playmode = 1;
					break;
				case 2:
					playmode = 18;
					break;
				case 3:
					playmode = 2;
					break;
				case 5:
					playmode = 17;
					break;
				default:
					break;
				}

				outputStream.writeInt(playTime); // playtime
				outputStream.writeShort((short) ( mplayTime )); // playtime var
				int channelNum = webeyeParm.channelNum;
				byte resolution_flag;
				// Flag 4 is set for multi-channel pages without a surface. For the secondary
				// stream, devices with method 2 get flag bit 2, while others receive channel
				// numbers raised by 32, so channel 3 is requested as 35.
				if(onepage_ch_count >1 && mSurface[0]==null){
					resolution_flag = (byte) 4;
				}else {
					resolution_flag = 0;
				}
				int ch = 0;
				if(isPlaybackSecondStream == 1){
					if(isSupportSecondStreamPlayMethod2 == 1){
						if(targetStream ==0){	
							resolution_flag |= 2;
							pbChannelNum =2;
						}
					}else if(targetStream ==0){
						ch = 32;
						pbChannelNum =2;
					}
				}
				outputStream.writeByte(resolution_flag);
				outputStream.writeByte(0); // supplemental contents stream count
				outputStream.writeDouble(0.0); // link to synchronize
				// Mode 1 becomes 33 on devices with the multi-fullframe bit when a surface is set.
				if(playmode == 1 && isMultiFullframe ==1 && mSurface[0]!=null){
					playmode = 33;
				}
				outputStream.writeByte(playmode); // playmode
				outputStream.writeByte(mPlaySpeed); // play speed

				// Only decoders of shown channels get the speed, matched by slot i.
				for (int i = 0; i < onepage_ch_count; i++) {
					int paramIdx = (curr_page * onepage_ch_count) + i ;
					if(chkError(paramIdx, 0)) continue;
					int ptIdx = eachParm[paramIdx].channelNum - 1;
					if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum){
						if(image_decoder[i] != null)
							image_decoder[i].pb_speed = mPlaySpeed;
					}
				}
				outputStream.writeInt(0x01); // record type
				outputStream.writeInt(0x01);// event type
				outputStream.writeShort(getRequestContentCount());

				// Content entries follow the same shown-channel test as getRequestContentCount, so
				// their number matches the announced count. A single-channel page always writes
				// one entry, with channel 0 when its channel is not shown.
				if(onepage_ch_count >1){
					for (int i = 0; i < onepage_ch_count; i++) {
						int paramIdx = (curr_page * onepage_ch_count) + i ;
						if(chkError(paramIdx, 0)) continue;
						int ptIdx = eachParm[paramIdx].channelNum - 1;
						if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum){
							outputStream.writeByte(0x00); // supplemental contents type
							outputStream.writeByte((byte) (eachParm[paramIdx].channelNum)+ch); // channel number
						}
					}
				}else if(bChannelShow[channelNum - 1] == channelNum){
					outputStream.writeByte(0x00); // supplemental contents type
					outputStream.writeByte((byte) (channelNum)+ch); // channel
				}else{
					outputStream.writeByte(0x00); // supplemental contents type
					outputStream.writeByte(0x00); // channel number
				}
				setOutputStream();
				outputStream.flush();
				Log.d(TAG,">>>>>>>>>>> Playback _sendVideoRequestBody send OK : "+ webeyeParm.channelNum+" pb_connectionNumber "+webeyeParm.pb_connectionNumber+" mPlayMode "+mPlayMode+" requestMode "+requestMode + 
						" playmode "+playmode+" mPlaySpeed "+mPlaySpeed+" playTime "+playTime+" mplayTime "+mplayTime);

			}

		} catch (NullPointerException e) {
			Log.e(TAG,">>>>>>>>>>> Playback Exception  "+e);
			e.printStackTrace(); 
			return;
		}
		catch (IOException e) {
			Log.e(TAG,">>>>>>>>>>> Playback Exception  "+e);
			e.printStackTrace(); 
			return;
		}
		catch (IndexOutOfBoundsException e) { 
			Log.e(TAG,">>>>>>>>>>> Playback Exception  "+e);
			e.printStackTrace(); 
			return;
		}

		// Recorded only after the full packet was written, because every exception returns before
		// this point.
		mPlayMode =serviceType;
		}
	}	


	/**
	 * Same checks as the two-argument version; the request is queued as SEND_BODY1 with the speed.
	 */
	public int sendVideoRequestBody(int serviceType, boolean requestMode, int serviceSpeed) {

		if(connectType !=0){
			layerP2P.curStatus = LayerWespEnum.Zone.PLAYBACK;
		}
		
		if(webeyeParm == null) return -1;

		for (int i = 0; i < onepage_ch_count; i++) {
			int monIdx = i%onepage_ch_count;
			int paramIdx = (curr_page * onepage_ch_count) + i ;
			if(chkError(paramIdx, monIdx)) continue;
			if(onepage_ch_count <=1) monIdx=0;
			int ptIdx = eachParm[paramIdx].channelNum - 1;
			if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum && image_decoder[monIdx] == null) {
				return -2;
			}
		}
	

		if(infoBody1 != null) infoBody1 = null;
		infoBody1 = new PlaybackInfo();
		infoBody1.requestMode = requestMode;
		infoBody1.serviceType = serviceType;
		infoBody1.serviceSpeed = serviceSpeed;
		Log.d(TAG,">>>>>>>>>>> Playback sendVideoRequestBody: "+ webeyeParm.channelNum+" pb_connectionNumber "+webeyeParm.pb_connectionNumber);
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_SEND_BODY1, infoBody1);
		handlerPlaybackCmd.sendMessage(msg);

		return 0;
	}

	/**
	 * Same packet as the two-argument version, except that flag 4 is never set and the sign of
	 * serviceSpeed picks the mode. For example, -4 gives play mode 17 at speed 4, and 4 gives mode
	 * 1 (or 33). The absolute speed becomes mPlaySpeed.
	 */
	@SuppressWarnings("deprecation")
	private void _sendVideoRequestBody(int serviceType, boolean requestMode, int serviceSpeed) {

		byte[] header = new byte[16]; 
		int encType = webeyeParm.getEncType();
		if(encType!=6 && encType != 7)return;
		int bodysize = 6+(getRequestContentCount()*2);
		int total =  22 + (1 * (bodysize));
		LayerWespEnum.writeHeader(header, 0, 7, total, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		if( requestMode == true) webeyeParm.requestMode =1;
		else   webeyeParm.requestMode =0;

		DataOutputStream lockStream = outputStream;
		if (lockStream == null) return;
		synchronized (lockStream) {
		try {
			if (outputStream == null){
				Log.d(TAG,">>>>>>>>>>> Playback outputStream null 7");
				return;
			}
			if(connectType == 0){
				if(layerDDNS.isConnected == false){
					return;
				}
			} else {
				Log.d(TAG,">>>>>>>>>>> Playback isConnected  " + layerP2P.isConnected);
				if(layerP2P.isConnected == false){
					return;
				}
			}
			synchronized (outputStream) {
				if (outputStream == null)
				{
					Log.d(TAG,">>>>>>>>>>> Playback outputStream null 7");
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
			}
		} catch (IOException e) {
			Log.d(TAG,">>>>>>>>>>> Playback IOException  "+e);
			e.printStackTrace(); 
			return;
		}

		try {
			synchronized (outputStream) {
				if (outputStream == null){
					return;
				}
				if(mPlayMode == 0){
					if (mLastState != -1 && mLastState == 1) {
						playTime = 0;
					}
					mLastState = 0;
				}else if (playTime < 0) {
					playTime =(int)((System.currentTimeMillis() - (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1))))/1000L)-600;
					mplayTime = (int)((System.currentTimeMillis()- (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1)))) % 1000L);
					long currentSec = (System.currentTimeMillis() - (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1))))/1000L;
				}

				outputStream.writeInt(playTime); // playtime
				outputStream.writeShort((short) ( mplayTime )); // playtime var
				int channelNum = webeyeParm.channelNum;
				byte resolution_flag = 0;
				int ch = 0;
				if(isPlaybackSecondStream == 1){
					if(isSupportSecondStreamPlayMethod2 == 1){
						if(targetStream==0){
							resolution_flag = (byte) 2;
							pbChannelNum =2;
						}
					}else{
						if(targetStream==0){
							pbChannelNum =2;
							ch = 32;
						}
					}
				}

				outputStream.writeByte(resolution_flag);
				outputStream.writeByte(0); // supplemental contents stream count
				outputStream.writeDouble(0.0); // link to synchronize
				int playmode;
				if(serviceSpeed < 0) playmode = 17;	
				else playmode = 1;

				mPlaySpeed = Math.abs(serviceSpeed); // play speed
				Log.d(TAG,"mPlaySpeed: "+mPlaySpeed);
				for (int i = 0; i < onepage_ch_count; i++) {
					int paramIdx = (curr_page * onepage_ch_count) + i ;
					if(chkError(paramIdx, 0)) continue;
					int ptIdx = eachParm[paramIdx].channelNum - 1;
					if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum){
						if(image_decoder[i] != null)
							image_decoder[i].pb_speed = mPlaySpeed;
					}
				}

				if(playmode == 1 && isMultiFullframe ==1 && mSurface[0]!=null){
					playmode = 33;
				}

				outputStream.writeByte(playmode); // playmode
				outputStream.writeByte(mPlaySpeed); 
				outputStream.writeInt(0x01); // record type
				outputStream.writeInt(0x01);// event type
				outputStream.writeShort(getRequestContentCount());

				if(onepage_ch_count >1){
					for (int i = 0; i < onepage_ch_count; i++) {
						int paramIdx = (curr_page * onepage_ch_count) + i ;
						if(chkError(paramIdx, 0)) continue;
						int ptIdx = eachParm[paramIdx].channelNum - 1;
						if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum){
							outputStream.writeByte(0x00); // supplemental contents type
							outputStream.writeByte((byte) (eachParm[paramIdx].channelNum)+ch); // channel number
						}
					}
				}else if(bChannelShow[channelNum - 1] == channelNum){
					outputStream.writeByte(0x00); // supplemental contents type
					outputStream.writeByte((byte) (channelNum)+ch); // channel
				}else{
					outputStream.writeByte(0x00);
					outputStream.writeByte(0x00);
				}

				setOutputStream();
				outputStream.flush();
				Log.d(TAG,">>>>>>>>>>> Playback _sendVideoRequestBody 2 send OK : "+ webeyeParm.channelNum+" pb_connectionNumber "+webeyeParm.pb_connectionNumber+" mPlayMode "+mPlayMode+" requestMode "+requestMode + 
						" playmode "+playmode+" mPlaySpeed "+mPlaySpeed+" playTime "+playTime+" mplayTime "+mplayTime);
			}
		} catch (NullPointerException e) {
			Log.e(TAG,">>>>>>>>>>> Playback Exception  "+e);
			e.printStackTrace(); 
			return;
		}
		catch (IOException e) {
			Log.e(TAG,">>>>>>>>>>> Playback Exception  "+e);
			e.printStackTrace(); 
			return;
		}
		catch (IndexOutOfBoundsException e) { 
			Log.e(TAG,">>>>>>>>>>> Playback Exception  "+e);
			e.printStackTrace(); 
			return;
		}
		mPlayMode =serviceType;
		}
	}	

	/**
	 * Returns -1 when the active transport is missing or disconnected. The fallback keep-alive
	 * task also calls this.
	 */
	public int requestHddStatus() {
		if(connectType == 0){
			if(layerDDNS == null
					|| layerDDNS.isConnected == false) return -1;
		} else {
			if (layerP2P == null
					|| layerP2P.isConnected == false) return -1;
		}
		Message msg = handlerPlaybackCmd.obtainMessage(6);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Header with a 4-byte zero body. An IO error posts message 37 to the service's handler.
	 */
	private void _requestHddStatus() 
	{ 
		byte[] header = new byte[16]; 
		LayerWespEnum.writeHeader(header, 0, 6, 4, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		try {
			if(connectType !=0){
				baos.reset();
			}
			outputStream.write(header, 0, header.length);
			outputStream.writeInt(0);
			setOutputStream();
			outputStream.flush();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			((PlaybackInterface) webeyeParm.webeyeService).getHandler().obtainMessage(37,0,0).sendToTarget();
		}
	}

	/**
	 * bRequestLog is set before the checks and cleared if they fail. In P2P mode only the
	 * parameters are checked.
	 */
	public int requestLog(int from_time, int to_time) {	
		bRequestLog = true;
		if(connectType == 0){
			if(webeyeParm == null
					|| layerDDNS.isConnected == false
					){
				bRequestLog=false;
				return -1;
			}
		} else {
			if(webeyeParm == null){
				bRequestLog=false;
				return -1;
			}
		}
		
		fromTime = from_time;
		toTime = to_time;
		
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_REQUEST_LOG, from_time, to_time);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Clamps the range to the recorded span: 100 to 900 with a span of 200 to 800 sends 200 to
	 * 800. The 20-byte body holds a zero int, the start with two zero shorts, the end, 999 and two
	 * zero bytes. A failed write clears bRequestLog and posts message 35 to the service.
	 */
	private void _requestLog(int from_time, int to_time) 
	{	
		int tmp_from_time=from_time;
		int tmp_to_time=to_time;

		if(from_time<tHddStartSec){
			tmp_from_time= tHddStartSec;
		}

		if(to_time>tHddEndSec){
			tmp_to_time=tHddEndSec;
		}

		lastfromtime = tmp_from_time;
		lasttotime = tmp_to_time;  

		Log.d(TAG,">>>>>>>>>>> Playback from_time "+tmp_from_time+" to_time "+tmp_to_time);

		byte[] header = new byte[16]; 
		LayerWespEnum.writeHeader(header, 0, 8, 20, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);
		try {
			if(connectType !=0){
				baos.reset();
			}
			outputStream.write(header, 0, header.length);
			outputStream.writeInt(0);
			outputStream.writeInt(tmp_from_time);  
			outputStream.writeShort(0); 
			outputStream.writeShort(0); 
			outputStream.writeInt(tmp_to_time);  
			outputStream.writeShort(999);
			outputStream.writeByte(0);
			outputStream.writeByte(0);
			setOutputStream();
			outputStream.flush();
		} catch (NullPointerException e) {
			bRequestLog=false;
			e.printStackTrace();
			((PlaybackInterface) webeyeParm.webeyeService).getHandler().obtainMessage(35,0,0).sendToTarget();
			
		}catch (IOException e) {
			bRequestLog=false;
			e.printStackTrace();
			((PlaybackInterface) webeyeParm.webeyeService).getHandler().obtainMessage(35,0,0).sendToTarget();
		}
	}

	public int requestStopLog() {

		if(connectType == 0){
			if(webeyeParm == null
					|| layerDDNS.isConnected == false
					) return -1;
		} else {
			if (webeyeParm == null) return -1;
		}
		Message msg = handlerPlaybackCmd.obtainMessage(PLAYBACK_REQUEST_LOG_STOP);
		handlerPlaybackCmd.sendMessage(msg);
		return 0;
	}

	/**
	 * Stop request with the same command id 8, a different first header argument, and a body
	 * holding the int 1.
	 */
	private void _requestStopLog() {
		byte[] header = new byte[16]; 
		LayerWespEnum.writeHeader(header, 3, 8, 4, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);
		try {
			if(connectType !=0){
				baos.reset();
			}
			outputStream.write(header, 0, header.length);
			outputStream.writeInt(1);
			setOutputStream();
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	ArrayList<LogItem> listLog = null;

	public boolean bRequestLog = false; 


	/**
	 * Closes the image decoders and ends the playback service.
	 */
	public int stopService() {

		Log.d(TAG,">>>>>>>>>>> Playback stopService()" );
		// Closes decoders at every index valid in both arrays. It then returns -1, sending no
		// disconnect, when parameters are missing or the DDNS link is down. Otherwise DDNS mode
		// sends a disconnect, and both modes return 0.
		for (int i = 0; i < eachParm.length; i++) {
			if(chkError(i)) continue;

			if(image_decoder[i] != null) {
				synchronized (image_decoder[i]) {
					if(image_decoder[i] != null) {
						image_decoder[i].close();
						image_decoder[i] = null;
					}
				}
			}
		}	

		if(connectType == 0){
			if(webeyeParm == null
					|| layerDDNS.isConnected == false) return -1;
		} else {
			if (webeyeParm == null) return -1;
		}

		if(connectType == 0) layerService.WESPDisconnect();  
		serviceWorking =0;
		return 0;
	}

	/**
	 * Reads a 36-byte layout: two skipped ints, the start seconds, two shorts, the end seconds,
	 * the status, then skipped fields. It stores the range and passes it with the status to the
	 * service.
	 */
	private void onReceiveHddStatus(DataInputStream stream, int bodySize) {
		try {
			stream.readInt();
			stream.readInt();
			int startSec = stream.readInt();
			stream.readShort();
			stream.readShort();
			int endSec = stream.readInt();
			short hddStatus = stream.readShort();
			stream.readShort();
			stream.readInt();
			stream.readShort();
			stream.readShort();
			stream.readInt();
			tHddStartSec = startSec;
			tHddEndSec = endSec;
			((PlaybackInterface) webeyeParm.webeyeService).onHDDStatus(startSec, endSec, hddStatus);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void requestContentInfo() 
	{ 
		Message msg = handlerPlaybackCmd.obtainMessage(4);
		handlerPlaybackCmd.sendMessage(msg);
	}

	/**
	 * Header with a 4-byte zero body.
	 */
	private void _requestContentInfo() { 

		byte[] header = new byte[16]; 
		if(streams != null) streams = null;
		LayerWespEnum.writeHeader(header, 0, 4, 4, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);
		try {
			if (outputStream == null)
			{
				return;
			}
			synchronized (outputStream) {
				if (outputStream == null)
				{
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
				outputStream.writeInt(0);
				setOutputStream();
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}							
	}

	public void requestEventMap() 
	{ 
		Message msg = handlerPlaybackCmd.obtainMessage(5);
		handlerPlaybackCmd.sendMessage(msg);
	}

	/**
	 * The four single-byte writes form the 4-byte zero body announced in the header.
	 */
	private void _requestEventMap() { 

		byte[] header = new byte[16]; 
		if(streams != null) streams = null;
		LayerWespEnum.writeHeader(header, 0, 5, 4, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		try {
			if(outputStream == null){
				Log.e(TAG,"socket is null");
				return;
			}
			synchronized (outputStream) 
			{
				if(outputStream == null){
					Log.e(TAG,"socket is null");
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
				outputStream.write(0);
				outputStream.write(0);
				outputStream.write(0);
				outputStream.write(0);
				setOutputStream();
				outputStream.flush();
				Log.d(TAG, " request event map");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Stores the last requested month and queues the request. The month is 1-based when this is
	 * called from the HDD status loop.
	 */
	public void requestMonthLog(int year,  int month) 
	{ 
		nYear = year;
		nMonth = month;
		Message msg = handlerPlaybackCmd.obtainMessage(25, year, month);
		handlerPlaybackCmd.sendMessage(msg);
	}

	/**
	 * 8-byte body: the year as an int, the month byte and three zero bytes.
	 */
	private void _requestMonthLog(int year,  int month) { 

		byte[] header = new byte[16]; 
		if(streams != null) streams = null;
		LayerWespEnum.writeHeader(header, 0, 25, 8, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		try {
			synchronized (outputStream) 
			{
				if(outputStream == null){
					Log.e(TAG,"socket is null");
					return;
				}

				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
				outputStream.writeInt(year);  
				outputStream.writeByte((byte)(month));
				outputStream.writeByte(0); 
				outputStream.writeByte(0);   
				outputStream.writeByte(0);
				setOutputStream();
				outputStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void requestStreamsInfo() 
	{ 
		Message msg = handlerPlaybackCmd.obtainMessage(10);
		handlerPlaybackCmd.sendMessage(msg);
	}

	/**
	 * category is 1 only while this request is built and returns to 4 afterwards. The 1-byte body
	 * is the channel number.
	 */
	private void _requestStreamsInfo() { 
		category  = 1;
		byte[] header = new byte[16]; 
		if(streams != null) streams = null;
		LayerWespEnum.writeHeader(header, 0, 10, 1, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);
		try {
			if (outputStream == null) 
			{
				Log.e(TAG,"socket is null");
				return;
			}
			synchronized (outputStream) {
				if (outputStream == null) 
				{
					Log.e(TAG,"socket is null");
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
				outputStream.write( (byte) webeyeParm.channelNum);
				setOutputStream();
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		category  = 4;
	}


	/**
	 * Sends a disconnect, closes all decoders, cancels the keep-alive timer and closes the stream.
	 * Afterwards outputStream and baos are null, so in P2P mode Login must run again before
	 * anything can be sent.
	 */
	public void onDisconnect()
	{
		try { 
			layerService.WESPDisconnect();
			chkLogin = false;
			for (int i = 0; i < eachParm.length; i++) {
				if(chkError(i)) continue;
				if(image_decoder[i] != null) {
					synchronized (image_decoder[i]) {
						if(image_decoder[i] != null) {
							image_decoder[i].close();
							image_decoder[i] = null;
						}
					}
				}
			}

			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			if(outputStream != null) { 
				outputStream.close(); 
				outputStream = null;
				baos = null;
			}

			if(connectType == 0){
				if (layerDDNS != null){
					layerDDNS.onDisconnect();
				}
			}

		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a header with command id 2 and an empty body; errors are printed.
	 */
	@Override
	public void WESPDisconnect() {
		Log.d(TAG,">>>>>>>>>>> Playback WESPDisconnect ch " + webeyeParm.channelNum + " pb_connectionNumber " + webeyeParm.pb_connectionNumber);
		byte[] header = new byte[16]; 
		LayerWespEnum.writeHeader(header, 0, 2, 0, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		try {

			if(outputStream != null) {
				if(connectType !=0){
					baos.reset();
				}

				outputStream.write(header, 0, header.length);
				setOutputStream();
				outputStream.flush();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private ByteArrayOutputStream baos= null;

	/**
	 * Delivers the packet. DDNS mode hands outputStream to layerDDNS. P2P mode encodes the whole
	 * content of baos with MyBase64.encode_url and sends it as one command on the current line.
	 * Senders reset baos before writing, so each call carries one request.
	 */
	@Override
	public void setOutputStream() {
		if(connectType == 0){
			layerDDNS.outStream = outputStream;
		} else {
			if(baos==null) {
				Log.d(TAG,">>>>>>>>>>> Playback LIVESTART setOutputStream request baos null : "+webeyeParm.channelNum);
				return;
			}

			String req = MyBase64.encode_url(baos.toByteArray());
			layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, req, true);
		}
	}

	/**
	 * Writes time, channel and code big-endian and reads them back little-endian, which reverses
	 * the bytes of each field. For example, channel 0x0102 becomes 0x0201.
	 */
	void TransBigToLittle(LogItem item)
	{
		ByteBuffer bb = ByteBuffer.allocate(10);
		bb.order(ByteOrder.BIG_ENDIAN);

		bb.putInt(item.time);
		bb.putShort(item.channel);
		bb.putInt(item.code);

		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.position(0);

		item.time =	bb.getInt();
		item.channel = bb.getShort();
		item.code =	bb.getInt();
	}


	private int fromTime;
	private int toTime;

	/**
	 * Sized to onepage_ch_count. Picker mode copies that many surfaces; otherwise only the first
	 * one is copied.
	 */
	public void setSurface(Surface[] surface) {
		mSurface = null;
		mSurface = new Surface[onepage_ch_count];
		if(isChannelPicker){
			for (int i = 0; i < onepage_ch_count; i++) 

				mSurface[i] = surface[i];

		} else 
			mSurface[0] = surface[0];
	}

	protected int category = 1;
   
	/**
	 * Device time zone offset in minutes. The login reply replaces it; the default 540 applies
	 * until then.
	 */
	public short timezone=540;

	public int isResolutionMap = 0;
	public int isPlaybackSecondStream = 0;
	public int isPTZSupported = 0;
	public int isServiceChannel = 0;
	public int isRemoteDVR = 0;
	public int isMultiFullframe = 0;
	
	public int connectType = 0;  
	// 0: DDNS, otherwise P2P

	public int isSupportSecondStreamPlayMethod2 = 0; //0:not supported, 1:suported

	/**
	 * Handles both login replies. A challenge (transmit type other than 1) carries the method byte
	 * SCM and a nonce of 1 to 48 bytes, and returns -2 after the auth code is sent. The final
	 * reply (type 1) sets the keep-alive timeout, time zone, DST and feature flags, and returns 0.
	 * -1 means no body, -3 an error code and -4 a bad nonce length; an IO error also returns 0.
	 */
	protected int LoginResponse(LayerWespEnum.JWESP10Header resHeader, DataInputStream di) {
		try {
			Log.e(TAG,">>>>>>>>>>> Playback LoginResponse " + di + " categoryId "+ (int)resHeader.categoryId + " connectionNumber "+ (int)resHeader.connectionNumber);
			if( di == null ) {
				Log.e(TAG,">>>>>>>>>>> Playback [LoginResponse]DataInputStream Invalid");
				return -1;
			}
			if(resHeader.errorCode != 0){
				Log.e(TAG, ">>>>>>>>>>> Playback [LoginResponse]resHeader.errorCode = " + resHeader.errorCode);
				return -3;
			}

			if(resHeader.transmitType != 1) {
				di.readByte(); // header category
				byte SCM = di.readByte(); 
				int nonceLength = di.readInt();
				if(nonceLength > 48 || nonceLength <= 0) {
					Log.e(TAG,"[LoginResponse]nonceLength Error = " + nonceLength);
					return -4;
				}
				byte[] nonceBuf = new byte[nonceLength];
				di.read(nonceBuf,0, nonceLength);
				String nonce = new String(nonceBuf);  
				sendAuthCode(nonce, SCM);
				return -2; // login in progress, the answer to the auth code follows
			} else { 
				di.readByte(); // header category 
				di.readByte();
				di.readShort();
				if(connectType == 0){
					LayerDDNS.timeout 					= di.readInt(); // keep alive
				}else
				{
					LayerP2P.timeout 					= di.readInt(); // keep alive
				}
				di.readByte();
				timezone					= di.readShort();	
				Log.d(TAG,"timezone(min) : "+timezone);
				// The fields read so far take 11 bytes. A longer body adds a short, DST and the
				// 4-byte feature set, reaching 18 bytes.
				if(resHeader.bodySize > 11){
					di.readShort();
					DSTEnable = di.readByte();
					AddedFunction = (long)((di.readInt())&0xffffffff);
					String.format("0x%02X", AddedFunction);
					// isResolutionMap, isPlaybackSecondStream, isServiceChannel, isMultiFullframe
					// and isRemoteDVR are only ever set to 1, so a later login without the bit
					// leaves them at 1. isPTZSupported is set either way.
					if(((AddedFunction >>6)&1) == 1){
						isResolutionMap = 1;
					}

					if(((AddedFunction >> 1)&1) == 1){
						isPlaybackSecondStream = 1;
					}

					if(((AddedFunction >>14)&1) == 0){
						isPTZSupported = 1;
					}else{
						isPTZSupported = 0;
					}

					if(((AddedFunction >>28)&1) == 1){
						Log.d(TAG,"Service Channel Supported");
						isServiceChannel = 1;
					}

					if(((AddedFunction >>30)&1) == 1){
						isMultiFullframe = 1;
					}

					if(((AddedFunction >> 31)&1) == 1){
						Log.d(TAG,"Remote DVR Supported");
						isRemoteDVR = 1;
					}

					// Bytes past 18 are skipped. A 41-byte body skips 19 of them and keeps its
					// last 4 bytes as AddedFunction2. For other lengths, AddedFunction2 keeps its
					// previous value when bit 0 is tested.
					if(resHeader.bodySize > 18){
						int cnt = resHeader.bodySize-18;
						if(resHeader.bodySize == 41){
							cnt = cnt-4;
						}
						byte[] tempBuf = new byte[cnt];
						di.read(tempBuf,0, cnt);

						if(resHeader.bodySize == 41){
							AddedFunction2 = (long)((di.readInt())&0xffffffff);
						}

						if(((AddedFunction2 >> 0)&1) == 1){
							isSupportSecondStreamPlayMethod2 = 1;
						}else{
							isSupportSecondStreamPlayMethod2 = 0;
						}
					}
				}
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}



	/**
	 * Answers the challenge. SCM 1 hashes the password with MD5, Base64-encodes it, joins nonce +
	 * ":" + that text and hashes again. SCM 2 does the same with SHA-256. Any other SCM leaves the
	 * digest empty. Nothing is sent when the DDNS link is down or credentials are missing.
	 */
	private void sendAuthCode(String nonce, int SCM) {

		if(connectType == 0){
			if(webeyeParm == null
					|| layerDDNS.isConnected == false) return;
		} else {
			if (webeyeParm == null) return;
		}		

		if(webeyeParm.password == null || webeyeParm.username == null) {
			return;
		}

		try {
			byte[] header = new byte[16];
			byte[] digest = new byte[0];
			StringBuffer sb = new StringBuffer();

			if(SCM == 1)
			{
				byte[] bPasswd = new MD5().toDigest(webeyeParm.password.getBytes());
				String sPasswd = new String(Base64.encodeBase64(bPasswd));

				sb.append(nonce).append(":").append(sPasswd);
				digest = new MD5().toDigest(sb.toString().getBytes());
			}
			else if(SCM == 2)
			{
				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				sha.update(webeyeParm.password.getBytes());
				byte[] bPasswd = sha.digest();
				String sPasswd = new String(Base64.encodeBase64(bPasswd));

				sha.update(sb.append(nonce).append(":").append(sPasswd).toString().getBytes());
				digest = sha.digest();
			}

			String combined = new String(Base64.encodeBase64(digest));
			byte[] id_bytes = webeyeParm.username.getBytes(); 
			byte[] pw_bytes = combined.getBytes(); 
			// Body layout: id length int, id bytes, encoded-digest length int, encoded digest; the
			// two ints account for the 8 extra bytes. An IO error reports login failure -1.
			int bodySize = id_bytes.length + pw_bytes.length + 8;
			LayerWespEnum.writeHeader(header, 3, 1, bodySize, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);
			try {
				if (outputStream == null) {
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
				outputStream.writeInt(id_bytes.length);
				outputStream.write(id_bytes, 0, id_bytes.length);
				outputStream.writeInt(pw_bytes.length);
				outputStream.write(pw_bytes, 0, pw_bytes.length);
				setOutputStream();
				outputStream.flush();
			} catch(IOException e) {
				e.printStackTrace();
				layerService.loginFailHandle(-1);
			}
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace(); 
		} 
	}

	/**
	 * Keep-alive with an empty body, run on the timer thread. Until play data arrives, it also
	 * reports loginOK again on each tick.
	 */
	private void _keepAlive() {
		Log.d(TAG,">>>>>>>>>>> Playback _keepAlive ch " + webeyeParm.channelNum);
		byte[] buf = new byte[16];
		LayerWespEnum.writeHeader(buf, 3, 3, 0, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		try {
			synchronized (outputStream) {
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(buf, 0, buf.length);
				setOutputStream();
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(bReTry){
			webeyeParm.webeyeService.loginOK(webeyeParm);	
			Log.d(TAG,">>>>>>>>>>> Playback bReTry ch " + webeyeParm.channelNum);
		}


	}

	/**
	 * The period is the timeout less a third of it, with the first run after 5 seconds; a timeout
	 * of 30 gives a 20-second period. A zero timeout makes Timer.schedule throw
	 * IllegalArgumentException, which the last catch prints. Any existing timer and task are
	 * cancelled and replaced.
	 */
	@Override
	public void keepAliveTimer() {
		lastSendTime = System.currentTimeMillis();
		int timeout = 0;
		int interval = 0;
		if(connectType == 0){
			timeout = LayerDDNS.timeout;
			interval = (LayerDDNS.timeout/3);
		}else{
			timeout = LayerP2P.timeout;
			interval = (LayerP2P.timeout/3);
		}
		
		int timeout_ex = timeout - interval; 
	
		try {
			if(mTimer == null){
				mTimer = new Timer();
				if(mTask != null){
					mTask.cancel();
					mTask = null;
				}
	
				mTask = new TimerTask() {
					@Override
					public void run() {
						_keepAlive();
					}
				};
				mTimer.schedule(mTask, 5000L , timeout_ex * 1000L);
	
			} else {
				mTimer.cancel();
	
				mTask.cancel();
				mTask = new TimerTask() {
					@Override
					public void run() {
						_keepAlive();
					}
				};				
				
				mTimer = new Timer();
				mTimer.schedule(mTask, 5000L , timeout_ex * 1000L);
			}
		} catch(NullPointerException e){
			// If replacing the timer hits a null timer or task, this fallback schedules a task
			// that requests HDD status instead of sending keep-alive.
			if(mTimer == null || mTask == null) {
				mTimer = new Timer();
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}

				mTask = new TimerTask() {
					@Override
					public void run() {
						requestHddStatus();
					}
				};
				mTimer.schedule(mTask, 5000L, timeout_ex * 1000L);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same checks as the video request, except that every decoder is looked up by page slot i. The
	 * request is queued as message 20494.
	 */
	public int sendVideoRequestBodyAudio(int serviceType, boolean requestMode) {

		if(connectType !=0){
			layerP2P.curStatus = LayerWespEnum.Zone.PLAYBACK;
		}
		
		if(webeyeParm == null) return -1;
		for (int i = 0; i < onepage_ch_count; i++) {
			int paramIdx = (curr_page * onepage_ch_count) + i ;
			if(chkError(paramIdx, 0)) continue;
			int ptIdx = eachParm[paramIdx].channelNum - 1;
			if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum) {
				if(image_decoder[i] == null) {
					return -2;
				}
			}
		}


		if(infoBodyAudio != null) infoBodyAudio = null;
		infoBodyAudio = new PlaybackInfo();
		infoBodyAudio.requestMode = requestMode;
		infoBodyAudio.serviceType = serviceType;
		Message msg = handlerPlaybackCmd.obtainMessage(20494, infoBodyAudio);
		handlerPlaybackCmd.sendMessage(msg);

		return 0;
	}

	/**
	 * 32-byte body: the fields of the video request, with requestMode in place of the resolution
	 * flag, then two content entries. They are type 0 for this channel and type 1 with channel
	 * byte 0, the type that content info and play data handle as audio.
	 */
	private void _sendVideoRequestBodyAudio(int serviceType, boolean requestMode) {

		byte[] header = new byte[16]; 
		int encType = webeyeParm.getEncType();
		if(encType!=6 && encType != 7)return;

		int bodysize = 32;  
		LayerWespEnum.writeHeader(header, 0, 7, bodysize, 4, webeyeParm.channelNum, webeyeParm.pb_connectionNumber);

		if( requestMode == true) webeyeParm.requestMode =1;
		else webeyeParm.requestMode =0;

		DataOutputStream lockStream = outputStream;
		if (lockStream == null) return;
		synchronized (lockStream) {
		try {
			if (outputStream == null){
				return;
			}
			synchronized (outputStream) {
				if (outputStream == null){
					return;
				}
				if(connectType !=0){
					baos.reset();
				}
				outputStream.write(header, 0, header.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		Log.d(TAG,"sendVideoRequestBody2");
		try {
			synchronized (outputStream) {
				if (outputStream == null){
					return;
				}
				if(mPlayMode == 0){
					if (mLastState != -1 && mLastState == 1) {
						playTime = 0;
					}
					mLastState = 0;
				}else if (playTime < 0) {
					playTime =(int)((System.currentTimeMillis() - (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1))))/1000L)-600;
					mplayTime = (int)((System.currentTimeMillis()- (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1)))) % 1000L);
					long currentSec = (System.currentTimeMillis() - (Utility.getTimeDiffDVRtoPCMili(timezone*60000, (DSTEnable == 1))))/1000L;
				}

				int playmode = 64;

				switch (serviceType) {
				case 1:
				case 4:
					playmode = 1;
					break;
				case 2:
					playmode = 18;	
					break;
				case 3:
					playmode = 2;	
					break;
				case 5:
					playmode = 17;
					break;
				default:
					break;
				}

				outputStream.writeInt(playTime); // playtime
				outputStream.writeShort((short) ( mplayTime )); // playtime var
				outputStream.writeByte((byte) webeyeParm.requestMode );
				outputStream.writeByte(0); // supplemental contents stream count
				outputStream.writeDouble(0.0); // link to synchronize
				outputStream.writeByte(playmode); // playmode
				outputStream.writeByte(mPlaySpeed); 
				
				for (int i = 0; i < onepage_ch_count; i++) {
					int paramIdx = (curr_page * onepage_ch_count) + i ;
					if(chkError(paramIdx, 0)) continue;
					int ptIdx = eachParm[paramIdx].channelNum - 1;
					if(bChannelShow[ptIdx] == eachParm[paramIdx].channelNum){
						if(image_decoder[i] != null)
							image_decoder[i].pb_speed = mPlaySpeed;
					}
				}	
				
				outputStream.writeInt(0x01); // record type
				int channel = webeyeParm.channelNum;
				outputStream.writeInt(0x01);// event type
				outputStream.writeShort(2);
				outputStream.writeByte(0);  
				outputStream.writeByte((byte) channel); // channel
				outputStream.writeByte(1);
				outputStream.writeByte(0x00); 

				setOutputStream();
				outputStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mPlayMode =serviceType;
		}
	}

	/**
	 * Counts the shown channels on the page: 4 slots with one channel not shown gives 3. A
	 * single-channel page always reports 1, matching the one entry always written.
	 */
	private int getRequestContentCount() {

		int count = onepage_ch_count;
		for (int i = 0; i < onepage_ch_count; i++) {
			int paramIdx = (curr_page * onepage_ch_count) + i ;
			if(chkError(paramIdx, 0)){
				count--;
			}else{
				int ptIdx = eachParm[paramIdx].channelNum - 1;
				if(bChannelShow[ptIdx] != eachParm[paramIdx].channelNum)
					count--;
			}
		}
		if(onepage_ch_count == 1) count=1;
		return count;
	}

	/**
	 * True when the index is out of range for either array. A null array passes the test for that
	 * array.
	 */
	private boolean chkError(int currIdx) {
		try {
			if( eachParm != null && eachParm.length <= currIdx ) return true;
			if( image_decoder != null && image_decoder.length <= currIdx ) return true;
		} catch(Exception e) { return true; }
		return false;
	}
	
	/**
	 * Checks the page index against eachParm and the slot index against image_decoder separately.
	 */
	private boolean chkError(int currIdx, int currIdx2) {
		try {
			if( eachParm != null && eachParm.length <= currIdx ) return true;
			if( image_decoder != null && image_decoder.length <= currIdx2 ) return true;
		} catch(Exception e) { return true; }
		return false;
	}

	@Override
	public void setCheckLogin(boolean b) {
		chkLogin = b;
	}

	/**
	 * Only DDNS mode adopts the socket stream; P2P mode keeps the in-memory stream built by Login.
	 */
	@Override
	public void getOutputStream(DataOutputStream d) {
		if(connectType == 0){
			outputStream = d;
		}
	}
	
	@Override
	public void setIsConnect(boolean bIsConnect) {
		bSocketConnected = bIsConnect;
	}

	@Override
	public void loginFailHandle(int errorCode) {
		webeyeParm.webeyeService.loginFail(webeyeParm, errorCode);
	}

	/**
	 * A failed plain DDNS connection is retried once with a new LayerDDNS over SSL. An SSL attempt
	 * is not retried.
	 */
	@Override
	public void socketConnectCase() {
		if(connectType == 0){
			if(layerDDNS.isSsl == false){
				layerDDNS = null;
				layerDDNS = new LayerDDNS(LayerWespEnum.Zone.PLAYBACK, webeyeParm, layerService);
				layerDDNS.isSsl = true;
				layerDDNS.Login();
				Log.d(TAG,">>>>>>>>>>> Playback PLAYBACK_RE_ssl "+layerDDNS.isSsl);
			}
		}
	}

	@Override
	public void displayErrorHandle(int errorCode) {
	}

	@Override
	public void doActionStopInterval() {
	}

	@Override
	public int WESPDiscovery() {
		return 0;
	}
	
	/**
	 * With a 7-character APP_PRIMARY_ID, the 8-byte body is the byte 96 followed by the id,
	 * written one byte per character. Returns -1 when there is no stream, or after an IO error,
	 * which also reports login failure.
	 */
	@Override
	public int WESPLogin() {
		byte[] buf = new byte[16];
		int bodysize = 0;
		if(LayerWespEnum.APP_PRIMARY_ID.length() == 7){  
			bodysize=8;
		}
		LayerWespEnum.writeHeader(buf, 0, 1, bodysize, 4, 
				webeyeParm.channelNum, webeyeParm.pb_connectionNumber);
		try {
			if (outputStream == null) return -1;
			if(connectType !=0){
				baos.reset();
			}
			outputStream.write(buf, 0, buf.length);

			if(LayerWespEnum.APP_PRIMARY_ID.length() == 7){  
				// a primary id is sent after the header
				outputStream.writeByte(96);
				outputStream.writeBytes(LayerWespEnum.APP_PRIMARY_ID);
				Log.d(TAG,">>>>>>>>>>> Playback APP_PRIMARY_ID Playback Parser APP_PRIMARY_KEY2 96 APP_PRIMARY_ID "+LayerWespEnum.APP_PRIMARY_ID+" APP_PRIMARY_ALIAS 96 hex "+Utility.byteArrayToHex(LayerWespEnum.APP_PRIMARY_ID.getBytes()));
			}

			setOutputStream();
			outputStream.flush();
			Log.d(TAG,">>>>>>>>>>> Playback WESPLogin ch "+ webeyeParm.channelNum+" pb_connectionNumber "+webeyeParm.pb_connectionNumber);
		} catch (IOException e) { 
			layerService.loginFailHandle(-1);
			Log.d(TAG,">>>>>>>>>>> Playback new WESPLogin IOException channelNum "+ webeyeParm.channelNum);
			return -1;
		}
		return 0;
	}
}
