package com.dratatec.basic.util;

public class GeometryUtil {

	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/** Angle in degrees of the line from (x1, y1) to (x2, y2) against the x axis. */
	public static double angle(float x1, float y1, float x2, float y2) {
		return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}
}
