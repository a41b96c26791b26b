/*
 * Pull-to-zoom list whose first row is a FrameLayout with the zoom view under the header layout,
 * added as a non-selectable header row. A downward drag at the top sets that row's height
 * directly. On release, resetTask animates the row back to the height measured at the first pull,
 * and only then clears zooming and tells the PullZoomListener. The list also listens to its own
 * scrolling: it shifts the zoom view for parallax and starts loading more at the last row, then
 * passes each event on to the listener given through setOnScrollListener.
 */
package com.pribelor.magics.view.pulltozoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pribelor.magics.ViewStyleables;
import com.pribelor.magics.view.OnLoadMoreListener;

/**
 * ListView whose first row is a header (headerView) over a zoom view (zoomView), both read from
 * the attributes. Pulling down at the top stretches the header and springs it back on release;
 * scrolling moves the header with parallax unless turned off; reaching the end loads more while
 * hasMore is set.
 */
public class PullToZoomListViewEx extends ListView implements AbsListView.OnScrollListener {

	public interface LoadMoreListener {
		void loadMore();
	}

	private static final float ZOOM_RATIO = 2.0f;

	private final FrameLayout headerContainer;

	private View zoomView;

	private int headerHeight;

	private boolean parallax = true;

	private boolean zooming;

	private boolean hasMore;

	private boolean loadingMore;

	private LoadMoreListener loadMoreListener;

	private View loadMoreView;

	private PullZoomListener pullZoomListener;

	private OnScrollListener scrollListener;

	private float downY = -1;

	private long start;

	/**
	 * Shrinks the row back over 200 ms, one step per post. A start of 0 marks the first step,
	 * which records the current height as from. For from 400, headerHeight 300 and progress 0.5,
	 * the interpolation is 1 - 0.5^5 = 0.96875, so the height becomes 400 - 96 = 304.
	 */
	private final Runnable resetTask = new Runnable() {
		private int from;

		@Override
		public void run() {
			ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
			if (start == 0) {
				start = SystemClock.uptimeMillis();
				from = params.height;
			}
			float progress = Math.min(1f, (SystemClock.uptimeMillis() - start) / 200f);
			params.height = from - (int) ((from - headerHeight) * PullToZoomScrollViewEx.ZOOM_INTERPOLATOR.getInterpolation(progress));
			headerContainer.setLayoutParams(params);
			if (progress < 1f) {
				post(this);
			} else {
				// Cleared so that the next reset records its own starting height.
				start = 0;
				zooming = false;
				if (pullZoomListener != null) {
					pullZoomListener.onPullZoomEnd();
				}
			}
		}
	};

	public PullToZoomListViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerContainer = new FrameLayout(context);
		TypedArray array = context.obtainStyledAttributes(attrs, ViewStyleables.PullToZoomView);
		int zoomLayout = array.getResourceId(1, 0);
		if (zoomLayout > 0) {
			// The zoom layout is added first, so the header added after it draws above it in the
			// FrameLayout.
			zoomView = LayoutInflater.from(context).inflate(zoomLayout, headerContainer, false);
			headerContainer.addView(zoomView);
		}
		int headerLayout = array.getResourceId(0, 0);
		if (headerLayout > 0) {
			headerContainer.addView(LayoutInflater.from(context).inflate(headerLayout, headerContainer, false));
		}
		array.recycle();
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addHeaderView(headerContainer, null, false);
		// setOnScrollListener is overridden only to store the caller's listener. The list
		// therefore registers itself through super and forwards each event on.
		super.setOnScrollListener(this);
	}

	/**
	 * The list itself.
	 */
	public View getPullRootView() {
		return this;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setOnPullZoomListener(PullZoomListener listener) {
		this.pullZoomListener = listener;
	}

	public void setParallax(boolean parallax) {
		this.parallax = parallax;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setLoadMoreListener(final OnLoadMoreListener listener) {
		setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void loadMore() {
				listener.onLoadMore();
			}
		});
	}

	/**
	 * View shown while more rows load.
	 */
	public void setLoadMoreView(View view) {
		this.loadMoreView = view;
		view.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
	}

	public void loadMoreComplete() {
		loadingMore = false;
		if (loadMoreView != null) {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	public void loadComplete() {
		loadMoreComplete();
	}

	public boolean isZooming() {
		return zooming;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that starts lower in the list begins zooming once it reaches the top,
			// measured from the first move seen there.
			if (downY < 0 && isAtTop()) {
				downY = event.getY();
			}
			if (downY >= 0 && event.getY() > downY) {
				// The resting height is taken on the first pull, after the row has been laid out,
				// and is kept afterwards.
				if (headerHeight == 0) {
					headerHeight = headerContainer.getHeight();
				}
				// A pull during a running reset cancels it. start is cleared so the next release
				// begins a fresh reset.
				removeCallbacks(resetTask);
				start = 0;
				// value is negative for a downward pull. For example, downY 100 and y 300 give
				// round(-200 / 2) = -100, so the row grows by 100 pixels.
				int value = Math.round((downY - event.getY()) / ZOOM_RATIO);
				ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
				params.height = headerHeight - value;
				headerContainer.setLayoutParams(params);
				zooming = true;
				if (pullZoomListener != null) {
					pullZoomListener.onPullZooming(value);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (zooming) {
				// zooming stays true until resetTask finishes, which also keeps the parallax in
				// onScroll off during the spring-back.
				post(resetTask);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling stops with the last row visible. loadingMore stays
		// set until loadMoreComplete, so repeated stops do not call loadMore again.
		if (scrollState == SCROLL_STATE_IDLE && hasMore && !loadingMore && loadMoreListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			if (loadMoreView != null) {
				loadMoreView.setVisibility(View.VISIBLE);
			}
			loadMoreListener.loadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (parallax && zoomView != null && !zooming) {
			// The zoom view falls behind the scrolling header at half its speed.
			int top = firstVisibleItem == 0 && getChildCount() > 0 ? getChildAt(0).getTop() : 0;
			// With the row's top at -100, the zoom view scrolls to -50, which shifts its content
			// 50 pixels down inside the row.
			zoomView.scrollTo(0, top / 2);
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
