/*
 * Fills my_fans_list_item rows from a list of User, fetching each avatar through download2 and
 * drawing it rounded by bh. The follow button's look depends on friendShip. One listener from the
 * caller serves both the button, tagged with the row position, and the row node, tagged with the
 * uid. stop cancels pending avatar downloads.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;

import java.util.List;

public class MyFansAdapter extends BasicAdapter<User> {

	private View.OnClickListener listener;
	private LazyImageDownloader2 download2;
	private BitmapUtils bh;
	private String uid;
	
	public MyFansAdapter(Context context, List<User> data, View.OnClickListener listener, String uid){
		super(context, data);
		this.listener = listener;
		this.uid = uid;
		download2 = new LazyImageDownloader2(context, 3);
		download2.setDefDrawable(context.getResources().getDrawable(R.drawable.default_load_head_image_ic));
		bh = new BitmapUtils();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only freshly inflated rows look up their child views; recycled rows reuse the ViewHolder
		// kept in their tag.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.my_fans_list_item, parent, false);
			vh = new ViewHolder();
			vh.myFansNode = convertView.findViewById(R.id.myFansNode);
			vh.followBtn = (TextView)convertView.findViewById(R.id.followBtn);
			vh.ivIcon = (ImageViewTag) convertView.findViewById(R.id.ivIcon);
			vh.name = (TextView)convertView.findViewById(R.id.tvName);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		User u = getItem(position);
		if(u != null){
			vh.name.setText(u.getUserName());
			vh.ivIcon.setObj(position);
			String cacheName = Utils.md5(u.getAvatar());
			// The task key joins the avatar URL, position and uid, so avatar a.png at position 4
			// for uid 17 gives a.png_4_17, while cacheName depends on the URL alone; rows showing
			// the same avatar share a cacheName but keep distinct keys.
			download2.addTask(new LazyImageDownloader2.ImageRef(u.getAvatar() + "_" + position + "_" + u.getUid(), u.getAvatar(), vh.ivIcon, cacheName){
				@SuppressLint("NewApi")
				@Override
				public void onDrawBitmap() {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap(bh.getRoundBitmap(bitmap));
				}
			}.setUseBitmap(true));
			
			// Only friendShip 2 shows the cancel-follow label; any other value, including 1, shows
			// the follow label in white.
			if(u.getFriendShip() == 2){
				vh.followBtn.setText("取消关注");
				vh.followBtn.setTextColor(Color.parseColor("#189cfb"));
				vh.followBtn.setBackgroundResource(R.drawable.add_friend_button_bg2);
			}else{
				vh.followBtn.setText("加关注");
				vh.followBtn.setTextColor(Color.WHITE);
				vh.followBtn.setBackgroundResource(R.drawable.add_friend_button_bg);
			}
			
			// The button is hidden on the row whose uid matches the one given to the constructor.
			// The else branch must reset VISIBLE because a recycled view may have been hidden for
			// that row earlier.
			if(u.getUid().equals(uid)){
				vh.followBtn.setVisibility(View.GONE);
			}else{
				vh.followBtn.setVisibility(View.VISIBLE);
				vh.followBtn.setTag(position);
				vh.followBtn.setOnClickListener(listener);
			}
			
			vh.myFansNode.setTag(u.getUid());
			vh.myFansNode.setOnClickListener(listener);
		}
		
		return startAnim(convertView, position);
	}

	private final class ViewHolder{
		ImageViewTag ivIcon;
		TextView name;
		TextView followBtn;
		View myFansNode;
	}

	@Override
	public void stop() {
		if(download2 != null){
			download2.stopAllTask();
		}
	}
	
}
