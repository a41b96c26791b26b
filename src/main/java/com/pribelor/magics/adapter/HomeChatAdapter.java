/*
 * Binds the home chat grid, with one cell per conversation showing an unread badge, a name and an
 * avatar. Binding is skipped entirely while the grid reports that it is scrolling, leaving
 * recycled cells as they were. Two fixed from-ids show built-in entries with local icons. Other
 * conversations load circular avatars through a single loader, with a fallback URL from
 * ServiceCodes, and destroy releases that loader.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LGridView;

import java.util.List;

public class HomeChatAdapter extends com.pribelor.magics.adapter.BaseListAdapter<ChatHistoryBean> {
    private com.dratatec.basic.util.ImageLoader queue;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private int headSize;
    private LGridView gridView;

    /**
     * The grid is kept only so getView can ask whether it is scrolling.
     */
    public HomeChatAdapter(Context context, List<ChatHistoryBean> items, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, LGridView gridView) {
        super(context, items);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.headSize = context.getResources().getDimensionPixelSize(R.dimen.home_chat_item_head_size);
        this.gridView = gridView;

        // Avatars load through one loader with the gray default head as placeholder; headSize
        // comes from a dimension resource.
        queue = new com.dratatec.basic.util.ImageLoader(context, 1, 1);
        queue.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
    }

    @Override
    public void destroy() {
        if (queue != null) {
            queue.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeChatViewHolder holder = null;
        if (convertView == null) {
            holder = new HomeChatViewHolder(this);
            convertView = inflater.inflate(R.layout.home_chat_item_view, parent, false);
            holder.node = convertView.findViewById(R.id.chatNode);
            holder.photo = (ImageView) convertView.findViewById(R.id.chatPhoto);
            holder.nameView = (TextView) convertView.findViewById(R.id.chatName);
            holder.unreadBadge = (TextView) convertView.findViewById(R.id.chatPhotoTipMask);
            // Listeners are attached once at inflation; the node's position tag, refreshed on each
            // bind, tells them which conversation was touched.
            holder.node.setOnClickListener(clickListener);
            holder.node.setOnLongClickListener(longClickListener);
            convertView.setTag(holder);
        } else {
            holder = (HomeChatViewHolder) convertView.getTag();
        }

        // While the grid is scrolling, the holder is set up but nothing is bound. A fresh cell
        // stays empty and a recycled one keeps its previous conversation until getView runs again
        // after scrolling stops.
        if(gridView.isScrolling()) {
            return convertView;
        }
        ChatHistoryBean item = getItem(position);

        // An unread count of 0 or less clears the text and hides the badge.
        if (item.getUnread() > 0) {
            holder.unreadBadge.setText(String.valueOf(item.getUnread()));
            holder.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            holder.unreadBadge.setText("");
            holder.unreadBadge.setVisibility(View.GONE);
        }

        holder.node.setTag(position);

        // From-ids "-12" and "-11" are built-in entries. Their loader tags are cleared because the
        // cell may have held an avatar, a plain "m" tag is set, and the name is a fixed label.
        if ("-12".equals(item.getFromId())) {
            // 收到的赞
            ImageLoader.clearTags(holder.photo);
            holder.photo.setTag("m");
            holder.photo.setImageResource(R.drawable.chat_praise_ic);
            holder.nameView.setText("收到的赞");
        } else if ("-11".equals(item.getFromId())) {
            // 添加朋友
            ImageLoader.clearTags(holder.photo);
            holder.photo.setImageResource(R.drawable.chat_add_friend_ic);
            holder.photo.setTag("m");
            holder.nameView.setText("添加好友");
        } else {
            // Ordinary conversations reset the plain tag to an empty string before queuing the
            // avatar, and the task id appends the position to the cache name.
            holder.photo.setTag("");
            holder.nameView.setText(item.getFromName());
            String cacheFileName = FileNameUtil.getCacheFileName(item.getFromAvatar());

            ImageRequest request = new HomeAvatarTask(this, cacheFileName + "_" + position, item.getFromAvatar(), holder.photo, cacheFileName, position)
                    .setWidth(headSize)
                    .setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(item.getFromAvatar()));
            queue.load(request);
        }
        return convertView;
    }
}
