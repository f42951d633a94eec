/*
 * Runs one network session that drives a pan-tilt-zoom camera over a framed binary protocol. The
 * run loop logs in, reads each header and body, and hands them to processingMessage, which fills
 * the preset, group and aux lists, the model name and the position, and queues follow-up requests.
 * Public request methods never write to the socket themselves: each posts a Message to a dedicated
 * HandlerThread, whose callback calls the matching underscore-prefixed writer, so every outgoing
 * frame is written from that one thread. A normal start-up runs login reply, then takeControl
 * (command 4), then its reply, then requestPtzInfo (command 5), then its reply, then loginOK.
 * StopTime is shared between the handler thread, which arms it, and the run loop, which counts it
 * down.
 */
package com.obvito.WebEye;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses the inherited streams, connection flags and writeHeader. Every outgoing frame starts with a
 * 12-byte header built by writeHeader(buffer, 0, command, bodySize).
 */
public class PTZNetCtrl extends BaseNetCtrl {

	private static final String TAG = "WebEye_PTZNetCtrl";

	/**
	 * Sent as the op byte of an action body; START also arms the automatic stop in _doAction.
	 */
	public static final int PTZ_OPERATION_START = 0;
	public static final int PTZ_OPERATION_CONTINUE = 1;
	public static final int PTZ_OPERATION_STOP = 2;

	/**
	 * Type tags of the records in a command 5 reply; tags not matched in processingMessage are
	 * skipped by their length.
	 */
	static final int PTZ_INFO_MODE = 1;
	static final int PTZ_INFO_PRESET = 2;
	static final int PTZ_INFO_GROUP = 3;
	static final int PTZ_INFO_AUX = 4;
	static final int PTZ_INFO_ACTION = 5;
	static final int PTZ_INFO_MODEL = 6;
	static final int PTZ_INFO_GROUP_LIST = 7;
	static final int PTZ_INFO_GET_POS = 8;
	static final int PTZ_INFO_SET_POS = 9;
	static final int PTZ_INFO_NOTIFY = 0xFE;

	public static final int PTZ_MODE_NORMAL = 0;
	public static final int PTZ_MODE_SWING = 1;
	public static final int PTZ_MODE_GROUP = 2;
	public static final int PTZ_MODE_SCHEDULE = 3;

	/**
	 * Action type byte written first in every command 6 body.
	 */
	public static final int PTZ_ACTION_PT = 1;
	static final int PTZ_ACTION_ZOOM = 2;
	static final int PTZ_ACTION_FOCUS = 3;
	static final int PTZ_ACTION_AUTOFOCUS = 4;
	static final int PTZ_ACTION_PRESET = 5;
	static final int PTZ_ACTION_AUX = 6;
	static final int PTZ_ACTION_OSD = 7;
	static final int PTZ_ACTION_ENABLE_GROUP = 8;

	/**
	 * Compared against the result decoded from a command 6 reply; only three of them get their own
	 * log line.
	 */
	public static final int ERR_NO_PTZ = 0x00050001;
	public static final int ERR_NO_PERMISSION_USER = 0x00050002;
	public static final int ERR_NO_BUSH_NOW = 0x00050003;
	public static final int ERR_NO_DEVICE = 0x00050004;
	public static final int ERR_NO_WORKINGMODE = 0x00050005;
	public static final int ERR_INVALID_PRESET = 0x00050006;
	public static final int ERR_PTZACT_FAIL = 0x00050007;

	/**
	 * Message.what codes for the command handler, kept apart from the what values 4, 5, 8 and 9 so
	 * the switch cases never collide.
	 */
	private final int PTZ_GOTOSAVE_PRESET = 0x5006;
	private final int PTZ_ONOFF_AUX = 0x5005;
	private final int PTZ_ACTION_STOP = 0x5007;
	private final int PTZ_DO_ACTION1 = 0x5008;
	private final int PTZ_DO_ACTION2 = 0x5009;

