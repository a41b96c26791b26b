package com.pribelor.magics.utils;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * The red, green, blue and alpha parts (0-255) of a color.
	 */
	public static int[] getColorComponents(int color) {
		return new int[] { Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) };
	}
}
