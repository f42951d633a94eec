package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.dvr.Recorder;

/** The MartEye branding's live grid, from the app's start. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_MARTEYE")
public class MartEyeTest extends UnitsAppTest {

	/** The channels whose connection in the grid has logged in to the recorder. */
	private static Set<Integer> loggedIn(ChannelPicker_MartEye grid) {
		Set<Integer> channels = new HashSet<>();
		for (MonitorNetCtrl m : grid.MonCtrl)
			if (m != null && m.chkLogin)
				channels.add(m.webeyeParm.channelNum);
		return channels;
	}

	/** U8: without the settings opened first, a tapped unit opens the grid with a tile for each channel, each connected. */
	@Test
	public void aUnitOpensItsGridConnectingEachChannel() throws Exception {
		Recorder dvr = recorder("--user", "admin", "--password", "1234", "--channels", "4");
		storeUnit(context, "Shop", dvr.port(), "1234", "0", "1");
		StartTabView tabs = startApp();
		await("discovery", () -> !WebEye.arrUnitData.isEmpty() && WebEye.arrUnitData.get(0).bFind == 1);

		row(unitList(tabs), 0).findViewById(R.id.text).performClick();
		ShadowActivity.IntentForResult live = nextForResult(tabs);
		assertEquals(ChannelPicker_MartEye.class.getName(), live.intent.getComponent().getClassName());
		ChannelPicker_MartEye grid = launch(ChannelPicker_MartEye.class, live.intent);
		assertEquals(4, grid.MonCtrl.length);
		// A device's hardware drawing gives each shown tile's TextureView its surface; Robolectric
		// draws in software, so the test hands over the surfaces as the TextureView would.
		for (int i = 1; i <= 16; i++) {
			TextureView tile = grid.findViewById(grid.getResources().getIdentifier("video" + i, "id", grid.getPackageName()));
			if (tile.isShown())
				tile.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), tile.getWidth(), tile.getHeight());
		}
		await("a connection for each channel", () -> loggedIn(grid).equals(new HashSet<>(Arrays.asList(1, 2, 3, 4))));
	}
}
