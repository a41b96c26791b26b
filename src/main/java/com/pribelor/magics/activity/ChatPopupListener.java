/*
 * Passes the chat popup's visibility callbacks to ChatPopupHelper. Showing sends the selection,
 * and hiding opens the chat list.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.VisibilityCallback;

class ChatPopupListener implements VisibilityCallback
{
	final ChatPopupHelper host;

	ChatPopupListener(ChatPopupHelper helper)
	{
		host = helper;
	}

	@Override
	public void onShow()
	{
		host.notifyChatSelected();
	}

	@Override
	public void onHide()
	{
		host.openChatList();
	}
}
