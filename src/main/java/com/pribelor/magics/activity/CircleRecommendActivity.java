/*
 * Shows a pull-to-refresh grid of public circles of one type, "hot" or "news", taken from the
 * launch extras. initData fills the grid from CircleDataSource's cache at once, then a handler
 * message sent one second later starts a refresh. Requests go through the shared RequestManager,
 * which has this activity as its response listener. onResponse parses one page and either replaces
 * the list (method 1, also cached) or appends to it (method 2), then gives the list to the
 * adapter. Tapping a cell opens PreviewActivity on that circle.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.data.CircleDataSource;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCirclePage;
import com.pribelor.magics.net.RequestManager;
import com.dratatec.basic.util.Sequence;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.PullToRefreshView;
import com.pribelor.magics.view.RefreshHeadAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.GsonBuilder;
import com.dratatec.basic.views.LGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleRecommendActivity extends BaseActivity implements ResponseListener {
	/**
	 * Read from the "extra:type" extra in initData; loadCircles sends a request only for "hot" or
	 * "news", so any other value sends nothing.
	 */
	public String type ;
	private TextView titleView;
	private CircleDataSource circleDataSource;
	private LGridView circleGridView;
	private PullToRefreshView refreshView;
	private ArrayList<PublicCircleBean> circles = new ArrayList<>();
	private CircleAdapter adapter;
	private RequestManager circlePresenter;
	/** Paging of the list: a refresh goes back to page 1, loading more moves on one page. */
	final Sequence paging = Sequence.create();
	/**
	 * Stores the type under "extra:type", the same key initData reads back.
	 */
	public static void launch(Activity activity, String type) {
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("extra:type", type);
		com.dratatec.basic.intent.IntentUtil.startActivity(activity, CircleRecommendActivity.class, extras);
	}
	com.dratatec.basic.util.DisplayManager displayManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_list);
	}
	@Override
	protected void initViews() {
		titleView = (TextView) getView(R.id.title_tv);
		displayManager = com.dratatec.basic.util.DisplayManager.getInstance();
		displayManager.setMode(51);
		refreshView = (PullToRefreshView) getView(R.id.pull_refresh_view);
		refreshView.setHeadAnimation(new RefreshHeadAnimation());
		circleGridView = (LGridView) getView(R.id.circleList);
		// This activity becomes the listener of the shared manager, so every result arrives here
		// in onResponse or onFailure.
		circlePresenter = RequestManager.getInstance((Context) this);
		circlePresenter.setResponseListener(this);
		refreshView.setOnRefreshAllListener(new RefreshAllListener(this));
		refreshView.setOnLoadPagingListener(new LoadPagingListener(this));
		refreshView.onAttachedToWindow();
	}
	@Override
	protected void initData() {
		type = getIntentToString("extra:type");
		// An empty or missing type closes the screen at once, so no adapter is set and no refresh
		// is ever scheduled.
		if(TextUtils.isEmpty(type)){
			finishAnim();
		} else {
			// Only "hot" gets the hot title; any other non-empty type, "news" included, shows the
			// new-circles title.
			titleView.setText("hot".equals(type) ?R.string.public_circle_hot_text : R.string.public_circle_new_text);
			circleDataSource = new CircleDataSource(this);
			circleDataSource.setType(type);
			// The cached list is shown before any request returns; a null cache becomes an empty
			// list so the later clear and addAll calls have a list to work on.
			circles = (ArrayList<PublicCircleBean>) circleDataSource.getCache();
			if (circles == null) {
				circles = new ArrayList<>();
			}
			adapter = new CircleAdapter(this,this);
			adapter.setData(circles);
			circleGridView.setAdapter(adapter);
			// Message 1 arrives after 1000 ms and handleMessage turns it into startRefresh.
			securityHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}
	@Override
	protected void handleMessage(int what, Object data) {
		super.handleMessage(what, data);
		switch (what) {
		case 1:
			refreshView.startRefresh();
			break;

		default:
			break;
		}
	}
	/**
	 * The page is set on the manager before each request, so the request goes out for that page;
	 * args are passed through unchanged.
	 */
	void loadCircles(int page, int[] args) {
		switch (type) {
		case "hot":
			circlePresenter.setPage(page);
			circlePresenter.requestHotCircles(args);
			break;
		case "news":
			circlePresenter.setPage(page);
			circlePresenter.requestNewCircles(args);
		break;
		}
	}
	/**
	 * Only a non-empty list is cached, so an empty refresh result leaves the previous cache in
	 * place.
	 */
	private void updateCircleList(List<PublicCircleBean> circles) {
		if (!ListUtils.isEmpty(circles)) {
			circleDataSource.saveCache(circles);
		}
	}
	@Override
	public void onFailure(String message, int method, int errorCode) {
		// The loading indicator is stopped before the error toast, so a failed request does not
		// leave the view loading.
		if (refreshView.isLoading()) { refreshView.stopLoading(); }
		showShort(getString(R.string.data_list_load_error));
	}
	@Override
	public void onResponse(Object response, int method) {
		if (refreshView.isLoading()) { refreshView.stopLoading(); }
		if (response instanceof String) {
			try {
				// The page must be the first element of the "entities" array; a missing key or an
				// empty array throws JSONException and shows the load error instead.
				JSONArray entities = new JSONObject(String.valueOf(response)).getJSONArray("entities");
				JSONObject object = entities.getJSONObject(0);
				PublicCirclePage circlePage = new GsonBuilder().create().fromJson(object.toString(), PublicCirclePage.class);
				refreshView.setHasMore(!circlePage.lastPage);
				// Method 1 is a full refresh: the list is replaced and written to the cache.
				// Method 2 is a further page: items are appended and not cached. Any other method
				// leaves the list as it is but still hands it to the adapter again.
				switch (method) {
				case 1:
					circles.clear();
					circles.addAll(circlePage.list);
					updateCircleList(circles);
					break;
				case 2:
					circles.addAll(circlePage.list);
					break;
				}
				adapter.setData(circles);
			} catch (JSONException e) {
				e.printStackTrace();
				showShort(getString(R.string.data_list_load_error));
			}
		}
	}
	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
		case R.id.circleNode:
			// The cell's tag holds its position in the list; a tag that does not parse becomes -1.
			openPreview(com.dratatec.basic.util.StringUtils.parseInt(String.valueOf(view.getTag()),-1));
			break;

		default:
			break;
		}
	}
	private void openPreview(int clickItem) {
		PublicCircleBean circleBean = circles.get(clickItem);
		if (circleBean != null) {
			View v = getView(R.id.rootNode);
			ImageLoader.getInstance().clearMemoryCache();
			Bitmap bitmap = null;
			// A screenshot of the root view is taken only when CpuInfo.getCpuCount() is at least
			// 4; otherwise the preview gets a null bitmap. The old drawing cache is destroyed
			// before the rebuild so the capture shows the current screen.
			if(com.dratatec.basic.util.CpuInfo.getCpuCount()>=4){
				try {
					System.gc();
					v.setDrawingCacheEnabled(true);
					v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					v.destroyDrawingCache();
					v.buildDrawingCache();
					bitmap = v.getDrawingCache();
				} catch (Exception e2) { e2.printStackTrace(); }
			}
			// This static flag is set to false before every preview opened from here.
			PublicCircleBean.IS_EVENT = false;
			// The preview gets the current user's id, the whole list, the tapped index and the
			// screenshot, which is null on devices with fewer than 4 CPUs or when the capture
			// failed.
			PreviewActivity.start(this, PribeLorApplication.getCurrentUser().getId(),circles, clickItem, bitmap);
		}
	}
}
