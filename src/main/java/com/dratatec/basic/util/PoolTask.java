/*
 * Unit of work for PoolWorker: arguments for execute, an optional delay after it, and a stop flag.
 */
package com.dratatec.basic.util;

public abstract class PoolTask {
	protected boolean stopFlag;
	public Object[] args;
	int delayMillis = 0;// 毫秒

	protected PoolTask(Object... args) {
		this.args = args;
		stopFlag = false;
	}

	public abstract void execute(Object... args);

}
