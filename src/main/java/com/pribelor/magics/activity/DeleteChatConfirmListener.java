/*
 * Deletes a conversation once the confirm dialog is accepted. The contact id travels as the
 * dialog's data, four deletes run against the per-user history and message tables, and then the
 * chat page is told to reload.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.dialog.DialogCallback;

/**
 * Confirming deletes the whole conversation with the contact (both directions, history and
 * messages) and refreshes HomeActivity's chat page.
 */
class DeleteChatConfirmListener extends DialogCallback {
	final HomeActivity homeActivity;

	DeleteChatConfirmListener(HomeActivity homeActivity, String contactId) {
		super(contactId);
		this.homeActivity = homeActivity;
	}

	@Override
	public void onConfirm() {
		// With no contact id there is nothing to match, so no rows are deleted and the page is not
		// refreshed.
		if (data == null) {
			return;
		}
		String contactId = String.valueOf(data);
		String myId = PribeLorApplication.getCurrentUser().getId();
		SessionManager sm = SessionManager.getInstance(homeActivity);
		// The first two deletes drop every row the contact sent. The last two drop the rows the
		// current user sent to that contact.
		sm.execute("delete from " + ChatHistoryBean.getTableNameToUser() + " where fromId = ?",
				new String[] { contactId });
		sm.execute("delete from " + ChatMessageBean.getTableNameToUser() + " where fromId = ?",
				new String[] { contactId });
		sm.execute("delete from " + ChatHistoryBean.getTableNameToUser() + " where toId = ? and fromId = ?",
				new String[] { contactId, myId });
		sm.execute("delete from " + ChatMessageBean.getTableNameToUser() + " where toId = ? and fromId = ?",
				new String[] { contactId, myId });
		// Event 1 is sent only after all four deletes, so the chat page reloads without the
		// removed conversation.
		homeActivity.notifyFragment(homeActivity.chatFragment, 1, null);
	}
}
