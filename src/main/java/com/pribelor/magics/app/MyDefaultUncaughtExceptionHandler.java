package com.pribelor.magics.app;

import com.dratatec.basic.utils.SystemTool;

/**
 * Prints the stack trace, then exits the process through SystemTool.exit(true).
 */
public class MyDefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		
		SystemTool.exit(true);
	}
}
