/*
 * Callback given a switch id, its view and a float; the close listener passes 1 and the open
 * listener passes 0.
 */
package com.dratatec.basic.views;

import android.view.View;

public interface SwitchStateListener {
    void onSwitchChanged(int switchId, View v, float offsetPercentage);
}
