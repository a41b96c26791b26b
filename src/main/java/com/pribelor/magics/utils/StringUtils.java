package com.pribelor.magics.utils;

import java.util.regex.Pattern;

/**
 * The app's string checks, on top of the base library's.
 */
public class StringUtils extends com.dratatec.basic.util.StringUtils {
	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	/**
	 * Letters, digits, underscores and Chinese characters.
	 */
	private static final Pattern LEGAL = Pattern.compile("[a-zA-Z0-9_\\u4e00-\\u9fa5]*");

	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static boolean isLegal(String str) {
		return str != null && LEGAL.matcher(str).matches();
	}
}
