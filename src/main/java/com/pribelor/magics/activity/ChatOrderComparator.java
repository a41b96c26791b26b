package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ChatHistoryBean;

import java.util.Comparator;

class ChatOrderComparator implements Comparator
{
	final HomeChatFragment host;

	ChatOrderComparator(HomeChatFragment fragment)
	{
		host = fragment;
	}

	/**
	 * Unread chats rank ahead of read ones; two unread chats sort by descending orderTime.
	 */
	public int compareChats(ChatHistoryBean chat1, ChatHistoryBean chat2)
	{
		 // The "-11" placeholder returns 1 whenever it is the first argument.
		 if("-11".equals(chat1.getFromId())){
			 return 1;
		 }
		if (chat1.getUnread() > 0 && chat2.getUnread() > 0)
		{
			return chat2.getOrderTime().compareTo(chat1.getOrderTime());
		}
		else if (chat1.getUnread() > 0)
		{
			return -1;
		}
		return 1;
	}

	@Override
	public int compare(Object object1, Object object2)
	{
		return compareChats((ChatHistoryBean) object1, (ChatHistoryBean) object2);
	}
}
