/*
 * Stand-in for ShareSDK's Facebook platform (cn.sharesdk.facebook.Facebook): answers as a platform without a signed-in account
 * (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
