package com.pribelor.magics.utils;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * Closes the stream, ignoring null and close errors.
	 */
	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
