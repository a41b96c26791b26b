package com.pribelor.magics.net;

import android.view.View;

import com.a.a.ac;
import com.a.a.w;

final class ImageErrorListener implements w {
    final View view;

    ImageErrorListener(View imageView) {
        this.view = imageView;
    }

    @Override
    public void a(ac error) {
        view.setTag("");
    }

}
