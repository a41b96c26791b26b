/*
 * A test Platform that reports a fixed signed-in account. The constructor's name, user id, user
 * name and token are read back through getName and through an anonymous PlatformDb returned by
 * getDb, so a sign-in callback can be driven without a real sign-in.
 */
package cn.sharesdk.framework;

import android.content.Context;

/** A platform with a signed-in account, as ShareSDK hands it to the app after a sign-in. */
public class SignedInPlatform extends Platform {
    private final String name;
    private final PlatformDb db;

    public SignedInPlatform(Context context, String name, final String userId, final String userName,
            final String token) {
        super(context);
        this.name = name;
        this.db = new PlatformDb(name) {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getUserName() {
                return userName;
            }

            @Override
            public String getUserGender() {
                // The gender is "m" for every account built here.
                return "m";
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized PlatformDb getDb() {
        return db;
    }
}
