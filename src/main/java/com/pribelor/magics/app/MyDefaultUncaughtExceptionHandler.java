package com.pribelor.magics.app;

import com.dratatec.basic.util.AppUtils;

/**
 * Prints the stack trace, then exits the process through AppUtils.exitApp(true).
 */
public class MyDefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		
		AppUtils.exitApp(true);
	}
}
