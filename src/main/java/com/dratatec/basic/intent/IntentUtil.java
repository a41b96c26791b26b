package com.dratatec.basic.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * Starts activities with a map of extras and a pair of transition animations. The default
 * animations are set once by the launcher screen; 0 means no animation.
 */
public class IntentUtil
{
	public static int INTENT_DEFAULT_ENTER_ANIM = 0;
	public static int INTENT_DEFAULT_EXIT_ANIM = 0;
	public static int FINISH_DEFAULT_ENTER_ANIM = 0;
	public static int FINISH_DEFAULT_EXIT_ANIM = 0;

	public static void startActivity(Context context, Class<?> cls)
	{
		startActivity(context, cls, null, INTENT_DEFAULT_ENTER_ANIM, INTENT_DEFAULT_EXIT_ANIM);
	}

	public static void startActivity(Context context, Class<?> cls, Map<String, ?> params)
	{
		startActivity(context, cls, params, INTENT_DEFAULT_ENTER_ANIM, INTENT_DEFAULT_EXIT_ANIM);
	}

	public static void startActivity(Context context, Class<?> cls, int enterAnim, int exitAnim)
	{
		startActivity(context, cls, null, enterAnim, exitAnim);
	}

	/**
	 * Starts cls with params as extras; from an activity the transition uses the two animations,
	 * from any other context the activity starts in a new task.
	 */
	public static void startActivity(Context context, Class<?> cls, Map<String, ?> params, int enterAnim,
			int exitAnim)
	{
		Intent intent = new Intent(context, cls);
		putExtras(intent, params);
		if (context instanceof Activity)
		{
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(enterAnim, exitAnim);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void intentDIY(Activity activity, Class<?> cls, Map<String, ?> params)
	{
		startActivity(activity, cls, params);
	}

	public static void intentDIY(Activity activity, Class<?> cls, int enterAnim, int exitAnim)
	{
		startActivity(activity, cls, null, enterAnim, exitAnim);
	}

	public static void intentDIY(Activity activity, Class<?> cls, Map<String, ?> params, int enterAnim, int exitAnim)
	{
		startActivity(activity, cls, params, enterAnim, exitAnim);
	}

	/**
	 * Puts each value under its key with the matching extra type; other objects go in as their
	 * String form. Null values are left out.
	 */
	public static void putExtras(Intent intent, Map<String, ?> params)
	{
		if (params == null)
		{
			return;
		}
		for (Map.Entry<String, ?> entry : params.entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value == null)
			{
				continue;
			}
			if (value instanceof String)
			{
				intent.putExtra(key, (String) value);
			}
			else if (value instanceof Integer)
			{
				intent.putExtra(key, (Integer) value);
			}
			else if (value instanceof Long)
			{
				intent.putExtra(key, (Long) value);
			}
			else if (value instanceof Boolean)
			{
				intent.putExtra(key, (Boolean) value);
			}
			else if (value instanceof Float)
			{
				intent.putExtra(key, (Float) value);
			}
			else if (value instanceof Double)
			{
				intent.putExtra(key, (Double) value);
			}
			else if (value instanceof Bundle)
			{
				intent.putExtra(key, (Bundle) value);
			}
			else if (value instanceof Parcelable)
			{
				intent.putExtra(key, (Parcelable) value);
			}
			else if (value instanceof Serializable)
			{
				intent.putExtra(key, (Serializable) value);
			}
			else
			{
				intent.putExtra(key, String.valueOf(value));
			}
		}
	}
}
