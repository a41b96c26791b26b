package com.dratatec.basic.util;

/**
 * Base64 encoder of Base64. Flags: 1 no padding, 2 no line breaks, 4 CRLF line ends, 8 URL-safe
 * alphabet. Lines hold 76 characters (57 input bytes) and each ends with a line break.
 */
class Base64Encoder extends Base64Coder {
	private static final byte[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
	private static final int LINE_BYTES = 57;

	final boolean doPadding;
	final boolean breakLines;
	final boolean useCrlf;
	private final byte[] alphabet;

	Base64Encoder(int flags, byte[] output) {
		this.output = output;
		doPadding = (flags & 1) == 0;
		breakLines = (flags & 2) == 0;
		useCrlf = (flags & 4) != 0;
		alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
	}

	/**
	 * Encodes input[offset, offset + len) into output, which must have room for all of it.
	 */
	boolean encode(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		int end = offset + len;
		for (int lineStart = offset; lineStart < end; lineStart += LINE_BYTES) {
			int lineEnd = Math.min(end, lineStart + LINE_BYTES);
			int p = lineStart;
			for (; p + 3 <= lineEnd; p += 3) {
				int v = ((input[p] & 0xff) << 16) | ((input[p + 1] & 0xff) << 8) | (input[p + 2] & 0xff);
				output[op++] = alphabet[(v >> 18) & 0x3f];
				output[op++] = alphabet[(v >> 12) & 0x3f];
				output[op++] = alphabet[(v >> 6) & 0x3f];
				output[op++] = alphabet[v & 0x3f];
			}
			int rest = lineEnd - p;
			if (rest == 1) {
				int v = (input[p] & 0xff) << 16;
				output[op++] = alphabet[(v >> 18) & 0x3f];
				output[op++] = alphabet[(v >> 12) & 0x3f];
				if (doPadding) {
					output[op++] = '=';
					output[op++] = '=';
				}
			} else if (rest == 2) {
				int v = ((input[p] & 0xff) << 16) | ((input[p + 1] & 0xff) << 8);
				output[op++] = alphabet[(v >> 18) & 0x3f];
				output[op++] = alphabet[(v >> 12) & 0x3f];
				output[op++] = alphabet[(v >> 6) & 0x3f];
				if (doPadding) {
					output[op++] = '=';
				}
			}
			if (breakLines) {
				if (useCrlf) {
					output[op++] = '\r';
				}
				output[op++] = '\n';
			}
		}
		outputLength = op;
		return true;
	}
}
