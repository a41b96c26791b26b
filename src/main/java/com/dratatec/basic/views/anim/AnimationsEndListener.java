package com.dratatec.basic.views.anim;

/**
 * Called when the animation of the last-index row, the one that ends last, ends.
 */
public interface AnimationsEndListener {
    void onAnimationsEnd();
}
