package com.pribelor.magics.activity;

/**
 * com.dratatec.basic.BaseFragment with the helpers some fragments are written against: setText,
 * showWarning, startChat and the back-press hooks.
 */
public abstract class BaseFragment extends com.dratatec.basic.BaseFragment
{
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
