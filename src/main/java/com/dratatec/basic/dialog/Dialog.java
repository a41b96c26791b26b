/*
 * Shows a confirm dialog through DialogUtil that calls a one-method CallBack when OK is pressed.
 */
package com.dratatec.basic.dialog;

import android.app.Activity;

public class Dialog
{
	public interface CallBack
	{
		public void execution();
	}

	/** A confirm dialog; the positive button runs callBack.execution(). */
	public static void dialog(Activity activity, String title, String message, final CallBack callBack)
	{
		DialogUtil.showConfirmDialog(activity, title, message, new Runnable()
		{
			@Override
			public void run()
			{
				// With a null callBack the dialog still shows, and OK only closes it.
				if (callBack != null)
				{
					callBack.execution();
				}
			}
		});
	}
}
