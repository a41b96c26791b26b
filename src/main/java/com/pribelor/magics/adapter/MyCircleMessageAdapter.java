/*
 * Expandable list adapter for a dated feed of messages. Each group is a day and month header, and
 * each group after the first has one child row holding up to nine image slots in three rows.
 * getChildView inflates or reuses a ChildViewHolder, and bindChildren then resets every slot and
 * calls loadImage for each picture, which queues a MyCircleImageTask on the shared ImageLoader.
 * The add and clear methods change the messages list without notifying the list view.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCircleMessageAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private int imageWidth, imageHeight;
    private List<MyCircleMessageBean> messages;

    public MyCircleMessageAdapter(Context context, View.OnClickListener clickListener,
            List<MyCircleMessageBean> messages) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener=clickListener;
        this.messages = messages;
        // Three columns share the screen width minus 56 dp. On a 1080 px screen where 56 dp is 168
        // px, each slot is (1080 - 168) / 3 = 304 px wide and 304 * 16 / 9 = 540 px tall.
        imageWidth = (int) ((AppUtils.getScreenWidth((Activity) context)-AppUtils.dipToPx(context, 56))/3.0f);
        imageHeight = (int) (imageWidth * (16 / 9.0f));
        imageLoader=new ImageLoader(context, 6, 3);
        imageLoader.setKeepPlaceholder(true);
    }

    /**
     * Makes the slot visible, stores the item on the view and records its group and child position
     * on the item. It then queues a decode at imageWidth, with the progress view as placeholder
     * and the original-image URL as fallback.
     */
    @SuppressLint("NewApi")
    private void loadImage(int groupPosition,int childPosition,ImageViewTag imageView,View progress,MyCircleMessageItemBean item){
        // The request position packs group and child: group 2, child 5 gives 2005. The cache key
        // appends this to the file name, so the same picture in two slots loads as two separate
        // requests.
        int ipos=groupPosition*1000+childPosition;
        imageView.setVisibility(View.VISIBLE);
        imageView.setObj(item);
        item.setCurrentPosition(childPosition);
        item.setGroupPosition(groupPosition);
        String imageURL=ServiceCodes.getServiceImageUrl(item.getSource_pic_name());
        String fileName=FileNameUtil.getFileName(imageURL);
        imageLoader.load(new MyCircleImageTask(this, fileName+ipos, imageURL, imageView, fileName, ipos).setWidth(imageWidth).setPlaceholderView(progress)
                .setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(imageURL)));
    }
    

    /**
     * Lays out a child row for count pictures. Up to 3 shows row one, 4 to 6 shows rows one and
     * two, and 7 or more shows all three rows. Slots past count have their loader tags cleared
     * only in the first two cases. An empty list leaves row one visible with every slot hidden.
     */
    private void bindChildren(ChildViewHolder holder, List<MyCircleMessageItemBean>items,int groupPosition) {
        int count = items.size(),j;
        // Every slot starts INVISIBLE and every progress view GONE, so a reused row shows nothing
        // from its previous group; only the first eight slots have a progress view.
        for (j = 0; j < 9; j++) {
            holder.images[j].setVisibility(View.INVISIBLE);
            if(j<8){holder.progressViews[j].setVisibility(View.GONE);}
        }
        if (count <= 3) {
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.GONE);
            holder.row3.setVisibility(View.GONE);
            for (j = count; j < 9; j++) {
                ImageLoader.clearTags(holder.images[j]);
            }
            for (j = 0; j < count; j++) {
                loadImage(groupPosition,j, holder.images[j],holder.progressViews[j], items.get(j));
            }
        } else if (count > 3 && count <= 6) {
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.VISIBLE);
            holder.row3.setVisibility(View.GONE);
            for (j = count; j < 9; j++) {
                ImageLoader.clearTags(holder.images[j]);
            }
            for (j = 0; j < count; j++) {
                loadImage(groupPosition,j, holder.images[j],holder.progressViews[j], items.get(j));
            }
        } else{
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.VISIBLE);
            holder.row3.setVisibility(View.VISIBLE);
            // With nine or more items, the ninth slot loads no picture: it takes the first item as
            // its object, centered, with the click listener.
            if(count>=9){
                holder.images[8].setVisibility(View.VISIBLE);
                holder.images[8].setObj(items.get(0));
                holder.images[8].setScaleType(ImageView.ScaleType.CENTER);
                holder.images[8].setOnClickListener(clickListener);
            }else{
                holder.images[8].setVisibility(View.INVISIBLE);
                holder.images[8].setOnClickListener(null);
            }
            // Loads at most eight pictures; for example, 12 items fill slots 0 to 7, and the rest
            // get no picture.
            for (j = 0; j < Math.min(count, 8); j++) {
                loadImage(groupPosition,j, holder.images[j],holder.progressViews[j], items.get(j));
            }
        }
    }

    /**
     * Returns null when no list is set; a position out of range throws from List.get.
     */
    public MyCircleMessageBean getMessage(int position){
        return messages == null ? null : messages.get(position);
    }
    private ImageLoader imageLoader;
    public ScrollListener createScrollListener(AbsListView.OnScrollListener listener){
        return imageLoader.createScrollListener(listener, 18);
    }
    /**
     * childPostion is ignored. Every child of a group gets the group's whole picture list, or null
     * when the list or the group's data is missing.
     */
    public List<MyCircleMessageItemBean> getChildItems(int groupPosition,int childPostion){
        return messages == null||messages.get(groupPosition).getData() == null ? null : messages.get(groupPosition).getData();
    }
    public void clear(){
        if(messages!=null){messages.clear();}
    }
    /**
     * Creates the list on first use. The adapter is not notified, so callers must refresh the view
     * themselves.
     */
    public void addMessage(MyCircleMessageBean item){
    	if (messages == null) {
    		messages = new ArrayList<MyCircleMessageBean>();
        }
    	messages.add(item);
    	
    }
    /**
     * A null msList throws from addAll.
     */
    public void addMessages( List<MyCircleMessageBean>msList){
    	if(messages==null){
    		messages=new ArrayList<MyCircleMessageBean>();
    	}
    	messages.addAll(msList);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItems(groupPosition,childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the same packing as loadImage's position. Each group has at most one child, so
        // child ids are group * 1000.
        return groupPosition*1000+childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
       ChildViewHolder holder;
       // A new row looks up its containers, slots and progress views once, sizes every slot to
       // imageWidth by imageHeight and gives it the shared listener, then stores the holder as the
       // view's tag for reuse.
       if(convertView==null){
           holder=new ChildViewHolder(this);
           convertView=inflater.inflate(R.layout.my_cricle_child_item_view, parent, false);
           holder.row1=convertView.findViewById(R.id.childItem1);
           holder.row2=convertView.findViewById(R.id.childItem2);
           holder.row3=convertView.findViewById(R.id.childItem3);
           holder.images[0]=(ImageViewTag)convertView.findViewById(R.id.image1);
           holder.images[1]=(ImageViewTag)convertView.findViewById(R.id.image2);
           holder.images[2]=(ImageViewTag)convertView.findViewById(R.id.image3);
           holder.images[3]=(ImageViewTag)convertView.findViewById(R.id.image4);
           holder.images[4]=(ImageViewTag)convertView.findViewById(R.id.image5);
           holder.images[5]=(ImageViewTag)convertView.findViewById(R.id.image6);
           holder.images[6]=(ImageViewTag)convertView.findViewById(R.id.image7);
           holder.images[7]=(ImageViewTag)convertView.findViewById(R.id.image8);
           holder.images[8]=(ImageViewTag)convertView.findViewById(R.id.image9);
           
           holder.progressViews[0]=convertView.findViewById(R.id.progress1);
           holder.progressViews[1]=convertView.findViewById(R.id.progress2);
           holder.progressViews[2]=convertView.findViewById(R.id.progress3);
           holder.progressViews[3]=convertView.findViewById(R.id.progress4);
           holder.progressViews[4]=convertView.findViewById(R.id.progress5);
           holder.progressViews[5]=convertView.findViewById(R.id.progress6);
           holder.progressViews[6]=convertView.findViewById(R.id.progress7);
           holder.progressViews[7]=convertView.findViewById(R.id.progress8);
           for (int j = 0; j < 9; j++) {
               ViewMeasureUtil.setSize(holder.images[j], imageWidth, imageHeight);
               holder.images[j].setOnClickListener(clickListener);
           }
           convertView.setTag(holder);
       }else{
           holder=(ChildViewHolder)convertView.getTag();
       }
       List<MyCircleMessageItemBean> childItems = getChildItems(groupPosition, childPosition);
       // A group with no data binds as an empty list, which hides every slot.
       bindChildren(holder, childItems == null ? new ArrayList<MyCircleMessageItemBean>() : childItems,groupPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The first group never has a child row; every other group has exactly one while the list
        // is non-empty.
        return groupPosition==0||messages == null || messages.size() == 0 ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMessage(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder(this);
            convertView=inflater.inflate(R.layout.my_cricle_group_item_view, parent, false);
            holder.node=convertView.findViewById(R.id.circleGroupNode);
            holder.dayText=(TextView)convertView.findViewById(R.id.dayText);
            holder.monthText=(TextView)convertView.findViewById(R.id.monthText);
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        MyCircleMessageBean bean=getMessage(groupPosition);
        // A day index of "!" hides both the header and its node; the texts below are still set.
        if("!".equals(bean.getIndexDay())){
            convertView.setVisibility(View.GONE);
            holder.node.setVisibility(View.GONE);
        }else{
            convertView.setVisibility(View.VISIBLE);
            holder.node.setVisibility(View.VISIBLE);
        }
        holder.dayText.setText(bean.getDay());
        // The month number is converted by TimeFormat.toChineseMonth and followed by the month
        // character 月.
        holder.monthText.setText(TimeFormat.toChineseMonth(bean.getMonth())+"月");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they change whenever the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected; clicks reach clickListener through the slots and group views.
        return false;
    }

}
