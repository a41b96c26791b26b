/*
 * Fills a three-column grid of circle history cells from CircleHistoryBean items. Cell sizes are
 * computed once from the screen width, and each cell's views are looked up once and kept in a
 * CircleHistoryViewHolder. What a cell shows depends on the item's fromId: "live" and "circle"
 * items show fixed icons, and any other shows the sender's name and a round avatar from a second
 * loader. Any item with a URL also gets its picture through CircleImageLoader. Both loaders must
 * be freed with release().
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.net.ImageBinder;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ImageOverView;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.views.LGridView;

import java.util.List;

public class CircleHistoryAdapter extends BaseListAdapter<CircleHistoryBean>{
	
	private View.OnClickListener clickListener;
	
	private LGridView gridView;
	
	private int itemWidth;
	
	private int imageHeight;
	
	private ImageLoader imageLoader;
	
	private int cellHeight;
	
	private ImageLoader avatarLoader;
	
	private int headerSize;
	
	private String circleTitle;
	
	/**
	 * Returns a ScrollListener from the main image loader, built around the given listener; the
	 * avatar loader takes no part.
	 */
	public ScrollListener createScrollListener(
			AbsListView.OnScrollListener listener) {
		return imageLoader.createScrollListener(listener,15);
	}

	public CircleHistoryAdapter(Context context, List<CircleHistoryBean> list,LGridView gridView,View.OnClickListener clickListener) {
		super(context, list);
		this.clickListener = clickListener;
		this.gridView = gridView;
		// Three columns share the screen width after 60dp is subtracted. For example, if 60dp is
		// 180px on a 1080px screen, each item is (1080-180)/3 = 300px wide, the image is 300*16/9
		// = 533px tall, and the cell adds 13dp below the image.
		itemWidth = (int) ((AppUtils.getScreenWidth((Activity)context)-AppUtils.dipToPx(context, 20*3)) / 3.0f);
		imageHeight = (int)(itemWidth*(16f/9f));
		cellHeight = (int) (imageHeight+AppUtils.dipToPx(context, 13));
		headerSize = (int)AppUtils.dipToPx(context, 52);
		
		// The loader for cell pictures keeps its placeholder. Avatars use a separate loader whose
		// placeholder is the default gray head.
		imageLoader = new ImageLoader(context,5,1);
		imageLoader.setKeepPlaceholder(true);
		
		avatarLoader = new ImageLoader(context,2,1);
		avatarLoader.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
		
		circleTitle = context.getString(R.string.public_circle_title_text);
	}
	
	private void loadAvatar(ImageView targetView,String url,int position){
		String name= FileNameUtil.getFileName(url);
		CircleAvatarRequest request = new CircleAvatarRequest(this,name+"_"+position, url, targetView,position);
		request.setWidth(headerSize);
		avatarLoader.load(request);
	}
	
	@Override
	public void release() {
		if(imageLoader!=null)
			imageLoader.release();
		if(avatarLoader!=null)
			avatarLoader.release();
	}

	public void recycleImage(View convertView){
		ImageLoader.clearTags(convertView);
	}
	
	public void loadCircleImage( ImageView circleImageView,String url,int position,boolean isPortrait){
		String name=FileNameUtil.getFileName(url);
		// Width is the column width, with the original-image URL as fallback. Portrait requests
		// keep their ratio and get id -10, which CircleImageLoader.applyTo uses to play an opening
		// animation.
		CircleImageLoader request = new CircleImageLoader(this,name+"_"+position,url, circleImageView,name,position);
		request.setWidth(itemWidth);
		request.setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(url));
		request.setId(isPortrait?-10:0);
		request.setKeepRatio(isPortrait);
		imageLoader.load(request);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleHistoryViewHolder holder;
		if(convertView==null){
			holder = new CircleHistoryViewHolder(this);
			convertView = inflater.inflate(R.layout.home_circle_item_view, parent,false);
			holder.nodeView = convertView.findViewById(R.id.circleNode);
			holder.newMessageBadge = convertView.findViewById(R.id.newMessageView);
			holder.circleImage = (ImageOverView) convertView.findViewById(R.id.circleImage);
			holder.circleImageIcon = (ImageView)convertView.findViewById(R.id.circleImageIcon);
			holder.headerImage = (ImageView)convertView.findViewById(R.id.headerImage);
			ViewMeasureUtil.setSize(holder.circleImageIcon, itemWidth, imageHeight);
			ViewMeasureUtil.setSize(holder.circleImage, itemWidth, imageHeight);
			ViewMeasureUtil.setSize(holder.nodeView, itemWidth, cellHeight);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.contentText =(TextView) convertView.findViewById(R.id.circleText);
			holder.nodeView.setOnClickListener(clickListener);
			holder.audioIcon=(ImageView) convertView.findViewById(R.id.audioIC);
			convertView.setTag(holder);
		}else{
			holder = (CircleHistoryViewHolder) convertView.getTag();
		}
		// While the grid is scrolling nothing is rebound, so a recycled cell keeps showing its
		// previous item's content.
		if(!gridView.isScrolling()){
			CircleHistoryBean bean = getItem(position);
			if(bean.getReadState()==0){
				holder.newMessageBadge.setVisibility(View.VISIBLE);
			}else{
				holder.newMessageBadge.setVisibility(View.GONE);
			}
			holder.circleImage.reset(); 
			if("live".equals(bean.getFromId())){
				holder.nameText.setText("");
				holder.contentText.setText("");
				holder.circleImageIcon.setScaleType(ImageView.ScaleType.CENTER);
				holder.circleImageIcon.setBackgroundResource(R.drawable.activities_default_ic);
				holder.circleImageIcon.setImageResource(0);
				holder.circleImageIcon.setVisibility(View.VISIBLE);
				holder.headerImage.setVisibility(View.INVISIBLE);
			}else if("circle".equals(bean.getFromId())){
				// Circle entries never show the unread badge, whatever the read-state check above
				// decided.
				holder.newMessageBadge.setVisibility(View.GONE);
				holder.nameText.setText("");
				holder.contentText.setText(circleTitle);
				holder.circleImageIcon.setScaleType(ImageView.ScaleType.CENTER);
				holder.circleImageIcon.setImageResource(R.drawable.home_cricle_entry_bg_normal);
				holder.circleImageIcon.setBackgroundResource(R.drawable.home_circle_green_bg);
				holder.circleImageIcon.setVisibility(View.VISIBLE);
				holder.headerImage.setVisibility(View.INVISIBLE);
			}else{
				holder.circleImageIcon.setVisibility(View.GONE);
				holder.contentText.setText("");
				holder.circleImage.setImageResource(0);
				holder.nameText.setText(bean.getFromName());
				holder.headerImage.setVisibility(View.VISIBLE);
				loadAvatar(holder.headerImage, bean.getFromAvatar(), position);
			}
			if(position==0||position==1){
				ImageLoader.clearTags(holder.circleImage);
			}
			// Without a URL the picture is cleared, so a recycled cell does not show another
			// item's image.
			if(bean.getUrl()==null){
				holder.circleImage.setImageDrawable(null);
				holder.audioIcon.setVisibility(View.GONE);
			}else{
				loadCircleImage(holder.circleImage,bean.getUrl(),position,false);
				// The audio icon is hidden first; ImageBinder then gets the item's sound name and
				// the icon.
				holder.audioIcon.setVisibility(View.GONE);
				ImageBinder.bindImage(bean.getSource_sound_name(), holder.audioIcon);
			}
			// Position tag read by the click listener, which is attached only when the cell is
			// inflated.
			holder.nodeView.setTag(position);
		}
		return convertView;
	}
}
