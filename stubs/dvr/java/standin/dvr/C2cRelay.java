/*
 * Stand-in recorder (stubs/dvr): the C2C relay through which B-protocol units are reached (the
 * vendor's P2P platform; the app's side is the native stand-in stubs/native/ntil-android-c2c-b,
 * pointed here by -Dwebeye.c2c.relay=127.0.0.1:PORT). A connection starts with one text line:
 * "REGISTER <uid>" is answered "OK" (the app's client registered), "CALL <camid>[@domain]" is
 * answered "P2P" when the recorder this relay fronts holds that UID (add), and the connection then
 * carries its B protocol (BLine), or "404" for a UID it does not hold.
 *
 * Run on its own:  java -cp target/test-classes standin.dvr.C2cRelay --uid B-0001 --relay-port 0 [Recorder options]
 * It starts a Recorder with the same options and prints "port N" and "relay-port N".
 * In tests:  new C2cRelay(recorder).add("B-0001").start(0)
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class C2cRelay implements Closeable {
	public final Recorder recorder;
	private final Set<BLine> lines = ConcurrentHashMap.newKeySet();
	private final Set<String> uids = ConcurrentHashMap.newKeySet();
	private ServerSocket server;
	private Thread acceptor;

	public C2cRelay(Recorder recorder) {
		this.recorder = recorder;
	}

	/** Registers a UID the recorder answers to. */
	public C2cRelay add(String uid) {
		uids.add(uid);
		return this;
	}

	public C2cRelay start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = Recorder.accept(server, "standin-c2c", this::serve);
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** "127.0.0.1:port", the value of the app's webeye.c2c.relay setting. */
	public String address() {
		return server.getInetAddress().getHostAddress() + ":" + port();
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			OutputStream out = s.getOutputStream();
			if (line.startsWith("REGISTER ")) {
				out.write("OK\n".getBytes(StandardCharsets.US_ASCII));
				s.close();
			} else if (line.startsWith("CALL ") && uids.contains(line.substring(5).split("@")[0].trim())) {
				out.write("P2P\n".getBytes(StandardCharsets.US_ASCII));
				BLine l = new BLine(this, s, in);
				lines.add(l);
				l.run();
			} else {
				if (line.startsWith("CALL "))
					out.write("404\n".getBytes(StandardCharsets.US_ASCII));
				s.close();
			}
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException e2) {
				// already closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			b.write(c);
		return b.toString(StandardCharsets.US_ASCII);
	}

	void ended(BLine l) {
		lines.remove(l);
	}

	@Override
	public void close() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// already closed
		}
		for (BLine l : lines)
			l.close();
		try {
			if (acceptor != null)
				acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		Recorder r = new Recorder(args).start();
		C2cRelay relay = new C2cRelay(r).add(r.option("uid", "B-0001")).start(Integer.parseInt(r.option("relay-port", "0")));
		System.out.println("port " + r.port());
		System.out.println("relay-port " + relay.port());
		System.out.flush();
		relay.acceptor.join();
	}
}
