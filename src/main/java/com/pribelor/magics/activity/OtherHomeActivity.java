/*
 * Shows another user's profile: a header with counts, name, description, avatar and a follow
 * button, above a list of that user's posts. The target user's id comes in as the "uid" intent
 * extra. Each network call runs on its own thread and stores its raw response in a field or
 * message, then MyHandler on the main thread checks for "\"code\":200", parses the JSON and
 * updates views, the post list and the follow state. The profile is fetched from onResume, while
 * posts are fetched a page at a time from onScroll and appended to the list the adapter holds.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyListViewAdaprer;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind another user's home page; it is its own click and scroll listener, so onClick
 * and onScroll dispatch on the view that fired.
 */
public class OtherHomeActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	private ListView mListView;

	private MyListViewAdaprer mAdapter;

	private List<Post> mList;

	private LinearLayout mrlMyFollow;

	private LinearLayout mrlMyFans;

	private LinearLayout mProduction;

	private String mUid;

	private Button mBtnFollow;

	/**
	 * Raw JSON of the latest post page, written by the paging thread and read by MyHandler on
	 * message 0.
	 */
	private String mOtherPosts;

	private TextView mUserName;

	/**
	 * Raw JSON of the profile request, written by the loadingData thread and read by MyHandler on
	 * message 1.
	 */
	private String mUserInfoBack;

	private TextView mtvMyFollowNum;

	private TextView mtvFansNum;

	private TextView mtvMyProduction;

	private TextView mtvMyProductionNum;

	private CachedImageView mivHeadIcon;

	private RoundedImageView mivHeadIcontt;

	/**
	 * Whether the current user follows this profile. It is set from "friendship" in the profile
	 * response and flipped after a successful follow or unfollow; createFriend uses it to pick
	 * which request to send.
	 */
	private boolean mFollow = false;

	private Handler mHandler = new MyHandler();

	/**
	 * maxId sent with the next page request. It starts at -1, and each page then sets it to that
	 * response's sinceId minus 1, so a sinceId of 120 makes the next request send maxId 119.
	 */
	private int mMaxId = -1;

	/**
	 * Paging gate: onScroll fetches only while it is true. It goes false when a request starts and
	 * is set again from the page size, so a page under 14 posts ends paging. A non-200 or null
	 * response returns before that reset, which leaves it false.
	 */
	private boolean boo = true;

	private Button mBtnBack;

	private JSONObject mUserInfo;

	private View mHeadView;

	RelativeLayout mRelativeLayout;

	private Button mPrivateLetter;
	/**
	 * 异步加载图片管理者
	 */
	private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
		// Decodes downloaded avatar bytes and crops them with RoundedImageView.getCroppedBitmap to
		// 72dp in pixels, so the loader caches the avatar already round.
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cacheDir) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			bmp = RoundedImageView.getCroppedBitmap(bmp, FunctionManager.dip2px(OtherHomeActivity.this, 72.0F));
			return bmp;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The uid must be read before setupView, which compares it with the logged-in user's id.
		mUid = getIntent().getStringExtra("uid");
		setContentView(R.layout.view_home);
		setupView();
		setupListener();

	}

	private void setupListener() {
		mrlMyFollow.setOnClickListener(this);
		mrlMyFans.setOnClickListener(this);
		mProduction.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mivHeadIcon.setOnClickListener(this);
		mPrivateLetter.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logged in: follow or unfollow at once. Otherwise the login dialog runs first;
				// codes 5 and 1 take the success path, which refreshes mUserInfo from the
				// application before createFriend reads its access token, 3 and 4 show a toast and
				// other codes do nothing.
				if (UserModel.isLogin(OtherHomeActivity.this)) {// 用户是否登陆
					createFriend();
				} else {
					new DialogLogin(OtherHomeActivity.this, new DialogLogin.LoginCallBack() {

						@Override
						public void loginCallBack(int what) {
							if (what == 5 || what == 1) {
								mUserInfo = ((PribeLorApplication) OtherHomeActivity.this.getApplication())
										.getUserInfo();
								createFriend();
							} else if (what == 3) {
								Toast.makeText(OtherHomeActivity.this,
										OtherHomeActivity.this.getResources().getString(R.string.oauth_cancel),
										Toast.LENGTH_SHORT).show();
							} else if (what == 4) {
								Toast.makeText(OtherHomeActivity.this,
										OtherHomeActivity.this.getResources().getString(R.string.oauth_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// 如果有数据，那么不刷新
		if (mList.size() < 1) {
			loadingData();
		}
		super.onResume();

		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * 回收图片内存
	 */
	@Override
	public void onPause() {
		// 回收异步加载的图片占用的内存
		mAsyncLoader.pauseAndClear();
		// The adapter's image cache is cleared as well as the avatar loader's.
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 关注动作
	 */
	private void createFriend() {
		// Both branches send accessToken and fid and post the response as message 2. MyHandler
		// flips mFollow only on a 200 reply, so a failed request leaves the button as it was.
		// mUserInfo must already be set, by loadingData or by the login callback.
		if (!mFollow) {
			Map<String, String> params = new HashMap<String, String>();
			try {
				params.put("accessToken", mUserInfo.getString("accessToken"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("fid", mUid);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String content = UserModel.createFriend(params);
					mHandler.sendMessage(mHandler.obtainMessage(2, content));
				}
			}).start();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			try {
				params.put("accessToken", mUserInfo.getString("accessToken"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("fid", mUid);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String content = UserModel.delFriend(params);
					mHandler.sendMessage(mHandler.obtainMessage(2, content));
				}
			}).start();
		}
	}

	/**
	 * mUserInfo is read on the main thread before the worker starts; without a login the request
	 * carries an empty accessToken.
	 */
	private void loadingData() {
		mUserInfo = ((PribeLorApplication) this.getApplicationContext()).getUserInfo();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mUid);
				String accessToken = "";
				if (mUserInfo != null) {
					try {
						accessToken = mUserInfo.getString("accessToken");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("accessToken", accessToken);
				mUserInfoBack = UserModel.getUserInfo(params);
				// Message 1 tells MyHandler to parse mUserInfoBack into the header.
				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	private void setupView() {

		// The header is inflated and added with addHeaderView before setAdapter, so it occupies
		// list position 0 ahead of the posts.
		mHeadView = getLayoutInflater().inflate(R.layout.view_my_info, null);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rlTopFooter);
		mRelativeLayout.setVisibility(View.VISIBLE);
		mBtnFollow = (Button) mHeadView.findViewById(R.id.btn_Follow);
		mBtnFollow.setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.lvProduction);
		mListView.addHeaderView(mHeadView);
		mtvMyFollowNum = (TextView) mHeadView.findViewById(R.id.tvFollowNum);
		mtvFansNum = (TextView) mHeadView.findViewById(R.id.tvFansNum);
		mtvMyProductionNum = (TextView) mHeadView.findViewById(R.id.tvProductionNum);
		mivHeadIcon = (CachedImageView) mHeadView.findViewById(R.id.ivHeadIcon);
		mPrivateLetter = (Button) mHeadView.findViewById(R.id.btn_priletter);

		// On the logged-in user's own page the btn_linear layout is hidden.
		if (((PribeLorApplication) this.getApplicationContext()).getUserInfo() != null
				&& ((PribeLorApplication) this.getApplicationContext()).getUserInfo().optString("id").equals(mUid)) {
			LinearLayout ss = (LinearLayout) mHeadView.findViewById(R.id.btn_linear);
			ss.setVisibility(View.GONE);

		}

		mUserName = (TextView) mHeadView.findViewById(R.id.text_username);
		mtvMyProduction = (TextView) mHeadView.findViewById(R.id.tvMyProduction);

		mProduction = (LinearLayout) mHeadView.findViewById(R.id.rlTagThree);
		mrlMyFans = (LinearLayout) mHeadView.findViewById(R.id.rlFans);
		mrlMyFollow = (LinearLayout) mHeadView.findViewById(R.id.rlfollow);
		mList = new ArrayList<Post>();
		// The adapter keeps this same list, so posts added to mList show after
		// notifyDataSetChanged.
		mAdapter = new MyListViewAdaprer(OtherHomeActivity.this, mList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Returns the screen size in pixels as {shorter side, longer side}, whatever the orientation;
	 * a 1920x1080 landscape display gives {1080, 1920}.
	 */
	public static int[] getSize(Context paramContext) {
		int[] arrayOfInt = new int[2];
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
		arrayOfInt[0] = Math.min(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
		arrayOfInt[1] = Math.max(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
		return arrayOfInt;
	}

	@Override
	public void onClick(View v) {
		// The follow, fans and production screens each get the uid and the trimmed displayed name,
		// which is empty until the profile has loaded.
		if (v.getId() == mrlMyFollow.getId()) {
			Intent mIntent = new Intent(OtherHomeActivity.this, OtherFriendActivity.class);
			mIntent.putExtra("uid", mUid);
			mIntent.putExtra("uname", mUserName.getText().toString().trim());
			OtherHomeActivity.this.startActivity(mIntent);
		} else if (v.getId() == mrlMyFans.getId()) {

			Intent mIntent = new Intent(OtherHomeActivity.this, OtherFansActivity.class);
			mIntent.putExtra("uid", mUid);
			mIntent.putExtra("uname", mUserName.getText().toString().trim());
			OtherHomeActivity.this.startActivity(mIntent);
		} else if (v.getId() == mProduction.getId()) {
			Intent mIntent = new Intent(OtherHomeActivity.this, OtherProductionActivity.class);
			mIntent.putExtra("uid", mUid);
			mIntent.putExtra("uname", mUserName.getText().toString().trim());
			OtherHomeActivity.this.startActivity(mIntent);

		} else if (v.getId() == mBtnBack.getId()) {

			OtherHomeActivity.this.finish();
		} else if (v.getId() == mivHeadIcon.getId()) {
			// clicking the avatar does nothing
		} else if (v.getId() == mPrivateLetter.getId()) {
			// The message screen gets the current user's id as "userid" and this profile's id as
			// "fuserid"; without a login the "userid" extra is left out.
			Intent intent = new Intent(OtherHomeActivity.this, IMActivity.class);
			try {
				intent.putExtra("userid", mUserInfo.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("fuserid", mUid);
			startActivity(intent);

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fetches once the first visible row passes the list size minus twice the visible count.
		// With 15 posts and 5 rows visible, that is a first visible row above 5. firstVisibleItem
		// also counts the header row. With an empty list the condition holds at once, so the first
		// page loads on the first onScroll call.
		if ((firstVisibleItem > mList.size() - visibleItemCount * 2) && boo) {
			// The network check applies only once posts exist, so the first page is always
			// attempted.
			if (mList.size() != 0) {
				if (!HttpUtil.isOpenNetwork(OtherHomeActivity.this)) {
					return;
				}
			}
			// Cleared before the thread starts, so further onScroll calls during the request start
			// no duplicate fetch.
			boo = false;

			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("comments", "0");
					// Pages of 15 posts; the first request sends maxId -1.
					params.put("rows", "15");
					params.put("accessToken", "");
					params.put("sinceId", "0");
					params.put("maxId", "" + mMaxId);
					params.put("uid", mUid);
					mOtherPosts = PostModel.getUserPosts(params);
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// The raw text is checked for "\"code\":200" before any parsing; anything else
					// is dropped.
					if (mOtherPosts == null || mOtherPosts.indexOf("\"code\":200") == -1) {
						return;
					}
					JSONArray jsonObjs;
					try {
						jsonObjs = new JSONObject(mOtherPosts).getJSONArray("statuses");
						mMaxId = new JSONObject(mOtherPosts).getInt("sinceId") - 1;
						int len = jsonObjs.length();
						// A page of 15 leaves paging on, while a page of 9 turns it off.
						if (len < 14) {
							boo = false;
						}
						List<List<Post>> items = new ArrayList<List<Post>>();
						List<Post> item = new ArrayList<Post>();
						ArrayList<Post> list = new ArrayList<Post>();
						for (int j = 0; j < len; j++) {
							if (j % 4 == 0 && j > 0) {
								items.add(item);
								item = new ArrayList<Post>();
							}
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(j);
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
							String commentCount = jsonObj.optString("commentCount");
							String zipUrl = "";
							String imageUrl = "";
							// The first attachment supplies zipUrl and imageUrl; without one both
							// stay empty strings.
							if (jsonObj.optJSONArray("attachments") != null
									&& jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
								zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("url");
								imageUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("imageUrl");
							}
							Post post = new Post();
							post.setId(id);
							post.setIsPraise(isPraise);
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
							post.setCommentCount(commentCount);
							post.setClickCount(clickCount);
							list.add(post);
							item.add(post);
							// Posts are appended to the adapter's list and shown after the loop by
							// the single notifyDataSetChanged call.
							mList.add(post);
						}
						if (item != null && item.size() > 0) {
							items.add(item);
						}
						mAdapter.notifyDataSetChanged();
						// Reopens paging only when the page was at least 14 posts.
						boo = len >= 14;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1) {
					if (mUserInfoBack == null || mUserInfoBack.indexOf("\"code\":200") == -1) {
						return;
					}
					// getString throws on a missing key; the outer catch then logs it, and the
					// fields after that point stay unset.
					JSONObject jsonObjs = new JSONObject(mUserInfoBack).getJSONObject("user");
					mtvMyFollowNum.setText(jsonObjs.getString("friendCount"));
					mtvMyProductionNum.setText(jsonObjs.getString("postCount"));
					mtvFansNum.setText(jsonObjs.getString("followerCount"));
					Log.d("TAG", "jsonObjs测试username = " + jsonObjs.toString());

					// Empty text or the literal "null" shows as a blank description.
					if (jsonObjs.getString("description") == null || jsonObjs.getString("description").equals("")
							|| jsonObjs.getString("description").equals("null")) {
						mtvMyProduction.setText("");
					} else {
						mtvMyProduction.setText(jsonObjs.getString("description"));
					}
					mUserName.setText(jsonObjs.getString("name"));
					TextView titleText = (TextView) findViewById(R.id.tvTitle);
					titleText.setText(jsonObjs.getString("name"));

					// The URL is stored as the view's tag as well as being loaded through the
					// round-cropping loader.
					mivHeadIcon.setTag(jsonObjs.getString("avatar"));
					mivHeadIcon.setLoader(mAsyncLoader);
					mivHeadIcon.setImageUrl(jsonObjs.getString("avatar"));
					// A missing or non-numeric "friendship" counts as 0, which shows the
					// not-followed state.
					int friendship = 0;
					try {
						friendship = jsonObjs.getInt("friendship");
					} catch (JSONException e) {

					}
					if (friendship > 0) {
						mFollow = true;
						mBtnFollow.setText(OtherHomeActivity.this.getResources().getString(R.string.followed));
						mBtnFollow.setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);

					} else {
						mFollow = false;
						mBtnFollow.setText(OtherHomeActivity.this.getResources().getString(R.string.followed_));
						mBtnFollow.setBackgroundResource(R.drawable.pribelor_btn_list_follow);
					}
				} else if (msg.what == 2) {// 关注
					// A non-200 reply leaves mFollow and the button unchanged.
					String content = (String) msg.obj;
					if (content == null || content.indexOf("\"code\":200") == -1) {
						return;
					}

					// On success, the follow state and button flip to the opposite of what they
					// were before the request.
					if (mFollow) {
						mFollow = false;
						mBtnFollow.setText(OtherHomeActivity.this.getResources().getString(R.string.followed_));
						mBtnFollow.setBackgroundResource(R.drawable.pribelor_btn_list_follow);
					} else {
						mFollow = true;
						mBtnFollow.setText(OtherHomeActivity.this.getResources().getString(R.string.followed));
						mBtnFollow.setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);

					}
				} else if (msg.what == 3) {
					// Messages 3 and 4 show and hide the home_rl_state view.
					findViewById(R.id.home_rl_state).setVisibility(View.VISIBLE);
				} else if (msg.what == 4) {
					findViewById(R.id.home_rl_state).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
