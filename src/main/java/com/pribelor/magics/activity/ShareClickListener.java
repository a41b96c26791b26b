/*
 * Click handler that opens the photo editor on the picture currently shown in the details pager.
 * It passes the sender's id, name and avatar, the local cache path, the source picture name and
 * the GIF metadata.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ChatClickListener;

class ShareClickListener implements ChatClickListener {
	final OfficialActivitiesDetailsActivity activity;
	
	ShareClickListener(OfficialActivitiesDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChatClick(View view) {
		int position = activity.pager.getCurrentItem();
		PublicCircleBean bean = activity.pagerAdapter.getItem(position);
		// own posts cannot be forwarded
		if (!PribeLorApplication.getCurrentUser().getId().equals(bean.getSender_id() + "")) {
			// The local path is the image cache folder plus the file name FileNameUtil derives
			// from the source picture name.
			String path = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.toFileName(bean.getSource_pic_name());
			activity.openPhotoEdit(
					bean.getSender_id() + "", 
					bean.getSender_name(), 
					bean.getSender_avatar(), 
					path, 
					bean.getSource_pic_name(), 
					bean.getGif_meta_data());
		}
	}
}
