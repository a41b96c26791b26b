/*
 * Starts a third-party login either through the WeChat SDK or through a ShareSDK platform, and
 * each constructor begins the login at once. On the ShareSDK path, results arrive through
 * ShareListener, which calls the callback stored here.
 */
package com.pribelor.magics.login;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareLoginHelper {

    private PlatformActionListener listener = new ShareListener(this);
    ShareCallback callback;

    /**
     * Sends a WeChat auth request with scope snsapi_userinfo. The listener is not attached here,
     * so any reply does not pass through ShareListener.
     */
    public ShareLoginHelper(Context context, ShareCallback callback){
        this.callback = callback;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_magics";
        api.sendReq(req);

    }

    public ShareLoginHelper(ShareCallback callback, Platform name) {
        this.callback = callback;
        loginWithPlatform(name);
    }

    /**
     * If the platform already holds a valid account, it is removed first, so the login starts
     * without it. SSO is switched off before showUser triggers the user-info action.
     */
    private void loginWithPlatform(Platform plat) {
        if (plat.isValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(listener);
        plat.showUser(null);
    }

}
