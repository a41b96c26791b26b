/*
 * Finishes a praise action in onSuccess by saving the circle to the local circle table and sending
 * a PraiseMessageBean built from the cached user and that circle. parseResponse passes the raw
 * response through and onSuccess ignores it. The failure, finish and no-data callbacks do nothing,
 * so those outcomes change neither the cache nor the messages.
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
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.image.BitmapUtils;

import java.io.File;

class SavePraiseTask extends HttpCallback {

    final PublicCircleActivity activity;
    /**
     * The circle whose fields are copied into the message; a null circle makes onSuccess do
     * nothing.
     */
    PublicCircleBean circle;

    public SavePraiseTask(PublicCircleActivity activity, PublicCircleBean circle,
                          String... urls) {
        super(urls);
        this.activity = activity;
        this.circle = circle;
    }

    @Override
    public Object parseResponse(String response) {
        return response;
    }

    @Override
    public void resetState() {

    }

    @Override
    public void onFailure(Context context, int statusCode, String error) {


    }

    @Override
    public void onSuccess(Object object) {
        if (null != circle) {
            DbHelper.save(PribeLorApplication
                            .getInstance(), PublicCircleBean.getTableNameToUser(),
                    circle);
            // 接口调用成功
            PraiseMessageBean message = new PraiseMessageBean();
            UserInfoBean userInfo = PribeLorApplication
                    .getCachedUser();
            // The sender fields come from the cached user, so getCachedUser must return a user
            // here.
            message.setFromId(userInfo.getId());
            message.setFromName(userInfo.getUserName());
            message.setFromAvatar(userInfo.getUserIcon());
            message.setGender(userInfo.getGender());
            message.setHuid(userInfo.getHuId());
            // Both url and f point at the cached copy of the circle's picture, named by
            // FileNameUtil from source_pic_name.
            String url = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getFileName(circle
                    .getSource_pic_name());
            File f = new File(
                    Constant.IMAGE_CACHE_PATH + "/"
                            + FileNameUtil.getFileName(circle
                            .getSource_pic_name()));
            // Width and height come from the cached file only when it exists; otherwise they keep
            // the message's defaults.
            if (f.exists()) {
                int[] imgSize = BitmapUtils
                        .getImageSize(url);
                message.setWidth(imgSize[0]);
                message.setHeight(imgSize[1]);
            }
            // Ids become strings by concatenation, so sender id 42 becomes "42".
            message.setToId(circle.getSender_id() + "");
            message.setText(circle.getMsg_text());
            message.setTextTop(circle.getText_position());
            // The message url is source_pic_name itself, not the cache path built above.
            message.setUrl(circle.getSource_pic_name());
            message.setId(circle.getId() + "");
            message.setPraised(circle.getPraised());
            message.setPraise_num(circle.getPraise_num());
            // The creation time is the local clock in milliseconds, stored as a string.
            message.setCreateTime(System.currentTimeMillis() + "");
            MessageSender.sendPraiseMessages(PribeLorApplication
                    .getInstance(), message);
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onNoArFound(Context context) {
    }
}
