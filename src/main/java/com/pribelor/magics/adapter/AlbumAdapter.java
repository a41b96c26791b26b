/*
 * Grid adapter over local photo paths. Each path is shown as a square, centre-cropped cell that
 * Universal Image Loader loads from file, with memory and disk caching.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatec.basic.adapter.BasicAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid: the photos of the given file paths. Each cell is a square image; setData shows a new list at once.
 */
public class AlbumAdapter extends BasicAdapter<String> {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public AlbumAdapter(Activity activity) {
		super(activity, new ArrayList<String>());
	}

	@Override
	public void setData(List<String> data) {
		// Refreshes the grid right away, so callers need not call notifyDataSetChanged.
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage("file://" + getItem(position), imageView, options);
		return imageView;
	}

	/**
	 * As high as the column is wide.
	 */
	private static class SquareImageView extends ImageView {

		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height spec from the grid is ignored, and the width spec is used for both sides.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
