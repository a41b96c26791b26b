/*
 * Handles the server reply to accepting one friend request shown at a list position. onStart marks
 * the row as state 1. parseResponse records any returned IM group id in the cached user. onSuccess
 * or onError decide the accepted flag, and onFinish then either sets the row to state 2 and runs
 * the follow-up friend work, or resets it to state 0.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FriendApplyAcceptTask extends HttpCallback {

	/**
	 * Adapter index of the request row; onStart and onFinish read the row at this index.
	 */
	private int position;

	/**
	 * Fallback request that onFinish uses when the activity has no adapter.
	 */
	private FriendApplyBean friendApply;

	/**
	 * True only after onSuccess saw a non-null "fid" or onError got code 409.
	 */
	private boolean accepted;

	FriendApplyAcceptTask(MyFriendApplyActivity activity, int position,
			FriendApplyBean friendApply) {
		super();
		this.activity = activity;
		this.position = position;
		this.friendApply = friendApply;
	}

	final MyFriendApplyActivity activity;

	@Override
	public Object parseResponse(String s) {
		try {
			JSONObject json = new JSONObject(s);
			// getString throws when the key is missing; the exception is caught below and the raw
			// response is still returned.
			String groupId = json.getString("imgroup_id");
			if (!StringUtils.isEmpty(groupId)) {
				UserInfoBean userInfo = PribeLorApplication.getCachedUser();
				List<String> groups = userInfo.getFriendImGroups();
				if (groups == null) {
					groups = new ArrayList<String>();
					userInfo.setFriendImGroups(groups);
				}
				// Adds the group id only once, so a repeat accept leaves the list and the saved
				// user unchanged.
				if (groups.size() <= 0 || !groups.contains(groupId)) {
					groups.add(groupId);
					PribeLorApplication.saveUserInfoToLocal(
							PribeLorApplication.getInstance(), userInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	public void onStart() {
		accepted = false;
		FriendApplyBean apply = (FriendApplyBean) activity.adapter
				.getItem(position);
		if (apply != null) {
			apply.setState(1);
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(Context cxt, int code, String errorMessage) {
		// Code 409 is reported as success and counted as accepted.
		if (code == 409) {
			activity.showShort("添加成功");
			accepted = true;
		} else {// 添加失败
			activity.showShort("添加失败！");
		}
	}

	@Override
	public void onSuccess(Object r) {
		try {
			JSONObject json = new JSONObject(r + "");
			accepted = json.isNull("fid") ? false : true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
		// Skips all row and data updates when the activity flag is false.
		if (!activity.THIS_ACTIVITY_STATE) {
			return;
		}
		FriendApplyBean apply = null;
		if (activity.adapter == null) {
			if (friendApply != null) {
				apply = friendApply;
			}
		} else {
			apply = (FriendApplyBean) activity.adapter.getItem(position);
		}
		if (apply != null) {
			if (accepted) {
				apply.setState(2);
				activity.deleteApply(apply.get_id() + "");
				activity.saveWelcomeMessage(apply);
				activity.sendWelcomeMessage(apply);
				FriendDao.scheduleFriendUpdateTask(activity, activity.queryCache(FriendDao.getFriendsLoadTimeKey()));
				FriendDao.updateFriendCircle(apply.getFromId(), apply.getGender());
			} else {
				apply.setState(0);
			}
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
