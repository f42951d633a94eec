/*
 * Stand-in recorder (stubs/dvr): B-protocol PTZ (category 5), as bProtocol.LayerPtzParser drives
 * it: TAKECONTROL 4 of a channel, PTZINFO 5 (mode, presets, aux outputs, model), PTZACTION 6
 * (pan/tilt and zoom/focus steps of speed - 64, presets saved and recalled, aux on/off), and
 * GET_PTZPOS 8 / SET_PTZPOS 9. What the commands do is kept in the recorder's LiveState, so it can
 * be read back by the app (GET_PTZPOS) and by whoever runs the stand-in.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BPtz implements BLine.Service {
	static final int CATEGORY = 5;
	static final int TAKECONTROL = 4, PTZINFO = 5, PTZACTION = 6, GET_PTZPOS = 8, SET_PTZPOS = 9;
	static final int INFO_MODE = 1, INFO_PRESET = 2, INFO_AUX = 4, INFO_MODEL = 6;
	static final int ACTION_PT = 1;
	static final int PRESETS = 4, AUX = 2;

	/** The channel each PTZ connection took control of. */
	private final Map<Integer, Integer> channels = new ConcurrentHashMap<>();

	@Override
	public boolean handle(BLine line, BLine.Msg m) throws IOException {
		if (m.category != CATEGORY)
			return false;
		DataInputStream d = m.data();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		switch (m.command) {
		case TAKECONTROL:
			channels.put(m.conn, (int) d.readUnsignedByte());
			o.writeInt(0);
			break;
		case PTZINFO:
			o.writeInt(4);
			o.writeByte(INFO_MODE);
			o.writeShort(1);
			o.writeByte(0); // normal
			o.writeByte(INFO_PRESET);
			o.writeShort(1 + PRESETS * 25);
			o.writeByte(PRESETS);
			for (int i = 1; i <= PRESETS; i++) {
				o.writeByte(i);
				Frame.writeFixed(o, "Preset " + i, 24);
			}
			o.writeByte(INFO_AUX);
			o.writeShort(1 + AUX * 25);
			o.writeByte(AUX);
			for (int i = 1; i <= AUX; i++) {
				o.writeByte(i);
				Frame.writeFixed(o, "Aux " + i, 24);
			}
			o.writeByte(INFO_MODEL);
			o.writeShort(16);
			Frame.writeFixed(o, "STANDIN-PTZ", 16);
			break;
		case PTZACTION:
			act(LiveState.of(line.recorder), channel(m.conn), d);
			// the app reads the result from bytes 5-8
			o.write(new byte[5]);
			o.writeInt(0);
			break;
		case GET_PTZPOS: {
			LiveState s = LiveState.of(line.recorder);
			synchronized (s) {
				o.writeInt(s.pan);
				o.writeShort(s.tilt);
				o.writeShort(s.zoom);
				o.writeShort(s.focus);
				o.writeShort(0);
			}
			break;
		}
		case SET_PTZPOS: {
			LiveState s = LiveState.of(line.recorder);
			d.readInt();
			synchronized (s) {
				s.pan = d.readInt();
				s.tilt = d.readInt();
			}
			break;
		}
		default:
			return false;
		}
		line.reply(m, 0, body.toByteArray());
		return true;
	}

	private int channel(int conn) {
		return channels.getOrDefault(conn, 1);
	}

	private static void act(LiveState s, int channel, DataInputStream d) throws IOException {
		int kind = d.readUnsignedByte();
		d.readShort();
		int op = d.readUnsignedByte();
		int v1 = d.readUnsignedByte();
		int v2 = kind == ACTION_PT ? d.readUnsignedByte() : 0;
		s.act(channel, kind, op, v1, v2);
	}

	@Override
	public void stop(BLine line, int conn) {
		if (conn >= 0)
			channels.remove(conn);
	}
}
