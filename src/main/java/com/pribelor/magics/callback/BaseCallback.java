package com.pribelor.magics.callback;

import com.easemob.EMCallBack;

/**
 * Chat send callback that carries the object being sent (as data and payload).
 */
public abstract class BaseCallback implements EMCallBack {
	protected final Object data;
	protected final Object payload;

	public BaseCallback(Object data) {
		this.data = data;
		this.payload = data;
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public abstract void onError(int code, String message);

	@Override
	public void onProgress(int progress, String status) {
	}
}
