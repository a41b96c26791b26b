/*
 * Shows notification messages as rows with the sender's round avatar, name, a type-dependent text
 * and the time. Some types also show a post thumbnail, a direct message and a reply button. Two
 * CachedBitmapLoaders are kept: asyncLoader crops sender avatars to a 35dp circle, and
 * asyncLoader2 leaves post thumbnails uncropped. getView builds each row once with listeners that
 * read the bound Message back from the clicked view's tag, and each bind stores the current
 * Message in those tags. Taps open the sender's home page, a single-post PostOverActivity built by
 * goPost, or a DialogEdit for replying.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogEdit;
import com.pribelor.magics.entity.Message;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.hold.MessageHolder;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.intent.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter {

	/**
	 * Indexed by Message.getType(), so types 1 to 10 map to their labels; index 0 holds 0 and is
	 * not reached by any case of the switch in getView.
	 */
	private static final int MSG_IDS[] = { 0, R.string.message_one,
			R.string.message_two, R.string.message_three,
			R.string.message_four, R.string.message_five,
			R.string.message_six, R.string.message_seven,
			R.string.message_eight, R.string.message_nine,
			R.string.message_ten };
	// 内容显示的 Context
	private Activity mContext = null;
	private List<Message> messageList = null;

	// 异步加载器
	private CachedBitmapLoader asyncLoader2;
	/**
	 * Loader for sender avatars, attached to ivIcon when a row is first built.
	 */
	private CachedBitmapLoader asyncLoader;

	public MessageListAdapter(Activity context, List<Message> messageList) {
		this.mContext = context;
		this.messageList = messageList;
		// 创建一个异步图片加载器
		asyncLoader2 = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
			// Plain decode with no cropping, used for post thumbnails.
			@Override
			public Bitmap decodeBitmap(byte[] buff, String path, String key) {
				// 将图片解码为位图
				Bitmap avatar = BitmapFactory.decodeByteArray(buff, 0,
						buff.length);
				return avatar;
			}
		};
		// 创建一个异步图片加载器
		asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
			// Same decoding as above, cropped to a 35dp circle for sender avatars.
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

	public List<Message> getMessageList() {
		return messageList;
	}

	/**
	 * Both loaders are cleared; neither is null-checked, so this relies on the constructor having
	 * created them.
	 */
	public void clearCache() {
		asyncLoader.pauseAndClear();
		asyncLoader2.pauseAndClear();
	}

	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

	public void addMessageItem(Message message) {
		this.messageList.add(message);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A null or empty list yields no row view.
		if (messageList == null || messageList.size() <= 0) {
			return null;
		}

		MessageHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_message_text, null);

			holder = new MessageHolder();
			holder.setBtnDelete((ImageView) view.findViewById(R.id.btnDelete));

			holder.setIvIcon((CachedImageView) view.findViewById(R.id.ivIcon));
			holder.getIvIcon().setLoader(asyncLoader);
			// Reads the Message tagged on the layout during each bind and opens that sender's home
			// page keyed by fid, using the default transition animations.
			view.findViewById(R.id.linearlayout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									MyHomeActivity.class);
							intent.putExtra("uid", ((Message) v.getTag())
									.getFid());
							mContext.startActivity(intent);
							mContext.overridePendingTransition(
									IntentUtil.INTENT_DEFAULT_ENTER_ANIM,
									IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
						}
					});
			holder.setIvPost((CachedImageView) view.findViewById(R.id.ivPost));
			holder.getIvPost().setLoader(asyncLoader2);
			// Reads the Message that aboutPost tagged on this view and opens its status as a post.
			holder.getIvPost().setOnClickListener(new View.OnClickListener() {
				// 跳转相应的大图
				@Override
				public void onClick(View v) {
					Message m = (Message) v.getTag();
					goPost(m.getStatus());
				}
			});

			holder.setTvName((EmojiTextView) view.findViewById(R.id.tvName));
			holder.setTvMessage((EmojiTextView) view
					.findViewById(R.id.tvMessage));
			holder.setTvPublishTime((TextView) view
					.findViewById(R.id.tvPublishTime));
			holder.setBtnReply((Button) view.findViewById(R.id.btnReply));
			holder.getBtnReply().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the reply parameters: the sender's fid as uid, an empty pid, and the
					// access token from the logged-in user's info.
					Message messsage = (Message) v.getTag();
					Map<String, String> hd = new HashMap<String, String>();
					hd.put("uid", messsage.getFid());
					hd.put("pid", "");
					// If the user info or its token cannot be read, the error is printed and the
					// dialog still opens, without an accessToken entry.
					try {
						hd.put("accessToken",
								((PribeLorApplication) mContext
										.getApplicationContext()).getUserInfo()
										.getString("accessToken"));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					DialogEdit de = new DialogEdit(mContext,
							R.style.quitDialog, hd);
					// Touches outside the dialog do not cancel it.
					de.setCanceledOnTouchOutside(false);
					de.show();
				}
			});
			holder.setTvDirectMessages((EmojiTextView) view
					.findViewById(R.id.tvDirectMessages));
			view.setTag(holder);
		} else {
			holder = (MessageHolder) view.getTag();
		}

		Message message = messageList.get(position);
		// 清空
		holder.getBtnReply().setVisibility(View.GONE);
		holder.getTvDirectMessages().setVisibility(View.GONE);
		holder.getIvPost().setVisibility(View.GONE);
		holder.getIvPost().recycle();
		// The post image first gets the uAvatar URL, and string concatenation turns a null value
		// into the text "null". For the types handled by aboutPost, this URL is replaced by the
		// attachment thumbnail.
		holder.getIvPost().setImageUrl(message.getuAvatar() + "");

		CachedImageView ivIcon = holder.getIvIcon();

		(view.findViewById(R.id.linearlayout)).setTag(message);

		ivIcon.recycle();
		ivIcon.setImageUrl(message.getfAvatar());
		// Types 1 and 2 show the label with the direct-message text and a reply button; 3 shows
		// only the label; 4 to 7 and 9 add the post thumbnail; 8 and 10 append the text after a
		// full-width colon. Other types match no case.
		switch (message.getType()) {
		case 1:
		case 2:
			holder.getTvMessage().setText(mContext.getResources().getString(MSG_IDS[message.getType()]));
			holder.getTvDirectMessages().setText(
					EmojiParser.demojizedText(message.getText()));
			holder.getTvDirectMessages().setVisibility(View.VISIBLE);
			// Tagging the button lets its shared listener know which message to reply to.
			holder.getBtnReply().setTag(message);
			holder.getBtnReply().setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.getTvMessage().setText(mContext.getResources().getString(MSG_IDS[message.getType()]));
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
			aboutPost(holder, position);
			holder.getTvMessage().setText(mContext.getResources().getString(MSG_IDS[message.getType()]));
			break;
		case 8:
		case 10:
			holder.getTvMessage().setText(
					mContext.getResources().getString(MSG_IDS[message.getType()]) + "："
							+ EmojiParser.demojizedText(message.getText()));
			break;
		}

		holder.getTvName().setText(
				EmojiParser.demojizedText(message.getfName()));
		// The creation time is formatted by FunctionManager.getTime.
		holder.getTvPublishTime().setText(
				String.valueOf(FunctionManager.getTime(message.getcTime())));
		return view;
	}

	private void aboutPost(final MessageHolder holder, final int position) {
		final Message m = messageList.get(position);
		// A thumbnail is shown only when the status, its attachments array and that array's first
		// object all exist; otherwise the post image stays hidden.
		if (m.getStatus() != null
				&& m.getStatus().optJSONArray("attachments") != null
				&& m.getStatus().optJSONArray("attachments").optJSONObject(0) != null) {
			CachedImageView imageView = holder.getIvPost();
			// The tag lets the post image's click listener reach this message's status.
			imageView.setTag(m);
			// Requests the small thumbnail of the first attachment's imageUrl, with 200 as the
			// size argument.
			imageView.setImageUrl(Utils.postSmallThumbUrl(m.getStatus()
					.optJSONArray("attachments").optJSONObject(0)
					.optString("imageUrl"), 200));
			imageView.setVisibility(View.VISIBLE);
		}
	}

	// 显示帖子详情 （ status ）
	private void goPost(JSONObject status) {
		// A null status does nothing.
		if (status != null) {
			String id = status.optString("id");
			String uid = status.optString("uid");
			String userName = status.optString("userName");
			String avatar = status.optString("avatar");
			String spost = status.optString("status");
			String repostCount = status.optString("repostCount");
			String favoriteCount = status.optString("favoriteCount");
			String prosCount = status.optString("prosCount");
			String clickCount = status.optString("clickCount");
			long cTime = status.optLong("ctime");
			String tags = status.optString("tags");
			String type = status.optString("type");
			String url = status.optString("url");
			String zipUrl = "";
			String imageUrl = "";
			// Only the first attachment supplies zipUrl and imageUrl; without it, both stay empty
			// strings.
			if ((status.optJSONArray("attachments")).optJSONObject(0) != null) {
				zipUrl = (status.optJSONArray("attachments")).optJSONObject(0)
						.optString("url");
				imageUrl = (status.optJSONArray("attachments")).optJSONObject(0)
						.optString("imageUrl");
			}

			Post post = new Post();

			post.setId(id);
			post.setUid(uid);
			post.setUserName(userName);
			post.setAvatar(avatar);
			post.setStatus(spost);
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
			// PostOverActivity receives a one-element list and start position 0, the same extras
			// that MainPostsListAdapter sends.
			ArrayList<Post> postsAList = new ArrayList<Post>();
			postsAList.add(post);
			Intent intent = new Intent(mContext, PostOverActivity.class);
			intent.putExtra("list", postsAList);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
	}

}
