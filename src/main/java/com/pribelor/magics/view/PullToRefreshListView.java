/*
 * Adds a pull-down refresh header and a load-next-page footer to a ListView, and the two features
 * are switched on separately by openRefreshAllFn and openLoadPagingFn. Touch moves while the first
 * row is on screen set the top padding of the header and move the state between pulling (0) and
 * release (1). Releasing in state 1 moves to refreshing (2), and refreshAllCompleted returns to
 * idle (3). The list registers itself as its own scroll listener so it can start a page load when
 * scrolling stops at the last row. A caller's scroll listener is kept aside and receives every
 * forwarded event.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header that refreshes everything (openRefreshAllFn) and a footer that
 * loads the next page when the last row is reached (openLoadPagingFn). States: 0 pulling, 1
 * release to refresh, 2 refreshing, 3 idle.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshAll {
		void refreshAll();
	}

	public interface LoadPaging {
		void loadPaging();
	}

	private RefreshAll refreshAll;

	private LoadPaging loadPaging;

	private View headerView;

	private ImageView arrowImage;

	private View progressView;

	private TextView titleText;

	private View footerView;

	private int headerHeight;

	private int state = 3;

	private boolean pagingEnabled;

	private boolean pagingLoading;

	private float downY = -1;

	/**
	 * The caller's listener. The list itself stays registered with ListView, so this listener only
	 * receives what onScrollStateChanged and onScroll forward.
	 */
	private OnScrollListener scrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Stores the listener and does not replace the registration. Without this override, a
		// caller's listener would displace the list and paging would stop.
		this.scrollListener = listener;
	}

	/**
	 * Turns the pull-down refresh on with the given header layout and the ids of its arrow,
	 * progress and text views.
	 */
	public void openRefreshAllFn(RefreshAll refreshAll, int headerLayout, int arrowId, int progressId, int textId) {
		this.refreshAll = refreshAll;
		headerView = LayoutInflater.from(getContext()).inflate(headerLayout, this, false);
		arrowImage = (ImageView) headerView.findViewById(arrowId);
		progressView = headerView.findViewById(progressId);
		titleText = (TextView) headerView.findViewById(textId);
		// With UNSPECIFIED specs the header reports its natural height. A negative top padding of
		// that size then places it fully above the first row.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		// Passing false makes the header row not selectable.
		addHeaderView(headerView, null, false);
	}

	/**
	 * Turns the loading of further pages on.
	 */
	public void openLoadPagingFn(LoadPaging loadPaging) {
		this.loadPaging = loadPaging;
		pagingEnabled = true;
		// The footer is built once, so a second call reuses and hides the same footer.
		if (footerView == null) {
			FrameLayout footer = new FrameLayout(getContext());
			ProgressBar progressBar = new ProgressBar(getContext());
			footer.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			footerView = footer;
			addFooterView(footerView, null, false);
		}
		footerView.setVisibility(View.GONE);
	}

	public int getState() {
		return state;
	}

	/**
	 * Shows the refreshing header and asks for a full refresh.
	 */
	public void startRefreshAll() {
		// A refresh already in state 2 is not started again.
		if (refreshAll == null || state == 2) {
			return;
		}
		// Scrolls to the top so the shown header is visible.
		setSelection(0);
		showRefreshing();
		refreshAll.refreshAll();
	}

	public void refreshAllCompleted() {
		state = 3;
		if (headerView != null) {
			setHeaderPadding(-headerHeight);
			progressView.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			titleText.setText("下拉刷新");
		}
	}

	/**
	 * The page has arrived; further pages may be loaded.
	 */
	public void loadPagingCompleted() {
		loadPagingCompleted(true);
	}

	/**
	 * The page has arrived; with false no further page is asked for.
	 */
	public void loadPagingCompleted(boolean hasMore) {
		pagingLoading = false;
		// Paging stays off if openLoadPagingFn never supplied a loader. This also keeps
		// onScrollStateChanged from using a null footer or loader.
		pagingEnabled = hasMore && loadPaging != null;
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	private void showRefreshing() {
		state = 2;
		if (headerView != null) {
			setHeaderPadding(0);
			arrowImage.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			titleText.setText("加载中...");
		}
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches go straight to ListView, so the list scrolls normally and the
		// header stays put.
		if (headerView != null && state != 2) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A downY of -1 means no pull has started. A pull can only start from the first
				// row.
				downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Lets a pull begin partway through a gesture once the list has scrolled back to
				// its first row.
				if (downY < 0 && getFirstVisiblePosition() == 0) {
					downY = event.getY();
				}
				if (downY >= 0) {
					// The header follows half the finger distance.
					int pulled = (int) ((event.getY() - downY) / 2);
					if (pulled > 0) {
						setHeaderPadding(pulled - headerHeight);
						// Example with headerHeight 100: a 150 px drag gives pulled 75, padding
						// -25 and state 0; a 240 px drag gives pulled 120, padding 20 and state 1.
						state = pulled >= headerHeight ? 1 : 0;
						titleText.setText(state == 1 ? "松手刷新" : "下拉刷新");
						arrowImage.setRotation(state == 1 ? 180f : 0f);
						// Keeping the selection at the top and returning true stops ListView from
						// scrolling the rows while the header is pulled.
						setSelection(0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				if (state == 1) {
					showRefreshing();
					refreshAll.refreshAll();
				} else if (state == 0) {
					// A release short of the threshold hides the header again. An idle state (3)
					// here leaves everything unchanged.
					refreshAllCompleted();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page load starts when scrolling settles with the last position on screen. That
		// position is counted by getCount and includes header and footer rows. It also requires
		// paging to be on and neither a page load nor a refresh running.
		if (scrollState == SCROLL_STATE_IDLE && pagingEnabled && !pagingLoading && state != 2
				&& getLastVisiblePosition() == getCount() - 1) {
			pagingLoading = true;
			footerView.setVisibility(View.VISIBLE);
			loadPaging.loadPaging();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
