/*
 * On a failed praise send, resends the bean once with protocol type 8 and no callback while the
 * network is up; a failure while offline is dropped.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.PraiseMessageBean;
import com.dratatec.basic.util.AppUtils;

final class PraiseSendCallback extends BaseCallback {

    final Context context;

    PraiseSendCallback(Object message, Context context) {
        super(message);
        this.context = context;
    }

    @Override
    public void onError(int i, String s) {
        if (AppUtils.isNetworkAvailable(context))
            MessageSender.sendMessageBean((PraiseMessageBean) payload, 8, null);
    }

}
