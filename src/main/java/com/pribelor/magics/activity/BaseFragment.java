package com.pribelor.magics.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * com.dratatec.basic.BaseFragment under the short lifecycle names some fragments are written
 * against: a(inflater, container, state) makes the view, j/k/m run on resume/pause/destroy, c()
 * is getResources and a(id) getString.
 */
public abstract class BaseFragment extends com.dratatec.basic.BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return a(inflater, container, savedInstanceState);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		j();
	}

	public void j()
	{
	}

	@Override
	public void onPause()
	{
		k();
		super.onPause();
	}

	public void k()
	{
	}

	@Override
	public void onDestroy()
	{
		m();
		super.onDestroy();
	}

	public void m()
	{
	}

	public final Resources c()
	{
		return getResources();
	}

	public final String a(int resId)
	{
		return getString(resId);
	}

	public void setText(int id, CharSequence text)
	{
		setTextById(id, text);
	}

	public void showWarning(String text)
	{
		showToast(text);
	}

	/** Asks the activity to open the chat (event what with the chat id). */
	public void startChat(int what, Object id)
	{
		sendMessage(what, id);
	}

	/** Whether the fragment consumed a back press. */
	public boolean onBackPressed()
	{
		return false;
	}

	public boolean handleBackPressed()
	{
		return onBackPressed();
	}
}
