/*
 * Shows a full-screen action chooser that the home screen's camera buttons open with no
 * transition. On first window focus the content panel drops in from above with a bounce, and taps
 * are ignored while the animation runs. Its buttons start the magics launcher, run function 901,
 * or open the emoji list. A MagicsReceiver is registered in initData and unregistered in
 * onDestroy. Back, the close button and the shadow area all close it without a transition.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity2;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.evvarex.facemagices.receiver.MagicsReceiver;
import com.evvarex.facemagices.launcher.MagicsLauncher;

public class HomeChooseActivity extends BaseActivity2 {
	View contentView;

	private boolean firstFocus = true;

	private MagicsReceiver shareReceiver = new ChooseReceiver(this);

	View shadowView;

	/**
	 * Set when the drop-in animation starts; onViewClick drops every tap while it is true.
	 */
	boolean animationRunning;

	public HomeChooseActivity() {
		setDelegate(new CameraPhotoHandler(this));
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, HomeChooseActivity.class);
		intent.putExtras(new Bundle());
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		// super.onViewClick still runs for taps that are dropped here.
		if(animationRunning){return;}
		switch (view.getId()) {
		case R.id.close_image_btn:
		case R.id.shadow_ll:
			closeChooser();
			break;
		case R.id.magics_btn:
			MagicsLauncher.launch(this);
			break;
		case R.id.circle_btn:
			performFunction(901);
			break;
		case R.id.emoji_btn:
			openActivity(EmojiListActivity.class, R.anim.push_right_in, R.anim.fade_out);
			// The chooser closes after opening the emoji list, so back from that list does not
			// land on it.
			closeChooser();
			break;
		}
	}

	@Override
	protected void initViews() {
		contentView = findView(R.id.content_view);
		shadowView = findView(R.id.shadow_ll);
		bindClickView(R.id.circle_btn);
		bindClickView(R.id.emoji_btn);
		bindClickView(R.id.shadow_ll);
		bindClickView(R.id.close_image_btn);
		bindClickView(R.id.magics_btn);
	}

	@Override
	protected void initData() {
		MagicsLauncher.registerReceiver(this, shareReceiver);
	}

	public void closeChooser() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_choose);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(shareReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeChooser();
			return true;
		default:
			break;
		}
		// Keys other than back return false without reaching super.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(firstFocus){
			animationRunning = true;
			// Uses the panel's height, which is known only after layout, hence the first focus. A
			// 600-tall panel starts at y -600, fully above its place, and falls to 0 over 1000
			// with a bounce; fillAfter keeps it at its end position.
			TranslateAnimation visibleAnimation = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, -contentView.getHeight(), TranslateAnimation.ABSOLUTE, 0);
			visibleAnimation.setFillAfter(true);
			visibleAnimation.setDuration(1000);
			visibleAnimation.setInterpolator(new android.view.animation.BounceInterpolator());
			visibleAnimation.setAnimationListener(new ChooseAnimationListener(this));
			contentView.startAnimation(visibleAnimation);
			firstFocus = false;
		}
	}
}
