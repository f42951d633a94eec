/*
 * Stand-in recorder (stubs/dvr): live monitoring as the app's MonitorNetCtrl, MonitorNetCtrl_Audio
 * and MonitorNetCtrl_Mic ask for it (SNI wesp.monitor, category 1): CONTENTINFO 4 (each channel's
 * name, the audio input: G.711 mu-law 8 kHz, and the talk-back input), STREAMINFO 10 (each channel's
 * streams numbered as the app reads them: 1 and 2 H.264, the high and the low, which the playback
 * screens take, 3 JPEG), RESOLUTIONINFO 12, and SERVICE_START 6 of video (the channels and
 * codec asked: a Picture of each channel with the current time, twice a second, as JPEG or as one
 * H.264 key frame by jcodec, behind the 67-byte frame header MonitorNetCtrl reads; channel 0, a
 * Windows recorder's remote desktop, is its Desktop at 1080p, always as JPEG), of audio (a
 * 440 Hz tone, four messages a second) or of the microphone (the app's talk-back messages are kept
 * in LiveState). SERVICE_STOP 7 stops what it names.
 */
package standin.dvr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;

public class MonitorService implements Service {
	static final int CATEGORY = 1;
	static final int CONTENTINFO = 4, START = 6, STOP = 7, STREAMINFO = 10, RESOLUTIONINFO = 12;
	static final int CONT_VID = 0, CONT_AUD = 1, CONT_MIC = 4;
	static final int ENC_JPEG = 3, ENC_H264 = 6, ENC_G711 = 6, RES_QCIF = 1, RES_CIF = 2, RES_1080P = 11;
	static final int FRAME_HEADER = 67, AUDIO_RATE = 8000;
	static final long TICK_MS = 250;

	private Session session;
	/** channel -> codec of the video asked */
	private final Map<Integer, Integer> video = new LinkedHashMap<>();
	private int audioChannel = -1;
	private boolean closed;
	private Thread streamer;
	private long samples;

	@Override
	public String sni() {
		return "wesp.monitor";
	}

	@Override
	public int category() {
		return CATEGORY;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		DataInputStream d = f.data();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		switch (f.command) {
			case CONTENTINFO:
				o.writeInt(s.unit.channels + 2);
				for (int ch = 1; ch <= s.unit.channels; ch++) {
					byte[] name = ("CAM " + ch).getBytes(Frame.EUC_KR);
					o.write(new byte[] { CONT_VID, 0, 0, (byte) ch });
					o.writeInt(name.length);
					o.write(name);
				}
				o.write(new byte[] { CONT_AUD, ENC_G711, 0, (byte) 0xff });
				o.writeInt(8);
				o.writeShort(1);
				o.writeShort(1);
				o.writeShort(AUDIO_RATE);
				o.writeShort(16);
				o.write(new byte[] { CONT_MIC, ENC_G711, 0, 0 });
				o.writeInt(8);
				o.writeShort(16);
				o.writeShort(1);
				o.writeShort(AUDIO_RATE);
				o.writeShort(320);
				break;
			case STREAMINFO: {
				int ch = d.readUnsignedByte();
				o.write(new byte[] { (byte) ch, 3, 0, 0 });
				stream(o, 1, ENC_H264, 15, RES_CIF);
				stream(o, 2, ENC_H264, 5, RES_QCIF);
				stream(o, 3, ENC_JPEG, 5, RES_CIF);
				break;
			}
			case RESOLUTIONINFO:
				o.write(new byte[] { 2, 0, 0, 0 });
				resolution(o, "CIF", 352, 240, RES_CIF);
				resolution(o, "QCIF", 176, 120, RES_QCIF);
				break;
			case START:
				if (f.transmit == Frame.TRANSMIT_SVR) { // talk-back audio from the app
					LiveState state = LiveState.of(s.recorder);
					synchronized (state) {
						if (f.body.length > 31)
							state.talk.write(f.body, 31, f.body.length - 31);
						state.talkFrames++;
					}
					return true;
				}
				if (f.transmit != Frame.TRANSMIT_REQ)
					return true; // the acknowledgement of a frame
				return start(s, f, d);
			case STOP: {
				int n = d.readInt();
				for (int i = 0; i < n; i++) {
					int content = d.readUnsignedByte();
					d.readShort();
					int ch = d.readUnsignedByte();
					synchronized (this) {
						if (content == CONT_VID)
							video.remove(ch);
						else if (content == CONT_AUD)
							audioChannel = -1;
					}
				}
				return true;
			}
			case 8: // the app's current-time keep-alive
				return true;
			default:
				return false;
		}
		s.reply(f, 0, body.toByteArray());
		return true;
	}

