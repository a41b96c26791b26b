/*
 * Background task that posts a recommendation for the item whose id is the first constructor
 * argument. asynchronous builds the URL from that id and sends the cached user's access token as a
 * JSON body. It returns 0 whether or not the post succeeds, and any exception is only printed.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;

class RecommendPostTask2 extends com.dratatec.basic.BaseTask {
    final OfficialActivitiesDetailsActivity activity;

    RecommendPostTask2(OfficialActivitiesDetailsActivity activity, Object... args) {
        super(args);
        this.activity = activity;
    }

    @Override
    public int asynchronous(Context context) {
        try {
            ContentTypes client = new ContentTypes();
            // setContentType is called on the class, not on the client instance created above.
            ContentTypes.setContentType("application/json");
            String url = ServiceCodes.getPostRecommendCode(String.valueOf(this._obj[0]));
            HashMap params = new HashMap();
            params.put("access_token", PribeLorApplication.getCachedUser().getAccessToken());
            client.post(url, AppUtils.getGson().toJson(params));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
