/*
 * Stand-in recorder (stubs/dvr): a DVR/NVR on loopback speaking WESP 1.0 as the app's BaseNetCtrl
 * and its subclasses read and write it. One port serves plain TCP and TLS alike (a TLS client hello
 * is told from a WESP header by its first byte; the certificate is self-signed, made by the JDK's
 * keytool on the first TLS connection). The base does login (nonce challenge, MD5 or SHA-256
 * digest checked against the account it is started with), keep-alive, disconnect and open site;
 * everything else goes to the Service classes of this package (see Service.java).
 *
 * Run on its own:  java -cp target/test-classes standin.dvr.Recorder --port 0 --user admin --password 1234
 * Options (all "--name value"; unknown ones are kept for the services, see option()):
 *   --port N            listening port on 127.0.0.1 (0: a free one below 32768; printed as "port N")
 *   --user U --password P   the account (default admin / admin)
 *   --auth md5|sha256   digest the challenge asks for (default sha256)
 *   --timeout S         session timeout told at login, in seconds (default 30)
 *   --tz MINUTES        time zone told at login (default the JVM's)
 *   --functions HEX     the login's function flags (bit 6 resolution map, 14 no PTZ, 28 service channel, 31 remote DVR)
 *   --model M --name N --serial S --fw F --channels C --group G   what discovery tells
 *   --type dvr|nvr|ipcam   the kind (magic[1] 4, 5 or 16); --hw CODE   magic[2]
 *   --tls               discovery says the unit wants TLS
 *   --site SERIAL[:NAME[:CHANNELS[:MODEL]]]   a site behind an NVR (repeat for more)
 *   --wrs-port N        also run the WRS stand-in (Wrs) listing this recorder (printed as "wrs-port N")
 */
