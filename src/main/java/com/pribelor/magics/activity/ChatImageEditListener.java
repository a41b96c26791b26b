/*
 * Opens the photo editor on the chat image shown on the current preview page, but only when the
 * cached user did not send that message. The editor gets the image's expected cache file path,
 * built from its URL, plus its URL, text and reply flags.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ChatClickListener;

import java.util.HashMap;
import java.util.Map;

class ChatImageEditListener implements ChatClickListener {
	final ChatMessagePreviewActivity activity;
	
	ChatImageEditListener(ChatMessagePreviewActivity paramChatMessagePreviewActivity) {
		this.activity = paramChatMessagePreviewActivity;
	}
	@Override
	public void onChatClick(View v) {
		ChatMessageBean bean = activity.adapter.getMessage(activity.viewPager.getCurrentItem());
		if(!PribeLorApplication.getCachedUser().getId().equals(bean.getFromId())){
			String path = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getFileName(bean.getUrl());
			
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", path);
			// The reply target is the chat history's fromId, not the fromId of the message being
			// shown.
			data.put("toId", activity.chatHistory.getFromId());
			data.put("isReplyKey", true);
			
			data.put("imageUrl", bean.getUrl());
			data.put("gifArText", bean.getArText());
			data.put("functionState", "chat");
			activity.intent(PhotoEditActivity.class, data);
		}
	}	
}
