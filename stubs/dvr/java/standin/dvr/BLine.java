/*
 * Stand-in recorder (stubs/dvr): one C2C line of the B protocol, as the app's bProtocol parsers
 * (LayerLiveParser, LayerPtzParser, LayerPlaybackParser, ...) write and read it through LayerP2P.
 * A message has a 16-byte big-endian header: version 0xB and transmit type in the first byte,
 * category, 16-bit connection number (each parser has its own: a live connection, PTZ, playback,
 * audio...), 16-bit command, 16-bit reserve, 32-bit error code, 32-bit body size. The line answers
 * discovery, logs each connection in (nonce challenge, digest checked against the recorder's
 * account), takes keep-alive and disconnect, and hands everything else to its B services (BLive,
 * BPtz, BPlayback), in that order, until one takes it.
 */
package standin.dvr;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BLine implements Runnable {
	public static final int TRANSMIT_REQ = 0, TRANSMIT_RES = 1, TRANSMIT_SVR = 2, TRANSMIT_CLI = 3;
	public static final int LOGIN = 1, DISCONNECT = 2, KEEPALIVE = 3, DISCOVERY = 0x20;
	public static final int CATEGORY_DISCOVER = 3;

	/** One category of the B protocol; every line has its own instance of each. */
	public interface Service {
		/** Handles one message of a logged-in connection; false when it is not this service's. */
		boolean handle(BLine line, Msg m) throws IOException;

		/** Connection conn disconnected (or the line closed, conn -1): stop what runs for it. */
		void stop(BLine line, int conn);
	}

	public static class Msg {
		public int transmit, category, conn, command, error;
		public byte[] body;

		public DataInputStream data() {
			return new DataInputStream(new ByteArrayInputStream(body));
		}
	}

	private static final SecureRandom random = new SecureRandom();

	public final C2cRelay relay;
	public final Recorder recorder;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final Map<Integer, String> nonces = new ConcurrentHashMap<>();
	private final Set<Integer> loggedIn = ConcurrentHashMap.newKeySet();
	private final List<Service> services = List.of(new BLive(), new BPtz(), new BPlayback());

	BLine(C2cRelay relay, Socket socket, InputStream in) throws IOException {
		this.relay = relay;
		this.recorder = relay.recorder;
		this.socket = socket;
		this.in = new DataInputStream(new BufferedInputStream(in));
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	@Override
	public void run() {
		try {
			while (true) {
				Msg m = read();
				if (m.category == CATEGORY_DISCOVER && m.command == DISCOVERY) {
					reply(m, 0, discovery());
				} else if (m.command == LOGIN) {
					login(m);
				} else if (m.command == DISCONNECT) {
					loggedIn.remove(m.conn);
					for (Service s : services)
						s.stop(this, m.conn);
				} else if (m.command == KEEPALIVE) {
					continue;
				} else if (!loggedIn.contains(m.conn)) {
					reply(m, Frame.ERR_UNAUTH_USER, null);
				} else if (!dispatch(m)) {
					reply(m, Frame.ERR_INVALID_CMD, null);
				}
			}
		} catch (IOException e) {
			// the app hung up, or the relay closed the line
		} finally {
			close();
		}
	}

	private boolean dispatch(Msg m) throws IOException {
		for (Service s : services)
			if (s.handle(this, m))
				return true;
		return false;
	}

	private Msg read() throws IOException {
		Msg m = new Msg();
		int first = in.readUnsignedByte();
		m.transmit = first & 0x0f;
		m.category = in.readUnsignedByte();
		m.conn = in.readUnsignedShort();
		m.command = in.readUnsignedShort();
		in.readShort();
		m.error = in.readInt();
		int size = in.readInt();
		if (size < 0)
			throw new IOException("bad body size " + size);
		m.body = new byte[size];
		in.readFully(m.body);
		return m;
	}

	/** Sends one message; safe from any thread. */
	public void send(int transmit, int category, int conn, int command, int error, byte[] body) throws IOException {
		int size = body == null ? 0 : body.length;
		synchronized (out) {
			out.writeByte(0xb0 | transmit);
			out.writeByte(category);
			out.writeShort(conn);
			out.writeShort(command);
			out.writeShort(0);
			out.writeInt(error);
			out.writeInt(size);
			if (size > 0)
				out.write(body);
			out.flush();
		}
	}

	/** Answers a request with its own category, connection and command. */
	public void reply(Msg request, int error, byte[] body) throws IOException {
		send(TRANSMIT_RES, request.category, request.conn, request.command, error, body);
	}

	private void login(Msg m) throws IOException {
		if (m.transmit != TRANSMIT_CLI) {
			byte[] n = new byte[16];
			random.nextBytes(n);
			StringBuilder sb = new StringBuilder();
			for (byte b : n)
				sb.append(String.format("%02x", b));
			nonces.put(m.conn, sb.toString());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(body);
			o.writeByte(1);
			o.writeByte(recorder.authMode);
			o.writeInt(sb.length());
			o.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
			send(TRANSMIT_SVR, m.category, m.conn, LOGIN, 0, body.toByteArray());
			return;
		}
		DataInputStream d = m.data();
		byte[] name = new byte[d.readInt()];
		d.readFully(name);
		byte[] code = new byte[d.readInt()];
		d.readFully(code);
		String nonce = nonces.remove(m.conn);
		if (nonce != null && recorder.accepts(new String(name, StandardCharsets.UTF_8), new String(code, StandardCharsets.US_ASCII), nonce)) {
			loggedIn.add(m.conn);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(body);
			o.writeByte(1);
			o.writeByte(0);
			o.writeShort(0);
			o.writeInt(recorder.timeout);
			o.writeByte(0);
			o.writeShort(recorder.timezone);
			o.writeShort(0);
			o.writeByte(0);
			o.writeInt(recorder.functions);
			reply(m, 0, body.toByteArray());
		} else {
			reply(m, Frame.ERR_UNAUTH_USER, null);
		}
	}

	/** What the recorder tells about itself, laid out as LayerP2P.parserDiscoverMsg reads it. */
	private byte[] discovery() throws IOException {
		Unit u = recorder.unit;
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
		o.writeByte(0);
		return body.toByteArray();
	}

	public void close() {
		for (Service s : services)
			s.stop(this, -1);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		relay.ended(this);
	}
}
