/*
 * Another name for DensityUtils.dp2px, giving the same rounded pixel count.
 */
package com.evvarex.facemagices.utils;

import android.content.Context;

public final class DimenUtils {
	private DimenUtils() {
	}

	public static int dpToPx(Context context, float dp) {
		return DensityUtils.dp2px(context, dp);
	}
}
