package com.pribelor.magics.view;

/**
 * Asked on a touch whether the text being edited may be dismissed, then told that it was.
 */
public interface DismissGate {

	boolean canDismiss();

	void onDismissed();

}
