/*
 * Supplies pages for a JazzyViewPager from a list of ImageIMBean and reuses page views.
 * destroyItem recycles the page's drawable through BitmapUtils, detaches the view and puts it in a
 * pool. instantiateItem takes the oldest pooled view before it inflates a new one. Each page is
 * registered with the pager by position as it is added. The page count follows the image list the
 * caller passed in, which the adapter keeps by reference.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.ImageIMBean;
import com.pribelor.magics.view.InfiniteViewPager;
import com.pribelor.magics.view.JazzyViewPager;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChatImagePagerAdapter extends PagerAdapter {
	
	private List<ImageIMBean> images;
	
	/**
	 * Pages removed by destroyItem, reused first-in first-out by obtainView.
	 */
	private List<View> recycledViews = new ArrayList<>();
	
	private JazzyViewPager pager;
	
	private Activity activity ;
	
	public ChatImagePagerAdapter(Activity activity , JazzyViewPager pager,List<ImageIMBean> images){
		this.images = images;
		this.pager=pager;
		this.activity = activity;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = obtainView(container,position);
		container.addView( view);
		// Registers the view for this position with the JazzyViewPager right after it joins the
		// container.
		pager.setObjectForPosition(view, position);
		return view;
	}

	
	private View obtainView(ViewGroup container, int position) {
		View view;
		if(recycledViews.size()>0){
			view = recycledViews.remove(0);
			Logger.error(" position 缓存 "+position);
		}else{
			view = activity.getLayoutInflater().inflate(R.layout.chat_message_item_view, container,false);
			Logger.error(" position 创建"+position);
		}
		bindItemView(view , position);
		return view;
	}

	private void bindItemView(View view , int position) {
		ImageView imageView =(ImageView) view.findViewById(R.id.image1);
		ImageIMBean iMBean = images.get(position);
		imageView.setBackgroundColor(Color.argb(255, (int)(Math.random()*255), (int)(Math.random()*255), (int)(Math.random()*255)));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View root = (View) object;
		ImageView imageView =(ImageView) root.findViewById(R.id.image1);
		// Recycles only when a drawable is set, and before the view is pooled for another
		// position.
		if(imageView.getDrawable()!=null){
			BitmapUtils.recycleDrawable(imageView.getDrawable());
		}
		Logger.error(" destroyItem  "+position);
		container.removeView(root);
		recycledViews.add(root);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// When the compared view is an InfiniteViewPager, the page is its first child rather than
		// the view itself.
		if (view instanceof InfiniteViewPager) {
            return ((InfiniteViewPager) view).getChildAt(0) == object;
        } else {
            return view == object;
        }
	}

	@Override
	public int getCount() {
		return images.size();
	}

}
