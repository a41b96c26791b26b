/*
 * Pages through live messages in a ViewPager. Each page shows the message's picture, optional
 * text, sender, praise count, place and time, plus any GIF overlays described in its JSON
 * metadata. Destroyed pages are detached and pooled, and instantiateItem reuses the oldest one
 * before inflating a new one, so bindItemView has to reset every view it touches. All images go
 * through one ImageLoader with tags built from file name and position, which cancelImageLoad
 * depends on, and releaseImages frees that loader. The message list is the caller's own, so
 * removals here change it too.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.InfiniteViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.views.LMovieImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveMessageAdapter extends PagerAdapter {

	private List<LiveMessageBean> messages;
	
	private Activity activity;
	
	private List<View> recycledViews = new ArrayList<>();
	
	private int avatarSize;
	
	private ImageLoader imageLoader;
	
	private int screenWidth;
	
	private int screenHeight;
	
	private View.OnClickListener clickListener;
	
	public LiveMessageAdapter(Activity activity,List<LiveMessageBean> messages,View.OnClickListener clickListener){
		this.messages = messages;
		this.activity = activity;
		this.clickListener= clickListener;
		
		avatarSize = (int) AppUtils.dipToPx(activity, 37);
		imageLoader = new ImageLoader(activity,5,1);
		imageLoader.setKeepPlaceholder(true);
		// Real screen size, used to turn the overlay fractions from the GIF metadata into pixels.
		screenWidth = AppUtils.getRealWidth(activity);
		screenHeight = AppUtils.getRealHeight(activity);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = obtainView(container,position);
		container.addView( view);
		return view;
	}
	
	public void loadSourceImage(int position,ImageView imageView,View progress,LiveMessageBean iMBean){
		String url = ServiceCodes.getServiceImageUrl(iMBean.getSource_pic_name());
		// Same file-name-plus-position form that cancelImageLoad rebuilds from a URL.
		String tag =FileNameUtil.getFileName(url)+"_"+position;
		MessageImageRequest request = new MessageImageRequest(this, tag, url, imageView, FileNameUtil.getFileName(url), position);
		// Decoded at full screen width. The progress view stands in as placeholder until the
		// picture arrives, and the original-image URL is the fallback.
		request.width= AppUtils.getScreenWidth(activity);
		request.placeholderView =progress;
		request.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(url);
		imageLoader.load(request);
	}
	
	private View obtainView(ViewGroup container, int position) {
		View view;
		if(recycledViews.size()>0){
			view = recycledViews.remove(0);
		}else{
			view = activity.getLayoutInflater().inflate(R.layout.circle_message_item_view, container,false);
			// Only freshly inflated pages get the listener; pooled pages already have it.
			view.setOnClickListener(clickListener);
		}
		bindItemView( view,position);
		return view;
	}

	public LiveMessageBean getMessage(int position){
		return messages.get(position);
	}
	
	private void bindItemView(View view ,int position) {
		ImageView imageView =(ImageView) view.findViewById(R.id.image1);
		LiveMessageBean iMBean = messages.get(position);
		
		RelativeLayout layoutRoot = (RelativeLayout) view.findViewById(R.id.movieRoot);
		// Removes the overlays left from the message this recycled page showed before.
		layoutRoot.removeAllViews();
		if(!StringUtils.isEmpty(iMBean.getGif_meta_data())){
			Type type = new GifArListTypeToken(this).getType();
			List<GifArBean> gifArs = null ;
			try {
				gifArs=AppUtils.getGson().fromJson(iMBean.getGif_meta_data(),type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(gifArs!=null&&gifArs.size()>0){
				// g counts overlays from 1 so each gets its own tag; for example, the second
				// overlay on page 3 is tagged with its file name followed by _3ar2.
				int g=0;
				for (GifArBean arBean : gifArs) {
					g++;
					LMovieImageView movieView = new LMovieImageView(activity);
					layoutRoot.addView(movieView);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) movieView.getLayoutParams();
					// Sizes and margins are fractions of the real screen; for example, width 0.5
					// on a 1080px-wide screen gives 540px.
					params.width = (int) (screenWidth*(arBean.getWidth()));
					params.height = (int) (screenHeight*(arBean.getHeight()));
					params.leftMargin = (int) (screenWidth*(arBean.getLeft()));
					params.topMargin = (int) (screenHeight*(arBean.getTop()));
					movieView.setLayoutParams(params);
					movieView.setRotation(arBean.getRotZ());
					// Scale falls back to 1 and is applied equally on both axes.
					float scale = StringUtils.parseFloat(arBean.getScale(), 1);
					movieView.setScaleX(scale);
					movieView.setScaleY(scale);
					String imageUrl = arBean.getUrl();
					String filename=FileNameUtil.getFileName(imageUrl);
					ArGifRequest request = new ArGifRequest(this, filename+"_"+position+"ar"+g,imageUrl, movieView, filename,position);
					// Marked as a GIF and cached under the AR cache directory; the decode width
					// matches the overlay's pixel width.
					request.isGif = true;
					request.baseDir = Constant.AR_CACHE_DIR;
					request.width=(int) (screenWidth*(arBean.getWidth()));
					request.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(imageUrl);
					imageLoader.load(request);
				}
			}
			
		}
		
		TextView textView = (TextView) view.findViewById(R.id.text1);
		if(!StringUtils.isEmpty(iMBean.getMsg_text())){
			textView.setVisibility(View.VISIBLE);
			textView.setText(iMBean.getMsg_text());
			// The text offset is a fraction of screen height, 0.2 by default; for example, 0.2 on
			// a 1920px-high screen moves the text down 384px.
			float ratio = StringUtils.parseFloat(iMBean.getText_position(), 0.2f);
			ViewHelper.setTranslationY(textView, (int)(ratio*AppUtils.getScreenHeight(activity)));
		}else{
			textView.setVisibility(View.GONE);
		}
		ImageView headImage = (ImageView) view.findViewById(R.id.headImage);
		TextView praiseText =(TextView) view.findViewById(R.id.praise);
		TextView vVideo = (TextView) view.findViewById(R.id.vTime);
		TextView name = (TextView) view.findViewById(R.id.name);
		View progress = view.findViewById(R.id.progress);
		
		// Each clickable view carries its page position, so the shared listener can tell which
		// message was hit.
		headImage.setTag(Integer.valueOf(position));
		headImage.setOnClickListener(clickListener);
		vVideo.setTag(Integer.valueOf(position));
		vVideo.setOnClickListener(clickListener);
		name.setTag(Integer.valueOf(position));
		name.setOnClickListener(clickListener);
		praiseText.setTag(Integer.valueOf(position));
		praiseText.setOnClickListener(clickListener);
		
		praiseText.setText(""+iMBean.getPraise_num());
		if(iMBean.getPraised()>0){
			praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_on_ic, 0, 0, 0);
		}else{
			praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_off_ic, 0, 0, 0);
		}
		name.setText(iMBean.getSender_name());
		StringBuilder sbuilder = new StringBuilder();
		// City and district are shown only when both are present, followed by three spaces before
		// the MM-dd HH:mm time.
		if(!StringUtils.isEmpty(iMBean.getLbs_district())&&!StringUtils.isEmpty(iMBean.getLbs_city())){
			sbuilder.append(iMBean.getLbs_city()).append(" ").append(iMBean.getLbs_district()).append("   ");
		}
		sbuilder.append(TimeFormat.formatDate(iMBean.getCtime(), "MM-dd HH:mm"));
		vVideo.setText(sbuilder.toString());
		String url = iMBean.getSender_avatar();
		String name2=FileNameUtil.getFileName(url);
		// Round avatar decoded at 37dp; the avatar and the source picture go through the same
		// loader.
		SenderAvatarRequest request = new SenderAvatarRequest(this, name2+"_"+position, url,headImage, name2, position);
		request.setWidth(avatarSize);
		imageLoader.load(request);
		loadSourceImage(position, imageView,progress,iMBean);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View root = (View) object;
		// The page is detached but kept, so obtainView can bind it to another position.
		container.removeView(root);
		recycledViews.add(root);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An InfiniteViewPager wrapper is matched through its first child.
		if (view instanceof InfiniteViewPager) {
            return ((InfiniteViewPager) view).getChildAt(0) == object;
        } else {
            return view == object;
        }
	}
	
	public boolean cancelImageLoad(String url,int position){
		// Reports whether the source picture request for this URL and position is still pending,
		// rebuilding its tag the way loadSourceImage does. Returns false when no loader exists.
		boolean isPending = false;
		if(imageLoader!=null){
			String tag = FileNameUtil.getFileName(url)+ "_"+position;
			isPending=imageLoader.isPending(tag);
		}
		return isPending;
	}

	@Override
	public int getCount() {
		
		return messages.size();
	}
	
	public LiveMessageBean removeMessage(int position){
		// Removes the message from the caller's list, so the pager's count changes with it.
		return messages.remove(position);
	}

	public LiveMessageBean getItem(int position){ return getMessage(position); }

	public List<LiveMessageBean> getItems(){ return messages; }

	public LiveMessageBean removeItem(int position){ return removeMessage(position); }

	public void releaseImages(){
		if(imageLoader!=null){
			imageLoader.release();
		}
	}
	
	public List<LiveMessageBean> getMessages() {
		return messages;
	}
	
}
