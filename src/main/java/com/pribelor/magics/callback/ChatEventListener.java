/*
 * Receives chat SDK notifier events and routes them by type. Each single new chat or command
 * message goes to one MessageHandler shared by all events, together with the application instance.
 * An offline batch is copied into an array and passed to a new MessageReceiver. Chat and command
 * messages differ only in the last flag passed to handleMessage.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.activity.HomeActivity3;
import com.pribelor.magics.app.PribeLorApplication;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.dratatec.basic.util.Logger;

import java.util.List;

public class ChatEventListener implements EMEventListener {

    private MessageHandler handler = new MessageHandler();

    @Override
    public void onEvent(EMNotifierEvent event) {
        Logger.error("  ");
        switch (event.getEvent()) {
            case EventNewMessage:
                EMMessage message = (EMMessage) event.getData();
                handler.handleMessage(PribeLorApplication.getInstance(), message, true, false);
                break;
            case EventOfflineMessage:
                List<EMMessage> messages = (List<EMMessage>) event.getData();

                if (messages != null && messages.size() > 0) {
                    MessageReceiver mr = new MessageReceiver();
                    // The last argument is true only when HomeActivity3 is not in the foreground;
                    // a null or empty batch never gets here.
                    mr.handleNewMessages(PribeLorApplication.getInstance(), messages.toArray(new EMMessage[messages.size()]),HomeActivity3.isForeground ? false : true);
                }
                break;
            case EventNewCMDMessage:
                EMMessage msg = (EMMessage) event.getData();
                handler.handleMessage(PribeLorApplication.getInstance(), msg, true, true);
                break;
        }
    }
}
