package com.dratatec.basic.dialog;

/**
 * A DialogCallback whose confirm means "retry" unless onConfirm is overridden.
 */
public abstract class ConfirmCallback extends DialogCallback
{
	public ConfirmCallback()
	{
	}

	@Override
	public void onConfirm()
	{
		onRetry();
	}

	public void onRetry()
	{
	}
}
