package com.pribelor.magics.view;

import android.view.View;

/**
 * Forward bar of the photo preview on a chat node (heyChatRootNode): its button reports a shortcut
 * click; the screen checks the photo and then starts the forward, which shows the node's tip.
 */
public class BottomBarHelper {

	public interface OnShortCutClickListener {
		void onClick(int type);
	}

	private final ChatButtonController controller;

	public BottomBarHelper(View rootView, final OnShortCutClickListener listener) {
		controller = new ChatButtonController(rootView, new ChatClickListener() {
			@Override
			public void onChatClick(View view) {
				listener.onClick(0);
			}
		});
	}

	public void showActions() {
		controller.showButton();
	}

	public void hideActions() {
		controller.hideButton();
	}

	public void startForward() {
		controller.showTip();
	}

	public void release() {
		controller.release();
	}
}
