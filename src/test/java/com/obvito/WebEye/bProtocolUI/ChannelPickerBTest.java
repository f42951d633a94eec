/*
 * Drives ChannelPickerB against a B-protocol unit set up by BUnit, whose recorder reports what it
 * received through LiveState. Each test waits with BUnit.await, which idles the main looper until
 * a condition holds or 30 s pass. Pictures are compared with BUnit.shows, where tile index i
 * carries the colour of channel i + 1. The grid is built in setUp after the unit, so the relay
 * address property is already set when the screen starts.
 */
package com.obvito.WebEye.bProtocolUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.obvito.WebEye.ActLog;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.R;
import com.obvito.WebEye.bProtocol.LayerLiveAudioParser;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.dvr.LiveState;

/** The live grid of a B-protocol unit, reached through LayerP2P, the native C2C stand-in and the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelPickerBTest {
	private BUnit unit;
	private ActivityController<ChannelPickerB> grid;

	@Before
	public void setUp() throws Exception {
		unit = new BUnit();
		grid = Robolectric.buildActivity(ChannelPickerB.class, unit.intent(ChannelPickerB.class)).setup();
	}

	@After
	public void tearDown() {
		// The screen is taken down before unit.close deinitializes LayerP2P and closes the relay
		// and recorder it talks through.
		grid.pause().stop().destroy();
		unit.close();
	}

	@Test
	public void gridShowsEveryChannelsPicture() throws Exception {
		ChannelPickerB picker = grid.get();
		// gia is checked first because it is null until set, and every tile is read through it.
		// The wait passes only when all four show their channel at once.
		assertTrue(BUnit.await(() -> picker.gia != null
				&& BUnit.shows(picker.gia.myImage[0], 1) && BUnit.shows(picker.gia.myImage[1], 2)
				&& BUnit.shows(picker.gia.myImage[2], 3) && BUnit.shows(picker.gia.myImage[3], 4)));
	}

	@Test
	public void tileOpensTheSingleViewOfItsChannelAndASnapshotSavesIt() throws Exception {
		ChannelPickerB picker = grid.get();
		assertTrue(BUnit.await(() -> picker.gia != null && BUnit.shows(picker.gia.myImage[1], 2)));
		// Position 1 is the second tile, so the single view must come to show channel 2.
		picker.myGV.performItemClick(null, 1, 0);
		assertTrue(BUnit.await(() -> BUnit.shows(ReflectionHelpers.getField(picker, "displayimage"), 2)));
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picker.getString(R.string.app_name));
		// The snapshot is named after the UID and the channel. Exactly one matching JPEG is
		// expected in the app's folder under Pictures, and it must decode to channel 2's colour.
		picker.btnBottom2(null); // the snapshot button of the single view
		File[] shots = album.listFiles((d, n) -> n.startsWith("B-0001_Ch") && n.endsWith(".jpg"));
		assertEquals(1, shots.length);
		assertTrue(BUnit.shows(BitmapFactory.decodeFile(shots[0].getPath()), 2));
	}

	/**
	 * The log menu opens ActLog with the unit as the unit list hands it, its UID as address. ActLog asks
	 * over TCP, which a unit known only by its UID does not answer, and no B-protocol log screen exists.
	 */
	@Test
	public void logMenuOpensTheLogWithTheUnit() throws Exception {
		ChannelPickerB picker = grid.get();
		assertTrue(BUnit.await(() -> picker.gia != null && BUnit.shows(picker.gia.myImage[0], 1)));
		picker.btnLog(null);
		// This picks item 1 of the log menu, so the intent must carry the logtype entry at that
		// same index as its action.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent log = shadowOf(picker).getNextStartedActivity();
		assertEquals(ActLog.class.getName(), log.getComponent().getClassName());
		assertEquals("B-0001", log.getStringExtra("add_ip"));
		assertEquals("admin", log.getStringExtra("add_id"));
		assertEquals("1234", log.getStringExtra("add_pw"));
		assertEquals(picker.getResources().getStringArray(R.array.logtype)[1], log.getStringExtra("add_action"));
	}

	@Test
	public void soundComesFromTheRecorderAndTalkGoesToIt() throws Exception {
		ImageDecoder.InitFFMPEG(); // the audio codec natives, loaded as the unit list does at start
		ChannelPickerB picker = grid.get();
		assertTrue(BUnit.await(() -> picker.gia != null && BUnit.shows(picker.gia.myImage[0], 1)));
		// btnAudio starts listening, and the wait passes once the player's queue holds any sound.
		picker.btnAudio(null);
		// the recorder's sound reaches the player's queue
		assertTrue(BUnit.await(() -> {
			LayerLiveAudioParser sound = ReflectionHelpers.getField(picker, "layerLiveAudioParser");
			return sound != null && sound.myAudioPlayer.myAudioQueue != null && sound.myAudioPlayer.myAudioQueue.filledSize() > 0;
		}));
		// the microphone hears a steady level; the recorder gets it as G.711 mu-law
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
				// Each read fills the whole request with 1000 and returns its full size, so the
				// recorder receives a steady level with no gaps.
				java.util.Arrays.fill(audioData, offset, offset + size, (short) 1000);
				return size;
			}
		});
		picker.btnSpeaker(null);
		LiveState recorder = LiveState.of(unit.recorder);
		assertTrue(BUnit.await(() -> {
			synchronized (recorder) {
				return recorder.talkFrames > 0;
			}
		}));
		synchronized (recorder) {
			// Mu-law of 1000: adding the bias 132 gives 1132, which has exponent 3 and mantissa 1.
			// The inverted 0x31 is 0xce. LiveState is read under its own lock, as in the wait
			// above.
			assertEquals(0xce, recorder.talk.toByteArray()[0] & 0xff);
		}
	}

	@Test
	public void ptzMovesTheCameraOfTheSingleView() throws Exception {
		ChannelPickerB picker = grid.get();
		assertTrue(BUnit.await(() -> picker.gia != null && BUnit.shows(picker.gia.myImage[1], 2)));
		picker.myGV.performItemClick(null, 1, 0);
		assertTrue(BUnit.await(() -> BUnit.shows(ReflectionHelpers.getField(picker, "displayimage"), 2)));
		picker.btnBottom1(null); // PTZ
		// PTZ mode counts as on once the screen's field reads 4.
		assertTrue(BUnit.await(() -> (int) ReflectionHelpers.getField(picker, "PTZmode") == 4));
		picker.btnBottom4(null); // right
		LiveState camera = LiveState.of(unit.recorder);
		assertTrue(BUnit.await(() -> camera.pan > 0));
		synchronized (camera) {
			assertEquals(0, camera.tilt);
			// The move was a pan only, sent for channel 2, the channel of the single view opened
			// from tile position 1.
			assertEquals(2, camera.ptzActions.get(0).channel);
		}
	}
}
