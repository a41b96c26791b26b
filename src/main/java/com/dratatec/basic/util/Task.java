/*
 * Unit of work for TaskWorker: arguments for execute, an optional delay after it, and a stop flag.
 */
package com.dratatec.basic.util;

public abstract class Task {
	protected boolean stopFlag;
	public Object[] args;
	public int delayMillis = 0;// 毫秒

	protected Task(Object... args) {
		this.args = args;
		stopFlag = false;
	}

	public abstract void execute(Object... args);

}
