/*
 * Package-private view cache for one praise row, filled once by PraiseAdapter.getView and read
 * back from the row's tag on reuse.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PraiseViewHolder {
    View node;
    ImageView headImage;
    TextView textView;
    ImageView postImage;
    final PraiseAdapter adapter;
    
    public PraiseViewHolder(PraiseAdapter adapter) {
        this.adapter = adapter;
    }

}
