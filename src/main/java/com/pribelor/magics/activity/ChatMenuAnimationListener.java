/*
 * Hides the chat fragment's long-press menu view once its hide animation ends, so the view stays
 * drawn while the 200 ms animation plays.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class ChatMenuAnimationListener extends AnimationEndListener
{
	final HomeChatFragment host;

	ChatMenuAnimationListener(HomeChatFragment fragment)
	{
		super();
		host = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Applied only after the hide animation finishes.
		host.menuView.setVisibility(View.GONE);
	}
}
