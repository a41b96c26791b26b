/*
 * Async callback for the other-user page with two jobs chosen by request code. Code 1 reads cached
 * circle messages through the activity. Code 3 runs only while THIS_ACTIVITY_STATE is true; it
 * fetches the friend's profile synchronously and copies avatar, name and gender onto the
 * activity's friend object.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.http.SyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadUserInfoTask implements AsyncCallback {
    final OthersPersonCenterActivity activity;

    LoadUserInfoTask(OthersPersonCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object async(int what, Object data) {
        Object result = null;
        if (what == 1) {
            result = this.activity.loadLocalCircleMessages();
        } else if (what == 3 && this.activity.THIS_ACTIVITY_STATE) {
            SyncHttpClient client = new SyncHttpClient();
            String response = client.get(ServiceCodes.getFindUserToUIDCode(this.activity.friendId, PribeLorApplication.getCachedUser().getAccessToken()));
            if (response != null) {
                try {
                    JSONArray users = new JSONArray(response);
                    // Only the first user in the returned array is used. An empty array, a null
                    // response or a parse error all fall through and return null for code 3.
                    if (users.length() >= 1) {
                        JSONObject user = users.getJSONObject(0);
                        this.activity.friend.setAvatar(user.getString("avatar"));
                        this.activity.friend.setName(user.getString("name"));
                        this.activity.friend.setGender(user.getInt("gender"));
                        // "ok" is returned only after all three fields are set. If a read throws
                        // midway, the fields set before it stay changed.
                        return "ok";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
