package com.obvito.WebEye;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.IOException;

import standin.dvr.C2cRelay;
import standin.dvr.P2pRelay;
import standin.dvr.Recorder;
import standin.rest.EbellServer;
import standin.rest.KpsServer;
import standin.rest.NoticeServer;
import standin.rest.UnitListReceiveServer;

/**
 * The stand-ins the app's start talks to, on loopback: four recorders, stored beforehand as units
 * through the app's own UnitDbAdapter ("Shop", a DVR, and "Office", an NVR, by address; "Home", a
 * legacy P2P unit, and "Cafe", a B-protocol unit, by UID), the P2P relay (both UIDs), the C2C relay
 * in front of Cafe (its live view), the vendor's notice and unit-list endpoints and the KPS and
 * Ebell servers (the login of those brandings), with the app's properties pointed at them; the
 * device on Wi-Fi. close() stops them and the app's threads left waiting.
 */
public final class StartStandIns implements Closeable {
	final Recorder dvr;
	final Recorder nvr;
	final Recorder p2p;
	final Recorder b;
	final P2pRelay relay;
	final C2cRelay c2c;
	final NoticeServer notice;
	final UnitListReceiveServer unitList;
	final KpsServer kps;
	final EbellServer ebell;

	public StartStandIns(Context context) throws IOException {
		dvr = new Recorder("--user", "admin", "--password", "1234", "--model", "DVR-4", "--name", "Shop",
				"--serial", "SN0001", "--channels", "4").start();
		nvr = new Recorder("--user", "admin", "--password", "1234", "--type", "nvr", "--model", "NVR-8",
				"--name", "Office", "--serial", "SN0002", "--channels", "8", "--site", "SN1001:Front:4").start();
		p2p = new Recorder("--user", "admin", "--password", "1234", "--model", "DVR-4", "--name", "Home",
				"--serial", "SN0003", "--channels", "4").start();
		b = new Recorder("--user", "admin", "--password", "1234", "--model", "DVR-8", "--name", "Cafe",
				"--serial", "SN0004", "--channels", "8").start();
		relay = new P2pRelay().add("P2P-0001", p2p.port()).add("B-0001", b.port()).start(0);
		c2c = new C2cRelay(b).add("B-0001").start(0);
		notice = new NoticeServer(0);
		unitList = new UnitListReceiveServer(0);
		kps = new KpsServer(0);
		ebell = new EbellServer(0);
		System.setProperty("webeye.p2p.relay", "127.0.0.1:" + relay.port());
		System.setProperty("webeye.c2c.relay", c2c.address());
		System.setProperty("webeye.notice.url", notice.url());
		System.setProperty("webeye.unitlist.url", unitList.url());
		System.setProperty("webeye.kps.url", kps.url());
		System.setProperty("webeye.ebell.url", ebell.url());
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		WebEye.arrUnitData.clear(); // static: a new process starts with an empty list
		UnitDbAdapter db = new UnitDbAdapter(context).open();
		storeUnit(db, "Shop", "127.0.0.1", dvr.port(), dvr, "tcp", false);
		storeUnit(db, "Office", "127.0.0.1", nvr.port(), nvr, "tcp", false);
		storeUnit(db, "Home", "P2P-0001", 0, p2p, "p2p", false);
		storeUnit(db, "Cafe", "B-0001", 0, b, "p2p", true);
		db.close();
	}

	/**
	 * A unit as the add-unit screen stores one: found over TCP at 127.0.0.1 and the recorder's port,
	 * or over P2P by its UID (port 0), of the B protocol or not.
	 */
	static void storeUnit(UnitDbAdapter db, String alias, String address, int port, Recorder recorder,
			String discovery, boolean bProtocol) {
		db.createNote(address, alias, String.valueOf(port), recorder.user, recorder.password,
				recorder.unit.model, recorder.unit.name, recorder.unit.serial, String.valueOf(recorder.unit.channels),
				"", "", discovery, "0", "0", "1", "", "", String.valueOf(bProtocol), "0", "0");
	}

	@Override
	public void close() {
		RoboHost.quitAppLoopers();
		dvr.close();
		nvr.close();
		relay.close();
		c2c.close();
		p2p.close();
		b.close();
		notice.stop();
		unitList.stop();
		kps.stop();
		ebell.stop();
		System.clearProperty("webeye.p2p.relay");
		System.clearProperty("webeye.c2c.relay");
		System.clearProperty("webeye.notice.url");
		System.clearProperty("webeye.unitlist.url");
		System.clearProperty("webeye.kps.url");
		System.clearProperty("webeye.ebell.url");
	}
}
