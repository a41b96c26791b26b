/*
 * Stand-in for ShareSDK's Pinterest platform (cn.sharesdk.pinterest.Pinterest): answers as a platform without a signed-in account
 * (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.pinterest;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Pinterest extends Platform {
    public static final String NAME = "Pinterest";

    public Pinterest(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
