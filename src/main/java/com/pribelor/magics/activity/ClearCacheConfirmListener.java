/*
 * Confirm action of the clear-cache dialog: sends message 98, then runs task 2, the deletion case
 * of CacheSizeCallback.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.dialog.ConfirmCallback;

class ClearCacheConfirmListener extends ConfirmCallback {
	final MyProfileFragment fragment;

	ClearCacheConfirmListener(MyProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onConfirm() {
		this.fragment.sendMessage(98, null);
		this.fragment.runTask(2);
	}
}
