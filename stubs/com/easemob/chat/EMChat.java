/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChat): SDK set-up. It keeps the
 * application context that the chat broadcasts are sent from; broadcasts wait until the app
 * calls setAppInited, as the SDK's do.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class EMChat {
    private static final EMChat instance = new EMChat();

    private Context context;
    private boolean appInited;
    private boolean debugMode;
    private EMChatConfig.EMEnvMode envMode = EMChatConfig.EMEnvMode.EMProductMode;
    private final List<Intent> pendingBroadcasts = new ArrayList<Intent>();

    private EMChat() {
    }

    public static EMChat getInstance() {
        return instance;
    }

    /** Keeps the application context that the chat broadcasts are sent from. */
    public synchronized void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    public void setAppInited() {
        List<Intent> pending;
        Context target;
        synchronized (this) {
            appInited = true;
            target = context;
            if (target == null) {
                return;
            }
            pending = new ArrayList<Intent>(pendingBroadcasts);
            pendingBroadcasts.clear();
        }
        for (Intent intent : pending) {
            target.sendOrderedBroadcast(intent, null);
        }
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized void setEnv(EMChatConfig.EMEnvMode envMode) {
        this.envMode = envMode;
    }

    synchronized Context getContext() {
        return context;
    }

    /** Sends the ordered broadcast now, or once the app is inited. */
    void sendOrderedBroadcast(Intent intent) {
        Context target;
        synchronized (this) {
            if (!appInited || context == null) {
                pendingBroadcasts.add(intent);
                return;
            }
            target = context;
        }
        target.sendOrderedBroadcast(intent, null);
    }
}
