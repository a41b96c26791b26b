/*
 * Deferred work scheduled by sendCircleMessages while logged out; when run, it sends every bean of
 * the CircleMessageBean array held in _obj[0] with protocol type 0 and no callback.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.BaseTask;

final class CircleSendTask extends BaseTask {

    CircleSendTask(Object... obj) {
        super(obj);
    }

    @Override
    public int asynchronous(Context context) {
        CircleMessageBean[] msgs = (CircleMessageBean[]) _obj[0];
        for (CircleMessageBean msg : msgs) {
            MessageSender.sendMessageBean(msg, 0, null);
        }
        return 0;
    }

}
