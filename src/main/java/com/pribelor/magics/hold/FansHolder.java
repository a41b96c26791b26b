/*
 * Keeps the widget references for one fan entry: a CachedImageView icon, an EmojiTextView name,
 * and TextViews for level and fans. The accessors only get and set, so a field stays null until it
 * is set.
 */
package com.pribelor.magics.hold;

import android.widget.TextView;

import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.view.CachedImageView;

public class FansHolder {
	
	private CachedImageView ivIcon;
	private EmojiTextView tvName;
	private TextView tvLevel;
	private TextView tvFans;
	
	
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
	public TextView getTvFans() {
		return tvFans;
	}
	public void setTvFans(TextView tvFans) {
		this.tvFans = tvFans;
	}
	
	
}
