/*
 * Task whose stop flag makes TaskWorker clear its queue and exit.
 */
package com.dratatec.basic.util;

public class StopTask extends Task {

	protected StopTask(Object... args) {
		super(args);
		stopFlag = true;
	}

	@Override
	public void execute(Object... task) {

	}

}
