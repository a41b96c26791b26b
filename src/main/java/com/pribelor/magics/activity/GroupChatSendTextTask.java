/*
 * Background task that posts a group text message as a JSON map with client_platform "0". _obj[0]
 * is the text and _obj[1] the receiver id, sent with the current user's access token, user id and
 * msg_type "12". It returns 0 whatever the post yields.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本消息发送
 * 
 */
class GroupChatSendTextTask extends BaseTask {

	final GroupChatListActivity activity;

	GroupChatSendTextTask(GroupChatListActivity activity, Object... obj) {
		super(obj);
		this.activity = activity;
	}

	@Override
	public int asynchronous(Context c) {
		UserInfoBean myInfo = PribeLorApplication.getUser(c);
		Map<String, String> r = new HashMap<String, String>();
		r.put("access_token", myInfo.getAccessToken());
		r.put("sender_id", myInfo.getUserId());
		r.put("client_platform", "0");
		r.put("receiver_id", String.valueOf(_obj[1]));
		r.put("msg_type", "12");
		r.put("msg_text", String.valueOf(_obj[0]));
		ContentTypes types = new ContentTypes();
		// The content type is set through a static call on ContentTypes before the post, so the
		// JSON body goes out as application/json.
		ContentTypes.setContentType("application/json");
		types.post(ServiceCodes.getTextMessageCode(), AppUtils.getGson().toJson(r));
		return 0;
	}
}
