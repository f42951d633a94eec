/*
 * Stand-in recorder (stubs/dvr): playback of what the recorder has recorded (Recordings), as the
 * app's PlaybackNetCtrl asks for it (SNI wesp.playback, category 4): EVENTMAP 5 (no event
 * filters), HDD_STATUS 6 (the recorded range, also the app's keep-alive), MONTHLOG 25 (a bit per
 * recorded day of the month asked), CONTENTINFO 4 (channel names), LOG 8 (the event log between two
 * times, one log a message, the last one marked, or one empty message marked last when nothing was
 * logged; a client message stops it) and PLAY_COMMAND 7:
 * from the time asked (0: where the last play stopped), forward (play types 1, 33) or backward (17)
 * at the speed asked, paced at 4 pictures a second of playing time, or one picture and a pause
 * (any other type, 64 for a still), skipping what is not recorded (Recordings.start: with nothing
 * recorded that way, from the nearest recorded moment the other way). Each picture is a Picture of its
 * channel stamped with its recorded time, encoded as H.264 by jcodec (every picture a key frame
 * with its parameter sets; the app plays only H.264 and H.265 back), behind the 10-byte play header
 * and 63-byte frame block PlaybackNetCtrl reads.
 */
package standin.dvr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;

public class PlaybackService implements Service {
	static final int CATEGORY = 4;
	static final int CONTENTINFO = 4, EVENTMAP = 5, HDD_STATUS = 6, PLAY = 7, LOG = 8, MONTHLOG = 25;
	static final int PLAY_HEADER = 10, FRAME_BLOCK = 63;
	static final int ENC_H264 = 6, RES_CIF = 2;
	static final long FRAME_INTERVAL_MS = 250;

	private Session session;
	private Recordings recordings;
	private int[] channels = new int[0];
	private long position;
	private int direction;
	private int speed = 1;
	private boolean still;
	private int seq;
	private Thread player;
	private boolean closed;

	@Override
	public String sni() {
		return "wesp.playback";
	}

	@Override
	public int category() {
		return CATEGORY;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		if (recordings == null)
			recordings = new Recordings(s.recorder, s.unit);
		DataInputStream d = f.data();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		switch (f.command) {
		case LOG:
			if (f.transmit == Frame.TRANSMIT_CLI)
				return true; // stop: every log was sent already
			log(s, f, d);
			return true;
		case PLAY:
			play(s, f, d);
			return true;
		default:
			if (!info(f.command, recordings, s.unit, d, o))
				return false;
		}
		s.reply(f, 0, body.toByteArray());
		return true;
	}

	/**
	 * Writes to o the answer to a playback question both protocols ask alike: EVENTMAP, HDD_STATUS,
	 * MONTHLOG (its year and month read from d) and CONTENTINFO; false for any other command.
	 */
	static boolean info(int command, Recordings recordings, Unit unit, DataInputStream d, DataOutputStream o) throws IOException {
		switch (command) {
		case EVENTMAP:
			o.writeInt(0);
			o.writeInt(0);
			break;
		case HDD_STATUS:
			o.writeInt(0);
			o.writeInt(0);
			o.writeInt((int) (recordings.first() / 1000));
			o.writeInt(0);
			o.writeInt((int) (recordings.last() / 1000));
			o.writeShort(0); // disk status
			o.write(new byte[14]);
			break;
		case MONTHLOG: {
			int year = d.readInt();
			int month = d.readUnsignedByte();
			o.writeInt(year);
			o.writeByte(month);
			o.write(new byte[3]);
			o.writeInt(recordings.monthMask(year, month));
			o.writeInt(0);
			break;
		}
		case CONTENTINFO:
			o.writeInt(0);
			o.write(BLive.contentInfo(unit));
			break;
		default:
			return false;
		}
		return true;
	}

	private void log(Session s, Frame f, DataInputStream d) throws IOException {
		d.readInt(); // condition
		int from = d.readInt();
		d.readInt(); // msec, count
		int to = d.readInt();
		java.util.List<Recordings.Log> logs = recordings.events(from, to);
		ByteArrayOutputStream count = new ByteArrayOutputStream();
		new DataOutputStream(count).writeInt(logs.size());
		s.reply(f, 0, count.toByteArray());
		for (int i = 0; i < logs.size(); i++) {
			Recordings.Log l = logs.get(i);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(body);
			o.writeInt(0);
			o.writeByte(i == logs.size() - 1 ? 1 : 0); // end of the list
			o.writeByte(1); // byte order: as written
			o.writeShort(0);
			o.writeInt(16);
			o.writeInt(l.time);
			o.writeShort(0); // msec
			o.writeShort(0); // no optional data
			o.writeByte(0);
			o.writeByte(l.category);
			o.writeShort(l.channel);
			o.writeInt(l.code);
			s.send(Frame.TRANSMIT_SVR, CATEGORY, LOG, 0, body.toByteArray());
		}
		if (logs.isEmpty()) // nothing logged: one empty message (count, last, byte order, size 0)
			s.send(Frame.TRANSMIT_SVR, CATEGORY, LOG, 0, new byte[] { 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0 });
	}

