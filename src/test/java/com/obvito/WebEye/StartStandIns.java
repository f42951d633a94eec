package com.obvito.WebEye;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

import standin.dvr.P2pRelay;
import standin.dvr.Recorder;
import standin.rest.EbellServer;
import standin.rest.KpsServer;
import standin.rest.NoticeServer;
import standin.rest.UnitListReceiveServer;

/**
 * The stand-ins the app's start talks to, on loopback: two recorders, stored beforehand as units
 * ("Shop", a DVR, and "Office", an NVR) through the app's own UnitDbAdapter, the P2P relay, the
 * vendor's notice and unit-list endpoints and the KPS and Ebell servers (the login of those
 * brandings), with the app's properties pointed at them; the device on
 * Wi-Fi. close() stops them and the app's threads left waiting.
 */
public final class StartStandIns implements Closeable {
	final Recorder dvr;
	final Recorder nvr;
	final P2pRelay relay;
	final NoticeServer notice;
	final UnitListReceiveServer unitList;
	final KpsServer kps;
	final EbellServer ebell;

	public StartStandIns(Context context) throws IOException {
		dvr = new Recorder("--user", "admin", "--password", "1234", "--model", "DVR-4", "--name", "Shop",
				"--serial", "SN0001", "--channels", "4").start();
		nvr = new Recorder("--user", "admin", "--password", "1234", "--type", "nvr", "--model", "NVR-8",
				"--name", "Office", "--serial", "SN0002", "--channels", "8", "--site", "SN1001:Front:4").start();
		relay = new P2pRelay().start(0);
		notice = new NoticeServer(0);
		unitList = new UnitListReceiveServer(0);
		kps = new KpsServer(0);
		ebell = new EbellServer(0);
		System.setProperty("webeye.p2p.relay", "127.0.0.1:" + relay.port());
		System.setProperty("webeye.notice.url", notice.url());
		System.setProperty("webeye.unitlist.url", unitList.url());
		System.setProperty("webeye.kps.url", kps.url());
		System.setProperty("webeye.ebell.url", ebell.url());
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		WebEye.arrUnitData.clear(); // static: a new process starts with an empty list
		UnitDbAdapter db = new UnitDbAdapter(context).open();
		storeUnit(db, "Shop", dvr);
		storeUnit(db, "Office", nvr);
		db.close();
	}

	/** A unit as the add-unit screen stores one: the recorder on 127.0.0.1, found over TCP. */
	private static void storeUnit(UnitDbAdapter db, String alias, Recorder recorder) {
		db.createNote("127.0.0.1", alias, String.valueOf(recorder.port()), recorder.user, recorder.password,
				recorder.unit.model, recorder.unit.name, recorder.unit.serial, String.valueOf(recorder.unit.channels),
				"", "", "tcp", "0", "0", "1", "", "", "false", "0", "0");
	}

	@Override
	public void close() {
		// e.g. the unit-list upload thread ends in Looper.loop()
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper() && Arrays.toString(l.getThread().getStackTrace()).contains("com.obvito.WebEye"))
				l.quitSafely();
		dvr.close();
		nvr.close();
		relay.close();
		notice.stop();
		unitList.stop();
		kps.stop();
		ebell.stop();
		System.clearProperty("webeye.p2p.relay");
		System.clearProperty("webeye.notice.url");
		System.clearProperty("webeye.unitlist.url");
		System.clearProperty("webeye.kps.url");
		System.clearProperty("webeye.ebell.url");
	}
}
