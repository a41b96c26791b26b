/*
 * Binds User rows into my_friends_list_item views the same way as the fans adapter. Each row gets
 * a rounded avatar loaded through download2, a follow button styled by friendShip, and a row node
 * that carries the uid. A single caller listener handles both clickable views, and stop cancels
 * pending downloads.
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

public class MyFriendsAdapter extends BasicAdapter<User> {

	private View.OnClickListener listener;
	private LazyImageDownloader2 download2;
	private BitmapUtils bh;
	private String uid;
	
	public MyFriendsAdapter(Context context, List<User>data, View.OnClickListener listener, String uid){
		super(context, data);
		this.listener = listener;
		download2 = new LazyImageDownloader2(context, 3);
		download2.setDefDrawable(context.getResources().getDrawable(R.drawable.default_load_head_image_ic));
		bh = new BitmapUtils();
		this.uid = uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.my_friends_list_item, parent, false);
			vh = new ViewHolder();
			if(convertView != null){
				vh.myFriendNode = convertView.findViewById(R.id.myFriendNode);
				vh.ivIcon = (ImageViewTag) convertView.findViewById(R.id.ivIcon);
				vh.name = (TextView)convertView.findViewById(R.id.tvName);
				vh.followBtn = (TextView)convertView.findViewById(R.id.followBtn);
				convertView.setTag(vh);
			}
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		User u = getItem(position);
		
		if(u != null && vh != null){
			vh.name.setText(u.getUserName());
			vh.ivIcon.setObj(position);
			String cacheName = Utils.md5(u.getAvatar());
			// The key for avatar b.png at position 2 for uid 9 is b.png_2_9. cacheName is the md5
			// of the URL only.
			download2.addTask(new LazyImageDownloader2.ImageRef(u.getAvatar() + "_" + position + "_" + u.getUid(), u.getAvatar(), vh.ivIcon, cacheName){
				@SuppressLint("NewApi")
				@Override
				public void onDrawBitmap() {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap(bh.getRoundBitmap(bitmap));
				}
			}.setUseBitmap(true));
			
			// Any friendShip of 1 or more shows the cancel-follow label, while the fans adapter
			// shows it only for 2. A value of 1 is therefore drawn differently in the two lists.
			if(u.getFriendShip() >= 1){
				vh.followBtn.setText("取消关注");
				vh.followBtn.setTextColor(Color.parseColor("#189cfb"));
				vh.followBtn.setBackgroundResource(R.drawable.add_friend_button_bg2);
			}else{
				vh.followBtn.setText("加关注");
				vh.followBtn.setTextColor(Color.WHITE);
				vh.followBtn.setBackgroundResource(R.drawable.add_friend_button_bg);
			}
			
			// Hidden on the row whose uid equals the constructor's uid, otherwise made visible
			// again because the view may be recycled.
			if(u.getUid().equals(uid)){
				vh.followBtn.setVisibility(View.GONE);
			}else{
				vh.followBtn.setVisibility(View.VISIBLE);
				vh.followBtn.setTag(position);
				vh.followBtn.setOnClickListener(listener);
			}
			
			// These two lines run for every row, so the button carries the position tag and the
			// listener even when it was just hidden.
			vh.followBtn.setTag(position);
			vh.followBtn.setOnClickListener(listener);
			
			// The row node carries the uid String and the button an Integer position, so the
			// shared listener gets one or the other depending on the view tapped.
			vh.myFriendNode.setTag(u.getUid());
			vh.myFriendNode.setOnClickListener(listener);
		}
		
		return startAnim(convertView, position);
	}

	private final class ViewHolder{
		ImageViewTag ivIcon;
		TextView name;
		TextView followBtn;
		View myFriendNode;
	}

	@Override
	public void stop() {
		if(download2 != null){
			download2.stopAllTask();
		}
	}
	
}
