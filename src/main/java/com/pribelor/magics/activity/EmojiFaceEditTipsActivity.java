/*
 * Shows a static face-editing tip screen that closes when the user taps its confirm button or
 * presses back. It is started without a request code, and it opens and closes with the transition
 * animation suppressed.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;

/**
 * 编辑表情提示页面
 */
public class EmojiFaceEditTipsActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,
                EmojiFaceEditTipsActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    /**
     * finish followed by overridePendingTransition(0, 0) removes the exit animation.
     */
    private void close() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setOnClickListener(R.id.iKnow_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_face_tips);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen. Repeat events from a held key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            close();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
        case R.id.iKnow_btn:
            close();
            break;

        }
    }
}
