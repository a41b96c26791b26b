/*
 * Opens the photo editor for the circle image on the current pager page, unless the cached user
 * sent it. It passes the image's cache file path, the sender's name and avatar, the URL and the
 * text to openPhotoEditor.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ChatClickListener;

class  CircleImageEditListener implements ChatClickListener{
	final CircleMessagePreviewActivity activity;
	
	CircleImageEditListener(CircleMessagePreviewActivity paramCircleMessagePreviewActivity) {
		this.activity = paramCircleMessagePreviewActivity;
	}
	@Override
	public void onChatClick(View v) {
		CircleMessageBean bean = activity.pagerAdapter.getBean(activity.viewPager.getCurrentItem());
		
		if(!PribeLorApplication.getCachedUser().getId().equals(""+bean.getFromId())){
			// This path only names where a cached copy would be; it is not checked for existence
			// here.
			String path = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getFileName(bean.getUrl());
			activity.openPhotoEditor(path, bean.getFromName(), bean.getFromAvatar(), bean.getUrl(), bean.getArText());
		}
	}	
}
