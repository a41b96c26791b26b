package com.pribelor.magics.activity;

import com.pribelor.magics.view.ItemScrollListener;

/**
 * Shows HomeActivity's navigation bar as far as the fold group is collapsed.
 */
class NavigationScrollListener implements ItemScrollListener {
	final HomeActivity homeActivity;

	NavigationScrollListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public void onItemScrolled(int scrollX, int total, int current) {
		homeActivity.navigationView.updateScroll(total, current);
	}
}
