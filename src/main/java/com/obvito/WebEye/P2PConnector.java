package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.norvevia.app.core.C2CHandle;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Legacy P2P units: logs into a unit through the C2C platform (C2CHandle) and opens its login,
 * monitor, PTZ, playback and config lines. A line carries the same WESP messages as the unit's own
 * TCP port, so each one is run by the matching NetCtrl class, which reaches its line through a
 * loopback socket instead of the unit's address; their decoders and callbacks serve the P2P screens
 * as they serve the TCP ones. This class is the C2CHandle.Callback that hands each message of a
 * line to that socket.
 */
public class P2PConnector implements C2CHandle.Callback {
	private static final String TAG = "WebEye_P2PConnector";

	private static final String server_url = "relay01.p2p.example";
	private static final String uid_append = "@vendor.p2p.example";
	private static final String LOOPBACK = "127.0.0.1";

	// line types, kept by C2CHandle for each line
	private static final int LINE_LOGIN = 0;
	private static final int LINE_MONITOR = 1;
	private static final int LINE_PTZ = 2;
	private static final int LINE_PLAYBACK = 3;
	private static final int LINE_CONFIG = 4;
	private static final int LINE_DISCOVERY = 5;

	private static P2PConnector instance = null;

	// line ids, < 0 when not connected
	public int myMonitorLine = -1;
	public int myPTZLine = -1;
	public int myPlaybackLine = -1;
	public int myConfigLine = -1;

	// state of the open lines, brought up to date by getInstance()
	public boolean PTZConnection = false;
	public boolean bSupportPTZ = false;
	public boolean bRequestLog = false;
	public long AddedFunction = 0;
	public long lastfromtime = -1, lasttotime = -1;
	public HashMap<Integer, Integer> monLog = new HashMap<Integer, Integer>();
	public ImageDecoder image_decoder = null;

	// playback request set by the screens, handed to the playback line with each request
	public int mPlayMode = 0;
	public int playTime = -1;
	public int mplayTime = -1;
	public int targetStream = 0;

	private Context context;
	private C2CHandle c2c;
	private final Map<Integer, Tunnel> tunnels = new ConcurrentHashMap<Integer, Tunnel>();
	// whose each HDD status request on the playback line is, in the order of their answers: true for
	// a log load asked by requestHddStatus; and whether the line's own thread asked one
	private final Queue<Boolean> hddAsks = new ConcurrentLinkedQueue<Boolean>();
	private volatile boolean asking, lineAsked;

	private BaseNetCtrl login;
	private MonitorNetCtrl monitor;
	private PTZNetCtrl ptz;
	private PlaybackNetCtrl playback;
	private ConfigNetCtrl config;
	private JWebEyeParm singleParm;

	private final ArrayList<unitData> discoveryItems = new ArrayList<unitData>();
	private final ArrayList<JWebEyeParm> discoveryParms = new ArrayList<JWebEyeParm>();
	private Thread discoveryThread;
	private int discoveryIndex;
	private Tunnel discoveryTunnel;

	public static synchronized P2PConnector getInstance() {
		if (instance == null)
			instance = new P2PConnector();
		instance.refresh();
		return instance;
	}

	/** Copies what the screens read here from the lines that hold it. */
	private void refresh() {
		MonitorNetCtrl mon = monitor;
		PTZNetCtrl p = ptz;
		PlaybackNetCtrl pb = playback;
		ConfigNetCtrl cfg = config;
		BaseNetCtrl any = pb != null ? pb : mon != null ? mon : cfg;

		bSupportPTZ = mon != null && mon.bSupportPTZ;
		PTZConnection = p != null && p.isConnected;
		bRequestLog = (cfg != null && cfg.bRequestLog) || (pb != null && pb.bRequestLog);
		if (any != null)
			AddedFunction = any.AddedFunction;
		if (pb != null) {
			lastfromtime = pb.lastfromtime;
			lasttotime = pb.lasttotime;
			monLog = pb.monLog;
			image_decoder = pb.image_decoder != null ? pb.image_decoder[0] : null;
		}
	}

