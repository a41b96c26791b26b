package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.pribelor.magics.R;

/**
 * Drives the chat node of a preview screen (heyChatRootNode): its chat button (heyChatBtn) calls
 * the ChatClickListener, and its tip (heyChatTip) is shown for a while to point at the button.
 */
public class ChatButtonController {

	private static final long TIP_TIME = 2500;

	private final View rootView;

	private final View chatButton;

	private final View tipView;

	private ChatClickListener listener;

	private boolean enabled = true;

	private final Runnable hideTipTask = new Runnable() {
		@Override
		public void run() {
			tipView.setVisibility(View.GONE);
		}
	};

	public ChatButtonController(View rootView, ChatClickListener listener) {
		this.rootView = rootView;
		this.listener = listener;
		this.chatButton = rootView.findViewById(R.id.heyChatBtn);
		this.tipView = rootView.findViewById(R.id.heyChatTip);
		tipView.setVisibility(View.GONE);
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});
	}

	public void show() {
		if (rootView.getVisibility() != View.VISIBLE) {
			rootView.setVisibility(View.VISIBLE);
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(200);
			rootView.startAnimation(animation);
		}
	}

	public void hide() {
		hideTip();
		rootView.setVisibility(View.GONE);
	}

	public void showButton() {
		chatButton.setVisibility(View.VISIBLE);
	}

	public void hideButton() {
		hideTip();
		chatButton.setVisibility(View.GONE);
	}

	/**
	 * Opens the chat as a tap on the chat button does.
	 */
	public void open() {
		if (enabled && listener != null) {
			hideTip();
			listener.onChatClick(chatButton);
		}
	}

	public void showTip() {
		if (enabled) {
			tipView.removeCallbacks(hideTipTask);
			tipView.setVisibility(View.VISIBLE);
			tipView.postDelayed(hideTipTask, TIP_TIME);
		}
	}

	private void hideTip() {
		tipView.removeCallbacks(hideTipTask);
		tipView.setVisibility(View.GONE);
	}

	/**
	 * No more taps are handled and no tip is shown.
	 */
	public void disable() {
		enabled = false;
		hideTip();
	}

	public void release() {
		disable();
		listener = null;
		chatButton.setOnClickListener(null);
	}
}
