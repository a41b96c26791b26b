package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatec.basic.adapter.BasicAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.entity.EmojiFace;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the user's faces. Each cell is a square image; setData shows a new list at once. The
 * other image grids show their cells through squareImage.
 */
public class FaceAdapter extends BasicAdapter<EmojiFace> {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public FaceAdapter(Activity activity) {
		super(activity, new ArrayList<EmojiFace>());
	}

	@Override
	public void setData(List<EmojiFace> data) {
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return squareImage(context, convertView, getItem(position).getImagePath());
	}

	/** A square cell (convertView when there is one) showing the image at url. */
	static View squareImage(Context context, View convertView, String url) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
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
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
