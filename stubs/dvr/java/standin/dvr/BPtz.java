/*
 * Stand-in recorder (stubs/dvr): B-protocol PTZ (category 5), as bProtocol.LayerPtzParser drives
 * it: TAKECONTROL 4 of a channel, PTZINFO 5 (mode, presets, aux outputs, model), PTZACTION 6
 * (pan/tilt and zoom/focus steps of speed - 64, presets saved and recalled, aux on/off), and
 * GET_PTZPOS 8 / SET_PTZPOS 9. Each channel's state lives in the relay (C2cRelay.ptz), so it can
 * be read back by the app (GET_PTZPOS) and by whoever runs the stand-in.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BPtz implements BLine.Service {
	static final int CATEGORY = 5;
	static final int TAKECONTROL = 4, PTZINFO = 5, PTZACTION = 6, GET_PTZPOS = 8, SET_PTZPOS = 9;
	static final int INFO_MODE = 1, INFO_PRESET = 2, INFO_AUX = 4, INFO_MODEL = 6;
	static final int ACTION_PT = 1, ACTION_ZOOM = 2, ACTION_FOCUS = 3, ACTION_PRESET = 5, ACTION_AUX = 6;
	static final int OPERATION_STOP = 2;
	static final int PRESETS = 4, AUX = 2;

	/** One channel's PTZ: position, zoom, focus, saved presets, aux outputs and the commands taken. */
	public static class State {
		public int pan, tilt, zoom, focus;
		public final Map<Integer, int[]> presets = new TreeMap<>();
		public final Map<Integer, Integer> aux = new TreeMap<>();
		public int actions;

		public synchronized int[] position() {
			return new int[] { pan, tilt, zoom, focus };
		}
	}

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
			act(line.relay.ptz(channel(m.conn)), d);
			// the app reads the result from bytes 5-8
			o.write(new byte[5]);
			o.writeInt(0);
			break;
		case GET_PTZPOS: {
			int[] p = line.relay.ptz(channel(m.conn)).position();
			o.writeInt(p[0]);
			o.writeShort(p[1]);
			o.writeShort(p[2]);
			o.writeShort(p[3]);
			o.writeShort(0);
			break;
		}
		case SET_PTZPOS: {
			State s = line.relay.ptz(channel(m.conn));
			d.readInt();
			synchronized (s) {
				s.pan = d.readInt();
				s.tilt = d.readInt();
				s.actions++;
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

	private static void act(State s, DataInputStream d) throws IOException {
		int kind = d.readUnsignedByte();
		d.readShort();
		int op = d.readUnsignedByte();
		int v1 = d.readUnsignedByte();
		int v2 = kind == ACTION_PT ? d.readUnsignedByte() : 0;
		synchronized (s) {
			s.actions++;
			switch (kind) {
			case ACTION_PT:
				if (op != OPERATION_STOP) {
					s.pan += v1 - 64;
					s.tilt += v2 - 64;
				}
				break;
			case ACTION_ZOOM:
				if (op != OPERATION_STOP)
					s.zoom += v1 - 64;
				break;
			case ACTION_FOCUS:
				if (op != OPERATION_STOP)
					s.focus += v1 - 64;
				break;
			case ACTION_PRESET: // op 0 goes to preset v1, 1 saves the position there
				if (op == 1) {
					s.presets.put(v1, new int[] { s.pan, s.tilt, s.zoom, s.focus });
				} else if (s.presets.containsKey(v1)) {
					int[] p = s.presets.get(v1);
					s.pan = p[0];
					s.tilt = p[1];
					s.zoom = p[2];
					s.focus = p[3];
				}
				break;
			case ACTION_AUX: // op 1 turns output v1 on, 0 off
				s.aux.put(v1, op);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void stop(BLine line, int conn) {
		if (conn >= 0)
			channels.remove(conn);
	}
}
