package com.obvito.WebEye.bProtocol;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MD5;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.StreamInfo;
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

public class LayerLiveParser extends Thread implements LayerService {

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// DEFINATION
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private String TAG = "LayerLiveParser ";

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC VARIABLE
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public LayerService layerService;
	public LayerP2P layerP2P;
	public LayerDDNS layerDDNS;
	public ImageDecoder image_decoder;
	public JWebEyeParm webeyeParm;
	public boolean chkLogin = false;
	public short timezone = 0;
	public byte DSTEnable = 0;
	public int isPlaybackSecondStream = 0;
	public boolean bNewWespProtocol;
	public boolean bStreamStart = false;
	public ImageDecoder[] image_decoder_M;
	public int currChannelList_M[];
	public int isServiceChannel = 0;
	public int isRemoteDVR = 0;
	public int connectType = 0;
	public int isSupportSecondStreamPlayMethod2 = 0;
	public boolean bSupportPTZ;
	public int isMultiFullframe = 0;
	public int isPTZSupported = 0;
	public int isResolutionMap = 0;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE VARIABLE
	////////////////////////////////////////////////////////////////////////////////////////////////////

	Handler handlerLiveCmd;
	private Object syncHandler;

	private DataOutputStream outputStream;
	private ByteArrayOutputStream baos;
	public JWebEyeParm[] eachParm_M;

	private StreamInfo[] streams;


	private long lPrevDecodeSkipTick = 0;
	private boolean bFirstJpegDecode = false;
	protected long AddedFunction;
	protected long AddedFunction2;

	private Surface mSurface;
	private Timer mTimer;
	private TimerTask mTask;

	private int streamType = 6;


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// CLASS - ServiceChannelParm
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private class ServiceChannelParm {
		int[] channelNumbers;
		int nChannelCount;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// FOR WESP10
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private int sendVideoRequestBody() {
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
			thread.start();
			synchronized (syncHandler) {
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

	public int startService_M() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handlerLiveCmd
						.obtainMessage(20486);
				handlerLiveCmd.sendMessage(msg);
			}
		});
		thread.start();
		synchronized (syncHandler) {
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private int _startService_M() {
		try {

			if (connectType == 0 && layerDDNS == null)
				return -1;

			if (connectType != 0 && layerP2P == null)
				return -1;

			byte[] message = new byte[16];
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

		Log.d(TAG, ">>>>>>>>>>>PCW stopService  getEncType "+ webeyeParm.getEncType());

		if (connectType == 0 && layerDDNS == null)
			return -1;
		if (connectType != 0 && layerP2P == null)
			return -1;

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
		thread.start();
		try {
			synchronized (syncHandler) {
				try {
					syncHandler.wait();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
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
		thread.start();
		synchronized (syncHandler) {
			try {
				syncHandler.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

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

	public void setSurface(Surface surface) {
		this.mSurface = surface;
	}

	protected int LoginResponse(LayerWespEnum.JWESP10Header resHeader,
			DataInputStream di) {
		try {
			Log.d(TAG, ">>>>>>>>>>>PCW LoginResponse  getEncType " + webeyeParm.getEncType());

			if (di == null) {
				Log.e(TAG,
						"[LoginResponse]DataInputStream Invalid");
				return -1;
			}

			if (resHeader.errorCode != 0) {
				Log.e(TAG,
						"[LoginResponse]resHeader.errorCode = "
								+ resHeader.errorCode);
				return -3;
			}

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
				if (resHeader.bodySize > 11) {
					di.readShort();
					DSTEnable = di.readByte();
					AddedFunction = di.readInt() & 0xffffffff;
					String.format("0x%02X", AddedFunction);
					if (((AddedFunction >> 6) & 0x01) == 1)
						isResolutionMap = 1;
					// for Playback
					if (((AddedFunction >> 1) & 0x01) == 1) {
						isPlaybackSecondStream = 1;
					}

					// for ePTZ or PTZ
					if (((AddedFunction >> 14) & 0x01) == 0) {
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


	private int sendAuthCode(String nonce, int securityLevel) {

		if (connectType == 0) {
			if (webeyeParm == null || layerDDNS.isConnected == false)
				return -1;
		} else {
			// P2P
			if (webeyeParm == null)
				return -1;
		}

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

			finalPassword = Base64.encodeBase64(finalPassword);

			byte[] user = webeyeParm.username.getBytes();
			byte[] pwd = finalPassword;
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

	@Override
	public int WESPDiscovery() {
		return 0;
	}

	@Override
	public void doActionStopInterval() {

	}

}
