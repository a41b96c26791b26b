/*
 * A vertical LinearLayout whose children come from R.layout.form_view. Every constructor calls
 * initView, which inflates that layout into the view itself, so the layout's content becomes
 * direct children. setFocusable only forwards to LinearLayout.
 */
package com.pribelor.magics.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pribelor.magics.R;

public class FormView extends LinearLayout {

    public FormView(Context context) {
        super(context);
        initView();
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.form_view, this);
    }
}
