/*
 * Background job for ArSelectedActivity: tag 1 reads every group row from the activity's database
 * with no selection arguments, and other tags return null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ArGroupBean;
import com.dratatec.basic.AsyncCallback;

class ArSelectedGroupLoader implements AsyncCallback {
    final ArSelectedActivity activity;

    ArSelectedGroupLoader(ArSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object async(int tag, Object data) {
        if (tag == 1) {
            return this.activity.database.findAll(ArGroupBean.class, new String[0]);
        }
        return null;
    }
}
