/*
 * Runs the single-channel live view (ActMonitor) against a local Recorder with four channels and
 * two relays, and checks what the screen shows and what the recorder receives. Each test opens
 * channel 2 through open(), which builds the screen from a unit-list intent and gives it a video
 * surface, then waits with await for the screen and the recorder's LiveState to reach the expected
 * state. tearDown closes the screen first and the recorder after it. The log test goes on from the
 * monitor to ActLog and then to the playback intent a tapped event starts. A separate test covers
 * JPtzAreaZoomRule and needs no recorder.
 */
package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.view.TextureView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import standin.dvr.LiveState;
import standin.dvr.Recorder;
import standin.dvr.Recordings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActMonitorTest {
	private Recorder dvr;
	/**
	 * Holds the open screen's controller; a test that destroys the screen itself sets it back to
	 * null so tearDown does not destroy it a second time.
	 */
	private ActivityController<ActMonitor> c;
	private ActMonitor screen;

	@Before
	public void setUp() throws Exception {
		// Prepares the application before any screen is built; every test starts from this state.
		RoboHost.prepare(RuntimeEnvironment.getApplication());
		ImageDecoder.InitFFMPEG(); // as WebEye does at start: the audio codec natives
		// The recorder's user and password match the password open() sends by default, so a plain
		// open() logs in, while open("0000") is refused.
		dvr = new Recorder("--user", "admin", "--password", "1234", "--channels", "4", "--relays", "2").start();
	}

	@After
	public void tearDown() {
		// Null when the test never opened a screen or has already closed it.
		if (c != null)
			c.pause().stop().destroy();
		dvr.close();
	}

	/** The single view of channel 2 as a tap in ChannelPicker opens it, its video surface given as the host gives it. */
	private void open() throws Exception {
		open("1234");
	}

	/**
	 * The password in add_pw replaces the one in the unit-list intent, and channel_picker 1 with
	 * channelNum 2 opens the single view of channel 2.
	 */
	private void open(String password) throws Exception {
		Intent tap = ChannelPickerTest.fromUnitList(ActMonitor.class, dvr);
		tap.putExtra("add_pw", password);
		tap.putExtra("channel_picker", 1);
		tap.putExtra("channelNum", 2);
		c = Robolectric.buildActivity(ActMonitor.class, tap).setup();
		screen = c.get();
		TextureView video = screen.findViewById(R.id.single_video);
		// The video view has no surface of its own under Robolectric, so the test makes a 320 by
		// 240 texture and calls the view's listener itself, which starts the picture path.
		SurfaceTexture st = new SurfaceTexture(false);
		video.setSurfaceTexture(st);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 320, 240);
	}

	@Test
	public void singleViewShowsTheChannelItsStandInSends() throws Exception {
		open();
		TextView name = screen.findViewById(R.id.singleChannelText);
		// the title is filled from the pictures decoded for the channel
		await("the screen", () -> name.getText().toString().equals(screen.getString(R.string.Channel_) + 2));
	}

	@Test
	public void ptzButtonsReachTheStandInAsActions() throws Exception {
		open();
		ImageButton ptz = screen.findViewById(R.id.Button01);
		// the PTZ button is enabled once the pictures say the camera has PTZ
		await("the screen", ptz::isEnabled);
		// Switches the screen to its PTZ controls; the title then ends with the PTZ string.
		ptz.performClick();
		ImageButton up = screen.findViewById(R.id.btnUP);
		LiveState state = LiveState.of(dvr);
		TextView title = screen.findViewById(R.id.text_montitle);
		await("the screen", () -> title.getText().toString().endsWith(screen.getString(R.string.PTZ)));
		// Holding Up makes the recorder's tilt rise above 0; releasing it adds the last action,
		// the one with op 2, which ends the wait below.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		await("the screen", () -> state.tilt > 0);
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await("the screen", () -> {
			synchronized (state) {
				return state.ptzActions.size() > 0 && state.ptzActions.get(state.ptzActions.size() - 1).op == 2;
			}
		});
		// The first action recorded is the press: channel 2, type 1, value1 64 and value2 above
		// 64. The pan stays 0 because only Up was pressed.
		LiveState.PtzAction first = state.ptzActions.get(0);
		assertEquals(2, first.channel);
		assertEquals(1, first.type); // pan/tilt
		assertEquals(64, first.value1);
		assertTrue(first.value2 > 64); // up
		assertEquals(0, state.pan);
	}

	@Test
	public void areaZoomInOfAPalSpd3000StaysInsideItsTable() {
		// Zooming in from position 0,0,0 at point 100,100 gives 0 for this model.
		JPtzAreaZoomRule.SetModel("B101MT", 1);
		JPtzAreaZoomRule.PtzPos now = new JPtzAreaZoomRule.PtzPos(0, 0, 0);
		assertEquals(0, JPtzAreaZoomRule.getZoomIn(now, new JPtzAreaZoomRule.PtzPos(), new JPtzAreaZoomRule.DPoint(100, 100)), 0);
	}

	@Test
	public void relaySwitchChangesTheStandInRelay() throws Exception {
		open();
		Button relay = screen.findViewById(R.id.btnRelay);
		TableLayout relays = screen.findViewById(R.id.relayTableLayout);
		LiveState state = LiveState.of(dvr);
		// the relay count comes from the event service
		await("the screen", () -> {
			// The click sits inside the condition, so it is made again on every check until the
			// relay table is visible, which happens only after the relay count has arrived.
			relay.performClick();
			return relays.getVisibility() == View.VISIBLE;
		});
		// The relay switches are looked up by number; checking the one with id 2 makes the
		// recorder report 2, and unchecking it brings that back to 0.
		Switch second = relays.findViewById(2);
		second.setChecked(true);
		await("the screen", () -> state.relays == 2);
		second.setChecked(false);
		await("the screen", () -> state.relays == 0);
	}

	@Test
	public void audioPlaysAndTalkBackReachesTheStandIn() throws Exception {
		open();
		LiveState state = LiveState.of(dvr);
		// Starts the audio; the wait ends once the recorder has sent more than 8 pieces of audio.
		screen.findViewById(R.id.Button05).performClick();
		await("the screen", () -> state.audioSent > 8);
		// the audio the stand-in sends reaches the player, whose track plays it off the queue
		AudioPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "myAudio"), "myAudioPlayer");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.task.audioTrack.getPlayState());
		await("the screen", () -> player.myAudioQueue.filledSize() == 0);
		// Starts talk-back; both the frame count and the received talk data must be above zero.
		screen.findViewById(R.id.Button03).performClick();
		await("the screen", () -> state.talkFrames > 0 && state.talk.size() > 0);
	}

	/** The live views' command threads that are running now. */
	private static Set<Thread> liveThreads() {
		// Only alive threads named HandlerThreadLive count, so a thread that has ended no longer
		// shows up.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getName().equals("HandlerThreadLive")).collect(Collectors.toSet());
	}

	/** Leaving closes the screen and ends its connection's command thread, after a refused login too. */
	@Test
	public void leavingTheSingleViewClosesIt() throws Exception {
		// Threads left by earlier tests are recorded first, so only a thread this test started can
		// fail the check.
		Set<Thread> before = liveThreads();
		open();
		TextView name = screen.findViewById(R.id.singleChannelText);
		await("the screen", () -> name.getText().length() > 0);
		c.pause();
		// Pausing alone is enough to finish the screen.
		assertTrue(screen.isFinishing());
		c.stop().destroy();
		c = null;
		// Passes once every live thread running now was already running before the test.
		await("the live thread's end", () -> before.containsAll(liveThreads()));

		// A wrong password: the screen must show the Failed_to_login toast and still end its
		// thread once it is closed.
		open("0000");
		await("the refusal", () -> screen.getString(R.string.Failed_to_login).equals(ShadowToast.getTextOfLatestToast()));
		c.pause().stop().destroy();
		c = null;
		await("the live thread's end", () -> before.containsAll(liveThreads()));
	}

	@Test
	public void snapshotLandsInThePictures() throws Exception {
		open();
		TextView name = screen.findViewById(R.id.singleChannelText);
		await("the screen", () -> name.getText().length() > 0);
		// Snapshots go to the public Pictures folder, in a folder named after the app.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), screen.getString(R.string.app_name));
		screen.findViewById(R.id.Button02).performClick();
		// Exactly one JPEG must start with the host and channel 2, and it must not be empty.
		File[] shots = dir.listFiles((d, n) -> n.startsWith("127.0.0.1_Ch2_") && n.endsWith(".jpg"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		// The saved picture is announced to the media scanner, as the first broadcast.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void logListsTheStandInSystemAndEventLogs() throws Exception {
		open();
		// the log button's list: system log
		screen.btnLog(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ActivityController<ActLog> lc = Robolectric.buildActivity(ActLog.class, shadowOf(screen).getNextStartedActivity()).setup();
		ActLog log = lc.get();
		View progress = log.findViewById(R.id.progress_layout);
		ListView system = log.findViewById(R.id.systemlist);
		await("the screen", () -> progress.getVisibility() == View.GONE && system.getAdapter().getCount() > 0);
		// the day shown: the recorder's power-on at its start, in the app's words
		Calendar day = ReflectionHelpers.getField(log, "mfrom_Cal");
		// The recorder's system log holds one entry, the power-on at 00:00:00 on the day ActLog
		// has chosen in mfrom_Cal.
		assertEquals(1, system.getAdapter().getCount());
		TextView line = (TextView) system.getAdapter().getView(0, null, system).findViewById(R.id.log_item_txt);
		assertEquals(new SimpleDateFormat("yy/MM/dd").format(day.getTime()) + " 00:00:00 - Power On",
				line.getText().toString());

		// the event tab: the stand-in's events of the last hour, newest first
		log.findViewById(R.id.Btn_EvntLog).performClick();
		ListView events = log.findViewById(R.id.eventlist);
		await("the screen", () -> progress.getVisibility() == View.GONE);
		Calendar from = ReflectionHelpers.getField(log, "mfrom_Cal"), to = ReflectionHelpers.getField(log, "mto_Cal");
		// The expected events are asked from the recorder for the same range ActLog uses, turned
		// from milliseconds into seconds.
		List<Recordings.Log> expected = new Recordings(dvr, dvr.unit).events(from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000);
		assertEquals(expected.size(), events.getAdapter().getCount());
		// The newest event is the last one in expected, but it must appear as row 0, so the list
		// shows the newest first.
		Recordings.Log newest = expected.get(expected.size() - 1);
		EventTranslator words = new EventTranslator();
		words.setContext(log);
		TextView row = (TextView) events.getAdapter().getView(0, null, events).findViewById(R.id.log_item_txt);
		// The row text is the event time, then the event code shifted right by 8 bits as
		// EventTranslator wants it, together with its channel.
		assertEquals(log.printTime(newest.time * 1000L) + " - " + words.translate(newest.code >> 8, newest.channel), row.getText().toString());

		// a tap on it opens the playback at its time
		events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm button's click only queues the start, so the main looper is run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(log).getNextStartedActivity();
		assertEquals(ActPlayback.class.getName(), play.getComponent().getClassName());
		// The playback intent carries the event time, its channel and the recorder's port as a
		// string.
		assertEquals(newest.time, play.getIntExtra("playTime", 0));
		assertEquals(newest.channel, play.getIntExtra("channelNum", 0));
		assertEquals(Integer.toString(dvr.port()), play.getStringExtra("add_port"));
		// tearDown closes only the monitor, so the log screen is closed here.
		lc.pause().stop().destroy();
	}
}
