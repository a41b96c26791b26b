/*
 * ShareSDK result listener for the official activity page that posts a short toast. Success and
 * error each get a fixed message, and cancellation is silent.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareCallback implements PlatformActionListener {
    final OfficialActivitiesDetailsActivity activity;

    ShareCallback(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        this.activity.postShowShort("分享成功");
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        // The Throwable is dropped, so the user sees only the fixed failure text.
        this.activity.postShowShort("分享失败");
    }
}
