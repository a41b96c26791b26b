/*
 * Two no-argument callbacks, onHide and onShow, for implementers to fill.
 */
package com.pribelor.magics.view;

public interface VisibilityCallback {
	public void onHide();

	public void onShow();
}
