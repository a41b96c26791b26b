/*
 * Shows one themed activity as a grid of post thumbnails, three per row, and opens a post when a
 * thumbnail is tapped. The theme object arrives as the "activity" Intent extra and supplies the
 * title and the tags used in the query. init starts a worker thread that fetches the posts into
 * mContent and signals mHandler, which parses the JSON on the main thread into three-item rows in
 * mList. The adapter holds that same list object, so each notifyDataSetChanged shows the rows
 * added so far. Pull-to-refresh in either direction only reports that there is nothing new.
 */
package com.pribelor.magics.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.ActivityModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动的界面
 *
 *
 */
public class ActivityShowActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ListView mListView;
	/**
	 * Side length in pixels of each square thumbnail, set in onCreate and used by the adapter for
	 * every image.
	 */
	private int mWidth;
	// 标题
	private TextView mTitle;
	// 下拉刷新
	private PullToRefreshView mRefresh;
	// 异步加载bitmap
	private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader();
	// 异步图片回调接口
	private ImageAsyBack mImageAsyBack = new ImageAsyBack();
	// 适配器
	private MyListViewAdapter mAdapter;
	// 每3个一组的数据
	private List<List<Post>> mList = new ArrayList<List<Post>>();
	// 请求到的数据
	private String mContent;
	// 主题活动
	private com.pribelor.magics.entity.Activity mActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_show);
		mActivity = (com.pribelor.magics.entity.Activity) getIntent()
				.getSerializableExtra("activity");
		// A third of the screen width minus 10, leaving room for the 5-pixel margins set in
		// getView; for example, a 720-pixel screen gives 230.
		mWidth = getWindowManager().getDefaultDisplay().getWidth() / 3 - 10;
		Toast.makeText(ActivityShowActivity.this, "mWidth = " + mWidth,
				Toast.LENGTH_LONG).show();
		init();
	}

	/**
	 * 初始化控件，设置标题并请求数据。
	 */
	private void init() {
		//控件init
		mListView = (ListView) findViewById(R.id.listView1);
		mTitle = (TextView) findViewById(R.id.text_title);
		// The empty-string prefix makes a null title show as "null" rather than reaching setText
		// as null.
		mTitle.setText("" + mActivity.getTitle());
		//下拉刷新控件
		mRefresh = (PullToRefreshView) findViewById(R.id.pullToRefreshView1);
		mRefresh.setOnHeaderRefreshListener(this);
		mRefresh.setOnFooterRefreshListener(this);


		Log.d("TAG","mActivity===="+mActivity.toString());
		// 请求网络
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Query for the worker thread; the tags come from the theme passed in onCreate, so
				// mActivity must be set before init runs.
				Map<String, String> params = new HashMap<String, String>();
				params.put("tags", mActivity.getTags());
				params.put("rows", "201");
				params.put("mark", "0");
				params.put("comments", "0");
				params.put("accessToken", "");
				params.put("sinceId", "0");
				params.put("maxId", "-1");

				// Blocking network call, which is why it runs off the main thread; the UI is only
				// touched after the handler receives the message.
				mContent = ActivityModel.getActivityDetail(params);
				mHandler.sendEmptyMessage(0);
			}
		}).start();

		// The adapter is created right after the thread starts, but the thread only posts to the
		// handler, and the handler runs on the main thread after init returns, so mAdapter exists
		// when it is used.
		mAdapter = new MyListViewAdapter(mList);
		mListView.setAdapter(mAdapter);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Parses only when the raw text contains "code":200; a null or failed response leaves
			// the grid empty.
			if (msg.what == 0 && mContent != null
					&& mContent.indexOf("\"code\":200") != -1) {
				// 获取Json数据，初始化成3个一组的数据，以便显示。
				JSONArray jsonObjs;
				JSONObject jsonObj;
				try {
					jsonObjs = new JSONObject(mContent).getJSONArray("statuses");
					int length = jsonObjs.length();
					String id, uid, userName, avatar, status, repostCount, favoriteCount, prosCount, clickCount, comments, tags, type, isPraise, url, imageUrl, zipUrl;
					long cTime;
					List<Post> subList = new ArrayList<Post>();
					for (int i = 0; i < length; i++) {
						// A finished row is flushed when the index reaches a multiple of 3. For 7
						// posts, [0,1,2] is flushed at i=3, [3,4,5] at i=6, and [6] is added after
						// the loop.
						if (i % 3 == 0 && i > 0) {
							mList.add(subList);
							mAdapter.notifyDataSetChanged();
							subList = new ArrayList<Post>();
						}
						jsonObj = (JSONObject) jsonObjs.opt(i);

						id = jsonObj.optString("id");
						uid = jsonObj.optString("uid");
						userName = jsonObj.optString("userName");
						avatar = jsonObj.optString("avatar");
						status = jsonObj.optString("status");
						repostCount = jsonObj.optString("repostCount");
						favoriteCount = jsonObj.optString("favoriteCount");
						prosCount = jsonObj.optString("prosCount");
						clickCount = jsonObj.optString("clickCount");
						comments = jsonObj.optString("commentCount");
						cTime = jsonObj.optLong("ctime");
						tags = jsonObj.optString("tags");
						type = jsonObj.optString("type");
						isPraise = jsonObj.optString("isPraise");
						url = jsonObj.optString("url");
						zipUrl = "";
						imageUrl = "";
						// Only the first attachment is read; its "url" becomes the zip URL and its
						// "imageUrl" the thumbnail source. Without attachments both stay empty.
						if (jsonObj.optJSONArray("attachments") != null
								&& jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
							zipUrl = jsonObj.optJSONArray("attachments")
									.optJSONObject(0).optString("url");
							imageUrl = jsonObj.getJSONArray("attachments")
									.optJSONObject(0).optString("imageUrl");
						}
						Post mPost = new Post();
						mPost.setId(id);
						mPost.setUid(uid);
						mPost.setUserName(userName);
						mPost.setAvatar(avatar);
						mPost.setStatus(status);
						mPost.setCommentCount(comments);
						mPost.setRepostCount(repostCount);
						mPost.setFavoriteCount(favoriteCount);
						mPost.setProsCount(prosCount);
						mPost.setcTime(cTime);
						mPost.setTags(tags);
						mPost.setType(type);
						mPost.setUrl(url);
						mPost.setImageUrl(imageUrl);
						mPost.setZipUrl(zipUrl);
						mPost.setClickCount(clickCount);
						mPost.setIsPraise(isPraise);
						subList.add(mPost);
					}
					// 最后一组不足3个时也要显示
					if (!subList.isEmpty()) {
						mList.add(subList);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * 返回键
	 *
	 * @param v
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * 暂停并清理异步加载
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops and clears pending bitmap loads so they do not keep running while the screen is in
		// the background.
		if (mAsyncLoader != null) {
			mAsyncLoader.pauseAndClear();
		}
	}

	/**
	 * 上拉加载更多：没有更多数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Toast.makeText(ActivityShowActivity.this, "没有更多数据了，亲！~_~", Toast.LENGTH_LONG)
				.show();

		// Ends the footer animation immediately because there is never a second page to load.
		mRefresh.onFooterRefreshComplete();
	}

	/**
	 * 下拉刷新：显示更新时间
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Records the current time as HH:mm:ss in the header's "updated" text without fetching
		// anything again.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		String reTime = format.format(new Date());
		mRefresh.onHeaderRefreshComplete(" "
				+ getResources().getString(R.string.update_of) + reTime);
		Toast.makeText(ActivityShowActivity.this, "已经是最新数据了，亲！^-^",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * ListView适配器
	 *
	 *
	 */
	private class MyListViewAdapter extends BaseAdapter implements
			View.OnClickListener {

		/**
		 * Replaced by the constructor argument, so the adapter shares the activity's mList.
		 */
		private List<List<Post>> list = new ArrayList<List<Post>>();
		/**
		 * The three slot views in one row layout, filled left to right by the posts of a row.
		 */
		private int[] imageView = { R.id.ivWallImage1, R.id.ivWallImage2,
				R.id.ivWallImage3 };

		public MyListViewAdapter(List<List<Post>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_main_wall_column, null);
			}
			int i = 0;
			CachedImageView mImageView;
			// One params object is shared by all the slots in the row, giving squares of mWidth by
			// mWidth.
			LinearLayout.LayoutParams mLayout = new LinearLayout.LayoutParams(mWidth, mWidth);
			mLayout.setMargins(5, 5, 0, 0);
			for (Post post : list.get(position)) {
				i++;
				mImageView = (CachedImageView) convertView
						.findViewById(imageView[(i - 1) % 3]);
				// The post in the tag is read later by the image callback and by onClick, so a
				// recycled view always points at its current post.
				mImageView.setTag(post);
				mImageView.setVisibility(View.VISIBLE);
				mImageView.setLayoutParams(mLayout);
				// The view is shown with whatever loadDrawable returns now, and the callback may
				// replace it when the image loads later.
				mImageView
						.setImageDrawable(mImageAsyBack.loadDrawable(
								mImageView,
								Utils.postMainSmallThumbUrl(
										post.getImageUrl(), 200),
								new ImageAsyBack.ImageCallback() {
									@Override
									public void imageLoaded(ImageView iv,
											String url, Drawable imageDrawable) {
										if (null != imageDrawable) {
											String url2 = Utils
													.postMainSmallThumbUrl(
															((Post) iv.getTag())
																	.getImageUrl(),
															200);
											// Discards a late image if the view has since been
											// rebound to a different post whose 200-size thumbnail
											// URL differs.
											if (url2.equals(url)) {
												iv.setImageDrawable(imageDrawable);
											}
										}
									}
								}));
				mImageView.setOnClickListener(this);
			}
			// Hides the slots that the row did not fill, such as slots 2 and 3 of a one-post last
			// row, in case a recycled row had shown them. INVISIBLE keeps their space so the row
			// layout does not shift.
			for (; i < imageView.length; i++) {
				convertView.findViewById(imageView[i]).setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			Post mPost = (Post) v.getTag();
			if (mPost != null) {
				Intent mIntent = new Intent(ActivityShowActivity.this,
						PostOverActivity.class);
				// The tapped post is sent alone as a one-item list, so position 0 always points at
				// it.
				ArrayList<Post> list = new ArrayList<Post>();
				list.add(mPost);
				mIntent.putExtra("list", list);
				mIntent.putExtra("position", 0);
				Log.d("TAGTAG", "list = " + list.toString());
				startActivity(mIntent);
			}
		}
	}

}
