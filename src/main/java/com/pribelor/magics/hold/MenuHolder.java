/*
 * Holds a cover ImageView and the tvMenu and tvId TextViews through plain getters and setters;
 * each field stays null until its setter runs.
 */
package com.pribelor.magics.hold;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuHolder {
	
	private ImageView ivCover;
	private TextView tvMenu;
	private TextView tvId;
	
	
	
	public TextView getTvMenu() {
		return tvMenu;
	}
	public void setTvMenu(TextView tvMenu) {
		this.tvMenu = tvMenu;
	}
	public ImageView getIvCover() {
		return ivCover;
	}
	public void setIvCover(ImageView ivCover) {
		this.ivCover = ivCover;
	}
	public TextView getTvId() {
		return tvId;
	}
	public void setTvId(TextView tvId) {
		this.tvId = tvId;
	}
	
}
