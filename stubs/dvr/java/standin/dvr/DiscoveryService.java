/*
 * Stand-in recorder (stubs/dvr): TCP discovery (SNI wesp.config, category 3, WESP10_DISCOVERY
 * 0x0020), answered before login with the unit's magic, model, name, firmware, serial, MAC,
 * channels and TLS wish laid out as DiscoveryNetCtrl.processingTCPMessage reads them.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DiscoveryService implements Service {
	static final int DISCOVERY = 0x0020;

	@Override
	public String sni() {
		return "wesp.config";
	}

	@Override
	public int category() {
		return 3;
	}

	@Override
	public boolean open() {
		return true;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		if (f.command != DISCOVERY)
			return false;
		Unit u = s.unit;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		u.writeMagic(o);
		Frame.writeFixed(o, u.model, 24);
		Frame.writeFixed(o, u.name, 24, Frame.EUC_KR);
		o.write(new byte[16]);
		Frame.writeFixed(o, u.fw, 16);
		Frame.writeFixed(o, u.serial, 24);
		o.write(new byte[4 + 48]);
		Frame.writeFixed(o, u.name, 48, Frame.EUC_KR);
		o.write(u.mac());
		o.write(new byte[14]);
		o.writeShort(u.channels);
		u.writeChannelMasks(o, 21);
		o.writeShort(0);
		o.writeByte(0);
		o.writeByte(u.tls ? 1 : 0);
		s.reply(f, 0, body.toByteArray());
		return true;
	}
}
