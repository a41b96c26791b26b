package com.pribelor.magics.view;

import android.view.View;

/**
 * Click on the chat button of a preview page.
 */
public interface ChatClickListener {

	void onChatClick(View view);

}
