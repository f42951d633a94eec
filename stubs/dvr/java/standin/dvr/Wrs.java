/*
 * Stand-in WRS server (stubs/dvr): the FTP-style unit registry that DiscoveryNetCtrl.WRSProcess
 * asks (port 21 in the app; the app reads -Dwebeye.wrs.port). It answers the greeting, USER, PASS
 * and PASV, and for RETR decodes the Base64 request (636 bytes XOR-ed with the one-byte key it
 * carries: group name at 40 or serial at 508, search type at 16, little-endian), then sends on the
 * passive data connection a 40-byte header (key at 13, total at 24, count at 32) and one 580-byte
 * record per matching registered unit (name, model, serial, MAC, address, port), XOR-ed the same way.
 * Started by a Recorder given --wrs-port N (listing that recorder), or in tests with register().
 */
package standin.dvr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wrs implements Closeable {
	static final int BY_GROUP = 0x1001;
	static final int BY_SERIAL = 0x0010;
	static final int RECORD_SIZE = 580;

	private final List<Unit> units = new CopyOnWriteArrayList<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private ServerSocket server;

	public Wrs register(Unit u) {
		units.add(u);
		return this;
	}

	public Wrs start(int port) throws IOException {
		server = Recorder.bind(port);
		Recorder.accept(server, "standin-wrs", s -> {
			open.add(s);
			serve(s);
		});
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	private void serve(Socket s) {
		ServerSocket data = null;
		try {
			s.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			line(out, "220 WRS ready");
			String cmd;
			while ((cmd = in.readLine()) != null) {
				String verb = cmd.split(" ")[0].toUpperCase();
				if (verb.equals("USER")) {
					line(out, "331 Password required");
				} else if (verb.equals("PASS")) {
					line(out, "230 Logged in");
				} else if (verb.equals("PASV")) {
					if (data != null)
						data.close();
					data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
					int p = data.getLocalPort();
					line(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
				} else if (verb.equals("RETR") && data != null) {
					byte[] list = list(Base64.getDecoder().decode(cmd.substring(5).trim()));
					line(out, "150 Opening data connection");
					data.setSoTimeout(5000);
					try (Socket d = data.accept()) {
						d.getOutputStream().write(list);
					}
					data.close();
					data = null;
					line(out, "226 Transfer complete");
				} else if (verb.equals("QUIT")) {
					line(out, "221 Bye");
					break;
				} else {
					line(out, "502 Command not implemented");
				}
			}
		} catch (IOException | RuntimeException e) {
			// the app went away or sent garbage
		} finally {
			try {
				if (data != null)
					data.close();
				s.close();
			} catch (IOException e) {
				// already closed
			}
			open.remove(s);
		}
	}

	private static void line(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** Answers one search request: the 40-byte header and the matching units' records, scrambled. */
	private byte[] list(byte[] req) {
		byte key = req[13];
		for (int i = 0; i < req.length; i++)
			req[i] ^= key;
		int type = le(req, 16);
		int start = le(req, 28);
		int max = le(req, 32);
		String word = cstring(req, type == BY_SERIAL ? 508 : 40);
		List<Unit> found = new ArrayList<>();
		for (Unit u : units)
			if (type == BY_SERIAL ? u.serial.equals(word) : u.group.equals(word))
				found.add(u);
		List<Unit> page = found.subList(Math.min(start, found.size()), Math.min(start + max, found.size()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = new byte[40];
		putLe(head, 0, -1);
		putLe(head, 8, -1);
		head[12] = 32;
		putLe(head, 16, type);
		putLe(head, 20, page.size() * RECORD_SIZE);
		putLe(head, 24, found.size());
		putLe(head, 28, start);
		putLe(head, 32, page.size());
		out.write(head, 0, head.length);
		for (Unit u : page) {
			byte[] r = new byte[RECORD_SIZE];
			put(r, 0, 68, u.name.getBytes(Frame.EUC_KR));
			put(r, 68, 16, u.model.getBytes(StandardCharsets.US_ASCII));
			put(r, 468, 32, u.serial.getBytes(StandardCharsets.US_ASCII));
			StringBuilder mac = new StringBuilder();
			for (byte b : u.mac())
				mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
			put(r, 500, 24, mac.toString().getBytes(StandardCharsets.US_ASCII));
			put(r, 524, 24, u.ip.getBytes(StandardCharsets.US_ASCII));
			putLe(r, 548, u.port);
			out.write(r, 0, r.length);
		}
		byte[] all = out.toByteArray();
		byte k = (byte) (System.currentTimeMillis() / 1000 % 127 + 1);
		for (int i = 0; i < all.length; i++)
			all[i] ^= k;
		return all;
	}

	private static int le(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static void putLe(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	private static void put(byte[] b, int off, int len, byte[] v) {
		System.arraycopy(v, 0, b, off, Math.min(v.length, len - 1));
	}

	private static String cstring(byte[] b, int off) {
		int n = off;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, off, n - off, StandardCharsets.UTF_8);
	}

	@Override
	public void close() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
