/*
 * Stores and reads chat, praise, circle and group messages in per-user tables, and keeps one
 * history row per sender holding the latest message and an unread count. Every save method except
 * the group one first loads or creates the sender's history row, updates it and saves it, then
 * inserts the message itself. The chat, praise and group saves skip messages whose fromId is the
 * logged-in user. History lookups take the numeric id and friend lookups the encrypted one, so ids
 * are converted with TripleDesCipher before the matching query.
 */
package com.pribelor.magics.dao;

import android.app.Activity;
import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.dao.BaseDao;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

public class ChatMessageDao extends BaseDao {
    public ChatMessageDao(Context context) {
        super(context);
    }

    /**
     * Does nothing for a null bean or when a history row already exists for the friend. A
     * non-numeric id is treated as encrypted and decrypted for the lookup. Only the local copy
     * changes, so insertChatHistory gets the bean with its id as passed. Every exception,
     * including a decryption failure, is printed and swallowed.
     */
    public static void createHistoryIfAbsent(Context context, FriendBean bean) {
        try {
            if (bean == null)
                return;
            String id = bean.getId();
            if (!StringUtils2.isInteger(id)) {
                id = TripleDesCipher.decrypt(id);
            }
            com.pribelor.magics.entity.ChatHistoryBean history = DbHelper.queryFirst(context, ChatHistoryBean.getTableNameToUser(context),
                    ChatHistoryBean.class, "fromId = ?", new String[]{id});
            if (history == null) {
                // 不存在，插入一条
                insertChatHistory(context, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the history row by id as given. If it is absent, a numeric id is encrypted to find
     * the friend row, and the friend's id is decrypted back before the history row is built. No
     * row is written when the friend is not stored.
     */
    public static void createHistoryForId(Context context, String id) {
        try {
            com.pribelor.magics.entity.ChatHistoryBean history = DbHelper.queryFirst(context, ChatHistoryBean.getTableNameToUser(context),
                    ChatHistoryBean.class, "fromId = ?", new String[]{id});
            if (history == null) {
                // 不存在，插入一条
                if (StringUtils2.isInteger(id)) {
                    id = TripleDesCipher.encrypt(id);
                }
                FriendBean bean = DbHelper.queryFirst(context, FriendBean.getTableNameToUser(context), FriendBean.class,
                        "id = ?", new String[]{id});
                if (bean != null) {
                    if (!StringUtils2.isInteger(bean.getId())) {
                        bean.setId(TripleDesCipher.decrypt(bean.getId()));
                    }
                    insertChatHistory(context, bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh history row with zero unread, state 1 and the current time in milliseconds as
     * a string, addressed to the logged-in user. There is no try block, so a missing user or
     * failed insert throws into the callers, which catch it.
     */
    private static void insertChatHistory(Context context, FriendBean bean) {
        com.pribelor.magics.entity.ChatHistoryBean history = new com.pribelor.magics.entity.ChatHistoryBean();
        history.setFromName(bean.getFriendName());
        history.setUnread(0);
        history.setFromId(bean.getId());
        history.setToId(PribeLorApplication.getUser(context).getUserId());
        history.setCreateTime(System.currentTimeMillis() + "");
        history.setState(1);
        history.setFromAvatar(bean.getAvatar());
        DbHelper.insert(
                SessionManager.getInstance(context).getWritableDatabase(),
                ChatHistoryBean.getTableNameToUser(context),
                history);
    }

    /**
     * Returns one friend's unread messages, newest first. The length(url) > 10 test keeps only
     * rows whose url is longer than ten characters. hasUnreadMessages uses the same filter, so the
     * two agree.
     */
    public List<ChatMessageBean> getUnreadMessages(String friendId) {
        List<ChatMessageBean> messages = null;
        try {
            messages = DbHelper.queryTableWhere(context, ChatMessageBean.getTableNameToUser(context),
                    ChatMessageBean.class, "fromId = ? and readState = ? and length(url) > 10",
                    new String[]{friendId, "0"}, "createTime desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Deletes the current user's chat message rows whose state and sendState are both 0. The
     * activity serves only as the context.
     */
    public void resetSendState(Activity friendListActivity) {
        SessionManager.getInstance(friendListActivity)
                .delete(ChatMessageBean.getTableNameToUser(friendListActivity),
                        "state = ? and sendState = ?", new String[]{"0", "0"});
    }

    /**
     * Returns false without writing when the sender is the logged-in user. Otherwise unread rises
     * by one only for a praise with a non-empty url and readState 0, and true is returned. There
     * is no try block here, so any exception from the lookup or the writes propagates to the
     * caller.
     */
    public boolean savePraiseMessage(PraiseMessageBean bean) {
        boolean b = false;
        UserInfoBean user = PribeLorApplication.getUser(context);
        if (null != user && user.getUserId().equals(bean.getFromId())) {
            return b;
        }
        // praise messages share one history entry with this fixed sender id
        ChatHistoryBean history = findOne(
                ChatHistoryBean.getTableNameToUser(context), "fromId = ?",
                ChatHistoryBean.class,
                "-12");
        if (null == history) {
            history = new ChatHistoryBean();
        }
        history.setPraiseMessageBean(bean);
        if (!StringUtils.isEmpty(bean.getUrl()) && bean.getReadState() == 0) {
            history.setUnread(history.getUnread() + 1);
        }
        history.setCreateTime(System.currentTimeMillis() + "");
        save(history, ChatHistoryBean.getTableNameToUser(context));
        insert(bean, PraiseMessageBean.getTableNameToUser(context));

        b = true;
        return b;
    }

    /**
     * Keeps one circle history row per sender. The read flag sets readState to 1 or 0 on that row,
     * replacing the old value rather than counting. Unlike the chat save, the user's own messages
     * are not skipped. It returns false only if something throws, including when item is not a
     * CircleMessageBean.
     */
    public <T extends DbEntity> boolean saveCircleMessage(T item, boolean read) {
        boolean b = false;
        try {
            CircleMessageBean bean = (CircleMessageBean) item;
            CircleHistoryBean history = findOne(
                    CircleHistoryBean.getTableNameToUser(context), "fromId = ?",
                    CircleHistoryBean.class,
                    bean.getFromId());
            if (null == history) {
                history = new CircleHistoryBean();
            }
            history.setCircleMessageBean((CircleMessageBean) bean);
            int re = 0;
            if (read) {
                re = 1;
            }
            history.setReadState(re);
            save(history, CircleHistoryBean.getTableNameToUser(context));
            insert(bean, CircleMessageBean.getTableNameToUser(context));
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns false for the user's own messages or on any exception, such as item not being a
     * ChatMessageBean. Example: a history row with unread 2 plus a new message with readState 0 is
     * saved with unread 3 and the current time. An already-read message leaves unread at 2.
     */
    public <T extends DbEntity> boolean saveChatMessage(T item) {
        try {
            ChatMessageBean bean = (ChatMessageBean) item;
            UserInfoBean user = PribeLorApplication.getUser(context);
            if (null != user && user.getUserId().equals(bean.getFromId())) {
                return false;
            }
            ChatHistoryBean history = findOne(
                    ChatHistoryBean.getTableNameToUser(context), "fromId = ?",
                    ChatHistoryBean.class,
                    bean.getFromId());
            if (null == history) {
                history = new ChatHistoryBean();
            }
            history.setChatDriftBean((ChatMessageBean) bean);
            if (bean.getReadState() == 0)
                history.setUnread(history.getUnread() + 1);
            history.setCreateTime(System.currentTimeMillis() + "");
            save(history, ChatHistoryBean.getTableNameToUser(context));
            insert((ChatMessageBean) bean, ChatMessageBean.getTableNameToUser(context));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<CircleMessageBean> getCircleMessages(String id) {
        List<CircleMessageBean> messages = null;
        try {
            messages = DbHelper.queryTableWhere(context,
                    CircleMessageBean.getTableNameToUser(context), CircleMessageBean.class,
                    "fromId = ?", new String[]{id},
                    "createTime desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Group messages get no history row. After the own-message check, the message is only
     * inserted.
     */
    public <T extends DbEntity> boolean saveGroupChatMessage(T item) {
        try {
            GroupChatHistoryBean bean = (GroupChatHistoryBean) item;
            UserInfoBean user = PribeLorApplication.getUser(context);
            if (null != user && user.getUserId().equals(bean.getFromId())) {
                return false;
            }
            insert(bean,
                    GroupChatHistoryBean.getTableNameToUser(context));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the conversation with one peer, meaning rows sent by or to id, oldest first.
     */
    public List<ChatMessageBean> getChatMessages(String id) {
        List<ChatMessageBean> messages = null;
        try {
            messages = DbHelper.queryTableWhere(context, ChatMessageBean.getTableNameToUser(context),
                    ChatMessageBean.class, "fromId = ? or toId = ?",
                    new String[]{id, id}, "createTime asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Matches group rows on toId only, oldest first.
     */
    public List<GroupChatHistoryBean> getGroupChatMessages(String id) {
        List<GroupChatHistoryBean> messages = null;
        try {
            messages = DbHelper.queryTableWhere(context,
                    GroupChatHistoryBean.getTableNameToUser(context),
                    GroupChatHistoryBean.class, "toId = ?", new String[]{id},
                    "createTime asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Inserts the messages into tableName in one transaction.
     */
    public boolean insertMessages(List<CircleMessageBean> messages, String tableName) {
        // Copies the list into an array for DbHelper.insert's varargs parameter. A null list
        // throws NullPointerException.
        return DbHelper.insert(SessionManager.getInstance(context).getWritableDatabase(), tableName,
                messages.toArray(new CircleMessageBean[messages.size()]));
    }

    /**
     * True when at least one row passes the same unread filter as getUnreadMessages.
     */
    public boolean hasUnreadMessages(String friendId) {
        return exists(ChatMessageBean.getTableNameToUser(context), "fromId = ? and readState = ? and length(url) > 10",
                friendId, "0");
    }
}
