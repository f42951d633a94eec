package com.obvito.WebEye.bProtocolUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

/** Playback of a B-protocol unit's recordings, opened from its live grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelPickerB_PlaybackTest {
	private BUnit unit;
	private ActivityController<ChannelPickerB> grid;
	private ActivityController<ChannelPickerB_Playback> playback;
	private ActivityController<ChannelPickerB_Playback_Single> single;

	@After
	public void tearDown() {
		if (playback != null)
			playback.pause().stop().destroy();
		if (single != null)
			single.pause().stop().destroy();
		if (grid != null)
			grid.destroy();
		unit.close();
	}

	@Test
	public void playsTheTimeChosenInTheCalendar() throws Exception {
		// nothing recorded today: the screen opens on the last recorded moment; function bit 1: a
		// second (low) playback stream, which the playback grid asks
		unit = new BUnit("--recorded", LocalDate.now().minusDays(3) + ".." + LocalDate.now().minusDays(1), "--functions", "2");
		ChannelPickerB_Playback screen = fromTheLiveGrid();
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(BUnit.await(() -> screen.gia != null && BUnit.shows(screen.gia.myImage[0], 1)
				&& (long) ReflectionHelpers.getField(screen, "img_time") >= today - 1000));
		assertTrue((long) ReflectionHelpers.getField(screen, "img_time") < today);
		long from = noonTwoDaysAgo(ReflectionHelpers.getField(screen, "layerPlaybackCtrl"), () -> screen.btnBottom5(null));
		assertTrue(BUnit.await(() -> {
			long shown = ReflectionHelpers.getField(screen, "img_time");
			return shown >= from && shown < from + 60_000 && BUnit.shows(screen.gia.myImage[0], 1);
		}));
	}

	/**
	 * With hardware decoding on: a double tap on a tile of the live grid opens ChannelPickerB_Single,
	 * whose Playback button opens the playback grid on the unit's low stream; a double tap on its tile
	 * opens ChannelPickerB_Playback_Single on that stream at the grid's time, which plays from the time
	 * then chosen in its calendar.
	 */
	@Test
	public void singleChannelPlaysTheLowStreamFromTheChosenTime() throws Exception {
		unit = new BUnit("--functions", "2"); // the last 7 days recorded, up to now
		SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "HW_DECODING_SETTING", 0); // as ActSettings' switch
		grid = Robolectric.buildActivity(ChannelPickerB.class, unit.intent(ChannelPickerB.class)).setup();
		ChannelPickerB live = grid.get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(BUnit.await(() -> !loading.isShowing())); // the unit found
		tiles(live.getWindow().getDecorView());
		assertTrue(BUnit.await(() -> live.parm.playbackstream2 != null));
		Intent opened = doubleTap(live);
		grid.pause().stop();
		ActivityController<ChannelPickerB_Single> one = Robolectric.buildActivity(ChannelPickerB_Single.class, opened).setup();
		BUnit.texture(one.get());
		JWebEyeParm[] parms = ReflectionHelpers.getField(one.get(), "parms");
		assertTrue(BUnit.await(() -> parms[0].playbackstream2 != null));
		one.get().btnPlayback(null);
		opened = shadowOf(one.get()).getNextStartedActivity();
		one.pause().stop();
		playback = Robolectric.buildActivity(ChannelPickerB_Playback.class, opened).setup();
		ChannelPickerB_Playback screen = playback.get();
		tiles(screen.getWindow().getDecorView());
		assertTrue(BUnit.await(() -> (long) ReflectionHelpers.getField(screen, "img_time") > 0)); // a picture
		long at = ReflectionHelpers.getField(screen, "img_time");
		ActivityController<ChannelPickerB_Playback_Single> c = Robolectric.buildActivity(ChannelPickerB_Playback_Single.class, doubleTap(screen)).setup();
		ChannelPickerB_Playback_Single single = c.get();
		BUnit.texture(single);
		assertTrue(BUnit.await(() -> shows(single, at)));
		assertEquals(single.getString(R.string.Stream_low), ((Button) single.findViewById(R.id.btnstream)).getText().toString());
		long from = noonTwoDaysAgo(ReflectionHelpers.getField(single, "layerPlaybackCtrl"), () -> single.btnBottom5(null));
		assertTrue(BUnit.await(() -> shows(single, from)));
		c.pause().stop().destroy();
		one.destroy();
	}

	/**
	 * Played backward (the slow-down button once from 1x), a double tap on a tile of the grid shows
	 * that channel alone, still played backward.
	 */
	@Test
	public void singleChannelFromTheGridKeepsPlayingBackward() throws Exception {
		unit = new BUnit("--functions", "2"); // the last 7 days recorded, up to now
		ChannelPickerB_Playback screen = fromTheLiveGrid();
		assertTrue(BUnit.await(() -> screen.gia != null && BUnit.shows(screen.gia.myImage[0], 1)));
		screen.btnBottom1(null);
		GridView tiles = screen.findViewById(R.id.channel_picker);
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		long t = SystemClock.uptimeMillis();
		tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		tiles.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(BUnit.await(() -> (int) ReflectionHelpers.getField(screen, "single_channel") == 1
				&& (long) ReflectionHelpers.getField(screen, "img_time") > 0)); // the channel alone
		long at = ReflectionHelpers.getField(screen, "img_time");
		assertTrue(BUnit.await(() -> (long) ReflectionHelpers.getField(screen, "img_time") < at - 3000));
	}

	/** A unit whose firmware version has two parts is found, and its recording opened from an event plays. */
	@Test
	public void unitWithATwoPartFirmwareVersionPlays() throws Exception {
		unit = new BUnit("--fw", "2.1");
		single = Robolectric.buildActivity(ChannelPickerB_Playback_Single.class, fromEvent()).setup();
		// the view's surface comes once the unit is found (its P2P toast), so the two never cross
		assertTrue(BUnit.await(() -> single.get().getString(R.string.P2PMode).equals(ShadowToast.getTextOfLatestToast())));
		BUnit.texture(single.get());
		assertTrue(BUnit.await(() -> (long) ReflectionHelpers.getField(single.get(), "img_time") > 0));
	}

	/** The live button of a recording opened from an event closes the playback without crashing. */
	@Test
	public void liveButtonOfARecordingOpenedFromAnEventClosesIt() throws Exception {
		unit = new BUnit();
		single = Robolectric.buildActivity(ChannelPickerB_Playback_Single.class, fromEvent()).setup();
		single.get().btnBottom4(null);
		assertTrue(single.get().isFinishing());
	}

	/**
	 * A unit of 20 channels, 16 to a page: a swipe on the playback grid turns to the page of channels
	 * 17 to 20, whose tiles show them under their names, and a snapshot saves them as theirs.
	 */
	@Test
	public void aSwipeShowsChannels17To20UnderTheirNamesAndASnapshotSavesThem() throws Exception {
		unit = new BUnit("--channels", "20");
		ChannelPickerB_Playback screen = fromTheLiveGrid(twentyChannels());
		assertTrue(BUnit.await(() -> screen.gia != null && BUnit.shows(screen.gia.myImage[0], 1)));
		swipe(screen.findViewById(R.id.channel_picker));
		TextView title = screen.findViewById(R.id.text_montitle);
		assertTrue(title.getText().toString(), title.getText().toString().endsWith(" (17-32)"));
		assertTrue(BUnit.await(() -> showsAside(screen.gia.myImage[0], 17) && "Camera 17".equals(screen.gia.myChannelName[0])));
		screen.btnBottomShot(null);
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), screen.getString(R.string.app_name));
		File[] shots = album.listFiles((d, n) -> n.startsWith("B-0001_Ch17_"));
		assertEquals(1, shots.length);
		assertTrue(showsAside(BitmapFactory.decodeFile(shots[0].getPath()), 17));
		assertEquals(4, album.listFiles().length); // channels 17 to 20
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.The_screen_is_saved_in_the_photo_album)));
	}

	/** With hardware decoding on, a swipe on the playback grid of a 20-channel unit turns to channels 17 to 20. */
	@Test
	public void aSwipeOnTheHardwareGridTurnsToChannels17To20() throws Exception {
		unit = new BUnit("--channels", "20");
		SharedPreference.putSharedPreference(RuntimeEnvironment.getApplication(), "HW_DECODING_SETTING", 0); // as ActSettings' switch
		String pkname = Utility.this_pkname;
		Utility.this_pkname = RuntimeEnvironment.getApplication().getString(R.string.app_staticname); // as SplashActivity
		try {
			grid = Robolectric.buildActivity(ChannelPickerB.class, twentyChannels()).setup();
			ChannelPickerB live = grid.get();
			tiles(live.getWindow().getDecorView());
			assertTrue(BUnit.await(() -> live.parm.playbackstream2 != null));
			live.btnPlayback(null);
			Intent opened = shadowOf(live).getNextStartedActivity();
			grid.pause().stop();
			playback = Robolectric.buildActivity(ChannelPickerB_Playback.class, opened).setup();
			ChannelPickerB_Playback screen = playback.get();
			tiles(screen.getWindow().getDecorView());
			assertTrue(BUnit.await(() -> (long) ReflectionHelpers.getField(screen, "img_time") > 0));
			swipe(screen.findViewById(R.id.frame1video));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page is rebuilt 200 ms later
			TextView title = screen.findViewById(R.id.text_montitle);
			assertTrue(title.getText().toString(), title.getText().toString().endsWith(" (17-32)"));
		} finally {
			Utility.this_pkname = pkname;
		}
	}

	/**
	 * The unit's last channel shown alone, its connection gone while the screen is away (the live grid
	 * behind it closed, as the system may): on return the failed login closes the screen.
	 */
	@Test
	public void lastChannelAloneWhoseLoginFailsOnReturnClosesTheScreen() throws Exception {
		unit = new BUnit();
		ChannelPickerB_Playback screen = fromTheLiveGrid();
		assertTrue(BUnit.await(() -> screen.gia != null && BUnit.shows(screen.gia.myImage[3], 4)));
		GridView tiles = screen.findViewById(R.id.channel_picker);
		View last = tiles.getChildAt(3);
		tiles.performItemClick(last, 3, 3);
		int x = last.getLeft() + 10, y = last.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		tiles.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		assertTrue(BUnit.await(() -> (int) ReflectionHelpers.getField(screen, "single_channel") == 1
				&& (int) ReflectionHelpers.getField(screen, "current_channel_number") == 4));
		playback.pause().stop();
		grid.destroy();
		grid = null;
		playback.restart().start().resume();
		assertTrue(screen.isFinishing());
	}

	/**
	 * The same for a unit of one channel, which the screen shows alone from the start, opened from an
	 * event's single view (the single view behind it closed).
	 */
	@Test
	public void oneChannelUnitWhoseLoginFailsOnReturnClosesTheScreen() throws Exception {
		unit = new BUnit("--channels", "1");
		Intent event = unit.intent(ChannelPickerB_Single.class).putExtra("cnt_channel", "1").putExtra("channel_enable", 1)
				.putExtra("channelNum", 1).putExtra("channel_picker", 100); // as the notification list opens it
		ActivityController<ChannelPickerB_Single> one = Robolectric.buildActivity(ChannelPickerB_Single.class, event).setup();
		BUnit.texture(one.get());
		JWebEyeParm[] parms = ReflectionHelpers.getField(one.get(), "parms");
		assertTrue(BUnit.await(() -> parms[0].playbackstream1 != null));
		one.get().btnPlayback(null);
		Intent opened = shadowOf(one.get()).getNextStartedActivity();
		one.pause().stop();
		playback = Robolectric.buildActivity(ChannelPickerB_Playback.class, opened).setup();
		ChannelPickerB_Playback screen = playback.get();
		assertTrue(BUnit.await(() -> (long) ReflectionHelpers.getField(screen, "img_time") > 0));
		playback.pause().stop();
		one.destroy();
		playback.restart().start().resume();
		assertTrue(screen.isFinishing());
	}

	/** The playback grid that the live grid's Playback button opens for unit. */
	private ChannelPickerB_Playback fromTheLiveGrid() throws Exception {
		return fromTheLiveGrid(unit.intent(ChannelPickerB.class));
	}

	/** The playback grid that the Playback button of the live grid opened by tap opens. */
	private ChannelPickerB_Playback fromTheLiveGrid(Intent tap) throws Exception {
		grid = Robolectric.buildActivity(ChannelPickerB.class, tap).setup();
		ChannelPickerB live = grid.get();
		assertTrue(BUnit.await(() -> live.gia != null && BUnit.shows(live.gia.myImage[0], 1)));
		live.btnPlayback(null);
		Intent opened = shadowOf(live).getNextStartedActivity();
		grid.pause().stop();
		playback = Robolectric.buildActivity(ChannelPickerB_Playback.class, opened).setup();
		return playback.get();
	}

	/** The unit list's tap on unit as a unit of 20 channels. */
	private Intent twentyChannels() {
		return unit.intent(ChannelPickerB.class).putExtra("cnt_channel", "20").putExtra("channel_enable", 0xfffff);
	}

	/** True when the right quarter of bmp has the stand-in's colour of channel (a two-digit number covers the middle). */
	private static boolean showsAside(Bitmap bmp, int channel) {
		return bmp != null && bmp.getWidth() >= 8 && BUnit.shows(Bitmap.createBitmap(bmp, bmp.getWidth() * 3 / 4, 0, bmp.getWidth() / 4, bmp.getHeight()), channel);
	}

	/** A right-to-left swipe across v. */
	private static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** The intent of the event list for a recording of the unit's channel 1. */
	private Intent fromEvent() {
		Intent i = unit.intent(ChannelPickerB_Playback_Single.class);
		i.putExtra("channelNum", 1);
		i.putExtra("channel_picker", 100);
		return i;
	}

	/** True when screen shows a picture of the minute after from (a time chosen in its calendar sets from itself). */
	private static boolean shows(Activity screen, long from) {
		long shown = ReflectionHelpers.getField(screen, "img_time");
		return shown > from && shown < from + 60_000;
	}

	/** The screen a double tap on the first tile of screen's hardware-decoding grid starts. */
	private static Intent doubleTap(Activity screen) {
		View tile = screen.findViewById(R.id.frame1video);
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Hands each shown TextureView in v the texture the system gives it once drawn with hardware
	 * acceleration (the host's part), through its listener only: grid tiles that hold a texture
	 * clear it through EGL, which Robolectric lacks.
	 */
	private static void tiles(View v) {
		if (v instanceof TextureView && v.isShown())
			((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			tiles(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * Noon two days ago, chosen as a user does once parser knows the recorded days: a day in the
	 * calendar open shows, then the time.
	 */
	private static long noonTwoDaysAgo(LayerPlaybackParser parser, Runnable open) throws InterruptedException {
		Calendar chosen = Calendar.getInstance();
		chosen.add(Calendar.DAY_OF_MONTH, -2);
		chosen.set(Calendar.HOUR_OF_DAY, 12);
		chosen.set(Calendar.MINUTE, 0);
		chosen.set(Calendar.SECOND, 0);
		chosen.set(Calendar.MILLISECOND, 0);
		assertTrue(BUnit.await(() -> parser.monLog.size() > 0));
		open.run();
		Dialog calendar = ShadowDialog.getLatestDialog();
		if (chosen.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			calendar.findViewById(R.id.Button03).performClick(); // the month before
		dayCell(calendar.getWindow().getDecorView(), "" + chosen.get(Calendar.DAY_OF_MONTH)).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 0);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		return chosen.getTimeInMillis();
	}

	/** The calendar's clickable cell of day, inside v. */
	public static View dayCell(View v, String day) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(day) && v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) v).getChildAt(i), day);
				if (found != null)
					return found;
			}
		return null;
	}
}
