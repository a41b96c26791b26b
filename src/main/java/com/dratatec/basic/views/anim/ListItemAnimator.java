package com.dratatec.basic.views.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Plays an exit animation over the rows a list now shows and then empties its adapter.
 * animateItems walks the visible children from last to the first non-header one, starting a
 * shrink, fade and slide-down on each with a delay that grows with the index.
 * ItemAnimationListener reads this object's package fields to hide each row. For the last-index
 * row it clears and refreshes the adapter, resets isAnimating and calls callback. Until then
 * isAnimating blocks a second run.
 */
public class ListItemAnimator {
    /**
     * Told when the last-index row's animation ends; may be null.
     */
    AnimationsEndListener callback;
    com.dratatec.basic.adapter.DataAdapter<?> adapter;
    /**
     * True from the start of a run until the last-index row ends with an adapter set.
     */
    boolean isAnimating;
    private AbsListView listView;

    public ListItemAnimator(AbsListView listView,
    com.dratatec.basic.adapter.DataAdapter<?> adapter,
    AnimationsEndListener callback) {
        this.listView = listView;
        this.adapter = adapter;
        this.callback = callback;
    }

    public void setAdapter(com.dratatec.basic.adapter.DataAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns false and does nothing while a run is in progress, or when no rows show beyond the
     * headers. A started run's isAnimating is reset only by the last-index row's listener, and
     * only when an adapter is set.
     */
    public boolean animateItems() {
        if (!isAnimating) {
            isAnimating = true;
            final int first;
            final int last;
            // Child indexes cover only rows now on screen, not adapter positions.
            int visibleChildCount = listView.getChildCount();
            if (listView instanceof ListView) {
                final int listViewHeaderViewsCount = ((ListView) listView)
                        .getHeaderViewsCount();
                // The first getHeaderViewsCount children are treated as headers and left still.
                first = listViewHeaderViewsCount;
                last = visibleChildCount - 1;
            } else {
                first = 0;
                last = visibleChildCount - 1;
            }
            if (last < first) {
                isAnimating = false;
                return false;
            }
            // Counts down from last to first. A null child is skipped, and if the last child is
            // null no row finishes the run.
            int itemIndex = last;
            while (itemIndex >= first) {
                View itemView = listView.getChildAt(itemIndex);
                if (itemView != null) {
                    Animation animation = createItemAnimation();
                    // Only the row at index last gets the end work of clearing data and calling
                    // back.
                    animation.setAnimationListener(new ItemAnimationListener(
                            this, itemView, itemIndex == last));
                    // The delay grows 20 ms per child index; for example, index 5 waits 100 ms.
                    // All sets have the same length, so the last-index row ends last.
                    animation.setStartOffset((itemIndex * 20));
                    itemView.startAnimation(animation);
                }
                itemIndex--;
            }
            return true;
        }
        return false;
    }

    public boolean start() {
        return animateItems();
    }

    private Animation createItemAnimation() {
        // false keeps each part's own interpolator instead of sharing one.
        AnimationSet set = new AnimationSet(false);
        Animation p;
        // Shrinks to 95% about the row's centre over 120 ms.
        p = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        p.setDuration(120);
        set.addAnimation(p);
        // Fades out from 100 ms to 380 ms, which makes the whole set 380 ms long.
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(280);
        alpha.setStartOffset(100);
        set.addAnimation(alpha);
        // Slides the row down by twice its own height over the same window as the fade.
        p = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2f);
        p.setDuration(280);
        p.setStartOffset(100);
        set.addAnimation(p);

        return set;
    }
}
