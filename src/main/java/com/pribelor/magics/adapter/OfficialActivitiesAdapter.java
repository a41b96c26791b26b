/*
 * Grid adapter in which each list row is an array of two entries shown side by side. getView
 * always binds the left cell from element 0 and binds the right cell only when element 1 is
 * non-null. Photos go through one ImageLoader as BigPhotoTask requests, and sender avatars go
 * through a second loader as AvatarTask2 requests, both sized from values computed once in the
 * constructor. release stops both loaders.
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
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.pribelor.magics.net.ImageBinder;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.List;

public class OfficialActivitiesAdapter extends BasicAdapter<PublicCircleDetailsBean[]> {

    private ImageLoader imageLoader;
    private ImageLoader headLoader;
    private int itemWidth , itemHeight ,headSize;
    private View.OnClickListener clickListener;
    int spacing;
    public OfficialActivitiesAdapter(Context context, List<PublicCircleDetailsBean[]> datas, View.OnClickListener clickListener) {
        super(context, datas);
        this.clickListener=clickListener;
        imageLoader=new ImageLoader(context, 5, 3);
        imageLoader.setKeepPlaceholder(true);
        // Avatars get the gray head drawable as their placeholder.
        headLoader=new ImageLoader(context, 2, 1);
        headLoader.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
        // Two columns share the screen width minus 30 dp. If the screen is 1080 px and 30 dp is 90
        // px, each cell is 495 px wide and 495 * 16 / 9 = 880 px tall.
        itemWidth= (int) ((AppUtils.getScreenWidth((Activity) context)-AppUtils.dipToPx(context,30))/2.0f);
        itemHeight=(int)(itemWidth*(16/9.0f));
        
        // spacing is the corner radius BigPhotoTask applies to tall photos; headSize is the decode
        // width for avatars.
        spacing=(int) AppUtils.dipToPx(context, 3);
        headSize=(int) AppUtils.dipToPx(context, 31);
    }
    
    @Override
    public void release() {
        if (imageLoader!=null) {
            imageLoader.release();
        }
        if(headLoader!=null){
        	headLoader.release();
        }
    }

    /**
     * 加载图片
     * 
     * @param url
     * @param imageView
     * @param groupPosition
     *            dayIndex
     * @param childPosition
     *            elementIndex
     */
    public void loadImage(String url, ImageView imageView, int groupPosition, int childPosition) {
        String fileName=FileNameUtil.getFileName(url);
        // The key is file name, row and column: the right photo of file F in row 4 gets F_4_1. The
        // request's index is the row.
        String key=fileName+"_"+groupPosition+"_"+childPosition;
        ImageRequest task=new BigPhotoTask(this, key, url, imageView,fileName,groupPosition);
        task.fallbackUrl=ServiceCodes.getServiceOriginalImageUrl(url);
        task.setWidth(itemWidth);
        imageLoader.load(task);
    }

   
    public ScrollListener newScrollListener(){
        return imageLoader.createScrollListenerWithQueue(12);
    }
    /**
     * 加载tx
     * @param url
     * @param imageView
     * @param groupPosition
     * @param childPosition
     */
    public void loadAvatar(String url,ImageView imageView,int groupPosition, int childPosition){
    	String fileName=FileNameUtil.getFileName(url);
        // Avatar keys multiply the row by 10000, so row 4 gives F_40000_0. Avatars go to
        // headLoader at headSize width and have no fallback URL.
        String key=fileName+"_"+(groupPosition * 10000)+"_"+childPosition;
        ImageRequest task=new AvatarTask2(this, key, url, imageView,fileName,groupPosition);
        task.setWidth(headSize);
        headLoader.load(task);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficialActivityHolder holder = null;
        if (convertView == null) {
            holder = new OfficialActivityHolder(this);
            convertView=inflater.inflate(R.layout.official_activities_details_item_view, parent, false);
            if (convertView!=null) {
                holder.acNode=convertView.findViewById(R.id.acNode);
                holder.node1=convertView.findViewById(R.id.node1);
                holder.node2=convertView.findViewById(R.id.node2);
                ViewMeasureUtil.setSize(holder.node1, itemWidth, itemHeight);
                ViewMeasureUtil.setSize(holder.node2, itemWidth, itemHeight);
                holder.image1=(ImageView) convertView.findViewById(R.id.image1);
                holder.image2=(ImageView) convertView.findViewById(R.id.image2);
                holder.mark1=(ImageView) convertView.findViewById(R.id.mark1);
                holder.mark2=(ImageView) convertView.findViewById(R.id.mark2);
                holder.headView1=(ImageView) convertView.findViewById(R.id.headView1);
                holder.headView2=(ImageView) convertView.findViewById(R.id.headView2);
                holder.praiseNum1=(TextView) convertView.findViewById(R.id.praiseNum1);
                holder.praiseNum2=(TextView) convertView.findViewById(R.id.praiseNum2);
                holder.sendName1=(TextView) convertView.findViewById(R.id.sendName1);
                holder.sendName2=(TextView) convertView.findViewById(R.id.sendName2);
                holder.audioIc1=(ImageView)convertView.findViewById(R.id.audioIC1);
                holder.audioIc2=(ImageView)convertView.findViewById(R.id.audioIC2);
                // Both cells share the click listener; their view tags carry the row position.
                holder.node1.setOnClickListener(clickListener);
                holder.node2.setOnClickListener(clickListener);
               
                convertView.setTag(holder);
            }
        } else {
            holder = (OfficialActivityHolder) convertView.getTag();
        }
        // Tags are set on every bind because a reused view may now show a different row.
        holder.node1.setTag(position);
        holder.node2.setTag(position);
    	PublicCircleBean[] data = getItem(position);
    	// Element 0 is read without a null check, so every row needs a left entry.
    	PublicCircleBean bean=data[0];
    	loadImage(bean.getSource_pic_name(), holder.image1, position, 0);
    	loadAvatar(bean.getSender_avatar(), holder.headView1, position, 0);
    	holder.sendName1.setText(bean.getSender_name());
    	holder.node1.setVisibility(View.VISIBLE);
        // Only rows 0 and 1 carry marks. Row 0 shows ranking_1 on the left and ranking_2 on the
        // right, row 1 shows ranking_3 on the left only, and other rows hide both marks.
        if(position==0){
        	holder.mark1.setVisibility(View.VISIBLE);
        	holder.mark1.setImageResource(R.drawable.official_activities_ranking_1);
        }else if(position==1){
        	holder.mark1.setVisibility(View.VISIBLE);
        	holder.mark1.setImageResource(R.drawable.official_activities_ranking_3);
        }else{
        	holder.mark1.setVisibility(View.GONE);
        }
        
        holder.praiseNum1.setText(bean.getPraise_num()+"");
        // The praise icon uses the on drawable when getPraised() is above zero and sits to the
        // left of the count.
        holder.praiseNum1.setCompoundDrawablesWithIntrinsicBounds(bean.getPraised()>0?R.drawable.official_activities_praise_num_on:R.drawable.official_activities_praise_num_off, 0, 0, 0);
        PublicCircleBean bean2=data[1];
        // A missing right entry leaves node2 INVISIBLE rather than GONE, so the row keeps the
        // right cell's space.
        if(data[1]!=null){
        	holder.node2.setVisibility(View.VISIBLE);
        	loadImage(bean2.getSource_pic_name(), holder.image2, position, 1);
        	// The right avatar is also keyed with column 0, so its key differs from the left
        	// avatar's only by file name.
        	loadAvatar(bean2.getSender_avatar(), holder.headView2, position, 0);
        	holder.sendName2.setText(bean2.getSender_name());
            
        	if(position==0){
	        	holder.mark2.setVisibility(View.VISIBLE);
	        	holder.mark2.setImageResource(R.drawable.official_activities_ranking_2);
        	}else{
	        	holder.mark2.setVisibility(View.GONE);
	        }
	        holder.praiseNum2.setText(bean2.getPraise_num()+"");
	        holder.praiseNum2.setCompoundDrawablesWithIntrinsicBounds(bean2.getPraised()>0?R.drawable.official_activities_praise_num_on:R.drawable.official_activities_praise_num_off, 0, 0, 0);
        }else{
        	holder.node2.setVisibility(View.INVISIBLE);
        }
        
        // Both audio icons are reset to GONE on every bind. ImageBinder then gets each non-null
        // entry's sound name together with its icon.
        holder.audioIc1.setVisibility(View.GONE);
        holder.audioIc2.setVisibility(View.GONE);
        if(bean!=null){ImageBinder.bindImage(bean.getSource_sound_name(), holder.audioIc1);}
        if(bean2!=null){ImageBinder.bindImage(bean2.getSource_sound_name(), holder.audioIc2);}
        return convertView;
    }

}
