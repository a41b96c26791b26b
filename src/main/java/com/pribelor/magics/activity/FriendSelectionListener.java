/*
 * Keeps ReleaseActivity's selectedFriends map and its row of avatar views in step as friends are
 * checked and unchecked. Checking a friend adds the map entry and appends a 36dp avatar view
 * tagged with the friend's id. Unchecking removes the entry and the first view with that tag. When
 * the row becomes wider than its HorizontalScrollView parent, a scroll to the row's end is posted.
 */
package com.pribelor.magics.activity;

import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelor.magics.adapter.FriendCheckListener;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ImageViewTag;

import java.util.UUID;

class FriendSelectionListener implements FriendCheckListener {
    final ReleaseActivity activity;

    FriendSelectionListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    private void addAvatar(FriendBean friend) {
        ImageViewTag imageView = new ImageViewTag(this.activity);
        // 36dp in pixels, e.g. 108 px at density 3.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, this.activity.getResources().getDisplayMetrics());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The margin is 9dp on each side, for example 27 px at density 3.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, this.activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(lp);
        imageView.setObj(friend.getId());
        // Each request gets a fresh random key, the cache file name comes from the avatar URL, and
        // the decode width matches the view size.
        this.activity.loader.load(new AvatarImageTask(this, UUID.randomUUID().toString(), friend.getAvatar(), imageView, FileNameUtil.toFileName(friend.getAvatar()), 0).setWidth(size));
        this.activity.selectedFriendsLayout.addView(imageView);
        HorizontalScrollView scroller = (HorizontalScrollView) this.activity.selectedFriendsLayout.getParent();
        // This is the row width after the add; at density 3, four avatars give 4 × (27 × 2 + 108)
        // = 648 px.
        int offsetX = this.activity.selectedFriendsLayout.getChildCount() * (margin * 2 + size);
        // keep the newest avatar visible once the row overflows
        if (offsetX > scroller.getWidth()) {
            // The scroll runs about 50 ms later, through a Handler on the current thread's looper.
            new Handler().postDelayed(new ScrollToEndRunnable(this, scroller, offsetX), 50);
        }
    }

    @Override
    public void onItemChecked(FriendBean friend) {
        if (friend.isCheck()) {
            this.activity.selectedFriends.put(friend.getId(), friend);
            addAvatar(friend);
        } else if (this.activity.selectedFriends.containsKey(friend.getId())) {
            this.activity.selectedFriends.remove(friend.getId());
            int childCount = this.activity.selectedFriendsLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View imageView = this.activity.selectedFriendsLayout.getChildAt(i);
                if (friend.getId().equals(((ImageViewTag) imageView).getObj())) {
                    this.activity.selectedFriendsLayout.removeView(imageView);
                    // The loop returns after the first match, so at most one view is removed.
                    return;
                }
            }
        }
    }
}
