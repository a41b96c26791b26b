package com.dratatec.basic;

/**
 * Told when a paged load starts and when a page of data has arrived.
 */
public abstract class AbStractLoadListenerImp<T>
{
	public void beforeLoad()
	{
	}

	public abstract void loadSuccess(T data, Integer pageNo, Boolean result);
}
