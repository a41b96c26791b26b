/*
 * Final handler for a group history command that was resent once. Failure sets the bean's state to
 * 1 and broadcasts an error, success sets state 2 and broadcasts OK, and nothing retries further.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.entity.GroupChatHistoryBean;

class GroupHistoryFallbackCallback extends BaseCallback {
	
	final GroupHistoryRetryCallback parent;

	GroupHistoryFallbackCallback(GroupHistoryRetryCallback parent, Object data) {
		super(data);
		this.parent = parent;
	}
	
	@Override
	public void onError(int statusCode, String response) {
		MessageSender.updateGroupHistoryState((GroupChatHistoryBean)data, 1);
		MessageSender.broadcastSendError("err");
	}
	
	@Override
	public void onSuccess() {
		MessageSender.updateGroupHistoryState((GroupChatHistoryBean)data, 2);
		MessageSender.broadcastSendOk("OK");
	}
}
