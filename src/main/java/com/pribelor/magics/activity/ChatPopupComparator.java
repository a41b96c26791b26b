package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ChatHistoryBean;

import java.util.Comparator;

class ChatPopupComparator implements Comparator
{
	final ChatPopupHelper host;

	ChatPopupComparator(ChatPopupHelper helper)
	{
		host = helper;
	}

	/**
	 * Two unread chats sort by descending createTime. Otherwise, 1 is returned whenever chat2 has
	 * zero unread, and -1 or 0 otherwise.
	 */
	public int compareChats(ChatHistoryBean chat1, ChatHistoryBean chat2)
	{
		if (chat1.getUnread() > 0 && chat2.getUnread() > 0)
		{
			return chat2.getCreateTime().compareTo(chat1.getCreateTime());
		}
		else if (chat2.getUnread() == 0)
		{
			return 1;
		}
		else if (chat1.getUnread() > 0)
		{
			return -1;
		}
		return 0;
	}

	@Override
	public int compare(Object object1, Object object2)
	{
		return compareChats((ChatHistoryBean) object1, (ChatHistoryBean) object2);
	}
}
