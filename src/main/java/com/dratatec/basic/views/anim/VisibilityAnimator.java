package com.dratatec.basic.views.anim;

/**
 * A ViewAnimator: startAnimation(view, visibility, type) shows or hides a view animated.
 */
public class VisibilityAnimator extends ViewAnimator {
}
