/*
 * Runs one playback session with a recorder over a binary protocol, where each message starts with
 * a 12-byte header. run() logs in, starts a timer that sends keep-alive HDD status requests, and
 * then loops reading headers and passing each message to processingMessage. Most public request
 * methods wrap their arguments in a PlaybackInfo or in message arguments and post them to
 * handlerPlaybackCmd. That handler's own HandlerThread runs the underscore-prefixed writers, which
 * send the header and then the body while holding the outStream lock. Replies trigger further
 * requests in a chain: a successful login asks for the event map or opens the site, the event map
 * or version reply asks for HDD status, and the HDD status reply asks for month logs and content
 * info. The content info reply fills bChannelShow and reports login success. Video frames go to
 * per-slot ImageDecoder entries in image_decoder, and audio frames go to myAudioPlayer's queue.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackNetCtrl extends BaseNetCtrl {
	private static final String TAG = "WebEye_PlaybackNetCtrl";
	
	/**
	 * Values matched against header.transmitType in processingMessage: 1 marks a reply to a
	 * request and 2 a server push; the only pair whose body is read straight from the socket
	 * instead of a buffer is command 7 with type 2.
	 */
	static final short WESP10_TRANS_RES = 1;
	static final short WESP10_TRANS_SVR = 2;
	/**
	 * Serves both as the protocol command id for HDD status and as a Message.what on
	 * handlerPlaybackCmd, so no other handler code may reuse 6.
	 */
	static final short WESP10_HDD_STATUS = 6;
	static final short WESP10_LOG = 8;
	
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();
	
	/**
	 * Last year and month handed to requestMonthLog; each month request made after an HDD status
	 * reply overwrites them.
	 */
	private int nYear;
	private int nMonth;
	
	/**
	 * Range given to requestLog before clamping; the clamped values that actually go out are kept
	 * in lastfromtime and lasttotime.
	 */
	private int fromTime;
	private int toTime;
	
	/**
	 * Set to serviceType only after a request body has been written completely. A value of 0 means
	 * the next body leaves playTime as it is (or resets it to 0 when mLastState is 1), and
	 * sendAlive sends keep-alives only when this is 0.
	 */
	public int mPlayMode = 0;
	public int mLastState = -1;
	/**
	 * Speed byte written into every request body and copied into pb_speed of each visible decoder;
	 * the three-argument body sets it to the absolute value of the requested speed.
	 */
	public int mPlaySpeed = 1;
	/**
	 * Seconds and milliseconds of the requested position, written as an int and a short at the
	 * start of each body. When playTime is negative and mPlayMode is nonzero, both are derived
	 * from the clock corrected by the recorder offset, with 600 seconds taken off: a corrected
	 * clock of 1000000250 ms gives 999400 and 250.
	 */
	public int playTime = -1;
	public int mplayTime = -1;
	
	/**
	 * Recording range in seconds from the last HDD status reply. Log requests are clamped to it,
	 * and the month-log requests end at its last month; both stay 0 until the first reply arrives.
	 */
	public int tHddStartSec = 0; 
	public int tHddEndSec = 0;
	
	private StreamInfo[] streams;
	/**
	 * Channel parameters for all pages; the entry for a slot is at curr_page * onepage_ch_count +
	 * slot, so with 4 slots per page, page 1 uses entries 4 to 7.
	 */
	public JWebEyeParm[] eachParm;	

	/**
	 * Message codes for handlerPlaybackCmd; they must stay distinct from the protocol command ids
	 * (4, 5, 6, 10, 25) and error codes (7, 0x99, 0x11003) handled by the same callback.
	 */
	private final int PLAYBACK_START1 = 0x500A;
	private final int PLAYBACK_START2 = 0x500B;
	private final int PLAYBACK_SEND_BODY1 = 0x500C;
	private final int PLAYBACK_SEND_BODY2 = 0x500D;
	private final int PLAYBACK_SEND_AUDIO_BODY = 0x500E;
	private final int PLAYBACK_REQUEST_LOG = 0x500F;
	private final int PLAYBACK_REQUEST_LOG_STOP = 0x5010;
	
	private boolean bRequestLogin = false;
	/**
	 * True while a log query is outstanding; cleared when requestLog refuses, when the send fails,
	 * or when a log packet arrives with its end flag set to 1.
	 */
	public boolean bRequestLog = false;
	static final int MAX_FRAME_SIZE = 256000 + 32;
	
	/**
	 * Any error code in a received header other than 7 and 0x11003 is posted as ERR_CONN_FAIL,
	 * which shows the same message as 7 and closes the activity.
	 */
	static final int ERR_NO_VIDEO = 0x11001;
	static final int ERR_DISABLED_CHANNEL = 0x11002;
	static final int ERR_CONN_FAIL = 0x99;
	
	public AudioPlayer myAudioPlayer;
	
	public Activity callActivity;
	
	/**
	 * Selects the multi-slot paths: decoders are built per page slot from eachParm, and the
	 * receive buffer starts at 256 bytes instead of 256067.
	 */
	public boolean isChannelPicker = false;
	public boolean chkLogin = false;
	/**
	 * Number of decoder slots per page; the request loops, getRequestContentCount and the
	 * slot-number mapping of incoming frames all depend on it, and setSurface needs it set
	 * beforehand.
	 */
	public int onepage_ch_count = 0;
	/**
	 * One decoder per page slot. Start methods replace the decoders, codec init rebuilds them,
	 * stopService and onDisconnect close and null them, and a visible slot holding null makes
	 * sendVideoRequestBody return -2.
	 */
	public ImageDecoder[] image_decoder;
	public int curr_page = 0;
	/**
	 * Set by every start; while it is true, an empty reply to command 7 posts to
	 * initImageDecodeHandle so the decoders get their codec initialised for the chosen stream.
	 */
	public boolean binit = true;
	int chkInit;

	/**
	 * Each field keeps the last PlaybackInfo posted for one request kind. A queued message holds
	 * its own reference, and every call builds a new object, so later calls do not change a
	 * message already waiting.
	 */
	private PlaybackInfo infoStart;
	private PlaybackInfo infoStart1;
	private PlaybackInfo infoBody;
	private PlaybackInfo infoBody1;
	private PlaybackInfo infoBodyAudio;
	
	int serviceWorking = 0;	
	
	int temp_image_width = 0;
	int temp_image_height = 0;

	/**
	 * Set to 2 whenever a request body asks for the second stream (second-stream playback on and
	 * targetStream 0).
	 */
	public int pbChannelNum = 1;
	/**
	 * 0 asks for the second stream when the recorder allows it, both in request bodies and when
	 * codec init picks playbackstream2 over playbackstream1.
	 */
	public int targetStream = 0;
	public int pb_timeout = 0;
	
	/**
	 * lastSendTime is set once after login; sendLasttime is updated on every keep-alive and, once
	 * positive, takes precedence in sendAlive's elapsed-time check.
	 */
	private long lastSendTime = 0;
	private long sendLasttime = 0;
	
	/**
	 * Set when a keep-alive HDD status goes out. Because the HDD status reply leads to a content
	 * info request, this flag keeps that reply from reporting loginOK again.
	 */
	public boolean bkeepAlive = false;
		
	/**
	 * Indexed by channel number minus 1. An entry holds the channel's own number after content
	 * info gave it a name of 1 to 120 bytes, -1 when the channel was listed without such a name,
	 * and 0 otherwise; a channel takes part in requests only when its entry equals its number.
	 */
	public int[] bChannelShow = new int[128];
	
	private Timer mTimer;
	private TimerTask mTask;
	
	/**
	 * Channel and sound-flag pairs for audio contents seen in multi-slot mode; cleared at the
	 * start of every content info reply.
	 */
	ArrayList<Pair<String, String>> soundSurport = new ArrayList<Pair<String, String>>();
	public int isSoundAble; // 0	sound unable    1 sound able
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that runs the
	 * constructor; codec rebuilding therefore runs on that thread, not on the reader or command
	 * thread.
	 */
	private Handler initImageDecodeHandle = null;
	
	/**
	 * Month-log counts keyed by year * 100 + month as echoed in the reply, so year y and month 7
	 * are stored under y*100+7.
	 */
	public HashMap<Integer , Integer> monLog = new HashMap<Integer , Integer>();
	/**
	 * Event codes whose top byte is 240 from the last event map reply; only the first entry is
	 * consulted, to remap blind codes in log records.
	 */
	public ArrayList<Integer> eventMap = new ArrayList<Integer>();
	
	/**
	 * Render surfaces per slot. When mSurface[0] is null, every decoder gets a null surface and
	 * multi-slot requests carry multiView 4; when it is not null, play type 33 can be chosen.
	 */
	private Surface[] mSurface;
	
	private int firstCount = 0;
	
	/**
	 * Dedicated thread that runs every posted command in order; onDisconnect quits it, after which
	 * further posts are not delivered.
	 */
	HandlerThread htPlayback;
	Handler handlerPlaybackCmd;
	
	/**
	 * Sets the preserveQueue flag on the decoder of each visible slot on the current page; any
	 * exception is printed and ignored.
	 */
	public void preserveQueue(boolean preserve) {
		try {
			for (int i = 0 ; i < onepage_ch_count ; i++) {
				// Inside this loop i % onepage_ch_count equals i; the slot falls back to 0 only
				// through the single-slot override below.
				int eachDecoder = i % onepage_ch_count;
				int eachParmIndex = curr_page *  onepage_ch_count + i;
				
				if (onepage_ch_count <= 1)
					eachDecoder = 0;
				
				if (chkError(eachParmIndex, eachDecoder))
					continue;
				
				int index = eachParm[eachParmIndex].channelNum - 1;
				if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
	                if (image_decoder[eachDecoder] != null) {
	                	image_decoder[eachDecoder].preserveQueue = preserve;
	                }	
				}
			}
		} catch( IndexOutOfBoundsException npe ) {
			npe.printStackTrace();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on htPlayback: it turns posted codes into calls of the underscore writers and turns
	 * error codes into a toast followed by finishing the calling activity.
	 */
	Handler.Callback callbackPlayback = new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch( msg.what ) {
				case PLAYBACK_START1:
					PlaybackInfo info3 = (PlaybackInfo)msg.obj;
					_startService(info3.requestMode, info3.serviceType, info3.serviceSpeed);
					break;
				case PLAYBACK_START2:
					PlaybackInfo info4 = (PlaybackInfo)msg.obj;
					_startService(info4.requestMode, info4.serviceType);
					break;
				case PLAYBACK_SEND_BODY1:
					PlaybackInfo info5 = (PlaybackInfo)msg.obj;
					_sendVideoRequestBody(info5.serviceType, info5.requestMode, info5.serviceSpeed);
					break;
				case PLAYBACK_SEND_BODY2 :
					PlaybackInfo info6 = (PlaybackInfo)msg.obj;
					_sendVideoRequestBody(info6.serviceType, info6.requestMode);
					break;
				case PLAYBACK_SEND_AUDIO_BODY : 
					PlaybackInfo info7 = (PlaybackInfo)msg.obj;
					_sendVideoRequestBodyAudio(info7.serviceType, info7.requestMode);
					break;	
				case PLAYBACK_REQUEST_LOG :
					_requestLog(msg.arg1 , msg.arg2);
					break;
				case PLAYBACK_REQUEST_LOG_STOP :
					_requestStopLog();
					break;
				case WESP10_HDD_STATUS :
					_requestHddStatus();
					break;
				// These four codes are the protocol command ids of the requests they trigger, the
				// same values processingMessage switches on for the replies.
				case 5 :
					_requestEventMap();
					break;
				case 10 :
					_requestStreamsInfo();
					break;
				case 25 :
					_requestMonthLog(msg.arg1 , msg.arg2);
					break;
				case 4 :
					_requestContentInfo();
					break;
				// Error code 7 shares the ERR_CONN_FAIL handling; processingMessage posts these
				// with the error code as the what value.
				case 7 :
				case ERR_CONN_FAIL :
					if(callActivity != null) {
						Toast.makeText(callActivity.getApplicationContext(), callActivity.getString(R.string.error_msg7),  Toast.LENGTH_SHORT).show();
						callActivity.finish();
					}
					break;
				case 0x11003 : 
					if(callActivity != null) {
						Toast.makeText(callActivity.getApplicationContext(), callActivity.getString(R.string.connection_full), Toast.LENGTH_SHORT).show();
						callActivity.finish();
					}
					break;
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing for
			// a plain Handler.
			return false;
		}
	};
	
	/**
	 * Category 4 is the value restored after each stream info request. The command thread starts
	 * here and is never restarted, so a controller cannot send commands after onDisconnect.
	 */
	public PlaybackNetCtrl(JWebEyeParm _parm) {
		webeyeParm = _parm;
		category = 4;
		pb_timeout = timeout;
		
		initImageDecodeHandle = new InitCodecHandler(this);
	
		htPlayback = new HandlerThread("HandlerThreadPlayback");
		htPlayback.start();
		
		handlerPlaybackCmd = new Handler(htPlayback.getLooper(), callbackPlayback);
		
		isSoundAble = 0;
		myAudioPlayer = new AudioPlayer();
	}
	
	/**
	 * Allocates onepage_ch_count slots, but copies every surface only in channel picker mode;
	 * otherwise only slot 0 is filled and the rest stay null. onepage_ch_count must be at least 1
	 * and no larger than the length of surface.
	 */
	public void setSurface(Surface[] surface) {
		mSurface = null;
		mSurface =  new Surface[onepage_ch_count];
		
		if (isChannelPicker) {
			
			for (int i = 0 ; i < onepage_ch_count ; i++) {
				mSurface[i] = surface[i];	
			}
			
		} else {
			mSurface[0] = surface[0];
		}
	}
	
	/**
	 * Checks on the caller's thread that each visible slot on the page has a decoder, then posts
	 * the audio body. Returns -1 without parameters, -2 for a missing decoder, and 0 once posted.
	 */
	public int sendVideoRequestBodyAudio(int serviceType, boolean requestMode) {
		if(webeyeParm == null) return -1;	
		
		for (int i = 0 ; i < onepage_ch_count ; i++) {
			int eachParmIndex = curr_page *  onepage_ch_count + i;				
			
			// Slot 0 is passed as the decoder index, so this check only tests the eachParm bound.
			if (chkError(eachParmIndex, 0))
				continue;
			
			int chNum = eachParm[eachParmIndex].channelNum - 1;
			if (bChannelShow[chNum] == eachParm[eachParmIndex].channelNum)
			{
				if (image_decoder[i]	== null) {
					return -2;
				}
			}
			
		}
		
		if (infoBodyAudio != null) {
			infoBodyAudio = null;
		}
		
		infoBodyAudio = new PlaybackInfo();
		infoBodyAudio.requestMode = requestMode;
		infoBodyAudio.serviceType = serviceType;
		
		Message msg1 = handlerPlaybackCmd.obtainMessage( PLAYBACK_SEND_AUDIO_BODY, infoBodyAudio);
		handlerPlaybackCmd.sendMessage(msg1);		
		
		return 0;
	}
	
	/**
	 * Writes a request body of fixed size that asks for one channel plus the fields below. It
	 * sends nothing unless getEncType returns 6 or 7.
	 */
	private void _sendVideoRequestBodyAudio(int serviceType, boolean requestMode) {		
		byte b[] = new byte[12];
		
		int enc = webeyeParm.getEncType();
		if (enc != 6 && enc != 7)
			return;
		
		// The 32 must equal the body written below: 4+2+1+1+8 bytes for time and flags, 2 for type
		// and speed, then 4+4+2 and four single bytes, giving 18 + 14.
		writeHeader(b, 0, 7, 32);
		
		if (requestMode) {
			webeyeParm.requestMode = 1;
		} else {
			webeyeParm.requestMode = 0;
		}
		try {
			if (outStream == null) return;
			synchronized (outStream) {
				if (outStream == null) return;
				outStream.write(b, 0, 12);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Log.d(TAG, "sendVideoRequestBody2");
		try {
			synchronized (outStream) {
				if (outStream == null) return;
				// Mode 0 keeps the position the caller set in playTime; other modes fall back to a
				// clock-derived position only while playTime is still negative.
				if (mPlayMode == 0) {
					if (mLastState != -1 && mLastState == 1)
						playTime = 0;
					mLastState = 0;
				} else {
					if (playTime < 0) {
						playTime = (int)((System.currentTimeMillis() - Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) / 1000) - 600;
						mplayTime = (int)((System.currentTimeMillis() - Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) % 1000);
						long now = (System.currentTimeMillis()- Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) / 1000;
					}
				}
				
				// Maps serviceType to the request byte: 1 and 4 give 1, 2 gives 18, 3 gives 2, 5
				// gives 17, and anything else keeps 64.
				int requestType = 64;
				switch(serviceType) {							
					case 1 :
						requestType = 1;
						break;
					case 2 :
						requestType = 18;
						break;
					case 3 :
						requestType = 2;
						break;
					case 4 :
						requestType = 1;
						break;
					case 5 :
						requestType = 17;
						break;
				}
				
				outStream.writeInt(playTime);
				outStream.writeShort((short)mplayTime);
				
				outStream.writeByte((byte)webeyeParm.requestMode);
				outStream.writeByte(0);
				outStream.writeDouble(0.0);		
				
				outStream.writeByte(requestType);
				outStream.writeByte(mPlaySpeed);
				
				for (int i = 0 ; i < onepage_ch_count ; i++) {
					int eachParmIndex = curr_page *  onepage_ch_count + i;				
					if (chkError(eachParmIndex, 0))
						continue;
					int index = eachParm[eachParmIndex].channelNum - 1;
					if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
						if (image_decoder[i] != null)
							image_decoder[i].pb_speed = mPlaySpeed;
					}
				}
				
				// The channel list goes out as byte pairs with a count of 2: the pair 0 and
				// webeyeParm.channelNum, then the pair 1 and 0.
				outStream.writeInt(1);
				int chNum = webeyeParm.channelNum;
				outStream.writeInt(1);
				outStream.writeShort(2);	// request count
				outStream.writeByte(0);
				outStream.writeByte((byte)chNum);
				outStream.writeByte(1);
				outStream.writeByte(0);
				
				outStream.flush();	
			
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Reached only when the whole body was written; the early returns and caught exceptions
		// leave the previous mode in place.
		mPlayMode = serviceType;
	}
	
	/**
	 * Posts a start without a speed; the work runs later on htPlayback, and 0 only means it was
	 * queued.
	 */
	private int startService(boolean requestMode, int serviceType) {
		if (infoStart1 != null) {
			infoStart1 = null;
		}
		infoStart1 = new PlaybackInfo();
		infoStart1.requestMode = requestMode;
		infoStart1.serviceType = serviceType;
		
		Message msg1 = handlerPlaybackCmd.obtainMessage( PLAYBACK_START2, infoStart1);
		handlerPlaybackCmd.sendMessage(msg1);		
		
		return 0;
	}
	
	/**
	 * Starts with serviceType 1 and keeps webeyeParm for the later request bodies.
	 */
	public int startService(JWebEyeParm parm, boolean requestMode) {
		Log.d(TAG, "startService_requestMode:" + parm.channelNum);
		webeyeParm = parm;
		return startService(requestMode, 1);
	}
	
	public int startService(JWebEyeParm parm, int serviceType) {
		Log.d(TAG, "startService_serviceType:" + parm.channelNum);
		webeyeParm = parm;
		return startService(false, serviceType);
	}
	
	/**
	 * The only public start that carries a speed; it goes through PLAYBACK_START1 and on to the
	 * three-argument request body.
	 */
	public int startService(JWebEyeParm parm, int serviceType, int playSpeed) {
		Log.d(TAG, "startService_serviceType_serviceSpeed:" + parm.channelNum);
		webeyeParm = parm;
		return startService(false, serviceType, playSpeed);
	}
	
	/**
	 * Rebuilds decoders on htPlayback and then calls the public body sender. That sender checks
	 * the decoders and posts the body as a new message, so the body is written after this method
	 * returns, on the same thread.
	 */
	private void _startService(boolean requestMode, int serviceType) {
		binit = true;
		
		if (mSurface == null) {
			mSurface = new Surface[1];
			mSurface[0] = null;
		}
		
		// In picker mode each visible slot gets a new decoder for its own channel; whatever the
		// slot held before is replaced without being closed here.
		if (isChannelPicker) {
			
			for (int i = 0 ; i < onepage_ch_count ; i++) {
				int eachDecoder = i % onepage_ch_count;
				int eachParmIndex = curr_page *  onepage_ch_count + i;
				
				if (onepage_ch_count <= 1)
					eachDecoder = 0;
				
				if (chkError(eachParmIndex, eachDecoder))
					continue;
				
				int index = eachParm[eachParmIndex].channelNum - 1;
				if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
	                if (image_decoder[eachDecoder] != null) {
	                	image_decoder[eachDecoder] = null;
	                }	
					
					if( image_decoder[eachDecoder] == null ) {
						// A null first surface means all picker decoders are built without a
						// surface; otherwise each slot uses its own surface.
						if( mSurface[0] == null ) {
							image_decoder[eachDecoder] = new ImageDecoder((PlaybackInterface)eachParm[eachParmIndex].webeyeService, eachParm[eachParmIndex].channelNum, isChannelPicker, mSurface[0]);
						} else {
							image_decoder[eachDecoder] = new ImageDecoder((PlaybackInterface)eachParm[eachParmIndex].webeyeService, eachParm[eachParmIndex].channelNum, isChannelPicker, mSurface[eachDecoder]);
						}
					}
				}
			}
			
		} else {
			
			// Outside picker mode only the last slot is used, built from webeyeParm if empty; with
			// one slot per page that slot is 0.
			if (image_decoder[onepage_ch_count-1]	== null) {
				image_decoder[onepage_ch_count-1] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[onepage_ch_count-1]);
			}
			
		}
		
		// serviceType 1000 is sent as an audio body with serviceType 1; other types go through the
		// two-argument video body.
		if (serviceType == 1000) {
			sendVideoRequestBodyAudio(1, requestMode);
		} else {
			sendVideoRequestBody(serviceType, requestMode);
		}
	}
	
	private int startService(boolean requestMode, int serviceType, int playSpeed) {
		
		if (infoStart != null) {
			infoStart = null;
		}
		
		infoStart = new PlaybackInfo();
		infoStart.requestMode = requestMode;
		infoStart.serviceType = serviceType;
		infoStart.serviceSpeed = playSpeed;
		
		Message msg = handlerPlaybackCmd.obtainMessage( PLAYBACK_START1, infoStart);
		handlerPlaybackCmd.sendMessage(msg);
		
		return 0;	
	}
	
	/**
	 * Same as the two-argument start, except that a decoder array of length 1 forces slot 0 and
	 * the body keeps the speed.
	 */
	private void _startService(boolean requestMode, int serviceType, int playSpeed) {

		binit = true;
		
		if (mSurface == null) {
			mSurface =  new Surface[1];
			mSurface[0] =  null;
		}
		
		if (isChannelPicker) {
			
			for (int i = 0 ; i < onepage_ch_count ; i++) {
				int eachDecoder = i % onepage_ch_count;
				int eachParmIndex = curr_page *  onepage_ch_count + i;
				
				if (onepage_ch_count <= 1)
					eachDecoder = 0;
				
				if (image_decoder != null && image_decoder.length == 1)
					eachDecoder = 0;
				
				if (chkError(eachParmIndex, eachDecoder))
					continue;

				int index = eachParm[eachParmIndex].channelNum - 1;
				if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
	                if (image_decoder[eachDecoder] != null) {
	                	image_decoder[eachDecoder] = null;
	                }
					
					if( image_decoder[eachDecoder] == null ) {
						if( mSurface[0] == null ) {
							image_decoder[eachDecoder] = new ImageDecoder((PlaybackInterface)eachParm[eachParmIndex].webeyeService, eachParm[eachParmIndex].channelNum, isChannelPicker, mSurface[0]);
						} else {
							image_decoder[eachDecoder] = new ImageDecoder((PlaybackInterface)eachParm[eachParmIndex].webeyeService, eachParm[eachParmIndex].channelNum, isChannelPicker, mSurface[eachDecoder]);
						}
					}
				}
			}
			
		} else {
			
			if (image_decoder[onepage_ch_count-1] == null) {
				image_decoder[onepage_ch_count-1] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[onepage_ch_count-1]);
			}
			
		}
		
		sendVideoRequestBody(serviceType, requestMode, playSpeed);
	}
	
	/**
	 * Returns -1 without parameters, -2 when a visible slot has no decoder, and otherwise queues
	 * PLAYBACK_SEND_BODY1 and returns 0.
	 */
	public int sendVideoRequestBody(int serviceType, boolean requestMode, int playSpeed) {
		if(webeyeParm == null) return -1;	
		
		for (int i = 0 ; i < onepage_ch_count ; i++) {
			int eachDecoder = i % onepage_ch_count;
			int eachParmIndex = curr_page *  onepage_ch_count + i;				
			if (chkError(eachParmIndex, eachDecoder))
				continue;
			
			if (onepage_ch_count <= 1)
				eachDecoder = 0;
			
			int chNum = eachParm[eachParmIndex].channelNum - 1;
			if (bChannelShow[chNum] == eachParm[eachParmIndex].channelNum)
			{
				if (image_decoder[eachDecoder] == null) {
					return -2;
				}
			}
		}
		
		if (infoBody != null) {
			infoBody = null;
		}
		
		infoBody = new PlaybackInfo();
		infoBody.requestMode = requestMode;
		infoBody.serviceType = serviceType;
		infoBody.serviceSpeed = playSpeed;
		
		Message msg1 = handlerPlaybackCmd.obtainMessage( PLAYBACK_SEND_BODY1, infoBody);
		handlerPlaybackCmd.sendMessage(msg1);		
		
		return 0;
	}
	
	/**
	 * Builds a request whose channel list and header size both depend on getRequestContentCount,
	 * so the count and the pairs written must stay in step.
	 */
	private void _sendVideoRequestBody(int serviceType, boolean requestMode, int playSpeed) {
		
		byte b[] = new byte[12];
		int enc = webeyeParm.getEncType();
		if (enc  != 6 && enc != 7)
			return;
		
		// Body is 28 fixed bytes plus 2 per channel: 4 time, 2 msec, 1 view, 1 pad, 8 reserved, 2
		// type and speed, 4+4 media fields, 2 count. With 3 visible channels that is 34.
		int contentCount = getRequestContentCount() * 2;
		int bodySize  = (contentCount + 6) * 1 + 22;
		
		writeHeader(b, 0, 7, bodySize);
		
		if (requestMode) {
			webeyeParm.requestMode = 1;
		} else {
			webeyeParm.requestMode = 0;
		}
		try {
			if (outStream == null) return;
			// Both the null check and the connection check come before anything is written, so a
			// failed send leaves webeyeParm.requestMode updated but writes no header.
			if (isConnected != true)
				return;
			synchronized (outStream) {
				if (outStream == null) return;
				outStream.write(b, 0, 12);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Log.d(TAG, "sendVideoRequestBody1");
		try {
			synchronized (outStream) {
				if (outStream == null) return;
				if (mPlayMode == 0) {
					if (mLastState != -1 && mLastState == 1){
						playTime = 0;
					}
					mLastState = 0;
				} else {
					if (playTime < 0) {
						playTime = (int)((System.currentTimeMillis() - Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) / 1000) - 600;
						mplayTime = (int)((System.currentTimeMillis() - Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) % 1000);
						long now = (System.currentTimeMillis()- Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) / 1000;
					}					
				}
				
				outStream.writeInt(playTime);
				outStream.writeShort((short)mplayTime);
				int chNum = webeyeParm.channelNum;
				int streamType = 0;				
				byte multiView = 0; //3.0 ver에서는 복합영상 선택시 Y  선택시 N으로 요청. 
				if (onepage_ch_count > 1) { //멀티창  
					if (mSurface[0] == null)
						multiView = (byte) 4; 
				}				
				// The newer method marks the second stream in multiView; the older one adds 32 to
				// each channel byte, so channel 3 becomes 35.
				if (isPlaybackSecondStream == 1) {
					if ( isSupportSecondStreamPlayMethod2 == 1 ) { // 2스트림 선택 프로토콜 지원 
						if (targetStream == 0) {
							multiView |= (byte) 2;  // 2스트림, 0:1스트림, 2:2스트림
							pbChannelNum = 2;
						}
					} else {//이전의 2스트림 선택프로토콜 
						if (targetStream == 0) {
							streamType = 32;
							pbChannelNum = 2;
						}
					}					
				}
				
				outStream.writeByte(multiView);
				outStream.writeByte(0);
				outStream.writeDouble(0.0);		
								
				// send speed 
				int playServiceSpeed = 1;
				// A negative speed selects type 17 and still sends its magnitude: -4 sends 17 then
				// 4, while 4 sends 1 then 4, or 33 under the condition below.
				if (playSpeed < 0) {
					playServiceSpeed = 17;
				}
								
				mPlaySpeed = Math.abs(playSpeed);
				
				for (int i = 0 ; i < onepage_ch_count ; i++) {
					int eachParmIndex = curr_page *  onepage_ch_count + i;				
					if (chkError(eachParmIndex, 0))
						continue;
					int index = eachParm[eachParmIndex].channelNum - 1;
					if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
						if (image_decoder[i] != null)
							image_decoder[i].pb_speed = mPlaySpeed;
					}
				}
				
				if (playServiceSpeed == 1 && isMultiFullframe == 1 && mSurface[0] != null ) { //정배속, 풀프레임지원, 복합영상
					playServiceSpeed = 33;
				}
				
				outStream.writeByte((byte)playServiceSpeed);

				outStream.writeByte(mPlaySpeed);
				
				
				outStream.writeInt(1);		// mediaType
				outStream.writeInt(1);		// mediaType
				outStream.writeShort(getRequestContentCount());	// request count
				
				if (onepage_ch_count > 1) {
					
					for (int i = 0 ; i < onepage_ch_count ; i++) {
						int eachParmIndex = curr_page *  onepage_ch_count + i;				
						if (chkError(eachParmIndex, 0))
							continue;
						int index = eachParm[eachParmIndex].channelNum - 1;
						if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
							outStream.writeByte(0);
							// The cast applies to channelNum before streamType is added, and
							// writeByte keeps the low 8 bits of the sum.
							outStream.writeByte((byte)eachParm[eachParmIndex].channelNum + streamType);
						}
					}	
				} else {
					// With one slot the pair count is always 1, so a hidden channel still sends a
					// 0,0 pair to match the header size.
					if (bChannelShow[chNum-1] == chNum) {
			
						outStream.writeByte(0);
						outStream.writeByte((byte)chNum + streamType);		
												
					} else {
						outStream.writeByte(0);
						outStream.writeByte(0);
					}
				}
				outStream.flush();				

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (IndexOutOfBoundsException io) {
			io.printStackTrace();
			return;
		}
		mPlayMode = serviceType;
	}
	
	/**
	 * Differs from the three-argument sender in that it sends no speed; the current mPlaySpeed
	 * goes out as the speed byte.
	 */
	public int sendVideoRequestBody(int serviceType, boolean requestMode) {
		if(webeyeParm == null) return -1;	
		
		for (int i = 0 ; i < onepage_ch_count ; i++) {
			int eachParmIndex = curr_page *  onepage_ch_count + i;				
			if (chkError(eachParmIndex, 0))
				continue;
			
			int chNum = eachParm[eachParmIndex].channelNum - 1;
			if (bChannelShow[chNum] == eachParm[eachParmIndex].channelNum)
			{
				if (image_decoder[i] == null) {
					return -2;
				}
			}
			
		}
		
		if (infoBody1 != null) {
			infoBody1 = null;
		}
		
		infoBody1 = new PlaybackInfo();
		infoBody1.requestMode = requestMode;
		infoBody1.serviceType = serviceType;
		
		Message msg1 = handlerPlaybackCmd.obtainMessage( PLAYBACK_SEND_BODY2, infoBody1);
		handlerPlaybackCmd.sendMessage(msg1);		
		
		return 0;
	}

	/**
	 * Same layout and size as the speed version, but the type byte comes from serviceType through
	 * requestType, and type 1 becomes 33 under the full-frame condition.
	 */
	private void _sendVideoRequestBody(int serviceType, boolean requestMode) {
		
		byte b[] = new byte[12];
		int enc = webeyeParm.getEncType();
		if (enc  != 6 && enc != 7)
			return;
		
		int contentCount = getRequestContentCount() * 2;
		int bodySize  = (contentCount + 6) * 1 + 22;
		
		writeHeader(b, 0, 7, bodySize);
		
		if (requestMode) {
			webeyeParm.requestMode = 1;
		} else {
			webeyeParm.requestMode = 0;
		}
		try {
			if (outStream == null) return;
			if (isConnected != true)
				return;
			synchronized (outStream) {
				if (outStream == null) return;
				outStream.write(b, 0, 12);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Log.d(TAG, "sendVideoRequestBody3");
		try {
			synchronized (outStream) {
				if (outStream == null) return;
				if (mPlayMode == 0) {
					if (mLastState != -1 && mLastState == 1){
						playTime = 0;
					}
					mLastState = 0;
				} else {
					if (playTime < 0) {
						playTime = (int)((System.currentTimeMillis() - Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) / 1000) - 600;
						mplayTime = (int)((System.currentTimeMillis() - Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) % 1000);
						long now = (System.currentTimeMillis()- Utility.getTimeDiffDVRtoPCMili(timezone * 60000, DSTEnable == 1)) / 1000;
					}					
				}
				
				int requestType = 64;
				switch(serviceType) {							
					case 1 :
						requestType = 1;
						break;
					case 2 :
						requestType = 18;
						break;
					case 3 :
						requestType = 2;
						break;
					case 4 :
						requestType = 1;
						break;
					case 5 :
						requestType = 17;
						break;
				}						
				
				outStream.writeInt(playTime);
				outStream.writeShort((short)mplayTime);
				int chNum = webeyeParm.channelNum;
				int streamType = 0;				
				byte multiView = 0; //3.0 ver에서는 복합영상 선택시 Y  선택시 N으로 요청. 
				if (onepage_ch_count > 1) { //멀티창  
					if (mSurface[0] == null)
						multiView = (byte) 4; 
				}				
				if (isPlaybackSecondStream == 1) {
					if ( isSupportSecondStreamPlayMethod2 == 1 ) { // 2스트림 선택 프로토콜 지원 
						if (targetStream == 0) {
							multiView |= (byte) 2;  // 2스트림, 0:1스트림, 2:2스트림
							pbChannelNum = 2;
						}
					} else {//이전의 2스트림 선택프로토콜 
						if (targetStream == 0) {
							streamType = 32;
							pbChannelNum = 2;
						}
					}					
				}
				
				outStream.writeByte(multiView);
				outStream.writeByte(0);
				outStream.writeDouble(0.0);		
				
				int playType = requestType;
				// Only forward playback (request type 1) with full-frame support and a shared
				// surface switches to 33; types 18, 2, 17 and 64 pass through unchanged.
				if (requestType == 1 && isMultiFullframe == 1 && mSurface[0] != null ) { //정배속, 풀프레임지원, 복합영상
					playType = 33;
				}
				
				outStream.writeByte(playType);
				outStream.writeByte(mPlaySpeed);
				
				for (int i = 0 ; i < onepage_ch_count ; i++) {
					int eachParmIndex = curr_page *  onepage_ch_count + i;				
					if (chkError(eachParmIndex, 0))
						continue;
					int index = eachParm[eachParmIndex].channelNum - 1;
					if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
						if (image_decoder[i] != null)
							image_decoder[i].pb_speed = mPlaySpeed;
					}
				}
				
				outStream.writeInt(1);		// mediaType
				outStream.writeInt(1);		// mediaType
				outStream.writeShort(getRequestContentCount());	// request count
				
				if (onepage_ch_count > 1) {
					
					for (int i = 0 ; i < onepage_ch_count ; i++) {
						int eachParmIndex = curr_page *  onepage_ch_count + i;				
						if (chkError(eachParmIndex, 0))
							continue;
						int index = eachParm[eachParmIndex].channelNum - 1;
						if (bChannelShow[index] == eachParm[eachParmIndex].channelNum) {
							outStream.writeByte(0);
							outStream.writeByte((byte)eachParm[eachParmIndex].channelNum + streamType);
						}
					}	
				} else {
					if (bChannelShow[chNum-1] == chNum) {
			
						outStream.writeByte(0);
						outStream.writeByte((byte)chNum + streamType);		
												
					} else {
						outStream.writeByte(0);
						outStream.writeByte(0);
					}
				}
				outStream.flush();				

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (IndexOutOfBoundsException io) {
			io.printStackTrace();
			return;
		}
		mPlayMode = serviceType;
	}
	
	/**
	 * Tears the session down: stops audio, closes the page's decoders, cancels the keep-alive
	 * timer and quits the command thread before the base class disconnects.
	 */
	@Override
	public void onDisconnect() {
		if (myAudioPlayer != null)
			myAudioPlayer.Stop();
		chkLogin = false;
		for (int i = 0 ; i < onepage_ch_count ; i++) {
			int eachDecoder = i % onepage_ch_count;
			int eachParmIndex = curr_page *  onepage_ch_count + i;
			
			// The range check uses the unadjusted slot; with one slot per page the slot is already
			// 0, so the override after it changes nothing.
			if (chkError(eachParmIndex, eachDecoder))
				continue;
			if (onepage_ch_count <= 1)
				eachDecoder = 0;
			
			if( image_decoder[eachDecoder] != null) {
				synchronized(image_decoder[eachDecoder]) {
					
					if( image_decoder[eachDecoder] != null) {
						image_decoder[eachDecoder].close();
						image_decoder[eachDecoder] = null;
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
		
		if (htPlayback != null) {
			htPlayback.quit();
		}
		
		super.onDisconnect();
	}
	
	/**
	 * Closes the decoders of the current page even when offline and sends nothing to the recorder;
	 * the -1 return only reports a missing parameter or connection.
	 */
	public int stopService() {
		Log.d(TAG, "stopService()");
		for (int i = 0 ; i < onepage_ch_count ; i++) {
			int eachDecoder = i % onepage_ch_count;
			int eachParmIndex = curr_page *  onepage_ch_count + i;
			
			if (chkError(eachParmIndex, eachDecoder))
				continue;
			
			if( image_decoder[eachDecoder] != null) {
				synchronized(image_decoder[eachDecoder]) {
					if( image_decoder[eachDecoder] != null) {
						image_decoder[eachDecoder].close();
						image_decoder[eachDecoder] = null;
					}
				}
			}
		}
		
		if (webeyeParm == null || !isConnected) {
			return -1;
		}
		serviceWorking = 0;
		return 0;
	}
	
	public int requestStopLog() {
		if (webeyeParm == null || !isConnected) {
			return -1;
		}
		
		Message msg1 = handlerPlaybackCmd.obtainMessage(PLAYBACK_REQUEST_LOG_STOP);
		handlerPlaybackCmd.sendMessage(msg1);
		
		return 0;
	}
	
	private void _requestStopLog() {
		byte b[] = new byte[12];
		// Sends a 4-byte body holding 1, matching the size of 4 given in the header.
		writeHeader(b, 3, WESP10_LOG, 4);
		try {
			if (outStream == null) return;
			synchronized (outStream) {
				outStream.write(b, 0, 12);
				outStream.writeInt(1);
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The flag is raised before validation and lowered again if the request is refused, so it
	 * stays true only once a request is queued.
	 */
	public int requestLog(int from_time, int to_time) {
		bRequestLog = true;
		
		if (webeyeParm == null || !isConnected) {
			bRequestLog = false;
			return -1;
		}
		fromTime = from_time;
		toTime = to_time;
				
		Message msg1 = handlerPlaybackCmd.obtainMessage(PLAYBACK_REQUEST_LOG, from_time, to_time);
		handlerPlaybackCmd.sendMessage(msg1);		
		
		return 0;
	}
	
	public long lastfromtime = -1;
	public long lasttotime = -1;
	
	/**
	 * Clamps the range to the recorded span before sending: with a span of 1000 to 5000, a request
	 * for 500 to 9000 goes out as 1000 to 5000. Before any HDD status reply both bounds are 0, so
	 * the end becomes 0.
	 */
	private void _requestLog(int from_time, int to_time) {
		if (from_time < tHddStartSec)
			from_time = tHddStartSec;
		if (to_time > tHddEndSec)
			to_time = tHddEndSec;		
		
		lastfromtime = from_time;
		lasttotime = to_time;
				
		Calendar calendar = Calendar.getInstance();
		// lastfromtime is a long, so multiplying by 1000 does not overflow int.
		calendar.setTimeInMillis(lastfromtime  * 1000);	
		Log.d(TAG, "send time from " + calendar.getTime().toString());	
	
		byte b[] = new byte[12];		
		// 20 bytes: condition 4, start 4+2+2, end 4+2, and two single bytes.
		int bodySize = 16 * 1 + 4;			
		
		writeHeader(b, 0, WESP10_LOG, bodySize);		
		
		try {						
			synchronized (outStream) { // the line's reader thread writes its requests too
				outStream.write(b, 0, 12);

				outStream.writeInt(0);	// log_condition
				outStream.writeInt(from_time);	// stime			
				outStream.writeShort((short)0);	// smsec
				outStream.writeShort((short)0);	// scount					
				outStream.writeInt(to_time);	// etime			
				outStream.writeShort((short)999);	// emsec	
			
				outStream.writeByte(0);			// next_flag
				outStream.writeByte(0);			// null padding
			
				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A failed send clears bRequestLog so callers do not wait for log packets that will
			// never come.
			bRequestLog = false;
		} catch (IOException e) {
			e.printStackTrace();
			bRequestLog = false;
		}
	}
	
	/**
	 * Reads a 36-byte reply and keeps the third and sixth fields as the start and end seconds; an
	 * IOException leaves the previous range and sends no callback. A body of size 0 gives a null
	 * stream, and the resulting NullPointerException reaches processingMessage's catch.
	 */
	private void onReceiveHddStatus(DataInputStream dis, int bodySize) {
		try {
			dis.readInt();
			dis.readInt();
			int startSec = dis.readInt();
			dis.readShort();
			dis.readShort();
			int endSec = dis.readInt();
			short status = dis.readShort();
			dis.readShort();
			dis.readInt();
			dis.readShort();
			dis.readShort();
			dis.readInt();
			
			tHddStartSec = startSec;
			tHddEndSec = endSec;
			((PlaybackInterface)webeyeParm.webeyeService).onHDDStatus(startSec, endSec, status);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Runs on the connection thread. A failed login reports loginFail and disconnects; otherwise
	 * it keeps reading headers until isTerminate, or until a network error ends the thread.
	 */
	@Override
	public void run() {
		
		int rtn = RequestLogin("wesp.playback");
		
		if (rtn != 0) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		}
		
		lastSendTime = System.currentTimeMillis();
		
		// Keeps two thirds of timeout: a timeout of 30 gives 20. schedule reads this period as
		// milliseconds, while sendAlive multiplies the same value by 1000 before comparing it with
		// elapsed milliseconds.
		int pb_timeout2 = timeout - (timeout / 3);
	
		try {			
			if (mTimer == null) {
				mTimer = new Timer();

				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {
					public void run() {
						sendAlive(lastSendTime);
					}	
				};				
				// First tick after 5 seconds; each tick only checks elapsed time in sendAlive,
				// which sends a keep-alive only when the threshold has passed.
				mTimer.schedule(mTask, 5000, pb_timeout2);
				
			} else  {
				mTimer.cancel();
				mTask.cancel();
				mTask = new TimerTask() {
					public void run() {
						sendAlive(lastSendTime);
					}	
				};				
				mTimer = new Timer();
				mTimer.schedule(mTask, 5000, pb_timeout2);				
			}	
		} catch (NullPointerException npe) {
			if (mTimer == null || mTask == null) {
				mTimer = new Timer();

				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {
					public void run() {
						sendAlive(lastSendTime);
					}	
				};				
				mTimer.schedule(mTask, 5000, pb_timeout2);							
			}						
		} catch (Exception e) {
		}
		
		isNetError = false;
		JWESP10Header head = new JWESP10Header();
		while(!isTerminate)	{
			try {					
				// While disconnected the loop polls every 10 ms; a network error is reported once
				// and ends the thread.
				if (!isConnected || isNetError) {		
					if (!isConnected)
						Log.e(TAG, "Thread : in not connected");
					if (isNetError) {
						Log.e(TAG, "Thread : is Net Error");
						// prepare, quit and loop give the thread a Looper that returns at once;
						// the message with arg1 6 and the monitor number is handled on the service
						// handler's own Looper.
						Looper.prepare();
						((PlaybackInterface)webeyeParm.webeyeService).getHandler().obtainMessage(-1, 6, webeyeParm.monNum).sendToTarget();
						Looper.myLooper().quit();
						Looper.loop();
						return;
					}
					
					Utility.try2SleepMilliSec(10);
					continue;
				}
				if (!readHeader(head)) {
					
					// A failed header read does not end the loop directly; the next pass sees
					// isNetError and reports it.
					isNetError = true;
					chkLogin = false;
					continue;
				}
				
				if (inStream == null) return;
				// Messages are handled while holding the inStream lock, and processingMessage is
				// synchronized on this object as well.
				synchronized (inStream) {		
					if (inStream == null) return;
					processingMessage(head, inStream);
				}

			} catch(Exception e) {
				Log.e(TAG, "Exception "+ e.toString());
			}
		}
	}
	
	/**
	 * Sends a keep-alive once more time has passed than the threshold, and only in mode 0. With a
	 * threshold of 20 and a last send at 100000 ms, a tick at 125000 ms sends one, because 25000
	 * exceeds 20000.
	 */
	public void sendAlive(long lastsendtime) {
		
		long now = System.currentTimeMillis();
		int pb_timeout2 = timeout - (timeout / 3);

		long lastsend = lastsendtime;
		
		// After the first keep-alive, the time of the last keep-alive replaces the login time as
		// the reference.
		if (sendLasttime > 0)
			lastsend = sendLasttime;
		
		if ((now) - (lastsend) > pb_timeout2 * 1000 ) {
			if (mPlayMode == 0) {
				Log.d(TAG, "Send Keep Alive PlayBack!! mPlayMode " + mPlayMode);
				sendLasttime = now;
				bkeepAlive = true;				
				requestHddStatus();
			}			

		} else {
			bkeepAlive = false;
		}
	}

	public void requestContentInfo() {
		Message msg1 = handlerPlaybackCmd.obtainMessage(4);
		handlerPlaybackCmd.sendMessage(msg1);
	}
	
	/**
	 * Body size 1: a single reserved zero byte after the header.
	 */
	private void _requestContentInfo( ) {		
		byte b[] = new byte[12];
		if (streams != null) {
			streams = null;
		}		
		writeHeader(b, 0, 4, 1);
		try {
			if (outStream == null) return;
			synchronized (outStream) {
				if (outStream == null) return;
				outStream.write(b, 0, 12);

				outStream.write(0);			//reserved
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void requestEventMap() {
		Message msg1 = handlerPlaybackCmd.obtainMessage(5);
		handlerPlaybackCmd.sendMessage(msg1);
	}
	
	private void _requestEventMap( ) {		
		byte b[] = new byte[12];		
		if (streams != null) {
			streams = null;
		}		
		// Body size 4: four zero bytes.
		writeHeader(b, 0, 5, 4);

		try {
			if (outStream == null) { WebEye.NSLog.e(TAG, "socket is null"); return; }
			synchronized (outStream) {
				if (outStream == null) {WebEye.NSLog.e(TAG, "socket is null"); return; }
				outStream.write(b, 0, 12);
				outStream.write(0);			//channel
				outStream.write(0);			//channel
				outStream.write(0);			//channel
				outStream.write(0);			//channel
				outStream.flush();			
				Log.d(TAG, " request event map");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void requestMonthLog(int year, int month) {
		nYear = year;
		nMonth = month;
		
		Message msg1 = handlerPlaybackCmd.obtainMessage(25, year, month);
		handlerPlaybackCmd.sendMessage(msg1);
	}
	
	private void _requestMonthLog( int year , int month ) {		
		byte b[] = new byte[12];		
		if (streams != null) {
			streams = null;
		}		
		// Body size 8: a 4-byte year, a month byte and three padding bytes.
		writeHeader(b, 0, 25, 8);

		try {
			if (outStream == null) { WebEye.NSLog.e(TAG, "socket is null"); return; }
			synchronized (outStream) {
				if (outStream == null) {WebEye.NSLog.e(TAG, "socket is null"); return; }
				outStream.write(b, 0, 12);
				outStream.writeInt(year);
				outStream.writeByte((byte)month);
				outStream.writeByte(0);
				outStream.writeByte(0);
				outStream.writeByte(0);
				outStream.flush();			
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}		

	public void requestStreamsInfo() {
		Message msg1 = handlerPlaybackCmd.obtainMessage(10);
		handlerPlaybackCmd.sendMessage(msg1);
	}
	
	private void _requestStreamsInfo( ) {		
		// category is 1 only while this request's header and body are built and written; it is set
		// back to 4 afterwards.
		category = 1;
		byte b[] = new byte[12];		
		if (streams != null) {
			streams = null;
		}		
		writeHeader(b, 0, 10, 1);

		try {
			if (outStream == null) { WebEye.NSLog.e(TAG, "socket is null"); return; }
			synchronized (outStream) {
				if (outStream == null) {WebEye.NSLog.e(TAG, "socket is null"); return; }
				outStream.write(b, 0, 12);
				// The channel number is sent as one byte, so only its low 8 bits go out.
				outStream.write( (byte)(webeyeParm.channelNum) );
				outStream.flush();			
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		category = 4;
	}		
	
	/**
	 * Queues the request and returns 0, or returns -1 without parameters or connection; the reply
	 * leads to month logs and content info.
	 */
	public int requestHddStatus() {
		if (webeyeParm == null || !isConnected) {
			return -1;
		}
		
		Message msg = handlerPlaybackCmd.obtainMessage(WESP10_HDD_STATUS);
		handlerPlaybackCmd.sendMessage(msg);		
		return 0;
	}
	
	private void _requestHddStatus() {
		byte b[] = new byte[12];
		// Body size 4 carries the disk index.
		writeHeader(b, 0, WESP10_HDD_STATUS, 4);		
		try {
			if (outStream == null) return;
			synchronized (outStream) {
				outStream.write(b, 0, 12);
				outStream.writeInt(0);			//hddindex
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();			
		}
		
	}
	
	/**
	 * Holds the controller weakly, so a message still queued does not keep it alive; once the
	 * controller is collected, the message is dropped.
	 */
	private static class InitCodecHandler extends Handler {
        private final WeakReference<PlaybackNetCtrl> mActivity;
        
        InitCodecHandler(PlaybackNetCtrl activity){
        	mActivity = new WeakReference<PlaybackNetCtrl>(activity);
        }
                
        @Override
        public void handleMessage(Message msg) {
        	PlaybackNetCtrl activity = mActivity.get();
            if( activity != null ) {
                activity.handleInitCodecMessage(msg);
            }
        	
        }
	}
	
	/**
	 * Picks the stream for each decoder and rebuilds it. Bit 0 clear with bit 1 set, or bit 19
	 * set, lets targetStream 0 choose playbackstream2; any other value uses playbackstream1.
	 * AddedFunction 2 with targetStream 0 gives stream 2, and 3 gives stream 1 unless bit 19 is
	 * set.
	 */
	private void handleInitCodecMessage(Message msg) {
		int tmp_res = webeyeParm.resolution;

		if( isChannelPicker ) {		
			if (mSurface == null) {
				mSurface = new Surface[1];
				mSurface[0] = null;
			}
			
			for (int i = 0 ; i < onepage_ch_count ; i++	) {	
				int eachDecoder = i % onepage_ch_count;
				int eachParmIndex = curr_page *  onepage_ch_count + i;				
				if (chkError(eachParmIndex, eachDecoder))
					continue;
				int index = eachParm[eachParmIndex].channelNum - 1;
				if( bChannelShow[index] == eachParm[eachParmIndex].channelNum) {

					if ((( AddedFunction >> 0 ) & 1)  == 0 && (( AddedFunction >> 1 ) & 1) == 1) {
						if (targetStream == 0) {
							eachParm[eachParmIndex].setStreamInfo(eachParm[eachParmIndex].playbackstream2);
						} else {
							eachParm[eachParmIndex].setStreamInfo(eachParm[eachParmIndex].playbackstream1);
						}					
					 } else  if (((AddedFunction >> 19) & 1) == 1) {
						if (targetStream == 0) { 
							eachParm[eachParmIndex].setStreamInfo(eachParm[eachParmIndex].playbackstream2);					
						} else {
							eachParm[eachParmIndex].setStreamInfo(eachParm[eachParmIndex].playbackstream1);					
						}
					} else {
						eachParm[eachParmIndex].setStreamInfo(eachParm[eachParmIndex].playbackstream1);					
					}

					// Only slots that already hold a decoder are rebuilt: the old one is cleared
					// and closed, and a new one is built with the surface rule used at start. A
					// slot holding null is only logged.
					if( image_decoder[eachDecoder] != null) {
						synchronized(image_decoder[eachDecoder]) {
							if( image_decoder[eachDecoder] != null) {
								image_decoder[eachDecoder].clearQueue();
								image_decoder[eachDecoder].close();
								image_decoder[eachDecoder] = null;
								if( mSurface[0] == null ) {
									image_decoder[eachDecoder] = new ImageDecoder((PlaybackInterface)eachParm[eachParmIndex].webeyeService, eachParm[eachParmIndex].channelNum, isChannelPicker, mSurface[0]);
								} else {
									image_decoder[eachDecoder] = new ImageDecoder((PlaybackInterface)eachParm[eachParmIndex].webeyeService, eachParm[eachParmIndex].channelNum, isChannelPicker, mSurface[eachDecoder]);
								}
								image_decoder[eachDecoder].initCodec(eachParm[eachParmIndex]);
								image_decoder[eachDecoder].is_Nal_analysis = 1;
								image_decoder[eachDecoder].bForceSWCodec = false;
								
							}
						}
					} else {			
						Log.e(TAG, " image_decoder is null " + eachParm[eachParmIndex].channelNum);
					}						
				}			
			}
		} else {
			
			if ((( AddedFunction >> 0 ) & 1)  == 0 && (( AddedFunction >> 1 ) & 1) == 1) {
				if (targetStream == 0) {
					webeyeParm.setStreamInfo(webeyeParm.playbackstream2);			
				} else {
					webeyeParm.setStreamInfo(webeyeParm.playbackstream1);					
				}
				
			 } else  if (((AddedFunction >> 19) & 1) == 1) {
				 if (targetStream == 0) {
					webeyeParm.setStreamInfo(webeyeParm.playbackstream2);				
				} else {
					webeyeParm.setStreamInfo(webeyeParm.playbackstream1);
				}		
				
			} else {
				webeyeParm.setStreamInfo(webeyeParm.playbackstream1);
			}	

			// In single mode slot 0 is rebuilt only when it is running, but initCodec is applied
			// to whatever decoder the slot then holds.
			if( image_decoder[0] != null) {
				if( image_decoder[0].isRunning() ) {
					image_decoder[0].clearQueue();
					image_decoder[0].close();
					image_decoder[0] = null;
					image_decoder[0] = new ImageDecoder((PlaybackInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface[0]);
				}

				image_decoder[0].initCodec(webeyeParm);
				image_decoder[0].is_Nal_analysis = 1;
			}
		}
	}
	
	@Override 
	protected void finalize() throws Throwable {
		if (streams != null) streams = null;
		if (channel_buf != null) channel_buf = null;
	}
	
	/**
	 * Carried in Message.obj to the command thread; serviceSpeed is filled only for the START1 and
	 * BODY1 paths.
	 */
	private class PlaybackInfo {
		boolean requestMode;
		int serviceType;
		int serviceSpeed;	
	}
	
	/**
	 * Allocated on the first message, sized by isChannelPicker at that moment, and reused
	 * afterwards. A larger body gets a temporary buffer for that message only, and channel_buf
	 * keeps its size.
	 */
	private byte[] channel_buf = null;
	private synchronized void processingMessage( JWESP10Header header, DataInputStream inStream) {
		
		// Bodies larger than this are skipped whole and never parsed.
		if (header.bodySize > 1024067) {
			try {
				inStream.skipBytes(header.bodySize);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "너무 큰 바디 사이즈");
			return;
		}
		
		byte buf[] = null;
		if (channel_buf == null) {
			if (isChannelPicker) {
				channel_buf = new byte[256];
			} else {
				channel_buf = new byte[256067];
			}			
		}
		buf = channel_buf;
		
		if (header.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + header.errorCode);
			
			int errCode = header.errorCode;
			// Codes other than 7 and 0x11003 become ERR_CONN_FAIL, and the command thread finishes
			// the activity; the body of an error message is not read here.
			if (errCode != 7 && errCode != 0x11003) {
				errCode = ERR_CONN_FAIL;
			}
			Message msg = handlerPlaybackCmd.obtainMessage(errCode, Integer.valueOf(0));
			handlerPlaybackCmd.sendMessage(msg);
			return;
		}
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		// Every message except a server-pushed frame is read fully into buf first. With a body
		// size of 0, dis stays null, and a case that reads it ends in the NullPointerException
		// catch.
		try {
			// frame data (command 7, server transmit) is read straight from the socket stream
			if (header.commandId != 7 || header.transmitType != WESP10_TRANS_SVR) {
				// The larger buffer is local to this call; channel_buf is left unchanged.
				if (header.bodySize > buf.length) {
					Log.e(TAG, "header.bodySize = " + header.bodySize + ", buf.length = " +buf.length);
					buf = new byte[header.bodySize];
				}
				if (header.bodySize > 0) {
					inStream.readFully(buf, 0, header.bodySize);
					bais = new ByteArrayInputStream(buf, 0, header.bodySize);
					dis = new DataInputStream(bais);
				}
			}
			
			switch (header.commandId) {
				case 1 :	// login
					// On success the next request is sent directly from this reader thread rather
					// than through the handler: site opening when win_dvr is 2, otherwise the
					// event map, whose reply leads on to HDD status.
					int loginRtn = LoginResponse(header, dis);
					switch (loginRtn) {
						case -1 : 
						case -3 : 
							chkLogin = false;
							webeyeParm.webeyeService.loginFail(webeyeParm, header.errorCode);
							onDisconnect();
							return; 
						case 0 :
							if (webeyeParm.win_dvr == 2) {
								openSite(webeyeParm.serial);
								bRequestLogin =false;
							} else
								_requestEventMap();
							chkLogin = true;
							
							return;
						default : 
							return;
					} 
				case 2 :	// logout
					chkLogin = false;
					onDisconnect();
					break;
					
				case 25 :	// monthly report
					// Each record is 16 bytes: year, month, three pad bytes, count and four pad
					// bytes; the count is stored in monLog.
					int myyear = dis.readInt();
					byte mymonth = dis.readByte();
					dis.readByte();
					dis.readByte();
					dis.readByte();
					
					int myCount = dis.readInt();
					dis.readByte();
					dis.readByte();
					dis.readByte();
					dis.readByte();

					monLog.put(myyear * 100 + mymonth, myCount);
					break;
				case 4099 :	// version
					
					if (header.errorCode != 0) {
						webeyeParm.webeyeService.loginFail(webeyeParm, header.errorCode);
						onDisconnect();
						return;
					}						
					
					// The fixed part read here is 18 bytes: 1+1+2+4+1+2+2+1+4.
					byte bSoundIn = dis.readByte();	// Sound in support
					byte bSoundOut = dis.readByte();	// Sound out support;
			   		dis.readShort();	// Sound channel count
			   		dis.readInt();	// option flag

			   		dis.readByte();	// motion Count
			   		dis.readShort();	// sensor count
			   		dis.readShort();	// audio count

			   		dis.readByte();	// option byte
			   		long option = dis.readInt();

			   		AddedFunction = option;
			   		// Bit 6 sets the resolution-map flag, which is never cleared here; a clear bit
			   		// 14 means PTZ is supported.
			   		if(((option  >> 6) & 1) == 1) {
			   			isResolutionMap = 1;
			   		}
			   		
			   		if(((option  >> 14) & 1) == 0) {
			   			isPTZSupported = 1;
			   		} else {
			   			isPTZSupported = 0;
			   		}
			   		
			   		if (header.bodySize > 18) {
			   			int count = header.bodySize - 18;
			   			// A body of exactly 41 bytes carries a 4-byte second option word at its
			   			// end: 41 - 18 = 23, so 19 bytes are set aside and the last 4 are read as
			   			// option2. Other sizes over 18 leave option2 at 0, which turns the newer
			   			// second-stream method off.
			   			if( header.bodySize == 41 ) {
			   				count = count - 4;
			   			}			   					   			
			   			byte[] res = new byte[count];
			   			dis.read(res, 0, count);
			   			
			   			long option2 = 0L;
			   			if( header.bodySize == 41 ) {
			   				// extensible option flag
			   				option2 = dis.readInt();		
			   				AddedFunction2 = option2;
			   			}
			   			if( ((option2) & 1) == 1) {
			   				isSupportSecondStreamPlayMethod2 = 1;
			   			} else {
			   				isSupportSecondStreamPlayMethod2 = 0;
			   			}
			   		}
			   		
			   		// Posted through the handler, so the HDD status request goes out from the
			   		// command thread after this reply has been handled.
			   		requestHddStatus();
			   		
					break;
					
				case 4 : {	// content info
					// Sound state is reset first, so a reply without audio contents leaves
					// isSoundAble at 0.
					isSoundAble = 0;
					soundSurport.clear();
					if (webeyeParm.channelNum < 0) {
						WebEye.NSLog.e(TAG, "Target channel for audio is null");
						break;
					}
					dis.readInt();
					// Each content entry has an 8-byte header (type, codec, one skipped byte,
					// channel, size) followed by size bytes.
					int contentCount = dis.readInt();
					
					if (Utility.aryChname != null) {
						Utility.aryChname = null;
						Utility.aryChname = new String[128];
					}
					
					for (int i = 0 ; i < contentCount ; i++) {
						byte contentType = dis.readByte();
						byte audioCodec = dis.readByte();
						dis.readByte();
						byte contentCh = dis.readByte();
						int contentSize = dis.readInt();
						
						// A channel listed with type 0 is first marked -1 and becomes visible only
						// if it also carries a name of 1 to 120 bytes.
						if (contentCh > 0 && contentType == 0) {
							bChannelShow[contentCh - 1] = -1;
						}
						
						if (contentSize > 0 && contentSize <= 120) {
							// Names are decoded with the platform default charset and trimmed
							// before being stored under channel number minus 1.
							if (contentType == 0) {
								// channel name
								byte[] nameBytes = new byte[contentSize];
								dis.read(nameBytes, 0, contentSize);
								String chName = new String(nameBytes);
								if (contentCh > 0) {
									Utility.aryChname[contentCh - 1] = chName.trim();
								}
								bChannelShow[contentCh - 1] = contentCh;
							} else if (contentType == 1) {
								// audio
								if (onepage_ch_count > 1) {
									// In multi-slot mode four shorts are read and ignored, and the
									// queue gets fixed settings; the pair is recorded in
									// soundSurport.
									if (myAudioPlayer != null) {
										dis.readShort();
										dis.readShort();
										dis.readShort();
										dis.readShort();
										myAudioPlayer.setQueue(1, 6, 8, 1, 8000, 960, 1);
										myAudioPlayer.Play();
										isSoundAble = 1;
										soundSurport.add(new Pair<String, String>("" + (int) contentCh, "" + isSoundAble));
									}
								} else if (contentCh != webeyeParm.channelNum && contentCh != 255) {
									dis.skipBytes(contentSize);
								} else if (myAudioPlayer != null) {
									// Sample rate is read unsigned, so values up to 65535 survive
									// the 16-bit field.
									short audioBits = dis.readShort();
									short audioChannels = dis.readShort();
									int sampleRate = dis.readUnsignedShort();
									short frameSize = dis.readShort();
									myAudioPlayer.setQueue(contentType, audioCodec, audioBits, audioChannels, sampleRate, frameSize, contentCh);
									myAudioPlayer.Play();
									isSoundAble = 1;
								} else {
									WebEye.NSLog.e(TAG, "audio player is null");
									isSoundAble = 0;
								}
							} else if (contentType == 4) {
								dis.skipBytes(contentSize);
							} else {
								WebEye.NSLog.e(TAG, "undefined content type : error");
							}
						} else if (contentSize > 0) {
							dis.skipBytes(contentSize);
						}
					}
					
					// Suppressed after a keep-alive, because the keep-alive's HDD status reply
					// ends in this same content info request.
					if (!bkeepAlive) {
						webeyeParm.webeyeService.loginOK(webeyeParm);
					}
					break;
				}
				
				case 5 :	// event map
					Log.d(TAG, "PCW_PB WESP10_PLAY_EVENTMAP");
					dis.readInt();
					int myevChannel = dis.readInt();
					
					eventMap.clear();
					for (int i = 0 ; i < myevChannel ; i++) {
						int code = dis.readInt();
						// Keeps codes whose top byte is 240, such as 0xF0010003; codes with any
						// other top byte are dropped.
						if (((code >> 24) & 255) == 240) {
							eventMap.add(code);
						}
					}					
					
					// Sent directly from the reader thread, not through the handler.
					_requestHddStatus();
					break;
					
				case WESP10_HDD_STATUS:
					onReceiveHddStatus(dis, header.bodySize);
					
			   		Calendar calendar = Calendar.getInstance();   	
			   		// The 1000L keeps the multiplication in long; int seconds times 1000 would
			   		// overflow.
			   		calendar.setTimeInMillis(tHddStartSec  * 1000L);	
			   		calendar.get(Calendar.YEAR);
			   		calendar.get(Calendar.MONTH);
			   		
			   		calendar.setTimeInMillis(tHddEndSec  * 1000L);	
			   		
			   		int eYear = calendar.get(Calendar.YEAR);
			   		int eMonth = calendar.get(Calendar.MONTH);

			   		// request the monthly logs of the last two years
			   		int myYear = eYear - 2;
			   		// Months from Calendar are 0-based and are incremented before each request, so
			   		// the request months run from 1 to 12. With an end month index of 4, requests
			   		// cover month 5 of two years back through month 5 of the end year, 25 requests
			   		// in all, which is also the most the loop allows.
			   		int myMonth = eMonth;

			   		boolean isDone = false;
			   		for (int i = 0 ; i<= 24 ; i++) {
			   			if (!isDone) { 
				   			if (myYear * 100 + myMonth <= eYear * 100 + eMonth ) {
				   				myMonth++;
				   				requestMonthLog( myYear, myMonth );
				   				
				   				Log.d(TAG, "requestMonthLog " + myYear + " myMonth" + myMonth );
				   				
				   				if (myMonth > 11) {
				   					myYear = myYear +1;
				   					myMonth = 0;
				   				}				   				
				   			} else {
				   				isDone = true;
				   			}
			   			}
			   		}
			   		// Content info goes out directly after the month-log requests, and its reply
			   		// completes the login.
			   		_requestContentInfo();
			   		
					break;
					
				case WESP10_LOG :
					if (header.transmitType == WESP10_TRANS_RES) {
						dis.readInt();							// count
					}
					else if (header.transmitType == WESP10_TRANS_SVR) {
						ArrayList<LogItem> l = new ArrayList<LogItem>();
						dis.readInt();
						Byte eos = dis.readByte();
						byte byte_order = dis.readByte();
						dis.readByte();		//for byte arrange
						dis.readByte();
						
						// size counts bytes, not records: each record takes 16 bytes
						// (4+2+2+1+1+2+4) plus its optSize extra bytes, and i advances by both.
						int size = dis.readInt();
						for( int i = 0 ; i < size ; i+= 16	) {
							LogItem log_item = new LogItem();
							log_item.time = dis.readInt();
							log_item.mtime = dis.readShort();
							short optSize = dis.readShort();						
							dis.readByte();
							log_item.category = dis.readByte();
							log_item.channel = dis.readShort();
							log_item.code = dis.readInt();
							
							// A byte order of 0 means the fields were read in the other order, so
							// time, channel and code are byte-swapped; mtime and category are not.
							if (byte_order == 0) //big endian
							{
								TransBigToLittle(log_item);
							}
							
							if( eventMap.size() > 0) {
								int flag = eventMap.get(0).intValue();
								// Bit 16 of the first event map entry enables the per-channel
								// remap, and bits 0 to 15 select channels 1 to 16. Code 0x1005 on
								// a selected channel becomes 0x7305 and 0x1105 becomes 0x7405.
								if( ((flag >> 16) & 0x01) == 1)		// per channel
								{
									for( int j = 0 ; j < 16 ; j++ ) {
										if( ((flag >> j) & 0x01) == 1 ) {	// 해당 채널 폐색검지 있음.
											if( j+1 == log_item.channel ) { // 해당채널
												if( (log_item.code >> 8) == 0x10 ) {
													log_item.code = 0x7300 | (log_item.code & 0x00FF);		// Device Blind
												} else if( (log_item.code >> 8) == 0x11 ) {
													log_item.code = 0x7400 | (log_item.code & 0x00FF);		// Alarm Blind								
												} 
											}
										}
									}
								}
							}
							
							// 가변 길이 로그
							if( optSize > 0 )
							{
								// Extra bytes are read and discarded, and i advances by optSize as
								// well, so the next record starts at the right offset.
								for (int x = 0 ; x <optSize; x++) {
									dis.readByte(); 
								}
								i += optSize;
							}

							l.add(log_item);
						}


						((PlaybackInterface)webeyeParm.webeyeService).onPlaybackLog(l, eos.byteValue());
						// The callback sees every batch, and an end flag of 1 also marks the log
						// query as finished.
						if (eos.byteValue() == 1) {
							Log.d(TAG, "PCW_PB WESP10_LOG last ");
							bRequestLog = false;
						}
					}
					break;
				case 7 :	// play frame
					if (header.transmitType == WESP10_TRANS_RES) {
						// An empty reply to the play request starts codec init when binit is set,
						// then tells the service about the stream transition.
						if (header.bodySize == 0) {

							if (binit) {
								initImageDecodeHandle.obtainMessage().sendToTarget();
							}
							
							((PlaybackInterface) webeyeParm.webeyeService).setStreamTransition(webeyeParm);
						}
					}
					else if (header.transmitType == WESP10_TRANS_SVR) {
						// A server-pushed frame starts with 10 bytes read directly from the
						// socket: int, four bytes, short; the second byte is the frame type.
						inStream.readInt();
						inStream.readByte();
						byte frameType = inStream.readByte();
						byte frameVersion = inStream.readByte();
						inStream.readByte();
						inStream.readShort();
						
						if (frameType == 1) {
							// audio frame
							byte channelNum = inStream.readByte();
							int error = inStream.readInt();
							
							// Audio header sizes: 10 + 27 = 37 bytes for version 0 or below, and
							// 49 when the skipped block grows from 9 to 21 bytes.
							if (frameVersion <= 0) 
								inStream.skipBytes(9);
							else
								inStream.skipBytes(21);
							
							int time_sec = inStream.readInt();
							short time_msec = inStream.readShort();
							byte DST = inStream.readByte();
							short timezone_min = inStream.readShort();
							int datasize = inStream.readInt();
							
							int audioHeaderRead = (frameVersion <= 0) ? 37 : 49;
							int audioRemain = header.bodySize - audioHeaderRead;
							// A size that is negative or larger than the rest of the body discards
							// the rest, keeping the stream aligned on the next header.
							if (datasize < 0 || datasize > audioRemain) {
								Log.e(TAG, "audio datasize = " + datasize + ", body remain = " + audioRemain);
								if (audioRemain > 0)
									inStream.skipBytes(audioRemain);
								break;
							}
							
							AudioData audio = new AudioData(frameVersion, datasize);
							
							audio.channel_num = channelNum;
							audio.error_code = error;
							audio.CurrentTimeSec = time_sec;
							audio.CurrentTimeMSec = time_msec;
							audio.DST = DST;
							audio.TimeZoneMin = timezone_min;
							audio.DataSize = datasize;					
							
							for (int i = 0 ; i < datasize; i++) {
								audio.Frame[i] = inStream.readByte();
							}	
							
							// Audio data is read byte by byte into the frame and queued on the
							// player; the pushed audio path does not check whether myAudioPlayer
							// is null.
							myAudioPlayer.myAudioQueue.enQueue(audio);
							break;
						}
						
						// video frame header size per frame version
						int[] headerSizes = new int[]{27, 39, 43, 43, 43, 43, 43, 43};
						// The table gives the header size for each version, and 20 more bytes
						// follow it. Versions 0 and 1 are discarded, skipping the body minus the
						// 10 bytes already read.
						int headerSize = headerSizes[frameVersion] + 20;
						if (frameVersion < 2) {
							Log.e(TAG, "11111111111111111111111" + header.errorCode);
							inStream.skipBytes(header.bodySize - 10);
							break;
						}
						
						inStream.readFully(buf, 0, headerSize);
						
						int channelnum;
						// Maps the channel byte to a page slot: with 4 slots on page 1, camnum is
						// 8, so channel 7 gives slot 3 and channel 9 gives 1. On page 0, channel 2
						// gives 4 - (4 - 2) = 2. A result of 0 or less is skipped.
						if (onepage_ch_count > 1) {
							int camnum = (curr_page + 1) * onepage_ch_count;
							if (curr_page > 0 && buf[0] == 1) {
								channelnum = 1;
							}
							else if (camnum < buf[0]) {
								channelnum = buf[0] - camnum;
							}
							else {
								channelnum = onepage_ch_count - (camnum - buf[0]);
							}
						}
						else {
							channelnum = 1;
						}
						
						if (channelnum <= 0) {
							inStream.skipBytes(header.bodySize - (headerSize + 10));
							break;
						}
						
						int decoderIndex = channelnum - 1;
						// Each skip below discards the rest of the body, so a frame for a missing,
						// stopped or out-of-range decoder never desyncs the stream.
						if (image_decoder.length <= decoderIndex) {
							inStream.skipBytes(header.bodySize - (headerSize + 10));
							break;
						}
						
						if (image_decoder[decoderIndex] == null) {
							inStream.skipBytes(header.bodySize - (headerSize + 10));
							break;
						}
						image_decoder[decoderIndex].frameVersion = frameVersion;
						if (!image_decoder[decoderIndex].isRunning()) {
							inStream.skipBytes(header.bodySize - (headerSize + 10));
							break;
						}
						
						int base = headerSizes[frameVersion];
						boolean isSeperate = (buf[base + 16] & 0x40) == 0;
						byte ucodecType = buf[23];
						byte ucResoultion = buf[39];
						// A codec byte that differs from the decoder's type updates its type and
						// resolution but drops this frame.
						if (ucodecType != image_decoder[decoderIndex].enc_type) {
							image_decoder[decoderIndex].enc_type = ucodecType;
							image_decoder[decoderIndex].res = ucResoultion;
							inStream.skipBytes(header.bodySize - (headerSize + 10));
							break;
						}
						
						// Seconds are little-endian at base+8 to base+11, milliseconds at base+12
						// and base+13, so seconds 16 and ms 300 give 16300 ms for addPacket.
						long timestamp = (long)(buf[base + 11] & 0xFF) << 24 |
								(long)(buf[base + 10] & 0xFF) << 16 |
								(long)(buf[base + 9] & 0xFF) << 8 |
								buf[base + 8] & 0xFF;
						int mson = (buf[base + 13] & 0xFF) << 8 |
								buf[base + 12] & 0xFF;
						image_decoder[decoderIndex].res = ucResoultion;
						long seq = (buf[base + 19] & 0xFF) << 8 |
								buf[base + 18] & 0xFF;
						boolean image_error_flag = buf[base + 17] == 1;
						boolean isLast = (buf[base + 16] & 0x20) == 0x20;
						// The payload is what remains after the 10 leading bytes and the header,
						// and addPacket reads it straight from inStream.
						int irealSize = header.bodySize - headerSize - 10;
						boolean isorder = (buf[40] & 0x04) != 0;
						
						image_decoder[decoderIndex].addPacket(inStream, irealSize, isSeperate, mson + timestamp * 1000L, seq, image_error_flag, isLast, buf[0], isorder);
					}
					else if (header.transmitType == 4) {
						// monitor image
						byte fileType = buf[0];
						// These bytes come from buf, which holds this body because only
						// server-pushed frames bypass the buffered read; fNum is big-endian at
						// bytes 4 to 7.
						byte fileCnt = buf[1];

						long fNum = (long)(buf[4] & 0xFF) << 24 |
								(long)(buf[5] & 0xFF) << 16 | 
								(long)(buf[6] & 0xFF) << 8  |
								(buf[7] & 0xFF);
						int picType = (buf[8] & 0xFF) << 8 |
								(buf[9] & 0xFF);

						// Only counts 0, 1 and 2 are shown; any other count is ignored.
						switch (fileCnt) {
							case 0 : 
								((PlaybackInterface)webeyeParm.webeyeService).displayImage(fileCnt, fNum, picType);
								break;
							case 1 :
								((PlaybackInterface)webeyeParm.webeyeService).displayImage(fileCnt, fNum, picType);
								break;
							case 2 : 
								((PlaybackInterface)webeyeParm.webeyeService).displayImage(fileCnt, fNum, picType);
								break;
						}
					}
					else {
						byte reqCnt = buf[1];
					}
					break;
					
				default :
					WebEye.NSLog.w(TAG, "Receive default msg, body size:" + header.bodySize);
					break;
			}
			
		}catch (NullPointerException e) {
			Log.e(TAG, "PCW_PB processingMessage NULL", e);
		}catch (IOException e) {
			Log.e(TAG, "PCW_PB processingMessage IO ", e);
		}finally {
			try {
				if (dis != null)
					dis.close();
				if (bais != null)
					bais.close();
				
			}catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "PCW_PB processingMessage Last IO ", e);
			}			
		}
	}
	
	/**
	 * Writes time, channel and code big-endian into 10 bytes and reads them back little-endian,
	 * reversing each field's byte order: time 0x01020304 becomes 0x04030201.
	 */
	void TransBigToLittle(LogItem log_item)
	{
		
		WebEye.NSLog.d(TAG, "TransBigToLittle");
		
		ByteBuffer bb = ByteBuffer.allocate(10);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt(log_item.time);		
		bb.putShort(log_item.channel);
		bb.putInt(log_item.code);
			
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.position(0);
		
		log_item.time = bb.getInt();
		log_item.channel = bb.getShort();		
		log_item.code = bb.getInt();
	}
	
	/**
	 * Clears the queue of every decoder slot on the page under that decoder's lock; any exception
	 * is ignored.
	 */
	void clearQueue() {
		try {
			for (int i = 0 ; i <onepage_ch_count; i++) {
				if (image_decoder[i] != null) {
					synchronized (image_decoder[i]) {
						if( image_decoder[i] != null) {
							image_decoder[i].clearQueue();
						}
					}
				}
			}				
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Counts the slots on this page that are within eachParm and visible in bChannelShow. With 4
	 * slots, one beyond eachParm and one hidden, it returns 2; with one slot it returns 1
	 * regardless of visibility.
	 */
	private int getRequestContentCount() {
		int resultCount = onepage_ch_count;

		for (int i = 0 ; i < onepage_ch_count; i++) {
			int eachParmIndex = curr_page *  onepage_ch_count + i;				
			
			if (chkError(eachParmIndex, 0)) {
				resultCount--;
				continue;
			}
			
			int chNum = eachParm[eachParmIndex].channelNum - 1;
			if (bChannelShow[chNum] != eachParm[eachParmIndex].channelNum) {
				resultCount--;
			}			
		}		
		if (onepage_ch_count == 1)
			return 1;
		
		return resultCount;
	}
	
	/**
	 * Returns true when the parameter index is past eachParm or the slot index is past
	 * image_decoder; a null array passes its check. With 6 entries, 4 slots and page 1, indexes 6
	 * and 7 return true.
	 */
	private boolean chkError(int parmaIdx, int monIdx) {		
		try {
			if((eachParm != null && eachParm.length <= parmaIdx )
			|| ( image_decoder != null && image_decoder.length <= monIdx)) {	
				return true;
			}	
		} catch (Exception e) {
			return true;
		}
		return false;
	}
}
