/*
 * Grid adapter over Emoticon items. Each cell is a square, centre-cropped image of the emoticon's
 * rendered picture, cached in memory and on disk.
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
import com.pribelor.magics.entity.Emoticon;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the user's own emoticons. Each cell is a square image; setData shows a new list at once.
 */
public class EmoticonAdapter extends BasicAdapter<Emoticon> {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public EmoticonAdapter(Activity activity) {
		super(activity, new ArrayList<Emoticon>());
	}

	@Override
	public void setData(List<Emoticon> data) {
		// Refreshes at once after the list is replaced.
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convert view can only be a cell this method returned earlier, so the cast holds, and
		// only new cells need the scale type set.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// An emoticon without render_img still reaches the loader, with a null URL, so a reused
		// cell is handed over for the new position rather than skipped.
		ImageLoader.getInstance().displayImage(getItem(position).render_img != null ? getItem(position).render_img.getImageUrl() : null, imageView, options);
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
			// The grid's height spec is dropped, and the width spec serves for both.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
