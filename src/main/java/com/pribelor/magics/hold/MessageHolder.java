/*
 * Keeps the widget references for one message entry: a reply Button, icon and post images, a
 * publish-time TextView, a delete control and three EmojiTextView fields. The accessors only get
 * and set, with no checks.
 */
package com.pribelor.magics.hold;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.view.CachedImageView;

public class MessageHolder {
	
	private Button btnReply;
	/**
	 * ivIcon and ivPost are both CachedImageView, set and read separately.
	 */
	private CachedImageView ivIcon;
	private CachedImageView ivPost;
	private TextView tvPublishTime;
	/**
	 * Despite its name, btnDelete is typed as an ImageView, not a Button, so only ImageView
	 * methods are available through its getter.
	 */
	private ImageView btnDelete;
	
	/**
	 * Name, direct-message text and message text all use EmojiTextView rather than plain TextView.
	 */
	private EmojiTextView tvName;
	private EmojiTextView tvDirectMessages;
	private EmojiTextView tvMessage;

	
	public CachedImageView getIvPost() {
		return ivPost;
	}

	public void setIvPost(CachedImageView ivPost) {
		this.ivPost = ivPost;
	}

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
	public EmojiTextView getTvName() {
		return tvName;
	}
	public void setTvName(EmojiTextView tvName) {
		this.tvName = tvName;
	}
	public EmojiTextView getTvMessage() {
		return tvMessage;
	}
	public void setTvMessage(EmojiTextView tvMessage) {
		this.tvMessage = tvMessage;
	}
	public TextView getTvPublishTime() {
		return tvPublishTime;
	}
	public void setTvPublishTime(TextView tvPublishTime) {
		this.tvPublishTime = tvPublishTime;
	}
	public Button getBtnReply() {
		return btnReply;
	}
	public void setBtnReply(Button btnReply) {
		this.btnReply = btnReply;
	}
	public EmojiTextView getTvDirectMessages() {
		return tvDirectMessages;
	}
	public void setTvDirectMessages(EmojiTextView tvDirectMessages) {
		this.tvDirectMessages = tvDirectMessages;
	}

	
}
