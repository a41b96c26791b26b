package com.dratatec.basic.util;

/**
 * Base64 decoder of Base64. Reads the standard and the URL-safe alphabet; characters outside
 * them (line breaks, spaces) are skipped, and input ends at the first '='.
 */
class Base64Decoder extends Base64Coder {

	Base64Decoder(int flags, byte[] output) {
		this.output = output;
	}

	private static int valueOf(byte c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		}
		if (c >= '0' && c <= '9') {
			return c - '0' + 52;
		}
		if (c == '+' || c == '-') {
			return 62;
		}
		if (c == '/' || c == '_') {
			return 63;
		}
		return -1;
	}

	/**
	 * Decodes input[offset, offset + len) into output. Returns false when the input is no valid
	 * base64: a single character left over at its end.
	 */
	boolean decode(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		int bits = 0;
		int count = 0;
		for (int p = offset; p < offset + len; p++) {
			byte c = input[p];
			if (c == '=') {
				break;
			}
			int v = valueOf(c);
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count++;
			if (count == 4) {
				output[op++] = (byte) (bits >> 16);
				output[op++] = (byte) (bits >> 8);
				output[op++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		if (count == 1) {
			return false;
		} else if (count == 2) {
			output[op++] = (byte) (bits >> 4);
		} else if (count == 3) {
			output[op++] = (byte) (bits >> 10);
			output[op++] = (byte) (bits >> 2);
		}
		outputLength = op;
		return true;
	}
}
