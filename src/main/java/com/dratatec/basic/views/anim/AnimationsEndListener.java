package com.dratatec.basic.views.anim;

/**
 * Called when the animation of the first-index row ends.
 */
public interface AnimationsEndListener {
    void onAnimationsEnd();
}
