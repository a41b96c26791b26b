/*
 * Sends the text in the chat input when the keyboard's send action fires, checking the network
 * first.
 */
package com.pribelor.magics.activity;

import android.view.KeyEvent;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

class ChatInputActionListener implements TextView.OnEditorActionListener {

	final ChatListActivity activity;

	ChatInputActionListener(ChatListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// When offline, every editor action is consumed and only the network message is shown.
		if (!AppUtils.isNetworkAvailable(this.activity)) {
			this.activity.showShort(this.activity
					.getString(R.string.network_error_checking_text));
			return true;
		}
		// 4 == EditorInfo.IME_ACTION_SEND
		if (4 == actionId) {
			// The text is kept in pendingText. Empty text shows a hint and returns false;
			// otherwise the field is cleared before sendTextMessage runs.
			this.activity.pendingText = v.getText().toString();
			if (StringUtils.isEmpty(this.activity.pendingText)) {
				this.activity.showShort(this.activity
						.getString(R.string.send_edit_input_tip));
				return false;
			} else {
				v.setText("");
				this.activity.sendTextMessage(null);
				return true;
			}
		}
		return true;
	}
}
