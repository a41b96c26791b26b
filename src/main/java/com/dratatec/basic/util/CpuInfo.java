package com.dratatec.basic.util;

public class CpuInfo {

	/** Number of processor cores the device has. */
	public static int getCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static int getCpuCount() {
		return getCoreCount();
	}
}
