package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadListener;

/**
 * Forwards every load event from the list to the activity's loadTopList.
 */
class ActivitiesTopListLoadListener implements OnLoadListener {
	final ActivitiesTopListActivity activity;
	
	ActivitiesTopListLoadListener(ActivitiesTopListActivity paramActivitiesTopListActivity) {
		this.activity = paramActivitiesTopListActivity;
	}
	@Override
	public void onLoad() {
		activity.loadTopList();
	}
}
