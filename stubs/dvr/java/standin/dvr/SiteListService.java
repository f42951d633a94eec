/*
 * Stand-in recorder (stubs/dvr): an NVR's site list as GetUnitListNetCtrl asks for it after login
 * (category 1, no SNI): WESP10_GETLIST 0x1001 answers the sites' serials, WESP10_SITEINFO 0x1002
 * one site's magic, model, name, firmware, serial, address, port and channels.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SiteListService implements Service {
	static final int GETLIST = 0x1001;
	static final int SITEINFO = 0x1002;

	@Override
	public String sni() {
		return "*";
	}

	@Override
	public int category() {
		return 1;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		if (f.command != GETLIST && f.command != SITEINFO)
			return false;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		if (f.command == GETLIST) {
			o.writeInt(s.recorder.sites.size());
			for (Unit site : s.recorder.sites)
				Frame.writeFixed(o, site.serial, 24);
			s.reply(f, 0, body.toByteArray());
			return true;
		}
		String serial = Frame.readFixed(f.data(), 24);
		for (Unit u : s.recorder.sites) {
			if (!u.serial.equals(serial))
				continue;
			o.writeByte(2);			// the site is connected to the NVR
			o.writeShort(0);		// server options: none
			o.writeByte(0);
			u.writeMagic(o);
			Frame.writeFixed(o, u.model, 24);
			Frame.writeFixed(o, u.name, 24, Frame.EUC_KR);
			o.write(new byte[16]);
			Frame.writeFixed(o, u.fw, 16);
			Frame.writeFixed(o, u.serial, 24);
			Frame.writeFixed(o, u.ip, 24);
			o.write(new byte[48]);
			Frame.writeFixed(o, u.name, 48, Frame.EUC_KR);
			o.write(u.mac());
			o.writeShort(u.port);
			o.write(new byte[12]);
			o.writeShort(u.channels);
			u.writeChannelMasks(o, 20);
			o.writeInt(0);			// no reserved block
			s.reply(f, 0, body.toByteArray());
			return true;
		}
		s.reply(f, Frame.ERR_INVALID_CONTENT, null);
		return true;
	}
}
