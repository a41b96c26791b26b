/*
 * Shows a one-time tip over the detail screen with the tip image placed at the edit button's
 * height, and reports through its result whether the tip was tapped. start measures the anchor on
 * screen and passes its top minus the status bar height; initData clears the first-time flag and
 * applies that value as a top margin.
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
 * 表情大图提示
 */
public class EmojiDetailTipsActivity extends BaseActivity {

	private ImageView tipsImage;

	public static void start(Activity from, View anchor, int requestCode) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Intent i = new Intent(from, EmojiDetailTipsActivity.class);
		Bundle bundle = new Bundle();
		// Screen y minus the status bar height gives the position inside the content area; for
		// example, a button at 600 px with a 50 px bar gives 550.
		bundle.putInt("extra:top", location[1] - AppUtils.getStatusBarHeight(from));
		i.putExtras(bundle);
		from.startActivityForResult(i, requestCode);
		from.overridePendingTransition(0, 0);
	}

	private void finishWithResult(boolean result) {
		// Only a tap on the tip image sets RESULT_OK; back and taps elsewhere finish with no
		// result set, so the caller does not reopen the editor.
		if (result) {
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void initData() {
		// Cleared as soon as the tip opens, so it will not show again even if it is dismissed with
		// back.
		DaoSharedPreferences.getInstance().setEmojiDetailIsFrist(false);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("extra:top")) {
			int top = bundle.getInt("extra:top");
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsImage.getLayoutParams();
			// Places the tip two pixels below the anchor's top; 550 becomes 552.
			params.topMargin = top + 2;
			tipsImage.setLayoutParams(params);
		}
	}

	@Override
	protected void initViews() {
		setOnClickListener(R.id.root_view);
		tipsImage = (ImageView) getView(R.id.tips_image);
		setOnClickListener(R.id.tips_image);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emoji_detail_tips);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
