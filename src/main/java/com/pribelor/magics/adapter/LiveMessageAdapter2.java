/*
 * Binds a list whose items are each a row of up to three joined-live entries. getView creates or
 * reuses a LiveJoinViewHolder. bindItem then hides all three slots, shows one slot per bean, sets
 * its name and starts an image load through loadJoinImage. Every slot shares the click listener
 * given to the constructor and carries its row and slot index as tags. The image loader is created
 * once in the constructor and is freed by release.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

/**
 *我加入的直播2
 */
public class LiveMessageAdapter2 extends BaseListAdapter<List<LiveMessageBean>> {
    
    private View.OnClickListener clickListener;
    /**
     * Decode width for every slot image, computed once in the constructor.
     */
    private final int itemWidth;
    private ImageLoader imageLoader;
    
    /**
     * The context must be an Activity, since it is cast to one to read the screen width.
     */
    public LiveMessageAdapter2(Context context, List<List<LiveMessageBean>> list, View.OnClickListener listener) {
        super(context, list);
        imageLoader = new ImageLoader(context, 6, 1);
        imageLoader.setKeepPlaceholder(true);
        this.clickListener = listener;
        int margin = (int) (AppUtils.dipToPx(context, 17)*2);
        int space = (int) (AppUtils.dipToPx(context, 12)*2);
        // Screen width minus two 17dp margins and two 12dp gaps, split over three columns; at 2 px
        // per dp on a 1080 px screen this is (1080 - 68 - 48) / 3 = 321 after integer division.
        int width = (AppUtils.getScreenWidth((Activity) context)-margin-space)/3;
        this.itemWidth = width;
    }

    /**
     * Builds the server image URL from the bean's picture name and queues a rounded-corner request
     * for it. The request tag joins the file name with the row position, and the slot's progress
     * view is handed over as the placeholder.
     */
    private void loadJoinImage(ImageView imageView, View progressView, LiveMessageBean bean, int _position) {
        String imageUrl = ServiceCodes.getServiceImageUrl(bean.getSource_pic_name());
        String fileName = FileNameUtil.getFileName(imageUrl);
        // The fallback URL is derived by ServiceCodes from imageUrl itself, not from the bean.
        imageLoader.load(new LiveJoinImageTask(this, fileName+"_"+_position, imageUrl, imageView, fileName, _position)
                .setWidth(itemWidth).setPlaceholderView(progressView)
                .setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(imageUrl)));
    }
    
    /**
     * Fills one row; each inner list must hold at most three beans, because the holder arrays have
     * exactly three slots.
     */
    private void bindItem(LiveJoinViewHolder holder, int position) {
        for (int i=0; i<3; i++) {
            // All slots are hidden first so a recycled row does not keep entries from its previous
            // item when this row has fewer beans. INVISIBLE keeps their layout space, so the
            // columns stay in place.
            holder.joinNodes[i].setVisibility(View.INVISIBLE);
        }
        List<LiveMessageBean> list = getItem(position);
        int size = list.size();
        for (int i=0; i<size; i++) {
            LiveMessageBean bean = list.get(i);
            holder.joinNodes[i].setVisibility(View.VISIBLE);
            // Row and slot index are stored on the clickable node so the shared listener can find
            // the exact bean; for example tag1 = 4 with tag2 = 2 means the third bean of row 4.
            holder.joinNodes[i].setTag(R.id.tag1, position);
            holder.joinNodes[i].setTag(R.id.tag2, i);
            holder.nameViews[i].setText(bean.getChannel_name());
            // The row position, not the slot index, is passed as the request's extra value and tag
            // suffix.
            loadJoinImage(holder.imageViews[i], holder.progressViews[i], bean, position);
        }
    }
    
    /**
     * Frees the image loader created in the constructor.
     */
    @Override
    public void release() {
        if (imageLoader!=null) {
            imageLoader.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveJoinViewHolder holder;
        // With no recycled view, the row layout is inflated and the three slots' views are looked
        // up once into a new holder.
        if (convertView == null) {
            holder = new LiveJoinViewHolder(this);
            convertView = inflater.inflate(R.layout.my_join_item_view, parent, false);
            if (convertView != null) {
                holder.joinNodes = new View[3];
                holder.joinNodes[0] = (View) convertView.findViewById(R.id.joinNode1);
                holder.joinNodes[1] = (View) convertView.findViewById(R.id.joinNode2);
                holder.joinNodes[2] = (View) convertView.findViewById(R.id.joinNode3);
                
                holder.progressViews = new View[3];
                holder.progressViews[0] = convertView.findViewById(R.id.progress1);
                holder.progressViews[1] = convertView.findViewById(R.id.progress2);
                holder.progressViews[2] = convertView.findViewById(R.id.progress3);
                
                holder.imageViews = new ImageView[3];
                holder.imageViews[0] = (ImageView) convertView.findViewById(R.id.image1);
                holder.imageViews[1] = (ImageView) convertView.findViewById(R.id.image2);
                holder.imageViews[2] = (ImageView) convertView.findViewById(R.id.image3);
                
                holder.nameViews = new TextView[3];
                holder.nameViews[0] = (TextView) convertView.findViewById(R.id.name1);
                holder.nameViews[1] = (TextView) convertView.findViewById(R.id.name2);
                holder.nameViews[2] = (TextView) convertView.findViewById(R.id.name3);
                
                // Listeners are attached only when a row is created and stay on recycled rows; the
                // tags set in bindItem tell clicks apart.
                for (int i=0; i<3; i++) {
                    holder.joinNodes[i].setOnClickListener(clickListener);
                }
                // The holder is stored as the view's tag so the else branch can fetch it back on
                // reuse.
                convertView.setTag(holder);
            }
        }else {
            holder = (LiveJoinViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows.
        bindItem(holder, position);
        return convertView;
    }

}
