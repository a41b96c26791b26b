package com.pribelor.magics.manager;

import android.content.Context;

import com.pribelor.magics.dao.ChatNotifier;

/**
 * The home screen's view of the new-message notices: refresh() clears them, as the screen now
 * shows the messages.
 */
public class CircleManager {
	private final ChatNotifier notifier;

	public CircleManager(Context context) {
		notifier = new ChatNotifier(context);
	}

	public void refresh() {
		notifier.clearAll();
	}
}
