/*
 * Row holder with a view and an LMovieImageView, keeping the ArListAdapter passed at construction.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.dratatec.basic.views.LMovieImageView;

public final class MovieHolder {

final com.pribelor.magics.adapter.ArListAdapter adapter;
	public MovieHolder(ArListAdapter adapter) {
	this.adapter = adapter;
}
	public View view;
	public LMovieImageView movieView;
}
