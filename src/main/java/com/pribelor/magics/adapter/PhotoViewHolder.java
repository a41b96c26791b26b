/*
 * Holds a photo row's LImageView, which createPhotoHolder assigns after construction.
 */
package com.pribelor.magics.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratatec.basic.views.LImageView;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
	LImageView photoImage;

	public PhotoViewHolder(View itemView) {
		super(itemView);
	}
}
