/*
 * Posts a text chat message as JSON from a BaseTask, using the current user's token and id, the
 * text in _obj[0] and the receiver in _obj[1]. Besides msg_type "2", it also sends client_platform
 * "0". The reply is ignored and 0 is always returned.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.http.HttpClient;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class SendTextMessageTask extends BaseTask {

	final ChatListActivity activity;

	SendTextMessageTask(ChatListActivity activity, Object... obj) {
		super(obj);
		this.activity = activity;
	}

	@Override
	public int asynchronous(Context c) {
		UserInfoBean info = PribeLorApplication.getUser(c);

		Map<String, String> mm = new HashMap<String, String>();
		mm.put("access_token", info.getAccessToken());
		mm.put("sender_id", info.getUserId());
		mm.put("client_platform", "0");
		mm.put("receiver_id", String.valueOf(this._obj[1]));
		mm.put("msg_type", "2");
		mm.put("msg_text", String.valueOf(this._obj[0]));

		HttpClient mime = new HttpClient();
		// The content type is set through the static HttpClient setter before posting.
		HttpClient.setContentType("application/json");
		mime.post(ServiceCodes.getTextMessageCode(),
				AppUtils.getGson().toJson(mm));

		return 0;
	}
}
