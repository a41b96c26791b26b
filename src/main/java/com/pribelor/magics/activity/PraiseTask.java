/*
 * HTTP callback for a praise request on an official activity's circle post. Its parse step returns
 * the raw response. On success it saves the post bean to the user's circle table, builds a
 * PraiseMessageBean from the cached current user and the post, and sends it through MessageSender.
 * The start, finish, failure and error callbacks do nothing.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.image.BitmapUtils;

import java.io.File;

class PraiseTask extends HttpCallback {
    final OfficialActivitiesDetailsActivity activity;
    /**
     * May be null, in which case a successful response saves and sends nothing.
     */
    PublicCircleBean circleBean;

    public PraiseTask(OfficialActivitiesDetailsActivity activity, PublicCircleBean circleBean, String... params) {
        super(params);
        this.activity = activity;
        this.circleBean = circleBean;
    }

    @Override
    public Object parseResponse(String response) {
        return response;
    }

    @Override
    public void onSuccess(Object result) {
        if (this.circleBean != null) {
            // The bean is saved as this task holds it, so the praised flag and count already on it
            // are what reach the database and the message.
            DbHelper.save(PribeLorApplication.getInstance(), PublicCircleBean.getTableNameToUser(), this.circleBean);
            PraiseMessageBean message = new PraiseMessageBean();
            UserInfoBean user = PribeLorApplication.getCachedUser();
            message.setFromId(user.getId());
            message.setFromName(user.getUserName());
            message.setFromAvatar(user.getUserIcon());
            message.setGender(user.getGender());
            message.setHuid(user.getHuId());
            // The image size is read from the local cache file named after the post's source
            // picture. If that file is not cached, width and height are left unset on the message.
            String imagePath = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getCacheFileName(this.circleBean.getSource_pic_name());
            if (new File(imagePath).exists()) {
                int[] size = BitmapUtils.getImageSize(imagePath);
                message.setWidth(size[0]);
                message.setHeight(size[1]);
            }

            message.setToId("" + this.circleBean.getSender_id());
            message.setText(this.circleBean.getMsg_text());
            message.setTextTop(this.circleBean.getText_position());
            message.setUrl(this.circleBean.getSource_pic_name());
            message.setId("" + this.circleBean.getId());
            message.setPraised(this.circleBean.getPraised());
            message.setPraise_num(this.circleBean.getPraise_num());
            // The creation time is the local clock in milliseconds at the moment of success, not a
            // server time.
            message.setCreateTime("" + System.currentTimeMillis());
            MessageSender.sendPraiseMessages(PribeLorApplication.getInstance(), message);
        }

    }

    @Override
    public void onFailure(Context context) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(Context context, int code, String message) {
    }

}
