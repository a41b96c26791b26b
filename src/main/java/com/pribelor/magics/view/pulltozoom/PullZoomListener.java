package com.pribelor.magics.view.pulltozoom;

/**
 * Told while the header of a pull-to-zoom list is pulled (with the pull value, negative) and when
 * it has sprung back.
 */
public interface PullZoomListener {

	void onPullZooming(int value);

	void onPullZoomEnd();

}
