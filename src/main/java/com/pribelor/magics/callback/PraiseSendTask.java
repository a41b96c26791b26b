/*
 * Scheduled by sendPraiseMessages while logged out, it sends each bean of the PraiseMessageBean
 * array in _obj[0] with protocol type 8.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.PraiseMessageBean;
import com.dratatec.basic.BaseTask;

/**
 * Delayed send of praise messages without a callback.
 */
final class PraiseSendTask extends BaseTask {

    PraiseSendTask(Object... obj) {
        super(obj);
    }

    @Override
    public int asynchronous(Context context) {
        // _obj[0] must be the array itself, which is why the caller wraps msgs in an Object array.
        PraiseMessageBean[] msgs = (PraiseMessageBean[]) _obj[0];
        for (PraiseMessageBean msg : msgs) {
            MessageSender.sendMessageBean(msg, 8, null);
        }
        return 0;
    }

}
