/*
 * Pull-to-refresh header for the PullToRefreshHeader2 contract. It shows release, pull or loading
 * text and switches between an arrow and a progress view, binding them lazily from the container.
 * The state starts at 3 and reset restores it.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.pribelor.magics.R;

public class PullToRefreshTextHeader2 implements PullToRefreshHeader2 {

	private TextView titleText;
	private ImageView arrowImage;
	private View progressView;
	
	private int state = 3;
	
	private void bindViews(View container) {
		titleText = (TextView) container.findViewById(R.id.pullToRefreshText);
		arrowImage = (ImageView) container.findViewById(R.id.pullToRefreshImage);
		progressView = container.findViewById(R.id.pullToRefreshProgress);
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void onIdle() {
		
	}

	@Override
	public void showReleaseHint(View container) {
		if (titleText == null) {
			// bindViews runs only while titleText is null, so the first container passed decides
			// which views are used.
			bindViews(container);
		}
		// Unlike showPullHint, this leaves the arrow and progress visibility unchanged.
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("松手刷新");
	}

	@Override
	public void showPullHint(View container) {
		if (titleText == null) {
			bindViews(container);
		}
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("下拉刷新");
		progressView.setVisibility(View.GONE);
		arrowImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void showLoading(View container) {
		if (titleText == null) {
			bindViews(container);
		}
		arrowImage.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("加载中...");
	}

	@Override
	public void onPull(View container, int dx, int dy) {
		if (titleText == null) {
			bindViews(container);
		}
		// The rotation is -2 times dy: a 30 pixel pull gives -60 degrees.
		ViewHelper.setRotation(arrowImage, -dy * 2);
	}
	
	@Override
	public void reset() {
		this.state = 3;
	}
}
