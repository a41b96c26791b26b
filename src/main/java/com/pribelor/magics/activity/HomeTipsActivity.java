/*
 * Shows a one-time tips overlay that HomeActivity launches for result with no transition. Creating
 * it marks the tips as seen, so later home launches skip it even if it is dismissed. Tapping its
 * camera button finishes with RESULT_OK, which HomeActivity turns into opening the camera chooser.
 * A background tap or back finishes with no result set.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.db.DaoSharedPreferences;

public class HomeTipsActivity extends BaseActivity {
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, HomeTipsActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * With false, no result is set, so the caller receives the default RESULT_CANCELED and does
     * nothing.
     */
    private void finishWithResult(boolean result) {
        if (result) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initData() {
        // The tips are marked seen here, before any tap.
        DaoSharedPreferences.getInstance().setHomeTipsIsFrist(false);
    }

    @Override
    protected void initViews() {
        setOnClickListener(R.id.root_view);
        setOnClickListener(R.id.homeCameraBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tips);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
        case R.id.root_view:
            finishWithResult(false);
            break;
        case R.id.homeCameraBtn:
            finishWithResult(true);
            break;
        }
    }


}
