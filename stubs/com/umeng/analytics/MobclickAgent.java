/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): page and session
 * tracking calls. Nothing is collected or sent; the calls only return.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }
}
