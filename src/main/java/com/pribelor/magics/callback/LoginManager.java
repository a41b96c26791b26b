/*
 * Runs logins to the chat SDK and the retry path after a failed attempt. login drops a call while
 * loggingIn is set or when either credential is empty. Otherwise it hands off to doLogin, which
 * first logs out and then passes a LoginCallback that holds the credentials and the listener.
 * reconnect starts the task runner when needed and queues the one shared ReconnectTask.
 * finishLogin stops the runner and builds a new one.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.text.TextUtils;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.User;
import com.easemob.chat.EMChatManager;
import com.easemob.util.HanziToPinyin;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.Task;
import com.dratatec.basic.util.TaskRunner;

public class LoginManager {
    private static LoginManager instance;

    /**
     * Set true as soon as a valid login starts; while it is true, further login calls are dropped.
     */
    public boolean loggingIn;

    LoginSuccessListener loginListener;
    /**
     * canReconnect compares this with 5, and init resets it to 0.
     */
    int retryCount = 0;
    Context context;
    private TaskRunner taskRunner;
    private Task reconnectTask = new ReconnectTask(this);


    LoginManager(Context context) {
        this.context = context;
        init();
    }

    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }

        return instance;
    }

    final void doLogin(final String userName, final String password, final LoginSuccessListener listener) {
        loginListener = listener;
        try {
            // Any existing session is logged out first; a failure there is only printed, so the
            // login still goes ahead.
            PribeLorApplication.logoutEM(null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        EMChatManager.getInstance().login(userName, password, new LoginCallback(this, userName, password, listener));
    }


    private void releaseTaskRunner() {
        if (taskRunner != null) {
            if (taskRunner.isEnabled()) {
                taskRunner.stop();
            }

            taskRunner = null;
        }
    }

    public void init() {
        // Replacing the runner reference does not stop the old runner, which is why finishLogin
        // calls releaseTaskRunner before init.
        taskRunner = new TaskRunner(false);
        retryCount = 0;
    }

    protected void setContactHeader(String hearderName, User user) {
        String headerName;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        // The hearderName argument is only compared with item_new_friends, which gets an empty
        // header. Otherwise the header comes from the nick, or from the username when the nick is
        // empty.
        if (hearderName.equals("item_new_friends"))
            user.setHeader("");
        else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // The first character's pinyin token gives the header, its first letter upper-cased.
            // For example, a name starting with 9 already got # above, and any token letter
            // outside a to z also ends up as #.
            user.setHeader(((HanziToPinyin.Token) HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0)).target.substring(0, 1).toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    void reconnect(String username, String password) {
        // Returns without doing anything after releaseAll, until init builds a new runner, and
        // also when either credential is null.
        if (taskRunner == null) {
            return;
        }

        if (username == null) {
            return;
        }

        if (password == null) {
            return;
        }
        Logger.error("登录失败，开始重连...");
        if (!taskRunner.isEnabled()) {
            taskRunner.start();
        }
        taskRunner.submit(reconnectTask);
    }

    synchronized public void login(final String userName, final String password, final LoginSuccessListener listener) {
        if (loggingIn || StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            Logger.error("登录无效，本次登录取消");
            return;
        }

        loggingIn = true;

        // A runner that is running with retries left means an earlier reconnect cycle is active;
        // it is released so it does not overlap the new login.
        if (canReconnect())
        {
            releaseAll();
        }
        doLogin(userName, password, listener);
    }

    /**
     * Ends the current login attempt: pending reconnects are dropped and the retry count starts
     * again from 0.
     */
    void finishLogin() {
        releaseTaskRunner();
        init();
    }

    public void releaseAll() {
        releaseTaskRunner();
        Logger.error("任务已全部释放");
    }

    public boolean canReconnect() {
        // True only when a runner exists, is enabled, and retryCount is below 5; for example, a
        // retryCount of 5 stops further reconnects.
        return !(taskRunner == null || !taskRunner.isEnabled() || retryCount >= 5);
    }


}
