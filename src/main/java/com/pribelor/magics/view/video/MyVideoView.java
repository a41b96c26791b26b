/*
 * A VideoView that takes the given size as is when both measure specs are EXACTLY, so it fills a
 * fixed box whatever the video's proportions; in every other case it measures as VideoView does.
 */
package com.pribelor.magics.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int wmode = MeasureSpec.getMode(widthMeasureSpec);

        int h = MeasureSpec.getSize(heightMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: EXACTLY 1080 by EXACTLY 600 measures 1080x600 even for a 16:9 clip, while
        // AT_MOST or UNSPECIFIED on either side falls back to super.onMeasure.
        if (wmode == MeasureSpec.EXACTLY && hmode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(w,h);
        } else {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }

    }
}
