/*
 * Caches one cell's views for PublicCircleListAdapter, so getView reads them from the row tag
 * instead of searching the layout on every bind.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.view.ImageOverView;

class PublicCircleListViewHolder {
    final PublicCircleListAdapter adapter;
    ImageOverView imageView;
    ImageView iconView;
    ImageView headerImage;
    ImageView audioIcon;
    TextView nameView;
    TextView textView;
    View nodeView;
    View newMessageView;

    PublicCircleListViewHolder(PublicCircleListAdapter adapter) {
        this.adapter = adapter;
    }
}
