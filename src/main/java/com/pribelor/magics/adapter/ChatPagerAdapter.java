/*
 * Pages through chat messages, one page per message, in a ViewPager that may be an
 * InfiniteViewPager. instantiateItem takes a page from the recycled list or inflates a new one,
 * and bindItem redraws it. A page shows GIF overlays parsed from the message's AR JSON and placed
 * as fractions of the real screen size, text at a fractional height, the sender name, a location
 * and time line, the avatar and the bubble image. destroyItem returns pages to the recycled list,
 * and destroy frees the single image loader that all pages share.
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
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.InfiniteViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.views.LMovieImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息 ViewPager 的适配器
 */
public class ChatPagerAdapter extends PagerAdapter {
	
	private List<ChatMessageBean> messages;
	/**
	 * Pages removed by destroyItem wait here and are reused in order, oldest first.
	 */
	private List<View> recycledViews = new ArrayList<View>();
	private View.OnClickListener clickListener;
	private Activity activity;
	private ImageLoader imageLoader;

	private int avatarSize;
	private String defaultAvatar;
	private String userName;
	
	private int screenWidth;
	private int screenHeight;

	public ChatPagerAdapter(Activity activity, List<ChatMessageBean> messages, View.OnClickListener listener, String userName, String defaultAvatar) {
		this.messages = messages;
		this.activity = activity;
		this.clickListener = listener;
		
		this.userName = userName;
		this.defaultAvatar = defaultAvatar;
		avatarSize = (int) AppUtils.dipToPx(activity, 33);
		imageLoader = new ImageLoader(activity, 5, 1);
		
		// Real screen size, used to turn overlay fractions into pixels.
		screenWidth = AppUtils.getRealWidth(activity);
		screenHeight = AppUtils.getRealHeight(activity);
	}
	
	private View obtainItemView(ViewGroup container, int position) {
		View itemView;
		if (recycledViews.size() > 0) {
			itemView =  recycledViews.remove(0);
		} else {
			itemView = this.activity.getLayoutInflater().inflate(R.layout.chat_message_item_view, container,
					false);
			// Only freshly inflated pages get the click listener; recycled pages already carry it.
			itemView.setOnClickListener(this.clickListener);
		}
		bindItem(itemView, position);
		return itemView;
	}
	
