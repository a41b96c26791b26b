/*
 * Removes from the local per-user friend table the friends that the server reports as deleted.
 * asynchronous fetches that list with the user id and access token and collects each "fid" in
 * encrypted form. It then issues one DELETE whose WHERE clause has one "id = ?" per fid. It always
 * returns 0 and does not override exit.
 */
package com.pribelor.magics.dao;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.net.InternetClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class DeleteFriendsTask extends BaseTask {

	DeleteFriendsTask(Object... obj) {
		super(obj);
	}

	@Override
	public int asynchronous(Context context) {
		InternetClient internet = new InternetClient();
		UserInfoBean infoBean = PribeLorApplication.getUser(PribeLorApplication.getInstance());
		BasicInternetRetBean retBean = internet.request(ServiceCodes.getMyFriendDeleteInfo(infoBean.getId(),
				infoBean.getAccessToken()));
		if (retBean.getCode() == 0) {
			String response = retBean.getSuccess();
			List<String> values = new ArrayList<String>();
			String ids = "";
			// A response of 10 characters or fewer is not parsed, so no delete runs.
			if (response.length() > 10) {
				try {
					JSONArray array = new JSONArray(response);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						String fid = TripleDesCipher.encrypt(array.getJSONObject(i).getString("fid"));
						// Placeholders and values grow together, so two fids give " id = ? or id =
						// ?" with two arguments. If parsing stops partway, the fids already read
						// are still deleted.
						ids += ((values.isEmpty() ? "" : " or") + " id = ?");
						values.add(fid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (values.size() > 0) {
				SessionManager.getInstance(PribeLorApplication.getInstance())
						.execSQL("delete from " + FriendBean.getTableNameToUser(PribeLorApplication.getInstance())
								+ " where " + ids, values.toArray(new String[values.size()]));
			}
		}
		return 0;
	}

}
