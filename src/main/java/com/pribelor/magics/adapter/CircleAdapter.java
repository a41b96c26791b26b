package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatec.basic.adapter.BasicAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.PublicCircleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recommended circle posts: each cell (id circleNode, tag = its position) is the post's
 * picture as a square and goes to the click listener; setData shows a new list at once.
 */
public class CircleAdapter extends BasicAdapter<PublicCircleBean> {

	private final View.OnClickListener clickListener;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public CircleAdapter(Activity activity, View.OnClickListener clickListener) {
		super(activity, new ArrayList<PublicCircleBean>());
		this.clickListener = clickListener;
	}

	@Override
	public void setData(List<PublicCircleBean> data) {
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setId(R.id.circleNode);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(clickListener);
		}
		imageView.setTag(position);
		ImageLoader.getInstance().displayImage(ServiceCodes.getServiceImageUrl(getItem(position).getSource_pic_name()),
				imageView, options);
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
