/*
 * Stand-in for ShareSDK's GooglePlus platform (cn.sharesdk.google.GooglePlus): answers as a platform without a signed-in account
 * (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.google;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {
    public static final String NAME = "GooglePlus";

    public GooglePlus(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
