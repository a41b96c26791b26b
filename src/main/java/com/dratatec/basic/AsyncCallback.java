package com.dratatec.basic;

/**
 * Work run off the main thread by startAsyncTask; the returned value is handed to
 * handleMessage(what, result) on the main thread.
 */
public interface AsyncCallback
{
	public Object async(int what, Object arg);
}
