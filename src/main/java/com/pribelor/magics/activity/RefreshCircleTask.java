package com.pribelor.magics.activity;

import com.dratatec.basic.NamedTimerTask;

/**
 * HomeActivity's timer task: asks the discover (circle) page to refresh (event 1).
 */
class RefreshCircleTask extends NamedTimerTask {
	final HomeActivity homeActivity;

	RefreshCircleTask(HomeActivity homeActivity, String name) {
		super(name);
		this.homeActivity = homeActivity;
	}

	@Override
	public void run() {
		homeActivity.notifyFragment(homeActivity.discoverFragment, 1, null);
	}
}
