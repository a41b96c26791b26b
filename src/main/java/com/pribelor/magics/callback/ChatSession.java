/*
 * Holds the chat session that links an AccountStore to the chat SDK, reachable through the static
 * getInstance. init must run before the account methods, because store stays null until init runs.
 * setConnectionListener must be called before init, because the listener is handed to the SDK only
 * inside init. The name and password are kept here only after the store accepts them.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;

public abstract class ChatSession {
    private static ChatSession instance = null;

    protected Context context = null;
    protected AccountStore store = null;
    protected EMConnectionListener connectionListener = null;
    protected String userName = null;
    protected String password = null;

    private boolean initialized = false;

    static public ChatSession getInstance() {
        return instance;
    }

    /**
     * Each construction replaces the static instance, so getInstance returns the subclass object
     * built last.
     */
    public ChatSession() {
        instance = this;
    }

    /**
     * Returning null makes init fall back to a PreferencesAccountStore on the same context.
     */
    abstract protected AccountStore createStore();

    protected void configureOptions() {
        EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
    }

    public void logout(EMCallBack callback) {
        try {
            EMChatManager.getInstance().logout(new LogoutCallback(this, callback));
        } catch (Exception e) {
            // Even when the SDK call throws, the caller's callback gets onSuccess, so code waiting
            // on logout still continues.
            if (callback != null) {
                callback.onSuccess();
            }

            e.printStackTrace();
        }
    }

    public String getUserName() {
        // The store's name is read once and cached; a later setUserName replaces the cache only
        // when the store accepts the new name.
        if (userName == null) {
            userName = store.getUserName();
        }

        return userName;
    }

    public void setConnectionListener(EMConnectionListener listener){
        connectionListener = listener;
    }

    public void setUserName(String name) {
        if (name != null) {
            if (store.isValidUserName(name)) {
                userName = name;
            }
        }
    }

    public boolean isLoggedIn() {
        // Reads the store on every call rather than the cached fields, so after a logout clears
        // the password this returns false.
        return EMChatManager.getInstance().isConnected() && store.getUserName() != null && store.getPassword() != null;
    }

    synchronized public boolean init(Context context) {
        // The initialized flag and the synchronized lock make repeat or concurrent calls do
        // nothing, and every call returns true.
        if (!initialized) {
            this.context = context;
            store = createStore();

            if (store == null) {
                store = new PreferencesAccountStore(this.context);
            }

            EMChat.getInstance().init(context);

            if (store.isSandboxMode()) {
                EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);
            }

            if (store.isDebugMode()) {
                EMChat.getInstance().setDebugMode(true);
            }

            configureOptions();
            registerListeners();

            initialized = true;

            EMChat.getInstance().setAppInited();
        }

        return true;
    }

    protected void registerListeners() {
        // Registers whatever listener was set before init; a listener set later is never
        // registered.
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        EMChatManager.getInstance().registerEventListener(
                new ChatEventListener(),
                new EMNotifierEvent.Event[]{
                        Event.EventNewMessage,
                        Event.EventOfflineMessage,
                        Event.EventNewCMDMessage
                        }
        );
    }

    public void setPassword(String pass) {
        if (store.isValidPassword(pass)) {
            password = pass;
        }
    }
}
