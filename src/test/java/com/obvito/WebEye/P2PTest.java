package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvito.WebEye.bProtocolUI.ChannelPickerB_PlaybackTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.dvr.LiveState;
import standin.dvr.P2pRelay;
import standin.dvr.Recorder;
import standin.dvr.Recordings;

/**
 * Legacy P2P units (P2PConnector over C2CHandle and the libntil stand-in) reaching a recorder
 * stand-in through the P2P relay stand-in by the unit's UID.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PTest {
	/**
	 * Only this UID is added to the relay, so the unknown-unit test uses a different one to get a
	 * unit that cannot be found.
	 */
	private static final String UID = "ABCD-1234";
	private Recorder recorder;
	private P2pRelay relay;

	@Before
	public void start() throws Exception {
		LocalDate today = LocalDate.now();
		// nothing recorded two and three days back: an event log's empty day
		recorder = new Recorder("--user", "admin", "--password", "1234", "--serial", "SN-P2P-1", "--channels", "4",
				"--recorded", today.minusDays(6) + "," + today.minusDays(4) + "," + today.minusDays(1) + ".." + today).start();
		relay = new P2pRelay().add(UID, recorder.port()).start(0);
		// The property is set before Initialize and cleared in stop, so each test's connector is
		// pointed at this test's relay port.
		System.setProperty("webeye.p2p.relay", "127.0.0.1:" + relay.port());
		P2PConnector.getInstance().Initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		P2PConnector.getInstance().Deinitialize();
		P2PConnector.getInstance().removeAllDiscoveryItem();
		relay.close();
		recorder.close();
		System.clearProperty("webeye.p2p.relay");
	}

	/** AddUnit's side of the P2P find and connection test: what it is told, in order. */
	static class AddUnitScreen implements DiscoveryInterface {
		/**
		 * Each callback the connector makes is queued as a distinct marker: the unitData for
		 * FindUnit, the Integer line for loginOK(int), and the string "fail" for loginFail; the
		 * other callbacks are ignored.
		 */
		final BlockingQueue<Object> told = new LinkedBlockingQueue<>();

		public void FindUnit(unitData unit) { told.add(unit); }
		public void loginOK(int line) { told.add(line); }
		public void loginFail(JWebEyeParm p, int code) { told.add("fail"); }
		public void loginOK(JWebEyeParm p) { }
		public void ptzSensorStatus(boolean[] a, short[] v) { }
		public void ptzDisconnect(int c) { }
		public void FindSubUnitList(String s, ArrayList<unitData> l) { }
		public void FindSubUnitSerialList(GetUnitListNetCtrl d) { }
		public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo d) { }

		/**
		 * Blocks until the next callback and returns null if none arrives within 30 seconds.
		 */
		Object next() throws InterruptedException {
			return told.poll(30, TimeUnit.SECONDS);
		}
	}

	/** The unit as AddUnit.RequestTCP_P2P hands it over: its UID as address. */
	private static JWebEyeParm parm(AddUnitScreen screen, String uid, String password) {
		JWebEyeParm p = new JWebEyeParm();
		p.webeyeService = screen;
		p.address = uid;
		// The username is always the recorder's admin account and only the password varies, so a
		// wrong password can be tried against a UID the relay knows.
		p.username = "admin";
		p.password = password;
		return p;
	}

	private static unitData unit(String uid) {
		unitData u = new unitData();
		u.str_ip = uid;
		u.discovery_type = "p2p";
		return u;
	}

	/**
	 * Builds the extras a P2P screen is started with: the UID as add_ip, the account, cnt_channel
	 * as a string and channelNum as an int. channelNum is 2 here, which is why a snapshot's name
	 * carries Ch2.
	 */
	private static Intent screen(Class<?> c) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("add_alias", "P2P unit");
		i.putExtra("add_ip", UID);
		i.putExtra("add_port", "80");
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("cnt_channel", "4");
		i.putExtra("channelNum", 2);
		return i;
	}

	@Test
	public void unitIsFoundAndItsConnectionTested() throws Exception {
		AddUnitScreen addUnit = new AddUnitScreen();
		P2PConnector.getInstance().addDiscoveryItem(unit(UID), parm(addUnit, UID, "1234"));
		P2PConnector.getInstance().startDiscovery(0);
		unitData found = (unitData) addUnit.next();
		assertEquals(1, found.bFind);
		assertEquals("SN-P2P-1", found.str_serial.trim());
		assertEquals(4, found.cnt_channel);

		P2PConnector.getInstance().ConnectLogin(parm(addUnit, UID, "1234"));
		Object line = addUnit.next();
		// A successful login reports its line as a non-negative Integer; a "fail" string or a null
		// timeout fails this check, and the value appears in the message.
		assertTrue(String.valueOf(line), line instanceof Integer && (Integer) line >= 0);
	}

	@Test
	public void unknownUnitIsNotFoundAndWrongPasswordFailsTheTest() throws Exception {
		AddUnitScreen addUnit = new AddUnitScreen();
		P2PConnector.getInstance().addDiscoveryItem(unit("ZZZZ-0000"), parm(addUnit, "ZZZZ-0000", "1234"));
		P2PConnector.getInstance().startDiscovery(0);
		// bFind 3 is what discovery reports for a UID the relay does not hold.
		assertEquals(3, ((unitData) addUnit.next()).bFind);

		// This uses the known UID with a wrong password, so the failure comes from the login
		// itself and not from an unknown unit.
		P2PConnector.getInstance().ConnectLogin(parm(addUnit, UID, "wrong"));
		assertEquals("fail", addUnit.next());
	}

	@Test
	public void channelListOpensTheChannelsLiveView() {
		ChannelPickerP2P picker = Robolectric.buildActivity(ChannelPickerP2P.class, screen(ChannelPickerP2P.class)).setup().get();
		GridView grid = picker.findViewById(R.id.p2p_channel_grid);
		assertEquals(4, grid.getAdapter().getCount());
		// Grid positions count from 0 and channel numbers from 1, so position 2 opens channel 3.
		grid.performItemClick(null, 2, 0);
		Intent live = shadowOf(picker).getNextStartedActivity();
		assertEquals(ActMonitorP2P.class.getName(), live.getComponent().getClassName());
		assertEquals(3, live.getIntExtra("channelNum", 0));
		assertEquals(UID, live.getStringExtra("add_ip"));
	}

	@Test
	public void liveViewShowsPicturesTakesASnapshotAndMovesThePtz() throws Exception {
		Intent i = screen(ActMonitorP2P.class);
		i.putExtra("channel_picker", 1);
		ActivityController<ActMonitorP2P> c = Robolectric.buildActivity(ActMonitorP2P.class, i).setup();
		ActMonitorP2P live = c.get();
		// image stays null until the first live picture arrives, so the snapshot below has
		// something to save.
		await("a live picture", () -> ReflectionHelpers.getField(live, "image") != null);
		live.findViewById(R.id.Button02).performClick();
		File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// There must be exactly one file, named after the UID and the intent's channelNum 2, so it
		// starts ABCD-1234_Ch2_. Decoding it shows it holds a real image.
		assertTrue("snapshot saved", shots != null && shots.length == 1 && shots[0].getName().startsWith(UID + "_Ch2_"));
		assertNotNull(BitmapFactory.decodeFile(shots[0].getPath()));

		View ptz = live.findViewById(R.id.Button01);
		// The PTZ button is clicked only once it is enabled. PTZmode 4 is the state in which the
		// PTZ controls are shown.
		await("PTZ offered", ptz::isEnabled);
		ptz.performClick();
		await("the PTZ controls", () -> (int) ReflectionHelpers.getField(live, "PTZmode") == 4);
		long t = SystemClock.uptimeMillis();
		// In PTZ mode the view id Button01 serves as the left control, so it is looked up again
		// after the mode change.
		View left = live.findViewById(R.id.Button01);
		// A press held for 100 ms: down and up share the same down time, as a real tap would reach
		// dispatchTouchEvent.
		left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		left.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
		LiveState state = LiveState.of(recorder);
		await("the pan", () -> state.pan < 0);
		c.pause().stop().destroy();
	}

	@Test
	public void playbackPlaysTheChosenTime() throws Exception {
		// The chosen time is yesterday at 12:30:00.000, inside the today-1..today range that start
		// records.
		Calendar chosen = Calendar.getInstance();
		chosen.add(Calendar.DAY_OF_MONTH, -1);
		chosen.set(Calendar.HOUR_OF_DAY, 12);
		chosen.set(Calendar.MINUTE, 30);
		chosen.set(Calendar.SECOND, 0);
		chosen.set(Calendar.MILLISECOND, 0);
		// as a notification opens it at the time of its event
		Intent i = screen(ActPlaybackP2P.class);
		i.putExtra("channel_picker", 100);
		// playTime is in seconds, so the milliseconds are divided by 1000 before the int cast.
		i.putExtra("playTime", (int) (chosen.getTimeInMillis() / 1000));
		ActivityController<ActPlaybackP2P> c = Robolectric.buildActivity(ActPlaybackP2P.class, i).setup();
		ActPlaybackP2P playback = c.get();
		// the picture and its time come in two calls
		await("a played picture", () -> ReflectionHelpers.getField(playback, "image") != null
				&& (long) ReflectionHelpers.getField(playback, "img_time") != 0);
		long shown = ReflectionHelpers.getField(playback, "img_time");
		// The shown time must fall within the chosen minute: for 12:30:00, anything from
		// 12:30:00.000 up to 12:30:59.999 passes.
		assertTrue("played " + shown + " for " + chosen.getTimeInMillis(),
				shown >= chosen.getTimeInMillis() && shown < chosen.getTimeInMillis() + 60000);
		c.pause().stop().destroy();
	}

	@Test
	public void playbackFromTheLiveViewPlaysOnFromEachChosenTime() throws Exception {
		Intent i = screen(ActMonitorP2P.class);
		i.putExtra("channel_picker", 1);
		ActivityController<ActMonitorP2P> lc = Robolectric.buildActivity(ActMonitorP2P.class, i).setup();
		ActMonitorP2P live = lc.get();
		await("a live picture", () -> ReflectionHelpers.getField(live, "image") != null);
		live.findViewById(R.id.btnPlayback).performClick();
		// The Playback button starts its screen for a result. The intent is taken from
		// Robolectric, and the live view is paused and stopped by hand before the playback screen
		// is built from it.
		Intent pb = shadowOf(live).getNextStartedActivityForResult().intent;
		lc.pause().stop();
		ActivityController<ActPlaybackP2P> c = Robolectric.buildActivity(ActPlaybackP2P.class, pb).setup();
		ActPlaybackP2P playback = c.get();
		await("a played picture", () -> ReflectionHelpers.getField(playback, "image") != null
				&& (long) ReflectionHelpers.getField(playback, "img_time") != 0);
		// The calendar is opened only after monLog, the list of recorded days the connector
		// fetches, is non-empty.
		await("the recorded days", () -> P2PConnector.getInstance().monLog.size() > 0);
		// yesterday 12:00, then 15:00: a day in the calendar, then the time; each plays on from there
		for (int hour : new int[] { 12, 15 }) {
			Calendar chosen = Calendar.getInstance();
			chosen.add(Calendar.DAY_OF_MONTH, -1);
			chosen.set(Calendar.HOUR_OF_DAY, hour);
			chosen.set(Calendar.MINUTE, 0);
			chosen.set(Calendar.SECOND, 0);
			chosen.set(Calendar.MILLISECOND, 0);
			playback.btnBottom5(null);
			gsCalendarDlg calendar = (gsCalendarDlg) ShadowDialog.getLatestDialog();
			// When yesterday falls in the previous month, the calendar must step back one month
			// before its day cell can be found.
			if (chosen.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
				calendar.findViewById(R.id.Button03).performClick(); // the month before
			// dayCell finds the calendar cell whose text is the day of the month; clicking it
			// opens the time picker.
			ChannelPickerB_PlaybackTest.dayCell(calendar.getWindow().getDecorView(), "" + chosen.get(Calendar.DAY_OF_MONTH)).performClick();
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// Android prepares a managed dialog on every showDialog, Robolectric only when it creates it
			ReflectionHelpers.callInstanceMethod(playback, "onPrepareDialog", ClassParameter.from(int.class, 2), ClassParameter.from(Dialog.class, time));
			time.updateTime(hour, 0);
			time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
			// Playing on means at least 2 s past the chosen hour and still within its first
			// minute: for 15:00 the window runs from 15:00:02 to 15:00:59.999.
			long from = chosen.getTimeInMillis();
			await("pictures from " + hour + ":00 on", () -> {
				long shown = ReflectionHelpers.getField(playback, "img_time");
				return shown >= from + 2000 && shown < from + 60000;
			});
		}
		// its log's event log, then back: it plays on
		playback.btnLog(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // the event log
		c.pause();
		// The playback screen was paused before the log screen is built from the intent it
		// started, as happens when the log opens on top of it.
		ActivityController<ActLogP2P> log = Robolectric.buildActivity(ActLogP2P.class, shadowOf(playback).getNextStartedActivity());
		load(log.get(), log::setup);
		log.pause();
		// img_time is read while the log is paused and the playback not yet resumed, so the wait
		// below measures playback from the point where it was left.
		long left = ReflectionHelpers.getField(playback, "img_time");
		c.resume();
		// Moving more than 2000 ms past that point shows playback continued after resume, rather
		// than a single frame being redrawn.
		await("pictures on from " + left, () -> (long) ReflectionHelpers.getField(playback, "img_time") > left + 2000);
		log.stop().destroy();
		c.pause().stop().destroy();
		// The live view was already paused and stopped, so only destroy remains.
		lc.destroy();
	}

	@Test
	public void eventLogsNoEventsRowOffersNoPlayback() throws Exception {
		Intent i = screen(ActMonitorP2P.class);
		i.putExtra("channel_picker", 1);
		ActivityController<ActMonitorP2P> live = Robolectric.buildActivity(ActMonitorP2P.class, i).setup();
		await("a live picture", () -> ReflectionHelpers.getField(live.get(), "image") != null);
		live.get().btnLog(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // the event log
		live.pause();
		ActivityController<ActLogP2P> c = Robolectric.buildActivity(ActLogP2P.class, shadowOf(live.get()).getNextStartedActivity());
		ActLogP2P log = c.get();
		load(log, c::setup);
		load(log, () -> log.btnBeforeDay(null)); // the day before, recorded too
		// the day before that, with no recording: a long press on its one "no events" row opens nothing
		log.btnBeforeDay(null);
		ArrayList<LogItem> events = ReflectionHelpers.getField(log, "event_list");
		// The wait needs both the single placeholder row and a cleared bRequestLog, so that day's
		// request is complete before the row is pressed.
		await("the empty day's row", () -> events.size() == 1 && !P2PConnector.getInstance().bRequestLog);
		ListView rows = log.findViewById(R.id.eventlist);
		Dialog shown = ShadowDialog.getLatestDialog();
		// The listener is called directly with the view of row 0, as a long press would call it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
		// The latest dialog is still the same one, so the long press opened none.
		assertSame(shown, ShadowDialog.getLatestDialog());
		c.pause().stop().destroy();
		live.stop().destroy();
	}

	/** Asks a load as the screen does: the event list once loaded, each of the window's recorded events in it once. */
	private ArrayList<LogItem> load(ActLogP2P log, Runnable ask) {
		// event_list is read after ask runs. The await then watches that same list object until it
		// is non-empty and the connector's bRequestLog flag is clear.
		ask.run();
		ArrayList<LogItem> events = ReflectionHelpers.getField(log, "event_list");
		await("the event log", () -> !events.isEmpty() && !P2PConnector.getInstance().bRequestLog);
		assertEquals(recordedEvents(), events.size());
		return events;
	}

	/** The stand-in's events in the window the screen asked. */
	private int recordedEvents() {
		// lastfromtime and lasttotime bound the connector's latest log request; Recordings counts
		// the recorder's events between them.
		return new Recordings(recorder, recorder.unit).events(P2PConnector.getInstance().lastfromtime, P2PConnector.getInstance().lasttotime).size();
	}

	@Test
	public void liveViewsLogListsTheSystemLogAndEvents() throws Exception {
		Intent i = screen(ActMonitorP2P.class);
		i.putExtra("channel_picker", 1);
		ActivityController<ActMonitorP2P> live = Robolectric.buildActivity(ActMonitorP2P.class, i).setup();
		await("a live picture", () -> ReflectionHelpers.getField(live.get(), "image") != null);
		live.get().btnLog(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // the system log
		live.pause();
		Intent opened = shadowOf(live.get()).getNextStartedActivity();
		assertEquals(ActLogP2P.class.getName(), opened.getComponent().getClassName());
		ActivityController<ActLogP2P> c = Robolectric.buildActivity(ActLogP2P.class, opened).setup();
		ActLogP2P log = c.get();
		ArrayList<LogItem> system = ReflectionHelpers.getField(log, "system_list");
		await("the system log", () -> !system.isEmpty() && !P2PConnector.getInstance().bRequestLog);
		assertTrue("a logged entry, not the empty-list row", system.get(0).time > 0);
		ListView rows = log.findViewById(R.id.systemlist);
		assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.log_item_txt)).getText().toString().endsWith(" - Power On"));
		// other recorded days, each through the calendar and the "Apply" dialog's Ok
		for (int back : new int[] { 1, 4, 6 }) {
			// Days 1, 4 and 6 back are all recorded in start, and each is expected to show exactly
			// one Power On line at midnight.
			LocalDate day = LocalDate.now().minusDays(back);
			log.btnCalendar(null);
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog months count from 0, so the 1..12 value from getMonthValue() is
			// reduced by one.
			date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // a dialog's button click is handled by a posted message
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await("the system log of " + day, () -> ReflectionHelpers.getField(log, "isFinish"));
			assertEquals(1, system.size());
			assertEquals(day.format(DateTimeFormatter.ofPattern("yy/MM/dd")) + " 00:00:00 - Power On",
					((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.log_item_txt)).getText().toString());
		}

		ArrayList<LogItem> events = load(log, () -> log.btnEventLog(null));
		assertTrue("a logged event, not the empty-list row", events.get(0).time > 0);
		// the line's keep-alive (every 20 s) and the answers the line repeats load no more
		long end = System.currentTimeMillis() + 30000;
		// A 30 s wait spans at least one 20 s keep-alive, so the repeated count shows nothing was
		// appended in that time.
		await("30 s on", () -> System.currentTimeMillis() > end);
		assertEquals(recordedEvents(), events.size());
		load(log, () -> log.btnBeforeDay(null)); // the day before, recorded too
		// the day before that, with no recording: its one "no events" row
		log.btnBeforeDay(null);
		await("the empty day's row", () -> events.size() == 1 && !P2PConnector.getInstance().bRequestLog);
		assertEquals(log.getString(R.string.EventLog_NoText), events.get(0).msg);
		c.pause().stop().destroy();
		// The live view was only paused earlier, so it is stopped and destroyed here.
		live.stop().destroy();
	}
}
