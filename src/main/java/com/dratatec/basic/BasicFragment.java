package com.dratatec.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Fragment counterpart of BasicActivity: securityHandler delivers to handleMessage while the
 * fragment lives, startAsyncTask runs the callback set by setAsynchronous off the main thread and
 * hands its result to handleMessage. initView inflates the layout and runs init; show runs each
 * time the fragment is resumed.
 */
public abstract class BasicFragment extends Fragment implements View.OnClickListener
{
	/** The callback type these fragments hand to setAsynchronous. */
	public interface Asynchronous extends AsyncCallback
	{
	}

	/** True from onCreate until onDestroy. */
	public boolean THIS_FRAGMENT_STATE = false;
	public boolean isBusy = false;
	public FragmentActivity activity;
	public LayoutInflater inflater;
	private View rootView;
	private AsyncCallback asynchronous;

	/** Delivers to handleMessage(what, obj) on the main thread. */
	public final Handler securityHandler = new SecurityHandler(this);

	private static class SecurityHandler extends Handler
	{
		private final WeakReference<BasicFragment> host;

		SecurityHandler(BasicFragment fragment)
		{
			super(Looper.getMainLooper());
			host = new WeakReference<BasicFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			BasicFragment fragment = host.get();
			if (fragment != null && fragment.THIS_FRAGMENT_STATE)
			{
				fragment.handleMessage(msg.what, msg.obj);
			}
		}
	}

	@Override
	public void onAttach(android.app.Activity activity)
	{
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		THIS_FRAGMENT_STATE = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		show();
	}

	@Override
	public void onDestroy()
	{
		THIS_FRAGMENT_STATE = false;
		securityHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** Inflates the layout as the fragment's view, then runs init. */
	public View initView(LayoutInflater inflater, ViewGroup container, int layoutId)
	{
		this.inflater = inflater;
		rootView = inflater.inflate(layoutId, container, false);
		init();
		return rootView;
	}

	/** Runs once the view exists. */
	protected void init()
	{
	}

	/** Runs each time the fragment is resumed. */
	public void show()
	{
	}

	public View getView(int id)
	{
		return rootView == null ? null : rootView.findViewById(id);
	}

	/** Sets this fragment as the click listener of the view with the id and returns the view. */
	public View setOnClickListener(int id)
	{
		View view = getView(id);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
	}

	protected void handleMessage(int what, Object obj)
	{
	}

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
		BaseActivity.ASYNC_POOL.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Object result = callback.async(what, arg);
				securityHandler.obtainMessage(what, result).sendToTarget();
			}
		});
	}

	public void intent(Class<?> cls)
	{
		IntentUtil.startActivity(activity, cls);
	}

	public void intent(Class<?> cls, Map<String, ?> params)
	{
		IntentUtil.startActivity(activity, cls, params);
	}

	public void showShort(String text)
	{
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/** The extra of the activity's starting intent as a String, null when it is missing. */
	public String getIntentToString(String key)
	{
		Intent intent = activity == null ? null : activity.getIntent();
		Bundle bundle = intent == null ? null : intent.getExtras();
		Object value = bundle == null ? null : bundle.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public void saveCache(String key, String value)
	{
		new SharedPrefsHelper(activity).putString(BaseActivity.CACHE_FILE, key, value);
	}

	public String queryCache(String key)
	{
		return new SharedPrefsHelper(activity).getString(BaseActivity.CACHE_FILE, key);
	}
}
