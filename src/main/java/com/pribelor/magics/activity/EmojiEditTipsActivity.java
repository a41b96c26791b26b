/*
 * Shows a one-time tip overlay lined up with a view on the calling screen, and reports whether the
 * user tapped the tip. The static start method measures the anchor on screen and passes its
 * geometry as extras. initData clears the first-time preference flag, then turns those extras into
 * margins on the tip and prompt images, which initViews must already have bound. A tap on the tip
 * finishes with RESULT_OK, while a tap on the background or the back key finishes without setting
 * a result. Both opening and closing suppress the transition animation.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.dratatec.basic.util.AppUtils;

/**
 * 编辑表情提示页面
 */
public class EmojiEditTipsActivity extends BaseActivity {
    private ImageView tipsImage;
    private ImageView promptImage;
    /**
     * "extra:top" holds the gap from the anchor's bottom edge to the screen bottom, not a top
     * coordinate. For example, screen height 1920, anchor y 1700 and measured height 100 store
     * 120. The anchor must already be measured, or its width and height read as 0.
     */
    public static void start(Activity activity, View anchorView,
                             int requestCode) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Intent intent = new Intent(activity, EmojiEditTipsActivity.class);
        int height = AppUtils.getScreenHeight(activity);
        Bundle bundle=new Bundle();
        bundle.putInt("extra:top",height-location[1]
                -anchorView.getMeasuredHeight());
        bundle.putInt("extra:left",location[0]);
        bundle.putInt("extra:width",anchorView.getMeasuredWidth());
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Only a successful close sets RESULT_OK, so the caller otherwise gets Android's default
     * RESULT_CANCELED. Calling overridePendingTransition right after finish removes the exit
     * animation.
     */
    private void finishWithResult(boolean succeed) {
        if (succeed)
            setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initData() {
        // The flag is cleared before the extras are checked, so it is cleared even when no
        // position data arrived.
        DaoSharedPreferences.getInstance().setEmojiImageTipsIsFrist(false);

        Bundle bundle=getIntent().getExtras();
        // Without "extra:top" both images keep whatever layout and visibility the XML gives them.
        if(bundle!=null&&bundle.containsKey("extra:top")){
            int bottomMargin=bundle.getInt("extra:top");
            int leftMargin=bundle.getInt("extra:left");
            int width=bundle.getInt("extra:width");
            // dp_3 raises the bottom margin and lowers the left margin by the same amount, and the
            // cast truncates after the ±0.5f. For example, bottom 120 and dp_3 = 9.0 give
            // (int)128.5 = 128, and left 200 gives (int)191.5 = 191.
            float dp_3=getResources().getDimension(R.dimen.dp_3);

            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) tipsImage.getLayoutParams();
            layoutParams.bottomMargin=(int) (bottomMargin+dp_3-0.5f);
            layoutParams.leftMargin=(int) (leftMargin-dp_3+0.5f);
            tipsImage.setLayoutParams(layoutParams);
            tipsImage.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams promptLp=(RelativeLayout.LayoutParams)promptImage.getLayoutParams();
            // The prompt image is offset by half the anchor's width, for example 90 for an anchor
            // 180 pixels wide.
            promptLp.leftMargin=width/2;
            promptImage.setLayoutParams(promptLp);
            promptImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        promptImage=(ImageView) getView(R.id.prompt_image);
        // Both the root view and the tip image are click targets, and onViewClick tells them apart
        // by id.
        setOnClickListener(R.id.root_view);
        setOnClickListener(R.id.tips_image);
        tipsImage = (ImageView) getView(R.id.tips_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_edit_tips);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and treated as a dismissal, so no RESULT_OK is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {

            case R.id.root_view:
                finishWithResult(false);
                break;

            case R.id.tips_image:
                finishWithResult(true);
                break;

        }
    }
}
