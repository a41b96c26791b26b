package com.dratatec.basic.views.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import com.dratatec.basic.anim.AnimationEndListener;
import com.dratatec.basic.anim.DelayedAnimation;

/**
 * Builds show and hide animations for a view and sets its final visibility when they end. If
 * listener is set, it receives every animation callback.
 */
public class ViewAnimator {
    AnimationEndListener listener;
    private long duration = 200;// default duration 200 ms
    /**
     * Used when startAnimation gets type -1. It is always 0 (alpha), because only the constructor
     * assigns it.
     */
    private int defaultType;
    /**
     * When not null, returned by the create methods instead of a new animation. <br>
     * When defaultType value of 0, create transparent animation<br>
     * value of 1 when creating a rotation animation<br>
     * value of 2 ~ 3 to create sliding animation
     *
     * @see ViewAnimator#startAnimation(View, int, int)
     */
    private Animation cachedAnimation;

    public ViewAnimator() {
        defaultType = 0;
    }


    /**
     * Animation create a transparent
     *
     * @param visibility the final visibility of the view after animation,
     *                   @see {@link View#VISIBLE} or {@link View#INVISIBLE}
     */
    public Animation createAlphaAnimation(int visibility) {
        Animation theAnimation;
        if (cachedAnimation == null) {
            AlphaAnimation anim;
            // Any visibility other than VISIBLE, including GONE, builds a fade-out.
            if (visibility == View.VISIBLE) {
                anim = new AlphaAnimation(0f, 1f);
            } else {
                anim = new AlphaAnimation(1f, 0f);
            }
            anim.setDuration(duration);
            theAnimation = anim;
        } else {
            theAnimation = cachedAnimation;
        }
        return theAnimation;
    }

    /**
     * @param target     Need to animate the View
     * @param visibility The final visibility of the view after animation,
     *                   optional {@link View#VISIBLE} or {@link View#INVISIBLE}
     * @param type       0: transparent animation 1: rotation animation 2,3: sliding animation
     * @see ViewAnimator#createAlphaAnimation(int)
     * @see ViewAnimator#createRotateAnimation(int)
     * @see ViewAnimator#createSlideFromTopAnimation(int)
     * @see ViewAnimator#createSlideFromBottomAnimation(int)
     */
    public void startAnimation(View target, int visibility, int type) {
        // Does nothing for a null target or one settled at the requested visibility with no
        // animation running, so repeated calls after it ends do not restart the animation.
        if (null != target
                && (target.getVisibility() != visibility
                || (target.getAnimation() != null && !target.getAnimation().hasEnded()))) {
            // -1 selects defaultType. Any unknown type falls to default and fades.
            if (type == -1) {
                type = defaultType;
            }
            Animation animation;
            switch (type) {
                case 0:
                default:
                    animation = createAlphaAnimation(visibility);
                    break;
                case 1:
                    animation = createRotateAnimation(visibility);
                    break;
                // Type 2 slides at the bottom edge and type 3 at the top.
                case 2:
                    animation = createSlideFromBottomAnimation(visibility);
                    break;
                case 3:
                    animation = createSlideFromTopAnimation(visibility);
                    break;
            }
            // Each call gets a fresh listener that carries the target and its final visibility.
            VisibilityAnimationListener animListener = new VisibilityAnimationListener(this, target, visibility);
            animation.setAnimationListener(animListener);
            // A view being shown must be visible before it animates in. A view being hidden stays
            // visible until the listener hides it at the end.
            if (visibility == View.VISIBLE) {
                target.setVisibility(visibility);
            }
            target.startAnimation(animation);
        }
    }

