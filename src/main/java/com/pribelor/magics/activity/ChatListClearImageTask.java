/*
 * When the delay given to the constructor ends, hides the chat list's photo, image node and
 * progress view.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class ChatListClearImageTask extends DelayedAnimation{
	final ChatListActivity activity;
	
	ChatListClearImageTask(ChatListActivity paramChatListActivity, long paramLong) {
		super(paramLong);
		this.activity = paramChatListActivity;
	}
	@Override
	public void onDelayEnd() {
		activity.photoImage.setVisibility(View.GONE);
		// With the bitmap set to null, the hidden ImageView no longer holds the old photo.
		activity.photoImage.setImageBitmap(null);
		
		activity.imageNode.setVisibility(View.GONE);
		activity.progressView.setVisibility(View.GONE);
	}
}
