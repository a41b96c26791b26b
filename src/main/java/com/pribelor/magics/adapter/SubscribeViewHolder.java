/*
 * Caches one subscribed-live row's views: node, new-content marker, progress placeholder, name and
 * cover. SubscribeLiveAdapter.getView fills them, and they are read back from the row's tag on
 * reuse.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *我的订阅直播列表的holder
 */
public final class SubscribeViewHolder {
	
    public View liveNode;
    public View newMessageView;
    public View progress;
    public TextView nameView;
    public ImageView imageView;
    final SubscribeLiveAdapter adapter;
    public SubscribeViewHolder(SubscribeLiveAdapter adapter) {
        this.adapter = adapter;
    }

}
