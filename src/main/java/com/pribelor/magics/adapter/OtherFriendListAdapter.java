/*
 * Binds a list of User items to rows with a round avatar, name, level and a follow button, for the
 * friend list of another user. One CachedBitmapLoader, built in the constructor, decodes
 * downloaded avatars and crops them to a 35dp circle. Avatar and name clicks open MyHomeActivity
 * with the row's uid. The button either passes position, button and list to toFriend on the
 * hosting OtherFriendActivity or, when not logged in, opens a DialogLogin. The adapter holds the
 * caller's list itself, and setUserList and addUserItem don't notify, so whoever changes it must
 * refresh the view.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.activity.OtherFriendActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.hold.FriendHolder;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.intent.IntentUtil;

import java.util.List;

import org.json.JSONObject;

public class OtherFriendListAdapter extends BaseAdapter {
	private Activity mContext = null;
	private List<User> mUserList = null;
	private JSONObject mUserInfo;
	private Handler mHandler;
	private CachedBitmapLoader asyncLoader ;

	public OtherFriendListAdapter(Activity activity, List<User> list, Handler hanndler) {
		mContext = activity;
		mUserList = list;
		this.mHandler = hanndler;
		mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
		// decodeBitmap is overridden so the loader stores and shows the cropped circle, not the
		// raw image.
		asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
			@Override
			public Bitmap decodeBitmap(byte[] data, String photoUrl, String cachePath) {
				Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				return RoundedImageView.getCroppedBitmap(mBitmap, FunctionManager.dip2px(mContext, 35));
			};
		};

	}

	public List<User> getUserList() {
		return this.mUserList;
	}
	/**
	 * Pauses and clears the avatar loader; the same loader instance stays in use afterwards.
	 */
	public void clearCache() {
		if (asyncLoader != null) {
			asyncLoader.pauseAndClear();
		}
	}
	public void setUserList(List<User> userList) {
		this.mUserList = userList;
	}

	public void addUserItem(User user) {
		mUserList.add(user);
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int cPosition = position;
		if (mUserList == null || mUserList.size() <= 0)
			return null;
		// A holder is made on every call but is discarded for the tagged one when convertView is
		// reused.
		FriendHolder mHolder = new FriendHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_text, null);
			mHolder.setIvIcon((CachedImageView) convertView.findViewById(R.id.ivIcon));
			mHolder.setTvName((EmojiTextView) convertView.findViewById(R.id.tvName));
			mHolder.setTvLevel((TextView) convertView.findViewById(R.id.tvLevel));
			mHolder.setTvFriend((TextView) convertView.findViewById(R.id.tvFriend));
			convertView.setTag(mHolder);
		} else {
			mHolder = (FriendHolder) convertView.getTag();
		}

		CachedImageView cachedImageView = mHolder.getIvIcon() ;
		cachedImageView.setLoader(asyncLoader);
		// Called on every bind, ahead of setImageUrl, because a reused row may still hold the
		// previous user's avatar.
		cachedImageView.recycle();
		cachedImageView.setImageUrl(mUserList.get(position).getAvatar());
		// Each bind sets a new listener capturing cPosition, so clicks on a reused row reach the
		// user it now shows.
		cachedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserList.get(cPosition).getUid();
				Intent intent = new Intent(mContext, MyHomeActivity.class);
				intent.putExtra("uid", mUserList.get(cPosition).getUid());
				mContext.startActivity(intent);
			}
		});

		// A friendship of exactly 1 gives the unfollow look in grey; any other value gives the
		// follow look.
		if (mUserList.get(position).getFriendShip() == 1) {
			mHolder.getTvFriend().setText(mContext.getResources().getString(R.string.cancel_followed));
			mHolder.getTvFriend().setTextColor(0xff666666);
			mHolder.getTvFriend().setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
		} else {
			mHolder.getTvFriend().setText(mContext.getResources().getString(R.string.follow));
			mHolder.getTvFriend().setTextColor(0xffededed);
			mHolder.getTvFriend().setBackgroundResource(R.drawable.pribelor_btn_list_follow);
		}
		mHolder.getTvFriend().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Casting to OtherFriendActivity requires this adapter to be built with that
				// activity, or the click throws ClassCastException.
				if (UserModel.isLogin(mContext)) {
					((OtherFriendActivity) mContext).toFriend(cPosition, (TextView) v, mUserList);
				} else {
					new DialogLogin(mContext, new DialogLogin.LoginCallBack() {
						@Override
						public void loginCallBack(int result) {
							// Results 5 or 1 reload mUserInfo and toast login_success; 3 toasts
							// oauth_cancel; 4 toasts oauth_error; other results are ignored.
							if (result == 5 || result == 1) {
								mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
								Toast.makeText(mContext, mContext.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
							} else if (result == 3) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.oauth_cancel), Toast.LENGTH_SHORT)
										.show();
							} else if (result == 4) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.oauth_error), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		// Names pass through EmojiParser.demojizedText before display.
		mHolder.getTvName().setText(EmojiParser.demojizedText(mUserList.get(position).getUserName()));
		mHolder.getTvLevel().setText(mUserList.get(position).getLevel());
		mHolder.getTvName().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyHomeActivity.class);
				intent.putExtra("uid", mUserList.get(cPosition).getUid());
				mContext.startActivity(intent);
				// Only the name click adds the default transition animations; the avatar click
				// starts the activity without them.
				mContext.overridePendingTransition(IntentUtil.INTENT_DEFAULT_ENTER_ANIM, IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
			}
		});
		return convertView;
	}

}
