/*
 * For request code 11, reads every PublicCircleBean row from the current user's table and hands
 * the list to securityHandler as message 12. All other codes do nothing. async always returns
 * null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.PublicCircleBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.db.DbHelper;

import java.util.List;

class PublicCircleLoadTask implements AsyncCallback {
    final PublicCircleActivity activity;

    PublicCircleLoadTask(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override
    public Object async(int i, Object obj) {
        List list;
        if (i != 11) {
            return null;
        }
        try {
            list = DbHelper.queryAll(this.activity, PublicCircleBean.getTableNameToUser(this.activity), PublicCircleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query still posts message 12, now with a null list, so the handler must
            // accept null.
            list = null;
        }
        // The message is posted 200 ms later and not at once.
        this.activity.securityHandler.sendMessageDelayed(this.activity.securityHandler.obtainMessage(12, list), 200L);
        return null;
    }
}
