package com.dratatec.basic.async;

import com.dratatec.basic.task.BackgroundTask;

/**
 * execute() runs doInBackground on a worker thread, then onComplete on the main thread.
 */
public abstract class AsyncJob extends BackgroundTask
{
	public abstract void doInBackground();

	public void onComplete()
	{
	}

	@Override
	public void run()
	{
		doInBackground();
	}

	@Override
	public void onFinish()
	{
		onComplete();
	}
}
