package com.obvito.WebEye;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import androidx.startup.InitializationProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a device gives the app at start and Robolectric (the host here) does not, set up before the
 * app's first activity: the manifest's content providers, Firebase (no google-services file here),
 * the runtime permissions granted, the activities' task (below), and Retrofit's callbacks on the
 * main thread.
 */
public final class RoboHost {
	private RoboHost() {
	}

	/** Lets the main looper run until cond holds (the app's network threads post their results to it). */
	public static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		for (Shadows.shadowOf(Looper.getMainLooper()).idle(); !cond.getAsBoolean(); Shadows.shadowOf(Looper.getMainLooper()).idle()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Destroys the screens a test started, the last first, and forgets them. */
	public static void destroy(List<ActivityController<?>> started) {
		for (int i = started.size() - 1; i >= 0; i--)
			if (!started.get(i).get().isDestroyed())
				started.get(i).pause().stop().destroy();
		started.clear();
	}

	/** Quits the loopers the app's own threads wait in. */
	public static void quitAppLoopers() {
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper() && (l.getThread().getName().equals("HandlerThreadLive")
					|| Arrays.toString(l.getThread().getStackTrace()).contains("com.obvito.WebEye")))
				l.quitSafely();
	}

	public static void prepare(Application app) {
		androidRetrofit();
		// LocalActivityManager launches through ActivityThread, whose SDK-sandbox check needs a system
		// context Robolectric lacks; with the flag off it is skipped, as on devices without the sandbox.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		activities(app);
		Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
		Robolectric.setupContentProvider(TedPermissionProvider.class, app.getPackageName() + ".tedpermissionprovider");
		if (FirebaseApp.getApps(app).isEmpty()) {
			FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
					.setApplicationId("1:100000000000:android:0000000000000000")
					.setProjectId("webeye-standin")
					.setApiKey("AIzaStandInStandInStandInStandInStandIn")
					.setGcmSenderId("100000000000")
					.build());
		}
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.READ_MEDIA_VIDEO);
	}

	/**
	 * The activities as the device holds them: an embedded activity's parent (Robolectric answers
	 * getParent() from its shadow) and the task's top activity, the one resumed last, as
	 * ActivityManager.getRunningTasks reports it (Robolectric reports the tasks it is given); once
	 * that one is destroyed, the home screen is on top.
	 */
	public static void activities(Application app) {
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			private Activity top;

			private void onTop(Activity activity, ComponentName name) {
				top = activity;
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = name;
				Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
			}

			@Override
			public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
				if (activity.isChild()) {
					Shadows.shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(activity, "mParent"));
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				if (!activity.isChild())
					onTop(activity, activity.getComponentName());
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (activity == top)
					onTop(null, new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
			}
		});
	}

	/**
	 * Retrofit delivers its callbacks on the main thread on Android, which it tells by the VM's name
	 * (Dalvik) when its Platform class is first loaded; Robolectric's JVM bears another name, so the
	 * class is loaded once under Android's.
	 */
	private static void androidRetrofit() {
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			Class.forName("retrofit2.Platform", true, RoboHost.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}
}
