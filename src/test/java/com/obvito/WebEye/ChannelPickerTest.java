package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.dvr.Picture;
import standin.dvr.Recorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelPickerTest {
	private Recorder dvr;

	@Before
	public void setUp() throws Exception {
		// Prepares the application before each test's activities are built.
		RoboHost.prepare(RuntimeEnvironment.getApplication());
		// The user, password and channel count match the extras fromUnitList sends, so the
		// picker's credentials fit this recorder and the grid expects four channels.
		dvr = new Recorder("--user", "admin", "--password", "1234", "--channels", "4").start();
	}

	@After
	public void tearDown() {
		// Runs in @After, so the recorder's port is freed even when a test fails.
		dvr.close();
	}

	/** The intent WebEye.ClickUnit builds for a TCP unit of the recorder. */
	static Intent fromUnitList(Class<?> screen, Recorder dvr) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("bssluse", false);
		intent.putExtra("add_alias", "Stand-in");
		intent.putExtra("add_ip", "127.0.0.1");
		intent.putExtra("add_port", Integer.toString(dvr.port()));
		intent.putExtra("add_id", "admin");
		intent.putExtra("add_pw", "1234");
		intent.putExtra("win_dvr", 0);
		intent.putExtra("cnt_channel", "4");
		intent.putExtra("channel_enable", 0xf);
		intent.putExtra("service_channel", 0);
		intent.putExtra("add_magic", new short[] { 0xff, 4, 0x1000, 0 });
		intent.putExtra("startFlag", 1);
		return intent;
	}

	/** True when the picture's background shows the channel's own colour. */
	static boolean showsChannel(Bitmap bmp, int channel) {
		// A missing or recycled tile gives false rather than an exception, so the await keeps
		// polling until the picture arrives.
		if (bmp == null || bmp.isRecycled())
			return false;
		// Reads one pixel 8 px in from the bottom-right corner, so a 320x240 bitmap is sampled at
		// (312, 232).
		int c = bmp.getPixel(bmp.getWidth() - 8, bmp.getHeight() - 8);
		int want = Picture.color(channel);
		// Each colour component may differ from the painted one by at most 23, so a decoded colour
		// close to the channel's colour still counts.
		return Math.abs(Color.red(c) - Color.red(want)) < 24 && Math.abs(Color.green(c) - Color.green(want)) < 24
				&& Math.abs(Color.blue(c) - Color.blue(want)) < 24;
	}

	@Test
	public void gridShowsEachChannelAndATapOpensItsSingleView() throws Exception {
		ActivityController<ChannelPicker> c = Robolectric.buildActivity(ChannelPicker.class, fromUnitList(ChannelPicker.class, dvr)).setup();
		ChannelPicker picker = c.get();
		GridView grid = picker.findViewById(R.id.channel_picker);
		MyGridItemAdapter tiles = (MyGridItemAdapter) grid.getAdapter();
		assertEquals(4, tiles.getCount());
		// Tiles are indexed from 0 and channels from 1, so tile ch-1 must show channel ch.
		await("the screen", () -> {
			for (int ch = 1; ch <= 4; ch++)
				if (!showsChannel(tiles.myImage[ch - 1], ch))
					return false;
			return true;
		});

		// Grid position 2 is the third tile, so the started intent must carry the 1-based
		// channelNum 3.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent single = shadowOf(picker).getNextStartedActivity();
		assertEquals(ActMonitor.class.getName(), single.getComponent().getClassName());
		assertEquals(3, single.getIntExtra("channelNum", 0));
		assertEquals(Integer.toString(dvr.port()), single.getStringExtra("add_port"));
		// Ends the activity's lifecycle before tearDown closes the recorder.
		c.pause().stop().destroy();
	}

	@Test
	public void martEyeLogButtonOpensTheLogOfItsUnit() throws Exception {
		// The static package name switches the app's branding. The finally block restores it so
		// later tests in the same process see the default.
		Utility.this_pkname = "WG_MARTEYE";
		try {
			Intent live = fromUnitList(ChannelPicker_MartEye.class, dvr).putExtra("channel_picker", 1);
			ActivityController<ChannelPicker_MartEye> c = Robolectric.buildActivity(ChannelPicker_MartEye.class, live).setup();
			c.get().findViewById(R.id.btnlog).performClick();
			// The dialog's item 1 must produce the logtype array's entry 1 as add_action, so the
			// dialog lists the log types in that array's order.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			Intent log = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(ActLog.class.getName(), log.getComponent().getClassName());
			assertEquals(c.get().getResources().getStringArray(R.array.logtype)[1], log.getStringExtra("add_action"));
			assertEquals(Integer.toString(dvr.port()), log.getStringExtra("add_port"));
			c.pause().stop().destroy();
		} finally {
			Utility.this_pkname = "";
		}
	}
}
