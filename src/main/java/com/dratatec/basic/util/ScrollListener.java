/*
 * Switches the loader's load mode with a list's scroll state and forwards every event to an
 * optional delegate. While flinging, ImageLoader.load stacks requests in loadStack; once scrolling
 * slows to touch or idle, the stacked requests run through loadBatch and normal loading resumes.
 */
package com.dratatec.basic.util;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 滚动监听器
 */
public class ScrollListener implements OnScrollListener {
    final ImageLoader loader;
    OnScrollListener delegate;

    public ScrollListener(ImageLoader loader, OnScrollListener delegate) {
        this.loader = loader;
        this.delegate = delegate;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (delegate != null)
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // MODE_LIST during the flush makes any load call that arrives meanwhile queue its
                // request instead of loading it straight away.
                loader.loadMode = ImageLoader.MODE_LIST;

                // 加载操作
                if (loader.loadStack.size() > 0) {
                    synchronized (loader.loadStack) {
                        // The list is passed and cleared under its own lock, so load's size check
                        // and trim cannot interleave with the flush.
                        loader.loadBatch(loader.loadStack.queue);
                        loader.loadStack.clear();
                    }
                }

                loader.loadMode = ImageLoader.MODE_NORMAL;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                loader.loadMode = ImageLoader.MODE_STACK;
                break;

            default:
                break;
        }

        if (delegate != null)
            delegate.onScrollStateChanged(view, scrollState);
    }
}