	private boolean start(Session s, Frame f, DataInputStream d) throws IOException {
		int n = d.readInt();
		int content = d.readUnsignedByte();
		if (content == CONT_MIC) {
			s.reply(f, 0, null); // the app starts recording
			return true;
		}
		int codec = d.readUnsignedByte();
		d.readUnsignedByte(); // request mode
		int ch = d.readUnsignedByte();
		synchronized (this) {
			if (content == CONT_AUD) {
				audioChannel = ch;
			} else {
				video.put(ch, codec);
				for (int i = 1; i < n; i++) { // the other entries of a multi-channel request
					d.skipBytes(36);
					d.readUnsignedByte();
					int c = d.readUnsignedByte();
					d.readUnsignedByte();
					video.put(d.readUnsignedByte(), c);
				}
			}
			session = s;
			s.reply(f, 0, new byte[24]);
			if (streamer == null) {
				streamer = Recorder.daemon(this::run, "standin-dvr-monitor");
			}
			notifyAll();
		}
		return true;
	}

	private void run() {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		try {
			for (long tick = 0; ; tick++) {
				Map<Integer, Integer> chs;
				int audio;
				synchronized (this) {
					while (!closed && video.isEmpty() && audioChannel < 0)
						wait();
					if (closed)
						return;
					chs = new LinkedHashMap<>(video);
					audio = audioChannel;
				}
				long now = System.currentTimeMillis();
				if (tick % 2 == 0)
					for (Map.Entry<Integer, Integer> e : chs.entrySet())
						if (e.getKey() >= 0 && e.getKey() <= session.unit.channels)
							session.send(Frame.TRANSMIT_SVR, CATEGORY, START, 0, videoFrame(encoder, e.getKey(), e.getValue(), now));
				if (audio >= 0) {
					session.send(Frame.TRANSMIT_SVR, CATEGORY, START, 0, audioFrame(audio, now));
					LiveState state = LiveState.of(session.recorder);
					synchronized (state) {
						state.audioSent++;
					}
				}
				Thread.sleep(TICK_MS);
			}
		} catch (IOException | InterruptedException e) {
			// the connection closed
		}
	}

	/** One stream of the stream-info reply. */
	private static void stream(DataOutputStream o, int no, int enc, int fps, int res) throws IOException {
		o.writeByte(no);
		o.writeByte(enc);
		o.writeInt(fps << 24);
		o.writeByte(res);
		o.writeByte(0);
		o.writeByte(0);
		o.writeInt(fps << 24);
		o.writeByte(res);
		o.write(new byte[6]);
	}

	/** One resolution of the resolution-info reply. */
	private static void resolution(DataOutputStream o, String name, int w, int h, int res) throws IOException {
		Frame.writeFixed(o, name, 16);
		o.writeShort(w);
		o.writeShort(h);
		o.writeShort(res);
		o.write(new byte[6]);
	}

	/** The channel's picture at time now: the frame header (version 2), then JPEG or H.264. */
	static byte[] videoFrame(H264Encoder encoder, int ch, int codec, long now) throws IOException {
		byte[] jpeg = ch == 0 ? Desktop.jpeg(now) : Picture.jpeg(ch, now);
		byte[] data = jpeg;
		if (codec == ENC_H264 && ch != 0) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
			data = PlaybackService.h264(encoder, img);
		} else {
			codec = ENC_JPEG;
		}
		byte[] b = new byte[FRAME_HEADER + data.length];
		b[1] = 2; // frame version: a 43-byte stream block
		b[4] = (byte) ch;
		b[27] = (byte) codec;
		b[43] = (byte) (ch == 0 ? RES_1080P : RES_CIF);
		b[44] = 0x04; // key frame
		int sec = (int) (now / 1000), ms = (int) (now % 1000);
		b[55] = (byte) sec;
		b[56] = (byte) (sec >> 8);
		b[57] = (byte) (sec >> 16);
		b[58] = (byte) (sec >> 24);
		b[59] = (byte) ms;
		b[60] = (byte) (ms >> 8);
		b[61] = 0x40; // status: the camera has PTZ
		System.arraycopy(data, 0, b, FRAME_HEADER, data.length);
		return b;
	}

	/** A quarter second of a 440 Hz tone in G.711 mu-law, behind the audio frame header. */
	private byte[] audioFrame(int ch, long now) throws IOException {
		int n = (int) (AUDIO_RATE * TICK_MS / 1000);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		o.write(new byte[] { 1, 0, 0, 0, (byte) ch });
		o.writeInt(0);
		o.write(new byte[9]);
		o.writeInt((int) (now / 1000));
		o.writeShort((int) (now % 1000));
		o.writeByte(0);
		o.writeShort(session.recorder.timezone);
		o.writeInt(n);
		for (int i = 0; i < n; i++, samples++)
			o.writeByte(ulaw((int) (8000 * Math.sin(2 * Math.PI * 440 * samples / AUDIO_RATE))));
		return body.toByteArray();
	}

	/** G.711 mu-law of a 16-bit sample. */
	static int ulaw(int s) {
		int sign = s < 0 ? 0x80 : 0;
		int m = Math.min(Math.abs(s), 32635) + 0x84;
		int exp = 7;
		for (int mask = 0x4000; (m & mask) == 0 && exp > 0; mask >>= 1)
			exp--;
		int mant = (m >> (exp + 3)) & 0x0f;
		return ~(sign | (exp << 4) | mant) & 0xff;
	}

	@Override
	public synchronized void close(Session s) {
		closed = true;
		notifyAll();
		if (streamer != null)
			streamer.interrupt();
	}
}
