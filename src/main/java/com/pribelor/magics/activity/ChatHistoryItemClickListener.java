/*
 * Opens ChatListActivity when a chat history row is tapped, passing the row position boxed as an
 * Integer under the key "id".
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

class ChatHistoryItemClickListener implements AdapterView.OnItemClickListener {

	final ChatHistoryActivity activity;

	ChatHistoryItemClickListener(ChatHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Map<String, Object> ids = new HashMap<String, Object>();
		// The adapter position is sent rather than the row id argument; for example, tapping the
		// third row passes 2.
		ids.put("id", Integer.valueOf(position));
		this.activity.intent(ChatListActivity.class, ids);
	}
}
