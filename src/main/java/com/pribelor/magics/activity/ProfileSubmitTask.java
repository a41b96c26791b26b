/*
 * Saves profile edits for request code 3 and ignores every other code, returning null in all
 * cases. The second async argument is the profile JSON. If an avatar path is set, the avatar is
 * uploaded first and its returned URL goes into the profile update. The result is sent to
 * securityHandler: message 12 after a successful update and local save, message 11 on any failure.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.net.MultipartUploader;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.http.HttpRequester;
import com.dratatec.basic.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class ProfileSubmitTask implements AsyncCallback {
    final ProfileEditorActivity activity;

    ProfileSubmitTask(ProfileEditorActivity profileEditorActivity) {
        this.activity = profileEditorActivity;
    }

    @Override
    public Object async(int what, Object profileJson) {
        if (what != 3) {
            return null;
        }
        if (StringUtils.isEmpty(this.activity.avatarPath)) {
            // With no avatar, the URL passed on is "", so the user icon stays the same.
            updateUserInfo("", String.valueOf(profileJson));
            return null;
        }
        UserInfoBean user = PribeLorApplication.getUser(this.activity);
        Map<String, File> files = new HashMap<>();
        // The avatar file goes in the multipart body under "image0", with the user's access token
        // as a parameter.
        files.put("image0", new File(this.activity.avatarPath));
        Map<String, String> params = new HashMap<>();
        params.put("access_token", user.getAccessToken());
        BasicInternetRetBean upload = new MultipartUploader().upload(HttpUtil.headerPictureUrl, params, files);
        // Only code 0 goes on to the profile update. Any other code sends message 11, and the
        // profile is not posted.
        if (upload.getCode() == 0) {
            try {
                // A missing "avatar" key gives "", which leaves the icon unchanged. A parse error
                // lands in the catch and sends message 11.
                updateUserInfo(new JSONObject(upload.getSuccess()).optString("avatar"), String.valueOf(profileJson));
                return null;
            } catch (Exception e) {
                this.activity.securityHandler.sendEmptyMessage(11);
                e.printStackTrace();
                return null;
            }
        } else {
            this.activity.securityHandler.sendEmptyMessage(11);
            return null;
        }
    }

    /**
     * Posts the profile JSON as a UTF-8 body to the edit URL. On code 0 it copies the icon,
     * password, name and gender from the reply into the cached user and saves it.
     */
    private void updateUserInfo(String avatarUrl, String profileJson) {
        UserInfoBean user = PribeLorApplication.getUser(this.activity);
        HttpRequester httpRequester = new HttpRequester();
        try {
            BasicInternetRetBean result = httpRequester.post(HttpUtil.editUrl, new HttpEntity[]{new StringEntity(profileJson, "UTF-8")});
            if (result.getCode() == 0) {
                JSONObject reply = new JSONObject(result.getSuccess());
                if (avatarUrl.startsWith("http://")) {
                    user.setUserIcon(avatarUrl);
                }
                // The reply's passwd field is decrypted with TripleDesCipher before it is stored.
                user.setPassword(TripleDesCipher.decrypt(reply.optString("passwd")));
                user.setUserName(reply.optString("name"));
                user.setGender(reply.optString("gender"));
                // The local save happens before message 12, so the handler sees the updated user.
                PribeLorApplication.saveUserInfoToLocal(PribeLorApplication.getInstance(), user);
                this.activity.securityHandler.sendEmptyMessage(12);
                return;
            }
            this.activity.securityHandler.sendEmptyMessage(11);
        } catch (Exception e) {
            this.activity.securityHandler.sendEmptyMessage(11);
            e.printStackTrace();
        }
    }
}
