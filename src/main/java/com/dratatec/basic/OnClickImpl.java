package com.dratatec.basic;

import android.view.View;

/**
 * A click listener that hands the view and an optional object to afterClick.
 */
public abstract class OnClickImpl implements View.OnClickListener
{
	private final Object data;

	public OnClickImpl()
	{
		this(null);
	}

	public OnClickImpl(Object data)
	{
		this.data = data;
	}

	@Override
	public void onClick(View v)
	{
		afterClick(v, data);
	}

	public abstract void afterClick(View v, Object obj);
}
