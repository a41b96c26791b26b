/*
 * Overlay layout that slides its second child up and out while fading in its first child as a dark
 * layer, with a third child used as the anchor for the distance. showLayer and hideLayer run the
 * two animations in opposite directions, and layer records which state was requested last.
 * onLayout recomputes slideDistance, which both methods add to the anchor's top.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ViewMeasureUtil;

/**
 * 「用户信息」修改用户信息控件
 */
public class ProfileEditView extends RelativeLayout {

    /**
     * 1 after showLayer and 0 after hideLayer, as returned by getNowLayer.
     */
    private int layer = 0;
    private Context context;
    private int slideDistance;
    //滑动的View
    View slidingView;
    //透明变黑的View
    View fadingView;
    //选择生日的View 用来计算位置
    View anchorView;

    public ProfileEditView(Context context) {
        super(context);
        storeContext(context);
    }

    public ProfileEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
    }

    public ProfileEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        storeContext(context);
    }

    private void storeContext(Context context) {
        this.context = context;
    }

    /**
     * 设置黑色透明的View和下方的View
     */
    public void showLayer() {
        this.layer = 1;
        // The animation is given the sliding view's top and minus its height, and the anchor's top
        // and that top plus slideDistance, as start and end values.
        slidingView.startAnimation(new ProfileEditMoveAnimation(this, slidingView.getTop(), -slidingView.getHeight(), anchorView.getTop(), anchorView.getTop() + this.slideDistance));

        // The overlay is enabled and shown before fading in from alpha 0 over 350 ms.
        fadingView.setEnabled(true);
        fadingView.setVisibility(VISIBLE);

        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(350);
        fadingView.startAnimation(alphaAnimation);
    }

    public void hideLayer() {
        this.layer = 0;
        slidingView.startAnimation(new ProfileEditReverseMoveAnimation(this, -slidingView.getHeight(), slidingView.getTop(), anchorView.getTop() + this.slideDistance, anchorView.getTop()));

        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(350);
        // ProfileEditHideListener is attached to the fade-out; the overlay is not hidden here.
        alphaAnimation.setAnimationListener(new ProfileEditHideListener(this));
        fadingView.startAnimation(alphaAnimation);
    }

    public int getNowLayer() {
        return this.layer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The roles depend on child order in the inflated layout: 0 overlay, 1 sliding view, 2
        // anchor. The anchor must be a ViewGroup with at least one child.
        slidingView = getChildAt(1);
        fadingView = getChildAt(0);
        anchorView = getChildAt(2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getWidth() > 0) {
            // space left below the anchor's first child, less a 44dp margin
            int[] tmp = new int[2];
            ViewGroup anchor = (ViewGroup) anchorView;
            View leaf = anchor.getChildAt(0);
            leaf.getLocationInWindow(tmp);
            float parentHeightScaled = getHeight();
            int anchorScaledTopDistance = anchorView.getTop() + leaf.getTop();
            // For example, a height of 1800, anchor top 600, leaf top 20, leaf height 200 and 44dp
            // at density 3 (132 px) give 1800 - (200 + 620 + 132) = 848.
            this.slideDistance = (int) (parentHeightScaled - (ViewMeasureUtil.getHeight(leaf) + anchorScaledTopDistance + AppUtils.dipToPx(this.context, 44)));
        }
    }
}
