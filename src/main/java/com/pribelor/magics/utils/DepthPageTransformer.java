/*
 * Fades, shifts and shrinks ViewPager pages according to their offset, with the current page at 0.
 * Pages in [-1,0] only fade and are restored to normal translation and scale. Pages in (0,4] are
 * pulled back by position times width and scaled, so at 0.5 they get alpha 0.5 and scale 0.875.
 */
package com.pribelor.magics.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1F) { // 最左边屏
            ViewHelper.setAlpha(view, 0);
        } else if (position <= 0) { // [-1,0]
            ViewHelper.setAlpha(view, 1 + position);
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setScaleX(view, 1F);
            ViewHelper.setScaleY(view, 1F);
        } else if (position <= 4F) { // (0,4]
            ViewHelper.setAlpha(view, 1 - position);
            ViewHelper.setTranslationX(view, pageWidth * -position);
            // Scale the page down
            float scaleFactor = 0.75F + (1 - 0.75F) * (1 - position);
            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);
        } else { // 最右边屏
            ViewHelper.setAlpha(view, 1);
        }
    }

}
