package com.dratatec.basic;

/**
 * Activity base (despite its name) of the screens written against the FragmentBase API.
 */
public abstract class FragmentBase extends BaseActivity
{
	public FragmentBase(String... actions)
	{
		super(actions);
	}
}
