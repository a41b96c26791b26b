/*
 * Keeps the widget references for one entry: a delete ImageView, a CachedImageView icon, and
 * TextViews for name, tvConment and publish time. Getters and setters do no checks, so each field
 * stays null until it is set.
 */
package com.pribelor.magics.hold;

import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.view.CachedImageView;

public class ScoreHolder {
	
	/**
	 * btnDelete is an ImageView, not a Button, so callers get only ImageView methods through it.
	 */
	private ImageView btnDelete;
	private CachedImageView ivIcon;
	private TextView tvName;
	private TextView tvConment;
	private TextView tvPublishTime;
	
	public ImageView getBtnDelete() {
		return btnDelete;
	}
	public void setBtnDelete(ImageView btnDelete) {
		this.btnDelete = btnDelete;
	}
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
	public TextView getTvConment() {
		return tvConment;
	}
	public void setTvConment(TextView tvConment) {
		this.tvConment = tvConment;
	}
	public TextView getTvPublishTime() {
		return tvPublishTime;
	}
	public void setTvPublishTime(TextView tvPublishTime) {
		this.tvPublishTime = tvPublishTime;
	}
	

	
}