    /**
     * Animation create a rotation
     *
     * @param visibility the final visibility of the view after animation,
     *                   optional {@link View#VISIBLE} or {@link View#INVISIBLE}
     */
    public Animation createRotateAnimation(int visibility) {
        Animation theAnimation;
        if (cachedAnimation == null) {
            // A shared interpolator is used. setDuration on the set overrides the children's
            // durations, so rotation and fade both run for duration ms.
            AnimationSet set = new AnimationSet(true);
            Animation anim;
            if (visibility == View.VISIBLE) {
                // Turns half a rotation around its centre while fading in. The hiding branch
                // reverses both.
                anim = new RotateAnimation(-0, 180, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(anim);
                anim = new AlphaAnimation(0f, 1f);
                set.addAnimation(anim);
            } else {
                anim = new RotateAnimation(180, -0, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(anim);
                anim = new AlphaAnimation(1f, 0f);
                set.addAnimation(anim);
            }
            set.setDuration(duration);
            theAnimation = set;
        } else {
            theAnimation = cachedAnimation;
        }
        return theAnimation;
    }

    /**
     * Animation create a top sliding
     *
     * @param visibility the final visibility of the view after animation,
     *                   optional {@link View#VISIBLE} or {@link View#INVISIBLE}
     */
    public Animation createSlideFromTopAnimation(int visibility) {
        Animation theAnimation;
        if (cachedAnimation == null) {
            AnimationSet set = new AnimationSet(true);
            Animation anim;
            if (visibility == View.VISIBLE) {
                // Enters from one of its own heights above its place while fading in.
                anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0);
                set.addAnimation(anim);
                anim = new AlphaAnimation(0f, 1f);
                set.addAnimation(anim);
            } else {
                // Leaves upward by its own height while fading out.
                anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -0,
                        Animation.RELATIVE_TO_SELF, -1);
                set.addAnimation(anim);
                anim = new AlphaAnimation(1f, 0f);
                set.addAnimation(anim);
            }
            set.setDuration(duration);
            theAnimation = set;
        } else {
            theAnimation = cachedAnimation;
        }
        return theAnimation;
    }

    /**
     * Animation create a bottom sliding
     *
     * @param visibility the final visibility of the view after animation,
     *                   optional {@link View#VISIBLE} or {@link View#INVISIBLE}
     */
    public Animation createSlideFromBottomAnimation(int visibility) {
        Animation theAnimation;
        if (cachedAnimation == null) {
            AnimationSet set = new AnimationSet(true);
            Animation anim;
            if (visibility == View.VISIBLE) {
                // Enters from one of its own heights below. For example, a 48 px view starts 48 px
                // lower.
                anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0);
                set.addAnimation(anim);
                anim = new AlphaAnimation(0f, 1f);
                set.addAnimation(anim);
            } else {
                // Leaves downward by its own height while fading out.
                anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);
                set.addAnimation(anim);
                anim = new AlphaAnimation(1f, 0f);
                set.addAnimation(anim);
            }
            set.setDuration(duration);
            theAnimation = set;
        } else {
            theAnimation = cachedAnimation;
        }
        return theAnimation;
    }

    /**
     * Fades the view's alpha from one value to another; the DelayedAnimation gives the timing and
     * hears the end.
     */
    public static void animateAlpha(View view, float from, float to, DelayedAnimation animation) {
        animation.apply(ObjectAnimator.ofFloat(view, "alpha", from, to)).start();
    }

    public static void alpha(View view, float from, float to, DelayedAnimation animation) {
        animateAlpha(view, from, to, animation);
    }

    public static void fade(View view, float from, float to, DelayedAnimation animation) {
        animateAlpha(view, from, to, animation);
    }

    public static void animate(View view, float from, float to, DelayedAnimation animation) {
        animateAlpha(view, from, to, animation);
    }

    /**
     * Moves the view like a TranslateAnimation with these types and values.
     */
    public static void translate(View view, int fromXType, float fromXValue, int toXType, float toXValue,
                                 int fromYType, float fromYValue, int toYType, float toYValue,
                                 DelayedAnimation animation) {
        view.startAnimation(animation.apply(new TranslateAnimation(fromXType, fromXValue, toXType, toXValue,
                fromYType, fromYValue, toYType, toYValue)));
    }

    public static void animateScale(View view, int fromXType, int fromXValue, int toXType, int toXValue,
                                    int fromYType, int fromYValue, int toYType, int toYValue,
                                    DelayedAnimation animation) {
        translate(view, fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue, animation);
    }

    /**
     * Turns the view like a RotateAnimation around the given pivot.
     */
    public static void rotate(View view, int fromDegrees, int toDegrees, int pivotXType, float pivotXValue,
                              int pivotYType, float pivotYValue, DelayedAnimation animation) {
        view.startAnimation(animation.apply(new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue,
                pivotYType, pivotYValue)));
    }

}
