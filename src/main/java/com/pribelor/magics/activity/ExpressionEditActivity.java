/*
 * Shows the expression_edit layout and registers the add-material button with the BaseActivity
 * click helper, so taps on it are passed to onViewClick.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;

public class ExpressionEditActivity extends BaseActivity{

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setOnClickListener(R.id.add_material_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expression_edit);
    }

    @Override
    protected void onViewClick(View view) {
        // The base class sees each click before this class switches on the view id.
        super.onViewClick(view);
        switch (view.getId()){

        }

    }
}
