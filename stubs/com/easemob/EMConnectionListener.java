/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.EMConnectionListener): told when the
 * in-process chat connection of the logged-in account comes up.
 */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
