/*
 * Builds the rows of a scene list of ArBean items. Each row reuses a holder kept in the view's
 * tag. Its image is sized from the given item width and the comma-separated face-recognition
 * position string, then queued through one ImageLoader. The same loader also backs
 * getScrollListener and is freed by release, so release should come only after the list is done
 * with the adapter.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.List;

public class ArSceneAdapter extends BasicAdapter<ArBean> {

	private Handler handler;
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;
	/**
	 * Pixel width that every row image is drawn at; the image heights are scaled from it.
	 */
	private int itemWidth;

	public ArSceneAdapter(Context context, List<ArBean> arList, View.OnClickListener clickListener, int itemWidth, Handler handler) {
		super(context, arList);
		imageLoader = new ImageLoader(context, 5, 2);
		imageLoader.setKeepPlaceholder(true);
		this.clickListener = clickListener;
		this.itemWidth = itemWidth;
		this.handler = handler;
	}
	
	@Override
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}
	
	public ScrollListener getScrollListener() {
		return imageLoader.createScrollListenerWithQueue(12);
	}
	
	@Override
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ArItemHolder holder;
		View itemView = contentView;
		// A new row looks up its views and gets the shared click listener once; a recycled row
		// reads its holder back from the tag.
		if (itemView == null) {
			itemView = this.inflater.inflate(R.layout.ar_scene_item_list_item, parent, false);
			holder = new ArItemHolder(this);
			if (itemView != null) {
				holder.view = itemView.findViewById(R.id.arSceneNode);
				holder.image = (ImageViewTag) itemView.findViewById(R.id.arImage);
				holder.tools = (ImageViewTag) itemView.findViewById(R.id.arToolsImage);
				holder.view.setOnClickListener(clickListener);
				itemView.setTag(holder);
			}
		} else {
			holder = (ArItemHolder) itemView.getTag();
		}

		ArBean info = getItem(position);
		
		String[] proportions = null;
		// The string is split on commas. When it is null, proportions stays null and the row falls
		// back to a square image.
		if (info.getPos_info_face_recog()!= null) proportions = info.getPos_info_face_recog().split(",");
		

		// 没有缩略图时使用渲染图
		boolean noThumb = StringUtils.isEmpty(info.getThumb_rendering_img());
		String url;
		if (noThumb) {
			url = info.getRendering_img();
		} else {
			url = info.getThumb_rendering_img();
		}
		int imageHeight;
		// At least seven fields are needed because the sixth and seventh are read, and a field
		// that will not parse counts as 720. With a thumbnail, fields 720 and 1280 and an
		// itemWidth of 360 give (int)(1280 * 1280/720) = 2275, then 2275 * 360/1280 gives 639.
		// Without a thumbnail the base is 300: (int)(1280 * 300/720) = 533, then 533 * 360/300
		// gives 639.
		if (proportions != null && proportions.length >= 7) {
			int rw = StringUtils.parseInt(proportions[5], 720);
			int baseWidth;
			if (noThumb) {
				baseWidth = 300;
			} else {
				baseWidth = StringUtils.parseInt(proportions[6], 720);
			}
			imageHeight = (int) ((int) (StringUtils.parseInt(proportions[6], 720) * (baseWidth * 1.f / rw)) * (itemWidth * 1.f / baseWidth));
		} else {
			imageHeight = itemWidth;
		}

		ViewMeasureUtil.setSize(holder.image, itemWidth, imageHeight);
		// The row position goes into the clickable node's tag, so the one shared listener can read
		// which row it belongs to.
		holder.view.setTag(position);
		
		// The key joins the url, the position and the item id. The cache file name joins the url's
		// file name with the id, so one url used by two items gets distinct keys and file names.
		ImageRequest request = new ImageRequest(url + "_" + position + "_" + info.getId(), url, holder.image, FileNameUtil.getFileName(url) + info.getId(), position).setWidth(itemWidth);
		
		imageLoader.load(request);

		return itemView;
	}

}
