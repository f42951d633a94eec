/*
 * Stand-in recorder (stubs/dvr): the pictures a camera of the recorder shows, made on the spot as
 * JPEG: a background of the channel's own colour, the channel number in large digits and the
 * picture's time (hh:mm:ss) below it. Digits are drawn as seven-segment blocks, so no font is
 * needed.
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

public class Picture {
	public static final int WIDTH = 320, HEIGHT = 180;

	// segments a..g of the digits 0-9
	private static final int[] SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** The background colour of a channel (1-based): a hue of its own, dark enough for white digits. */
	public static int color(int channel) {
		return Color.HSBtoRGB(((channel - 1) * 0.29f) % 1f, 0.8f, 0.6f) & 0xffffff;
	}

	/** A JPEG of channel at time (ms since the epoch, shown in the JVM's time zone). */
	public static byte[] jpeg(int channel, long time) {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(color(channel)));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		drawText(g, "" + channel, 20, 20, 16);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		drawText(g, String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)), 20, 130, 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpeg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Digits and ':' from (x, y), each digit 4 units wide and 7 high, unit u pixels. */
	static void drawText(Graphics2D g, String s, int x, int y, int u) {
		for (char ch : s.toCharArray()) {
			if (ch == ':') {
				g.fillRect(x, y + 2 * u, u, u);
				g.fillRect(x, y + 5 * u, u, u);
				x += 2 * u;
				continue;
			}
			int m = SEGMENTS[ch - '0'];
			if ((m & 0x01) != 0) g.fillRect(x, y, 4 * u, u);                // a
			if ((m & 0x02) != 0) g.fillRect(x + 3 * u, y, u, 4 * u);        // b
			if ((m & 0x04) != 0) g.fillRect(x + 3 * u, y + 3 * u, u, 4 * u); // c
			if ((m & 0x08) != 0) g.fillRect(x, y + 6 * u, 4 * u, u);        // d
			if ((m & 0x10) != 0) g.fillRect(x, y + 3 * u, u, 4 * u);        // e
			if ((m & 0x20) != 0) g.fillRect(x, y, u, 4 * u);                // f
			if ((m & 0x40) != 0) g.fillRect(x, y + 3 * u, 4 * u, u);        // g
			x += 5 * u;
		}
	}
}
