/*
 * setViewPager builds one TextView tab per adapter page in a horizontal LinearLayout and listens
 * for page changes. The index current ties the pager, the tab colours and the drawn indicator
 * together. updateTabs restyles every tab and invalidates; onDraw paints the underline, the
 * indicator under the current tab and the dividers over the laid-out tabs. Tab padding is read
 * only while tabs are built, so it must be set before setViewPager; text colours and size reach
 * existing tabs through updateTabs.
 */
package com.evvarex.facemagices.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page of a ViewPager (its page title): a tab shows its page when
 * tapped; the shown page's tab has the selected colour and an indicator under it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabs;
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Index of the selected page; updateTabs picks the selected text colour by it and onDraw
	 * places the indicator under that child.
	 */
	private int current;
	private int dividerWidth = 1;
	private int underlineHeight = 1;
	private int indicatorHeight = 4;
	/**
	 * The colours start at 0, fully transparent, so each must be set for the line, indicator,
	 * dividers or text to show.
	 */
	private int underlineColor;
	private int indicatorColor;
	private int dividerColor;
	private int textColor;
	private int selectedTextColor;
	/**
	 * Size in pixels, since updateTabs applies it with COMPLEX_UNIT_PX; the default 14 is 14 px,
	 * not 14 sp.
	 */
	private int textSize = 14;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		super(context);
		// Stretches the tab row to the strip's width when the tabs together are narrower.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; clearing the flag lets the underline, indicator and
		// dividers be drawn.
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any page change listener the pager had, since the pager holds only one.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				updateTabs();
			}
		});
		// Read before the tabs are built so that the first updateTabs highlights the page already
		// shown.
		current = pager.getCurrentItem();
		// Clearing first keeps a repeated setViewPager from leaving the old tabs in place.
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Without an adapter no tabs are built and onDraw draws only the underline.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the pager changes here; the tab colours follow when onPageSelected
					// fires.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == current ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the whole tab row at the bottom edge, e.g. height 48 and
		// underlineHeight 1 give the band from y 47 to 48.
		canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
		// getChildAt gives null when current has no tab, e.g. with no tabs, and the indicator is
		// then skipped.
		View tab = tabs.getChildAt(current);
		if (tab != null) {
			paint.setColor(indicatorColor);
			canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		}
		paint.setColor(dividerColor);
		// Dividers go only between tabs, so n tabs get n - 1, each over the middle half of the
		// height: height 48 gives y 12 to 36.
		for (int i = 0; i < tabs.getChildCount() - 1; i++) {
			View t = tabs.getChildAt(i);
			canvas.drawRect(t.getRight(), height / 4, t.getRight() + dividerWidth, height * 3 / 4, paint);
		}
	}

	/**
	 * This setter and the next five do not invalidate, so their values show at the next redraw.
	 */
	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabs();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabs();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabs();
	}

	/**
	 * Affects only tabs built afterwards by setViewPager.
	 */
	public void setTabPaddingLeftRight(int tabPadding) {
		this.tabPadding = tabPadding;
	}
}
