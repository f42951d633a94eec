package com.obvito.WebEye;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test; surefire runs it only when named):
 *
 *     mvn -B test -Dtest=StartApp [-Dbranding=WG_KPS]
 *
 * Runs the app under Robolectric, its host here, with the stand-ins on loopback (StartStandIns: four
 * recorders stored beforehand as units through the app's own UnitDbAdapter, two of them P2P units
 * behind their relays), starts the manifest's
 * launcher activity, lets the main looper run so the app opens its own next screens, and writes a
 * PNG of each of the app's screens it reaches to target/screens/<activity>.png; on StartTabView it
 * opens each tab in turn (StartTabView-<hosted activity>.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	private static final File SCREENS = new File("target/screens");
	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RoboHost.prepare(app);
		SCREENS.mkdirs();
		try (StartStandIns standIns = new StartStandIns(app)) {
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
				String name = intent.getComponent().getClassName().replaceFirst("^com\\.obvito\\.WebEye\\.", "");
				System.out.println("screen " + name);
				@SuppressWarnings("unchecked")
				ActivityController<Activity> screen = Robolectric.buildActivity(
						(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
				Intent next = settle(app);
				if (!intent.getComponent().getClassName().startsWith("com.obvito.WebEye.")) {
					// a library's screen (TedPermission's, which ends itself once the permissions are granted)
					intent = next;
					continue;
				}
				shot(screen.get(), name);
				if (screen.get() instanceof StartTabView) {
					int[] tabs = { R.id.start_tab_notilist, R.id.start_tab_settings };
					for (int tab : tabs) {
						screen.get().findViewById(tab).performClick();
						settle(app);
						Activity hosted = ((ActivityHostFragment) screen.get().getFragmentManager()
								.findFragmentById(R.id.start_tab_content)).getHostedActivity();
						shot(screen.get(), name + "-" + hosted.getLocalClassName());
					}
				}
				if (next != null && !screen.get().isFinishing()) {
					screen.pause().stop();
				}
				intent = next;
			}
		}
	}

	/**
	 * Runs the main looper (its clock and real time for the app's threads) until the app starts
	 * another of its activities or about three seconds pass; returns that activity's intent.
	 */
	private static Intent settle(Application app) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())
						&& app.getPackageManager().resolveActivity(started, 0) != null) {
					return started;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Draws the activity's window, and a dialog showing over it, into target/screens/<name>.png. */
	private static void shot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + new File(SCREENS, name + ".png"));
	}
}
