package com.dratatec.basic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dratatec.basic.task.BackgroundTask;

/**
 * Alert dialogs whose buttons call the given callbacks.
 */
public class DialogUtil
{
	/**
	 * A message with an OK button. Without an activity to show a dialog on, the message is shown
	 * as a toast.
	 */
	public static void showMessage(Context context, String message)
	{
		if (context instanceof Activity)
		{
			new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		else if (context != null)
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** A titled message with an OK button. */
	public static void showDialog(Activity activity, String title, String message)
	{
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showAlert(Activity activity, String title, String message)
	{
		showDialog(activity, title, message);
	}

	/** OK calls onConfirm; Cancel, back or a touch outside call onCancel. */
	public static void showConfirm(Context context, String title, String message, DialogCallback callback)
	{
		show(context, title, message, context.getString(android.R.string.ok),
				context.getString(android.R.string.cancel), callback);
	}

	/** OK runs the runnable on the main thread. */
	public static void showConfirm(Context context, String title, String message, Runnable onConfirm)
	{
		showConfirm(context, title, message, runOnConfirm(onConfirm));
	}

	/** OK starts the task (run in the background, then onFinish). */
	public static void showConfirm(Context context, String title, String message, final BackgroundTask task)
	{
		showConfirm(context, title, message, new DialogCallback()
		{
			@Override
			public void onConfirm()
			{
				task.execute();
			}
		});
	}

	public static void showConfirmDialog(Activity activity, String title, String message, DialogCallback callback)
	{
		showConfirm(activity, title, message, callback);
	}

	public static void showConfirmDialog(Activity activity, String title, String message, Runnable onConfirm)
	{
		showConfirm(activity, title, message, onConfirm);
	}

	/** Two buttons with the given texts: ok calls onConfirm, cancel calls onCancel. */
	public static void showDialog(Activity activity, String title, String message, String okText,
			String cancelText, DialogCallback callback)
	{
		show(activity, title, message, okText, cancelText, callback);
	}

	public static void showChoiceDialog(Activity activity, String title, String message, String okText,
			String cancelText, DialogCallback callback)
	{
		show(activity, title, message, okText, cancelText, callback);
	}

	private static DialogCallback runOnConfirm(final Runnable onConfirm)
	{
		return new DialogCallback()
		{
			@Override
			public void onConfirm()
			{
				onConfirm.run();
			}
		};
	}

	private static void show(Context context, String title, String message, String okText, String cancelText,
			final DialogCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (callback != null)
				{
					callback.onConfirm();
				}
			}
		});
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (callback != null)
				{
					callback.onCancel();
				}
			}
		});
		builder.show();
	}
}
