/*
 * Binds official activity entries into full-width rows showing a cover image, a hot mark, a heat
 * count, a name and a countdown text. The constructor reads the countdown strings and the screen
 * size once. getView reuses holders, picks the countdown by comparing the start and expire times
 * with the current clock, and starts a cover load through loadImage. getImageQueue hands out a
 * scroll listener from the same image loader, and release frees that loader.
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
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.List;

/**
 *官方活动
 */
public class OfficialActivityAdapter extends BaseListAdapter<OfficialActivitiesBean> {

    private ImageLoader imageLoader;
    
    private View.OnClickListener clickListener;
    
    /**
     * Read once from resources; the day count is put in front of endDaysText and startDaysText.
     */
    private final String finishedText;
    private final String endDaysText;
    private final String startDaysText;
    
    private final int screenWidth;
    /**
     * Row height is about 0.556 of the screen width; for a 1080 px screen, (int)(0.5555556 × 1080)
     * = 600 px.
     */
    private final int imageHeight;
    
    /**
     * The context must be an Activity, because it is cast to one to read the screen width.
     */
    public OfficialActivityAdapter(Context context, List<OfficialActivitiesBean> list, View.OnClickListener listener) {
        super(context, list);
        this.clickListener = listener;
        imageLoader = new ImageLoader(context, 3, 1);
        imageLoader.setKeepPlaceholder(true);
        finishedText = context.getString(R.string.finished_text);  
        endDaysText = context.getString(R.string.end_n_days_text);
        startDaysText = context.getString(R.string.n_days_start_text);
        screenWidth = AppUtils.getScreenWidth((Activity) context);
        imageHeight = (int) (0.5555556f*screenWidth);
    }
    
    @Override
    public void release() {
        if (imageLoader!=null) {
            imageLoader.release();
        }
    }

    /**
     * Public so that callers can start a cover load directly. The request tag is the file name
     * plus the row position, and a second URL derived from imageUrl is stored as the fallback.
     */
    public void loadImage(String imageUrl, ImageView imageView, int _position) {
        String fileName = FileNameUtil.getFileName(imageUrl);
        ImageRequest request = new OfficialActivityImageTask(this, fileName+"_"+_position, imageUrl, imageView, fileName, _position);
        request.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(imageUrl);
        request.setWidth(AppUtils.getScreenWidth((Activity) null));
        imageLoader.load(request);
    }
    
    /**
     * Hands the list a ScrollListener obtained from the same image loader that serves the rows.
     */
    public ScrollListener getImageQueue() {
        return imageLoader.createScrollListenerWithQueue(5);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficialActivityViewHolder holder;
        if (convertView == null) {
            holder = new OfficialActivityViewHolder(this);
            convertView = inflater.inflate(R.layout.official_activities_item_view, parent, false);
            if (convertView != null) {
                holder.acNode = convertView.findViewById(R.id.acNode);
                // Each inflated row's clickable node is sized to screenWidth by imageHeight once,
                // so reused rows keep that size.
                ViewMeasureUtil.setSize(holder.acNode, screenWidth, imageHeight);
                holder.imageView = (ImageView)convertView.findViewById(R.id.acImage);
                holder.hotView = (ImageView)convertView.findViewById(R.id.acHot);
                holder.heatView = (TextView)convertView.findViewById(R.id.acHeat);
                holder.timeView = (TextView)convertView.findViewById(R.id.acTime);
                holder.nameView = (TextView)convertView.findViewById(R.id.acName);
                // One shared listener serves all rows; the position tag set further down
                // identifies the row.
                holder.acNode.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }
        }else {
            holder = (OfficialActivityViewHolder) convertView.getTag();
        }
        OfficialActivitiesBean bean = getItem(position);
        // When mark is zero or negative, the hot mark is hidden but keeps its space.
        holder.hotView.setVisibility(bean.getMark()>0 ? View.VISIBLE : View.INVISIBLE); //热门标志
        // A start time still in the future gives the days until start. Otherwise the text gives
        // the days until expiry, or the finished text once expiry has passed.
        String timeText = "";
        if(bean.getStart_time()-System.currentTimeMillis() > 0){
            //活动还没开始
            int days = (int) Math.ceil((bean.getStart_time() - System.currentTimeMillis())*1f/(86400000f));//还有天开始
            timeText = days + startDaysText;
            
        }else{
            //已经开始
            long remainingTime = bean.getExpire_time() - System.currentTimeMillis();
            // Zero or negative remaining time means the activity has ended, and this includes the
            // exact expire moment.
            if (remainingTime<=0) {
                timeText = finishedText;
            } else {
                // Uses the same rounding up as the start countdown.
                int days = (int) Math.ceil(remainingTime*1f/(86400000f));//还有天结束
                timeText = days + endDaysText;
            }
        }
        holder.timeView.setText(timeText);
        holder.nameView.setText(bean.getName());
        // The message count is shown as plain decimal text.
        holder.heatView.setText(""+bean.getMsg_num());//设置热度
        loadImage(bean.getCover_image_url(), holder.imageView, position);
        // The tag is set on every bind so a recycled row points the click listener at its new
        // item.
        holder.acNode.setTag(Integer.valueOf(position));
        return convertView;
    }
    
}
