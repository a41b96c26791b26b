/*
 * Queued action whose only step is calling the activity's deleteFriend.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.task.ActionTask;

class MyFriendsRefreshTask extends ActionTask {

	final MyFriendsActivity activity;

	MyFriendsRefreshTask(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		activity.deleteFriend();
	}
}
