/*
 * Editor-action listener on the group chat input. Without a network it shows an error toast and
 * returns true. With a network it handles only actionId 4 (EditorInfo.IME_ACTION_SEND): it stores
 * the text in inputText, clears the field and calls sendTextMessage. Empty input instead shows a
 * tip and returns false.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

/**
 * 发送信息
 * 
 */
class GroupChatEditorActionListener implements TextView.OnEditorActionListener {
	final GroupChatListActivity activity;

	GroupChatEditorActionListener(GroupChatListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean enter = true;
		if (!AppUtils.isNetworkAvailable((Context) activity)) {
			activity.showShort(activity.getString(R.string.network_error_checking_text));
			enter = true;
		} else if (4 == actionId) {
			activity.inputText = v.getText().toString();
			if (StringUtils.isEmpty(activity.inputText)) {
				enter = false;
				activity.showShort(activity.getString(R.string.send_edit_input_tip));
			} else {
				v.setText("");
				activity.sendTextMessage(null);
			}
		}
		return enter;
	}
}
