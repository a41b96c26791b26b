package com.dratatec.basic.views;

/**
 * Listener of an LFastSlideView.
 */
public interface OnTouchingLetterChangedListener {
	/**
	 * The letter under the finger; "-1" when the finger leaves the view.
	 */
	void onTouchingLetterChanged(String letter);

	void onTouchStart();

	void onTouchEnd();
}
