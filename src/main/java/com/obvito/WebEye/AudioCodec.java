package com.obvito.WebEye;

/**
 * IMA/DVI ADPCM decoding of the recorder's audio blocks. A block (the 164 bytes AudioPlayer hands
 * over after the 4-byte frame header) starts with the coder state, the predicted sample (16 bits,
 * little endian), the step index and a reserved byte, followed by 4-bit codes, two samples to a
 * byte, low nibble first: 160 bytes give 320 samples.
 */
public class AudioCodec {
	private static final int STATE_SIZE = 4;

	private static final int[] indexTable = {
		-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8,
	};

	private static final int[] stepsizeTable = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
		19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
		130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
		876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
		5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	/** coder state: the last sample and the step index */
	public class AdpcmState {
		public int valprev;
		public int index;
	}

	/**
	 * Decodes one block. Every block carries its own state, so blockIdx (the block's place in its
	 * packet) needs no special handling. Returns the count of samples written to out.
	 */
	public int decode_original(int blockIdx, AdpcmState state, byte[] in, int inOff, int inLen, short[] out, int outOff) {
		if (inLen < STATE_SIZE) return 0;
		state.valprev = (short) ((in[inOff] & 0xff) | (in[inOff + 1] << 8));
		state.index = Math.max(0, Math.min(88, in[inOff + 2] & 0xff));
		int valpred = state.valprev;
		int index = state.index;
		int n = 0;
		for (int i = inOff + STATE_SIZE; i < inOff + inLen; i++) {
			for (int shift = 0; shift <= 4; shift += 4) {
				int code = (in[i] >> shift) & 0x0f;
				int step = stepsizeTable[index];
				int vpdiff = step >> 3;
				if ((code & 4) != 0) vpdiff += step;
				if ((code & 2) != 0) vpdiff += step >> 1;
				if ((code & 1) != 0) vpdiff += step >> 2;
				valpred += (code & 8) != 0 ? -vpdiff : vpdiff;
				valpred = Math.max(-32768, Math.min(32767, valpred));
				index = Math.max(0, Math.min(88, index + indexTable[code]));
				out[outOff + n++] = (short) valpred;
			}
		}
		state.valprev = valpred;
		state.index = index;
		return n;
	}
}
