/*
 * Lists the current user's GIFs in a pull-to-refresh grid and returns the tapped one to the caller
 * as an activity result. Items come first from GifCache, then from RequestManager replies: id 1
 * replaces the list and rewrites the cache, and id 2 appends a page. The gifs list feeds both the
 * adapter and the empty-state toggle. initData relies on the pull view and adapter built in
 * initViews, and one second later a handler message calls refresh on the pull view.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.GifAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.cache.GifCache;
import com.pribelor.magics.entity.EmojiFace;
import com.pribelor.magics.entity.EmojiFacePage;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.HeadAnimation;
import com.pribelor.magics.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratatec.basic.utils.PageConfig;
import com.dratatec.basic.views.LGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 表情选择列表界面
 */
public class EmojiChooseGifActivity extends BaseActivity implements OnItemClickListener, ResponseListener {

	private GifAdapter adapter;
	private RequestManager requestManager;
	PageConfig pageConfig;
	private GifCache gifCache;
	private PullToRefreshView pullRefreshView;
	private View emptyView;
	
	/**
	 * Single list behind the adapter; the cache load, full refreshes and paging all write into it.
	 */
	private List<EmojiFace> gifs = new ArrayList<EmojiFace>();
	
	/**
	 * The request id is set first so onResponse knows whether to replace or append.
	 */
	private void syncGifIds(int requestId, int... gifIds) {
		requestManager.setRequestId(requestId);
		requestManager.requestGifList(gifIds);
	}

	public static void start(Activity from, int requestCode) {
		Intent i = new Intent(from, EmojiChooseGifActivity.class);
		from.startActivityForResult(i, requestCode);
		from.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}
	
	/**
	 * Skips the write for an empty list, so an empty refresh keeps the old cache.
	 */
	private void saveGifs(List<EmojiFace> gifs) {
		if (ListUtils.isEmpty(gifs) == false) {
			gifCache.save(gifs);
		}
	}
	
	private void updateEmptyState() {
		if (ListUtils.isEmpty(gifs)) {
			emptyView.setVisibility(View.VISIBLE);
			pullRefreshView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			pullRefreshView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		pullRefreshView.setOnLoadPagingListener(new PullToRefreshView.OnLoadPagingListener() {

			@Override
			public void onRefreshingBottom() {
				// Load more: tagged 2, the reply is appended to gifs and not cached.
				syncGifIds(2, pageConfig.getPageIndex(), pageConfig.getNextRequestCount());
			}
		});
		pullRefreshView.setOnRefreshAllListener(new PullToRefreshView.OnRefreshAllListener() {

			@Override
			public void onRefreshingFrom(boolean fromUser) {
				// Pull-down restarts at page 0 and tags the request 1, so the reply replaces gifs
				// and is cached.
				pageConfig.setPageIndex(0);
				syncGifIds(1, pageConfig.getPageIndex(), pageConfig.getNextRequestCount());
			}
		});
		pullRefreshView.onAttachedToWindow();
		requestManager = RequestManager.getInstance(this);
		requestManager.setResponseListener(this);
		pageConfig = PageConfig.create();
		// Paging stops once a reply has fewer than 50 items, matching this size.
		pageConfig.setPageSize(50);
		gifCache = new GifCache(this);
		gifCache.setUserId(PribeLorApplication.getCurrentUser().getUserId());
		// Cached GIFs appear immediately while the network refresh is still pending.
		List<EmojiFace> cacheGifs = gifCache.load();
		if (ListUtils.isEmpty(cacheGifs) == false) {
			gifs.addAll(cacheGifs);
			adapter.setData(gifs);
		}
		securityHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.title)).setText(R.string.choose_gif);
		emptyView = getView(R.id.empty_rl);
		pullRefreshView = (PullToRefreshView) getView(R.id.pull_refresh_view);
		pullRefreshView.setHeadAnimation(new HeadAnimation());
		LGridView gridView = (LGridView) getView(R.id.gridView);
		gridView.setOnItemClickListener(this);
		setOnClickListener(R.id.hander_btn);
		adapter = new GifAdapter(this);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void handleMessage(int what, Object obj) {
		super.handleMessage(what, obj);
		switch (what) {
		case 1:
			pullRefreshView.refresh();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the face chooser; initViews sets a different title text.
		setContentView(R.layout.emoji_choose_face);
	}

	@Override
	public void onFailure(String error, int requestId, int acctionCode) {
		updateEmptyState();
		pullRefreshView.onRefreshComplete();
		showShort(error);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmojiFace gif = (EmojiFace) parent.getItemAtPosition(position);
		if (gif != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The result carries two extras: the converted element under the location key and the
			// image path. The caller reads them when it gets RESULT_OK.
			bundle.putSerializable("extra:gif_location_key", gif.convertGifElement());
			bundle.putString("extra:gif_filePath", gif.getImagePath());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finishAnim();
		}
	}

	@Override
	public void onResponse(Object response, int requestId) {
		pullRefreshView.onRefreshComplete();
		// 1: full refresh, 2: next page
		try {
			JSONObject json = new JSONObject(String.valueOf(response));
			if (json.isNull("entities") == false) {
				Gson gson = new GsonBuilder().create();
				EmojiFacePage[] page = gson.fromJson(json.getString("entities"), EmojiFacePage[].class);
				if (page != null && page.length > 0) {
					// A reply of exactly 50 items keeps load-more on; 49 or fewer marks the last
					// page.
					pullRefreshView.setHasMore(page[0].list.size() >= 50);
					// Other ids leave gifs unchanged but still fall through to setData.
					switch (requestId) {
					case 1:
						gifs.clear();
						gifs.addAll(page[0].list);
						saveGifs(gifs);
						break;
					case 2:
						gifs.addAll(page[0].list);
						break;
					}
					/* 设置数据 */
					adapter.setData(gifs);
				}
			}
		} catch (Exception e) {
			// Parse errors are only logged; gifs keeps its contents and updateEmptyState still
			// runs below.
			e.printStackTrace();
		}
		updateEmptyState();
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.hander_btn:
			// The header button opens the file chooser with the same arguments the face screen
			// uses.
			FileChooseActivity.start(this, true, 2, 1);
			break;
		}
	}
}
