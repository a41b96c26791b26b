package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

/**
 * Hides the chat text view once the delay passed to the constructor has run out.
 */
class HideChatViewTask extends DelayedAnimation {
    final GroupChatListActivity chatActivity;
    HideChatViewTask(GroupChatListActivity p,
                            long dtime) {
        super(dtime);
        chatActivity = p;
    }

    @Override
    public void onDelayEnd() {
        chatActivity.textView.setVisibility(View.GONE);
    }

}
