/*
 * Binds FriendBean items to selectable rows showing a circular avatar, the friend name and a check
 * image that follows each item's check flag. toggleCheck flips one item's flag, reports it to the
 * FriendCheckListener and redraws. clearChecks unsets every flag and redraws once without calling
 * the listener. Rows are recycled through a FriendSelectHolder kept as the view's tag, and the row
 * node carries its position as tag for the shared click listener; release frees the image loader.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

/**
 * 朋友选定 适配器
 */
public class FriendSelectAdapter extends BasicAdapter<FriendBean> {
	
	private View.OnClickListener clickListener;
	/**
	 * Can be null; toggleCheck then skips the callback.
	 */
	private FriendCheckListener listener;
	private ImageLoader imageLoader;
	/**
	 * 36 dp in pixels, set as the width of each avatar request.
	 */
	private int itemSize;

	public FriendSelectAdapter(Context context, List<FriendBean> friendsSelectedList, View.OnClickListener clickListener, FriendCheckListener listener) {
		super(context, friendsSelectedList);
		this.clickListener = clickListener;
		this.listener = listener;
        imageLoader = new ImageLoader(context, 5,2,Constant.AR_CACHE_DIR);
        imageLoader.setKeepPlaceholder(true);
        itemSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
	}
	
	@Override
	public void release() {		
        if (imageLoader == null) {
			return;
		}
		imageLoader.release();
 
	}
	
	/**
	 * A null item at position is ignored, so nothing is notified or redrawn. The listener runs
	 * before notifyDataSetChanged, so it sees the new flag value.
	 */
	public void toggleCheck(int position) {
		FriendBean friendBean = getItem(position);
		if (friendBean != null) {
			friendBean.setCheck(!friendBean.isCheck());
			if (listener != null) {
				listener.onItemChecked(friendBean);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only resets flags; the FriendCheckListener is not told about cleared items.
	 * notifyDataSetChanged runs once after the loop, even when the list is empty.
	 */
	public void clearChecks() {
		int n = getCount();
		for (int i = 0; i < n; i++) {
			FriendBean friendBean = getItem(i);
			if (friendBean != null) {
				if (friendBean.isCheck()) {
					friendBean.setCheck(false);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendSelectHolder holder;
		if (convertView == null) {
			holder = new FriendSelectHolder(this);
	        convertView = this.inflater.inflate(R.layout.friends_selected_list_item, parent, false);
	        if (convertView != null) {
	        	holder.node = convertView.findViewById(R.id.fNode);
	        	holder.iconView = (ImageView)convertView.findViewById(R.id.icon);	        	
	        	holder.checkBox = (ImageView)convertView.findViewById(R.id.checkBox);      	
	        	holder.nameView = (TextView)convertView.findViewById(R.id.name);
	        	holder.node.setOnClickListener(clickListener);
	        	convertView.setTag(holder);
	        }
		}else {
            holder = (FriendSelectHolder) convertView.getTag();
		}
		FriendBean friendBean = getItem(position);
		String url = friendBean.getAvatar();
		String fileName = FileNameUtil.toFileName(url);
		// The request key is the file name plus the position, such as "x_0" for the first row.
		String t = fileName + "_" + position;
		FriendSelectLoadTask bitmapLoadTask = new FriendSelectLoadTask(this,t,url,holder.iconView,fileName,position);
		bitmapLoadTask.setWidth(itemSize);
		imageLoader.load(bitmapLoadTask);

		// Both branches set the background because a recycled row may show the other state.
		if (friendBean.isCheck()) {			
			holder.checkBox.setBackgroundResource(R.drawable.check_on);
		}else {
			holder.checkBox.setBackgroundResource(R.drawable.check_off);
		}
		holder.nameView.setText(friendBean.getFriendName());
		holder.node.setTag(position);		
		
		// Makes every bound row visible, whatever visibility a recycled view had.
		if (convertView != null) {
			convertView.setVisibility(View.VISIBLE);
		}
		
        return convertView;
	}
}
