/*
 * Binds a list of Follow entries to rows that show a round avatar, a screen name and an invite
 * button. The constructor initializes ShareSDK and builds one CachedBitmapLoader that decodes
 * downloaded bytes and crops them to a 35dp circle. getView hands that loader to each row's
 * CachedImageView before giving it the icon URL. The list is held by reference, so setFollowList
 * and addFollowItem change what getCount and getView read, and nothing here calls
 * notifyDataSetChanged. handleMessage maps a Message's what code to a success or an error toast.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.pribelor.magics.R;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.entity.Follow;
import com.pribelor.magics.hold.FollowHolder;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.util.List;

import org.json.JSONObject;

public class FollowListAdapter extends BaseAdapter implements Handler.Callback {
	// 内容显示的 Context
	private Context mContext = null;
	/**
	 * Held by reference, not copied; getCount and getItem dereference it without a null check, so
	 * it must be set before the list asks for rows.
	 */
	private List<Follow> followList = null;
	private JSONObject userInfo;
	private Platform plat;
	// 异步加载器
	private CachedBitmapLoader asyncLoader;

	public FollowListAdapter(Context context, List<Follow> followList) {
		this.mContext = context;
		this.followList = followList;

        ShareSDK.initSDK(mContext);

		// 创建一个异步图片加载器

		asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
			// Decodes the raw bytes, then crops the bitmap to a circle sized from 35dp converted
			// to pixels by FunctionManager.dip2px.
			@Override
			public Bitmap decodeBitmap(byte[] buff, String path, String key) {
				// 将图片解码为位图
				Bitmap avatar = BitmapFactory.decodeByteArray(buff, 0,
						buff.length);
				// 裁剪为圆形头像
				return RoundedImageView.getCroppedBitmap(avatar,
						FunctionManager.dip2px(mContext, 35));
			}
		};
	}

	/**
	 * Does nothing if no loader exists; otherwise it delegates to the loader's pauseAndClear.
	 */
	public void clearCache() {
		if (asyncLoader != null) {
			asyncLoader.pauseAndClear();
		}
	}

	public List<Follow> getFollowList() {
		return followList;
	}

	public void setFollowList(List<Follow> followList) {
		this.followList = followList;
	}

	/**
	 * Appends to the shared list only; the adapter is not notified here.
	 */
	public void addFollowItem(Follow follow) {
		this.followList.add(follow);
	}

	@Override
	public int getCount() {
		return followList.size();
	}

	@Override
	public Object getItem(int position) {
		return followList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A null or empty list yields no row view at all.
		if (followList == null || followList.size() <= 0) {
			return null;
		}
		FollowHolder holder = new FollowHolder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_follow_text, null);
			holder.setIvIcon((CachedImageView) view.findViewById(R.id.ivIcon));
			holder.setTvName((TextView) view.findViewById(R.id.tvName));
			holder.setTvLevel((TextView) view.findViewById(R.id.tvLevel));
			holder.setTvFollow((TextView) view.findViewById(R.id.tvFollow));
			view.setTag(holder);
		} else {
			holder = (FollowHolder) view.getTag();
		}

		CachedImageView ivIcon = holder.getIvIcon();
		// The loader is attached first, then the reused image view is recycled before it gets the
		// new icon URL, so the icon is fetched through the round-cropping decoder.
		ivIcon.setLoader(asyncLoader);
		ivIcon.recycle();
		ivIcon.setImageUrl(followList.get(position).getIcon());

		// A new listener is attached on every bind; a click only restyles the pressed button and
		// shows the invite-sent toast.
		holder.getTvFollow().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) v).setTextColor(0xffededed);
				((TextView) v)
						.setBackgroundResource(R.drawable.pribelor_btn_list_follow);

				Toast.makeText(mContext, mContext.getResources().getString(R.string.invite_sended),
						Toast.LENGTH_SHORT).show();
			}
		});
		// Text, colour and background are reset on each bind so that a recycled row does not keep
		// the look a previous click gave it.
		holder.getTvFollow().setText(mContext.getResources().getString(R.string.invite));
		holder.getTvFollow().setTextColor(0xff666666);
		holder.getTvFollow().setBackgroundResource(
				R.drawable.pribelor_btn_list_unfollow);

		holder.getTvName().setText(followList.get(position).getScreeName());

		return view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 为 0 表示邀请成功
		if (msg.what == 0) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.invite_success),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.invite_error),
					Toast.LENGTH_SHORT).show();
		}
		// Returning false tells the Handler that the message was not consumed, so the Handler's
		// own handleMessage also runs.
		return false;
	}

}
