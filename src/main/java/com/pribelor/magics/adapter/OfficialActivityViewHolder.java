/*
 * Caches one official activity row's views: the clickable node, the cover and hot-mark images, and
 * the heat, time and name texts. OfficialActivityAdapter.getView sets them once, and recycled rows
 * reuse them.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *官方活动列表的holder
 */
public final class OfficialActivityViewHolder {
    
    public View acNode;
    public ImageView imageView;
    public ImageView hotView;
    public TextView heatView;
    public TextView timeView;
    public TextView nameView;
    final OfficialActivityAdapter adapter;

    public OfficialActivityViewHolder(OfficialActivityAdapter adapter) {
        this.adapter = adapter;
    }
    
}
