package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatec.basic.adapter.BasicAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.entity.MeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos of the user's events. Each cell is a square image; setData shows a new list at once.
 */
public class UserEventAdapter extends BasicAdapter<MeEvent> {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public UserEventAdapter(Activity activity) {
		super(activity, new ArrayList<MeEvent>());
	}

	@Override
	public void setData(List<MeEvent> data) {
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
		ImageLoader.getInstance().displayImage(getItem(position).getAbleImageUrl(), imageView, options);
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
