package com.evvarex.facemagices.toggle;

import android.graphics.drawable.Drawable;

/** A camera switch's icons. */
public interface Toggle {
	Drawable icon(boolean on);
}
