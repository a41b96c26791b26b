/*
 * Loads the user's own emoticons through the RequestManager from getInstance into a
 * pull-to-refresh grid, replacing the list on a refresh and appending to it on a paging load. A
 * long press remembers the emoticon in selected and opens the delete screen. handleResult then
 * sends the delete request for it, and the answer with id 23 removes it from the list and the
 * grid. Answers with ids other than 21 to 23 are ignored.
 */
package com.pribelor.magics.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribelor.magics.R;
import com.pribelor.magics.activity.DeleteActivity;
import com.pribelor.magics.activity.EmojiDetailActivity;
import com.pribelor.magics.adapter.EmoticonAdapter;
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
 * The "me" tab of EmojiListActivity: the user's own emoticons, page by page, in a grid. A tap opens
 * the emoticon's detail; a long press asks to delete it (DeleteActivity), and its answer, which
 * EmojiListActivity hands to handleResult, deletes it on the server.
 */
public class EmojiMineFragment extends Fragment implements ResponseListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final int REQUEST_REFRESH = 21;
	private static final int REQUEST_PAGE = 22;
	private static final int REQUEST_DELETE = 23;
	/**
	 * The value handleResult needs before it deletes; any other answer leaves selected as it is.
	 */
	private static final int DELETE_CONFIRMED = 3;

	private PullToRefreshView pullRefresh;
	private View emptyView;
	private EmoticonAdapter adapter;
	private RequestManager requestManager;
	private final Sequence paging = Sequence.create();
	private final List<Emoticon> emoticons = new ArrayList<Emoticon>();
	/**
	 * The emoticon a long press picked, kept until its delete succeeds; null before any long press
	 * and after a successful delete.
	 */
	private Emoticon selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emoji_mine, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		emptyView = root.findViewById(R.id.empty_rl);
		LGridView gridView = (LGridView) root.findViewById(R.id.gridView);
		adapter = new EmoticonAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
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
		requestManager.loadEmoticons(page);
	}

	/** The "data" answer of the delete screen started by a long press. */
	public void handleResult(int data) {
		// Deletes only when the answer is a confirmation and an emoticon was picked; the server
		// call carries that emoticon's id.
		if (data == DELETE_CONFIRMED && selected != null) {
			requestManager.setRequestId(REQUEST_DELETE);
			requestManager.deleteEmoticon(selected.id);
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
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selected = (Emoticon) parent.getItemAtPosition(position);
		if (selected != null) {
			DeleteActivity.launch(getActivity(), 1);
		}
		// Returning true consumes the long press, so onItemClick does not also open the detail.
		return true;
	}

	@Override
	public void onResponse(Object response, int requestId) {
		if (requestId == REQUEST_DELETE) {
			// Removal goes by the list's equals match on the remembered object; selected is
			// cleared only after a successful delete.
			emoticons.remove(selected);
			selected = null;
			adapter.setData(emoticons);
			updateEmptyView();
			Toast.makeText(getActivity(), R.string.delete_success_text, Toast.LENGTH_SHORT).show();
			return;
		}
		if (requestId != REQUEST_REFRESH && requestId != REQUEST_PAGE) {
			return;
		}
		// Only the first page object of "entities" is used, and its lastPage turns further paging
		// off. A refresh clears the list first, a page load appends, and a parse error keeps the
		// list unchanged.
		pullRefresh.onRefreshComplete();
		try {
			JSONObject json = new JSONObject(String.valueOf(response));
			EmoticonPage[] pages = new Gson().fromJson(json.getString("entities"), EmoticonPage[].class);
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
	}

	@Override
	public void onFailure(String error, int requestId, int statusCode) {
		if (requestId == REQUEST_DELETE) {
			// A failed delete shows the server's error text and keeps selected, so a later
			// confirmed answer deletes the same emoticon.
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			return;
		}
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
