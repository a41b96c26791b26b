package com.evvarex.facemagices.toggle;

import android.widget.ImageButton;

/** Holds a switch's current state (none at first) and shows it on its button. */
public class ToggleHolder {
	private ToggleState state;

	public ToggleState getState() {
		return state;
	}

	public void setState(ToggleState state) {
		this.state = state;
	}

	public void applyTo(ImageButton button) {
		if (state != null) {
			state.applyTo(button);
		}
	}
}
