/*
 * Runs one microphone channel of a monitoring connection. It logs in, reads protocol messages in
 * its thread loop, and asks for content info. When the content info lists a microphone entry, it
 * starts the service and captures audio with AudioRecord. It then streams encoded frames over the
 * shared output stream. Outgoing requests go through a private HandlerThread: each public request
 * method posts a message from a short-lived thread and blocks on syncHandler until callbackMic has
 * written the request and called notifyAll. The receive loop, the handler thread and the recording
 * thread all write through outStream, and every write is made while synchronized on it.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MonitorNetCtrl_Mic extends BaseNetCtrl {
	/**
	 * The constructor appends the channel number, so each instance logs under its own tag.
	 */
	private String TAG = "WebEye_Monitor_Mic ";

	private AudioRecord recorder = null;
	private Thread recordingThread = null;
	private volatile boolean isRecording = false;
	/**
	 * Samples per microphone read; startRecording sizes the AudioRecord buffer as 1920 * 2 * 2 =
	 * 7680 bytes.
	 */
	private int BufferElements2Rec = 1920;
	private int BytesPerElement = 2;

	/**
	 * Set when a content-info microphone entry has channel 0x00; _startService then sends 0x00
	 * instead of 0x01 in its flag byte.
	 */
	private boolean bmicChk = false;

	/**
	 * Content-type codes found in the first byte of each content-info entry.
	 */
	public static final byte CONT_VID = 0;
	public static final byte CONT_AUD = 1;
	public static final byte CONT_MIC = 4;

	/**
	 * A login-category header with this error code does not trigger the re-login path in run.
	 */
	static final int ERR_DISABLED_CHANNEL = 69634;
	static final int ERR_NO_VIDEO = 69633;

	public boolean isChannelPicker = false;

	/**
	 * Shared by every instance because it is static; processingMessage reads bodies of up to
	 * 256067 bytes into it and allocates a larger array only for that message.
	 */
	static byte[] static_buf = new byte[256067];

	/**
	 * Rates tried in ascending order by findAudioRecord.
	 */
	private static int[] mSampleRates = { 8000, 11025, 22050, 44100 };

	private StreamInfo[] streams;

	private int streamType = 6;
	public int addFunction = 0;

	private static final int RECORDER_SAMPLERATE = 8000;
	/**
	 * startRecording uses this mono setting and the 16-bit encoding below, but it takes the sample
	 * rate from SamplePerSec.
	 */
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Kept in a field so the anonymous thread in startService can read the requested mode.
	 */
	private boolean bMode;

	private boolean bResolutionMap = false;

	/**
	 * Pairs of (resolution name, index as a decimal string), filled by command 12 and searched by
	 * command 10.
	 */
	ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();

	public String sni = "";

	private SpeechProcessing speechProcessor = null;

	/**
	 * 1 once a content-info reply holds a microphone entry with a positive length, otherwise 0;
	 * startRecording is called only when it is 1.
	 */
	public int isMicAvailable;

	/**
	 * main is cast to Activity, so passing any other Context type throws ClassCastException. The
	 * handler thread starts here, so commands can be posted as soon as construction ends.
	 */
	public MonitorNetCtrl_Mic(JWebEyeParm _parm, Context main, String sni) {
		super();
		webeyeParm = _parm;
		TAG += _parm.channelNum;
		parent = (Activity) main;
		htMic = new HandlerThread("HandlerThreadMic");
		htMic.start();
		handlerMicCmd = new Handler(htMic.getLooper(), callbackMic);
		syncHandler = new Object();
		this.sni = sni;

		isMicAvailable = 0;
		recorder = null;
	}

	/**
	 * Handler message codes; they sit apart from the protocol command IDs 4, 10 and 12, which are
	 * also used directly as message codes.
	 */
	private final int START_SERVICE = 0x5001;
	private final int STOP_SERVICE = 0x5003;
	private final int SEND_ACK = 0x5005;

	Activity parent;

	HandlerThread htMic;

	Handler handlerMicCmd;

	/**
	 * Runs on the htMic thread and handles one queued request at a time, so requests from
	 * different callers reach outStream one after another.
	 */
	Handler.Callback callbackMic = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4: // content info
				_requestContentInfo();
				break;
			case 10: // stream info
				_requestStreamsInfo();
				break;
			case 12: // resolution map
				_requestResolutionMap();
				break;
			case START_SERVICE:
				_startService(msg.arg1 == 1 ? true : false);
				break;
			case STOP_SERVICE:
				_stopService();
				break;
			case SEND_ACK:
				_sendAck();
				break;

			default:
				break;
			}
			// notifyAll runs after every message, including unknown codes, so a caller blocked in
			// a request method always resumes once its message is handled.
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}
			return false;
		}
	};

	private Object syncHandler;

	/**
	 * The caller holds the syncHandler monitor until wait() releases it. callbackMic needs that
	 * same monitor to call notifyAll, so the notification cannot arrive before the caller is
	 * waiting. The message is posted from a new thread because the poster may itself be running on
	 * the handler thread.
	 */
	public void requestStreamsInfo() {
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgSrv = handlerMicCmd.obtainMessage(10);
				handlerMicCmd.sendMessage(msgSrv);
			}
		}).start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void _requestStreamsInfo() {
		byte[] header = new byte[12];
		// Clearing streams means readers see null until the next stream-info reply builds a new
		// array.
		if (streams != null) {
			streams = null;
		}
		// The last argument equals the body bytes written after the header: here 1, the channel
		// byte.
		writeHeader(header, 0, 10, 1);
		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}
			synchronized (outStream) {
				outStream.write(header, 0, 12);
				outStream.writeByte(webeyeParm.channelNum);
				outStream.flush();
				WebEye.NSLog.d(TAG, "Channel " + webeyeParm.channelNum
						+ " request stream info");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void requestContentInfo() {
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgSrv = handlerMicCmd.obtainMessage(4);
				handlerMicCmd.sendMessage(msgSrv);
			}
		}).start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void _requestContentInfo() {
		byte[] header = new byte[12];
		if (streams != null) {
			streams = null;
		}
		writeHeader(header, 0, 4, 1);
		try {
			if (outStream == null) {
				WebEye.NSLog.e(TAG, "socket is null");
				return;
			}
			synchronized (outStream) {
				outStream.write(header, 0, 12);
				// OutputStream.write(int) sends only the low 8 bits, so this is a single 0xFF
				// byte, matching the body size of 1.
				outStream.write(-1);
				outStream.flush();
				Log.d(TAG, " request content info for mic");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void requestResolutionMap() {
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgSrv = handlerMicCmd.obtainMessage(12);
				handlerMicCmd.sendMessage(msgSrv);
			}
		}).start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void _requestResolutionMap() {
		byte[] header = new byte[12];
		byte[] adding = { 0x00, 0x00, 0x00, 0x00 };

		if (streams != null) {
			streams = null;
		}
		// Body length is 4, the four zero bytes in adding.
		writeHeader(header, 0, 12, adding.length);

		try {
			// Locking outStream keeps this request from interleaving with audio packets written by
			// the recording thread.
			synchronized (outStream) {
				outStream.write(header, 0, 12);
				outStream.write(adding);
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {

		// Login must succeed before anything is read; a non-zero result reports failure with code
		// -1 and disconnects.
		int nRet = RequestLogin(sni);
		if (nRet != 0) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		}

		long lastKeepAliveTime = System.currentTimeMillis();
		isNetError = false;

		JWESP10Header header = new JWESP10Header();

		while (!isTerminate) {
			// Messages are handled only while connected and free of network errors; otherwise the
			// branches below log the state, or report the error and stop.
			if (isConnected && !isNetError) {
				if (!readHeader(header)) {
					isNetError = true;
					WebEye.NSLog.e(TAG, "is Net Error :  readHeader(resHeader) == false");

				} else {
					// For login-category errors other than ERR_DISABLED_CHANNEL, the failure is
					// reported, the input stream is closed and cleared, and the login is retried
					// on this thread.
					if (header.errorCode != 0
							&& header.categoryId == 1) {
						if (header.errorCode != ERR_DISABLED_CHANNEL) {
							webeyeParm.webeyeService.loginFail(webeyeParm,
									header.errorCode);

							try {
								inStream.close();
								inStream = null;
								int ret = RequestLogin(sni);
								if (ret != 0) {
									webeyeParm.webeyeService.loginFail(
											webeyeParm, -1);
									onDisconnect();
									return;
								}
							} catch (Exception e) {
								WebEye.NSLog.e(TAG, "Login error");
							}
						}
					}
					// inStream is null here only when the re-login above cleared it and did not
					// restore it; the thread then ends.
					if (inStream == null) {
						Log.e(TAG, ">>>>>>>>>>>What the  : Stream is null");
						return;
					}

					synchronized (inStream) {
						if (header.bodySize >= 0) {
							processingMessage(header, inStream);
						} else {
							Log.e(TAG, "errorCode : " + header.errorCode
									+ " bodySize : " + header.bodySize
									+ " commandID : " + header.commandId
									+ " categoryID : " + header.categoryId);
						}
					}
					try {
						// A 5 ms pause between messages; an interrupt ends the thread.
						sleep(5);
					} catch (InterruptedException e) {
						return;
					}

				}
				long timeNow = System.currentTimeMillis();
				// A keep-alive is sent every half of timeout seconds; for example, timeout 30
				// gives one every 15000 ms.
				if ((timeNow - lastKeepAliveTime) > (timeout / 2 * 1000)) {
					sendKeepAlive();
					lastKeepAliveTime = timeNow;
				}

				continue;
			}
			if (!isConnected) {
				WebEye.NSLog.e(TAG, "Thread : in not connected");
			}

			// A read failure posts message 6 (monitor number, channel number) to the service
			// handler and leaves the loop, ending the thread.
			if (isNetError) {
				WebEye.NSLog.e(TAG, "Thread : is Net Error");
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
						.obtainMessage(6, webeyeParm.monNum,
								webeyeParm.channelNum).sendToTarget();
				break;
			}
			Utility.try2SleepMilliSec(10);
		}
	}

	private synchronized void processingMessage(JWESP10Header header,
			DataInputStream inStream) {

		// Bodies above 512067 bytes are skipped in full and not parsed.
		if (header.bodySize > 512067) {
			try {
				inStream.skipBytes(header.bodySize);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "너무 큰 바디 사이즈");
			return;
		}

		// Local alias, so a larger per-message array can replace it without changing the shared
		// static buffer.
		byte[] static_buf = MonitorNetCtrl_Mic.static_buf;

		if (header.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + header.errorCode);
		}

		ByteArrayInputStream bufferedInputStream = null;
		DataInputStream dataInputStream = null;

		try {
			// audio data of a service start is read directly from the socket stream
			if (header.commandId != 6 || header.transmitType != 2) {
				// Sizes from 256068 to 512044 get a fresh array of exactly bodySize; larger ones
				// are skipped. For example, 300000 allocates 300000 bytes, and 512050 is skipped
				// here even though it passed the earlier 512067 check.
				if (header.bodySize > static_buf.length) {
					if (header.bodySize > 512044) {
						inStream.skipBytes(header.bodySize);
						Log.e(TAG, "header size is too big = " + header.bodySize);
						return;
					}
					try {
						static_buf = new byte[header.bodySize];
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "OutofMemory Error========================"
								+ header.bodySize);
						// A null buffer makes the readFully below throw a NullPointerException,
						// which the catch at the end of the method logs.
						static_buf = null;
					}
				}
				// With an empty body dataInputStream stays null, so any case that reads from it
				// throws a NullPointerException that is caught and logged.
				if (header.bodySize > 0) {
					inStream.readFully(static_buf, 0, header.bodySize);
					bufferedInputStream = new ByteArrayInputStream(
							static_buf, 0, header.bodySize);
					dataInputStream = new DataInputStream(
							bufferedInputStream);
				}
			}

			switch (header.commandId) {
			case 1: { // login
				int ret = LoginResponse(header, dataInputStream);
				// 0 means success, and the next step depends on win_dvr. -2 is accepted with no
				// further action, and any other result reports the header error and disconnects.
				if (ret == -2 || ret == 0) {
					if (ret == 0) {
						if (webeyeParm.win_dvr == 2) {
							openSite(webeyeParm.serial);
						} else {
							_requestContentInfo();
						}
					}
				} else {
					Log.e(TAG, "로그인 중에서 오류 : " + ret);

					webeyeParm.webeyeService.loginFail(webeyeParm,
							header.errorCode);
					onDisconnect();
				}
			}
				break;
			case 2: { // disconnect
				WebEye.NSLog.d(TAG, "Receive : WESP10_DISCONNECT");
				break;
			}
			case 4: { // content info
				isMicAvailable = 0;
				if (webeyeParm.channelNum < 0) {
					Log.e(TAG, "Target channel for audio is null");
					break;
				}
				// Layout: an int count, then per entry four bytes (type, encoding, an ignored
				// byte, channel), an int payload length and the payload.
				int nCnt = dataInputStream.readInt();
				Log.d(TAG, "WESP10_CONTENTINFO = " + nCnt);
				for (int i = 0; i < nCnt; i++) {
					byte type = dataInputStream.readByte();
					// Each entry overwrites enc, so the last entry read decides whether
					// startRecording picks the G.711 path (enc == 6).
					enc = dataInputStream.readByte();
					dataInputStream.readByte();
					byte channel = dataInputStream.readByte();
					int length = dataInputStream.readInt();
					// Entries with a zero or negative length carry no payload, so nothing is
					// skipped for them.
					if (length <= 0) {
						continue;
					}
					switch (type) {
					case MonitorNetCtrl_Mic.CONT_VID: {
						dataInputStream.skipBytes(length);
						break;
					}
					case MonitorNetCtrl_Mic.CONT_AUD: {
						dataInputStream.skipBytes(length);
						break;
					}
					case MonitorNetCtrl_Mic.CONT_MIC: {
						if (channel == 0x00) {
							bmicChk = true;
						}
						isMicAvailable = 1;
						// The microphone payload starts with four 16-bit fields (8 bytes); the
						// rest of length is skipped. SamplePerSec is read unsigned so that rates
						// above 32767 survive; 44100 would be negative as a signed short.
						BitPerSample = dataInputStream.readShort();
						Channel = dataInputStream.readShort();
						SamplePerSec = dataInputStream.readUnsignedShort();
						PacketSize = dataInputStream.readShort();
						Log.d(TAG, "BitPerSample = " + BitPerSample
								+ ", Channel = " + Channel + ", SamplePerSec = "
								+ SamplePerSec + ", PacketSize = " + PacketSize);

						length -= 8;
						dataInputStream.skipBytes(length);
						break;

					}
					default: {
						WebEye.NSLog.e(TAG, "undefined content type : error");
					}
					}
				}
				// The service is requested after every content-info reply; this call blocks the
				// receive thread until the handler thread has sent the request.
				startService(webeyeParm);

			}
			break;
			case 10: { // stream info
				dataInputStream.readByte();
				// The count is a signed byte; a negative value sends a fresh stream-info request
				// instead of parsing.
				int nCount = dataInputStream.readByte();

				if (nCount < 0) {
					requestStreamsInfo();
					break;
				}
				dataInputStream.readByte();
				dataInputStream.readByte();
				// Each record is 20 bytes. For the two ints only the top byte is kept: 0x1E000000
				// >> 24 = 30, and a top byte of 0xFF gives -1 because of sign extension.
				synchronized (streams = new StreamInfo[nCount]) {
					byte a, b, c, d, e, g, h, i, j, k, l, m;
					int aa, f;
					String resolution;
					StreamInfo[] tempStream = new StreamInfo[nCount];
					int index = 0;
					for (int idx = 0; idx < nCount; idx++) {
						a = dataInputStream.readByte();
						b = dataInputStream.readByte();
						aa = dataInputStream.readInt() >> 24;
						c = dataInputStream.readByte();
						d = dataInputStream.readByte();
						e = dataInputStream.readByte();
						f = dataInputStream.readInt() >> 24;
						g = dataInputStream.readByte();
						h = dataInputStream.readByte();
						i = dataInputStream.readByte();
						j = dataInputStream.readByte();
						k = dataInputStream.readByte();
						l = dataInputStream.readByte();
						m = dataInputStream.readByte();
						resolution = "";

						// The resolution name is the map entry whose index string equals c in
						// decimal; the last match wins, and it stays empty when the map is empty.
						for (int i2 = 0; i2 < resolutionlist.size(); i2++) {
							String resStr = "" + c;
							if (resolutionlist.get(i2).second
									.equalsIgnoreCase(resStr)) {
								resolution = resolutionlist.get(i2).first;
							}

						}

						StreamInfo info = new StreamInfo(a, b, aa, c, d, e, f,
								g, h, i, j, k, l, m, resolution);
						// Records are kept only with a positive frame rate and an encoding type
						// other than 4 or 5; index counts the kept ones.
						if (info.frame_rate > 0
								&& (info.encoding_type != 4 && info.encoding_type != 5)) {
							tempStream[index++] = info;
						}
					}
					// With three or more records, encoding type 3 goes to slot 2. Slot 0 keeps the
					// largest resolution value and slot 1 the smallest. For values 5, 2, 8 the
					// slots go [5,5], then [5,2], then [8,2].
					if (nCount >= 3) {

						for (int k2 = 0; k2 < index; k2++) {
							if (tempStream[k2].encoding_type == 0x03) {
								streams[2] = tempStream[k2];
								continue;
							}

							if (streams[0] != null) {
								if (streams[0].resolution > tempStream[k2].resolution) {
									if (streams[1] != null) {
										if (streams[1].resolution > tempStream[k2].resolution)
											streams[1] = tempStream[k2];
									} else {
										streams[1] = tempStream[k2];

									}
								} else {
									streams[0] = tempStream[k2];
								}
							} else {
								streams[0] = tempStream[k2];
								if (streams[1] != null) {
									if (streams[1].resolution > streams[0].resolution)
										streams[1] = streams[0];
								} else {
									streams[1] = tempStream[k2];
								}
							}
						}
					} else {
						// With fewer than three records the first nCount temp slots are copied,
						// and a filtered-out record leaves a null slot.
						for (int k2 = 0; k2 < nCount; k2++) {
							streams[k2] = tempStream[k2];
						}
					}
					// Message 5 carries the kept-record count and the array; arg1 is the channel
					// number for the channel picker and the monitor number otherwise.
					if (!isChannelPicker)
						((MonitorInterface) webeyeParm.webeyeService)
								.getHandler()
								.obtainMessage(5, webeyeParm.monNum, index,
										streams)
								.sendToTarget();
					else
						((MonitorInterface) webeyeParm.webeyeService)
								.getHandler()
								.obtainMessage(5, webeyeParm.channelNum, index,
										streams)
								.sendToTarget();
				}

				break;
			}

			case 12: { // resolution map
				resolutionlist.clear();
				// read() returns the count as an unsigned byte, 0 to 255.
				int resolutionCount = dataInputStream.read();
				byte reserved[] = new byte[3];
				for (int i0 = 0; i0 < 3; i0++) {
					reserved[i0] = dataInputStream.readByte();
				}

				// Each record is 28 bytes: a 16-byte name padded with zeros, width, height and
				// index as shorts, one attribute byte and 5 ignored bytes.
				for (int i1 = 0; i1 < resolutionCount; i1++) {
					int nameLength = 0;
					byte tempName[] = new byte[16];
					dataInputStream.read(tempName, 0, 16);
					while (nameLength < 16 && tempName[nameLength] != 0)
					{
						nameLength++;
					}
					// The name ends at its first zero byte or after 16 bytes; new String uses the
					// platform default charset.
					String resName = (new String(tempName)).substring(0,
							nameLength);
					short width = dataInputStream.readShort();
					short height = dataInputStream.readShort();
					short index = dataInputStream.readShort();
					byte attribute = dataInputStream.readByte();
					WebEye.NSLog.d(TAG, "Res Info " + i1 + " : " + resName + " "
							+ width + ", " + height + " (" + index
							+ "), attr : " + attribute);

					resolutionlist.add(new Pair<String, String>(resName, ""
							+ index));

					for (int i2 = 0; i2 < 5; i2++) {
						dataInputStream.readByte();

					}
				}
				break;

			}
			case 4099: { // capability
				long lResValue;
				// The 14 leading bytes are discarded; with the flags int they make up the 18-byte
				// base body.
				dataInputStream.readByte();
				dataInputStream.readByte();
				dataInputStream.readShort();
				dataInputStream.readInt();
				dataInputStream.readByte();
				dataInputStream.readShort();
				dataInputStream.readShort();
				dataInputStream.readByte();

				lResValue = (dataInputStream.readInt());
				// Bit 6 set marks resolution-map support, and bit 14 clear marks PTZ support. For
				// example, flags 0x40 set isResolutionMap, and 0x4000 sets isPTZSupported to 0.
				if (((lResValue >> 6) & 0x01) == 1) {
					isResolutionMap = 1;
				}

				if (((lResValue >> 14) & 0x01) == 0) {
					isPTZSupported = 1;
				} else {
					isPTZSupported = 0;
				}

				if (header.bodySize > 18) {
					int nAddCount = header.bodySize - 18;
					// A 41-byte body has 23 extra bytes: 19 are discarded and the last 4 become
					// AddedFunction2.
					if (header.bodySize == 41)
						nAddCount -= 4;
					byte[] temp = new byte[nAddCount];
					dataInputStream.read(temp, 0, nAddCount);
					if (header.bodySize == 41)
						AddedFunction2 = (dataInputStream.readInt());
				}
				// Called directly on the receive thread rather than through the handler, so it
				// does not wait on syncHandler.
				_requestContentInfo();
				break;
			}
			case 7: { // service stop
				((MonitorInterface) webeyeParm.webeyeService)
						.onServiceStop(webeyeParm);
				break;
			}
			case 6: { // service start

				// A 24-byte reply carries stream parameters that update webeyeParm only where they
				// are non-zero or positive; any other reply size starts microphone capture if a
				// microphone was reported.
				if (header.transmitType == 1) {
					byte localChannelNum;
					Log.d(TAG,
							"<<<< Receive : WESP10_SERVICE_START, body size : "
									+ header.bodySize + " channel : "
									+ webeyeParm.channelNum);
					if (header.bodySize == 24) {
						localChannelNum = dataInputStream.readByte();
						byte totalFrames = dataInputStream.readByte();
						byte frameNumber = dataInputStream.readByte();
						byte fstatus = dataInputStream.readByte();
						byte discarded_frame = dataInputStream.readByte();
						byte encType = dataInputStream.readByte();
						if (encType != 0)
							webeyeParm.setEncType(encType);

						// As in stream info, only the top byte of this int is used, here as the
						// frame rate.
						int timeStamp_H = dataInputStream.readInt() >> 24;
						if (timeStamp_H != 0)
							webeyeParm.frameRate = timeStamp_H;
						dataInputStream.readByte();
						byte encQuality = dataInputStream.readByte();
						if (encQuality > 0)
							webeyeParm.encQuality = encQuality;


						Log.d(TAG,
								"## streamInfo ## :: encType("
										+ webeyeParm.getEncType()
										+ "), frameRate("
										+ webeyeParm.frameRate
										+ "), resolution("
										+ webeyeParm.getResolution()
										+ "), quality("
										+ webeyeParm.encQuality
										+ ")"
										+ ", isShowPalRegion("
										+ webeyeParm.isShowPalRegion() + ")");

					} else {
						if (isMicAvailable == 1) {
							startRecording();
						}
					}
				} else if (header.transmitType == 2) {
					// Read straight from the socket stream, since the generic read above was
					// skipped for this type: 9 bytes, with the rest of the body skipped when
					// errorCode is non-zero.
					inStream.readByte();
					inStream.readByte();
					int audioMsgSize = (int) inStream.readShort();
					byte containsTimeStp = inStream.readByte();
					int errorCode = inStream.readInt();
					if (errorCode != 0) {
						Log.w(TAG, "audio error with code = " + errorCode);
						try {
							inStream.skipBytes(header.bodySize - 9);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				break;
			}

			default: {
				WebEye.NSLog.w(TAG, "Receive default msg, body size:"
						+ header.bodySize);
				break;
			}
			}

		} catch (IOException e) {
			WebEye.NSLog.e(TAG, "processingMessage", e);
		} catch (NullPointerException e) {
			WebEye.NSLog.e(TAG, "processingMessage", e);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();

				}
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both overloads replace webeyeParm before the request; the single-argument form sends mode
	 * false.
	 */
	public int startService(JWebEyeParm _parm, boolean bMode) {
		webeyeParm = _parm;
		return startService(bMode);
	}
	public int startService(JWebEyeParm _parm) {
		webeyeParm = _parm;
		return startService(false);
	}

	/**
	 * Returns -1 without parameters; otherwise returns 0 once the handler thread has sent the
	 * request.
	 */
	private int startService(boolean bMode) {
		Log.d(TAG, "startService()");

		if (webeyeParm == null)
			return -1;
		
		this.bMode = bMode;
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgSrv = handlerMicCmd.obtainMessage(START_SERVICE,
						MonitorNetCtrl_Mic.this.bMode ? 1 : 0, 0);
				handlerMicCmd.sendMessage(msgSrv);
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

	private void _startService(boolean bMode) {
		byte[] header = new byte[12];
		// Body of 12 bytes: an int, four single bytes and a final int.
		writeHeader(	header, 0, 6, 12);
		try {
			if (outStream == null)
				return;

			synchronized (outStream) {
				if (outStream != null) {
					Log.d(TAG,"=========Send Service Request Body======= Request success : "+webeyeParm.channelNum);
					outStream.write(header, 0, 12);
					outStream.writeInt(1);
					outStream.writeByte(4);
					outStream.writeByte(0);
					outStream.writeByte(0x00);
					if (bmicChk == false) {
						outStream.writeByte(0x01);
					} else if (bmicChk == true) {
						outStream.writeByte(0x00);
					}
					outStream.writeInt(0x00);
					outStream.flush();
				}
			}
		} catch (IOException e) {

			Log.d(TAG,"=========Send Service Request Body======= Request Error : "+e);
			e.printStackTrace();
		}
		// When win_dvr is 2, capture starts right after the request instead of on the
		// service-start reply.
		if(webeyeParm.win_dvr == 2) {
			if (isMicAvailable == 1) {
				startRecording();
			}
		}
	}

	/**
	 * Returns -1 when there are no parameters or no connection; otherwise returns after the
	 * handler thread has sent the stop request and stopped recording.
	 */
	public int stopService() {
		WebEye.NSLog.d(TAG, "stopService()");
		if (webeyeParm == null)
			return -1;

		if (isConnected) {
			synchronized (syncHandler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msgSrv = handlerMicCmd.obtainMessage(STOP_SERVICE);
					handlerMicCmd.sendMessage(msgSrv);
				}
			}).start();
				try {
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			return -1;
		}

		return 0;
	}

	private void _stopService() {
		byte[] header = new byte[12];

		// Body of 8 bytes: an int, a byte, a short and the channel byte.
		writeHeader(header, 0, 7, 8);
		try {
			if (outStream == null)
				return;

			synchronized (outStream) {
				outStream.write(header, 0, 12);

				outStream.writeInt(1);
				outStream.writeByte(4);
				outStream.writeShort(0x0000);
				outStream.writeByte(webeyeParm.channelNum);
				outStream.flush();
			}

			WebEye.NSLog.d(TAG, "outStream write : stopService "+ webeyeParm.channelNum);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Runs on the handler thread after the request, so stopService's caller stays blocked
		// until the recording thread has been joined.
		stopRecording();
	}

	@Override
	public void onDisconnect() {
		super.onDisconnect();
	}

	private int sendAck() {
		if (webeyeParm == null)
			return -1;

		if (isConnected) {
			synchronized (syncHandler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msgSrv = handlerMicCmd.obtainMessage(SEND_ACK);
					handlerMicCmd.sendMessage(msgSrv);
				}
			}).start();
				try {
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			return -1;
		}

		return 0;
	}

	private void _sendAck() {
		byte[] header = new byte[12];
		// Body of 4 bytes: a byte, a short and the channel byte.
		writeHeader(header, 0x03, 6, 4);

		try {
			if (outStream == null)
				return;

			synchronized (outStream) {
				outStream.write(header, 0, 12);

				outStream.writeByte(4);
				outStream.writeShort(0x0000);
				outStream.writeByte(webeyeParm.channelNum);
				outStream.flush();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits each sample into little-endian bytes and zeroes the source: 0x1234 becomes 0x34,
	 * 0x12.
	 */
	private byte[] short2byte(short[] sData) {
		int shortArrsize = sData.length;
		byte[] bytes = new byte[shortArrsize * 2];

		for (int i = 0; i < shortArrsize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			sData[i] = 0;
		}
		return bytes;

	}

	int PacketSize;
	int SamplePerSec;
	int Channel;
	int BitPerSample;
	int enc;

	/**
	 * Tries each rate, then 8-bit before 16-bit, then mono before stereo, and returns the first
	 * recorder that initializes, or null when none does.
	 */
	public AudioRecord findAudioRecord() {
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						Log.d(TAG, "Attempting rate " + rate + "Hz, bits: "+audioFormat + ", channel: " + channelConfig);
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
						
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(AudioSource.MIC, rate, channelConfig, audioFormat,bufferSize);
							
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e) {
						Log.e(TAG, rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Does nothing while a recorder exists. The sample rate comes from the content-info reply, so
	 * that reply must be parsed first. The codec is set up before capture starts, and enc chooses
	 * which sender loop the thread runs.
	 */
	private void startRecording() {
		if( recorder != null) return;
		recorder = new AudioRecord( AudioSource.VOICE_RECOGNITION,SamplePerSec,
				RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, BufferElements2Rec
						* BytesPerElement * 2);

		
		// A recorder that fails to initialize is released and cleared, so a later call can try
		// again.
		if(recorder.getState() != AudioRecord.STATE_INITIALIZED) {
		 Log.e(TAG,"findAudioRecord() Fail!!!");
		 recorder.release();
		 recorder = null;
		return; 
		}
		initAudioCodec();
		recorder.startRecording();
		isRecording = true;
		recordingThread = new Thread(new Runnable() {
			public void run() {
				if (enc == 6)
					sendAudioData_G711();
				else
					sendAudioData();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}

	/**
	 * The flag is cleared and the thread joined before stop and release, so the sender loop never
	 * reads from a released recorder.
	 */
	private void stopRecording() {
		if (recorder != null) {
			isRecording = false;
			if (recordingThread != null) {
				try {
					recordingThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			recorder.stop();
			recorder.release();
			deInitAudioCodec();
			recorder = null;
			recordingThread = null;
		}
	}

	private native void initAudioCodec();

	private native byte[] encodeFrame(short[] rawpcm, int sampes);

	private native byte encodeG711(short rawpcm);

	private native void deInitAudioCodec();

	private void sendAudioData() {
		// bData holds 5760 bytes, three per sample.
		short sData[] = new short[BufferElements2Rec];
		byte bData[] = new byte[BufferElements2Rec * 3];
		int nRead;

		Settings.Fs = SamplePerSec;

		if (speechProcessor == null)
			speechProcessor = new SpeechProcessing();

		try {
			short[] frameBuff = null;
			int nBufAryLen = 0;
			while (isRecording) {

				nRead = recorder.read(sData, 0, BufferElements2Rec);

				// Read errors are retried with no pause until isRecording is cleared.
				if (nRead == AudioRecord.ERROR_INVALID_OPERATION
						|| nRead == AudioRecord.ERROR_BAD_VALUE) {
					Log.e("record()", "Error reading from microphone.");
					continue;
				}

				speechProcessor.process(sData);
				short[] result_buff = speechProcessor.getOutput();
				// Output is cut into 320-sample frames, each packed as a 4-byte marker and a fixed
				// 164-byte slot (168 bytes). For example, 1920 output samples give 6 frames and a
				// 1008-byte payload.
				short frameSize = 320;
				int process_pos = 0;
				int tmp_result_length = result_buff.length;
				try {
					int rc = 0;
					while (process_pos < tmp_result_length) {
						if (frameBuff == null) {
							frameBuff = new short[320];
						}
						System.arraycopy(result_buff, process_pos,
								frameBuff, 0, frameSize);
						byte[] encFrame = encodeFrame(frameBuff, frameSize);
						process_pos += frameSize;
						// process_pos has already advanced, so a frame that fails to encode is
						// dropped and adds no bytes.
						if (encFrame == null)
							continue;
						short packetSize = (short) encFrame.length;
						if (packetSize > 164) {
							Log.d(TAG, "len = " + packetSize);
						}
						bData[rc++] = 0;
						bData[rc++] = 1;
						bData[rc++] = 82;
						bData[rc++] = 0;
						System.arraycopy(encFrame, 0, bData, rc, packetSize);
						// each encoded frame occupies a fixed 164-byte slot
						rc += 164;
					}
					nBufAryLen = rc;
					byte[] header = new byte[12];
					// The extra 31 bytes are the fixed fields written after the header below.
					writeHeader(header, 0x02, 0x06, nBufAryLen + 31);

					if (outStream == null)
						return;
					synchronized (outStream) {
						outStream.write(header, 0, 12);
						outStream.writeByte(0x01);
						outStream.writeByte(0x00);
						outStream.writeShort((short) 1);
						outStream.writeByte(webeyeParm.channelNum);
						outStream.writeInt(0);
						for (int i = 0; i < 9; i++) {
							outStream.writeByte(0);
						}

						long currentTime = System.currentTimeMillis();

						// The send time is split into seconds and milliseconds; 12345678 ms is
						// sent as 12345 and 678.
						outStream.writeInt((int) (currentTime / 1000));
						outStream.writeShort(
								(short) (currentTime % 1000));
						outStream.writeByte(0);
						outStream.writeShort(0);
						outStream.writeInt(nBufAryLen);
						outStream.write(bData, 0, nBufAryLen);
						outStream.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			speechProcessor.release();
			speechProcessor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendAudioData_G711() {
		// One G.711 byte per sample, so each packet carries 2048 payload bytes.
		short sData[] = new short[2048];
		byte bData[] = new byte[2048];
		int nRead;
		Settings.Fs = SamplePerSec;
		while (isRecording) {

			nRead = recorder.read(sData, 0, 2048);

			// Unlike the other sender, a read error ends this loop.
			if (nRead == AudioRecord.ERROR_INVALID_OPERATION
					|| nRead == AudioRecord.ERROR_BAD_VALUE) {
				Log.e("record()", "Error reading from microphone.");
				break;
			}
			try {
				// All 2048 samples are encoded whatever nRead returned.
				for (int i = 0; i < 2048; i++) {
					bData[i] = encodeG711(sData[i]);
				}
				byte[] header = new byte[12];
				writeHeader(header, 0x02, 0x06, 2048 + 31);

				if (outStream == null)
					return;
				synchronized (outStream) {
					outStream.write(header, 0, 12);
					outStream.writeByte(0x01);
					outStream.writeByte(0x00);
					outStream.writeShort((short) 1);

					outStream.writeByte(webeyeParm.channelNum);
					outStream.writeInt(0);
					for (int i = 0; i < 9; i++) {
						outStream.writeByte(0);
					}
					long currentTime = System.currentTimeMillis();
					outStream.writeInt((int) (currentTime / 1000));
					outStream.writeShort((short) (currentTime % 1000));
					outStream.writeByte(0);
					outStream.writeShort(0);
					outStream.writeInt(2048);
					outStream.write(bData, 0, 2048);
					outStream.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Second-order resonant low- or high-pass filter. The constructor turns cutoff, sample rate
	 * and resonance into fixed coefficients, and Update advances the filter by one sample.
	 */
	private static class Filter {
		private float frequency;
		private int sampleRate;
		private PassType passType;
		private float resonance;

		/**
		 * Last two inputs and outputs; index 0 is the most recent.
		 */
		private float inputHistory[] = new float[2];
		private float outputHistory[] = new float[3];

		private float feedbackCoeff1;
		private float feedbackCoeff2;
		private float inputCoeffPrev1;
		private float inputCoeffPrev2;
		private float prewarpFactor;
		private float inputGain;

		public float value;

		public enum PassType {
			Highpass, Lowpass,
		}

		public Filter(float frequency, int sampleRate, PassType passType,
				float resonance) {
			this.resonance = resonance;
			this.frequency = frequency;
			this.sampleRate = sampleRate;
			this.passType = passType;

			switch (passType) {
			case Lowpass:
				// For the low-pass, prewarpFactor is 1/tan(pi * f / fs). With f = fs/4 that is 1,
				// and resonance 1.414 then gives inputGain 0.293, inputCoeffPrev1 0.586,
				// feedbackCoeff1 0 and feedbackCoeff2 about 0.172.
				prewarpFactor = 1.0f / (float) Math.tan(Math.PI * frequency
						/ sampleRate);
				inputGain = 1.0f / (1.0f + resonance * prewarpFactor
						+ prewarpFactor * prewarpFactor);
				inputCoeffPrev1 = 2.0f * inputGain;
				inputCoeffPrev2 = inputGain;
				feedbackCoeff1 = 2.0f * (1.0f - prewarpFactor * prewarpFactor)
						* inputGain;
				feedbackCoeff2 = (1.0f - resonance * prewarpFactor + prewarpFactor
						* prewarpFactor) * inputGain;
				break;
			case Highpass:
				// For the high-pass, prewarpFactor is tan(pi * f / fs) itself, and inputCoeffPrev1
				// and feedbackCoeff1 change sign relative to the low-pass.
				prewarpFactor = (float) (Math.tan(Math.PI * frequency
						/ sampleRate));
				inputGain = 1.0f / (1.0f + resonance * prewarpFactor
						+ prewarpFactor * prewarpFactor);
				inputCoeffPrev1 = -2.0f * inputGain;
				inputCoeffPrev2 = inputGain;
				feedbackCoeff1 = 2.0f * (prewarpFactor * prewarpFactor - 1.0f)
						* inputGain;
				feedbackCoeff2 = (1.0f - resonance * prewarpFactor + prewarpFactor
						* prewarpFactor) * inputGain;
				break;
			}
		}

		/**
		 * The new output mixes the current input, two past inputs and two past outputs. Both
		 * histories are then shifted, so the next call uses this sample and output.
		 */
		public void Update(float newInput) {
			float output = newInput * inputGain + inputHistory[0]
					* inputCoeffPrev1 + inputHistory[1] * inputCoeffPrev2
					- outputHistory[0] * feedbackCoeff1 - outputHistory[1]
					* feedbackCoeff2;
			inputHistory[1] = inputHistory[0];
			inputHistory[0] = newInput;
			outputHistory[2] = outputHistory[1];
			outputHistory[1] = outputHistory[0];
			outputHistory[0] = output;
		}

		/**
		 * Returns the output computed by the latest Update, or 0 before the first call.
		 */
		public float getValue() {
			return outputHistory[0];
		}
	}
}
