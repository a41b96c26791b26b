/*
 * Orders conversations by the time of their last message, newest first. For example, with
 * last-message times c1 = 5 and c2 = 9, compare returns 1, so c1 sorts after c2.
 */
package com.pribelor.magics.activity;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.Comparator;

class ConversationTimeComparator implements Comparator<EMConversation> {
	final ChatHistoryActivity activity;

	ConversationTimeComparator(ChatHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(EMConversation c1, EMConversation c2) {
		EMMessage c2last = c2.getLastMessage();
		EMMessage c1last = c1.getLastMessage();

		if (c2last.getMsgTime() == c1last.getMsgTime()) {
			return 0;
		}
		if (c2last.getMsgTime() > c1last.getMsgTime())
			return 1;
		return -1;
	}
}
