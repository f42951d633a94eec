/*
 * Runs the audio side of a live session on one device channel, over either a socket layer
 * (connectType 0) or a shared P2P layer, using binary messages made of a 16-byte header and a
 * big-endian body. Login sends the login request, and processingReceiveMessage handles each reply
 * by command id. A successful login triggers a content-info request, the content-info reply
 * triggers a service start, and pushed service-start packets carry audio frames into the
 * AudioPlayer queue. Outgoing requests are posted to a HandlerThread while the caller blocks on
 * syncHandler until the handler has written them. Every sender writes to outputStream and then
 * calls setOutputStream, which either gives the stream to the socket layer or encodes the buffered
 * bytes for the P2P layer.
 */
package com.obvito.WebEye.bProtocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.obvito.WebEye.AudioData;
import com.obvito.WebEye.AudioPlayer;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MD5;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyBase64;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

/**
 * Acts as the LayerService callback target for its transport, so login results, connection state,
 * keep-alive scheduling and received messages for this audio connection all arrive here.
 */
public class LayerLiveAudioParser extends Thread implements LayerService {

	public LayerDDNS layerDDNS;
	public LayerP2P layerP2P;
	public JWebEyeParm eachParm_M[];
	public int currChannelList_M[];	
	public ImageDecoder image_decoder_M[];
    public byte DSTEnable;
    public boolean isChannelPicker = false;
    static int MAX_FRAME_SIZE = 256032;


    private JWebEyeParm parmValue;
	private ImageDecoder image_decoder;
	private StreamInfo streams[];
	protected static int timeout = 5000;

	private Timer mTimer;
	private TimerTask mTask;

	private boolean bMode;

	private int streamType = 6;
	public int addFunction = 0;
	private final boolean bResolutionMap = false;
	private final boolean bForceSWCodec = false;
	private final boolean bInitStreamInfo = false;
	private long lPrevDecodeSkipTick = 0;

	private boolean bJpegDecode = true;
	
	private boolean bFirstJpegDecode = false;
	
	private String TAG = "LayerLiveAudioParser";

	public boolean bStreamStart;
	public final byte CONT_VID = 0;	
	public final byte CONT_AUD = 1;
	
	private final int CHANGE_SERVICE = 0x5000;
	private final int START_SERVICE = 0x5001;
	private final int START_SERVICE_M = 0x5006;
	private final int START_SERVICE_CHANNEL = 0x5002;
	private final int STOP_SERVICE = 0x5003;
	private final int STOP_SERVICE_MULTI = 0x5004;
	private final int SEND_ACK = 0x5005;	
	public int channel_picker_checker = 0;

	private Surface mSurface = null;
	/**
	 * Receive buffer reused across messages. It is allocated on the first message: 256 bytes for a
	 * channel picker, 256067 otherwise. A body that does not fit gets its own array for that
	 * message only, and this buffer stays unchanged.
	 */
	private byte channel_buf[] = null;
	public boolean chkLogin = false;
	private long lastSendTime = 0;
	private long sendLasttime = 0;
	public boolean serviceFlag = false;
	public ArrayList<Pair<String, String>> resolutionlist = new ArrayList<Pair<String, String>>();
	public ArrayList<Pair<String, String>> resolutionlist_ratio = new ArrayList<Pair<String, String>>();
    public ArrayList<Pair<String, String>> ch_streamlist = new ArrayList<Pair<String, String>>(); 
	public boolean bSupportPTZ = false;
	private final boolean bCheckMemory = false;	
	private final long lPrevTick = 0;
    
	public LayerService layerService;

	public int connectType = 0;
	/**
	 * In socket mode this holds the stream supplied through getOutputStream. In P2P mode it wraps
	 * baos, so a request is built in memory and sent as one encoded command.
	 */
	private DataOutputStream outputStream = null;
	private ByteArrayOutputStream baos = null;
    public boolean bSocketConnected = false;

	HandlerThread htLive;
    Handler handlerLiveCmd;
    /**
     * Monitor shared by the blocking request methods and the handler callback; the callback's
     * notifyAll releases the caller waiting in wait().
     */
    private Object syncHandler;
    public int isSoundAble;
	
