/*
 * Shows locally cached AR images for one tag as list rows. Each image is loaded on a background
 * task, and taps go through a listener supplied by the caller. The constructor sizes icons to one
 * sixth of the screen width and points a LazyImageDownloader2 at the tag's cache folder. getView
 * queues one task per bound row, and stop cancels them all.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.Utils;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.AppUtils;

import java.util.List;

public class FullArAdapter extends BasicAdapter<ArBean> {

	/**
	 * 图标宽度（屏幕宽度的六分之一）
	 */
	private int itemIconWidth;

	private LazyImageDownloader2 downloader2;

	private View.OnClickListener listener;

	private String currentTag;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 * @param currentTag
	 * @param listener
	 */
	public FullArAdapter(Activity context,
			List<ArBean> list, String currentTag, View.OnClickListener listener) {
		super(context, list);
		this.listener = listener;
		this.currentTag = currentTag;
		// Integer division; for example, a 1080px-wide screen gives 180px icons.
		itemIconWidth = AppUtils.getScreenWidth(context) / 6;
		// The cache folder is AR_CACHE_DIR plus the current tag, the same folder that getView
		// builds file paths from.
		downloader2 = new LazyImageDownloader2(context, 1, ApplicationStatic.AR_CACHE_DIR + "/" + currentTag);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.full_ar_list_view,
					parent, false);
			if (convertView != null) {
				holder = new ViewHolder();
				holder.image2Node = convertView.findViewById(R.id.image2Node);
				holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If inflation returned null, holder stays null and the row is returned without binding.
		if (convertView != null && holder != null) {
			ArBean ar = getItem(position);
			String pId = ar.getId() + ".ar";
			// pId is shared by every row showing the same AR id, while iId appends the position so
			// that each row's task key differs.
			String iId = ar.getId() + ".ar" + "_" + position;
			String iUrl = ApplicationStatic.AR_CACHE_DIR + "/" + currentTag + "/" + ar.getId() + ".ar";
			downloader2.addTask(new LazyImageDownloader2.ImageRef(iId, iUrl, holder.image1,pId){
				@Override
				public void onAsynchronous(String urlPath, BitmapUtils bitmapHelper) {
					// Loads the local file, passing itemIconWidth squared as the size argument;
					// for example, 180 * 180 = 32400 for a 180px icon.
					bitmap = Utils.loadArImage(urlPath,itemIconWidth * itemIconWidth);
				}
			}.setWidth(itemIconWidth).setLocalImage(true).setUnifiedSuffix(false).setUseBitmap(true));
			// The position is stored as an Integer tag so that the single shared listener can tell
			// which row was tapped.
			holder.image2Node.setTag(Integer.valueOf(position));
			holder.image2Node.setOnClickListener(listener);
		}

		return convertView;
	}

	/**
	 * 停止所有下载任务
	 */
	@Override
	public void stop() {
		// Does nothing if the downloader was never created.
		if (downloader2 != null) {
			downloader2.stopAllTask();
		}
	}

	private final class ViewHolder {
		ImageView image1;
		View image2Node;
	}

}
