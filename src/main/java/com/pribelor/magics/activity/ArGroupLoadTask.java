/*
 * Loads the AR group list over HTTP and shows it in ArSelectedActivity. parse reads the "list"
 * array with Gson, copies click count and order time from rows already stored locally onto groups
 * with the same id, replaces the stored table with the merged list and sorts it by order time,
 * newest first. onSuccess reads the groups field that parse filled and passes it to showGroups
 * only when it is non-empty. onFinish hides the progress view and, if the adapter is still empty,
 * shows a retry view whose clicks go to the activity.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.ArGroupBean;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class ArGroupLoadTask extends HttpCallback {

	private List<ArGroupBean> groups;

	final ArSelectedActivity activity;

	ArGroupLoadTask(ArSelectedActivity activity, String... urls) {
		super(urls);
		this.activity = activity;
	}

	@Override
	public Object parse(String body) {
		Type listEntity = (new ArGroupListType(this)).getType();
		try {
			String content = new JSONObject(body).get("list").toString();
			this.groups = AppUtils.getGson().fromJson(content, listEntity);
			List<ArGroupBean> intrList = this.activity.database
					.findAll(ArGroupBean.class, new String[0]);
			// keep the locally stored click count and order time of known groups
			if ((intrList != null) && (this.groups != null))
				for (ArGroupBean intr : intrList) {
					for (ArGroupBean ig : this.groups) {
						if (intr.getId().equals(ig.getId())) {
							ig.setClick(intr.getClick());
							ig.setOrderTime(intr.getOrderTime());
						}
					}
				}
			// The table is cleared before saveAll, so ids the server no longer sends are dropped;
			// the merge above must run first or the stored click counts would be lost.
			this.activity.database.clearTable(DbHelper.getTableName(ArGroupBean.class));
			this.activity.database.saveAll(this.groups);
			Collections.sort(this.groups, new ArGroupOrderComparator(this));
		} catch (Exception ex) {
			// Exceptions are printed and swallowed, so a bad body leaves groups as far as parsing
			// got and onSuccess decides on that.
			ex.printStackTrace();
		}

		// The return value is unused: onSuccess reads the groups field instead.
		return null;
	}

	@Override
	public void onStart() {
		this.activity.getView(R.id.arGroupProgress).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object callback) {
		if ((this.groups != null) && (this.groups.size() > 0)) {
			this.activity.showGroups(this.groups);
		}
	}

	@Override
	public void onFinish() {
		this.activity.getView(R.id.arGroupProgress).setVisibility(View.GONE);
		TextView notData = (TextView) this.activity
				.getView(R.id.atGroupNotDataView);
		notData.setOnClickListener(null);
		notData.setVisibility(View.GONE);
		if (this.activity.groupAdapter.getCount() <= 0) {
			notData.setText(this.activity.getString(R.string.click_retry_text));
			notData.setOnClickListener(this.activity);
			notData.setVisibility(View.VISIBLE);
		}
	}
}
