/*
 * Keeps the widget references for one friend entry: a CachedImageView icon, an EmojiTextView name,
 * and TextViews for level and friend. It matches FansHolder except that its last field is tvFriend
 * instead of tvFans.
 */
package com.pribelor.magics.hold;

import android.widget.TextView;

import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.view.CachedImageView;

public class FriendHolder {
	
	private CachedImageView ivIcon;
	private EmojiTextView tvName;
	private TextView tvLevel;
	private TextView tvFriend;
	
	
	public CachedImageView getIvIcon() {
		return ivIcon;
	}
	public void setIvIcon(CachedImageView ivIcon) {
		this.ivIcon = ivIcon;
	}
	public EmojiTextView getTvName() {
		return tvName;
	}
	public void setTvName(EmojiTextView tvName) {
		this.tvName = tvName;
	}
	public TextView getTvLevel() {
		return tvLevel;
	}
	public void setTvLevel(TextView tvLevel) {
		this.tvLevel = tvLevel;
	}
	public TextView getTvFriend() {
		return tvFriend;
	}
	public void setTvFriend(TextView tvFriend) {
		this.tvFriend = tvFriend;
	}
	
	
}
