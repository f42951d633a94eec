/*
 * Runs a config-category connection that logs in, reads framed replies, and fetches device system
 * logs and their time range. Public request methods post a message to a private HandlerThread. Its
 * callback builds each 12-byte header request and writes it to the shared output stream, so these
 * writes happen one at a time on that thread. The run loop reads a header, then a body, and hands
 * log and range replies to processingMessage, which decodes them and reports to the service cast
 * to ConfigInterface. The run loop handles login and open-site replies itself; the open-site reply
 * sets AddedFunction, whose bit 18 later picks between the text and binary log requests.
 */
package com.obvito.WebEye;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ConfigNetCtrl extends BaseNetCtrl{
    private static final String TAG = "WebEye_ConfigNetCtrl";
    
    /**
     * Largest body the receive buffer in run holds whole; run allocates this plus 12 bytes once
     * and skips any larger body.
     */
    static final int MAX_FRAME_SIZE = 131104;
	/**
	 * Starting size of log_txt_buf; it grows past this only when a text log entry is longer.
	 */
	static final int LOG_TEXT_LENGTH_DEFAULT = 300;
	/**
	 * Maximum entry count sent in the body of the text log request.
	 */
	static final short LOG_COUNT_MAX = 1000;
	
	//response command id
	static final short WESP10_TRANS_RES  = 1;
	static final short WESP10_TRANS_SVR  = 2;
	
	static final short WESP10_SYSTEM_LOG = 531;
	static final short WESP10_SYSTEM_LOG_TEXT = 578;
	static final short WESP10_SYSTEM_LOG_TIME_RANGE_GET = 579;
	
	public class TimezoneInfo
	{
		public short tzIndex;
		public int timezone;
		public byte byDST;
		public byte byDSTEnable;
	};
	
	/**
	 * Set just before a log request is sent, and cleared when the request cannot be sent or when a
	 * log reply is decoded or fails to decode.
	 */
	public boolean bRequestLog = false;
	/**
	 * Reusable scratch buffer for text log entries, created on the first text log reply and kept
	 * across replies at the largest size seen.
	 */
	private byte[] log_txt_buf = null;
	
	/**
	 * Passed to RequestLogin at the start of run.
	 */
	public String sni = "";
	
    HandlerThread htConfig;
    Handler handlerConfigCmd;
    private Object syncHandler;

	/**
	 * Starts a dedicated HandlerThread and binds handlerConfigCmd to its looper with
	 * callbackConfig, so every request posted later is handled in order on that one thread.
	 */
	public ConfigNetCtrl(JWebEyeParm _parm){
		webeyeParm = _parm;
		category = 3;
		
		htConfig = new HandlerThread("HandlerThreadConfig");
		htConfig.start();
		syncHandler = new Object();
		handlerConfigCmd = new Handler(htConfig.getLooper(), callbackConfig);
	}
	
	/**
	 * Asks for the oldest and newest log times without blocking the caller: a short-lived thread
	 * posts the request, and the answer arrives later through onSystemLogRange. Always returns 0.
	 */
	public int requestTimeRange()
    {
		Log.d(TAG, "requestTimeRange()");
		new Thread(new Runnable() 
		{
            @Override 
            public void run() 
            {
            	Message msg = handlerConfigCmd.obtainMessage(WESP10_SYSTEM_LOG_TIME_RANGE_GET);
            	handlerConfigCmd.sendMessage(msg);
            }
		}).start();
		return 0;
    }
	
	/**
	 * Sends a bare 12-byte header with body size 0; a write failure is only printed, and no
	 * callback follows it.
	 */
	private void _requestTimeRange()
	{
		Log.d(TAG, "_requestTimeRange()");

		byte[] btReqBuf = new byte[12];
		writeHeader(btReqBuf, 0, WESP10_SYSTEM_LOG_TIME_RANGE_GET, 0);
		
		try {
			outStream.write(btReqBuf, 0, btReqBuf.length);
			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tests bit 18 of AddedFunction, which the open-site reply fills in; for example 0x40000 gives
	 * true and 0x3FFFF gives false.
	 */
	public boolean isAddedFunctionBit18() {
		return (((AddedFunction>>18) & 0x1) == 1) ? true : false;
	}
	
	/**
	 * Queues a log request for the day of calendar on the config thread and returns 0 at once;
	 * results come back through onSystemLog.
	 */
	public int requestSystemLog(Calendar calendar)
    {
		Log.d(TAG, "requestSystemLog Calendar : " + calendar.getTime().toString());
		calValue = calendar;
		final Calendar reqCalendar = calendar;
		new Thread(new Runnable() 
		{
            @Override 
            public void run() 
            {
            	Message msg = handlerConfigCmd.obtainMessage(WESP10_SYSTEM_LOG, reqCalendar);
            	handlerConfigCmd.sendMessage(msg);
            }
		}).start();
		
		return(0);
    }
	
	private Calendar calValue;
	/**
	 * Runs on the config thread. With bit 18 set it asks for text log entries covering the local
	 * day of calendar; otherwise it sends a bare request for the binary log list. A missing
	 * parameter object or a lost connection resets bRequestLog and sends nothing.
	 */
	private void _requestSystemLog(Calendar calendar)
	{
		Log.d(TAG, "_requestSystemLog Calendar : " + calendar.getTime().toString() + " " + isAddedFunctionBit18());

		if(isAddedFunctionBit18()) {
			// Cloned so the caller's Calendar is not shifted; the time fields are zeroed to reach
			// local midnight, and the leftover milliseconds are cut by the division by 1000 below.
			Calendar calendarDate = (Calendar)calendar.clone();
			
			calendarDate.set(Calendar.HOUR_OF_DAY, 0);
	    	calendarDate.set(Calendar.MINUTE, 0);
	    	calendarDate.set(Calendar.SECOND, 0);
			bRequestLog = true;
			if (webeyeParm == null || isConnected == false) {
				bRequestLog = false;
				return;
			}

			byte[] btReqBuf = new byte[12];
			// Body size 12 matches the four fields written after the header: start second, end
			// second, count and reserved, 4+4+2+2 bytes.
			writeHeader(btReqBuf, 0, WESP10_SYSTEM_LOG_TEXT, 12);

			try {
				outStream.write(btReqBuf, 0, btReqBuf.length);
				outStream.writeInt((int)(calendarDate.getTimeInMillis()/1000));
				// The end is the next local midnight, so on an ordinary day the window runs from
				// start to start plus 86400 seconds. Adding a calendar day instead keeps the end
				// on midnight across a daylight saving change.
				calendarDate.add(Calendar.DAY_OF_MONTH, 1);
				outStream.writeInt((int)(calendarDate.getTimeInMillis()/1000));
				outStream.writeShort(LOG_COUNT_MAX);
				outStream.writeShort(0);		// reserved
				outStream.flush();
			} catch (IOException e) {
				bRequestLog = false;
				e.printStackTrace();
			}
		} else {
			bRequestLog = true;

			if (webeyeParm == null || isConnected == false) {
				bRequestLog = false;
				return;
			}

			byte[] btReqBuf = new byte[12];
			writeHeader(btReqBuf, 0, WESP10_SYSTEM_LOG, 0);

			try {
				outStream.write(btReqBuf, 0, btReqBuf.length);
				outStream.flush();
				WebEye.NSLog.d(TAG, "outStream write");
				return;
			} catch (IOException e) {
				bRequestLog = false;
				e.printStackTrace();
				return;
			}
		}
    }
	
	/**
	 * Dispatches queued requests by message code; only the system log request carries a Calendar
	 * in msg.obj. Returning false passes the message on to Handler.handleMessage, which this plain
	 * Handler leaves empty.
	 */
	Handler.Callback callbackConfig = new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case WESP10_SYSTEM_LOG:
					Calendar calendar=(Calendar)msg.obj;
					_requestSystemLog(calendar);
	    			break;
	    			
				case WESP10_SYSTEM_LOG_TIME_RANGE_GET:
					_requestTimeRange();
					break;
					
				default:
					break;
			} 
			return false;
		}
	};
	
	@Override
	public void run() {
		if( RequestLogin(sni) != 0 )
		{		
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			return;
		}
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		// max frame plus the 12-byte header
		int size = MAX_FRAME_SIZE + 12;
		// Allocated once at 131116 bytes and reused for every frame body.
		byte buffer[] = new byte[size];
		JWESP10Header hdr = new JWESP10Header();
		boolean waitReadHdr = false;
		
		long lastReadTime = System.currentTimeMillis();

		while(isTerminate == false)
		{
			if(isConnected && !waitReadHdr)
			{
				if (!readHeader(hdr)) {
					// stop reading once a header read has failed
					waitReadHdr = true;
				} else {
					// An error on a category 1 frame is reported as a login failure, but the frame
					// is still read and processed below.
					if(hdr.errorCode!=0 && hdr.categoryId == 1)
					{
						webeyeParm.webeyeService.loginFail(webeyeParm, -1);
						onDisconnect();
					}

					WebEye.NSLog.d(TAG, "read data packet, body size : " + hdr.bodySize);

					// Bodies that fit are read in full and handed to processingMessage, which
					// covers transfer, range and log replies; a body size of zero reads nothing.
					if(hdr.bodySize <= size && hdr.bodySize > 0){
						try {
							inStream.readFully(buffer, 0, hdr.bodySize);
						} catch (IOException e) {
							waitReadHdr = true;
						}
						
						if(!waitReadHdr)
							processingMessage(hdr, buffer);
					}
					else if(hdr.bodySize > size) {
						// an oversize body is skipped so the next header is read in step
						try {
							inStream.skipBytes(hdr.bodySize);
						} catch (IOException e) {
							waitReadHdr = true;
						}
					}
					
					// The same buffered body is parsed again here for login and open-site replies,
					// which processingMessage passes over.
					if(!waitReadHdr && hdr.bodySize > 0 && hdr.bodySize <= size)
					{
						bais = new ByteArrayInputStream(buffer, 0, hdr.bodySize);
			        	dis = new DataInputStream(bais);
			        			            
			            if( hdr.commandId==1 )	// login
			            {
			            	Log.d(TAG, "Receive : WESP10_LOGIN");
			                // Only -1 and 0 are acted on; any other result gives no login
			                // callback.
			                int loginResulst = LoginResponse(hdr, dis);
			                if( loginResulst == -1 )
			                {
			                	webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			                	onDisconnect();
			                }
			                else if( loginResulst==0  )
			                {
			                	// In this mode the login is not reported yet: openSite is sent,
			                	// and loginOK follows its reply in the branch below.
			                	if(webeyeParm.win_dvr == 2)
			                		openSite(webeyeParm.serial);
			                	else
			                		webeyeParm.webeyeService.loginOK(webeyeParm);
			                }
			            }
			            else if(hdr.commandId==4099 ) {	// open site
			            	// Skips 14 bytes of fields and reads AddedFunction from offsets 14 to
			            	// 17, so the fixed part of the body is 18 bytes.
			            	try {
			            		dis.readByte();
			            		dis.readByte();
			            		dis.readShort();
			            		dis.readInt();
			            		dis.readByte();
			            		dis.readShort();
			            		dis.readShort();
			            		dis.readByte();
			            		AddedFunction = (long)dis.readInt() & ~0L;
			            		
			            		// Bytes after the fixed part are skipped. A 41-byte body skips 19
			            		// of them and reads its last 4 bytes as AddedFunction2.
			            		if (hdr.bodySize > 18) {
			            			int bufSize = hdr.bodySize-18;
			            			if (hdr.bodySize == 41)
			            				bufSize -= 4;
									dis.skipBytes(bufSize);
									if (hdr.bodySize == 41)
										AddedFunction2 = (long)dis.readInt() & ~0L;
			            		}
			            	} catch ( Exception e ) {
			            		Log.e(TAG, "ConfigNetCtrl opensite error");
			            	}
			            	// Reached even when parsing fails, so a short open-site body still
			            	// completes the login with whatever flags were read.
			            	webeyeParm.webeyeService.loginOK(webeyeParm);
			            }
					}
				}
				
				// A keep-alive goes out once more than 1000*(timeout/2) ms have passed since the
				// last one. lastReadTime is reset only here, not when data arrives, and the check
				// runs only after a header read returns.
				long curTime = System.currentTimeMillis();					
				long diff = curTime - lastReadTime;
				if( diff > 1000*(timeout/2) ){
					lastReadTime = curTime;
					sendKeepAlive();
				}
				continue;
			}

			Utility.try2SleepMilliSec(10);
		}
	}
	/**
	 * Decodes a reply body already held in buffer. Frames with a nonzero error code are logged and
	 * dropped with no callback. An IOException or OutOfMemoryError during a log reply clears
	 * bRequestLog and delivers an empty list to onSystemLog.
	 */
	private void processingMessage(JWESP10Header hdr, byte buffer[]){
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;

		WebEye.NSLog.d(TAG, "processingMessage");
		if( hdr.errorCode != 0 ){
			WebEye.NSLog.e(TAG, "CF Error : " + hdr.errorCode + "(cmdid:" + hdr.commandId + ")");
			return;
		}
	
		if(hdr.bodySize > 0 && buffer != null)
        {
			bais = new ByteArrayInputStream(buffer, 0, hdr.bodySize);
	    	dis = new DataInputStream(bais);
        }

		try{
			switch( hdr.commandId ){		
			case WESP10_TRANS_SVR:
				// A server transfer reply closes this connection through the base class.
				super.onDisconnect();
				break;
					
			case WESP10_SYSTEM_LOG_TIME_RANGE_GET:
				// Two 4-byte second counts, oldest then newest, are passed on unchanged.
				int first_sec = dis.readInt();
				int last_sec = dis.readInt();
				
				Log.d(TAG, "WESP10_SYSTEM_LOG_TIME_RANGE_GET " + first_sec + " last_sec " + last_sec);
				((ConfigInterface)webeyeParm.webeyeService).onSystemLogRange(first_sec, last_sec);
				
				break;
				
			case WESP10_SYSTEM_LOG_TEXT:
				if(log_txt_buf == null) {
					log_txt_buf = new byte[LOG_TEXT_LENGTH_DEFAULT];
				}
				
				ArrayList<LogItem> items = new ArrayList<LogItem>();
				// Each entry is a 4-byte length followed by that many bytes of text. Entries with
				// a length of 0 or less add nothing, so the list can be shorter than count.
				int count = dis.readInt();
				WebEye.NSLog.d(TAG, "text log count : " + count);
				
				for ( int i = 0; i < count; ++i )
				{
					int size = dis.readInt();
					
					if ( size > 0 )
					{
						// A length past the bytes left in the frame throws, so the catch below
						// drops the whole batch and reports an empty list.
						if(size > bais.available()) {
							throw new IOException("log text size " + size + " exceeds frame");
						}
						// Grows the shared buffer to exactly the entry length; for example, a
						// 450-byte entry replaces the 300-byte buffer with a 450-byte one, kept
						// for later replies.
						if(size > log_txt_buf.length) {
							Log.w(TAG, "log text buffer grow up (" + size + ")");
							if(log_txt_buf != null) log_txt_buf = null;
							log_txt_buf = new byte[size];
							System.gc();
						}
						
						LogItem item = new LogItem();
						dis.read(log_txt_buf, 0, size);
						// Decoded with the platform default charset.
						item.msg = new String(log_txt_buf, 0, size);
				
						Log.d(TAG, "add log item " + i + " : " + item.msg);
						items.add(item);
					}
				}
				
				((ConfigInterface)webeyeParm.webeyeService).onSystemLog(items);

				bRequestLog = false;
				break;
			case WESP10_SYSTEM_LOG:
				ArrayList<LogItem> items2 = new ArrayList<LogItem>();
				// Each binary record is 16 bytes: time 4, three skipped fields of 2+2+1, category
				// 1, channel 2 and code 4.
				int count2 = dis.readInt();
				for ( int i = 0; i < count2; ++i )
				{
					LogItem item = new LogItem();
					
					item.time = dis.readInt();
					dis.readShort();	//source				
					dis.readShort();	//index				
					dis.readByte();		//level				
					item.category = dis.readByte();
					item.channel = dis.readShort();
					// The arithmetic shift drops the low byte; 0x00012345 becomes 0x123.
					item.code = dis.readInt()>>8;
					
					items2.add(item);
				}
				
				((ConfigInterface)webeyeParm.webeyeService).onSystemLog(items2);

				bRequestLog = false;
				break;
				
			default:
				break;
			}
		}catch( IOException | OutOfMemoryError tr){
			Log.e(TAG, "processingMessage error (cmdid:" + hdr.commandId + ")", tr);
			if(hdr.commandId == WESP10_SYSTEM_LOG || hdr.commandId == WESP10_SYSTEM_LOG_TEXT) {
				bRequestLog = false;
				((ConfigInterface)webeyeParm.webeyeService).onSystemLog(new ArrayList<LogItem>());
			}
        }
		
		// dis is non-null only when a body was wrapped above, and in that case bais is too.
		if(dis!=null) {
			try {
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
