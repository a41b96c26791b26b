/*
 * The switch's on state, showing its toggle's on icon on a button.
 */
package com.evvarex.facemagices.toggle;

public class OnState extends ToggleState {
	public OnState(Toggle toggle) {
		super(toggle, true);
	}
}