	private synchronized void play(Session s, Frame f, DataInputStream d) throws IOException {
		int sec = d.readInt();
		int ms = d.readShort();
		d.readByte(); // multi view, stream choice
		d.readByte();
		d.readDouble();
		int type = d.readUnsignedByte();
		int speed = d.readUnsignedByte();
		d.readInt(); // media type
		d.readInt();
		int n = d.readUnsignedShort();
		int[] chs = new int[n];
		for (int i = 0; i < n; i++) {
			d.readByte();
			int ch = d.readUnsignedByte();
			chs[i] = ch > s.unit.channels ? ch - 32 : ch; // 32 added: the second stream
		}
		direction = type == 1 || type == 33 ? 1 : type == 17 ? -1 : 0;
		if (sec != 0)
			position = recordings.start(sec * 1000L + ms, direction >= 0);
		session = s;
		channels = chs;
		this.speed = Math.max(1, speed);
		still = direction == 0;
		s.reply(f, 0, null);
		if (player == null) {
			player = Recorder.daemon(this::run, "standin-dvr-playback");
		}
		notifyAll();
	}

	private void run() {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		try {
			while (true) {
				synchronized (this) {
					while (!closed && channels.length == 0)
						wait();
					if (closed)
						return;
				}
				Thread.sleep(FRAME_INTERVAL_MS); // the next picture comes off the disk
				Session s;
				int[] chs;
				long t;
				synchronized (this) {
					if (channels.length == 0)
						continue;
					t = recordings.seek(position, direction >= 0);
					if (t < 0) { // nothing recorded beyond: stop here
						channels = new int[0];
						continue;
					}
					s = session;
					chs = channels;
					position = t + direction * FRAME_INTERVAL_MS * speed;
					if (still) {
						position = t;
						channels = new int[0];
					}
				}
				for (int ch : chs)
					if (ch > 0)
						s.send(Frame.TRANSMIT_SVR, CATEGORY, PLAY, 0, frame(encoder, ch, t, seq++));
			}
		} catch (IOException | InterruptedException e) {
			// the connection closed
		}
	}

	/** A recorded picture of channel at time (ms): the play header, the frame block, then the H.264 picture. */
	static byte[] frame(H264Encoder encoder, int channel, long time, int seq) throws IOException {
		byte[] h264 = h264(encoder, ImageIO.read(new ByteArrayInputStream(Picture.jpeg(channel, time))));
		byte[] b = new byte[PLAY_HEADER + FRAME_BLOCK + h264.length];
		b[5] = 0; // content: video
		b[6] = 2; // frame version: a 43-byte frame block
		int f = PLAY_HEADER;
		b[f] = (byte) channel;
		b[f + 23] = ENC_H264;
		b[f + 39] = RES_CIF;
		int sec = (int) (time / 1000), ms = (int) (time % 1000);
		b[f + 51] = (byte) sec;
		b[f + 52] = (byte) (sec >> 8);
		b[f + 53] = (byte) (sec >> 16);
		b[f + 54] = (byte) (sec >> 24);
		b[f + 55] = (byte) ms;
		b[f + 56] = (byte) (ms >> 8);
		b[f + 59] = 0x20; // last packet of the frame
		b[f + 61] = (byte) seq;
		b[f + 62] = (byte) (seq >> 8);
		System.arraycopy(h264, 0, b, PLAY_HEADER + FRAME_BLOCK, h264.length);
		return b;
	}

	/** The picture as one H.264 key frame (SPS, PPS, IDR slice), from full-range YUV 4:2:0. */
	static byte[] h264(H264Encoder encoder, BufferedImage img) {
		int w = img.getWidth() & ~15, h = img.getHeight() & ~15;
		org.jcodec.common.model.Picture pic = org.jcodec.common.model.Picture.create(w, h, ColorSpace.YUV420J);
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int rgb = img.getRGB(i, j);
				int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, bl = rgb & 0xff;
				y[j * w + i] = (byte) (((77 * r + 150 * g + 29 * bl) >> 8) - 128);
				if ((i & 1) == 0 && (j & 1) == 0) {
					int k = (j / 2) * (w / 2) + i / 2;
					u[k] = (byte) (((-43 * r - 85 * g + 128 * bl) >> 8));
					v[k] = (byte) (((128 * r - 107 * g - 21 * bl) >> 8));
				}
			}
		}
		ByteBuffer out = encoder.encodeIDRFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic)));
		byte[] b = new byte[out.remaining()];
		out.get(b);
		return b;
	}

	@Override
	public synchronized void close(Session s) {
		closed = true;
		notifyAll();
		if (player != null)
			player.interrupt();
	}
}