	/**
	 * Every outgoing write runs on this thread through handlerPTZCmd, so writes from UI, timer and
	 * receive threads never interleave.
	 */
	HandlerThread htPTZ;
	Handler handlerPTZCmd;

	private int ptzMode = 0;

	/**
	 * Replaced as a whole by each preset record; null when the record reports zero presets.
	 */
	public PresetInfo[] presetList = null;
	private GroupInfo[] groupList = null;
	private String enabled_group_name = null;
	/**
	 * Set from the extra byte that precedes the entries of a group-list record.
	 */
	private int groupEnableIdx = 0;
	public PresetInfo[] auxList = null;
	private PTZPosInfo posInfo = null;
	public boolean ignoreAreaZoomIn = false;
	public boolean specialPTZ = false;
	public String modelName = null;
	/**
	 * Countdown for the automatic stop: set to 1 on the handler thread when a START is sent,
	 * counted down by the run loop; while it is nonzero, _doAction drops every request.
	 */
	private int StopTime = 0;

	public JWebEyeParm ptzparm = new JWebEyeParm();

	/**
	 * Filled from command 8 replies; only Pan and, for 16-byte bodies, Reserved are stored here.
	 */
	public class PTZPosInfo {
		int Pan;
		int Tilt;
		int Zoom;
		int Reserved;
	}

	/**
	 * mTimer polls the position every 10 s once a position reply arrives for a special model;
	 * mKeepAliveTimer sends a keep-alive every 30 s once model info arrives.
	 */
	private Timer mTimer = null;
	private Timer mKeepAliveTimer = null;
	private boolean mKeepAliveStarted = false;
	private boolean mTimerStarted = false;
	/**
	 * mStatusFlag holds 6 or 9 sensor bits from Pan; nvalue holds four shorts from the position
	 * reply.
	 */
	private boolean[] mStatusFlag = null;
	private short[] nvalue = null;

	/**
	 * The handler thread is started here, before run, so requests can be queued as soon as the
	 * object exists; mTimer is created now but scheduled only later.
	 */
	public PTZNetCtrl(JWebEyeParm parm) {

		super();

		webeyeParm = parm;

		ptzparm.category = 5;
		category = 5;
		htPTZ = new HandlerThread("HandlerThreadPTZ");
		htPTZ.start();

		handlerPTZCmd = new Handler(htPTZ.getLooper(), callbackPTZ);

		if (mTimer == null)
			mTimer = new Timer();

		mStatusFlag = new boolean[6];
		nvalue = new short[4];
	}

	/**
	 * Runs on the Timer thread and only queues a position request, so the write still happens on
	 * the handler thread.
	 */
	class MyTimer extends TimerTask {
		@Override
		public void run() {
			requestGetPos();
		}
	}

	class KeepAliveTimer extends TimerTask {
		@Override
		public void run() {
			sendKeepAlive();
			Log.d(TAG, "[PTZ] SendKeepAlive");
		}
	}

	/**
	 * Carries four action arguments through Message.obj, since arg1 and arg2 hold only two ints.
	 */
	private class ActionInfo {
		int actionType;
		int opType;
		int val1;
		int val2;
	}

	public class PresetInfo {
		public byte number;
		public String name;

		public PresetInfo(byte _number, String _name) {
			number = _number;
			name = _name;
		}
	}

	public class GroupInfo {
		public byte number;
		public String name;

		public GroupInfo(byte _number, String _name) {
			number = _number;
			name = _name;
		}
	}

