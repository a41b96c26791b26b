/*
 * Dialog button handler that only hides the soft keyboard tied to the remarks input's window
 * token, using the fragment's context; the input text is left unchanged.
 */
package com.pribelor.magics.activity;

import android.content.DialogInterface;

import com.dratatec.basic.util.AppUtils;

class HideKeyboardClickListener implements DialogInterface.OnClickListener {

	final MyFriendsFragment host;
	
	HideKeyboardClickListener(MyFriendsFragment host) {
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboardForBinder(host.context, host.remarksInput.getWindowToken());
	}
	
}
