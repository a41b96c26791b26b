/*
 * Shows a pull-to-refresh list of suggested users, fetched ten per page from
 * UserModel.getFindFriend, and lets the user follow or unfollow each one from its row. Every
 * network call runs on a plain background thread and hands its result back through MyHandler. The
 * handler's message codes 0 to 5 build the first list, show and dismiss progress dialogs, apply
 * follow results and end the header or footer refresh. The fragment and its adapter share the user
 * list, the page counter mPager and the handler. The handler must exist before any refresh or
 * follow call, and loadingData creates it during onCreateView.
 */
package com.pribelor.magics.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.OtherHomeActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.hold.FansHolder;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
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
 * Acts as its own header, footer and click listener for the pull-to-refresh view. The parsing of a
 * users array into User objects is repeated in the first load, the header refresh and the footer
 * refresh, so a change to the fields read must be made in all three.
 */
public class FindNewFriendFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private View mView;
	private Button mBtnBack;
	private EmojiTextView mTVTitle;
	/**
	 * Created in loadingData on the thread running onCreateView, so every message and posted
	 * Runnable is handled on the main thread; background threads reach the views only through it.
	 */
	private Handler mHandler;
	private ListView mListView;
	/**
	 * Login data from the application object. Its accessToken is sent with every request, and list
	 * requests send an empty token when the key is absent.
	 */
	private JSONObject mUserInfo;
	private List<User> mList;
	/**
	 * Raw response for the first page, written by the loading thread just before it sends message
	 * 0, which parses it.
	 */
	private String mContent;
	/**
	 * mDu is the commit dialog for follow requests (shown by message 1, closed by message 2); mDup
	 * is the loading dialog for the first page (shown by message 5, closed by message 0).
	 */
	private DialogUpload mDu, mDup;
	private MyFansListAdapter myFansListAdapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page last requested, starting at 1. Each footer refresh moves it to 2, 3 and so on, and
	 * steps it back by one if that request fails; a header refresh resets it to 1.
	 */
	private int mPager = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_find_new_friend, null);
		// The three setup calls run in this order because loadingData writes into the title view
		// found by setupView and creates the handler that the refresh callbacks registered in
		// setupListener rely on.
		setupView();
		setupListener();
		loadingData();
		return mView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the adapter's avatar loader while the page is hidden; the adapter is still null
		// if the first page has not been built.
		if (myFansListAdapter != null) {
			myFansListAdapter.clearCache();
		}
		// Closes the analytics page opened in onResume, keyed by the class's simple name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	private void setupView() {
		mBtnBack = (Button) mView.findViewById(R.id.btnBack);
		mTVTitle = (EmojiTextView) mView.findViewById(R.id.tvTitle);
		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView);
		mListView = (ListView) mView.findViewById(R.id.listView1);
		mView.findViewById(R.id.rlTopFooter).setVisibility(View.GONE);
	}

	private void setupListener() {
		mBtnBack.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Before the first page has built the adapter there is nothing to extend, so only the
		// footer spinner is stopped through message 3.
		if (myFansListAdapter == null) {
			mHandler.sendEmptyMessage(3);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Incremented before the request, so from page 1 this asks for page 2, with
					// ten users per page.
					mPager = mPager + 1;
					params.put("currentPage", "" + mPager);
					params.put("pageSize", "10");
					try {
						params.put("accessToken", mUserInfo.getString("accessToken"));
					} catch (JSONException e) {
						params.put("accessToken", "");
					}
					// A failed request or a response without a users array falls through to the
					// catch below, which undoes the increment.
					String content = UserModel.getFindFriend(params);
					JSONArray jsonObjs = new JSONObject(content).getJSONArray("users");
					int length = jsonObjs.length();
					final List<User> users = new ArrayList<User>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String uid = jsonObj.optString("id");
						String userName = jsonObj.optString("name");
						String avatar = jsonObj.optString("avatar");
						String description = jsonObj.optString("description");
						String level = jsonObj.optString("level");
						User user = new User();
						user.setUid(uid);
						user.setAvatar(avatar);
						user.setUserName(userName);
						user.setDescription(description);
						user.setLevel(level);
						users.add(user);
					}
					// Appends the page to the list the adapter already holds and redraws it in one
					// step on the UI thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							for (User item : users)
								myFansListAdapter.addUserItem(item);
							myFansListAdapter.notifyDataSetChanged();
						}
					});
					// Sent after the Runnable to the same handler, so the rows are appended before
					// message 3 ends the footer refresh.
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment so the next pull asks for the same page again; a failed
					// page 3, for example, leaves mPager at 2.
					mPager = mPager - 1;
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// A header pull always reloads from the first page, so later footer pulls
					// continue from page 2.
					mPager = 1;
					params.put("currentPage", "" + mPager);
					params.put("pageSize", "10");
					try {
						params.put("accessToken", mUserInfo.getString("accessToken"));
					} catch (JSONException e) {
						params.put("accessToken", "");
					}
					String content = UserModel.getFindFriend(params);
					JSONArray jsonObjs = new JSONObject(content).getJSONArray("users");
					int length = jsonObjs.length();
					// mList is rebuilt here on the background thread; newList below pins this
					// instance for the posted Runnable.
					mList = new ArrayList<User>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String uid = jsonObj.optString("id");
						String userName = jsonObj.optString("name");
						String avatar = jsonObj.optString("avatar");
						String description = jsonObj.optString("description");
						String level = jsonObj.optString("level");
						User user = new User();
						user.setUid(uid);
						user.setAvatar(avatar);
						user.setUserName(userName);
						user.setDescription(description);
						user.setLevel(level);
						mList.add(user);
					}
					// The new list replaces the adapter's list as a whole and is redrawn, on the UI
					// thread.
					final List<User> newList = mList;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// If the first load produced no adapter, the header refresh creates
							// and attaches one here.
							if (myFansListAdapter == null) {
								myFansListAdapter = new MyFansListAdapter(getActivity(), newList, mHandler);
								mListView.setAdapter(myFansListAdapter);
							} else {
								myFansListAdapter.setUserList(newList);
								myFansListAdapter.notifyDataSetChanged();
							}
						}
					});
					// Queued after the Runnable, so message 4 ends the header refresh only once
					// the list is replaced. It is also sent from the catch, so the spinner stops
					// on failure too.
					mHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Dispatches on msg.what: 0 builds the first list from mContent, 1 shows the commit dialog, 2
	 * applies a follow or unfollow result, 3 and 4 finish the footer and header refreshes, and 5
	 * shows the loading dialog. Any exception is printed and the message is dropped.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// mDup exists here because the loading thread sends message 5 before message 0
					// to the same handler, and the handler processes them in that order.
					if (mDup.isShowing())
						mDup.dismiss();
					JSONArray jsonObjs = new JSONObject(mContent).getJSONArray("users");
					int length = jsonObjs.length();
					mList = new ArrayList<User>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
						String uid = jsonObj.optString("id");
						String userName = jsonObj.optString("name");
						String avatar = jsonObj.optString("avatar");
						String description = jsonObj.optString("description");
						String level = jsonObj.optString("level");
						User user = new User();
						user.setUid(uid);
						user.setAvatar(avatar);
						user.setUserName(userName);
						user.setDescription(description);
						user.setLevel(level);
						mList.add(user);
					}
					// The first page always installs a new adapter, replacing any existing one.
					myFansListAdapter = new MyFansListAdapter(getActivity(), mList, mHandler);
					mListView.setAdapter(myFansListAdapter);
				} else if (msg.what == 1) {
					mDu = new DialogUpload(getActivity(), R.string.commint_str);
					mDu.setCanceledOnTouchOutside(false);
					mDu.show();
				} else if (msg.what == 2) {
					if (mDu.isShowing())
						mDu.dismiss();
					// toFriend fills this map with the row's button, the list, the row position
					// and the option; the worker thread adds the response under content.
					@SuppressWarnings("unchecked")
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					String content = (String) hashMap.get("content");
					@SuppressWarnings("unchecked")
					List<User> userList = (List<User>) hashMap.get("userList");
					TextView v = (TextView) hashMap.get("textView");
					int position = (Integer) hashMap.get("position");
					String option = (String) hashMap.get("option");
					// Success is recognised by the substring "code":200 in the raw response;
					// otherwise the button is left unchanged. The friendship flag is stored on the
					// list item so getView draws the same state when the row is rebound.
					if (content != null && content.indexOf("\"code\":200") != -1) {
						if (option.equals("create")) {
							v.setText(getResources().getString(R.string.cancel_followed));
							v.setTextColor(0xff666666);
							v.setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
							userList.get(position).setFriendShip(1);
						} else if (option.equals("delete")) {
							v.setText(getResources().getString(R.string.follow));
							v.setTextColor(0xffededed);
							v.setBackgroundResource(R.drawable.pribelor_btn_list_follow);
							userList.get(position).setFriendShip(0);
						}
					}
				} else if (msg.what == 3) {
					mPullToRefreshView.onFooterRefreshComplete();
					if (myFansListAdapter != null) {
						myFansListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 4) {
					// Header completion text is the update_of string followed by the current time
					// as hours, minutes and seconds.
					DateFormat format = new SimpleDateFormat("HH:mm:ss");
					String reTime = format.format(new Date());
					mPullToRefreshView.onHeaderRefreshComplete(" " + getResources().getString(R.string.update_of) + reTime);
					if (myFansListAdapter != null) {
						myFansListAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 5) {
					mDup = new DialogUpload(getActivity(), R.string.loading_str);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles following for the user at position: friendship 1 sends delFriend, and any other
	 * value sends createFriend, each with that user's uid as fid. Message 1 opens the commit
	 * dialog first. A worker thread then returns the response, with the button to restyle, through
	 * message 2.
	 */
	public void toFriend(int position, TextView v, List<User> userList) {
		mHandler.sendEmptyMessage(1);
		if (userList.get(position).getFriendShip() == 1) {
			try {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("fid", userList.get(position).getUid());
				params.put("accessToken", mUserInfo.getString("accessToken"));
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("textView", v);
				hashMap.put("userList", userList);
				hashMap.put("position", position);
				hashMap.put("option", "delete");
				new Thread(new Runnable() {

					@Override
					public void run() {
						String back = UserModel.delFriend(params);
						hashMap.put("content", back);
						mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing accessToken ends here, before any request is sent.
				dismissCommitDialog();
			}
		} else {
			try {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("fid", userList.get(position).getUid());
				params.put("accessToken", mUserInfo.getString("accessToken"));
				final HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("textView", v);
				hashMap.put("userList", userList);
				hashMap.put("position", position);
				hashMap.put("option", "create");
				new Thread(new Runnable() {

					@Override
					public void run() {
						String back = UserModel.createFriend(params);
						hashMap.put("content", back);
						mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
				dismissCommitDialog();
			}
		}
	}

	/**
	 * The dismiss is posted rather than done directly, so it is queued behind message 1, and the
	 * dialog that message creates exists by the time this runs; the null check covers the case
	 * where it does not.
	 */
	private void dismissCommitDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mDu != null && mDu.isShowing())
					mDu.dismiss();
			}
		});
	}

	private void loadingData() {
		mHandler = new MyHandler();
		mUserInfo = ((PribeLorApplication) getActivity().getApplicationContext()).getUserInfo();
		try {
			// Title is the user's demojized name followed by the de_fans string; a missing
			// userName leaves the title unset.
			mTVTitle.setText(EmojiParser.demojizedText(mUserInfo.getString("userName")) + this.getResources().getString(R.string.de_fans));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Message 5 opens the loading dialog and is queued before message 0, which closes
				// it.
				mHandler.sendEmptyMessage(5);
				Map<String, String> params = new HashMap<String, String>();
				params.put("currentPage", "" + mPager);
				params.put("pageSize", "10");
				try {
					params.put("accessToken", mUserInfo.getString("accessToken"));
				} catch (JSONException e) {
					params.put("accessToken", "");
				}
				// The response reaches message 0 through this field, not through the message. If
				// it cannot be parsed, message 0 prints the exception after closing the dialog and
				// creates no adapter.
				mContent = UserModel.getFindFriend(params);
				Log.d("FIND", "mContent = " + mContent);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBtnBack.getId()) {
		}
	}

	/**
	 * Binds each User to an item_fans_text row with avatar, name, level and a follow button. It
	 * keeps a reference to the list it is given, so addUserItem and the friendship flags set in
	 * message 2 act on the list it draws.
	 */
	public class MyFansListAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<User> mUserList = null;
		private Handler mHandler;
		private JSONObject mUserInfo;
		private CachedBitmapLoader asyncLoader;

		public MyFansListAdapter(final Context mContext, List<User> userList, Handler hanndler) {
			this.mContext = mContext;
			this.mUserList = userList;
			this.mHandler = hanndler;
			mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
			// Avatars are decoded from the downloaded bytes and cropped round to a size of 35dp
			// converted to pixels for this screen.
			asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {

				@Override
				public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					return RoundedImageView.getCroppedBitmap(bitmap, FunctionManager.dip2px(mContext, 35.0F));
				}
			};
		}

		public List<User> getUserList() {
			return mUserList;
		}

		public void clearCache() {
			if (asyncLoader != null) {
				asyncLoader.pauseAndClear();
			}
		}

		public void setUserList(List<User> mUserList) {
			this.mUserList = mUserList;
		}

		/**
		 * Appends to the list passed in or last set without redrawing, so callers must call
		 * notifyDataSetChanged afterwards, as the footer refresh does.
		 */
		public void addUserItem(User rank) {
			mUserList.add(rank);
		}

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int location) {
			return mUserList.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final copy of the position for the click listeners created below.
			final int cPosition = position;
			if ((mUserList == null) || (mUserList.size() <= 0))
				return null;
			// Row views are reused, so every field below is set for the current position on each
			// call, not only when the row is inflated.
			FansHolder holder = new FansHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fans_text, null);
				holder.setIvIcon((CachedImageView) convertView.findViewById(R.id.ivIcon));
				holder.setTvName((EmojiTextView) convertView.findViewById(R.id.tvName));
				holder.setTvLevel((TextView) convertView.findViewById(R.id.tvLevel));
				holder.setTvFans((TextView) convertView.findViewById(R.id.tvFans));
				convertView.setTag(holder);
			} else {
				holder = (FansHolder) convertView.getTag();
			}
			CachedImageView ivIcon = holder.getIvIcon();
			ivIcon.setLoader(asyncLoader);
			ivIcon.recycle();
			ivIcon.setImageUrl(mUserList.get(position).getAvatar());
			ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OtherHomeActivity.class);
					intent.putExtra("uid", mUserList.get(cPosition).getUid());
					mContext.startActivity(intent);
				}
			});

			// Uses the same text, color and background that message 2 applies, so a rebound row
			// matches a button changed there.
			if (mUserList.get(position).getFriendShip() == 1) {
				holder.getTvFans().setText(mContext.getResources().getString(R.string.cancel_followed));
				holder.getTvFans().setTextColor(0xff666666);
				holder.getTvFans().setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
			} else {
				holder.getTvFans().setText(mContext.getResources().getString(R.string.follow));
				holder.getTvFans().setTextColor(0xffededed);
				holder.getTvFans().setBackgroundResource(R.drawable.pribelor_btn_list_follow);
			}
			holder.getTvFans().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a logged-in user can follow. Otherwise a login dialog opens, and the
					// follow is not retried after login; callback codes 5 and 1 only refresh this
					// adapter's copy of the user info and show a toast.
					if (UserModel.isLogin(mContext)) {
						toFriend(cPosition, (TextView) v, mUserList);
					} else {
						new DialogLogin(mContext, new DialogLogin.LoginCallBack() {

							@Override
							public void loginCallBack(int what) {
								if (what == 5 || what == 1) {
									mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
									Toast.makeText(mContext, mContext.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
								} else if (what == 3) {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.oauth_cancel), Toast.LENGTH_SHORT).show();
								} else if (what == 4) {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.oauth_error), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			});
			holder.getTvName().setText(EmojiParser.demojizedText(mUserList.get(position).getUserName()));
			holder.getTvName().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OtherHomeActivity.class);
					intent.putExtra("uid", mUserList.get(cPosition).getUid());
					mContext.startActivity(intent);
				}
			});
			holder.getTvLevel().setText(mUserList.get(position).getLevel());
			return convertView;
		}
	}
}
