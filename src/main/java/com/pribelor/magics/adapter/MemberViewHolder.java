/*
 * Keeps the four slot views of one members row, indexed 0 to 3 by column.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MemberViewHolder {
    View[] nodes;
    ImageView[] images;
    TextView[] names;
    final GroupMembersAdapter adapter;
    MemberViewHolder(GroupMembersAdapter adapter) {
        this.adapter = adapter;
    }
}
