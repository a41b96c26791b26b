/*
 * Background callback that returns the activity's loadLocalMessages result for code 1 and null for
 * any other code.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.AsyncCallback;

class MyCircleTask implements AsyncCallback {
	final MyCircleActivity activity;

	MyCircleTask(MyCircleActivity mycircleactivity) {
		activity = mycircleactivity;
	}

	@Override
	public Object async(int i, Object obj) {
		switch (i) {
		case 1:
			return activity.loadLocalMessages();
		default:
			break;
		}
		return null;
	}
}
