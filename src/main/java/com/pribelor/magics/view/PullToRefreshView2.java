package com.pribelor.magics.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.pribelor.magics.view.holder.CustomListView;

/**
 * PullToRefreshView with its own scroll and header animations, which also pages a CustomListView
 * content through its list scroll listener. Takes the PullToRefreshHeader2 / OnRefreshCallback /
 * OnLoadMoreCallback forms (sub-interfaces of the PullToRefreshView ones).
 */
public class PullToRefreshView2 extends PullToRefreshView {

	public PullToRefreshView2(Context context) {
		super(context);
	}

	public PullToRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	void attachContent() {
		super.attachContent();
		if (contentView instanceof CustomListView) {
			// A CustomListView reports through its own listener, which it is given back here.
			CustomListView listView = (CustomListView) contentView;
			listView.setOnScrollListener(listView);
			listView.setOnListScrollListener(new PullToRefreshView2ScrollAdapter(this));
		}
	}

	@Override
	AbsListView.OnScrollListener createListScrollListener() {
		return new PullToRefreshView2ScrollListener(this);
	}

	@Override
	RecyclerView.OnScrollListener createRecyclerScrollListener() {
		return new PullToRefreshView2RecyclerScrollListener(this);
	}

	@Override
	Animation createCollapseAnimation() {
		return new PullToRefreshView2CollapseAnimation(this);
	}

	@Override
	Animation createShrinkAnimation() {
		return new PullToRefreshView2ShrinkAnimation(this);
	}
}
