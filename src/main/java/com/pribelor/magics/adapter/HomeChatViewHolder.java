/*
 * Holds the views of one home chat cell, found once at inflation and reused through the row view's
 * tag.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class HomeChatViewHolder {
    TextView nameView;
    View node;
    ImageView photo;
    TextView unreadBadge;
    final HomeChatAdapter adapter;

    HomeChatViewHolder(HomeChatAdapter adapter) {
        this.adapter = adapter;
    }
}
