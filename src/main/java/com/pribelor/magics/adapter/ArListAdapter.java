/*
 * Grid adapter for AR items, three to a row. Each cell is a square whose size is computed once
 * from the screen width. Each bind queues an ArImageTask on a shared ImageLoader that caches into
 * the AR directory. Every cell uses the one listener passed to the constructor and carries its
 * position as a tag, so that listener can tell which cell was clicked. release passes cleanup on
 * to the loader.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.views.LMovieImageView;

import java.util.List;

public class ArListAdapter extends BaseListAdapter<ArBean> {

	private ImageLoader imageLoader;
	private View.OnClickListener clickListener;
	private Activity activity;
	private int itemSize;

	public ArListAdapter(Context context, List<ArBean> gifs,
			View.OnClickListener listener) {
		super(context, gifs);
		activity = (Activity) context;
		clickListener = listener;
		imageLoader = new ImageLoader(context, 3, 2, Constant.AR_CACHE_DIR);
		imageLoader.setKeepPlaceholder(true);
		int padding = activity.getResources().getDimensionPixelSize(
				R.dimen.ar_group_padding_spacing);
		int spacing = activity.getResources().getDimensionPixelSize(
				R.dimen.ar_horizontal_spacing);
		// The division by three is integer division and happens before the 0.85 scaling. With a
		// 1080-pixel screen, 30-pixel padding and 20-pixel spacing: (1080 - 60 - 40) / 3 = 326,
		// and 326 * 0.85 truncates to 277.
		itemSize = (int) ((AppUtils.getScreenWidth(activity) - padding * 2 - spacing * 2) / 3 * 0.85F);
	}

	@Override
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieHolder holder = null;
		if (convertView == null) {
			holder = new MovieHolder(this);
			convertView = inflater.inflate(R.layout.ar_list_item_view,
					parent, false);
			if (convertView != null) {
				holder.view = convertView.findViewById(R.id.arNode);
				ViewMeasureUtil.setSize(holder.view, itemSize, itemSize);
				holder.movieView = (LMovieImageView) convertView
						.findViewById(R.id.arImage);
				// The listener is attached only when the view is inflated; a recycled view keeps
				// it, and only the position tag is refreshed.
				holder.view.setOnClickListener(clickListener);
				convertView.setTag(holder);
			}
		} else {
			holder = (MovieHolder) convertView.getTag();
		}
		if (holder != null) {
			int count = getCount();
			// When the position is past the end of the list, binding is skipped and the recycled
			// view keeps its old image and tag.
			if(count > position) {
				ArBean bean = getItem(position);
				String imageUrl = bean.getImage();
				String cacheKey = FileNameUtil.getFileName(imageUrl);
				// Adding the position makes the key unique per cell, so the same URL shown at
				// positions 2 and 4 gives two requests, keyed k_2 and k_4.
				String iconUrl = cacheKey + "_" + position;
				// Type "1" marks a GIF. The same flag also tells the request to keep the image's
				// aspect ratio.
				boolean isGif = "1".equals(bean.getType());
				ArImageTask task = new ArImageTask(this, iconUrl, imageUrl,
						holder.movieView, cacheKey, position);
				task.setWidth(itemSize);
				task.setFallbackUrl(ServiceCodes
						.getServiceOriginalImageUrl(imageUrl));
				task.setGif(isGif);
				// Only the request for the first cell is marked reserved. The position also serves
				// as the request's priority.
				task.setReserved(position == 0);
				task.setPriority(position);
				task.setKeepRatio(isGif);
				imageLoader.load(task);
				holder.view.setTag(position);
			}
		}
		return convertView;
	}
}
