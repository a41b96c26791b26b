/*
 * Reports the outcome of a share platform action as a short message through
 * activity.postShowShort: success on completion, failure on error and nothing on cancel. Any
 * BaseActivity can host it.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareActionListener implements PlatformActionListener {
    final com.dratatec.basic.BaseActivity activity;

    ShareActionListener(com.dratatec.basic.BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> hashMap) {
        activity.postShowShort("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        activity.postShowShort("分享失败");
    }
}
