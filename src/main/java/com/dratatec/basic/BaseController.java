/*
 * Base for controllers tied to a BaseActivity. Subclasses override the empty lifecycle and message
 * hooks, and the helpers pass extras, navigation and toasts through to that activity.
 */
package com.dratatec.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dratatec.basic.intent.ActivityStarter;

import java.util.Map;

public abstract class BaseController
{
	protected BaseActivity host;
	public BaseController(BaseActivity activity)
	{
		host = activity;
	}
	/**
	 * Both constructors leave the activity in host; this one gets it from the ControllerHost.
	 */
	public BaseController(ControllerHost host)
	{
		this(host.getHostActivity());
	}

	protected String takeExtra(String key)
	{
		// Removing the entry means each extra is taken at most once, so a second call for the same
		// key gives null. It also gives null when there is no extras map. The value is cast to
		// String.
		return host.extras == null ? null : (String) host.extras.remove(key);
	}

	protected void onCreate()
	{
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	protected void onMessage(int tag, Object msg)
	{
	}
	protected synchronized void onReceive(Context context, Intent intent)
	{
	}
	protected void onRestoreState(Bundle savedInstanceState)
	{
	}
	public void startActivity(Class<?> cls, Map<String, Object> param)
	{
		ActivityStarter.start(host, cls, param);
	}
	protected void onResume()
	{
	}
	protected void onSaveState(Bundle outState)
	{
	}
	public void showToast(String message)
	{
		Toast.makeText(host, message, Toast.LENGTH_SHORT).show();
	}
	protected void onDestroy()
	{
	}
	protected void onPostCreate(Bundle savedInstanceState)
	{
	}
}
