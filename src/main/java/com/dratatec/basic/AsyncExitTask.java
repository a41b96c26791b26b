/*
 * Pool job for the service handler's code 30. It posts 101 to enter the task named by args[0],
 * runs that task's asynchronous work on this pool thread, then posts 102 with the result.
 */
package com.dratatec.basic;

import com.dratatec.basic.util.PoolTask;

class AsyncExitTask extends PoolTask
{
	final ServiceHandler host;
	AsyncExitTask(ServiceHandler handler, Object... args)
	{
		super(args);
		host = handler;
	}

	@Override
	public void execute(Object... args)
	{
		BasicService.handler.sendMessage(BasicService.handler.obtainMessage(
				101, args[0]));
		// If no task is stored under that name, no 102 is posted.
		BaseTask task = BasicService.tasks.get(args[0]);
		if (task != null)
		{
			BasicService.handler
					.sendMessage(BasicService.handler.obtainMessage(
							102,
							task.asynchronous(BasicService.getContext()), -1,
							args[0]));
		}
	}
}
