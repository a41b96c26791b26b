/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): set-up and the platform instances by
 * name (one instance per name, as in the SDK). Every platform answers as one without a signed-in
 * account (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.pinterest.Pinterest;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

public class ShareSDK {
    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /**
     * Empty here; in ShareSDK this call shuts the SDK down.
     */
    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = create(appContext, name);
            platforms.put(name, platform);
        }
        return platform;
    }

    private static Platform create(Context context, final String name) {
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
        if (QQ.NAME.equals(name)) return new QQ(context);
        if (QZone.NAME.equals(name)) return new QZone(context);
        if (TencentWeibo.NAME.equals(name)) return new TencentWeibo(context);
        if (Renren.NAME.equals(name)) return new Renren(context);
        if (Facebook.NAME.equals(name)) return new Facebook(context);
        if (Twitter.NAME.equals(name)) return new Twitter(context);
        if (GooglePlus.NAME.equals(name)) return new GooglePlus(context);
        if (Pinterest.NAME.equals(name)) return new Pinterest(context);
        // A name with no platform class still gets a Platform here, while ShareSDK gives null for
        // a platform it does not have.
        return new Platform(context) {
            @Override
            public String getName() {
                return name;
            }
        };
    }
}