	public ChatMessageBean getMessage(int position) {
		return this.messages.get(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = obtainItemView(container, position);
		container.addView(itemView);
		return itemView;
	}
	
	/**
	 * An empty url clears the image. Otherwise the request decodes at screen width, uses
	 * progressView as its placeholder and takes a fallback url from ServiceCodes. Its key, the
	 * file name plus "_" plus the position, is the form that isLoaded checks.
	 */
	public void loadBubbleImage(int position, ImageView imageView, View progressView, ChatMessageBean info) {
		if (StringUtils.isEmpty(info.getUrl())) {
			imageView.setImageDrawable(null);
		} else {
			String key = FileNameUtil.getFileName(info.getUrl()) + "_" + position;
			ImageRequest request = new ErrorImageTask(this, key, 
					info.getUrl(), imageView, FileNameUtil.getFileName(info.getUrl()), position ) ;
			request.width = AppUtils.getScreenWidth(activity);
			request.placeholderView = progressView;
			request.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(info.getUrl());
			imageLoader.load(request);
		}
	}
	
	private void bindItem(View contentView, int position) {
		ChatMessageBean info = messages.get(position);
		ImageView image1 = (ImageView) contentView.findViewById(R.id.image1);
		RelativeLayout movieRoot = (RelativeLayout) contentView.findViewById(R.id.movieRoot);
		// Clears any overlays a recycled page still holds from its previous message.
		movieRoot.removeAllViews();
		if (!StringUtils.isEmpty(info.getArText())) {
			Type listType = new GifArListType2(this).getType();
			List<GifArBean> list = null;
			// JSON that Gson cannot parse is only logged; the list stays null, so the page shows
			// no overlays.
			try {
				list = AppUtils.getGson().fromJson(info.getArText(), listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (list != null && list.size() > 0) {
				int fixPosition = 0;
				for (GifArBean ar : list) {
					// A 1-based counter keeps each overlay's key unique within the page, for
					// example "<name>_3ar1" then "<name>_3ar2" on page 3.
					fixPosition++;
					LMovieImageView movieView = new LMovieImageView(activity);
					movieRoot.addView(movieView);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) movieView.getLayoutParams();
					// Overlay geometry is stored as screen fractions: a width of 0.5 on a
					// 1080px-wide screen is 540px, and a top of 0.25 on a 1920px-tall screen is
					// 480px.
					params.width = (int) (ar.getWidth() * screenWidth);
					params.height = (int) (ar.getHeight() * screenHeight);
					params.leftMargin = (int) (ar.getLeft() * screenWidth);
					params.topMargin = (int) (ar.getTop() * screenHeight);
					movieView.setLayoutParams(params);
					movieView.setRotation(ar.getRotZ());
					// A scale that is missing or will not parse counts as 1.
					float scale = StringUtils.parseFloat(ar.getScale(), 1);
					movieView.setScaleX(scale);
					movieView.setScaleY(scale);
					String fileName = FileNameUtil.getFileName(ar.getUrl());
					ImageRequest request = new GifDisplayTask(this, fileName + "_" + position + "ar" + fixPosition, ar.getUrl(),
							movieView, fileName, position);
					request.isGif = true;
					request.baseDir = Constant.AR_CACHE_DIR;
					request.width = (int) (ar.getWidth() * screenWidth);
					request.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(ar.getUrl());
					imageLoader.load(request);
				}
			}
		}
		
		TextView text1 = (TextView) contentView.findViewById(R.id.text1);
		if (!StringUtils.isEmpty(info.getText())) {
			text1.setVisibility(View.VISIBLE);
			text1.setText(info.getText());
			// The text top is a fraction of the screen height, 0.2 when missing; on a 1920px
			// screen the text moves down 384px.
			ViewHelper.setTranslationY(text1, (int)( StringUtils.parseFloat(info.getTextTop(), 0.2f) * AppUtils.getScreenHeight(activity)));
		} else {
			text1.setVisibility(View.GONE);
		}
		
		ImageView headImage = (ImageView) contentView.findViewById(R.id.headImage);
		TextView timeText = (TextView) contentView.findViewById(R.id.vTime);
		TextView nameText = (TextView) contentView.findViewById(R.id.name);
		View progress = contentView.findViewById(R.id.progress);
		
		nameText.setText(this.userName);
		
		// The location prefix appears only when both city and district are set, as the city, a
		// space, the district and three spaces. The time always follows, as MM-dd HH:mm.
		timeText.setText(((!StringUtils.isEmpty(info.getLbsDistrict()) && !StringUtils.isEmpty(info.getLbsCity())) ? 
				 (info.getLbsCity() + " " + info.getLbsDistrict() + "   ") : "") 
				+ TimeFormat.formatTimestamp(info.getCreateTime(), "MM-dd HH:mm"));
		
		String headImageUrl;
		// A non-empty defaultAvatar replaces the message's own avatar on every page.
		if (StringUtils.isEmpty(this.defaultAvatar)) {
			headImageUrl = info.getFromAvatar();
		} else {
			headImageUrl =  this.defaultAvatar;
		}
		String fileName = FileNameUtil.getFileName(headImageUrl);
		ImageRequest request = new BitmapDecodeTask(this, fileName + "_" + position, headImageUrl, headImage, fileName, position).setWidth(avatarSize);
		imageLoader.load(request);
		
		loadBubbleImage(position, image1, progress,  info);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View itemView = (View) object;
		container.removeView(itemView);
		// The removed page is kept for obtainItemView to reuse.
		recycledViews.add(itemView);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// 循环 ViewPager 中页面被包在第一个子视图里
		if (view instanceof InfiniteViewPager) {
			return ((InfiniteViewPager) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}
	
	public boolean isLoaded(String url, int position) {
		boolean isPending = false; 
		if (imageLoader != null) {
			String key = (FileNameUtil.getFileName(url) + "_" + position);
			isPending = imageLoader.isPending(key);
		}
		return isPending;
	}
	
	public void destroy() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

}
