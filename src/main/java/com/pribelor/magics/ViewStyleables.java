package com.pribelor.magics;

/**
 * Styleable arrays read by the app's own views, by index. FaceMakerView reads 0 background color,
 * 1 top offset, 2 bottom offset and 3 magnifier size; the pull-to-zoom views read 0 header layout,
 * 1 zoom layout and 2 footer layout (PullToZoomScrollViewEx: the view under the header).
 */
public final class ViewStyleables {

	public static final int[] FaceMakerView = R.styleable.FaceMakerView;

	public static final int[] PullToZoomView = R.styleable.PullToZoomView;

	private ViewStyleables() {
	}
}
