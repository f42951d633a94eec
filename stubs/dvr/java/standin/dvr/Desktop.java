/*
 * Stand-in recorder (stubs/dvr): the picture of a Windows recorder's own desktop, its channel 0,
 * made on the spot as a 1920x1080 JPEG: a teal background, two windows, and a taskbar along the
 * bottom with a start button and the picture's time (hh:mm:ss).
 */
package standin.dvr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

public class Desktop {
	public static final int WIDTH = 1920, HEIGHT = 1080, TASKBAR = 60;
	public static final int BACKGROUND = 0x008080, TASKBAR_COLOR = 0x202020;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** A JPEG of the desktop at time (ms since the epoch, shown in the JVM's time zone). */
	public static byte[] jpeg(long time) {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(BACKGROUND));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		window(g, 200, 150, 800, 500);
		window(g, 900, 400, 700, 450);
		g.setColor(new Color(TASKBAR_COLOR));
		g.fillRect(0, HEIGHT - TASKBAR, WIDTH, TASKBAR);
		g.setColor(new Color(0x3070d0));
		g.fillRect(8, HEIGHT - TASKBAR + 8, 120, TASKBAR - 16);
		g.setColor(Color.WHITE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Picture.drawText(g, String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)),
				WIDTH - 260, HEIGHT - TASKBAR + 9, 6);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpeg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A window: a blue title bar over a light grey body. */
	private static void window(Graphics2D g, int x, int y, int w, int h) {
		g.setColor(new Color(0xe0e0e0));
		g.fillRect(x, y, w, h);
		g.setColor(new Color(0x1040a0));
		g.fillRect(x, y, w, 36);
	}
}
