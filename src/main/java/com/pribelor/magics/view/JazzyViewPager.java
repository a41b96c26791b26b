package com.pribelor.magics.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that draws the page change with a TransitionEffect and can scroll to a page with a
 * given duration.
 */
public class JazzyViewPager extends BanSlideViewPager {

	private TransitionEffect transitionEffect = TransitionEffect.Standard;

	private final SparseArray<View> pageViews = new SparseArray<View>();

	/**
	 * Duration for the next smooth scroll; 0 keeps the pager's own duration.
	 */
	private int scrollDuration;

	public JazzyViewPager(Context context) {
		super(context);
		init(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setPageTransformer(false, new EffectTransformer());
		try {
			// ViewPager has no duration setting; its scroller is replaced by one that takes
			// scrollDuration when set.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new DurationScroller(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.transitionEffect = effect;
	}

	/**
	 * Smooth-scrolls to the item in the given milliseconds.
	 */
	public void setCurrentItemWithDuration(int item, int duration) {
		scrollDuration = duration;
		setCurrentItem(item, true);
		scrollDuration = 0;
	}

	/**
	 * Records the view that an adapter made for a position.
	 */
	public void setObjectForPosition(View view, int position) {
		pageViews.put(position, view);
	}

	public View findViewFromObject(int position) {
		return pageViews.get(position);
	}

	private class DurationScroller extends Scroller {

		DurationScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, scrollDuration > 0 ? scrollDuration : duration);
		}
	}

	/**
	 * position is -1 for the page fully to the left, 0 for the shown page, 1 fully to the right.
	 */
	private class EffectTransformer implements PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			int width = page.getWidth();
			int height = page.getHeight();
			page.setTranslationX(0f);
			page.setRotation(0f);
			page.setRotationX(0f);
			page.setRotationY(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
			page.setAlpha(1f);
			page.setPivotX(width / 2f);
			page.setPivotY(height / 2f);
			page.setVisibility(View.VISIBLE);
			if (position <= -1f || position >= 1f) {
				return;
			}
			float abs = Math.abs(position);
			switch (transitionEffect) {
			case Tablet:
				page.setRotationY(-30f * position);
				break;
			case CubeIn:
				page.setPivotX(position > 0 ? 0 : width);
				page.setRotationY(-90f * position);
				break;
			case CubeOut:
				page.setPivotX(position < 0 ? width : 0);
				page.setRotationY(90f * position);
				break;
			case FlipVertical:
			case FlipHorizontal:
				// The page is held in place and turned; the back half of the turn is not shown.
				page.setTranslationX(-position * width);
				if (transitionEffect == TransitionEffect.FlipHorizontal) {
					page.setRotationY(180f * position);
				} else {
					page.setRotationX(-180f * position);
				}
				if (abs > 0.5f) {
					page.setVisibility(View.INVISIBLE);
				}
				break;
			case Stack:
				if (position > 0) {
					page.setTranslationX(-position * width);
					page.setScaleX(1f - 0.2f * position);
					page.setScaleY(1f - 0.2f * position);
				}
				break;
			case ZoomIn:
				page.setScaleX(1f - 0.5f * abs);
				page.setScaleY(1f - 0.5f * abs);
				break;
			case ZoomOut:
				float scale = Math.max(0.85f, 1f - abs);
				page.setScaleX(scale);
				page.setScaleY(scale);
				page.setAlpha(0.5f + 0.5f * (scale - 0.85f) / 0.15f);
				break;
			case RotateUp:
				page.setPivotY(0);
				page.setRotation(-15f * position);
				break;
			case RotateDown:
				page.setPivotY(height);
				page.setRotation(15f * position);
				break;
			case Accordion:
				page.setPivotX(position < 0 ? 0 : width);
				page.setScaleX(1f - abs);
				break;
			default:
				break;
			}
		}
	}
}
