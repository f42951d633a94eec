/*
 * Stand-in recorder (stubs/dvr): what one recorder, or one site behind an NVR, tells about itself
 * (model, name, serial, channels, kind, firmware, WRS group) and the WESP fields built from it that
 * discovery, the site list and the WRS list share.
 */
package standin.dvr;

import java.io.DataOutputStream;
import java.io.IOException;

public class Unit {
	/** magic[1] values the app knows: a DVR, an NVR (Windows DVR, holds sites), an IP camera. */
	public static final int DVR = 4, NVR = 5, IPCAM = 16;

	public String model = "WESP-DVR";
	public String name = "Stand-in";
	public String serial = "SN000001";
	public String fw = "1.0.0";
	public String group = "";
	public int channels = 4;
	public int type = DVR;
	public int hw = 0x1000;
	public boolean tls;
	public String ip = "127.0.0.1";
	public int port;

	public void writeMagic(DataOutputStream o) throws IOException {
		o.writeShort(0xff);
		o.writeShort(type);
		o.writeShort(hw);
		o.writeShort(0);
	}

	public byte[] mac() {
		int h = serial.hashCode();
		return new byte[] { 0x02, 0x57, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h };
	}

	/**
	 * The channel block: a count of enable masks (0 stands for one), the masks (every channel
	 * enabled) and the reserved bytes after them, (count or 1) * 20 + pad.
	 */
	public void writeChannelMasks(DataOutputStream o, int pad) throws IOException {
		int n = channels <= 32 ? 0 : Math.min(4, (channels + 31) / 32);
		o.writeShort(n);
		for (int i = 0; i < Math.max(n, 1); i++) {
			int left = channels - 32 * i;
			o.writeInt(left >= 32 ? -1 : (1 << Math.max(left, 0)) - 1);
		}
		o.write(new byte[Math.max(n, 1) * 20 + pad]);
	}
}
