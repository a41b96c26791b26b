/*
 * Lets the user pull a list or scroll view down to refresh or up to load more, by moving a single
 * value: the header's top margin. init adds the header with a top margin equal to minus its
 * height, so it sits hidden above the view, and onFinishInflate appends the footer below the
 * content. Pulling down raises that margin toward 0 to reveal the header, and pulling up lowers it
 * below minus the header height, which shifts everything up to reveal the footer.
 * onInterceptTouchEvent takes a gesture only when the content is at the matching edge.
 * onTouchEvent moves the margin and, on release, calls the listener; the bar then stays in
 * REFRESHING, and all touches are blocked, until the matching complete method runs.
 */
package com.pribelor.magics.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A vertical layout around one list or scroll view: pulling it down at its top shows a header
 * and asks the header listener to refresh, pulling it up at its bottom shows a footer and asks
 * the footer listener for more. onHeaderRefreshComplete / onFooterRefreshComplete hide them again.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Per-bar states kept in headerState and footerState: PULL_TO_REFRESH while dragging short of
	 * the threshold, RELEASE_TO_REFRESH once past it, and REFRESHING from release until the
	 * matching complete method is called.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Gesture direction stored in pullState by onInterceptTouchEvent; onTouchEvent reads it to
	 * decide whether a margin change belongs to the header or to the footer.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View headerView;
	private View footerView;
	private TextView headerText;
	private TextView headerUpdateText;
	private TextView footerText;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;
	/**
	 * Pixel heights set in init from 60dp and 50dp; the release thresholds and the hidden
	 * positions are all measured against them.
	 */
	private int headerHeight;
	private int footerHeight;
	private int headerState = PULL_TO_REFRESH;
	private int footerState = PULL_TO_REFRESH;
	/**
	 * Defaults to 0, which is PULL_UP_STATE, until the first intercepted gesture sets it.
	 */
	private int pullState;
	/**
	 * Raw screen Y of the reference touch point; because it is a screen coordinate, it does not
	 * move when the header margin shifts this view's children.
	 */
	private int lastMotionY;
	/**
	 * Set only when the view is inflated with a child between header and footer; while it is null,
	 * isContentAtTop reports true and isContentAtBottom reports false.
	 */
	private View contentView;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		int padding = dp(10);
		headerHeight = dp(60);
		footerHeight = dp(50);

		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(padding, padding, padding, padding);
		headerProgress = new ProgressBar(getContext());
		headerProgress.setVisibility(GONE);
		headerText = new TextView(getContext());
		headerUpdateText = new TextView(getContext());
		headerUpdateText.setVisibility(GONE);
		header.addView(headerProgress, new LayoutParams(dp(20), dp(20)));
		header.addView(headerText);
		header.addView(headerUpdateText);
		headerView = header;

		LinearLayout footer = new LinearLayout(getContext());
		footer.setOrientation(HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		footerProgress = new ProgressBar(getContext());
		footerProgress.setVisibility(GONE);
		footerText = new TextView(getContext());
		footer.addView(footerProgress, new LayoutParams(dp(20), dp(20)));
		footer.addView(footerText);
		footerView = footer;

		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to the header's height places it just above the view's top
		// edge, so it stays hidden until a pull raises the margin.
		headerParams.topMargin = -headerHeight;
		addView(headerView, headerParams);
		headerText.setText("下拉刷新");
		footerText.setText("上拉加载更多");
	}

	/**
	 * Converts dp to pixels, truncating the fraction; at a density of 2, dp(60) gives 120.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added here, after the XML children, so it lands last and index 1 is the
		// first XML child, right after the header.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// the content is the child between header and footer
		if (getChildCount() > 2) {
			contentView = getChildAt(1);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	/**
	 * setLayoutParams requests a new layout, so the header and every child below it move to the
	 * new margin.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	/**
	 * An empty list counts as being at the top; otherwise the first item must be position 0 with
	 * its top not above the list's top padding.
	 */
	private boolean isContentAtTop() {
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View first = list.getChildAt(0);
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (contentView instanceof ScrollView) {
			return contentView.getScrollY() == 0;
		}
		return true;
	}

	/**
	 * For a ScrollView, the bottom is reached when the child's height fits within height +
	 * scrollY; for example, a child of 1500 in a 1000-high view is at the bottom at scrollY 500.
	 */
	private boolean isContentAtBottom() {
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (contentView instanceof ScrollView) {
			View child = ((ScrollView) contentView).getChildAt(0);
			return child == null || child.getMeasuredHeight() <= contentView.getHeight() + contentView.getScrollY();
		}
		return false;
	}

	private boolean isRefreshing() {
		return headerState == REFRESHING || footerState == REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastMotionY;
			if (isRefreshing() || Math.abs(deltaY) < dp(4)) {
				return false;
			}
			if (deltaY > 0 && onHeaderRefreshListener != null && isContentAtTop()) {
				pullState = PULL_DOWN_STATE;
				return true;
			}
			if (deltaY < 0 && onFooterRefreshListener != null && isContentAtBottom()) {
				pullState = PULL_UP_STATE;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While any bar is refreshing, every touch is consumed without moving anything, so the
		// visible bar stays in place.
		if (isRefreshing()) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastMotionY;
			lastMotionY = y;
			// the header moves half as far as the finger
			int topMargin = getHeaderTopMargin() + deltaY / 2;
			if (pullState == PULL_DOWN_STATE) {
				// Clamped so the header never goes above its hidden position. It reaches
				// RELEASE_TO_REFRESH at margin 0, when it is fully shown; with headerHeight 120,
				// that takes about 240px of finger travel.
				topMargin = Math.max(topMargin, -headerHeight);
				setHeaderTopMargin(topMargin);
				headerState = topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				headerText.setText(headerState == RELEASE_TO_REFRESH ? "松开后刷新" : "下拉刷新");
			} else {
				// Clamped so pulling up never reveals the header. The footer is ready once the
				// margin is at or below -(header + footer); with heights 120 and 100, that is
				// -220, about 200px of finger travel.
				topMargin = Math.min(topMargin, -headerHeight);
				setHeaderTopMargin(topMargin);
				footerState = Math.abs(topMargin) >= headerHeight + footerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				footerText.setText(footerState == RELEASE_TO_REFRESH ? "松开后加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so a cancelled gesture past the threshold
			// still starts a refresh; otherwise both states reset and the header snaps back to
			// hidden.
			if (pullState == PULL_DOWN_STATE && headerState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else if (pullState == PULL_UP_STATE && footerState == RELEASE_TO_REFRESH) {
				footerRefreshing();
			} else {
				headerState = PULL_TO_REFRESH;
				footerState = PULL_TO_REFRESH;
				setHeaderTopMargin(-headerHeight);
			}
			break;
		}
		return true;
	}

	/**
	 * A margin of 0 keeps the header fully visible while the listener works; the state stays
	 * REFRESHING until onHeaderRefreshComplete is called.
	 */
	private void headerRefreshing() {
		headerState = REFRESHING;
		setHeaderTopMargin(0);
		headerProgress.setVisibility(VISIBLE);
		headerText.setText("正在刷新...");
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		footerState = REFRESHING;
		// The margin sits one footer height below the hidden header position, which shifts the
		// content up just enough to keep the footer visible.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerProgress.setVisibility(VISIBLE);
		footerText.setText("正在加载...");
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * Hides the header; the text (e.g. the time of this update) is shown there next time.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// A null keeps the earlier update text; a non-null value stays visible under the header
		// text from then on.
		if (lastUpdated != null) {
			headerUpdateText.setText(lastUpdated);
			headerUpdateText.setVisibility(VISIBLE);
		}
		hideHeader();
	}

	private void hideHeader() {
		setHeaderTopMargin(-headerHeight);
		headerProgress.setVisibility(GONE);
		headerText.setText("下拉刷新");
		headerState = PULL_TO_REFRESH;
	}

	/**
	 * Resets only the footer; the margin returns to the header-hidden position, which also pushes
	 * the footer back out of view.
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		footerProgress.setVisibility(GONE);
		footerText.setText("上拉加载更多");
		footerState = PULL_TO_REFRESH;
	}
}
