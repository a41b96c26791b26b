/*
 * Binds chat message rows for a list. getView reuses a ChatMessageHolder from the row's tag and
 * shows a time header. It then fills either the own-message half or the other-party half of the
 * row, chosen by getState(). Own rows also show send progress or error icons chosen by
 * getSendState(). Either half shows a smiley GIF, text or an image. Avatars go through
 * avatarLoader with circular decoding, chat images and smileys share imageLoader, and release
 * frees both loaders.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.List;

public class ChatMessageAdapter extends BasicAdapter<ChatMessageBean> {

	private int imageWidth;
	private int avatarSize;
	private ImageLoader imageLoader;
	private ImageLoader avatarLoader;
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	/**
	 * Read once from the cached user at construction; every own-message row uses this icon.
	 */
	private String userIcon;
	
	/**
	 * Extra pixels added, on top of the computed picture size, to the image and smiley view sizes;
	 * read from dimension resources.
	 */
	private int widthExcess;
	private int heightExcess;
	
	/**
	 * Returns what the chat image loader reports as pending for the given string, or false when
	 * there is no loader.
	 */
	public boolean isCached(String url) {
		if (imageLoader != null) {
			return imageLoader.isPending(url);
		}
		return false;
	}

	public ChatMessageAdapter(Context context, List<ChatMessageBean> msgList, View.OnTouchListener listener,
			View.OnClickListener clickListener) {
		super(context, msgList);
		// Needs getCachedUser() to return a user at the moment the adapter is built.
		userIcon = PribeLorApplication.getCachedUser().getUserIcon();
		this.touchListener = listener;
		this.clickListener = clickListener;
		imageLoader = new ImageLoader(context, 5, 1);
		imageLoader.setKeepPlaceholder(true);
		
		avatarLoader = new ImageLoader(context, 3, 1);
		avatarLoader.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));

		imageWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_image_width_);
		// A 44dp avatar size converted to pixels; it is the decode width used for ChatThumbLoader.
		avatarSize = (int) AppUtils.dipToPx(context, 44);
		widthExcess = context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_image_width_excess_value);
		heightExcess = context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_image_height_excess_value);
	}

	/**
	 * Adds straight to the backing list without notifying, so the caller must refresh the list.
	 */
	public void addMessage(ChatMessageBean message) { data.add(message); }

	public void addMessages(List<ChatMessageBean> messages) { addAll(messages); }

	public void clearMessages() { clearData(); }

	public void removeMessage(int position) { removeData(position); }

	@Override
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
		}
		if (avatarLoader != null) {
			avatarLoader.release();
		}
	}

	/**
	 * Sizes the view to imageWidth wide while keeping the message's aspect ratio. It then either
	 * decodes a local file at once or queues a ChatImageLoader request. Example: imageWidth 200
	 * and a 400x300 message give a height of 150, so the view is 200+widthExcess wide and
	 * 150+heightExcess high.
	 */
	private void bindImage(int position, ImageView image, ChatMessageBean chatMsg, boolean placeholder) {

		float height = (imageWidth * 1.f / chatMsg.getWidth()) * chatMsg.getHeight();
		ViewMeasureUtil.setSize(image, imageWidth + widthExcess,  (int)height + heightExcess);
		
		// Any url that StringUtils2 does not see as http is treated as a local file path and
		// decoded synchronously inside this call.
		if (!StringUtils2.isHttpUrl(chatMsg.getUrl())) {
			// 本地图片
			BitmapUtils bu = new BitmapUtils();
			image.setImageBitmap(bu.decodeFileFixed(chatMsg.getUrl(), (int) imageWidth));

		} else {
			// 网络图片
			String fileName = FileNameUtil.getFileName(chatMsg.getUrl());
			ImageRequest request = new ChatImageLoader(this, fileName + "_" + position, chatMsg.getUrl(), image, fileName, position).setWidth(imageWidth);
			// With placeholder set, the request is cancelled before it reaches the loader.
			// bindTheirMessage passes true when a text message also carries an image url.
			if (placeholder) {
				request.cancel();
			}
			imageLoader.load(request);
		}
	}
	
	/**
	 * Avatar requests decode through ChatThumbLoader at avatarSize and are keyed by file name plus
	 * row position.
	 */
	private void bindHeadImage(int position, ImageView image, String url) {
		String fileName = FileNameUtil.getFileName(url);
		ImageRequest request = new ChatThumbLoader(this, fileName + "_" + position, url, image, fileName, position);
		request.setWidth(avatarSize);
		avatarLoader.load(request);
	}

	private void bindSmile(int position, ImageView image, ChatMessageBean info) {
		// A smiley takes 65% of the chat image width and keeps its aspect ratio. Example:
		// imageWidth 200 gives a width of 130, and a 100x80 smiley then gets 104 high before the
		// excess values are added.
		float width = imageWidth * 0.65f;
		float height = (width / info.getWidth()) * info.getHeight();
		ViewMeasureUtil.setSize(image, (int)(width + widthExcess), (int)height + heightExcess);
		String fileName = FileNameUtil.getFileName(info.getSmileurl());
		ImageRequest request = new ChatSmileGifLoader(this, fileName + "_" + position, info.getSmileurl(), image, fileName, position).setWidth((int)width).setFixSize(true);
		imageLoader.load(request);
	}

	private void bindMyMessage(int position, ChatMessageHolder holder, ChatMessageBean chatMsg) {
		// Every status view is hidden first, so a recycled row never keeps a spinner or error icon
		// from the message it showed before.
		holder.theirsContainer.setVisibility(View.GONE);
		holder.myContainer.setVisibility(View.VISIBLE);
		holder.myImageSendError.setVisibility(View.GONE);
		holder.myTextSendError.setVisibility(View.GONE);
		holder.mySendTextProgress.setVisibility(View.GONE);
		holder.mySendImageProgress.setVisibility(View.GONE);
		bindHeadImage(position, holder.myHeadImage, userIcon);
		// Content is chosen in this order: smiley url, then text, then image. A message with both
		// text and a url shows the text plus a long-press hint line instead of the image.
		if (!StringUtils.isEmpty(chatMsg.getSmileurl())) {
			holder.myImage.setVisibility(View.VISIBLE);
			holder.myText.setVisibility(View.GONE);
			bindSmile(position, holder.myImage, chatMsg);
		} else if (!StringUtils.isEmpty(chatMsg.getText())) {
			holder.myImage.setVisibility(View.GONE);
			holder.myText.setVisibility(View.VISIBLE);
			String appdex = "";
			if (!StringUtils.isEmpty(chatMsg.getUrl())) {
				appdex = "\n（长按查看图片）";
			}
			holder.myText.setText(chatMsg.getText() + appdex);
			// Send state 0 shows the spinner, 1 the error icon and 3 the delay icon, and the icon
			// is tagged with the message for the click listener. Any other value leaves all of
			// them hidden.
			if (chatMsg.getSendState() == 0) {
				holder.mySendTextProgress.setVisibility(View.VISIBLE);
			} else if (chatMsg.getSendState() == 1) {
				holder.myTextSendError.setVisibility(View.VISIBLE);
				holder.myTextSendError.setTag(chatMsg);
				holder.myTextSendError.setImageResource(R.drawable.chat_list_send_error_ic);
			}  else if (chatMsg.getSendState() == 3) {
				holder.myTextSendError.setVisibility(View.VISIBLE);
				holder.myTextSendError.setTag(chatMsg);
				holder.myTextSendError.setImageResource(R.drawable.chat_list_send_delay_ic);
			}
		} else {
			holder.myImage.setVisibility(View.VISIBLE);
			holder.myText.setVisibility(View.GONE);
			bindImage(position, holder.myImage, chatMsg, false);
			// For image messages the error and delay icons carry the row position as their tag
			// instead of the message. The click listener therefore sees an Integer here and a
			// ChatMessageBean for text messages.
			if (chatMsg.getSendState() == 0) {
				holder.mySendImageProgress.setVisibility(View.VISIBLE);
				holder.mySendTextProgress.setTag(chatMsg);
			} else if (chatMsg.getSendState() == 1) {
				holder.myImageSendError.setVisibility(View.VISIBLE);
				holder.myImageSendError.setTag(position);
				holder.myImageSendError.setImageResource(R.drawable.chat_list_send_error_ic);
			} else if (chatMsg.getSendState() == 3) {
				holder.myImageSendError.setVisibility(View.VISIBLE);
				holder.myImageSendError.setTag(position);
				holder.myImageSendError.setImageResource(R.drawable.chat_list_send_delay_ic);
			}
		}
	}
	
	private void bindTheirMessage(int position, ChatMessageHolder holder, ChatMessageBean chatMsg) {
		// The head image is tagged with the row position for its click listener.
		holder.theirsHeadImage.setTag(position);
		holder.myContainer.setVisibility(View.GONE);
		holder.theirsContainer.setVisibility(View.VISIBLE);
		bindHeadImage(position, holder.theirsHeadImage, chatMsg.getFromAvatar());
		if (!StringUtils.isEmpty(chatMsg.getSmileurl())) {
			holder.theirsImage.setVisibility(View.VISIBLE);
			holder.theirsText.setVisibility(View.GONE);
			bindSmile(position, holder.theirsImage, chatMsg);
		} else if (!StringUtils.isEmpty(chatMsg.getText())) {
			holder.theirsImage.setVisibility(View.GONE);
			holder.theirsText.setVisibility(View.VISIBLE);
			String appdex = "";
			if (!StringUtils.isEmpty(chatMsg.getUrl())) {
				appdex = "\n（长按查看图片）";
				// The image is still requested into theirsImage even though that view stays
				// hidden. Because placeholder is set, the request is cancelled first.
				bindImage(position, holder.theirsImage, chatMsg, true);
			}
			holder.theirsText.setText(chatMsg.getText() + appdex);
		} else {
			holder.theirsImage.setVisibility(View.VISIBLE);
			holder.theirsText.setVisibility(View.GONE);
			bindImage(position, holder.theirsImage, chatMsg, false);
		}
	}
	
	/**
	 * The first row always shows its time. A later row shows it only when its own time parses
	 * above 0 and the previous time is missing or at least 300000 ms (five minutes) earlier. For
	 * example, 1000000 then 1300000 shows a header, but 1000000 then 1299999 does not. Times that
	 * will not parse count as 0.
	 */
	private void bindTimeHeader(int position, ChatMessageBean chatMsg, TextView timeText) {
		if (position > 0) {
			long lastTime = StringUtils.parseLong(getItem(position - 1).getCreateTime(), 0);
			long currentTime = StringUtils.parseLong(chatMsg.getCreateTime(), 0);
			if (currentTime > 0 && (lastTime == 0 || (currentTime - lastTime) >= 1000 * 60 * 5)) {
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(FileNameUtil.formatTime(currentTime));
			} else {
				timeText.setVisibility(View.GONE);
			}
		} else {
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(FileNameUtil.formatTime(StringUtils.parseLong(chatMsg.getCreateTime(), 0)));
		}
	}
	

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ChatMessageHolder holder;
		View itemView = contentView;
		if (itemView == null) {
			// Views are looked up and listeners attached only when a row is inflated. Touch goes
			// to the own image, the own text and the other party's container; clicks go to both
			// error icons and the other party's head image.
			itemView = this.inflater.inflate(R.layout.chat_list_item_view, parent, false);
			holder = new ChatMessageHolder(this);
			holder.timeText = (TextView) itemView.findViewById(R.id.timeText);
			holder.theirsContainer = itemView.findViewById(R.id.theirsChatNode);
			holder.theirsImage = (ImageView) itemView.findViewById(R.id.theirsImage);
			holder.theirsHeadImage = (ImageView) itemView.findViewById(R.id.theirsHeadImage);
			holder.theirsText = (TextView) itemView.findViewById(R.id.theirsText);
			holder.myContainer = itemView.findViewById(R.id.myChatNode);
			holder.myImage = (ImageView) itemView.findViewById(R.id.myImage);
			holder.myHeadImage = (ImageView) itemView.findViewById(R.id.myHeadImage);
			holder.myText = (TextView) itemView.findViewById(R.id.myText);
			holder.myImageSendError = (ImageView) itemView.findViewById(R.id.myImageSendErr);
			holder.myTextSendError = (ImageView) itemView.findViewById(R.id.myTextSendErr);
			holder.mySendImageProgress = itemView.findViewById(R.id.mySendImageProgress);
			holder.mySendTextProgress = itemView.findViewById(R.id.mySendTextProgress);
			holder.myImage.setOnTouchListener(this.touchListener);
			holder.myText.setOnTouchListener(this.touchListener);
			holder.theirsContainer.setOnTouchListener(this.touchListener);
			holder.myImageSendError.setOnClickListener(this.clickListener);
			holder.myTextSendError.setOnClickListener(this.clickListener);
			holder.theirsHeadImage.setOnClickListener(this.clickListener);
			itemView.setTag(holder);
		} else {
			holder = (ChatMessageHolder) itemView.getTag();
		}

		ChatMessageBean chatMsg = getItem(position);
		
		bindTimeHeader(position, chatMsg, holder.timeText);
		
		// State 0 marks an own message, and every other value is drawn as the other party's. The
		// own image and text get the position tag only in this branch, while theirsContainer is
		// tagged for every row.
		if (chatMsg.getState() == 0) {
			bindMyMessage(position, holder, chatMsg);
			holder.myImage.setTag(position);
			holder.myText.setTag(position);
		} else {
			bindTheirMessage(position, holder, chatMsg);
		}
		holder.theirsContainer.setTag(position);
		return itemView;
	}
}
