/*
 * Stand-in for ShareSDK's onekeyshare sample callback (cn.sharesdk.onekeyshare.ShareContentCustomizeDemo):
 * leaves the share content as the app set it.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
    @Override
    public void onShare(Platform platform, Platform.ShareParams params) {
    }
}
