/*
 * Keeps the widget references for one comment entry: an ImageViewTag icon, TextViews for name,
 * publish time and content, and a plain View for commentNode. Each field has one getter and one
 * setter with no checks, so a field stays null until its setter is called.
 */
package com.pribelor.magics.hold;

import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.view.ImageViewTag;

public class CommentHolder {
	
	private ImageViewTag ivIcon;
	private TextView tvName;
	private TextView tvPublishTime;
	private TextView tvContent;
	private View commentNode;
	
	public ImageViewTag getIvIcon() {
		return ivIcon;
	}
	public void setIvIcon(ImageViewTag ivIcon) {
		this.ivIcon = ivIcon;
	}
	public TextView getTvName() {
		return tvName;
	}
	public void setTvName(TextView tvName) {
		this.tvName = tvName;
	}
	public TextView getTvPublishTime() {
		return tvPublishTime;
	}
	public void setTvPublishTime(TextView tvPublishTime) {
		this.tvPublishTime = tvPublishTime;
	}
	public View getCommentNode() {
		return commentNode;
	}
	public void setCommentNode(View commentNode) {
		this.commentNode = commentNode;
	}
	public TextView getTvContent() {
		return tvContent;
	}
	public void setTvContent(TextView tvContent) {
		this.tvContent = tvContent;
	}
	
	
	
}
