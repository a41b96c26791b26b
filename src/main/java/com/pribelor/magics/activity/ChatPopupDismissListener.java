/*
 * Dismiss listener that ChatPopupHelper registers on its chat popup, holding a reference back to
 * the helper.
 */
package com.pribelor.magics.activity;

import android.widget.PopupWindow;

class ChatPopupDismissListener implements PopupWindow.OnDismissListener
{
	final ChatPopupHelper host;

	ChatPopupDismissListener(ChatPopupHelper helper)
	{
		host = helper;
	}

	@Override
	public void onDismiss()
	{
	}
}
