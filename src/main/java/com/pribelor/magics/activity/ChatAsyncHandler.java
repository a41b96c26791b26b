/*
 * Runs background work for ChatListActivity, chosen by the action number. Action 11 returns the
 * stored messages for the activity's userId. Action 3 fetches the partner's user record over a
 * blocking HTTP call and writes its name into the activity. Any other action, or action 3 while
 * THIS_ACTIVITY_STATE is false, returns null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.http.SyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatAsyncHandler implements AsyncCallback {
	final ChatListActivity activity;

	ChatAsyncHandler(ChatListActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int action, Object params) {
		// 11: load the stored messages of this chat
		if (11 == action) {
			return this.activity.chatDao.getChatMessages(this.activity.userId);
		}
		// 3: look up the name of the chat partner
		if ((3 == action) && (this.activity.THIS_ACTIVITY_STATE)) {
			String url = ServiceCodes.getFindUserToUIDCode(
					this.activity.userId, PribeLorApplication
							.getCurrentUser().getAccessToken());

			SyncHttpClient client = new SyncHttpClient();

			// A null response, an empty array or a parse error all end in null; only a name read
			// from the first element returns "ok".
			String response = client.get(url);
			if (response != null) {
				try {
					JSONArray array = new JSONArray(response);

					if (array.length() >= 1) {
						JSONObject item = array.getJSONObject(0);
						this.activity.userName = item.getString("name");
						return "ok";
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
		return null;
	}
}
