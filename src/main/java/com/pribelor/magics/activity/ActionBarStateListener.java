/*
 * Reads and writes VideoReleaseActivity's fields directly: onReset fills friendsAdapter and
 * checkBox and sets up friendsListView, while onFraction changes the alpha of headImage's
 * drawable. The activity also serves as the click listener of the head row's nodes.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FriendSelectAdapter;
import com.pribelor.magics.entity.FriendBean;
import com.dratatec.basic.views.FractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the friend list with its search and head rows when the header is reset, and fades the
 * head image with the scroll fraction.
 */
class ActionBarStateListener implements FractionListener {
	final VideoReleaseActivity activity;

	ActionBarStateListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReset() {
		// Friends found for a null name; a null result becomes an empty list, so the adapter
		// always gets a list.
		List<FriendBean> friends = activity.friendStore.findFriendsByName(null);
		if (friends == null) {
			friends = new ArrayList<FriendBean>();
		} else {
			// Sorted with FriendComparator only when a list came back.
			Collections.sort(friends, new FriendComparator(activity));
		}
		activity.friendsAdapter = new FriendSelectAdapter(activity, friends, activity, activity.friendSelectListener);
		View headView = activity.getLayoutInflater().inflate(R.layout.friends_selected_list_head_view,
				activity.friendsListView, false);
		// The node tagged "-1" switches between picking friends and the whole circle.
		View friendsNode = headView.findViewById(R.id.fNode);
		friendsNode.setTag("-1");
		friendsNode.setOnClickListener(activity);
		headView.findViewById(R.id.lNode).setOnClickListener(activity);
		activity.checkBox = (ImageView) headView.findViewById(R.id.checkBox);
		// The head row starts unchecked.
		activity.checkBox.setImageResource(R.mipmap.check_off);
		// The search view goes above the head row; both headers are added before setAdapter, which
		// ListView before API 19 requires.
		activity.friendsListView.addHeaderView(activity.searchView);
		activity.friendsListView.addHeaderView(headView);
		activity.friendsListView.setAdapter(activity.friendsAdapter);
	}

	@Override
	public void onFraction(float fraction) {
		if (activity.headImage != null && activity.headImage.getDrawable() != null) {
			// The fraction 0 to 1 maps to alpha 0 to 255, e.g. 0.5 gives 127.
			activity.headImage.getDrawable().setAlpha((int) (fraction * 255));
		}
	}
}
