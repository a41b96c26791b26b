package com.dratatec.basic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Two panels in one place: the first child shows at first; moveUp slides it out upwards and the
 * second child in from below, moveDown goes back. The state is 0 while the first panel shows and
 * 1 while the second does.
 */
public class LToggleView extends FrameLayout {
	private static final int DURATION = 300;
	private int state;
	private boolean animating;
	private OnToggleViewStateListener listener;

	public LToggleView(Context context) {
		super(context);
	}

	public LToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Duration in milliseconds of the slide. */
	public static int getDurationTime() {
		return DURATION;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View second = getChildAt(1);
		if (second != null) {
			second.setVisibility(View.GONE);
		}
	}

	public boolean isFirstVisible() {
		return state == 0;
	}

	public void setOnToggleViewStateListener(OnToggleViewStateListener listener) {
		this.listener = listener;
	}

	/** Slides from the first panel to the second. */
	public void moveUp() {
		if (state == 0) {
			slide(getChildAt(0), getChildAt(1), 1);
		}
	}

	/** Slides from the second panel back to the first. */
	public void moveDown() {
		if (state == 1) {
			slide(getChildAt(1), getChildAt(0), 0);
		}
	}

	private void slide(final View out, final View in, final int newState) {
		if (animating || out == null || in == null) {
			return;
		}
		animating = true;
		if (listener != null) {
			listener.onStateChangeBeforeListener(state);
		}
		float direction = newState == 1 ? -1f : 1f;
		Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, direction);
		outAnim.setDuration(DURATION);
		Animation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -direction, Animation.RELATIVE_TO_SELF, 0);
		inAnim.setDuration(DURATION);
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				out.setVisibility(View.GONE);
				state = newState;
				animating = false;
				if (listener != null) {
					listener.onStateChangeAfterListener(state);
					listener.onFinsh();
				}
			}
		});
		in.setVisibility(View.VISIBLE);
		out.startAnimation(outAnim);
		in.startAnimation(inAnim);
	}

	public interface OnToggleViewStateListener {
		/** Before a slide, with the state it starts from. */
		void onStateChangeBeforeListener(int currentState);

		/** After a slide, with the new state. */
		void onStateChangeAfterListener(int currentState);

		/** After a slide has finished. */
		void onFinsh();
	}
}
