/*
 * Stand-in recorder (stubs/dvr): what the live services of one recorder remember across the app's
 * connections, so that it can be read back: the relay outputs (--relays N, default 4, all off), the
 * PTZ actions asked and the position they lead to (pan, tilt, zoom, focus, presets saved and gone
 * to, aux outputs), the audio messages sent, the talk-back audio the app's microphone sent, and the
 * mouse events the app's remote desktop control sent.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LiveState {
	private static final Map<Recorder, LiveState> states = new WeakHashMap<>();

	/** One PTZ action as the app sent it: action type, operation and its values. */
	public static class PtzAction {
		public final int channel, type, op, value1, value2;

		PtzAction(int channel, int type, int op, int value1, int value2) {
			this.channel = channel;
			this.type = type;
			this.op = op;
			this.value1 = value1;
			this.value2 = value2;
		}
	}

	/** One mouse event as the app sent it: event type and the pointer's position on the desktop. */
	public static class MouseEvent {
		public final int type, x, y;

		MouseEvent(int type, int x, int y) {
			this.type = type;
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return type + "@" + x + "," + y;
		}
	}

	public final int relayCount;
	/** Bit n set: relay n+1 is on. */
	public int relays;

	public final List<PtzAction> ptzActions = new ArrayList<>();
	public int pan, tilt, zoom, focus;
	/** preset number -> {pan, tilt, zoom} */
	public final Map<Integer, int[]> presets = new HashMap<>();
	/** Bit n set: aux n is on. */
	public int aux;

	/** The number of audio messages sent to the app. */
	public int audioSent;

	/** The talk-back audio received, as sent (encoded), and the number of its messages. */
	public final ByteArrayOutputStream talk = new ByteArrayOutputStream();
	public int talkFrames;

	/** The mouse events received, in order. */
	public final List<MouseEvent> mouseEvents = new ArrayList<>();

	private LiveState(Recorder r) {
		relayCount = Integer.parseInt(r.option("relays", "4"));
	}

	public static LiveState of(Recorder r) {
		synchronized (states) {
			return states.computeIfAbsent(r, LiveState::new);
		}
	}

	/** Applies one action: pan/tilt/zoom/focus move by the value's distance from the centre 64. */
	synchronized void act(int channel, int type, int op, int v1, int v2) {
		ptzActions.add(new PtzAction(channel, type, op, v1, v2));
		if (op == 2)
			return; // stop
		switch (type) {
			case 1:
				pan += v1 - 64;
				tilt += v2 - 64;
				break;
			case 2:
				zoom += v1 - 64;
				break;
			case 3:
				focus += v1 - 64;
				break;
			case 5: // preset: op 1 saves, 0 goes to
				if (op == 1) {
					presets.put(v1, new int[] { pan, tilt, zoom });
				} else if (presets.containsKey(v1)) {
					int[] p = presets.get(v1);
					pan = p[0];
					tilt = p[1];
					zoom = p[2];
				}
				break;
			case 6: // aux: op 1 on, 0 off
				aux = op == 1 ? aux | (1 << v1) : aux & ~(1 << v1);
				break;
			default:
				break;
		}
	}
}
