/*
 * Base for named service tasks. The service calls enter before asynchronous and exit after it, and
 * the int that asynchronous returns (-1 by default) reaches exit as its tag.
 */
package com.dratatec.basic;

import android.content.Context;

import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.util.AppUtils;

public abstract class BaseTask
{
	public String _tag;
	public Object[] _obj;
	public BaseTask(Object... t)
	{
		_obj = t;
	}

	public int asynchronous(Context context)
	{
		return -1;
	}

	public void exit(Context context, int tag)
	{
	}

	public void enter(Context context)
	{
	}

	/**
	 * A null context returns false and shows no dialog; a message dialog appears only when the
	 * network check fails.
	 */
	public boolean isNetWorkState(Context activity)
	{
	    boolean resultFlag = false;
	    if(activity != null){
	        resultFlag = AppUtils.isNetworkAvailable(activity);
	        if (!resultFlag)
	        {
			    DialogUtil.showMessage(activity, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01");
	        }
	    }
		return resultFlag;
	}
}
