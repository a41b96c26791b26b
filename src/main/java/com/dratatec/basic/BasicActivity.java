package com.dratatec.basic;

/**
 * Base of the screens written against the BasicActivity API; everything is in BaseActivity.
 */
public abstract class BasicActivity extends BaseActivity
{
	/** The callback type the BasicActivity screens hand to setAsynchronous. */
	public interface Asynchronous extends AsyncCallback
	{
	}

	public BasicActivity(String... actions)
	{
		super(actions);
	}
}
