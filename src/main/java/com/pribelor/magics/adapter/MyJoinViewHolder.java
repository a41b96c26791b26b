/*
 * Holds one MyJoinAdapter row's three tile slots; every array is filled at inflation, and index 0
 * to 2 refers to the same tile in each array.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MyJoinViewHolder {
    final MyJoinAdapter adapter;
    public ImageView[] imageViews;
    public TextView[] nameViews;
    public View[] joinNodes;
    public View[] progressViews;

    public MyJoinViewHolder(MyJoinAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
