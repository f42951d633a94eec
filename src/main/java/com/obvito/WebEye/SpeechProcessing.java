package com.obvito.WebEye;

/**
 * Pre-processing of the talk-back microphone before it is encoded: a first-order high-pass at
 * about 100 Hz takes away the DC offset and low rumble, and a noise gate mutes blocks whose level
 * stays under the gate. The output has as many samples as the input.
 */
public class SpeechProcessing {
	private static final double CUTOFF_HZ = 100.0;
	/** RMS under which a block counts as silence */
	private static final double GATE_RMS = 200.0;

	private final double pole;
	private double prevIn, prevOut;
	private short[] output = new short[0];

	public SpeechProcessing() {
		pole = Math.exp(-2.0 * Math.PI * CUTOFF_HZ / Math.max(1, Settings.Fs));
	}

	public void process(short[] pcm) {
		if (output.length != pcm.length) output = new short[pcm.length];
		double energy = 0;
		for (int i = 0; i < pcm.length; i++) {
			double y = pcm[i] - prevIn + pole * prevOut;
			prevIn = pcm[i];
			prevOut = y;
			int s = (int) Math.round(y);
			output[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
			energy += y * y;
		}
		if (pcm.length > 0 && Math.sqrt(energy / pcm.length) < GATE_RMS) {
			java.util.Arrays.fill(output, (short) 0);
		}
	}

	public short[] getOutput() {
		return output;
	}

	public void release() {
		output = new short[0];
		prevIn = 0;
		prevOut = 0;
	}
}
