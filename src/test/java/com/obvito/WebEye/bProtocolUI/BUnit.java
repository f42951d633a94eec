package com.obvito.WebEye.bProtocolUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.obvito.WebEye.R;
import com.obvito.WebEye.RoboHost;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerWespEnum;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.dvr.C2cRelay;
import standin.dvr.Picture;
import standin.dvr.Recorder;

/**
 * A B-protocol unit for the tests: the recorder stand-in with its C2C relay, the app's relay setting
 * pointed at it, and the unit's extras as the unit list hands them to its screens.
 */
final class BUnit implements AutoCloseable {
	final Recorder recorder;
	final C2cRelay relay;

	/** options: more of the recorder's options, e.g. its recorded days. */
	BUnit(String... options) throws Exception {
		String[] args = { "--user", "admin", "--password", "1234", "--channels", "4" };
		String[] all = Arrays.copyOf(args, args.length + options.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		recorder = new Recorder(all).start();
		relay = new C2cRelay(recorder).add("B-0001").start(0);
		System.setProperty("webeye.c2c.relay", relay.address());
		LayerWespEnum.bDiscover = false;
		RoboHost.activities(RuntimeEnvironment.getApplication()); // the task's top screen, which LayerP2P asks
	}

	/** An intent for screen with the extras WebEye gives a P2P unit of the B protocol. */
	Intent intent(Class<? extends Activity> screen) {
		Context app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, screen);
		i.putExtra("startFlag", 1);
		i.putExtra("add_alias", "Shop");
		i.putExtra("add_ip", "B-0001"); // its UID, port 0
		i.putExtra("add_port", "0");
		i.putExtra("add_id", "admin");
		i.putExtra("add_pw", "1234");
		i.putExtra("win_dvr", 0);
		i.putExtra("cnt_channel", "4");
		i.putExtra("channel_enable", 0xf);
		i.putExtra("add_magic", new short[] { 255, 4, 0x1000, 0 });
		return i;
	}

	/** Hands a single view's TextureView the texture the system gives it once drawn with hardware acceleration (the host's part). */
	static void texture(Activity screen) {
		TextureView video = screen.findViewById(R.id.single_video);
		SurfaceTexture texture = new SurfaceTexture(false);
		video.setSurfaceTexture(texture);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
	}

	/** Runs the main looper until condition holds; false after 30 s. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	/** True when the middle of bmp has the stand-in's colour of channel (JPEG and RGB_565 are close, not exact). */
	static boolean shows(Bitmap bmp, int channel) {
		if (bmp == null || bmp.getWidth() < 2)
			return false;
		int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2), want = Picture.color(channel);
		for (int shift = 0; shift <= 16; shift += 8)
			if (Math.abs(((c >> shift) & 0xff) - ((want >> shift) & 0xff)) > 24)
				return false;
		return true;
	}

	@Override
	public void close() {
		synchronized (LayerP2P.getInstance()) {
			LayerP2P.getInstance().Deinitialize("test end");
		}
		relay.close();
		recorder.close();
	}
}
