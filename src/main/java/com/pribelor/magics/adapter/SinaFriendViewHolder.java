/*
 * View cache for one SinaFriendAdapter row, holding the container, name, action button and
 * progress view, with a back-reference to the adapter.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.TextView;

public class SinaFriendViewHolder {
    View node;
    View progressBar;
    TextView nameView;
    TextView applyButton;
    final SinaFriendAdapter adapter;
    public SinaFriendViewHolder(SinaFriendAdapter adapter) {
        this.adapter = adapter;
    }
    
}
