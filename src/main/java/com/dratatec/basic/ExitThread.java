/*
 * Runs the same enter, asynchronous and exit sequence as the pool job, but on its own thread
 * started for code 300; the task name is held in name.
 */
package com.dratatec.basic;

class ExitThread extends NamedThread
{
	final ServiceHandler host;
	ExitThread(ServiceHandler handler, String name)
	{
		super(name);
		host = handler;
	}

	@Override
	public void run()
	{
		BasicService.handler.sendMessage(BasicService.handler
				.obtainMessage(101, this.name));
		BaseTask task = BasicService.tasks.get(this.name);
		if (task != null)
		{
			BasicService.handler.sendMessage(BasicService.handler.obtainMessage(
					102, task.asynchronous(BasicService.getContext()),
					-1, this.name));
		}
	}
}