	public void Initialize(Context ctx) {
		context = ctx.getApplicationContext();
		c2c = C2CHandle.getInstance();
		c2c.setCallback(this);
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		c2c.CPlatformInitial(uid + uid_append, System.getProperty("webeye.p2p.relay", server_url), C2CHandle.c2cLoginAcc);
	}

	public void Deinitialize() {
		EndDiscovery();
		DisconnectLogin();
		DisconnectSingle();
		DisconnectPTZ();
		DisconnectPlayback(false);
		DisconnectConfig();
		if (c2c != null) {
			c2c.closeAllConnection();
			c2c.CPlatformRelease();
		}
	}

	// ---- discovery: each queued unit is asked over its own line, in turn ----

	/** Only queues the unit: startDiscovery asks the queued units (the unit list queues all, then starts). */
	public synchronized void addDiscoveryItem(unitData data, JWebEyeParm parm) {
		discoveryItems.add(data);
		discoveryParms.add(parm);
	}

	public synchronized void removeAllDiscoveryItem() {
		discoveryItems.clear();
		discoveryParms.clear();
	}

	public synchronized void startDiscovery(int index) {
		discoveryIndex = index;
		if (discoveryThread == null) {
			discoveryThread = new Thread(new Runnable() {
				public void run() {
					discover();
				}
			}, "P2PDiscovery");
			discoveryThread.start();
		}
	}

	public void EndDiscovery() {
		Tunnel t;
		synchronized (this) {
			discoveryThread = null;
			t = discoveryTunnel;
			discoveryTunnel = null;
		}
		if (t != null)
			t.close();
	}

