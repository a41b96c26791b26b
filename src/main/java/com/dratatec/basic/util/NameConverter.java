package com.dratatec.basic.util;

import java.security.MessageDigest;

/**
 * Turns a name such as a url into a file name: the hex MD5 of its UTF-8 bytes.
 */
public class NameConverter {

	public static String convert(String name) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
