package com.pribelor.magics.activity;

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
		// 8 is View.GONE, applied only after the hide animation finishes.
		host.menuView.setVisibility(8);
	}
}
