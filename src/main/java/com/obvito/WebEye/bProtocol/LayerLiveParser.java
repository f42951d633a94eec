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

/**
 * Live-view protocol layer: login, WESP command dispatch, decoder setup
 * and the keep-alive timer for a live stream.
 */
public class LayerLiveParser extends Thread implements LayerService {

	private class ServiceChannelParm {
		int[] channelNumbers;
		int nChannelCount;
	}

	private String TAG = "LayerLiveParser ";

	static int MAX_FRAME_SIZE = 256032;
	protected static int timeout = 5000;
	public byte DSTEnable = 0;
	private boolean bMode = false;
	public boolean bStreamStart=false;
	public JWebEyeParm webeyeParm;
	public ImageDecoder image_decoder;
	public ImageDecoder[] image_decoder_M;
	public int[] currChannelList_M;
	public JWebEyeParm[] eachParm_M;
	public boolean isChannelPicker = false;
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
	
	private Timer mTimer;
	private TimerTask mTask;
	
	private Surface mSurface;
	private Surface[] mSurface_M;
	private byte[] channel_buf = null;
	private ServiceChannelParm serviceParm = null;
	private JWebEyeParm parmValue;
	public boolean chkLogin = false;
	private long lastSendTime = 0;
	private long sendLasttime = 0;
	private StreamInfo[] streams;
	public ArrayList<Pair<String,String>> resolutionlist = new ArrayList<Pair<String,String>>();
	public ArrayList<Pair<String,String>> resolutionlist_ratio = new ArrayList<Pair<String,String>>();
	public ArrayList<Pair<String,String>> ch_streamlist = new ArrayList<Pair<String,String>>();
	
	public boolean bSupportPTZ = false;
	
	private final boolean bCheckMemory = false;
	private final long lPrevTick = 0;
	public int category = 1;
	
	protected long AddedFunction = 0;
	protected long AddedFunction2 = 0;
	public short timezone = 540;
	
	public int isResolutionMap = 0; 
	public int isPlaybackSecondStream = 0;
	public int isPTZSupported = 0;
	public int isServiceChannel = 0;
	public int isRemoteDVR = 0;
	public int isMultiFullframe = 0;
	public int isSupportSecondStreamPlayMethod2 = 0;
	public boolean bNewWespProtocol = false;

	private DataOutputStream outputStream = null;
	private ByteArrayOutputStream baos = null;
	private boolean bContentInfo = false;
	private int tmp_channel_index = -1;
	private boolean onWaitingWESPCurrentPending = true;
	private int division = 4;

