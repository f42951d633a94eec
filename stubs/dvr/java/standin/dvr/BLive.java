/*
 * Stand-in recorder (stubs/dvr): B-protocol live view (category 1), as bProtocol.LayerLiveParser
 * asks for it: channel names (CONTENTINFO 4), the time (CURRENT_TIME 8, the parser's keep-alive),
 * each channel's streams (STREAMINFO 10, multi-channel STREAMINFO_M 265: numbered as MonitorService
 * numbers the WESP ones, 1 and 2 H.264, the high at 1080p and the low at CIF, which the playback
 * screens take, 3 JPEG), and the pictures themselves: SERVICE_START 6 (one channel) or
 * SERVICE_START_M 264 (a page of channels) until SERVICE_STOP 7 or disconnect. Every picture,
 * whichever stream is asked, is a Picture JPEG of its channel and time behind the 67-byte media
 * header the parser reads (stream number 2, channel, encoding 3 = JPEG, time, PTZ flag); the app
 * takes the JPEG encoding from the frames. The same
 * category carries audio (LayerLiveAudioParser: a 440 Hz tone in G.711 mu-law, four messages a
 * second) and talk-back (LayerLiveMicParser: what the app's microphone sends is kept in the
 * recorder's LiveState), both announced in CONTENTINFO after the channels.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class BLive implements BLine.Service {
	static final int CATEGORY = 1;
	static final int CONTENTINFO = 4, SERVICE_START = 6, SERVICE_STOP = 7, CURRENT_TIME = 8, STREAMINFO = 10;
	static final int SERVICE_START_M = 264, STREAMINFO_M = 265;
	static final int ENC_H264 = 6, ENC_JPEG = 3, ENC_G711 = 6, RES_CIF = 2, RES_1080P = 11;
	static final int CONT_VID = 0, CONT_AUD = 1, CONT_MIC = 4, AUDIO_RATE = 8000, TALK_HEADER = 31;
	static final int MEDIA_HEADER = 67;
	static final long FRAME_INTERVAL_MS = 250;

	/** What one connection watches: its channels (1-based), the command its frames carry, sound or pictures. */
	private static class Watch {
		int command;
		int[] channels;
		boolean audio;
	}

	private final Map<Integer, Watch> watches = new ConcurrentHashMap<>();
	private Thread sender;

	@Override
	public boolean handle(BLine line, BLine.Msg m) throws IOException {
		if (m.category != CATEGORY)
			return false;
		DataInputStream d = m.data();
		switch (m.command) {
		case CONTENTINFO:
			line.reply(m, 0, contentInfo(line.recorder.unit, true));
			return true;
		case CURRENT_TIME:
			line.reply(m, 0, currentTime(line.recorder));
			return true;
		case STREAMINFO:
			line.reply(m, 0, streamInfo(d.readUnsignedByte()));
			return true;
		case STREAMINFO_M: {
			int n = d.readInt();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(body);
			o.writeInt(n);
			for (int i = 0; i < n; i++) {
				o.writeByte(d.readUnsignedByte());
				o.writeByte(3);
				writeStream(o, 1, ENC_H264, 30, RES_1080P, false);
				writeStream(o, 2, ENC_H264, 1000 / (int) FRAME_INTERVAL_MS, RES_CIF, false);
				writeStream(o, 3, ENC_JPEG, 1000 / (int) FRAME_INTERVAL_MS, RES_CIF, false);
			}
			line.reply(m, 0, body.toByteArray());
			return true;
		}
		case SERVICE_START_M: {
			int n = d.readInt();
			Watch w = new Watch();
			w.command = SERVICE_START_M;
			w.channels = new int[n];
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(body);
			o.writeInt(n);
			for (int i = 0; i < n; i++) {
				d.readByte(); // vendor
				d.readByte(); // encoding asked
				d.readByte(); // request mode
				w.channels[i] = d.readUnsignedByte();
				int stream = d.readUnsignedByte();
				o.writeByte(w.channels[i]);
				o.writeByte(stream);
				o.writeInt(0);
			}
			line.reply(m, 0, body.toByteArray());
			watch(line, m.conn, w);
			return true;
		}
		case SERVICE_START:
			if (m.transmit == BLine.TRANSMIT_CLI)
				return true; // the app's acknowledgement of a frame
			if (m.transmit == BLine.TRANSMIT_SVR) { // talk-back from the app's microphone
				LiveState state = LiveState.of(line.recorder);
				synchronized (state) {
					if (m.body.length > TALK_HEADER)
						state.talk.write(m.body, TALK_HEADER, m.body.length - TALK_HEADER);
					state.talkFrames++;
				}
				return true;
			}
			if (m.body.length >= 8 && m.body[4] == CONT_MIC) {
				line.reply(m, 0, null); // the app starts recording
				return true;
			}
			if (m.body.length >= 8 && m.body[4] == CONT_AUD) {
				Watch w = new Watch();
				w.command = SERVICE_START;
				w.channels = new int[] { m.body[7] & 0xff };
				w.audio = true;
				line.reply(m, 0, new byte[24]);
				watch(line, m.conn, w);
				return true;
			}
			if (m.body.length >= 8) {
				d.readInt();
				d.readByte();
				d.readByte();
				d.readByte();
				Watch w = new Watch();
				w.command = SERVICE_START;
				w.channels = new int[] { d.readUnsignedByte() };
				byte[] res = new byte[24];
				res[5] = ENC_JPEG;
				res[6] = (byte) (1000 / FRAME_INTERVAL_MS);
				res[11] = RES_CIF;
				line.reply(m, 0, res);
				watch(line, m.conn, w);
			}
			return true;
		case SERVICE_STOP:
			stop(line, m.conn);
			return true;
		default:
			return false;
		}
	}

	/** Each channel's name, and with sound the audio and talk-back inputs after them. */
	static byte[] contentInfo(Unit u) throws IOException {
		return contentInfo(u, false);
	}

	static byte[] contentInfo(Unit u, boolean sound) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		o.writeInt(u.channels + (sound ? 2 : 0));
		for (int ch = 1; ch <= u.channels; ch++) {
			byte[] name = ("Camera " + ch).getBytes(StandardCharsets.US_ASCII);
			o.writeByte(0); // video
			o.writeByte(ENC_JPEG);
			o.writeByte(0);
			o.writeByte(ch);
			o.writeInt(name.length);
			o.write(name);
		}
		if (!sound)
			return body.toByteArray();
		o.write(new byte[] { CONT_AUD, ENC_G711, 0, (byte) 0xff }); // every channel's sound
		o.writeInt(8);
		o.writeShort(8); // bits
		o.writeShort(1); // channels
		o.writeShort(AUDIO_RATE);
		o.writeShort(AUDIO_RATE * (int) FRAME_INTERVAL_MS / 1000); // bytes a message
		o.write(new byte[] { CONT_MIC, ENC_G711, 0, 0 }); // the talk-back input
		o.writeInt(8);
		o.writeShort(16);
		o.writeShort(1);
		o.writeShort(AUDIO_RATE);
		o.writeShort(320);
		return body.toByteArray();
	}

	/** A quarter second of a 440 Hz tone in G.711 mu-law, behind the audio frame header. */
	static byte[] audioFrame(int channel, long time, int timezone) throws IOException {
		int n = AUDIO_RATE * (int) FRAME_INTERVAL_MS / 1000;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		o.write(new byte[] { CONT_AUD, 1, 0, 0, (byte) channel });
		o.writeInt(0); // no error
		o.write(new byte[21]);
		o.writeInt((int) (time / 1000));
		o.writeShort((int) (time % 1000));
		o.writeByte(0);
		o.writeShort(timezone);
		o.writeInt(n);
		long first = time * AUDIO_RATE / 1000;
		for (int i = 0; i < n; i++)
			o.writeByte(MonitorService.ulaw((int) (8000 * Math.sin(2 * Math.PI * 440 * (first + i) / AUDIO_RATE))));
		return body.toByteArray();
	}

	static byte[] currentTime(Recorder r) throws IOException {
		long now = System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		o.writeInt((int) (now / 1000));
		o.writeShort((int) (now % 1000));
		o.writeByte(TimeZone.getDefault().inDaylightTime(new java.util.Date(now)) ? 1 : 0);
		o.writeShort(r.timezone);
		return body.toByteArray();
	}

	/** A channel's three streams as STREAMINFO tells them. */
	static byte[] streamInfo(int channel) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		o.writeByte(channel);
		o.writeByte(3);
		o.writeShort(0);
		writeStream(o, 1, ENC_H264, 30, RES_1080P, true);
		writeStream(o, 2, ENC_H264, 1000 / (int) FRAME_INTERVAL_MS, RES_CIF, true);
		writeStream(o, 3, ENC_JPEG, 1000 / (int) FRAME_INTERVAL_MS, RES_CIF, true);
		return body.toByteArray();
	}

	/** One stream as STREAMINFO (full) or STREAMINFO_M (short) describes it. */
	private static void writeStream(DataOutputStream o, int no, int enc, int fps, int res, boolean full) throws IOException {
		o.writeByte(no);
		o.writeByte(enc);
		o.writeInt(fps << 24);
		o.writeByte(res);
		o.writeByte(7); // quality
		if (full) {
			o.writeByte(enc);
			o.writeInt(fps << 24);
			o.writeByte(res);
			o.writeByte(7);
			o.write(new byte[5]);
		}
	}

	/** A live picture of channel at time: the media header, then the JPEG. */
	static byte[] frame(int channel, long time) {
		byte[] jpeg = Picture.jpeg(channel, time);
		byte[] b = new byte[MEDIA_HEADER + jpeg.length];
		b[1] = 2; // frame version: a 43-byte frame block
		b[4] = (byte) channel;
		b[27] = ENC_JPEG;
		int sec = (int) (time / 1000), ms = (int) (time % 1000);
		b[30] = (byte) (sec >> 24);
		b[31] = (byte) (sec >> 16);
		b[32] = (byte) (sec >> 8);
		b[33] = (byte) sec;
		b[34] = (byte) (ms >> 8);
		b[35] = (byte) ms;
		b[36] = 1; // last packet of the frame
		b[43] = RES_CIF;
		b[44] = 0x04; // key frame
		b[61] = 0x40; // the camera has PTZ
		System.arraycopy(jpeg, 0, b, MEDIA_HEADER, jpeg.length);
		return b;
	}

	private synchronized void watch(BLine line, int conn, Watch w) {
		watches.put(conn, w);
		if (sender != null)
			return;
		sender = Recorder.daemon(() -> {
			try {
				while (true) {
					synchronized (this) {
						if (watches.isEmpty()) {
							sender = null;
							return;
						}
					}
					long now = System.currentTimeMillis();
					for (Map.Entry<Integer, Watch> e : watches.entrySet())
						for (int ch : e.getValue().channels)
							line.send(BLine.TRANSMIT_SVR, CATEGORY, e.getKey(), e.getValue().command, 0,
									e.getValue().audio ? audioFrame(ch, now, line.recorder.timezone) : frame(ch, now));
					Thread.sleep(FRAME_INTERVAL_MS);
				}
			} catch (IOException | InterruptedException e) {
				synchronized (this) {
					sender = null;
				}
			}
		}, "standin-b-live");
	}

	@Override
	public synchronized void stop(BLine line, int conn) {
		if (conn < 0) {
			watches.clear();
			if (sender != null)
				sender.interrupt();
		} else {
			watches.remove(conn);
		}
	}
}
