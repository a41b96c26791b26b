/*
 * Ignores size changes. When onHeightChanged reports keyState 1, it saves the chat history's
 * fromId as toId and then starts protocol task 901.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.SizeListener;

class ChatPreviewDialogListener implements SizeListener{
	final ChatMessagePreviewActivity activity;
	
	ChatPreviewDialogListener(ChatMessagePreviewActivity paramChatMessagePreviewActivity) {
		this.activity = paramChatMessagePreviewActivity;
	}
	@Override
	public void onSizeChanged(int w, int h) {}

	@Override
	public void onHeightChanged(int keyState) {
		if (keyState == 1) {
			activity.saveProtocolData("toId", activity.chatHistory.getFromId());
			activity.startProtocolTask(901);
		}
	}
}
