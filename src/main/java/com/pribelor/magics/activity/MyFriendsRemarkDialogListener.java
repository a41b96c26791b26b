/*
 * Handles the confirm button of the remark dialog by passing the typed text to saveFriendAlias.
 */
package com.pribelor.magics.activity;

import android.content.DialogInterface;

import com.pribelor.magics.utils.StringUtils2;
import com.dratatec.basic.util.AppUtils;

class MyFriendsRemarkDialogListener implements DialogInterface.OnClickListener {

	final MyFriendsActivity activity;

	MyFriendsRemarkDialogListener(MyFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String remarks = activity.remarksInput.getText().toString();
		// Non-empty text must pass isValidText, or the save is refused with a message. Empty text
		// is saved without that check and without hiding the keyboard.
		if (remarks.length() > 0) {
			if (StringUtils2.isValidText(remarks)) {
				// 隐藏软键盘
				AppUtils.hideKeyboardForBinder(activity,
						activity.remarksInput.getWindowToken());
				activity.saveFriendAlias(remarks);
			} else {
				activity.postShowShort("保存失败，备注名中不能包含特殊字符！");
			}
		} else {
			activity.saveFriendAlias(remarks);
		}
	}

}