	/**
	 * Creates the handler thread that sends every outgoing request, so the public request methods
	 * can block until it has run. Any exception or OutOfMemoryError here is only printed, and
	 * fields assigned after the failing step stay unset.
	 */
	public LayerLiveAudioParser(JWebEyeParm _parm, int connectType)
	{
		try{
			// Appends the channel number so log lines from several channels can be told apart.
			TAG = TAG + _parm.channelNum;
		layerService = this;
		
		webeyeParm = _parm;
		this.connectType = connectType;
		
        htLive = new HandlerThread("HandlerThreadLive");
        htLive.start();
        handlerLiveCmd = new Handler(htLive.getLooper(), callbackLive);
        syncHandler = new Object();
        isSoundAble = 0;
        myAudioPlayer = new AudioPlayer();
		}catch(Exception | java.lang.OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the transport's login result in socket mode. In P2P mode it returns 0 when the login
	 * request was written, or -1 when the P2P link first had to be restarted or the write failed.
	 */
	public int Login(
	)
	{
		int rtn = 0;

		
		if( connectType == 0 ){

			Log.d(TAG,">>>>>>>>>>> new LayerDDNS Login--- channelNum " + webeyeParm.channelNum + " frameRate " + webeyeParm.frameRate + " audio_connectionNumber " + webeyeParm.audio_connectionNumber + " bNewWespProtocol " + bNewWespProtocol);

			layerDDNS = null;
			// A fresh LayerDDNS is built on every login and given this object as its callback.
			layerDDNS = new LayerDDNS( LayerWespEnum.Zone.LIVE , webeyeParm , layerService );

			rtn = layerDDNS.Login();

		}else{
				if( layerP2P == null ) {
					Log.d(TAG,">>>>>>>>>>> P2P LayerP2P NULL getInstance ");
					// The P2P layer is a singleton shared with other parsers, so curStatus is
					// switched to LIVE before this session uses it.
					layerP2P = LayerP2P.getInstance();
				}

			   	layerP2P.curStatus = LayerWespEnum.Zone.LIVE;
			   		
				 if( baos != null ){
				 	baos = null;
				 }
				 
				 // A new buffer and wrapper per login, so no bytes left over from an earlier
				 // session are encoded into the first request.
				 baos = new ByteArrayOutputStream();
			        
				 if( outputStream != null ){
				 	outputStream = null;
				 }
				 
				 outputStream = new DataOutputStream(baos);	    
					    	
				 // Deletes first so the entry for this audio connection number is replaced by this
				 // instance rather than added next to an older one.
				 layerP2P.deletePairObject(webeyeParm.audio_connectionNumber);
				 layerP2P.addPairObject(webeyeParm.audio_connectionNumber , layerService);
				 
				 // Logs in only when the P2P link is up on a valid line. Otherwise it
				 // reinitialises, queues this channel for discovery, restarts the connection, and
				 // reports -1 because nothing was sent.
				 if( layerP2P.isConnected && layerP2P.curLine >= 0 ){			 	
					rtn = WESPLogin();
					
				 } else {					 	
					 	layerP2P.Initialize();
					 	Log.d(TAG,">>>>>>>>>>> P2P LIVE RESTART Connect--- channelNum " + webeyeParm.channelNum);
						layerP2P.addDiscoveryItem(null , webeyeParm);
						layerP2P.reNTILStartConnection( 0 , LayerWespEnum.Zone.LIVE);
						rtn = -1;
				 }  
				 
				 Log.d(TAG,">>>>>>>>>>> P2P LayerP2P new Login--- channelNum " + webeyeParm.channelNum + " frameRate " + webeyeParm.frameRate + " audio_connectionNumber " + webeyeParm.audio_connectionNumber + " rtn " + rtn + " layerService " + layerService);
        }
		
		return rtn;
	}

	@Override
	public int WESPLogin()
	{

	 // The size argument 8 matches the body written below: one byte plus the seven-character id.
	 // With an id of any other length, the header declares an empty body and only the 16 header
	 // bytes go out.
	 byte[] head = new byte[16];
	 if( LayerWespEnum.APP_PRIMARY_ID.length() == 7 )
		 LayerWespEnum.writeHeader(head, 0, 1, 8, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );
	 else
		 LayerWespEnum.writeHeader(head, 0, 1, 0, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );	

	 try {

		 	if( outputStream == null ){
					return -1;
			}
			
		 	// In P2P mode the buffer must hold exactly one message, because setOutputStream
		 	// encodes all of baos.
		 	if( connectType != 0 )
		 		baos.reset();


	        outputStream.write(head, 0, 16);
	        if( LayerWespEnum.APP_PRIMARY_ID.length() == 7 ){         	
        		outputStream.writeByte(96);
        		outputStream.writeBytes(LayerWespEnum.APP_PRIMARY_ID);

				Log.d(TAG,">>>>>>>>>>> APP_PRIMARY_ID Live Parser APP_PRIMARY_KEY2 96 APP_PRIMARY_ID " + LayerWespEnum.APP_PRIMARY_ID + " APP_PRIMARY_ALIAS 96 hex " + Utility.byteArrayToHex(LayerWespEnum.APP_PRIMARY_ID.getBytes()) );
	        }

	        // Called before flush. DataOutputStream writes straight through to baos, so the bytes
	        // are already there when they are encoded.
	        setOutputStream();
	        
	        outputStream.flush();

	 } catch( IOException e )
	{
		// A write failure is reported as login error -65 and the method returns -1.
		layerService.loginFailHandle(-65);
		Log.d(TAG,">>>>>>>>>>> new WESPLogin IOException channelNum " + webeyeParm.channelNum);
		return -1;
	} 	    

	 return 0;
	}

	@Override
	public void WESPDisconnect()
	{
		
		Log.d(TAG,">>>>>>>>>>>  REQ WESPDisconnect ch " + webeyeParm.channelNum + " audio_connectionNumber " + webeyeParm.audio_connectionNumber );
		
		byte[] head = new byte[16];
	 
		// Command 2 with an empty body. Locking outputStream keeps this message from interleaving
		// with other senders that lock the same stream.
		LayerWespEnum.writeHeader(head, 0, 2, 0, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );

		try {	
			if( outputStream != null ){
				synchronized( outputStream ){

				if( connectType != 0 )
					baos.reset();

				outputStream.write(head, 0, 16);
				setOutputStream();
		        outputStream.flush();
				}
			}
		} catch( Exception e ){
			 e.printStackTrace();
		}
	}	
	

	@Override
	public void loginFailHandle(int res)
	{
		Log.d(TAG,">>>>>>>>>>> loginFailHandle error: " + res + " audio_connectionNumber " + webeyeParm.audio_connectionNumber );

			// Forwards the failure code to the owning service, which receives the whole parameter
			// set.
			webeyeParm.webeyeService.loginFail(webeyeParm, res);

	}		

	@Override
	public void displayErrorHandle(int errorCode)
	{

			((MonitorInterface) webeyeParm.webeyeService).displayError( webeyeParm.channelNum , errorCode  );

	}	
	
    @Override
    public void setIsConnect( boolean bIsConnect )
    {
    	bSocketConnected = bIsConnect;
    }
    
    @Override
    public void socketConnectCase()
    {
    	if( connectType == 0 ){     	
    		
        	// On a socket-mode connection event without SSL, it retries once with a new LayerDDNS
        	// marked as SSL before Login. Once isSsl is true, later calls do nothing.
        	if( layerDDNS.isSsl == false ){
	    		layerDDNS = null;
				layerDDNS = new LayerDDNS( LayerWespEnum.Zone.LIVE , webeyeParm , layerService );
				layerDDNS.isSsl = true;
				layerDDNS.Login(  );

				Log.d(TAG,">>>>>>>>>>> LIVE_RE_ssl " + layerDDNS.isSsl + " " + webeyeParm.audio_connectionNumber );
        	}
    	}
    }

    @Override
    public void setCheckLogin( boolean b)
    {
    	chkLogin = b;
    }

    @Override
    public void getOutputStream(DataOutputStream d)
    {
    	// Adopted only in socket mode. P2P mode keeps its own wrapper around baos.
    	if( connectType == 0 )
    		outputStream = d;
    }
    
    /**
     * In socket mode it gives outputStream to layerDDNS. In P2P mode it encodes the whole of baos
     * with URL-safe Base64 and sends it as a single command on the current P2P line. It returns
     * early if baos was never created.
     */
    @Override
    public void setOutputStream()
    {  
       String encodedMsg = "";
       
       if( connectType == 0 )
       		layerDDNS.outStream = outputStream;
       else{
    	   if( baos == null ){
    		   Log.d(TAG,">>>>>>>>>>> P2P  request baos null : " +  webeyeParm.channelNum);
    		   return;
    	   }

    	   encodedMsg = MyBase64.encode_url(baos.toByteArray() );
    	   
    	   Log.d(TAG,">>>>>>>>>>> P2P  request chNum : " + webeyeParm.channelNum + " msg " + encodedMsg + " baos size " + baos.size() );

	   		layerP2P.CPlatformSendCommandRtp(layerP2P.curLine, layerP2P.single_command, encodedMsg, true);
       }
    }
	
    protected long AddedFunction = 0;
    protected long AddedFunction2 = 0;
    protected int category = 1;
    /**
     * Starts at 540 and is overwritten by the login response, whose value is logged as minutes.
     */
    public short timezone = 54* 10;
    public int isResolutionMap = 0;
    public int isPlaybackSecondStream = 0;
    public int isPTZSupported = 0;
    public int isServiceChannel = 0;
    public int isRemoteDVR = 0;
    public int isMultiFullframe = 0;    
    public int isSupportSecondStreamPlayMethod2 = 0;
    public int isFwUpdate = 0;
    public int isPwExpire = 0;
    public boolean bNewWespProtocol = false;
    /**
     * Channel number, audio connection number, credentials and stream settings; reply handlers
     * update encType, frameRate and encQuality in it.
     */
    public JWebEyeParm webeyeParm = null;
    public byte[] key_384 = new byte[32];
    public byte[] iv_384 = new byte[16];		        
    
	/**
	 * Schedules _currenttime to send periodic requests, using the timeout stored from the last
	 * login response of the active transport.
	 */
	@Override
	public void keepAliveTimer()
	{
		// fetch keepalive timeout from response header
		int time = 0;
		int nH = 0;

		lastSendTime = System.currentTimeMillis();	
		
		if( connectType == 0 ){		
			time = LayerDDNS.timeout ;
			nH = LayerDDNS.timeout / 3 ;
		}else{
			time = LayerP2P.timeout;
			nH = LayerP2P.timeout / 3 ;
		}

		// Fires at two thirds of the timeout, using integer division: a timeout of 30 gives nH 10
		// and time 20, so a 20000 ms period.
		time = time - nH;
		
		try
		{
		
			if (mTimer == null )
			{
				mTimer = new Timer();
	
				if (mTask != null)
				{
					mTask.cancel();
					mTask = null;
				}

					  mTask = new TimerTask() {

					  @Override
						public void run()
					  {
						  _currenttime();  
						}
					};

					Log.d(TAG,"keepTimeout " + time + " LL " + (long) time * 1000 + " min " + time );

					// The first send is delayed 5000 ms, then it repeats every time seconds.
					mTimer.schedule(mTask, 5000, (long) time * 1000 );

			}
			else
			{
				// A repeat call cancels the old timer and task and starts new ones, so only the
				// latest schedule runs.
				mTimer.cancel();
				mTask.cancel();
				mTask = new TimerTask() {

					  @Override
						public void run()
					  {
						  _currenttime();  
						}
					};
				mTimer = new Timer();
				mTimer.schedule(mTask, 5000, (long) time * 1000 );
			}

		}
		catch( NullPointerException e )
		{
			// Reached when mTimer existed but mTask was null. The old timer was already cancelled
			// above, so a new timer and task are built here.
			if (mTimer == null || mTask == null)
			{
				mTimer = new Timer();

				if (mTask != null)
				{
					mTask.cancel();
					mTask = null;
				}

		  mTask = new TimerTask() {

			  @Override
				public void run()
			  {
				  _currenttime();  
				}
			};

			mTimer.schedule(mTask, 5000, (long) time * 1000 );

			}

		}
		catch( OutOfMemoryError| Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Reads one message body whose header is already parsed. Ordinary bodies are first copied into
	 * a buffer and parsed from a private stream. Pushed service packets (command 6 or 264,
	 * transmit type 2) are parsed straight from the connection stream, so each of those paths must
	 * consume exactly bodySize bytes (or the amount it skips) to keep later headers aligned.
	 */
	@Override
	public void processingReceiveMessage(final LayerWespEnum.JWESP10Header header, DataInputStream is)
	{

		DataInputStream stream = null;
		ByteArrayInputStream bais = null;

		// Bodies over 1024067 bytes are skipped unread so the stream stays positioned at the next
		// header.
		if( header.bodySize > 1024067)
		{
			Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + header.bodySize );
			try
			{
				is.skipBytes(header.bodySize);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return ;
		}
		
		if( channel_buf == null ){
			if( isChannelPicker )
				channel_buf = new byte [256];
			else
				channel_buf = new byte [256067];
		}
		
		byte[] buf = channel_buf;
	
		if( header.errorCode != 0 )
		{
			Log.e(TAG, "Receive Error : " + header.errorCode );
		}

		try
		{
				// server-pushed service data is read directly from the socket stream below
				if(!((header.commandId == 6 || header.commandId == 264) && header.transmitType == 2))
				{
					if ( header.bodySize > buf.length)
					{
						if ( header.bodySize > 1024067)
						{
							Log.e(TAG, "header size is too big = " + header.bodySize );
							return ;
						}

						try
						{
						buf = new byte [header.bodySize];
						}
						catch( java.lang.OutOfMemoryError e )
						{
							Log.e(TAG, "OutofMemory Error========================" + header.bodySize );
							buf = null;
						}

					}
					
						// An empty body leaves stream null; LoginResponse returns -1 for that
						// case.
						if ( header.bodySize > 0 )
						{
							Log.d(TAG, "packet id:" + header.commandId + ", type:" + header.transmitType + ", size:" + header.bodySize);
							is.readFully( buf , 0, header.bodySize );
							bais = new ByteArrayInputStream(buf, 0, header.bodySize);
							stream = new DataInputStream(bais);
						}	
				}

				switch (header.commandId)
				{
					case 1:
					{

							Log.d(TAG, ">>>>>>>>>>> PCW Live LoginResponse Receive : WESP10_LOGIN : " + header.bodySize + " channelNum " + webeyeParm.channelNum + " audio_connectionNumber " + webeyeParm.audio_connectionNumber + " header connectionNumber " + header.connectionNumber );
		
							// -2 means a challenge was answered and the next response decides the
							// login. 0 means success. -1, -3 and -4 mean no body or a read error,
							// a header error code, or a bad nonce length.
							int ret = LoginResponse(header, stream);		
							if( ret == -2 ){
								// authentication code has been sent, wait for the next response
							}else if( ret == 0 ){

								chkLogin = true;
								// Blocks until the handler thread has sent the content-info
								// request.
								requestContentInfo();	

								// Only P2P starts keep-alive here.
								if( connectType != 0 ){
									layerService.keepAliveTimer();
								}

							}else{
										chkLogin = false;

										// Reports the header's error code, not ret, then closes
										// the transport for this connection.
										layerService.loginFailHandle(header.errorCode);
										Log.d(TAG,">>>>>>>>>>> PCW new loginFail 2 channelNum " + webeyeParm.channelNum + " ret " + ret );
										if( connectType == 0 )
											layerDDNS.onDisconnect();
										else{
											Log.d(TAG,">>>>>>>>>>> PCW P2P Disconnect CALL Live Parser ");
											layerP2P.Disconnect(layerP2P.curLine, false, webeyeParm.audio_connectionNumber,  3);
										}
							}

							Log.d(TAG,">>>>>>>>>>> PCW WESP10_LOGIN_ret : " + ret + " ch " + webeyeParm.channelNum );
							break;

					} 
					case 2:
					{
						chkLogin = false;
						
						Log.d(TAG, ">>>>>>>>>>> PCW  Receive : WESP10_DISCONNECT  ch " + webeyeParm.channelNum + " audio_connectionNumber " + webeyeParm.audio_connectionNumber  );
						break;
					}

					
					// Content-info reply: a count followed by entries, each with a 1-byte type,
					// compression, an ignored byte, channel and a 4-byte stream size.
					case 4:
					{
						isSoundAble = 0;

						if( webeyeParm.channelNum < 0 ){
								Log.e(TAG, "Target channel for audio is null");
								break;
						}
						int bodySize = stream.readInt();

						for (int i = 0; i < bodySize; i++)
						{
							byte contentType = stream.readByte();
							byte compressionType = stream.readByte();
							stream.readByte();
							byte channelNum = stream.readByte();
							int streamSize = stream.readInt();

							if( streamSize > 0 ){
								if( contentType == CONT_VID ){	// video
									stream.skipBytes(streamSize);	
								}else if( contentType == CONT_AUD ){ // audio
									// The byte is signed, so a channel value of 255 reads as -1;
									// masking with 0xFF lets 255 act as a match for any channel.
									if( channelNum != webeyeParm.channelNum && (channelNum & 0xFF) != 255 )
										stream.skipBytes(streamSize);
									else{

											if( myAudioPlayer != null ){
												// Reads the first 8 bytes of the audio descriptor
												// and passes them to the player before starting
												// playback.
												short frameCount = stream.readShort();

												short unk = stream.readShort();

												int packetNum = stream.readUnsignedShort();
												short curPacketNum = stream.readShort();
												
												myAudioPlayer.setQueue(contentType, compressionType, frameCount , unk, packetNum, curPacketNum, channelNum);
												Log.d(TAG, "PPP_AUDIO " + contentType + " " + compressionType + "  " + frameCount + " " + unk + " " + packetNum + " " + curPacketNum + " " + channelNum);
												myAudioPlayer.Play();	// do play
											}else{
												Log.e(TAG, "audio player is null");

											}

									}
									
								}else if( contentType == CONT_AUD + 3 ){
										stream.skipBytes(streamSize);
								} else{
										Log.e(TAG, "undefined content type : error");
								}
							}
						}	// end for

						// After the entries are parsed, it requests the service start and waits
						// for it to be sent.
						startService(webeyeParm);

						break;
					}
					case 7:
					{
						layerService.WESPDisconnect();
						Log.d(TAG, ">>>>>>>>>>> PCW Receive : WESP10_SERVICE_STOP channelNum : " + webeyeParm.channelNum  + " audio_connectionNumber " + webeyeParm.audio_connectionNumber  );

						((MonitorInterface) webeyeParm.webeyeService).onServiceStop( webeyeParm );
						
						break;
					}
					case 6:
					{
						// For header version 161 or 1, pushed packets are skipped from the
						// connection stream, bodySize plus 20 bytes.
						if( header.version == 161 ){

							if( header.transmitType == 2 )
								is.skipBytes(header.bodySize + 20);

						}else if( header.version == 1 ){

							if( header.transmitType == 2 )
								is.skipBytes(header.bodySize + 20);

						}else if( header.transmitType == 1 )
						{
							Log.d(TAG, ">>>>>>>>>>> Audio WESP10_SERVICE_START TRANSMIT_RES " + header.bodySize  + " connectionNumber " + header.connectionNumber );
							
							// Only a 24-byte response is parsed. The fields read cover its first
							// 12 bytes, and the rest is discarded when the private stream is
							// closed.
							if ( header.bodySize == 24 )
							{
								stream.readByte();
								stream.readByte();
								stream.readByte();
								stream.readByte();
								stream.readByte();
								byte encType = stream.readByte(); // encType
            					if (encType != 0) {
            						webeyeParm.setEncType(encType);
	                    		}
		
								// Takes the top byte of the int: 0x1E000000 >> 24 gives 30. Zero
								// keeps the previous frame rate.
								int frameRate = stream.readInt() >> 24;
									if (frameRate != 0) {
                    					webeyeParm.frameRate = frameRate;
	                    			}
									stream.readByte();
								byte resolution = stream.readByte();
								// Because the byte is signed, values 0x80 to 0xFF are negative and
								// leave encQuality unchanged.
								if (resolution > 0) {
									webeyeParm.encQuality = resolution;
                                }

								Log.d(TAG, "## streamInfo ## :: encType(" + webeyeParm.getEncType()
										+ "), frameRate(" + webeyeParm.frameRate + "), resolution("
										+ webeyeParm.getResolution()
										+ "), quality(" + webeyeParm.encQuality
										+ "), isShowPalRegion(" + webeyeParm.isShowPalRegion() + ")");                                           

                            }
							else
							{
								Log.e(TAG, "Error : TRANSMIT_RES body size : " + header.bodySize);
							}
						}
						else if ( header.transmitType == 2 )
						{
							Log.d(TAG, ">>>>>>>>>>> Audio WESP10_SERVICE_START TRANSMIT_SVR " + header.bodySize );

							// Pushed audio begins with a 9-byte prefix (byte, byte, short, byte,
							// int), which is why the skips below use bodySize - 9.
							byte conType = is.readByte();
							byte audio_ok = is.readByte();
							is.readShort();
							byte channel_num = is.readByte();               
							int error_code = is.readInt();

							if ( error_code == 0 )
							{
								if(conType == 1 )
							    {
								    // Frame-version values 0 and 1..2 skip 9 and 21 bytes of
								    // header. Any other value skips nothing and only logs.
								    if( audio_ok == 0  )
							    	{
										is.skipBytes(9);
							    	}
									else if (audio_ok >= 1 && audio_ok <= 2 )
							    	{
										is.skipBytes(21);
							    	}
									else
									{
										Log.e(TAG, "여기에 들어오면 뭔가 잘못된 것. 프레임버전값이 잚못 되었음");

									}

									// Timestamp block of 9 bytes, followed by the frame length.
									int currentTimeSec = is.readInt();
									short currentTimeMSec = is.readShort();
									byte dst = is.readByte();
									short timeZoneMin = is.readShort();
									int audioFrameSize = is.readInt();

									// A length below 0 or above the body size ends the case before
									// anything is allocated or read.
									if( audioFrameSize < 0 || audioFrameSize > header.bodySize ){
										Log.e(TAG, "invalid audio frame size : " + audioFrameSize + " body size : " + header.bodySize);
										break;
									}

									AudioData tmpAudioData = new AudioData(audio_ok, audioFrameSize );
                                   	tmpAudioData.channel_num    = channel_num;
                                   	tmpAudioData.error_code     = error_code;
                                    tmpAudioData.CurrentTimeSec     = currentTimeSec;                                    
                                    tmpAudioData.CurrentTimeMSec    = currentTimeMSec;
                                	tmpAudioData.DST        = dst;
                                	tmpAudioData.TimeZoneMin        = timeZoneMin;                                        
                                	tmpAudioData.DataSize   = audioFrameSize;

									// Copies the frame bytes one at a time from the connection
									// stream into the AudioData buffer sized by the constructor.
									for( int i = 0 ; i < audioFrameSize ; i++ ){
											tmpAudioData.Frame[i] = is.readByte();
									}	
									
									// Hands the frame to the player's queue; playback itself is
									// driven by the player.
									myAudioPlayer.myAudioQueue.enQueue(tmpAudioData);


							   	}

								else
								{
									// Non-audio pushed packets are skipped past the 9-byte prefix.
									is.skipBytes(header.bodySize - 9);
								}

								// In request mode 1 every packet with error code 0 is
								// acknowledged, sent directly on this thread and not through the
								// handler.
								if( webeyeParm.requestMode == 1  ){
									_sendAck();
								}
							}else{
								Log.d(TAG, "audio error with code = " + String.valueOf( error_code ));
								is.skipBytes(header.bodySize - 9);
							}

						}
						break;
					}
					case 8:
					{
						Log.d(TAG, ">>>>>>>>>>> PCW Receive : CURRENT_TIME : " + header.bodySize);
						// Current-time reply: 11 bytes read and discarded.
						stream.readInt();
						stream.readShort();
						stream.readByte();
						stream.readShort();
						break;
					}
					case 264:
					{
						// Pushed 264 packets are skipped here because the generic read above
						// excluded them.
						if( header.transmitType == 2 )
							is.skipBytes(header.bodySize);
						break;
					}
					default:
					{
						Log.d(TAG, "Receive default msg, body size:" + header.bodySize );
					}
					break;

				} // end of switch
		}
		catch (java.lang.OutOfMemoryError | NullPointerException| IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the private stream and its buffer. The connection stream is never closed
			// here.
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
	
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
    
	/**
	 * Drops the references to the stream list and the receive buffer.
	 */
	@Override
    protected void finalize() throws Throwable 
    {
		if( streams != null ){
			streams = null;
		}

		if( channel_buf != null ){
			channel_buf = null;
		}	    	

    }
	
    @Override
    public int WESPDiscovery() 
	{
		return 0;	
	}
	

	/**
	 * Timer callback: sends command 8 with an empty body. outputStream is checked again inside the
	 * lock in case it changed before the lock was taken.
	 */
	public void _currenttime()
	{
	  byte[] head = new byte[16];

	  LayerWespEnum.writeHeader(head, 0, 8, 0, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );
		  try
		  {
		    if( outputStream == null )
				return;

		    synchronized( outputStream ){

				if( outputStream == null )
					return;
				
		    	if( connectType != 0 )
		    		baos.reset();
				
				outputStream.write(head, 0, 16);
	
				setOutputStream();
				
			    outputStream.flush();
	
		    }
		
		  } catch( NullPointerException e ){
			  e.printStackTrace();
		  } catch( IOException e ){
		   	e.printStackTrace();
		  }

	}
	/**
	 * Runs on htLive. Every message, including codes with no case, ends with notifyAll so the
	 * blocked caller resumes. Returning false lets the handler's own handleMessage run as well.
	 */
	Handler.Callback callbackLive = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Code 4 is the content-info request, matching its command id in the header.
				case 4:
					Log.d(TAG, ">>>>>>>>>>> handleMessage : WESP10_CONTENTINFO : ");
					_requestContentInfo();
					break;
				case START_SERVICE:
					Log.d(TAG, ">>>>>>>>>>> handleMessage : START_SERVICE : ");
					boolean isCh = (msg.arg1 == 1) ? true : false;
					_startService(isCh);
					break;
				case START_SERVICE_M:
					Log.d(TAG, ">>>>>>>>>>> handleMessage : START_SERVICE_M : ");
					_startService_M();
					break;
				case STOP_SERVICE:
					Log.d(TAG, ">>>>>>>>>>> handleMessage : STOP_SERVICE : ");
					_stopService();
					break;
				case SEND_ACK:
					Log.d(TAG, ">>>>>>>>>>> handleMessage : SEND_ACK : ");
					_sendAck();
					break;
			}
			synchronized(syncHandler)
			{
				syncHandler.notifyAll();
			}
			return false;
		}
	};

	/**
	 * Starting the posting thread while holding syncHandler means the callback cannot reach its
	 * notifyAll until this thread has entered wait(), so the wake-up is not lost.
	 */
	public void requestContentInfo()
	{
		synchronized(syncHandler)
		{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = null;
				try
				{
					msg = handlerLiveCmd.obtainMessage(4);
					handlerLiveCmd.sendMessage(msg);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

			try
			{
				syncHandler.wait();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Command 4 with a 1-byte body; write(-1) sends the byte 0xFF.
	 */
	private void _requestContentInfo()
	{
		byte[] head = new byte[16];
		 
		if( streams != null ){
			streams = null;
		}
		
		LayerWespEnum.writeHeader(head, 0, 4, 1, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );

		 try
		 {
			  if( outputStream == null )
				{
					Log.e(TAG, "socket is null");
					return ;
				}
				 
			  synchronized( outputStream ){

					if( outputStream == null )
						return;
				  
				  if( connectType != 0 )
						baos.reset();
	
				  outputStream.write(head, 0, 16);
		                	
	 	          outputStream.write(-1);
	 	          
	 	          setOutputStream();
	 	          
				  outputStream.flush();
		
			  }
			
			} catch( NullPointerException ngNullPointerException)
			{
				ngNullPointerException.printStackTrace();
			}	catch( IOException ngIOException)
			{
				ngIOException.printStackTrace();
			}
	}


	// WESP10_SERVICE_START
	public int startService(JWebEyeParm parm, boolean requestMode)
	{
		webeyeParm = parm;
		this.bMode = requestMode;

		synchronized(syncHandler)
		{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = handlerLiveCmd.obtainMessage(START_SERVICE, bMode ? 1 : 0, 0);
				handlerLiveCmd.sendMessage(msg);
			}
		}).start();

			try
			{
				syncHandler.wait();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same as the two-argument form with arg1 0; bMode is not changed.
	 */
	public int startService(JWebEyeParm parm)
	{
		webeyeParm = parm;

		Log.d(TAG,">>>>>>>>>>> startService1  getEncType " + webeyeParm.getEncType() );
		
		 synchronized(syncHandler)
		 {
		 new Thread(new Runnable() {
				@Override
				public void run(){
						Message msg = null;
						try{
							msg = handlerLiveCmd.obtainMessage(START_SERVICE, 0, 0);
							handlerLiveCmd.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
						}

				 }
		 }).start();

			try
			{
				syncHandler.wait();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Does nothing if the active transport object is missing. Otherwise it sends command 6 for
	 * this channel.
	 */
	private void _startService(boolean bChannelPicker)
	{
		try{
		if (connectType == 0 && layerDDNS == null)
			return;
		if (connectType != 0 && layerP2P == null)
			return;

			byte[] head = new byte[16];

			LayerWespEnum.writeHeader(head, 0, 6, 12, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber);
			try
			{
				if( outputStream == null )
					return;
				synchronized(outputStream)
				{
					
					if( outputStream == null )
						return;
					
					if( connectType != 0 )
		    			baos.reset();
					outputStream.write(head, 0, 16);
					// The body is int, four bytes and int, which is the 12 declared in the header.
					outputStream.writeInt(0x01);
					outputStream.writeByte(0x01);
					outputStream.writeByte(0x09);
					outputStream.writeByte(0x00);
					outputStream.writeByte((byte) webeyeParm.channelNum);
					outputStream.writeInt(0);
					
					setOutputStream();
					outputStream.flush();

				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}catch(NullPointerException | java.lang.OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	/**
	 * Blocks until the handler has processed START_SERVICE_M, whose handler method is empty.
	 */
	public int startService_M()
	{
		synchronized(syncHandler)
		{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = handlerLiveCmd.obtainMessage(START_SERVICE_M);
				handlerLiveCmd.sendMessage(msg);
			}
		}).start();

			try
			{
				syncHandler.wait();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	private void _startService_M()
	{
	}
		
	/**
	 * Returns -1 without posting if the active transport is missing. bStreamStart is cleared
	 * before the request is sent.
	 */
	public int stopService()
	{
		if (connectType == 0 && layerDDNS == null)
			return -1;
		if (connectType != 0 && layerP2P == null)
			return -1;

		bStreamStart = false;

		try
		{
		synchronized(syncHandler)
		{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Message msg = handlerLiveCmd.obtainMessage(STOP_SERVICE);
					handlerLiveCmd.sendMessage(msg);
				}
				catch (java.lang.OutOfMemoryError | NullPointerException e)
				{
					e.printStackTrace();
				}
			}
		}).start();

			try
			{
				syncHandler.wait();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		}catch (java.lang.RuntimeException e)
		{
			e.printStackTrace();
			image_decoder = null;
			return -1;
		}catch (java.lang.OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Resets decode state, then sends command 7 with the 8-byte body: int, byte, short, channel
	 * byte.
	 */
	private void _stopService() 
	{

		Log.d(TAG, ">>>>>>>>>>> _stopService ch " + webeyeParm.channelNum  + " audio_connectionNumber " + webeyeParm.audio_connectionNumber  );

		lPrevDecodeSkipTick = 0;

		bFirstJpegDecode = false;		
		
		byte[] head = new byte[16];
 		 
		LayerWespEnum.writeHeader(head, 0, 7, 8, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );
		 
		 try
		 {
				if( outputStream == null )
				{
					return;
				}

				synchronized( outputStream ){
					
					if( outputStream == null )
						return;
					
					if( connectType != 0 )
		    			baos.reset();

					outputStream.write(head, 0, 16);
					outputStream.writeInt( 0x01 );
					outputStream.writeByte( 0x01 );
					outputStream.writeShort( 0x0 );
					outputStream.writeByte( webeyeParm.channelNum );

					setOutputStream();

					outputStream.flush();
				}
				    				    	  					 
			} catch( NullPointerException ngNullPointerException)
			{
				ngNullPointerException.printStackTrace();
			}	catch( IOException ngIOException)
			{
				ngIOException.printStackTrace();
			} catch (java.lang.OutOfMemoryError e)
			{
				e.printStackTrace();
			}
	}	
	

	/**
	 * Sends the disconnect message, then clears login state and stops the keep-alive timer. Only
	 * the socket transport is also closed here; the shared P2P layer stays up.
	 */
	public void onDisconnect()
	{
		try
		{
			layerService.WESPDisconnect();	 			
			
		   Log.d(TAG,">>>>>>>>>>> PCW WESPDisconnect channelNum " + webeyeParm.channelNum);

        	lPrevDecodeSkipTick = 0;
        	bFirstJpegDecode = false;
            chkLogin = false;
            if (mTimer != null) {
            	mTimer.cancel();
            	mTimer = null;
            }
            if (mTask != null) {
            	mTask.cancel();
            	mTask = null;
            }
        
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }

		if( connectType == 0 ){
			if (layerDDNS != null)
				layerDDNS.onDisconnect();
		}

	 
	}
    
	/**
	 * Checks the active transport is connected before posting; a disconnected link returns -1
	 * without blocking.
	 */
	private int sendAck()
	{
		if( connectType == 0 ){
			if (layerDDNS == null || !layerDDNS.isConnected)
				return -1;
		}

		if( connectType != 0 ){
			if (layerP2P == null || !layerP2P.isConnected)
				return -1;
		}

		synchronized(syncHandler)
		{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = handlerLiveCmd.obtainMessage(SEND_ACK);
				handlerLiveCmd.sendMessage(msg);
			}
		}).start();

			try
			{
				syncHandler.wait();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Command 6 with a 7-byte body: int, two zero bytes and the channel.
	 */
	private void _sendAck()
	{
		byte[] head = new byte[16];

		LayerWespEnum.writeHeader(head, 3, 6, 7, 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber );

		try {

			if( outputStream == null )
			{
				return;
			}

			synchronized( outputStream ){

				if( outputStream == null )
					return;
				
				if( connectType != 0 )
		    			baos.reset();
				
				outputStream.write(head, 0, 16);
				outputStream.writeInt( 0x01 );
				outputStream.writeByte( 0x00 );
				outputStream.writeByte( 0x00 );
				outputStream.writeByte( webeyeParm.channelNum );

				setOutputStream();

				outputStream.flush();

			}

		} catch( NullPointerException ngNullPointerException)
		{
			ngNullPointerException.printStackTrace();
		}	catch( IOException ngIOException)
		{
			ngIOException.printStackTrace();
		}
	}

	@Override
	public void doActionStopInterval() 
	{

	}
	
	public void setSurface( Surface surface )
	{
			mSurface = surface;
	}


	/**
	 * Parses the login reply. Transmit type 1 is the result, and any other type is treated as an
	 * authentication challenge.
	 */
	protected int LoginResponse(LayerWespEnum.JWESP10Header resHeader, DataInputStream di) 
	{
		try{
	
			Log.d(TAG,">>>>>>>>>>> LoginResponse " + di );
			
			if( di == null ){
				Log.e(TAG, "[LoginResponse]DataInputStream Invalid");
				return -1; 
			}
	
			if( resHeader.errorCode != 0 ){
				Log.e(TAG, "[LoginResponse]resHeader.errorCode = " + resHeader.errorCode);
				return -3; 
			} 
			
			if( resHeader.transmitType == 1 ) {
			
				di.readByte();
				di.readByte();
				di.readShort();
				
				// The timeout goes into a static field of the transport class, so every instance
				// using that transport shares the last value read.
				if( connectType == 0 )
					LayerDDNS.timeout = di.readInt(); // timeout
				else
					LayerP2P.timeout = di.readInt();
					
				di.readByte();
				timezone = di.readShort();
				Log.d(TAG, "timezone(min) : " + timezone);
				
				// The fixed part read so far is 11 bytes; longer bodies carry feature flags.
				if( resHeader.bodySize > 11 ){

					di.readShort();
					
					DSTEnable = di.readByte();

					// readInt is sign-extended to long and & ~0L keeps all bits, so a negative int
					// stays negative and the bit-31 test below still sees bit 31.
					AddedFunction = di.readInt() & ~0L; // Additional Function
					String.format( "0x%02X", AddedFunction ) ;

					if( ( (AddedFunction >> 6) & 0x1 ) == 0x1 ) {
						// These flags are only ever set to 1 here and stay set on a later login.
						// isPTZSupported is the exception: it is assigned both ways.
						isResolutionMap = 1;
					}
			    	if( ( (AddedFunction >> 1) & 0x1 ) == 0x1  ) {
			    		isPlaybackSecondStream = 1;
			    	}				    	
			    	// Inverted test: PTZ counts as supported when bit 14 is clear.
			    	if( ( (AddedFunction >> 14) & 0x1 ) == 0x0 ) {
			    		isPTZSupported = 1;
			    	}else{
			    		isPTZSupported = 0;
			    	}
					
					if( ( (AddedFunction >> 28) & 0x1 ) == 0x1  ) {
						Log.d(TAG, "Service Channel Supported" );
		    			isServiceChannel = 1;
		    		}	
					if( ( (AddedFunction >> 30) & 0x1 ) == 0x1  ) {
						isMultiFullframe = 1; 
		    		}
					if( ( (AddedFunction >> 31) & 0x1 ) == 0x1  ) {
			    		isRemoteDVR = 1;
			    		Log.d(TAG, "Remote DVR Supported" ); 
					}					
					
					if( resHeader.bodySize > 18 ){
		    			
						// For a 41-byte body, 41 - 18 - 4 = 19 bytes are skipped and the last 4
						// bytes become AddedFunction2. Other lengths skip everything after byte
						// 18, so AddedFunction2 keeps its previous value.
						if( resHeader.bodySize == 41 ){
							int skipSize = resHeader.bodySize - 18 - 4;
							byte[] tmp = new byte[ skipSize ];
							di.read(tmp, 0, skipSize);
							AddedFunction2 = di.readInt() & ~0L;
						}else{
							int skipSize = resHeader.bodySize - 18;
							byte[] tmp = new byte[ skipSize ];
							di.read(tmp, 0, skipSize);
						}
						
				    	if( ( (AddedFunction2) & 0x1 ) == 0x1 ) {
				    		isSupportSecondStreamPlayMethod2 = 1;
						}else{
							isSupportSecondStreamPlayMethod2 = 0;
						}	
				    	if( ( (AddedFunction2 >> 9 ) & 0x1 ) == 0x1 ) {
				    		isFwUpdate = 1;
						}else{
							isFwUpdate = 0;
						}						    	
				    	if( ( (AddedFunction2 >> 11 ) & 0x1 ) == 0x1 ) {
				    		isPwExpire = 1;
						}else{
							isPwExpire = 0;
						}
				    	Log.e(TAG, ">>>>>>>>>>> Live LoginResponse isFwUpdate " + isFwUpdate + " isPwExpire " + isPwExpire  );
					}
		    			
					Log.e(TAG, ">>>>>>>>>>> Live LoginResponse RES " + di );		    		
				} 
			}else{
					di.readByte();
					byte authentLevel = di.readByte(); // authentication level

					int nonceLength = di.readInt(); 

					Log.e(TAG, ">>>>>>>>>>> Live LoginResponse CLI nonceLength " + nonceLength );

					// Nonces of 1 to 48 bytes are answered, and -2 tells the caller to wait for
					// the next reply.
					if( nonceLength <= 48 && nonceLength > 0 ){
						byte[] nounce = new byte[nonceLength];
						di.read(nounce, 0, nonceLength);
						String nonceStr = new String(nounce);
						sendAuthCode(nonceStr, authentLevel); // authentication
						
						return -2;					
					}
					else{
						Log.e(TAG, ">>>>>>>>>>> Live LoginResponse nonceLength Error = " + nonceLength);
						return -4; 
					}
	   		}

		}catch (IOException e) {
			e.printStackTrace();
			return -1;
		}	

		return 0; 
	}
	
	/**
	 * Builds the login digest for the challenge and sends it as command 1 with the user id. The
	 * result is 0 whenever the send path completes, -1 for missing data or a write error.
	 */
	private int sendAuthCode(String nonceStr, int authentLevel) 
	{

		if( connectType == 0 ){
			if( webeyeParm == null || !layerDDNS.isConnected )
				return -1;
		}else{
			if( webeyeParm == null  )
				return -1;			
		}
			
		if(  webeyeParm.password == null || webeyeParm.username == null ){
			return -1;
		}
		
	    byte auth_response[] = new byte[16];

	    byte DigestPasswd[] = new byte[0];
		StringBuffer sb = new StringBuffer();

		try
		{
			Log.e(TAG, ">>>>>>>>>>> Live LoginResponse sendAuthCode securityLevel " +authentLevel);
			// Level 1 with passwordType "1" is rejected through login error -555.
			if(authentLevel == 1 && webeyeParm.passwordType.equals("1")){
				layerService.loginFailHandle(-555);
				return -1;
			}
			if (authentLevel == 1) {
				// MD5 of the password, Base64, then MD5 of "nonce:base64".
				byte digestpasswd[] = new MD5().toDigest(webeyeParm.password.getBytes());
				String s = new String(Base64.encodeBase64(digestpasswd));
				sb.append(nonceStr).append(":").append(s);
				DigestPasswd = new MD5().toDigest(sb.toString().getBytes());
			}
			else if (authentLevel == 2)
			{
				if (webeyeParm.passwordType.equals("0"))
				{
					MessageDigest sha = MessageDigest.getInstance("SHA-256");
					sha.update(webeyeParm.password.getBytes());
					byte digestpasswd[] = sha.digest();
					String s = new String(Base64.encodeBase64(digestpasswd));
					sb.append(nonceStr).append(":").append(s);
					// digest() resets the MessageDigest, so this hash covers only the
					// "nonce:base64" string and not the earlier password bytes.
					sha.update(sb.toString().getBytes());
					DigestPasswd = sha.digest();
				}
				else if (webeyeParm.passwordType.equals("1"))
				{
					MessageDigest sha = MessageDigest.getInstance("SHA-256");
					// The stored password is taken as a hex string of an already hashed value and
					// decoded to bytes before Base64.
					byte digestpasswd[] = Utility.hexStringToByteArray(webeyeParm.password.toLowerCase());
					String s = new String(Base64.encodeBase64(digestpasswd));
					sb.append(nonceStr).append(":").append(s);
					sha.update(sb.toString().getBytes());
					DigestPasswd = sha.digest();
				}
			}
			// For any level other than 1 or 2, the empty digest encodes to an empty string and is
			// sent as such.
			DigestPasswd = Base64.encodeBase64(DigestPasswd);

			byte userId[] = webeyeParm.username.getBytes();
	
			byte[] digestStr = new String(DigestPasswd).getBytes();
		 		    
		    // The body is two 4-byte lengths plus both strings, so its size is userId.length +
		    // digestStr.length + 8.
		    LayerWespEnum.writeHeader(auth_response, 3, 1, (userId.length + digestStr.length + 8) , 1, webeyeParm.channelNum, webeyeParm.audio_connectionNumber  );
	
			try {
							
				if( outputStream== null ){
					return -1;
				}
				
				if( connectType != 0 )
		    			baos.reset();
				
				outputStream.write(auth_response, 0, 16);
		        outputStream.writeInt( userId.length );
		        outputStream.write(userId, 0, userId.length);	//  id						
		        outputStream.writeInt( digestStr.length );
		        outputStream.write(digestStr, 0, digestStr.length);	// password			
	
		        setOutputStream();
	
				outputStream.flush();

		        
			} catch( IOException ngIOException)
			{
				return -1;
			}
			
	        return 0;
			
			
		}
		catch( NoSuchAlgorithmException ne)
		{
			ne.printStackTrace();
		}	
		
		return 0;
		
	}

	/**
	 * Created in the constructor. Content-info replies configure and start it, and pushed audio
	 * frames go into its queue.
	 */
	public AudioPlayer myAudioPlayer;
	
}
