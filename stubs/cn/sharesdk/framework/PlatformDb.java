/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the stored sign-in of one platform.
 * No sign-in ever succeeds with this stand-in, so it holds no account: no user, no token.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;
    private String token;
    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;
    private long expiresIn;
    private long expiresTime;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    boolean isValid() {
        // No token is ever stored in this stub, so this is always false; in ShareSDK it turns true
        // once the platform is authorized.
        return token != null && (expiresTime == 0 || expiresTime > System.currentTimeMillis());
    }

    void removeAccount() {
        token = null;
        userId = null;
        userName = null;
        userIcon = null;
        userGender = null;
        expiresIn = 0;
        expiresTime = 0;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public int getPlatformVersion() {
        return 1;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
