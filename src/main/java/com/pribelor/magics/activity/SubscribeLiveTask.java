/*
 * Sends a subscribe request for SubscribeLiveActivity and reflects it on screen. The mask and
 * progress bar are shown in onStart and hidden in onFinish. A failure shows a short failure
 * message. On success, if THIS_ACTIVITY_STATE is true, the adapter item at activity.position is
 * marked selected, PribeLorApplication.cacheBool is set and a success message is shown.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;

class SubscribeLiveTask extends HttpCallback {
    final SubscribeLiveActivity activity;

    SubscribeLiveTask(SubscribeLiveActivity activity, String... params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        this.activity.getView(R.id.maskBar).setVisibility(View.VISIBLE);
        this.activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(Context context, int status, String msg) {
        this.activity.showShort("订阅失败");
    }

    @Override
    public void onSuccess(Object result) {
        if (this.activity.THIS_ACTIVITY_STATE) {
            // activity.position must still refer to the item that was tapped when the request was
            // sent.
            LiveMessageBean message = (LiveMessageBean) this.activity.adapter.getItem(this.activity.position);
            // The subscribed channel, when the adapter still has it at the saved position, is
            // marked and redrawn without its subscribe button.
            if (message != null) {
                message.setIsSelected(true);
                this.activity.adapter.notifyDataSetChanged();
            }
            // This is set even when no item was found at that position.
            PribeLorApplication.cacheBool = true;
            this.activity.showShort("订阅成功");
        }
    }

    @Override
    public void onFinish() {
        this.activity.getView(R.id.maskBar).setVisibility(View.GONE);
        this.activity.getView(R.id.progressBar1).setVisibility(View.GONE);
    }
}
