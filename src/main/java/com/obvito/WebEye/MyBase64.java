/*
 * Base64 encoding and decoding over two alphabets, the standard one ending in '+' and '/' and the
 * URL-safe one ending in '-' and '_'. Every entry point passes its data and the matching alphabet
 * to real_encode or real_decode, so both variants share one implementation and both always pad
 * with '='. The static block copies each alphabet into a 64-byte lookup table for encoding.
 * Decoding looks characters up in the alphabet string itself.
 */
package com.obvito.WebEye;

public class MyBase64 {
	
	static String charSet_original 		= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static String charSet_urlsafe		= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	static byte[] encode_data_original = new byte[64];
	static byte[] encode_data_url_safe = new byte[64];

	static {
		for(int i = 0 ; i < 64 ; ++i) {
			encode_data_original[i] = (byte)charSet_original.charAt(i);
			encode_data_url_safe[i] = (byte)charSet_urlsafe.charAt(i);
		}
	}
	
	/**
	 * Converts the text to bytes with the platform default charset via getBytes().
	 */
	static String encode(String sourceString) {
		return encode(sourceString.getBytes());
	}
	static String encode(byte[] sourceData) {
		return real_encode(sourceData, encode_data_original);
	}
	static byte[] decode(String encodedString) {
		return real_decode(encodedString, charSet_original);
	}
	
	public static String encode_url(String sourceString) {
		return encode_url(sourceString.getBytes());
	}
	public static String encode_url(byte[] sourceData) {
		return real_encode(sourceData, encode_data_url_safe);
	}
	public static byte[] decode_url(String encodedString) {
		return real_decode(encodedString, charSet_urlsafe);
	}
	
	
	
	protected static String real_encode(byte[] src, byte[] encodedString) {

		byte[] dstBAuffer;
		int StartIndex;
		int EndIndex;

		// Output has 4 characters per full 3-byte group, plus 4 for any remainder: 5 input bytes
		// give 4 + 4 = 8 characters.
		StartIndex = EndIndex = 0;

		// Tentatively reserve space in the source bytes (first).
		dstBAuffer = new byte[(4 * (src.length / 3)) +
			 ((src.length % 3) > 0 ? 4 : 0)];
		// Convert some bytes to another bytes.
		for (int idx = 0; idx < (src.length / 3); idx++) {
			byte b0 = src[StartIndex++];
			byte b1 = src[StartIndex++];
			byte b2 = src[StartIndex++];
			// The & masks drop the sign bits Java spreads when shifting a negative byte: for b0 =
			// -1, b0 >> 2 is still -1, and & 0x3f turns it into index 63.
			dstBAuffer[EndIndex++] = encodedString[(b0 >> 2) & 0x3f];
			dstBAuffer[EndIndex++] = encodedString[((b0 << 4) & 0x30) | ((b1 >> 4) & 0xf)];
			dstBAuffer[EndIndex++] = encodedString[((b1 << 2) & 0x3c) | ((b2 >> 6) & 0x3)];
			dstBAuffer[EndIndex++] = encodedString[b2 & 0x3f];
		}

		// One leftover byte yields two characters and "=="; two leftover bytes yield three
		// characters and "=".
		if ((src.length % 3) == 1) {
			byte b0 = src[StartIndex++];
			dstBAuffer[EndIndex++] = encodedString[(b0 >> 2) & 0x3f];
			dstBAuffer[EndIndex++] = encodedString[((b0 << 4) & 0x30)];
			dstBAuffer[EndIndex++] = '=';
			dstBAuffer[EndIndex++] = '=';
		} else if ((src.length % 3) == 2) {
			byte b0 = src[StartIndex++];
			byte b1 = src[StartIndex++];
			dstBAuffer[EndIndex++] = encodedString[(b0 >> 2) & 0x3f];
			dstBAuffer[EndIndex++] = encodedString[((b0 << 4) & 0x30) | ((b1 >> 4) & 0xf)];
			dstBAuffer[EndIndex++] = encodedString[(b1 << 2) & 0x3c];
			dstBAuffer[EndIndex++] = '=';
		}

		return new String(dstBAuffer);
	}
	

	protected static byte[] real_decode(String src, String charSet) {

		byte[] dstBAuffer;
		int StartIndex;
		int EndIndex;

		StartIndex = EndIndex = 0;

		// Tentatively reserve space in the source bytes (first).
		int dst_size = (3 * (src.length() / 4));
		// Each padding '=' removes one decoded byte: 8 characters ending in "==" decode to 3*2 - 2
		// = 4 bytes.
		if (src.endsWith("=")) dst_size--;
		if (src.endsWith("==")) dst_size--;

		dstBAuffer = new byte[dst_size];

		// Convert some characters to another bytes.
		for (int idx = 0; idx < (src.length() / 4); idx++) {
			// Only whole groups of four are read, so characters past the last full group are
			// ignored; '=' in the last two slots counts as index 0.
			int Idx0 = charSet.indexOf(src.charAt(StartIndex++));
			int Idx1 = charSet.indexOf(src.charAt(StartIndex++));
			int Idx2 = src.charAt(StartIndex++) == '=' ? 0 : charSet.indexOf(src.charAt(StartIndex - 1));
			int Idx3 = src.charAt(StartIndex++) == '=' ? 0 : charSet.indexOf(src.charAt(StartIndex - 1));

			dstBAuffer[EndIndex++] = (byte)(((Idx0 << 2) & 0xfc) | ((Idx1 >> 4) & 3));
			// These checks stop the padded final group from writing past dst_size.
			if (EndIndex >= dst_size) continue;

			dstBAuffer[EndIndex++] = (byte)(((Idx1 << 4) & 0xf0) | ((Idx2 >> 2) & 0xf));
			if (EndIndex >= dst_size) continue;

			dstBAuffer[EndIndex++] = (byte)(((Idx2 << 6) & 0xc0) | (Idx3 & 0x3f));
		}

		return dstBAuffer;
	}
}