package standin.dvr;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.jar.JarEntry;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Recorder implements Closeable {
	private static final Random random = new Random();

	public final Unit unit = new Unit();
	public final List<Unit> sites = new ArrayList<>();
	public final String user;
	public final String password;
	public final int authMode;
	public final int timeout;
	public final int timezone;
	public final int functions;
	public Wrs wrs;

	private final Map<String, List<String>> options = new LinkedHashMap<>();
	private final List<Class<? extends Service>> services = serviceClasses();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private ServerSocket server;
	private Thread acceptor;
	private static SSLContext tls;

	public Recorder(String... args) {
		for (int i = 0; i < args.length; i++) {
			String key = args[i].replaceFirst("^--", "");
			String value = (i + 1 < args.length && !args[i + 1].startsWith("--")) ? args[++i] : "true";
			options.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		user = option("user", "admin");
		password = option("password", "admin");
		authMode = option("auth", "sha256").equalsIgnoreCase("md5") ? 1 : 2;
		timeout = Integer.parseInt(option("timeout", "30"));
		timezone = Integer.parseInt(option("tz", "" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
		functions = (int) Long.parseLong(option("functions", "0").replaceFirst("^0x", ""), 16);
		unit.model = option("model", unit.model);
		unit.name = option("name", unit.name);
		unit.serial = option("serial", unit.serial);
		unit.fw = option("fw", unit.fw);
		unit.group = option("group", unit.group);
		unit.channels = Integer.parseInt(option("channels", "" + unit.channels));
		String type = option("type", "dvr");
		unit.type = type.equals("dvr") ? Unit.DVR : type.equals("nvr") ? Unit.NVR : type.equals("ipcam") ? Unit.IPCAM : Integer.decode(type);
		unit.hw = Integer.decode(option("hw", "" + unit.hw));
		unit.tls = Boolean.parseBoolean(option("tls", "false"));
		for (String s : options.getOrDefault("site", Collections.emptyList())) {
			String[] p = s.split(":");
			Unit site = new Unit();
			site.serial = p[0];
			site.name = p.length > 1 ? p[1] : p[0];
			site.channels = p.length > 2 ? Integer.parseInt(p[2]) : site.channels;
			site.model = p.length > 3 ? p[3] : site.model;
			sites.add(site);
		}
	}

	/** The last value given for --key, or def; services read their own options here. */
	public String option(String key, String def) {
		List<String> v = options.get(key);
		return v == null ? def : v.get(v.size() - 1);
	}

	public Recorder start() throws IOException {
		server = bind(Integer.parseInt(option("port", "0")));
		unit.port = server.getLocalPort();
		for (Unit site : sites)
			site.port = unit.port;
		if (options.containsKey("wrs-port"))
			wrs = new Wrs().register(unit).start(Integer.parseInt(option("wrs-port", "0")));
		acceptor = accept(server, "standin-dvr", s -> {
			try {
				s.setSoTimeout(timeout * 2000);
				s.setTcpNoDelay(true); // replies go out at once, not held back behind a frame
			} catch (IOException e) {
				return;
			}
			Session session = new Session(this, s);
			sessions.add(session);
			session.run();
		});
		return this;
	}

	/** Accepts on server until it is closed, serving each connection in a daemon thread of its own. */
	static Thread accept(ServerSocket server, String name, Consumer<Socket> serve) {
		return daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					daemon(() -> serve.accept(s), name + "-line");
				} catch (IOException e) {
					// closed
				}
			}
		}, name + "-accept");
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	public int port() {
		return unit.port;
	}

	/**
	 * A server socket on 127.0.0.1. Port 0 takes a free port below 32768: the app reads the
	 * ports of WRS records and NVR sites as signed 16-bit numbers.
	 */
	static ServerSocket bind(int port) throws IOException {
		if (port != 0)
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (int i = 0; ; i++) {
			try {
				return new ServerSocket(10000 + random.nextInt(22768), 50, InetAddress.getLoopbackAddress());
			} catch (BindException e) {
				if (i == 100)
					throw e;
			}
		}
	}

	/** Instances of every service class, for one new connection. */
	List<Service> newServices() {
		List<Service> list = new ArrayList<>();
		for (Class<? extends Service> c : services) {
			try {
				list.add(c.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(c.getName(), e);
			}
		}
		return list;
	}

	void ended(Session s) {
		sessions.remove(s);
	}

	/** True when code is Base64(H(nonce:secret)) for the password in either form the app sends. */
	boolean accepts(String name, String code, String nonce) {
		try {
			MessageDigest md = MessageDigest.getInstance(authMode == 1 ? "MD5" : "SHA-256");
			Base64.Encoder b64 = Base64.getEncoder();
			String hashed = b64.encodeToString(md.digest(password.getBytes(StandardCharsets.UTF_8)));
			// the KPS and Ebell brandings hash the password itself, the others Base64(H(password))
			for (String secret : new String[] { password, hashed }) {
				byte[] d = md.digest((nonce + ":" + secret).getBytes(StandardCharsets.UTF_8));
				if (user.equals(name) && b64.encodeToString(d).equals(code))
					return true;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	/** The TLS context of all recorders, with a self-signed certificate that keytool makes the first time. */
	static synchronized SSLContext tls() throws IOException {
		if (tls != null)
			return tls;
		File dir = Files.createTempDirectory("standin-dvr").toFile();
		File ks = new File(dir, "wesp.p12");
		char[] pass = "standin".toCharArray();
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "wesp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=wesp",
					"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin")
					.redirectErrorStream(true).start();
			p.getInputStream().transferTo(OutputStream.nullOutputStream());
			if (p.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx;
			return tls;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			ks.delete();
			dir.delete();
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
		for (Session s : sessions)
			s.close();
		if (wrs != null)
			wrs.close();
		try {
			if (acceptor != null)
				acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The Service classes of this package, found on the class path, in name order. */
	@SuppressWarnings("unchecked")
	static List<Class<? extends Service>> serviceClasses() {
		Set<String> names = new TreeSet<>();
		try {
			URL here = Recorder.class.getResource("Recorder.class");
			if ("jar".equals(here.getProtocol())) {
				Enumeration<JarEntry> e = ((JarURLConnection) here.openConnection()).getJarFile().entries();
				while (e.hasMoreElements()) {
					String n = e.nextElement().getName();
					if (n.matches("standin/dvr/[^/$]+\\.class"))
						names.add(n.substring(12, n.length() - 6));
				}
			} else {
				for (String n : new File(here.toURI()).getParentFile().list())
					if (n.matches("[^$]+\\.class"))
						names.add(n.substring(0, n.length() - 6));
			}
			List<Class<? extends Service>> list = new ArrayList<>();
			for (String n : names) {
				Class<?> c = Class.forName("standin.dvr." + n);
				if (Service.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
					list.add((Class<? extends Service>) c);
			}
			return list;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		Recorder r = new Recorder(args).start();
		System.out.println("port " + r.port());
		if (r.wrs != null)
			System.out.println("wrs-port " + r.wrs.port());
		System.out.flush();
		r.acceptor.join();
	}
}
