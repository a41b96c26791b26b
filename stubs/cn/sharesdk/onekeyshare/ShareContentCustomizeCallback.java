/*
 * Stand-in for ShareSDK's onekeyshare (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback):
 * lets the app adjust the share content for a platform before it is shared.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams params);
}
