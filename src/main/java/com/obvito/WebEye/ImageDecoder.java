package com.obvito.WebEye;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoDecoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Frame queue and decoder thread of one channel. The network side hands each frame's payload over
 * with addPacket (the stream is positioned after the frame header its caller has read, and holds
 * exactly len bytes of the frame); the thread started by initCodec decodes the frames in order:
 * JPEG through BitmapFactory, H.264/H.265/MPEG-4 through the device's MediaCodec, or, where the
 * device has no such decoder or bForceSWCodec is set, through jcodec's pure-Java H.264 and MPEG-4
 * decoders. Pictures are drawn on the Surface when one was given, and handed to the screen through
 * MonitorInterface/PlaybackInterface.displayImage. Playback frames are shown at the pace of their
 * time stamps, sped up by pb_speed.
 */
public class ImageDecoder {
	private static final String TAG = "WebEye_ImageDecoder";

	/** the audio codec natives AudioPlayer, MonitorNetCtrl_Mic and LayerLiveMicParser declare */
	private static final String AUDIO_CODEC_LIBRARY = "audiocodec";
	private static boolean bInitFFMPEG = false;
	/** mime type -> name of the device's decoder, listed once */
	private static HashMap<String, String> deviceDecoders = null;

	private static final int MAX_LIVE_QUEUE = 30;
	private static final int MAX_PLAYBACK_QUEUE = 60;

	public byte enc_type;
	public byte frameVersion;
	public byte res;
	/** 1: decoding starts at a frame whose NAL units carry the parameter sets, not at the header's I-frame flag */
	public int is_Nal_analysis;
	public boolean bForceSWCodec;
	public int pb_speed = 1;
	/** while set, clearQueue keeps the queued frames */
	public boolean preserveQueue;
	public boolean initCodec;

	private final MonitorInterface monitorCallback;
	private final PlaybackInterface playbackCallback;
	private final int channelNum;
	private final Surface surface;

	private final LinkedList<Frame> queue = new LinkedList<>();
	private volatile boolean running = false;
	private Thread thread;
	private boolean needKeyFrame = true;
	private long lastFrameTime = -1;
	private long lastShowTime;

	// used by the decoder thread only
	private int codecEncType = -1;
	private MediaCodec mediaCodec;
	private VideoDecoder swDecoder;
	private byte[][] swBuffer;
	private int swWidth, swHeight;
	private boolean bUnsupportedLogged;

	private static class Frame {
		byte[] data;
		byte encType;
		boolean iFrame;
		long timeMs;
	}

	/**
	 * isChannelPicker needs nothing here: the network side already hands a picker without a Surface
	 * only its key frames.
	 */
	public ImageDecoder(MonitorInterface callback, int channelNum, boolean isChannelPicker, Surface surface) {
		this.monitorCallback = callback;
		this.playbackCallback = null;
		this.channelNum = channelNum;
		this.surface = surface;
	}

	public ImageDecoder(PlaybackInterface callback, int channelNum, boolean isChannelPicker, Surface surface) {
		this.monitorCallback = null;
		this.playbackCallback = callback;
		this.channelNum = channelNum;
		this.surface = surface;
	}

