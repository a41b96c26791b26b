/*
 * Renders posts as feed cards with an avatar, author, time, caption, a square photo and four
 * action areas for comment, like, effect and share. The adapter itself is the click listener for
 * every card child, and each clickable view carries the Post, its id or an array of views in its
 * tag so onClick knows what was touched. A like is sent on a background thread, and the reply
 * comes back through a Handler that updates the Post and, if the row still shows that post, its
 * icon and count. The effect action either saves the full image to the album and opens the camera
 * screen, or opens a game ranking. Sharing builds a ShareSDK one-key share from the post's URLs
 * and caption.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.GameRankActivity;
import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.activity.ReplyComment;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.intent.IntentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostsListAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity context = null;
	private List<Post> postsAList = null;
	/**
	 * Avatar loader: decodes the downloaded bytes and crops the bitmap round using a 35dp measure.
	 */
	private CachedBitmapLoader asyncLoader = null;
	private CachedBitmapLoader asyncLoader2 = null;
	private ImageAsyBack mImageAsyBack = new ImageAsyBack(false);
	/**
	 * Column width in pixels; the photo is sized from it as a square and the caption takes 90% of
	 * it.
	 */
	private int width = 0;


	public MyPostsListAdapter(Activity context, List<Post> postsAList,
			int width) {
		this.width = width;
		this.postsAList = postsAList;
		this.context = context;
		asyncLoader2 = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
			@Override
			public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		};
		asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
			@Override
			public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);

				// 圆角处理
				return RoundedImageView.getCroppedBitmap(bitmap,
						FunctionManager.dip2px(context, 35));
			}
		};
	}

	/**
	 * Replaces the list without notifying; callers need notifyDataSetChanged for the view to
	 * redraw.
	 */
	public void setPostsAList(ArrayList<Post> postsAList) {
		this.postsAList = postsAList;
	}

	/**
	 * Pauses and clears only the avatar loader.
	 */
	public void clearCache() {
		asyncLoader.pauseAndClear();
	}

	public CachedBitmapLoader getLoader() {
		return asyncLoader;
	}

	public int getCount() {
		return postsAList.size();
	}

	public Object getItem(int position) {
		return postsAList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	public class MyHolde {
		CachedImageView user_photo;
		CachedImageView photo;
		TextView user_name;
		TextView add_time;
		TextView user_explain;
		TextView like;
		TextView comment;
		TextView game;
		TextView share;
		LinearLayout linear1;
		LinearLayout linear2;
		LinearLayout linear3;
		LinearLayout linear4;
		ImageView iv_game;
		ImageView iv;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null for a missing list or an out-of-range position.
		if (postsAList == null || position >= postsAList.size()) {
			return null;
		}
		final MyHolde holde;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_item_wall_column, null);
			holde = new MyHolde();
			// 用户头像
			holde.user_photo = (CachedImageView) convertView.findViewById(R.id.ivIcon);
			holde.user_photo.setLoader(asyncLoader);
			holde.user_photo.setOnClickListener(this);
			// 用户名
			holde.user_name = (TextView) convertView.findViewById(R.id.user_name_text);
			// 发布时间
			holde.add_time = (TextView) convertView.findViewById(R.id.add_time_text);
			//用户描述
			holde.user_explain = (TextView) convertView.findViewById(R.id.user_explain);
			// 评论数
			holde.comment = (TextView) convertView.findViewById(R.id.text_number1);
			
			// 赞图标
			holde.iv = (ImageView) convertView.findViewById(R.id.image);
			holde.iv_game = (ImageView) convertView.findViewById(R.id.iv_game);
			// 赞数目
			holde.like = (TextView) convertView.findViewById(R.id.text_number2);
			// 效果数目
			holde.game = (TextView) convertView.findViewById(R.id.text_number3);
			// 分享
			holde.share = (TextView) convertView.findViewById(R.id.text_number4);
			holde.linear1 = (LinearLayout) convertView.findViewById(R.id.linear1);
			holde.linear2 = (LinearLayout) convertView.findViewById(R.id.linear2);
			holde.linear3 = (LinearLayout) convertView.findViewById(R.id.linear3);
			holde.linear4 = (LinearLayout) convertView.findViewById(R.id.linear4);
			holde.linear1.setOnClickListener(this);
			holde.linear2.setOnClickListener(this);
			holde.linear3.setOnClickListener(this);
			holde.linear4.setOnClickListener(this);
			// 用户发布的内容
			holde.photo = (CachedImageView) convertView.findViewById(R.id.ivWallImage);
			// The photo is first made a width x width square; each bind then replaces this with
			// 94% of the width.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(holde.photo.getLayoutParams());
			params.width=width;
			params.height=params.width;
			holde.photo.setLayoutParams(params);
			holde.photo.setOnClickListener(this);
			convertView.setTag(holde);
		} else {
			holde = (MyHolde) convertView.getTag();
		}
		final Post post = postsAList.get(position);

		// The like flag is compared with the string "1"; any other value shows the unlit icon.
		if (post.getIsPraise().equals("1")) {
			holde.iv.setImageResource(R.drawable.friend_like_light);
		} else {
			holde.iv.setImageResource(R.drawable.friend_like);
		}

		holde.user_name.setText(post.getUserName());
		// 异步加载图片
		holde.user_photo.recycle();

		// The user id is stored as a String because the avatar click casts the tag to String
		// before opening the profile.
		holde.user_photo.setTag(post.getUid() + "");
		holde.user_photo.setImageUrl(post.getAvatar());

		holde.photo.setTag(post);
		// For width 500 the photo becomes 470x470 (int of 500 * 0.94).
		holde.photo.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (width * 0.94), (int) (width * 0.94)));
		// The drawable returned by loadDrawable is set at once; the callback sets a drawable later
		// only if it is non-null and its URL equals the 480 thumbnail URL of the post now in the
		// view's tag, so a row reused for another post keeps its own image.
		holde.photo.setImageDrawable(mImageAsyBack.loadDrawable(holde.photo,
				Utils.postSmallThumbUrl(post.getImageUrl(), 480),
				new ImageAsyBack.ImageCallback() {
					public void imageLoaded(ImageView photo, String imageUrl,
							Drawable imageDrawable) {
						if (imageDrawable != null
								&& Utils.postSmallThumbUrl(
										((Post) photo.getTag()).getImageUrl(),
										480).equals(imageUrl)) {
							photo.setImageDrawable(imageDrawable);
						}

					}
				}));
		holde.add_time.setText(String.valueOf((FunctionManager.getTime(post
				.getcTime()))));
		holde.comment.setText(post.getCommentCount());

		holde.linear1.setTag(post);
		
		// Array order is id, Post, like icon, like count view; onClick, commitLike and the handler
		// all read it by these indexes.
		holde.linear2.setTag(new Object[] { post.getId(), post, holde.iv,
				holde.like });
		// The like icon carries the Post so the handler can check, by reference, that the row
		// still shows this post.
		holde.iv.setTag(post);
		holde.linear4.setTag(post);
		holde.linear3.setTag(post);
		holde.like.setText(post.getProsCount() + "");
		holde.share.setText("");
		// Image posts show the magic icon and their repost count; other types show a different
		// icon and no count.
		if (post.getType().equals("image")) {
			holde.iv_game.setImageResource(R.drawable.friend_magic);
			holde.game.setText(post.getRepostCount() + "");
		}
		if (!post.getType().equals("image")) {
			holde.iv_game.setImageResource(R.drawable.friend_among);
			holde.game.setText("");
		}
		holde.user_explain.setLayoutParams(new LinearLayout.LayoutParams((int) (width*0.9), LinearLayout.LayoutParams.WRAP_CONTENT));
		holde.user_explain.setText(post.getStatus() + "");
		
		return convertView;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear1: {//评论

			// With a comment count of "0" the reply screen opens with the Post; otherwise the post
			// detail screen opens with a one-item list and the comment flag set.
			if (((Post) v.getTag()) != null) {
				// 判断有无评论 无则转到RePlyComment 有则转到PostOverActivity
				if(((Post) v.getTag()).getCommentCount().equals("0")){
					Intent intent = new Intent(context, ReplyComment.class);
					intent.putExtra("list", (Post) v.getTag());
					context.startActivity(intent);
				}else{

					Intent intent = new Intent(context, PostOverActivity.class);
					ArrayList<Post> list = new ArrayList<Post>();
					list.add((Post) v.getTag());
					intent.putExtra("list", list);
					intent.putExtra("comment", true);
					context.startActivity(intent);
				}

			}
		}
			break;

		case R.id.linear2: {//赞

			// The icon is lit before the server answers; the handler then sets it from the
			// returned like flag.
			Object[] obj = (Object[]) v.getTag();
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.friend_like_light);
			
			((ImageView) obj[2]).setImageDrawable(drawable);
			commitLike(obj[0].toString(), (Post) obj[1],
					(ImageView) obj[2], (TextView) obj[3]);

		}
			break;

		case R.id.linear3: {//效果

			final Post post = (Post) v.getTag();
			if (post.getType().equals("image")) {

				Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT)
						.show();

				final String imgUrl = post.getImageUrl();

				// Download, decode and save run off the UI thread; the camera screen is started
				// even when any step fails, just without a file URI.
				new Thread() {
					public void run() {
						File f = null;
						byte[] bb = Utils.downloadFromUrl(imgUrl);

						Bitmap bitmap = null;
						if (bb != null) {
							bitmap = BitmapFactory.decodeByteArray(bb, 0,
									bb.length);
						}

						if (bitmap != null) {
							f = Utils.saveToAlbum(context, bitmap);
						}

						Intent intent = new Intent(context,
								CameraActivity.class);
						intent.putExtra("status", post);
						if (f != null && f.isFile()) {
							intent.setData(Uri.fromFile(f));
						}

						// 保存完后启动CameraActivity
						context.startActivity(intent);
					}

				}.start();

			} else {
				// Non-image posts open the ranking screen with the post id instead of saving an
				// image.
				Intent intent3 = new Intent(context, GameRankActivity.class);
				intent3.putExtra("id", post.getId());
				context.startActivity(intent3);
			}
		}
			break;

		case R.id.linear4:

			// Opens the share UI without silent mode and without a fixed platform.
			showShare(false, null, (Post) v.getTag());

			break;
		case R.id.ivIcon: {//头像
			String uid = (String) v.getTag();
			Intent intent = new Intent(context, MyHomeActivity.class);
			intent.putExtra("uid", uid + "");
			context.startActivity(intent);
			// Applies the default enter and exit animations when opening the profile.
			context.overridePendingTransition(
					IntentUtil.INTENT_DEFAULT_ENTER_ANIM,
					IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
		}
			break;
		case R.id.ivWallImage: {
			final Post post = (Post) v.getTag();
			if (post != null) {

				// Unlike the comment area, the photo opens the detail screen without the comment
				// flag.
				Intent intent = new Intent(context, PostOverActivity.class);
				ArrayList<Post> list = new ArrayList<Post>();
				list.add(post);
				intent.putExtra("list", list);
				context.startActivity(intent);
			}
		}
			break;
		}
	}

	public void commitLike(final String id, final Post post,
			final ImageView iv, final TextView tv) {
		final Map<String, String> params = new HashMap<String, String>();
		try {
			// If the access token cannot be read, the error is printed and the request still goes
			// out with only the id.
			params.put("accessToken",
					((PribeLorApplication) context.getApplication())
							.getUserInfo().getString("accessToken"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		params.put("id", id);

		new Thread(new Runnable() {
			public void run() {
				String content = PostModel.commitLike(params);
				Object[] obj = new Object[] { content, post, iv, tv };
				// The server reply and the target views travel to the Handler as one array tagged
				// 2; the Handler reads the array without checking the tag.
				handler.sendMessage(handler.obtainMessage(2, obj));
			}
		}).start();

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the adapter, and
	 * its UI updates run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] obj = (Object[]) msg.obj;
			String content = (String) obj[0];
			Post mPost = (Post) obj[1];
			ImageView iv = (ImageView) obj[2];
			TextView tv = (TextView) obj[3];
			// Success is found by searching the raw reply for "code":200 before parsing; any other
			// reply changes nothing here.
			if (content != null && content.indexOf("\"code\":200") != -1) {
				JSONObject json;
				try {
					json = new JSONObject(content);
					Log.d("TAG", "content = " + content);
					String mark = json.getJSONObject("status").get("prosCount")
							.toString();
					// The Post is updated from the returned status even if its row now shows
					// another post, so the next bind shows the new state.
					mPost.setProsCount(mark);
					mPost.setIsPraise(json.getJSONObject("status")
							.get("isPraise").toString());
					Drawable drawable;
					if (mPost.getIsPraise().equals("1")) {
						drawable = context.getResources().getDrawable(
								R.drawable.friend_like_light);
					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.friend_like);
					}
					drawable.setBounds(0, 0, 15, 15);
					// Reference equality with the icon's tag prevents writing this post's count
					// into a recycled row.
					if (iv.getTag() == mPost) {
						tv.setText(mPost.getProsCount() + "");
						iv.setImageDrawable(drawable);
					}
					// optJSONObject yields null when the reply has no reward object.
					Utils.rewardToast(
							context,
							context.getString(R.string.commit_success),
							json.optJSONObject("reward"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	};

	private void showShare(boolean silent, String platform, Post post) {
		// The SDK is initialised on every share before the share dialog is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, context.getResources()
				.getString(R.string.app_name));
		// title标题
		oks.setTitle(context.getResources().getString(R.string.app_name));
		// titleUrl是标题的网络链接

		if (!post.getType().equals("image")) {
			// Image posts use the image URL as the title link, other types use the post URL.
			oks.setTitleUrl(post.getUrl());
		}

		if (post.getType().equals("image")) {
			oks.setTitleUrl(post.getImageUrl());
		}

		// text是分享文本
		if (post.getUrl().equals("null")) {
			oks.setText(post.getStatus());
		} else {
			oks.setText(post.getStatus() + " " + post.getUrl());
		}

		Utils.postThumbUrl(post.getImageUrl());

		// imageUrl是图片的网络路径
		oks.setImageUrl(post.getImageUrl());

		// url是分享的链接
		oks.setUrl(post.getUrl());
		// comment是我对这条分享的评论
		oks.setComment(context.getResources().getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(post.getImageUrl());

		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// 指定分享平台
		if (platform != null) {
			// A platform is set only when one is given; otherwise the user picks one in the share
			// UI.
			oks.setPlatform(platform);
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		// 启动分享GUI
		oks.show(context);
	}
}
