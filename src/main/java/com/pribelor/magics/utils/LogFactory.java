/*
 * Returns a new CommonLog on each call; no instance is shared.
 */
package com.pribelor.magics.utils;

public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog();
	}
}
