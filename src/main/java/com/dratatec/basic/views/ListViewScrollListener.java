package com.dratatec.basic.views;

import android.widget.AbsListView;

/**
 * 使用ListView作为子视图时使用该监听
 * */
class ListViewScrollListener implements AbsListView.OnScrollListener {
    final LNotBoringActionBarView2 actionBar;
    ListViewScrollListener(LNotBoringActionBarView2 actionBarView2){
        this.actionBar=actionBarView2;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // only the first two items affect the action bar offset
        switch (firstVisibleItem) {
            // Items 2 and beyond fall through the switch, so the bar keeps its last offset.
            case 0:
            case 1:
                // With item 1 on top, the scroll is not measured and counts as fully scrolled
                // (maxOffset).
                int l = firstVisibleItem == 0?
                        actionBar.getListScrollY(view):actionBar.maxOffset;
                int scrollY = -Math.min(actionBar.maxOffset,l);
                if (actionBar.targetView != null && actionBar.offsetEnabled){
                    actionBar.setOffset(scrollY);
                    if(actionBar.fractionListener!=null){
                        // Goes from 1 at the top to 0 at maxOffset. For example, l 100 of 200
                        // gives 0.5. A negative l gives a fraction above 1, which the next line
                        // caps.
                        float fraction = 1.0f + 1.0f*scrollY / actionBar.maxOffset;
                        fraction = fraction>1?1:fraction;
                        actionBar.fractionListener.onFraction(fraction);
                    }
                }
                break;
        }
    }

}
