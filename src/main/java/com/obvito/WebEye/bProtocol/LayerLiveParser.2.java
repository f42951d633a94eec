package com.obvito.WebEye.bProtocol;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LayerLiveParser extends Thread implements LayerService {

	private String TAG = "LayerLiveParser ";
	public JWebEyeParm webeyeParm;

	public JWebEyeParm[] eachParm_M;// 복수채널
	public boolean isChannelPicker = false;
	public ImageDecoder image_decoder;
	public ImageDecoder[] image_decoder_M;
	private Surface mSurface;
	private Surface[] mSurface_M;
	private byte[] channel_buf;
	private StreamInfo streams[];
	public ArrayList<Pair<String, String>> resolutionlist;
	public ArrayList<Pair<String, String>> resolutionlist_ratio;
	public ArrayList<Pair<String, String>> ch_streamlist;
	public boolean bSupportPTZ;
	public boolean chkLogin;
	public boolean bNewWespProtocol;
	public boolean bStreamStart;
	public int isPTZSupported;
	public int isResolutionMap;
	public LayerService layerService;
	public LayerP2P layerP2P;
	public LayerDDNS layerDDNS;
	public Handler initImageDecodeHandle;
	public Handler initImageDecodeHandle_M;// 복수채널
	private int tmp_channel_index; // 복수채널선택
	public int connectType;
	private boolean onWaitingWESPCurrentPending;
	private boolean bJpegDecode;
	private boolean bFirstJpegDecode;
	private boolean bContentInfo;	// 채널 콘텐츠 정보 여부

	@Override
	public void processingReceiveMessage(LayerWespEnum.JWESP10Header res,
			DataInputStream di) {
		try {
			int[] msgSize = { 27, 39, 43, 43, 43, 43, 43, 43 };
			// 미디어 헤더 길이
			int maxHeaderSize = 4 + 20 + msgSize[msgSize.length - 1];

			if (res.bodySize > 1024000 + maxHeaderSize) {
				Log.e(TAG, "너무 큰 바디 사이즈 bodySize " + res.bodySize);
				return;
			}

			if (this.channel_buf == null) {
				if (this.isChannelPicker)
					this.channel_buf = new byte[256];
				else
					this.channel_buf = new byte[4 + 20 + 256 * 1000 + msgSize[msgSize.length - 1]];
			}
			byte[] channel_buf = this.channel_buf;

			if (res.errorCode != 0) {
				Log.e(TAG, "Receive Error : " + res.errorCode);
			}

			ByteArrayInputStream bais = null;
			DataInputStream stream = null;
			try {
				if ((res.commandId == 6 || res.commandId == 264) && res.transmitType == 2) {
					// 미디어 데이터는 헤더만 읽고 페이로드는 원본 스트림에 남겨 둔다
					if (res.bodySize < maxHeaderSize) {
						if (res.bodySize > 0) {
							di.readFully(channel_buf, 0, res.bodySize);
						}
					} else {
						di.readFully(channel_buf, 0, maxHeaderSize);
					}
				} else {
					Log.d(TAG, "packet id:" + res.commandId + ", type:" + res.transmitType + ", size:" + res.bodySize);

					if (res.bodySize > channel_buf.length) {
						try {
							if (res.bodySize > 512044) {
								Log.e(TAG, "header size is too big = " + res.bodySize);
								return;
							}
							channel_buf = new byte[res.bodySize];
						} catch (OutOfMemoryError e) {
							Log.e(TAG, "OutofMemory Error========================" + res.bodySize);
							channel_buf = null;
						}
					}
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
					int ret = LoginResponse(res, stream);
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
						if (webeyeParm.channelNum < 0) {
							Log.e(TAG, "Target channel for audio is null");
							break;
						}
						int count = stream.readInt();
						Log.i(TAG, ">>>>>>>>>>>PCW WESP10_CONTENTINFO reiceve body size:" + res.bodySize
								+ ", count1 = " + count);
						if (Utility.aryChname != null) {
							Utility.aryChname = null;
							Utility.aryChname = new String[128];
						}
						for (int i = 0; i < count; i++) {
							byte contentType = stream.readByte();
							stream.readByte();
							stream.readByte();
							int chNo = stream.readByte();
							int nameLen = stream.readInt();
							if (nameLen > 0 && nameLen <= 120 && contentType == 0) {
								byte[] nameBuf = new byte[nameLen];
								stream.read(nameBuf, 0, nameLen);
								String name = new String(nameBuf);
								if (chNo > 0 && chNo <= Utility.aryChname.length) {
									Utility.aryChname[chNo - 1] = name.trim();
								}
							}
						}
						bContentInfo = true;
					} catch (OutOfMemoryError | Exception e) {
						e.printStackTrace();
					}
					break;

				case 10: // STREAMINFO
				{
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
					for (int i = 0; i < streamCount; i++) {
						byte streamNo = stream.readByte();
						byte encType = stream.readByte();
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
						for (int r = 0; r < resolutionlist.size(); r++) {
							if (resolutionlist.get(r).second.equalsIgnoreCase("" + resolution)) {
								name = resolutionlist.get(r).first;
							}
						}
						StreamInfo stream_info = new StreamInfo(streamNo, encType, intValue, resolution, byteValue,
								encType2, intValue2, resolution2, byteValue2, extra1, extra2, extra3, extra4, extra5,
								name);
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
							for (int i = 0; i < streamCount; i++) {
								if (streamCount - 1 >= i) {
									this.streams[i] = all_streams[i];
									ch_streamlist.add(new Pair<>("" + all_streams[i].resolution,
											"" + all_streams[i].stream_name));
								}
							}
						}
					}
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
					resolutionlist.clear();
					resolutionlist_ratio.clear();
					int count = stream.read();
					stream.skipBytes(3);
					for (int i = 0; i < count; i++) {
						byte[] nameBuf = new byte[16];
						stream.read(nameBuf, 0, 16);
						int nameLen;
						for (nameLen = 0; nameLen < 16 && nameBuf[nameLen] != 0; nameLen++) {
						}
						String name = new String(nameBuf).substring(0, nameLen);
						short ratioWidth = stream.readShort();
						short ratioHeight = stream.readShort();
						short code = stream.readShort();
						stream.readByte();
						resolutionlist.add(new Pair<>(name, "" + code));
						resolutionlist_ratio.add(new Pair<>("" + ratioWidth, "" + ratioHeight));
						stream.skipBytes(5);
					}
					break;
				}

				case 6: // TRANSMIT
				{
					this.onWaitingWESPCurrentPending = false;
					if (res.version == 161 || res.version == 1) {
						di.skipBytes(res.bodySize);
						break;
					}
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

					if (this.bStreamStart == false) {
						this.bStreamStart = true;
					}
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

					if (maxHeaderSize > res.bodySize) {
						if (di != null) {
							di.skipBytes(res.bodySize);
						}
						break;
					}

					if (this.image_decoder == null) {
						Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 image_decoder is null");
						di.skipBytes(res.bodySize - maxHeaderSize);
					} else {
						this.image_decoder.frameVersion = streamNum;
						if (!this.image_decoder.isRunning()) {
							Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 image_decoder is not run  : " + res.bodySize);
						}
						byte resolution;
						if (!this.image_decoder.isRunning()) {
							di.skipBytes(res.bodySize - maxHeaderSize);
							resolution = 0;
						} else {
							boolean bIFrame = (channel_buf[4 + msgSize[streamNum] + 16] & 0x40) == 0;
							byte enc_type = channel_buf[27];
							resolution = channel_buf[43];
							if (enc_type == this.image_decoder.enc_type) {
								long timeSec = (long) (channel_buf[30] & 0xFF) << 24
										| (long) (channel_buf[31] & 0xFF) << 16
										| (long) (channel_buf[32] & 0xFF) << 8
										| channel_buf[33] & 0xFFL;
								int timeMsec = (channel_buf[34] & 0xFF) << 8 | channel_buf[35] & 0xFF;
								boolean bMarker = channel_buf[36] == 1;
								int rtpTimeStamp = (channel_buf[38] & 0xFF) << 8 | channel_buf[37] & 0xFF;
								boolean cmbm = (channel_buf[44] & 0x04) != 0;

								if (this.isChannelPicker && this.mSurface == null && webeyeParm.getEncType() != 3) {
									if (bIFrame) {
										this.image_decoder.addPacket(di, res.bodySize - maxHeaderSize, bIFrame,
												timeSec * 1000L + timeMsec, channel_buf[4], cmbm, rtpTimeStamp,
												bMarker);
									} else {
										di.skipBytes(res.bodySize - maxHeaderSize);
									}
								} else if (this.mSurface == null && webeyeParm.getEncType() == 3) {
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
								if (enc_type != webeyeParm.getEncType()) {
									Log.d(TAG, "[fps] getEncType() is changed = " + enc_type + " -> "
											+ webeyeParm.getEncType());
									webeyeParm.setEncType(enc_type);
									webeyeParm.setResolution(resolution);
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
						if (resolution == 11) {
							webeyeParm.setScreenSize(1920, 1080);
						}
					}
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
					this.onWaitingWESPCurrentPending = false;
					if (res.version == 161 || res.version == 1) {
						di.skipBytes(res.bodySize);
						break;
					}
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

						int cntCh = (channel_buf[0] & 0xFF) << 24 |
								(channel_buf[1] & 0xFF) << 16 |
								(channel_buf[2] & 0xFF) << 8 |
								channel_buf[3] & 0xFF; // 한번에 오는 채널 수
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
					int ch = channel_buf[4] - 1;
					if (this.eachParm_M == null || ch < 0 || ch >= this.eachParm_M.length) {
						Log.e(TAG, "Invalid channel index : " + ch);
						if (res.bodySize > maxHeaderSize) {
							di.skipBytes(res.bodySize - maxHeaderSize);
						}
						break;
					}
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
						if (di != null) {
							di.skipBytes(res.bodySize);
						}
						break;
					}

					if (ch >= this.image_decoder_M.length || this.image_decoder_M[ch] == null) {
						Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 MM image_decoder is null");
						di.skipBytes(res.bodySize - maxHeaderSize);
					} else {
						this.image_decoder_M[ch].frameVersion = streamNum;
						if (!this.image_decoder_M[ch].isRunning()) {
							Log.d(TAG, ">>>>>>>>>>>PCW TRANSMIT_SVR4 MM image_decoder is not run  : " + res.bodySize);
							tmp_channel_index = ch;
							initImageDecodeHandle_M.obtainMessage().sendToTarget();
						}
						byte resolution;
						if (!this.image_decoder_M[ch].isRunning()) {
							di.skipBytes(res.bodySize - maxHeaderSize);
							resolution = 0;
						} else {
							boolean bIFrame = (channel_buf[4 + msgSize[streamNum] + 16] & 0x40) == 0;
							byte enc_type = channel_buf[27];
							resolution = channel_buf[43];
							if (enc_type == this.image_decoder_M[ch].enc_type) {
								long timeSec = (long) (channel_buf[30] & 0xFF) << 24
										| (long) (channel_buf[31] & 0xFF) << 16
										| (long) (channel_buf[32] & 0xFF) << 8
										| channel_buf[33] & 0xFFL;
								int timeMsec = (channel_buf[34] & 0xFF) << 8 | channel_buf[35] & 0xFF;
								boolean bMarker = channel_buf[36] == 1;
								int rtpTimeStamp = (channel_buf[38] & 0xFF) << 8 | channel_buf[37] & 0xFF;
								boolean cmbm = (channel_buf[44] & 0x04) != 0;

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
					int chCount = stream.readInt();
					if (chCount <= 0)
						break;
					Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive " + chCount + " " + res.bodySize);
					boolean isValid = true;
					for (int c = 0; c < chCount; c++) {
						byte channel = stream.readByte();
						byte streamCount = stream.readByte();
						Log.d(TAG, ">>>>>>>>>>> WESP10_STREAMINFO_M Receive2 ch " + channel + " streamCount "
								+ streamCount);
						if (streamCount <= 0)
							continue;
						if (this.streams != null) {
							this.streams = null;
						}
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
						if (isValid) {
							// 마지막 채널 표시
							if (c + 1 == chCount) {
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
			throw rethrow$(thrown);
		}
	}
}
