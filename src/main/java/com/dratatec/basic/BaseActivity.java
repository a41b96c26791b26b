package com.dratatec.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The common base of the app's activities.
 * <ul>
 * <li>The activity is listed in AppUtils.activities from onCreate to onDestroy.</li>
 * <li>securityHandler: messages posted to it arrive in handleMessage(what, obj) on the main
 * thread while the activity lives.</li>
 * <li>Clicks arrive in onViewClick; a click within startClickSleepTime of the last one is
 * ignored.</li>
 * <li>The actions passed to the constructor are received from onCreate to onDestroy and arrive in
 * receiver(Context, Intent).</li>
 * <li>startAsyncTask runs the AsyncCallback set by setAsynchronous off the main thread and hands
 * its result to handleMessage(what, result).</li>
 * <li>runTask runs the DataLoader set by setDataLoader off the main thread and hands its result
 * to onMessage(what, result).</li>
 * <li>Controllers added by addProtocol get the lifecycle, results and broadcasts, and the
 * protocol tasks started by startProtocolTask.</li>
 * </ul>
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ControllerHost
{
	/** The preferences file of saveCache / queryCache. */
	public static final String CACHE_FILE = "client_info_cache_file";

	/** Loaders registered by setDataLoader, by loader key. */
	public static Map<String, DataLoader> loaders = new HashMap<String, DataLoader>();

	protected static final ExecutorService ASYNC_POOL = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "async-task");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** True from onCreate until onDestroy. */
	public boolean THIS_ACTIVITY_STATE = false;
	/** True while the activity is resumed. */
	public boolean isActive = false;
	/** Free for the subclasses to mark a running load. */
	public boolean isBusy = false;
	/** Loader results are delivered only while this is true (onCreate until onDestroy). */
	boolean running = false;
	/** Values put by saveProtocolData, read (and taken) by the controllers. */
	public Map<String, Object> extras = new HashMap<String, Object>();

	/** Delivers to handleMessage(what, obj) on the main thread. */
	public final Handler securityHandler = new SecurityHandler(this);
	/** The same handler as securityHandler. */
	public final Handler handler = securityHandler;

	private final String[] actions;
	private BroadcastReceiver broadcastReceiver;
	private boolean receiverRegistered = false;
	private final List<BaseController> protocols = new ArrayList<BaseController>();
	private AsyncCallback asynchronous;
	private CacheHandler<BaseActivity> cacheHandler;
	private final String loaderKey = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
	private int clickSleepTime = 0;
	private long lastClickTime = 0;
	private Timer timer;
	private final Map<String, NamedTimerTask> timerTasks = new HashMap<String, NamedTimerTask>();

	public BaseActivity(String... actions)
	{
		this.actions = actions == null ? new String[0] : actions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		synchronized (AppUtils.activities)
		{
			AppUtils.activities.put(loaderKey, new WeakReference<Activity>(this));
		}
		THIS_ACTIVITY_STATE = true;
		running = true;
		cacheHandler = new CacheHandler<BaseActivity>(this);
		if (actions.length > 0)
		{
			setReceiverEnabled(true);
		}
		for (BaseController protocol : protocolList())
		{
			protocol.onCreate();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		for (BaseController protocol : protocolList())
		{
			protocol.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActive = true;
		for (BaseController protocol : protocolList())
		{
			protocol.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		isActive = false;
		super.onPause();
	}

	/**
	 * FragmentActivity keeps the upper 16 bits of a request code for its fragments and refuses
	 * larger codes; the screens' own codes (e.g. 100001) go to Activity as they are.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		if (requestCode != -1 && (requestCode & 0xffff0000) != 0)
		{
			super.startActivityForResult(intent, requestCode, null);
		}
		else
		{
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (BaseController protocol : protocolList())
		{
			protocol.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		for (BaseController protocol : protocolList())
		{
			protocol.onSaveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		for (BaseController protocol : protocolList())
		{
			protocol.onRestoreState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy()
	{
		THIS_ACTIVITY_STATE = false;
		running = false;
		isActive = false;
		AppUtils.removeActivity(loaderKey);
		setReceiverEnabled(false);
		securityHandler.removeCallbacksAndMessages(null);
		if (cacheHandler != null)
		{
			cacheHandler.removeCallbacksAndMessages(null);
		}
		loaders.remove(loaderKey);
		synchronized (timerTasks)
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			timerTasks.clear();
		}
		for (BaseController protocol : protocolList())
		{
			protocol.onDestroy();
		}
		super.onDestroy();
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Messages of securityHandler and results of startAsyncTask.
	 */
	protected void handleMessage(int what, Object obj)
	{
		onHandleMessage(what, obj);
	}

	/**
	 * Called by handleMessage unless a subclass overrides it.
	 */
	protected void onHandleMessage(int what, Object obj)
	{
	}

	/**
	 * Results of runTask, and the events fragments send to their activity.
	 */
	public Object onMessage(int what, Object obj)
	{
		return null;
	}

	/** Runs the data loader for what with no argument. */
	public void sendMessageNow(int what)
	{
		runTask(what, null);
	}

	private static class SecurityHandler extends Handler
	{
		private final WeakReference<BaseActivity> host;

		SecurityHandler(BaseActivity activity)
		{
			super(Looper.getMainLooper());
			host = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			BaseActivity activity = host.get();
			if (activity != null && activity.THIS_ACTIVITY_STATE)
			{
				activity.handleMessage(msg.what, msg.obj);
			}
		}
	}

	// ---------------------------------------------------------------- async tasks

	public void setAsynchronous(AsyncCallback asynchronous)
	{
		this.asynchronous = asynchronous;
	}

	public void startAsyncTask(int what)
	{
		startAsyncTask(what, null);
	}

	/**
	 * Runs async(what, arg) of the callback set by setAsynchronous on a worker thread; its result
	 * arrives in handleMessage(what, result). Without a callback nothing runs.
	 */
	public void startAsyncTask(final int what, final Object arg)
	{
		final AsyncCallback callback = asynchronous;
		if (callback == null)
		{
			return;
		}
		ASYNC_POOL.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Object result = callback.async(what, arg);
				securityHandler.obtainMessage(what, result).sendToTarget();
			}
		});
	}

	// ---------------------------------------------------------------- data loaders

	/** Registers the loader that runTask runs. */
	public void setDataLoader(DataLoader loader)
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

	/**
	 * Runs load(what, data) of the loader set by setDataLoader on a new thread; its result arrives
	 * in onMessage(what, result) while the activity lives.
	 */
	public void runTask(int what, Object data)
	{
		new CacheLoadThread(this, this, cacheHandler, loaderKey, what, data).start();
	}

	/** Schedules the task; a scheduled task of the same name is cancelled first. */
	public void scheduleTask(NamedTimerTask task, long delay, long period)
	{
		synchronized (timerTasks)
		{
			if (timer == null)
			{
				timer = new Timer(getClass().getSimpleName() + "-timer", true);
			}
			NamedTimerTask old = timerTasks.put(task.getName(), task);
			if (old != null)
			{
				old.cancel();
			}
			timer.schedule(task, delay, period);
		}
	}

	// ---------------------------------------------------------------- clicks

	/**
	 * Clicks that come within ms of the last accepted click are ignored.
	 */
	public void startClickSleepTime(int ms)
	{
		clickSleepTime = ms;
	}

	public void setLaunchDelay(int ms)
	{
		startClickSleepTime(ms);
	}

	@Override
	public void onClick(View v)
	{
		long now = SystemClock.uptimeMillis();
		if (clickSleepTime > 0 && lastClickTime > 0 && now - lastClickTime < clickSleepTime)
		{
			return;
		}
		lastClickTime = now;
		onViewClick(v);
	}

	protected void onViewClick(View v)
	{
	}

	/** Sets this activity as the click listener of the view with the id and returns the view. */
	protected View setOnClickListener(int id)
	{
		View view = findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	public View bindClickView(int id)
	{
		return setOnClickListener(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id)
	{
		return (T) findViewById(id);
	}

	/** Sets the text of the TextView with the id. */
	public void setText(int id, CharSequence text)
	{
		((TextView) findViewById(id)).setText(text);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id)
	{
		return (T) findViewById(id);
	}

	public FragmentManager obtainFragmentManager()
	{
		return getSupportFragmentManager();
	}

	// ---------------------------------------------------------------- broadcasts

	/**
	 * Registers (true) or unregisters (false) the receiver of the actions passed to the
	 * constructor. onCreate enables it and onDestroy disables it.
	 */
	protected void setReceiverEnabled(boolean enabled)
	{
		if (enabled && !receiverRegistered && actions.length > 0)
		{
			IntentFilter filter = new IntentFilter();
			for (String action : actions)
			{
				filter.addAction(action);
			}
			broadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					BaseActivity.this.onReceive(context, intent);
				}
			};
			if (Build.VERSION.SDK_INT >= 33)
			{
				registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				registerReceiver(broadcastReceiver, filter);
			}
			receiverRegistered = true;
		}
		else if (!enabled && receiverRegistered)
		{
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
			receiverRegistered = false;
		}
	}

	public void setSlideEnabled(boolean enabled)
	{
		setReceiverEnabled(enabled);
	}

	/**
	 * A broadcast of one of the registered actions: goes to the controllers, then to receiver.
	 */
	protected synchronized void onReceive(Context context, Intent intent)
	{
		for (BaseController protocol : protocolList())
		{
			protocol.onReceive(context, intent);
		}
		receiver(context, intent);
	}

	protected synchronized void receiver(Context context, Intent intent)
	{
	}

	// ---------------------------------------------------------------- controllers (protocols)

	@Override
	public BaseActivity getHostActivity()
	{
		return this;
	}

	public void addProtocol(BaseController protocol)
	{
		synchronized (protocols)
		{
			protocols.add(protocol);
		}
	}

	public void setSafeHandler(BaseController protocol)
	{
		addProtocol(protocol);
	}

	private List<BaseController> protocolList()
	{
		synchronized (protocols)
		{
			return new ArrayList<BaseController>(protocols);
		}
	}

	/** Puts a value the controllers read (once) for the next protocol task. */
	public void saveProtocolData(String key, String value)
	{
		extras.put(key, value);
	}

	public void putExtraData(String key, String value)
	{
		saveProtocolData(key, value);
	}

	/** Hands the task code to every controller (BaseController.onMessage(what, null)). */
	public void startProtocolTask(int what)
	{
		for (BaseController protocol : protocolList())
		{
			protocol.onMessage(what, null);
		}
	}

	public void sendAction(int what)
	{
		startProtocolTask(what);
	}

	// ---------------------------------------------------------------- fragments

	/**
	 * Hands the event to the fragment (BaseFragment.onEvent) and returns its answer; other
	 * fragments get nothing and null is returned.
	 */
	public Object notifyFragment(Fragment fragment, int what, Object obj)
	{
		if (fragment instanceof BaseFragment)
		{
			return ((BaseFragment) fragment).onEvent(what, obj);
		}
		return null;
	}

	public Object sendToFragment(Fragment fragment, int what, Object obj)
	{
		return notifyFragment(fragment, what, obj);
	}

	/** Tells the subclass a value changed (the code is the subclass's own). */
	protected void onNotify(int value)
	{
	}

	// ---------------------------------------------------------------- starting and finishing

	public void intent(Class<?> cls)
	{
		IntentUtil.startActivity(this, cls);
	}

	/** Starts cls with the map as extras and the IntentUtil default animations. */
	public void intent(Class<?> cls, Map<String, ?> params)
	{
		IntentUtil.startActivity(this, cls, params);
	}

	/** Starts cls with the two transition animations. */
	public void intent(Class<?> cls, int enterAnim, int exitAnim)
	{
		IntentUtil.startActivity(this, cls, null, enterAnim, exitAnim);
	}

	/** Starts cls with the map as extras and the two transition animations. */
	public void intent(Class<?> cls, Map<String, ?> params, int enterAnim, int exitAnim)
	{
		IntentUtil.startActivity(this, cls, params, enterAnim, exitAnim);
	}

	public void openActivity(Class<?> cls)
	{
		intent(cls);
	}

	public void openActivity(Class<?> cls, int enterAnim, int exitAnim)
	{
		intent(cls, enterAnim, exitAnim);
	}

	public void openActivity(Class<?> cls, Map<String, ?> params, int enterAnim, int exitAnim)
	{
		intent(cls, params, enterAnim, exitAnim);
	}

	public void openActivity(Class<?> cls, Map<String, ?> params)
	{
		intent(cls, params);
	}

	public void openActivityWithExtras(Class<?> cls, Map<String, ?> params)
	{
		intent(cls, params);
	}

	public void openActivityAnimated(Class<?> cls, int enterAnim, int exitAnim)
	{
		IntentUtil.startActivity(this, cls, null, enterAnim, exitAnim);
	}

	public void openActivityAnimated(Class<?> cls, Map<String, ?> params, int enterAnim, int exitAnim)
	{
		IntentUtil.startActivity(this, cls, params, enterAnim, exitAnim);
	}

	/** Finishes with the IntentUtil default finish animations. */
	public void finishAnim()
	{
		finishAnim(IntentUtil.FINISH_DEFAULT_ENTER_ANIM, IntentUtil.FINISH_DEFAULT_EXIT_ANIM);
	}

	/** Finishes with the two transition animations. */
	public void finishAnim(int enterAnim, int exitAnim)
	{
		finish();
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * The extra of the starting intent as a String (any extra type), null when it is missing.
	 */
	public String getIntentToString(String key)
	{
		Intent intent = getIntent();
		Bundle bundle = intent == null ? null : intent.getExtras();
		Object value = bundle == null ? null : bundle.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * The extra of the starting intent as an int (an int extra or a number in text), -1 when it is
	 * missing or no number.
	 */
	public int getIntentToInt(String key)
	{
		Intent intent = getIntent();
		Bundle bundle = intent == null ? null : intent.getExtras();
		Object value = bundle == null ? null : bundle.get(key);
		if (value instanceof Number)
		{
			return ((Number) value).intValue();
		}
		if (value != null)
		{
			try
			{
				return Integer.parseInt(String.valueOf(value).trim());
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- soft input

	/** The height of the soft keyboard while it is shown, 0 otherwise. */
	public int softInputHeight = 0;
	private ViewTreeObserver.OnGlobalLayoutListener softInputWatcher;
	private int softInputState = -1;

	/**
	 * While enabled, onSoftInputState(1) is called when the soft keyboard comes up and
	 * onSoftInputState(0) when it goes down (softInputHeight holds its height).
	 */
	public void setSoftInputStateListener(boolean enabled)
	{
		final View root = getWindow().getDecorView();
		if (enabled && softInputWatcher == null)
		{
			softInputWatcher = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					Rect visible = new Rect();
					root.getWindowVisibleDisplayFrame(visible);
					int hidden = root.getRootView().getHeight() - visible.bottom;
					// Less than a quarter of the screen hidden is taken as bars, not a keyboard.
					int state = hidden > root.getRootView().getHeight() / 4 ? 1 : 0;
					softInputHeight = state == 1 ? hidden : 0;
					if (state != softInputState)
					{
						softInputState = state;
						onSoftInputState(state);
					}
				}
			};
			root.getViewTreeObserver().addOnGlobalLayoutListener(softInputWatcher);
		}
		else if (!enabled && softInputWatcher != null)
		{
			root.getViewTreeObserver().removeGlobalOnLayoutListener(softInputWatcher);
			softInputWatcher = null;
			softInputState = -1;
		}
	}

	/** 1 when the soft keyboard came up, 0 when it went down. */
	protected void onSoftInputState(int state)
	{
	}

	// ---------------------------------------------------------------- messages to the user

	public void showShort(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLong(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/** showShort from any thread. */
	public void postShowShort(final String text)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showShort(text);
			}
		});
	}

	public void showToast(String text)
	{
		showShort(text);
	}

	public void showDialog(String message)
	{
		DialogUtil.showMessage(this, message);
	}

	// ---------------------------------------------------------------- preferences

	/** Saves value under key in the client cache file. */
	public void saveCache(String key, String value)
	{
		new SharedPrefsHelper(this).putString(CACHE_FILE, key, value);
	}

	/** The value saved under key in the client cache file, null when there is none. */
	public String queryCache(String key)
	{
		return new SharedPrefsHelper(this).getString(CACHE_FILE, key);
	}

	public void removeCache(String key)
	{
		new SharedPrefsHelper(this).remove(CACHE_FILE, key);
	}

	/** Whether key is saved in the client cache file. */
	public boolean isExists(String key)
	{
		return new SharedPrefsHelper(this).getPreferences(CACHE_FILE).contains(key);
	}

	public boolean hasFlag(String key)
	{
		return isExists(key);
	}

	public void savePreference(String key, String value)
	{
		saveCache(key, value);
	}

	public void saveToSharedPreferences(String file, String key, String value)
	{
		new SharedPrefsHelper(this).putString(file, key, value);
	}

	public void savePreferenceToFile(String file, String key, String value)
	{
		saveToSharedPreferences(file, key, value);
	}

	public void removeToSharedPreferences(String file, String key)
	{
		new SharedPrefsHelper(this).remove(file, key);
	}

	public String queryFromSharedPreferences(String file, String key)
	{
		return new SharedPrefsHelper(this).getString(file, key);
	}
}
