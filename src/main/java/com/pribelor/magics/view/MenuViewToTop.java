package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Menu that opens by sliding up from its bottom edge and closes by sliding back down.
 */
public class MenuViewToTop extends LinearLayout {

	private boolean open;

	public MenuViewToTop(Context context) {
		super(context);
	}

	public MenuViewToTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		open = getVisibility() == View.VISIBLE;
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		if (!open) {
			open = true;
			setVisibility(View.VISIBLE);
			startAnimation(createSlide(1f, 0f));
		}
	}

	public void close() {
		if (open) {
			open = false;
			Animation animation = createSlide(0f, 1f);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!open) {
						setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			startAnimation(animation);
		}
	}

	private Animation createSlide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(250);
		return animation;
	}
}
