/*
 * Drives the settings screen as a user reaches it, from the splash through the tab host to its
 * settings tab, and checks each option where its effect lands: shared preferences, posted
 * notifications, vibration, started intents, dialogs and the live grid. setUp marks a Wi-Fi
 * network as connected and points the notice request at a local NoticeServer through a system
 * property; tearDown destroys every activity launch recorded, quits the app's loopers and undoes
 * both. The static unit list is cleared before each test so units from another test don't carry
 * over.
 */
package com.obvito.WebEye;

import static com.obvito.WebEye.RoboHost.await;
import static com.obvito.WebEye.PushTest.TIME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.dvr.Recorder;
import standin.rest.NoticeServer;
import standin.rest.VersionServer;

/** S1, S4, S5, S6: the settings tab of the app's tab host and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private NoticeServer notice;
	/**
	 * Every controller launch builds is kept here so tearDown, and the restart in the auto-connect
	 * test, can destroy them all.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		PushTest.freshProcess();
		WebEye.arrUnitData.clear();
		app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the unit list asks for the vendor's notice at its start
		notice = new NoticeServer(0);
		System.setProperty("webeye.notice.url", notice.url());
	}

	@After
	public void tearDown() {
		RoboHost.destroy(started);
		RoboHost.quitAppLoopers();
		notice.stop();
		System.clearProperty("webeye.notice.url");
	}

	private <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		// Draining the main looper runs what the new activity posted during setup before the
		// caller inspects it.
		idle();
		return c.get();
	}

	/** The launcher's splash, the tab host it opens, and the tab host's settings tab. */
	private ActSettings openSettings() {
		launch(SplashActivity.class, null);
		// The splash gets 700 ms of looper time; the next started activity is then taken as the
		// tab host's intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		StartTabView tabs = launch(StartTabView.class, shadowOf(app).getNextStartedActivity());
		tabs.findViewById(R.id.start_tab_settings).performClick();
		idle();
		// The settings tab's fragment is found with its class name as tag, and the activity it
		// hosts is the screen the tests use.
		ActSettingsFragment tab = (ActSettingsFragment) tabs.getFragmentManager().findFragmentByTag(ActSettingsFragment.class.getName());
		return (ActSettings) tab.getHostedActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row's button, picks an entry of the list it shows and confirms with OK. */
	private static void choose(Activity screen, int button, int item) {
		screen.findViewById(button).performClick();
		// The latest alert dialog is the one the click just showed; the item is picked by its
		// index in the list, then OK commits it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity screen, int id) {
		return ((Switch) screen.findViewById(id)).isChecked();
	}

	private int pref(String key, int def) {
		return SharedPreference.getIntSharedPreference(app, key, def);
	}

	/** The next started screen of the given class (or action), passing over others (e.g. the permission screen). */
	private Intent next(String classOrAction) {
		// Every intent taken from the queue is consumed, matching or not, so one passed over here
		// can't be found by a later call; null means the queue ran out.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (classOrAction.equals(i.getAction()) || (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())))
				return i;
		return null;
	}

	private int notifications() {
		// Counts every posted notification, so a message that is stored but not notified leaves
		// the count unchanged.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/** S1: alarms off and vibration are what the push service reads of each message. */
	@Test
	public void alarmAndVibrationReachThePushService() {
		ActSettings settings = openSettings();
		PushTest.addUnit(app, "Shop", "127.0.0.1", 9000, "SN0001", "tcp", false, "DVR-4");
		// Index 2 of the vibration list is the one shown as Off.
		choose(settings, R.id.btnVibration, 2);
		assertEquals(settings.getString(R.string.settings_Vibration_Off), text(settings, R.id.txtVibration));
		PushTest.push("127.0.0.1", 9000, "SN0001", 1, TIME, 18);
		assertEquals(1, notifications());
		// the push vibrates 1000 ms unless vibration is off
		assertNotEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Turning alarms off also disables the vibration and sound buttons.
		settings.findViewById(R.id.check_noti).performClick();
		assertFalse(settings.findViewById(R.id.btnVibration).isEnabled());
		assertFalse(settings.findViewById(R.id.btnNotiSoundChange).isEnabled());
		PushTest.push("127.0.0.1", 9000, "SN0001", 2, TIME, 18);
		// kept in the list, not notified
		assertEquals(1, notifications());
		NotiDbAdapter db = new NotiDbAdapter(app).open();
		// Both pushes are stored, though only the first was notified.
		assertEquals(2, db.sizeOfDb());
		db.close();
	}

	/** S1: highlighting asks the host for the overlay permission; the sound chosen with the file picker plays on the alarm screen. */
	@Test
	public void highlightAndChosenSoundReachTheAlarmScreen() throws Exception {
		ActSettings settings = openSettings();
		PushTest.addUnit(app, "Shop", "127.0.0.1", 9000, "SN0001", "tcp", false, "DVR-4");
		// With the overlay permission missing, switching highlighting on must send the user to the
		// host's permission screen for this package.
		ShadowSettings.setCanDrawOverlays(false);
		settings.findViewById(R.id.switch_flame_noti_highlighting).performClick();
		Intent ask = next(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		assertNotNull(ask);
		assertEquals("package:" + app.getPackageName(), ask.getDataString());
		// the user allows it on the host's screen
		ShadowSettings.setCanDrawOverlays(true);

		File sound = new File(app.getFilesDir(), "bell.mp3");
		try (FileOutputStream out = new FileOutputStream(sound)) {
			out.write(new byte[64]);
		}
		// Storage read is granted beforehand so the sound button goes straight to the file picker.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		settings.findViewById(R.id.btnNotiSoundChange).performClick();
		FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// the library hands the chosen file to the listener the app gave it
		((DialogSelectionListener) ReflectionHelpers.getField(picker, "callbacks")).onSelectedFilePaths(new String[] { sound.getPath() });
		assertEquals("bell.mp3", text(settings, R.id.textSoundFileName));

		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// and play it; here a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		PushTest.push("127.0.0.1", 9000, "SN0001", 3, TIME, 16);
		Intent alarm = next(AlertDialogActivity.class.getName());
		assertNotNull(alarm);
		AlertDialogActivity screen = launch(AlertDialogActivity.class, alarm);
		// The alarm screen's player is read from its field to check both the path it was given and
		// that it started.
		MediaPlayer player = ReflectionHelpers.getField(screen, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}

	/**
	 * S1: the division, video and stream options are stored where the live and playback screens
	 * read them; with "connect to the last unit" on, the next start opens the last unit's grid with
	 * the chosen division.
	 */
	@Test
	public void videoOptionsAndAutoConnectReachTheUnitListAndTheLiveGrid() throws Exception {
		Recorder dvr = new Recorder("--user", "admin", "--password", "1234", "--channels", "4").start();
		try {
			UnitDbAdapter db = new UnitDbAdapter(app).open();
			// The unit row carries the recorder's port so the automatic connection at the next
			// start reaches it.
			db.createNote("127.0.0.1", "Shop", "" + dvr.port(), "admin", "1234", "DVR-4", "Shop", "SN0001", "4", "", "", "tcp", "0", "0", "1", "",
					"", "false", "", "0");
			db.close();
			JWebEyeParm last = new JWebEyeParm();
			last.alias = "Shop";
			last.address = "127.0.0.1";
			last.port = dvr.port();
			last.username = "admin";
			last.password = "1234";
			last.cnt_channel = 4;
			last.magicNum = new short[4];
			// as opening the unit saved it
			Utility.saveParamToFile2(app, last);

			ActSettings settings = openSettings();
			choose(settings, R.id.btnPicker_Division, 2);
			// The division list is zero-based while the label counts from one: index 2 shows 3,
			// and the reset test's stored 1 shows 2.
			assertEquals("3 " + settings.getString(R.string.ChDiv), text(settings, R.id.txtPicker_Division));
			choose(settings, R.id.btnspinner_VideoOutput_Select, 1);
			choose(settings, R.id.btnLive_Resolution, 2);
			assertEquals("JPEG", text(settings, R.id.txtLive_Resolution));
			choose(settings, R.id.btnPlayback_Resolution, 0);
			settings.findViewById(R.id.switch_service_channel).performClick();
			settings.findViewById(R.id.switch_last_unit).performClick();
			// Each read uses a default other than the expected value, so a key the screen never
			// wrote fails; e.g. playback expects 0 and defaults to 1.
			assertEquals(1, pref("VIDEO_OUTPUT_SELECT", 0));
			assertEquals(2, pref("LIVE_RESOLUTION_SETTING", 0));
			assertEquals(0, pref("PLAYBACK_RESOLUTION_SETTING", 1));
			assertEquals(1, pref("SERVICE_CHANNEL_SETTING", 0));

			// HW decoding takes the service channel off and locks division and video output
			settings.findViewById(R.id.switch_hw_decoding).performClick();
			assertEquals(0, pref("HW_DECODING_SETTING", 1));
			assertFalse(settings.findViewById(R.id.switch_service_channel).isEnabled());
			assertFalse(settings.findViewById(R.id.btnPicker_Division).isEnabled());

			// the next start: the unit list connects to the last unit and opens its grid
			RoboHost.destroy(started);
			// Clearing the unit list and the started-activity queue makes the second start begin
			// afresh and keeps earlier intents from passing as new ones.
			WebEye.arrUnitData.clear();
			shadowOf(app).clearNextStartedActivities();
			launch(SplashActivity.class, null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			StartTabView tabs = launch(StartTabView.class, shadowOf(app).getNextStartedActivity());
			// A one-element array lets the lambda store the intent it finds, since a lambda can
			// only capture effectively final locals.
			Intent[] live = new Intent[1];
			await("the live grid of the last unit", () -> {
				// The tab host starts the grid for a result, so the intent is read from the tab
				// host's own queue, not the application's.
				ShadowActivity.IntentForResult r = shadowOf(tabs).getNextStartedActivityForResult();
				if (r != null && ChannelPicker.class.getName().equals(r.intent.getComponent().getClassName()))
					live[0] = r.intent;
				return live[0] != null;
			});
			// Only create runs, enough to inflate the grid and its adapter.
			ActivityController<ChannelPicker> grid = Robolectric.buildActivity(ChannelPicker.class, live[0]).create();
			GridView gv = grid.get().findViewById(R.id.channel_picker);
			// Measuring 1080 px wide lets the grid settle its column count, which must be the 3
			// chosen as the division above.
			gv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
			assertEquals(3, gv.getNumColumns());
			ImageView tile = gv.getAdapter().getView(0, null, gv).findViewById(R.id.channel_item);
			assertEquals(ImageView.ScaleType.CENTER, tile.getScaleType());
			grid.destroy();
		} finally {
			// The recorder is not among the controllers tearDown destroys, so it is closed here
			// even when an assertion fails.
			dvr.close();
		}
	}

	/** S1: reset puts back every default, in the stored values and on the screen. */
	@Test
	public void resetRestoresTheDefaults() {
		ActSettings settings = openSettings();
		// Each option is first moved off its default so the reset has something to put back.
		choose(settings, R.id.btnVibration, 1);
		choose(settings, R.id.btnPicker_Division, 3);
		settings.findViewById(R.id.switch_last_unit).performClick();
		settings.findViewById(R.id.switch_hw_decoding).performClick();
		settings.findViewById(R.id.check_noti).performClick();

		settings.findViewById(R.id.btnResetSettings).performClick();
		// Reset asks for confirmation; OK on that dialog performs it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(SharedPreference.getBooleanSharedPreference(app, "ALARM_NOTI", false));
		// The -1 defaults differ from every expected value, so each check proves the key was
		// written.
		assertEquals(0, pref("VIBRATION_SETTING", -1));
		assertEquals(1, pref("PICKER_DIVISION_SETTING", -1));
		assertEquals(1, pref("UNIT_CONN_USE", -1));
		assertEquals(1, pref("HW_DECODING_SETTING", -1));
		assertEquals(0, pref("SERVICE_CHANNEL_SETTING", -1));
		assertTrue(checked(settings, R.id.check_noti));
		assertFalse(checked(settings, R.id.switch_last_unit));
		assertFalse(checked(settings, R.id.switch_hw_decoding));
		assertTrue(checked(settings, R.id.switch_service_channel));
		assertTrue(settings.findViewById(R.id.btnVibration).isEnabled());
		assertEquals(settings.getString(R.string.settings_Vibration_Always), text(settings, R.id.txtVibration));
		assertEquals("2 " + settings.getString(R.string.ChDiv), text(settings, R.id.txtPicker_Division));
	}

	/** S4: the version dialog shows the app's version against the endpoint's, with the store link when newer. */
	@Test
	public void versionDialogComparesWithTheVendorsVersion() throws Exception {
		// The server reports 1.1 for product WebEye, newer than the app's 1.0, so the store link
		// must show.
		VersionServer versions = new VersionServer(0).setVersion("WebEye", "1.1");
		System.setProperty("webeye.version.url", versions.url());
		try {
			ActSettings settings = openSettings();
			settings.findViewById(R.id.btnVersionInfo).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof VersionDialog);
			TextView latest = dialog.findViewById(R.id.lastVersion);
			// The latest version arrives from the server on another thread, so the test waits for
			// the label instead of reading it at once.
			await("the latest version", () -> latest.getText().toString().endsWith(": 1.1"));
			assertEquals("WebEye", versions.lastProduct());
			assertEquals(settings.getString(R.string.title_version) + " : 1.0", ((TextView) dialog.findViewById(R.id.currentVersion)).getText().toString());
			View store = dialog.findViewById(R.id.marketLink);
			assertEquals(View.VISIBLE, store.getVisibility());
			store.performClick();
			assertEquals("market://details?id=com.obvito.WebEye", shadowOf(app).getNextStartedActivity().getDataString());
			dialog.findViewById(R.id.bt_confirm).performClick();
			assertFalse(dialog.isShowing());

			// With the reported version equal to the app's, the dialog opened from the row's title
			// shows the up-to-date message and hides the link with GONE.
			versions.setVersion("WebEye", "1.0");
			settings.findViewById(R.id.txtTitle_versioninfo).performClick();
			Dialog again = ShadowDialog.getLatestDialog();
			TextView status = again.findViewById(R.id.versionStatus);
			await("the version status", () -> status.getVisibility() == View.VISIBLE);
			assertEquals(settings.getString(R.string.msg_lastestVersion), status.getText().toString());
			assertEquals(View.GONE, again.findViewById(R.id.marketLink).getVisibility());
		} finally {
			System.clearProperty("webeye.version.url");
			versions.stop();
		}
	}

	/** A latest version that is not all numbers leaves the dialog open without the store link. */
	@Test
	public void versionDialogOutlivesAVersionThatIsNotANumber() throws Exception {
		VersionServer versions = new VersionServer(0).setVersion("WebEye", "1.1 beta");
		System.setProperty("webeye.version.url", versions.url());
		try {
			ActSettings settings = openSettings();
			settings.findViewById(R.id.btnVersionInfo).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView latest = dialog.findViewById(R.id.lastVersion);
			await("the latest version", () -> latest.getText().toString().endsWith(": 1.1 beta"));
			assertTrue(dialog.isShowing());
			// The link is INVISIBLE here, unlike the GONE of the up-to-date case.
			assertEquals(View.INVISIBLE, dialog.findViewById(R.id.marketLink).getVisibility());
		} finally {
			System.clearProperty("webeye.version.url");
			versions.stop();
		}
	}

	/** S5: the manual opens the PDF of the app's version and language in the document viewer. */
	@Test
	public void manualOpensItsPage() {
		ActSettings settings = openSettings();
		settings.findViewById(R.id.btnMenual).performClick();
		// The manual button starts webMenual, found by its class name among the started intents.
		Intent open = next(webMenual.class.getName());
		assertNotNull(open);
		webMenual manual = launch(webMenual.class, open);
		WebView page = manual.findViewById(R.id.webView);
		assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=http://vendor.example/fileupdown/manual/Android_Manual_EN.pdf",
				shadowOf(page).getLastLoadedUrl());
	}

	/** A browser and a mail app on the host, which resolves only the screens some app offers. */
	private void hostBrowserAndMail() {
		ComponentName browser = new ComponentName("host.browser", "host.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		ComponentName mail = new ComponentName("host.mail", "host.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
		// With checkActivities on, the shadow application refuses intents no registered activity
		// resolves, so each link must match the browser or mail filter above.
		shadowOf(app).checkActivities(true);
		// Clearing the queue leaves only the intents the dialog's links start.
		shadowOf(app).clearNextStartedActivities();
	}

	private String tap(Dialog dialog, int link) {
		dialog.findViewById(link).performClick();
		// Each link is expected to start one activity; its data string is the page address or mail
		// URI.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	/** S6: the contact dialog (other languages) opens the vendor's page and the sales mail. */
	@Test
	public void contactDialogOpensThePageAndTheMail() throws Exception {
		ActSettings settings = openSettings();
		hostBrowserAndMail();
		settings.findViewById(R.id.btnContactInfo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Under the default locale the English contact dialog is used.
		assertTrue(dialog instanceof ContactDialogEN);
		assertEquals("http://www.vendor.example", tap(dialog, R.id.homepageLink1));
		assertEquals("mailto:sales@vendor.example", tap(dialog, R.id.marketingMailLink));
	}

	/** S6: in Korean the contact dialog also offers the customer-service mail. */
	@Test
	@Config(qualifiers = "ko")
	public void koreanContactDialogOffersTheServiceMail() throws Exception {
		ActSettings settings = openSettings();
		hostBrowserAndMail();
		settings.findViewById(R.id.txtTitle_contactinfo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Under the ko qualifier the Korean dialog is used, which has the customer-service mail
		// link.
		assertTrue(dialog instanceof ContactDialog);
		assertEquals("mailto:cs@vendor.example", tap(dialog, R.id.contactMailLink));
		assertEquals("mailto:sales@vendor.example", tap(dialog, R.id.marketingMailLink));
	}

	/** S1: the rows each branding shows, as ActSettings hides them (WG_SMART as WG_CCTV). */
	@Test
	public void rowsShownPerBranding() {
		// Twenty-one rows; character i of each pattern in shown stands for row i, 1 meaning shown.
		int[] rows = { R.id.check_noti, R.id.btnVibration, R.id.btnNotiSoundChange, R.id.switch_flame_noti_highlighting,
				R.id.switch_service_channel, R.id.switch_hw_decoding, R.id.btnPicker_Division, R.id.btnspinner_VideoOutput_Select,
				R.id.btnLive_Resolution, R.id.btnPlayback_Resolution, R.id.switch_last_unit, R.id.switch_passcode, R.id.btnPasscodeChange,
				R.id.switch_fingerAuth, R.id.btnBackup, R.id.btnContactInfo, R.id.btnMenual, R.id.btnVersionInfo, R.id.btnResetSettings,
				R.id.btnLogout, R.id.btnAdmin };
		// E.g. WG_EBELL shows only the eleventh row, switch_last_unit, and WG_MARTEYE adds the
		// eighteenth, btnVersionInfo.
		String[][] shown = { { "WG_WEB", "111111111111111111100" }, { "WG_CCTV", "111111111111111111100" },
				{ "WG_KPS", "111100111110000011111" }, { "WG_EBELL", "000000000010000000000" }, { "WG_MARTEYE", "000000000010000001000" } };
		// this_pkname is static, so it is saved here and restored in finally for the tests that
		// follow.
		String branding = Utility.this_pkname;
		try {
			for (String[] b : shown) {
				// as SplashActivity takes it from the branding's app_staticname
				Utility.this_pkname = b[0];
				// ActSettings is launched directly, without the tab host; every screen the loop
				// starts goes into started for tearDown.
				ActSettings settings = launch(ActSettings.class, null);
				StringBuilder seen = new StringBuilder();
				for (int id : rows)
					seen.append(settings.findViewById(id).isShown() ? '1' : '0');
				// The branding name is the failure message, so a mismatch says which branding
				// broke.
				assertEquals(b[0], b[1], seen.toString());
			}
		} finally {
			Utility.this_pkname = branding;
			// a new process: no REST client the WG_KPS screen made stays behind
			KpsUtilCheck.RestAPI.retrofitExService = null;
			KpsUtilCheck.RestAPI.restApitClient = null;
		}
	}
}
