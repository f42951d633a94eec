package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvito.WebEye.bProtocolUI.ChannelPickerB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.dvr.Recorder;

/** The unit list's P2P units at the README's start (StartStandIns), found through the P2P relay by their UIDs. */
@RunWith(RobolectricTestRunner.class)
public class P2PUnitListTest extends UnitsAppTest {

	/**
	 * Searches the app's unit list by alias. It returns null until that unit is loaded, which is
	 * why the awaits below check for null first.
	 */
	private static unitData unit(String alias) {
		for (unitData u : WebEye.arrUnitData)
			if (u.str_alias.equals(alias))
				return u;
		return null;
	}

	/**
	 * U1, U8: a legacy P2P unit and a B-protocol unit are listed as found; a tap opens ChannelPickerP2P or
	 * ChannelPickerB with the unit. A B-protocol unit whose UID no relay holds is not found: a tap says so.
	 */
	@Test
	public void p2pUnitsAreFoundAndATapOpensTheirLiveView() throws Exception {
		try (StartStandIns standIns = new StartStandIns(context)) {
			UnitDbAdapter db = new UnitDbAdapter(context).open();
			// Bar is stored before the app starts so it loads with the others. Its UID B-0404 is
			// held by no relay, so discovery gives it bFind 3.
			StartStandIns.storeUnit(db, "Bar", "B-0404", 0, standIns.b, "p2p", true);
			db.close();
			StartTabView tabs = startApp();
			WebEye list = unitList(tabs);
			await("discovery of the P2P units", () -> unit("Home") != null && unit("Home").bFind == 1
					&& unit("Cafe") != null && unit("Cafe").bFind == 1 && unit("Bar") != null && unit("Bar").bFind == 3);

			// Each row lists the alias, the UID expected in add_ip, the channel count expected in
			// cnt_channel, and the screen the tap should start.
			String[][] units = { { "Home", "P2P-0001", "4", ChannelPickerP2P.class.getName() },
					{ "Cafe", "B-0001", "8", ChannelPickerB.class.getName() } };
			for (String[] u : units) {
				ListView rows = (ListView) list.findViewById(R.id.list);
				// The row is picked by the unit's index in arrUnitData, since the tap is expected
				// to open the unit at that position.
				rows.getAdapter().getView(WebEye.arrUnitData.indexOf(unit(u[0])), null, rows).findViewById(R.id.text).performClick();
				ShadowActivity.IntentForResult live = nextForResult(tabs);
				assertEquals(u[3], live.intent.getComponent().getClassName());
				assertEquals(u[0], live.intent.getStringExtra("add_alias"));
				assertEquals(u[1], live.intent.getStringExtra("add_ip"));
				assertEquals("1234", live.intent.getStringExtra("add_pw"));
				assertEquals(u[2], live.intent.getStringExtra("cnt_channel"));
			}
			// Earlier started activities are cleared so the null check below shows that Bar's tap
			// started nothing.
			shadowOf(tabs).clearNextStartedActivities();
			ListView rows = (ListView) list.findViewById(R.id.list);
			rows.getAdapter().getView(WebEye.arrUnitData.indexOf(unit("Bar")), null, rows).findViewById(R.id.text).performClick();
			assertEquals(context.getString(R.string.Failed_to_discovery_the_device), ShadowToast.getTextOfLatestToast());
			assertNull(nextForResult(tabs));
		}
	}

	/** U2 over P2P: AddUnit refuses a UID already listed before Find; a new UID is found and passes the connection test with its recorder's own account. */
	@Test
	public void addAP2pUnitWithItsAccount() throws Exception {
		try (StartStandIns standIns = new StartStandIns(context)) {
			Recorder dvr = recorder("--user", "owner", "--password", "5678", "--model", "DVR-16", "--name", "Garage");
			// The new recorder is reachable only through the relay entry added here, under the UID
			// P2P-0002.
			standIns.relay.add("P2P-0002", dvr.port());
			StartTabView tabs = startApp();
			WebEye list = unitList(tabs);
			await("discovery of the P2P units", () -> unit("Home") != null && unit("Home").bFind == 1
					&& unit("Cafe") != null && unit("Cafe").bFind == 1);

			list.findViewById(R.id.Button01).performClick();
			AddUnit add = launch(AddUnit.class, nextForResult(tabs).intent);
			add.findViewById(R.id.Btn_P2P).performClick();
			((EditText) add.findViewById(R.id.add_ip_p2p)).setText("P2P-0001");
			((EditText) add.findViewById(R.id.add_id_p2p)).setText("owner");
			((EditText) add.findViewById(R.id.add_pw_p2p)).setText("5678");
			// P2P-0001 is Home's UID and is already listed, so Find is refused with a toast.
			add.findViewById(R.id.ccbtn_find).performClick();
			assertEquals(add.getString(R.string.This_unit_is_already_on_the_list), ShadowToast.getTextOfLatestToast());

			((EditText) add.findViewById(R.id.add_ip_p2p)).setText("P2P-0002");
			add.findViewById(R.id.ccbtn_find).performClick();
			TextView name = (TextView) add.findViewById(R.id.unit_name);
			// Find has succeeded once the name and model given by the recorder's --name and
			// --model appear.
			await("Find", () -> "Garage".equals(name.getText().toString()));
			assertEquals("DVR-16", ((TextView) add.findViewById(R.id.unit_model)).getText().toString());
			// The connection test uses the owner/5678 account typed above, which matches only this
			// recorder's own account.
			add.findViewById(R.id.ccbtn_discover).performClick();
			String success = add.getString(R.string.DiscoverySuccess);
			await("the connection test", () -> success.equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
