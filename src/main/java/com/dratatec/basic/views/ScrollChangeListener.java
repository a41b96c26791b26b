/*
 * Receives an LScrollView's new and old positions plus an extra int vt.
 */
package com.dratatec.basic.views;

public interface ScrollChangeListener {

    void onScrollChanged(LScrollView scrollView, int l, int t, int oldl, int oldt, int vt);
}
