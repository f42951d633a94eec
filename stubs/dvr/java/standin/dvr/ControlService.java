/*
 * Stand-in recorder (stubs/dvr): remote control of a Windows recorder's desktop as the app's
 * ControlNetCtrl sends it (SNI wesp.ctrl, category 11): MOUSE_EVENT 4, an event type (0 move, 1/2
 * left button down/up, 3/4 right, 5/6 middle, 7/8 wheel up/down) and the pointer's x and y on the
 * 1920x1080 desktop. Each event is kept in LiveState, to be read back. Nothing is answered.
 */
package standin.dvr;

import java.io.DataInputStream;
import java.io.IOException;

public class ControlService implements Service {
	static final int MOUSE_EVENT = 4;

	@Override
	public String sni() {
		return "wesp.ctrl";
	}

	@Override
	public int category() {
		return 11;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		if (f.command != MOUSE_EVENT)
			return false;
		DataInputStream d = f.data();
		int type = d.readUnsignedByte();
		int x = d.readShort();
		int y = d.readShort();
		LiveState state = LiveState.of(s.recorder);
		synchronized (state) {
			state.mouseEvents.add(new LiveState.MouseEvent(type, x, y));
		}
		return true;
	}
}
