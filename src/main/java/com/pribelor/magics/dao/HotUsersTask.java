/*
 * Refreshes the local hot-user table from the server and tells the find-user list to reload.
 * asynchronous parses the response as a JSON array and builds one HotUserBean per element. It then
 * clears the table, inserts them all and returns 1. A null response, an empty array or a JSON
 * error returns 0 and leaves the table unchanged.
 */
package com.pribelor.magics.dao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pribelor.magics.activity.FindUserListActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.HotUserBean;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.net.InternetClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class HotUsersTask extends BaseTask {

	HotUsersTask(Object... obj) {
		super(obj);
	}

	@Override
	public int asynchronous(Context context) {
		InternetClient internet = new InternetClient();
		String response = internet.requestString(ServiceCodes.getFindHotUserCode(
				PribeLorApplication.getUser(PribeLorApplication.getInstance()).getAccessToken()));
		if (response != null) {

			try {
				JSONArray array = new JSONArray(response);
				int length = array.length();
				if (length > 0) {
					List<HotUserBean> beans = new ArrayList<HotUserBean>();
					for (int i = 0; i < length; i++) {
						// All beans are built before the delete, so a bad element stops the
						// refresh without losing the old rows.
						beans.add(new HotUserBean(array.getJSONObject(i)));
					}
					SessionManager manager = SessionManager.getInstance(PribeLorApplication.getInstance());
					manager.delete(DbEntity.getTableName(HotUserBean.class), null, null);
					if (beans.size() > 0) {
						SQLiteDatabase database = manager.getWritableDatabase();
						DbHelper.insertAll(database, beans.toArray(new HotUserBean[beans.size()]));
					}
					return 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public void exit(Context context, int resultCode) {
		// The broadcast goes out for every result code, including 0 when nothing changed.
		context.sendBroadcast(new Intent(FindUserListActivity.UPDATE_ACTION));
	}
}
