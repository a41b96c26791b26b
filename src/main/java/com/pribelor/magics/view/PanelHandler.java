/*
 * Turns message 3, sent by HandlerHideListener, into clearing the panel's dismissing flag and
 * calling dismissNow. The weak reference lets a panel that has been collected drop its pending
 * messages.
 */
package com.pribelor.magics.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PanelHandler<T extends ChatPopup> extends Handler {
	WeakReference<T> panelRef;

	PanelHandler(T panel) {
		panelRef = new WeakReference<T>(panel);
	}

	@Override
	public void handleMessage( Message msg) {
		if (panelRef != null) {
			T panel = panelRef.get();
			if (panel != null) {
				switch (msg.what) {
				case 3:
					panel.dismissing = false;
					panel.dismissNow();
					break;
				}
			}
		}
	}
}
