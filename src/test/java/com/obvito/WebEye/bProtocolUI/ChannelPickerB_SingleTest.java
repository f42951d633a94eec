package com.obvito.WebEye.bProtocolUI;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obvito.WebEye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** The single-channel live view of a B-protocol unit, opened for one channel (as from a notification). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other tests that load the C2C native library
public class ChannelPickerB_SingleTest {
	private BUnit unit;
	private ActivityController<ChannelPickerB_Single> single;

	@Before
	public void setUp() throws Exception {
		unit = new BUnit();
		Intent i = unit.intent(ChannelPickerB_Single.class);
		i.putExtra("channelNum", 3);
		i.putExtra("channel_picker", 100); // as the notification list opens it: the screen finds the unit itself
		single = Robolectric.buildActivity(ChannelPickerB_Single.class, i).setup();
	}

	@After
	public void tearDown() {
		single.pause().stop().destroy();
		unit.close();
	}

	@Test
	public void singleViewPlaysTheChannelItWasOpenedFor() throws Exception {
		ChannelPickerB_Single screen = single.get();
		BUnit.texture(screen);
		TextView channel = screen.findViewById(R.id.singleChannelText);
		assertTrue(BUnit.await(() -> channel.getText().toString().equals("Camera 3")));
	}
}
