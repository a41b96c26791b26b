/*
 * Mirrors each check change of a friend into VideoReleaseActivity. Checking stores the friend in
 * selectedFriends by id and appends a tagged avatar to the selected row. Unchecking removes the
 * map entry and the avatar whose tag holds the same id, so the map and the row stay in step.
 */
package com.pribelor.magics.activity;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelor.magics.adapter.FriendCheckListener;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.view.ImageViewTag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the selected-friends map and the avatar row in step as friends are checked and unchecked.
 */
class FriendSelectListener implements FriendCheckListener {
	final VideoReleaseActivity activity;

	FriendSelectListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemChecked(FriendBean friend) {
		if (friend.isCheck()) {
			activity.selectedFriends.put(friend.getId(), friend);
			// The 36dp avatar size and 9dp side margins are turned into pixels for the screen's
			// density; at density 2 they become 72 and 18 px.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, activity.getResources().getDisplayMetrics());
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, activity.getResources().getDisplayMetrics());
			ImageViewTag imageView = new ImageViewTag(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			imageView.setLayoutParams(lp);
			// The friend id tagged here finds this avatar again when the friend is unchecked.
			imageView.setObj(friend.getId());
			ImageLoader.getInstance().displayImage(friend.getAvatar(), imageView, (DisplayImageOptions) null);
			activity.selectedFriendsList.addView(imageView);
		} else if (activity.selectedFriends.containsKey(friend.getId())) {
			activity.selectedFriends.remove(friend.getId());
			for (int i = 0; i < activity.selectedFriendsList.getChildCount(); i++) {
				View child = activity.selectedFriendsList.getChildAt(i);
				// Each child is cast to ImageViewTag, so the row must hold only avatars added
				// above.
				if (friend.getId().equals(((ImageViewTag) child).getObj())) {
					activity.selectedFriendsList.removeView(child);
					return;
				}
			}
		}
	}
}
