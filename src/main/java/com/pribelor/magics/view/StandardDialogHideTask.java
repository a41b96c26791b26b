package com.pribelor.magics.view;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class StandardDialogHideTask extends DelayedAnimation {

	final StandardDialog view;
	
	StandardDialogHideTask (StandardDialog view, long delay) {
		super(delay);
		this.view = view;
	}
	
	@Override
	public void execute() {
		view.setVisibility(View.GONE);
		// shown is cleared before onComplete, so the listener already sees the dialog as hidden.
		view.shown = false;
		if (view.stateListener != null) {
			view.stateListener.onComplete();
		}
	}

}
