/*
 * Turns a view's layout params into measure specs, and reads or sets its size. Fixed sizes become
 * EXACTLY specs, and wrap-content uses the current measured size when there is one. Match-parent
 * either passes the parent spec through or, in getHeightMeasureSpec, becomes AT_MOST 0.
 */
package com.dratatec.basic.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

/**
 * 视图度量工具
 * 对View的一些参数进行统一处理
 */
public class ViewMeasureUtil {
    public static int getHeightMeasureSpec(View view){

        // Missing layout params read as 0, which matches neither constant and so gives EXACTLY 0.
        int height = view.getLayoutParams()!=null?view.getLayoutParams().height:0;

        // Example: a height of 120 gives EXACTLY 120, while wrap-content on a never-measured view
        // gives UNSPECIFIED so the view can size itself.
        return  height == LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST) :
                (height == LayoutParams.WRAP_CONTENT?( view.getMeasuredHeight() <= 0?View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED):View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY)): View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public static int resolveHeightSpec( View view ,int heightMeasureSpec ){
        int height = view.getLayoutParams()!=null?view.getLayoutParams().height:0;

        return  height == LayoutParams.MATCH_PARENT ? heightMeasureSpec :
                (height == LayoutParams.WRAP_CONTENT?( view.getMeasuredHeight() <= 0?View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED):View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY)): View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
    public static void measure(View view,int widthMeasureSpec, int heightMeasureSpec) {
        if(view!=null){
            // Does nothing for a null view; each axis is resolved separately before measuring.
            view.measure(resolveWidthSpec(view,widthMeasureSpec),resolveHeightSpec(view,heightMeasureSpec));
        }
    }

    public static int getWidth( View view ){
        if(view!=null){
            int width = view.getLayoutParams()!=null?view.getLayoutParams().width:0;
            // Match-parent, wrap-content and 0 all fall back to the measured width, which is 0
            // before layout.
            if(width<=0){
                width = view.getMeasuredWidth();
            }
            return width;
        }else return 0;
    }

    public static int resolveWidthSpec(View view,int widthMeasureSpec){
        int width = view.getLayoutParams()!=null?view.getLayoutParams().width:0;
        return  width == LayoutParams.MATCH_PARENT ? widthMeasureSpec :
                (width == LayoutParams.WRAP_CONTENT?( view.getMeasuredWidth() <= 0?View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED):View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY)): View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));

    }

    /**
     * 给视图设置宽高
     * @param view 视图
     * @param width 宽
     * @param height 高
     */
    public static void setSize(View view,int width, int height) {
        LayoutParams lp = view.getLayoutParams();
        if (lp!=null) {
            lp.width = width;
            lp.height = height;
        }else{
            // Fresh params are built from the size pair because the view has none.
            lp = new LayoutParams(new LayoutParams(width, height));
        }
        // Setting the params again makes the view request a new layout.
        view.setLayoutParams(lp);
    }

    public static int getHeight(View view) {
        if(view!=null){
            int height = view.getLayoutParams()!=null?view.getLayoutParams().height:0;
            // Same fallback as in getWidth.
            if(height<=0){
                height = view.getMeasuredHeight();
            }
            return height;
        }else return 0;
    }

    /**
     * Width in pixels of the view's text drawn with its paint.
     */
    public static int measureWidth(TextView view) {
        // The paint's fractional pixel width is truncated toward zero.
        return (int) view.getPaint().measureText(view.getText().toString());
    }
}
