/*
 * Shows the feed of recent posts in a pull-to-refresh list, three posts per row. On start it fills
 * the list from posts saved in the local database and sends message 13 a second later to start a
 * pull refresh, or, with none saved, fetches the first page behind a loading dialog. Tag 1 of the
 * async callback requests a page from the statuses API, groups posts into threes, replaces the
 * database copy on the first page and moves mMaxId below the returned sinceId; handleMessage's tag
 * 1 branch then appends the rows, replaces them on a refresh, or ends paging. Image taps open the
 * post in PostOverActivity.
 */
package com.pribelor.magics.fragment;

import com.pribelor.magics.app.ServiceCodes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.FindNewFriendActivity;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.adapter.ExploreAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.FragmentControlCenter;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostDataModel;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.view.PullToRefreshListView;
import com.dratatec.basic.BasicFragment;
import com.dratatec.basic.views.LZoomImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryFragment extends BasicFragment {
	/**
	 * True only when the database held no posts, so only that first fetch shows the loading
	 * dialog.
	 */
	private boolean first;
	private DialogUpload mDup;
	private PostDataModel postDataModel;
	private ExploreAdapter lAdapter;
	@SuppressWarnings("unused")
	private static final String mTags = "自拍装扮,魔法科幻,摄影旅行,生活时尚,卡通动漫,亲子萌宠,影视明星,休闲游戏,整蛊搞笑";
	private PullToRefreshListView lListView;
	public FragmentControlCenter mControlCenter;
	/**
	 * -1 asks for the newest page; after each fetch it holds the returned sinceId minus one.
	 */
	private int mMaxId = -1;
	public static Button mFindFriend;

	/**
	 * Requests the next page using the current mMaxId.
	 */
	private PullToRefreshListView.LoadPaging loadPaging = new PullToRefreshListView.LoadPaging() {
		public void loadPaging() {
			startAsyncTask(1);
		}
	};

	private PullToRefreshListView.RefreshAll refreshCallback = new PullToRefreshListView.RefreshAll() {

		public void refreshAll() {
			// Resetting mMaxId makes the request fetch the newest page and replace the database
			// copy.
			mMaxId = -1;
			lAdapter.animPosition(lAdapter.getCount());
			startAsyncTask(1);
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return initView(inflater, container, R.layout.fragment_discovery);
	}

	@Override
	protected void init() {
		// asynchronous is a field set at construction, so it is already assigned when init runs.
		setAsynchronous(asynchronous);
		postDataModel = new PostDataModel(activity);
		setOnClickListener(R.id.addFriend);
		lListView = (PullToRefreshListView) getView(R.id.main_gridview);
		lListView.openLoadPagingFn(loadPaging);
		lListView.openRefreshAllFn(refreshCallback, R.layout.pull_to_refresh_header, R.id.pullToRefreshImage, R.id.pullToRefreshProgress, R.id.pullToRefreshText);
		loadData();

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (lAdapter != null) {
			lAdapter.stop();
		}
	}

	/**
	 * 加载本地数据库数据，如果没有再去请求网络数据
	 */
	private void loadData() {
		// Groups the cached posts in threes: 7 posts give [0,1,2], [3,4,5], [6].
		List<Post> list = postDataModel.query(Post.class);
		
		if (list != null && list.size() > 0) {
			List<List<Post>> result = new ArrayList<List<Post>>();
			int len = list.size();
			List<Post> list2 = new ArrayList<Post>();
			for (int i = 0; i < len; i++) {
				if (i % 3 == 0 && i > 0) {
					result.add(list2);
					list2 = new ArrayList<Post>();
				}
				list2.add(list.get(i));
			}
			result.add(list2);
			initList(result);
			// Message 13 starts a pull refresh one second after the cached rows appear.
			securityHandler.sendEmptyMessageDelayed(13, 1000);
		} else {
			first = true;
			startAsyncTask(1);
			
		}
	}

	private Asynchronous asynchronous = new Asynchronous() {

		public Object async(int tag, Object obj) {
			if (tag == 1) {
				// Cleared before sending message 5 so only the first fetch opens the dialog.
				if (first) {
					first = false;
					securityHandler.sendEmptyMessage(5);
				}
				List<List<Post>> result = null;
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "0");
				params.put("tags", ",自拍装扮,魔法科幻,摄影旅行,生活时尚,卡通动漫,亲子萌宠,影视明星,休闲游戏,整蛊搞笑,");
				params.put("comments", "0");
				params.put("sinceId", "0");
				params.put("loc","zh");
				params.put("chn","_umeng_channel_");
				params.put("ver","and%2F3.0.0");
				// 51 posts fill 17 rows of three.
				params.put("rows", "51");
				JSONObject user = PribeLorApplication.getInstance().getUserInfo();
				if (user != null) {
		            params.put("accessToken", user.optString("accessToken"));
		        }
				
				params.put("mark", "1");
				params.put("maxId", mMaxId + "");
				String data = HttpUtil.getRequest(ServiceCodes.server("http://api.stickerwall.example/api/statuses/main.json"),params);
				// Anything without the code 200 substring leaves result null, which handleMessage
				// treats as the end of the list.
				if (data != null && data.contains("\"code\":200")) {
					try {
						JSONArray jsonObj = new JSONObject(data).getJSONArray("statuses");
						int length = jsonObj.length();
						// An empty statuses array also leaves result null.
						if (length > 0) {
							result = new ArrayList<List<Post>>();
							List<Post> list = new ArrayList<Post>();
							List<Post> list2 = new ArrayList<Post>();
							for (int i = 0; i < length; i++) {
								if (i%3 == 0 && i>0) {
									result.add(list);
									list = new ArrayList<Post>();
								}
								Post p = new Post(jsonObj.getJSONObject(i));
								list.add(p);
								list2.add(p);
							}
							result.add(list);
							// Only the first page replaces the database, so the stored posts are
							// always the newest page.
							if (mMaxId == -1) {
								// 清空数据库老数据，保存新数据
								postDataModel.deleteAll(Post.class.getSimpleName());
								postDataModel.save(list2);
							}
							list2.clear();
							// The response's sinceId (0 if it is missing) is stored on the
							// application; the next page asks for the posts below it.
							PribeLorApplication.getInstance().setRecommendSinceId(mMaxId = new JSONObject(data).optInt("sinceId"));
							// For example, a sinceId of 500 makes the next page request maxId 499.
							mMaxId--;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}
			// 用缓存的文章更新列表
			if (tag == 50) {
				lAdapter.updatePost(PribeLorApplication.cachePost);
				PribeLorApplication.cachePost = null;
			}
			return null;
		}
	};

	
	@SuppressWarnings("unchecked")
	protected void handleMessage(int tag, Object obj) {
		// Messages are ignored while THIS_FRAGMENT_STATE is false.
		if (THIS_FRAGMENT_STATE) {
			if (tag == 1) {
				if (mDup != null) {
					mDup.dismiss();
				}
				if (obj != null) {
					List<List<Post>> result = (List<List<Post>>) obj;
					// State 2 is handled as a pull refresh: the new rows replace the whole list.
					if (2 == lListView.getState()) {
						lListView.refreshAllCompleted();
						refreshAll(result);
					} else {
						if (result.size() > 0) {
							initList(result);
							lListView.loadPagingCompleted();
						} else {
							// End of list: paging is finished with false and message 14 resets
							// animPosition to -1 after 300 ms.
							lAdapter.animPosition(10000);
							lListView.loadPagingCompleted(false);
							securityHandler.sendEmptyMessageDelayed(14, 300);
						}
					}
				} else {
					if (2 == lListView.getState()) {
						lListView.refreshAllCompleted();
					} else {
						// A failed first fetch still creates an empty adapter, so the lAdapter
						// calls below it have a target.
						if (lAdapter == null) {
							initList(new ArrayList<List<Post>>());
						}
						lAdapter.animPosition(10000);
						lListView.loadPagingCompleted(false);
						securityHandler.sendEmptyMessageDelayed(14, 300);
					}
				}
			} else if (tag == 5) {
				mDup = new DialogUpload(activity, R.string.loading_str);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
			} else if (tag == 12) {
				lListView.startRefreshAll();
			} else if (tag == 13) {
				lListView.startRefreshAll();
			} else if (tag == 14) {
				lAdapter.animPosition(-1);
			} else if (tag == 50) {
				lAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化列表，将内容显示到listview中
	 * @param data 广场文章类目数据
	 */
	private void initList(List<List<Post>> data) {
		// The first call creates and attaches the adapter; later calls append rows to it.
		if (lAdapter == null) {
			lAdapter = new ExploreAdapter(activity, data, this);
			lListView.setAdapter(lAdapter);
		} else {
			lAdapter.addAll(data);
			lAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新时直接清空列表内容，加载最新数据
	 * @param data 广场文章类目数据
	 */
	private void refreshAll(List<List<Post>> data) {
		// Does nothing before the adapter exists.
		if (lAdapter != null) {
			lAdapter.removeAll();
			lAdapter.addAll(data);
			lAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// While isBusy is set, every click only shows a warning.
		if (isBusy) {
			showShort("您的操作过于频繁！");
		} else {
			LZoomImageView ivt;
			switch (v.getId()) {
			case R.id.addFriend:
				intent(FindNewFriendActivity.class);
				break;
			case R.id.ivWallImage1:
			case R.id.ivWallImage2:
			case R.id.ivWallImage3:
				ivt = (LZoomImageView) v;
				Object p = ivt.getObj();
				// A null object on the image view shows a retry message instead of opening the
				// post.
				if (p != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("intent_cmd", p);
					map.put("position", 0);
					intent(PostOverActivity.class, map);
				} else {
					showShort("数据加载失败，请刷新列表后重试！");
				}
				break;
			}
		}
	}
}
