/*
 * Drives the microphone-upload half of a live WESP session: it logs in, answers the login
 * challenge, asks for content info, reads the mic's sample format from the reply, asks the device
 * to start the mic service, and then records from the phone's microphone and sends encoded audio
 * packets until the service is stopped. The transport is either a LayerDDNS connection
 * (connectType 0), whose stream is written directly, or the static LayerP2P shared by all
 * instances, where each request is first built in baos and then cut into Base64 chunks by
 * setOutputStream. Incoming packets reach processingReceiveMessage, which branches on the command
 * id and calls back into the request methods. Public request methods post a message to the htLive
 * HandlerThread and block on syncHandler until callbackLive has run the private worker and called
 * notifyAll. Every writer holds the outputStream lock from its header to its flush, so one message
 * is written as a unit.
 */
package com.obvito.WebEye.bProtocol;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MD5;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyBase64;
import com.obvito.WebEye.Settings;
import com.obvito.WebEye.SpeechProcessing;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.Base64;

/**
 * One instance serves one channel's mic connection, identified by webeyeParm.channelNum and
 * mic_connectionNumber; it is registered with LayerP2P under that connection number so replies are
 * routed back here.
 */
public class LayerLiveMicParser extends Thread implements LayerService  {
	private String TAG = "LayerLiveMicParser";

	/**
	 * Content channel id for the microphone; it is matched in content-info entries and written as
	 * the content type in the start and stop requests.
	 */
	public static final byte CONT_MIC        = 0x04;
	/**
	 * Content-info entries of this type and of CONT_AUD are skipped over by their info length;
	 * only CONT_MIC entries are parsed.
	 */
	public final byte        CONT_VID        = 0x00;
	public final byte        CONT_AUD        = 0x01;
	static        int        MAX_FRAME_SIZE  = 256032;
	protected static int     timeout         = 5000;

	public JWebEyeParm[] eachParm_M;
	public LayerDDNS     layerDDNS;
	/**
	 * Static, so every instance and the mQueue sender share one P2P transport; Login creates it
	 * through getInstance only when it is still null.
	 */
	public static LayerP2P      layerP2P;
	private ImageDecoder        image_decoder;
	public  ImageDecoder[]      image_decoder_M;
	private StreamInfo[]        streams;

	private Timer    mTimer;
	private TimerTask mTask;
	public byte DSTEnable;

	/**
	 * Audio format fields filled from the CONT_MIC content-info entry; SamplePerSec becomes the
	 * AudioRecord rate and enc chooses the encoder path in startRecording.
	 */
	int PacketSize;


	int BitPerSample;
	int Channel;
	int SamplePerSec;
	int enc;
	
	private boolean bMode;
	public  boolean bStreamStart;
	private JWebEyeParm parmValue;
	public LayerService layerService;

	/**
	 * When true, the reusable receive buffer is only 256 bytes instead of 256067, so most bodies
	 * get a one-off array.
	 */
	public boolean isChannelPicker = false;
	public int[]   currChannelList_M;
	private int streamType = 6;
	public int addFunction = 0;

	private final boolean bResolutionMap       = false;
	private final boolean bForceSWCodec        = false;
	private final boolean bInitStreamInfo      = false;
	private long          lPrevDecodeSkipTick  = 0;
	private boolean       bJpegDecode          = true;
	private boolean       bFirstJpegDecode     = false;


