package com.obvito.WebEye;

/**
 * One H.264 supplemental enhancement information message: its type, size and payload bytes.
 */
class SEI {
	int payloadType;
	int payloadSize;
	byte[] payload;
}
