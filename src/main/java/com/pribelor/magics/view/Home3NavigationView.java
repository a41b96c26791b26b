package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

/**
 * Compact navigation bar of the home screen: one child per page, the current one selected, with
 * an indicator line that follows the paging. It fades in as the fold above it collapses.
 */
public class Home3NavigationView extends LinearLayout {

	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final int indicatorHeight;

	private int position;

	private float offset;

	public Home3NavigationView(Context context) {
		this(context, null);
	}

	public Home3NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		indicatorPaint.setColor(Color.rgb(101, 52, 104));
	}

	public void setSelectedIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		position = index;
		offset = 0f;
		invalidate();
	}

	public void onPageScrolled(int position, float offset) {
		this.position = position;
		this.offset = offset;
		invalidate();
	}

	/**
	 * Shows the bar in proportion to how far the fold (of the given total height) is collapsed.
	 */
	public void updateScroll(int total, int current) {
		float fraction = total > 0 ? Math.min(1f, Math.max(0f, current / (float) total)) : 0f;
		ViewHelper.setAlpha(this, fraction);
		setVisibility(fraction > 0f ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View child = getChildAt(position);
		if (child == null) {
			return;
		}
		float left = child.getLeft();
		float right = child.getRight();
		View next = getChildAt(position + 1);
		if (next != null && offset > 0f) {
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
