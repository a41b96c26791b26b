/*
 * Shows prebuilt BasePanel pages in a ViewPager. Each panel owns its root view, which is attached
 * on instantiate and detached on destroy, so nothing is inflated here and the returned object is
 * the view itself. A panel without an intent is given the adapter's intent when instantiated.
 * releaseAll clears the intent of every non-null panel.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.panel.BasePanel;

import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {
	
	private List<BasePanel> pages;
	
	private Intent intent;
	
	private Context context;
	
	public MediaPagerAdapter(List<BasePanel> intents,Context context){
		this.pages = intents;
		this.context = context;
	}
	
	public BasePanel getPage(int position){
		return this.pages.get(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BasePanel page = pages.get(position);
		View view = pages.get(position).getRootView();
		if(!page.hasIntent()){
			page.setIntent(intent);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks up the view by position instead of using the passed object.
		container.removeView(pages.get(position).getRootView());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	public List<BasePanel> getPages() {
		return pages;
	}
	
	public void releaseAll(){
		int size = getCount();
		for (int i = 0; i < size; i++) {
			BasePanel bp = getPage(i);
			if(bp!=null){
				bp.clearIntent();
			}
		}
	}
}
