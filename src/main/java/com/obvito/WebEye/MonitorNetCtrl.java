/*
 * Runs one live-video session over the connection held by BaseNetCtrl (inStream and outStream).
 * run() logs in as "wesp.monitor", starts a keep-alive Timer, then reads one header at a time and
 * passes each body to processingMessage. That method parses login replies, channel names, stream
 * lists, resolution tables and video frames, and hands frames to an ImageDecoder. Public commands
 * such as startService, stopService, changeService and the request methods post a message to the
 * "HandlerThreadLive" thread, then block on syncHandler until notified; callbackLive sends that
 * notify after running the matching underscore method, which writes the request. The reader loop,
 * the handler thread and the Timer thread all write while holding the outStream lock, and share
 * image_decoder, webeyeParm and the stream and resolution lists.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorNetCtrl extends BaseNetCtrl {

	/**
	 * Equals 256 * 1000 + 32 = 256032 bytes. processingMessage checks bodies against its own
	 * literals, 1024067 and 512044 bytes, rather than this value.
	 */
	final static int MAX_FRAME_SIZE = 256 * 1000 + 32;
	/**
	 * Carries the requestMode argument of startService(parm, requestMode) to the posting thread,
	 * which turns it into arg1 of START_SERVICE (1 for true, 0 for false).
	 */
	private boolean bMode;
	/**
	 * Carries the parameter of changeService to the posting thread, which attaches it as msg.obj
	 * of CHANGE_SERVICE.
	 */
	private JWebEyeParm parmValue;
	private String TAG = "WebEye_Monitor ";
	/**
	 * Stream list built from the last 0x000A response and sent to the service in message 5. Each
	 * request method clears it before asking again, so it is null until the answer arrives.
	 */
	private StreamInfo[] streams;
	/**
	 * The reader loop feeds this decoder, while the handler thread, stopService and onDisconnect
	 * replace or close it. Code that uses it locks on the instance and rechecks the field inside
	 * the lock, because another thread may have closed and cleared it in the meantime.
	 */
	private ImageDecoder image_decoder;
	private int division = 4;
	/**
	 * Channel-picker mode shrinks channel_buf to 256 bytes and drops frames whose channel byte
	 * differs from channelNum. Without a surface, it also feeds only frames whose isIFrameForce
	 * test is true and requests 1 fps. It also changes which number is reported with message 5.
	 */
	public boolean isChannelPicker = false;
	/**
	 * Overwritten from webeyeParm.getEncType() at every startService. Types 3, 4, 6 and 7 get the
	 * 40-byte per-channel request body with their type as compression byte; any other type sends 0
	 * there.
	 */
	private int streamType = 6;
	public int addFunction = 0;
	private boolean bResolutionMap = false;
	
	private boolean bForceSWCodec = false;

	/**
	 * Resolution codes as carried in byte 43 of a frame header. Of these, processingMessage acts
	 * only on RES_1080P, setting the screen size to 1920x1080.
	 */
	public static final byte RES_TINY = 0;
	public static final byte RES_QCIF = 1;
	public static final byte RES_CIF = 2;
	public static final byte RES_HALF = 3;
	public static final byte RES_FULL = 4;
	public static final byte RES_M_QCIF = 5;
	public static final byte RES_M_CIF = 6;
	public static final byte RES_M_HALF = 7;
	public static final byte RES_M_D1 = 8;
	public static final byte RES_720P = 9;
	public static final byte RES_SXGA = 10;
	public static final byte RES_1080P = 11;

	public static final String S_180p = "180p";
	public static final String S_NHD = "nHD";
	public static final String S_q960H = "q960H";
	public static final String S_960H = "960H";
	public static final String S_FHD = "FHD";
	public static final String S_QHD = "QHD";
	public static final String S_HALF = "HALF";
	public static final String S_FULL = "FULL";
	public static final String S_QFHD = "QFHD";
	
	public static final String SS_QHD = "qHD";
	
	/**
	 * CONT_VID is the category of every request header written here except the ack, which passes
	 * category 3.
	 */
	public static final byte CONT_VID = 0;
	public static final byte CONT_AUD = 1;
	
	private boolean bInitStreamInfo = false;
	/**
	 * Set by the first transmitType-2 video frame and cleared by stopService. run() ends on a
	 * network error only while this is set; otherwise it keeps polling.
	 */
	private boolean bStreamStart = false;

	/**
	 * Handler message codes for the live thread. Commands 4, 10 and 12 reuse their wire command
	 * ids as message codes, so these values must stay clear of those.
	 */
	private final int CHANGE_SERVICE = 20480;
	private final int START_SERVICE = 20481;
	private final int START_SERVICE_CHANNEL = 20482;
	private final int STOP_SERVICE = 20483;
	private final int STOP_SERVICE_MULTI = 20484;
	private final int SEND_ACK = 20485;

	public boolean usedInChannelPicker = false;
	public int channel_picker_checker = 0;
	/**
	 * A null surface makes processingMessage filter frames (picker mode or JPEG throttling), and
	 * in picker mode it makes the request ask for 1 fps. The surface is passed to each
	 * ImageDecoder when it is built.
	 */
	private Surface mSurface = null;

	public boolean chkLogin = false;
	
	/**
	 * lastSendTime is stamped once when run() starts; sendLasttime holds the time of the last
	 * keep-alive and, once non-zero, replaces lastSendTime in sendAlive.
	 */
	private long lastSendTime = 0L;
	private long sendLasttime = 0L;
	private Timer mTimer = null;
	private TimerTask mTask = null;
	
	/**
	 * While true, sendAlive skips the keep-alive write, but it still advances sendLasttime.
	 */
	public boolean serviceFlag = false;

	/**
	 * Pairs of (name, code) from the 0x000C response. Their second element is compared as a string
	 * against frame and stream resolution codes to find a display name.
	 */
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();
	/**
	 * Pairs of (width, height) from the 0x000C response, kept at the same index as the matching
	 * entry in resolutionlist.
	 */
	ArrayList<Pair<String, String>> resolutionlist_ratio = new ArrayList<Pair<String, String>>();
	/**
	 * Pairs of (resolution, name) for the streams picked from a 0x000A response; cleared and
	 * refilled only when no stream was rejected.
	 */
	ArrayList<Pair<String, String>> ch_streamlist = new ArrayList<Pair<String, String>>();
	
	private int codecInitChecker = 0;
	public boolean bSupportPTZ = false;
	
	/**
	 * When set, the run() loop prints process memory via Utility at most once every 3000 ms.
	 */
	private boolean bCheckMemory = false;
	private long lPrevTick = 0;
	public Handler initImageDecodeHandle = null;
	
	/**
	 * Together with win_dvr == 2, suppresses message 22 to the service when a start or stop
	 * request fails to write.
	 */
	public boolean bLivebUseRdsPushAuth = false;
	
	/**
	 * JPEG throttle: run() sets bJpegDecode to true at most once per 990 ms window. Example:
	 * messages at 0, 500 and 1000 ms give true, false, true. bFirstJpegDecode makes the first
	 * frame after a start or stop decode regardless.
	 */
	private long lPrevDecodeSkipTick = 0;
	private boolean bJpegDecode = true;
	private boolean bFirstJpegDecode = false;

	// runs the queued commands on the live handler thread and wakes up the waiting caller
	Handler.Callback callbackLive = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The return value false also lets Handler.handleMessage run, which does nothing here
			// because the anonymous Handler overrides only sendMessageAtTime.
			switch (msg.what) {
				case 4:
					_requestContentInfo();
					break;
				case 10:
					_requestStreamsInfo();
					break;
				case 12:
					_requestResolutionMap();
					break;
				case CHANGE_SERVICE:
					_changeService((JWebEyeParm) msg.obj);
					break;
				case START_SERVICE:
					_startService(msg.arg1 == 1);
					break;
				case START_SERVICE_CHANNEL: {
					ServiceChannelParm parm = (ServiceChannelParm) msg.obj;
					_startServiceChannel(parm.channelNumbers, parm.nChannelCount);
					break;
				}
				case STOP_SERVICE:
					_stopService();
					break;
				case STOP_SERVICE_MULTI:
					_stopService_channelPicker();
					break;
				case SEND_ACK:
					_sendAck();
					break;
				default:
					break;
			}
			// notifyAll wakes every thread waiting on syncHandler, whichever command that thread
			// posted.
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}
			return false;
		}
	};

	private byte[] channel_buf = null;
	private ServiceChannelParm serviceParm = null;
	HandlerThread htLive;
	Handler handlerLiveCmd;
	private Object syncHandler;
	private Context parent;

	/**
	 * Each instance owns its own HandlerThread, started here. Exceptions and OutOfMemoryError are
	 * only logged, so a failed constructor can leave the handler or syncHandler null.
	 */
	public MonitorNetCtrl(JWebEyeParm _parm, Context main) {
		try {
			webeyeParm = _parm;
			htLive = new HandlerThread("HandlerThreadLive");
			htLive.start();
			// syncHandler is assigned after this handler is created, which works only because the
			// override reads it when a send fails, not at construction.
			handlerLiveCmd = new Handler(htLive.getLooper(), callbackLive) {
				// once onDisconnect has quit the live thread, a command is dropped and its waiting caller woken
				@Override
				public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
					if (super.sendMessageAtTime(msg, uptimeMillis)) {
						return true;
					}
					synchronized (syncHandler) {
						syncHandler.notifyAll();
					}
					return false;
				}
			};
			syncHandler = new Object();
			// Appending the channel number lets logs from several instances be told apart.
			TAG = TAG + _parm.channelNum;
			codecInitChecker = 0;
			parent = main;
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect at the next decoder rebuild, since only new ImageDecoder instances receive the
	 * surface.
	 */
	public void setSurface(Surface surface) {
		mSurface = surface;
	}

	/**
	 * Copied into each decoder as it is built, so it affects only decoders created after this
	 * call.
	 */
	public void setForceSWCodec(boolean bForce) {
		bForceSWCodec = bForce;
	}
	
	/**
	 * Asks for the stream list; the answer arrives later as a 0x000A message on the reader loop,
	 * not as a return value.
	 */
	public void requestStreamsInfo() {
		try {
			synchronized (syncHandler) {
			// The posting thread starts while this thread holds syncHandler, and callbackLive
			// needs that lock to notify. The notify therefore cannot happen before wait() below
			// releases the lock.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message;
					try {
						message = handlerLiveCmd.obtainMessage(10);
						handlerLiveCmd.sendMessage(message);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}).start();
				try {
					// No timeout: the caller stays blocked until some notify on syncHandler,
					// either from callbackLive or from the handler's failed-send path.
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Body is one byte, the channel number. Clearing streams first makes a stale list invisible
	 * until the reply rebuilds it.
	 */
	private void _requestStreamsInfo(){
		Log.d(TAG, ">>>>>>>>>>>PCW _requestStreamsInfo  getEncType "+webeyeParm.getEncType() );
		
		byte[] header = new byte[12];
		if (streams != null) {
			streams = null;
		}
		writeHeader(header, CONT_VID /* video */,
				10 /* request streams info */, 1);
		try {
			// The check before synchronized avoids locking on null; the check inside catches a
			// stream cleared while waiting for the lock.
			if (outStream == null) {
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				outStream.write(header, 0, header.length);
				// OutputStream.write(int) sends only the low 8 bits, so channel numbers above 255
				// wrap.
				outStream.write((byte) webeyeParm.channelNum);
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply 0x000C rebuilds resolutionlist and resolutionlist_ratio, which later map
	 * resolution codes to names.
	 */
	public void requestResolutionMap() {
		try {
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message;
				try {
					message = handlerLiveCmd.obtainMessage(12);
					handlerLiveCmd.sendMessage(message);						
				} catch (NullPointerException e) {
					e.printStackTrace();										
				}
			}
		}).start();	
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	} 
	private void _requestResolutionMap(){
		
		Log.d(TAG, ">>>>>>>>>>>PCW _requestResolutionMap  getEncType "+webeyeParm.getEncType() );
		
		byte[] header = new byte[12];
		// Four-byte body, zero-filled; byte 0 carries the channel number only after a 0x1003 reply
		// has set isResolutionMap.
		byte[] data = new byte[4];
		if (streams != null) {
			streams = null;
		}
			
		writeHeader(header, CONT_VID /* video */,
				12 /* request resolution info */, 4);
		try {
			if (outStream == null) {
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				 outStream.write(header, 0, header.length);
				if (isResolutionMap == 1) {
					data[0] = (byte) webeyeParm.channelNum;		
				}
				outStream.write(data);
				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}		
		
	}
	/**
	 * Unlike the other request methods, this one has no outer catch, so an exception from starting
	 * the thread reaches the caller.
	 */
	public void requestContentInfo() {
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message;
				try {
					message = handlerLiveCmd.obtainMessage(4);
					handlerLiveCmd.sendMessage(message);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}	
	/**
	 * The reply (command 4) fills Utility.aryChname with channel names.
	 */
	private void _requestContentInfo(){
		Log.d(TAG, ">>>>>>>>>>>PCW _requestContentInfo  getEncType "+webeyeParm.getEncType() );
		
		byte[] header = new byte[12];
		if (streams != null) {
			streams = null;
		}
		writeHeader(header, CONT_VID /* video */,
				4 /* request information */, 1);
		try {
			if (outStream == null) {
				Log.e(TAG, "socket is null");
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				outStream.write(header, 0, header.length);
				// write(-1) sends the single byte 0xFF as the one-byte body.
				outStream.write(-1);
				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}


	}

	/**
	 * The session's reader loop: runs on whatever thread BaseNetCtrl starts it on and returns when
	 * terminated, on a fatal error, or after a failed login.
	 */
	@Override
	public void run() {
		// Login must succeed before any reading; on failure the service gets loginFail(-1) and the
		// connection is torn down.
		if (RequestLogin("wesp.monitor") != 0) {
			webeyeParm.webeyeService
					.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		}
		lastSendTime = System.currentTimeMillis();
		// Integer arithmetic: timeout 30 gives 30 - 10 = 20. Timer.schedule takes its period in
		// milliseconds, while sendAlive compares against delay * 1000 ms, so the task fires often
		// and sendAlive decides when to send.
		long delay = timeout - (timeout / 3);
		try {
			// A cancelled Timer cannot take new tasks, so the else branch replaces both the Timer
			// and the task instead of rescheduling.
			if (mTimer == null) {
				mTimer = new Timer();
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {

					@Override
					public void run() {
						sendAlive(lastSendTime);
					}
				};
				mTimer.schedule(mTask, 5 * 1000, delay);
			} else {
				mTimer.cancel();
				mTask.cancel();
				mTask = new TimerTask() {
					@Override
					public void run() {
						sendAlive(lastSendTime);
					}
				};
				mTimer = new Timer();
				mTimer.schedule(mTask, 5 * 1000, delay);
			}
		} catch (NullPointerException e) {
			if (mTimer == null || mTask == null) {
				mTimer = new Timer();
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask() {

					@Override
					public void run() {
						sendAlive(lastSendTime);
					}
				};
				mTimer.schedule(mTask, 5 * 1000, delay);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		isNetError = false;
		JWESP10Header header = new JWESP10Header();
		while (!isTerminate) {
			
			if(bCheckMemory)
			{
				// The first pass only sets the reference time; printing starts 3 s later.
				if (lPrevTick == 0) {
					lPrevTick = System.currentTimeMillis();
				}
				long lTick = System.currentTimeMillis() - lPrevTick;
	
				if (lTick >= 3000) {
					Utility.PrintProcessMemory(parent, "com.obvito.WebEye");
					lPrevTick = System.currentTimeMillis();
				}
			}
			// While disconnected, the loop polls every 10 ms. A network error after streaming
			// began posts message 6 (monNum, channelNum) to the service handler and ends run();
			// before streaming began it keeps polling until isTerminate.
			if (!isConnected || isNetError) {
				if(!isConnected) 
				{
					Log.e(TAG, "Thread : in not connected");
				}
				if (isNetError && bStreamStart){
					Log.e(TAG, "Thread : is Net Error");		
					((MonitorInterface) webeyeParm.webeyeService).getHandler()
					.obtainMessage(6, webeyeParm.monNum, webeyeParm.channelNum)
					.sendToTarget();
					return;
				}
				Utility.try2SleepMilliSec(10);
				continue;
			}
					
			// A failed header read only flags the error; the check at the top of the next pass
			// decides whether to stop.
			if(readHeader(header)==false)
			{
				isNetError = true;
				chkLogin = false;
				Log.e(TAG, ">>>>>>>>>>> is Net Error :"+ header.errorCode + " " + header.categoryId + " " + header.commandId);
				
				continue;
			}
			
			// For win_dvr 2, a video reply of transmit type 2 with error 10 is shown to the user
			// and ends run() directly, without onDisconnect.
			if (webeyeParm.win_dvr == 2) {
				if (header.commandId == 6) {
					if (header.transmitType == 2) {
						if (header.errorCode == 10) {
							Log.d(TAG, ">>>>>>>>>>> ACMECAM ERR_PLAY_TIMEOUT : "
									+ header.errorCode);
							((MonitorInterface) webeyeParm.webeyeService)
									.displayError(webeyeParm.channelNum, 10);
							return;
						}
					}
				}
			}
				
			// Category-1 errors: three codes are only displayed and reading carries on. Any other
			// code is reported as a login failure, the input stream is closed and login is
			// retried; a failed retry disconnects.
			if(header.errorCode !=0 && header.categoryId == 1){
				
				if(header.errorCode == 69634 || header.errorCode==65537 || header.errorCode == 5){
					
					((MonitorInterface) webeyeParm.webeyeService).displayError(webeyeParm.channelNum, header.errorCode);		
					Log.e(TAG, ">>>>>>>>>>> displayError ");
				}else{
					webeyeParm.webeyeService.loginFail(webeyeParm, header.errorCode);
					try{
						inStream.close();
						inStream = null;
						if (RequestLogin("wesp.monitor") != 0 ) {
							Log.e(TAG, ">>>>>>>>>>> loginFail2 ");
							webeyeParm.webeyeService.loginFail(webeyeParm, -1);
							onDisconnect();
							return;
						}
					}catch(Exception e){
						Log.e(TAG, ">>>>>>>>>>> Exception e "+e.toString());
						e.printStackTrace();
					}
				}
			}

			// Local copy, because the login retry above or another thread can clear inStream while
			// this message is handled.
			DataInputStream stream = inStream;
			if (stream == null) {
				Log.e(TAG, ">>>>>>>>>>> Stream is null");
				return;
			} else {
					// A negative body size is only logged; none of its bytes are consumed.
					if(header.bodySize >=0)
					{
						// Every message with a non-negative body advances the JPEG throttle window
						// before being processed.
						if(lPrevDecodeSkipTick == 0)
						{
							bJpegDecode = true;
							lPrevDecodeSkipTick = System.currentTimeMillis();
						}
						else
						{
							if(System.currentTimeMillis() - lPrevDecodeSkipTick >= 990)
							{
								bJpegDecode = true;
								lPrevDecodeSkipTick = System.currentTimeMillis();
							}
							else
							{
								bJpegDecode = false;
							}
						}
						processingMessage(header, stream);
					}
					else
					{
						Log.e(TAG,">>>>>>>>>>> errorCode : " + header.errorCode + " bodySize : " + header.bodySize + " commandID : " + header.commandId + " categoryID : " + header.categoryId);
					}
			}
			// Yields 1 ms between messages.
			Utility.try2SleepMilliSec(1);
		}
	}

	/**
	 * Runs on the Timer thread. Example: timeout 30 gives delay 20, so a keep-alive is written
	 * once more than 20000 ms have passed since the last one (or since run() started, before the
	 * first).
	 */
	public void sendAlive(long lastsendtime) {
		long sendtime = System.currentTimeMillis();
		int delay = timeout - (timeout / 3);

		if (sendLasttime > 0)
			lastsendtime = sendLasttime;

		if ((sendtime - lastsendtime) > (delay * 1000)) {
			// Stamped even when serviceFlag suppresses the write, so the next attempt is again a
			// full interval later.
			sendLasttime = sendtime;

			if (serviceFlag == false)
				_currenttime();
		}
	}

	/**
	 * Header-only message (command 8, empty body). Written from the Timer thread, so it relies on
	 * the outStream lock to avoid splitting other writers' messages.
	 */
	private void _currenttime() {
		byte[] header = new byte[12];

		writeHeader(header, CONT_VID, 8, 0);

		try {
			if (outStream == null) {
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				outStream.write(header, 0, header.length);
				outStream.flush();
			}
		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void finalize() throws Throwable {
		if (streams != null) {
			streams = null;
		}
		if (channel_buf != null) {
			channel_buf = null;
		}
	}

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Two uppercase hex digits per byte, high nibble first, read unsigned: {0x1A, (byte) 0xFF}
	 * gives "1AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Result codes read from bytes 5 to 8 of a video header; either one makes processingMessage
	 * show a placeholder instead of decoding.
	 */
	final static int ERR_NO_VIDEO = 0x11001;
	final static int ERR_CANNOT_USE = 0x11005;
	
	/**
	 * Consumes one message body from stream. For transmit-type-2 video only the first 67 bytes are
	 * read here; every branch must then pass the rest to addPacket or skip it, or the next header
	 * read starts mid-frame.
	 */
	private void processingMessage(JWESP10Header header, DataInputStream stream) {
		ByteArrayInputStream stream_is = null;
		DataInputStream stream_is_packet = null;
		try {
			// Any body above 256 * 4000 + 67 = 1024067 bytes is skipped whole and not parsed.
			if(header.bodySize > (256*4000 + 67) ){
				stream.skipBytes(header.bodySize);
				Log.e(TAG, ">>>>>>>>>>> 너무 큰 바디 사이즈 bodySize "+header.bodySize);
				return;
			}
			
			// Allocated once and reused: 256 bytes in picker mode, 256067 otherwise. The mode in
			// effect at the first message fixes the size.
			if (channel_buf == null){
				if (isChannelPicker) {
					channel_buf = new byte[256]; 
				}else {
					channel_buf = new byte[256*1000 + 67]; 
				}

			}
			byte[] data = channel_buf;

			if(header.errorCode != 0){
				Log.e(TAG, ">>>>>>>>>>> Receive Error : " + header.errorCode);
			}
				
			if (header.commandId == 6 && header.transmitType == 2) {
				// only the video header is read here, the frame data stays in the stream for the decoder
				if (header.bodySize >= 67) {
					stream.readFully(data, 0, 64 + 3);
				}
				else if (header.bodySize >0){
					stream.readFully(data, 0, header.bodySize);
				}
			}
			else {
				// Example: a 300000-byte body with the 256067-byte buffer gets a fresh array; a
				// 600000-byte body exceeds 512044 and is skipped.
				if (header.bodySize > data.length) {
					try {
						if (header.bodySize > 512044) {
							stream.skipBytes(header.bodySize);
							Log.e(TAG, ">>>>>>>>>>> header size is too big = " + header.bodySize);
							return;
						}
						
						data = new byte[header.bodySize];
					} catch (OutOfMemoryError e) {
						Log.e(TAG, ">>>>>>>>>>> OutofMemory Error========================"+header.bodySize);
						data = null;
					}
				}
				// For a zero-length body stream_is_packet stays null, and any case that reads it
				// ends in the NullPointerException handler below.
				if (header.bodySize > 0) {
					stream.readFully(data, 0, header.bodySize);
					stream_is = new ByteArrayInputStream(data, 0, header.bodySize);
					stream_is_packet = new DataInputStream(stream_is);
				}
			}
			
			switch (header.commandId) {
				case 0x0001: {		// Login
					Log.d(TAG, ">>>>>>>>>>>PCW Receive : WESP10_LOGIN : " + header.bodySize);
					
					// Result 0 completes login (openSite for win_dvr 2, loginOK otherwise); -2
					// keeps the connection without reporting; any other value reports loginFail
					// and disconnects.
					int loginRet = LoginResponse(header, stream_is_packet);
					if (loginRet == -2 || loginRet == 0) {
						if (loginRet == 0) {
							if(webeyeParm.win_dvr==2){
								openSite(webeyeParm.serial);
							}else{
								webeyeParm.webeyeService.loginOK(webeyeParm);
							}
							chkLogin = true;
						}
					} else {
						chkLogin = false;
						Log.e(TAG,">>>>>>>>>>> loginFail ret "+loginRet);
						webeyeParm.webeyeService.loginFail(webeyeParm,header.errorCode);
						onDisconnect();
						return;
					}					
					break;
				}
					
				case 0x0002:		// disconnect
					chkLogin = false;
					Log.d(TAG,">>>>>>>>>>>PCW WESP10_DISCONNECT  getEncType "+webeyeParm.getEncType() );
					break;
					
				case 0x0004:		// requestContentInfo
					try {
						// A negative channel number stops parsing before the names are read.
						if (webeyeParm.channelNum < 0) {
							Log.e(TAG, "Target channel for audio is null");
							break;
						}
						int videoTotal = stream_is_packet.readInt();
						Log.i(TAG,">>>>>>>>>>>PCW WESP10_CONTENTINFO reiceve body size:"+header.bodySize+", count1 = "+videoTotal);
						// The name table is replaced by a fresh 128-slot array only when one
						// already exists; a null table stays null.
						if (Utility.aryChname != null) {
							Utility.aryChname = null;
							Utility.aryChname = new String[128];
						}
						// Each record is type, camera type, file format and number (one byte
						// each), then a 4-byte name size and the name.
						for(int i=0;i< videoTotal;i++) {
							//type
							byte type = stream_is_packet.readByte();
							//camera_type
							stream_is_packet.readByte();							
							//file_format
							stream_is_packet.readByte();						
							//number
							int number = stream_is_packet.readByte();
							//namesize
							int namesize = stream_is_packet.readInt();
							// Only type-0 names of 1 to 120 bytes are stored; other non-empty
							// names are skipped, so the reader stays aligned.
							if (namesize > 0 && namesize <= 120) {								
								if(type==0){	
									byte[] name = new byte[namesize];			
									stream_is_packet.read(name, 0, namesize);
									String caminfo = new String(name);
									// number is a signed byte, so only 1 to 127 are stored; number
									// 5 lands in aryChname[4].
									if (number > 0) {									
										Utility.aryChname[number - 1] = caminfo.trim();										
									}
								} else {
									stream_is_packet.skipBytes(namesize);
								}
							} else if (namesize > 0) {
								stream_is_packet.skipBytes(namesize);
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();						
					}
										
					break;

				case 0x0006: {		// video
					// Frames with version 161 or 1 are dropped, but their remaining bytes are
					// still skipped to keep the stream aligned.
					if (header.version == 161 || header.version == 1) {
						try {
							if (header.transmitType == 2 && header.bodySize > 67) {
								stream.skipBytes(header.bodySize - 67);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
					// Transmit type 1 is a reply; a 24-byte body is skipped and any other size
					// only logged.
					if (header.transmitType == 1) {
						if (header.bodySize == 24) {
							Log.e(TAG, ">>>>>>>>>>>PCW TRANSMIT_RES stream call count : " + channel_picker_checker);
							stream_is_packet.skipBytes(header.bodySize);
						} else {
							Log.e(TAG, ">>>>>>>>>>>PCW Error : TRANSMIT_RES body size : " + header.bodySize + " Error code : " + header.errorCode);
						}
						break;
					}
					if (header.transmitType != 2) {
						if (header.transmitType == 4) {
							Log.e(TAG, ">>>>>>>>>>>PCW Receive : TRANSMIT_SVR2 : " + header.bodySize);
							// Big-endian count from bytes 2 and 3: 0x01 then 0x02 gives 258.
							int entryCount = (data[2] & 0xff) << 8 | data[3] & 0xff;
							// entries start 8 bytes apart at offset 4; their bytes are only looked at, not used
							int entryOffset = 0;
							for (int i = 0; i < entryCount && entryOffset + 12 <= header.bodySize; i++) {
								for (int j = 4; j < 12; j++) {
									byte entryByte = data[entryOffset + j];
								}
								entryOffset += 8;
							}
						}
						break;
					}

					// Marks that streaming began, which changes how run() reacts to a later
					// network error.
					if (!bStreamStart) {
						bStreamStart = true;
					}

					// Bytes 5 to 8 combine big-endian, each added as a signed byte: 00 00 00 0A
					// gives 10, and 00 01 10 01 gives 0x11001, ERR_NO_VIDEO.
					int result = 0;
					for (int i = 5; i <= 8; i++) {
						result = (result << 8) + data[i];
					}
					// Result 10 is shown as an error and the frame dropped; no ack follows, even
					// in request mode 1.
					if (result == 10) {
						((MonitorInterface) webeyeParm.webeyeService).displayError(webeyeParm.channelNum, 10);
						if (header.bodySize > 67) {
							try {
								stream.skipBytes(header.bodySize - 67);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					// The second argument is true for ERR_NO_VIDEO and false for ERR_CANNOT_USE.
					// In request mode 1 the frame is still acknowledged.
					if (result == ERR_NO_VIDEO || result == ERR_CANNOT_USE) {
						((MonitorInterface) webeyeParm.webeyeService).displayImage(null, result != ERR_CANNOT_USE,
								webeyeParm.channelNum, true, null, 0L, 0L, false, 0, 0);
						if (header.bodySize > 67) {
							try {
								stream.skipBytes(header.bodySize - 67);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (webeyeParm.requestMode == 1) {
							_sendAck();
						}
						break;
					}

					// Header length per frame version, taken from byte 1; versions outside 0 to 7
					// are dropped before any indexing.
					int[] arrH264Header = {27, 39, 43, 43, 43, 43, 43, 43};
					byte frameVersion = data[1];
					if (frameVersion < 0 || frameVersion >= arrH264Header.length) {
						Log.e(TAG, "Invalid frame version : " + frameVersion);
						if (header.bodySize > 67) {
							try {
								stream.skipBytes(header.bodySize - 67);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					// 67, the number of header bytes already read; everything after it is frame
					// payload.
					int offset = 43 + 4 + 20;
					// Status byte at header length + 18: index 45 for version 0, 57 for version 1,
					// 61 for versions 2 to 7, all inside the 67 bytes read.
					byte statusFlags = data[arrH264Header[frameVersion] + 4 + 14];
					boolean statusBit5 = (statusFlags & 0x20) == 0x20;
					boolean statusBit6 = (statusFlags & 0x40) == 0x40;
					// PTZ counts as available when the 0x1003 reply allowed it and bit 6 of the
					// status is set with bit 5 clear; onPTZEnable fires only when the state flips.
					if (isPTZSupported == 1 && statusBit6 && !statusBit5) {
						if (!bSupportPTZ) {
							bSupportPTZ = true;
							((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);
						}
					} else if (bSupportPTZ) {
						bSupportPTZ = false;
						((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);
					}

					// Only a body shorter than 67 bytes gets here; it was read whole, so nothing
					// is left to skip.
					if (offset > header.bodySize) {
						if (stream != null && header.bodySize > 67) {
							try {
								stream.skipBytes(header.bodySize - 67);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					}

					// Locks the decoder seen at this moment and rechecks the field, because
					// handleInitCodecMessage, stopService or onDisconnect may clear it from other
					// threads.
					ImageDecoder decoder = image_decoder;
					if (decoder != null) {
						synchronized (decoder) {
							if (image_decoder != null) {
								image_decoder.frameVersion = frameVersion;
								byte resolution;
								if (image_decoder.isRunning()) {
									// Bit 0x40 clear at header length + 20 (index 63 for versions
									// 2 to 7) marks the frame for isIFrameForce.
									boolean isIFrameForce = (data[arrH264Header[frameVersion] + 4 + 16] & 0x40) == 0;
									// Byte 27 holds the encoding type and byte 43 the resolution
									// code, whatever the frame version.
									byte enc_type = data[27];
									resolution = data[43];
									if (enc_type == image_decoder.enc_type) {
										// Seconds in bytes 55 to 58 and a two-byte part in 59 to
										// 60, both little-endian; the packet time is time * 1000 +
										// nTmpTime, so 2 and 250 give 2250.
										long time = (long) (data[58] & 0xFF) << 24 | (long) (data[57] & 0xFF) << 16
												| (long) (data[56] & 0xFF) << 8 | data[55] & 0xFFL;
										int nTmpTime = (data[60] & 0xFF) << 8 | (data[59] & 0xFF);
										if (webeyeParm.channelNum != data[4] && isChannelPicker) {
											// frame of another channel: skip its data
											stream.skipBytes(header.bodySize - offset);
										} else {
											// Byte 61 flags a time header, bytes 62 and 63 give a
											// little-endian length, and bit 0x04 of byte 44 marks
											// an I-frame.
											boolean timeHeader = data[61] == 1;
											int length = (data[63] & 0xFF) << 8 | (data[62] & 0xFF);
											boolean isIframe = (data[44] & 0x04) != 0;
											// Picker mode without a surface and non-JPEG: only
											// frames passing the isIFrameForce test reach the
											// decoder; the rest are skipped.
											if (isChannelPicker && mSurface == null && webeyeParm.getEncType() != 3) {
												if (isIFrameForce) {
													image_decoder.addPacket(stream, header.bodySize - offset, isIFrameForce, time * 1000 + nTmpTime, data[4], isIframe, length, timeHeader);
												} else {
													stream.skipBytes(header.bodySize - offset);
												}
											} else if (mSurface == null && webeyeParm.getEncType() == 3) {
												if (!bJpegDecode && bFirstJpegDecode == false) {
													bJpegDecode = true;
													bFirstJpegDecode = true;
												}
												// addPacket receives the stream and the count of
												// remaining bytes, bodySize - 67, and reads the
												// payload from the stream itself.
												if (bJpegDecode) {
													image_decoder.addPacket(stream, header.bodySize - offset, isIFrameForce, time * 1000 + nTmpTime, data[4], isIframe, length, timeHeader);
												} else {
													stream.skipBytes(header.bodySize - offset);
												}
											} else {
												Log.d(TAG, "add_packet i(" + isIFrameForce + ") time(" + (time * 1000 + nTmpTime) + ") length(" + (header.bodySize - offset) + ") enc:" + webeyeParm.getEncType());
												image_decoder.addPacket(stream, header.bodySize - offset, isIFrameForce, time * 1000 + nTmpTime, data[4], isIframe, length, timeHeader);
											}
										}
									} else {
										// A frame whose type differs from both the decoder and
										// webeyeParm switches the session to the new type and
										// resolution and rebuilds the decoder; the frame itself is
										// dropped. When only the decoder differs, the frame is
										// dropped and nothing is rebuilt.
										if (enc_type != webeyeParm.getEncType()) {
											stream.skipBytes(header.bodySize - offset);
											Log.e(TAG, "[fps] getEncType() is changed = " + enc_type + " -> " + webeyeParm.getEncType() + " bodySize = " + header.bodySize);

											webeyeParm.setEncType(enc_type);
											webeyeParm.setResolution(resolution);
											// The name lookup needs the table from a 0x000C reply;
											// without a match the stored name is left as it was.
											if (isResolutionMap == 1) {
												for (int i = 0; i < resolutionlist.size(); i++) {
													String tmp_resolution = "" + resolution;
													if (resolutionlist.get(i).second.equalsIgnoreCase(tmp_resolution)) {
														String resolutionName = resolutionlist.get(i).first;
														webeyeParm.setResolutionName(resolutionName);
														break;
													}
												}
											}
											// Called while holding the old decoder's lock; Java
											// monitors are reentrant, so its own lock on the same
											// object does not block.
											handleInitCodecMessage(null);
										} else {
											stream.skipBytes(header.bodySize - offset);
										}
									}
								} else {
									stream.skipBytes(header.bodySize - offset);
									resolution = 0;
								}
								webeyeParm.getResolution();
								if (resolution == RES_1080P) {
									webeyeParm.setScreenSize(1920, 1080);
								}
							} else {
								// the decoder went while this frame waited for it: its data still leaves the stream
								stream.skipBytes(header.bodySize - offset);
							}
						}
					} else {
						stream.skipBytes(header.bodySize - offset);
					}

					// In request mode 1 every frame that reaches here is acknowledged, skipped or
					// not, written directly from the reader thread.
					if (webeyeParm.requestMode == 1) {
						_sendAck();
					}
					break;
				}
	
				case 0x0007:		// WESP10_SERVICE_STOP
					Log.e(TAG,">>>>>>>>>>>PCW Receive : WESP10_SERVICE_STOP : "+webeyeParm.channelNum);
					((MonitorInterface) webeyeParm.webeyeService).onServiceStop(webeyeParm);
					break;
	
				case 0x0008:		// WESP10_FRAMERATE
					// clock_night
					stream_is_packet.readInt();
					// drop_inter_framelist
					stream_is_packet.readShort();
					// date_time
					stream_is_packet.readByte();
					// servertime
					stream_is_packet.readShort();
					break;
	
				case 0x000A: {		// Stream Info Response.
					// Layout: channel, count and two reserved bytes, then 20 bytes per stream.
					byte channel = stream_is_packet.readByte();
					byte stream_count = stream_is_packet.readByte();
					Log.i(TAG,">>>>>>>>>>>PCW STREAMINFO reiceve body size:"+ header.bodySize+", stream_count = " + stream_count + " channel "+channel+" transmitType "+header.transmitType);
					
					if(stream_count>0)
					{
						stream_is_packet.readByte();
						stream_is_packet.readByte();
						
						if (streams != null) {
							streams = null;
						}
						streams = new StreamInfo[stream_count];
						StreamInfo[] temp_streams = new StreamInfo[stream_count];
						int stream_enabled = 1;
						int index = 0;
						int rejected = 0;
						for (int idx = 0; idx < stream_count; ++idx) {
							// the fields are handed to StreamInfo in wire order
							byte stream_index = stream_is_packet.readByte();
							byte encoding_type = stream_is_packet.readByte();
							// The rate sits in the top byte of the int, as startService writes it:
							// 0x1E000000 >> 24 gives 30.
							int frame_rate = stream_is_packet.readInt() >> 24;
							byte resolution = stream_is_packet.readByte();
							byte stream_attr1 = stream_is_packet.readByte();
							byte stream_attr2 = stream_is_packet.readByte();
							int alarm_frame_rate = stream_is_packet.readInt() >> 24;
							byte alarm_resolution = stream_is_packet.readByte();
							byte stream_attr3 = stream_is_packet.readByte();
							byte stream_attr4 = stream_is_packet.readByte();
							byte stream_attr5 = stream_is_packet.readByte();
							byte stream_attr6 = stream_is_packet.readByte();
							byte stream_attr7 = stream_is_packet.readByte();
							byte stream_attr8 = stream_is_packet.readByte();

							String stream_name = "";

							// No break here, so the last matching entry supplies the name; with no
							// table it stays empty.
							for (int i = 0; i < resolutionlist.size(); i++) {
								String resol_tmp = "" + resolution;
								if (resolutionlist.get(i).second
										.equalsIgnoreCase(resol_tmp)) {
									stream_name = resolutionlist.get(i).first;
								}

							}

							StreamInfo info = new StreamInfo(stream_index, encoding_type, frame_rate,
									resolution, stream_attr1, stream_attr2, alarm_frame_rate,
									alarm_resolution, stream_attr3, stream_attr4, stream_attr5,
									stream_attr6, stream_attr7, stream_attr8, stream_name);

							// A stream is kept only with a positive rate and an encoding other
							// than 4 and 5; kept streams are packed into temp_streams in arrival
							// order.
							if (info.frame_rate > 0 && info.encoding_type != 4 && info.encoding_type != 5)
							{
								temp_streams[index] = info;
								++index;
							} else {
								++rejected;
							}

							// Any encoding outside 0 to 55 clears stream_enabled, so no list is
							// reported for this reply at all.
							if (encoding_type < 0 || encoding_type > 55) {
								Log.d(TAG, "Invalid stream enc type : "
										+ encoding_type);
								stream_enabled &= 0x0000;
							}
						}
						
						// With no rejections and three or more streams, only the first three are
						// placed: encoding 3 goes to slot 2, and the others fill slots 0 and 1 by
						// comparing resolution codes.
						if (rejected == 0) {
							if (stream_count >= 3) {
								int max = 3;
								if (stream_count > max)
									max = 3;
								else
									max = (int) stream_count;

								ch_streamlist.clear();

								// Example: A(res 4, enc 6), B(res 2, enc 6), C(res 1, enc 3). A
								// fills slots 0 and 1; B has the lower code and replaces slot 1; C
								// goes to slot 2. The result is [A, B, C], and ch_streamlist gets
								// one entry per placement.
								for (int i = 0; i < max; i++) {
									if ((int) ((stream_count - 1)) >= i) {
										if (temp_streams[i].encoding_type == 3) {
											streams[2] = temp_streams[i];
											ch_streamlist
													.add(new Pair<String, String>(
															""
																	+ temp_streams[i].resolution,
															""
																	+ temp_streams[i].stream_name));
										} else if (streams[0] == null) {
											streams[0] = temp_streams[i];

											if (streams[1] != null) {
												if (streams[1].resolution > streams[0].resolution) {
													streams[1] = streams[0];
													ch_streamlist
															.add(new Pair<String, String>(
																	""
																			+ temp_streams[i].resolution,
																	""
																			+ temp_streams[i].stream_name));
												}
											} else {
												streams[1] = temp_streams[i];
												ch_streamlist
														.add(new Pair<String, String>(
																""
																		+ temp_streams[i].resolution,
																""
																		+ temp_streams[i].stream_name));
											}
										} else if (streams[0].resolution > temp_streams[i].resolution) {
											if (streams[1] != null) {
												if (streams[1].resolution > temp_streams[i].resolution) {
													streams[1] = temp_streams[i];
													ch_streamlist
															.add(new Pair<String, String>(
																	""
																			+ temp_streams[i].resolution,
																	""
																			+ temp_streams[i].stream_name));
												}
											} else {
												streams[1] = temp_streams[i];
												ch_streamlist
														.add(new Pair<String, String>(
																""
																		+ temp_streams[i].resolution,
																""
																		+ temp_streams[i].stream_name));
											}
										} else {
											streams[0] = temp_streams[i];
											ch_streamlist
													.add(new Pair<String, String>(
															""
																	+ temp_streams[i].resolution,
															""
																	+ temp_streams[i].stream_name));
										}
									}
								}
							} else {
								// Fewer than three streams are copied in order.
								ch_streamlist.clear();
								for (int i = 0; i < stream_count; i++) {
									if (stream_count - 1 >= i) {
										streams[i] = temp_streams[i];
										ch_streamlist
												.add(new Pair<String, String>(
														""
																+ temp_streams[i].resolution,
														""
																+ temp_streams[i].stream_name));
									}
								}
							}
						} else {
							// After a rejection, the kept streams are copied in order and the
							// array keeps its full length with null slots at the end;
							// ch_streamlist is not touched.
							for (int i = 0; i < index; i++) {
								streams[i] = temp_streams[i];
							}
						}
						// Message 5 carries the accepted count and the array; its first argument
						// is monNum normally and channelNum in picker mode.
						if (stream_enabled != 0) {
							if (!isChannelPicker) {
								((MonitorInterface) webeyeParm.webeyeService)
										.getHandler()
										.obtainMessage(5, webeyeParm.monNum,
												index, streams)
										.sendToTarget();
							} else {
								((MonitorInterface) webeyeParm.webeyeService)
										.getHandler()
										.obtainMessage(5, webeyeParm.channelNum,
												index, streams)
										.sendToTarget();
							}
						}
					}
					break;
				}
				case 0x000C: {
					resolutionlist.clear();
					resolutionlist_ratio.clear();
					// read() returns the count unsigned, 0 to 255; three padding bytes follow.
					int cnt = stream_is_packet.read();					
					stream_is_packet.skipBytes(3);					
					Log.i(TAG,">>>>>>>>>>>PCW RESOLUTIONINFO received resolution info, cnt : "+ cnt + " ");
					// Each entry has a 16-byte name, width, height and a code (shorts), one byte,
					// then 5 skipped bytes: 28 bytes in all.
					for(int i=0; i<cnt; ++i){
						byte[] tmp = new byte[16];											
						stream_is_packet.read(tmp, 0, 16);
						int c = 0;
						for (c = 0; c < 16; c++){
							if(tmp[c] == 0x00)
								break;
						}			
						// The name ends at the first zero byte, or runs the full 16 bytes if there
						// is none.
						String name = new String(tmp).substring(0, c);
						short w = stream_is_packet.readShort();
						short h = stream_is_packet.readShort();
						short enc_type = stream_is_packet.readShort();
						stream_is_packet.readByte();
						resolutionlist.add(new Pair <String, String>(name, ""+enc_type));
						resolutionlist_ratio.add(new Pair <String, String>(""+w, ""+h));
						stream_is_packet.skipBytes(5);
						
					}
					break;
				}
				case 0x1003: {
					// Fields before the flags take 14 bytes; with the 4-byte flag word that makes
					// the 18 bytes subtracted below.
					stream_is_packet.readByte();
					stream_is_packet.readByte();
					stream_is_packet.readShort();
					stream_is_packet.readInt();
					stream_is_packet.readByte();
					stream_is_packet.readShort();
					stream_is_packet.readShort();
					stream_is_packet.readByte();
					long functionFlags = stream_is_packet.readInt();
					// Bit 6 sets isResolutionMap; nothing here clears it again.
					if (((functionFlags >> 6) & 1L) == 1L) {
						isResolutionMap = 1;
					}
					// PTZ is allowed when bit 14 is clear.
					if (((functionFlags >> 14) & 1L) == 0L) {
						isPTZSupported = 1;
					} else {
						isPTZSupported = 0;
					}
					if (((functionFlags >> 28) & 1L) == 1L) {
						Log.d(TAG, "Service Channel Supported");
						isServiceChannel = 1;
					}
					if (((functionFlags >> 31) & 1L) == 1L) {
						Log.d(TAG, "Remote DVR Supported");
						isRemoteDVR = 1;
					}
					// Example: a 41-byte body leaves 23 bytes, of which 19 are skipped and the
					// last 4 read into AddedFunction2.
					if (header.bodySize > 18) {
						int remain = header.bodySize - 18;
						if (header.bodySize == 41) {
							remain -= 4;
						}
						stream_is_packet.read(new byte[remain], 0, remain);
						if (header.bodySize == 41) {
							AddedFunction2 = stream_is_packet.readInt();
						}
					}
					// Reports login success once the function flags are known.
					webeyeParm.webeyeService.loginOK(webeyeParm);
					break;
				}
							
				default:
					Log.w(TAG, "Receive default msg, body size:" + header.bodySize);
					break;
			}
			
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally { 
			// Closing the packet streams only releases the in-memory wrappers; the socket stream
			// stays open.
			try {
				if (stream_is_packet != null) {
					stream_is_packet.close();
				}
				if (stream_is != null) {
					stream_is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the decoder for the current webeyeParm, surface and picker mode; msg is ignored.
	 * Between close and re-creation the field is null, so frames arriving then are skipped.
	 */
	public void handleInitCodecMessage(Message msg) {
		try {
			if (image_decoder != null) {
				synchronized (image_decoder) {
					if (image_decoder != null) {
						image_decoder.close();
						image_decoder=null;
							
						Log.d(TAG, ">>>>>>>>>>>PCW handleInitCodecMessage_ ImageDecoder channelNum "+ webeyeParm.channelNum); 
						image_decoder = new ImageDecoder(
								((MonitorInterface) webeyeParm.webeyeService),webeyeParm.channelNum, isChannelPicker, mSurface);
	
						image_decoder.initCodec(webeyeParm);
						image_decoder.is_Nal_analysis = 1;
						image_decoder.bForceSWCodec = bForceSWCodec;
					}
				}							
			}else{
				Log.e(TAG, ">>>>>>>>>>>PCW handleInitCodecMessage_ is null:: new decode class");							
				image_decoder = new ImageDecoder(
						((MonitorInterface) webeyeParm.webeyeService), webeyeParm.channelNum, isChannelPicker, mSurface);
	
				synchronized (image_decoder) {				
					image_decoder.initCodec(webeyeParm);
					image_decoder.is_Nal_analysis = 1;	
					image_decoder.bForceSWCodec = bForceSWCodec;
				}			
			}
		}catch (OutOfMemoryError e) {
				e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}	catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the controller weakly, so a queued message does not keep it reachable; messages
	 * arriving after collection are dropped.
	 */
	private static class InitCodecHandler extends Handler {
		
		private final WeakReference<MonitorNetCtrl> mActivity;

		InitCodecHandler(MonitorNetCtrl activity) {
			mActivity = new WeakReference<MonitorNetCtrl>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MonitorNetCtrl activity = mActivity.get();
			if (activity != null) {
				activity.handleInitCodecMessage(msg);
			}
		}
	}

	@SuppressWarnings("unused")
	private void onReceiveFrame(DataInputStream inStream, int audioSize) {

		if (audioSize == 0)
			return;
		try {
			byte sensorFlags1 = inStream.readByte();
			if (sensorFlags1 != 0)
				return;
			inStream.readByte();
			short sensorCount = inStream.readShort();
			for (int i = 0; i < sensorCount; ++i) {
				short channelIndex = (short) inStream.readByte();
				if (channelIndex != webeyeParm.channelNum)
					return;
				int value = inStream.readInt();
				if (value != 0)
					return;
			}
		} catch (IOException e) {
			System.out.println("Exception occured");
		}
	}

	/**
	 * Always returns 0; the outcome reaches the caller only through later messages.
	 */
	public int changeService(JWebEyeParm parm) {
		parmValue = parm;
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
	
				Message message = handlerLiveCmd.obtainMessage(CHANGE_SERVICE, parmValue);
				handlerLiveCmd.sendMessage(message);
				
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
	
	/**
	 * Runs on the live thread. A running decoder is closed before the parameters change, and
	 * _startService then builds a new one for the new parameters.
	 */
	private void _changeService(JWebEyeParm parm){
		Log.d(TAG, ">>>>>>>>>>>PCW _changeService  getEncType "+webeyeParm.getEncType() );
		if(image_decoder==null){
			image_decoder = new ImageDecoder(((MonitorInterface) webeyeParm.webeyeService), webeyeParm.channelNum, isChannelPicker, mSurface);
			image_decoder.bForceSWCodec = bForceSWCodec;
		}else{
			synchronized (image_decoder) {
				if(image_decoder!=null && image_decoder.isRunning()){
					image_decoder.close();		
					image_decoder=null;
				}						
			}
		}
		webeyeParm = parm;
		_startService(false);
	}
	
	/**
	 * Stores parm before posting, so the live thread reads the new parameters; always returns 0.
	 */
	public int startService(JWebEyeParm parm, boolean requestMode) {
		webeyeParm = parm;
		bMode = requestMode;		
		Log.d(TAG, ">>>>>>>>>>>PCW startService parm requestMode getEncType "+webeyeParm.getEncType() );
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Message message = handlerLiveCmd.obtainMessage(START_SERVICE, bMode ? 1 : 0, 0);
				handlerLiveCmd.sendMessage(message);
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

	/**
	 * Rebuilds the decoder before writing the request, so frames for the new stream meet a decoder
	 * set up for it.
	 */
	private void _startService (boolean requestMode){
		handleInitCodecMessage(null);	
		startService(requestMode);
	}
	
	
	/**
	 * Carries channel numbers and count from startServiceChannel to the live thread as msg.obj.
	 */
	private class ServiceChannelParm {
		int[] channelNumbers;
		int nChannelCount;		
	}
	
	public int startServiceChannel(JWebEyeParm parm, int[] channelNumbers, int nChannelCount) {
		try {
			webeyeParm = parm;

			if (serviceParm != null) {
				serviceParm = null;
			}
			serviceParm = new ServiceChannelParm();
			
			// nChannelCount must be at most 128 and at most channelNumbers.length; otherwise
			// arraycopy throws IndexOutOfBoundsException, which is not caught here.
			serviceParm.channelNumbers = new int[128];
			System.arraycopy(channelNumbers, 0, serviceParm.channelNumbers, 0,nChannelCount);
			
			serviceParm.nChannelCount = nChannelCount;

			synchronized (syncHandler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message;
					try {
						message = handlerLiveCmd.obtainMessage(START_SERVICE_CHANNEL, serviceParm);
						handlerLiveCmd.sendMessage(message);
					} catch (NullPointerException e) {
						e.printStackTrace();						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	
				try {
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
				e.printStackTrace();
		}
		return 0;
	}
	
	private void _startServiceChannel(int[] channelNumbers, int nChannelCount){
		handleInitCodecMessage(null);
		startService(channelNumbers, nChannelCount);
	}
	
	/**
	 * Same as startService(parm, false): START_SERVICE with request mode 0.
	 */
	public int startService(JWebEyeParm parm) {
		webeyeParm = parm;
		Log.d(TAG, ">>>>>>>>>>>PCW startService parm getEncType "+webeyeParm.getEncType() );
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int isRequestMode;
				Message message;
				try {
					isRequestMode = 0;
					message = handlerLiveCmd.obtainMessage(START_SERVICE, isRequestMode, 0);
					handlerLiveCmd.sendMessage(message);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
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

	/**
	 * Multi-channel video request: writes the header, resets PTZ, then the body. It returns -1
	 * when there is no parameter or stream, or when the write fails.
	 */
	private int startService(int[] channelNumbers, int nChannelCount) {
		if (webeyeParm == null) {
			return -1;
		}
	
		if (image_decoder == null) {
			image_decoder = new ImageDecoder(((MonitorInterface) webeyeParm.webeyeService), webeyeParm.channelNum, isChannelPicker, mSurface);
			image_decoder.bForceSWCodec = bForceSWCodec;
		}		
		byte[] header = new byte[12];
		int headerBody = 4;

		streamType = webeyeParm.getEncType();
		// Types 4, 3, 6 and 7 get 4 + 40 bytes per channel: two channels give 84. Request mode
		// becomes 0, except for type 3 without addFunction bit 0x08, which keeps its current mode.
		if (streamType == 4) {	
			headerBody = 40*nChannelCount + 4;		
			writeHeader(header, CONT_VID, 6 /*VIDEOREQUEST*/, headerBody);
			webeyeParm.requestMode = 0;
		} else if (streamType == 3) {			
			if ((addFunction & 0x08) == 0x08) {
				headerBody = 40*nChannelCount + 4;
				writeHeader(header, CONT_VID, 6 /*VIDEOREQUEST*/, headerBody);	
				webeyeParm.requestMode = 0;
			} else {
				headerBody = 40*nChannelCount + 4;
				writeHeader(header, CONT_VID, 6 /*VIDEOREQUEST*/, headerBody);	
			}

		} else if(streamType == 6 || streamType == 7){
			headerBody = 40*nChannelCount + 4;
			writeHeader(header, CONT_VID, 6 /*VIDEOREQUEST*/, headerBody);	
			webeyeParm.requestMode = 0; 
			
		} else {
			headerBody = 26 + 4;
			writeHeader(header, CONT_VID, 6 /*VIDEOREQUEST*/, headerBody);	
		}
		
		try {
			if (outStream == null) {
				return -1;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return -1;
				}
				outStream.write(header, 0, header.length);
			}
		} catch (IOException e) {
			return -1;
		}

		// PTZ is reset until the first frame's status byte says otherwise.
		bSupportPTZ = false;
		((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);

		return sendVideoRequestBody(channelNumbers, nChannelCount);
	}

	/**
	 * Single-channel request. Returns 0 when sent, -1 when there is no stream or the write fails,
	 * and -3 on NullPointerException or OutOfMemoryError.
	 */
	private int startService(boolean requestMode) {		
		try {
			Log.d(TAG, ">>>>>>>>>>>PCW startService requestMode getEncType "+webeyeParm.getEncType() );
			if (webeyeParm == null) {
				return -1;
			}
			byte[] header = new byte[12];
			int headerBody = 4;
			streamType = webeyeParm.getEncType();
			// Types 4, 3, 6 and 7 use 44 bytes (count plus one 40-byte entry). Type 4 forces
			// request mode 0; type 3 uses 1 unless addFunction bit 0x08; types 6 and 7 follow the
			// argument. Other types keep their mode.
			if (streamType == 4) {
				headerBody = 44;
				writeHeader(header, CONT_VID, 6 /* VIDEOREQUEST */, headerBody);
				webeyeParm.requestMode = 0;
			} else if (streamType == 3) {
				headerBody = 44;
	
				if ((addFunction & 0x08) == 0x08) {
					writeHeader(header, CONT_VID, 6 /* VIDEOREQUEST */,
							headerBody);
	
					webeyeParm.requestMode = 0;
				} else {
					writeHeader(header, CONT_VID,
							6 /* VIDEOREQUEST */, headerBody);
	
					webeyeParm.requestMode = 1;
				}
	
			} else if (streamType == 6 || streamType == 7) {
				headerBody = 44;
	
				writeHeader(header, CONT_VID,
						6 /* VIDEOREQUEST */, headerBody);
	
				if (requestMode) {
					webeyeParm.requestMode = 1;
				} else {
					webeyeParm.requestMode = 0;
				}
			} else {
				writeHeader(header, CONT_VID, 6, 26 + 4);
			}
	
			try {
				if (outStream == null) {
					return -1;
				}
				synchronized (outStream) {
					if (outStream == null) {
						return -1;
					}
					outStream.write(header, 0, header.length);
				}
			} catch (IOException e) {
				// A failed write is reported to the service as message 22 (monNum, channelNum),
				// except for win_dvr 2 with bLivebUseRdsPushAuth.
				e.printStackTrace();
				if(webeyeParm.win_dvr==2){
					if(bLivebUseRdsPushAuth){
						return -1;
					}
				}
				
				if(Utility.this_pkname.equals("WG_MARTEYE")){
					((MonitorInterface) webeyeParm.webeyeService).getHandler()
					.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
					.sendToTarget();
					return -1;
				}else{
					((MonitorInterface) webeyeParm.webeyeService).getHandler()
					.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
					.sendToTarget();
					return -1;
				}
			}
	
			bSupportPTZ = false;
			((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);
			
			return sendVideoRequestBody();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();	
			return -3;			
		} catch (NullPointerException e) {
			e.printStackTrace();	
			return -3;
		}
	}
	
	/**
	 * Each channel entry is 36 bytes, plus 4 quality bytes for types 3, 4, 6 and 7, which matches
	 * the 40 per channel in the header.
	 */
	private int sendVideoRequestBody(int[] channelNumbers, int nChannelCount) {
		Log.d(TAG, "sendVideoRequestBody(" + nChannelCount+")");
		try {
			if (outStream == null) {
				return -1;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return -1;
				}
				
				outStream.writeInt(nChannelCount);
				
				for(int i=0 ; i<nChannelCount; i++){
					outStream.writeByte(0);
					if (streamType == 3|| streamType == 4 || streamType == 6 || streamType == 7) {
						outStream.writeByte(streamType); // compression type
					} else {
						outStream.writeByte(0);
					}
					// The request mode chosen by startService decides whether the device expects
					// an ack after each frame.
					outStream.writeByte((byte) webeyeParm.requestMode);
					outStream.writeByte((byte) channelNumbers[i]);
					if (streamType == 3|| streamType == 4 || streamType == 6 || streamType == 7) {
						outStream.writeInt(32);
					} else {
						outStream.writeInt(28);
					}
					outStream.writeInt(0);
					outStream.writeShort(0);
					// The rate goes in the top byte: 15 becomes 0x0F000000, the same layout parsed
					// back with >> 24.
					outStream.writeInt(webeyeParm.frameRate<<24);		//fps
					if (bResolutionMap) {
						outStream.writeByte((byte) webeyeParm.getResolution());					
					} else {					
						outStream.writeByte((byte) webeyeParm.getResolution());
					}	
					outStream.writeInt(webeyeParm.alarmFrameRate<<24);
					outStream.writeByte((byte) webeyeParm.alarmResolution);
					outStream.writeInt(webeyeParm.alarmMask_upper);
					outStream.writeInt(webeyeParm.alarmMask_lower);
					outStream.writeInt(webeyeParm.alarmDuration);
				
					// Quality, type, quality and a zero byte close the entry for these types.
					if(webeyeParm.getEncType() == 3 || webeyeParm.getEncType() == 4 || webeyeParm.getEncType() == 6 || webeyeParm.getEncType() == 7)
					{
						outStream.writeByte((byte) webeyeParm.encQuality);
						outStream.writeByte(webeyeParm.getEncType());						
						outStream.writeByte((byte) webeyeParm.encQuality);						
						outStream.writeByte(0);						
					}
					
				}
				outStream.flush();
				return 0;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}	
	
	/**
	 * Writes a count of 1 and one entry for webeyeParm.channelNum; an IOException yields -1
	 * without a log.
	 */
	private int sendVideoRequestBody() {
		Log.d(TAG, ">>>>>>>>>>>PCW sendVideoRequestBody getEncType "+webeyeParm.getEncType());
		try {
			if (outStream == null) {
				return -1;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return -1;
				}
	
				outStream.writeInt(1);
				outStream.writeByte(0);
				if (streamType == 3|| streamType == 4 || streamType == 6 || streamType == 7) {
					outStream.writeByte(streamType); // compression type
				} else {
					outStream.writeByte(0);
				}
				
				outStream.writeByte((byte) webeyeParm.requestMode);
				outStream.writeByte((byte) webeyeParm.channelNum);
				if (streamType == 3|| streamType == 4 || streamType == 6 || streamType == 7) {
					outStream.writeInt(32);
				} else {
					outStream.writeInt(28);
				}
				
				outStream.writeInt(0);
				outStream.writeShort(0);
				// In picker mode without a surface only 1 fps is requested (1 << 24), whatever
				// frameRate says.
				if (isChannelPicker && mSurface == null) {
					outStream.writeInt(1<<24);
				} else {
					outStream.writeInt(webeyeParm.frameRate<<24);//fps
				}
				
				if (bResolutionMap) {
					outStream.writeByte((byte) webeyeParm.getResolution());					
				} else {					
					outStream.writeByte((byte) webeyeParm.getResolution());
				}	
				outStream.writeInt(webeyeParm.alarmFrameRate<<24);
				outStream.writeByte((byte) webeyeParm.alarmResolution);
				outStream.writeInt(webeyeParm.alarmMask_upper);
				outStream.writeInt(webeyeParm.alarmMask_lower);
				outStream.writeInt(webeyeParm.alarmDuration);
				
				if(webeyeParm.getEncType() == 3 || webeyeParm.getEncType() == 4 || webeyeParm.getEncType() == 6 || webeyeParm.getEncType() == 7)
				{
					outStream.writeByte((byte) webeyeParm.encQuality);
					outStream.writeByte(webeyeParm.getEncType());						
					outStream.writeByte((byte) webeyeParm.encQuality);						
					outStream.writeByte(0);						
				}
				
	
				outStream.flush();
				return 0;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
		return -1;
	}	
 
	/**
	 * Clears bStreamStart first, so a network error from here on leaves run() polling rather than
	 * reporting. Sends the stop request through the live thread, then closes the decoder.
	 */
	public  int stopService() {
		Log.d(TAG, ">>>>>>>>>>>PCW stopService getEncType "+webeyeParm.getEncType());
		
		if (webeyeParm == null) {
			return -1;
		}
		bStreamStart = false;
		try {
			synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message message = handlerLiveCmd.obtainMessage(STOP_SERVICE);
					handlerLiveCmd.sendMessage(message);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}).start();

				try {
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The decoder is closed after the stop request was processed, so frames still in
			// flight are skipped at the null check.
			if (image_decoder != null) {
				synchronized (image_decoder) {
					if (image_decoder != null) {
						image_decoder.close();
						image_decoder = null;
						webeyeParm.sizeSet = 0;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			image_decoder = null;
			return -1;
		} catch (RuntimeException e) {
			e.printStackTrace();
			image_decoder = null;
			return -1;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	
	/**
	 * Resets the JPEG throttle so the next start decodes its first frame at once.
	 */
	private void _stopService(){
		lPrevDecodeSkipTick = 0;
		bFirstJpegDecode = false;
		Log.d(TAG, "stopService : " + webeyeParm.channelNum);
		byte[] header = new byte[12];
		// The 8-byte body is an int count of 1, a zero byte, a zero short and the channel byte.
		writeHeader(header, CONT_VID, 7, 8);
	
		try {
			if (outStream == null) {
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				outStream.write(header, 0, header.length);
				outStream.writeInt(1);
				outStream.writeByte(0);
				outStream.writeShort(0);
				outStream.writeByte(webeyeParm.channelNum);
	
				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			
			if(webeyeParm.win_dvr==2){
				if(bLivebUseRdsPushAuth){
					return;
				}
			}
			
			if(Utility.this_pkname.equals("WG_MARTEYE")){
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
			}else{
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			if(webeyeParm.win_dvr==2){
				if(bLivebUseRdsPushAuth){
					return;
				}
			}
			
			if(Utility.this_pkname.equals("WG_MARTEYE")){
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
			}else{
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
				
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picker variant: resets the throttle on the caller's thread, has the live thread send the
	 * same stop body, then closes the decoder.
	 */
	public int stopService_channelPicker() {
		lPrevDecodeSkipTick = 0;
		bFirstJpegDecode = false;
		if (webeyeParm == null) {
			return -1;
		}
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message;
				try {
					message = handlerLiveCmd.obtainMessage(STOP_SERVICE_MULTI);
					handlerLiveCmd.sendMessage(message);
				} catch (NullPointerException e) {
					e.printStackTrace();					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		if (image_decoder != null) {
			synchronized (image_decoder) {
				if (image_decoder != null) {
					image_decoder.close();
					image_decoder = null;
					webeyeParm.sizeSet = 0;
				}
			}
		}

		return 0;
	}
	
	/**
	 * Same wire message as _stopService, but it leaves the throttle fields alone.
	 */
	private void _stopService_channelPicker(){
		byte[] header = new byte[12];

		writeHeader(header, CONT_VID, 7, 8);

		try {
			if (outStream == null) {
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				outStream.write(header, 0, header.length);
				outStream.writeInt(1);
				outStream.writeByte(0);
				outStream.writeShort(0);
				outStream.writeByte(webeyeParm.channelNum);

				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			
			if(webeyeParm.win_dvr==2){
				if(bLivebUseRdsPushAuth){
					return;
				}
			}
			
			if(Utility.this_pkname.equals("WG_MARTEYE")){
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
			}else{
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			if(webeyeParm.win_dvr==2){
				if(bLivebUseRdsPushAuth){
					return;
				}
			}
			
			if(Utility.this_pkname.equals("WG_MARTEYE")){
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
			}else{
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
				.obtainMessage(22, webeyeParm.monNum, webeyeParm.channelNum)
				.sendToTarget();
				
			}
		}
	}

	/**
	 * Besides freeing the decoder and the Timer, quitting the live thread makes later sends fail;
	 * the handler override then notifies syncHandler, so callers of the public commands are not
	 * left waiting.
	 */
	@Override
	public void onDisconnect() {
		try {
			if (image_decoder != null) {
				synchronized (image_decoder) {
					if (image_decoder != null) {
						synchronized (image_decoder) {
							if(image_decoder != null){
								image_decoder.close();
								image_decoder = null;
							} else {
								Log.d(TAG, " onDisconnect image_decoder = null");
							}
						}
					}
				}
			}
			lPrevDecodeSkipTick = 0;
			bFirstJpegDecode = false;
			chkLogin = false;
			if(mTask != null) {
				mTask.cancel();
				mTask=null;
			}
			if(mTimer!=null){
				mTimer.cancel();
				mTimer=null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// quitSafely still runs messages already due, then stops the looper.
		if (htLive != null) {
			htLive.quitSafely();
		}
		super.onDisconnect();
	}

	/**
	 * Returns -1 when there is no parameter set or no connection; otherwise waits for the live
	 * thread to write the ack and returns 0.
	 */
	private int sendAck() {
		if (webeyeParm == null) {
			return -1;
		}
		if (isConnected == false) {
			return -1;
		}
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message;
				message = handlerLiveCmd.obtainMessage(SEND_ACK);
				handlerLiveCmd.sendMessage(message);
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

	private void _sendAck(){
		byte[] header = new byte[12];
		// Category 3, command 6, 7-byte body: an int count of 1, two zero bytes and the channel
		// byte.
		writeHeader(header, 3, 6 /*VIDEOREQUEST*/, 7);

		try {
			if (outStream == null) {
				return;
			}
			synchronized (outStream) {
				if (outStream == null) {
					return;
				}
				outStream.write(header, 0, header.length);

				outStream.writeInt(1);		
				
				outStream.writeByte(0);
				outStream.writeByte(0);
				outStream.writeByte((byte) webeyeParm.channelNum);
				outStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only stores and logs the value.
	 */
	public void setDivision(int _division) {
		WebEye.NSLog.d(TAG, "set Division : " + _division);
		division = _division;
	}
}
