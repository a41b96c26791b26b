/*
 * Receives the new open state after a toggle.
 */
package com.pribelor.magics.view;

public interface ToggleListener {
	void onToggle(boolean isOpen);
}
