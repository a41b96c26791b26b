/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatManager): log in and out of the
 * chat account, conversations, and sending and receiving messages through the in-memory chat
 * service (EMChatServer). A message sent to a user or to a group's members is stored in each
 * receiver's conversation; a receiver logged in in this process gets it at once (event listeners
 * and, for non-command messages, the ordered new-message broadcast with extras "msgid", "from" and
 * "type"), any other receiver gets it as an offline message on its next login. Asynchronous calls,
 * callbacks and events run on one chat worker thread, as in the SDK.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private static final EMChatManager instance = new EMChatManager();

    private final EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final List<Registration> eventListeners = new CopyOnWriteArrayList<Registration>();
    private final EMChatServer.Account noAccount = new EMChatServer.Account(null);
    private String currentUser;
    private boolean connected;
    private Handler worker;

    private static final class Registration {
        final EMEventListener listener;
        final Set<EMNotifierEvent.Event> events;

        Registration(EMEventListener listener, Set<EMNotifierEvent.Event> events) {
            this.listener = listener;
            this.events = events;
        }
    }

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public String getNewMessageBroadcastAction() {
        Context context = EMChat.getInstance().getContext();
        return "easemob.newmsg." + (context != null ? context.getPackageName() : "");
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only emptiness is checked here: any non-empty name and password log in, and no
                // account has to exist first. The SDK checks them with the Easemob server.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    if (callback != null) {
                        callback.onError(EMChatServer.ERROR_INVALID_USER, "invalid user or password");
                    }
                    return;
                }
                List<EMMessage> offline;
                synchronized (EMChatServer.LOCK) {
                    currentUser = userName;
                    connected = true;
                    EMChatServer.Account account = EMChatServer.account(userName);
                    offline = new ArrayList<EMMessage>(account.offline);
                    account.offline.clear();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                deliverOffline(offline);
            }
        });
    }

    public void logout() {
        synchronized (EMChatServer.LOCK) {
            currentUser = null;
            connected = false;
        }
    }

    public void logout(final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                logout();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public boolean isConnected() {
        synchronized (EMChatServer.LOCK) {
            return connected;
        }
    }

    String getCurrentUserName() {
        synchronized (EMChatServer.LOCK) {
            return currentUser;
        }
    }

    /** The logged-in user's name; throws the SDK's "not connected" error otherwise. */
    String requireUser() throws EaseMobException {
        synchronized (EMChatServer.LOCK) {
            if (!connected || currentUser == null) {
                throw new EaseMobException(EMChatServer.ERROR_NOT_CONNECTED, EMChatServer.NOT_CONNECTED);
            }
            return currentUser;
        }
    }

    /**
     * Only the in-memory account keeps the nick here; the SDK sends it to the Easemob server.
     */
    public boolean updateCurrentUserNick(String nick) {
        synchronized (EMChatServer.LOCK) {
            if (!connected || currentUser == null) {
                return false;
            }
            EMChatServer.account(currentUser).nick = nick;
            return true;
        }
    }

    /** Conversations are kept in memory by the chat service, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public EMConversation getConversation(String username) {
        synchronized (EMChatServer.LOCK) {
            return currentAccount().conversation(username);
        }
    }

    public EMMessage getMessage(String msgId) {
        synchronized (EMChatServer.LOCK) {
            for (EMConversation conversation : currentAccount().conversations.values()) {
                EMMessage message = conversation.findMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
            return null;
        }
    }

    private EMChatServer.Account currentAccount() {
        return currentUser != null ? EMChatServer.account(currentUser) : noAccount;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** An empty or null event list registers the listener for every event. */
    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        if (listener == null) {
            return;
        }
        for (Registration registration : eventListeners) {
            if (registration.listener == listener) {
                eventListeners.remove(registration);
            }
        }
        Set<EMNotifierEvent.Event> filter = events == null || events.length == 0
                ? EnumSet.allOf(EMNotifierEvent.Event.class)
                : EnumSet.copyOf(Arrays.asList(events));
        eventListeners.add(new Registration(listener, filter));
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        deliver(message);
    }

    /**
     * This stub never calls onProgress; the SDK reports upload progress through it for messages
     * with attachments.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(message);
                } catch (EaseMobException e) {
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    private void deliver(EMMessage message) throws EaseMobException {
        final List<EMMessage> live = new ArrayList<EMMessage>();
        synchronized (EMChatServer.LOCK) {
            String sender = requireUser();
            String to = message.getTo();
            if (TextUtils.isEmpty(to)) {
                throw new EaseMobException(EMChatServer.ERROR_GENERAL, "message has no receiver");
            }
            message.from = sender;
            boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
            List<String> receivers;
            if (group) {
                receivers = new ArrayList<String>(EMChatServer.groupMembers(to));
                receivers.remove(sender);
            } else {
                receivers = Collections.singletonList(to);
            }
            if (message.type != EMMessage.Type.CMD) {
                EMChatServer.account(sender).conversation(to).addMessage(message, false);
            }
            for (String receiver : receivers) {
                if (EMChatServer.blocks(receiver, sender)) {
                    continue;
                }
                EMMessage copy = message.copyForReceiver();
                EMChatServer.Account account = EMChatServer.account(receiver);
                if (copy.type != EMMessage.Type.CMD) {
                    account.conversation(group ? to : sender).addMessage(copy, true);
                }
                if (receiver.equals(currentUser)) {
                    live.add(copy);
                } else {
                    account.offline.add(copy);
                }
            }
        }
        for (final EMMessage copy : live) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyReceived(copy);
                }
            });
        }
    }

    private void notifyReceived(EMMessage message) {
        if (message.type == EMMessage.Type.CMD) {
            fire(EMNotifierEvent.Event.EventNewCMDMessage, message);
            return;
        }
        fire(EMNotifierEvent.Event.EventNewMessage, message);
        Intent intent = new Intent(getNewMessageBroadcastAction());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", message.getFrom());
        intent.putExtra("type", message.type.ordinal());
        EMChat.getInstance().sendOrderedBroadcast(intent);
    }

    private void deliverOffline(List<EMMessage> messages) {
        List<EMMessage> normal = new ArrayList<EMMessage>();
        for (EMMessage message : messages) {
            if (message.type == EMMessage.Type.CMD) {
                fire(EMNotifierEvent.Event.EventNewCMDMessage, message);
            } else {
                normal.add(message);
            }
        }
        if (!normal.isEmpty()) {
            fire(EMNotifierEvent.Event.EventOfflineMessage, normal);
        }
    }

    private void fire(EMNotifierEvent.Event event, Object data) {
        for (Registration registration : eventListeners) {
            if (registration.events.contains(event)) {
                try {
                    registration.listener.onEvent(new EMNotifierEvent(event, data));
                } catch (RuntimeException e) {
                    Log.e(TAG, "event listener failed on " + event, e);
                }
            }
        }
    }

    /** Runs the task on the chat worker thread, starting it again if its looper has quit. */
    synchronized void post(final Runnable task) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "chat task failed", e);
                }
            }
        };
        if (worker == null || !worker.post(guarded)) {
            HandlerThread thread = new HandlerThread("EMChat");
            thread.start();
            worker = new Handler(thread.getLooper());
            worker.post(guarded);
        }
    }
}
