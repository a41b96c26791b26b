/*
 * A title strip that follows a ViewPager. setViewPager makes it the pager's page-change listener,
 * and every callback goes on to the listener set through setOnPageChangeListener. On each scroll
 * it scrolls itself by pageWidth per page less padding, slides leftView out, and scales the two
 * texts inside each child. Until the first scroll with a known pageWidth, onPreDraw keeps it at
 * defaultPosition. setViewPager and setLeftScrollView must be called before any scroll, since
 * onPageScrolled uses both.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.nineoldandroids.view.ViewHelper;
import com.pribelor.magics.R;

public class VPTitleView extends ViewGroup implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnPreDrawListener {
	private ViewPager.OnPageChangeListener pageListener;
	/**
	 * pageWidth is set in onMeasure and stays 0 until a measure pass runs with a width.
	 */
	private int pageWidth, padding;
	private int defaultPosition;
	private float positionOffset = 0;
	/**
	 * True once a pager scroll has taken over from the default position that onPreDraw holds.
	 */
	private boolean scrolledToDefault;

	private ViewPager pager;
	private View leftView;

	public VPTitleView( Context context) {
		super(context);
		init(context);
	}

	public VPTitleView( Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VPTitleView( Context context,  AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void onPageSelected(int position) {
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
		positionOffset = 1;
	}

	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		// E.g. pageWidth 300, padding 20, position 1 at 0.5 gives 300 * 1.5 - 20 = 430 px.
		int mXOffset = (int) (pageWidth * (position + positionOffset) - padding);
		this.positionOffset = positionOffset;
		// The pager reports the left of the two visible pages. When that is the current item, the
		// fraction is flipped so the value starts near 1 for the page being left.
		if (pager.getCurrentItem() == position) {
			this.positionOffset = 1 - this.positionOffset;
		}
		moveLeftView(position, positionOffset);
		if (pageWidth > 0) {
			if (!scrolledToDefault) {
				scrolledToDefault = true;
				getViewTreeObserver().removeOnPreDrawListener(this);
			}
			scrollTo(mXOffset, 0);
		}

		updateChildren();
	}

	/**
	 * The page view must be a ViewGroup with at least two children. The first is scaled to offset
	 * and the second to 1 - offset, so one grows as the other shrinks.
	 */
	public void setPageOffsetLeft(View pageView, float offset) {
		View rightText = ((ViewGroup) pageView).getChildAt(1);

		View leftText = ((ViewGroup) pageView).getChildAt(0);
		setTranslation(leftText, offset);
		setTranslation(rightText, 1 - offset);
	}

	private void updateChildren() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			// The current page gets positionOffset and its two neighbours the complement. Every
			// other page gets 0, which shrinks its first text away and leaves its second at full
			// size.
			if (pager.getCurrentItem() == i) {
				setPageOffsetLeft(child, positionOffset);
			} else if (pager.getCurrentItem() - 1 == i || pager.getCurrentItem() + 1 == i) {
				setPageOffsetRight(child, 1 - positionOffset);
			} else {
				setPageOffsetRight(child, 0);
			}
		}
	}

	/**
	 * On page 0, over fractions 0 to 0.3, leftView slides left from 0 to its width plus 50 px.
	 * E.g. a width of 100 at 0.15 gives -150 * 0.5 = -75. Past that it stays at the full offset.
	 */
	private void moveLeftView(int position, float positionOffset) {
		float offsetY = leftView.getWidth() + 50;
		if (position == 0 && positionOffset <= 0.3f) {
			float factor = 1f / 0.3f;
			float fixedOffsetY = -offsetY * (factor * positionOffset);
			ViewHelper.setTranslationX(leftView, fixedOffsetY);

		} else {
			float fixedOffsetY = -offsetY * 1f;
			if (ViewHelper.getTranslationX(leftView) != fixedOffsetY) {
				ViewHelper.setTranslationX(leftView, fixedOffsetY);
			}
		}
	}

	private void init( Context context) {
		padding = context.getResources().getDimensionPixelSize(R.dimen.home_head_view_padding_value);
		pageWidth = 0;
		// Registered here so that onPreDraw can hold defaultPosition before any pager callback.
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Same scaling as setPageOffsetLeft; updateChildren uses it for every page but the current
	 * one.
	 */
	public void setPageOffsetRight(View pageView, float offset) {
		View rightText = ((ViewGroup) pageView).getChildAt(1);
		View leftText = ((ViewGroup) pageView).getChildAt(0);
		setTranslation(leftText, offset);
		setTranslation(rightText, 1 - offset);
	}

	/**
	 * Scales both axes by offset, so 0 shrinks the view to nothing.
	 */
	public void setTranslation(View view, float offset) {
		ViewHelper.setScaleX(view, offset);
		ViewHelper.setScaleY(view, offset);
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		int pageWidth = getWidth();
		int pageHeight = getHeight();
		// Children start a quarter of the width in. Each is laid out twice its measured width but
		// stepped by one width, so neighbours overlap.
		int offset = pageWidth / 4;
		int off = 0;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();

			child.layout(offset + off, 0, offset + off + width + width, pageHeight);
			off += width;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pageWidth = getWidth();
		if (pageWidth > 0) {
			// getWidth is the size from the previous layout, so children are measured only once a
			// layout has run. E.g. width 1000 and padding 20 give (1000 - 80) / 2 = 460 px.
			this.pageWidth = (pageWidth - padding * 4) / 2;
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(this.pageWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}

	@Override
	public boolean onPreDraw() {
		if (!scrolledToDefault) {
			if (defaultPosition != 0 && pageWidth > 0) {
				// Same formula as onPageScrolled at offset 0; position 0 needs no scroll.
				scrollTo(defaultPosition * pageWidth - padding, 0);
			}
		}
		return true;
	}

	public void setDefaultPosition(int defaultPosition) {
		this.defaultPosition = defaultPosition;
	}

	public void setLeftScrollView(View leftView) {
		this.leftView = leftView;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	public void setViewPager(ViewPager mViewPager) {
		this.pager = mViewPager;
		// Replaces any listener already on the pager; other listeners get callbacks only through
		// setOnPageChangeListener.
		this.pager.setOnPageChangeListener(this);
	}
}
