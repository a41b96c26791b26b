/*
 * When run, calls deleteFriend on the friends fragment.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.runnable.BaseRunnable;

class ReloadRunnable extends BaseRunnable {

	final MyFriendsFragment host;
	
	ReloadRunnable(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		host.deleteFriend();
	}
}
