package com.dratatec.basic.util;

public class MathUtils {

	/** Maps step (0 to steps) linearly onto from..to. */
	public static float interpolate(int step, float from, float to, int steps) {
		return from + (to - from) * step / steps;
	}
}
