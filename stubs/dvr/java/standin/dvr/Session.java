/*
 * Stand-in recorder (stubs/dvr): one connection from the app. It tells TLS from plain TCP by the
 * first byte (0x16 opens a TLS handshake, a WESP header starts with 0xA_), takes the SNI service
 * name from the TLS handshake, and serves what every WESP service shares: login (a challenge with a
 * nonce, then the user and Base64 digest checked against the recorder's account; refused with
 * ERR_UNAUTH_USER and the connection closed), keep-alive, disconnect and open site (an NVR's site
 * by serial). Other messages go to this connection's Service instances.
 */
package standin.dvr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;


public class Session implements Runnable {
	private static final SecureRandom random = new SecureRandom();

	public final Recorder recorder;
	/** The service name the app asked for over TLS ("wesp.monitor" ...); null over plain TCP or without SNI. */
	public String sni;
	public boolean loggedIn;
	/** The recorder itself, or the site the app opened. */
	public Unit unit;

	private final Socket socket;
	private boolean closed;
	private DataInputStream in;
	private DataOutputStream out;
	private String nonce;
	private List<Service> services;

	Session(Recorder recorder, Socket socket) {
		this.recorder = recorder;
		this.socket = socket;
		this.unit = recorder.unit;
	}

	@Override
	public void run() {
		try {
			InputStream raw = socket.getInputStream();
			int first = raw.read();
			if (first < 0)
				return;
			OutputStream rawOut = socket.getOutputStream();
			if (first == 0x16) {
				Tls tls = new Tls(Recorder.tls(), first, raw, rawOut);
				sni = tls.sni;
				raw = tls.in;
				rawOut = tls.out;
			} else {
				raw = new SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) first }), raw);
			}
			in = new DataInputStream(new BufferedInputStream(raw));
			out = new DataOutputStream(new BufferedOutputStream(rawOut, 16384));
			services = recorder.newServices();
			while (true) {
				Frame f = Frame.read(in);
				if (f.command == Frame.DISCONNECT)
					break;
				else if (f.command == Frame.KEEPALIVE)
					continue;
				else if (f.command == Frame.LOGIN)
					login(f);
				else if (f.command == Frame.OPENSITE && loggedIn)
					openSite(f);
				else
					dispatch(f);
			}
		} catch (IOException e) {
			// the app closed the connection, or it timed out
		} finally {
			close();
		}
	}

	private void login(Frame f) throws IOException {
		if (f.transmit == Frame.TRANSMIT_REQ) {
			byte[] n = new byte[16];
			random.nextBytes(n);
			StringBuilder sb = new StringBuilder();
			for (byte b : n)
				sb.append(String.format("%02x", b));
			nonce = sb.toString();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(body);
			o.writeByte(1);
			o.writeByte(recorder.authMode);
			o.writeInt(nonce.length());
			o.write(nonce.getBytes(StandardCharsets.US_ASCII));
			send(Frame.TRANSMIT_SVR, f.category, Frame.LOGIN, 0, body.toByteArray());
			return;
		}
		DataInputStream d = f.data();
		byte[] name = new byte[d.readInt()];
		d.readFully(name);
		byte[] code = new byte[d.readInt()];
		d.readFully(code);
		if (nonce != null && recorder.accepts(new String(name, StandardCharsets.UTF_8), new String(code, StandardCharsets.US_ASCII), nonce)) {
			nonce = null;
			loggedIn = true;
			send(Frame.TRANSMIT_RES, f.category, Frame.LOGIN, 0, loginInfo());
		} else {
			send(Frame.TRANSMIT_RES, f.category, Frame.LOGIN, Frame.ERR_UNAUTH_USER, new byte[0]);
			throw new IOException("login refused");
		}
	}

	/** The body of a successful login or open site: version, session timeout, time zone, function flags. */
	public byte[] loginInfo() throws IOException {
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
		return body.toByteArray();
	}

	private void openSite(Frame f) throws IOException {
		String serial = Frame.readFixed(f.data(), 24);
		for (Unit site : recorder.sites) {
			if (site.serial.equals(serial)) {
				unit = site;
				reply(f, 0, loginInfo());
				return;
			}
		}
		reply(f, Frame.ERR_INVALID_CONTENT, null);
	}

	private void dispatch(Frame f) throws IOException {
		for (Service s : services) {
			boolean named = sni == null || s.sni().equals("*") || s.sni().equals(sni);
			boolean ofCategory = s.category() < 0 || s.category() == f.category;
			if (named && ofCategory && (loggedIn || s.open()) && s.handle(this, f))
				return;
		}
		reply(f, loggedIn ? Frame.ERR_INVALID_CMD : Frame.ERR_UNAUTH_USER, null);
	}

	/** Sends one message; safe from any thread. */
	public void send(int transmit, int category, int command, int error, byte[] body) throws IOException {
		int size = body == null ? 0 : body.length;
		synchronized (out) {
			Frame.writeHeader(out, transmit, category, command, error, size);
			if (size > 0)
				out.write(body);
			out.flush();
		}
	}

	/** Answers a request with its own category and command. */
	public void reply(Frame request, int error, byte[] body) throws IOException {
		send(Frame.TRANSMIT_RES, request.category, request.command, error, body);
	}

	public void close() {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
		}
		if (services != null)
			for (Service s : services)
				s.close(this);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		recorder.ended(this);
	}
}
