/*
 * A ToggleState for the given toggle, built with its flag set to false.
 */
package com.evvarex.facemagices.toggle;

public class OffState extends ToggleState {
	public OffState(Toggle toggle) {
		super(toggle, false);
	}
}
