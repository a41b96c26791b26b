package com.evvarex.facemagices.base;

import android.os.Bundle;

/**
 * Base of the face-magic screens, which build their views in code: onCreate runs initView (by
 * default buildContentView), initAdapter, initData and then onSetupComplete.
 */
public abstract class BaseActivity extends com.dratatec.basic.BaseActivity
{
	public BaseActivity(String... actions)
	{
		super(actions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		initAdapter();
		initData();
		onSetupComplete();
	}

	/** Builds the views and sets the content view. */
	protected void initView()
	{
		buildContentView();
	}

	protected void buildContentView()
	{
	}

	protected void initAdapter()
	{
	}

	protected void initData()
	{
	}

	protected void onSetupComplete()
	{
	}
}
