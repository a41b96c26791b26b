package com.dratatec.basic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dratatec.basic.util.ThreadPool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs BaseTask work off the main thread. A task is registered under its name; enter runs first,
 * then asynchronous on a worker, then exit with asynchronous's result (see ServiceHandler). enter
 * and exit run on the service's own handler thread. The static API works whether or not the
 * service itself has been started.
 */
public class BasicService extends Service
{
	/** Registered tasks by name; a task is removed when its exit has run. */
	static final Map<String, BaseTask> tasks = Collections.synchronizedMap(new HashMap<String, BaseTask>());
	static ServiceHandler handler;
	static ThreadPool pool;

	private static BasicService instance;
	private static Context appContext;

	/**
	 * A task made from a callback: only asynchronous(Context) is overridden.
	 */
	public static abstract class AsyncTaskCallback extends BaseTask
	{
		public AsyncTaskCallback()
		{
			super();
		}
	}

	public static BasicService getInstance()
	{
		return instance;
	}

	/** The service when it runs, otherwise the application context given with the first task. */
	public static Context getContext()
	{
		return instance != null ? instance : appContext;
	}

	private static synchronized void init(Context context)
	{
		if (appContext == null && context != null)
		{
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		if (handler == null)
		{
			HandlerThread thread = new HandlerThread("BasicService");
			thread.start();
			handler = new ServiceHandler(thread.getLooper());
		}
		if (pool == null)
		{
			pool = new ThreadPool(5);
		}
	}

	/** Registers the task under name and runs it on the pool. */
	public static void startTask(Context context, String name, BaseTask task)
	{
		startTask(context, name, 0, task);
	}

	/** Registers the task under name and runs it on the pool after delayMillis. */
	public static void startTask(Context context, String name, int delayMillis, BaseTask task)
	{
		init(context);
		task._tag = name;
		tasks.put(name, task);
		handler.sendMessageDelayed(handler.obtainMessage(30, name), delayMillis);
	}

	/**
	 * Like startTask, but only when no task of that name is waiting or running; returns whether
	 * the task was added.
	 */
	public static boolean addTask(Context context, String name, BaseTask task)
	{
		init(context);
		synchronized (tasks)
		{
			if (tasks.containsKey(name))
			{
				return false;
			}
			task._tag = name;
			tasks.put(name, task);
		}
		handler.sendMessage(handler.obtainMessage(30, name));
		return true;
	}

	public static void runTask(Context context, String name, BaseTask task)
	{
		startTask(context, name, task);
	}

	public static void createAsyncTask(Context context, String name, AsyncTaskCallback callback)
	{
		startTask(context, name, callback);
	}

	/** Registers the task under name and runs it on a thread of its own. */
	public static void download(Context context, String name, BaseTask task)
	{
		init(context);
		task._tag = name;
		tasks.put(name, task);
		handler.sendMessage(handler.obtainMessage(300, name));
	}

	/** Runs the task after delayMillis on a worker (under a generated name). */
	public static void schedule(Context context, BaseTask task, int delayMillis)
	{
		startTask(context, "schedule_" + UUID.randomUUID().toString(), delayMillis, task);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		init(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