	/**
	 * One-time set-up: loads the audio codec natives and lists the device's video decoders.
	 */
	public static synchronized void InitFFMPEG() {
		if (bInitFFMPEG) return;
		bInitFFMPEG = true;
		try {
			System.loadLibrary(AUDIO_CODEC_LIBRARY);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "audio codec library not loaded: " + e.getMessage());
		}
		listDeviceDecoders();
	}

	private static synchronized HashMap<String, String> listDeviceDecoders() {
		if (deviceDecoders == null) {
			deviceDecoders = new HashMap<>();
			try {
				for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
					if (info.isEncoder()) continue;
					for (String type : info.getSupportedTypes()) {
						if (!deviceDecoders.containsKey(type)) deviceDecoders.put(type, info.getName());
					}
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "MediaCodecList: " + e);
			}
		}
		return deviceDecoders;
	}

	/**
	 * Takes the stream's encoding and starts the decoder thread.
	 */
	public void initCodec(JWebEyeParm parm) {
		enc_type = (byte) parm.getEncType();
		res = (byte) parm.getResolution();
		initCodec = true;
		synchronized (queue) {
			if (running) return;
			running = true;
			needKeyFrame = true;
		}
		thread = new Thread(new Runnable() {
			public void run() {
				decodeLoop();
			}
		}, "ImageDecoder ch" + channelNum);
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	public int QueueSize() {
		synchronized (queue) {
			return queue.size();
		}
	}

	public void clearQueue() {
		synchronized (queue) {
			if (preserveQueue) return;
			queue.clear();
			needKeyFrame = true;
			lastFrameTime = -1;
			queue.notifyAll();
		}
	}

	public void close() {
		Thread t;
		synchronized (queue) {
			running = false;
			queue.clear();
			queue.notifyAll();
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Live frame: reads len bytes of frame data from in and queues them.
	 */
	public void addPacket(DataInputStream in, int len, boolean iFrame, long timeMs, byte channel, boolean isIframe, int rtpLen, boolean timeHeader) throws IOException {
		Frame f = readFrame(in, len, iFrame, timeMs);
		if (f == null) return;
		synchronized (queue) {
			if (!running) return;
			if (queue.size() >= MAX_LIVE_QUEUE) {
				// decoding fell behind: start again at the next key frame
				Log.d(TAG, "ch" + channelNum + " queue full, " + queue.size() + " frames dropped");
				queue.clear();
				needKeyFrame = true;
			}
			queue.addLast(f);
			queue.notifyAll();
		}
	}

	/**
	 * Playback frame: reads len bytes of frame data from in and queues them, waiting while the
	 * queue is full.
	 */
	public void addPacket(DataInputStream in, int len, boolean iFrame, long timeMs, long seq, boolean errorFlag, boolean isLast, byte flag, boolean isOrder) throws IOException {
		Frame f = readFrame(in, len, iFrame, timeMs);
		if (f == null) return;
		synchronized (queue) {
			while (running && queue.size() >= MAX_PLAYBACK_QUEUE) {
				try {
					queue.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (!running) return;
			queue.addLast(f);
			queue.notifyAll();
		}
	}

	private Frame readFrame(DataInputStream in, int len, boolean iFrame, long timeMs) throws IOException {
		if (len <= 0) return null;
		Frame f = new Frame();
		f.data = new byte[len];
		in.readFully(f.data, 0, len);
		f.encType = enc_type;
		f.iFrame = iFrame;
		f.timeMs = timeMs;
		return f;
	}

	private void decodeLoop() {
		try {
			while (true) {
				Frame f;
				synchronized (queue) {
					while (running && queue.isEmpty()) {
						queue.wait();
					}
					if (!running) break;
					f = queue.removeFirst();
					queue.notifyAll();
					if (needKeyFrame) {
						if (!isKeyFrame(f)) continue;
						needKeyFrame = false;
					}
					if (playbackCallback != null) waitForShowTime(f.timeMs);
					if (!running) break;
				}
				try {
					decode(f);
				} catch (Exception e) {
					Log.e(TAG, "ch" + channelNum + " decode error: " + e);
					releaseCodec();
					synchronized (queue) {
						needKeyFrame = true;
					}
				}
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "ch" + channelNum + " decoder interrupted");
		} finally {
			releaseCodec();
		}
	}

	/** called holding the queue lock; playback frames follow each other as far apart as their time stamps, divided by pb_speed */
	private void waitForShowTime(long timeMs) throws InterruptedException {
		if (lastFrameTime >= 0) {
			long gap = Math.abs(timeMs - lastFrameTime);
			if (gap < 1000) {
				long due = lastShowTime + gap / Math.max(1, pb_speed);
				long now;
				while (running && (now = System.currentTimeMillis()) < due) {
					queue.wait(due - now);
				}
			}
		}
		lastFrameTime = timeMs;
		lastShowTime = System.currentTimeMillis();
	}

	private boolean isKeyFrame(Frame f) {
		if (f.encType == IEncType.ENC_JPEG) return true;
		if (is_Nal_analysis != 1) return f.iFrame;
		// look for the parameter sets among the frame's start codes
		byte[] d = f.data;
		for (int i = 0; i + 3 < d.length; i++) {
			if (d[i] != 0 || d[i + 1] != 0 || d[i + 2] != 1) continue;
			int b = d[i + 3] & 0xff;
			if (f.encType == IEncType.ENC_H264 && (b & 0x1f) == 7) return true;
			if (f.encType == IEncType.ENC_H265 && ((b >> 1) & 0x3f) == 32) return true;
			if ((f.encType == IEncType.ENC_MPEG4 || f.encType == IEncType.ENC_MPEG4P) && (b == 0xb0 || (b >= 0x20 && b <= 0x2f))) return true;
		}
		return false;
	}

	private static String mimeOf(int encType) {
		switch (encType) {
			case IEncType.ENC_H264: return MediaFormat.MIMETYPE_VIDEO_AVC;
			case IEncType.ENC_H265: return MediaFormat.MIMETYPE_VIDEO_HEVC;
			case IEncType.ENC_MPEG4:
			case IEncType.ENC_MPEG4P: return MediaFormat.MIMETYPE_VIDEO_MPEG4;
			default: return null;
		}
	}

	private void decode(Frame f) throws IOException {
		if (f.encType == IEncType.ENC_JPEG) {
			Bitmap bmp = BitmapFactory.decodeByteArray(f.data, 0, f.data.length);
			if (bmp != null) show(bmp, bmp.getWidth(), bmp.getHeight(), f.timeMs);
			return;
		}
		if (codecEncType != f.encType) {
			releaseCodec();
			openCodec(f.encType);
		}
		if (mediaCodec != null) {
			decodeMediaCodec(f);
		} else if (swDecoder != null) {
			decodeSoftware(f);
		} else if (!bUnsupportedLogged) {
			bUnsupportedLogged = true;
			Log.e(TAG, "ch" + channelNum + " no decoder for encoding " + f.encType);
		}
	}

	private void openCodec(int encType) throws IOException {
		codecEncType = encType;
		bUnsupportedLogged = false;
		String mime = mimeOf(encType);
		if (mime == null) return;
		boolean hasSoftware = encType != IEncType.ENC_H265;
		String name = listDeviceDecoders().get(mime);
		if (name != null && !(bForceSWCodec && hasSoftware)) {
			MediaFormat format = MediaFormat.createVideoFormat(mime, 1920, 1080);
			if (surface == null) {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			}
			mediaCodec = MediaCodec.createByCodecName(name);
			mediaCodec.configure(format, surface, null, 0);
			mediaCodec.start();
			Log.d(TAG, "ch" + channelNum + " MediaCodec " + name);
		} else if (encType == IEncType.ENC_H264) {
			swDecoder = new H264Decoder();
		} else if (hasSoftware) {
			swDecoder = new MPEG4Decoder();
		}
	}

	private void releaseCodec() {
		if (mediaCodec != null) {
			try {
				mediaCodec.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "MediaCodec stop: " + e);
			}
			mediaCodec.release();
			mediaCodec = null;
		}
		swDecoder = null;
		swBuffer = null;
		codecEncType = -1;
	}

	private void decodeMediaCodec(Frame f) {
		int in = mediaCodec.dequeueInputBuffer(100000);
		if (in >= 0) {
			ByteBuffer buf = mediaCodec.getInputBuffer(in);
			buf.clear();
			buf.put(f.data);
			mediaCodec.queueInputBuffer(in, 0, f.data.length, f.timeMs * 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int out;
		while ((out = mediaCodec.dequeueOutputBuffer(info, 10000)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (out < 0) continue;	// format or buffers changed
			MediaFormat format = mediaCodec.getOutputFormat(out);
			int w = format.getInteger(MediaFormat.KEY_WIDTH);
			int h = format.getInteger(MediaFormat.KEY_HEIGHT);
			Bitmap bmp = null;
			if (surface == null) {
				Image image = mediaCodec.getOutputImage(out);
				if (image != null) {
					bmp = imageToBitmap(image);
					image.close();
				}
			}
			mediaCodec.releaseOutputBuffer(out, surface != null);
			show(bmp, w, h, info.presentationTimeUs / 1000);
		}
	}

	private void decodeSoftware(Frame f) {
		if (swBuffer == null || isKeyFrame(f)) {
			VideoCodecMeta meta = swDecoder.getCodecMeta(ByteBuffer.wrap(f.data));
			if (meta != null && meta.getSize() != null) {
				int w = (meta.getSize().getWidth() + 15) & ~15;
				int h = (meta.getSize().getHeight() + 15) & ~15;
				if (swBuffer == null || w != swWidth || h != swHeight) {
					swWidth = w;
					swHeight = h;
					swBuffer = Picture.create(w, h, ColorSpace.YUV420J).getData();
				}
			}
			if (swBuffer == null) return;
		}
		Picture pic = swDecoder.decodeFrame(ByteBuffer.wrap(f.data), swBuffer);
		if (pic == null) return;
		pic = pic.cropped();
		int w = pic.getWidth(), h = pic.getHeight();
		Picture rgb = Picture.create(w, h, ColorSpace.RGB);
		ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
		byte[] d = rgb.getPlaneData(0);
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = 0xff000000 | ((d[3 * i] + 128) << 16) | ((d[3 * i + 1] + 128) << 8) | (d[3 * i + 2] + 128);
		}
		show(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888), w, h, f.timeMs);
	}

	/** YUV_420_888 output of MediaCodec to an ARGB bitmap (BT.601, video range) */
	private static Bitmap imageToBitmap(Image image) {
		int w = image.getWidth(), h = image.getHeight();
		Image.Plane[] p = image.getPlanes();
		ByteBuffer yb = p[0].getBuffer(), ub = p[1].getBuffer(), vb = p[2].getBuffer();
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int y = (yb.get(j * p[0].getRowStride() + i * p[0].getPixelStride()) & 0xff) - 16;
				int u = (ub.get((j >> 1) * p[1].getRowStride() + (i >> 1) * p[1].getPixelStride()) & 0xff) - 128;
				int v = (vb.get((j >> 1) * p[2].getRowStride() + (i >> 1) * p[2].getPixelStride()) & 0xff) - 128;
				int r = (298 * y + 409 * v + 128) >> 8;
				int g = (298 * y - 100 * u - 208 * v + 128) >> 8;
				int b = (298 * y + 516 * u + 128) >> 8;
				argb[j * w + i] = 0xff000000 | (clip(r) << 16) | (clip(g) << 8) | clip(b);
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clip(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	private void show(Bitmap bmp, int width, int height, long timeMs) {
		if (!running) return;
		if (surface != null && bmp != null) {
			try {
				Canvas canvas = surface.lockCanvas(null);
				canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
				surface.unlockCanvasAndPost(canvas);
			} catch (RuntimeException e) {
				Log.e(TAG, "ch" + channelNum + " surface: " + e);
			}
		}
		if (monitorCallback != null) {
			monitorCallback.displayImage(bmp, true, channelNum, false, null, timeMs, 0L, false, width, height);
		} else if (playbackCallback != null) {
			playbackCallback.displayImage(bmp, true, channelNum, timeMs, 0L, false, null);
		}
	}
}
