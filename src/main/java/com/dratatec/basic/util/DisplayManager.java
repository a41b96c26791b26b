package com.dratatec.basic.util;

/**
 * Holds the display mode that screens set.
 */
public class DisplayManager {
	private static DisplayManager instance;
	private int mode;

	public static synchronized DisplayManager getInstance() {
		if (instance == null) {
			instance = new DisplayManager();
		}
		return instance;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
