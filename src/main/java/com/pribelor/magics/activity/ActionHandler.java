package com.pribelor.magics.activity;

import com.dratatec.basic.ActionListener;

/**
 * HomeActivity's action listener; HomeActivity handles its own activity results in
 * onActivityResult.
 */
class ActionHandler extends ActionListener {
	final HomeActivity homeActivity;

	ActionHandler(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}
}
