package com.obvito.WebEye;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest, used to answer the unit's login challenge.
 */
public class MD5 {

	public MD5() {}

	public byte[] toDigest(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
