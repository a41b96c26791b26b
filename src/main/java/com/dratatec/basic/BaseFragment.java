package com.dratatec.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the fragments of the home screens.
 * <ul>
 * <li>handler: messages posted to it, and the results of runTask, arrive in onMessage(what, obj)
 * on the main thread while the fragment lives.</li>
 * <li>Clicks arrive in onViewClick; a click within setRefreshInterval of the last one is
 * ignored.</li>
 * <li>The actions given to registerActions are received until onDestroy and arrive in
 * onReceive.</li>
 * <li>onEvent receives what the activity sends (BaseActivity.notifyFragment); sendMessage and
 * sendEvent go to the activity's onMessage.</li>
 * <li>initViews runs once the view made by onCreateView exists.</li>
 * </ul>
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
	/** Loaders registered by setDataLoader, by loader key. */
	public static Map<String, HostDataLoader> loaders = new HashMap<String, HostDataLoader>();

	/** The activity the fragment is attached to. */
	public FragmentActivity context;
	public LayoutInflater layoutInflater;
	/** The view made by onCreateView, null before it. */
	public View rootView;
	/** True from onCreate until onDestroy. */
	public boolean isAlive = false;
	/** True while the fragment is resumed. */
	public boolean isActive = false;
	public boolean isResumed = false;
	/** Loader results and handler messages are delivered only while this is true. */
	boolean running = false;

	/** Delivers to onMessage(what, obj) on the main thread. */
	public final HostHandler<BaseFragment> handler = new HostHandler<BaseFragment>(this);

	private final String loaderKey = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
	private BroadcastReceiver broadcastReceiver;
	private int clickInterval = 0;
	private long lastClickTime = 0;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isAlive = true;
		running = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		initViews();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isActive = true;
		isResumed = true;
	}

	@Override
	public void onPause()
	{
		isActive = false;
		isResumed = false;
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		isAlive = false;
		running = false;
		handler.removeCallbacksAndMessages(null);
		loaders.remove(loaderKey);
		if (broadcastReceiver != null)
		{
			context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		super.onDestroy();
	}

	// ---------------------------------------------------------------- views

	/** Inflates the layout as the fragment's view. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutId)
	{
		layoutInflater = inflater;
		rootView = inflater.inflate(layoutId, container, false);
		return rootView;
	}

	public View inflate(LayoutInflater inflater, ViewGroup container, int layoutId)
	{
		return onCreateView(inflater, container, layoutId);
	}

	public View inflateView(LayoutInflater inflater, ViewGroup container, int layoutId)
	{
		return onCreateView(inflater, container, layoutId);
	}

	/** Called once the fragment's view exists. */
	protected void initViews()
	{
		init();
	}

	protected void init()
	{
	}

	public View findView(int id)
	{
		return rootView == null ? null : rootView.findViewById(id);
	}

	/** Sets this fragment as the click listener of the view with the id and returns the view. */
	public View bindClick(int id)
	{
		View view = findView(id);
		view.setOnClickListener(this);
		return view;
	}

	public View bindClickById(int id)
	{
		return bindClick(id);
	}

	public void setTextById(int id, CharSequence text)
	{
		((TextView) findView(id)).setText(text);
	}

	// ---------------------------------------------------------------- clicks

	/** Clicks that come within ms of the last accepted click are ignored. */
	public void setRefreshInterval(int ms)
	{
		clickInterval = ms;
	}

	public void registerMessage(int ms)
	{
		setRefreshInterval(ms);
	}

	@Override
	public void onClick(View v)
	{
		long now = SystemClock.uptimeMillis();
		if (clickInterval > 0 && lastClickTime > 0 && now - lastClickTime < clickInterval)
		{
			return;
		}
		lastClickTime = now;
		onViewClick(v);
	}

	protected void onViewClick(View v)
	{
		handleClick(v);
	}

	protected void handleClick(View v)
	{
	}

	// ---------------------------------------------------------------- broadcasts

	/** Receives the actions until onDestroy; they arrive in onReceive. */
	public void registerActions(String[] actions)
	{
		if (actions == null || actions.length == 0 || broadcastReceiver != null)
		{
			return;
		}
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
		{
			filter.addAction(action);
		}
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				if (isAlive)
				{
					BaseFragment.this.onReceive(c, intent);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 33)
		{
			context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(broadcastReceiver, filter);
		}
	}

	protected synchronized void onReceive(Context context, Intent intent)
	{
		onReceiveBroadcast(context, intent);
	}

	protected synchronized void onReceiveBroadcast(Context context, Intent intent)
	{
	}

	// ---------------------------------------------------------------- messages

	/** Handler messages and runTask results. */
	protected void onMessage(int what, Object obj)
	{
		handleMessage(what, obj);
	}

	protected void handleMessage(int what, Object obj)
	{
		onRemoteResult(what, obj);
	}

	protected void onRemoteResult(int what, Object obj)
	{
	}

	/** What the activity sends to this fragment (BaseActivity.notifyFragment). */
	public Object onEvent(int what, Object obj)
	{
		return null;
	}

	/** Hands the event to the activity (BaseActivity.onMessage) and returns its answer. */
	public Object sendMessage(int what, Object obj)
	{
		if (getActivity() instanceof BaseActivity)
		{
			return ((BaseActivity) getActivity()).onMessage(what, obj);
		}
		return null;
	}

	public Object sendEvent(int what, Object obj)
	{
		return sendMessage(what, obj);
	}

	/** Hands a change to onEvent(what, null). */
	public void notifyChange(int what)
	{
		onEvent(what, null);
	}

	// ---------------------------------------------------------------- data loaders

	public void setDataLoader(HostDataLoader loader)
	{
		if (loader == null)
		{
			loaders.remove(loaderKey);
		}
		else
		{
			loaders.put(loaderKey, loader);
		}
	}

	public void runTask(int what)
	{
		runTask(what, null);
	}

	/**
	 * Runs load(what, data) of the loader set by setDataLoader on a new thread; its result arrives
	 * in onMessage(what, result) while the fragment lives.
	 */
	public void runTask(int what, Object data)
	{
		new HostCacheLoadThread(this, this, handler, loaderKey, what, data).start();
	}

	public void loadData(int what, Object data)
	{
		runTask(what, data);
	}

	public void requestData(int what, Object data)
	{
		runTask(what, data);
	}

	// ---------------------------------------------------------------- starting activities

	public void openActivity(Class<?> cls)
	{
		IntentUtil.startActivity(context, cls);
	}

	public void openActivity(Class<?> cls, Map<String, ?> params)
	{
		IntentUtil.startActivity(context, cls, params);
	}

	/** Finishes the activity with the two animations. */
	public void finishWithAnim(int enterAnim, int exitAnim)
	{
		context.finish();
		context.overridePendingTransition(enterAnim, exitAnim);
	}

	// ---------------------------------------------------------------- messages to the user

	public void showToast(String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showShort(String text)
	{
		showToast(text);
	}

	/** showToast from any thread. */
	public void showMessage(final String text)
	{
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showToast(text);
			}
		});
	}

	public void showDialog(String message)
	{
		DialogUtil.showMessage(context, message);
	}

	// ---------------------------------------------------------------- preferences

	/** The value saved under key in the client cache file (BaseActivity.saveCache). */
	public String getPreference(String key)
	{
		return readPreference(BaseActivity.CACHE_FILE, key);
	}

	public String readCache(String key)
	{
		return getPreference(key);
	}

	public String readPreference(String file, String key)
	{
		return new SharedPrefsHelper(context).getString(file, key);
	}
}
