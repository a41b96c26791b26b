package com.dratatec.basic.util;

import java.io.UnsupportedEncodingException;

public class Base64 {
	private Base64() {
	}

	public static String decodeString(String str, int flags) {
		// Uses the platform default charset for both the input bytes and the result.
		return new String(decode(str.getBytes(), flags));
	}

	public static byte[] decode(byte[] input, int flags) {
		return decodeBytes(input, 0, input.length, flags);
	}

	/**
	 * The buffer is len * 3 / 4, e.g. 8 input bytes give 6. It is trimmed below when the decoded
	 * result is shorter.
	 */
	public static byte[] decodeBytes(byte[] input, int offset, int len, int flags) {
		// Allocate space for the most data the input could represent.
		// (It could contain less if it contains whitespace, etc.)
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);

		// Input the decoder rejects throws IllegalArgumentException.
		if (!decoder.decode(input, offset, len, true)) {
			throw new IllegalArgumentException("bad base-64");
		}

		// Maybe we got lucky and allocated exactly enough output space.
		if (decoder.outputLength == decoder.output.length) {
			return decoder.output;
		}

		// Need to shorten the array, so allocate a new one of the
		// right size and copy.
		byte[] temp = new byte[decoder.outputLength];
		System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
		return temp;
	}

	public static String encodeString(String str, int flags) {
		return encodeToString(str.getBytes(), flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encode(input, flags), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// US-ASCII is guaranteed to be available.
			throw new AssertionError(e);
		}
	}

	public static byte[] encodeBytes(byte[] input, int offset, int len, int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);

		// Compute the exact length of the array we will produce.
		int outputLen = len / 3 * 4;

		// Account for the tail of the data and the padding bytes, if any.
		if (encoder.doPadding) {
			// Padding rounds a partial group up to 4 chars, e.g. len 5 gives 4 + 4 = 8.
			if (len % 3 > 0) {
				outputLen += 4;
			}
		} else {
			// Without padding, 1 leftover byte needs 2 chars and 2 leftover bytes need 3.
			switch (len % 3) {
			case 0:
				break;
			case 1:
				outputLen += 2;
				break;
			case 2:
				outputLen += 3;
				break;
			}
		}

		// Account for the newlines, if any.
		if (encoder.breakLines && len > 0) {
			// One line break per 57 input bytes, which is 76 output chars, e.g. len 58 gives 2
			// lines.
			int lines = (len - 1) / 57 + 1;
			outputLen += lines * (encoder.useCrlf ? 2 : 1);
		}

		encoder.output = new byte[outputLen];
		encoder.encode(input, offset, len, true);

		// Checked only when assertions are enabled.
		assert encoder.outputLength == outputLen;
		return encoder.output;
	}

	public static byte[] encode(byte[] input, int flags) {
		return encodeBytes(input, 0, input.length, flags);
	}
}
