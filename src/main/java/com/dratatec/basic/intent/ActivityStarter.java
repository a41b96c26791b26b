package com.dratatec.basic.intent;

import android.app.Activity;

import java.util.Map;

public class ActivityStarter
{
	/** Starts cls with params as extras and the IntentUtil default animations. */
	public static void start(Activity activity, Class<?> cls, Map<String, ?> params)
	{
		IntentUtil.startActivity(activity, cls, params);
	}
}
