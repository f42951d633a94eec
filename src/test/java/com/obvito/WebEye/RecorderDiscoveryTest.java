package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.dvr.Recorder;

/** Discovery, login, WRS search and an NVR's site list through the app's NetCtrl classes against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderDiscoveryTest {
    private final List<Recorder> recorders = new ArrayList<>();
    private BlockingQueue<Object> results;

    /** Takes what the app reports, the way WebEye and AddUnit receive it, into a new queue. */
    private DiscoveryInterface service() {
        BlockingQueue<Object> q = results = new LinkedBlockingQueue<>();
        return new DiscoveryInterface() {
            public void loginOK(JWebEyeParm p) { }
            public void loginFail(JWebEyeParm p, int code) { }
            public void ptzSensorStatus(boolean[] applySensor, short[] sensorValue) { }
            public void ptzDisconnect(int channel) { }
            public void loginOK(int code) { }
            public void FindSubUnitList(String serial, ArrayList<unitData> list) { q.add(list); }
            public void FindSubUnitSerialList(GetUnitListNetCtrl ctrl) { ctrl.RequestSiteInfo(); }
            public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo info) { q.add(info == null ? "end" : info); }
            public void FindUnit(unitData unit) { q.add(unit.bFind); }
        };
    }

    private Recorder recorder(String... args) throws Exception {
        Recorder r = new Recorder(args).start();
        recorders.add(r);
        return r;
    }

    private Object next() throws InterruptedException {
        Object o = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer from the app", o);
        return o;
    }

    /** TCP discovery of r (with login, as the unit list does it); returns the first status the app reports. */
    private byte discover(Recorder r, unitData unit, String password, boolean ssl) throws InterruptedException {
        JWebEyeParm parm = new JWebEyeParm();
        parm.webeyeService = service();
        parm.address = "127.0.0.1";
        parm.port = r.port();
        parm.username = "admin";
        parm.password = password;
        parm.bSSL = ssl;
        new DiscoveryNetCtrl(unit, parm).requestTCPDiscovery((short) 0xff, (short) 0xff, (short) 0xff, (short) 0xff);
        return (Byte) next();
    }

    @After
    public void tearDown() {
        for (Recorder r : recorders)
            r.close();
        System.clearProperty("webeye.wrs.port");
    }

    @Test
    public void tcpDiscoveryReadsModelChannelsAndSerial() throws Exception {
        Recorder r = recorder("--user", "admin", "--password", "1234", "--model", "DVR-16", "--name", "Shop",
                "--serial", "SN0042", "--channels", "16", "--tls");
        unitData unit = new unitData();
        assertEquals(unitData.typeState_Connect, discover(r, unit, "1234", false));
        assertEquals("DVR-16", unit.str_model);
        assertEquals("Shop", unit.str_name);
        assertEquals("SN0042", unit.str_serial);
        assertEquals(16, unit.cnt_channel);
        assertEquals(0xffff, unit.ChannelEnable[0]);
        assertEquals(0, unit.win_dvr);
        assertTrue(unit.istls);
    }

    /** A host that takes the connection but never answers: discovery gives up and reports the failure. */
    @Test
    public void tcpDiscoveryOfASilentHostReportsDiscoveryFail() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            JWebEyeParm parm = new JWebEyeParm();
            parm.webeyeService = service();
            parm.address = "127.0.0.1";
            parm.port = silent.getLocalPort();
            parm.username = "admin";
            parm.password = "1234";
            new DiscoveryNetCtrl(new unitData(), parm).requestTCPDiscovery((short) 0xff, (short) 0xff, (short) 0xff, (short) 0xff);
            assertEquals((byte) unitData.typeState_DiscoveryFail, next());
        }
    }

    @Test
    public void loginRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        Recorder r = recorder("--user", "admin", "--password", "1234", "--auth", "md5");
        assertEquals(unitData.typeState_LoginFail, discover(r, new unitData(), "4321", true));
        assertEquals(unitData.typeState_Connect, discover(r, new unitData(), "1234", true));
    }

    @Test
    public void wrsSearchListsTheRegisteredUnits() throws Exception {
        Recorder shop = recorder("--serial", "SN0001", "--model", "DVR-4", "--name", "Shop", "--group", "G1", "--wrs-port", "0");
        Recorder other = recorder("--serial", "SN0002", "--group", "G2");
        shop.wrs.register(other.unit);
        System.setProperty("webeye.wrs.port", "" + shop.wrs.port());

        for (int type : new int[] { DiscoveryNetCtrl.WRS_DISCOVERY_GROUP, DiscoveryNetCtrl.WRS_DISCOVERY_SERIAL }) {
            unitData unit = new unitData();
            unit.wrs_server = "127.0.0.1";
            unit.str_serial = type == DiscoveryNetCtrl.WRS_DISCOVERY_GROUP ? "G1" : "SN0001";
            JWebEyeParm parm = new JWebEyeParm();
            parm.webeyeService = service();
            new DiscoveryNetCtrl(unit, parm).requestWRSDiscovery(type);
            DiscoveryNetCtrl.DiscoveryInfo info = (DiscoveryNetCtrl.DiscoveryInfo) next();
            assertEquals("SN0001", info.SerialNum);
            assertEquals("DVR-4", info.Model);
            assertEquals("Shop", info.Name);
            assertEquals("127.0.0.1", info.IPAddr);
            assertEquals(shop.port(), info.HttpdPort);
            assertEquals("end", next());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nvrSiteListListsItsSites() throws Exception {
        Recorder nvr = recorder("--user", "admin", "--password", "1234", "--type", "nvr",
                "--site", "SN1001:Front:4", "--site", "SN1002:Back:8");
        unitData unit = new unitData();
        unit.win_dvr = 1;
        unit.str_ip = "127.0.0.1";
        unit.num_port = nvr.port();
        unit.str_id = "admin";
        unit.str_pw = "1234";
        unit.dbId = "3";
        GetUnitListNetCtrl ctrl = new GetUnitListNetCtrl(unit, service());
        ctrl.GetUnitList();
        ArrayList<unitData> sites = (ArrayList<unitData>) next();
        ctrl.htUnitList.quit();

        assertEquals(2, sites.size());
        assertEquals("SN1001", sites.get(0).str_serial);
        assertEquals("Front", sites.get(0).str_alias);
        assertEquals(4, sites.get(0).cnt_channel);
        assertEquals("Back", sites.get(1).str_alias);
        assertEquals(8, sites.get(1).cnt_channel);
        assertEquals(2, sites.get(1).win_dvr);
        assertEquals(unitData.typeState_Connect, sites.get(1).bFind);
    }
}
