/*
 * Binds group chat history rows, showing each bean either as the current user's message or as
 * another member's, in one inflated layout that holds both variants and toggles between them.
 * getView reuses a view holder and shows a timestamp when the gap from the previous row is large
 * enough. It then picks a smile GIF, text, activity card or picture body. Remote images are queued
 * as request objects on two loaders, one for avatars and one for everything else, while non-http
 * paths are decoded on the spot. Rows report their position to the passed-in click and touch
 * listeners through view tags, and destroy releases both loaders.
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
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.List;

public class GroupChatAdapter extends com.pribelor.magics.adapter.BaseListAdapter<GroupChatHistoryBean> {
    /**
     * Besides pictures and activity images, this loader also serves smile GIFs; keep-placeholder
     * is turned on for it in the constructor.
     */
    private com.dratatec.basic.util.ImageLoader imageQueue; // 活动、图片
    private com.dratatec.basic.util.ImageLoader avatarQueue; // 头像
    /**
     * These are pixel sizes converted from dp in the constructor: 80 for pictures, 75 for activity
     * images and 44 for avatars.
     */
    private final int imageSize;
    private final int avatarSize;
    private final int acSize;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    private String userIcon;
    /**
     * Package-visible so that AcImageTask and ChatImageTask can use it as their corner radius; it
     * is 6 dp in pixels.
     */
    final int spacing;
    /**
     * A fixed caption shown on every activity card, read once from resources.
     */
    private final String attendedText;

    /**
     * The current user's icon is read once here, and every own-message row bound by this adapter
     * uses that value.
     */
    public GroupChatAdapter(Context context, List<GroupChatHistoryBean> items, View.OnTouchListener touchListener, View.OnClickListener clickListener) {
        super(context, items);
        userIcon = PribeLorApplication.getCurrentUser().getUserIcon();
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        // Avatar loads are kept on their own loader, apart from image loads; in this constructor
        // only the avatar loader is given a placeholder drawable.
        imageQueue = new com.dratatec.basic.util.ImageLoader(context, 5, 1);
        imageQueue.setKeepPlaceholder(true);
        avatarQueue = new com.dratatec.basic.util.ImageLoader(context, 3, 1);
        avatarQueue.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
        imageSize = (int) com.dratatec.basic.util.AppUtils.dipToPx(context, 80.0F);
        acSize = (int) com.dratatec.basic.util.AppUtils.dipToPx(context, 75.0F);
        avatarSize = (int) com.dratatec.basic.util.AppUtils.dipToPx(context, 44.0F);
        spacing = (int) com.dratatec.basic.util.AppUtils.dipToPx(context, 6.0F);
        attendedText = context.getString(R.string.attended_the_event_text);
    }

    /**
     * Releases both loaders, checking each one for null first.
     */
    @Override
    public void destroy() {
        if (imageQueue != null) {
            imageQueue.release();
        }
        if (avatarQueue != null) {
            avatarQueue.release();
        }
    }

    /**
     * Returns true only while the image loader reports the key as pending. Requests here use the
     * picture, activity or GIF URL as their key; avatars are on the other loader and are never
     * reported.
     */
    public boolean isLoading(String key) {
        return imageQueue != null && imageQueue.isPending(key);
    }

    /**
     * A new row view is inflated once, and its holder stores every child and attaches the
     * listeners at that point only. Recycled views take the holder from their tag, so listeners
     * are never attached twice.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupChatViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_chat_list_item_view, parent, false);
            holder = new GroupChatViewHolder(this);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            // 他人聊天view
            holder.theirsChatNode = convertView.findViewById(R.id.theirsChatNode);
            // 他人聊天 活动view
            holder.theirsAcNode = convertView.findViewById(R.id.theirsAcNode);
            holder.theirsImage = (ImageView) convertView.findViewById(R.id.theirsImage);
            holder.theirsHeadImage = (ImageView) convertView.findViewById(R.id.theirsHeadImage);
            holder.theirsAcImage = (ImageView) convertView.findViewById(R.id.theirsAcImage);
            holder.theirsText = (TextView) convertView.findViewById(R.id.theirsText);
            holder.theirsName = (TextView) convertView.findViewById(R.id.theirsName);
            holder.theirsAcText = (TextView) convertView.findViewById(R.id.theirsAcText);
            holder.theirsPraiseBtn = (ImageView) convertView.findViewById(R.id.theirsPraiseBtn);
            // 我的聊天view
            holder.myChatNode = convertView.findViewById(R.id.myChatNode);
            // 我的聊天 活动view
            holder.myAcNode = convertView.findViewById(R.id.myAcNode);
            holder.myImage = (ImageView) convertView.findViewById(R.id.myImage);
            holder.myText = (TextView) convertView.findViewById(R.id.myText);
            holder.myAcText = (TextView) convertView.findViewById(R.id.myAcText);
            holder.myPraiseBtn = (ImageView) convertView.findViewById(R.id.myPraiseBtn);
            holder.myImageSendErr = (ImageView) convertView.findViewById(R.id.myImageSendErr);
            holder.myTextSendErr = (ImageView) convertView.findViewById(R.id.myTextSendErr);
            holder.myHeadImage = (ImageView) convertView.findViewById(R.id.myHeadImage);
            holder.myAcImage = (ImageView) convertView.findViewById(R.id.myAcImage);
            holder.mySendImageProgress = convertView.findViewById(R.id.mySendImageProgress);
            holder.mySendTextProgress = convertView.findViewById(R.id.mySendTextProgress);
            // The touch listener goes only on the user's own picture and text views. Their
            // position tags are set in getView, and only for own messages.
            holder.myImage.setOnTouchListener(touchListener);
            holder.myText.setOnTouchListener(touchListener);
            // 我的聊天
            holder.myChatNode.setOnClickListener(clickListener);
            // 他人聊天
            holder.theirsChatNode.setOnClickListener(clickListener);
            // 赞
            holder.myPraiseBtn.setOnClickListener(clickListener);
            holder.theirsPraiseBtn.setOnClickListener(clickListener);
            // 重新发送
            holder.myImageSendErr.setOnClickListener(clickListener);
            holder.myTextSendErr.setOnClickListener(clickListener);
            // 头像
            holder.theirsHeadImage.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (GroupChatViewHolder) convertView.getTag();
        }
        // A state of 0 marks the current user's message; any other value is bound as another
        // member's message.
        GroupChatHistoryBean data = getItem(position);
        bindTime(position, data, holder.timeText);
        if (data.getState() == 0)
        {
            bindMine(position, holder, data);
            // These tags are set after bindMine so the touch listener can find the row; for other
            // members' rows they are not refreshed.
            holder.myImage.setTag(position);
            holder.myText.setTag(position);
        }
        else
        {
            bindTheirs(position, holder, data);
        }
        // Both chat nodes get the position on every bind, whichever one is visible, so the shared
        // click listener can map a click back to getItem.
        holder.myChatNode.setTag(position);
        holder.theirsChatNode.setTag(position);
        return convertView;
    }
    
    /**
     * Row 0 always shows its time. Later rows show it only when their parsed time is above 0 and
     * either the previous row has no time or at least 300000 ms (5 minutes) have passed. Example:
     * previous 1000000 and this 1300000 give a gap of 300000, so the time shows; 1299999 hides it.
     * Times are parsed with 0 passed as the fallback.
     */
    private void bindTime(int position, ChatMessageBean chatMessageBean, TextView timeText) {
        // 显示时间
        if (position > 0)
        {
            long lastTime = StringUtils.parseLong(getItem(position - 1).getCreateTime(), 0);
            long thisTime = StringUtils.parseLong(chatMessageBean.getCreateTime(), 0);
            if (thisTime > 0 && (lastTime == 0 || (thisTime - lastTime >= 5 * 60 * 1000)))
            {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(FileNameUtil.formatChatTime(thisTime));
            }
            else
            {
                timeText.setVisibility(View.GONE);
            }
        }
        else
        {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(FileNameUtil.formatChatTime(StringUtils.parseLong(chatMessageBean.getCreateTime(), 0)));
        }
    }

    /**
     * Own messages always show the current user's icon. The body is chosen in this order: smile
     * URL first, then text when the url is empty, otherwise an activity card for group style "0"
     * or a sized picture for any other style.
     */
    private void bindMine(int position, GroupChatViewHolder holder, GroupChatHistoryBean data)
    {
        // 设置状态
        holder.theirsChatNode.setVisibility(View.GONE);
        holder.myChatNode.setVisibility(View.VISIBLE);
        // 隐藏发送状态
        holder.myImageSendErr.setVisibility(View.GONE);
        holder.myTextSendErr.setVisibility(View.GONE);
        holder.mySendTextProgress.setVisibility(View.GONE);
        holder.mySendImageProgress.setVisibility(View.GONE);
        // 头像
        loadAvatar(position, holder.myHeadImage, userIcon);
        // 图
        if (!StringUtils.isEmpty(data.getSmileurl()))
        {
            holder.myImage.setVisibility(View.VISIBLE);
            holder.myText.setVisibility(View.GONE);
            holder.myAcNode.setVisibility(View.GONE);
            showSmile(position, holder.myImage, data);
        }
        else if (StringUtils.isEmpty(data.getUrl()))
        {
            // 设置消息文字
            holder.myImage.setVisibility(View.GONE);
            holder.myAcNode.setVisibility(View.GONE);
            holder.myText.setVisibility(View.VISIBLE);
            holder.myText.setText(data.getText());
            // Send state 0 shows a spinner, 1 an error icon and 3 a delay icon; any other value
            // leaves every indicator hidden. The text resend icon is tagged with the bean itself.
            if (data.getSendState() == 0) {
                holder.mySendTextProgress.setVisibility(View.VISIBLE);
            } else if (data.getSendState() == 1) {
                holder.myTextSendErr.setVisibility(View.VISIBLE);
                holder.myTextSendErr.setTag(data);
                holder.myTextSendErr.setImageResource(R.drawable.chat_list_send_error_ic);
            } else if (data.getSendState() == 3) {
                holder.myTextSendErr.setVisibility(View.VISIBLE);
                holder.myTextSendErr.setTag(data);
                holder.myTextSendErr.setImageResource(R.drawable.chat_list_send_delay_ic);
            }
        }
        else
        {
            // Group style "0" turns the url into an activity card with the fixed caption and a
            // praise button tagged with the position; a praised count above 0 shows the "on" icon.
            if ("0".equals(data.getGroupStyle()))
            {
                holder.myAcNode.setVisibility(View.VISIBLE);
                holder.myImage.setVisibility(View.GONE);
                holder.myText.setVisibility(View.GONE);
                holder.myPraiseBtn.setTag(position);
                holder.myAcText.setText(attendedText);
                if(data.getPraised() > 0) {
                    holder.myPraiseBtn.setImageResource(R.drawable.group_chat_praise_on);
                }
                else
                {
                    holder.myPraiseBtn.setImageResource(R.drawable.group_chat_praise_off);
                }
                loadAcImage(position, holder.myAcImage, data, false);
            }
            else
            {
                holder.myImage.setVisibility(View.VISIBLE);
                holder.myAcNode.setVisibility(View.GONE);
                holder.myText.setVisibility(View.GONE);
                loadImage(position, holder.myImage, data, false);
            }
            // Image messages use the image indicators. Here the resend icon is tagged with the
            // position rather than the bean, so the click listener gets both tag types.
            if (data.getSendState() == 0) {
                holder.mySendImageProgress.setVisibility(View.VISIBLE);
                holder.mySendTextProgress.setTag(data);
            } else if (data.getSendState() == 1) {
                holder.myImageSendErr.setVisibility(View.VISIBLE);
                holder.myImageSendErr.setTag(position);
                holder.myImageSendErr.setImageResource(R.drawable.chat_list_send_error_ic);
            } else if (data.getSendState() == 3) {
                holder.myImageSendErr.setVisibility(View.VISIBLE);
                holder.myImageSendErr.setTag(position);
                holder.myImageSendErr.setImageResource(R.drawable.chat_list_send_delay_ic);
            }
        }
    }

    /**
     * Mirrors bindMine but shows the sender's avatar and name and has no send indicators; the
     * avatar is tagged with its position for the click listener.
     */
    private void bindTheirs(int position, GroupChatViewHolder holder, GroupChatHistoryBean data)
    {
        holder.myChatNode.setVisibility(View.GONE);
        holder.theirsChatNode.setVisibility(View.VISIBLE);
        // 头像
        holder.theirsHeadImage.setTag(position);
        loadAvatar(position, holder.theirsHeadImage, data.getFromAvatar());
        // 姓名
        holder.theirsName.setText(data.getFromName());
        // 图
        if (!StringUtils.isEmpty(data.getSmileurl()))
        {
            holder.theirsImage.setVisibility(View.VISIBLE);
            holder.theirsText.setVisibility(View.GONE);
            holder.theirsAcNode.setVisibility(View.GONE);
            showSmile(position, holder.theirsImage, data);
        }
        else if (StringUtils.isEmpty(data.getUrl()))
        {
            // 设置消息文字
            holder.theirsImage.setVisibility(View.GONE);
            holder.theirsAcNode.setVisibility(View.GONE);
            holder.theirsText.setVisibility(View.VISIBLE);
            holder.theirsText.setText(data.getText());
        }
        else
        {
            if ("0".equals(data.getGroupStyle()))
            {
                holder.theirsImage.setVisibility(View.GONE);
                holder.theirsText.setVisibility(View.GONE);
                holder.theirsAcNode.setVisibility(View.VISIBLE);
                holder.theirsAcText.setText(attendedText);
                holder.theirsPraiseBtn.setTag(position);
                if(data.getPraised() > 0) {
                    holder.theirsPraiseBtn.setImageResource(R.drawable.group_chat_praise_on);
                }
                else {
                    holder.theirsPraiseBtn.setImageResource(R.drawable.group_chat_praise_off);
                }
                loadAcImage(position, holder.theirsAcImage, data, false);
            }
            else
            {
                holder.theirsImage.setVisibility(View.VISIBLE);
                holder.theirsText.setVisibility(View.GONE);
                holder.theirsAcNode.setVisibility(View.GONE);
                loadImage(position, holder.theirsImage, data, false);
            }
        }
    }

    /**
     * The task id appends the row position to the cache name, so one URL in two rows gives two
     * distinct ids that still share one cache file name. Avatars decode at the 44 dp size.
     */
    private void loadAvatar(int position, ImageView imageView, String url) {
        String cacheFileName = FileNameUtil.getCacheFileName(url);
        ImageRequest request = new AvatarTask(this,  cacheFileName + "_" + position, url, imageView, cacheFileName, position);
        request.setWidth(avatarSize);
        avatarQueue.load(request);
    }

    /**
     * A url that is not http is treated as a local path and decoded directly during binding; an
     * http url goes to the image loader as an activity task at the 75 dp width.
     */
    private void loadAcImage(int position, ImageView imageView, ChatMessageBean data, boolean cancel) {
        if (!com.pribelor.magics.utils.StringUtils2.isHttpUrl(data.getUrl()))
        {
            imageView.setImageBitmap(new BitmapUtils().decodeFileFixed(data.getUrl(), imageSize));
        }
        else
        {
            String cacheFileName = FileNameUtil.getCacheFileName(data.getUrl());
            ImageRequest request = new AcImageTask(this, cacheFileName + "_" + position, data.getUrl(), imageView, cacheFileName, position)
                    .setWidth(acSize);
            if (cancel) {
                request.cancel();
            }
            imageQueue.load(request);
        }
    }

    /**
     * The view is sized before loading: its width is fixed at imageSize and its height is scaled
     * by the picture's aspect ratio taken from the bean. Example: with imageSize at 240 px, a
     * 600x900 picture gives a ratio of 0.4 and a height of 360.
     */
    private void loadImage(int position, ImageView imageView, ChatMessageBean data, boolean cancel) {
        float iw = data.getWidth();
        float ih = data.getHeight();
        float ratio = imageSize * 1f / iw;
        int height = (int) (ratio * ih);
        com.dratatec.basic.util.ViewMeasureUtil.setSize(imageView, imageSize, height);
        // Local paths are decoded right away; http urls are queued as chat image tasks using the
        // same keying as the other loads.
        if (!com.pribelor.magics.utils.StringUtils2.isHttpUrl(data.getUrl()))
        {
            imageView.setImageBitmap(new BitmapUtils().decodeFileFixed(data.getUrl(), imageSize));
        }
        else
        {
            String cacheFileName = FileNameUtil.getCacheFileName(data.getUrl());
            ImageRequest request = new ChatImageTask(this, cacheFileName + "_" + position, data.getUrl(), imageView, cacheFileName, position)
                    .setWidth(imageSize);
            if (cancel) {
                request.cancel();
            }
            imageQueue.load(request);
        }
    }

    /**
     * Smile GIFs are displayed at 65% of imageSize, with the height keeping the aspect ratio. With
     * imageSize at 240 px the width is 156, and a 200x100 GIF gets a height of 78. They always go
     * through the image loader with fixed size set, never through a local decode.
     */
    private void showSmile(int position, ImageView smileView, ChatMessageBean data) {
        float smileSize = imageSize * 0.65f;
        int smileHeight = (int) (smileSize / data.getWidth() * data.getHeight());
        ViewMeasureUtil.setSize(smileView, (int) smileSize, smileHeight);
        String cacheFileName = FileNameUtil.getCacheFileName(data.getSmileurl());
        ImageRequest request = new SmileGifTask(this, cacheFileName + "_" + position, data.getSmileurl(), smileView, cacheFileName, position)
                .setWidth((int) smileSize)
                .setFixSize(true);
        imageQueue.load(request);
    }
}
