/*
 * Bottom action sheet shown over the caller. start() passes whether the main button means delete
 * or report and whether to go full screen, and opens the sheet for a result. Each button, and a
 * tap on the shadow, closes it through finishActivity with a number that names the action.
 * BaseOverlayActivity gets the bottom bar and shadow through getPanelView and getShadowView.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseOverlayActivity;
import com.pribelor.magics.common.Common;
import com.dratatec.basic.util.AppUtils;

/**
 * 更多操作界面
 */
public class MoreActivity extends BaseOverlayActivity {
    /**
     * 遮罩层
     */
    private View shadowLayout;
    /**
     * 底部操作栏
     */
    private View bottomLayout;
    /**
     * True for delete mode, false for report; it sets both the main button's label and the code it
     * closes with.
     */
    private boolean isDelete;

    private Button handlerButton;

    private Button liveRecommendButton;

    /**
     * The caller's exit animation is 0, so only the sheet's enter animation plays.
     */
    public static void start(Activity activity, boolean isDelete, boolean fullScreen, int requestCode){
        Intent intent = new Intent(activity,MoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra:isDelete", isDelete);
        bundle.putBoolean("extra:fullScreen", fullScreen);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.share_enter_anim, 0);

    }

    @Override
    protected void initData() {
        // With no extras the sheet is in report mode and not full screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isDelete = bundle.getBoolean("extra:isDelete", false);
            if (bundle.getBoolean("extra:fullScreen")) {
                AppUtils.setFullScreen(this);
            }
        }

        // The live-recommend button shows only when Common.isAdmin() is true.
        if (Common.isAdmin()) {
            liveRecommendButton.setVisibility(View.VISIBLE);
        }else{
            liveRecommendButton.setVisibility(View.GONE);
        }

        handlerButton.setText(isDelete ? R.string.delete : R.string.report_pic);
    }

    @Override
    protected void initViews() {
        shadowLayout = findViewById(R.id.shadow_ll);
        bottomLayout = findViewById(R.id.bottom_ll);
        liveRecommendButton = (Button) getView(R.id.live_recommend_btn);
        liveRecommendButton.setOnClickListener(this);
        // 取消
        setOnClickListener(R.id.cancel_btn);
        // 分享
        setOnClickListener(R.id.share_btn);
        // 删除/举报
        setOnClickListener(R.id.handler_btn);
        // 转发
        setOnClickListener(R.id.repost_btn);
        // 设置
        setOnClickListener(R.id.settings_btn);
        shadowLayout.setOnClickListener(this);
        // handlerButton is looked up here, so initData, which sets its label, must run after
        // initViews.
        handlerButton = (Button) getView(R.id.handler_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent window background is set before super.onCreate and the layout, so no
        // opaque background is drawn behind the shadow layer.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            // Codes are: cancel or shadow 1, share 2, delete 3 or report 4 by isDelete, repost 5,
            // settings 6, live recommend 7. E.g. with isDelete false, the main button gives 4.
            case R.id.cancel_btn:
            case R.id.shadow_ll:
                finishActivity(1);
                break;
            case R.id.live_recommend_btn:
                finishActivity(7);
                break;
            case R.id.handler_btn:
                finishActivity(isDelete ? 3 : 4);
                break;
            case R.id.share_btn:
                finishActivity(2);
                break;
            case R.id.repost_btn:
                finishActivity(5);
                break;
            case R.id.settings_btn:
                finishActivity(6);
                break;
        }
    }

    /**
     * Hands the bottom bar to BaseOverlayActivity as the panel; getShadowView below hands it the
     * shadow layer.
     */
    @Override
    protected View getPanelView() {
        return bottomLayout;
    }

    @Override
    protected View getShadowView() {
        return shadowLayout;
    }
}
