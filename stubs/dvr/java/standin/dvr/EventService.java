/*
 * Stand-in recorder (stubs/dvr): the event service as the app's JWespWebEyeConfigControl asks for
 * it (SNI wesp.event, category 2): SYSTEM_INFO 4 (model, versions, serial, MAC and the counts of
 * channels, sensors, relay outputs, audio and text), CURRENT_STATUS 5 (the time and one relay event
 * per relay output: code 0x14nn on, 0x15nn off for relay nn) and RELAY_OUTPUT 7 (sets relay nn on
 * or off in LiveState).
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EventService implements Service {
	static final int SYSTEM_INFO = 4, CURRENT_STATUS = 5, RELAY_OUTPUT = 7;
	static final int CATEGORY_RELAY = 4, RELAY_ON = 0x1400, RELAY_OFF = 0x1500;

	@Override
	public String sni() {
		return "wesp.event";
	}

	@Override
	public int category() {
		return 2;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		LiveState state = LiveState.of(s.recorder);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		switch (f.command) {
			case SYSTEM_INFO: {
				Unit u = s.unit;
				Frame.writeFixed(o, u.model, 24);
				Frame.writeFixed(o, "1.0", 16);
				Frame.writeFixed(o, u.fw, 16);
				Frame.writeFixed(o, u.serial, 24);
				byte[] mac = u.mac();
				Frame.writeFixed(o, String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]), 18);
				o.writeByte(1); // hdd
				o.writeByte(0); // serial ports
				counted(o, u.channels);
				counted(o, u.channels); // sensors
				counted(o, state.relayCount);
				counted(o, 1); // audio in
				counted(o, 1); // audio out
				counted(o, 0); // text
				break;
			}
			case CURRENT_STATUS: {
				long now = System.currentTimeMillis();
				o.writeInt((int) (now / 1000));
				o.writeShort((int) (now % 1000));
				o.writeByte(0);
				o.writeShort(s.recorder.timezone);
				synchronized (state) {
					o.writeInt(state.relayCount);
					for (int i = 0; i < state.relayCount; i++) {
						o.writeByte(CATEGORY_RELAY);
						o.writeInt(((state.relays >> i & 1) != 0 ? RELAY_ON : RELAY_OFF) | (i + 1));
						o.writeByte(0);
					}
				}
				break;
			}
			case RELAY_OUTPUT: {
				DataInputStream d = f.data();
				int relay = d.readUnsignedByte();
				int on = d.readUnsignedByte();
				if (relay < 1 || relay > state.relayCount) {
					s.reply(f, Frame.ERR_INVALID_CONTENT, null);
					return true;
				}
				synchronized (state) {
					state.relays = on != 0 ? state.relays | (1 << (relay - 1)) : state.relays & ~(1 << (relay - 1));
				}
				break;
			}
			default:
				return false;
		}
		s.reply(f, 0, body.toByteArray());
		return true;
	}

	/** A count, no extra mask words, and the one enable mask (every one enabled). */
	private static void counted(DataOutputStream o, int count) throws IOException {
		o.writeShort(count);
		o.writeShort(0);
		o.writeInt(count >= 32 ? -1 : (1 << count) - 1);
	}
}
