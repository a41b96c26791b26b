/*
 * A bottom-sheet overlay offering recommend, delete and cancel. Recommend and delete return an
 * Intent whose "data" extra is 3 or 2 through setResultAndFinish, while cancel and the shadow call
 * finishActivity(234243). start sends an empty bundle and suppresses the transition.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseOverlayActivity;

public class EmojiRecommendTopActivity extends BaseOverlayActivity {
    private View shadowView;
    private View bottomLayout;


    @Override
    protected void initData() {

    }

    @Override
    protected View getContentView() {
        return bottomLayout;
    }

    @Override
    protected void initViews() {
        shadowView = findViewById(R.id.shadow_ll);
        bottomLayout = findViewById(R.id.bottom_ll);
        getView(R.id.recommend_btn).setOnClickListener(this);
        setOnClickListener(R.id.cancel_btn);
        setOnClickListener(R.id.delete_btn);
        shadowView.setOnClickListener(this);
    }

    @Override
    protected View getShadowView() {
        return shadowView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A transparent window background lets the caller's screen show behind the shadow and the
        // sheet.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_recommend_top);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.recommend_btn:
                returnResult(3);
                break;
            case R.id.cancel_btn:
            case R.id.shadow_ll:
                finishActivity(234243);
                break;
            case R.id.delete_btn:
                returnResult(2);
                break;
        }
    }

    /**
     * Packs the chosen mode into "data" and hands it to the base class's setResultAndFinish, so
     * the caller reads 3 for recommend or 2 for delete.
     */
    private void returnResult(int mode) {
        Intent intent = new Intent();
        intent.putExtra("data", mode);
        setResultAndFinish(intent);
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, EmojiRecommendTopActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }
}
