/*
 * Holds the current user id and chat token as static state, and drives chat login through the
 * LoginManager singleton. restoreUser or loadCurrentUser fills the id from the stored user and
 * derives the token by encoding that id with FileNameUtil. login then does nothing if a login is
 * running or the session is already logged in as that id. Otherwise it hands the id and token to
 * the manager with a LoginSuccessNotifier.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.StringUtils;

public class LoginHelper {

    /**
     * Created lazily on the first getInstance call.
     */
    private static LoginHelper instance;
    private static String userId;
    private static String token;

    private LoginHelper() {
    }

    public static void setUserId(String userId) {
        LoginHelper.userId = userId;
    }

    /**
     * 恢复当前用户并登录聊天服务器
     */
    public static void restoreUser(Context context) {
        if (context != null) {
            UserInfoBean user = PribeLorApplication.getUser(context);
            if (user != null) {
                LoginHelper.setUserId(user.getId());
                LoginHelper.setToken(FileNameUtil.encode(user.getId()));

                //登录聊天服务器
                LoginHelper.getInstance().login(context);

            }
        }
    }

    public static void setToken(String token) {
        LoginHelper.token = token;
    }

    public static LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    //获取用户ID
    public static String getUserId() {
        // Returns an empty string instead of null when no id is set.
        return userId == null ? "" : userId;
    }

    //获得环信对应的token
    public static String getToken() {
        return token == null ? "" : token;
    }


    /**
     * 登录环信会话
     */
    public void login(Context context) {

        // Loads the stored user when either credential is empty.
        if ((StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)) && PribeLorApplication.getInstance().getApplicationContext() != null) {
            //如果没有就加载
            loadCurrentUser();
        }

        //如果正在登录，取消
        if (getSessionManager().loggingIn) {
            Logger.error("重复登录，本次登录取消");
            return;
        }
        if (getUserId() == null || getToken() == null) {
            return;
        }
        // A live session for the same id makes this a no-op; a session under another id goes on to
        // a new login.
        if (AccountSession.getCurrentSession().isLoggedIn()
                && getUserId().equals(AccountSession.getCurrentSession().getUserName())) {
            return;
        }

        getSessionManager().login(getUserId(), getToken(), new LoginSuccessNotifier(this));

    }


    /**
     * 加载当前用户
     */
    public boolean loadCurrentUser() {
        boolean loggedIn = false;
        // Passes null for the context, unlike restoreUser, which passes its own.
        UserInfoBean user = PribeLorApplication.getUser(null);
        if (user != null) {
            LoginHelper.userId = user.getUserId();
            // Token is derived from the id just assigned, the same way restoreUser derives it.
            LoginHelper.token = FileNameUtil.encode(userId);
            loggedIn = true;
        }
        return loggedIn;
    }

    /**
     * 获得环信登录管理器
     */
    public LoginManager getSessionManager() {
        return LoginManager.getInstance(PribeLorApplication.getInstance().getApplicationContext());
    }
}
