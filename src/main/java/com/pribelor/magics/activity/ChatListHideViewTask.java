/*
 * When the delay given at construction ends, hides the chat list's messageText view and touches
 * nothing else.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class ChatListHideViewTask extends DelayedAnimation {
	final ChatListActivity activity;
	
	ChatListHideViewTask(ChatListActivity paramSpacingTaskHandler, long paramLong) {
		super(paramLong);
		this.activity = paramSpacingTaskHandler;
	}
	@Override
	public void onDelayEnd(){
		activity.messageText.setVisibility(View.GONE);
	}
}
