/*
 * Loads public emoticons through the RequestManager from getInstance into a pull-to-refresh grid:
 * a pull asks for the first page and replaces the list, and a paging pull asks for the next page
 * and appends to it. onResponse and onFailure handle only the request ids 11 and 12 and ignore
 * other answers. After a refresh that yields emoticons, the find tips may start, pointing at the
 * first one, which onResult opens when the tips screen answers RESULT_OK.
 */
package com.pribelor.magics.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.pribelor.magics.R;
import com.pribelor.magics.activity.EmojiDetailActivity;
import com.pribelor.magics.activity.EmojiFindTipsActivity;
import com.pribelor.magics.adapter.EmoticonAdapter;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.entity.Emoticon;
import com.pribelor.magics.entity.EmoticonPage;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.HeadAnimation;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.views.LGridView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The find tab of EmojiListActivity: the emoticons published as public, page by page, in a grid.
 * A tap opens the emoticon's detail. The first time a list shows, the find tips point at its first
 * emoticon; tapping the tip (EmojiListActivity hands the result to onResult) opens that one.
 */
public class EmojiFindFragment extends Fragment implements ResponseListener, AdapterView.OnItemClickListener {
	/**
	 * Request ids tag this tab's answers among all answers the listeners receive;
	 * EmojiMineFragment uses 21 to 23, so the two tabs do not act on each other's answers.
	 */
	private static final int REQUEST_REFRESH = 11;
	private static final int REQUEST_PAGE = 12;
	private static final int TIPS_REQUEST = 1;

	private PullToRefreshView pullRefresh;
	private LGridView gridView;
	private View emptyView;
	private EmoticonAdapter adapter;
	private RequestManager requestManager;
	private final Sequence paging = Sequence.create();
	private final List<Emoticon> emoticons = new ArrayList<Emoticon>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emoji_find, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		emptyView = root.findViewById(R.id.empty_rl);
		gridView = (LGridView) root.findViewById(R.id.gridView);
		adapter = new EmoticonAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		pullRefresh = (PullToRefreshView) root.findViewById(R.id.pull_refresh_view);
		pullRefresh.setHeadAnimation(new HeadAnimation());
		pullRefresh.setOnRefreshAllListener(new PullToRefreshView.OnRefreshAllListener() {
			@Override
			public void onRefreshAll() {
				load(REQUEST_REFRESH, paging.firstPage());
			}
		});
		pullRefresh.setOnLoadPagingListener(new PullToRefreshView.OnLoadPagingListener() {
			@Override
			public void onLoadPaging() {
				load(REQUEST_PAGE, paging.nextPage());
			}
		});
		// The limit is set and the response listener registered before refresh(), so the first
		// load's answer has a receiver.
		paging.setMax(30);
		requestManager = RequestManager.getInstance(getActivity());
		requestManager.addResponseListener(this);
		pullRefresh.refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters so that answers arriving after the views are gone no longer reach this
		// fragment.
		requestManager.removeResponseListener(this);
	}

	private void load(int requestId, int[] page) {
		requestManager.setRequestId(requestId);
		requestManager.loadPublicEmoticons(page);
	}

	/** The result of a screen this tab started, as EmojiListActivity received it. */
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Opens the first emoticon, the one the tips pointed at; on an empty list nothing opens.
		if (requestCode == TIPS_REQUEST && resultCode == Activity.RESULT_OK && !emoticons.isEmpty()) {
			EmojiDetailActivity.start(getActivity(), emoticons.get(0));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Emoticon emoticon = (Emoticon) parent.getItemAtPosition(position);
		if (emoticon != null) {
			EmojiDetailActivity.start(getActivity(), emoticon);
		}
	}

	@Override
	public void onResponse(Object response, int requestId) {
		if (requestId != REQUEST_REFRESH && requestId != REQUEST_PAGE) {
			return;
		}
		// Completes the pull first, so the pull ends even when the parsing below fails.
		pullRefresh.onRefreshComplete();
		try {
			JSONObject json = new JSONObject(String.valueOf(response));
			EmoticonPage[] pages = new Gson().fromJson(json.getString("entities"), EmoticonPage[].class);
			// Only the first page object of "entities" is used, and its lastPage turns further
			// paging off. A refresh clears the list before adding, a page load appends, and on a
			// parse error the list is kept as it was.
			if (pages != null && pages.length > 0) {
				pullRefresh.setHasMorePage(!pages[0].lastPage);
				if (requestId == REQUEST_REFRESH) {
					emoticons.clear();
				}
				emoticons.addAll(pages[0].list);
				adapter.setData(emoticons);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateEmptyView();
		// The tips start only after a refresh with at least one emoticon, while the fragment is
		// attached and visible and the first-time flag is set.
		if (requestId == REQUEST_REFRESH && !emoticons.isEmpty() && getActivity() != null && isVisible()
				&& DaoSharedPreferences.getInstance().isFristEmojiFind()) {
			EmojiFindTipsActivity.start(getActivity(), gridView, emoticons.get(0).render_img.getImageUrl(), TIPS_REQUEST);
		}
	}

	@Override
	public void onFailure(String error, int requestId, int statusCode) {
		if (requestId != REQUEST_REFRESH && requestId != REQUEST_PAGE) {
			return;
		}
		// A failed load keeps the current list; the empty view shows only if the list was already
		// empty.
		pullRefresh.onRefreshComplete();
		updateEmptyView();
	}

	private void updateEmptyView() {
		emptyView.setVisibility(ListUtils.isEmpty(emoticons) ? View.VISIBLE : View.GONE);
	}
}
