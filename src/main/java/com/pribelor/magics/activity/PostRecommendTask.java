/*
 * Posts a recommend request from the background. It builds the request URL from the first task
 * argument, sets a JSON content type and sends the cached user's access token as a JSON body. Any
 * exception is printed and swallowed, and asynchronous returns 0 in every case.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class PostRecommendTask extends BaseTask {
    final PublicCircleActivity activity;

    PostRecommendTask(PublicCircleActivity activity, Object... obj) {
        super(obj);
        this.activity = activity;
    }

    @Override
    public int asynchronous(Context context) {
        try {
            ContentTypes client = new ContentTypes();
            // The content type is set before post, so the JSON body below goes out with it.
            ContentTypes.setContentType("application/json");
            String url = ServiceCodes
                    .getPostRecommendCode(String.valueOf(_obj[0]));
            Map<String, String> headers = new HashMap<>();
            // The body is a one-entry map that Gson serialises into a JSON object keyed
            // access_token. If getCachedUser returns null here, the resulting exception falls into
            // the catch below.
            headers.put("access_token", PribeLorApplication.getCachedUser()
                    .getAccessToken());
            client.post(url, AppUtils.getGson().toJson(headers));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
