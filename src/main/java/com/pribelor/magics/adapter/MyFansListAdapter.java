/*
 * Shows a fans list in item_fans_text rows, loading each avatar through a CachedBitmapLoader that
 * decodes the downloaded bytes and crops them round. Tapping the avatar or name opens
 * MyHomeActivity for that user. Tapping the follow view either hands the follow to the hosting
 * MyFansActivity1111 or, when nobody is logged in, opens DialogLogin. The list is held by
 * reference, so setUserList and addUserItem change what getCount and getView read, and callers
 * must notify the adapter afterwards.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.MyFansActivity1111;
import com.pribelor.magics.activity.MyHomeActivity;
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

public class MyFansListAdapter extends BaseAdapter{

	private Activity mContext = null;
	private List<User> mUserList = null;
	private CachedBitmapLoader asyncLoader;
	private Handler mHandler;
	private JSONObject mUserInfo;
	
	/**
	 * The application context must be an PribeLorApplication, because of the cast. userList must
	 * be non-null, since getCount and getView read it directly.
	 */
	public MyFansListAdapter(Activity context, List<User> userList, Handler hanndler) {
		super();
		this.mContext = context;
		this.mUserList = userList;
		this.mHandler = hanndler;
		this.mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
		// Each downloaded avatar is decoded from its bytes and passed to
		// RoundedImageView.getCroppedBitmap with 35 dp converted to pixels by dip2px.
		this.asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {

			@Override
			public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {

				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				bitmap = RoundedImageView.getCroppedBitmap(bitmap,
						FunctionManager.dip2px(mContext, 35.0F));

				return bitmap;
			}

		};
	}
	
	public List<User> getUserList() {
		return mUserList;
	}
	
	/**
	 * pauseAndClear is called on the single loader that every row's avatar view is given.
	 */
	public void clearCache(){
    	if(asyncLoader != null){
    		asyncLoader.pauseAndClear();
    	}
    }

	public void setUserList(List<User> list){
		this.mUserList = list;
	}

	/**
	 * Appends to the same list the adapter reads, so the new row shows only after the adapter is
	 * told its data changed.
	 */
	public void addUserItem(User rank){
		mUserList.add(rank);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Copied into a final local so the anonymous click listeners below can capture it; each
		// listener reads the list at that index when clicked, not when bound.
		final int cPosition = position;
		if (mUserList != null && mUserList.size() > 0) {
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
			// All rows share asyncLoader. recycle is called on the possibly reused view before the
			// new avatar URL is set.
			ivIcon.setLoader(asyncLoader);
			ivIcon.recycle();
			ivIcon.setImageUrl(mUserList.get(position).getAvatar());
			ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyHomeActivity.class);
					intent.putExtra("uid", mUserList.get(cPosition).getUid());
					mContext.startActivity(intent);
					mContext.overridePendingTransition(IntentUtil.INTENT_DEFAULT_ENTER_ANIM, IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
				}
			});
			
			Log.d("TAGTAG", "getFriendShip = " + mUserList.get(cPosition).getFriendShip());
			/** 是否已关注或被关注 */
			if (mUserList.get(position).getFriendShip() == 2) {
				holder.getTvFans().setText(mContext.getResources().getString(R.string.cancel_followed));
				holder.getTvFans().setTextColor(0xff666666);
				holder.getTvFans().setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
			}else {
				holder.getTvFans().setText(mContext.getResources().getString(R.string.follow));
				holder.getTvFans().setTextColor(0xffededed);
				holder.getTvFans().setBackgroundResource(R.drawable.pribelor_btn_list_follow);
			}
			
			holder.getTvFans().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// toFriend receives the row index, the tapped TextView and the whole list. The
					// cast requires the adapter's Activity to be a MyFansActivity1111, otherwise a
					// ClassCastException is thrown.
					if (UserModel.isLogin(mContext)) {
						//在线状态，直接请求关注
						((MyFansActivity1111)mContext).toFriend(cPosition, (TextView) v, mUserList);
					} else {
						//未登录，弹出登录对话框
						new DialogLogin(mContext, new DialogLogin.LoginCallBack() {
							@Override
							public void loginCallBack(int what) {
								// Codes 1 and 5 re-read the user info and show the success toast,
								// and 3 and 4 show the cancel and error toasts. Any other code
								// does nothing. No branch sends the follow request, so the user
								// taps again after logging in.
								if(what ==5 || what == 1){
									// 登录成功
									mUserInfo = ((PribeLorApplication) mContext.getApplicationContext()).getUserInfo();
									Toast.makeText(mContext,mContext.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
								}else if(what == 3){
									//微博QQ登录取消
									Toast.makeText(mContext, mContext.getResources().getString(R.string.oauth_cancel), Toast.LENGTH_SHORT).show();
								}else if(what == 4){
									//微博QQ登录失败
									Toast.makeText(mContext, mContext.getResources().getString(R.string.oauth_error), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					
				}
			});
			
			holder.getTvName().setText(EmojiParser.demojizedText(mUserList.get(position).getUserName()));
			holder.getTvLevel().setText(mUserList.get(position).getLevel());
			// Same navigation as the avatar click: MyHomeActivity opens with the row's uid under
			// the uid extra and the default transition animations.
			holder.getTvName().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyHomeActivity.class);
					intent.putExtra("uid", mUserList.get(cPosition).getUid());
					mContext.startActivity(intent);
					mContext.overridePendingTransition(IntentUtil.INTENT_DEFAULT_ENTER_ANIM, IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
				}
			});
			view = convertView;
		}

		return view;
	}

}
