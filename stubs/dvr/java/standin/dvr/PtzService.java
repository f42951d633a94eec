/*
 * Stand-in recorder (stubs/dvr): PTZ control as the app's PTZNetCtrl asks for it (SNI wesp.ptz,
 * category 5): TAKECONTROL 4 of a channel, PTZINFO 5 (mode, presets, aux outputs and the model),
 * PTZACTION 6 (pan/tilt, zoom, focus, preset save/go, aux on/off; each remembered in LiveState with
 * the position it leads to), GET_PTZPOS 8 (that position) and SET_PTZPOS 9.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PtzService implements Service {
	static final int TAKECONTROL = 4, PTZINFO = 5, PTZACTION = 6, GET_POS = 8, SET_POS = 9;
	static final int INFO_MODE = 1, INFO_PRESET = 2, INFO_AUX = 4, INFO_MODEL = 6;
	static final int PRESETS = 4, AUXES = 2;

	private int channel = 1;

	@Override
	public String sni() {
		return "wesp.ptz";
	}

	@Override
	public int category() {
		return 5;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		LiveState state = LiveState.of(s.recorder);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		DataInputStream d = f.data();
		switch (f.command) {
			case TAKECONTROL:
				channel = d.readUnsignedByte();
				o.writeInt(0);
				break;
			case PTZINFO:
				o.writeInt(4);
				o.writeByte(INFO_MODE);
				o.writeShort(1);
				o.writeByte(0);
				list(o, INFO_PRESET, "Preset ", PRESETS);
				list(o, INFO_AUX, "Aux ", AUXES);
				o.writeByte(INFO_MODEL);
				o.writeShort(16);
				Frame.writeFixed(o, "WESP-PTZ", 16);
				break;
			case PTZACTION: {
				int type = d.readUnsignedByte();
				int len = d.readUnsignedShort();
				int[] v = new int[3];
				for (int i = 0; i < len && i < 3; i++)
					v[i] = d.readUnsignedByte();
				state.act(channel, type, v[0], v[1], v[2]);
				o.write(new byte[9]); // result 0 in bytes 5..8
				break;
			}
			case GET_POS:
				synchronized (state) {
					o.writeInt(state.pan);
					o.writeShort(state.tilt);
					o.writeShort(state.zoom);
					o.writeShort(0);
					o.writeShort(0);
				}
				break;
			case SET_POS:
				break;
			default:
				return false;
		}
		s.reply(f, 0, body.toByteArray());
		return true;
	}

	/** A preset or aux list: count, then each number and its 24-byte name. */
	private static void list(DataOutputStream o, int type, String name, int count) throws IOException {
		o.writeByte(type);
		o.writeShort(1 + 25 * count);
		o.writeByte(count);
		for (int i = 1; i <= count; i++) {
			o.writeByte(i);
			Frame.writeFixed(o, name + i, 24);
		}
	}
}
