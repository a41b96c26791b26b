/*
 * Two more aliases over AnimationFactory: createInAnimation gives the slide-up show set,
 * createOutAnimation the slide-down hide set.
 */
package com.dratatec.basic.anim;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class Animations {

	public static AnimationSet createInAnimation(int duration) {
		return AnimationFactory.createShowAnimation(duration);
	}

	public static Animation createOutAnimation(int duration) {
		return AnimationFactory.createHideAnimation(duration);
	}
}
