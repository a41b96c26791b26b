/*
 * Background job that asks the server to delete one live image, identified by a PublicCircleBean's
 * id. doInBackground builds the delete URL from the current user's access token and sends it
 * through HttpClient2.delete. The reply goes to the activity's messageCallback, and onComplete
 * puts the activity back into full-screen mode.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.PublicCircleBean;
import com.dratatec.basic.async.AsyncJob;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;

class DeleteLiveImageTask extends AsyncJob {
    final PublicCircleBean circleBean;
    final OfficialActivitiesDetailsActivity activity;

    DeleteLiveImageTask(OfficialActivitiesDetailsActivity activity, PublicCircleBean circleBean) {
        this.activity = activity;
        this.circleBean = circleBean;
    }

    @Override
    public void doInBackground() {
        String accessToken = PribeLorApplication.getUser(PribeLorApplication.getInstance()).getAccessToken();
        String url = ServiceCodes.getDeleteLiveImageCode(accessToken,
                "" + this.circleBean.getId());
        // The activity serves both as the request context and as the owner of the callback that
        // handles the reply.
        HttpClient2.delete(this.activity, url, this.activity.messageCallback);
    }

    @Override
    public void onComplete() {
        AppUtils.setFullScreen(this.activity);
    }
}
