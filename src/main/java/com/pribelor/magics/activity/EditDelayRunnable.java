package com.pribelor.magics.activity;

/**
 * Runs just after the editor was opened from EmojiDetailActivity: the detail screen closes.
 */
class EditDelayRunnable implements Runnable {
	final EmojiDetailActivity activity;

	EditDelayRunnable(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
