/*
 * Shows the current user's faces in a pull-to-refresh grid. The grid is filled first from
 * FaceCache and then from pages fetched through RequestManager, whose replies come back to
 * onResponse or onFailure with the request id set just before the call. Id 1 replaces the list and
 * rewrites the cache, id 2 appends a page, and id 4 removes the long-pressed face once
 * DeleteActivity confirms the delete. The faces list feeds both the adapter and updateEmptyState.
 * initData uses the pull view and adapter that initViews creates, so initViews must already have
 * run.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FaceAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.cache.FaceCache;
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
public class EmojiChooseFaceActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener, ResponseListener {

	private FaceAdapter adapter;
	private RequestManager requestManager;
	PageConfig pageConfig;
	private FaceCache faceCache;
	private PullToRefreshView pullRefreshView;
	private View emptyView;

	/**
	 * Face from the last long press; onFaceAction deletes it by id, and the id 4 reply removes it
	 * from faces and clears it.
	 */
	private EmojiFace selectedFace;
	
	/**
	 * Single list behind the adapter; the cache load, full refreshes, paging and deletes all
	 * change it in place.
	 */
	private List<EmojiFace> faces = new ArrayList<EmojiFace>();
	
	public EmojiChooseFaceActivity() {
		// Passes the action string that receiver below compares against before refreshing.
		super("broadcase:modify_emoji_face");
	}
	
	/**
	 * The id is set before the request so onResponse can tell a replace (1) from an append (2).
	 */
	private void syncFaceIds(int requestId, int... faceIds) {
		requestManager.setRequestId(requestId);
		requestManager.requestFaceList(faceIds);
	}

	public static void start(Activity from, int requestCode) {
		Intent i = new Intent(from, EmojiChooseFaceActivity.class);
		from.startActivityForResult(i, requestCode);
		from.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}
	
	/**
	 * Writes only a non-empty list, so an empty full refresh leaves the previously cached faces on
	 * disk.
	 */
	private void saveFaces(List<EmojiFace> faces) {
		if (ListUtils.isEmpty(faces) == false) {
			faceCache.save(faces);
		}
	}
	
	/**
	 * Empty list shows the empty view and hides the grid, otherwise the reverse; it runs after
	 * each list reply and each failure.
	 */
	private void updateEmptyState() {
		if (ListUtils.isEmpty(faces)) {
			emptyView.setVisibility(View.VISIBLE);
			pullRefreshView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			pullRefreshView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only action 3 sends a delete. Any other value is ignored, including the fallback
	 * onActivityResult passes when the extra is missing. selectedFace must have been set by
	 * onItemLongClick.
	 */
	public void onFaceAction(int action) {
		// 3: delete confirmed, sent as request 4
		if (action == 3) {
			requestManager.setRequestId(4);
			requestManager.deleteFace(selectedFace.id);
		}
	}

	@Override
	protected void initData() {
		pullRefreshView.setOnLoadPagingListener(new PullToRefreshView.OnLoadPagingListener() {

			@Override
			public void onRefreshingBottom() {
				// Load more: the reply is tagged 2, so it is appended to faces without touching
				// the cache.
				syncFaceIds(2, pageConfig.getPageIndex(), pageConfig.getNextRequestCount());
			}
		});
		pullRefreshView.setOnRefreshAllListener(new PullToRefreshView.OnRefreshAllListener() {

			@Override
			public void onRefreshingFrom(boolean fromUser) {
				// Pull-down goes back to page 0 and tags the request 1, so the reply replaces
				// faces and is cached.
				pageConfig.setPageIndex(0);
				syncFaceIds(1, pageConfig.getPageIndex(), pageConfig.getNextRequestCount());
			}
		});
		pullRefreshView.onAttachedToWindow();
		requestManager = RequestManager.getInstance(this);
		requestManager.setResponseListener(this);
		// Page size 50 matches the hasMore test in onResponse: a reply shorter than 50 ends
		// paging.
		pageConfig = PageConfig.create();
		pageConfig.setPageSize(50);
		faceCache = new FaceCache(this);
		faceCache.setUserId(PribeLorApplication.getCurrentUser().getUserId());
		// Cached faces appear at once, before the delayed refresh below brings the server list.
		List<EmojiFace> cacheFaces = faceCache.load();
		if (ListUtils.isEmpty(cacheFaces) == false) {
			faces.addAll(cacheFaces);
			adapter.setData(faces);
		}
		// Message 1 reaches handleMessage one second later, which calls refresh on the pull view.
		securityHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void initViews() {
		emptyView = getView(R.id.empty_rl);
		pullRefreshView = (PullToRefreshView) getView(R.id.pull_refresh_view);
		pullRefreshView.setHeadAnimation(new HeadAnimation());
		LGridView gridView = (LGridView) getView(R.id.gridView);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		setOnClickListener(R.id.hander_btn);
		adapter = new FaceAdapter(this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is what onItemLongClick passes to DeleteActivity.launch; the returned
		// action goes to onFaceAction.
		if (resultCode == RESULT_OK && requestCode == 1) {
			onFaceAction(data.getIntExtra("data", 234243));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		EmojiFace face = (EmojiFace) parent.getItemAtPosition(position);
		if (face != null) {
			// The first grid position opens the file chooser instead of the editor.
			if (position == 0) {
				FileChooseActivity.start(this, true, 2, 1);
			} else {
				EmojiEditActivity.startWithFace(this, face.convertFaceElement());
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored for onFaceAction; returning true consumes the long press, so no item click
		// follows.
		selectedFace = (EmojiFace) parent.getItemAtPosition(position);
		if (selectedFace != null) {
			DeleteActivity.launch(this, 1);
		}
		return true;
	}

	@Override
	public void onResponse(Object response, int requestId) {
		// Ends the refresh indicator for every reply, deletes included.
		pullRefreshView.onRefreshComplete();
		// 4: delete, 1: full refresh, 2: next page
		if (requestId == 4) {
			showShort(getString(R.string.delete_success_text));
			// List.remove matches by equals, so the object from the long press must equal an entry
			// for it to disappear.
			faces.remove(selectedFace);
			adapter.setData(faces);
			updateEmptyState();
			// Unlike saveFaces, this save also runs when the delete left the list empty.
			faceCache.save(faces);
			selectedFace = null;
		} else {
			try {
				JSONObject json = new JSONObject(String.valueOf(response));
				if (json.isNull("entities") == false) {
					Gson gson = new GsonBuilder().create();
					EmojiFacePage[] page = gson.fromJson(json.getString("entities"), EmojiFacePage[].class);
					if (page != null && page.length > 0) {
						// Only the first page object is read; with pages of 50, a reply of 50
						// items keeps load-more on, while 49 turns it off.
						pullRefreshView.setHasMore(page[0].list.size() >= 50);
						// Ids other than 1 and 2 leave faces unchanged but still reach setData
						// below.
						switch (requestId) {
						case 1:
							faces.clear();
							faces.addAll(page[0].list);
							saveFaces(faces);
							break;
						case 2:
							faces.addAll(page[0].list);
							break;
						}
						/* 设置数据 */
						adapter.setData(faces);
					}
				}
			} catch (Exception e) {
				// A malformed reply is only logged; faces keeps its old contents and the empty
				// state is still updated.
				e.printStackTrace();
			}
			updateEmptyState();
		}
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.hander_btn:
			FileChooseActivity.start(this, true, 2, 1);
			break;
		}
	}
	
	/**
	 * A broadcast with the modify action calls refresh on the pull view, reloading the grid.
	 */
	@Override
	protected synchronized void receiver(Context context, Intent data) {
		super.receiver(context, data);
		if ("broadcase:modify_emoji_face".equals(data.getAction())) {
			pullRefreshView.refresh();
		}
	}
}
