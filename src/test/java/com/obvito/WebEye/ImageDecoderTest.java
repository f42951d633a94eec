/*
 * Feeds ImageDecoder from in-memory streams and records, through a proxy screen, the arguments of
 * every displayImage call in a queue. The JPEG test checks that a live frame is read up to its
 * length exactly and shown as a 64x48 bitmap carrying its channel and timestamp. The H.264 test
 * encodes a red picture with jcodec as an IDR and a P frame and feeds them as P, IDR, P, expecting
 * exactly two pictures, starting at the key frame. Pictures reach the queue asynchronously, so the
 * tests poll with timeouts and close the decoder in finally.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageDecoderTest {

	/** a screen that records the arguments of every displayImage call */
	@SuppressWarnings("unchecked")
	private static <T> T screen(Class<T> type, final BlockingQueue<Object[]> shown) {
		// Every other method returns false when it returns boolean, since returning null for a
		// primitive boolean would throw a NullPointerException on unboxing.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("displayImage")) shown.add(args);
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	/**
	 * Joins the parts into one stream, so successive addPacket calls read consecutive frames from
	 * it.
	 */
	private static DataInputStream wire(byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p);
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void liveJpegFrameIsShownAsBitmapOfItsSize() throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The image is never drawn on, so the JPEG is all black. Only its size matters here.
		ImageIO.write(img, "jpg", jpeg);
		byte[] frame = jpeg.toByteArray();

		BlockingQueue<Object[]> shown = new LinkedBlockingQueue<>();
		ImageDecoder decoder = new ImageDecoder(screen(MonitorInterface.class, shown), 2, false, null);
		JWebEyeParm parm = new JWebEyeParm();
		parm.setEncType(IEncType.ENC_JPEG);
		decoder.initCodec(parm);
		try {
			assertTrue(decoder.isRunning());
			// A 0x5a byte after the frame shows whether the decoder stopped exactly at the frame's
			// end.
			DataInputStream in = wire(frame, new byte[] { 0x5a });
			decoder.addPacket(in, frame.length, true, 1234L, (byte) 2, true, 0, false);
			assertEquals("reads exactly the frame", 0x5a, in.read());

			Object[] args = shown.poll(10, TimeUnit.SECONDS);
			assertNotNull(args);
			Bitmap bmp = (Bitmap) args[0];
			assertEquals(64, bmp.getWidth());
			assertEquals(48, bmp.getHeight());
			// displayImage receives the bitmap at index 0, the channel at 2, the timestamp at 5
			// and the width and height at 8 and 9.
			assertEquals(2, args[2]);
			assertEquals(1234L, args[5]);
			assertEquals(64, args[8]);
			assertEquals(48, args[9]);
		} finally {
			decoder.close();
		}
		assertTrue(!decoder.isRunning());
	}

	@Test
	public void playbackH264StartsAtKeyFrameAndDecodesPictures() throws Exception {
		// a red 64x48 picture in jcodec's signed YUV, encoded as an IDR and a P frame
		Picture pic = Picture.create(64, 48, ColorSpace.YUV420J);
		// Y 76, U 85 and V 255 are full-range red. Each is shifted by -128 because jcodec stores
		// signed samples, so Y becomes -52.
		Arrays.fill(pic.getPlaneData(0), (byte) (76 - 128));
		Arrays.fill(pic.getPlaneData(1), (byte) (85 - 128));
		Arrays.fill(pic.getPlaneData(2), (byte) (255 - 128));
		H264Encoder encoder = H264Encoder.createH264Encoder();
		// 64*48*3 = 9216 bytes of room for each compressed frame.
		byte[] idr = bytes(encoder.encodeIDRFrame(pic, ByteBuffer.allocate(64 * 48 * 3)));
		byte[] p = bytes(encoder.encodePFrame(pic, ByteBuffer.allocate(64 * 48 * 3)));

		BlockingQueue<Object[]> shown = new LinkedBlockingQueue<>();
		ImageDecoder decoder = new ImageDecoder(screen(PlaybackInterface.class, shown), 1, false, null);
		JWebEyeParm parm = new JWebEyeParm();
		parm.setEncType(IEncType.ENC_H264);
		decoder.initCodec(parm);
		decoder.is_Nal_analysis = 1;
		try {
			DataInputStream in = wire(p, idr, p);
			// a P frame before any key frame cannot be decoded and is passed over
			decoder.addPacket(in, p.length, false, 1000L, 0, false, false, (byte) 1, false);
			decoder.addPacket(in, idr.length, true, 2000L, 1, false, false, (byte) 1, false);
			decoder.addPacket(in, p.length, false, 2040L, 2, false, false, (byte) 1, false);
			// -1 shows that all three packets were read through, including the skipped leading P
			// frame.
			assertEquals(-1, in.read());

			Object[] first = shown.poll(20, TimeUnit.SECONDS);
			Object[] second = shown.poll(20, TimeUnit.SECONDS);
			assertNotNull(second);
			// In playback the timestamp is argument 3, so the first picture comes from the IDR at
			// 2000 and the second from the P frame at 2040.
			assertEquals(2000L, first[3]);
			assertEquals(2040L, second[3]);
			Bitmap bmp = (Bitmap) first[0];
			assertEquals(64, bmp.getWidth());
			assertEquals(48, bmp.getHeight());
			// The centre pixel must be strongly red, with green and blue both low.
			int c = bmp.getPixel(32, 24);
			assertTrue("red: " + Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
			// Nothing more arrives within 200 ms, so the leading P frame produced no picture.
			assertNull(shown.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			decoder.close();
		}
	}

	private static byte[] bytes(ByteBuffer b) {
		// Copies only the bytes between the buffer's position and its limit, which hold the
		// encoded frame.
		byte[] a = new byte[b.remaining()];
		b.get(a);
		return a;
	}
}
