/*
 * Handles the remark dialog's confirm button. A non-empty remark must pass
 * StringUtils2.isValidText; otherwise a warning is shown and nothing is saved.
 */
package com.pribelor.magics.activity;

import android.content.DialogInterface;

import com.pribelor.magics.utils.StringUtils2;
import com.dratatec.basic.util.AppUtils;

class SaveRemarkClickListener implements DialogInterface.OnClickListener {

	final MyFriendsFragment host;
	
	SaveRemarkClickListener(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String remark = host.remarksInput.getText().toString();
		if (remark.length() > 0) {
			if (StringUtils2.isValidText(remark)) {
				AppUtils.hideKeyboardForBinder(host.context, host.remarksInput.getWindowToken());
				host.updateRemarks(remark);						
			} else {
				host.showWarning("保存失败，备注名中不能包含特殊字符！");
			}
		} else {
			// Empty text skips both the validation and the keyboard hiding, and is passed on to
			// updateRemarks as it is.
			host.updateRemarks(remark);
		}
	}
}
