/*
 * Rotates a view from its rotation at construction time to a target angle over a set duration. On
 * each frame the rotation is set to the start angle plus the whole change scaled by the
 * interpolated time, e.g. from 30 to 90 at 0.5 gives 60.
 */
package com.pribelor.magics.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.view.ViewHelper;

public class ViewValueAnimation extends Animation {
    private View view;

    private float startValue;
    private float delta;

    public ViewValueAnimation(View view, float endValue, int durationMillis) {

        this.view = view;
        startValue = ViewHelper.getRotation(view);
        delta = endValue - startValue;

        setDuration(durationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewHelper.setRotation(view, startValue + delta *interpolatedTime);
    }
}
