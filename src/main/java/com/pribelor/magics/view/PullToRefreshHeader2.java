/*
 * Sub-interface of PullToRefreshHeader that redeclares all of its methods with the same
 * signatures, adding none.
 */
package com.pribelor.magics.view;

import android.view.View;

public interface PullToRefreshHeader2 extends PullToRefreshHeader {
	
	int getState();
	
	void setState(int state);
	
	void onIdle();
	
	void showReleaseHint(View container);
	
	void showPullHint(View container);
	
	void showLoading(View container);
	
	void onPull(View container, int dx, int dy);
	
	void reset();

}
