/*
 * Holds one ArSceneAdapter row's clickable node and its two ImageViewTag views, kept in the row's
 * tag so the row can be reused.
 */
package com.pribelor.magics.adapter;

import android.view.View;

import com.pribelor.magics.view.ImageViewTag;

final class ArItemHolder {

final com.pribelor.magics.adapter.ArSceneAdapter adapter;
	ArItemHolder(ArSceneAdapter adapter) {
	this.adapter = adapter;
}
	View view;
	ImageViewTag image;
	ImageViewTag tools;
}
