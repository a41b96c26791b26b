/*
 * Plain holder for one ActivitiesTopAdapter row: a container view, an image and four text views,
 * plus a reference to the owning adapter. It fills in nothing itself.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MiscViewHolder {
    public View node;
    public ImageView image;
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView fourthText;
    final ActivitiesTopAdapter adapter;
    public MiscViewHolder(ActivitiesTopAdapter adapter) {
        this.adapter = adapter;
    }
}
