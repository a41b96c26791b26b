package com.dratatec.basic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Map;

/**
 * BaseActivity under the names its fragment-hosting screens use: handleEvent gets what the
 * fragments send (onMessage), onUiMessage gets the handler's messages (handleMessage), onBroadcast
 * gets the registered broadcasts (receiver); postUiMessage / executeAction run the data loader
 * (runTask), dispatchAction runs a protocol task.
 */
public abstract class BaseFragmentActivity extends BaseActivity
{
	public BaseFragmentActivity(String... actions)
	{
		super(actions);
	}

	@Override
	public Object onMessage(int what, Object obj)
	{
		return handleEvent(what, obj);
	}

	public Object handleEvent(int what, Object obj)
	{
		return null;
	}

	@Override
	protected void handleMessage(int what, Object obj)
	{
		onUiMessage(what, obj);
	}

	protected void onUiMessage(int what, Object obj)
	{
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent)
	{
		onBroadcast(context, intent);
	}

	protected synchronized void onBroadcast(Context context, Intent intent)
	{
	}

	@Override
	protected void onNotify(int value)
	{
		onIdle(value);
	}

	protected void onIdle(int value)
	{
	}

	public void registerSafeHandler(BaseController protocol)
	{
		addProtocol(protocol);
	}

	public void putTransferData(String key, String value)
	{
		saveProtocolData(key, value);
	}

	public void dispatchAction(int what)
	{
		startProtocolTask(what);
	}

	public void postUiMessage(int what, Object data)
	{
		runTask(what, data);
	}

	public void executeAction(int what)
	{
		runTask(what, null);
	}

	public Object sendFragmentEvent(Fragment fragment, int what, Object obj)
	{
		return notifyFragment(fragment, what, obj);
	}

	public View bindClick(int id)
	{
		return setOnClickListener(id);
	}

	public boolean hasPreference(String key)
	{
		return hasFlag(key);
	}

	public void openActivityWithExtrasAnimated(Class<?> cls, Map<String, ?> params, int enterAnim, int exitAnim)
	{
		openActivityAnimated(cls, params, enterAnim, exitAnim);
	}
}
