/*
 * Inflates chat_popup into a focusable popup, places it above an anchor with both buttons scaling
 * in, and routes their clicks to a VisibilityCallback. The animated dismiss hands the ends of its
 * two shrinks to ViewHideListener and HandlerHideListener, and the dismissing flag stops a second
 * dismiss from starting them again.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import com.pribelor.magics.R;

/**
 * Bubble over a chat row with a camera button (callback.onShow) and a message button
 * (callback.onHide). dismiss() first shrinks both buttons away; dismissNow() closes at once.
 */
public class ChatPopup extends PopupWindow {

	View cameraButton;

	View messageButton;

	final PanelHandler<ChatPopup> handler = new PanelHandler<ChatPopup>(this);

	boolean dismissing;

	/**
	 * Stored for callers; nothing in this class reads it.
	 */
	private int selectedIndex;

	private VisibilityCallback callback;

	public ChatPopup(Context context, AttributeSet attrs, int width, int height) {
		super(context, attrs);
		View content = LayoutInflater.from(context).inflate(R.layout.chat_popup, null);
		setContentView(content);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the popup on older platforms, and
		// colour 0 keeps it invisible.
		setBackgroundDrawable(new ColorDrawable(0));
		cameraButton = content.findViewById(R.id.chatPopupCamera);
		messageButton = content.findViewById(R.id.chatPopupMessage);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onShow();
				}
			}
		});
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onHide();
				}
			}
		});
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setCallback(VisibilityCallback callback) {
		this.callback = callback;
	}

	/**
	 * Shows the bubble just above the anchor, centred on it, inside root's window.
	 */
	public void showAbove(View root, View anchor) {
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// Integer division centres it: anchor at x 100 and width 200 with a popup width of 120
		// gives 100 + 40 = 140; an anchor top of 500 and a popup height of 80 gives y 420.
		int x = location[0] + (anchor.getWidth() - getWidth()) / 2;
		int y = location[1] - getHeight();
		// Reset here so a dismiss after reopening is not ignored.
		dismissing = false;
		cameraButton.setVisibility(View.VISIBLE);
		messageButton.setVisibility(View.VISIBLE);
		showAtLocation(root, Gravity.NO_GRAVITY, x, y);
		cameraButton.startAnimation(createScale(0f, 1f));
		messageButton.startAnimation(createScale(0f, 1f));
	}

	private Animation createScale(float from, float to) {
		ScaleAnimation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		return animation;
	}

	@Override
	public void dismiss() {
		// Returns when hidden or already shrinking, so repeated calls start no new animations.
		if (!isShowing() || dismissing) {
			return;
		}
		dismissing = true;
		Animation messageHide = createScale(1f, 0f);
		messageHide.setAnimationListener(new ViewHideListener(this));
		messageButton.startAnimation(messageHide);
		Animation cameraHide = createScale(1f, 0f);
		cameraHide.setAnimationListener(new HandlerHideListener(this));
		cameraButton.startAnimation(cameraHide);
	}

	public void dismissNow() {
		// Drops any pending message 3 on the handler before closing at once through PopupWindow.
		handler.removeMessages(3);
		dismissing = false;
		super.dismiss();
	}
}
