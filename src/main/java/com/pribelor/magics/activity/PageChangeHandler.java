package com.pribelor.magics.activity;

import android.support.v4.view.ViewPager;

/**
 * Keeps HomeActivity's fold group and navigation bar in step with its pager.
 */
class PageChangeHandler implements ViewPager.OnPageChangeListener {
	final HomeActivity homeActivity;

	PageChangeHandler(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	/**
	 * Page 0 (chat) is list 0 of the fold group; the other pages use list 1.
	 */
	@Override
	public void onPageSelected(int position) {
		if (homeActivity.foldView != null) {
			homeActivity.foldView.setCurrentIndex(position == 0 ? 0 : 1);
		}
		if (homeActivity.navigationView != null) {
			homeActivity.navigationView.setSelectedIndex(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (homeActivity.navigationView != null) {
			homeActivity.navigationView.onPageScrolled(position, offset);
		}
		if (homeActivity.foldView != null) {
			homeActivity.foldView.onPageScrolled(position, offset);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
