package com.pribelor.magics.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	/**
	 * Closes the stream, ignoring null and close errors.
	 */
	public static void close(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
