/*
 * Shows one kind of user message (type 2, 4, 9 or 5) as a pull-to-refresh list whose rows open the
 * sender's profile or the related post. Each load runs UserModel.getUserMessage on a new thread
 * and reads the "messages" array and "sinceId" from the JSON reply. It then posts the parsing into
 * mList to MyHandler and sends message 0, so the adapter redraws on the main thread. The raw reply
 * is kept in mContent and in a per-type static slot on Utils, so a new view of the same type
 * starts from that text instead of a request. onCreateView must run before either refresh
 * callback, since loadingContent creates the handler and reads the user info they use.
 */
package com.pribelor.magics.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.OtherHomeActivity;
import com.pribelor.magics.activity.PostActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.entity.Message;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMsgFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Decodes downloaded bytes without changing them; only the post thumbnails (ever_photo) use
	 * this loader.
	 */
	private CachedBitmapLoader asyncLoader2 = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	};
	/**
	 * Avatar loader: the decoded bitmap goes through RoundedImageView.getCroppedBitmap with 35dp
	 * converted to pixels for this activity's density.
	 */
	private CachedBitmapLoader asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return RoundedImageView.getCroppedBitmap(bitmap,
					FunctionManager.dip2px(PrivateMsgFragment.this.getActivity(), 35.0F));
		}
	};

	/**
	 * The same list instance is handed to every AdapterMsg, and it is changed only inside
	 * runnables posted to mMyHandler, so the adapter reads it on the main thread.
	 */
	private List<Message> mList;
	/**
	 * Read from the application in loadingContent; every request takes its "accessToken" from it.
	 */
	private JSONObject mUserInfo;
	private AdapterMsg adapter;
	private MyHandler mMyHandler;
	/**
	 * Next page bound: the reply's sinceId minus 1, e.g. sinceId 120 gives 119, sent as maxId on
	 * the next pull-up. A value of -1, which a sinceId of 0 also produces, stops pull-up requests.
	 */
	private int mMaxId = -1;
	/**
	 * When true, loadingContent requests from the server even if mContent already holds text;
	 * message 0 resets it to false.
	 */
	private boolean mRefreshFlag;

	/**
	 * Raw JSON text of the latest reply; empty means nothing cached, so loadingContent must fetch.
	 */
	private String mContent = "";
	/**
	 * Page size sent as "rows" in every request.
	 */
	private int ROW = 20;
	private int type;
	private View mView;
	/**
	 * Overwritten by each setViewVisibility call, so these hold the sections of the row inflated
	 * last.
	 */
	private LinearLayout linearlayout1;
	private LinearLayout linearlayout3;
	private LinearLayout linearlayout4;
	private RelativeLayout relativeLayout2;

	/**
	 * type selects the server message type, the Utils cache slot and the row layout, so it must be
	 * one of 2, 4, 9 or 5. The adapter shares mList, so anything appended to mList shows after
	 * notifyDataSetChanged. The type is also kept in the arguments, so a fragment that the system
	 * recreates through the empty constructor gets it back in onCreate.
	 */
	public PrivateMsgFragment(int type) {
		super();
		this.type = type;
		Log.d("TAG", "type = " + type);
		mList = new ArrayList<Message>();
		adapter = new AdapterMsg(mList, type);
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Delegates with type 0, so the type actually used comes from the arguments read in onCreate.
	 */
	public PrivateMsgFragment() {
		this(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		// The adapter is rebuilt so its flag matches the type from the arguments; it keeps
		// wrapping the same mList, so rows already loaded remain.
		adapter = new AdapterMsg(mList, type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_my_ar, null);

		mListView = ((ListView) mView.findViewById(R.id.myarList));
		mListView.setAdapter(adapter);
		mPullToRefreshView = (PullToRefreshView) mView
				.findViewById(R.id.pullToRefreshView1);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		// 使用已缓存的消息内容
		if (type == 2) {
			mContent = Utils.mPrivateLetter;
		}
		if (type == 4) {
			mContent = Utils.mComment;
		}
		if (type == 9) {
			mContent = Utils.mGame;
		}
		if (type == 5) {
			mContent = Utils.mFavour;
		}

		// Runs after the listeners are set, because it creates mMyHandler and mUserInfo, which the
		// refresh callbacks rely on.
		loadingContent();

		return mView;
	}

	/**
	 * Holds one row's views so a recycled row skips the lookups; reply is only looked up for
	 * comment rows.
	 */
	class ViewHolde {
		CachedImageView icon, ever_photo;
		TextView tvName, tvcontent, text_time;
		ImageView reply;
	}

	/**
	 * Builds a private-letter row in section 1 of item_new_layout, with avatar, name, text and
	 * time but no post thumbnail.
	 */
	public View getViewMsg(Message msg, View convertView) {

		ViewHolde holde;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.item_new_layout, null);
			// Visibility is set only when a view is inflated; reuse still shows the right section
			// because one adapter holds a single flag, so every row shares the type.
			setViewVisibility(1, convertView);
			holde = new ViewHolde();

			holde.icon = (CachedImageView) convertView
					.findViewById(R.id.ivIcon);
			holde.icon.setLoader(asyncLoader);
			// The listener is attached once per view and reads the message from the tag, which is
			// reset on every bind, so a click uses the message currently shown.
			holde.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OtherHomeActivity.class);
					intent.putExtra("uid", ((Message) v.getTag()).getFid());
					getActivity().startActivity(intent);
				}
			});
			holde.text_time = (TextView) convertView
					.findViewById(R.id.text_time);

			holde.tvName = (TextView) convertView.findViewById(R.id.tvName);

			holde.tvcontent = (TextView) convertView
					.findViewById(R.id.tvcontent);

			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		holde.icon.recycle();		
		holde.icon.setImageUrl(msg.getfAvatar());
		holde.icon.setTag(msg);

		holde.tvName.setText(msg.getfName());

		holde.tvcontent.setText(msg.getText());

		// The message's ctime is formatted by FunctionManager.getTime before display.
		holde.text_time.setText(String.valueOf(FunctionManager.getTime(msg.getcTime())));
		return convertView;
	}

	/**
	 * Builds a comment row in section 2 (ids ending in 2), adding a post thumbnail that opens the
	 * post.
	 */
	public View getViewComment(Message msg, View convertView) {

		Log.d("TAGTAG", "" + msg.toString());
		ViewHolde holde;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.item_new_layout, null);
			setViewVisibility(2, convertView);
			holde = new ViewHolde();

			holde.icon = (CachedImageView) convertView
					.findViewById(R.id.ivIcon2);
			holde.icon.setLoader(asyncLoader);
			holde.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OtherHomeActivity.class);
					intent.putExtra("uid", ((Message) v.getTag()).getFid());
					getActivity().startActivity(intent);
				}
			});
			holde.ever_photo = (CachedImageView) convertView
					.findViewById(R.id.ever_photo2);
			// The thumbnail uses the loader that keeps the image uncropped.
			holde.ever_photo.setLoader(asyncLoader2);
			holde.ever_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = (Message) v.getTag();					
					Toast.makeText(getActivity(),msg+"" , Toast.LENGTH_LONG).show();
					if (msg != null) {
						// Only a thumbnail bound to a message has a tag; otherwise the click does
						// nothing.
						goPost(msg.getStatus());
					}
				}
			});
			holde.reply = (ImageView) convertView.findViewById(R.id.reply2);
			holde.text_time = (TextView) convertView
					.findViewById(R.id.text_time2);

			holde.tvName = (TextView) convertView.findViewById(R.id.tvName2);

			holde.tvcontent = (TextView) convertView
					.findViewById(R.id.tvcontent2);

			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		holde.icon.recycle();
		holde.icon.setImageUrl(msg.getfAvatar());
		holde.icon.setTag(msg);
		// A thumbnail is shown only when the status has an "attachments" array whose first entry
		// is an object; its "imageUrl" is turned into a 200-size thumbnail URL.
		if (msg.getStatus() != null
				&& msg.getStatus().optJSONArray("attachments") != null
				&& msg.getStatus().optJSONArray("attachments").optJSONObject(0) != null) {
			holde.ever_photo.recycle();
			String url = msg.getStatus().optJSONArray("attachments").optJSONObject(0).optString("imageUrl");
			holde.ever_photo.setImageUrl(Utils.postSmallThumbUrl(url, 200));
			holde.ever_photo.setTag(msg);
		} else {
			// Without an attachment the recycled image is cleared and the tag nulled, so the click
			// listener ignores this row.
			holde.ever_photo.recycle();
			holde.ever_photo.setTag(null);
		}
		holde.tvName.setText(msg.getfName());

		// The literal text "null" is treated like a missing text and shown as empty.
		if (msg.getText() != null && !msg.getText().equals("null")) {
			holde.tvcontent.setText(msg.getText());
		} else {
			holde.tvcontent.setText("");
		}

		holde.text_time.setText(String
				.valueOf(FunctionManager.getTime(msg.getcTime())));

		return convertView;
	}

	/**
	 * Builds a game row the same way as a comment row, but in section 3 with ids ending in 3.
	 */
	public View getViewGame(Message msg, View convertView) {

		ViewHolde holde;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.item_new_layout, null);
			setViewVisibility(3, convertView);
			holde = new ViewHolde();

			holde.icon = (CachedImageView) convertView
					.findViewById(R.id.ivIcon3);
			holde.icon.setLoader(asyncLoader);
			holde.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OtherHomeActivity.class);
					intent.putExtra("uid", ((Message) v.getTag()).getFid());
					getActivity().startActivity(intent);
				}
			});
			holde.ever_photo = (CachedImageView) convertView
					.findViewById(R.id.ever_photo3);
			holde.ever_photo.setLoader(asyncLoader2);
			holde.ever_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = (Message) v.getTag();
					if (msg != null) {
						goPost(msg.getStatus());
					}
				}
			});
			holde.text_time = (TextView) convertView
					.findViewById(R.id.text_time3);

			holde.tvName = (TextView) convertView.findViewById(R.id.tvName3);

			holde.tvcontent = (TextView) convertView
					.findViewById(R.id.tvcontent3);

			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		holde.icon.recycle();
		holde.icon.setImageUrl(msg.getfAvatar());
		holde.icon.setTag(msg);
		if (msg.getStatus() != null
				&& msg.getStatus().optJSONArray("attachments") != null
				&& msg.getStatus().optJSONArray("attachments").optJSONObject(0) != null) {
			holde.ever_photo.recycle();
			String url = msg.getStatus().optJSONArray("attachments").optJSONObject(0).optString("imageUrl");
			holde.ever_photo.setImageUrl(Utils.postSmallThumbUrl(url, 200));
			holde.ever_photo.setTag(msg);
		} else {
			holde.ever_photo.recycle();
			holde.ever_photo.setTag(null);
		}
		holde.tvName.setText(msg.getfName());

		if (msg.getText() != null && !msg.getText().equals("null")) {
			holde.tvcontent.setText(msg.getText());
		} else {
			holde.tvcontent.setText("");
		}

		holde.text_time.setText(String
				.valueOf(FunctionManager.getTime(msg.getcTime())));

		return convertView;
	}

	/**
	 * Builds a favour row the same way as a comment row, but in section 4 with ids ending in 4.
	 */
	public View getViewFavour(Message msg, View convertView) {

		ViewHolde holde;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.item_new_layout, null);
			setViewVisibility(4, convertView);
			holde = new ViewHolde();

			holde.icon = (CachedImageView) convertView
					.findViewById(R.id.ivIcon4);
			holde.icon.setLoader(asyncLoader);
			holde.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OtherHomeActivity.class);
					intent.putExtra("uid", ((Message) v.getTag()).getFid());
					getActivity().startActivity(intent);
				}
			});
			holde.ever_photo = (CachedImageView) convertView
					.findViewById(R.id.ever_photo4);
			holde.ever_photo.setLoader(asyncLoader2);
			holde.ever_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = (Message) v.getTag();
					if (msg != null) {
						goPost(msg.getStatus());
					}
				}
			});
			holde.text_time = (TextView) convertView
					.findViewById(R.id.text_time4);

			holde.tvName = (TextView) convertView.findViewById(R.id.tvName4);

			holde.tvcontent = (TextView) convertView
					.findViewById(R.id.tvcontent4);

			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		holde.icon.recycle();
		holde.icon.setImageUrl(msg.getfAvatar());
		holde.icon.setTag(msg);
		if (msg.getStatus() != null
				&& msg.getStatus().optJSONArray("attachments") != null
				&& msg.getStatus().optJSONArray("attachments").optJSONObject(0) != null) {
			holde.ever_photo.recycle();
			String url = msg.getStatus().optJSONArray("attachments").optJSONObject(0).optString("imageUrl");
			holde.ever_photo.setImageUrl(Utils.postSmallThumbUrl(url, 200));
			holde.ever_photo.setTag(msg);
		} else {
			holde.ever_photo.recycle();
			holde.ever_photo.setTag(null);
		}
		holde.tvName.setText(msg.getfName());

		if (msg.getText() != null && !msg.getText().equals("null")) {
			holde.tvcontent.setText(msg.getText());
		} else {
			holde.tvcontent.setText("");
		}

		holde.text_time.setText(String
				.valueOf(FunctionManager.getTime(msg.getcTime())));

		return convertView;
	}

	/**
	 * Wraps the fragment's list directly, so an append followed by notifyDataSetChanged is enough
	 * to show new rows.
	 */
	class AdapterMsg extends BaseAdapter {
		private List<Message> list;
		private int flag;

		public AdapterMsg(List<Message> list, int flag) {
			super();
			this.list = list;
			this.flag = flag;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Message.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Message msg = list.get(position);

			// Server type to row builder: 2 gives private letter, 4 comment, 9 game, 5 favour; any
			// other flag returns null.
			return flag == 2 ? getViewMsg(msg, convertView)
					: flag == 4 ? getViewComment(msg, convertView) : flag == 9 ? getViewGame(
							msg, convertView) : flag == 5 ? getViewFavour(msg,
							convertView) : null;
		}
	}

	/**
	 * 设置条目中各布局的显示与隐藏 i=1 是 私信 i=2 是 评论 i=3 是 游戏 i=4 是 赞
	 * 
	 * @param i
	 */

	public void setViewVisibility(int i, View view) {
		linearlayout1 = (LinearLayout) view.findViewById(R.id.linearlayout1);
		linearlayout3 = (LinearLayout) view.findViewById(R.id.linearlayout3);
		linearlayout4 = (LinearLayout) view.findViewById(R.id.linearlayout4);
		relativeLayout2 = (RelativeLayout) view
				.findViewById(R.id.relativelayout2);
		// Exactly one of the four sections stays visible.
		linearlayout1.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		linearlayout3.setVisibility(i == 3 ? View.VISIBLE : View.GONE);
		linearlayout4.setVisibility(i == 4 ? View.VISIBLE : View.GONE);
		relativeLayout2.setVisibility(i == 2 ? View.VISIBLE : View.GONE);

	}

	/**
	 * Copies the status JSON into one Post and opens PostActivity on it at position 0.
	 */
	private void goPost(JSONObject jsonObj) {

		if (jsonObj != null) {

			String id = jsonObj.optString("id");
			String uid = jsonObj.optString("uid");
			String userName = jsonObj.optString("userName");
			String avatar = jsonObj.optString("avatar");
			String status = jsonObj.optString("status");
			String repostCount = jsonObj.optString("repostCount");
			String favoriteCount = jsonObj.optString("favoriteCount");
			String prosCount = jsonObj.optString("prosCount");
			String clickCount = jsonObj.optString("clickCount");
			// optLong yields 0 when "ctime" is missing.
			long cTime = jsonObj.optLong("ctime");
			String tags = jsonObj.optString("tags");
			String type = jsonObj.optString("type");
			String url = jsonObj.optString("url");

			String zipUrl = "";
			String imageUrl = "";
			// zipUrl and imageUrl come from the first attachment's "url" and "imageUrl", and stay
			// empty strings without one.
			if (jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
				zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("url");
				imageUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("imageUrl");
			}
			Post post = new Post();
			post.setId(id);
			post.setUid(uid);
			post.setUserName(userName);
			post.setAvatar(avatar);
			post.setStatus(status);
			post.setRepostCount(repostCount);
			post.setFavoriteCount(favoriteCount);
			post.setProsCount(prosCount);
			post.setcTime(cTime);
			post.setTags(tags);
			post.setType(type);
			post.setUrl(url);
			post.setImageUrl(imageUrl);
			post.setZipUrl(zipUrl);
			post.setClickCount(clickCount);
			ArrayList<Post> postsAList = new ArrayList<Post>();
			postsAList.add(post);

			Intent intent = new Intent(getActivity(), PostActivity.class);
			intent.putExtra("list", postsAList);
			intent.putExtra("position", 0);
			getActivity().startActivity(intent);

		}

	}

	/**
	 * Message 0 means new data has been parsed. While the fragment is added, it redraws the list,
	 * clears the refresh flag and closes both the header and footer indicators.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// Replies can arrive after the fragment is detached; the isAdded check keeps
				// getResources and the views from being used then.
				if (adapter != null && isAdded()) {
					adapter.notifyDataSetChanged();
					mRefreshFlag = false;
					// The header shows the update_of text followed by the current time, e.g. "
					// …14:05:09".
					mPullToRefreshView.onHeaderRefreshComplete(" "
							+ getResources().getString(R.string.update_of)
							+ (new SimpleDateFormat("HH:mm:ss"))
									.format(new Date()));
					// Both indicators close because the same message 0 ends pulls in either
					// direction.
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// With mMaxId at 119 the request asks for 20 rows at maxId 119; at -1 there is
					// no further page, so no request is made.
					if (mMaxId > -1) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("accessToken",
								mUserInfo.getString("accessToken"));
						params.put("rows", "" + ROW);
						params.put("maxId", String.valueOf(mMaxId));
						params.put("type", "" + type);
						String content = UserModel.getUserMessage(params);
						final JSONArray jsonObjs = new JSONObject(content)
								.getJSONArray("messages");
						mMaxId = new JSONObject(content).getInt("sinceId") - 1;
						// The parse and message 0 go to the same handler queue in that order, so
						// the rows are appended before the redraw.
						mMyHandler.post(new Runnable() {
							public void run() {
								getContent(jsonObjs);
							}
						});
						mMyHandler.sendEmptyMessage(0);
					} else {
						// Message 0 is still sent so the footer indicator closes.
						mMyHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mMyHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			public void run() {

				// 从服务器端重新下载数据
				mMaxId = -1;
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "" + ROW);
					params.put("maxId", String.valueOf(mMaxId));
					params.put("type", "" + type);
					mContent = UserModel.getUserMessage(params);
					final JSONArray jsonObjs = new JSONObject(mContent)
							.getJSONArray("messages");

					mMaxId = new JSONObject(mContent).getInt("sinceId") - 1;
					// The fresh response is written to the shared Utils slot once it has parsed,
					// so a later fragment of the same type starts from it.
					setContent();
					mMyHandler.post(new Runnable() {
						public void run() {
							// Clearing and appending in one posted runnable keeps the adapter from
							// seeing a half-rebuilt list.
							mList.clear();
							getContent(jsonObjs);
						}
					});

					mMyHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
					// A failed request still sends message 0, so the header indicator closes.
					mMyHandler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	private void loadingContent() {
		// First load: 20 rows, sinceId 0 and the current mMaxId (-1 for a new fragment), with the
		// request shape that includes sinceId.
		loadingContent(ROW, 0, mMaxId, 3);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started, keyed by the class's simple name.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * Runs when the view is created; it fetches only when mContent is empty or mRefreshFlag is
	 * set, otherwise it rebuilds the list from cached text.
	 */
	private void loadingContent(final int rows, final int sinceId,
			final int maxId, final int refreshType) {
		// The handler is created on the calling thread, which is the main thread from
		// onCreateView, so the posted work runs there.
		mMyHandler = new MyHandler();
		// 加载个人信息
		mUserInfo = ((PribeLorApplication) getActivity().getApplicationContext())
				.getUserInfo();
		new Thread(new Runnable() {
			public void run() {
				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "" + rows);
					// Only refreshType 3 adds a sinceId parameter.
					if (refreshType == 3) {
						params.put("sinceId", "" + sinceId);
					}
					params.put("maxId", "" + maxId);
					params.put("type", "" + type);

					// Cached text skips the network call, so the list shows the cached reply until
					// a pull-down.
					if (mContent.length() < 1 || mRefreshFlag == true) {
						mContent = UserModel.getUserMessage(params);
					}

					// A reply without "messages" or "sinceId" throws here and ends the load before
					// mList changes.
					final JSONArray jsonObjs = new JSONObject(mContent)
							.getJSONArray("messages");
					mMaxId = new JSONObject(mContent).getInt("sinceId") - 1;
					setContent();
					mMyHandler.post(new Runnable() {
						public void run() {
							mList.clear();
							getContent(jsonObjs);
						}
					});
					mMyHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					// Unlike the refresh callbacks, a failure here sends no message 0.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Writes mContent back to the Utils slot for this type, mirroring the read in onCreateView;
	 * other types store nothing.
	 */
	public void setContent() {

		if (type == 2) {
			Utils.mPrivateLetter = mContent;
		}
		if (type == 4) {
			Utils.mComment = mContent;
		}
		if (type == 9) {
			Utils.mGame = mContent;
		}
		if (type == 5) {
			Utils.mFavour = mContent;
		}
	}

	/**
	 * Must run on the main thread because it appends to the list the adapter reads.
	 */
	public void getContent(JSONArray jsonObjs) {
		int length = jsonObjs.length();
		for (int i = 0; i < length; i++) {

			// Fields missing from an item become empty strings or 0 through the opt getters.
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			String id = jsonObj.optString("id");
			String oid = jsonObj.optString("oid");
			int mark = jsonObj.optInt("mark");
			// This local type is the item's own type from the JSON and shadows the fragment's type
			// field.
			int type = jsonObj.optInt("type");
			long cTime = jsonObj.optLong("ctime");
			String text = jsonObj.optString("text");
			String uid = jsonObj.optString("uid");
			String fid = jsonObj.optString("fid");
			String fAvatar = jsonObj.optString("fAvatar");
			String fName = jsonObj.optString("fName");
			String uAvatar = jsonObj.optString("uAvatar");
			String uName = jsonObj.optString("uName");
			String pid = jsonObj.optString("pid");

			// null when absent or not an object; rows then show no thumbnail and clicks on it do
			// nothing.
			JSONObject status = jsonObj.optJSONObject("status");

			Message message = new Message();
			message.setId(id);
			message.setOid(oid);
			message.setMark(mark);
			message.setType(type);
			message.setcTime(cTime);
			message.setText(text);
			message.setUid(uid);
			message.setFid(fid);
			message.setfAvatar(fAvatar);
			message.setfName(fName);
			message.setuAvatar(uAvatar);
			message.setuName(uName);
			message.setPid(pid);
			message.setStatus(status);
			mList.add(message);
		}
	}

}
