/*
 * Shows the signed-in user's comment or like notifications in a pull-to-refresh list. An intent
 * extra picks which kind. A worker thread either reuses the messages cached in ApplicationStatic
 * or fetches a page through UserModel. It parses the JSON into Message objects and queues them to
 * the UI thread through mHandler, which updates the adapter and closes the loading dialog. Pulling
 * the header reloads the newest page and replaces the cache. Pulling the footer pages further back
 * using the mMaxId cursor, which getList derives from each response. Tapping an avatar opens the
 * sender's home, and tapping a thumbnail opens the post.
 */
package com.pribelor.magics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Message;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.receiver.MyReceive;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.BasicActivity;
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

public class MagicCenterActivity extends BasicActivity implements
		PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{

	private PullToRefreshView mRefreshView;
	private ListView mMsgListView;
	/**
	 * Same instance the adapter reads (passed at construction in setView); it is changed only
	 * inside runnables posted by postToList, so the adapter's data changes only on the UI thread.
	 */
	private List<Message> mList = new ArrayList<Message>();
    private DialogUpload mDup;
	private MyListViewAdaprer mAdapter;
	private ImageView mBack;
	private TextView mTitle;
	private String mBehavior = "";
	private String mAction = "";
	private View mHead;
	private TextView mNumber;
	private ImageView mIcon;
	private JSONObject mUserInfo;
	/**
	 * Paging cursor for footer refresh: -1 means no network page has been parsed since the last
	 * reset, and getList sets it to the response's sinceId minus one.
	 */
	private int mMaxId = -1;
	// message type requested from the server: 4 = comments, 5 = likes
	private int type;
	/**
	 * Created in setView on the UI thread, so both its messages and the runnables posted to it run
	 * on the main looper.
	 */
	private MyHandler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magiccenter_layout);
		setView();
		setContent();
		setListener();
	}
	/**
	 * Resets the cursor, then loads on a worker thread. If the cache for this type is non-empty or
	 * the receiver counter is non-zero, the cached copy is shown with no request, and mMaxId stays
	 * -1, so footer refresh does nothing until a header refresh parses a page.
	 */
	private void loadingContent(final int type){
		mMaxId = -1;
		mUserInfo = PribeLorApplication.getInstance().getUserInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (type == 4) {
						if (ApplicationStatic.mComment.size() > 0 || MyReceive.comment != 0) {
							// A snapshot is passed because postToList applies it later on the UI
							// thread, while the shared cache may still change.
							postToList(new ArrayList<Message>(ApplicationStatic.mComment), true);
							mHandler.sendEmptyMessage(0);
							return;
						} 
					}else if (type == 5) {
						if (ApplicationStatic.mFavour.size() > 0 || MyReceive.like != 0) {
							postToList(new ArrayList<Message>(ApplicationStatic.mFavour), true);
							mHandler.sendEmptyMessage(0);
							return;
						}
					}
					// Opens the loading dialog before the blocking request; message 0 closes it
					// once the list is posted.
					mHandler.sendEmptyMessage(1);
					Map<String, String> params = new HashMap<String, String>();
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "20");
					// First page: sinceId 0 with maxId -1 asks for the newest rows.
					params.put("sinceId","0");
					params.put("maxId", "-1");
					params.put("type", "" + type);
					String mContent = UserModel.getUserMessage(params);
					List<Message> list = getList(mContent);
					// Appends without clearing, because this path runs only when nothing cached
					// was shown.
					postToList(list, false);
					if (type == 4) {
						// Fills the cache so a later opening of this screen can skip the request.
						ApplicationStatic.mComment.addAll(list);
					}else if (type == 5) {
						ApplicationStatic.mFavour.addAll(list);
					}
					mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Queues the change on mHandler ahead of the caller's following sendEmptyMessage(0); both go
	 * to the same queue, so mList is updated before notifyDataSetChanged runs. With clear set, the
	 * given list replaces the contents instead of being appended.
	 */
	private void postToList(final List<Message> list, final boolean clear) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (clear) {
					mList.removeAll(mList);
				}
				mList.addAll(list);
			}
		});
	}
	/**
	 * Must run before setContent, because loadingContent posts to mHandler and the handler touches
	 * mAdapter and mRefreshView.
	 */
	public void setView() {
		mHandler = new MyHandler();
		mRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		mRefreshView.setOnFooterRefreshListener(this);
		mRefreshView.setOnHeaderRefreshListener(this);
		mMsgListView = (ListView) findViewById(R.id.msgListView);
		mTitle = (TextView) findViewById(R.id.text_title);
		mBack = (ImageView) findViewById(R.id.msgback);
		mHead = getLayoutInflater().inflate(R.layout.details_lv_head, null);
		mIcon = (ImageView) mHead.findViewById(R.id.image_icon);
		mNumber = (TextView) mHead.findViewById(R.id.text_number);
		mAdapter = new MyListViewAdaprer(mList);
		mMsgListView.setAdapter(mAdapter);
	}

	/**
	 * The "comment" extra selects type 4 and the "favour" extra type 5, each starting a load and
	 * zeroing its receiver counter. If both are set, both loads start and type ends as 5. If
	 * neither is set, nothing loads and type stays 0. The title text set here is what the adapter
	 * later compares to choose row wording.
	 */
	public void setContent() {
		if (getIntent().getBooleanExtra("comment", false)) {
			type = 4;
			loadingContent(4);
			mTitle.setText("评论");
			MyReceive.comment = 0;
		}
		if (getIntent().getBooleanExtra("favour", false)) {
			type = 5;
			loadingContent(5);
			MyReceive.like = 0;
			mTitle.setText("赞");
		}
	}

	public void setListener() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msgback:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds one Post from a message's status JSON and opens PostOverActivity on a one-element
	 * list at position 0. Only the first attachment supplies the zip and image URLs; otherwise
	 * both stay empty.
	 */
	private void goPost(JSONObject jsonObj){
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
			String isPraise = jsonObj.optString("isPraise");
			String comments = jsonObj.optString("commentCount");
			String zipUrl = "";
			String imageUrl = "";
			if (jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
				zipUrl = jsonObj.optJSONArray("attachments")
						.optJSONObject(0).optString("url");
				imageUrl = jsonObj.optJSONArray("attachments")
						.optJSONObject(0).optString("imageUrl");
			}
			Post post = new Post();
			post.setIsPraise(isPraise);
			post.setCommentCount(comments);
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
			Intent intent = new Intent(this,
					PostOverActivity.class);
			intent.putExtra("list", postsAList);
			intent.putExtra("position", 0);
			startActivity(intent);
		}
		
	} 
	/**
	 * Synchronized on the activity because header and footer threads both read and write mMaxId
	 * here. It returns an empty list when content is null or lacks the "code":200 text.
	 */
	private synchronized List<Message> getList(String content){
		List<Message> list = new ArrayList<Message>();
		JSONArray jsonObjs;
		Message message;
		try {
			if (content != null && content.indexOf("\"code\":200") != -1) {
				jsonObjs = new JSONObject(content)
						.getJSONArray("messages");
			}else {
				return list;
			}
			// Skips a page already parsed: a first response with sinceId 101 sets mMaxId to 100,
			// and a later response again carrying sinceId 101 gives 100 == 100, so an empty list
			// comes back and no rows are duplicated.
			if (mMaxId == new JSONObject(content).getInt("sinceId") - 1) {
				return list;
			}
			mMaxId = new JSONObject(content).getInt("sinceId") - 1;
			int length = jsonObjs.length();
			for (int i = 0; i < length; i++) {
				// The cast assumes every array element is a JSONObject.
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				String id = jsonObj.optString("id");
				String oid = jsonObj.optString("oid");
				int mark = jsonObj.optInt("mark");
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
				// Kept as raw JSON; the adapter reads its attachments for the thumbnail, and
				// goPost turns it into a Post.
				JSONObject status = jsonObj.optJSONObject("status");

				message = new Message();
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
				list.add(message);
			}
		} catch (JSONException e) {
			// The error is swallowed, and the messages parsed before the failing entry are still
			// returned.
			e.fillInStackTrace();
		}

		return list;
	}

	/**
	 * Message 0 means a load finished: it closes the dialog, ends both refresh indicators,
	 * refreshes the list and stamps the header with the current HH:mm:ss time. Message 1 shows a
	 * loading dialog that a touch outside cannot cancel.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (mDup != null) {
					mDup.dismiss();
				}
				Log.d("TAG"," mList = "+mList.toString());
				mRefreshView.onFooterRefreshComplete();
				mAdapter.notifyDataSetChanged();	
				SimpleDateFormat dateFormat = new SimpleDateFormat(
				"HH:mm:ss");
		        String reTime = dateFormat.format( new Date());
		        mRefreshView.onHeaderRefreshComplete(" "+getResources().getString(R.string.update_of)+reTime);
			} else if (msg.what == 1) {
				mDup = new DialogUpload(MagicCenterActivity.this,
	        			R.string.loading_str);
	        	mDup.setCanceledOnTouchOutside(false);
		        mDup.show();
			}
		}
	}

	/**
	 * Resets the cursor to -1 and refetches the newest page. The parsed result replaces the cache
	 * for the current type and is shown with mList cleared first.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mMaxId = -1;
		new Thread(new Runnable() {
			@Override
			public synchronized void run(){
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "20");
					params.put("maxId", ""+mMaxId);
					params.put("type", "" + type);
					String mContent = UserModel.getUserMessage(params);
					if (type == 5) {
						ApplicationStatic.mFavour = getList(mContent);
						postToList(new ArrayList<Message>(ApplicationStatic.mFavour), true);
					}else if(type == 4){
						ApplicationStatic.mComment = getList(mContent);
						postToList(new ArrayList<Message>(ApplicationStatic.mComment), true);
					}
					mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Needs mMaxId set by a parsed network page; while it is negative, the thread only ends the
	 * spinner. Otherwise it asks for rows before the cursor and, if any arrive, appends them to
	 * the cache.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				if (mMaxId < 0) {
					mHandler.sendEmptyMessage(0);
					return ;
				}
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
					params.put("rows", "20");
					params.put("maxId",""+mMaxId);
					params.put("type", "" + type);
					Log.d("TAGTAG","maxId = "+mMaxId+", type = "+type);
					String mContent = UserModel.getUserMessage(params);
					List<Message> list = getList(mContent);
					if (list.size()>0) {
						if (type == 5) {
							ApplicationStatic.mFavour.addAll(list);
							// Redisplays the whole cache with clear set rather than appending to
							// mList, so mList stays equal to the cache.
							postToList(new ArrayList<Message>(ApplicationStatic.mFavour), true);
						}else if(type == 4){
							ApplicationStatic.mComment.addAll(list);
							postToList(new ArrayList<Message>(ApplicationStatic.mComment), true);
						}
						Log.d("TAGTAG", "mList = "+mList.size());
						mHandler.sendEmptyMessage(0);
					}else {
						// An empty page still sends 0 so the footer spinner stops.
						mHandler.sendEmptyMessage(0);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Pauses and empties both image loaders of the adapter before the analytics page end.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	/**
	 * Binds Message rows. Two loaders share IMAGE_CACHE_DIR: the first crops avatars round at 35
	 * dp, and the second decodes post thumbnails unchanged.
	 */
	public class MyListViewAdaprer extends BaseAdapter{
		private List<Message> mList;
		private CachedBitmapLoader asyncLoader;
		private CachedBitmapLoader asyncLoader2;
		public MyListViewAdaprer(List<Message> list) {
			mList = list;
			asyncLoader = new CachedBitmapLoader(
					Utils.IMAGE_CACHE_DIR) {
				@Override
				public Bitmap decodeBitmap(byte[] data, String url,
						String cachePath) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					return RoundedImageView
							.getCroppedBitmap(
									bitmap,
									FunctionManager
											.dip2px(MagicCenterActivity.this,35.0F));
				}
			};
			asyncLoader2 = new CachedBitmapLoader(
					Utils.IMAGE_CACHE_DIR) {
				@Override
				public Bitmap decodeBitmap(byte[] data, String url,
						String cachePath) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					return bitmap;
				}
			};
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Message; callers get rows through the view tags
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clearCache() {
			asyncLoader.pauseAndClear();
			asyncLoader2.pauseAndClear();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Message msg = mList.get(position);
			ViewHolde holde;
			// A new row gets its holder and a single avatar click listener. The listener reads the
			// Message from the view's tag, which every bind resets, so a recycled row opens the
			// current sender's (fid) home.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.msglv_item,
						null);
				holde = new ViewHolde();
				holde.image = (CachedImageView) convertView
						.findViewById(R.id.msgivIcon);
				holde.image2 = (CachedImageView) convertView
						.findViewById(R.id.msgivPost);
				holde.time = (TextView) convertView
						.findViewById(R.id.msgtext_time);
				holde.what = (TextView) convertView
						.findViewById(R.id.msgtext_what);
				holde.content = (TextView) convertView.findViewById(R.id.text_content);
				holde.name = (TextView) convertView.findViewById(R.id.tv_fname);
				convertView.setTag(holde);
				holde.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("uid", ((Message)v.getTag()).getFid());
						intent(MyHomeActivity.class, map);
					}
				});
			}else {
				holde = (ViewHolde) convertView.getTag();
			}
			CachedImageView image = holde.image;
			image.setLoader(asyncLoader);
			image.setTag(msg);
			image.recycle();
			image.setImageUrl(msg.getfAvatar());
			CachedImageView image2 = holde.image2;
			// Clears the thumbnail first; the tag stays null, and clicks are ignored, unless this
			// row's status has a first attachment.
			image2.setTag(null);
			image2.recycle();
			image2.setImageDrawable(null);
			if (msg.getStatus() != null) {
				if (msg.getStatus().optJSONArray("attachments") != null) {
					if (msg.getStatus().optJSONArray("attachments").optJSONObject(0) != null) {
						image2.setTag(msg);
						image2.setLoader(asyncLoader2);
						image2.recycle();
						// The thumbnail URL comes from the first attachment's imageUrl passed
						// through Utils.postSmallThumbUrl with 200.
						String url = Utils
								.postSmallThumbUrl(
										msg.getStatus().optJSONArray("attachments")
												.optJSONObject(0).optString("imageUrl"),
										200);
						image2.setImageUrl(url);
					}
				}
			}
			// A new listener is set on every bind; it opens the post only when the tag holds a
			// Message.
			image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						Message msg = (Message) v.getTag();
						JSONObject jsonObj = msg.getStatus();
						goPost(jsonObj);
					}
				}
			});
			TextView time = holde.time;
			time
					.setText(String.valueOf(FunctionManager.getTime(msg.getcTime())));
			holde.name.setText(""+msg.getfName());
			// Wording follows the screen title: on the likes screen the row says the sender liked
			// you and hides the text view. Otherwise it says the sender commented, showing the
			// comment text or, when that is empty or "null", the sender's name.
			if (mTitle.getText().toString().equals("赞")) {
				holde.content.setText(msg.getfName()+"赞了你！");
				holde.what.setVisibility(View.GONE);
			}else {
				holde.content.setText(msg.getfName()+"评论了您的帖子！");
				if (msg.getText().equals("")||msg.getText().equals("null")||msg.getText()==null) {
					holde.what.setText(""+msg.getfName());
				}else {
					holde.what.setText(msg.getText());
				}
			}
			return convertView;
		}
		/**
		 * Holds a row's views in its convertView tag so rebinding skips the lookups.
		 */
		public class ViewHolde {
			CachedImageView image;
			CachedImageView image2;
			TextView time;
			TextView what;
			TextView content;
			TextView name;

		}
		
	}
}
