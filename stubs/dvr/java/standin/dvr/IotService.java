/*
 * Stand-in recorder (stubs/dvr): the IoT controllers and the guard of an Ebell store's recorder, set
 * by the app's JWespWebEyeConfigControl over the event service (SNI wesp.event, category 2):
 * GUARD 19 (arm 1 / disarm 0), IOT_STATUS 20 (category, controller number, switch count, one bit per
 * switch, switch n in bit n-1) and IOT_NAME 21 (category, controller number, 0 for the controller or
 * n for its switch n, a 32-bit length and the UTF-8 name). Categories: 1 light switches, 2 power
 * sockets, 3 temperature/humidity sensors. The controllers are given as options, several separated
 * by ";":
 *   --lights "NUM:NAME:SWITCH,SWITCH;..."   --sockets "NUM:NAME:OUTLET,OUTLET;..."
 *   --sensors "NUM:NAME:TEMPERATURE:HUMIDITY;..."   --guard on
 * What the app sets is kept in State (one per recorder), which the Ebell server stand-in reports.
 */
package standin.dvr;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class IotService implements Service {
	static final int GUARD = 19, IOT_STATUS = 20, IOT_NAME = 21;
	public static final int LIGHT = 1, SOCKET = 2, SENSOR = 3;

	/** One controller: its switches (none for a sensor) or its readings, and when it last changed. */
	public static class Device {
		public final int category, num;
		public volatile String name;
		public final String[] switches;
		public final boolean[] on;
		public double temperature, humidity;
		public long changed = System.currentTimeMillis();

		Device(int category, int num, String name, String[] switches) {
			this.category = category;
			this.num = num;
			this.name = name;
			this.switches = switches;
			this.on = new boolean[switches.length];
		}
	}

	/** The guard and the controllers of one recorder. */
	public static class State {
		public volatile boolean guard;
		private final Map<Integer, TreeMap<Integer, Device>> devices = new TreeMap<>();

		State(Recorder r) {
			guard = r.option("guard", "off").equals("on");
			String[] kinds = { "lights", "sockets", "sensors" };
			for (int category = LIGHT; category <= SENSOR; category++) {
				devices.put(category, new TreeMap<>());
				for (String d : r.option(kinds[category - 1], "").split(";")) {
					if (d.isEmpty())
						continue;
					String[] p = d.split(":");
					int num = Integer.parseInt(p[0]);
					Device dev = new Device(category, num, p[1], category == SENSOR || p.length < 3 ? new String[0] : p[2].split(","));
					if (category == SENSOR) {
						dev.temperature = Double.parseDouble(p[2]);
						dev.humidity = Double.parseDouble(p[3]);
					}
					devices.get(category).put(num, dev);
				}
			}
		}

		public synchronized List<Device> devices(int category) {
			return new ArrayList<>(devices.get(category).values());
		}

		public synchronized Device device(int category, int num) {
			TreeMap<Integer, Device> m = devices.get(category);
			return m == null ? null : m.get(num);
		}
	}

	private static final Map<Recorder, State> states = new WeakHashMap<>();

	public static State of(Recorder r) {
		synchronized (states) {
			return states.computeIfAbsent(r, State::new);
		}
	}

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
		State state = of(s.recorder);
		DataInputStream d = f.data();
		int error = 0;
		synchronized (state) {
			switch (f.command) {
				case GUARD:
					state.guard = d.readUnsignedByte() != 0;
					break;
				case IOT_STATUS: {
					Device dev = state.device(d.readUnsignedByte(), d.readUnsignedByte());
					int count = d.readUnsignedByte();
					int bits = d.readUnsignedByte();
					if (dev == null || count != dev.on.length) {
						error = Frame.ERR_INVALID_CONTENT;
						break;
					}
					for (int i = 0; i < count; i++)
						dev.on[i] = (bits >> i & 1) != 0;
					dev.changed = System.currentTimeMillis();
					break;
				}
				case IOT_NAME: {
					Device dev = state.device(d.readUnsignedByte(), d.readUnsignedByte());
					int sub = d.readUnsignedByte();
					byte[] name = new byte[d.readInt()];
					d.readFully(name);
					if (dev == null || sub > dev.switches.length) {
						error = Frame.ERR_INVALID_CONTENT;
						break;
					}
					if (sub == 0)
						dev.name = new String(name, StandardCharsets.UTF_8);
					else
						dev.switches[sub - 1] = new String(name, StandardCharsets.UTF_8);
					break;
				}
				default:
					return false;
			}
		}
		s.reply(f, error, null);
		return true;
	}
}
