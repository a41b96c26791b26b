/*
 * Lays out group members in rows of four square avatars with names; each adapter item is one row's
 * list of members. Each row view is inflated once with four fixed slots of equal width, and
 * binding hides every slot and then fills one per member. Member avatars load through one loader
 * as circular MemberAvatarTask requests, while an entry with id "-1" shows a fixed invite icon.
 * destroy releases the loader.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.GroupMemberBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.List;

public class GroupMembersAdapter extends com.pribelor.magics.adapter.BaseListAdapter<List<GroupMemberBean>> {
    private com.dratatec.basic.util.ImageLoader queue;
    private View.OnClickListener clickListener;
    private final int itemWidth;

    public GroupMembersAdapter(Context context, List<List<GroupMemberBean>> items, View.OnClickListener clickListener) {
        super(context, items);
        queue = new com.dratatec.basic.util.ImageLoader(context, 3, 1);
        queue.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
        this.clickListener = clickListener;
        // The screen width minus 100 dp is shared among four columns: a 1080 px screen at 3 px per
        // dp leaves 780 px, so each slot is 195 px. The context must be an Activity for this cast.
        itemWidth = (int) (com.dratatec.basic.util.AppUtils.getScreenWidth((Activity) context) - com.dratatec.basic.util.AppUtils.dipToPx(context, 100.0F)) / 4;
    }

    @Override
    public void destroy() {
        if (queue != null) {
            queue.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_members_list_item, parent, false);
            holder = new MemberViewHolder(this);
            holder.nodes = new View[4];
            holder.nodes[0] = convertView.findViewById(R.id.node1);
            holder.nodes[1] = convertView.findViewById(R.id.node2);
            holder.nodes[2] = convertView.findViewById(R.id.node3);
            holder.nodes[3] = convertView.findViewById(R.id.node4);
            holder.images = new ImageView[4];
            holder.images[0] = (ImageView) convertView.findViewById(R.id.image1);
            holder.images[1] = (ImageView) convertView.findViewById(R.id.image2);
            holder.images[2] = (ImageView) convertView.findViewById(R.id.image3);
            holder.images[3] = (ImageView) convertView.findViewById(R.id.image4);
            // Every image gets the same click listener; the tags set during binding tell the slots
            // apart.
            for (int i = 0; i < 4; i++) {
                holder.images[i].setOnClickListener(clickListener);
            }
            holder.names = new TextView[4];
            holder.names[0] = (TextView) convertView.findViewById(R.id.name1);
            holder.names[1] = (TextView) convertView.findViewById(R.id.name2);
            holder.names[2] = (TextView) convertView.findViewById(R.id.name3);
            holder.names[3] = (TextView) convertView.findViewById(R.id.name4);

            // Slots are sized once at inflation, since itemWidth is final.
            ViewMeasureUtil.setSize(holder.images[0], itemWidth, itemWidth);
            ViewMeasureUtil.setSize(holder.images[1], itemWidth, itemWidth);
            ViewMeasureUtil.setSize(holder.images[2], itemWidth, itemWidth);
            ViewMeasureUtil.setSize(holder.images[3], itemWidth, itemWidth);

            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        List<GroupMemberBean> items = getItem(position);
        int size = items.size();
        // INVISIBLE, unlike GONE, leaves the empty slots still taking their space in the layout.
        for (int i = 0; i < 4; i++) {
            holder.nodes[i].setVisibility(View.INVISIBLE);
        }
        // A row must hold at most four members, since the holder has exactly four slots.
        for (int i = 0; i < size; i++) {
            holder.nodes[i].setVisibility(View.VISIBLE);
            GroupMemberBean item = items.get(i);
            holder.names[i].setText(item.getUserName());
            // The id "-1" marks the invite entry. Its image's loader tags are cleared, because the
            // slot may have shown an avatar before it was recycled, and then a fixed icon is set.
            if ("-1".equals(item.getId())) {
                // 邀请他人
                com.dratatec.basic.util.ImageLoader.clearTags(holder.images[i]);
                holder.images[i].setImageResource(R.drawable.chat_add_friend_ic);
            } else {
                com.dratatec.basic.util.ImageRequest request = makeAvatarTask(position, holder.images[i], item);
                // The row position and slot index together identify the member as
                // getItem(tag1).get(tag2).
                holder.images[i].setTag(R.id.tag1, position);
                holder.images[i].setTag(R.id.tag2, i);
                queue.load(request);
            }
        }
        return convertView;
    }

    /**
     * The task id appends the row position to the cache name; the width field is set directly to
     * the slot width so avatars decode at their display size.
     */
    private com.dratatec.basic.util.ImageRequest makeAvatarTask(int position, ImageView imageView, GroupMemberBean item) {
        String cacheFileName = FileNameUtil.getCacheFileName(item.getUserIcon());
        ImageRequest request = new MemberAvatarTask(this, cacheFileName + "_" + position, item.getUserIcon(), imageView, cacheFileName, position);
        request.width = itemWidth;
        return request;
    }
}
