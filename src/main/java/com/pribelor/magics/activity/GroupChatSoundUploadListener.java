/*
 * Upload callback for a group voice message. On success with a non-empty url, it fills
 * activity.pendingMessage with the returned id, url and size, then sends that one message with
 * MessageSender.sendGroupChatMessages. An empty url or a failed upload shows the send-error toast
 * instead.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.R;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.StringUtils2;

/**
 * 语音上传回调
 * 
 */
class GroupChatSoundUploadListener implements UploadCallback {
	final GroupChatListActivity activity;

	GroupChatSoundUploadListener(GroupChatListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		activity.showShort(activity.getString(R.string.send_error_text));
	}

	@Override
	public void onSuccess(String id, String url, String size) {
		if (!StringUtils2.isEmpty(url)) {
			activity.pendingMessage.setUrl(url);
			activity.pendingMessage.setId(id);
			// The size value from the upload is stored through setSource_sound_name.
			activity.pendingMessage.setSource_sound_name(size);
			MessageSender.sendGroupChatMessages(activity, new GroupChatHistoryBean[] { activity.pendingMessage });
		} else {
			activity.showShort(activity.getString(R.string.send_error_text));
		}
	}

}
