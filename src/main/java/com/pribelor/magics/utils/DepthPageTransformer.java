package com.pribelor.magics.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.b.a.a_2;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1F) { // 最左边屏
            a_2.a(view, 0);
        } else if (position <= 0) { // [-1,0]
            a_2.a(view, 1 + position);
            a_2.i(view, 0);
            a_2.g(view, 1F);
            a_2.h(view, 1F);
        } else if (position <= 4F) { // (0,4]
            a_2.a(view, 1 - position);
            a_2.i(view, pageWidth * -position);
            // Scale the page down
            float scaleFactor = 0.75F + (1 - 0.75F) * (1 - position);
            a_2.g(view, scaleFactor);
            a_2.h(view, scaleFactor);
        } else { // 最右边屏
            a_2.a(view, 1);
        }
    }

}
