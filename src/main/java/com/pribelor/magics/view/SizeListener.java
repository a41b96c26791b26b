package com.pribelor.magics.view;

/**
 * onHeightChanged gets the new open state (0 closed, 1 open); onSizeChanged the content height
 * and the current offset.
 */
public interface SizeListener {

	void onSizeChanged(int height, int offset);

	void onHeightChanged(int state);

}
