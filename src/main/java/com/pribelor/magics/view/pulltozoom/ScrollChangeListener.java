package com.pribelor.magics.view.pulltozoom;

/**
 * Parallax of the PullToZoomScrollViewEx header: while the content scrolls the header away it
 * moves at about a third of the speed.
 */
class ScrollChangeListener implements HeaderScrollView.OnScrollViewChangedListener {

	final PullToZoomScrollViewEx view;

	ScrollChangeListener(PullToZoomScrollViewEx view) {
		this.view = view;
	}

	@Override
	public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		if (view.isZoomEnabled && view.headerContainer != null && !view.isHeaderHidden()) {
			// top is how much of the header the content has scrolled over.
			float hidden = top;
			if (hidden > 0f && hidden < view.headerHeight) {
				view.headerContainer.scrollTo(0, -(int) (0.65f * hidden));
			} else if (view.headerContainer.getScrollY() != 0) {
				view.headerContainer.scrollTo(0, 0);
			}
		}
	}
}
