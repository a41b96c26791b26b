/*
 * Shows a standard SeekBar upright, with the lowest value at the bottom. Measuring, sizing and
 * drawing swap width and height so the horizontal widget lays out along the vertical axis. Touches
 * set progress from the vertical position.
 */
package com.pribelor.magics.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // draw the horizontal bar rotated so that it runs bottom to top
        c.rotate(-90);
        // After the −90° rotation, this shift by the view height brings the drawing back inside
        // the view's bounds.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the bar's length follows
        // the view height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int i = 0;
                // The top of the view maps to max and the bottom to 0. With max 100, height 200
                // and y 50, this gives 100 − 25 = 75.
                i = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(i);
                // Re-runs the swapped size handling after the progress changes.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event is consumed while the bar is enabled, cancel included.
        return true;
    }
}
