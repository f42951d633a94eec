package com.obvito.WebEye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

/** Decoding of the recorder's audio as AudioPlayer does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox that loads the audio codec natives for live view
public class AudioCodecTest {

	@Test
	public void g711BytesDecodeThroughTheAudioCodecNatives() throws Exception {
		ImageDecoder.InitFFMPEG();
		Method decodeG711 = AudioPlayer.class.getDeclaredMethod("decodeG711", byte.class);
		decodeG711.setAccessible(true);
		AudioPlayer player = new AudioPlayer();
		byte[] ulaw = { (byte) 0xff, (byte) 0x80, 0x00, 0x6f, 0x7f };
		short[] pcm = new short[ulaw.length];
		for (int i = 0; i < ulaw.length; i++) pcm[i] = (Short) decodeG711.invoke(player, ulaw[i]);
		assertArrayEquals(new short[] { 0, 32124, -32124, -132, 0 }, pcm);
	}

	@Test
	public void adpcmBlockDecodesFromTheStateItCarries() {
		// predicted sample 1000, step index 20, then the codes 7 0 12 8 and zeros (low nibble first)
		byte[] block = new byte[164];
		block[0] = (byte) 0xe8;
		block[1] = 0x03;
		block[2] = 20;
		block[4] = 0x07;
		block[5] = (byte) 0x8c;
		AudioCodec codec = new AudioCodec();
		AudioCodec.AdpcmState state = codec.new AdpcmState();
		short[] out = new short[328];
		assertEquals(320, codec.decode_original(0, state, block, 0, block.length, out, 0));
		assertArrayEquals(new short[] { 1093, 1106, 997, 983, 996 }, java.util.Arrays.copyOf(out, 5));
		// a later block starts again from its own state
		state.valprev = -5000;
		assertEquals(320, codec.decode_original(1, state, block, 0, block.length, out, 0));
		assertEquals(1093, out[0]);
	}
}
