/*
 * Drives the live-view side of one camera connection: commands go over a DDNS socket layer when
 * connectType is 0 and over the shared P2P layer otherwise. Public request methods post a command
 * code to the htLive handler thread from a short-lived worker thread, then wait on syncHandler.
 * callbackLive runs the matching underscore method there and wakes the waiter with notifyAll. Each
 * sender writes a 16-byte header plus body into outputStream and calls setOutputStream, which for
 * P2P encodes the buffered bytes and sends them as one command. Replies enter through
 * processingReceiveMessage, which parses login, channel, stream and resolution data, feeds media
 * payloads from the socket stream to ImageDecoder instances and asks main-looper handlers to
 * rebuild decoders, while a Timer repeats current-time requests as a keep-alive.
 */
package com.obvito.WebEye.bProtocol;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyBase64;
import com.obvito.WebEye.StreamInfo;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.Utility;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.MD5;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.apache.commons.codec.binary.Base64;

/**
 * Live-view protocol layer: login, WESP command dispatch, decoder setup
 * and the keep-alive timer for a live stream.
 */
public class LayerLiveParser extends Thread implements LayerService {

	/**
	 * Carries the channel list and count from startServiceChannel to the handler thread as the
	 * message object; channelNumbers is always allocated with 128 slots and only the first
	 * nChannelCount are meaningful.
	 */
	private class ServiceChannelParm {
		int[] channelNumbers;
		int nChannelCount;
	}

	/**
	 * Suffixed with the channel number in the constructor, so each instance logs under its own
	 * tag.
	 */
	private String TAG = "LayerLiveParser ";

	static int MAX_FRAME_SIZE = 256032;
	protected static int timeout = 5000;
	/**
	 * Set from the login reply when its body is longer than 11 bytes; 0 until then.
	 */
	public byte DSTEnable = 0;
	private boolean bMode = false;
	public boolean bStreamStart=false;
	public JWebEyeParm webeyeParm;
	public ImageDecoder image_decoder;
	public ImageDecoder[] image_decoder_M;
	public int[] currChannelList_M;
	public JWebEyeParm[] eachParm_M;
	public boolean isChannelPicker = false;
	/**
	 * Overwritten with the parm's encoding type before each service request. The values 3, 4, 6
	 * and 7 select the longer request entry and are echoed in the body; any other value is sent as
	 * 0.
	 */
	private int streamType = 6;
	public int addFunction = 0;
	public int connectType = 0;
	public boolean bSocketConnected = false;
	
	public LayerP2P layerP2P;
	public LayerDDNS layerDDNS;
	public LayerService layerService;

	private final boolean bResolutionMap = false;
	private final boolean bForceSWCodec = false; 
	private final boolean bInitStreamInfo = false;
	private long lPrevDecodeSkipTick = 0;
	private boolean bJpegDecode = true;
	private boolean bFirstJpegDecode = false;

	public final byte CONT_VID = 0;
	public final byte CONT_AUD = 1;

	// Commands handled by callbackLive on the live handler thread
	private final int CHANGE_SERVICE = 0x5000;
	private final int START_SERVICE = 0x5001;
	private final int START_SERVICE_M = 0x5006;
	private final int START_SERVICE_CHANNEL = 0x5002;
	private final int STOP_SERVICE = 0x5003;
	private final int STOP_SERVICE_MULTI = 0x5004;
	private final int SEND_ACK = 0x5005;

	public int channel_picker_checker = 0;
	
	/**
	 * Keep-alive scheduler and its task; keepAliveTimer replaces both, and onDisconnect cancels
	 * both and sets them to null.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	
	/**
	 * Surface for the single decoder; when null the decoder is built without one, and a channel
	 * picker then decodes only I-frames.
	 */
	private Surface mSurface;
	/**
	 * Per-position surfaces for the multi-channel decoders; slot 0 doubles as the switch between
	 * surfaceless decoding and one surface per list position.
	 */
	private Surface[] mSurface_M;
	/**
	 * Reused header and body buffer, created lazily on the first received packet and kept across
	 * packets.
	 */
	private byte[] channel_buf = null;
	private ServiceChannelParm serviceParm = null;
	/**
	 * Holds the parm handed to changeService so the posting thread's runnable can pass it as the
	 * message object.
	 */
	private JWebEyeParm parmValue;
	public boolean chkLogin = false;
	private long lastSendTime = 0;
	private long sendLasttime = 0;
	/**
	 * Latest stream table posted to the service; each request method clears it and the stream-info
	 * replies allocate a fresh array.
	 */
	private StreamInfo[] streams;
	/**
	 * Filled by the resolution-info reply: each pair holds a resolution name and its numeric code
	 * as a decimal string, and resolutionlist_ratio keeps the width and height ratio at the same
	 * index.
	 */
	public ArrayList<Pair<String,String>> resolutionlist = new ArrayList<Pair<String,String>>();
	public ArrayList<Pair<String,String>> resolutionlist_ratio = new ArrayList<Pair<String,String>>();
	/**
	 * Resolution and name pairs collected each time the stream-info parser changes one of the two
	 * chosen stream slots.
	 */
	public ArrayList<Pair<String,String>> ch_streamlist = new ArrayList<Pair<String,String>>();
	
	public boolean bSupportPTZ = false;
	
	private final boolean bCheckMemory = false;
	private final long lPrevTick = 0;
	public int category = 1;
	
	/**
	 * Capability bit masks from the login reply; the is* flags below are derived from
	 * AddedFunction bits, and isSupportSecondStreamPlayMethod2 from bit 0 of AddedFunction2.
	 */
	protected long AddedFunction = 0;
	protected long AddedFunction2 = 0;
	/**
	 * Time-zone offset in minutes, replaced by the value in the login reply.
	 */
	public short timezone = 540;
	
	public int isResolutionMap = 0; 
	public int isPlaybackSecondStream = 0;
	public int isPTZSupported = 0;
	public int isServiceChannel = 0;
	public int isRemoteDVR = 0;
	public int isMultiFullframe = 0;
	public int isSupportSecondStreamPlayMethod2 = 0;
	/**
	 * Chooses between the single image_decoder with initImageDecodeHandle and the per-channel
	 * image_decoder_M array with initImageDecodeHandle_M; stopService and onDisconnect close
	 * whichever set this selects.
	 */
	public boolean bNewWespProtocol = false;

	/**
	 * For DDNS the stream comes from the DDNS layer through getOutputStream and writes go straight
	 * to it. For P2P, Login wraps baos, and every sender resets baos first so setOutputStream
	 * sends only the current message.
	 */
	private DataOutputStream outputStream = null;
	private ByteArrayOutputStream baos = null;
	/**
	 * Set once the content-info reply is parsed in full, so a later successful login does not
	 * request it again.
	 */
	private boolean bContentInfo = false;
	/**
	 * -1 tells initImageDecodeHandle_M to rebuild every channel's decoder; any other value is a
	 * position in currChannelList_M to rebuild alone, and is reset to -1 afterwards.
	 */
	private int tmp_channel_index = -1;
	/**
	 * True until the first media packet or the first current-time reply, whichever comes first;
	 * only a current-time reply arriving before any media, and only the first such, reports
	 * viewPendingCount(true).
	 */
	private boolean onWaitingWESPCurrentPending = true;
	private int division = 4;

