/*
 * Shows joined channels as an expandable list in which every group has exactly one child row
 * holding up to three LiveMessageBean tiles. The data is a list of lists, and group i is the i-th
 * inner list. getChildView binds a group through bindChildren, which shows or hides the three tile
 * slots and starts one image request per visible tile through loadImage. Group headers are a plain
 * inflated layout with no data bound. clearData and addData change the list but do not notify the
 * list view, so the caller must refresh it.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyJoinAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * The outer index is the group, and each inner list holds that group's tiles. This is the same
     * list object the caller passed in.
     */
    private List<List<LiveMessageBean>> groups;
    private Context context;
    /**
     * Tile width in pixels: screen width minus 17dp padding and 12dp margin on both sides, split
     * in three. At 1080px and density 3 this is (1080 - 102 - 72) / 3 = 302.
     */
    private int itemWidth;
    /**
     * A single loader serves every tile in every group.
     */
    private ImageLoader imageLoader;

    public MyJoinAdapter(Context context, View.OnClickListener clickListener,
            List<List<LiveMessageBean>> data) {
        super();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
        groups = data;
        this.context = context;
        int padding = (int) (AppUtils.dipToPx(context, 17) * 2);
        int margin = (int) (AppUtils.dipToPx(context, 12) * 2);
        // The context is cast to Activity to get the screen width, so it must be an Activity.
        itemWidth = (AppUtils.getScreenWidth((Activity) context) - padding - margin) / 3;
        imageLoader = new ImageLoader(context, 6, 1);
        imageLoader.setKeepPlaceholder(true);
    }

    /**
     * Always returns null, so getGroup gives null for every group; getGroupView does not use a
     * data object.
     */
    public MyCircleMessageBean getItem(int position) {
        return null;
    }

    /**
     * Returns the group's whole tile list. childPosition is ignored because each group has a
     * single child row.
     */
    public List<LiveMessageBean> getChildItems(int groupPosition,
            int childPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Empties the caller's own list in place, since groups refers to it.
     */
    public void clearData() {
        if (groups != null) {
            groups.clear();
        }
    }

    /**
     * Appends whole groups, first replacing a null groups with a new list. A null data argument
     * makes addAll throw NullPointerException.
     */
    public void addData(List<List<LiveMessageBean>> data) {
        if (groups == null) {
            groups = new ArrayList<List<LiveMessageBean>>();
        }
        groups.addAll(data);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItems(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The group position doubles as the child id, which stays unique because each group has
        // one child.
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        MyJoinViewHolder holder;
        View rowView = null;
        // On inflation, the three nodes, progress views, images and names are looked up once, and
        // the click listener is attached to each node. Recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            holder = new MyJoinViewHolder(this);
            rowView = inflater.inflate(R.layout.my_join_item_view, parent,
                    false);
            if (rowView != null) {
                holder.joinNodes = new View[3];
                holder.joinNodes[0] = rowView.findViewById(R.id.joinNode1);
                holder.joinNodes[1] = rowView.findViewById(R.id.joinNode2);
                holder.joinNodes[2] = rowView.findViewById(R.id.joinNode3);

                holder.progressViews = new View[3];
                holder.progressViews[0] = rowView.findViewById(R.id.progress1);
                holder.progressViews[1] = rowView.findViewById(R.id.progress2);
                holder.progressViews[2] = rowView.findViewById(R.id.progress3);

                holder.imageViews = new ImageView[3];
                holder.imageViews[0] = (ImageView) rowView
                        .findViewById(R.id.image1);
                holder.imageViews[1] = (ImageView) rowView
                        .findViewById(R.id.image2);
                holder.imageViews[2] = (ImageView) rowView
                        .findViewById(R.id.image3);

                holder.nameViews = new TextView[3];
                holder.nameViews[0] = (TextView) rowView
                        .findViewById(R.id.name1);
                holder.nameViews[1] = (TextView) rowView
                        .findViewById(R.id.name2);
                holder.nameViews[2] = (TextView) rowView
                        .findViewById(R.id.name3);
                for (int i = 0; i < 3; i++) {
                    holder.joinNodes[i].setOnClickListener(clickListener);
                }
                rowView.setTag(holder);
            }
        } else {
            rowView = convertView;
            holder = (MyJoinViewHolder) rowView.getTag();
        }
        bindChildren(holder, groupPosition);
        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group expands to one row that lays out all of its tiles.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Null or empty data gives 0 groups.
        if (groups != null && groups.size() > 0) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view = null;
        // The header carries no data, so a recycled view is returned unchanged.
        if (convertView == null) {
            view = inflater.inflate(R.layout.my_join_item_group_view, parent,
                    false);
        } else {
            view = convertView;
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Whole rows are not selectable; taps are handled by the listeners on each tile node.
        return false;
    }

    /**
     * Builds one request per tile. The key adds the group and tile index, so file key "abc" in
     * group 2, tile 1 gives "abc_2_1", and the same picture in two places gets separate requests.
     * The tile's progress view is passed in as the placeholder view.
     */
    private void loadImage(ImageView imageView, LiveMessageBean bean,
            View progressView, int group, int child) {
        String url = ServiceCodes.getServiceImageUrl(bean.getSource_pic_name());
        String thumbFileName = FileNameUtil.toFileKey(url);
        MyJoinImageLoader task = new MyJoinImageLoader(this, thumbFileName
                + "_" + group + "_" + child, url, imageView, thumbFileName,
                child);
        task.setWidth(itemWidth);
        task.setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(url));
        task.setPlaceholderView(progressView);
        imageLoader.load(task);
    }

    private void bindChildren(MyJoinViewHolder holder, int groupPosition) {
        // All three slots are hidden first, so a recycled row shows only the tiles of the current
        // group.
        for (int j = 0; j < 3; j++) {
            holder.joinNodes[j].setVisibility(View.INVISIBLE);
        }
        List<LiveMessageBean> childItems = getChildItems(groupPosition, 0);
        int number = childItems.size();
        // Empty slots get their ImageLoader tags cleared; with 2 tiles, only slot 2 is cleared.
        if (number < 3) {
            for (int m = number; m < 3; m++) {
                ImageLoader.clearTags(holder.imageViews[m]);
            }
        }
        // Expects at most three entries per group, because the holder arrays have three slots.
        for (int k = 0; k < number; k++) {
            LiveMessageBean bean = childItems.get(k);
            holder.joinNodes[k].setVisibility(View.VISIBLE);
            // tag1 and tag2 let the shared click listener recover the group position and tile
            // index of the tapped node.
            holder.joinNodes[k].setTag(R.id.tag1, groupPosition);
            holder.joinNodes[k].setTag(R.id.tag2, k);
            holder.nameViews[k].setText(bean.getChannel_name());
            loadImage(holder.imageViews[k], bean,
                    holder.progressViews[k],
                    groupPosition, k);
        }
    }
}
