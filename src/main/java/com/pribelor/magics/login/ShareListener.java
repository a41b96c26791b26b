/*
 * Forwards ShareSDK platform events to the helper's callback. It reads the field on every event,
 * so a null callback simply drops the event. A completed action counts as success only for the
 * user-info action that showUser starts. Any other completed action is reported through onError
 * with a fixed message, as are platform errors.
 */
package com.pribelor.magics.login;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareListener implements PlatformActionListener {
    final ShareLoginHelper helper;

    ShareListener(ShareLoginHelper shareLoginHelper) {
        helper = shareLoginHelper;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (helper.callback != null){
            helper.callback.onCancel();
        }
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        if (helper.callback != null){
            if (action == Platform.ACTION_USER_INFOR){
                helper.callback.onSuccess(platform);
            } else {
                helper.callback.onError("您的网络不稳定，请重试！");
            }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (helper.callback != null){
            helper.callback.onError("登录失败，请稍后重试！");
        }
    }
}
