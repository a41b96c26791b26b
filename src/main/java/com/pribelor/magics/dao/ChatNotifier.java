/*
 * Keeps one notification row per sender in the current user's table and summarises the table as a
 * NotificationInfo. updateNotification folds a new message into its sender's row, bumping the
 * count and replacing the text, then builds the same summary as getNotificationInfo.
 * clearNotifications removes one sender's row and clearAll empties the table, after which a
 * summary has zero counts and null name and content.
 */
package com.pribelor.magics.dao;

import android.content.Context;

import com.pribelor.magics.entity.ChatNotificationBean;
import com.dratatec.basic.dao.BaseDao;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;

import java.util.List;

public class ChatNotifier extends BaseDao {
    public ChatNotifier(Context context) {
        super(context);
    }

    /**
     * senderCount is the number of sender rows. With one sender, fromName and content are filled in.
     * With several, only the summed count is set. Example: rows with counts 2 and 3 give senderCount
     * 2, messageCount 5 and content null. With no rows the counts stay 0, and the result is null only
     * if the query throws.
     */
    public NotificationInfo getNotificationInfo() {
        NotificationInfo info = null;
        try {
            List<ChatNotificationBean> chats = DbHelper.queryTable(context, ChatNotificationBean.getTableNameToUser(), ChatNotificationBean.class);
            int messageCount = 0;
            info = new NotificationInfo();
            if (chats != null && chats.size() > 0) {
                info.senderCount = chats.size();
                if (chats.size() == 1) {
                    info.fromName = chats.get(0).getFromName();
                    info.content = chats.get(0).getText();
                    messageCount = chats.get(0).getMessageCount();
                } else {
                    for (ChatNotificationBean bean : chats) {
                        messageCount += bean.getMessageCount();
                    }
                }
                info.messageCount = messageCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A first message from a sender is saved as given, so its messageCount is whatever the caller
     * set. An existing row gets its count plus one and the new text, while fromName stays as
     * stored. Example: a stored count of 2 becomes 3. A failure in this step is printed, and the
     * summary is still built from the table.
     */
    public NotificationInfo updateNotification(ChatNotificationBean newOne) {
        try {
            ChatNotificationBean history = DbHelper.queryFirst(context, ChatNotificationBean.getTableNameToUser(),
                    ChatNotificationBean.class, "fromId = ?", new String[]{newOne.getFromId()});
            if (null != history) {
                history.setMessageCount(history.getMessageCount() + 1);
                history.setText(newOne.getText());
            } else {
                history = newOne;
            }
            save(history, ChatNotificationBean.getTableNameToUser());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Repeats getNotificationInfo's summary so the result reflects the row just saved.
        NotificationInfo info = null;
        try {
            List<ChatNotificationBean> chats = DbHelper.queryTable(context, ChatNotificationBean.getTableNameToUser(), ChatNotificationBean.class);
            int messageCount = 0;
            info = new NotificationInfo();
            if (chats != null && chats.size() > 0) {
                info.senderCount = chats.size();
                if (chats.size() == 1) {
                    info.fromName = chats.get(0).getFromName();
                    info.content = chats.get(0).getText();
                    messageCount = chats.get(0).getMessageCount();
                } else {
                    for (ChatNotificationBean bean : chats) {
                        messageCount += bean.getMessageCount();
                    }
                }
                info.messageCount = messageCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public void clearNotifications(String id) {
        SessionManager.getInstance(context).delete(ChatNotificationBean.getTableNameToUser(context), "fromId = ?", new String[]{id});
    }

    public void clearAll() {
        // A null where clause and null arguments delete every row in the table.
        SessionManager.getInstance(context).delete(ChatNotificationBean.getTableNameToUser(context), null, null);
    }

}
