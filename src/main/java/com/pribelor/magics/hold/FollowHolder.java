/*
 * Holds the image and text views of one followed-account row so they can be found once and reused;
 * it only stores what the setters are given and returns it unchanged.
 */
package com.pribelor.magics.hold;

import android.widget.TextView;

import com.pribelor.magics.view.CachedImageView;

/**
 * Views of one followed-account entry. All fields are null until set.
 */
public class FollowHolder {

	private CachedImageView ivIcon;
	private TextView tvName;
	private TextView tvLevel;
	private TextView tvFollow;

	public CachedImageView getIvIcon() {
		return ivIcon;
	}
	public void setIvIcon(CachedImageView ivIcon) {
		this.ivIcon = ivIcon;
	}
	public TextView getTvName() {
		return tvName;
	}
	public void setTvName(TextView tvName) {
		this.tvName = tvName;
	}
	public void setTvLevel(TextView tvLevel) {
		this.tvLevel = tvLevel;
	}
	public TextView getTvFollow() {
		return tvFollow;
	}
	public void setTvFollow(TextView tvFollow) {
		this.tvFollow = tvFollow;
	}
}
