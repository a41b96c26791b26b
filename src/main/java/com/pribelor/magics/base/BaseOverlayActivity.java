package com.pribelor.magics.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A screen laid over the one below: a shadow view that fades and a panel that slides up from the
 * bottom. Once the views exist they are animated in; finishActivity(code) animates them out and
 * returns RESULT_OK with the code in the "data" extra; back does the same with the cancel code.
 */
public abstract class BaseOverlayActivity extends BaseActivity
{
	/** The code returned when the overlay is dismissed without a choice. */
	public static final int CODE_CANCEL = 234243;
	private static final int DURATION = 250;

	public BaseOverlayActivity(String... actions)
	{
		super(actions);
	}

	@Override
	protected void onContentViewSet()
	{
		super.onContentViewSet();
		animateIn(getShadowView(), getContentView());
	}

	/** The view behind the panel that fades in and out. */
	protected View getShadowView()
	{
		return null;
	}

	/** The panel that slides in and out. */
	protected View getContentView()
	{
		return getPanelView();
	}

	protected View getPanelView()
	{
		return getBottomView();
	}

	protected View getBottomView()
	{
		return null;
	}

	protected void animateIn(View shadowView, View contentView)
	{
		if (shadowView != null)
		{
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(DURATION);
			shadowView.startAnimation(fade);
		}
		if (contentView != null)
		{
			TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			slide.setDuration(DURATION);
			contentView.startAnimation(slide);
		}
	}

	/** Animates the views out, then finishes with the intent as result (setResultAndFinish). */
	protected void animateOut(final Intent intent, View contentView, View shadowView)
	{
		Animation last = null;
		if (shadowView != null)
		{
			AlphaAnimation fade = new AlphaAnimation(1f, 0f);
			fade.setDuration(DURATION);
			fade.setFillAfter(true);
			shadowView.startAnimation(fade);
			last = fade;
		}
		if (contentView != null)
		{
			TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			slide.setDuration(DURATION);
			slide.setFillAfter(true);
			contentView.startAnimation(slide);
			last = slide;
		}
		if (last == null)
		{
			setResultAndFinish(intent);
			return;
		}
		last.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				setResultAndFinish(intent);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
	}

	/**
	 * Closes the overlay with RESULT_OK and the code in the "data" extra, after the out
	 * animation.
	 */
	@Override
	public void finishActivity(int code)
	{
		Intent intent = new Intent();
		intent.putExtra("data", code);
		animateOut(intent, getContentView(), getShadowView());
	}

	/** Sets RESULT_OK with the intent and finishes without a transition. */
	public void setResultAndFinish(Intent intent)
	{
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/** The overlay is dismissed without a choice (the back key): it closes with CODE_CANCEL. */
	public void dismiss()
	{
		finishActivity(CODE_CANCEL);
	}

	@Override
	public void onBackPressed()
	{
		dismiss();
	}
}
