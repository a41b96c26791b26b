/*
 * Converts dp to pixels with the display density, and pixels back to dp. The other three dp-to-px
 * methods all delegate to dip2px.
 */
package com.pribelor.magics.utils;

import android.content.Context;

/**
 * Conversions between dp and pixels for the screen's density.
 */
public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3 dp gives
		// (int)(4.5 + 0.5) = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static int dipToPx(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static float px2dp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
