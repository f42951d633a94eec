package com.obvito.WebEye.bProtocolUI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.R;
import com.obvito.WebEye.bProtocol.LayerLiveAudioParser;
import com.obvito.WebEye.bProtocol.LayerLiveMicParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import standin.dvr.LiveState;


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

	/**
	 * The view plays the channel it was opened for. Its bottom sound and mic buttons: each press
	 * starts, the next closes its connection; the mic starts again after a stop.
	 */
	@Test
	public void playsItsChannelAndItsBottomSoundAndMicButtonsOpenAndCloseTheirConnections() throws Exception {
		ImageDecoder.InitFFMPEG(); // the audio codec natives, loaded as the unit list does at start
		ChannelPickerB_Single screen = single.get();
		BUnit.texture(screen);
		TextView channel = screen.findViewById(R.id.singleChannelText);
		assertTrue(BUnit.await(() -> channel.getText().toString().equals("Camera 3")));
		screen.btnBottom5(null);
		assertTrue(BUnit.await(() -> {
			LayerLiveAudioParser sound = ReflectionHelpers.getField(screen, "layerLiveAudioParser");
			return sound != null && sound.myAudioPlayer.myAudioQueue != null && sound.myAudioPlayer.myAudioQueue.filledSize() > 0;
		}));
		LayerLiveAudioParser sound = ReflectionHelpers.getField(screen, "layerLiveAudioParser");
		screen.btnBottom5(null);
		assertFalse(sound.chkLogin);

		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
				java.util.Arrays.fill(audioData, offset, offset + size, (short) 1000);
				return size;
			}
		});
		LiveState recorder = LiveState.of(unit.recorder);
		for (int start = 0; start < 2; start++) {
			screen.btnBottom3(null);
			int heard = recorder.talkFrames;
			assertTrue(BUnit.await(() -> {
				synchronized (recorder) {
					return recorder.talkFrames > heard;
				}
			}));
			LayerLiveMicParser mic = ReflectionHelpers.getField(screen, "layerLiveMicParser");
			screen.btnBottom3(null);
			assertFalse(mic.chkLogin);
		}
	}
}
