/*
 * Background job for ReleaseToLiveActivity. Tag 5 reads every row of the table named by
 * ReleaseLiveListBean.getTableNameToUser as ReleaseLiveListBean objects. A failure is printed and,
 * like any other tag, yields null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ReleaseLiveListBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.db.DbHelper;

class ReleaseLiveDbLoader implements AsyncCallback {
    final ReleaseToLiveActivity activity;

    ReleaseLiveDbLoader(ReleaseToLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object async(int tag, Object data) {
        if (tag == 5) {
            try {
                return DbHelper.queryAll(this.activity, ReleaseLiveListBean.getTableNameToUser(this.activity), ReleaseLiveListBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
