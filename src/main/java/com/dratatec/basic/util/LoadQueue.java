/*
 * Holds requests made while a list is flinging, at most one per key and in arrival order;
 * ScrollListener later passes the list to ImageLoader.loadBatch.
 */
package com.dratatec.basic.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载队列
 */
class LoadQueue {
    final ImageLoader loader;
    List<ImageRequest> queue;

    LoadQueue(ImageLoader loader) {
        this.loader = loader;
        queue = new ArrayList<ImageRequest>();
    }

    public void removeOldest() {
        queue.remove(0);
    }

    /**
     * Searches from the newest end and removes the first entry with the same key, so the newest
     * request for a key moves to the end.
     */
    public void add(String key, ImageRequest request) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (key.equals(queue.get(i).key)) {
                queue.remove(i);
                break;
            }
        }
        queue.add(request);
    }

    public void clear() {
        queue.clear();
    }

    public int size() {
        return queue.size();
    }
}
