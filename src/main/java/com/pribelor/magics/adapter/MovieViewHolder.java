/*
 * Holds the row views used by ArGroupAdapter (the row container, the name, the animated image and
 * the progress indicator), together with the owning adapter.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.TextView;

import com.dratatec.basic.views.LMovieImageView;

public final class MovieViewHolder {

	final ArGroupAdapter owner;

	public View rowView;

	public TextView nameView;

	public LMovieImageView movieView;

	public View progressView;

	public MovieViewHolder(ArGroupAdapter adapter) {
		owner = adapter;
	}
}
