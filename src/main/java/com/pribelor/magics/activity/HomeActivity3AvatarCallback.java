/*
 * Background loader for the home screen. Type 3 uploads the image file at the given path as the
 * current user's avatar, and type 92 saves the login history. After a successful upload, the
 * avatar URL from the reply is set on the user, copied into the user's own circle history row if
 * one exists, and saved locally. The handler is then told the result. Any other type does nothing,
 * and load always returns null.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.net.MultipartUploader;
import com.dratatec.basic.DataLoader;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.db.DbHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//回调
class HomeActivity3AvatarCallback implements DataLoader {
    final HomeActivity3 homeActivity;
    HomeActivity3AvatarCallback(HomeActivity3 p){
        homeActivity=p;
    }
    @Override
    public Object load(int type, Object value) {
        if (type == 3) {
            UserInfoBean bean = PribeLorApplication.getUser(homeActivity);
            Map<String, File> fs = new HashMap<String, File>();
            // The value becomes the file path through String.valueOf, so a null value gives the
            // path "null".
            fs.put("avatar", new File(String.valueOf(value)));
            Map<String, String> params = new HashMap<String, String>();
            // The user's access token is sent as a form field next to the "avatar" file part.
            params.put("access_token", bean.getAccessToken());

            BasicInternetRetBean result = new MultipartUploader().upload(HttpUtil.headerPictureUrl,
                    params, fs);
            // A non-zero result code sends message 12.
            if (result.getCode() == 0) {
                try {
                    JSONObject obj = new JSONObject(
                            result.getSuccess());
                    // If the reply has no avatar key, getString throws. The history update and the
                    // local save are then both skipped.
                    bean.setUserIcon(obj.getString("avatar"));
                    Context c = PribeLorApplication.getInstance();
                    // change self avatar in local history
                    try {
                        // Only the first circle history row whose fromId matches the user id is
                        // updated. Errors in this block are printed and do not stop the local save
                        // or message 11.
                        CircleHistoryBean hb = DbHelper.queryFirst(c,
                                CircleHistoryBean
                                        .getTableNameToUser(c),
                                CircleHistoryBean.class, "fromId = ?",
                                new String[]{bean.getUserId()});
                        if (hb != null) {
                            hb.setFromAvatar(bean.getUserIcon());
                            DbHelper.update(c, CircleHistoryBean
                                    .getTableNameToUser(c), hb);
                            // This broadcast is sent only when a history row was actually updated.
                            c.sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saves the user with the new icon URL, so later reads of the local user see
                    // the uploaded avatar.
                    PribeLorApplication.saveUserInfoToLocal(
                            PribeLorApplication.getInstance(),
                            bean);
                    // Message 11 reports success. Message 12 means the reply was not readable JSON,
                    // had no "avatar" key, or the upload returned a non-zero code.
                    homeActivity.handler.sendEmptyMessage(11);
                } catch (JSONException e) {
                    e.printStackTrace();
                    homeActivity.handler.sendEmptyMessage(12);
                }
            } else {
                homeActivity.handler.sendEmptyMessage(12);
            }
        } else if (type == 92) {
            // Type 92 does no upload; it only asks the activity to save the login history.
            homeActivity.saveLoginHistory();
        }

        return null;
    }

}
