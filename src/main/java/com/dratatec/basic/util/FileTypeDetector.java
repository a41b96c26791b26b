/*
 * Reads up to the first 12 bytes of a file and compares them with fixed signatures for GIF, WebP,
 * PNG and JPEG, returning a short type name, or null when the file can't be read or nothing
 * matches.
 */
package com.dratatec.basic.util;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Tells an image file's type from its first bytes: "gif", "webp", "png", "jpg" or null.
 */
public class FileTypeDetector {

	public static String getFileType(String path) {
		byte[] head = new byte[12];
		int n = 0;
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			int r;
			// A read may return fewer bytes than asked for, so this loops until 12 bytes or end of
			// stream; a 5-byte file leaves n = 5, and only the JPEG test can then pass.
			while (n < head.length && (r = is.read(head, n, head.length - n)) > 0) {
				n += r;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
			return "gif";
		}
		if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F' && head[8] == 'W'
				&& head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
			return "webp";
		}
		// Masking with 0xff turns the signed Java byte into 0 to 255, so it can equal values above
		// 127.
		if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return "png";
		}
		if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
			return "jpg";
		}
		return null;
	}

	public static String getType(String path) {
		return getFileType(path);
	}
}
