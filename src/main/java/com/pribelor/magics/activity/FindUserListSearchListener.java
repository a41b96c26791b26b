/*
 * Keyboard action listener for the search field. A non-empty keyword starts a search from
 * loadState.firstPage(); otherwise a toast asks for at least one keyword. It returns true either
 * way, consuming the action.
 */
package com.pribelor.magics.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class FindUserListSearchListener implements TextView.OnEditorActionListener {
	final FindUserListActivity activity;

	FindUserListSearchListener(FindUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (activity.keyword != null && activity.keyword.length() > 0)
			activity.requestSearch(activity.loadState.firstPage());
		else
			activity.showShort("请至少输入一个关键词！");
		return true;
	}

}