	@Override
	public void run() {

		// The payload buffer is reused for every frame; bodies larger than it are skipped without
		// being parsed.
		JWESP10Header header = new JWESP10Header();
		byte[] payload = new byte[4108];
		boolean running = true;

		// On login failure the timer and handler thread are shut down before the receive loop ever
		// starts.
		if (0 != RequestLogin("wesp.ptz")) {
			webeyeParm.webeyeService.loginFail(webeyeParm, -1);
			onDisconnect();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			htPTZ.quit();
			return;
		}

		// Once running turns false after a read error, nothing here sets it back, so the loop only
		// sleeps in 100 ms steps until isTerminate is set.
		while (!isTerminate) {
			if (!isConnected || !running) {
				Utility.try2SleepMilliSec(100);
				continue;
			}
			if (false == readHeader(header)) {
				Log.d(TAG, "[PTZ]Network Error.");
				running = false;
			} else {
				// An error header in category 1 is reported as a login failure, but the frame is
				// still read and processed below.
				if ((header.errorCode != 0) && (header.categoryId == 1)) {
					webeyeParm.webeyeService.loginFail(ptzparm, -1);
					onDisconnect();
				}

				// The oversized body is skipped so the next read starts on a header boundary.
				if (header.bodySize > 4108) {
					Log.d(TAG, "[PTZ]Invalid Body Size.");
					try {
						inStream.skipBytes(header.bodySize);
					} catch (IOException ex) {
						running = false;
					}
				} else if (header.bodySize > 0) {
					try {
						inStream.readFully(payload, 0, header.bodySize);
					} catch (IOException ex) {
						running = false;
					}
				}
				// A command 4 reply with error 5 is reported as login failure code 5 instead of
				// being processed.
				if ((header.commandId == 4) && (header.errorCode == 5)) {
					webeyeParm.webeyeService.loginFail(ptzparm, 5);
				} else if (running && header.bodySize <= 4108) {
					processingMessage(header, payload);
				}
				Utility.try2SleepMilliSec(5);
			}

			// a started move is stopped again after one more loop pass
			if (StopTime > 0) {
				StopTime--;
				if (StopTime < 0)
					StopTime = 0;
				if (StopTime == 0) {
					// Sends a pan-tilt STOP through the queue; _doAction accepts it because
					// StopTime is already 0. The countdown only runs after a header has been read,
					// so the stop follows the next received frame.
					doAction(1, 2, 64, 64);
				}
			}

		}

		// HandlerThread.quit drops any requests still queued but not yet written.
		if (mTimer != null) {
			mTimerStarted = false;
			mTimer.cancel();
			mTimer = null;
		}

		if (mKeepAliveStarted) {
			mKeepAliveStarted = false;
			mKeepAliveTimer.cancel();
			mKeepAliveTimer = null;
		}
		htPTZ.quit();
	}

