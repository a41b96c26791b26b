/*
 * Caches one joined-live row's views as parallel three-slot arrays of containers, names, images
 * and progress placeholders, which LiveMessageAdapter2.getView fills.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class LiveJoinViewHolder {
    public View[] joinNodes;
    public TextView[] nameViews;
    public ImageView[] imageViews;
    public View[] progressViews;
    final LiveMessageAdapter2 adapter;
    public LiveJoinViewHolder(LiveMessageAdapter2 adapter) {
        this.adapter = adapter;
    }
}
