/*
 * Sends a list of chat messages and records a chat history entry for each message's recipient.
 * Lists of more than 15 messages are split into one background task per message, while shorter
 * lists go out in a single sendChatMessages call.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.BasicService;

import java.util.List;
import java.util.UUID;

class ReleaseSaveMessagesTask extends BaseTask {
    final ReleaseActivity activity;

    ReleaseSaveMessagesTask(ReleaseActivity activity, Object... obj) {
        super(obj);
        this.activity = activity;
    }

    @Override
    public void enter(Context context) {
        // The first argument must be the message list; a null or empty list does nothing.
        List<ChatMessageBean> messageList = (List<ChatMessageBean>) _obj[0];
        if (messageList != null && messageList.size() > 0) {
            // Example: 16 messages start 16 ReleaseSaveMessageTask instances, while 15 messages
            // use the single batch call.
            if (messageList.size() > 15) { // 当消息量大于15条需要进入异步后台运行
                for (ChatMessageBean message : messageList) {
                    // Each task is keyed by a new random UUID, and the 10 is passed to startTask
                    // unchanged.
                    BasicService.startTask(PribeLorApplication
                                    .getInstance(),
                            // 唯一标识
                            UUID.randomUUID().toString(),
                            10,
                            new ReleaseSaveMessageTask(this, message));
                    // History is created once per message, so a recipient with several messages
                    // gets this call several times.
                    ChatMessageDao.createHistoryForId(
                            PribeLorApplication
                                    .getInstance(), message.getToId());
                }
            } else {
                MessageSender.sendChatMessages(PribeLorApplication
                                .getInstance(),
                        messageList.toArray(new ChatMessageBean[messageList
                                .size()]));
                for (ChatMessageBean message : messageList) {
                    ChatMessageDao.createHistoryForId(
                            PribeLorApplication
                                    .getInstance(), message.getToId());
                }
            }
        }
    }
}
