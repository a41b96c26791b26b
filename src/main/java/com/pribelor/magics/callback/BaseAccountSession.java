package com.pribelor.magics.callback;

import com.pribelor.magics.app.PribeLorApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * The chat session of the app. The first getInstance() creates the AccountSession and sets up the
 * chat SDK with the application context.
 */
public abstract class BaseAccountSession extends ChatSession {

    public static synchronized BaseAccountSession getInstance() {
        if (!(ChatSession.getInstance() instanceof BaseAccountSession)) {
            new AccountSession().prepare();
        }
        return (BaseAccountSession) ChatSession.getInstance();
    }

    public static BaseAccountSession getCurrentSession() {
        return getInstance();
    }

    protected void prepare() {
        init(PribeLorApplication.getInstance());
    }

    /**
     * Logs in to the chat server with the stored account.
     */
    public void login(EMCallBack callback) {
        EMChatManager.getInstance().login(getUserName(), store.getPassword(), callback);
    }

    protected void release() {
        logout(null);
    }

    public boolean isConnected() {
        return EMChatManager.getInstance().isConnected();
    }

    public boolean isLogined() {
        return isLoggedIn();
    }

    public boolean isLoaded() {
        return isLoggedIn();
    }

    public boolean isReady() {
        return isLoggedIn();
    }
}
