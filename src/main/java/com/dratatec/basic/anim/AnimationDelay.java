package com.dratatec.basic.anim;

/**
 * The animation parameters and end hooks taken by AnimUtils.
 */
public class AnimationDelay extends DelayedAnimation {

	public AnimationDelay(long duration) {
		super(duration);
	}
}
