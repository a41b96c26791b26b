/*
 * Reacts to each edit of the keyword box. It switches pull-to-refresh and the clear button, passes
 * the keyword to the adapter for highlighting or filtering, and debounces the query. Pending
 * message 11 is removed and posted again 300 ms later, so a burst of quick keystrokes ends in a
 * single loadData(10, keyword) from the fragment's handleMessage.
 */
package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;

class KeywordTextWatcher implements TextWatcher {
    final MyFriendsFragment fragment;

    KeywordTextWatcher(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box re-enables pull-to-refresh and fades the clear button out; any text
        // disables refresh and shows the button.
        if (s.length() <= 0) {
            fragment.pullRefreshView.enableRefresh();
            fragment.hideClearButton();
        } else {
            fragment.pullRefreshView.disableRefresh();
            fragment.showClearButton();
        }
        fragment.friendsAdapter.setKeyword(s.toString());
        fragment.handler.removeMessages(11);
        fragment.handler.sendMessageDelayed(
                fragment.handler.obtainMessage(11), 300);
    }

}
