/*
 * Stand-in recorder (stubs/dvr): the server side of TLS on a connection whose first byte has been
 * read already, through an SSLEngine, so that it works with whichever provider the JVM puts first
 * (the JDK's on its own, Conscrypt under Robolectric). Gives plain streams and the SNI name.
 */
package standin.dvr;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSession;

class Tls {
	private final SSLEngine engine;
	private final InputStream rawIn;
	private final OutputStream rawOut;
	private final ByteBuffer netIn;
	private final ByteBuffer netOut;
	private final ByteBuffer appIn;
	String sni;

	Tls(SSLContext ctx, int first, InputStream rawIn, OutputStream rawOut) throws IOException {
		this.rawIn = rawIn;
		this.rawOut = rawOut;
		engine = ctx.createSSLEngine();
		engine.setUseClientMode(false);
		SSLSession s = engine.getSession();
		netIn = ByteBuffer.allocate(s.getPacketBufferSize() * 2);
		netOut = ByteBuffer.allocate(s.getPacketBufferSize());
		appIn = ByteBuffer.allocate(s.getApplicationBufferSize());
		appIn.flip();
		byte[] head = new byte[5];
		head[0] = (byte) first;
		new DataInputStream(rawIn).readFully(head, 1, 4);
		byte[] hello = new byte[(head[3] & 0xff) << 8 | head[4] & 0xff];
		new DataInputStream(rawIn).readFully(hello);
		netIn.put(head).put(hello);
		sni = serverName(ByteBuffer.wrap(hello));
		engine.beginHandshake();
		handshake();
	}

	/** The host name of the server_name extension of a ClientHello (read here: not every provider tells it). */
	private static String serverName(ByteBuffer b) {
		try {
			b.position(4 + 2 + 32);
			b.position(b.position() + 1 + (b.get(b.position()) & 0xff));
			b.position(b.position() + 2 + (b.getShort(b.position()) & 0xffff));
			b.position(b.position() + 1 + (b.get(b.position()) & 0xff));
			int end = b.position() + 2 + (b.getShort() & 0xffff);
			while (b.position() < end) {
				int type = b.getShort() & 0xffff;
				int len = b.getShort() & 0xffff;
				if (type == 0) {
					b.position(b.position() + 3);
					byte[] name = new byte[b.getShort() & 0xffff];
					b.get(name);
					return new String(name, StandardCharsets.US_ASCII);
				}
				b.position(b.position() + len);
			}
		} catch (RuntimeException e) {
			// not a ClientHello we can read: no name
		}
		return null;
	}

	private void handshake() throws IOException {
		while (true) {
			switch (engine.getHandshakeStatus()) {
			case NEED_TASK:
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null)
					task.run();
				break;
			case NEED_WRAP:
				wrap(ByteBuffer.allocate(0));
				break;
			case NEED_UNWRAP:
				if (!unwrap())
					throw new EOFException("closed during handshake");
				break;
			default:
				return;
			}
		}
	}

	private synchronized void wrap(ByteBuffer src) throws IOException {
		do {
			netOut.clear();
			SSLEngineResult r = engine.wrap(src, netOut);
			if (r.getStatus() != SSLEngineResult.Status.OK)
				throw new IOException("TLS " + r.getStatus());
			rawOut.write(netOut.array(), 0, netOut.position());
		} while (src.hasRemaining());
		rawOut.flush();
	}

	/** Unwraps one record into appIn, reading from the socket as needed; false at the end. */
	private boolean unwrap() throws IOException {
		appIn.compact();
		try {
			while (true) {
				netIn.flip();
				SSLEngineResult r = engine.unwrap(netIn, appIn);
				netIn.compact();
				if (r.getStatus() == SSLEngineResult.Status.OK)
					return true;
				if (r.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW)
					return false;
				int n = rawIn.read(netIn.array(), netIn.position(), netIn.remaining());
				if (n < 0)
					return false;
				netIn.position(netIn.position() + n);
			}
		} finally {
			appIn.flip();
		}
	}

	final InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			while (!appIn.hasRemaining()) {
				if (!unwrap())
					return -1;
				handshake();
			}
			int n = Math.min(len, appIn.remaining());
			appIn.get(b, off, n);
			return n;
		}
	};

	final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			wrap(ByteBuffer.wrap(b, off, len));
		}
	};
}
