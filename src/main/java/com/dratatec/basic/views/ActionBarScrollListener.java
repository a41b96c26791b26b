/*
 * Moves an LNotBoringActionBarView with an LScrollView's scroll. It clamps each change to the
 * bar's maxOffset, applies it as a negative offset, and passes a fraction to the bar's fraction
 * listener.
 */
package com.dratatec.basic.views;

class ActionBarScrollListener implements ScrollChangeListener {

    final LNotBoringActionBarView actionBar;
    ActionBarScrollListener(LNotBoringActionBarView actionBarView){
        this.actionBar=actionBarView;
    }

    @Override
    public void onScrollChanged(LScrollView scrollView, int l, int t, int oldl, int oldt, int vt) {
        // Caps l at maxOffset and negates it, so scrollY runs from 0 down to -maxOffset. For
        // example, maxOffset 200 and l 300 give -200.
        int scrollY = -Math.min(actionBar.maxOffset, l);
        if (actionBar.targetView != null && actionBar.offsetEnabled){
            actionBar.setOffset(scrollY);
            if(actionBar.fractionListener!=null){
                // Falls from 1 at the top to 0 at maxOffset. For example, l 50 of 200 gives 0.75.
                float fraction = 1.0f + 1.0f*scrollY / actionBar.maxOffset;
                fraction = fraction>1?1:fraction;
                actionBar.fractionListener.onFraction(fraction);
            }
        }
    }
}
