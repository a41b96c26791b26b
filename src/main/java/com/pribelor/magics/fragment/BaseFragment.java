package com.pribelor.magics.fragment;

import android.support.v4.app.Fragment;

import com.pribelor.magics.callback.FragmentCallback;

/**
 * Base of the panel fragments: events go to the FragmentCallback set by setCallback.
 */
public abstract class BaseFragment extends Fragment
{
	private FragmentCallback callback;

	public void setCallback(FragmentCallback callback)
	{
		this.callback = callback;
	}

	/** Hands the event to the callback, with this fragment as its source. */
	protected void sendEvent(Object... params)
	{
		if (callback != null)
		{
			callback.onFragmentEvent(this, params);
		}
	}
}
