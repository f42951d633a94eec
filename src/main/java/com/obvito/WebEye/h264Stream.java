/*
 * Plain holder of H.264 stream unit fields, with no methods.
 */
package com.obvito.WebEye;

class h264Stream {
	int num_seis;
	NAL myNAL;
	AUD myAUD;
	PPS myPPS;
	SPS mySPS;
	SEI[] mySEIs;
	SEI mySEI;
	SLICE mySLICE;
}
