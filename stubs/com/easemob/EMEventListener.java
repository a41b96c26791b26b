/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.EMEventListener): receives the chat events
 * it was registered for, on the chat worker thread.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
