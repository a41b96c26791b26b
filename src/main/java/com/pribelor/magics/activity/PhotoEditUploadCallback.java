/*
 * HTTP callback for the photo upload. asObject returns the raw response, which onSuccess parses as
 * JSON. Failure, server error, network error, a JSON error and a reply without a valid image URL
 * all show the same retry toast. onFinish hides the mask only while THIS_ACTIVITY_STATE is true.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.utils.StringUtils2;
import com.dratatec.basic.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoEditUploadCallback extends HttpCallback {
    final PhotoEditActivity activity;

    @Override
    public Object asObject(String response) {
        return response;
    }

    /**
     * The extra args go unchanged to the HttpCallback constructor.
     */
    PhotoEditUploadCallback(PhotoEditActivity photoEditActivity, String... args) {
        super(args);
        this.activity = photoEditActivity;
    }

    @Override
    public void onFailure(Context context) {
        this.activity.showShort(this.activity.getString(R.string.send_error_retry_text));
    }

    @Override
    public void onServerError(Context context, int statusCode, String message) {
        this.activity.showShort(this.activity.getString(R.string.send_error_retry_text));
    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject json = new JSONObject(String.valueOf(result));
            String imageUrl = json.optString("img_url");
            // The reply counts as sent only if img_url passes isImageUrl. optString gives "" for a
            // missing key, which then reaches this check.
            if (StringUtils2.isImageUrl(imageUrl)) {
                // The chat message is sent with id "-1", an empty sound name, the cached user and
                // the reply's msg_text.
                this.activity.sendChatMessage("-1", imageUrl, "", PribeLorApplication.getCachedUser(), json.optString("msg_text"));
                this.activity.showShort(this.activity.getString(R.string.success_text));
                this.activity.finishAnim();
                return;
            }
            this.activity.showShort(this.activity.getString(R.string.send_error_retry_text));
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.showShort(this.activity.getString(R.string.send_error_retry_text));
        }
    }

    @Override
    public void onFinish() {
        if (this.activity.THIS_ACTIVITY_STATE) {
            this.activity.hideMask();
        }
    }

    @Override
    public void onNetworkError(Context context) {
        this.activity.showShort(this.activity.getString(R.string.send_error_retry_text));
    }
}