	HandlerThread htLive;
	Handler handlerLiveCmd;
	private Object syncHandler;

	
	public Handler initImageDecodeHandle = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				// The rebuild is posted back to the main looper, so it runs after this message
				// returns. Exceptions thrown inside the Runnable are not caught by the handlers
				// below.
				initImageDecodeHandle.post(new Runnable() {
					public void run() {
						Log.d(TAG,"PPPDDD "+webeyeParm.channelNum);
						if(image_decoder!=null){
							synchronized (image_decoder) {
								if(image_decoder!=null){
									// The old decoder is closed before its replacement is created
									// on the same surface.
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
	
	public Handler initImageDecodeHandle_M = new Handler(Looper.getMainLooper()){
		
	    @Override
		public void handleMessage(Message msg) {
	    	try {
	    		// With no surfaces supplied, a single null entry keeps the array non-empty.
	    		if (mSurface_M == null){
					mSurface_M = new Surface [1];
					mSurface_M[0] = null;
				}
	    		
	    		// -1 means every channel is initialised. Otherwise only tmp_channel_index is
	    		// initialised, and the index is then reset so the next message covers all channels
	    		// again.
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
	
	public LayerLiveParser(JWebEyeParm _parm, int connectType,
			Context main) {
		try {
			TAG = TAG + _parm.channelNum;
			// The DDNS and P2P layers call back into this instance through layerService.
			this.layerService = this;
			this.webeyeParm = _parm;
			this.connectType = connectType;

			// Commands in callbackLive run on this dedicated thread, not the caller's thread.
			htLive = new HandlerThread("HandlerThreadLive");
			htLive.start();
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

	public int Login() {
		int rtn = -1;

		// connectType 0 uses DDNS. Any other value uses the shared P2P instance.
		if (connectType == 0) {
			Log.d(TAG, ">>>>>>>>>>>PCW new LayerDDNS Login--- channelNum " + webeyeParm.channelNum + " frameRate " + webeyeParm.frameRate + " connectionNumber " + webeyeParm.connectionNumber + " bNewWespProtocol " + bNewWespProtocol);
			layerDDNS = null;
			layerDDNS = new LayerDDNS(LayerWespEnum.Zone.LIVE, webeyeParm, this.layerService);
			rtn = layerDDNS.Login();
		} else {
			if (layerP2P == null){
				Log.d(TAG, ">>>>>>>>>>>PCW P2P LayerP2P NULL getInstance ");
				layerP2P = LayerP2P.getInstance();
			}
			
			layerP2P.curStatus = LayerWespEnum.Zone.LIVE;
			if(baos!=null){
				baos = null;
			}
			// For P2P, commands are built in this buffer and sent as one message by
			// setOutputStream.
			baos = new ByteArrayOutputStream();

			if(outputStream!=null){
				outputStream = null;
			}
			outputStream = new DataOutputStream(baos);
			
			// The old pairing is removed first, so the connection number maps only to this
			// instance.
			layerP2P.deletePairObject(webeyeParm.connectionNumber);
			layerP2P.addPairObject(webeyeParm.connectionNumber, this.layerService);

			// Without a live P2P line, discovery is restarted instead. rtn stays -1 in that case.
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

	
	@Override
	public int WESPLogin() {

		int rtn = -1;
		// 16-byte WESP header
		byte[] header = new byte[16];

		// Header field 8 is set only when a 7-character primary id follows the header.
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
			// For P2P, the buffer is cleared so the message carries only this command.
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
			// Returns 0 once the request is handed on. It returns -1 if no stream exists yet or if
			// writing fails, and only the failure case reports loginFailHandle(-1).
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
		byte[] header = new byte[16];

		LayerWespEnum.writeHeader(header, 0,
				2, 0,
				1,
				webeyeParm.channelNum, webeyeParm.connectionNumber);
		// Failures are swallowed, so callers get no sign that the disconnect was not sent.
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

	@Override
	public void getOutputStream(DataOutputStream d) {
		// Only DDNS takes an external stream. P2P keeps its own buffer-backed stream.
		if (connectType == 0) {
			outputStream = d;
		}
	}

	@Override
	public void setOutputStream() {
		if (connectType == 0) {
			layerDDNS.outStream = outputStream;
		} else {
			if(baos==null){
				Log.d(TAG, ">>>>>>>>>>> P2P  request baos null : " + webeyeParm.channelNum);
			}else{
				// The whole buffered command is sent as URL-safe Base64 on the current P2P line.
				String msg = MyBase64.encode_url(baos.toByteArray());
				Log.d(TAG, ">>>>>>>>>>> P2P  request chNum : " + webeyeParm.channelNum + " msg " + msg + " baos size "+baos.size());
				layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, msg, true);
			}
		}
	}

	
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
				boolean requestMode = (msg.arg1 == 1) ? true : false;
				_startService(requestMode);
				break;

			case START_SERVICE_CHANNEL: {
				ServiceChannelParm parm = (ServiceChannelParm) msg.obj;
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
				ArrayList<Integer> streamInfo = (ArrayList<Integer>) msg.obj;
				Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_STREAMINFO_M : ");
				_requestStreamsInfo_M(streamInfo);
				break;
			}
			// Every message, including an unknown what, wakes any threads waiting on syncHandler
			// once the command has run.
			synchronized (syncHandler) {
				syncHandler.notifyAll();
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	};

	@Override
	public void keepAliveTimer() {

		this.lastSendTime = System.currentTimeMillis();
		int timeout0;
        if (connectType == 0)
        {
            // Sends keep-alives at two thirds of the layer timeout, using integer division. For
            // example, a timeout of 30 gives 30 - 10 = 20, and a timeout of 10 gives 10 - 3 = 7.
            timeout0 = LayerDDNS.timeout - (LayerDDNS.timeout / 3);
        }
        else
        {
            timeout0 = LayerP2P.timeout - (LayerP2P.timeout / 3);
        }
        // This local shadows the static timeout field, so the field's 5000 plays no part in the
        // schedule.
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
				// The first run is after 5000 ms, and the period is timeout seconds. The 1000L
				// keeps the multiplication in long arithmetic.
				mTimer.schedule(mTask, 5000 ,timeout*1000L);
			}else{
				// A cancelled java.util.Timer cannot take new tasks, so both the timer and the
				// task are rebuilt rather than rescheduled.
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


}
