/*
 * Pager adapter that cycles a list of banner ImageViews with no practical end. Each position maps
 * to view position % 6, so the list must hold at least six views. Every instantiated view is
 * registered with the activity's InfiniteViewPager for its position.
 */
package com.pribelor.magics.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelor.magics.view.InfiniteViewPager;

import java.util.List;

class MainBannerAdapter extends PagerAdapter {
	final MainActivity activity;
	private List<ImageView> imageViews;

	public MainBannerAdapter(MainActivity mainactivity, List list) {
		super();
		activity = mainactivity;
		imageViews = list;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position 13 uses view 1 (13 % 6), so a single view instance serves every page six apart.
		View view = imageViews.get(position % 6);
		container.addView(view);
		activity.viewPager.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// Removes the same modulo view that instantiateItem added for this position.
		container.removeView(imageViews.get(position % 6));
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		boolean flag = false;
		// When the view is an InfiniteViewPager, its first child is compared with the key instead
		// of the pager itself.
		if (view instanceof InfiniteViewPager) {
			if (((InfiniteViewPager) view).getChildAt(0) == obj)
				flag = true;
		} else if (view == obj) {
			flag = true;
		}
		return flag;
	}

	// Practically endless paging; positions wrap over the six banner views
	@Override
	public int getCount() {
		return 0x7fffffff;
	}
}
