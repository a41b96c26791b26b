/*
 * Listener for the slide-to-delete list of friend requests. A dismissed row is deleted by its _id,
 * and starting a slide asks the activity to check the row states.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.view.SlideDeleteListener;

class MyFriendApplyItemListener implements SlideDeleteListener {

	final MyFriendApplyActivity activity;

	MyFriendApplyItemListener(MyFriendApplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public void onItemDismissed(final int itemPosition, int position,
			Object tag) {
		// 删除操作
		FriendApplyBean apply = (FriendApplyBean) tag;
		// The tag is the row's request; a null tag deletes nothing.
		if (apply != null) {
			activity.deleteApply(apply.get_id() + "");
		}
	}

	@Override
	public void onSlideStateChanged(final int itemPosition,
                                    final boolean isSlide) {
	}

	@Override
	public void onSlideStart(final int itemPosition) {
		activity.checkItemState(itemPosition);
	}

	@Override
	public void onSlideEnd(final int itemPosition) {
	}
}
