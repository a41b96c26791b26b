/*
 * Callback that is handed a single float value through onValueChanged.
 */
package com.dratatec.basic.views;

public interface FloatValueListener {

    void onValueChanged(float value);
}
