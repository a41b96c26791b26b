package com.pribelor.magics.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens that fill their views in hooks: setContentView runs initView, initViews and
 * then initData (which by default runs loadData). The loading broadcasts show and hide the loading
 * indicator.
 */
public abstract class BaseActivity extends com.dratatec.basic.BaseActivity
{
	public static final String ACTION_LOADING_START = "broadcase:loading_start_intent";
	public static final String ACTION_LOADING_END = "broadcase:loading_end_intent";

	private ProgressDialog loadingDialog;

	public BaseActivity(String... actions)
	{
		super(actions);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		onContentViewSet();
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		onContentViewSet();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		onContentViewSet();
	}

	/** Runs the hooks once the content view is set. */
	protected void onContentViewSet()
	{
		initView();
		initViews();
		initData();
	}

	protected void initView()
	{
	}

	protected void initViews()
	{
	}

	protected void initData()
	{
		loadData();
	}

	protected void loadData()
	{
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent)
	{
		if (ACTION_LOADING_START.equals(intent.getAction()))
		{
			showLoading();
		}
		else if (ACTION_LOADING_END.equals(intent.getAction()))
		{
			hideLoading();
		}
	}

	/** Shows the loading indicator (a progress dialog) until hideLoading. */
	public void showLoading()
	{
		if (loadingDialog == null)
		{
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
		}
		if (!loadingDialog.isShowing() && !isFinishing())
		{
			loadingDialog.show();
		}
	}

	public void hideLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy()
	{
		hideLoading();
		super.onDestroy();
	}
}
