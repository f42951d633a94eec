/*
 * Stand-in recorder (stubs/dvr): B-protocol playback (category 4), as bProtocol.LayerPlaybackParser
 * asks for it, of what the recorder has recorded (Recordings): PLAY_EVENTMAP 5 (no event
 * filters), HDD_STATUS 6 (the recorded range), MONTHLOG 25 (a bit per recorded day), CONTENTINFO 4
 * (channel names), STREAMINFO 10 (as live), and PLAY_COMMAND 7: of the channels asked (32 added
 * to a channel asks its low stream, the same pictures), from the time asked (0: where the
 * last play stopped), forward (play modes 1, 33) or backward (17, 18) at the speed asked, or one
 * picture and a pause (any other mode), the first picture one picture interval after the answer
 * (the seek), skipping what is not recorded (as PlaybackService, by Recordings.start), a play
 * starting at the key frame that begins its second (one each second, as the recorder stores them).
 * Each picture is a Picture of its channel stamped with its recorded time, as
 * H.264 by jcodec as PlaybackService's (the app asks playback only of an H.264 or H.265 stream),
 * behind the 10-byte play header and 63-byte frame block the parser reads.
 */
package standin.dvr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;

public class BPlayback implements BLine.Service {
	static final int CATEGORY = 4;
	static final int PLAY = 7, STREAMINFO = 10; // EVENTMAP, HDD_STATUS, MONTHLOG and CONTENTINFO: PlaybackService.info
	static final int PLAY_HEADER = 10, FRAME_BLOCK = 63;

	private Recordings recordings;
	private int conn = -1;
	private int[] channels = new int[0];
	private long position;
	private int direction;
	private int speed = 1;
	private long due; // a play's first picture, one picture interval after its answer (the seek)
	private Thread player;

	@Override
	public boolean handle(BLine line, BLine.Msg m) throws IOException {
		if (m.category != CATEGORY)
			return false;
		if (recordings == null)
			recordings = new Recordings(line.recorder, line.recorder.unit);
		DataInputStream d = m.data();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		switch (m.command) {
		case STREAMINFO:
			o.write(BLive.streamInfo(d.readUnsignedByte()));
			break;
		case PLAY:
			play(line, m, d);
			return true;
		default:
			if (!PlaybackService.info(m.command, recordings, line.recorder.unit, d, o))
				return false;
		}
		line.reply(m, 0, body.toByteArray());
		return true;
	}

	private synchronized void play(BLine line, BLine.Msg m, DataInputStream d) throws IOException {
		int sec = d.readInt();
		int ms = d.readShort();
		d.readByte(); // resolution flags
		d.readByte(); // supplemental streams
		d.readDouble();
		int mode = d.readUnsignedByte();
		int speed = d.readUnsignedByte();
		d.readInt(); // record type
		d.readInt(); // event type
		int n = d.readUnsignedShort();
		int[] chs = new int[n];
		for (int i = 0; i < n; i++) {
			d.readByte();
			int ch = d.readUnsignedByte();
			chs[i] = ch > line.recorder.unit.channels ? ch - 32 : ch; // 32 added: the low stream
		}
		direction = mode == 1 || mode == 33 ? 1 : mode == 17 || mode == 18 ? -1 : 0;
		if (sec != 0)
			position = recordings.start(sec * 1000L + ms, direction >= 0) / 1000 * 1000;
		conn = m.conn;
		channels = chs;
		this.speed = Math.max(1, speed);
		line.reply(m, 0, null);
		due = System.currentTimeMillis() + BLive.FRAME_INTERVAL_MS;
		if (player == null) {
			player = Recorder.daemon(() -> run(line), "standin-b-playback");
		}
		notifyAll();
	}

	private void run(BLine line) {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		try {
			while (true) {
				int c;
				int[] chs;
				long t;
				synchronized (this) {
					while (conn >= 0 && (channels.length == 0 || System.currentTimeMillis() < due))
						wait(channels.length == 0 ? 0 : Math.max(1, due - System.currentTimeMillis()));
					if (conn < 0) {
						player = null;
						return;
					}
					t = recordings.seek(position, direction >= 0);
					if (t < 0) { // nothing recorded beyond: stop here
						channels = new int[0];
						continue;
					}
					c = conn;
					chs = channels;
					position = t + direction * BLive.FRAME_INTERVAL_MS * speed;
					if (direction == 0)
						channels = new int[0];
				}
				for (int ch : chs)
					if (ch > 0)
						line.send(BLine.TRANSMIT_SVR, CATEGORY, c, PLAY, 0, frame(encoder, ch, t));
				Thread.sleep(BLive.FRAME_INTERVAL_MS);
			}
		} catch (IOException | InterruptedException e) {
			synchronized (this) {
				player = null;
			}
		}
	}

	/** A recorded picture of channel at time: the play header, the frame block, then the H.264 picture. */
	static byte[] frame(H264Encoder encoder, int channel, long time) throws IOException {
		byte[] h264 = PlaybackService.h264(encoder, ImageIO.read(new ByteArrayInputStream(Picture.jpeg(channel, time))));
		byte[] b = new byte[PLAY_HEADER + FRAME_BLOCK + h264.length];
		b[5] = 0; // content: video
		b[6] = 2; // frame version: a 43-byte frame block
		int f = PLAY_HEADER;
		b[f] = (byte) channel;
		b[f + 23] = BLive.ENC_H264;
		b[f + 39] = BLive.RES_CIF;
		b[f + 40] = 0x04;
		int sec = (int) (time / 1000), ms = (int) (time % 1000);
		b[f + 51] = (byte) sec;
		b[f + 52] = (byte) (sec >> 8);
		b[f + 53] = (byte) (sec >> 16);
		b[f + 54] = (byte) (sec >> 24);
		b[f + 55] = (byte) ms;
		b[f + 56] = (byte) (ms >> 8);
		b[f + 60] = 1; // last packet of the frame
		System.arraycopy(h264, 0, b, PLAY_HEADER + FRAME_BLOCK, h264.length);
		return b;
	}

	@Override
	public synchronized void stop(BLine line, int conn) {
		if (conn < 0 || conn == this.conn) {
			this.conn = -1;
			channels = new int[0];
			notifyAll();
		}
	}
}
