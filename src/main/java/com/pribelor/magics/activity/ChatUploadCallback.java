/*
 * Finishes sending a chat media message once its upload ends. A non-empty url is written, together
 * with the message id and tip, onto the activity's currentMessage, which is then sent through
 * MessageSender. An empty url and an upload failure both show the send error message.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.StringUtils2;

class ChatUploadCallback implements UploadCallback {

	final ChatListActivity activity;

	ChatUploadCallback(ChatListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		this.activity.showShort(this.activity.getString(R.string.send_error_text));
	}

	@Override
	public void onSuccess(String messageId, String url, String tip) {
		if (!StringUtils2.isEmpty(url)) {
			this.activity.currentMessage.setUrl(url);
			this.activity.currentMessage.setId(messageId);
			this.activity.currentMessage.setSource_sound_name(tip);

			MessageSender.sendChatMessages(this.activity,
					new ChatMessageBean[] { this.activity.currentMessage });
		} else {
			this.activity.showShort(this.activity
					.getString(R.string.send_error_text));
		}
	}
}
