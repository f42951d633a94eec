package com.obvito.WebEye;

/**
 * Parameters of the microphone speech processing: Fs is the sample rate the recorder runs at, set
 * before SpeechProcessing is created.
 */
public class Settings {
	public static int Fs = 8000;
}
