package com.dratatec.basic.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of the main thread that hands its messages to a listener it holds weakly.
 */
public class WeakHandler<T extends MessageListener> extends Handler {
	private final WeakReference<T> listener;

	public WeakHandler(T listener) {
		super(android.os.Looper.getMainLooper());
		this.listener = new WeakReference<T>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		T l = listener.get();
		if (l != null) {
			l.onMessage(msg.what, msg.obj);
		}
	}
}
