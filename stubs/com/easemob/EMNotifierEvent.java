/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.EMNotifierEvent): one chat event with its
 * data (an EMMessage, or a List of EMMessage for offline messages).
 */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventNewCMDMessage,
        EventOfflineMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
