package com.pribelor.magics.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dratatec.basic.ActionListener;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseController;

/**
 * BaseActivity under the names its screens use: dispatchMessage gets what the fragments send,
 * onEvent gets the handler's messages, onBroadcast / onBroadcastReceived / onReceiveBroadcast get
 * the registered broadcasts, onTaskResult gets the results of startTask / postTask. The delegate
 * is a controller (setDelegate / putParam / performFunction), the action listener is told of
 * every activity result.
 */
public abstract class BaseActivity2 extends BaseActivity
{
	private ActionListener actionListener;
	private AsyncCallback taskCallback;

	public BaseActivity2(String... actions)
	{
		super(actions);
	}

	// ---------------------------------------------------------------- messages

	@Override
	public Object onMessage(int what, Object obj)
	{
		return dispatchMessage(what, obj);
	}

	public Object dispatchMessage(int what, Object obj)
	{
		return null;
	}

	@Override
	protected void handleMessage(int what, Object obj)
	{
		onEvent(what, obj);
	}

	protected void onEvent(int what, Object obj)
	{
		onEvent(what);
	}

	protected void onEvent(int what)
	{
	}

	/** Posts what (and obj) to the handler; it arrives in onEvent. */
	public void sendEvent(int what, Object obj)
	{
		handler.obtainMessage(what, obj).sendToTarget();
	}

	public void postMessage(int what)
	{
		handler.sendEmptyMessage(what);
	}

	// ---------------------------------------------------------------- broadcasts

	@Override
	protected synchronized void receiver(Context context, Intent intent)
	{
		super.receiver(context, intent);
		onBroadcast(context, intent);
	}

	protected synchronized void onBroadcast(Context context, Intent intent)
	{
		onBroadcastReceived(context, intent);
	}

	protected synchronized void onBroadcastReceived(Context context, Intent intent)
	{
		onReceiveBroadcast(context, intent);
	}

	protected synchronized void onReceiveBroadcast(Context context, Intent intent)
	{
	}

	// ---------------------------------------------------------------- tasks

	/** The work startTask and postTask run. */
	@Override
	public void setAsynchronous(AsyncCallback asynchronous)
	{
		super.setAsynchronous(asynchronous);
		taskCallback = asynchronous;
	}

	public void startTask(int what)
	{
		postTask(what, null);
	}

	/**
	 * Runs async(what, arg) of the callback set by setAsynchronous on a worker thread; the result
	 * arrives in onTaskResult(what, result) while the activity lives. Without a callback nothing
	 * runs.
	 */
	public void postTask(final int what, final Object arg)
	{
		final AsyncCallback callback = taskCallback;
		if (callback == null)
		{
			return;
		}
		ASYNC_POOL.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Object result = callback.async(what, arg);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (THIS_ACTIVITY_STATE)
						{
							onTaskResult(what, result);
						}
					}
				});
			}
		});
	}

	protected void onTaskResult(int what, Object result)
	{
	}

	// ---------------------------------------------------------------- delegate and action listener

	public void setDelegate(BaseController delegate)
	{
		addProtocol(delegate);
	}

	public void putParam(String key, String value)
	{
		saveProtocolData(key, value);
	}

	public void performFunction(int what)
	{
		startProtocolTask(what);
	}

	public void setActionListener(ActionListener listener)
	{
		actionListener = listener;
	}

	public void registerActionListener(ActionListener listener)
	{
		setActionListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (actionListener != null)
		{
			actionListener.onActionCallBack(requestCode, resultCode, data);
		}
	}

	// ---------------------------------------------------------------- views and pages

	public View bindClick(int id)
	{
		return setOnClickListener(id);
	}

	public View setClickListener(int id)
	{
		return setOnClickListener(id);
	}

	public View addClickListener(int id)
	{
		return setOnClickListener(id);
	}

	public void setClickInterval(int ms)
	{
		startClickSleepTime(ms);
	}

	/** Enables (or disables) the receiver of the actions passed to the constructor. */
	public void setReady(boolean ready)
	{
		setReceiverEnabled(ready);
	}

	public FragmentManager fragmentManager()
	{
		return getSupportFragmentManager();
	}

	public int getIntParam(String key)
	{
		return getIntentToInt(key);
	}

	public void saveValue(String file, String key, String value)
	{
		saveToSharedPreferences(file, key, value);
	}

	/** Closes the page with the default finish animations. */
	public void closePage()
	{
		finishAnim();
	}

	public void exit()
	{
		closePage();
	}

	public void finishWithAnim(int enterAnim, int exitAnim)
	{
		finishAnim(enterAnim, exitAnim);
	}

	/** showShort from any thread. */
	public void postToast(String text)
	{
		postShowShort(text);
	}

	public void showMessage(String text)
	{
		postShowShort(text);
	}
}