	/**
	 * Dedicated looper thread that runs the underscore command methods one at a time through
	 * callbackLive; syncHandler is the monitor public callers wait on until a command has been
	 * handled.
	 */
	HandlerThread htLive;
	Handler handlerLiveCmd;
	private Object syncHandler;

	
	/**
	 * Runs on the main looper. handleMessage posts the rebuild as a Runnable, so it happens on a
	 * later loop turn, and exceptions thrown inside that Runnable are not caught by this try
	 * block. The existing decoder is closed under its own lock and replaced by one bound to
	 * mSurface and initialised from the current webeyeParm.
	 */
	public Handler initImageDecodeHandle = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				initImageDecodeHandle.post(new Runnable() {
					public void run() {
						Log.d(TAG,"PPPDDD "+webeyeParm.channelNum);
						if(image_decoder!=null){
							synchronized (image_decoder) {
								// Re-checked inside the lock because stopService and onDisconnect
								// may null the field from another thread.
								if(image_decoder!=null){
									image_decoder.close();
									image_decoder = null;
									Log.d(TAG,">>>>>>>>>>>PCW  handleInitCodecMessage_ ImageDecoder channelNum "+webeyeParm.channelNum+" frameRate "+webeyeParm.frameRate+" number "+webeyeParm.connectionNumber+" alarmFrameRate "+webeyeParm.alarmFrameRate+" enc "+webeyeParm.getEncType()+" ");
									image_decoder = new ImageDecoder((MonitorInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker,mSurface);
									image_decoder.initCodec(webeyeParm);
									image_decoder.is_Nal_analysis = 1;
								}
							}
						}else{
							Log.d(TAG,">>>>>>>>>>>PCW handleInitCodecMessage_ NEW-- ");
							image_decoder = new ImageDecoder((MonitorInterface)webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker,mSurface);
							image_decoder.initCodec(webeyeParm);
							image_decoder.is_Nal_analysis = 1;
						}
					} 
				});
			} catch (OutOfMemoryError e) {
				Log.d(TAG,">>>>>>>>>>>PCW handleInitCodecMessage_ exception ");
				e.printStackTrace();
			} catch (Exception e) {
				Log.d(TAG,">>>>>>>>>>>PCW handleInitCodecMessage_ exception ");
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Rebuilds the multi-channel decoders on the main looper, either all of them or only the one
	 * at tmp_channel_index.
	 */
	public Handler initImageDecodeHandle_M = new Handler(Looper.getMainLooper()){
		
	    @Override
		public void handleMessage(Message msg) {
	    	try {
	    		// Guarantees mSurface_M[0] exists, since the rebuild code reads that slot to
	    		// decide between surfaceless and per-position surfaces.
	    		if (mSurface_M == null){
					mSurface_M = new Surface [1];
					mSurface_M[0] = null;
				}
	    		
	    		if (tmp_channel_index == -1){
	    			initDecodeWithAllChannelID();
	    		}
	    		
	    		else{
	    			initDecodeWithChannelID();
	    			tmp_channel_index = -1;
	    		}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
	    }
	};
	
	/**
	 * callbackLive is a field initializer, so it already exists when the handler is bound to the
	 * new thread's looper. Any exception here is printed and leaves the remaining fields unset.
	 */
	public LayerLiveParser(JWebEyeParm _parm, int connectType,
			Context main) {
		try {
			TAG = TAG + _parm.channelNum;
			// Calls made through layerService land on this same object; the same reference is
			// handed to the DDNS and P2P layers in Login.
			this.layerService = this;
			this.webeyeParm = _parm;
			this.connectType = connectType;

			htLive = new HandlerThread("HandlerThreadLive");
			htLive.start();
			// Commands posted to handlerLiveCmd run one at a time on htLive, in posting order.
			handlerLiveCmd = new Handler(htLive.getLooper(), callbackLive);
			syncHandler = new Object();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts authentication. DDNS builds a fresh LayerDDNS each time and returns its Login result.
	 * P2P sends WESPLogin at once only when the shared layer is connected with a line selected and
	 * returns its result. Otherwise it queues discovery, restarts the connection and returns -1.
	 */
	public int Login() {
		int rtn = -1;

		if (connectType == 0) {
			Log.d(TAG, ">>>>>>>>>>>PCW new LayerDDNS Login--- channelNum " + webeyeParm.channelNum + " frameRate " + webeyeParm.frameRate + " connectionNumber " + webeyeParm.connectionNumber + " bNewWespProtocol " + bNewWespProtocol);
			layerDDNS = null;
			layerDDNS = new LayerDDNS(LayerWespEnum.Zone.LIVE, webeyeParm, this.layerService);
			rtn = layerDDNS.Login();
		} else {
			// LayerP2P is obtained once as a shared instance and kept; zone and pairing are
			// refreshed on every login.
			if (layerP2P == null){
				Log.d(TAG, ">>>>>>>>>>>PCW P2P LayerP2P NULL getInstance ");
				layerP2P = LayerP2P.getInstance();
			}
			
			// Marks the shared P2P layer as serving live view before this parser registers with
			// it.
			layerP2P.curStatus = LayerWespEnum.Zone.LIVE;
			if(baos!=null){
				baos = null;
			}
			// A fresh buffer and stream per login, so nothing queued by an earlier session is
			// sent.
			baos = new ByteArrayOutputStream();

			if(outputStream!=null){
				outputStream = null;
			}
			outputStream = new DataOutputStream(baos);
			
			// Deleting before adding keeps a single entry for this connection number when Login
			// runs again.
			layerP2P.deletePairObject(webeyeParm.connectionNumber);
			layerP2P.addPairObject(webeyeParm.connectionNumber, this.layerService);

			if(layerP2P.isConnected == true && layerP2P.curLine>=0){
				rtn = WESPLogin();
			}else{
				Log.d(TAG, ">>>>>>>>>>>PCW P2P LIVE RESTART Connect--- channelNum "+ webeyeParm.channelNum);
				layerP2P.addDiscoveryItem(null, webeyeParm);
				layerP2P.reNTILStartConnection(0, LayerWespEnum.Zone.LIVE);
			}
			Log.d(TAG, ">>>>>>>>>>>PCW P2P LayerP2P new Login--- channelNum " + webeyeParm.channelNum + " connectionNumber " + webeyeParm.connectionNumber + " rtn "+rtn + " layerService "+this.layerService);
		}
		return rtn;
	}

	
	/**
	 * Writes the login header, with an optional application-id body, and returns 0 once flushed. A
	 * null outputStream returns -1 without any failure callback; an IOException reports
	 * loginFailHandle(-1) and returns -1.
	 */
	@Override
	public int WESPLogin() {

		int rtn = -1;
		// 16-byte WESP header
		byte[] header = new byte[16];

		// The length passed to the header matches the body that follows: one marker byte plus
		// seven id bytes gives 8; otherwise no body is sent and the length is 0.
		if(LayerWespEnum.APP_PRIMARY_ID.length() == 7 ){
			LayerWespEnum.writeHeader(header, 0,
					1, 8,
					1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
		}else{
			LayerWespEnum.writeHeader(header, 0,
					1, 0,
					1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
		}

		try {
			if (outputStream == null)
				return rtn;
			// Clears bytes from earlier messages so the P2P send carries only this request.
			if (connectType != 0) {
				baos.reset();
			}

			outputStream.write(header, 0, 16);
			
			if( LayerWespEnum.APP_PRIMARY_ID.length() == 7  ){
				// app id marker byte followed by the id itself
				outputStream.writeByte(96);
				outputStream.writeBytes(LayerWespEnum.APP_PRIMARY_ID);
			}
			
			setOutputStream();
			outputStream.flush();

			Log.d(TAG, ">>>>>>>>>>>PCW WESPLogin REQ ch "+ webeyeParm.channelNum);
			return 0;
		} catch (IOException e) {
			layerService.loginFailHandle(-1);
			Log.d(TAG, ">>>>>>>>>>>PCW new WESPLogin IOException channelNum "+webeyeParm.channelNum);
		}
		return -1;
	}

	@Override
	public void WESPDisconnect() {

		Log.d(TAG, ">>>>>>>>>>>PCW  REQ WESPDisconnect ch "
				+ webeyeParm.channelNum + " connectionNumber "+ webeyeParm.connectionNumber);
		// Command 2 with an empty body; write errors are only printed.
		byte[] header = new byte[16];

		LayerWespEnum.writeHeader(header, 0,
				2, 0,
				1,
				webeyeParm.channelNum, webeyeParm.connectionNumber);
		try {
			if (outputStream != null) {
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

	/**
	 * Forwards the error code to the service's loginFail together with this connection's
	 * parameters.
	 */
	@Override
	public void loginFailHandle(int _error) {
		Log.d(TAG, ">>>>>>>>>>>PCW loginFailHandle error: " + _error
				+ " connectionNumber " + webeyeParm.connectionNumber);
		((JWebEyeParm) webeyeParm).webeyeService.loginFail(
				((JWebEyeParm) webeyeParm), _error);
	}

	@Override
	public void displayErrorHandle(int error) {
		((MonitorInterface) webeyeParm.webeyeService).displayError(webeyeParm.channelNum, error);
	}

	@Override
	public void setIsConnect(boolean bIsConnect) {
		bSocketConnected = bIsConnect;
	}

	/**
	 * Retries a DDNS login once over SSL: the new layer is marked isSsl before Login, so a second
	 * call finds isSsl set and does nothing. P2P connections ignore this call.
	 */
	@Override
	public void socketConnectCase() {
				// retry the DDNS login over SSL
				if (connectType == 0 && !layerDDNS.isSsl) {
					layerDDNS = null;
					layerDDNS = new LayerDDNS(LayerWespEnum.Zone.LIVE, webeyeParm, this.layerService);
					layerDDNS.isSsl = true;
					layerDDNS.Login();
					
					Log.d(TAG,">>>>>>>>>>>PCW LIVE_RE_ssl " + layerDDNS.isSsl+" "+webeyeParm.connectionNumber);
				}
	}

	@Override
	public void setCheckLogin(boolean b) {
		chkLogin = b;
	}

	/**
	 * Only the DDNS transport supplies its stream; for P2P the stream built over baos in Login is
	 * kept.
	 */
	@Override
	public void getOutputStream(DataOutputStream d) {
		if (connectType == 0) {
			outputStream = d;
		}
	}

	/**
	 * Hands the written bytes to the transport. DDNS writes already went into the layer's own
	 * stream, so only the reference is stored back. P2P encodes the whole of baos with
	 * MyBase64.encode_url and sends it as one command on the current line, which is why each
	 * sender resets baos first.
	 */
	@Override
	public void setOutputStream() {
		if (connectType == 0) {
			layerDDNS.outStream = outputStream;
		} else {
			if(baos==null){
				Log.d(TAG, ">>>>>>>>>>> P2P  request baos null : " + webeyeParm.channelNum);
			}else{
				String msg = MyBase64.encode_url(baos.toByteArray());
				Log.d(TAG, ">>>>>>>>>>> P2P  request chNum : " + webeyeParm.channelNum + " msg " + msg + " baos size "+baos.size());
				layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, msg, true);
			}
		}
	}

	
	/**
	 * Runs on htLive. Cases 4, 10, 12 and 265 use protocol command ids; the rest use the 0x5000
	 * range constants. After any message, known or not, notifyAll wakes every caller waiting on
	 * syncHandler. Returning false lets the Handler's own handleMessage run as well.
	 */
	Handler.Callback callbackLive = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 4: // WESP10_CONTENTINFO
				Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_CONTENTINFO : ");
				_requestContentInfo();
				break;
			case 10: // WESP10_STREAMINFO
				Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_STREAMINFO : ");
				_requestStreamsInfo();
				break;
			case 12: // WESP10_RESOLUTIONINFO
				Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_RESOLUTIONINFO : ");
				_requestResolutionMap();
				break;
			case START_SERVICE:
				Log.d(TAG, ">>>>>>>>>>> handleMessage : START_SERVICE : ");
				// arg1 carries the main/sub flag as 1 or 0 from startService.
				boolean requestMode = (msg.arg1 == 1) ? true : false;
				_startService(requestMode);
				break;

			case START_SERVICE_CHANNEL: {
				ServiceChannelParm parm = (ServiceChannelParm) msg.obj;
				// The message object is the serviceParm field as it stood when the request was
				// posted.
				_startServiceChannel(parm.channelNumbers, parm.nChannelCount);
			}
				break;
				
			case STOP_SERVICE:
				Log.d(TAG, ">>>>>>>>>>> handleMessage : STOP_SERVICE : ");
				_stopService();
				break;

			case SEND_ACK:
				Log.d(TAG, ">>>>>>>>>>> handleMessage : SEND_ACK : ");
				_sendAck();
				break;
				
			case CHANGE_SERVICE:
				Log.d(TAG, ">>>>>>>>>>> handleMessage : CHANGE_SERVICE : ");
				JWebEyeParm parm = (JWebEyeParm) msg.obj;
				_changeService(parm);
				break;
				
			case START_SERVICE_M:
				Log.d(TAG, ">>>>>>>>>>> handleMessage : START_SERVICE_M : ");
				_startService_M();
				break;
				
			case 265: // multi-channel stream info
				// The list becomes the channel array of the outgoing request.
				ArrayList<Integer> streamInfo = (ArrayList<Integer>) msg.obj;
				Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_STREAMINFO_M : ");
				_requestStreamsInfo_M(streamInfo);
				break;
			}
			// This lock cannot be taken until the posting caller has entered wait() and released
			// it, so a caller's wake-up cannot fire before it waits.
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}
			return false;
		}
	};

	/**
	 * Schedules _currenttime every two thirds of the server timeout, taken as seconds, after a
	 * 5-second delay. A timeout of 30 gives 30 - 30/3 = 20, scheduled as 20000 ms, and integer
	 * division makes 10 give 7. A timeout of 0 yields a zero period, which Timer.schedule rejects
	 * with IllegalArgumentException, caught and printed below.
	 */
	@Override
	public void keepAliveTimer() {

		this.lastSendTime = System.currentTimeMillis();
		int timeout0;
        if (connectType == 0)
        {
            // LoginResponse stores the server's value in these static fields, shared by every
            // parser on the same transport.
            timeout0 = LayerDDNS.timeout - (LayerDDNS.timeout / 3);
        }
        else
        {
            timeout0 = LayerP2P.timeout - (LayerP2P.timeout / 3);
        }
        int timeout = timeout0;
        
  		try{
			if(mTimer == null){
				mTimer = new Timer();
				if(mTask != null){
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask(){
					@Override
					public void run() {
						_currenttime();
					}
				};
				Log.d(TAG, "keepTimeout " + timeout + " LL " + timeout *1000L+ " min "+timeout);
				mTimer.schedule(mTask, 5000 ,timeout*1000L);
			}else{
				// A cancelled Timer cannot schedule again, so both objects are replaced rather
				// than rescheduled.
				mTimer.cancel();
				mTask.cancel();
				mTask = new TimerTask(){
					@Override
					public void run() {
						_currenttime();
					}
				};
				mTimer = new Timer();
				mTimer.schedule(mTask, 5000 ,timeout*1000L);
			}
			
		} catch(NullPointerException npe){
			// Reached when mTimer existed but mTask was null, so mTask.cancel() threw; a new timer
			// and task are created in that case.
			if(mTimer == null || mTask==null){
				mTimer = new Timer();
				if(mTask != null){
					mTask.cancel();
					mTask = null;
				}
				mTask = new TimerTask(){
					@Override
					public void run() {
						_currenttime();
						
					}
				};
				mTimer.schedule(mTask, 5000 ,timeout*1000L);
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}




	/**
	 * Parses one received packet whose header has already been read, with di positioned at the
	 * body. Media packets leave their payload in di for the decoder; every other packet is copied
	 * into a buffer and read through stream.
	 */
	@Override
	public void processingReceiveMessage(LayerWespEnum.JWESP10Header res,
			DataInputStream di) {
		try {
			// Header length per stream number, used to locate the flag byte. maxHeaderSize takes
			// the last entry, so 4 + 20 + 43 = 67 bytes are read as the fixed media header
			// whatever the stream number.
			int[] msgSize = { 27, 39, 43, 43, 43, 43, 43, 43 };
			// 미디어 헤더 길이
			int maxHeaderSize = 4 + 20 + msgSize[msgSize.length - 1];

			// Bodies above 1024000 + 67 = 1024067 bytes are skipped without parsing.
			if (res.bodySize > 1024000 + maxHeaderSize) {
				Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + res.bodySize);
				di.skipBytes(res.bodySize);
				return;
			}

			// 256 bytes suffice for a channel picker; otherwise 4 + 20 + 256000 + 43 = 256067
			// bytes. Larger non-media bodies get a one-off buffer below.
			if (this.channel_buf == null) {
				if (this.isChannelPicker)
					this.channel_buf = new byte[256];
				else
					this.channel_buf = new byte[4 + 20 + 256 * 1000 + msgSize[msgSize.length - 1]];
			}
			// Local alias so a larger temporary buffer can serve this packet without replacing the
			// field.
			byte[] channel_buf = this.channel_buf;

			if (res.errorCode != 0) {
				Log.e(TAG, "Receive Error : " + res.errorCode);
			}

			ByteArrayInputStream bais = null;
			DataInputStream stream = null;
			try {
				// For a media packet stream stays null and channel_buf holds min(bodySize, 67)
				// bytes. Each media branch below then consumes the remaining bodySize - 67 bytes
				// from di, through addPacket or skipBytes.
				if ((res.commandId == 6 || res.commandId == 264) && res.transmitType == 2) {
					// 미디어 데이터는 헤더만 읽고 페이로드는 원본 스트림에 남겨 둔다
					if (res.bodySize < maxHeaderSize) {
						if (res.bodySize > 0) {
							// A body shorter than the fixed header fits in channel_buf whole,
							// leaving nothing of it in di.
							di.readFully(channel_buf, 0, res.bodySize);
						}
					} else {
						di.readFully(channel_buf, 0, maxHeaderSize);
					}
				} else {
					Log.d(TAG, "packet id:" + res.commandId + ", type:" + res.transmitType + ", size:" + res.bodySize);

					// Non-media bodies up to 512044 bytes that do not fit get their own buffer;
					// bigger ones are skipped. On a channel picker the 256-byte buffer makes this
					// common, e.g. a 300-byte reply allocates 300 bytes.
					if (res.bodySize > channel_buf.length) {
						try {
							if (res.bodySize > 512044) {
								Log.e(TAG, "header size is too big = " + res.bodySize);
								di.skipBytes(res.bodySize);
								return;
							}
							channel_buf = new byte[res.bodySize];
						} catch (OutOfMemoryError e) {
							Log.e(TAG, "OutofMemory Error========================" + res.bodySize);
							channel_buf = null;
						}
					}
					// With an empty body stream stays null, so a case that reads from it fails
					// with NullPointerException, which is caught and printed below.
					if (res.bodySize > 0) {
						Log.e(TAG, "stream.readFully6 stream " + di.available());
						di.readFully(channel_buf, 0, res.bodySize);
						bais = new ByteArrayInputStream(channel_buf, 0, res.bodySize);
						stream = new DataInputStream(bais);
						Log.e(TAG, "stream.readFully7 stream " + di.available());
					}
				}

				switch (res.commandId) {
				case 1: // WESP10_LOGIN
				{
					Log.d(TAG, ">>>>>>>>>>>PCW Live LoginResponse Receive : WESP10_LOGIN : " + res.bodySize
							+ " channelNum " + webeyeParm.channelNum + " connectionNumber "
							+ webeyeParm.connectionNumber + " header connectionNumber " + res.connectionNumber);
					// LoginResponse returns 0 on success, -2 after answering an authentication
					// challenge, and -1, -3 or -4 on failure.
					int ret = LoginResponse(res, stream);
					// Any result other than success or a pending challenge reports the header's
					// error code and tears down the transport; P2P passes its line and connection
					// number to Disconnect.
					if (ret != -2 && ret != 0) {
						chkLogin = false;
						layerService.loginFailHandle(res.errorCode);
						Log.d(TAG, ">>>>>>>>>>>PCW new loginFail 2 channelNum " + webeyeParm.channelNum + " ret " + ret);
						if (connectType == 0) {
							layerDDNS.onDisconnect();
						} else {
							Log.d(TAG, ">>>>>>>>>>>PCW P2P Disconnect CALL Live Parser ");
							layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.connectionNumber, 3);
						}
					} else if (ret == 0) {
						// On success the service is told first, then keep-alive starts here only
						// for P2P, and content info is requested once per parser.
						webeyeParm.webeyeService.loginOK(webeyeParm);
						chkLogin = true;
						if (connectType != 0) {
							layerService.keepAliveTimer();
						}
						if (!bContentInfo) {
							_requestContentInfo();
						}
					}
					Log.d(TAG, ">>>>>>>>>>>PCW WESP10_LOGIN_ret : " + ret + " ch " + webeyeParm.channelNum);
					break;
				}

				case 2: // WESP10_DISCONNECT
					chkLogin = false;
					Log.d(TAG, ">>>>>>>>>>>PCW  Receive : WESP10_DISCONNECT  ch " + webeyeParm.channelNum
							+ " connectionNumber " + webeyeParm.connectionNumber);
					break;

				case 4: // WESP10_CONTENTINFO
					try {
						// Negative channel numbers stop parsing before the body is read.
						if (webeyeParm.channelNum < 0) {
							Log.e(TAG, "Target channel for audio is null");
							break;
						}
						// Each entry is a content type byte, two unused bytes, a one-based channel
						// byte and a name length int followed by the name bytes.
						int count = stream.readInt();
						Log.i(TAG, ">>>>>>>>>>>PCW WESP10_CONTENTINFO reiceve body size:" + res.bodySize
								+ ", count1 = " + count);
						// The shared name table is reallocated with 128 slots only if it already
						// exists, discarding names from a previous reply.
						if (Utility.aryChname != null) {
							Utility.aryChname = null;
							Utility.aryChname = new String[128];
						}
						// An entry cut short by the end of the body throws EOFException, caught
						// below, and bContentInfo then stays false so the next login asks again.
						for (int i = 0; i < count; i++) {
							byte contentType = stream.readByte();
							stream.readByte();
							stream.readByte();
							int chNo = stream.readByte();
							int nameLen = stream.readInt();
							// Only content-type 0 names of 1 to 120 bytes are stored, decoded with
							// the platform charset and trimmed; other entries have their name
							// skipped so the next entry stays aligned.
							if (nameLen > 0 && nameLen <= 120 && contentType == 0) {
								byte[] nameBuf = new byte[nameLen];
								stream.read(nameBuf, 0, nameLen);
								String name = new String(nameBuf);
								// Channel byte 1 fills slot 0; bytes above 127 read as negative
								// and are dropped by this range check.
								if (chNo > 0 && chNo <= Utility.aryChname.length) {
									Utility.aryChname[chNo - 1] = name.trim();
								}
							} else if (nameLen > 0) {
								stream.skipBytes(nameLen);
							}
						}
						bContentInfo = true;
					} catch (OutOfMemoryError | Exception e) {
						e.printStackTrace();
					}
					break;

				case 10: // STREAMINFO
				{
					// Header: channel byte, stream count byte and two pad bytes. A count of zero
					// or less, including a count byte above 127, ends parsing with nothing posted.
					byte channel = stream.readByte();
					byte streamCount = stream.readByte();
					Log.i(TAG, ">>>>>>>>>>>PCW WESP10_____ STREAMINFO reiceve body size:" + res.bodySize
							+ ", stream_count = " + streamCount + " channel " + channel);
					if (streamCount <= 0)
						break;
					stream.readByte();
					stream.readByte();
					if (this.streams != null) {
						this.streams = null;
					}
					this.streams = new StreamInfo[streamCount];
					StreamInfo[] all_streams = new StreamInfo[streamCount];
					boolean isValid = true;
					int invalidcnt = 0;
					int streamcnt = 0;
					// Each stream entry is 20 bytes: number, encoding type, frame-rate int,
					// resolution and one more byte, then a second set of those four fields, then
					// five extra bytes.
					for (int i = 0; i < streamCount; i++) {
						byte streamNo = stream.readByte();
						byte encType = stream.readByte();
						// The frame rate sits in the top byte of the int, matching how requests
						// send frameRate << 24: 0x0F000000 >> 24 gives 15. The shift keeps the
						// sign, so a top byte of 0x80 or more yields a negative rate.
						int intValue = stream.readInt() >> 24;
						byte resolution = stream.readByte();
						byte byteValue = stream.readByte();
						byte encType2 = stream.readByte();
						int intValue2 = stream.readInt() >> 24;
						byte resolution2 = stream.readByte();
						byte byteValue2 = stream.readByte();
						byte extra1 = stream.readByte();
						byte extra2 = stream.readByte();
						byte extra3 = stream.readByte();
						byte extra4 = stream.readByte();
						byte extra5 = stream.readByte();
						String name = "";
						// Looks up the resolution name by numeric code; without a break the last
						// matching entry wins, and an empty list leaves the name empty.
						for (int r = 0; r < resolutionlist.size(); r++) {
							if (resolutionlist.get(r).second.equalsIgnoreCase("" + resolution)) {
								name = resolutionlist.get(r).first;
							}
						}
						StreamInfo stream_info = new StreamInfo(streamNo, encType, intValue, resolution, byteValue,
								encType2, intValue2, resolution2, byteValue2, extra1, extra2, extra3, extra4, extra5,
								name);
						// Streams with a positive frame rate and an encoding type other than 4 or
						// 5 are packed to the front of all_streams; the rest only raise
						// invalidcnt.
						if (stream_info.frame_rate > 0
								&& (stream_info.encoding_type != 4 && stream_info.encoding_type != 5)) {
							all_streams[streamcnt] = stream_info;
							streamcnt++;
						} else {
							invalidcnt++;
						}
						// One encoding type outside 0..55 marks the whole reply invalid, and then
						// no stream table is posted.
						if (encType < 0 || encType > 55) {
							Log.d(TAG, "Invalid stream enc type : " + encType);
							isValid = false;
						}
					}
					// The table is filled only when every entry passed the check above; otherwise
					// streams stays an array of nulls that is still posted when isValid.
					if (invalidcnt <= 0) {
						// With three or more streams only the first three are compared: slot 0
						// ends with the largest resolution code and slot 1 with the smallest. For
						// codes 1, 3, 5 the first pass puts stream 1 into both slots, then 3 and 5
						// replace slot 0 in turn and slot 1 keeps 1. Slot 2 stays null.
						if (streamCount >= 3) {
							byte maxCount = streamCount > 3 ? (byte) 3 : streamCount;
							ch_streamlist.clear();
							// 해상도 비교로 표시할 스트림을 고른다
							for (int i = 0; i < maxCount; i++) {
								if (streamCount - 1 >= i) {
									if (this.streams[0] != null) {
										if (this.streams[0].resolution > all_streams[i].resolution) {
											if (this.streams[1] != null) {
												if (this.streams[1].resolution > all_streams[i].resolution) {
													this.streams[1] = all_streams[i];
													ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
															"" + all_streams[i].stream_name));
												}
											} else {
												this.streams[1] = all_streams[i];
												ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
														"" + all_streams[i].stream_name));
											}
										} else {
											this.streams[0] = all_streams[i];
											ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
													"" + all_streams[i].stream_name));
										}
									} else {
										this.streams[0] = all_streams[i];
										if (this.streams[1] != null) {
											if (this.streams[1].resolution > this.streams[0].resolution) {
												this.streams[1] = this.streams[0];
												ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
														"" + all_streams[i].stream_name));
											}
										} else {
											this.streams[1] = all_streams[0];
											ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
													"" + all_streams[i].stream_name));
										}
									}
								}
							}
						} else {
							// Fewer than three streams are copied in order and appended to
							// ch_streamlist without clearing it first.
							for (int i = 0; i < streamCount; i++) {
								if (streamCount - 1 >= i) {
									this.streams[i] = all_streams[i];
									ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
											"" + all_streams[i].stream_name));
								}
							}
						}
					}
					// arg1 is the monitor number, or the channel number for a channel picker; arg2
					// is the count of usable streams and obj the table.
					if (isValid) {
						if (!this.isChannelPicker) {
							((MonitorInterface) webeyeParm.webeyeService).getHandler()
									.obtainMessage(5, webeyeParm.monNum, streamcnt, this.streams).sendToTarget();
						} else {
							((MonitorInterface) webeyeParm.webeyeService).getHandler()
									.obtainMessage(5, webeyeParm.channelNum, streamcnt, this.streams).sendToTarget();
						}
					}
					break;
				}

				case 12: // WESP10_RESOLUTIONINFO
				{
					Log.d(TAG, ">>>>>>>>>>> PCW Receive : WESP10_RESOLUTIONINFO channelNum : " + webeyeParm.channelNum
							+ " connectionNumber " + webeyeParm.connectionNumber);
					// Both lists are rebuilt from scratch on every reply.
					resolutionlist.clear();
					resolutionlist_ratio.clear();
					// read() returns the count byte unsigned, then three pad bytes follow. Each
					// entry is 28 bytes: a 16-byte zero-padded name, width ratio, height ratio and
					// code as shorts, one byte and five pad bytes.
					int count = stream.read();
					stream.skipBytes(3);
					for (int i = 0; i < count; i++) {
						byte[] nameBuf = new byte[16];
						stream.read(nameBuf, 0, 16);
						int nameLen;
						// The name ends at the first zero byte or after 16 bytes; "ABC" followed
						// by zeros gives nameLen 3.
						for (nameLen = 0; nameLen < 16 && nameBuf[nameLen] != 0; nameLen++) {
						}
						String name = new String(nameBuf).substring(0, nameLen);
						short ratioWidth = stream.readShort();
						short ratioHeight = stream.readShort();
						short code = stream.readShort();
						stream.readByte();
						// The code is kept as a decimal string, which is how stream-info and media
						// handling compare it with a resolution byte.
						resolutionlist.add(new Pair<>(name, "" + code));
						resolutionlist_ratio.add(new Pair<>("" + ratioWidth, "" + ratioHeight));
						stream.skipBytes(5);
					}
					break;
				}

				case 6: // TRANSMIT
				{
					// Any TRANSMIT packet ends the wait that lets a current-time reply report
					// pending views.
					this.onWaitingWESPCurrentPending = false;
					// Header versions 161 and 1 are not decoded; a media payload beyond the 67
					// header bytes is skipped so the next read starts after this body.
					if (res.version == 161 || res.version == 1) {
						if (res.transmitType == 2 && res.bodySize > maxHeaderSize) {
							di.skipBytes(res.bodySize - maxHeaderSize);
						}
						break;
					}
					// transmitType 1 is the reply to a service request, and a 24-byte body
					// triggers a decoder rebuild on the main looper. The body was already copied
					// into stream, so skipping it only moves within that copy.
					if (res.transmitType == 1) {
						if (res.bodySize == 24) {
							Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_RES stream bodySize  : " + res.bodySize);
							if (!bNewWespProtocol) {
								initImageDecodeHandle.obtainMessage().sendToTarget();
							} else {
								initImageDecodeHandle_M.obtainMessage().sendToTarget();
							}
							stream.skipBytes(res.bodySize);
						} else {
							Log.e(TAG, ">>>>>>>>>>>PCW Error : TRANSMIT_RES body size : " + res.bodySize
									+ " Error code : " + res.errorCode + " connectionNumber " + res.connectionNumber);
						}
						break;
					}
					if (res.transmitType != 2)
						break;

					// bStreamStart is cleared only by stopService, so the first media frame after
					// each start sets it again.
					if (this.bStreamStart == false) {
						this.bStreamStart = true;
					}
					// Bytes 5 to 8 are combined big-endian with each byte added as a signed value.
					// Two specific values make the service show a null image, with the boolean
					// flag true only for 69633. The payload is then skipped, and the frame is
					// acknowledged when requestMode is 1.
					int tmpCh = 0;
					for (int i = 5; i <= 8; i++) {
						tmpCh = (tmpCh << 8) + channel_buf[i];
					}
					if (tmpCh == 69633 || tmpCh == 69637) {
						((MonitorInterface) webeyeParm.webeyeService).displayImage(null, tmpCh != 69637,
								webeyeParm.channelNum, true, null, 0L, 0L, false, 0, 0);
						if (res.bodySize > maxHeaderSize) {
							try {
								di.skipBytes(res.bodySize - maxHeaderSize);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (webeyeParm.requestMode == 1) {
							_sendAck();
						}
						break;
					}

					// Byte 1 selects the stream; only 0..7 can index msgSize, and anything else
					// skips the payload.
					byte streamNum = channel_buf[1];
					if (streamNum < 0 || streamNum >= msgSize.length) {
						Log.e(TAG, "Invalid stream number : " + streamNum);
						if (res.bodySize > maxHeaderSize) {
							di.skipBytes(res.bodySize - maxHeaderSize);
						}
						break;
					}
					int isSupportedAddress = 0;
					// The flag byte sits at msgSize[stream] + 18, e.g. offset 45 for stream 0; bit
					// 0x20 is read into isSupportedAddress and bit 0x40 into isSupportedPTZ.
					isSupportedAddress = (channel_buf[msgSize[streamNum] + 4 + 14] & 0x20) == 32 ? 1 : 0;
					int isSupportedPTZ = 0;
					isSupportedPTZ = (channel_buf[msgSize[streamNum] + 4 + 14] & 0x40) == 64 ? 1 : 0;

					// PTZ counts as available only if the login reply allowed it, this frame has
					// bit 0x40 set and bit 0x20 clear; onPTZEnable fires only when that state
					// flips.
					if (this.isPTZSupported == 1 && isSupportedPTZ == 1 && isSupportedAddress == 0) {
						if (this.bSupportPTZ == false) {
							this.bSupportPTZ = true;
							((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum,
									this.bSupportPTZ);
						}
					} else {
						if (this.bSupportPTZ) {
							this.bSupportPTZ = false;
							((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum,
									this.bSupportPTZ);
						}
					}

					// A body shorter than 67 bytes was read whole into channel_buf, so nothing
					// remains in di to skip.
					if (maxHeaderSize > res.bodySize) {
						break;
					}

					// Without a decoder the payload is discarded; a decoder that is not running
					// also drops it and the frame counts as resolution 0.
					if (this.image_decoder == null) {
						Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 image_decoder is null");
						di.skipBytes(res.bodySize - maxHeaderSize);
					} else {
						// frameVersion records on the decoder the stream number of the latest
						// frame.
						this.image_decoder.frameVersion = streamNum;
						if (!this.image_decoder.isRunning()) {
							Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 image_decoder is not run  : " + res.bodySize);
						}
						byte resolution;
						if (!this.image_decoder.isRunning()) {
							di.skipBytes(res.bodySize - maxHeaderSize);
							resolution = 0;
						} else {
							// An I-frame has bit 0x40 clear in the byte at 4 + msgSize[stream] +
							// 16, i.e. offset 47 for stream 0; encoding type and resolution come
							// from fixed offsets 27 and 43.
							boolean bIFrame = (channel_buf[4 + msgSize[streamNum] + 16] & 0x40) == 0;
							byte enc_type = channel_buf[27];
							resolution = channel_buf[43];
							if (enc_type == this.image_decoder.enc_type) {
								// Seconds come big-endian from bytes 30 to 33 and milliseconds
								// from 34 and 35: bytes 00 00 01 00 and 01 F4 give 256 s and 500
								// ms, passed on as 256500. The RTP stamp below instead takes byte
								// 37 as its low byte.
								long timeSec = (long) (channel_buf[30] & 0xFF) << 24
										| (long) (channel_buf[31] & 0xFF) << 16
										| (long) (channel_buf[32] & 0xFF) << 8
										| channel_buf[33] & 0xFFL;
								int timeMsec = (channel_buf[34] & 0xFF) << 8 | channel_buf[35] & 0xFF;
								boolean bMarker = channel_buf[36] == 1;
								int rtpTimeStamp = (channel_buf[38] & 0xFF) << 8 | channel_buf[37] & 0xFF;
								// cmbm is bit 0x04 of byte 44; it, the marker, the RTP stamp and
								// byte 4 are passed to addPacket unchanged.
								boolean cmbm = (channel_buf[44] & 0x04) != 0;

								// A channel picker without a surface feeds only I-frames and skips
								// the rest; encoding type 3 without a surface goes to the JPEG
								// branch; everything else is fed in full.
								if (this.isChannelPicker && this.mSurface == null && webeyeParm.getEncType() != 3) {
									if (bIFrame) {
										this.image_decoder.addPacket(di, res.bodySize - maxHeaderSize, bIFrame,
												timeSec * 1000L + timeMsec, channel_buf[4], cmbm, rtpTimeStamp,
												bMarker);
									} else {
										di.skipBytes(res.bodySize - maxHeaderSize);
									}
								} else if (this.mSurface == null && webeyeParm.getEncType() == 3) {
									// bJpegDecode starts true; this block sets both flags only
									// when both are false.
									if (!this.bJpegDecode && !this.bFirstJpegDecode) {
										this.bJpegDecode = true;
										this.bFirstJpegDecode = true;
									}
									if (this.bJpegDecode) {
										this.image_decoder.addPacket(di, res.bodySize - maxHeaderSize, bIFrame,
												timeSec * 1000L + timeMsec, channel_buf[4], cmbm, rtpTimeStamp,
												bMarker);
									} else {
										di.skipBytes(res.bodySize - maxHeaderSize);
									}
								} else {
									long time = timeSec * 1000L + timeMsec;
									Log.d(TAG, "add_packet i(" + bIFrame + ") time(" + time + ") length("
											+ (res.bodySize - maxHeaderSize) + ") enc:" + webeyeParm.getEncType());
									this.image_decoder.addPacket(di, res.bodySize - maxHeaderSize, bIFrame, time,
											channel_buf[4], cmbm, rtpTimeStamp, bMarker);
								}
							} else {
								// When the frame's encoding differs from the decoder's, the parm
								// is updated and a rebuild requested only if it also differs from
								// the parm's type; either way this payload is dropped.
								if (enc_type != webeyeParm.getEncType()) {
									Log.d(TAG, "[fps] getEncType() is changed = " + enc_type + " -> "
											+ webeyeParm.getEncType());
									webeyeParm.setEncType(enc_type);
									webeyeParm.setResolution(resolution);
									// With a resolution map the name is looked up by code,
									// stopping at the first match.
									if (isResolutionMap == 1) {
										for (int i = 0; i < resolutionlist.size(); i++) {
											if (resolutionlist.get(i).second.equalsIgnoreCase("" + resolution)) {
												webeyeParm.setResolutionName(resolutionlist.get(i).first);
												break;
											}
										}
									}
									if (!bNewWespProtocol) {
										initImageDecodeHandle.obtainMessage().sendToTarget();
									} else {
										initImageDecodeHandle_M.obtainMessage().sendToTarget();
									}
									di.skipBytes(res.bodySize - maxHeaderSize);
								} else {
									di.skipBytes(res.bodySize - maxHeaderSize);
								}
							}
						}
						webeyeParm.getResolution();
						// Resolution code 11 sets the screen size to 1920 by 1080; other codes
						// leave it unchanged.
						if (resolution == 11) {
							webeyeParm.setScreenSize(1920, 1080);
						}
					}
					// In requestMode 1 every media frame is answered with an ack written directly
					// from this method, not through the handler thread.
					if (webeyeParm.requestMode == 1) {
						_sendAck();
					}
					break;
				}

				case 7: // WESP10_SERVICE_STOP
					Log.d(TAG, ">>>>>>>>>>> PCW Receive : WESP10_SERVICE_STOP channelNum : " + webeyeParm.channelNum
							+ " connectionNumber " + webeyeParm.connectionNumber);
					((MonitorInterface) webeyeParm.webeyeService).onServiceStop(webeyeParm);
					break;

				case 8: // CURRENT_TIME
					Log.d(TAG, ">>>>>>>>>>>PCW Receive : CURRENT_TIME : " + res.bodySize);
					// The time fields (int, short, byte, short: 9 bytes) are read and discarded.
					if (res.bodySize > 0) {
						stream.readInt();
						stream.readShort();
						stream.readByte();
						stream.readShort();
					}
					if (onWaitingWESPCurrentPending) {
						((CustomViewActionInterface) webeyeParm.webeyeService).viewPendingCount(true);
						onWaitingWESPCurrentPending = false;
					} else {
						((CustomViewActionInterface) webeyeParm.webeyeService).viewPendingCount(false);
					}
					break;

				case 264: // 복수채널 미디어
				{
					// Multi-channel variant of TRANSMIT; the same version and transmit-type rules
					// apply, but the target decoder and parm are chosen per packet.
					this.onWaitingWESPCurrentPending = false;
					if (res.version == 161 || res.version == 1) {
						if (res.transmitType == 2 && res.bodySize > maxHeaderSize) {
							di.skipBytes(res.bodySize - maxHeaderSize);
						}
						break;
					}
					// A start reply of 6 bytes or more triggers the decoder rebuild before its
					// per-channel results are parsed; those results are only logged.
					if (res.transmitType == 1) {
						if (res.bodySize < 6) {
							stream.skipBytes(res.bodySize);
							break;
						}
						if (!bNewWespProtocol) {
							initImageDecodeHandle.obtainMessage().sendToTarget();
						} else {
							initImageDecodeHandle_M.obtainMessage().sendToTarget();
						}

						// Each result after the 4-byte count takes 6 bytes from offset 4: channel,
						// stream number and a 4-byte error code combined with signed bytes like
						// tmpCh.
						int cntCh = (channel_buf[0] & 0xFF) << 24 |
								(channel_buf[1] & 0xFF) << 16 |
								(channel_buf[2] & 0xFF) << 8 |
								channel_buf[3] & 0xFF; // 한번에 오는 채널 수
						// The bound keeps reads inside the body: with a 16-byte body i = 0 needs
						// 10 and i = 1 needs 16, but i = 2 would need 22, so two results are read.
						for (int i = 0; i < cntCh && i * 6 + 10 <= res.bodySize; i++) {
							int pos = i * 6;
							byte ch = channel_buf[pos + 4];
							byte streamNo = channel_buf[pos + 5];
							int errCode = 0;
							for (int j = pos + 6; j <= pos + 9; j++) {
								errCode = (errCode << 8) + channel_buf[j];
							}

							Log.d(TAG, ">>>>>>>>>>> WESP10_SERVICE_START_M : Res , body size : " + res.bodySize
									+ " channel : " + ch + " streamno " + streamNo + " error " + errCode
									+ " chCount " + cntCh);
						}
						break;
					}
					if (res.transmitType != 2)
						break;

					if (this.bStreamStart == false) {
						this.bStreamStart = true;
					}
					int tmpCh = 0;
					for (int i = 5; i <= 8; i++) {
						tmpCh = (tmpCh << 8) + channel_buf[i];
					}
					// Byte 4 is a one-based channel number, turned into an index into eachParm_M
					// and image_decoder_M.
					int ch = channel_buf[4] - 1;
					// An out-of-range channel skips the payload before even the special values
					// below are examined.
					if (this.eachParm_M == null || ch < 0 || ch >= this.eachParm_M.length) {
						Log.e(TAG, "Invalid channel index : " + ch);
						if (res.bodySize > maxHeaderSize) {
							di.skipBytes(res.bodySize - maxHeaderSize);
						}
						break;
					}
					// Same special-value handling as TRANSMIT, reported through this channel's
					// service and acknowledged according to its requestMode.
					if (tmpCh == 69633 || tmpCh == 69637) {
						((MonitorInterface) this.eachParm_M[ch].webeyeService).displayImage(null, tmpCh != 69637,
								this.eachParm_M[ch].channelNum, true, null, 0L, 0L, false, 0, 0);
						if (res.bodySize > maxHeaderSize) {
							try {
								di.skipBytes(res.bodySize - maxHeaderSize);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (this.eachParm_M[ch].requestMode == 1) {
							_sendAck();
						}
						break;
					}

					byte streamNum = channel_buf[1];
					if (streamNum < 0 || streamNum >= msgSize.length) {
						Log.e(TAG, "Invalid stream number : " + streamNum);
						if (res.bodySize > maxHeaderSize) {
							di.skipBytes(res.bodySize - maxHeaderSize);
						}
						break;
					}
					int isSupportedAddress = 0;
					isSupportedAddress = (channel_buf[msgSize[streamNum] + 4 + 14] & 0x20) == 32 ? 1 : 0;
					int isSupportedPTZ = 0;
					isSupportedPTZ = (channel_buf[msgSize[streamNum] + 4 + 14] & 0x40) == 64 ? 1 : 0;

					if (this.isPTZSupported == 1 && isSupportedPTZ == 1 && isSupportedAddress == 0) {
						if (this.bSupportPTZ == false) {
							this.bSupportPTZ = true;
							((MonitorInterface) this.eachParm_M[ch].webeyeService)
									.onPTZEnable(this.eachParm_M[ch].monNum, this.bSupportPTZ);
						}
					} else {
						if (this.bSupportPTZ) {
							this.bSupportPTZ = false;
							((MonitorInterface) this.eachParm_M[ch].webeyeService)
									.onPTZEnable(this.eachParm_M[ch].monNum, this.bSupportPTZ);
						}
					}

					if (maxHeaderSize > res.bodySize) {
						break;
					}

					// image_decoder_M is indexed by channel index like eachParm_M, while
					// currChannelList_M holds those indexes in list order.
					if (ch >= this.image_decoder_M.length || this.image_decoder_M[ch] == null) {
						Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 MM image_decoder is null");
						di.skipBytes(res.bodySize - maxHeaderSize);
					} else {
						this.image_decoder_M[ch].frameVersion = streamNum;
						if (!this.image_decoder_M[ch].isRunning()) {
							Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 MM image_decoder is not run  : " + res.bodySize);
							// When the channel's decoder is not running, its position in
							// currChannelList_M is found and a rebuild of that decoder alone is
							// requested; this frame is still dropped.
							for (int p = 0; p < currChannelList_M.length; p++) {
								if (currChannelList_M[p] == ch) {
									tmp_channel_index = p;
									initImageDecodeHandle_M.obtainMessage().sendToTarget();
									break;
								}
							}
						}
						byte resolution;
						if (!this.image_decoder_M[ch].isRunning()) {
							di.skipBytes(res.bodySize - maxHeaderSize);
							resolution = 0;
						} else {
							boolean bIFrame = (channel_buf[4 + msgSize[streamNum] + 16] & 0x40) == 0;
							byte enc_type = channel_buf[27];
							resolution = channel_buf[43];
							// Here the frame's encoding is compared with the channel decoder's own
							// type, and the change branch below compares with the decoder rather
							// than the parm.
							if (enc_type == this.image_decoder_M[ch].enc_type) {
								long timeSec = (long) (channel_buf[30] & 0xFF) << 24
										| (long) (channel_buf[31] & 0xFF) << 16
										| (long) (channel_buf[32] & 0xFF) << 8
										| channel_buf[33] & 0xFFL;
								int timeMsec = (channel_buf[34] & 0xFF) << 8 | channel_buf[35] & 0xFF;
								boolean bMarker = channel_buf[36] == 1;
								int rtpTimeStamp = (channel_buf[38] & 0xFF) << 8 | channel_buf[37] & 0xFF;
								boolean cmbm = (channel_buf[44] & 0x04) != 0;

								// mSurface_M must exist here; initImageDecodeHandle_M or
								// setSurface creates it. A null slot 0 means surfaceless decoding,
								// as in the single-channel case.
								if (this.isChannelPicker && this.mSurface_M[0] == null
										&& this.eachParm_M[ch].getEncType() != 3) {
									if (bIFrame) {
										Log.e(TAG, "stream.readFully4 length " + (res.bodySize - maxHeaderSize)
												+ " stream " + di.available());
										this.image_decoder_M[ch].addPacket(di, res.bodySize - maxHeaderSize,
												bIFrame, timeSec * 1000L + timeMsec, channel_buf[4], cmbm,
												rtpTimeStamp, bMarker);
									} else {
										di.skipBytes(res.bodySize - maxHeaderSize);
									}
								} else if (this.mSurface_M[0] == null && this.eachParm_M[ch].getEncType() == 3) {
									if (!this.bJpegDecode && !this.bFirstJpegDecode) {
										this.bJpegDecode = true;
										this.bFirstJpegDecode = true;
									}
									if (this.bJpegDecode) {
										this.image_decoder_M[ch].addPacket(di, res.bodySize - maxHeaderSize,
												bIFrame, timeSec * 1000L + timeMsec, channel_buf[4], cmbm,
												rtpTimeStamp, bMarker);
									} else {
										di.skipBytes(res.bodySize - maxHeaderSize);
									}
								} else {
									long time = timeSec * 1000L + timeMsec;
									Log.d(TAG, "add_packet i(" + bIFrame + ") time(" + time + ") length("
											+ (res.bodySize - maxHeaderSize) + ") enc:"
											+ this.eachParm_M[ch].getEncType());
									this.image_decoder_M[ch].addPacket(di, res.bodySize - maxHeaderSize, bIFrame,
											time, channel_buf[4], cmbm, rtpTimeStamp, bMarker);
								}
							} else {
								if (enc_type != this.image_decoder_M[ch].enc_type) {
									Log.d(TAG, "[fps] getEncType() is changed = " + enc_type + " -> "
											+ this.eachParm_M[ch].getEncType());
									this.eachParm_M[ch].setEncType(enc_type);
									this.eachParm_M[ch].setResolution(resolution);
									if (isResolutionMap == 1) {
										for (int i = 0; i < resolutionlist.size(); i++) {
											if (resolutionlist.get(i).second.equalsIgnoreCase("" + resolution)) {
												this.eachParm_M[ch].setResolutionName(resolutionlist.get(i).first);
												break;
											}
										}
									}
									if (!bNewWespProtocol) {
										initImageDecodeHandle.obtainMessage().sendToTarget();
									} else {
										initImageDecodeHandle_M.obtainMessage().sendToTarget();
									}
									di.skipBytes(res.bodySize - maxHeaderSize);
								} else {
									di.skipBytes(res.bodySize - maxHeaderSize);
								}
							}
						}
						this.eachParm_M[ch].getResolution();
						if (resolution == 11) {
							this.eachParm_M[ch].setScreenSize(1920, 1080);
						}
					}
					if (this.eachParm_M[ch].requestMode == 1) {
						_sendAck();
					}
					break;
				}

				case 265: // WESP10_STREAMINFO_M
				{
					// Each channel block is a channel byte and a stream count byte followed by
					// 8-byte entries (number, encoding, frame-rate int, resolution, one byte),
					// without the pad bytes of the single-channel reply.
					int chCount = stream.readInt();
					if (chCount <= 0)
						break;
					Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive " + chCount + " " + res.bodySize);
					boolean isValid = true;
					for (int c = 0; c < chCount; c++) {
						// Channels with no streams are skipped without a message to the service.
						byte channel = stream.readByte();
						byte streamCount = stream.readByte();
						Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive2 ch " + channel + " streamCount "
								+ streamCount);
						if (streamCount <= 0)
							continue;
						if (this.streams != null) {
							this.streams = null;
						}
						// A new array per channel means each posted message keeps its own table
						// even though this.streams is overwritten.
						this.streams = new StreamInfo[streamCount];
						StreamInfo[] all_streams = new StreamInfo[streamCount];
						Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive3 ch " + channel + " streamCount "
								+ streamCount);
						int invalidcnt = 0;
						int streamcnt = 0;
						for (int i = 0; i < streamCount; i++) {
							byte streamNo = stream.readByte();
							byte encType = stream.readByte();
							int intValue = stream.readInt() >> 24;
							byte resolution = stream.readByte();
							byte byteValue = stream.readByte();
							String name = "";
							for (int r = 0; r < resolutionlist.size(); r++) {
								if (resolutionlist.get(r).second.equalsIgnoreCase("" + resolution)) {
									name = resolutionlist.get(r).first;
								}
							}
							// The short entry has no second field set, so the first set is passed
							// twice and the extras are zero.
							StreamInfo stream_info = new StreamInfo(streamNo, encType, intValue, resolution,
									byteValue, encType, intValue, resolution, byteValue, (byte) 0, (byte) 0,
									(byte) 0, (byte) 0, (byte) 0, name);
							if (stream_info.frame_rate > 0
									&& (stream_info.encoding_type != 4 && stream_info.encoding_type != 5)) {
								all_streams[streamcnt] = stream_info;
								streamcnt++;
							} else {
								invalidcnt++;
							}
							if (encType < 0 || encType > 55) {
								Log.d(TAG, "Invalid stream enc type : " + encType);
								isValid = false;
							}
						}
						// Same slot selection as the single-channel reply: slot 0 gets the largest
						// and slot 1 the smallest of the first three resolution codes.
						if (invalidcnt <= 0) {
							if (streamCount >= 3) {
								byte maxCount = streamCount > 3 ? (byte) 3 : streamCount;
								ch_streamlist.clear();
								// 해상도 비교로 표시할 스트림을 고른다
								for (int i = 0; i < maxCount; i++) {
									if (streamCount - 1 >= i) {
										if (this.streams[0] != null) {
											if (this.streams[0].resolution > all_streams[i].resolution) {
												if (this.streams[1] != null) {
													if (this.streams[1].resolution > all_streams[i].resolution) {
														this.streams[1] = all_streams[i];
														ch_streamlist.add(new Pair<>(
																"" + all_streams[i].resolution,
																"" + all_streams[i].stream_name));
													}
												} else {
													this.streams[1] = all_streams[i];
													ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
															"" + all_streams[i].stream_name));
												}
											} else {
												this.streams[0] = all_streams[i];
												ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
														"" + all_streams[i].stream_name));
											}
										} else {
											this.streams[0] = all_streams[i];
											if (this.streams[1] != null) {
												if (this.streams[1].resolution > this.streams[0].resolution) {
													this.streams[1] = this.streams[0];
													ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
															"" + all_streams[i].stream_name));
												}
											} else {
												this.streams[1] = all_streams[0];
												ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
														"" + all_streams[i].stream_name));
											}
										}
									}
								}
							} else {
								for (int i = 0; i < streamCount; i++) {
									if (streamCount - 1 >= i) {
										this.streams[i] = all_streams[i];
										ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
												"" + all_streams[i].stream_name));
									}
								}
							}
						}
						Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive UI isValids " + isValid);
						// isValid is never reset inside the loop, so once one channel has a bad
						// encoding type no later channel is posted either.
						if (isValid) {
							// 마지막 채널 표시
							if (c + 1 == chCount) {
								// The last channel's message carries 99 in place of the stream
								// count, so it can be told apart from the others by arg2.
								streamcnt = 99;
							}
							((MonitorInterface) webeyeParm.webeyeService).getHandler()
									.obtainMessage(5, channel, streamcnt, this.streams).sendToTarget();
							Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive UI count " + streamcnt);
						}
					}
					break;
				}

				default:
					Log.w(TAG, "Receive default msg, body size:" + res.bodySize);
					break;
				}

			} catch (OutOfMemoryError | NullPointerException | IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (stream != null) {
						// Closing the wrappers only releases the in-memory copy; di itself is left
						// open.
						stream.close();
					}
					if (bais != null) {
						bais.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable thrown) {
			// Exceptions not caught above, such as an out-of-range array index, leave through
			// rethrow$ as unchecked exceptions.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Returns runtime exceptions as they are, throws errors directly and wraps anything else in a
	 * RuntimeException, so callers can write throw rethrow$(t).
	 */
	private static RuntimeException rethrow$(Throwable thrown) {
		if (thrown instanceof RuntimeException)
			return (RuntimeException) thrown;
		if (thrown instanceof Error)
			throw (Error) thrown;
		return new RuntimeException(thrown);
	}


	/**
	 * Drops the two large references; nothing else is released.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (streams != null)
			streams = null;
		if (channel_buf != null)
			channel_buf = null;
	}

	
	public void setDivision(int div) {
		WebEye.NSLog.d(TAG, "set Division : " + div);
		division = div;
	}


	/**
	 * Must be called after currChannelList_M is set, since the new array matches its length. A
	 * channel picker takes one surface per list position, so the argument needs at least that many
	 * entries; otherwise only slot 0 is filled and the rest stay null.
	 */
	public void setSurface(Surface surface[]) {
		mSurface_M = null;
		mSurface_M = new Surface[currChannelList_M.length];
		if (isChannelPicker) {
			for(int chId = 0; chId < currChannelList_M.length; chId++) {
				int channelNumber = currChannelList_M[chId];
				mSurface_M[chId] = surface[chId];
			}
		} else {
			// camera view only one surface.
			mSurface_M[0] = surface[0];			
		}
	}

	/*
	 * 현재 서비스되는 채널이 요청되기 전에 설정을 적용하기 위하여 
	 * 채널번호별로 다시 설정할수 있게 지원됨.
	 * */
	private void initDecodeWithAllChannelID() {
		// Decoders are indexed by the value from the list while surfaces use the list position:
		// with currChannelList_M {2, 5}, decoders 2 and 5 get surfaces 0 and 1, or all get a null
		// surface when slot 0 is null. idx equals chId because chId is always below the length.
		for(int chId = 0; chId < currChannelList_M.length; chId++) {
			int channelNumber = currChannelList_M[chId];
			int idx = chId % currChannelList_M.length;
			// An existing decoder has its queue cleared and is closed under its own lock before
			// being replaced; a missing one is simply created.
			if (image_decoder_M[channelNumber] != null) {
				synchronized(image_decoder_M[channelNumber]) {
					if (image_decoder_M[channelNumber] != null) {
						image_decoder_M[channelNumber].clearQueue();
						image_decoder_M[channelNumber].close();
						image_decoder_M[channelNumber] = null;
						if (mSurface_M[0] == null) {
							image_decoder_M[channelNumber] = new ImageDecoder(
								(MonitorInterface)eachParm_M[channelNumber].webeyeService, 
								eachParm_M[channelNumber].channelNum,
								isChannelPicker, mSurface_M[0]);
						}else {
							image_decoder_M[channelNumber] = new ImageDecoder(
								(MonitorInterface)eachParm_M[channelNumber].webeyeService, 
								eachParm_M[channelNumber].channelNum,
								isChannelPicker, mSurface_M[idx]);
						}
						image_decoder_M[channelNumber].initCodec(eachParm_M[channelNumber]);
						
						image_decoder_M[channelNumber].is_Nal_analysis = 1;

					}
				}
			} else {
				initCodec(channelNumber, idx);
			}
		}
	}
	
	/*
	 * 서비스 중이며 현재 재생되는 채널번호를 준다.
	 * */
	private void initDecodeWithChannelID() {
		// An index outside currChannelList_M is printed and nothing is rebuilt.
		try {
			int channelNumber = currChannelList_M[tmp_channel_index];
			int idx = tmp_channel_index % currChannelList_M.length;
			initCodec(channelNumber, idx);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Creates the decoder for one channel index with the same surface rule, initialises it from
	 * that channel's parm and sets is_Nal_analysis.
	 */
	private void initCodec(int channelNumber, int idx) {
		Log.e(TAG, " image_decoder is null "	+ eachParm_M[channelNumber].channelNum);
		if (mSurface_M[0] == null) {
			image_decoder_M[channelNumber] = new ImageDecoder(
				(MonitorInterface)eachParm_M[channelNumber].webeyeService, 
				eachParm_M[channelNumber].channelNum,
				isChannelPicker, mSurface_M[0]);
		}else {
			image_decoder_M[channelNumber] = new ImageDecoder(
				(MonitorInterface)eachParm_M[channelNumber].webeyeService, 
				eachParm_M[channelNumber].channelNum,
				isChannelPicker, mSurface_M[idx]);
		}
		image_decoder_M[channelNumber].initCodec(eachParm_M[channelNumber]);
		
		image_decoder_M[channelNumber].is_Nal_analysis = 1;
		
	}

	/**
	 * Writes the multi-channel video request body after the header that startService(int[], int)
	 * wrote, then sends both; returns 0, or -1 on a null stream or write failure.
	 */
	private int sendVideoRequestBody(int channelNumber[], int channelCount) {
		Log.d(TAG, "sendVideoRequestBody(" + channelCount + ")");
		try {
			if (outputStream == null)
				return -1;
			// The field is rechecked inside the lock because another thread may clear it.
			synchronized(outputStream) {
				if (outputStream == null)
					return -1;
				//## 해당 클라이언트의 요청 채널 수
				outputStream.writeInt(channelCount);
				
				// Each entry is 36 bytes plus 4 encoder bytes for encoding types 3, 4, 6 and 7,
				// which is why startService(int[], int) announces 4 + 40 per channel for those
				// types: two channels give 84.
				for (int i = 0; i < channelCount; i++) {			 
					 //### 레지스트리 키 
					 outputStream.writeByte(0);
					 
					 if (streamType == 3 || streamType == 4 || streamType == 6 || streamType == 7)
						 outputStream.writeByte(streamType);
					 else 
						 outputStream.writeByte(0);
					 
					//## request mode 'SUB, MAIN'  0 or 1
					outputStream.writeByte((byte) webeyeParm.requestMode);
			
					//###채널설정	 
					outputStream.writeByte((byte)channelNumber[i]);
					
					// This int is the length of the rest of the entry: the fields up to the alarm
					// duration add up to 28 bytes, and the 4 encoder bytes make 32.
					if (streamType == 3 || streamType == 4 || streamType == 6 || streamType == 7)
						outputStream.writeInt(32);
					else
						outputStream.writeInt(28);
					
					outputStream.writeInt(0);
					outputStream.writeShort(0);
		
					// Frame rates travel in the top byte of an int, e.g. 15 is written as
					// 0x0F000000.
					outputStream.writeInt(webeyeParm.frameRate<<24);
					// The resolution code and alarm resolution are truncated to one byte each.
					outputStream.writeByte((byte)webeyeParm.getResolution());
		
					outputStream.writeInt(webeyeParm.alarmFrameRate<<24);
					outputStream.writeByte((byte)webeyeParm.alarmResolution);
					
					 outputStream.writeInt(webeyeParm.alarmMask_upper);
					 outputStream.writeInt(webeyeParm.alarmMask_lower);
					 outputStream.writeInt(webeyeParm.alarmDuration);
					 
					 if (webeyeParm.getEncType() == 3 || webeyeParm.getEncType() == 4 ||  webeyeParm.getEncType() == 6 || webeyeParm.getEncType() == 7) {
						outputStream.writeByte((byte)webeyeParm.encQuality);
						outputStream.writeByte((byte) webeyeParm.getEncType());
						outputStream.writeByte((byte)webeyeParm.encQuality);
						outputStream.writeByte(0);
					 }
				}
				// Header and body leave together: for P2P, setOutputStream sends everything
				// accumulated in baos since the header's reset.
				setOutputStream();
				outputStream.flush();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Sends a bare current-time request (command 8, no body). It runs on the Timer's thread, so it
	 * takes the outputStream lock like the handler-thread senders.
	 */
	public void _currenttime() {
		byte dataSetCmdBoby[] = new byte[16];
		LayerWespEnum.writeHeader(dataSetCmdBoby, 0, 8, 0, 1,
				webeyeParm.channelNum, webeyeParm.connectionNumber);
		try {
			if (outputStream == null)
				return;
			synchronized(outputStream) {
				if (outputStream == null)
					return;
				if (connectType !=0) baos.reset();
				outputStream.write(dataSetCmdBoby, 0, 16);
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
	 * Posts command 10 to the handler thread and blocks until a message has been handled. The lock
	 * is held from before the posting thread starts until wait() releases it, so callbackLive's
	 * notifyAll cannot run first. Calling it on htLive itself would block forever; an interrupt
	 * ends the wait early.
	 */
	public void requestStreamsInfo() {
		try {
			synchronized (syncHandler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = handlerLiveCmd
								.obtainMessage(10);
						handlerLiveCmd.sendMessage(msg);
					} catch (Exception | OutOfMemoryError e) {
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
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 10 with a one-byte body, the channel number.
	 */
	private void _requestStreamsInfo() {
		byte dataSetCmdBoby[] = new byte[16];

		if (streams != null)
			streams = null;
		
		Log.d(TAG, ">>>>>>>>>>>PCW _requestStreamsInfo  getEncType " + webeyeParm.getEncType());
		LayerWespEnum.writeHeader(dataSetCmdBoby, 0,
				10, 1, 1, webeyeParm.channelNum,
				webeyeParm.connectionNumber);
		try {
			if (outputStream == null)
				return;
			synchronized(outputStream) {
				if (outputStream == null)
					return;
				if (connectType !=0) baos.reset();
				outputStream.write(dataSetCmdBoby, 0, 16);
				// write(int) sends only the low byte of the channel number.
				outputStream.write((byte) webeyeParm.channelNum);
				setOutputStream();
				outputStream.flush();
				Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO send " + webeyeParm.channelNum + " request stream info");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same blocking pattern as requestStreamsInfo, for command 12.
	 */
	public void requestResolutionMap() {
		try {
			synchronized (syncHandler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = handlerLiveCmd
								.obtainMessage(12);
						handlerLiveCmd.sendMessage(msg);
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
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Command 12 with a 4-byte body whose first byte is the channel number only when the login
	 * reply enabled the resolution map; otherwise all four bytes are zero.
	 */
	private void _requestResolutionMap() {
		Log.d(TAG, ">>>>>>>>>>>PCW requestResolutionMap  getEncType " + webeyeParm.getEncType());
		byte dataSetCmdBoody[] = new byte[16];
		byte request_sub_boby[] = new byte[4];

		if (streams != null)
			streams = null;

		LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
				12, 4, 1,
				webeyeParm.channelNum, webeyeParm.connectionNumber);

		try {
			if (outputStream == null)
				return;
			synchronized(outputStream) {
				if (outputStream == null)
					return;
				if (connectType !=0) baos.reset();
				outputStream.write(dataSetCmdBoody, 0, 16);
				if (isResolutionMap == 1)
					request_sub_boby[0] = (byte) webeyeParm.channelNum;
				outputStream.write(request_sub_boby);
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
	 * Same blocking pattern as requestStreamsInfo, for command 4.
	 */
	public void requestContentInfo() {
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = handlerLiveCmd
							.obtainMessage(4);
					handlerLiveCmd.sendMessage(msg);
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
	 * Command 4 with the single body byte 0xff.
	 */
	private void _requestContentInfo() {
		Log.d(TAG, ">>>>>>>>>>>PCW _requestContentInfo  getEncType " + webeyeParm.getEncType());
		byte dataSetCmdBoby[] = new byte[16];
		
		if (streams != null)
			streams = null;

		LayerWespEnum.writeHeader(dataSetCmdBoby, 0,
				4, 1, 1, webeyeParm.channelNum,
				webeyeParm.connectionNumber);

		try {
			if (outputStream == null)
				return;
			synchronized(outputStream) {
				if (outputStream == null)
					return;
				if (connectType !=0) baos.reset();
				outputStream.write(dataSetCmdBoby, 0, 16);
				outputStream.write((byte) 0xff);
				setOutputStream();
				outputStream.flush();
			}
			Log.d(TAG, ">>>>>>>>>>>PCW _requestContentInfo 2 getEncType " + webeyeParm.getEncType());
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks until the handler thread has switched to the new parameters and always returns 0;
	 * 20480 is CHANGE_SERVICE (0x5000).
	 */
	public int changeService(JWebEyeParm parm) {
		Log.d(TAG, ">>>>>>>>>>>PCW changeService  getEncType " + webeyeParm.getEncType());
		this.parmValue = parm;

		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(
						20480, parmValue);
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

	/**
	 * A missing decoder is created and a running one is closed and dropped, while an existing
	 * decoder that is not running is kept. The new parm then replaces webeyeParm before the
	 * sub-mode service request is sent on this same thread.
	 */
	private void _changeService(JWebEyeParm parm) {
		Log.d(TAG, ">>>>>>>>>>>PCW _changeService  getEncType " + webeyeParm.getEncType());
		if (image_decoder == null)
			image_decoder = new ImageDecoder(
					(MonitorInterface) webeyeParm.webeyeService,
					webeyeParm.channelNum, isChannelPicker, mSurface);
		else {
			synchronized(image_decoder) {
				if (image_decoder != null && image_decoder.isRunning()) {
					image_decoder.close();
					image_decoder = null;
				}
			}
		}
		webeyeParm = parm;
		startService(false);
	}

	/**
	 * Returns -1 when the selected transport layer is missing, otherwise 0 after the handler
	 * thread has handled START_SERVICE_CHANNEL (20482). System.arraycopy throws
	 * IndexOutOfBoundsException when channelCount exceeds 128 or the input length, and only
	 * NullPointerException is caught here.
	 */
	public int startServiceChannel(JWebEyeParm parm, int channelNumber[],
			int channelCount) {
		
		try {
			if (connectType == 0 && layerDDNS == null)
				return -1;
			if (connectType != 0 && layerP2P == null)
				return -1;
			this.webeyeParm = parm;
			
			if (serviceParm != null)
				serviceParm = null;
			serviceParm = new ServiceChannelParm();
			serviceParm.channelNumbers = new int[128];
			System.arraycopy(channelNumber,0, serviceParm.channelNumbers, 0, channelCount);
			serviceParm.nChannelCount = channelCount;
			
			synchronized (syncHandler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = handlerLiveCmd
								.obtainMessage(20482, serviceParm);
						handlerLiveCmd.sendMessage(msg);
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
			
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void _startServiceChannel(int channelNumber[], int channelCount) {
		startService(channelNumber, channelCount);
	}
		
	/**
	 * Requests several channels at once: writes the TRANSMIT header, resets PTZ state, then sends
	 * the body. Returns -1 on a missing parm, a null stream or a write failure.
	 */
	private int startService(int channelNumber[], int channelCount) {
			
		if (webeyeParm == null)
			return -1;
		if (image_decoder == null) {
			image_decoder = new ImageDecoder(
					(MonitorInterface) webeyeParm.webeyeService,
					webeyeParm.channelNum, isChannelPicker, mSurface);
			image_decoder.bForceSWCodec = false;
		}
		
		byte dataSetCmdBoody[] = new byte[16];

		// streamType follows the parm's encoding type from here on and also shapes the body
		// written next.
		streamType = webeyeParm.getEncType();
		
		// Encoding types 3, 4, 6 and 7 announce 4 + 40 bytes per channel. Type 3 keeps requestMode
		// unless bit 3 (value 8) of addFunction is set; the others force it to 0. Any other type
		// announces 30 bytes.
		if (streamType == 4) {
			LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
					6, 4 + channelCount * 40, 1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
			webeyeParm.requestMode = 0;
		}else if (streamType == 3) {
			LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
					6, 4 + channelCount * 40, 1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
			if ((addFunction&8) == 8) {
				webeyeParm.requestMode = 0;
			}
		}else if (streamType == 6 || streamType == 7) {
			LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
					6, 4 + channelCount * 40, 1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
			webeyeParm.requestMode = 0;
		}else {
			LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
					6, 30, 1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
			}
		try {
			if (outputStream == null)
				return -1;
			synchronized(outputStream) {
				if (outputStream == null)
					return -1;
				if (connectType !=0) baos.reset();
				// The header is only buffered here; setOutputStream runs after the body, so both
				// are sent together.
				outputStream.write(dataSetCmdBoody, 0, 16);
			}
		} catch (IOException e) {
			return -1;
		}
	
		// PTZ availability is reset and reported as off until a media frame shows it again.
		bSupportPTZ = false;
	
		((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(
				webeyeParm.monNum, bSupportPTZ);
		
		return sendVideoRequestBody(channelNumber, channelCount);
	}
	
	/**
	 *  start live mode (main/sub)
	 * @param parm
	 * @param mode - Main(1)/Sub(0)
	 * @return 0
	 */
	public int startService(JWebEyeParm parm, boolean mode) {
		// mode is kept in bMode so the posting thread's runnable can read it; 20481 is
		// START_SERVICE (0x5001), with arg1 1 for main and 0 for sub.
		webeyeParm = parm;
		bMode = mode;
		Log.d(TAG, ">>>>>>>>>>>PCW startService  getEncType " + webeyeParm.getEncType());
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(
						20481, bMode?1:0, 0);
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
	
	/**
	 * Same as the two-argument form with sub mode.
	 */
	public int startService(JWebEyeParm parm) {
		webeyeParm = parm;
		Log.d(TAG, ">>>>>>>>>>>PCW startService  getEncType " + webeyeParm.getEncType());
		synchronized (syncHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = handlerLiveCmd.obtainMessage(
							20481, 0, 0);
					handlerLiveCmd.sendMessage(msg);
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

	private void _startService(boolean mode) {		
		startService(mode);
	}
	
	/**
	 * Single-channel service request on the handler thread. Returns -1 for a missing transport or
	 * stream, or after posting message 22 to the service on a header write failure; -3 on
	 * NullPointerException or OutOfMemoryError; otherwise the body result.
	 */
	private int startService(boolean mode) {
		try {
			if (connectType == 0 && layerDDNS == null)
				return -1;
			if (connectType != 0 && layerP2P == null)
				return -1;
			if (image_decoder == null)
				image_decoder = new ImageDecoder(
						(MonitorInterface) webeyeParm.webeyeService, webeyeParm.channelNum, isChannelPicker, mSurface);
			byte dataSetCmdBoody[] = new byte[16];
			streamType = webeyeParm.getEncType();
			Log.d(TAG, ">>>>>>>>>>>PCW startService header  getEncType " + webeyeParm.getEncType());
			// Types 6 and 7 announce 44 bytes, exactly the body written for them (40 plus 4
			// encoder bytes), and take requestMode from mode; any other type announces 30 bytes
			// and leaves requestMode unchanged.
			if (streamType == 6 || streamType == 7) {
				LayerWespEnum.writeHeader(dataSetCmdBoody, 0, 6,
						44, 1, webeyeParm.channelNum,
						webeyeParm.connectionNumber);
				if (mode)
					webeyeParm.requestMode = 1;
				else
					webeyeParm.requestMode = 0;
			} else
				LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
						6, 30, 1,
						webeyeParm.channelNum, webeyeParm.connectionNumber);
			try {
				if (outputStream == null)
					return -1;
				synchronized(outputStream) {
					if (outputStream == null)
						return -1;
					if (connectType !=0) baos.reset();
					outputStream.write(dataSetCmdBoody, 0, 16);
				}
			} catch (IOException e) {
				// Message 22 carries the monitor and channel numbers to the service's handler as
				// arg1 and arg2.
				e.printStackTrace();
				((MonitorInterface)webeyeParm.webeyeService).getHandler().obtainMessage(
						22, webeyeParm.monNum, webeyeParm.channelNum).sendToTarget();
				return -1;
			}
			bSupportPTZ = false;
			((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(webeyeParm.monNum, bSupportPTZ);
			return sendVideoRequestBody();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return -3;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// DEFINATION

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC VARIABLE

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE VARIABLE
	////////////////////////////////////////////////////////////////////////////////////////////////////









	////////////////////////////////////////////////////////////////////////////////////////////////////
	// CLASS - ServiceChannelParm

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// FOR WESP10
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private int sendVideoRequestBody() {
		// Writes the one-channel request body and sends header and body together; the layout
		// matches each entry of the multi-channel body, preceded by a count of 1.
		try {
			if (outputStream != null) {
				Log.d(TAG, ">>>>>>>>>>>PCW sendVideoRequestBody  getEncType "
						+ webeyeParm.getEncType());
				synchronized (outputStream) {
					if (outputStream == null) {
						return -1;
					}
					outputStream.writeInt(1);
					// ============ added for multi-vision ============
					outputStream.writeByte(0); // For VendorID
					if (streamType == 3
							|| streamType == 4
							|| streamType == 6
							|| streamType == 7 ) {
						outputStream.writeByte(streamType);
					} else {
						outputStream.writeByte(0);
					}
					outputStream.writeByte((byte) webeyeParm.requestMode);
					outputStream.writeByte((byte) webeyeParm.channelNum);
					// =================================================

					if (streamType == 3
							|| streamType == 4
							|| streamType == 6	|| streamType == 7) {
						outputStream.writeInt(32);
					} else {

						outputStream.writeInt(28);
					}
					outputStream.writeInt(0); // Reserved
					outputStream.writeShort(0); // Reserved
					outputStream.writeInt(webeyeParm.frameRate << 24); // Normal frame rate
					outputStream.writeByte((byte) webeyeParm.getResolution()); // Normal resolution
					outputStream.writeInt(webeyeParm.alarmFrameRate << 24); // Alarm frame rate
					outputStream.writeByte((byte) webeyeParm.alarmResolution); // Alarm resolution
					outputStream.writeInt(webeyeParm.alarmMask_upper); // Upper 32 bits of the alarm mask
					outputStream.writeInt(webeyeParm.alarmMask_lower); // Lower 32 bits of the alarm mask
					outputStream.writeInt(webeyeParm.alarmDuration);

					if (webeyeParm.getEncType() == 3
							|| webeyeParm.getEncType() == 4
							|| webeyeParm.getEncType() == 6	|| webeyeParm.getEncType() == 7
							) {
						outputStream.writeByte((byte) webeyeParm.encQuality);
						outputStream.writeByte(webeyeParm.getEncType());
						outputStream.writeByte((byte) webeyeParm.encQuality);
						outputStream.writeByte(0); // Reserved
					}

					Log.d(TAG, "sendVideoRequestBody_ch:"
							+ webeyeParm.channelNum + " enc:"
							+ webeyeParm.getEncType() + " fps:"
							+ webeyeParm.frameRate + " resolution "
							+ webeyeParm.getResolution());

					setOutputStream();
					outputStream.flush();
					return 0;
				}
			} else {
				return -1;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Posts command 265 with the channel list and blocks until handled; the thread is created
	 * before the lock is taken but started inside it, which keeps the same notify ordering as the
	 * other request methods.
	 */
	public void requestStreamsInfo_M(final ArrayList<Integer> chList) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = handlerLiveCmd.obtainMessage(265, chList);
						handlerLiveCmd.sendMessage(msg);
					} catch (Exception | OutOfMemoryError e) {

						e.printStackTrace();
					}
				}
			});
			synchronized (syncHandler) {
			thread.start();
				try {
					syncHandler.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError | Exception e) {

			e.printStackTrace();
		}

	}

	private void _requestStreamsInfo_M(ArrayList<Integer> chList) {
		byte[] message = new byte[16];

		if (streams != null) {
			streams = null;
		}

		// Body length is the 4-byte count plus one byte per channel; write(int) keeps only the low
		// 8 bits, so channel 300 would go out as 44.
		LayerWespEnum.writeHeader(message, 0, 265, chList.size() + 4,
				1, webeyeParm.channelNum, webeyeParm.connectionNumber);

		try {
			if (outputStream == null) {
				return;
			}
			synchronized (outputStream) {
				if (outputStream == null) {
					return;
				}
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(message, 0, message.length);

				// Size of Channel-Array
				outputStream.writeInt(chList.size());
				// Channel-Array
				for (int i = 0; i < chList.size(); i++) {
					outputStream.write(chList.get(i));
				}
				setOutputStream();
				outputStream.flush();
				Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M send " + chList.size() + " request stream info");
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks until START_SERVICE_M (20486) has been handled and always returns 0.
	 */
	public int startService_M() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handlerLiveCmd
						.obtainMessage(20486);
				handlerLiveCmd.sendMessage(msg);
			}
		});
		synchronized (syncHandler) {
		thread.start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Multi-channel service request built from currChannelList_M and eachParm_M. Returns -1 for a
	 * missing transport or stream, or after message 22 on a write failure; -3 on
	 * NullPointerException or OutOfMemoryError.
	 */
	private int _startService_M() {
		try {

			if (connectType == 0 && layerDDNS == null)
				return -1;

			if (connectType != 0 && layerP2P == null)
				return -1;

			byte[] message = new byte[16];
			// streamType here is whatever the last request left. The body is 4 bytes plus 5 per
			// channel, so three channels give 19.
			if (streamType == 6 || streamType == 7) {
				LayerWespEnum.writeHeader(message, 0, 264,
						currChannelList_M.length * 5 + 4, 1, webeyeParm.channelNum,
						webeyeParm.connectionNumber);
			}

			try {
				if (outputStream == null) {
					return -1;
				}
				synchronized (outputStream) {
					if (outputStream == null) {
						return -1;
					}
					if (connectType != 0) {
						baos.reset();
					}
					outputStream.write(message, 0, message.length);
				}
			} catch (IOException e) {
				e.printStackTrace();
				((MonitorInterface) webeyeParm.webeyeService).getHandler()
						.obtainMessage(22,
								webeyeParm.monNum, webeyeParm.channelNum)
						.sendToTarget();
				return -1;
			}

			bSupportPTZ = false;
			((MonitorInterface) webeyeParm.webeyeService).onPTZEnable(
					webeyeParm.monNum, bSupportPTZ);

			return sendVideoRequestBody_M();
		} catch (OutOfMemoryError | NullPointerException e) {

			e.printStackTrace();
			return -3;
		}
	}

	/**
	 * Writes the count and one 5-byte entry per channel in list order: vendor byte 0, stream type
	 * or 0, request mode, channel number and stream number. streamType is left at the last
	 * channel's type.
	 */
	private int sendVideoRequestBody_M() {
		try {
			if (outputStream != null) {
				synchronized (outputStream) {
					if (outputStream == null) {
						return -1;
					}
					outputStream.writeInt(currChannelList_M.length);
					for (int i = 0; i < currChannelList_M.length; i++) {
						int ch = currChannelList_M[i];
						streamType = eachParm_M[ch].getEncType();

						outputStream.writeByte(0); // For VendorID

						if (streamType == 3
								|| streamType == 4
								|| streamType == 6
								|| streamType == 7) {
							outputStream.writeByte(streamType);
						} else {
							outputStream.writeByte(0);
						}

						outputStream.writeByte((byte) eachParm_M[ch].requestMode);
						outputStream.writeByte((byte) eachParm_M[ch].channelNum);
						outputStream.writeByte((byte) eachParm_M[ch].streamNo);

						Log.d(TAG, "sendVideoRequestBody_M ch:" + eachParm_M[ch].channelNum
								+ " enc:"+ eachParm_M[ch].getEncType()
								+ " fps:"+ eachParm_M[ch].frameRate
								+ " resolution " + eachParm_M[ch].getResolution());

					}

					setOutputStream();
					outputStream.flush();
					return 0;
				}
			} else {
				return -1;
			}
		} catch (NullPointerException n) {
			n.printStackTrace();
			return -1;
		} catch (IOException e) {
			return -1;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHOD
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public int stopService() {

		// Returns -1 when the transport is missing. Otherwise it waits for STOP_SERVICE (20483) on
		// the handler thread and then closes the decoders; a RuntimeException in that part returns
		// -1 with image_decoder cleared.
		Log.d(TAG, ">>>>>>>>>>>PCW stopService  getEncType "+ webeyeParm.getEncType());

		if (connectType == 0 && layerDDNS == null)
			return -1;
		if (connectType != 0 && layerP2P == null)
			return -1;

		// Cleared before the stop is sent, so a media frame arriving in the meantime sets it
		// again.
		bStreamStart = false;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = handlerLiveCmd
							.obtainMessage(20483);
					handlerLiveCmd.sendMessage(msg);
				} catch (NullPointerException | OutOfMemoryError e) {

					e.printStackTrace();
				}

			}
		});
		try {
			synchronized (syncHandler) {
			thread.start();
				try {
					syncHandler.wait();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			// The single decoder or the per-channel array is closed according to bNewWespProtocol;
			// the loop bound comes from eachParm_M, so image_decoder_M needs at least as many
			// slots.
			if (bNewWespProtocol == false) {
				if (image_decoder != null) {
					synchronized (image_decoder) {
						if (image_decoder != null) {
							image_decoder.close();
							image_decoder = null;
							webeyeParm.sizeSet = 0;
						}
					}
				}
			} else {
				for (int i = 0; i < eachParm_M.length; i++) {
					if (image_decoder_M[i] != null) {

						synchronized (image_decoder_M[i]) {
							if (image_decoder_M[i] != null) {
								image_decoder_M[i].close();
								image_decoder_M[i] = null;
							}
						}
					}
				}
			}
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
	 * Command 7 with an 8-byte body: count 1, one byte, one short and the channel number. A
	 * NullPointerException or IOException posts message 22 with monitor and channel numbers.
	 */
	private void _stopService() {
		Log.d(TAG, ">>>>>>>>>>>PCW stopService  getEncType " + webeyeParm.getEncType());
		lPrevDecodeSkipTick = 0;
		bFirstJpegDecode = false;


		byte[] message = new byte[16];

		LayerWespEnum.writeHeader(message, 0, 7, 8,
				1, webeyeParm.channelNum, webeyeParm.connectionNumber);

		try {
			if (outputStream == null) {
				return;
			}
			synchronized (outputStream) {
				if (outputStream == null) {
					return;
				}
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(message, 0, message.length);

				outputStream.writeInt(1);
				outputStream.writeByte(0); // Dummy
				outputStream.writeShort(0); // Dummy
				outputStream.writeByte(webeyeParm.channelNum);
				setOutputStream();
				outputStream.flush();
				return;
			}
		} catch (NullPointerException | IOException e) {
			e.printStackTrace();
			((MonitorInterface) webeyeParm.webeyeService).getHandler()
					.obtainMessage(22,
							webeyeParm.monNum, webeyeParm.channelNum)
					.sendToTarget();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the WESP disconnect first, then closes the decoders, resets decode state and the login
	 * flag, cancels the keep-alive, and finally disconnects the DDNS layer; no P2P call is made
	 * here.
	 */
	public void onDisconnect() {
		try {
			layerService.WESPDisconnect();
			Log.d(TAG, ">>>>>>>>>>>PCW onDisconnect  getEncType "
							+ webeyeParm.getEncType()
							+ " channelNum "
							+ webeyeParm.channelNum + " conNum "
							+ webeyeParm.connectionNumber);
			if (bNewWespProtocol == false) {
				if (image_decoder != null) {
					synchronized (image_decoder) {
						if (image_decoder != null) {
							synchronized (image_decoder) {
								image_decoder.close();
								image_decoder = null;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < eachParm_M.length; i++) {
					if (image_decoder_M[i] != null) {
						synchronized (image_decoder_M[i]) {
							if (image_decoder_M[i] != null) {
								image_decoder_M[i].close();
								image_decoder_M[i] = null;
							}
						}
					}
				}
			}
			lPrevDecodeSkipTick = 0;
			bFirstJpegDecode = false;
			chkLogin = false;
			// Both are cancelled and nulled, so the next keepAliveTimer call starts from its
			// mTimer == null branch.
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (connectType == 0) {
			if (layerDDNS != null) {
				layerDDNS.onDisconnect();
			}
		}

	}


	/**
	 * Checks that the transport is connected, then posts SEND_ACK (20485) and waits like the other
	 * request methods; returns -1 when not connected, else 0.
	 */
	private int sendAck() {

		if (connectType == 0) {
			if (layerDDNS == null || layerDDNS.isConnected == false)
				return -1;
		}
		if (connectType != 0) {
			if (layerP2P == null || layerP2P.isConnected == false)
				return -1;
		}

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handlerLiveCmd
						.obtainMessage(20485);
				handlerLiveCmd.sendMessage(msg);
			}
		});
		synchronized (syncHandler) {
		thread.start();
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Media-frame ack: command 6, second header argument 3, and a 7-byte body of count 1, two zero
	 * bytes and the channel number.
	 */
	private void _sendAck() {
		byte[] message = new byte[16];

		LayerWespEnum.writeHeader(message, 3,
				6, 7, 1, webeyeParm.channelNum,
				webeyeParm.connectionNumber);

		try {
			if (outputStream == null) {
				return;
			}
			synchronized (outputStream) {
				if (outputStream == null) {
					return;
				}
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(message, 0, message.length);

				outputStream.writeInt(1);
				outputStream.writeByte(0); // Dummy
				outputStream.writeByte(0); // Dummy
				outputStream.writeByte(webeyeParm.channelNum);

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
	 * Surface used by the single decoder; it takes effect the next time that decoder is built.
	 */
	public void setSurface(Surface surface) {
		this.mSurface = surface;
	}

	/**
	 * Parses the login reply. A transmitType other than 1 is a challenge carrying a nonce;
	 * anything else carries the session settings. An IOException while reading is printed and
	 * still returns 0.
	 */
	protected int LoginResponse(LayerWespEnum.JWESP10Header resHeader,
			DataInputStream di) {
		try {
			Log.d(TAG, ">>>>>>>>>>>PCW LoginResponse  getEncType " + webeyeParm.getEncType());

			if (di == null) {
				Log.e(TAG,
						"[LoginResponse]DataInputStream Invalid");
				return -1;
			}

			// A non-zero error code in the header fails the login before any body byte is read.
			if (resHeader.errorCode != 0) {
				Log.e(TAG,
						"[LoginResponse]resHeader.errorCode = "
								+ resHeader.errorCode);
				return -3;
			}

			// Challenge: one skipped byte, security level, nonce length and nonce. Lengths outside
			// 1..48 return -4; otherwise sendAuthCode is called, whatever its result, and -2 makes
			// the caller neither fail nor finish the login.
			if (resHeader.transmitType != 1) {
				di.readByte();
				int securityLevel = di.readByte();
				int nonceLength = di.readInt();
				Log.e(TAG,
						">>>>>>>>>>> Live LoginResponse CLI nonceLength "
								+ nonceLength);
				if (nonceLength > 48 || nonceLength <= 0) {

					Log.e(TAG,
							">>>>>>>>>>> Live LoginResponse nonceLength Error = "
									+ nonceLength);
					return -4;
				}

				byte[] nonce = new byte[nonceLength];

				di.read(nonce, 0, nonceLength);

				// The server asked for authentication with the given nonce
				sendAuthCode(new String(nonce), securityLevel);
				return -2;
			} else {
				// Settings: 4 skipped bytes, the keep-alive timeout stored in the transport's
				// static field, one byte and the time zone in minutes, 11 bytes in all.
				di.readByte();
				di.readByte();
				di.readShort();

				if (connectType == 0)
					LayerDDNS.timeout = di.readInt();
				else
					// P2P
					LayerP2P.timeout = di.readInt();

				di.readByte();
				timezone = di.readShort();
				Log.d(TAG, "timezone(min) : " + timezone);
				// Longer bodies add a short, the DST byte and the AddedFunction mask, 18 bytes in
				// total.
				if (resHeader.bodySize > 11) {
					di.readShort();
					DSTEnable = di.readByte();
					// The mask is an int, so the value is sign-extended into the long; with bit 31
					// set it becomes negative, yet (AddedFunction >> 31) & 1 still gives 1.
					AddedFunction = di.readInt() & 0xffffffff;
					String.format("0x%02X", AddedFunction);
					// Bit 6 enables the resolution map, bit 1 the playback second stream, and bits
					// 28, 30 and 31 the service-channel, multi-full-frame and remote-DVR flags;
					// those five flags are only ever set here, never cleared.
					if (((AddedFunction >> 6) & 0x01) == 1)
						isResolutionMap = 1;
					// for Playback
					if (((AddedFunction >> 1) & 0x01) == 1) {
						isPlaybackSecondStream = 1;
					}

					// for ePTZ or PTZ
					if (((AddedFunction >> 14) & 0x01) == 0) {
						// PTZ uses an inverted bit: bit 14 clear means supported.
						isPTZSupported = 1;
					} else
						isPTZSupported = 0;

					if (((AddedFunction >> 28) & 0x01) == 1) {
						Log.d(TAG, "Service Channel Supported");
						isServiceChannel = 1;
					}
					if (((AddedFunction >> 30) & 0x01) == 1) {
						isMultiFullframe = 1;
					}

					// for Remote DVR
					if (((AddedFunction >> 31) & 0x01) == 1) {
						Log.d(TAG, "Remote DVR Supported");
						isRemoteDVR = 1;

					}
					// Bytes past 18 are skipped, except that a 41-byte body keeps its last 4 bytes
					// for AddedFunction2: 41 - 18 = 23, minus 4 gives 19 skipped. Other lengths
					// keep the previous AddedFunction2 for the bit-0 check.
					if (resHeader.bodySize > 18) {
						int size = resHeader.bodySize - 18;
						if (resHeader.bodySize == 41)
							size = size - 4;

						// Skip the remaining body bytes
						di.skipBytes(size);

						if (resHeader.bodySize == 41) {
							AddedFunction2 = di.readInt() & 0xffffffff;
						}

						if (((AddedFunction2 >> 0) & 0x01) == 1)
							isSupportSecondStreamPlayMethod2 = 1;
						else
							isSupportSecondStreamPlayMethod2 = 0;
					}
					Log.e(TAG, ">>>>>>>>>>> Live LoginResponse RES " + di);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}


	/**
	 * Answers the challenge with the username and a hashed password. Returns -1 when the DDNS
	 * layer is disconnected, the parm or credentials are missing, or the stream fails; 0 after
	 * sending, and also when SHA-256 is unavailable.
	 */
	private int sendAuthCode(String nonce, int securityLevel) {

		if (connectType == 0) {
			if (webeyeParm == null || layerDDNS.isConnected == false)
				return -1;
		} else {
			// P2P
			if (webeyeParm == null)
				return -1;
		}

		// A null username or password stops before any hashing.
		if (webeyeParm.password == null || webeyeParm.username == null) {
			return -1;
		}
		try {

			byte[] message = new byte[16];
			byte[] fixedPassword = new byte[0];
			byte[] finalPassword = new byte[0];
			StringBuffer strTmp = new StringBuffer();
			Log.e(TAG,
					">>>>>>>>>>> Live LoginResponse sendAuthCode securityLevel "
							+ securityLevel);

			// Level 1 puts the Base64 of MD5(password) after the nonce and a colon, and MD5 of
			// that string becomes the answer. Level 2 does the same with SHA-256; digest() resets
			// the MessageDigest, so the second update starts a fresh hash. Any other level sends
			// an empty answer.
			if (securityLevel == 1) {
				fixedPassword = new MD5().toDigest(webeyeParm.password
						.getBytes());
				fixedPassword = Base64.encodeBase64(fixedPassword);

				strTmp = strTmp.append(nonce).append(":")
						.append(new String(fixedPassword));
				finalPassword = new MD5().toDigest(strTmp.toString().getBytes());
			} else if (securityLevel == 2) {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.update(webeyeParm.password.getBytes());
				fixedPassword = md.digest();
				fixedPassword = Base64.encodeBase64(fixedPassword);
				strTmp = strTmp.append(nonce).append(":")
						.append(new String(fixedPassword));
				md.update(strTmp.toString().getBytes());
				finalPassword = md.digest();
			}

			// The answer is sent Base64 encoded; strings are turned into bytes with the platform
			// default charset.
			finalPassword = Base64.encodeBase64(finalPassword);

			byte[] user = webeyeParm.username.getBytes();
			byte[] pwd = finalPassword;
			// Body length is the two 4-byte length prefixes plus the username and answer bytes,
			// e.g. 5 + 44 + 8 = 57 for a 5-byte username and a SHA-256 answer.
			LayerWespEnum.writeHeader(message,
					3,
					1, user.length
							+ pwd.length + 8, 1, webeyeParm.channelNum,
					webeyeParm.connectionNumber);

			try {
				if (outputStream == null) {
					return -1;
				}
				if (connectType != 0) {
					baos.reset();
				}
				outputStream.write(message, 0, message.length);

				// Each field is sent as a 4-byte length followed by its bytes.
				outputStream.writeInt(user.length);
				outputStream.write(user, 0, user.length);

				outputStream.writeInt(pwd.length);
				outputStream.write(pwd, 0, pwd.length);

				setOutputStream();
				outputStream.flush();
				return 0;
			} catch (IOException e) {
				return -1;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * No discovery is done by this layer; it reports 0.
	 */
	@Override
	public int WESPDiscovery() {
		return 0;
	}

	@Override
	public void doActionStopInterval() {

	}
}
