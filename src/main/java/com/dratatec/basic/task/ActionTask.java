package com.dratatec.basic.task;

/**
 * An action run on the calling thread, e.g. by the confirm button of a dialog.
 */
public abstract class ActionTask implements Runnable
{
	public abstract void execute();

	@Override
	public void run()
	{
		execute();
	}
}