	@SuppressWarnings("deprecation")
	private void processingMessage(JWESP10Header header, byte[] body) {
		DataInputStream is = null;
		ByteArrayInputStream bi = null;
		try {
			if (header.bodySize > 0 && body != null) {
				bi = new ByteArrayInputStream(body, 0, header.bodySize);
				is = new DataInputStream(bi);
			}

			// Login reply: -1 ends the session; 0 either opens the site by serial (win_dvr 2) or
			// requests control, and a failure to queue that request is reported as login failure
			// -2.
			if (header.commandId == 1) {
				int bLoginRes = LoginResponse(header, is);
				if (bLoginRes == -1) {
					webeyeParm.webeyeService.loginFail(webeyeParm, -1);
					Disconnect();
					return;
				} else if (bLoginRes == 0) {
					if (2 == webeyeParm.win_dvr) {
						openSite(webeyeParm.serial);
					} else {
						int errCode = takeControl();
						if (errCode != 0) {
							webeyeParm.webeyeService.loginFail(webeyeParm, -2);
							Disconnect();
						}
						return;
					}
				}
			} else if (header.commandId == 2) {
				webeyeParm.webeyeService.ptzDisconnect(0);
			} else if (header.commandId == 4) {

				// Reply to takeControl: a 4-byte field is skipped, then the info request is
				// queued.
				if (is != null) {
					is.readInt();
				}
				requestPtzInfo();
			} else if (header.commandId == 5) {

				// Info reply: an int count, then records of a 1-byte type, a 2-byte length and a
				// payload. A preset record with 2 presets is 1 count byte plus 2 × (1 ID byte + 24
				// name bytes) = 51 bytes.
				try {
					if (is == null) {
						webeyeParm.webeyeService.ptzDisconnect(0);
						return;
					}
					int infocount = is.readInt();
					Log.d(TAG, "infocount = " + infocount + ", " + header.bodySize);
					byte[] s = new byte[1024 * 2];
					for (int i = 0; i < infocount; i++) {
						// Once the body is used up, the remaining iterations do nothing.
						if (is.available() <= 0) {
							continue;
						}
						byte infoType = is.readByte();
						int infoLen = is.readShort();
						// A zero-length record carries no payload, so nothing more is consumed for
						// it.
						if (infoLen <= 0)
							continue;

						if (infoType == PTZ_INFO_MODE) {
							ptzMode = is.readByte();
						} else if (infoType == PTZ_INFO_PRESET) {
							int preset_cnt = is.readUnsignedByte();
							presetList = null;
							if (preset_cnt > 0) {
								presetList = new PresetInfo[preset_cnt];
								for (int j = 0; j < preset_cnt; j++) {
									byte preset_ID = is.readByte();
									// Names share the scratch buffer s; getStrLength limits each
									// name to its 24-byte field.
									int reserved = is.read(s, 0, 24);
									String preset_name = new String(s, 0, Utility.getStrLength(s, 24));
									presetList[j] = new PresetInfo(preset_ID, preset_name);
								}
							}
						} else if (infoType == PTZ_INFO_GROUP) {
							int len = is.read(s, 0, infoLen);
							enabled_group_name = new String(s, 0, Utility.getStrLength(s, infoLen));
						} else if (infoType == PTZ_INFO_GROUP_LIST) {
							if (infoLen > 0) {
								int group_cnt = is.readUnsignedByte();
								groupList = null;
								if (group_cnt > 0) {
									groupList = new GroupInfo[group_cnt];
									// The group list has one extra byte, the enabled index, before
									// its entries.
									groupEnableIdx = is.readByte();
									for (int j = 0; j < group_cnt; j++) {
										byte group_ID = is.readByte();
										int reserved = is.read(s, 0, 24);
										String groupname = new String(s, 0, Utility.getStrLength(s, 24));
										groupList[j] = new GroupInfo(group_ID, groupname);
									}
								}
							}
						} else if (infoType == PTZ_INFO_AUX) {
							int aux_cnt = is.readUnsignedByte();
							auxList = null;
							if (aux_cnt > 0) {
								auxList = new PresetInfo[aux_cnt];
								for (int j = 0; j < aux_cnt; j++) {
									byte aux_ID = is.readByte();
									int reserved = is.read(s, 0, 24);
									String aux_name = new String(s, 0, Utility.getStrLength(s, 24));
									auxList[j] = new PresetInfo(aux_ID, aux_name);
								}
							}
						} else if (infoType == PTZ_INFO_ACTION) {
							byte actionFlags = is.readByte();
						} else if (infoType == PTZ_INFO_MODEL) {
							// The model record is a 16-byte name, followed by 4 more bytes only
							// when its length is 20.
							int reserved = is.read(s, 0, 16);
							String model_name = new String(s, 0, Utility.getStrLength(s, 16));

							if (infoLen == 20) {
								int reserved32 = is.readInt();
							}

							// The keep-alive timer is scheduled at most once per session, on the
							// first model record.
							if (!mKeepAliveStarted) {
								mKeepAliveStarted = true;
								if (mKeepAliveTimer == null)
									mKeepAliveTimer = new Timer();
								mKeepAliveTimer.schedule(new KeepAliveTimer(), 30000, 30000);
							}

							modelName = model_name;

							// Two specific model names turn on specialPTZ and request a position,
							// whose reply then starts position polling.
							if ((modelName.compareToIgnoreCase("INOS-V600") == 0 || modelName.compareToIgnoreCase("INOS-V900") == 0)) {
								Log.d(TAG, "PTZ_INFO_MODEL[" + modelName + "]");
								specialPTZ = true;
								requestGetPos();
							} else {
								specialPTZ = false;
							}
						} else {
							// Unknown record types are read past by their length so the next
							// record stays aligned.
							int len = is.read(s, 0, infoLen);
						}
					}
					// loginOK is reported only after every record has been walked; a parse
					// exception instead falls to the catch below.
					webeyeParm.webeyeService.loginOK(ptzparm);
				} catch (java.lang.Exception exp) {
					exp.printStackTrace();
					// on a broken info reply, control is requested again
					takeControl();
				}
			} else if (header.commandId == 6) {

				// result code is read big-endian from body bytes 5..8
				int bResult;
				bResult = 0;
				// Bodies of 8 bytes or fewer leave bResult at 0 and log as OK. For example, bytes
				// 00 05 00 07 at positions 5 to 8 give 0x00050007, which is ERR_PTZACT_FAIL.
				if (header.bodySize > 8) {
					for (int i = 5; i <= 8; i++) {
						bResult = (bResult << 8) + (body[i] & 0xFF);
					}
				}

				if (ERR_PTZACT_FAIL == bResult) {
					Log.d(TAG, "WESP10_PTZACTION ERR_PTZACT_FAIL~!!");
				} else if (ERR_INVALID_PRESET == bResult) {
					Log.d(TAG, "WESP10_PTZACTION ERR_INVALID_PRESET~!!");
				} else if (ERR_NO_BUSH_NOW == bResult) {
					Log.d(TAG, "WESP10_PTZACTION ERR_NO_BUSH_NOW~!!");
				} else {
					Log.d(TAG, "WESP10_PTZACTION OK~!!" + bResult);
				}
			} else if (header.commandId == 8) {
				// The position body is a 4-byte Pan followed by four shorts, 12 bytes, plus a
				// 4-byte Reserved when the body is 16 bytes. Pan carries the sensor bits for
				// special models.
				if (is == null)
					return;
				if (posInfo == null)
					posInfo = new PTZPosInfo();
				posInfo.Pan = is.readInt();
				short Tilt = is.readShort();
				short Zoom = is.readShort();
				short Remote = is.readShort();
				short Temper = is.readShort();
				if (header.bodySize == 16) {
					posInfo.Reserved = is.readInt();
				}
				if (specialPTZ) {
					Log.d(TAG, "posInfo.Pan = " + posInfo.Pan);
					checkBitValue(posInfo.Pan);
					if (modelName.compareToIgnoreCase("INOS-V900") == 0) {
						checkBitValue_Temperature(Tilt, Zoom, Remote, Temper);
					}
					// The polling timer is scheduled once; its 10 s requests bring new replies,
					// which keep the sensor flags current.
					if (!mTimerStarted) {
						mTimerStarted = true;
						if (mTimer == null)
							mTimer = new Timer();
						mTimer.schedule(new MyTimer(), 10000, 10000);
					}
				}
			} else if (header.commandId == 9) {

			} else if (header.commandId == 4099) {
				// Command 4099 makes the session request control again.
				takeControl();
			} else {
				System.out.println("Unknown Message." + header.commandId + " " + header.bodySize);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (is != null)
					is.close();
				if (bi != null)
					bi.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The default width reads bits 1 to 6 into six flags; the wider model reads bits 0 to 8 into a
	 * newly allocated nine-flag array. For example, with six flags and nValue 0x06, the masks 2
	 * and 4 match, so flags 0 and 1 are true and the rest are false.
	 */
	private void checkBitValue(int nValue) {

		int size = 6;
		if (modelName.compareToIgnoreCase("INOS-V900") == 0) {
			size = 9;
			mStatusFlag = null;
			mStatusFlag = new boolean[9];
		}

		for (int i = 0; i < size; i++) {
			int no = 1;
			if (size == 6)
				no <<= i + 1;
			else
				no <<= i;
			mStatusFlag[i] = false;
			if ((nValue & no) == no) {
				mStatusFlag[i] = true;
			}
		}
		if (webeyeParm.webeyeService != null) {
			webeyeParm.webeyeService.ptzSensorStatus(mStatusFlag, nvalue);
		}
	}

	/**
	 * Stores the four shorts and reports them together with the flags from the last checkBitValue
	 * call.
	 */
	private void checkBitValue_Temperature(short Tilt, short Zoom, short Remote, short Temper) {
		nvalue[0] = Tilt;
		nvalue[1] = Zoom;
		nvalue[2] = Remote;
		nvalue[3] = Temper;
		if (webeyeParm.webeyeService != null) {
			webeyeParm.webeyeService.ptzSensorStatus(mStatusFlag, nvalue);
		}
	}
	
	/**
	 * Returns -1 when not connected; 0 only means the request was queued, not that it was written.
	 */
	public int takeControl() {
		if (webeyeParm == null || isConnected == false) return -1;

		Message message = handlerPTZCmd.obtainMessage(4);
		handlerPTZCmd.sendMessage(message);

		return 0;

	}

	/**
	 * Writes command 4 with a 1-byte body holding the channel number; a write error only sets
	 * isNetError.
	 */
	private void _takeControl() {
		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();

		writeHeader(buffer, 0, 4, 1);

		try {
			outStream.write(buffer, 0, buffer.length);

			outStream.writeByte((byte)webeyeParm.channelNum);

			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}

	/**
	 * Queues the command 5 info request; returns -1 without queuing when not connected.
	 */
	private int requestPtzInfo() {
		if (webeyeParm == null || isConnected == false) return -1;

		Message message = handlerPTZCmd.obtainMessage(5);
		handlerPTZCmd.sendMessage(message);

		return 0;
	}

	private void _requestPtzInfo() {

		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();

		// Command 5 with a 1-byte body.
		writeHeader(buffer, 0, 5, 1);

		try {
			outStream.write(buffer, 0, buffer.length);
			outStream.writeByte(0xFF);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}

	/**
	 * Has no connection check because it is also called from the polling timer thread.
	 */
	public void requestGetPos() {
		Message message = handlerPTZCmd.obtainMessage(8);
		handlerPTZCmd.sendMessage(message);
	}

	private void _requestGetPos() {
		byte[] buffer = new byte[12];

		JWESP10Header header = new JWESP10Header();

		// The position request has an empty body.
		writeHeader(buffer, 0, 8, 0);

		try {
			outStream.write(buffer, 0, buffer.length);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}

	/**
	 * synchronized only guards the queuing; the write itself happens later on the handler thread.
	 */
	public synchronized int requestSetPos(int count, int error) {
		if (webeyeParm == null || isConnected == false) return -1;

		Message message = handlerPTZCmd.obtainMessage(9, count, error);
		handlerPTZCmd.sendMessage(message);

		return 0;

	}

	private void _requestSetPos(int count, int error) {

		byte[] buffer = new byte[12];

		JWESP10Header header = new JWESP10Header();

		// The body is 12 bytes: a zero int, count and error.
		writeHeader(buffer, 0, 9, 12);

		try {
			outStream.write(buffer, 0, buffer.length);
			outStream.writeInt(0);
			outStream.writeInt(count);
			outStream.writeInt(error);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}

	public synchronized int gotosavePreset(byte presetNo, int flag) {
		if (webeyeParm == null || isConnected == false) return -1;

		Message message = handlerPTZCmd.obtainMessage(PTZ_GOTOSAVE_PRESET, presetNo, flag);
		handlerPTZCmd.sendMessage(message);

		return 0;
	}

	/**
	 * The body is 5 bytes: the action type, a 2-byte length of 2, the flag byte and the preset
	 * number.
	 */
	private void _gotosavePreset(byte presetNo, int flag) {
		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(buffer, 0, 6, 5);

		try {
			outStream.write(buffer, 0, buffer.length);

			outStream.writeByte(PTZ_ACTION_PRESET);
			outStream.writeShort(2);
			outStream.writeByte((byte) flag);
			outStream.writeByte(presetNo);
			outStream.flush();
			Log.d(TAG, "preset id " + presetNo + " flag " + flag);
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}

	}

	public synchronized int auxonoffPreset(byte presetNo, int flag) {
		if (webeyeParm == null || isConnected == false) return -1;

		Message message = handlerPTZCmd.obtainMessage(PTZ_ONOFF_AUX, presetNo, flag);
		handlerPTZCmd.sendMessage(message);

		return 0;
	}

	/**
	 * Same 5-byte layout as the preset command, with the aux action type.
	 */
	private void _auxonoffPreset(byte presetNo, int flag) {
		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(buffer, 0, 6, 5);

		try {
			outStream.write(buffer, 0, buffer.length);

			outStream.writeByte(PTZ_ACTION_AUX);
			outStream.writeShort(2);
			outStream.writeByte((byte) flag);
			outStream.writeByte(presetNo);
			outStream.flush();
			Log.d(TAG, "aux id " + presetNo + " flag " + flag);
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}

	}

	/**
	 * Skipped completely for special models, so they receive no explicit stop from this path.
	 */
	public int doAction_stop(int actionType, int op, int val1, int val2) {
		if (webeyeParm == null || isConnected == false) return -1;

		if (specialPTZ == true)
			return 0;

		ActionInfo info = new ActionInfo();
		info.actionType = actionType;
		info.opType = op;
		info.val1 = val1;
		info.val2 = val2;

		Log.d(TAG, "doAction_stop: actionType " + info.actionType + " opType " + info.opType);
		Message message = handlerPTZCmd.obtainMessage(PTZ_ACTION_STOP, info);
		handlerPTZCmd.sendMessage(message);

		return 0;
	}

	private void _doAction_stop(int actionType, int op, int val1, int val2) {
		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();

		// A pan-tilt body is 6 bytes (type, length 3, op, val1, val2); other types are 5 bytes and
		// send only op and val2, so val1 is dropped.
		if (actionType == PTZ_ACTION_PT)
			writeHeader(buffer, 0, 6, 6);
		else
			writeHeader(buffer, 0, 6, 5);

		try {
			// A missing stream is reported as a disconnect instead of being written to.
			if (outStream == null) {
				webeyeParm.webeyeService.ptzDisconnect(0);
				return;
			}
			outStream.write(buffer, 0, buffer.length);

			outStream.writeByte((byte) actionType);
			if (actionType == PTZ_ACTION_PT) {
				outStream.writeShort(3);
				outStream.writeByte((byte) op);
				outStream.writeByte((byte) val1);
				outStream.writeByte((byte) val2);
			} else {
				outStream.writeShort(2);
				outStream.writeByte((byte) op);
				outStream.writeByte((byte) val2);
			}
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}
	}

	/**
	 * Special models ignore CONTINUE (op 1) requests from this method.
	 */
	public int doAction(int actionType, int op, int val1, int val2) {
		if (webeyeParm == null || isConnected == false) return -1;

		if (specialPTZ == true && op == 1)
			return 0;

		ActionInfo info = new ActionInfo();
		info.actionType = actionType;
		info.opType = op;
		info.val1 = val1;
		info.val2 = val2;

		Message message = handlerPTZCmd.obtainMessage(PTZ_DO_ACTION1, info);
		handlerPTZCmd.sendMessage(message);

		return 0;

	}

	/**
	 * Any request that arrives while StopTime is nonzero is dropped, including a stop; a START
	 * sets StopTime to 1, so the run loop sends one automatic stop on its next pass.
	 */
	private void _doAction(int actionType, int op, int val1, int val2) {
		if (StopTime != 0)
			return;

		if (op == PTZ_OPERATION_START)
			StopTime = 1;

		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();

		// Always writes the 6-byte, three-value layout, whatever the action type.
		writeHeader(buffer, 0, 6, 6);

		try {
			if (outStream == null) {
				webeyeParm.webeyeService.ptzDisconnect(0);
				return;
			}
			outStream.write(buffer, 0, buffer.length);

			outStream.writeByte((byte) actionType);
			outStream.writeShort(3);
			outStream.writeByte((byte) op);
			outStream.writeByte((byte) val1);
			outStream.writeByte((byte) val2);
			outStream.flush();
		} catch (NullPointerException e) {
			isNetError = true;
			e.printStackTrace();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}

	}

	/**
	 * Variant for actions with a single value; it shares the CONTINUE filter for special models.
	 */
	public int doAction(int actionType, int op, int val1) {
		if (webeyeParm == null || isConnected == false) return -1;

		if (specialPTZ == true && op == 1)
			return 0;

		ActionInfo info = new ActionInfo();
		info.actionType = actionType;
		info.opType = op;
		info.val1 = val1;

		Message message = handlerPTZCmd.obtainMessage(PTZ_DO_ACTION2, info);
		handlerPTZCmd.sendMessage(message);

		return 0;

	}

	/**
	 * Shares the StopTime gate with the four-value variant and writes the 5-byte, one-value
	 * layout.
	 */
	private void _doAction(int actionType, int op, int val1) {
		if (StopTime != 0)
			return;

		if (op == PTZ_OPERATION_START)
			StopTime = 1;

		byte[] buffer = new byte[12];
		JWESP10Header header = new JWESP10Header();
		writeHeader(buffer, 0, 6, 5);

		try {
			outStream.write(buffer, 0, buffer.length);

			outStream.writeByte((byte) actionType);
			outStream.writeShort(2);
			outStream.writeByte((byte) op);
			outStream.writeByte((byte) val1);
			outStream.flush();
		} catch (IOException e) {
			isNetError = true;
			e.printStackTrace();
		}

	}

	/**
	 * Runs on htPTZ; each what code maps to exactly one writer, and unknown codes are ignored.
	 */
	Handler.Callback callbackPTZ = new Handler.Callback() {

		@Override
		@SuppressWarnings("deprecation")
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				_takeControl();
				break;
			case 5:
				_requestPtzInfo();
				break;

			case 8:
				_requestGetPos();
				break;

			case 9:
				_requestSetPos(msg.arg1, msg.arg2);
				break;

			case PTZ_ONOFF_AUX: {
				int presetNo = msg.arg1;
				int flag = msg.arg2;
				_auxonoffPreset((byte) presetNo, flag);
			}
				break;
			case PTZ_GOTOSAVE_PRESET: {
				int presetNo = msg.arg1;
				int flag = msg.arg2;
				_gotosavePreset((byte) presetNo, flag);
			}
				break;
			case PTZ_ACTION_STOP: {
				ActionInfo info = (ActionInfo) msg.obj;
				_doAction_stop(info.actionType, info.opType, info.val1, info.val2);
			}
				break;
			case PTZ_DO_ACTION1: {
				ActionInfo info = (ActionInfo) msg.obj;
				_doAction(info.actionType, info.opType, info.val1, info.val2);
			}
				break;
			case PTZ_DO_ACTION2: {
				ActionInfo info = (ActionInfo) msg.obj;
				_doAction(info.actionType, info.opType, info.val1);
			}
				break;
			default:
				break;
			}

			return false;
		}
	};

}
