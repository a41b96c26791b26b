/*
 * On a failed circle send, resends the same bean once with protocol type 0 and no callback while
 * the network is available; a failure while offline is dropped without any state change.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.util.AppUtils;

final class CircleSendCallback extends BaseCallback {

    final Context context;

    CircleSendCallback(Object message, Context context) {
        super(message);
        this.context = context;
    }

    @Override
    public void onError(int i, String s) {
        if (AppUtils.isNetworkAvailable(context))
            MessageSender.sendMessageBean((CircleMessageBean) payload, 0, null);
    }

}
