/*
 * Shows a user's events in a staggered grid with pull-to-refresh and paging. launch passes the
 * user id as an extra; initData closes the screen if that id or the signed-in user is missing,
 * otherwise it shows cached events at once and starts a refresh. Refresh requests the first page
 * with flag 1, which replaces the list and cache in onResponse; paging requests the next page with
 * flag 2, which appends. Delete and praise broadcasts edit the shared events list in place and
 * save it again.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.UserEventAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.cache.UserEventCache;
import com.pribelor.magics.entity.MeEvent;
import com.pribelor.magics.entity.MeEventPage;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.share.PraiseInfo;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.HeadAnimation;
import com.pribelor.magics.view.PullToRefreshView;
import com.pribelor.magics.view.StaggeredGrid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatec.basic.util.Sequence;

import java.util.ArrayList;
import java.util.List;

public class MeEventActivity extends BaseActivity implements AdapterView.OnItemClickListener, ResponseListener {

	private PullToRefreshView refreshView;

	public MeEventActivity() {
		// Registers the two broadcasts that receiver handles.
		super("broadcase:delete_photo_action", "broadcase:change_praise");
	}

	private String userId;
	private RequestManager circleLoader;
	private UserInfoBean userInfo;
	private ArrayList<MeEvent> events = new ArrayList<MeEvent>();
	private UserEventAdapter adapter;

	private void loadPage(int requestType, int[] pageNumber) {
		// The flag comes back as requestType in onResponse: 1 replaces the list and 2 appends.
		circleLoader.setRequestFlag(requestType);
		circleLoader.requestUserEvents(userId, userInfo.getAccessToken(), pageNumber);
	}

	private UserEventCache cacheManager;

	Sequence pager;

	public static void launch(Activity activity, String userId){
		// The calling activity plays the slide-in transition after starting this screen.
		Intent intent = new Intent(activity, MeEventActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("extra:user_id", userId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_event);

	}

	/**
	 * 更新喜欢
	 */
	private void updatePraise(Intent intent) {
		// Finds the first event with the same able image id and copies the praise count, as a
		// string, and the praised state. Missing info, or no matching event, changes nothing.
		PraiseInfo info = (PraiseInfo) intent.getSerializableExtra("data");
		if (info == null || TextUtils.isEmpty(info.getAbleImageId())) {
			return;
		}
		for (int i = 0; i < events.size(); i++) {
			if (info.getAbleImageId().equals(events.get(i).getAbleImageId())) {
				events.get(i).praise_num = String.valueOf(info.getAblePraiseNum());
				events.get(i).praised = (info.getAblePraised());
				adapter.setData(events);
				saveCache(events);
				break;
			}
		}
	}

	/**
	 * 删除活动
	 */
	private void removeEvent(String ableImageId) {
		// Removes only the first event with a matching id, then refreshes the adapter and cache.
		if (!ListUtils.isEmpty(events) && !TextUtils.isEmpty(ableImageId)) {
			for (int i = 0; i < events.size(); i++) {
				if (ableImageId.equals(events.get(i).getAbleImageId())) {
					events.remove(i);
					adapter.setData(events);
					saveCache(events);
					break;
				}
			}
		}
	}

	private void saveCache(List<MeEvent> dataList) {
		// Empty lists are saved too, so deleting the last event also empties the cache.
		if (dataList != null) {
			cacheManager.save(dataList);
		}
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		userInfo = PribeLorApplication.getUser(this);
		if (userInfo == null || bundle == null || !bundle.containsKey("extra:user_id")) {
			finish();
		} else {
			circleLoader = RequestManager.getInstance(this);
			circleLoader.setResponseListener(this);
			userId = bundle.getString("extra:user_id");
			cacheManager = new UserEventCache(this);
			cacheManager.setUserId(userId);
			// Cached events are shown before the network refresh answers.
			List<MeEvent> lis = cacheManager.load();
			if (!ListUtils.isEmpty(lis)) {
				events.addAll(lis);
				adapter.setData(events);
			}
			// Uses refreshView and adapter, which initViews creates.
			refreshView.startRefresh();
		}
	}

	@Override
	protected void initViews() {
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setHeadAnimation(new HeadAnimation());
		refreshView.setOnRefreshAllListener(new PullToRefreshView.OnRefreshAllListener() {

			@Override
			public void onRefreshAll() {
				loadPage(1, pager.firstPage());
			}
		});
		refreshView.setOnLoadPagingListener(new PullToRefreshView.OnLoadPagingListener() {

			@Override
			public void onLoad() {
				loadPage(2, pager.nextPage());
			}
		});

		adapter = new UserEventAdapter(MeEventActivity.this);

		StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		pager = Sequence.create();
		pager.setPageSize(20);
	}

	@Override
	protected void onDestroy() {
		// ImageLoader is a shared instance, so this clears the in-memory image cache for the whole
		// app.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onFailure(String str, int errorNo, int flag_request) {
		// Turns paging off and ends the refresh; the events already shown are kept.
		refreshView.setPagingEnabled(false);
		refreshView.stopRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MeEvent event = (MeEvent) parent.getItemAtPosition(position);
		if (event != null) {
			// The preview receives the whole events list and starts at the tapped position.
			PreviewActivity.start(this, userId, events, position);
		}
	}

	@Override
	public void onResponse(Object response, int requestType) {
		if (refreshView.isRefreshing()) {
			refreshView.stopRefresh();
		}
		if (response instanceof MeEventPage) {
			MeEventPage page = (MeEventPage) response;
			// lastPage turns paging off.
			refreshView.setPagingEnabled(!page.lastPage);
			switch (requestType) {
				case 1:
					events.clear();
					events.addAll(page.list);
					// Only a refreshed first page is cached; appended pages are saved only by a
					// later delete or praise update.
					saveCache(events);
					break;
				case 2:
					events.addAll(page.list);
					break;
			}
			adapter.setData(events);
		}

	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		if ("broadcase:delete_photo_action".equals(intent.getAction())) {
			// The "data" extra is the able image id of the deleted event.
			String eventId = intent.getStringExtra("data");
			removeEvent(eventId);
		} else if ("broadcase:change_praise".equals(intent.getAction())) {
			updatePraise(intent);
		}
	}

}
