/*
 * Same scroll-to-offset mapping as ActionBarScrollListener, but for LNotBoringActionBarView2. It
 * sets the bar's offset from the scroll and reports a fraction capped at 1.
 */
package com.dratatec.basic.views;

class ActionBarView2ScrollListener implements ScrollChangeListener{
    final LNotBoringActionBarView2 actionBar;
    ActionBarView2ScrollListener(LNotBoringActionBarView2 actionBarView2){
        this.actionBar=actionBarView2;
    }

    @Override
    public void onScrollChanged(LScrollView scrollView, int l, int t, int oldl, int oldt, int vt) {
        int scrollY = -Math.min(actionBar.maxOffset, l);
        if (actionBar.targetView != null && actionBar.offsetEnabled){
            actionBar.setOffset(scrollY);
            if(actionBar.fractionListener!=null){
                // Written as 1 minus the scrolled share, which equals 1 + scrollY/maxOffset. For
                // example, l 50 of 200 gives 0.75.
                float fraction = 1.0f - 1.0f*(-scrollY) / actionBar.maxOffset;
                fraction = fraction>1?1:fraction;
                actionBar.fractionListener.onFraction(fraction);
            }
        }

    }
}
