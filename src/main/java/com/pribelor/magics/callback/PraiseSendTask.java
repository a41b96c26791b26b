package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.PraiseMessageBean;
import com.dratatec.basic.BaseTask;

/**
 * Delayed send of praise messages without a callback. It stops at the first sender id of ten or
 * more characters, as the direct send does.
 */
final class PraiseSendTask extends BaseTask {

    PraiseSendTask(Object... obj) {
        super(obj);
    }

    @Override
    public int asynchronous(Context context) {
        PraiseMessageBean[] msgs = (PraiseMessageBean[]) _obj[0];
        for (PraiseMessageBean msg : msgs) {
            if (msg.getFromId().length() >= 10) break;
            MessageSender.sendMessageBean(msg, 8, null);
        }
        return 0;
    }

}
