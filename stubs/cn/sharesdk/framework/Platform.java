/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a social platform answering as one that
 * has no signed-in account and cannot reach its service: isValid() is false, and authorizing,
 * reading the user, sharing, listing and following friends all end in onError of the listener, on
 * a background thread as in the SDK. The action codes are the SDK's.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Every action call builds its failure text from getName(), so a subclass only supplies the name.
 * The listener set at the moment of the call is the one told of the error.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    protected final Context context;
    private PlatformDb db;
    private volatile PlatformActionListener listener;
    private boolean ssoDisabled;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public synchronized PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(getName());
        }
        return db;
    }

    public boolean isValid() {
        return getDb().isValid();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This only records the flag, which nothing here reads; in ShareSDK, disabling SSO makes
     * authorization use the web page instead of the platform's app.
     */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void authorize() {
        fail(ACTION_AUTHORIZING, "sign-in to " + getName() + " is not available");
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR, "no " + getName() + " account is signed in");
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE, "no " + getName() + " account is signed in");
    }

    public void listFriend(int count, int page, String account) {
        fail(ACTION_GETTING_FRIEND_LIST, "no " + getName() + " account is signed in");
    }

    public void followFriend(String account) {
        fail(ACTION_FOLLOWING_USER, "no " + getName() + " account is signed in");
    }

    public void removeAccount() {
        getDb().removeAccount();
    }

    /**
     * removeCookie is ignored in this stub, whereas in ShareSDK a true value also clears the
     * platform's web cookies.
     */
    public void removeAccount(boolean removeCookie) {
        removeAccount();
    }

    private void fail(final int action, String reason) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        final Throwable error = new IllegalStateException(reason);
        new Thread(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, action, error);
            }
        }, "ShareSDK-" + getName()).start();
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();
        public String title;
        public String text;
        public String titleUrl;
        public String imagePath;

        public void setText(String text) {
            this.text = text;
            params.put("text", text);
        }

        public void setTitle(String title) {
            this.title = title;
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
            params.put("imagePath", imagePath);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setComment(String comment) {
            params.put("comment", comment);
        }
    }
}
