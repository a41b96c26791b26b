/*
 * Binds a list of User items to rows with a round avatar, name, level and a follow or unfollow
 * button. Avatars load through one CachedBitmapLoader whose decodeBitmap crops each downloaded
 * image to a circle of 35dp. Tapping the avatar or name opens MyHomeActivity for that user's uid.
 * Tapping the button, when logged in, hands the position, the button and the whole list to
 * toFriend on the hosting OtherFansActivity; otherwise a DialogLogin opens. The list is kept by
 * reference, and setUserList and addUserItem change it without notifying, so callers refresh the
 * view themselves.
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
import com.pribelor.magics.activity.OtherFansActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.hold.FansHolder;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.intent.IntentUtil;

import java.util.List;

import org.json.JSONObject;

public class OtherFansListAdapter extends BaseAdapter {
	private Activity mContext = null;
	private List<User> mUserList = null;
	private JSONObject mUserInfo;
	private Handler mHandler;
	private CachedBitmapLoader asyncLoader ;

	public OtherFansListAdapter(Activity activity, List<User> list, Handler hanndler) {
		mContext = activity;
		mUserList = list;
		this.mHandler = hanndler;
		mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
		// Overrides decodeBitmap so the loader stores and shows the already cropped circle rather
		// than the raw image.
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
	 * Pauses and clears the shared avatar loader; the adapter keeps the same loader afterwards.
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
		// The row id is just the position, so it changes when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int cPosition = position;
		if (mUserList == null || mUserList.size() <= 0)
			return null;
		// A fresh holder is built on every call but is replaced by the one in the tag when the row
		// is recycled.
		FansHolder mHolder = new FansHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fans_text, null);
			mHolder.setIvIcon((CachedImageView) convertView.findViewById(R.id.ivIcon));
			mHolder.setTvName((EmojiTextView) convertView.findViewById(R.id.tvName));
			mHolder.setTvLevel((TextView) convertView.findViewById(R.id.tvLevel));
			mHolder.setTvFans((TextView) convertView.findViewById(R.id.tvFans));
			convertView.setTag(mHolder);
		} else {
			mHolder = (FansHolder) convertView.getTag();
		}

		CachedImageView cachedImageView = mHolder.getIvIcon();
		cachedImageView.setLoader(asyncLoader);
		// Runs on every bind before setImageUrl, since the view may be a recycled row that last
		// showed another user's avatar.
		cachedImageView.recycle();
		cachedImageView.setImageUrl(mUserList.get(position).getAvatar());
		// A new listener is set on each bind, capturing cPosition, so a recycled row opens the
		// user now shown in it.
		cachedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserList.get(cPosition).getUid();
				Intent intent = new Intent(mContext, MyHomeActivity.class);
				intent.putExtra("uid", mUserList.get(cPosition).getUid());
				mContext.startActivity(intent);
			}
		});

		// Only a friendship value of 1 shows the grey unfollow style; every other value shows the
		// light follow style.
		if (mUserList.get(position).getFriendShip() == 1) {
			mHolder.getTvFans().setText(mContext.getResources().getString(R.string.cancel_followed));
			mHolder.getTvFans().setTextColor(0xff666666);
			mHolder.getTvFans().setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
		} else {
			mHolder.getTvFans().setText(mContext.getResources().getString(R.string.follow));
			mHolder.getTvFans().setTextColor(0xffededed);
			mHolder.getTvFans().setBackgroundResource(R.drawable.pribelor_btn_list_follow);
		}
		mHolder.getTvFans().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the adapter's activity to be an OtherFansActivity, or the click
				// throws ClassCastException.
				if (UserModel.isLogin(mContext)) {
					((OtherFansActivity) mContext).toFriend(cPosition, (TextView) v, mUserList);
				} else {
					new DialogLogin(mContext, new DialogLogin.LoginCallBack() {
						@Override
						public void loginCallBack(int result) {
							// Results 5 and 1 reload mUserInfo and show the login_success text, 3
							// shows oauth_cancel, 4 shows oauth_error, and any other result does
							// nothing.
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

		// The user name goes through EmojiParser.demojizedText before it is shown.
		mHolder.getTvName().setText(EmojiParser.demojizedText(mUserList.get(position).getUserName()));
		mHolder.getTvLevel().setText(mUserList.get(position).getLevel());
		mHolder.getTvName().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyHomeActivity.class);
				intent.putExtra("uid", mUserList.get(cPosition).getUid());
				mContext.startActivity(intent);
				// Unlike the avatar click, a name click also applies the default enter and exit
				// animations.
				mContext.overridePendingTransition(IntentUtil.INTENT_DEFAULT_ENTER_ANIM, IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
			}
		});
		return convertView;
	}

}
