package com.dratatec.basic.task;

import android.os.Handler;
import android.os.Looper;

/**
 * execute() runs run() on a worker thread, then onFinish() on the main thread.
 */
public abstract class BackgroundTask implements Runnable
{
	public void execute()
	{
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					BackgroundTask.this.run();
				}
				finally
				{
					main.post(new Runnable()
					{
						@Override
						public void run()
						{
							onFinish();
						}
					});
				}
			}
		}, getClass().getSimpleName()).start();
	}

	public void onFinish()
	{
	}
}
