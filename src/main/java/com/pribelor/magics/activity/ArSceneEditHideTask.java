/*
 * After the delay given to the constructor, hides the edit screen's tool bar by setting it to
 * GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

/**
 * 工具栏隐藏状态
 */
class ArSceneEditHideTask extends DelayedAnimation {

	final ArSceneEditActivity activity;

	ArSceneEditHideTask(ArSceneEditActivity activity, long duration) {
		super(duration);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.toolsBar.setVisibility(View.GONE);
	}
}
