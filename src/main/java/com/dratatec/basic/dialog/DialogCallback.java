package com.dratatec.basic.dialog;

/**
 * The answer to a dialog of DialogUtil: onConfirm for the positive button, onCancel for the
 * negative button or a cancelled dialog. data is whatever the creator hands in.
 */
public abstract class DialogCallback
{
	public Object data;

	public DialogCallback()
	{
	}

	public DialogCallback(Object data)
	{
		this.data = data;
	}

	public void onConfirm()
	{
	}

	public void onCancel()
	{
	}
}
