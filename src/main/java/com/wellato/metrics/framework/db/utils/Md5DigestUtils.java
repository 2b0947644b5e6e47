/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters
 * through HexFormat.
 */
package com.wellato.metrics.framework.db.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5 digest of bytes as 32 lowercase hexadecimal characters.
 */
public final class Md5DigestUtils {

	private Md5DigestUtils() {
	}

	public static String md5DigestAsHex(byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			// Every Java SE platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
