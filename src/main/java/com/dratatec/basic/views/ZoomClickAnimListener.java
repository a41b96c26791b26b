package com.dratatec.basic.views;

import android.view.animation.Animation;
import com.dratatec.basic.anim.AnimationEndListener;

/**
 * Turns a flagged tap into a click once the zoom view's animation ends. The click fires only if
 * tapped was set, and the flag is then cleared.
 */
class ZoomClickAnimListener extends AnimationEndListener{
    final LZoomImageView zoomView;
    ZoomClickAnimListener(LZoomImageView zoomImageView){
        this.zoomView=zoomImageView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(zoomView.tapped){
            if(zoomView.clickListener!=null){
                zoomView.clickListener.onClick(zoomView);
            }
            // Cleared even with no listener, so a later animation end does not click again.
            zoomView.tapped=false;
        }
    }
}
