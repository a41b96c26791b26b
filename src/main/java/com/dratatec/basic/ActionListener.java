package com.dratatec.basic;

/**
 * Told of the results the activity receives (onActionCallBack) and of shortcut clicks.
 */
public abstract class ActionListener
{
	public void onActionCallBack(int requestCode, int responseCode, Object data)
	{
	}

	public void onShortcutClick(String code)
	{
	}
}
