/*
 * Binds subscribed live channels into rows showing a cover image sized for two columns, a channel
 * name and a new-content marker. getView reuses a SubscribeViewHolder and shows the marker when
 * the bean reports an update. It then queues a rounded-corner cover load, with the row's progress
 * view as placeholder. Each row takes both the click and the long-click listener passed in and
 * carries its position as a tag. A Handler can be attached with setHandler and is returned by the
 * getHandler override.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

/**
 *我的订阅
 */
public class SubscribeLiveAdapter extends BaseListAdapter<MySubscribeLiveMessageBean> {
	
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private ImageLoader imageLoader;
    private final int itemWidth;
    /**
     * Null until setHandler is called; getHandler returns it as is.
     */
    private Handler handler;
    
    /**
     * The context must be an Activity, since it is cast to one to read the screen width.
     */
    public SubscribeLiveAdapter(Context context, List<MySubscribeLiveMessageBean> list,
    		View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        super(context, list);
        imageLoader = new ImageLoader(context, 5, 1);
        imageLoader.setKeepPlaceholder(true);
        this.clickListener = listener;
        this.longClickListener = longClickListener;
        int allPadding = (int) (AppUtils.dipToPx(context, 17)*2);
        int interval = (int) AppUtils.dipToPx(context, 12);
        // Screen width minus two 17dp paddings and one 12dp gap, halved; at 2 px per dp on 1080 px
        // this is (1080 - 68 - 24) / 2 = 494.
        int width = (AppUtils.getScreenWidth((Activity) context)-allPadding-interval)/2;
        this.itemWidth = width;
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void release() {
        if (imageLoader!=null) {
            imageLoader.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	SubscribeViewHolder holder;
        if (convertView == null) {
            holder = new SubscribeViewHolder(this);
            convertView = inflater.inflate(R.layout.my_subscribe_live_item_view, parent, false);
            if (convertView != null) {
                holder.liveNode = convertView.findViewById(R.id.liveNode);
                holder.progress = convertView.findViewById(R.id.progress);
                holder.newMessageView = convertView.findViewById(R.id.newMessageView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image1);
                holder.nameView = (TextView) convertView.findViewById(R.id.name1);
                // Both listeners are attached once per inflated row; the position tag set while
                // binding identifies the row to each of them.
                holder.liveNode.setOnClickListener(clickListener);
                holder.liveNode.setOnLongClickListener(longClickListener);
                convertView.setTag(holder);
            }
        }else {
            holder = (SubscribeViewHolder) convertView.getTag();
        }
        MySubscribeLiveMessageBean mb = getItem(position);
        // A null item leaves the recycled row's previous content and tag in place.
        if (mb != null) {
        	holder.nameView.setText(mb.getChannel_name());
        	// The marker is set in both branches, so a recycled row does not keep its previous
        	// item's marker.
        	if (mb.isUpdate()) {
        		holder.newMessageView.setVisibility(View.VISIBLE);
			}else {
				holder.newMessageView.setVisibility(View.GONE);
			}
        	String imageUrl = ServiceCodes.getServiceImageUrl(mb.getSource_pic_name());
            String fileName = FileNameUtil.getFileName(imageUrl);
            // The tag is the file name plus the position, and the fallback URL is derived from
            // imageUrl by ServiceCodes.
            imageLoader.load(new SubscribeImageTask(this, fileName+"_"+position, imageUrl, holder.imageView, fileName, position)
            .setWidth(itemWidth).setPlaceholderView(holder.progress)
            .setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(imageUrl)));
            holder.liveNode.setTag(Integer.valueOf(position));
		}
        return convertView;
    }
    
}
