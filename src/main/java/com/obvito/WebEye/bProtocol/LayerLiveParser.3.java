package com.obvito.WebEye.bProtocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.WebEye;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LayerLiveParser extends Thread implements LayerService {
	private String TAG = "LayerLiveParser ";
	public boolean bSupportPTZ;
	public ImageDecoder image_decoder_M[];
	public ImageDecoder image_decoder;
	private boolean bMode;
	public JWebEyeParm eachParm_M[];
	public JWebEyeParm webeyeParm;
	private JWebEyeParm parmValue;
	public boolean isChannelPicker = false; // Channel select view can not manipulate.
	public int currChannelList_M[];
	private int tmp_channel_index;
	private StreamInfo streams[];
	private int streamType = 6;
	private byte channel_buf[];
	public LayerP2P layerP2P;
	public LayerDDNS layerDDNS;
	private DataOutputStream outputStream;
	private ByteArrayOutputStream baos;
	public int connectType;
	public int isResolutionMap;
	public int addFunction = 0;

	@Override
	protected void finalize() throws Throwable {
		if (streams != null)
			streams = null;
		if (channel_buf != null)
			channel_buf = null;
	}

	private int division;
	
	public void setDivision(int div) {
		WebEye.NSLog.d(TAG, "set Division : " + div);
		division = div;
	}

	private Surface mSurface;
	private Surface mSurface_M[];

	/**
	 * currChannelList_M must be set before this call. In picker mode, surface needs at least as
	 * many entries as the channel list; otherwise only slot 0 is filled and the rest stay null.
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
		// Channel numbers index image_decoder_M and eachParm_M directly, so both arrays must be
		// longer than the largest channel number.
		for(int chId = 0; chId < currChannelList_M.length; chId++) {
			int channelNumber = currChannelList_M[chId];
			// Always equals chId, since chId is below the list length.
			int idx = chId % currChannelList_M.length;
			if (image_decoder_M[channelNumber] != null) {
				// The old decoder is cleared, closed and replaced while its own object is held as
				// the lock.
				synchronized(image_decoder_M[channelNumber]) {
					if (image_decoder_M[channelNumber] != null) {
						image_decoder_M[channelNumber].clearQueue();
						image_decoder_M[channelNumber].close();
						image_decoder_M[channelNumber] = null;
						// When slot 0 is null, every decoder gets that null surface. Otherwise
						// position chId takes mSurface_M[chId], which is null outside picker mode
						// for any position after 0.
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
		try {
			int channelNumber = currChannelList_M[tmp_channel_index];
			int idx = tmp_channel_index % currChannelList_M.length;
			initCodec(channelNumber, idx);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
	}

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

	private int sendVideoRequestBody(int channelNumber[], int channelCount) {
		Log.d(TAG, "sendVideoRequestBody(" + channelCount + ")");
		// Checked first because synchronized on a null reference throws NullPointerException.
		try {
			if (outputStream == null)
				return -1;
			synchronized(outputStream) {
				if (outputStream == null)
					return -1;
				//## 해당 클라이언트의 요청 채널 수
				outputStream.writeInt(channelCount);
				
				// Each record is 36 bytes, or 40 when getEncType() is 3, 4, 6 or 7. For example, 2
				// channels give 4 + 2 * 40 = 84 bytes after the header.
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
					
					// This length equals the bytes that follow it in the record: 28 fixed bytes,
					// plus the 4 encoder bytes written at the end for types 3, 4, 6 and 7. It only
					// agrees with that tail when streamType equals getEncType(), which both
					// startService paths ensure.
					if (streamType == 3 || streamType == 4 || streamType == 6 || streamType == 7)
						outputStream.writeInt(32);
					else
						outputStream.writeInt(28);
					
					outputStream.writeInt(0);
					outputStream.writeShort(0);
		
					// Places the rate in the top byte of the int, so a rate of 15 becomes
					// 0x0F000000 and goes out as 0F 00 00 00.
					outputStream.writeInt(webeyeParm.frameRate<<24);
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
				// This flush also sends the 16-byte header that startService wrote without
				// flushing, so the header and its channel records leave together.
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
				// The 16-byte header goes out alone, with no body.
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

	Handler handlerLiveCmd;
	private Object syncHandler;
	
	private class ServiceChannelParm {
		int nChannelCount;
		int[] channelNumbers;
	}
	
	private ServiceChannelParm serviceParm;
	
	public void requestStreamsInfo() {
		try {
			// The message is posted from a new thread, and the caller then stays blocked in wait()
			// until syncHandler is notified.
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
			synchronized (syncHandler) {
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
				outputStream.write((byte) webeyeParm.channelNum);
				setOutputStream();
				outputStream.flush();
				Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO send " + webeyeParm.channelNum + " request stream info");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void requestResolutionMap() {
		try {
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
			synchronized (syncHandler) {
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
				// The 4-byte body is all zeros unless isResolutionMap is 1, in which case the
				// first byte carries the channel number.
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

	public void requestContentInfo() {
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
		synchronized (syncHandler) {
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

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

	public int changeService(JWebEyeParm parm) {
		Log.d(TAG, ">>>>>>>>>>>PCW changeService  getEncType " + webeyeParm.getEncType());
		this.parmValue = parm;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(
						20480, parmValue);
				handlerLiveCmd.sendMessage(msg);
			}
		}).start();
		synchronized (syncHandler) {
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private void _changeService(JWebEyeParm parm) {
		Log.d(TAG, ">>>>>>>>>>>PCW _changeService  getEncType " + webeyeParm.getEncType());
		if (image_decoder == null)
			image_decoder = new ImageDecoder(
					(MonitorInterface) webeyeParm.webeyeService,
					webeyeParm.channelNum, isChannelPicker, mSurface);
		else {
			synchronized(image_decoder) {
				// A decoder that exists but is not running is kept and reused by the restart.
				if (image_decoder != null && image_decoder.isRunning()) {
					image_decoder.close();
					image_decoder = null;
				}
			}
		}
		startService(parm);
	}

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
			// serviceParm is read by the posting thread only when it runs, so it must stay
			// unchanged until the message is built.
			serviceParm = new ServiceChannelParm();
			serviceParm.channelNumbers = new int[128];
			// channelCount must not exceed 128 or channelNumber.length, or arraycopy throws
			// IndexOutOfBoundsException, which is not caught here.
			System.arraycopy(channelNumber,0, serviceParm.channelNumbers, 0, channelCount);
			serviceParm.nChannelCount = channelCount;
			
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
			synchronized (syncHandler) {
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

		streamType = webeyeParm.getEncType();
		
		// The 4 + channelCount * 40 here matches what sendVideoRequestBody writes: a 4-byte
		// channel count plus one 40-byte record per channel.
		if (streamType == 4) {
			LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
					6, 4 + channelCount * 40, 1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
			webeyeParm.requestMode = 0;
		}else if (streamType == 3) {
			LayerWespEnum.writeHeader(dataSetCmdBoody, 0,
					6, 4 + channelCount * 40, 1,
					webeyeParm.channelNum, webeyeParm.connectionNumber);
			// For type 3, the request mode is forced to 0 only when bit 8 of addFunction is set.
			// Otherwise the caller's requestMode is kept.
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
				// The reset comes before the header is written. sendVideoRequestBody does not
				// reset, so the records it adds stay behind this header.
				if (connectType !=0) baos.reset();
				outputStream.write(dataSetCmdBoody, 0, 16);
			}
		} catch (IOException e) {
			return -1;
		}
	
		// PTZ is reported as disabled before the video request goes out.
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
		webeyeParm = parm;
		bMode = mode;
		Log.d(TAG, ">>>>>>>>>>>PCW startService  getEncType " + webeyeParm.getEncType());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handlerLiveCmd.obtainMessage(
						20481, bMode?1:0, 0);
				handlerLiveCmd.sendMessage(msg);
			}
		}).start();
		synchronized (syncHandler) {
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public int startService(JWebEyeParm parm) {
		webeyeParm = parm;
		Log.d(TAG, ">>>>>>>>>>>PCW startService  getEncType " + webeyeParm.getEncType());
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
		synchronized (syncHandler) {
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
	
	private int startService(boolean mode) {
		try {
			// Connect type 0 needs layerDDNS and any other type needs layerP2P; without the
			// matching layer, nothing is sent.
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
			if (streamType == 6 || streamType == 7) {
				// The 44 is 4 + 40, the same size a single-channel request takes in the
				// multi-channel path.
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
				// On a write failure, message 22 is posted to the service handler with monNum and
				// channelNum before returning -1.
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
		// Returned only when an OutOfMemoryError or NullPointerException was caught. The
		// missing-layer and write failures return -1 instead.
		return -3;
	}
}
