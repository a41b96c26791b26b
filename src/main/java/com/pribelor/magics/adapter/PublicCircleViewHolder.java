/*
 * Per-cell view cache for PublicCircleAdapter; getView fills every field at inflation and reads
 * them back from the view tag when a cell is reused.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.view.ImageOverView;

class PublicCircleViewHolder {
    final PublicCircleAdapter adapter;
    ImageOverView imageView;
    ImageView iconView;
    ImageView headerImage;//头像
    TextView nameView;
    TextView textView;
    View nodeView;
    View newMessageView;
    ImageView audioIcon;

    PublicCircleViewHolder(PublicCircleAdapter adapter) {
        this.adapter = adapter;
    }
}
