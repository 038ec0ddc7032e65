/*
 * Hashes text with MD5 and renders digest bytes as lower-case hex; UtilEnvironment reuses hex for
 * certificate digests.
 */
package com.dalvoro.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilMD5 {

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null gives null.
	 */
	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Java requires MD5 and UTF-8 support, so these checked failures are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking each nibble with 0xF drops sign extension, so byte -1 (0xFF) gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
