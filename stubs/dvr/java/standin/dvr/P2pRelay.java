/*
 * Stand-in P2P relay (stubs/dvr): the C2C platform of legacy P2P units (P2PConnector, through the
 * native stand-in stubs/native/ntil) in front of the recorders registered with it by UID. A line is
 * one TCP connection: "CALL <uid>[@domain]\n" is answered "P2P\n" and from then on the line is a
 * connection to that recorder's WESP port (bytes carried both ways as they come), or "404\n" for a
 * UID it does not know. "REGISTER <id>\n" (an app registering itself) is answered "OK\n".
 *
 * Run with a recorder:  java -cp target/test-classes standin.dvr.P2pRelay --uid ABCD-1234 --relay-port 0
 *     [Recorder options]   (prints "port N" and "relay-port N"; the app is pointed at the relay by
 *     -Dwebeye.p2p.relay=127.0.0.1:N)
 * In tests:  new P2pRelay().add("ABCD-1234", recorder.port()).start(0)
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2pRelay implements Closeable {
	private final Map<String, Integer> units = new ConcurrentHashMap<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private ServerSocket server;

	/** Registers a recorder's WESP port under a UID. */
	public P2pRelay add(String uid, int recorderPort) {
		units.put(uid, recorderPort);
		return this;
	}

	public P2pRelay start(int port) throws IOException {
		server = Recorder.bind(port);
		Recorder.accept(server, "standin-p2p-relay", s -> {
			open.add(s);
			serve(s);
		});
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	private void serve(Socket line) {
		Socket unit = null;
		try {
			String[] request = readLine(line.getInputStream()).split(" ", 2);
			OutputStream out = line.getOutputStream();
			if (request[0].equals("REGISTER")) {
				answer(out, "OK");
				return;
			}
			Integer port = request[0].equals("CALL") && request.length == 2 ? units.get(request[1].split("@")[0]) : null;
			if (port != null) {
				try {
					unit = new Socket(InetAddress.getLoopbackAddress(), port);
					open.add(unit);
				} catch (IOException e) {
					unit = null;
				}
			}
			if (unit == null) {
				answer(out, "404");
				return;
			}
			answer(out, "P2P");
			Socket recorder = unit;
			Thread back = Recorder.daemon(() -> carry(recorder, line), "standin-p2p-relay-back");
			carry(line, recorder);
			back.join();
		} catch (IOException e) {
			// the line or the recorder went away
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			close(line);
			close(unit);
		}
	}

	/** Copies from one socket to the other until the first ends, then ends the other's output. */
	private void carry(Socket from, Socket to) {
		byte[] buf = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} catch (IOException e) {
			// closed
		}
		close(to);
		close(from);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			b.write(c);
		return b.toString(StandardCharsets.US_ASCII).trim();
	}

	private static void answer(OutputStream out, String word) throws IOException {
		out.write((word + "\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	private void close(Socket s) {
		if (s == null)
			return;
		open.remove(s);
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void close() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : open)
			close(s);
	}

	public static void main(String[] args) throws Exception {
		Recorder r = new Recorder(args).start();
		P2pRelay relay = new P2pRelay().add(r.option("uid", "ABCD-1234"), r.port()).start(Integer.parseInt(r.option("relay-port", "0")));
		System.out.println("port " + r.port());
		System.out.println("relay-port " + relay.port());
		System.out.flush();
		Thread.currentThread().join();
	}
}
