/*
 * HTTP callback for a praise request. On success it builds a praise message from the current user
 * and the praised group chat history item, then sends it through MessageSender. Failure, network
 * error, parsing, reset and finish do nothing.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.image.BitmapUtils;

import java.io.File;

class PraiseSendTask extends HttpCallback {
    final GroupChatListActivity chatActivity;
    GroupChatHistoryBean history;

    public PraiseSendTask(GroupChatListActivity chatActivity,
                          GroupChatHistoryBean history, String... resource) {
        super(resource);
        this.chatActivity = chatActivity;
        this.history = history;
    }


    @Override
    public void onFailure(Context c, int code, String message) {

    }

    @Override
    public void onNetworkError(Context c) {

    }

    @Override
    public Object parseResponse(String text) {

        // onSuccess does not read its argument, so no response data is parsed.
        return null;
    }

    @Override
    public void onSuccess(Object je) {
        // Nothing is sent when no history item was given.
        if(history==null)return;
        //本地用户赞的不发
        if (history.getFromId().equals(PribeLorApplication.getCurrentUser().getId())) {
            return;
        }
        PraiseMessageBean bean = new PraiseMessageBean();
        // current login user info
        UserInfoBean loginUser = PribeLorApplication.getCurrentUser();
        bean.setFromId(loginUser.getId());
        bean.setFromName(loginUser.getUserName());
        bean.setFromAvatar(loginUser.getUserIcon());
        bean.setGender(loginUser.getGender());
        bean.setHuid(loginUser.getHuId());
        // The image size is read from the cached file named after the item's URL. If that file
        // does not exist, width and height are left unset.
        String fp = Constant.IMAGE_CACHE_PATH + "/"
                + FileNameUtil.fromUrl(history.getUrl());
        File f = new File(fp);
        if (f.exists()) {
            int[] ss = BitmapUtils.getImageSize(fp);
            bean.setWidth(ss[0]);
            bean.setHeight(ss[1]);
        }
        // The message is addressed to the item's author, with the id, text, position, URL and
        // praise state copied from the item.
        bean.setToId(history.getFromId() + "");
        bean.setText(history.getText());
        bean.setTextTop(history.getTextTop());
        bean.setUrl(history.getUrl());
        bean.setId(history.getId() + "");
        bean.setPraised(history.getPraised());
        bean.setPraise_num(history.getPraise_num());
        // The create time is the current time in milliseconds, stored as a string.
        bean.setCreateTime(System.currentTimeMillis()+"");
        MessageSender.sendPraiseMessages(
                PribeLorApplication.getInstance(), bean);
    }


    @Override
    public void resetState() {
    }

    @Override
    public void onFinish() {

    }
}
