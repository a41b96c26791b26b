/*
 * Shows one kind of user message as a pull-to-refresh list, chosen by the "type" intent extra (2,
 * 4, 9 or 5), and fetches pages with UserModel.getUserMessage on worker threads. onCreate runs
 * init, which reads the type and any response kept in a Utils static field, then loadingContent,
 * which creates the UI-thread handler and starts the first fetch. Every worker follows the same
 * path: parse the "messages" array, set mMaxId to sinceId minus 1, post getContent so mList
 * changes only on the UI thread, then send message 0 so MyHandler refreshes the adapter and ends
 * both refresh indicators. Pulling down replaces the list with the newest page. Pulling up appends
 * the page below mMaxId. AdapterMsg picks one of four row builders by type, and each builder shows
 * one section of item_new_layout.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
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
import com.dratatec.basic.BasicActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends BasicActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/** 根据不同的type消息类型，去显示到不同的view上 **/
	private LinearLayout linearlayout1, linearlayout3, linearlayout4;
	private RelativeLayout relativeLayout2;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private AdapterMsg adapter;
	private TextView mTitle;
	private Button mBack;// title的back按钮

	/**
	 * Set in loadingContent; every worker reads its "accessToken" string for the request.
	 */
	private JSONObject mUserInfo;
	private MyHandler mMyHandler;
	private List<Message> mList;
	/**
	 * Comes from the "type" extra and defaults to 2. It selects the row builder, the Utils cache
	 * field and the "type" request parameter.
	 */
	private int type;

	// 在创建ASyncLoader的时候,把保存缓存文件的目录的参数传递进去
	private CachedBitmapLoader asyncLoader2 = new CachedBitmapLoader(
			Utils.IMAGE_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
			// Keeps the full decoded image; asyncLoader2 serves the attached post thumbnails, not
			// the avatars.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bmp;
		}

	};
	private CachedBitmapLoader asyncLoader = new CachedBitmapLoader(
			Utils.IMAGE_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Avatars are cropped by RoundedImageView.getCroppedBitmap to a size of 35dp,
			// converted to pixels for this screen.
			bmp = RoundedImageView.getCroppedBitmap(bmp,
					FunctionManager.dip2px(MsgActivity.this, 35));
			return bmp;
		}

	};
	/** 请求参数 **/
	private int mMaxId = -1;// 最后一次请求返回的sinceId减1，用于加载更多的请求上
	/**
	 * Raw JSON response text. Empty means nothing is cached for this type, so loadingContent asks
	 * the server.
	 */
	private String mContent = "";
	private int ROW = 20; // 每次请求的行数

	/**
	 * When true, loadingContent ignores the cached mContent. MyHandler clears it after every list
	 * update.
	 */
	private boolean mRefreshFlag;// 刷新界面的标志位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		// init must run first because loadingContent reads type and mContent, which init sets.
		init();
		// 加载数据
		loadingContent();

	}

	private void init() {
		mList = new ArrayList<Message>();
		type = getIntent().getIntExtra("type", 2);
		adapter = new AdapterMsg(mList, type);
		mListView = (ListView) findViewById(R.id.myarList);
		mListView.setAdapter(adapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView1);

		mBack = (Button) findViewById(R.id.btnBack);
		mTitle = (TextView) findViewById(R.id.text_title);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle.setText(getIntent().getStringExtra("title"));

		/** 开启刷新和加载 **/
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		// Only these four types have a cache slot. Any other type keeps mContent empty and always
		// fetches.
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
	}

	/**
	 * Builds a row for type 2 using section 1 of the layout. The adapter passes one type for the
	 * whole list, so a recycled convertView already has the right section visible, and
	 * setViewVisibility is needed only when inflating.
	 */
	public View getViewMsg(final Message mx, View v) {
		ViewHolde mHolder;
		if (v == null) {
			v = getLayoutInflater().inflate(R.layout.item_new_layout, null);
			/*** 显示到不同的field **/
			setViewVisibility(1, v);
			mHolder = new ViewHolde();
			mHolder.icon = (CachedImageView) v.findViewById(R.id.ivIcon);
			mHolder.icon.setLoader(asyncLoader);
			// The avatar's tag is the row's Message (set below), so a tap opens OtherHomeActivity
			// with uid set to that message's fid.
			mHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<String, Object>();
					Message mx = (Message) v.getTag();
					params.put("uid", mx.getFid());
					intent(OtherHomeActivity.class, params);
				}
			});
			mHolder.text_time = (TextView) v.findViewById(R.id.text_time);
			mHolder.tvName = (TextView) v.findViewById(R.id.tvName);
			mHolder.tvcontent = (TextView) v.findViewById(R.id.tvcontent);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolde) v.getTag();
		}
		// Recycling before setting the new URL stops a reused row from briefly showing the
		// previous row's avatar.
		mHolder.icon.recycle();

		mHolder.icon.setImageUrl(mx.getfAvatar());
		mHolder.icon.setTag(mx);
		mHolder.tvName.setText(mx.getfName());

		mHolder.tvcontent.setText(mx.getText());
		// FunctionManager.getTime formats the ctime value into the displayed time text.
		mHolder.text_time.setText(String.valueOf(FunctionManager.getTime(mx
				.getcTime())));

		return v;
	}

	/**
	 * Builds a type 4 row in section 2 (relativelayout2). Besides the avatar it shows a thumbnail
	 * of the referenced post, which opens that post when tapped.
	 */
	public View getViewComment(final Message mx, View v) {
		Log.d("TAGTAG", "" + mx.toString());
		ViewHolde mHolder;
		if (v == null) {
			v = getLayoutInflater().inflate(R.layout.item_new_layout, null);
			/*** 显示到不同的field **/
			setViewVisibility(2, v);
			mHolder = new ViewHolde();
			mHolder.icon = (CachedImageView) v.findViewById(R.id.ivIcon2);
			mHolder.icon.setLoader(asyncLoader);
			mHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<String, Object>();
					Message mx = (Message) v.getTag();
					params.put("uid", mx.getFid());
					intent(OtherHomeActivity.class, params);
				}
			});
			mHolder.ever_photo = (CachedImageView) v.findViewById(R.id.ever_photo2);
			mHolder.ever_photo.setLoader(asyncLoader2);
			// The tag is null when the message has no attachment (see the else branch below), so
			// tapping such a thumbnail does nothing.
			mHolder.ever_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message mx = (Message) v.getTag();
					if (mx != null) {
						goPost(mx.getStatus());
					}

				}
			});
			mHolder.reply = (ImageView) v.findViewById(R.id.reply2);
			mHolder.text_time = (TextView) v.findViewById(R.id.text_time2);
			mHolder.tvName = (TextView) v.findViewById(R.id.tvName2);
			mHolder.tvcontent = (TextView) v.findViewById(R.id.tvcontent2);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolde) v.getTag();
		}
		mHolder.icon.recycle();
		mHolder.icon.setImageUrl(mx.getfAvatar());
		mHolder.icon.setTag(mx);
		// Shows a thumbnail only when status exists and holds at least one attachment object. The
		// first attachment's imageUrl is passed through Utils.postSmallThumbUrl with size 200.
		if ((mx.getStatus() != null)
				&& (mx.getStatus().optJSONArray("attachments") != null)
				&& (mx.getStatus().optJSONArray("attachments")
						.optJSONObject(0) != null)) {
			mHolder.ever_photo.recycle();
			String status_icon = mx.getStatus().optJSONArray("attachments")
					.optJSONObject(0).optString("imageUrl");
			mHolder.ever_photo.setImageUrl(Utils.postSmallThumbUrl(status_icon,
					200));
			mHolder.ever_photo.setTag(mx);

		} else {
			Log.d("TAG", "" + mx.toString());
			mHolder.ever_photo.recycle();
			// Clearing the tag disables the thumbnail click for this reused row.
			mHolder.ever_photo.setTag(null);
		}
		mHolder.tvName.setText(mx.getfName());
		// With org.json, optString turns a JSON null into the text "null", so both that text and a
		// Java null are shown as an empty string.
		if (mx.getText() == null || mx.getText().equals("null")) {
			mHolder.tvcontent.setText("");
		} else {
			mHolder.tvcontent.setText(mx.getText());
		}

		mHolder.text_time.setText(String.valueOf(FunctionManager.getTime(mx
				.getcTime())));

		return v;
	}

	/**
	 * Builds a type 9 row in section 3 (linearlayout3). It uses the same avatar, thumbnail and
	 * text rules as getViewComment, but has no reply view.
	 */
	public View getViewGame(final Message mx, View v) {
		ViewHolde mHolder;
		if (v == null) {
			v = getLayoutInflater().inflate(R.layout.item_new_layout, null);
			/*** 显示到不同的field **/
			setViewVisibility(3, v);
			mHolder = new ViewHolde();
			mHolder.icon = (CachedImageView) v.findViewById(R.id.ivIcon3);
			mHolder.icon.setLoader(asyncLoader);
			mHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<String, Object>();
					Message mx = (Message) v.getTag();
					params.put("uid", mx.getFid());
					intent(OtherHomeActivity.class, params);
				}
			});
			mHolder.ever_photo = (CachedImageView) v.findViewById(R.id.ever_photo3);
			mHolder.ever_photo.setLoader(asyncLoader2);
			mHolder.ever_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message mx = (Message) v.getTag();
					if (mx != null) {
						goPost(mx.getStatus());
					}
				}
			});
			mHolder.text_time = (TextView) v.findViewById(R.id.text_time3);
			mHolder.tvName = (TextView) v.findViewById(R.id.tvName3);
			mHolder.tvcontent = (TextView) v.findViewById(R.id.tvcontent3);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolde) v.getTag();
		}

		mHolder.icon.recycle();
		mHolder.icon.setImageUrl(mx.getfAvatar());
		mHolder.icon.setTag(mx);
		if ((mx.getStatus() != null)
				&& (mx.getStatus().optJSONArray("attachments") != null)
				&& (mx.getStatus().optJSONArray("attachments")
						.optJSONObject(0) != null)) {
			mHolder.ever_photo.recycle();
			String status_icon = mx.getStatus().optJSONArray("attachments")
					.optJSONObject(0).optString("imageUrl");
			mHolder.ever_photo.setImageUrl(Utils.postSmallThumbUrl(status_icon,
					200));
			mHolder.ever_photo.setTag(mx);
		} else {
			mHolder.ever_photo.recycle();
			mHolder.ever_photo.setTag(null);
		}
		mHolder.tvName.setText(mx.getfName());
		if (mx.getText() == null || mx.getText().equals("null")) {
			mHolder.tvcontent.setText("");
		} else {
			mHolder.tvcontent.setText(mx.getText());
		}

		mHolder.text_time.setText(String.valueOf(FunctionManager.getTime(mx
				.getcTime())));

		return v;
	}

	/**
	 * Builds a type 5 row in section 4 (linearlayout4). It uses the same avatar, thumbnail and
	 * text rules as getViewGame.
	 */
	public View getViewFavour(final Message mx, View v) {
		ViewHolde mHolder;
		if (v == null) {
			v = getLayoutInflater().inflate(R.layout.item_new_layout, null);
			/*** 显示到不同的field **/
			setViewVisibility(4, v);
			mHolder = new ViewHolde();
			mHolder.icon = (CachedImageView) v.findViewById(R.id.ivIcon4);
			mHolder.icon.setLoader(asyncLoader);
			mHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<String, Object>();
					Message mx = (Message) v.getTag();
					params.put("uid", mx.getFid());
					intent(OtherHomeActivity.class, params);
				}
			});
			mHolder.ever_photo = (CachedImageView) v.findViewById(R.id.ever_photo4);
			mHolder.ever_photo.setLoader(asyncLoader2);
			mHolder.ever_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message mx = (Message) v.getTag();
					if (mx != null) {
						goPost(mx.getStatus());
					}
				}
			});
			mHolder.text_time = (TextView) v.findViewById(R.id.text_time4);
			mHolder.tvName = (TextView) v.findViewById(R.id.tvName4);
			mHolder.tvcontent = (TextView) v.findViewById(R.id.tvcontent4);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolde) v.getTag();
		}
		mHolder.icon.recycle();
		mHolder.icon.setImageUrl(mx.getfAvatar());
		mHolder.icon.setTag(mx);
		if ((mx.getStatus() != null)
				&& (mx.getStatus().optJSONArray("attachments") != null)
				&& (mx.getStatus().optJSONArray("attachments")
						.optJSONObject(0) != null)) {
			mHolder.ever_photo.recycle();
			String status_icon = mx.getStatus().optJSONArray("attachments")
					.optJSONObject(0).optString("imageUrl");
			mHolder.ever_photo.setImageUrl(Utils.postSmallThumbUrl(status_icon,
					200));
			mHolder.ever_photo.setTag(mx);
		} else {
			mHolder.ever_photo.recycle();
			mHolder.ever_photo.setTag(null);
		}

		mHolder.tvName.setText(mx.getfName());
		if (mx.getText() == null || mx.getText().equals("null")) {
			mHolder.tvcontent.setText("");
		} else {
			mHolder.tvcontent.setText(mx.getText());
		}
		mHolder.text_time.setText(String.valueOf(FunctionManager.getTime(mx
				.getcTime())));

		return v;
	}

	/*****
	 * 根据不同的type消息类型，去把view显示到不同的field上
	 */
	public void setViewVisibility(int type, View view) {

		// The int here is a section index from 1 to 4, not a message type. The builders map types
		// 2, 4, 9 and 5 to sections 1, 2, 3 and 4. Exactly the matching section is made visible
		// and the other three are GONE.
		linearlayout1 = (LinearLayout) view.findViewById(R.id.linearlayout1);
		linearlayout3 = (LinearLayout) view.findViewById(R.id.linearlayout3);
		linearlayout4 = (LinearLayout) view.findViewById(R.id.linearlayout4);
		relativeLayout2 = (RelativeLayout) view
				.findViewById(R.id.relativelayout2);
		linearlayout1.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		linearlayout3.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		linearlayout4.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
		relativeLayout2.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

	}

	/**
	 * 主要用于加载评论，私信，收藏等的图片查看的跳转。
	 * */
	private void goPost(JSONObject jsonObj) {

		// Turns the message's status JSON into a single Post and opens PostActivity on it at
		// position 0.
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
			long cTime = jsonObj.optLong("ctime");
			String tags = jsonObj.optString("tags");
			String type = jsonObj.optString("type");
			String url = jsonObj.optString("url");
			String zipUrl = "";
			String imageUrl = "";
			// zipUrl and imageUrl stay empty when there is no first attachment object; otherwise
			// they come from its "url" and "imageUrl".
			if (jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
				zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0)
						.optString("url");
				imageUrl = jsonObj.optJSONArray("attachments").optJSONObject(0)
						.optString("imageUrl");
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
			Intent intent = new Intent(this, PostActivity.class);
			intent.putExtra("list", postsAList);
			intent.putExtra("position", 0);
			startActivity(intent);
		}
	}

	/**
	 * Loads the next older page on a worker thread and appends it to the current list.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// mMaxId of -1 means there is no known older page, so the worker only sends
					// message 0 to end the footer indicator.
					if (mMaxId > -1) {
						// 先加载数据
						Map<String, String> params = new HashMap<String, String>();

						params.put("accessToken",
								mUserInfo.getString("accessToken"));
						params.put("rows", "" + ROW);
						params.put("maxId", String.valueOf(mMaxId));
						params.put("type", "" + type);

						String content = UserModel.getUserMessage(params);
						final JSONArray jsonObjs = new JSONObject(content)
								.getJSONArray("messages");

						// Recomputing the bound here lets each later pull-up continue below the
						// page just loaded.
						mMaxId = (new JSONObject(content)).getInt("sinceId") - 1;

						// Posting the append before sending message 0 matters: both go to the same
						// main-thread queue in order, so the list is filled before
						// notifyDataSetChanged runs.
						mMyHandler.post(new Runnable() {
							@Override
							public void run() {
								getContent(jsonObjs);
							}
						});
						mMyHandler.sendEmptyMessage(0);
					} else {
						mMyHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure still sends message 0, so the footer indicator is ended.
					mMyHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	/**
	 * Reloads the newest page and replaces the list contents.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Resetting to -1 makes the request ask for the newest rows rather than a page
				// below the old bound.
				mMaxId = -1;
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "" + ROW);
					params.put("maxId", String.valueOf(mMaxId));
					params.put("type", "" + type);
					// Unlike the footer path, this response replaces mContent, and setContent
					// stores it in the Utils cache for this type.
					mContent = UserModel.getUserMessage(params);
					final JSONArray jsonObjs = new JSONObject(mContent)
							.getJSONArray("messages");

					mMaxId = (new JSONObject(mContent)).getInt("sinceId") - 1;
					setContent();

					mMyHandler.post(new Runnable() {
						@Override
						public void run() {
							// The list is cleared and refilled in the same UI-thread runnable, so
							// the adapter never sees a half-replaced list when it next redraws.
							mList.removeAll(mList);
							getContent(jsonObjs);
						}
					});
					mMyHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					mMyHandler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	/************************** 下面是加载数据 ***************************/
	private void loadingContent() {
		// Initial load: ROW rows, sinceId 0 and maxId -1. Refresh type 3 makes the request include
		// sinceId.
		loadingContent(ROW, 0, mMaxId, 3);
	}

	/************************** 下面是加载数据 ***************************/
	private void loadingContent(final int rows, final int sinceId,
			final int maxId, final int refreshType) {

		// Created here, while onCreate runs on the main thread, so the handler posts to the UI
		// thread. Both refresh listeners use this handler and so depend on this call having
		// happened first.
		mMyHandler = new MyHandler();
		mUserInfo = ((PribeLorApplication) getApplicationContext())
				.getUserInfo();

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// 先加载数据
					Map<String, String> params = new HashMap<String, String>();

					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "" + rows);
					if (refreshType == 3) {
						params.put("sinceId", "" + sinceId);
					}

					params.put("maxId", "" + maxId);
					params.put("type", "" + type);
					// 没有缓存内容或需要刷新时才请求服务器
					if (mContent.length() < 1 || mRefreshFlag) {
						mContent = UserModel.getUserMessage(params);
					}
					// Writes the response back to the Utils cache even when it was reused, so the
					// cache and mContent stay in step.
					setContent();
					final JSONArray jsonObjs = new JSONObject(mContent)
							.getJSONArray("messages");

					mMaxId = (new JSONObject(mContent)).getInt("sinceId") - 1;

					mMyHandler.post(new Runnable() {
						@Override
						public void run() {
							getContent(jsonObjs);
						}
					});
					mMyHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 对获取到的请求结果进行数据保存
	 */
	public void setContent() {

		// The Utils fields act as a cache keyed by type, matching the four cases read in init.
		// Other types are not stored.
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

	/** 将请求返回的json转换成Message并加入列表 **/
	public void getContent(JSONArray jsonObjs) {
		// Appends in the order the server returned. It must run on the UI thread because mList is
		// the adapter's own list.
		int length = jsonObjs.length();
		for (int i = 0; i < length; i++) {

			// Each array element is cast straight to JSONObject.
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			String id = jsonObj.optString("id");
			String oid = jsonObj.optString("oid");
			int mark = jsonObj.optInt("mark");
			// This local type is the message's own "type" value and hides the activity field of
			// the same name inside the loop.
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
			// status is null when absent. The row builders then show no thumbnail, and goPost is
			// not reached.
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

	/*********************** 结束加载数据 *******************************/

	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Code 0 is the only one handled. It redraws the list, clears mRefreshFlag, and
			// completes both indicators with a time label such as " " + update_of + "14:05:09".
			if (msg.what == 0) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					mRefreshFlag = false;
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"HH:mm:ss");
					String reTime = simpleDateFormat.format(new Date());
					mPullToRefreshView.onHeaderRefreshComplete(" "
							+ getResources().getString(R.string.update_of)
							+ reTime);
					mPullToRefreshView.onFooterRefreshComplete();

				}

			}

		}

	}

	/**
	 * Row view cache stored as the row's tag. reply is filled only by getViewComment, and
	 * ever_photo is not filled by getViewMsg.
	 */
	class ViewHolde {
		CachedImageView icon;
		TextView tvName;
		TextView text_time;
		TextView tvcontent;
		CachedImageView ever_photo;
		ImageView reply;

	}

	/**
	 * The flag is the activity type and picks one row builder for the whole list. The list is the
	 * activity's mList itself, so rows the workers post to the UI thread show up after
	 * notifyDataSetChanged.
	 */
	class AdapterMsg extends BaseAdapter {
		private List<Message> list;
		private int flag;

		public AdapterMsg(List<Message> list, int flag) {
			this.list = list;
			this.flag = flag;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Message. Callers needing the data read the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message mx = list.get(position);
			View v = null;

			// Types other than 2, 4, 9 and 5 match no builder, and v stays null.
			if (flag == 2) {
				v = getViewMsg(mx, convertView);
			} else if (flag == 4) {
				v = getViewComment(mx, convertView);
			} else if (flag == 9) {
				v = getViewGame(mx, convertView);
			} else if (flag == 5) {
				v = getViewFavour(mx, convertView);
			}

			return v;
		}
	}

}