	private void discover() {
		Thread me = Thread.currentThread();
		while (true) {
			unitData data;
			JWebEyeParm parm;
			Tunnel t;
			synchronized (this) {
				if (discoveryThread != me || discoveryIndex >= discoveryItems.size()) {
					if (discoveryThread == me)
						discoveryThread = null;
					return;
				}
				data = discoveryItems.get(discoveryIndex);
				parm = discoveryParms.get(discoveryIndex);
				discoveryIndex++;
			}
			t = new Tunnel(parm.address, parm.username, parm.password, LINE_DISCOVERY);
			synchronized (this) {
				if (discoveryThread == me)
					discoveryTunnel = t;
				else
					t.close();
			}
			// DiscoveryNetCtrl asks the loopback end of the line and reports to the unit's screen
			JWebEyeParm lineParm = new JWebEyeParm();
			lineParm.webeyeService = parm.webeyeService;
			lineParm.username = parm.username;
			lineParm.password = parm.password;
			lineParm.address = LOOPBACK;
			lineParm.port = t.port();
			DiscoveryNetCtrl ctrl = new DiscoveryNetCtrl(data, lineParm);
			ctrl.requestTCPDiscovery((short) 0xff, (short) 0xff, (short) 0xff, (short) 0xff);
			try {
				ctrl.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			t.close();
		}
	}

	// ---- login test (AddUnit): success is loginOK(line) ----

	public void ConnectLogin(final JWebEyeParm parm) {
		DisconnectLogin();
		final Tunnel t = new Tunnel(parm.address, parm.username, parm.password, LINE_LOGIN);
		login = new BaseNetCtrl() {
			{
				webeyeParm = parm;
			}

			@Override
			public boolean connect(String host, int port, int timeout, String sni) {
				return t.line >= 0 && super.connect(LOOPBACK, t.port(), timeout, sni);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				t.close();
			}

			@Override
			public void run() {
				if (RequestLogin(SNI_Monitor) != 0)
					return;
				JWESP10Header header = new JWESP10Header();
				while (!isTerminate && readHeader(header)) {
					try {
						byte[] body = new byte[header.bodySize];
						inStream.readFully(body);
						if (header.commandId != WESP10_LOGIN)
							continue;
						int ret = LoginResponse(header, new DataInputStream(new java.io.ByteArrayInputStream(body)));
						if (ret == 0) {
							webeyeParm.webeyeService.loginOK(t.line);
							return;
						} else if (ret != -2) {
							webeyeParm.webeyeService.loginFail(webeyeParm, header.errorCode);
							return;
						}
					} catch (IOException e) {
						return;
					} catch (NullPointerException e) {
						return;
					}
				}
			}
		};
		login.Login();
	}

	public void DisconnectLogin() {
		BaseNetCtrl l = login;
		login = null;
		if (l != null)
			l.onDisconnect();
	}

	// ---- live view ----

	public void ConnectSingle(final JWebEyeParm parm) {
		DisconnectSingle();
		singleParm = parm;
		final Tunnel t = new Tunnel(parm.address, parm.username, parm.password, LINE_MONITOR);
		myMonitorLine = t.line;
		monitor = new MonitorNetCtrl(parm, context) {
			@Override
			public boolean connect(String host, int port, int timeout, String sni) {
				return t.line >= 0 && super.connect(LOOPBACK, t.port(), timeout, sni);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				t.close();
			}
		};
		monitor.Login();
	}

	public void DisconnectSingle() {
		MonitorNetCtrl m = monitor;
		monitor = null;
		myMonitorLine = -1;
		if (m != null)
			m.onDisconnect();
	}

	public int startSingleChannelService(JWebEyeParm parm, boolean requestMode) {
		MonitorNetCtrl m = monitor;
		return m != null ? m.startService(parm, requestMode) : -1;
	}

	public void stopSingleChannelService() {
		MonitorNetCtrl m = monitor;
		if (m != null)
			m.stopService();
	}

	public void requestStreamsInfo(int line) {
		MonitorNetCtrl m = monitor;
		PlaybackNetCtrl pb = playback;
		if (m != null && line == myMonitorLine)
			m.requestStreamsInfo();
		else if (pb != null && line == myPlaybackLine)
			pb.requestStreamsInfo();
	}

	public void requestResolutionMap(int line) {
		MonitorNetCtrl m = monitor;
		if (m != null && line == myMonitorLine)
			m.requestResolutionMap();
	}

	public int isResolutionMap() {
		MonitorNetCtrl m = monitor;
		return m != null ? m.isResolutionMap : 0;
	}

	// ---- PTZ, on the unit of the live view ----

	public void ConnectPTZ() {
		DisconnectPTZ();
		JWebEyeParm parm = singleParm;
		if (parm == null)
			return;
		final Tunnel t = new Tunnel(parm.address, parm.username, parm.password, LINE_PTZ);
		myPTZLine = t.line;
		ptz = new PTZNetCtrl(parm) {
			@Override
			public boolean connect(String host, int port, int timeout, String sni) {
				return t.line >= 0 && super.connect(LOOPBACK, t.port(), timeout, sni);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				t.close();
			}
		};
		ptz.Login();
	}

	public void DisconnectPTZ() {
		PTZNetCtrl p = ptz;
		ptz = null;
		myPTZLine = -1;
		if (p != null)
			p.onDisconnect();
	}

	public int doAction(int actionType, int op, int val1, int val2) {
		PTZNetCtrl p = ptz;
		return p != null ? p.doAction(actionType, op, val1, val2) : -1;
	}

	public int doAction(int actionType, int op, int val1) {
		PTZNetCtrl p = ptz;
		return p != null ? p.doAction(actionType, op, val1) : -1;
	}

	public int doAction_stop(int actionType, int op, int val1, int val2) {
		PTZNetCtrl p = ptz;
		return p != null ? p.doAction_stop(actionType, op, val1, val2) : -1;
	}

	// ---- playback and event log ----

	/** bPlay: the line plays video (one channel, its decoder and the recorded contents). */
	public void ConnectPlayback(final JWebEyeParm parm, boolean bPlay) {
		DisconnectPlayback(false);
		final Tunnel t = new Tunnel(parm.address, parm.username, parm.password, LINE_PLAYBACK);
		myPlaybackLine = t.line;
		PlaybackNetCtrl pb = new PlaybackNetCtrl(parm) {
			@Override
			public boolean connect(String host, int port, int timeout, String sni) {
				return t.line >= 0 && super.connect(LOOPBACK, t.port(), timeout, sni);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				t.close();
			}

			@Override
			public int requestHddStatus() { // the keep-alive's too
				synchronized (hddAsks) {
					if (isConnected)
						hddAsks.add(asking);
					asking = false;
					return super.requestHddStatus();
				}
			}
		};
		if (bPlay) {
			pb.onepage_ch_count = 1;
			pb.isChannelPicker = false;
			pb.image_decoder = new ImageDecoder[pb.onepage_ch_count];
			pb.eachParm = new JWebEyeParm[pb.onepage_ch_count];
			pb.eachParm[0] = parm;
			if (parm.webeyeService instanceof Activity)
				pb.callActivity = (Activity) parm.webeyeService;
			pb.requestContentInfo();
		}
		hddAsks.clear();
		asking = lineAsked = false;
		playback = pb;
		pb.Login();
	}

	/** bStop: the playing service is stopped (its decoder closed) before the line goes. */
	public void DisconnectPlayback(boolean bStop) {
		PlaybackNetCtrl pb = playback;
		playback = null;
		myPlaybackLine = -1;
		if (pb == null)
			return;
		if (bStop)
			pb.stopService();
		pb.onDisconnect();
	}

	/** requestMode (CP mode) asks for the stream with acknowledgements, always in play mode 1. */
	public int startPlaybackService(JWebEyeParm parm, boolean requestMode, int mode) {
		PlaybackNetCtrl pb = playback;
		if (pb == null)
			return -1;
		mPlayMode = mode;
		handOver(pb);
		return requestMode ? pb.startService(parm, true) : pb.startService(parm, mode);
	}

	/** speed 0: the request keeps the current speed. */
	public void sendPlaybackVideoRequestBody(int mode, boolean requestMode, int speed) {
		PlaybackNetCtrl pb = playback;
		if (pb == null)
			return;
		mPlayMode = mode;
		handOver(pb);
		if (speed == 0)
			pb.sendVideoRequestBody(mode, requestMode);
		else
			pb.sendVideoRequestBody(mode, requestMode, speed);
	}

	private void handOver(PlaybackNetCtrl pb) {
		pb.mPlayMode = mPlayMode;
		pb.playTime = playTime;
		pb.mplayTime = mplayTime;
		pb.targetStream = targetStream;
	}

	public void preserveQueue(boolean preserve) {
		PlaybackNetCtrl pb = playback;
		if (pb != null)
			pb.preserveQueue(preserve);
	}

	public void clearDecoderQueue() {
		PlaybackNetCtrl pb = playback;
		if (pb != null)
			pb.clearQueue();
	}

	/** The playback decoder; the live one is closed by stopSingleChannelService. */
	public void closeImageDecoder() {
		PlaybackNetCtrl pb = playback;
		if (pb == null || pb.image_decoder == null)
			return;
		for (int i = 0; i < pb.image_decoder.length; i++) {
			ImageDecoder d = pb.image_decoder[i];
			if (d != null) {
				synchronized (d) {
					d.close();
				}
				pb.image_decoder[i] = null;
			}
		}
	}

	/**
	 * Asks a log load: the answer's onHDDStatus requests the log. The line repeats loginOK after
	 * each content info; a request made from it (the line's own thread) goes out once a line.
	 */
	public void requestHddStatus() {
		PlaybackNetCtrl pb = playback;
		boolean line = Thread.currentThread() == pb;
		if (pb == null || line && lineAsked)
			return;
		lineAsked |= line;
		synchronized (hddAsks) {
			asking = true;
			pb.requestHddStatus();
		}
	}

	/**
	 * Only for the answer to a load asked by requestHddStatus: the answers to the line's own HDD
	 * status requests (after login, keep-alive) reach onHDDStatus too. next: the request's
	 * next_flag; the playback line asks with 0, as every caller does.
	 */
	public void requestLog(int from_time, int to_time, boolean next) {
		PlaybackNetCtrl pb = playback;
		if (pb != null && Boolean.TRUE.equals(hddAsks.poll()))
			pb.requestLog(from_time, to_time);
	}

	public void requestStopLog() {
		PlaybackNetCtrl pb = playback;
		if (pb != null)
			pb.requestStopLog();
	}

	// ---- system log ----

	public void ConnectConfig(final JWebEyeParm parm) {
		DisconnectConfig();
		final Tunnel t = new Tunnel(parm.address, parm.username, parm.password, LINE_CONFIG);
		myConfigLine = t.line;
		config = new ConfigNetCtrl(parm) {
			@Override
			public boolean connect(String host, int port, int timeout, String sni) {
				return t.line >= 0 && super.connect(LOOPBACK, t.port(), timeout, sni);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				t.close();
			}
		};
		config.sni = BaseNetCtrl.SNI_Config;
		config.Login();
	}

	public void DisconnectConfig() {
		ConfigNetCtrl cfg = config;
		config = null;
		myConfigLine = -1;
		if (cfg != null)
			cfg.onDisconnect();
	}

	public boolean isAddedFunctionBit18() {
		ConfigNetCtrl cfg = config;
		return cfg != null && cfg.isAddedFunctionBit18();
	}

	public void requestTimeRange() {
		ConfigNetCtrl cfg = config;
		if (cfg != null)
			cfg.requestTimeRange();
	}

	public int requestSystemLog(Calendar calendar) {
		ConfigNetCtrl cfg = config;
		return cfg != null ? cfg.requestSystemLog(calendar) : -1;
	}

	// ---- C2CHandle.Callback: a message of a line waits in C2CHandle.inStream[line] ----

	@Override
	public void C2CMessage(int line_id, int ch, int len) {
		pass(line_id, len);
	}

	@Override
	public void C2CVideoFrame(int line_id, int ReliableIndex, int fDroppedFrame) {
		pass(line_id, -1);
	}

	@Override
	public void C2CAudioFrame(int line_id, int ReliableIndex, int fDroppedFrame) {
		pass(line_id, -1);
	}

	/** Hands len bytes (-1: all) of the line's waiting message on to the line's socket. */
	private void pass(int line, int len) {
		Tunnel t = tunnels.get(line);
		DataInputStream in = line >= 0 && line < C2CHandle.inStream.length ? C2CHandle.inStream[line] : null;
		if (t == null || in == null)
			return;
		try {
			byte[] data = new byte[len < 0 ? in.available() : len];
			in.readFully(data);
			t.deliver(data);
		} catch (IOException e) {
			Log.e(TAG, "line " + line + ": " + e);
		}
	}

	/**
	 * One C2C line to a unit and the loopback socket a NetCtrl connects to in its place: what the
	 * NetCtrl writes goes out as a line command, what the line brings is written back to it.
	 */
	private class Tunnel extends Thread {
		final int line;
		private ServerSocket server;
		private Socket peer;
		private volatile boolean closed;

		Tunnel(String uid, String account, String password, int type) {
			super("P2PLine");
			int id = -1;
			try {
				server = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK));
				if (c2c != null)
					id = c2c.myCPlatformCallOut(uid + uid_append, account, password, type);
			} catch (IOException e) {
				Log.e(TAG, "line to " + uid + ": " + e);
			}
			line = id;
			if (line >= 0)
				tunnels.put(line, this);
			if (server != null)
				start();
		}

		int port() {
			return server != null ? server.getLocalPort() : -1;
		}

		@Override
		public void run() {
			byte[] buf = new byte[16384];
			while (!closed) {
				try (Socket s = server.accept()) {
					synchronized (this) {
						peer = s;
					}
					if (line < 0)
						continue;
					InputStream in = s.getInputStream();
					int n;
					while ((n = in.read(buf)) > 0)
						c2c.myCPlatformSendCommandRtp(line, "wesp", MyBase64.encode_url(Arrays.copyOf(buf, n)), false);
				} catch (IOException e) {
					// the socket or the line was closed
				}
			}
		}

		void deliver(byte[] data) throws IOException {
			Socket s;
			synchronized (this) {
				s = peer;
			}
			if (s != null)
				s.getOutputStream().write(data);
		}

		void close() {
			closed = true;
			try {
				if (server != null)
					server.close();
				synchronized (this) {
					if (peer != null)
						peer.close();
				}
			} catch (IOException e) {
				// already closed
			}
			if (line >= 0 && tunnels.remove(line, this))
				c2c.myCPlatformCallStop(line);
		}
	}
}
