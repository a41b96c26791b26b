/*
 * Callback for a float fraction, plus a reset signal with no arguments.
 */
package com.dratatec.basic.views;

public interface FractionListener {
    void onFraction(float fraction);
    void onReset();
}
