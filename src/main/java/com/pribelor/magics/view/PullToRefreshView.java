/*
 * Stacks a pull header above a single content view and keeps the header hidden by a negative top
 * margin. A downward drag on content that is already at its top pulls the header into view.
 * Releasing past the full header height starts a refresh, which fires every form of the refresh
 * listener. Scroll listeners made by createListScrollListener or createRecyclerScrollListener are
 * attached to the content, and subclasses can override these along with the collapse and shrink
 * animations. onRefreshComplete hides the header with an animation and then posts a reset
 * runnable.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pribelor.magics.R;

/**
 * Vertical layout with a pull header on top of one content view (a list, grid, recycler or any
 * other view; a ListView is created when setAdapter finds none). Pulling the content down past
 * the header height and releasing, or calling refresh(), shows the loading header and calls the
 * refresh listener; reaching the last row of a list calls the paging listener while paging is
 * enabled. States: 0 pulling, 1 release to refresh, 2 refreshing, 3 idle.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Refresh callbacks; an implementation overrides the form it needs, each is called on a
	 * refresh.
	 */
	public interface OnRefreshAllListener {

		default void onRefreshAll() {
		}

		default void onRefreshingFrom(boolean fromUser) {
		}

		default void onRefresh(PullToRefreshView view, int tag) {
		}
	}

	/**
	 * Paging callbacks; an implementation overrides the form it needs, each is called when the
	 * next page is wanted.
	 */
	public interface OnLoadPagingListener {

		default void onLoadPaging() {
		}

		default void onRefreshingBottom() {
		}

		default void onLoad() {
		}

		default void onPaging(PullToRefreshView view, int tag) {
		}
	}

	/**
	 * Length in milliseconds of the collapse and shrink animations, and also the delay before the
	 * reset runnable runs.
	 */
	private static final int ANIMATION_DURATION = 250;

	/**
	 * Measured height of the header, shared with the collapse and shrink animations.
	 */
	static int headerHeight;

	/**
	 * Per-instance record of the last applied header height. It keeps the static field from being
	 * rewritten, and the header from being hidden again, on every measure pass.
	 */
	private int measuredHeaderHeight;

	/**
	 * Holds 0 while pulling, 1 when release will refresh, 2 while refreshing and 3 when idle with
	 * the header hidden.
	 */
	int state = 3;

	boolean loadMoreEnabled = true;

	private boolean refreshEnabled = true;

	boolean loadingMore;

	OnLoadPagingListener onLoadMoreListener;

	OnRefreshAllListener onRefreshListener;

	AbsListView.OnScrollListener onScrollListener;

	ListAdapter listAdapter;

	ListAdapter gridAdapter;

	RecyclerView.Adapter recyclerAdapter;

	private View headerView;

	View contentView;

	private PullToRefreshHeader headAnimation;

	private int headerOffset;

	private float downY;

	private boolean dragging;

	private final int touchSlop;

	public PullToRefreshView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Only this constructor adds the header directly. The XML constructors get it from
		// onFinishInflate, which runs only after inflation.
		addHeader(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private void addHeader(Context context) {
		setOrientation(VERTICAL);
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		addView(headerView, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addHeader(getContext());
		attachContent();
	}

	/**
	 * Public so that a screen can (re)bind the content's scroll listener after changing children.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Finds the content again and rebinds its scroll listener, because children may have
		// changed since inflation.
		attachContent();
	}

	void attachContent() {
		// The content is the first child other than the header. Views with no known scroll
		// listener type are still used for the top check and for dragging.
		contentView = null;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headerView) {
				contentView = getChildAt(i);
				break;
			}
		}
		if (contentView instanceof AbsListView) {
			((AbsListView) contentView).setOnScrollListener(createListScrollListener());
		} else if (contentView instanceof RecyclerView) {
			((RecyclerView) contentView).setOnScrollListener(createRecyclerScrollListener());
		}
	}

	AbsListView.OnScrollListener createListScrollListener() {
		return new PullToRefreshScrollListener(this);
	}

	RecyclerView.OnScrollListener createRecyclerScrollListener() {
		return new PullToRefreshRecyclerScrollListener(this);
	}

	Animation createCollapseAnimation() {
		return new PullToRefreshCollapseAnimation(this);
	}

	Animation createShrinkAnimation() {
		return new PullToRefreshShrinkAnimation(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Because headerHeight is static, the most recently measured instance sets it for every
		// instance. It is updated only when the measured height changes, and the header is hidden
		// again only while idle.
		if (headerView != null && headerView.getMeasuredHeight() > 0 && measuredHeaderHeight != headerView.getMeasuredHeight()) {
			headerHeight = headerView.getMeasuredHeight();
			measuredHeaderHeight = headerHeight;
			if (state == 3) {
				setHeaderOffset(-headerHeight);
			}
		}
	}

	public void setHeaderOffset(int offset) {
		// The top margin moves the header inside the vertical layout. -headerHeight hides it, 0
		// shows it fully, and positive values push it further down.
		headerOffset = offset;
		if (headerView != null) {
			LayoutParams params = (LayoutParams) headerView.getLayoutParams();
			params.topMargin = offset;
			headerView.setLayoutParams(params);
		}
	}

	public void setHeadAnimation(PullToRefreshHeader headAnimation) {
		this.headAnimation = headAnimation;
	}

	/**
	 * Falls back lazily to a PullToRefreshTextHeader when none was set.
	 */
	private PullToRefreshHeader header() {
		if (headAnimation == null) {
			headAnimation = new PullToRefreshTextHeader();
		}
		return headAnimation;
	}

	public void setOnRefreshAllListener(OnRefreshAllListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * These overloads wrap other callback types so that their single method runs as onRefreshAll.
	 * The OnLoadMoreListener form therefore fires on a refresh, not on paging.
	 */
	public void setOnRefreshAllListener(final OnLoadMoreListener listener) {
		setOnRefreshAllListener(new OnRefreshAllListener() {
			@Override
			public void onRefreshAll() {
				listener.onLoadMore();
			}
		});
	}

	public void setOnRefreshAllListener(final OnRefreshListener listener) {
		setOnRefreshAllListener(new OnRefreshAllListener() {
			@Override
			public void onRefreshAll() {
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadPagingListener(OnLoadPagingListener listener) {
		this.onLoadMoreListener = listener;
	}

	public void setOnLoadPagingListener(final OnRefreshListener listener) {
		setOnLoadPagingListener(new OnLoadPagingListener() {
			@Override
			public void onLoadPaging() {
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadPagingListener(final OnLoadMoreListener listener) {
		setOnLoadPagingListener(new OnLoadPagingListener() {
			@Override
			public void onLoadPaging() {
				listener.onLoadMore();
			}
		});
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		// With no content child, a full-size ListView is added and bound before the adapter is
		// set.
		if (contentView == null) {
			ListView listView = new ListView(getContext());
			addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			attachContent();
		}
		// Grid and list adapters are kept in separate fields depending on the content type. The
		// content must be an AdapterView for the cast that follows.
		if (contentView instanceof GridView) {
			gridAdapter = adapter;
		} else {
			listAdapter = adapter;
		}
		((AdapterView<ListAdapter>) contentView).setAdapter(adapter);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		// Expects the content to be a RecyclerView.
		recyclerAdapter = adapter;
		((RecyclerView) contentView).setAdapter(adapter);
	}

	/**
	 * Each of these aliases sets only loadMoreEnabled.
	 */
	public void setHasMore(boolean hasMore) {
		this.loadMoreEnabled = hasMore;
	}

	public void setHasMorePage(boolean hasMore) {
		setHasMore(hasMore);
	}

	public void setPagingEnabled(boolean enabled) {
		setHasMore(enabled);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		setHasMore(enabled);
	}

	/**
	 * Pulling the header down starts a refresh again (the default).
	 */
	public void enableRefresh() {
		refreshEnabled = true;
	}

	/**
	 * Pulling the header down does nothing; refresh() still works.
	 */
	public void disableRefresh() {
		refreshEnabled = false;
	}

	public boolean isRefreshing() {
		return state == 2;
	}

	public boolean isLoading() {
		return state == 2 || loadingMore;
	}

	/**
	 * Shows the loading header and calls the refresh listener, unless a refresh is running.
	 */
	public void refresh() {
		startRefreshing(false);
	}

	public void startRefresh() {
		refresh();
	}

	public void autoRefresh() {
		refresh();
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			refresh();
		} else {
			onRefreshComplete();
		}
	}

	private void startRefreshing(boolean fromUser) {
		if (state == 2) {
			return;
		}
		// From idle the header is fully hidden, so the collapse animation reveals it. After a pull
		// the header is already partly out and snaps to offset 0.
		boolean headerHidden = state == 3;
		state = 2;
		header().setState(2);
		if (headerView != null) {
			header().showLoading(headerView);
		}
		if (headerHidden) {
			Animation animation = createCollapseAnimation();
			animation.setDuration(ANIMATION_DURATION);
			startAnimation(animation);
		} else {
			setHeaderOffset(0);
		}
		// Calls all three listener forms in order. fromUser is false from refresh() and true from
		// a released drag.
		if (onRefreshListener != null) {
			onRefreshListener.onRefreshAll();
			onRefreshListener.onRefreshingFrom(fromUser);
			onRefreshListener.onRefresh(this, getId());
		}
	}

	/**
	 * Calls the paging listener for the next page.
	 */
	public void loadMore() {
		// loadingMore is set without checking a page load already in progress, and it stays set
		// until onRefreshComplete or reset.
		loadingMore = true;
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadPaging();
			onLoadMoreListener.onRefreshingBottom();
			onLoadMoreListener.onLoad();
			onLoadMoreListener.onPaging(this, getId());
		}
	}

	/**
	 * Ends a running refresh (the header slides away) and a running page load.
	 */
	public void onRefreshComplete() {
		// Always clears the page-load flag. The header animates away only if a refresh is running.
		loadingMore = false;
		if (state == 2) {
			state = 3;
			Animation animation = createShrinkAnimation();
			animation.setDuration(ANIMATION_DURATION);
			startAnimation(animation);
			// The reset runnable is delayed by the animation's duration so that it runs after the
			// shrink has played.
			postDelayed(new PullToRefreshResetRunnable(this), ANIMATION_DURATION);
		}
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void finishRefresh() {
		onRefreshComplete();
	}

	public void finishLoading() {
		onRefreshComplete();
	}

	public void stopLoading() {
		onRefreshComplete();
	}

	public void onLoadComplete() {
		onRefreshComplete();
	}

	public void onLoadComplete(boolean hasMore) {
		setHasMore(hasMore);
		onRefreshComplete();
	}

	/**
	 * Back to idle with the header hidden; a refresh started meanwhile is left running.
	 */
	public void reset() {
		loadingMore = false;
		// A running refresh is left as it is, and only a load in progress is cleared.
		if (state != 2) {
			state = 3;
			header().reset();
			if (headerView != null) {
				header().showPullHint(headerView);
			}
			setHeaderOffset(-headerHeight);
		}
	}

	private boolean contentAtTop() {
		if (contentView == null) {
			return true;
		}
		if (contentView instanceof AbsListView) {
			AbsListView list = (AbsListView) contentView;
			// An empty list counts as at top. Otherwise the first position must be showing with
			// its top at or below the list's top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// canScrollVertically(-1) is false when the view cannot scroll further up.
		return !contentView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Leaves every touch to the content while refreshing, while pulling is disabled, or before
		// the header exists.
		if (headerView == null || state == 2 || !refreshEnabled) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the touch slop, with the content at its top, takes the
			// gesture. Re-basing downY here makes the pull start from zero instead of jumping by
			// the slop.
			if (event.getY() - downY > touchSlop && contentAtTop()) {
				dragging = true;
				downY = event.getY();
				state = 0;
				header().setState(0);
				header().showPullHint(headerView);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger distance.
			int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
			setHeaderOffset(pulled - headerHeight);
			header().onPull(headerView, 0, pulled);
			int newState = headerOffset >= 0 ? 1 : 0;
			// Hints change only when the state flips, not on every move.
			if (newState != state) {
				state = newState;
				header().setState(state);
				if (state == 1) {
					header().showReleaseHint(headerView);
				} else {
					header().showPullHint(headerView);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (state == 1) {
				startRefreshing(true);
			} else {
				// A release short of the threshold returns to idle and hides the header without
				// calling the refresh listener.
				state = 3;
				header().reset();
				header().onIdle();
				setHeaderOffset(-headerHeight);
			}
			return true;
		default:
			// Consumes all other events for the rest of the drag.
			return true;
		}
	}
}
