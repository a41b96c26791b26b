package com.evvarex.facemagices.listener;

import com.evvarex.facemagices.base.BaseFragment;

/** Hears the events of a face-magic fragment: args[0] is the event code, the rest its data. */
public interface OnFragmentEventListener {
	void onFragmentEvent(BaseFragment sender, Object... args);
}
