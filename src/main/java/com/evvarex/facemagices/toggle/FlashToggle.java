/*
 * Supplies the flash switch's icon for either state, loading flash_on_ic.png or flash_off_ic.png
 * by name through AssetUtils.
 */
package com.evvarex.facemagices.toggle;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

import com.evvarex.facemagices.utils.AssetUtils;

/** The flash switch's icons. */
public class FlashToggle implements Toggle {
	private final FragmentActivity activity;

	public FlashToggle(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public Drawable icon(boolean on) {
		return AssetUtils.loadDrawable(activity, on ? "flash_on_ic.png" : "flash_off_ic.png");
	}
}
