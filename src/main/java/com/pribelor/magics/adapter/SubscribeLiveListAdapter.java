/*
 * Two-column adapter for subscribable live channels. Each row shows a rounded cover, a name and a
 * subscribe button that is hidden once the item is selected. The cover width is computed once from
 * the screen. Each bind queues a LiveImageTask whose placeholder is the row's progress view and
 * whose fallback is the original image URL.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

public class SubscribeLiveListAdapter extends BaseListAdapter<LiveMessageBean> {

	private ImageLoader imageLoader;
	private final int imageSize;
	private View.OnClickListener clickListener;

	public SubscribeLiveListAdapter(Context context, List<LiveMessageBean> msgs,
			View.OnClickListener clickListener) {
		super(context, msgs);
		imageLoader = new ImageLoader(context, 5, 1);
		imageLoader.setKeepPlaceholder(true);
		this.clickListener = clickListener;
		int off = (int) (AppUtils.dipToPx(context, 17) * 2);
		int spacing = (int) AppUtils.dipToPx(context, 12);
		// Half the width left after the side margins and the middle gap. On a 1080-pixel screen
		// where off is 102 and spacing is 36, (1080 - 102 - 36) / 2 = 471 pixels.
		imageSize = (AppUtils.getScreenWidth((Activity) context) - off - spacing) / 2;
	}

	@Override
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeLiveViewHolder holder = null;
		if (convertView == null) {
			holder = new SubscribeLiveViewHolder(this);
			convertView = inflater.inflate(R.layout.subscribe_live_item_view,
					parent, false);
			if (convertView != null) {
				holder.liveNode = convertView.findViewById(R.id.liveNode);
				holder.progressView = convertView.findViewById(R.id.progress);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.nameView = (TextView) convertView.findViewById(R.id.name1);
				holder.subscribeButton = (ImageView) convertView
						.findViewById(R.id.subscribeBtn);
				holder.liveNode.setOnClickListener(clickListener);
				holder.subscribeButton.setOnClickListener(clickListener);
				convertView.setTag(holder);
			}
		} else {
			holder = (SubscribeLiveViewHolder) convertView.getTag();
		}
		LiveMessageBean item = getItem(position);
		holder.nameView.setText(item.getChannel_name());
		// A selected channel hides the button. Otherwise the button is shown and its background is
		// set again, because a recycled row may have hidden it.
		if (item.isSelected()) {
			holder.subscribeButton.setVisibility(View.GONE);
		} else {
			holder.subscribeButton.setVisibility(View.VISIBLE);
			holder.subscribeButton
					.setBackgroundResource(R.drawable.live_subscribe_button_bg);
		}
		// The position tag lets the shared listener tell which row's subscribe button was clicked.
		holder.subscribeButton.setTag(position);
		// The stored picture name is turned into a service URL first, and the fallback URL is
		// derived from that URL rather than from the raw name.
		String imageUrl = ServiceCodes.getServiceImageUrl(item
				.getSource_pic_name());
		String cacheKey = FileNameUtil.getFileName(imageUrl);
		String iconUrl = cacheKey + "_" + position;
		LiveImageTask task = new LiveImageTask(this, iconUrl, imageUrl, holder.imageView,
				cacheKey, position);
		// The setters return the request, so they chain. The progress view is the placeholder
		// shown while the cover loads.
		task.setWidth(imageSize).setPlaceholderView(holder.progressView).setFallbackUrl(
				ServiceCodes.getServiceOriginalImageUrl(imageUrl));		
		imageLoader.load(task);
		holder.liveNode.setTag(position);
		return convertView;
	}

}
