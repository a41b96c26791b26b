/*
 * Handles service messages on the looper it is given. It starts task work on the pool, on a new
 * thread or in place. It also calls a named task's enter and exit hooks and takes the task out of
 * BasicService.tasks on exit.
 */
package com.dratatec.basic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceHandler extends Handler
{
	ServiceHandler(Looper looper)
	{
		super(looper);
	}

	private void dispatchAsync(Message msg)
	{
		AsyncExitTask task = new AsyncExitTask(this, msg.obj);
		BasicService.pool.submit(task);
	}

	private void startExitThread(Message msg)
	{
		Thread task = new ExitThread(this, String.valueOf(msg.obj));
		task.start();
	}

	@Override
	public void handleMessage(Message msg)
	{
		// 30: run on the pool, 101: enter, 102: exit with result in arg1,
		// 300: run on a new thread, 301: run here
		switch (msg.what)
		{
		case 30:
			dispatchAsync(msg);
			break;
		case 101:
			if (msg.obj != null && BasicService.tasks.containsKey(msg.obj.toString()))
				BasicService.tasks.get(msg.obj.toString()).enter(BasicService.getContext());
			break;
		case 102:
			if (msg.obj != null && BasicService.tasks.containsKey(msg.obj.toString()))
			{
				// Removal and the exit call share the tasks lock, and the task is already out of
				// the map when exit runs.
				synchronized (BasicService.tasks)
				{
					BaseTask task = BasicService.tasks.remove(msg.obj.toString());
					task.exit(BasicService.getContext(), msg.arg1);
				}
			}
			break;
		case 300:
			startExitThread(msg);
			break;
		case 301:
			BaseTask task = (BaseTask) msg.obj;
			if (task != null)
			{
				// Runs the task on this handler's thread and discards its result; neither enter
				// nor exit is called.
				task.asynchronous(BasicService.getContext());
			}
			break;
		}
	}
}
