/*
 * Starts a chat with the sender of the post shown on the detail pager. Nothing happens when the
 * current user is that sender.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ChatClickListener;

class PublicCircleShareListener implements ChatClickListener {
    final PublicCircleActivity activity;

    PublicCircleShareListener(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override
    public void onChatClick(View view) {
        PublicCircleBean bean = this.activity.detailAdapter.getBean(this.activity.detailPager.getCurrentItem());
        // Ids are compared as strings: sender_id is turned into text, so 42 becomes "42" and is
        // compared with the cached user's id.
        if (!PribeLorApplication.getCachedUser().getId().equals("" + bean.getSender_id())) {
            // The local image path is the image cache folder plus "/" plus the file name taken
            // from the post's source picture name. The remote name and the GIF metadata are passed
            // along too.
            this.activity.openChat("" + bean.getSender_id(), bean.getSender_name(), bean.getSender_avatar(), Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getFileName(bean.getSource_pic_name()), bean.getSource_pic_name(), bean.getGif_meta_data());
        }
    }
}
