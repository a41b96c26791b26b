/*
 * Dialog button listener that only hides the soft keyboard, using the window token of the remarks
 * input field.
 */
package com.pribelor.magics.activity;

import android.content.DialogInterface;

import com.dratatec.basic.util.AppUtils;

class MyFriendsHideKeyboardListener implements DialogInterface.OnClickListener {

	final MyFriendsActivity activity;

	MyFriendsHideKeyboardListener(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 隐藏软键盘
		AppUtils.hideKeyboardForBinder(activity,
				activity.remarksInput.getWindowToken());
	}

}
