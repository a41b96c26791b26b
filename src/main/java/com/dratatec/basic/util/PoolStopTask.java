/*
 * PoolTask whose stop flag makes the PoolWorker that takes it exit.
 */
package com.dratatec.basic.util;

public class PoolStopTask extends PoolTask {

	protected PoolStopTask(Object... args) {
		super(args);
		stopFlag = true;
	}

	@Override
	public void execute(Object... task) {

	}
}
