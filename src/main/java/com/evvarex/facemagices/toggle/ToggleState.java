package com.evvarex.facemagices.toggle;

import android.widget.ImageButton;

/** A state of a camera switch: shows the switch's icon for that state on a button. */
public abstract class ToggleState {
	private final Toggle toggle;
	private final boolean on;

	ToggleState(Toggle toggle, boolean on) {
		this.toggle = toggle;
		this.on = on;
	}

	void applyTo(ImageButton button) {
		button.setBackgroundDrawable(toggle.icon(on));
	}
}
