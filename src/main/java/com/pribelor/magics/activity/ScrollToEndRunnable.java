/*
 * Smoothly scrolls a HorizontalScrollView to a fixed x offset when run. FriendSelectionListener
 * posts it with the avatar row's width so that the newest avatar comes into view.
 */
package com.pribelor.magics.activity;

import android.widget.HorizontalScrollView;

class ScrollToEndRunnable implements Runnable {
    final FriendSelectionListener owner;
    final HorizontalScrollView scrollView;
    final int scrollX;

    ScrollToEndRunnable(FriendSelectionListener owner, HorizontalScrollView scrollView, int scrollX) {
        this.owner = owner;
        this.scrollView = scrollView;
        this.scrollX = scrollX;
    }

    @Override
    public void run() {
        this.scrollView.smoothScrollTo(this.scrollX, 0);
    }
}
