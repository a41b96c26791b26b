/*
 * On each animation frame, writes the interpolated time into the owning ImageOverView's progress
 * field and posts a redraw, so the view's drawing follows the animation.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ImageOverAnimation extends Animation {
    final ImageOverView owner;

    ImageOverAnimation(ImageOverView imageOverView) {
        this.owner = imageOverView;
    }

    @Override
    protected void applyTransformation(final float value, Transformation trans) {
        owner.progress = value;
        owner.postInvalidate();
    }
}
