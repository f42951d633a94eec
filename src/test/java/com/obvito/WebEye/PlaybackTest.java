package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.dvr.Recorder;
import standin.dvr.Recordings;

/** Playback of the recorder stand-in's recordings: single channel, grid, logs, MartEye. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private Recorder dvr;

	@Before
	public void setUp() throws Exception {
		RoboHost.prepare(RuntimeEnvironment.getApplication());
		LocalDate today = LocalDate.now();
		// function bit 18: the system log comes as text lines
		dvr = new Recorder("--user", "admin", "--password", "1234", "--channels", "4", "--functions", "40000",
				"--recorded", today.minusDays(3) + "," + today.minusDays(1) + "," + today).start();
	}

	@After
	public void tearDown() {
		dvr.close();
	}

	/**
	 * ActMonitor on channel 1's single view once it shows its pictures (its playback streams are
	 * the recorder's streams as the live view learnt them).
	 */
	private ActivityController<ActMonitor> monitor() {
		Intent tap = ChannelPickerTest.fromUnitList(ActMonitor.class, dvr).putExtra("channel_picker", 1).putExtra("channelNum", 1);
		ActivityController<ActMonitor> c = Robolectric.buildActivity(ActMonitor.class, tap).setup();
		ActMonitor live = c.get();
		TextureView video = live.findViewById(R.id.single_video);
		SurfaceTexture st = new SurfaceTexture(false);
		video.setSurfaceTexture(st);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 320, 240);
		TextView name = live.findViewById(R.id.singleChannelText);
		await("the live view", () -> name.getText().length() > 0);
		return c;
	}

	/** The intent ActMonitor's Playback button builds. */
	private Intent fromMonitor() {
		ActivityController<ActMonitor> c = monitor();
		c.get().findViewById(R.id.btnPlayback).performClick();
		Intent pb = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		c.pause().stop().destroy();
		return pb;
	}

	/**
	 * The intent ActLog starts, opened from ActMonitor's log menu on the event log, when its newest
	 * event is tapped and the playback confirmed.
	 */
	private Intent fromEventLog() {
		ActivityController<ActMonitor> c = monitor();
		c.get().btnLog(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ActivityController<ActLog> lc = Robolectric.buildActivity(ActLog.class, shadowOf(c.get()).getNextStartedActivity()).setup();
		c.pause().stop().destroy();
		ActLog log = lc.get();
		ListView events = log.findViewById(R.id.eventlist);
		await("the event log", () -> log.findViewById(R.id.progress_layout).getVisibility() == View.GONE && events.getAdapter().getCount() > 0);
		events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(log).getNextStartedActivity();
		lc.pause().stop().destroy();
		return play;
	}

	@Test
	public void singleChannelPlayback() throws Exception {
		Intent play = fromEventLog();
		ActivityController<ActPlayback> c = Robolectric.buildActivity(ActPlayback.class, play).setup();
		ActPlayback screen = c.get();
		// the event's channel from the event's time
		long event = play.getIntExtra("playTime", 0) * 1000L;
		await("the screen", () -> (long) ReflectionHelpers.getField(screen, "img_time") >= event && showsChannel(screen, play.getIntExtra("channelNum", 0)));
		assertTrue((long) ReflectionHelpers.getField(screen, "img_time") < event + 5000);

		// the calendar marks the recorded days of the month
		screen.findViewById(R.id.Button05).performClick();
		LocalDate day = LocalDate.now().minusDays(1);
		TextView pick = pick(screen, (gsCalendarDlg) ShadowDialog.getLatestDialog(), day);
		// a recorded day, then a time: the picture shows that recorded time
		pick.performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the screen", () -> shown(screen).startsWith(day + " 10:30:0"));

		// faster, then one step down: backwards at 1x
		screen.findViewById(R.id.Button03).performClick();
		assertEquals("2", ReflectionHelpers.getField(screen, "str_speed"));
		String before = shown(screen);
		screen.findViewById(R.id.Button01).performClick();
		assertEquals("-1", ReflectionHelpers.getField(screen, "str_speed"));
		await("the screen", () -> shown(screen).compareTo(before) < 0);

		// pause, seek to 14:00 on the same day: its still picture; one step forward: the next second's
		screen.findViewById(R.id.Button02).performClick();
		screen.findViewById(R.id.Button05).performClick();
		pick(screen, (gsCalendarDlg) ShadowDialog.getLatestDialog(), day).performClick();
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Android prepares a managed dialog on every showDialog, Robolectric only when it creates it
		ReflectionHelpers.callInstanceMethod(screen, "onPrepareDialog", ClassParameter.from(int.class, 2), ClassParameter.from(Dialog.class, time));
		time.updateTime(14, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the screen", () -> shown(screen).equals(day + " 14:00:00"));
		screen.findViewById(R.id.Button03).performClick();
		await("the screen", () -> shown(screen).equals(day + " 14:00:01"));

		// snapshot of the picture into the pictures folder
		screen.btnBottomShot(null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.The_screen_is_saved_in_the_photo_album)));
		c.pause().stop().destroy();
	}

	@Test
	public void multiChannelPlayback() throws Exception {
		ActivityController<ChannelPicker_Playback> c = Robolectric.buildActivity(ChannelPicker_Playback.class, fromMonitor()).setup();
		ChannelPicker_Playback screen = c.get();
		TextView shown = screen.findViewById(R.id.text_picker_time);
		await("the screen", () -> shown.getText().toString().endsWith("1x"));

		// a recorded day and time from the calendar: every channel of the page shows its picture of then
		screen.findViewById(R.id.Button05).performClick();
		LocalDate day = LocalDate.now().minusDays(1);
		pick(screen, (gsCalendarDlg) ShadowDialog.getLatestDialog(), day).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the screen", () -> shown.getText().toString().contains(day + " 10:30:0"));
		MyGridItemAdapter grid = ReflectionHelpers.getField(screen, "gia");
		for (int i = 0; i < 4; i++) {
			int cell = i;
			await("the screen", () -> ChannelPickerTest.showsChannel(grid.myImage[cell], cell + 1));
		}
		c.pause().stop().destroy();
	}

	/** A unit of 20 channels, 16 to a page: a swipe on the grid turns to the page of channels 17 to 20. */
	@Test
	public void aSwipeOnTheGridShowsTheChannelsPastTheFirstPage() throws Exception {
		dvr.close();
		dvr = new Recorder("--user", "admin", "--password", "1234", "--channels", "20", "--recorded", LocalDate.now().toString()).start();
		Intent tap = ChannelPickerTest.fromUnitList(ActMonitor.class, dvr).putExtra("cnt_channel", "20").putExtra("channel_enable", 0xfffff)
				.putExtra("channel_picker", 1).putExtra("channelNum", 1);
		ActivityController<ActMonitor> mc = Robolectric.buildActivity(ActMonitor.class, tap).setup();
		mc.get().findViewById(R.id.btnPlayback).performClick();
		Intent pb = shadowOf(mc.get()).getNextStartedActivityForResult().intent;
		mc.pause().stop().destroy();

		ActivityController<ChannelPicker_Playback> c = Robolectric.buildActivity(ChannelPicker_Playback.class, pb).setup();
		ChannelPicker_Playback screen = c.get();
		TextView shown = screen.findViewById(R.id.text_picker_time);
		await("the screen", () -> shown.getText().toString().endsWith("1x"));
		// a right-to-left swipe across the grid
		View grid = screen.findViewById(R.id.channel_picker);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		TextView title = screen.findViewById(R.id.text_montitle);
		assertTrue(title.getText().toString(), title.getText().toString().endsWith(" (17-32)"));
		MyGridItemAdapter tiles = ReflectionHelpers.getField(screen, "gia");
		await("the screen", () -> ChannelPickerTest.showsChannel(tiles.myImage[0], 17));
		c.pause().stop().destroy();
	}

	@Test
	public void playbackLog() throws Exception {
		ActivityController<ActPlaybackLog> lc = eventLogOfThePlayback();
		ActPlaybackLog list = lc.get();
		await("the screen", () -> list.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		// the recorder's events of the hour asked for, each row its time and event
		PlaybackNetCtrl asked = ReflectionHelpers.getField(list, "pbCtrl");
		List<Recordings.Log> events = new Recordings(dvr, dvr.unit).events(asked.lastfromtime, asked.lasttotime);
		ListView rows = list.findViewById(R.id.eventlist);
		assertTrue(events.size() > 5);
		assertEquals(events.size(), rows.getAdapter().getCount());
		EventTranslator words = new EventTranslator();
		words.setContext(list);
		for (int i = 0; i < events.size(); i++) {
			Recordings.Log e = events.get(i);
			TextView row = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.log_item_txt);
			assertEquals(list.printTime(e.time * 1000L) + " - " + words.translate(e.code >> 8, e.channel), row.getText().toString());
		}

		// the system log of the day: the recorder's text lines
		list.findViewById(R.id.Btn_SysLog).performClick();
		await("the screen", () -> list.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		ListView lines = list.findViewById(R.id.systemlist);
		assertEquals(1, lines.getAdapter().getCount());
		TextView line = (TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.log_item_txt);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(list.mfrom_Cal.getTime()) + " 00:00:00 Power on", line.getText().toString());
		lc.pause().stop().destroy();
	}

	@Test
	public void playbackLogOfDayWithoutEvents() throws Exception {
		ActivityController<ActPlaybackLog> lc = eventLogOfThePlayback();
		ActPlaybackLog list = lc.get();
		View progress = list.findViewById(R.id.progress_layout);
		await("the screen", () -> progress.getVisibility() == View.GONE);

		// two days back, a day without recordings: the recorder logged nothing, the list says so
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.btn_beforeday).performClick();
			await("the screen", () -> progress.getVisibility() == View.GONE);
		}
		ListView rows = list.findViewById(R.id.eventlist);
		assertEquals(1, rows.getAdapter().getCount());
		TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.log_item_txt);
		assertEquals(list.getString(R.string.EventLog_NoText), row.getText().toString());
		lc.pause().stop().destroy();
	}

	@Test
	public void martEyePlayback() throws Exception {
		Utility.this_pkname = "WG_MARTEYE";
		try {
			// the MartEye grid's playback button opens the multi-channel playback
			Intent live = ChannelPickerTest.fromUnitList(ChannelPicker_MartEye.class, dvr).putExtra("channel_picker", 1);
			ActivityController<ChannelPicker_MartEye> lc = Robolectric.buildActivity(ChannelPicker_MartEye.class, live).setup();
			lc.get().btnPlayback(null);
			Intent pb = shadowOf(lc.get()).getNextStartedActivityForResult().intent;
			lc.pause().stop().destroy();
			assertEquals(ChannelPicker_Playback.class.getName(), pb.getComponent().getClassName());

			ActivityController<ChannelPicker_Playback> c = Robolectric.buildActivity(ChannelPicker_Playback.class, pb).setup();
			TextView shown = c.get().findViewById(R.id.text_picker_time);
			await("the screen", () -> shown.getText().toString().endsWith("1x"));
			c.pause().stop().destroy();
		} finally {
			Utility.this_pkname = "";
		}
	}

	/** The event log that the playback's log button opens, item 1 of its list. */
	private ActivityController<ActPlaybackLog> eventLogOfThePlayback() {
		ActivityController<ActPlayback> c = Robolectric.buildActivity(ActPlayback.class, fromEventLog()).setup();
		c.get().btnLog(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		c.pause().stop().destroy();
		// the main looper empties the list by the message the screen posts as it asks, before the
		// recorder's answer can fill it (four exchanges away), not after the first layout
		ActivityController<ActPlaybackLog> lc = Robolectric.buildActivity(ActPlaybackLog.class, log).create();
		shadowOf(Looper.getMainLooper()).idle();
		return lc.start().postCreate(null).resume().visible();
	}

	/**
	 * The time ActPlayback draws over its picture: opened from the log, it draws on a SurfaceView,
	 * which Robolectric gives no canvas.
	 */
	private static String shown(ActPlayback screen) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) ReflectionHelpers.getField(screen, "img_time")));
	}

	/** True when ActPlayback's picture is channel's (taken under its monitor, as the app swaps it). */
	private static boolean showsChannel(ActPlayback screen, int channel) {
		Bitmap image = ReflectionHelpers.getField(screen, "image");
		if (image == null)
			return false;
		synchronized (image) {
			return ChannelPickerTest.showsChannel(image, channel);
		}
	}

	/**
	 * The calendar's cell of day, after checking that the month shown marks just the recorded days
	 * (day, day - 2 and day + 1).
	 */
	private static TextView pick(Activity screen, gsCalendarDlg calendar, LocalDate day) {
		if (day.getMonthValue() != LocalDate.now().getMonthValue())
			calendar.findViewById(R.id.Button03).performClick();
		int recordColor = screen.getColor(R.color.calendar_record_day);
		TextView pick = null;
		for (TextView cell : cells(calendar.findViewById(R.id.calendar_lLayout))) {
			if (!cell.getText().toString().matches("\\d+"))
				continue;
			LocalDate d = day.withDayOfMonth(Integer.parseInt(cell.getText().toString()));
			boolean recorded = d.equals(day) || d.equals(day.minusDays(2)) || d.equals(day.plusDays(1));
			int color = ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
			assertEquals(d.toString(), recorded, color == recordColor);
			if (d.equals(day))
				pick = cell;
		}
		return pick;
	}

	private static List<TextView> cells(ViewGroup group) {
		List<TextView> list = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup)
				list.addAll(cells((ViewGroup) v));
			else if (v instanceof TextView)
				list.add((TextView) v);
		}
		return list;
	}
}