	/**
	 * Sets up the command thread before any request can be made: htLive must be running and
	 * handlerLiveCmd bound to its looper, because every public start, stop and request method
	 * posts to it. Errors here are only printed, which leaves the handler fields null.
	 */
	public LayerLiveMicParser(JWebEyeParm _parm, int _connectType) {
		try {
			// The channel number is appended so log lines from parallel instances can be told
			// apart.
			TAG += _parm.channelNum;

			layerService = this;
			webeyeParm	 = _parm;
			connectType	 = _connectType;
			
			htLive = new HandlerThread("HandlerThreadLive");
			htLive.start();
			handlerLiveCmd = new Handler(htLive.getLooper(), callbackLive);
			
			this.syncHandler = new Object();
			
			this.isMicAvailable = 0;
			this.recorder = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the result of LayerDDNS.Login for connectType 0. For P2P it returns the WESPLogin
	 * result when the shared link is already up, or -1 after it has asked LayerP2P to reconnect;
	 * the login is then presumably sent later through WESPLogin once LayerP2P reports the
	 * connection.
	 */
	public int Login()
	{
		int result;

		if (connectType == 0) {
			Log.d(TAG, ">>>>>>>>>>> new LayerDDNS Login--- channelNum " + webeyeParm.channelNum +
					" frameRate " + webeyeParm.frameRate + " mic_connectionNumber " + webeyeParm.mic_connectionNumber +
					" bNewWespProtocol " + bNewWespProtocol);
			layerDDNS = null;
			layerDDNS = new LayerDDNS(LayerWespEnum.Zone.LIVE, webeyeParm,layerService);
			return layerDDNS.Login();
		} else {
			if (layerP2P == null) {
				Log.d(TAG, ">>>>>>>>>>> P2P LayerP2P NULL getInstance ");
				layerP2P = LayerP2P.getInstance();
			}
			layerP2P.curStatus = LayerWespEnum.Zone.LIVE;
			// A fresh buffer and stream are made for each P2P login, so anything left from an
			// earlier session is dropped before the first request.
			if (null != baos)
				baos = null;
			baos = new ByteArrayOutputStream();
			if (outputStream != null)
				outputStream = null;
			outputStream = new DataOutputStream(baos);

			// Deleting before adding keeps exactly one entry for this connection number, even when
			// Login is called again on the same instance.
			layerP2P.deletePairObject(webeyeParm.mic_connectionNumber);
			layerP2P.addPairObject(webeyeParm.mic_connectionNumber, layerService);

			// curLine must be non-negative, because setOutputStream sends on layerP2P.curLine.
			if (layerP2P.isConnected && (layerP2P.curLine >= 0)) {
				result = WESPLogin();
			} else {
				layerP2P.Initialize();
				Log.d(TAG, ">>>>>>>>>>> P2P LIVE RESTART Connect--- channelNum " + webeyeParm.channelNum);
				layerP2P.addDiscoveryItem(null, webeyeParm);
				layerP2P.reNTILStartConnection(0, LayerWespEnum.Zone.LIVE);
				result = -1;
			}
			Log.d(TAG, ">>>>>>>>>>> P2P LayerP2P new Login--- channelNum " + webeyeParm.channelNum + " frameRate "
					+ webeyeParm.frameRate + " mic_connectionNumber " + webeyeParm.mic_connectionNumber + " rtn " + result + " layerService " + layerService);
		}
		return result;
	}

	/**
	 * Sends the login request (command 1) with no credentials; the device answers with either a
	 * nonce challenge or a final response, both handled in LoginResponse.
	 */
	@Override
	public int WESPLogin() {
		byte[] header = new byte[16];
		// With a 7-character APP_PRIMARY_ID the declared body size is 8, which is the marker byte
		// 96 plus the 7 ID bytes written below; any other length sends an empty body.
		if (LayerWespEnum.APP_PRIMARY_ID.length() == 7) {
			LayerWespEnum.writeHeader(header, 0, 1, 8, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);
		} else {
			LayerWespEnum.writeHeader(header, 0, 1, 0, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);
		}
		try {
			if (outputStream == null) {
				return -1;
			}
			synchronized (outputStream) {
				if (connectType != 0) {
					// setOutputStream sends the whole of baos, so for P2P it is cleared first;
					// otherwise earlier messages would be sent again with this one.
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				if (LayerWespEnum.APP_PRIMARY_ID.length() == 7) {
					outputStream.writeByte(96);
					outputStream.writeBytes(LayerWespEnum.APP_PRIMARY_ID);
					Log.d(TAG, ">>>>>>>>>>> APP_PRIMARY_ID Live Parser APP_PRIMARY_KEY2 96" +
							" APP_PRIMARY_ID " + LayerWespEnum.APP_PRIMARY_ID + " APP_PRIMARY_ALIAS 96" + " hex " + Utility.byteArrayToHex(LayerWespEnum.APP_PRIMARY_ID.getBytes()));
				}
				setOutputStream();
				outputStream.flush();
			}
		} catch (IOException e) {
			// A write failure is reported to the service as login error -65 and the call returns
			// -1.
			layerService.loginFailHandle(-65);
			Log.d(TAG, ">>>>>>>>>>> new WESPLogin IOException channelNum " + webeyeParm.channelNum);
			return -1;
		}
		return 0;
	}

	@Override
	public void WESPDisconnect() {
		Log.d(TAG, ">>>>>>>>>>>  REQ WESPDisconnect ch " + webeyeParm.channelNum +
				" mic_connectionNumber " + webeyeParm.mic_connectionNumber);

		// write request header
		byte[] header = new byte[16];
		LayerWespEnum.writeHeader(header, 0, 2, 0, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);
		try {
			if (outputStream == null) {
				return;
			}
			synchronized (outputStream) {
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				setOutputStream();
				outputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loginFailHandle(int error) {
		Log.d(TAG, ">>>>>>>>>>> loginFailHandle error: " + error + " mic_connectionNumber " + webeyeParm.mic_connectionNumber);
		webeyeParm.webeyeService.loginFail(webeyeParm, error);
	}

	@Override
	public void displayErrorHandle(int error) {
		((MonitorInterface)(webeyeParm.webeyeService)).displayError(webeyeParm.channelNum, error);
	}

	@Override
	public void setIsConnect(boolean bBoolean) {
		this.bSocketConnected = bBoolean;
	}

	@Override
	public void socketConnectCase() {

		// Only the DDNS path reacts. If the current connection is not SSL, it is discarded and a
		// new LayerDDNS flagged isSsl logs in again; an SSL connection is left unchanged.
		if(connectType == 0) {
			if(layerDDNS.isSsl) {
			} else {
				layerDDNS = null;
				layerDDNS = new LayerDDNS(LayerWespEnum.Zone.LIVE, webeyeParm, layerService);
				layerDDNS.isSsl = true;
				layerDDNS.Login();
				Log.d(TAG, ">>>>>>>>>>> LIVE_RE_ssl " + layerDDNS.isSsl  + " " +webeyeParm.mic_connectionNumber );
			}
		}
	}

	@Override
	public void setCheckLogin(boolean b) {
		this.chkLogin = b;
	}

	@Override
	public void getOutputStream(DataOutputStream d) {
		if(connectType == 0)
			outputStream = d;
	}

	@Override
	public void setOutputStream() {
		if (connectType == 0) {
			layerDDNS.outStream = outputStream;
		} else {
			if (baos == null) {
				Log.d(TAG, ">>>>>>>>>>> P2P writeHeader line baos null : " + webeyeParm.channelNum);
				return;
			}
			try {
				// Locks the shared layerP2P so that two instances of this class cannot interleave
				// the chunks of their messages.
				synchronized (layerP2P) {
					int nLengthCount = baos.toByteArray().length;
					// Messages of at least maxSendBufferSize (671) bytes are split. For 1500
					// bytes: div is 2 and remain is 158, so bytes 0 to 670 and 671 to 1341 go out
					// as multi_command and the last 158 bytes as single_command. When the length
					// is an exact multiple of 671, the closing single_command carries an empty
					// chunk.
					if (maxSendBufferSize <= nLengthCount) {
						int div = Math.floorDiv(nLengthCount, maxSendBufferSize);
						int remain = Math.floorMod(nLengthCount, maxSendBufferSize);

						int nFrom = 0;
						int nTo = 0;
						byte[] tempData = new byte[maxSendBufferSize];
						for (int i = 0; i < div; i++) {
							nFrom = maxSendBufferSize * i;
							System.arraycopy(baos.toByteArray(), nFrom, tempData, 0, maxSendBufferSize);
							String msg = MyBase64.encode_url(tempData);
							Log.e(TAG, ">>>>>>>>>>> P2P writeHeader line i = " + i + " div=" + div);
							layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.multi_command, msg, true);
							nTo = maxSendBufferSize * (i + 1);
							Utility.try2SleepMilliSec(10);
						}
						// nTo holds the end of the last full chunk, so the remainder starts right
						// after it.
						nFrom = nTo;
						tempData = new byte[remain];
						System.arraycopy(baos.toByteArray(), nFrom, tempData, 0, remain);
						String msg = MyBase64.encode_url(tempData);
						layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, msg, true);
					} else {
						String msg = MyBase64.encode_url(baos.toByteArray());
						layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, msg, true);
						Log.e(TAG, ">>>>>>>>>>> P2P SingleCMD request chNum : " + webeyeParm.channelNum +
								" msg " + msg + " baos size " + baos.size());
					}
				}
			} catch (Exception e) {
				Log.e(TAG, ">>>>>>>>>>> P2P writeHeader line Exception_Exception = ");
			}
		}
	}

	/**
	 * Starts or restarts the periodic _currenttime sender. The period is timeout minus timeout/3
	 * seconds, taken from the transport's static timeout set by LoginResponse. For example, a
	 * timeout of 30 gives min 10 and a period of 20000 ms, with the first tick after 5000 ms. A
	 * timeout of zero or less gives a non-positive period, which Timer.schedule rejects; the last
	 * catch then absorbs the error.
	 */
	@Override
	public void keepAliveTimer() {

		lastSendTime = System.currentTimeMillis();
		int keepTimeout = 0;
		int min         = 0;

		if(connectType == 0) {
			keepTimeout = LayerDDNS.timeout;
			min         = LayerDDNS.timeout/3;
		} else {
			keepTimeout = LayerP2P.timeout;
			min         = LayerP2P.timeout/3;
		}

		try {
			// A cancelled Timer cannot be scheduled again, so the restart branch below builds both
			// a new Timer and a new task.
			if(this.mTimer == null) {
				this.mTimer = new Timer();
				if(this.mTask != null) {
					this.mTask.cancel();
					this.mTask = null;
				}

				this.mTask = new TimerTask() {
					public void run() {
						_currenttime();
					}
				};
				Log.d(TAG, "keepTimeout "+(keepTimeout -min)+" LL "+(keepTimeout-min)*1000L + " min " + (keepTimeout - min));
				this.mTimer.schedule(mTask, 5000, (keepTimeout-min)*1000L);
			} else {
				this.mTimer.cancel();
				this.mTask.cancel();
				this.mTask = new TimerTask() {
					public void run() {
						_currenttime();
					}
				};
				this.mTimer = new Timer();
				this.mTimer.schedule(mTask, 5000, (keepTimeout-min)*1000L);
			}
		} catch(NullPointerException ne) {
			// Reached when mTimer existed but mTask was null, so mTask.cancel failed after the old
			// timer had been cancelled; a new timer and task are created here.
			if(this.mTimer == null || this.mTask == null) {
				this.mTimer = new Timer();
				if(this.mTask != null) {
					this.mTask.cancel();
					this.mTask = null;
				}

				this.mTask = new TimerTask() {
					public void run() {
						_currenttime();
					}
				};
				this.mTimer.schedule(mTask, 5000, (keepTimeout-min)*1000L);
			}
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Handles one packet whose header has already been read from in. Bodies are copied into a
	 * buffer and read through dataIn, except command 6 and 264 packets with transmitType 2, which
	 * are consumed straight from in. After that the code branches on commandId: 1 login, 2
	 * disconnect, 4 content info, 6 service data, 7 service stop, 8 time reply. Errors are only
	 * printed, so one bad packet does not end the receive loop.
	 */
	@Override
	public void processingReceiveMessage(LayerWespEnum.JWESP10Header header, DataInputStream in) {

		int[] id = {
			27, 39, 43, 43,
			43, 43, 43, 43
		};


		// An oversized body is skipped so the stream stays aligned at the next header.
		if (header.bodySize > 1024067) {
			Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + header.bodySize);
			try {
				in.skipBytes(header.bodySize);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		// Allocated on first use and kept, so ordinary packets reuse the same array.
		if (channel_buf == null) {
			if(isChannelPicker){
				channel_buf = new byte[256];
			} else {
				channel_buf = new byte[256067];
			}
		}

		byte[] buff = channel_buf;

		if (header.errorCode != 0) {
			Log.e(TAG, "Receive Error : " + header.errorCode);
		}
		DataInputStream dataIn = null;
		ByteArrayInputStream bais = null;
		try {
			// media packets are read straight from the stream below
			if ((header.commandId == 6 || header.commandId == 264) && header.transmitType == 2)
				;
			else {
				// Bodies larger than the kept buffer are read into a one-off array sized to the
				// body; channel_buf keeps its original size.
				int size = header.bodySize;
				int arrayBufLength = buff.length;
				if(size > arrayBufLength) {

					try {
						if (header.bodySize > 1024067) {
							Log.e(TAG, "header size is too big = " + header.bodySize);
							return;
						}
						buff = new byte[header.bodySize];
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "OutofMemory Error========================" + header.bodySize);
						buff = null;
					}
				}
				// With an empty body dataIn stays null; LoginResponse turns that into -1, and the
				// other branches end in the NullPointerException catch.
				if (header.bodySize > 0) {
					Log.d(TAG, "packet id:" + header.commandId + ", type:" + header.transmitType + ", size:" + header.bodySize);
					in.readFully(buff, 0, header.bodySize);
					bais = new ByteArrayInputStream(buff, 0, header.bodySize);
					dataIn = new DataInputStream(bais);
				}
			}
			// LoginResponse returns 0 for a completed login, -2 when it has just answered a
			// challenge (another command 1 reply follows), and any other value for failure.
			if (header.commandId == 1) {
				Log.e(TAG, ">>>>>>>>>>> PCW Live LoginResponse Receive : WESP10_LOGIN : "+header.bodySize + " channelNum " + webeyeParm.channelNum +
						" mic_connectionNumber " + webeyeParm.mic_connectionNumber + " header connectionNumber " + header.connectionNumber);
				int ret = LoginResponse(header, dataIn);

				// On failure the device's error code is passed on, and the transport is dropped:
				// the DDNS connection is closed, or this connection number is disconnected on the
				// shared P2P line.
				if (ret != 0 && ret!= -2) {
					chkLogin = false;
					layerService.loginFailHandle(header.errorCode);
					Log.e(TAG, ">>>>>>>>>>> PCW new loginFail 2 channelNum " + webeyeParm.channelNum + " ret " + ret);
					if(connectType == 0) {
						layerDDNS.onDisconnect();
					}else {
						Log.e(TAG, ">>>>>>>>>>> PCW P2P Disconnect CALL Live Parser ");
						layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.mic_connectionNumber, 3);
					}
				} else {
					// Only a completed login moves on to content info. The P2P path also starts
					// the keep-alive timer here, after LoginResponse has stored the timeout it
					// uses.
					if(ret == 0){
						chkLogin = true;
						requestContentInfo();
						if (connectType != 0) {
							layerService.keepAliveTimer();
						}
					}

				}
				Log.e(TAG, ">>>>>>>>>>> PCW WESP10_LOGIN_ret : " + ret + " ch " + webeyeParm.channelNum);
			} else if (header.commandId == 2) {
				chkLogin = false;
				Log.d(TAG, ">>>>>>>>>>> PCW  Receive : WESP10_DISCONNECT " + " ch " + webeyeParm.channelNum +
						" mic_connectionNumber " + webeyeParm.mic_connectionNumber);
			} else if (header.commandId == 4) {
				// Cleared first, so it is 1 only when this reply contains a mic entry with a
				// non-empty info block.
				isMicAvailable = 0;
				if (webeyeParm.channelNum < 0) {
					Log.e(TAG, "Target channel for audio is null");
				} else {
					// The body is a count followed by entries. Each entry has an 8-byte head
					// (channel, enc, bitrate, direction, infoLen) and then infoLen bytes of info.
					// enc is stored for every entry, so it keeps the value from the last one read.
					int cnt = dataIn.readInt();
					Log.d(TAG, ">>>>>>>>>>> WESP10_CONTENTINFO = " + cnt);
					for (int i = 0; i < cnt; i++) {
						byte channelNo 	= dataIn.readByte();
						enc				= dataIn.readByte();
						byte bitrate	= dataIn.readByte();
						byte direction	= dataIn.readByte();
						int infoLen		= dataIn.readInt();
						if (infoLen > 0) {
							if (channelNo == CONT_VID) {
								dataIn.skipBytes(infoLen);
							} else if (channelNo == CONT_AUD) {
								dataIn.skipBytes(infoLen);
							} else if (channelNo == CONT_MIC) {
								// A mic direction of 0 sets bmicChk, which makes _startService
								// send 0 instead of 1 in its direction byte.
								if (direction == 0) {
									bmicChk = true;
								}
								isMicAvailable = 1;
								BitPerSample = dataIn.readShort();
								Channel = dataIn.readShort();
								// Read unsigned so rates above 32767, such as 44100, keep their
								// value.
								SamplePerSec = dataIn.readUnsignedShort();
								PacketSize = dataIn.readShort();
								Log.d(TAG, ">>>>>>>>>>> BitPerSample = " + BitPerSample + ", Channel = " + Channel + ", SamplePerSec = " + SamplePerSec + ", PacketSize = " + PacketSize);
								// The four shorts above are 8 bytes, so the rest of the mic info
								// block is skipped to reach the next entry.
								dataIn.skipBytes(infoLen - 8);
							} else {
								Log.e(TAG, "undefined content type : error");
							}
						}
					}
					// Asks the device to start the mic service once the format is known; this
					// blocks until the handler thread has sent the request.
					startService(webeyeParm);
				}
			} else if (header.commandId == 264) {
				// Its body was not buffered above, so it is skipped here to keep the stream
				// aligned.
				if (header.transmitType == 2) {
					in.skipBytes(header.bodySize);
				}
			} else if (header.commandId == 6) {
				// Versions 161 and 1 are not parsed; for those a server packet is skipped by its
				// body size plus 20 bytes.
				if (header.version != 161 && header.version != 1) {
					if (header.transmitType == 1) {
						// A 24-byte client-type packet carries stream settings; a client-type
						// packet of any other size is taken as the cue to begin recording, but
						// only once content info has reported a mic.
						if (header.bodySize == 24) {
							byte audioORvideo = dataIn.readByte();
							byte channelNo = dataIn.readByte();
							byte contentType = dataIn.readByte();
							byte reserved = dataIn.readByte();
							byte supportAV = dataIn.readByte();

							byte encType = dataIn.readByte();
							if (encType != 0x00)
								webeyeParm.setEncType(encType);

							int fpsx16 = dataIn.readInt();

							// The frame rate is the top byte of the int; for example 0x1E000000
							// gives 30. A zero rate leaves the current value unchanged.
							int frameRate = fpsx16 >> 24;
							if (frameRate != 0)
								webeyeParm.frameRate = frameRate;
							byte encQuality = dataIn.readByte();

							// The byte read as width is what is stored in encQuality, and only
							// when it is positive.
							int width = dataIn.readByte();
							if (width > 0)
								webeyeParm.encQuality = width;
							Log.e(TAG, ">>>>>>>>>>> ## streamInfo ## :: encType(" + webeyeParm.getEncType() +
									"), frameRate(" + webeyeParm.frameRate + "), resolution(" + webeyeParm.getResolution()
									+ "), quality(" + webeyeParm.encQuality + "), isShowPalRegion(" + webeyeParm.isShowPalRegion() + ")");
						} else {
							if (isMicAvailable == 1) {
								startRecording();
							}
						}
					} else if (header.transmitType == 2) {
						// The server-type packet is read straight from in: five header bytes
						// (byte, byte, short, byte) and then a 4-byte error code, 9 bytes in all.
						Log.e(TAG, ">>>>>>>>>>> PCW TRANSMIT_SVR : " + header.bodySize);
						in.readByte();
						in.readByte();
						in.readShort();
						in.readByte();

						int errorCode = in.readInt();
						if (errorCode == 0) {
							if (webeyeParm.requestMode == 1) {
								_sendAck();
							}
						} else {
							Log.d(TAG, "audio error with code = " + errorCode);

							try {
								// The 9 bytes already read are subtracted so that exactly the rest
								// of the body is skipped.
								in.skipBytes(header.bodySize - 9);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (header.transmitType == 2) {
					// For these versions the stream is advanced past the body plus 20 more bytes.
					try {
						in.skipBytes(header.bodySize + 20);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (header.commandId == 7) {
				// The device stopped the service: a disconnect is sent back, and then the monitor
				// is told through onServiceStop.
				layerService.WESPDisconnect();
				Log.d(TAG, ">>>>>>>>>>> PCW Receive : WESP10_SERVICE_STOP" + " channelNum : " + webeyeParm.channelNum +
						" mic_connectionNumber " + webeyeParm.mic_connectionNumber);
				((MonitorInterface)webeyeParm.webeyeService).onServiceStop(webeyeParm);

			} else if (header.commandId == 8) {
				// Reply to the keep-alive: the 9-byte time body (int, short, byte, short) is
				// consumed into locals.
				Log.e(TAG, ">>>>>>>>>>> PCW Receive : CURRENT_TIME : " + header.bodySize);
				int t1 = dataIn.readInt();
				short t2 = (short) dataIn.readShort();
				byte tz1 = dataIn.readByte();
				short tz2 = (short) dataIn.readShort();
			} else {
				Log.d(TAG, "Receive default msg, body size:" + header.bodySize);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing only releases the in-memory wrappers around the buffer; the connection
			// stream in is not touched.
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if(streams != null)
			streams = null;
		if(channel_buf != null)
			channel_buf = null;
	}

	/**
	 * Keep-alive tick run on the Timer thread: sends command 8 with an empty body. The reply is
	 * handled as the CURRENT_TIME branch.
	 */
	public void _currenttime() {
		byte[] header = new byte[16];

		// The null test is repeated inside the lock because another thread may clear outputStream
		// between the first check and taking the lock.
		LayerWespEnum.writeHeader(header, 0, 8, 0, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);
		try {
			if(outputStream == null) return;
			synchronized (outputStream) {
				if(outputStream == null) return;
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				setOutputStream();
				outputStream.flush();
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts message 4 and waits. The posting thread is started while syncHandler is held, so the
	 * handler's notifyAll cannot run until wait has released the monitor, and the wake-up cannot
	 * be missed.
	 */
	public void requestContentInfo() {

		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Message msg = handlerLiveCmd.obtainMessage(4);
					handlerLiveCmd.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on htLive. Sends command 4 with a one-byte body of 0xFF; the reply is parsed in the
	 * commandId 4 branch.
	 */
	private void _requestContentInfo() {

		byte[] header = new byte[16];
		if (streams != null)
			streams = null;
		LayerWespEnum.writeHeader(header, 0, 4, 1, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);

		try {
			if(outputStream == null) {
				Log.e(TAG, "socket is null");
				return;
			}
			synchronized (outputStream) {
				if(outputStream == null) return;
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				// write(int) emits a single byte, which matches the body size of 1 declared in the
				// header.
				outputStream.write(0xFF);
				setOutputStream();
				outputStream.flush();
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the parameters and bMode, passes bMode as arg1, and waits until the handler has run
	 * _startService; it always returns 0.
	 */
	public int startService(final JWebEyeParm _parm, final boolean bMode) {
		this.webeyeParm = _parm;
		this.bMode = bMode;
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(
					START_SERVICE,
					LayerLiveMicParser.this.bMode ? 1 : 0,
					0);
				handlerLiveCmd.sendMessage(msg);
			};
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
	 * Same round trip as the overload above, with arg1 fixed to 0; called from the content-info
	 * branch.
	 */
	public int startService(JWebEyeParm _parm) {
		this.webeyeParm = _parm;
		Log.d(TAG, ">>>>>>>>>>> startService1 " + " getEncType " + webeyeParm.getEncType());
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Message msg = handlerLiveCmd.obtainMessage(START_SERVICE, 0, 0);
					handlerLiveCmd.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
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
	 * Runs on htLive and returns early if the selected transport has not been created.
	 */
	private void _startService(boolean arg) {


		if((connectType == 0 && layerDDNS == null) || (connectType != 0 && layerP2P == null)) {
			return;
		}

		byte[] header = new byte[16];
		// The body size of 12 is the count int (4), CONT_MIC, two zero bytes and the direction
		// byte (4), and a trailing int 0 (4).
		LayerWespEnum.writeHeader(header, 0, 6, 12,
				1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);

		try {
			if (outputStream == null) return;
			synchronized (outputStream) {
				if (outputStream == null) return;
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				outputStream.writeInt(1);
				outputStream.writeByte(CONT_MIC);
				outputStream.writeByte(0);
				outputStream.writeByte(0);

				// 1 by default, 0 when content info marked the mic direction as 0.
				if (!bmicChk) {
					outputStream.writeByte(1);
				} else if (bmicChk) {
					outputStream.writeByte(0);
				}
				outputStream.writeInt(0);
				setOutputStream();
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError oe) {
			oe.printStackTrace();
		}
		catch (NullPointerException ne) {
			ne.printStackTrace();
		}
	}

	/**
	 * Posts START_SERVICE_M; the handler runs _startService_M, whose body is empty, so this call
	 * only waits for the handler thread to process the message.
	 */
	public int startService_M(){
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(START_SERVICE_M);
				handlerLiveCmd.sendMessage(msg);
			};
		}).start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	private void _startService_M() {


	}


	/**
	 * Returns -1 without sending when the transport was never created. A RuntimeException while
	 * posting also returns -1 and drops image_decoder; otherwise it returns 0 after the handler
	 * has run _stopService.
	 */
	public int stopService() {
		if((connectType == 0 && layerDDNS == null )
				|| (connectType != 0 && layerP2P == null)) {
			return -1;
		}
		
		// Cleared before the stop request is queued, so readers of bStreamStart see the stream as
		// stopped at once.
		bStreamStart = false;
		try {
			synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Message msg = handlerLiveCmd.obtainMessage(STOP_SERVICE);
					handlerLiveCmd.sendMessage(msg);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oe) {
					oe.printStackTrace();
				}
			};
		}).start();
				try {
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			this.image_decoder = null;
			return -1;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Runs on htLive: it sends the stop request first and then stops the recorder, so the device
	 * is told before audio packets cease.
	 */
	private void _stopService() {
		Log.d(TAG, ">>>>>>>>>>> _stopService ch " + webeyeParm.channelNum +
				" mic_connectionNumber " + webeyeParm.mic_connectionNumber);
		lPrevDecodeSkipTick = 0;
		bFirstJpegDecode = false;

		//header
		byte[] header = new byte[16];
		// The body size of 8 is the count int (4), CONT_MIC (1), a zero short (2) and the channel
		// byte (1).
		LayerWespEnum.writeHeader(header, 0, 7, 8,
				1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);

		try {
			if(outputStream == null) return;
			synchronized (outputStream) {
				if(outputStream == null) return;
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				outputStream.writeInt( 1 );
				outputStream.writeByte(CONT_MIC);
				outputStream.writeShort( 0 );
				outputStream.writeByte( webeyeParm.channelNum );

				setOutputStream();
				outputStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// This joins the recording thread, so the handler thread, and the stopService caller
		// waiting on it, blocks until the audio loop has ended.
		stopRecording();
	}

	/**
	 * Sends the disconnect, clears login state and cancels the keep-alive timer. Only the DDNS
	 * connection is closed here; the shared P2P link is left up for other instances.
	 */
	public void onDisconnect() {
		try {
			layerService.WESPDisconnect();
			Log.d(TAG, ">>>>>>>>>>> PCW WESPDisconnect channelNum " + webeyeParm.channelNum);
			lPrevDecodeSkipTick = 0;
			bFirstJpegDecode = false;
			chkLogin = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		// Only DDNS is closed here, because layerP2P is static and shared.
		if(connectType == 0) {
			if(layerDDNS != null)
				layerDDNS.onDisconnect();
		}
	}
	
	/**
	 * The target of every write and also the lock that keeps a header and its body together; for
	 * P2P it wraps baos, whose bytes setOutputStream then sends.
	 */
	private DataOutputStream outputStream = null;
	private ByteArrayOutputStream baos = null;
	/**
	 * Returns -1 without sending when the selected transport is missing or not connected.
	 * Otherwise it posts SEND_ACK and waits for the handler. The receive path calls _sendAck
	 * directly instead.
	 */
	private int sendAck() {

		if((connectType == 0 && (layerDDNS == null || !layerDDNS.isConnected)) ||
				(connectType != 0 && (layerP2P == null || !layerP2P.isConnected))) {
			return -1;
		}
		
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(SEND_ACK);
				handlerLiveCmd.sendMessage(msg);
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
	
	private void _sendAck() {

		// write request header
		byte[] header = new byte[16];
		// Transmit type 3, command 6, and a body size of 7, which is the count int (4) and three
		// bytes ending with the channel number.
		LayerWespEnum.writeHeader(header, 3, 6, 7,
				1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);

		try {
			if(outputStream == null) return;
			synchronized (outputStream) {
				if(outputStream == null) return;
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(header, 0, 16);
				outputStream.writeInt( 1 );
				outputStream.writeByte( 0 );
				outputStream.writeByte( 0 );
				outputStream.writeByte( webeyeParm.channelNum );
				setOutputStream();
				outputStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Set true only by a login response that returns 0; cleared on failure, on a device disconnect
	 * and in onDisconnect.
	 */
	public boolean chkLogin = false;
	private long lastSendTime = 0;
	private long sendLasttime = 0;
	public boolean serviceFlag = false;
	public ArrayList<Pair<String,String>> resolutionlist 		 = 	new ArrayList<Pair<String, String>>();
	public ArrayList<Pair<String,String>> resolutionlist_ratio 	 = 	new ArrayList<Pair<String, String>>();
	public ArrayList<Pair<String,String>> ch_streamlist 		 = 	new ArrayList<Pair<String, String>>();
	public boolean bSupportPTZ = false;

	

	private final boolean bCheckMemory = false;
	private final long lPrevTick = 0;
	protected int		category = 1;
	protected long		AddedFunction = 0;
	protected long		AddedFunction2 = 0;


	/**
	 * 540 minutes until LoginResponse stores the value the device reports.
	 */
	public short timezone = 9*60;

	public int isResolutionMap      =  0;
	public int isPlaybackSecondStream = 0;

	public int isPTZSupported   = 0;



	public int isServiceChannel = 0;
	public int isRemoteDVR      = 0;

	public int isMultiFullframe = 0;
	public int isSupportSecondStreamPlayMethod2 = 0;
	public int isFwUpdate = 0;
	public int isPwExpire = 0;



	public boolean bNewWespProtocol = false;
	public JWebEyeParm webeyeParm = null;
	public int connectType = 0;
	public boolean bSocketConnected = false;


	public byte[] key_384 = new byte[32];
	public byte[] iv_384 = new byte[16];


	private final static int RECORDER_SAMPLERATE     = 8000;
	private final static int RECORDER_CHANNELS       = AudioFormat.CHANNEL_IN_MONO;
	private final static int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	// 객체 및 변수 생성
	private AudioRecord recorder     = null;
	private Thread 	recordingThread  = null;
	private boolean   isRecording    = false;

	/**
	 * 1920 samples are read per pass; with 2 bytes per sample and a factor of 2 the AudioRecord
	 * buffer is 7680 bytes.
	 */
	private int            BufferElements2Rec = 960*2;
	private int            BytesPerElement    = 2; // 2 bytes in 16bit format

	
	/**
	 * Set by a content-info mic entry with direction 0 and never cleared in this class.
	 */
	private boolean bmicChk = false;
	/**
	 * Base64 turns 3 bytes into 4 characters, so chunks of maxSendSize*3/4 = 671 raw bytes encode
	 * to Base64 text of about maxSendSize characters.
	 */
	private int maxSendSize = 895;
	private int maxSendBufferSize = maxSendSize*3/4;
	private Lock lock = new ReentrantLock();

	/**
	 * Sender thread that takes queued DataQueue items in order and sends each as a command on the
	 * shared layerP2P's current line.
	 */
	private static class mQueue extends Thread {
		private boolean threadRun = false;

		private final LinkedList<DataQueue> addresses;

		mQueue() {
			this.addresses = new LinkedList<>();
		}

		/**
		 * Shares the caller's list, so items that others add to it are sent by this thread.
		 */
		private mQueue(LinkedList<DataQueue> addresses) {
			this.addresses = addresses;
		}

		@Override
		public void run() {
			super.run();

			// Loops without pausing while the queue is empty; any exception from a send stops the
			// thread.
			while (threadRun) {
				if (addresses.isEmpty()) {
					continue;
				}
				try {
					removeQueue();
				} catch (Exception e) {
					Log.i("TAG", ">>>>>>>>>>> Exception == null");
					this.threadRun = false;
				}
			}
		}

		/**
		 * Sets threadRun and starts the thread only if it has never been started. A thread that
		 * has already run cannot be started again, so after it stops, a later call sets the flag
		 * but starts nothing.
		 */
		public void RunAs() {
			try {
				if (!this.threadRun) {
					this.threadRun = true;
					if(this.getState() == Thread.State.NEW) {
						this.start();
					}
				}
			}catch (OutOfMemoryError oe){
				this.threadRun = false;
			}catch(Exception e){
				this.threadRun = false;
			}
		}
		/**
		 * The send happens while the list lock is held, so addQueue blocks until the current item
		 * has been sent.
		 */
		public void removeQueue() {
			synchronized (addresses) {
				DataQueue oData = addresses.poll();
				if (oData == null) {
					return;
				}
				Log.e("TAG", ">>>>>>>>>>> P2P addQueue removeQueue cmd = " + oData.cmd + " strData=" + oData.strData);
				LayerLiveMicParser.layerP2P.CPlatformSendCommandRtp(LayerLiveMicParser.layerP2P.curLine, oData.cmd, oData.strData, true);
			}
		}

		/**
		 * i and div are used only in the log line.
		 */
		public void addQueue(DataQueue item, int i , int div) {
			synchronized (addresses) {
				addresses.offer(item);
				Log.e("TAG", ">>>>>>>>>>> P2P addQueue line i = " + i + " div=" + div);
			}
		}
	}

	/**
	 * One queued P2P send: the command name and its Base64 payload, as passed to
	 * CPlatformSendCommandRtp.
	 */
	private class DataQueue{
		String cmd;
		String strData;
	}

	/**
	 * Message codes for handlerLiveCmd; content-info requests use what 4 instead. callbackLive
	 * handles only START_SERVICE, STOP_SERVICE, 4, SEND_ACK and START_SERVICE_M.
	 */
	private final int CHANGE_SERVICE        = 20480;
	private final int START_SERVICE         = 20481;
	private final int START_SERVICE_M       = 20486;
	private final int START_SERVICE_CHANNEL = 20482;
	private final int STOP_SERVICE          = 20483;
	private final int STOP_SERVICE_MULTI    = 20484;
	private final int SEND_ACK              = 20485;

	// handler 사용
	Handler.Callback callbackLive = new Handler.Callback() {
		// Runs each private worker on htLive, so sends from the public methods happen one at a
		// time on that thread.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case START_SERVICE: {
					Log.d(TAG, ">>>>>>>>>>> handleMessage : START_SERVICE : ");
					boolean isTrue = (msg.arg1 == 1) ? true : false;
					_startService(isTrue);
					break;
				}


				case STOP_SERVICE: {
					Log.d(TAG, ">>>>>>>>>>> handleMessage : STOP_SERVICE : ");
					_stopService();
					break;
				}
				case 4: {
					Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_CONTENTINFO : ");
					_requestContentInfo();
					break;
				}
				case SEND_ACK: {
					Log.d(TAG, ">>>>>>>>>>> handleMessage : SEND_ACK : ");
					_sendAck();
					break;
				}
				case START_SERVICE_M: {
					Log.d(TAG, ">>>>>>>>>>> handleMessage : START_SERVICE_M : ");
					_startService_M();
					break;
				}
			}

			// Runs for every message, including codes with no case, so no caller stays blocked.
			// notifyAll wakes all waiters, so with several callers waiting, one caller's message
			// can release another caller.
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}

			// Returning false also lets the Handler run its own handleMessage.
			return false;
		}
	};


	// handler 사용
	HandlerThread htLive;
	Handler       handlerLiveCmd;
	/**
	 * Monitor for the post-and-wait pattern; the public methods hold it while starting the posting
	 * thread and then call wait on it.
	 */
	private Object syncHandler;
	

	public void setSurface(Surface mSurface) {
		this.mSurface = mSurface;
	}

	private Surface mSurface = null;
	/**
	 * Reusable receive buffer, created on the first packet; see processingReceiveMessage for its
	 * size.
	 */
	private byte[] channel_buf = null;
	public int channel_picker_checker = 0;
	

	/**
	 * Return codes: 0 login complete, -1 missing body or read error, -2 challenge answered, -3
	 * device error code, -4 nonce length out of range. A reply whose transmitType is not 1 is the
	 * challenge; transmitType 1 is the final response.
	 */
	protected int LoginResponse(LayerWespEnum.JWESP10Header res,
								DataInputStream dis) {
		
		try {
			Log.d(TAG, ">>>>>>>>>>> LoginResponse " + dis);
			// A body-less reply arrives here as a null stream.
			if (dis == null) {
				Log.e(TAG, "[LoginResponse]DataInputStream Invalid");
				return -1;
			}
			if (res.errorCode != 0) {
				Log.e(TAG, "[LoginResponse]resHeader.errorCode = " + res.errorCode);
				return -3;
			}
			if (res.transmitType != 1) {

				dis.readByte();
				int securityLevel = dis.readByte();
				int nonceLength = dis.readInt();
				Log.e(TAG, ">>>>>>>>>>> Live LoginResponse CLI nonceLength " + nonceLength);
				// The nonce must be 1 to 48 bytes before it is read and hashed.
				if (nonceLength > 48 || nonceLength <= 0) {
					Log.e(TAG, ">>>>>>>>>>> Live LoginResponse nonceLength Error = " + nonceLength);
					return -4;
				}
				byte[] data = new byte[nonceLength];
				dis.read(data, 0, nonceLength);
				sendAuthCode(new String(data), securityLevel);
				// -2 tells the caller to wait for the next login reply instead of failing or
				// continuing.
				return -2;
			}

			// The base part of the final response is 11 bytes: byte, byte, short, the int timeout,
			// a byte and the timezone short.
			dis.readByte();
			dis.readByte();

			dis.readShort();
			// The keep-alive timeout is stored in the transport's static field, so it applies to
			// every instance using that transport.
			if (connectType == 0) {
				LayerDDNS.timeout = (int) dis.readInt();
			} else {
				LayerP2P.timeout = (int) dis.readInt();
			}

			dis.readByte();
			timezone = (short) dis.readShort();
			Log.d(TAG, "timezone(min) : " + timezone);

			// Bodies over 11 bytes add 7 more (a short, the DST byte and the AddedFunction int),
			// 18 in all.
			if (res.bodySize > 11) {
				dis.readShort();
				DSTEnable = (byte) dis.readByte();

				// readInt sign-extends into the long, but each test shifts and masks one bit, so
				// bit 31 still reads correctly: 0x80000000 becomes -2147483648, and shifting by 31
				// and masking with 1 gives 1.
				AddedFunction = dis.readInt();
				String hex = String.format("0x%02X", AddedFunction);
				// These flags are only raised here and never cleared, except isPTZSupported, which
				// is set either way.
				if (((AddedFunction >> 6) & 0x01L) == 1) {
					isResolutionMap = 1;
				}
				if (((AddedFunction >> 1) & 0x01L) == 1) {
					isPlaybackSecondStream = 1;
				}
				// Inverted test: PTZ counts as supported when bit 14 is clear.
				if (((AddedFunction >> 14) & 0x01L) == 0) {
					isPTZSupported = 1;
				} else {
					isPTZSupported = 0;
				}
				if (((AddedFunction >> 28) & 0x01L) == 1) {
					Log.d(TAG, "Service Channel Supported");
					isServiceChannel = 1;
				}
				if (((AddedFunction >> 30) & 0x01L) == 1) {
					isMultiFullframe = 1;
				}
				if (((AddedFunction >> 31) & 0x01L) == 1) {
					Log.d(TAG, "Remote DVR Supported");
					isRemoteDVR = 1;
				}

				// Bytes after the first 18 are read as an address block. A 41-byte body ends with
				// a 4-byte AddedFunction2, so its address takes 41 - 18 - 4 = 19 bytes.
				if (res.bodySize > 18) {
					int sLength = 0;
					byte[] webaddr = null;

					sLength = res.bodySize - 18;
					if (res.bodySize == 41) {
						sLength = sLength - 4;
					}
					webaddr = new byte[sLength];
					dis.read(webaddr, 0, sLength);
					if (res.bodySize == 41) {
						AddedFunction2 = dis.readInt();
					}
					// For bodies other than 41 bytes, AddedFunction2 keeps its previous value (0
					// at first), and these three flags are derived from that.
					if (((AddedFunction2) & 0x01L) == 1) {
						isSupportSecondStreamPlayMethod2 = 1;
					} else {
						isSupportSecondStreamPlayMethod2 = 0;
					}
					if (((AddedFunction2 >> 9) & 0x01L) == 1) {
						isFwUpdate = 1;
					} else {
						isFwUpdate = 0;
					}
					if (((AddedFunction2 >> 11) & 0x01L) == 1) {
						isPwExpire = 1;
					} else {
						isPwExpire = 0;
					}
					Log.e(TAG, ">>>>>>>>>>> Live LoginResponse isFwUpdate " + isFwUpdate + " isPwExpire " + isPwExpire);
				}
				Log.e(TAG, ">>>>>>>>>>> Live LoginResponse RES " + dis);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}
	
	/**
	 * Builds the challenge answer from the nonce and the stored password and sends command 1 with
	 * transmit type 3 and a body of username and digest. The security level decides the hash, and
	 * passwordType decides whether the password is text or hex.
	 */
	private int sendAuthCode(String digestCode, int type) {

		if((connectType == 0 && (webeyeParm == null ||
				!layerDDNS.isConnected))) {
			return -1;
		} else if (webeyeParm == null) {
			return -1;
		}

		if (webeyeParm.password == null || webeyeParm.username == null)
			return -1;

		try {
			
			byte[] digestPassword = new byte[0];
			byte[] b_pwd;
			MD5 md5   	 = null;
			StringBuffer sb = new StringBuffer();

			Log.e(TAG, ">>>>>>>>>>> Live LoginResponse sendAuthCode securityLevel " + type);
			// Level 1 is refused for passwordType "1", and the refusal is reported as login error
			// -555.
			if (type == 1 && webeyeParm.passwordType.equals("1")) {
				layerService.loginFailHandle(-555);
				return -1;
			}


			// Level 1: MD5 of the password, Base64-encoded, then MD5 over "nonce:thatBase64".
			if(type == 1) {
				md5  = new MD5();
				b_pwd = md5.toDigest(webeyeParm.password.getBytes());
				String pwd = new String(Base64.encodeBase64(b_pwd));

				sb.append(digestCode).append(":").append(pwd);
				digestPassword = new MD5().toDigest(sb.toString().getBytes());
			} else if (type == 2) {

				if (webeyeParm.passwordType.equals("0")) {
					MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
					sha256.update(webeyeParm.password.getBytes());
					b_pwd = sha256.digest();		// 이 값을 Base64 인코딩한 후 다시 보냄
					String digestPasswd = new String(Base64.encodeBase64(b_pwd));
					sb.append(digestCode).append(":").append(digestPasswd);
					// digest() above reset the MessageDigest, so this second hash starts empty and
					// covers only "nonce:Base64(SHA-256(password))".
					sha256.update(sb.toString().getBytes());
					digestPassword = sha256.digest();
				} else if (webeyeParm.passwordType.equals("1")) {
					MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
					// passwordType "1" takes the password as a hex string of hash bytes, so only
					// the nonce step is hashed here.
					b_pwd = Utility.hexStringToByteArray(webeyeParm.password.toLowerCase());
					String digestPasswd = new String(Base64.encodeBase64(b_pwd));
					sb.append(digestCode).append(":").append(digestPasswd);
					sha256.update(sb.toString().getBytes());
					digestPassword = sha256.digest();
				}
			}

			// The digest travels as Base64 text; a 32-byte SHA-256 result becomes 44 characters
			// and a 16-byte MD5 result 24.
			String raw = new String(Base64.encodeBase64(digestPassword));

			byte bId[] = webeyeParm.username.getBytes();
			byte bPw[] = raw.getBytes();

			byte[] buff = new byte[16];
			// The body size is two 4-byte length fields plus both strings; for example, a 5-byte
			// username with a 44-character digest gives 8 + 5 + 44 = 57.
			LayerWespEnum.writeHeader(buff, 3, 1, 8 + bId.length + bPw.length,
					1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);

			try {
				if(outputStream == null)
					return -1;

				synchronized (outputStream) {
					if(connectType != 0) {
						baos.reset();
					}

					outputStream.write(buff, 0, 16);
					outputStream.writeInt(bId.length);
					outputStream.write(bId, 0, bId.length);
					outputStream.writeInt(bPw.length);
					outputStream.write(bPw, 0, bPw.length);
					setOutputStream();
					outputStream.flush();
				}
			} catch (IOException e1) {
				return -1;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}
	
	
	
	/**
	 * Returns at once if a recorder already exists, so repeated start cues do not open a second
	 * one. The recorder uses the sample rate from content info, mono 16-bit samples and a
	 * 7680-byte buffer.
	 */
	private void startRecording() {
		if (recorder != null)
			return;
		// 레코더 객체 생성
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SamplePerSec, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING,
				BufferElements2Rec * BytesPerElement * 2);
		// The native encoder is initialised before the recording thread starts, because
		// sendAudioData calls encodeFrame.
		initMicCodec();
		if (null == recorder ) {
			Log.e(TAG, "findAudioRecord() Fail!!!");
			return;
		}
		
		recorder.startRecording();
		isRecording = true;
		// When enc is 6 the thread runs sendAudioData_G711, otherwise sendAudioData. Both loop
		// until isRecording is cleared.
		recordingThread = new Thread(new Runnable() {
			public void run() {
				if(enc == 6) {
					sendAudioData_G711();
				} else {
					sendAudioData();
				}
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}


	/**
	 * Does nothing when no recorder exists.
	 */
	private void stopRecording() {
		// stops the recording activity
		if (null != recorder) {
			// The flag is cleared and the thread joined before the codec is de-initialised and the
			// recorder released, so the loop is no longer reading or encoding when they go away.
			isRecording = false;
			if (recordingThread != null) {
				try {
					recordingThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			deInitMicCodec();
			recorder.stop();
			recorder.release();
			recorder = null;
			recordingThread = null;
		}
	}

	private  SpeechProcessing     speechProcessor = null;
	/**
	 * Each pass reads up to 1920 samples, runs them through SpeechProcessing and encodes the
	 * output in 320-sample frames. It sends one command 6 packet per pass, with transmit type 2,
	 * carrying all the frames.
	 */
	private void sendAudioData() {
		// Write the output audio in byte

		short                 sData[] = new short[BufferElements2Rec];
		// Holds up to 34 slots of 168 bytes; a pass of 1920 samples fills six slots, 1008 bytes.
		byte[]                sendData = new byte[BufferElements2Rec * 3];
		// Publishes the sample rate through a static setting; SpeechProcessing is built just
		// below.
		Settings.Fs                    = SamplePerSec;
		short[] input;
		short[] output;
		short[] frameData = null;
		int gTotalReadBytes, num2read, num2sendbytes;
		
		if(speechProcessor == null)
			speechProcessor = new SpeechProcessing();
		
		try {
			while (isRecording) {
				// A read error is logged and the loop reads again rather than ending.
				gTotalReadBytes = recorder.read(sData, 0, BufferElements2Rec);
				if (gTotalReadBytes == AudioRecord.ERROR_INVALID_OPERATION || gTotalReadBytes == AudioRecord.ERROR_BAD_VALUE) {
					Log.e("record()", "Error reading from microphone.");
					continue;
				}
				
				speechProcessor.process(sData);
				output = speechProcessor.getOutput();
				
				input = output;
				
				
				num2read = 0;
				num2sendbytes = 0;
				try {
					// The output length must be a multiple of 320, because every step copies a
					// full frame; a shorter tail makes arraycopy throw, and the catch drops that
					// pass.
					while(num2read < input.length) {
						// 320-sample frame buffer for the encoder
						if(frameData == null) {
							frameData = new short[320];
						}
						System.arraycopy(input, num2read, frameData, 0, 320);
						
						byte[] buffer = encodeFrame(frameData, 320);
						// A frame the encoder rejects adds nothing to the packet, but its samples
						// still count as consumed.
						if(buffer == null) {
							num2read += 320;
							continue;
						}
						num2read += 320;
						short len = (short) buffer.length;
						if(len >164) {
							Log.d(TAG, "len = " + len);
						}
						// Each frame slot starts with a 4-byte prefix ahead of the encoded bytes.
						sendData[num2sendbytes] = 0;	
						sendData[num2sendbytes+1] = 1;
						sendData[num2sendbytes+2] = (byte) 0x52;
						sendData[num2sendbytes+3] = 0;
						num2sendbytes += 4;
						System.arraycopy(buffer, 0, sendData, num2sendbytes, len);
						// Slots are a fixed 4 + 164 = 168 bytes whatever the encoded length, so
						// the device can find frames by offset.
						num2sendbytes += 164;
					}
					int send_size = num2sendbytes;
					// 31 bytes of sub-header precede the audio: 9 bytes (byte, byte, short,
					// channel byte, int), 9 zero bytes, a 4-byte second count, a 2-byte
					// millisecond part, 1 byte, a short, and the 4-byte audio length.
					num2sendbytes += 31;
					byte[] header = new byte[16];
					LayerWespEnum.writeHeader(header, 2, 6, num2sendbytes, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);
					try {
						if(outputStream == null) return;
						synchronized (outputStream) {
							if (connectType != 0) {
								baos.reset();
							}
							outputStream.write(header, 0, 16);
							outputStream.writeByte(1);
							outputStream.writeByte(0);
							outputStream.writeShort(1);
							outputStream.writeByte(webeyeParm.channelNum);
							outputStream.writeInt(0);
							// Nine padding bytes inside the 31-byte sub-header.
							for (int i = 0; i < 9; i++) {
								outputStream.writeByte(0x00);
							}
							// send current time
							long curr = System.currentTimeMillis();
							// The wall-clock time is split into whole seconds since the epoch,
							// cast to int, and the remaining milliseconds 0 to 999.
							int timestamp = (int) (curr / 1000);
							short millis = (short) (curr % 1000);
							outputStream.writeInt(timestamp);
							outputStream.writeShort(millis);
							outputStream.writeByte(0x00);
							outputStream.writeShort(0);
							outputStream.writeInt(send_size);

							outputStream.write(sendData, 0, send_size);
							Log.d(TAG,">>>>>>>>>>> P2P writeHeader line bodysize g711 not : " + num2sendbytes);
							setOutputStream();
							outputStream.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// Released only after a normal loop exit; the next sendAudioData builds a new
			// processor.
			speechProcessor.release();
			speechProcessor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	
	/**
	 * Reads 2048 samples per pass and turns each into one byte with the native encodeG711, then
	 * sends a 2048-byte audio body behind the same 31-byte sub-header.
	 */
	private void sendAudioData_G711() {
		// Write the output audio in byte

		short                 sData[] = new short[2048];
		byte[]                sendData = new byte[2048];
		Settings.Fs                    = SamplePerSec;
		int gTotalReadBytes;
		
		// Unlike sendAudioData, a read error here ends the loop, and the recorder is left open
		// until stopRecording.
		while (isRecording) {
			gTotalReadBytes = recorder.read(sData, 0, 2048);
			if (gTotalReadBytes == AudioRecord.ERROR_INVALID_OPERATION || gTotalReadBytes == AudioRecord.ERROR_BAD_VALUE) {
				Log.e("record()", ">>>>>>>>>>> P2P writeHeader line Error reading from microphone.");
				// Leaving the loop here ends this sending thread, but isRecording stays true until
				// stopRecording clears it.
				break;
			}
			
			try {
				// All 2048 samples are encoded even when the last read returned fewer.
				for(int i=0; i < 2048; i++) {
					sendData[i] =encodeG711((short) sData[i], webeyeParm.channelNum);
				}
				// Body size is the 2048 encoded bytes plus the 31-byte sub-header, 2079.
				int num2sendbytes = 2048 + 31;
				byte[] header = new byte[16];
				LayerWespEnum.writeHeader(header, 2, 6, num2sendbytes, 1, webeyeParm.channelNum, webeyeParm.mic_connectionNumber);
				if(outputStream == null) return;
				synchronized (outputStream) {
					if (connectType != 0) {
						baos.reset();
					}
					outputStream.write(header, 0, 16);
					outputStream.writeByte(1);
					outputStream.writeByte(0);
					outputStream.writeShort(1);
					outputStream.writeByte(webeyeParm.channelNum);
					outputStream.writeInt(0);
					for (int i = 0; i < 9; i++) {
						outputStream.writeByte(0x00);
					}
					// send current time
					long curr = System.currentTimeMillis();
					int timestamp = (int) (curr / 1000);
					short millis = (short) (curr % 1000);
					outputStream.writeInt(timestamp);
					outputStream.writeShort(millis);
					outputStream.writeByte(0x00);
					outputStream.writeShort(0);
					outputStream.writeInt(2048);

					outputStream.write(sendData, 0, 2048);
					Log.d(TAG,">>>>>>>>>>> P2P writeHeader line bodysize : " + num2sendbytes);
					setOutputStream();
					outputStream.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Discovery has nothing to do on this layer and reports success.
	 */
	@Override
	public int WESPDiscovery() {
		return 0;
	}

	/**
	 * No interval actions to stop.
	 */
	@Override
	public void doActionStopInterval() {

	}

	/**
	 * 1 after content info lists a mic entry with info, 0 otherwise; it gates startRecording.
	 */
	public int isMicAvailable;
	/**
	 * JNI methods; calling one before its native library is loaded throws UnsatisfiedLinkError.
	 */
	private native byte[] encodeFrame(short[] inputData, int length);
	private native void initMicCodec();
	private native void deInitMicCodec();
	private native byte encodeG711(short input, int ch);
}
